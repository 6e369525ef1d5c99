package seldetro.shapes;

import java.util.List;

import org.jogamp.java3d.Shape3D;

import seldetro.j3d.UniqueShape;

/**
 * A group holding a UniqueShape made of the given shapes, such as a boolean result.
 */
public class UniqueShapeGroup extends PrimitiveGroup {

    public UniqueShapeGroup(String name, List<Shape3D> shapes) {
        super(name, false);
        addChild(new UniqueShape(shapes));
    }

    public void setNonTerminal(boolean nonTerminal) {
        this.method = nonTerminal;
    }
}
