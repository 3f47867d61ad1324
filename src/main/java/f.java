// Game rules: wall, paddle and ball. Positions *256, speeds in 1/256 px per ms.
public final class f {
	static int t, u, r, s, n = 65543;
	static boolean b_4, a_3;
	static int c_3, d_3, e_3, f_3, g_3, h, i, j, m, k, l;

	static int o, p, q; // paddle x*256, width, top y
	static int v, w, x, y, z; // ball x*256, y*256, vx, vy, radius
	static int[] a_5; // hits left per brick, row-major
	static int b_5, c_5, d_5, e_5, f_5, g_5, h_5; // cols, rows, brick w, h, wall x, y, bricks left
	static boolean i_5, k_5; // ball resting, sound started
	static int j_5, l_5, m_5, n_5, o_5, p_5; // keys held, level, play top, screen w, h, ball speed

	static void f() {
		a_5 = new int[100];
	}

	static void d() {
		l_5 = 0;
		b_4 = a_3 = false;
	}

	static void a() {
		c_3 = d_3 = e_3 = f_3 = g_3 = h = i = j = m = k = l = 0;
	}

	static void b_6(int lv) {
		l_5 = lv < 0 ? 0 : lv > 59 ? 59 : lv;
	}

	static void b() {
		if (DCWall2.startedNewGame) {
			c_3++;
			DCWall2.startedNewGame = false;
		}
		c();
	}

	// builds level l_5: cols/rows/pattern cycle by 4/5/6 (unique over 60), hits grow per 10
	static void c() {
		int L = l_5, a1, c1, h1;
		n_5 = d.a_3();
		o_5 = d.e();
		m_5 = g.m;
		b_5 = 6 + L % 4 + L / 30;
		c_5 = 3 + L % 5 + L / 20;
		d_5 = (n_5 - 4) / b_5;
		f_5 = (n_5 - d_5 * b_5) / 2;
		e_5 = Math.max(6, o_5 / 22);
		g_5 = m_5 + 2 * e_5;
		h_5 = 0;
		for (a1 = 0; a1 < c_5; a1++)
			for (c1 = 0; c1 < b_5; c1++) {
				boolean on;
				switch (L % 6) {
				case 1: on = ((a1 + c1) & 1) == 0; break;
				case 2: on = Math.abs(2 * c1 - b_5 + 1) <= 2 * a1 + 1; break;
				case 3: on = c1 % 3 != 1; break;
				case 4: on = (a1 & 1) == 0 || c1 == 0 || c1 == b_5 - 1; break;
				case 5: on = a1 == 0 || a1 == c_5 - 1 || c1 == 0 || c1 == b_5 - 1; break;
				default: on = true;
				}
				h1 = 1 + L / 10 - a1;
				a_5[a1 * b_5 + c1] = on ? (h1 < 1 ? 1 : h1 > 3 ? 3 : h1) : 0;
				if (on) h_5++;
			}
		p = n_5 / 5;
		q = o_5 - Math.max(8, o_5 / 14);
		z = Math.max(2, n_5 / 50);
		o = (n_5 - p) << 7;
		p_5 = Math.min(200, o_5 * (5 + L / 12) / 20);
		c_7();
		b_4 = a_3 = k_5 = false;
		j_5 = 0;
	}

	static void e() {
		d.e_3();
		j_5 = 0;
	}

	static void a(int evt, int key) {
		int b1 = key == 52 ? 1 : key == 54 ? 2 : 0;
		if (evt == 1) j_5 &= ~b1;
		if (evt != 0) return;
		j_5 |= b1;
		if (key == 53 && i_5 && !b_4 && !a_3) {
			i_5 = false;
			g_3++;
			x = (j_5 & 1) != 0 ? -p_5 / 2 : p_5 / 2;
			y = -b_7(p_5 * p_5 - x * x);
			if (!k_5) {
				k_5 = true;
				d.b(n, -1);
			}
		}
	}

	static void a(int dt) {
		if (b_4 || a_3 || a_5 == null) return;
		o += (((j_5 >> 1) & 1) - (j_5 & 1)) * n_5 * dt / 2;
		if (o < 0) o = 0;
		if (o > (n_5 - p) << 8) o = (n_5 - p) << 8;
		if (i_5) {
			c_7();
			return;
		}
		for (int a1 = 0; a1 < dt && b_8(); a1++);
	}

	// ball back on the paddle
	static void c_7() {
		i_5 = true;
		r = x = y = 0;
		v = o + (p << 7);
		w = (q - z) << 8;
	}

	// one 1 ms sub-step, axes apart; false when the ball is lost or the wall cleared
	static boolean b_8() {
		int R = z << 8, a1;
		v += x;
		if (v < R || v > (n_5 << 8) - R) {
			v = v < R ? R : (n_5 << 8) - R;
			x = -x;
			i++;
		} else if (a_6(v + (x > 0 ? R : -R), w)) {
			v -= x;
			x = -x;
		}
		if (b_4) return false;
		w += y;
		if (w < (m_5 << 8) + R) {
			w = (m_5 << 8) + R;
			y = -y;
			i++;
		} else if (a_6(v, w + (y > 0 ? R : -R))) {
			w -= y;
			y = -y;
			return !b_4;
		} else if (y > 0 && w + R >= q << 8 && w + R - y < q << 8 && v > o - R && v < o + (p << 8) + R) {
			w = (q << 8) - R;
			h++;
			r = 0;
			a1 = (v - o - (p << 7)) * 256 / (p << 7);
			a1 = p_5 * (a1 < -256 ? -256 : a1 > 256 ? 256 : a1) / 320;
			if (Math.abs(a1) < p_5 / 6) a1 = x < 0 ? -p_5 / 6 : p_5 / 6;
			x = a1;
			y = -b_7(p_5 * p_5 - a1 * a1);
		} else if (w - R > o_5 << 8) {
			if (!DCWall2.codeEntered) {
				e_3++;
				if (--t <= 0) {
					t = 0;
					a_3 = true;
					d_3++;
				}
			}
			c_7();
			return false;
		}
		return true;
	}

	// hits the brick under pixel (px, py)*256 if any
	static boolean a_6(int px, int py) {
		px = (px >> 8) - f_5;
		py = (py >> 8) - g_5;
		if (px < 0 || py < 0 || px / d_5 >= b_5 || py / e_5 >= c_5) return false;
		int ix = py / e_5 * b_5 + px / d_5;
		if (a_5[ix] == 0) return false;
		if (--a_5[ix] == 0) {
			f_3++;
			px = 10 * s + 5 * r++;
			u += px;
			m += px;
			if (u > j) j = u;
			if (--h_5 == 0) b_4 = true;
		}
		return true;
	}

	static int b_7(int a1) {
		int b1 = 0;
		while ((b1 + 1) * (b1 + 1) <= a1) b1++;
		return b1;
	}
}
