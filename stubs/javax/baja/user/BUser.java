// Stand-in for the framework's user (not the framework).
package javax.baja.user;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;

public class BUser extends BComponent
{
  public BUser(BOrd homePage) { this.homePage = homePage; }
  public BOrd getHomePage() { return homePage; }
  private final BOrd homePage;
}
