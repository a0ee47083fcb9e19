// Stand-in for the station framework's object model (not the framework).
// It holds the loaded types and the one running station.
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;

import javax.baja.registry.Registry;

public final class Sys
{
  public static synchronized Type loadType(Class c) { return types.computeIfAbsent(c, Type::new); }

  public static synchronized Type getType(String spec)
  {
    for (Type t : types.values())
      if (t.toString().equals(spec)) return t;
    throw new RuntimeException("Unknown type " + spec);
  }

  public static Registry getRegistry() { return Sys::getType; }

  /** Starts the station: started() on each component in it, then stationStarted() on each. */
  public static void startStation(BComponent root) throws Exception
  {
    station = root;
    stationStarted = false;
    root.start(false);
    stationStarted = true;
    root.start(true);
  }

  public static boolean isStationStarted() { return stationStarted; }

  public static BComponent getService(Type type)
  {
    BComponent service = stationStarted ? station.find(type.getTypeClass()) : null;
    if (service == null) throw new RuntimeException("No service " + type);
    return service;
  }

  static boolean inStation(BComplex c)
  {
    while (c != null && c != station) c = c.getParent();
    return c != null;
  }

  private static final Map<Class, Type> types = new HashMap<>();
  private static BComponent station;
  private static volatile boolean stationStarted;
}
