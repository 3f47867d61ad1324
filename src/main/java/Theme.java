/**
 * Theme colours: the top and bottom colour of each screen group's background, and its highlight.
 */
public class Theme {
	// main menu and loading
	public static int menuTop = 0xF4A340;
	/**
	 * Colours are 0xRRGGBB with no alpha byte, as Graphics.setColor takes them.
	 */
	public static int menuBottom = 0x8A3A00;
	// options, language and reset
	public static int optionsTop = 0x6FA8DC;
	public static int optionsBottom = 0x0B3D6B;
	/**
	 * The main menu group is the only one without a highlight colour here.
	 */
	public static int optionsHighlight = 0x2E6DA4;
	// help
	public static int helpTop = 0x93C47D;
	public static int helpBottom = 0x274E13;
	public static int helpHighlight = 0x38761D;
	// info
	public static int infoTop = 0xB4A7D6;
	public static int infoBottom = 0x351C75;
	public static int infoHighlight = 0x674EA7;
	// language list
	public static int languageTop = 0x76A5AF;
	public static int languageBottom = 0x134F5C;
	public static int languageHighlight = 0x45818E;
}
