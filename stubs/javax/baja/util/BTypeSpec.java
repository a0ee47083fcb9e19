// Stand-in for the framework's type spec (not the framework).
package javax.baja.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec
{
  public static BTypeSpec make(String module, String name) { return new BTypeSpec(module + ":" + name); }
  private BTypeSpec(String spec) { this.spec = spec; }
  public Type getResolvedType() { return Sys.getType(spec); }
  private final String spec;
}
