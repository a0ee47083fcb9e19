// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

public final class BAbsTime extends BValue
{
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  private BAbsTime(long millis) { this.millis = millis; }
  public long getMillis() { return millis; }
  private final long millis;
}
