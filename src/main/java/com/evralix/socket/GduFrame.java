package com.evralix.socket;

/**
 * One drone frame: 0x55, length, to, command, serial, content..., check code, 0xF0.
 * The length byte counts to + command + serial + content.
 */
public class GduFrame {
    public static final byte FRAME_HEAD = (byte) 0x55;
    public static final byte FRAME_END = (byte) 0xF0;
    /** Bytes outside the length byte: head, length, check code and tail. */
    public static final int FRAME_OVERHEAD = 4;

    public byte frame_head = FRAME_HEAD;
    /** The length byte, 0..255. */
    public int frame_length;
    public byte frame_To;
    public byte frame_CMD;
    public byte frame_Serial;
    public byte[] frame_content = new byte[0];
    public byte frame_CheckCode;
    public byte frame_end = FRAME_END;
    /** Sent to the update port instead of the normal one. */
    public boolean isUpdate;

    /** Sets and returns the length byte from the content. */
    public int getFrameLenght() {
        frame_length = 3 + (frame_content == null ? 0 : frame_content.length);
        return frame_length;
    }
}
