/*
 * Robolectric tests of the playing rules, driven through taps and drags on the game surface. They
 * cover stock draws and redeals, moves and the engine's rule checks, undo and its size limit, auto
 * finish, winning, the guide marks and the drawing of the first rank. Most tests replace the deal
 * with a small hand-built layout from setSmallLayout, setNearlyFinishedLayout or Player.setLayout,
 * so the effect of each tap is known. Settings passed to Player.start choose the control mode,
 * draw count and other options before launch.
 */
package com.game.good.canfield;

import static com.game.good.canfield.Player.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

	/**
	 * Short suit names for building cards with Player.card, also imported by MenuTest.
	 */
	static final int S = Card.SUIT_SPADE, H = Card.SUIT_HEART, D = Card.SUIT_DIAMOND, C = Card.SUIT_CLUB;

	/**
	 * Stands for an empty pile in setLayout calls.
	 */
	static final Card[] NONE = new Card[0];

	// First rank 5; 8C can go on 9H, 6S on the foundation; the reserve refills an emptied tableau pile
	static void setSmallLayout(Player p) {
		// Cards are pushed in array order, so the last one is each pile's top. The stock is two
		// face-down cards, and the reserve shows 5H over face-down 3C and 2C.
		p.setLayout(new Card[][] { { card(S, 5) }, NONE, NONE, NONE },
				new Card[][] { { card(H, 9) }, { card(C, 8) }, { card(S, 6) }, { card(D, 13) } },
				new Card[] { card(C, 12, true), card(C, 11, true) },
				new Card[] { card(C, 2, true), card(C, 3, true), card(H, 5) });
	}

	// First rank Ace; everything is on the foundations but the four Kings and QC
	static void setNearlyFinishedLayout(Player p, Card[][] tableau, Card[] reserve) {
		Card[][] foundation = new Card[4][];
		int[] suits = { S, H, D, C };
		for (int i = 0; i < 4; i++) {
			// Clubs get 11 cards, Ace to Jack, leaving QC and KC to play. The other suits get 12,
			// Ace to Queen, so only their King is left.
			foundation[i] = new Card[i == 3 ? 11 : 12];
			for (int r = 0; r < foundation[i].length; r++) {
				foundation[i][r] = card(suits[i], r + 1);
			}
		}
		p.setLayout(foundation, tableau, NONE, reserve);
	}

	static String text(Player p, int id) {
		return CanfieldStart.titleBar(p.activity, id);
	}

	@Test
	public void playStartsTheTimerAndTheMoveCounter() {
		Player p = Player.start();
		// The right title text stays empty until Play is tapped.
		assertEquals("", text(p, R.id.right_text));

		p.tapPlay();

		assertEquals(1, p.main.engine.getState());
		assertTrue(p.panel.gameTimer.isStarting());
		// After Play the right text becomes "0/0", and the centre text shows only digits.
		CanfieldStart.waitFor(() -> text(p, R.id.right_text).equals("0/0"));
		assertTrue(text(p, R.id.center_text).matches("\\d+"));
	}

	@Test
	public void stockDrawsThreeFaceUpAndRedealsTheWaste() {
		Player p = Player.start();
		p.tapPlay();
		CardLayout layout = p.layout();
		Card top = layout.getStock().getTopCard();

		p.tap(p.panel.bmpAreaStock);

		// One tap moves three cards: 34 - 3 = 31 left in the stock and 3 face up in the waste. The
		// first waste card is the old stock top.
		assertEquals(31, layout.getStock().size());
		assertEquals(3, layout.getWaste().size());
		assertEquals(top.getKey(), layout.getWaste().getCardByIndex(0).getKey());
		for (int i = 0; i < 3; i++) {
			assertFalse(layout.getWaste().getCardByIndex(i).getReverse());
		}

		// Emptying the stock takes 12 taps, 11 of three cards and a last one of a single card. The
		// next tap turns the whole waste back face down with the original top on top again, so
		// moves are 12 + 1 = 13.
		while (layout.getStock().size() > 0) {
			p.tap(p.panel.bmpAreaStock);
		}
		assertEquals(34, layout.getWaste().size());
		p.tap(p.panel.bmpAreaStock);

		assertEquals(34, layout.getStock().size());
		assertEquals(0, layout.getWaste().size());
		assertEquals(top.getKey(), layout.getStock().getTopCard().getKey());
		assertTrue(layout.getStock().getTopCard().getReverse());
		assertEquals(13, p.main.engine.getMoves());
	}

	@Test
	public void drawOneAndRainbowRefusesTheThirdRedeal() {
		// With these settings each tap moves one card, as the waste sizes of 1 and 2 show.
		Player p = Player.start("draw", "3", "animation", "60");
		p.tapPlay();
		setSmallLayout(p);
		CardLayout layout = p.layout();

		// setSmallLayout's two-card stock empties in two taps, and the third tap redeals. That
		// works in rounds 0 and 1, but in round 2 the redeal is refused, so the deal count stops
		// at 2 and the stock stays empty.
		for (int deal = 0; deal < 3; deal++) {
			p.tap(p.panel.bmpAreaStock);
			assertEquals(1, layout.getWaste().size());
			p.tap(p.panel.bmpAreaStock);
			assertEquals(2, layout.getWaste().size());
			p.tap(p.panel.bmpAreaStock);
			if (deal < 2) {
				assertEquals(2, layout.getStock().size());
			}
		}
		assertEquals(2, p.main.engine.getDeal());
		assertEquals(0, layout.getStock().size());
		assertEquals(2, layout.getWaste().size());
	}

	@Test
	public void tapMovesFollowCanfieldRules() {
		// Control "1" moves a card by tapping it and then its target, as each pair of taps below
		// shows.
		Player p = Player.start("control", "1");
		p.tapPlay();
		setSmallLayout(p);
		CardLayout layout = p.layout();

		// 8C onto 9H; the emptied pile takes 5H from the reserve, whose next card turns up
		p.tap(p.panel.bmpAreaTableau[1]);
		p.tap(p.panel.bmpAreaTableau[0]);
		assertEquals(2, layout.getTableau()[0].size());
		assertEquals(8, layout.getTableau()[0].getTopCard().getRank());
		assertTrue(layout.getTableau()[1].getTopCard().equalSuitAndRank(H, 5));
		assertTrue(layout.getReserve().getTopCard().equalSuitAndRank(C, 3));
		assertFalse(layout.getReserve().getTopCard().getReverse());
		assertEquals(1, p.main.engine.getMoves());

		// 6S onto 5S on the foundation
		p.tap(p.panel.bmpAreaTableau[2]);
		p.tap(p.panel.bmpAreaFoundation[0]);
		assertEquals(2, layout.getFoundation()[0].size());
		assertTrue(layout.getTableau()[2].getTopCard().equalSuitAndRank(C, 3));

		// 5H onto the empty foundation, which takes the first rank
		p.tap(p.panel.bmpAreaTableau[1]);
		p.tap(p.panel.bmpAreaFoundation[1]);
		assertTrue(layout.getFoundation()[1].getTopCard().equalSuitAndRank(H, 5));

		// An illegal target: KD onto 3C leaves the layout unchanged
		p.tap(p.panel.bmpAreaTableau[3]);
		p.tap(p.panel.bmpAreaTableau[2]);
		assertEquals(1, layout.getTableau()[3].size());
		assertEquals(1, layout.getTableau()[2].size());
	}

	@Test
	public void dragMovesAWholeTableauPile() {
		// Control "2" moves cards by dragging them.
		Player p = Player.start("control", "2");
		p.tapPlay();
		p.setLayout(new Card[][] { { card(S, 5) }, NONE, NONE, NONE },
				new Card[][] { { card(S, 10) }, { card(H, 9), card(C, 8) }, { card(S, 6) }, { card(D, 13) } },
				NONE, new Card[] { card(C, 2, true), card(H, 7) });
		CardLayout layout = p.layout();

		// Grabbing near the top edge of the pile's first card moves the whole 9H-8C pile onto 10S.
		// The emptied pile takes 7H from the reserve, which leaves one card there.
		p.dragTop(p.panel.bmpAreaTableauStart[1], p.panel.bmpAreaTableau[0]);

		assertEquals(3, layout.getTableau()[0].size());
		assertTrue(layout.getTableau()[0].getTopCard().equalSuitAndRank(C, 8));
		assertTrue(layout.getTableau()[1].getTopCard().equalSuitAndRank(H, 7));
		assertEquals(1, layout.getReserve().size());

		// 6S onto 7H is fine, KD onto 6S is not
		p.drag(p.panel.bmpAreaTableau[2], p.panel.bmpAreaTableau[1]);
		assertEquals(2, layout.getTableau()[1].size());
		p.drag(p.panel.bmpAreaTableau[3], p.panel.bmpAreaTableau[1]);
		assertEquals(2, layout.getTableau()[1].size());
		assertEquals(1, layout.getTableau()[3].size());
	}

	@Test
	public void moveChecksFollowCanfieldRules() {
		Player p = Player.start();
		p.tapPlay();
		// The first foundation's bottom card, QS, makes Queen the first rank, and KS is its top.
		p.setLayout(new Card[][] { { card(S, 12), card(S, 13) }, NONE, NONE, NONE },
				new Card[][] { { card(H, 9) }, { card(C, 9) }, NONE, { card(D, 1) } },
				NONE, new Card[] { card(C, 2) });
		GameEngine engine = p.main.engine;

		// Foundations: same suit, next rank, King wraps to Ace; an empty one takes the first rank only
		assertTrue(engine.checkValidFoundationMove(card(S, 1), 0));
		assertFalse(engine.checkValidFoundationMove(card(H, 1), 0));
		assertFalse(engine.checkValidFoundationMove(card(S, 2), 0));
		assertTrue(engine.checkValidFoundationMove(card(H, 12), 1));
		assertFalse(engine.checkValidFoundationMove(card(H, 13), 1));

		// Tableau: next lower rank, alternate colours; King is below Ace
		assertTrue(engine.checkValidTableauMove(card(C, 8), 0));
		assertFalse(engine.checkValidTableauMove(card(C, 8), 1));
		assertFalse(engine.checkValidTableauMove(card(H, 7), 0));
		assertTrue(engine.checkValidTableauMove(card(S, 13), 3));

		// Any colour with the tableau setting
		Player.setPreferences("tableau", "2");
		p.main.settings.load();
		assertTrue(engine.checkValidTableauMove(card(C, 8), 1));

		// An empty pile takes a card only once the reserve is empty
		assertFalse(engine.checkValidTableauMove(card(C, 8), 2));
		p.layout().getReserve().popCard();
		assertTrue(engine.checkValidTableauMove(card(C, 8), 2));
	}

	@Test
	public void undoTakesBackMovesDrawsAndRedeals() {
		Player p = Player.start("control", "1", "draw", "3");
		p.tapPlay();
		setSmallLayout(p);
		CardLayout layout = p.layout();
		DrawBitmap undo = p.panel.bmpBtnUndo;

		// The two-card stock gives draw, draw, redeal, so the deal count is 1 after three moves.
		// The 8C move then makes four.
		p.tap(p.panel.bmpAreaStock);
		p.tap(p.panel.bmpAreaStock);
		p.tap(p.panel.bmpAreaStock);
		assertEquals(1, p.main.engine.getDeal());
		p.tap(p.panel.bmpAreaTableau[1]);
		p.tap(p.panel.bmpAreaTableau[0]);
		assertEquals(4, p.main.engine.getMoves());

		// The move and its reserve refill
		p.tap(undo);
		// Undoing the move also undoes the refill: 5H goes back to the reserve top, with 3C under
		// it face down again, and moves drop to 3.
		assertEquals(1, layout.getTableau()[0].size());
		assertTrue(layout.getTableau()[1].getTopCard().equalSuitAndRank(C, 8));
		assertTrue(layout.getReserve().getTopCard().equalSuitAndRank(H, 5));
		assertTrue(layout.getReserve().getCardByIndex(1).getReverse());
		assertEquals(3, p.main.engine.getMoves());

		// The redeal
		p.tap(undo);
		// Undoing the redeal puts both cards back in the waste and the deal count back to 0.
		assertEquals(0, layout.getStock().size());
		assertEquals(2, layout.getWaste().size());
		assertEquals(0, p.main.engine.getDeal());

		// The draw
		p.tap(undo);
		// Undoing a draw returns one card to the stock. Moves fall to 1, while total moves still
		// counts all 4.
		assertEquals(1, layout.getStock().size());
		assertEquals(1, layout.getWaste().size());
		assertEquals(1, p.main.engine.getMoves());
		assertEquals(4, p.main.engine.getTotalMoves());
	}

	@Test
	public void undoSizeBoundsTheUndoList() {
		// With undo size 1 only the last draw can be undone, so the second undo changes nothing: 3
		// cards stay in the waste and moves stay at 1.
		Player p = Player.start("undo_size", "1");
		p.tapPlay();
		CardLayout layout = p.layout();

		p.tap(p.panel.bmpAreaStock);
		p.tap(p.panel.bmpAreaStock);
		p.tap(p.panel.bmpBtnUndo);
		p.tap(p.panel.bmpBtnUndo);

		assertEquals(3, layout.getWaste().size());
		assertEquals(1, p.main.engine.getMoves());
	}

	@Test
	public void autoFinishButtonPlaysTheRestToTheFoundations() {
		Player p = Player.start();
		p.tapPlay();
		setNearlyFinishedLayout(p, new Card[][] { { card(S, 13) }, { card(H, 13) }, { card(D, 13) }, { card(C, 12) } },
				new Card[] { card(C, 13) });

		// The finish button's pixel, at half its width and an eighth of its height, must read this
		// grey for this layout before the tap.
		assertEquals(Color.rgb(90, 90, 90), p.pixel(p.panel.bmpAreaBtnEnd, 0.5f, 0.125f));
		p.tap(p.panel.bmpAreaBtnEnd);

		// State 2 is reached once auto finish has put all 52 cards on the foundations.
		CanfieldStart.waitFor(() -> p.main.engine.getState() == 2);
		for (CardPile pile : p.layout().getFoundation()) {
			assertEquals(13, pile.size());
		}
	}

	@Test
	public void winningShowsTheEndDialogAndCloseRecordsTheWin() {
		Player p = Player.start("control", "1");
		p.tapPlay();
		// QC and KC in the reserve, the fourth tableau pile empty
		setNearlyFinishedLayout(p, new Card[][] { { card(S, 13) }, { card(H, 13) }, { card(D, 13) }, NONE },
				new Card[] { card(C, 13, true), card(C, 12) });
		// Saving first lets the test check at the end that the win removes the save.
		p.main.save.saveData();
		// The win count is read for the Random level's game type.
		int gameType = p.main.stats.getGameTypeID(GameSettings.LEVEL_RANDOM);

		// QC from the reserve goes onto JC. The refill then moves KC to the empty fourth tableau
		// pile, and the loop moves each King to its foundation.
		p.tap(p.panel.bmpAreaReserve);
		p.tap(p.panel.bmpAreaFoundation[3]);
		assertTrue(p.layout().getTableau()[3].getTopCard().equalSuitAndRank(C, 13));
		for (int i = 3; i >= 0; i--) {
			p.tap(p.panel.bmpAreaTableau[i]);
			p.tap(p.panel.bmpAreaFoundation[i]);
		}

		CanfieldStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.activity.getString(R.string.str_congratulations),
				String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle()));
		// The end dialog has the congratulations title and a view with the id total_moves.
		assertNotEquals(null, dialog.findViewById(R.id.total_moves));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK closes the dialog and deals anew, so the state is 0 and the stock is full again.
		CanfieldStart.waitFor(() -> p.main.engine.getState() == 0 && p.layout().getStock().size() == 34);

		// The win is recorded for that game type, the stats file is written, the save is removed
		// and the panel's dialog reference is cleared.
		assertEquals(1, p.main.stats.getWins(gameType));
		assertTrue(p.activity.getFileStreamPath("stats").exists());
		assertFalse(p.main.save.existData());
		assertNull(p.panel.msgDialog);
	}

	@Test
	public void guideMarksMovableCardsAndTargets() {
		Player p = Player.start("control", "1", "guide", "true");
		p.tapPlay();
		setSmallLayout(p);

		// 6S can go to the foundation; 9H cannot move (the card's face beside its pip)
		assertNotEquals(Color.WHITE, p.pixel(p.panel.bmpAreaTableau[2], 0.125f, 0.5f));
		assertEquals(Color.WHITE, p.pixel(p.panel.bmpAreaTableau[0], 0.125f, 0.5f));

		// Once 8C is selected, 9H is its target
		p.tap(p.panel.bmpAreaTableau[1]);
		// After 8C is selected, 9H, its legal target, is marked too.
		assertNotEquals(Color.WHITE, p.pixel(p.panel.bmpAreaTableau[0], 0.125f, 0.5f));
	}

	@Test
	public void firstRankShowsOnEmptyFoundations() {
		Player shown = Player.start();
		int slot = Color.rgb(210, 210, 210);
		// With the default settings the empty second foundation draws something other than this
		// plain grey.
		assertNotEquals(slot, shown.pixel(shown.panel.bmpAreaFoundation[1]));

		Player.setPreferences("first_rank", "false");
		shown.main.settings.load();
		// The reloaded setting only shows after a forced redraw. Without the first rank, the empty
		// foundation is drawn as the plain grey.
		shown.panel.forceDrawView();
		shown.settle();
		assertEquals(slot, shown.pixel(shown.panel.bmpAreaFoundation[1]));
	}
}
