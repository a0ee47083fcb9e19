// Stand-in for the framework's files (not the framework).
package javax.baja.file;

import javax.baja.sys.BAbsTime;

public interface BIFile
{
  BAbsTime getLastModified();
  BFileSpace getFileSpace();
}
