// Stand-in for the framework's developer switches (not the framework): entry NAME is on while the
// system property webdev.NAME is "true".
package javax.baja.web;

public final class WebDev
{
  public static WebDev get(String name) { return new WebDev(name); }
  private WebDev(String name) { this.name = name; }
  public boolean isEnabled() { return Boolean.getBoolean("webdev." + name); }
  private final String name;
}
