/*
 * Game activity that passes the lifecycle and advertising hooks it overrides to a single AdManager
 * and reacts to settings changes. doPreference snapshots the current settings and reloads them. It
 * then applies what it can in place: control, images, sound, difficulty and undo size. It returns
 * false for zoom changes and for changes that need the display rebuilt, and true otherwise.
 */
package com.game.good.canfield;

public class Canfield extends GeneralActivity{

	/**
	 * Built during field initialisation with this activity, so it exists before doCreate calls
	 * init.
	 */
	AdManager adManager = new AdManager(this);

	//****************************************************************************
	//アクティビティ関連
	//****************************************************************************
	@Override
	void doCreate() {
		//広告初期化、ロード
		adManager.init();
	}

	@Override
	void doDestroy() {
		adManager.destroy();
	}

	@Override
	void doStart() {
		adManager.start();
	}

	@Override
	void doStop() {
		adManager.stop();
	}

	@Override
	void doResume() {
		adManager.resume();
	}

	@Override
	void doPause() {
		adManager.pause();
	}

	@Override
	boolean doBackPressed() {
		return adManager.backPressed();
	}

	//****************************************************************************
	//広告関連
	//****************************************************************************
	@Override
	void initAdView() {
		adManager.initAdView();
	}

	@Override
	public void setShowBanner(boolean ad) {
		adManager.setShowBanner(ad);
	}

	@Override
	public void checkAd() {
		adManager.checkAd();
	}

	@Override
	public void loadInterstitial() {
		adManager.loadInterstitial();
	}

	@Override
	public void showInterstitial() {
		adManager.showInterstitial();
	}

	//****************************************************************************
	//メニュー関連
	//****************************************************************************
	@Override
	boolean doPreference() {

		// With no game object there is nothing to update, so the method returns true at once.
		if(main == null){
			return true;
		}

		//設定前値を保持
		int oldButtonPosition = main.settings.getButtonPosition();
		int oldButtonSize = main.settings.getButtonSize();
		int oldButtonImage = main.settings.getButtonImage();

		int oldControl = main.settings.getControl();
		int oldScreenOrientation = main.settings.getScreenOrientation();
		int oldScreenSize = main.settings.getScreenSize();

		//画面表示
		int oldZoom = main.settings.getZoom();
		int oldZoomWidth = main.settings.getZoomWidth();
		int oldZoomHeight = main.settings.getZoomHeight();
		boolean oldZoomStretch = main.settings.getZoomStretch();

		int oldBackground = main.settings.getBackground();
		int oldCardBack = main.settings.getCardBack();
		int oldCardFace = main.settings.getCardFace();

		int oldGraphicsQuality = main.settings.getGraphicsQuality();
		boolean oldSound = main.settings.getSound();
		int oldSoundVolume = main.settings.getSoundVolume();

		boolean oldTitleBar = main.settings.getTitleBar();
		int oldTheme = main.settings.getTheme();
		boolean oldFullScreen = main.settings.getFullScreen();

		int oldUndoSize = main.settings.getUndoSize();

		int oldGameLevel = main.settings.getLevel();
		int oldDraw = main.settings.getDraw();
		int oldTableau = main.settings.getTableau();

		// Every value above must be read before load(), which replaces what the getters return;
		// the comparisons below rely on these copies.
		main.settings.load();

		//操作変更
		if(oldControl != main.settings.getControl()){
			// These in-place updates run before any early return below, so they take effect even
			// when the method returns false.
			main.vPanel.initSelectedCard();
		}

		//背景画像変更
		if(oldBackground != main.settings.getBackground()){
			main.vPanel.changeBitmapBackground();
		}

		//ボタン画像変更
		if(oldButtonImage != main.settings.getButtonImage()){
			main.vPanel.changeBitmapButton();
		}

		//カード裏面変更
		if(oldCardBack != main.settings.getCardBack()){
			main.vPanel.changeBitmapCardBack();
		}

		//カード表面変更
		if(oldCardFace != main.settings.getCardFace()){
			main.vPanel.changeBitmapCardFace();
		}

		//サウンド変更
		if(oldSound != main.settings.getSound()){
			main.soundManager.init();
		}

		//音量変更
		if(oldSoundVolume != main.settings.getSoundVolume()){
			main.soundManager.setVolume();
		}

		//サウンドOFF時は無音に変更
		if(oldSound != main.settings.getSound() || oldSoundVolume != main.settings.getSoundVolume()){
			//初期化
			adManager.initAdSoundVolume();
		}

		//ゲーム難易度変更時は即時変更
		if(oldGameLevel != main.settings.getLevel() || oldDraw != main.settings.getDraw() || oldTableau != main.settings.getTableau()){
			//新規ゲーム
			main.vPanel.newgame();
		}else if(oldUndoSize != main.settings.getUndoSize()){
			// Reached only when level, draw and tableau are unchanged; a difficulty change starts
			// a new game instead, so the undo size is not adjusted separately then.
			main.engine.changeUndoSize();
		}

		//画面サイズ変更(リサイズ)
		if(oldZoom != main.settings.getZoom() || (oldZoom == GameSettings.ZOOM_CUSTOM && (oldZoomWidth != main.settings.getZoomWidth() || oldZoomHeight != main.settings.getZoomHeight()))){
			// Custom width and height are compared only when the old zoom was custom; a change of
			// zoom mode is caught by the first test. The panel's zoom flag is set before returning
			// false, so later checks, including orientation, are skipped.
			main.vPanel.zoomFlg = true;
			return false;
		}

		//画面リサイズ時にリソース再読み込み
		if(oldGraphicsQuality != main.settings.getGraphicsQuality() || oldButtonPosition != main.settings.getButtonPosition() || oldButtonSize != main.settings.getButtonSize() ||
			oldTitleBar != main.settings.getTitleBar() || oldTheme != main.settings.getTheme() ||
			oldFullScreen != main.settings.getFullScreen() || oldScreenSize != main.settings.getScreenSize() || oldZoomStretch != main.settings.getZoomStretch()){
			// These changes also return false, but leave the zoom flag unset.
			return false;
		}

		//画面回転
		if(oldScreenOrientation != main.settings.getScreenOrientation()){
			// Applied only when no earlier branch returned false.
			setScreenOrientation();
		}

		return true;
	}

	//****************************************************************************
	//ゲーム関連
	//****************************************************************************
	@Override
	void initGame() {
		// Does nothing until a game object exists.
		if(main != null){
			main.vPanel.newgame();
		}
	}


}
