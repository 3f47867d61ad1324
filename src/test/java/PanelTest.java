import org.junit.Test;

/** The panel entry of the main menu opens the panel; OK or Back returns to the main menu. */
public class PanelTest {

	@Test
	public void opensThePanelAndComesBack() {
		Phone.toMainMenu();
		Phone.choose(0);
		Phone.waitFor(() -> DCWall2.state == 8);
		// The left soft key is OK and the right one is Back; both must return to screen 2.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);
		Phone.choose(0);
		Phone.waitFor(() -> DCWall2.state == 8);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);
	}
}
