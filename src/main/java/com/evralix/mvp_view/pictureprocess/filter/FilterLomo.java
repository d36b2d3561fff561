/*
 * A single-pass GPUImage fragment shader: contrast, saturation, a warm tint and a darkening by
 * distance from the picture centre, keeping alpha.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Lomo: strong contrast and colour, a warm cast and dark corners (vignette).
 */
public class FilterLomo extends GPUImageFilter {

    /**
     * Contrast 1.3 about mid-grey turns 0.7 into 0.76. Saturation goes to 135 % and blue is cut to
     * 90 %. The darkening factor is mixed between 0.3 and 1.0 by a smoothstep of the distance from
     * (0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = (c.rgb - 0.5) * 1.3 + 0.5;\n"
            + "    mediump float lum = dot(col, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    col = mix(vec3(lum), col, 1.35);\n"
            + "    col = col * vec3(1.06, 1.0, 0.9);\n"
            + "    mediump float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    col = col * mix(0.3, 1.0, smoothstep(0.75, 0.3, d));\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterLomo(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
