/*
 * Holds the state of one game: the live card layout, a snapshot of the starting layout, the undo
 * history, deal and move counters, and a move list from the generator that can be replayed.
 * newgame builds a layout through initLayout, either from a shuffled full deck or from a Generator
 * run, and then resets the counters; restart clones the snapshot back. The check methods test
 * moves against the piles and against settings read through main.settings. The push and pop
 * helpers change the piles, and undoLayout uses them to reverse one recorded move.
 */
package com.game.good.canfield;

import java.util.ArrayList;
import java.util.Random;

public class GameEngine implements Cloneable {
	/**
	 * newgame sets STATE_NONE or STATE_NEWGAME_ERROR; restart sets STATE_GAME and does nothing
	 * while the error state is set.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_GAME = 1;
	static final int STATE_END = 2;
	static final int STATE_NEWGAME_ERROR = 3;
	/**
	 * Each shuffle does SHUFFLE_COUNT1 random swaps and interleaves the deck every SHUFFLE_COUNT2
	 * swaps, starting at swap 0.
	 */
	static final int SHUFFLE_COUNT1 = 60000;
	static final int SHUFFLE_COUNT2 = 1000;
	/**
	 * The generator loop runs from 0 to MAX_GEN_ERROR inclusive, so it makes up to 1001 attempts.
	 */
	static final int MAX_GEN_ERROR = 1000;
	static final int CARD_RANK_COUNT = 13;
	static final int CARD_SUIT_COUNT = 4;
	static final int CARD_COUNT = CARD_RANK_COUNT * CARD_SUIT_COUNT;
	static final int FOUNDATION_SIZE = 4;
	static final int TABLEAU_SIZE = 4;
	static final int WASTE_MAX_SIZE = 3;
	static final int RESERVE_SIZE = 13;
	static final int STOCK_COUNT = 34;
	Main main;
	CardLayout layout;
	CardLayout initLayout;
	/**
	 * Null for the random level; popGenMove walks it using solveIndex as the cursor.
	 */
	ArrayList<MoveInfo> genMoveList;
	/**
	 * Undo records, oldest first: addMoveData appends, popMoveData takes from the end, and
	 * removeMoveData drops the front.
	 */
	ArrayList<Object> moveList;
	boolean playing;
	boolean generate;
	int state;
	int deal;
	int undo;
	/**
	 * totalMoves survives restart and is cleared only by newgame, while moves is cleared by both.
	 */
	long totalMoves;
	int moves;
	boolean autoEndMove;
	boolean solveMode;
	int solveIndex;

	public GameEngine(Main m) {
		main = m;
		layout = new CardLayout();
		playing = false;
		generate = false;
	}

	@Override
	public GameEngine clone() {
		GameEngine clone = null;
		try {
			// super.clone copies references, so moveList, initLayout and genMoveList stay shared
			// with this engine; only layout is replaced with its own clone.
			clone = (GameEngine) super.clone();
			clone.layout = this.layout.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		return clone;
	}

	/**
	 * Builds the deck in suit-major order with keys 1 to 52, so key = (suit - 1) * 13 + rank; for
	 * example, suit 2 rank 1 gets key 14. Every card starts with reverse set to true.
	 */
	public Card[] getInitCardList() {
		Card[] initCardList = new Card[CARD_COUNT];
		int index = 0;
		for (int suit = 1; suit <= CARD_SUIT_COUNT; suit++) {
			for (int rank = 1; rank <= CARD_RANK_COUNT; rank++) {
				Card card = new Card();
				index++;
				card.setKey(index);
				card.setSuit(suit);
				card.setRank(rank);
				card.setReverse(true);
				initCardList[index - 1] = card;
			}
		}
		return initCardList;
	}
	
	public boolean initLayout() {
		return initLayout(false);
	}

	/**
	 * Only a new game shuffles, so initLayout() lays out the deck in order. If the generator finds
	 * no layout, generate is cleared and false is returned, leaving layout and the initLayout
	 * snapshot unchanged.
	 */
	public boolean initLayout(boolean isnewgame) {
		if (main.settings.getLevel() == GameSettings.LEVEL_RANDOM) {
			Card[] cardList = getInitCardList();
			if (isnewgame) {
				shuffleCard(cardList);
			}
			layout.setLayoutData(cardList);
			genMoveList = null;
			generate = true;
		} else {
			Generator generator = new Generator();
			boolean found = false;
			for (int i = 0; i <= MAX_GEN_ERROR; i++) {
				found = generator.generate( //
						main.settings.getLevel(), //
						main.settings.getDrawCount(), //
						main.settings.getMaxDealCount(), //
						main.settings.getTableau());
				if (found) {
					break;
				}
			}
			if (!found) {
				generate = false;
				return false;
			}
			CardPile[] foundationArray = generator.getFoundation();
			CardPile[] tableauArray = generator.getTableau();
			CardPile stockPile = generator.getStock();
			CardPile reservePile = generator.getReserve();
			layout.setLayout( //
					foundationArray, //
					tableauArray, //
					stockPile, //
					reservePile);
			genMoveList = generator.getMoveList();
			generate = true;
		}
		// The snapshot is a clone taken after the layout is filled, so later moves cannot alter
		// what restart restores.
		initLayout = layout.clone();
		return true;
	}

	public void shuffleCard(Card[] cardList) {
		shuffleCard(cardList, SHUFFLE_COUNT1, SHUFFLE_COUNT2);
	}

	/**
	 * Each pass swaps two random positions when they differ. When i is a multiple of interval (0,
	 * 1000, 2000 and so on), the array is also interleaved: for 52 cards, positions 0 to 25 go to
	 * even slots 0 to 50 and positions 26 to 51 go to odd slots 1 to 51. interval must not be
	 * zero, or the modulo throws ArithmeticException.
	 */
	public void shuffleCard(Card[] cardList, int count, int interval) {
		for (int i = 0; i < count; i++) {
			int index1 = new Random().nextInt(cardList.length);
			int index2 = new Random().nextInt(cardList.length);
			if (index1 != index2) {
				Card card = cardList[index1];
				cardList[index1] = cardList[index2];
				cardList[index2] = card;
			}
			if (i % interval == 0) {
				int offset = 0;
				int len = cardList.length;
				Card[] shuffleCardList = new Card[len];
				for (int j = 0; j < len; j += 2) {
					shuffleCardList[j] = cardList[offset];
					offset++;
				}
				for (int j = 1; j < len; j += 2) {
					shuffleCardList[j] = cardList[offset];
					offset++;
				}
				for (int j = 0; j < cardList.length; j++) {
					cardList[j] = shuffleCardList[j];
				}
			}
		}
	}

	/**
	 * On failure only the state changes; the move history and counters keep their old values.
	 */
	public boolean newgame() {
		if (!initLayout(true)) {
			state = STATE_NEWGAME_ERROR;
			return false;
		}
		moveList = new ArrayList<Object>();
		undo = 0;
		deal = 0;
		moves = 0;
		totalMoves = 0;
		autoEndMove = false;
		solveMode = false;
		solveIndex = 0;
		state = STATE_NONE;
		return true;
	}

	/**
	 * Unlike newgame, this keeps totalMoves and solveMode and sets STATE_GAME rather than
	 * STATE_NONE.
	 */
	public void restart() {
		if (state == STATE_NEWGAME_ERROR) {
			return;
		}
		layout = initLayout.clone();
		moveList = new ArrayList<Object>();
		undo = 0;
		deal = 0;
		moves = 0;
		autoEndMove = false;
		solveIndex = 0;
		state = STATE_GAME;
	}

	public CardLayout getCardLayout() {
		return layout;
	}

	public void setCardLayout(CardLayout layout) {
		this.layout = layout;
	}

	public boolean getPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean getGenerate() {
		return generate;
	}

	public void setGenerate(boolean generate) {
		this.generate = generate;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDeal() {
		return deal;
	}

	public void setDeal(int deal) {
		this.deal = deal;
	}

	/**
	 * A negative limit means redeals are unlimited (see checkValidRedeal), so the counter is left
	 * alone.
	 */
	public void incrementDeal() {
		int maxDealCount = main.settings.getMaxDealCount();
		if (maxDealCount >= 0) {
			deal++;
		}
	}

	public void decrementDeal() {
		int maxDealCount = main.settings.getMaxDealCount();
		if (maxDealCount >= 0) {
			deal--;
		}
	}

	public long getMoves() {
		return moves;
	}

	public long getTotalMoves() {
		return totalMoves;
	}

	public void setTotalMoves(int totalMoves) {
		this.totalMoves = totalMoves;
	}

	public void incrementMove() {
		moves++;
		totalMoves++;
	}

	public void decrementMove() {
		moves--;
	}

	public boolean getAutoEndMove() {
		return autoEndMove;
	}

	public void setAutoEndMove(boolean autoEndMove) {
		this.autoEndMove = autoEndMove;
	}

	public boolean getSolveMode() {
		return solveMode;
	}

	public void setSolveMode(boolean solveMode) {
		this.solveMode = solveMode;
	}

	public ArrayList<MoveInfo> getGenMoveList() {
		return genMoveList;
	}

	public void resetGenMoveIndex() {
		solveIndex = 0;
	}

	/**
	 * Returns the next generated move and advances the cursor, or returns null once the list is
	 * used up. genMoveList must not be null, so call this only after a generated layout.
	 */
	public MoveInfo popGenMove() {
		MoveInfo moveInfo = null;
		if (solveIndex >= genMoveList.size()) {
			return null;
		}
		moveInfo = genMoveList.get(solveIndex);
		solveIndex++;
		return moveInfo;
	}

	/**
	 * A negative limit allows any number of redeals; with a limit of 2, deal 1 passes and deal 2
	 * fails.
	 */
	public boolean checkValidRedeal() {
		int maxDealCount = main.settings.getMaxDealCount();
		if (maxDealCount < 0) {
			return true;
		}
		return deal < maxDealCount;
	}

	public boolean checkAutoMove() {
		return (solveMode || autoEndMove);
	}

	/**
	 * The game is won only when every foundation holds all 13 ranks.
	 */
	public boolean checkGameEnd() {
		for (int i = 0; i < layout.foundation.length; i++) {
			if (layout.foundation[i].getCardList().length != CARD_RANK_COUNT) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Auto-ending is allowed when every foundation has at least one card, the stock is empty, and
	 * the waste and reserve hold at most one card each.
	 */
	public boolean checkAutoEnd() {
		for (int i = 0; i < layout.foundation.length; i++) {
			if (layout.foundation[i].size() == 0) {
				return false;
			}
		}
		if (layout.stock.size() > 0) {
			return false;
		}
		if (layout.waste.size() >= 2) {
			return false;
		}
		if (layout.reserve.size() >= 2) {
			return false;
		}
		return true;
	}

	/**
	 * For a tableau source, a card at index above 0 must be the top card of its column, so only a
	 * single top card or a whole column may move. An empty target takes only a whole column
	 * (source index 0). Other cases need toTableauIndex2 to be the target's top index, then pass
	 * the rank and colour test.
	 */
	public boolean checkValidTableauMove( //
			Card cardFrom, //
			int cardFromType, //
			int fromTableauIndex, //
			int fromTableauIndex2, //
			int toTableauIndex, //
			int toTableauIndex2) {
		if (cardFromType == MoveInfo.TYPE_TABLEAU) {
			if (fromTableauIndex2 > 0 //
					&& !checkTableauTopIndex( //
							fromTableauIndex, //
							fromTableauIndex2)) {
				return false;
			}
			if (layout.tableau[toTableauIndex].size() == 0) {
				if (!checkTableauBottomIndex( //
						fromTableauIndex, //
						fromTableauIndex2)) {
					return false;
				}
				return true;
			}
		}
		if (!checkTableauTopIndex(toTableauIndex, toTableauIndex2)) {
			return false;
		}
		if (!checkValidTableauMove(cardFrom, toTableauIndex)) {
			return false;
		}
		return true;
	}

	/**
	 * An empty column accepts a card only when the reserve is empty. Otherwise the target's top
	 * card must be the next rank after the moving card, so a 6 goes on a 7 and, through wrapping,
	 * a King goes on an Ace.
	 */
	public boolean checkValidTableauMove(Card cardFrom, int toTableauIndex) {
		CardPile cardPileTo = layout.tableau[toTableauIndex];
		if (cardPileTo.size() == 0) {
			return /* Empty Column */layout.reserve.size() == 0;
		}
		Card cardTo = cardPileTo.getTopCard();
		if (cardTo.getRank() != getNextRank(cardFrom.getRank())) {
			return false;
		}
		int tableau = main.settings.getTableau();
		if (tableau == GameSettings.TABLEAU_ALTERNATE) { // alternating colors
			if (!cardTo.isAltColor(cardFrom)) {
				return false;
			} else {
				return true;
			}
		} else { // any color
			return true;
		}
	}

	/**
	 * Empty columns are skipped, so only building on an existing card counts.
	 */
	public boolean checkValidTableauCard(Card card) {
		for (int i = 0; i < layout.tableau.length; i++) {
			if (layout.tableau[i].size() == 0) {
				continue;
			}
			if (checkValidTableauMove(card, i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty foundation takes only the base rank. Because getFirstRank is 0 while foundation 0
	 * is empty, and getInitCardList only makes ranks 1 to 13, no card matches then. Otherwise the
	 * card must have the same suit and the next rank, with King wrapping to Ace.
	 */
	public boolean checkValidFoundationMove(Card cardFrom, int toFoundationIndex) {
		Card cardTo = layout.foundation[toFoundationIndex].getTopCard();
		if (cardTo == null) {
			return getFirstRank() == cardFrom.getRank();
		}
		if (cardFrom.getSuit() != cardTo.getSuit() //
				|| cardFrom.getRank() != getNextRank(cardTo.getRank())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the first foundation that accepts the card, or -1 if none does.
	 */
	public int checkValidFoundationIndex(Card card) {
		for (int i = 0; i < layout.foundation.length; i++) {
			if (checkValidFoundationMove(card, i)) {
				return i;
			}
		}
		return -1;
	}

	public int getFirstRank() {
		if (layout.foundation[0].size() == 0) {
			return 0;
		} else {
			return layout.foundation[0].getBottomCard().getRank();
		}
	}

	/**
	 * Gives the position of a rank in the wrapped sequence that starts at the base rank. With base
	 * 5, rank 5 gives 1, rank 13 gives 9, and rank 4 gives 0, which wraps to 13.
	 */
	public int getRankSeq(int rank) {
		int firstRank = getFirstRank();
		int rankSeq = rank - firstRank + 1;
		rankSeq = rankSeq <= 0 ? rankSeq + CARD_RANK_COUNT : rankSeq;
		return rankSeq;
	}

	public int getTableauEmptyIndex() {
		for (int i = 0; i < layout.tableau.length; i++) {
			if (layout.tableau[i].size() == 0) {
				return i;
			}
		}
		return -1;
	}

	public int getTableauIndexByCard(Card card) {
		CardPile[] cardPileArray = layout.tableau;
		for (int i = 0; i < cardPileArray.length; i++) {
			if (cardPileArray[i].size() == 0) {
				continue;
			}
			int tableauCardIndex = cardPileArray[i].getIndex(card);
			if (tableauCardIndex >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True for an empty column or for the index of its top card.
	 */
	public boolean checkTableauTopIndex(int fromTableauIndex, int fromTableauIndex2) {
		int stackCount = layout.tableau[fromTableauIndex].size();
		return stackCount == 0 || fromTableauIndex2 == stackCount - 1;
	}
	
	public boolean checkTableauBottomIndex(int fromTableauIndex, int fromTableauIndex2) {
		return layout.tableau[fromTableauIndex].size() > 0 //
				&& fromTableauIndex2 == 0;
	}

	/**
	 * At the limit, the oldest record is dropped instead of raising the counter, so the history
	 * does not grow past the undo size.
	 */
	public void incrementUndo() {
		if (undo >= main.settings.getUndoSize()) {
			removeMoveData();
		} else {
			undo++;
		}
	}

	public void decrementUndo() {
		undo--;
	}

	/**
	 * An undo size of 0 turns recording off.
	 */
	public void addMoveData(Object obj) {
		if (main.settings.getUndoSize() == 0) {
			return;
		}
		moveList.add(obj);
	}

	public void removeMoveData() {
		if (moveList.size() == 0) {
			return;
		}
		moveList.remove(0);
	}

	/**
	 * When the undo size setting shrinks, the oldest records are dropped until the counter fits
	 * the new size.
	 */
	public void changeUndoSize() {
		while (undo > main.settings.getUndoSize()) {
			removeMoveData();
			undo--;
		}
	}

	public Object popMoveData() {
		if (moveList.size() == 0) {
			return null;
		}
		int last = moveList.size() - 1;
		Object obj = moveList.get(last);
		moveList.remove(last);
		return obj;
	}

	/**
	 * A draw is undone by moving drawCount waste cards back to the stock with reverse set to true.
	 * A stock move is undone by restoring the saved waste array and emptying the stock. A card
	 * move is undone by taking the card or run from its target and putting it back at its source.
	 * Returns false only for a reserve card that had been placed at index 0 of a column.
	 */
	public boolean undoLayout(MoveInfo moveInfo) {
		if (moveInfo.getMoveType() == MoveInfo.MOVE_TYPE_DRAW) {
			Card[] data = popWasteCardList();
			setCardReverse(data, true);
			pushStockCardList(data);
		} else if (moveInfo.getMoveType() == MoveInfo.MOVE_TYPE_STOCK) {
			Card[] data = (Card[]) moveInfo.getData();
			main.engine.setWasteData(data);
			layout.stock.clear();
		} else if (moveInfo.getMoveType() == MoveInfo.MOVE_TYPE_CARD) {
			if (//
			moveInfo.getTypeFrom() == MoveInfo.TYPE_RESERVE //
					&& layout.reserve.size() > 0) {
				// This must run before the card is pushed back, or getTopCard would return the
				// returned card instead of the one the move had exposed.
				layout.reserve.getTopCard().setReverse(true);
			}
			if (moveInfo.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
				Card card = popFoundationCard(moveInfo.getIndexTo());
				if (moveInfo.getTypeFrom() == MoveInfo.TYPE_WASTE) {
					// The waste card goes back into its recorded slot rather than being pushed on
					// top.
					pushWasteCard(moveInfo.getIndexFrom2(), card);
				} else if (moveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU) {
					pushTableauCard(moveInfo.getIndexFrom(), card);
				} else if (moveInfo.getTypeFrom() == MoveInfo.TYPE_RESERVE) {
					pushReserveCard(card);
				}
			} else if (moveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
				// Takes everything from the recorded target index up to the top, so a moved run
				// comes back as a whole.
				Card[] sourceCardList = popTableauCardList( //
						moveInfo.getIndexTo(), moveInfo.getIndexTo2());
				if (moveInfo.getTypeFrom() == MoveInfo.TYPE_WASTE) {
					pushWasteCard(moveInfo.getIndexFrom2(), sourceCardList[0]);
				} else if (moveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU) {
					pushTableauCardList(moveInfo.getIndexFrom(), sourceCardList);
				} else if (moveInfo.getTypeFrom() == MoveInfo.TYPE_RESERVE) {
					pushReserveCard(sourceCardList[0]);
					if (moveInfo.getIndexTo2() == 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// Foundation
	public CardPile getFoundationPile(int pileIndex) {
		return layout.foundation[pileIndex];
	}

	public Card getFoundationCard(int pileIndex) {
		return layout.foundation[pileIndex].getTopCard();
	}

	public Card popFoundationCard(int pileIndex) {
		return layout.foundation[pileIndex].popCard();
	}

	public void pushFoundationCard(int pileIndex, Card card) {
		layout.foundation[pileIndex].pushCard(card);
	}

	// Tableau
	public CardPile getTableauPile(int pileIndex) {
		return layout.tableau[pileIndex];
	}

	public Card getTableauCard(int pileIndex, int cardIndex) {
		return layout.tableau[pileIndex].getCardList()[cardIndex];
	}

	public Card[] popTableauCardList(int pileIndex, int cardIndex) {
		return layout.tableau[pileIndex].popCardListByIndex(cardIndex);
	}

	public void pushTableauCard(int pileIndex, Card card) {
		layout.tableau[pileIndex].pushCard(card);
	}

	public void pushTableauCardList(int pileIndex, Card[] cardList) {
		layout.tableau[pileIndex].pushCardList(cardList);
	}

	// Waste
	public Card getWasteCard() {
		return layout.waste.getTopCard();
	}

	public Card[] getWasteCardList() {
		int drawCount = main.settings.getDrawCount();
		return layout.waste.getTopCardList(drawCount);
	}

	public Card[] popWasteCardList() {
		int drawCount = main.settings.getDrawCount();
		return layout.waste.popTopCardList(drawCount);
	}

	public void pushWasteCard(int index, Card card) {
		layout.waste.setCardByIndex(index, card);
	}

	/**
	 * Copies the array so later changes to the waste do not reach the returned copy; the Card
	 * objects themselves are shared.
	 */
	public Card[] getWasteData() {
		Card[] data = layout.waste.getData();
		Card[] dataCopy = new Card[data.length];
		for (int i = 0; i < dataCopy.length; i++) {
			dataCopy[i] = data[i];
		}
		return dataCopy;
	}

	/**
	 * Also sets reverse to false on every card that is not null.
	 */
	public void setWasteData(Card[] data) {
		layout.waste.setData(data);
		setCardReverse(data, false);
	}

	// Stock
	public Card getStockCard() {
		return layout.stock.getTopCard();
	}

	public Card popStockCard() {
		return layout.stock.popCard();
	}

	public void pushStockCard(Card card) {
		layout.stock.pushCard(card);
	}

	/**
	 * Pushes from the end, so cardList[0] ends on top of the stock; [A, B, C] pushes C, then B,
	 * then A. Null slots are skipped.
	 */
	public void pushStockCardList(Card[] cardList) {
		for (int i = cardList.length - 1; i >= 0; i--) {
			if (cardList[i] == null) {
				continue;
			}
			layout.stock.pushCard(cardList[i]);
		}
	}

	// Reserve
	public Card getReserveCard() {
		return layout.reserve.getTopCard();
	}

	public Card popReserveCard() {
		return layout.reserve.popCard();
	}

	public void pushReserveCard(Card card) {
		layout.reserve.pushCard(card);
	}

	// Utility
	public void setCardReverse(Card[] cardList, boolean state) {
		for (int i = 0; i < cardList.length; i++) {
			Card card = cardList[i];
			if (card == null) {
				continue;
			}
			card.setReverse(state);
		}
	}

	public int getNextRank(int rank) {
		if (rank == 13) { // King
			return 1; // Ace
		}
		return rank + 1;
	}
}
