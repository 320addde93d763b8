/*
 * Converts between byte arrays and standard Base64 text that uses the A–Z, a–z, 0–9, '+' and '/'
 * alphabet with '=' padding. A static block fills two lookup tables once: ENCODE_TABLE maps a
 * 6-bit value to its character, and DECODE_TABLE maps a 7-bit character code back to its value.
 * encode packs each 3 bytes into 4 characters and pads the last group. decode first compacts
 * whitespace out with stripWhitespace, then checks and unpacks 4-character blocks, returning null
 * on any malformed input.
 */
package com.ralrolin.gzsh.util;

/**
 * Base64编码/解码类
 * BASE64编码用64种特定的ASCII字符来展现二进制数据。
 * Base编码数据通常比原始的二进制数据大33%。
 *
 */
public final class Base64Coder {

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] ENCODE_TABLE = new char[64];
	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] DECODE_TABLE = new byte[128];
	private static char PAD_CHAR = '=';
 
	//用“A-Za-z0-9+/”列表示的64个字符和“=”用来编码二进制数据
	// static initializer for encoder and decoder tables
	static {
		int i;
		int j;
		for (i = 0; i < 128; i++) {
			// Every slot starts as 0xff, which reads back as -1 in a signed byte; isBase64Char
			// treats -1 as outside the alphabet, so '=' and every unlisted character stay invalid.
			DECODE_TABLE[i] = (byte) 0xff;
		}
		for (i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		// build  encode table
		for (i = 0; i <= 25; i++) {
			// Built as the exact inverse of DECODE_TABLE, e.g. index 26 gives 'a' and
			// DECODE_TABLE['a'] gives 26.
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		for (i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	/**
	 * Method name   : isWhitespace
	 * Description   : 判断字符是否为空白(空格，换行，回车或tab)，是则返回true，否则返回false。
	 */
	private static boolean isWhitespace(char octect) {
		return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
	}
	
	/**
	 * Method name   : isPad
	 * Description   : 判断字符是否为填充字符'='，是返回true，否则返回false。
	 */
	private static boolean isPad(char octect) {
		return (octect == PAD_CHAR);
	}
	
	/**
	 * Method name   : isBase64Char
	 * Description   : 判断字符是否在标准BASE64编码表中，是返回true，否则返回false。
	 */
	private static boolean isBase64Char(char octect) {
		// The range check must come first because DECODE_TABLE has only 128 entries, so a char of
		// 128 or above would index out of bounds.
		return (octect < 128) && (DECODE_TABLE[octect] != -1);
	}

	/**
	 * 将二进制数据编码为Base64字符串
	 * 
	 * @param   binaryData  	Array containing binaryData digits to be encoded.
	 * @return  Base64-encoded String.
	 */
	public static String encode(byte[] binaryData) {
		String result;
		if (binaryData == null) {
			result = null;
		} else {
			int lengthDataBits = binaryData.length * 8;
			if (lengthDataBits == 0) {
				result = "";
			} else {
				// For 5 input bytes, 40 bits give 1 full triplet and a 16-bit remainder, so there
				// are 2 quartets, i.e. 8 output characters.
				int fewerThan24bits = lengthDataBits % 24;
				int numberTriplets = lengthDataBits / 24;
				int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1
						: numberTriplets;
				char[] encodedData = new char[numberQuartet * 4];
				byte k, l, b1, b2, b3;
				int encodedIndex = 0, dataIndex = 0, i = 0;//临时参数，分别为写入索引号，数据索引号，循环变量
				for (i = 0; i < numberTriplets; i++) {
					b1 = binaryData[dataIndex++];
					b2 = binaryData[dataIndex++];
					b3 = binaryData[dataIndex++];

					// Each triplet is split into four 6-bit values: the top 6 bits of b1, the low
					// 2 of b1 with the top 4 of b2, the low 4 of b2 with the top 2 of b3, and the
					// low 6 of b3. "Man" (77, 97, 110) gives 19, 22, 5, 46, i.e. "TWFu".
					l = (byte) (b2 & 0x0f);
					k = (byte) (b1 & 0x03);

					// Shifting a negative byte copies its sign bit in, so the XOR clears those
					// copies; for b1 = 0xFF, -1 >> 2 is -1, and -1 ^ 0xc0 cast to byte is 0x3F
					// (63), the same as an unsigned shift.
					byte val1 = ((b1 & 0x80) == 0) ?
							(byte) (b1 >> 2) :
							(byte) ((b1) >> 2 ^ 0xc0);
					byte val2 = ((b2 & 0x80) == 0) ?
							(byte) (b2 >> 4) :
							(byte) ((b2) >> 4 ^ 0xf0);
					byte val3 = ((b3 & 0x80) == 0) ?
							(byte) (b3 >> 6) :
							(byte) ((b3) >> 6 ^ 0xfc);

					encodedData[encodedIndex++] = ENCODE_TABLE[val1];
					encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
					encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
					encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
				}

				// form integral number of 6-bit groups
				if (fewerThan24bits == 8) {
					b1 = binaryData[dataIndex];
					k = (byte) (b1 & 0x03);
					byte val1 = ((b1 & 0x80) == 0) ?
							(byte) (b1 >> 2) :
							(byte) ((b1) >> 2 ^ 0xc0);
					encodedData[encodedIndex++] = ENCODE_TABLE[val1];
					encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
					encodedData[encodedIndex++] = PAD_CHAR;
					encodedData[encodedIndex++] = PAD_CHAR;
				} else if (fewerThan24bits == 16) {
					b1 = binaryData[dataIndex];
					b2 = binaryData[dataIndex + 1];
					l = (byte) (b2 & 0x0f);
					k = (byte) (b1 & 0x03);

					byte val1 = ((b1 & 0x80) == 0) ?
							(byte) (b1 >> 2) :
							(byte) ((b1) >> 2 ^ 0xc0);
					byte val2 = ((b2 & 0x80) == 0) ?
							(byte) (b2 >> 4) :
							(byte) ((b2) >> 4 ^ 0xf0);
					encodedData[encodedIndex++] = ENCODE_TABLE[val1];
					encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
					encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
					encodedData[encodedIndex++] = PAD_CHAR;
				}

				result =  new String(encodedData);
			}
		}
		return result;
	}

	/**
	 * Method name   : decode
	 * Description   : Decode the String.
	 * @param   encoded  数据进行 Base64-编码的String
	 * @return  解码后的字节[]或 null，如果遇到无效字符或不正确的 padding
	 */
	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}

		char[] base64Data = encoded.toCharArray();
		// 去除空白字符: 这可能会更改下一步 "numberof chars" 的值。
		int len = stripWhitespace(base64Data);

		if (len % 4 != 0) {
			// 应该有integral（完整的）数字的 4-char blocks
			return null;
		}

		// 计算这个 4-char blocks 的编号
		int numberQuadruple = (len / 4);

		// Input that is empty or only whitespace reaches here with length 0 and decodes to an
		// empty array rather than null.
		if (numberQuadruple == 0) {
			return new byte[0];
		}

		// 在初始化循环之前进行一些 “working” 的var
		byte b1 = 0, b2 = 0, b3 = 0, b4 = 0;
		char d1 = 0, d2 = 0, d3 = 0, d4 = 0;

		// 初始化输出 buffer，每个 4-char block 最多解码为 3 个字节。
		byte[] decodedData = new byte[numberQuadruple * 3];

		// 循环遍历, 解码 base 64-4-char blocks
		int i = 0, encodedIndex = 0, dataIndex = 0;
		// The last block is kept out of the loop because only it may carry padding.
		for (i = 0; i < numberQuadruple - 1; i++) {
			d1 = base64Data[dataIndex++];
			if (isBase64Char(d1)) {
				d2 = base64Data[dataIndex++];
				if (isBase64Char(d2)) {
					d3 = base64Data[dataIndex++];
					if (isBase64Char(d3)) {
						d4 = base64Data[dataIndex++];
						if (isBase64Char(d4)) {
							b1 = DECODE_TABLE[d1];
							b2 = DECODE_TABLE[d2];
							b3 = DECODE_TABLE[d3];
							b4 = DECODE_TABLE[d4];
						} else {
							// Decoded [ d4 ] 包含一个无效的字符
							return null;
						}
					} else {
						// Decoded [ d3 ] 包含一个无效的字符
						return null;
					}
				} else {
					// Decoded [ d2 ] 包含一个无效的字符
					return null;
				}
			} else {
				// Decoded [ d1 ] 包含一个无效的字符
				return null;
			}
			// Reassembles three bytes from four 6-bit values; for "TWFu" the values 19, 22, 5, 46
			// give 77, 97, 110.
			decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4); 
			decodedData[encodedIndex++] = (byte) ( ( ( b2 & 0xf ) << 4 ) | ( ( b3 >> 2 ) & 0xf ) );
			decodedData[encodedIndex++] = (byte) (b3 << 6 | b4); 
		}
		
		// 最后一个 block 可能带有填充字符，需单独解码
		d1 = base64Data[dataIndex++];
		if (isBase64Char(d1)) {
			d2 = base64Data[dataIndex++];
			if (isBase64Char(d2)) {
				b1 = DECODE_TABLE[d1];
				b2 = DECODE_TABLE[d2];
				d3 = base64Data[dataIndex++];
				d4 = base64Data[dataIndex++];

				if (isBase64Char(d3) && isBase64Char(d4)) {
					// basic solution done!
					b3 = DECODE_TABLE[d3];
					b4 = DECODE_TABLE[d4];
					decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
					decodedData[encodedIndex++] = (byte) (
							 ( ( b2 & 0xf ) << 4 ) | ( ( b3 >> 2 ) & 0xf ) );
					decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
				} else {
					// '=' is not a Base64 char, so any block with padding lands here; only "xx=="
					// and "xxx=" are accepted.
					if (isPad(d3) && isPad(d4)) {
						// xx==
						if ((b2 & 0xf) != 0) {
							return null;
						}
						// After the loop, i equals numberQuadruple - 1, so the copy keeps the
						// bytes of every full block and adds one decoded byte.
						byte[] tmp = new byte[i * 3 + 1];
						System.arraycopy(decodedData, 0, tmp, 0, i * 3);
						tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
						return tmp;
					} else if (!isPad(d3) && isPad(d4)) {
						// xxx=
						b3 = DECODE_TABLE[d3];
						// The same rule holds for two bytes: the low 2 bits of the third value
						// must be zero.
						if ((b3 & 0x3) != 0) {
							return null;
						}
						byte[] tmp = new byte[i * 3 + 2];
						System.arraycopy(decodedData, 0, tmp, 0, i * 3);
						tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
						tmp[encodedIndex] = (byte) (
								(
								 ( b2 & 0xf ) << 4 ) | ( ( b3 >> 2 ) & 0xf ) );
						return tmp;
					} else {
						// an error like "xx=x"
						return null;
					}
				}
			} else {
				// d2 不是有效Base64 编码
				return null;
			}
		} else {
			// d1 不是有效Base64 编码
			return null;
		}
		
		// Reached only when the last block had no padding, so all numberQuadruple * 3 bytes are
		// filled.
		return decodedData;
	}
	
	/**
	 * 
	 * Method name   : stripWhitespace
	 * Description   : 删除字符数组中的空白（换行，回车，tab,空格），并返回剩余非空白字符的个数
	 */
	private static int stripWhitespace(char[] data) {
		// Compacts in place; characters past the returned count are left as they were, which is
		// why decode reads only up to len.
		int newSize = 0;
		if (data != null) {
			int len = data.length;
			for (int i = 0; i < len; i++) {
				if ( !isWhitespace(data[i])) {
					data[newSize++] = data[i];
				}
			}
		}
		return newSize;
	}

}
