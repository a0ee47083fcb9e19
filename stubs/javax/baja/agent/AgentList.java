// Stand-in for the framework's agents (not the framework).
package javax.baja.agent;

import java.util.Arrays;

public final class AgentList
{
  public AgentList(AgentInfo... agents) { this.agents = agents; }

  public AgentList filter(AgentFilter f) { return new AgentList(Arrays.stream(agents).filter(f::include).toArray(AgentInfo[]::new)); }
  public AgentInfo getDefault() { return agents.length > 0 ? agents[0] : null; }
  public AgentInfo get(String id)
  {
    for (AgentInfo a : agents) if (a.getId().equals(id)) return a;
    return null;
  }
  public AgentInfo[] list() { return agents.clone(); }

  private final AgentInfo[] agents;
}
