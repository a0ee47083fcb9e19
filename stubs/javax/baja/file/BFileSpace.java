// Stand-in for the framework's files (not the framework).
package javax.baja.file;

import javax.baja.sys.BComponent;

public class BFileSpace extends BComponent {}
