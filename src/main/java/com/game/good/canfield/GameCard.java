/*
 * Adds to Card an int type, whose values defined here are the TYPE_ constants, and an int seq. A
 * new card starts at TYPE_NONE and 0, and copy carries both over after the base card data.
 */
package com.game.good.canfield;

import java.io.Serializable;

public class GameCard extends Card implements Serializable, Cloneable {
	public final static int TYPE_NONE = 0;
	public final static int TYPE_FOUNDATION = 1;
	public final static int TYPE_TABLEAU = 2;
	public final static int TYPE_STOCK = 3;
	public final static int TYPE_RESERVE = 4;
	int type;
	int seq;

	public GameCard() {
		super();
		type = TYPE_NONE;
		seq = 0;
	}

	public GameCard clone() {
		return (GameCard) super.clone();
	}

	public void copy(GameCard card) {
		super.copy(card);
		type = card.type;
		seq = card.seq;
	}

	void setType(int n) {
		type = n;
	}

	int getType() {
		return type;
	}

	void setSeq(int n) {
		seq = n;
	}

	int getSeq() {
		return seq;
	}
}
