/*
 * Checks Security against a freshly generated 2048-bit RSA key pair. A small JSON order record is
 * signed with SHA1withRSA, and only that exact record with its own signature may verify.
 */
package de.elvevio.android.kickitout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void onlyTheSignatureOfTheDataVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String data = "{\"orderId\":\"1\",\"productId\":\"icu_50\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

		// getEncoded gives the X.509 form of the public key, and Security.generatePublicKey has to
		// rebuild a working key from its base64 text.
		PublicKey key = Security.generatePublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		assertTrue(Security.verify(key, data, signature));
		// Changing icu_50 to icu_500 alters only one field's value, yet the unchanged signature
		// must now fail.
		assertFalse(Security.verify(key, data.replace("50", "500"), signature));
		// A well-formed base64 string that is not a signature over the data must be refused as
		// well.
		assertFalse(Security.verify(key, data, "bm90IGEgc2lnbmF0dXJl"));
	}
}
