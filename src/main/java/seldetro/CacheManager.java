package seldetro;

import org.jogamp.java3d.Appearance;
import org.jogamp.vecmath.Color3f;

/**
 * Keys for grouping shapes by their appearance.
 */
public class CacheManager
{

    /**
     * The same key for appearances of the same colour: the material's diffuse colour, or else
     * the colouring attributes' colour. A null appearance gives 0.
     */
    public static int getAppearanceHash(Appearance appearance)
    {
        if (appearance == null)
        {
            return 0;
        }
        Color3f color = new Color3f();
        if (appearance.getMaterial() != null)
        {
            appearance.getMaterial().getDiffuseColor(color);
        }
        else if (appearance.getColoringAttributes() != null)
        {
            appearance.getColoringAttributes().getColor(color);
        }
        return color.hashCode();
    }
}
