/*
 * Checks the game's rules one by one: hitting another worm's tail, bouncing off the own tail,
 * crash and reflective obstacles, the off-screen warning, cancelling a button by dragging away,
 * spawn limits, the hi-score table and the sound played on each event. The private crashed and
 * warning flags are read by reflection from the worm's base class.
 */
package de.velvidex.wormcontrollibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import de.velvidex.wormcontrolfree.R;

public class RulesTest extends GameTest {
	/**
	 * Direction x is sin and y is cos of the angle, so 0 is down and π is up.
	 */
	private static final double RIGHT = Math.PI / 2, LEFT = 1.5 * Math.PI, DOWN = 0, UP = Math.PI;
	private static final int RUNNING = WormLibrary.WormView.RUNNING;
	private static final int LOST = WormLibrary.WormView.LOSE_NOT_READY_FOR_RESTART;

	/**
	 * Restarts the clock and runs frames until the state leaves RUNNING; true only if the new
	 * state is the lost one, not a pause or the menu.
	 */
	private boolean runsUntilLost(long ms) throws InterruptedException {
		game.update(true);
		return framesUntil(ms, () -> game.getGameState() != RUNNING) && game.getGameState() == LOST;
	}

	/**
	 * The flags are declared on the nested class Object, and getDeclaredField does not see
	 * inherited fields, so the lookup names that class.
	 */
	private static boolean flag(Object o, String name) throws Exception {
		return field(Class.forName("de.velvidex.wormcontrollibrary.WormLibrary$Object"), name).getBoolean(o);
	}

	@Test
	public void headAgainstAnotherWormsTailLoses() throws Exception {
		launch();
		startLevel(11);
		// A 20-segment worm lies along y = 200 while a bare head from (100, 100) heads down into
		// it.
		WormLibrary.Worm body = worm(20, 200, 0, RIGHT, 200, 20);
		WormLibrary.Worm head = worm(100, 100, 1, DOWN, 100, 0);
		assertTrue(runsUntilLost(3000));
		assertTrue(flag(head, "crashed"));
		// Only the worm whose head hit is marked crashed.
		assertFalse("the tail's owner did not crash", flag(body, "crashed"));
	}

	@Test
	public void headBouncesOffItsOwnTail() throws Exception {
		launch();
		startLevel(11);
		WormLibrary.Worm w = worm(20, 200, 0, RIGHT, 100, 30); // langsam: kein Schritt über den Schwanz
		game.update(true);
		// The path is set only once the tail has fully unfolded.
		assertTrue("unfolded", framesUntil(6000, () -> !w.isAppearing));
		float hx = w.x;
		// The path goes 20 px right and up to y = 170, then 60 px left of the start, then down to
		// y = 260, crossing the worm's own tail at y = 200.
		w.setTarget(hx + 20, 170);
		w.setTarget(hx - 60, 170);
		w.setTarget(hx - 60, 260); // quer über den eigenen Schwanz
		assertTrue("path dropped at the tail", framesUntil(6000, () -> w.mTargetPoints.isEmpty()));
		// A head stopping above 230 shows the path was dropped at the tail, not at its end at 260.
		assertTrue("dropped at the tail, not at its end", w.y < 230);
		assertEquals(RUNNING, game.getGameState());
		assertFalse(flag(w, "crashed"));

		// Der Abprall selbst: auf jeder schrägen Seite läuft der Kopf danach vom berührten Punkt weg.
		for (int sx = -1; sx <= 1; sx += 2)
			for (int sy = -1; sy <= 1; sy += 2) {
				// Heading atan2(sx, sy) points towards (sx, sy), and the first tail point is
				// placed at (4sx, 6sy) from the head, ahead of it.
				WormLibrary.Worm v = worm(100, 100, 0, Math.atan2(sx, sy), 100, 2);
				Object p = v.mTailPoints.get(0);
				field(p.getClass(), "x").setFloat(p, 100 + 4 * sx);
				field(p.getClass(), "y").setFloat(p, 100 + 6 * sy);
				assertEquals(WormLibrary.Worm.REFLECTION, v.inCriticalDistanceToPoints(v, 0, true, 0.01f));
				// The new heading must have a positive part along (−4sx, −6sy), away from the
				// touched point; for sx = sy = 1 the point is (104, 106) and the head must turn
				// away from it.
				assertTrue("away on side " + sx + "," + sy,
						Math.sin(v.direction) * -4 * sx + Math.cos(v.direction) * -6 * sy > 0);
			}
	}

	@Test
	public void crashObstaclesLoseAndWarnFirst() throws Exception {
		unlockAll();
		launch();
		startLevel(25);
		// The worm starts 20 px below the round obstacle's edge, heading up into it, and one frame
		// raises its warning flag.
		WormLibrary.Obstacle ring = game.mObstacles.get(0); // radioaktiv_rund
		WormLibrary.Worm w = worm(ring.x, ring.y + ring.radius + 20, 0, UP, 100, 0);
		frame();
		assertTrue("warning ring near danger", flag(w, "warning"));
		assertTrue(runsUntilLost(2000));
		assertTrue(flag(w, "crashed"));

		activity.onBackPressed(); // im verlorenen Spiel ohne Wirkung
		assertEquals(LOST, game.getGameState());
		// Setting MENU directly leaves the lost game, which back does not.
		game.setMode(WormLibrary.WormView.MENU);
		drawMenu();
		startLevel(25);
		// This worm starts 20 px below the square's bottom edge at its centre, heading up.
		WormLibrary.Obstacle square = game.mObstacles.get(3); // radioaktiv_quadrat_9
		worm((square.x1 + square.x2) / 2, square.y2 + 20, 0, UP, 100, 0);
		assertTrue(runsUntilLost(2000));
	}

	@Test
	public void wallsAndReflectiveObstaclesBounce() throws Exception {
		unlockAll();
		launch();
		startLevel(21);
		WormLibrary.Obstacle stone = game.mObstacles.get(0); // Pflaster, rund
		// Each worm starts 25 px before a stone, the left screen edge or a wall and heads into it;
		// after 0.8 s each must be back on its starting side.
		WormLibrary.Worm s = worm(stone.x - stone.radius - 25, stone.y, 0, RIGHT, 150, 0);
		WormLibrary.Worm edge = worm(30, 40, 1, LEFT, 150, 0);
		WormLibrary.Obstacle wall = game.mObstacles.get(2); // Mauer
		WormLibrary.Worm m = worm(wall.x1 - 25, wall.y1 + 20, 2, RIGHT, 150, 0);
		game.update(true);
		framesUntil(800, () -> false);
		assertEquals(RUNNING, game.getGameState());
		assertTrue("bounced off the stone", s.x < stone.x - stone.radius);
		assertTrue("bounced off the wall", m.x < wall.x1);
		assertTrue("bounced off the screen edge", edge.x > 10);
	}

	@Test
	public void wormOutsideTheScreenShowsTheWarningSign() throws Exception {
		launch();
		startLevel(11);
		// The worm sits 60 px above the top edge, barely moving.
		worm(400, -60, 0, DOWN, 1, 0);
		frame();
		Bitmap b = frame();
		int signs = 0;
		// The sign is found by counting pixels of exactly rgb(255, 200, 0) in an 80 × 60 box at
		// the top above the worm.
		for (int x = 360; x < 440; x++)
			for (int y = 0; y < 60; y++)
				if (b.getPixel(x, y) == Color.rgb(255, 200, 0)) signs++;
		assertTrue(signs > 50);
	}

	@Test
	public void aDragAwayFromAButtonCancelsIt() throws Exception {
		launch();
		startLevel(11);
		WormLibrary.TouchObject pause = game.mTouchObjects.get(0);
		// Pressing the pause button marks it touched; moving 100 px away before release must
		// cancel it.
		touch(game, MotionEvent.ACTION_DOWN, pause.x, pause.y + 1);
		assertTrue(pause.isTouched());
		touch(game, MotionEvent.ACTION_MOVE, pause.x + 100, pause.y - 100);
		touch(game, MotionEvent.ACTION_UP, pause.x + 100, pause.y - 100);
		assertFalse(pause.isTouched());
		assertEquals(RUNNING, game.getGameState());
		assertTrue("play is the active button while running", game.mTouchObjects.get(1).isActive());
		assertFalse(pause.isActive());
	}

	@Test
	public void spawningRespectsItsLimits() throws Exception {
		unlockAll();
		launch();
		startLevel(22);
		game.RNG.setSeed(3);
		// With four worms alive in level 22, createNewWorm adds none and returns 5000.
		for (int i = 0; i < 4; i++) worm(100 + 120 * i, 180, 0, DOWN, 1, 0);
		assertEquals("too many worms alive", 5000, activity.createNewWorm(game, 22));
		assertEquals(4, game.mWorms.size());
		game.mWorms.clear();
		worm(320, 180, 0, DOWN, 1, 0);
		frame();
		// A spot far from the only worm is free; one 10 px off it in each axis is not.
		assertTrue(game.checkSpaceForNewWorm(20, 20));
		assertFalse("too close to a worm", game.checkSpaceForNewWorm(330, 190));

		game.setMode(WormLibrary.WormView.MENU);
		drawMenu();
		startLevel(34);
		worm(100, 100, 0, DOWN, 1, 0);
		worm(500, 300, 1, DOWN, 1, 0);
		// In level 34 two worms are the limit while the score is below 10, and the call returns
		// 2000.
		assertEquals("two worms while the score is below 10", 2000, activity.createNewWorm(game, 34));
		game.mScore = 10;
		game.mWorms.remove(1);
		frame();
		game.RNG.setSeed(5);
		// After raising the score and removing one worm, up to 20 tries must bring the count back
		// to two; the new worm's type is 1.
		for (int i = 0; i < 20 && game.mWorms.size() < 2; i++) activity.createNewWorm(game, 34);
		assertEquals(2, game.mWorms.size());
		assertEquals("types follow the worm count", 1, game.mWorms.get(1).type);

		game.setMode(WormLibrary.WormView.MENU);
		drawMenu();
		startLevel(31);
		activity.mRemainingWorms = -1;
		activity.mGameTotalTime = 2000; // gut 33 Minuten gespielt: die Pause schrumpft unter 1 ms
		assertTrue("worms still spawn", framesUntil(1500, () -> !game.mWorms.isEmpty()));
	}

	@Test
	public void dataBaseKeepsOneScorePerGame() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		// Game 98 has a row holding 0; game 99 and a stored 120 have none and read −1.
		assertEquals(0, db.dbGetHiscore(98));
		assertEquals("no row", -1, db.dbGetHiscore(99));
		// Storing for game 24 leaves game 25 at 0.
		db.dbSetHiscore(24, 33);
		assertEquals(33, db.dbGetHiscore(24));
		assertEquals(0, db.dbGetHiscore(25));
		db.dbSetHiscore(120, 5);
		assertEquals(-1, db.dbGetHiscore(120));
		// The upgrade makes the table anew, so game 24 reads 0 again.
		db.onUpgrade(db.getWritableDatabase(), 0, 1); // wie beim Öffnen einer älteren Version
		assertEquals("table made anew", 0, db.dbGetHiscore(24));
	}

	@Test
	public void everySoundIsLoadedAndPlayedOnItsEvent() throws Exception {
		launch();
		// The activity's private sound pool is fetched by reflection to wrap it in Robolectric's
		// shadow.
		ShadowSoundPool pool = shadowOf((SoundPool) field(WormLibrary.class, "soundPool").get(activity));
		int[] all = {R.raw.start, R.raw.crash, R.raw.worm_annihilate, R.raw.target_assigned,
				R.raw.worm_reached_target, R.raw.worm_touched, R.raw.klick};
		// Every sound is marked loaded so each play is recorded.
		for (int id : all) pool.notifyResourceLoaded(id, true);

		startLevel(11);
		// Starting a level plays the click and the start sound once each.
		assertEquals(1, pool.getResourcePlaybacks(R.raw.klick).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.start).size());
		WormLibrary.Target hole = game.mTargets.get(0);
		worm(hole.x + 80, hole.y, hole.type, LEFT, 200, 0);
		// Dragging a worm onto its hole plays the touch sound and the target-assigned sound once
		// each.
		drag(hole.x + 80, hole.y, hole.x + 2, hole.y + 1);
		assertEquals(1, pool.getResourcePlaybacks(R.raw.worm_touched).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.target_assigned).size());
		game.update(true);
		assertTrue(framesUntil(3000, () -> game.mWorms.isEmpty()));
		assertEquals(1, pool.getResourcePlaybacks(R.raw.worm_reached_target).size());

		// Annihilation is switched on within level 11, so two type-2 worms vanish with one
		// annihilate sound.
		game.mAnnihilateWorms = true;
		worm(300, 200, 2, RIGHT, 150, 0);
		worm(340, 200, 2, LEFT, 150, 0);
		game.update(true);
		assertTrue(framesUntil(2000, () -> game.mWorms.isEmpty()));
		assertEquals(1, pool.getResourcePlaybacks(R.raw.worm_annihilate).size());
		// Types 2 and 3 do not annihilate, so their meeting is a crash with one crash sound.
		worm(300, 200, 2, RIGHT, 150, 0);
		worm(340, 200, 3, LEFT, 150, 0);
		assertTrue(runsUntilLost(2000));
		assertEquals(1, pool.getResourcePlaybacks(R.raw.crash).size());
	}
}
