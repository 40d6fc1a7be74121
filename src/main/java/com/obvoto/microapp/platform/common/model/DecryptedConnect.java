/*
 * Pairs a Connect with its shared secret, kept in memory only in XOR-masked form. The constructor
 * draws a random mask of equal length from SecureRandom; getSharedSecret XORs again and returns a
 * fresh unmasked copy each call.
 */
package com.obvoto.microapp.platform.common.model;

import java.security.SecureRandom;
import java.util.Random;

public class DecryptedConnect<T extends Connect>
{
    private final T secureConnect;
    private final byte[] sharedSecret;
    private final byte[] temporalSecret;

    public DecryptedConnect(T secureConnect, byte[] sharedSecret)
    {
        this.secureConnect = secureConnect;
        if (sharedSecret == null)
        {
            this.sharedSecret = null;
            this.temporalSecret = null;
        }
        else
        {
            final Random rd = new SecureRandom();
            final byte[] temporalSecret = new byte[sharedSecret.length];
            rd.nextBytes(temporalSecret);
            this.temporalSecret = temporalSecret;
            // Masks the caller's array in place and keeps that same array. For example, byte 0x5A
            // with mask 0x0F is stored as 0x55, and 0x55 ^ 0x0F gives back 0x5A.
            applyXor(sharedSecret, sharedSecret, temporalSecret);
            this.sharedSecret = sharedSecret;
        }
    }

    public T getSecureConnect()
    {
        return secureConnect;
    }

    public byte[] getSharedSecret()
    {
        if (sharedSecret == null)
        {
            return null;
        }
        else
        {
            final byte[] decryptedSecret = new byte[sharedSecret.length];
            applyXor(sharedSecret, decryptedSecret, temporalSecret);
            return decryptedSecret;
        }
    }

    /**
     * Source and target may be the same array, because each index is read before it is written.
     */
    private static void applyXor(byte[] sourceSecret, byte[] targetSecret, byte[] temporalSecret)
    {
        for (int i = 0; i < sourceSecret.length; i++)
        {
            final byte value1 = sourceSecret[i];
            final byte value2 = temporalSecret[i];
            targetSecret[i] = (byte) (value1 ^ value2);
        }
    }
}
