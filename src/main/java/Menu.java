/*
 * Menu holds parallel per-row arrays of text, images, action, choice list and blink timing, which
 * init sizes and the set methods fill. layOut then wraps each text to the width and records each
 * row's y offset; paint and move rely on those, so layOut must follow any change to rows or font
 * and come before paint. input() moves the selection, cycles a choice or stores a pending result,
 * and update() hands that result out once and advances the blink clock. Kind 2 paints a framed box
 * in the background colour; other kinds paint the shared background and any backdrop.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu (kind 0), a text page (kind 1) or a message box (kind 2), and the look that all of them
 * share.
 */
public class Menu {

	// item and title fonts
	public static Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	// the backdrop of the start screens
	public static Backdrop startBackdrop;
	// the key code held in a menu, 0 when none
	public static int heldKey;

	/**
	 * Kind 0 adds 4 px below each text row; other kinds give a row with neither text nor images
	 * one line of height.
	 */
	private int kind;
	// layout bits: 1 centres the rows across, 2 centres them down the screen
	private int layout;
	/**
	 * These per-row arrays are indexed by row and sized by init.
	 */
	private String[] texts;
	private Image[][] images;
	private int[] actions;
	private String[][] choices;
	private int[][] blinks;
	private String[][] lines;
	/**
	 * Each row's offset from the top of the content, before scrolling; it is filled by layOut.
	 */
	private int[] rowY;
	private int contentHeight;
	private String title;
	private Image icon;
	/**
	 * Soft-key button id for each side, -1 for none; show() passes them to Device.
	 */
	private final int[] buttons = { -1, -1 };
	private Backdrop backdrop;
	private Font font = itemFont;
	private int color;
	private int width;
	private int height;
	/**
	 * -1 when no row is selectable.
	 */
	private int selected = -1;
	/**
	 * A single value shared by every choice row of this menu.
	 */
	private int choice;
	private int scroll;
	/**
	 * ms since startTransition, summed by update; it drives blinking.
	 */
	private int time;
	/**
	 * The pending result, cleared when update returns it.
	 */
	private int[] result;

	/**
	 * init replaces all row data, but selection, scroll and choice are kept; layOut recomputes the
	 * selection.
	 */
	public void init(int kind, int rows, int layout) {
		this.kind = kind;
		this.layout = layout;
		texts = new String[rows];
		images = new Image[rows][];
		actions = new int[rows];
		choices = new String[rows][];
		blinks = new int[rows][];
	}

	public void setTitle(String title, Image icon) {
		this.title = title;
		this.icon = icon;
	}

	public void setEntry(int row, String text, int action) {
		texts[row] = text;
		actions[row] = action;
	}

	/** blink timing of a row: visible and hidden ms in turn */
	public void setBlink(int row, int[] times) {
		blinks[row] = times;
	}

	public void setChoiceEntry(int row, String label, String[] choices, int action) {
		setEntry(row, label, action);
		this.choices[row] = choices;
	}

	public void setRow(int row, int span, String text, Image[] images, int action) {
		setEntry(row, text, action);
		this.images[row] = images;
	}

	public void setButton(int button, int side) {
		buttons[side] = button;
	}

	public void setBackdrop(Backdrop backdrop) {
		this.backdrop = backdrop;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** centres the rows across */
	public void centreAcross() {
		layout |= 1;
	}

	private boolean selectable(int row) {
		// A row is selectable only with a text and an action of 0 or more, so rows set with action
		// -1 are plain lines.
		return row >= 0 && row < texts.length && texts[row] != null && actions[row] >= 0;
	}

	private int top() {
		// With a title, rows start below the title font's height plus 8 px; without one they start
		// 4 px down.
		return title == null ? 4 : titleFont.getHeight() + 8;
	}

	private int bottom() {
		// Leaves itemFont height plus 6 px at the bottom, 2 px more than the soft-key bar Device
		// paints.
		return height - itemFont.getHeight() - 6;
	}

	/** lays it out for a w x h area */
	public void layOut(int w, int h) {
		width = w;
		height = h;
		int lineHeight = font.getHeight() + 2;
		lines = new String[texts.length][];
		rowY = new int[texts.length];
		contentHeight = 0;
		for (int row = 0; row < texts.length; row++) {
			rowY[row] = contentHeight;
			if (images[row] != null) {
				for (int n = 0; n < images[row].length; n++)
					if (images[row][n] != null)
						contentHeight += images[row][n].getHeight() + 2;
			}
			if (texts[row] != null) {
				// Wrapping at w - 12 leaves the 6 px margin that paint uses on each side.
				lines[row] = wrap(texts[row], w - 12);
				// Example for kind 0: two wrapped lines in a 14 px font add 2 * 16 + 4 = 36 px.
				contentHeight += lines[row].length * lineHeight + (kind == 0 ? 4 : 0);
			} else if (kind != 0 && images[row] == null) {
				contentHeight += lineHeight;
			}
		}
		// A still-valid selection is kept. Otherwise the loop runs downward and ends on the lowest
		// selectable index, which is the first selectable row.
		if (!selectable(selected)) {
			selected = -1;
			for (int row = texts.length - 1; row >= 0; row--)
				if (selectable(row))
					selected = row;
		}
	}

	/**
	 * Greedy word wrap: the line grows one word at a time while it fits w, and the first word is
	 * always taken even when it is too wide. Example: if "Start new" fits but "Start new game"
	 * does not, the lines are "Start new" and "game".
	 */
	private String[] wrap(String text, int w) {
		String[] out = new String[text.length() + 1];
		int count = 0;
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int fit = -1;
			while (end < text.length()) {
				int space = text.indexOf(' ', end + 1);
				int next = space < 0 ? text.length() : space;
				if (font.substringWidth(text, start, next - start) > w && fit >= 0)
					break;
				fit = next;
				end = next;
			}
			out[count++] = text.substring(start, fit);
			start = fit + 1;
		}
		// An empty text still yields one empty line, so the row takes a line of height.
		if (count == 0)
			out[count++] = "";
		String[] result = new String[count];
		System.arraycopy(out, 0, result, 0, count);
		return result;
	}

	/** moves the selection to the next selectable row in that direction, or scrolls a page */
	private void move(int step) {
		int row = selected;
		for (int n = 0; n < texts.length; n++) {
			// The selection wraps around: with 5 rows and row 0 selected, step -1 tries row 4
			// first.
			row = (row + step + texts.length) % texts.length;
			if (selectable(row)) {
				selected = row;
				int y = rowY[row] - scroll;
				int visible = bottom() - top();
				// Scroll changes only as far as needed to keep the newly selected row between
				// top() and bottom().
				if (y < 0)
					scroll = rowY[row];
				else if (y + font.getHeight() > visible)
					scroll = rowY[row] + font.getHeight() - visible;
				return;
			}
		}
		// With no selectable row, as on text pages, up and down scroll by one line, clamped
		// between 0 and the overflow of the content.
		int max = Math.max(0, contentHeight - (bottom() - top()));
		scroll = Math.max(0, Math.min(max, scroll + step * (font.getHeight() + 2)));
	}

	/** shown: shows its soft keys */
	public void show() {
		// Clearing first keeps a side this menu leaves empty from showing the previous menu's
		// button.
		Device.clearButtons();
		for (int side = 0; side < 2; side++)
			if (buttons[side] >= 0)
				Device.showButton(buttons[side], side);
	}

	/** a transition to it starts: back to its top and its blinking restarts */
	public void startTransition() {
		time = 0;
		// Scroll is kept when a row is selected, because move keeps that row in view.
		if (selected < 0)
			scroll = 0;
	}

	public void input(int code, int evt) {
		// Event 3 is a soft key from Device. Button 0 acts as select when a row is selectable; any
		// other button becomes a {0, button} result.
		if (evt == 3) {
			if (code == 0 && selectable(selected))
				choose();
			else
				result = new int[] { 0, code };
			return;
		}
		if (evt == 1) {
			// Releasing a key clears heldKey, which stops GameMIDlet.repeatMenuKey.
			heldKey = 0;
			return;
		}
		if (evt != 0)
			return;
		int key = Device.keyNumber(code);
		if (key == 50 || key == 56) {
			// The raw code is stored, so the repeat sends the same code again rather than the
			// mapped key number.
			heldKey = code;
			move(key == 50 ? -1 : 1);
		} else if (key == 53 && selectable(selected)) {
			choose();
		}
	}

	private void choose() {
		if (choices[selected] != null)
			choice = (choice + 1) % choices[selected].length;
		result = new int[] { 1, actions[selected] };
	}

	/** null, {1, action} for a chosen entry or {0, button} for a soft key */
	public int[] update(int delta) {
		time += delta;
		// Each result is returned once; later calls return null until the next input.
		int[] chosen = result;
		result = null;
		return chosen;
	}

	public int selected() {
		return selected;
	}

	public void select(int row) {
		if (selectable(row))
			selected = row;
	}

	public int choice() {
		return choice;
	}

	public void setChoice(int value) {
		choice = value;
	}

	/** the menu background on the whole screen */
	public static void paintBackground(Graphics graphics) {
		DCWall2.drawBackground(graphics);
	}

	/** fills the area from color1 at the top to color2 at the bottom, in bands of style px */
	public static void fillGradient(Graphics graphics, int x, int y, int w, int h, int color1, int color2, int style) {
		for (int n = 0; n < h; n += style) {
			int mix = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				int from = color1 >> shift & 0xFF;
				int to = color2 >> shift & 0xFF;
				// Each of the three 8-bit channels is interpolated on its own. Example: red from 0
				// to 255 with h 100 gives 127 in the band at n = 50.
				mix |= (from + (to - from) * n / Math.max(1, h)) << shift;
			}
			graphics.setColor(mix);
			graphics.fillRect(x, y + n, w, style);
		}
	}

	private static void text(Graphics graphics, Font font, String s, int x, int y, int anchor, int color) {
		graphics.setFont(font);
		// A font with a registered TextStyle first gets its outline colour drawn at four one-pixel
		// offsets, then the text over it.
		int outline = TextStyle.outlineColor(font);
		if (outline >= 0) {
			graphics.setColor(outline);
			graphics.drawString(s, x - 1, y, anchor);
			graphics.drawString(s, x + 1, y, anchor);
			graphics.drawString(s, x, y - 1, anchor);
			graphics.drawString(s, x, y + 1, anchor);
		}
		graphics.setColor(color);
		graphics.drawString(s, x, y, anchor);
	}

	public void paint(Graphics graphics, int x, int y) {
		graphics.setClip(0, 0, Device.width(), Device.height());
		if (kind == 2) {
			graphics.setColor(DCWall2.backgroundColor());
			graphics.fillRect(x, y, width, height);
			graphics.setColor(16777215);
			graphics.drawRect(x, y, width - 1, height - 1);
		} else {
			paintBackground(graphics);
			if (backdrop != null && backdrop.images != null) {
				// The offset is in ms, so a moving backdrop slides left one pixel per 40 ms. A
				// moving image is tiled from left % step: an offset of 4000 ms and a 64 px image
				// give left -100 and a start at -36. A still image starts centred.
				int left = -(backdrop.offset / 40);
				for (int n = 0; n < backdrop.images.length; n++) {
					Image image = backdrop.images[n];
					if (image == null)
						continue;
					int step = image.getWidth();
					int from = backdrop.moving ? left % step : (width - step) / 2;
					for (int ix = from; ix < width; ix += backdrop.moving ? step : width)
						graphics.drawImage(image, x + ix, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
				}
			}
		}
		int centre = x + width / 2;
		if (title != null) {
			if (icon != null)
				graphics.drawImage(icon, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
			text(graphics, titleFont, title, centre, y + 4, Graphics.TOP | Graphics.HCENTER, color);
		}
		int top = y + top();
		int bottom = y + bottom();
		// Rows are clipped to the band between the title and the soft-key bar.
		graphics.setClip(x, top, width, bottom - top);
		// Layout bit 2 centres the content vertically, but only when it is shorter than that band.
		if ((layout & 2) != 0 && contentHeight < bottom - top)
			top += (bottom - top - contentHeight) / 2;
		boolean across = (layout & 1) != 0;
		int anchor = Graphics.TOP | (across ? Graphics.HCENTER : Graphics.LEFT);
		int lineHeight = font.getHeight() + 2;
		for (int row = 0; row < texts.length; row++) {
			int rowTop = top + rowY[row] - scroll;
			if (images[row] != null) {
				for (int n = 0; n < images[row].length; n++) {
					if (images[row][n] != null) {
						graphics.drawImage(images[row][n], centre, rowTop, Graphics.TOP | Graphics.HCENTER);
						rowTop += images[row][n].getHeight() + 2;
					}
				}
			}
			if (lines[row] == null)
				continue;
			if (row == selected) {
				graphics.setColor(DCWall2.backgroundColor());
				// The highlight is filled before the blink test, so it stays while a blinking
				// selected row is hidden.
				graphics.fillRect(x + 2, rowTop - 1, width - 4, lines[row].length * lineHeight + 2);
			}
			if (hidden(row))
				continue;
			for (int n = 0; n < lines[row].length; n++) {
				String s = lines[row][n];
				// A choice row shows its current choice after the last wrapped line of its label.
				if (choices[row] != null && n == lines[row].length - 1)
					s += ": " + choices[row][choice];
				text(graphics, font, s, across ? centre : x + 6, rowTop + n * lineHeight, anchor, color);
			}
		}
		graphics.setClip(0, 0, Device.width(), Device.height());
	}

	private boolean hidden(int row) {
		// Times alternate visible and hidden spans, and odd indexes are hidden. With {300, 300}
		// and time 450, t passes the first 300 and lands at 150 in span 1, so the row is hidden.
		int[] times = blinks[row];
		if (times == null)
			return false;
		int total = 0;
		for (int n = 0; n < times.length; n++)
			total += times[n];
		int t = time % total;
		for (int n = 0; n < times.length; n++) {
			if (t < times[n])
				return n % 2 == 1;
			t -= times[n];
		}
		return false;
	}
}
