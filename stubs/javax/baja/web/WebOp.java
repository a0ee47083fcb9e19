// Stand-in for the framework's web request context (not the framework).
package javax.baja.web;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

public class WebOp implements Context
{
  public WebOp(BWebService service, BUser user, BObject target) { this.service = service; this.user = user; this.target = target; }
  public BWebService getService() { return service; }
  public BUser getUser() { return user; }
  /** The target object of the request. */
  public BObject get() { return target; }
  private final BWebService service;
  private final BUser user;
  private final BObject target;
}
