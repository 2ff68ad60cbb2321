import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener,
        MouseMotionListener, SetListener, PropertyChangeListener {

    private static final Object sentinelKey = TextTable.lookup(-32680);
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
    private Rectangle clipBounds = null;
    private boolean armed2 = false;
    private boolean pending = false;
    private String statusText = null;
    private short flags = -1;
    public Color highlightColor2 = null;
    public int gap = 0;
    private String title2;
    private Color textColor;
    private int depth;
    private int baseX;
    private int baseY;
    private Color gridColor = new Color( 0xc0, 0xc0, 0xc0 );
    private Color shadowColor = gridColor;
    private Color accentColor;
    public Color background = Color.white;
    private Color foreground = Color.white;
    private int focusIndex = -1;
    public String aboutPage = TextTable.lookup(11260);
    private int clipMode = 0;
    private Color accentColor4 = null;
    private int lastIndex = -1;
    private int borderFlags = 0;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    private static final String tagBreak = nextString();
    private static final Color blackColor = new Color(0, 0, 0);
    private static final String markerEnd = nextString();
    private static final String extraTag = nextString();
    private static final String auxiliaryTag = nextString();
    private static final String ACTION_KEY = nextString();
    private static final String FOCUS_KEY = nextString();
    private static final String CONTROL_KEY = nextString();
    public static final String WIDGET_KEY = nextString();
    private static final String tagBox = nextString();
    private static final String tagButtonLink = nextString();
    private static final String tagGrid = nextString();
    private static final String colorMarker = nextString();
    private static final String tagClose = nextString();
    private static final String tagEmpty = nextString();
    private static final String quarterScaleTag = nextString();
    private static final String halfScaleTag = nextString();
    private static final String tagHighBar = nextString();
    private static final String tagFullBar = nextString();
    private static final String tagImage = nextString();
    public static final String tagEnd = nextString();
    public static final String tagCounter = nextString();
    private Color selectionColor2 = Color.blue;
    private AppletHost console = null;
    private boolean adjustingOffset = false;
    private long animStart;
    private boolean active = true;
    private int animSteps = 40;
    public volatile boolean dirty = true;
    private boolean directDraw;
    private volatile boolean drawEnabled = true;
    private volatile LoadTracker loader;
    private int level = 0;
    private int retryLimit = 1;
    private Hashtable frontCache;
    private Hashtable backCache;
    private Vector regions;
    private Vector hits;
    private Hashtable groups;
    private int[] prevHitIndex;
    private int[] hitIndex;
    private boolean frozen = false;
    private boolean attached;
    private TextPosition selectionStart;
    private TextPosition selectionEnd;
    private boolean centered = false;
    private boolean layoutDirty2;
    private int maxRows;
    private int lastRow;
    private String currentText;
    private volatile boolean armed;
    private volatile boolean refreshPending;
    private boolean skipPaint;
    public static final Font defaultFont2 = new Font(TextTable.lookup(17152), 0, 1);
    private Color borderColor;
    private Vector deferred;
    private Decoration decor;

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
        private Hashtable imageCache = new Hashtable();
        private long[] bitSet = new long[1024];
        private volatile short queuedIndex = 0;
        private volatile Set dirtyKeys = new HashSet();
        private boolean locked = false;
        private Object lock = new Object();
        private Component focused;
        private Component firstComponent;
        private Component trailingComponent;
        private boolean dirtyFlag;
        private volatile int paintPasses = 0;
        private volatile boolean painting = false;
        private volatile boolean inPaintDone = false;
        public volatile boolean busyFlag = false;
        private volatile boolean closing = false;
        long timestamp;

        private class RowLayout {
            private int gridWidth = 3;
            private int gridHeight = 3;
            private int offsetX = 0;
            private int offsetY = 0;
            private byte mode = 0;
            private byte[] flagBytes;
            private int[][] metrics;
            private int[] columnOffsets;
            private int[] ends;
            private short[] attrs;
            private short[] styles;
            private String[] labels;
            private int selectedRow = -1;
            private int anchorCol = -1;
            private int anchorEntry = -1;
            private int anchorCol2 = -1;
            private int editRow = -1;
            private int editCol = -1;
            private Object[] rowValues = null;
            private String pendingText = null;
            private Font[] fonts;
            private Color[] colors;
            private Hashtable elementsById = new Hashtable();
            private Hashtable listenersById = new Hashtable();
            private Hashtable handlersById = new Hashtable();
            private Hashtable attributes = new Hashtable();
            private ImageVariantCache cursor;
            private int maxWidth;
            private int charCount = 0;
            private int cursorOffset = 0;
            private int lineIndex = 0;
            private double scale = 1.0D;
            private int blankCount = 0;
            private double scaleFactor = 0.0D;
            private int cachedRow = -1;
            private short[] slots = new short[1000];

            public void paint( Graphics graphics ) {

                if( GridPanel.this.loader != null ) {
                    GridPanel.this.loader.touch();
                }

                Color currentColor = GridPanel.this.background;
                Color prefColor = null;

                if( !GridPanel.this.drawEnabled ) {
                    if( !GridPanel.this.directDraw ) {
                        graphics.drawImage( backBuffer, 0, 0, ComponentLayer.this );
                    }
                    return;
                }
                long stamp = System.currentTimeMillis();
                painting = true;
                inPaintDone = false;
                boolean repaintCanvas = false;
                boolean needsRelayout = false;
                float alpha = 1.0F;
                paintPasses = 0;
                GridPanel.this.backCache.clear();
                GridPanel.this.hits.removeAllElements();
                CachedImage[] images = new CachedImage[2];

                // replay the markup calls that were queued before the layer could lay them out
                if( !busyFlag && anchorRow2 > 0 && colStart > 0 ) {
                    AppletHost.logMessage(TextTable.lookup(-32621));

                    busyFlag = true;
                    for( int idx = 0; idx < GridPanel.this.deferred.size(); idx += 3 ) {
                        AppletHost.logMessage(new StringBuilder(TextTable.lookup(-32621)).append(idx).toString() );
                        GridPanel.this.renderMarkup( (String) GridPanel.this.deferred.elementAt(idx),
                                ((Boolean) GridPanel.this.deferred.elementAt(idx + 1)).booleanValue(),
                                ((Boolean) GridPanel.this.deferred.elementAt(idx + 2)).booleanValue() );
                    }

                    GridPanel.this.deferred.removeAllElements();

                    AppletHost.logMessage(TextTable.lookup(-32597));
                }
                if ( !GridPanel.this.directDraw || GridPanel.this.layoutDirty2 ) {

                    if ( GridPanel.this.currentText != null && GridPanel.this.currentElement == AppletHost.defaultComponent ) {

                        GridPanel.this.currentElement = GridPanel.this.console.loadImage( GridPanel.this.currentText, (Component) ComponentLayer.this );

                        if ( GridPanel.this.currentElement != AppletHost.defaultComponent ) {
                            GridPanel.this.dirty = true;
                            GridPanel.this.level = 0;
                            GridPanel.this.retryLimit = 1;
                        }
                    } else if (GridPanel.this.level < 65536) {
                        int previousLevel = GridPanel.this.level;
                        GridPanel.this.level = previousLevel + 1;
                        if (previousLevel >= GridPanel.this.retryLimit) {
                            GridPanel.this.dirty = true;
                            GridPanel.this.retryLimit <<= 1;
                        }
                    }
                }
                clearPluginStates();

                Dimension size = ComponentLayer.this.getSize();
                int contentHeight = getContentHeight();

                if( !locked ) {

                    int width = size.width;
                    int height = size.height;
                    if( GridPanel.this.adjustingOffset ) {
                        // scroll animation towards the end of the content
                        int counter = timeToPixels(stamp - GridPanel.this.animStart, blankCount, GridPanel.this.animSteps);
                        while( GridPanel.this.adjustingOffset && counter-- > 0 ) {
                            if( blankCount++ < GridPanel.this.animSteps ) {
                                scaleFactor += scale;
                                setScrollOffset( (int) (scaleFactor + 0.009999999776482582) );
                            } else {
                                lineIndex = getScrollOffset() + anchorRow2;
                                GridPanel.this.adjustingOffset = false;
                            }
                        }
                        inPaintDone = true;
                    } else {
                        if (contentHeight > lineIndex) {
                            if ( GridPanel.this.active && contentHeight > anchorRow2) {
                                if ( GridPanel.this.animSteps <= 0) {
                                    setScrollOffset( contentHeight - height );
                                    lineIndex = contentHeight;
                                } else {
                                    GridPanel.this.adjustingOffset = true;
                                    GridPanel.this.animStart = stamp;
                                    if(lineIndex < anchorRow2) {
                                        lineIndex = anchorRow2;
                                    }
                                    scaleFactor = lineIndex - anchorRow2;
                                    scale = (double) (contentHeight - lineIndex) / GridPanel.this.animSteps;
                                    blankCount = 0;
                                    inPaintDone = true;
                                }
                            } else {
                                lineIndex = contentHeight;
                            }
                        }
                    }

                    if( GridPanel.this.skipPaint ) {
                        GridPanel.this.skipPaint = false;
                    } else {
                        GridPanel.this.model.setValues(this.cursorOffset, anchorRow2, 0, contentHeight);
                        GridPanel.this.model.setMaximum(GridPanel.this.model.getValue());
                    }

                    if( width <= 0 || height <= 0 )
                        return;

                    if( !GridPanel.this.directDraw && backBuffer == null || width != anchorColumn || height != focusRow ) {
                        GridPanel.this.dirty = true;
                        backBuffer = null;
                        offscreenGraphics = null;
                        if( !GridPanel.this.directDraw ) {
                            backBuffer = focused.createImage( width, height );
                            offscreenGraphics = (Graphics2D) backBuffer.getGraphics();

                            AppletHost.applyGraphicsFlag( offscreenGraphics, true );
                        }

                        anchorColumn = width;
                        focusRow = height;
                        ComponentLayer.this.relayout(true);
                    }

                    if( GridPanel.this.directDraw ) {
                        offscreenGraphics = (Graphics2D) graphics;
                        if( GridPanel.this.layoutDirty2 ) {
                            ComponentLayer.this.paintLayer(offscreenGraphics, GridPanel.this.currentElement, width, height);
                        }
                    } else {
                        ComponentLayer.this.paintLayer(offscreenGraphics, GridPanel.this.currentElement, width, height);
                    }
                    if( GridPanel.this.decor != null ) {
                        GridPanel.this.decor.paint(graphics, 0, 0, ComponentLayer.this.getWidth(), ComponentLayer.this.getHeight(), GridPanel.this.canvas, GridPanel.this.canvas);
                    }

                    drawPlugins( offscreenGraphics, width, height, GridPanel.this.canvas, GridPanel.this.backCache );
                    AppletHost.applyGraphicsState(offscreenGraphics, false);
                    AppletHost.setGraphicsState(offscreenGraphics, false);
                    int[] range = computeVisibleRange();
                    int line = range[0];
                    int lastLine = range[1];
                    offscreenGraphics.setFont(GridPanel.defaultFont2);
                    offscreenGraphics.drawString("", 0, 0);
                    Font font = GridPanel.defaultFont2;
                    boolean moreLines = true;
                    int scroll = this.cursorOffset;
                    int ellipsisLine = -1;
                    int counterLines = 1;
                    int counterLine = -1;
                    GridPanel.this.maxRows = metrics[1][line];
                    int entry = GridPanel.this.maxRows;
                    int shift = 0;
                    drawHighlight(width, line);
                    for( int previous = 0; previous < entry; previous++ ) {
                        currentColor = ensureCapacity(previous, currentColor);
                    }
                    CachedImage backgroundImage = null;
                    int column = -1;
                    int underlineY = 0;
                    boolean firstEntry = true;
                    Color frameColor = null;
                    if( anchorCol2 < entry && this.editCol > entry ) {
                        frameColor = GridPanel.this.selectionColor2;
                    }
                    int cellOffsetX = -1;
                    for ( ; entry < offsetY && moreLines; entry++ ) {
                        if( colors[entry] == null ) {
                            cellOffsetX = entry;
                        } else if ( entry > cellOffsetX + 1 ) {
                            cellOffsetX = -1;
                        }
                        boolean rowStart = false;
                        boolean underlined = false;

                        if( metrics[1][line + 1] == entry ) {
                            moreLines = line <= lastLine;
                            line++;
                            rowStart = true;
                        }
                        if ( rowStart || firstEntry ) {
                            rowStart = true;
                            firstEntry = false;
                            int lineColumn = metrics[4][line];
                            if ( column != lineColumn ) {
                                column = lineColumn;
                                underlined = hasStyle( lineColumn, 2 );
                            }
                        }
                        int offset = lineOffset(line, entry);
                        offscreenGraphics.translate(offset - shift, 0);
                        shift = offset;

                        if ( rowStart ) {
                            drawRowImages( offscreenGraphics, line, column );
                            drawHighlight(width, line);
                            if ( underlined && GridPanel.this.accentColor4 != null ) {
                                offscreenGraphics.setColor( GridPanel.this.accentColor4 );
                                int columnX = entryX(column);
                                int columnWidth = entryY(column);
                                int lineY = underlineY;
                                offscreenGraphics.drawLine( columnX + 4, lineY, columnX + columnWidth - 6, lineY );
                            }
                        }
                        if ( labels[entry] == GridPanel.tagEmpty ) {
                            backgroundImage = null;
                        }
                        if ( backgroundImage != null ) {
                            int indent = computeIndent( line, entry, true );
                            int imageX;
                            if ( startsAt( entry, line ) ) {
                                imageX = -shift;
                                indent += this.columnOffsets[entry] + shift;
                            } else {
                                imageX = this.columnOffsets[entry];
                            }
                            drawImageRef( offscreenGraphics, backgroundImage, imageX + entryX(metrics[4][line]), indent, metrics[0][line] - scroll, metrics[5][line] );
                        }

                        short attr = this.attrs[entry];
                        short style = this.styles[entry];
                        boolean styled = ComponentLayer.this.isStyled( style ) && labels[entry] != GridPanel.ACTION_KEY;
                        if( styled ) {
                            fillSelectionRect(line, entry, width);
                        }

                        if( labels[entry] == GridPanel.FOCUS_KEY ) {
                            drawIcon(offscreenGraphics, GridPanel.colorToRgb(colors[entry]), rowX(entry, line), metrics[0][line] - scroll, metrics[5][line], fonts[entry]);
                        } else
                        if ( labels[entry] == GridPanel.WIDGET_KEY ) {
                            PopupList listHost = ComponentLayer.this.popupFor( GridPanel.colorToRgb(colors[entry]) );
                            if ( listHost != null ) {
                                listHost.paint( offscreenGraphics, rowX(entry, line), metrics[0][line] - scroll, metrics[5][line], fonts[entry] );
                            }
                        } else
                        if ( labels[entry] == GridPanel.tagEnd ) {
                            // the end tag draws nothing
                        } else
                        if ( labels[entry] == GridPanel.tagCounter ) {
                            counterLines = GridPanel.colorToRgb( colors[entry] );
                            counterLine = line;
                        } else
                        if ( labels[entry] == GridPanel.colorMarker || labels[entry] == GridPanel.tagClose ) {
                            currentColor = ensureCapacity(entry, currentColor);
                        } else
                        if ( labels[entry] == GridPanel.quarterScaleTag || labels[entry] == GridPanel.halfScaleTag || labels[entry] == GridPanel.tagHighBar || labels[entry] == GridPanel.tagFullBar ) {
                            alpha = scaleFor( labels[entry] );
                        } else
                        if ( labels[entry] == GridPanel.tagImage ) {
                            EmptyItem emptyItem = ComponentLayer.this.emptyItemFor( GridPanel.colorToRgb(colors[entry]) );
                            if ( emptyItem != null && emptyItem.value >= 0.0F ) {
                                alpha = applyAlpha(emptyItem.value);
                            }
                        } else
                        if( labels[entry] == GridPanel.tagBreak ) {
                            drawConnector( line, scroll, entry, shift );
                        } else
                        if( colors[entry] == GridPanel.blackColor ) {
                            prefColor = layoutAt( labels[entry], line, scroll, entry, cellOffsetX, shift, GridPanel.this.hits, currentColor );
                        } else
                        if( labels[entry] == GridPanel.markerEnd ) {
                            prefColor = null;
                        } else
                        if( labels[entry] == GridPanel.tagGrid ) {
                            paintPlugin( width, height, line, scroll, entry );
                        } else
                        if( labels[entry] == GridPanel.CONTROL_KEY ) {
                            placeComponent( line, scroll, entry, cellOffsetX, shift );
                        } else
                        if ( labels[entry] == GridPanel.tagBox ) {
                            paintBox( line, scroll, entry );
                        } else
                        if ( labels[entry] == GridPanel.tagButtonLink ) {
                            paintFrame( line, scroll, entry );
                        } else
                        if ( labels[entry] == GridPanel.ACTION_KEY ) {
                            drawCheckBox(offscreenGraphics, GridPanel.colorToRgb(colors[entry]), rowX(entry, line), metrics[0][line] - scroll - this.ends[line] - 13, ComponentLayer.this.isStyled(style));
                        } else
                        if( colors[entry] == null ) {
                            if ( labels[entry].startsWith( TextTable.lookup(32453) ) ) {
                                underlineY = metrics[0][line] - scroll - metrics[5][line] - 1;
                            } else {
                                images = resolveImages(labels[entry], attr, images);
                                CachedImage img = images[0];
                                CachedImage imgLarge = images[1];
                                ClickableArea clickable = null;
                                if( img != null ) {
                                    int lineHeight = rowHeight(line);
                                    int inset = img.getInt(TextTable.lookup(-32587));
                                    boolean rollover = img.getBooleanOr(TextTable.lookup(-32579), false);
                                    backgroundImage = inset == 1 ? img : inset == -1 ? null : backgroundImage;
                                    if ( inset != 1 ) {
                                        int pressedX = 0;
                                        int pressedY = 0;
                                        boolean selected = false;
                                        if( attr > 0 && GridPanel.this.isSelected( attr ) ) {
                                            selected = true;
                                            if ( GridPanel.this.armed && !rollover ) {
                                                pressedX += 3;
                                                pressedY += 2;
                                            }
                                            if ( imgLarge != null ) {
                                                CachedImage temp = img;
                                                img = imgLarge;
                                                imgLarge = temp;
                                            }
                                        }
                                        int imageOffsetX = pressedX + img.getInt(TextTable.lookup(2398));
                                        int imageOffsetY = pressedY + img.getInt(TextTable.lookup(2282));
                                        boolean scaled = img.getIntOr(TextTable.lookup(1928), -1) >= 0;
                                        int currentWidth = entryY(rowOffset(line));
                                        Dimension dim = GridPanel.this.imageSize( img, GridPanel.this, currentWidth );
                                        int imgWidth = dim.width;
                                        int imgHeight = dim.height;
                                        Dimension scaledDim = GridPanel.this.imageSizeScaled( img, GridPanel.this, currentWidth );
                                        int scaledWidth = scaledDim.width;
                                        int scaledHeight = scaledDim.height;
                                        int baseline = metrics[0][line] - scroll;
                                        int imgY;
                                        if ( img.getBoolean(TextTable.lookup(18855)) ) {
                                            imgY = baseline - (scaledHeight + this.ends[line]);
                                        } else if ( img.getBoolean(TextTable.lookup(-32572)) ) {
                                            imgY = baseline - lineHeight;
                                        } else {
                                            imgY = baseline - (lineHeight + scaledHeight + 1) / 2;
                                        }
                                        if( entry < offsetY - 1 && !isLastInLine( entry, line ) && rowX(entry, line) + imgWidth > rowX(entry + 1, line) + 2 ) {
                                            needsRelayout = true;
                                        }
                                        if( lineHeight < imgHeight - 1 ) {
                                            needsRelayout = true;
                                        }
                                        String mouseTarget = peekContinuation( entry );
                                        if ( imgLarge != null || mouseTarget != null ) {

                                            int hitWidth = img.getRightOffset(GridPanel.this, currentWidth);
                                            int hitHeight = img.getBottomOffset(GridPanel.this);
                                            int centerX = (scaledWidth - hitWidth) / 2;
                                            int alignY = scaledHeight - hitHeight;

                                            String var = img.getString(TextTable.lookup(-32567));
                                            if ( var != null ) {
                                                if ( TextTable.lookup(28803).equals(var) ) {
                                                    alignY = 0;
                                                } else
                                                if ( TextTable.lookup(32000).equals(var) ) {
                                                    alignY /= 2;
                                                }
                                            }

                                            int offsetXNormal = img.getInt(TextTable.lookup(2398)) + img.getIntOr(TextTable.lookup(-32658), centerX);
                                            int offsetYNormal = img.getInt(TextTable.lookup(2282)) + img.getIntOr(TextTable.lookup(-32651), alignY);

                                            int left = rowX(entry, line) + shift + offsetXNormal;

                                            clickable = new ClickableArea( left, imgY + offsetYNormal, hitWidth, hitHeight, entry, cellOffsetX, true );
                                            clickable.setLabel( mouseTarget );
                                            clickable.setRow( line );
                                            GridPanel.this.hitIndex[GridPanel.this.hits.size()] = attr & 0xffff;
                                            GridPanel.this.hits.addElement(clickable);
                                        }
                                        if ( img != AppletHost.defaultComponent && !isDelayed( img, entry ) ) {
                                            try {
                                                int sx = img.getIntOr(TextTable.lookup(-32555), -1);
                                                int sy = img.getIntOr(TextTable.lookup(-32549), -1);
                                                int sw = img.getIntOr(TextTable.lookup(-32543), -1);
                                                int sh = img.getIntOr(TextTable.lookup(-32537), -1);
                                                int bezel = img.getInt(TextTable.lookup(6074));
                                                int shadow = img.getInt(TextTable.lookup(-32531));
                                                int origin = img.getInt(TextTable.lookup(-32521));
                                                float visible = img.getIntOr(TextTable.lookup(-32514), 255) / 255.0F;
                                                Color shade1 = Color.black;
                                                Color shade2 = Color.black;
                                                if ( bezel > 0 ) {
                                                    String code = img.getString(TextTable.lookup(-32506));
                                                    if ( code != null ) {
                                                        shade1 = GridPanel.parseColor(code);
                                                        shade2 = shade1;
                                                    }
                                                    String pressedCode = img.getString(TextTable.lookup(-32496));
                                                    if ( pressedCode != null ) {
                                                        shade2 = GridPanel.parseColor(pressedCode);
                                                    }
                                                }
                                                if ( selected ) {
                                                    shade1 = shade2;
                                                }
                                                if ( visible < 1.0F ) {
                                                    AppletHost.setGraphicsAlpha( offscreenGraphics, visible * alpha );
                                                }
                                                int dx = rowX(entry, line) + imageOffsetX;
                                                int dy = imgY + imageOffsetY;
                                                boolean showEllipsisOnSingle = getFlag( entry, 2 );
                                                if ( !showEllipsisOnSingle || ellipsisLine != line ) {
                                                    if ( showEllipsisOnSingle && getEnd(line, entry) > entryY(metrics[4][line])
                                                            - offscreenGraphics.getFontMetrics().stringWidth( TextTable.lookup(7824) )
                                                            && counterLine + counterLines - 1 == line ) {
                                                        int nextX = rowX(entry, line);
                                                        int nextY = metrics[0][line] - scroll - this.ends[line];
                                                        if ( getFlag( entry, 1 ) ) {
                                                            int truncateWidth = offscreenGraphics.getFontMetrics().stringWidth( TextTable.lookup(7824) );
                                                            drawLabel( offscreenGraphics, offscreenGraphics.getColor(), TextTable.lookup(7824), nextX, nextY, false, truncateWidth );
                                                        }
                                                        offscreenGraphics.drawString( TextTable.lookup(7824), nextX, nextY );
                                                        ellipsisLine = line;
                                                    } else {
                                                        if ( bezel > 0 || origin > 0 ) {
                                                            GridPanel.paintBevelBorder( GridPanel.this, offscreenGraphics, dx, dy, img, bezel, shadow, origin, shade1,
                                                                    GridPanel.this.getOrigin() == null ? Color.lightGray : GridPanel.this.getOrigin(), scaledDim );
                                                        }
                                                        CachedImage variantImg = this.cursor.variant(img, entry);

                                                        if ( scaled ) {
                                                            if ( !drawScaledImage( offscreenGraphics, variantImg.getImage(), dx, dy, scaledDim.width, ComponentLayer.this ) && imgLarge != null
                                                                    && GridPanel.this.frontCache.get( variantImg.getImage() ) != variantImg.getImage() ) {
                                                                drawScaledImage( offscreenGraphics, imgLarge.getImage(), dx, dy, scaledDim.width, ComponentLayer.this );
                                                            }
                                                            if ( GridPanel.this.centered ) {
                                                                offscreenGraphics.setColor( Color.YELLOW );
                                                                offscreenGraphics.drawRect( dx, dy, scaledDim.width, scaledDim.height );
                                                            }
                                                        } else if ( (sx & sy & sw & sh) != -1 ) {
                                                            int srcX = sx == -1 ? 0 : sx;
                                                            int srcY = sy == -1 ? 0 : sy;
                                                            int srcWidth = sw == -1 ? scaledDim.width - srcX : sw;
                                                            int srcHeight = sh == -1 ? scaledDim.height - srcY : sh;
                                                            if ( !offscreenGraphics.drawImage( variantImg.getImage(), dx, dy, dx + srcWidth, dy + srcHeight, srcX, srcY, srcX + srcWidth, srcY + srcHeight, ComponentLayer.this )
                                                                    && imgLarge != null && GridPanel.this.frontCache.get( variantImg.getImage() ) != variantImg.getImage() ) {
                                                                offscreenGraphics.drawImage( imgLarge.getImage(), dx, dy, dx + srcWidth, dy + srcHeight, srcX, srcY, srcX + srcWidth, srcY + srcHeight, ComponentLayer.this );
                                                            }
                                                            if ( GridPanel.this.centered ) {
                                                                offscreenGraphics.setColor( Color.GREEN );
                                                                offscreenGraphics.drawRect( dx, dy, srcWidth, srcHeight );
                                                            }
                                                        } else {
                                                            int cx = dx;
                                                            int cy = dy;
                                                            if ( !variantImg.draw( offscreenGraphics, cx, cy, scaledWidth, scaledHeight, ComponentLayer.this ) && imgLarge != null
                                                                    && GridPanel.this.frontCache.get( variantImg.getImage() ) != variantImg.getImage() ) {
                                                                imgLarge.draw( offscreenGraphics, cx, cy, scaledWidth, scaledHeight, ComponentLayer.this );
                                                            }
                                                            if ( GridPanel.this.centered ) {
                                                                offscreenGraphics.setColor( Color.BLUE );
                                                                offscreenGraphics.drawRect( cx, cy, scaledWidth, scaledHeight );
                                                            }
                                                        }
                                                        if ( visible < 1.0F ) {
                                                            AppletHost.setGraphicsAlpha( offscreenGraphics, alpha );
                                                        }
                                                        GridPanel.this.backCache.put( variantImg.getImage(), variantImg.getImage() );
                                                        if ( imgLarge != null && !GridPanel.this.backCache.containsKey( imgLarge.getImage() ) ) {
                                                            GridPanel.this.backCache.put( imgLarge.getImage(), "" );
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                AppletHost.logException( ex );
                                            }
                                        }
                                    }
                                }
                                outlineBox( shift, clickable );
                            }
                        } else
                        if( fonts[entry] == null ) {
                            drawUnderline(line, scroll, entry);
                        } else {
                            Color entryColor = styled ? GridPanel.this.foreground : prefColor == null ? colors[entry] : prefColor;
                            offscreenGraphics.setColor(entryColor);
                            if( font != fonts[entry] ) {
                                offscreenGraphics.setFont(GridPanel.defaultFont2);
                                offscreenGraphics.drawString("", 0, 0);
                                font = fonts[entry];
                                offscreenGraphics.setFont(font);
                            }
                            String fragment = labels[entry];
                            if ( fragment == null ) {
                                int ux = rowX(entry, line);
                                if ( frameColor != null ) {
                                    Color saveColor = offscreenGraphics.getColor();
                                    offscreenGraphics.setColor( frameColor );
                                    offscreenGraphics.fillRect( ux, metrics[0][line] - metrics[5][line] - scroll, computeIndent( line, entry, true ), metrics[5][line] );
                                    offscreenGraphics.setColor( saveColor );
                                }
                            }
                            if( fragment != null ) {
                                if( fragment.length() <= 0 ) {
                                    if( entry == this.selectedRow && this.anchorCol == 0 ) {
                                        drawMarker(line, scroll, entry, 0);
                                    }
                                } else {
                                    boolean plainRetreat = getFlag( entry, 2 );
                                    if( !plainRetreat || ellipsisLine != line ) {
                                        if ( plainRetreat && entryX(metrics[4][line]) + getEnd(line, entry) > entryX(metrics[4][line]) + entryY(metrics[4][line])
                                                - offscreenGraphics.getFontMetrics().stringWidth( TextTable.lookup(7824) )
                                                && counterLine + counterLines - 1 == line ) {
                                            int ux = rowX(entry, line);
                                            int uy = metrics[0][line] - scroll - this.ends[line];
                                            if ( getFlag( entry, 1 ) ) {
                                                int ellipsisWidth = offscreenGraphics.getFontMetrics().stringWidth( TextTable.lookup(7824) );
                                                drawLabel( offscreenGraphics, offscreenGraphics.getColor(), TextTable.lookup(7824), ux, uy, false, ellipsisWidth );
                                            }
                                            offscreenGraphics.drawString( TextTable.lookup(7824), ux, uy );
                                            ellipsisLine = line;
                                        } else
                                        if( fragment.charAt(0) != '\u657a' ) {
                                            int x = rowX(entry, line);
                                            int y = metrics[0][line] - scroll - this.ends[line];
                                            if ( entry == this.anchorEntry && this.anchorCol2 > -1 && this.editRow != this.anchorEntry ) {
                                                frameColor = GridPanel.this.selectionColor2;
                                                int selX = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.anchorCol2));
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( frameColor );
                                                int selLeft = selX + x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = computeIndent( line, entry, true ) - selX;
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                            } else
                                            if ( entry == this.anchorEntry && this.anchorCol2 > -1 && this.editRow == this.anchorEntry && this.editCol > this.anchorCol2 ) {
                                                Color saveCol = GridPanel.this.selectionColor2;
                                                int selX1 = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.anchorCol2));
                                                int selX2 = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(this.anchorCol2, this.editCol));
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( saveCol );
                                                int selLeft = selX1 + x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = selX2;
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                                frameColor = null;
                                            } else
                                            if ( entry == this.editRow && frameColor != null && this.editCol > -1 ) {
                                                int selX2 = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.editCol));
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( frameColor );
                                                int selLeft = x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = selX2;
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                                frameColor = null;
                                            } else
                                            if ( frameColor != null ) {
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( frameColor );
                                                int selLeft = x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = computeIndent( line, entry, true );
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                            }
                                            if( entry == this.selectedRow && this.anchorCol > -1 && this.anchorCol <= fragment.length() ) {
                                                drawMarker(line, scroll, entry, offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.anchorCol)));
                                            }
                                            if ( getFlag( entry, 1 ) ) {
                                                int labelWidth = offscreenGraphics.getFontMetrics().stringWidth(fragment);
                                                drawLabel( offscreenGraphics, offscreenGraphics.getColor(), fragment, x, y, false, labelWidth );
                                            }
                                            offscreenGraphics.drawString(fragment, x, y);
                                        } else {
                                            // clickable text fragment
                                            String[] splitText = GridPanel.splitFirstLine(fragment);
                                            GridPanel.toolkit.getFontMetrics(GridPanel.defaultFont2);
                                            int otherWidth = GridPanel.toolkit.getFontMetrics(font).stringWidth(splitText[0]);
                                            int py = metrics[0][line] - metrics[5][line];
                                            ClickableArea cvAux = new ClickableArea( rowX(entry, line) + shift, py - scroll, otherWidth, metrics[5][line], entry, cellOffsetX, true );
                                            cvAux.setLabel(fragment);
                                            cvAux.setRow( line );
                                            int textOffsetX = 0;
                                            int textOffsetY = 0;
                                            boolean hrefFound;
                                            if ( attr > 0 && GridPanel.this.isSelected(attr) ) {
                                                if( !styled && GridPanel.this.styleCode(fragment) != 'n' ) {
                                                    if( currentColor != colors[entry] ) {
                                                        offscreenGraphics.setColor(currentColor);
                                                    } else
                                                    if( GridPanel.sumChannels(GridPanel.this.getOrigin()) < 650 ) {
                                                        offscreenGraphics.setColor(Color.white);
                                                    } else {
                                                        offscreenGraphics.setColor(Color.black);
                                                    }
                                                }
                                                hrefFound = GridPanel.this.isHighlighted(fragment, true);
                                                if ( GridPanel.this.armed ) {
                                                    textOffsetX = 3;
                                                    textOffsetY = 2;
                                                }
                                            } else {
                                                hrefFound = GridPanel.this.isHighlighted(fragment, false);
                                            }

                                            boolean flag8 = hrefFound && otherWidth > 0;
                                            int labelX = rowX(entry, line) + textOffsetX;
                                            int labelY = metrics[0][line] - scroll - this.ends[line] + textOffsetY;

                                            if ( getFlag( entry, 1 ) ) {
                                                drawLabel( offscreenGraphics, offscreenGraphics.getColor(), splitText[0], labelX, labelY, flag8, otherWidth );
                                            }
                                            offscreenGraphics.drawString(splitText[0], labelX, labelY);
                                            if ( flag8 ) {
                                                offscreenGraphics.drawLine( labelX, labelY + 1, labelX + otherWidth, labelY + 1 );
                                            }
                                            GridPanel.this.hitIndex[GridPanel.this.hits.size()] = attr & 0xffff;
                                            GridPanel.this.hits.addElement(cvAux);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    GridPanel.this.lastRow = entry;
                    offscreenGraphics.translate(-shift, 0);

                    updatePlugins(offscreenGraphics, width, height);

                    paintBackdrop(offscreenGraphics, size);

                    GridPanel.this.recordHits( GridPanel.this.hits, GridPanel.this.hitIndex );
                    offscreenGraphics.setColor(GridPanel.this.borderColor);
                    if( ( GridPanel.this.borderFlags & 1 ) != 0 ) {
                        offscreenGraphics.drawLine(0, 0, 0, height);
                    }
                    if( ( GridPanel.this.borderFlags & 2 ) != 0 ) {
                        offscreenGraphics.drawLine(0, 0, width, 0);
                    }
                    if( ( GridPanel.this.borderFlags & 4 ) != 0 ) {
                        offscreenGraphics.drawLine(width - 1, 0, width - 1, height);
                    }
                    if( ( GridPanel.this.borderFlags & 8 ) != 0 ) {
                        offscreenGraphics.drawLine(0, height - 1, width, height - 1);
                    }

                    if ( GridPanel.this.groups != null ) {
                        Enumeration e = GridPanel.this.groups.keys();
                        int y = 6;
                        while ( e.hasMoreElements() ) {
                            String name = (String) e.nextElement();
                            Object[] props = (Object[]) GridPanel.this.groups.get(name);
                            Color[] pt = (Color[]) props[0];
                            int target = (Integer) props[1];
                            int actual = GridPanel.advanceValue(target, ((Integer) props[2]).intValue());
                            props[2] = new Integer(actual);
                            if ( actual != target ) {
                                GridPanel.this.console.setComponentState(GridPanel.this, -1.0F);
                            }
                            if ( actual >= 0 ) {
                                GridPanel.drawGradientBar( offscreenGraphics, 4, y, actual, 18, pt );
                                offscreenGraphics.setColor(Color.white);
                                offscreenGraphics.setFont( GridPanel.createFont( true, false, 15 ) );
                                offscreenGraphics.drawString(name, 9, y + 18 - 4);
                                y += 24;
                            }
                        }
                    }
                    if ( GridPanel.this.helper != null ) {
                        GridPanel.this.helper.drawSparks( offscreenGraphics, width, height );
                        GridPanel.this.console.reportPaintTime( ComponentLayer.this, System.currentTimeMillis() - stamp );
                    }
                    graphics.drawImage(backBuffer, 0, 0, ComponentLayer.this);
                } else {
                    inPaintDone = true;
                }
                // swap the front and back buffers of images, hit regions and hit indices
                Hashtable hashtable = GridPanel.this.frontCache;
                GridPanel.this.frontCache = GridPanel.this.backCache;
                GridPanel.this.backCache = hashtable;
                Vector vector = GridPanel.this.regions;
                GridPanel.this.regions = GridPanel.this.hits;
                GridPanel.this.hits = vector;
                int[] ai = GridPanel.this.prevHitIndex;
                GridPanel.this.prevHitIndex = GridPanel.this.hitIndex;
                GridPanel.this.hitIndex = ai;
                if( GridPanel.this.refreshPending ) {
                    GridPanel.this.refreshPending = false;
                    GridPanel.this.armed = false;
                }
                painting = false;
                if( needsRelayout || dirtyFlag ) {
                    dirtyFlag = false;
                    relayout(true);
                    inPaintDone = true;
                }
                GridPanel.this.updateHover(false);
                GridPanel.this.updateScrollState( contentHeight >= size.height );
                if( inPaintDone ) {
                    ComponentLayer.this.repaint();
                } else if ( repaintCanvas ) {
                    GridPanel.this.console.setComponentState( GridPanel.this.canvas, -1.0F );
                }
            }
        }
    }
}
