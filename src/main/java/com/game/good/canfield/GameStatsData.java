/*
 * Carries one finished game's type index and win flag to GameStats.setGameStatsData, which uses
 * only the type index to choose the counter to increment.
 */
package com.game.good.canfield;

public class GameStatsData {

    int gameTypeID;
    boolean win;
    
    public GameStatsData() {
    }
    
    public void setGameTypeID(int gameTypeID) {
        this.gameTypeID = gameTypeID;
    }
    
    public int getGameTypeID() {
        return gameTypeID;
    }
    
    public void setWin(boolean win) {
        this.win = win;
    }
    
    public boolean getWin() {
        return win;
    }
}
