/*
 * A GPUImage fragment shader that averages a 7×7 grid around each pixel with weights for both
 * colour difference and distance. Pixels that pass a simple reddish-skin test take most of that
 * average, other pixels a little of it. A 30 % blend toward a log lift follows. The texel size
 * comes from the output size through the two uniforms.
 */
package com.evralix.mvp_view.pictureprocess.filter;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: an edge-keeping blur (neighbours count less the more their colour differs, so
 * edges stay sharp), applied mostly where the colour looks like skin, then a light whitening.
 */
public class FilterSkinSmooth extends GPUImageFilter {

    /**
     * Samples step 2 texels, so the grid spans ±6 texels. A colour difference of 0.1 keeps weight
     * 0.46, 0.2 only 0.044. The corner spatial weight is exp(-1) = 0.37. The centre sample always
     * weighs 1, so weights is never zero. Skin pixels move 85 % toward the smoothed colour, others
     * 25.5 %.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float texelWidth;\n"
            + "uniform highp float texelHeight;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 sum = vec3(0.0);\n"
            + "    mediump float weights = 0.0;\n"
            + "    for (int i = -3; i <= 3; i++) {\n"
            + "        for (int j = -3; j <= 3; j++) {\n"
            + "            highp vec2 offset = vec2(float(i) * texelWidth, float(j) * texelHeight) * 2.0;\n"
            + "            mediump vec3 s = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n"
            + "            mediump float diff = distance(s, c.rgb);\n"
            + "            mediump float w = exp(-diff * diff / 0.0128) * exp(-float(i * i + j * j) / 18.0);\n"
            + "            sum += s * w;\n"
            + "            weights += w;\n"
            + "        }\n"
            + "    }\n"
            + "    mediump vec3 smoothed = sum / weights;\n"
            + "    mediump float skin = (c.r > 0.35 && c.r > c.g && c.g > c.b && c.r - c.b > 0.06) ? 1.0 : 0.3;\n"
            + "    mediump vec3 col = mix(c.rgb, smoothed, 0.85 * skin);\n"
            + "    col = mix(col, log(col * 2.0 + 1.0) / log(3.0), 0.3);\n"
            + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * Uniform locations, looked up once the program exists.
     */
    private int texelWidthLocation;
    private int texelHeightLocation;

    /**
     * The context is not used.
     */
    public FilterSkinSmooth(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // getProgram() is linked only after super.onInit(), so the lookups come after it.
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel of the picture, so the blur reaches a fixed number of pixels.
        setFloat(texelWidthLocation, 1.0f / width);
        setFloat(texelHeightLocation, 1.0f / height);
    }
}
