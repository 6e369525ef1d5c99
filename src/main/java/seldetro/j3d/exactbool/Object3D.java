package seldetro.j3d.exactbool;

import seldetro.j3d.j3dbool.Solid;

/**
 * The solid of the BSP path: a Solid, combined by the same modeller.
 */
public class Object3D extends Solid {

    public Object3D() {
    }

    Object3D(Solid solid) {
        super(solid);
    }
}
