// Stand-in for the station framework's object model (not the framework).
// Slots hold values by name: the frozen properties, the public static Property fields of the class,
// start with their defaults in each instance; dynamic children are added by name.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class BComplex extends BValue
{
  public BComplex()
  {
    for (Field f : getClass().getFields())
    {
      if (f.getType() != Property.class || !Modifier.isStatic(f.getModifiers())) continue;
      try
      {
        Property p = (Property)f.get(null);
        p.name = f.getName();
        slots.put(p.name, p.defaultValue);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }

  protected static Property newProperty(int flags, Object defaultValue, Object facets) { return new Property(defaultValue); }

  public Object get(Property p) { return slots.get(p.getName()); }
  public BValue get(String name) { return (BValue)slots.get(name); }
  public String getString(Property p) { return (String)get(p); }
  public boolean getBoolean(Property p) { return (Boolean)get(p); }

  public void set(Property p, Object v, Context cx)
  {
    slots.put(p.getName(), v);
    changed(p, cx);
  }
  public void setString(Property p, String v, Context cx) { set(p, v, cx); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, v, cx); }

  public void changed(Property p, Context cx) {}

  public BComplex getParent() { return parent; }
  public SlotCursor getProperties() { return new SlotCursor(slots.values().iterator()); }

  final Map<String, Object> slots = new LinkedHashMap<>();
  BComplex parent;
}
