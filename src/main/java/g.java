import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game view: HUD (cached image), wall, paddle, ball.
public final class g {
	static boolean a_4;
	static int k, l, m, v; // screen w, h, HUD height, HUD lines
	static int[] n, q; // brick colours, HUD values last drawn
	static String[] o; // labels
	static Image p; // HUD
	static int r, s, t, u; // background, paddle, HUD back, HUD text

	static void a(int w, int h) {
		Font ft = DCWall2.defaultFont;
		int cw = ft.charWidth('0');
		k = w;
		l = h;
		v = cw * 29 <= w ? 1 : cw * 21 <= w ? 2 : 3;
		m = v * ft.getHeight() + 2;
	}

	static void a(int st) {
		int a1;
		switch (st) {
		case 0:
			n = new int[8];
			for (a1 = 0; a1 < 8; a1++) n[a1] = b_2(j.a_2, j.b, a1 * 10);
			break;
		case 1: r = (j.b >> 2) & 0x3F3F3F; break;
		case 2: s = b_2(j.a_2, 0xFFFFFF, 50); break;
		case 3: t = j.b; u = j.a_2; break;
		case 4: b(); break;
		case 5: p = Image.createImage(k, m); break;
		case 6: q = new int[3]; break;
		case 7: c_2(); break;
		default: a_4 = true;
		}
	}

	// mixes colour c2 into c1 by pc percent
	static int b_2(int c1, int c2, int pc) {
		int a1 = 0;
		for (int b1 = 0; b1 < 24; b1 += 8)
			a1 |= ((c1 >> b1 & 255) * (100 - pc) + (c2 >> b1 & 255) * pc) / 100 << b1;
		return a1;
	}

	// redraws the HUD image: score, lives, level on v lines
	static void c_2() {
		Graphics hg = p.getGraphics();
		int fh = DCWall2.defaultFont.getHeight(), a1, b1;
		q[0] = f.u;
		q[1] = f.t;
		q[2] = DCWall2.currentLevel;
		hg.setColor(t);
		hg.fillRect(0, 0, k, m);
		hg.setColor(u);
		hg.drawLine(0, m - 1, k, m - 1);
		hg.setFont(DCWall2.defaultFont);
		for (a1 = 0; a1 < 3; a1++) {
			b1 = a1 == 2 && v < 3 ? Graphics.RIGHT : a1 == 1 && v == 1 ? Graphics.HCENTER : Graphics.LEFT;
			hg.drawString(o[a1] + (q[a1] + (a1 == 2 ? 1 : 0)), b1 == Graphics.RIGHT ? k - 2 : b1 == Graphics.HCENTER ? k / 2 : 2,
					1 + fh * (v == 1 ? 0 : v == 2 ? a1 & 1 : a1), Graphics.TOP | b1);
		}
	}

	static void a(Graphics gr, int w, int h) {
		int a1, b1, c1;
		if (w != k || h != l) {
			a(w, h);
			a(5);
			a_4 = true;
		}
		if (a_4 || q[0] != f.u || q[1] != f.t || q[2] != DCWall2.currentLevel) c_2();
		gr.setClip(0, 0, w, h);
		gr.drawImage(p, 0, 0, Graphics.TOP | Graphics.LEFT);
		gr.setColor(r);
		gr.fillRect(0, m, w, h - m);
		for (a1 = 0; a1 < f.c_5; a1++)
			for (b1 = 0; b1 < f.b_5; b1++)
				if ((c1 = f.a_5[a1 * f.b_5 + b1]) > 0) {
					gr.setColor(n[Math.min(7, (c1 - 1) * 3 + (a1 & 1))]);
					gr.fillRect(f.f_5 + b1 * f.d_5, f.g_5 + a1 * f.e_5, f.d_5 - 1, f.e_5 - 1);
				}
		gr.setColor(s);
		gr.fillRect(f.o >> 8, f.q, f.p, Math.max(3, f.e_5 / 2));
		gr.setColor(0xFFFFFF);
		gr.fillArc((f.v >> 8) - f.z, (f.w >> 8) - f.z, 2 * f.z, 2 * f.z, 0, 360);
		a_4 = false;
	}

	static void a() {
		a_4 = true;
	}

	static int a_2() {
		return (DCWall2.currentLevel & 1) == 0 ? 0xFFFFFF : j.a_2;
	}

	static void b() {
		if (o == null) o = new String[3];
		for (int a1 = 0; a1 < 3; a1++) o[a1] = d.b_4(85 + a1);
		a_4 = true;
	}

	static void c() {
		a_4 = true;
	}
}
