/*
 * Maps a fixed logical layout onto whatever pixel area the view gets. setSize stores the pixel
 * size. setRate then picks one of three reductions of the portrait or landscape base layout and
 * one scale ratio. After that, setSize computes the offset that centres the scaled layout. The
 * drawing helpers turn logical coordinates into pixels by multiplying by the ratio, and give
 * DrawBitmap an origin built from that offset plus the add and diff adjustments. Subclasses decide
 * through checkStretchPosition whether the stretch offsets from getDiffPos* apply.
 */
package com.game.good.canfield;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceView;

public abstract class BasicCanvas extends SurfaceView {

	/**
	 * Chosen in setRate: width strictly less than height is portrait, so a square view counts as
	 * landscape.
	 */
	static final int ORIENTATION_PORTRAIT = 1;
	static final int ORIENTATION_LANDSCAPE = 2;

	/**
	 * These also index the rates array in setRate; getRate maps them to 0.25, 0.5 and 1.0, and
	 * maps any other value to 1.0 as well.
	 */
	static final int SIZE_25 = 0;
	static final int SIZE_50 = 1;
	static final int SIZE_100 = 2;

	static final int DEFAULT_BASE_WIDTH_P = 1200;
	static final int DEFAULT_BASE_HEIGHT_P = 1624;

	static final int DEFAULT_BASE_WIDTH_L = 1920;
	static final int DEFAULT_BASE_HEIGHT_L = 900;

	Context context;

	int size; // 0:25%, 1:50%, 2:100%
	int orientation;

	int width;
	int height;

	/**
	 * Layout extent in logical units after the chosen reduction, rounded to the nearest integer.
	 */
	int baseWidth;
	int baseHeight;

	/**
	 * Centring offset in screen pixels; getStartPosX/Y add addX/addY to it,
	 * getStartPosXPlusDiffX/Y add diffX/diffY on top, and setSize resets only the diff values to
	 * 0.
	 */
	int startPosX;
	int startPosY;
	int addX;
	int addY;
	int diffX;
	int diffY;

	/**
	 * Screen pixels per logical unit; setRate always gives both axes the same value, so the layout
	 * keeps its aspect.
	 */
	float ratioX;
	float ratioY;

	public BasicCanvas(Context context){
		super(context);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
	}

	public abstract boolean checkStretchPosition();

	public float getRate(){
		return getRate(size);
	}

	/**
	 * Must run before drawing, and width and height must be stored before setRate because
	 * checkRate reads the fields. Example: 1080x2400 with base 1200x1624 gives h = 1461.6 against
	 * h2 = 2400, so startPosX = 0 and startPosY = (2400 - 1461.6) / 2 = 469.
	 */
	public void setSize(int width, int height, int level, int bottom){
		this.width = width;
		this.height = height;
		setRate(width, height, level, bottom);

		float w = width;
		float h = baseHeight * w / baseWidth;

		float h2 = height;
		float w2 = baseWidth * h2 / baseHeight;

		// Filling the full width would overflow the height, so the layout is fitted to the height
		// and centred horizontally instead.
		if(h > h2){
			startPosX = (int)((w - w2) / 2);
			startPosY = 0;
		}else if(h < h2){
			startPosX = 0;
			startPosY = (int)((h2 - h) / 2);
		}else{
			startPosX = 0;
			startPosY = 0;
		}

		diffX = 0;
		diffY = 0;
	}

	/**
	 * Keeps the rate nearest to 1 without exceeding it. Example with no button strip: a 500x700
	 * view gives 1.67, 0.83 and 0.42 for the 25%, 50% and 100% levels; 1.67 is skipped, so size
	 * becomes SIZE_50 with r = 0.83.
	 */
	void setRate(int width, int height, int level, int bottom){

		if(width < height){
			orientation = ORIENTATION_PORTRAIT;
		}else{
			orientation = ORIENTATION_LANDSCAPE;
		}

		float[] rates = new float[3];

		int baseWidth = getDefaultBaseWidth(orientation, level, bottom);
		int baseHeight = getDefaultBaseHeight(orientation, level, bottom);

		rates[SIZE_25] = checkRate(baseWidth, baseHeight, SIZE_25);
		rates[SIZE_50] = checkRate(baseWidth, baseHeight, SIZE_50);
		rates[SIZE_100] = checkRate(baseWidth, baseHeight, SIZE_100);

		float min = -1;
		float r = -1;

		for(int i=0; i<3; i++){
			float sub = 1 - rates[i];
			if(sub >= 0){
				if(min < 0 || min > sub){
					switch(i){
					case SIZE_25:
						size = SIZE_25;
						r = rates[SIZE_25];
						break;
					case SIZE_50:
						size = SIZE_50;
						r = rates[SIZE_50];
						break;
					case SIZE_100:
						size = SIZE_100;
						r = rates[SIZE_100];
						break;
					}
					min = sub;
				}
			}
		}

		// Every rate exceeds 1, so the full base layout is scaled up.
		if(min < 0){
			size = SIZE_100;
			r = rates[SIZE_100];
		}

		// Uses the same rounding as checkRate, so the stored extent matches the ratio chosen for
		// it.
		setBaseLength(size, orientation, level, bottom);
		ratioX = r;
		ratioY = r;
	}

	void setBaseLength(int size, int orientation, int level, int bottom){

		int baseWidth = getDefaultBaseWidth(orientation, level, bottom);
		int baseHeight = getDefaultBaseHeight(orientation, level, bottom);

		if(size == SIZE_100){
			this.baseWidth = baseWidth;
			this.baseHeight = baseHeight;
		}else{
			float r = getRate(size);
			this.baseWidth = (int)(baseWidth * r + 0.5f);
			this.baseHeight = (int)(baseHeight * r + 0.5f);
		}

	}

	/**
	 * The parameters are the unreduced base, while width and height are the fields. Takes the
	 * smaller axis ratio so both axes fit: 1080x2400 against 600x812 gives min(1.8, 2.96) = 1.8.
	 */
	float checkRate(int baseWidth, int baseHeight, int size){

		if(size != SIZE_100){
			float r = getRate(size);
			baseWidth = (int)(baseWidth * r + 0.5f);
			baseHeight = (int)(baseHeight * r + 0.5f);
		}

		float rateX = (float)width / baseWidth;
		float rateY = (float)height / baseHeight;
		float rate;
		if(rateX > rateY){
			rate = rateY;
		}else{
			rate = rateX;
		}
		return rate;
	}

	public float getRate(int size){
		float r;
		if(size == SIZE_25){
			r = 0.25f;
		}else if(size == SIZE_50){
			r = 0.5f;
		}else{
			r = 1.0f;
		}
		return r;
	}

	int getDefaultBaseWidth(int orientation, int level, int bottom){
		int width = 0;
		if(orientation == ORIENTATION_PORTRAIT){
			width = DEFAULT_BASE_WIDTH_P;
		}else if(orientation == ORIENTATION_LANDSCAPE){
			width = DEFAULT_BASE_WIDTH_L;
		}
		return width;
	}

	int getDefaultBaseHeight(int orientation, int level, int bottom){
		int height = 0;
		if(orientation == ORIENTATION_PORTRAIT){
			height = DEFAULT_BASE_HEIGHT_P;
		}else if(orientation == ORIENTATION_LANDSCAPE){
			height = DEFAULT_BASE_HEIGHT_L;
		}
		// Only when level is not 3 does bottom 1 or 2 add the small or large button height from
		// resources; any other bottom value adds nothing, and the width never changes.
		if(level != 3){
			int diff = 0;
			if(bottom == 1){
				diff = context.getResources().getInteger(R.integer.button_height_small);
				height += diff;
			}else if(bottom == 2){
				diff = context.getResources().getInteger(R.integer.button_height_large);
				height += diff;
			}
		}
		return height;
	}

	public float getRatioX(){
		return ratioX;
	}

	public float getRatioY(){
		return ratioY;
	}

	public int getSize(){
		return size;
	}

	public int getOrientation(){
		return orientation;
	}

	public int getStartPosX(){
		return startPosX + addX;
	}

	public int getStartPosY(){
		return startPosY + addY;
	}

	public int getCanvasHeight(){
		return height;
	}

	public int getCanvasWidth(){
		return width;
	}

	public int getBaseHeight(){
		return baseHeight;
	}

	public int getBaseWidth(){
		return baseWidth;
	}

	public void setAddX(int addX){
		this.addX = addX;
	}

	public int getAddX(){
		return this.addX;
	}

	public void setAddY(int addY){
		this.addY = addY;
	}

	public int getAddY(){
		return this.addY;
	}

	public void setDiffX(int diffX){
		this.diffX = diffX;
	}

	public int getDiffX(){
		return this.diffX;
	}

	public void setDiffY(int diffY){
		this.diffY = diffY;
	}

	public int getDiffY(){
		return this.diffY;
	}

	public int getStartPosXPlusDiffX(){
		return getStartPosX() + diffX;
	}

	public int getStartPosYPlusDiffY(){
		return getStartPosY() + diffY;
	}

	/**
	 * Scales the start offset by diff and divides by ratioX, giving logical units that a later
	 * multiply by the ratio turns back into pixels. Example: start 100, diff 0.5 and ratio 0.9
	 * give (int)55.6 = 55. Returns 0 when the subclass disables stretching.
	 */
	public int getDiffPosX(float diff){
		if(!checkStretchPosition()){
			return 0;
		}
		diff = (int)(getStartPosX() * diff / ratioX);
		return (int)diff;
	}

	/**
	 * Stays in pixels, for callers that add it after scaling: start 100 and diff 0.5 give 50.
	 */
	public int getDiffPosXWithoutRatio(float diff){
		if(!checkStretchPosition()){
			return 0;
		}
		diff = (int)(getStartPosX() * diff);
		return (int)diff;
	}

	public int getDiffPosY(float diff){
		if(!checkStretchPosition()){
			return 0;
		}
		diff = (int)(getStartPosY() * diff / ratioY);
		return (int)diff;
	}

	public int getDiffPosYWithoutRatio(float diff){
		if(!checkStretchPosition()){
			return 0;
		}
		diff = (int)(getStartPosY() * diff);
		return (int)diff;
	}

	/**
	 * x and y are logical and truncated after scaling; the origin goes to DrawBitmap as separate
	 * arguments.
	 */
	public void setPosition(DrawBitmap draw, int x, int y){
		x = (int)(x * ratioX);
		y = (int)(y * ratioY);
		draw.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
	}

	public void drawBitmap(Canvas canvas, DrawBitmap draw, int x, int y){
		setPosition(draw, x, y);
		draw.drawBitmap(canvas);
	}

	/**
	 * The stretch offset is added after scaling, so it is not multiplied by the ratio.
	 */
	public void setPosition(DrawBitmap draw, int x, int y, float diffX, float diffY){
		x = (int)(x * ratioX) + getDiffPosXWithoutRatio(diffX);
		y = (int)(y * ratioY) + getDiffPosYWithoutRatio(diffY);
		draw.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
	}

	public void drawBitmap(Canvas canvas, DrawBitmap draw, int x, int y, float diffX, float diffY){
		x = (int)(x * ratioX) + getDiffPosXWithoutRatio(diffX);
		y = (int)(y * ratioY) + getDiffPosYWithoutRatio(diffY);
		setPositionWithoutRatio(draw, x, y);
		draw.drawBitmap(canvas);
	}

	/**
	 * x and y are already pixels; only the origin offsets apply.
	 */
	public void setPositionWithoutRatio(DrawBitmap draw, int x, int y){
		draw.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
	}

	public void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap draw, int x, int y){
		setPositionWithoutRatio(draw, x, y);
		draw.drawBitmap(canvas);
	}

	public void setPositionWithoutRatio(DrawBitmap draw, int x, int y, float diffX, float diffY){
		x = x + getDiffPosXWithoutRatio(diffX);
		y = y + getDiffPosYWithoutRatio(diffY);
		draw.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
	}

	public void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap draw, int x, int y, float diffX, float diffY){
		x = x + getDiffPosXWithoutRatio(diffX);
		y = y + getDiffPosYWithoutRatio(diffY);
		setPositionWithoutRatio(draw, x, y);
		draw.drawBitmap(canvas);
	}

	/**
	 * The origin is fixed at 0,0, so neither the centring offset nor the add or diff values apply.
	 */
	public void setPositionWithoutStart(DrawBitmap draw, int x, int y){
		draw.setPosition(0, 0, x, y);
	}

	public void drawBitmapWithoutStart(Canvas canvas, DrawBitmap draw, int x, int y){
		setPositionWithoutStart(draw, x, y);
		draw.drawBitmap(canvas);
	}

	public void drawBitmapResize(Canvas canvas, DrawBitmap draw, int x, int y, float resizeX, float resizeY){
		setPosition(draw, x, y);
		draw.drawBitmapResize(canvas, resizeX, resizeY, false, 0f);
	}

	public void drawBitmapResizeWithoutRatio(Canvas canvas, DrawBitmap draw, int x, int y, float resizeX, float resizeY){
		setPositionWithoutRatio(draw, x, y);
		draw.drawBitmapResize(canvas, resizeX, resizeY, false, 0f);
	}

	public void drawBitmapResize(Canvas canvas, DrawBitmap draw, int x, int y, float resizeX, float resizeY, boolean rotation, float angle){
		setPosition(draw, x, y);
		draw.drawBitmapResize(canvas, resizeX, resizeY, rotation, angle);
	}

	public void drawBitmapResizeWithoutRatio(Canvas canvas, DrawBitmap draw, int x, int y, float resizeX, float resizeY, boolean rotation, float angle){
		setPositionWithoutRatio(draw, x, y);
		draw.drawBitmapResize(canvas, resizeX, resizeY, rotation, angle);
	}

	public void drawBitmapRotate(Canvas canvas, DrawBitmap draw, int x, int y, float angle){
		setPosition(draw, x, y);
		draw.drawBitmapRotate(canvas, angle);
	}

	public void drawBitmapRotateWithoutRatio(Canvas canvas, DrawBitmap draw, int x, int y, float angle){
		setPositionWithoutRatio(draw, x, y);
		draw.drawBitmapRotate(canvas, angle);
	}

	/**
	 * Left offset that centres hl items of the given pixel width across the scaled layout: base
	 * 1200 at ratio 0.9 is 1080, and three 100-pixel items give (1080 - 300) / 2 = 390.
	 */
	public int getCenterPos(int width, int hl){
		return (int)(((int)(baseWidth * ratioX) - width * hl) / 2.0f);
	}

	/**
	 * Centres the same way vertically between logical rows s and e, scaled by ratioY.
	 */
	public int getMiddlePos(int s, int e, int width, int hl){
		return (int)(((int)((e - s) * ratioY) - width * hl) / 2.0f);
	}

	/**
	 * True only when both ratios are exactly 1.0, meaning the layout is drawn unscaled.
	 */
	public static boolean isFitSize(double ratioX, double ratioY){
		if(ratioX == 1.0f && ratioY == 1.0f){
			return true;
		}
		return false;
	}

}
