// Stands in for the support library's android.support.v8.renderscript.Allocation (a bitmap's pixels held for a script); the library is not served.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/** A copy of a bitmap's pixels that a script reads or writes. */
public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Copies the bitmap's pixels into a new allocation of its size. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        // Ignores rs and always keeps one ARGB int per pixel, whereas the library picks the
        // allocation's element from the bitmap's config.
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(allocation.pixels, 0, allocation.width, 0, 0, allocation.width, allocation.height);
        return allocation;
    }

    /** Copies the allocation's pixels into a bitmap of the same size. */
    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
