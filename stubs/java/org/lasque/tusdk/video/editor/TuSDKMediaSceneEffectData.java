/* Stand-in for the TuSDK video SDK (not served by any registry): a scene effect filter over a time range. */
package org.lasque.tusdk.video.editor;

public class TuSDKMediaSceneEffectData extends TuSDKMediaEffectData {
    private final String effectCode;

    public TuSDKMediaSceneEffectData(String effectCode) {
        this.effectCode = effectCode;
    }

    public String getEffectCode() {
        return effectCode;
    }

    @Override
    public boolean isVaild() {
        return effectCode != null && effectCode.length() > 0;
    }
}
