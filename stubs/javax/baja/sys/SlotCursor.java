// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

import java.util.Iterator;

public class SlotCursor
{
  SlotCursor(Iterator<Object> values) { this.values = values; }

  /** Steps to the next slot whose value is an instance of the class. */
  public boolean next(Class c)
  {
    while (values.hasNext())
      if (c.isInstance(current = values.next())) return true;
    return false;
  }

  public Object get() { return current; }

  private final Iterator<Object> values;
  private Object current;
}
