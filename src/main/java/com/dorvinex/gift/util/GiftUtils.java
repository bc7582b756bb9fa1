/*
 * Static helpers for simple HTTP GET and POST calls that send a library-style User-Agent, for
 * reading a stream into text, for random choices, for keeping preference values encrypted through
 * CUtil, and for pulling the core out of padded fixed-size blocks. The static fields agentName and
 * agentVersion are state shared by all callers, and download reads them through getUserAgent, so
 * they should be set before any download.
 */
package com.dorvinex.gift.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class GiftUtils
{
	static
	{
		Pattern.compile(
				"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
				Pattern.CASE_INSENSITIVE);
	}

	/**
	 * getUserAgent reads these two fields on every call, and while they are null the string
	 * concatenation yields "giftlib@null-vnull".
	 */
	public static String agentName;
	public static String agentVersion;

	/**
	 * Sets the layout stripBlocks expects: padLength filler chars, then blockLength kept chars,
	 * then padLength filler chars, which is 8 chars per chunk with the defaults.
	 */
	public static int blockLength = 4;
	public static int padLength = 2;
	/**
	 * Reads line by line and appends "\n" after each line, so "\r\n" endings come back as "\n" and
	 * a non-empty result always ends in a newline. On an IOException the trace is printed and the
	 * text read so far is returned, and closing the reader in finally also closes the stream.
	 */
	public static String readStream(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				reader.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static String download(String url) throws IOException
	{
		URL _url;
		_url = new URL(url);
		URLConnection connection = _url.openConnection();
		connection.addRequestProperty("User-Agent", getUserAgent());
		InputStream is = connection.getInputStream();
		return readStream(is);
	}



	/**
	 * Both ends are inclusive: Math.random() is in [0,1), so for 1..10 the product is in [0,10),
	 * it truncates to 0..9, and adding min gives 1..10.
	 */
	public static int randomInRange(int min, int max)
	{
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	public static String getUserAgent()
	{
		return buildUserAgent(agentName, agentVersion);
	}

	public static String getAppUserAgent(Context context)
	{
		return buildUserAgent(context.getPackageName(), getVersionName(context));
	}

	/**
	 * For example, name "app" and version "1.2" give "giftlib@app-v1.2".
	 */
	public static String buildUserAgent(String name, String version)
	{
		return "giftlib@" + name + "-v" + version;
	}

	/**
	 * Returns null when the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context)
	{
		PackageInfo packageInfo;
		try
		{
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return null;
	}



	/**
	 * The URL must be https, because otherwise the cast to HttpsURLConnection throws a
	 * ClassCastException. writeBytes keeps only the low byte of each char, so data should already
	 * be ASCII-safe. Only the status code is returned and the response body is never read.
	 */
	public static int postAndGetCode(String url, String data, String userAgent)
			throws IOException
	{
		URL _url;
		_url = new URL(url);
		HttpsURLConnection connection = (HttpsURLConnection) _url.openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		connection.setDoOutput(true);

		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		wr.writeBytes(data);
		wr.flush();
		wr.close();

		return connection.getResponseCode();
	}


	public static String encrypt(String data)
	{
		String encKey="ENCRYPTION_KEY_PLACEHOLDER";
		StringEncryptor encryptor = new StringEncryptor(encKey);
		return encryptor.encrypt(data);
	}

	/**
	 * The preference key also serves as the key argument to CUtil.decrypt, matching
	 * putEncryptedPref, and the decrypted value is trimmed. Absent preferences and a null decrypt
	 * result both give null.
	 */
	public static String getDecryptedPref(Context ctx, String key)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String encryptedValue = prefs.getString(key, null);
		if (encryptedValue == null)
			return null;
		String value = CUtil.decrypt(encryptedValue, key, ctx);
		return (value != null ? value.trim() : null);
	}


	public static void putEncryptedPref(String value,Context context,String key)
	{
		String encryptValue = CUtil.encrypt(value, key, context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, encryptValue);
		// apply() stores the value in memory at once and writes it to disk in the background.
		editor.apply();
	}


	/**
	 * Of the values 1..10, only 3, 6 and 9 are divisible by 3, so this returns true on about 3
	 * calls in 10.
	 */
	public static boolean isChance() {
	   return randomInRange(1, 10) % 3 == 0 ;
	}

	/**
	 * Walks the source in steps of 2*padLength+blockLength and keeps each chunk minus padLength
	 * chars at both ends. With the defaults, "abCDEFghijXYzz" splits into "abCDEFgh" → "CDEF" and
	 * a short final chunk "ijXYzz" → "XY", so the result is "CDEFXY". A final chunk shorter than
	 * 2*padLength makes the inner substring throw StringIndexOutOfBoundsException.
	 */
	public static String stripBlocks(String source)
	{
		String target = "";
		for (int i=0; i < source.length(); i+=(padLength * 2) + blockLength)
		{
			int padEndIndex = i + padLength * 2 + blockLength;
			padEndIndex = (padEndIndex > source.length() ? source.length(): padEndIndex);
			String block = source.substring(i, padEndIndex);
			block = block.substring(padLength, block.length() -padLength);
			target += block;
		}
		return target;
	}
}
