// Stands in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur (a Gaussian blur); the library is not served.
package android.support.v8.renderscript;

/**
 * A Gaussian blur of an allocation's pixels, each channel on its own, done in Java: one pass
 * across the rows, one down the columns, with the edge pixels repeated past the border.
 */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // Ignores the element, whereas the library throws unless it is one or four unsigned bytes.
        return new ScriptIntrinsicBlur();
    }

    /** Sets the blur radius in pixels, more than 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into the output, which must be of the input's size. */
    public void forEach(Allocation output) {
        if (output.width != input.width || output.height != input.height) {
            throw new IllegalArgumentException("Input and output allocations differ in size");
        }
        float[] kernel = kernel(radius);
        int[] rows = new int[input.pixels.length];
        pass(input.pixels, rows, input.width, input.height, 1, input.width, kernel);
        pass(rows, output.pixels, input.height, input.width, input.width, 1, kernel);
    }

    /** A normalised Gaussian kernel of half-width ceil(radius), sigma as the platform's blur. */
    private static float[] kernel(float radius) {
        int half = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * half + 1];
        float sum = 0;
        for (int i = -half; i <= half; i++) {
            kernel[i + half] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + half];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * Blurs along one direction: `lines` lines of `length` pixels; a pixel's neighbour along the
     * line is `step` cells on, the next line starts `lineStep` cells on.
     */
    private static void pass(int[] src, int[] dst, int length, int lines, int step, int lineStep, float[] kernel) {
        int half = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -half; k <= half; k++) {
                    int j = Math.max(0, Math.min(length - 1, i + k));
                    int pixel = src[base + j * step];
                    float w = kernel[k + half];
                    a += w * (pixel >>> 24);
                    r += w * ((pixel >> 16) & 0xFF);
                    g += w * ((pixel >> 8) & 0xFF);
                    b += w * (pixel & 0xFF);
                }
                dst[base + i * step] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
