package com.evralix.library;

/**
 * Called by the native video receiver (UdpSocket.start): one H.264 NAL unit in data[0..position),
 * and changes of the receiver's state.
 */
public interface CBUdpSocket {
    void dataCB(byte[] data, int position);

    void stateChange(byte state);
}
