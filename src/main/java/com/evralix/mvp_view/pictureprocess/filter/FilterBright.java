/*
 * A single-pass GPUImage fragment shader that lifts tones with a 0.75 power curve and a 6 % gain,
 * keeping alpha.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Bright: brightens the picture with a gamma lift and a small gain.
 */
public class FilterBright extends GPUImageFilter {

    /**
     * 0.25 becomes 0.354 * 1.06 = 0.375. Inputs above about 0.925 reach 1.0 after the gain and
     * clamp to white.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = c.rgb;\n"
            + "    col = pow(col, vec3(0.75)) * 1.06;\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterBright(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
