/*
 * Builds a random solitaire deal, together with the moves that solve it, by starting from a
 * finished game and playing legal moves backwards until a starting layout is reached. First it
 * fills the foundations in wrapped rank order and tags each card with the pile it must end in: the
 * foundation base, the reserve, the tableau or the stock. It also builds a stockOrder permutation
 * that decides which stock slot each stock card lands in. generateLayout then repeatedly collects
 * the allowed backward moves, picks one at random, applies it and records it. On success,
 * setLayoutData turns the stock cards into a face-down pile, stores the result in the fields and
 * reverses the recorded moves into a forward solution.
 */
package com.game.good.canfield;

import java.util.ArrayList;
import java.util.Random;

public class Generator {
    /**
     * Number of random pair swaps getSuitList makes when shuffling the suit order.
     */
    final static int SHUFFLE_COUNT = 400;
    
    /**
     * Number of empty tableau piles at which moves onto an empty pile stop being restricted by
     * card type (see checkFromFoundationToTableau and checkFromTableauToTableau).
     */
    final static int TABLEAU_EMPTY_SIZE = 2;
    /**
     * Percent chance; checkValidTableauMove compares with >=, so a same-suit build passes only on
     * rolls 1 to 19.
     */
    final static int SAME_SUIT_RATE = 20;
    /**
     * Percent chance that checkStockMove keeps moves to the stock among the candidates; otherwise
     * they are dropped whenever another move exists.
     */
    final static int STOCK_MOVE_RATE = 20;
    /**
     * Percent chance that a stock slot starts a new run of order numbers in createStockOrder1 and
     * createStockOrder2.
     */
    final static int STOCK_RATE = 20;
    /**
     * Percent chance that such a run extends to the previous unassigned slot.
     */
    final static int STOCK_RATE_PREVIOUS = 25;
    /**
     * seq of the first reserve card; reserve cards are numbered upward from here and must enter
     * the reserve in that order.
     */
    final static int SEQ_START = 1;
    
    /**
     * Result fields stay null until a generate call succeeds; setLayoutData assigns them all
     * together, and a later successful call replaces them.
     */
    CardPile[] foundation;
    CardPile[] tableau;
    CardPile stock;
    CardPile reserve;
    /**
     * stockOrder[i] is the number stock slot i had when its card was sent to the stock; higher
     * numbers went there earlier in the backward play, so lower numbers leave the waste earlier in
     * the returned solution.
     */
    int[] stockOrder;
    /**
     * The forward solution: the backward moves in reverse order, with source and target swapped.
     */
    ArrayList<MoveInfo> moveList;
    
    public CardPile[] getFoundation() {
        return foundation;
    }
    
    public CardPile[] getTableau() {
        return tableau;
    }
    
    public CardPile getStock() {
        return stock;
    }
    
    public CardPile getReserve() {
        return reserve;
    }
    
    public int[] getStockOrder() {
        return stockOrder;
    }
    
    public ArrayList<MoveInfo> getMoveList() {
        return moveList;
    }

    /*
    generateOrderType:
     1: stock order built by random passes over the stock, limited by generateOrderTypeLoopNum
     other: stock order built in steps of generateOrderType cards

    sameSuitMode:
     1: tableau moves need alternating colors
     other: tableau moves of the same suit are only rarely allowed
    */
    public boolean generate(int generateMaxNum, int generateOrderType, int generateOrderTypeLoopNum, int sameSuitMode) {
        // Works on local piles, so the fields keep the previous result if this attempt fails;
        // false means the backward play hit a state with no allowed move, and because every step
        // is random a fresh call can succeed.
        CardPile[] foundation = createFoundation();
        CardPile[] tableau = createTableau();
        CardPile reserve = new CardPile();
        // Slot i receives the stock card whose order number equals stockOrder[i]; slots are filled
        // during generateLayout as cards move to the stock.
        Card[] stockCards = new Card[GameEngine.STOCK_COUNT];
        int[] stockOrder;
        if (generateOrderType == 1) {
            stockOrder = createStockOrder1(generateOrderTypeLoopNum, STOCK_RATE, STOCK_RATE_PREVIOUS);
        } else {
            // createStockOrder2 divides by generateOrderType and sizes arrays from it, so the
            // value must be positive here.
            stockOrder = createStockOrder2(generateOrderType, STOCK_RATE, STOCK_RATE_PREVIOUS);
        }
        ArrayList<MoveInfo> moveList = new ArrayList<MoveInfo>();
        // play backwards from the solved foundation to a starting layout
        if (generateLayout(moveList, foundation, tableau, reserve, stockCards, stockOrder, sameSuitMode, STOCK_MOVE_RATE)) {
            setLayoutData(moveList, foundation, tableau, reserve, stockCards, stockOrder);
            return true;
        } 
        
        return false;
    }

    CardPile[] createFoundation() {
        GameCard[][] foundationCards = new GameCard[GameEngine.FOUNDATION_SIZE][GameEngine.CARD_RANK_COUNT];
        GameCard[] cardList = getCardList();
        int[] suitList = getSuitList();
        // all foundations start at the same random rank and wrap from king to ace
        int seq = new Random().nextInt(GameEngine.CARD_RANK_COUNT) + 1;
        for (int i = 0; i < GameEngine.CARD_RANK_COUNT; i++) {
            for (int j = 0; j < suitList.length; j++) {
                // Foundation j always takes suit suitList[j], so the shuffle decides which
                // foundation holds which suit; e.g. a start rank of 11 fills positions 0 to 12
                // with 11, 12, 13, 1, ..., 10.
                foundationCards[j][i] = getCardFromList(cardList, suitList[j], seq);
            }
            if (seq == GameEngine.CARD_RANK_COUNT) {
                seq = 1;
            } else {
                seq++;
            }
        }
        // Roles are fixed before any pile exists, so every later move check can rely on each
        // card's type.
        setCardType(foundationCards);
        CardPile[] foundation = new CardPile[GameEngine.FOUNDATION_SIZE];
        for (int i = 0; i < GameEngine.FOUNDATION_SIZE; i++) {
            foundation[i] = new CardPile();
            // Pushing in index order puts the start rank at the bottom and the rank just below it
            // on top, the card the backward play removes first.
            for (int j = 0; j < foundationCards[i].length; j++) {
                foundation[i].pushCard(foundationCards[i][j]);
            }
        }
        return foundation;
    }
    
    /**
     * Builds one face-up, untyped card per suit and rank, suit by suit, with keys counting up from
     * 1 in that order; getCardIndex later finds cards by this key.
     */
    GameCard[] getCardList() {
        GameCard[] cardList = new GameCard[GameEngine.CARD_COUNT];
        int key;
        int idx;
        key = 1;
        idx = 0;
        for (int suit = 1; suit <= GameEngine.CARD_SUIT_COUNT; suit++) {
            for (int seq = 1; seq <= GameEngine.CARD_RANK_COUNT; seq++) {
                GameCard card = new GameCard();
                card.setKey(key);
                card.setSuit(suit);
                card.setRank(seq);
                card.setReverse(false);
                card.setType(GameCard.TYPE_NONE);
                cardList[idx] = card;
                idx++;
                key++;
            }
        }
        return cardList;
    }

    /**
     * Pair draws that hit the same index swap nothing, so fewer than SHUFFLE_COUNT swaps may
     * actually happen.
     */
    public int[] getSuitList() {
        int[] suitList = Card.getAllSuitList();
        for (int i = 0; i < SHUFFLE_COUNT; i++) {
            int idx1 = new Random().nextInt(suitList.length);
            int idx2 = new Random().nextInt(suitList.length);
            if (idx1 != idx2) {
                int tmp = suitList[idx1];
                suitList[idx1] = suitList[idx2];
                suitList[idx2] = tmp;
            }
        }
        return suitList;
    }

    /**
     * Linear search by suit and rank; returns null when no card matches.
     */
    GameCard getCardFromList(GameCard[] cardList, int suit, int seq) {
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].equalSuitAndRank(suit, seq)) {
                return cardList[i];
            }
        }
        return null;
    }

    /**
     * Reserve and tableau roles go to random untyped cards, so they can sit at any position in any
     * foundation.
     */
    void setCardType(GameCard[][] foundationCards) {
        // type 1: first foundation card, 4: reserve cards, 2: tableau cards, 3: stock cards
        foundationCards[0][0].setType(GameCard.TYPE_FOUNDATION);
        // max tracks how many untyped cards remain; it drops by one after each pick, so
        // nextInt(max) stays within the untyped cards that getCardByRandomNum counts.
        int max = 51;
        int reserveSeq = SEQ_START;
        for (int i = 0; i < GameEngine.RESERVE_SIZE; i++) {
            GameCard card = getCardByRandomNum(foundationCards, new Random().nextInt(max));
            card.setType(GameCard.TYPE_RESERVE);
            // Reserve cards get consecutive seq values from SEQ_START, which fixes the order
            // generateLayout may move them into the reserve.
            card.setSeq(reserveSeq);
            reserveSeq++;
            max--;
        }
        for (int i = 0; i < GameEngine.TABLEAU_SIZE; i++) {
            GameCard card = getCardByRandomNum(foundationCards, new Random().nextInt(max));
            card.setType(GameCard.TYPE_TABLEAU);
            max--;

        }
        // Every card not chosen above becomes a stock card.
        for (int i = 0; i < foundationCards.length; i++) {
            for (int j = 0; j < foundationCards[i].length; j++) {
                if (foundationCards[i][j].getType() == GameCard.TYPE_NONE) {
                    foundationCards[i][j].setType(GameCard.TYPE_STOCK);
                }
            }
        }
    }

    /**
     * Counts untyped cards row by row (foundation by foundation, bottom to top) and returns null
     * if fewer than num + 1 exist.
     */
    GameCard getCardByRandomNum(GameCard[][] foundationCards, int num) {
        // returns the num-th card that has no type yet
        int idx = 0;
        for (int i = 0; i < foundationCards.length; i++) {
            for (int j = 0; j < foundationCards[i].length; j++) {
                if (foundationCards[i][j].getType() == GameCard.TYPE_NONE) {
                    if (idx == num) {
                        return foundationCards[i][j];
                    }
                    idx++;
                }
            }
        }
        return null;
    }

    CardPile[] createTableau() {
        CardPile[] tableau = new CardPile[GameEngine.TABLEAU_SIZE];
        for (int i = 0; i < GameEngine.TABLEAU_SIZE; i++) {
            tableau[i] = new CardPile();
        }
        return tableau;
    }
    
    /**
     * Sweeps the slots from 0 upward, wrapping to 0 after the last one, and on each unassigned
     * slot rolls whether to start a run there; a started run can spread backward over earlier
     * unassigned slots. num rises by one per assignment, so the slots end up holding 1 to
     * STOCK_COUNT without repeats.
     */
    int[] createStockOrder1(int generateMaxNum, int stockRate, int stockRatePrevious) {
        int[] stockOrder = new int[GameEngine.STOCK_COUNT];
        for (int i = 0; i < stockOrder.length; i++) {
            stockOrder[i] = 0;
        }
        
        int num = 1;
        int idx = 0;
        int total = 0;
        while (true) {
            if (idx >= GameEngine.STOCK_COUNT) {
                idx = 0;
                total++;
            }
            // A negative limit means no pass limit; otherwise the sweep stops once total exceeds
            // the limit, so a limit of 0 allows exactly one full pass.
            if (generateMaxNum >= 0 && total > generateMaxNum) {
                break;
            }
            if (stockOrder[idx] == 0) {
                // Rolls run 1 to 100 against a strict less-than, so with stockRate 20 a run starts
                // on rolls 1 to 19.
                if (new Random().nextInt(100) + 1 < stockRate) {
                    stockOrder[idx] = num;
                    num++;
                    // Example: num 1 lands on slot 5, slot 4 rolls 10 and gets 2, slot 3 rolls 50
                    // and ends the run; slots already numbered are passed over without a roll.
                    for (int i = idx - 1; i >= 0; i--) {
                        if (stockOrder[i] == 0) {
                            if (new Random().nextInt(100) + 1 < stockRatePrevious) {
                                stockOrder[i] = num;
                                num++;
                            } else {
                                break;
                            }
                        }
                    }
                }
                // The check sits inside the unassigned branch, so the loop ends as soon as the
                // last slot is numbered instead of sweeping on.
                if (getStockOrderRemain(stockOrder) == 0) {
                    break;
                }
            }
            idx++;
        }
        // remaining slots are filled from the end
        for (int i = stockOrder.length - 1; i >= 0; i--) {
            // Example: if slots 2 and 7 are left and num is 9, slot 7 gets 9 and slot 2 gets 10.
            if (stockOrder[i] == 0) {
                stockOrder[i] = num;
                num++;
            }
        }
        return stockOrder;
    }
    
    /**
     * Each round treats every generateOrderType-th unassigned slot as a candidate, plus the last
     * unassigned slot when the count does not divide evenly. Each candidate has a stockRate
     * percent chance to start a run that extends backward, as in createStockOrder1. Rounds repeat
     * until at most one step of slots remains.
     */
    int[] createStockOrder2(int generateOrderType, int stockRate, int stockRatePrevious) {
        int[] stockOrder = new int[GameEngine.STOCK_COUNT];
        for (int i = 0; i < stockOrder.length; i++) {
            stockOrder[i] = 0;
        }
        
        int num = 1;
        while (true) {
            int remainCount = getStockOrderRemain(stockOrder);
            if (remainCount == 0) {
                break;
            }
            if (remainCount <= generateOrderType) {
                break;
            }
            // checkCount is remainCount / step rounded up; e.g. 25 free slots with step 3 give 9
            // candidates, the ninth being the last free slot because 27 exceeds 25.
            int checkCount = remainCount / generateOrderType;
            if (remainCount % generateOrderType != 0) {
                checkCount++;
            }
            boolean[] check = getStockOrderCheck(remainCount, checkCount, generateOrderType, stockRate);
            // Indexes come from the free slots as they were before this round; runs only extend to
            // lower indexes, so a run never reaches a later candidate.
            int[] index = getStockOrderIndex(stockOrder, remainCount, checkCount, generateOrderType);
            
            for (int i = 0; i < check.length; i++) {
                if (check[i]) {
                    int idx = index[i];
                    stockOrder[idx] = num;
                    while (true) {
                        num++;
                        // The run goes on for rolls up to stockRatePrevious and stops on higher
                        // ones; num is advanced before the roll, so the next number is ready
                        // either way.
                        if (new Random().nextInt(100) + 1 > stockRatePrevious) {
                            break;
                        }
                        idx = getStockOrderPreviousIndex(stockOrder, idx);
                        if (idx == -1) {
                            break;
                        }
                        stockOrder[idx] = num;
                    }
                }
            }
        }
        int remainCount = getStockOrderRemain(stockOrder);
        for (int i = 0; i < remainCount; i++) {
            // Numbers the leftovers from the last free slot toward the front, as createStockOrder1
            // does.
            int idx = getStockOrderLastIndex(stockOrder);
            stockOrder[idx] = num;
            num++;
        }
        return stockOrder;
    }
    
    /**
     * Zero marks a slot that has no order number yet.
     */
    int getStockOrderRemain(int[] stockOrder) {
        int count = 0;
        for (int i = 0; i < stockOrder.length; i++) {
            if (stockOrder[i] == 0) {
                count++;
            }
        }
        return count;
    }
    
    boolean[] getStockOrderCheck(int remainCount, int checkCount, int generateOrderType, int stockRate) {
        boolean[] check = new boolean[checkCount];
        for (int i = 0; i < checkCount; i++) {
            // The comparison is inclusive, so with stockRate 20 a candidate is picked on rolls 1
            // to 20.
            if (new Random().nextInt(100) + 1 <= stockRate) {
                check[i] = true;
            } else {
                check[i] = false;
            }
        }
        return check;
    }
    
    /**
     * Candidate i is the ((i + 1) * step)-th free slot counting from 1, or the last free slot when
     * that number passes remainCount.
     */
    int[] getStockOrderIndex(int[] stockOrder, int remainCount, int checkCount, int generateOrderType) {
        int[] index = new int[checkCount];
        for (int i = 0; i < checkCount; i++) {
            int num = (i + 1) * generateOrderType;
            if (num > remainCount) {
                index[i] = getStockOrderLastIndex(stockOrder);
            } else {
                index[i] = getStockOrderIndex(stockOrder, num);
            }
        }
        return index;
    }
    
    int getStockOrderIndex(int[] stockOrder, int num) {
        // index of the num-th unassigned slot, counting from 1
        int count = 1;
        for (int i = 0; i < stockOrder.length; i++) {
            if (stockOrder[i] == 0) {
                if (count == num) {
                    return i;
                }
                count++;
            }
        }
        // Returns -1 when fewer than num slots are free.
        return -1;
    }

    int getStockOrderLastIndex(int[] stockOrder) {
        for (int i = stockOrder.length - 1; i >= 0; i--) {
            if (stockOrder[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Nearest free slot below idx, or -1 when there is none before it.
     */
    int getStockOrderPreviousIndex(int[] stockOrder, int idx) {
        for (int i = idx - 1; i >= 0; i--) {
            if (stockOrder[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each iteration rebuilds the candidates from the current piles, so every check sees the state
     * after the previous move; stockIdx and reserveSeq carry the only state between iterations.
     * Nothing is undone on a dead end; the caller drops the piles.
     */
    boolean generateLayout(ArrayList<MoveInfo> moveList, CardPile[] foundation, CardPile[] tableau, CardPile reserve, Card[] stockCards, int[] stockOrder, int sameSuitMode, int stockMoveRate) {
        // Counts down from STOCK_COUNT, giving each card sent to the stock the next lower order
        // number.
        int stockIdx = GameEngine.STOCK_COUNT;
        // seq of the reserve card allowed next; it advances only when that card is pushed.
        int reserveSeq = SEQ_START;
        while (true) {
            if (checkLayoutComplete(foundation, tableau, reserve)) {
                return true;
            }
            ArrayList<MoveInfo> foundationMoveList = new ArrayList<MoveInfo>();
            checkFoundationMove(foundationMoveList, foundation, tableau, reserve, reserveSeq, sameSuitMode);
            ArrayList<MoveInfo> tableauMoveList = new ArrayList<MoveInfo>();
            checkTableauMove(tableauMoveList, foundation, tableau, reserve, reserveSeq);
            ArrayList<MoveInfo> moveInfoList = new ArrayList<MoveInfo>();
            moveInfoList.addAll(foundationMoveList);
            moveInfoList.addAll(tableauMoveList);
            moveInfoList = checkStockMove(moveInfoList, stockMoveRate);
            if (moveInfoList.size() == 0) {
                return false;
            }
            // Picks uniformly among the surviving candidates.
            MoveInfo moveInfo = moveInfoList.get(new Random().nextInt(moveInfoList.size()));
            moveList.add(moveInfo);
            // The chosen card is found again by key, and everything from it to the top of the
            // source pile moves in one piece.
            if (moveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU && moveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
                CardPile pile = tableau[moveInfo.getIndexFrom()];
                int idx = getCardIndex(pile.getCardList(), moveInfo.getCard());
                Card[] cardList = pile.popCardListByIndex(idx);
                tableau[moveInfo.getIndexTo()].pushCardList(cardList);
            } else {
                // Other moves carry a single top card; in the backward play foundations are only
                // sources, and the reserve and stock are only targets.
                Card card = null;
                if (moveInfo.getTypeFrom() == MoveInfo.TYPE_FOUNDATION) {
                    card = foundation[moveInfo.getIndexFrom()].popCard();
                } else if (moveInfo.getTypeFrom() == MoveInfo.TYPE_TABLEAU) {
                    card = tableau[moveInfo.getIndexFrom()].popCard();
                }
                if (moveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
                    tableau[moveInfo.getIndexTo()].pushCard(card);
                } else if (moveInfo.getTypeTo() == MoveInfo.TYPE_RESERVE) {
                    reserve.pushCard(card);
                    reserveSeq++;
                } else if (moveInfo.getTypeTo() == MoveInfo.TYPE_STOCK) {
                    setStockCard(card, stockCards, stockOrder, stockIdx);
                    stockIdx--;
                }
            }
        }
    }
    
    /**
     * The target layout has foundation 0 holding just its base card, the other foundations empty,
     * exactly one card on every tableau pile and a full reserve.
     */
    boolean checkLayoutComplete(CardPile[] foundation, CardPile[] tableau, CardPile reserve) {
        for (int i = 0; i < foundation.length; i++) {
            int size = foundation[i].size();
            if (i == 0) {
                // only the first foundation card stays
                if (size != 1) {
                    return false;
                }
            } else {
                if (size > 0) {
                    return false;
                }
            }
        }
        for (int i = 0; i < tableau.length; i++) {
            int size = tableau[i].size();
            if (size != 1) {
                return false;
            }
        }
        if (reserve.size() != GameEngine.RESERVE_SIZE) {
            return false;
        }
        return true;
    }

    ArrayList<MoveInfo> checkStockMove(ArrayList<MoveInfo> moveInfoList, int stockMoveRate) {
        // Stock moves survive only on rolls 1 to stockMoveRate, or when they are the only
        // candidates, so a dead end is never reported while a stock move exists.
        if (new Random().nextInt(100) + 1 <= stockMoveRate) {
            return moveInfoList;
        }
        // otherwise prefer moves that do not go to the stock
        ArrayList<MoveInfo> listWithoutStock = new ArrayList<MoveInfo>();
        for (MoveInfo moveInfo : moveInfoList) {
            if (moveInfo.getTypeTo() != MoveInfo.TYPE_STOCK) {
                listWithoutStock.add(moveInfo);
            }
        }
        if (listWithoutStock.size() == 0) {
            return moveInfoList;
        }
        return listWithoutStock;
    }

    /**
     * stockOrder holds each number once, so each stockIdx selects exactly one slot.
     */
    void setStockCard(Card card, Card[] stockCards, int[] stockOrder, int stockIdx) {
        for (int i = 0; i < stockCards.length; i++) {
            if (stockOrder[i] == stockIdx) {
                stockCards[i] = card;
                break;
            }
        }
    }
    
    /**
     * Only each foundation's top card is a candidate, tried against the stock, the reserve and
     * every tableau pile; reserveIdx and reserveFlg say where the next reserve card sits and
     * whether it is uncovered.
     */
    void checkFoundationMove(ArrayList<MoveInfo> moveList, CardPile[] foundation, CardPile[] tableau, CardPile reserve, int reserveSeq, int sameSuitMode) {
        int reserveIdx = getReserveTableauIndex(tableau, reserveSeq);
        boolean reserveFlg = false;
        if (reserveIdx >= 0) {
            reserveFlg = checkReserveCardTop(tableau[reserveIdx], reserveSeq);
        }
        for (int i = 0; i < foundation.length; i++) {
            if (foundation[i].size() == 0) {
                continue;
            }
            // Foundation 0 keeps its base card, the one card the target layout leaves there.
            if (i == 0 && foundation[i].size() == 1) {
                continue;
            }
            GameCard card = (GameCard) foundation[i].getTopCard();
            if (checkFromFoundationToStock(tableau, reserve, card)) {
                MoveInfo moveInfo = new MoveInfo();
                moveInfo.setCard(card);
                moveInfo.setTypeFrom(MoveInfo.TYPE_FOUNDATION);
                moveInfo.setIndexFrom(i);
                moveInfo.setTypeTo(MoveInfo.TYPE_STOCK);
                moveInfo.setIndexTo(0);
                moveList.add(moveInfo);
            }
            if (checkFromFoundationToReserve(tableau, reserve, card)) {
                // Only the reserve card with the next seq may go, so reserve cards enter in seq
                // order.
                if (card.getSeq() == reserveSeq) {
                    MoveInfo moveInfo = new MoveInfo();
                    moveInfo.setCard(card);
                    moveInfo.setTypeFrom(MoveInfo.TYPE_FOUNDATION);
                    moveInfo.setIndexFrom(i);
                    moveInfo.setTypeTo(MoveInfo.TYPE_RESERVE);
                    moveInfo.setIndexTo(0);
                    moveList.add(moveInfo);
                }
            }
            for (int j = 0; j < tableau.length; j++) {
                if (checkFromFoundationToTableau(foundation, tableau, reserve, card, j, sameSuitMode, reserveIdx, reserveFlg)) {
                    MoveInfo moveInfo = new MoveInfo();
                    moveInfo.setCard(card);
                    moveInfo.setTypeFrom(MoveInfo.TYPE_FOUNDATION);
                    moveInfo.setIndexFrom(i);
                    moveInfo.setTypeTo(MoveInfo.TYPE_TABLEAU);
                    moveInfo.setIndexTo(j);
                    // indexTo2 records the position the card takes on the target pile, its size
                    // before the push.
                    moveInfo.setIndexTo2(tableau[j].size());
                    moveList.add(moveInfo);
                }
            }
        }
    }
    
    /**
     * A stock card may go to the stock unless the reserve already holds cards while some tableau
     * pile is empty.
     */
    boolean checkFromFoundationToStock(CardPile[] tableau, CardPile reserve, GameCard card) {
        if (card.getType() != GameCard.TYPE_STOCK) {
            return false;
        }
        if (reserve.size() > 0) {
            if (getTableauEmptyCount(tableau) > 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reserve cards may go only while no tableau pile is empty; the first one also needs every
     * non-empty pile to have a non-stock bottom card.
     */
    boolean checkFromFoundationToReserve(CardPile[] tableau, CardPile reserve, GameCard card) {
        if (card.getType() != GameCard.TYPE_RESERVE) {
            return false;
        }
        if (getTableauEmptyCount(tableau) > 0) {
            return false;
        }
        if (reserve.size() > 0) {
            return true;
        }
        if (checkNoStockBottom(tableau)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Empty target and empty reserve: any card once TABLEAU_EMPTY_SIZE piles are empty, otherwise
     * only non-stock cards while no pile has a stock bottom. Empty target with cards in the
     * reserve: non-stock cards only, and none while the next reserve card is buried under
     * non-stock cards. A non-empty target follows the building rule.
     */
    boolean checkFromFoundationToTableau(CardPile[] foundation, CardPile[] tableau, CardPile reserve, GameCard card, int tableauIdx, int sameSuitMode, int reserveIdx, boolean reserveFlg) {
        if (tableau[tableauIdx].size() == 0) {
            if (reserve.size() == 0) {
                if (getTableauEmptyCount(tableau) >= TABLEAU_EMPTY_SIZE) {
                    return true;
                } else if (card.getType() != GameCard.TYPE_STOCK && checkNoStockBottom(tableau)) {
                    return true;
                }
            } else {
                if (reserveIdx >= 0 && !reserveFlg) {
                    return false;
                }
                if (card.getType() != GameCard.TYPE_STOCK) {
                    return true;
                }
            }
        } else {
            // foundation[0] never loses its base card, so its bottom card supplies the base rank
            // for the rule.
            Card fromCard = foundation[0].getBottomCard();
            Card toCard = tableau[tableauIdx].getTopCard();
            if (checkValidTableauMove(fromCard, toCard, card, sameSuitMode)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Refuses any target whose top card has the base rank of foundation 0 (fromCard); e.g. a rank
     * 5 card needs a rank 6 target and a rank 13 card needs rank 1. In mode 1 colors must
     * alternate; in other modes different suits always pass, even of the same color.
     */
    boolean checkValidTableauMove(Card fromCard, Card toCard, Card card, int sameSuitMode) {
        // the tableau card must be one rank above, wrapping from king to ace
        int seq = (card.getRank() == 13) ? 1 : card.getRank() + 1;
        if (fromCard.getRank() == toCard.getRank()) {
            return false;
        }
        if (seq != toCard.getRank()) {
            return false;
        }
        if (sameSuitMode == 1) {
            if (card.isAltColor(toCard)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (card.getSuit() == toCard.getSuit()) {
                if (new Random().nextInt(100) + 1 >= SAME_SUIT_RATE) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Each pile's top card gets the same stock and reserve checks as foundation cards; card2 is
     * the card beneath it, null for a one-card pile, and is stored with the move.
     */
    void checkTableauMove(ArrayList<MoveInfo> moveList, CardPile[] foundation, CardPile[] tableau, CardPile reserve,
        int reserveSeq) {
        int reserveTableauIdx = getReserveTableauIndex(tableau, reserveSeq);
        int reserveCardIdx = -1;
        boolean reserveFlg = false;
        if (reserveTableauIdx >= 0) {
            reserveCardIdx = getReserveCardIndex(tableau[reserveTableauIdx], reserveSeq);
            reserveFlg = checkReserveCardTop(tableau[reserveTableauIdx], reserveSeq);
        }
        for (int i = 0; i < tableau.length; i++) {
            if (tableau[i].size() == 0) {
                continue;
            }
            GameCard card = (GameCard) tableau[i].getTopCard();
            Card card2 = null;
            if (tableau[i].size() >= 2) {
                card2 = tableau[i].getCardByIndex(tableau[i].size() - 2);
            }
            if (checkFromTableauToStock(tableau, reserve, card)) {
                MoveInfo moveInfo = new MoveInfo();
                moveInfo.setCard(card);
                moveInfo.setCard2(card2);
                moveInfo.setTypeFrom(MoveInfo.TYPE_TABLEAU);
                moveInfo.setIndexFrom(i);
                // indexFrom2 is the moved card's position in its source pile.
                moveInfo.setIndexFrom2(tableau[i].size() - 1);
                moveInfo.setTypeTo(MoveInfo.TYPE_STOCK);
                moveInfo.setIndexTo(0);
                moveList.add(moveInfo);
            }
            if (checkFromTableauToReserve(foundation, tableau, reserve, card, i)) {
                if (card.getSeq() == reserveSeq) {
                    MoveInfo moveInfo = new MoveInfo();
                    moveInfo.setCard(card);
                    moveInfo.setCard2(card2);
                    moveInfo.setTypeFrom(MoveInfo.TYPE_TABLEAU);
                    moveInfo.setIndexFrom(i);
                    moveInfo.setIndexFrom2(tableau[i].size() - 1);
                    moveInfo.setTypeTo(MoveInfo.TYPE_RESERVE);
                    moveInfo.setIndexTo(0);
                    moveList.add(moveInfo);
                }
            }
            // tableau to tableau moves only go to empty piles
            if (getTableauEmptyCount(tableau) == 0) {
                continue;
            }
            Card[] cardList = tableau[i].getCardList();
            // Start indexes are never 0, so a source pile always keeps its bottom card and
            // cardList[idx - 1] exists.
            Integer[] targetIndex = checkFromTableauToTableau(tableau, reserve, i, reserveTableauIdx, reserveCardIdx, reserveFlg);
            for (int j = 0; j < tableau.length; j++) {
                // Each start index is offered against every empty pile other than the source.
                if (i != j && tableau[j].size() <= 0) {
                    for (int k = 0; k < targetIndex.length; k++) {
                        int idx = targetIndex[k];
                        MoveInfo moveInfo = new MoveInfo();
                        moveInfo.setCard(cardList[idx]);
                        moveInfo.setCard2(cardList[idx - 1]);
                        moveInfo.setTypeFrom(MoveInfo.TYPE_TABLEAU);
                        moveInfo.setIndexFrom(i);
                        moveInfo.setIndexFrom2(idx);
                        moveInfo.setTypeTo(MoveInfo.TYPE_TABLEAU);
                        moveInfo.setIndexTo(j);
                        moveInfo.setIndexTo2(tableau[j].size());
                        moveList.add(moveInfo);
                    }
                }
            }
        }
    }

    /**
     * Same rule as checkFromFoundationToStock.
     */
    boolean checkFromTableauToStock(CardPile[] tableau, CardPile reserve, GameCard card) {
        if (card.getType() != GameCard.TYPE_STOCK) {
            return false;
        }
        if (reserve.size() > 0 && getTableauEmptyCount(tableau) > 0) {
            return false;
        }
        return true;
    }

    /**
     * As in the foundation version, except that with cards already in the reserve a lone card may
     * leave its pile, emptying it, only when checkStockOnly finds a non-stock card elsewhere.
     */
    boolean checkFromTableauToReserve(CardPile[] foundation, CardPile[] tableau, CardPile reserve, GameCard card, int tableauIdx) {
        if (card.getType() != GameCard.TYPE_RESERVE) {
            return false;
        }
        if (getTableauEmptyCount(tableau) > 0) {
            return false;
        }
        if (reserve.size() > 0) {
            if (tableau[tableauIdx].size() >= 2) {
                return true;
            } else {
                if (checkStockOnly(foundation, tableau, tableauIdx)) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            if (checkNoStockBottom(tableau)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the indexes in the source pile where a moved run may start.
     */
    Integer[] checkFromTableauToTableau(CardPile[] tableau, CardPile reserve, int fromIdx, int reserveTableauIdx, int reserveCardIdx, boolean reserveFlg) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Card[] cardList = tableau[fromIdx].getCardList();
        int reserveSize = reserve.size();
        // With the reserve empty and the next reserve card not buried, TABLEAU_EMPTY_SIZE empty
        // piles allow any non-bottom start; otherwise only the lowest non-stock card above the
        // bottom and each card of the stock-only run on top. E.g. types bottom to top tableau,
        // stock, reserve, stock, stock give 2, 4, 3.
        if (reserveSize == 0 && (reserveTableauIdx < 0 || reserveFlg)) {
            if (getTableauEmptyCount(tableau) >= TABLEAU_EMPTY_SIZE) {
                for (int i = 1; i < cardList.length; i++) {
                    list.add(i);
                }
            } else {
                // first non-stock card from the bottom
                for (int i = 1; i < cardList.length; i++) {
                    GameCard card = (GameCard) cardList[i];
                    if (card.getType() != GameCard.TYPE_STOCK) {
                        list.add(i);
                        break;
                    }
                }
                // stock cards on top of the pile
                for (int i = cardList.length - 1; i >= 1; i--) {
                    GameCard card = (GameCard) cardList[i];
                    if (card.getType() == GameCard.TYPE_STOCK) {
                        list.add(i);
                    } else {
                        break;
                    }
                }
            }
        } else {
            // Runs are offered only if the next reserve card is not in the tableau, lies in this
            // pile, or is uncovered; otherwise this pile offers none.
            if (reserveTableauIdx < 0 || reserveTableauIdx == fromIdx || reserveFlg) {
                for (int i = 1; i < cardList.length; i++) {
                    // only cards above a buried reserve card can move
                    if (!reserveFlg && reserveCardIdx >= 0) {
                        if (i <= reserveCardIdx) {
                            continue;
                        }
                    }
                    GameCard card = (GameCard) cardList[i];
                    if (card.getType() != GameCard.TYPE_STOCK) {
                        list.add(i);
                        if (!reserveFlg && reserveCardIdx >= 0) {
                            break;
                        }
                    }
                }
            }
        }
        return list.toArray(new Integer[0]);
    }

    /**
     * True when every movable card outside pile targetIdx is a stock card: each foundation top
     * (foundation 0 only above its base) and every non-bottom card in the other tableau piles.
     */
    boolean checkStockOnly(CardPile[] foundation, CardPile[] tableau, int targetIdx) {
        for (int i = 0; i < foundation.length; i++) {
            if (foundation[i].size() == 0) {
                continue;
            }
            if (i == 0 && foundation[i].size() == 1) {
                continue;
            }
            GameCard card = (GameCard) foundation[i].getTopCard();
            if (card.getType() != GameCard.TYPE_STOCK) {
                return false;
            }
        }
        for (int i = 0; i < tableau.length; i++) {
            if (i == targetIdx) {
                continue;
            }
            if (tableau[i].size() == 0) {
                continue;
            }
            Card[] cardList = tableau[i].getCardList();
            for (int j = 1; j < cardList.length; j++) {
                GameCard card = (GameCard) cardList[j];
                if (card.getType() != GameCard.TYPE_STOCK) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reserve seq values are unique, so at most one pile matches; -1 while the card is still on a
     * foundation or already in the reserve.
     */
    int getReserveTableauIndex(CardPile[] tableau, int reserveSeq) {
        for (int i = 0; i < tableau.length; i++) {
            int idx = getReserveCardIndex(tableau[i], reserveSeq);
            if (idx >= 0) {
                return i;
            }
        }
        return -1;
    }
    
    int getReserveCardIndex(CardPile pile, int reserveSeq) {
        Card[] cardList = pile.getCardList();
        for (int i = 0; i < cardList.length; i++) {
            GameCard card = (GameCard) cardList[i];
            if (card.getType() == GameCard.TYPE_RESERVE && card.getSeq() == reserveSeq) {
                return i;
            }
        }
        return -1;
    }

    boolean checkReserveCardTop(CardPile pile, int reserveSeq) {
        // the next reserve card is on top, ignoring stock cards above it
        Card[] cardList = pile.getCardList();
        // An empty pile, or a non-stock card above the reserve card, gives false.
        for (int i = cardList.length - 1; i >= 0; i--) {
            GameCard card = (GameCard) cardList[i];
            if (card.getType() == GameCard.TYPE_STOCK) {
                continue;
            }
            if (card.getType() == GameCard.TYPE_RESERVE && card.getSeq() == reserveSeq) {
                return true;
            }
            break;
        }
        return false;
    }
    
    /**
     * Empty piles are skipped, so an all-empty tableau gives true.
     */
    boolean checkNoStockBottom(CardPile[] tableauPile) {
        for (int i = 0; i < tableauPile.length; i++) {
            if (tableauPile[i].size() == 0) {
                continue;
            }
            GameCard card = (GameCard) tableauPile[i].getBottomCard();
            if (card.getType() == GameCard.TYPE_STOCK) {
                return false;
            }
        }
        return true;
    }
    
    int getTableauEmptyCount(CardPile[] tableauPile) {
        int count = 0;
        for (int i = 0; i < tableauPile.length; i++) {
            if (tableauPile[i].size() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Matches by key and returns -1 when the card is not in the list.
     */
    int getCardIndex(Card[] cardList, Card card) {
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].equalKey(card)) {
                return i;
            }
        }
        return -1;
    }
    
    void setLayoutData(ArrayList<MoveInfo> moveList, CardPile[] foundation, CardPile[] tableau, CardPile reserve, Card[] stockCards, int[] stockOrder) {
        CardPile stock = new CardPile();
        // Pushing from the last slot puts slot 0 on top, and every stock card is turned face down.
        for (int i = stockCards.length - 1; i >= 0; i--) {
            stock.pushCard(stockCards[i]);
            stockCards[i].setReverse(true);
        }
        // all reserve cards except the top one are face down
        Card[] reserveCardList = reserve.getCardList();
        for (int i = 0; i < reserveCardList.length - 1; i++) {
            reserveCardList[i].setReverse(true);
        }
        // These fields are assigned only here, after a successful generateLayout.
        this.foundation = foundation;
        this.tableau = tableau;
        this.reserve = reserve;
        this.stock = stock;
        this.stockOrder = stockOrder;
        this.moveList = convertMoveList(moveList);
    }
    
    ArrayList<MoveInfo> convertMoveList(ArrayList<MoveInfo> moveList) {
        // reverse the generated moves so they lead from the layout to the solution
        ArrayList<MoveInfo> convertMoveList = new ArrayList<MoveInfo>();
        for (int i = moveList.size() - 1; i >= 0; i--) {
            MoveInfo sourceMoveInfo = moveList.get(i);
            MoveInfo moveInfo = new MoveInfo();
            moveInfo.setCard(sourceMoveInfo.getCard());
            moveInfo.setCard2(sourceMoveInfo.getCard2());
            moveInfo.setTypeFrom(sourceMoveInfo.getTypeTo());
            // A card the backward play sent to the stock is taken from the waste in forward play;
            // e.g. foundation 2 to stock becomes waste to foundation 2.
            if (moveInfo.getTypeFrom() == MoveInfo.TYPE_STOCK) {
                moveInfo.setTypeFrom(MoveInfo.TYPE_WASTE);
            }
            // The position fields swap along with the piles, so indexFrom2 takes the old indexTo2
            // and the other way round.
            moveInfo.setIndexFrom(sourceMoveInfo.getIndexTo());
            moveInfo.setIndexFrom2(sourceMoveInfo.getIndexTo2());
            moveInfo.setTypeTo(sourceMoveInfo.getTypeFrom());
            moveInfo.setIndexTo(sourceMoveInfo.getIndexFrom());
            moveInfo.setIndexTo2(sourceMoveInfo.getIndexFrom2());
            convertMoveList.add(moveInfo);
        }
        return convertMoveList;
    }
}
