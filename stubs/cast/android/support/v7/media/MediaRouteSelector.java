// Stands in for the support library's android.support.v7.media.MediaRouteSelector (mediarouter-v7; no cast device on this machine).
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The control categories a route must support to be chosen, as added on the Builder.
 */
public final class MediaRouteSelector {

    private final List<String> controlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public static final class Builder {

        private final List<String> controlCategories = new ArrayList<String>();

        /**
         * Skips duplicates as the support library does, but adds a null category, which the
         * library's builder rejects with IllegalArgumentException.
         */
        public Builder addControlCategory(String category) {
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(controlCategories));
        }
    }
}
