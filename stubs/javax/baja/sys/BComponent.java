// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

public class BComponent extends BComplex
{
  /** Adds a child by name; a child in a running station is started. */
  public void add(String name, BValue v) throws Exception
  {
    if (v instanceof BComponent)
    {
      BComponent child = (BComponent)v;
      if (!child.isParentLegal(this)) throw new IllegalArgumentException(child.getType() + " not allowed in " + getType());
      child.parent = this;
    }
    // A name already in use silently replaces the old value in this stub, unlike the framework,
    // which throws DuplicateSlotException.
    slots.put(name, v);
    if (v instanceof BComponent && Sys.isStationStarted() && Sys.inStation(this)) ((BComponent)v).start(false);
  }

  public boolean isParentLegal(BComponent parent) { return true; }
  public void started() throws Exception {}
  public void stationStarted() throws Exception {}

  void start(boolean stationStarted) throws Exception
  {
    if (stationStarted) stationStarted(); else started();
    for (Object v : slots.values())
      if (v instanceof BComponent) ((BComponent)v).start(stationStarted);
  }

  BComponent find(Class c)
  {
    if (c.isInstance(this)) return this;
    for (Object v : slots.values())
    {
      BComponent found = v instanceof BComponent ? ((BComponent)v).find(c) : null;
      if (found != null) return found;
    }
    return null;
  }
}
