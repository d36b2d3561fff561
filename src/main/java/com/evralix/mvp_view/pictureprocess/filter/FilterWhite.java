/*
 * A single-pass GPUImage fragment shader applying log(2x + 1) / log 3 per channel, keeping alpha.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Whitening: lifts the darker and middle tones along a log curve, whites stay white.
 */
public class FilterWhite extends GPUImageFilter {

    /**
     * The ends stay fixed at 0 and 1. 0.5 becomes log 2 / log 3 = 0.63, and 0.25 becomes 0.37.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = c.rgb;\n"
            + "    mediump float beta = 3.0;\n"
            + "    col = log(col * (beta - 1.0) + 1.0) / log(beta);\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterWhite(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
