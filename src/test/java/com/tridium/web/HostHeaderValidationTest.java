/*
 * Exercises the web service's host header validation settings and the request check behind them.
 * Each test builds its own station through startStation, sometimes with a platform service whose
 * host name and adapter addresses are fixed. It then edits the settings and asks
 * TridiumSecurityFilterUtil about Host headers. The tests cover parsing and fault reporting, port
 * and host matching, wildcard hostname matching, when the accepted set is rebuilt, requests during
 * a rebuild, auto-population and where the settings may live.
 */
package com.tridium.web;

import static org.junit.Assert.*;

import com.tridium.platform.BTcpIpAdapterSettings;
import com.tridium.platform.BTcpIpPlatformService;
import com.tridium.web.backport.TridiumHostnameVerifierUtil;
import com.tridium.web.backport.TridiumSecurityFilterUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;

import org.junit.Test;

public class HostHeaderValidationTest
{
  /** A started station: a web service on ports 80 and 443 and, if asked, a platform service. */
  private static BWebService startStation(boolean withPlatform) throws Exception
  {
    BComponent station = new BComponent();
    BWebService service = new BWebService();
    station.add("WebService", service);
    if (withPlatform)
    {
      // These settings are present before the start, so the platform service's
      // doCheckPropertiesLoaded keeps them and never reads this machine's interfaces; the host
      // name and both addresses are therefore fixed.
      BComponent settings = new BComponent(), adapters = new BComponent(), eth0 = new BTcpIpAdapterSettings();
      eth0.add("ipAddress", BString.make("192.0.2.7"));
      // The IPv6 address carries a zone suffix; requests later name it in brackets without the
      // zone and must still pass.
      eth0.add("ipv6Address", BString.make("fe80:0:0:0:1:2:3:4%eth0"));
      adapters.add("eth0", eth0);
      settings.add("hostName", BString.make("plat.example"));
      settings.add("adapters", adapters);
      BTcpIpPlatformService platform = new BTcpIpPlatformService();
      platform.add("settings", settings);
      station.add("TcpIpPlatformService", platform);
    }
    Sys.startStation(station);
    return service;
  }

  private static boolean valid(BWebService service, String host, boolean secure)
  {
    return TridiumSecurityFilterUtil.isHostHeaderValid(host, secure, service);
  }

  @Test
  public void editingValidHostHeadersSetsStatusAndFaultCause() throws Exception
  {
    BHostHeaderValidationSettings s = startStation(false).getHostHeaderValidationSettings();
    // Semicolons and commas both separate entries, and spaces around them are ignored; a wildcard,
    // an IPv4 and an IPv6 address are all valid.
    s.setValidHostHeaders("a.example.com; *.example.com, 192.0.2.5 ; ::1");
    assertEquals(BStatus.ok, s.getStatus());
    assertEquals("", s.getFaultCause());

    // bad_host fails on its underscore and *.-x.com on a label starting with a hyphen; the fault
    // cause names only the failing entries.
    s.setValidHostHeaders("good.com, bad_host, *.-x.com");
    assertEquals(BStatus.fault, s.getStatus());
    String cause = s.getFaultCause();
    assertTrue(cause, cause.startsWith("Invalid host header(s): "));
    assertTrue(cause, cause.contains("bad_host") && cause.contains("*.-x.com") && !cause.contains("good.com"));

    // Empty entries between separators are skipped rather than faulted, so the status returns to
    // ok.
    s.setValidHostHeaders("good.com, ; ,");
    assertEquals(BStatus.ok, s.getStatus());
    assertEquals("", s.getFaultCause());
  }

  @Test
  public void requestHostHeaderMustNameThePortAndAKnownHost() throws Exception
  {
    BWebService service = startStation(true);
    BHostHeaderValidationSettings s = service.getHostHeaderValidationSettings();
    s.setValidHostHeaders("site.example, *.example.org");
    // With validation still off, a malformed header is rejected, yet an unlisted host on an
    // unrelated port passes.
    assertFalse(valid(service, "bad host", false));
    assertTrue(valid(service, "evil.example:1", false));

    s.setValidateHostHeader(true);
    assertFalse(valid(service, "bad host", false));
    assertTrue(valid(service, "site.example", false));
    // A header without a port passes over either scheme; a given port must be the scheme's own, 80
    // for http and 443 for https.
    assertTrue(valid(service, "site.example", true));
    assertTrue(valid(service, "site.example:80", false));
    assertFalse(valid(service, "site.example:443", false));
    assertFalse(valid(service, "site.example:80", true));
    assertTrue(valid(service, "www.example.org:443", true));
    assertFalse(valid(service, "evil.example", false));
    // Loopback names and the platform adapter's addresses pass without being listed; the IPv6
    // address matches with its zone dropped.
    for (String local : new String[]{"localhost", "127.0.0.1", "[::1]", "192.0.2.7", "[fe80:0:0:0:1:2:3:4]"})
      assertTrue(local, valid(service, local, false));
  }

  @Test
  public void hostnameVerification()
  {
    // Matching ignores case, and a wildcard stands for exactly one leading label, so neither two
    // labels nor the bare domain match.
    assertTrue(TridiumHostnameVerifierUtil.verifyHostname("WWW.example.com", "*.Example.COM"));
    assertFalse(TridiumHostnameVerifierUtil.verifyHostname("a.b.example.com", "*.example.com"));
    assertFalse(TridiumHostnameVerifierUtil.verifyHostname("example.com", "*.example.com"));
    assertFalse(TridiumHostnameVerifierUtil.verifyHostname("a.co.uk", "*.co.uk"));
    assertTrue(TridiumHostnameVerifierUtil.verifyHostname("a.ab.uk", "*.ab.uk"));
    // The wildcard does not match this IPv4 address; only the exact address does.
    assertFalse(TridiumHostnameVerifierUtil.verifyHostname("192.0.2.7", "*.0.2.7"));
    assertTrue(TridiumHostnameVerifierUtil.verifyHostname("192.0.2.7", "192.0.2.7"));
  }

  @Test
  public void acceptedSetIsBuiltAtStartLazilyAndOnChange() throws Exception
  {
    List<String> builds = new ArrayList<>();
    Handler h = new Handler()
    {
      // Each rebuild of the accepted set logs a FINE message starting "Found valid host headers"
      // on the web logger, so counting those messages counts rebuilds.
      public void publish(LogRecord r) { if (r.getMessage().startsWith("Found valid host headers")) builds.add(r.getMessage()); }
      public void flush() {}
      public void close() {}
    };
    Logger log = Logger.getLogger("web");
    log.setLevel(Level.FINE);
    log.addHandler(h);
    try
    {
      BWebService service = startStation(false);
      // Starting the station builds the set once.
      assertEquals(1, builds.size());
      BWebService added = new BWebService();
      ((BComponent)service.getParent()).add("Added", added);
      assertEquals(2, builds.size());
      // Editing the list rebuilds the set at once, and the logged set holds the new entry.
      added.getHostHeaderValidationSettings().setValidHostHeaders("x.example");
      assertEquals(3, builds.size());
      assertTrue(builds.get(2).contains("x.example"));

      BWebService loose = new BWebService();
      // This service is in no station, so switching validation on builds nothing; the first
      // request builds the set and the second reuses it, giving four builds, not five.
      loose.getHostHeaderValidationSettings().setValidateHostHeader(true);
      assertEquals(3, builds.size());
      assertTrue(valid(loose, "localhost", false));
      assertTrue(valid(loose, "localhost", false));
      assertEquals(4, builds.size());
    }
    finally
    {
      // The handler is removed so that later tests in the same JVM are not counted.
      log.removeHandler(h);
    }
  }

  @Test
  public void requestsDuringARebuildSeeAWholeSet() throws Exception
  {
    BWebService service = startStation(false);
    BHostHeaderValidationSettings s = service.getHostHeaderValidationSettings();
    s.setValidateHostHeader(true);
    List<Boolean> seen = new ArrayList<>();
    ((BComponent)service.getParent()).add("TcpIpPlatformService", new BTcpIpPlatformService()
    {
      // Runs a request on another thread while the rebuild started by setValidHostHeaders is in
      // progress, and waits for it. The test expects localhost to be accepted, so the request must
      // not see a half-built set, and a single result shows the hook ran once.
      public void doCheckPropertiesLoaded() throws Exception
      {
        super.doCheckPropertiesLoaded();
        Thread request = new Thread(() -> seen.add(valid(service, "localhost", false)));
        request.start();
        request.join();
      }
    });
    s.setValidHostHeaders("site.example");
    assertEquals(Arrays.asList(true), seen);
  }

  @Test
  public void autoPopulateFillsOnlyAnEmptyList() throws Exception
  {
    String local = InetAddress.getLocalHost().getHostName();
    BWebService service = startStation(true);
    BHostHeaderValidationSettings s = service.getHostHeaderValidationSettings();
    s.setValidateHostHeader(true);
    s.autoPopulateValidHostHeaders();
    // With the fixed platform, the list becomes plat.example plus this machine's name, joined by
    // semicolons; the order is not checked, hence the sets.
    assertEquals(new HashSet<>(Arrays.asList("plat.example", local)), new HashSet<>(Arrays.asList(s.getValidHostHeaders().split(";"))));
    assertEquals(BStatus.ok, s.getStatus());
    assertTrue(valid(service, "plat.example", false));
    // A list that is no longer empty is left as it is.
    s.setValidHostHeaders("kept.example");
    s.autoPopulateValidHostHeaders();
    assertEquals("kept.example", s.getValidHostHeaders());

    // Without a platform service, only this machine's name is filled in.
    s = startStation(false).getHostHeaderValidationSettings();
    s.autoPopulateValidHostHeaders();
    assertEquals(local, s.getValidHostHeaders());
  }

  @Test(expected = IllegalArgumentException.class)
  public void settingsAreOnlyAcceptedUnderAWebService() throws Exception
  {
    // BComponent.add asks the child's isParentLegal, and the settings accept only a web service as
    // parent, so a plain component throws IllegalArgumentException.
    new BComponent().add("settings", new BHostHeaderValidationSettings());
  }
}
