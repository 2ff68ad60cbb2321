import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class GridPanel  extends Panel implements 
	ComponentListener, AdjustmentListener, KeyListener, MouseListener
	, MouseMotionListener, SetListener, PropertyChangeListener {
	private static final Object sentinelKey = StringTable.lookup(-32680);
	public ScrollBarHandle model = null;
	public ComponentLayer canvas = null;
    private CachedImage currentElement = null;
	private FireEffect helper;
	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private int activeIndex = 0; 
	private CachedImage hoverItem = null;
	private CachedImage focusItem = null;
	private String currentUrl = null;
	private String lastText = null;
	private boolean dirty2 = false;
	private Rectangle bounds = null;
	private Rectangle clipBounds = null;
	private boolean armed2 = false;
	private boolean pending = false;
	private short flags = -1;
	public Color highlightColor2 = null;
	public int gap = 0;
	private String title2;	
	private Color textColor;
	private int depth;
	private int baseX;
	private int baseY;
	private Color gridColor = new Color(192,192,192);
	private Color accentColor;		
	private Color shadowColor2;
	public Color highlightColor = null;
	public Color background = Color.white;
	private Color accentColor3 = new Color(255,255,255);
	private int focusIndex = -1;
    public String homePage = StringTable.lookup(11256);
    public String fillLabel = StringTable.lookup(11258);
	public String aboutPage = StringTable.lookup(11260);
	private int clipMode = 0;
	private Color accentColor4 = null;
    private int scaleMode = 1;
    private static final String bundleKey = buildBundleKey();
    private AppletHost console = null;	
    private Frame frame = null;
    private ManagedView contextRef;
	public Component focusComponent = null;
	private ActionListener actionListener;
	private boolean disabled2 = false;
    private boolean flagCe = false;
	public volatile boolean dirty = true;
	private volatile boolean drawEnabled = true;
	private volatile Countdown loader;
	private int colorMode = 0;
    public Font defaultFont = new Font(StringTable.lookup(17152), Font.PLAIN, 12);
    private Hashtable pageCache = new Hashtable();
    private Hashtable frontCache;
	private Hashtable backCache;
	private Vector regions;
	private Vector hits;
	private int[] prevHitIndex;
	private int[] hitIndex;	
	private boolean extraPadding = false;
	private String title = StringTable.lookup(-32689);
	private Drawable renderer;
	private String pathName = null;
    private boolean centered = false;
    private class ActionHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            String href = ((SelectableTextField) event.getSource()).getHref();
            if (href != null) {
                GridPanel.this.showMessage(href);
            }
        }
    }
	public AppletHost getCurrentHandler() {
		return console;
	}	
	public void setTitle2(String title) {
		this.title = title;
	}		
	public String getTitle2() {
		return title;
	}				
    public void setScaleMode(int scaleMode) {
    	this.scaleMode = scaleMode;
    }
	public Point getScrollOrigin() {
		return canvas.primary.startPoint();
    }
	public Point getScrollPosition() {
		return canvas.primary.endPoint();
	}
	private Boolean enabledFlag;
	public void setEnabledFlag(boolean enabled) {
		enabledFlag = enabled ? Boolean.TRUE : Boolean.FALSE;
	}
	public TextButton getPageCell(int i) {
		return canvas.cellAt(i);
	}
	public ParamConfig getPageGraphic(int i) {
		return canvas.graphicAt(i);
	}
	private DialogHandler viewModel;
	public void setViewModel(DialogHandler v) {
		viewModel = v;
	}
	public DialogHandler getViewModel() {
		return viewModel;
	}
	private boolean visibleFlag;
	public void setVisibleFlag(boolean v) {
		visibleFlag = v;
	}
	public boolean isVisibleFlag() {
		return visibleFlag;
	}
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
	public String getPathName() {
		 return pathName;
	}
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int radius) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -radius; dy <= radius; dy++) {
				if ((dx | dy) != 0) {
					g.drawString(text, x + dx, y + dy);
				}
			}
		}
	}	
	private static class ZoomListener implements PropertyChangeListener {
		private final GridPanel owner;
		private ComponentLayer layer;
		public ZoomListener(GridPanel owner) {
			this.owner = owner;
			owner.changeSupport.addPropertyChangeListener(this);
		}
		public void propertyChange(PropertyChangeEvent event) {
			layer = owner.canvas;
			String name = event.getPropertyName();
			if (name.startsWith(StringTable.lookup(17517))) {
				int value = Integer.parseInt(name.substring(StringTable.lookup(17517).length()));
				ParamConfig g = layer.graphicAt(value);
				int type2 = g.getIndex();
				if (type2 >= 0) {
					Integer key = layer.idOf(g.getDescription());
					if (key != null) {
						EmptyItem item = layer.itemAt(key.intValue());
						if (item != null) {
							item.fraction = layer.isSet(g.getFlags()) ? type2 / 100.0f : -1.0f;
							layer.repaint();
						}
					}
				}
			}
		}
	}	
	private static class NamedTable {
		final String[] parts;
		final Hashtable table;
		public NamedTable(String[] parts, Hashtable table) {
			this.parts = parts;
			this.table = table;
		}
	}
	public class ComponentLayer extends Container implements EventHandler, Callback, Focusable {
		 private RowLayout primary;
		 private RowLayout secondary;
		 private Hashtable cacheMap;
		 private int anchorRow = -1;
		 private int colStart = -1;
		 private int anchorRow2 = -1;
		 private int anchorColumn = -1;
		 private int focusRow = -1;
		 private int focusColumn = -1;
		 private int anchorRow3 = -1;
		 private Image backBuffer = null;
         private Graphics2D offscreenGraphics = null;
		 private Hashtable componentsByIndex = new Hashtable();
		 private Hashtable imageCache = new Hashtable();
		 private long[] bitSet = new long[1024];
		 private volatile short activeIndex = 0;

		 private volatile Set dirtyKeys = new HashSet();
		 private boolean locked = false;
		 private Object lock = new Object();		 
		 private Component focused = this;
		 private Component firstComponent = this;
		 private Component helperB = this;
		 public void markDirty() {
			 dirtyFlag = true;
		 }
		 private boolean dirtyFlag;
		 public boolean hasComponent(int index) {
			 return componentsByIndex.containsKey(new Integer(index));
		 }
		 @Override
		 public boolean isFocusOwner() {
			 if (firstComponent == null || firstComponent == this) {
				 return super.isFocusOwner();
			 }
			 boolean b = firstComponent.isFocusOwner();
			 if (b && firstComponent instanceof DisplayPanel) {
                 return ((DisplayPanel) firstComponent).isFocusedBy(GridPanel.this);
			 } else {
				 return b;
			 }
		 }
		 public GridPanel getGrid() {
             return GridPanel.this;
		 }
		 private volatile int paintPasses = 0;
		 private volatile boolean dirty2 = false;
		 private volatile boolean inPaintDone = false;
		 public volatile boolean busyFlag = false;
		 private volatile boolean closing = false;
		 private final PopupList popupAt(int index) {
			 Object o = objectAt(index);
			 PopupList value = (o instanceof PopupList) ?  (PopupList) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31297)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final SelectableTextField fieldAt(int index) {
			 Object o = objectAt(index);
			 SelectableTextField value =  (o instanceof SelectableTextField) ?  (SelectableTextField) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31278)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final TextButton cellAt(int index) {
			 Object o = objectAt(index);
			 TextButton value =  (o instanceof TextButton) ?  (TextButton) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31262)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final ParamConfig graphicAt(int index) {
			 Object o = objectAt(index);
			 ParamConfig value =  (o instanceof ParamConfig) ?  (ParamConfig) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31244)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final EmptyItem itemAt(int index) {
			 Object o = objectAt(index);
			 EmptyItem value =  (o instanceof EmptyItem) ?  (EmptyItem) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31227)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final InfoBar barAt(int index) {
			 Object o = objectAt(index);
			 InfoBar value =  (o instanceof InfoBar) ? (InfoBar) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31211)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final ScrollingText.Segment segmentAt(int index) {
			 Object o = objectAt(index);
			 ScrollingText.Segment value =  (o instanceof ScrollingText.Segment) ? (ScrollingText.Segment) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31176)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final  Object objectAt(int index) {
			return  componentsByIndex.get(new Integer(index));
		 }
		 public void release() {
			 model = null;
			 canvas = null;
			 currentElement = null;
			 resetState();
			 console = null;
			 frame = null;
			 contextRef = null;
			 focusComponent = null;
			 actionListener = null;
			 backBuffer = null;
			 offscreenGraphics = null;
			 frontCache = null;
			 backCache = null;
			 regions = null;
			 hits = null;
			 prevHitIndex = null;
			 hitIndex = null;
			 bitSet = null;
			 if (primary != null) {
				 primary.reset();
			 }
			 secondary = null;
			 primary = null;
			 cacheMap = null;
			 Enumeration e = pageCache.elements();
			 while (e.hasMoreElements()) {
				 Effect ef = (Effect) e.nextElement();
				 ef.stop();
			 }
			 pageCache = null;
		 }
		 public void moveFocus(boolean b) {
			 if (b) {
				 primary.focusPrevious();
			 } else {
				 primary.focusNext();
			 }
		 }
		 public void relayoutAll(boolean b) {
			 Enumeration e = cacheMap.elements();
			 while (e.hasMoreElements()) {
				 RowLayout l = (RowLayout) e.nextElement();
				 l.relayout(b);
			 }
		 }
		 public int getMaxWidth() {
			 return primary.getMaxWidth();
		 }
		 public int getContentHeight() {
			 return primary.getContentHeight();
		 }
		 public boolean clickAt(int x, int y, boolean widthHint, boolean heightHint, boolean visibleHint, boolean deferredHint, boolean expireHint) {
			 boolean b = primary.handleClick(x, y, widthHint, heightHint, visibleHint, deferredHint, expireHint);
			return b;
		 }
		 public ComponentLayer(int prefW, int prefH) {
			 focusColumn = prefW;
			 anchorRow3 = prefH;
			 initLayers();
			 setLayout(null);
			 addMouseMotionListener(new MouseMotionListener() {
				 public void mouseDragged (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseMoved (MouseEvent event) {
					primary.dispatchMouse(event);
				}
			 });  		
			 addMouseListener(new MouseListener() {
				 public void mouseReleased (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mousePressed (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseExited (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseEntered (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseClicked (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
			 });     		
		 } 
         public boolean isCentered() {
             return centered;
         }
		 public void setFlag(Integer key, boolean b) {
			 primary.setFlag(key, b);
		 }         
		 public void setFocused (Component c) {
			 focused =  c;
		 }
		 public void setFirstComponent(Component c) {
			 firstComponent =  c;
		 }	
		 public void setHelper(Component c) {
			 helperB = c;
		 }			 
		 public void initLayers() {
			 cacheMap = new Hashtable();
			 primary = layerFor(StringTable.lookup(31168));
			 secondary = primary;
			 componentsByIndex = new Hashtable();
	     	 repaint();
	     }
		 public void setSecondaryLayer(String key) {
			 secondary = layerFor(key);
		 }
		 public void selectLayer(String key) {
			 if (key != null) {
				 RowLayout cache = (RowLayout) cacheMap.get(key.toLowerCase());
				 if (cache != null) {
					 primary = cache;
					 repaint();
				 }
			 }
		 }
		 private final RowLayout layerFor(String key) {
			 RowLayout cache = (RowLayout ) cacheMap.get(key);
			 if (cache == null) {
				 cache = new RowLayout(focusColumn, anchorRow3);
				 cacheMap.put(key, cache);
			 }
			 return cache;
		 }
		 public String cellTextAt(int i) {
			 return primary.cellText(i);
		 }
		 public void setScrollOffset(int scrollOffset) {
			 primary.setScrollOffset(scrollOffset);
		 }
		 public int getScrollOffset() {
			 return primary.getScrollOffset();
		 }
		 public void trimBuffers() {
			 Enumeration e = cacheMap.elements();
			 while (e.hasMoreElements()) {
				 RowLayout cache = (RowLayout) e.nextElement();
				 cache.trimBuffer();
			 }
		 }
		 public void resetText() {
             addLine(null, defaultFont, Color.black, new int[] {1});
		 }
		 private final void addLine(String text, Font font, Color color, int[] flags) {
			 addLine(text, font, color, (short) 0, flags);
		 }        
		 private final  void addLine(String text, Font font, Color color, short style, int[] flags) {
			 addLine(text, font, color, style, defaultStyle, flags);
		 }          
		 public  void addLine(String text, Font font, Color color, short style, short style2, int[] flags) {
			 secondary.addRow(text, font, color, style, style2, combinedFlags(), flags);
		 }
		 private final int combinedFlags() {
		     return (hintFlags | extraFlags);
		 }
		 public String toText() {
			 return primary.toText();
		 }
		 public void setAutoFlush(boolean b) {
			 Enumeration e = cacheMap.elements();
			 while (e.hasMoreElements()) {
				 RowLayout cache = (RowLayout) e.nextElement();
				 cache.setAutoFlush(b);
			 }
		 }
		 @Override
		 public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			 if (!firstComponent.isShowing()) {
				 return false;
			 }
			 {
				 if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
					 if ((infoflags & (ImageObserver.ABORT | ImageObserver.ERROR)) == 0) {
						 return true;
					 }
					 if (CachedImage.isSameImage(img, currentElement) )  {
						 if ((infoflags & ImageObserver.ERROR) != 0) {
							 currentElement = null;
						 } else {
							 GridPanel.this.dirty = true;
						 }
						 repaint();
                     }
					 return false;
				 } else {
					 boolean retVal;
                     if (CachedImage.isSameImage(img, currentElement) || CachedImage.isSameImage(img, hoverItem) || CachedImage.isSameImage(img, focusItem)) {
						 retVal = true;
						 GridPanel.this.dirty = true;
					 } else if ((infoflags & ImageObserver.FRAMEBITS) != 0) {
						 if (frontCache != null && frontCache.containsKey(img)) {
						 	paintPasses++;
							// stop tracking animated images after too many frame updates
							if (paintPasses > 30) {
	                            frontCache.remove(img);
							}
							retVal = true;
						 } else {
							 retVal = false;
						 }
					 } else {
                         retVal = false;
					 }
					 repaint();
					 return retVal;
				 }
			 }
		 }
		 private final boolean paintImage(Graphics graphics, CachedImage img, int hAlignment, int width, int height, Rectangle bounds) {
			 boolean finished = false;
			 if (graphics == null) {
				 GridPanel.this.dirty = true;
			 } else	{
				if(renderer != null) {
					 renderer.draw(graphics, GridPanel.this.getBounds() , canvas);
					 return finished;
				}
				if (GridPanel.this.getOrigin() ==gridColor){
					 GridPanel.this.dirty = true;
				}
				if (GridPanel.this.getOrigin() == null ||
						(hAlignment & 0x0f) != 9 && (hAlignment & 0x0f) != 10) {
					 graphics.setColor((GridPanel.this.getSize2() == null) ? Color.lightGray : GridPanel.this.getSize2());
					 graphics.fillRect(0,0, width, height);
				 } else {
					 GridPanel.paintBevel(graphics, width, height, GridPanel.this.highlightColor, GridPanel.this.getOrigin());
					 // map the bevelled alignments back onto the plain ones
					 if ((hAlignment & 0x0f) == 9) {
						 hAlignment = (hAlignment ^ 9) + 0x01;
					 } else {
						 hAlignment = (hAlignment ^ 0x0a) + 0x06;
					 }
				 }
				 finished = GridPanel.paintBackgroundImage(graphics, img, hAlignment, width, height, bounds, finished, this);
			 }
			 return finished;
		 }
		 @Override
		 public void repaint() {
			 if (drawEnabled) {
				 if (dirty2) {
					 inPaintDone =  true;
				 } else {
					 if (firstComponent == this) {
						 if (loader == null) {
							 repaintNow();
						 } else {
							 loader.start();
						 }
					 } else {
						 firstComponent.repaint();
					 }
				  }
			 }
		 }

		 @Override
		 public void update(Graphics graphics) {
			 paint(graphics);
		 }

		 @Override
		 public void paint(Graphics graphics) {
			 if (!isExpiring()) {

	             try {
	                 AppletHost.applyGraphicsState(graphics, false);
					 AppletHost.setGraphicsState(graphics, false);
	                 primary.paint2(graphics);
	             } catch (RuntimeException e) {
	                 		if (GridPanel.this.console != null) {
							GridPanel.this.console.logError(StringTable.lookup(31160), e, null);
	                 		}
                     		throw e;
                 }
		 
			 }
		 }
		 private final void drawCenteredLines(Graphics graphics, float scale) {
		
			 Dimension d = getSize();
			 int centerX = d.width / 2 + (int) (baseX * scale + 0.5f);
			 int centerY = d.height / 2  +  (int) (baseY * scale + 0.5f);
			 int size = (int) (depth * scale + 0.5f);
			 StringTokenizer st = new StringTokenizer(GridPanel.this.title2, StringTable.lookup(1669), true);
			 Vector lines  = new Vector();
			 while (st.hasMoreTokens()) {
				 String description = st.nextToken();
				 if (!description.equals(StringTable.lookup(1669))) {
					 lines.addElement(description);
				 }
			 }
			 Font font = GridPanel.createFont(true, false, size);
			 Object[] metricsInfo = GridPanel.cachedMetrics(font);
			 FontMetrics metrics = (FontMetrics) metricsInfo[0];
			 int lineSpacing = ((Integer) metricsInfo[1]).intValue();
			 int ascent = ((Integer) metricsInfo[2]).intValue();
			 int totalHeight = lines.size() * lineSpacing;
			 graphics.setFont(font);
			 for (int i = 0 ; i < lines.size(); i++) {
				 String description = (String) lines.elementAt(i);
				 int x = centerX - metrics.stringWidth(description) / 2;
				 int y = centerY - totalHeight / 2 + i * lineSpacing + lineSpacing - ascent;
				 graphics.setColor(Color.black);
				 graphics.drawString(description, x + 1, y);
				 graphics.drawString(description, x - 1, y);
				 graphics.drawString(description, x, y + 1);
				 graphics.drawString(description, x, y - 1);
				 graphics.setColor(GridPanel.this.textColor);
				 graphics.drawString(description, x, y);
			}
		 }
		 private final float scaleFor(CachedImage img, int width, int height) {
			  float ultrated = ((float) img.getWidth(null)) / width;
			  float widerated = ((float) img.getHeight(null)) / height;
			  float min = ultrated < widerated ? ultrated : widerated;
              return (min < 0.1f) ? 1.0f : 1.0f / min;			  
		 }
		 private final void paintContent(Graphics graphics, CachedImage img, int width, int height) {
			 if (GridPanel.this.dirty2) {
				 Rectangle savedDims = new Rectangle(GridPanel.this.bounds);
                 boolean currentElementSelected = GridPanel.this.isSelected(GridPanel.this.flags); 
				 int hAlignment;
				 switch(GridPanel.this.activeIndex) {
				 case 1:
					 hAlignment = 6;
					 break;
				 default:
					 hAlignment = 38;
				 }
                 if (!currentElementSelected || (!GridPanel.this.pending && GridPanel.this.armed2)) {
					 GridPanel.this.armed2 = paintImage(graphics, GridPanel.this.hoverItem, hAlignment, width, height, savedDims);
					 if (GridPanel.this.title2 != null && GridPanel.this.title2.length() > 0) {
						 drawCenteredLines(graphics, scaleFor(GridPanel.this.hoverItem, width, height));
					 }
				 }
                 if (currentElementSelected || (GridPanel.this.armed2 == false && GridPanel.this.pending)) {
					 GridPanel.this.pending = paintImage(graphics, GridPanel.this.focusItem, hAlignment, width, height, savedDims);
					 if (GridPanel.this.title2 != null && GridPanel.this.title2.length() > 0) {
						 drawCenteredLines(graphics, scaleFor(GridPanel.this.focusItem, width, height));
					 }
				 }
				 GridPanel.this.clipBounds = savedDims;
			 } else {
				 paintImage(graphics, GridPanel.this.currentElement, GridPanel.this.colorMode, width, height, null);
			 }
			 if (GridPanel.this.flashing && GridPanel.this.paintFlash(graphics, width, height)) {
				 GridPanel.this.dirty = true;
				 GridPanel.this.canvas.repaint();
			 }
			 if (!GridPanel.this.flashing && GridPanel.this.flashReverse) {
				 graphics.setColor(GridPanel.this.flashColor);
				 graphics.fillRect(0, 0, width, height);
			 }
		 }
		 public void configure(AppletHost host, boolean disabled, boolean ce, int fontSize) {
			 console = host;
			 disabled2 = disabled;
			 flagCe = ce;		
			 defaultFont = GridPanel.createFont(0, 0, fontSize);
		 }
		 public synchronized void releaseSlot() {
			 if (closing) {
				 closing = false;
				 activeIndex--;
			 }
		 }
		 public synchronized short acquire() {
			 activeIndex++;
			 if (activeIndex <= 0) {
				activeIndex = 1;
			 }
			 closing = true;
			 return activeIndex; 
		 }   
		private final boolean isSet(short i) {
			if ((bitSet[(i >>> 6) & 0x3ff] & (1L << (i & 0x3f))) != 0) {
				return true;
			}
			return false;
		}
		private final void addConfig(int i, short flags2, Hashtable meta) {
			ParamConfig pg = new ParamConfig(i, flags2, this, meta);
			componentsByIndex.put(new Integer( i), pg);
			if (pg.getLevel() > 0) {
				ParamConfig[] sgs;
				ParamConfig[] current = configsAt(i);
				if (current == null) {
					sgs = new ParamConfig[] {pg};
				} else {
					sgs = new ParamConfig[current.length + 1];
					System.arraycopy(current, 0, sgs, 0, current.length);
					sgs[sgs.length - 1] = pg;
				}
				componentsByIndex.put(new StringBuilder(StringTable.lookup(17375)).append(pg.getLevel()).toString(), sgs);
			}
		}
		private final ParamConfig[] configsAt(int i) {
			ParamConfig g = graphicAt(i);
			ParamConfig[] sgs;
			if (g == null || g.getLevel() <= 0) {
				sgs = null;
			} else {
				Object o = componentsByIndex.get(new StringBuilder(StringTable.lookup(17375)).append(g.getLevel()).toString());
				sgs = (o instanceof ParamConfig[] ) ? (ParamConfig[])o: null;
			}
			return sgs; 
		}
	
		private final void addField(int i, String descr, int flags2, Hashtable meta, Color c) {	
			SelectableTextField tf = new SelectableTextField(i, descr, flags2, this, meta, c);
			tf.setEnterListener(clickListener);
			componentsByIndex.put(new Integer( i), tf);
			CommandDialog.disableFocus((Object)this);
		}
		private ActionListener clickListener = new ActionHandler();
		public boolean dirty = true;
		long  expiry = 0;
		private RepaintTask2 dragHandler;
		 
		 }

    private int hintFlags;
	private int extraFlags;

    private short defaultStyle;

	public boolean flashing;
	private Color flashColor;

	private boolean flashReverse;

}
