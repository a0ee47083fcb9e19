// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

import javax.baja.agent.AgentList;

public class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }
  /** The views on this object; the host's objects declare their own. */
  public AgentList getAgents(Context cx) { return new AgentList(); }
}
