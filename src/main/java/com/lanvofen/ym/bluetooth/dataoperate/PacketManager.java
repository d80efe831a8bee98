/*
 * Builds outgoing command frames with SendPacketOper and parses reply frames with RecPacketOper.
 * Each frame starts with a type byte and a one-byte remaining length counting every byte after
 * those two. Command frames use type 0x30 followed by a command byte. Builders size their buffer
 * to the exact frame, so getData returns no spare bytes.
 */
package com.lanvofen.ym.bluetooth.dataoperate;

import android.text.TextUtils;

import com.lanvofen.ym.bluetooth.entity.ConnAck;

public class PacketManager {

    private static PacketManager instance = null;

    private PacketManager() {

    }

    public static PacketManager getInstance() {
        if (instance == null) {
            instance = new PacketManager();
        }
        return instance;
    }

    /**
     * 连接 0x10
     *
     * @param userFlag 是模糊用户,特殊用户
     * @param mode     客户端模式
     * @param accountId
     * @param companyId
     * @param regDate
     *            从1970年到当前系统时间的毫秒数
     * @return
     */

    public byte[] mqttConnect(byte userFlag, byte mode, String accountId,
                              int companyId, long regDate) {
        // 24 bytes: type, length, mode, flag, 8-byte account, 4-byte companyId and 8-byte regDate,
        // with multi-byte values big-endian; the remaining length is 24 - 2 = 22.
        SendPacketOper mSendPacket = new SendPacketOper(24);
        mSendPacket.write((byte) 0x10);
        // 剩余长度(整数)UINT8 0~127 Mqtt 可变包头的长度和 Payload 长度
        mSendPacket.write((byte) 22);
        // 客户端模式
        mSendPacket.write(mode);
        // 标志
        mSendPacket.write(userFlag);
        // ****** Pay Load ****** //
        // accountID, 固定 8 字节
        byte[] accountByte = new byte[8];
        if (!TextUtils.isEmpty(accountId)) {
            // Default-charset bytes are cut to 8 or left zero-padded, so "abc" gives 61 62 63
            // followed by five zero bytes.
            byte[] dest = accountId.getBytes();
            System.arraycopy(dest, 0, accountByte, 0, Math.min(dest.length, accountByte.length));
        }
        mSendPacket.write(accountByte);
        mSendPacket.write(companyId);
        mSendPacket.write(regDate);
        return mSendPacket.getData();
    }

    /**
     * 解析连接成功返回类型 0x20 CONNACK 服务端发送连接是否建立成功
     *
     * @param data
     * @return
     */
    public ConnAck parseConnAkc(byte[] data) {
        ConnAck ack = new ConnAck();
        // Expected layout is 14 bytes: type, length, status, rc, a 6-byte UID, then four version
        // bytes. Single-byte reads past the end give -1 per field instead of throwing; null data
        // throws at data.length.
        RecPacketOper mRecPacketOper = new RecPacketOper(data, data.length);
        // MQTT Header
        mRecPacketOper.readByte();
        // 剩余长度（整数）
        mRecPacketOper.readByte();
        // 标志
        ack.status = mRecPacketOper.readByte();
        // 返回码
        ack.rc = mRecPacketOper.readByte();
        // 6 byte UID
        byte[] buffer = new byte[6];
        mRecPacketOper.readPacket(buffer, buffer.length);
        // UID bytes are decoded with the platform default charset.
        ack.uID = new String(buffer);
        ack.hwVersion = mRecPacketOper.readByte();
        ack.swVersionMajor = mRecPacketOper.readByte();
        ack.swVersionMinor = mRecPacketOper.readByte();
        ack.protocolVersion = mRecPacketOper.readByte();
        return ack;
    }

    /**
     * 删除指定用户 0x47
     *
     * @return
     */
    public byte[] delGuestUser(long accountId) {
        // 11 bytes: 0x30, length 9, command 71, then the account ID as 8 big-endian bytes.
        SendPacketOper mSendPacket = new SendPacketOper(11);
        // Fix Header
        mSendPacket.write((byte) 0x30);
        // 剩余长度(整数)UINT8 0~127 Mqtt 可变包头的长度和 Payload 长度
        mSendPacket.write((byte) 9);
        // 命令类型
        mSendPacket.write((byte) 71);
        // PayLoad
        // Account ID UINT64
        mSendPacket.write(accountId);
        return mSendPacket.getData();
    }

    /**
     * 删除所有用户 0x41
     *
     * @return
     */
    public byte[] delAllGuestUser() {
        // Three-byte command frame: remaining length 1 covers only the command byte 65.
        SendPacketOper mSendPacket = new SendPacketOper(3);
        mSendPacket.write((byte) 0x30);
        // 剩余长度(整数)
        mSendPacket.write((byte) 1);
        // 命令类型
        mSendPacket.write((byte) 65);
        return mSendPacket.getData();
    }

    /**
     * 门锁恢复出厂设置 0x5A
     *
     * @return
     */
    public byte[] reset() {
        SendPacketOper mSendPacket = new SendPacketOper(3);
        mSendPacket.write((byte) 0x30);
        // 剩余长度(整数)
        mSendPacket.write((byte) 1);
        // 命令类型
        mSendPacket.write((byte) 90);
        return mSendPacket.getData();
    }

    /**
     * 解析Pub Ack,0x40,服务端收到命令后回复一个Ack
     *
     * @param data
     * @return
     */
    public byte pubAck(byte[] data) {
        // Returns the third byte after skipping header and length without checking them; a frame
        // shorter than three bytes yields -1.
        RecPacketOper mRecPacketOper = new RecPacketOper(data, data.length);
        // MQTT Header+剩余长度(整数)
        mRecPacketOper.readByte();
        mRecPacketOper.readByte();
        // 命令类型
        byte rc = mRecPacketOper.readByte();
        return rc;
    }

    /**
     * 软件更新 0x46
     *
     * @return
     */
    public byte[] softwareUpdate() {
        SendPacketOper mSendPacket = new SendPacketOper(3);
        mSendPacket.write((byte) 0x30);
        // 剩余长度(整数)
        mSendPacket.write((byte) 1);
        // 命令类型
        mSendPacket.write((byte) 70);
        return mSendPacket.getData();
    }

    /**
     * 软件更新结束命令 0x46
     *
     * @return
     */
    public byte[] softwareUpdateEnd(byte rc) {
        // Same command 70 as softwareUpdate with one extra rc byte, so the remaining length grows
        // to 2.
        SendPacketOper mSendPacket = new SendPacketOper(4);
        mSendPacket.write((byte) 0x30);
        mSendPacket.write((byte) 2);
        mSendPacket.write((byte) 70);
        mSendPacket.write(rc);
        return mSendPacket.getData();
    }

    /**
     * 发送心跳
     */
    public byte[] watchDog() {
        // Fixed two-byte frame with type 0x0C and zero remaining length, so no buffer builder is
        // needed.
        return new byte[]{(byte) 0x0C, (byte) 0x00};
    }
}
