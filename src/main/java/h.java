import javax.microedition.lcdui.Image;

/**
 * The extra pages: one page for each entry of the link list in resource 5 (lines of title, text
 * and link, "nolink" for none), paged with left and right.
 */
public class h implements Runnable {

	// the page shown, all pages, the link being opened, the page index shown
	public static Menu a;
	public static Menu[] a_2;
	public static String a_3;
	public static int a_4;
	// a link is being opened, and when it is done
	public static boolean a_5;
	public static boolean b_3;
	// the page index wanted: an entry, -1 the page shown while a link opens, -2 the info page
	public static int b;
	// the entry to come back to from the info page
	public static int c;
	// ms the pages are shown, for the arrows
	public static int d_2;
	public static Menu b_4;
	public static Menu c_3;
	// the arrows, and the page area {w, x, h, y}
	public static Image a_7;
	public static Image b_5;
	public static int[] a_8;
	// the page count, the links, the select action
	public static int f;
	public static String[] a_6;
	public static int e;

	public static void a_2() {
		int size = Math.max(Device.height() / 20, 6);
		a_7 = arrow(size, true);
		b_5 = arrow(size, false);
		int x = size + 5;
		a_8 = new int[] { Device.width() - 2 * x, x, Device.height(), 0 };
	}

	private static Image arrow(int size, boolean left) {
		int[] rgb = new int[size * size * 2];
		for (int y = 0; y < size * 2; y++) {
			int reach = size - Math.abs(size - y);
			for (int x = 0; x < reach; x++)
				rgb[y * size + (left ? size - 1 - x : x)] = 0xFFFFFFFF;
		}
		return Image.createRGBImage(rgb, size, size * 2, true);
	}

	/** the link list: title, text and link of each entry */
	public static String[] a() {
		byte[] data = Device.resource(5);
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (Exception ex) {
		}
		String[] lines = new String[text.length()];
		int count = 0;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			if (line.length() > 0)
				lines[count++] = line;
			start = end + 1;
		}
		String[] links = new String[count - count % 3];
		System.arraycopy(lines, 0, links, 0, links.length);
		return links;
	}

	public static void a(int x, int y, int w, int hh, String[] links, int selectButton, int backButton) {
		f = links.length / 3;
		a_2 = new Menu[f];
		a_6 = new String[f];
		e = selectButton;
		a_5 = false;
		b_3 = false;
		for (int n = 0; n < f; n++) {
			a_6[n] = links[n * 3 + 2];
			a_2[n] = page(links[n * 3], links[n * 3 + 1], w, hh, selectButton, backButton);
		}
		b_4 = page(Device.text(63), Device.text(93), w, hh, -1, backButton);
		c_3 = page(Device.text(63), Device.text(92), w, hh, -1, backButton);
	}

	private static Menu page(String title, String text, int w, int hh, int selectButton, int backButton) {
		Menu page = GameMIDlet.instance().createMenu();
		page.init(1, 1, 1);
		page.setTitle(title, null);
		page.setRow(0, 1, text, null, -1);
		page.setButton(selectButton, 0);
		page.setButton(backButton, 1);
		page.layOut(w, hh);
		return page;
	}

	/** opens link a_3 and reports done */
	public void run() {
		b = -1;
		try {
			GameMIDlet.instance().platformRequest(a_3);
		} catch (Exception ex) {
		}
		DCWall2.resetTimer();
		b_3 = true;
	}
}
