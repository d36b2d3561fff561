package com.evralix.beans;

/**
 * One H.264 frame waiting for the decoder: its bytes, their length and whether it is a key frame.
 */
public class DecoderPkgBean {
    public byte[] data;
    public int position;
    public boolean isI;
}
