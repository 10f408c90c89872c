/*
 * Shows the app version and logs a sample eight-byte value in hex next to its encrypted forms, and
 * supplies static helpers that convert between hex text and byte arrays. StringToHex parses pairs
 * of hex digits into bytes, and printHexs or HexToString turn bytes back into upper-case hex,
 * spaced or packed. Each helper catches its own exceptions, logs them and returns null, so callers
 * must check for null.
 */
package kr.co.evnoto.iencryptor;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.braletor.wallpaddevservice.R;

import kr.co.evnoto.iencryptor.aes128.AES_128;
import kr.co.evnoto.iencryptor.ukey.UKEY;

public class IEncryptorActivity extends Activity {
	static final String TAG = "IEncryptorActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The layout must contain a TextView with this id; otherwise findViewById returns null and
		// setText throws.
		TextView version = (TextView) findViewById(R.id.version);

		version.setText(getLibVersion());


		Log.i(TAG, "***** Available Encryption *****");
		Log.i(TAG, "1) HDC SmartKey");
		Log.i(TAG, "2) Chamsule Tech U-Key(HDEC)");

		// Parses the 16 hex digits into 8 bytes and prints them as "AF 0E 20 89 B0 0C 02 1F " with
		// a trailing space.
		Log.i(TAG, "[onCreate] Target       = "+printHexs(StringToHex("AF0E2089B00C021F")));
		// CFB encryption keeps the input length, so this also logs 8 bytes, or the text "null"
		// when encryption fails and printHexs gets null.
		Log.i(TAG, "[onCreate] HDC Encrypted = "+printHexs(AES_128.Encrypt(AES_128.ENCRYPTTYPE.NORMAL, StringToHex("AF0E2089B00C021F"))));
		Log.i(TAG, "[onCreate] U-KEY Encrypted = "+printHexs(UKEY.Encrypt(StringToHex("AF0E2089B00C021F"))));
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 앱 버전 정보를 얻어온다.
	 */
	private String getLibVersion() {
		  try {
		   // Reads the versionName of this app's own package; flag 0 asks for no extra package
		   // details.
		   PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		   return info.versionName;
		  }catch (PackageManager.NameNotFoundException e) {
		   Log.e(TAG, "[NameNotFoundException] HextoString(data) : "+e);
		   e.printStackTrace();
		   // The text "ERROR" is shown in place of the version when the lookup fails.
		   return "ERROR";
		  } catch (Exception e) {
		   Log.e(TAG, "[Exception] HextoString(data) : "+e);
		   e.printStackTrace();
		   return "ERROR";
		  }
	}

	/**
	 * Byte 배열을 Hex String으로 출력한다.
	 * @param hData Hex 값 byte 배열
	 * @return 값
	 */
	public static String printHexs(byte [] hData){
		try {
			String strResult = "";
			// Each byte becomes two digits plus a space, so n bytes give 3n characters; an empty
			// array gives "", and null throws inside the try and returns null.
			for(int i=0 ; i < hData.length ; i++) {
				strResult += HextoString(hData[i]) + " ";
			}
			return strResult;
		} catch(Exception e) {
			Log.e(TAG, "[Exception] HextoString(hdata) : "+e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Byte값을 Hex String으로 출력한다.
	 * @param data Hex 값 byte
	 * @return 값
	 */
	public static String HextoString(byte data) {
		try {
			// With a Byte argument, %02X prints the unsigned value, so (byte)-81 becomes "AF" and
			// 5 becomes "05".
			return String.format("%02X", data);
		} catch(Exception e) {
			Log.e(TAG, "[Exception] HextoString(data) : "+e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * String으로 되어있는 Data를 Hex 값으로 변환한다.
	 * strTargetData의 길이는 2의 배수여야 한다.
	 * AF0E2089B00C021F => AF/0E/20/89/B0/0C/02/1F
	 */
	public static byte[] StringToHex(String strTargetData) {
		try {
			// Null, empty and odd-length input all return null rather than throw.
			if(strTargetData == null || strTargetData.length() ==0) {
				Log.d(TAG, "[StringToHex] strTargetData is null or it's length is 0!!");
				return null;
			}
			else if(strTargetData.length() % 2 != 0) {
				Log.d(TAG, "[StringToHex] The length of strTargetData is not even!!");
				return null;
			}
			byte[] result = new byte[strTargetData.length()/2];
			for(int i = 0 ; i < result.length ; i++) {
				String tmp = strTargetData.substring(i*2, (i+1)*2);
				// parseInt gives 0 to 255 and the cast wraps the upper half, so "AF" = 175 becomes
				// -81; a non-hex pair such as "G1" throws NumberFormatException, which is caught
				// below.
				result[i] = (byte)Integer.parseInt(tmp,16);
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG, "[Exception] StringToHex(TargetData) : "+e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Packs bytes into hex text, two digits per byte and no separators, so passing the result to
	 * StringToHex gives back the same bytes.
	 */
	public static String HexToString(byte[] hTargetData) {
		try {
			if(hTargetData == null || hTargetData.length ==0) {
				Log.d(TAG, "[StringToHex] hTargetData is null or it's length is 0!!");
				return null;
			}
			StringBuffer buf = new StringBuffer(hTargetData.length*2);

			for(int i = 0 ; i < hTargetData.length; i++ ) {
				// Masking with 0xFF drops sign extension, and the leading "0" plus the last two
				// characters pads single digits: 0x0E gives "0E" and then "0E", while 0xAF gives
				// "0AF" and then "AF".
				String tmp = "0"+Integer.toHexString( hTargetData[i] & 0xFF).toUpperCase();
			    buf.append(tmp.substring(tmp.length()-2));
			}

			return buf.toString();
		} catch (Exception e) {
			Log.e(TAG, "[Exception] HexToString(hTargetData) : "+e);
			e.printStackTrace();
			return null;
		}
	}

}
