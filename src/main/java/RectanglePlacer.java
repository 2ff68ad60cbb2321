import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;

public class RectanglePlacer {
    private static final int[] sideOrder;
    private static final Hashtable parsedSidesCache;

    static {
        int[] is = new int[4];
        is[1] = 1;
        is[2] = 2;
        is[3] = 3;
        sideOrder = is;
        parsedSidesCache = new Hashtable<>();
    }

    public static Rectangle place(Rectangle rectangle, Dimension dimension, Dimension dimension1, boolean flag, String sides) {
        return placeAvoiding(rectangle, dimension, dimension1, flag, null, sides);
    }

    public static Rectangle placeAvoiding(Rectangle rectangle, Dimension dimension, Dimension dimension1, boolean flag, Rectangle[] rectangles, String sides) {
        Rectangle rectangle1 = tryPlace(rectangle, dimension, dimension1, flag, rectangles, rectangles == null, sides);
        if (rectangle1 == null) {
            if (flag) {
                Rectangle rectangle2 = tryPlace(rectangle, dimension, dimension1, flag, null, true, sides);
                for (int i = 0; i < rectangles.length; i++) {
                    Rectangle rectangle3;
                    if (isBelowCenter(rectangle2, rectangles[i])) {
                        rectangle3 = new Rectangle(rectangle2.x, rectangles[i].y - rectangle2.height, rectangle2.width, rectangle2.height);
                    } else {
                        rectangle3 = new Rectangle(rectangle2.x, rectangles[i].y + rectangles[i].height, rectangle2.width, rectangle2.height);
                    }
                    if (!collides(rectangle3, rectangles, dimension)) {
                        return rectangle3;
                    }
                }
                for (int i = 0; i < rectangles.length; i++) {
                    Rectangle rectangle3;
                    if (!isBelowCenter(rectangle2, rectangles[i])) {
                        rectangle3 = new Rectangle(rectangle2.x, rectangles[i].y - rectangle2.height, rectangle2.width, rectangle2.height);
                    } else {
                        rectangle3 = new Rectangle(rectangle2.x, rectangles[i].y + rectangles[i].height, rectangle2.width, rectangle2.height);
                    }
                    if (!collides(rectangle3, rectangles, dimension)) {
                        return rectangle3;
                    }
                }
                return rectangle2;
            } else {
                rectangle1 = tryPlace(rectangle, dimension, dimension1, flag, rectangles, true, sides);
            }
        }
        return rectangle1;
    }

    private static boolean isBelowCenter(Rectangle rectangle, Rectangle rectangle1) {
        if (rectangle.y > rectangle1.y + rectangle1.height / 2) {
            return true;
        } else {
            return false;
        }
    }

    public static Rectangle tryPlace(Rectangle rectangle, Dimension dimension, Dimension dimension1, boolean flag, Rectangle[] rectangles, boolean fallback, String sides) {
        int topSpace = rectangle.y - dimension1.height;
        int bottomSpace = (dimension.height - rectangle.y - rectangle.height) - dimension1.height;
        int leftSpace = rectangle.x - dimension1.width;
        int rightSpace = (dimension.width - rectangle.x - rectangle.width) - dimension1.width;
        int centerX = (rectangle.x + (rectangle.width / 2)) - (dimension1.width / 2);
        int centerY = (rectangle.y + (rectangle.height / 2)) - (dimension1.height / 2);
        int clampedX = clamp(centerX, 0, dimension.width - dimension1.width);
        int clampedY = clamp(centerY, 0, dimension.height - dimension1.height);
        boolean blocked = false;
        if (flag && leftSpace > 0) {
            Rectangle rectangle1 = new Rectangle(leftSpace, clampedY, dimension1.width, dimension1.height);
            if (!collides(rectangle1, rectangles, dimension)) {
                return rectangle1;
            }
            blocked = true;
        }
        if (!flag || blocked) {
            int rectHalfWidth = (int) (0.5F * rectangle.width);
            int[] sideList = parseSides(sides);
            // 0 above, 1 below, 2 right, 3 left, 4-7 shifted by half the width above or below
            for (int k = 0; k < sideList.length; k++) {
                switch (sideList[k]) {
                    case 0:
                        if (topSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(clampedX, topSpace, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 1:
                        if (bottomSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(clampedX, (dimension.height - bottomSpace) - dimension1.height, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 2:
                        if (rightSpace > 0) {
                            Rectangle rectangle1 = new Rectangle((dimension.width - rightSpace) - dimension1.width, clampedY, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 3:
                        if (leftSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(leftSpace, clampedY, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 4:
                        if (rightSpace + rectHalfWidth > 0 && bottomSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(((dimension.width - rightSpace) - dimension1.width) - rectHalfWidth, (dimension.height - bottomSpace) - dimension1.height, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 5:
                        if (leftSpace + rectHalfWidth > 0 && bottomSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(leftSpace + rectHalfWidth, (dimension.height - bottomSpace) - dimension1.height, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 6:
                        if (rightSpace + rectHalfWidth > 0 && topSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(((dimension.width - rightSpace) - dimension1.width) - rectHalfWidth, topSpace, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    case 7:
                        if (leftSpace + rectHalfWidth > 0 && topSpace > 0) {
                            Rectangle rectangle1 = new Rectangle(leftSpace + rectHalfWidth, topSpace, dimension1.width, dimension1.height);
                            if (!collides(rectangle1, rectangles, dimension)) {
                                return rectangle1;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (fallback) {
            return new Rectangle(clampedX, clampedY, dimension1.width, dimension1.height);
        } else {
            return null;
        }
    }

    // Each character of the string is one digit naming a side; parsed arrays are cached.
    private static int[] parseSides(String sides) {
        if (sides == null) {
            return sideOrder;
        }
        int[] is = (int[]) parsedSidesCache.get(sides);
        if (is == null) {
            is = new int[sides.length()];
            for (int i = 0; i < sides.length(); i++) {
                is[i] = Integer.parseInt(new StringBuilder().append(sides.charAt(i)).toString());
            }
            parsedSidesCache.put(sides, is);
            return is;
        }
        return is;
    }

    private static boolean collides(Rectangle rectangle, Rectangle[] rectangles, Dimension dimension) {
        Rectangle rectangle1 = new Rectangle(dimension);
        rectangle1.grow(5, 5);
        return collidesWithBounds(rectangle, rectangles, rectangle1);
    }

    private static boolean collidesWithBounds(Rectangle rectangle, Rectangle[] rectangles, Rectangle rectangle1) {
        if (rectangles == null) {
            return false;
        }
        if (!fullyContains(rectangle1, rectangle)) {
            return true;
        }
        for (int i = 0; i < rectangles.length; i++) {
            if (rectangles[i].intersects(rectangle)) {
                return true;
            }
        }
        return false;
    }

    private static boolean fullyContains(Rectangle rectangle, Rectangle rectangle1) {
        if (rectangle.contains(rectangle1.x, rectangle1.y) &&
                rectangle.contains(rectangle1.x + rectangle1.width, rectangle1.y + rectangle1.height)) {
            return true;
        }
        return false;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
