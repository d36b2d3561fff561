/*
 * A single-pass GPUImage fragment shader that raises saturation to 130 %, favours green and blue,
 * then lifts tones slightly.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Nature: richer greens and blues, more saturation and a little more light.
 */
public class FilterNature extends GPUImageFilter {

    /**
     * max keeps the oversaturated values out of negative numbers, whose pow is undefined in GLSL.
     * The 0.93 power turns 0.5 into about 0.525.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = c.rgb;\n"
            + "    mediump float lum = dot(col, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    col = mix(vec3(lum), col, 1.3);\n"
            + "    col = col * vec3(0.98, 1.06, 1.04);\n"
            + "    col = pow(max(col, vec3(0.0)), vec3(0.93));\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterNature(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
