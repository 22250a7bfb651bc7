/*
 * Robolectric tests that drive the Preferences activity the way a user would and check what the
 * game does afterwards. The helper open() builds the activity. The helper change() runs a
 * setting's change listener before storing the value, and returns false when the listener refuses
 * it. The helper click() performs a preference's click inside the fragment's screen. The helper
 * options() chains a running Canfield into Preferences and back through onActivityResult, so later
 * tests can check what the game reloads, redeals or restarts. Each test runs on a fixed 360x640dp
 * xxhdpi screen with native graphics and the canvas-backed SurfaceView shadow, so pixels can be
 * read back.
 */
package com.game.good.canfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {

	/**
	 * Builds Preferences through create, start and resume, then calls CanfieldStart.idle(0) before
	 * handing it back, as every helper here does after acting.
	 */
	static Preferences open() {
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		CanfieldStart.idle(0);
		return activity;
	}

	// Changes a setting as its dialog does: the change listener first, then the value
	static boolean change(Preferences p, String key, Object value) {
		Preference pref = p.getPreference(key);
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		// A listener returning false vetoes the change, so nothing is stored and the caller sees
		// false; a preference without a listener always accepts.
		if (listener != null && !listener.onPreferenceChange(pref, value)) {
			return false;
		}
		// The value must match the preference kind: a String for list and text preferences, a
		// Boolean otherwise, or the cast fails.
		if (pref instanceof ListPreference) {
			((ListPreference)pref).setValue((String)value);
		} else if (pref instanceof EditTextPreference) {
			((EditTextPreference)pref).setText((String)value);
		} else {
			((CheckBoxPreference)pref).setChecked((Boolean)value);
		}
		CanfieldStart.idle(0);
		return true;
	}

	/**
	 * Calls performClick(PreferenceScreen) by reflection with the fragment's root screen, as a tap
	 * in the list would, so the preference's dialog or click listener runs.
	 */
	static void click(Preferences p, String key) throws Exception {
		Preferences.MyPreferenceFragment fragment =
				(Preferences.MyPreferenceFragment)p.getFragmentManager().findFragmentById(android.R.id.content);
		Preference.class.getMethod("performClick", PreferenceScreen.class)
				.invoke(p.getPreference(key), fragment.getPreferenceScreen());
		CanfieldStart.idle(0);
	}

	static boolean enabled(Preferences p, String key) {
		return p.getPreference(key).isEnabled();
	}

	/**
	 * Walks the tree recursively. Plain groups such as categories are entered without being
	 * checked themselves. Nested PreferenceScreens are checked for a summary and then entered.
	 * Every preference except "reset" must have a non-null summary, and its key serves as the
	 * failure message.
	 */
	static void checkSummaries(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			if (pref instanceof PreferenceGroup && !(pref instanceof PreferenceScreen)) {
				checkSummaries((PreferenceGroup)pref);
				continue;
			}
			if (!pref.getKey().equals("reset")) {
				assertNotNull(pref.getKey(), pref.getSummary());
			}
			if (pref instanceof PreferenceScreen) {
				checkSummaries((PreferenceGroup)pref);
			}
		}
	}

	@Test
	public void everySettingShowsItsSummary() {
		Preferences p = open();
		Preferences.MyPreferenceFragment fragment =
				(Preferences.MyPreferenceFragment)p.getFragmentManager().findFragmentById(android.R.id.content);
		checkSummaries(fragment.getPreferenceScreen());

		assertEquals("Draw three", p.getPreference("draw").getSummary());
		assertEquals("30 fps", p.getPreference("frame_rate").getSummary());
		assertEquals("Top / Small", p.getPreference("pre_button").getSummary());
		assertEquals("100%", p.getPreference("sound_volume").getSummary());
		assertEquals("0", p.getPreference("games_won").getSummary());

		// Choosing draw value "3" also rewrites the first_rank summary, so one setting's listener
		// updates another setting's summary.
		change(p, "draw", "3");
		assertEquals(p.getString(R.string.p_first_rank_show), p.getPreference("first_rank").getSummary());
		assertEquals("Rainbow (draw one, two redeals)", p.getPreference("draw").getSummary());
	}

	@Test
	public void dependentSettingsTurnOnAndOff() {
		Preferences p = open();
		assertFalse(enabled(p, "animation_rate"));
		// Animation "70" enables animation_rate and "40" disables it again; the disabled field
		// then holds the text "50".
		change(p, "animation", "70");
		assertTrue(enabled(p, "animation_rate"));
		change(p, "animation", "40");
		assertFalse(enabled(p, "animation_rate"));
		assertEquals("50", ((EditTextPreference)p.getPreference("animation_rate")).getText());

		// Background "3" disables the color fields and fills them from BackgroundColor for that
		// value; "34" enables them again.
		change(p, "background", "3");
		assertFalse(enabled(p, "bg_color_red"));
		assertEquals(String.valueOf(BackgroundColor.getBlue(3)), ((EditTextPreference)p.getPreference("bg_color_blue")).getText());
		change(p, "background", "34");
		assertTrue(enabled(p, "bg_color_red"));
		assertTrue(enabled(p, "bg_color_blue"));

		// Button position "3" disables both size and image, and "2" enables size again.
		change(p, "button_position", "3");
		assertFalse(enabled(p, "button_size"));
		assertFalse(enabled(p, "button_image"));
		change(p, "button_position", "2");
		assertTrue(enabled(p, "button_size"));

		change(p, "sound", false);
		assertFalse(enabled(p, "sound_volume"));

		change(p, "title_bar", false);
		assertFalse(enabled(p, "timer"));
		assertFalse(enabled(p, "move_counter"));

		// The three zoom fields start disabled, and zoom "4" enables all of them.
		assertFalse(enabled(p, "zoom_width"));
		change(p, "zoom", "4");
		assertTrue(enabled(p, "zoom_width"));
		assertTrue(enabled(p, "zoom_height"));
		assertTrue(enabled(p, "zoom_stretch"));
	}

	@Test
	public void numericFieldsRefuseValuesOutOfRange() {
		Preferences p = open();
		// Each numeric field keeps its own range, and an empty entry is refused. Leading zeros are
		// refused too: "05" and "030" fail, while a bare "0" passes for animation_rate. For
		// frame_rate, 0 fails and 60 passes and shows as "60 fps".
		assertFalse(change(p, "animation_rate", "301"));
		assertFalse(change(p, "animation_rate", ""));
		assertFalse(change(p, "animation_rate", "05"));
		assertTrue(change(p, "animation_rate", "0"));
		assertFalse(change(p, "bg_color_green", "256"));
		assertFalse(change(p, "sound_volume", "101"));
		assertFalse(change(p, "zoom_height", "49"));
		assertTrue(change(p, "zoom_height", "200"));
		assertFalse(change(p, "frame_rate", "0"));
		assertFalse(change(p, "frame_rate", "030"));
		assertTrue(change(p, "frame_rate", "60"));
		assertEquals("60 fps", p.getPreference("frame_rate").getSummary());
	}

	@Test
	public void resetAsksThenRestoresTheDefaults() throws Exception {
		Preferences p = open();
		change(p, "draw", "2");
		change(p, "confirm", false);
		change(p, "zoom_width", "150");

		// Reset opens an AlertDialog first; only pressing its positive button restores the
		// defaults checked below.
		click(p, "reset");
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CanfieldStart.idle(0);

		assertEquals("1", ((ListPreference)p.getPreference("draw")).getValue());
		assertTrue(((CheckBoxPreference)p.getPreference("confirm")).isChecked());
		// zoom_width is read straight from the default shared preferences to show the stored value
		// is back to "100".
		assertEquals("100", PreferenceManager.getDefaultSharedPreferences(p).getString("zoom_width", null));
	}

	@Test
	public void gamesWonShowsTheWinsPerLevel() throws Exception {
		GameStats stats = new GameStats(org.robolectric.RuntimeEnvironment.getApplication());
		GameStatsData data = new GameStatsData();
		data.setGameTypeID(stats.getGameTypeID(GameSettings.LEVEL_SOLVABLE));
		stats.setGameStatsData(data);
		// Saving the same data twice is what the expected count of 2 wins at the solvable level
		// relies on; random stays at 0 and the total is 2.
		stats.setGameStatsData(data);
		stats.save();

		Preferences p = open();
		click(p, "games_won");
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0", ((TextView)dialog.findViewById(R.id.level_random)).getText().toString());
		assertEquals("2", ((TextView)dialog.findViewById(R.id.level_solvable)).getText().toString());
		assertEquals("2", ((TextView)dialog.findViewById(R.id.total)).getText().toString());
	}

	@Test
	public void cardImageListsShowImagesAndTheCurrentChoice() throws Exception {
		Preferences p = open();
		change(p, "card_back", "3");
		click(p, "card_back");

		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter adapter = dialog.getListView().getAdapter();
		// The card back list has 16 rows. Value "3" is the third row at index 2: it carries an
		// image and is the only one checked, so row 0 is not.
		assertEquals(16, adapter.getCount());
		View third = adapter.getView(2, null, dialog.getListView());
		assertNotNull(((ImageView)third.findViewById(R.id.image)).getDrawable());
		assertTrue(((CheckedTextView)third.findViewById(R.id.checked_text)).isChecked());
		assertFalse(((CheckedTextView)adapter.getView(0, null, dialog.getListView()).findViewById(R.id.checked_text)).isChecked());
	}

	// Opens the options from Canfield, changes settings in Preferences, and hands the result back
	static void options(ActivityController<Canfield> game, Consumer<Preferences> changes) {
		Canfield activity = game.get();
		activity.onOptionsItemSelected(MenuTest.optionsMenu(new Player(activity)).findItem(GeneralActivity.MENU_OPTIONS));
		// Captures the intent Canfield started for a result, so Preferences is built with exactly
		// what the game sent.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		game.pause();
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class, intent).setup();
		changes.accept(controller.get());
		// Finishing is what fixes the result code and intent, so both are read before the
		// controller destroys the activity.
		controller.get().finish();
		int code = shadowOf(controller.get()).getResultCode();
		Intent result = shadowOf(controller.get()).getResultIntent();
		controller.pause().stop().destroy();
		activity.onActivityResult(GeneralActivity.REQUEST_PREFERENCES, code, result);
		// A result that makes Canfield finish, for a restart, must not be followed by resume.
		if (!activity.isFinishing()) {
			game.resume();
		}
		CanfieldStart.idle(50);
	}

	@Test
	public void backInTheGameImagesAndSoundAreReloaded() {
		ActivityController<Canfield> game = CanfieldStart.launch();
		Main main = game.get().main;
		BasicBitmap back = main.bmpManager.bmpCardBack;
		BasicBitmap face = main.bmpManager.bmpCard[0][0];
		BasicBitmap undo = main.bmpManager.bmpBtnUndo;

		options(game, p -> {
			change(p, "card_back", "2");
			change(p, "card_face", "3");
			change(p, "button_image", "2");
			change(p, "background", "101");
			change(p, "sound", false);
		});

		// Each check compares objects captured before the round trip, so a new instance proves the
		// image was reloaded rather than kept.
		assertNotSame(back, main.bmpManager.bmpCardBack);
		assertTrue(main.vPanel.bmpCardBack.getBitmap() == main.bmpManager.bmpCardBack.bmp);
		assertNotSame(face, main.bmpManager.bmpCard[0][0]);
		assertNotSame(undo, main.bmpManager.bmpBtnUndo);
		assertNotNull(main.vPanel.bmpBackground.getBitmap());
		// Turning sound off leaves the pool null, and turning it on again recreates it.
		assertNull(main.soundManager.pool);
		assertFalse(game.get().isFinishing());

		options(game, p -> change(p, "sound", true));
		assertNotNull(main.soundManager.pool);
	}

	@Test
	public void backInTheGameRulesDealAnewAndUndoIsTrimmed() {
		ActivityController<Canfield> game = CanfieldStart.launch();
		Player player = new Player(game.get());
		player.tapPlay();
		// Three taps on the stock put three moves in the undo list before the limit is lowered.
		for (int i = 0; i < 3; i++) {
			player.tap(player.panel.bmpAreaStock);
		}

		// Undo size "1" trims the existing list down to one entry.
		options(game, p -> change(p, "undo_size", "1"));
		assertEquals(1, player.main.engine.moveList.size());
		assertEquals(1, player.main.engine.getState());

		// A tableau change deals a new game; the test waits for state 0 before counting 34 cards
		// in the stock.
		options(game, p -> change(p, "tableau", "2"));
		CanfieldStart.waitFor(() -> player.main.engine.getState() == 0);
		assertEquals(34, player.layout().getStock().size());
	}

	@Test
	public void backInTheGameLayoutSettingsRestartAndOrientationApplies() {
		ActivityController<Canfield> game = CanfieldStart.launch();
		// Orientation "3" applies as landscape without finishing, while zoom "3" finishes Canfield
		// and starts a new one flagged with the restart extra.
		options(game, p -> change(p, "screen_orientation", "3"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.get().getRequestedOrientation());
		assertFalse(game.get().isFinishing());

		options(game, p -> change(p, "zoom", "3"));
		assertTrue(game.get().isFinishing());
		Intent restart = shadowOf(game.get()).getNextStartedActivity();
		assertTrue(restart.getBooleanExtra(GeneralActivity.INTENT_KEY_RESTART, false));
	}

	@Test
	public void languageChangeRestartsCanfieldInJapanese() {
		ActivityController<Canfield> game = CanfieldStart.launch();
		options(game, p -> {
			change(p, "language", "3");
			// The language change finishes Preferences by itself inside the callback, before
			// options() calls finish.
			assertTrue(p.isFinishing());
		});
		assertTrue(game.get().isFinishing());
		Intent restart = shadowOf(game.get()).getNextStartedActivity();
		assertTrue(restart.getBooleanExtra(GeneralActivity.INTENT_KEY_RESTART, false));

		// Rebuilding Canfield from the restart intent shows the new language in the title bar and
		// the strings.
		Canfield again = Robolectric.buildActivity(Canfield.class, restart).setup().get();
		assertEquals("ja", again.getLanguage());
		assertEquals("キャンフィールド", CanfieldStart.titleBar(again, R.id.left_text));
		assertEquals("はい", again.getString(R.string.str_yes));

		Preferences p = open();
		assertEquals("日本語", p.getPreference("language").getSummary());
	}

	@Test
	@Config(qualifiers = "ja-w360dp-h640dp-xxhdpi")
	public void automaticLanguageFollowsAJapaneseSystem() {
		Canfield activity = CanfieldStart.start();
		assertEquals("ja", activity.getLanguage());
		assertEquals("キャンフィールド", CanfieldStart.titleBar(activity, R.id.left_text));
	}

	@Test
	public void themesAndFullScreen() {
		// For each theme from 1 to 8, the full-screen and windowed variants are different styles.
		for (int theme = 1; theme <= 8; theme++) {
			assertNotEquals(ThemeManager.getTheme(theme, false), ThemeManager.getTheme(theme, true));
		}
		// Theme 5 in full screen maps to ThemeHoloFull with FLAG_FULLSCREEN set, and theme 7
		// windowed maps to ThemeMaterial with the flag clear.
		Player.setPreferences("theme", "5", "full_screen", "true");
		Canfield full = Robolectric.buildActivity(Canfield.class).setup().get();
		assertEquals(R.style.ThemeHoloFull, (int)shadowOf(full).callGetThemeResId());
		assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		Player.setPreferences("theme", "7", "full_screen", "false");
		Canfield plain = Robolectric.buildActivity(Canfield.class).setup().get();
		assertEquals(R.style.ThemeMaterial, (int)shadowOf(plain).callGetThemeResId());
		assertEquals(0, plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void outOfMemoryFallsBackToThePlainBackground() {
		Player p = Player.start("background", "102");
		assertNotNull(p.panel.bmpBackground.getBitmap());

		// After an out-of-memory report shows the system error dialog, the next start falls back
		// to the default background. The test checks this with the pixel 5 px in from the
		// bottom-left corner, which must equal BackgroundColor.getColor(1).
		p.activity.processOutOfMemoryError();
		CanfieldStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(p.activity.getString(R.string.system_error_title),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		Player again = Player.start();
		assertEquals(GameSettings.BACKGROUND_DEFAULT, again.main.settings.getBackground());
		assertEquals(BackgroundColor.getColor(1), CanfieldStart.surface(again.activity).getPixel(5, again.main.getCanvasHeight() - 5));
	}
}
