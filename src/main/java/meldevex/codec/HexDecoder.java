/*
 * Converts the license data string from LicenseVerifier into bytes by reading it as pairs of
 * hexadecimal digits.
 */
package meldevex.codec;

import meldevex.analysis.task.LicenseVerifier;

import java.io.ByteArrayOutputStream;

public class HexDecoder {

	public byte[] decode() {
		// 将十六进制字符串转换为字节数组
		String hex = new LicenseVerifier().getLicenseData();
		String key = "0123456789ABCDEF";
		ByteArrayOutputStream bos = new ByteArrayOutputStream(hex.length() / 2);
		// Each pair makes one byte, high digit first; for example "4F" gives (4 << 4) | 15 = 79.
		// The string must have an even length, or charAt throws.
		for (int i = 0; i < hex.length(); i += 2) {
			int h = key.indexOf(hex.charAt(i));
			int l = key.indexOf(hex.charAt(i + 1));
			h = (h << 4) | l;
			bos.write(h);
		}
		return bos.toByteArray();
	}

}
