// Stand-in for the framework's registry (not the framework).
package javax.baja.registry;

public interface TypeInfo
{
  /** True for this type or a subtype of the given one. */
  boolean is(TypeInfo t);
}
