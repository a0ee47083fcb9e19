// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

public final class BString extends BValue
{
  public static BString make(String s) { return new BString(s); }
  private BString(String s) { this.s = s; }
  public String getString() { return s; }
  public String toString() { return s; }
  private final String s;
}
