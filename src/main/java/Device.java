/*
 * Device is the one full-screen Canvas. It passes key, visibility and size events to the
 * GameMIDlet, and it paints the game with up to two soft-key boxes drawn over its bottom corners.
 * Static helpers serve the rest of the code: texts come lazily from a per-language id=text
 * resource, images and sounds from numbered jar resources, and saved data from single-record
 * stores. Sound keeps one Player at a time, and writes can keep one RecordStore open between
 * calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas and the device's services: keys, soft keys, texts, resources, sound and
 * record stores.
 */
public class Device extends Canvas {

	/**
	 * Set by the constructor; every static helper that reaches the canvas dereferences it, so a
	 * Device must be built before any of them runs.
	 */
	private static Device canvas;

	// soft keys: the label or icon of each button id, and the button shown on each side
	private static final String[] buttonLabels = new String[40];
	/**
	 * Button ids index this array and buttonLabels directly, so ids must lie in 0..39.
	 */
	private static final Image[] buttonIcons = new Image[40];
	/**
	 * Index 0 is the left side and 1 the right; -1 means that side shows nothing.
	 */
	private static final int[] shownButtons = { -1, -1 };

	/**
	 * Each entry is a display name and a code; the code names the text resource "/code.txt" that
	 * loadTexts reads.
	 */
	private static final String[][] LANGUAGES = { { "English", "en" }, { "Deutsch", "de" } };
	private static int language;
	private static String[] texts;

	/**
	 * A sound level of 0 means sound is off, and playSound returns at once.
	 */
	private static int soundLevel;
	private static int secondLevel;
	private static Player player;

	// while set, the record store last written stays open for the next write
	private static boolean keepOpen;
	/**
	 * The store most recently written; it stays open between writes only while keepOpen is set.
	 */
	private static RecordStore store;

	public Device() {
		canvas = this;
		setFullScreenMode(true);
	}

	public static int width() {
		return canvas.getWidth();
	}

	public static int height() {
		return canvas.getHeight();
	}

	/** paints now */
	public static void paintNow() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/** the key number of a key code: digits stay, game actions map to 2, 4, 5, 6 and 8 */
	public static int keyNumber(int code) {
		// Codes 48..57 are the digit keys and are returned unchanged, while game actions map onto
		// the same numbers: UP becomes 50, the code of '2', so menus and the game treat both keys
		// alike.
		if (code >= 48 && code <= 57)
			return code;
		int action = 0;
		// getGameAction may throw for a code the device does not know; action then stays 0 and the
		// raw code is returned.
		try {
			action = canvas.getGameAction(code);
		} catch (Exception ex) {
		}
		switch (action) {
			case UP:
				return 50;
			case LEFT:
				return 52;
			case FIRE:
				return 53;
			case RIGHT:
				return 54;
			case DOWN:
				return 56;
		}
		return code;
	}

	protected void keyPressed(int code) {
		// -6 and -7 are taken as the left and right soft keys. When a button is shown on that
		// side, its id is reported with event 3 instead of the key code, and Menu.input handles
		// that as a soft key.
		int side = code == -6 ? 0 : code == -7 ? 1 : -1;
		if (side >= 0 && shownButtons[side] >= 0) {
			GameMIDlet.instance().input(shownButtons[side], 3);
			return;
		}
		GameMIDlet.instance().input(code, 0);
	}

	protected void keyReleased(int code) {
		GameMIDlet.instance().input(code, 1);
	}

	protected void showNotify() {
		GameMIDlet.instance().systemEvent(1);
	}

	protected void hideNotify() {
		GameMIDlet.instance().systemEvent(0);
	}

	protected void sizeChanged(int w, int h) {
		GameMIDlet.instance().systemEvent(2);
	}

	protected void paint(Graphics graphics) {
		GameMIDlet.instance().paint(graphics);
		// The game's paint may leave a smaller clip, so the clip is reset before the soft keys are
		// drawn on top.
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setFont(Menu.itemFont);
		int barHeight = Menu.itemFont.getHeight() + 4;
		for (int side = 0; side < 2; side++) {
			int id = shownButtons[side];
			if (id < 0)
				continue;
			Image icon = buttonIcons[id];
			// The box is 8 px wider than its icon or label; a 40 px label gives a 48 px box, which
			// on the right side starts at screen width minus 48.
			int width = (icon != null ? icon.getWidth() : Menu.itemFont.stringWidth(buttonLabels[id])) + 8;
			int x = side == 0 ? 0 : getWidth() - width;
			int y = getHeight() - barHeight;
			graphics.setColor(16777215);
			graphics.fillRect(x, y, width, barHeight);
			graphics.setColor(0);
			graphics.drawRect(x, y, width - 1, barHeight - 1);
			if (icon != null)
				graphics.drawImage(icon, x + width / 2, y + barHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			else
				graphics.drawString(buttonLabels[id], x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** defines soft key button id with the label of text textId, or the icon */
	public static void defineButton(int id, int textId, Image icon, int kind) {
		// The label text is looked up now, so a later language change does not relabel the button
		// until it is defined again.
		buttonLabels[id] = text(textId);
		buttonIcons[id] = icon;
	}

	/** shows button id on side 0 (left) or 1 (right) */
	public static void showButton(int id, int side) {
		shownButtons[side] = id;
	}

	public static void clearButtons() {
		shownButtons[0] = -1;
		shownButtons[1] = -1;
	}

	public static String text(int id) {
		// Texts load on first use in the current language.
		if (texts == null)
			loadTexts(LANGUAGES[language][1]);
		return id < texts.length && texts[id] != null ? texts[id] : "";
	}

	public static String[][] languages() {
		return LANGUAGES;
	}

	public static int languageIndex() {
		return language;
	}

	public static void chooseLanguage(int index) {
		language = index;
		loadTexts(LANGUAGES[index][1]);
	}

	/** loads the texts of language code; each line of its file is id=text */
	public static void loadTexts(String code) {
		// Text ids must be below 128, the size of this table.
		String[] loaded = new String[128];
		try {
			String data = new String(read("/" + code + ".txt"), "UTF-8");
			int start = 0;
			while (start < data.length()) {
				int end = data.indexOf('\n', start);
				if (end < 0)
					end = data.length();
				String line = data.substring(start, end);
				int eq = line.indexOf('=');
				// Lines with no '=' or starting with '=' are skipped, and a '\r' from CRLF line
				// ends becomes a space: "12=Play\r" gives texts[12] = "Play ".
				if (eq > 0)
					loaded[Integer.parseInt(line.substring(0, eq))] = line.substring(eq + 1).replace('\r', ' ');
				start = end + 1;
			}
		} catch (Exception ex) {
		}
		// Any failure, such as a missing file, a non-numeric id or an id of 128 or more, stops
		// parsing but keeps the lines read so far. The table is stored even when empty, so text()
		// then returns "" without reloading.
		texts = loaded;
	}

	private static byte[] read(String name) {
		InputStream in = canvas.getClass().getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Reads in 1024-byte chunks until read returns 0 or -1.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	/** the bytes of resource id, or null when the jar holds none */
	public static byte[] resource(int id) {
		return read("/res/" + id);
	}

	public static Image image(int id) {
		// When the resource is missing, data is null and createImage throws; the catch then
		// returns null, as it does for undecodable data.
		byte[] data = resource(id);
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception ex) {
			return null;
		}
	}

	/** sound level, 0 off */
	public static void setSoundLevel(int level) {
		soundLevel = level;
		if (level == 0)
			stopSound();
	}

	public static int soundLevel() {
		return soundLevel;
	}

	public static void setSecondLevel(int level) {
		secondLevel = level;
	}

	public static int secondLevel() {
		return secondLevel;
	}

	/** plays sound id, loops times (-1 for ever), when the sound is on */
	public static void playSound(int id, int loops) {
		if (soundLevel == 0)
			return;
		stopSound();
		try {
			// Each play creates a fresh Player; the stopSound call above ensures at most one plays
			// at a time.
			player = Manager.createPlayer(new ByteArrayInputStream(resource(id)), "audio/x-wav");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception ex) {
		}
	}

	public static void stopSound() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception ex) {
			}
			player = null;
		}
	}

	public static byte[] readRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// Only record 1 is used. The store is opened without being created, so a store that
			// does not exist throws and the method returns null.
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return data;
		} catch (Exception ex) {
			return null;
		}
	}

	public static void writeRecord(String name, byte[] data) {
		try {
			// An open store with the same name is reused; a different one is closed first.
			if (store == null || !store.getName().equals(name)) {
				closeStore();
				store = RecordStore.openRecordStore(name, true);
			}
			// The first write to a new store adds the record, which becomes record 1, and later
			// writes replace record 1.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		} catch (Exception ex) {
		}
		if (!keepOpen)
			closeStore();
	}

	/** keep: whether the record store last written stays open for the next write */
	public static void keepStoreOpen(boolean keep) {
		keepOpen = keep;
		// Turning keep off closes any open store at once instead of waiting for the next write.
		if (!keep)
			closeStore();
	}

	private static void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
			}
			store = null;
		}
	}

	public static Panel createPanel() {
		return new Panel();
	}

	public static HighScores createHighScores() {
		return new HighScores();
	}
}
