package com.tridium.web;

import com.tridium.nre.util.IPAddressUtil;
import com.tridium.web.backport.TridiumHostnameVerifierUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.nre.util.TextUtil;
import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Localizable;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.web.BWebService;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Util;

/**
 * Holds the Host header checks for the parent web service. When enabled, a request's Host header
 * must name the service's HTTP or HTTPS port, and a configured host name or a local address.
 */
public class BHostHeaderValidationSettings extends BComponent {

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(3, BStatus.ok, null);
  
  /**
   * Get the {@code status} property.
   * @see #status
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  
  /**
   * Set the {@code status} property.
   * @see #status
   */
  public void setStatus(BStatus v) { set(status, v, null); }

  //endregion Property "status"

  //region Property "faultCause"

  /**
   * Slot for the {@code faultCause} property.
   * @see #getFaultCause
   * @see #setFaultCause
   */
  public static final Property faultCause = newProperty(3, "", null);
  
  /**
   * Get the {@code faultCause} property.
   * @see #faultCause
   */
  public String getFaultCause() { return getString(faultCause); }
  
  /**
   * Set the {@code faultCause} property.
   * @see #faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  //endregion Property "faultCause"

  //region Property "validateHostHeader"

  /**
   * Slot for the {@code validateHostHeader} property.
   * @see #getValidateHostHeader
   * @see #setValidateHostHeader
   */
  public static final Property validateHostHeader = newProperty(0, false, null);
  
  /**
   * Get the {@code validateHostHeader} property.
   * @see #validateHostHeader
   */
  public boolean getValidateHostHeader() { return getBoolean(validateHostHeader); }
  
  /**
   * Set the {@code validateHostHeader} property.
   * @see #validateHostHeader
   */
  public void setValidateHostHeader(boolean v) { setBoolean(validateHostHeader, v, null); }

  //endregion Property "validateHostHeader"

  //region Property "validHostHeaders"

  /**
   * Slot for the {@code validHostHeaders} property.
   * @see #getValidHostHeaders
   * @see #setValidHostHeaders
   */
  public static final Property validHostHeaders = newProperty(0, "", null);
  
  /**
   * Get the {@code validHostHeaders} property.
   * @see #validHostHeaders
   */
  public String getValidHostHeaders() { return getString(validHostHeaders); }
  
  /**
   * Set the {@code validHostHeaders} property.
   * @see #validHostHeaders
   */
  public void setValidHostHeaders(String v) { setString(validHostHeaders, v, null); }

  //endregion Property "validHostHeaders"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHostHeaderValidationSettings.class);

  //endregion Type

  //region Lifecycle

  @Override
  public boolean isParentLegal(BComponent parent) {
    return parent instanceof BWebService;
  }
  
  /**
   * If the station is already running, the merged list is built here. During station boot it is
   * built in stationStarted instead, so either way it is built once the station is up.
   */
  @Override
  public void started() throws Exception {
    if (Sys.isStationStarted()) {
      initValidHostHeaders();
    }
    super.started();
  }
  
  @Override
  public void stationStarted() throws Exception {
    initValidHostHeaders();
    super.stationStarted();
  }

  //endregion Lifecycle
  
  @Override
  public void changed(Property property, Context context) {
    // Only edits to validHostHeaders are checked; other properties go straight to super.
    if (validHostHeaders.equals(property)) {
      try {
        validate(getValidHostHeaders(),context);
        setFaultCause("");
        setStatus(BStatus.ok);
      } catch (Exception e) {
        // Localizable errors are rendered for the caller's context, so the fault cause reads in
        // the editor's language.
        String cause = e instanceof Localizable ? ((Localizable)e).toString(context) : e.toString();
        setFaultCause(cause);
        setStatus(BStatus.fault);
        BWebService.log.error("Cannot change HostHeaderValidationSettings.validHostHeaders property",e);
      }
      // The merged set is rebuilt even when validation failed, so it always follows the stored
      // text.
      if (Sys.isStationStarted()) {
        initValidHostHeaders();
      }
    }
    super.changed(property, context);
  }

  /**
   * Checks every entry before throwing, so one exception lists all bad entries comma-separated.
   * Blank entries are skipped. A "*." entry checks only the rest, e.g. "*.example.com" checks
   * "example.com".
   */
  public void validate(String validHostHeaderStr, Context context) {                                   
    String[] hostHeaders = split(validHostHeaderStr);
    List errors = new ArrayList();
    for (int i=0; i<hostHeaders.length; i++) {
      String hostHeader = hostHeaders[i].trim(); 
      if (hostHeader.length() > 0) {
        if (hostHeader.startsWith("*.")) {
          String domain = hostHeader.substring(hostHeader.indexOf('.')+1);
          if (!IPAddressUtil.isHostname(domain)) {
            errors.add(hostHeader);
          }
        } else if (!IPAddressUtil.isHostname(hostHeader) && 
                   !IPAddressUtil.isIpv4Address(hostHeader) && 
                   !IPAddressUtil.isIpv6Address(hostHeader)) {
          errors.add(hostHeader);
        }
      }
    }
    if (errors.size() > 0) {
      String errorsCommaDelim = join((String[])errors.toArray(EMPTY_STRING_ARRAY),", ");
      throw new LocalizableRuntimeException("web","web.hostHeaderValidation.invalidHostHeader",new Object[]{errorsCommaDelim});
    }
  }
  
  public boolean isHostHeaderFormatValid(String hostHeader) {
    try {
      StringBuffer sb = new StringBuffer();
      sb.append("http://");
      sb.append(hostHeader);
      URI accessUri = new URI(sb.toString());      
      int port = accessUri.getPort();
      String hostname = accessUri.getHost();
      // IPv6 literals come back bracketed, e.g. "[::1]:8080" gives host "[::1]", checked as "::1".
      if (hostname.startsWith("[") && hostname.endsWith("]")) {
        hostname = hostname.substring(1,hostname.length()-1);
      }
      if (IPAddressUtil.isHostname(hostname) || 
          IPAddressUtil.isIpv4Address(hostname) || 
          IPAddressUtil.isIpv6Address(hostname)) {
        return true;
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Does nothing while validateHostHeader is false. Any failure, whether a parse error, a wrong
   * port or an unknown host, is rethrown as one generic SecurityException, so the detail reaches
   * only the trace log.
   */
  public void validateHostHeader(String hostHeader, boolean isSecure) throws SecurityException {
    if (!getValidateHostHeader()) {
      return;
    }
    
    //Make sure the Host header port matches the configured secure or insecure port
    //and the Host header name matches one of the valid host headers.
    
    try {
      StringBuffer sb = new StringBuffer();
      if (isSecure) {
        sb.append("https://");
      } else {
        sb.append("http://");
      }
      sb.append(hostHeader);
      
      URI accessUri = new URI(sb.toString());
      validateHostHeaderPort(accessUri.getPort(),isSecure);
      validateHostHeaderHostname(accessUri.getHost());
      
    } catch (Exception e) {
      throw new SecurityException("Host header could not be validated.");
    }
  }
  
  /**
   * Confirm the Host Header port matches the web service's http or https port.
   * @param port port in Host Header
   * @param isSecure if access is via secure port
   */
  private final void validateHostHeaderPort(int port, boolean isSecure) {
    BWebService service = (BWebService)getParent();
    if (service == null) {
      throw new SecurityException("Could not find web service");
    }
    
    // URI reports -1 when the header has no port, so the scheme default applies. Example: a bare
    // "host" over HTTPS is compared as 443 and is rejected if the service listens on 8443.
    if (port == -1) {
      port = isSecure?443:80;
    }
    int servicePort = isSecure?service.getHttpsPort():service.getHttpPort();
    if (servicePort != port) {
      if (BWebService.log.isLoggable(0)) {
        BWebService.log.trace("Expected host header port " + servicePort + " but found " + port);
      }
      throw new SecurityException("Host header does not have expected port.");
    }
  }
  
  /**
   * Confirm one of the Valid Host Headers in the configuration
   * matches the Host Header hostname/IP.
   */
  private final void validateHostHeaderHostname(String headerHostName) {

    //If this is an IPv6 address then strip off the brackets
    if (headerHostName.startsWith("[") && headerHostName.endsWith("]")) {
      // URI.getHost keeps the brackets around IPv6 literals, while configured entries and local
      // addresses hold bare addresses.
      headerHostName = headerHostName.substring(1,headerHostName.length()-1);
    }
    
    Set headerNames = getMergedValidHostHeaders();
    for (int i=0; i<headerNames.size(); i++) {
      String validHeaderName = (String)headerNames.toArray(EMPTY_STRING_ARRAY)[i];
      // The first configured name that verifies accepts the header; no match throws.
      if (TridiumHostnameVerifierUtil.verifyHostname(headerHostName, validHeaderName)) {
        return; //Found a hostname match
      }
    }
    throw new SecurityException("Host header does match configured valid host headers: " + headerHostName);
  }
  
  /**
   * Populate the valid host headers configuration property with the hostnames
   * from the TcpIpPlatformService and InetAddress, if it is still empty.
   */
  public void autoPopulateValidHostHeaders() {
    // Never overwrites an existing list; it fills only an empty one.
    if (getValidHostHeaders().length() > 0) {
      return;
    }
    
    Set newValidHostHeaders = new HashSet();
    addTcpIpPlatformServiceHostname(newValidHostHeaders);
    addInetAddressHostname(newValidHostHeaders);
    // Joined with ';', which split accepts. Setting the property goes through changed, which
    // validates it and rebuilds the merged set. The set drops a name found by both lookups.
    setValidHostHeaders(TextUtil.join((String[])newValidHostHeaders.toArray(EMPTY_STRING_ARRAY),';'));
  }
  
  /**
   * Add the hostname configured in the TcpIpPlatformService to the given set.
   */
  private final void addTcpIpPlatformServiceHostname(Set newValidHostHeaders) {
    try {
      // The platform service is found by type name and its method called reflectively, so this
      // class has no compile-time link to it. Any failure, such as the service being absent, is
      // only traced and adds nothing.
      Type type = BTypeSpec.make("platform","TcpIpPlatformService").getResolvedType();
      BComponent serviceObject = Sys.getService(type);
      Method method = serviceObject.getClass().getMethod("doCheckPropertiesLoaded",new Class[]{});
      method.invoke(serviceObject,null);
  
      BComponent settings = (BComponent)serviceObject.get("settings");
      String hostname = ((BString)settings.get("hostName")).getString();
  
      if (hostname.length() > 0) {
        newValidHostHeaders.add(hostname);
        if (BWebService.log.isLoggable(0)) {
          BWebService.log.trace("Added " + hostname + " from Tcp Ip Platform Service to valid host headers");
        }
      }
    } catch (Exception e) {
      if (BWebService.log.isLoggable(0)) {
        BWebService.log.trace("Problem obtaining TcpIpPlatformService hostName",e);
      }
    }
  }
  
  private final void addInetAddressHostname(Set newValidHostHeaders) {
    try {
      String hostname = InetAddress.getLocalHost().getHostName();
      if (hostname.length() > 0) {
        newValidHostHeaders.add(hostname);
        if (BWebService.log.isLoggable(0)) {
          BWebService.log.trace("Added " + hostname + " from InetAdrress to valid host headers");
        }
      }
    } catch (Exception e) {
      //Ignore lookup failures
    }
  }
  
  /**
   * Obtain all IP addresses from configured TCP IP adapters,
   * plus the localhost and loopback addresses.
   */
  private static final Set getValidLocalIpAddresses() {
    Set ipAddresses = new HashSet();
    try {
      Type tcpIpServiceType = BTypeSpec.make("platform","TcpIpPlatformService").getResolvedType();
      BComponent serviceObject = Sys.getService(tcpIpServiceType);
      Method method = serviceObject.getClass().getMethod("doCheckPropertiesLoaded",new Class[]{});
      method.invoke(serviceObject,null);
  
      BComponent settings = (BComponent)serviceObject.get("settings");
      Type configTcpIpAdapterType = BTypeSpec.make("platform","TcpIpAdapterSettings").getResolvedType();
      BComplex hostAdapters = settings.get("adapters").asComplex();
      SlotCursor props = hostAdapters.getProperties();
      // Only adapter slots of TcpIpAdapterSettings type are read; empty IPv4 or IPv6 fields are
      // skipped.
      while (props.next(configTcpIpAdapterType.getTypeClass())) {

        BComponent adapterSettings = (BComponent)props.get();
        String ipAddress = adapterSettings.get("ipAddress").toString();
        if (ipAddress.length() > 0) {
          ipAddresses.add(ipAddress);
        }
        String ipv6Address = adapterSettings.get("ipv6Address").toString();
        if (ipv6Address.length() > 0) {
          ipAddresses.add(trimAddress(ipv6Address));
        }
      }
    } catch (Exception e) {
      if (BWebService.log.isLoggable(0)) {
        BWebService.log.trace("Problem populating Local IP Addresses",e);
      }
    }
    // Local names and loopback addresses are always accepted, even when the adapter lookup failed.
    ipAddresses.add(LOCALHOST);
    ipAddresses.add(LOOPBACK_IPV4);
    ipAddresses.add(LOOPBACK_IPV6);
    return ipAddresses;
  }
  
  private static final String trimAddress(String address) {
    int ndx = address.indexOf("%");
    if (ndx >= 0) {
      return address.substring(0,ndx);
    } else {
      return address;
    }
  }
  
  /**
   * Built lazily when a request arrives before the station has started.
   */
  private final Set getMergedValidHostHeaders() {
    if (mergedValidHostHeaders == null)
      initValidHostHeaders();
    return mergedValidHostHeaders;
  }
  
  private final void initValidHostHeaders() {
    // A new set is filled and then replaces the old one instead of clearing it, so requests on
    // other threads see either the whole old set or the whole new one.
    Set newMergedValidHostHeaders = new HashSet();
    newMergedValidHostHeaders.addAll(Arrays.asList(split(getValidHostHeaders())));
    newMergedValidHostHeaders.addAll(getValidLocalIpAddresses());
    mergedValidHostHeaders = newMergedValidHostHeaders;
        
    if (BWebService.log.isLoggable(0)) {
      String[] hostHeaders = (String[])newMergedValidHostHeaders.toArray(EMPTY_STRING_ARRAY);
      BWebService.log.trace("Found valid host headers: " + join(hostHeaders,", "));
    }
  }
  
 /**
  * The delimiter goes before every element but the first: ["a","b"] with ", " gives "a, b". An
  * empty array gives "".
  */
 public static String join(String[] values, String delim) {
    StringBuffer sb = new StringBuffer();
    String d = "";
    for (int i=0; i<values.length; i++) {
      sb.append(d);
      sb.append(values[i]);
      d = delim;
    }
    return sb.toString();
  }

  /**
   * Splits on ';' or ',' with surrounding whitespace, e.g. " a ; b,c " gives a, b and c.
   * Collecting into a set drops duplicates and the order.
   */
  private static final String[] split(String optionStr) {
    optionStr = optionStr.trim();
    Set optionSet = new HashSet();
    Util.split(optionSet,MATCHER,SPLIT_PATTERN,optionStr);
    return (String[])optionSet.toArray(EMPTY_STRING_ARRAY);
  }  
  
  /**
   * Compile a Perl5 pattern, returning null if it cannot be compiled.
   */
  private static final Pattern compilePattern(String pat) {
    Perl5Compiler compiler = new Perl5Compiler();
    Pattern pattern = null;
    try {
      pattern = compiler.compile(pat);
    } catch (Exception e) {
      // On failure the pattern stays null.
      BWebService.log.error("Cannot compiler pattern: " + pat, e);
    }  
    return pattern;
  }
  
  private final void clearMergedValidHostHeaders() {
    mergedValidHostHeaders = null;
  }
  
  private volatile Set mergedValidHostHeaders;
  private static final String SPLIT_REGEX = "\\s*[;,]\\s*"; 
  private static final String LOCALHOST = "localhost";
  private static final String LOOPBACK_IPV4 = "127.0.0.1";
  private static final String LOOPBACK_IPV6 = "::1";
  private static final PatternMatcher MATCHER = new Perl5Matcher();
  private static final Pattern SPLIT_PATTERN = compilePattern(SPLIT_REGEX);
  private static final String[] EMPTY_STRING_ARRAY = new String[0];
  
  public BHostHeaderValidationSettings() {
    clearMergedValidHostHeaders();
  }
}
