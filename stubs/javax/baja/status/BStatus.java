// Stand-in for the framework's status value (not the framework).
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatus extends BValue
{
  public static final BStatus ok = new BStatus("ok");
  public static final BStatus fault = new BStatus("fault");
  private BStatus(String name) { this.name = name; }
  public String toString() { return name; }
  private final String name;
}
