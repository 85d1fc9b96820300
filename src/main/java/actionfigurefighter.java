import ddf.minim.AudioPlayer;
import ddf.minim.AudioSnippet;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PImage;

public class actionfigurefighter extends PApplet {
	@Override
	public void dispose() {
		// Snippets are closed before Minim itself is stopped.
		closeSounds();
		minim.stop();
		super.dispose();
	}

	// sound stuff
	Minim minim;

	int SAMPLECOUNT = 12;
	AudioPlayer fanfare;
	AudioSnippet[] scratch = new AudioSnippet[SAMPLECOUNT];

	public void loadSounds() {
		minim = new Minim(this);
		for (int i = 0; i < SAMPLECOUNT; i++) {
			// With 12 samples this loads yell0..yell11. A larger count would repeat files.
			scratch[i] = minim.loadSnippet("yell" + i % 12 + ".wav");
		}
		fanfare = minim.loadFile("aff.mp3");
	}

	public void startMusic() {
	}

	public void winMusic() {
		fanfare.pause();
		fanfare.rewind();
		fanfare.play();
	}

	public void scratch() {
		AudioSnippet chosen = scratch[(int) random(SAMPLECOUNT)];
		// Rewinding first makes a sample that is already playing restart from the beginning.
		chosen.pause();
		chosen.rewind();
		chosen.play();
	}

	public void closeSounds() {
		for (int i = 0; i < SAMPLECOUNT; i++)
			scratch[i].close();
	}

	// general game stuff
	int CARD = 1;
	int TITLE_BEFORE = 2;
	int PLAY = 3;
	/**
	 * Left unset, so this is 0. It must stay different from CARD, TITLE_BEFORE and PLAY, because
	 * draw() and play() tell the modes apart by value alone.
	 */
	int TITLE_AFTER;

	int gameMode = CARD;

	PImage cardImage;
	PImage handback;
	PImage thumb;
	PImage fingers;
	PImage heman;
	PImage spiderman;
	PImage optimus;
	PImage snakeeyes;
	PImage openhand;

	Hand leftHand;
	Hand rightHand;
	int fightMode;
	int messageTime;
	String winner;

	public void setup() {
		this.size(500, 500);
		loadSounds();
		cardImage = loadImage("smallbill.jpg");
		handback = loadImage("handback.png");
		thumb = loadImage("thumb.png");
		fingers = loadImage("fingers.png");
		heman = loadImage("heman.png");
		spiderman = loadImage("spiderman.png");
		optimus = loadImage("optimus.png");
		snakeeyes = loadImage("snakeeyes.png");
		openhand = loadImage("openhand.png");
	}

	public void draw() {
		if (gameMode == CARD)
			drawCard();
		if (gameMode == TITLE_BEFORE || gameMode == TITLE_AFTER)
			drawTitle();
		if (gameMode == PLAY)
			play();
	}

	/* INTRO SCREENS STUFF */

	// manage title vs introcard mousePresses
	public void mousePressed() {
		if (gameMode == CARD) {
			gameMode = TITLE_BEFORE;
			winMusic(); // play the fanfare on first click
		} else if (gameMode == TITLE_BEFORE || gameMode == TITLE_AFTER) {
			int left = 1;
			int top = 1;
			if (mouseX >= 250)
				left = 0;
			if (mouseY >= 250)
				top = 0;

			// Quadrant numbers 1..4 must match the order in getName, getImage and drawTitle.
			int quad1 = 0;
			if (top != 0 && left != 0)
				quad1 = 1;// NW start
			if (top != 0 && left == 0)
				quad1 = 2;// NE start
			if (top == 0 && left != 0)
				quad1 = 3;// SW start
			if (top == 0 && left == 0)
				quad1 = 4;// SE start

			// pick a different hero for the opponent
			int quad2 = quad1;
			// floor(random(4)) + 1 gives 1..4, rerolled until it differs from the player's pick.
			while (quad2 == quad1)
				quad2 = floor(random(4)) + 1;

			startGame(quad1, quad2);
		}
	}

	public String getName(int whichHero) {
		switch (whichHero) {
		case 1:
			return "snakeeyes";// NW
		case 2:
			return "heman"; // NE
		case 3:
			return "spiderman"; // SW
		case 4:
			return "optimus"; // SE
		default:
			return "???";
		}
	}

	public PImage getImage(int whichHero) {
		switch (whichHero) {
		case 1:
			return snakeeyes;// NW
		case 2:
			return heman; // NE
		case 3:
			return spiderman; // SW
		case 4:
			return optimus; // SE
		default:
			return null;
		}
	}

	public void startGame(int l, int r) {
		gameMode = PLAY;
		leftHand = new Hand(LEFT, getImage(l), getName(l));
		rightHand = new Hand(RIGHT, getImage(r), getName(r));
		// fightMode reuses the game-mode constants. TITLE_BEFORE shows "FIGHT!" for 100 frames
		// before damage is allowed.
		fightMode = TITLE_BEFORE;
		messageTime = 100;
	}

	public void drawCard() {
		background(255);
		// for this title page, center text horizontally
		textAlign(CENTER);
		fill(0);
		image(cardImage, 202, 150);
		text("an arcade.example /", 250, 290 - 145);
		text("maker joint\n\n\n(click)", 250, 600 - 290);
	}

	public void drawTitle() {
		background(255);
		// matrix transformation version of profile images
		pushMatrix();
		translate(100, 120);
		if (mouseX < 250 && mouseY < 250)
			rotate(sin(frameCount / 5f) / 10);
		image(snakeeyes, -60, -110, 123, 210);
		popMatrix();
		pushMatrix();
		translate(350, 120);
		if (mouseX >= 250 && mouseY < 250)
			rotate(sin(frameCount / 5f) / 10);
		image(heman, -70, -110, 146, 210);
		popMatrix();
		pushMatrix();
		translate(120, 350);
		if (mouseX < 250 && mouseY >= 250)
			rotate(sin(frameCount / 5f) / 10);
		image(spiderman, -65, -105, 131, 210);
		popMatrix();
		pushMatrix();
		translate(375, 350);
		if (mouseX >= 250 && mouseY >= 250)
			rotate(sin(frameCount / 5f) / 10);
		image(optimus, -106, -105, 213, 210);
		popMatrix();

		// for this title page, center text
		textSize(50);
		textAlign(CENTER, CENTER);
		fill(random(150, 255), 0, 0);
		text("action figure fighter", 0, 250 - 300, 500, 250 + 250);
		textSize(20);
		text("choose your warrior", 0, 250 - 125, 500, 250);
	}

	// GENUINE GAME STUFF
	// instance variables
	float enemyUpVal = 0;
	float enemyLeftVal = 0;

	public void play() {
		background(255);

		// draw health thingy
		textAlign(CENTER, CENTER);
		textSize(20);

		noStroke();
		fill(128);
		rect(0, 10, 200, 20);
		rect(300, 10, 200, 20);
		fill(200, 0, 0);
		// Health can drop below 0 or the bar can overshoot, so the width is clamped to 0..200.
		float leftBar = constrain(map(leftHand.health, 0, 1000, 0, 200), 0, 200);
		float rightBar = constrain(map(rightHand.health, 0, 1000, 0, 200), 0, 200);
		rect(0, 10, leftBar, 20);
		// The right bar is anchored at the right edge, so it shrinks toward the right.
		rect(500 - rightBar, 10, rightBar, 20);
		fill(0);
		text(leftHand.who, 0, 0, 200, 30);
		text(rightHand.who, 300, 0, 200, 30);
		fill(200, 0, 0);

		textSize(30);
		text("VS", 200, -5, 100, 40);

		// evil enemy hands
		enemyUpVal += .1f;
		enemyLeftVal += .2f;
		rightHand.draw(
				100
						+ 15
						* sin(enemyLeftVal) // approximate figure eight
						+ 15
						* cos(enemyLeftVal / 3) + 15 * sin(2 * (enemyLeftVal + .8f)), 250 + 5 * sin(enemyUpVal) // approximate
																												// figure
																												// eight
						+ 5 * cos(enemyUpVal / 3) + 5 * sin(2 * (enemyUpVal + .8f)));
		// player hand (left)
		leftHand.draw(mouseX, mouseY);

		// damage info
		// damage comes from horizontal movement since the last frame
		if (leftHand.health > 0 && rightHand.health > 0) {
			if (rightHand.delta > 2f) {
				if (random(100) < 10f)
					scratch();
				// Example: a delta of 10 against vuln 0.55 costs 10 * 0.55 / 2 = 2.75 health.
				leftHand.health = leftHand.health - (rightHand.delta * leftHand.vuln / 2f);
			}
			// The player needs a delta over 10 and deals a quarter of it, while the enemy needs
			// over 2 and deals half.
			if (leftHand.delta > 10f) {
				if (random(100) < 10f)
					scratch();
				rightHand.health = rightHand.health - (leftHand.delta * rightHand.vuln / 4f);
			}
		}

		// controller/animation for opening and closing title pages
		fill(0);
		// This runs only once, since fightMode leaves PLAY right away. Both hands at zero counts
		// as a draw.
		if (fightMode == PLAY && (leftHand.health <= 0 || rightHand.health <= 0)) {
			winMusic();
			fightMode = TITLE_AFTER;
			messageTime = 300;
			if (leftHand.health <= 0 && rightHand.health <= 0) {
				winner = "no one ";
			} else if (leftHand.health <= 0) {
				winner = rightHand.who;
			} else {
				winner = leftHand.who;
			}
		}
		if (fightMode == TITLE_BEFORE) {
			textSize(100);
			fill(random(150, 255), 50, 50);
			text("FIGHT!", 0, 0, 500, 500);

			messageTime--;
			if (messageTime <= 0)
				fightMode = PLAY;
		}
		if (fightMode == TITLE_AFTER) {
			textSize(50);
			fill(random(150, 255), 50, 50);
			text((winner + " wins!").toUpperCase(), 0, 0, 500, 500);

			messageTime--;
			if (messageTime <= 0)
				gameMode = TITLE_AFTER;
		}
	}

	class Hand {
		float health = 1000;

		float drop;
		float dropspeed;

		int dir; // left or right (actually, LEFT or RIGHT)
		PImage hero; // image of figure in grasp
		String who; // name to print

		Hand(int dir, PImage hero, String who) {
			this.dir = dir;
			this.hero = hero;
			this.who = who;
		}

		float lastX = -1;
		float delta;
		float vuln;

		public void draw(float where, float y) {
			// While not fighting, the hand is pinned at (100, 300). lastX then holds 100, so the
			// first fight frame measures its delta from 100.
			if (fightMode != PLAY) {
				where = 100;
				y = 300;
			}

			if (lastX == -1)
				lastX = where; // initialize for first pass
			// Only positive deltas pass the damage thresholds in play(), so only rightward strikes
			// hurt. The delta is taken before the clamp below, so movement past 200 still counts.
			delta = where - lastX; // delta >0 == strength (faster now than last)
			lastX = where;

			where = constrain(where, 0, 200); // the hand gets "lost" beyond
																				// 200 for purposes of
			// damage, but do this after delta
			vuln = map(where, 0, 200, 0.1f, 1f); // far left is not vulnerable,
																						// far right is (1)

			// convert position into rotation (up and down)
			float rotRadians = map(where, 0, 500, -PI / 4f, PI / 2f);

			pushMatrix();
			float offset = -100;
			// The right hand is placed mirrored from the right edge and flipped horizontally.
			if (dir == RIGHT) {
				offset = 100;
				where = 500 - where;
			}
			translate(where + offset, y);
			// mirror the right hand
			if (dir == RIGHT)
				scale(-1, 1);
			rotate(rotRadians);

			if (health > 0) {
				image(handback, -200, -250);
				image(hero, -9, -224);
				image(thumb, -39, -170);
				image(fingers, 128, -84);
			} else {
				image(openhand, -200, -250);
				image(hero, -9, -224 + drop);
				// The fallen figure accelerates: its speed grows by 0.1 each frame.
				dropspeed += .1f;
				drop += dropspeed;
			}

			popMatrix();
		}
	}

	public static void main(String[] args) {
		// --external makes closing the window go through exit(), so dispose() releases the sounds.
		PApplet.main(new String[] { "--external", "--bgcolor=#F0F0F0", "actionfigurefighter" });
	}
}
