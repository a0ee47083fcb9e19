// Stands in for the hx module's web profile (the host's part, not this project's): the type
// hx:HxProfile, whose public static webEnv keeps the Px and Hx views.
package example.hx;

import com.tridium.web.WebEnv;

import javax.baja.sys.BObject;
import javax.baja.web.BIWebProfile;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;

public class BHxProfile extends BObject implements BIWebProfile
{
  public static final IWebEnv webEnv = new WebEnv()
  {
    { filter = add(add(null, pxView), hxView); }
    public BIWebProfile getWebProfile(WebOp op) { return new BHxProfile(); }
  };
}
