// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

public final class Property
{
  Property(Object defaultValue) { this.defaultValue = defaultValue; }
  public String getName() { return name; }
  String name;
  final Object defaultValue;
}
