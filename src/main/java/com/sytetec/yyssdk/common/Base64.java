/*
 * Encodes and decodes standard Base64 with the A–Z, a–z, 0–9, '+', '/' alphabet and '=' padding,
 * using lookup tables built once at class load. Encoding packs each three bytes into four six-bit
 * indices. Decoding reverses this and treats the last four characters separately so that padding
 * can be dropped.
 */
package com.sytetec.yyssdk.common;

/**
 * Base64编码解码类
 * 
 */
public final class Base64 {
	private static final byte[] ENCODE_TABLE;
	private static final byte[] DECODE_TABLE;
	static {
		ENCODE_TABLE = new byte[64];
		// Indexed by character code; '=' and any character outside the alphabet keep the default
		// 0.
		DECODE_TABLE = new byte[128];

		int i = 0;
		for (char ci = 'A'; ci <= 'Z'; ci++)
			ENCODE_TABLE[i++] = (byte) ci;
		for (char ci = 'a'; ci <= 'z'; ci++)
			ENCODE_TABLE[i++] = (byte) ci;
		for (char ci = '0'; ci <= '9'; ci++)
			ENCODE_TABLE[i++] = (byte) ci;
		ENCODE_TABLE[i++] = '+';
		ENCODE_TABLE[i++] = '/';

		for (i = 0; i < ENCODE_TABLE.length; i++)
			DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
	}

	/**
	 * 对byte[]进行base64解码
	 * 
	 * @param data
	 *            待解码的byte[]
	 * @return 解码后的byte[]
	 */
	public static byte[] decode(byte[] data) {
		byte[] decodedData = null;

		// Check special case
		int sLen = data != null ? data.length : 0;
		// A null input falls through and returns null; an empty array returns an empty array.
		if (data != null && sLen == 0) {
			return new byte[0];
		}

		if (data != null) {
			if (sLen % 4 != 0) {
				throw new IllegalArgumentException(
						"\ufffd\ufffd\u0772\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd " + sLen);
			}

			// Check the padding
			int numberQuadruple = sLen / 4;

			int paddingCount = 0;
			// Counts the trailing '=' characters so the output array can be sized exactly.
			for (int i = sLen - 1; data[i] == '='; i--) {
				paddingCount++;
				if (i == 0) {
					// input consists of padding only
					return new byte[0];
				}
			}

			// Example: "TWE=" has length 4 and one padding character, giving 3 − 1 = 2 output
			// bytes.
			int len = sLen * 3 / 4;
			byte[] raw = new byte[len - paddingCount];
			int outIndex = 0;
			int inIndex = 0;
			// Decodes every quadruple except the last, which may carry padding.
			while (numberQuadruple-- > 1) {
				int v = (DECODE_TABLE[data[inIndex++]] << 6)
						+ DECODE_TABLE[data[inIndex++]];
				v = (v << 6) + DECODE_TABLE[data[inIndex++]];
				v = (v << 6) + DECODE_TABLE[data[inIndex++]];

				raw[outIndex++] = (byte) ((v >> 16) & 0xff);
				raw[outIndex++] = (byte) ((v >> 8) & 0xff);
				raw[outIndex++] = (byte) (v & 0xff);
			}
			int v = 0;
			int paddingInLast = 0;
			// Each '=' in the last quadruple reads as 0, and the bytes it would feed are skipped
			// below; for "TWE=", T, W and E give 19, 22 and 4, which produce bytes 77 and 97, i.e.
			// "Ma".
			for (int i = inIndex; i < data.length; i++) {
				int inTmp = DECODE_TABLE[data[i]];
				v = (v << 6) + inTmp;
				paddingInLast++;
			}
			for (int i = paddingInLast; i < 4; i++) {
				v <<= 6;
			}
			raw[outIndex++] = (byte) ((v >> 16) & 0xff);
			if (data[data.length - 2] != '=')
				raw[outIndex++] = (byte) ((v >> 8) & 0xff);
			if (data[data.length - 1] != '=')
				raw[outIndex++] = (byte) (v & 0xff);

			decodedData = raw;
		}

		return decodedData;
	}

	/**
	 * 对byte[]进行Base64编码
	 * 
	 * @param data
	 *            待编码的byte[]
	 * @return 编码后的byte[]
	 */
	public static byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		int lengthOfData = data.length;
		// Rounds up to whole groups of four, so 4 input bytes give 4 + 4 = 8 characters.
		int lengthOfCodes = ((lengthOfData / 3) * 4)
				+ (lengthOfData % 3 != 0 ? 4 : 0);
		byte[] encodedData = new byte[lengthOfCodes];
		for (int i = 0, idx = 0; i < lengthOfData / 3; i++) {
			int v = data[idx++] & 0xff;
			v = (v << 8) | (data[idx++] & 0xff);
			v = (v << 8) | (data[idx++] & 0xff);

			encodedData[i * 4 + 3] = ENCODE_TABLE[(v & 0x3f)];
			encodedData[i * 4 + 2] = ENCODE_TABLE[((v >> 6) & 0x3f)];
			encodedData[i * 4 + 1] = ENCODE_TABLE[((v >> 12) & 0x3f)];
			encodedData[i * 4] = ENCODE_TABLE[((v >> 18) & 0x3f)];
		}

		switch (lengthOfData % 3) {
		case 1: {
			int v = data[lengthOfData - 1];
			v = (v << 8) << 8;
			encodedData[lengthOfCodes - 4] = ENCODE_TABLE[((v >> 18) & 0x3f)];
			encodedData[lengthOfCodes - 3] = ENCODE_TABLE[((v >> 12) & 0x3f)];
			encodedData[lengthOfCodes - 2] = (byte) '=';
			encodedData[lengthOfCodes - 1] = (byte) '=';
		}
			break;
		// Example: "Ma" (77, 97) becomes 0x4D6100, whose six-bit groups 19, 22 and 4 encode "TWE",
		// followed by one '='.
		case 2: {
			int v = (data[lengthOfData - 2] & 0xff);
			v = (v << 8) | (data[lengthOfData - 1] & 0xff);
			v = v << 8;
			encodedData[lengthOfCodes - 4] = ENCODE_TABLE[((v >> 18) & 0x3f)];
			encodedData[lengthOfCodes - 3] = ENCODE_TABLE[((v >> 12) & 0x3f)];
			encodedData[lengthOfCodes - 2] = ENCODE_TABLE[((v >> 6) & 0x3f)];
			encodedData[lengthOfCodes - 1] = (byte) '=';
		}
			break;
		default:
			break;
		}

		return encodedData;
	}

	/**
	 * 建立一个新的Base64编码，防止被实例化
	 */
	private Base64() {
	}
}
