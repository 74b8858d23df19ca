/*
 * Encrypts outgoing request payloads and decrypts server replies with single DES in ECB mode under
 * a fixed key. Outgoing text is UTF-8 encoded, zero-padded to a multiple of eight bytes and sent
 * as a form-encoded body. Replies are decrypted, gunzipped when the isPress header says so, and
 * returned as trimmed text. A failure is printed and becomes a null byte array on the way out or
 * an empty string on the way in.
 */
package com.obtavan.auction.selfUpdate.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Crypto {
	
	/**
	 * NoPadding makes the cipher accept only whole 8-byte blocks. This is why encryption pads
	 * manually, and why a reply whose length is not a multiple of eight fails to decrypt.
	 */
	private static final String TRANSFORMATION = "DES/ECB/NoPadding";
	
	public static final MediaType MEDIA_TYPE_FORM = 
			MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
	
	public static final String CIPHER_KEY = "DES_KEY_PLACEHOLDER";
	public static RequestBody encryptToRequestBody(String text) {
		return RequestBody.create(MEDIA_TYPE_FORM, encryptString(text));
	}
	
	public static String decodeResponse(Response response) {
		return decodeResponseBody(response);
	}
	
	private static String decodeResponseBody(Response response) {
		byte[] resultBytes = new byte[] {};
		try {
			// the isPress header marks a gzip-compressed payload
			boolean isPress = Boolean.valueOf(response.header("isPress"));
			
			// Decryption comes before decompression, so the server must compress first and encrypt
			// second.
			byte[] result = desDecrypt(response.body().bytes(), CIPHER_KEY.getBytes());
			// Boolean.valueOf gives false for a missing header, so only a header equal to true,
			// ignoring case, triggers gunzip.
			if(isPress)
			  resultBytes = gunzip(result);
			else
			  resultBytes = result;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the connection even when decryption or gunzip throws.
			response.close();
		}
		// trim removes characters up to U+0020, which includes the zero bytes added as padding. On
		// failure the empty array gives an empty string, which JSONObject in UpdateCheckTask
		// rejects.
		return new String(resultBytes).trim();
	}
	private static byte[] encryptString(String text) {
		byte[] result = null;
		byte[] source;
		try {
			source = text.getBytes("utf-8");
			
			result = desEncrypt(source, CIPHER_KEY.getBytes());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null if encoding or encryption throws.
		return result;
	}

	private static byte[] desEncrypt(final byte[] data, final byte[] keyBytes)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Padding here lets callers pass text of any length.
		byte[] paddedData = padWithByte(data, (byte) 0x00);

		SecretKey key = null;
		DESKeySpec desKeySpec;

		// DESKeySpec takes the first eight key bytes and throws InvalidKeyException if there are
		// fewer.
		desKeySpec = new DESKeySpec(keyBytes);
		key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);

		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(paddedData);
	}

	private static byte[] desDecrypt(final byte[] data, final byte[] keyBytes)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKey key = null;
		DESKeySpec desKeySpec;

		desKeySpec = new DESKeySpec(keyBytes);
		key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	private static byte[] padWithByte(byte[] data, byte repeat) {
		// rest is always 1 to 8. For example, 13 bytes get 3 pad bytes for 16 in total, 16 bytes
		// get a full extra block of 8 for 24, and an empty array becomes 8 zero bytes.
		int rest = 8 - data.length % 8;
		byte[] zeros = new byte[rest];
		for (int i = 0; i < zeros.length; ++i) {
			zeros[i] = repeat;
		}

		return concatBytes(data, zeros);
	}

	private static byte[] concatBytes(byte[] datax, byte[] datay) {
		// A null side yields a copy of the other, and both null gives null.
		if (datax == null) {
			return copyBytes(datay);
		}

		if (datay == null) {
			return copyBytes(datax);
		}

		final byte[] result = new byte[datax.length + datay.length];
		System.arraycopy(datax, 0, result, 0, datax.length);
		System.arraycopy(datay, 0, result, datax.length, datay.length);

		return result;
	}

	private static byte[] copyBytes(byte[] data) {

		if (data == null) {
			return null;
		}

		return data.clone();
	}

	// decompression Gunzip
	private static byte[] gunzip(byte[] compressed) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				compressed);
		GZIPInputStream gzipInputStream = new GZIPInputStream(
				byteArrayInputStream);
		int read = 0;
		byte[] buffer = new byte[256];

		// read returns -1 at the end of the gzip stream, which ends the loop.
		while ((read = gzipInputStream.read(buffer)) >= 0) {
			byteArrayOutputStream.write(buffer, 0, read);
		}

		byte[] result = byteArrayOutputStream.toByteArray();
		gzipInputStream.close();
		byteArrayOutputStream.close();

		return result;
	}
}
