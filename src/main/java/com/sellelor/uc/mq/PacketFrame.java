/*
 * Holds one packet as raw payload bytes, a sequence number and a type string that classifies the
 * packet.
 */
package com.sellelor.uc.mq;

/**
 * Packet object
 */
public class PacketFrame {
    public byte[] payload;
    public int sequence;
    public String type;

    public PacketFrame() {

    }

    public PacketFrame(byte[] mPayload, int mSequence, String mType) {
        this.payload = mPayload;
        this.sequence = mSequence;
        this.type = mType;
    }

    /**
     * Both type checks ignore case, so "DATA" counts too, and a null type makes both false.
     */
    public boolean isData() {
        return "data".equalsIgnoreCase(type);
    }

    public boolean isNoop() {
        return "noop".equalsIgnoreCase(type);
    }

}
