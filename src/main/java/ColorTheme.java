import java.awt.Color;

public class ColorTheme {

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

   private String label;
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
   private boolean enabled;
   private Color focusColor;
   private Color[] baseScheme;
   private Color[] lightScheme;
   private Color[] darkScheme;
   private Color[] inactiveScheme;
   private Color[] altRowScheme = TextButton.midGrayColors;
   private Color[] altRowLightScheme = TextButton.lightGrayColors;
   private Color[] altRowDarkScheme = TextButton.lightGrayReversedColors;
   private Color[] rowScheme = TextButton.defaultRowColors;
   private Color[] selectedScheme = TextButton.midGrayColors;
   private Color[] selectedLightScheme = TextButton.lightGrayColors;
   private Color[] selectedDarkScheme = TextButton.lightGrayReversedColors;
   private String caption = null;
   
   public void load(ObjectTree t0) {
      ObjectTree t1 = t0.getChild((Object) StringTable.lookup(1298));
      label = t1.getChild((Object) StringTable.lookup(1316)).getString(StringTable.lookup(1329));
      normalScheme = readColors(t1.getChild((Object) StringTable.lookup(1335)));
      hoverScheme = readColors(t1.getChild((Object) StringTable.lookup(1350)));
      pressedScheme = readColors(t1.getChild((Object) StringTable.lookup(1370)));
      disabledScheme = readColors(t1.getChild((Object) StringTable.lookup(1383)));
      ObjectTree b2 = t0.getChild((Object) StringTable.lookup(1397));
      backgroundColor = GridPanel.colorFromTree(b2.getChild((Object) StringTable.lookup(1417)));
      textColor = GridPanel.colorFromTree(b2.getChild((Object) StringTable.lookup(1428)));
      highlightColor = GridPanel.colorFromTree(b2.getChild((Object) StringTable.lookup(1445)));
      borderColor = GridPanel.colorFromTree(b2.getChild((Object) StringTable.lookup(1470)));
      try {
         imagePath = b2.getChild((Object) StringTable.lookup(1489)).getString(StringTable.lookup(1329));
         enabled = b2.getBoolean(StringTable.lookup(1517));
         caption = b2.getString(StringTable.lookup(1538));
         focusColor = GridPanel.colorFromTree(t0.getChild((Object) StringTable.lookup(1559)));
      } catch(Exception e) {
         imagePath = StringTable.lookup(1572);
         enabled = true;
         caption = null;
         focusColor = Color.white;
      }
      ObjectTree b3 = t0.getChild((Object) StringTable.lookup(1591));
      
      shadowColor = GridPanel.colorFromTree(b3.getChild((Object) StringTable.lookup(1417)));
      accentColor = GridPanel.colorFromTree(b3.getChild((Object) StringTable.lookup(1559)));
      baseScheme = TextButton.parseColors(b3);
      lightScheme = TextButton.offsetColors(baseScheme, 20);
      darkScheme = TextButton.offsetColors(baseScheme, -15);

      b3 = t0.getChild((Object) StringTable.lookup(1614));
      disabledColor = GridPanel.colorFromTree(b3.getChild((Object) StringTable.lookup(1428)));
      inactiveScheme = TextButton.parseColors(b3.getChild((Object) StringTable.lookup(1633)));  
   }
   public ColorTheme() {
      applyDefaults();
   }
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
      label = StringTable.lookup(1279);
      baseScheme = TextButton.midGrayColors;
      lightScheme = TextButton.lightGrayColors;
      darkScheme = TextButton.lightGrayReversedColors;
      inactiveScheme = TextButton.lightGrayColors;      
      disabledColor = Color.lightGray;
      imagePath = null;
      enabled = false;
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
   public String getLabel() {
      return label;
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
   public static Color[] readColors(ObjectTree t) {
      ObjectTree b = t.getChild((Object) StringTable.lookup(1216));
      return new Color[] {
         GridPanel.colorFromTree(b.getChild((Object) StringTable.lookup(1231))),
         GridPanel.colorFromTree(b.getChild((Object) StringTable.lookup(1245))),
         GridPanel.colorFromTree(b.getChild((Object) StringTable.lookup(1255))),
         GridPanel.colorFromTree(b.getChild((Object) StringTable.lookup(1265)))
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
   public boolean isEnabled() {
      return enabled;
   }
   public void loadSelectionSchemes(ObjectTree t) {
      altRowScheme = TextButton.parseColors(t.getChild((Object) StringTable.lookup(1180)));
      altRowLightScheme = TextButton.offsetColors(altRowScheme, 20);
      altRowDarkScheme = TextButton.offsetColors(altRowScheme, -15);
      rowScheme = TextButton.parseColors(t.getChild((Object) StringTable.lookup(1193)));
      selectedScheme = TextButton.parseColors(t.getChild((Object) StringTable.lookup(1203)));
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
