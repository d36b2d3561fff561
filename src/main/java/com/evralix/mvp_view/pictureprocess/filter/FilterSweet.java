/*
 * A single-pass GPUImage fragment shader that raises saturation to 115 % and tints toward pink
 * with a small lift, keeping alpha.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Sweet: a little more colour with a soft pink, warm tint.
 */
public class FilterSweet extends GPUImageFilter {

    /**
     * The mixed tint is (1.0, 0.958, 0.97). The added offset makes black come out as (0.05, 0.01,
     * 0.03).
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = c.rgb;\n"
            + "    mediump float lum = dot(col, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    col = mix(vec3(lum), col, 1.15);\n"
            + "    col = col * mix(vec3(1.0), vec3(1.0, 0.86, 0.9), 0.3) + vec3(0.05, 0.01, 0.03);\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterSweet(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
