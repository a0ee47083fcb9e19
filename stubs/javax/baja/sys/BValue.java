// Stand-in for the station framework's object model (not the framework).
package javax.baja.sys;

public class BValue extends BObject
{
  public BComplex asComplex() { return (BComplex)this; }
}
