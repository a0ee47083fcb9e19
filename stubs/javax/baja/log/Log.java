// Stand-in for the framework's log (not the framework), over java.util.logging: level 0 is trace (FINE).
package javax.baja.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log
{
  public static Log getLog(String name) { return new Log(Logger.getLogger(name)); }
  private Log(Logger logger) { this.logger = logger; }

  public boolean isLoggable(int level) { return logger.isLoggable(level == 0 ? Level.FINE : Level.INFO); }
  public void trace(String msg) { logger.fine(msg); }
  public void trace(String msg, Throwable e) { logger.log(Level.FINE, msg, e); }
  public void warning(String msg) { logger.warning(msg); }
  public void error(String msg, Throwable e) { logger.log(Level.SEVERE, msg, e); }

  private final Logger logger;
}
