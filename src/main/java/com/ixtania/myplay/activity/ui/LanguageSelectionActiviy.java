/*
 * Lets the user pick between one and three content languages from a three-column grid and saves
 * the choice. onCreate calls fetchLanguages. When a stored silent-user request exists, it asks for
 * the language list at once. Otherwise it first saves preferences, and the reply to that store
 * request may carry language ids to preselect before the list is requested. Replies come back
 * through onSuccess/onFailure, keyed by transaction id. The list reply fills allLanguages and
 * selectedLanguages through applyLanguages. Those two lists are shared with the inner adapter,
 * whose tiles toggle selection in place. The accept button saves the selection, broadcasts the
 * change and finishes with a result.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Language;
import com.ixtania.myplay.activity.request.SilentUserRequest;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageSelectionActiviy extends AppCompatActivity implements ResponseListener{
	private DataManager dataManager;
	/**
	 * Must be true when the list reply arrives; onSuccess ignores the language list otherwise.
	 */
	public boolean fetchPending = true;
	/**
	 * Tells onSuccess whether the store reply should be used to read preselected ids and trigger
	 * the list request.
	 */
	public boolean isStoreRequest = true;
	/**
	 * Set only after the list reply is applied; until then the accept button just shows a "please
	 * wait" toast.
	 */
	private boolean languagesLoaded = false;
	private List<Language> selectedLanguages;
	/**
	 * Previously saved selection keyed by language id; used for preselection and to tell new picks
	 * from existing ones.
	 */
	private HashMap<String, String> savedLanguages;
	/**
	 * Ids returned by the store reply; when present, they take priority over savedLanguages for
	 * preselection.
	 */
	private ArrayList<String> languageIds;
	private List<Language> allLanguages;
	private ProgressBar progressBar;
	private Bundle intentExtras;
	private String screenName;
	public static String screenExtraKey = "screen";
	public static String storeChangedExtraKey = "is_store_changed";
	RecyclerView languageRecyclerView;
	RecyclerView.LayoutManager layoutManager;
	LanguageAdapter adapter;
	/**
	 * Show an {@link com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog} with text messages.
	 * 
	 * @param titleResId
	 *            The title text.
	 * @param messageResId
	 *            The message text.
	 */
	private void showAlertDialog(final String titleResId, final String messageResId) {
		try {
			// A dialog cannot be shown on a finishing activity, so it is skipped, and any other
			// failure is only logged.
			if (!isFinishing()) {
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle(AppUtils.getLocalizedText(this, titleResId));
			
			dialog.setMessage(AppUtils.getLocalizedText(this, messageResId)).setCancelable(true)
					.setNegativeButton(AppUtils.getLocalizedText(this, getString(R.string.exit_dialog_text_ok)), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			dialog.show();
				}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	private void applyLanguages(Map<String, Object> response) {
		// The list is null only after onDestroy, so a reply arriving after destruction is dropped.
		if (allLanguages != null) {
			allLanguages = (List<Language>) response.get("result_key_object_language_items");
			// Preselection: a language is preselected if its id is in the store reply's ids, or,
			// when no ids came back, if its id is a key in the saved map.
			if(null != languageIds && languageIds.size() > 0){
				for (Language language : allLanguages) {
					if(languageIds.indexOf(language.getId()) != -1)
					selectedLanguages.add(language);
				}
				HashMap<String, String> languageList = new HashMap<String, String>();
				String selectedLanguage = "";
				for (Language selectedItem : selectedLanguages) {
					languageList.put(selectedItem.getId(), selectedItem.getName());
					if (TextUtils.isEmpty(selectedLanguage))
						selectedLanguage = selectedItem.getName();
					else
						selectedLanguage += "," + selectedItem.getName();
				}
			}else{
			for (Language language : allLanguages) {
				if (savedLanguages.containsKey(language.getId())) {
					selectedLanguages.add(language);
				}
			}
				}
			// The adapter shares allLanguages and selectedLanguages by reference, so toggles made
			// through toggleLanguageSelection show up in the adapter's selectedList.
			adapter = new LanguageAdapter(this, allLanguages, selectedLanguages);
			languageRecyclerView.setAdapter(adapter);
		}
	
	}

	/**
	 * Returns false for positions past the end, and once onDestroy has nulled allLanguages; image
	 * callbacks that land late therefore do nothing.
	 */
	private boolean isLanguageSelected(int position) {
		try {
			if (allLanguages != null && allLanguages.size() > position) {
				Language language = allLanguages.get(position);
				if (language != null && selectedLanguages.contains(language)) {
					return true;
				}else{
					return false;
				}
			}
		}catch (Exception e){
			Logger.logException(e);
		}
		return false;
	}

	/**
	 * Returns 0 when deselected, 1 when selected, and -1 when refused. For example, with three
	 * languages already chosen, tapping a fourth shows the limit dialog and leaves the list
	 * unchanged.
	 */
	private int toggleLanguageSelection(int langPosition) {
		int status = -1;
		Language language = allLanguages.get(langPosition);
		if (selectedLanguages.contains(language)) {
			selectedLanguages.remove(language);
			status =  0;
		} else if (selectedLanguages.size() >= 3) {
			status = -1;
			showAlertDialog("", getString(R.string.language_select_message));
		} else {
			selectedLanguages.add(language);
			status = 1;
		}

		return status;
	}
	private void requestLanguageList() {
		showProgress("");
		// Re-arms fetchPending so the coming list reply is applied.
		fetchPending = true;
		dataManager.getLanguages(this,this);
	}
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// return form network setting.
		if (requestCode == 1001){
			if (AppUtils.isOnline()) {
			fetchLanguages();
			} else {
				finish();
			}
		}
	}

	private void fetchLanguages(){
		if(null != SilentUserRequest.getStored(this)){
			isStoreRequest = false;
			requestLanguageList();
		}else{
			showProgress("");
			isStoreRequest = true;
			dataManager.savePreferences(this);
		}
	}

	@Override
	public void onBackPressed() {
		// From the "onapp" screen Back ends with RESULT_CANCELED so the caller sees no selection
		// was made.
		if(screenName.equalsIgnoreCase("onapp")) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = DataManager.getInstance(this);
		// The theme has to be set before setContentView inflates the views for it to take effect.
		if (dataManager.getAppPreferences().isDarkTheme()) {
			setTheme(R.style.AppThemeLanguageDark);
		}
		setContentView(R.layout.activity_language_selection_activiy);
		allLanguages = new ArrayList<Language>();
		selectedLanguages = new ArrayList<Language>();
		savedLanguages = dataManager.getLanguages();
		languageRecyclerView = (RecyclerView) findViewById(R.id.language_recyclerview);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Three columns, matching the tile width the adapter computes by dividing the usable width
		// by three.
		layoutManager = new GridLayoutManager(this,3);
		languageRecyclerView.setLayoutManager(layoutManager);
		intentExtras = getIntent().getExtras();
		screenName = intentExtras.getString(screenExtraKey);
		languageRecyclerView.setHasFixedSize(true);
		languageRecyclerView.setItemAnimator(new DefaultItemAnimator());
		fetchLanguages();
		((Button) findViewById(R.id.btnAccept)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Three cases come before saving. Before the list has loaded, a toast is shown. If
				// it loaded but is empty, the screen cancels. If nothing is selected, a dialog
				// asks for at least one language.
				if (!languagesLoaded || null == allLanguages || allLanguages.size() <= 0) {
					if (!languagesLoaded) {
						AppUtils.makeToast(LanguageSelectionActiviy.this, LanguageSelectionActiviy.this.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
					} else {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				} else {
					if (selectedLanguages.size() < 1) {
						showAlertDialog("",getString(R.string.min_language_select_message));
					} else {
						dataManager.getAppPreferences().setLanguageSelectionDone(true);

						HashMap<String, String> languageList = new HashMap<String, String>();
						String allSelectedLanguage = "";
						String languageIDS = "";
						// Starts true and turns false as soon as any selected id is already saved,
						// so it stays true only when every pick is new.
						boolean isNewLanguagesAdded = true;

						for (Language selectedItem : selectedLanguages) {
							languageList.put(selectedItem.getId(), selectedItem.getName());

							// Builds comma-joined names and ids in selection order; for picks with
							// ids "a","b" and names "X","Y" this gives "a,b" and "X,Y".
							if (TextUtils.isEmpty(allSelectedLanguage)) {
								allSelectedLanguage = selectedItem.getName();
								languageIDS = selectedItem.getId();
							}else {
								allSelectedLanguage += "," + selectedItem.getName();
								languageIDS += "," + selectedItem.getId();
							}
							// A per-language analytics event is sent for every pick when nothing
							// was saved before, and otherwise only for picks not in the saved map;
							// the action differs for the "setting" screen.
							if (TextUtils.isEmpty(dataManager.getAppPreferences().getSavedLanguageIds())) {
								String Action =screenName.equals("setting")?AnalyticsKeys.Category.Language.toString()  : AnalyticsKeys.Action.OnBoardingLanguage.toString();
								AnalyticsTracker.logEventWithValue(AnalyticsKeys.Category.Language.toString(),
										Action, selectedItem.getName(),
										0l);
							} else if (!savedLanguages.containsKey(selectedItem.getId())) {
								String Action = screenName.equals("setting")?AnalyticsKeys.Category.Language.toString() : AnalyticsKeys.Action.OnBoardingLanguage.toString();
								AnalyticsTracker.logEventWithValue(AnalyticsKeys.Category.Language.toString(),
										Action, selectedItem.getName(),
										0l);
							}

							if (savedLanguages.containsKey(selectedItem.getId())) {
								isNewLanguagesAdded = false;
							}
						}
						if (null != languageList) {
							if (screenName.equals("setting") || screenName.equals("right_menu")) {
								AppboyTracker.logEvent(LanguageSelectionActiviy.this, AppboyTracker.LanguageChanged, "");
								CommonAnalytics.trackLanguageChanged();
							}

							// The tracker receives both the new map and the old saved map before
							// the new one overwrites it in saveLanguages.
							AppboyTracker.setLanguages(LanguageSelectionActiviy.this, languageList, savedLanguages);
							dataManager.saveLanguages(languageList);
							// The comma-joined ids and the all-new flag go to the server-side
							// update; an all-new selection also resets the update state to 0.
							dataManager.updateLanguageSelection(LanguageSelectionActiviy.this, languageIDS,isNewLanguagesAdded);

							if (isNewLanguagesAdded) {
								dataManager.getAppPreferences().setLanguageUpdateState(0);
							}
						}
						Intent intent = new Intent();
						// The broadcast carries the comma-joined names so receivers can react to
						// the language change.
						intent.setAction("preference_change");
						intent.putExtra("preference_change", true);
						intent.putExtra("selectedLanguage", allSelectedLanguage);

						sendBroadcast(intent);

						setResult(Activity.RESULT_OK);

						finish();
					}
				}
			}
		});


		// Callers set this extra to have a toast about language selection shown on entry.
		if (getIntent().getBooleanExtra(storeChangedExtraKey, false)) {
			AppUtils.makeToast(this, getString(R.string.message_language_selection), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears and nulls the shared lists so late callbacks see null and stop early in
		// applyLanguages and isLanguageSelected.
		languageRecyclerView = null;
		selectedLanguages.clear();
		selectedLanguages = null;
		savedLanguages.clear();
		savedLanguages = null;
		allLanguages.clear();
		allLanguages = null;
		adapter = null;

	}

	@Override
	public void onFailure(int transactionId,ErrorType errorType, String errorMessage) {
		// Store language request
		if (transactionId == 200408) {
			// A failed store request is not shown to the user; it falls through to asking for the
			// language list directly.
			dataManager.getLanguages(LanguageSelectionActiviy.this,LanguageSelectionActiviy.this);
		}
		// Language list request
		else if(transactionId == 200214){
			try {
				hideProgress();
				if (!isFinishing()) {
					CustomAlertDialog dialog = new CustomAlertDialog(this);
					// Not cancelable, so the user must choose settings (returning through
					// onActivityResult with 1001) or cancel, which closes with RESULT_CANCELED.
					dialog.setMessage(R.string.language_screen_error_no_connectivity).setCancelable(false).setPositiveButton(AppUtils.getLocalizedText(this, getString(R.string.popup_button_settings)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intentSettings = new Intent(Settings.ACTION_SETTINGS);
							startActivityForResult(intentSettings, 1001);
							dialog.cancel();
						}
					}).setNegativeButton(AppUtils.getLocalizedText(this, getString(R.string.cancel)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							setResult(Activity.RESULT_CANCELED);
							finish();
							dialog.cancel();
						}
					});
					dialog.show();

				}
			} catch (Exception e) {
				Logger.logException(e);
			}


			}
		}

	@Override
	public void onStart(int transactionId) {

	}

	@Override
	public void onSuccess(final int transactionId, final Map<String, Object> response) {
			if (transactionId == 200408) {
			try{
			// The store reply is used only when fetchLanguages took the save-preferences route;
			// then any returned ids are kept and the list is requested.
			if (isStoreRequest) {
				if(response.containsKey("response")) {
					languageIds = (ArrayList<String>)response.get("response");
				}

				requestLanguageList();
			}
				}catch(Exception e){
					Logger.logException(e);
				}
		}else if (transactionId == 200214) {
			try {
				if (fetchPending) {
					applyLanguages(response);
					hideProgress();
					languagesLoaded = true;
				}

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Parses each colour string in order into a top-to-bottom gradient with rounded corners; a
	 * string Color.parseColor cannot read makes it throw.
	 */
	public GradientDrawable createGradientDrawable(List<String> gradientColors) {
		int size = gradientColors.size();
		int colors[] = new int[size];
		for (int i = 0; i < gradientColors.size(); i++) {
			colors[i] = Color.parseColor(gradientColors.get(i));
		}
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradient.setCornerRadius(getResources().getDimension(R.dimen.margin_7dp));
		return gradient;
	}

	public void hideProgress() {
		if (null != progressBar) {
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.GONE);
		}
	}

	public void showProgress(String message) {
		try {
			if (!isFinishing()) {
				if (null != progressBar) {
					// Only a GONE bar is made visible, and hideProgress only hides a VISIBLE one,
					// so repeated calls are harmless.
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Binds one tile per entry of the shared language list, with square tiles sized to fit three
	 * per row.
	 */
	public class LanguageAdapter extends RecyclerView.Adapter {
		private List<Language> languages;
		private ImageLoader imageLoader;
		private Context context;
		private List<Language> selectedList;
		DisplayMetrics metrics;
		int tileWidth;

		public LanguageAdapter(Context context,List<Language> languages,List<Language> selectedList) {
			this.context = context;
			this.languages = languages;
			this.imageLoader = ImageLoader.getInstance(context);
			this.selectedList = selectedList;
			Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Subtracts three language margins and one tile margin from the screen width, then
			// splits the rest three ways. For example, 1080 px minus 3×72 minus 30 leaves 834,
			// giving tiles of 278 px.
			int width = metrics.widthPixels-(int)getResources().getDimension(R.dimen.margin_language_24dp)*3 - (int)getResources().getDimension(R.dimen.home_music_tile_margin);
			tileWidth = width /3;
			Logger.logMessage("Language tile width ::::::::::::::::::: " + tileWidth);
		}

		@Override
		public int getItemCount() {
			return languages.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			LanguageViewHolder mHolder = (LanguageViewHolder) holder;
			mHolder.bindLanguage(languages.get(position), position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View cell = LayoutInflater.from(context).inflate(R.layout.language_selection_child, parent, false);
			return new LanguageViewHolder(cell);
		}

		public class LanguageViewHolder extends RecyclerView.ViewHolder{
			
			ImageView selectedImage;
			ImageView unselectedImage;
			LanguageTextView titleText;
			RelativeLayout imageContainer;
			Language language;
			boolean selectImageLoaded = false;
			boolean unselectImageLoaded = false;

			public LanguageViewHolder(View itemView) {
				super(itemView);

				selectedImage = (ImageView) itemView.findViewById(R.id.img_language_select);
				unselectedImage = (ImageView) itemView.findViewById(R.id.img_language_unselect);
				titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
				imageContainer = (RelativeLayout) itemView.findViewById(R.id.rl_img);
				// The container is forced square at the computed tile width; this assumes its
				// parent is a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
				params.height = tileWidth;
				params.width = tileWidth;
				imageContainer.setLayoutParams(params);
			}

			public void bindLanguage(Language obj, final int langPosition) {
				this.language = obj;
				Logger.logFine("Select",""+obj.getSelectedImageUrl());
				Logger.logFine("UnSelect",""+obj.getUnselectedImageUrl());
				// Each image callback decides the title's visibility only for the image matching
				// the tile's current state. The title hides when that image loads and shows when
				// it fails. The loaded flags are kept for the click handler.
				imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
					@Override
					public void onSuccess() {
						selectImageLoaded = true;
						if (isLanguageSelected(langPosition)) {
							titleText.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onError() {
						if (isLanguageSelected(langPosition)) {
							titleText.setVisibility(View.VISIBLE);
						}

					}
				}, obj.getSelectedImageUrl(), selectedImage, createGradientDrawable(obj.getGradientColors()), com.ixtania.myplay.activity.util.ImageLoader.DEFAULT_TAG);

				imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
					@Override
					public void onSuccess() {
						unselectImageLoaded = true;
					if (!isLanguageSelected(langPosition)) {
								titleText.setVisibility(View.GONE);
							}

					}

					@Override
					public void onError() {
						if (!isLanguageSelected(langPosition)) {
							titleText.setVisibility(View.VISIBLE);
						}
					}
				}, obj.getUnselectedImageUrl(), unselectedImage, R.drawable.image_language_unselected,com.ixtania.myplay.activity.util.ImageLoader.DEFAULT_TAG);
					titleText.setText(obj.getName());

				imageContainer.setTag(this);

				if (selectedList.contains(obj)) {
					selectedImage.setVisibility(View.VISIBLE);
					unselectedImage.setVisibility(View.INVISIBLE);
				} else {
					selectedImage.setVisibility(View.INVISIBLE);
					unselectedImage.setVisibility(View.VISIBLE);
				}

				imageContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LanguageViewHolder holder = (LanguageViewHolder) v.getTag();
						// The position is read at click time rather than reusing langPosition, so
						// it reflects where the holder sits now.
						int languagePosition = getPosition();
						int status = toggleLanguageSelection(languagePosition);
						// Swaps the two images to match the new state, and shows the title only if
						// that state's image never loaded; status -1 changes nothing.
						if (status == 0) {
							holder.selectedImage.setVisibility(View.INVISIBLE);
							holder.unselectedImage.setVisibility(View.VISIBLE);
							if (unselectImageLoaded) {
								titleText.setVisibility(View.GONE);
							}else{
								titleText.setVisibility(View.VISIBLE);
							}
						} else if (status == 1) {
							holder.selectedImage.setVisibility(View.VISIBLE);
							holder.unselectedImage.setVisibility(View.INVISIBLE);
							if (selectImageLoaded) {
								titleText.setVisibility(View.GONE);
							}else{
								titleText.setVisibility(View.VISIBLE);
							}
						}

					}
				});
			}
		}
	}
}
