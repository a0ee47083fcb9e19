/*
 * Supplies default web-environment behaviour for a request. The home page comes from the user,
 * views are the target's agents narrowed by the subclass-set filter, and the default view is the
 * list's default. Static helpers build that filter by OR-ing type checks. Static fields resolve
 * well-known view types and environments once at class load; they log a warning and hold null when
 * a lookup fails.
 */
package com.tridium.web;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.agent.BAbstractPxView;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.web.BIWebProfile;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;

/**
 * Base implementation of IWebEnv.
 *
 */
public abstract class WebEnv
  implements IWebEnv
{

  /**
   * Asks the request's service for the environment, so the service decides which implementation
   * applies.
   */
  public static IWebEnv make(WebOp op) { return op.getService().getWebEnv(op); }
  
  public abstract BIWebProfile getWebProfile(WebOp op);
  
  public BOrd getHomePage(WebOp op) { return op.getUser().getHomePage(); }
  
  public AgentList getViews(WebOp op) { return op.get().getAgents(op).filter(filter); }
  
  public AgentInfo getDefaultView(WebOp op, AgentList views) { return views.getDefault(); }
  
  public AgentInfo getView(AgentList views, String str) { return views.get(str); }
  
  /**
   * Translate the given view; by default it is returned unchanged.
   */
  public AgentInfo translate(AgentInfo a) { return a; }

  
  public static AgentFilter add(AgentFilter f, TypeInfo t)
  {
    // A null type leaves the filter unchanged; a null filter starts a new one, so
    // add(add(null,a),b) gives or(is(a),is(b)).
    if (t == null) return f;
    if (f == null) return AgentFilter.is(t);
    return AgentFilter.or(f, AgentFilter.is(t));
  }
  
  private static final IWebEnv getWebEnvFromReflection(String typeName)
  {    
    IWebEnv webEnv = null;
    try
    {
      // Reads the static field named webEnv from the type's Java class.
      webEnv = (IWebEnv)Sys.getType(typeName).getTypeClass().getField("webEnv").get(null);
    }
    catch (Throwable err)
    {
      // Any Throwable is logged as a warning and null is returned.
      WebProcess.viewLog.warning(""+err);
    }  
    return webEnv;
  }
  
  private static final TypeInfo typeInfo(String name)
  {                                 
    try
    {
      return Sys.getRegistry().getType(name);
    } 
    catch (RuntimeException e)
    {
      WebProcess.viewLog.warning(""+e);
      return null;
    }
  }
    
  public static final TypeInfo pxView     = BAbstractPxView.TYPE.getTypeInfo();
  public static final TypeInfo wbView     = typeInfo("workbench:WbView");
  public static final TypeInfo hxView     = typeInfo("hx:HxView");
  public static final TypeInfo wbProfile  = typeInfo("workbench:WbWebProfile");
  public static final IWebEnv hx          = getWebEnvFromReflection("hx:HxProfile");
  /**
   * Null if reflection failed, so callers must allow for it.
   */
  public static final IWebEnv wb          = getWebEnvFromReflection("workbench:WbWebProfile");  
        
  protected AgentFilter filter;
}
