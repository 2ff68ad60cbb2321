import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.util.BitSet;

public class ImageAlphaMask implements ImageObserver {

	private BitSet transparentMask;
	private int width;
	private int height;

	public ImageAlphaMask(Image image) {
		load(image, true);
	}

	private final void load(Image image, boolean wait) {
		width = image.getWidth(this);
		height = image.getHeight(this);
		if (width > 0 && height > 0) {
			final BufferedImage tempImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			final Graphics g = tempImage.getGraphics();
			final boolean loaded = g.drawImage(image, 0, 0,
					wait ? this : null);
			g.dispose();
			if (loaded)
				buildMask(tempImage);
			tempImage.flush();
		}
	}

	// Marks every fully transparent pixel
	private final void buildMask(BufferedImage tempImage) {
		BitSet alphaMask = new BitSet(width * height);
		WritableRaster raster = tempImage.getAlphaRaster();
		int[] dataElements = new int[1];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				dataElements = (int[]) raster.getDataElements(x, y,
						dataElements);
				alphaMask.set(y * width + x,
						dataElements[0] >>> 24 == 0);
			}
		}
		this.transparentMask = alphaMask;
	}

	public boolean imageUpdate(Image image, int flags, int x, int y, int width,
			int height) {
		System.out.println(image + StringTable.lookup(1979) + flags);
		if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS
				| ImageObserver.ERROR | ImageObserver.ABORT)) == 0)
			return true;
		load(image, false);
		return false;
	}

	public boolean isTransparentAt(Point2D p) {
		final int x = (int) p.getX();
		final int y = (int) p.getY();
		if (isOutside(x, 0, width) || isOutside(y, 0, height))
			return true;
		try {
			return transparentMask.get(y * width + x);
		} catch (RuntimeException e) {
			return true;
		}
	}

	private final boolean isOutside(int x, int min, int max) {
		return x < min || x >= max;
	}
}
