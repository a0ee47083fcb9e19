// Stand-in for the station framework's object model (not the framework).
// A type is named "module:Name": the module is the last part of the class's package, the name its
// simple name without the leading B.
package javax.baja.sys;

import javax.baja.registry.TypeInfo;

public final class Type implements TypeInfo
{
  Type(Class c)
  {
    String pkg = c.getPackageName(), name = c.getSimpleName();
    this.c = c;
    this.spec = pkg.substring(pkg.lastIndexOf('.') + 1) + ":" + (name.matches("B[A-Z].*") ? name.substring(1) : name);
  }

  public Class getTypeClass() { return c; }
  public TypeInfo getTypeInfo() { return this; }
  public boolean is(TypeInfo t) { return ((Type)t).c.isAssignableFrom(c); }
  public String toString() { return spec; }

  private final Class c;
  private final String spec;
}
