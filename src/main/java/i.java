import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's base: its life cycle, the frame loop and the menu key repeat.
 */
public abstract class i extends MIDlet implements Runnable {

	private static i midlet;
	// exit asked: the frame loop ends and the MIDlet is destroyed
	public boolean c_2;
	private boolean started;
	private long frameStart;
	private int frameTime;
	private static long repeatTime;

	public i() {
		midlet = this;
	}

	public static i a() {
		return midlet;
	}

	public abstract e a_2();

	public abstract void a(int code, int evt);

	public abstract void a_3(int event);

	public abstract String[][] a_4();

	public abstract String a(int i);

	public abstract void b(int tick);

	public abstract void a(Graphics graphics);

	/** restarts the frame clock */
	public final void b() {
		frameStart = System.currentTimeMillis();
		frameTime = 0;
	}

	/** ms of the current frame */
	public final int b_3() {
		return frameTime;
	}

	/**
	 * The held menu key is sent again after 400 ms, then every 100 ms, while a menu is shown.
	 */
	public static void c() {
		if (e.a_6 == 0 || DCWall2.state != 1) {
			repeatTime = 0;
			return;
		}
		long now = System.currentTimeMillis();
		if (repeatTime == 0) {
			repeatTime = now + 400;
		} else if (now >= repeatTime) {
			repeatTime = now + 100;
			midlet.a(e.a_6, 0);
		}
	}

	protected void startApp() {
		if (started) {
			a_3(1);
			return;
		}
		started = true;
		Display.getDisplay(this).setCurrent(new d());
		new Thread(this).start();
	}

	protected void pauseApp() {
		a_3(0);
	}

	protected void destroyApp(boolean unconditional) {
		a_3(3);
	}

	public void run() {
		int tick = 0;
		b();
		while (!c_2) {
			long now = System.currentTimeMillis();
			frameTime = (int) (now - frameStart);
			frameStart = now;
			b(tick++);
			d.h();
			int rest = 30 - (int) (System.currentTimeMillis() - now);
			try {
				Thread.sleep(Math.max(rest, 5));
			} catch (InterruptedException ex) {
			}
		}
		destroyApp(true);
		notifyDestroyed();
	}
}
