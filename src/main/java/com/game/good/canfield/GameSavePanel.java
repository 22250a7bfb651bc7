/*
 * Saves and restores the panel's timer, elapsed time, selection, in-progress motion and dialog
 * flag. saveData pauses the timer before storing it. loadData restores the fields, reopens the
 * game-end dialog if it was showing, refreshes the title bar and resumes the stored timer.
 */
package com.game.good.canfield;

import java.io.Serializable;

class GameSavePanel implements Serializable {
	private static final long serialVersionUID = 1L;
	GameTimer gameTimer;
	long time;
	MoveInfo solveMoveInfo;
	int motionIndex;
	int motionDrawCount;
	MoveInfo motionMoveInfo;
	Card selectedCard;
	int selectedType;
	int selectedIndex;
	int selectedIndex2;
	boolean isShowingDialog;

	public GameSavePanel() {
	}

	public void saveData(PanelView panel) {
		// The timer is paused first, so it is stored in its paused state; loadData resumes it
		// last.
		panel.gameTimer.pause();
		gameTimer = panel.gameTimer;
		time = panel.time;
		solveMoveInfo = panel.solveMoveInfo;
		motionIndex = panel.motionIndex;
		motionDrawCount = panel.motionDrawCount;
		motionMoveInfo = panel.motionMoveInfo;
		selectedCard = panel.selectedCard;
		selectedType = panel.selectedType;
		selectedIndex = panel.selectedIndex;
		selectedIndex2 = panel.selectedIndex2;
		isShowingDialog = panel.isShowingDialog;
	}

	public void loadData(PanelView panel) {
		panel.gameTimer = gameTimer;
		panel.time = time;
		panel.solveMoveInfo = solveMoveInfo;
		panel.motionIndex = motionIndex;
		panel.motionDrawCount = motionDrawCount;
		panel.motionMoveInfo = motionMoveInfo;
		panel.selectedCard = selectedCard;
		panel.selectedType = selectedType;
		panel.selectedIndex = selectedIndex;
		panel.selectedIndex2 = selectedIndex2;
		panel.isShowingDialog = isShowingDialog;
		// The dialog flag is checked only after every field is restored, so the dialog sees the
		// loaded state.
		if (panel.isShowingDialog) {
			panel.main.vPanel.showGameEndDialogThread();
		}
		panel.main.vPanel.setTitleBar();
		gameTimer.resume();
	}
}
