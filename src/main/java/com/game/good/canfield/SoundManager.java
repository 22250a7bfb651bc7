/*
 * Plays the two card sound effects through an Android SoundPool, following the game's sound,
 * animation and panel-state settings. The constructor calls init, which builds the pool and loads
 * both clips only when sound is on; calling init again releases the old pool first. play reads the
 * volume from the settings and keeps the returned stream IDs. stop, pause, resume and setVolume
 * then act on the last stream of each effect. Every method reads main.settings, and play also
 * reads main.vPanel, so Main must have both ready before this object is built or used.
 */
package com.game.good.canfield;

import android.media.AudioManager;
import android.media.SoundPool;

/*
 * サウンド管理
 */
public class SoundManager {
  // 定数
  public static final int SOUND_POOL = 2; // サウンドプールの数
  /**
   * Passing SE_NONE to play matches neither branch, so nothing is played.
   */
  public static final int SE_NONE = 0;  // SEなし
  public static final int SE_CARD1 = 1; // カードを移動させた際のSE
  public static final int SE_CARD2 = 2; // カードを移動させた際のSE(連結させる場合)

  // 変数
  Main main = null;
  /**
   * Set to true only after the pool is built; init uses it to decide whether an old pool must be
   * released.
   */
  boolean init;

  SoundPool pool; // サウンドプール
  int se1, se2; // サウンドID
  /**
   * Zero means no stream is known; SoundPool.play also returns 0 when it fails, so the later != 0
   * checks skip it.
   */
  int streamSe1, streamSe2; // サウンドストリーム
  
  /*
   * コンストラクタ
   */
  public SoundManager(Main main) {
    // 変数初期化
    this.main = main;

    // 初期化
    init = false;
    init();
  }

  /*
   * 初期化
   */
  public void init() {
    // すでに初期化済みの場合
    if (init) {
      // The old pool is released before a new one is built, so re-initialising does not keep two
      // pools of loaded clips.
      release(); // リリース
      init = false;
    }
    
    // サウンドを利用しない場合
    if (!main.settings.getSound()) {
      return;
    }

    // サウンドの初期化
    this.pool = new SoundPool(SOUND_POOL, AudioManager.STREAM_MUSIC, 0);
    se1 = pool.load(main.context, R.raw.se_card1, 1);
    se2 = pool.load(main.context, R.raw.se_card2, 1);
    // The stream IDs are reset so that stop, pause and resume do not address streams from a
    // released pool.
    streamSe1 = 0;
    streamSe2 = 0;

    init = true;
  }

  /*
   * 再生
   */
  public void play(int type) {
    // A loop value of 0 plays the clip once.
    play(type, 0);
  }
  
  /*
   * 再生(ループ指定)
   */
  public void play(int type, int loop) {
    // A rate of 1.0 plays at normal speed.
    final float rate = 1.0f;

    // サウンドを利用しない場合
    if (!main.settings.getSound()) {
      return;
    }
    // アニメーションを行わない場合
    if (main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE) {
      return;
    }    
    // 状態が5か、セーブ中、再現中の場合
    if (main.vPanel.state == GeneralPanelView.STATE_STOP || main.vPanel.saveFlg || main.vPanel.skipReplayFlg) {
      // 再生しない
      return;
    }
    
    // A setting of 80 gives 0.8f, used for both the left and the right channel.
    float volume = getVolume();
    
    // SEの場合
    if (type == SE_CARD1) {
      // Priority is 0. The returned ID replaces the previous one, so only the most recent stream
      // of this effect can be stopped or paused.
      streamSe1 = pool.play(se1, volume, volume, 0, loop, rate);
    }
    else if (type == SE_CARD2) {
      streamSe2 = pool.play(se2, volume, volume, 0, loop, rate);
    }
  }
  
  /*
   * 停止
   */
  public void stop() {
    // サウンドを利用しない場合
    if (!main.settings.getSound()) {
      return;
    }
    
    if (streamSe1 != 0) {
      pool.stop(streamSe1);
    }
    if (streamSe2 != 0) {
      pool.stop(streamSe2);
    }
  }

  /*
   * 一時停止
   */
  public void pause() {
    // サウンドを利用しない場合
    if (!main.settings.getSound()) {
      return;
    }
    
    if (streamSe1 != 0) {
      pool.pause(streamSe1);
    }
    if (streamSe2 != 0) {
      pool.pause(streamSe2);
    }
  }
  
  /*
   * 再開
   */
  public void resume() {
    // サウンドを利用しない場合
    if (!main.settings.getSound()) {
      return;
    }

    // 再開
    if (streamSe1 != 0) {
      pool.resume(streamSe1);
    }
    if (streamSe2 != 0) {
      pool.resume(streamSe2);
    }
  }
  
  /*
   * ボリューム取得
   */
  public float getVolume() {
    // The cast comes before the division, so 50 gives 0.5f rather than integer 0.
    return (float)main.settings.getSoundVolume()/100;
  }
  
  /*
   * ボリューム設定
   */
  public void setVolume() {
    // サウンドを利用しない場合
    if (!main.settings.getSound()) {
      return;
    }
    
    float volume = getVolume();
    
    // 設定
    if (streamSe1 != 0) {
      pool.setVolume(streamSe1, volume, volume);
    }
    if (streamSe2 != 0) {
      pool.setVolume(streamSe2, volume, volume);
    }
  }

  /*
   * リリース
   */
  public void release() {
    // サウンドプールが未設定の場合
    if (pool == null) {
      return;
    }
    
    // サウンドプールを解放
    pool.release();
    // Nulling the pool makes a second release return early at the null check.
    pool = null;
  }
}
