/*
 * Paints the panel's background either the usual way or, when turned on, as a linear gradient
 * between two colours over the whole panel. The setters store the flag, colours and direction and
 * call repaint so a change shows at once.
 */
package rs.evvinor.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel that can paint its background as a two-colour gradient (off by default).
 */
public class PzPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    public static final int GRADIENT_NORTH_SOUTH = 0;
    public static final int GRADIENT_SOUTH_NORTH = 1;
    public static final int GRADIENT_WEST_EAST = 2;

    private boolean paintGradient;
    private Color from = new Color(211, 242, 210);
    private Color to = Color.WHITE;
    private int direction = GRADIENT_NORTH_SOUTH;

    public void setPaintGradient(boolean paintGradient) {
        this.paintGradient = paintGradient;
        repaint();
    }

    /** Colours run from {@code from} to {@code to} in the given GRADIENT_* direction. */
    public void setGradient(Color from, Color to, int direction) {
        this.from = from;
        this.to = to;
        this.direction = direction;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!paintGradient) {
            super.paintComponent(g);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Setting the paint on a copy of the Graphics leaves the caller's Graphics unchanged; the
        // copy is disposed after filling.
        Graphics2D g2 = (Graphics2D) g.create();
        // Any direction other than WEST_EAST or SOUTH_NORTH falls back to north-south, and
        // SOUTH_NORTH puts the from colour at the bottom edge.
        g2.setPaint(direction == GRADIENT_WEST_EAST ? new GradientPaint(0, 0, from, w, 0, to)
                : direction == GRADIENT_SOUTH_NORTH ? new GradientPaint(0, h, from, 0, 0, to)
                : new GradientPaint(0, 0, from, 0, h, to));
        g2.fillRect(0, 0, w, h);
        g2.dispose();
    }
}
