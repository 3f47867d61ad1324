import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A text style: the outline colour that menus draw a font's text with. Made styles register
 * themselves.
 */
public class TextStyle {

	private static final Hashtable styles = new Hashtable();
	private final int outline;

	public TextStyle(Font font, int color) {
		outline = color;
		// A later style for the same font replaces the earlier one.
		styles.put(font, this);
	}

	/** the outline colour registered for font, or -1 */
	static int outlineColor(Font font) {
		TextStyle style = (TextStyle) styles.get(font);
		// -1 means no outline, and Menu.text then draws the plain text only.
		return style == null ? -1 : style.outline;
	}
}
