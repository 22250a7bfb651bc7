package com.game.good.canfield;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

/*
 * Plays Canfield as a person does: touches on the game surface at the areas the panel computed
 */
public class Player {

	final Canfield activity;
	final Main main;
	final PanelView panel;

	Player(Canfield activity) {
		this.activity = activity;
		this.main = activity.main;
		this.panel = activity.main.vPanel;
	}

	// Settings are given as key, value pairs ("true"/"false" for check boxes)
	public static Player start(String... settings) {
		setPreferences(settings);
		return new Player(CanfieldStart.start());
	}

	public static void setPreferences(String... settings) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Reads key, value pairs; an odd count throws on the missing value. Values other than
		// "true" and "false" are stored as strings.
		for (int i = 0; i < settings.length; i += 2) {
			String value = settings[i + 1];
			if (value.equals("true") || value.equals("false")) {
				editor.putBoolean(settings[i], Boolean.parseBoolean(value));
			} else {
				editor.putString(settings[i], value);
			}
		}
		// commit writes synchronously, so an activity started next reads these values.
		editor.commit();
	}

	void touch(int action, int x, int y) {
		// Down and event times are 0; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	static int centerX(DrawBitmap area) {
		// An area's screen position is its start plus its offset.
		return area.getStartX() + area.getPosX() + area.getWidth() / 2;
	}

	static int centerY(DrawBitmap area) {
		return area.getStartY() + area.getPosY() + area.getHeight() / 2;
	}

	// A tap at the centre of an area
	public void tap(DrawBitmap area) {
		tap(centerX(area), centerY(area));
	}

	// A tap near the top edge of an area, where a fanned card is not covered by the next one
	public void tapTop(DrawBitmap area) {
		tap(centerX(area), area.getStartY() + area.getPosY() + 5);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	public void drag(DrawBitmap from, DrawBitmap to) {
		drag(centerX(from), centerY(from), to);
	}

	public void dragTop(DrawBitmap from, DrawBitmap to) {
		drag(centerX(from), from.getStartY() + from.getPosY() + 5, to);
	}

	void drag(int x, int y, DrawBitmap to) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A single move midway between press and release.
		touch(MotionEvent.ACTION_MOVE, (x + centerX(to)) / 2, (y + centerY(to)) / 2);
		touch(MotionEvent.ACTION_UP, centerX(to), centerY(to));
		settle();
	}

	public void tapPlay() {
		tap(panel.bmpAreaBtnPlay);
	}

	// Waits until the panel thread has finished its animations and drawn the layout
	public void settle() {
		CanfieldStart.waitFor(() -> panel.state != GeneralPanelView.STATE_ANIMATION && !panel.initDrawViewFlg);
	}

	public CardLayout layout() {
		return main.engine.getCardLayout();
	}

	// Replaces the dealt layout with the given piles; the first foundation's bottom card is the first rank
	public void setLayout(Card[][] foundation, Card[][] tableau, Card[] stock, Card[] reserve) {
		// The piles are replaced while holding the engine's monitor, then the panel is forced to
		// redraw and the test waits for it.
		synchronized (main.engine) {
			CardPile[] f = new CardPile[4];
			CardPile[] t = new CardPile[4];
			for (int i = 0; i < 4; i++) {
				f[i] = pile(foundation[i]);
				t[i] = pile(tableau[i]);
			}
			main.engine.getCardLayout().setLayout(f, t, pile(stock), pile(reserve));
		}
		panel.forceDrawView();
		settle();
	}

	static CardPile pile(Card... cards) {
		CardPile pile = new CardPile();
		for (Card card : cards) {
			pile.pushCard(card);
		}
		return pile;
	}

	// A card by suit (Card.SUIT_*) and rank, face up
	public static Card card(int suit, int rank) {
		return card(suit, rank, false);
	}

	public static Card card(int suit, int rank, boolean reverse) {
		Card card = new Card();
		// Key (suit - 1) * 13 + rank; for example, suit 2 rank 5 gives 18.
		card.setKey((suit - 1) * 13 + rank);
		card.setSuit(suit);
		card.setRank(rank);
		card.setReverse(reverse);
		return card;
	}

	public int pixel(DrawBitmap area) {
		return pixel(area, 0.5f, 0.5f);
	}

	// The colour at the given fractions of an area's width and height
	public int pixel(DrawBitmap area, float x, float y) {
		// Fractions are truncated, so 0.125 of a 100-pixel width is 12.
		return CanfieldStart.surface(activity).getPixel(area.getStartX() + area.getPosX() + (int)(area.getWidth() * x),
				area.getStartY() + area.getPosY() + (int)(area.getHeight() * y));
	}
}
