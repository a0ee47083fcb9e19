// Stand-in for the framework's address checks (not the framework): IP forms through commons-validator.
package com.tridium.nre.util;

import org.apache.commons.validator.routines.InetAddressValidator;

public class IPAddressUtil
{
  private static final InetAddressValidator V = InetAddressValidator.getInstance();
  private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?";

  public static boolean isHostname(String s) { return s.matches(LABEL + "(\\." + LABEL + ")*"); }
  public static boolean isIpv4Address(String s) { return V.isValidInet4Address(s); }
  public static boolean isIpv6Address(String s) { return V.isValidInet6Address(s); }
  public static boolean isIpv4MappedAddress(String s)
  {
    return s.toLowerCase().startsWith("::ffff:") && isIpv4Address(s.substring(7));
  }
}
