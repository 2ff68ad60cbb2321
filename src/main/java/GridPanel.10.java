import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener, 
                                                AdjustmentListener,
                                                KeyListener,
                                                MouseListener,
                                                MouseMotionListener,
                                                SetListener,
                                                PropertyChangeListener
{
    ////////////////////////////////////////////////////////////////
    // Static data
    ////////////////////////////////////////////////////////////////

    private static final Object sentinelKey = StringTable.lookup(-32680);

    ////////////////////////////////////////////////////////////////
    // Instance data
    ////////////////////////////////////////////////////////////////

    public ScrollBarHandle model = null;

    public ComponentLayer canvas = null;

    private CachedImage currentElement = null;
    private FireEffect helper;

    public final PropertyChangeSupport changeSupport = 
                                        new PropertyChangeSupport(this);

    private int activeIndex = 0;
    private CachedImage hoverItem = null;
    private CachedImage focusItem = null;

    private String currentUrl = null;
    private String lastText = null;
    private boolean dirty2 = false;
    private Rectangle clipBounds = null;

    public Color highlightColor2 = null;

    private Color gridColor = new Color(192, 192, 192);

    private Color selectionColor = new Color(49, 106, 197);
    private Color accentColor2 = new Color(28, 81, 128);
    private Color checkColor = new Color(33, 161, 33);
    private Color boxFillColor = new Color(210, 210, 210);

    private Color accentColor3 = new Color(255, 255, 255);

    private int focusIndex = -1;

    private AppletHost console = null;
    private boolean extraPadding = false;

    public int padding;

    ////////////////////////////////////////////////////////////////
    // Internal classes
    ////////////////////////////////////////////////////////////////

    public class ComponentLayer extends Container 
                                    implements EventHandler,
                                                Callback, Focusable
    {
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

        private Object lock = new Object();
        private volatile boolean inPaintDone = false;

        private RepaintTask2 dragHandler;

        private class RowLayout {
            private int gridWidth = 3;
            private int gridHeight = 3;
            private int offsetX = 0;
            private int offsetY = 0;

            private byte mode = 0;
            private byte[] flags;

            private int[][] metrics;

            private int[] columnOffsets;
            private int[] ends;

            private short[] attrs;
            private short[] styles;

            private String[] labels;
	    private int selectedRow = -1;
            private int editCol = -1;

            private Hashtable handlersById = new Hashtable();

            private int indent = 0;
            private int lineCount = 0;
            private int columnCount = 0;
            private int offset = 0;
            private Vector entries = new Vector(10);

	    private int cursorOffset = 0;

            private final int computeOffset(int i, int j)
            {
                int k = 0;
                int l = entryY(metrics[4][i]);
                try {
                    switch(flags[i])
                    {
                    case 0:
                    default:
                        return 0;

                    case 1:
                        if (getFlag(j, 2))
                        {
                            k = l - metrics[2][i] - padding;
                            if (k < 0)
                            {
                                k = 0;
                            }
                        } 
                        else 
                        {
                            k = l - metrics[2][i] - padding;
                        }
                        break;
     
                    case 2:
                        k = (l - metrics[2][i] + padding) / 2 - padding;
                        break;
     
                    case 3:
                        k = (l - metrics[2][i] - padding) * getFraction(i, j) / 1000;
                    }
                } catch(Exception _ex) { }
                return k;
            }

            private final void drawCheckBox(Graphics g, int index, int x, int y, boolean and) {
                float f = AppletHost.getGraphicsAlpha(g);
                boolean flag = false;
                try {
                    ParamConfig param = ComponentLayer.this.getEntry(index);
                    if (param != null) 
                    {
                        flag = param.isEnabled();
                        if (!flag)
                        {
                            AppletHost.setGraphicsAlpha(g, 0.5F);
                        }
                        String s = null;
                        if (and)
                        {
                            s = param.getLabel();
                        }
                        else
                        {
                            s = param.getName();
                        }
                        if (s != null) 
                        {
                            CachedImage cachedimage = 
                                console.loadImage(StringTable.lookup(1174) + s, 
                                        (Component)ComponentLayer.this);
                            cachedimage.draw(g, x - (cachedimage.getWidth(ComponentLayer.this) - 14) / 2, 
                                        y - (cachedimage.getHeight(ComponentLayer.this) - 14) / 2, ComponentLayer.this);
                            return;
                        }
                    }
                    GridPanel.fillBox(g, x, y, 13, 13, boxFillColor, 
					  accentColor3);
                    g.setColor(accentColor2);
                    g.drawRect(x, y, 12, 12);
                    if (and) 
                    {
                        g.setColor(checkColor);
                        g.translate(x, y);
                        g.drawLine(9, 3, 4, 8);
                        g.drawLine(9, 4, 5, 8);
                        g.drawLine(9, 5, 5, 9);
     
                        g.drawLine(3, 5, 6, 8);
                        g.drawLine(3, 6, 5, 8);
                        g.drawLine(3, 7, 5, 9);
                        g.translate(-x, -y);
                    }
                } finally {
                    if(!flag)
                    {
                        AppletHost.setGraphicsAlpha(g, f);
                    }
                }
            }

            private final int computeIndent(int i, int j, boolean flag) {
                int k;
                if (isLastInLine(j, i) && flag) {
                    k = entryY(metrics[4][i]);
                } else {
                    k = getEnd(i, j);
                }
                return k - columnOffsets[j];
            }

            private final int getEnd(int i, int j) {
		return (metrics[1][i + 1] == j + 1) ? 
			metrics[2][i] : 
			columnOffsets[j + 1];
            }

            private final void fillSelectionRect(int i, int j, int k) {
                int l = getEnd(i, j) - rowX(j, i);
                int i1 = metrics[5][i];
                offscreenGraphics.setColor(selectionColor);
		offscreenGraphics.fillRect(rowX(j, i), metrics[0][i] - 
			cursorOffset - ((i1 + 1)), l + 1, i1 + 1);
            }

            // Scrolls the panel so that the line holding the selected row is in view.
            public void ensureVisible() {
	        int topRow = selectedRow;
                if (topRow > -1) {
                    for (int j = 0; j < metrics[1].length; j++) {
                        if (metrics[1][j] >= topRow || 
                                            (metrics[1][j] == 0 && j > 0)) {
                            int k = j;
                            if (j == 0) {
                                k = 1;
                            }
                            Dimension dim = getSize();
                            int i = metrics[0][k - 1] - cursorOffset;
                            if (i < metrics[5][k - 1]) {
                                GridPanel.this.scrollTo(metrics[0][k - 1] - 
                                                (metrics[5][k - 1] << 1) + 1);
                                inPaintDone = true;
                            }
                            else if (i > dim.height - metrics[5][k - 1]) {
                                GridPanel.this.scrollTo(metrics[0][k - 1] + 
                                                metrics[5][k - 1] - dim.height);
                                inPaintDone = true;
                            }
                            else {
                                return;
                            } 
                            j = Integer.MAX_VALUE - 1;
                        }
                    }
                }
            }

        }
    }
}
