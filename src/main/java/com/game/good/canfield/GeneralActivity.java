/*
 * Base activity for the game that hosts a Main view inside the R.id.main frame and passes
 * lifecycle events on to abstract do* hooks that subclasses implement. It measures the usable area
 * and hands it to setMainThread. Measurement comes from the display or from layout callbacks,
 * depending on the screen-size setting. setMainThread keeps the smallest size seen per orientation
 * and rebuilds the canvas data only when that size changes. Theme, language and requested
 * orientation are read from the default shared preferences. It also drives the title bar, popup
 * menu, confirmation dialogs and the round trip to a Preferences activity, including restarts into
 * replay. The last applied width, height, orientation and rotation are shared between the sizing
 * and configuration code, which updates them under synchronized(this).
 */
package com.game.good.canfield;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.good.common.Language;

import java.util.Locale;

// 汎用Activityクラス
abstract public class GeneralActivity extends Activity {

	/**
	 * Intent extra keys used both for the Preferences round trip (showPreference,
	 * onActivityResult) and for self-restarts (restartActivity, restartActivityReplay,
	 * checkRestartActivity, checkReplayActivity).
	 */
	public static String INTENT_KEY_REPLAY = "replay";
	public static String INTENT_KEY_REPLAY_FILENAME = "replay_file";
	public static String INTENT_KEY_RESTART = "restart";
	/**
	 * Fallback for the "screen_orientation" preference in setScreenOrientation; it is public and
	 * non-final, so it can be reassigned before an activity is created.
	 */
	public static int DEFAULT_ORIENTATION = 1;
	
	/**
	 * Command ids shared by the options menu and by showDialog's proc_id, so the dialog's Yes
	 * handler switches on the same values; MENU_RESTART and MENU_SOLVE appear here only as dialog
	 * ids.
	 */
	static final int MENU_NEWGAME = 1;
	static final int MENU_OPTIONS = 2;
	static final int MENU_QUIT = 3;
	static final int MENU_RESTART = 4;
	static final int MENU_SOLVE = 5;
	
	/**
	 * Request code sent by showPreference and matched in onActivityResult.
	 */
	static final int REQUEST_PREFERENCES = 100;
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * activity; processOutOfMemoryError uses it to get back to that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Set to null in onDestroy, which is why most entry points check it before use.
	 */
	Main main;
	boolean isQuit;
	boolean isReplay;
	/**
	 * True while the Preferences activity is open; checkSave reads it so onPause does not set the
	 * save flag during that round trip.
	 */
	boolean checkPreference;
	String replayFileName;
	/**
	 * When non-null and Preferences returns outside replay mode, these settings replace
	 * main.settings and initGame runs.
	 */
	GameSettings replaySettings;
	/**
	 * Dialog currently shown by showDialog; its buttons clear it, and onConfigurationChanged
	 * cancels it.
	 */
	AlertDialog msgDialog;
	String language;
	/**
	 * While true, the layout-change listener ignores size changes.
	 */
	boolean showInterstitial;
	
	/**
	 * Pixels subtracted from the display height in SCREEN_SIZE_AUTO_DISPLAY mode; stays 0 when the
	 * title bar is disabled.
	 */
	int titleBarHeight;
	RelativeLayout layoutTitleBar;
	/**
	 * Last texts actually shown on the right and center, restored by addTitleBar after the title
	 * bar is re-attached.
	 */
	String titleBarRightText;
	String titleBarCenterText;
	
	/**
	 * Kept so removeViewTreeObserver can unregister the same instance that was added.
	 */
	ViewTreeObserver.OnGlobalLayoutListener observerListener;
	FrameLayout layoutMain;

	/**
	 * Canvas size last applied by setMainThread, 0 until the first one; compared there to drop
	 * repeated identical requests.
	 */
	int width;
	int height;
	/**
	 * Smallest portrait (P) and landscape (L) sizes seen so far, with 0 meaning none yet;
	 * setMainThread uses them in place of later measurements of the same orientation.
	 */
	int widthP;
	int heightP;
	int widthL;
	int heightL;
	/**
	 * Orientation and rotation last applied, compared by setMainThread and onConfigurationChanged
	 * to detect a real change.
	 */
	int orientation;
	int rotation;
	
    @SuppressLint("NewApi") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main must exist before setActivityContentView, because that method and initTitleBar read
        // main.settings.
        main = new Main(this);
		isQuit = false;
		isReplay = false;
		checkPreference = false;
		replayFileName = null;
		replaySettings = null;
		titleBarRightText = "";
		titleBarCenterText = "";
		
		// Zero marks no recorded size for that orientation, so the first measurement of each
		// orientation is always stored.
		widthP = 0;
		heightP = 0;
		widthL = 0;
		heightL = 0;

		showInterstitial = false;
        
    	// ディスクのアクセスをチェックしない
        StrictMode.setThreadPolicy(
        		new StrictMode.ThreadPolicy.Builder().permitAll().build() ); 
		
        // タイトルを表示しない
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
    	// The theme and the no-title feature are applied before setActivityContentView calls
    	// setContentView, as Android requires both before the content view is created.
    	setActivityTheme();
    	setActivityContentView();
        
        // The subclass hook runs after the content view exists and before language, orientation
        // and sizing are applied.
        doCreate();

        // Passing false skips the locale update when it already matches, unless this instance was
        // started by restartActivity.
        setLanguage( false );
        setScreenOrientation();
        // Clears width and height and records the current orientation and rotation, so the first
        // setMainThread call is not dropped as a repeat.
        initChangeWindowSize();
        
        // デフォルトの画面サイズをセットする
        if( ( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_DISPLAY ) && 
        	( android.os.Build.VERSION.SDK_INT >= 13 ) )
        	changeWindowSize( false );
    }

    @Override
    public void onDestroy() {
    	// Exceptions from cleanup are swallowed so doDestroy and super.onDestroy still run;
    	// nulling main makes later layout, key and dialog callbacks return early.
    	if( main != null ) {
            try {
            	main.clean();
            } catch( Exception e ) {}
            main = null;
    	}
    	
		doDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
    	super.onStart();

		doStart();
    }

    @Override
    public void onStop() {
		doStop();
	    super.onStop();
    }

    @Override
    public void onResume() {
    	super.onResume();
		doResume();
		
		// Resuming is skipped once main has been cleaned.
		if( ( main != null ) && ( ! main.isCleaned() ) )
			main.vPanel.resumePanelView();
    }
    
    @Override
    public void onPause() {
		// The save flag is set only when checkSave allows it; it returns false while Preferences
		// is open, since starting Preferences pauses this activity.
		if( ( main != null ) && ( ! main.isCleaned() ) ) {
			main.vPanel.pausePanelView();
			if( checkSave() )
				main.vPanel.setSaveFlg();
		}
		
		doPause();
	    super.onPause();
    }

    /**
     * Package-private and overridable, so a subclass can widen or narrow when a pause should
     * trigger saving.
     */
    boolean checkSave() {
    	return ! checkPreference;
    }

    // 戻るボタンを押した場合の処理
    @Override
    public void onBackPressed() {
    	// If the subclass reports the back press as handled, the default back action is skipped.
    	if( doBackPressed() )
    		return;
    	
        super.onBackPressed();
    }

	@Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event) {
    	// Back Keyが押された？
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		if( main == null )
    			return false;
    		
    		// With confirmation enabled, super.onKeyDown is not called and quitting happens only
    		// from the dialog's Yes handler via MENU_QUIT.
    		if( main.settings.getConfirm() ) {
    			showDialog( R.string.menu_quit, R.string.msg_quit, MENU_QUIT );
    			return false;
    		}

    		// Without confirmation, main.quit runs and the key still goes on to the default
    		// handling.
    		main.quit();
    	}

		return super.onKeyDown( keyCode, event );
    }

	// オプションメニューを生成するために呼び出される
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );
		
		// These items use the MENU_* ids, while the popup menu in showPopupMenu uses resource ids
		// from R.menu.popup.
		menu.add( 0, MENU_NEWGAME, 0, R.string.menu_newgame );
		menu.add( 0, MENU_OPTIONS, 0, R.string.menu_options );
		menu.add( 0, MENU_QUIT, 0, R.string.menu_quit );

	    return true;
	}
	
	// メニューが選択されたときの処理
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if( main == null )
			return false;

		boolean ret = true;
		
		switch( item.getItemId() ) {
		case MENU_NEWGAME:
			// The dialog's Yes handler in showDialog calls the same panel methods with false.
			main.vPanel.clickNewgame( true );
			break;
		case MENU_OPTIONS:
			main.vPanel.clickOptions();
			break;
		case MENU_QUIT:
			main.vPanel.clickQuit();
			break;
		default:
			// Unknown ids fall back to the platform, whose result is returned.
			ret = super.onOptionsItemSelected( item );
			break;
		}
	    
		return ret;
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		return super.onPrepareOptionsMenu( menu );
	}

	/**
	 * Registers a global-layout listener on the main frame that calls changeWindowSize(true).
	 * setMainThread removes it after the first notification whose shape matches the orientation,
	 * so it acts as a one-shot re-measure after onConfigurationChanged.
	 */
	void setViewTreeObserver() {
		layoutMain = (FrameLayout)findViewById( R.id.main );

		observerListener = 
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						changeWindowSize( true );
					}
				};

		layoutMain.getViewTreeObserver().addOnGlobalLayoutListener( observerListener );
	}
	
	void removeViewTreeObserver() {
		if( layoutMain == null )
			return;

		if( layoutMain.getViewTreeObserver() == null )
			return;
		
		// removeOnGlobalLayoutListener exists from API 16; older levels use the deprecated
		// removeGlobalOnLayoutListener.
		if( android.os.Build.VERSION.SDK_INT < 16 )
			layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener( observerListener );
		else
			layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener( observerListener );
	}
	
	void initChangeWindowSize() {
		width = 0;
		height = 0;
    	orientation = getResources().getConfiguration().orientation;
    	rotation = getDisplayRotation();
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		
		if( main == null )
			return;
		
		// In the auto-layout modes on API 11+, sizing comes from the layout-change listener added
		// in setActivityContentView, so focus changes are ignored.
		if( ( ( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_LAYOUT ) ||
			  ( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_LAYOUT_2 ) ) &&
			( android.os.Build.VERSION.SDK_INT >= 11 ) )
			return;
		
		// In other modes every focus change re-measures; setMainThread drops the call if size,
		// orientation and rotation are unchanged.
		changeWindowSize( false );
	}
	
	void setLayoutChangeListener() {
		if( android.os.Build.VERSION.SDK_INT < 11 )
			return;

	    FrameLayout layout = (FrameLayout)findViewById( R.id.main );

	    layout.addOnLayoutChangeListener( 
				new View.OnLayoutChangeListener() {
					@Override
				    public void onLayoutChange( View v, 
				    			int left, int top, int right, int bottom, 
								int oldLeft, int oldTop, int oldRight, int oldBottom ) {
						// In SCREEN_SIZE_AUTO_LAYOUT, once a size has been applied, later layout
						// changes are ignored; SCREEN_SIZE_AUTO_LAYOUT_2 keeps following them.
						if( ( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_LAYOUT ) &&
							( width > 0 ) && ( height > 0 ) )
							return;
						
						if( showInterstitial )
							return;
						
						// Only real size changes go on. For example, bounds changing from
						// 0,0,720,1280 to 0,0,720,1184 differ in height (1184 vs 1280), so
						// setMainThread receives 720x1184.
						int h = bottom - top;
						int w = right - left;
						int old_h = oldBottom - oldTop;
						int old_w = oldRight - oldLeft;
						
						if( ( h != old_h ) || ( w != old_w ) ) {
					    	int orientation = getResources().getConfiguration().orientation;
					    	int rotation = getDisplayRotation();
							setMainThread( w, h, orientation, rotation, false );
						}
					}
			    } );
	}
	
	/**
	 * Measures the available area and passes it to setMainThread. The measurement runs under the
	 * activity lock, but setMainThread is called after the lock is released and takes it again
	 * itself.
	 */
	@SuppressLint({ "NewApi", "Override" }) void changeWindowSize( boolean from_observer ) {
		int width, height;
		int orientation, rotation;

		synchronized( this ) {
			// 画面終了後、このイベントが発生した場合の排除
			if( main == null )
				return;

			FrameLayout layout = (FrameLayout)findViewById( R.id.main );
			if( layout == null )
				return;
	
			// 表示可能な高さを取得する
			if( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_DISPLAY ) {
				// For example, a 1080x1920 display with a 63 px status bar and a 0 px title bar
				// gives 1080x1857.
				int status_bar_height = getSystemStatusBarHeight();
				Display display = ( (WindowManager)getSystemService( WINDOW_SERVICE ) )
																	.getDefaultDisplay();
				
				int displayHeight = 0;
				// Display.getSize exists from API 13; older levels use the deprecated getWidth and
				// getHeight.
				if( android.os.Build.VERSION.SDK_INT >= 13 ) {
					Point point = new Point();
					display.getSize( point );
					width = point.x;
					displayHeight = point.y;
				} else {
					width = display.getWidth();
					displayHeight = display.getHeight();
				}
				
				if( ( width == 0 ) || ( displayHeight == 0 ) ) {
					width = layout.getWidth();
					height = layout.getHeight();
				} else
					height = displayHeight - status_bar_height - titleBarHeight;
			} else {
				width = layout.getWidth();
				height = layout.getHeight();
			}
	
			// A zero size means the frame has not been laid out yet, so nothing is applied and a
			// later focus or layout callback can try again.
			if( ( width == 0 ) || ( height == 0 ) )
				return;
	
	    	orientation = getResources().getConfiguration().orientation;
	    	rotation = getDisplayRotation();
		}

    	setMainThread( width, height, orientation, rotation, from_observer );
	}
	
	/**
	 * Applies a measured size. It normalises the size through the per-orientation minimum and
	 * filters stale or repeated requests. Then it stops the panel, rebuilds the title bar and
	 * recreates canvas data if needed, re-attaches main and resumes. An OutOfMemoryError anywhere
	 * inside goes to processOutOfMemoryError.
	 */
	@SuppressLint({ "NewApi", "Override" }) void setMainThread( int arg_width, int arg_height, 
															int orientation, int rotation, 
															boolean from_observer ) {
		try {
			synchronized( this ) {
				// The size is recorded first and then read back, so the smallest size seen for the
				// orientation wins. For example, portrait 1080x1794 followed by 1080x1857 still
				// applies 1080x1794. An orientation that is neither portrait nor landscape reads
				// back as 0x0.
				setBackupWidthAndHeight( orientation, arg_width, arg_height );
				arg_width = getBackupWidth( orientation, arg_width );
				arg_height = getBackupHeight( orientation, arg_height );
				
				// Observer notifications can carry the old size mid-rotation. Those whose shape
				// contradicts the orientation are dropped and the listener is kept for the next
				// one, while the first accepted one unregisters it.
				if( from_observer ) {
					// 画面の向きとサイズの縦横が一致しない通知は無視する
					if( ( ( orientation == Configuration.ORIENTATION_LANDSCAPE ) && ( arg_width < arg_height ) ) || 
						( ( orientation == Configuration.ORIENTATION_PORTRAIT ) && ( arg_width > arg_height ) ) )
						return;
					
					removeViewTreeObserver();
				} else {
					// Non-observer calls are dropped when size, orientation and rotation all equal
					// the last applied values, which keeps repeated focus and layout callbacks
					// cheap.
					if( ( width == arg_width ) && ( height == arg_height ) && 
						( this.orientation == orientation ) && ( this.rotation == rotation ) )
						return;
				}
			
				// アニメーションをスキップさせ、一旦強制停止する
				main.vPanel.skipAnimationFlg = true;
				// initFlg guards both the stop here and the resume at the end, so the run state is
				// only toggled once the panel has been initialised; skipAnimationFlg is set either
				// way.
				if( main.vPanel.initFlg )
					main.vPanel.stopRunState();
	
				// タイトルバーの追加を行う
				addTitleBar();
				
				// Fields are updated before the canvas comparison below, which reads this.width
				// and this.height.
				this.width = arg_width;
				this.height = arg_height;
				this.orientation = orientation;
				this.rotation = rotation;
				
				float density = getResources().getDisplayMetrics().density;
			
				// 前回と同じ解像度の場合は処理しない
				if( ( main.getCanvasWidth() != width ) || ( main.getCanvasHeight() != height ) ) {
					// Data is rebuilt and the thread started only when the canvas size differs, so
					// a change that keeps the size, such as a 180-degree rotation, only
					// re-attaches the view.
					main.createData( width, height, density );
					main.startThread();
				}

		    	// Layout params are reset on every call so main is sized exactly width x height
		    	// inside the frame.
		    	FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams( width, height );
		    	main.setLayoutParams( params );

		    	// The frame is emptied and main detached from any old parent before addView,
		    	// because a view may have only one parent; after onConfigurationChanged, main can
		    	// still sit in the discarded layout.
		    	FrameLayout layout = (FrameLayout)findViewById( R.id.main );
		    	if( layout.getChildCount() > 0 )
		    		layout.removeAllViews();
	
			    ViewGroup child_view = (ViewGroup)main.getParent();
			    if( child_view != null )
			    	child_view.removeView( main );

		    	layout.addView( main );
		    	main.requestLayout();
		    	// layoutMain now points at the current frame, which setPopupMenuButton inflates
		    	// into and removeViewTreeObserver unregisters from.
		    	layoutMain = layout;

		    	// メニューボタン追加処理
		    	setPopupMenuButton();

		    	if( main.vPanel.initFlg ) {
		    		main.vPanel.initDrawViewFlg = true;
		    		main.vPanel.resumeRunState();
		    	}

		    	// 広告表示処理
		    	initAdView();
			}
		} catch( OutOfMemoryError e ) {
			processOutOfMemoryError();
		}
	}

    /**
     * Keeps the smallest width and height per orientation and ignores measurements whose shape
     * contradicts the orientation. The two are minimised independently, so the stored pair can mix
     * measurements: portrait 720x1280 then 700x1300 stores 700x1280.
     */
    void setBackupWidthAndHeight( int orientation, int width, int height ) {
    	if( orientation == Configuration.ORIENTATION_PORTRAIT ) {
    		// (Portrait) case
    		if( width > height )
    			return;
    		
    		if( widthP > 0 ) {
    			if( width < widthP )
        			widthP = width;
    		} else
    			widthP = width;

    		if( heightP > 0 ) {
    			// 小さい方の値を保持する
    			if( height < heightP )
    				heightP = height;
    		} else
    			heightP = height;
    		
    	} else if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
    		// (Landscape) case
    		if( width < height )
    			return;
    		
    		if( widthL > 0 ) {
    			if( width < widthL )
    				widthL = width;
    		} else
    			widthL = width;

    		if( heightL > 0 ) {
    			// 小さい方の値を保持する
    			if( height < heightL )
    				heightL = height;
    		} else
    			heightL = height;
    	}
    }

    /**
     * Returns the stored minimum for the orientation, or the given width while none is stored; any
     * other orientation gives 0.
     */
    int getBackupWidth( int orientation, int width ) {
    	int ret;
    	
    	if( orientation == Configuration.ORIENTATION_PORTRAIT ) {
    		ret = ( widthP > 0 ) ? widthP : width;
    	} else if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
    		ret = ( widthL > 0 ) ? widthL : width;
    	} else
    		ret = 0;
    	
    	return ret;
	}

    /**
     * Same rule as getBackupWidth, applied to heights.
     */
    int getBackupHeight( int orientation, int height ) {
		int ret;
    	
		if( orientation == Configuration.ORIENTATION_PORTRAIT ) {
			ret = ( heightP > 0 ) ? heightP : height;
    	} else if( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
    		ret = ( heightL > 0 ) ? heightL : height;
    	} else
    		ret = 0;
    	
    	return ret;
    }
    
    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource exists.
     */
    int getSystemStatusBarHeight() {
    	int status_bar_height = 0;
    	int resource_id = getResources().
    						getIdentifier( "status_bar_height", "dimen", "android" );
    	
    	if( resource_id > 0 )
    		status_bar_height = getResources().
    				getDimensionPixelSize( resource_id );

    	return status_bar_height;
    }
    
    /**
     * Maps the "screen_orientation" preference, stored as a numeric string, to a requested
     * orientation and calls setRequestedOrientation only when the value differs. A value matching
     * no GameSettings constant leaves the orientation as it is, and a non-numeric string makes
     * parseInt throw NumberFormatException.
     */
    @SuppressWarnings("deprecation")
	void setScreenOrientation() {
    	SharedPreferences prefer = 
    			PreferenceManager.getDefaultSharedPreferences( this );
    	
    	int value = Integer.parseInt(
    			prefer.getString( "screen_orientation", 
    					String.valueOf( DEFAULT_ORIENTATION ) ) );
    	
    	// 逆向きの指定ができない古いバージョンでは通常の向きに置き換える
    	if( android.os.Build.VERSION.SDK_INT < 9 ) {
        	if( value == GameSettings.SCREEN_PORTRAIT2 )
        		value = GameSettings.SCREEN_PORTRAIT1;
        	else if( value == GameSettings.SCREEN_LANDSCAPE2 )
        		value = GameSettings.SCREEN_LANDSCAPE1;
    	}
    	
    	if( value == GameSettings.SCREEN_AUTO ) {
    		if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR )
    			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
    	} else if( value == GameSettings.SCREEN_PORTRAIT1 ) {
    		if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
    			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  );
    	} else if( value == GameSettings.SCREEN_LANDSCAPE1 ) {
    		if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
    			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  );
    	} else if( value == GameSettings.SCREEN_PORTRAIT2 ) {
    		// ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9（定義値）
    		if( getRequestedOrientation() != 9 )
    			setRequestedOrientation( 9 );
    	} else if( value == GameSettings.SCREEN_LANDSCAPE2 ) {
    		// ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8（定義値）
    		if( getRequestedOrientation() != 8 )
    			setRequestedOrientation( 8 );
    	}
    }
    
	/**
	 * Returns early unless orientation or rotation differ from the last applied values; the fields
	 * are only updated in setMainThread, so the comparison is against what was last drawn.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );

		synchronized( this ) {
			int orientation = getResources().getConfiguration().orientation;
			int rotation = getDisplayRotation();

			// 向きも回転も変わっていなければ何もしない
			if( ( orientation == this.orientation ) && ( rotation == this.rotation ) )
				return;
		
			if( msgDialog != null ) {
				// 別言語でのダイアログを残すわけにも行かないので制御する
				msgDialog.cancel();
				msgDialog = null;
			}
			
			// Sound is stopped and a paused panel resumed before the layout is replaced.
			if( main.soundManager != null )
				main.soundManager.stop();

			if( main.vPanel.pauseFlg )
				main.vPanel.resumePanelView();

			// The observer is removed before setContentView discards its frame and re-added on the
			// new frame afterwards; its first matching layout pass then resizes the canvas through
			// setMainThread.
			removeViewTreeObserver();
			
			setActivityContentView();
			// forceChange true bypasses the same-language shortcut, so the locale is reapplied to
			// the resources and main.vPanel.initLanguage runs.
			setLanguage( true );
			
			setViewTreeObserver();
		}
	}
	
    /**
     * Display.getRotation exists from API 8; earlier levels always report 0.
     */
    @SuppressLint("NewApi") int getDisplayRotation() {
    	int rotation = 0;
    	
    	if( android.os.Build.VERSION.SDK_INT >= 8 )
    		rotation = getWindowManager().getDefaultDisplay().getRotation();
    	
    	return rotation;
    }
	
	/**
	 * Runs from onCreate and on each configuration change. Each call inflates a fresh frame, so a
	 * new layout-change listener is added to the new frame each time in the auto-layout modes.
	 */
	void setActivityContentView() {
		setContentView( R.layout.main );
		
		if( ( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_LAYOUT ) || 
			( main.settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_LAYOUT_2 ) ) {
			if( android.os.Build.VERSION.SDK_INT >= 11 )
				setLayoutChangeListener();
		}

		initTitleBar();
	}
	
	/**
	 * Inflates the title bar content without attaching it; addTitleBar attaches it later. On older
	 * levels the height comes from the container, which reads 0 before its first layout pass. When
	 * the bar is disabled, the container is shrunk to 0x0.
	 */
	void initTitleBar() {
		layoutTitleBar = (RelativeLayout)LayoutInflater.from( this )
				.inflate( R.layout.title_bar, null );
		LinearLayout linearLayout = (LinearLayout)findViewById( R.id.title_bar );
		
		titleBarHeight = 0;
		
		if( main.settings.getTitleBar() ) {
			// 新しいバージョンではリソースの寸法値を利用する
			if( android.os.Build.VERSION.SDK_INT >= 13 )
				titleBarHeight = 
					getResources().getDimensionPixelSize( R.dimen.title_bar_height );
			else
				titleBarHeight = linearLayout.getHeight();
		} else
			linearLayout.setLayoutParams( new LinearLayout.LayoutParams( 0, 0 ) );
	}
	
    /**
     * Detaches layoutTitleBar from any previous parent before adding it, then refills the left
     * text from resources and the right and center texts from the saved fields.
     */
    void addTitleBar() {
		LinearLayout linearLayout = (LinearLayout)findViewById( R.id.title_bar );
    	if( linearLayout.getChildCount() > 0 )
    		linearLayout.removeAllViews();

		ViewGroup child_view = (ViewGroup)layoutTitleBar.getParent();
		if( child_view != null )
			child_view.removeView( layoutTitleBar );
	
		if( main.settings.getTitleBar() ) {
			linearLayout.addView( layoutTitleBar );
	
			showTitleBarLeftText( getString( R.string.title_bar_left_text ) );
			showTitleBarRightText( titleBarRightText );
			showTitleBarCenterText( titleBarCenterText );
		
			layoutTitleBar.requestLayout();
		}
    }

    /**
     * The button is added only on API 11+ and only when the button position is
     * BUTTON_POSITION_DISABLE.
     */
    @SuppressLint("InflateParams") void setPopupMenuButton() {
		if( android.os.Build.VERSION.SDK_INT < 11 )
			return;
		
    	if( main.settings.getButtonPosition() != GameSettings.BUTTON_POSITION_DISABLE )
    		return;
    	
		// It is inflated straight into layoutMain on top of main. setMainThread empties the frame
		// first, so repeated resizes do not stack buttons.
		LayoutInflater.from( this )
						.inflate( R.layout.menu_button, layoutMain );
		ImageView menuButton = (ImageView)main.context.findViewById( R.id.menu_button );
		menuButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					showPopupMenu( view );
				}
			});
		menuButton.requestLayout();
    }

    @SuppressWarnings("deprecation")
	void showPopupMenu( View view ) {
		if( android.os.Build.VERSION.SDK_INT < 11 )
			return;
		
        PopupMenu popupMenu = new PopupMenu( this, view );
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate( R.menu.popup, popupMenu.getMenu() );
        popupMenu.setOnMenuItemClickListener( 
        		new PopupMenu.OnMenuItemClickListener() {
		            @Override
		            public boolean onMenuItemClick( MenuItem item ) {
		                switch( item.getItemId() ) {
		                    case R.id.menu_newgame:
		                    	main.vPanel.clickNewgame( true );
		                        return true;
		                    case R.id.menu_undo:
		                    	main.vPanel.clickUndo();
		                        return true;
		                    case R.id.menu_restart:
		                    	main.vPanel.clickRestart( true );
		                        return true;
		                    case R.id.menu_levels:
		                    	main.vPanel.clickLevels();
		                        return true;
		                    case R.id.menu_solve:
		                    	main.vPanel.clickSolve( true );
		                        return true;
		                    case R.id.menu_options:
		                    	main.vPanel.clickOptions();
		                        return true;
		                    case R.id.menu_quit:
		                    	main.vPanel.clickQuit();
		                        return true;
		                    default:
		                        return true;
		                }
		            }
		        } );
        popupMenu.show();
    }
    
	@Override
	protected void onActivityResult( int requestCode, int resultCode, 
											Intent data ) {
		switch( requestCode ) {
		case REQUEST_PREFERENCES:
			// The flag is cleared for any result, including a cancelled one, before the result
			// code is checked.
			checkPreference = false;
	
			if( resultCode != Activity.RESULT_OK )
				break;
			
			isReplay = data.getBooleanExtra( INTENT_KEY_REPLAY, false );
			// Outside replay mode, held replay settings are restored first. The activity then
			// restarts when doPreference returns false or Preferences asked for a restart.
			if( ! isReplay ) {
				if( replaySettings != null ) {
					main.settings = replaySettings;
					replaySettings = null;
					initGame();
				}
				
				if( ! doPreference() ) {
					restartActivity();
					break;
				} else {
					if( data.getBooleanExtra( INTENT_KEY_RESTART, false ) ) {
						restartActivity();
						break;
					}
				}
			} else {
				// リプレイモードとする
				String fileName = data.getStringExtra( INTENT_KEY_REPLAY_FILENAME );
				// In replay mode, a false doPreference restarts into replay with the returned file
				// name; otherwise replay starts in place.
				if( ! doPreference() ) {
					restartActivityReplay( fileName );
					break;
				}
				startReplayMode( fileName );
			}
			break;
		}
	}

	/**
	 * Clears replay state and returns false; checkReplayActivity returns this result.
	 */
	public boolean startReplayMode( String fileName ) {
		isReplay = false;
		replayFileName = null;
		
		return false;
	}
	
	/**
	 * Targets an activity named Preferences in the runtime class's package and passes the replay
	 * state. It starts only while main exists and is not marked destroyed, and checkPreference is
	 * set first so the following onPause skips the save flag.
	 */
	public void showPreference() {
        Intent intent = new Intent();
        
        intent.setClassName( GeneralActivity.this, 
        		getClass().getPackage().getName() + ".Preferences" );
        intent.putExtra( INTENT_KEY_REPLAY, isReplay );
        if( isReplay )
        	intent.putExtra( INTENT_KEY_REPLAY_FILENAME, replayFileName );
        
        if( ( main != null ) && ( ! main.destroy ) ) {
        	checkPreference = true;
        	startActivityForResult( intent, REQUEST_PREFERENCES );
        }
	}
	
	/**
	 * Marks main as errored and resets the "background" preference to BACKGROUND_DEFAULT with a
	 * synchronous commit. A new thread then posts the message to handler, so it runs later on the
	 * handler's thread even when this is called from that thread.
	 */
	public void processOutOfMemoryError() {
		if( main != null )
			main.error = true;

        SharedPreferences.Editor editor = PreferenceManager
        		.getDefaultSharedPreferences( this ).edit();
    	editor.putString( "background", String.valueOf( GameSettings.BACKGROUND_DEFAULT ) );
        editor.commit();
    	
    	// メッセージはUIスレッドで表示する
    	Runnable runnable = new Runnable() {
	            @Override
	            public void run() {
	            	handler.post(
	            		new Runnable() {
	    		            @Override
	    		            public void run() {
	            				showMessage( R.string.system_error_title, 
	            						R.string.system_error_out_of_memory );
	    		            }
	            		});
	            }
	    	};
    	new Thread( runnable ).start();
	}

	/**
	 * Pauses the panel and shows a non-cancelable Yes/No dialog whose Yes action is chosen by
	 * proc_id. No resumes the panel, and so does Yes, except for MENU_OPTIONS. Both buttons clear
	 * msgDialog and do nothing further once main is gone.
	 */
	public void showDialog( final int title, final int message, final int proc_id ) {
		if( main == null )
			return;
		
		main.vPanel.pausePanelView();
		msgDialog = new AlertDialog.Builder( this )
						.setIcon( android.R.drawable.ic_dialog_alert )
						.setTitle( title )
						.setMessage( message )
						.setCancelable( false )
						.setPositiveButton( R.string.str_yes,
								new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, 
															int which ) {
										msgDialog = null;
										
										if( main == null )
											return;
										
										switch( proc_id ) {
										case MENU_NEWGAME:
											main.vPanel.clickNewgame( false );
											main.vPanel.resumePanelView();
											break;
										case MENU_OPTIONS:
											main.vPanel.clickOptions();
											break;
										case MENU_QUIT:
											main.vPanel.resumePanelView();
											main.quit();
											break;
										case MENU_RESTART:
											main.vPanel.clickRestart( false );
											main.vPanel.resumePanelView();
											break;
										case MENU_SOLVE:
											main.vPanel.clickSolve( false );
											main.vPanel.resumePanelView();
											break;
										}
									}
								} )
								.setNegativeButton( R.string.str_no, 
										new DialogInterface.OnClickListener() {
											public void onClick( DialogInterface dialog, 
																	int which ) {
												msgDialog = null;
												
												if( main == null )
													return;
												
												main.vPanel.resumePanelView();
											}
										} )
										.show();
	}

	/**
	 * The OK listener is empty, so the button only dismisses the dialog.
	 */
	public void showMessage( int title, int message ) {
		new AlertDialog.Builder( this )
								.setIcon( android.R.drawable.ic_dialog_alert )
								.setTitle( title )
								.setMessage( message )
								.setCancelable( false )
								.setPositiveButton( R.string.str_ok,
										new DialogInterface.OnClickListener() {
											public void onClick( DialogInterface dialog, 
																	int which ) {
											}
										} ).show();
	}
	
	/**
	 * Ignored when main is gone, the title bar is disabled or the view is absent; unlike the other
	 * two setters, the left text is not saved.
	 */
	public void showTitleBarLeftText( String text ) {
		if( main == null )
			return;
		
		if( ! main.settings.getTitleBar() )
			return;
		
		TextView view = (TextView)main.context.findViewById( R.id.left_text );
		if( view == null )
			return;
		
		view.setText( text );
	}
	
	/**
	 * The text is saved only after it is shown, so addTitleBar restores the last displayed value.
	 */
	public void showTitleBarRightText( String text ) {
		if( main == null )
			return;
		
		if( ! main.settings.getTitleBar() )
			return;
		
		TextView view = (TextView)main.context.findViewById( R.id.right_text );
		if( view == null )
			return;
		
		view.setText( text );
		
		titleBarRightText = text;
	}
	
	public void showTitleBarCenterText( String text ) {
		if( main == null )
			return;
		
		if( ! main.settings.getTitleBar() )
			return;
		
		TextView view = (TextView)main.context.findViewById( R.id.center_text );
		if( view == null )
			return;
		
		view.setText( text );
		
		titleBarCenterText = text;
	}
	
	/**
	 * Returns null once onDestroy has cleared main.
	 */
	public GameSettings getSettings() {
		if( main != null )
			return main.settings;
		
		return null;
	}
	
	/**
	 * Relaunches with this activity's own intent plus the restart flag, which the new instance
	 * reads through checkRestartActivity and setLanguage. putExtra changes the intent getIntent
	 * returns, so this instance sees the flag too.
	 */
	public void restartActivity() {
		finishMain();
		
		Intent intent = getIntent();
		intent.putExtra( INTENT_KEY_RESTART, true );
		startActivity( intent );
	}

	public boolean checkRestartActivity() {
		Intent intent = getIntent();
		return intent.getBooleanExtra( INTENT_KEY_RESTART, false );
	}
	
	/**
	 * Adds the replay flag and file name to the restart, which checkReplayActivity reads in the
	 * new instance.
	 */
	public void restartActivityReplay( String fileName ) {
		finishMain();
		
		Intent intent = getIntent();
		intent.putExtra( INTENT_KEY_RESTART, true );
		intent.putExtra( INTENT_KEY_REPLAY, true );
		intent.putExtra( INTENT_KEY_REPLAY_FILENAME, fileName );
		startActivity( intent );
	}

	/**
	 * Replay starts only when both flags are set; the file name is null if the extra is absent.
	 */
	public boolean checkReplayActivity() {
		Intent intent = getIntent();
		if( intent.getBooleanExtra( INTENT_KEY_RESTART, false ) &&
				intent.getBooleanExtra( INTENT_KEY_REPLAY, false ) )
			return startReplayMode( intent.getStringExtra( INTENT_KEY_REPLAY_FILENAME ) );
		
		return false;
	}
	
	public void finishMain() {
		if( main != null )
			main.finish();
	}
	
	public boolean isReplayMode() {
		return isReplay;
	}
	
	/**
	 * Reads the "theme" preference as a numeric string and "full_screen" as a boolean, each
	 * defaulting to an R.string value. Boolean.parseBoolean treats anything but "true", in any
	 * case, as false.
	 */
	public void setActivityTheme() {
		String def_val = getResources().getString( R.string.pd_theme );
        String value = PreferenceManager.getDefaultSharedPreferences( this )
													.getString( "theme", def_val ); 

		def_val = getResources().getString( R.string.pd_full_screen );
		boolean full_screen = Boolean.parseBoolean( def_val );
        full_screen = PreferenceManager.getDefaultSharedPreferences( this )
														.getBoolean( "full_screen", full_screen ); 
        setTheme( ThemeManager.getTheme( Integer.parseInt( value ), full_screen ) );
	}

	/**
	 * AUTO picks Japanese when the system language is Japanese and otherwise keeps the system
	 * locale with Language.DEFAULT; a French system under AUTO keeps French. DEFAULT forces
	 * English and JAPANESE forces Japanese. Any other value returns early and leaves language
	 * unchanged.
	 */
	public void setLanguage( boolean forceChange ) {
		String def_val = getResources().getString( R.string.pd_language );
        String value = PreferenceManager.getDefaultSharedPreferences( this )
													.getString( "language", def_val ); 
        
        Locale locale = Resources.getSystem().getConfiguration().locale;
        
        switch( Integer.parseInt( value ) ) {
        case GameSettings.LANGUAGE_AUTO:
        	if( locale.getLanguage().equals( Locale.JAPANESE.getLanguage() ) ) {
        		locale = Locale.JAPANESE;
        		language = Language.JA;
        	} else
        		language = Language.DEFAULT;
        	break;
        case GameSettings.LANGUAGE_DEFAULT:
        	locale = Locale.ENGLISH;
        	language = Language.DEFAULT;
        	break;
        case GameSettings.LANGUAGE_JAPANESE:
        	locale = Locale.JAPANESE;
        	language = Language.JA;
        	break;
        default:
        	locale = null;
        	break;
        }

        if( locale == null )
        	return;
        
        // 強制変更でも再起動でもなく、既に同じ言語の場合は何もしない
        if( ( forceChange == false ) && ( ! checkRestartActivity() ) && 
        	( Locale.getDefault().getLanguage().equals( locale.getLanguage() ) ) )
        	return;
        
        // Changes the process default locale and updates this activity's resource configuration in
        // place, then has the panel reload its language when main exists.
        Locale.setDefault( locale );
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration( config, null );

        if( main != null )
        	main.vPanel.initLanguage();
	}
	
	public String getLanguage() {
		return language;
	}
	
	/**
	 * Returns an empty string if the package cannot be found.
	 */
	public String getVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo( getPackageName(), PackageManager.GET_META_DATA );
            return pInfo.versionName;
    	} catch( PackageManager.NameNotFoundException e ) {
    	}
    	
        return "";
	}
	
	/**
	 * Subclass hooks. doCreate runs after the content view is set and doDestroy after main is
	 * cleaned. doStop and doPause run before the superclass call, doStart and doResume after it. A
	 * false doPreference restarts the activity, a true doBackPressed suppresses the default back
	 * action, and initGame runs when held replay settings are restored.
	 */
	abstract void doCreate();
	abstract boolean doPreference();
	abstract void doDestroy();
	abstract boolean doBackPressed();
	abstract void doPause();
	abstract void doStart();
	abstract void doStop();
	abstract void doResume();
	abstract void initGame();
	
	/**
	 * Ad hooks; of these, setMainThread calls only initAdView, at the end of every applied resize.
	 */
	abstract void checkAd();
	abstract void initAdView();
	abstract void setShowBanner( boolean ad );
	abstract void loadInterstitial();
	abstract void showInterstitial();
}
