/*
 * Checks HttpHeaderUtil against real Jetty requests and responses. For each call, serve starts a
 * server with an in-memory connector, runs one Job inside the handler and returns the raw response
 * text, which the tests search for header lines.
 */
package com.tridium.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import javax.baja.file.BFileSpace;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFile;
import javax.baja.sys.BModule;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.Test;

public class HttpHeaderUtilTest
{
  /**
   * A lambda target that may throw checked exceptions; the handler wraps these in IOException.
   */
  interface Job { void run(HttpServletRequest req, HttpServletResponse res) throws Exception; }

  /** Answers one GET, with the given extra header lines, through Jetty's request and response. */
  private static String serve(String headers, Job job) throws Exception
  {
    Server server = new Server();
    LocalConnector connector = new LocalConnector(server);
    server.addConnector(connector);
    server.setHandler(new AbstractHandler()
    {
      public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws IOException
      {
        base.setHandled(true);
        try { job.run(req, res); } catch (Exception e) { throw new IOException(e); }
      }
    });
    server.start();
    // Host is required by HTTP/1.1, and Connection: close ends the exchange so that getResponse
    // returns the complete response.
    try { return connector.getResponse("GET / HTTP/1.1\r\nHost: localhost\r\n" + headers + "Connection: close\r\n\r\n"); }
    finally { server.stop(); }
  }

  private static File file() throws IOException
  {
    File f = File.createTempFile("web", ".txt");
    f.deleteOnExit();
    // The time lies 999 milliseconds past a whole second, so the tests can show that headers and
    // comparisons drop the milliseconds.
    f.setLastModified(1700000000999L);
    return f;
  }

  @Test
  public void lastModifiedIsTheFileTimeInWholeSeconds() throws Exception
  {
    File f = file();
    String expected = "Last-Modified: Tue, 14 Nov 2023 22:13:20 GMT";
    assertTrue(serve("", (req, res) -> HttpHeaderUtil.setLastModified(res, new BLocalFile(f, null))).contains(expected));
    // The BIFile and java.io.File overloads give the same header.
    assertTrue(serve("", (req, res) -> HttpHeaderUtil.setLastModified(res, f)).contains(expected));
  }

  @Test
  public void conditionalGet() throws Exception
  {
    BIFile f = new BLocalFile(file(), null);
    Job job = (req, res) -> res.setHeader("X-Modified", "" + HttpHeaderUtil.isModifiedSince(req, f));
    assertTrue(serve("", job).contains("X-Modified: true"));
    assertTrue(serve("If-Modified-Since: Tue, 14 Nov 2023 22:13:19 GMT\r\n", job).contains("X-Modified: true"));
    // A date one second before the file time counts as modified, but the file's own second does
    // not, even though the file time is 999 ms later.
    assertTrue(serve("If-Modified-Since: Tue, 14 Nov 2023 22:13:20 GMT\r\n", job).contains("X-Modified: false"));
  }

  @Test
  public void cacheControl() throws Exception
  {
    assertTrue(serve("", (req, res) -> HttpHeaderUtil.cacheAndRevalidateAfter(res, 60)).contains("Cache-Control: private, must-revalidate, max-age=60"));
    // The line ending proves that no max-age follows.
    assertTrue(serve("", (req, res) -> HttpHeaderUtil.cacheAndAlwaysRevalidate(res)).contains("Cache-Control: private, must-revalidate\r\n"));
    assertTrue(serve("", (req, res) -> HttpHeaderUtil.neverCache(res)).contains("Cache-Control: no-cache, no-store"));
    Job job = (req, res) -> HttpHeaderUtil.setCacheHeader(res, HttpHeaderUtil.MAX_AGE_ONE_DAY);
    // MAX_AGE_ONE_DAY appears as 86400 seconds, which is 24 × 60 × 60.
    assertTrue(serve("", job).contains("Cache-Control: private, must-revalidate, max-age=86400"));
    // Setting webdev.fileServlet to true makes setCacheHeader send no-cache instead; clearing it
    // in finally keeps the other tests unaffected.
    System.setProperty("webdev.fileServlet", "true");
    try { assertTrue(serve("", job).contains("Cache-Control: no-cache, no-store")); }
    finally { System.clearProperty("webdev.fileServlet"); }
  }

  @Test
  public void expiresOnlyWhenSwitchedOnAndForModuleFiles() throws Exception
  {
    File f = file();
    // Expires needs both the system property and a file whose space is a module; a plain file
    // space or a null space gives false even with the property set.
    assertFalse(HttpHeaderUtil.shouldAddExpires(new BLocalFile(f, new BModule())));
    System.setProperty(HttpHeaderUtil.ADD_EXPIRES_PROPERTY, "true");
    try
    {
      assertTrue(HttpHeaderUtil.shouldAddExpires(new BLocalFile(f, new BModule())));
      assertFalse(HttpHeaderUtil.shouldAddExpires(new BLocalFile(f, new BFileSpace())));
      assertFalse(HttpHeaderUtil.shouldAddExpires(new BLocalFile(f, null)));
    }
    finally { System.clearProperty(HttpHeaderUtil.ADD_EXPIRES_PROPERTY); }
  }
}
