/* Stand-in for the TuSDK video SDK (not served by any registry): the licence check; there is no licence here, so every feature answers "not licensed". */
package org.lasque.tusdk.core.secret;

public class SdkValid {
    public static final SdkValid shared = new SdkValid();

    /** Whether the app's licence key is valid: never. */
    public boolean checkAppAuth() {
        return false;
    }

    public boolean videoEditorResolutionEnabled() {
        return false;
    }

    public boolean videoEditorBitrateEnabled() {
        return false;
    }

    public boolean videoEditorFilterEnabled() {
        return false;
    }

    public boolean videoEditorEffectsfilterEnabled() {
        return false;
    }

    public boolean videoEditorParticleEffectsFilterEnabled() {
        return false;
    }

    public boolean videoEditorMusicEnabled() {
        return false;
    }

    public boolean videoEditorStickerEnabled() {
        return false;
    }
}
