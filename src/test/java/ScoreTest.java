import static org.junit.Assert.*;

import org.junit.Test;

/** A game's end puts its score in the table at its rank; the list shows it; Reset empties it. */
public class ScoreTest {

	private static void endGame(int score) {
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> DCWall2.state == 3);
		// Ends the game directly, without playing, to test only the table insert.
		Wall.score = score;
		Wall.gameOver = true;
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 26);
		Phone.press(Phone.SOFT_LEFT);
	}

	private static int[] table() {
		int[] scores = new int[6];
		for (int row = 0; row < 6; row++)
			scores[row] = HighScores.tables[0][row][0];
		return scores;
	}

	@Test
	public void insertsAtRankListsAndResets() {
		Phone.toMainMenu();
		// the main menu's selection stays on Play between games
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		endGame(120);
		assertArrayEquals(new int[] { 120, 0, 0, 0, 0, 0 }, table());
		// stats[4] is the rank, counting from 1, or -1 when the score is left out.
		assertEquals(1, HighScores.stats[4]);

		// the list marks the new score; back returns to the main menu
		Phone.waitFor(() -> DCWall2.screenIndex == 2);
		Phone.choose(1);
		Phone.waitFor(() -> DCWall2.state == 5);
		assertEquals(1, HighScores.stats[3]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);

		// a restart reads the saved table
		HighScores.tables[0][0][0] = 0;
		// The row is zeroed first, so the 120 must come from the saved record.
		Device.createHighScores();
		assertEquals(120, HighScores.tables[0][0][0]);

		// equal to the fifth: left out; beating the fifth but equal to the fourth: below it
		Phone.press(Phone.UP);
		for (int row = 0; row < 6; row++)
			HighScores.tables[0][row][0] = 50 - 10 * row;
		endGame(10);
		assertEquals(-1, HighScores.stats[4]);
		endGame(20);
		assertEquals(5, HighScores.stats[4]);
		// 20 goes in below the existing 20 at rank 5, and the lowest score drops off.
		assertArrayEquals(new int[] { 50, 40, 30, 20, 20, 10 }, table());
		endGame(60);
		assertEquals(1, HighScores.stats[4]);
		assertArrayEquals(new int[] { 60, 50, 40, 30, 20, 20 }, table());

		// Options, Reset asks, yes empties the table and its record
		Phone.waitFor(() -> DCWall2.screenIndex == 2);
		Phone.choose(2);
		Phone.waitFor(() -> DCWall2.screenIndex == 5);
		Phone.choose(2);
		Phone.waitFor(() -> DCWall2.screenIndex == 18);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.screenIndex == 2);
		assertArrayEquals(new int[6], table());
		// The emptied record is 24 zero bytes.
		assertArrayEquals(new byte[24], Device.readRecord("b"));
	}
}
