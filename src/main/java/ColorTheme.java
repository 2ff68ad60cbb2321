/*
 * Holds the colors, color schemes and image paths of a UI theme. The constructor fills every field
 * from built-in defaults, load then overwrites most of them from an ObjectTree, and
 * loadSelectionSchemes separately replaces the row and selection schemes. Getters hand out the
 * stored array references themselves, so callers share them with the theme.
 */
import java.awt.Color;

public class ColorTheme {

   /**
    * Each default scheme has four entries, matching the four colors readColors builds.
    */
   private final static Color[] greenScheme = new Color[] {
      new Color(0x18, 0x64, 0x00),
      Color.white,
      new Color(0xbe, 0xd2, 0xb7),
      new Color(0x40, 0x80, 0x2c)
   };

   private final static Color[] orangeScheme = new Color[] {
      new Color(0xcd, 0x6e, 0x02),
      Color.white,
      new Color(0xff, 0xb7, 0x03),
      new Color(0xe2, 0x78, 0x00),
         };

   private final static Color[] yellowScheme = new Color[] {
      new Color(0xE6, 0xb9, 0x01),
      new Color(0xfe, 0xff, 0xed),
      new Color(0xe9, 0xcf, 0x00),
      new Color(0xbe, 0x8a, 0x00),
   };

   private final static Color[] redScheme = new Color[] {
      new Color(0xe2, 0x00, 0x18),
      Color.white,
      new Color(0xf6, 0xb7, 0xbf),
      new Color(0xe6, 0x2c, 0x41)
   };
   
   private final static Color whiteColor = Color.white;
   private final static Color blackColor = Color.black;
   private final static Color darkGrayColor = Color.darkGray;
   private final static Color panelWhite = Color.white;

   private String iconPath;
   private Color[] normalScheme;
   private Color[] hoverScheme;
   private Color[] pressedScheme;
   private Color[] disabledScheme;
   private Color textColor;
   private Color backgroundColor;
   private Color highlightColor;
   private Color disabledColor;
   private Color borderColor;
   private Color shadowColor;
   private Color accentColor;
   private String imagePath;
   private boolean boldNames;
   private Color focusColor;
   private Color[] baseScheme;
   private Color[] lightScheme;
   private Color[] darkScheme;
   private Color[] inactiveScheme;
   /**
    * Row and selection schemes start from TextButton's shared gray arrays and change only when
    * loadSelectionSchemes runs; applyDefaults does not touch them.
    */
   private Color[] altRowScheme = TextButton.midGrayColors;
   private Color[] altRowLightScheme = TextButton.lightGrayColors;
   private Color[] altRowDarkScheme = TextButton.lightGrayReversedColors;
   private Color[] rowScheme = TextButton.defaultRowColors;
   private Color[] selectedScheme = TextButton.midGrayColors;
   private Color[] selectedLightScheme = TextButton.lightGrayColors;
   private Color[] selectedDarkScheme = TextButton.lightGrayReversedColors;
   private String caption = null;
   
   /**
    * The bar, panel and two further child nodes are read without a fallback, while the panel's
    * image path, bold flag, caption and the focus color are optional.
    */
   public void load(ObjectTree tree) {
      ObjectTree bars = tree.getChild(StringTable.lookup(1298));
      iconPath = bars.getChild(StringTable.lookup(1316)).getString(StringTable.lookup(1329));
      normalScheme = readColors(bars.getChild(StringTable.lookup(1335)));
      hoverScheme = readColors(bars.getChild(StringTable.lookup(1350)));
      pressedScheme = readColors(bars.getChild(StringTable.lookup(1370)));
      disabledScheme = readColors(bars.getChild(StringTable.lookup(1383)));
      ObjectTree panel = tree.getChild(StringTable.lookup(1397));
      backgroundColor = GridPanel.colorFromTree(panel.getChild(StringTable.lookup(1417)));
      textColor = GridPanel.colorFromTree(panel.getChild(StringTable.lookup(1428)));
      highlightColor = GridPanel.colorFromTree(panel.getChild(StringTable.lookup(1445)));
      borderColor = GridPanel.colorFromTree(panel.getChild(StringTable.lookup(1470)));
      // Any exception inside this block replaces all four optional values, even ones already read,
      // e.g. a failed caption read also resets imagePath to the string-table default.
      try {
         imagePath = panel.getChild(StringTable.lookup(1489)).getString(StringTable.lookup(1329));
         boldNames = panel.getBoolean(StringTable.lookup(1517));
         caption = panel.getString(StringTable.lookup(1538));
         // The focus color is read from the root tree, not from the panel node.
         focusColor = GridPanel.colorFromTree(tree.getChild(StringTable.lookup(1559)));
      } catch(Exception e) {
         imagePath = StringTable.lookup(1572);
         boldNames = true;
         caption = null;
         focusColor = Color.white;
      }
      ObjectTree node = tree.getChild(StringTable.lookup(1591));
      
      // The same child key read from the panel as its background supplies the shadow color here.
      shadowColor = GridPanel.colorFromTree(node.getChild(StringTable.lookup(1417)));
      accentColor = GridPanel.colorFromTree(node.getChild(StringTable.lookup(1559)));
      baseScheme = TextButton.parseColors(node);
      // Light and dark variants are derived from the parsed base with offsets of +20 and -15
      // rather than read from the tree.
      lightScheme = TextButton.offsetColors(baseScheme, 20);
      darkScheme = TextButton.offsetColors(baseScheme, -15);

      // The node variable is reused for a second section, which supplies the disabled text color
      // and the inactive scheme.
      node = tree.getChild(StringTable.lookup(1614));
      disabledColor = GridPanel.colorFromTree(node.getChild(StringTable.lookup(1428)));
      inactiveScheme = TextButton.parseColors(node.getChild(StringTable.lookup(1633)));  
   }
   public ColorTheme() {
      applyDefaults();
   }
   /**
    * accentColor must be assigned before focusColor, which copies it; caption is not reset here
    * and keeps its field initializer.
    */
   private final void applyDefaults() {
      normalScheme = redScheme;
      hoverScheme = orangeScheme;
      pressedScheme = yellowScheme;
      disabledScheme = greenScheme;
      borderColor = whiteColor;
      backgroundColor = whiteColor;
      shadowColor = whiteColor;
      textColor = blackColor;
      highlightColor = darkGrayColor;
      accentColor = panelWhite;
      iconPath = StringTable.lookup(1279);
      baseScheme = TextButton.midGrayColors;
      lightScheme = TextButton.lightGrayColors;
      darkScheme = TextButton.lightGrayReversedColors;
      inactiveScheme = TextButton.lightGrayColors;      
      disabledColor = Color.lightGray;
      imagePath = null;
      boldNames = false;
      focusColor = accentColor;
   }

   public static ColorTheme create() {
      return new ColorTheme();
   }

   public Color[] getHoverScheme() {
      return hoverScheme;
   }
   public Color[] getNormalScheme() {
      return normalScheme;
   }
   public Color[] getDisabledScheme() {
      return disabledScheme;
   }
   public Color[] getPressedScheme() {
      return pressedScheme;
   }
   public String getIconPath() {
      return iconPath;
   }
   public Color getTextColor() {
      return textColor;
   }
   public Color getBackgroundColor() {
      return backgroundColor;
   }
   public Color getHighlightColor() {
      return highlightColor;
   }
   /**
    * Reads four colors from one fixed child of the given node, in the same order as the default
    * scheme arrays.
    */
   public static Color[] readColors(ObjectTree t) {
      ObjectTree node = t.getChild(StringTable.lookup(1216));
      return new Color[] {
         GridPanel.colorFromTree(node.getChild(StringTable.lookup(1231))),
         GridPanel.colorFromTree(node.getChild(StringTable.lookup(1245))),
         GridPanel.colorFromTree(node.getChild(StringTable.lookup(1255))),
         GridPanel.colorFromTree(node.getChild(StringTable.lookup(1265)))
      };
   }
   public Color[] getInactiveScheme() {
      return inactiveScheme;
   }
   public Color[] getBaseScheme() {
      return baseScheme;
   }
   public Color[] getLightScheme() {
      return lightScheme;
   }
   public Color[] getDarkScheme() {
      return darkScheme;
   }
   public Color getDisabledColor() {
      return disabledColor;
   }
   public Color getFocusColor() {
      return focusColor;
   }
   public String getImagePath() {
      return imagePath;
   }
   public boolean hasBoldNames() {
      return boldNames;
   }
   /**
    * Alternate-row and selected schemes get +20 and -15 variants like the base scheme, while
    * rowScheme is used as parsed with no variants.
    */
   public void loadSelectionSchemes(ObjectTree t) {
      altRowScheme = TextButton.parseColors(t.getChild(StringTable.lookup(1180)));
      altRowLightScheme = TextButton.offsetColors(altRowScheme, 20);
      altRowDarkScheme = TextButton.offsetColors(altRowScheme, -15);
      rowScheme = TextButton.parseColors(t.getChild(StringTable.lookup(1193)));
      selectedScheme = TextButton.parseColors(t.getChild(StringTable.lookup(1203)));
      selectedLightScheme = TextButton.offsetColors(selectedScheme, 20);
      selectedDarkScheme = TextButton.offsetColors(selectedScheme, -15);
   }
   public Color[] getAltRowLightScheme() { return altRowLightScheme; }
   public Color[] getAltRowScheme() { return altRowScheme; }
   public Color[] getAltRowDarkScheme() { return altRowDarkScheme; }
   public Color[] getRowScheme() { return rowScheme; }
   public Color[] getSelectedScheme() { return selectedScheme; }
   public Color[] getSelectedLightScheme() { return selectedLightScheme; }
   public Color[] getSelectedDarkScheme() { return selectedDarkScheme; }
}
