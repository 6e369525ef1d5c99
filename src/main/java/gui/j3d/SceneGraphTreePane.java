/*
 * Mirrors a Java 3D scene graph as a Swing JTree inside a scrolling panel. A build starts either
 * from every branch graph of every Locale of a VirtualUniverse or from one BranchGroup, and
 * traverseTree then recurses through readable Group children. It uses createGraphNode to label
 * tree nodes and viewType to decide which nodes appear and which are folded into their parent. The
 * labelType and viewType values are read only while nodes are created, so they must be set before
 * a build to take effect. Selection works both ways: tree selections are printed along with their
 * subtrees, and selectTreePaneNode selects the tree node that holds a given Group.
 */
package gui.j3d;

import app.Renderer;

import datastructures.SelectedPatchBranchGroup;
import datastructures.j3d.surface.DynamicShape3D;

import gui.GeometricIconGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Leaf;
import org.jogamp.java3d.Light;
import org.jogamp.java3d.Locale;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.SceneGraphObject;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.VirtualUniverse;
import org.jogamp.vecmath.Color3f;

import view.ViewBranchGroup;

public class SceneGraphTreePane extends JPanel implements TreeSelectionListener {

    /**
     * Label modes are matched by equality in createGraphNode's switch, not combined as bit flags;
     * any other value falls back to class-name labels.
     */
    public static final int LABELNODES_BYCLASS = 1;
    public static final int LABELNODES_BYUSERDATA = 2;
    public static final int LABELNODES_BYCLASS_AND_USERDATA = 4;

    /**
     * View modes read by traverseTree; each one decides which scene nodes get their own tree node
     * and which are folded into their parent's.
     */
    public static final int VIEWTYPE_ALL = 1;
    public static final int VIEWTYPE_LEAFANDPARENT = 2;
    public static final int VIEWTYPE_ALLUSERDATA = 3;
    public static final int VIEWTYPE_CAMERA_LIGHT_OTHER = 4;

    protected JTree tree;
    private int labelType;
    /**
     * Stored and returned by its accessors only; no tree-building code here reads it.
     */
    private boolean showUnreachableNodes = true;
    protected SceneGraphTreeNode root;
    private DefaultTreeModel treeModel;
    // tree View style
    protected int viewType;

    /**
     * Sets the defaults (camera/light/other view, class labels) and an empty root, so the tree
     * starts with no scene content. For width 300 and height 600, the scroll pane's minimum size
     * is 300x200 and its preferred size is 300x300.
     */
    public SceneGraphTreePane(int width, int height) {
        super(new BorderLayout());
        this.viewType = VIEWTYPE_CAMERA_LIGHT_OTHER;
        this.labelType = LABELNODES_BYCLASS;
        root = new SharpSceneGraphTG("Java3D SceneGraph Root",null);
        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // The pane reports the selections of its own tree.
        tree.addTreeSelectionListener(this);
        //Create the scroll pane and add the tree to it.
        JScrollPane treeView = new JScrollPane(tree);

        Dimension minimumSize = new Dimension(width,height/3);
        Dimension preferredSize = new Dimension(width,height/2);
        treeView.setPreferredSize(preferredSize);
        treeView.setMinimumSize(minimumSize);
        //Add the scroll pane to this panel.
        add(treeView);
    }

    /**
     * The colour renderer is installed before the tree is filled, and updateTree also expands
     * every row.
     */
    public SceneGraphTreePane(VirtualUniverse universe3D,  int width, int height) {
        this(width,height);
        addMaterialRenderer();
        updateTree(universe3D);
    }

    /**
     * Builds one branch under the root with the default view and label types and the stock cell
     * renderer; unlike updateTree, it does not expand the rows.
     */
    SceneGraphTreePane(BranchGroup subGraph,  int width, int height) {
        this(width,height);
        SceneGraphTreeNode subGraphNode = createGraphNode(subGraph);
        root.add(subGraphNode);
        traverseTree(subGraphNode, subGraph);
    }

    public Image makeIcon(int width, int height) {
        return null;
    }

        // Example of a renderer class which draws the icon and then the text
    class SceneGraphTreeRenderer  extends JLabel implements TreeCellRenderer
    {
        /** Creates a new instance of TreeRenderer */
        public SceneGraphTreeRenderer() {
            super();
            setOpaque(true);
        }

        /**
         * Builds the cell's text and icon in stages, and later stages overwrite earlier ones. Text
         * starts from the node's toString, a String user object is appended to it, and a
         * SelectedPatchBranchGroup replaces it outright. The same JLabel is returned for every
         * cell.
         */
        public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean sel, boolean expanded, boolean leaf, 
        int row, boolean hasFocus)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

            // Look-and-feel icons are the fallback; a BranchGroup with coloured shapes or a
            // DynamicShape3D replaces this icon below.
            if (leaf)
                setIcon(UIManager.getIcon("Tree.leafIcon"));
            else
                if (expanded)
                    setIcon(UIManager.getIcon("Tree.openIcon"));
                else
                    setIcon(UIManager.getIcon("Tree.closedIcon"));

            Object obj = node.getUserObject();
            String textStr = "";
            textStr += value.toString();
            if (obj != null)
            {
                if (obj instanceof String)
                {
                    textStr += obj.toString();
                }
		if(obj instanceof BranchGroup)
                {
                    BranchGroup shapeBG = (BranchGroup)obj;
                    // Each element of the returned Vector that is a Shape3D with a GeometryArray
                    // carrying per-vertex COLOR_3 sets the icon, so when several qualify the last
                    // one in the Vector decides the colour.
                    Vector shapeVector = Renderer.saveGroup(shapeBG);
                    for (int i = 0; i < shapeVector.size(); i++)
                    {
                        Object objNode = shapeVector.elementAt(i);
                        if (objNode instanceof Shape3D)
                        {
                            Geometry geo =  ((Shape3D)objNode).getGeometry();
                            if (geo instanceof GeometryArray)
                            {
                                GeometryArray geom = (GeometryArray)geo;

                                boolean hasColor = (geom.getVertexFormat() & GeometryArray.COLOR_3) == GeometryArray.COLOR_3;
                                if (hasColor)
                                {
                                    // By-reference geometry has to be read through its colour
                                    // array, while other geometry allows the getColor accessor;
                                    // both paths take the first vertex's colour.
                                    if ((geom.getVertexFormat() & GeometryArray.BY_REFERENCE) == GeometryArray.BY_REFERENCE)
                                    {
                                        // The first three floats are the red, green and blue of
                                        // vertex 0; for example, 1.0, 0.0, 0.0 gives a red square
                                        // icon.
                                        float[] colors = geom.getColorRefFloat();
                                        setIcon(GeometricIconGenerator.makeSquareImageIcon(new Color(colors[0],colors[1],colors[2])));
                                    }
                                    else
                                    {
                                        Color3f color3f = new Color3f();
                                        geom.getColor(0, color3f);
                                        setIcon(GeometricIconGenerator.makeSquareImageIcon(new Color(color3f.x,color3f.y,color3f.z)));
                                    }
                                }
                            }
                        }
                    }
                    // The patch label discards everything built so far: a patch index of 3 shows
                    // just "Selected Patch 3".
                    if (obj instanceof SelectedPatchBranchGroup)
                    {
                        int patchIndex = ((SelectedPatchBranchGroup)obj).getPatchIndex();
                        textStr = "Selected Patch " + patchIndex;
                    }
                }
                // A DynamicShape3D gets its text appended again after the node's own toString, and
                // its own icon replaces any icon set earlier.
                if (obj instanceof DynamicShape3D)
                {
                    DynamicShape3D dynShape3D = (DynamicShape3D)obj;
                    textStr += obj.toString();
                    setIcon(dynShape3D.getImageIcon());
                }
            }
            // Colours are set on every call because the single label is reused for all cells and
            // would otherwise keep the previous cell's state.
            if (sel)
            {
                setForeground(UIManager.getColor("Tree.selectionForeground"));
                setBackground(UIManager.getColor("Tree.selectionBackground"));
            }
            else
            {
                setForeground(UIManager.getColor("Tree.textForeground"));
                setBackground(UIManager.getColor("Tree.textBackground"));
            }

            setText(textStr);
            return (this);
        }
    }

    /**
     * The generated icon serves only as a check; it is not handed to the renderer. When it is
     * null, the tree keeps its default renderer and a message goes to standard error.
     */
    public void addMaterialRenderer() {
        ImageIcon leafIcon = GeometricIconGenerator.makeImageIcon();
        if (leafIcon != null) {
            SceneGraphTreeRenderer renderer = new SceneGraphTreeRenderer();
            tree.setCellRenderer(renderer);
        } else {
            System.err.println("Leaf icon missing; using default.");
        }
    }

    public void addTreeMouseListener(MouseListener mlistener) {
        tree.addMouseListener(mlistener);
    }

    public void addTreeSelectionListener(TreeSelectionListener tsl) {
        tree.addTreeSelectionListener(tsl);
    }

    public void expandAll(JTree tree) {

        // getRowCount is read again on each pass, and expanding a row adds its children as new
        // rows, so the loop reaches nested rows and expands the whole tree.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * Rebuilds from scratch: the old nodes are removed first, then each branch graph becomes a
     * direct child of the root and is filled by traverseTree.
     */
    public void updateTree(VirtualUniverse universe3D) {
        clearTree();

        // Locales and branch graphs are visited in iterator order, which sets the order of the
        // top-level tree nodes.
        Iterator localeIterator = universe3D.getAllLocales();

        while (localeIterator.hasNext()) {
            Locale thisLocale = (Locale)localeIterator.next();
            Iterator groupIterator = thisLocale.getAllBranchGraphs();
            while (groupIterator.hasNext()) {
                BranchGroup curGroup = (BranchGroup)groupIterator.next();
                SceneGraphTreeNode treeNode = createGraphNode(curGroup);
                // add Branch Group node to tree root node
                root.add(treeNode);
                // recursively add children of the BG node to the treeNode
                traverseTree(treeNode, curGroup);
            }
        }
        // Expansion happens after every branch graph has been added, so it covers all of them.
        expandAll(tree);
    }

    public void clearTree() {
        // A depth-first enumeration gives children before their parents, so each node is emptied
        // and detached from the bottom up; the root has no parent, so it stays in place.
        Enumeration nodes = root.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            SceneGraphTreeNode node = (SceneGraphTreeNode)nodes.nextElement();
            node.removeAllChildren();
            node.removeFromParent();
        }

        // The tree model is only told about the change here, so the JTree redraws once with the
        // emptied tree.
        treeModel.reload();
    }

    /**
     * Looks only at direct children. It returns false when the group does not allow child reads,
     * even if leaves are present, and that in turn decides what traverseTree folds away.
     */
    public boolean hasLeafChild(Group groupNode) {
        if (groupNode.getCapability(Group.ALLOW_CHILDREN_READ)) {
            Iterator children = groupNode.getAllChildren();
            while (children.hasNext()) {
                Node childNode = (Node)children.next();
                if (childNode instanceof Leaf) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Labels a scene object and wraps it in a tree node whose user object is the object itself.
     * Any object whose user data is not a ViewBranchGroup is cast to Node, so it must be a Node.
     */
    public SceneGraphTreeNode createGraphNode(SceneGraphObject obj) {
        String nodeStr = null;
        Object objData = obj.getUserData();

        String userdataStr = null;
        if (objData != null) {
            userdataStr = objData.toString();
        }

        // For example, "class org.jogamp.java3d.BranchGroup" becomes "BranchGroup"; classes
        // outside that package keep their full package name.
        String classStr = obj.getClass().toString();
        classStr = classStr.replaceAll("class ","");
        classStr = classStr.replaceAll("org.jogamp.java3d.","");

        // With user data "terrain" on a BranchGroup, BYUSERDATA gives "terrain" and
        // BYCLASS_AND_USERDATA gives "BranchGroup terrain"; with no user data, both fall back to
        // "BranchGroup".
        switch (labelType) {
            case LABELNODES_BYUSERDATA:
                if (userdataStr == null) {
                    nodeStr = classStr;
                } else {
                    nodeStr = userdataStr;
                }
                break;
            case LABELNODES_BYCLASS_AND_USERDATA:
                if (userdataStr == null) {
                    nodeStr = classStr;
                } else {
                    nodeStr = classStr + " " + userdataStr;
                }
                break;
            default:
                // LABELNODES_BYCLASS
                nodeStr = classStr;
                break;
        }
        SceneGraphTreeNode objNode = null;
        // The camera kind is chosen by the user data holding a ViewBranchGroup, not by the type of
        // the object itself.
        if (objData instanceof ViewBranchGroup) {
            objNode = new SharpSceneGraphCamera(nodeStr,(ViewBranchGroup) objData );
            objNode.setUserObject(obj);
        } else {
            objNode = new SharpSceneGraphBG(nodeStr, (Node) obj);
            objNode.setUserObject(obj);
        }
        return objNode;
    }

    public void setShowUnreachableNodes(boolean value) {
        showUnreachableNodes = value;
    }

    public boolean getShowUnreachableNodes() {
        return showUnreachableNodes;
    }

    public void setViewType(int value) {
        viewType = value;
    }

    public int getViewType() {
        return viewType;
    }

    public void setLabelType(int value) {
        labelType = value;
    }

    public int getLabelType() {
        return labelType;
    }

    /**
     * Called for every selection change, including ones made by selectTreePaneNode; it only prints
     * the selected paths and their subtree contents and changes nothing.
     */
    public void valueChanged(TreeSelectionEvent e) {

        TreePath[] selectedPath = tree.getSelectionPaths();
        if (selectedPath != null)
        {
            for (int i = 0; i < selectedPath.length; i++)
            {
                System.out.println("selectedPath[" + i + "] = " + selectedPath[i]);
                Object[] path = selectedPath[i].getPath();
                // only the last element of the path is visited
                for (int j = path.length-1; j < path.length; j++)
                {
                    SceneGraphTreeNode node = (SceneGraphTreeNode) path[j];
                    // report all nodes that are in the subtree of this node
                    Object nodeInfo = node.getUserObject();
                    if (nodeInfo != null)
                    {
                        System.out.println("Path[" + i + "],element[" + j + "] = " + nodeInfo.getClass().toString());
                    }
                    selectAllChildren(node);
                }
            }
        }
    }

    /**
     * Walks the whole subtree below the node depth first and prints the class of each node's user
     * object; despite its name, it changes no selection.
     */
    public void selectAllChildren(SceneGraphTreeNode node)
    {
        Enumeration children = node.children();
        while(children.hasMoreElements())
        {
           SceneGraphTreeNode newNode = (SceneGraphTreeNode) children.nextElement();
           if (newNode != null)
           {
               Object nodeInfo = newNode.getUserObject();
               System.out.println("Selected child in subgraph = " + nodeInfo.getClass().toString());
           }
           if (newNode.isLeaf() == false)
           {
               selectAllChildren(newNode);
           }
        }
    }

    public void clearSelection()
    {
        tree.clearSelection();
    }
    
    /**
     * Compares by identity, so only the exact Group instance that went into a tree node will
     * match.
     */
    public void selectTreePaneNode(Group node)
    {
        traverseTreeForSelection(node, root);
    }
    /*
     * For a given node that you select in the 3D world, select the corresponding node in the tree pane 
     */
    private void traverseTreeForSelection(Group queryNode, SceneGraphTreeNode currentTreeNode)
    {
        Enumeration<TreeNode> children = currentTreeNode.children();
        while(children.hasMoreElements())
        {
           SceneGraphTreeNode node = (SceneGraphTreeNode)children.nextElement();
           // On a match, the search does not descend into that node but goes on with its siblings.
           // Each match replaces the selection, so if several tree nodes hold the same Group, the
           // last one visited stays selected.
           if (node.getNode() == queryNode)
           {
                // Select node
                TreePath pathToNode = new TreePath(node.getPath());
                tree.setSelectionPath(pathToNode);
           }
           else
           {
                traverseTreeForSelection(queryNode, node);
           }
        }

    }


    /**
     * Builds tree nodes for the children of rootNode under top, shaped by viewType. Groups that do
     * not allow their children to be read contribute no children, so a live graph shows only the groups that allow
     * child reads.
     */
    public void traverseTree(SceneGraphTreeNode top, Group rootNode) {
        // Tree nodes are only ever added under top. The local variable newTop decides where the
        // child's own children go: a fresh node, top itself when the child is folded away, or null
        // when its subtree is dropped.
        if (rootNode.getCapability(Group.ALLOW_CHILDREN_READ)) {
            Iterator children = rootNode.getAllChildren();

            while (children.hasNext()) {
                Node child = (Node)children.next();
                SceneGraphTreeNode newTop = null;
                switch (viewType) {
                    case VIEWTYPE_ALL:
                        // There is no break here: a ViewBranchGroup gets a "CAMERA" node and then
                        // also a generic node from the default case. Because newTop is
                        // overwritten, its children go under the generic node only.
                        if (child instanceof ViewBranchGroup) {
                            newTop = new SharpSceneGraphCamera("CAMERA",child);
                            newTop.setNode(child);
                            top.add(newTop);
                        }
                        // create child node and continue
                    default:
                        // Unknown view types land here too, so every child, leaf or group, gets
                        // its own node.
                        newTop = createGraphNode(child);
                        top.add(newTop);
                        break;

                    // In this mode a non-Group child gets a node that is never attached, so leaves
                    // do not appear. A group with no leaf child, other than a
                    // SelectedPatchBranchGroup, is folded away, and its children are attached to
                    // top.
                    case VIEWTYPE_LEAFANDPARENT:
                        // create child node
                        newTop = createGraphNode(child);
                        // if is a group, check for leaf 
                        if (child instanceof Group) {
                            if (hasLeafChild((Group)child)) {
                                // if has leaf add it and continue
                                top.add(newTop);
                            } else {
                                if (child instanceof SelectedPatchBranchGroup) {
                                    top.add(newTop);
                                } else {
                                    // put the children back in here anyway
                                    newTop = top;
                                }
                            }
                        }
                        break;

                    // Same folding as the leaf-and-parent view, except that a leafless group also
                    // stays visible when it carries user data; leaves are again not attached.
                    case VIEWTYPE_ALLUSERDATA:
                        // create child node
                        newTop = createGraphNode(child);
                        // if is a group, check for leaf 
                        if (child instanceof Group) {
                            if (hasLeafChild((Group)child)) {
                                // if has leaf add it and continue
                                top.add(newTop);
                            } else {
                                // only add it if it has user data
                                Object nodeContents = child.getUserData();
                                
                                if (child instanceof SelectedPatchBranchGroup) {
                                    top.add(newTop);
                                } else if (nodeContents != null) {
                                    top.add(newTop);
                                } else {
                                    // put the children back in here anyway since user data is null
                                    newTop = top;
                                }
                            }
                        }
                        break;
                    // Only ViewBranchGroups, TransformGroups and BranchGroups with a leaf child
                    // get nodes here. A leafless BranchGroup is folded, while any other Group
                    // leaves newTop null, so its whole subtree is skipped.
                    case VIEWTYPE_CAMERA_LIGHT_OTHER:
                        // Create tree nodes for the scenegraph

                        // if bg is a view, create node
                        if (child instanceof ViewBranchGroup) {
                            // This writes into the scene graph itself: a view group with no user
                            // data is given "camera" as a lasting side effect of building the
                            // tree.
                            Object userData = child.getUserData();
                            if (userData == null) {
                                child.setUserData("camera");
                            }
                            // These labels use the raw getClass string, such as "class
                            // org.jogamp.java3d.TransformGroup", without the trimming that
                            // createGraphNode applies.
                            newTop = new SharpSceneGraphTG(child.getClass().toString(),child);
                            newTop.setNode(child);
                            top.add(newTop);
                        } // if node is a light, only report it
                        else if (child instanceof Light) {
                            // Lights get no tree node and are only printed; because Light is a
                            // Leaf, nothing is recursed into either.
                            System.out.println(child.getClass().toString());
                        } // if group is a TG add a node in the tree
                        else if (child instanceof TransformGroup)  {
                            newTop = new SharpSceneGraphTG(child.getClass().toString(),child);
                            newTop.setNode(child);

                            // its children go under its own node, below
                            top.add(newTop);
                        } // if group is a BG add a node in the tree
                        else if (child instanceof BranchGroup)
                        {
                            // Checked after the view and transform cases, so a node that matches
                            // an earlier test never reaches this one.
                            if (hasLeafChild((Group) child) ) {
                                newTop = new SharpSceneGraphTG(child.getClass().toString(),child);
                                newTop.setNode(child);
                                top.add(newTop);
                            } else {
                                // put the children back in here anyway
                                newTop = top;
                            }
                        }
                        break;
                }
                // Recursion needs both a Group child and a target; when newTop is top, the
                // grandchildren are attached one level up.
                if (child instanceof Group) {
                    if (newTop != null) {
                        Group group = (Group) child;
                        traverseTree(newTop,group);
                    }
                }
            }
        }
    }

    public SceneGraphTreeNode getRootNode()
    {
        return root;
    }

    public JTree getTree() {
        return tree;
    }

}
