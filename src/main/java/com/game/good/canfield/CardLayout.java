/*
 * Groups every pile of one game position: foundations, tableau, stock, waste and reserve, sized
 * from GameEngine constants. setLayoutData deals a card array into an emptied layout. clone
 * deep-copies each pile, so a copy can change without affecting the original.
 */
package com.game.good.canfield;

import java.io.Serializable;

public class CardLayout implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	CardPile foundation[] = new CardPile[GameEngine.FOUNDATION_SIZE];
	CardPile tableau[];
	CardPile stock;
	CardWaste waste;
	CardPile reserve;

	public CardLayout() {
    	for(int i=0; i<foundation.length; i++){
    		foundation[i] = new CardPile();
    	}
		tableau = new CardPile[GameEngine.TABLEAU_SIZE];
    	for(int i=0; i<tableau.length; i++){
    		tableau[i] = new CardPile();
    	}
    	stock = new CardPile();
    	waste = new CardWaste(GameEngine.STOCK_COUNT);
    	reserve = new CardPile();
	}

	/**
	 * super.clone shares the pile references, so each one is replaced by its own clone; null piles
	 * stay null.
	 */
	public CardLayout clone() {
        try {
        	CardLayout object = (CardLayout) super.clone();

        	object.foundation = getCloneCardPileList(foundation);
        	object.tableau = getCloneCardPileList(tableau);
        	object.stock = getCloneCardPile(stock);
        	object.waste = getCloneWastePile(waste);
        	object.reserve = getCloneCardPile(reserve);

            return object;

        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

	public CardWaste getCloneWastePile(CardWaste pile){
		if(pile == null){
			return null;
		}
		return pile.clone();
	}

	public CardPile[] getCloneCardPileList(CardPile[] pile){
		if(pile == null){
			return null;
		}
		CardPile[] newPile = new CardPile[pile.length];
    	for(int i=0; i<pile.length; i++){
    		newPile[i] = getCloneCardPile(pile[i]);
    	}
    	return newPile;
	}

	public CardPile getCloneCardPile(CardPile pile){
		if(pile == null){
			return null;
		}
		return pile.clone();
	}

	public void initLayout(){
    	for(int i=0; i<foundation.length; i++){
    		foundation[i].clear();
    	}
    	for(int i=0; i<tableau.length; i++){
    		tableau[i].clear();
    	}
    	stock.clear();
    	waste.clear();
    	reserve.clear();
	}

	/**
	 * Requires at least 1 + TABLEAU_SIZE + RESERVE_SIZE cards. It deals one face-up card to the
	 * first foundation, then one face-up card per tableau pile, then the reserve face down, and
	 * the rest face down to the stock; the waste starts empty.
	 */
	public void setLayoutData(Card[] card){

		initLayout();

		int c = 0;
    	foundation[0].pushCard(card[c]);
		card[c].setReverse(false);
    	c++;
    	for(int i=0; i<tableau.length; i++){
    		tableau[i].pushCard(card[c]);
    		card[c].setReverse(false);
    		c++;
    	}
    	
    	for(int i=0; i<GameEngine.RESERVE_SIZE; i++){
			reserve.pushCard(card[c]);
			card[c].setReverse(true);
			c++;
			// The thirteenth reserve card pushed is turned face up, and it stays the top card only
			// if no later card is pushed onto it.
			if(i == 12){
				//一番上はオモテ面
				reserve.getTopCard().setReverse(false);
			}
    	}

    	for(int i=c; i<card.length; i++){
			stock.pushCard(card[i]);
			card[i].setReverse(true);
    	}

	}

	/**
	 * The given arrays and piles are stored by reference, not copied; the waste is not replaced
	 * and is left empty by initLayout.
	 */
	public void setLayout(CardPile[] foundation, CardPile[] tableau, CardPile stock, CardPile reserve){

		initLayout();

		this.foundation = foundation;
		this.tableau = tableau;
		this.stock = stock;
		this.reserve = reserve;

	}

	public CardPile[] getFoundation(){
		return foundation;
	}

	public CardPile[] getTableau(){
		return tableau;
	}

	public CardPile getStock(){
		return stock;
	}

	public CardWaste getWaste(){
		return waste;
	}

	public CardPile getReserve(){
		return reserve;
	}

}
