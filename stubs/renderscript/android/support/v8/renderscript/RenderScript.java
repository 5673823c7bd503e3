// Stands in for the support library's android.support.v8.renderscript.RenderScript (the compute context); the library is not served.
package android.support.v8.renderscript;

import android.content.Context;

/** The context the stand-in allocations and scripts are made in; the work itself runs in Java. */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Releases the context; the Java stand-in holds nothing. */
    public void destroy() {
    }
}
