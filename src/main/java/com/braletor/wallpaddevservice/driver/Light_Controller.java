/*
 * Drives a lighting device of up to eight lights at address 0x16 through the inherited
 * request/reply helpers, keeping its last decoded state in a Driver object. Polling in do_ctr
 * first searches for the device with status requests. Once a valid reply arrives it switches to
 * Normal, fetches version data, and then on each poll either refreshes status or sends a pending
 * all-off command. A broadcast receiver raises that all-off flag, and both control entry points
 * act only after the search has succeeded. Each five-byte reply is decoded by ReplyParsing and
 * merged by UpdateVariables, which calls StatusChanged when anything differs.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/**
 * @brief 조명 컨트롤러 class
 */
public class Light_Controller extends DeviceManager
//=============================================================================
{
	private static final String TAG = "Light_Controller";
	/**
	 * Counter is post-incremented and compared with >, so tries 0 to 3 pass and the search times
	 * out on the fifth poll, when the counter reads 4.
	 */
	private final int MAX_SEARCH_COUNT = 3;

	/**
	 * Device address passed with every request this class sends.
	 */
	private byte DEVICE_ADDRESS = 0x16;

	/**
	 * Holds polling state, cached light status and version; only do_ctr's default branch replaces
	 * the whole instance.
	 */
	private Driver mDriver = null;
	
	/**
	 * @brief 장치 명령어 리스트
	 * @details 장치로 전달하는 명령어 리스트 class<br>
	 */
	public static class CMDList
	//=========================
	{
		/**
		 * Command codes passed to SendNRead_Fixed, each sent with a five-byte data block.
		 */
		public static final class Req
		{
			public static final byte GetStatus     = 0x00;
			public static final byte SetLightOnOff = 0x02;
			public static final byte GetVersion    = 0x21;
		}
	};

	/**
	 * UpdateVariables copies the driver's own count into every accepted reply, so this stays at
	 * the value set in the constructor until the driver is rebuilt.
	 */
	public int Get_LightCount()
	{
		return mDriver.Status.LightCount;
	}

	/**
	 * Returns the cached status's own array; once UpdateVariables replaces the status object, an
	 * array returned earlier no longer tracks new replies.
	 */
	public boolean[] Get_OnOff()
	{
		return mDriver.Status.OnOff;
	}

	/* WALLPAD_NOTIFY BroadCast Receive 처리 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			DeviceLog("Receive Notify BR [" + action + "]");

			if (action.equals("WALLPAD_NOTIFY"))
			{
				int nKind     = intent.getIntExtra("KIND", 0);
				DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + nKind);

				switch (nKind)
				{
				case 1051: // 조명 전체 소등 요청
				{
					// Only raises a flag; do_ctr sends the all-off frame on its next Normal poll.
					// Requests arriving during the search are dropped, not queued.
					if ((mDriver.Polling.Status != STATUS.First) && (mDriver.Polling.Status != STATUS.FirstTimeOut))
					{
						mDriver.Polling.LightAllOff = true;
					}
				}	break;
				} //switch (nKind)
			}
		} //public void onReceive(Context context, Intent intent)
	}; //private BroadcastReceiver mWallPadNotifyBR

	/**
	 * @brief 생성자
	 */
	public Light_Controller()
	//=========================
	{
		// The light count is set here, before any poll runs, so UpdateVariables has a count to
		// compare against.
		super.CommDataGeneration(1);
		mDriver = new Driver();

		/* WallPadNotify BroadCast Listener 등록 */
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("WALLPAD_NOTIFY");
		ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, theFilter);

		//조명 개수 얻는다.
		int nValue = DB_GetLightCount();

		// Negative failure codes from DB_GetLightCount, or zero, fall back to four lights.
		if (nValue <= 0)
		{
			nValue = 4;
		}

		mDriver.Status.LightCount = nValue;
	}

	/**
	 * @brief 코드 로그 확인용
	 * @param strLog 출력 로그
	 * @details log_sw 가 켜져 있을 때만 TAG 로 디버그 로그를 출력한다.<br>
	 * @return None
	 */
	@Override
	public void DeviceLog(String strLog)
	//==================================================
	{
		if (!log_sw)
		{
			return;
		}

		Log.d(TAG, strLog);
	}

	/**
	 * @brief 주기 폴링 처리
	 * @details 초기 검색 중에는 상태 조회로 장치를 찾고, 정상 상태에서는 전체 소등 요청 또는 상태 조회를 수행한다.<br>
	 * @return None
	 */
	@Override
	protected void do_ctr()
	//===========================
	{
		DeviceLog("Polling ");

		switch (mDriver.Polling.Status)
		{
		case STATUS.First:
		case STATUS.FirstTimeOut:
		{
			do
			{
				// In FirstTimeOut the && short-circuits, so the counter stops and retries continue
				// indefinitely. On the timing-out poll the state changes and the device leaves the
				// init checker, yet a status request is still sent in that same poll.
				if ((mDriver.Polling.Status == STATUS.First) && (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)) //초기검색 시간초과
				{
					mDriver.Polling.SetStatus(STATUS.FirstTimeOut);
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");

					ServiceMain.deviceInitChecker.Remove(this.DeviceName);
				}

				DataClasses.Light recvData = Send_GetStatus();

				if (recvData == null)
				{
					break;
				}

				// RefreshAll true forces the first reply to be stored and announced even if it
				// matches the default status.
				UpdateVariables(recvData, true);
				mDriver.Polling.SetStatus(STATUS.Normal);

				ServiceMain.deviceInitChecker.Remove(this.DeviceName);

				// 버전 정보도 함께 조회
				VERSION recvVersion = Send_GetVersion();

				// A failed version query keeps the default VERSION and does not undo the switch to
				// Normal.
				if (recvVersion != null)
				{
					mDriver.Version = recvVersion;
					Log.i(TAG, mDriver.Version.ToDebugString());
				}
			} while (false);
		}	break;

		case STATUS.Normal:
		{
			// A pending all-off replaces this poll's status request; the flag is cleared only
			// after a valid reply, so a failed send is retried next poll.
			if (mDriver.Polling.LightAllOff)
			{
				DataClasses.Light recvData = Send_SetLightOnOff((byte)0xFF, false);

				if (recvData == null)
				{
					break;
				}

				mDriver.Polling.LightAllOff = false;
				UpdateVariables(recvData, false);
			}
			else
			{
				DataClasses.Light recvData = Send_GetStatus();

				if (recvData == null)
				{
					break;
				}

				UpdateVariables(recvData, false);
			}
		}	break;

		default:
		{
			// Any other state value rebuilds the driver, discarding cached status, version and the
			// pending flag, and restarts the search from zero tries.
			mDriver = new Driver();
		}	break;
		}
	}

	@Override
	protected void do_boot()
	//===========================
	{

	}

	/**
	 * @brief 명령 전달
	 * @details 한번만 호출, 명령 처리 후 종료<br>
	 *          Refresh 명령만 처리한다.<br>
	 * @return 명령 처리 결과 문자열. 초기 검색 중이면 "FAIL;-110", 파싱 오류 시 "FAIL;-2", 그 외 명령은 "FAIL;-1".
	 */
	@Override
	public String NoSinkCtrl(String strArg)
	//====================================================
	{
		DeviceLog("[NoSinkCtrl] Start");

		switch (mDriver.Polling.Status)
		{
		case STATUS.First:
		case STATUS.FirstTimeOut:
		{
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return "FAIL;-110";
		}

		default:
		{
			// Needs at least five elements; any nonzero ret becomes FAIL;-2.
			CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(strArg, 5); //최소 5개 Element

			if (ctrDevFormat.ret != 0)
			{
				Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrDevFormat.ret + ")");
				return "FAIL;-2";
			}

			if (ctrDevFormat.CmdStr != null)
			{
				if (ctrDevFormat.CmdStr.equals("Refresh"))
				{
					// This Refresh answers from the cached status without contacting the device;
					// every other command, SetLightOnOff included, falls through to FAIL;-1.
					return RefreshResult();
				}
			}

			break;
		} //default:
		} //switch (mDriver.Polling.Status)

		return "FAIL;-1";
	}

	/**
	 * @brief 명령 전달
	 * @details 한번만 호출, 명령 처리 후 종료<br>
	 *          Refresh, SetLightOnOff 명령을 처리하고 결과를 updatedData.retVal 에도 저장한다.<br>
	 * @return 명령 처리 결과 문자열.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem updatedData)
	//====================================================
	{
		DeviceLog("[do_ctrEmm] Start");

		DeviceLog("cmd    : " + updatedData.cmd);
		DeviceLog("StrArg : " + updatedData.StrArg);

		switch (mDriver.Polling.Status)
		{
		case STATUS.First:
		case STATUS.FirstTimeOut:
		{
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			updatedData.retVal = "FAIL;-110";
			return "FAIL;-110";
		}

		default:
		{
			// Every return path also writes its result string to updatedData.retVal.
			CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(updatedData.StrArg, 5); //최소 5개 Element

			if (ctrDevFormat.ret != 0)
			{
				Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDevFormat.ret + ")");
				updatedData.retVal = "FAIL;-2";
				return "FAIL;-2";
			}

			if (ctrDevFormat.CmdStr == null)
			{
				break;
			}

			if (ctrDevFormat.CmdStr.equals("Refresh"))
			{
				// Unlike NoSinkCtrl, this Refresh polls the device first; a failed exchange gives
				// FAIL;-111.
				DataClasses.Light recvData = Send_GetStatus();

				if (recvData == null)
				{
					updatedData.retVal = "FAIL;-111";
					return "FAIL;-111";
				}

				UpdateVariables(recvData, false);
				updatedData.retVal = RefreshResult();
				return updatedData.retVal;
			}
			else if (ctrDevFormat.CmdStr.equals("SetLightOnOff"))
			{
				byte LightIndex = ctrDevFormat.param[0];
				byte OnOff = ctrDevFormat.param[1];

				// Bytes are signed, so 0xFF arrives as -1 and is exempted explicitly. Example with
				// four lights: index 5 gives FAIL;-300, while index 0 passes here but
				// Send_SetLightOnOff rejects it without sending, giving FAIL;-111.
				if ((LightIndex > mDriver.Status.LightCount) && (LightIndex != (byte)0xFF))
				{
					Log.w(TAG, "[do_ctrEmm->SetLightOnOff] Param - LightIndex Out Of Range !!! (LightNumber:" + ToByteString(LightIndex) + ")");
					updatedData.retVal = "FAIL;-300";
					return "FAIL;-300";
				}

				// Any nonzero OnOff parameter means on.
				DataClasses.Light recvData = Send_SetLightOnOff(LightIndex, (OnOff == 0x00) ? false : true);

				if (recvData == null)
				{
					updatedData.retVal = "FAIL;-111";
					return "FAIL;-111";
				}

				UpdateVariables(recvData, false);
				updatedData.retVal = "SUCCESS";
				return updatedData.retVal;
			} //else if (ctrDevFormat.CmdStr.equals("SetLightOnOff"))

			break;
		} //default:
		} //switch (mDriver.Polling.Status)

		// A null or unrecognised command ends here.
		updatedData.retVal = "UNKNOWNCMD";
		return "UNKNOWNCMD";
	}

	/**
	 * @brief 디바이스 상태 업데이트 결과 값은 1줄 문자열로 받도록 결과값 생성
	 * @return 업데이트 결과 1줄 문자열 (DATA 없거나 오류인 경우 FAIL로 문자열 생성)
	 */
	private String RefreshResult()
	//====================================================
	{
		// Returned unchanged if formatting throws.
		String strResult = "FAIL;-100000";

		DeviceLog("RefreshResult call : ");

		switch (mDriver.Polling.Status)
		{
		case STATUS.First:
		case STATUS.FirstTimeOut:
		{
			return "FAIL;-110";
		}

		default:
		{
			try
			{
				if (mDriver == null)
				{
					return "FAIL;-110";
				}

				if (mDriver.Status == null)
				{
					return "FAIL;-110";
				}

				// Booleans print as true/false, and all eight slots are written. Example: four
				// lights, lights 1 and 3 on, no fault give
				// SUCCESS;4;true;false;true;false;false;false;false;false;false;. An OnOff array
				// shorter than eight throws and leaves FAIL;-100000.
				strResult =
						"SUCCESS;" +
						mDriver.Status.LightCount + ";" +
						mDriver.Status.OnOff[0] + ";" +
						mDriver.Status.OnOff[1] + ";" +
						mDriver.Status.OnOff[2] + ";" +
						mDriver.Status.OnOff[3] + ";" +
						mDriver.Status.OnOff[4] + ";" +
						mDriver.Status.OnOff[5] + ";" +
						mDriver.Status.OnOff[6] + ";" +
						mDriver.Status.OnOff[7] + ";" +
						mDriver.Status.Fault    + ";";
			}
			catch (RuntimeException ex)
			{
				LogUtil.errorLogInfo("", TAG, ex);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "[Exception Error] RefreshResult");
				LogUtil.errorLogInfo("", TAG, ex);
			}

			DeviceLog("RefreshResult return : " + strResult);
			return strResult;
		} //default:
		} //switch (mDriver.Polling.Status)
	} //private String RefreshResult()

	/**
	 * @brief 조명 상태 요청 메시지 처리
	 * @return Light(조명 상태 레지스터 5byte) |  null : 수신 오류, 타임아웃
	 */
	private DataClasses.Light Send_GetStatus()
	//=========================
	{
		DeviceLog("[Send_GetStatus] Start");

		// Status requests carry an all-zero data block; only the command byte selects the request.
		byte anData[] =
		{
			0x00, 0x00, 0x00, 0x00, 0x00
		};

		byte anRecvData[] = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetStatus, anData);

		DataClasses.Light recvData = ReplyParsing(anRecvData);

		if (recvData == null)
		{
			DeviceLog("[Send_GetStatus] Reply is null");
			// AddDoCount records each exchange as a success or a failure.
			AddDoCount(false);
			return null;
		}

		AddDoCount(true);
		return recvData;
	}

	/**
	 * @brief 조명 제어 요청 메시지 처리
	 * @param LightNumber 명령 전달 라이트 (1~8, 0xFF : 전체)
	 * @param OnOff 조명 온(true) 오프(false)
	 * @return Light(조명 상태 레지스터 5byte) |  null : 수신 오류, 타임아웃
	 */
	private DataClasses.Light Send_SetLightOnOff(byte LightNumber, boolean OnOff)
	//===============================================
	{
		DeviceLog("[Send_SetLightOnOff] Start (LightNumber:" + LightNumber + ", OnOff:" + OnOff + ")");

		byte byLightNumber = 0x00;

		// Lights 1-4 map to the low nibble in descending bit order and lights 5-8 to the high
		// nibble, the same layout ReplyParsing reads from D2. Example: light 6 gives 0x40; 0xFF
		// selects every light.
		switch (LightNumber)
		{
		case 0x01: byLightNumber = 0b00001000; break;
		case 0x02: byLightNumber = 0b00000100; break;
		case 0x03: byLightNumber = 0b00000010; break;
		case 0x04: byLightNumber = 0b00000001; break;
		case 0x05: byLightNumber = (byte)0b10000000; break;
		case 0x06: byLightNumber = 0b01000000; break;
		case 0x07: byLightNumber = 0b00100000; break;
		case 0x08: byLightNumber = 0b00010000; break;
		case (byte)0xFF: byLightNumber = (byte)0xFF; break;

		default:
		{
			// An unmapped number returns null before anything is sent and without calling
			// AddDoCount.
			Log.w(TAG, "[Send_SetLightOnOff] Param - LightNumber  Out Of Range !!! (LightNumber:" + ToByteString(LightNumber) + ")");
			return null;
		}
		} //switch (LightNumber)

		// Frame: light mask, 0x01 for on or 0x00 for off, then three zero bytes.
		byte anData[] =
		{
			byLightNumber,
			(byte)((OnOff == true) ? 0x01 : 0x00),
			0x00, 0x00, 0x00
		};

		byte anRecvData[] = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetLightOnOff, anData);

		DataClasses.Light recvData = ReplyParsing(anRecvData);

		if (recvData == null)
		{
			DeviceLog("[Send_SetLightOnOff] Reply is null");
			AddDoCount(false);
			return null;
		}
		else
		{
			AddDoCount(true);
		}

		return recvData;
	}

	/**
	 * @brief 수신 메시지 파싱 처리
	 * @param Reply 수신 버퍼
	 * @return Light(조명 상태 레지스터 5byte) |  null : 오류
	 */
	private DataClasses.Light ReplyParsing(byte[] Reply)
	//===================================================
	{
		if (Reply == null)
		{
			DeviceLog("[ReplyParsing] Reply is null");
			return null;
		}

		// A valid reply has exactly five bytes: D1 fixed 0x80, D2 on/off bitmask, D3 light count,
		// D4 zero, D5 fault flag in bit 0.
		if (Reply.length != 5)
		{
			Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Reply.length);
			return null;
		}

		byte D1 = Reply[00];
		// Masking with 0xFF compares the unsigned value, since the signed byte 0x80 reads as -128.
		if ((D1 & 0xFF) != 0x80)
		{
			Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");
			return null;
		}

		//===========================================
		byte D2 = Reply[01];
		//===========================================

		//===========================================
		byte D3 = Reply[02];
		//===========================================
		if (D3 > 0x08)
		{
			Log.w(TAG, "[ReplyParsing] D3 : LightCount - Out Of Range !!! (data:" + ToByteString(D3) + ")");
			return null;
		}

		//===========================================
		byte D4 = Reply[03];
		//===========================================
		if (D4 != (byte)0x00)
		{
			Log.w(TAG, "[ReplyParsing] D4 : Status - Unused Bit Set !!! (data:" + ToByteString(D4) + ")");
			return null;
		}

		//===========================================
		byte D5 = Reply[04];
		//===========================================
		byte byTemp;
		// Any D5 bit other than bit 0 rejects the reply.
		byTemp  = (byte)(D5 &  0b11111110);
		if (byTemp != (byte)0x00)
		{
			Log.w(TAG, "[ReplyParsing] D5 : Fault - Unused Bit Set !!! (data:" + ToByteString(D5) + ")");
			return null;
		}

		DataClasses.Light updateData = new DataClasses.Light();

		// Example: D2 0x0A has bits 3 and 1 set, so OnOff[0] and OnOff[2], lights 1 and 3, become
		// true.
		byTemp = D2;
		byte byLightData;

		byLightData = (byte)(byTemp & 0b00001000);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[0] = true;
		}

		byLightData = (byte)(byTemp & 0b00000100);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[1] = true;
		}

		byLightData = (byte)(byTemp & 0b00000010);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[2] = true;
		}

		byLightData = (byte)(byTemp & 0b00000001);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[3] = true;
		}

		byLightData = (byte)(byTemp & 0b10000000);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[4] = true;
		}

		byLightData = (byte)(byTemp & 0b01000000);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[5] = true;
		}

		byLightData = (byte)(byTemp & 0b00100000);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[6] = true;
		}

		byLightData = (byte)(byTemp & 0b00010000);
		if (byLightData != (byte)0x00)
		{
			updateData.OnOff[7] = true;
		}

		byTemp = D3;

		// Values 0x80 to 0xFF are negative as signed bytes and, like 0, fall back to four here;
		// UpdateVariables later replaces this count anyway.
		if ((byTemp < 0x01) || (byTemp > 0x08))
		{
			updateData.LightCount = 4;

		}
		else
		{
			updateData.LightCount = byTemp;
		}

		byTemp = D5;
		byTemp  = (byte)(byTemp &  0b00000001);
		if (byTemp != (byte)0x00)
		{
			updateData.Fault = true;
		}

		return updateData;
	} //private DataClasses.Light ReplyParsing(byte[] Reply)

	/**
	 * Firmware date and protocol version from a GetVersion reply; ToDebugString prints the year
	 * byte as an offset from 2000 and the protocol as V main.sub.
	 */
	public class VERSION
	//===================
	{
		byte FwVer_Year = 0x00;
		byte FwVer_Month = 0x00;
		byte ProtocolVer_Main = 0x00;
		byte ProtocolVer_Sub = 0x00;

		public String ToDebugString()
		//==================================
		{
			String strDebugString = "==========================\r\n";
			strDebugString += "VERSION\r\n";
			strDebugString += "==========================\r\n";
			strDebugString += "FwVer       : " + (2000 + FwVer_Year) + "/" + FwVer_Month + "\r\n";
			strDebugString += "ProtocolVer : V" + ProtocolVer_Main  + "." + ProtocolVer_Sub + "\r\n";
			strDebugString += "==========================\r\n";
			return strDebugString; //Debug 용
		}
	}

	/**
	 * @brief 버전 정보 조회
	 * @return VERSION | null : 수신 오류, 타임아웃
	 */
	private VERSION Send_GetVersion()
	//==============================
	{
		DeviceLog("[Send_GetVersion] Start");

		byte anReq[] =
		{
			0x00, 0x00, 0x00, 0x00, 0x00
		};

		// This reply bypasses ReplyParsing; only D1 and the month byte are checked.
		byte anRecv[] = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetVersion, anReq);

		if (anRecv == null)
		{
			DeviceLog("[Send_GetVersion] Reply is null");
			AddDoCount(false);
			return null;
		}

		byte d1 = anRecv[0]; //0x80

		if ((d1 & 0xFF) != 0x80)
		{
			Log.w(TAG, "[Send_GetVersion] Reply D1 fail ... D1:" + String.format("0x%02X", d1));
			AddDoCount(false);
			return null;
		}

		// The month byte must be 1 to 12; the same byte is then stored as FwVer_Month.
		byte d3 = anRecv[2]; //M(0x01~0x0C)

		if ((d3 < 0x01) || (d3 > 0x0C))
		{
			Log.w(TAG, "[Send_GetVersion] Reply D3 fail ... D3:" + d3);
			AddDoCount(false);
			return null;
		}

		// Reply bytes 1 to 4 map to year, month, protocol main and protocol sub.
		VERSION recvData = new VERSION();
		recvData.FwVer_Year = anRecv[1];
		recvData.FwVer_Month = anRecv[2];
		recvData.ProtocolVer_Main = anRecv[3];
		recvData.ProtocolVer_Sub = anRecv[4];

		AddDoCount(true);
		return recvData;
	} //private VERSION Send_GetVersion()

	/**
	 * @brief 업데이트 정보
	 * @details device 상태 update.<br>
	 *          변화가 있거나 RefreshAll 인 경우 상태를 갱신하고 StatusChanged() 를 호출한다.<br>
	 * @return true : 상태 갱신함,  false : 데이터 변화 없음 또는 갱신 불가
	 */
	private boolean UpdateVariables(DataClasses.Light Light, boolean RefreshAll)
	//===========================================================================
	{
		boolean Changed = false;

		if (mDriver == null)
		{
			return false;
		}

		if (mDriver.Status == null)
		{
			return false;
		}

		if (Light == null)
		{
			return false;
		}

		// Only slots below the driver's count are compared; slots at or above it are forced off in
		// the incoming object. Example: with four lights, a reply showing light 6 on clears
		// OnOff[5] and, if nothing else differs, reports no change.
		for (int idx = 0; idx < 8; idx++)
		{
			if (idx < mDriver.Status.LightCount)
			{
				if (mDriver.Status.OnOff[idx] != Light.OnOff[idx])
				{
					Changed = true;
				}
			}
			else
			{
				Light.OnOff[idx] = false;
			}
		}

		// Replaces the count decoded from D3, so the count fixed at construction survives every
		// update.
		Light.LightCount = mDriver.Status.LightCount;

		if (mDriver.Status.Fault != Light.Fault)
		{
			Changed = true;
		}

		// Without a change and without RefreshAll, the cached status is left untouched and
		// StatusChanged is not called.
		if ((Changed == false) && (RefreshAll == false))
		{
			return false;
		}

		// The incoming object itself becomes the cached status, with its count replaced and its
		// extra slots cleared.
		mDriver.Status = Light;

		StatusChanged();

		DeviceLog("UpdateVariables !!!! *************************************** ");
		return true;
	}

	/**
	 * @brief 조명 개수 DB 확인용
	 * @details db 에서 가져와서 조명 개수 분석.<br>
	 * @return 음수인 경우 읽어 오지 못한 경우, 양수인 경우 db 에서 읽어 온 조명 개수.
	 */
	private int DB_GetLightCount()
	//=======================================
	{
		try
		{
			// The light count is element 2 of the DB's light info array.
			int info_array[] = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;

			if (info_array == null)
			{
				Log.w(TAG, "[DB_GetLightCount] Get_Light_info return value is null !!!");
				return -1;
			}

			if (info_array.length < 3)
			{
				Log.w(TAG, "[DB_GetLightCount] Get_Light_info return Length 3 under !!! (len:" + info_array.length + ")");
				return -2;
			}

			return info_array[2];
		}
		catch (RuntimeException ex)
		{
			LogUtil.errorLogInfo("", TAG, ex);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "[DB_GetLightCount] Exception Error");
			LogUtil.errorLogInfo("", TAG, ex);
		}

		// Negative codes tell failures apart: -1 null array, -2 fewer than three elements, -100
		// exception. The constructor treats all of them as four lights.
		return -100;
	}

	//==========================================
	private final class  STATUS  
	{
		/**
		 * States held in PollingList.Status; First is 0, matching that field's initial value.
		 */
		public static final byte First      = 0;
		public static final byte FirstTimeOut = 1;
		public static final byte Normal     = 2;	
	}

	/**
	 * Per-device state that do_ctr's default branch discards by building a new instance.
	 */
	public class Driver 
	{		
		private PollingList Polling = new PollingList();

		private DataClasses.Light Status = new DataClasses.Light();
		
		private VERSION Version = new VERSION();

		private class PollingList
		{			
			/**
			 * Starts at 0, the First state, so a new Driver begins with the device search.
			 */
			public byte Status = 0;
			public int SearchTryCount = 0;
			/**
			 * Set by the broadcast receiver and cleared by do_ctr after a successful all-off
			 * reply.
			 */
			public boolean LightAllOff = false;

			/**
			 * Values outside the three states are logged and ignored, keeping the current state.
			 */
			public void SetStatus(byte ChangeStatus)
			{
				switch (ChangeStatus)
				{
				case STATUS.First:
				case STATUS.FirstTimeOut:
				case STATUS.Normal:
					Status = ChangeStatus;
					break;

				default:
					Log.w(TAG, "[PollingList.SetStatus] Param - ChangeStatus Out Of Range !!!");
					break;
				}
			}
		} //private class PollingList
	} //public class Driver 

} //public class Light_Controller extends DeviceManager
