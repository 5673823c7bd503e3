// Stands in for the support library's android.support.v8.renderscript.Element (the type of an allocation's cells); the library is not served.
package android.support.v8.renderscript;

/** The cell type of an allocation; the stand-in knows only 4 unsigned bytes (ARGB pixels). */
public class Element {

    private Element() {
    }

    /** Four unsigned 8-bit channels, one pixel per cell. */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
