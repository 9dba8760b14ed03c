/*
 * Encrypts data with raw RSA (modPow) in blocks of keyBits/8 - 11 bytes, using a custom layout for
 * each block: a 0x01 marker, a 4-byte big-endian length, random filler, then the data
 * right-aligned. Each ciphertext is written as a 4-byte length followed by its BigInteger bytes,
 * and the outputs are concatenated.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

public final class RsaEncryptor {
    private int keyBits;

    public RsaEncryptor(int keyBits) {
        this.keyBits = keyBits;
    }

    public final byte[] encrypt(byte[] data, BigInteger publicExponent, BigInteger modulus) throws Throwable {
        // With keyBits 1024, modulusBytes is 128 and chunkSize is 117, so 300 bytes of input split
        // into blocks of 117, 117 and 66.
        int modulusBytes = this.keyBits / 8;
        int chunkSize = modulusBytes - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(out);
        int offset = 0;
        SecureRandom random = new SecureRandom();
        // Empty input skips the loop and yields an empty array.
        while (data.length > offset) {
            int count = Math.min(data.length - offset, chunkSize);
            byte[] block = data;
            // A copy is made only when the block is not the whole input, which happens for
            // multi-block input or any block after the first.
            if (data.length != count || offset != 0) {
                block = new byte[count];
                System.arraycopy(data, offset, block, 0, count);
            }
            if (block.length > modulusBytes - 1) {
                throw new Throwable("Message too large");
            }
            byte[] padded = new byte[modulusBytes];
            // The leading 0x01 keeps the BigInteger positive and non-zero. For a 66-byte block in
            // a 128-byte frame, bytes 1–4 hold 66, bytes 5–61 are random, and bytes 62–127 hold
            // the data.
            padded[0] = 1;
            int blockLength = block.length;
            padded[1] = (byte) (blockLength >> 24);
            padded[2] = (byte) (blockLength >> 16);
            padded[3] = (byte) (blockLength >> 8);
            padded[4] = (byte) blockLength;
            // Random bytes fill the gap between the length and the data, so equal blocks encrypt
            // differently; the reader still takes the length and the last bytes.
            byte[] filler = new byte[modulusBytes - blockLength - 5];
            random.nextBytes(filler);
            System.arraycopy(filler, 0, padded, 5, filler.length);
            System.arraycopy(block, 0, padded, modulusBytes - blockLength, blockLength);
            BigInteger message = new BigInteger(padded);
            if (message.compareTo(modulus) > 0) {
                throw new Throwable("the message must be smaller than the modulue");
            }
            BigInteger powered = message.modPow(publicExponent, modulus);
            // toByteArray can yield modulusBytes + 1 bytes because of a sign byte, or fewer when
            // there are leading zeros. That is why each block's length is written first.
            byte[] encoded = powered.toByteArray();
            writer.writeInt(encoded.length);
            writer.write(encoded);
            offset += count;
        }
        writer.close();
        return out.toByteArray();
    }
}
