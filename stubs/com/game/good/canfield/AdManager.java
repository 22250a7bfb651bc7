// Stand-in for the ad service, which is not part of this project: every call does nothing,
// and backPressed() returns false so that the back key works as usual.
package com.game.good.canfield;

import android.app.Activity;

public class AdManager {

	Activity activity;

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	public void init() {
	}

	public void destroy() {
	}

	public void start() {
	}

	public void stop() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public boolean backPressed() {
		return false;
	}

	public void initAdView() {
	}

	public void setShowBanner(boolean ad) {
	}

	public void checkAd() {
	}

	public void loadInterstitial() {
	}

	public void showInterstitial() {
	}

	public void initAdSoundVolume() {
	}
}
