/*
 * Checks how WebEnv picks an environment for a request and filters a target's views, with the hx
 * types loaded and no workbench types. A handler on the web.view logger collects warnings from the
 * start. The op helper builds a fresh web service set to WebEnv.hx, with a target offering a
 * property sheet, a Px view and an Hx view.
 */
package com.tridium.web;

import static org.junit.Assert.*;

import example.hx.BHxProfile;
import example.hx.BHxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.agent.BAbstractPxView;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.web.BWebService;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebEnvTest
{
  private static final List<String> warnings = new ArrayList<>();
  private static final AgentInfo sheet = new AgentInfo("PropertySheet", Sys.loadType(BComponent.class));
  private static final AgentInfo px = new AgentInfo("PxView", BAbstractPxView.TYPE);
  private static final AgentInfo hx = new AgentInfo("HxView", Sys.loadType(BHxView.class));

  /** As the host does: the hx module is installed and the workbench module is not. */
  @BeforeClass
  public static void installHx()
  {
    // The handler is attached before this class first reads WebEnv, so warnings logged while its
    // profile fields resolve are collected.
    Logger.getLogger("web.view").addHandler(new Handler()
    {
      public void publish(LogRecord r) { warnings.add(r.getMessage()); }
      public void flush() {}
      public void close() {}
    });
    // BHxProfile must be loaded before WebEnv.hx is read for it to be non-null.
    Sys.loadType(BHxProfile.class);
    assertNotNull(WebEnv.hx);
  }

  private static WebOp op() throws Exception
  {
    BWebService service = new BWebService();
    service.setWebEnv(WebEnv.hx);
    BObject target = new BObject()
    {
      public AgentList getAgents(Context cx) { return new AgentList(sheet, px, hx); }
    };
    return new WebOp(service, new BUser(BOrd.make("station:|slot:/Home")), target);
  }

  @Test
  public void theServicePicksTheEnvironment() throws Exception
  {
    WebOp op = op();
    // make returns the profile's own shared webEnv, and its home page is the user's home ord.
    assertSame(BHxProfile.webEnv, WebEnv.make(op));
    assertEquals("station:|slot:/Home", WebEnv.make(op).getHomePage(op).toString());
  }

  @Test
  public void viewsAreTheTargetsAgentsThatTheFilterKeeps() throws Exception
  {
    WebOp op = op();
    IWebEnv env = WebEnv.make(op);
    AgentList views = env.getViews(op);
    // The hx filter keeps the Px and Hx views in their original order and drops the property
    // sheet; the first view kept is the default.
    assertEquals(Arrays.asList(px, hx), Arrays.asList(views.list()));
    assertSame(px, env.getDefaultView(op, views));
    assertSame(hx, env.translate(env.getView(views, "HxView")));
    // getView searches only the filtered list, so the id of a dropped view gives null.
    assertNull(env.getView(views, "PropertySheet"));
  }

  @Test
  public void addingTypesToAFilter()
  {
    AgentFilter f = WebEnv.add(null, WebEnv.pxView);
    // A null type leaves a filter unchanged and a null filter starts one; each added type widens
    // the filter with or.
    assertSame(f, WebEnv.add(f, null));
    assertTrue(f.include(px));
    assertFalse(f.include(hx));
    AgentFilter g = WebEnv.add(f, WebEnv.hxView);
    assertTrue(g.include(px) && g.include(hx));
    assertFalse(g.include(sheet));
  }

  @Test
  public void installedProfilesResolveAndMissingOnesAreNullWithAWarning()
  {
    assertSame(BAbstractPxView.TYPE.getTypeInfo(), WebEnv.pxView);
    assertSame(Sys.loadType(BHxView.class), WebEnv.hxView);
    assertSame(BHxProfile.webEnv, WebEnv.hx);
    assertNull(WebEnv.wbView);
    assertNull(WebEnv.wbProfile);
    assertNull(WebEnv.wb);
    // Three lookups resolved to null, and the test expects exactly three warnings, the first
    // naming workbench:WbView.
    assertEquals(3, warnings.size());
    assertTrue(warnings.get(0).contains("workbench:WbView"));
  }
}
