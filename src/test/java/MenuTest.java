import static org.junit.Assert.*;

import org.junit.Test;

/** The start and the menus, played through DCWall2 as the host runs it. */
public class MenuTest {

	@Test
	public void startsToMainMenuAndWorksItsMenus() throws Exception {
		Phone.start();
		// first start: the language list; moving through it previews each language
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 0);
		Phone.press(Phone.DOWN);
		// Down previews the second language, German.
		assertEquals("Spielen", Device.text(43));
		Phone.press(Phone.UP);
		assertEquals("Play", Device.text(43));
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> DCWall2.screenIndex == 1);
		// the cheat's eight keys typed on the title, before the message box exists
		for (char key : "66848626".toCharArray())
			Phone.press(key);
		// the title asks about sound: yes turns it on
		Phone.answerTitle(Phone.SOFT_LEFT);
		assertTrue(Device.soundLevel() > 0);

		// Help, its first page by the select soft key, and back twice to the main menu
		Phone.choose(5);
		Phone.waitFor(() -> DCWall2.screenIndex == 8);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> DCWall2.screenIndex == 9);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.screenIndex == 8);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.screenIndex == 2);

		// Options: sound off, then the language list to German; both saved in record "s"
		Phone.choose(-1);
		Phone.waitFor(() -> DCWall2.screenIndex == 5);
		Phone.choose(0);
		Phone.waitFor(() -> Device.soundLevel() == 0);
		Phone.choose(1);
		Phone.waitFor(() -> DCWall2.screenIndex == 6);
		Phone.choose(1);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 5);
		assertEquals("Spielen", Device.text(43));
		// Sound 0, and byte 7 holds the language index, 1 for German.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 0 }, Device.readRecord("s"));

		// a new screen size reloads, here with no screens left as on a new start: the record is
		// read, so no language question and no sound
		Device.setSoundLevel(3);
		// Clears the private static list of screens, as on a fresh start.
		java.lang.reflect.Field screens = DCWall2.class.getDeclaredField("screens");
		screens.setAccessible(true);
		screens.set(null, null);
		Phone.canvas().sizeChanged(176, 220);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 1);
		assertEquals(0, Device.soundLevel());
		assertEquals(1, Device.languageIndex());
		Phone.answerTitle(Phone.SOFT_RIGHT);

		// Exit asks; no goes back, yes ends the MIDlet
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.screenIndex == 3);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.screenIndex == 2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.screenIndex == 3);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> GameMIDlet.instance().exitRequested);
	}
}
