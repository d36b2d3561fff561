/*
 * A single-pass GPUImage fragment shader: the common sepia matrix, 90 % contrast, then a corner
 * darkening down to 0.7, keeping alpha.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Old photo: sepia tones, a little less contrast and slightly darkened corners.
 */
public class FilterOld extends GPUImageFilter {

    /**
     * Sepia pushes white to (1.351, 1.203, 0.937), so the clamp matters. Contrast 0.9 about
     * mid-grey turns 0.1 into 0.14.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 col = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),\n"
            + "                            dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n"
            + "                            dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n"
            + "    col = (col - 0.5) * 0.9 + 0.5;\n"
            + "    mediump float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    col = col * mix(0.7, 1.0, smoothstep(0.8, 0.35, d));\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The context is not used.
     */
    public FilterOld(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
