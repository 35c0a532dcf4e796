package net.miredex.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

public class Cryptography
{
	/** 
	 * Encrypts strClear using the AES encryption algorithm and the provided key.
	 * @param strKey key used to build the AES secret key
	 * @param strClear value to encrypt
	 * @return null on error, encrypted value on success.
	 */
	public static String encrypt(String strKey, String strClear)
	{
		String strData = null;
		if (strKey != null && strClear != null)
		{
			try
			{
				// "AES" with no mode or padding uses the provider's default transformation;
				// encrypt and decrypt must use the same string or existing values will not
				// decrypt.
				Cipher c = Cipher.getInstance("AES");
	            SecretKey key = buildKey(strKey);
	            c.init(Cipher.ENCRYPT_MODE, key);
	            byte[] clearBytes = strClear.getBytes("utf-8");
	            byte[] encryptedData = c.doFinal(clearBytes);
	            strData = Base64.encodeBytes(encryptedData);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return strData;
	}

	/// <summary>
	/// Decrypts strEncrypted using the AES encryption algorithm and the strKey key.
	/// </summary>
	/// <param name="strKey">Key used to build the AES secret key.</param>
	/// <param name="strEncrypted">Base64 encoded encrypted value.</param>
	/// <returns>null on error, decrypted value on success.</returns>
	public static String decrypt(String strKey, String strEncrypted)
	{
		String strData = null;
		if (strKey != null && strEncrypted != null)
		{
			try
			{
				Cipher c = Cipher.getInstance("AES");
	            SecretKey key = buildKey(strKey);
	            c.init(Cipher.DECRYPT_MODE, key);
	            byte[] decodedData = Base64.decode(strEncrypted);
	            byte[] decryptedData = c.doFinal(decodedData);
	            // Every NUL character is removed, so a clear value that contains '\0' does not
	            // come back unchanged.
	            strData = (new String(decryptedData)).replace("\0", "");  //strip off the null padding
			}
			catch (Exception ex)
			{
				// errors result in a null return value
			}
		}

		return strData;
	}

	/// <summary>
	/// Builds the secret key using the key, strKey for encrypting and decryption. 
	/// strKey is adjusted to be either 16:128bit, 24:192bit or 32:256bit bytes in length and padded with zeroes if needed.
	/// </summary>
	/// <param name="strKey">String value to key the encryption.</param>
	/// <returns>SecretKey object</returns>
	private static SecretKey buildKey(String strKey)
	{
		SecretKey key = null;
		if (strKey != null)
		{
			byte[] byteKey;
			try
			{
				// Key bytes come from ASCII, falling back to the platform default charset if ASCII
				// is unavailable.
				byteKey = strKey.getBytes("ascii");
			}
			catch (Exception ex)
			{
	            byteKey = strKey.getBytes();
			}

			byte[] paddedKey;
			// The largest AES size that fits is chosen, then the key is copied or padded to it: 40
			// bytes keep the first 32, 30 keep 24, 20 keep 16, and 10 get six zero bytes appended.
			if (byteKey.length >= 32) paddedKey = new byte[32];
			else if(byteKey.length >= 24) paddedKey = new byte[24];
			else paddedKey = new byte[16];

            for (int i = 0; i < paddedKey.length; i++)
            {
                if (i < byteKey.length) paddedKey[i] = byteKey[i];
                else paddedKey[i] = 0;
            }
            key = new SecretKeySpec(paddedKey, "AES");
		}
		
		return key;
	}
	
	/**
	 * Any value containing '{' counts as clear text; anything else, including null, counts as
	 * encrypted.
	 */
	public static boolean isEncrypted(String value)
	{
		boolean isEncrypted  =true;
		
		if(value!=null)
		{
			int idx = value.indexOf('{', 0);
			
			if(idx==-1)
			{
				isEncrypted = true;
			}
			else
			{
				isEncrypted = false;
			}
		}
		return isEncrypted;
	}
	
	
	
}
