import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts DCWall2 in MicroEmulator's headless host, in this JVM, and works its keys as a player
 * would. Key codes: '2' '4' '5' '6' '8' are up, left, fire, right and down; -6 and -7 the soft
 * keys.
 */
class Phone {

	/**
	 * Digit keys use their character codes; the soft keys use negative codes.
	 */
	static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8', SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	static void start() {
		// The system class loader puts the MIDlet in the tests' classes, so its static fields are
		// the ones the tests read.
		Headless.main(new String[] { "--usesystemclassloader", "DCWall2" });
		// press sends keys to the current Device canvas, so it must be shown first.
		waitFor(() -> GameMIDlet.instance() != null && Display.getDisplay(GameMIDlet.instance()).getCurrent() instanceof Device);
	}

	/** from a fresh start to the main menu: English, sound off, past the splash and notice */
	static void toMainMenu() {
		start();
		waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 0);
		press(FIRE);
		waitFor(() -> DCWall2.screenIndex == 1);
		answerTitle(SOFT_RIGHT);
	}

	/** answers the title's sound question with that soft key, then goes past the splash and notice */
	static void answerTitle(int softKey) {
		press(softKey);
		waitFor(() -> DCWall2.state == 2);
		press(FIRE);
		waitFor(() -> DCWall2.state == 9);
		press(FIRE);
		waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);
	}

	static Device canvas() {
		return (Device) Display.getDisplay(GameMIDlet.instance()).getCurrent();
	}

	static void press(int code) {
		// Press and release come at once, with no hold time.
		canvas().keyPressed(code);
		canvas().keyReleased(code);
	}

	/** moves down (up when negative) the current menu that many entries, then chooses */
	static void choose(int moves) {
		for (int n = 0; n < Math.abs(moves); n++)
			press(moves > 0 ? DOWN : UP);
		press(FIRE);
	}

	static void waitFor(Condition condition) {
		// After 15 s the wait fails and reports the state and screen.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out in state " + DCWall2.state + ", screen " + DCWall2.screenIndex);
			sleep(10);
		}
		// lets the tick that made it hold finish
		sleep(100);
	}

	static void sleep(int ms) {
		try {
			// An interruption only ends the sleep early.
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}
}
