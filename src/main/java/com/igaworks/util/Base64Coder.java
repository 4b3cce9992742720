package com.igaworks.util;

/**
 * Standard Base64 alphabet with '=' padding and no line breaks.
 */
public class Base64Coder {
	/** Mapping table from 6-bit nibbles to Base64 characters. */
	private static char[] encodeTable = new char[64];

	/** Mapping table from Base64 characters to 6-bit nibbles. */
	private static byte[] decodeTable;

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++, i++) {
			encodeTable[i] = c;
		}
		for (char c = 'a'; c <= 'z'; c++, i++) {
			encodeTable[i] = c;
		}
		for (char c = '0'; c <= '9'; c++, i++) {
			encodeTable[i] = c;
		}
		encodeTable[i++] = '+';
		encodeTable[i++] = '/';

		// Entries set to 0xff read as -1, which marks characters outside the alphabet.
		decodeTable = new byte[128];
		for (int j = 0; j < decodeTable.length; j++) {
			decodeTable[j] = (byte) 0xff;
		}
		for (byte b = 0; b < 64; b++) {
			decodeTable[encodeTable[b]] = b;
		}
	}

	/** Private constructor to prevent instantiation. */
	private Base64Coder() {
		;
	}

	/** Decodes a Base64 string into octets.
      @param s String containing Base64 data; never null.
      @return a byte array containing decoded octets.
    */
	public static byte[] decode(String s) {
		return decode(s.toCharArray());
	}

	/** Decodes Base64 data into octets.
      @param base64Data character array containing Base64 data; never null.
      @return a byte array containing decoded data.
    */
	public static byte[] decode(char[] base64Data) {
		// Check special case
		int len = base64Data.length;
		// Input must be padded to a multiple of 4 characters; unpadded input is rejected.
		if (len % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		while (len > 0 && base64Data[len-1] == '=') {
			len--;
		}

		// Padding is stripped first so, e.g., 8 chars with "==" give len 6 and outLen 4.
		int outLen = (len * 3) / 4;
		byte[] bytes = new byte[outLen];
		int i = 0, j = 0;
		while (j < len) {
			char c0 = base64Data[j++];
			char c1 = base64Data[j++];
			// Missing trailing characters decode as 'A' (zero bits); outLen keeps them out of the
			// result.
			char c2 = j<len ? base64Data[j++] : 'A';
			char c3 = j<len ? base64Data[j++] : 'A';

			// Check for characters that aren't part of the Base64 alphabet:
			// - Would cause array out of bounds exception
			// - Could be malicious input.
			// Also checks to ensure characters are in ASCII range
			if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			byte b0 = decodeTable[c0];
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			// Collapse each group of four 6-bit nibbles into
			// three 8-bit bytes and store each separately.
			int b0_ = (b0 << 2) | (b1 >>> 4);
			int b1_ = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int b2_ = ((b2 & 0x3) << 6) | b3;
			bytes[i++] = (byte) b0_;
			if (i<outLen) {
				bytes[i++] = (byte) b1_;
			}
			if (i<outLen) {
				bytes[i++] = (byte) b2_;
			}
		}
		return bytes;
	}

	public static String decodeString(String s) {
		return new String(decode(s));
	}

	/** Encodes an array of bytes into Base64 representation
	 * without line breaks. */
	public static char[] encode(byte[] bytes) {
		return encode(bytes, bytes.length);
	}

	/** Encodes an array of bytes into Base64 representation
      without line breaks. */
	public static char[] encode(byte[] bytes, int nBytes) {
		// Number of output characters before '=' padding.
		int charBufferSize = (nBytes*4 + 2) / 3;

		char[] charBuffer = new char[ ((nBytes + 2) / 3) * 4 ];

		int in_pos = 0, out_pos = 0;
		while (in_pos < nBytes) {
			// Collapse three bytes (24 bits) into 6-bit nibbles. If byte values
			// go off the end of the bit block, pad with zero (and later with '=')
			int b0 = (in_pos<nBytes) ? 0xff & bytes[in_pos++] : 0;
			int b1 = (in_pos<nBytes) ? 0xff & bytes[in_pos++] : 0;
			int b2 = (in_pos<nBytes) ? 0xff & bytes[in_pos++] : 0;
			int c0 = b0 >>> 2;
			int c1 = (b0 & 0x3) << 4 | b1 >>> 4;
			int c2 = (b1 & 0xf) << 2 | b2 >>> 6;
			int c3 = b2 & 0x3f;

			// Map 6-bit nibbles to Base64 characters.
			charBuffer[out_pos++] = encodeTable[c0];
			charBuffer[out_pos++] = encodeTable[c1];
			charBuffer[out_pos] = out_pos < charBufferSize ? encodeTable[c2] : '=';
			out_pos++;
			charBuffer[out_pos] = out_pos < charBufferSize ? encodeTable[c3] : '=';
			out_pos++;
		}

		return charBuffer;
	}

	/**
	 * Null and empty input both yield an empty string; bytes use the platform default charset.
	 */
	public static String encodeString(String s) {
		if(s == null || s.equals("")){
			return "";
		}
		else{
			return new String(encode(s.getBytes()));
		}
	}

}
