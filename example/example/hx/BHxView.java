// Stands in for the hx module's view type hx:HxView (the host's part, not this project's).
package example.hx;

import javax.baja.sys.BObject;

public class BHxView extends BObject {}
