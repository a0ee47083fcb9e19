/*
 * Builds the HTTP caching headers for file responses. File timestamps are cut to whole seconds so
 * that Last-Modified and If-Modified-Since compare cleanly. The cache-control value is either a
 * no-store form or a revalidate-after-max-age form, and setCacheHeader picks between them using
 * the fileServlet dev flag. A system property gates whether files in a module file space qualify
 * for expires handling.
 */
package com.tridium.web;

import java.io.File;

import javax.baja.file.BFileSpace;
import javax.baja.file.BIFile;
import javax.baja.sys.BModule;
import javax.baja.web.WebDev;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tridium specific cache control utilities.
 *
 */
public class HttpHeaderUtil
{


////////////////////////////////////////////////////////////////
// last modified
////////////////////////////////////////////////////////////////
           
  /**
   * Get last modified time stamp.
   */
  public static long getLastModified(BIFile fp)
  {
    // Integer division followed by multiplication drops the milliseconds, e.g. 1700000000987
    // becomes 1700000000000, because HTTP dates carry whole seconds only. Without this,
    // isModifiedSince would treat a file as newer than the date the client echoed back.
    return fp.getLastModified().getMillis()/1000L*1000L;
  }
  
  /**
   * Get last modified time stamp.
   */
  public static long getLastModified(File file)
  {
    // Applies the same whole-second truncation to java.io.File, so both overloads give values that
    // compare with header dates.
    return file.lastModified()/1000L*1000L;
  }
  
  /**
   * Set last modified date header.
   */
  public static void setLastModified(HttpServletResponse res, BIFile val)
  {
    res.setDateHeader(H_LAST_MODIFIED, getLastModified(val));
  }
  
  /**
   * Set last modified date header.
   */
  public static void setLastModified(HttpServletResponse res, File val)
  {
    res.setDateHeader(H_LAST_MODIFIED, getLastModified(val));
  }
  
  /**
   * Check if must send based on last modified.
   */
  public static boolean isModifiedSince(HttpServletRequest req, BIFile val)
  {
    long lastMod = getLastModified(val);
    // The servlet API returns -1 when the request has no If-Modified-Since header.
    long ifModifiedSince = req.getDateHeader(H_IF_MODIFIED_SINCE);
    // A missing header means the file must be sent; otherwise it is sent only if strictly newer,
    // so equal whole-second times give false.
    return ifModifiedSince == -1L || lastMod > ifModifiedSince;
  }
    
////////////////////////////////////////////////////////////////
// cache-control
////////////////////////////////////////////////////////////////
     
  /**
   * Set cache-control:private, must-revalidate, max-age=X.
   */
  public static void cacheAndRevalidateAfter(HttpServletResponse res, int max_age)
  {
    res.setHeader(H_CACHE_CONTROL, "private, must-revalidate, max-age=" + max_age);
  }
    
  /**
   * Set cache-control:private, must-revalidate.
   */
  public static void cacheAndAlwaysRevalidate(HttpServletResponse res)
  {
    res.setHeader(H_CACHE_CONTROL, "private, must-revalidate");
  }

  /**
   * Set cache-control:no-cache, no-store
   */
  public static void neverCache(HttpServletResponse res)
  {
    res.setHeader(H_CACHE_CONTROL, "no-cache, no-store");
  }
   
////////////////////////////////////////////////////////////////
// expires
////////////////////////////////////////////////////////////////  

  public static boolean shouldAddExpires(BIFile file)
  {
    // Only the exact string "true" enables this; when the property is absent it defaults to
    // "false".
    if(!System.getProperty(ADD_EXPIRES_PROPERTY, "false").equals("true"))
      return false;
    BFileSpace space = file.getFileSpace();
    // True only for files whose file space is a module.
    return ((space!=null) && (space instanceof BModule));
  }

////////////////////////////////////////////////////////////////
// shared caching logic
////////////////////////////////////////////////////////////////
  
  public static boolean shouldDisableCache()
  {
    // The enabled state of the fileServlet WebDev entry becomes the flag that turns caching off.
    return WebDev.get("fileServlet").isEnabled();
  }

  public static void setCacheHeader(HttpServletResponse res, int maxAge)
  {
    // For example, with the flag off and maxAge 86400 the header becomes "private,
    // must-revalidate, max-age=86400".
    if (shouldDisableCache())
      neverCache(res);
    else
      cacheAndRevalidateAfter(res, maxAge);
  }
  
////////////////////////////////////////////////////////////////
// constants
////////////////////////////////////////////////////////////////

  public static int MAX_AGE_ONE_DAY = 24 * 60 * 60;
  /**
   * 3 × 86400 = 259200 seconds.
   */
  public static int MAX_AGE_THREE_DAYS = 3 * MAX_AGE_ONE_DAY;
  
  public static final String H_ACCEPT_ENCODING    = "accept-encoding";
  public static final String H_CACHE_CONTROL      = "cache-control";
  public static final String H_CONTENT_ENCODING   = "content-encoding";
  public static final String H_IF_MODIFIED_SINCE  = "If-Modified-Since";
  public static final String H_LAST_MODIFIED      = "Last-Modified";
  public static final String H_TRANSFER_ENCODING  = "transfer-encoding";
  
  /**
   * System property read by shouldAddExpires.
   */
  public static final String ADD_EXPIRES_PROPERTY = "niagara.web.addExpires";
  
}
