package com.telvivan.wizlearnapp.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's file cipher. A download is kept only as its encrypted copy,
 * name_en, and decrypted back to name before a viewer opens it; the viewer deletes that plain copy when it is left.
 * The key comes from the app's package name; each copy starts with its own random IV.
 */
public class FileCipher {

	private static final String TAG = "FileCipher";

	/** Decrypts the download folder's encryptedName (name_en) to name, beside it. */
	public static void decrypt(String encryptedName, Context context) {
		File encrypted = new File(FileDownloader.DOWNLOAD_DIRECTORY, encryptedName);
		File plain = new File(FileDownloader.DOWNLOAD_DIRECTORY, encryptedName.substring(0, encryptedName.length() - "_en".length()));
		try (InputStream in = new FileInputStream(encrypted)) {
			byte[] iv = new byte[16];
			if (in.read(iv) != iv.length) {
				throw new IOException("No IV in " + encrypted);
			}
			copy(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, context, iv)), plain);
		} catch (IOException | GeneralSecurityException e) {
			Log.e(TAG, "Cannot decrypt " + encrypted + ": " + e);
		}
	}

	/** Encrypts fullPath to fullPath_en. */
	public static void encrypt(String fullPath, Context context) throws NoSuchAlgorithmException {
		File encrypted = new File(fullPath + "_en");
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		try (InputStream in = new FileInputStream(fullPath)) {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, context, iv);
			try (OutputStream out = new FileOutputStream(encrypted)) {
				out.write(iv);
			}
			try (OutputStream out = new FileOutputStream(encrypted, true)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(cipher.update(buffer, 0, n));
				}
				out.write(cipher.doFinal());
			}
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (IOException | GeneralSecurityException e) {
			Log.e(TAG, "Cannot encrypt " + fullPath + ": " + e);
			encrypted.delete();
		}
	}

	/** Deletes the plain copy at fullPath, if there is one: a file whose encrypted copy (fullPath_en) stands beside it. */
	public static void deletePlainCopy(String fullPath) throws IOException {
		File plain = new File(fullPath);
		if (plain.exists() && new File(fullPath + "_en").exists() && !plain.delete()) {
			throw new IOException("Cannot delete " + fullPath);
		}
	}

	private static Cipher cipher(int mode, Context context, byte[] iv) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static void copy(InputStream in, File to) throws IOException {
		try (InputStream stream = in; OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
	}
}
