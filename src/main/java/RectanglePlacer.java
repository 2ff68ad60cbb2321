import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Places a box of the given size beside an anchor inside an area. Sides are tried in order, and
 * boxes that hit an obstacle or leave the area are skipped.
 */
public class RectanglePlacer {
    private static final int[] sideOrder;
    private static final Hashtable parsedSidesCache;

    static {
        // The default order is 0, 1, 2, 3: above, below, right, left.
        int[] order = new int[4];
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        sideOrder = order;
        parsedSidesCache = new Hashtable<>();
    }

    public static Rectangle place(Rectangle anchor, Dimension area, Dimension size, boolean leftFirst, String sides) {
        return placeAvoiding(anchor, area, size, leftFirst, null, sides);
    }

    public static Rectangle placeAvoiding(Rectangle anchor, Dimension area, Dimension size, boolean leftFirst, Rectangle[] obstacles, String sides) {
        // With a null obstacle array nothing collides and fallback is on, so this call never
        // returns null. The loops below therefore always see a non-null array.
        Rectangle placed = tryPlace(anchor, area, size, leftFirst, obstacles, obstacles == null, sides);
        if (placed == null) {
            if (leftFirst) {
                Rectangle unblocked = tryPlace(anchor, area, size, leftFirst, null, true, sides);
                for (int i = 0; i < obstacles.length; i++) {
                    Rectangle candidate;
                    // First pass: the box goes just above an obstacle when its top is below the
                    // obstacle's midpoint, otherwise just below. The second pass tries the
                    // opposite side. If neither clears, the overlapping unblocked placement is
                    // returned.
                    if (isBelowCenter(unblocked, obstacles[i])) {
                        candidate = new Rectangle(unblocked.x, obstacles[i].y - unblocked.height, unblocked.width, unblocked.height);
                    } else {
                        candidate = new Rectangle(unblocked.x, obstacles[i].y + obstacles[i].height, unblocked.width, unblocked.height);
                    }
                    if (!collides(candidate, obstacles, area)) {
                        return candidate;
                    }
                }
                for (int i = 0; i < obstacles.length; i++) {
                    Rectangle candidate;
                    if (!isBelowCenter(unblocked, obstacles[i])) {
                        candidate = new Rectangle(unblocked.x, obstacles[i].y - unblocked.height, unblocked.width, unblocked.height);
                    } else {
                        candidate = new Rectangle(unblocked.x, obstacles[i].y + obstacles[i].height, unblocked.width, unblocked.height);
                    }
                    if (!collides(candidate, obstacles, area)) {
                        return candidate;
                    }
                }
                return unblocked;
            } else {
                placed = tryPlace(anchor, area, size, leftFirst, obstacles, true, sides);
            }
        }
        return placed;
    }

    private static boolean isBelowCenter(Rectangle placed, Rectangle obstacle) {
        if (placed.y > obstacle.y + obstacle.height / 2) {
            return true;
        } else {
            return false;
        }
    }

    public static Rectangle tryPlace(Rectangle anchor, Dimension area, Dimension size, boolean leftFirst, Rectangle[] obstacles, boolean fallback, String sides) {
        // A positive space means the box fits on that side. topSpace doubles as the y of a box
        // ending at the anchor top: anchor y 100, box height 40 gives y 60.
        int topSpace = anchor.y - size.height;
        int bottomSpace = (area.height - anchor.y - anchor.height) - size.height;
        int leftSpace = anchor.x - size.width;
        int rightSpace = (area.width - anchor.x - anchor.width) - size.width;
        int centerX = (anchor.x + (anchor.width / 2)) - (size.width / 2);
        int centerY = (anchor.y + (anchor.height / 2)) - (size.height / 2);
        int clampedX = clamp(centerX, 0, area.width - size.width);
        int clampedY = clamp(centerY, 0, area.height - size.height);
        boolean blocked = false;
        // When leftFirst is set and there is no room on the left, the side list is never tried.
        if (leftFirst && leftSpace > 0) {
            Rectangle candidate = new Rectangle(leftSpace, clampedY, size.width, size.height);
            if (!collides(candidate, obstacles, area)) {
                return candidate;
            }
            blocked = true;
        }
        if (!leftFirst || blocked) {
            int rectHalfWidth = (int) (0.5F * anchor.width);
            int[] sideList = parseSides(sides);
            // 0 above, 1 below, 2 right, 3 left, 4-7 shifted by half the width above or below
            for (int k = 0; k < sideList.length; k++) {
                switch (sideList[k]) {
                    case 0:
                        if (topSpace > 0) {
                            Rectangle candidate = new Rectangle(clampedX, topSpace, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 1:
                        if (bottomSpace > 0) {
                            // This y equals anchor.y + anchor.height, directly below the anchor.
                            Rectangle candidate = new Rectangle(clampedX, (area.height - bottomSpace) - size.height, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 2:
                        if (rightSpace > 0) {
                            Rectangle candidate = new Rectangle((area.width - rightSpace) - size.width, clampedY, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 3:
                        if (leftSpace > 0) {
                            Rectangle candidate = new Rectangle(leftSpace, clampedY, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 4:
                        if (rightSpace + rectHalfWidth > 0 && bottomSpace > 0) {
                            Rectangle candidate = new Rectangle(((area.width - rightSpace) - size.width) - rectHalfWidth, (area.height - bottomSpace) - size.height, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 5:
                        if (leftSpace + rectHalfWidth > 0 && bottomSpace > 0) {
                            Rectangle candidate = new Rectangle(leftSpace + rectHalfWidth, (area.height - bottomSpace) - size.height, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 6:
                        if (rightSpace + rectHalfWidth > 0 && topSpace > 0) {
                            Rectangle candidate = new Rectangle(((area.width - rightSpace) - size.width) - rectHalfWidth, topSpace, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    case 7:
                        if (leftSpace + rectHalfWidth > 0 && topSpace > 0) {
                            Rectangle candidate = new Rectangle(leftSpace + rectHalfWidth, topSpace, size.width, size.height);
                            if (!collides(candidate, obstacles, area)) {
                                return candidate;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (fallback) {
            // The fallback is centered on the anchor and clamped into the area.
            return new Rectangle(clampedX, clampedY, size.width, size.height);
        } else {
            return null;
        }
    }

    // Each character of the string is one digit naming a side; parsed arrays are cached.
    private static int[] parseSides(String sides) {
        if (sides == null) {
            return sideOrder;
        }
        int[] parsed = (int[]) parsedSidesCache.get(sides);
        if (parsed == null) {
            parsed = new int[sides.length()];
            for (int i = 0; i < sides.length(); i++) {
                // Each character must be a digit, or parseInt throws; 8 and 9 match no case. The
                // cache keeps one array per distinct string, and callers share it.
                parsed[i] = Integer.parseInt(new StringBuilder().append(sides.charAt(i)).toString());
            }
            parsedSidesCache.put(sides, parsed);
            return parsed;
        }
        return parsed;
    }

    private static boolean collides(Rectangle candidate, Rectangle[] obstacles, Dimension area) {
        Rectangle bounds = new Rectangle(area);
        // Boxes may reach up to 5 px outside the area.
        bounds.grow(5, 5);
        return collidesWithBounds(candidate, obstacles, bounds);
    }

    private static boolean collidesWithBounds(Rectangle candidate, Rectangle[] obstacles, Rectangle bounds) {
        // A null array means no collision, even for a box outside the area.
        if (obstacles == null) {
            return false;
        }
        if (!fullyContains(bounds, candidate)) {
            return true;
        }
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i].intersects(candidate)) {
                return true;
            }
        }
        return false;
    }

    private static boolean fullyContains(Rectangle outer, Rectangle inner) {
        if (outer.contains(inner.x, inner.y) &&
                outer.contains(inner.x + inner.width, inner.y + inner.height)) {
            return true;
        }
        return false;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
