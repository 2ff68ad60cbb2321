/*
 * Wraps an AWT image with a table of loosely typed properties that decide how it is drawn:
 * background cell fill, mirroring, a text label, resolved sizes and offsets, the choice of one
 * animation frame, and conversion to gray. The constructor starts loading and records failure
 * through an observer. initialize() reads the cell-grid property and then calls scheduleLoad(),
 * which queues frame extraction from the encoded bytes or a grayscale conversion on one shared
 * static scheduler. Those queued tasks replace the image field, so drawing done before they finish
 * shows the original image. The encoded byte array also serves as the lock for frame counting and
 * loading, and a frameCount of 1 marks the image as already a single frame.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

public class CachedImage
{
  /**
   * Replaced in place by the frame and grayscale tasks; when it is null, getImage() substitutes
   * the default component's image while size getters report 0.
   */
  private Image image;
  /**
   * Values may start as any object and are rewritten to their converted form by the typed getters,
   * so a stored string may later be found as an Integer.
   */
  private final Hashtable properties = new Hashtable(1);
  /**
   * Fill color for the filled cells of tiles; initialize() sets both together, and cells are
   * painted only when both are non-null.
   */
  private Color background;
  private TileGrid tiles;
  /**
   * Wraps no image, so its sizes read as 0 and getImage() returns the default component's image.
   */
  public static final CachedImage EMPTY = new CachedImage(null);
  
  /**
   * 0 means not yet counted, -1 means counting failed and is kept, and 1 means the image holds a
   * single frame, original or extracted; volatile for the unlocked checks in countFrames() and
   * scheduleLoad().
   */
  private volatile int frameCount = 0;
  /**
   * Set by LoadObserver when loading reports an error or abort, and never reset.
   */
  private boolean failed = false;
  /**
   * Encoded image bytes; also the monitor guarding frame counting and loading, and shared by
   * reference with wrappers made by duplicate().
   */
  private byte[] data;
  /**
   * A single scheduler shared by every instance for frame extraction and grayscale tasks.
   */
  private static final Scheduler executor = new Scheduler();
  
  public CachedImage(Image image)
  {
    this.image = image;
    
    // Asking for the width with an observer starts loading and keeps the observer attached until a
    // frame, the whole image or a failure is reported; a null image leaves failed false.
    if (image != null)
    {
      // Observer that records when loading has finished.
      image.getWidth(new LoadObserver());
    }
  }
  
  /**
  * Returns the real image that is wrapped by this cached image.
  */
  
  public Image getImage()
  {
    // A missing image yields the default component's image rather than null.
    return (image == null) ?
      AppletHost.defaultComponent.image :
      image;
  }
  
  /**
  * Returns true if the image is of non-trivial size.
  */
  
  public boolean hasSize()
  {
    // Image sizes read -1 while still unknown, so this is false until the size has loaded, and
    // also for images only 1 pixel wide or high.
    return (image != null) &&
      (image.getWidth(null) > 1) &&
      (image.getHeight(null) > 1);
  }
  
  /**
  * Returns true if this image has the given property set.
  */
  
  public boolean hasProperty(String property)
  {
    return properties.containsKey(property);
  }
  
  /**
  * Returns this image's property table.
  */
  
  public Hashtable getProperties()
  {
    // The live table is returned, so changes made by callers are seen by every getter.
    return properties;
  }
  
  /**
  * Returns a CachedImage for the given image, or null if the image is
  * null.
  */
  
  public static CachedImage wrapOrNull(Image image)
  {
    return (image == null) ?
      null :
      new CachedImage(image);
  }
  
  /**
   * Unlike wrapOrNull(), always returns a new wrapper, even for null, whose getImage() then falls
   * back to the default component's image.
   */
  public static CachedImage wrap(Image image)
  {
    return new CachedImage(image);
  }
  
  /**
  * Returns a copy with a newly created image and the same properties.
  */
  
  public CachedImage copy()
  {
    return duplicate(true, true);
  }
  
  /**
   * With copyData a fresh image is decoded from the stored bytes when present, otherwise built
   * from the current image's producer; without it the copy wraps the very same Image. The byte
   * array and frame count are carried over either way, and properties are copied shallowly into
   * the new table only when asked.
   */
  public CachedImage duplicate(boolean copyData, boolean copyProperties)
  {
    Image copyImage = image;
    
    if (copyData)
    {
      if (data != null)
      {
        copyImage = Toolkit.getDefaultToolkit().createImage(data);
      }
            else
      {
        // Needs a non-null image when no encoded bytes are stored.
        copyImage = Toolkit.getDefaultToolkit().createImage(image.getSource());
      }
    }
    
    // The new wrapper starts its own loading observer; background and tiles are not carried over,
    // so initialize() must run on it to get them.
    CachedImage result = new CachedImage(copyImage);
    result.data = data;
    
    if (copyProperties)
    {
      result.properties.putAll(properties);
    }
    
    // Copying the count spares a recount, and a count of 1 also keeps the copy's scheduleLoad()
    // from extracting a frame again.
    result.frameCount = frameCount;
    return result;
  }
  
  /**
  * Returns the named string property.
  */
  
  public String getString(String name)
  {
    return getStringOr(name, null);
  }
  
  /**
  * Returns the named string property or a default value.
  */
  
  public String getStringOr(String name, String normal)
  {
    Object value = properties.get(name);
    
    if (value == null)
    {
      return normal;
    }
        
    // The string form is written back, so a later getIntOr() parses this string instead of the
    // original object; an Integer 5 becomes "5" here.
    String result = value.toString();
    properties.put(name, result);
    return result;
  }
  
  /**
  * Returns the named integer property.
  */
  
  public int getInt(String name)
  {
    return getIntOr(name, 0);
  }
  
  /**
  * Returns the named integer property or a default value.
  */
  
  public int getIntOr(String name, int normal)
  {
    Object value = properties.get(name);
    
    if (value == null)
    {
      return normal;
    }
        
    try
    {
      if (!(value instanceof Number))
      {
        // A non-numeric value is parsed once and cached as an Integer, so "12" becomes Integer 12,
        // while " 12" or "1.5" fail, keep their stored value and yield the default.
        value = new Integer(value.toString());
        properties.put(name, value);
      }
      
      return ((Number)value).intValue();
    }
    catch (NumberFormatException e)
    {
      return normal;
    }
  }
  
  /**
  * Returns the named boolean property.
  */
  
  public boolean getBoolean(String name)
  {
    return getBooleanOr(name, false);
  }
  
  /**
  * Returns the named boolean property or a default value.
  */
  
  public boolean getBooleanOr(String name, boolean normal)
  {
    Object value = properties.get(name);
    
    if (value == null)
    {
      return normal;
    }
    else if (value instanceof Boolean)
    {
      return ((Boolean)value).booleanValue();
    }
        
    if (value instanceof Number)
    {
      // Only positive int values count as true, so 0 and -3 are false.
      return ((Number)value).intValue() > 0;
    }
    else if (value instanceof String)
    {
      // A string is true only on a case-insensitive match with StringTable entry 2017; any other
      // string is false, not the default.
      return StringTable.lookup(2017).equalsIgnoreCase((String)value);
    }
        
    // Other types are tried as integers, with Integer.MIN_VALUE as the marker for no number, so a
    // value whose text parses to a positive int is true.
    int intValue = getIntOr(name, Integer.MIN_VALUE);
    
    if (intValue != Integer.MIN_VALUE)
    {
      return intValue > 0;
    }
        
    return normal;
  }
  
  /**
  * Returns the width of this image.
  */
  
  public int getWidth(ImageObserver o)
  {
    traceObserver(o);
    // 0 with no image; otherwise -1 while the size is still unknown.
    return (image == null) ? 0 : image.getWidth(o);
  }
  
  private final void traceObserver(ImageObserver io)
  {
    // In debug mode, a stack trace is printed whenever a CenteredLayout is passed as observer,
    // showing the calling path.
    if (AppletHost.debugEnabled && (io instanceof CenteredLayout))
    {
      new Exception(StringTable.lookup(1983)).printStackTrace();
    }
  }
  
  /**
  * Returns the height of this image.
  */
  
  public int getHeight(ImageObserver o)
  {
    traceObserver(o);
    return (image == null) ? 0 : image.getHeight(o);
  }
  
  /**
  * Returns true if two objects represent the same image.
  */
  
  public static boolean isSameImage(Object a, Object b)
  {
    if (a == b)
    {
      return true;
    }
    else if ((a == null) || (b == null))
    {
      return false;
    }
    
    // Wrappers are unwrapped through getImage(), so two wrappers match when they hold the same
    // Image object, and a wrapper with no image matches the default component's image.
    if (a instanceof CachedImage)
    {
      a = ((CachedImage)a).getImage();
    }
    
    if (b instanceof CachedImage)
    {
      b = ((CachedImage)b).getImage();
    }
    
    return (a == b);
  }
  
  public void setInt(String name, int value)
  {
    // Stored as an Integer, so getIntOr() returns it without parsing.
    properties.put(name, new Integer(value));
  }
  
  /**
  * Prepares the image, creating any cached resources that are needed.
  */
  
  public void initialize()
  {
    // Only when the cell-grid property is present is its text parsed as a hex color and the grid
    // built from this image by TileGridBuilder.
    String tiledString = getStringOr(StringTable.lookup(1970), null);
    
    if (tiledString != null)
    {
      background = AppletHost.parseHexColor(tiledString);
      tiles = TileGridBuilder.build(this);
    }
    
    // Queued work may replace the image field later, so drawing before it finishes shows the
    // original image.
    scheduleLoad();
  }
  
  /**
  * Draws the image at the given coordinate.
  * 
  * @param g the graphics context to draw to
  * @param x the left coordinate of the drawing rectangle
  * @param y the top coordinate of the drawing rectangle
  * @param o the image observer
  */
  
  public void draw(Graphics g, int x, int y, ImageObserver o)
  {
    // Uses the image's own size, which is -1 while unknown, so nothing is drawn until the size has
    // loaded.
    draw(g, x, y, getWidth(o), getHeight(o), o);
  }
  
  /**
  * Draws the image within the given rectangle
  * 
  * @param g the graphics context to draw to
  * @param x the left coordinate of the drawing rectangle
  * @param y the top coordinate of the drawing rectangle
  * @param width the width of the drawing rectangle
  * @param height the height of the drawing rectangle
  * @param o the image observer
  */
  
  public boolean draw(Graphics g, int x, int y, int width, int height, ImageObserver o)
  {
    return drawFlipped(g, x, y, width, height, o, false);
  }
  
  private String name;
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public boolean drawFlipped(Graphics g, int x, int y, int width, int height, ImageObserver o, boolean debugTop)
  {
    boolean result = false;
    traceObserver(o);
    
    // An empty or negative rectangle returns false without drawing anything, which includes the -1
    // sizes of an image still loading.
    if ((width <= 0) || (height <= 0))
    {
      return result;
    }
    
    // Filled grid cells are painted in the background color beneath the image.
    if ((background != null) && (tiles != null))
    {
      g.setColor(background);
      paintTiles(g, x, y, width, height);
    }
    
    // Mirroring needs both the global switch and the image's own boolean property.
    boolean mirrored = AppletHost.mirrorEnabled && getBoolean(StringTable.lookup(1946));
    
    if (mirrored)
    {
      // Translating by 2x+width and scaling x by -1 maps a point p to 2x+width-p, so the image
      // keeps its rectangle but is flipped; with x=10 and width=30, edge 10 lands at 40 and edge
      // 40 at 10.
      g.translate((x << 1) + width, 0);
      AppletHost.setGraphicsScale(g, -1.0F, 1.0F);
    }
    
    result = g.drawImage(image, x, y, width, height, o);
    
    if (mirrored)
    {
      // The scale call is repeated before the reverse translation, undoing both steps in reverse
      // order before anything else is drawn.
      AppletHost.setGraphicsScale(g, -1.0F, 1.0F);
      g.translate(-((x << 1) + width), 0);
    }
    
    // This local label text comes from a property and is unrelated to the name field; when present
    // it is drawn centered, 4 pixels below the middle, in white and black, and the previous font
    // is restored afterwards.
    String name = getString(StringTable.lookup(1953));
    
    if (name != null)
    {
      Font oldFont = g.getFont();
      g.setFont(GridPanel.createFont(true, false, 11));
      OutlinedText.drawText((Graphics2D)g, 1.0F, name, x + ((width + 1) / 2), y + ((height + 1) / 2) + 4, 1, 11, false, false, Color.WHITE, Color.BLACK);
      g.setFont(oldFont);
    }
    
    return result;
  }
  
  /**
   * Scans the grid row by row, keeping in runStart the column where the current run of filled
   * cells began, and fills each run as one rectangle once an empty cell or the row end closes it.
   */
  private final void paintTiles(Graphics g, int x, int y, int width, int height)
  {
    // Drawing happens in local coordinates; the finally block undoes the shift even if a grid call
    // throws.
    g.translate(x, y);
    
    try
    {
      TileGrid tiles = this.tiles;
      int grid_y = 0;
      int grid_x = 0;
      int tileGridWidth = tiles.getColumns();
      int runStart = -1;
      
      for (int index = 0, count = tiles.getCellCount(); index < count; index++)
      {
        if (tiles.isFilled(index))
        {
          if (runStart < 0)
          {
            runStart = grid_x;
          }
        }
        else
        {
          // An empty cell closes any open run at this column, and the -1 returned means no run is
          // open.
          runStart = fillTileRun(g, grid_x, grid_y, runStart, width, height);
        }
        
        // At the row end grid_x equals the column count, so an open run reaches the right edge
        // before the next row starts.
        if (++grid_x >= tileGridWidth)
        {
          runStart = fillTileRun(g, grid_x, grid_y, runStart, width, height);
          
          grid_x = 0;
          grid_y++;
        }
      }
    }
    finally
    {
      g.translate(-x, -y);
    }
  }
  
  /**
   * Converts the cells from column up to grid_x, exclusive, in row grid_y into pixels by scaling
   * with the grid size; with 4 columns and width 100, a run from column 1 closed at 3 gives left
   * 25 and right 75. Edges are computed from cell indexes alone, so neighbouring runs and rows
   * meet without gaps even when sizes do not divide evenly. Returns -1 after filling, or the -1 it
   * was given when no run is open.
   */
  private final int fillTileRun(Graphics g, int grid_x, int grid_y, int column, int width, int height)
  {
    if (column >= 0)
    {
      int top = (grid_y * height) / tiles.getRows();
      int bottom = ((grid_y + 1) * height) / tiles.getRows();
      int left = (column * width) / tiles.getColumns();
      int right = (grid_x * width) / tiles.getColumns();
      g.fillRect(left, top, right - left, bottom - top);
      column = -1;
    }
    
    return column;
  }
  
  /**
  * Returns what this size would resolve to when drawn in a component with
  * the given size.
  */
  
  public int resolveSize(int defaultSize, int parentSize)
  {
    String sizeString = getStringOr(StringTable.lookup(1941), null);
    int result = defaultSize;
    
    if (sizeString != null)
    {
      // A value ending in the suffix from entry 1944 is read as hundredths of parentSize: with
      // parentSize 200, "25" plus the suffix gives 50, and an unparseable number keeps
      // defaultSize.
      if (sizeString.endsWith(StringTable.lookup(1944)))
      {
        try
        {
          result = (parentSize * Integer.parseInt(sizeString.substring(0, sizeString.length() - 1))) / 100;
        }
        catch (NumberFormatException e)
        {
        }
      }
            else
      {
        // Otherwise the value is read as an int, falling back to defaultSize; a negative result
        // counts back from parentSize and is clamped at 0, so -30 in 200 gives 170 and -300 gives
        // 0.
        result = getIntOr(StringTable.lookup(1941), result);
        
        if (result < 0)
        {
          result += parentSize;
        }
        
        if (result < 0)
        {
          result = 0;
        }
      }
    }
    
    return result;
  }
  
  /**
  * Returns this image's offset property, or the given value if it is not
  * set.
  */
  
  public int getOffset(int areaSize)
  {
    // Also used as the fallback for resolved heights, so a set offset property overrides the image
    // height in getResolvedHeight().
    return getIntOr(StringTable.lookup(1938), areaSize);
  }
  
  /**
  * Returns this image's width as it would be resolved in an area of the
  * given size.
  */
  
  public int getResolvedWidth(ImageObserver o, int parentSize)
  {
    return resolveSize(getWidth(o), parentSize);
  }
  
  /**
  * Returns this image's height as it would be resolved in an area.
  */
  
  public int getResolvedHeight(ImageObserver o)
  {
    return getOffset(getHeight(o));
  }
  
  /**
  * Returns this image's left padding if it were placed in a region of the
  * given size.
  */
  
  public int getLeftOffset(ImageObserver o, int width)
  {
    // Falls back from the left property to the shared property in entry 1928 and then to the
    // resolved width.
    return getIntOr(StringTable.lookup(1936), getIntOr(StringTable.lookup(1928), getResolvedWidth(o, width)));
  }
  
  /**
  * Returns this image's right padding if it were placed in a region of the
  * given size.
  */
  
  public int getRightOffset(ImageObserver o, int width)
  {
    // Without its own property, the right value is the left value passed again through
    // resolveSize().
    return getIntOr(StringTable.lookup(1919), resolveSize(getLeftOffset(o, width), width));
  }
  
  /**
  * Returns this image's top padding if it were placed in a region of the
  * given size.
  */
  
  public int getTopOffset(ImageObserver o)
  {
    // Same chain as the left side: its own property, then the shared entry 1928 property, then the
    // resolved height.
    return getIntOr(StringTable.lookup(1926), getIntOr(StringTable.lookup(1928), getResolvedHeight(o)));
  }
  
  /**
  * Returns this image's bottom padding if it were placed in a region of
  * the given size.
  */
  
  public int getBottomOffset(ImageObserver o)
  {
    // Without its own property, the bottom value is the offset property if set, else the top
    // value.
    return getIntOr(StringTable.lookup(1912), getOffset(getTopOffset(o)));
  }
  
  /**
  * Sets the image's encoded data.
  */
  
  public void setData(byte[] source)
  {
    // Must be set before scheduleLoad() runs, since frames are only counted or extracted when
    // bytes are present.
    data = source;
  }
  
  public byte[] getData()
  {
    return data;
  }
  
  public int getFrameCount()
  {
    return countFrames();
  }
  
  public int countFrames()
  {
    // Double-checked: the volatile read skips locking once a count is known, and the second check
    // under the data lock keeps two threads from decoding twice. Without data, 0 is returned and
    // nothing is cached.
    if (frameCount == 0)
    {
      if (data != null)
      {
        synchronized (data)
        {
          if (frameCount == 0)
          {
            // A failed count stores -1, which is not 0, so it is never retried.
            frameCount = readFrameCount(data);
          }
        }
      }
    }
    
    return frameCount;
  }
  
  /**
   * Uses only the first reader ImageIO offers for the bytes; passing true to getNumImages lets the
   * reader scan the whole stream to find the count. Returns -1 when no reader accepts the data or
   * reading fails, and closes the stream and disposes the reader in every case.
   */
  public static int readFrameCount(byte[] data)
  {
    try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
    {
      Iterator readers = ImageIO.getImageReaders(iis);
      
      if (readers.hasNext())
      {
        ImageReader reader = (ImageReader)readers.next();
        try
        {
          reader.setInput(iis);
          return reader.getNumImages(true);
        }
        finally
        {
          reader.dispose();
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    
    return -1;
  }
  
  public void scheduleLoad()
  {
    // Frame extraction is queued only while the image is not yet a single frame, bytes exist and a
    // frame has been requested; since loadFrames() applies grayscale itself, the grayscale-only
    // task is queued only in the other case and only if toGrayscale() has not yet set its entry
    // 1903 marker.
    if ((frameCount != 1) && (data != null) && hasProperty(StringTable.lookup(1810)))
    {
      executor.schedule(new DelayedTask(0, new Runnable()
        {
          public void run()
          {
            loadFrames();
          }
        }));
    }
    else
    {
      if (hasProperty(StringTable.lookup(1898)) && !hasProperty(StringTable.lookup(1903)))
      {
        executor.schedule(new DelayedTask(0, new Runnable()
          {
            public void run()
            {
              applyGrayscale();
            }
          }));
      }
    }
  }
  
  private final void applyGrayscale()
  {
    // Skips images already marked as converted by toGrayscale().
    if (!hasProperty(StringTable.lookup(1903)))
    {
      image = toGrayscale(image);
    }
  }
  
  private final Image toGrayscale(Image source)
  {
    // With no bytes and no known count this reads 0, so the image is returned unchanged.
    if (getFrameCount() != 1)
    {
      // Only single-frame images are converted.
      return source;
    }
    
    // The marker is set before drawing, so it stays set even if the conversion below throws.
    properties.put(StringTable.lookup(1903), 1);
    // The source is first drawn into a translucent image compatible with the default screen,
    // because ColorConvertOp works on BufferedImages; the filter then returns a new gray
    // BufferedImage.
    BufferedImage colorImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(source.getWidth(null), source.getHeight(null), Transparency.TRANSLUCENT);
    Graphics g = colorImage.createGraphics();
    g.drawImage(source, 0, 0, null);
    g.dispose();
    ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
    return new ColorConvertOp(grayColorSpace, null).filter(colorImage, null);
  }
  
  /**
   * Decodes the bytes with ImageIO and, for a multi-frame image, replaces the image field with the
   * requested frame, then sets frameCount to 1 so later calls skip the work.
   */
  private final void loadFrames()
  {
    // Quick exit without the lock; the check is repeated once the lock is held.
    if ((frameCount == 1) || (data == null))
    {
      return;
    }
    
    synchronized (data)
    {
      if (frameCount != 1)
      {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
        {
          Iterator readers = ImageIO.getImageReaders(iis);
          
          // Each reader offered for the bytes is tried in turn on the same stream.
          while (readers.hasNext())
          {
            ImageReader reader = (ImageReader)readers.next();
            
            try
            {
              reader.setInput(iis);
              frameCount = reader.getNumImages(true);
              
              if (frameCount > 1)
              {
                String desiredFrame = getString(StringTable.lookup(1810));
                int frame;
                
                // A value matching the pattern in entry 1817 is taken as hundredths of the frame
                // count from the text before its last character, so 50 with 10 frames picks frame
                // 5; any other value is parsed as a frame index.
                if (desiredFrame.matches(StringTable.lookup(1817)))
                {
                  int percentage = Integer.parseInt(desiredFrame.substring(0, desiredFrame.length() - 1));
                  frame = (int)((percentage * frameCount) / 100.0f);
                }
                else
                {
                  frame = getIntOr(StringTable.lookup(1810), 0);
                }
                
                // Clamped into 0 to frameCount-1, so 25 with 10 frames becomes 9 and -2 becomes 0.
                if (frame >= frameCount)
                {
                  frame = frameCount - 1;
                }
                else if (frame < 0)
                {
                  frame = 0;
                }
                
                int totalWidth = reader.getWidth(0);
                int totalHeight = reader.getHeight(0);
                int frameWidth = reader.getWidth(frame);
                
                // A frame with the full size of frame 0 is used as is; smaller frames need
                // compositing.
                if ((totalHeight == reader.getHeight(frame)) && (totalWidth == frameWidth))
                {
                  image = reader.read(frame);
                }
                else
                {
                  FrameInfo frameInfo = readFrameInfo(reader.getImageMetadata(frame));
                  
                  // When the chosen frame's disposal matches entry 1825, frames 0 through the
                  // chosen one are drawn in order onto a transparent canvas of frame 0's size at
                  // their metadata offsets; layers with disposal matching entry 1825 or 1838 are
                  // drawn, and any other value is logged and skipped.
                  if (StringTable.lookup(1825).equals(frameInfo.disposal))
                  {
                    image = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D compositor = (Graphics2D)image.getGraphics();
                    
                    for (int index = 0; index <= frame; index++)
                    {
                      FrameInfo layerInfo = readFrameInfo(reader.getImageMetadata(index));
                      
                      if (StringTable.lookup(1825).equals(layerInfo.disposal))
                      {
                        compositor.drawImage(reader.read(index), null, layerInfo.left, layerInfo.top);
                      }
                      else if (StringTable.lookup(1838).equals(layerInfo.disposal))
                      {
                        compositor.drawImage(reader.read(index), null, layerInfo.left, layerInfo.top);
                      }
                      else
                      {
                        AppletHost.log(new StringBuilder(StringTable.lookup(1863)).append(getName()).append(StringTable.lookup(1894)).append(layerInfo.disposal).toString());
                      }
                    }
                    
                    compositor.dispose();
                  }
                  else
                  {
                    // For any other disposal of the chosen frame, the first frame is used instead
                    // and the value is logged.
                    image = reader.read(0);
                    AppletHost.log(new StringBuilder(StringTable.lookup(1863)).append(getName()).append(StringTable.lookup(1894)).append(frameInfo.disposal).toString());
                  }
                }
                
                if (image == null)
                {
                  // A null read is turned into an exception that leaves loadFrames with frameCount
                  // still holding the reader's count.
                  throw new NullPointerException();
                }
                
                // 1 now means the image field holds one extracted frame, which makes
                // scheduleLoad(), countFrames() and toGrayscale() treat it as single-frame.
                frameCount = 1;
              }
            }
            finally
            {
              reader.dispose();
            }
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      
      // Grayscale runs here under the lock after any extraction; toGrayscale() leaves the image
      // alone unless the count is 1.
      if (hasProperty(StringTable.lookup(1898)))
      {
        image = toGrayscale(image);
      }
    }
  }
  
  /**
   * Reads the frame metadata as a tree in the format named by entry 1692 and scans only its
   * top-level children: a node named by entry 1720 supplies the disposal attribute, and one named
   * by entry 1759 supplies the left and top offsets. Missing nodes leave the FrameInfo defaults.
   */
  private final FrameInfo readFrameInfo(IIOMetadata metadata)
  {
    FrameInfo result = new FrameInfo();
    IIOMetadataNode tree = (IIOMetadataNode)metadata.getAsTree(StringTable.lookup(1692));
    NodeList list = tree.getChildNodes();
    
    for (int index = 0; index < list.getLength(); index++)
    {
      IIOMetadataNode node = (IIOMetadataNode)list.item(index);
      
      if (node.getNodeName().equals(StringTable.lookup(1720)))
      {
        result.disposal = node.getAttribute(StringTable.lookup(1744));
      }
      else if (node.getNodeName().equals(StringTable.lookup(1759)))
      {
        result.left = Integer.parseInt(node.getAttribute(StringTable.lookup(1775)));
        result.top = Integer.parseInt(node.getAttribute(StringTable.lookup(1793)));
      }
    }
    
    return result;
  }
  
  public boolean hasFailed()
  {
    return failed;
  }
  
  /**
   * Compositing data for one frame; disposal defaults to entry 2022 and offsets to 0 when the
   * metadata lacks them.
   */
  private static final class FrameInfo
  {
    String disposal = StringTable.lookup(2022);
    int left = 0;
    int top = 0;
  }
  
  private final class LoadObserver implements ImageObserver
  {
    /**
     * ERROR or ABORT marks the image failed; returning false stops further updates once a frame,
     * the whole image or a failure has arrived, while true keeps listening.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h)
    {
      if ((flags & (ERROR | ABORT)) > 0)
      {
        failed = true;
      }
      
      if ((flags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0)
      {
        // still loading
        return true;
      }
      
      return false;
    }
  }
}
