/*
 * Encrypts and decrypts data with AES, using one of two built-in key and vector pairs chosen by
 * ENCRYPTTYPE. Encrypt and Encrypt_CFB use CFB mode with PKCS5 padding and cut the output back to
 * the input length, while Encrypt_ECB and Decrypt_ECB work on exactly one 16-byte block with no
 * padding and no vector. All methods are static and build a new key and cipher on every call, so
 * calls do not depend on each other. Any failure, including a bad key length or null input, is
 * logged and returned as null.
 */
package kr.co.evnoto.iencryptor.aes128;

import android.content.Context;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES_128 {
	static final String TAG = "AES_128";

	/**
	 * Written by the constructor; as a static field it holds whichever context was passed last,
	 * for the whole class.
	 */
	static Context mContext;

	/**
	 * Selects the key and, for CFB, the vector; NORMAL is also the fallback for anything else.
	 */
	public enum ENCRYPTTYPE {
		 NORMAL,
		 SMARTKEY_CAM
	}

	/**
	 * Key strings are turned into key bytes, so the byte count must be an AES key size (16 for
	 * AES-128); otherwise Cipher.init throws and the method returns null.
	 */
	private static String CRYPTIONKEY_NORMAL		   	     	 = "<NORMAL_AES_KEY>";
	private static String CRYPTIONKEY_SMARTKEY_CAM     	 = "<SMARTK_AES_KEY>";

	/**
	 * Both vectors are 16 bytes, the AES block size that IvParameterSpec must match here; with a
	 * fixed vector, the same key and input always give the same ciphertext.
	 */
	private static byte[] hCRYPTIONINITVECTOR_NORMAL    = {0x07,0x08,0x05,0x01,0x08,0x03,0x01,0x01,0x09,0x07,0x09,0x00,0x05,0x02,0x04,0x00};
	private static byte[] hCRYPTIONINITVECTOR_SMART_CAM = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	/**
	 * CFB lets the output be cut to any length; ECB with no padding needs input in multiples of 16
	 * bytes, which the ECB methods narrow to exactly 16.
	 */
	private static String strTRANSFORM_AES_CFB_PKCS5 = "AES/CFB/PKCS5Padding";
	private static String strTRANSFORM_AES_ECB_NO = "AES/ECB/NoPadding";
	
	public AES_128(Context con) {
		mContext = con;
	}	
	
    /**
     * AES 128암호화를 수행한다.(AES/CFB/PKCS5Padding)
     * @param eEncryptType 암호화형식
     * @param hTargetData 암호화를 수행할 Data
     * @return 암호화된 값, 실패 시 null
     */
    public static byte[] Encrypt(ENCRYPTTYPE eEncryptType, byte[] hTargetData) {
        try {
            String strEncryptionKey = null;
            byte[] hEncryptionInitVector  = null;
            

            // A null eEncryptType fails both == tests and takes the else branch, so it encrypts as
            // NORMAL.
            if(eEncryptType == ENCRYPTTYPE.NORMAL) {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
                hEncryptionInitVector 	= hCRYPTIONINITVECTOR_NORMAL;
            } else if(eEncryptType == ENCRYPTTYPE.SMARTKEY_CAM) {
                strEncryptionKey  		= CRYPTIONKEY_SMARTKEY_CAM;
                hEncryptionInitVector 	= hCRYPTIONINITVECTOR_SMART_CAM;
            } 
            else {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
                hEncryptionInitVector 	= hCRYPTIONINITVECTOR_NORMAL;            
            }
            
            // ASCII turns each character into one byte, so the key length in bytes equals the
            // string length.
            byte[] bEncryptionKey = strEncryptionKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(bEncryptionKey, "AES");

            int i;
            byte[] result = null;           
            Cipher cipher = Cipher.getInstance(strTRANSFORM_AES_CFB_PKCS5);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(hEncryptionInitVector));
            // PKCS5 padding always adds 1 to 16 bytes, so doFinal returns more than the input: 8
            // bytes in give 16 out. A null hTargetData throws here or at the length read below and
            // lands in the catch.
            byte[] encrypted = cipher.doFinal(hTargetData);
            // In CFB each ciphertext byte depends only on the plaintext up to it, so the first n
            // output bytes are the encryption of the n input bytes and the padding bytes can be
            // dropped; an empty input gives an empty result.
            result = new byte[hTargetData.length];
            //암호화된 값 중에 Target Data 길이 만큼만 리턴
            for(i = 0; i < hTargetData.length; i++) {
                result[i] = encrypted[i];
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] Encrypt(eEncryptType, strTargetData)");
            e.printStackTrace();
            return null;
        }
    }    
    
    /**
     * AES 128암호화를 수행한다.(AES/CFB/PKCS5Padding)
     * @param eEncryptType 암호화형식
     * @param hTargetData 암호화를 수행할 Data
     * @return 암호화된 값, 실패 시 null
     */
    public static byte[] Encrypt_CFB(ENCRYPTTYPE eEncryptType, byte[] hTargetData) {
        // Uses the same key choice, transformation and truncation as Encrypt, so both return
        // identical bytes for identical arguments; only the log text differs.
        try {
            String strEncryptionKey = null;
            byte[] hEncryptionInitVector  = null;
            

            if(eEncryptType == ENCRYPTTYPE.NORMAL) {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
                hEncryptionInitVector 	= hCRYPTIONINITVECTOR_NORMAL;
            } else if(eEncryptType == ENCRYPTTYPE.SMARTKEY_CAM) {
                strEncryptionKey  		= CRYPTIONKEY_SMARTKEY_CAM;
                hEncryptionInitVector 	= hCRYPTIONINITVECTOR_SMART_CAM;
            } 
            else {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
                hEncryptionInitVector 	= hCRYPTIONINITVECTOR_NORMAL;            
            }
            
            byte[] bEncryptionKey = strEncryptionKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(bEncryptionKey, "AES");

            int i;
            byte[] result = null;           
            Cipher cipher = Cipher.getInstance(strTRANSFORM_AES_CFB_PKCS5);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(hEncryptionInitVector));
            byte[] encrypted = cipher.doFinal(hTargetData);
            result = new byte[hTargetData.length];
            //암호화된 값 중에 Target Data 길이 만큼만 리턴
            for(i = 0; i < hTargetData.length; i++) {
                result[i] = encrypted[i];
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] Encrypt_CFB(eEncryptType, strTargetData)");
            e.printStackTrace();
            return null;
        }
    }    

    /**
     * AES 128암호화를 수행한다.(AES/ECB/NoPadding)
     * @param eEncryptType 암호화형식
     * @param hTargetData 암호화를 수행할 Data, length: 16 bytes (00~FF)
     * @return 암호화된 값, 실패 시 null
     */
    public static byte[] Encrypt_ECB(ENCRYPTTYPE eEncryptType, byte[] hTargetData) {
        try {
            String strEncryptionKey = null;
            byte[] result = null;                
            
            // Null input throws NullPointerException here, which the catch turns into null; any
            // length other than 16 returns null without encrypting.
            if(hTargetData.length != 16) {
            	Log.w(TAG, "[Encrypt_ECB] The length of hTargetData must be 16!!");
            	return null;
            }
            
            // A null type takes the else branch and uses the NORMAL key; ECB uses no vector, so
            // none is chosen.
            if(eEncryptType == ENCRYPTTYPE.NORMAL) {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
            } else if(eEncryptType == ENCRYPTTYPE.SMARTKEY_CAM) {
                strEncryptionKey  		= CRYPTIONKEY_SMARTKEY_CAM;
            } 
            else {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
            }
                        
            // getBytes() uses the platform default charset, while the CFB methods ask for ASCII;
            // both give the same bytes when the key string is ASCII only.
            SecretKeySpec skeySpec = new SecretKeySpec(strEncryptionKey.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance(strTRANSFORM_AES_ECB_NO);
            // ECB takes no vector, so identical 16-byte blocks always encrypt to identical output
            // under one key.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(hTargetData);
            // NoPadding on a 16-byte block returns exactly 16 bytes, so this loop is a full copy
            // into a new array.
            result = new byte[hTargetData.length];
            
            for(int idx = 0; idx < hTargetData.length; idx++) {
                result[idx] = encrypted[idx];
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] Encrypt_ECB(eEncryptType, strTargetData)");
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * AES 128복호화를 수행한다.(AES/ECB/NoPadding)
     * @param eCryptType 암호화형식
     * @param hTargetData 복호화를 수행할 Data, length: 16 bytes (00~FF)
     * @return 복호화된 값, 실패 시 null
     */
    public static byte[] Decrypt_ECB(ENCRYPTTYPE eCryptType, byte[] hTargetData) {
        // Inverse of Encrypt_ECB: decrypting its output with the same ENCRYPTTYPE returns the
        // original 16 bytes, since both methods pick keys by the same rule.
        try {
            String strEncryptionKey = null;
            byte[] result = null;                
            
            if(hTargetData.length != 16) {
            	Log.w(TAG, "[Encrypt_ECB] The length of hTargetData must be 16!!");
            	return null;
            }
            
            if(eCryptType == ENCRYPTTYPE.NORMAL) {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
            } else if(eCryptType == ENCRYPTTYPE.SMARTKEY_CAM) {
                strEncryptionKey  		= CRYPTIONKEY_SMARTKEY_CAM;
            } 
            else {
                strEncryptionKey  		= CRYPTIONKEY_NORMAL;
            }
                        
            SecretKeySpec skeySpec = new SecretKeySpec(strEncryptionKey.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance(strTRANSFORM_AES_ECB_NO);
            // With no padding to check, any 16-byte input decrypts without error, so a wrong key
            // type yields wrong bytes rather than a failure.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(hTargetData);
            result = new byte[hTargetData.length];
            
            for(int idx = 0; idx < hTargetData.length; idx++) {
                result[idx] = encrypted[idx];
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] Decrypt_ECB(ENCRYPTTYPE eCryptType, byte[] hTargetData)");
            e.printStackTrace();
            return null;
        }
    }
}
