import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's base: its life cycle, the frame loop and the menu key repeat.
 */
public abstract class GameMIDlet extends MIDlet implements Runnable {

	private static GameMIDlet midlet;
	// exit asked: the frame loop ends and the MIDlet is destroyed
	public boolean exitRequested;
	private boolean started;
	private long frameStart;
	private int frameTime;
	private static long repeatTime;

	public GameMIDlet() {
		midlet = this;
	}

	public static GameMIDlet instance() {
		return midlet;
	}

	public abstract Menu createMenu();

	public abstract void input(int code, int evt);

	public abstract void systemEvent(int event);

	public abstract String[][] scoreTableTitles();

	public abstract String formatScore(int i);

	public abstract void update(int tick);

	public abstract void paint(Graphics graphics);

	/** restarts the frame clock */
	public final void restartFrameClock() {
		frameStart = System.currentTimeMillis();
		frameTime = 0;
	}

	/** ms of the current frame */
	public final int frameTime() {
		return frameTime;
	}

	/**
	 * The held menu key is sent again after 400 ms, then every 100 ms, while a menu is shown.
	 */
	public static void repeatMenuKey() {
		// The repeat runs only while a key is held and DCWall2.state is 1. Otherwise the delay is
		// re-armed for the next press.
		if (Menu.heldKey == 0 || DCWall2.state != 1) {
			repeatTime = 0;
			return;
		}
		long now = System.currentTimeMillis();
		// The first call after a press arms the 400 ms delay. Each resend then schedules the next
		// one 100 ms ahead.
		if (repeatTime == 0) {
			repeatTime = now + 400;
		} else if (now >= repeatTime) {
			repeatTime = now + 100;
			midlet.input(Menu.heldKey, 0);
		}
	}

	protected void startApp() {
		// startApp runs again after a pause. Only the first call creates the canvas and the loop
		// thread.
		if (started) {
			systemEvent(1);
			return;
		}
		started = true;
		Display.getDisplay(this).setCurrent(new Device());
		new Thread(this).start();
	}

	protected void pauseApp() {
		systemEvent(0);
	}

	protected void destroyApp(boolean unconditional) {
		systemEvent(3);
	}

	public void run() {
		int tick = 0;
		restartFrameClock();
		while (!exitRequested) {
			long now = System.currentTimeMillis();
			// frameTime is the gap between frame starts, so it includes the previous sleep.
			frameTime = (int) (now - frameStart);
			frameStart = now;
			update(tick++);
			Device.paintNow();
			// Frames aim at 30 ms but always sleep at least 5 ms: a 27 ms frame sleeps 5, not 3.
			int rest = 30 - (int) (System.currentTimeMillis() - now);
			try {
				Thread.sleep(Math.max(rest, 5));
			} catch (InterruptedException ex) {
			}
		}
		// notifyDestroyed does not call destroyApp, so the loop calls it itself first.
		destroyApp(true);
		notifyDestroyed();
	}
}
