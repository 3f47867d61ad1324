/**
 * Theme colours: the top and bottom colour of each screen group's background, and its highlight.
 */
public class j {
	// main menu and loading
	public static int a_2 = 0xF4A340;
	public static int b = 0x8A3A00;
	// options, language and reset
	public static int c = 0x6FA8DC;
	public static int d = 0x0B3D6B;
	public static int e = 0x2E6DA4;
	// help
	public static int f = 0x93C47D;
	public static int g = 0x274E13;
	public static int h = 0x38761D;
	// info
	public static int i = 0xB4A7D6;
	public static int j = 0x351C75;
	public static int k = 0x674EA7;
	// language list
	public static int l = 0x76A5AF;
	public static int m = 0x134F5C;
	public static int n = 0x45818E;
}
