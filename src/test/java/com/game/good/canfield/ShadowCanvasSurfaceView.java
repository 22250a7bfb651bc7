/*
 * Replaces SurfaceView's holder under Robolectric with one whose lockCanvas wraps a single
 * ARGB_8888 bitmap, sized to the display and created on first use, so game drawing lands in memory
 * where tests read its pixels. Posting does nothing, and each frame draws over the last.
 */
package com.game.good.canfield;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/*
 * Host side: Robolectric's SurfaceView holder gives no canvas, so this one draws into a Bitmap of the screen's size
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {

	@RealObject
	SurfaceView surfaceView;

	Bitmap bitmap;

	final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(getBitmap());
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * Synchronized so that concurrent first calls create only one bitmap; its size is fixed by the
	 * display metrics at that first call.
	 */
	public synchronized Bitmap getBitmap() {
		if (bitmap == null) {
			DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}
}
