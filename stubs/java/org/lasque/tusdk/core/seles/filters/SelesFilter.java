/* Stand-in for the TuSDK video SDK (not served by any registry): a GL filter of the engine; here it passes nothing on, buildBuffer is real. */
package org.lasque.tusdk.core.seles.filters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lasque.tusdk.core.seles.sources.SelesOutInput;

public class SelesFilter extends SelesOutInput {
    /** A native-order float buffer holding the values, positioned at 0. */
    public static FloatBuffer buildBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
