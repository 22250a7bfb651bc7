/*
 * Runs the solitaire play surface. It lays out the stock, waste, reserve, four foundations and
 * four tableau piles for the current orientation, turns taps and drags into selections and moves,
 * and animates each move before the engine takes it. Input goes from clickEvent or
 * clickEventDragMove into the click methods, which share the selectedCard, selectedType,
 * selectedIndex and selectedIndex2 fields. A second click builds a MoveInfo, records it for undo
 * and starts an animation, and process later routes each finished step back through
 * exitAnimationMove or exitAnimationDraw. play runs solve mode and auto-end moves through the same
 * click methods, and the draw methods also reposition the hit areas that clickEvent tests.
 */
package com.game.good.canfield;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.good.common.Common;

public class PanelView extends GeneralPanelView {

	/**
	 * Upper bound on how many cards drawPileWithoutRatio paints for one pile; only the topmost six
	 * of a larger pile are drawn, since every card of such a pile sits at the same position.
	 */
	static final int MAX_DRAW_PILE				= 6;

	/**
	 * Highlight kinds given to drawCardWithoutRatio: NONE adds no overlay, SELECTED overlays
	 * bmpCard3, SELECTED_2 marks the cards lying on top of the selected card in a tableau run, and
	 * GUIDE overlays the hint bitmap bmpCard7.
	 */
	static final int SELECT_TYPE_NONE			= 0;
	static final int SELECT_TYPE_SELECTED		= 1;
	static final int SELECT_TYPE_SELECTED_2		= 2;
	static final int SELECT_TYPE_GUIDE			= 3;

	/**
	 * Animation categories passed to anmManager.init; process reads the category back to decide
	 * which exit handler continues the sequence.
	 */
	static final int AC_MOVE					= 1;
	static final int AC_DRAW					= 3;

	/**
	 * Delay handed to setMotionWait between automatic steps when animation is disabled.
	 */
	static final int WAIT_TIME					= 200;

	/**
	 * Item positions in the level dialog; INDEX_NONE means the user has not tapped any item since
	 * the dialog opened.
	 */
	static final int INDEX_NONE					= -1;
	static final int INDEX_RANDOM				= 0;
	static final int INDEX_SOLVABLE				= 1;

	DrawBitmap bmpCard2, bmpCard3, bmpCard4, bmpCard7, bmpCard9;
	DrawBitmap bmpBtnPlay;
	DrawBitmap bmpBtnSquare, bmpBtnSquareRight;
	DrawBitmap bmpBtn1;

	DrawBitmap[] bmpCardRank = new DrawBitmap[13];

	/**
	 * Hit-test areas: the draw methods reposition these, and clickEvent and clickEventDragMove
	 * test touches against them with containsPos.
	 */
	DrawBitmap bmpAreaBtnPlay;
	DrawBitmap bmpAreaStock, bmpAreaReserve;
	DrawBitmap[] bmpAreaTableau, bmpAreaTableauStart;
	DrawBitmap[] bmpAreaFoundation;
	DrawBitmap[] bmpAreaWaste;

	DrawBitmap bmpAreaBtnEnd;

	/**
	 * State of the running animation: motionMoveInfo is the move being played, motionIndex and
	 * motionDrawCount count cards drawn so far and in total, and motionSeq is the step within the
	 * current sequence.
	 */
	MoveInfo motionMoveInfo;
	int motionIndex;
	int motionDrawCount;
	int motionSeq;

	/**
	 * Layout coordinates in the full-size reference space; initComponentPos sets them per
	 * orientation and the draw code scales them again with getMulRatioX and getMulRatioY.
	 */
	int posFoundationX, posFoundationY;
	int posFoundationMargin;
	int posTableauX, posTableauY;
	int posTableauMarginX, posTableauMarginY;
	int posStockX, posStockY;
	int posWasteX, posWasteY;
	int posWasteMargin;
	int posReserveX, posReserveY;
	int posReserveMargin;

	int posBtnPlayX, posBtnPlayY;
	int posBtnEndX, posBtnEndY;

	/**
	 * Current selection shared by all click methods: selectedIndex is the pile or waste slot and
	 * selectedIndex2 the card position inside it. A null selectedCard means nothing is selected.
	 */
	int selectedType;
	Card selectedCard;
	int selectedIndex, selectedIndex2;

	boolean isShowingDialog;

	GameTimer gameTimer				= new GameTimer();
	GameStatsData statsData			= new GameStatsData();

	/**
	 * Last whole-second timer value shown, so checkTimer refreshes the title bar only when the
	 * second changes.
	 */
	long time;

	/**
	 * Generated move being carried out in solve mode; it survives across play ticks until all its
	 * clicks succeed, and is then cleared so the next move is popped.
	 */
	MoveInfo solveMoveInfo;

	AlertDialog msgDialog;

	/**
	 * levelIndex holds the item tapped in the level dialog and levelIndexCurrent the item
	 * preselected when it opened.
	 */
	int levelIndex;
	int levelIndexCurrent;

	public PanelView(Main view) {
		super(view);

		initLanguage();
	}

	/**
	 * Picks base coordinates for portrait or landscape and, when the size setting is not 100%,
	 * rescales each one with mulRateToPos; for example a margin of 193 at rate 0.8 becomes
	 * (int)(154.4 + 0.5) = 154.
	 */
	void initComponentPos() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			posFoundationX = 423;
			posFoundationY = 5;
			posFoundationMargin = 193;

			posTableauX = 423;
			posTableauY = 284;
			posTableauMarginX = 193;
			posTableauMarginY = 70;

			posStockX = 37;
			posStockY = 144;

			posWasteX = 37;
			posWasteY = 269;
			posWasteMargin = 70;

			posReserveX = 230;
			posReserveY = 144;
			posReserveMargin = 70;

			posBtnPlayX = 373;
			posBtnPlayY = 743;
			posBtnEndX = 243;
			posBtnEndY = 56;
		} else {
			posFoundationX = 430;
			posFoundationY = 0;
			posFoundationMargin = 0;

			posTableauX = 628;
			posTableauY = 0;
			posTableauMarginX = 100;
			posTableauMarginY = 0;

			posStockX = 34;
			posStockY = 0;

			posWasteX = 34;
			posWasteY = 263;
			posWasteMargin = 70;

			posReserveX = 232;
			posReserveY = 0;
			posReserveMargin = 40;

			posBtnPlayX = 733;
			posBtnPlayY = 380;

			posBtnEndX = 0;
			posBtnEndY = 0;
		}

		// The scaling must follow the orientation branch, because it overwrites the values that
		// branch just assigned.
		if (main.getSize() != BasicCanvas.SIZE_100) {
			posFoundationX = mulRateToPos(posFoundationX);
			posFoundationY = mulRateToPos(posFoundationY);
			posFoundationMargin = mulRateToPos(posFoundationMargin);

			posTableauX = mulRateToPos(posTableauX);
			posTableauY = mulRateToPos(posTableauY);
			posTableauMarginX = mulRateToPos(posTableauMarginX);
			posTableauMarginY = mulRateToPos(posTableauMarginY);

			posStockX = mulRateToPos(posStockX);
			posStockY = mulRateToPos(posStockY);

			posWasteX = mulRateToPos(posWasteX);
			posWasteY = mulRateToPos(posWasteY);
			posWasteMargin = mulRateToPos(posWasteMargin);

			posReserveX = mulRateToPos(posReserveX);
			posReserveY = mulRateToPos(posReserveY);
			posReserveMargin = mulRateToPos(posReserveMargin);

			posBtnPlayX = mulRateToPos(posBtnPlayX);
			posBtnPlayY = mulRateToPos(posBtnPlayY);
			posBtnEndX = mulRateToPos(posBtnEndX);
			posBtnEndY = mulRateToPos(posBtnEndY);
		}
	}

	/**
	 * Rounds half up for non-negative positions: 70 at rate 1.5 gives 105.0 + 0.5, truncated to
	 * 105.
	 */
	int mulRateToPos(int pos) {
		float rate = main.getRate();

		return (int)(pos * rate + 0.5f);
	}

	/**
	 * Must call initComponentPos first so the layout fields exist before any drawing. The area
	 * bitmaps created here are only placeholders sized like a card; drawing moves them to their
	 * real positions.
	 */
	@Override
	void initComponent() {
		initComponentPos();

		BitmapManager bmpManager = main.bmpManager;

		bmpCard2 = new DrawBitmap(main, bmpManager.bmpCard2);
		bmpCard3 = new DrawBitmap(main, bmpManager.bmpCard3);
		bmpCard4 = new DrawBitmap(main, bmpManager.bmpCard4);
		bmpCard7 = new DrawBitmap(main, bmpManager.bmpCard7);
		bmpCard9 = new DrawBitmap(main, bmpManager.bmpCard9);

		bmpBtn1 = new DrawBitmap(main, bmpManager.bmpBtn1);
		bmpBtnPlay = new DrawBitmap(main, bmpManager.bmpBtnPlay);
		bmpBtnSquare = new DrawBitmap(main, bmpManager.bmpBtnSquare);
		bmpBtnSquareRight = new DrawBitmap(main, bmpManager.bmpBtnSquareRight);

		for (int i = 0; i < bmpCardRank.length; i++) {
			bmpCardRank[i] = new DrawBitmap(main, bmpManager.bmpCardRank[i]);
		}

		// Position

		bmpAreaBtnPlay = new DrawBitmap(main, bmpManager.bmpBtn1);

		bmpAreaFoundation = new DrawBitmap[4];
		for (int i = 0; i < bmpAreaFoundation.length; i++) {
			bmpAreaFoundation[i] = new DrawBitmap(main, bmpManager.bmpCard1);
		}

		bmpAreaTableauStart = new DrawBitmap[4];
		bmpAreaTableau = new DrawBitmap[4];
		for (int i = 0; i < 4; i++) {
			bmpAreaTableauStart[i] = new DrawBitmap(main, bmpManager.bmpCard1);
			bmpAreaTableau[i] = new DrawBitmap(main, bmpManager.bmpCard1);
		}

		bmpAreaStock = new DrawBitmap(main, bmpManager.bmpCard1);

		bmpAreaWaste = new DrawBitmap[3];
		for (int i = 0; i < bmpAreaWaste.length; i++) {
			bmpAreaWaste[i] = new DrawBitmap(main, bmpManager.bmpCard1);
		}

		bmpAreaReserve = new DrawBitmap(main, bmpManager.bmpCard1);

		bmpAreaBtnEnd = new DrawBitmap(main, bmpManager.bmpBtnSquare);
	}

	/**
	 * Pausing and resuming the panel also freezes and restarts the game clock, so the time in the
	 * title bar and the end dialog leaves out time spent paused.
	 */
	@Override
	public void doPause() {
		gameTimer.pause();
	}

	@Override
	public void doResume() {
		gameTimer.resume();
	}

	/**
	 * Resets for a fresh deal: closes any end dialog, clears the selection and marks the engine as
	 * neither generated nor playing, so initNewgameEnd will deal and the banner shows until play
	 * starts.
	 */
	@Override
	void initNewgame() {
		dismissDialog();

		initFlg();

		main.engine.setGenerate(false);
		main.engine.setPlaying(false);

		main.context.setShowBanner(true);
	}

	void initFlg() {
		initSelectedCard();

		isShowingDialog = false;
	}

	/**
	 * Deals only when the engine has no generated layout; if engine.newgame fails it returns at
	 * once, leaving the title, interstitial and redraw for the retry that play makes while the
	 * state is STATE_NEWGAME_ERROR.
	 */
	@Override
	void initNewgameEnd() {
		if (!main.engine.getGenerate()) {
			if (!main.engine.newgame()) {
				return;
			}
		}

		setTitleBar();

		main.context.loadInterstitial();

		forceDrawView();
	}

	/**
	 * Shows an interstitial only when a real game is in progress, and never in replay mode.
	 */
	@Override
	void doNewgame() {
		if (main.context.isReplayMode()) {
			return;
		}

		if (!main.engine.getPlaying()) {
			return;
		}

		main.context.showInterstitial();
	}

	/**
	 * Undo is refused while an automatic move or an animation runs, because either would still be
	 * changing the layout being restored.
	 */
	@Override
	public void doUndo() {
		if (main.engine.checkAutoMove()) {
			return;
		}

		if (state == STATE_ANIMATION) {
			return;
		}

		initSelectedCard();

		MoveInfo moveInfo = null;
		// Pops undo entries until one is a MoveInfo that undoLayout accepts; entries of other
		// types, and MoveInfo entries that undoLayout rejects, are dropped and the loop goes on. A
		// null pop means the history is empty.
		while (true) {
			Object obj = main.engine.popMoveData();
			if (obj == null) {
				moveInfo = null;
				break;
			}

			if (!(obj instanceof MoveInfo)) {
				continue;
			}

			moveInfo = (MoveInfo) obj;
			if (main.engine.undoLayout(moveInfo)) {
				break;
			}
		}

		// Check moveInfo
		if (moveInfo == null) {
			return;
		}

		// decrementMove only lowers the move count, so the undo counter raised by incrementMove is
		// lowered separately below.
		decrementMove();

		// Undoing a redeal (stock refilled from waste) also lowers the engine's deal count that
		// clickStock raised.
		if (moveInfo.getMoveType() == MoveInfo.MOVE_TYPE_STOCK) {
			main.engine.decrementDeal();
		}

		main.engine.decrementUndo();

		forceDrawView();
	}

	/**
	 * Returns the engine to the starting layout; in solve mode it also rewinds the generated-move
	 * index and drops any half-done solver move, so solving replays from the first move.
	 */
	@Override
	void doRestart() {
		state = STATE_PLAY;

		initSelectedCard();

		main.engine.restart();

		if (main.engine.getSolveMode()) {
			main.engine.resetGenMoveIndex();
			solveMoveInfo = null;
		}

		setTitleBar();

		forceDrawView();
	}

	/**
	 * Solve mode must be switched on before doRestart, because doRestart only rewinds the
	 * generated moves when solve mode is already set.
	 */
	@Override
	void doSolve() {
		main.engine.setSolveMode(true);

		doRestart();
	}

	@Override
	boolean isSaved() {
		if (!main.settings.getSave()) {
			return false;
		}

		return true;
	}

	/**
	 * Synchronized on the engine; clearing msgDialog also makes a pending close-button handler in
	 * showGameEndDialog return early.
	 */
	void dismissDialog() {
		synchronized (main.engine) {
			if (msgDialog != null) {
				msgDialog.dismiss();
				msgDialog = null;
			}
		}
	}

	/**
	 * Each recorded move raises both the move count and the undo count, then refreshes the title
	 * bar text.
	 */
	void incrementMove() {
		main.engine.incrementMove();
		main.engine.incrementUndo();

		setTitleBar();
	}

	void decrementMove() {
		main.engine.decrementMove();

		setTitleBar();
	}

	/**
	 * Routes the end of an animation step by the category given to anmManager.init; AC_MOVE and
	 * AC_DRAW are the only ones handled, and any other category does nothing.
	 */
	@Override
	void process() {
		int categoryID = anmManager.getCategory();

		switch (categoryID) {
		case AC_MOVE:
			exitAnimationMove();
			break;
		case AC_DRAW:
			exitAnimationDraw();
			break;
		}
	}

	/**
	 * Called repeatedly. It hides the banner once play has begun, then in the game state runs one
	 * solver or auto-end step, or retries a failed deal.
	 */
	@Override
	void play() {
		closeBanner();

		if (main.engine.getState() == GameEngine.STATE_GAME) {
			if (main.engine.getSolveMode()) {
				playSolveMode();
			} else if (main.engine.getAutoEndMove()) {
				playAutoEndMove();
			}
		} else if (main.engine.getState() == GameEngine.STATE_NEWGAME_ERROR) {
			initNewgameEnd();
		}
	}

	/**
	 * Performs at most one step per call. It first plays any card that is safe to send to a
	 * foundation, then fetches or resumes the current generated move and clicks it through.
	 * Whenever a click fails it returns with solveMoveInfo kept, so the same move is retried on
	 * the next tick.
	 */
	void playSolveMode() {
		if (state == STATE_ANIMATION) {
			return;
		}

		// Check foundation
		int rankSeq = checkMinRankSeqInFoundation();
		// A card counts as safe for the foundation when its rank sequence is at most two above the
		// lowest foundation top; with foundation tops at 3, 5, 4 and 6 the limit is 3 + 2 = 5.
		rankSeq += 2;
		if (checkSolveFoundation(rankSeq)) {
			return;
		}

		if (solveMoveInfo == null) {
			solveMoveInfo = main.engine.popGenMove();
			if (solveMoveInfo == null) {
				return;
			}
		}

		// The generated move is out of date when its card already reached a foundation through the
		// safe-move step, so it is skipped.
		if (existCardInFoundation(solveMoveInfo.getCard())) {
			solveMoveInfo = null;
			return;
		}

		// Check reserve
		if (solveMoveInfo.getTypeFrom() == MoveInfo.TYPE_RESERVE) {
			if (checkSolveReserve(solveMoveInfo)) {
				solveMoveInfo = null;
				return;
			}
		}

		CardLayout cardLayout = main.engine.getCardLayout();

		// Check waste stack
		if (solveMoveInfo.getTypeFrom() == MoveInfo.TYPE_WASTE) {
			Card card = cardLayout.getWaste().getTopCard();
			if (card == null) {
				clickStock();
				return;
			} else if (!card.equalKey(solveMoveInfo.getCard())) {
				clickStock();
				return;
			}
		}
		// For a waste-to-tableau move, a waste card that fits a foundation within the safe limit
		// goes there instead and the generated move is dropped.
		if (checkSolveFoundationWaste(rankSeq, solveMoveInfo)) {
			solveMoveInfo = null;
			return;
		}

		initSelectedCard();

		// Tableau-to-tableau moves click the source at getIndexFrom2 so the run starting at that
		// card is selected; a null getCard2 sends it to the empty tableau that getTableauIndex
		// finds.
		if (solveMoveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU && solveMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
			int tableauIndexFrom = getTableauIndex(solveMoveInfo.getCard());
			if (!clickTableau(tableauIndexFrom, solveMoveInfo.getIndexFrom2())) {
				return;
			}

			int tableauIndexTo = getTableauIndex(solveMoveInfo.getCard2());
			if (!clickTableau(tableauIndexTo)) {
				return;
			}
		} else {
			if (solveMoveInfo.getTypeFrom() == MoveInfo.TYPE_WASTE) {
				if (!clickWaste()) {
					return;
				}
			} else if (solveMoveInfo.getTypeFrom() == MoveInfo.TYPE_RESERVE) {
				if (!clickReserve()) {
					return;
				}
			} else if (solveMoveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU) {
				if (!clickTableau(getTableauIndex(solveMoveInfo.getCard()))) {
					return;
				}
			}

			if (solveMoveInfo.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
				if (!clickFoundation(main.engine.checkValidFoundationIndex(solveMoveInfo.getCard()))) {
					return;
				}
			} else if (solveMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
				// Type to tableau
				if (!clickTableau(getTableauIndex(solveMoveInfo.getCard2()))) {
					return;
				}
			}
		}

		solveMoveInfo = null;
	}

	/**
	 * A null card stands for an empty tableau pile, so the engine's empty-pile index is used;
	 * otherwise the pile holding the card is looked up.
	 */
	int getTableauIndex(Card card) {
		if (card == null) {
			return main.engine.getTableauEmptyIndex();
		} else {
			return main.engine.getTableauIndexByCard(card);
		}
	}

	/**
	 * Handles a generated reserve move after its card has already landed on a tableau, for example
	 * through the automatic reserve fill in checkReserveMove. It returns false while the card is
	 * still the reserve top, so the normal click path handles it. It returns true when the card
	 * was moved on or when the target was an empty tableau.
	 */
	boolean checkSolveReserve(MoveInfo moveInfo) {
		if (solveMoveInfo.getTypeFrom() != MoveInfo.TYPE_RESERVE) {
			return false;
		}

		Card card = solveMoveInfo.getCard();

		Card reserveCard = main.engine.getReserveCard();
		if (reserveCard != null && reserveCard.equalKey(card)) {
			return false;
		}

		int tableauIndexFrom = main.engine.getTableauIndexByCard(card);
		if (tableauIndexFrom < 0) {
			return false;
		}

		if (solveMoveInfo.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
			int index = main.engine.checkValidFoundationIndex(card);
			if (index >= 0) {
				initSelectedCard();

				if (!clickTableau(tableauIndexFrom)) {
					return false;
				}

				if (!clickFoundation(index)) {
					return false;
				}

				return true;
			} else {
				return false;
			}
		} else if (solveMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
			// Check empty tableau
			Card cardTo = solveMoveInfo.getCard2();
			if (cardTo == null) {
				return true;
			}

			int tableauIndexTo = main.engine.getTableauIndexByCard(cardTo);

			initSelectedCard();

			if (!clickTableau(tableauIndexFrom)) {
				return false;
			}

			if (!clickTableau(tableauIndexTo)) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks for the first safe foundation play, checking tableau tops, then the waste top, then
	 * the reserve top, and performs it with clicks. It returns true only when both clicks succeed.
	 */
	boolean checkSolveFoundation(int rankSeq) {
		for (int i = 0; i < 4; i++) {
			CardPile pile = main.engine.getTableauPile(i);
			if (pile.size() == 0) {
				continue;
			}

			Card card = pile.getTopCard();
			if (main.engine.getRankSeq(card.getRank()) <= rankSeq) {
				int index = main.engine.checkValidFoundationIndex(card);
				if (index >= 0) {
					initSelectedCard();

					if (!clickTableau(i)) {
						return false;
					}

					if (!clickFoundation(index)) {
						return false;
					}

					return true;
				}
			}
		}

		// Check Waste
		CardLayout cardLayout = main.engine.getCardLayout();
		// The waste is checked only when drawCount is 1, the stock is empty, or one draw covers
		// all of stock and waste; with drawCount 3, a stock of 2 and a waste of 1, 3 >= 3 allows
		// it.
		int drawCount = main.settings.getDrawCount();
		if ((drawCount >= (cardLayout.getStock().size() + cardLayout.getWaste().size()))
				|| (drawCount == 1) || cardLayout.getStock().size() == 0) {
			if (checkSolveFoundationWaste(rankSeq, null)) {
				return true;
			}
		}

		// Check reserve
		if (checkSolveFoundationReserve(rankSeq)) {
			return true;
		}

		return false;
	}

	/**
	 * A null moveInfo asks for an unconditional waste check; otherwise the check applies only to a
	 * waste-to-tableau move, and any other move type returns false.
	 */
	boolean checkSolveFoundationWaste(int rankSeq, MoveInfo moveInfo) {
		if (moveInfo == null) {
			;// NOP
		} else if (!(moveInfo.getTypeFrom() == MoveInfo.TYPE_WASTE && moveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU)) {
			return false;
		}

		Card card = main.engine.getWasteCard();
		if (card == null) {
			return false;
		}

		if (main.engine.getRankSeq(card.getRank()) <= rankSeq) {
			int idx = main.engine.checkValidFoundationIndex(card);
			if (idx >= 0) {
				initSelectedCard();
				if (!clickWaste()) {
					return false;
				}

				if (!clickFoundation(idx)) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Same safe-limit test as the waste check, applied to the reserve top, with the reserve as the
	 * click source.
	 */
	boolean checkSolveFoundationReserve(int rankSeq) {
		Card card = main.engine.getReserveCard();
		if (card == null) {
			return false;
		}

		if (main.engine.getRankSeq(card.getRank()) <= rankSeq) {
			int index = main.engine.checkValidFoundationIndex(card);
			if (index >= 0) {
				initSelectedCard();

				if (!clickReserve()) {
					return false;
				}

				if (!clickFoundation(index)) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 0 as soon as any foundation is empty; otherwise it returns the lowest rank sequence
	 * among the four tops, so tops of 4, 2, 7 and 5 give 2.
	 */
	int checkMinRankSeqInFoundation() {
		int minRankSeq = -1;

		for (int i = 0; i < 4; i++) {
			Card card = main.engine.getFoundationCard(i);
			if (card == null) {
				return 0;
			}

			int rankSeq = main.engine.getRankSeq(card.getRank());
			if ((minRankSeq == -1) || minRankSeq > rankSeq) {
				minRankSeq = rankSeq;
			}
		}

		if (minRankSeq == -1) {
			return 0;
		} else {
			return minRankSeq;
		}
	}

	/**
	 * Treats the card as already played when a foundation of its suit has a top whose rank
	 * sequence is equal or higher; empty foundations are ignored.
	 */
	boolean existCardInFoundation(Card card) {
		for (int i = 0; i < 4; i++) {
			Card foundationCard = main.engine.getFoundationCard(i);
			if (foundationCard == null) {
				continue;
			}

			int fRankSeq = main.engine.getRankSeq(foundationCard.getRank());
			int rankSeq = main.engine.getRankSeq(card.getRank());

			int suit = foundationCard.getSuit();
			if (suit != card.getSuit()) {
				continue;
			}

			if (fRankSeq >= rankSeq) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends one card per call to a foundation. It prefers the playable tableau top with the lowest
	 * getRank, then the reserve top, then the waste top, and returns when nothing fits.
	 */
	void playAutoEndMove() {
		if (state == STATE_ANIMATION) {
			return;
		}

		CardLayout layout = main.engine.getCardLayout();

		Card selectedCard = null;
		int selectedType = 0, selectedIndex = 0, indexTo  = 0;
		// Check Tableau
		for (int i = 0; i < layout.getTableau().length; i++) {
			Card card = layout.getTableau()[i].getTopCard();
			if (card == null) {
				continue;
			}
			for (int j = 0; j < layout.getFoundation().length; j++) {
				if (main.engine.checkValidFoundationMove(card, j)) {
					// The strict less-than keeps the first pile found when ranks tie; with
					// playable tops 5 and 3, the 3 is chosen. Each card keeps the last foundation
					// index that accepts it.
					if ((selectedCard == null) || (card.getRank() < selectedCard.getRank())) {
						selectedCard = card;
						selectedType = MoveInfo.TYPE_TABLEAU;
						selectedIndex = i;
						indexTo = j;
					}
				}
			}
		}

		// Check Reserve
		if (selectedCard == null) {
			Card card = layout.getReserve().getTopCard();
			if (card != null) {
				for (int j = 0; j < layout.getFoundation().length; j++) {
					if (main.engine.checkValidFoundationMove(card, j)) {
						selectedCard = card;
						selectedType = MoveInfo.TYPE_RESERVE;
						selectedIndex = 0;
						indexTo = j;
					}
				}
			}
		}

		// Check Waste
		if (selectedCard == null) {
			Card card = layout.getWaste().getTopCard();
			for (int j = 0; j < layout.getFoundation().length; j++) {
				if (main.engine.checkValidFoundationMove(card, j)) {
					selectedCard = card;
					selectedType = MoveInfo.TYPE_WASTE;
					selectedIndex = 0;
					indexTo = j;
				}
			}
		}

		if (selectedCard == null) {
			return;
		}

		// Card For Click
		initSelectedCard();
		if (selectedType == MoveInfo.TYPE_TABLEAU) {
			clickTableau(selectedIndex);
		} else if (selectedType == MoveInfo.TYPE_RESERVE) {
			clickReserve();
		} else if (selectedType == MoveInfo.TYPE_WASTE) {
			clickWaste();
		}

		clickFoundation(indexTo);
	}

	/**
	 * Does nothing when the timer setting is off; otherwise it redraws the title only when the
	 * elapsed whole second changes.
	 */
	@Override
	void checkTimer() {
		if (!main.settings.getTimer()) {
			return;
		}

		if (time != gameTimer.getTimeSec()) {
			time = gameTimer.getTimeSec();

			setTitleBar();
		}
	}

	/**
	 * On the first play tick after a deal has been generated, this marks the game as playing and
	 * hides the banner; it does nothing when already playing or while the engine state is
	 * STATE_NONE.
	 */
	void closeBanner() {
		if (main.engine.getPlaying()) {
			return;
		}

		if (main.engine.getState() == GameEngine.STATE_NONE) {
			return;
		}

		main.engine.setPlaying(true);
		main.context.setShowBanner(false);
	}

	/**
	 * Handles a tap. The auto-end button is tested first and even during animation; then the drag
	 * path; then, if nothing is animating or auto-moving, the areas in order stock, waste,
	 * reserve, tableau, tableau start and foundation. The first handler that returns true consumes
	 * the tap.
	 */
	@Override
	boolean clickEvent(int x, int y) {
		if (main.context.isReplayMode()) {
			return false;
		}

		if (main.engine.getState() == GameEngine.STATE_NEWGAME_ERROR) {
			return false;
		}

		// Auto End
		if (main.engine.getState() == GameEngine.STATE_GAME && checkAutoEndMove() && bmpAreaBtnEnd.containsPos(x, y)) {
			clickAutoEndMove();
			return true;
		}

		if (clickEventDragMove(x, y)) {
			return true;
		}

		if (state == STATE_ANIMATION) {
			return false;
		}

		if (main.engine.checkAutoMove()) {
			return false;
		}

		if (main.engine.getState() == GameEngine.STATE_NONE) {
			if (bmpAreaBtnPlay.containsPos(x, y)) {
				if (clickPlay()) {
					return true;
				}
			}
		} else if (main.engine.getState() == GameEngine.STATE_GAME) {
			// Stock
			if (bmpAreaStock.containsPos(x, y)) {
				if (clickStock()) {
					return true;
				}
			}

			// Waste
			for (int i = main.settings.getDrawCount() - 1; i >= 0; i--) {
				if (bmpAreaWaste[i].containsPos(x, y)) {
					if (clickWaste(i)) {
						return true;
					}
				}
			}

			// Reserve
			if (bmpAreaReserve.containsPos(x, y)) {
				if (clickReserve()) {
					return true;
				}
			}

			// Tableau
			for (int i = 0; i < 4; i++) {
				// A tap on the top card or on the empty spot where the next card would go both
				// count as a tap on that pile.
				if (bmpAreaTableau[i].containsPos(x, y) || getBitmapAreaTableauNext(i).containsPos(x, y)) {// ポジションチェック
					if (clickTableau(i)) {
						return true;
					}
				}
			}

			// Tableau Start
			for (int i = 0; i < 4; i++) {
				// The start area is the pile's first card position, so tapping it targets index 0,
				// and when nothing is selected it picks up the whole pile.
				if (bmpAreaTableauStart[i].containsPos(x, y)) {// ポジションチェック
					if (clickTableau(i, 0)) {
						return true;
					}
				}
			}

			// Foundation
			for (int i = 0; i < bmpAreaFoundation.length; i++) {
				if (bmpAreaFoundation[i].containsPos(x, y)) {
					if (clickFoundation(i)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Starts play from the waiting screen: it switches the engine to the game state, hides the
	 * banner, starts the clock and records its first second for checkTimer.
	 */
	boolean clickPlay() {
		main.engine.setState(GameEngine.STATE_GAME);
		setPlaying();

		gameTimer.start();
		time = gameTimer.getTimeSec();
		setTitleBar();

		forceDrawView();

		return true;
	}

	/**
	 * The auto-end button is hidden while a draw animation is running; otherwise the engine
	 * decides whether auto-end is available.
	 */
	boolean checkAutoEndMove() {
		if (checkDrawAnimation()) {
			return false;
		}

		return main.engine.checkAutoEnd();
	}

	/**
	 * True only while a running animation belongs to the draw category.
	 */
	boolean checkDrawAnimation() {
		if (anmManager.isStopping()) {
			return false;
		}

		if (anmManager.getCategory() != AC_DRAW) {
			return false;
		}

		return true;
	}

	/**
	 * In tap-and-drag mode a tap on the stock is ignored while a card is selected. A non-empty
	 * stock records a draw and animates up to drawCount cards to the waste. An empty stock turns
	 * the waste face down back onto the stock when the engine allows a redeal, storing the old
	 * waste data so undo can restore it.
	 */
	boolean clickStock() {
		if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG) {
			if (selectedCard != null) {
				return false;
			}
		}

		CardLayout cardLayout = main.engine.getCardLayout();
		CardPile stock = cardLayout.getStock();
		int stockSize = stock.size();

		if (stockSize == 0 && (cardLayout.getWaste().size() == 0)) {
			return false;
		}

		initSelectedCard();

		if (stockSize > 0) {
			MoveInfo moveInfo = getMoveInfo(MoveInfo.MOVE_TYPE_DRAW);

			main.engine.addMoveData(moveInfo);

			int drawCount = main.settings.getDrawCount();
			// Deals the smaller of drawCount and the stock size: a stock of 2 with drawCount 3
			// deals 2.
			int count = stockSize >= drawCount ? drawCount : stockSize;

			incrementMove();

			motionIndex = 0;
			motionDrawCount = count;
			motionSeq = 0;

			setAnimationDraw();
		} else {
			// Check Redeal
			if (!main.engine.checkValidRedeal()) {
				return false;
			}

			MoveInfo moveInfo = getMoveInfo(MoveInfo.MOVE_TYPE_STOCK, main.engine.getWasteData());

			main.engine.addMoveData(moveInfo);

			Card[] cardList = cardLayout.getWaste().getCardListForStack();
			main.engine.setCardReverse(cardList, true);
			cardLayout.getWaste().clear();
			cardLayout.getStock().pushCardList(cardList);

			incrementMove();

			main.engine.incrementDeal();

			forceDrawView();
		}

		return true;
	}

	/**
	 * Targets the pile's top card; an empty pile passes a null card with card index 0, which can
	 * still receive a selected card.
	 */
	boolean clickTableau(int tableauIndex) {
		CardPile tableau = main.engine.getTableauPile(tableauIndex);
		return clickTableau(tableau.getTopCard(), tableauIndex, tableau.size() > 0 ? tableau.size() -1: 0);
	}

	boolean clickTableau(int tableauIndex, int cardIndex) {
		CardPile tableau = main.engine.getTableauPile(tableauIndex);
		return clickTableau(tableau.getCardByIndex(cardIndex), tableauIndex, cardIndex);
	}

	/**
	 * With a selection, tapping the selected card deselects it, a valid move is recorded and
	 * animated, and an invalid target in tap-only mode becomes the new selection. Other control
	 * modes return false on an invalid target. Without a selection, only the first or last card of
	 * a non-empty pile can be picked.
	 */
	boolean clickTableau(Card card, int index, int cardIndex) {
		CardPile tableau = main.engine.getTableauPile(index);

		if (selectedCard != null) {
			if (card != null && selectedCard.equalKey(card)) {
				initSelectedCard();
			} else {
				// Move Card
				if (main.engine.checkValidTableauMove(selectedCard, selectedType, selectedIndex, selectedIndex2, index, cardIndex)) {
					// The destination index lands just after the existing top card: a pile of 5
					// with its top at index 4 gives indexTo2 5, and an empty pile gives 0.
					int cardIndexTo = tableau.size() > 0 ? 1 : 0;
					// The MoveInfo must be built before initSelectedCard, since getMoveInfoTableau
					// copies the selection fields.
					MoveInfo moveInfo = getMoveInfoTableau(MoveInfo.TYPE_TABLEAU, index, cardIndex + cardIndexTo);
					main.engine.addMoveData(moveInfo);

					incrementMove();

					initSelectedCard();

					motionMoveInfo = moveInfo;
					motionSeq = 0;

					setAnimationMove();

					return true;
				} else {// Cannot Move
					if (main.settings.getControl() != GameSettings.CONTROL_TAP) {
						return false;
					}

					// Second Click
					if (setTableauSelect(card, index, cardIndex)) {
						forceDrawView();

						return true;
					}
				}
			}
		} else {
			if(tableau.size() == 0) {
				return false;
			}

			// Check Index
			if (cardIndex != 0 && cardIndex != (tableau.size() - 1)) {// Top or Bottom
				return false;
			}

			// First Click
			if (setTableauSelect(card, index, cardIndex)) {
				forceDrawView();

				return true;
			}
		}

		// Reached after a deselect or when a tap-only re-selection found no card; the tap still
		// counts as handled.
		forceDrawView();

		return true;
	}

	boolean setTableauSelect(Card card, int index, int cardIndex) {
		if (card == null) {
			return false;
		}

		selectedType = MoveInfo.TYPE_TABLEAU;
		selectedCard = card;
		selectedIndex = index;
		selectedIndex2 = cardIndex;

		return true;
	}

	/**
	 * Tries each waste slot from the highest index down and stops at the first one that accepts
	 * the tap.
	 */
	boolean clickWaste() {
		for (int i = main.settings.getDrawCount() - 1; i >= 0; i--) {
			if (clickWaste(i)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the slot holding the current waste top can be selected; tapping it again while selected
	 * clears the selection. selectedIndex records the slot and selectedIndex2 the top card's index
	 * inside the waste.
	 */
	boolean clickWaste(int index) {
		Card[] cardList = main.engine.getWasteCardList();

		if (cardList[index] == null) {
			return false;
		}

		// Check Top Card
		if (!main.engine.getWasteCard().equalKey(cardList[index])) {
			return false;
		}

		if (selectedCard != null && selectedCard.equalKey(cardList[index])) {
			initSelectedCard();

			forceDrawView();

			return true;
		}

		CardLayout cardLayout = main.engine.getCardLayout();

		selectedType = MoveInfo.TYPE_WASTE;
		selectedCard = cardList[index];
		selectedIndex = index;
		selectedIndex2 = cardLayout.getWaste().getTopCardIndex();

		forceDrawView();

		return true;
	}

	/**
	 * Selects the reserve top, or clears the selection if that card is already selected; an empty
	 * reserve rejects the tap.
	 */
	boolean clickReserve() {
		Card card = main.engine.getReserveCard();
		if (card == null) {
			return false;
		}

		if (selectedCard != null && selectedCard.equalKey(card)) {
			initSelectedCard();

			forceDrawView();

			return true;
		}

		selectedType = MoveInfo.TYPE_RESERVE;
		selectedCard = card;
		selectedIndex = 0;
		selectedIndex2 = 0;

		forceDrawView();

		return true;
	}

	/**
	 * Needs a selection that the engine accepts for this foundation and that is still the top card
	 * of its source; for a tableau source the pile top is compared, so a selected run cannot go to
	 * a foundation.
	 */
	boolean clickFoundation(int foundationID) {
		// Selected Card
		if (selectedCard == null) {
			return false;
		}

		// CheckFomula
		if (!main.engine.checkValidFoundationMove(selectedCard, foundationID)) {
			return false;
		}

		// Check Top Card
		Card card = null;
		if (selectedType == MoveInfo.TYPE_TABLEAU) {
			card = main.engine.getTableauPile(selectedIndex).getTopCard();
		} else if (selectedType == MoveInfo.TYPE_WASTE) {
			card = main.engine.getWasteCard();
		} else if (selectedType == MoveInfo.TYPE_RESERVE) {
			card = main.engine.getReserveCard();
		}

		if (!card.equalKey(selectedCard)) {
			return false;
		}

		// Built before initSelectedCard, because getMoveInfoFoundation copies the selection
		// fields.
		MoveInfo moveInfo = getMoveInfoFoundation(MoveInfo.TYPE_FOUNDATION, foundationID);
		main.engine.addMoveData(moveInfo);

		incrementMove();

		initSelectedCard();

		motionMoveInfo = moveInfo;
		motionSeq = 0;

		setAnimationMove();

		return true;
	}

	/**
	 * After a move, if the reserve has cards and a tableau pile is empty, this moves the reserve
	 * top there with its own animation. The move is recorded for undo without going through
	 * incrementMove.
	 */
	boolean checkReserveMove() {
		CardLayout cardLayout = main.engine.getCardLayout();

		// Check Reserve
		CardPile reserve = cardLayout.getReserve();
		if (reserve.size() == 0) {
			return false;
		}

		// Check Empty Tableau
		CardPile[] tableauList = cardLayout.getTableau();
		int idxTableau = main.engine.getTableauEmptyIndex();
		if (idxTableau < 0) {
			return false;
		}

		// Set MoveInfo
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.card = reserve.getTopCard();
		moveInfo.moveType = MoveInfo.MOVE_TYPE_CARD;
		moveInfo.typeFrom = MoveInfo.TYPE_RESERVE;
		moveInfo.typeTo = MoveInfo.TYPE_TABLEAU;
		moveInfo.indexTo = idxTableau;
		moveInfo.indexTo2 = 0;

		main.engine.addMoveData(moveInfo);

		initSelectedCard();

		motionMoveInfo = moveInfo;
		motionSeq = 0;

		setAnimationMove();

		return true;
	}

	/**
	 * MoveInfo for moves with no card, such as a draw; the two-argument form also attaches data,
	 * such as the waste contents for a redeal.
	 */
	MoveInfo getMoveInfo(int type) {
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.moveType = type;

		return moveInfo;
	}

	MoveInfo getMoveInfo(int type, Object obj) {
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.moveType = type;
		moveInfo.data = obj;

		return moveInfo;
	}

	/**
	 * Copies the current selection as the move source; the caller must call it before clearing the
	 * selection.
	 */
	MoveInfo getMoveInfoTableau(int typeTo, int indexTo, int indexTo2) {
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.card = selectedCard;
		moveInfo.moveType = MoveInfo.MOVE_TYPE_CARD;

		moveInfo.typeFrom = selectedType;
		moveInfo.indexFrom = selectedIndex;
		moveInfo.indexFrom2 = selectedIndex2;
		moveInfo.typeTo = typeTo;
		moveInfo.indexTo = indexTo;
		moveInfo.indexTo2 = indexTo2;

		return moveInfo;
	}

	MoveInfo getMoveInfoFoundation(int typeTo, int indexTo) {
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.card = selectedCard;
		moveInfo.moveType = MoveInfo.MOVE_TYPE_CARD;

		moveInfo.typeFrom = selectedType;
		moveInfo.indexFrom = selectedIndex;
		moveInfo.indexFrom2 = selectedIndex2;

		moveInfo.typeTo = typeTo;
		moveInfo.indexTo = indexTo;

		return moveInfo;
	}

	/**
	 * Only sets the engine flag; play then sends cards with playAutoEndMove, one per tick, until
	 * none fits.
	 */
	void clickAutoEndMove() {
		if (main.engine.checkAutoMove()) {
			return;
		}

		main.engine.setAutoEndMove(true);
	}

	/**
	 * Dragging is allowed only when the control setting is not tap-only, outside replay, and while
	 * no automatic move or animation is running.
	 */
	public boolean checkEventDragMove() {
		if (main.context.isReplayMode()) {
			return false;
		}
		if (main.settings.getControl() == GameSettings.CONTROL_TAP) {
			return false;
		}
		if (main.engine.checkAutoMove()) {
			return false;
		}
		if (state == STATE_ANIMATION) {
			return false;
		}

		return true;
	}

	/**
	 * Handles the press of a drag: it selects the source through the usual click methods and
	 * records which cards follow the finger. A tableau top area drags only its top card, while the
	 * start area drags the whole pile.
	 */
	public boolean clickEventDragMove(int x, int y) {
		if (!checkEventDragMove()) {
			return false;
		}

		if (main.engine.getState() != GameEngine.STATE_GAME) {
			return false;
		}

		CardLayout cardLayout = main.engine.getCardLayout();

		// Waste
		for (int i = main.settings.getDrawCount() - 1; i >= 0; i--) {
			if (bmpAreaWaste[i].containsPos(x, y)) {
				if (clickWaste(i)) {
					Card card = main.engine.getWasteCard();
					setDragCard(bmpAreaWaste[i], card, x, y);
					return true;
				}
			}
		}

		// Reserve
		if (bmpAreaReserve.containsPos(x, y)) {
			if (clickReserve()) {
				Card card = main.engine.getReserveCard();
				setDragCard(bmpAreaReserve, card, x, y);
				return true;
			}
		}

		// Tableau
		for (int idx = 0; idx < 4; idx++) {
			if (bmpAreaTableau[idx].containsPos(x, y) || getBitmapAreaTableauNext(idx).containsPos(x, y)) {// ポジションチェック
				if (clickTableau(idx)) {
					// clickTableau can succeed by deselecting, so dragging starts only if a
					// selection remains.
					if (selectedCard != null) {
						CardPile tableau = main.engine.getTableauPile(idx);
						setDragCard(bmpAreaTableau[idx], tableau.getCardListByIndex(tableau.size() -1), x, y);
					}

					return true;
				}
			}
		}

		// Tableau Start
		for (int i = 0; i < 4; i++) {
			if (bmpAreaTableauStart[i].containsPos(x, y)) {// ポジションチェック
				if (clickTableau(i, 0)) {
					if (selectedCard != null) {
						CardPile tableau = main.engine.getTableauPile(i);
						setDragCard(bmpAreaTableauStart[i], tableau.getCardList(), x, y);
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * dragDiffX and dragDiffY hold the touch offset from the card's top-left corner; dragMoveDiffX
	 * and dragMoveDiffY hold where that corner is drawn now.
	 */
	Card[] dragCardList;
	int dragDiffX, dragDiffY;
	int dragMoveDiffX, dragMoveDiffY;

	void initDragCard() {
		dragCardList = null;
	}

	void setDragCard(DrawBitmap bmp, Card card, int touchPosX, int touchPosY) {
		Card[] cardList = new Card[1];
		cardList[0] = card;

		setDragCard(bmp, cardList, touchPosX, touchPosY);
	}

	/**
	 * The first corner equals the source card's position: a touch at x 120 on a card at x 100
	 * gives an offset of 20 and a corner of 100.
	 */
	void setDragCard(DrawBitmap bmp, Card[] cardList, int touchPosX, int touchPosY) {
		dragCardList = cardList;
		dragDiffX = touchPosX - bmp.getPosX();
		dragDiffY = touchPosY - bmp.getPosY();
		dragMoveDiffX = touchPosX - dragDiffX;
		dragMoveDiffY = touchPosY - dragDiffY;
	}

	/**
	 * Moves the dragged cards so the grab offset stays fixed, and sets initDrawViewFlg so the next
	 * frame repaints.
	 */
	public void touchEventMove(int x, int y) {
		if (dragCardList == null) {
			return;
		}

		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;

		initDrawViewFlg = true;
	}

	/**
	 * The release is handled as a tap at the drop point while the selection is still held, so
	 * dropping onto a target runs the normal move checks. The drag and selection are then cleared
	 * inside a block synchronized on main.getHolder().
	 */
	public void touchEventUp(int x, int y) {
		if (dragCardList == null) {
			return;
		}

		clickEvent(x, y);

		synchronized(main.getHolder()) {
			initDragCard();
			initSelectedCard();
		}

		forceDrawView();
	}

	void initSelectedCard() {
		selectedCard = null;
	}

	/**
	 * Sets the card, type and index only; selectedIndex2 keeps its previous value.
	 */
	void setSelectedCard(Card selectedCard, int selectedType, int selectedIndex) {
		this.selectedCard = selectedCard;
		this.selectedType = selectedType;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Marks the game as playing and hides the banner, and does nothing if play has already been
	 * marked.
	 */
	void setPlaying() {
		if (main.engine.getPlaying()) {
			return;
		}

		main.context.setShowBanner(false);
		main.engine.setPlaying(true);
	}

	/**
	 * Skipped in replay mode while skipReplayFlg is set. The text update is posted through the
	 * context's handler, so showTitleBarText runs on that handler's thread rather than the
	 * caller's.
	 */
	@Override
	void setTitleBar() {
		if (main.context.isReplayMode() && skipReplayFlg) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				main.context.handler.post(new Runnable() {
					public void run() {
						showTitleBarText();
					}
				});
			}
		}).start();
	}

	/**
	 * Synchronized on this panel, so the centre and right texts are written as one pair.
	 */
	void showTitleBarText() {
		synchronized (this) {
			main.context.showTitleBarCenterText(getTitleBarCenterText());
			main.context.showTitleBarRightText(getTitleBarRightText());
		}
	}

	/**
	 * The elapsed time, or an empty string when the timer setting is off or no game has started.
	 */
	String getTitleBarCenterText() {
		String stat = "";

		if (main.settings.getTimer() && main.engine.getState() != GameEngine.STATE_NONE) {
			stat = getTimeString(gameTimer.getTime());
		}

		return stat;
	}

	/**
	 * Current and total moves as "moves/total", for example "12/40", or an empty string when the
	 * counter setting is off or no game has started.
	 */
	String getTitleBarRightText() {
		String stat = "";

		if (main.settings.getMoveCounter() && main.engine.getState() != GameEngine.STATE_NONE) {
			stat = main.engine.getMoves() + "/" + main.engine.getTotalMoves();
		}

		return stat;
	}

	/**
	 * Pauses the panel and opens a single-choice dialog with the current level preselected.
	 * Pressing OK with no tap, or with the current level tapped again, changes nothing. Either
	 * button resumes the panel.
	 */
	@Override
	void clickLevels() {
		pausePanelView();

		Context context = main.context;
		int currentLevel = main.settings.getLevel();
		int itemIndex = 0;
		if (currentLevel == GameSettings.LEVEL_SOLVABLE) {
			itemIndex = INDEX_SOLVABLE;
		} else {
			itemIndex = INDEX_RANDOM;
		}
		levelIndex = INDEX_NONE;
		levelIndexCurrent = itemIndex;

		final CharSequence[] items = { context.getString(R.string.str_level_random),
									   context.getString(R.string.str_level_solvable)};
		new AlertDialog.Builder(context)
				.setTitle(R.string.menu_levels)
				.setCancelable(false)
				.setSingleChoiceItems(items, itemIndex, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										levelIndex = which;
									}
								})
				.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (levelIndex == INDEX_NONE || levelIndex == levelIndexCurrent) {
								;
							} else {
								if (levelIndex == INDEX_RANDOM) {
									setLevel(GameSettings.LEVEL_RANDOM);
								} else if (levelIndex == INDEX_SOLVABLE) {
									setLevel(GameSettings.LEVEL_SOLVABLE);
								}
							}

							resumePanelView();
						}
					})
				.setNegativeButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							resumePanelView();
						}
					})
				.show();
	}

	/**
	 * Stores the level as a string under "level", commits it at once, reloads the settings from
	 * preferences, and raises newLevelFlg.
	 */
	void setLevel(int level) {
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(main.context).edit();

		sp.putString("level", String.valueOf(level));

		sp.commit();

		main.settings.load();

		newLevelFlg = true;
	}

	/**
	 * Paint order matters because later piles cover earlier ones, and each draw call also moves
	 * that pile's hit areas for the next tap.
	 */
	@Override
	void drawLayout(Canvas canvas) {
		CardLayout cardLayout = main.engine.getCardLayout();

		drawStock(canvas, cardLayout.getStock());
		drawWaste(canvas, cardLayout.getWaste());
		drawReserve(canvas, cardLayout.getReserve());
		drawFoundation(canvas, cardLayout.getFoundation());
		drawTableau(canvas, cardLayout.getTableau());

		drawLayoutButton(canvas);
	}

	@Override
	void drawLayoutForeground(Canvas canvas) {
		// DragCard
		drawDragCard(canvas);
	}

	/**
	 * The play button appears only before a game starts; the auto-end button appears only in a
	 * game whose auto-end check passes, and each one positions its own hit area.
	 */
	void drawLayoutButton(Canvas canvas) {
		if (main.engine.getState() == GameEngine.STATE_NONE) {
			main.drawBitmap(canvas, bmpBtn1, posBtnPlayX, posBtnPlayY);
			main.drawBitmap(canvas, bmpBtnPlay, posBtnPlayX, posBtnPlayY);

			main.setPosition(bmpAreaBtnPlay, posBtnPlayX, posBtnPlayY);
		} else if (main.engine.getState() == GameEngine.STATE_GAME && checkAutoEndMove()) {
			main.drawBitmap(canvas, bmpBtnSquare, posBtnEndX, posBtnEndY);
			main.drawBitmap(canvas, bmpBtnSquareRight, posBtnEndX, posBtnEndY);

			main.setPosition(bmpAreaBtnEnd, posBtnEndX, posBtnEndY);
		}
	}

	/**
	 * The bmpCard2 background under the stock is drawn only when a redeal is allowed; the stock
	 * hit area moves with the pile.
	 */
	void drawStock(Canvas canvas, CardPile stock) {
		int stockPosX = getStockStartX();
		int stockPosY = getStockStartY();
		float ratioX = getRateX();
		float ratioY = getRateY();

		if (main.engine.checkValidRedeal()) {
			main.drawBitmapWithoutRatio(canvas, bmpCard2, stockPosX, stockPosY, ratioX, ratioY);
		}

		drawPileWithoutRatio(canvas, stock, stockPosX, stockPosY, ratioX, ratioY);

		main.setPositionWithoutRatio(bmpAreaStock, stockPosX, stockPosY, ratioX, ratioY);
	}

	int getStockStartX() {
		return getMulRatioX(posStockX);
	}

	/**
	 * In landscape the stock lines up with the top of the foundation column.
	 */
	int getStockStartY() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return getMulRatioY(posStockY);
		} else {
			return getFoundationStartY();
		}
	}

	/**
	 * Each waste card is drawn in slot idx % drawCount; with drawCount 3, the card at index 4 goes
	 * to slot 1. Cards being dragged are skipped, a hinted card is marked as guide, and the
	 * selected card is marked as selected.
	 */
	void drawWaste(Canvas canvas, CardWaste waste) {
		int drawCount = main.settings.getDrawCount();
		Card[] cardList = waste.getData();
		for (int idx = 0; idx < cardList.length; idx++) {
			if (cardList[idx] == null) {
				continue;
			}

			int type;
			if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG
					&& checkDragCard(cardList[idx])) {
				continue;
			} else if (checkGuideCard(cardList[idx], MoveInfo.TYPE_WASTE, 0, 0)) {
				type = SELECT_TYPE_GUIDE;
			} else if (selectedCard != null && cardList[idx].equalKey(selectedCard)) {
				type = SELECT_TYPE_SELECTED;
			} else {
				type = SELECT_TYPE_NONE;
			}

			DrawBitmap bmp = getBitmapAreaWaste(idx % drawCount);

			drawCardByDrawBitmap(canvas, cardList[idx], bmp, type);
		}

		// Every slot up to drawCount gets a fresh hit area, including slots that hold no card.
		for (int i = 0; i < drawCount; i++) {
			bmpAreaWaste[i] = getBitmapAreaWaste(i);
		}
	}

	/**
	 * The slot's y is the stock top plus the waste offset plus one margin per slot; in portrait at
	 * ratio 1, slot 2 sits at 144 + 269 + 70 * 2 = 553. The margin is scaled with the X ratio.
	 */
	DrawBitmap getBitmapAreaWaste(int idx) {
		int posX = getMulRatioX(posWasteX);
		int posY = getStockStartY() + getMulRatioY(posWasteY) + (getMulRatioX(posWasteMargin) * idx);
		float ratioX = getRateX();
		float ratioY = getRateY();

		return getBitmapAreaWithoutRatio(posX, posY, ratioX, ratioY);
	}

	/**
	 * Draws the reserve cards in a cascade, one margin apart; the last card drawn becomes the
	 * reserve hit area. With an empty reserve the area keeps its last position, and clickReserve
	 * rejects the tap because there is no card.
	 */
	void drawReserve(Canvas canvas, CardPile reserve) {
		Card[] card = reserve.getCardList();
		for (int idx = 0; idx < card.length; idx++) {
			if (card[idx] == null) {
				continue;
			} else if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG
					&& checkDragCard(card[idx])) {
				continue;
			}

			int type;
			if (checkGuideCard(card[idx], MoveInfo.TYPE_RESERVE, 0, 0)) {
				type = SELECT_TYPE_GUIDE;
			} else if (selectedCard != null && card[idx].equalKey(selectedCard)) {
				type = SELECT_TYPE_SELECTED;
			} else {
				type = SELECT_TYPE_NONE;
			}

			DrawBitmap bmp = getBitmapAreaReserve(idx);

			drawCardByDrawBitmap(canvas, card[idx], bmp, type);

			if (idx == card.length - 1) {
				bmpAreaReserve = bmp;
			}
		}
	}

	DrawBitmap getBitmapAreaReserve(int idx) {
		int posX = getReserveStartX();
		int posY = getReserveStartY() + (getMulRatioX(posReserveMargin) * idx);
		float ratioX = getRateX();
		float ratioY = getRateY();

		return getBitmapAreaWithoutRatio(posX, posY, ratioX, ratioY);
	}

	int getReserveStartX() {
		return getMulRatioX(posReserveX);
	}

	int getReserveStartY() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return getMulRatioY(posReserveY);
		} else {
			return getFoundationStartY();
		}
	}

	/**
	 * An empty foundation shows the bmpCard2 background and, when the first-rank setting is on,
	 * the rank image at index rankSeq - 1, so rank sequence 1 uses index 0. The guide overlay
	 * marks foundations that accept the current selection.
	 */
	void drawFoundation(Canvas canvas, CardPile[] pile) {
		for (int idx = 0; idx < pile.length; idx++) {
			DrawBitmap bmp = getBitmapAreaFoundation(idx);

			int posX = bmp.getPosX();
			int posY = bmp.getPosY();

			if (pile[idx].size() == 0) {// Empty
				main.drawBitmapWithoutRatio(canvas, bmpCard2, posX, posY);

				if (main.settings.getFirstRank()) {
					int rankSeq = main.engine.getFirstRank();
					if (rankSeq >= 1) {
						main.drawBitmapWithoutRatio(canvas, bmpCardRank[rankSeq - 1], posX, posY);
					}
				}
			}

			drawPileByDrawBitmap(canvas, pile[idx], bmp);

			// Check Guide
			if (checkGuideCard(null, MoveInfo.TYPE_FOUNDATION, idx, 0)) {
				main.drawBitmapWithoutRatio(canvas, bmpCard7, posX, posY);
			}

			bmpAreaFoundation[idx] = bmp;
		}
	}

	/**
	 * Portrait lays the foundations out side by side one margin apart; landscape stacks them
	 * downward one card height apart.
	 */
	DrawBitmap getBitmapAreaFoundation(int idx) {
		int posX = getFoundationStartX();
		int posY = getFoundationStartY();
		float ratioX = getRateX();
		float ratioY = getRateY();

		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			posX += (getMulRatioX(posFoundationMargin) * idx);
		} else {
			posY += (cardHeight * idx);
		}

		return getBitmapAreaWithoutRatio(posX, posY, ratioX, ratioY);
	}

	int getFoundationStartX() {
		return getMulRatioX(posFoundationX);
	}

	/**
	 * In landscape the four-card column is centred vertically on the canvas, less the view's start
	 * offset.
	 */
	int getFoundationStartY() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return getMulRatioY(posFoundationY);
		} else {
			return (canvasHeight - (cardHeight * 4)) / 2 - main.getStartPosY();
		}
	}

	/**
	 * Each pile gets a background at index 0, and the pile's last drawn card becomes its hit area,
	 * or the start position when the pile is empty. Once the selected card is drawn, every later
	 * card in the pile is marked SELECTED_2, so the whole run shows.
	 */
	void drawTableau(Canvas canvas, CardPile[] pile) {
		for (int idx = 0; idx < pile.length; idx++) {
			DrawBitmap bmpStart = getBitmapAreaTableau(idx, 0);
			main.drawBitmapWithoutRatio(canvas, bmpCard2, bmpStart.getPosX(), bmpStart.getPosY());

			DrawBitmap bmp = null;

			int type = SELECT_TYPE_NONE;
			Card[] cardList = pile[idx].getCardList();
			for (int i = 0; i < cardList.length; i++) {
				if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG
						&& checkDragCard(cardList[i])) {
					continue;
				} else if (checkGuideCard(cardList[i], MoveInfo.TYPE_TABLEAU, idx, i)) {
					type = SELECT_TYPE_GUIDE;
				} else if (selectedCard != null && cardList[i].equalKey(selectedCard)) {
					type = SELECT_TYPE_SELECTED;
				} else if (type == SELECT_TYPE_SELECTED) {
					type = SELECT_TYPE_SELECTED_2;
				}

				bmp = getBitmapAreaTableau(idx, i);
				drawCardByDrawBitmap(canvas, cardList[i], bmp, type);

				// The guide mark covers only the card it was computed for, so the next card starts
				// unmarked.
				if (type == SELECT_TYPE_GUIDE) {
					type = SELECT_TYPE_NONE;
				}
			}

			if (bmp == null) {
				bmp = bmpStart;
			}

			bmpAreaTableauStart[idx] = bmpStart;
			bmpAreaTableau[idx] = bmp;
		}
	}

	/**
	 * Portrait spreads piles across and cascades cards downward; landscape spreads piles down and
	 * cascades cards to the right. In both cases a card is clamped so it never starts past the
	 * canvas edge less one card.
	 */
	DrawBitmap getBitmapAreaTableau(int idxPile, int idxCard) {
		int posX = getTableauStartX();
		int posY = getTableauStartY();
		float ratioX = getRateX();
		float ratioY = getRateY();

		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			posX += (getTableauMarginX() * idxPile);
			posY += (getTableauMarginY() * idxCard);

			int dispPosY = main.getDiffPosYWithoutRatio(ratioY) + main.getStartPosYPlusDiffY();
			int endY = canvasHeight - cardHeight + main.getDiffY();
			if (endY < (posY + dispPosY)) {
				posY = endY - dispPosY;
			}
		} else {
			posX += (getTableauMarginX() * idxCard);
			posY += (cardHeight * idxPile);

			int dispPosX = main.getDiffPosXWithoutRatio(ratioX) + main.getStartPosXPlusDiffX();
			int endX = canvasWidth - cardWidth + main.getDiffX();
			if (endX < (posX + dispPosX)) {
				posX = endX - dispPosX;
			}
		}

		return getBitmapAreaWithoutRatio(posX, posY, ratioX, ratioY);
	}

	/**
	 * The spot where the next card would land, one cascade step past the top card, so tapping
	 * there targets the pile.
	 */
	DrawBitmap getBitmapAreaTableauNext(int idxPile) {
		return getBitmapAreaTableau(idxPile, main.engine.getTableauPile(idxPile).size());
	}

	int getTableauStartX() {
		return getMulRatioX(posTableauX);
	}

	int getTableauStartY() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return getMulRatioY(posTableauY);
		} else {
			return (canvasHeight - (cardHeight * 4)) / 2 - main.getStartPosY();
		}
	}

	int getTableauMarginX() {
		return getMulRatioX(posTableauMarginX);
	}

	int getTableauMarginY() {
		return getMulRatioY(posTableauMarginY);
	}

	/**
	 * getRateX and getRateY supply the ratio arguments for the ...WithoutRatio helpers, with the
	 * two values swapped between portrait and landscape.
	 */
	float getRateX() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return 0.0f;
		} else {
			return -1.0f;
		}
	}

	float getRateY() {
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return -1.0f;
		} else {
			return 0.0f;
		}
	}

	/**
	 * With nothing selected, this hints face-up source cards, such as the waste top, the reserve
	 * top or a tableau top or bottom card, that the engine can send to a foundation or accepts
	 * through checkValidTableauCard. With a selection, it hints tableau tops and foundations that
	 * accept the selected card. The hint is off when guides are disabled or an automatic move
	 * runs.
	 */
	boolean checkGuideCard(Card card, int type, int idx1, int idx2) {
		if (!main.settings.getGuide()) {
			return false;
		}

		if (main.engine.checkAutoMove()) {
			return false;
		}

		if (selectedCard == null) {
			if (card == null) {
				return false;
			}

			// Check Reverse
			if (card.getReverse()) {
				return false;
			}

			if (type == MoveInfo.TYPE_WASTE) {
				if (checkDrawAnimation()) {
					return false;
				}

				// Check Top Waste
				if (main.engine.getWasteCard().equalKey(card)) {
					// Check Foundation
					if (main.engine.checkValidFoundationIndex(card) >= 0) {
						return true;
					}

					// Check Empty Tableau
					if (main.engine.checkValidTableauCard(card)) {
						return true;
					}
				}
			} else if (type == MoveInfo.TYPE_TABLEAU) {
				// Check Top Tableau
				if (main.engine.checkTableauTopIndex(idx1, idx2)) {
					// Check Foundation
					if (main.engine.checkValidFoundationIndex(card) >= 0) {
						return true;
					}
				}

				if (main.engine.checkTableauTopIndex(idx1, idx2)) {
					// Check Empty Tableau
					if (main.engine.checkValidTableauCard(card)) {
						return true;
					}
				} else {
					// Check Bottom Tableau
					if (main.engine.checkTableauBottomIndex(idx1, idx2)) {
						// Check Empty Tableau
						if (main.engine.checkValidTableauCard(card)) {
							return true;
						}
					}
				}
			} else if (type == MoveInfo.TYPE_RESERVE) {
				// Check Top Reserve
				if (main.engine.getReserveCard().equalKey(card)) {
					// Check Foundation
					if (main.engine.checkValidFoundationIndex(card) >= 0) {
						return true;
					}

					// Check Empty Tableau
					if (main.engine.checkValidTableauCard(card)) {
						return true;
					}
				}
			}
		} else {
			if (card != null && selectedCard.equalKey(card)) {
				return false;
			}

			if (type == MoveInfo.TYPE_TABLEAU) {
				// Check Top Tableau
				if (main.engine.checkTableauTopIndex(idx1, idx2)) {
					// Check Tableau
					if (main.engine.checkValidTableauMove(selectedCard, idx1)) {
						return true;
					}
				}
			} else if (type == MoveInfo.TYPE_FOUNDATION) {
				// A card chosen from inside a tableau run is never hinted toward a foundation.
				if (selectedType == MoveInfo.TYPE_TABLEAU) {
					if (!main.engine.checkTableauTopIndex(selectedIndex, selectedIndex2)) {
						return false;
					}
				}

				if (main.engine.checkValidFoundationMove(selectedCard, idx1)) {
					return true;
				}
			}
		}

		return false;
	}

	void drawPile(Canvas canvas, CardPile pile, int posX, int posY, DrawBitmap bmpArea) {
		drawPile(canvas, pile, posX, posY, 0.0f, 0.0f);

		main.setPosition(bmpArea, posX, posY, 0.0f, 0.0f);
	}

	void drawPile(Canvas canvas, CardPile pile, int posX, int posY) {
		drawPile(canvas, pile, posX, posY, 0.0f, 0.0f);
	}

	void drawPile(Canvas canvas, CardPile pile, int posX, int posY, float ratioX, float ratioY) {
		drawPileWithoutRatio(canvas, pile, getMulRatioX(posX), getMulRatioY(posY), ratioX, ratioY);
	}

	void drawPileByDrawBitmap(Canvas canvas, CardPile pile, DrawBitmap bmp) {
		drawPileWithoutRatio(canvas, pile, bmp.getPosX(), bmp.getPosY(), 0.0f, 0.0f);
	}

	/**
	 * Draws at most MAX_DRAW_PILE cards from the top: a pile of 10 starts at index 4. In
	 * tap-and-drag mode, cards being dragged are left out.
	 */
	void drawPileWithoutRatio(Canvas canvas, CardPile pile, int posX, int posY, float ratioX, float ratioY) {
		Card[] cardList = pile.getCardList();

		int idx = 0;
		if (cardList.length > MAX_DRAW_PILE) {
			idx = cardList.length - MAX_DRAW_PILE;
		} else {
			idx = 0;
		}
		for (; idx < cardList.length; idx++) {
			if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG
					&& checkDragCard(cardList[idx])) {
				continue;
			}

			drawCardWithoutRatio(canvas, cardList[idx], posX, posY, ratioX, ratioY);
		}
	}

	void drawCard(Canvas canvas, Card card, int posX, int posY) {
		drawCard(canvas, card, posX, posY, 0.0f, 0.0f, SELECT_TYPE_NONE);
	}

	void drawCard(Canvas canvas, Card card, int posX, int posY, float ratioX, float ratioY) {
		drawCard(canvas, card, posX, posY, ratioX, ratioY, SELECT_TYPE_NONE);
	}

	void drawCard(Canvas canvas, Card card, int posX, int posY, float ratioX, float ratioY, int type) {
		drawCardWithoutRatio(canvas, card, getMulRatioX(posX), getMulRatioY(posY), ratioX, ratioY, type);
	}

	void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap bmp) {
		drawCardWithoutRatio(canvas, card, bmp.getPosX(), bmp.getPosY(), 0.0f, 0.0f, SELECT_TYPE_NONE);
	}

	void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap bmp, int type) {
		drawCardWithoutRatio(canvas, card, bmp.getPosX(), bmp.getPosY(), 0.0f, 0.0f, type);
	}

	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY) {
		drawCardWithoutRatio(canvas, card, posX, posY, 0.0f, 0.0f, SELECT_TYPE_NONE);
	}

	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float ratioX, float ratioY) {
		drawCardWithoutRatio(canvas, card, posX, posY, ratioX, ratioY, SELECT_TYPE_NONE);
	}

	/**
	 * While animation is on and running, the card whose key matches the active motion layout takes
	 * that layout's position, and for flips also its scale and face. Highlights are dropped in
	 * replay mode, during automatic moves, and in tap-and-drag mode except for guides. The final
	 * position is clamped inside the canvas.
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float ratioX, float ratioY, int type) {
		if (card == null) {
			return;
		}

		posX += main.getDiffPosXWithoutRatio(ratioX);
		posY += main.getDiffPosYWithoutRatio(ratioY);

		float rate = 0.0f;
		boolean reverse = false;
		int crossDirection = 0;
		boolean cross = false;

		if (state == STATE_ANIMATION && main.settings.getAnimation() != GameSettings.ANIMATION_DISABLE) {
			if (mMoveLayout != null
					&& mMoveLayout.card != null
					&& anmManager.getType() == AT_MOVE
					&& mMove.type == AM_LAYOUT) {
				if (card.getKey() == mMoveLayout.card.getKey()) {
					posX = mMoveLayout.posX;
					posY = mMoveLayout.posY;
				}
			} else if (mMoveAllLayout != null
					&& mMoveAllLayout.card != null
					&& ((anmManager.getType() == AT_MOVE_ALL && mMoveAll.type == AM_LAYOUT)
						|| (anmManager.getType() == AT_MOVE_ALL_TYPEB && mMoveAllTypeB.type == AM_LAYOUT)
						|| (anmManager.getType() == AT_MOVE_ALL_TYPEC && mMoveAllTypeC.type == AM_LAYOUT)
						|| (anmManager.getType() == AT_FLIP_AND_MOVE_ALL && mMoveAll.type == AM_LAYOUT))) {
				for (int i = 0; i < mMoveAllLayout.card.length; i++) {
					if (mMoveAllLayout.card[i] == null) {
						break;
					}

					if (card.getKey() == mMoveAllLayout.card[i].getKey()) {
						posX = mMoveAllLayout.posX[i];
						posY = mMoveAllLayout.posY[i];

						break;
					}
				}
			} else if (mFlipLayout != null
					&& mFlipLayout.card != null
					&& ((anmManager.getType() == AT_FLIP && mFlip.type == AM_LAYOUT)
						|| (anmManager.getType() == AT_FLIP_AND_MOVE && mFlipAndMove.type == AM_LAYOUT)
						|| (anmManager.getType() == AT_FLIP_AND_MOVE_ALL && mFlipAndMove.type == AM_LAYOUT))) {
				if (card.getKey() == mFlipLayout.card.getKey()) {
					posX = mFlipLayout.posX;
					posY = mFlipLayout.posY;
					rate = mFlipLayout.rate;
					reverse = mFlipLayout.reverse;
					crossDirection = mFlipLayout.axis;
					cross = true;
				}
			} else if (mFlipAllLayout != null
					&& mFlipAllLayout.card != null
					&& anmManager.getType() == AT_FLIP_ALL
					&& mFlipAll.type == AM_LAYOUT) {
				for (int i = 0; i < mFlipAllLayout.card.length; i++) {
					if (mFlipAllLayout.card[i] == null) {
						break;
					}

					if (card.getKey() == mFlipAllLayout.card[i].getKey()) {
						posX = mFlipAllLayout.posX[i];
						posY = mFlipAllLayout.posY[i];
						rate = mFlipAllLayout.rate;
						reverse = mFlipAllLayout.reverse;
						crossDirection = mFlipAllLayout.axis[i];
						cross = true;

						break;
					}
				}
			}
		}

		if (main.context.isReplayMode()) {
			type = SELECT_TYPE_NONE;
		} else if (main.engine.checkAutoMove()) {
			type = SELECT_TYPE_NONE;
		} else if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG
				&& type != SELECT_TYPE_GUIDE) {
			type = SELECT_TYPE_NONE;
		}

		// Keep the card inside the canvas
		int dispPosY = main.getStartPosYPlusDiffY();
		int endY = canvasHeight - cardHeight + main.getDiffY();
		if (endY < (posY + dispPosY)) {
			posY = endY - dispPosY;
		}

		int dispPosX = main.getStartPosXPlusDiffX();
		int endX = canvasWidth - cardWidth + main.getDiffX();
		if (endX < (posX + dispPosX)) {
			posX = endX - dispPosX;
		}

		// Draw Card
		if (cross) {
			float ratioX2 = 0.0f;
			float ratioY2 = 0.0f;

			// A vertical flip axis scales the width by rate and keeps the full height; a
			// horizontal axis does the reverse. reverse picks the card back image for this frame.
			if (crossDirection == AXIS_VERTICAL) {
				ratioX2 = rate;
				ratioY2 = 1.0f;
			} else{
				ratioX2 = 1.0f;
				ratioY2 = rate;
			}

			if (reverse) {
				main.drawBitmapResizeWithoutRatio(canvas, bmpCardBack, posX, posY, ratioX2, ratioY2);
			} else {
				main.drawBitmapResizeWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY, ratioX2, ratioY2);
			}
		} else {
			if (card.getReverse()) {
				main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX, posY);
			} else {
				main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY);
			}

			if (type == SELECT_TYPE_SELECTED) {
				main.drawBitmapWithoutRatio(canvas, bmpCard3, posX, posY);
			} else if (type == SELECT_TYPE_SELECTED_2) {
				if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					main.drawBitmapWithoutRatio(canvas, bmpCard4, posX, posY);
				} else {
					main.drawBitmapWithoutRatio(canvas, bmpCard9, posX, posY);
				}
			} else if (type == SELECT_TYPE_GUIDE) {
				main.drawBitmapWithoutRatio(canvas, bmpCard7, posX, posY);
			}
		}
	}

	/**
	 * Paints the dragged cards from the current drag corner, one cascade step apart for each card:
	 * downward only in portrait, and diagonally in landscape.
	 */
	void drawDragCard(Canvas canvas) {
		if (main.settings.getControl() != GameSettings.CONTROL_TAP_AND_DRAG) {
			return;
		}

		if (dragCardList == null) {
			return;
		}

		int margin = (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? 0 : getMulRatioY(posTableauMarginX);
		int margin2 = getMulRatioY(posTableauMarginY);
		for (int i = 0; i < dragCardList.length; i++) {
			int posX = margin * i + dragMoveDiffX;
			int posY = margin2 * i + dragMoveDiffY;
			drawCardWithoutRatio(canvas, dragCardList[i], posX, posY);
		}
	}

	/**
	 * Tells the draw methods to skip any card that is being dragged, so it appears only at the
	 * finger.
	 */
	boolean checkDragCard(Card card) {
		if (dragCardList == null) {
			return false;
		}

		for (int i = 0; i < dragCardList.length; i++) {
			if (dragCardList[i].equalKey(card)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each call makes a new card-sized DrawBitmap placed at the given position; the plain forms
	 * scale through setPosition, and the WithoutRatio forms take positions that are already
	 * scaled.
	 */
	DrawBitmap getBitmapArea(int posX, int posY) {
		DrawBitmap drawBitmap = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPosition(drawBitmap, posX, posY, 0.0f, 0.0f);

		return drawBitmap;
	}

	DrawBitmap getBitmapArea(int posX, int posY, float ratioX, float ratioY) {
		DrawBitmap drawBitmap = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPosition(drawBitmap, posX, posY, ratioX, ratioY);

		return drawBitmap;
	}

	DrawBitmap getBitmapAreaWithoutRatio(int posX, int posY) {
		DrawBitmap drawBitmap = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPositionWithoutRatio(drawBitmap, posX, posY, 0.0f, 0.0f);

		return drawBitmap;
	}

	DrawBitmap getBitmapAreaWithoutRatio(int posX, int posY, float ratioX, float ratioY) {
		DrawBitmap drawBitmap = new DrawBitmap(main, main.bmpManager.bmpCard1);
		main.setPositionWithoutRatio(drawBitmap, posX, posY, ratioX, ratioY);

		return drawBitmap;
	}

	/**
	 * Truncates toward zero: 193 at ratio 0.5 gives (int) 96.5 = 96.
	 */
	int getMulRatioX(int pos) {
		float ratio = main.getRatioX();

		return (int)(pos * ratio);
	}

	int getMulRatioY(int pos) {
		float ratio = main.getRatioY();

		return (int)(pos * ratio);
	}

	/**
	 * Stops the clock, updates the title one last time, and puts both the panel and the engine in
	 * their end states. The dialog itself is posted through the context's handler.
	 */
	void showGameEndDialogThread() {
		gameTimer.stop();

		// Update TitleBar
		setTitleBar();

		state = STATE_GAMEEND;
		main.engine.setState(GameEngine.STATE_END);

		isShowingDialog = true;

		new Thread(new Runnable() {
			public void run() {
				main.context.handler.post(new Runnable() {
					public void run() {
						showGameEndDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * Shows time and move counts. Solve mode shows no title and skips the stats. Closing resets
	 * both states to none and starts a new game through setGameEnd.
	 */
	void showGameEndDialog() {
		LayoutInflater inflater = LayoutInflater.from(main.context);
		View view = inflater.inflate(R.layout.score, (ViewGroup) main.context.findViewById(R.id.layout_root));

		((TextView)view.findViewById(R.id.time)).setText(getTimeString(gameTimer.getTime()));
		((TextView)view.findViewById(R.id.moves)).setText(String.valueOf(main.engine.getMoves()));
		((TextView)view.findViewById(R.id.total_moves)).setText(String.valueOf(main.engine.getTotalMoves()));

		String title = "";
		if (!main.engine.getSolveMode()) {
			title = main.context.getResources().getString(R.string.str_congratulations);
		}
		msgDialog = new AlertDialog.Builder(main.context)
				.setView(view)
				.setTitle(title)
				.setCancelable(false)
				.setPositiveButton(R.string.str_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// msgDialog is null when dismissDialog has already closed this
								// dialog, so the close work is not done twice.
								if (msgDialog == null) {
									return;
								}

								if (!main.engine.getSolveMode()) {
									savePlayLogAndStats();
								}

								main.engine.setState(GameEngine.STATE_NONE);
								state = STATE_NONE;

								setGameEnd();

								dialog.dismiss();
								msgDialog = null;
						}})
				.show();
	}

	String getTimeString(long t) {
		return Common.getTimeString(t, main.getResources().getString(R.string.str_time_delimiter));
	}

	void setGameEnd() {
		main.engine.setPlaying(false);
		main.context.showInterstitial();

		newgame();
	}

	/**
	 * Does nothing in replay mode; otherwise it records the result under the current level's game
	 * type, saves the stats, and deletes the saved game.
	 */
	void savePlayLogAndStats() {
		if (main.context.isReplayMode()) {
			return;
		}

		int level = main.settings.getLevel();

		int idGameType = main.stats.getGameTypeID(level);

		// Update Stats
		statsData.setGameTypeID(idGameType);
		main.stats.setGameStatsData(statsData);
		main.stats.save();

		main.save.deleteData();
	}

	/**
	 * Step 0 takes the cards off their source and animates them toward the destination, and
	 * exitAnimationMove then gives them to the engine. Step 1 flips the reserve top. Step 2 waits
	 * or runs an empty step. With drag control the cards are already under the finger, so
	 * AT_NOTHING is used instead of a motion.
	 */
	void setAnimationMove() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			DrawBitmap bmpFrom = null;
			DrawBitmap bmpTo = null;
			Card card = null;

			if (motionMoveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU && motionMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
				int idxFrom = motionMoveInfo.getIndexFrom();
				int idx2From = motionMoveInfo.getIndexFrom2();
				int idxTo = motionMoveInfo.getIndexTo();
				int idx2To = motionMoveInfo.getIndexTo2();

				CardPile pileFrom = cardLayout.getTableau()[idxFrom];
				CardPile pileTo = cardLayout.getTableau()[idxTo];

				// The run spans from the picked card to the pile top: a pile of 7 moved from index
				// 4 carries 3 cards.
				int size = pileFrom.size() - idx2From;
				DrawBitmap[] bmpA = new DrawBitmap[size];
				DrawBitmap[] bmpB = new DrawBitmap[size];
				for (int i = 0; i < size; i++) {
					bmpFrom = getBitmapAreaTableau(idxFrom, idx2From + i);
					bmpA[i] = bmpFrom;

					bmpTo = getBitmapAreaTableau(idxTo, idx2To + i);
					bmpB[i] = bmpTo;
				}

				Card[] cardList = pileFrom.popCardListByIndex(idx2From);

				setMotionMoveAll(cardList, bmpA, bmpB, AM_FRONT);

				if (checkEventDragMove()) {
					drawView();// It will be invisible card other than motion card.
					anmManager.init(AC_MOVE, AT_NOTHING);
				} else {
					anmManager.init(AC_MOVE, AT_MOVE_ALL);
				}
			} else {
				// Card Position From
				int idxFrom = 0;
				if (motionMoveInfo.getTypeFrom() == MoveInfo.TYPE_WASTE) {
					idxFrom = motionMoveInfo.getIndexFrom();
					bmpFrom = getBitmapAreaWaste(idxFrom);
					card = cardLayout.getWaste().popCard();
				} else if (motionMoveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU) {
					idxFrom = motionMoveInfo.getIndexFrom();
					bmpFrom = getBitmapAreaTableau(idxFrom, motionMoveInfo.getIndexFrom2());
					card = cardLayout.getTableau()[idxFrom].popCard();
				} else if (motionMoveInfo.getTypeFrom() == MoveInfo.TYPE_RESERVE) {
					bmpFrom = bmpAreaReserve;

					card = cardLayout.getReserve().popCard();
				}

				// Card Position To
				if (motionMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
					bmpTo = getBitmapAreaTableau(motionMoveInfo.getIndexTo(), motionMoveInfo.getIndexTo2());
				} else if (motionMoveInfo.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
					int idxTo = motionMoveInfo.getIndexTo();
					bmpTo = bmpAreaFoundation[idxTo];
				}

				// Move Card
				setMotionMove(card, bmpFrom, bmpTo, AM_FRONT);

				if (checkEventDragMove()) {
					drawView();// It will be invisible card other than motion card.
					anmManager.init(AC_MOVE, AT_NOTHING);
				} else {
					anmManager.init(AC_MOVE, AT_MOVE);
				}
			}
		} else if (motionSeq == 1) {
			Card card = main.engine.getReserveCard();
			setMotionFlip(card, bmpAreaReserve, AM_LAYOUT);

			anmManager.init(AC_MOVE, AT_FLIP);
		} else if (motionSeq == 2) {
			if (checkAnimationWait()) {
				setMotionWait(WAIT_TIME);

				anmManager.init(AC_MOVE, AT_WAIT);
			} else {
				anmManager.init(AC_MOVE, AT_NOTHING);
			}
		}

		// Set Animation
		startAnimation();
	}

	/**
	 * Ends an animation step. After step 0 the moved cards go to the engine, then the sequence
	 * flips a face-down reserve top in step 1 or goes straight to step 2. Step 2 either starts the
	 * automatic reserve fill or stops the animation and checks for game end.
	 */
	void exitAnimationMove() {
		if (motionSeq == 0) {
			main.soundManager.play(SoundManager.SE_CARD1);

			CardLayout cardLayout = main.engine.getCardLayout();

			if (motionMoveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU && motionMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
				int idxTo = motionMoveInfo.getIndexTo();
				main.engine.pushTableauCardList(idxTo, mMoveAll.card);
			} else if (motionMoveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
				int idxTo = motionMoveInfo.getIndexTo();
				main.engine.pushTableauCard(idxTo, mMove.card);
			} else if (motionMoveInfo.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
				int idxTo = motionMoveInfo.getIndexTo();
				main.engine.pushFoundationCard(idxTo, mMove.card);
			}

			// Check Reserve, if exist, flip card
			CardPile reserve = cardLayout.getReserve();
			if (reserve.size() > 0) {
				Card card = reserve.getTopCard();
				if (card.getReverse()) {
					motionSeq++;
				} else {
					motionSeq = 2;
				}
			} else {
				motionSeq = 2;
			}
		} else if (motionSeq == 1) {
			Card card = main.engine.getReserveCard();
			card.setReverse(false);

			motionSeq++;
		} else if (motionSeq == 2) {
			// Check Reserve
			if (checkReserveMove()) {
				// checkReserveMove has started a new step-0 animation, so the animation must not
				// be stopped here.
				return;
			}

			stopAnimation(STATE_PLAY);

			// Check Game Over
			if (main.engine.checkGameEnd()) {
				showGameEndDialogThread();
			}

			return;
		}

		setAnimationMove();
	}

	/**
	 * Step 0 flips one card from the stock and moves it to waste slot motionIndex; step 1 waits or
	 * runs an empty step before exitAnimationDraw stops the sequence.
	 */
	void setAnimationDraw() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();

			Card card = cardLayout.getStock().popCard();

			setMotionFlipAndMove(card, bmpAreaStock, getBitmapAreaWaste(motionIndex), AM_FRONT, false, 0.0f, 0.0f, AXIS_HORIZONTAL);

			anmManager.init(AC_DRAW, AT_FLIP_AND_MOVE);
		} else if (motionSeq == 1) {
			if (checkAnimationWait()) {
				setMotionWait(WAIT_TIME);

				anmManager.init(AC_DRAW, AT_WAIT);
			} else {
				anmManager.init(AC_DRAW, AT_NOTHING);
			}
		}

		startAnimation();
	}

	/**
	 * Puts each drawn card face up in its waste slot and repeats step 0 until motionDrawCount
	 * cards are placed; drawing three cards runs three passes before step 1.
	 */
	void exitAnimationDraw() {
		if (motionSeq == 0) {
			main.soundManager.play(SoundManager.SE_CARD1);

			CardLayout cardLayout = main.engine.getCardLayout();

			Card card = mFlipAndMove.card;

			int drawCount = main.settings.getDrawCount();
			cardLayout.getWaste().pushCard(drawCount, card, motionIndex);
			card.setReverse(false);

			motionIndex++;
			if (motionIndex >= motionDrawCount) {
				motionSeq++;
			}
		} else if (motionSeq == 1) {
			stopAnimation(STATE_PLAY);

			return;
		}

		setAnimationDraw();
	}

	/**
	 * True only when animation is disabled and an automatic move is running, which inserts a
	 * WAIT_TIME pause between automatic steps.
	 */
	boolean checkAnimationWait() {
		if (main.settings.getAnimation() != GameSettings.ANIMATION_DISABLE) {
			return false;
		}

		if (!main.engine.checkAutoMove()) {
			return false;
		}

		return true;
	}

	void initLanguage() {
	}

	public void resizeBitmapPre() {
		// NOP
	}

	public void resizeBitmapPost() {
		// NOP
	}
}
