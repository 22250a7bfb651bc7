/*
 * Draws one card image at posX plus startX and posY plus startY, and tests taps against a click
 * box at the same spot. It holds two bitmaps from the card source, an unscaled source and a
 * ready-sized one. Depending on the zoom setting, the resize paths either scale the source to the
 * current width and height or reuse or scale the ready-sized one. Bitmaps made for one draw are
 * recycled after drawing; the two held ones are left alone.
 */
package com.game.good.canfield;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class DrawBitmap {
	Main main;
	Bitmap srcBmp, bmp;
	int width;
	int height;
	int clickWidth;
	int clickHeight;
	int baseWidth;
	int baseHeight;
	int startX;
	int startY;
	int posX;
	int posY;
	/**
	 * Set true before each resized draw and cleared when the ready-sized bitmap is returned as is,
	 * telling the draw methods whether to recycle the result.
	 */
	boolean createBmpResize;

	public DrawBitmap(Main m) {
		main = m;
	}

	public DrawBitmap(Main m, BasicBitmap cardBmp) {
		main = m;
		if (cardBmp == null)
			return;
		setBitmap(cardBmp);
		startX = 0;
		startY = 0;
		posX = 0;
		posY = 0;
		createBmpResize = false;
	}

	public void setBitmap(BasicBitmap cardBmp) {
		if (cardBmp == null)
			return;
		srcBmp = cardBmp.srcBmp;
		bmp = cardBmp.bmp;
		baseWidth = cardBmp.baseWidth;
		baseHeight = cardBmp.baseHeight;
		width = cardBmp.width;
		height = cardBmp.height;
		// The click box starts equal to the drawn size; setClickArea can change it later.
		clickWidth = width;
		clickHeight = height;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int n) {
		width = n;
	}

	public void setHeight(int n) {
		height = n;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setPosX(int n) {
		posX = n;
	}

	public void setPosY(int n) {
		posY = n;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosition(int sx, int sy, int px, int py) {
		startX = sx;
		startY = sy;
		posX = px;
		posY = py;
	}

	public void setClickArea(int w, int h) {
		clickWidth = w;
		clickHeight = h;
	}

	public void drawBitmap(Canvas canvas) {
		canvas.drawBitmap(bmp, posX + startX, posY + startY, null);
	}

	public void drawBitmapResize(Canvas canvas, float factorX, float factorY, boolean rotation, float angle) {
		Bitmap resizeBmp;
		createBmpResize = true;
		resizeBmp = getBitmapResize(srcBmp, rotation, angle, factorX, factorY);
		if (resizeBmp == null)
			return;
		if (rotation) {
			Bitmap rotateBmp;
			rotateBmp = getBitmapRotate(resizeBmp, angle);
			canvas.drawBitmap(rotateBmp, posX + startX, posY + startY, null);
			recycleBitmap(rotateBmp);
		} else
			canvas.drawBitmap(resizeBmp, posX + startX, posY + startY, null);
		if (createBmpResize)
			recycleBitmap(resizeBmp);
	}

	public void drawBitmapRotate(Canvas canvas, float angle) {
		Bitmap resizeBmp;
		createBmpResize = true;
		resizeBmp = getBitmapResize(srcBmp, true, angle);
		if (resizeBmp == null)
			return;
		Bitmap rotateBmp;
		rotateBmp = getBitmapRotate(resizeBmp, angle);
		canvas.drawBitmap(rotateBmp, posX + startX, posY + startY, null);
		recycleBitmap(rotateBmp);
		if (createBmpResize)
			recycleBitmap(resizeBmp);
	}

	/**
	 * Edges are inclusive: a card at x 10 with a 50-wide box accepts x from 10 to 60.
	 */
	public boolean containsPos(int x, int y) {
		if (posX + startX <= x && posX + startX + clickWidth >= x
				&& posY + startY <= y && posY + startY + clickHeight >= y)
			return true;
		else
			return false;
	}

	Bitmap getBitmapResize(Bitmap srcBmp, boolean rotation, float angle) {
		if (main.settings.getZoom() != GameSettings.ZOOM_DISABLE && main.settings.getZoom() != GameSettings.ZOOM_STRETCH1) {
			if (srcBmp.getWidth() <= 0 || srcBmp.getHeight() <= 0)
				return null;
			return getBitmapResize(srcBmp, rotation, angle, 1.0f, 1.0f);
		} else {
			// In these zoom modes the ready-sized bitmap is handed back unchanged and
			// createBmpResize is cleared so the caller does not recycle it.
			if (bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
				return null;
			createBmpResize = false;
			return bmp;
		}
	}

	Bitmap getBitmapResize(Bitmap srcBmp, boolean rotation, float angle, float factorX, float factorY) {
		float factor;
		if (main.settings.getZoom() != GameSettings.ZOOM_DISABLE && main.settings.getZoom() != GameSettings.ZOOM_STRETCH1) {
			if (srcBmp.getWidth() <= 0 || srcBmp.getHeight() <= 0)
				return null;
			// The sine of the angle blends the two axis ratios: at 0 degrees each keeps its own,
			// at 90 they swap. With width 50 over base 100 and height 90 over base 100, a
			// 90-degree turn gives X 0.5 + 1 × 0.4 = 0.9 and Y 0.9 + 1 × (0.5 − 0.9) = 0.5.
			if (rotation)
				factor = Math.abs((float) Math.sin(Math.toRadians(angle)));
			else
				factor = 0f;
			float newFactorX = (float) width / baseWidth;
			float newFactorY = (float) height / baseHeight;
			float baseFactorX = newFactorX;
			newFactorX = newFactorX + factor * (newFactorY - newFactorX);
			newFactorY = newFactorY + factor * (baseFactorX - newFactorY);
			newFactorX *= factorX;
			newFactorY *= factorY;
			// Returns null rather than requesting a bitmap under one pixel; callers then draw
			// nothing.
			if ((int) (srcBmp.getWidth() * newFactorX) <= 0 || (int) (srcBmp.getHeight() * newFactorY) <= 0)
				return null;
			Matrix matrix = new Matrix();
			matrix.preScale(newFactorX, newFactorY);
			return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
		} else {
			// Here only the extra factors scale the ready-sized bitmap.
			if (bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
				return null;
			if ((int) (bmp.getWidth() * factorX) <= 0 || (int) (bmp.getHeight() * factorY) <= 0)
				return null;
			Matrix matrix = new Matrix();
			matrix.postScale(factorX, factorY);
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
	}

	Bitmap getBitmapRotate(Bitmap srcBmp, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
	}

	void recycleBitmap(Bitmap srcBmp) {
		// Skips both held bitmaps and any bitmap already recycled.
		if (srcBmp != this.srcBmp && srcBmp != bmp && !srcBmp.isRecycled())
			srcBmp.recycle();
	}
}
