/* Stand-in for the TuSDK video SDK (not served by any registry): builds the image crop component. */
package org.lasque.tusdk.impl.components.edit;

public class TuEditCuterOption {
    private boolean enableTrun;
    private boolean enableMirror;

    /** Whether the user may rotate the image. */
    public void setEnableTrun(boolean enableTrun) {
        this.enableTrun = enableTrun;
    }

    /** Whether the user may mirror the image. */
    public void setEnableMirror(boolean enableMirror) {
        this.enableMirror = enableMirror;
    }

    public TuEditCuterFragment fragment() {
        return new TuEditCuterFragment();
    }
}
