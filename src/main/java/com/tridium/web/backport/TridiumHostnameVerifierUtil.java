/*
 * Matches a server hostname against a certificate name after lowercasing both. A name starting
 * with "*." is used as a wildcard only when the host is not an IPv4, IPv6 or IPv4-mapped address
 * and the pattern passes the country check. Otherwise the two names must be equal.
 */
package com.tridium.web.backport;

import com.tridium.nre.util.IPAddressUtil;

import java.util.Arrays;
import java.util.Locale;

public abstract class TridiumHostnameVerifierUtil
{
    public static boolean verifyHostname(String serverHostname, String peerCertificate)
    {
        // Only left-most subdomain matching is supported. In other words, "*.acme.com" will
        // match "www.acme.com", but not "edge.www.acme.com" or "acme.com".
        
        peerCertificate = peerCertificate.toLowerCase(Locale.ENGLISH);
        serverHostname = serverHostname.toLowerCase(Locale.ENGLISH);

        final boolean matches;
        if (peerCertificate.startsWith("*.")
            && (peerCertificate.lastIndexOf('.') > 0)
            && acceptableCountryWildcard(peerCertificate)
            && !IPAddressUtil.isIpv6Address(serverHostname)
            && !IPAddressUtil.isIpv4Address(serverHostname)
            && !IPAddressUtil.isIpv4MappedAddress(serverHostname))
        {
            matches = (countDots(serverHostname) == countDots(peerCertificate))
                && serverHostname.endsWith(peerCertificate.substring(1));
        }
        else
        {
            matches = serverHostname.equalsIgnoreCase(peerCertificate);
        }

        return matches;
    }

    /**
     * Returns true if the supplied wildcard certificate is most likely valid.
     */
    private final static boolean acceptableCountryWildcard(String cn) 
    {
        final int cnLen = cn.length();
        if ((cnLen >= 7) && (cnLen <= 9)) 
        {
            if (cn.charAt(cnLen - 3) == '.') 
            {
                // For "*.co.uk" (length 7, a dot three from the end), s is "co". "co" is in the
                // list, so the pattern is rejected.
                final String s = cn.substring(2, cnLen - 3);
                final int x = Arrays.binarySearch(BAD_COUNTRY_2LDS, s);
                return (x < 0);
            }

            return true;
        }

        return true;
    }

    private final static int countDots(String s) 
    {
        int count = 0;
        
        for (int j = 0; j < s.length(); j++) 
        {
            if (s.charAt(j) == '.') 
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Arrays.binarySearch needs this array kept in ascending order.
     */
    private final static String[] BAD_COUNTRY_2LDS = { "ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info",
                                                       "lg", "ne", "net", "or", "org" };

}
