/*
 * Reads named content into a listener and decrypts password-protected image bytes into an AWT
 * image. The password is stretched with PBKDF2-HMAC-SHA1 into a 128-bit AES key, and the same
 * password's bytes also supply the salt and the CBC initialization vector. `decryptImage` streams
 * the bytes through that cipher and hands the plaintext to the toolkit. Failures are logged and
 * returned as null rather than thrown.
 */
package unnamed;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads content and decrypts AES-encrypted images using PBKDF2-based key
 * derivation.
 */
public class CryptoImageLoader {
	private static final SecretKeyFactory pbkdf2Factory;

	static {
		try {
			// If this algorithm is unavailable, the class fails to initialize and every static
			// method becomes unusable.
			pbkdf2Factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private static SecretKey deriveKey(final String password) {
		// Salt is the password bytes, with 128 iterations and a 128-bit output length.
		final PBEKeySpec pbeSpec = new PBEKeySpec(password.toCharArray(), password.getBytes(), 128, 128);

		try {
			final SecretKey secretKey = CryptoImageLoader.pbkdf2Factory.generateSecret(pbeSpec);
			return new SecretKeySpec(secretKey.getEncoded(), "AES");
		} catch (InvalidKeySpecException e) {
			AppContext2.logError(e);
			return null;
		}
	}

	private static Cipher createCipher(final String password, final int mode) {
		// The IV takes the first 16 password bytes, so a password encoding to fewer than 16 bytes
		// throws here, outside the try block below.
		final IvParameterSpec ivSpec = new IvParameterSpec(password.getBytes(), 0, 16);
		final SecretKey key = deriveKey(password);

		try {
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, key, ivSpec);
			return cipher;
		} catch (Exception e) {
			AppContext2.logError(e);
			return null;
		}
	}

	/**
	 * Runs on the calling thread. It reports content through `onData`, and a missing result or any
	 * exception through `onOpen` with 0; a null name does nothing.
	 */
	public static void loadAsync(String name, final TransferListener listener, final AppContext2 context) {
		if (name != null) {
			try {
				byte[] contents = context.loadBytes(name);

				if (listener != null) {
					if (contents != null) {
						listener.onData(name, contents, null);
					} else {
						listener.onOpen(name, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onOpen(name, 0);
				}
			}
		}
	}

	public static Image decryptImage(final byte[] content, final String password) {
		Image image = null;
		if (content != null && password != null) {
			try {
				// A null cipher or bad padding surfaces as an exception while reading, leaving the
				// image null.
				final CipherInputStream cis = new CipherInputStream(new ByteArrayInputStream(content),
						createCipher(password, Cipher.DECRYPT_MODE));
				final byte[] decrypted = TextUtils.readAllBytes(cis);
				image = AppletUtils.getToolkit().createImage(decrypted);
			} catch (Exception e) {
				AppletUtils.debugLog(e);
				if (AnimatedImage.debug) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}
}
