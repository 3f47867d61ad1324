/** Game rules: wall, paddle and ball. Positions *256, speeds in 1/256 px per ms. */
public final class Wall {
	/**
	 * sound is the resource id that starts looping at the first launch of each level.
	 */
	static int lives, score, combo, multiplier, sound = 65543;
	static boolean levelCleared, gameOver;
	static int gamesStarted, gamesLost, ballsLost, bricksBroken, ballsLaunched, paddleHits, wallBounces, bestScore, pointsTotal, levelsCleared, restarts;

	static int paddleX, paddleWidth, paddleTop; // paddle x*256, width, top y
	static int ballX, ballY, ballRadius; // ball x*256, y*256, radius
	private static int speedX, speedY; // ball vx, vy
	static int[] bricks; // hits left per brick, row-major
	static int columns, rows, brickWidth, brickHeight, wallX, wallY; // cols, rows, brick w, h, wall x, y
	static int bricksLeft; // bricks left
	static boolean ballResting; // ball resting on the paddle
	private static boolean soundStarted; // sound started
	private static int keys, level, playTop, width, height, ballSpeed; // keys held, level, play top, screen w, h, ball speed

	static void createBricks() {
		// 100 slots hold the largest wall buildLevel makes: 10 columns by 9 rows at level 59.
		bricks = new int[100];
	}

	static void resetLevel() {
		level = 0;
		levelCleared = gameOver = false;
	}

	static void clearCounters() {
		gamesStarted = gamesLost = ballsLost = bricksBroken = ballsLaunched = paddleHits = wallBounces = bestScore = pointsTotal = levelsCleared = restarts = 0;
	}

	static void setLevel(int number) {
		// Out-of-range numbers are clamped: -3 gives 0, 75 gives 59.
		level = number < 0 ? 0 : number > 59 ? 59 : number;
	}

	static void startLevel() {
		// The flag makes only the first level of a new game count as a game started.
		if (DCWall2.startedNewGame) {
			gamesStarted++;
			DCWall2.startedNewGame = false;
		}
		buildLevel();
	}

	// builds the current level: cols/rows/pattern cycle by 4/5/6 (unique over 60), hits grow per 10
	static void buildLevel() {
		int number = level, row, column, hits;
		width = Device.width();
		height = Device.height();
		playTop = WallView.hudHeight;
		// Level 0 gives 6 columns and 3 rows; level 59 gives 6 + 3 + 1 = 10 columns and 3 + 4 + 2
		// = 9 rows.
		columns = 6 + number % 4 + number / 30;
		rows = 3 + number % 5 + number / 20;
		brickWidth = (width - 4) / columns;
		wallX = (width - brickWidth * columns) / 2;
		brickHeight = Math.max(6, height / 22);
		wallY = playTop + 2 * brickHeight;
		bricksLeft = 0;
		for (row = 0; row < rows; row++)
			for (column = 0; column < columns; column++) {
				boolean on;
				switch (number % 6) {
				case 1: on = ((row + column) & 1) == 0; break;
				// This pattern is a triangle widening downward: with 6 columns, row 0 keeps only
				// columns 2 and 3, where |2c - 5| <= 1.
				case 2: on = Math.abs(2 * column - columns + 1) <= 2 * row + 1; break;
				case 3: on = column % 3 != 1; break;
				case 4: on = (row & 1) == 0 || column == 0 || column == columns - 1; break;
				case 5: on = row == 0 || row == rows - 1 || column == 0 || column == columns - 1; break;
				default: on = true;
				}
				// Top rows are harder, clamped to 1..3 hits: at level 25 row 0 takes 3 hits and
				// row 2 takes 1.
				hits = 1 + number / 10 - row;
				bricks[row * columns + column] = on ? (hits < 1 ? 1 : hits > 3 ? 3 : hits) : 0;
				if (on) bricksLeft++;
			}
		paddleWidth = width / 5;
		paddleTop = height - Math.max(8, height / 14);
		ballRadius = Math.max(2, width / 50);
		// Shifting by 7 instead of 8 halves the gap, which centres the paddle: width 240 and
		// paddle 48 give 96 px.
		paddleX = (width - paddleWidth) << 7;
		// Speed is in 1/256 px per ms: a 320 px high screen gives 80 at level 0 and 144 at level
		// 59, capped at 200.
		ballSpeed = Math.min(200, height * (5 + number / 12) / 20);
		resetBall();
		// Clearing soundStarted lets the next launch start the looping sound again.
		levelCleared = gameOver = soundStarted = false;
		keys = 0;
	}

	static void stopSound() {
		Device.stopSound();
		// Held-key bits are dropped, so the paddle stops moving.
		keys = 0;
	}

	static void input(int evt, int key) {
		// Bit 1 holds left (key 52) and bit 2 holds right (key 54); a release (event 1) clears the
		// bit and a press (event 0) sets it.
		int bit = key == 52 ? 1 : key == 54 ? 2 : 0;
		if (evt == 1) keys &= ~bit;
		if (evt != 0) return;
		keys |= bit;
		if (key == 53 && ballResting && !levelCleared && !gameOver) {
			ballResting = false;
			ballsLaunched++;
			// A launch goes 30 degrees off vertical, toward the held side, with the full speed:
			// speed 80 gives speedX 40 and speedY -sqrt(4800) = -69.
			speedX = (keys & 1) != 0 ? -ballSpeed / 2 : ballSpeed / 2;
			speedY = -sqrt(ballSpeed * ballSpeed - speedX * speedX);
			if (!soundStarted) {
				soundStarted = true;
				Device.playSound(sound, -1);
			}
		}
	}

	static void update(int delta) {
		if (levelCleared || gameOver || bricks == null) return;
		// The paddle moves width * delta / 2 in 1/256 px, which crosses the screen in 512 ms:
		// width 240 over a 30 ms frame moves it 14 px.
		paddleX += (((keys >> 1) & 1) - (keys & 1)) * width * delta / 2;
		if (paddleX < 0) paddleX = 0;
		if (paddleX > (width - paddleWidth) << 8) paddleX = (width - paddleWidth) << 8;
		if (ballResting) {
			// A resting ball is put back on the paddle every frame so it follows the paddle.
			resetBall();
			return;
		}
		// The ball moves in 1 ms sub-steps, so a fast ball cannot skip a brick; the loop stops
		// early when step returns false.
		for (int ms = 0; ms < delta && step(); ms++);
	}

	// ball back on the paddle
	private static void resetBall() {
		ballResting = true;
		combo = speedX = speedY = 0;
		ballX = paddleX + (paddleWidth << 7);
		ballY = (paddleTop - ballRadius) << 8;
	}

	// one 1 ms sub-step, axes apart; false when the ball is lost or the wall cleared
	private static boolean step() {
		int radius = ballRadius << 8, bounce;
		ballX += speedX;
		if (ballX < radius || ballX > (width << 8) - radius) {
			// The ball is clamped back inside the edge before its direction flips, so it cannot
			// stay outside and flip again.
			ballX = ballX < radius ? radius : (width << 8) - radius;
			speedX = -speedX;
			wallBounces++;
		} else if (hitBrick(ballX + (speedX > 0 ? radius : -radius), ballY)) {
			// A brick hit undoes the move on that axis only, so a side hit flips x and a top or
			// bottom hit flips y.
			ballX -= speedX;
			speedX = -speedX;
		}
		if (levelCleared) return false;
		ballY += speedY;
		if (ballY < (playTop << 8) + radius) {
			ballY = (playTop << 8) + radius;
			speedY = -speedY;
			wallBounces++;
		} else if (hitBrick(ballX, ballY + (speedY > 0 ? radius : -radius))) {
			ballY -= speedY;
			speedY = -speedY;
			return !levelCleared;
		} else if (speedY > 0 && ballY + radius >= paddleTop << 8 && ballY + radius - speedY < paddleTop << 8 && ballX > paddleX - radius && ballX < paddleX + (paddleWidth << 8) + radius) {
			ballY = (paddleTop << 8) - radius;
			paddleHits++;
			combo = 0;
			// bounce is the hit position from the paddle centre, from -256 at one edge to 256 at
			// the other; at an edge speedX becomes 256/320 of the speed, so 0.8. Near the centre a
			// floor of speed/6, signed like the incoming speedX, keeps the ball from going
			// straight up.
			bounce = (ballX - paddleX - (paddleWidth << 7)) * 256 / (paddleWidth << 7);
			bounce = ballSpeed * (bounce < -256 ? -256 : bounce > 256 ? 256 : bounce) / 320;
			if (Math.abs(bounce) < ballSpeed / 6) bounce = speedX < 0 ? -ballSpeed / 6 : ballSpeed / 6;
			speedX = bounce;
			speedY = -sqrt(ballSpeed * ballSpeed - bounce * bounce);
		} else if (ballY - radius > height << 8) {
			// After the code is entered a lost ball costs no life, but it still returns to the
			// paddle.
			if (!DCWall2.codeEntered) {
				ballsLost++;
				if (--lives <= 0) {
					lives = 0;
					gameOver = true;
					gamesLost++;
				}
			}
			resetBall();
			return false;
		}
		return true;
	}

	// hits the brick under pixel (px, py)*256 if any
	private static boolean hitBrick(int px, int py) {
		// Coordinates become wall-relative pixels, and negatives are rejected before dividing
		// because Java division truncates toward zero.
		px = (px >> 8) - wallX;
		py = (py >> 8) - wallY;
		if (px < 0 || py < 0 || px / brickWidth >= columns || py / brickHeight >= rows) return false;
		int index = py / brickHeight * columns + px / brickWidth;
		if (bricks[index] == 0) return false;
		if (--bricks[index] == 0) {
			bricksBroken++;
			// Points grow with each brick broken since the last paddle hit or lost ball: with
			// multiplier 1 they run 10, 15, 20.
			px = 10 * multiplier + 5 * combo++;
			score += px;
			pointsTotal += px;
			if (score > bestScore) bestScore = score;
			if (--bricksLeft == 0) levelCleared = true;
		}
		return true;
	}

	private static int sqrt(int n) {
		int root = 0;
		while ((root + 1) * (root + 1) <= n) root++;
		return root;
	}
}
