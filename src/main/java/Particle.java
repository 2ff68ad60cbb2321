/*
 * Animates one colored dot that drops from above into its grid cell with a sideways sway, slides
 * in from a screen edge once it reaches its stack band, and then settles. A caller presumably
 * invokes draw each frame with the current time until it returns false, and drawDot paints the
 * settled dot directly. Random start delay, speed, sway and palette are fixed at construction, and
 * compareTo orders particles by their fall duration.
 */
import java.awt.Color;
import java.awt.Graphics;

public class Particle implements Comparable {
   private final static Color outlineColor = new Color(0,0,0,.2f);
   private final static Color[][] palettes = new Color[][] {
      new Color[] {
         makeColor(0xff,0,0),
         makeColor(0xff,0x94,0x94),
         makeColor(0xb2,0,0)
      },
      new Color[] {
         makeColor(0,0xaa,0xed),
         makeColor(0x94,0xdb,0xf7),
         makeColor(0,0x76,0xa5)
      },
      new Color[] {
         makeColor(0xff,0xff,0),
         makeColor(0xff,0xff,0x94),
         makeColor(0xb2,0xb2,0)
      },
      new Color[] {
         makeColor(0x32,0xdc,0),
         makeColor(0xa9,0xf0,0x94),
         makeColor(0x23,0x9a,0)
      },
      new Color[] {
         makeColor(0x91,0,0xff),
         makeColor(0xd1,0x94,0xff),
         makeColor(0x64,0,0xb2)
      }
   };
   private final static Color makeColor(int r, int g, int b) {
      return new Color(r,g,b);
   }
   
   private int startTime;
   private Color[] palette;
   private int speed;
   private double amplitude;
   private double period;
   /**
    * Set on the first landing, when startTime is doubled so the dot rises and falls a second time
    * before draw reports it finished.
    */
   boolean reflected;
   int arrivalTime = -1;
   private final int paletteIndex;
   
   public Particle(int startTime) {
      // Adds a random delay of up to 2000 to the given start, which sets the initial height above
      // the cell.
      this.startTime = (int) (startTime + Math.random() * 1000 * 2);
      this.paletteIndex = (int) (Math.random() * palettes.length);
      this.palette = palettes[paletteIndex];
      this.speed = (int) (100 + Math.random() * 40);
      // Sway sign is random and its magnitude is 10 to 20, with a period of 30 to 50.
      this.amplitude = Math.random() < .5 ? -1 : 1;
      this.amplitude *= 10 + Math.random() * 10;
      this.period = Math.random() * 20 + 30;
   }

   public void drawDot(Graphics g, int col, int row, int width, int height, int now, int bg) {
      int x = (width / 2) + col * 2;
      int y = height - (row * 2) - 2;
      
      // bg 0 uses the light shade, bg 1 the base shade and any other value indexes the palette
      // directly, so bg must stay within 0..2.
      g.setColor(palette[bg == 0 ? 1 : bg == 1 ? 0 : bg]);
      g.fillRect(x,y,2,2);
   }
   
   public boolean draw(Graphics g, int col, int row, int width, int height, int now, int bg) {
      // Height still to fall: e.g. startTime 1500, speed 120 and now 5000 give 1500 - 600 = 900,
      // clamped at 0 once landed.
      float yOffset = this.startTime - now * speed / 1000f;
      if (yOffset < 0) yOffset = 0;
      int xOff = (int) (Math.sin(yOffset / this.period) * this.amplitude);
      int x = (width / 2) + col * 2 + xOff;
      int y = height - (row * 2) - 2 - (int) yOffset;
      boolean fromLeft = ((this.paletteIndex & 1) == 1) ;
      // Odd palette indexes enter from the left half a band lower, even ones from the right, e.g.
      // index 3 with height 500 gives 100 + 50 = 150.
      int topOfStack = (height / 5) * (this.paletteIndex / 2);
      int x0;
      if (fromLeft) {
         topOfStack += height / 10;
         x0 = -50;
      } else {
         x0 = width+50;
      }
      if (y > topOfStack) {
         if (arrivalTime < 0) {
            arrivalTime = now;
         }
         int sinceArrival = now - arrivalTime;
         // ease from the side of the screen into place during the first second after arrival
         if (sinceArrival < 1000) {
            // Ease-out curve: after 500 of 1000, f = 1 - 0.5 * 0.5 = 0.75, so the dot is three
            // quarters of the way from the edge to its target.
            float f = 1 - sinceArrival / 1000f;
            f = 1 - f * f;
            x = interpolate(x0, x, f);
            y = interpolate(topOfStack, y, f);
         }
      }
      if (arrivalTime >= 0) {
         // While falling, low bits of x and y enlarge the dot by one pixel per axis and pick its
         // shade: neither gives palette[2], both palette[1], one palette[0].
         int extraW = (x ^ (x/7)) & 1;
         int extraH = (y ^ (y/7)) & 1;
         boolean outline;
         if (yOffset == 0) {
            extraW = extraH = 0;
            
            g.setColor(palette[bg == 0 ? 1 : bg == 1 ? 0 : bg]);
            outline = false;
         } else {
            switch (extraW + extraH) {
               case 0 :
                  g.setColor(palette[2]);
                  break;
               case 2 :
                  g.setColor(palette[1]);
                  break;
               default :
                  g.setColor(palette[0]);
            }

            outline = true;
         }
         g.fillRect(x,y,2 + extraW,2 + extraH);
         if (outline) {
            g.setColor(outlineColor);
            g.drawRect(x - 1, y - 1, 3 + extraW, 3 + extraH);
         }
         // Returns true while falling, and also on the first landing after doubling startTime;
         // returns false only on a second landing.
         if (yOffset > 0) return true;
         if (reflected) return false;
         reflected = true;
         startTime <<= 1;
         return true;         
      } else {
         // Nothing is drawn until the dot has passed its stack band's top.
         return true;
      }
   }

   private final int interpolate(int a, int b, float f) {
      return (int) (a * (1 - f) + b * f);
   }

   /**
    * Uses the current startTime, so a particle that has already landed once sorts with its doubled
    * fall time.
    */
   public int compareTo(Object o) {
      Particle p = (Particle) o;
      float fallTime = startTime / (float) speed;
      float otherFallTime = p.startTime / (float) p.speed;
      return fallTime < otherFallTime ? -1 : fallTime > otherFallTime ? 1 : 0;
   }
}
