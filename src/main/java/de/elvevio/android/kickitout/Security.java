package de.elvevio.android.kickitout;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature the store puts on a purchase: RSA with SHA-1 over the purchase data, made
 * with the store's private key, verified with the app's Base64-encoded public key.
 */
public class Security {

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * @throws IllegalArgumentException if the key is not a valid Base64-encoded X.509 RSA key
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			// Bad Base64 throws IllegalArgumentException here. It passes out uncaught, as the
			// javadoc says.
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// RSA is a standard algorithm, so its absence is a platform failure and is rethrown
			// unchecked.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException("invalid public key", e);
		}
	}

	/**
	 * False when the signature is not Base64 or does not match the data.
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			// The signature covers the UTF-8 bytes of the data. Any other encoding changes the
			// bytes, and the check fails.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(signatureBytes);
		} catch (IllegalArgumentException | SignatureException | InvalidKeyException e) {
			Log.e("KiO", "signature verification failed", e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		return false;
	}

}
