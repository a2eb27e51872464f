/*
 * Turns a device UUID string into a Base64 token of 64 bytes. A Curve25519 key pair is derived
 * from a hash of the UUID, and its shared secret with the fixed server key becomes the AES key
 * that encrypts the UUID. The client public key fills the first 32 bytes, so the holder of the
 * matching server private key can rebuild the secret and decrypt the last 32.
 */
package com.valtavik.utils;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class UuidEncryptor {
    private static final @NonNull byte[] serverPublicKey = HashGenerator.fromHex("4299074479b51df59d9b27f12e75e4b726af1811aeff41ef85c611aa293f3927");

    static @Nullable
    String encryptUuid(@NonNull String deviceUuid) {
        try {
            // UUID.fromString rejects malformed input with IllegalArgumentException, which the
            // catch logs and turns into null.
            byte[] uuidBytes = uuidToBytes(UUID.fromString(deviceUuid));

            byte[] clientSecretKey = HashGenerator.makeSHA256Hash(uuidBytes);
            byte[] clientPublicKey = new byte[32];
            Curve25519.keygen(clientPublicKey, null, clientSecretKey);

            byte[] sharedSecret = new byte[32];
            Curve25519.curve(sharedSecret, clientSecretKey, serverPublicKey);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sharedSecret, "AES"), new IvParameterSpec(new byte[16]));

            // PKCS5 padding on the 16 UUID bytes adds a full 16-byte block, so the ciphertext is
            // exactly 32 bytes, matching the 32 copied below; the 64-byte output encodes to 88
            // Base64 characters.
            byte[] encryptedData = cipher.doFinal(uuidBytes);

            byte[] output = new byte[64];
            System.arraycopy(clientPublicKey, 0, output, 0, 32);
            System.arraycopy(encryptedData, 0, output, 32, 32);

            return Base64.encodeToString(output, Base64.NO_WRAP);

        } catch (Exception err) {
            Log.e(String.format("Failed to encrypt UUID %s : %s", deviceUuid, err.getMessage()));

            return null;
        }
    }

    /**
     * Writes the first three UUID groups byte-reversed and the rest in order: for
     * 00112233-4455-6677-8899-aabbccddeeff the bytes are 33 22 11 00, 55 44, 77 66, then 88 99 aa
     * bb cc dd ee ff from the big-endian putLong.
     */
    private static byte[] uuidToBytes(@NonNull UUID uuid) {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);

        long mostSigBits = uuid.getMostSignificantBits();
        buffer.put(0, (byte) (mostSigBits >> 32));
        buffer.put(1, (byte) (mostSigBits >> 40));
        buffer.put(2, (byte) (mostSigBits >> 48));
        buffer.put(3, (byte) (mostSigBits >> 56));
        buffer.put(4, (byte) (mostSigBits >> 16));
        buffer.put(5, (byte) (mostSigBits >> 24));
        buffer.put(6, (byte) mostSigBits);
        buffer.put(7, (byte) (mostSigBits >> 8));

        buffer.putLong(8, uuid.getLeastSignificantBits());

        return buffer.array();
    }
}
