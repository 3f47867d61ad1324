/*
 * Checks Wall's rules by setting its static state and calling Wall.update directly, 10 at a time.
 * The MIDlet is started once and brought to state 1 before any test runs.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wall's rules: the level built from its number, bounces, brick hits and score, lives. */
public class GameRulesTest {

	@BeforeClass
	public static void start() {
		// the game's rules need the running MIDlet's screen; the menus leave them alone
		Phone.start();
		Phone.waitFor(() -> DCWall2.state == 1);
	}

	private static void runUntil(Phone.Condition condition, boolean paddleUnderBall) {
		for (int n = 0; n < 5000 && !condition.holds(); n++) {
			if (paddleUnderBall)
				Wall.paddleX = Wall.ballX - (Wall.paddleWidth << 7);
			Wall.update(10);
		}
		// Fails if 5000 steps pass without the condition holding.
		assertTrue(condition.holds());
	}

	@Test
	public void buildsEachLevelFromItsNumber() {
		Wall.setLevel(0);
		Wall.startLevel();
		assertEquals(18, Wall.bricksLeft);
		int[] first = new int[Wall.bricks.length];
		// Kept as a copy so that level 1's layout can be compared with level 0's.
		System.arraycopy(Wall.bricks, 0, first, 0, first.length);
		Wall.setLevel(24);
		Wall.startLevel();
		assertEquals(3, Wall.bricks[0]);
		assertEquals(1, Wall.bricks[(Wall.rows - 1) * Wall.columns]);
		Wall.setLevel(1);
		Wall.startLevel();
		assertTrue(Wall.bricksLeft < Wall.rows * Wall.columns);
		assertFalse(java.util.Arrays.equals(first, Wall.bricks));
	}

	@Test
	public void ballBreaksBricksAndBouncesOffThePaddle() {
		Wall.setLevel(0);
		Wall.startLevel();
		Wall.multiplier = 2;
		Wall.score = 0;
		// Key code 53 is '5', fire, which launches the ball.
		Wall.input(0, 53);
		assertFalse(Wall.ballResting);
		runUntil(() -> Wall.score > 0, true);
		// One brick broken at multiplier 2.
		assertEquals(20, Wall.score);
		assertEquals(17, Wall.bricksLeft);
		// the ball comes back down; landing on the paddle's right quarter sends it up and right
		int x, y;
		do {
			x = Wall.ballX;
			y = Wall.ballY;
			Wall.paddleX = Wall.ballX - (Wall.paddleWidth << 7);
			Wall.update(10);
		} while (Wall.ballY <= y || Wall.ballY < (Wall.paddleTop - 12) << 8);
		// Extrapolates the last step linearly to where the ball's centre is one radius above
		// paddleTop.
		int landing = Wall.ballX + (Wall.ballX - x) * (((Wall.paddleTop - Wall.ballRadius) << 8) - Wall.ballY) / (Wall.ballY - y);
		// Width * 192 is three quarters of the width shifted by 8, so the ball lands in the right
		// quarter; a 40-pixel paddle puts the landing 30 pixels in.
		Wall.paddleX = landing - Wall.paddleWidth * 192;
		int hits = Wall.paddleHits;
		runUntil(() -> Wall.paddleHits > hits, false);
		x = Wall.ballX;
		y = Wall.ballY;
		Wall.update(20);
		assertTrue(Wall.ballX > x);
		assertTrue(Wall.ballY < y);
		assertEquals(0, Wall.combo);
	}

	@Test
	public void aMissedBallCostsALifeUnlessTheCodeIsEntered() {
		Wall.setLevel(0);
		Wall.startLevel();
		Wall.lives = 2;
		int lost = Wall.ballsLost;
		int games = Wall.gamesLost;
		Wall.input(0, 53);
		runUntil(() -> Wall.ballResting, false);
		assertEquals(1, Wall.lives);
		assertEquals(lost + 1, Wall.ballsLost);
		DCWall2.codeEntered = true;
		Wall.input(0, 53);
		runUntil(() -> Wall.ballResting, false);
		assertEquals(1, Wall.lives);
		DCWall2.codeEntered = false;
		Wall.input(0, 53);
		runUntil(() -> Wall.gameOver, false);
		assertEquals(0, Wall.lives);
		assertEquals(games + 1, Wall.gamesLost);
	}
}
