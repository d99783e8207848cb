/*
 * Computes the MD5 digest of a file's contents as a 32-character lowercase hex string, reading the
 * file in 8 KB chunks. It returns null when the MD5 algorithm or the file cannot be obtained, and
 * wraps read errors in a RuntimeException after closing the stream.
 */
package com.meldania.www;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String computeMd5(File file) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", "Exception while getting digest", e);
			return null;
		}

		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("MD5", "Exception while getting FileInputStream", e);
			return null;
		}

		byte[] buffer = new byte[8192];
		int read = 0;
		try {
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] md5sum = digest.digest();
			// The positive BigInteger drops leading zero bytes, so a digest starting with byte
			// 0x0A prints as 31 digits; padding with spaces and then turning them into '0'
			// restores the lost zero.
			BigInteger bigInt = new BigInteger(1, md5sum);
			String output = bigInt.toString(16);
			// Fill to 32 chars
			output = String.format("%32s", output).replace(' ', '0');
			return output;
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("MD5", "Exception on closing MD5 input stream", e);
			}
		}
	}

}
