/*
 * Encodes outgoing login and data packets and decodes incoming business packets. A login carries a
 * timestamp, a login sequence number and the app version name. A data upload groups ProtocolModel
 * entries into sub-packets of at most MAX_SIZE raw bytes. Each sub-packet is written as a
 * timestamp plus code/data pairs, zlib-compressed, and wrapped in a CID_DATA header carrying the
 * total part count and the part index. Decoding walks flag/string records and turns them into
 * chat, offline and unbind messages, using the inherited createHeader and createPacket for
 * framing.
 */
package com.lanvofen.android.ferace.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.protocol.msg.ChatMsg;
import com.lanvofen.android.ym.protocol.msg.OfflineMsg;
import com.lanvofen.android.ym.protocol.msg.UnbindBtMsg;
import com.lanvofen.android.ym.utils.LogUtils;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.ProtocolModel;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.ZLibUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 智能车业务协议类<br>
 * 收发数据编码解码类<br>
 */
public class FeraceProtocol extends Protocols {
    /**
     * Command id placed in each data sub-packet header; login uses the inherited CID_LOGIN
     * instead.
     */
    private static final short CID_DATA = 0x1101;
    static final short FLAG_CHAT = 0x1001;
    /**
     * 0xcc01 exceeds Short.MAX_VALUE, so the cast stores it as a negative short, matching the
     * signed value readShort yields when flags are compared in decoding.
     */
    static final short FLAG_OFFLINE = (short) 0xcc01;
    static final short FLAG_UNBIND_BT = 0x1002;
    /**
     * Upper bound for an uncompressed sub-packet body, which subPacket counts as 6 leading bytes
     * plus, for each entry, 2 code bytes and its data.
     */
    private static final int MAX_SIZE = 1023;
    private static final String TAG = "EnergycarsProtocols";

    public FeraceProtocol(Context c) {
        super(c);
    }

    /**
     * 组装登录包
     *
     * @return
     */
    @Override
    public byte[] makeLoginPacket() {
        SendPacketOper packet = new SendPacketOper(9);
        packet.write(Calendar.getInstance());
        short seq = Increaser.increase_login();
        packet.write(seq);
        // Kept when the package lookup fails, so the packet still carries a version string.
        String versionName = "unknow";
        String pkName = mContext.getPackageName();
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(pkName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        byte[] datas = null;
        try {
            datas = versionName.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (datas == null) {
            datas = new byte[0];
        }
        // The GBK version bytes are preceded by their byte count as a short.
        packet.write((short) datas.length);
        packet.write(datas);
        // The whole body is compressed before framing, so the header length is the compressed
        // size, not the raw one.
        byte[] sendData = ZLibUtils.compress(packet.getData());

        return createPacket(createHeader(CID_LOGIN, (short) sendData.length), sendData);
    }


    /**
     * 请求数据
     * 上传数据
     *
     * @param dataList
     * @return 分包处理好的数据包列表
     */
    @Override
    public List<byte[]> makeDataPacket(List<ProtocolModel> dataList) {
        // Returns null, not an empty list, when there is nothing to send, so callers must check
        // before iterating.
        return (dataList != null && !dataList.isEmpty()) ? makeSubPacket(subPacket(dataList)) : null;
    }

    /**
     * 对原始数据包列表汇总处理,返回分包数据
     *
     * @param dataList
     * @return
     */
    private HashMap<Short, _SubPacket> subPacket(List<ProtocolModel> dataList) {
        HashMap<Short, _SubPacket> mapLists = new HashMap<Short, _SubPacket>();
        // subSum is the index of the group being filled; subPacketLength sums the data bytes and
        // mergeLength the 2-byte codes of the open group, both including the current entry.
        short subSum = 0;
        int subPacketLength = 0;
        int mergeLength = 0;
        List<ProtocolModel> subList = new ArrayList<ProtocolModel>();
        for (ProtocolModel data : dataList) {
            mergeLength += 2;
            int dataLength = data.getData().length;
            subPacketLength += dataLength;
            // The current entry would push the group past MAX_SIZE, so the group is closed without
            // it. With three 500-byte entries, the second gives 1000+4+6=1010 and fits. The third
            // gives 1500+6+6=1512, so group 0 is stored with length 1500-500+6-2+6=1010, and the
            // third entry opens group 1, finally sized 500+2+6=508.
            if ((subPacketLength + mergeLength + 6) > MAX_SIZE) {
                _SubPacket subPacket = new _SubPacket();
                // Takes the current entry's data and code bytes back out to get the size of the
                // entries already collected.
                subPacket.length = subPacketLength - dataLength + mergeLength - 2 + 6;
                subPacket.lists.addAll(subList);
                mapLists.put(subSum, subPacket);
                subList.clear();
                ++subSum;
                mergeLength = 2;
                // The overflowing entry starts the next group, with its data and its 2 code bytes.
                subPacketLength = dataLength;
            }
            subList.add(data);
        }
        if (!subList.isEmpty()) {
            _SubPacket subPacket = new _SubPacket();
            // The last open group is stored after the loop, sized with all its entries.
            subPacket.length = subPacketLength + mergeLength + 6;
            subPacket.lists.addAll(subList);
            mapLists.put(subSum, subPacket);
            subList.clear();
        }
        return mapLists;
    }

    /**
     * 组装分包数据包
     *
     * @param mapLists
     * @return
     */
    private List<byte[]> makeSubPacket(HashMap<Short, _SubPacket> mapLists) {
        List<byte[]> respLists = null;
        if ((mapLists != null) && (!mapLists.isEmpty())) {
            respLists = new ArrayList<byte[]>();
            // Every part header carries this total and its own index from the map key; the list
            // follows HashMap iteration order, so the index, not list position, marks each part.
            short totalSubPktCount = (short) mapLists.size();
            Iterator<Map.Entry<Short, _SubPacket>> iter = mapLists.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Short, _SubPacket> entry = iter.next();
                short currentSubPktCount = entry.getKey();
                _SubPacket _packet = entry.getValue();
                int subPacketLength = _packet.length;

                List<ProtocolModel> subPackaes = _packet.lists;
                // The precomputed group length sizes the buffer for the timestamp and the
                // code/data pairs written below.
                SendPacketOper packet = new SendPacketOper(subPacketLength);
                packet.write(Calendar.getInstance());
                for (ProtocolModel dataBean : subPackaes) {
                    // The model's own code is mapped to a protocol code; a code with no ModelCode
                    // entry is written as -1.
                    Short model = ModelCode.getInstance(dataBean.getCode());
                    packet.write(model.shortValue());
                    packet.write(dataBean.getData());
                }
                byte[] sendData = ZLibUtils.compress(packet.getData());
                short datalen = (short) sendData.length;
                respLists.add(createPacket(
                        createHeader(CID_DATA, datalen, totalSubPktCount, currentSubPktCount), sendData));
            }
        }
        return respLists;
    }

    /**
     * 解析接收的业务数据包
     *
     * @param packet
     * @return
     */
    @Override
    public List<ReciveMsg> decodeRecivePacket(byte[] packet) {
        List<ReciveMsg> sets = new ArrayList<ReciveMsg>();
        // Layout: 6 leading bytes are skipped, then records follow until flag -1. Each record is a
        // 2-byte flag and a UTF-8 string ending at its \0 or at the end of the body.
        RecPacketOper operBytesPacket = new RecPacketOper(packet, packet.length);
        byte[] time = new byte[6];
        // Only advances past the leading 6 bytes; their content is not used.
        operBytesPacket.readPacket(time, 6);
        short bizflag = 0;
        while (true) {
            bizflag = operBytesPacket.readShort();
            StringBuffer content = new StringBuffer();
            // The string is read before the flag is checked, so even the -1 terminator record
            // consumes its string.
            operBytesPacket.readSpecialStrW_utf8(content);
            String contentStr = content.toString();
            LogUtils.d(TAG, "--content-->" + contentStr);
            if (bizflag == -1) {
                LogUtils.d(TAG, "read data complete,dataSize is:" + sets.size());
                break;
            }
            if (bizflag == FLAG_OFFLINE) {//离线消息
                OfflineMsg msg = new OfflineMsg();
                msg.content = contentStr;
                sets.add(msg);
                // An offline record ends decoding, and any records after it are not read.
                break;
            }
            if (bizflag == FLAG_CHAT) {//聊天
                // An empty chat body is skipped without adding a message, and decoding goes on.
                if (!TextUtils.isEmpty(contentStr)) {
                    ChatMsg cm = new ChatMsg();
                    try {
                        JSONObject jo = new JSONObject(contentStr);
                        String command = jo.optString("command");
                        // The command picks chatType: 2 team, 1 single, 4 maintenance, 5
                        // insurance, 3 rescue. Team and single chats get a tag of prefix, peer id
                        // and current user id, so appointmentid A7 with user u1 gives g_A7_u1. The
                        // others keep the JSON content as the tag, and an unknown command still
                        // adds a ChatMsg with default fields.
                        if ("watch4g_appointment_talk".equals(command)) {//团队聊天
                            String appointmentid = jo.optString("appointmentid");
                            cm.chatType = 2;
                            String chatTag = "g_" + appointmentid + "_" + UserBean.getInstance().userid;
                            cm.id = appointmentid;
                            cm.chatTag = chatTag;
                        } else if ("watch4g_friend_talk".equals(command)) {//单聊
                            String sendUserId = jo.optString("sendid");
                            cm.chatType = 1;
                            String chatTag = "s_" + sendUserId + "_" + UserBean.getInstance().userid;
                            cm.id = sendUserId;
                            cm.chatTag = chatTag;
                        } else if ("healthlink_carmaintain_closerange".equals(command)) {//保养/年检
                            cm.chatType = 4;
                            cm.chatTag = jo.optString("content");
                        } else if ("healthlink_insurance_service_due".equals(command)) {//保险
                            cm.chatType = 5;
                            cm.chatTag = jo.optString("content");
                        } else if ("healthlink_rescue_service_due".equals(command)) {//救援
                            cm.chatType = 3;
                            cm.chatTag = jo.optString("content");
                        }
                        sets.add(cm);
                    } catch (JSONException e) {
                        // Malformed JSON drops only this chat record, and the loop continues with
                        // the next one.
                        e.printStackTrace();
                    }
                }
                continue;
            }
            if (bizflag == FLAG_UNBIND_BT) {//解绑
                try {
                    UnbindBtMsg msg = new UnbindBtMsg();
                    JSONObject jo = new JSONObject(contentStr);
                    // Only keys present in the JSON are copied, so absent ones keep the
                    // UnbindBtMsg defaults.
                    if (jo.has("androidMacAddress")) {
                        msg.androidMacAddress = jo.optString("androidMacAddress");
                    }
                    if (jo.has("iosMacAddress")) {
                        msg.iosMacAddress = jo.optString("iosMacAddress");
                    }
                    if (jo.has("max")) {
                        msg.max = jo.optString("max");
                    }
                    if (jo.has("serialNumber")) {
                        msg.serialNumber = jo.optString("serialNumber");
                    }
                    sets.add(msg);
                } catch (Exception e) {
                    // Any failure while parsing drops just this record.
                    e.printStackTrace();
                }
                continue;
            }
            // An unrecognised flag stops decoding; messages gathered so far are still returned.
            LogUtils.d(TAG, "unknow!!!");
            break;
        }
        return sets;
    }

    /**
     * One group built by subPacket: length is the uncompressed byte size used as buffer capacity
     * in makeSubPacket, and lists holds its entries in input order.
     */
    class _SubPacket {
        /**
         * 分包数据包长
         */
        int length;
        /**
         * 分包从队列
         */
        List<ProtocolModel> lists = new ArrayList<ProtocolModel>();
    }

}
