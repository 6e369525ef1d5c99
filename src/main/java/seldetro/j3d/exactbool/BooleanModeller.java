/*
 * Static entry points for union, difference and intersection. Each call builds a new j3dbool
 * modeller from both solids and runs one operation. It then wraps the resulting Solid's triangle
 * lists in an Object3D, which takes over those lists rather than copying them.
 */
package seldetro.j3d.exactbool;

/**
 * Boolean operations on Object3Ds, handed on to the j3dbool modeller.
 */
public class BooleanModeller {

    /**
     * With inheritAppearance true each result triangle keeps its source appearance; with false
     * every triangle gets the first appearance of a.
     */
    public static Object3D getUnion(Object3D a, Object3D b, boolean inheritAppearance) {
        return new Object3D(new seldetro.j3d.j3dbool.BooleanModeller(a, b, inheritAppearance).getUnion());
    }

    public static Object3D getDifference(Object3D a, Object3D b, boolean inheritAppearance) {
        return new Object3D(new seldetro.j3d.j3dbool.BooleanModeller(a, b, inheritAppearance).getDifference());
    }

    public static Object3D getIntersection(Object3D a, Object3D b, boolean inheritAppearance) {
        return new Object3D(new seldetro.j3d.j3dbool.BooleanModeller(a, b, inheritAppearance).getIntersection());
    }
}
