/*
 * Applies a 3x3 convolution to a bitmap. A filter object holds the kernel, divisor and offset, and
 * the static apply slides a 3x3 window over the source. For each window it weights red, green and
 * blue by the kernel, divides by the divisor, adds the offset, clamps each channel to 0..255, and
 * writes the result to the window's centre pixel in a new bitmap. Alpha is taken unchanged from
 * the centre pixel. The outermost one-pixel border of the result is never written.
 */
package dalvenor.maker;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionFilter {
    /**
     * Each channel's weighted sum is divided by divisor, and offset is then added before clamping.
     */
    public double divisor = 1.0d;
    public double offset = 1.0d;
    public double[][] kernel;

    /**
     * The kernel is size by size, but setKernel and apply read only its top-left 3x3 cells, so
     * size must be at least 3.
     */
    public ConvolutionFilter(int size) {
        this.kernel = new double[size][size];
    }

    public static Bitmap apply(Bitmap bitmap, ConvolutionFilter convolutionFilter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        // pixels is indexed [dx][dy], column first, and the kernel is read the same way. So
        // kernel[i][j] weights the pixel i columns right and j rows down from the window's
        // top-left corner.
        int[][] pixels = new int[3][3];
        for (int y = 0; y < height - 2; y++) {
            for (int x = 0; x < width - 2; x++) {
                for (int dx = 0; dx < 3; dx++) {
                    for (int dy = 0; dy < 3; dy++) {
                        pixels[dx][dy] = bitmap.getPixel(x + dx, y + dy);
                    }
                }
                int alpha = Color.alpha(pixels[1][1]);
                int sumRed = 0;
                int sumGreen = 0;
                int sumBlue = 0;
                for (int dx = 0; dx < 3; dx++) {
                    for (int dy = 0; dy < 3; dy++) {
                        // The sum is cast back to int after every term, so fractions are dropped
                        // along the way. For example, a weight of 0.5 on red 101 adds 50, not
                        // 50.5.
                        sumRed = (int) (sumRed + ((double) Color.red(pixels[dx][dy])) * convolutionFilter.kernel[dx][dy]);
                        sumGreen = (int) (sumGreen + ((double) Color.green(pixels[dx][dy])) * convolutionFilter.kernel[dx][dy]);
                        sumBlue = (int) (sumBlue + ((double) Color.blue(pixels[dx][dy])) * convolutionFilter.kernel[dx][dy]);
                    }
                }
                // Worked example: sumRed 900 with divisor 9 and offset 1 gives 101. Results below
                // 0 or above 255 are clamped.
                int red = (int) ((((double) sumRed) / convolutionFilter.divisor) + convolutionFilter.offset);
                if (red < 0) {
                    red = 0;
                } else if (red > 255) {
                    red = 255;
                }
                int green = (int) ((((double) sumGreen) / convolutionFilter.divisor) + convolutionFilter.offset);
                if (green < 0) {
                    green = 0;
                } else if (green > 255) {
                    green = 255;
                }
                int blue = (int) ((((double) sumBlue) / convolutionFilter.divisor) + convolutionFilter.offset);
                if (blue < 0) {
                    blue = 0;
                } else if (blue > 255) {
                    blue = 255;
                }
                result.setPixel(x + 1, y + 1, Color.argb(alpha, red, green, blue));
            }
        }
        return result;
    }

    /**
     * Copies the top-left 3x3 of values. values must be at least 3x3.
     */
    public void setKernel(double[][] values) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                this.kernel[i][j] = values[i][j];
            }
        }
    }
}
