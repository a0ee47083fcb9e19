// Stand-in for the framework's web environment interface (not the framework).
package javax.baja.web;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;

public interface IWebEnv
{
  BIWebProfile getWebProfile(WebOp op);
  BOrd getHomePage(WebOp op);
  AgentList getViews(WebOp op);
  AgentInfo getDefaultView(WebOp op, AgentList views);
  AgentInfo getView(AgentList views, String id);
  AgentInfo translate(AgentInfo a);
}
