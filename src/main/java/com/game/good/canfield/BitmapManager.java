/*
 * Loads the card, button and background bitmaps from drawable resources and keeps them in public
 * fields for drawing code to read. Each resource name is a size prefix from getPrefix plus a base
 * name, turned into an id by getResId. The base name depends on the background, button, card face
 * and card back choices in main.settings. Card images are scaled by getCardRateX and getCardRateY,
 * buttons by the plain ratios from main, and the background by explicit pixel sizes. The
 * constructor loads every group once; the public load and recycle methods then reload or release
 * one group at a time, and recycleAll releases every field the loaders fill.
 */
package com.game.good.canfield;

import android.content.res.Configuration;

public class BitmapManager {
    /**
     * Owning game object, read on every load for size, orientation, screen dimensions, scale
     * ratios, settings and the Android context. It is never replaced after construction, so all
     * loads see the same instance.
     */
    Main main;
    /**
     * Extra factor applied to card images in landscape only. For example, a main ratio of 1.5
     * becomes 1.5 * 0.93 = 1.395, so cards come out about 7% smaller than buttons drawn with the
     * same ratio.
     */
    final static float CARD_RATE_LANDSCAPE = 0.93f;
    /**
     * Resource name prefixes, one per canvas size. Each is placed in front of a base name, so
     * "card1" at size 50 looks up "s50_card1". A drawable set has to exist under each prefix for
     * every base name this class asks for.
     */
    final static String PREFIX_100 = "s100_";
    final static String PREFIX_50 = "s50_";
    final static String PREFIX_25 = "s25_";
    /**
     * Stays null when the background setting is below BACKGROUND_IMAGE1, so drawing code and
     * recycle methods must check for null.
     */
    public BasicBitmap bmpBackground;
    /**
     * Menu buttons, reloaded together by loadButtonBitmap and released together by recycleButton.
     */
    public BasicBitmap bmpBtnUndo;
    public BasicBitmap bmpBtnRestart;
    public BasicBitmap bmpBtnNewgame;
    public BasicBitmap bmpBtnOptions;
    public BasicBitmap bmpBtnLevels;
    public BasicBitmap bmpBtnSolve;
    public BasicBitmap bmpBtnQuit;
    /**
     * Loaded only by loadBitmap, so the per-group reload methods never refresh it. Only recycleAll
     * releases it.
     */
    public BasicBitmap bmpBtn1;
    public BasicBitmap bmpBtnPlay;
    public BasicBitmap bmpBtnSquare;
    public BasicBitmap bmpBtnSquareRight;
    /**
     * Card faces indexed [suit][rank - 1]. The loaders fill suit 0 from "s" names, 1 from "h", 2
     * from "d" and 3 from "c", and ranks 1 to 13 go to indices 0 to 12. For example, rank 11 of
     * suit index 2 sits at bmpCard[2][10].
     */
    public BasicBitmap[][] bmpCard = new BasicBitmap[4][13];
    /**
     * Rank images at index rank - 1, loaded from "card_rank_01" through "card_rank_13" with the
     * card scale but without the extra true argument the face images pass.
     */
    public BasicBitmap[] bmpCardRank = new BasicBitmap[13];
    /**
     * Loaded only by loadBitmap with the card scale. Only recycleAll releases these.
     */
    public BasicBitmap bmpCard1;
    public BasicBitmap bmpCard2;
    public BasicBitmap bmpCard3;
    public BasicBitmap bmpCard4;
    public BasicBitmap bmpCard5;
    public BasicBitmap bmpCard7;
    public BasicBitmap bmpCard9;
    /**
     * Set only when the card back setting matches one of the sixteen CARD_BACK_IMAGE constants.
     * Otherwise it keeps its earlier value, which is null right after construction.
     */
    public BasicBitmap bmpCardBack;

    /**
     * Computes the prefix once and passes it to every loader, so all groups built here share one
     * size. main must already report size, orientation, ratios, dimensions and settings, because
     * each loader reads them right away.
     */
    public BitmapManager(Main mainToBind)  {
        main = mainToBind;
        String pre = getPrefix();

        // Loads the fixed images first; the four groups that follow each depend on a user setting.
        loadBitmap(pre);
        loadBackgroundBitmap(pre);
        loadButtonBitmap(pre);
        loadCardFaceBitmap(pre);
        loadCardBackBitmap(pre);
    }

    /**
     * Rebuilds the background with a fresh prefix, so a size or orientation change since
     * construction takes effect. The field is overwritten without recycling the old bitmap;
     * recycleBackground is the matching release.
     */
    public void loadBackground() {
        loadBackgroundBitmap(getPrefix());
    }

    /**
     * Rebuilds the seven menu buttons from the current button image and size settings. The old
     * button bitmaps are not recycled here.
     */
    public void loadButton() {
        loadButtonBitmap(getPrefix());
    }

    /**
     * Rebuilds all 52 face bitmaps for the current card face setting. The old set is not recycled
     * here; recycleFace releases it.
     */
    public void loadCardFace() {
        loadCardFaceBitmap(getPrefix());
    }

    /**
     * Rebuilds the card back for the current setting, leaving the old one in place when the
     * setting matches none of the sixteen known values.
     */
    public void loadCardBack() {
        loadCardBackBitmap(getPrefix());
    }

    /**
     * Maps main.getSize() to a prefix. SIZE_25 gives "s25_", SIZE_50 gives "s50_", and any other
     * value, including unknown ones, falls back to "s100_".
     */
    public String getPrefix() {
        int size = main.getSize();
        String pre;
        if (size==BasicCanvas.SIZE_25)
            pre = PREFIX_25;
        else if (size==BasicCanvas.SIZE_50)
            pre = PREFIX_50;
        else
            pre = PREFIX_100;
        return pre;
    }

    /**
     * Loads the images that no setting can change: seven card-sized images, four buttons and the
     * thirteen rank images. Card images get the landscape-reduced scale, while buttons use main's
     * ratios directly.
     */
    void loadBitmap(String pre)  {
        // Reads orientation once, so every card image in this call gets the same scale even if
        // orientation changes during the loads.
        float rateX = getCardRateX();
        float rateY = getCardRateY();

        bmpCard1 = new BasicBitmap(main, getResId(pre, "card1"), rateX, rateY, true);
        bmpCard2 = new BasicBitmap(main, getResId(pre, "card2"), rateX, rateY, true);
        bmpCard3 = new BasicBitmap(main, getResId(pre, "card3"), rateX, rateY, true);
        bmpCard4 = new BasicBitmap(main, getResId(pre, "card4"), rateX, rateY, true);
        bmpCard5 = new BasicBitmap(main, getResId(pre, "card5"), rateX, rateY, true);
        bmpCard7 = new BasicBitmap(main, getResId(pre, "card7"), rateX, rateY, true);
        bmpCard9 = new BasicBitmap(main, getResId(pre, "card9"), rateX, rateY, true);
        // Buttons skip CARD_RATE_LANDSCAPE, so in landscape they stay at full ratio while cards
        // shrink to 93%.
        bmpBtn1 = new BasicBitmap(main, getResId(pre, "btn1"), main.getRatioX(), main.getRatioY());
        bmpBtnPlay = new BasicBitmap(main, getResId(pre, "btn_play"), main.getRatioX(), main.getRatioY());
        bmpBtnSquare = new BasicBitmap(main, getResId(pre, "btn_square"), main.getRatioX(), main.getRatioY());
        bmpBtnSquareRight = new BasicBitmap(main, getResId(pre, "btn_square_arrow_right"), main.getRatioX(), main.getRatioY());
        // Index i holds resource "card_rank_" plus the two-digit number i + 1; the zero padding is
        // part of the resource name.
        bmpCardRank[0] = new BasicBitmap(main, getResId(pre, "card_rank_01"), rateX, rateY);
        bmpCardRank[1] = new BasicBitmap(main, getResId(pre, "card_rank_02"), rateX, rateY);
        bmpCardRank[2] = new BasicBitmap(main, getResId(pre, "card_rank_03"), rateX, rateY);
        bmpCardRank[3] = new BasicBitmap(main, getResId(pre, "card_rank_04"), rateX, rateY);
        bmpCardRank[4] = new BasicBitmap(main, getResId(pre, "card_rank_05"), rateX, rateY);
        bmpCardRank[5] = new BasicBitmap(main, getResId(pre, "card_rank_06"), rateX, rateY);
        bmpCardRank[6] = new BasicBitmap(main, getResId(pre, "card_rank_07"), rateX, rateY);
        bmpCardRank[7] = new BasicBitmap(main, getResId(pre, "card_rank_08"), rateX, rateY);
        bmpCardRank[8] = new BasicBitmap(main, getResId(pre, "card_rank_09"), rateX, rateY);
        bmpCardRank[9] = new BasicBitmap(main, getResId(pre, "card_rank_10"), rateX, rateY);
        bmpCardRank[10] = new BasicBitmap(main, getResId(pre, "card_rank_11"), rateX, rateY);
        bmpCardRank[11] = new BasicBitmap(main, getResId(pre, "card_rank_12"), rateX, rateY);
        bmpCardRank[12] = new BasicBitmap(main, getResId(pre, "card_rank_13"), rateX, rateY);
    }

    /**
     * Builds the background at exact pixel sizes instead of ratios. Every image is stored in
     * landscape form and rotated for portrait.
     */
    void loadBackgroundBitmap(String pre)  {
        int newWidth=0, newHeight=0;
        // In portrait the width and height are swapped before loading. For example, with
        // main.width 480 and main.height 800 the landscape image is scaled to 800 by 480, and the
        // 90 degree turn below brings it to 480 by 800.
        if (main.getOrientation()== Configuration.ORIENTATION_PORTRAIT) {
            newWidth = main.height;
            newHeight = main.width;
        }
        else
        {
            newWidth = main.width;
            newHeight = main.height;
        }


        // Settings from BACKGROUND_IMAGE1 to BACKGROUND_IMAGE5 pick their own image. Any other
        // value not below BACKGROUND_IMAGE1 falls back to background01, and values below it leave
        // no background (null). Each branch calls getBackground() again, so all the checks read
        // the setting as it stands at that moment.
        if (main.settings.getBackground() == GameSettings.BACKGROUND_IMAGE1)
            bmpBackground = new BasicBitmap(main, getResId(pre, "background01_landscape"),  newWidth, newHeight);
        else if (main.settings.getBackground() == GameSettings.BACKGROUND_IMAGE2)
            bmpBackground = new BasicBitmap(main, getResId(pre, "background02_landscape"),  newWidth, newHeight);
        else if (main.settings.getBackground() == GameSettings.BACKGROUND_IMAGE3)
            bmpBackground = new BasicBitmap(main, getResId(pre, "background03_landscape"),  newWidth, newHeight);
        else if (main.settings.getBackground() == GameSettings.BACKGROUND_IMAGE4)
            bmpBackground = new BasicBitmap(main, getResId(pre, "background04_landscape"),  newWidth, newHeight);
        else if (main.settings.getBackground() == GameSettings.BACKGROUND_IMAGE5)
            bmpBackground = new BasicBitmap(main, getResId(pre, "background05_landscape"),  newWidth, newHeight);
        else if (main.settings.getBackground() >= GameSettings.BACKGROUND_IMAGE1)
            bmpBackground = new BasicBitmap(main, getResId(pre, "background01_landscape"),  newWidth, newHeight);
        else
            bmpBackground = null;

        // Rotation only follows a successful branch. A null background skips it, and landscape
        // needs none because the images are already landscape.
        if ((bmpBackground != null) && ((main.getOrientation()== Configuration.ORIENTATION_PORTRAIT))) {
            bmpBackground.rotate(90);
        }
    }

    /**
     * Picks one of four name families from two settings. BUTTON_IMAGE2 adds "btn_2_", any other
     * image value uses "btn_", and BUTTON_SIZE_LARGE inserts "l_" before the action name. For
     * example, image 2 at large size gives "btn_2_l_undo", and the default image at normal size
     * gives "btn_undo".
     */
    void loadButtonBitmap(String pre) {

        // Any button image value other than BUTTON_IMAGE2 takes the default family, so a new image
        // choice needs its own branch here to be used.
        if (main.settings.getButtonImage()== GameSettings.BUTTON_IMAGE2) {
            if (main.settings.getButtonSize()== GameSettings.BUTTON_SIZE_LARGE) {
                // All seven fields are set in every branch, so after this method none of the menu
                // buttons is null.
                bmpBtnUndo = new BasicBitmap(main, getResId(pre, "btn_2_l_undo"), main.getRatioX(), main.getRatioY());
                bmpBtnRestart = new BasicBitmap(main, getResId(pre, "btn_2_l_restart"), main.getRatioX(), main.getRatioY());
                bmpBtnNewgame = new BasicBitmap(main, getResId(pre, "btn_2_l_newgame"), main.getRatioX(), main.getRatioY());
                bmpBtnOptions = new BasicBitmap(main, getResId(pre, "btn_2_l_options"), main.getRatioX(), main.getRatioY());
                bmpBtnLevels = new BasicBitmap(main, getResId(pre, "btn_2_l_levels"), main.getRatioX(), main.getRatioY());
                bmpBtnSolve = new BasicBitmap(main, getResId(pre, "btn_2_l_solve"), main.getRatioX(), main.getRatioY());
                bmpBtnQuit = new BasicBitmap(main, getResId(pre, "btn_2_l_quit"), main.getRatioX(), main.getRatioY());
            }
            else {
                bmpBtnUndo = new BasicBitmap(main, getResId(pre, "btn_2_undo"), main.getRatioX(), main.getRatioY());
                bmpBtnRestart = new BasicBitmap(main, getResId(pre, "btn_2_restart"), main.getRatioX(), main.getRatioY());
                bmpBtnNewgame = new BasicBitmap(main, getResId(pre, "btn_2_newgame"), main.getRatioX(), main.getRatioY());
                bmpBtnOptions = new BasicBitmap(main, getResId(pre, "btn_2_options"), main.getRatioX(), main.getRatioY());
                bmpBtnLevels = new BasicBitmap(main, getResId(pre, "btn_2_levels"), main.getRatioX(), main.getRatioY());
                bmpBtnSolve = new BasicBitmap(main, getResId(pre, "btn_2_solve"), main.getRatioX(), main.getRatioY());
                bmpBtnQuit = new BasicBitmap(main, getResId(pre, "btn_2_quit"), main.getRatioX(), main.getRatioY());
            }
        }
        else {
            // Same seven actions as the branch above, without the "_2" segment.
            if (main.settings.getButtonSize()== GameSettings.BUTTON_SIZE_LARGE) {
                bmpBtnUndo = new BasicBitmap(main, getResId(pre, "btn_l_undo"), main.getRatioX(), main.getRatioY());
                bmpBtnRestart = new BasicBitmap(main, getResId(pre, "btn_l_restart"), main.getRatioX(), main.getRatioY());
                bmpBtnNewgame = new BasicBitmap(main, getResId(pre, "btn_l_newgame"), main.getRatioX(), main.getRatioY());
                bmpBtnOptions = new BasicBitmap(main, getResId(pre, "btn_l_options"), main.getRatioX(), main.getRatioY());
                bmpBtnLevels = new BasicBitmap(main, getResId(pre, "btn_l_levels"), main.getRatioX(), main.getRatioY());
                bmpBtnSolve = new BasicBitmap(main, getResId(pre, "btn_l_solve"), main.getRatioX(), main.getRatioY());
                bmpBtnQuit = new BasicBitmap(main, getResId(pre, "btn_l_quit"), main.getRatioX(), main.getRatioY());
            }
            else {
                bmpBtnUndo = new BasicBitmap(main, getResId(pre, "btn_undo"), main.getRatioX(), main.getRatioY());
                bmpBtnRestart = new BasicBitmap(main, getResId(pre, "btn_restart"), main.getRatioX(), main.getRatioY());
                bmpBtnNewgame = new BasicBitmap(main, getResId(pre, "btn_newgame"), main.getRatioX(), main.getRatioY());
                bmpBtnOptions = new BasicBitmap(main, getResId(pre, "btn_options"), main.getRatioX(), main.getRatioY());
                bmpBtnLevels = new BasicBitmap(main, getResId(pre, "btn_levels"), main.getRatioX(), main.getRatioY());
                bmpBtnSolve = new BasicBitmap(main, getResId(pre, "btn_solve"), main.getRatioX(), main.getRatioY());
                bmpBtnQuit = new BasicBitmap(main, getResId(pre, "btn_quit"), main.getRatioX(), main.getRatioY());
            }
        }
    }

    /**
     * Fills all 52 entries of bmpCard from one of four name families chosen by the card face
     * setting. CARD_FACE_IMAGE2 uses "card2_NNx", CARD_FACE_IMAGE3 uses "card3_2_NNx",
     * CARD_FACE_IMAGE4 uses "card_p_NNx", and any other value uses the unpadded "cardNx". Here NN
     * is the two-digit rank, N is the plain rank and x is the suit letter.
     */
    void loadCardFaceBitmap(String pre)  {
        // Scale is read once per call, so all 52 faces share it. Orientation changes need a new
        // call to take effect.
        float rateX = getCardRateX();
        float rateY = getCardRateY();

        // Each branch covers the full 4 by 13 grid, so no face from an older set survives a
        // reload. Any change to the grid size has to be made in every branch.
        if (main.settings.getCardFace()==GameSettings.CARD_FACE_IMAGE2) {
            // Suit order in every branch is s, h, d, c for indices 0 to 3. Code that maps a suit
            // number to a row depends on this order.
            bmpCard[0][0] = new BasicBitmap(main, getResId(pre, "card2_01s"), rateX, rateY, true);
            bmpCard[0][1] = new BasicBitmap(main, getResId(pre, "card2_02s"), rateX, rateY, true);
            bmpCard[0][2] = new BasicBitmap(main, getResId(pre, "card2_03s"), rateX, rateY, true);
            bmpCard[0][3] = new BasicBitmap(main, getResId(pre, "card2_04s"), rateX, rateY, true);
            bmpCard[0][4] = new BasicBitmap(main, getResId(pre, "card2_05s"), rateX, rateY, true);
            bmpCard[0][5] = new BasicBitmap(main, getResId(pre, "card2_06s"), rateX, rateY, true);
            bmpCard[0][6] = new BasicBitmap(main, getResId(pre, "card2_07s"), rateX, rateY, true);
            bmpCard[0][7] = new BasicBitmap(main, getResId(pre, "card2_08s"), rateX, rateY, true);
            bmpCard[0][8] = new BasicBitmap(main, getResId(pre, "card2_09s"), rateX, rateY, true);
            bmpCard[0][9] = new BasicBitmap(main, getResId(pre, "card2_10s"), rateX, rateY, true);
            bmpCard[0][10] = new BasicBitmap(main, getResId(pre, "card2_11s"), rateX, rateY, true);
            bmpCard[0][11] = new BasicBitmap(main, getResId(pre, "card2_12s"), rateX, rateY, true);
            bmpCard[0][12] = new BasicBitmap(main, getResId(pre, "card2_13s"), rateX, rateY, true);
            bmpCard[1][0] = new BasicBitmap(main, getResId(pre, "card2_01h"), rateX, rateY, true);
            bmpCard[1][1] = new BasicBitmap(main, getResId(pre, "card2_02h"), rateX, rateY, true);
            bmpCard[1][2] = new BasicBitmap(main, getResId(pre, "card2_03h"), rateX, rateY, true);
            bmpCard[1][3] = new BasicBitmap(main, getResId(pre, "card2_04h"), rateX, rateY, true);
            bmpCard[1][4] = new BasicBitmap(main, getResId(pre, "card2_05h"), rateX, rateY, true);
            bmpCard[1][5] = new BasicBitmap(main, getResId(pre, "card2_06h"), rateX, rateY, true);
            bmpCard[1][6] = new BasicBitmap(main, getResId(pre, "card2_07h"), rateX, rateY, true);
            bmpCard[1][7] = new BasicBitmap(main, getResId(pre, "card2_08h"), rateX, rateY, true);
            bmpCard[1][8] = new BasicBitmap(main, getResId(pre, "card2_09h"), rateX, rateY, true);
            bmpCard[1][9] = new BasicBitmap(main, getResId(pre, "card2_10h"), rateX, rateY, true);
            bmpCard[1][10] = new BasicBitmap(main, getResId(pre, "card2_11h"), rateX, rateY, true);
            bmpCard[1][11] = new BasicBitmap(main, getResId(pre, "card2_12h"), rateX, rateY, true);
            bmpCard[1][12] = new BasicBitmap(main, getResId(pre, "card2_13h"), rateX, rateY, true);
            bmpCard[2][0] = new BasicBitmap(main, getResId(pre, "card2_01d"), rateX, rateY, true);
            bmpCard[2][1] = new BasicBitmap(main, getResId(pre, "card2_02d"), rateX, rateY, true);
            bmpCard[2][2] = new BasicBitmap(main, getResId(pre, "card2_03d"), rateX, rateY, true);
            bmpCard[2][3] = new BasicBitmap(main, getResId(pre, "card2_04d"), rateX, rateY, true);
            bmpCard[2][4] = new BasicBitmap(main, getResId(pre, "card2_05d"), rateX, rateY, true);
            bmpCard[2][5] = new BasicBitmap(main, getResId(pre, "card2_06d"), rateX, rateY, true);
            bmpCard[2][6] = new BasicBitmap(main, getResId(pre, "card2_07d"), rateX, rateY, true);
            bmpCard[2][7] = new BasicBitmap(main, getResId(pre, "card2_08d"), rateX, rateY, true);
            bmpCard[2][8] = new BasicBitmap(main, getResId(pre, "card2_09d"), rateX, rateY, true);
            bmpCard[2][9] = new BasicBitmap(main, getResId(pre, "card2_10d"), rateX, rateY, true);
            bmpCard[2][10] = new BasicBitmap(main, getResId(pre, "card2_11d"), rateX, rateY, true);
            bmpCard[2][11] = new BasicBitmap(main, getResId(pre, "card2_12d"), rateX, rateY, true);
            bmpCard[2][12] = new BasicBitmap(main, getResId(pre, "card2_13d"), rateX, rateY, true);
            bmpCard[3][0] = new BasicBitmap(main, getResId(pre, "card2_01c"), rateX, rateY, true);
            bmpCard[3][1] = new BasicBitmap(main, getResId(pre, "card2_02c"), rateX, rateY, true);
            bmpCard[3][2] = new BasicBitmap(main, getResId(pre, "card2_03c"), rateX, rateY, true);
            bmpCard[3][3] = new BasicBitmap(main, getResId(pre, "card2_04c"), rateX, rateY, true);
            bmpCard[3][4] = new BasicBitmap(main, getResId(pre, "card2_05c"), rateX, rateY, true);
            bmpCard[3][5] = new BasicBitmap(main, getResId(pre, "card2_06c"), rateX, rateY, true);
            bmpCard[3][6] = new BasicBitmap(main, getResId(pre, "card2_07c"), rateX, rateY, true);
            bmpCard[3][7] = new BasicBitmap(main, getResId(pre, "card2_08c"), rateX, rateY, true);
            bmpCard[3][8] = new BasicBitmap(main, getResId(pre, "card2_09c"), rateX, rateY, true);
            bmpCard[3][9] = new BasicBitmap(main, getResId(pre, "card2_10c"), rateX, rateY, true);
            bmpCard[3][10] = new BasicBitmap(main, getResId(pre, "card2_11c"), rateX, rateY, true);
            bmpCard[3][11] = new BasicBitmap(main, getResId(pre, "card2_12c"), rateX, rateY, true);
            bmpCard[3][12] = new BasicBitmap(main, getResId(pre, "card2_13c"), rateX, rateY, true);
        }
        else if (main.settings.getCardFace()==GameSettings.CARD_FACE_IMAGE3) {
            // The "card3_2_" prefix is part of the resource name as it stands; rank and suit still
            // follow the NN and letter pattern.
            bmpCard[0][0] = new BasicBitmap(main, getResId(pre, "card3_2_01s"), rateX, rateY, true);
            bmpCard[0][1] = new BasicBitmap(main, getResId(pre, "card3_2_02s"), rateX, rateY, true);
            bmpCard[0][2] = new BasicBitmap(main, getResId(pre, "card3_2_03s"), rateX, rateY, true);
            bmpCard[0][3] = new BasicBitmap(main, getResId(pre, "card3_2_04s"), rateX, rateY, true);
            bmpCard[0][4] = new BasicBitmap(main, getResId(pre, "card3_2_05s"), rateX, rateY, true);
            bmpCard[0][5] = new BasicBitmap(main, getResId(pre, "card3_2_06s"), rateX, rateY, true);
            bmpCard[0][6] = new BasicBitmap(main, getResId(pre, "card3_2_07s"), rateX, rateY, true);
            bmpCard[0][7] = new BasicBitmap(main, getResId(pre, "card3_2_08s"), rateX, rateY, true);
            bmpCard[0][8] = new BasicBitmap(main, getResId(pre, "card3_2_09s"), rateX, rateY, true);
            bmpCard[0][9] = new BasicBitmap(main, getResId(pre, "card3_2_10s"), rateX, rateY, true);
            bmpCard[0][10] = new BasicBitmap(main, getResId(pre, "card3_2_11s"), rateX, rateY, true);
            bmpCard[0][11] = new BasicBitmap(main, getResId(pre, "card3_2_12s"), rateX, rateY, true);
            bmpCard[0][12] = new BasicBitmap(main, getResId(pre, "card3_2_13s"), rateX, rateY, true);
            bmpCard[1][0] = new BasicBitmap(main, getResId(pre, "card3_2_01h"), rateX, rateY, true);
            bmpCard[1][1] = new BasicBitmap(main, getResId(pre, "card3_2_02h"), rateX, rateY, true);
            bmpCard[1][2] = new BasicBitmap(main, getResId(pre, "card3_2_03h"), rateX, rateY, true);
            bmpCard[1][3] = new BasicBitmap(main, getResId(pre, "card3_2_04h"), rateX, rateY, true);
            bmpCard[1][4] = new BasicBitmap(main, getResId(pre, "card3_2_05h"), rateX, rateY, true);
            bmpCard[1][5] = new BasicBitmap(main, getResId(pre, "card3_2_06h"), rateX, rateY, true);
            bmpCard[1][6] = new BasicBitmap(main, getResId(pre, "card3_2_07h"), rateX, rateY, true);
            bmpCard[1][7] = new BasicBitmap(main, getResId(pre, "card3_2_08h"), rateX, rateY, true);
            bmpCard[1][8] = new BasicBitmap(main, getResId(pre, "card3_2_09h"), rateX, rateY, true);
            bmpCard[1][9] = new BasicBitmap(main, getResId(pre, "card3_2_10h"), rateX, rateY, true);
            bmpCard[1][10] = new BasicBitmap(main, getResId(pre, "card3_2_11h"), rateX, rateY, true);
            bmpCard[1][11] = new BasicBitmap(main, getResId(pre, "card3_2_12h"), rateX, rateY, true);
            bmpCard[1][12] = new BasicBitmap(main, getResId(pre, "card3_2_13h"), rateX, rateY, true);
            bmpCard[2][0] = new BasicBitmap(main, getResId(pre, "card3_2_01d"), rateX, rateY, true);
            bmpCard[2][1] = new BasicBitmap(main, getResId(pre, "card3_2_02d"), rateX, rateY, true);
            bmpCard[2][2] = new BasicBitmap(main, getResId(pre, "card3_2_03d"), rateX, rateY, true);
            bmpCard[2][3] = new BasicBitmap(main, getResId(pre, "card3_2_04d"), rateX, rateY, true);
            bmpCard[2][4] = new BasicBitmap(main, getResId(pre, "card3_2_05d"), rateX, rateY, true);
            bmpCard[2][5] = new BasicBitmap(main, getResId(pre, "card3_2_06d"), rateX, rateY, true);
            bmpCard[2][6] = new BasicBitmap(main, getResId(pre, "card3_2_07d"), rateX, rateY, true);
            bmpCard[2][7] = new BasicBitmap(main, getResId(pre, "card3_2_08d"), rateX, rateY, true);
            bmpCard[2][8] = new BasicBitmap(main, getResId(pre, "card3_2_09d"), rateX, rateY, true);
            bmpCard[2][9] = new BasicBitmap(main, getResId(pre, "card3_2_10d"), rateX, rateY, true);
            bmpCard[2][10] = new BasicBitmap(main, getResId(pre, "card3_2_11d"), rateX, rateY, true);
            bmpCard[2][11] = new BasicBitmap(main, getResId(pre, "card3_2_12d"), rateX, rateY, true);
            bmpCard[2][12] = new BasicBitmap(main, getResId(pre, "card3_2_13d"), rateX, rateY, true);
            bmpCard[3][0] = new BasicBitmap(main, getResId(pre, "card3_2_01c"), rateX, rateY, true);
            bmpCard[3][1] = new BasicBitmap(main, getResId(pre, "card3_2_02c"), rateX, rateY, true);
            bmpCard[3][2] = new BasicBitmap(main, getResId(pre, "card3_2_03c"), rateX, rateY, true);
            bmpCard[3][3] = new BasicBitmap(main, getResId(pre, "card3_2_04c"), rateX, rateY, true);
            bmpCard[3][4] = new BasicBitmap(main, getResId(pre, "card3_2_05c"), rateX, rateY, true);
            bmpCard[3][5] = new BasicBitmap(main, getResId(pre, "card3_2_06c"), rateX, rateY, true);
            bmpCard[3][6] = new BasicBitmap(main, getResId(pre, "card3_2_07c"), rateX, rateY, true);
            bmpCard[3][7] = new BasicBitmap(main, getResId(pre, "card3_2_08c"), rateX, rateY, true);
            bmpCard[3][8] = new BasicBitmap(main, getResId(pre, "card3_2_09c"), rateX, rateY, true);
            bmpCard[3][9] = new BasicBitmap(main, getResId(pre, "card3_2_10c"), rateX, rateY, true);
            bmpCard[3][10] = new BasicBitmap(main, getResId(pre, "card3_2_11c"), rateX, rateY, true);
            bmpCard[3][11] = new BasicBitmap(main, getResId(pre, "card3_2_12c"), rateX, rateY, true);
            bmpCard[3][12] = new BasicBitmap(main, getResId(pre, "card3_2_13c"), rateX, rateY, true);
        }
        else if (main.settings.getCardFace()==GameSettings.CARD_FACE_IMAGE4) {
            // Same layout as the other branches, with resource names that start with "card_p_".
            bmpCard[0][0] = new BasicBitmap(main, getResId(pre, "card_p_01s"), rateX, rateY, true);
            bmpCard[0][1] = new BasicBitmap(main, getResId(pre, "card_p_02s"), rateX, rateY, true);
            bmpCard[0][2] = new BasicBitmap(main, getResId(pre, "card_p_03s"), rateX, rateY, true);
            bmpCard[0][3] = new BasicBitmap(main, getResId(pre, "card_p_04s"), rateX, rateY, true);
            bmpCard[0][4] = new BasicBitmap(main, getResId(pre, "card_p_05s"), rateX, rateY, true);
            bmpCard[0][5] = new BasicBitmap(main, getResId(pre, "card_p_06s"), rateX, rateY, true);
            bmpCard[0][6] = new BasicBitmap(main, getResId(pre, "card_p_07s"), rateX, rateY, true);
            bmpCard[0][7] = new BasicBitmap(main, getResId(pre, "card_p_08s"), rateX, rateY, true);
            bmpCard[0][8] = new BasicBitmap(main, getResId(pre, "card_p_09s"), rateX, rateY, true);
            bmpCard[0][9] = new BasicBitmap(main, getResId(pre, "card_p_10s"), rateX, rateY, true);
            bmpCard[0][10] = new BasicBitmap(main, getResId(pre, "card_p_11s"), rateX, rateY, true);
            bmpCard[0][11] = new BasicBitmap(main, getResId(pre, "card_p_12s"), rateX, rateY, true);
            bmpCard[0][12] = new BasicBitmap(main, getResId(pre, "card_p_13s"), rateX, rateY, true);
            bmpCard[1][0] = new BasicBitmap(main, getResId(pre, "card_p_01h"), rateX, rateY, true);
            bmpCard[1][1] = new BasicBitmap(main, getResId(pre, "card_p_02h"), rateX, rateY, true);
            bmpCard[1][2] = new BasicBitmap(main, getResId(pre, "card_p_03h"), rateX, rateY, true);
            bmpCard[1][3] = new BasicBitmap(main, getResId(pre, "card_p_04h"), rateX, rateY, true);
            bmpCard[1][4] = new BasicBitmap(main, getResId(pre, "card_p_05h"), rateX, rateY, true);
            bmpCard[1][5] = new BasicBitmap(main, getResId(pre, "card_p_06h"), rateX, rateY, true);
            bmpCard[1][6] = new BasicBitmap(main, getResId(pre, "card_p_07h"), rateX, rateY, true);
            bmpCard[1][7] = new BasicBitmap(main, getResId(pre, "card_p_08h"), rateX, rateY, true);
            bmpCard[1][8] = new BasicBitmap(main, getResId(pre, "card_p_09h"), rateX, rateY, true);
            bmpCard[1][9] = new BasicBitmap(main, getResId(pre, "card_p_10h"), rateX, rateY, true);
            bmpCard[1][10] = new BasicBitmap(main, getResId(pre, "card_p_11h"), rateX, rateY, true);
            bmpCard[1][11] = new BasicBitmap(main, getResId(pre, "card_p_12h"), rateX, rateY, true);
            bmpCard[1][12] = new BasicBitmap(main, getResId(pre, "card_p_13h"), rateX, rateY, true);
            bmpCard[2][0] = new BasicBitmap(main, getResId(pre, "card_p_01d"), rateX, rateY, true);
            bmpCard[2][1] = new BasicBitmap(main, getResId(pre, "card_p_02d"), rateX, rateY, true);
            bmpCard[2][2] = new BasicBitmap(main, getResId(pre, "card_p_03d"), rateX, rateY, true);
            bmpCard[2][3] = new BasicBitmap(main, getResId(pre, "card_p_04d"), rateX, rateY, true);
            bmpCard[2][4] = new BasicBitmap(main, getResId(pre, "card_p_05d"), rateX, rateY, true);
            bmpCard[2][5] = new BasicBitmap(main, getResId(pre, "card_p_06d"), rateX, rateY, true);
            bmpCard[2][6] = new BasicBitmap(main, getResId(pre, "card_p_07d"), rateX, rateY, true);
            bmpCard[2][7] = new BasicBitmap(main, getResId(pre, "card_p_08d"), rateX, rateY, true);
            bmpCard[2][8] = new BasicBitmap(main, getResId(pre, "card_p_09d"), rateX, rateY, true);
            bmpCard[2][9] = new BasicBitmap(main, getResId(pre, "card_p_10d"), rateX, rateY, true);
            bmpCard[2][10] = new BasicBitmap(main, getResId(pre, "card_p_11d"), rateX, rateY, true);
            bmpCard[2][11] = new BasicBitmap(main, getResId(pre, "card_p_12d"), rateX, rateY, true);
            bmpCard[2][12] = new BasicBitmap(main, getResId(pre, "card_p_13d"), rateX, rateY, true);
            bmpCard[3][0] = new BasicBitmap(main, getResId(pre, "card_p_01c"), rateX, rateY, true);
            bmpCard[3][1] = new BasicBitmap(main, getResId(pre, "card_p_02c"), rateX, rateY, true);
            bmpCard[3][2] = new BasicBitmap(main, getResId(pre, "card_p_03c"), rateX, rateY, true);
            bmpCard[3][3] = new BasicBitmap(main, getResId(pre, "card_p_04c"), rateX, rateY, true);
            bmpCard[3][4] = new BasicBitmap(main, getResId(pre, "card_p_05c"), rateX, rateY, true);
            bmpCard[3][5] = new BasicBitmap(main, getResId(pre, "card_p_06c"), rateX, rateY, true);
            bmpCard[3][6] = new BasicBitmap(main, getResId(pre, "card_p_07c"), rateX, rateY, true);
            bmpCard[3][7] = new BasicBitmap(main, getResId(pre, "card_p_08c"), rateX, rateY, true);
            bmpCard[3][8] = new BasicBitmap(main, getResId(pre, "card_p_09c"), rateX, rateY, true);
            bmpCard[3][9] = new BasicBitmap(main, getResId(pre, "card_p_10c"), rateX, rateY, true);
            bmpCard[3][10] = new BasicBitmap(main, getResId(pre, "card_p_11c"), rateX, rateY, true);
            bmpCard[3][11] = new BasicBitmap(main, getResId(pre, "card_p_12c"), rateX, rateY, true);
            bmpCard[3][12] = new BasicBitmap(main, getResId(pre, "card_p_13c"), rateX, rateY, true);
        }
        else {
            // Resource "card1s" is a different drawable from "card1", which loadBitmap loads into
            // bmpCard1.
            bmpCard[0][0] = new BasicBitmap(main, getResId(pre, "card1s"), rateX, rateY, true);
            bmpCard[0][1] = new BasicBitmap(main, getResId(pre, "card2s"), rateX, rateY, true);
            bmpCard[0][2] = new BasicBitmap(main, getResId(pre, "card3s"), rateX, rateY, true);
            bmpCard[0][3] = new BasicBitmap(main, getResId(pre, "card4s"), rateX, rateY, true);
            bmpCard[0][4] = new BasicBitmap(main, getResId(pre, "card5s"), rateX, rateY, true);
            bmpCard[0][5] = new BasicBitmap(main, getResId(pre, "card6s"), rateX, rateY, true);
            bmpCard[0][6] = new BasicBitmap(main, getResId(pre, "card7s"), rateX, rateY, true);
            bmpCard[0][7] = new BasicBitmap(main, getResId(pre, "card8s"), rateX, rateY, true);
            bmpCard[0][8] = new BasicBitmap(main, getResId(pre, "card9s"), rateX, rateY, true);
            bmpCard[0][9] = new BasicBitmap(main, getResId(pre, "card10s"), rateX, rateY, true);
            bmpCard[0][10] = new BasicBitmap(main, getResId(pre, "card11s"), rateX, rateY, true);
            bmpCard[0][11] = new BasicBitmap(main, getResId(pre, "card12s"), rateX, rateY, true);
            bmpCard[0][12] = new BasicBitmap(main, getResId(pre, "card13s"), rateX, rateY, true);
            bmpCard[1][0] = new BasicBitmap(main, getResId(pre, "card1h"), rateX, rateY, true);
            bmpCard[1][1] = new BasicBitmap(main, getResId(pre, "card2h"), rateX, rateY, true);
            bmpCard[1][2] = new BasicBitmap(main, getResId(pre, "card3h"), rateX, rateY, true);
            bmpCard[1][3] = new BasicBitmap(main, getResId(pre, "card4h"), rateX, rateY, true);
            bmpCard[1][4] = new BasicBitmap(main, getResId(pre, "card5h"), rateX, rateY, true);
            bmpCard[1][5] = new BasicBitmap(main, getResId(pre, "card6h"), rateX, rateY, true);
            bmpCard[1][6] = new BasicBitmap(main, getResId(pre, "card7h"), rateX, rateY, true);
            bmpCard[1][7] = new BasicBitmap(main, getResId(pre, "card8h"), rateX, rateY, true);
            bmpCard[1][8] = new BasicBitmap(main, getResId(pre, "card9h"), rateX, rateY, true);
            bmpCard[1][9] = new BasicBitmap(main, getResId(pre, "card10h"), rateX, rateY, true);
            bmpCard[1][10] = new BasicBitmap(main, getResId(pre, "card11h"), rateX, rateY, true);
            bmpCard[1][11] = new BasicBitmap(main, getResId(pre, "card12h"), rateX, rateY, true);
            bmpCard[1][12] = new BasicBitmap(main, getResId(pre, "card13h"), rateX, rateY, true);
            bmpCard[2][0] = new BasicBitmap(main, getResId(pre, "card1d"), rateX, rateY, true);
            bmpCard[2][1] = new BasicBitmap(main, getResId(pre, "card2d"), rateX, rateY, true);
            bmpCard[2][2] = new BasicBitmap(main, getResId(pre, "card3d"), rateX, rateY, true);
            bmpCard[2][3] = new BasicBitmap(main, getResId(pre, "card4d"), rateX, rateY, true);
            bmpCard[2][4] = new BasicBitmap(main, getResId(pre, "card5d"), rateX, rateY, true);
            bmpCard[2][5] = new BasicBitmap(main, getResId(pre, "card6d"), rateX, rateY, true);
            bmpCard[2][6] = new BasicBitmap(main, getResId(pre, "card7d"), rateX, rateY, true);
            bmpCard[2][7] = new BasicBitmap(main, getResId(pre, "card8d"), rateX, rateY, true);
            bmpCard[2][8] = new BasicBitmap(main, getResId(pre, "card9d"), rateX, rateY, true);
            bmpCard[2][9] = new BasicBitmap(main, getResId(pre, "card10d"), rateX, rateY, true);
            bmpCard[2][10] = new BasicBitmap(main, getResId(pre, "card11d"), rateX, rateY, true);
            bmpCard[2][11] = new BasicBitmap(main, getResId(pre, "card12d"), rateX, rateY, true);
            bmpCard[2][12] = new BasicBitmap(main, getResId(pre, "card13d"), rateX, rateY, true);
            bmpCard[3][0] = new BasicBitmap(main, getResId(pre, "card1c"), rateX, rateY, true);
            bmpCard[3][1] = new BasicBitmap(main, getResId(pre, "card2c"), rateX, rateY, true);
            bmpCard[3][2] = new BasicBitmap(main, getResId(pre, "card3c"), rateX, rateY, true);
            bmpCard[3][3] = new BasicBitmap(main, getResId(pre, "card4c"), rateX, rateY, true);
            bmpCard[3][4] = new BasicBitmap(main, getResId(pre, "card5c"), rateX, rateY, true);
            bmpCard[3][5] = new BasicBitmap(main, getResId(pre, "card6c"), rateX, rateY, true);
            bmpCard[3][6] = new BasicBitmap(main, getResId(pre, "card7c"), rateX, rateY, true);
            bmpCard[3][7] = new BasicBitmap(main, getResId(pre, "card8c"), rateX, rateY, true);
            bmpCard[3][8] = new BasicBitmap(main, getResId(pre, "card9c"), rateX, rateY, true);
            bmpCard[3][9] = new BasicBitmap(main, getResId(pre, "card10c"), rateX, rateY, true);
            bmpCard[3][10] = new BasicBitmap(main, getResId(pre, "card11c"), rateX, rateY, true);
            bmpCard[3][11] = new BasicBitmap(main, getResId(pre, "card12c"), rateX, rateY, true);
            bmpCard[3][12] = new BasicBitmap(main, getResId(pre, "card13c"), rateX, rateY, true);
        }
    }

    /**
     * Checks the sixteen CARD_BACK_IMAGE constants one by one, and a match loads "back" plus the
     * two-digit number (IMAGE7 gives "back07"). With no match, bmpCardBack is left unchanged: null
     * on first load, or the previous back on a reload.
     */
    void loadCardBackBitmap(String pre) {
        float rateX = getCardRateX();
        float rateY = getCardRateY();

        if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE1)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back01"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE2)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back02"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE3)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back03"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE4)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back04"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE5)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back05"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE6)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back06"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE7)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back07"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE8)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back08"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE9)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back09"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE10)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back10"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE11)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back11"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE12)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back12"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE13)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back13"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE14)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back14"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE15)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back15"), rateX, rateY, true);
        else if (main.settings.getCardBack()==GameSettings.CARD_BACK_IMAGE16)
            bmpCardBack = new BasicBitmap(main, getResId(pre, "back16"), rateX, rateY, true);
    }

    /**
     * The null check covers the no-background case left by loadBackgroundBitmap. The field is not
     * cleared afterwards, so it still refers to the recycled bitmap until the next load.
     */
    public void recycleBackground() {
        if (bmpBackground != null)
            bmpBackground.recycle();
    }

    /**
     * Releases only the seven setting-dependent buttons. bmpBtn1, bmpBtnPlay, bmpBtnSquare and
     * bmpBtnSquareRight are loaded once by loadBitmap and are left alone here.
     */
    public void recycleButton() {
        if (bmpBtnUndo != null)
            bmpBtnUndo.recycle();
        if (bmpBtnRestart != null)
            bmpBtnRestart.recycle();
        if (bmpBtnNewgame != null)
            bmpBtnNewgame.recycle();
        if (bmpBtnOptions != null)
            bmpBtnOptions.recycle();
        if (bmpBtnLevels != null)
            bmpBtnLevels.recycle();
        if (bmpBtnSolve != null)
            bmpBtnSolve.recycle();
        if (bmpBtnQuit != null)
            bmpBtnQuit.recycle();
    }

    /**
     * Walks the whole 4 by 13 grid using the array lengths, so it follows the grid size if that
     * changes. Null entries, possible only before the first face load, are skipped.
     */
    public void recycleFace() {
        for (int i=0; i<bmpCard.length; i++) {
            for (int j=0; j<bmpCard[i].length; j++) {
                if (bmpCard[i][j] != null)
                    bmpCard[i][j].recycle();
            }
        }
    }

    /**
     * Pairs with loadCardBack; the field keeps its reference after recycling.
     */
    public void recycleBack() {
        if (bmpCardBack != null)
            bmpCardBack.recycle();
    }

    /**
     * Releases every field any loader in this class fills: the four setting-dependent groups
     * followed by everything loadBitmap loads. None of the fields are cleared, so all of them must
     * be reloaded before the next draw.
     */
    public void recycleAll() {
        if (bmpBackground != null)
            bmpBackground.recycle();
        if (bmpBtnUndo != null)
            bmpBtnUndo.recycle();
        if (bmpBtnRestart != null)
            bmpBtnRestart.recycle();
        if (bmpBtnNewgame != null)
            bmpBtnNewgame.recycle();
        if (bmpBtnOptions != null)
            bmpBtnOptions.recycle();
        if (bmpBtnLevels != null)
            bmpBtnLevels.recycle();
        if (bmpBtnSolve != null)
            bmpBtnSolve.recycle();
        if (bmpBtnQuit != null)
            bmpBtnQuit.recycle();
        // Same loop as recycleFace, repeated here so recycleAll does not depend on the other
        // release methods.
        for (int i=0; i<bmpCard.length; i++) {
            for (int j=0; j<bmpCard[i].length; j++) {
                if (bmpCard[i][j] != null)
                    bmpCard[i][j].recycle();
            }
        }
        if (bmpCardBack != null)
            bmpCardBack.recycle();
        // From here on the release covers the images from loadBitmap, which none of the per-group
        // recycle methods touch.
        if (bmpCard1 != null)
            bmpCard1.recycle();
        if (bmpCard2 != null)
            bmpCard2.recycle();
        if (bmpCard3 != null)
            bmpCard3.recycle();
        if (bmpCard4 != null)
            bmpCard4.recycle();
        if (bmpCard5 != null)
            bmpCard5.recycle();
        if (bmpCard7 != null)
            bmpCard7.recycle();
        if (bmpCard9 != null)
            bmpCard9.recycle();
        if (bmpBtn1 != null)
            bmpBtn1.recycle();
        if (bmpBtnPlay != null)
            bmpBtnPlay.recycle();
        if (bmpBtnSquare != null)
            bmpBtnSquare.recycle();
        if (bmpBtnSquareRight != null)
            bmpBtnSquareRight.recycle();
        // Rank images, indexed 0 to 12, are checked one by one because a failed constructor part
        // way through loadBitmap could leave later entries null.
        for (int i=0; i<bmpCardRank.length; i++) {
            if (bmpCardRank[i] != null)
                bmpCardRank[i].recycle();
        }
    }

    /**
     * Card scale on the x axis: main's x ratio times 0.93 in landscape, and unchanged for any
     * other orientation value, including portrait. For example, a ratio of 2.0 in landscape gives
     * 1.86.
     */
    float getCardRateX() {
        float ratio = main.getRatioX();
        if (main.getOrientation()== Configuration.ORIENTATION_LANDSCAPE)
            ratio *= CARD_RATE_LANDSCAPE;
        return ratio;
    }

    /**
     * Same rule as getCardRateX on the y axis, so cards keep their shape when both ratios are
     * equal.
     */
    float getCardRateY() {
        float ratio = main.getRatioY();
        if (main.getOrientation()== Configuration.ORIENTATION_LANDSCAPE)
            ratio *= CARD_RATE_LANDSCAPE;
        return ratio;
    }

    /**
     * Joins prefix and base name and asks Android's Resources.getIdentifier for a drawable of that
     * name in the app's own package. getIdentifier returns 0 when no such resource exists, and
     * that 0 is passed to BasicBitmap unchecked.
     */
    int getResId(String pre, String name) {
        return main.context.getResources().getIdentifier(pre+name, "drawable", main.context.getPackageName());
    }

}
