/*
 * Encrypts and decrypts byte arrays with 16-round TEA under a four-word key, in a chained block
 * mode. xEncryptWithKey frames the data with a header byte holding the pad length, filler bytes
 * and seven trailing zero bytes. It packs the bytes little-endian into unsigned 32-bit words held
 * in longs and chains each 8-byte block with the previous ciphertext and the previous
 * pre-encryption block. xDecryptWithKey reverses the chain and strips the frame. Every arithmetic
 * step is masked with UIFILTER to mimic unsigned 32-bit wraparound.
 */
package com.lanvofen.commcenter.utils;

public class KeyManager {
    /**
     * Standard TEA round constant; as an int it is negative, so adding it to a long sign-extends,
     * and the next mask folds the sum back to the right value mod 2^32.
     */
    public static int TEA_DELTA = 0x9e3779b9;
    public static int TEA_SUM = 0xE3779B90;
    /**
     * Keeps the low 32 bits of a long; UBFILTER keeps the low 8 bits, so a signed byte such as -1
     * reads as 255.
     */
    public static Long UIFILTER = Long.decode("0xffffffff");
    public static Short UBFILTER = Short.decode("0xff");

    // TEA block encryption with 2^power rounds, working on unsigned 32-bit values held in longs.
    protected static long[] tinyEncrypt(long[] plain, long key[], int power) {
        long sum = 0;
        // Every caller here passes power 4, which gives 16 rounds.
        int round = 1 << power;
        long[] crypt = new long[2];
        long y = plain[0];
        long z = plain[1];

        long a = key[0];
        long b = key[1];
        long c = key[2];
        long d = key[3];

        for (int i = 0; i < round; i++) {
            sum += TEA_DELTA;
            sum = sum & UIFILTER;
            // z << 4 may spill past bit 31, but only the low 32 bits survive the mask, and >> 5 on
            // a non-negative long shifts in zeros as an unsigned shift would.
            y += ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
            y &= UIFILTER;

            z += ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
            z &= UIFILTER;
        }
        crypt[0] = y;
        crypt[1] = z;
        return crypt;
    }

    /**
     * Inverts tinyEncrypt: sum starts at delta times 2^power, the value encryption ends with, and
     * the rounds run backwards, undoing z before y.
     */
    public static long[] tinyDecrypt(long[] crypt, long[] key, int power) {
        int i;
        int round = 1 << power;
        // The shift runs in int and wraps to 32 bits, then sign-extends to long; the mask restores
        // the unsigned value, so power 4 gives delta*16 mod 2^32.
        long sum = TEA_DELTA << power;
        sum = sum & UIFILTER;
        long y, z, a, b, c, d;
        long[] plain = new long[2];
        y = crypt[0];
        y = y & UIFILTER;
        z = crypt[1];
        z = z & UIFILTER;
        a = key[0];
        b = key[1];
        c = key[2];
        d = key[3];

        for (i = 0; i < round; i++) {
            z -= ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
            z &= UIFILTER;

            y -= ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
            y &= UIFILTER;

            sum -= TEA_DELTA;
            sum = sum & UIFILTER;
        }
        plain[0] = y;
        plain[1] = z;
        return plain;
    }

    /**
     * Expects a ciphertext made by xEncryptWithKey, whose length is a multiple of 8, and a key
     * that yields four words.
     */
    public static byte[] xDecryptWithKey(byte[] crypt, byte[] key) {
        byte[] plain = null;
        if (crypt.length == 0 && key.length != 16) {
            return plain;
        }
        long[] tkey = byteToULong(key);
        long[] tcrypt = byteToULong(crypt);
        long[] tplain = new long[crypt.length / 4 + 1];
        long[] p_pre_cipher;
        long[] p_cipher;
        long[] p_plain;

        int salt_len;
        int eff_len;
        int pos;
        int i;
        int out_len = crypt.length;

        p_pre_cipher = new long[2];
        p_cipher = new long[2];
        // The first block was chained with all-zero values, so decrypting it alone yields its
        // plaintext and the chaining value for block two.
        p_plain = tinyDecrypt(tcrypt, tkey, 4);

        p_pre_cipher[0] = p_plain[0];
        p_pre_cipher[1] = p_plain[1];

        tplain[0] = p_plain[0];
        tplain[1] = p_plain[1];

        // Each later block is XORed with the previous decrypted value before decryption and with
        // the previous ciphertext block after it, undoing both feedbacks of the encryptor.
        for (i = 2; i < out_len / 4; i = i + 2) {
            p_cipher[0] = tcrypt[i] ^ p_pre_cipher[0];
            p_cipher[1] = tcrypt[i + 1] ^ p_pre_cipher[1];

            p_plain = tinyDecrypt(p_cipher, tkey, 4);

            p_pre_cipher[0] = p_plain[0];
            p_pre_cipher[1] = p_plain[1];
            tplain[i] = p_plain[0] ^ tcrypt[i - 2];
            tplain[i + 1] = p_plain[1] ^ tcrypt[i - 1];
        }

        byte[] byteplain = ulongToByte(tplain);
        // The low three bits of the first byte are the pad length written by the encryptor; the
        // frame to strip is that many bytes plus three.
        salt_len = byteplain[0] & 0x7;

        eff_len = (out_len / 4 + 1) * 4 - (salt_len + 3);
        byte[] tplain1 = ulongToByte(tplain);
        for (i = 0; i < eff_len; i++) {
            tplain1[i] = tplain1[salt_len + 3 + i];
        }
        // Drops the frame and the seven trailing bytes: a 16-byte input with salt_len 1 gives 16 -
        // 4 - 7 = 5 plaintext bytes.
        pos = crypt.length - (salt_len + 3) - 7;
        plain = new byte[(int) pos];
        for (i = 0; i < pos; i++) {
            plain[i] = tplain1[i];
        }
        return plain;
    }

    public static byte[] xEncryptWithKey(byte[] plain, byte[] key) {
        byte[] crypt = null;
        short[] pad = {(short) 0xAD, (short) 0xAD, (short) 0xAD, (short) 0xAD, (short) 0xAD,
                (short) 0xAD, (short) 0xAD, (short) 0xAD, (short) 0xAD,};
        long[] tcrypt1;
        long[] tkey = byteToULong(key);
        long[] tplain = byteToULong(plain);
        long[] p_cipher;
        long[] pre_plain;
        long[] pre_crypt;
        int plain_len = plain.length;
        int pad_len;
        long count_s;
        long i;
        long[] p_buf;
        // Empty input returns null; any other input yields a framed length that is a multiple of
        // 8.
        if (plain_len < 1) {
            return crypt;
        }
        pre_plain = new long[2];
        pre_crypt = new long[2];
        p_buf = new long[2];

        // Pads so that header, filler, data and seven tail bytes fill whole 8-byte blocks: 5 data
        // bytes give (5+10)%8 = 7, so pad_len is 1 and count_s = 1+1+2+5+7 = 16.
        pad_len = (plain_len + 10) % 8;

        if (pad_len != 0) {
            pad_len = 8 - pad_len;
        }
        count_s = 1 + pad_len + 2 + plain_len + 7;
        tcrypt1 = new long[(int) (count_s / 4)];

        short[] tcrypt2 = ulongToShort(tcrypt1);
        // The header's low three bits carry pad_len, 0 to 7, which the decryptor reads back.
        tcrypt2[0] = (short) (0xA8 | (short) pad_len);

        int j;
        // pad_len + 2 filler bytes follow the header, at most 9, the size of pad; the data starts
        // at offset pad_len + 3.
        for (j = 0; j < pad_len + 2; j++) {
            tcrypt2[j + 1] = pad[j];
        }
        short[] tplain1 = ulongToShort(tplain);
        for (j = 0; j < plain_len; j++) {
            tcrypt2[pad_len + 3 + j] = tplain1[j];
        }
        // Zeros the last seven bytes, which the decryptor drops by length.
        for (j = tcrypt2.length - 1; j > tcrypt2.length - 8; j--) {
            tcrypt2[j] = 0;
        }
        tcrypt1 = byteToULong(tcrypt2);
        // Each block is XORed with the previous ciphertext, encrypted, then XORed with the
        // previous pre-encryption block; both chaining values start at zero, so the first block is
        // plain TEA.
        for (i = 0; i < count_s / 4; i = i + 2) {
            p_buf[0] = tcrypt1[(int) i] ^ pre_crypt[0];
            p_buf[1] = tcrypt1[(int) (i + 1)] ^ pre_crypt[1];
            p_buf[1] &= UIFILTER;
            p_cipher = tinyEncrypt(p_buf, tkey, 4);
            p_cipher[0] &= UIFILTER;
            p_cipher[1] &= UIFILTER;
            pre_crypt[0] = p_cipher[0];

            tcrypt1[(int) i] = p_cipher[0] ^ pre_plain[0];
            tcrypt1[(int) (i + 1)] = p_cipher[1] ^ pre_plain[1];

            tcrypt1[(int) i] &= UIFILTER;
            tcrypt1[(int) (i + 1)] &= UIFILTER;
            pre_crypt[0] = tcrypt1[(int) i];
            pre_crypt[1] = tcrypt1[(int) (i + 1)];

            pre_plain[0] = p_buf[0];
            pre_plain[1] = p_buf[1];
        }
        crypt = ulongToByte(tcrypt1);
        return crypt;
    }

    /**
     * Packs bytes little-endian into unsigned 32-bit words and zero-pads the tail: bytes 01 02 03
     * 04 become 0x04030201, and 5 bytes give two words.
     */
    public static long[] byteToULong(byte[] source) {

        long[] target;
        int remainder;
        int turn, tarlen;

        turn = source.length / 4;
        remainder = source.length % 4;
        tarlen = turn;
        if (remainder == 0) {
            tarlen += 0;
        } else {
            tarlen += 1;
        }
        if (remainder > 0) {
            byte[] temp = new byte[source.length + (4 - remainder)];
            for (int i = 0; i < temp.length; i++) {
                if (i < source.length) {
                    temp[i] = source[i];
                } else {
                    temp[i] = 0;
                }
            }
            source = temp;
        }
        target = new long[tarlen];
        for (int i = 0; i < target.length; i++) {
            target[i] = Long.parseLong("0");
        }

        for (int j = 0; j < tarlen; j++) {
            for (int k = 0; k < 4; k++) {
                target[j] <<= 8;
                short b = (short) source[(j * 4 + (3 - k))];
                b = (short) (b & UBFILTER);
                target[j] += b;
            }
        }

        return target;
    }

    /**
     * Same little-endian packing for byte values held in shorts, using only each short's low 8
     * bits; a short tail leaves the top bytes of the last word zero.
     */
    public static long[] byteToULong(short[] byteArray) {

        long[] longArray = new long[byteArray.length / 4
                + (byteArray.length % 4 != 0 ? 1 : 0)];

        for (int i = 0; i < longArray.length; i++) {
            for (int j = 0; j < 4 && (i * 4) + j < byteArray.length; j++) {
                short tmp = byteArray[i * 4 + j];
                tmp = (short) (tmp & UBFILTER);
                longArray[i] |= tmp << (j * 8);
            }
        }
        return longArray;
    }

    /**
     * Unpacks each word lowest byte first, dropping bits above 32; the output is four bytes per
     * word.
     */
    public static byte[] ulongToByte(long[] longArray) {

        byte[] byteArray = new byte[longArray.length * 4];
        for (int i = 0; i < longArray.length; i++) {
            byteArray[i * 4] = (byte) (longArray[i] >> 0);
            byteArray[i * 4 + 1] = (byte) (longArray[i] >> 8);
            byteArray[i * 4 + 2] = (byte) (longArray[i] >> 16);
            byteArray[i * 4 + 3] = (byte) (longArray[i] >> 24);
        }
        return byteArray;
    }

    /**
     * Like ulongToByte, but each byte is stored sign-extended in a short, so 0xFF becomes -1;
     * readers mask with UBFILTER to get 255 back.
     */
    public static short[] ulongToShort(long[] longArray) {
        short[] byteArray = new short[longArray.length * 4];
        for (int i = 0; i < longArray.length; i++) {
            byteArray[i * 4] = (short) (byte) (longArray[i] >> 0);
            byteArray[i * 4 + 1] = (short) (byte) (longArray[i] >> 8);
            byteArray[i * 4 + 2] = (short) (byte) (longArray[i] >> 16);
            byteArray[i * 4 + 3] = (short) (byte) (longArray[i] >> 24);
        }
        return byteArray;

    }
}
