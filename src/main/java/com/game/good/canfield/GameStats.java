/*
 * Keeps one win counter per game type in memory and persists them to a private app file, one
 * decimal number per line, in array order. load() fills the counters from that file when it
 * exists, setGameStatsData() adds one win to the type a record names, and save() rewrites the
 * whole file. getGameTypeID maps a settings level to an array index, so game types and the array
 * share the indices 0 and 1.
 */
package com.game.good.canfield;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class GameStats {

    static final String FILENAME = "stats";
    
    /**
     * Length of wins; getGameTypeID only returns indices below this value.
     */
    static final int GAME_TYPE_NUMBER = 2;
    
    Context context;
    long[] wins = new long[GAME_TYPE_NUMBER];

    public GameStats(Context context) {
        this.context = context;
    }
    
    public void initData() {
        for (int i = 0; i < wins.length; i++) {
            wins[i] = 0;
        }
    }
    
    public long getWins() {
        int total = 0;
        for (int i = 0; i < wins.length; i++) {
            total += wins[i];
        }
        return total;
    }

    /**
     * Each id must lie between 0 and GAME_TYPE_NUMBER - 1, otherwise the array access throws. A
     * duplicated id is added once per occurrence.
     */
    public long getWins(int[] ids) {
        long total = 0;
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            total += wins[id];
        }
        return total;
    }
    
    public long getWins(int id) {
        return wins[id];
    }
    
    public void setGameStatsData(GameStatsData gameStatsData) {
        int id = gameStatsData.getGameTypeID();
        
        // Counts a win without reading the record's win flag; an id outside the array throws
        // ArrayIndexOutOfBoundsException.
        wins[id]++;
    }
    
    public void save() {
        saveStats();
    }
    
    void saveStats() {
        PrintWriter pw = null;
        
        try {
            // Removes any old file first; openFileOutput then creates a fresh one in MODE_PRIVATE.
            if (existFile(FILENAME)) {
                deleteFile(FILENAME);
            }
    
            pw = new PrintWriter(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));

            for (int i = 0; i < wins.length; i++) {
                pw.println(Long.toString(wins[i]));
            }

            pw.flush();
            pw.close();
        } catch (IOException e) {
            // On a write failure, the in-memory counters are reset to zero.
            initData();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    
    public void load() {
        loadStats();
    }
    
    void loadStats() {
        String line = null;
        BufferedReader br = null;

        try {
            // With no file yet, the counters keep their current values, which are zero for a new
            // instance.
            if (! existFile(FILENAME)) {
                return;
            }
    
            InputStream inputStream = context.openFileInput(FILENAME);
            br = new BufferedReader(new InputStreamReader(inputStream));

            for (int i = 0; i < wins.length; i++) {
                line = br.readLine();
                
                // A file with fewer lines than counters leaves the remaining counters untouched.
                if (line == null) {
                    break;
                }
                
                wins[i] = Long.parseLong(line);
            }
            
            br.close();
            br = null;
        } catch (IOException e) {
            // A read error resets every counter to zero. A non-numeric line makes Long.parseLong
            // throw NumberFormatException, which is not an IOException, so it propagates instead.
            initData();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                }
            }
        }
    }
    
    boolean existFile(String fileName) {
        String string = context.getFilesDir().getPath() + "/" + fileName;
        File file = new File(string);
        return file.exists();
    }
    
    boolean deleteFile(String name) {
        return context.deleteFile(name);
    }
    
    public int getGameTypeID(int level) {
        if (level == GameSettings.LEVEL_RANDOM) {
            return 0;
            
        } else if (level == GameSettings.LEVEL_SOLVABLE) {
            return 1;
            
        } else {
            // Any unrecognised level falls back to index 0, the same index LEVEL_RANDOM uses.
            return 0;
        }
    }
}
