/*
 * Plain holder of the fields of a CONNACK message; nothing here parses or checks them.
 */
package com.lanvofen.ym.bluetooth.entity;

/**
 * CONNACK 0x20 的内容
 */
public class ConnAck {
    public byte status;
    public byte rc;
    public String uID;
    public byte hwVersion;
    public byte swVersionMajor;
    public byte swVersionMinor;
    public byte protocolVersion;
}
