/** Game rules: wall, paddle and ball. Positions *256, speeds in 1/256 px per ms. */
public final class f {
	static int t, u, r, s, n = 65543;
	static boolean b_4, a_3;
	static int c_3, d_3, e_3, f_3, g_3, h, i, j, m, k, l;

	static int paddleX, paddleWidth, paddleTop; // paddle x*256, width, top y
	static int ballX, ballY, ballRadius; // ball x*256, y*256, radius
	private static int speedX, speedY; // ball vx, vy
	static int[] bricks; // hits left per brick, row-major
	static int columns, rows, brickWidth, brickHeight, wallX, wallY; // cols, rows, brick w, h, wall x, y
	static int bricksLeft; // bricks left
	static boolean ballResting; // ball resting on the paddle
	private static boolean soundStarted; // sound started
	private static int keys, level, playTop, width, height, ballSpeed; // keys held, level, play top, screen w, h, ball speed

	static void f() {
		bricks = new int[100];
	}

	static void d() {
		level = 0;
		b_4 = a_3 = false;
	}

	static void a() {
		c_3 = d_3 = e_3 = f_3 = g_3 = h = i = j = m = k = l = 0;
	}

	static void b_6(int lv) {
		level = lv < 0 ? 0 : lv > 59 ? 59 : lv;
	}

	static void b() {
		if (DCWall2.startedNewGame) {
			c_3++;
			DCWall2.startedNewGame = false;
		}
		c();
	}

	// builds the current level: cols/rows/pattern cycle by 4/5/6 (unique over 60), hits grow per 10
	static void c() {
		int lv = level, row, column, hits;
		width = Device.width();
		height = Device.height();
		playTop = g.hudHeight;
		columns = 6 + lv % 4 + lv / 30;
		rows = 3 + lv % 5 + lv / 20;
		brickWidth = (width - 4) / columns;
		wallX = (width - brickWidth * columns) / 2;
		brickHeight = Math.max(6, height / 22);
		wallY = playTop + 2 * brickHeight;
		bricksLeft = 0;
		for (row = 0; row < rows; row++)
			for (column = 0; column < columns; column++) {
				boolean on;
				switch (lv % 6) {
				case 1: on = ((row + column) & 1) == 0; break;
				case 2: on = Math.abs(2 * column - columns + 1) <= 2 * row + 1; break;
				case 3: on = column % 3 != 1; break;
				case 4: on = (row & 1) == 0 || column == 0 || column == columns - 1; break;
				case 5: on = row == 0 || row == rows - 1 || column == 0 || column == columns - 1; break;
				default: on = true;
				}
				hits = 1 + lv / 10 - row;
				bricks[row * columns + column] = on ? (hits < 1 ? 1 : hits > 3 ? 3 : hits) : 0;
				if (on) bricksLeft++;
			}
		paddleWidth = width / 5;
		paddleTop = height - Math.max(8, height / 14);
		ballRadius = Math.max(2, width / 50);
		paddleX = (width - paddleWidth) << 7;
		ballSpeed = Math.min(200, height * (5 + lv / 12) / 20);
		resetBall();
		b_4 = a_3 = soundStarted = false;
		keys = 0;
	}

	static void e() {
		Device.stopSound();
		keys = 0;
	}

	static void a(int evt, int key) {
		int bit = key == 52 ? 1 : key == 54 ? 2 : 0;
		if (evt == 1) keys &= ~bit;
		if (evt != 0) return;
		keys |= bit;
		if (key == 53 && ballResting && !b_4 && !a_3) {
			ballResting = false;
			g_3++;
			speedX = (keys & 1) != 0 ? -ballSpeed / 2 : ballSpeed / 2;
			speedY = -sqrt(ballSpeed * ballSpeed - speedX * speedX);
			if (!soundStarted) {
				soundStarted = true;
				Device.playSound(n, -1);
			}
		}
	}

	static void a(int dt) {
		if (b_4 || a_3 || bricks == null) return;
		paddleX += (((keys >> 1) & 1) - (keys & 1)) * width * dt / 2;
		if (paddleX < 0) paddleX = 0;
		if (paddleX > (width - paddleWidth) << 8) paddleX = (width - paddleWidth) << 8;
		if (ballResting) {
			resetBall();
			return;
		}
		for (int ms = 0; ms < dt && step(); ms++);
	}

	// ball back on the paddle
	private static void resetBall() {
		ballResting = true;
		r = speedX = speedY = 0;
		ballX = paddleX + (paddleWidth << 7);
		ballY = (paddleTop - ballRadius) << 8;
	}

	// one 1 ms sub-step, axes apart; false when the ball is lost or the wall cleared
	private static boolean step() {
		int radius = ballRadius << 8, bounce;
		ballX += speedX;
		if (ballX < radius || ballX > (width << 8) - radius) {
			ballX = ballX < radius ? radius : (width << 8) - radius;
			speedX = -speedX;
			i++;
		} else if (hitBrick(ballX + (speedX > 0 ? radius : -radius), ballY)) {
			ballX -= speedX;
			speedX = -speedX;
		}
		if (b_4) return false;
		ballY += speedY;
		if (ballY < (playTop << 8) + radius) {
			ballY = (playTop << 8) + radius;
			speedY = -speedY;
			i++;
		} else if (hitBrick(ballX, ballY + (speedY > 0 ? radius : -radius))) {
			ballY -= speedY;
			speedY = -speedY;
			return !b_4;
		} else if (speedY > 0 && ballY + radius >= paddleTop << 8 && ballY + radius - speedY < paddleTop << 8 && ballX > paddleX - radius && ballX < paddleX + (paddleWidth << 8) + radius) {
			ballY = (paddleTop << 8) - radius;
			h++;
			r = 0;
			bounce = (ballX - paddleX - (paddleWidth << 7)) * 256 / (paddleWidth << 7);
			bounce = ballSpeed * (bounce < -256 ? -256 : bounce > 256 ? 256 : bounce) / 320;
			if (Math.abs(bounce) < ballSpeed / 6) bounce = speedX < 0 ? -ballSpeed / 6 : ballSpeed / 6;
			speedX = bounce;
			speedY = -sqrt(ballSpeed * ballSpeed - bounce * bounce);
		} else if (ballY - radius > height << 8) {
			if (!DCWall2.codeEntered) {
				e_3++;
				if (--t <= 0) {
					t = 0;
					a_3 = true;
					d_3++;
				}
			}
			resetBall();
			return false;
		}
		return true;
	}

	// hits the brick under pixel (px, py)*256 if any
	private static boolean hitBrick(int px, int py) {
		px = (px >> 8) - wallX;
		py = (py >> 8) - wallY;
		if (px < 0 || py < 0 || px / brickWidth >= columns || py / brickHeight >= rows) return false;
		int index = py / brickHeight * columns + px / brickWidth;
		if (bricks[index] == 0) return false;
		if (--bricks[index] == 0) {
			f_3++;
			px = 10 * s + 5 * r++;
			u += px;
			m += px;
			if (u > j) j = u;
			if (--bricksLeft == 0) b_4 = true;
		}
		return true;
	}

	private static int sqrt(int n) {
		int root = 0;
		while ((root + 1) * (root + 1) <= n) root++;
		return root;
	}
}
