package datastructures.j3d.surface;

import gui.GeometricIconGenerator;

import java.awt.Color;

import javax.swing.ImageIcon;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;

/**
 * A shape whose geometry and appearance change while it is shown, with an icon in its colour.
 */
public class DynamicShape3D extends Shape3D {

    /** A small square in the shape's colour: the material's diffuse colour or the colouring attributes'; grey without. */
    public ImageIcon getImageIcon() {
        Appearance appearance = getAppearance();
        Color3f color = new Color3f(0.5f, 0.5f, 0.5f);
        if (appearance != null && appearance.getMaterial() != null) {
            appearance.getMaterial().getDiffuseColor(color);
        } else if (appearance != null && appearance.getColoringAttributes() != null) {
            appearance.getColoringAttributes().getColor(color);
        }
        return GeometricIconGenerator.makeSquareImageIcon(new Color(color.x, color.y, color.z));
    }
}
