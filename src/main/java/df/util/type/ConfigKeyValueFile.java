/*
 * Reads and writes single key-value pairs in a text file, one pair per line, with key and value
 * joined by SPLIT_INDEX and lines ended by CRLF. With a non-empty pass, keys and values are XORed
 * with its bytes and stored as hex, and reading reverses this through myHexStringToBytes and
 * encryptAndUncrypt. A write loads every existing pair into a map, replaces the target key and
 * rewrites the whole file, so line order follows HashMap iteration rather than the old file. The
 * three-argument overloads forward a null pass.
 */
package df.util.type;

import df.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

public final class ConfigKeyValueFile {
	private static final String TAG = Util.toTAG(ConfigKeyValueFile.class);

	private static final String NEXT_LINE = "\r\n";
	private static final String SPLIT_INDEX = "@#9!%1pnwoshixabxo025845=@";

	// XORs valueBuf in place with pass; applying it twice restores the input.
	public static byte[] encryptAndUncrypt(byte[] valueBuf, byte[] pass) {
		// Because index is i * valLen + j, only i = 0 gives an index below valLen, so each byte j
		// below pass.length is XORed once with pass[j] and later bytes are left alone; for
		// example, a 5-byte value with a 3-byte pass changes only bytes 0 to 2.
		int valLen = valueBuf.length;
		int i = 0;
		int j = 0;
		for (i = 0; i < valLen; i++) {
			for (j = 0; j < pass.length; j++) {
				int index = i * valLen + j;
				if (index < valLen)
					valueBuf[index] ^= pass[j];
			}
		}

		return valueBuf;
	}

	public static byte[] myHexStringToBytes(String keyHexString) {

		// Stays empty when decoding throws, so callers get a zero-length array instead of null.
		byte[] byteLen = {};
		try {
			byteLen = ByteUtil.hexStringToBytes(keyHexString);
		} catch (Exception e) {
			System.out.print(TAG + "myHexStringToBytes e " + e.getMessage());
			e.printStackTrace();
		}
		return byteLen;
	}

	public static String myByteToHexString(byte[] keyBytes) {
		// Returned as is if the conversion throws.
		String hexKey = "";

		try {
			hexKey = ByteUtil.byteToHexString(keyBytes);
		} catch (Exception e) {
			System.out.print(TAG + "myByteToHexString e = " + e.getMessage());
			e.printStackTrace();
		}
		return hexKey;
	}

	public static String getProfileString(String absoluteFilePath, String key,
			String defaultValue, String pass) {
		BufferedReader bufferedReader = null;
		// Returned unchanged if the file is missing, no line matches, or reading throws.
		String value = defaultValue;
		try {
			File file = new File(absoluteFilePath);
			if (!file.exists()) {
				return value;
			}
			bufferedReader = new BufferedReader(new FileReader(absoluteFilePath));
			String strLine = "";
			while ((strLine = bufferedReader.readLine()) != null) {
				// Print the content on the console
				System.out.print("strLine " + strLine + "\n");
				if (StringUtil.contains(strLine, SPLIT_INDEX)) {
					String[] kv = strLine.trim().split(SPLIT_INDEX);
					System.out.print("strLine " + strLine + ", kv " + kv.toString() + "\n");
					System.out.print("strLine " + strLine + ", kvlen " + kv.length + "\n");
					// Lines that do not split into exactly one key and one value are skipped.
					if (kv.length == 2) {
						String k = kv[0].trim();
						String v = kv[1].trim();
						// Each stored key is decoded before the comparison, because the caller
						// passes the plain key.
						if (!StringUtil.empty(pass)) {
							byte[] enKey = myHexStringToBytes(k);
							byte[] deKey = encryptAndUncrypt(enKey,
									pass.getBytes());
							k = new String(deKey);

							byte[] enV = myHexStringToBytes(v);
							byte[] deV = encryptAndUncrypt(enV, pass.getBytes());
							v = new String(deV);
						}

						System.out.print("key " + key + ", value " + value + "\n");
						System.out.print("k " + k + ", v " + v + "\n");
						// The loop does not break on a match, so if several lines hold the key,
						// the last one wins.
						if (StringUtil.equals(k, key)) {
							value = v;
						}
					}
				}
			}

			bufferedReader.close();
		} catch (Exception e) {
			System.out.print(TAG + "getProfileString e = " + e.getMessage());
			e.printStackTrace();
		}
		return value;
	}

	public static boolean setProfileString(String absoluteFilePath, String key,
			String value, String pass) {
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			// An empty key or value is refused with false, and the file is not touched.
			if (StringUtil.empty(key) || StringUtil.empty(value)) {
				return false;
			}

			key.trim();
			value.trim();

			File file = new File(absoluteFilePath);
			// Created empty so the read pass below can open it.
			if (!file.exists()) {
				file.createNewFile();
			}
			
			Map<String, String> map = new HashMap<String, String>();
			
			bufferedReader = new BufferedReader(new FileReader(absoluteFilePath));
			String strLine = "";
			while ((strLine = bufferedReader.readLine()) != null) {
				if (StringUtil.contains(strLine, SPLIT_INDEX)) {
					String[] kv = strLine.trim().split(SPLIT_INDEX);
					// Existing entries go into the map exactly as stored, still encoded when a
					// pass was used, so the new key must be encoded the same way to replace its
					// old line.
					if (!StringUtil.empty(kv[0]) && kv.length == 2) {
						map.put(kv[0].trim(), kv[1].trim());
					}
				}
			}
			bufferedReader.close();
			
			// FileWriter truncates the file here, after its old contents are already held in map.
			bufferedWriter = new BufferedWriter(new FileWriter(absoluteFilePath));
			String buf = "";
			
			// The XOR is deterministic, so the same key and pass always give the same hex, which
			// overwrites the earlier map entry.
			if (!StringUtil.empty(pass)) {
				byte[] enKey = encryptAndUncrypt(key.getBytes(), pass.getBytes());
				key = myByteToHexString(enKey);
				
				byte[] enValue = encryptAndUncrypt(value.getBytes(), pass.getBytes());
				value = myByteToHexString(enValue);
			}
			
			map.put(key.trim(), value.trim());
			for (Map.Entry<String, String> elem : map.entrySet()) {
				buf += elem.getKey() + SPLIT_INDEX + elem.getValue() + NEXT_LINE;
			}
			
			bufferedWriter.write(buf);
			bufferedWriter.flush();
			bufferedWriter.close();
			return true;
		} catch (Exception e) {
			System.out.print(TAG + "setProfileString e = " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	public static String getProfileString(String absoluteFilePath, String key,
			String defaultValue) {
		return getProfileString(absoluteFilePath, key, defaultValue, null);
	}

	public static boolean setProfileString(String absoluteFilePath,
			String key, String value) {
		return setProfileString(absoluteFilePath, key, value, null);
	}
}
