/*
 * Holds an ordered stack of cards in a list whose first element is the bottom and last is the top,
 * so pushes and pops work at the end while popBottomCard and index calls reach deeper. clone and
 * copy build new Card objects instead of sharing them. getDataString and setDataString convert the
 * pile to and from a colon-joined text of each card's own data string.
 */
package com.game.good.canfield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CardPile implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	ArrayList<Card> data;

	public CardPile() {
		data = new ArrayList<Card>();
	}

	/**
	 * Deep copy: the clone gets its own list and a clone of every card, and null entries stay null
	 * so positions match.
	 */
	public CardPile clone() {
		try {
			CardPile pile = (CardPile) super.clone();
			pile.data = new ArrayList<Card>();
			Iterator<Card> i = data.iterator();
			while (i.hasNext()) {
				Card card = i.next();
				if (card != null)
					pile.data.add(card.clone());
				else
					pile.data.add(null);
			}
			return pile;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public Card getTopCard() {
		if (data.size() == 0)
			return null;
		return data.get(data.size() - 1);
	}

	public Card getBottomCard() {
		if (data.size() == 0)
			return null;
		return data.get(0);
	}

	public Card[] getCardList() {
		return data.toArray(new Card[0]);
	}

	public Card[] getCardListByIndex(int beginIndex) {
		ArrayList<Card> list = new ArrayList<Card>();
		for (int i = beginIndex; i < data.size(); i++) {
			list.add(data.get(i));
		}
		return (Card[]) list.toArray(new Card[0]);
	}

	public Card popCard() {
		if (data.size() == 0)
			return null;
		Card card = data.get(data.size() - 1);
		data.remove(data.size() - 1);
		return card;
	}

	public Card popBottomCard() {
		if (data.size() == 0)
			return null;
		Card card = data.get(0);
		data.remove(0);
		return card;
	}

	/**
	 * Pops one card at a time, so the result is top-first: pile A,B,C with n=2 gives C,B; if n
	 * exceeds the size, the remaining entries are the nulls popCard returns.
	 */
	public Card[] popCardList(int n) {
		Card[] cardList = new Card[n];
		for (int i = 0; i < n; i++) {
			cardList[i] = popCard();
		}
		return cardList;
	}

	public Card[] popCardList() {
		Card[] cardList = data.toArray(new Card[0]);
		data.clear();
		return cardList;
	}

	public Card[] popCardListByIndex(int beginIndex) {
		Card[] cardList = getCardListByIndex(beginIndex);
		// Removing from the top down keeps the lower indexes valid; the returned array stays
		// bottom-to-top, unlike popCardList(n).
		for (int i = data.size() - 1; i >= beginIndex; i--) {
			data.remove(i);
		}
		return cardList;
	}

	public void pushCard(Card card) {
		data.add(card);
	}

	public void pushCardList(Card[] cardList) {
		for (int i = 0; i < cardList.length; i++) {
			data.add(cardList[i]);
		}
	}

	public void removeCard(int index) {
		data.remove(index);
	}

	public int size() {
		return data.size();
	}

	public void clear() {
		data.clear();
	}

	public Card getCardByIndex(int index) {
		if (data.size() == 0)
			return null;
		return data.get(index);
	}

	public int getIndex(Card card) {
		Card[] cardList = getCardList();
		for (int i = 0; i < cardList.length; i++) {
			if (cardList[i].equalKey(card))
				return i;
		}
		return -1;
	}

	/**
	 * Appends copies on top of the cards already here; it does not clear first.
	 */
	public void copy(CardPile pile) {
		Card[] cardList = pile.getCardList();
		for (int i = 0; i < cardList.length; i++) {
			Card card = new Card();
			card.copy(cardList[i]);
			pushCard(card);
		}
	}

	/**
	 * Compares position by position, so the same cards in another order are not equal.
	 */
	public boolean equal(CardPile pile) {
		if (pile.size() != size())
			return false;
		Card[] cardList1 = pile.getCardList();
		Card[] cardList2 = getCardList();
		for (int i = 0; i < cardList1.length; i++) {
			if (!cardList1[i].equalKey(cardList2[i]))
				return false;
		}
		return true;
	}

	public String getDataString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			Card card = data.get(i);
			buffer.append(card.getDataString());
			if (i != data.size() - 1)
				buffer.append(":");
		}
		return buffer.toString();
	}

	public void setDataString(String dataString) throws NumberFormatException {
		data = new ArrayList<Card>();
		// Without this check, splitting an empty string yields one empty element that would be
		// passed to Card.setDataString.
		if (dataString.trim().equals(""))
			return;
		String[] elements = dataString.split(":");
		for (int i = 0; i < elements.length; i++) {
			Card card = new Card();
			card.setDataString(elements[i]);
			data.add(card);
		}
	}
}
