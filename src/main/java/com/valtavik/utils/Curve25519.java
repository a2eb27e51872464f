package com.valtavik.utils;

import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * X25519 key agreement on 32-byte little-endian keys, through BouncyCastle.
 */
public final class Curve25519 {
    /**
     * Clamps the private key k in place and writes its public key to P. The signing key s is not
     * made here; callers pass null.
     */
    public static void keygen(byte[] P, byte[] s, byte[] k) {
        // X25519 clamping: 248 clears the low three bits, 127 clears bit 255, 64 sets bit 254.
        k[0] &= (byte) 248;
        k[31] &= 127;
        k[31] |= 64;
        X25519.scalarMultBase(k, 0, P, 0);
    }

    /**
     * Writes the shared secret of private key k and public key P to Z.
     */
    public static void curve(byte[] Z, byte[] k, byte[] P) {
        // All three arrays are 32 bytes, written and read from offset 0.
        X25519.scalarMult(k, 0, P, 0, Z, 0);
    }
}
