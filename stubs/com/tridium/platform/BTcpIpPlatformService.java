// Stand-in for the host platform's TCP/IP service (not the platform): the first call of
// doCheckPropertiesLoaded() loads settings.hostName and one settings.adapters child a network
// interface of this machine, with its addresses as Java gives them.
package com.tridium.platform;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

public class BTcpIpPlatformService extends BComponent
{
  static
  {
    Sys.loadType(BTcpIpPlatformService.class);
    Sys.loadType(BTcpIpAdapterSettings.class);
  }

  public void doCheckPropertiesLoaded() throws Exception
  {
    if (get("settings") != null) return;
    BComponent settings = new BComponent(), adapters = new BComponent();
    settings.add("hostName", BString.make(InetAddress.getLocalHost().getHostName()));
    settings.add("adapters", adapters);
    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
    {
      String ipv4 = "", ipv6 = "";
      for (InetAddress a : Collections.list(ni.getInetAddresses()))
        if (a instanceof Inet6Address) ipv6 = a.getHostAddress(); else ipv4 = a.getHostAddress();
      BComponent adapter = new BTcpIpAdapterSettings();
      adapter.add("ipAddress", BString.make(ipv4));
      adapter.add("ipv6Address", BString.make(ipv6));
      adapters.add(ni.getName(), adapter);
    }
    add("settings", settings);
  }
}
