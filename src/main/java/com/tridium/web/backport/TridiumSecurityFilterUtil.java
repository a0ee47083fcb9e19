package com.tridium.web.backport;

import javax.baja.web.BWebService;

public abstract class TridiumSecurityFilterUtil
{
    public static boolean isHostHeaderValid(String hostHeader, boolean isSecure, BWebService webService)
    {
        // first check that the client did not specify a malformed host header
        if (!webService.getHostHeaderValidationSettings().isHostHeaderFormatValid(hostHeader))
        {
            logHostnameValidationFailure(hostHeader);
            return false;
        }

        try
        {
            webService.getHostHeaderValidationSettings().validateHostHeader(hostHeader, isSecure);
            return true;
        }
        catch (Exception ex)
        {
            logHostnameValidationFailure(hostHeader, ex);
            return false;
        }
    }

    /**
     * Logs a host header that failed the format check.
     */
    private static final void logHostnameValidationFailure(String hostHeader)
    {
        BWebService.log.trace("Host header validation failed for: " + hostHeader);
    }

    /**
     * Logs a host header that failed validation, together with the cause.
     */
    private static final void logHostnameValidationFailure(String hostHeader, Exception ex)
    {
        BWebService.log.trace("Host header validation failed for: " + hostHeader, ex);
    }
}
