// Stand-in for the framework's files (not the framework): a java.io.File in a given file space.
package javax.baja.file;

import java.io.File;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

public class BLocalFile extends BObject implements BIFile
{
  public BLocalFile(File file, BFileSpace space) { this.file = file; this.space = space; }
  public BAbsTime getLastModified() { return BAbsTime.make(file.lastModified()); }
  public BFileSpace getFileSpace() { return space; }
  private final File file;
  private final BFileSpace space;
}
