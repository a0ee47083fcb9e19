// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

import javax.baja.file.BFileSpace;

/** A module, whose files make a file space. */
public class BModule extends BFileSpace {}
