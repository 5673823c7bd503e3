/*
 * Checks the values the home feed uses to lay out rows. HomeListingData.getViewType gives an
 * integer derived from the bucket's type string, unless setViewType has set a row kind, which then
 * takes precedence. isRecommendedWithTitle is true only when a bucket is both the first item and
 * recommended. ImageUrlHelper.getImageUrls picks the URL list of the largest image size.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.util.GsonProvider;

import org.junit.Test;

/** The home feed (HomeContentAdapter) picks each row's layout from these values. */
public class HomeFeedRowsTest {

    /**
     * Parses a one-bucket JSON with the given type and empty content through the GsonProvider
     * instance of type TYPE_EXPOSE.
     */
    private static HomeListingData bucket(String type) {
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE).fromJson(
                "{\"bucket_id\":\"7\",\"bucket_name\":\"Top\",\"type\":\"" + type + "\",\"content\":[]}",
                HomeListingData.class);
    }

    @Test
    public void rowTypeFollowsTheBucketTypeUnlessTheFeedSetsARowKind() {
        // The bucket type strings map to these integers; a type not listed, such as "rec_user",
        // gives 0, the same as a bucket with no type.
        assertEquals(1, bucket("carousel").getViewType());
        assertEquals(9, bucket("22").getViewType());
        assertEquals(10, bucket("userMydownload").getViewType());
        assertEquals(11, bucket("userMyplaylist").getViewType());
        assertEquals(0, bucket("rec_user").getViewType());

        HomeListingData ad = new HomeListingData();
        // A bucket built directly, with no type, also reads 0.
        assertEquals(0, ad.getViewType());
        ad.setViewType("banner_ad");
        // A row kind set by name replaces the value derived from the type.
        assertEquals(4, ad.getViewType());
        HomeListingData promo = bucket("carousel");
        promo.setViewType("promo_unit");
        // Even for a carousel bucket, whose type alone gives 1, a set row kind wins and gives 2.
        assertEquals(2, promo.getViewType());
    }

    @Test
    public void onlyTheFirstRecommendedBucketCarriesTheHeading() {
        HomeListingData first = bucket("");
        first.setFirstItem(true);
        // Being the first item alone is not enough for the heading.
        assertFalse(first.isRecommendedWithTitle());
        first.setRecommended(true);
        assertTrue(first.isRecommendedWithTitle());
        HomeListingData next = bucket("");
        next.setRecommended(true);
        assertTrue(next.isRecommended());
        // Recommended but not first means no heading.
        assertFalse(next.isRecommendedWithTitle());
    }

    @Test
    public void promoImageUrlsAreThoseOfTheLargestSize() {
        PromoUnit promo = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE).fromJson(
                "{\"id\":3,\"images\":{\"image_320x80\":[\"s.jpg\"],\"image_1280x320\":[\"l.jpg\",\"l2.jpg\"]}}",
                PromoUnit.class);
        // For size 6 and "xhdpi", the result is the 1280x320 list, the larger of the two sizes,
        // with both of its URLs in order; the smaller size is ignored.
        assertArrayEquals(new String[]{"l.jpg", "l2.jpg"}, ImageUrlHelper.getImageUrls(promo.getImages(), 6, "xhdpi"));
        // Null images give an empty array, not null.
        assertEquals(0, ImageUrlHelper.getImageUrls(null, 6, "xhdpi").length);
    }
}
