package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectGraphics: only fillPolygon, which fills the polygon in
 * the given colour with the plain MIDP Graphics (as two triangles per quad fan) and leaves the
 * Graphics colour as it was.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int saved = g.getColor();
        // Alpha is dropped here, unlike Nokia's DirectGraphics, which blends it.
        g.setColor(argb & 0xFFFFFF);
        for (int i = 1; i + 1 < n; i++) {
            g.fillTriangle(xs[xOff], ys[yOff], xs[xOff + i], ys[yOff + i], xs[xOff + i + 1], ys[yOff + i + 1]);
        }
        g.setColor(saved);
    }
}
