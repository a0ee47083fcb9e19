// Stand-in for the framework's text helpers (not the framework).
package javax.baja.nre.util;

public class TextUtil
{
  public static String join(String[] values, char sep) { return String.join(String.valueOf(sep), values); }
}
