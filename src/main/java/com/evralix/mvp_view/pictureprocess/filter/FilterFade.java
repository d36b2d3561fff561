/*
 * A single-pass GPUImage fragment shader that keeps 75 % of the colour, then maps the range into a
 * tinted band between dark and light grey.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Fade: washed-out look: raised blacks, softer whites and less colour.
 */
public class FilterFade extends GPUImageFilter {

    /**
     * After desaturating, 0 maps to (0.13, 0.12, 0.15) and 1 to (0.93, 0.93, 0.9), so a red of 0.5
     * becomes 0.13 + 0.8 * 0.5 = 0.53.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = c.rgb;\n"
            + "    mediump float lum = dot(col, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    col = mix(vec3(lum), col, 0.75);\n"
            + "    col = mix(vec3(0.13, 0.12, 0.15), vec3(0.93, 0.93, 0.9), col);\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterFade(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
