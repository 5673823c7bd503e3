/*
 * Shows and edits the options of a mood radio: mood, language, genre, tempo and an era year range.
 * setupViews binds a Discover object taken from the parent FullMusicPlayerFragment or, failing
 * that, from PlayerService.instance, and keeps a copy of it as the saved state. The populate
 * methods build radio-button rows inside FlowLayouts, and their click handlers write each choice
 * straight into that live Discover. The era RangeBar maps tick indices to year labels and also
 * writes a new Era into it. When Apply is pressed, hasChanges compares the live object with the
 * saved copy field by field, logs analytics for each changed field, and asks the parent to start
 * the mood radio only if something differs.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.Era;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoryGenre;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.StatusListener;
import com.ixtania.myplay.activity.ui.dialog.LanguageDialogFragment;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsAction2;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsScreen;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.FlowLayout;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoverOptionsFragment extends Fragment {

	private AppPreferences settings;
	/**
	 * Live options object shared with the parent fragment or the player service; every selection
	 * handler mutates it directly, so edits are visible wherever that object is referenced.
	 */
	private Discover discover;
	/**
	 * Copy of discover taken each time it is bound in setupViews or refresh; hasChanges diffs
	 * against it, so it holds the state before the user's edits.
	 */
	private Discover savedDiscover;
	private MusicCategoriesResponse musicCategories;
	
	private TextView languageText;
	
	/**
	 * Currently chosen mood; populateMoods uses it to pre-check a button, and mood clicks replace
	 * it.
	 */
	private Mood mood;
	private List<Mood> moods = new ArrayList<Mood>();
	private String genre;
	private DataManager moodDataManager;
	
	private TextView eraFromText;
	private TextView eraSeparatorText;
	private TextView eraToText;
	private TextView eraMinText;
	private TextView eraCurrentText;
	private RangeBar rangeBar;
	
	/**
	 * Width in pixels of the mood label, cached here and in AppPreferences; every option item is
	 * laid out at half this width.
	 */
	int moodItemWidth;
	Era era;
	/**
	 * Years under the two range-bar pins, updated by the slider listener.
	 */
	private int eraFromYear;
	private int eraToYear;
	/**
	 * Year label for each range-bar tick index, stored as decimal strings; the slider listener
	 * parses them back to years.
	 */
	String[] moodTempoLabels;
	/**
	 * Inflated layout, kept across onCreateView calls so the same views are reused.
	 */
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Maps a tempo to its display string; any value other than LOW, MEDIUM or HIGH, including
	 * null, falls back to the auto label.
	 */
	private String tempoLabel(Tempo tempo) {
		String text = getActivity().getString(R.string.discovery_tempo_auto);
		if(tempo == Tempo.LOW)text = getActivity().getString(R.string.discovery_tempo_low);
		else if(tempo == Tempo.MEDIUM)text = getActivity().getString(R.string.discovery_tempo_medium);
		else if(tempo == Tempo.HIGH)text = getActivity().getString(R.string.discovery_tempo_high);
		return text;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation. On reuse it is first detached from
		// its old parent when it still has one, because such a View cannot be added to a new
		// container. setupViews runs again in both branches so listeners and data are rebound.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_discovery_options_new, container,
					false);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) AppUtils.getParentView(rootView);
			if (parent != null) {
				parent.removeView(rootView);
			}
            setupViews();
		}
		return rootView;
	}
	
	/**
	 * Shows a single year when from equals to, hiding the separator and the second label;
	 * otherwise both ends are shown with the separator, e.g. from 1980 to 1995 fills both labels.
	 */
	private void setEraText(int from, int to) {
		if(from != to) {
			eraSeparatorText.setVisibility(View.VISIBLE);
			eraToText.setVisibility(View.VISIBLE);
			eraFromText.setText(Era.formatYear(from));
			eraToText.setText(Era.formatYear(to));
		}
		else {
			eraSeparatorText.setVisibility(View.GONE);
			eraToText.setVisibility(View.GONE);
			eraFromText.setText(Era.formatYear(from));
		}
	}
	

	/**
	 * Re-checks the tempo buttons so only the one tagged with the current tempo stays checked;
	 * buttons are found by tag, which relies on populateTempos having tagged each with its Tempo
	 * value.
	 */
	private void checkTempoButtons(ArrayList<Tempo> tempos) {
	
		Tempo selectedTempo = getSelectedTempo();
		for(int counter = 0; counter < tempos.size(); counter++) {
			Tempo tempo = tempos.get(counter);
			RadioButton rb  = (RadioButton) rootView.findViewWithTag(tempo);
			if(selectedTempo != null && selectedTempo == tempo) rb.setChecked(true); else rb.setChecked(false);
		}
			
	}

	/**
	 * Same approach as checkTempoButtons for genre names: a button is checked only when discover's
	 * genre is non-empty and equals its tag.
	 */
	private void checkGenreButtons(List<String> list) {
		for(int counter = 0; counter < list.size(); counter++) {
			String name = list.get(counter);
			RadioButton rb  = (RadioButton) rootView.findViewWithTag(name);
			if(!TextUtils.isEmpty(discover.getGenre()) && name.equals(discover.getGenre())) rb.setChecked(true); else rb.setChecked(false);
		}
	}

	/**
	 * Resolves the item width in three steps: the cached field, then the stored preference, then
	 * the measured width of the mood label. A measured width is 0 before the first layout pass; 0
	 * is returned but not written to preferences, so a later call measures again.
	 */
	private int getItemWidth() {
		int width = 0;
		if(moodItemWidth > 0) width = moodItemWidth; 
		else{
			moodItemWidth = settings.getMoodItemWidth();
			if(moodItemWidth > 0) width = moodItemWidth;
			else { 
				moodItemWidth = ((TextView) rootView.findViewById(R.id.tvMoodLable)).getWidth();
				if(moodItemWidth > 0) settings.setMoodItemWidth(moodItemWidth);
				width = moodItemWidth;
			}
		}
		return width;
	}
	
	
	private void setupViews() {
		settings = AppPreferences.getInstance(getActivity());
		// The parent fragment is the first source of the Discover item and categories;
		// PlayerService's current item is used only when the parent gives none.
		if(getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
			discover = ((FullMusicPlayerFragment) getParentFragment()).getDiscoverItem();
			musicCategories = ((FullMusicPlayerFragment) getParentFragment()).getMusicCategories();
		}
		
		if(discover == null && PlayerService.instance != null && PlayerService.instance.discover != null) discover = PlayerService.instance.discover;
		
		// Categories missing from the parent are read from the cache and also handed to the
		// parent.
		if(musicCategories == null) {
			CacheStore cacheStore = new CacheStore(getActivity());
			musicCategories = cacheStore.getMusicCategories();
			if(getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
				((FullMusicPlayerFragment) getParentFragment()).setMusicCategories(musicCategories);
			}
		}
		
		languageText = (TextView) rootView.findViewById(R.id.tvLanguage);
		moodDataManager = DataManager.getInstance(getActivity());
		
		rootView.findViewById(R.id.llDetails).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
			}
			
		});
		
		rootView.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Apply does nothing unless hasChanges reports a difference; hasChanges itself
				// logs an analytics event for each changed field, so every press with changes logs
				// them again.
				if(hasChanges()){
					AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Apply.toString(), "", 0);
					if(getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
						((FullMusicPlayerFragment) getParentFragment()).playMoodRadio();
					}
				} 
			}
			
		});
		
		// The copy is taken before any edit, so it is the baseline for hasChanges; mood, genre and
		// era are also kept in fields for the populate methods and the era slider.
		if(discover != null) {
			savedDiscover = discover.copy();
			mood = discover.getMood();
			genre = discover.getGenre();
			era = discover.getEra();
			languageText.setText(discover.getLanguage());
		}
		
		// The label has no width until laid out, so the lists are built in a runnable posted to
		// it, which runs after layout when getItemWidth can measure a real width. Errors there are
		// logged rather than thrown.
		moodItemWidth = getItemWidth();
		((TextView) rootView.findViewById(R.id.tvMoodLable)).post(new Runnable() {

			@Override
			public void run() {
				try {
					moodItemWidth = getItemWidth();
					populateMoods();
					populateGenres();
					populateTempos();
				} catch (Exception e) {
					Logger.logException(e);
				}
				
			}
			
		});
		
		
		// The language picker opens only once categories are known, since the dialog is set up
		// with them.
		rootView.findViewById(R.id.llLanguage).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(musicCategories != null) showLanguageDialog();
			}
			
		});
		
		// Slider setup reads the era field assigned above, so it must run after discover has been
		// bound.
		setupEraSlider();
		
		
	}

	/**
	 * Rebuilds the mood buttons from DataManager's list, clearing old views first so repeated
	 * calls from setupViews or refresh do not duplicate them.
	 */
	private void populateMoods() {
		try {
			if(moodItemWidth == 0) moodItemWidth = getItemWidth();
			FlowLayout moodFlowLayout = (FlowLayout)rootView.findViewById(R.id.flMood);
			
			moodFlowLayout.removeAllViews();
			
			int width = moodItemWidth/2;
			
			moods = moodDataManager.getMoods();
			
			for(int counter = 0; counter < moods.size(); counter++) {
				final Mood item = moods.get(counter);
				
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.item_mood_flow_layout, null);
				final RadioButton rb = ((RadioButton) view.findViewById(R.id.rb));
				
				((LinearLayout) view).setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				rb.setTag(item);
				rb.setText(item.getName());
				
				// Matching rule for the initial check: a mood with id 0 must match on both id and
				// name, any other mood matches on id or on name alone. E.g. a saved mood with id 0
				// named Happy checks only an item with id 0 named Happy, while id 5 named Happy
				// checks the item with id 5 and also any item named Happy.
				boolean isSelectedByServerString = false;
				if(mood != null) {
					if(mood.getId() == 0) {
						isSelectedByServerString = mood.getId() == item.getId() && mood.getName().equals(item.getName());
					}
					else {
						isSelectedByServerString = mood.getId() == item.getId() || mood.getName().equals(item.getName());
					}
				}
				if(mood != null && isSelectedByServerString ) {
					rb.setChecked(true);
				}
				else {
					rb.setChecked(false);
				}
				// A click records the tagged mood in both the field and discover, then
				// updateMoodSelection re-checks the whole set so only the clicked mood stays
				// checked.
				rb.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(rb.isChecked()) {
							mood = (Mood) rb.getTag();
							discover.setMood(mood);
							updateMoodSelection();
						}
					}
					
				});
				
				moodFlowLayout.addView(view);
			}
			
		} catch (Exception e) {

			Logger.logException(e);
		}
	}
	
	/**
	 * Unlike the initial check in populateMoods, this needs both id and name to match, so only the
	 * exact clicked item stays checked.
	 */
	private void updateMoodSelection() {
		for(int counter = 0; counter < moods.size(); counter++) {
			Mood item = moods.get(counter);
			RadioButton radioButton = (RadioButton) rootView.findViewWithTag(item);
			if(mood.getId() == item.getId() && mood.getName().equals(item.getName())) radioButton.setChecked(true) ;else radioButton.setChecked(false);
		}
	}
	
	/**
	 * On a non-empty language from the dialog, the genre is cleared, since populateGenres lists
	 * genres per language, and the genre row is rebuilt for the new language.
	 */
	private void showLanguageDialog() {
		final LanguageDialogFragment fragment = LanguageDialogFragment.newInstance();
		fragment.setup(getActivity(), musicCategories, new StatusListener(){

			@Override
			public void onStatusUpdate(String message) {
				if(!TextUtils.isEmpty(message)){
					discover.setLanguage(message);
					discover.setGenre("");
					languageText.setText(message);
					populateGenres();
				}
			}
		});
		
		fragment.show(getChildFragmentManager(), "LanguageSelectedDialog");
	}
	
	
	/**
	 * Genre buttons are shown only when the language is exactly "English"; for any other language,
	 * or none, the row is hidden.
	 */
	private void populateGenres() {
		
		try {
			FlowLayout genresFlowlLayout = (FlowLayout)rootView.findViewById(R.id.flGenre);
			genresFlowlLayout.removeAllViews();
			
			if(discover.getLanguage() != null && discover.getLanguage().equals("English")) {

				genresFlowlLayout.setVisibility(View.VISIBLE);
				
				if(moodItemWidth == 0) moodItemWidth = getItemWidth();
				List<MusicCategoryGenre> genresData = musicCategories.getGenres();
				
				int width = moodItemWidth/2;
				
				final List<String> genres = new ArrayList<String>();
				// Takes the first category whose language matches and whose genre list is
				// non-empty; later matches are ignored.
				if(genresData != null && genresData.size() > 0) {
					for(MusicCategoryGenre category: genresData) {
						if(discover.getLanguage().equals(category.getLanguage()) && category.getGenres()!=null && category.getGenres().size() > 0){
							genres.addAll(category.getGenres());
							break;
						}
					}
				}
				
				if(genres.size() > 0) {
					for(int counter = 0; counter < genres.size(); counter++) {
						final String item = genres.get(counter);
						
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View view = inflater.inflate(R.layout.item_mood_flow_layout, null);
						final RadioButton rb = ((RadioButton) view.findViewById(R.id.rb));
						
						((LinearLayout) view).setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
						
						rb.setTag(item);
						rb.setText(item);
						
						
						if(!TextUtils.isEmpty(discover.getGenre()) && item.equals(discover.getGenre())) {
							rb.setChecked(true);
						}
						else {
							rb.setChecked(false);
						}
						// A click stores the tag as the genre in both the field and discover, then
						// re-checks the list so only that name stays checked.
						rb.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								if(rb.isChecked()) {
									genre = (String) rb.getTag();
									discover.setGenre(genre);
									checkGenreButtons(genres);
								}
							}
							
						});
						
						genresFlowlLayout.addView(view);
					}
				}
			}
			else {
				genresFlowlLayout.setVisibility(View.GONE);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Binds the era labels and range bar, then builds the tick labels and places the pins on the
	 * current era.
	 */
	private void setupEraSlider() {
		eraFromText = (TextView) rootView.findViewById(R.id.discovery_era_time_from);
		eraSeparatorText = (TextView) rootView.findViewById(R.id.discovery_era_time_separator);
		eraToText = (TextView) rootView.findViewById(R.id.discovery_era_time_to);
		eraMinText = (TextView) rootView.findViewById(R.id.discovery_era_slider_ruler_text_time_minumum_year);
		eraCurrentText = (TextView) rootView.findViewById(R.id.discovery_era_slider_ruler_text_time_current_year);
		rangeBar = (RangeBar)rootView.findViewById(R.id.rangebar1);
		// Reads the years at the pin indices from the label array and writes a new Era into
		// discover; any failure is ignored, leaving the previous era in place.
		rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener(){

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex,
					int rightPinIndex) {
				
                        try {
							eraFromYear = Integer.parseInt(moodTempoLabels[leftPinIndex]);
							eraToYear = Integer.parseInt(moodTempoLabels[rightPinIndex]);
							eraFromText.setText(Era.formatYear(eraFromYear));
							eraToText.setText(""+eraToYear);
						    
							era = new Era(eraFromYear,eraToYear);
							discover.setEra(era);
						} catch (Exception e) {

						}
				
			}
			
		});
		// Without an era the full default range is used, so the pins start at both ends.
		if(era == null) era = new Era(Era.getDefaultFrom(), Era.getDefaultTo());
		eraFromYear = era.getStart();
		eraToYear = era.getEnd();
		
		eraMinText.setText(Era.formatYear(Era.getDefaultFrom()));
		eraCurrentText.setText(Era.formatYear(Era.getDefaultTo()));
		setEraText(era.getStart(), era.getEnd());
		
		// one tick per decade up to the middle year, then one tick per year
		int tickCount = ((Era.getDefaultMiddle()-Era.getDefaultFrom())/10)+(Era.getDefaultTo()-Era.getDefaultMiddle())+1;
		Logger.logInfo("mEra.getDefaultTo()", ""+Era.getDefaultTo());
		Logger.logInfo("mEra.getDefaultMiddle()", ""+Era.getDefaultMiddle());
		Logger.logInfo("mEra.getDefaultFrom()", ""+Era.getDefaultFrom());
		rangeBar.setTickCount(tickCount);
		rangeBar.setTickHeight(10);
		// Label layout, e.g. with from 1950, middle 1990 and to 2000: tickCount is 40/10 + 10 + 1
		// = 15, indices 0 to 3 get 1950, 1960, 1970 and 1980, and indices 4 to 14 get 1990 through
		// 2000, with j advancing only in the yearly part.
		moodTempoLabels = new String[tickCount];
		
		Logger.logInfo("tickCount", ""+tickCount);
		// A pin stays at index 0 when its era year equals no label, e.g. a start of 1955 falling
		// between decade ticks.
		int leftPinIndex = 0, rightPinIndex = 0;
		for(int index = 0, j=0;index < tickCount ;index++){
			if(index < ((Era.getDefaultMiddle()-Era.getDefaultFrom())/10))
				moodTempoLabels[index] = ""+(Era.getDefaultFrom()+(index*10));
			else
			{
				moodTempoLabels[index] = ""+(Era.getDefaultMiddle()+j);
				j++;
			}
			
			//if value at this position matches with the year of selected from year then change its value
			if(era.getStart()==Integer.parseInt(moodTempoLabels[index]))
				leftPinIndex = index;
			if(era.getEnd()==Integer.parseInt(moodTempoLabels[index]))
				rightPinIndex = index;
				Logger.logInfo("era_year:"+index, moodTempoLabels[index]);
		}
		
		// Pins are placed last, so the labels exist before any index-change callback reads them.
		rangeBar.setThumbIndices(leftPinIndex,rightPinIndex);
	}
	
	/**
	 * Builds the four fixed tempo buttons in AUTO, LOW, MEDIUM, HIGH order, checking the one
	 * returned by getSelectedTempo.
	 */
	private void populateTempos() {
		try {
			if(moodItemWidth == 0) moodItemWidth = getItemWidth();
			final ArrayList<Tempo> tempos = new ArrayList<Tempo>();
			tempos.add(Tempo.AUTO);tempos.add(Tempo.LOW);tempos.add(Tempo.MEDIUM);tempos.add(Tempo.HIGH);
			FlowLayout tempoFlowlLayout = (FlowLayout)rootView.findViewById(R.id.flTempo);
			tempoFlowlLayout.removeAllViews();
			
			int width = moodItemWidth/2;
			final Tempo selectedTempo = getSelectedTempo();
			for(int counter = 0; counter < tempos.size(); counter++) {
				final Tempo item = tempos.get(counter);
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.item_mood_flow_layout, null);
				final RadioButton rb = ((RadioButton) view.findViewById(R.id.rb));
				
				((LinearLayout) view).setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        	   
				rb.setTag(item);
				rb.setText(tempoLabel(item));
				if(selectedTempo != null && selectedTempo == item) rb.setChecked(true); else rb.setChecked(false);
				rb.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// A click replaces discover's tempo list with just this tempo, then
						// re-checks the group.
						if(rb.isChecked()) {
							List<Tempo> selectedTempos = new ArrayList<Tempo>();
							selectedTempos.add(item);
							discover.setTempos(selectedTempos);
							checkTempoButtons(tempos);
						}
						
					}
				});
				
 				tempoFlowlLayout.addView(view);
			}
					
		} catch (Exception e) {

			Logger.logException(e);
		}
	}
	
	
	/**
	 * Only the first tempo in the list counts; an empty or null list reads as AUTO.
	 */
	private Tempo getSelectedTempo() {
		List<Tempo> tempos = discover.getTempos();
		if(tempos != null && tempos.size() > 0) return tempos.get(0);
		return Tempo.AUTO;
	}
	
	/**
	 * Same rule applied to the saved copy, so a list holding only AUTO and an empty list compare
	 * equal in hasChanges.
	 */
	private Tempo getSavedTempo() {
		if(savedDiscover != null) {
			List<Tempo> tempos = savedDiscover.getTempos();
			if(tempos != null && tempos.size() > 0) return tempos.get(0);
		}
		return Tempo.AUTO;
	}
	
	/**
	 * Starts as changed and clears that when both hold the same Era object or eras with equal
	 * start and end; e.g. saved 1980 to 1995 against a new Era of 1980 to 1995 is no change. A
	 * found change logs an Era event with the edited era's label. Without both Discover objects it
	 * reports a change.
	 */
	private boolean hasEraChanged() {
		boolean hasChanges = true;
		if(savedDiscover != null && discover != null) {
			if(savedDiscover.getEra() == discover.getEra()) hasChanges = false;
			Era saved = savedDiscover.getEra();
			Era modified = discover.getEra();
			if(saved != null && modified != null && saved.getStart() == modified.getStart() && saved.getEnd() == modified.getEnd()) hasChanges = false;
			if(hasChanges){
				AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Era.toString(), modified.getLabel(), 0);
			}
		}
		return hasChanges;
	}
	
	private void trackMoodChange() {
		if(discover != null) {
			Mood selectedMood = discover.getMood();
			if(selectedMood != null) {
				selectedMood.getName();
			} 
		}
	}


	/**
	 * Logs one Tempo analytics event naming the first tempo in discover's list.
	 */
	private void trackTempoChange() {
		if(discover != null) {
			Tempo tempo = discover.getTempos().get(0);
			if(tempo != null){
				if(tempo == Tempo.AUTO)AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsAction2.Auto.toString(), 0); 
				else if(tempo == Tempo.HIGH)AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsAction2.High.toString(), 0);
				else if(tempo == Tempo.LOW)AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsAction2.Low.toString(), 0);
				else if(tempo == Tempo.MEDIUM)AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsAction2.Medium.toString(), 0);
			}
		}
	}
	
	/**
	 * Rebinds only when the parent now holds a different Discover object from the one bound here;
	 * the same object means the views already reflect it.
	 */
	public void refresh() {
		FullMusicPlayerFragment fullMusicPlayerFragment = null;
		if(getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
			fullMusicPlayerFragment = (FullMusicPlayerFragment) getParentFragment();
		}
		if(fullMusicPlayerFragment != null && 
				discover != null && fullMusicPlayerFragment.getDiscoverItem() != null && discover == fullMusicPlayerFragment.getDiscoverItem()) return;
		settings = AppPreferences.getInstance(getActivity());
		if(getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment) {
			discover = ((FullMusicPlayerFragment) getParentFragment()).getDiscoverItem();
		}
		if(discover == null && PlayerService.instance != null && PlayerService.instance.discover != null) discover = PlayerService.instance.discover;
		
		// Rebinding takes a new saved copy, so edits made before a refresh no longer count as
		// changes.
		if(discover != null) {
			savedDiscover = discover.copy();
			mood = discover.getMood();
			genre = discover.getGenre();
			era = discover.getEra();
			languageText.setText(discover.getLanguage());
			moodItemWidth = getItemWidth();
			
			populateMoods();
			populateGenres();
			populateTempos();
		}
	}
	
	public Discover getDiscover() {
		return discover;
	}
	
	/**
	 * Compares the saved copy with the live object field by field: mood by name, first tempo,
	 * language, genre and era. Each comparison runs even after a change is found, so every changed
	 * field logs its own analytics event. Returns false when either object is missing or both are
	 * the same object.
	 */
	public boolean hasChanges() {
		boolean hasChanges = false;
		if(savedDiscover != null && discover != null) {
			if(savedDiscover == discover) return hasChanges;
			
			
			
			// Mood counts as unchanged only when both moods exist and share a name; two null
			// moods, or one missing, count as changed.
			boolean check = savedDiscover.getMood() == discover.getMood();
			if(savedDiscover.getMood() != null && discover.getMood() != null && savedDiscover.getMood().getName().equals(discover.getMood().getName())) check = false;
			else {
				trackMoodChange();
				check = true;
			}
			hasChanges = hasChanges || check;
			
			
			check = getSavedTempo() == getSelectedTempo();
			if(check) check = false;
			else {
				check = true;
				trackTempoChange();
			}

			
			if(!hasChanges) hasChanges = check;
			
			// Language and genre are compared with equals called on the saved copy's values, so
			// those values must be non-null in the copy.
			check = savedDiscover.getLanguage().equals(discover.getLanguage());
			if(check) check = false;
			else {
				AnalyticsTracker.logEventWithValue(AnalyticsScreen.MoodRadio.toString(), AnalyticsAction.Language.toString(), discover.getLanguage(), 0);
				check = true;
			}
			if(!hasChanges) hasChanges = check;
			
			check = savedDiscover.getGenre().equals(discover.getGenre());
			if(!hasChanges) hasChanges = !check;
			
			// Era is checked last through hasEraChanged, which is called here whenever both
			// objects exist and so may log its own event.
			check = hasEraChanged();
			if(!hasChanges) hasChanges = check;
		}
		return hasChanges;
	}

}
