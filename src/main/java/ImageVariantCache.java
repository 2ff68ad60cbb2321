/*
 * Hands out per-key copies of images whose boolean property in entry 11730 is set, caching each
 * copy under the pair of source image and key so the same pair always gets the same copy; other
 * images are returned unchanged.
 */
import java.awt.Component;
import java.util.Arrays;
import java.util.Hashtable;

public class ImageVariantCache
{
  private final AppletHost loader;
  
  /**
  * Holds image variants by source image and key.
  */
  
  private Hashtable variants = new Hashtable(2);
  
  /**
  * Constructs a new image cache.
  */
  
  public ImageVariantCache(AppletHost loader)
  {
    this.loader = loader;
  }
  
  /**
  * Calls loadImage on the delegate loader.
  */
  
  public CachedImage loadImage(String name, Component c)
  {
    return loader.loadImage(name, c);
  }
  
  public CachedImage variant(CachedImage source, int modifier)
  {
    if (source.getBoolean(StringTable.lookup(11730)))
    {
      return variantFor(source, new Integer(modifier));
    }
        
    return source;
  }
  
  public CachedImage variantFor(CachedImage source, Object key)
  {
    if (key == null)
    {
      // A null key shares one entry through the NO_KEY marker.
      key = NO_KEY;
    }
    // The list compares element by element, so the source matches by identity, as CachedImage
    // keeps Object's equals, and Integer keys match by value.
    key = Arrays.asList(new Object[] { source, key });
    
    if (source.getBoolean(StringTable.lookup(11730)))
    {
      CachedImage variant = (CachedImage)variants.get(key);
      
      if (variant == null)
      {
        variant = source.copy();
        variants.put(key, variant);
      }
      
      source = variant;
    }
    
    return source;
  }
  
  private static Object NO_KEY = new Object();
}
