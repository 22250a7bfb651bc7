/*
 * One save: the panel state code plus engine and panel snapshots, all created by the constructor.
 */
package com.game.good.canfield;

import java.io.Serializable;

class GameSaveData implements Serializable {
	private static final long serialVersionUID = 1L;
	int state;
	GameSaveDataEngine engine;
	GameSavePanel panel;

	public GameSaveData() {
		engine = new GameSaveDataEngine();
		panel = new GameSavePanel();
	}
}
