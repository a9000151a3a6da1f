/*
 * Supplies the game content on top of WormLibrary. onCreate builds a level-select menu of three
 * rows, where each entry carries star thresholds, a stored high score, a touch mode, info text and
 * an optional predecessor entry; it also sizes the info panel and the warning bitmap to the
 * display. For each level number, setBitmapsForLevel picks the background, paints and scaled hole
 * and source bitmaps, setTargets places buttons, holes, sources, obstacles and target areas, and
 * setParametersForLevel sets the worm class count and flags. createNewWorm spawns one worm just
 * outside a random screen edge and returns a delay in milliseconds. setTargets needs the bitmaps
 * loaded by setBitmapsForLevel, and createNewWorm needs the class count set by
 * setParametersForLevel.
 */
package de.velvidex.wormcontrol;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.Menu;

import de.velvidex.wormcontrollibrary.DataBase;
import de.velvidex.wormcontrollibrary.WormLibrary;

/**
 * The level numbers 11 to 14, 21 to 25, 31, 32, 34 and 35 serve as menu entry ids, as high-score
 * keys and as case labels in the per-level methods below. A new level therefore needs a matching
 * entry in each place that should treat it specially. Any level without its own case falls through
 * to the default branches.
 */
public class Worm extends WormLibrary {
    /**
     * Loaded and scaled in setBitmapsForLevel and passed by setTargets to the source Target
     * objects of levels 14, 22, 23 and 24. It stays null until setBitmapsForLevel has run, so that
     * method must run before setTargets for those levels.
     */
    Bitmap mBitmapWurmQuelle;

    /**
     * The base setup runs first. The high-score database is created before any menu entry asks it
     * for a score. The display-dependent sizes are read from mWormView only after the menu is
     * filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before everything else here because the following steps dereference the inherited
        // mMenuView and mWormView.
        super.onCreate(savedInstanceState);

        // DataBase handling
        dbHiScore = new DataBase(this);

        // Get resources access
        Resources res = mMenuView.getContext().getResources();

        // Setup menu
        mMenuView.mMaxEntriesX = 5;
        // The grid limits and edge margins go straight to the menu view. The entries added below
        // use columns 0 to 4 and rows 0 to 2.
        mMenuView.mMaxEntriesY = 2;
        mMenuView.mEdgeX = 1.0f;
        mMenuView.mEdgeYTop = 1.0f;
        mMenuView.mEdgeYBottom = 1.0f;

        // The menu decorations are loaded with null options and are not rescaled here, unlike the
        // warning bitmap at the end of this method.
        mMenuView.mTitleBitmap = load(getResources(), R.drawable.title, null);
        mMenuView.mMenuEntryShadowBitmap = load(getResources(), R.drawable.lshadow, null);
        mMenuView.mMenuEntryDisableBitmap = load(getResources(), R.drawable.gruen_x, null);
        mMenuView.mMenuEntryDemoBitmap = load(getResources(), R.drawable.demo, null);

        // choose a level ...
        MenuView.MenuEntry mea1, mea2, mea3, meb1, meb2, meb3, meb4, mec1, mec4;
        // Named entries are kept so that the next entry in the same row can pass them to
        // setPrevMenuEntry. This builds a chain inside each row: 11 to 14, 21 to 25, 31 to 32, and
        // 34 to 35.
        MenuView.MenuEntry me;
        // The icon of each level is held here because it is used twice: once as the menu tile and
        // once as mInfoBitmap for the info panel.
        Bitmap lbitmap;

        // --- level class a: 4 per class
        int level_class = 0;

        // Every level entry follows the same pattern. It loads the icon, adds it at a column and
        // row with its level number, sets three star thresholds, links a predecessor where there
        // is one, reads the stored high score under the same number, sets a touch mode and sets
        // the info text and bitmap.
        lbitmap = load(getResources(), R.drawable.la1, null);
        // As the first entry of row a, level 11 gets no predecessor. It is the only entry of this
        // row without one.
        me = mea1 = mMenuView.addMenuEntry(lbitmap, 0, level_class, 11);
        me.setStarScores(10, 50, 100);
        // The high score is read once, at menu creation, using the same number that was passed to
        // addMenuEntry.
        me.setHiScore(dbHiScore.dbGetHiscore(11));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.la1description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.la2, null);
        me = mea2 = mMenuView.addMenuEntry(lbitmap, 1, level_class, 12);
        me.setStarScores(20, 50, 100);
        // Level 12 points back to level 11, and each later entry in the row points to the one just
        // before it.
        me.setPrevMenuEntry(mea1);
        me.setHiScore(dbHiScore.dbGetHiscore(12));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.la2description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.la3, null);
        me = mea3 = mMenuView.addMenuEntry(lbitmap, 2, level_class, 13);
        me.setStarScores(50, 100, 200);
        me.setPrevMenuEntry(mea2);
        me.setHiScore(dbHiScore.dbGetHiscore(13));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.la3description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.la4, null);
        me = mMenuView.addMenuEntry(lbitmap, 3, level_class, 14);
        me.setStarScores(50, 100, 200);
        me.setPrevMenuEntry(mea3);
        me.setHiScore(dbHiScore.dbGetHiscore(14));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.la4description);
        me.mInfoBitmap = lbitmap;

        // Fills the fifth column of row 0 with the help tile under id 0. It gets no star scores,
        // predecessor, high score, touch mode or info text.
        mMenuView.addMenuEntry(load(getResources(), R.drawable.help, null), 4, level_class, 0);

        // --- level class b: 5 per class
        ++level_class;

        // Row b holds five levels, 21 to 25, in columns 0 to 4, so it has no help tile. Level 21
        // starts a new chain without a predecessor.
        lbitmap = load(getResources(), R.drawable.lb1, null);
        me = meb1 = mMenuView.addMenuEntry(lbitmap, 0, level_class, 21);
        me.setStarScores(10, 50, 100);
        me.setHiScore(dbHiScore.dbGetHiscore(21));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.lb1description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.lb2, null);
        me = meb2 = mMenuView.addMenuEntry(lbitmap, 1, level_class, 22);
        me.setStarScores(20, 50, 100);
        me.setPrevMenuEntry(meb1);
        me.setHiScore(dbHiScore.dbGetHiscore(22));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.lb2description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.lb3, null);
        me = meb3 = mMenuView.addMenuEntry(lbitmap, 2, level_class, 23);
        me.setStarScores(20, 50, 100);
        me.setPrevMenuEntry(meb2);
        me.setHiScore(dbHiScore.dbGetHiscore(23));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.lb3description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.lb4, null);
        me = meb4 = mMenuView.addMenuEntry(lbitmap, 3, level_class, 24);
        me.setStarScores(20, 50, 100);
        me.setPrevMenuEntry(meb3);
        me.setHiScore(dbHiScore.dbGetHiscore(24));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.lb4description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.lb5, null);
        me = mMenuView.addMenuEntry(lbitmap, 4, level_class, 25);
        // Level 25 has lower star thresholds (10, 30, 75) than the other row b entries.
        me.setStarScores(10, 30, 75);
        me.setPrevMenuEntry(meb4);
        me.setHiScore(dbHiScore.dbGetHiscore(25));
        me.setTouchMode(GUIDE_PATH);
        me.mInfoText = (String) res.getText(R.string.lb5description);
        me.mInfoBitmap = lbitmap;

        // --- level class c: 4 per class
        ++level_class;

        // Row c uses ids 31, 32, 34 and 35 in columns 0, 1, 3 and 4. Level 31 starts the first
        // chain of this row.
        lbitmap = load(getResources(), R.drawable.lc1, null);
        me = mec1 = mMenuView.addMenuEntry(lbitmap, 0, level_class, 31);
        me.setStarScores(20, 50, 150);
        me.setHiScore(dbHiScore.dbGetHiscore(31));
        // Class c steers by direction, while classes a and b follow a drawn path.
        me.setTouchMode(GUIDE_DIRECTION);
        me.mInfoText = (String) res.getText(R.string.lc1description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.lc2, null);
        me = mMenuView.addMenuEntry(lbitmap, 1, level_class, 32);
        me.setStarScores(20, 50, 100);
        // Level 32 links back to level 31. This is the only predecessor link in the first half of
        // row c.
        me.setPrevMenuEntry(mec1);
        me.setHiScore(dbHiScore.dbGetHiscore(32));
        me.setTouchMode(GUIDE_DIRECTION);
        me.mInfoText = (String) res.getText(R.string.lc2description);
        me.mInfoBitmap = lbitmap;

        // (slot 2 stays empty: no level 33 entry)

        lbitmap = load(getResources(), R.drawable.lc4, null);
        // Level 34 starts a second chain in row c with no predecessor, so it does not depend on 31
        // or 32. Level 35 then links back to it.
        me = mec4 = mMenuView.addMenuEntry(lbitmap, 3, level_class, 34);
        me.setStarScores(30, 100, 200);
        me.setHiScore(dbHiScore.dbGetHiscore(34));
        me.setTouchMode(GUIDE_DIRECTION);
        me.mInfoText = (String) res.getText(R.string.lc4description);
        me.mInfoBitmap = lbitmap;

        lbitmap = load(getResources(), R.drawable.lc5, null);
        me = mMenuView.addMenuEntry(lbitmap, 4, level_class, 35);
        me.setStarScores(30, 100, 200);
        me.setPrevMenuEntry(mec4);
        me.setHiScore(dbHiScore.dbGetHiscore(35));
        me.setTouchMode(GUIDE_DIRECTION);
        me.mInfoText = (String) res.getText(R.string.lc5description);
        me.mInfoBitmap = lbitmap;

        // Setup info
        mMenuView.mInfoNpd =
                (NinePatchDrawable) getResources().getDrawable(R.drawable.urkundenpapier9patch);

        // Pixel extent of the drawing area: the view's display size times its per-axis scale
        // factor. For example, a display width of 0.2 with a factor of 5000 gives w = 1000.
        float w = mWormView.mMetersToPixelsX * mWormView.mDisplayWidth;
        float h = mWormView.mMetersToPixelsY * mWormView.mDisplayHeight;

        // Insets the nine-patch info panel by 5% on every side. With w = 1000 and h = 600 the
        // bounds are left 50, top 30, right 950, bottom 570; the int casts truncate.
        Rect npdBounds = new Rect((int) (0.05f * w), (int) (0.05f * h), (int) (0.95f * w), (int) (0.95f * h));
        mMenuView.mInfoNpd.setBounds(npdBounds);

        mMenuView.mSternBitmap = load(getResources(), R.drawable.stern, null);

        // Setup achtung
        mBitmapAchtung = load(getResources(), R.drawable.achtung, null);

        // The warning bitmap becomes one twentieth of the scaled display width, and its height
        // follows the source aspect ratio. Adding 0.5 before the int cast rounds positive values
        // to the nearest pixel. With a display width in pixels of 1000 this gives 50 px; a 200 x
        // 100 source then becomes 50 x 25.
        float scaled_width = mWormView.mDisplayWidth / 20.0f * mWormView.mMetersToPixelsX;
        float scaled_height = scaled_width * mBitmapAchtung.getHeight() / mBitmapAchtung.getWidth();
        mBitmapAchtung =
                Bitmap.createScaledBitmap(mBitmapAchtung, (int) (0.5f + scaled_width), (int) (0.5f + scaled_height), true);
    }

    /**
     * Loads the hole, source and head bitmaps for the level being started, then sets the
     * background and the three paints. Common defaults are set first, and the switch replaces only
     * what a level changes.
     */
    @Override
    public void setBitmapsForLevel(int game_type) {
        // Setup bitmaps for worm holes, worm sources and worm head
        mBitmapWurmloch = load(getResources(), R.drawable.wurmloch4, null);

        // The hole bitmap is four times mTargetSize wide, and its height keeps the source aspect
        // ratio. With mTargetSize 20 the width is 80 px; a 128 x 96 source becomes 80 x 60.
        float scaled_width = mWormView.mTargetSize * 2.0f * 2.0f;
        float scaled_height = scaled_width * mBitmapWurmloch.getHeight() / mBitmapWurmloch.getWidth();
        mBitmapWurmloch =
                Bitmap.createScaledBitmap(mBitmapWurmloch, (int) (0.5f + scaled_width), (int) (0.5f + scaled_height), true);

        mBitmapWurmQuelle = load(getResources(), R.drawable.wurmquelle, null);

        // scaled_width still holds the hole width, so the source bitmap comes out 4/3 as wide. An
        // 80 px hole gives 106.67, which rounds to 107 px.
        scaled_width *= 4.0f / 3.0f;
        scaled_height = scaled_width * mBitmapWurmQuelle.getHeight() / mBitmapWurmQuelle.getWidth();
        mBitmapWurmQuelle =
                Bitmap.createScaledBitmap(mBitmapWurmQuelle, (int) (0.5f + scaled_width), (int) (0.5f + scaled_height), true);

        // The head bitmap is loaded at its resource size, without scaling.
        mBitmapWurmkopf = load(getResources(), R.drawable.wurmkopf, null);

        // Prepare paint, may be overridden per level below
        mImprintPaint.setColor(Color.argb(24, 0, 0, 0));
        // These defaults are reset on every call, so values set for one level do not carry over to
        // the next. Level 24, for example, sets only text colors and keeps the black shadow set
        // here, while level 11 keeps all the text defaults.
        mScorePaint.setColor(Color.rgb(192, 192, 192));
        mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(0, 0, 0));
        mStatusPaint.setColor(Color.rgb(192, 192, 192));
        mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(0, 0, 0));

        // Activate level related graphics
        switch (game_type) {
            // The case labels match the menu entry ids. Level 35 and any other unlisted number use
            // the default branch below.
            case 11:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.asphalt, null));
                mImprintPaint.setColor(Color.argb(18, 0, 0, 0));
                break;

            case 12:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.sand3, null));
                mImprintPaint.setColor(Color.argb(24, 0, 0, 0));
                break;

            case 13:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.tapete, null));
                mImprintPaint.setColor(Color.argb(14, 0, 0, 0));
                break;

            case 14:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.moos2, null));
                mImprintPaint.setColor(Color.argb(32, 0, 128, 0));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                break;

            // Level 21 uses dark text with a light shadow so the text stays readable on the
            // marble-style background. The imprint color is set by setColor with alpha 24.
            case 21:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.marmorbruch, null));
                mImprintPaint.setAlpha(0);
                mImprintPaint.setColor(Color.argb(24, 0, 0, 0));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(222, 222, 222));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(222, 222, 222));
                break;

            case 22:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.sand, null));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mImprintPaint.setColor(Color.argb(12, 128, 96, 0));
                break;

            case 23:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.steinig, null));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mImprintPaint.setColor(Color.argb(24, 0, 0, 0));
                break;

            case 24:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.gras2, null));
                mImprintPaint.setColor(Color.argb(48, 48, 146, 0));
                mScorePaint.setColor(Color.rgb(255, 255, 255));
                mStatusPaint.setColor(Color.rgb(255, 255, 255));
                break;

            case 25:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.gras, null));
                mImprintPaint.setColor(Color.argb(32, 0, 0, 0));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                break;

            case 31:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.asphat_braun, null));
                mImprintPaint.setColor(Color.argb(48, 0, 0, 0));
                break;

            case 32:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.schnee, null));
                mImprintPaint.setColor(Color.argb(48, 96, 128, 192));
                break;

            // Level 34 shares its background bitmap with level 12 but uses a grey imprint and dark
            // text.
            case 34:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.sand3, null));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mImprintPaint.setColor(Color.argb(48, 100, 100, 100));
                break;

            // Reached by level 35 and by any game_type without its own case. It loads its own
            // background and dark text paints.
            default:
                mBDBackground =
                        new BitmapDrawable(getResources(), load(getResources(), R.drawable.tapete2, null));
                mScorePaint.setColor(Color.rgb(48, 48, 48));
                mScorePaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                mStatusPaint.setColor(Color.rgb(48, 48, 48));
                mImprintPaint.setColor(Color.argb(48, 128, 128, 164));
                mStatusPaint.setShadowLayer(3f, 1f, 1f, Color.rgb(192, 192, 192));
                break;
        }
    }

    /**
     * Maps a type number to a fill color. Only the low byte counts, and grayed selects a narrow,
     * light band of channel values in place of the full range.
     */
    @Override
    public int getColorForType(int typ, boolean grayed) {
        // Masking keeps only the low 8 bits. The source types 0x0108 and 0x0104 used in setTargets
        // therefore give the same colors as types 8 and 4.
        typ = (typ & 0x00FF);

        // The normal channel levels are 0, 128 and 255. When grayed, they become 152, 162 and 172,
        // so every type turns into a near-grey with only a faint tint. For example, type 1 gives
        // (0, 255, 0) normally and (152, 172, 152) when grayed.
        int v_base = 0, v_medium = 128, v_brightest = 255;
        if (grayed) {
            v_base = 152;
            v_medium = 162;
            v_brightest = 172;
        }

        switch (typ) {
            case 0:
                return Color.rgb(v_brightest, v_base, v_base);
            case 1:
                return Color.rgb(v_base, v_brightest, v_base);
            case 2:
                return Color.rgb(v_base, v_base, v_brightest);
            case 3:
                return Color.rgb(v_brightest, v_base, v_brightest);
            case 4:
                return Color.rgb(v_brightest, v_brightest, v_base);
            case 5:
                return Color.rgb(v_base, v_brightest, v_brightest);
            case 6:
                return Color.rgb(v_brightest, v_medium, v_base);
            case 7:
                // This is the only mix that uses a halfway value: normally it gives (128, 64, 0),
                // and when grayed it gives (162, 157, 152).
                return Color.rgb(v_medium, (v_medium + v_base) / 2, v_base);
            case 8:
                return Color.rgb(v_brightest, v_medium, v_medium);
            case 9:
                return Color.rgb(v_medium, v_brightest, v_medium);
            case 10:
                return Color.rgb(v_medium, v_medium, v_brightest);
            case 11:
                return Color.rgb(v_brightest, v_medium, v_brightest);
            // Type 5 and every low byte above 11 share this color.
            default:
                return Color.rgb(v_base, v_brightest, v_brightest);
        }
    }

    /**
     * Adds the three control buttons along the bottom left, then the holes, sources, obstacles or
     * target areas of the given level. It reads the hole and source bitmaps that
     * setBitmapsForLevel loaded.
     */
    @Override
    public void setTargets(int game_type) {
        // Setup touch objects
        Bitmap bitmapPlay = load(getResources(), R.drawable.button_play, null);
        Bitmap bitmapPause = load(getResources(), R.drawable.button_pause, null);
        Bitmap bitmapFF = load(getResources(), R.drawable.button_ff, null);

        // Both button sides are derived from mWidth, so the buttons stay square on any aspect
        // ratio. With mWidth 1000 and mHeight 600, each button is 40 x 40 px, the gap is 15 px,
        // the row spans y 540 to 580 and the first button starts at x 30.
        float but_width = mWidth * 0.040f;
        float but_height = mWidth * 0.040f;
        float but_dist = mWidth * 0.015f;
        float but_y0 = mHeight * 0.9f;
        float but_x0 = mWidth * 0.03f;

        // tnum is the slot index. The left edge of slot n is but_x0 + n * (but_width + but_dist).
        float tnum = 0;
        // The buttons are pause, play and fast forward, from left to right.
        mWormView.mTouchObjects.add(new TouchObject(but_x0 + tnum * (but_width + but_dist), but_y0,
                but_x0 + tnum * (but_width + but_dist) + but_width, but_y0 + but_height, bitmapPause,
                TouchObject.OBJECT_BITMAP_STRETCH, TouchObject.TOUCH_ACTION_PAUSE));
        tnum = tnum + 1;
        mWormView.mTouchObjects.add(new TouchObject(but_x0 + tnum * (but_width + but_dist), but_y0,
                but_x0 + tnum * (but_width + but_dist) + but_width, but_y0 + but_height, bitmapPlay,
                TouchObject.OBJECT_BITMAP_STRETCH, TouchObject.TOUCH_ACTION_PLAY));
        tnum = tnum + 1;
        // Shifts the third button left by a quarter button width. With mWidth 1000, play spans 85
        // to 125, and fast forward starts at 20 + 2 * 55 = 130 instead of 140, so the gap shrinks
        // to 5 px.
        but_x0 = (float) (but_x0 - 0.25 * but_width);
        mWormView.mTouchObjects.add(new TouchObject(but_x0 + tnum * (but_width + but_dist), but_y0,
                but_x0 + tnum * (but_width + but_dist) + but_width, but_y0 + but_height, bitmapFF,
                TouchObject.OBJECT_BITMAP_STRETCH, TouchObject.TOUCH_ACTION_FAST));

        // Load level dependent targets
        switch (game_type) {
            // All positions are fractions of mWidth and mHeight. Each hole gets mTargetSize and a
            // type number from 0 to 11, and the type numbers of the sources add 0x0100 to that
            // range.
            case 11:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.2f, mWormView.mTargetSize, 0, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.4f, mWormView.mTargetSize, 1, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.4f, mHeight * 0.4f, mWormView.mTargetSize, 2, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.4f, mHeight * 0.6f, mWormView.mTargetSize, 3, mBitmapWurmloch));
                break;
            case 12:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.3f, mWormView.mTargetSize, 0, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.7f, mWormView.mTargetSize, 1, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.6f, mHeight * 0.7f, mWormView.mTargetSize, 2, mBitmapWurmloch));
                break;

            case 13:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.4f, mHeight * 0.4f, mWormView.mTargetSize, 0, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.4f, mHeight * 0.6f, mWormView.mTargetSize, 1, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.6f, mHeight * 0.6f, mWormView.mTargetSize, 2, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.6f, mHeight * 0.4f, mWormView.mTargetSize, 3, mBitmapWurmloch));
                break;

            // Level 14 uses three groups. Four plain holes of types 8 to 11 sit on the right. Four
            // sources of types 0x0108 to 0x010B sit at x 0.25. Four holes of types 0 to 3 sit at x
            // 0.2, and each of these is built with one source and -1.0f. Every source's low byte
            // matches one of the right-hand holes.
            case 14:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.6f, mWormView.mTargetSize, 8, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.6f, mWormView.mTargetSize, 9, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.4f, mWormView.mTargetSize, 10, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.4f, mWormView.mTargetSize, 11, mBitmapWurmloch));

                // t0 to t3 are declared in this case and reassigned in cases 22, 23 and 24. This
                // compiles because the whole switch body is one scope and each of those cases
                // assigns them before use; wrapping this case in braces would break the later
                // cases.
                Target t0 = new Target(
                        mWidth * 0.25f, mHeight * 0.2f, mWormView.mTargetSize, 0x0108, mBitmapWurmQuelle);
                mWormView.mTargets.add(t0);
                Target t1 = new Target(
                        mWidth * 0.25f, mHeight * 0.4f, mWormView.mTargetSize, 0x0109, mBitmapWurmQuelle);
                mWormView.mTargets.add(t1);
                Target t2 = new Target(
                        mWidth * 0.25f, mHeight * 0.6f, mWormView.mTargetSize, 0x010A, mBitmapWurmQuelle);
                mWormView.mTargets.add(t2);

                Target t3 = new Target(
                        mWidth * 0.25f, mHeight * 0.8f, mWormView.mTargetSize, 0x010B, mBitmapWurmQuelle);
                mWormView.mTargets.add(t3);

                // This uses the extended constructor, which takes the source target t0 and a -1.0f
                // argument. With mWidth 1000, the hole sits 50 px left of its source.
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.2f, mWormView.mTargetSize,
                        0, mBitmapWurmloch, t0, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.4f, mWormView.mTargetSize,
                        1, mBitmapWurmloch, t1, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.6f, mWormView.mTargetSize,
                        2, mBitmapWurmloch, t2, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.8f, mWormView.mTargetSize,
                        3, mBitmapWurmloch, t3, -1.0f));
                break;

            // Level 21 has four holes in a row at mid height. Two round obstacles lie between them
            // at x 0.3 and 0.7, and a wall runs through the centre.
            case 21:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.5f, mWormView.mTargetSize, 0, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.4f, mHeight * 0.5f, mWormView.mTargetSize, 1, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.6f, mHeight * 0.5f, mWormView.mTargetSize, 2, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.8f, mHeight * 0.5f, mWormView.mTargetSize, 3, mBitmapWurmloch));

                // bitmapPflasterRund and bitmapMauer are declared here and reused by assignment in
                // cases 23, 24 and 25, under the same switch-scope rule as t0 to t3.
                Bitmap bitmapPflasterRund = load(getResources(), R.drawable.pflasterung_rund_rot, null);
                // The three-float Obstacle form takes a centre and one size derived from mWidth.
                // The four-float form used below takes left, top, right and bottom plus a bitmap
                // drawing mode.
                mWormView.mObstacles.add(new Obstacle(
                        mWidth * 0.3f, mHeight * 0.5f, mWidth * 0.04f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapPflasterRund));
                mWormView.mObstacles.add(new Obstacle(
                        mWidth * 0.7f, mHeight * 0.5f, mWidth * 0.04f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapPflasterRund));

                Bitmap bitmapMauer = load(getResources(), R.drawable.mauer, null);
                // With mWidth 1000 and mHeight 600, the wall covers x 475 to 525 (50 px) and y 150
                // to 450.
                mWormView.mObstacles.add(new Obstacle(mWidth * 0.475f, mHeight * 0.25f,
                        mWidth * 0.525f, mHeight * 0.75f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapMauer, Obstacle.OBJECT_BITMAP_REPEAT));
                break;

            // Level 22 puts side holes of types 4 to 7 at x 0.15 and 0.85. The corner sources
            // 0x0104 to 0x0107 match them by low byte. For example, t0 at (0.3, 0.2) has type
            // 0x0106, matching the hole of type 6 at (0.15, 0.6), and its linked hole sits at
            // (0.25, 0.2).
            case 22:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.15f, mHeight * 0.6f, mWormView.mTargetSize, 6, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.6f, mWormView.mTargetSize, 4, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.4f, mWormView.mTargetSize, 5, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.15f, mHeight * 0.4f, mWormView.mTargetSize, 7, mBitmapWurmloch));

                t0 = new Target(
                        mWidth * 0.3f, mHeight * 0.2f, mWormView.mTargetSize, 0x0106, mBitmapWurmQuelle);
                mWormView.mTargets.add(t0);
                t1 = new Target(
                        mWidth * 0.7f, mHeight * 0.2f, mWormView.mTargetSize, 0x0104, mBitmapWurmQuelle);
                mWormView.mTargets.add(t1);
                t2 = new Target(
                        mWidth * 0.7f, mHeight * 0.8f, mWormView.mTargetSize, 0x0105, mBitmapWurmQuelle);
                mWormView.mTargets.add(t2);
                t3 = new Target(
                        mWidth * 0.3f, mHeight * 0.8f, mWormView.mTargetSize, 0x0107, mBitmapWurmQuelle);
                mWormView.mTargets.add(t3);

                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.2f, mWormView.mTargetSize,
                        0, mBitmapWurmloch, t0, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.2f, mWormView.mTargetSize,
                        1, mBitmapWurmloch, t1, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.8f, mWormView.mTargetSize,
                        2, mBitmapWurmloch, t2, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.8f, mWormView.mTargetSize,
                        3, mBitmapWurmloch, t3, -1.0f));

                Bitmap bitmapFels = load(getResources(), R.drawable.fels, null);
                mWormView.mObstacles.add(new Obstacle(
                        mWidth * 0.475f, mHeight * 0.3f, mWidth * 0.525f, mHeight * 0.7f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapFels, Obstacle.OBJECT_BITMAP_REPEAT));
                break;

            // Level 23 uses the layout of level 14, with the sources moved to x 0.3. It adds a
            // smaller round obstacle, sized at 3% of the width, at (0.8, 0.5) and a central wall
            // drawn with OBJECT_BITMAP_MIRROR.
            case 23:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.6f, mWormView.mTargetSize, 8, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.6f, mWormView.mTargetSize, 9, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.4f, mWormView.mTargetSize, 10, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.4f, mWormView.mTargetSize, 11, mBitmapWurmloch));

                t0 = new Target(
                        mWidth * 0.3f, mHeight * 0.2f, mWormView.mTargetSize, 0x0108, mBitmapWurmQuelle);
                mWormView.mTargets.add(t0);
                t1 = new Target(
                        mWidth * 0.3f, mHeight * 0.4f, mWormView.mTargetSize, 0x0109, mBitmapWurmQuelle);
                mWormView.mTargets.add(t1);
                t2 = new Target(
                        mWidth * 0.3f, mHeight * 0.6f, mWormView.mTargetSize, 0x010A, mBitmapWurmQuelle);
                mWormView.mTargets.add(t2);
                t3 = new Target(
                        mWidth * 0.3f, mHeight * 0.8f, mWormView.mTargetSize, 0x010B, mBitmapWurmQuelle);
                mWormView.mTargets.add(t3);

                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.2f, mWormView.mTargetSize,
                        0, mBitmapWurmloch, t0, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.4f, mWormView.mTargetSize,
                        1, mBitmapWurmloch, t1, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.6f, mWormView.mTargetSize,
                        2, mBitmapWurmloch, t2, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.8f, mWormView.mTargetSize,
                        3, mBitmapWurmloch, t3, -1.0f));

                bitmapPflasterRund = load(getResources(), R.drawable.pflasterung_rund_rot, null);
                mWormView.mObstacles.add(new Obstacle(
                        mWidth * 0.8f, mHeight * 0.5f, mWidth * 0.03f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapPflasterRund));

                bitmapMauer = load(getResources(), R.drawable.mauer, null);
                mWormView.mObstacles.add(new Obstacle(mWidth * 0.475f, mHeight * 0.3f,
                        mWidth * 0.525f, mHeight * 0.7f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapMauer, Obstacle.OBJECT_BITMAP_MIRROR));
                break;

            // Level 24 mirrors level 22 left to right: types 6 and 7 now sit on the right and
            // types 4 and 5 on the left. The source corners are unchanged, and only a wall is
            // added in the centre.
            case 24:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.6f, mWormView.mTargetSize, 6, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.15f, mHeight * 0.6f, mWormView.mTargetSize, 4, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.15f, mHeight * 0.4f, mWormView.mTargetSize, 5, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.85f, mHeight * 0.4f, mWormView.mTargetSize, 7, mBitmapWurmloch));

                t0 = new Target(
                        mWidth * 0.3f, mHeight * 0.2f, mWormView.mTargetSize, 0x0106, mBitmapWurmQuelle);
                mWormView.mTargets.add(t0);

                t1 = new Target(
                        mWidth * 0.7f, mHeight * 0.2f, mWormView.mTargetSize, 0x0104, mBitmapWurmQuelle);
                mWormView.mTargets.add(t1);

                t2 = new Target(
                        mWidth * 0.7f, mHeight * 0.8f, mWormView.mTargetSize, 0x0105, mBitmapWurmQuelle);
                mWormView.mTargets.add(t2);

                t3 = new Target(
                        mWidth * 0.3f, mHeight * 0.8f, mWormView.mTargetSize, 0x0107, mBitmapWurmQuelle);
                mWormView.mTargets.add(t3);

                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.2f, mWormView.mTargetSize,
                        0, mBitmapWurmloch, t0, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.2f, mWormView.mTargetSize,
                        1, mBitmapWurmloch, t1, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.75f, mHeight * 0.8f, mWormView.mTargetSize,
                        2, mBitmapWurmloch, t2, -1.0f));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.25f, mHeight * 0.8f, mWormView.mTargetSize,
                        3, mBitmapWurmloch, t3, -1.0f));

                bitmapMauer = load(getResources(), R.drawable.mauer, null);
                mWormView.mObstacles.add(new Obstacle(mWidth * 0.475f, mHeight * 0.3f,
                        mWidth * 0.525f, mHeight * 0.7f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapMauer, Obstacle.OBJECT_BITMAP_REPEAT));

                break;

            // Level 25 sets four holes on the diagonal. It mixes OBSTACLE_BEAHVIOR_CRASH obstacles
            // (one round at (0.7, 0.3) and two rectangles) with two reflective walls, all
            // rectangles using OBJECT_BITMAP_9PATCH_REPEAT.
            case 25:
                mWormView.mTargets.add(new Target(
                        mWidth * 0.2f, mHeight * 0.2f, mWormView.mTargetSize, 0, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.4f, mHeight * 0.4f, mWormView.mTargetSize, 1, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.6f, mHeight * 0.6f, mWormView.mTargetSize, 2, mBitmapWurmloch));
                mWormView.mTargets.add(new Target(
                        mWidth * 0.8f, mHeight * 0.8f, mWormView.mTargetSize, 3, mBitmapWurmloch));

                Bitmap bitmapRadioaktivQuadrat = load(getResources(), R.drawable.radioaktiv_quadrat_9, null);
                bitmapMauer = load(getResources(), R.drawable.mauer, null);
                Bitmap bitmapRadioaktivRund = load(getResources(), R.drawable.radioaktiv_rund, null);

                mWormView.mObstacles.add(new Obstacle(
                        mWidth * 0.7f, mHeight * 0.3f, mWidth * 0.06f,
                        Obstacle.OBSTACLE_BEAHVIOR_CRASH, bitmapRadioaktivRund));

                mWormView.mObstacles.add(new Obstacle(mWidth * 0.25f, mHeight * 0.1f,
                        mWidth * 0.3f, mHeight * 0.45f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapMauer, Obstacle.OBJECT_BITMAP_9PATCH_REPEAT));
                mWormView.mObstacles.add(new Obstacle(mWidth * 0.3f, mHeight * 0.6f,
                        mWidth * 0.35f, mHeight * 0.95f,
                        Obstacle.OBSTACLE_BEAHVIOR_REFLECTIVE, bitmapMauer, Obstacle.OBJECT_BITMAP_9PATCH_REPEAT));

                mWormView.mObstacles.add(new Obstacle(mWidth * 0.45f, mHeight * 0.2f,
                        mWidth * 0.55f, mHeight * 0.45f,
                        Obstacle.OBSTACLE_BEAHVIOR_CRASH, bitmapRadioaktivQuadrat, Obstacle.OBJECT_BITMAP_9PATCH_REPEAT));
                mWormView.mObstacles.add(new Obstacle(mWidth * 0.4f, mHeight * 0.7f,
                        mWidth * 0.55f, mHeight * 0.85f,
                        Obstacle.OBSTACLE_BEAHVIOR_CRASH, bitmapRadioaktivQuadrat, Obstacle.OBJECT_BITMAP_9PATCH_REPEAT));
                break;

            // Levels 34 and 35 use only target areas, with no holes. There is a three-float form
            // (a centre and one size) and a four-float form (left, top, right and bottom). Level
            // 34 types its areas 0 and 1, which fits the two worm classes that
            // setParametersForLevel sets for it.
            case 34:
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.7f, mHeight * 0.7f, mWidth * 0.2f, 0));
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.3f, mHeight * 0.3f, mWidth * 0.2f, 1));

                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.1f, mHeight * 0.6f, mWidth * 0.3f, mHeight * 0.9f, 0));
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.6f, mHeight * 0.1f, mWidth * 0.9f, mHeight * 0.3f, 1));
                break;

            case 35:
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.7f, mHeight * 0.7f, mWidth * 0.2f, 0));
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.3f, mHeight * 0.3f, mWidth * 0.2f, 1));

                // Level 35 types its rectangles 2 and 3. The worm class count stays at 4 for this
                // level, so worms of types 0 to 3 are spawned for it.
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.1f, mHeight * 0.55f, mWidth * 0.4f, mHeight * 0.9f, 2));
                mWormView.mTargetAreas.add(new TargetArea(
                        mWidth * 0.6f, mHeight * 0.1f, mWidth * 0.9f, mHeight * 0.45f, 3));
                break;
            // Levels 31 and 32, and any other number, get only the three buttons.
            default:
                break;
        }
    }

    /**
     * Sets per-level game flags before worms are spawned. createNewWorm reads mWormClassesCount,
     * so this has to run first.
     */
    @Override
    public void setParametersForLevel(int game_type) {
        // Worm annihilation is enabled only for levels 31 and 32.
        mWormView.mAnnihilateWorms = (game_type == 31) || (game_type == 32);
        // Number of remaining worms: not limited
        mRemainingWorms = -1;

        // ... and worm classes (overridden by game_type specific values)
        mWormClassesCount = 4;
        // The class count is 2 for level 34, 3 for level 12, 8 for level 32 and 4 for all others.
        // Level 12 places three holes of types 0 to 2, which matches its three classes.
        if (game_type == 34)
            mWormClassesCount = 2;
        else if (game_type == 12)
            mWormClassesCount = 3;
        else if (game_type == 32)
            mWormClassesCount = 8;

        // This also sets mImprintPaint, so whichever of this method and setBitmapsForLevel runs
        // later decides the imprint color. The alpha is 20 when game_type is 1 and 10 otherwise.
        mImprintPaint.setColor(Color.argb(game_type == 1 ? 20 : 10, 0, 0, 0));
    }

    /**
     * Chooses the length, size, speed, type and start of one worm, adds it if its start point is
     * free, and returns how many milliseconds the caller is told to wait. The per-level branches
     * can return early without adding a worm.
     */
    @Override
    public long createNewWorm(WormView wormView, int game_type) {
        // Define time interval to wait till new worm start
        long dt_ms;
        // The defaults below apply to levels without a case, such as level 25. The segment count
        // is mGameTotalTime / 120 + 2, plus a random value in [0, 1 + mGameTotalTime / 90). At
        // time 180 that is 1 + 2 + nextInt(3), so 3 to 5 segments.
        float dt_rel_frac = 0.1f;
        // define new worm properties
        int n_segments =
                (int) (mGameTotalTime / 120.0) + 2 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 90.0));
        // size_factor is one of 0, 0.25, 0.5, 0.75 or 1. It ties size to speed: a larger value gives
        // a larger radius (0.5 to 1.2 times mWormSize), and with it longer segments, and a slower
        // worm (1.5 down to 0.5 times 1.5% of mWidth).
        float size_factor = (wormView.RNG.nextInt(5) * 0.25f);
        // With mWormSize 20, the radius runs from 10 (size_factor 0) to 24 (size_factor 1). With
        // mWidth 1000, the speed runs from 22.5 down to 7.5.
        float worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
        float v_worm = mWidth * 0.015f * (1.5f - size_factor);
        // nextInt needs a bound of at least 1, so mWormClassesCount must be positive when this
        // runs. It is set by setParametersForLevel.
        int typ = wormView.RNG.nextInt(mWormClassesCount);

        // Each case replaces the defaults and sets mNewWormDt0 (the base gap in seconds) and
        // mNewWormTauInv (the decay rate). The default branch leaves both fields as they were.
        switch (game_type) {
            // Level 11 uses nextInt(4), so size_factor stops at 0.75 and the slowest size never
            // appears. A 1.15 factor widens the radius. At time 0 every worm has exactly 3
            // segments.
            case 11:
                n_segments =
                        (int) (mGameTotalTime / 1200.0) + 3 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 90.0));
                size_factor = (wormView.RNG.nextInt(4) * 0.25f);
                worm_radius = 1.15f * wormView.mWormSize * (0.5f + 0.70f * size_factor);
                v_worm = mWidth * 0.010f * (1.5f - size_factor);
                mNewWormDt0 = 30.0f;
                mNewWormTauInv = 1.0f / 450.0f;
                break;
            case 12:
                n_segments =
                        (int) (mGameTotalTime / 1200.0) + 3 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 90.0));
                size_factor = (wormView.RNG.nextInt(4) * 0.25f);
                worm_radius = 1.3f * wormView.mWormSize * (0.5f + 0.70f * size_factor);
                v_worm = mWidth * 0.010f * (1.5f - size_factor);
                mNewWormDt0 = 30.0f;
                mNewWormTauInv = 1.0f / 450.0f;
                break;
            case 13:
                n_segments =
                        (int) (mGameTotalTime / 60.0) + 7 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 95.0));
                // nextInt(3) limits size_factor to 0, 0.25 or 0.5, so these worms are only the
                // smaller and faster kinds.
                size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 25.0f;
                // A rate of 1/4500 makes the gap shrink slowly. At time 450 the base is 25000 *
                // e^-0.1, about 22621 ms.
                mNewWormTauInv = 1.0f / 4500f;
                break;
            case 14:
                n_segments =
                        (int) (mGameTotalTime / 120.0) + 3 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 195.0));
                size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 30.0f;
                mNewWormTauInv = 1.0f / 4500f;
                break;
            case 21:
                n_segments =
                        (int) (mGameTotalTime / 60.0) + 3 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 95.0));
                size_factor = (wormView.RNG.nextInt(5) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 20.0f;
                mNewWormTauInv = 1.0f / 300.0f;
                break;
            case 22:
                n_segments =
                        (int) (mGameTotalTime / 60.0) + 3 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 95.0));
                size_factor = (wormView.RNG.nextInt(5) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 25.0f;
                mNewWormTauInv = 1.0f / 150.0f;
                // A fixed share of 0.3 keeps the gap closer to its base. At time 0 it lies between
                // 7500 and 25000 ms.
                dt_rel_frac = 0.3f;
                // This caps the number of worms on screen. At time 120 the limit is 3 + 2 = 5, so
                // the method returns 5000 without adding a worm whenever 6 or more exist.
                if (mWormView.mWorms.size() > 3.0 + mGameTotalTime / 60.0)
                    return 5000;
                break;
            case 23:
                n_segments =
                        (int) (mGameTotalTime / 500.0) + 2 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 800.0));
                size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                // A radius factor of 0.35 keeps these worms between 0.5 and 0.675 times mWormSize.
                worm_radius = wormView.mWormSize * (0.5f + 0.35f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 25.0f;
                mNewWormTauInv = 1.0f / 250f;
                break;
            case 24:
                n_segments =
                        (int) (mGameTotalTime / 180.0) + 3 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 295.0));
                size_factor = (wormView.RNG.nextInt(5) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 25.0f;
                mNewWormTauInv = 1.0f / 150.0f;
                dt_rel_frac = 0.3f;
                if (mWormView.mWorms.size() > 3.0 + mGameTotalTime / 60.0)
                    return 5000;
                break;
            case 31:
                n_segments =
                        (int) (mGameTotalTime / 500.0) + 2 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 800.0));
                size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.35f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 25.0f;
                mNewWormTauInv = 1.0f / 150.0f;
                break;
            case 32:
                n_segments =
                        (int) (mGameTotalTime / 500.0) + 2 + wormView.RNG.nextInt((int) (1.0 + mGameTotalTime / 800.0));
                size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                worm_radius = wormView.mWormSize * (0.5f + 0.35f * size_factor);
                v_worm = mWidth * 0.015f * (1.5f - size_factor);
                mNewWormDt0 = 25.0f;
                mNewWormTauInv = 1.0f / 150.0f;
                break;
            case 34:
                // At most 2 + mScore / 10 worms exist at once. A score of 25 gives 4 whether the
                // division is done on integers or floats. With 4, the segment count is 1 + 3 +
                // nextInt(1) = 4.
                int max_worm_count = (int) (2 + mWormView.mScore / 10);
                if (mWormView.mWorms.size() < max_worm_count) {
                    // The type cycles with the current worm count rather than being random. With
                    // two classes and three worms present, the new worm gets type 1.
                    typ = mWormView.mWorms.size() % mWormClassesCount;
                    n_segments = (max_worm_count / 4) + 3 + wormView.RNG.nextInt(max_worm_count / 8 + 1);
                    size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                    worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                    v_worm = mWidth * 0.020f * (1.5f - size_factor);
                    mNewWormDt0 = 2.0f;
                    mNewWormTauInv = 1.0f / 4500f;
                } else
                    return 2000;
                break;
            case 35:
                max_worm_count = (int) (2 + mWormView.mScore / 10);
                if (mWormView.mWorms.size() < max_worm_count) {
                    typ = mWormView.mWorms.size() % mWormClassesCount;
                    n_segments = (max_worm_count / 4) + 3 + wormView.RNG.nextInt(max_worm_count / 8 + 1);
                    size_factor = (wormView.RNG.nextInt(3) * 0.25f);
                    worm_radius = wormView.mWormSize * (0.5f + 0.7f * size_factor);
                    v_worm = mWidth * 0.020f * (1.5f - size_factor);
                    mNewWormDt0 = 2.0f;
                    mNewWormTauInv = 1.0f / 4500f;
                } else
                    return 2000;
                break;
            default:
                break;
        }

        // define start parameters
        float p_x0, p_y0, alpha0;
        // n_dir picks the top (0), bottom (1), left (2) or right (3) edge. The heading is centred
        // on 0, pi, pi/2 or 3pi/2 respectively, spread by up to 0.3 pi either way. The other
        // coordinate is drawn from the middle 80% of that edge.
        int n_dir = wormView.RNG.nextInt(4);
        switch (n_dir) {
            case 0:
                p_y0 = -0.15f * mHeight;
                p_x0 = mWidth * (0.1f + 0.8f * wormView.RNG.nextFloat());
                alpha0 = (float) (0.0 + (wormView.RNG.nextFloat() - 0.5) * 0.6 * Math.PI);
                // The start ends 3 * v_worm * cos(alpha0) above the top edge. With v_worm 15 and
                // alpha0 0 this is y = -45, and at the widest angle, where cos is about 0.588, it
                // is about -26.
                p_y0 = -(float) (Math.cos(alpha0) * v_worm * 3.0);
                break;
            case 1:
                p_y0 = 1.15f * mHeight;
                p_x0 = mWidth * (0.1f + 0.8f * wormView.RNG.nextFloat());
                alpha0 = (float) (Math.PI + (wormView.RNG.nextFloat() - 0.5) * 0.6 * Math.PI);
                // Here cos(alpha0) is negative, so the start lies below the bottom edge. With
                // v_worm 15 and alpha0 pi this is mHeight + 45.
                p_y0 = mHeight - (float) (Math.cos(alpha0) * v_worm * 3.0);
                break;
            case 2:
                p_x0 = -0.15f * mWidth;
                p_y0 = mHeight * (0.1f + 0.8f * wormView.RNG.nextFloat());
                alpha0 = (float) (0.5f * Math.PI + (wormView.RNG.nextFloat() - 0.5) * 0.6 * Math.PI);
                // sin(alpha0) is near 1, so the start lies left of the screen. With v_worm 15 this
                // is about x = -45.
                p_x0 = -(float) (Math.sin(alpha0) * v_worm * 3.0);
                break;
            default:
                p_x0 = 1.15f * mWidth;
                p_y0 = mHeight * (0.1f + 0.8f * wormView.RNG.nextFloat());
                alpha0 = (float) (1.5f * Math.PI + (wormView.RNG.nextFloat() - 0.5) * 0.6 * Math.PI);
                // sin(alpha0) is near -1, so the start lies right of the screen. With v_worm 15
                // this is about mWidth + 45.
                p_x0 = mWidth - (float) (Math.sin(alpha0) * v_worm * 3.0);
                break;
        }

        // check if there is a free space around the predefined start point
        if (wormView.checkSpaceForNewWorm(p_x0, p_y0)) {
            // initialize
            float d_phi_density = 2.5f;
            // The last argument is the tail length, d_phi_density radii per segment. For example, 5
            // segments of radius 20 px give 2.5 * 100 = 250.
            wormView.mWorms.add(new WormLibrary.Worm(p_x0, p_y0, worm_radius, typ, alpha0, v_worm, n_segments,
                    d_phi_density * (n_segments * worm_radius)));
            // Decremented only when a worm is actually added.
            --mRemainingWorms;

            // Define the time gap for next worm start (decreasing time gap)
            float dt_ms_0 = mNewWormDt0 * 1000.0f * (float) Math.exp(-mGameTotalTime * mNewWormTauInv);
            // The gap is mNewWormDt0 seconds, in ms, shrinking by a factor e for every 1 /
            // mNewWormTauInv of mGameTotalTime; a fixed share dt_rel_frac of it is kept and the
            // rest is random. For level 11, at time 0 the base is 30000 ms and the result lies
            // between 3000 and 30000 ms; at time 450 the base is about 11036 ms. nextInt needs a
            // bound of at least 1, so the bound is 1 + dt_ms_0 and the gap can fall to 0 late in
            // the game.
            dt_ms = (int) (dt_ms_0 * dt_rel_frac + (1.0f - dt_rel_frac) * wormView.RNG.nextInt((int) (1.0f + dt_ms_0)));
        } else
            dt_ms = 1000;

        // The result is 5000 or 2000 from the level caps, 1000 when the start point is occupied,
        // and otherwise the computed gap.
        return dt_ms;
    }

    /**
     * Returns true whatever the base class returned; the platform takes a true result as a request
     * to show the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Call super
        super.onCreateOptionsMenu(menu);

        return true;
    }
}
