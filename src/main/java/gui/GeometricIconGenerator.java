package gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Small icons for the scene-graph tree.
 */
public class GeometricIconGenerator
{
    static final int SIZE = 12;

    /** A small square filled with the colour, with a dark border. */
    public static ImageIcon makeSquareImageIcon(Color color)
    {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        g.dispose();
        return new ImageIcon(image);
    }

    /** The default leaf icon. */
    public static ImageIcon makeImageIcon()
    {
        return makeSquareImageIcon(Color.LIGHT_GRAY);
    }
}
