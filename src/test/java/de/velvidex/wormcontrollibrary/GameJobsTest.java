/*
 * Runs whole game jobs through the real views of a launched activity: starting each level from the
 * menu, dragging a worm onto a hole, steering, beaming through a linked hole, target areas,
 * crashes, annihilation, the on-screen buttons, the back dialog and storing a hi-score. Most tests
 * clear the spawned worms with startLevel, place their own worms with worm() and then draw frames
 * in real time until a condition holds or the time runs out. Levels past the open ones need
 * unlockAll before launch, since a locked entry opens its info instead of a game.
 */
package de.velvidex.wormcontrollibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameJobsTest extends GameTest {
	/**
	 * Taken as the game view's size in pixels; the target-area test places worms at fractions of
	 * it.
	 */
	private static final int W = 640, H = 360;
	/**
	 * Directions in radians as worm() reads them: 0 points down (+y), π/2 moves towards +x and
	 * 1.5π towards −x.
	 */
	private static final double RIGHT = Math.PI / 2, LEFT = 1.5 * Math.PI, DOWN = 0;

	/**
	 * Reads the activity's private touch mode by reflection; the level table expects 1 for the
	 * first two level groups and 2 for the third.
	 */
	private int touchMode() throws Exception {
		return field(WormLibrary.class, "mTouchMode").getInt(activity);
	}

	@Test
	public void everyLevelStartsWithItsOwnSetup() throws Exception {
		// Every listed level must be open, or tapMenu would show its lock info instead of starting
		// it.
		unlockAll();
		launch();
		// Level: Löcher und Quellen, Quellen, Hindernisse, Zielbereiche, Wurmklassen, Annihilation, Steuerung
		int[][] levels = {
				{11, 4, 0, 0, 0, 4, 0, 1}, {12, 3, 0, 0, 0, 3, 0, 1}, {13, 4, 0, 0, 0, 4, 0, 1},
				{14, 12, 4, 0, 0, 4, 0, 1}, {21, 4, 0, 3, 0, 4, 0, 1}, {22, 12, 4, 1, 0, 4, 0, 1},
				{23, 12, 4, 2, 0, 4, 0, 1}, {24, 12, 4, 1, 0, 4, 0, 1}, {25, 4, 0, 5, 0, 4, 0, 1},
				{31, 0, 0, 0, 0, 4, 1, 2}, {32, 0, 0, 0, 0, 8, 1, 2}, {34, 0, 0, 0, 4, 2, 0, 2},
				{35, 0, 0, 0, 4, 4, 0, 2}};
		// Each row is checked in turn, and every pass ends back in the menu with its hit areas
		// redrawn, so the next tapMenu lands on an entry.
		for (int[] l : levels) {
			String id = "level " + l[0];
			// Seeding with the level id makes random choices drawn from the game's RNG repeat from
			// run to run.
			game.RNG.setSeed(l[0]);
			tapMenu(l[0]);
			assertEquals(id, View.INVISIBLE, menu.getVisibility());
			assertEquals(id, View.VISIBLE, game.getVisibility());
			assertEquals(id, WormLibrary.WormView.RUNNING, game.getGameState());
			assertEquals(id, l[1], game.mTargets.size());
			int sources = 0;
			// Sources are told from holes by a type above 0xff, as with the source 0x0108 of level
			// 14.
			for (WormLibrary.Target t : game.mTargets) if (t.type > 0xff) sources++;
			assertEquals(id, l[2], sources);
			assertEquals(id, l[3], game.mObstacles.size());
			assertEquals(id, l[4], game.mTargetAreas.size());
			assertEquals(id, l[5], activity.mWormClassesCount);
			assertEquals(id, l[6] == 1, game.mAnnihilateWorms);
			assertEquals(id, l[7], touchMode());
			// Every level shows the same three buttons, indexed by their action constants as
			// tapButton relies on.
			assertEquals(id, 3, game.mTouchObjects.size());
			assertNotNull(id, activity.mBDBackground);
			// Real time passes while frames are drawn, so the first spawn gets up to 1.5 s.
			assertTrue(id + ": worms spawn", framesUntil(1500, () -> !game.mWorms.isEmpty()));
			for (WormLibrary.Worm w : game.mWorms) assertTrue(id, w.type < activity.mWormClassesCount);
			// Back opens the confirm dialog, and its positive button returns to the menu.
			activity.onBackPressed();
			clickDialog(AlertDialog.BUTTON_POSITIVE);
			drawMenu();
		}
	}

	@Test
	public void draggedWormFollowsItsPathIntoTheHoleAndScores() throws Exception {
		launch();
		startLevel(11);
		WormLibrary.Target hole = game.mTargets.get(0);
		// A worm of the hole's own type, three segments long, heading towards −x at speed 200.
		WormLibrary.Worm w = worm(260, 150, hole.type, LEFT, 200, 3);
		// The drag ends 3 px right of and 2 px below the hole centre; the worm must still snap
		// onto the hole.
		drag(260, 150, hole.x + 3, hole.y + 2);
		assertSame("snapped onto the hole", hole, w.target);
		assertTrue("path ends on a scoring point", w.showGray());
		// update(true) restarts the game clock, so the first frame does not count the time spent
		// on setup.
		game.update(true);
		assertTrue(framesUntil(4000, () -> game.mWorms.isEmpty()));
		// One worm reaching its matching hole scores exactly one point without ending the game.
		assertEquals(1, game.mScore);
		assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
	}

	@Test
	public void dragInClassCSteersTheHeading() throws Exception {
		unlockAll();
		launch();
		// Level 34 uses touch mode 2, where a drag turns the worm rather than laying a path.
		startLevel(34);
		WormLibrary.Worm w = worm(200, 100, 0, RIGHT, 100, 0);
		touch(game, MotionEvent.ACTION_DOWN, 200, 100);
		touch(game, MotionEvent.ACTION_MOVE, 200, 200);
		assertTrue("no path in class C", w.mTargetPoints.isEmpty());
		touch(game, MotionEvent.ACTION_UP, 200, 200);
		game.update(true);
		// A condition that is never true just runs 300 ms of frames.
		framesUntil(300, () -> false);
		// Starting at (200, 100) towards +x, the worm now moves down: y is past 110 while x stays
		// within 8 px of 200.
		assertTrue("heads down now", w.y > 110);
		assertEquals(200, w.x, 8);
	}

	@Test
	public void beamingHoleSendsWormOutOfItsSource() throws Exception {
		unlockAll();
		launch();
		startLevel(14);
		WormLibrary.Target linked = game.mTargets.get(8); // Loch 0, verbunden mit Quelle 0x0108
		WormLibrary.Target source = game.mTargets.get(4);
		assertEquals(0x0108, source.type);
		// The worm starts 60 px off the hole in both axes, so the drag has to carry it there.
		WormLibrary.Worm w = worm(linked.x + 60, linked.y + 60, 0, LEFT, 200, 3);
		drag(w.x, w.y, linked.x, linked.y);
		game.update(true);
		// First the worm must vanish into the hole, then a worm must appear again; startLevel
		// emptied the list and stopped new spawns, so the one at index 0 is the beamed worm.
		assertTrue(framesUntil(4000, () -> !game.mWorms.contains(w)));
		assertTrue(framesUntil(2000, () -> !game.mWorms.isEmpty()));
		WormLibrary.Worm beamed = game.mWorms.get(0);
		// The beamed worm takes type 8 from the linked source 0x0108, keeps its worm id and comes
		// out within 15 px of that source.
		assertEquals("source's colour", 8, beamed.type);
		assertEquals(w.mWormId, beamed.mWormId);
		assertEquals(source.x, beamed.x, 15);
		assertEquals(source.y, beamed.y, 15);
	}

	@Test
	public void targetAreasShowFulfilmentAndScoreEverySecond() throws Exception {
		unlockAll();
		launch();
		startLevel(34);
		// Kreisbereich Typ 0 um (0.7w, 0.7h), Typ 1 um (0.3w, 0.3h)
		worm(0.7f * W, 0.7f * H, 0, DOWN, 0.5f, 0);
		// A type-1 worm at the centre stays outside its area; speed 0.5 keeps both worms nearly
		// still.
		WormLibrary.Worm out = worm(0.5f * W, 0.5f * H, 1, DOWN, 0.5f, 0);
		// With one of two worms inside its area after a frame, the area score is 1.
		frame();
		assertEquals("50 %", 1, game.mAreaScore);
		// Moving the second worm to (0.3W, 0.3H) = (192, 108) puts it inside its area as well.
		out.x = 0.3f * W;
		out.y = 0.3f * H;
		game.update(true);
		// 1.1 s of frames lets at least one per-second tick add to mScore; the bound of 1 to 2
		// allows for timing.
		framesUntil(1100, () -> false);
		assertEquals(2, game.mAreaScore);
		assertTrue(game.mScore >= 1 && game.mScore <= 2);
	}

	/**
	 * Two worms of different types, 40 px apart on y = 200, run head-on at speed 150; the caller's
	 * level must not annihilate, or they would vanish instead.
	 */
	private void crash() throws Exception {
		worm(300, 200, 0, RIGHT, 150, 4);
		worm(340, 200, 1, LEFT, 150, 4);
		game.update(true);
		assertTrue(framesUntil(2000, () -> game.getGameState() != WormLibrary.WormView.RUNNING));
		// The lost state first ignores taps (dispatch returns false) and must turn into LOSE
		// within another 2.5 s.
		assertEquals(WormLibrary.WormView.LOSE_NOT_READY_FOR_RESTART, game.getGameState());
		assertFalse("no tap before 1.5 s", touch(game, MotionEvent.ACTION_DOWN, 10, 10));
		assertTrue(framesUntil(2500, () -> game.getGameState() == WormLibrary.WormView.LOSE));
	}

	@Test
	public void headOnCrashLosesAndATapLeadsBack() throws Exception {
		launch();
		startLevel(11);
		crash();
		// In LOSE a tap anywhere returns to the menu and removes all worms.
		touch(game, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(WormLibrary.WormView.MENU, game.getGameState());
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(game.mWorms.isEmpty());
	}

	@Test
	public void sameColouredWormsAnnihilateAndScore() throws Exception {
		launch();
		startLevel(31);
		// Level 31 has annihilation on, so two type-2 worms meeting head-on score 2 and the game
		// keeps running.
		worm(300, 200, 2, RIGHT, 150, 3);
		worm(340, 200, 2, LEFT, 150, 3);
		game.update(true);
		assertTrue(framesUntil(3000, () -> game.mWorms.isEmpty()));
		assertEquals(2, game.mScore);
		assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
	}

	private void tapButton(int action) {
		// ein Finger trifft nie genau die Mitte; dx*dy reiht dann den nächsten Knopf vorn
		WormLibrary.TouchObject b = game.mTouchObjects.get(action);
		touch(game, MotionEvent.ACTION_DOWN, b.x + 1, b.y + 2);
		touch(game, MotionEvent.ACTION_UP, b.x + 1, b.y + 2);
	}

	@Test
	public void buttonsPausePlayAndFastForward() throws Exception {
		launch();
		startLevel(11);
		tapButton(WormLibrary.TouchObject.TOUCH_ACTION_PAUSE);
		assertEquals(WormLibrary.WormView.PAUSE, game.getGameState());
		// While paused, a touch on the playing field resumes the game.
		touch(game, MotionEvent.ACTION_DOWN, 300, 100);
		assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
		// FAST once gives speed 2, a second tap speed 5, and PLAY returns to 1.
		tapButton(WormLibrary.TouchObject.TOUCH_ACTION_FAST);
		assertEquals(2f, (Float) gameField("mTimeMultiplier"), 0);
		tapButton(WormLibrary.TouchObject.TOUCH_ACTION_FAST);
		assertEquals("X5", 5f, (Float) gameField("mTimeMultiplier"), 0);
		assertTrue(game.mTouchObjects.get(2).isActive());
		tapButton(WormLibrary.TouchObject.TOUCH_ACTION_PLAY);
		assertEquals(1f, (Float) gameField("mTimeMultiplier"), 0);
		assertTrue(game.mTouchObjects.get(1).isActive());
		// Pausing the activity pauses the game too.
		controller.pause();
		assertEquals("leaving the app pauses", WormLibrary.WormView.PAUSE, game.getGameState());
	}

	@Test
	public void backInAGameAsksBeforeReturningToTheMenu() throws Exception {
		launch();
		startLevel(11);
		// A worm on the field lets the test see that the negative button keeps the running game as
		// it was.
		worm(300, 200, 0, RIGHT, 50, 2);
		activity.onBackPressed();
		assertEquals(WormLibrary.WormView.BACKMENU, game.getGameState());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(WormLibrary.WormView.RUNNING, game.getGameState());
		assertEquals(1, game.mWorms.size());
		activity.onBackPressed();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(WormLibrary.WormView.MENU, game.getGameState());
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.INVISIBLE, game.getVisibility());
		assertTrue(game.mWorms.isEmpty());
	}

	@Test
	public void newHiScoreIsStoredShownAndUnlocksTheNextLevel() throws Exception {
		launch();
		startLevel(11);
		// The score is set before the crash so that losing stores 12 as the level's new hi-score
		// right away.
		game.mScore = 12;
		crash();
		assertEquals(12, activity.dbHiScore.dbGetHiscore(11));
		// The tap after losing shows the new hi-score dialog before the menu appears.
		touch(game, MotionEvent.ACTION_DOWN, 10, 10);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("new hi-score dialog", d.isShowing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, menu.getVisibility());
		drawMenu();
		assertEquals(12, entry(11).hiScore);
		// A hi-score of 12 on level 11 is enough to open level 12.
		tapMenu(12);
		assertEquals("level 12 unlocked", WormLibrary.WormView.RUNNING, game.getGameState());

		// Closing and launching again makes the menu read the score back from the database.
		closeActivity();
		launch();
		assertEquals("survives a restart", 12, entry(11).hiScore);
	}
}
