/*
 * Typed getters and setters over the default shared preferences, with every write committed at
 * once. Encrypted strings are stored with a marker prefix; the string getter spots the prefix and
 * decrypts, so callers read plain and encrypted values the same way. Encryption uses AES-CBC with
 * a fresh random IV per write and a key derived on each call from the device's Android id and the
 * package name.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's default shared preferences. Values stored with putEncryptedStringSharedPreferences
 * are kept AES-encrypted with a key of this device and app, and every string getter returns
 * them as plain text.
 */
public class QMSharedPreferenceUtility {

	private static final String TAG = QMSharedPreferenceUtility.class.getSimpleName();
	/**
	 * Marks an encrypted value: the prefix, then Base64 of the IV followed by the cipher text.
	 */
	private static final String ENCRYPTED_PREFIX = "enc:";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBooleanSharedPreferences(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean getBooleanSharedPreferences(Context context, String key) {
		return getBooleanSharedPreferences(context, key, false);
	}

	public static void putBooleanSharedPreferences(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is on disk when the call returns; calling it
		// on the main thread blocks that thread.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringSharedPreferences(Context context, String key, String defaultValue) {
		String value = getPreferences(context).getString(key, defaultValue);
		// Any stored string beginning with the prefix goes through decryption, including one
		// written by the plain setter.
		if (value != null && value.startsWith(ENCRYPTED_PREFIX)) {
			value = decrypt(context, value.substring(ENCRYPTED_PREFIX.length()));
		}
		return value;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getStringSharedPreferences(Context context, String key) {
		return getStringSharedPreferences(context, key, null);
	}

	public static void putStringSharedPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void putEncryptedStringSharedPreferences(Context context, String key, String value) {
		// The prefix is added only here, so values from putStringSharedPreferences are never
		// decrypted.
		putStringSharedPreferences(context, key, ENCRYPTED_PREFIX + encrypt(context, value));
	}

	public static float getFloatSharedPreferences(Context context, String key, float defaultValue) {
		return getPreferences(context).getFloat(key, defaultValue);
	}

	public static void putFloatSharedPreferences(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).commit();
	}

	public static long getLongSharedPreferences(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void putLongSharedPreferences(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void removeKey(Context context, String key) {
		// Removes the key whatever its type or encryption.
		getPreferences(context).edit().remove(key).commit();
	}

	private static String encrypt(Context context, String value) {
		try {
			byte[] iv = new byte[16];
			// A new IV per write makes the same text stored twice give different stored strings.
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = getCipher(context, Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes("UTF-8"));
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			// E.g. a 5-byte value pads to one 16-byte block; with the IV that is 32 bytes, which
			// Base64 turns into 44 characters.
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			// An encryption failure throws rather than storing the value unencrypted.
			throw new IllegalStateException("Could not encrypt the preference value", e);
		}
	}

	/**
	 * A value that cannot be decrypted, e.g. after the device id changed, reads as null.
	 */
	private static String decrypt(Context context, String value) {
		try {
			byte[] data = Base64.decode(value, Base64.NO_WRAP);
			byte[] iv = new byte[16];
			System.arraycopy(data, 0, iv, 0, iv.length);
			// The first 16 bytes are the IV and the rest is the cipher text, the same layout
			// encrypt writes.
			byte[] decrypted = getCipher(context, Cipher.DECRYPT_MODE, iv).doFinal(data, iv.length, data.length - iv.length);
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Could not decrypt the preference value", e);
			// A failure is logged and returns null, the same as a missing key, so callers cannot
			// tell the two apart.
			return null;
		}
	}

	/**
	 * The key is the SHA-256 of the device's Android id and the package name.
	 */
	private static Cipher getCipher(Context context, int mode, byte[] iv) throws Exception {
		// The key is derived again on every call; nothing is cached.
		String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
		// SHA-256 gives 32 bytes, so the cipher uses a 256-bit AES key.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// CBC needs the 16-byte IV passed in; PKCS5 padding fills the last block.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

}
