/*
 * Holds the user's game and display options as plain fields. load() fills them from the app's
 * default SharedPreferences, and the getters read them back. Each integer option is stored as a
 * string preference and parsed, and each flag is stored as a boolean preference; when a key is
 * absent, the default comes from a string resource. Callers build it with a Context and must call
 * load() before reading, since until then every field is zero or false. getDrawCount and
 * getMaxDealCount derive game rules from the draw option instead of returning it directly.
 */
package com.game.good.canfield;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GameSettings implements Cloneable {

    /**
     * Each constant group below lists the integer values an option field holds after load() parses
     * its preference string. Code compares fields against these constants, as getDrawCount does
     * with draw and GameStats.getGameTypeID does with level.
     */
    static final int LEVEL_RANDOM = 1;
    static final int LEVEL_SOLVABLE = 2;
    
    /**
     * The draw mode drives two derived values: DRAW_THREE gives a draw count of 3 and the others
     * give 1, while only DRAW_RAINBOW gives a max deal count of 2.
     */
    static final int DRAW_THREE = 1;
    static final int DRAW_ONE = 2;
    static final int DRAW_RAINBOW = 3;
    
    static final int TABLEAU_ALTERNATE = 1;
    static final int TABLEAU_ALL = 2;

    /**
     * Animation values run from 10 to 70 in steps of 10, unlike the 1-based numbering of most
     * other groups.
     */
    static final int ANIMATION_VERY_SLOW = 10;
    static final int ANIMATION_SLOW = 20;
    static final int ANIMATION_MEDIUM = 30;
    static final int ANIMATION_FAST = 40;
    static final int ANIMATION_VERY_FAST = 50;
    static final int ANIMATION_DISABLE = 60;
    static final int ANIMATION_CUSTOM = 70;
    
    /**
     * Main passes the button position and size, together with the surface dimensions, into the
     * inherited setSize.
     */
    static final int BUTTON_POSITION_TOP = 1;
    static final int BUTTON_POSITION_BOTTOM = 2;
    static final int BUTTON_POSITION_DISABLE = 3;
    
    static final int BUTTON_SIZE_SMALL = 1;
    static final int BUTTON_SIZE_LARGE = 2;
    
    static final int BUTTON_IMAGE1 = 1;
    static final int BUTTON_IMAGE2 = 2;

    static final int CONTROL_TAP = 1;
    static final int CONTROL_TAP_AND_DRAG = 2;
    
    /**
     * Background values are not contiguous: DEFAULT is 1, CUSTOM is 34 and the image choices run
     * from 100 to 109. Compare against the named constants rather than treating them as an index
     * starting at 1.
     */
    static final int BACKGROUND_DEFAULT = 1;
    static final int BACKGROUND_CUSTOM = 34;
    static final int BACKGROUND_IMAGE1 = 100;
    static final int BACKGROUND_IMAGE2 = 101;
    static final int BACKGROUND_IMAGE3 = 102;
    static final int BACKGROUND_IMAGE4 = 103;
    static final int BACKGROUND_IMAGE5 = 104;
    static final int BACKGROUND_IMAGE6 = 105;
    static final int BACKGROUND_IMAGE7 = 106;
    static final int BACKGROUND_IMAGE8 = 107;
    static final int BACKGROUND_IMAGE9 = 108;
    static final int BACKGROUND_IMAGE10 = 109;
    
    static final int CARD_BACK_IMAGE1 = 1;
    static final int CARD_BACK_IMAGE2 = 2;
    static final int CARD_BACK_IMAGE3 = 3;
    static final int CARD_BACK_IMAGE4 = 4;
    static final int CARD_BACK_IMAGE5 = 5;
    static final int CARD_BACK_IMAGE6 = 6;
    static final int CARD_BACK_IMAGE7 = 7;
    static final int CARD_BACK_IMAGE8 = 8;
    static final int CARD_BACK_IMAGE9 = 9;
    static final int CARD_BACK_IMAGE10 = 10;
    static final int CARD_BACK_IMAGE11 = 11;
    static final int CARD_BACK_IMAGE12 = 12;
    static final int CARD_BACK_IMAGE13 = 13;
    static final int CARD_BACK_IMAGE14 = 14;
    static final int CARD_BACK_IMAGE15 = 15;
    static final int CARD_BACK_IMAGE16 = 16;
    
    static final int CARD_FACE_IMAGE1 = 1;
    static final int CARD_FACE_IMAGE2 = 2;
    static final int CARD_FACE_IMAGE3 = 3;
    static final int CARD_FACE_IMAGE4 = 4;
    
    /**
     * Main checks graphicsQuality against GRAPHICS_QUALITY_LOW to switch the surface to a 16-bit
     * pixel format; any other value keeps the default format.
     */
    static final int GRAPHICS_QUALITY_HIGH = 1;
    static final int GRAPHICS_QUALITY_LOW = 2;
    
    /**
     * AUTO is 1, and the four fixed orientation choices take 2 to 5.
     */
    static final int SCREEN_AUTO = 1;
    static final int SCREEN_PORTRAIT1 = 2;
    static final int SCREEN_LANDSCAPE1 = 3;
    static final int SCREEN_PORTRAIT2 = 4;
    static final int SCREEN_LANDSCAPE2 = 5;
    
    static final int SCREEN_SIZE_AUTO_LAYOUT = 1;
    static final int SCREEN_SIZE_AUTO_DISPLAY = 2;
    static final int SCREEN_SIZE_AUTO_LAYOUT_2 = 3;
    
    static final int THEME_DEFAULT = 1;
    static final int THEME_DEFAULT_LIGHT = 2;
    static final int THEME_DEFAULT_DAYNIGHT = 3;
    static final int THEME_BASE = 4;
    static final int THEME_HOLO = 5;
    static final int THEME_HOLO_LIGHT = 6;
    static final int THEME_MATERIAL = 7;
    static final int THEME_MATERIAL_LIGHT = 8;

    /**
     * Main.setZoom uses these modes. DISABLE and STRETCH1 leave the layout as setSize computed it,
     * STRETCH2 removes the margins, and CUSTOM scales by the zoomWidth and zoomHeight percentages.
     */
    static final int ZOOM_STRETCH1 = 1;
    static final int ZOOM_STRETCH2 = 2;
    static final int ZOOM_DISABLE = 3;
    static final int ZOOM_CUSTOM = 4;
    
    static final int LANGUAGE_AUTO = 1;
    static final int LANGUAGE_DEFAULT = 2;
    static final int LANGUAGE_JAPANESE = 3;
    
    static final String APPLICATION_NAME = "canfield";

    /**
     * Used both to read the string resources that hold the defaults and to open the default
     * SharedPreferences, so it must be non-null before load() or any get*Preference call.
     */
    Context context;

    int level;
    int draw;
    int tableau;
    boolean firstRank;
    int undoSize;
    boolean guide;
    int animation;
    int animationRate;
    int frameRate;
    int buttonPosition;
    int buttonSize;
    int buttonImage;
    boolean confirm;
    int control;
    int background;
    /**
     * Each colour component is read as its own integer preference; load() applies no range check,
     * so any parsed int is kept.
     */
    int bgColorRed;
    int bgColorGreen;
    int bgColorBlue;
    int cardBack;
    int cardFace;
    int graphicsQuality;
    int screenOrientation;
    int screenSize;
    boolean save;
    boolean sound;
    int soundVolume;
    boolean titleBar;
    boolean timer;
    boolean moveCounter;
    int theme;
    boolean fullScreen;
    int zoom;
    /**
     * Percentages used by Main.setZoom under ZOOM_CUSTOM, where each is divided by 100; a value of
     * 150 scales that axis by 1.5.
     */
    int zoomWidth;
    int zoomHeight;
    /**
     * Under ZOOM_CUSTOM, Main.checkStretchPosition returns true only when this flag is set.
     */
    boolean zoomStretch;
    int language;
    
    public GameSettings(Context context) {
        this.context = context;
    }

    /**
     * Object.clone copies every field one by one. The fields are primitives plus the context
     * reference, so the copy holds independent option values but shares the same Context.
     */
    @Override
    public GameSettings clone() {
        try {
            return (GameSettings)super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached while the class implements Cloneable, but the checked
            // exception must still be caught; null is returned in that case.
            return null;
        }
    }
    
    /**
     * Reads every option through a fixed key-to-field mapping, and each call opens the default
     * SharedPreferences again, so calling load() a second time refreshes the fields. If a stored
     * integer string is not a decimal number, Integer.parseInt throws NumberFormatException and
     * load() stops: fields read before that key are updated and the rest keep their old values.
     */
    public void load() {
        this.level = getIntegerPreference("level", R.string.pd_level);
        this.draw = getIntegerPreference("draw", R.string.pd_draw);
        this.tableau = getIntegerPreference("tableau", R.string.pd_tableau);
        this.firstRank = getBooleanPreference("first_rank", R.string.pd_first_rank);
        this.undoSize = getIntegerPreference("undo_size", R.string.pd_undo_size);
        this.guide = getBooleanPreference("guide", R.string.pd_guide);
        this.animation = getIntegerPreference("animation", R.string.pd_animation);
        this.animationRate = getIntegerPreference("animation_rate", R.string.pd_animation_rate);
        this.frameRate = getIntegerPreference("frame_rate", R.string.pd_frame_rate);
        this.buttonPosition = getIntegerPreference("button_position", R.string.pd_button_position);
        this.buttonSize = getIntegerPreference("button_size", R.string.pd_button_size);
        this.buttonImage = getIntegerPreference("button_image", R.string.pd_button_image);
        this.confirm = getBooleanPreference("confirm", R.string.pd_confirm);
        this.control = getIntegerPreference("control", R.string.pd_control);
        this.background = getIntegerPreference("background", R.string.pd_background);
        this.bgColorRed = getIntegerPreference("bg_color_red", R.string.pd_bg_color_red);
        this.bgColorGreen = getIntegerPreference("bg_color_green", R.string.pd_bg_color_green);
        this.bgColorBlue = getIntegerPreference("bg_color_blue", R.string.pd_bg_color_blue);
        this.cardBack = getIntegerPreference("card_back", R.string.pd_card_back);
        this.cardFace = getIntegerPreference("card_face", R.string.pd_card_face);
        this.graphicsQuality = getIntegerPreference("graphics_quality", R.string.pd_graphics_quality);
        this.save = getBooleanPreference("save", R.string.pd_save);
        this.screenOrientation = getIntegerPreference("screen_orientation", R.string.pd_screen_orientation);
        this.screenSize = getIntegerPreference("screen_size", R.string.pd_screen_size);
        this.sound = getBooleanPreference("sound", R.string.pd_sound);
        this.soundVolume = getIntegerPreference("sound_volume", R.string.pd_sound_volume);
        this.titleBar = getBooleanPreference("title_bar", R.string.pd_title_bar);
        this.timer = getBooleanPreference("timer", R.string.pd_timer);
        this.moveCounter = getBooleanPreference("move_counter", R.string.pd_move_counter);
        this.theme = getIntegerPreference("theme", R.string.pd_theme);
        this.fullScreen = getBooleanPreference("full_screen", R.string.pd_full_screen);
        this.zoom = getIntegerPreference("zoom", R.string.pd_zoom);
        this.zoomWidth = getIntegerPreference("zoom_width", R.string.pd_zoom_width);
        this.zoomHeight = getIntegerPreference("zoom_height", R.string.pd_zoom_height);
        this.zoomStretch = getBooleanPreference("zoom_stretch", R.string.pd_zoom_stretch);
        this.language = getIntegerPreference("language", R.string.pd_language);
    }
    
    /**
     * Integer options are kept as strings in preferences, so the stored string (or the resource
     * default when the key is absent) is parsed; a stored "3" yields 3. defaultValue is a string
     * resource id, not the default number itself.
     */
    int getIntegerPreference(String key, int defaultValue) {
        String defaultString = context.getResources().getString(defaultValue);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String val = pref.getString(key, defaultString);
        return Integer.parseInt(val);
    }

    /**
     * The resource default becomes true only if it reads "true", ignoring case; any other text
     * gives false. The stored value is read with getBoolean, so the key must have been written as
     * a boolean, or SharedPreferences throws ClassCastException.
     */
    boolean getBooleanPreference(String key, int defaultValue) {
        boolean defaultBool = Boolean.parseBoolean(context.getResources().getString(defaultValue));
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, defaultBool);
    }

    /**
     * Same lookup as getIntegerPreference, but returns the string without parsing it.
     */
    String getStringPreference(String key, int defaultValue) {
        String defaultString = context.getResources().getString(defaultValue);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(key, defaultString);
    }
    
    public int getLevel() {
       return level;
    }
    
    public int getDraw() {
        return draw;
    }
    
    /**
     * Only DRAW_THREE turns three cards; DRAW_ONE, DRAW_RAINBOW and any unrecognised value give 1.
     */
    public int getDrawCount() {
        if (draw == DRAW_THREE) {
            return 3;
        } else {
            return 1;
        }
    }
    
    /**
     * DRAW_RAINBOW yields 2 and every other draw value yields -1, so callers must treat a negative
     * result as distinct from a count.
     */
    public int getMaxDealCount() {
        if (draw == DRAW_RAINBOW) {
            return 2;
        } else {
            return -1;
        }
    }    

    public int getTableau() {
        return tableau;
    }    
    
    public boolean getFirstRank() {
        return firstRank;
    }
 
    public int getUndoSize() {
        return undoSize;
    }
    
    public boolean getGuide() {
        return guide;
    }
    
    public int getAnimation() {
        return animation;
    }

    public int getAnimationRate() {
        return animationRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getButtonPosition() {
        return buttonPosition;
    }
    
    public int getButtonSize() {
        return buttonSize;
    }

    public int getButtonImage() {
        return buttonImage;
    }
    
    public boolean getConfirm() {
        return confirm;
    }
    
    public int getControl() {
        return control;
    }
    
    public int getBackground() {
        return background;
    }
    
    public int getBackgroundColorRed() {
        return bgColorRed;
    }

    public int getBackgroundColorGreen() {
        return bgColorGreen;
    }
    
    public int getBackgroundColorBlue() {
        return bgColorBlue;
    }
    
    public int getCardBack() {
        return cardBack;
    }
    
    public int getCardFace() {
            return cardFace;
    }
    
    public int getGraphicsQuality() {
        return graphicsQuality;
    }
    
    public boolean getSave() {
        return save;
    }
    
    public int getScreenOrientation() {
        return screenOrientation;
    }
    
    public int getScreenSize() {
        return screenSize;
    }
    
    public boolean getSound() {
        return sound;
    }
    
    public int getSoundVolume() {
        return soundVolume;
    }
    
    public boolean getTitleBar() {
        return titleBar;
    }

    public boolean getTimer() {
        return timer;
    }

    public boolean getMoveCounter() {
        return moveCounter;
    }

    public int getTheme() {
        return theme;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public int getZoom() {
        return zoom;
    }

    public int getZoomWidth() {
        return zoomWidth;
    }

    public int getZoomHeight() {
        return zoomHeight;
    }

    public boolean getZoomStretch() {
        return zoomStretch;
    }

    public int getLanguage() {
        return language;
    }

}
