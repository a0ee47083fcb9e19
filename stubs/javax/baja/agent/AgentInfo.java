// Stand-in for the framework's agents (not the framework): a view with an id and the view's type.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;

public final class AgentInfo
{
  public AgentInfo(String id, TypeInfo agentType) { this.id = id; this.agentType = agentType; }
  public String getId() { return id; }
  public TypeInfo getAgentType() { return agentType; }
  public String toString() { return id; }
  private final String id;
  private final TypeInfo agentType;
}
