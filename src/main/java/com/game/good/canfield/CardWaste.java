/*
 * Stores waste cards in a fixed-size array where a null slot is empty, read in groups of a
 * caller-given length that start at multiples of that length. getLastPileIndex finds the last
 * group start, and the group reads, pops and pushes all work from there. The text form keeps one
 * field per slot, with empty fields for nulls, so the length and gaps survive a round trip.
 */
package com.game.good.canfield;

import java.io.Serializable;
import java.util.ArrayList;

public class CardWaste implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	Card[] data;

	public CardWaste(int n) {
		this.data = new Card[n];
	}

	public CardWaste clone() {
		try {
			CardWaste wastePile = (CardWaste) super.clone();
			wastePile.data = new Card[data.length];
			for (int i = 0; i < data.length; i++) {
				Card card = data[i];
				if (card == null)
					wastePile.data[i] = null;
				else
					wastePile.data[i] = card.clone();
			}
			return wastePile;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public Card[] getData() {
		return data;
	}

	public void setData(Card[] data) {
		this.data = data;
	}

	public int size() {
		int size = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null)
				size++;
		}
		return size;
	}

	public Card getTopCard() {
		for (int i = data.length - 1; i >= 0; i--) {
			if (data[i] != null)
				return data[i];
		}
		return null;
	}

	public Card popCard() {
		for (int i = data.length - 1; i >= 0; i--) {
			if (data[i] != null) {
				Card card = data[i];
				data[i] = null;
				return card;
			}
		}
		return null;
	}

	public Card[] getTopCardList(int length) {
		return getTopCardList(length, false);
	}

	public Card[] popTopCardList(int length) {
		return getTopCardList(length, true);
	}

	/**
	 * With length 3 and cards in slots 0 to 4, the last group starts at 3 and the result is slots
	 * 3, 4, 5, with 5 null; entries past the array end, or every entry when there is no group, are
	 * null.
	 */
	public Card[] getTopCardList(int length, boolean clear) {
		Card[] cardList = new Card[length];
		int lastIndex = getLastPileIndex(length);
		for (int i = 0; i < length; i++) {
			if (lastIndex == -1 || lastIndex + i >= data.length)
				cardList[i] = null;
			else {
				cardList[i] = data[lastIndex + i];
				if (lastIndex != -1 && clear)
					data[lastIndex + i] = null;
			}
		}
		return cardList;
	}

	/**
	 * On an empty waste the card goes to slot index; otherwise index 0 starts a new group after
	 * the last one and other indexes write inside it. With length 3 and last group at 3, index 0
	 * writes slot 6 and index 2 writes slot 5.
	 */
	public void pushCard(int length, Card card, int index) {
		int lastIndex;
		lastIndex = getLastPileIndex(length);
		if (lastIndex == -1)
			lastIndex = 0;
		else if (index == 0)
			lastIndex += length;
		data[lastIndex + index] = card;
	}

	public void pushCardList(int length, Card[] cardList) {
		int lastIndex, beginIndex;
		lastIndex = getLastPileIndex(length);
		if (lastIndex == -1)
			beginIndex = 0;
		else
			beginIndex = lastIndex + length;
		for (int i = 0; i < cardList.length; i++) {
			data[beginIndex + i] = cardList[i];
		}
	}

	/**
	 * Non-null cards, top-first, skipping gaps.
	 */
	public Card[] getCardListForStack() {
		ArrayList<Card> list = new ArrayList<Card>();
		for (int i = data.length - 1; i >= 0; i--) {
			Card card = data[i];
			if (card != null)
				list.add(card);
		}
		return (Card[]) list.toArray(new Card[0]);
	}

	/**
	 * Only the first slot of each group is tested, so a group whose first slot is null is not
	 * found even if later slots hold cards.
	 */
	public int getLastPileIndex(int length) {
		int index = -1;
		for (int i = 0; i < data.length; i += length) {
			if (data[i] != null)
				index = i;
		}
		return index;
	}

	public Card getCardByIndex(int index) {
		return data[index];
	}

	public void setCardByIndex(int index, Card card) {
		data[index] = card;
	}

	public int getTopCardIndex() {
		for (int i = data.length - 1; i >= 0; i--) {
			if (data[i] != null)
				return i;
		}
		return -1;
	}

	public void clear() {
		for (int i = 0; i < data.length; i++) {
			data[i] = null;
		}
	}

	public String getDataString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			Card card = data[i];
			if (card == null)
				buffer.append("");
			else
				buffer.append(card.getDataString());
			if (i != data.length - 1)
				buffer.append(":");
		}
		return buffer.toString();
	}

	/**
	 * A blank string keeps the current array; otherwise the array is rebuilt to the field count,
	 * and the limit -1 keeps trailing empty fields that stand for null slots.
	 */
	public void setDataString(String dataString) throws NumberFormatException {
		if (dataString.trim().equals(""))
			return;
		String[] elements = dataString.split(":", -1);
		data = new Card[elements.length];
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].equals(""))
				data[i] = null;
			else {
				Card card = new Card();
				card.setDataString(elements[i]);
				data[i] = card;
			}
		}
	}
}
