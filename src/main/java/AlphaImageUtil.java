/*
 * Rebuilds an image with one alpha value for all its pixels: applyAlpha copies the pixels out as
 * packed ARGB ints, setAlphaPixels replaces each pixel's top byte, and a new RGB image is made
 * from the array. On any exception the original image comes back unchanged.
 */
import javax.microedition.lcdui.Image;

public final class AlphaImageUtil {

    public static Image applyAlpha(Image img, int alphaStep, boolean processAlpha) {
        try {
            int[] rgb = new int[img.getWidth() * img.getHeight()];
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            // Passing -1 for both keys means neither key branch can match, since each masked color
            // lies between 0 and 0xFFFFFF, so every pixel gets alphaStep.
            setAlphaPixels(rgb, alphaStep, -1, -1);
            return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), processAlpha);
        } catch (Exception ex) {
            System.out.println("Alpha err: " + ex);
            return img;
        }
    }

    private static void setAlphaPixels(int[] rgb, int alphaStep, int transparentRgb, int opaqueRgb) {
        int rgbSize = rgb.length;

        for (int i = 0; i < rgbSize; i++) {

            int alpha = 0;
            int color = rgb[i];

            color &= 0x00ffffff;

            // A pixel matching transparentRgb becomes fully transparent, and one matching opaqueRgb
            // becomes fully opaque.
            if (transparentRgb == color) {
                alpha = 0;
            } else if (opaqueRgb == color) {
                alpha = 255;
            } else {
                // A zero or negative step leaves alpha at 0, so the pixel becomes fully
                // transparent.
                if (alphaStep > 0) {
                    alpha = alphaStep;
                }
            }
            // apply alpha
            rgb[i] = color + (alpha << 24);
        }
    }
}
