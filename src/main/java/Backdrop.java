import javax.microedition.lcdui.Image;

/**
 * A backdrop: images that a menu paints behind its entries, side by side, moving left when the
 * backdrop moves.
 */
public class Backdrop {

	Image[] images;
	final boolean moving;
	// ms moved so far
	int offset;

	public static Image[] loadImages(int id) {
		return loadImages(new int[] { id });
	}

	public static Image[] loadImages(int[] ids) {
		Image[] loaded = new Image[ids.length];
		for (int n = 0; n < ids.length; n++)
			loaded[n] = Device.image(ids[n]);
		return loaded;
	}

	public Backdrop(Image[] images) {
		this(images, false);
	}

	public Backdrop(Image[] images, boolean moving) {
		this.images = images;
		this.moving = moving;
	}

	/** makes the backdrop of the start screens */
	public static void makeStartBackdrop() {
		Menu.startBackdrop = new Backdrop(loadImages(327683));
	}

	/**
	 * Only a moving backdrop gathers offset. Menu.paint shifts its images 1 px left per 40 ms, so
	 * 400 ms moves them 10 px.
	 */
	public void move(int delta) {
		if (moving)
			offset += delta;
	}

	/**
	 * Menu.paint skips a backdrop whose images are null, so a freed backdrop paints nothing.
	 */
	public void free() {
		images = null;
	}
}
