/*
 * Runs a card table on its own thread, drawing onto main's surface holder and animating card
 * moves. run() polls request flags set from UI callbacks (pause, new game, restart, solve, save,
 * quit) and calls runState, which dispatches on state: init, play, or animation. A caller fills a
 * Motion* holder through a setMotion* method and then calls startAnimation. Each frame,
 * drawAnimation picks the animation method named by anmManager.getType(). That method turns
 * elapsed time into a 0..1 ratio and redraws the whole canvas; once it returns false, the
 * subclass's process() runs. In AM_LAYOUT mode, interpolated positions go into the *Layout holders
 * for the subclass's drawLayout to place cards.
 */
package com.game.good.canfield;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.widget.Toast;

/**
 * Extends Thread so that run() is the game loop. The UI thread calls the public methods and only
 * sets flags or redraws; the loop acts on those flags once per frame.
 */
public abstract class GeneralPanelView extends Thread {
	
	/**
	 * Tolerance in pixels. A card size measured from pixels replaces the size-sample image's size
	 * only when it lies strictly within this distance of it.
	 */
	static final int CARD_SIZE_DIFF = 10;

	/**
	 * Percentages applied to the MOTION_TIME_* bases by setMotion. For example, FAST (50) halves
	 * every duration, and DISABLE (0) makes every duration 0, so the animation methods return
	 * false on their first frame.
	 */
	public static final int ANIMATION_RATE_DISABLE = 0;
	public static final int ANIMATION_RATE_VERY_FAST = 25;
	public static final int ANIMATION_RATE_FAST = 50;
	public static final int ANIMATION_RATE_MEDIUM = 100;
	public static final int ANIMATION_RATE_SLOW = 125;
	public static final int ANIMATION_RATE_VERY_SLOW = 150;
	
	/**
	 * Base durations at rate 100. FLIP is the whole flip. MOVE and SLIDE apply per card width of
	 * travel distance. MOVE_DELAY is the start stagger between successive cards in the type C and
	 * D moves and the deal.
	 */
	public static final int MOTION_TIME_FLIP = 300;
	public static final int MOTION_TIME_MOVE = 65;
	public static final int MOTION_TIME_MOVE_DELAY = 150;
	public static final int MOTION_TIME_SLIDE = 180;
	
	/**
	 * Hand directions for the deal animation. Arrived cards bound for AD_NOPLAYER or AD_SOUTH1 are
	 * drawn at their own target. Arrived cards bound for other directions are fanned around that
	 * hand's start point by drawMotionDealNonMoveCard.
	 */
	public static final int AD_NOPLAYER = -1;
	public static final int AD_SOUTH1 = 0;
	public static final int AD_SOUTH2 = 1;
	public static final int AD_WEST = 2;
	public static final int AD_NORTH = 3;
	public static final int AD_EAST = 4;
	
	/**
	 * Passed with AT_NOTHING to anmManager.init to clear the animation. AT_NOTHING matches no case
	 * in drawAnimation, so it yields false.
	 */
	public static final int AC_NOTHING = 0;
	
	/**
	 * Chooses which side of a flipping card shrinks. VERTICAL scales the width (ratioX) and
	 * HORIZONTAL scales the height (ratioY).
	 */
	public static final int AXIS_VERTICAL = 1;
	public static final int AXIS_HORIZONTAL = 2;
	
	public static final int AT_NOTHING = 0;
	
	/**
	 * Draw order for animations. FRONT draws the layout and then the moving card on top. BACK
	 * draws the moving card and then the layout over it. LAYOUT draws no card here, only stores
	 * positions in the *Layout holders and then draws the layout.
	 */
	public static final int AM_FRONT = 0;
	public static final int AM_BACK = 1;
	public static final int AM_LAYOUT = 2;
	
	/**
	 * Animation kinds that anmManager.getType() returns and drawAnimation switches on. Each kind
	 * has its own setMotion*, animation* and drawMotion* method.
	 */
	public static final int AT_DEAL = 1;
	public static final int AT_FLIP = 2;
	public static final int AT_FLIP_ALL = 3;
	public static final int AT_WAIT = 4;
	public static final int AT_MOVE = 5;
	public static final int AT_MOVE_ALL = 6;
	public static final int AT_MOVE_ALL_TYPEB = 7;
	public static final int AT_MOVE_ALL_TYPEC = 8;
	public static final int AT_MOVE_ALL_TYPED = 9;
	public static final int AT_FLIP_AND_MOVE = 10;
	public static final int AT_FLIP_AND_MOVE_ALL = 11;
	public static final int AT_SLIDE = 12;
	public static final int AT_MOVE_IMAGE = 13;
	public static final int AT_FLASH_IMAGE = 14;
	public static final int AT_PLAY_CARD = 15;
	public static final int AT_PLAY_CARD_FLIP = 16;
	
	/**
	 * STATE_CANCEL is used only as a nextState sentinel. It tells runState to keep the state that
	 * cancelAnimation set instead of applying a pending nextState.
	 */
	public static final int STATE_CANCEL = -1;
	public static final int STATE_NONE = 0;
	public static final int STATE_INIT = 1;
	public static final int STATE_PLAY = 3;
	public static final int STATE_ANIMATION = 4;
	public static final int STATE_STOP = 5;
	public static final int STATE_GAMEEND = 6;
	
	/**
	 * Alpha thresholds for initCardSize. Pixels at or above 128 bound the solid card face; pixels
	 * at or above 64 also include its softer edge.
	 */
	static final int INIT_CARD_SIZE_ALPHA1 = 128;
	static final int INIT_CARD_SIZE_ALPHA2 = 64;
	
	/**
	 * Info-line padding is the font height divided by this value.
	 */
	static final int INFO_LINE_PADDING_RATE = 5;
	
	protected Main main;
	
	/**
	 * Set by init(). drawView returns false while it is unset, so nothing is drawn before the
	 * first game is prepared.
	 */
	protected boolean initFlg = false;
	protected int state = STATE_NONE;
	/**
	 * State that runState switches to after the current animation reports isStopping.
	 * stopAnimation sets it.
	 */
	protected int nextState;
	/**
	 * Handshake with stopRunState(). The loop sets this true once it sees stopFlg, which lets the
	 * waiting caller return.
	 */
	protected volatile boolean stopRunState;
	/**
	 * Guarded by synchronized(this) in pausePanelView and resumePanelView. While it is set without
	 * a pending save, the loop pauses anmManager and idles.
	 */
	protected boolean pauseFlg;
	protected volatile boolean stopFlg;
	protected boolean quitFlg;
	protected boolean initDrawViewFlg;
	/**
	 * While set, the draw paths return false, so each animation finishes through process() in a
	 * single frame and checkSleep does not wait. run() clears it whenever the state is not
	 * animation.
	 */
	protected boolean skipAnimationFlg;
	/**
	 * Replay fast-forward. Drawing and frame sleeps are skipped, and replay waits return at once.
	 */
	protected boolean skipReplayFlg;
	/**
	 * Request flags set by the click handlers and consumed by the run loop. newgameInit clears
	 * them so that a request does not carry into the next game.
	 */
	protected boolean newgameFlg;
	protected boolean newLevelFlg;
	protected boolean restartFlg;
	protected boolean solveFlg;
	protected boolean saveFlg;
	protected boolean zoomFlg;
	protected boolean errorNetFlg;
	protected boolean replayStopFlg;
	protected boolean replayWaitFlg;
	
	/**
	 * canvasHeight excludes the button bar when the bar is at the top or bottom; canvasWidth is
	 * always the full width.
	 */
	protected int canvasWidth;
	protected int canvasHeight;
	/**
	 * Cached info-line font size; 0 means getFontSizeInfo must measure it again.
	 */
	protected int fontSizeInfo;
	
	/**
	 * Card size in pixels. Besides layout, cardWidth is the unit that converts travel distance
	 * into animation duration.
	 */
	protected int cardWidth;
	protected int cardHeight;
	
	/**
	 * Face images indexed [suit - 1][rank - 1] by getDrawBitmapCard: 4 suits by 13 ranks.
	 */
	protected DrawBitmap[][] bmpCard = new DrawBitmap[4][13];
	/**
	 * initBaseComponent sets this to null; getDrawBitmapCard returns it for any joker card.
	 */
	protected DrawBitmap bmpCardJoker;
	/**
	 * bmpCard1 is the sample image scanned pixel by pixel in initCardSize. bmpCardSize gives the
	 * default card width and height.
	 */
	protected DrawBitmap bmpCard1;
	protected DrawBitmap bmpCardBack;
	protected DrawBitmap bmpCardSize;
	
	protected DrawBitmap bmpBackground;
	protected DrawBitmap bmpBtnUndo;
	protected DrawBitmap bmpBtnRestart;
	protected DrawBitmap bmpBtnNewgame;
	protected DrawBitmap bmpBtnOptions;
	protected DrawBitmap bmpBtnLevels;
	protected DrawBitmap bmpBtnSolve;
	protected DrawBitmap bmpBtnQuit;
	
	/**
	 * anmManager times the running card animation. anmManagerReplay times the pauses between
	 * replay steps in checkReplayWaitFlg.
	 */
	protected AnimationManager anmManager = new AnimationManager();
	protected AnimationManager anmManagerReplay = new AnimationManager();
	
	/**
	 * Holders reused for every animation; each setMotion* call overwrites its holder's fields.
	 * PlayCard shares mMove and mMoveAll. FlipAndMoveAll and PlayCardFlip share mFlipAndMove and
	 * mMoveAll.
	 */
	protected MotionFlip mFlip = new MotionFlip();
	protected MotionWait mWait = new MotionWait();
	protected MotionMove mMove = new MotionMove();
	protected MotionFlipAll mFlipAll = new MotionFlipAll();
	protected MotionMoveAll mMoveAll = new MotionMoveAll();
	protected MotionMoveAllTypeB mMoveAllTypeB = new MotionMoveAllTypeB();
	protected MotionMoveAllTypeC mMoveAllTypeC = new MotionMoveAllTypeC();
	protected MotionMoveAllTypeD mMoveAllTypeD = new MotionMoveAllTypeD();
	protected MotionFlipAndMove mFlipAndMove = new MotionFlipAndMove();
	protected MotionSlide mSlide = new MotionSlide();
	
	/**
	 * Null whenever no animation is active. The setMotion* methods allocate them and
	 * initMotionLayout nulls them again. In AM_LAYOUT mode they carry per-frame positions for the
	 * subclass's drawLayout.
	 */
	protected MotionFlipLayout mFlipLayout = null;
	protected MotionFlipAllLayout mFlipAllLayout = null;
	protected MotionMoveLayout mMoveLayout = null;
	protected MotionMoveAllLayout mMoveAllLayout = null;
	
	protected MotionMoveImage mMoveImage = new MotionMoveImage();
	protected MotionFlashImage mFlashImage = new MotionFlashImage();
	
	protected MotionDeal mDeal = new MotionDeal();
	
	/**
	 * Recomputed by setMotion at the start of every animation frame, so a change to the animation
	 * setting takes effect mid-animation.
	 */
	protected int motionTimeFlip;
	protected int motionTimeMove;
	protected int motionTimeMoveDelay;
	protected int motionTimeSlide;
	
	/**
	 * Kept so that showToast can cancel the previous message before showing a new one.
	 */
	protected Toast toast;
	
	/**
	 * state starts at STATE_NONE. Until initState sets STATE_INIT, runState's switch matches no
	 * case and the loop only sleeps. initFontSize clears the font cache.
	 */
	public GeneralPanelView(Main activity) {
		super();
		main = activity;
		state = STATE_NONE;
		initFlg = false;
		initFontSize();
	}
	
	/**
	 * Puts the panel into STATE_INIT with every request and mode flag cleared, so the next
	 * runState call reaches init().
	 */
	public void initState() {
		state = STATE_INIT;
		nextState = STATE_INIT;
		stopRunState = false;
		pauseFlg = false;
		stopFlg = false;
		quitFlg = false;
		initDrawViewFlg = false;
		skipAnimationFlg = false;
		skipReplayFlg = false;
		newgameFlg = false;
		newLevelFlg = false;
		restartFlg = false;
		solveFlg = false;
		saveFlg = false;
		zoomFlg = false;
		errorNetFlg = false;
		replayStopFlg = false;
		replayWaitFlg = false;
	}
	
	/**
	 * initBaseComponent must run before initComponent so that bitmaps and sizes exist for the
	 * subclass. Clearing the font cache afterwards makes getFontSizeInfo measure again for the new
	 * resources.
	 */
	public void initBitmap() {
		initBaseComponent();
		initComponent();
		initFontSize();
	}

	/**
	 * Wraps each bitmap from main.bmpManager in a DrawBitmap. The calls at the end depend on these
	 * objects: initDiff and initCanvasSize read the new-game button height, and initCardSize reads
	 * bmpCardSize and bmpCard1.
	 */
	public void initBaseComponent() {
		initBaseComponentPos();
		BitmapManager bmpManager = main.bmpManager;
		for (int s = 0; s < bmpCard.length; s++) {
			for (int i = 0; i < bmpCard[s].length; i++) {
				bmpCard[s][i] = new DrawBitmap(main, bmpManager.bmpCard[s][i]);
			}
		}
		bmpCardJoker = null;
		bmpCard1 = new DrawBitmap(main, bmpManager.bmpCard1);
		bmpCardBack = new DrawBitmap(main, bmpManager.bmpCardBack);
		bmpCardSize = new DrawBitmap(main, bmpManager.bmpCard5);
		// A background image is loaded only for settings at or above BACKGROUND_IMAGE1. Otherwise
		// an empty DrawBitmap is kept and drawBackground paints a color instead.
		if (main.settings.getBackground() >= GameSettings.BACKGROUND_IMAGE1) {
			bmpBackground = new DrawBitmap(main, bmpManager.bmpBackground);
		} else {
			bmpBackground = new DrawBitmap(main);
		}
		bmpBtnUndo = new DrawBitmap(main, bmpManager.bmpBtnUndo);
		bmpBtnRestart = new DrawBitmap(main, bmpManager.bmpBtnRestart);
		bmpBtnNewgame = new DrawBitmap(main, bmpManager.bmpBtnNewgame);
		bmpBtnOptions = new DrawBitmap(main, bmpManager.bmpBtnOptions);
		bmpBtnLevels = new DrawBitmap(main, bmpManager.bmpBtnLevels);
		bmpBtnSolve = new DrawBitmap(main, bmpManager.bmpBtnSolve);
		bmpBtnQuit = new DrawBitmap(main, bmpManager.bmpBtnQuit);
		initDiff();
		initCardSize();
		initCanvasSize();
	}

	/**
	 * Does nothing in color mode. In image mode it recycles and reloads the bitmap in the manager,
	 * then points the existing DrawBitmap at it, so references to bmpBackground stay valid.
	 */
	void changeBitmapBackground() {
		if (main.settings.getBackground() < GameSettings.BACKGROUND_IMAGE1) {
			return;
		}
		BitmapManager bmpManager = main.bmpManager;
		bmpManager.recycleBackground();
		bmpManager.loadBackground();
		bmpBackground.setBitmap(bmpManager.bmpBackground);
	}
	
	/**
	 * Reloads the button images and rebinds the existing button DrawBitmaps rather than creating
	 * new ones, so the objects used for hit testing stay the same.
	 */
	void changeBitmapButton() {
		BitmapManager bmpManager = main.bmpManager;
		bmpManager.recycleButton();
		bmpManager.loadButton();
		bmpBtnUndo.setBitmap(bmpManager.bmpBtnUndo);
		bmpBtnRestart.setBitmap(bmpManager.bmpBtnRestart);
		bmpBtnNewgame.setBitmap(bmpManager.bmpBtnNewgame);
		bmpBtnOptions.setBitmap(bmpManager.bmpBtnOptions);
		bmpBtnLevels.setBitmap(bmpManager.bmpBtnLevels);
		bmpBtnSolve.setBitmap(bmpManager.bmpBtnSolve);
		bmpBtnQuit.setBitmap(bmpManager.bmpBtnQuit);
	}
	
	/**
	 * Same recycle, reload and rebind sequence for all 52 face images.
	 */
	void changeBitmapCardFace() {
		BitmapManager bmpManager = main.bmpManager;
		bmpManager.recycleFace();
		bmpManager.loadCardFace();
		for (int s = 0; s < bmpCard.length; s++) {
			for (int i = 0; i < bmpCard[s].length; i++) {
				bmpCard[s][i].setBitmap(bmpManager.bmpCard[s][i]);
			}
		}
	}
	
	/**
	 * Same recycle, reload and rebind sequence for the single card-back image.
	 */
	void changeBitmapCardBack() {
		BitmapManager bmpManager = main.bmpManager;
		bmpManager.recycleBack();
		bmpManager.loadCardBack();
		bmpCardBack.setBitmap(bmpManager.bmpCardBack);
	}

	/**
	 * Sets main's layout offsets. Only a top button bar shifts content down, by the button height
	 * (for example, 48 px gives diffY 48). A bottom or disabled bar leaves every offset at 0.
	 */
	void initDiff() {
		int diffXY = 0;
		if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_DISABLE) {
		} else {
			if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP) {
				diffXY = bmpBtnNewgame.getHeight();
			} else if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_BOTTOM) {
			}
		}
		main.setDiffX(0);
		main.setAddX(0);
		main.setDiffY(diffXY);
		main.setAddY(0);
	}
	
	/**
	 * Refines cardWidth and cardHeight from the opaque white area of a sample card. For example,
	 * the sample is 100 wide, white at alpha 128 or more spans x 3..94, and at 64 or more spans
	 * 2..96. Then mainWidth is 92, the side margins are 1 and 2, and finalWidth is 93. With a
	 * default width of 96, 86 < 93 < 106, so cardWidth becomes 93.
	 */
	void initCardSize() {
		cardWidth = bmpCardSize.getWidth();
		cardHeight = bmpCardSize.getHeight();
		// Measure the visible card face from the white pixels of a sample card image
		Bitmap bmpTest = bmpCard1.getBitmap();
		int width = bmpTest.getWidth();
		int height = bmpTest.getHeight();
		// Reads every pixel once into a row-major array; element (x, y) sits at index y * width +
		// x.
		int pixels[] = new int[width * height];
		bmpTest.getPixels(pixels, 0, width, 0, 0, width, height);
		// Minimums start at the image size and maximums at 0, so the first matching pixel sets
		// both.
		int minTransparent128X = width;
		int minTransparent128Y = height;
		int maxTransparent128X = 0;
		int maxTransparent128Y = 0;
		int minTransparent64X = width;
		int minTransparent64Y = height;
		int maxTransparent64X = 0;
		int maxTransparent64Y = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int color = pixels[y * width + x];
				// Only pure white pixels count, whatever their alpha, so drawn symbols inside the
				// card do not move the bounds.
				if (Color.red(color) == 255 && Color.green(color) == 255
					&& Color.blue(color) == 255 && Color.alpha(color) <= 255) {
					int alpha = Color.alpha(color);
					if (alpha >= INIT_CARD_SIZE_ALPHA1) {
						if (x < minTransparent128X) {
							minTransparent128X = x;
						}
						if (x > maxTransparent128X) {
							maxTransparent128X = x;
						}
						if (y < minTransparent128Y) {
							minTransparent128Y = y;
						}
						if (y > maxTransparent128Y) {
							maxTransparent128Y = y;
						}
					}
					if (alpha >= INIT_CARD_SIZE_ALPHA2) {
						if (x < minTransparent64X) {
							minTransparent64X = x;
						}
						if (x > maxTransparent64X) {
							maxTransparent64X = x;
						}
						if (y < minTransparent64Y) {
							minTransparent64Y = y;
						}
						if (y > maxTransparent64Y) {
							maxTransparent64Y = y;
						}
					}
				}
			}
		}
		// The + 1 turns inclusive pixel bounds into a size. If no pixel matched, this is 1 -
		// width, which is never positive, and the tolerance check below rejects it for any default
		// card at least 10 px wide.
		int mainWidth = maxTransparent128X - minTransparent128X + 1;
		int mainHeight = maxTransparent128Y - minTransparent128Y + 1;
		int diffLeft = minTransparent128X - minTransparent64X;
		int diffRight = maxTransparent64X - maxTransparent128X;
		int diffTop = minTransparent128Y - minTransparent64Y;
		int diffBottom = maxTransparent64Y - maxTransparent128Y;
		// Adds the thinner of the two soft fringes once, so an uneven edge on one side does not
		// widen the card.
		int finalWidth = (diffLeft < diffRight ? mainWidth + diffLeft : mainWidth + diffRight);
		int finalHeight = (diffTop < diffBottom ? mainHeight + diffTop : mainHeight + diffBottom);
		int diff = CARD_SIZE_DIFF;
		// Both bounds are exclusive. A measurement exactly 10 px off keeps the size of
		// bmpCardSize.
		if (cardWidth - diff < finalWidth && finalWidth < cardWidth + diff) {
			cardWidth = finalWidth;
		}
		if (cardHeight - diff < finalHeight && finalHeight < cardHeight + diff) {
			cardHeight = finalHeight;
		}
	}

	/**
	 * Takes the playing-area size from main, subtracting the button bar height only when the bar
	 * is shown at the top or bottom.
	 */
	void initCanvasSize() {
		canvasWidth = main.getCanvasWidth();
		if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP
				|| main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_BOTTOM) {
			canvasHeight = main.getCanvasHeight() - bmpBtnNewgame.getHeight();
		} else {
			canvasHeight = main.getCanvasHeight();
		}
	}
	
	/**
	 * Scales each base duration by the rate percentage. For example, rate 50 gives flip 150, move
	 * 32 (32.5 truncated), delay 75 and slide 90. Rate 0 gives all zeros, which the animation
	 * methods treat as no animation.
	 */
	void setMotion() {
		float rate = getAnimationRate() / 100f;
		motionTimeFlip = (int)(MOTION_TIME_FLIP * rate);
		motionTimeMove = (int)(MOTION_TIME_MOVE * rate);
		motionTimeMoveDelay = (int)(MOTION_TIME_MOVE_DELAY * rate);
		motionTimeSlide = (int)(MOTION_TIME_SLIDE * rate);
	}

	/**
	 * Maps the animation setting to a percentage. CUSTOM returns the stored rate as it is, and any
	 * unrecognized setting falls back to MEDIUM (100).
	 */
	int getAnimationRate() {
		if (main.settings.getAnimation() == GameSettings.ANIMATION_VERY_SLOW) {
			return ANIMATION_RATE_VERY_SLOW;
		} else if (main.settings.getAnimation() == GameSettings.ANIMATION_SLOW) {
			return ANIMATION_RATE_SLOW;
		} else  if (main.settings.getAnimation() == GameSettings.ANIMATION_MEDIUM) {
			return ANIMATION_RATE_MEDIUM;
		} else  if (main.settings.getAnimation() == GameSettings.ANIMATION_FAST) {
			return ANIMATION_RATE_FAST;
		} else  if (main.settings.getAnimation() == GameSettings.ANIMATION_VERY_FAST) {
			return ANIMATION_RATE_VERY_FAST;
		} else if (main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE) {
			return ANIMATION_RATE_DISABLE;
		} else if (main.settings.getAnimation() == GameSettings.ANIMATION_CUSTOM) {
			return main.settings.getAnimationRate();
		} else {
			return ANIMATION_RATE_MEDIUM;
		}
	}
	
	/**
	 * Fills numbered placeholders in the string resource: "#1#" becomes the first argument, "#2#"
	 * the second, and so on, each via String.valueOf. For example, "Moves: #1#" with 12 shows
	 * "Moves: 12". The previous toast is cancelled first so that messages do not queue up.
	 */
	void showToast(int id, Object... objs) {
		cancelToast();
		String text = main.context.getString(id);
		for (int i = 0; i < objs.length; i++) {
			text = text.replace("#" + (i + 1) + "#", String.valueOf(objs[i]));
		}
		toast = Toast.makeText(main.context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * The main loop runs until state becomes STATE_STOP or main.destroy is set. Per frame it
	 * handles the stop handshake, runs or pauses the state machine, serves new-game, restart,
	 * solve, save and quit requests in that order, and then sleeps to the frame rate.
	 */
	@Override
	public void run() {
		try {
			// Pause idle interval read once from resources, used while the game is paused.
			int threadWaitPause = main.getResources().getInteger(R.integer.thread_wait_pause);
			while (state != STATE_STOP && ! main.destroy) {
				long frameTime = System.currentTimeMillis();
				// Skipping is meaningful only during an animation. Clearing it here keeps a stale
				// skip from affecting the next animation.
				if (state != STATE_ANIMATION && skipAnimationFlg) {
					skipAnimationFlg = false;
				}
				// Acknowledges stopRunState() and idles. A pending skip still lets the loop run,
				// so an animation being fast-forwarded completes before the stop is acknowledged.
				if (stopFlg && ! skipAnimationFlg) {
					stopRunState = true;
					checkSleep(frameTime);
					continue;
				}
				// Runs the state machine when not paused, and also while skipping or saving. That
				// way a save requested during a pause can still force the current animation to
				// finish.
				if (skipAnimationFlg || ! pauseFlg || saveFlg) {
					runState();
				} else if (pauseFlg && ! saveFlg) {
					if (! anmManager.isPaused()) {
						anmManager.pause();
					}
					waitThread(threadWaitPause);
				}
				// Both requests start a fresh game through newgame(); only a new game runs the
				// doNewgame hook first.
				if (newgameFlg) {
					doNewgame();
					newgame();
				} else if (newLevelFlg) {
					newgame();
				}
				// Each flag is cleared before its action runs, so the action itself can raise the
				// flag again.
				if (restartFlg) {
					restartFlg = false;
					doRestart();
				}
				if (solveFlg) {
					solveFlg = false;
					doSolve();
				}
				// Saves only once no animation is running, since setSaveFlg forces the animation
				// to finish first. In replay mode the flag is cleared without saving.
				if (state != STATE_ANIMATION && saveFlg) {
					if (! main.context.isReplayMode()) {
						saveData();
					}
					saveFlg = false;
				}
				// Quitting waits until any pending save has been written.
				if (quitFlg && ! saveFlg) {
					main.destroy = true;
					state = STATE_STOP;
				}
				checkTimer();
				main.context.checkAd();
				checkSleep(frameTime);
			}
		} catch (OutOfMemoryError e) {
			state = STATE_STOP;
			main.context.processOutOfMemoryError();
		}
	}
	
	/**
	 * Paces frames to the configured rate. For example, at 30 fps the budget is 1000 / 30 = 33; a
	 * frame that took 10 sleeps 23. Fast-forward modes and a finished game skip the wait.
	 */
	void checkSleep(long frameTime) {
		if (main.isFinished()) {
			return;
		}
		if (skipAnimationFlg) {
			return;
		}
		if (skipReplayFlg) {
			return;
		}
		Thread.yield();
		// frameTime is reused here to hold the time this frame has already taken.
		frameTime = System.currentTimeMillis() - frameTime;
		long diff = 1000 / main.settings.getFrameRate();
		if (frameTime < diff) {
			waitThread(diff - frameTime);
		}
	}
	
	public boolean isStop() {
		return (state == STATE_STOP);
	}

	/**
	 * A pending forced redraw is handled before the state's own work, and the state work waits
	 * until that redraw succeeds.
	 */
	void runState() {
		if (! checkInitDrawView()) {
			return;
		}
		switch (state) {
		case STATE_INIT:
			if (! initFlg) {
				init();
			}
			break;
		case STATE_PLAY:
			play();
			break;
		// The replay pause check runs before the manager starts, so a stopped replay can start the
		// animation already paused.
		case STATE_ANIMATION:
			checkReplayStopFlg();
			// The manager starts on the first animation frame after the caller set it up.
			if (anmManager.isInit()) {
				anmManager.start();
			}
			animation();
			// Once the animation reports stopping, the state moves to nextState unless
			// cancelAnimation already chose the state, which it marks with STATE_CANCEL.
			if (anmManager.isStopping()) {
				skipAnimationFlg = false;
				if (nextState != STATE_CANCEL) {
					state = nextState;
				}
			}
			break;
		}
	}
	
	/**
	 * Services forceDrawView. Outside animation it redraws the static view and returns false while
	 * the redraw has not succeeded (for example, no canvas yet), so that frame's state work is
	 * skipped. Fast-forward modes and animation frames pass straight through, since animation
	 * frames redraw anyway.
	 */
	boolean checkInitDrawView() {
		if (skipAnimationFlg) {
			return true;
		}
		if (skipReplayFlg) {
			return true;
		}
		if (initDrawViewFlg) {
			if (state == STATE_ANIMATION) {
				return true;
			}
			drawView();
			if (initDrawViewFlg) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In replay mode with a stop requested, starts a freshly set-up animation paused and makes
	 * sure both timers and the sound are paused.
	 */
	void checkReplayStopFlg() {
		if (! main.context.isReplayMode()) {
			return;
		}
		if (! replayStopFlg) {
			return;
		}
		if (skipAnimationFlg) {
			return;
		}
		if (skipReplayFlg) {
			return;
		}
		if (anmManager.isInit()) {
			anmManager.startAndPause();
		}
		if (! anmManager.isPaused()) {
			setReplayStopFlg(true);
		}
	}
	
	/**
	 * Called each frame while a replay waits between steps. The first call starts
	 * anmManagerReplay, paused if the replay is stopped. The method returns true once the elapsed
	 * ratio for `time` passes 1, and resets replayWaitFlg so the next wait starts afresh.
	 * Fast-forward modes never wait.
	 */
	boolean checkReplayWaitFlg(long time) {
		if (skipAnimationFlg) {
			return true;
		}
		if (skipReplayFlg) {
			return true;
		}
		if (! replayWaitFlg) {
			replayWaitFlg = true;
			if (replayStopFlg) {
				anmManagerReplay.startAndPause();
			} else {
				anmManagerReplay.start();
			}
		}
		if (anmManagerReplay.runningRate(time) > 1) {
			replayWaitFlg = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Holds the holder lock so that pausing or resuming never happens in the middle of a frame
	 * being drawn. Pausing skips the calls when anmManager is already paused; resuming always
	 * resumes both timers and the sound.
	 */
	void setReplayStopFlg(boolean value) {
		synchronized (main.getHolder()) {
			if (value) {
				replayStopFlg = true;
				if (! anmManager.isPaused()) {
					anmManager.pause();
					anmManagerReplay.pause();
					main.soundManager.pause();
				}
			} else {
				replayStopFlg = false;
				anmManager.resume();
				anmManagerReplay.resume();
				main.soundManager.resume();
			}
		}
	}
	
	/**
	 * An interrupt only cuts the sleep short; the loop continues with its next frame.
	 */
	void waitThread(long wait) {
		try {
			Thread.sleep(wait);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Called from another thread to halt the loop between frames. It spins with yield until the
	 * loop acknowledges, and gives up if the thread is no longer alive, so it cannot hang on a
	 * thread that has ended.
	 */
	void stopRunState() {
		stopFlg = true;
		stopRunState = false;
		while (! stopRunState && isAlive()) {
			Thread.yield();
		}
	}
	
	/**
	 * Lets the loop run frames again after stopRunState.
	 */
	void resumeRunState() {
		stopFlg = false;
		stopRunState = false;
	}

	/**
	 * In a replay activity it only marks the panel ready and draws. Otherwise it builds a fresh
	 * game first, so a failed load can fall back to it. With saving on, it loads saved data over
	 * that game and reinitializes if the load fails; with saving off, it deletes stale data. The
	 * banner is hidden when a loaded game is in progress.
	 */
	void init() {
		if (main.context.checkReplayActivity()) {
			initFlg = true;
			drawView();
			return;
		}
		newgameInit();
		if (main.settings.getSave()) {
			if (! loadData()) {
				newgameInit();
			}
			if (main.engine.getPlaying()) {
				main.context.setShowBanner(false);
			}
		} else {
			deleteData();
		}
		initFlg = true;
		drawView();
		newgameInitEnd();
	}

	/**
	 * A false result from drawAnimation means the animation is over or being skipped, so the
	 * subclass's process() advances the game. Any exception is dropped so that the loop keeps
	 * running.
	 */
	void animation() {
		try {
			if (! drawAnimation()) {
				process();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Skip, replay fast-forward and a pending save all return false at once. process() then runs
	 * in this frame, and the animation ends without drawing.
	 */
	boolean drawAnimation() {
		if (skipAnimationFlg) {
			return false;
		}
		if (skipReplayFlg) {
			return false;
		}
		if (saveFlg) {
			return false;
		}
		switch (anmManager.getType()) {
		case AT_DEAL:
			return animationDeal();
		case AT_FLIP:
			return animationFlip();
		case AT_FLIP_ALL:
			return animationFlipAll();
		case AT_WAIT:
			return animationWait();
		case AT_MOVE:
			return animationMove();
		case AT_MOVE_ALL:
			return animationMoveAll();
		case AT_MOVE_ALL_TYPEB:
			return animationMoveAllTypeB();
		case AT_MOVE_ALL_TYPEC:
			return animationMoveAllTypeC();
		case AT_MOVE_ALL_TYPED:
			return animationMoveAllTypeD();
		case AT_FLIP_AND_MOVE:
			return animationFlipAndMove();
		case AT_FLIP_AND_MOVE_ALL:
			return animationFlipAndMoveAll();
		case AT_SLIDE:
			return animationSlide();
		case AT_MOVE_IMAGE:
			return animationMoveImage();
		case AT_FLASH_IMAGE:
			return animationFlashImage();
		case AT_PLAY_CARD:
			return animationPlayCard();
		case AT_PLAY_CARD_FLIP:
			return animationPlayCardFlip();
		}
		return false;
	}
	
	/**
	 * Stops sounds, clears the animation, lets the subclass deal, and enters play. Clearing the
	 * request flags keeps a click made during the previous game from repeating in the new one.
	 */
	void newgameInit() {
		if (null != main.soundManager) {
			main.soundManager.stop();
		}
		initAnimation();
		initNewgame();
		state = STATE_PLAY;
		skipAnimationFlg = false;
		skipReplayFlg = false;
		errorNetFlg = false;
		newgameFlg = false;
		newLevelFlg = false;
		restartFlg = false;
		solveFlg = false;
	}

	void newgameInitEnd() {
		initNewgameEnd();
	}

	/**
	 * Saved data is deleted first so that a later init cannot reload the game being replaced.
	 */
	public void newgame() {
		deleteData();
		newgameInit();
		drawView();
		newgameInitEnd();
	}

	/**
	 * Sets the flag under the same monitor that resumePanelView uses, so a pause and a resume
	 * cannot interleave.
	 */
	public void pausePanelView() {
		synchronized (this) {
			pauseFlg = true;
			if (null != main.soundManager) {
				main.soundManager.pause();
			}
		}
		doPause();
	}

	/**
	 * Resumes only after a successful redraw and while no message dialog is open. Otherwise
	 * pauseFlg stays set and a later call must resume. drawView(true) may draw the current
	 * animation frame instead of the static view.
	 */
	public void resumePanelView() {
		if (! drawView(true)) {
			return;
		}
		if (null != main.context.msgDialog) {
			return;
		}
		synchronized (this) {
			if (! pauseFlg) {
				return;
			}
			pauseFlg = false;
			if (null != main.soundManager) {
				main.soundManager.resume();
			}
		}
		// A replay the user stopped stays paused even though the panel resumes.
		if (! main.context.isReplayMode() || ! replayStopFlg) {
			anmManager.resume();
		}
		doResume();
	}

	/**
	 * Only when the subclass reports something worth saving. It fast-forwards the current
	 * animation and silences sound; the run loop then writes the data once the state has left
	 * animation.
	 */
	public void setSaveFlg() {
		if (! isSaved()) {
			return;
		}
		skipAnimationFlg = true;
		if (null != main.soundManager) {
			main.soundManager.stop();
		}
		saveFlg = true;
	}

	/**
	 * On failure it deletes any partly written data and returns false.
	 */
	public boolean saveData() {
		try {
			main.save.saveData();
			return true;
		} catch (Exception e) {
			deleteData();
			return false;
		}
	}

	/**
	 * Saved data is consumed once: it is deleted after a load, and also when none exists. The
	 * method returns true even when there was nothing to load and false only when loading threw.
	 */
	public boolean loadData() {
		try {
			if (main.save.existData()) {
				main.save.loadData();
			}
			deleteData();
			return true;
		} catch (Exception e) {
			deleteData();
			return false;
		}
	}
	
	public void deleteData() {
		main.save.deleteData();
	}
	
	/**
	 * Buttons are checked first, in drawing order, and are ignored when the bar is disabled or in
	 * replay mode. Solve is hit-tested only when the level is not random, matching drawForeground,
	 * which hides it then. Any touch that lands on no button goes to clickEvent.
	 */
	public void touchEvent(int x, int y) {
		if (main.isFinished()) {
			return;
		}
		if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_DISABLE || main.context.isReplayMode()) {
			// do nothing
		} else if (bmpBtnUndo.containsPos(x, y)) {
			clickUndo();
			return;
		} else if (bmpBtnRestart.containsPos(x, y)) {
			clickRestart(true);
			return;
		} else if (bmpBtnNewgame.containsPos(x, y)) {
			clickNewgame(true);
			return;
		} else if (bmpBtnOptions.containsPos(x, y)) {
			clickOptions();
			return;
		} else if (bmpBtnLevels.containsPos(x, y)) {
			clickLevels();
			return;
		} else if (bmpBtnQuit.containsPos(x, y)) {
			clickQuit();
			return;
		} else if (main.settings.getLevel() != GameSettings.LEVEL_RANDOM
				&& bmpBtnSolve.containsPos(x, y)) {
			clickSolve(true);
			return;
		}
		clickEvent(x, y);
	}
	
	/**
	 * Returns true only when it quits directly. With confirmation enabled it shows a dialog and
	 * returns false.
	 */
	public boolean clickQuit() {
		if (main.destroy) {
			return false;
		}
		if (main.settings.getConfirm()) {
			main.context.showDialog(R.string.menu_quit, R.string.msg_quit, GeneralActivity.MENU_QUIT);
			return false;
		}
		main.quit();
		return true;
	}
	
	/**
	 * Undo is ignored once the game is finished or when the engine has no game state.
	 */
	public void clickUndo() {
		if (main.isFinished()) {
			return;
		}
		if (main.engine.getState() == GameEngine.STATE_NONE) {
			return;
		}
		doUndo();
	}
	
	/**
	 * Passing false skips the confirmation dialog. Either way, the restart itself happens later in
	 * the run loop through restartFlg.
	 */
	public boolean clickRestart(boolean confirm) {
		if (main.isFinished()) {
			return false;
		}
		if (main.engine.getState() == GameEngine.STATE_NONE) {
			return false;
		}
		if (confirm && main.settings.getConfirm()) {
			main.context.showDialog(R.string.menu_restart, R.string.msg_restart, GeneralActivity.MENU_RESTART);
			return false;
		}
		restartFlg = true;
		return true;
	}

	abstract void doRestart();
	
	/**
	 * Unlike restart, this has no engine-state check, so a new game can be requested before any
	 * game exists.
	 */
	public boolean clickNewgame(boolean confirm) {
		if (main.isFinished()) {
			return false;
		}
		if (confirm && main.settings.getConfirm()) {
			main.context.showDialog(R.string.menu_newgame, R.string.msg_newgame, GeneralActivity.MENU_NEWGAME);
			return false;
		}
		newgameFlg = true;
		return true;
	}
	
	/**
	 * Refused when the engine has no game or the level is random. There is no finished-game check
	 * here.
	 */
	public boolean clickSolve(boolean confirm) {
		if (main.engine.getState() == GameEngine.STATE_NONE || main.settings.getLevel() == GameSettings.LEVEL_RANDOM) {
			return false;
		}
		if (confirm && main.settings.getConfirm()) {
			main.context.showDialog(R.string.menu_solve, R.string.msg_solve, GeneralActivity.MENU_SOLVE);
			return false;
		}
		solveFlg = true;
		return true;
	}
	
	public void clickOptions() {
		if (main.destroy) {
			return;
		}
		main.context.showPreference();
	}
	
	abstract void clickLevels();

	/**
	 * Takes effect on the next loop frame through checkInitDrawView. The holder lock keeps the
	 * flag from changing while a frame is being drawn.
	 */
	public void forceDrawView() {
		synchronized (main.getHolder()) {
			initDrawViewFlg = true;
		}
	}

	/**
	 * Wrapper that turns any exception into a false result.
	 */
	public boolean drawView() {
		boolean res = false;
		try {
			res = drawView(false);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Draws background, layout and foreground into one locked canvas. The layout is drawn under
	 * the engine lock so that game state cannot change during drawing. initDrawViewFlg clears only
	 * after a successful draw. With allowSkip during a running animation, it draws the current
	 * animation frame instead; replay fast-forward reports success without drawing.
	 */
	public boolean drawView(boolean allowSkip) {
		try {
			if (! initFlg) {
				return false;
			}
			if (main.isFinished()) {
				return false;
			}
			if (skipReplayFlg) {
				return true;
			}
			if (allowSkip && state == STATE_ANIMATION && ! anmManager.isInit() && ! anmManager.isStopping()
					&& drawAnimation()) {
				return true;
			}
			synchronized (main.getHolder()) {
				Canvas canvas = main.getHolder().lockCanvas();
				if (canvas != null) {
					try {
						drawBackground(canvas);
						synchronized (main.engine) {
							drawLayout(canvas);
						}
						drawForeground(canvas);
						initDrawViewFlg = false;
					} finally {
						main.getHolder().unlockCanvasAndPost(canvas);
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Draws the subclass's overlay and then the button bar. Buttons sit left to right at multiples
	 * of the button width: with width 64, undo is at 0, restart 64, new game 128, options 192,
	 * levels 256, solve 320. Quit sits at canvas width minus 64. The bar's top is 0 for a top bar,
	 * or the full canvas height minus the button height for a bottom bar.
	 */
	void drawForeground(Canvas canvas) {
		drawLayoutForeground(canvas);
		if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_DISABLE) {
			return;
		}
		int widthBtn = bmpBtnNewgame.getWidth();
		int heightBtn = bmpBtnNewgame.getHeight();
		int diffHeight = 0;
		if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP) {
		} else if (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_BOTTOM) {
			diffHeight = main.getCanvasHeight() - heightBtn;
		}
		Paint paint = new Paint();
		paint.setColor(main.getResources().getColor(R.color.button_background));
		canvas.drawRect(new Rect(0, diffHeight,
				main.getWidth(), diffHeight + heightBtn), paint);
		// In replay mode only the quit button is drawn.
		if (! main.context.isReplayMode()) {
			main.drawBitmapWithoutStart(canvas, bmpBtnUndo, 0, diffHeight);
			main.drawBitmapWithoutStart(canvas, bmpBtnRestart, widthBtn, diffHeight);
			main.drawBitmapWithoutStart(canvas, bmpBtnNewgame, widthBtn * 2, diffHeight);
			main.drawBitmapWithoutStart(canvas, bmpBtnOptions, widthBtn * 3, diffHeight);
			main.drawBitmapWithoutStart(canvas, bmpBtnLevels, widthBtn * 4, diffHeight);
			if (main.settings.getLevel() != GameSettings.LEVEL_RANDOM) {
				main.drawBitmapWithoutStart(canvas, bmpBtnSolve, widthBtn * 5, diffHeight);
			}
		}
		main.drawBitmapWithoutStart(canvas,
				bmpBtnQuit, main.getCanvasWidth() - widthBtn, diffHeight);
	}
	
	abstract void drawLayoutForeground(Canvas canvas);
	
	/**
	 * Image mode draws the bitmap at the origin. CUSTOM builds a color from the stored RGB parts,
	 * and any other setting is mapped through BackgroundColor.
	 */
	void drawBackground(Canvas canvas) {
		if (main.settings.getBackground() >= GameSettings.BACKGROUND_IMAGE1) {
			canvas.drawBitmap(bmpBackground.getBitmap(), 0, 0, null);
		} else if (main.settings.getBackground() == GameSettings.BACKGROUND_CUSTOM) {
			int color = Color.rgb(main.settings.getBackgroundColorRed(),
					main.settings.getBackgroundColorGreen(),
					main.settings.getBackgroundColorBlue());
			canvas.drawColor(color);
		} else {
			canvas.drawColor(BackgroundColor.getColor(main.settings.getBackground()));
		}
	}
	
	/**
	 * Draws text along the line from the start point to the end point over a filled box. width is
	 * the box's length along that line and height its thickness. When the line goes down or up,
	 * the box is turned upright and anchored at the start or the end respectively, and the text is
	 * lifted by the descent. When the line is horizontal, the text is lowered by the ascent so
	 * that it sits inside the box.
	 */
	void drawInfoLineText(Canvas canvas, TextPaint paint, String text, int width,
			int height, int startX, int startY, int endX, int endY) {

		if (text == null || text.equals("")) {
			return;
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		Rect rectBackground;
		int diffY;
		// On a vertical path the text length runs along the y axis
		if (startY < endY) {
			rectBackground = new Rect(startX, startY, startX + height, startY + width);
			diffY = - (int)Math.abs(metrics.descent);
		} else if (startY > endY) {
			rectBackground = new Rect(endX - height, endY, endX, endY + width);
			diffY = - (int)Math.abs(metrics.descent);
		} else {
			rectBackground = new Rect(startX, startY, startX + width, startY + height);
			diffY = (int)Math.abs(metrics.ascent);
		}
		Paint paintInfo = new Paint();
		paintInfo.setColor(main.getResources().getColor(R.color.info_line_background));
		canvas.drawRect(rectBackground, paintInfo);
		Path pathText = new Path();
		pathText.moveTo(startX, startY);
		pathText.lineTo(endX, endY);
		canvas.drawTextOnPath(text, pathText, 0f, diffY, paint);
	}
	
	/**
	 * Text width plus padding on both sides. For example, font height 20 gives padding 4, so a
	 * measured 50.3 becomes 4 * 2 + 51 = 59.
	 */
	int getInfoLineTextWidth(TextPaint paint, String text) {
		int diffX = getInfoLineTextPadding(paint);
		return diffX * 2 + (int)Math.ceil(paint.measureText(text));
	}
	
	int getInfoLineTextHeight(TextPaint paint) {
		return getFontHeight(paint);
	}
	
	/**
	 * A font height of 0 gives 1 px of padding. Any other height is divided by 5 with integer
	 * division, so heights 1 to 4 give 0.
	 */
	int getInfoLineTextPadding(TextPaint paint) {
		int diffY = getFontHeight(paint);
		diffY = (diffY == 0 ? 1 : diffY / INFO_LINE_PADDING_RATE);
		return diffY;
	}

	TextPaint getInfoLineTextPaint(int size) {
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(main.getResources().getColor(R.color.info_line_text));
		paint.setTextSize(size);
		return paint;
	}
	
	public void initFontSize() {
		fontSizeInfo = 0;
	}
	
	/**
	 * Lazily finds the smallest text size whose font height fills the info-line height from
	 * resources, and caches it until initFontSize clears it.
	 */
	int getFontSizeInfo() {
		if (fontSizeInfo > 0) {
			return fontSizeInfo;
		}
		TextPaint paint = getInfoLineTextPaint(1);
		int dpInfo = main.getResources().getDimensionPixelSize(R.dimen.info_line_height);
		fontSizeInfo = checkFontSize(paint, dpInfo);
		return fontSizeInfo;
	}

	/**
	 * Linear search upward from size 1. For example, if size 20 is the first whose height reaches
	 * 24, a target of 24 returns 20. A target of 0 or less returns 1 at once.
	 */
	int checkFontSize(TextPaint paint, int height) {
		int testSize = 1;
		while (true) {
			paint.setTextSize(testSize);
			int testHeight = getFontHeight(paint);
			if (height <= testHeight) {
				return testSize;
			}
			testSize++;
		}
	}

	/**
	 * Line height, ascent plus descent, rounded up to whole pixels.
	 */
	int getFontHeight(TextPaint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float diffY = Math.abs(metrics.ascent)
				+ Math.abs(metrics.descent);
		return (int)Math.ceil(diffY);
	}
	
	void initAnimation() {
		anmManager.init(AC_NOTHING, AT_NOTHING);
	}

	/**
	 * The caller must have set up anmManager and a Motion* holder beforehand; runState starts the
	 * manager on the next frame.
	 */
	void startAnimation() {
		state = STATE_ANIMATION;
	}

	/**
	 * The state change is deferred: runState applies nextState once the manager reports stopping.
	 * Clearing the layouts makes the final redraw show every card in its resting place.
	 */
	void stopAnimation(int next) {
		nextState = next;
		anmManager.stop();
		initMotionLayout();
		drawView();
	}

	/**
	 * Sets the state right away, and STATE_CANCEL stops runState from overwriting it afterwards.
	 */
	void cancelAnimation(int next) {
		state = next;
		nextState = STATE_CANCEL;
		anmManager.stop();
		initMotionLayout();
		drawView();
	}

	/**
	 * Default flip: front layer, no rotation, vertical axis.
	 */
	void setMotionFlip(Card card, DrawBitmap bmp) {
		setMotionFlip(card, bmp, AM_FRONT);
	}
	
	void setMotionFlip(Card card, DrawBitmap bmp, int type) {
		setMotionFlip(card, bmp, type, false, 0, 0);
	}

	void setMotionFlip(Card card, DrawBitmap bmp, int type, boolean rotation, float angleFrom, float angleTo) {
		setMotionFlip(card, bmp, type, rotation, angleFrom, angleTo, AXIS_VERTICAL);
	}

	/**
	 * Captures the card's current position as the flip's fixed point and allocates a new layout
	 * holder, which drawMotionFlip fills each frame.
	 */
	void setMotionFlip(Card card, DrawBitmap bmp, int type, boolean rotation, float angleFrom, float angleTo, int axis) {
		mFlip.card = card;
		mFlip.sx = bmp.getPosX();
		mFlip.sy = bmp.getPosY();
		mFlip.type = type;
		mFlip.rotation = rotation;
		mFlip.angleFrom = angleFrom;
		mFlip.angleTo = angleTo;
		mFlip.axis = axis;
		mFlipLayout = new MotionFlipLayout();
	}
	
	/**
	 * Returns true while the flip is still running. With a zero duration (animation disabled), it
	 * returns false at once so that process() completes the flip.
	 */
	boolean animationFlip() {
		setMotion();
		if (motionTimeFlip == 0) {
			return false;
		}
		// The ratio is clamped to 0..1 for drawing, but the raw value decides completion, so the
		// frame that finishes draws the fully flipped card.
		float ratio = anmManager.runningRate(motionTimeFlip);
		if (ratio > 1) {
			mFlip.ratio = 1;
		} else if (ratio < 0) {
			mFlip.ratio = 0;
		} else {
			mFlip.ratio = ratio;
		}
		drawMotionFlip(mFlip);
		return ! (ratio > 1);
	}

	/**
	 * setMotionFlipLayout turns the ratio into the visible side, the squash rate and the position.
	 * Unless the mode is AM_LAYOUT, the card is drawn here scaled by that rate along the chosen
	 * axis: the back image while reverse is set, the face otherwise.
	 */
	void drawMotionFlip(MotionFlip mFlip) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mFlip.type == AM_FRONT) {
						drawLayout(canvas);
					}
					setMotionFlipLayout(mFlip.card, mFlip.sx, mFlip.sy,
							mFlip.ratio, mFlip.rotation, mFlip.angleFrom, mFlip.angleTo, mFlip.axis);
					if (mFlip.type != AM_LAYOUT) {
						float angle = getAngle(mFlip.angleFrom, mFlip.angleTo, mFlip.ratio);
						float ratioX, ratioY;
						if (mFlip.axis == AXIS_VERTICAL) {
							ratioX = mFlipLayout.rate;
							ratioY = 1;
						} else {
							ratioX = 1;
							ratioY = mFlipLayout.rate;
						}
						if (mFlipLayout.reverse) {
							DrawBitmap bmp = bmpCardBack;
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									ratioX, ratioY, mFlip.rotation, angle);
						} else {
							DrawBitmap bmp = getDrawBitmapCard(mFlip.card);
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									ratioX, ratioY, mFlip.rotation, angle);
						}
					}
					if (mFlip.type == AM_BACK || mFlip.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Convenience overloads. Null rotation, angle and axis arrays become no rotation, angle 0 and
	 * a vertical axis for every card.
	 */
	void setMotionFlipAll(Card[] card, DrawBitmap[] bmp) {
		setMotionFlipAll(card, bmp, AM_FRONT, null, null, null, null);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] bmp, int type) {
		setMotionFlipAll(card, bmp, type, null, null, null, null);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] bmp, int type, boolean[] rotation, float[] angleFrom, float[] angleTo) {
		setMotionFlipAll(card, bmp, type, rotation, angleFrom, angleTo, null);
	}

	/**
	 * Copies per-card data into fresh arrays sized by card. The bmp array and any non-null option
	 * arrays must be at least that long.
	 */
	void setMotionFlipAll(Card[] card, DrawBitmap[] bmp, int type, boolean[] rotation,
			float[] angleFrom, float[] angleTo, int[] axis) {
		mFlipAll.card = new Card[card.length];
		mFlipAll.sx = new int[card.length];
		mFlipAll.sy = new int[card.length];
		mFlipAll.rotation = new boolean[card.length];
		mFlipAll.angleFrom = new float[card.length];
		mFlipAll.angleTo = new float[card.length];
		mFlipAll.axis = new int[card.length];
		for (int i = 0; i < card.length; i++) {
			mFlipAll.card[i] = card[i];
			mFlipAll.sx[i] = bmp[i].getPosX();
			mFlipAll.sy[i] = bmp[i].getPosY();
			if (rotation == null) {
				mFlipAll.rotation[i] = false;
			} else {
				mFlipAll.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				mFlipAll.angleFrom[i] = 0;
			} else {
				mFlipAll.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				mFlipAll.angleTo[i] = 0;
			} else {
				mFlipAll.angleTo[i] = angleTo[i];
			}
			if (axis == null) {
				mFlipAll.axis[i] = AXIS_VERTICAL;
			} else {
				mFlipAll.axis[i] = axis[i];
			}
		}
		mFlipAll.type = type;
		mFlipAllLayout = new MotionFlipAllLayout();
	}
	
	/**
	 * Same completion rule as animationFlip. An empty card list ends the flip at once.
	 */
	boolean animationFlipAll() {
		setMotion();
		if (motionTimeFlip == 0) {
			return false;
		}
		if (mFlipAll.card.length == 0) {
			return false;
		}
		float ratio = anmManager.runningRate(motionTimeFlip);
		if (ratio > 1) {
			mFlipAll.ratio = 1;
		} else if (ratio < 0) {
			mFlipAll.ratio = 0;
		} else {
			mFlipAll.ratio = ratio;
		}
		drawMotionFlipAll(mFlipAll);
		return ! (ratio > 1);
	}

	/**
	 * All cards share one ratio, so mFlipAllLayout's single rate and reverse flag apply to every
	 * card; each card keeps its own position, axis and angle.
	 */
	void drawMotionFlipAll(MotionFlipAll mFlipAll) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mFlipAll.type == AM_FRONT) {
						drawLayout(canvas);
					}
					float[] angle = new float[mFlipAll.card.length];
					for (int i = 0; i < mFlipAll.card.length; i++) {
						angle[i] = getAngle(mFlipAll.angleFrom[i], mFlipAll.angleTo[i], mFlipAll.ratio);
					}
					setMotionFlipAllLayout(mFlipAll.card, mFlipAll.sx, mFlipAll.sy,
							mFlipAll.ratio, mFlipAll.rotation, mFlipAll.angleFrom, mFlipAll.angleTo, mFlipAll.axis);
					if (mFlipAll.type != AM_LAYOUT) {
						for (int i = 0; i < mFlipAll.card.length; i++) {
							float ratioX, ratioY;
							if (mFlipAll.axis[i] == AXIS_VERTICAL) {
								ratioX = mFlipAllLayout.rate;
								ratioY = 1;
							} else {
								ratioX = 1;
								ratioY = mFlipAllLayout.rate;
							}
							if (mFlipAllLayout.reverse) {
								DrawBitmap bmp = bmpCardBack;
								main.drawBitmapResizeWithoutRatio(canvas, bmp,
										mFlipAllLayout.posX[i], mFlipAllLayout.posY[i],
										ratioX, ratioY, mFlipAll.rotation[i], angle[i]);
							} else {
								DrawBitmap bmp = getDrawBitmapCard(mFlipAll.card[i]);
								main.drawBitmapResizeWithoutRatio(canvas, bmp,
										mFlipAllLayout.posX[i], mFlipAllLayout.posY[i],
										ratioX, ratioY, mFlipAll.rotation[i], angle[i]);
							}
						}
					}
					if (mFlipAll.type == AM_BACK || mFlipAll.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Clearing draw makes the first frame of the wait repaint the screen.
	 */
	void setMotionWait(long time) {
		mWait.time = time;
		mWait.draw = false;
	}
	
	/**
	 * Repaints once at the start of the wait and then just holds until the duration passes. A
	 * forced redraw request is consumed here, because checkInitDrawView lets animation frames
	 * through without drawing.
	 */
	boolean animationWait() {
		if (mWait.time <= 0) {
			return false;
		}
		if (initDrawViewFlg) {
			mWait.draw = false;
			initDrawViewFlg = false;
		}
		float ratio = anmManager.runningRate(mWait.time);
		drawMotionWait(mWait);
		// The frame after the time runs out still repaints (if a redraw was requested) before
		// returning false.
		if (ratio > 1) {
			return false;
		}
		mWait.draw = true;
		return true;
	}

	void drawMotionWait(MotionWait mWait) {
		if (mWait.draw) {
			return;
		}
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					drawLayout(canvas);
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Captures start and end positions now, so later changes to the source or target bitmaps do
	 * not affect the move. The layout is replaced under the holder lock because drawLayout may be
	 * reading it during a frame.
	 */
	void setMotionMove(Card card, DrawBitmap source, DrawBitmap target) {
		setMotionMove(card, source, target, AM_FRONT, false, 0, 0);
	}

	void setMotionMove(Card card, DrawBitmap source, DrawBitmap target, int type) {
		setMotionMove(card, source, target, type, false, 0, 0);
	}

	void setMotionMove(Card card, DrawBitmap source, DrawBitmap target, int type, boolean rotation, float angleFrom, float angleTo) {
		mMove.card = card;
		mMove.sx = source.getPosX();
		mMove.sy = source.getPosY();
		mMove.ex = target.getPosX();
		mMove.ey = target.getPosY();
		mMove.distance = getDistance(mMove.sx, mMove.sy, mMove.ex, mMove.ey);
		mMove.type = type;
		mMove.rotation = rotation;
		mMove.angleFrom = angleFrom;
		mMove.angleTo = angleTo;
		synchronized (main.getHolder()) {
			mMoveLayout = new MotionMoveLayout();
		}
	}
	
	/**
	 * Duration grows with distance in card widths. For example, motionTimeMove 65, distance 200
	 * and cardWidth 80 give 65 * 2.5 = 162. A move far shorter than a card width truncates to 0
	 * and ends at once.
	 */
	boolean animationMove() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mMove.distance == 0) {
			return false;
		}
		int time = (int)(motionTimeMove * (mMove.distance / cardWidth));
		if (time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mMove.ratio = 1;
		} else if (ratio < 0) {
			mMove.ratio = 0;
		} else {
			mMove.ratio = ratio;
		}
		drawMotionMove(mMove);
		return ! (ratio > 1);
	}
	
	/**
	 * Moving a card in AM_LAYOUT mode only updates mMoveLayout; the drawLayout call after it
	 * places the card.
	 */
	void drawMotionMove(MotionMove mMove) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMove.type == AM_FRONT) {
						drawLayout(canvas);
					}
					if (mMove.type == AM_LAYOUT) {
						setMotionMoveLayout(mMove.card, mMove.sx, mMove.ex, mMove.sy, mMove.ey,
								mMove.ratio, mMove.rotation, mMove.angleFrom, mMove.angleTo);
					} else {
						drawMotionCard(canvas, mMove.card, mMove.sx, mMove.ex, mMove.sy, mMove.ey,
								mMove.ratio, mMove.rotation, mMove.angleFrom, mMove.angleTo);
					}
					if (mMove.type == AM_BACK || mMove.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Convenience overloads. A time of 0 means the duration is derived from distance.
	 */
	void setMotionMoveAll(Card[] card, DrawBitmap[] source, DrawBitmap[] target) {
		setMotionMoveAll(card, source, target, AM_FRONT, null, null, null, 0);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int type) {
		setMotionMoveAll(card, source, target, type, null, null, null, 0);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int type, int time) {
		setMotionMoveAll(card, source, target, type, null, null, null, time);
	}

	/**
	 * Tracks the longest travel distance, which sets the shared duration unless a fixed time is
	 * given. The layout arrays are allocated to the card count under the holder lock, since
	 * drawLayout may read them.
	 */
	void setMotionMoveAll(Card[] card, DrawBitmap[] source, DrawBitmap[] target,
			int type, boolean[] rotation, float[] angleFrom, float[] angleTo, int time) {
		mMoveAll.card = new Card[card.length];
		mMoveAll.sx = new int[card.length];
		mMoveAll.sy = new int[card.length];
		mMoveAll.ex = new int[card.length];
		mMoveAll.ey = new int[card.length];
		mMoveAll.distance = new float[card.length];
		mMoveAll.rotation = new boolean[card.length];
		mMoveAll.angleFrom = new float[card.length];
		mMoveAll.angleTo = new float[card.length];
		float maxDistance = 0;
		for (int i = 0; i < card.length; i++) {
			mMoveAll.card[i] = card[i];
			mMoveAll.sx[i] = source[i].getPosX();
			mMoveAll.sy[i] = source[i].getPosY();
			mMoveAll.ex[i] = target[i].getPosX();
			mMoveAll.ey[i] = target[i].getPosY();
			mMoveAll.distance[i] = getDistance(mMoveAll.sx[i], mMoveAll.sy[i],
					mMoveAll.ex[i], mMoveAll.ey[i]);
			if (maxDistance < mMoveAll.distance[i]) {
				maxDistance = mMoveAll.distance[i];
			}
			if (rotation == null) {
				mMoveAll.rotation[i] = false;
			} else {
				mMoveAll.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				mMoveAll.angleFrom[i] = 0;
			} else {
				mMoveAll.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				mMoveAll.angleTo[i] = 0;
			} else {
				mMoveAll.angleTo[i] = angleTo[i];
			}
		}
		mMoveAll.maxDistance = maxDistance;
		mMoveAll.type = type;
		mMoveAll.maxTime = time;
		synchronized (main.getHolder()) {
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card.length];
			mMoveAllLayout.posX = new int[card.length];
			mMoveAllLayout.posY = new int[card.length];
			mMoveAllLayout.rotation = new boolean[card.length];
			mMoveAllLayout.angle = new float[card.length];
		}
	}
	
	/**
	 * Every card uses the same ratio, so all cards start and land together and shorter moves go
	 * slower. The duration is the fixed maxTime if set; otherwise it comes from the farthest card.
	 */
	boolean animationMoveAll() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mMoveAll.card.length == 0) {
			return false;
		}
		if (mMoveAll.maxDistance == 0) {
			return false;
		}
		int time = 0;
		if (mMoveAll.maxTime > 0) {
			time = mMoveAll.maxTime;
		} else {
			time = (int)(motionTimeMove * (mMoveAll.maxDistance / cardWidth));
			if (time <= 0) {
				return false;
			}
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mMoveAll.ratio = 1;
		} else if (ratio < 0) {
			mMoveAll.ratio = 0;
		} else {
			mMoveAll.ratio = ratio;
		}
		drawMotionMoveAll(mMoveAll);
		return ! (ratio > 1);
	}

	/**
	 * In AM_LAYOUT mode, card i's position goes to layout slot i, so slots follow input order.
	 */
	void drawMotionMoveAll(MotionMoveAll mMoveAll) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMoveAll.type == AM_FRONT) {
						drawLayout(canvas);
					}
					for (int i = 0; i < mMoveAll.card.length; i++) {
						if (mMoveAll.type == AM_LAYOUT) {
							setMotionMoveAllLayout(mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio, i,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						} else {
							drawMotionCard(canvas, mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						}
					}
					if (mMoveAll.type == AM_BACK || mMoveAll.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Same setup as setMotionMoveAll but without a fixed-time option.
	 */
	void setMotionMoveAllTypeB(Card[] card, DrawBitmap[] source, DrawBitmap[] target) {
		setMotionMoveAllTypeB(card, source, target, AM_FRONT, null, null, null);
	}

	void setMotionMoveAllTypeB(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int type) {
		setMotionMoveAllTypeB(card, source, target, type, null, null, null);
	}

	void setMotionMoveAllTypeB(Card[] card, DrawBitmap[] source, DrawBitmap[] target,
			int type, boolean[] rotation, float[] angleFrom, float[] angleTo) {
		mMoveAllTypeB.card = new Card[card.length];
		mMoveAllTypeB.sx = new int[card.length];
		mMoveAllTypeB.sy = new int[card.length];
		mMoveAllTypeB.ex = new int[card.length];
		mMoveAllTypeB.ey = new int[card.length];
		mMoveAllTypeB.distance = new float[card.length];
		mMoveAllTypeB.rotation = new boolean[card.length];
		mMoveAllTypeB.angleFrom = new float[card.length];
		mMoveAllTypeB.angleTo = new float[card.length];
		float maxDistance = 0;
		for (int i = 0; i < card.length; i++) {
			mMoveAllTypeB.card[i] = card[i];
			mMoveAllTypeB.sx[i] = source[i].getPosX();
			mMoveAllTypeB.sy[i] = source[i].getPosY();
			mMoveAllTypeB.ex[i] = target[i].getPosX();
			mMoveAllTypeB.ey[i] = target[i].getPosY();
			mMoveAllTypeB.distance[i] = getDistance(mMoveAllTypeB.sx[i], mMoveAllTypeB.sy[i],
					mMoveAllTypeB.ex[i], mMoveAllTypeB.ey[i]);
			if (maxDistance < mMoveAllTypeB.distance[i]) {
				maxDistance = mMoveAllTypeB.distance[i];
			}
			if (rotation == null) {
				mMoveAllTypeB.rotation[i] = false;
			} else {
				mMoveAllTypeB.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				mMoveAllTypeB.angleFrom[i] = 0;
			} else {
				mMoveAllTypeB.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				mMoveAllTypeB.angleTo[i] = 0;
			} else {
				mMoveAllTypeB.angleTo[i] = angleTo[i];
			}
		}
		mMoveAllTypeB.maxDistance = maxDistance;
		mMoveAllTypeB.type = type;
		synchronized (main.getHolder()) {
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card.length];
			mMoveAllLayout.posX = new int[card.length];
			mMoveAllLayout.posY = new int[card.length];
			mMoveAllLayout.rotation = new boolean[card.length];
			mMoveAllLayout.angle = new float[card.length];
		}
	}
	
	/**
	 * The overall duration comes from the farthest card, while drawMotionMoveAllTypeB gives each
	 * card a ratio from its own distance. All cards start together at equal speed and nearer ones
	 * arrive first. For example, at rate 100 with cardWidth 80, distances 80 and 160 give 65 and
	 * 130.
	 */
	boolean animationMoveAllTypeB() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mMoveAllTypeB.card.length == 0) {
			return false;
		}
		if (mMoveAllTypeB.maxDistance == 0) {
			return false;
		}
		int time = (int)(motionTimeMove * (mMoveAllTypeB.maxDistance / cardWidth));
		if (time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mMoveAllTypeB.ratio = 1;
		} else if (ratio < 0) {
			mMoveAllTypeB.ratio = 0;
		} else {
			mMoveAllTypeB.ratio = ratio;
		}
		drawMotionMoveAllTypeB(mMoveAllTypeB);
		return ! (ratio > 1);
	}

	void drawMotionMoveAllTypeB(MotionMoveAllTypeB mMoveAllTypeB) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMoveAllTypeB.type == AM_FRONT) {
						drawLayout(canvas);
					}
					for (int i = 0; i < mMoveAllTypeB.card.length; i++) {
						// A card with zero distance is treated as already arrived (ratio 1). The
						// others stay at 1 once their own duration has passed.
						int time = (int)(motionTimeMove * (mMoveAllTypeB.distance[i] / cardWidth));
						float ratio;
						if (time <= 0) {
							ratio = 1;
						} else {
							ratio = anmManager.runningRate(time);
							if (ratio >= 1) {
								ratio = 1;
							}
						}
						if (mMoveAllTypeB.type == AM_LAYOUT) {
							setMotionMoveAllLayout(mMoveAllTypeB.card[i], mMoveAllTypeB.sx[i], mMoveAllTypeB.ex[i],
									mMoveAllTypeB.sy[i], mMoveAllTypeB.ey[i], ratio, i,
									mMoveAllTypeB.rotation[i], mMoveAllTypeB.angleFrom[i], mMoveAllTypeB.angleTo[i]);
						} else {
							drawMotionCard(canvas, mMoveAllTypeB.card[i], mMoveAllTypeB.sx[i], mMoveAllTypeB.ex[i],
									mMoveAllTypeB.sy[i], mMoveAllTypeB.ey[i], ratio,
									mMoveAllTypeB.rotation[i], mMoveAllTypeB.angleFrom[i], mMoveAllTypeB.angleTo[i]);
						}
					}
					if (mMoveAllTypeB.type == AM_BACK || mMoveAllTypeB.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Same per-card setup as type B, plus a per-card ratio array that animationMoveAllTypeC fills
	 * each frame.
	 */
	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] source, DrawBitmap[] target) {
		setMotionMoveAllTypeC(card, source, target, AM_FRONT, null, null, null);
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int type) {
		setMotionMoveAllTypeC(card, source, target, type, null, null, null);
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] source, DrawBitmap[] target,
			int type, boolean[] rotation, float[] angleFrom, float[] angleTo) {
		mMoveAllTypeC.card = new Card[card.length];
		mMoveAllTypeC.sx = new int[card.length];
		mMoveAllTypeC.sy = new int[card.length];
		mMoveAllTypeC.ex = new int[card.length];
		mMoveAllTypeC.ey = new int[card.length];
		mMoveAllTypeC.distance = new float[card.length];
		mMoveAllTypeC.ratio = new float[card.length];
		mMoveAllTypeC.rotation = new boolean[card.length];
		mMoveAllTypeC.angleFrom = new float[card.length];
		mMoveAllTypeC.angleTo = new float[card.length];
		for (int i = 0; i < card.length; i++) {
			mMoveAllTypeC.card[i] = card[i];
			mMoveAllTypeC.sx[i] = source[i].getPosX();
			mMoveAllTypeC.sy[i] = source[i].getPosY();
			mMoveAllTypeC.ex[i] = target[i].getPosX();
			mMoveAllTypeC.ey[i] = target[i].getPosY();
			mMoveAllTypeC.distance[i] = getDistance(mMoveAllTypeC.sx[i], mMoveAllTypeC.sy[i],
					mMoveAllTypeC.ex[i], mMoveAllTypeC.ey[i]);
			if (rotation == null) {
				mMoveAllTypeC.rotation[i] = false;
			} else {
				mMoveAllTypeC.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				mMoveAllTypeC.angleFrom[i] = 0;
			} else {
				mMoveAllTypeC.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				mMoveAllTypeC.angleTo[i] = 0;
			} else {
				mMoveAllTypeC.angleTo[i] = angleTo[i];
			}
		}
		mMoveAllTypeC.type = type;
		synchronized (main.getHolder()) {
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card.length];
			mMoveAllLayout.posX = new int[card.length];
			mMoveAllLayout.posY = new int[card.length];
			mMoveAllLayout.rotation = new boolean[card.length];
			mMoveAllLayout.angle = new float[card.length];
		}
	}
	
	/**
	 * Staggered move: card i starts i * motionTimeMoveDelay after the first, each with a duration
	 * from its own distance. At rate 100, card 2 starts 300 later. It needs at least one nonzero
	 * distance and reports running while any delayed card has not arrived.
	 */
	boolean animationMoveAllTypeC() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mMoveAllTypeC.card.length == 0) {
			return false;
		}
		boolean nonZeroFlg = false;
		for (int i = 0; i < mMoveAllTypeC.distance.length; i++) {
			if (mMoveAllTypeC.distance[i] != 0) {
				nonZeroFlg = true;
			}
		}
		if (! nonZeroFlg) {
			return false;
		}
		boolean animationFlg = false;
		for (int i = 0; i < mMoveAllTypeC.card.length; i++) {
			int time = (int)(motionTimeMove * (mMoveAllTypeC.distance[i] / cardWidth));
			// Zero-distance cards count as arrived at once and never keep the animation running.
			if (time <= 0) {
				mMoveAllTypeC.ratio[i] = 1;
			} else {
				float ratio = anmManager.runningRateWithDelay(time, motionTimeMoveDelay * i);
				if (ratio < 1) {
					animationFlg = true;
				}
				if (ratio < 0) {
					ratio = 0;
				} else if (ratio > 1) {
					ratio = 1;
				}
				mMoveAllTypeC.ratio[i] = ratio;
			}
		}
		drawMotionMoveAllTypeC(mMoveAllTypeC);
		return animationFlg;
	}

	/**
	 * Arrived cards are drawn first in input order. Moving cards follow from last to first, so the
	 * lowest-index moving card ends on top. In AM_LAYOUT mode the layout slots follow this same
	 * order, not input order.
	 */
	void drawMotionMoveAllTypeC(MotionMoveAllTypeC mMoveAllTypeC) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMoveAllTypeC.type == AM_FRONT) {
						drawLayout(canvas);
					}
					int j = 0;
					for (int i = 0; i < mMoveAllTypeC.card.length; i++) {
						if (mMoveAllTypeC.ratio[i] == 1) {
							if (mMoveAllTypeC.type == AM_LAYOUT) {
								setMotionMoveAllLayout(mMoveAllTypeC.card[i], mMoveAllTypeC.sx[i],
										mMoveAllTypeC.ex[i], mMoveAllTypeC.sy[i], mMoveAllTypeC.ey[i],
										mMoveAllTypeC.ratio[i], j,
										mMoveAllTypeC.rotation[i], mMoveAllTypeC.angleFrom[i], mMoveAllTypeC.angleTo[i]);
								j++;
							} else {
								drawMotionCard(canvas, mMoveAllTypeC.card[i], mMoveAllTypeC.sx[i], mMoveAllTypeC.ex[i],
										mMoveAllTypeC.sy[i], mMoveAllTypeC.ey[i], mMoveAllTypeC.ratio[i],
										mMoveAllTypeC.rotation[i], mMoveAllTypeC.angleFrom[i], mMoveAllTypeC.angleTo[i]);
							}
						}
					}
					for (int i = mMoveAllTypeC.card.length - 1; i >= 0; i--) {
						if (mMoveAllTypeC.ratio[i] != 1) {
							if (mMoveAllTypeC.type == AM_LAYOUT) {
								setMotionMoveAllLayout(mMoveAllTypeC.card[i], mMoveAllTypeC.sx[i],
										mMoveAllTypeC.ex[i], mMoveAllTypeC.sy[i], mMoveAllTypeC.ey[i],
										mMoveAllTypeC.ratio[i], j,
										mMoveAllTypeC.rotation[i], mMoveAllTypeC.angleFrom[i], mMoveAllTypeC.angleTo[i]);
								j++;
							} else {
								drawMotionCard(canvas, mMoveAllTypeC.card[i], mMoveAllTypeC.sx[i], mMoveAllTypeC.ex[i],
										mMoveAllTypeC.sy[i], mMoveAllTypeC.ey[i], mMoveAllTypeC.ratio[i],
										mMoveAllTypeC.rotation[i], mMoveAllTypeC.angleFrom[i], mMoveAllTypeC.angleTo[i]);
							}
						}
					}
					if (mMoveAllTypeC.type == AM_BACK || mMoveAllTypeC.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Convenience overloads for a move where the caller gives each card's start delay in steps.
	 */
	void setMotionMoveAllTypeD(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int[] delay) {
		setMotionMoveAllTypeD(card, source, target, delay, AM_FRONT, null, null, null);
	}

	void setMotionMoveAllTypeD(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int[] delay, int type) {
		setMotionMoveAllTypeD(card, source, target, delay, type, null, null, null);
	}

	/**
	 * Copies each card's delay step. If delay is shorter than the card list, the remaining cards
	 * keep 0 and start at once.
	 */
	void setMotionMoveAllTypeD(Card[] card, DrawBitmap[] source, DrawBitmap[] target, int[] delay,
			int type, boolean[] rotation, float[] angleFrom, float[] angleTo) {
		mMoveAllTypeD.card = new Card[card.length];
		mMoveAllTypeD.sx = new int[card.length];
		mMoveAllTypeD.sy = new int[card.length];
		mMoveAllTypeD.ex = new int[card.length];
		mMoveAllTypeD.ey = new int[card.length];
		mMoveAllTypeD.distance = new float[card.length];
		mMoveAllTypeD.ratio = new float[card.length];
		mMoveAllTypeD.delay = new int[card.length];
		mMoveAllTypeD.rotation = new boolean[card.length];
		mMoveAllTypeD.angleFrom = new float[card.length];
		mMoveAllTypeD.angleTo = new float[card.length];
		for (int i = 0; i < card.length; i++) {
			mMoveAllTypeD.card[i] = card[i];
			mMoveAllTypeD.sx[i] = source[i].getPosX();
			mMoveAllTypeD.sy[i] = source[i].getPosY();
			mMoveAllTypeD.ex[i] = target[i].getPosX();
			mMoveAllTypeD.ey[i] = target[i].getPosY();
			mMoveAllTypeD.distance[i] = getDistance(mMoveAllTypeD.sx[i], mMoveAllTypeD.sy[i],
					mMoveAllTypeD.ex[i], mMoveAllTypeD.ey[i]);
			if (rotation == null) {
				mMoveAllTypeD.rotation[i] = false;
			} else {
				mMoveAllTypeD.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				mMoveAllTypeD.angleFrom[i] = 0;
			} else {
				mMoveAllTypeD.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				mMoveAllTypeD.angleTo[i] = 0;
			} else {
				mMoveAllTypeD.angleTo[i] = angleTo[i];
			}
		}
		mMoveAllTypeD.type = type;
		for (int i = 0; i < delay.length; i++) {
			mMoveAllTypeD.delay[i] = delay[i];
		}
		synchronized (main.getHolder()) {
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card.length];
			mMoveAllLayout.posX = new int[card.length];
			mMoveAllLayout.posY = new int[card.length];
			mMoveAllLayout.rotation = new boolean[card.length];
			mMoveAllLayout.angle = new float[card.length];
		}
	}
	
	/**
	 * Like type C, but card i waits delay[i] * motionTimeMoveDelay instead of i steps, so several
	 * cards can start together.
	 */
	boolean animationMoveAllTypeD() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mMoveAllTypeD.card.length == 0) {
			return false;
		}
		boolean nonZeroFlg = false;
		for (int i = 0; i < mMoveAllTypeD.distance.length; i++) {
			if (mMoveAllTypeD.distance[i] != 0) {
				nonZeroFlg = true;
			}
		}
		if (! nonZeroFlg) {
			return false;
		}
		boolean animationFlg = false;
		for (int i = 0; i < mMoveAllTypeD.card.length; i++) {
			int time = (int)(motionTimeMove * (mMoveAllTypeD.distance[i] / cardWidth));
			if (time <= 0) {
				mMoveAllTypeD.ratio[i] = 1;
			} else {
				float ratio = anmManager.runningRateWithDelay(time, motionTimeMoveDelay * mMoveAllTypeD.delay[i]);
				if (ratio < 1) {
					animationFlg = true;
				}
				if (ratio < 0) {
					ratio = 0;
				} else if (ratio > 1) {
					ratio = 1;
				}
				mMoveAllTypeD.ratio[i] = ratio;
			}
		}
		drawMotionMoveAllTypeD(mMoveAllTypeD);
		return animationFlg;
	}

	/**
	 * Same layering and layout slot order as drawMotionMoveAllTypeC.
	 */
	void drawMotionMoveAllTypeD(MotionMoveAllTypeD mMoveAllTypeD) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMoveAllTypeD.type == AM_FRONT) {
						drawLayout(canvas);
					}
					int j = 0;
					for (int i = 0; i < mMoveAllTypeD.card.length; i++) {
						if (mMoveAllTypeD.ratio[i] == 1) {
							if (mMoveAllTypeD.type == AM_LAYOUT) {
								setMotionMoveAllLayout(mMoveAllTypeD.card[i], mMoveAllTypeD.sx[i],
										mMoveAllTypeD.ex[i], mMoveAllTypeD.sy[i], mMoveAllTypeD.ey[i],
										mMoveAllTypeD.ratio[i], j,
										mMoveAllTypeD.rotation[i], mMoveAllTypeD.angleFrom[i], mMoveAllTypeD.angleTo[i]);
								j++;
							} else {
								drawMotionCard(canvas, mMoveAllTypeD.card[i], mMoveAllTypeD.sx[i], mMoveAllTypeD.ex[i],
										mMoveAllTypeD.sy[i], mMoveAllTypeD.ey[i], mMoveAllTypeD.ratio[i],
										mMoveAllTypeD.rotation[i], mMoveAllTypeD.angleFrom[i], mMoveAllTypeD.angleTo[i]);
							}
						}
					}
					for (int i = mMoveAllTypeD.card.length - 1; i >= 0; i--) {
						if (mMoveAllTypeD.ratio[i] != 1) {
							if (mMoveAllTypeD.type == AM_LAYOUT) {
								setMotionMoveAllLayout(mMoveAllTypeD.card[i], mMoveAllTypeD.sx[i],
										mMoveAllTypeD.ex[i], mMoveAllTypeD.sy[i], mMoveAllTypeD.ey[i],
										mMoveAllTypeD.ratio[i], j,
										mMoveAllTypeD.rotation[i], mMoveAllTypeD.angleFrom[i], mMoveAllTypeD.angleTo[i]);
								j++;
							} else {
								drawMotionCard(canvas, mMoveAllTypeD.card[i], mMoveAllTypeD.sx[i], mMoveAllTypeD.ex[i],
										mMoveAllTypeD.sy[i], mMoveAllTypeD.ey[i], mMoveAllTypeD.ratio[i],
										mMoveAllTypeD.rotation[i], mMoveAllTypeD.angleFrom[i], mMoveAllTypeD.angleTo[i]);
							}
						}
					}
					if (mMoveAllTypeD.type == AM_BACK || mMoveAllTypeD.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Default flip-and-move: front layer, no rotation, vertical axis.
	 */
	void setMotionFlipAndMove(Card card, DrawBitmap source, DrawBitmap target) {
		setMotionFlipAndMove(card, source, target, AM_FRONT, false, 0, 0, AXIS_VERTICAL);
	}
	
	void setMotionFlipAndMove(Card card, DrawBitmap source, DrawBitmap target, int type) {
		setMotionFlipAndMove(card, source, target, type, false, 0, 0, AXIS_VERTICAL);
	}
	
	void setMotionFlipAndMove(Card card, DrawBitmap source, DrawBitmap target,
			int type, boolean rotation, float angleFrom, float angleTo) {
		setMotionFlipAndMove(card, source, target, type, rotation, angleFrom, angleTo, AXIS_VERTICAL);
	}
	
	/**
	 * Captures the path and allocates both a move layout and a flip layout, because each frame the
	 * flip is computed at the moving position.
	 */
	void setMotionFlipAndMove(Card card, DrawBitmap source, DrawBitmap target,
			int type, boolean rotation, float angleFrom, float angleTo, int axis) {
		mFlipAndMove.card = card;
		mFlipAndMove.sx = source.getPosX();
		mFlipAndMove.sy = source.getPosY();
		mFlipAndMove.ex = target.getPosX();
		mFlipAndMove.ey = target.getPosY();
		mFlipAndMove.distance = getDistance(mFlipAndMove.sx, mFlipAndMove.sy,
				mFlipAndMove.ex, mFlipAndMove.ey);
		mFlipAndMove.type = type;
		mFlipAndMove.rotation = rotation;
		mFlipAndMove.angleFrom = angleFrom;
		mFlipAndMove.angleTo = angleTo;
		mFlipAndMove.axis = axis;
		mMoveLayout = new MotionMoveLayout();
		mFlipLayout = new MotionFlipLayout();
	}

	/**
	 * The duration is the fixed flip time whatever the distance, so the card flips and travels
	 * over the same span.
	 */
	boolean animationFlipAndMove() {
		setMotion();
		if (motionTimeFlip == 0) {
			return false;
		}
		float ratio = anmManager.runningRate(motionTimeFlip);
		if (ratio > 1) {
			mFlipAndMove.ratio = 1;
		} else if (ratio < 0) {
			mFlipAndMove.ratio = 0;
		} else {
			mFlipAndMove.ratio = ratio;
		}
		drawMotionFlipAndMove(mFlipAndMove);
		return ! (ratio > 1);
	}
	
	/**
	 * The move layout is computed first; its interpolated position becomes the fixed point for the
	 * flip layout, so the card narrows and widens around where it currently is.
	 */
	void drawMotionFlipAndMove(MotionFlipAndMove mFlipAndMove) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mFlipAndMove.type == AM_FRONT) {
						drawLayout(canvas);
					}
					setMotionMoveLayout(mFlipAndMove.card, mFlipAndMove.sx, mFlipAndMove.ex,
							mFlipAndMove.sy, mFlipAndMove.ey, mFlipAndMove.ratio, mFlipAndMove.rotation,
							mFlipAndMove.angleFrom, mFlipAndMove.angleTo);
					setMotionFlipLayout(mFlipAndMove.card, mMoveLayout.posX, mMoveLayout.posY,
							mFlipAndMove.ratio, mFlipAndMove.rotation, mFlipAndMove.angleFrom,
							mFlipAndMove.angleTo, mFlipAndMove.axis);
					if (mFlipAndMove.type != AM_LAYOUT) {
						float angle = getAngle(mFlipAndMove.angleFrom, mFlipAndMove.angleTo, mFlipAndMove.ratio);
						float ratioX, ratioY;
						if (mFlipAndMove.axis == AXIS_VERTICAL) {
							ratioX = mFlipLayout.rate;
							ratioY = 1;
						} else {
							ratioX = 1;
							ratioY = mFlipLayout.rate;
						}
						if (mFlipLayout.reverse) {
							DrawBitmap bmp = bmpCardBack;
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									ratioX, ratioY, mFlipAndMove.rotation, angle);
						} else {
							DrawBitmap bmp = getDrawBitmapCard(mFlipAndMove.card);
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									ratioX, ratioY, mFlipAndMove.rotation, angle);
						}
					}
					if (mFlipAndMove.type == AM_BACK || mFlipAndMove.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Default axis is vertical.
	 */
	void setMotionFlipAndMoveAll(Card card1, DrawBitmap source1, DrawBitmap target1, int type, boolean rotation,
			float angleFrom, float angleTo, Card[] card2, DrawBitmap[] source2, DrawBitmap[] target2,
			boolean rotateAll, float angle) {
		setMotionFlipAndMoveAll(card1, source1, target1, type, rotation, angleFrom, angleTo,
				card2, source2, target2, rotateAll, angle, AXIS_VERTICAL);
	}
			
	/**
	 * One card flips while travelling and a group moves with it. With rotateAll, every group card
	 * gets the same fixed angle (from equals to, so none spin); without it, none rotate.
	 */
	void setMotionFlipAndMoveAll(Card card1, DrawBitmap source1, DrawBitmap target1, int type, boolean rotation,
			float angleFrom, float angleTo, Card[] card2, DrawBitmap[] source2, DrawBitmap[] target2,
			boolean rotateAll, float angle, int axis) {
		mFlipAndMove.card = card1;
		mFlipAndMove.sx = source1.getPosX();
		mFlipAndMove.sy = source1.getPosY();
		mFlipAndMove.ex = target1.getPosX();
		mFlipAndMove.ey = target1.getPosY();
		mFlipAndMove.distance = getDistance(mFlipAndMove.sx, mFlipAndMove.sy,
				mFlipAndMove.ex, mFlipAndMove.ey);
		mFlipAndMove.type = type;
		mFlipAndMove.rotation = rotation;
		mFlipAndMove.angleFrom = angleFrom;
		mFlipAndMove.angleTo = angleTo;
		mFlipAndMove.axis = axis;
		mMoveAll.card = new Card[card2.length];
		mMoveAll.sx = new int[card2.length];
		mMoveAll.sy = new int[card2.length];
		mMoveAll.ex = new int[card2.length];
		mMoveAll.ey = new int[card2.length];
		mMoveAll.distance = new float[card2.length];
		mMoveAll.rotation = new boolean[card2.length];
		mMoveAll.angleFrom = new float[card2.length];
		mMoveAll.angleTo = new float[card2.length];
		float maxDistance = 0;
		for (int i = 0; i < card2.length; i++) {
			mMoveAll.card[i] = card2[i];
			mMoveAll.sx[i] = source2[i].getPosX();
			mMoveAll.sy[i] = source2[i].getPosY();
			mMoveAll.ex[i] = target2[i].getPosX();
			mMoveAll.ey[i] = target2[i].getPosY();
			mMoveAll.distance[i] = getDistance(mMoveAll.sx[i], mMoveAll.sy[i],
					mMoveAll.ex[i], mMoveAll.ey[i]);
			if (maxDistance < mMoveAll.distance[i]) {
				maxDistance = mMoveAll.distance[i];
			}
			if (! rotateAll) {
				mMoveAll.rotation[i] = false;
				mMoveAll.angleFrom[i] = 0;
				mMoveAll.angleTo[i] = 0;
			} else {
				mMoveAll.rotation[i] = true;
				mMoveAll.angleFrom[i] = angle;
				mMoveAll.angleTo[i] = angle;
			}
		}
		mMoveAll.maxDistance = maxDistance;
		mMoveAll.type = type;
		synchronized (main.getHolder()) {
			mMoveLayout = new MotionMoveLayout();
			mFlipLayout = new MotionFlipLayout();
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card2.length];
			mMoveAllLayout.posX = new int[card2.length];
			mMoveAllLayout.posY = new int[card2.length];
			mMoveAllLayout.rotation = new boolean[card2.length];
			mMoveAllLayout.angle = new float[card2.length];
		}
	}

	/**
	 * Flip and group share one ratio with the flip's duration. With the animation rate at 0 every
	 * motion time is 0, so the check here ends the animation at once.
	 */
	boolean animationFlipAndMoveAll() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		float ratio = anmManager.runningRate(motionTimeFlip);
		if (ratio > 1) {
			mFlipAndMove.ratio = 1;
		} else if (ratio < 0) {
			mFlipAndMove.ratio = 0;
		} else {
			mFlipAndMove.ratio = ratio;
		}
		mMoveAll.ratio = mFlipAndMove.ratio;
		drawMotionFlipAndMoveAll(mFlipAndMove, mMoveAll);
		return ! (ratio > 1);
	}
	
	/**
	 * The flipping card is handled first and then the group. The flipping card's type also decides
	 * whether the layout goes under or over everything.
	 */
	void drawMotionFlipAndMoveAll(MotionFlipAndMove mFlipAndMove, MotionMoveAll mMoveAll) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mFlipAndMove.type == AM_FRONT) {
						drawLayout(canvas);
					}
					setMotionMoveLayout(mFlipAndMove.card, mFlipAndMove.sx, mFlipAndMove.ex,
							mFlipAndMove.sy, mFlipAndMove.ey, mFlipAndMove.ratio, mFlipAndMove.rotation,
							mFlipAndMove.angleFrom, mFlipAndMove.angleTo);
					setMotionFlipLayout(mFlipAndMove.card, mMoveLayout.posX, mMoveLayout.posY,
							mFlipAndMove.ratio, mFlipAndMove.rotation, mFlipAndMove.angleFrom,
							mFlipAndMove.angleTo, mFlipAndMove.axis);
					if (mFlipAndMove.type != AM_LAYOUT) {
						float angle = getAngle(mFlipAndMove.angleFrom, mFlipAndMove.angleTo, mFlipAndMove.ratio);
						float ratioX, ratioY;
						if (mFlipAndMove.axis == AXIS_VERTICAL) {
							ratioX = mFlipLayout.rate;
							ratioY = 1;
						} else {
							ratioX = 1;
							ratioY = mFlipLayout.rate;
						}
						if (mFlipLayout.reverse) {
							DrawBitmap bmp = bmpCardBack;
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									ratioX, ratioY, mFlipAndMove.rotation, angle);
						} else {
							DrawBitmap bmp = getDrawBitmapCard(mFlipAndMove.card);
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									ratioX, ratioY, mFlipAndMove.rotation, angle);
						}
					}
					for (int i = 0; i < mMoveAll.card.length; i++) {
						if (mMoveAll.type == AM_LAYOUT) {
							setMotionMoveAllLayout(mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio, i,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						} else {
							drawMotionCard(canvas, mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						}
					}
					if (mFlipAndMove.type == AM_BACK || mFlipAndMove.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Fans a pile out or gathers it. With front set, every card starts at rep and card i ends at
	 * rep + i * (diffX, diffY), so diffX 20 puts card 3 60 px to the right. Otherwise each card
	 * starts fanned and ends at rep. Card 0 never moves.
	 */
	void setMotionSlide(Card[] card, DrawBitmap rep, int diffX, int diffY, boolean front) {
		mSlide.card = new Card[card.length];
		mSlide.sx = new int[card.length];
		mSlide.sy = new int[card.length];
		mSlide.ex = new int[card.length];
		mSlide.ey = new int[card.length];
		mSlide.distance = new float[card.length];
		float maxDistance = 0;
		for (int i = 0; i < card.length; i++) {
			mSlide.card[i] = card[i];
			if (front) {
				mSlide.sx[i] = rep.getPosX();
				mSlide.sy[i] = rep.getPosY();
				mSlide.ex[i] = rep.getPosX() + diffX * i;
				mSlide.ey[i] = rep.getPosY() + diffY * i;
			} else {
				mSlide.sx[i] = rep.getPosX() + diffX * i;
				mSlide.sy[i] = rep.getPosY() + diffY * i;
				mSlide.ex[i] = rep.getPosX();
				mSlide.ey[i] = rep.getPosY();
			}
			mSlide.distance[i] = getDistance(mSlide.sx[i], mSlide.sy[i],
					mSlide.ex[i], mSlide.ey[i]);
			if (maxDistance < mSlide.distance[i]) {
				maxDistance = mSlide.distance[i];
			}
		}
		mSlide.maxDistance = maxDistance;
	}
	
	/**
	 * The duration comes from the farthest card, using the slide time per card width, and all
	 * cards share the ratio. An empty slide ends at once.
	 */
	boolean animationSlide() {
		setMotion();
		if (motionTimeSlide == 0) {
			return false;
		}
		if (mSlide.card.length == 0) {
			return false;
		}
		int time = (int)(motionTimeSlide * (mSlide.maxDistance / cardWidth));
		if (time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mSlide.ratio = 1;
		} else if (ratio < 0) {
			mSlide.ratio = 0;
		} else {
			mSlide.ratio = ratio;
		}
		drawMotionSlide(mSlide);
		return ! (ratio > 1);
	}

	/**
	 * Always draws the layout first and the sliding cards on top, in input order.
	 */
	void drawMotionSlide(MotionSlide mSlide) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					drawLayout(canvas);
					for (int i = 0; i < mSlide.card.length; i++) {
						drawMotionCard(canvas, mSlide.card[i], mSlide.sx[i], mSlide.ex[i], mSlide.sy[i], mSlide.ey[i], mSlide.ratio);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Linear interpolation from the start point to the end point. For example, sx 100, ex 300 and
	 * ratio 0.25 give x 150. A card with getReverse set shows the back image.
	 */
	void drawMotionCard(Canvas canvas, Card card, int sx, int ex, int sy, int ey, float ratio) {
		drawMotionCard(canvas, card, sx, ex, sy, ey, ratio, false, 0, 0);
	}
	
	void drawMotionCard(Canvas canvas, Card card, int sx, int ex, int sy, int ey, float ratio,
			boolean rotation, float angleFrom, float angleTo) {
		int x = (int)((ex - sx) * ratio);
		int y = (int)((ey - sy) * ratio);
		if (card.getReverse()) {
			drawBitmapWithoutRatio(canvas, bmpCardBack, x + sx, y + sy, ratio, rotation, angleFrom, angleTo);
		} else {
			DrawBitmap bmp = getDrawBitmapCard(card);
			drawBitmapWithoutRatio(canvas, bmp, x + sx, y + sy, ratio, rotation, angleFrom, angleTo);
		}
	}

	/**
	 * The angle uses a ratio capped at 1, so the rotation cannot overshoot angleTo.
	 */
	void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap bmp, int x, int y,
			float ratio, boolean rotation, float angleFrom, float angleTo) {
		if (rotation) {
			float angle = getAngle(angleFrom, angleTo, ratio > 1 ? 1 : ratio);
			main.drawBitmapRotateWithoutRatio(canvas, bmp, x, y, angle);
		} else {
			main.drawBitmapWithoutRatio(canvas, bmp, x, y);
		}
	}
	
	/**
	 * For a card with getReverse set, the back shows while ratio < 0.5 and the face after that;
	 * for other cards the ratio is mirrored, so the face shows first. rate shrinks from 1 to 0 and
	 * then grows back. For example, ratio 0.25 gives the back at rate 0.5. The offset (1 - rate) *
	 * baseWidth keeps the narrowed card centred; with cardWidth 80, angle 0 and rate 0.5 it is 20
	 * px.
	 */
	void setMotionFlipLayout(Card card, int x, int y, float ratio, boolean rotation,
			float angleFrom, float angleTo, int axis) {
		if (! card.getReverse()) {
			ratio = 1 - ratio;
		}
		float angle = getAngle(angleFrom, angleTo, ratio);
		int baseWidth = getFlipBaseWidth(angle);
		if (0.5f > ratio) {
			float rate = (0.5f - ratio) / 0.5f;
			mFlipLayout.card = card;
			// On a rotated card the centring offset is split into cosine and sine parts along the
			// card's turned axes.
			if (axis == AXIS_VERTICAL) {
				mFlipLayout.posX = x + getFlipDiffCos(baseWidth, angle, rate);
				mFlipLayout.posY = y + getFlipDiffSin(baseWidth, angle, rate);
			} else {
				mFlipLayout.posX = x + getFlipDiffSin(baseWidth, angle, rate);
				mFlipLayout.posY = y + getFlipDiffCos(baseWidth, angle, rate);
			}
			mFlipLayout.rate = rate;
			mFlipLayout.reverse = true;
			mFlipLayout.rotation = rotation;
			mFlipLayout.angle = angle;
			mFlipLayout.axis = axis;
		} else {
			float rate = (ratio - 0.5f) / 0.5f;
			mFlipLayout.card = card;
			if (axis == AXIS_VERTICAL) {
				mFlipLayout.posX = x + getFlipDiffCos(baseWidth, angle, rate);
				mFlipLayout.posY = y + getFlipDiffSin(baseWidth, angle, rate);
			} else {
				mFlipLayout.posX = x + getFlipDiffSin(baseWidth, angle, rate);
				mFlipLayout.posY = y + getFlipDiffCos(baseWidth, angle, rate);
			}
			mFlipLayout.rate = rate;
			mFlipLayout.reverse = false;
			mFlipLayout.rotation = rotation;
			mFlipLayout.angle = angle;
			mFlipLayout.axis = axis;
		}
	}

	/**
	 * The side shown is decided by the first card alone, and rate and reverse are shared by all
	 * cards. A mixed group therefore flips in step. The arrays are reallocated every frame.
	 */
	void setMotionFlipAllLayout(Card[] card, int[] sx, int[] sy, float ratio,
			boolean[] rotation, float[] angleFrom, float[] angleTo, int[] axis) {
		if (! card[0].getReverse()) {
			ratio = 1 - ratio;
		}
		mFlipAllLayout.card = new Card[card.length];
		mFlipAllLayout.posX = new int[card.length];
		mFlipAllLayout.posY = new int[card.length];
		mFlipAllLayout.rotation = new boolean[card.length];
		mFlipAllLayout.angle = new float[card.length];
		mFlipAllLayout.axis = new int[card.length];
		for (int i = 0; i < card.length; i++) {
			float angle = getAngle(angleFrom[i], angleTo[i], ratio);
			int baseWidth = getFlipBaseWidth(angle);
			if (0.5f > ratio) {
				float rate = (0.5f - ratio) / 0.5f;
				mFlipAllLayout.card[i] = card[i];
				if (axis[i] == AXIS_VERTICAL) {
					mFlipAllLayout.posX[i] = sx[i] + getFlipDiffCos(baseWidth, angle, rate);
					mFlipAllLayout.posY[i] = sy[i] + getFlipDiffSin(baseWidth, angle, rate);
				} else {
					mFlipAllLayout.posX[i] = sx[i] + getFlipDiffSin(baseWidth, angle, rate);
					mFlipAllLayout.posY[i] = sy[i] + getFlipDiffCos(baseWidth, angle, rate);
				}
				mFlipAllLayout.rate = rate;
				mFlipAllLayout.reverse = true;
				mFlipAllLayout.rotation[i] = rotation[i];
				mFlipAllLayout.angle[i] = angle;
				mFlipAllLayout.axis[i] = axis[i];
			} else {
				float rate = (ratio - 0.5f) / 0.5f;
				mFlipAllLayout.card[i] = card[i];
				if (axis[i] == AXIS_VERTICAL) {
					mFlipAllLayout.posX[i] = sx[i] + getFlipDiffCos(baseWidth, angle, rate);
					mFlipAllLayout.posY[i] = sy[i] + getFlipDiffSin(baseWidth, angle, rate);
				} else {
					mFlipAllLayout.posX[i] = sx[i] + getFlipDiffSin(baseWidth, angle, rate);
					mFlipAllLayout.posY[i] = sy[i] + getFlipDiffCos(baseWidth, angle, rate);
				}
				mFlipAllLayout.rate = rate;
				mFlipAllLayout.reverse = false;
				mFlipAllLayout.rotation[i] = rotation[i];
				mFlipAllLayout.angle[i] = angle;
				mFlipAllLayout.axis[i] = axis[i];
			}
		}
	}

	/**
	 * Stores the interpolated position and angle for drawLayout.
	 */
	void setMotionMoveLayout(Card card, int sx, int ex, int sy, int ey, float ratio,
			boolean rotation, float angleFrom, float angleTo) {
		mMoveLayout.card = card;
		mMoveLayout.posX = sx + (int)((ex - sx) * ratio);
		mMoveLayout.posY = sy + (int)((ey - sy) * ratio);
		mMoveLayout.rotation = rotation;
		mMoveLayout.angle = getAngle(angleFrom, angleTo, ratio);
	}
	
	/**
	 * index must be within the arrays allocated by the matching setMotion* call.
	 */
	void setMotionMoveAllLayout(Card card, int sx, int ex, int sy, int ey, float ratio, int index,
			boolean rotation, float angleFrom, float angleTo) {
		mMoveAllLayout.card[index] = card;
		mMoveAllLayout.posX[index] = sx + (int)((ex - sx) * ratio);
		mMoveAllLayout.posY[index] = sy + (int)((ey - sy) * ratio);
		mMoveAllLayout.rotation[index] = rotation;
		mMoveAllLayout.angle[index] = getAngle(angleFrom, angleTo, ratio);
	}

	/**
	 * Done under the holder lock so that drawLayout never sees a half-cleared set of layouts.
	 */
	void initMotionLayout() {
		synchronized (main.getHolder()) {
			mFlipLayout = null;
			mFlipAllLayout = null;
			mMoveLayout = null;
			mMoveAllLayout = null;
		}
	}

	/**
	 * Straight-line distance. For example, (0, 0) to (30, 40) gives 50.
	 */
	float getDistance(int sx, int sy, int ex, int ey) {
		return (float)Math.sqrt((sx - ex) * (sx - ex) + (sy - ey) * (sy - ey));
	}

	/**
	 * The angle's sign is ignored and the result is scaled by 1 - ratio, so it reaches 0 when the
	 * card shows at full width.
	 */
	int getFlipDiffCos(int baseWidth, float angle, float ratio) {
		if (angle < 0) {
			angle = -angle;
		}
		return (int)((float)Math.abs(Math.cos(Math.toRadians(angle)) * baseWidth) * (1 - ratio));
	}
	
	int getFlipDiffSin(int baseWidth, float angle, float ratio) {
		if (angle < 0) {
			angle = -angle;
		}
		return (int)((float)Math.abs(Math.sin(Math.toRadians(angle)) * baseWidth) * (1 - ratio));
	}
	
	/**
	 * Linear blend. For example, from 0 to 90 at ratio 0.5 gives 45.
	 */
	float getAngle(float angleFrom, float angleTo, float ratio) {
		return angleFrom + (angleTo - angleFrom) * ratio;
	}

	/**
	 * Half the card width is the flip's centring distance. With zoom on, it stretches as the card
	 * turns, by the screen's Y/X scale ratio. For example, with a ratio of 1.5 at 90 degrees it
	 * becomes cardWidth * 1.5 / 2; at 0 degrees it stays half the width.
	 */
	int getFlipBaseWidth(float angle) {
		if (main.settings.getZoom() == GameSettings.ZOOM_DISABLE) {
			return (int)(cardWidth / 2f);
		} else {
			float max = main.getRatioY() / main.getRatioX();
			float rate = (max - 1) * Math.abs((float)Math.sin(Math.toRadians(angle))) + 1;
			return (int)(cardWidth * rate / 2f);
		}
	}

	/**
	 * Convenience overloads without zoom (scale 1 to 1).
	 */
	void setMotionMoveImage(DrawBitmap bmp, DrawBitmap source, DrawBitmap target, int time) {
		setMotionMoveImage(bmp, source, target, time, AM_FRONT, false, 1f, 1f);
	}

	void setMotionMoveImage(DrawBitmap bmp, DrawBitmap source, DrawBitmap target, int time, int type) {
		setMotionMoveImage(bmp, source, target, time, type, false, 1f, 1f);
	}

	/**
	 * time is the duration per card width of distance, the same scaling that card moves use.
	 */
	void setMotionMoveImage(DrawBitmap bmp, DrawBitmap source, DrawBitmap target, int time, int type,
			boolean zoom, float zoomFrom, float zoomTo) {
		mMoveImage.bmp = bmp;
		mMoveImage.sx = source.getPosX();
		mMoveImage.sy = source.getPosY();
		mMoveImage.ex = target.getPosX();
		mMoveImage.ey = target.getPosY();
		mMoveImage.distance = getDistance(mMoveImage.sx, mMoveImage.sy, mMoveImage.ex, mMoveImage.ey);
		mMoveImage.time = time;
		mMoveImage.type = type;
		mMoveImage.zoom = zoom;
		mMoveImage.zoomFrom = zoomFrom;
		mMoveImage.zoomTo = zoomTo;
	}
	
	/**
	 * Duration scales with distance like a card move but uses the caller's time rather than the
	 * animation setting. Zero time or zero distance ends at once.
	 */
	boolean animationMoveImage() {
		setMotion();
		if (mMoveImage.time == 0) {
			return false;
		}
		if (mMoveImage.distance == 0) {
			return false;
		}
		int time = (int)(mMoveImage.time * (mMoveImage.distance / cardWidth));
		if (time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mMoveImage.ratio = 1;
		} else if (ratio < 0) {
			mMoveImage.ratio = 0;
		} else {
			mMoveImage.ratio = ratio;
		}
		drawMotionMoveImage(mMoveImage);
		return ! (ratio > 1);
	}
	
	void drawMotionMoveImage(MotionMoveImage mMoveImage) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMoveImage.type == AM_FRONT) {
						drawLayout(canvas);
					}
					drawMotionImage(canvas, mMoveImage.bmp, mMoveImage.sx, mMoveImage.ex,
							mMoveImage.sy, mMoveImage.ey, mMoveImage.ratio, mMoveImage.zoom,
							mMoveImage.zoomFrom, mMoveImage.zoomTo);
					if (mMoveImage.type == AM_BACK || mMoveImage.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Without zoom the image just moves. With zoom, the scale is interpolated and half the size
	 * change is subtracted from the position, so the image grows about its centre. For example,
	 * width 100 at scale 1.2 shifts left by int(10.5) = 10.
	 */
	void drawMotionImage(Canvas canvas, DrawBitmap bmp, int sx, int ex, int sy, int ey,
			float ratio, boolean zoom, float zoomFrom, float zoomTo) {
		int x = (int)((ex - sx) * ratio);
		int y = (int)((ey - sy) * ratio);
		if (! zoom) {
			main.drawBitmapWithoutRatio(canvas, bmp, x + sx, y + sy);
		} else {
			float ratio2 = zoomFrom + (zoomTo - zoomFrom) * ratio;
			float diff2 = ratio2 - 1;
			int offsetX = x - (int)(diff2 * bmp.getWidth() / 2f + 0.5f);
			int offsetY = y - (int)(diff2 * bmp.getHeight() / 2f + 0.5f);
			main.drawBitmapResizeWithoutRatio(canvas, bmp, offsetX + sx, offsetY + sy, ratio2, ratio2);
		}
	}
	
	/**
	 * Default layer is the front.
	 */
	void setMotionFlashImage(DrawBitmap[] bmp, DrawBitmap[] target, int time, int interval) {
		setMotionFlashImage(bmp, target, time, interval, AM_FRONT);
	}
	
	/**
	 * Records a fixed position for each image from the matching target; target must be at least as
	 * long as bmp.
	 */
	void setMotionFlashImage(DrawBitmap[] bmp, DrawBitmap[] target, int time, int interval, int type) {
		mFlashImage.bmp = new DrawBitmap[bmp.length];
		mFlashImage.x = new int[bmp.length];
		mFlashImage.y = new int[bmp.length];
		for (int i = 0; i < bmp.length; i++) {
			mFlashImage.bmp[i] = bmp[i];
			mFlashImage.x[i] = target[i].getPosX();
			mFlashImage.y[i] = target[i].getPosY();
		}
		mFlashImage.time = time;
		mFlashImage.interval = interval;
		mFlashImage.type = type;
	}
	
	/**
	 * The total time is used as given and is not scaled by the animation setting. A time of 0 or
	 * less ends at once.
	 */
	boolean animationFlashImage() {
		if (mFlashImage.time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(mFlashImage.time);
		if (ratio > 1) {
			mFlashImage.ratio = 1;
		} else if (ratio < 0) {
			mFlashImage.ratio = 0;
		} else {
			mFlashImage.ratio = ratio;
		}
		drawMotionFlashImage(mFlashImage);
		return ! (ratio > 1);
	}
	
	/**
	 * Images show during even-numbered intervals and hide during odd ones. For example, time 1000,
	 * interval 250 and ratio 0.3 give 300 / 250 = 1, so they are hidden. AM_LAYOUT gets no
	 * drawLayout call here.
	 */
	void drawMotionFlashImage(MotionFlashImage mFlashImage) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mFlashImage.type == AM_FRONT) {
						drawLayout(canvas);
					}
					if (((int)(mFlashImage.ratio * mFlashImage.time / mFlashImage.interval)) % 2 == 0) {
						for (int i = 0; i < mFlashImage.bmp.length; i++) {
							main.drawBitmapWithoutRatio(canvas, mFlashImage.bmp[i],
									mFlashImage.x[i], mFlashImage.y[i]);
						}
					}
					if (mFlashImage.type == AM_BACK) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * One card travels while a group moves with it in lockstep. With rotateAll, every group card
	 * gets the same fixed angle; without it, none rotate.
	 */
	void setMotionPlayCard(Card card1, DrawBitmap source1, DrawBitmap target1, int type,
			boolean rotation, float angleFrom, float angleTo, Card[] card2, DrawBitmap[] source2,
			DrawBitmap[] target2, boolean rotateAll, float angle) {
		mMove.card = card1;
		mMove.sx = source1.getPosX();
		mMove.sy = source1.getPosY();
		mMove.ex = target1.getPosX();
		mMove.ey = target1.getPosY();
		mMove.distance = getDistance(mMove.sx, mMove.sy,
				mMove.ex, mMove.ey);
		mMove.type = type;
		mMove.rotation = rotation;
		mMove.angleFrom = angleFrom;
		mMove.angleTo = angleTo;
		mMoveAll.card = new Card[card2.length];
		mMoveAll.sx = new int[card2.length];
		mMoveAll.sy = new int[card2.length];
		mMoveAll.ex = new int[card2.length];
		mMoveAll.ey = new int[card2.length];
		mMoveAll.distance = new float[card2.length];
		mMoveAll.rotation = new boolean[card2.length];
		mMoveAll.angleFrom = new float[card2.length];
		mMoveAll.angleTo = new float[card2.length];
		float maxDistance = 0;
		for (int i = 0; i < card2.length; i++) {
			mMoveAll.card[i] = card2[i];
			mMoveAll.sx[i] = source2[i].getPosX();
			mMoveAll.sy[i] = source2[i].getPosY();
			mMoveAll.ex[i] = target2[i].getPosX();
			mMoveAll.ey[i] = target2[i].getPosY();
			mMoveAll.distance[i] = getDistance(mMoveAll.sx[i], mMoveAll.sy[i],
					mMoveAll.ex[i], mMoveAll.ey[i]);
			if (maxDistance < mMoveAll.distance[i]) {
				maxDistance = mMoveAll.distance[i];
			}
			if (! rotateAll) {
				mMoveAll.rotation[i] = false;
				mMoveAll.angleFrom[i] = 0;
				mMoveAll.angleTo[i] = 0;
			} else {
				mMoveAll.rotation[i] = true;
				mMoveAll.angleFrom[i] = angle;
				mMoveAll.angleTo[i] = angle;
			}
		}
		mMoveAll.maxDistance = maxDistance;
		mMoveAll.type = type;
		synchronized (main.getHolder()) {
			mMoveLayout = new MotionMoveLayout();
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card2.length];
			mMoveAllLayout.posX = new int[card2.length];
			mMoveAllLayout.posY = new int[card2.length];
			mMoveAllLayout.rotation = new boolean[card2.length];
			mMoveAllLayout.angle = new float[card2.length];
		}
	}
	
	/**
	 * The duration comes from the lead card's distance only, and the group shares its ratio. A
	 * lead card that does not move ends the animation even if the group would have moved.
	 */
	boolean animationPlayCard() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mMove.distance == 0) {
			return false;
		}
		int time = (int)(motionTimeMove * (mMove.distance / cardWidth));
		if (time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mMove.ratio = 1;
		} else if (ratio < 0) {
			mMove.ratio = 0;
		} else {
			mMove.ratio = ratio;
		}
		mMoveAll.ratio = mMove.ratio;
		drawMotionPlayCard(mMove, mMoveAll);
		return ! (ratio > 1);
	}
	
	/**
	 * The lead card is handled first and then the group; the lead card's type decides the layout
	 * layering.
	 */
	void drawMotionPlayCard(MotionMove mMove, MotionMoveAll mMoveAll) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mMove.type == AM_FRONT) {
						drawLayout(canvas);
					}
					if (mMove.type == AM_LAYOUT) {
						setMotionMoveLayout(mMove.card, mMove.sx, mMove.ex, mMove.sy, mMove.ey,
								mMove.ratio, mMove.rotation, mMove.angleFrom, mMove.angleTo);
					} else {
						drawMotionCard(canvas, mMove.card, mMove.sx, mMove.ex, mMove.sy, mMove.ey,
								mMove.ratio, mMove.rotation, mMove.angleFrom, mMove.angleTo);
					}
					for (int i = 0; i < mMoveAll.card.length; i++) {
						if (mMoveAll.type == AM_LAYOUT) {
							setMotionMoveAllLayout(mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio, i,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						} else {
							drawMotionCard(canvas, mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						}
					}
					if (mMove.type == AM_BACK || mMove.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Same as setMotionFlipAndMoveAll but with the axis fixed to vertical.
	 */
	void setMotionPlayCardFlip(Card card1, DrawBitmap source1, DrawBitmap target1, int type, boolean rotation,
			float angleFrom, float angleTo, Card[] card2, DrawBitmap[] source2, DrawBitmap[] target2,
			boolean rotateAll, float angle) {
		mFlipAndMove.card = card1;
		mFlipAndMove.sx = source1.getPosX();
		mFlipAndMove.sy = source1.getPosY();
		mFlipAndMove.ex = target1.getPosX();
		mFlipAndMove.ey = target1.getPosY();
		mFlipAndMove.distance = getDistance(mFlipAndMove.sx, mFlipAndMove.sy,
				mFlipAndMove.ex, mFlipAndMove.ey);
		mFlipAndMove.type = type;
		mFlipAndMove.rotation = rotation;
		mFlipAndMove.angleFrom = angleFrom;
		mFlipAndMove.angleTo = angleTo;
		mFlipAndMove.axis = AXIS_VERTICAL;
		mMoveAll.card = new Card[card2.length];
		mMoveAll.sx = new int[card2.length];
		mMoveAll.sy = new int[card2.length];
		mMoveAll.ex = new int[card2.length];
		mMoveAll.ey = new int[card2.length];
		mMoveAll.distance = new float[card2.length];
		mMoveAll.rotation = new boolean[card2.length];
		mMoveAll.angleFrom = new float[card2.length];
		mMoveAll.angleTo = new float[card2.length];
		float maxDistance = 0;
		for (int i = 0; i < card2.length; i++) {
			mMoveAll.card[i] = card2[i];
			mMoveAll.sx[i] = source2[i].getPosX();
			mMoveAll.sy[i] = source2[i].getPosY();
			mMoveAll.ex[i] = target2[i].getPosX();
			mMoveAll.ey[i] = target2[i].getPosY();
			mMoveAll.distance[i] = getDistance(mMoveAll.sx[i], mMoveAll.sy[i],
					mMoveAll.ex[i], mMoveAll.ey[i]);
			if (maxDistance < mMoveAll.distance[i]) {
				maxDistance = mMoveAll.distance[i];
			}
			if (! rotateAll) {
				mMoveAll.rotation[i] = false;
				mMoveAll.angleFrom[i] = 0;
				mMoveAll.angleTo[i] = 0;
			} else {
				mMoveAll.rotation[i] = true;
				mMoveAll.angleFrom[i] = angle;
				mMoveAll.angleTo[i] = angle;
			}
		}
		mMoveAll.maxDistance = maxDistance;
		mMoveAll.type = type;
		synchronized (main.getHolder()) {
			mMoveLayout = new MotionMoveLayout();
			mFlipLayout = new MotionFlipLayout();
			mMoveAllLayout = new MotionMoveAllLayout();
			mMoveAllLayout.card = new Card[card2.length];
			mMoveAllLayout.posX = new int[card2.length];
			mMoveAllLayout.posY = new int[card2.length];
			mMoveAllLayout.rotation = new boolean[card2.length];
			mMoveAllLayout.angle = new float[card2.length];
		}
	}
	
	/**
	 * Unlike animationFlipAndMove, the duration comes from the travel distance. A lead card with
	 * no distance gets time 0 and ends at once.
	 */
	boolean animationPlayCardFlip() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		int time = (int)(motionTimeMove * (mFlipAndMove.distance / cardWidth));
		if (time <= 0) {
			return false;
		}
		float ratio = anmManager.runningRate(time);
		if (ratio > 1) {
			mFlipAndMove.ratio = 1;
		} else if (ratio < 0) {
			mFlipAndMove.ratio = 0;
		} else {
			mFlipAndMove.ratio = ratio;
		}
		mMoveAll.ratio = mFlipAndMove.ratio;
		drawMotionPlayCardFlip(mFlipAndMove, mMoveAll);
		return ! (ratio > 1);
	}
	
	/**
	 * The flipping card is always squashed horizontally (rate on X, 1 on Y), matching the vertical
	 * axis set up in setMotionPlayCardFlip.
	 */
	void drawMotionPlayCardFlip(MotionFlipAndMove mFlipAndMove, MotionMoveAll mMoveAll) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mFlipAndMove.type == AM_FRONT) {
						drawLayout(canvas);
					}
					setMotionMoveLayout(mFlipAndMove.card, mFlipAndMove.sx, mFlipAndMove.ex,
							mFlipAndMove.sy, mFlipAndMove.ey, mFlipAndMove.ratio, mFlipAndMove.rotation,
							mFlipAndMove.angleFrom, mFlipAndMove.angleTo);
					setMotionFlipLayout(mFlipAndMove.card, mMoveLayout.posX, mMoveLayout.posY,
							mFlipAndMove.ratio, mFlipAndMove.rotation, mFlipAndMove.angleFrom,
							mFlipAndMove.angleTo, mFlipAndMove.axis);
					if (mFlipAndMove.type != AM_LAYOUT) {
						float angle = getAngle(mFlipAndMove.angleFrom, mFlipAndMove.angleTo, mFlipAndMove.ratio);
						if (mFlipLayout.reverse) {
							DrawBitmap bmp = bmpCardBack;
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									mFlipLayout.rate, 1, mFlipAndMove.rotation, angle);
						} else {
							DrawBitmap bmp = getDrawBitmapCard(mFlipAndMove.card);
							main.drawBitmapResizeWithoutRatio(canvas, bmp,
									mFlipLayout.posX, mFlipLayout.posY,
									mFlipLayout.rate, 1, mFlipAndMove.rotation, angle);
						}
					}
					for (int i = 0; i < mMoveAll.card.length; i++) {
						if (mMoveAll.type == AM_LAYOUT) {
							setMotionMoveAllLayout(mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio, i,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						} else {
							drawMotionCard(canvas, mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i],
									mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio,
									mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
						}
					}
					if (mFlipAndMove.type == AM_BACK || mFlipAndMove.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Convenience overloads. Null option arrays mean no per-card rotation during travel.
	 */
	void setMotionDeal(Card[] card, DrawBitmap[] source, DrawBitmap[] target,
			int[] playerTo, int[] playerPath, int[] startX, int[] startY, int[] diff,
			boolean[] rotation, float[] angle) {
		setMotionDeal(card, source, target, playerTo, playerPath, startX, startY, diff, rotation, angle,
				AM_FRONT, null, null, null);
	}

	void setMotionDeal(Card[] card, DrawBitmap[] source, DrawBitmap[] target,
			int[] playerTo, int[] playerPath, int[] startX, int[] startY, int[] diff,
			boolean[] rotation, float[] angle, int type) {
		setMotionDeal(card, source, target, playerTo, playerPath, startX, startY, diff, rotation, angle,
				type, null, null, null);
	}

	/**
	 * Per-card arrays describe each dealt card's path and destination hand. The per-hand arrays
	 * are copied for each playerPath entry, so startX, startY, diff, rotation and angle must be at
	 * least that long.
	 */
	void setMotionDeal(Card[] card, DrawBitmap[] source, DrawBitmap[] target,
			int[] playerTo, int[] playerPath, int[] startX, int[] startY, int[] diff,
			boolean[] rotation, float[] angle, int type, boolean[] aryRotation,
			float[] angleFrom, float[] angleTo) {
		mDeal.card = new Card[card.length];
		mDeal.sx = new int[card.length];
		mDeal.sy = new int[card.length];
		mDeal.ex = new int[card.length];
		mDeal.ey = new int[card.length];
		mDeal.distance = new float[card.length];
		mDeal.ratio = new float[card.length];
		mDeal.rotation = new boolean[card.length];
		mDeal.angleFrom = new float[card.length];
		mDeal.angleTo = new float[card.length];
		mDeal.player = new int[card.length];
		for (int i = 0; i < card.length; i++) {
			mDeal.card[i] = card[i];
			mDeal.sx[i] = source[i].getPosX();
			mDeal.sy[i] = source[i].getPosY();
			mDeal.ex[i] = target[i].getPosX();
			mDeal.ey[i] = target[i].getPosY();
			mDeal.distance[i] = getDistance(mDeal.sx[i], mDeal.sy[i],
					mDeal.ex[i], mDeal.ey[i]);
			if (aryRotation == null) {
				mDeal.rotation[i] = false;
			} else {
				mDeal.rotation[i] = aryRotation[i];
			}
			if (angleFrom == null) {
				mDeal.angleFrom[i] = 0;
			} else {
				mDeal.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				mDeal.angleTo[i] = 0;
			} else {
				mDeal.angleTo[i] = angleTo[i];
			}
			mDeal.player[i] = playerTo[i];
		}
		mDeal.type = type;
		mDeal.handPlayer = new int[playerPath.length];
		mDeal.handX = new int[startX.length];
		mDeal.handY = new int[startY.length];
		mDeal.handMargin = new int[diff.length];
		mDeal.handRotation = new boolean[rotation.length];
		mDeal.handAngle = new float[angle.length];
		for (int i = 0; i < playerPath.length; i++) {
			mDeal.handPlayer[i] = playerPath[i];
			mDeal.handX[i] = startX[i];
			mDeal.handY[i] = startY[i];
			mDeal.handMargin[i] = diff[i];
			mDeal.handRotation[i] = rotation[i];
			mDeal.handAngle[i] = angle[i];
		}
	}

	/**
	 * Cards are dealt one after another, card i starting i * motionTimeMoveDelay later, each timed
	 * by its own distance. The deal runs until the last card has arrived.
	 */
	boolean animationDeal() {
		setMotion();
		if (motionTimeMove == 0) {
			return false;
		}
		if (mDeal.card.length == 0) {
			return false;
		}
		boolean nonZeroFlg = false;
		for (int i = 0; i < mDeal.distance.length; i++) {
			if (mDeal.distance[i] != 0) {
				nonZeroFlg = true;
			}
		}
		if (! nonZeroFlg) {
			return false;
		}
		boolean animationFlg = false;
		for (int i = 0; i < mDeal.card.length; i++) {
			int time = (int)(motionTimeMove * (mDeal.distance[i] / cardWidth));
			if (time <= 0) {
				mDeal.ratio[i] = 1;
			} else {
				float ratio = anmManager.runningRateWithDelay(time, motionTimeMoveDelay * i);
				if (ratio < 1) {
					animationFlg = true;
				}
				if (ratio < 0) {
					ratio = 0;
				} else if (ratio > 1) {
					ratio = 1;
				}
				mDeal.ratio[i] = ratio;
			}
		}
		drawMotionDeal(mDeal);
		return animationFlg;
	}

	/**
	 * Arrived cards are drawn by drawMotionDealNonMoveCard. Cards still in flight are drawn from
	 * last to first, so earlier cards appear above later ones.
	 */
	void drawMotionDeal(MotionDeal mDeal) {
		synchronized (main.getHolder()) {
			Canvas canvas = main.getHolder().lockCanvas();
			if (canvas != null) {
				try {
					drawBackground(canvas);
					if (mDeal.type == AM_FRONT) {
						drawLayout(canvas);
					}
					drawMotionDealNonMoveCard(canvas, mDeal);
					for (int i = mDeal.card.length - 1; i >= 0; i--) {
						if (mDeal.ratio[i] < 1) {
							drawMotionCard(canvas, mDeal.card[i], mDeal.sx[i], mDeal.ex[i], mDeal.sy[i], mDeal.ey[i], mDeal.ratio[i],
									mDeal.rotation[i], mDeal.angleFrom[i], mDeal.angleTo[i]);
						}
					}
					if (mDeal.type == AM_BACK || mDeal.type == AM_LAYOUT) {
						drawLayout(canvas);
					}
					drawForeground(canvas);
				} finally {
					main.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Arrived cards for no player or the first south hand are drawn at their targets. Arrived
	 * cards for each other hand are laid out again around that hand's start point, so the hand
	 * re-centres as every card lands. North and east lay cards out in reverse order.
	 */
	void drawMotionDealNonMoveCard(Canvas canvas, MotionDeal mDeal) {
		for (int i = 0; i < mDeal.card.length; i++) {
			if (mDeal.ratio[i] < 1) {
				continue;
			}
			if (mDeal.player[i] == AD_NOPLAYER || mDeal.player[i] == AD_SOUTH1) {
				drawMotionCard(canvas, mDeal.card[i], mDeal.sx[i], mDeal.ex[i], mDeal.sy[i], mDeal.ey[i], mDeal.ratio[i],
						mDeal.rotation[i], mDeal.angleFrom[i], mDeal.angleTo[i]);
			}
		}
		// Hands for AD_SOUTH1 are skipped here because their arrived cards were drawn by the first
		// loop.
		for (int i = 0; i < mDeal.handPlayer.length; i++) {
			if (mDeal.handPlayer[i] == AD_SOUTH1) {
				continue;
			}
			boolean isTarget[] = new boolean[mDeal.card.length];
			int count = checkNonMoveCard(mDeal, mDeal.handPlayer[i], isTarget);
			int x, y;
			int startX = mDeal.handX[i];
			int startY = mDeal.handY[i];
			int margin = mDeal.handMargin[i];
			boolean rotation = mDeal.handRotation[i];
			float angle = mDeal.handAngle[i];
			// Horizontal hands centre along x and vertical hands along y. For example, margin 20,
			// count 3 and startX 200 give x 180, with cards at 180, 200 and 220.
			if (mDeal.handPlayer[i] == AD_SOUTH2) {
				x = getHandStartPos(startX, margin, count);
				y = startY;
			} else if (mDeal.handPlayer[i] == AD_WEST) {
				x = startX;
				y = getHandStartPos(startY, margin, count);
			} else if (mDeal.handPlayer[i] == AD_NORTH) {
				x = getHandStartPos(startX, margin, count);
				y = startY;
			} else if (mDeal.handPlayer[i] == AD_EAST) {
				x = startX;
				y = getHandStartPos(startY, margin, count);
			} else {
				x = 0;
				y = 0;
			}
			int nextX = 0;
			int nextY = 0;
			for (int j = 0, c = 0; j < isTarget.length; j++) {
				if (isTarget[j]) {
					if (mDeal.handPlayer[i] == AD_SOUTH2) {
						nextX = x + margin * c;
						nextY = y;
					} else if (mDeal.handPlayer[i] == AD_WEST) {
						nextX = x;
						nextY = y + margin * c;
					} else if (mDeal.handPlayer[i] == AD_NORTH) {
						nextX = x + margin * (count - c - 1);
						nextY = y;
					} else if (mDeal.handPlayer[i] == AD_EAST) {
						nextX = x;
						nextY = y + margin * (count - c - 1);
					}
					// Start and end are the same point, so the ratio has no effect on position;
					// the card just sits in its hand slot at the hand's angle.
					drawMotionCard(canvas, mDeal.card[j], nextX, nextX, nextY, nextY, mDeal.ratio[j],
							rotation, angle, angle);
					c++;
				}
			}
		}
	}
	
	/**
	 * Marks, in checkArray, each arrived card bound for the given hand and returns how many there
	 * are.
	 */
	int checkNonMoveCard(MotionDeal mDeal, int path, boolean[] checkArray) {
		int count = 0;
		for (int i = 0; i < mDeal.card.length; i++) {
			if (mDeal.ratio[i] >= 1 && mDeal.player[i] == path) {
				checkArray[i] = true;
				count++;
			} else {
				checkArray[i] = false;
			}
		}
		return count;
	}
	
	/**
	 * Shifts the start back by half the hand's spread so the hand is centred. With one card or
	 * none, the start is unchanged.
	 */
	int getHandStartPos(int startX, int margin, int count) {
		if (count <= 1) {
			return startX;
		}
		return startX - (int)(margin * (count - 1) / 2f);
	}

	/**
	 * Suit and rank are 1-based and index the face table after subtracting 1.
	 */
	DrawBitmap getDrawBitmapCard(Card card) {
		if (card.isJoker()) {
			return bmpCardJoker;
		}
		int s = card.getSuit();
		int i = card.getRank();
		return bmpCard[s - 1][i - 1];
	}

	/**
	 * Empty hook run at the start of initBaseComponent, before any bitmaps are created.
	 */
	void initBaseComponentPos() {
	}

	/**
	 * Called once per loop iteration.
	 */
	abstract void checkTimer();

	/**
	 * Receives every touch that hits no visible button.
	 */
	abstract boolean clickEvent(int x, int y);

	abstract void doNewgame();

	/**
	 * Called after the pause flag is set and sound is paused.
	 */
	abstract void doPause();

	/**
	 * Called only after a successful resume.
	 */
	abstract void doResume();

	abstract void doSolve();

	abstract void doUndo();

	/**
	 * Called under the engine lock; in AM_LAYOUT mode it reads the *Layout holders to place moving
	 * cards.
	 */
	abstract void drawLayout(Canvas canvas);

	abstract void initComponent();

	abstract void initNewgame();

	abstract void initNewgameEnd();

	/**
	 * Gates setSaveFlg: nothing is saved unless this returns true.
	 */
	abstract boolean isSaved();

	/**
	 * Called every frame while the state is STATE_PLAY.
	 */
	abstract void play();

	/**
	 * Called when an animation frame reports the animation finished or skipped.
	 */
	abstract void process();

	abstract void setTitleBar();
	
	/**
	 * draw marks that the wait's single repaint has already been done.
	 */
	class MotionWait {
		long time;
		boolean draw;
	}
	
	/**
	 * sx and sy are the flip's fixed point; ratio is the clamped progress from 0 to 1.
	 */
	class MotionFlip {
		Card card;
		int sx;
		int sy;
		int type;
		float ratio;
		boolean rotation;
		float angleFrom;
		float angleTo;
		int axis;
	}

	class MotionFlipAll {
		Card[] card;
		int[] sx;
		int[] sy;
		int type;
		float ratio;
		boolean[] rotation;
		float[] angleFrom;
		float[] angleTo;
		int[] axis;
	}

	class MotionMove {
		Card card;
		int sx;
		int sy;
		int ex;
		int ey;
		float distance;
		int type;
		float ratio;
		boolean rotation;
		float angleFrom;
		float angleTo;
	}
	
	/**
	 * maxTime greater than 0 fixes the duration; 0 derives it from maxDistance.
	 */
	class MotionMoveAll {
		Card[] card;
		int[] sx;
		int[] sy;
		int[] ex;
		int[] ey;
		float[] distance;
		float maxDistance;
		int type;
		float ratio;
		boolean[] rotation;
		float[] angleFrom;
		float[] angleTo;
		int maxTime;
	}

	/**
	 * ratio holds the overall progress, while each card's drawn ratio is recomputed from its own
	 * distance.
	 */
	class MotionMoveAllTypeB {
		Card[] card;
		int[] sx;
		int[] sy;
		int[] ex;
		int[] ey;
		float[] distance;
		float maxDistance;
		int type;
		float ratio;
		boolean[] rotation;
		float[] angleFrom;
		float[] angleTo;
	}

	/**
	 * ratio holds a separate progress per card because the starts are staggered.
	 */
	class MotionMoveAllTypeC {
		Card[] card;
		int[] sx;
		int[] sy;
		int[] ex;
		int[] ey;
		float[] distance;
		int type;
		float[] ratio;
		boolean[] rotation;
		float[] angleFrom;
		float[] angleTo;
	}

	/**
	 * delay holds each card's start offset in steps of motionTimeMoveDelay.
	 */
	class MotionMoveAllTypeD {
		Card[] card;
		int[] sx;
		int[] sy;
		int[] ex;
		int[] ey;
		float[] distance;
		int type;
		int[] delay;
		float[] ratio;
		boolean[] rotation;
		float[] angleFrom;
		float[] angleTo;
	}

	class MotionFlipAndMove {
		Card card;
		int sx;
		int sy;
		int ex;
		int ey;
		float distance;
		int type;
		float ratio;
		boolean rotation;
		float angleFrom;
		float angleTo;
		int axis;
	}
	
	/**
	 * maxDistance sets the shared duration; ratio is shared by all cards.
	 */
	class MotionSlide {
		Card[] card;
		int[] sx;
		int[] sy;
		int[] ex;
		int[] ey;
		float[] distance;
		float maxDistance;
		float ratio;
	}

	/**
	 * rate and reverse are single values shared by every card in the flip.
	 */
	class MotionFlipAllLayout {
		Card[] card;
		int[] posX;
		int[] posY;
		float rate;
		boolean reverse;
		boolean[] rotation;
		float[] angle;
		int[] axis;
	}

	/**
	 * rate is the visible fraction of the flipped side, from 0 to 1; reverse means the back image
	 * is showing.
	 */
	class MotionFlipLayout {
		Card card;
		int posX;
		int posY;
		float rate;
		boolean reverse;
		boolean rotation;
		float angle;
		int axis;
	}

	class MotionMoveLayout {
		Card card;
		int posX;
		int posY;
		boolean rotation;
		float angle;
	}

	class MotionMoveAllLayout {
		Card[] card;
		int[] posX;
		int[] posY;
		boolean[] rotation;
		float[] angle;
	}

	class MotionMoveImage {
		DrawBitmap bmp;
		int sx;
		int sy;
		int ex;
		int ey;
		float distance;
		int type;
		float ratio;
		int time;
		boolean zoom;
		float zoomFrom;
		float zoomTo;
	}
	
	class MotionFlashImage {
		DrawBitmap[] bmp;
		int[] x;
		int[] y;
		float ratio;
		int time;
		int interval;
		int type;
	}

	/**
	 * card through player describe each dealt card; the hand* arrays hold, per hand direction, its
	 * centre start point, spacing and angle.
	 */
	class MotionDeal {
		Card[] card;
		int sx[];
		int sy[];
		int ex[];
		int ey[];
		float[] distance;
		float[] ratio;
		boolean[] rotation;
		float[] angleFrom;
		float[] angleTo;
		int type;
		int[] player;
		int[] handPlayer;
		int[] handX;
		int[] handY;
		int[] handMargin;
		boolean[] handRotation;
		float[] handAngle;
	}
}
