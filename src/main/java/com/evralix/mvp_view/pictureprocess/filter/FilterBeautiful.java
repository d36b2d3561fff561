/*
 * A single-pass GPUImage fragment shader that screen-blends each pixel with 30 % of itself, pushes
 * saturation and adds a red lift. Alpha is kept.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Beautiful: a soft, brighter and slightly warmer picture (screen-blended with itself).
 */
public class FilterBeautiful extends GPUImageFilter {

    /**
     * Screen step: 0.5 becomes 1 - 0.5 * 0.85 = 0.575. Mixing past 1.0 away from the Rec. 709 luma
     * raises saturation by 10 %, then red gains 3 %.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = c.rgb;\n"
            + "    col = 1.0 - (1.0 - col) * (1.0 - col * 0.3);\n"
            + "    mediump float lum = dot(col, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    col = mix(vec3(lum), col, 1.1);\n"
            + "    col.r = col.r * 1.03;\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterBeautiful(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
