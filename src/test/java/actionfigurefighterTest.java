/*
 * Runs the game sketch inside the test JVM and plays it through from the intro card to quitting.
 * One shared Sketch is started once before every test and is never restarted, so each ordered test
 * begins from the game state the one before it left. The loop is stopped, and the test thread
 * steps single frames, sets mouse fields and calls the sketch's handlers directly. The subclass
 * records the order of sound shutdown calls and turns quitting into a flag.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.*;

import ddf.minim.AudioSnippet;
import ddf.minim.Minim;
import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;

/** Drives the sketch as a player would, one job a test, in the order a game goes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class actionfigurefighterTest {
	/**
	 * The sketch with its loop stopped, so that the tests run its frames one by one; quitting
	 * is recorded instead of ending the JVM.
	 */
	static class Sketch extends actionfigurefighter {
		/**
		 * Records shutdown calls in the order they happen; the last test expects closeSounds
		 * before minim.stop.
		 */
		List<String> calls = new ArrayList<String>();
		/**
		 * Set by the sketch's own thread and polled by the test thread, hence volatile.
		 */
		volatile boolean quit;

		public void setup() {
			super.setup();
			noLoop();
			frameRate(1000);
			// The sounds were loaded through the Minim that super.setup() built, so stopping that
			// one is what releases them; the wrapper only adds the record.
			final Minim loaded = minim;
			minim = new Minim(this) {
				public void stop() {
					calls.add("minim.stop");
					loaded.stop();
					super.stop();
				}
			};
		}

		public void closeSounds() {
			calls.add("closeSounds");
			super.closeSounds();
		}

		protected void exitActual() {
			quit = true;
		}
	}

	static Sketch sketch;

	@BeforeAll
	static void startTheSketchAsMainDoes() throws InterruptedException {
		sketch = new Sketch();
		PApplet.runSketch(new String[] { "--external", "--bgcolor=#F0F0F0", "actionfigurefighter" }, sketch);
		// A nonzero frame count means setup() has finished and its fields can be read.
		while (sketch.frameCount == 0)
			Thread.sleep(10);
	}

	/** Runs n frames of draw() on the sketch's own animation thread. */
	static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// redraw() only requests a frame; a change in the frame count shows that draw() has
			// finished.
			int count = sketch.frameCount;
			sketch.redraw();
			while (sketch.frameCount == count)
				Thread.sleep(1);
		}
	}

	static void click(int x, int y) {
		sketch.mouseX = x;
		sketch.mouseY = y;
		sketch.mousePressed();
	}

	static boolean fanfareStarted() throws InterruptedException {
		Thread.sleep(50);
		// The fanfare may already be over or paused, so a position past zero also counts as having
		// started.
		return sketch.fanfare.isPlaying() || sketch.fanfare.position() > 0;
	}

	/** Starts a round and runs it past the "FIGHT!" message, with the player's hand at rest at x = 100. */
	static void fight() throws InterruptedException {
		sketch.gameMode = sketch.TITLE_AFTER;
		// In TITLE_AFTER this picks the figure for the lower-left quadrant; forcing PLAY skips the
		// countdown that follows.
		click(100, 250);
		sketch.fightMode = sketch.PLAY;
		frames(2);
	}

	@Test
	@Order(1)
	void startShowsTheIntroCardWithEverythingLoaded() {
		assertEquals(500, sketch.width);
		assertEquals(500, sketch.height);
		assertEquals(sketch.CARD, sketch.gameMode);
		for (PImage image : new PImage[] { sketch.cardImage, sketch.handback, sketch.thumb, sketch.fingers,
				sketch.heman, sketch.spiderman, sketch.optimus, sketch.snakeeyes, sketch.openhand })
			assertTrue(image != null && image.width > 0);
		assertNotNull(sketch.fanfare);
		for (AudioSnippet yell : sketch.scratch)
			assertNotNull(yell);
	}

	@Test
	@Order(2)
	void clickOnTheCardShowsTheTitleWithTheFanfare() throws InterruptedException {
		click(250, 250);
		assertEquals(sketch.TITLE_BEFORE, sketch.gameMode);
		assertTrue(fanfareStarted());
		frames(1);
	}

	@Test
	@Order(3)
	void clickOnAQuadrantPicksThatFigureAgainstAnotherThenFight() throws InterruptedException {
		List<String> figures = Arrays.asList("snakeeyes", "heman", "spiderman", "optimus");
		// Quadrants split at 250: x 249 is the left half and y 250 the bottom half, so {249, 250}
		// picks spiderman.
		int[][] quadrants = { { 249, 249 }, { 250, 249 }, { 249, 250 }, { 250, 250 } };
		for (int round = 0; round < 2; round++) {
			for (int quad = 0; quad < 4; quad++) {
				sketch.gameMode = round == 0 ? sketch.TITLE_BEFORE : sketch.TITLE_AFTER;
				click(quadrants[quad][0], quadrants[quad][1]);
				assertEquals(figures.get(quad), sketch.leftHand.who);
				assertTrue(figures.contains(sketch.rightHand.who));
				assertNotEquals(sketch.leftHand.who, sketch.rightHand.who);
				assertEquals(sketch.PLAY, sketch.gameMode);
				assertEquals(sketch.TITLE_BEFORE, sketch.fightMode);
			}
		}
		// Counting from the last click, the message lasts 99 frames and play starts on the 100th.
		frames(99);
		assertEquals(sketch.TITLE_BEFORE, sketch.fightMode);
		frames(1);
		assertEquals(sketch.PLAY, sketch.fightMode);
	}

	@Test
	@Order(4)
	void rightwardStrikesCostHealthByTheRules() throws InterruptedException {
		fight();
		boolean enemyHit = false, enemyMissed = false;
		// Each checked frame moves the hand from 100, so delta equals the move. Only 20 passes the
		// threshold of 10; with a vuln of 2 the enemy loses 20 * 2 / 4 = 10.
		int[] moves = { 20, 10, -20, 0 };
		for (int frame = 0; frame < 120; frame++) {
			int move = moves[frame % moves.length];
			float player = sketch.leftHand.health, enemy = sketch.rightHand.health;
			sketch.mouseX = 100 + move;
			frames(1);
			sketch.mouseX = 100;
			float playerDelta = sketch.leftHand.delta, enemyDelta = sketch.rightHand.delta;
			assertEquals(move, playerDelta, 0.001f);
			float enemyLoss = playerDelta > 10 ? playerDelta * sketch.rightHand.vuln / 4 : 0;
			assertEquals(enemy - enemyLoss, sketch.rightHand.health, 0.001f);
			// The enemy's strikes count above 2 and cost delta * vuln / 2.
			float playerLoss = enemyDelta > 2 ? enemyDelta * sketch.leftHand.vuln / 2 : 0;
			assertEquals(player - playerLoss, sketch.leftHand.health, 0.001f);
			enemyHit |= playerLoss > 0;
			enemyMissed |= playerLoss == 0 && enemyDelta > 0;
			// This unchecked frame moves the hand back to 100, so the next checked frame starts
			// from rest.
			frames(1);
		}
		assertTrue(enemyHit && enemyMissed);

		// Once the enemy is at zero, a strike takes health from neither hand.
		sketch.rightHand.health = 0;
		float player = sketch.leftHand.health;
		sketch.mouseX = 150;
		frames(1);
		assertEquals(0, sketch.rightHand.health);
		assertEquals(player, sketch.leftHand.health);
	}

	@Test
	@Order(5)
	void aBeatenHandEndsTheRoundAndTheTitleComesBack() throws InterruptedException {
		fight();
		// With health 1, the 100-pixel strike that follows ends the round. The fanfare is rewound
		// so that fanfareStarted() sees a new start.
		sketch.rightHand.health = 1;
		sketch.fanfare.pause();
		sketch.fanfare.rewind();
		sketch.mouseX = 200;
		frames(1);
		assertEquals(sketch.leftHand.who, sketch.winner);
		assertEquals(sketch.TITLE_AFTER, sketch.fightMode);
		assertTrue(fanfareStarted());
		frames(10);
		assertTrue(sketch.rightHand.drop > 0);
		assertEquals(0, sketch.leftHand.drop);
		// 298 frames after the winning one the round still shows; the next frame brings the title
		// back.
		frames(288);
		assertEquals(sketch.PLAY, sketch.gameMode);
		frames(1);
		assertEquals(sketch.TITLE_AFTER, sketch.gameMode);
		click(100, 100);
		assertEquals(sketch.PLAY, sketch.gameMode);
		assertEquals(1000, sketch.leftHand.health);

		fight();
		sketch.leftHand.health = 0;
		frames(1);
		assertEquals(sketch.rightHand.who, sketch.winner);

		fight();
		sketch.leftHand.health = 0;
		sketch.rightHand.health = 0;
		frames(1);
		// When both hands fall together, the sketch names "no one " as the winner, trailing space
		// included.
		assertEquals("no one ", sketch.winner);
	}

	@Test
	@Order(6)
	void escapeQuitsAndReleasesTheSounds() throws InterruptedException {
		// The loop must run again so that the posted key event is handled on the sketch's own
		// thread.
		sketch.loop();
		sketch.postEvent(new KeyEvent(null, sketch.millis(), KeyEvent.PRESS, 0, PApplet.ESC, 27));
		// Waits at most about five seconds for the quit.
		for (int wait = 0; wait < 500 && !sketch.quit; wait++)
			Thread.sleep(10);
		assertTrue(sketch.quit);
		assertEquals(Arrays.asList("closeSounds", "minim.stop"), sketch.calls);
	}
}
