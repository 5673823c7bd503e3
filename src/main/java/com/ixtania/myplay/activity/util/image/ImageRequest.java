/*
 * Maps a requested share of the heap onto one of Glide's three memory categories. Glide applies
 * the category to its single cache, which every screen shares.
 */
package com.ixtania.myplay.activity.util.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

/**
 * Memory settings for the images a screen loads.
 */
public class ImageRequest {

	/**
	 * Sets up the image memory of a screen.
	 */
	public static class Builder {

		/**
		 * The images of all screens share Glide's one memory cache, so the name (the screen's
		 * image set) is not kept.
		 */
		public Builder(Context context, String name) {
		}

		/**
		 * Sizes the image memory cache to about the given share of the app's heap: Glide's cache
		 * is grown or shrunk to the memory category nearest that size (half, normal or 1.5 times
		 * its default size).
		 */
		public Builder setMemoryCacheFraction(Context context, float fraction) {
			// For example, a fraction of 0.25 on a 256 MB heap wants 64 MB.
			float wanted = fraction * Runtime.getRuntime().maxMemory();
			int defaultSize = new MemorySizeCalculator.Builder(context).build().getMemoryCacheSize();
			// With a 32 MB default cache, that example gives a multiplier of 2, which is 1.25 or
			// more and so picks HIGH. A multiplier of 0.5 would pick LOW.
			float multiplier = wanted / defaultSize;
			MemoryCategory category;
			if (multiplier < 0.75f) {
				category = MemoryCategory.LOW;
			} else if (multiplier < 1.25f) {
				category = MemoryCategory.NORMAL;
			} else {
				category = MemoryCategory.HIGH;
			}
			// The category is global to Glide, so the screen that calls this last decides the
			// cache size for all screens.
			Glide.get(context).setMemoryCategory(category);
			return this;
		}
	}
}
