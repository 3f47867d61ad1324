import javax.microedition.lcdui.Image;

/**
 * A backdrop: images that a menu paints behind its entries, side by side, moving left when the
 * backdrop moves.
 */
public class c {

	Image[] images;
	final boolean moving;
	// ms moved so far
	int offset;

	public static Image[] a(int id) {
		return a(new int[] { id });
	}

	public static Image[] a(int[] ids) {
		Image[] loaded = new Image[ids.length];
		for (int n = 0; n < ids.length; n++)
			loaded[n] = Device.image(ids[n]);
		return loaded;
	}

	public c(Image[] images) {
		this(images, false);
	}

	public c(Image[] images, boolean moving) {
		this.images = images;
		this.moving = moving;
	}

	/** makes the backdrop of the start screens */
	public static void b_3() {
		Menu.startBackdrop = new c(a(327683));
	}

	public void a_2(int delta) {
		if (moving)
			offset += delta;
	}

	public void a_4() {
		images = null;
	}
}
