/*
 * Serves as the game's drawing surface and owns its subsystems. The constructor loads settings and
 * stats, creates the sound, save, panel and engine objects, and registers this object for surface
 * callbacks. createData and resizeBitmap apply size and zoom, after which startThread starts the
 * panel thread once. Surface changes redraw through the panel, and touches go to the panel while
 * the panel view is active. quit, finish and clean shut down the thread and then release bitmaps
 * and sound, while the destroy and error flags block drawing and touch handling.
 */
package com.game.good.canfield;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Main extends BasicCanvas implements SurfaceHolder.Callback {

    GeneralActivity context;
    
    BitmapManager bmpManager;
    
    SoundManager soundManager;
    
    GameSettings settings;
    
    GameSave save;
    
    GameStats stats;
    
    PanelView vPanel;
    
    GameEngine engine;

    /**
     * Guards startThread so the panel is initialised and started at most once.
     */
    boolean threadStart = false;
    
    boolean destroy = false;
    
    boolean error = false;
    
    /**
     * Set at the end of clean(), so a second clean() returns at once.
     */
    boolean isCleaned = false;
    
    /**
     * Only VIEW_PANEL routes drawing and touches to the panel; quit() sets VIEW_FINISH, so later
     * events are dropped.
     */
    int viewState = VIEW_PANEL;
    
    public static final int VIEW_NONE = 0;
	
    public static final int VIEW_PANEL = 1;
    
    public static final int VIEW_SETTINGS = 2;
	
    public static final int VIEW_FINISH = -1;
   
    public Main(GeneralActivity context) {
        super(context);
        
        this.context = context;
		
        // Settings must be loaded here, because the graphics-quality check below reads them during
        // construction.
        settings = new GameSettings(this.context);
        settings.load();
        
        stats = new GameStats(this.context);
        stats.load();
        
        soundManager = new SoundManager(this);
        save = new GameSave(this);
        vPanel = new PanelView(this);
        engine = new GameEngine(this);

        destroy = false;
        error = false;
        isCleaned = false;

        // Low quality switches the surface to 16-bit RGB_565 pixels.
        if (settings.getGraphicsQuality() == GameSettings.GRAPHICS_QUALITY_LOW) {
            getHolder().setFormat(PixelFormat.RGB_565);
        }

        getHolder().addCallback(this);
    }

    public void createData(int w, int h, float density) {
        // Passes the button position and size along with the dimensions to the inherited setSize,
        // then rebuilds bitmaps for the new size.
        setSize(w, h, settings.getButtonPosition(), settings.getButtonSize());
        
        resizeBitmap();
    }

    public void startThread() {
        // Later calls do nothing, so the panel's initState and start run only once.
        if (! threadStart) {
            threadStart = true;
            
            vPanel.initState();
            vPanel.start();
        }
    }

    public void resizeBitmap() {
        // Order matters here: zoom is recomputed before the new BitmapManager is built, and the
        // old bitmaps are recycled before they are replaced.
        vPanel.resizeBitmapPre();
        
 		setZoom();

        if (bmpManager != null) {
            bmpManager.recycleAll();
        }
		
        bmpManager = new BitmapManager(this);
        vPanel.initBitmap();
        vPanel.resizeBitmapPost();
    }

    public void surfaceChanged(SurfaceHolder holder,
                               int format,
                               int width,
                               int height) {
        // Redraws only once the panel is initialised. The panel's run state is stopped around the
        // full redraw and resumed afterwards.
        if (! destroy && ! error && vPanel.initFlg) {
            vPanel.stopRunState();
            
            drawView(true);
            
            vPanel.resumeRunState();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (! destroy && ! error) {
            vPanel.resumePanelView();
        }
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
	
    public void drawView() {
        drawView(false);
    }
    
    public void drawView(boolean redraw) {
        if (! destroy && ! error) {
            // A zero width or height means no size has been set yet, so nothing is drawn.
            if (width != 0 && height != 0) {
                if (viewState == VIEW_PANEL) {
                    vPanel.drawView(redraw);
                }
            }
        }
    }
    
    public boolean onTouchEvent(MotionEvent e) {
        if (destroy) {
            return true;
        }

        // While the panel is paused, every touch is consumed and ignored.
        if (vPanel.pauseFlg) {
            return true;
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down action checks for a zero size; move and up events are forwarded
            // regardless.
            if (width == 0 || height == 0) {
                return true;
            }
            
            if (viewState == VIEW_PANEL) {
                vPanel.touchEvent((int)e.getX(), (int)e.getY());
            }
			
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			
            if (viewState == VIEW_PANEL) {
                vPanel.touchEventMove((int)e.getX(), (int)e.getY());
            }
			
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
		
            if (viewState == VIEW_PANEL) {
                vPanel.touchEventUp((int)e.getX(), (int)e.getY());
            }
        }
        
        // Returns true in every case, so the view keeps receiving the rest of each gesture.
        return true;
    }

    public void quit() {
        // Sets the activity's isQuit flag and stops sound before finish() shuts down the thread
        // and frees resources.
        context.isQuit = true;
        viewState = VIEW_FINISH;

        if (soundManager != null) {
            soundManager.stop();
        }

        finish();
    }
    
    public void finish() {
        // Clearing initFlg first stops surfaceChanged from redrawing during shutdown.
        vPanel.initFlg = false;

        clean();

        context.finish();
    }

    public void clean() {
        if (isCleaned) {
            return;
        }

        // Tells the panel to save and to quit before this method waits for it.
        vPanel.setSaveFlg();
        
        vPanel.quitFlg = true;

        boolean threadError = false;

        // A stopped panel thread after an error is not joined
        if (error) {
            if (vPanel.isStop()) {
                // Setting destroy blocks further drawing and touch handling and makes isFinished
                // report true.
                destroy = true;
                threadError = true;
            }
        }

        if (! threadError) {
            boolean retry = true;

            // Retries join after each interruption until the thread has ended.
            while (retry) {
                try {
                    vPanel.join();
                    retry = false;
                    
                } catch (InterruptedException e) {
                }
            }
        }

        if (bmpManager != null) {
            bmpManager.recycleAll();
            bmpManager = null;
        }

        if (soundManager != null) {
            soundManager.release();
            soundManager = null;
        }
        
        // Unregisters the callbacks so surface events no longer reach this object.
        getHolder().removeCallback(this);

        isCleaned = true;
    }

    public boolean isCleaned() {
        return isCleaned;
    }

    public boolean isFinished() {
        // Finished means either the panel reached STATE_STOP or clean() set destroy after an
        // error.
        if (vPanel.state == GeneralPanelView.STATE_STOP) {
            return true;
        }

        if (destroy) {
            return true;
        }
        
        return false;
    }

    public void setZoom() {
        int buttonPosition = settings.getButtonPosition();
        int buttonSize = settings.getButtonSize();
        // Recomputes the base layout first, so each zoom mode adjusts fresh values instead of
        // compounding earlier ones.
        setSize(width, height, buttonPosition, buttonSize);

        int zoom = settings.getZoom();

        if (zoom == GameSettings.ZOOM_DISABLE) {
            return;
            
        } else if (zoom == GameSettings.ZOOM_STRETCH1) {
           return;
           
		} else if (zoom == GameSettings.ZOOM_STRETCH2) {

            // Stretch over the margins so the layout fills the whole surface
            if (startPosX > 0) {
                // Scales ratioX by the surface width over the width left between the margins:
                // width 1000 with startPosX 100 gives 1000 / 800 = 1.25.
                ratioX = (width / (width - (startPosX * 2.0F))) * ratioX;
            }

            if (startPosY > 0) {
                ratioY = (height / (height - (startPosY * 2.0F))) * ratioY;
            }

            startPosX = 0;
            startPosY = 0;

        } else if (zoom == GameSettings.ZOOM_CUSTOM) {

            // Turns the percentages into factors; zoomWidth 120 gives 1.2.
            float rx = settings.getZoomWidth() / (float) 100;
            float ry = settings.getZoomHeight() / (float) 100;

            ratioX = ratioX * rx;
            ratioY = ratioY * ry;

            // Re-centres the scaled layout: width 1000, baseWidth 400 and ratioX 2.0 give
            // startPosX (1000 - 800) / 2 = 100. A layout wider than the surface gives a negative
            // offset.
            startPosX = (int)((width - (baseWidth * ratioX)) / 2);
            startPosY = (int)((height - (baseHeight * ratioY)) / 2);
        }
    }

    @Override
    public boolean checkStretchPosition() {
        // Returns true for STRETCH1, and for CUSTOM only when zoom stretch is enabled; STRETCH2,
        // DISABLE and any other value give false.
        if (settings.getZoom() == GameSettings.ZOOM_STRETCH1) {
            return true;
            
        } else if (settings.getZoom() == GameSettings.ZOOM_CUSTOM) {
            
            if (settings.getZoomStretch()) {
                return true;
            }
        }

        return false;
    }

}
