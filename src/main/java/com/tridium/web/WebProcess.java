package com.tridium.web;

import javax.baja.log.Log;

/**
 * The web process's shared state.
 */
public class WebProcess
{
  public static final Log viewLog = Log.getLog("web.view");
}
