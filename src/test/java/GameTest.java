import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** A game played from the main menu: a wall cleared, the pause menu, a game lost, saved. */
public class GameTest {

	@Test
	public void clearsAWallPausesAndLosesTheGame() throws IOException {
		Phone.toMainMenu();
		Phone.choose(2);
		Phone.waitFor(() -> DCWall2.state == 3);
		assertEquals(3, Wall.lives);
		// fire launches the ball; the wall is cleared with the next brick it breaks
		Phone.press(Phone.FIRE);
		assertFalse(Wall.ballResting);
		// With one brick left, the next brick broken clears the wall.
		Wall.bricksLeft = 1;
		Phone.waitFor(() -> DCWall2.currentLevel == 1);
		assertEquals(10, Wall.score);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> DCWall2.state == 3 && !Wall.levelCleared);

		// the pause soft key opens the pause menu; Resume goes back to play
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 4);
		Phone.choose(0);
		Phone.waitFor(() -> DCWall2.state == 3);

		// the last life lost ends the game with its score
		Wall.lives = 1;
		Phone.press(Phone.FIRE);
		while (DCWall2.state == 3) {
			// Puts the paddle on the half away from the ball so it misses. Device.width() << 7 is
			// half the screen in 1/256 px, and (width - paddleWidth) << 8 is the right edge.
			Wall.paddleX = Wall.ballX < Device.width() << 7 ? Device.width() - Wall.paddleWidth << 8 : 0;
			Phone.sleep(5);
		}
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 26);
		assertEquals(1, Wall.levelsCleared);
		assertEquals(1, Wall.gamesLost);

		// leaving play saved record "g", and a reload reads it back
		Wall.levelsCleared = 0;
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.screenIndex == 2);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(Device.readRecord("g")));
		// The int at byte 36 holds levelsCleared.
		record.skipBytes(36);
		assertEquals(1, record.readInt());
		// A new size makes the game reload its state.
		Phone.canvas().sizeChanged(176, 220);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 1);
		assertEquals(1, Wall.levelsCleared);
	}
}
