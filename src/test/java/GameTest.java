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
		assertEquals(3, f.t);
		// fire launches the ball; the wall is cleared with the next brick it breaks
		Phone.press(Phone.FIRE);
		assertFalse(f.ballResting);
		f.bricksLeft = 1;
		Phone.waitFor(() -> DCWall2.currentLevel == 1);
		assertEquals(10, f.u);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> DCWall2.state == 3 && !f.b_4);

		// the pause soft key opens the pause menu; Resume goes back to play
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 4);
		Phone.choose(0);
		Phone.waitFor(() -> DCWall2.state == 3);

		// the last life lost ends the game with its score
		f.t = 1;
		Phone.press(Phone.FIRE);
		while (DCWall2.state == 3) {
			f.paddleX = f.ballX < Device.width() << 7 ? Device.width() - f.paddleWidth << 8 : 0;
			Phone.sleep(5);
		}
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 26);
		assertEquals(1, f.k);
		assertEquals(1, f.d_3);

		// leaving play saved record "g", and a reload reads it back
		f.k = 0;
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.screenIndex == 2);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(Device.readRecord("g")));
		record.skipBytes(36);
		assertEquals(1, record.readInt());
		Phone.canvas().sizeChanged(176, 220);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 1);
		assertEquals(1, f.k);
	}
}
