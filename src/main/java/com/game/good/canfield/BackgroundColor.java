package com.game.good.canfield;

import android.graphics.Color;

/*
 * Plain background colours offered by the background setting (1 is the default)
 */
public class BackgroundColor {

    static final int[] COLORS = {
        Color.rgb(0, 102, 51),    // 1: default (green)
        Color.rgb(0, 64, 32),     // 2: dark green
        Color.rgb(0, 72, 144),    // 3: blue
        Color.rgb(0, 32, 80),     // 4: navy
        Color.rgb(128, 16, 32),   // 5: red
        Color.rgb(96, 64, 32),    // 6: brown
        Color.rgb(96, 96, 96),    // 7: gray
        Color.rgb(0, 0, 0),       // 8: black
    };

    public static int getColor(int background) {
        if (background < 1 || background > COLORS.length) {
            background = GameSettings.BACKGROUND_DEFAULT;
        }
        return COLORS[background - 1];
    }

    public static int getRed(int background) {
        return Color.red(getColor(background));
    }

    public static int getGreen(int background) {
        return Color.green(getColor(background));
    }

    public static int getBlue(int background) {
        return Color.blue(getColor(background));
    }
}
