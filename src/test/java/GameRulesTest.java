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
				f.paddleX = f.ballX - (f.paddleWidth << 7);
			f.a(10);
		}
		assertTrue(condition.holds());
	}

	@Test
	public void buildsEachLevelFromItsNumber() {
		f.b_6(0);
		f.b();
		assertEquals(18, f.bricksLeft);
		int[] first = new int[f.bricks.length];
		System.arraycopy(f.bricks, 0, first, 0, first.length);
		f.b_6(24);
		f.b();
		assertEquals(3, f.bricks[0]);
		assertEquals(1, f.bricks[(f.rows - 1) * f.columns]);
		f.b_6(1);
		f.b();
		assertTrue(f.bricksLeft < f.rows * f.columns);
		assertFalse(java.util.Arrays.equals(first, f.bricks));
	}

	@Test
	public void ballBreaksBricksAndBouncesOffThePaddle() {
		f.b_6(0);
		f.b();
		f.s = 2;
		f.u = 0;
		f.a(0, 53);
		assertFalse(f.ballResting);
		runUntil(() -> f.u > 0, true);
		assertEquals(20, f.u);
		assertEquals(17, f.bricksLeft);
		// the ball comes back down; landing on the paddle's right quarter sends it up and right
		int x, y;
		do {
			x = f.ballX;
			y = f.ballY;
			f.paddleX = f.ballX - (f.paddleWidth << 7);
			f.a(10);
		} while (f.ballY <= y || f.ballY < (f.paddleTop - 12) << 8);
		int landing = f.ballX + (f.ballX - x) * (((f.paddleTop - f.ballRadius) << 8) - f.ballY) / (f.ballY - y);
		f.paddleX = landing - f.paddleWidth * 192;
		int hits = f.h;
		runUntil(() -> f.h > hits, false);
		x = f.ballX;
		y = f.ballY;
		f.a(20);
		assertTrue(f.ballX > x);
		assertTrue(f.ballY < y);
		assertEquals(0, f.r);
	}

	@Test
	public void aMissedBallCostsALifeUnlessTheCodeIsEntered() {
		f.b_6(0);
		f.b();
		f.t = 2;
		int lost = f.e_3;
		int games = f.d_3;
		f.a(0, 53);
		runUntil(() -> f.ballResting, false);
		assertEquals(1, f.t);
		assertEquals(lost + 1, f.e_3);
		DCWall2.codeEntered = true;
		f.a(0, 53);
		runUntil(() -> f.ballResting, false);
		assertEquals(1, f.t);
		DCWall2.codeEntered = false;
		f.a(0, 53);
		runUntil(() -> f.a_3, false);
		assertEquals(0, f.t);
		assertEquals(games + 1, f.d_3);
	}
}
