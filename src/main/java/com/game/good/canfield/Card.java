/*
 * Holds one playing card as a key, a suit code, a rank and a reverse flag. It offers comparisons
 * for game rules and a comma-separated text form with its parser. Colour follows from suit alone,
 * and a joker is marked by setting both suit and rank to -1.
 */
package com.game.good.canfield;

import java.io.Serializable;

public class Card implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	public static final int JOKER = -1;
	public static final int SUIT_NONE = 0;
	public static final int SUIT_SPADE = 1;
	public static final int SUIT_HEART = 2;
	public static final int SUIT_DIAMOND = 3;
	public static final int SUIT_CLUB = 4;
	
	public static final int COLOR_NONE = 0;
	public static final int COLOR_BLACK = 1;
	public static final int COLOR_RED = 2;
	
	/**
	 * equalKey compares only this, while equalValue compares suit and rank, so cards with the same
	 * suit and rank can still be told apart by key.
	 */
	int key;
	int suit;
    int rank;
	boolean reverse;

	/**
	 * A shallow copy is enough because every instance field is a primitive.
	 */
	public Card clone() {
        try {
            Card object = (Card) super.clone();
            return object;

        } catch (CloneNotSupportedException e) {
        }
        return null;
    }
	
	public void setKey(int key){
		this.key = key;
	}
	
	public void setSuit(int suit){
		this.suit = suit;
	}
	
	public void setRank(int rank){
		this.rank = rank;
	}
	
	public void setReverse(boolean reverse){
		this.reverse = reverse;
	}

	public int getKey(){
		return key;
	}
	
	public int getSuit(){
		return suit;
	}
	
	public int getRank(){
		return rank;
	}
	
	public boolean getReverse(){
		return reverse;
	}
	
	public void setJoker(){
		suit = JOKER;
		rank = JOKER;
	}
	
	public boolean isJoker(){
		if(suit == JOKER && rank == JOKER){
			return true;
		}
		return false;
	}

	/**
	 * Jokers and SUIT_NONE give COLOR_NONE, so isAltColor treats them as different from any red or
	 * black card.
	 */
	public int getColor(){
		if(suit == SUIT_SPADE || suit == SUIT_CLUB){
			return COLOR_BLACK;
		}else if(suit == SUIT_HEART || suit == SUIT_DIAMOND){
			return COLOR_RED;
		}
		return COLOR_NONE;
	}

	public void copy(Card card){
		this.key = card.getKey();
		this.suit = card.getSuit();
		this.rank = card.getRank();
		this.reverse = card.getReverse();
	}
	
	public boolean equalKey(Card card){
		//同じkeyかどうか
		return card.getKey() == getKey();
	}
	
	public boolean equalValue(Card card){
		//同じスート、ランク(絵柄)かどうか
		return card.getSuit() == getSuit() && card.getRank() == getRank();
	}

	public boolean equalSuitAndRank(int suit, int rank){
		//同じスート、ランクかどうか
		return suit == this.suit && rank == this.rank;
	}

	public boolean isSameSuit(Card card){
		//同じスートかどうか
		return card.getSuit() == getSuit();
	}

	public boolean isSameRank(Card card){
		//同じランクかどうか
		return card.getRank() == getRank();
	}

	/**
	 * True when this card is exactly one rank above the argument, e.g. this 5 against a 4. The
	 * test is not symmetric, and 1 never counts as following 13.
	 */
	public boolean isNextRank(Card card){
		//隣かどうか
		if(card.getRank() + 1 == getRank()){
			return true;
		}
		return false;
	}
	
	public boolean isSameColor(Card card){
		//同じ色かどうか
		return getColor() == card.getColor();
	}
	
	public boolean isAltColor(Card card){
		//異なる色どうか
		return getColor() != card.getColor();
	}
	
	public boolean isFaceCard(){
		//J,Q,Kかどうか
		if(rank == 11 || rank == 12 || rank == 13){
			return true;
		}
		return false;
	}

	//全てのスートリスト
	public static int[] getAllSuitList(){
		return new int[]{SUIT_SPADE, SUIT_HEART, SUIT_DIAMOND, SUIT_CLUB};
	}

	//キー,スート,ランク,裏フラグの順に区切りをカンマでつなげて返す
	public String getDataString(){
		// Example: key 7, spade, rank 12, reversed gives "7,1,12,1".
		int r = 0;
		if(reverse){
			r = 1;
		}
		return key + "," + suit + "," + rank + "," + r;
	}

	//getDataStringの逆
	public void setDataString(String data) throws NumberFormatException{
		// Any reverse value other than 1 becomes false; fewer than four fields throws
		// ArrayIndexOutOfBoundsException.
		String[] str = data.split(",");
		this.key = Integer.parseInt(str[0]);
		this.suit = Integer.parseInt(str[1]);
		this.rank = Integer.parseInt(str[2]);
		int r = Integer.parseInt(str[3]);
		if(r == 1){
			this.reverse = true;
		}else{
			this.reverse = false;
		}
	}

	//setDataStringに無理やり反転フラグ情報を入れる
	public void setDataStringWithReverse(String data, boolean r) throws NumberFormatException{
		// The parsed reverse field is overwritten, so the flag in the string is ignored.
		setDataString(data);
		reverse = r;
	}

}
