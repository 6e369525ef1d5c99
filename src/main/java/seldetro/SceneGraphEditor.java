/*
 * Turns a tree of PrimitiveGroup nodes built by a Grammar into Java 3D scene graphs in three ways:
 * flattening every Primitive under one BranchGroup with its accumulated transform, merging
 * Primitives that share a name or appearance hash into one baked geometry per group, or rebuilding
 * the hierarchy with TransformGroup and BranchGroup nodes. createSceneGraph drives the flat path:
 * trimSceneGraph first detaches invisible groups, then flattenSceneGraph walks what remains and
 * tallies counts into a SceneGraphStatistics. The merge path needs mergeSimilarObjects to fill a
 * table of ObjGroup entries before mergeSceneGraph bakes and joins them. The source tree is
 * changed along the way, since UniqueShape children and hierarchy leaves are moved out of it
 * rather than copied. The getShapeDescriptors overloads and printLeaves only read the tree back as
 * descriptors or text.
 */
package seldetro;

import app.RenderFrame;
import app.Renderer;

import datastructures.j3d.surface.DynamicShape3D;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.IndexedTriangleArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;

import seldetro.j3d.Primitive;
import seldetro.j3d.UniqueShape;
import seldetro.lang.AttributesProvider;
import seldetro.lang.Grammar;
import seldetro.shapes.PrimitiveGroup;
import seldetro.shapes.ShapeDescriptor;

import utils.Java3DGeometryUtils;
import utils.Java3DUtils;

/**
 * Handles reducing the number of nodes in the Scene Graph and flattening the
 * graph if so desired.
 */
public class SceneGraphEditor
{

    /**
     * Counters filled by flattenSceneGraphRecursive: the plain fields count what each Primitive
     * reports about itself, and the s-prefixed fields count the IndexedTriangleArray actually put
     * into the scene.
     */
    public static class SceneGraphStatistics
    {
        public int numShape3Ds = 0;
        public int sNumShape3Ds = 0;
        public int numPolygons = 0;
        public int sNumPolygons = 0;
        public int numVertices = 0;
        public int sNumVertices = 0;
    }

    /**
     * Trimming must come before flattening, otherwise invisible groups would still get shapes in
     * rootBG; the flattened result is registered with the frame using the grammar name for all
     * three name arguments.
     */
    public static void createSceneGraph(Grammar g, PrimitiveGroup objGroup, RenderFrame canvasFrame, Renderer canvas3D)
    {
        BranchGroup rootBG = new BranchGroup();
        Java3DUtils.setStandardPermissions(rootBG);
        String grammarName = g.getName();

        //preprocessing for the scene graph: 
        //  remove all nodes that are not visible
        trimSceneGraph(objGroup);
        //flatten scenegaph
        SceneGraphStatistics statistics = flattenSceneGraph(rootBG, objGroup, new Transform3D());
        // Prints both counts so the Primitive's own figures can be compared with the stored
        // triangle array, for example 24 native vertices against 8 indexed vertices for a cube.
        System.out.println("Native Object consists of " + statistics.numShape3Ds + " shapes " + statistics.numPolygons + " polygons and " + statistics.numVertices + " vertices.");
        System.out.println("Compressed Object consists of " + statistics.sNumShape3Ds + " shapes " + statistics.sNumPolygons + " polygons and " + statistics.sNumVertices + " vertices.");
        // add the final scenegraph into the main canvas
        canvasFrame.addDataSet(grammarName, grammarName, grammarName, rootBG);
    }

    /**
     * This method computes the appropriate scenegraph statistics and builds the
     * flattended scenegraph. For each node in the scene graph, it applies and
     * transform the geometry according to the transform stack. If a geometry is
     * a unique shape which has no geometry, its children shapes are directly
     * attached to the scene graph. It is assumed that only leaf nodes can
     * have shapes associated with it.
     *
     * @param rootBG a new instacne of BranchGroup to which the transformed
     * geometries will be loaded to.
     */
    public static SceneGraphStatistics flattenSceneGraph(BranchGroup rootBG, PrimitiveGroup currentGroup, Transform3D currentTransform)
    {
        // A fresh statistics object per call, so counts from separate flattenings never add up.
        SceneGraphStatistics statistics = new SceneGraphStatistics();
        flattenSceneGraphRecursive(rootBG, currentGroup, currentTransform, statistics);
        return statistics;
    }

    /**
     * Bucket of shapes that share one key in mergeSimilarObjects: one TransformGroup per
     * Primitive, a parallel list of volumes in the same order, and the appearance later chosen for
     * the merged shape. As an inner class it needs an enclosing SceneGraphEditor, which is why the
     * merge methods are instance methods.
     */
    class ObjGroup
    {
        String name;
        Appearance appearance;
        ArrayList<TransformGroup> shapeTGs;
        ArrayList<Double> shapeVols;

        /**
         * Adds up the volumes of all members; a Primitive whose group could not report a volume
         * contributes 0.
         */
        public double volume()
        {
            double sum = 0;
            for (Double vol : shapeVols)
            {
                sum += vol;
            }

            return sum;
        }

        @Override
        public String toString()
        {
            // One table row matching the header printed in mergeSceneGraph: name, member count and
            // total volume to two decimals.
            return String.format("%20s | %20d | %18.2f", name, shapeTGs.size(), volume());
        }
    }

    /**
     * Bakes each group's per-Primitive transforms into copied triangle geometry and joins it into
     * one DynamicShape3D per group, so rootBG ends up with one TransformGroup per name or
     * appearance key. While doing so it prints a table of member counts and volumes per group,
     * followed by totals.
     */
    public SceneGraphStatistics mergeSceneGraph(BranchGroup rootBG, PrimitiveGroup currentGroup, Transform3D currentTransform, boolean byAppearance)
    {
        SceneGraphStatistics statistics = new SceneGraphStatistics();
        Map<Integer, ObjGroup> objectGroupTable = new HashMap<Integer, ObjGroup>();

        int totalObjs = 0;
        double totalVol = 0;

        // Fills the table before anything is merged; the loop below only reads what this call
        // collected.
        mergeSimilarObjects(objectGroupTable, currentGroup, currentTransform, byAppearance);
        System.out.println("===================================================================");
        System.out.println("                        Scene statistics:");
        System.out.println("===================================================================");
        System.out.printf("%20s | %20s | %20s\n", "Name", "Number", "Volume");

        // HashMap iteration order is unspecified, so the printed rows and the order of children in
        // rootBG can change between runs.
        Iterator<Integer> iter = objectGroupTable.keySet().iterator();
        while (iter.hasNext())
        {
            Integer hash = iter.next();
            ObjGroup objGroup = objectGroupTable.get(hash);

            ArrayList<IndexedTriangleArray> geometries = new ArrayList<IndexedTriangleArray>();
            // Cleared here and then set to the first non-null appearance found among the group's
            // shapes, so a group whose shapes all lack an appearance gets a null appearance.
            objGroup.appearance = null;

            System.out.println(objGroup);

            totalObjs += objGroup.shapeTGs.size();
            totalVol += objGroup.volume();

            for (TransformGroup tg : objGroup.shapeTGs)
            {
                // The member's accumulated world transform, which is baked into the vertex data so
                // the merged shape can sit under an identity TransformGroup.
                Transform3D transformVal = new Transform3D();
                tg.getTransform(transformVal);

                Iterator childEnum = tg.getAllChildren();
                while (childEnum.hasNext())
                {
                    Shape3D shape = (Shape3D) childEnum.next();
                    Appearance shapeAppearance = shape.getAppearance();

                    if (objGroup.appearance == null && shapeAppearance != null)
                    {
                        objGroup.appearance = shapeAppearance;
                    }

                    Iterator geomEnum = shape.getAllGeometries();
                    while (geomEnum.hasNext())
                    {
                        Geometry geom = (Geometry) geomEnum.next();

                        if (geom instanceof IndexedTriangleArray)
                        {
                            // A deep clone, so rewriting coordinates and normals leaves the
                            // geometry held by the original shapes untouched.
                            IndexedTriangleArray itris = (IndexedTriangleArray) geom.cloneNodeComponent(true);

                            //update vertex data
                            float[] pts = Java3DGeometryUtils.getFloatData("coordinates", itris);
                            Point3f pt = new Point3f();
                            // Coordinates are packed x, y, z, so a 24-float array holds 8 points;
                            // each is moved into world space, and a transform that scales by 2
                            // takes (1, 0, 0) to (2, 0, 0).
                            for (int ptIdx = 0; ptIdx < pts.length / 3; ptIdx++)
                            {
                                pt.x = pts[ptIdx * 3];
                                pt.y = pts[ptIdx * 3 + 1];
                                pt.z = pts[ptIdx * 3 + 2];
                                transformVal.transform(pt);
                                pts[ptIdx * 3] = pt.x;
                                pts[ptIdx * 3 + 1] = pt.y;
                                pts[ptIdx * 3 + 2] = pt.z;
                            }
                            Java3DGeometryUtils.setFloatData("coordinates", pts, itris);

                            //update normals
                            float[] normals = Java3DGeometryUtils.getFloatData("normals", itris);
                            Vector3f normal = new Vector3f();
                            // Scale is forced to 1 so normals are only rotated and keep their
                            // length; without this a scale of 2 would double every normal and
                            // change the lighting.
                            transformVal.setScale(1);
                            for (int normIdx = 0; normIdx < normals.length / 3; normIdx++)
                            {
                                normal.x = normals[normIdx * 3];
                                normal.y = normals[normIdx * 3 + 1];
                                normal.z = normals[normIdx * 3 + 2];
                                transformVal.transform(normal);
                                normals[normIdx * 3] = normal.x;
                                normals[normIdx * 3 + 1] = normal.y;
                                normals[normIdx * 3 + 2] = normal.z;
                            }
                            Java3DGeometryUtils.setFloatData("normals", normals, itris);
                            // Reloads the full transform, including scale, because setScale above
                            // changed transformVal and the next geometry of the same member needs
                            // the original.
                            tg.getTransform(transformVal);

                            //add to the object group list;
                            geometries.add(itris);
                        }
                    }
                }
            }

            //add all objects to the scene               
            IndexedGeometryArray[] igeoms = geometries.toArray(
                    new IndexedGeometryArray[0]);

            // Joins all baked triangle arrays of the group into one indexed geometry; when it
            // returns null no shape is added for this group.
            IndexedGeometryArray newTris = Java3DGeometryUtils.mergeGeometries(igeoms);
            if (newTris != null)
            {
                DynamicShape3D newShape = new DynamicShape3D();
                Java3DUtils.setStandardPermissions(newShape);
                newShape.setGeometry(newTris);
                Appearance ap = objGroup.appearance;
                newShape.setAppearance(ap);
                //add to the scene graph
                TransformGroup myTG = new TransformGroup();
                // The group name doubles as node name and user data, matching how single shapes
                // are labelled elsewhere in this class.
                myTG.setName(objGroup.name);
                myTG.setUserData(objGroup.name);
                Java3DUtils.setStandardPermissions(myTG);
                myTG.addChild(newShape);
                rootBG.addChild(myTG);
            }
        }
        System.out.println("===================================================================");
        System.out.printf("%20s | %20d | %18.2f\n", "Totals", totalObjs, totalVol);
        System.out.println("===================================================================");
        return statistics;
    }

    /**
     * Walks the PrimitiveGroup tree depth first, composing transforms on the way down, and files
     * every Primitive into the ObjGroup for its key, creating the entry on first sight. The key is
     * the hash of the group name, or an appearance hash from CacheManager when byAppearance is
     * true, so two different names with equal string hashes share one entry.
     */
    void mergeSimilarObjects(Map<Integer, ObjGroup> objGroupMap, PrimitiveGroup currentGroup, Transform3D currentTransform, boolean byAppearance)
    {

        // A copy of the parent transform, so multiplying in this group's own transform leaves the
        // caller's value unchanged for its other children.
        Transform3D xform = new Transform3D();
        xform.set(currentTransform);
        Transform3D tmpxform = new Transform3D();
        currentGroup.getTransform(tmpxform);
        xform.mul(tmpxform);

        Iterator<Node> childEnum = currentGroup.getAllChildren();
        while (childEnum.hasNext())
        {
            Node childGroup = childEnum.next();

            if (childGroup instanceof PrimitiveGroup)
            {
                mergeSimilarObjects(objGroupMap, (PrimitiveGroup) childGroup, xform, byAppearance);
            }
            else if (childGroup instanceof Primitive)
            {
                // The TransformGroup constructor copies xform, so each Primitive keeps the world
                // transform it had when it was reached.
                TransformGroup myTG = new TransformGroup(xform);
                myTG.setName(currentGroup.getName());
                myTG.setUserData(currentGroup.getName());
                Java3DUtils.setStandardPermissions(myTG);

                int hash;

                if (byAppearance)
                {                    
                   // The appearance is taken from the enclosing group, not from the Primitive
                   // itself.
                   hash = CacheManager.getAppearanceHash(currentGroup.getAppearance());
                }
                else
                {
                    hash = currentGroup.getName().hashCode();
                }

                ObjGroup shapeGroup = objGroupMap.get(hash);

                if (shapeGroup == null)
                {
                    shapeGroup = new ObjGroup();
                    shapeGroup.shapeTGs = new ArrayList<TransformGroup>();
                    shapeGroup.shapeVols = new ArrayList<Double>();
                    shapeGroup.appearance = null;
                    shapeGroup.name = currentGroup.getName();
                    objGroupMap.put(hash, shapeGroup);
                }

                ArrayList<TransformGroup> shapeTGList = shapeGroup.shapeTGs;
                // The volume comes from the Primitive's parent group; if that group cannot compute
                // one, 0 is recorded so shapeVols stays the same length as shapeTGs.
                PrimitiveGroup pg = (PrimitiveGroup) childGroup.getParent();
                try
                {
                    shapeGroup.shapeVols.add(pg.getVolume());
                }
                catch (UnsupportedOperationException ex)
                {
                    shapeGroup.shapeVols.add(0d);
                }
                //TODO: clean this up
                if (!(childGroup instanceof UniqueShape)) /* create a new shape group */
                {
                    Primitive myShape = (Primitive) childGroup;
                    //Geometry info
                    IndexedTriangleArray itris = myShape.getIndexedTriangleArray();
                    Java3DUtils.setStandardPermissions(itris);
                    //Scene graph setup
                    DynamicShape3D newShape = new DynamicShape3D();
                    Java3DUtils.setStandardPermissions(newShape);
                    newShape.setGeometry(itris);
                    Appearance ap = myShape.getAppearance();
                    newShape.setAppearance(ap);
                    myTG.addChild(newShape);
                    shapeTGList.add(myTG);
                }
                else /*we are dealing with the case of unique shape with multiple geometry leaves -- store multiple shapes*/
                {
                    UniqueShape myShape = (UniqueShape) childGroup;
                    Iterator ushapes = myShape.getAllChildren();
                    // The children are detached before being added to myTG, because a Java 3D node
                    // can have only one parent and adding a node that still has one is refused.
                    myShape.removeAllChildren();
                    while (ushapes.hasNext())
                    {
                        Shape3D nextShape = (Shape3D) ushapes.next();
                        Java3DUtils.setStandardPermissions(nextShape);
                        myTG.addChild(nextShape);
                    }
                    shapeTGList.add(myTG);
                }
            }
        }
    }

    /**
     * This method computes the appropriate scenegraph statistics and builds the
     * flattended scenegraph. For each node in the scene graph, it applies and
     * transform the geometry according to the transform stack. If a geometry is
     * a unique shape which has no geometry, its children shapes are directly
     * attached to the scene graph. It is assumed that only leaf nodes can
     * have shapes associated with it.
     *
     * @param rootBG a new instacne of BranchGroup to which the transformed
     * geometries will be loaded to.
     * @param statistics object in which the statistics will be stored.
     */
    public static void flattenSceneGraphRecursive(BranchGroup rootBG, PrimitiveGroup currentGroup, Transform3D currentTransform, SceneGraphStatistics statistics)
    {
        // Same composition as in mergeSimilarObjects: parent world transform times this group's
        // local transform, kept in a copy so sibling subtrees are not affected.
        Transform3D xform = new Transform3D();
        xform.set(currentTransform);
        Transform3D tmpxform = new Transform3D();
        currentGroup.getTransform(tmpxform);
        xform.mul(tmpxform);

        Iterator<Node> childEnum = currentGroup.getAllChildren();
        while (childEnum.hasNext())
        {
            Node childGroup = childEnum.next();

            if (childGroup instanceof PrimitiveGroup)
            {
                flattenSceneGraphRecursive(rootBG, (PrimitiveGroup) childGroup, xform, statistics);
            }
            else if (childGroup instanceof Primitive) /* create a new shape group */
            {
                // Every Primitive gets its own TransformGroup directly under rootBG with the full
                // accumulated transform, so the result is flat, with one level of TransformGroups
                // however deep the source tree was.
                TransformGroup myTG = new TransformGroup(xform);
                myTG.setName(currentGroup.getName());
                myTG.setUserData(currentGroup.getName());
                Java3DUtils.setStandardPermissions(myTG);
                rootBG.addChild(myTG);

                //TODO: clean this up
                if (!(childGroup instanceof UniqueShape))
                {
                    Primitive myShape = (Primitive) childGroup;
                    //Geometry info
                    IndexedTriangleArray itris = myShape.getIndexedTriangleArray();
                    Java3DUtils.setStandardPermissions(itris);

                    //STATS
                    statistics.numShape3Ds++;
                    // Native counts come from the Primitive's own figures, while the s-counts
                    // below come from the index buffer, where every 3 indices make one triangle,
                    // so 36 indices give 12 triangles.
                    statistics.numPolygons += myShape.getNumTriangles();
                    statistics.numVertices += myShape.getNumVertices();
                    statistics.sNumShape3Ds++;
                    statistics.sNumPolygons += itris.getIndexCount() / 3;
                    statistics.sNumVertices += itris.getVertexCount();

                    //Scene graph setup
                    DynamicShape3D newShape = new DynamicShape3D();
                    Java3DUtils.setStandardPermissions(newShape);
                    newShape.setGeometry(itris);
                    Appearance ap = myShape.getAppearance();
                    newShape.setAppearance(ap);
                    myTG.addChild(newShape);
                }
                else /*we are dealing with the case of unique shape with multiple geometry leaves -- store multiple shapes*/
                {
                    // A UniqueShape has no single triangle array; its ready-made Shape3D children
                    // are moved under the TransformGroup instead, and they add nothing to the
                    // statistics.
                    UniqueShape myShape = (UniqueShape) childGroup;
                    Iterator ushapes = myShape.getAllChildren();
                    myShape.removeAllChildren();
                    while (ushapes.hasNext())
                    {
                        Shape3D nextShape = (Shape3D) ushapes.next();
                        Java3DUtils.setStandardPermissions(nextShape);
                        myTG.addChild(nextShape);
                    }
                }
            }
        }
    }

    /**
     * Remove all visually invisible nodes (Group nodes too).
     */
    public static void trimSceneGraph(PrimitiveGroup node)
    {
        //remove all visually invisible nodes (Group nodes too)
        if (!node.isVisible())
        {
            // An invisible node is cut from its parent together with its whole subtree, so none of
            // its descendants are visited or flattened later.
            Group parent = (Group) node.getParent();
            parent.removeChild(node);
            return;
        }

        if (!node.hasTerminalChild()) //we only recurse if the node does not point to a leaf
        {
            // Only PrimitiveGroup children are followed; other child nodes are left as they are.
            Iterator<Node> childEnum = node.getAllChildren();
            while (childEnum.hasNext())
            {
                Node childGroup = childEnum.next();
                if (childGroup instanceof PrimitiveGroup)
                {
                    trimSceneGraph((PrimitiveGroup) childGroup);
                }
            }
        }
    }

    /**
     * Unlike flattening, this keeps the hierarchy: each PrimitiveGroup becomes a TransformGroup,
     * with a BranchGroup for its children. The Primitive node itself is moved there from its
     * group, since a node has one parent; its geometry is not copied.
     */
    public void addShape(BranchGroup rootBG, PrimitiveGroup currentGroup)
    {

        // An invisible group is skipped along with all of its descendants, and rootBG gets nothing
        // for it.
        if (!currentGroup.isVisible())
        {
            return;
        }
        Transform3D xform = new Transform3D();
        currentGroup.getTransform(xform);
        TransformGroup myTG = new TransformGroup(xform);

        // The transform is still used unchanged; the check only prints a message when its scale is
        // not exactly 1.
        if (xform.getScale() != 1.0)
        {
            System.out.println("Scale ERROR!");
        }

        rootBG.addChild(myTG);

        if (currentGroup.hasTerminalChild())
        {
            Primitive myShape = currentGroup.getPrimitive();
            // The Primitive is removed from its group before being added to myTG because it can
            // have only one parent, which leaves the source group without its leaf.
            currentGroup.removeChild(myShape);
            myTG.addChild(myShape);
        }
        else
        {
            BranchGroup myBG = new BranchGroup();
            myTG.addChild(myBG);
            addChildrenShapes(myBG, currentGroup);
        }
    }

    /**
     * Recursive half of addShape: each visible child becomes a TransformGroup under myBG and is
     * either given its moved Primitive or gets a nested BranchGroup that is filled in the same
     * way. Every child is cast to PrimitiveGroup, so any other child type makes the cast fail.
     */
    public void addChildrenShapes(BranchGroup myBG, PrimitiveGroup myGroup)
    {
        Iterator<Node> primitiveEnum = myGroup.getAllChildren();
        // One Transform3D is reused for all children; this is only possible because the
        // TransformGroup constructor copies the value it is given.
        Transform3D xform = new Transform3D();

        while (primitiveEnum.hasNext())
        {
            PrimitiveGroup childGroup = (PrimitiveGroup) primitiveEnum.next();

            if (!childGroup.isVisible())
            {
                continue;
            }

            childGroup.getTransform(xform);
            TransformGroup childTG = new TransformGroup(xform);

            if (xform.getScale() != 1.0)
            {
                System.out.println("Scale ERROR!");
            }
            myBG.addChild(childTG);

            if (childGroup.hasTerminalChild())
            {
                Primitive childShape = childGroup.getPrimitive();
                childGroup.removeChild(childShape);
                childTG.addChild(childShape);
            }
            else
            {
                BranchGroup childBG = new BranchGroup();
                childTG.addChild(childBG);
                addChildrenShapes(childBG, childGroup);
            }
        }
    }

    /**
     * Get a list of shapedescriptors for all primitive leaves in the tree
     * starting at root.
     */
    public static ArrayList<ShapeDescriptor> getShapeDescriptors(Group root)
    {
        // With maxLevel -1 the level cut-off is off, so only Primitive leaves produce descriptors
        // unless getAllLevels is set.
        return getShapeDescriptors(root, false);
    }

    public static ArrayList<ShapeDescriptor> getShapeDescriptors(Group root, boolean getAllLevels)
    {
        ArrayList<ShapeDescriptor> lst = new ArrayList<ShapeDescriptor>();
        // Results are appended to one shared list during the recursion and returned once the whole
        // tree has been walked.
        getShapeDescriptors(root, lst, -1, getAllLevels);
        return lst;
    }

    /**
     * Get a list of shapedescriptors for the tree starting at root, recursively
     * traverse the tree until level is found.
     */
    public static ArrayList<ShapeDescriptor> getShapeDescriptors(Group root, int maxLevel)
    {
        // Method nodes at depth maxLevel or deeper produce a descriptor and stop the descent
        // there, so with maxLevel 1 a method node at depth 1 is reported and its subtree is
        // skipped.
        return getShapeDescriptors(root, maxLevel, false);
    }

    public static ArrayList<ShapeDescriptor> getShapeDescriptors(Group root, int maxLevel, boolean getAllLevels)
    {
        ArrayList<ShapeDescriptor> lst = new ArrayList<ShapeDescriptor>();
        getShapeDescriptors(root, lst, maxLevel, getAllLevels);
        return lst;
    }

    private static void getShapeDescriptors(
            Group root,
            ArrayList<ShapeDescriptor> lst,
            int maxLevel,
            boolean getAllLevels)
    {
        // A Primitive leaf is described by its parent group: label, class name, path, depth and
        // parameters all come from the parent, and only the transform is read from the leaf
        // itself.
        if (root instanceof Primitive)
        {
            ShapeDescriptor desc = new ShapeDescriptor();
            Transform3D t = new Transform3D();
            root.getLocalToVworld(t);
            desc.transform = t;

            PrimitiveGroup parent = (PrimitiveGroup) root.getParent();
            desc.label = parent.getName();
            desc.type = parent.getClass().getSimpleName();
            desc.path = parent.getPath();
            desc.level = parent.getDepth();
            // The parameter map is wrapped read-only, so holders of the descriptor cannot change
            // the map through it.
            desc.params = Collections.unmodifiableMap(parent.getShapeParams());

            lst.add(desc);
        }
        else
        {

            // Any node that is not a Primitive is assumed to be a PrimitiveGroup, and a node that
            // is neither fails this cast.
            if (((PrimitiveGroup) root).isMethod())
            {
                //we can assume that it cannot be a primitive                
                int level = ((PrimitiveGroup) root).getDepth();
                // Example: with maxLevel 2 and getAllLevels false, a method node at depth 3 is
                // recorded and the walk returns, while one at depth 1 is passed over and its
                // children are searched. With getAllLevels true, every method node is recorded and
                // the walk goes on.
                if (getAllLevels || ((maxLevel > -1 && level >= maxLevel)))
                {
                    ShapeDescriptor desc = new ShapeDescriptor();
                    Transform3D t = new Transform3D();
                    root.getLocalToVworld(t);
                    desc.transform = t;

                    // The label, type, path and parameters describe the method node itself.
                    desc.label = ((PrimitiveGroup)root).getName();
                    desc.type = root.getClass().getSimpleName();
                    desc.path = ((PrimitiveGroup)root).getPath();
                    desc.level = level;
                    desc.params = Collections.unmodifiableMap(((PrimitiveGroup)root).getShapeParams());

                    lst.add(desc);
                    // Returning here keeps descendants from also being reported, so each branch
                    // yields at most one descriptor at the cut-off level.
                    if (!getAllLevels)
                    {
                        return;
                    }
                }
            }

            Iterator<Node> childEnum = root.getAllChildren();
            while (childEnum.hasNext())
            {
                // Every child is cast to Group, so a non-Group child such as a bare Shape3D would
                // make the cast fail.
                Group childGroup = (Group) childEnum.next();
                getShapeDescriptors(childGroup, lst, maxLevel, getAllLevels);
            }
        }
    }

    /**
     * Print all leaf nodes in the subtree starting with root.
     */
    public static void printLeaves(Group root, PrintWriter out)
    {
        // For each Primitive leaf it writes the world transform inside braces, followed by the
        // parent group's own toString text.
        if (root instanceof Primitive)
        {
            Transform3D t = new Transform3D();
            root.getLocalToVworld(t);
            out.append("{\n");
            out.append(t.toString());
            out.append("}\n");
            Group parent = (Group) root.getParent();
            out.append(parent.toString());
        }
        else
        {
            // Non-leaf nodes produce no output themselves; they are only descended into, in child
            // order.
            Iterator<Node> childEnum = root.getAllChildren();
            while (childEnum.hasNext())
            {
                Group childGroup = (Group) childEnum.next();
                printLeaves(childGroup, out);
            }
        }
    }

    /**
     * Command-line entry point: loads a grammar from the first argument or from a built-in default
     * path, runs it on standard input and prints the shape descriptors found at level 1.
     */
    public static void main(String[] args)
    {
        PrintWriter outputWriter = null;
        try
        {
            outputWriter = new PrintWriter(System.out, true);

            String path = args.length > 0 ? args[0] : "/home/user/Documents/fall2011/cvpr2012/GrammarEstimator/data/grammars/psm/Facade.psm";
            Grammar g = Grammar.load(path, outputWriter);
            AttributesProvider provider = new AttributesProvider();
            // The provider is attached before run, so parameters gathered while the grammar runs
            // are stored in it.
            g.setAttributesProvider(provider);
            g.run(System.in, outputWriter);

            // Level 1 reports each method node at depth 1 or deeper once, at the first such node
            // on each branch, together with any Primitive leaves reached before such a node.
            ArrayList<ShapeDescriptor> lst = SceneGraphEditor.getShapeDescriptors(g.getRootPrimitive(), 1);

            provider.getFlattenedParams();
            System.out.println(lst);

        }
        catch (Exception ex)
        {
            // Any failure while loading or running is printed as a stack trace rather than being
            // passed on, so main returns normally.
            ex.printStackTrace();
        }
        finally
        {
            if (outputWriter != null)
            {
                // The writer wraps System.out, so closing it here also closes standard output for
                // the rest of the process.
                outputWriter.close();
            }
        }
    }
}
