package kr.co.sysavan.sspatcher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the project's own stored data. The AES key is the SHA-256 of the key text. Text comes
 * and goes as Base64 without line breaks.
 */
public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * One SecureRandom is shared by every IV and by generateRandom.
	 */
	private static final SecureRandom random = new SecureRandom();

	public CryptoUtils() {
	}

	/**
	 * Returns size random bytes; a size of 0 gives an empty array.
	 */
	public static byte[] generateRandom(int size) {
		byte[] bytes = new byte[size];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * A fresh IV is put before the cipher text, so the same text encrypts differently each time.
	 * A null text gives null.
	 */
	public String encryptText(String key, String text) throws GeneralSecurityException {
		if (text == null) {
			return null;
		}
		// NO_WRAP keeps the Base64 on one line, so the result can be stored as a single field.
		return Base64.encodeToString(encryptRawBytes(key, text.getBytes(UTF8)), Base64.NO_WRAP);
	}

	/**
	 * Throws when the text is not what encryptText made with this key. A null text gives null.
	 */
	public String decryptText(String key, String text) throws GeneralSecurityException {
		if (text == null) {
			return null;
		}
		return new String(decryptRawBytes(key, decodeBase64(text)), UTF8);
	}

	public byte[] encryptRawBytes(String key, byte[] data) throws GeneralSecurityException {
		byte[] iv = generateRandom(IV_SIZE);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
		// The layout is IV then cipher text. A 5-byte text pads to one 16-byte block, giving 16 +
		// 16 = 32 bytes.
		byte[] result = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
		return result;
	}

	public byte[] decryptRawBytes(String key, byte[] data) throws GeneralSecurityException {
		// The shortest valid value is the IV plus one padded block, 32 bytes, so shorter input is
		// rejected before AES sees it.
		if (data == null || data.length < IV_SIZE * 2) {
			throw new GeneralSecurityException("Not an encrypted value");
		}
		return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_SIZE))
				.doFinal(data, IV_SIZE, data.length - IV_SIZE);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		// SHA-256 always gives 32 bytes, so a key text of any length becomes an AES-256 key.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static byte[] decodeBase64(String text) throws GeneralSecurityException {
		try {
			// DEFAULT also accepts text with line breaks, so wrapped and unwrapped Base64 both
			// decode.
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Wrapping the error means callers only need to handle GeneralSecurityException.
			throw new GeneralSecurityException("Not Base64", e);
		}
	}

	/**
	 * Encrypts the same text to the same result for the same seed (the IV comes from the seed),
	 * so a result can serve as a lookup key.
	 */
	public static class AesCipher {

		public static String encrypt(String seed, String text) throws GeneralSecurityException {
			// Unlike encryptText, a null text is not mapped to null here.
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, seed, seedIv(seed)).doFinal(text.getBytes(UTF8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		}

		public static String decrypt(String seed, String text) throws GeneralSecurityException {
			byte[] decrypted = cipher(Cipher.DECRYPT_MODE, seed, seedIv(seed)).doFinal(decodeBase64(text));
			return new String(decrypted, UTF8);
		}

		private static byte[] seedIv(String seed) throws GeneralSecurityException {
			// An MD5 digest is already 16 bytes, so all of it becomes the IV.
			return Arrays.copyOf(MessageDigest.getInstance("MD5").digest(seed.getBytes(UTF8)), IV_SIZE);
		}
	}
}
