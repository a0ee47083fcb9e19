// Stand-in for the framework's web service (not the framework): ports, the Host header settings child,
// and the web environment that the host hands it.
package javax.baja.web;

import com.tridium.web.BHostHeaderValidationSettings;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;

public class BWebService extends BComponent
{
  public static final Log log = Log.getLog("web");

  public BWebService() throws Exception { add("hostHeaderValidationSettings", new BHostHeaderValidationSettings()); }

  public BHostHeaderValidationSettings getHostHeaderValidationSettings() { return (BHostHeaderValidationSettings)get("hostHeaderValidationSettings"); }

  public int getHttpPort() { return httpPort; }
  public void setHttpPort(int v) { httpPort = v; }
  public int getHttpsPort() { return httpsPort; }
  public void setHttpsPort(int v) { httpsPort = v; }

  public IWebEnv getWebEnv(WebOp op) { return webEnv; }
  public void setWebEnv(IWebEnv v) { webEnv = v; }

  private int httpPort = 80, httpsPort = 443;
  private IWebEnv webEnv;
}
