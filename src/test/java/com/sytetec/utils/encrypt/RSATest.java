/*
 * Checks that RSA.encrypt returns Base64 ciphertext that a PKCS#1 v1.5 RSA cipher can decrypt with
 * the matching private key, giving back the same UTF-8 text, including non-ASCII characters. A
 * fresh 1024-bit key pair is generated on every run.
 */
package com.sytetec.utils.encrypt;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RSATest {

	@Test
	public void theServersPrivateKeyReadsWhatThePublicKeyEncrypted() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// the key as publickey/ sends it: Base64 X.509 broken into lines
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

		String encrypted = RSA.encrypt("密码pass1", key);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		// java.util.Base64's basic decoder rejects line breaks, so encrypt must return unwrapped
		// Base64 even though the key it received was wrapped.
		assertEquals("密码pass1", new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted)), "UTF-8"));
	}
}
