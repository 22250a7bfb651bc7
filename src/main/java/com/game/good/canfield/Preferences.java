/*
 * Settings screen for the game. It shows a preference hierarchy, checks edits, keeps summaries and
 * enabled states in sync with stored values, and returns a result intent to its caller. Below API
 * 11 the activity inflates and hosts the preferences itself. From API 11 it hosts
 * MyPreferenceFragment, which calls back into this activity once its views exist. In both paths
 * setEventListener installs validators and setSummary refreshes the display, and getPreference
 * sends every lookup to whichever container is active. Win counts shown in the statistics entries
 * come from GameStats.
 */
package com.game.good.canfield;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

public class Preferences  extends PreferenceActivity implements OnSharedPreferenceChangeListener{

	/**
	 * Result intent built by setIntent at the end of onCreate, before the user can change
	 * anything; the language listener later adds the restart flag to this same object, which was
	 * already passed to setResult.
	 */
	Intent intent;
	/**
	 * Statistics source; setSummary calls load() on it before reading win counts, so the summary
	 * reflects the latest stored data.
	 */
	GameStats stats;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Applying the locale before any preference XML is inflated means titles and entries
		// resolve in the chosen language.
		setLanguage();
		stats = new GameStats(this);
		// The fragment API exists only from API 11, so older devices use the deprecated
		// activity-hosted preferences and wire listeners immediately.
		if(Build.VERSION.SDK_INT < 11 ) {
			addPreferencesFromResource(R.xml.preferences);
			setEventListener();
			setSummary();
		}
		else {
			MyPreferenceFragment fragment = new MyPreferenceFragment();
			// The fragment needs this activity to run setEventListener and setSummary from its
			// onActivityCreated, because its preferences only exist once the fragment has inflated
			// them.
			fragment.setPreferences(this);
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
		// Runs on both paths so a result is always set, even if the user leaves without changing
		// anything.
		setIntent();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Only the activity-hosted path registers here; on the fragment path the fragment
		// registers itself in its own onResume, and each registration is undone in the matching
		// onPause.
		if(Build.VERSION.SDK_INT < 11) getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onPause() {

		super.onPause();
		if(Build.VERSION.SDK_INT < 11) 	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 

	}
	
	/**
	 * Attaches change validators to the editable preferences. A listener that returns false
	 * rejects the edit, and the old stored value stays.
	 */
	void setEventListener(){
		
		//--------------------------------
		// interface(animation)
		//--------------------------------	

		((ListPreference)getPreference("animation")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				// The listener runs before the new value is stored, so inside setAnimation the
				// animation list still holds the previous choice; that is how it tells a real
				// change from a refresh.
				return setAnimation(String.valueOf(newValue));
		     }
		});
		
		((EditTextPreference)getPreference("animation_rate")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				// Accepts only a whole number inside the inclusive bounds held in the two string
				// resources.
				return changeValueRange(preference, newValue, R.string.pd_animation_rate_min, R.string.pd_animation_rate_max);
		     }
		});
		
		((EditTextPreference)getPreference("frame_rate")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				// number=true and zero=false: the frame rate must be a positive integer without a
				// leading zero, and it has no upper bound.
				return changeValue(preference, newValue, true, false);
		     }
		});
		
		//--------------------------------
		// interface(background)
		//--------------------------------
		
		((ListPreference)getPreference("background")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				// Like animation, the new choice is compared with the still-stored old one, and
				// preset colours are copied into the RGB fields.
				return setBackground(String.valueOf(newValue));
		     }
		});
		
		((EditTextPreference)getPreference("bg_color_red")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				return changeValueRange(preference, newValue, R.string.pd_bg_color_red_min, R.string.pd_bg_color_red_max);
		     }
		});
		
		((EditTextPreference)getPreference("bg_color_green")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				return changeValueRange(preference, newValue, R.string.pd_bg_color_green_min, R.string.pd_bg_color_green_max);
		     }
		});
		
		((EditTextPreference)getPreference("bg_color_blue")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				return changeValueRange(preference, newValue, R.string.pd_bg_color_blue_min, R.string.pd_bg_color_blue_max);
		     }
		});
		
		//--------------------------------
		// sound 
		//--------------------------------
		((EditTextPreference)getPreference("sound_volume")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				return changeValueRange(preference, newValue, R.string.pd_sound_volume_min, R.string.pd_sound_volume_max);
		     }
		});
		
		//--------------------------------
		// display 
		//--------------------------------
		((CheckBoxPreference)getPreference("title_bar")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				// Accepted after enabling or disabling the timer and move-counter options that
				// depend on the title bar.
				return setTitleBar((Boolean)newValue);
		     }
		});
		
		((EditTextPreference)getPreference("zoom_width")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				return changeValueRange(preference, newValue, R.string.pd_zoom_min, R.string.pd_zoom_max);
		     }
		});
		
		((EditTextPreference)getPreference("zoom_height")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
		        
				return changeValueRange(preference, newValue, R.string.pd_zoom_min, R.string.pd_zoom_max);
		     }
		});
		
		//--------------------------------
		// language
		//--------------------------------
		((ListPreference)getPreference("language")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	     	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A language change cannot be applied to this screen in place, so the caller is
				// told to restart and the screen closes; returning true still lets the new value
				// be saved.
				intent.putExtra(GeneralActivity.INTENT_KEY_RESTART, true);
				finish();
		        
				return true;
		     }
		});
	}
	
	/**
	 * Reads the stored language code (a numeric string, with the default from resources) and picks
	 * a locale. It returns early when the code is unknown or the language already matches the
	 * process default, so the configuration is updated only on a real switch.
	 */
	void setLanguage() {
		
		String defaultLanguage = getStringById(R.string.pd_language);
		String language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", defaultLanguage);
		// The system configuration, not this app's, so "auto" follows the device setting even
		// after an earlier override.
		Locale locale = Resources.getSystem().getConfiguration().locale;
		
		switch (Integer.parseInt(language)) {
		
		case GameSettings.LANGUAGE_AUTO :
			   //system
			if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
				locale = Locale.JAPANESE;
			}
		break;
		
		case GameSettings.LANGUAGE_DEFAULT :
			//English
			locale = Locale.ENGLISH;
		break;
		
		case GameSettings.LANGUAGE_JAPANESE :
			//Japanese
			locale = Locale.JAPANESE;
		break;
		
		default :
			locale = null;
		break;
		}
		
		if (locale == null) return;
		if (Locale.getDefault().getLanguage().equals(locale.getLanguage())) return;

		// Changes both the JVM default and this activity's resource configuration, so later
		// getString calls use the new language.
		Locale.setDefault(locale);
		Configuration newConfig = getResources().getConfiguration();
		newConfig.locale = locale;
		getResources().updateConfiguration(newConfig, null);
	}
	
	
	/**
	 * Copies the replay flag and file name from the launching intent into the result, so the
	 * caller gets them back unchanged. RESULT_OK is set at once, so even a plain back press
	 * returns OK with these extras.
	 */
	void setIntent() {
		
		intent = new Intent();
		intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY, getIntent().getBooleanExtra(GeneralActivity.INTENT_KEY_REPLAY, false));
		intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME, getIntent().getStringExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME));
		setResult(RESULT_OK, intent); 
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

		if(Build.VERSION.SDK_INT < 11) setSummary();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
		// On the fragment path the fragment's own onPreferenceTreeClick handles clicks, so the
		// activity only reports them as consumed.
		if(Build.VERSION.SDK_INT < 11) return setPreferenceClickEvent(preference);
		return true;
    }       
	
	/**
	 * Opens the reset confirmation or the wins dialog by key; every key, matched or not, returns
	 * true.
	 */
	public boolean setPreferenceClickEvent(Preference preference) {
		 
        if (preference.getKey().equals("reset")) {
        	showDialogReset();
        }
        else if(preference.getKey().equals("games_won")) {
        	showDialogGamesWon();
        }
		return true;
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must answer; only "yes" resets, and "no" just
	 * closes it.
	 */
	void showDialogReset() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_alert)
		       .setTitle(R.string.p_reset)
			   .setMessage(R.string.msg_reset)
			   .setCancelable(false)
			   .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
					 
					 @Override
					 public void onClick(DialogInterface dialog, int number) {
						 
						resetSettings();
					 }
			   })
			   .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
					 
					 @Override
					 public void onClick(DialogInterface dialog, int number) {
					 }
		
			   }).show();		
	}
	
	
	/**
	 * Fills the statistics layout with wins for the random and solvable levels, then a total taken
	 * from the array form of getWins over both game-type IDs.
	 */
	void showDialogGamesWon() {
		
		View view;
		TextView textView;
		long total;
		int array[] = new int[2];
		int gameType;
		// レイアウトファイルから、Viewを取得する
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.stats_games, (ViewGroup)findViewById(R.id.layout_root));
		total = 0; 
		gameType = stats.getGameTypeID(GameSettings.LEVEL_RANDOM);
		setStatsGamesWon(view, R.id.level_random, gameType);
		// The same IDs written to the per-level rows are collected here, so the total covers
		// exactly the two levels shown above it.
		array[0] = gameType;

		gameType = stats.getGameTypeID(GameSettings.LEVEL_SOLVABLE);
		setStatsGamesWon(view, R.id.level_solvable, gameType);
		array[1] = gameType;
		total = stats.getWins(array);
		
		textView = (TextView)view.findViewById(R.id.total);
		textView.setText(String.valueOf(total));

		new AlertDialog.Builder(this)
		 // ViewをAlertDialogとして表示
		 .setView(view)
		 .setTitle("")
		 // キャンセルを無効に
		 .setCancelable(false)
		 .setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
			 
			 @Override
			 public void onClick(DialogInterface dialog, int number) {
			  }
			 }).show();
		}

	/**
	 * Looks up the wins for one game type and writes them into the TextView with the given ID
	 * inside the inflated layout.
	 */
	void setStatsGamesWon(View view, int id, int gameType) {
		
		long wins;
		TextView textView;
		
		wins = stats.getWins(gameType);
		textView = (TextView)view.findViewById(id);
		textView.setText(String.valueOf(wins));
	}
	
	/**
	 * Rebuilds the whole display from stored values. It sets every preference's summary, reapplies
	 * enabled states through setAnimation, setButton, setBackground, setSound, setTitleBar and
	 * setZoom, and copies a representative summary onto each nested screen entry. It is called on
	 * every shared-preference change, so it must not write preferences itself.
	 */
	void setSummary() {
		
		String str;
		ListPreference list;
		CheckBoxPreference checkBox;
		EditTextPreference editText;
		PreferenceScreen preference;
		BaseAdapter adapter;
		
		stats.load();
		
		//--------------------------------
		// game
		//--------------------------------
		list = (ListPreference)getPreference("level");
		list.setSummary(list.getEntry());

		list = (ListPreference)getPreference("draw");
		list.setSummary(list.getEntry());
		
		list = (ListPreference)getPreference("tableau");
		list.setSummary(list.getEntry());
		
		checkBox = (CheckBoxPreference)getPreference("first_rank");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_first_rank_show));}
		else {checkBox.setSummary(getStringById(R.string.p_first_rank_hide));}		
		
		editText = (EditTextPreference)getPreference("undo_size");
		editText.setSummary(editText.getText());

		checkBox = (CheckBoxPreference)getPreference("guide");
		if(checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_guide_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_guide_disable));}

		//--------------------------------
		// interface(animation)
		//--------------------------------
		list = (ListPreference)getPreference("animation");
		list.setSummary(list.getEntry());
		
		editText = (EditTextPreference)getPreference("animation_rate");
		editText.setSummary(editText.getText() + "%");

		editText = (EditTextPreference)getPreference("frame_rate");
		editText.setSummary(editText.getText() + getStringById(R.string.str_summary_fps));
		
		// The value passed equals the stored one, so setAnimation skips overwriting the rate and
		// only refreshes whether the rate field is enabled.
		setAnimation(list.getValue());

		preference = (PreferenceScreen)getPreference("pre_animation");
		// The nested screen's entry shows the current animation choice; its adapter is notified so
		// an open sub-list redraws with new summaries.
		preference.setSummary(list.getEntry());
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();

		//--------------------------------
		// interface(button)        
		//--------------------------------
		ListPreference listSize, listPosition, listImage;
        
        listPosition = (ListPreference)getPreference("button_position");
        listPosition.setSummary(listPosition.getEntry());
        listSize = (ListPreference)getPreference("button_size");
        listSize.setSummary(listSize.getEntry());
        listImage = (ListPreference)getPreference("button_image");
        listImage.setSummary(listImage.getEntry());
        // Disables size and image while the button position is set to disabled.
        setButton(listPosition.getValue());
        
        preference = (PreferenceScreen)getPreference("pre_button");
        // Combines position and size, or just the position when buttons are disabled.
        preference.setSummary(getSummaryButton(listPosition, listSize));
        adapter = (BaseAdapter)preference.getRootAdapter();
        adapter.notifyDataSetChanged(); 

        //--------------------------------
		// interface(background) 
		//--------------------------------
		checkBox = (CheckBoxPreference)getPreference("confirm");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_confirm_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_confirm_disable));}

		list = (ListPreference)getPreference("control");
		list.setSummary(list.getEntry());
		
		list = (ListPreference)getPreference("background");
		list.setSummary(list.getEntry());
		   
		editText = (EditTextPreference)getPreference("bg_color_red");
		editText.setSummary(editText.getText());

		editText = (EditTextPreference)getPreference("bg_color_green");
		editText.setSummary(editText.getText());
	    
		editText = (EditTextPreference)getPreference("bg_color_blue");
		editText.setSummary(editText.getText());
		
		preference = (PreferenceScreen)getPreference("pre_background");
		// list still refers to "background" here, so the nested screen shows the background
		// choice.
		preference.setSummary(list.getEntry());
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();
		
		// Called with the stored value, so preset colours are not rewritten; only the RGB fields'
		// enabled state is refreshed.
		setBackground(list.getValue());

		//--------------------------------
		// graphics
		//--------------------------------
		
		preference = (PreferenceScreen)getPreference("pre_graphics");
		// The graphics screen entry is summarised by the card back choice.
		preference.setSummary(((ListPreference)getPreference("card_back")).getEntry());
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();
			    
		list = (ListPreference)getPreference("card_back");
		list.setSummary(list.getEntry());
	    
		list = (ListPreference)getPreference("card_face");
		list.setSummary(list.getEntry());
	    
		list = (ListPreference)getPreference("graphics_quality");
		list.setSummary(list.getEntry());
		
		//--------------------------------
		// system
		//--------------------------------
		checkBox = (CheckBoxPreference)getPreference("save");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_save_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_save_disable));}
		
		list = (ListPreference)getPreference("screen_orientation");
		list.setSummary(list.getEntry());

		list = (ListPreference)getPreference("screen_size");
		list.setSummary(list.getEntry());
		
		checkBox = (CheckBoxPreference)getPreference("sound");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_sound_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_sound_disable));}
		
		editText = (EditTextPreference)getPreference("sound_volume");
		editText.setSummary(editText.getText() + "%");
		
		preference = (PreferenceScreen)getPreference("pre_sound");
		// The sound screen entry mirrors the sound checkbox, and the volume field is enabled only
		// while sound is on.
		if (checkBox.isChecked()) {preference.setSummary(getStringById(R.string.p_sound_enable));}
		else {preference.setSummary(getStringById(R.string.p_sound_disable));}
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();
		setSound(checkBox.isChecked());
		
		checkBox = (CheckBoxPreference)getPreference("title_bar");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_title_bar_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_title_bar_disable));}
		// checkBox is reused for timer and move counter below, so the title bar preference is kept
		// for the nested screen summary and setTitleBar.
		CheckBoxPreference titleBar = checkBox;
		
		checkBox = (CheckBoxPreference)getPreference("timer");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_timer_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_timer_disable));}

		checkBox = (CheckBoxPreference)getPreference("move_counter");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_move_counter_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_move_counter_disable));}
		
		preference = (PreferenceScreen)getPreference("pre_title_bar");
		preference.setSummary(titleBar.getSummary());
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();
		setTitleBar(titleBar.isChecked());
		
		list = (ListPreference)getPreference("theme");
		list.setSummary(list.getEntry());
		
		preference = (PreferenceScreen)getPreference("pre_display");
		// The display screen entry is summarised by the theme choice.
		preference.setSummary(list.getEntry());
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();
		
		checkBox = (CheckBoxPreference)getPreference("full_screen");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_full_screen_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_full_screen_disable));}
		

		list = (ListPreference)getPreference("zoom");
		list.setSummary(list.getEntry());
		
		editText = (EditTextPreference)getPreference("zoom_width");
		editText.setSummary(editText.getText() + "%");

		editText = (EditTextPreference)getPreference("zoom_height");
		editText.setSummary(editText.getText() + "%");

		checkBox = (CheckBoxPreference)getPreference("zoom_stretch");
		if (checkBox.isChecked()) {checkBox.setSummary(getStringById(R.string.p_zoom_stretch_enable));}
		else {checkBox.setSummary(getStringById(R.string.p_zoom_stretch_disable));}
		
		preference = (PreferenceScreen)getPreference("pre_zoom");
		preference.setSummary(list.getEntry());
		adapter = (BaseAdapter)preference.getRootAdapter();
		adapter.notifyDataSetChanged();
		// Refreshes whether the custom width, height and stretch fields are enabled.
		setZoom(list.getValue());
		
		//--------------------------------
		// language
		//--------------------------------
		list = (ListPreference)getPreference("language");
		list.setSummary(list.getEntry());

		//--------------------------------
		// statistics
		//--------------------------------
		int gameType = getGameTypeIDForStats();
		// Wins shown for the games-won entry are for the currently selected level only; the dialog
		// shows the breakdown.
		final long wins = stats.getWins(gameType);

		preference = (PreferenceScreen)getPreference("games_won");
		str = String.valueOf(wins);
		preference.setSummary(str);
		// Forces the visible list rows to redraw so changed summaries appear at once.
		getListView().invalidateViews();
	}
	
	/**
	 * With buttons disabled only the position entry is shown; otherwise position and size entries
	 * are joined with the delimiter resource, for example position, then delimiter, then size.
	 */
	String getSummaryButton(ListPreference listPosition, ListPreference listSize) {
		
		String positionValue = listPosition.getValue();
		int intPosition = Integer.parseInt(positionValue);

		if (intPosition == GameSettings.BUTTON_POSITION_DISABLE) {
		   return (String)listPosition.getEntry();
		}
		else {         
          String delimiter = getStringById(R.string.str_summary_delimiter);
          return listPosition.getEntry() + delimiter + listSize.getEntry();
		}
	}
	
	/**
	 * Maps the stored level to the game-type ID that GameStats uses to key win counts.
	 */
	int getGameTypeIDForStats() {
		
		int level;
		
		level = getIntegerPreference("level", R.string.pd_level);
		return stats.getGameTypeID(level);
	}
	
	/**
	 * Runs from the animation listener with the pending value and from setSummary with the stored
	 * one. Only when the pending value differs from the stored selection does a preset write its
	 * fixed rate into animation_rate; for example, going from medium to fast writes
	 * ANIMATION_RATE_FAST. Custom keeps the previous rate and makes it editable; every other
	 * choice locks the rate field. It always returns true, so the choice is never rejected.
	 */
	boolean setAnimation(String str) {
		
		EditTextPreference rate;
		int intValue;
		
		intValue = Integer.parseInt(str);

		// setText on this preference stores the value, so a preset change also fires the change
		// listener and leads to a summary refresh.
		rate = (EditTextPreference)getPreference("animation_rate");
		
		// a preset speed overwrites the rate only when the selection actually changes
		if (intValue != Integer.parseInt(((ListPreference)getPreference("animation")).getValue())) {

			if (str.equals(String.valueOf(GameSettings.ANIMATION_VERY_SLOW))) {
				rate.setText(String.valueOf(GeneralPanelView.ANIMATION_RATE_VERY_SLOW));
			}
			else if (str.equals(String.valueOf(GameSettings.ANIMATION_SLOW))) {
				rate.setText(String.valueOf(GeneralPanelView.ANIMATION_RATE_SLOW));
			}
			else if (str.equals(String.valueOf(GameSettings.ANIMATION_MEDIUM))) {
				rate.setText(String.valueOf(GeneralPanelView.ANIMATION_RATE_MEDIUM));
			}
			else if (str.equals(String.valueOf(GameSettings.ANIMATION_FAST))) {
				rate.setText(String.valueOf(GeneralPanelView.ANIMATION_RATE_FAST));
			}
			else if (str.equals(String.valueOf(GameSettings.ANIMATION_VERY_FAST))) {
				rate.setText(String.valueOf(GeneralPanelView.ANIMATION_RATE_VERY_FAST));
			}
			else if (str.equals(String.valueOf(GameSettings.ANIMATION_DISABLE))) {
				rate.setText(String.valueOf(GeneralPanelView.ANIMATION_RATE_DISABLE));
			}
			else if (str.equals(String.valueOf(GameSettings.ANIMATION_CUSTOM))) {
			}
		}
		
		if (str.equals(String.valueOf(GameSettings.ANIMATION_CUSTOM))) {
			rate.setEnabled(true);
		}
		else {
			rate.setEnabled(false);
		}	
		
		return true;
	}

	/**
	 * Values at or above BACKGROUND_IMAGE1 are image backgrounds and lock the RGB fields. Custom
	 * unlocks them. Any other value is a preset colour whose components are copied in from
	 * BackgroundColor, only on a real change, before the fields are locked. The custom branch is
	 * reachable only while BACKGROUND_CUSTOM is below BACKGROUND_IMAGE1, because the image test
	 * runs first.
	 */
	boolean setBackground(String str) {
		
		EditTextPreference red, green, blue;
		int intValue;
		
		intValue = Integer.parseInt(str);
		red = (EditTextPreference)getPreference("bg_color_red");
		green = (EditTextPreference)getPreference("bg_color_green");
		blue = (EditTextPreference)getPreference("bg_color_blue");
		
		if (intValue >= GameSettings.BACKGROUND_IMAGE1) {
			red.setEnabled(false);
			green.setEnabled(false);
			blue.setEnabled(false);
		}
		else if (intValue == GameSettings.BACKGROUND_CUSTOM) {
			red.setEnabled(true);
			green.setEnabled(true);
			blue.setEnabled(true);		
			
		}
		else {
			if (intValue != Integer.parseInt(((ListPreference)getPreference("background")).getValue())) {
				int r, g, b;
				r = BackgroundColor.getRed(intValue);
				g = BackgroundColor.getGreen(intValue);
				b = BackgroundColor.getBlue(intValue);
				red.setText(String.valueOf(r));
				green.setText(String.valueOf(g));
				blue.setText(String.valueOf(b));
			}
			red.setEnabled(false);
			green.setEnabled(false);
			blue.setEnabled(false);
		}

		return true;
	}
	
	/**
	 * Size and image settings matter only when a button position is chosen, so both follow the
	 * position value.
	 */
	boolean setButton(String str) {
		
		ListPreference size, image;
		
		size = (ListPreference)getPreference("button_size");
		image = (ListPreference)getPreference("button_image");
		
        if (str.equals(String.valueOf(GameSettings.BUTTON_POSITION_DISABLE))) {
          	size.setEnabled(false);
          	image.setEnabled(false);
        }
    	else {
    		size.setEnabled(true);
        	image.setEnabled(true);
    	}
		return true;
	}

	/**
	 * Volume is editable only while sound is enabled.
	 */
	boolean setSound(boolean checked) {
		
		EditTextPreference et;
		
		et = (EditTextPreference)getPreference("sound_volume");
		
		if (checked) {
			et.setEnabled(true);
		}
		else {
			et.setEnabled(false);
		}

		return true;
	}
	
	/**
	 * Timer and move counter depend on the title bar, so they are editable only while it is
	 * checked.
	 */
	boolean setTitleBar(boolean checked) {
		
		CheckBoxPreference timer, moveCounter;
		
	    timer = (CheckBoxPreference)getPreference("timer");

	    moveCounter = (CheckBoxPreference)getPreference("move_counter");
	    
	    if (checked) {
		   timer.setEnabled(true);
		   moveCounter.setEnabled(true);
	    }
	    else{
		   timer.setEnabled(false);
		   moveCounter.setEnabled(false);
	    }
	    
		return true;
	}
	
	/**
	 * Disable and both stretch modes lock the width, height and stretch fields; custom unlocks
	 * them. Any other value leaves their enabled state as it was.
	 */
	boolean setZoom(String str) {
		
		EditTextPreference width, height; 
		CheckBoxPreference stretch;
		
		width = (EditTextPreference)getPreference("zoom_width"); 
		height = (EditTextPreference)getPreference("zoom_height");
		stretch = (CheckBoxPreference)getPreference("zoom_stretch");
		
		if ((str.equals(String.valueOf(GameSettings.ZOOM_DISABLE)))
		||  (str.equals(String.valueOf(GameSettings.ZOOM_STRETCH1)))
		||  (str.equals(String.valueOf(GameSettings.ZOOM_STRETCH2)))) {
			width.setEnabled(false); height.setEnabled(false); stretch.setEnabled(false);
		}
		else if (str.equals(String.valueOf(GameSettings.ZOOM_CUSTOM))) {
			width.setEnabled(true); height.setEnabled(true); stretch.setEnabled(true);
		}

		return true;
	}
	
	/**
	 * Rejects blank input. With number false, any other text passes. Otherwise the text must be a
	 * plain integer without a leading zero, non-negative, and non-zero unless zero is true. For
	 * example, "05" and "-3" fail, "0" fails when zero is false, and " 12" fails because parseInt
	 * does not trim.
	 */
	boolean changeValue(Preference prefer, Object newValue, boolean number, boolean zero) {
		
		String str;
		int value;
		
		str = newValue.toString();
		
		if (str == null || str.trim().equals("")) {
			return false;
		}
		
		if (number == false) {
			return true;
		}
		
		try {

			// A single "0" is still allowed past this check; only multi-digit values starting with
			// zero are refused, so stored text stays in canonical form.
			if (str.length() >= 2 && str.startsWith("0")) {
				return false;
			}	
			value = Integer.parseInt(str);
			if (value < 0) return false;
			if (zero == false && value == 0) return false;
		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}

	/**
	 * Same blank and leading-zero rules as changeValue, then an inclusive range check with bounds
	 * parsed from string resources. With bounds 0 and 100, "100" passes while "101" and "007"
	 * fail; a value below the minimum fails on the first comparison.
	 */
	boolean changeValueRange(Preference prefer, Object newValue, int valMin, int valMax) {
		
		String str;
		int value, min, max;
		
		str = newValue.toString();
		
		if (str == null || str.trim().equals("")) {
			return false;
		}
		
		if (str.length() >= 2 && str.startsWith("0")) {
			return false;
		}	
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		min = Integer.parseInt(getStringById(valMin));
		max = Integer.parseInt(getStringById(valMax));

		if (min > value) return false;
		if (max < value) return false;
		return true;
	}
	
	/**
	 * Writes the resource default into each preference listed. These setters store the values and
	 * fire shared-preference listeners, which refreshes summaries, but they skip the
	 * onPreferenceChange validators. That is why animation rate and RGB components are reset
	 * explicitly instead of being derived from their lists. Language and statistics are not
	 * touched.
	 */
	void resetSettings() {
		
		ListPreference list;
		CheckBoxPreference checkBox;
		EditTextPreference editText;	

		//--------------------------------
		// game
		//--------------------------------	
		list = (ListPreference)getPreference("level");
		list.setValue(getStringById(R.string.pd_level));

		list = (ListPreference)getPreference("draw");
		list.setValue(getStringById(R.string.pd_draw));

		list = (ListPreference)getPreference("tableau");
		list.setValue(getStringById(R.string.pd_tableau));

		checkBox = (CheckBoxPreference)getPreference("first_rank");
		checkBox.setChecked(getBooleanById(R.string.pd_first_rank));

		editText = (EditTextPreference)getPreference("undo_size");
		editText.setText(getStringById(R.string.pd_undo_size));

		checkBox = (CheckBoxPreference)getPreference("guide");
		checkBox.setChecked(getBooleanById(R.string.pd_guide));

		//--------------------------------
		// interface(animation)        
		//--------------------------------
		list = (ListPreference)getPreference("animation");
		list.setValue(getStringById(R.string.pd_animation));

		editText = (EditTextPreference)getPreference("animation_rate");
		editText.setText(getStringById(R.string.pd_animation_rate));
		
		editText = (EditTextPreference)getPreference("frame_rate");
		editText.setText(getStringById(R.string.pd_frame_rate));
        
        //--------------------------------
		// interface(button)        
		//--------------------------------
		list = (ListPreference)getPreference("button_position");
        list.setValue(getStringById(R.string.pd_button_position));
        
        list = (ListPreference)getPreference("button_size");
        list.setValue(getStringById(R.string.pd_button_size));
        
        list = (ListPreference)getPreference("button_image");
        list.setValue(getStringById(R.string.pd_button_image));

		//--------------------------------
		// interface(background)        
		//--------------------------------
		checkBox = (CheckBoxPreference)getPreference("confirm");
		checkBox.setChecked(getBooleanById(R.string.pd_confirm));
		   
		list = (ListPreference)getPreference("control");
		list.setValue(getStringById(R.string.pd_control));
		  
	    list = (ListPreference)getPreference("background");
	    list.setValue(getStringById(R.string.pd_background));

	    editText = (EditTextPreference)getPreference("bg_color_red");
	    editText.setText(getStringById(R.string.pd_bg_color_red));

	    editText = (EditTextPreference)getPreference("bg_color_green");
	    editText.setText(getStringById(R.string.pd_bg_color_green));
	    
	    editText = (EditTextPreference)getPreference("bg_color_blue");
	    editText.setText(getStringById(R.string.pd_bg_color_blue));
	    
		//--------------------------------
		// graphics
		//--------------------------------
	    list = (ListPreference)getPreference("card_back");
	    list.setValue(getStringById(R.string.pd_card_back));
	    
	    list = (ListPreference)getPreference("card_face");
	    list.setValue(getStringById(R.string.pd_card_face));
	    
	    list = (ListPreference)getPreference("graphics_quality");
	    list.setValue(getStringById(R.string.pd_graphics_quality));

		//--------------------------------
		// system
		//--------------------------------
	    checkBox = (CheckBoxPreference)getPreference("save");
	    checkBox.setChecked(getBooleanById(R.string.pd_save));

	    list = (ListPreference)getPreference("screen_orientation");
	    list.setValue(getStringById(R.string.pd_screen_orientation));
	    
	    list = (ListPreference)getPreference("screen_size");
	    list.setValue(getStringById(R.string.pd_screen_size));
	    
	    checkBox = (CheckBoxPreference)getPreference("sound");
	    checkBox.setChecked(getBooleanById(R.string.pd_sound));
	    
	    editText = (EditTextPreference)getPreference("sound_volume");
	    editText.setText(getStringById(R.string.pd_sound_volume));
	    
	    checkBox = (CheckBoxPreference)getPreference("title_bar");
	    checkBox.setChecked(getBooleanById(R.string.pd_title_bar));
	    
	    checkBox = (CheckBoxPreference)getPreference("timer");
	    checkBox.setChecked(getBooleanById(R.string.pd_timer));
	    
	    checkBox = (CheckBoxPreference)getPreference("move_counter");
	    checkBox.setChecked(getBooleanById(R.string.pd_move_counter));
	    
	    list = (ListPreference)getPreference("theme");
	    list.setValue(getStringById(R.string.pd_theme));
	    
	    checkBox = (CheckBoxPreference)getPreference("full_screen");
	    checkBox.setChecked(getBooleanById(R.string.pd_full_screen));
	    
	    list = (ListPreference)getPreference("zoom");
	    list.setValue(getStringById(R.string.pd_zoom));
	    
	    editText = (EditTextPreference)getPreference("zoom_width");
	    editText.setText(getStringById(R.string.pd_zoom_width));
	    
	    editText = (EditTextPreference)getPreference("zoom_height");
	    editText.setText(getStringById(R.string.pd_zoom_height));
	    
	    checkBox = (CheckBoxPreference)getPreference("zoom_stretch");
	    checkBox.setChecked(getBooleanById(R.string.pd_zoom_stretch));
	}

	/**
	 * Reads a preference stored as a string and parses it as an int, using the resource default
	 * when the key is absent.
	 */
	int getIntegerPreference(String key, int idDefaultValue) {
		
		String defaultValue;
		int data;
		
		defaultValue = getResources().getString(idDefaultValue);
        data = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue));
       
	    return data;
	 }
	
	/**
	 * Sends lookups to the fragment on API 11 and later, or to the activity's own screen on older
	 * versions. Callers cast and use the result directly, so each key they pass must exist in the
	 * preference XML.
	 */
	Preference getPreference(String id) {

		Preference pref;
		
		if(Build.VERSION.SDK_INT >= 11) {
			pref = ((MyPreferenceFragment)getFragmentManager().findFragmentById(android.R.id.content)).findPreference(id);
			return pref;
			
		}
		else {
			pref = getPreferenceScreen().findPreference(id); 
			return pref;
		}
	}
	
	String getStringById(int id) {
		
		return getResources().getString(id);	
	}
	
	boolean getBooleanById(int id) {
		
		// Boolean.parseBoolean returns true only for "true" in any letter case; any other resource
		// text gives false.
		return Boolean.parseBoolean(getResources().getString(id));
	}

	/**
	 * Fragment host for API 11 and later. It inflates the preference XML and then hands listener
	 * wiring, summary refresh and click handling to the owning Preferences activity through pref.
	 */
	public static class MyPreferenceFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener
    {
		Preferences pref;
		
		public void setPreferences(Preferences preferences) {
			// Must be called before the fragment reaches onActivityCreated, or no listeners or
			// summaries are set up.
			pref = preferences;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
        {
			super.onCreate(savedInstanceState);
            // Asks the framework to keep this instance across configuration changes instead of
            // destroying and recreating it.
            setRetainInstance(true);
            addPreferencesFromResource(R.xml.preferences);
        }
		
		@Override 
		public void onActivityCreated(Bundle savedInstanceState){
			
			super.onActivityCreated(savedInstanceState);
			// pref is null when the framework created this fragment without setPreferences being
			// called; wiring is then skipped.
			if(pref == null) return;
			pref.setEventListener();
			pref.setSummary();
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			
			// Any stored change reruns the full summary refresh, including changes written by
			// setAnimation, setBackground and resetSettings.
			pref.setSummary();
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		       
			return pref.setPreferenceClickEvent(preference);
		 }
		
		@Override
		public void onResume(){
			           
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
				   // Refreshing on resume shows values that changed while the screen was paused,
				   // when no listener was registered.
				   pref.setSummary();
		}
				    
		@Override
		public void onPause() {
			           
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);		
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			
			// Adds no state of its own; preference values live in shared preferences, not in the
			// bundle.
			super.onSaveInstanceState(outState);
		}
		
    }
 		
}
