package com.evralix.socket;

/**
 * Turns frames into bytes and back, and checks received bytes.
 */
public class GduFrameUtil {

    public static byte[] gduFrame2ByteArray(GduFrame frame) {
        byte[] content = frame.frame_content == null ? new byte[0] : frame.frame_content;
        int length = 3 + content.length;
        byte[] data = new byte[length + GduFrame.FRAME_OVERHEAD];
        data[0] = GduFrame.FRAME_HEAD;
        data[1] = (byte) length;
        data[2] = frame.frame_To;
        data[3] = frame.frame_CMD;
        data[4] = frame.frame_Serial;
        System.arraycopy(content, 0, data, 5, content.length);
        data[data.length - 2] = frame.frame_CheckCode;
        data[data.length - 1] = GduFrame.FRAME_END;
        return data;
    }

    /** arrays[offset..offset+len) holds one whole frame. */
    public static GduFrame byteArray2GduFrame(byte[] arrays, int offset, int len) {
        GduFrame frame = new GduFrame();
        frame.frame_head = arrays[offset];
        frame.frame_length = arrays[offset + 1] & 0xFF;
        frame.frame_To = arrays[offset + 2];
        frame.frame_CMD = arrays[offset + 3];
        frame.frame_Serial = arrays[offset + 4];
        int contentLen = Math.max(0, Math.min(frame.frame_length - 3, len - 7));
        frame.frame_content = new byte[contentLen];
        System.arraycopy(arrays, offset + 5, frame.frame_content, 0, contentLen);
        frame.frame_CheckCode = arrays[offset + 5 + contentLen];
        frame.frame_end = arrays[offset + 6 + contentLen];
        return frame;
    }

    /**
     * The length byte of the frame starting at offset (the whole frame is that + 4), or -4 when no
     * frame head is there, so that the reader's length comes out as 0 and is refused.
     */
    public int checkFrameHead(byte[] data, int offset) {
        if (data == null || data.length < offset + 2 || data[offset] != GduFrame.FRAME_HEAD) {
            return -GduFrame.FRAME_OVERHEAD;
        }
        return data[offset + 1] & 0xFF;
    }

    public boolean checkCode(byte[] data, int offset, int len) {
        return XOR.xorCmd(data, offset, len) == data[offset + len - 2];
    }
}
