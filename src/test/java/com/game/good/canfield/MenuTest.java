/*
 * Robolectric tests of the game actions and of saving. Restart, new game, levels, solve and quit
 * are reached through the panel's buttons, the options menu, the back key and the popup menu.
 * Other tests pause and relaunch to check saving and restoring, and change settings to check the
 * title bar texts. The tests play through Player, compare whole layouts with layoutText and answer
 * confirm dialogs with answer or press. Settings written with Player.setPreferences stay in place
 * for later steps, which read them again with settings.load or by starting a new Player.
 */
package com.game.good.canfield;

import static com.game.good.canfield.PlayTest.C;
import static com.game.good.canfield.PlayTest.D;
import static com.game.good.canfield.PlayTest.H;
import static com.game.good.canfield.PlayTest.S;
import static com.game.good.canfield.Player.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	/**
	 * Joins every pile's getDataString in a fixed order: foundations, tableau, reserve, stock,
	 * then waste, each followed by '|'. One assertEquals can then compare two whole layouts.
	 */
	static String layoutText(Player p) {
		CardLayout layout = p.layout();
		StringBuilder text = new StringBuilder();
		for (CardPile pile : layout.getFoundation()) {
			text.append(pile.getDataString()).append('|');
		}
		for (CardPile pile : layout.getTableau()) {
			text.append(pile.getDataString()).append('|');
		}
		return text.append(layout.getReserve().getDataString()).append('|').append(layout.getStock().getDataString())
				.append('|').append(layout.getWaste().getDataString()).toString();
	}

	// Answers the confirm dialog that GeneralActivity.showDialog raised
	static void answer(Player p, int button) {
		// Fails at once if no confirm dialog was raised. That happens, for example, when the
		// confirm setting is off.
		assertNotNull(p.activity.msgDialog);
		press(p.activity.msgDialog, button);
		// settle waits until any animation or redraw that the answer started has finished.
		p.settle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// A click can post work to the main looper, and the short idle runs it before the caller
		// asserts.
		CanfieldStart.idle(50);
	}

	static Menu optionsMenu(Player p) {
		Menu menu = new RoboMenu(p.activity);
		// The activity fills a RoboMenu through its own onCreateOptionsMenu, so the tests can find
		// items and pass them to onOptionsItemSelected.
		p.activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void showPopup(Player p) {
		p.activity.findViewById(R.id.menu_button).performClick();
	}

	static boolean clickPopup(int id) {
		// Uses the most recently shown popup, so showPopup must come before each click. The
		// listener is called directly with the found item.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(id);
		return shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
	}

	@Test
	public void restartAsksThenPutsBackTheFirstLayout() {
		Player p = Player.start();
		p.tapPlay();
		String first = layoutText(p);
		// A single stock draw sets the move count to 1 before the restart is tried.
		p.tap(p.panel.bmpAreaStock);

		p.tap(p.panel.bmpBtnRestart);
		answer(p, DialogInterface.BUTTON_NEGATIVE);
		// The negative answer keeps the game: the move still counts and the panel is not left
		// paused.
		assertEquals(1, p.main.engine.getMoves());
		assertFalse(p.panel.pauseFlg);

		p.tap(p.panel.bmpBtnRestart);
		answer(p, DialogInterface.BUTTON_POSITIVE);
		// Restart puts back the layout captured in first and sets moves to 0. Total moves keeps
		// the 1 made, and the state stays 1, so play goes on without a new Play tap.
		CanfieldStart.waitFor(() -> p.main.engine.getMoves() == 0);
		assertEquals(first, layoutText(p));
		assertEquals(1, p.main.engine.getTotalMoves());
		assertEquals(1, p.main.engine.getState());

		// Without confirm it restarts at once
		Player.setPreferences("confirm", "false");
		// load re-reads the stored preferences into the running game, so the changed confirm
		// setting applies without a relaunch.
		p.main.settings.load();
		p.tap(p.panel.bmpAreaStock);
		p.tap(p.panel.bmpBtnRestart);
		assertNull(p.activity.msgDialog);
		CanfieldStart.waitFor(() -> p.main.engine.getMoves() == 0);
		assertEquals(first, layoutText(p));
	}

	@Test
	public void newGameFromTheButtonAndTheOptionsMenu() {
		Player p = Player.start();
		p.tapPlay();
		String first = layoutText(p);

		p.tap(p.panel.bmpBtnNewgame);
		answer(p, DialogInterface.BUTTON_POSITIVE);
		// Waits for a deal that differs from the old one and sits at state 0, which is before
		// Play.
		CanfieldStart.waitFor(() -> p.main.engine.getState() == 0 && !layoutText(p).equals(first));
		String second = layoutText(p);

		Menu menu = optionsMenu(p);
		// The first options item must be New Game, checked by its title against the string
		// resource.
		MenuItem item = menu.getItem(0);
		assertEquals(p.activity.getString(R.string.menu_newgame), String.valueOf(item.getTitle()));
		p.activity.onOptionsItemSelected(item);
		answer(p, DialogInterface.BUTTON_POSITIVE);
		CanfieldStart.waitFor(() -> p.main.engine.getState() == 0 && !layoutText(p).equals(second));
		assertEquals(0, p.main.engine.getMoves());
		// A full 34-card stock and zero moves confirm that a fresh deal is in place.
		assertEquals(34, p.layout().getStock().size());
	}

	@Test
	public void levelsDialogStoresTheLevelAndDealsASolvableGame() {
		Player p = Player.start();
		p.tapPlay();

		// Cancel, and OK on the same choice, change nothing
		p.tap(p.panel.bmpBtnLevels);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is picked and then dropped by Cancel. The second OK, with no new pick, keeps
		// level 1 and leaves the game in state 1.
		shadowOf(dialog).clickOnItem(1);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		p.tap(p.panel.bmpBtnLevels);
		dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		p.settle();
		assertEquals(1, p.main.settings.getLevel());
		assertEquals(1, p.main.engine.getState());

		p.tap(p.panel.bmpBtnLevels);
		dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Picking item 1 and pressing OK deals again. The wait holds until the new game is at
		// state 0 and has a generated move list.
		CanfieldStart.waitFor(() -> p.main.engine.getState() == 0 && p.main.engine.getGenMoveList() != null);

		// The level is stored as the string "2" under the "level" key, which GameSettings reads as
		// LEVEL_SOLVABLE.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(p.activity).getString("level", null));
		assertEquals(GameSettings.LEVEL_SOLVABLE, p.main.settings.getLevel());
		assertFalse(p.main.engine.getGenMoveList().isEmpty());
		assertFalse(p.panel.pauseFlg);
	}

	@Test
	public void solvePlaysTheSolutionToAnUncountedEnd() {
		// Level "2" gives the solvable deal, and the other values set how the solution's moves are
		// animated.
		Player p = Player.start("level", "2", "animation", "70", "animation_rate", "0", "frame_rate", "1000");
		p.tapPlay();

		p.tap(p.panel.bmpBtnSolve);
		answer(p, DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.main.engine.getSolveMode());

		// The wait ends once the panel's end dialog is showing, and by then all four foundations
		// hold 13 cards.
		CanfieldStart.waitFor(() -> p.panel.msgDialog != null && p.panel.msgDialog.isShowing());
		for (CardPile pile : p.layout().getFoundation()) {
			assertEquals(13, pile.size());
		}
		// An empty title, not the congratulations of a won game, plus zero wins after closing,
		// show that a solved game is not counted.
		assertEquals("", String.valueOf(shadowOf(p.panel.msgDialog).getTitle()));
		press(p.panel.msgDialog, DialogInterface.BUTTON_POSITIVE);
		CanfieldStart.waitFor(() -> p.main.engine.getState() == 0);
		assertEquals(0, p.main.stats.getWins());
	}

	@Test
	public void quitAsksOrFinishesAtOnce() {
		Player p = Player.start();
		p.tap(p.panel.bmpBtnQuit);
		answer(p, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(p.activity.isFinishing());

		// The back key raises the same quit confirm as the Quit button, and the positive answer
		// finishes the activity.
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(p.activity.msgDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.activity.isFinishing());

		Player.setPreferences("confirm", "false");
		Player q = Player.start();
		// With confirm off, Quit from the options menu finishes at once and builds no dialog.
		q.activity.onOptionsItemSelected(optionsMenu(q).findItem(GeneralActivity.MENU_QUIT));
		assertNull(q.activity.msgDialog);
		assertTrue(q.activity.isFinishing());
	}

	@Test
	public void popupMenuReachesTheActions() {
		// Button position "3" puts a menu button in the title bar that opens the popup menu.
		Player p = Player.start("button_position", "3");
		assertNotNull(p.activity.findViewById(R.id.menu_button));
		p.tapPlay();

		showPopup(p);
		assertEquals(7, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
		clickPopup(R.id.menu_newgame);
		assertNotNull(p.activity.msgDialog);
		answer(p, DialogInterface.BUTTON_NEGATIVE);

		p.tap(p.panel.bmpAreaStock);
		showPopup(p);
		// The popup's Undo takes back the single draw, leaving zero moves and an empty waste.
		clickPopup(R.id.menu_undo);
		p.settle();
		assertEquals(0, p.main.engine.getMoves());
		assertEquals(0, p.layout().getWaste().size());

		showPopup(p);
		clickPopup(R.id.menu_restart);
		answer(p, DialogInterface.BUTTON_NEGATIVE);

		// A Random deal has no solution: Solve does nothing and the game goes on
		showPopup(p);
		clickPopup(R.id.menu_solve);
		assertNull(p.activity.msgDialog);
		assertFalse(p.main.engine.getSolveMode());
		p.tap(p.panel.bmpAreaStock);
		// The stock still draws three cards afterwards, and the panel thread is still running.
		assertEquals(3, p.layout().getWaste().size());
		assertTrue(p.panel.isAlive());

		showPopup(p);
		clickPopup(R.id.menu_levels);
		AlertDialog levels = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		// The levels dialog lists two choices.
		assertEquals(2, levels.getListView().getCount());
		press(levels, DialogInterface.BUTTON_NEGATIVE);

		showPopup(p);
		clickPopup(R.id.menu_options);
		// Options starts the Preferences activity, which is checked through the next started
		// intent.
		assertEquals(Preferences.class.getName(),
				shadowOf(p.activity).getNextStartedActivity().getComponent().getClassName());

		showPopup(p);
		clickPopup(R.id.menu_quit);
		answer(p, DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.activity.isFinishing());
	}

	@Test
	public void pausingSavesAndTheNextStartRestores() {
		ActivityController<Canfield> controller = CanfieldStart.launch();
		Player p = new Player(controller.get());
		p.tapPlay();
		p.tap(p.panel.bmpAreaStock);
		String layout = layoutText(p);
		// Idles a little over a second so that the game timer has counted time before the pause.
		CanfieldStart.idle(1100);

		controller.pause();
		// Pausing writes the save, and the wait holds until the save data exists.
		CanfieldStart.waitFor(() -> p.main.save.existData());
		long time = p.panel.gameTimer.getTime();
		controller.stop().destroy();

		Player q = new Player(CanfieldStart.start());
		assertEquals(layout, layoutText(q));
		assertEquals(1, q.main.engine.getMoves());
		assertEquals(1, q.main.engine.getState());
		// The restored timer is at least the saved time, and after the restore the save data is
		// gone.
		assertTrue(q.panel.gameTimer.getTime() >= time);
		assertFalse(q.main.save.existData());
	}

	@Test
	public void aFinishedGameShowsItsDialogAgainAfterRestore() {
		ActivityController<Canfield> controller = CanfieldStart.launch();
		Player p = new Player(controller.get());
		p.tapPlay();
		PlayTest.setNearlyFinishedLayout(p, new Card[][] { { card(S, 13) }, { card(H, 13) }, { card(D, 13) }, { card(C, 12) } },
				new Card[] { card(C, 13) });
		// Auto finish wins this layout, and the pause comes while the end dialog is pending.
		p.tap(p.panel.bmpAreaBtnEnd);
		CanfieldStart.waitFor(() -> p.panel.msgDialog != null);
		controller.pause();
		CanfieldStart.waitFor(() -> p.main.save.existData());
		controller.stop().destroy();

		Player q = new Player(CanfieldStart.start());
		CanfieldStart.waitFor(() -> q.panel.msgDialog != null && q.panel.msgDialog.isShowing());
		// The restore brings back the finished state 2 and shows the congratulations dialog again.
		assertEquals(2, q.main.engine.getState());
		assertEquals(q.activity.getString(R.string.str_congratulations), String.valueOf(shadowOf(q.panel.msgDialog).getTitle()));
	}

	@Test
	public void withSaveOffNothingIsRestored() {
		Player p = Player.start("save", "false");
		p.tapPlay();
		// Even with an explicit saveData, save "false" makes the next start deal a fresh game with
		// no save data left.
		p.main.save.saveData();
		String layout = layoutText(p);

		Player q = new Player(CanfieldStart.start());
		assertEquals(0, q.main.engine.getState());
		assertNotEquals(layout, layoutText(q));
		assertFalse(q.main.save.existData());
	}

	@Test
	public void titleBarTextsFollowTheirSettings() {
		Player p = Player.start("timer", "false");
		p.tapPlay();
		p.tap(p.panel.bmpAreaStock);
		// The timer is off, so the centre text stays empty while the right text shows "1/1" after
		// one draw. The canvas height must also match the main view's height.
		CanfieldStart.waitFor(() -> CanfieldStart.titleBar(p.activity, R.id.right_text).equals("1/1"));
		assertEquals("", CanfieldStart.titleBar(p.activity, R.id.center_text));
		assertEquals(p.activity.findViewById(R.id.main).getHeight(), p.main.getCanvasHeight());

		Player.setPreferences("timer", "true", "move_counter", "false");
		Player q = Player.start();
		q.tapPlay();
		// With the timer on and the move counter off, the centre text fills in and the right text
		// stays empty.
		CanfieldStart.waitFor(() -> !CanfieldStart.titleBar(q.activity, R.id.center_text).isEmpty());
		assertEquals("", CanfieldStart.titleBar(q.activity, R.id.right_text));

		Player.setPreferences("title_bar", "false");
		Player r = Player.start();
		// With the title bar off, its layout has no children, so the text views cannot be found.
		assertEquals(0, ((LinearLayout)r.activity.findViewById(R.id.title_bar)).getChildCount());
		assertNull(r.activity.findViewById(R.id.left_text));
	}
}
