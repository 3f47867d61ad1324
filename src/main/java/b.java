import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The score tables, kept in record "b", and the screen that lists them.
 */
public class b {

	// table 0: six rows of {score}, top first; the sixth is the one that falls out
	public static int[][][] a_2 = new int[1][6][1];
	// 0: a new score was saved and is not listed yet, 3: the list marks it, 4: its rank or -1
	public static int[] a_3 = { 0, 0, 0, 0, -1 };

	// the list screen, and whether it is built for this visit
	public Menu a_5;
	public boolean a_4;

	public b() {
		byte[] data = Device.readRecord("b");
		if (data != null) {
			try {
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
				for (int row = 0; row < a_2[0].length; row++)
					a_2[0][row][0] = stream.readInt();
			} catch (IOException ex) {
			}
		}
	}

	/** saves the tables */
	public static void a() {
		a_3[0] = 1;
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bstream);
		try {
			for (int row = 0; row < a_2[0].length; row++)
				stream.writeInt(a_2[0][row][0]);
		} catch (IOException ex) {
		}
		Device.writeRecord("b", bstream.toByteArray());
	}

	/** clears the tables */
	public void b() {
		for (int row = 0; row < a_2[0].length; row++)
			a_2[0][row] = new int[1];
		a();
		a_3[0] = 0;
		a_3[4] = -1;
	}

	/** 1 when the list is left */
	public int a(int delta) {
		if (!a_4) {
			a_4 = true;
			a_5 = GameMIDlet.instance().createMenu();
			a_5.init(1, 5, 1);
			a_5.setTitle(GameMIDlet.instance().scoreTableTitles()[0][0], null);
			for (int row = 0; row < 5; row++) {
				a_5.setRow(row, 1, (row + 1) + ". " + GameMIDlet.instance().formatScore(a_2[0][row][0]), null, -1);
				if (a_3[3] == 1 && a_3[4] == row + 1)
					a_5.setBlink(row, new int[] { 300, 300 });
			}
			a_5.setButton(5, 1);
			a_5.layOut(Device.width(), Device.height());
			a_5.show();
		}
		int[] result = a_5.update(delta);
		if (result != null && result[0] == 0 && result[1] == 5) {
			a_3[0] = 0;
			return 1;
		}
		return 0;
	}
}
