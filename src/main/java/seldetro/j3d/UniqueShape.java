package seldetro.j3d;

import java.util.List;

import org.jogamp.java3d.Shape3D;

/**
 * A terminal shape holding several Shape3Ds, such as the result of a boolean operation.
 */
public class UniqueShape extends Primitive {

    public UniqueShape(List<Shape3D> shapes) {
        for (Shape3D shape : shapes) {
            addChild(shape);
        }
    }
}
