package seldetro.lang;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Bounds;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Color3f;

import seldetro.j3d.Primitive;
import seldetro.j3d.exactbool.BooleanModeller;
import seldetro.j3d.exactbool.Object3D;
import seldetro.j3d.j3dbool.Solid;
import seldetro.shapes.PrimitiveGroup;
import seldetro.shapes.UniqueShapeGroup;

/* A class for performing geometric boolean operations on 3D shapes.
 */
public class GeometricBoolean {
    public static final String BOOLEANOP_GEOMETRY_NAME="booleanOp";

    /** This method evaluates Boolean operations : + - && 
     * @param s The statement that contains the Boolean operation 
	 * @param pgm The RuntimeTarget object being executed
	 * @param in The input stream
	 * @param out The output stream
     * @throws PSMRuntimeError	
     */
    static void doBoolean(StatementAssign s, RuntimeTarget pgm, InputStream in, PrintWriter out) throws PSMRuntimeError {
        VariableExpression firstOperand;
        VariableExpression secondOperand;
        VariableSymbol ntA = null;
        VariableSymbol ntB = null;
        // With subType 5 and no argument list, the target variable is itself the first operand and
        // sExp the second. Otherwise the first two entries of arrExp are the operands.
        if ((s.myVar.subType == 5) && (s.arrExp == null)) {
            firstOperand = new VariableExpression(s.myVar);
            secondOperand = (VariableExpression) s.sExp;
        } else {
            firstOperand = (VariableExpression) s.arrExp.get(0);
            secondOperand = (VariableExpression) s.arrExp.get(1);
        }
        ntA = firstOperand.symbolValue(pgm);
        ntB = secondOperand.symbolValue(pgm);
        boolean ntATerminals = firstOperand.isTerminalValue(pgm);
        boolean ntBTerminals = secondOperand.isTerminalValue(pgm);

        out.println("Execute boolean operation \"" + s.booleanOp + "\" operands are (" + firstOperand.stringValue(pgm) + "," + secondOperand.stringValue(pgm) + ")");
        VariableSymbol result = doBoolean(pgm, out, ntA, ntB, s.booleanOp, s.booleanMode, ntATerminals, ntBTerminals);

        if (s.myVar.subType != 5) {
            // Only a non-terminal first operand stores the returned group. A terminal first
            // operand has been changed in place by the operation.
            if (!ntA.isTerminal()) {
                if (result != null) {
                    result.name = s.myVar.name;
                    PrimitiveGroup myPrimitive = ((NonTerminal) result).primitiveGroup;
                    myPrimitive.setName(result.name);
                    // The stored result is tagged subType 6, whatever the operands' subtypes were.
                    result.subType = 6;
                    s.myVar.value = result;
                    pgm.addVariable(s.myVar);
                    HashMap<String, Double> params = myPrimitive.getShapeParams();
                    pgm.addVarParams(s.myVar, params);
                } else {
                    out.println("Warning::Assignment of NULL geometricBoolean() result to a Shape variable in grammar '" + pgm.getGrammar().getName() + "' on line number " + s.line);
                    s.myVar.value = null;
                    pgm.addVariable(s.myVar);
                }
            }
            // For subType 7 the variable is bound to the first operand itself, after the warning.
            if (s.myVar.subType == 7) {
                out.println("Warning::Assignment of NULL geometricBoolean() result to a Shape variable in grammar '" + pgm.getGrammar().getName() + "' on line number " + s.line);
                s.myVar.value = ntA;
                pgm.addVariable(s.myVar);
            }
        } else
        {
            Variable v = s.myVar;

            if (!ntA.isTerminal()) {
                if (result != null) {
                    result.name = v.name;
                    ((NonTerminal) result).primitiveGroup.setName(v.name);
                    // The modes "show" and "inherit" make the result visible; "hide" hides it.
                    if (!s.booleanMode.equalsIgnoreCase("hide")) {
                        ((NonTerminal) result).primitiveGroup.setVisibility(true);
                    } else {
                        ((NonTerminal) result).primitiveGroup.setVisibility(false);
                    }
                    // The boolean result's vertices are in world coordinates. The inverse of the
                    // method group's local-to-world transform times its own transform is set on
                    // the result so that adding it under that group does not apply the placement a
                    // second time.
                    PrimitiveGroup methodGroup = pgm.getMethod().myPrimitive;
                    Transform3D t3d = new Transform3D();
                    Transform3D methodTransform = new Transform3D();
                    methodGroup.getLocalToVworld(t3d);
                    methodGroup.getTransform(methodTransform);
                    t3d.mul(methodTransform);
                    t3d.invert();
                    ((NonTerminal) result).primitiveGroup.setTransform(t3d);
                    // Any existing child with the variable's name is removed so that reassigning
                    // the variable replaces its old shape instead of adding a second one.
                    Iterator<Node> childEnum = methodGroup.getAllChildren();
                    while (childEnum.hasNext()) {
                        Node childGroup = childEnum.next();
                        if (childGroup.getName().equals(v.name)) {
                            methodGroup.removeChild(childGroup);
                        }
                    }
                    methodGroup.addChild(((NonTerminal) result).getPrimitive());
                    result.subType = 6;

                    pgm.setVariable(v, result);
                } else {
                    out.println("Warning::Assignment of NULL geometricBoolean() result to a Shape variable in grammar '" + pgm.getGrammar().getName() + "' on line number " + s.line);
                }
            } else {
                // For a terminal first operand the result, if any, is relabelled, but the variable
                // is bound to ntA, which the operation has already rewritten in place.
                if (result != null) {
                    result.name = v.name;
                    ((NonTerminal) result).primitiveGroup.setName(v.name);
                    result.subType = 7;
                }
                out.println("Warning:: Using return values for boolean operations on terminals will generate unstable results" + s.line);
                pgm.setVariable(v, ntA);
            }
        }
    }

    /**
     * This is a bounding-volume test after moving both bounds into world coordinates. Overlapping
     * bounds do not imply that the geometry itself overlaps.
     */
    public static boolean intersects(RuntimeTarget pgm, VariableSymbol operandA, VariableSymbol operandB) throws PSMRuntimeError {
        Bounds boundsA;
        Bounds boundsB;
        Transform3D objTransform = new Transform3D();
        Transform3D myTransform = new Transform3D();
        Node nodeA;
        Node nodeB;
        if (operandA instanceof NonTerminal) {
            boundsA = ((NonTerminal) operandA).getPrimitive().getBounds();
            nodeA = ((NonTerminal) operandA).getPrimitive();
        } else {
            boundsA = ((Terminal) operandA).shape.getBounds();
            nodeA = ((Terminal) operandA).shape;
        }
        nodeA.getLocalToVworld(objTransform);
        if (nodeA instanceof PrimitiveGroup) {
            ((PrimitiveGroup) nodeA).getTransform(myTransform);
        }
        objTransform.mul(myTransform);
        boundsA.transform(objTransform);
        if (operandB instanceof NonTerminal) {
            boundsB = ((NonTerminal) operandB).getPrimitive().getBounds();
            nodeB = ((NonTerminal) operandB).getPrimitive();
        } else {
            boundsB = ((Terminal) operandB).shape.getBounds();
            nodeB = ((Terminal) operandB).shape;
        }
        nodeB.getLocalToVworld(objTransform);
        // A terminal's shape has no own transform, so the first operand's must not carry over.
        myTransform.setIdentity();
        if (nodeB instanceof PrimitiveGroup) {
            ((PrimitiveGroup) nodeB).getTransform(myTransform);
        }
        objTransform.mul(myTransform);
        boundsB.transform(objTransform);
        return boundsA.intersect(boundsB);
    }

    /**
     * @param pgm
     * @param out
     * @param symA first operand
     * @param symB second operand
     * @param op "+", "-" or "&&"
     * @param mode "inherit" keeps the operands' appearances
     * @param ntAGetTerminals whether the terminal groups of the first operand are processed one by one
     * @param ntBGetTerminals whether the terminal groups of the second operand are processed one by one
     * @return VariableSymbol
     */
    public static VariableSymbol doBoolean(RuntimeTarget pgm,
            PrintWriter out,
            VariableSymbol symA,
            VariableSymbol symB,
            String op,
            String mode,
            boolean ntAGetTerminals,
            boolean ntBGetTerminals
            )
            throws PSMRuntimeError {
        // Selects the exactbool Object3D path. While false, only the j3dbool Solid path runs.
        boolean useBspTree = false;
        VariableSymbol result = null;
        Bounds boundsA;
        Bounds boundsB;
        Color3f colorA = new Color3f(1.0f, 0, 0);
        Color3f colorB = new Color3f(0, 1.0f, 0);

        ArrayList<PrimitiveGroup> argAPGroupList = new ArrayList<PrimitiveGroup>();
        ArrayList<PrimitiveGroup> argBPGroupList = new ArrayList<PrimitiveGroup>();

        // Both operands must be NonTerminal. A Terminal operand fails here with a
        // ClassCastException.
        NonTerminal ntA = (NonTerminal) symA;
        PrimitiveGroup argA = ntA.getPrimitive();

        if (ntAGetTerminals)
            getTerminals(argA, argAPGroupList);
        else
            argAPGroupList.add(argA);

        NonTerminal ntB = (NonTerminal) symB;
        PrimitiveGroup argB = ntB.getPrimitive();

        if (ntBGetTerminals) {
            getTerminals(argB, argBPGroupList);
        } else
            argBPGroupList.add(argB);

        out.println("Before Boolean Operation: 1st variable has " + argAPGroupList.size() + " elements 2nd variable has " + argBPGroupList.size() + " elements.");

        //If bspTree, object3d will be used instead of Solids
        Solid solidA;
        Solid solidB = null;
        Object3D solidAA;
        Object3D solidBB = null;
        Transform3D objTransform = new Transform3D();
        Transform3D myTransform = new Transform3D();

        // In "inherit" mode the modellers keep the operands' own appearances in the result.
        boolean inheritAppearance = false;
        if (mode.equalsIgnoreCase("inherit"))
            inheritAppearance = true;

        for (PrimitiveGroup pgroupA : argAPGroupList) {
            Primitive shapeA = pgroupA.getPrimitive();

            boundsA = shapeA.getBounds();
            pgroupA.getLocalToVworld(objTransform);
            pgroupA.getTransform(myTransform);
            objTransform.mul(myTransform);
            boundsA.transform(objTransform);
            Iterator<PrimitiveGroup> iterator = argBPGroupList.iterator();
            // Reset for each A group so that one A element's accumulated result never carries over
            // into the next.
            solidA = null;
            solidAA = null;
            Solid intersection = null;

            while (iterator.hasNext()) {
                PrimitiveGroup pgroupB = iterator.next();

                Primitive shapeB = pgroupB.getPrimitive();
                // A B group already joined to an earlier A group by "+" has no terminal left.
                if (shapeB == null) {
                    continue;
                }
                boundsB = shapeB.getBounds();
                // getLocalToVworld overwrites objTransform, so reusing it across groups keeps no
                // state. The group's own transform is multiplied on the right to reach world
                // coordinates.
                pgroupB.getLocalToVworld(objTransform);
                pgroupB.getTransform(myTransform);
                objTransform.mul(myTransform);
                boundsB.transform(objTransform);

                // For "&&" with both operands split, every B group is hidden, whether or not it
                // overlaps, and keeps its terminals, since every A group is intersected with it.
                if (ntAGetTerminals && op.equals("&&") && ntBGetTerminals) {
                    pgroupB.setVisibility(false);
                }

                // Union combines every pair even when the bounding volumes are apart. For "-" and
                // "&&" a pair whose bounds miss is skipped. If no B group overlaps, solidA stays
                // null and this A group is left as it was: unchanged for "-", and emptied below
                // for "&&" in terminal mode, or without a result otherwise.
                if (boundsA.intersect(boundsB) || op.equals("+")) {
                    Solid opResult = null;
                    Object3D opResultA = null;

                    if (useBspTree) {
                        if (solidAA == null) {
                            solidAA = constructObject3D(pgroupA, colorA, "solidA.obj");
                        }
                        solidBB = constructObject3D(pgroupB, colorB, "solidB.obj");
                    } else {
                        // solidA is built once per A group and then replaced by each operation's
                        // output. Every overlapping B group is therefore applied in turn to the
                        // running result, not to the original A. For "&&" each B group is
                        // intersected with the original A, and the pieces are joined.
                        if (solidA == null || op.equals("&&")) {
                            solidA = constructSolid(pgroupA, colorA, "solidA.obj");
                        }
                        solidB = constructSolid(pgroupB, colorB, "solidB.obj");
                    }

                    if (useBspTree) {
                        //Perform boolean operation
                        if (op.equals("-")) {
                            opResultA = BooleanModeller.getDifference(solidAA, solidBB, inheritAppearance);
                        } else if (op.equals("+")) {
                            opResultA = BooleanModeller.getUnion(solidAA, solidBB, inheritAppearance);
                        } else if (op.equals("&&")) {
                            opResultA = BooleanModeller.getIntersection(solidAA, solidBB, inheritAppearance);
                        }
                        solidAA = opResultA;

                        if (solidAA.isEmpty()) {
                            break;
                        }
                    } else {
                        seldetro.j3d.j3dbool.BooleanModeller bm = new seldetro.j3d.j3dbool.BooleanModeller(solidA, solidB, inheritAppearance);

                        //Perform boolean operation
                        if (op.equals("-")) {
                            opResult = bm.getDifference();
                        } else if (op.equals("+")) {
                            opResult = bm.getUnion();
                        } else if (op.equals("&&")) {
                            opResult = bm.getIntersection();
                            // A && B keeps what lies in any part of B; each piece keeps the
                            // appearance it got.
                            if (intersection != null) {
                                opResult = new seldetro.j3d.j3dbool.BooleanModeller(intersection, opResult, true).getUnion();
                            }
                            intersection = opResult;
                        }

                        solidA = opResult;

                        // At the first empty intermediate result, the remaining B groups are not
                        // applied to this A group, except for "&&", where a later B group may still
                        // overlap. An empty result then hides and clears pgroupA below.
                        if (solidA.isEmpty() && !op.equals("&&")) {
                            break;
                        }
                    }

                    // Only when both operands are split into terminals and the operation is "+",
                    // the B group is emptied and hidden after it has been combined. For "-" the B
                    // group stays in the scene.
                    if (ntAGetTerminals && op.equals("+") && ntBGetTerminals) {
                        // remove all terminals from ntB's primitive group
                        pgroupB.removeAllChildren();
                        pgroupB.setVisibility(false);
                    }
                }
            }

            // In terminal mode an A group that no B group overlaps has an empty intersection.
            if (solidA == null && ntAGetTerminals && op.equals("&&")) {
                solidA = new Solid();
            }

            if (useBspTree) {
                if (solidAA != null) {
                    if (ntAGetTerminals) {
                        if (!solidAA.isEmpty()) {

                            Transform3D xform = new Transform3D();
                            Transform3D xform2 = new Transform3D();
                            pgroupA.getLocalToVworld(xform);
                            pgroupA.getTransform(xform2);
                            xform.mul(xform2);
                            // The world-space result is brought back into the frame below
                            // pgroupA's own transform. For example, with a world placement of
                            // translate(2,0,0), a vertex at world x=3 becomes local x=1. Below,
                            // pgNew gets the same transform under the same parent, which puts it
                            // back at x=3.
                            xform.invert();
                            solidAA.transform(xform);

                            NonTerminal replacementSymbol = (NonTerminal) constructSymbol(pgroupA.getName(), solidAA, "bmresult.obj");
                            Group g = (Group) pgroupA.getParent();
                            g.removeChild(pgroupA);
                            PrimitiveGroup pgNew = replacementSymbol.getPrimitive();
                            Transform3D trans = new Transform3D();
                            pgroupA.getTransform(trans);
                            pgNew.setTransform(trans);
                            pgNew.setName(pgroupA.getName());

                            //If the primitive group that was removed was also the nonterminal's primitive group
                            //change the reference to the new primitive group
                            if (((NonTerminal) symA).primitiveGroup == pgroupA) {
                                ((NonTerminal) symA).primitiveGroup = pgNew;
                            }

                            g.addChild(pgNew);
                        } else { // Empty result: hide the group and remove all its children
                            pgroupA.setVisibility(false);
                            pgroupA.removeAllChildren();
                        }
                    } else {
                        // Set only when A is not split into terminals. In that case the list holds
                        // just argA, so one result is produced. In terminal mode the scene graph
                        // is changed in place and null is returned.
                        result = constructSymbol(pgroupA.getName(), solidAA, "bmresult.obj");
                        PrimitiveGroup pg = ((NonTerminal) result).getPrimitive();
                        ((UniqueShapeGroup) pg).setNonTerminal(true);
                    }
                }
            } else {
                if (solidA != null) {
                    if (ntAGetTerminals) {
                        if (!solidA.isEmpty()) {

                            Transform3D xform = new Transform3D();
                            Transform3D xform2 = new Transform3D();
                            pgroupA.getLocalToVworld(xform);
                            pgroupA.getTransform(xform2);
                            xform.mul(xform2);
                            xform.invert();
                            solidA.transform(xform);

                            NonTerminal replacementSymbol = (NonTerminal) constructSymbol(pgroupA.getName(), solidA, "bmresult.obj");
                            Group g = (Group) pgroupA.getParent();

                            if (!useBspTree) { // prevent groups from being deleted when using BspTree
                                g.removeChild(pgroupA);
                                PrimitiveGroup pgNew = replacementSymbol.getPrimitive();
                                Transform3D trans = new Transform3D();
                                pgroupA.getTransform(trans);
                                pgNew.setTransform(trans);
                                pgNew.setName(pgroupA.getName());

                                //If the primitive group that was removed was also the nonterminal's primitive group
                                //change the reference to the new primitive group
                                if (((NonTerminal) symA).primitiveGroup == pgroupA) {
                                    ((NonTerminal) symA).primitiveGroup = pgNew;
                                }

                                g.addChild(pgNew);
                            }
                        } else { // Empty result: hide the group and remove all its children
                            pgroupA.setVisibility(false);
                            pgroupA.removeAllChildren();
                        }
                    } else {
                        result = constructSymbol(pgroupA.getName(), solidA, "bmresult.obj");
                        PrimitiveGroup pg = ((NonTerminal) result).getPrimitive();
                        ((UniqueShapeGroup) pg).setNonTerminal(true);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Descent stops at the first group that has a terminal child, so nested groups below it are
     * not listed separately. Children that are not PrimitiveGroup are ignored. A subtree without
     * terminals adds nothing.
     */
    public static void getTerminals(PrimitiveGroup groupNode, ArrayList<PrimitiveGroup> terminalList) {
        // If groups has children that are terminal return this group, else if the group has
        // children that are groups recursively call getTerminals for each group child

        if (groupNode.hasTerminalChild()) {
            terminalList.add(groupNode);
            return;
        } else {
            Iterator<Node> nodeEnum = groupNode.getAllChildren();
            while (nodeEnum.hasNext()) {
                Node node = nodeEnum.next();
                if (node instanceof PrimitiveGroup) {
                    PrimitiveGroup pgroup = (PrimitiveGroup) node;
                    getTerminals(pgroup, terminalList);
                }
            }
        }
    }

    public static Solid constructSolid(PrimitiveGroup pg, Color3f color, String fileOut) {
        Primitive shape = pg.getPrimitive();
        Solid solid = new Solid();
        Iterator cenum = shape.getAllChildren();
        while (cenum.hasNext()) {
            // Every child of the primitive must be a Shape3D with IndexedGeometryArray geometry,
            // or this cast throws.
            Shape3D shapeNode = (Shape3D) cenum.next();
            IndexedGeometryArray igeom = (IndexedGeometryArray) shapeNode.getGeometry();
            Appearance shapeAppearance = shapeNode.getAppearance();
            solid.addShape(igeom, shapeAppearance);
        }

        // Move the solid into world coordinates, applying the group's local-to-world
        // transform and its own transform.
        Transform3D xform = new Transform3D();
        Transform3D xform2 = new Transform3D();
        pg.getLocalToVworld(xform);
        pg.getTransform(xform2);
        xform.mul(xform2);
        // After this the solid is in world coordinates, which lets two solids from different parts
        // of the scene be combined directly.
        solid.transform(xform);

        return solid;
    }

    public static VariableSymbol constructSymbol(String name, Solid solid, String fileOut) {
        List<Shape3D> shapeList = solid.getShapes();

        // The result becomes a new NonTerminal whose group holds the solid's shapes under the
        // given name.
        NonTerminal nt = new NonTerminal(name);
        PrimitiveGroup pgroup = new UniqueShapeGroup(name, shapeList);
        nt.setPrimitive(pgroup);

        return nt;

    }

    /**
    *
    * Builds a BSP-based Object3D from the shapes of the given group, in world coordinates.
    */

    public static Object3D constructObject3D(PrimitiveGroup pg, Color3f color, String fileOut) {
        Primitive shape = pg.getPrimitive();
        Object3D solid = new Object3D();
        Iterator cenum = shape.getAllChildren();

        //use a clone of each geometry
        while (cenum.hasNext()) {
            Shape3D shapeNode = (Shape3D) cenum.next();
            IndexedGeometryArray igeom2 = (IndexedGeometryArray) shapeNode.getGeometry();
            // The geometry is deep-cloned so that transforming the Object3D does not move the
            // shapes still in the scene. constructSolid makes no such clone.
            IndexedGeometryArray igeom = (IndexedGeometryArray) igeom2.cloneNodeComponent(true);
            Appearance shapeAppearance = shapeNode.getAppearance();
            solid.addShape(igeom, shapeAppearance);
        }

        // Move the solid into world coordinates, applying the group's local-to-world
        // transform and its own transform.

        Transform3D xform = new Transform3D();
        Transform3D xform2 = new Transform3D();
        pg.getLocalToVworld(xform);
        pg.getTransform(xform2);
        xform.mul(xform2);

        solid.transform(xform);

        return solid;
    }

    /**
    *
    * Wraps the shapes of a BSP-based Object3D in a new non-terminal symbol.
    */
    public static VariableSymbol constructSymbol(String name, Object3D solid, String fileOut) {
        List<Shape3D> shapeList = solid.getShapes();

        // Same wrapping as for a Solid, so callers treat both modeller results alike.
        NonTerminal nt = new NonTerminal(name);
        PrimitiveGroup pgroup = new UniqueShapeGroup(name, shapeList);
        nt.setPrimitive(pgroup);

        return nt;

    }

}
