package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import java.util.Locale;

import com.braletor.commons.DataClasses.EnergyModule;
import com.braletor.wallpaddevservice.ServiceMain;

/**
 * Standby-power cut-off outlets on the energy bus. They answer the EnergyModule frames: board info
 * (0x01) and circuit status (0x11), one circuit per outlet.
 */
public class CutOffConcent_Controller extends DeviceManager {

	private static final String TAG = "CutOffConcent";
	/**
	 * Device index n is addressed as DEVICE_ADDRESS + n, so indexes 0..1 go to 0x41..0x42.
	 */
	private final byte 	DEVICE_ADDRESS = 0x41;
	private final byte	MAX_DEVICE_COUNT = 2;
	private final int  	MAX_SEARCH_COUNT = 3;

	public static class CMDList{
		// Request Packet Object
		public static final class Req{
			public static final byte BOARD_INFO_RD = (byte)0x01;
			public static final byte CIRCUIT_STATUS = (byte)0x11;
		}
	}

	private EnergyModule[] Device = new EnergyModule[MAX_DEVICE_COUNT];
	private boolean SearchEnd = false;
	private int SearchTryCount = 0;
	private byte SearchDeviceCount = 0;
	private byte CurrentAddress = 0;

	//생성자
	public CutOffConcent_Controller()
	{
		super.CommDataGeneration(MAX_DEVICE_COUNT);
		for(int i=0; i<MAX_DEVICE_COUNT; i++)
			Device[i] = new EnergyModule();
	}

	public void DeviceLog(String s)
	{
		if(!log_sw)
			return;
		Log.d(TAG, s);
	}

	protected void do_ctr()
	{
		// The search sweeps every address on each call, MAX_SEARCH_COUNT times, then polling
		// starts whether or not anything answered.
		if(!SearchEnd)
		{
			for(byte addr=0; addr<MAX_DEVICE_COUNT; addr++)
				ReadBoardInfo(addr);

			SearchTryCount++;
			if(SearchTryCount >= MAX_SEARCH_COUNT){
				SearchEnd = true;
				Log.i(TAG, "Search Device END - SearchDeviceCount : "+SearchDeviceCount);
				ServiceMain.deviceInitChecker.Remove(DeviceName);
			}
			return;
		}

		// One address per call: installed outlets are read for status, the others are probed for
		// board info, so a late outlet is picked up.
		byte addr = CurrentAddress;
		if(Device[addr].info.Install)
		{
			EnergyModule.Circuit circuit = Send_GetCircuitStatus(addr);
			if(circuit != null)
				UpdateVariables(addr, circuit);
		}
		else
			AddDoCount(addr, ReadBoardInfo(addr));

		CurrentAddress++;
		if(CurrentAddress >= MAX_DEVICE_COUNT)
			CurrentAddress = 0;
	}

	public String NoSinkCtrl(String Param) {
		if(!SearchEnd){
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return "FAIL;-110";
		}

		CtrDevFormat cmd_data = GetCtrDevParamParsing(Param,(byte) 5);
		if(cmd_data.ret != 0){
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+cmd_data.ret+")");
			return "FAIL;-2";	//파라미터 에러
		}

		if("Refresh".equals(cmd_data.CmdStr))	//<Index>
			return RefreshResult(cmd_data.param[0]);
		else if("GetDeviceCount".equals(cmd_data.CmdStr))
			return "SUCCESS;" + SearchDeviceCount + ";";

		return "FAIL;-1";	//펑션명 매칭 않됨
	}

	protected String do_ctrEmm(DeviceCtrSHMem mem)
	{
		DeviceLog("[do_ctrEmm] cmd : "+ mem.cmd+", StrArg : "+ mem.StrArg);

		if(!SearchEnd){
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			mem.retVal = "FAIL;-110";
			return mem.retVal;
		}

		CtrDevFormat cmd_data = GetCtrDevParamParsing(mem.StrArg,(byte) 5);
		if(cmd_data.ret != 0){
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:"+cmd_data.ret+")");
			mem.retVal = "FAIL;-2";
			return mem.retVal;
		}

		// Refresh here reads the outlet first; NoSinkCtrl answers from the cache.
		if("Refresh".equals(cmd_data.CmdStr))	//<Index>
		{
			byte Index = cmd_data.param[0];
			if((Index < 0) || (Index >= SearchDeviceCount)){
				mem.retVal = "FAIL;-300"; //인덱스 범위 초과 에러
				return mem.retVal;
			}

			EnergyModule.Circuit circuit = Send_GetCircuitStatus(Index);
			if(circuit != null){
				UpdateVariables(Index, circuit);
				mem.retVal = RefreshResult(Index);
			}
			else
				mem.retVal = "FAIL;-111";	//No response
			return mem.retVal;
		}

		mem.retVal = "UNKNOWNCMD";	//펑션명 매칭 않됨
		return mem.retVal;
	}

	/**
	 * SUCCESS;Index;Install; and, for an installed outlet, the EnergyModule fields: circuit count,
	 * vendor, firmware year/month/day/number, protocol main/sub, AccPw unit, circuit count, unit
	 * error, then NowPw;AccPw;AccOverFlow; per circuit.
	 */
	public String RefreshResult(byte Index)
	{
		if((Index < 0) || (Index >= SearchDeviceCount))
			return "FAIL;-300";	//인덱스 범위 초과 에러

		EnergyModule dev = Device[Index];
		if(dev.info == null || dev.circuit == null)
			return "FAIL;-110";	//장치 정보 요청 불가

		String ret = "SUCCESS;" + Index + ";" + dev.info.Install + ";";
		if(!dev.info.Install)
			return ret;

		ret += dev.info.CircuitCount + ";" + dev.info.Vender + ";" + dev.info.FwVer_Year + ";"
				+ dev.info.FwVer_Month + ";" + dev.info.FwVer_Day + ";" + dev.info.FwVer_Number + ";"
				+ dev.info.ProtocolVer_Main + ";" + dev.info.ProtocolVer_Sub + ";" + dev.info.AccPw_Unit + ";"
				+ dev.circuit.CircuitCount + ";" + dev.circuit.UnitError + ";";
		for(int i = 0; i < dev.circuit.CircuitCount; i++)
			ret += dev.circuit.NowPw[i] + ";" + dev.circuit.AccPw[i] + ";" + dev.circuit.AccOverFlow[i] + ";";

		return ret;
	}

	/**
	 * Stores a board-info reply and raises SearchDeviceCount to the highest answering index plus 1.
	 */
	private boolean ReadBoardInfo(byte addr)
	{
		EnergyModule.Info info = Send_GetBoardInfoRead(addr);
		if(info == null)
			return false;

		Device[addr].info = info;
		Device[addr].setCircuitCount(info.CircuitCount);
		if(addr >= SearchDeviceCount)
			SearchDeviceCount = (byte)(addr+1);
		return true;
	}

	//-----------------------------------------------------
	// Send Receive Function   [ Get BoardInfo ]
	//-----------------------------------------------------
	private EnergyModule.Info Send_GetBoardInfoRead(byte DeviceIdx){
		byte[] Reply = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIdx), CMDList.Req.BOARD_INFO_RD, null);

		// circuits/flag, vendor, fw year, month, day, number, protocol main, sub
		if(Reply == null || Reply.length != 8)
			return null;

		// b7 : 집계회로 용량 단위
		boolean wq = (Reply[0] & 0x80) != 0;
		byte CircuitCount = (byte)(Reply[0] & 0x7f);
		if((CircuitCount < 1)||(CircuitCount > 4)){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[0]  Out of Range !!! "+String.format("0x%02X",Reply[0]));
			return null;
		}

		EnergyModule.Info info = new EnergyModule.Info();
		info.Install = true;
		info.CircuitCount =       CircuitCount;
		info.Vender =             Reply[1];
		info.FwVer_Year =         Reply[2];
		info.FwVer_Month =        Reply[3];
		info.FwVer_Day =          Reply[4];
		info.FwVer_Number =       Reply[5];
		info.ProtocolVer_Main =   Reply[6];
		info.ProtocolVer_Sub =    Reply[7];
		info.AccPw_Unit =         wq;

		return info;
	}

	/**
	 * Reply: circuit count, then per circuit NowPw (2 bytes, tenths) and AccPw (2 bytes, bit 7 of
	 * the high byte is the overflow flag), then the unit-error byte (0x80 = error).
	 */
	private EnergyModule.Circuit Send_GetCircuitStatus(byte DeviceIdx)
	{
		byte[] Reply = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIdx), CMDList.Req.CIRCUIT_STATUS, new byte[]{0x00, 0x00});

		byte CircuitCount = (Reply == null) ? 0 : Reply[0];
		if((CircuitCount < 1)||(CircuitCount > 4)||(Reply.length != (CircuitCount * 4) + 2)){
			DeviceLog("[Send_GetCircuitStatus] Reply fail ... "+ToByteString(Reply));
			AddDoCount(DeviceIdx, false);
			return null;
		}
		AddDoCount(DeviceIdx, true);

		EnergyModule.Circuit circuit = new EnergyModule.Circuit(CircuitCount);
		//누적 사용량 소수점 처리
		double mul = Device[DeviceIdx].info.AccPw_Unit ? 1.0 : 0.1;
		int idx = 1;
		for(int i=0; i<CircuitCount; i++)
		{
			circuit.NowPw[i] = Double.parseDouble(String.format(Locale.US, "%.1f", Converter2ByteToInt(Reply[idx], Reply[idx+1])*0.1));
			circuit.AccOverFlow[i] = (Reply[idx+2] & 0x80) != 0;
			circuit.AccPw[i] = Double.parseDouble(String.format(Locale.US, "%.1f", Converter2ByteToInt((byte)(Reply[idx+2] & 0x7f), Reply[idx+3])*mul));
			idx += 4;
		}
		circuit.UnitError = (Reply[idx] == (byte)0x80);   // Unit 자체에 Error 발생

		return circuit;
	}

	private void UpdateVariables(byte DeviceIdx, EnergyModule.Circuit circuit)
	{
		EnergyModule.Circuit ds = Device[DeviceIdx].circuit;

		boolean T = (ds == null) || (ds.UnitError != circuit.UnitError) || (ds.CircuitCount != circuit.CircuitCount);
		for(int i=0; !T && i<circuit.CircuitCount; i++)
		{
			if(ds.NowPw[i] != circuit.NowPw[i] || ds.AccPw[i] != circuit.AccPw[i] || ds.AccOverFlow[i] != circuit.AccOverFlow[i])
				T = true;
		}
		//값 변경시 저장 및 상태 변경 알림
		if(T){
			Device[DeviceIdx].circuit = circuit;
			StatusChanged(DeviceIdx);
			DeviceLog(circuit.ToDebugString(DeviceIdx));
		}
	}
}
