/* Stand-in for the TuSDK video SDK (not served by any registry): holds the current filter code and filter node; without the GL engine the filter draws nothing. */
package org.lasque.tusdk.core.seles.tusdk;

import android.graphics.PointF;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.filters.SelesFilter;
import org.lasque.tusdk.core.seles.output.SelesView;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;

public class FilterWrap {
    private String code = "Normal";
    private final SelesFilter filter = new SelesFilter();
    private final SelesParameters parameters = new SelesParameters();

    public SelesOutInput getFilter() {
        return filter;
    }

    public SelesParameters getFilterParameter() {
        return parameters;
    }

    public boolean equalsCode(String code) {
        return this.code.equals(code);
    }

    /** The stand-in node draws nothing for any code, so only the code changes. */
    public void changeFilter(String code) {
        if (code != null) this.code = code;
    }

    public void addTarget(SelesContext.SelesInput target, int textureLocation) {
        filter.addTarget(target, textureLocation);
    }

    public void bindWithCameraView(SelesView view) {
    }

    public void processImage() {
    }

    public void updateParticleEmitPosition(PointF position) {
    }

    public void setParticleSize(float size) {
    }

    public void setParticleColor(int color) {
    }

    public void destroy() {
        filter.destroy();
    }
}
