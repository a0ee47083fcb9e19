// Stand-in for the framework's registry (not the framework): it finds loaded types by "module:Name".
package javax.baja.registry;

public interface Registry
{
  TypeInfo getType(String spec);
}
