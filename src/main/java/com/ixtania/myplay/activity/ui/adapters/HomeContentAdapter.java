/*
 * Builds the home screen as a vertical RecyclerView of buckets, one HomeListingData per row, and
 * picks a holder for each row from its view type: carousel, promo image, continue listening,
 * banner ad, sign-in, recommended, listing and download rows. Callers change the row list through
 * setPromoUnit, updateContinueListening, appendItems, addRecommendedItems and updateSignInState,
 * and each of these ends by calling insertAdUnits. That call moves banner-ad rows back into place
 * every third position, or strips them all when Logger.canUseNetwork reports false. A Handler runs
 * autoScrollTask to advance the carousel every five seconds; releaseAdapters stops it and detaches
 * the nested adapters.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.AdManager.AdLoadListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits.AdSlot;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.carousal.RecyclerViewPager;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows are held in listingData and changed in place, so list positions shift whenever a
 * placeholder or ad row is added or removed. That is why most mutators call insertAdUnits again
 * after their own insert or remove.
 */
public class HomeContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * This is the caller's list object and is changed in place, until updateSignInState(false)
	 * swaps in a filtered copy.
	 */
	private List<HomeListingData> listingData;

	/**
	 * Holds the continue-listening items. The list is cleared and refilled rather than replaced,
	 * so each ContinueListeningAdapter built in onBindViewHolder reads this same object.
	 */
	private List<ContinueListeningItem> continueItems;

	private Activity activity;

	private ContentClickListener itemClickListener;

	private CarousalAdapter carouselAdapter;

	private ContinueListeningAdapter continueAdapter;

	private ImageLoader imageLoader;

	/**
	 * Measured height of a download row's main layout, in pixels. It stays 0 until the first
	 * measurement succeeds and is then copied to the background of every download row bound later.
	 */
	int carouselHeight = 0;

	/**
	 * Carousel holder that onCreateViewHolder made last; the auto-scroll task and releaseAdapters
	 * work on its pager.
	 */
	private CarouselViewHolder carouselHolder;

	private ContinueViewHolder continueHolder;

	/**
	 * Promo unit currently set. While it is null, updatePromoUnit inserts no promo row, the promo
	 * holder binds nothing and the banner for slot 0 starts hidden.
	 */
	private PromoUnit promoUnit;

	/**
	 * Set once, in the constructor, and cleared after the first promo image loads, so
	 * "banner_view" is posted at most once per adapter instance.
	 */
	private boolean bannerPending;

	private AdManager adManager;

	/**
	 * Placeholder row for the promo image. It is created once and reused so that indexOf can find
	 * it again when it must be removed.
	 */
	private HomeListingData promoData;

	/**
	 * Ad layouts keyed by ad row id such as "ad_unit_1". Caching them lets a rebound ad row show
	 * the ad already loaded instead of asking AdManager for a new one.
	 */
	private HashMap<String, RelativeLayout> adViews = null;
	/**
	 * Banner-ad rows keyed by "ad_unit_" plus slot number. insertAdUnits moves these same objects
	 * around the list and removes them by identity lookup.
	 */
	private HashMap<String, HomeListingData> adItems = null;

	/**
	 * Placeholder row for continue listening; it is created lazily and reused so indexOf can find
	 * it.
	 */
	private HomeListingData recentlyPlayed;

	private boolean userSignedIn = false;

    private HomeContentFragment homeCallback;

	/**
	 * Handler and autoScrollTask are field initializers, so the adapter must be built on a thread
	 * with a Looper, normally the main thread. The constructor ends with insertAdUnits, so the
	 * rows passed in already hold ad rows when they are first shown.
	 */
	public HomeContentAdapter(Activity activity, List<HomeListingData> listingData, boolean userSignedIn,HomeContentFragment homeCallback) {

		this.activity = activity;
		this.listingData = listingData;
		imageLoader = ImageLoader.getInstance(activity);
		adManager = AdManager.getInstance(activity);
		adViews = new HashMap<String, RelativeLayout>();
		bannerPending = true;
		this.userSignedIn = userSignedIn;
        this.homeCallback = homeCallback;
		insertAdUnits();
	}

	/**
	 * Height is width divided by 3.55; for example, a 1080 px wide screen gives (int) 304.2 = 304
	 * px.
	 */
	public static int calculateCarouselHeight(Activity mActivity) {
		return (int) (AppUtils.getScreenWidth(mActivity) / 3.55f);
	}

	private void setupItemView(View itemView) {
	}

	/**
	 * Puts the promo row in or takes it out, depending on promoUnit and the activity state. With
	 * an empty list it does nothing, so the unit is only stored until a later call. The activity
	 * must be a HomeActivity, or the cast on the next checks throws.
	 */
	private void updatePromoUnit() {

		int promoPosition = 0;

		if (listingData != null && listingData.size() > 0) {
			if (promoData == null) {
				promoData = new HomeListingData();
				promoData.setViewType("promo_unit");
			}

			// The promo row is shown only for a unit whose id is not -1 and only while
			// HomeActivity.isSuspended() returns true.
			if (promoUnit != null && promoUnit.getId() != -1 && ((HomeActivity) activity).isSuspended()) {
				// When row 0 is the carousel (type 1), the promo goes right after it at index 1.
				// If index 1 already has type 2, that row is only refreshed, so there is never a
				// second promo.
				if (listingData.get(0).getViewType() == 1) {
					if (listingData.size() < 2 || listingData.get(1).getViewType() != 2) {
						listingData.add(1, promoData);
						notifyItemInserted(1);
						insertAdUnits();
					} else {
						notifyItemChanged(1);
					}
				} else {
					// Without a carousel first, the promo takes index 0, unless row 0 already has
					// type 2.
					if (listingData.get(0).getViewType() != 2) {
						listingData.add(0, promoData);
						notifyItemInserted(0);
						insertAdUnits();
					} else {
						notifyItemChanged(0);
					}
				}
			} else {
				// The promo is hidden: remove the placeholder if present, then run insertAdUnits
				// again so the ads shift to fill the freed slot.
				int promoIndex = listingData.indexOf(promoData);
				if (promoIndex != -1) {
					listingData.remove(promoIndex);
					notifyItemRemoved(promoIndex);
					insertAdUnits();
				}

				// With no promo showing, the banner row in the first slot (index 0, or 1 after a
				// carousel) is marked visible and refreshed. This undoes the hidden state
				// insertAdUnits gives slot 0 while promoUnit is null.
				if (Logger.canUseNetwork(activity.getApplicationContext())) {
					promoPosition = 0;

					if (listingData.get(0).getViewType() == 1 && listingData.size() > 1) {
						promoPosition = 1;
					}

					// This local shadows the listingData field for the rest of the block; it holds
					// only the single row at promoPosition.
					HomeListingData listingData = this.listingData.get(promoPosition);
					if (listingData != null && listingData.getViewType() == 4) {
						listingData.setVisible(true);
						notifyItemChanged(promoPosition);
					}
				}
			}

		}
	}

	/**
	 * Detaches every cached ad view from the row holding it and empties the cache. When at least
	 * one was attached, a full rebind follows, so visible ad rows create new views and load fresh
	 * ads.
	 */
	private void removeAdViews() {
		if (adViews != null) {
			boolean needToReload = false;
			for (RelativeLayout adView : adViews.values()) {
				if (adView.getParent() != null) {
					((RelativeLayout) adView.getParent()).removeView(adView);
					Logger.logMessage("Removed ad view :::::::::::::");
					needToReload = true;
				}
			}
			adViews.clear();
			if (needToReload) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the live list, not a copy; changes made through it bypass the notify calls and the
	 * ad placement.
	 */
	public List<HomeListingData> getItems() {
		return listingData;
	}

	/**
	 * Stores the unit and at once inserts, refreshes or removes the promo row to match it.
	 */
	public void setPromoUnit(PromoUnit promoUnit) {
		this.promoUnit = promoUnit;

		updatePromoUnit();
	}

	/**
	 * Sets up the carousel only on its first bind, while carouselAdapter is null. Later binds
	 * change nothing, even if the row holds new content. An empty or null content list hides the
	 * carousel area.
	 */
	protected void bindCarousel(final CarouselViewHolder holder, final HomeListingData itemData) {

		if (itemData.getContent() != null && itemData.getContent().size() > 0) {
			holder.itemView.findViewById(R.id.llCarousalParent).setVisibility(View.VISIBLE);

			if (carouselAdapter == null) {

				RecyclerViewPager pager = holder.pager;

				LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
						false);
				pager.setLayoutManager(mLayoutManager);
				mLayoutManager.setSmoothScrollbarEnabled(true);

				carouselAdapter = new CarousalAdapter(activity, pager, itemData.getContent());
				carouselAdapter.setItemClickListener(itemClickListener);

				pager.setAdapter(carouselAdapter);
				pager.setHasFixedSize(true);

				pager.setLongClickable(true);

				// CarousalAdapter repeats the content so it can scroll without end. Starting near
				// the middle of that repeated range leaves room to scroll both ways.
				int itemCount = CarousalAdapter.loopMultiplier / 2;

				// Start in the middle of the looped list, aligned to the first item
				int position = itemCount % itemData.getContent().size();
				// Rounds the middle down to a multiple of the content size, so the first item
				// shows. For example, with itemCount 500 and 7 items, 500 % 7 = 3 and the start is
				// 497 = 71 × 7. If 500 is already a multiple, it is used as is.
				if (position > 0) {
					position = itemCount - position;
				} else {
					position = itemCount;
				}

				mLayoutManager.scrollToPosition(position);
				// Reports a spotlight position to analytics only after a drag by the user, not
				// after auto-scroll settles.
				pager.addOnScrollListener(new RecyclerView.OnScrollListener() {

					private int lastIndex;

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

					}

					// Set when a drag starts and cleared on each idle state, so scrolls started by
					// the auto-scroll task never count as user scrolls.
					boolean userScrolled = false;
					
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

						switch (newState) {
						case RecyclerView.SCROLL_STATE_DRAGGING:
							userScrolled = true;
							System.out.println("Spotlight Scroll SCROLL_STATE_DRAGGING ::::"+userScrolled);
							break;
						case RecyclerView.SCROLL_STATE_SETTLING:
							System.out.println("Spotlight Scroll SCROLL_STATE_SETTLING ::::"+userScrolled);
							break;
						case RecyclerView.SCROLL_STATE_IDLE:
							System.out.println("Spotlight Scroll SCROLL_STATE_IDLE ::::"+userScrolled);
							if (userScrolled) {
								// Maps the adapter position in the repeated range back to an index
								// among the real items, using modulo the original count.
								int firstVisibleIndex = RecyclerScrollListener.lastVisibleIndex(mLayoutManager)
										% carouselAdapter.getOriginalCount();
								// Reports only when the index differs from the last one reported;
								// the value reportPosition returns becomes the new baseline.
								if (lastIndex != firstVisibleIndex) {
									lastIndex = RecyclerScrollListener.reportPosition(mLayoutManager,
											AnalyticsKeys.ScreenSource.spotlight.toString(), ScreenTracker.getCurrentScreen(),
											firstVisibleIndex);
								}	
							}
							userScrolled = false;
							break;
						}

					}
				});

				// Each page change restarts the five-second timer, and this is what keeps
				// auto-scroll going. The task itself posts nothing further.
				pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
					@Override
					public void onPageChanged(int oldPosition, int newPosition) {
						Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);

						// Restores the normal scroll speed once the fast jump back to position 0,
						// made by autoScrollTask, has landed.
						if (newPosition == 0) {
							holder.pager.setMillisecondsPerInch(100);
						}
						startAutoScroll();
					}
				});

				pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
					}
				});

				// Starts the first auto-scroll. After this, onPageChanged keeps it going.
				startAutoScroll();
			}

		} else {
			holder.itemView.findViewById(R.id.llCarousalParent).setVisibility(View.GONE);
		}
	}

	public void setItemClickListener(ContentClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Adds recommended rows at the end, re-places the ads and rebinds everything.
	 */
	public void addRecommendedItems(List<HomeListingData> items) {
		Logger.logWarning("updateSignInBucket", "HomeContentAdapter :: addRecItems");
		listingData.addAll(items);
		insertAdUnits();
		notifyDataSetChanged();
	}

	/**
	 * When signed out, keeps only rows that are neither recommended nor ad rows; ids starting
	 * "ad_unit_" mark the ads. It rebuilds the list as a new copy, then re-places the ads. From
	 * here on, the caller's list object no longer receives changes.
	 */
	public void updateSignInState(boolean signIn) {
		Logger.logWarning("updateSignInBucket", "HomeContentAdapter :: :isRealUser:"+signIn);
		if (!signIn) {
			List<HomeListingData> userBckt = new ArrayList<HomeListingData>();
			Logger.logWarning("updateSignInBucket", "HomeContentAdapter :: homeListingData:"+listingData.size());
			for (int i = 0; i < listingData.size(); i++) {
				// A row with a null id is kept, because only non-null ids can match the ad prefix.
				if (!listingData.get(i).isRecommended() && (listingData.get(i).getId() == null || !listingData.get(i).getId().startsWith("ad_unit_"))) {
					userBckt.add(listingData.get(i));
				}
			}

			listingData = new ArrayList<HomeListingData>(userBckt);
			Logger.logWarning("updateSignInBucket", "HomeContentAdapter :: homeListingData 1:"+listingData.size());
		}

		insertAdUnits();

		if (getItemCount() > listingData.size() && signIn) {
			userSignedIn = true;
		} else if (getItemCount() == listingData.size() && !signIn) {
			userSignedIn = false;
		}
		Logger.logWarning("updateSignInBucket", "HomeContentAdapter :: isUserSignnedIn :"+userSignedIn);
		notifyDataSetChanged();
	}

	/**
	 * Re-places the ads, for example after the network state changed, and rebinds all rows.
	 */
	public void refresh() {
		insertAdUnits();
		notifyDataSetChanged();
	}

	/**
	 * start is the row count before the append, so the insert notice covers the new rows.
	 * insertAdUnits may then add ads among them and issue its own full refresh.
	 */
	public void appendItems(List<HomeListingData> items) {
		Logger.logWarning("updateSignInBucket", "HomeContentAdapter :: addItems");
		int start = getItemCount();

		listingData.addAll(items);

		insertAdUnits();

		notifyItemRangeInserted(start, items.size());
	}

	/**
	 * Schedules one carousel advance in five seconds. It needs a carousel adapter, holder and
	 * pager, and more than one item in the adapter. Earlier posts are cancelled first, so repeated
	 * calls never stack into several pending tasks.
	 */
	public void startAutoScroll() {
		if (carouselAdapter != null && carouselHolder != null && carouselHolder.pager != null
				&& carouselAdapter.getItemCount() > 1) {
			stopAutoScroll();

			Logger.logWarning("HomeContentListFragment", "Carousel Scrolling Start");

			handler.postDelayed(autoScrollTask, 5000);
		}
	}

	/**
	 * data must be non-null. An empty list removes the continue-listening row; a non-empty one
	 * refreshes the row or inserts it.
	 */
	public void updateContinueListening(List<ContinueListeningItem> data) {
		if (continueItems != null) {
			continueItems.clear();
		} else {
			continueItems = new ArrayList<>();
		}
		continueItems.addAll(data);

		// A placeholder row marks where the continue-listening holder goes; its own items come
		// from continueItems, not from the row.
		if (recentlyPlayed == null) {
			recentlyPlayed = new HomeListingData();
			recentlyPlayed.setViewType("recently_played");
		}

		int promoPosition = listingData.indexOf(recentlyPlayed);
		if (data.size() == 0) {
			if (promoPosition != -1) {
				listingData.remove(promoPosition);
				notifyItemRemoved(promoPosition);
				insertAdUnits();
			}
		} else {
			if (promoPosition != -1) {
				notifyItemChanged(promoPosition);
			} else {
				// Picks the insert index after any leading carousel and promo. For example,
				// [carousel, promo, X] gives 2, [promo, X] gives 1, and [carousel, X] gives 1.
				promoPosition = 0;

				// Check if carousel bucket added
				if (listingData.size() > 0 && listingData.get(0).getViewType() == 1) {
					promoPosition = 1;

					// Check Promo bucket added
					if (listingData.size() > 1 && listingData.get(1).getViewType() == 2) {
						promoPosition = 2;
					}
				}

				// Check Promo bucket added
				else if (listingData.size() > 0 && listingData.get(0).getViewType() == 2) {
					promoPosition = 1;
				}

				listingData.add(promoPosition, recentlyPlayed);
				notifyItemInserted(promoPosition);
				// The insert shifts every later row by one, so the ads are placed again.
				insertAdUnits();
			}
		}
	}

	/**
	 * Removes any pending autoScrollTask post; it is safe to call when nothing is scheduled.
	 */
	public void stopAutoScroll() {

		Logger.logWarning("HomeContentListFragment", "Carousel Scrolling Stop");
		handler.removeCallbacks(autoScrollTask);

	}

	/**
	 * Call when the screen goes away: it stops auto-scroll and detaches the carousel and
	 * continue-listening adapters from their views.
	 */
	public void releaseAdapters() {
		stopAutoScroll();

		if (carouselHolder != null) {
			carouselHolder.pager.setAdapter(null);
		}

		if (continueHolder != null) {
			continueHolder.recyclerView.setAdapter(null);
		}
	}

	// Places a banner ad bucket after every third bucket, or removes them all when ads can't be shown
	public void insertAdUnits() {
		boolean needUpdate = false;
		if (Logger.canUseNetwork(activity.getApplicationContext())) {
			if(listingData==null || listingData.size()==0){
				return;
			}
			// Ads start at index 1 when row 0 is the carousel and at index 0 otherwise. They then
			// repeat every 3 rows, leaving two rows between ads.
			int nextAdPosition;

			if (listingData.get(0).getViewType() == 1) {
				nextAdPosition = 1;
			} else {
				nextAdPosition = 0;
			}

			int adSlot = 0;
			// Check Promo bucket added
			if (listingData.size() > nextAdPosition && listingData.get(nextAdPosition).getViewType() == 2) {
				// Directly after a promo row, a type-4 row is removed. Slot 0 is then skipped, so
				// the first ad placed is "ad_unit_1", three rows further on.
				if (listingData.size() > nextAdPosition + 1 && listingData.get(1 + nextAdPosition).getViewType() == 4) {
					listingData.remove(1 + nextAdPosition);
				}

				nextAdPosition += 3;
				adSlot++;
			}

			if (listingData.size() > nextAdPosition) {

				if (adItems == null) {
					adItems = new HashMap<String, HomeListingData>();
				}
				// Example: [carousel, A, B, C, D, E] gives ad_unit_0 at 1, ad_unit_1 at 4 and
				// ad_unit_2 at 7, for 9 rows. The next index, 10, is past the end. Each insert
				// lengthens the list, so the loop test reads the current size.
				while (nextAdPosition < listingData.size()) {
					Logger.logMessage("Ad Position ::::::::::::: " + nextAdPosition);
					// An existing ad row for this slot is reused. It is inserted if missing and
					// moved if it sits at another index; one already in place makes no change.
					HomeListingData item = adItems.get("ad_unit_"+adSlot);
					if (item != null) {
						int adIndex = listingData.indexOf(item);
						if (adIndex == -1) {
							listingData.add(nextAdPosition, item);
						} else if (adIndex != -1 && adIndex != nextAdPosition) {
							listingData.remove(adIndex);
							listingData.add(nextAdPosition, item);
						}
					} else {
						HomeListingData adItem = new HomeListingData();
						// Slot 0 starts hidden while no promo unit is set; updatePromoUnit can
						// later make it visible.
						if (adSlot == 0 && promoUnit == null) {
							adItem.setVisible(false);
						} else {
							adItem.setVisible(true);
						}
						adItem.setId("ad_unit_"+adSlot);
						adItem.setViewType("banner_ad");
						adItems.put("ad_unit_"+adSlot, adItem);
						listingData.add(nextAdPosition, adItem);
					}
					nextAdPosition += 3;
					adSlot++;
				}

				// Any pass that reaches this point places at least one ad, so the rows are rebound
				// as a whole.
				if (adSlot > 0) {
					notifyDataSetChanged();
				}
			}
		} else {
			// With no network, every known ad row is removed and the cache is cleared. The next
			// online call then builds new ad rows.
			if (adItems != null) {
				for (String key : adItems.keySet()) {
					HomeListingData adItem = adItems.get(key);
					int indexOfAdItem = listingData.indexOf(adItem);
					if (indexOfAdItem != -1) {
						listingData.remove(indexOfAdItem);
						needUpdate = true;
					}
				}
				adItems.clear();
				if (needUpdate) {
					notifyDataSetChanged();
				}
			}

		}
	}

	@Override
	public int getItemCount() {
		return listingData.size();
	}

	/**
	 * The view type comes from the row's flags first: recommended with title gives 8, other
	 * recommended rows give 7, and all others use their own view type.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == listingData.size()) {
			return 6;
		} else {
			if (listingData.get(position).isRecommendedWithTitle()) {
				return 8;
			} else if (listingData.get(position).isRecommended()) {
				return 7;
			}else {
				return listingData.get(position).getViewType();
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof CarouselViewHolder) {
			bindCarousel((CarouselViewHolder) holder, listingData.get(position));
		} else if (holder instanceof PromoViewHolder) {
			final PromoViewHolder promoHolder = (PromoViewHolder) holder;
			// A listing of layout type 2 binds here too; with no promo unit set it shows nothing.
			if (promoUnit == null) {
				return;
			}
			// Binds the promo image. The click handler is set only after the image loads, so a
			// failed load leaves the banner with no click action.
			String[] imageUrls = ImageUrlHelper.getImageUrls(promoUnit.getImages(),
					6, DataManager.getScreenClass());

			if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {

				// Skips loading into a finishing activity.
				if (activity != null && !activity.isFinishing()) {
					imageLoader.loadImage(new ImageLoadCallback() {
						@Override
						public void onSuccess() {
							promoHolder.promoImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!TextUtils.isEmpty(promoUnit.getLinkUrl())) {
										AppUtils.openLink(activity, promoUnit.getLinkUrl());
										AnalyticsTracker.postPromoEvent(activity, promoUnit, "banner_click", "music_new");
									}
								}
							});
							// Posts "banner_view" only on the first successful image load.
							if (bannerPending) {
								bannerPending = false;
								if (promoUnit != null && promoUnit.getId() != -1) {
									AnalyticsTracker.postPromoEvent(activity, promoUnit, "banner_view", "music_new");
								}
							}
						}

						@Override
						public void onError() {

						}
					}, imageUrls[0], promoHolder.promoImage, R.drawable.background_home_tile_default, ImageLoader.DISPLAY_OPTIONS);
				}

			}
		} else if (holder instanceof ContinueViewHolder) {
			((ContinueViewHolder) holder).recyclerView.setLayoutManager(new LinearLayoutManager(activity,
					LinearLayoutManager.HORIZONTAL, false));
			// A new adapter over the shared continueItems list is built on each bind. The activity
			// must implement MediaItemOptionListener and ContinueListeningActionListener, or the
			// casts below throw.
			continueAdapter = new ContinueListeningAdapter(activity, continueItems);
			((ContinueViewHolder) holder).recyclerView.setAdapter(continueAdapter);
			continueAdapter.setListener((MediaItemOptionListener) activity);

			continueAdapter.setPlaylistListener((ContinueListeningActionListener) activity);

			String sName = activity.getResources().getString(R.string.title_continue_listening);

			RecyclerScrollListener.attachTo(activity, ((ContinueViewHolder) holder).recyclerView, sName);
		} else if (holder instanceof PromoAdViewHolder) {

			// Starts from the row's visible flag. Every path in the try block below then
			// overwrites it, so the flag decides only when that block throws.
			boolean haveContent = listingData.get(position).isVisible();

			// Only show the ad when the bucket above it has content
			try {
				// If the row above has no content list, for example a placeholder row, the row two
				// above decides. A type-3 row there decides by whether continueItems holds
				// anything.
				HomeListingData itemD = listingData.get(position - 1);
				if (itemD.getContent() == null) {
					// Looks two rows up only when that index is at least 1; otherwise the ad stays
					// hidden.
					if (position - 2 > 0) {
						itemD = listingData.get(position - 2);

						if (itemD.getViewType() == 3) {
							if (AppUtils.isListEmpty(continueItems)) {
								haveContent = false;
							} else {
								haveContent = continueItems.size() > 0;
							}
						} else if (itemD.getContent() == null) {
							haveContent = false;
						} else {
							haveContent = itemD.getContent().size() > 0;
						}
					} else {
						haveContent = false;
					}
				} else {
					haveContent = itemD.getContent().size() > 0;
				}
			} catch (Exception e) {
				// An ad at index 0 makes position - 1 invalid. The exception lands here, and the
				// visible flag is kept.
				Logger.logException(e);
			}

			if (haveContent) {
				final PromoAdViewHolder promoAdHolder = (PromoAdViewHolder) holder;

				promoAdHolder.adContainer.setVisibility(View.VISIBLE);

				// The ad takes the recommended background color when the row above is recommended,
				// so the two read as one block.
				boolean isPreviousRecommended = false;
				try {
					HomeListingData previousItem = listingData.get(position - 1);
					isPreviousRecommended = previousItem.isRecommended();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isPreviousRecommended) {
					promoAdHolder.itemView.setBackgroundColor(activity.getResources().getColor(
							R.color.recommended_bg_color));
				} else {
					promoAdHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
				}

				String adUnitId = listingData.get(position).getId();

				RelativeLayout adView = null;
				// Reuses a loaded ad view for this row id if one is cached; otherwise a new one is
				// made and loaded below.
				if (adViews.containsKey(adUnitId)) {
					adView = adViews.get(adUnitId);
				}

				Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null) + " :: " + adUnitId);

				if (adView == null) {
					adView = new RelativeLayout(activity);

					AdSlot adSlot;
					// Ids "ad_unit_0" to "ad_unit_3" map to Banner1 to Banner4 and "ad_unit_5"
					// maps to Banner6. Any other id, "ad_unit_4" and higher ids included, uses
					// Banner5.
					if (adUnitId.equals("ad_unit_0")) {
						adSlot = AdUnits.AdSlot.Home_Listing_Banner1;
					} else if (adUnitId.equals("ad_unit_1")) {
						adSlot = AdUnits.AdSlot.Home_Listing_Banner2;
					} else if (adUnitId.equals("ad_unit_2")) {
						adSlot = AdUnits.AdSlot.Home_Listing_Banner3;
					} else if (adUnitId.equals("ad_unit_3")) {
						adSlot = AdUnits.AdSlot.Home_Listing_Banner4;
					} else if (adUnitId.equals("ad_unit_5")) {
						adSlot = AdUnits.AdSlot.Home_Listing_Banner6;
					} else {
						adSlot = AdUnits.AdSlot.Home_Listing_Banner5;
					}

					Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + adUnitId + " :: "
							+ adSlot.get_ad_unit_id());
					// Adds 16 dp top padding when the ad loads and sets the padding to zero on
					// failure, so an empty slot takes no extra space.
					adManager.loadAd(activity, adView, adSlot, new AdLoadListener() {

						@Override
						public void onloadfail(AdSlot adSlot, RelativeLayout adContainer) {
							Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
							if (promoAdHolder.adContainer != null) {
								promoAdHolder.adContainer.setPadding(0, 0, 0, 0);
							}

						}

						@Override
						public void onloadcomplete(AdSlot adSlot, RelativeLayout adContainer) {
							Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
							if (activity != null && promoAdHolder.adContainer != null) {
								promoAdHolder.adContainer.setPadding(
										0,
										(int) activity.getResources().getDimension(R.dimen.margin_16dp),
										0,
										0);
							}
						}
					});

					// Cached before the load finishes, so a rebind while loading reuses this view
					// and does not start a second request.
					adViews.put(adUnitId, adView);
				} else {
					// A cached view with children holds a loaded ad and gets the top padding; an
					// empty one gets none.
					if (adView.getChildCount() > 0) {
						if (activity != null) {
							promoAdHolder.adContainer.setPadding(
									0,
									(int) activity.getResources().getDimension(R.dimen.margin_16dp),
									0,
									0);
						}
					} else {
						promoAdHolder.adContainer.setPadding(0, 0, 0, 0);
					}
				}
				// A view can have only one parent, so the cached ad is detached from the row it
				// was last shown in before moving here.
				if (adView.getParent() != null) {
					((RelativeLayout) adView.getParent()).removeView(adView);
				}
				promoAdHolder.adContainer.removeAllViews();
				promoAdHolder.adContainer.addView(adView);
			} else {
				PromoAdViewHolder promoAdHolder = (PromoAdViewHolder) holder;
				promoAdHolder.adContainer.setVisibility(View.GONE);
			}

		} else if (holder instanceof SignInViewHolder) {

		} else if (holder instanceof ListingViewHolder) {
			((ListingViewHolder) holder).setTitle(listingData.get(position).getTitle());
			// Listing row (type 9); it binds the title, the "more" link and the nested horizontal
			// list.
			RecyclerView recyclerView = ((RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening));

			TextView moreText = (TextView) holder.itemView.findViewById(R.id.text_more);
			// Recommended rows never show "more". Other rows show it only when they hold 10 or
			// more items; nine items hide it.
			if (listingData.get(position).isRecommended()) {
				moreText.setVisibility(View.GONE);
			} else {
				List<HomeListingContent> data = listingData.get(position).getContent();
				Logger.logWarning("HomeListingAdapter", "Name:" + listingData.get(position).getTitle() + " :: Content Size:"
						+ data.size());
				if (data.size() >= 10) {
					moreText.setVisibility(View.VISIBLE);
					moreText.setTag(listingData.get(position));
					moreText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (itemClickListener != null && view.getTag() != null) {
								// A row of type "22" opens the show-more view; other rows go to
								// onListingClicked. Either way, the cached ad views are then
								// dropped.
								if (listingData.get(position).getType().equalsIgnoreCase("22")) {
									itemClickListener
											.showMoreBucket((HomeListingData) view.getTag(), "home");
								} else {
									itemClickListener.onListingClicked((HomeListingData) view.getTag());
								}
							}
							removeAdViews();
						}
					});
				} else {
					moreText.setVisibility(View.GONE);
				}
			}

			recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(),
					LinearLayoutManager.HORIZONTAL, false));
			// A nested adapter is set only for rows of type "22". It reuses the holder's adapter
			// when that is a HomeListingAdapter6; otherwise it builds a new one with the menu
			// hidden.
			if (listingData.get(position).getType().equalsIgnoreCase("22")) {

				if (((ListingViewHolder) holder).adapter != null
						&& ((ListingViewHolder) holder).adapter instanceof HomeListingAdapter6) {
					HomeListingAdapter6 adapter = (HomeListingAdapter6) ((ListingViewHolder) holder).adapter;

					Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: " + position);
					adapter.setListener(itemClickListener);
					adapter.setListingData(listingData.get(position));
				} else {
					HomeListingAdapter6 adapter = new HomeListingAdapter6(activity, listingData.get(position));
					adapter.setHideMenu(true);
					Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Added :: " + position);
					adapter.setListener(itemClickListener);
					recyclerView.setAdapter(adapter);
				}
			}
			// Attaches scroll tracking to the nested list, keyed by the row title.
			RecyclerScrollListener.attachTo(activity, recyclerView, listingData.get(position).getTitle());
		} else if (holder instanceof DownloadViewHolder) {

			Logger.logWarning("Position", "Stored Position:" + ((DownloadViewHolder) holder).storedPosition
					+ " :: ORG Pos: " + position);
			((DownloadViewHolder) holder).setTitle(listingData.get(position).getTitle());
			// Download and playlist row (types 10 and 11). With no content, the container is
			// hidden and binding stops here.
			final HomeListingData homeListingData = listingData.get(position);
			List<HomeListingContent> data = homeListingData.getContent();

			if (data == null || data.size() == 0) {
				((DownloadViewHolder) holder).downloadContainer.setVisibility(View.GONE);
				return;
			} else {
				((DownloadViewHolder) holder).downloadContainer.setVisibility(View.VISIBLE);
			}

			RecyclerView recyclerView = ((RecyclerView) holder.itemView
					.findViewById(R.id.recycler_view_continue_listening));

			TextView moreText = (TextView) holder.itemView.findViewById(R.id.text_more);
			// "more" opens the offline view for "userMydownload" rows and the playlists tab for
			// "userMyplaylist" rows; other types do nothing but drop the ad views.
			if (data.size() >= 10) {
				moreText.setVisibility(View.VISIBLE);
				moreText.setTag(listingData.get(position));
				moreText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (itemClickListener != null && view.getTag() != null) {
							if (listingData.get(position).getType().equalsIgnoreCase("userMydownload")) {
								if (HomeActivity.instance != null) {
									HomeActivity.instance.showOfflineFragment();
								}
							} else if (listingData.get(position).getType().equalsIgnoreCase("userMyplaylist")) {
								if (HomeActivity.instance != null) {
									HomeActivity.instance.openPlaylistFragment(PlaylistsFragment.BY_ME_TAB);
								}
							}

						}
						removeAdViews();
					}
				});
			} else {
				moreText.setVisibility(View.GONE);
			}

			// The nested list uses white text, with a HomeListingAdapter5 that is reused when the
			// holder already has one.
			recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(),
					LinearLayoutManager.HORIZONTAL, false));
			if (((DownloadViewHolder) holder).contentAdapter != null
					&& ((DownloadViewHolder) holder).contentAdapter instanceof HomeListingAdapter5) {
				HomeListingAdapter5 adapter = (HomeListingAdapter5) ((DownloadViewHolder) holder).contentAdapter;
				adapter.setTextColor(activity.getResources().getColor(R.color.white));
				Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: " + position);
				adapter.setItemClickListener(itemClickListener);
				adapter.setListingData(listingData.get(position));
			} else {
				HomeListingAdapter5 adapter = new HomeListingAdapter5(activity, listingData.get(position));
				adapter.setTextColor(activity.getResources().getColor(R.color.white));
				adapter.setItemClickListener(itemClickListener);
				recyclerView.setAdapter(adapter);
			}

			// Match the background image height to the content row once it has been measured
			if (carouselHeight == 0) {
				// The first download row measures its main layout 200 ms after binding, when
				// layout has usually run, and saves that height. A height of 0 leaves the field
				// unset, so a later bind tries again.
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							int height = ((DownloadViewHolder) holder).mainLayout.getHeight();
							if (height > 0) {
								carouselHeight = height;
								((DownloadViewHolder) holder).background.getLayoutParams().height = carouselHeight;
								((DownloadViewHolder) holder).background.requestLayout();
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}, 200);
			} else {
				// Once a height is known, it is applied to the background right away, with no
				// delay.
				try {
					((DownloadViewHolder) holder).background.getLayoutParams().height = carouselHeight;
					((DownloadViewHolder) holder).background.requestLayout();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			// Only "userMydownload" and "userMyplaylist" rows set a background. They load the
			// row's image URL over a placeholder chosen by type, or show just the placeholder when
			// there is no URL.
			if (homeListingData.getType().equalsIgnoreCase("userMydownload")
					|| homeListingData.getType().equalsIgnoreCase("userMyplaylist")) {
				String url = homeListingData.getImageUrl();
				if (TextUtils.isEmpty(url)) {
				}

				final int placeHolder = homeListingData.getType().equalsIgnoreCase("userMydownload") ? R.drawable.ic_bucket_my_download_bg
						: R.drawable.ic_bucket_my_playlists_bg;
				if (!TextUtils.isEmpty(url)) {
					imageLoader.loadImage(new ImageLoadCallback() {

						@Override
						public void onSuccess() {
							((DownloadViewHolder) holder).background.requestLayout();
						}

						@Override
						public void onError() {

						}
					}, url, ((DownloadViewHolder) holder).background, placeHolder);
				} else {
					((DownloadViewHolder) holder).background.setImageResource(placeHolder);
				}
			}
			RecyclerScrollListener.attachTo(activity, recyclerView, listingData.get(position).getTitle());
		} else if (holder instanceof RecommendedViewHolder) {
			Logger.logWarning("Position", "Stored Position:" + ((RecommendedViewHolder) holder).storedPosition
					+ " :: ORG Pos: " + position);
			((RecommendedViewHolder) holder).setTitle(listingData.get(position).getTitle());
			RecyclerView recyclerView = ((RecyclerView) holder.itemView
					.findViewById(R.id.recycler_view_continue_listening));

			TextView moreText = (TextView) holder.itemView.findViewById(R.id.text_more);
			// Recommended rows (types 7 and 8, and unknown types) bind like listing rows, but
			// "more" also handles "userMydownload". They always set a HomeListingAdapter5,
			// whatever the row type.
			if (listingData.get(position).isRecommended()) {
				moreText.setVisibility(View.GONE);
			} else {
				List<HomeListingContent> data = listingData.get(position).getContent();
				Logger.logWarning("HomeListingAdapter", "Name:" + listingData.get(position).getTitle() + " :: Content Size:"
						+ data.size());
				if (data.size() >= 10) {
					moreText.setVisibility(View.VISIBLE);
					moreText.setTag(listingData.get(position));
					moreText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (itemClickListener != null && view.getTag() != null) {
								if (listingData.get(position).getType().equalsIgnoreCase("22")) {
									itemClickListener
											.showMoreBucket((HomeListingData) view.getTag(), "home");
								} else if (listingData.get(position).getType().equalsIgnoreCase("userMydownload")) {
									if (HomeActivity.instance != null) {
										HomeActivity.instance.showOfflineFragment();
									}
								} else {
									itemClickListener.onListingClicked((HomeListingData) view.getTag());
								}
							}
							removeAdViews();
						}
					});
				} else {
					moreText.setVisibility(View.GONE);
				}
			}

			recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(),
					LinearLayoutManager.HORIZONTAL, false));
			if (((RecommendedViewHolder) holder).contentAdapter != null
					&& ((RecommendedViewHolder) holder).contentAdapter instanceof HomeListingAdapter5) {
				HomeListingAdapter5 adapter = (HomeListingAdapter5) ((RecommendedViewHolder) holder).contentAdapter;
				Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: " + position);
				adapter.setItemClickListener(itemClickListener);
				adapter.setListingData(listingData.get(position));
			} else {
				HomeListingAdapter5 adapter = new HomeListingAdapter5(activity, listingData.get(position));
				adapter.setItemClickListener(itemClickListener);
				recyclerView.setAdapter(adapter);
			}
			RecyclerScrollListener.attachTo(activity, recyclerView, listingData.get(position).getTitle());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;

		// The carousel and continue-listening holders are reused while detached, so the carousel
		// keeps its pager and its single adapter.
		if (viewType == 1) {
			// Types 1 and 3 reuse one holder each while it is not shown, so bindCarousel,
			// startAutoScroll and releaseAdapters act on the carousel and continue-listening row
			// last made. A second one asked while the first is shown (a change animation) is new.
			if (carouselHolder != null && carouselHolder.itemView.getParent() == null) {
				holder = carouselHolder;
			} else {
				View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_carousal,
						null);

				holder = carouselHolder = new CarouselViewHolder(item);
				item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
						RecyclerView.LayoutParams.WRAP_CONTENT));
			}
		} else if (viewType == 2) {
			// Sets the promo image width to the screen width minus two tile margins and its height
			// to a quarter of that. For example, 1080 - 2 × 32 = 1016 px wide gives 254 px high.
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_promo_unit, null);

			holder = new PromoViewHolder(item);
			int width = (int) (HomeActivity.displayMetrics.widthPixels - 2 * activity.getResources().getDimension(
					R.dimen.home_music_tile_margin));
			((PromoViewHolder) holder).promoImage.getLayoutParams().width = width;
			((PromoViewHolder) holder).promoImage.getLayoutParams().height = width / 4;

		} else if (viewType == 3) {
			// Same reuse rule as the carousel holder above.
			if (continueHolder != null && continueHolder.itemView.getParent() == null) {
				holder = continueHolder;
			} else {
				View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_music_continue_listening,
						null);

				holder = continueHolder = new ContinueViewHolder(item);
				item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
						RecyclerView.LayoutParams.WRAP_CONTENT));

				setupItemView(continueHolder.itemView);
			}
		} else if (viewType == 4) {
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
			holder = new PromoAdViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
		} else if (viewType == 6) {
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_signin, null);

			holder = new SignInViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
		} else if (viewType == 8) {
			View item = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_home_content_listing_rec_with_title, null);

			holder = new RecommendedViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
		} else if (viewType == 7) {
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing_rec,
					null);

			holder = new RecommendedViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
		} else if (viewType == 9) {
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing,
					null);

			holder = new ListingViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
			setupItemView(holder.itemView);
		}
		else if (viewType == 10 || viewType == 11) {
			// Types 10 and 11 share one download layout; the type string picks the behaviour at
			// bind time.
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing_download,
					null);

			holder = new DownloadViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
			setupItemView(((DownloadViewHolder)holder).mainLayout);
		}
		else {

			// Any other type, 5 included, falls back to a recommended holder with the plain
			// listing layout.
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
			holder = new RecommendedViewHolder(item);
			item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
			setupItemView(holder.itemView);
		}
		return holder;
	}

	/**
	 * Runs on the Looper of the thread that built the adapter. Only one autoScrollTask is pending
	 * at a time, because startAutoScroll removes it before posting.
	 */
	Handler handler = new Handler();
	Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (carouselAdapter != null && carouselHolder != null && carouselHolder.pager != null) {
					// On the last adapter position, it sets a fast speed of 25 ms per inch and
					// jumps back to 0. onPageChanged restores 100 when position 0 arrives.
					// Otherwise it moves one page forward.
					if (carouselAdapter.getItemCount() == carouselHolder.pager.getCurrentPosition() + 1) {
						carouselHolder.pager.setMillisecondsPerInch(25);
						carouselHolder.pager.smoothScrollToPosition(0);
					} else {
						carouselHolder.pager.smoothScrollToPosition(carouselHolder.pager.getCurrentPosition() + 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Holds the carousel pager and the section shortcut buttons above it. Each button turns a
	 * click into a content item with a section type id.
	 */
	private class CarouselViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

		public RecyclerViewPager pager;

		public CarouselViewHolder(View itemView) {
			super(itemView);
			pager = (RecyclerViewPager) itemView.findViewById(R.id.vpRecyclerView);
			// This local shadows the adapter's carouselHeight field; it sizes only the carousel
			// area, using the screen-width formula.
			int carouselHeight = calculateCarouselHeight(activity);

			((LinearLayout) itemView.findViewById(R.id.llCarousalParent)).getLayoutParams().height = carouselHeight;
			// The button layout with the TV section, and its click handlers, is used only when the
			// stored country id equals "IN", ignoring case.
			if (AppPreferences.getInstance(activity).getCountryId().equalsIgnoreCase("IN")) {
			View sectionButtons = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_home_sections_with_tv, null);
			((LinearLayout) itemView.findViewById(R.id.ll_section_buttons)).addView(sectionButtons);

			itemView.findViewById(R.id.iv_section_music_tv).setOnClickListener(this);
			itemView.findViewById(R.id.tv_section_music_tv).setOnClickListener(this);
			}
			else {
			View sectionButtons = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_home_sections_without_tv, null);
			((LinearLayout) itemView.findViewById(R.id.ll_section_buttons)).addView(sectionButtons);
			}
			if (HomeActivity.instance != null) {
                // While currentPosition is 0, the button row's height is read in a post after
                // layout, when it is no longer 0, and saved. Only then is the recommended slider
                // shown; otherwise it is shown at once.
                if (HomeActivity.instance.currentPosition == 0) {
                    final View sectionButtons = itemView.findViewById(R.id.ll_section_buttons);
                    sectionButtons.post(new Runnable() {
                        @Override
                        public void run() {
                            if (HomeActivity.instance != null && homeCallback != null) {
                                HomeActivity.instance.currentPosition = sectionButtons.getHeight();
                                homeCallback.showRecommendedSlider();
                            }
                        }
                    });
                } else if (homeCallback != null) {
                    homeCallback.showRecommendedSlider();
                }
			}

			itemView.findViewById(R.id.iv_section_playlist).setOnClickListener(this);
			itemView.findViewById(R.id.tv_section_playlist).setOnClickListener(this);

			itemView.findViewById(R.id.iv_section_video).setOnClickListener(this);
			itemView.findViewById(R.id.tv_section_video).setOnClickListener(this);

			itemView.findViewById(R.id.iv_section_radio).setOnClickListener(this);
			itemView.findViewById(R.id.tv_section_radio).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The ids are not constants in this build, so an if chain stands where a switch was.
			int id = v.getId();
			// Each pair of image and text views maps to one section type id, which is passed to
			// handleContentClick; nothing happens without a listener.
			if (id == R.id.iv_section_music_tv || id == R.id.tv_section_music_tv) {
				if (itemClickListener != null) {
					HomeListingContent content = new HomeListingContent();
					content.setTypeId("section_linear_tv");
					itemClickListener.handleContentClick(content);
				}
			} else if (id == R.id.iv_section_playlist || id == R.id.tv_section_playlist) {
				if (itemClickListener != null) {
					HomeListingContent content = new HomeListingContent();
					content.setTypeId("section_playlists");
					itemClickListener.handleContentClick(content);
				}
			} else if (id == R.id.iv_section_video || id == R.id.tv_section_video) {
				if (itemClickListener != null) {
					HomeListingContent content = new HomeListingContent();
					content.setTypeId("section_videos");
					itemClickListener.handleContentClick(content);
				}
			} else if (id == R.id.iv_section_radio || id == R.id.tv_section_radio) {
				if (itemClickListener != null) {
					HomeListingContent content = new HomeListingContent();
					content.setTypeId("section_radio");
					itemClickListener.handleContentClick(content);
				}
			}
		}
	}

	/**
	 * Footer row that opens the login screen for result, with request code 1002 and source extras
	 * set to "Home Page End".
	 */
	private class SignInViewHolder extends RecyclerView.ViewHolder {

		public SignInViewHolder(View itemView) {
			super(itemView);
			itemView.findViewById(R.id.button_signin).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("login_source", "Home Page End");
					intent.putExtra("argument_home_activity",
							"home_activity");
					intent.putExtra(
							"flurry_source",
							"Home Page End");
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					activity.startActivityForResult(intent, 1002);
				}
			});
		}
	}

	private class RecommendedViewHolder extends RecyclerView.ViewHolder {

		public int storedPosition;

		public RecyclerView.Adapter contentAdapter;

		public RecommendedViewHolder(View itemView) {
			super(itemView);
		}

		public void setTitle(String title) {
			((TextView) itemView.findViewById(R.id.text_title)).setText(title);
		}
	}

	/**
	 * Holds the views that onBindViewHolder resizes and fills for download and playlist rows.
	 */
	private class DownloadViewHolder extends RecyclerView.ViewHolder {

		public int storedPosition;

		public RecyclerView.Adapter  contentAdapter;
		public LinearLayout mainLayout;
		public RelativeLayout downloadContainer;
		public ImageView background;

		public DownloadViewHolder(View itemView) {
			super(itemView);
			downloadContainer = (RelativeLayout) itemView.findViewById(R.id.rlDownloadContent);
			background = (ImageView) itemView.findViewById(R.id.ivBg);
			mainLayout = (LinearLayout) itemView.findViewById(R.id.llMain);
		}

		public void setTitle(String title) {
			((TextView) itemView.findViewById(R.id.text_title)).setText(title);
		}
	}

	private class ListingViewHolder extends RecyclerView.ViewHolder {

		public RecyclerView.Adapter adapter;

		public ListingViewHolder(View itemView) {
			super(itemView);
		}

		public void setTitle(String title) {
			((TextView) itemView.findViewById(R.id.text_title)).setText(title);
		}
	}

	/**
	 * Holds the horizontal list that gets a fresh ContinueListeningAdapter on each bind.
	 */
	private class ContinueViewHolder extends RecyclerView.ViewHolder {

		private RecyclerView recyclerView;

		public ContinueViewHolder(View itemView) {
			super(itemView);

			recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_continue_listening);
		}
	}

	public static class PromoViewHolder extends RecyclerView.ViewHolder {

		public ImageView promoImage;

		public PromoViewHolder(View itemView) {
			super(itemView);
			promoImage = (ImageView) itemView.findViewById(R.id.iv_promo);

		}

	}

	/**
	 * adContainer holds at most one ad view; onBindViewHolder clears it before adding the cached
	 * or new ad.
	 */
	public static class PromoAdViewHolder extends RecyclerView.ViewHolder {

		public RelativeLayout adContainer;

		public PromoAdViewHolder(View itemView) {
			super(itemView);
			adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
		}

	}

}
