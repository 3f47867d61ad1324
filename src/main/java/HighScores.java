import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The score tables, kept in record "b", and the screen that lists them.
 */
public class HighScores {

	// table 0: six rows of {score}, top first; the sixth is the one that falls out
	public static int[][][] tables = new int[1][6][1];
	// 0: a new score was saved and is not listed yet, 3: the list marks it, 4: its rank or -1
	public static int[] stats = { 0, 0, 0, 0, -1 };

	// the list screen, and whether it is built for this visit
	public Menu screen;
	public boolean built;

	public HighScores() {
		byte[] data = Device.readRecord("b");
		if (data != null) {
			try {
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
				// Reads one int per row. A short record stops at the end and leaves the remaining
				// rows as they were.
				for (int row = 0; row < tables[0].length; row++)
					tables[0][row][0] = stream.readInt();
			} catch (IOException ex) {
			}
		}
	}

	/** saves the tables */
	public static void save() {
		// Every save marks a new score as unlisted. clear resets that flag afterwards.
		stats[0] = 1;
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bstream);
		try {
			for (int row = 0; row < tables[0].length; row++)
				stream.writeInt(tables[0][row][0]);
		} catch (IOException ex) {
		}
		Device.writeRecord("b", bstream.toByteArray());
	}

	/** clears the tables */
	public void clear() {
		for (int row = 0; row < tables[0].length; row++)
			tables[0][row] = new int[1];
		save();
		stats[0] = 0;
		stats[4] = -1;
	}

	/** 1 when the list is left */
	public int update(int delta) {
		if (!built) {
			built = true;
			screen = GameMIDlet.instance().createMenu();
			screen.init(1, 5, 1);
			screen.setTitle(GameMIDlet.instance().scoreTableTitles()[0][0], null);
			// Only the first five rows are listed, so the sixth row never shows.
			for (int row = 0; row < 5; row++) {
				screen.setRow(row, 1, (row + 1) + ". " + GameMIDlet.instance().formatScore(tables[0][row][0]), null, -1);
				// The rank in stats[4] is 1-based, so rank 1 blinks row 0, 300 ms shown and 300 ms
				// hidden.
				if (stats[3] == 1 && stats[4] == row + 1)
					screen.setBlink(row, new int[] { 300, 300 });
			}
			screen.setButton(5, 1);
			screen.layOut(Device.width(), Device.height());
			screen.show();
		}
		int[] result = screen.update(delta);
		// Only soft key 5, set on the right, leaves the list. The saved score then counts as
		// listed.
		if (result != null && result[0] == 0 && result[1] == 5) {
			stats[0] = 0;
			return 1;
		}
		return 0;
	}
}
