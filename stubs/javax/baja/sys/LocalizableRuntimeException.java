// Stand-in for the station framework's object model (not the framework).
// The text comes from the module's lexicon, the resource /lexicon/<module>.properties.
package javax.baja.sys;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class LocalizableRuntimeException extends RuntimeException implements Localizable
{
  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(module + ":" + key);
    this.module = module; this.key = key; this.args = args;
  }

  public String toString(Context cx)
  {
    Properties lexicon = new Properties();
    try (InputStream in = getClass().getResourceAsStream("/lexicon/" + module + ".properties"))
    {
      lexicon.load(in);
    }
    catch (Exception e)
    {
      return getMessage();
    }
    return MessageFormat.format(lexicon.getProperty(key, key), args);
  }

  private final String module, key;
  private final Object[] args;
}
