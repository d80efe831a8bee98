/*
 * Same helpers as the big-endian version, with the least significant byte at the lowest offset.
 * They follow the same success flags, the same ERROR result on failure and the same printed
 * exceptions. The multi-byte puts write the highest offset first, so a buffer too short at the end
 * throws before any byte changes.
 */
package com.lanvofen.commcenter.dataOperator;

public class DataOperator_LittleEndian {

    /**
     * All bits set; it casts to -1 for byte, short and int and widens to -1.0f for float.
     */
    public static final long ERROR = -1;//0xffffffffffffffffL

    /**
     * byte
     */
    public static boolean putByte(byte[] buf, int ofs, byte nVal) {
        boolean result = false;
        try {
            buf[ofs + 0] = nVal;
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte getByte(byte[] buf, int ofs) {
        byte result = (byte) ERROR;
        try {
            // Returns the stored byte unchanged, in the range -128 to 127.
            result = (byte) (buf[ofs + 0] & 0xff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 2byte
     */
    public static boolean putShort(byte[] buf, int ofs, short nValue) {
        boolean result = false;
        try {
            // For example, 0x1234 gives buf[ofs]=0x34 and buf[ofs+1]=0x12. Writing ofs+1 first
            // means a buffer one byte short throws before anything is written.
            buf[ofs + 1] = (byte) (nValue >> 8 * 1);
            buf[ofs + 0] = (byte) (nValue >> 8 * 0);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static short getShort(byte[] buf, int ofs) {
        short result = (short) ERROR;
        try {
            // Bytes 34 12 decode to 0x1234. Masking stops sign extension, so bytes FE FF give
            // 0xFFFE, which the cast turns into -2.
            result = (short) (((buf[ofs + 1] & 0xff) << 8 * 1) |
                    ((buf[ofs + 0] & 0xff) << 8 * 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 4byte
     */
    public static boolean putInt(byte[] buf, int ofs, int nVal) {
        boolean result = false;
        try {
            // 0x01020304 is stored as bytes 04 03 02 01.
            buf[ofs + 3] = (byte) (nVal >> 8 * 3);
            buf[ofs + 2] = (byte) (nVal >> 8 * 2);
            buf[ofs + 1] = (byte) (nVal >> 8 * 1);
            buf[ofs + 0] = (byte) (nVal >> 8 * 0);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getInt(byte[] buf, int ofs) {
        int nValue = ((int) ERROR);
        try {
            // Bytes 02 01 00 00 decode to 258; a byte at ofs+3 of 0x80 or more makes the result
            // negative.
            int nValue0 = ((buf[ofs + 3] & 0xff) << 8 * 3);
            int nValue1 = ((buf[ofs + 2] & 0xff) << 8 * 2);
            int nValue2 = ((buf[ofs + 1] & 0xff) << 8 * 1);
            int nValue3 = ((buf[ofs + 0] & 0xff) << 8 * 0);
            nValue = ((nValue0) |
                    (nValue1) |
                    (nValue2) |
                    (nValue3)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nValue;
    }

    /**
     * 8byte
     */
    public static boolean putLong(byte[] buf, int ofs, long nVal) {
        boolean result = false;
        try {
            // Starting from the highest offset leaves the array untouched when ofs+7 is past the
            // end.
            buf[ofs + 7] = (byte) (nVal >> 8 * 7);
            buf[ofs + 6] = (byte) (nVal >> 8 * 6);
            buf[ofs + 5] = (byte) (nVal >> 8 * 5);
            buf[ofs + 4] = (byte) (nVal >> 8 * 4);
            buf[ofs + 3] = (byte) (nVal >> 8 * 3);
            buf[ofs + 2] = (byte) (nVal >> 8 * 2);
            buf[ofs + 1] = (byte) (nVal >> 8 * 1);
            buf[ofs + 0] = (byte) (nVal >> 8 * 0);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getLong(byte[] buf, int ofs) {
        long result = ERROR;
        try {
            // Uses the long mask 0xffL so that shifts of 32 or more are not reduced mod 32, as
            // they would be for an int.
            long nValue0 = ((buf[ofs + 7] & 0xffL) << 8 * 7);
            long nValue1 = ((buf[ofs + 6] & 0xffL) << 8 * 6);
            long nValue2 = ((buf[ofs + 5] & 0xffL) << 8 * 5);
            long nValue3 = ((buf[ofs + 4] & 0xffL) << 8 * 4);
            long nValue4 = ((buf[ofs + 3] & 0xffL) << 8 * 3);
            long nValue5 = ((buf[ofs + 2] & 0xffL) << 8 * 2);
            long nValue6 = ((buf[ofs + 1] & 0xffL) << 8 * 1);
            long nValue7 = ((buf[ofs + 0] & 0xffL) << 8 * 0);
            result = (
                    (nValue0) |
                            (nValue1) |
                            (nValue2) |
                            (nValue3) |
                            (nValue4) |
                            (nValue5) |
                            (nValue6) |
                            (nValue7)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 4byte,float
     */
    public static boolean putFloat(byte[] buf, int offset, float val) {
        boolean result = false;
        if (null != buf) {
            try {
                // 1.0f has bits 0x3F800000 and is stored as bytes 00 00 80 3F.
                int floatInt = Float.floatToRawIntBits(val);
                putInt(buf, offset, floatInt);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 4byte,float
     */
    public static float getFloat(byte[] buf, int ofs) {
        // ERROR widens to -1.0f, which is returned when buf is null.
        float result = ERROR;
        if (null != buf) {
            int i32;
            try {
                i32 = getInt(buf, ofs);
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            // A failed getInt yields -1, whose bits decode to a NaN rather than to -1.0f.
            result = Float.intBitsToFloat(i32);
        }
        return result;
    }
}
