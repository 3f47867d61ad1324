/*
 * Draws the game screen from Wall's static state: a HUD kept in an offscreen image, then the wall,
 * paddle and ball. loadStep prepares colours, labels and the HUD image in steps 0 to 7, and later
 * steps use what earlier ones set. paint redraws the HUD image only when redrawAll is set or the
 * score, lives or level differ from hudValues.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Game view: HUD (cached image), wall, paddle, ball. */
public final class WallView {
	static boolean redrawAll;
	static int hudHeight; // HUD height
	private static int width, height, hudLines; // screen w, h, HUD lines
	private static int[] brickColors, hudValues; // brick colours, HUD values last drawn
	private static String[] labels; // labels
	private static Image hud; // HUD
	private static int background, paddleColor, hudBackground, hudText; // background, paddle, HUD back, HUD text

	static void setSize(int w, int h) {
		Font font = DCWall2.defaultFont;
		int digitWidth = font.charWidth('0');
		width = w;
		height = h;
		// Room for 29 digit widths gives one HUD line and room for 21 gives two; a 6-pixel digit
		// on a 176-wide screen needs 174, so one line.
		hudLines = digitWidth * 29 <= w ? 1 : digitWidth * 21 <= w ? 2 : 3;
		hudHeight = hudLines * font.getHeight() + 2;
	}

	static void loadStep(int step) {
		int shade;
		switch (step) {
		case 0:
			brickColors = new int[8];
			for (shade = 0; shade < 8; shade++) brickColors[shade] = mix(Theme.menuTop, Theme.menuBottom, shade * 10);
			break;
		// Quarters each channel; the mask drops bits shifted in from the channel above, so
		// 0xFF8040 becomes 0x3F2010.
		case 1: background = (Theme.menuBottom >> 2) & 0x3F3F3F; break;
		case 2: paddleColor = mix(Theme.menuTop, 0xFFFFFF, 50); break;
		case 3: hudBackground = Theme.menuBottom; hudText = Theme.menuTop; break;
		case 4: loadTexts(); break;
		// Uses width and hudHeight, so setSize must run before this step.
		case 5: hud = Image.createImage(width, hudHeight); break;
		case 6: hudValues = new int[3]; break;
		case 7: drawHud(); break;
		default: redrawAll = true;
		}
	}

	// mixes colour c2 into c1 by pc percent
	private static int mix(int c1, int c2, int pc) {
		// Blends the three 8-bit channels separately with truncating division, so channel values
		// 200 and 100 at pc 50 give 150.
		int mixed = 0;
		for (int shift = 0; shift < 24; shift += 8)
			mixed |= ((c1 >> shift & 255) * (100 - pc) + (c2 >> shift & 255) * pc) / 100 << shift;
		return mixed;
	}

	// redraws the HUD image: score, lives, level on hudLines lines
	private static void drawHud() {
		Graphics graphics = hud.getGraphics();
		int fontHeight = DCWall2.defaultFont.getHeight(), item, anchor;
		hudValues[0] = Wall.score;
		hudValues[1] = Wall.lives;
		hudValues[2] = DCWall2.currentLevel;
		graphics.setColor(hudBackground);
		graphics.fillRect(0, 0, width, hudHeight);
		graphics.setColor(hudText);
		graphics.drawLine(0, hudHeight - 1, width, hudHeight - 1);
		graphics.setFont(DCWall2.defaultFont);
		for (item = 0; item < 3; item++) {
			// On one line the lives are centred; on one or two lines the level is right-aligned.
			anchor = item == 2 && hudLines < 3 ? Graphics.RIGHT : item == 1 && hudLines == 1 ? Graphics.HCENTER : Graphics.LEFT;
			// The level is shown one higher than currentLevel; on two lines item & 1 puts the
			// level beside the score and the lives below them.
			graphics.drawString(labels[item] + (hudValues[item] + (item == 2 ? 1 : 0)), anchor == Graphics.RIGHT ? width - 2 : anchor == Graphics.HCENTER ? width / 2 : 2,
					1 + fontHeight * (hudLines == 1 ? 0 : hudLines == 2 ? item & 1 : item), Graphics.TOP | anchor);
		}
	}

	static void paint(Graphics graphics, int w, int h) {
		int row, column, hits;
		if (w != width || h != height) {
			setSize(w, h);
			loadStep(5);
			redrawAll = true;
		}
		if (redrawAll || hudValues[0] != Wall.score || hudValues[1] != Wall.lives || hudValues[2] != DCWall2.currentLevel) drawHud();
		graphics.setClip(0, 0, w, h);
		graphics.drawImage(hud, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(background);
		graphics.fillRect(0, hudHeight, w, h - hudHeight);
		for (row = 0; row < Wall.rows; row++)
			for (column = 0; column < Wall.columns; column++)
				if ((hits = Wall.bricks[row * Wall.columns + column]) > 0) {
					// Shade rises by 3 for each extra hit and by 1 on odd rows, capped at 7, so 2
					// hits on row 1 give shade 4.
					graphics.setColor(brickColors[Math.min(7, (hits - 1) * 3 + (row & 1))]);
					graphics.fillRect(Wall.wallX + column * Wall.brickWidth, Wall.wallY + row * Wall.brickHeight, Wall.brickWidth - 1, Wall.brickHeight - 1);
				}
		graphics.setColor(paddleColor);
		// Positions carry 8 fraction bits.
		graphics.fillRect(Wall.paddleX >> 8, Wall.paddleTop, Wall.paddleWidth, Math.max(3, Wall.brickHeight / 2));
		graphics.setColor(0xFFFFFF);
		graphics.fillArc((Wall.ballX >> 8) - Wall.ballRadius, (Wall.ballY >> 8) - Wall.ballRadius, 2 * Wall.ballRadius, 2 * Wall.ballRadius, 0, 360);
		redrawAll = false;
	}

	static void repaintAll() {
		redrawAll = true;
	}

	static int flashColor() {
		return (DCWall2.currentLevel & 1) == 0 ? 0xFFFFFF : Theme.menuTop;
	}

	static void loadTexts() {
		if (labels == null) labels = new String[3];
		// Texts 85 to 87 label the score, lives and level, in drawHud's order.
		for (int label = 0; label < 3; label++) labels[label] = Device.text(85 + label);
		redrawAll = true;
	}

	static void resume() {
		redrawAll = true;
	}
}
