/**
 * STAND-IN for the outside panel service that the game fronts with this class; its service is
 * not part of this code. It offers its main menu entry, shows one page (text 102) when the player
 * picks it, answers OK (4) or Back (3), and never calls out.
 */
public class Panel {

	public boolean enabled = true;
	public boolean busy;
	public Menu screen;
	private boolean shown;

	/** true only for hook 4, the player's own pick in the main menu */
	public boolean hook(int hook) {
		if (hook != 4)
			return false;
		screen = GameMIDlet.instance().createMenu();
		screen.init(1, 1, 3);
		screen.setRow(0, 1, Device.text(102), null, -1);
		screen.setButton(1, 0);
		screen.setButton(5, 1);
		screen.layOut(Device.width(), Device.height());
		shown = false;
		return true;
	}

	/** 0 while shown, then 4 for OK or 3 for Back */
	public int update(int delta) {
		if (!shown) {
			shown = true;
			screen.show();
		}
		int[] result = screen.update(delta);
		if (result == null || result[0] != 0)
			return 0;
		return result[1] == 5 ? 3 : result[1] == 1 ? 4 : 0;
	}
}
