/*
 * A single test checks the state right after launch. It covers the deal's pile sizes and which
 * cards face up, state 0 before Play, the Play button's colour on the drawn surface and the left
 * title bar text.
 */
package com.game.good.canfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanfieldTest {

	@Test
	public void startDealsANewGameAndShowsThePlayButton() {
		Canfield activity = CanfieldStart.start();
		Main main = activity.main;
		CardLayout layout = main.engine.getCardLayout();

		// The first foundation starts with the one card that the PlayTest layouts treat as the
		// first rank, and the other three are empty.
		assertEquals(1, layout.getFoundation()[0].size());
		for (int i = 1; i < 4; i++) {
			assertEquals(0, layout.getFoundation()[i].size());
		}
		for (CardPile pile : layout.getTableau()) {
			assertEquals(1, pile.size());
			assertFalse(pile.getTopCard().getReverse());
		}
		CardPile reserve = layout.getReserve();
		// The counts cover the whole deck: 1 foundation + 4 tableau + 13 reserve + 34 stock = 52.
		assertEquals(13, reserve.size());
		for (int i = 0; i < 12; i++) {
			assertTrue(reserve.getCardByIndex(i).getReverse());
		}
		assertFalse(reserve.getTopCard().getReverse());
		CardPile stock = layout.getStock();
		assertEquals(34, stock.size());
		for (Card card : stock.getCardList()) {
			assertTrue(card.getReverse());
		}

		assertEquals(0, main.engine.getState());
		DrawBitmap play = main.vPanel.bmpAreaBtnPlay;
		Bitmap surface = CanfieldStart.surface(activity);
		// Screen coordinates add the start and position offsets, as Player.pixel does. The sample
		// point is one eighth of the way across the Play button and half way down.
		int color = surface.getPixel(play.getStartX() + play.getPosX() + play.getWidth() / 8,
				play.getStartY() + play.getPosY() + play.getHeight() / 2);
		assertEquals(Color.rgb(60, 160, 60), color);

		assertEquals("Canfield", CanfieldStart.titleBar(activity, R.id.left_text));
	}
}
