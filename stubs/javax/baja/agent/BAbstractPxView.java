// Stand-in for the framework's Px view type (not the framework).
package javax.baja.agent;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractPxView extends BObject
{
  public static final Type TYPE = Sys.loadType(BAbstractPxView.class);
}
