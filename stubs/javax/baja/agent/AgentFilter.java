// Stand-in for the framework's agents (not the framework).
package javax.baja.agent;

import javax.baja.registry.TypeInfo;

public interface AgentFilter
{
  boolean include(AgentInfo a);

  /** Accepts agents of the type or a subtype. */
  static AgentFilter is(TypeInfo t) { return a -> a.getAgentType().is(t); }
  static AgentFilter or(AgentFilter a, AgentFilter b) { return x -> a.include(x) || b.include(x); }
}
