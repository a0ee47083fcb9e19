// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

public interface Localizable
{
  String toString(Context cx);
}
