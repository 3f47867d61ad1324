/**
 * STAND-IN for the outside panel service that the game fronts with this class; its service is
 * not part of this code. It offers its main menu entry, shows one page (text 102) when the player
 * picks it, answers OK (4) or Back (3), and never calls out.
 */
public class a {

	public boolean b_3 = true;
	public boolean c_3;
	public Menu a;
	private boolean shown;

	/** true only for hook 4, the player's own pick in the main menu */
	public boolean a(int hook) {
		if (hook != 4)
			return false;
		a = GameMIDlet.instance().createMenu();
		a.init(1, 1, 3);
		a.setRow(0, 1, Device.text(102), null, -1);
		a.setButton(1, 0);
		a.setButton(5, 1);
		a.layOut(Device.width(), Device.height());
		shown = false;
		return true;
	}

	/** 0 while shown, then 4 for OK or 3 for Back */
	public int a_2(int delta) {
		if (!shown) {
			shown = true;
			a.show();
		}
		int[] result = a.update(delta);
		if (result == null || result[0] != 0)
			return 0;
		return result[1] == 5 ? 3 : result[1] == 1 ? 4 : 0;
	}
}
