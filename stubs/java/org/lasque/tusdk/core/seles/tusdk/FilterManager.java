/* Stand-in for the TuSDK video SDK (not served by any registry): the catalogue of filter codes; without the engine's filter files only the plain "Normal" filter is known. */
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager {
    private static final FilterManager shared = new FilterManager();

    public static FilterManager shared() {
        return shared;
    }

    public boolean isNormalFilter(String code) {
        return "Normal".equals(code);
    }

    public boolean isSceneEffectFilter(String code) {
        return false;
    }

    public boolean isParticleEffectFilter(String code) {
        return false;
    }
}
