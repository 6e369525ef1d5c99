package datastructures;

import org.jogamp.java3d.BranchGroup;

/**
 * The branch that shows a selected patch of a surface.
 */
public class SelectedPatchBranchGroup extends BranchGroup {
    private final int patchIndex;

    public SelectedPatchBranchGroup(int patchIndex) {
        this.patchIndex = patchIndex;
    }

    public int getPatchIndex() {
        return patchIndex;
    }
}
