// Stand-in for the framework's object address (not the framework).
package javax.baja.naming;

public final class BOrd
{
  public static BOrd make(String s) { return new BOrd(s); }
  private BOrd(String s) { this.s = s; }
  public String toString() { return s; }
  private final String s;
}
