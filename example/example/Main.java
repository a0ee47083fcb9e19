// The host's part, for trying the project: builds and starts a station of the stand-in framework,
// then serves HTTP on 127.0.0.1 with embedded Jetty, through the project's classes.
// Arguments: PORT FOLDER [validHostHeaders]
package example;

import com.tridium.platform.BTcpIpPlatformService;
import com.tridium.web.BHostHeaderValidationSettings;
import com.tridium.web.HttpHeaderUtil;
import com.tridium.web.WebEnv;
import com.tridium.web.backport.TridiumSecurityFilterUtil;

import example.hx.BHxProfile;
import example.hx.BHxView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.agent.BAbstractPxView;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.web.BWebService;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class Main
{
  public static void main(String[] args) throws Exception
  {
    // Fewer than two arguments throw ArrayIndexOutOfBoundsException and a non-numeric port throws
    // NumberFormatException, before anything starts; the same port goes to the web service and to
    // Jetty.
    int port = Integer.parseInt(args[0]);
    File folder = new File(args[1]);

    BWebService service = new BWebService();
    service.setHttpPort(port);
    BHostHeaderValidationSettings settings = service.getHostHeaderValidationSettings();
    // Validation is switched on before the start; per HostHeaderValidationTest, with it off,
    // unknown hosts on any port still pass.
    settings.setValidateHostHeader(true);
    BComponent station = new BComponent();
    station.add("WebService", service);
    // Left without settings, this platform service loads this machine's host name and interface
    // addresses when first checked, and validation then accepts those.
    station.add("TcpIpPlatformService", new BTcpIpPlatformService());
    Sys.startStation(station);
    // Runs after the start, and per HostHeaderValidationTest it fills the list only when the list
    // is empty; a third argument then replaces whatever it filled.
    settings.autoPopulateValidHostHeaders();
    if (args.length > 2) settings.setValidHostHeaders(args[2]);
    System.out.println("validHostHeaders: " + settings.getValidHostHeaders());
    // A malformed entry in the third argument shows as status fault, with the bad entries named in
    // faultCause; empty entries between separators are ignored.
    System.out.println("status: " + settings.getStatus() + "; faultCause: " + settings.getFaultCause());

    // The installed hx module: its types are known before anything asks for them.
    Sys.loadType(BHxProfile.class);
    Sys.loadType(BHxView.class);
    // WebEnv.hx is read only after BHxProfile is loaded above; each request's environment is what
    // WebEnv.make returns for this service.
    service.setWebEnv(WebEnv.hx);
    // The target offers three views. The hx filter keeps PxView and HxView and drops
    // PropertySheet, so "/" lists two views and the default is PxView, the first one kept.
    BObject target = new BObject()
    {
      public AgentList getAgents(Context cx)
      {
        return new AgentList(new AgentInfo("PropertySheet", Sys.loadType(BComponent.class)),
          new AgentInfo("PxView", BAbstractPxView.TYPE), new AgentInfo("HxView", Sys.loadType(BHxView.class)));
      }
    };
    // Served files get this module as their file space, which lets shouldAddExpires answer true
    // when its system property is set.
    BModule module = new BModule();

    // Jetty binds only the loopback address, on the port the web service was given.
    Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    server.setHandler(new AbstractHandler()
    {
      public void handle(String path, Request base, HttpServletRequest req, HttpServletResponse res) throws IOException
      {
        // The request is marked handled first, so Jetty adds no response of its own for any of the
        // early returns below.
        base.setHandled(true);
        // Every request, files included, passes the Host check first; a rejected header gets 400
        // and nothing else runs.
        if (!TridiumSecurityFilterUtil.isHostHeaderValid(req.getHeader("Host"), req.isSecure(), service))
        {
          res.sendError(400);
          return;
        }
        if (path.equals("/"))
        {
          WebOp op = new WebOp(service, new BUser(BOrd.make("station:|slot:/Target")), target);
          IWebEnv env = WebEnv.make(op);
          AgentList views = env.getViews(op);
          // The view parameter picks a view by id among the filtered views; an absent or unknown
          // id, or PropertySheet, gives null, which is printed as null.
          AgentInfo view = env.getView(views, req.getParameter("view"));
          res.getWriter().println("homePage: " + env.getHomePage(op));
          res.getWriter().println("views: " + Arrays.asList(views.list()));
          res.getWriter().println("defaultView: " + env.getDefaultView(op, views));
          res.getWriter().println("view: " + (view == null ? null : env.translate(view)));
          return;
        }
        File file = new File(folder, path);
        // isFile is false for directories and missing paths, and both are answered with 404.
        if (!file.isFile())
        {
          res.sendError(404);
          return;
        }
        BIFile bfile = new BLocalFile(file, module);
        // For a conditional GET, an If-Modified-Since at or after the file time in whole seconds
        // gives 304, with no body and no caching headers.
        if (!HttpHeaderUtil.isModifiedSince(req, bfile))
        {
          res.setStatus(304);
          return;
        }
        // Headers are set before the copy below writes the body, because after that they could no
        // longer be changed.
        HttpHeaderUtil.setLastModified(res, bfile);
        HttpHeaderUtil.setCacheHeader(res, HttpHeaderUtil.MAX_AGE_ONE_DAY);
        if (HttpHeaderUtil.shouldAddExpires(bfile))
          res.setDateHeader("Expires", System.currentTimeMillis() + HttpHeaderUtil.MAX_AGE_ONE_DAY * 1000L);
        Files.copy(file.toPath(), res.getOutputStream());
      }
    });
    server.start();
    System.out.println("Serving " + folder + " on http://127.0.0.1:" + port + "/ (Ctrl-C stops)");
    // join blocks the main thread until the server stops.
    server.join();
  }
}
