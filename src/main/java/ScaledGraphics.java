/*
 * Draws a layout designed for an original screen size onto the real device by multiplying
 * coordinates by per-axis scale factors. Images are resized once by loadScaledImage with
 * nearest-neighbour sampling, while drawImage, fillRect and drawRect scale only positions and
 * sizes before calling the wrapped Graphics. drawX, drawY, drawWidth and drawHeight are scratch
 * fields overwritten by each call.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {
    Graphics graphics;
    int deviceWidth;
    int deviceHeight;
    int originalWidth;
    int originalHeight;
    boolean processAlpha;
    int drawX;
    int drawY;
    int drawWidth;
    int drawHeight;
    float scaleX;
    float scaleY;

    public ScaledGraphics(final Graphics graphics, final int deviceWidth, final int deviceHeight, final int originalWidth, final int originalHeight, final boolean processAlpha) {
        this.graphics = graphics;
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.processAlpha = processAlpha;
        // Scale factors are device divided by original size, e.g. 240 over 176 gives about 1.36; a
        // zero original size gives infinity rather than an exception, since this is float division.
        this.scaleX = (float) deviceWidth / originalWidth;
        this.scaleY = (float) deviceHeight / originalHeight;
    }

    final void setFont(final Font font) {
        this.graphics.setFont(font);
    }

    final Font getFont() {
        return this.graphics.getFont();
    }

    /**
     * Each destination pixel takes the source pixel at the proportional position, with integer
     * division rounding down. With a source 176 wide and a destination 240 wide, x=239 reads
     * source column 239*176/240 = 175, the last one.
     */
    private static int[] scalePixels(final int[] pixels, final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight) {
        final int[] result = new int[dstWidth * dstHeight];
        for (int y = 0; y < dstHeight; ++y) {
            final int srcY = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; ++x) {
                result[dstWidth * y + x] = pixels[srcWidth * srcY + x * srcWidth / dstWidth];
            }
        }
        return result;
    }

    static Image createImage(final int width, final int height) {
        return Image.createImage(width, height);
    }

    final Image loadScaledImage(final String path) {
        try {
            final Image image = Image.createImage(path);
            // When the device matches the original size no pixel work is done and the loaded image
            // is returned as it is.
            if (this.originalWidth == this.deviceWidth & this.originalHeight == this.deviceHeight) {
                return image;
            }
            final int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // The scratch drawX and drawY hold the scaled width and height here; both are clamped
            // to at least 1 so a tiny image never scales to zero size.
            this.drawX = this.scaleValue(image.getWidth(), true);
            this.drawY = this.scaleValue(image.getHeight(), false);
            if (this.drawX < 1) {
                this.drawX = 1;
            }
            if (this.drawY < 1) {
                this.drawY = 1;
            }
            return Image.createRGBImage(scalePixels(pixels, image.getWidth(), image.getHeight(), this.drawX, this.drawY), this.drawX, this.drawY, this.processAlpha);
        } catch (final Exception e) {
            // A load or scale failure returns null, so callers must handle a missing image.
            System.out.println(path);
            System.out.println("#SCALE- " + e);
            return null;
        }
    }

    private int scaleValue(final int value, final boolean horizontal) {
        if (horizontal) {
            // The cast truncates toward zero: 10 at a scale of 1.36 gives 13.
            return (int) (value * this.scaleX);
        }
        return (int) (value * this.scaleY);
    }

    final void drawImage(final Image image, final int x, final int y, final int anchor) {
        // Only the position is scaled; the image is drawn at its own size, so it should come from
        // loadScaledImage.
        this.drawX = this.scaleValue(x, true);
        this.drawY = this.scaleValue(y, false);
        this.graphics.drawImage(image, this.drawX, this.drawY, anchor);
    }

    final void fillRect(final int x, final int y, final int width, final int height) {
        this.drawX = this.scaleValue(x, true);
        this.drawY = this.scaleValue(y, false);
        // Width and height are scaled apart from the corner, so truncation can open a gap: at 1.36
        // a 1-wide rect at x=2 ends at 3 while the next one at x=3 starts at 4.
        this.drawWidth = this.scaleValue(width, true);
        this.drawHeight = this.scaleValue(height, false);
        this.graphics.fillRect(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
    }

    final void drawRect(final int x, final int y, final int width, final int height) {
        this.drawX = this.scaleValue(x, true);
        this.drawY = this.scaleValue(y, false);
        this.drawWidth = this.scaleValue(width, true);
        this.drawHeight = this.scaleValue(height, false);
        this.graphics.drawRect(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
    }

    final void setRgbColor(final int red, final int green, final int blue) {
        this.graphics.setColor(red, green, blue);
    }

    final void setColor(final int rgb) {
        this.graphics.setColor(rgb);
    }
}
