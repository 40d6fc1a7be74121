/*
 * Declares decrypting a Connect into a DecryptedConnect of the same subtype, plus shared-secret
 * encryption from a String and decryption to raw bytes.
 */
package com.obvoto.microapp.platform.common.service;

import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;

public interface ConnectEncryptService {

  <T extends Connect> DecryptedConnect<T>  decrypt(T con);

  byte[] decryptSharedSecret(Connect con);

  String encryptSharedSecret(String sharedSecret);
}
