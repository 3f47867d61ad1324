import javax.microedition.lcdui.Image;

/**
 * The extra pages: one page for each entry of the link list in resource 5 (lines of title, text
 * and link, "nolink" for none), paged with left and right.
 */
public class ExtraPages implements Runnable {

	// the page shown, all pages, the link being opened, the page index shown
	public static Menu shownPage;
	public static Menu[] pages;
	public static String link;
	public static int shownIndex;
	// a link is being opened, and when it is done
	public static boolean opening;
	public static boolean opened;
	// the page index wanted: an entry, -1 the page shown while a link opens, -2 the info page
	public static int wantedIndex;
	// the entry to come back to from the info page
	public static int returnIndex;
	// ms the pages are shown, for the arrows
	public static int time;
	public static Menu waitPage;
	public static Menu infoPage;
	// the arrows, and the page area {w, x, h, y}
	public static Image leftArrow;
	public static Image rightArrow;
	public static int[] area;
	// the page count, the links, the select action
	public static int pageCount;
	public static String[] urls;
	public static int selectAction;

	public static void init() {
		// The arrow size is a twentieth of the screen height, at least 6 px. A 320 px screen gives
		// 16 px.
		int size = Math.max(Device.height() / 20, 6);
		leftArrow = arrow(size, true);
		rightArrow = arrow(size, false);
		// The page area leaves an arrow plus a 5 px gap on each side.
		int x = size + 5;
		area = new int[] { Device.width() - 2 * x, x, Device.height(), 0 };
	}

	private static Image arrow(int size, boolean left) {
		// The arrow is size wide and 2*size high. Row y is filled for size - |size - y| pixels
		// from the pointed side, so with size 6, row 0 is empty and row 6 is full.
		int[] rgb = new int[size * size * 2];
		for (int y = 0; y < size * 2; y++) {
			int reach = size - Math.abs(size - y);
			for (int x = 0; x < reach; x++)
				rgb[y * size + (left ? size - 1 - x : x)] = 0xFFFFFFFF;
		}
		return Image.createRGBImage(rgb, size, size * 2, true);
	}

	/** the link list: title, text and link of each entry */
	public static String[] readLinks() {
		byte[] data = Device.resource(5);
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (Exception ex) {
		}
		// Each kept line takes at least one character, so this array cannot overflow.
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
		// Blank lines are skipped, so they cannot stand for an empty field. A trailing entry with
		// fewer than three lines is dropped.
		String[] links = new String[count - count % 3];
		System.arraycopy(lines, 0, links, 0, links.length);
		return links;
	}

	public static void build(int x, int y, int w, int h, String[] links, int selectButton, int backButton) {
		pageCount = links.length / 3;
		pages = new Menu[pageCount];
		urls = new String[pageCount];
		selectAction = selectButton;
		opening = false;
		opened = false;
		for (int n = 0; n < pageCount; n++) {
			urls[n] = links[n * 3 + 2];
			pages[n] = page(links[n * 3], links[n * 3 + 1], w, h, selectButton, backButton);
		}
		// The wait and info pages have no select button (-1).
		waitPage = page(Device.text(63), Device.text(93), w, h, -1, backButton);
		infoPage = page(Device.text(63), Device.text(92), w, h, -1, backButton);
	}

	private static Menu page(String title, String text, int w, int h, int selectButton, int backButton) {
		Menu page = GameMIDlet.instance().createMenu();
		page.init(1, 1, 1);
		page.setTitle(title, null);
		page.setRow(0, 1, text, null, -1);
		page.setButton(selectButton, 0);
		page.setButton(backButton, 1);
		page.layOut(w, h);
		return page;
	}

	/** opens the link and reports done */
	public void run() {
		// Asks for the wait page while platformRequest runs. opened is set last, after a failure
		// as well.
		wantedIndex = -1;
		try {
			GameMIDlet.instance().platformRequest(link);
		} catch (Exception ex) {
		}
		DCWall2.resetTimer();
		opened = true;
	}
}
