/*
 * Drives up to five energy metering boards on a shared bus, at addresses DEVICE_ADDRESS plus an
 * index 0 to 4. Each do_ctr call runs one step of a polling state machine. First scans every
 * address for up to three calls. If nothing is found it moves to FirstTimeOut, which probes one
 * address per call until a board answers. Normal then reads circuit status one address per call,
 * round-robin. Board info and circuit readings are cached in the private Driver object. NoSinkCtrl
 * answers from that cache, while do_ctrEmm can query or clear the boards directly. Both refuse
 * requests until polling has reached Normal.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.braletor.commons.DataClasses.EnergyModule;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Locale;

public class EnergyModule_Controller extends DeviceManager {
	
	private static final String TAG = "EnergyModule";
	/**
	 * Base bus address; index i is sent to DEVICE_ADDRESS + i, so indexes 0 to 4 go to 0x21 to
	 * 0x25.
	 */
	private final byte 	DEVICE_ADDRESS = 0x21;
	private final byte	MAX_DEVICE_COUNT = 5;
	/**
	 * Number of full scans in the First state before the search result is accepted.
	 */
	private final int  	MAX_SEARCH_COUNT = 3;
	
	
	/**
	 * Command bytes passed to SendNRead_Variable as the request code.
	 */
	public static class CMDList{
		// Request Packet Object
		public static final class Req{
			public static final byte BOARD_INFO_RD = (byte)0x01;
			public static final byte CIRCUIT_STATUS = (byte)0x11;
		}
	}
	
	/**
	 * Holds all mutable driver state, so assigning a new Driver resets the polling state and every
	 * cached device.
	 */
	private class Driver{
		private class PollingList{
			private final class STATUS{
				public static final int First = 0;
				public static final int FirstTimeOut = 1;
				public static final int Normal = 2;
			}			
			/**
			 * Holds an index from 0 up to the device limit, not a bus address; it is added to
			 * DEVICE_ADDRESS before sending.
			 */
			public byte CurrentAddress = 0;			// Polling Address
			public int Status = STATUS.First;
			/**
			 * The highest responding index plus one, not the number of responders. For example, if
			 * only index 2 answers, this becomes 3, and indexes 0 to 2 are all polled afterwards.
			 */
			public byte SearchDeviceCount = 0;
			public int SearchTryCount = 0;
			/**
			 * Set when a search finishes and cleared by the first Normal step, so the post-search
			 * work in Normal runs once per completed search.
			 */
			public boolean SearchEnd = false;
		}
		private PollingList Polling ;
		private EnergyModule[] Device;
		
		private Driver(){
			Polling = new PollingList();
			// Every slot gets an object up front, so later code can index Device for any index
			// below MAX_DEVICE_COUNT without null checks on the slot itself.
			Device = new EnergyModule[MAX_DEVICE_COUNT];
			for(int i=0; i<MAX_DEVICE_COUNT; i++)
				Device[i] = new EnergyModule();
		}
	}
	private Driver mDriver = null;
	
	//생성자
	public EnergyModule_Controller()
	{			
		mDriver = new Driver();
		
		DeviceLog("EnergyModule_Controller  Init()");
	}

	public void DeviceLog(String s)
	{
		// Only DeviceLog output depends on log_sw; Log.i and Log.w calls elsewhere always log.
		if(!log_sw)
			return;
		Log.d(TAG, s);
	}

	protected void do_boot(){
	}

	/**
	 * Performs one polling step per call, chosen by Polling.Status; an unrecognised status
	 * rebuilds the Driver and restarts from First.
	 */
	protected void do_ctr() 
	{		
		DeviceLog("Polling ");
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
		{
			byte SearchDeviceCount = 0;
			EnergyModule.Info info ;
			
			// In First, all five indexes are queried within a single call, and each hit caches its
			// board info immediately.
			for(byte addr=0; addr<MAX_DEVICE_COUNT; addr++)
			{
				//-----------------------------------------------------
				// Send Receive Function
				//-----------------------------------------------------
				info = Send_GetBoardInfoRead(addr);
				if(info == null)
				{
					Log.i(TAG, "SearchDevice     DeviceNum = "+(addr+(byte)1)+"      Fail..." );
				}
				else
				{
					// Overwritten on each hit, so after the loop it equals the last responding
					// index plus one.
					SearchDeviceCount = (byte)(addr+(byte)1);
					mDriver.Device[addr].info = info;
					mDriver.Device[addr].setCircuitCount(info.CircuitCount);
					Log.i(TAG, "SearchDevice     DeviceNum = "+ (int)SearchDeviceCount +"      OK!!!" );
				}
				
				//-----------------------------------------------------
			}
			// Keeps the largest result over the three tries, so a board missed on one scan is not
			// lost if it answered earlier.
			if(SearchDeviceCount>mDriver.Polling.SearchDeviceCount)
				mDriver.Polling.SearchDeviceCount = SearchDeviceCount;
			
			mDriver.Polling.SearchTryCount++;
			if(mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT ){
				// Both outcomes report to deviceInitChecker after the third try, even when no
				// board was found.
				if( mDriver.Polling.SearchDeviceCount != 0 )
				{
					mDriver.Polling.SearchEnd = true;
					mDriver.Polling.Status  = Driver.PollingList.STATUS.Normal; 

					Log.i(TAG, "First - Search Device END - SearchDeviceCount : "+mDriver.Polling.SearchDeviceCount);
					
					// energy 모듈 장치 연결상태 체크 result set
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
				else{
					mDriver.Polling.Status  = Driver.PollingList.STATUS.FirstTimeOut; 
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
					
					// energy 모듈 장치 연결상태 체크 result set
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}
			
		}
		else if(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
		{
			EnergyModule.Info info ;
		
			//-----------------------------------------------------
			// Send Receive Function   [ Get BoardInfo ]
			//-----------------------------------------------------
			info = Send_GetBoardInfoRead((byte)  mDriver.Polling.CurrentAddress);
			// FirstTimeOut probes only one index per call, so a full sweep takes five calls.
			if(info != null)
			{
				mDriver.Device[mDriver.Polling.CurrentAddress].info = info;
				mDriver.Device[mDriver.Polling.CurrentAddress].setCircuitCount( info.CircuitCount);
				// Set from the responding index, so a later hit at a lower index can lower the
				// count.
				mDriver.Polling.SearchDeviceCount = (byte)(mDriver.Polling.CurrentAddress+(byte)1);
			}
				
			//-----------------------------------------------------
			mDriver.Polling.CurrentAddress++;
					
			if(mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT)
			{
				mDriver.Polling.CurrentAddress = 0;
				// The sweep repeats indefinitely until at least one board has answered during it;
				// only then does the state switch to Normal.
				if( mDriver.Polling.SearchDeviceCount != 0 ){
					mDriver.Polling.SearchEnd = true;
					mDriver.Polling.Status  = Driver.PollingList.STATUS.Normal;
					Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : "+mDriver.Polling.SearchDeviceCount);
				}					
			}
		}
		else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
		{
			if(mDriver.Polling.SearchEnd)
			{
				mDriver.Polling.SearchEnd = false;
				int deviceCont = mDriver.Polling.SearchDeviceCount;
				
				// Runs once after each completed search, with the final device count.
				super.CommDataGeneration((byte)deviceCont);
				
				for (byte index=0; index<deviceCont; index++)
				{					
					DeviceLog(mDriver.Device[index].info.ToDebugString(index));
				}
			}
			byte addr = mDriver.Polling.CurrentAddress;
			// Installed boards are read for circuit status; the other slots keep retrying board
			// info, so a board that appears later becomes installed.
			if(mDriver.Device[addr].info.Install)
			{
				//-----------------------------------------------------
				// Send Receive Function   [ Get Circuit Status ]
				//-----------------------------------------------------
				EnergyModule.Circuit circruit = Send_GetCircuitStatus(addr, (byte)  0x00, (byte)  0x00);

				if(circruit != null)
				{
					// Changes to the cache, and any change notification, happen only inside
					// UpdateVariables.
					UpdateVariables(addr, circruit);
				}				    
				//-----------------------------------------------------
			}
			else
			{
				//-----------------------------------------------------
				// Send Receive Function   [ Get BoardInfo ]
				//-----------------------------------------------------
				EnergyModule.Info info = Send_GetBoardInfoRead(addr);
				if(info == null)
				{
					AddDoCount(addr, false);
				}
				else
				{
					mDriver.Device[addr].info = info;
					mDriver.Device[addr].setCircuitCount(info.CircuitCount);
					AddDoCount(addr, true);
				}
			}
			//-----------------------------------------------------
			mDriver.Polling.CurrentAddress++;
			
			// The round-robin wraps at SearchDeviceCount, not MAX_DEVICE_COUNT, so indexes above
			// the highest found board are never polled in Normal.
			if(mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount)
			{
				mDriver.Polling.CurrentAddress = 0;
			}
		}
		else
			mDriver = new Driver();
	}
	
	
	/**
	 * Serves cached data only and sends nothing on the bus. Refresh returns the RefreshResult
	 * string for param[0], and GetDeviceCount returns "SUCCESS;<count>;".
	 */
	public String NoSinkCtrl(String Param) {

//		  returns    	   SUCCESS ; Index ; Install ; EnergyModuleCircuitCount ; Vender ; FwVer_Year ; FwVer_Month ; FwVer_Day ; FwVer_Number ; ProtocolVer_Main ; ProtocolVer_Sub ; AccPW_Unit ; ModuleCircuitCount ; UnitError ; NowPw ; AccPW ; AccOverFlow ;
		DeviceLog("[NoSinkCtrl] Start");
		
		String ret = "FAIL;-100000";
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			ret = "FAIL;-110";
			return ret;
		}		
		
		
		// The parse result's ret must be 0 and CmdStr non-null before param may be read.
		CtrDevFormat cmd_data = GetCtrDevParamParsing(Param,(byte) 5);
		
		if(cmd_data.ret != 0){
			ret = "FAIL;-2";	//파라미터 에러 
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+cmd_data.ret+")");
			return ret;
		}
		
		if(cmd_data.CmdStr == null){
			ret = "FAIL;-1";	//펑션명 매칭 않됨
			return ret;
		}
		
		byte Index = 0;
		
		if(cmd_data.CmdStr.equals("Refresh"))	//<Index>
		{
			// No range check is done here; RefreshResult rejects an out-of-range index with
			// "FAIL;-300".
			Index = cmd_data.param[0];			
			
			DeviceLog("[Refresh] Index : "+String.format("0x%02X",Index));
			
			// result 값 추가
			ret = RefreshResult(Index);
			
			return ret;
		}
		else if(cmd_data.CmdStr.equals("GetDeviceCount"))
		{			
			DeviceLog("[GetDeviceCount]");	
			
			ret = RefreshResult_GetDeviceCount();
			
			return ret;
		}
		
		ret = "FAIL;-1";	//펑션명 매칭 않됨
		return ret;
	}
	
	/**
	 * Unlike NoSinkCtrl, these commands talk to the boards. Refresh reads one board live before
	 * formatting it, and AccPwReset sends a clear to every installed board. The result is also
	 * left in mem.retVal.
	 */
	protected String do_ctrEmm(DeviceCtrSHMem mem)
	{
		DeviceLog("[do_ctrEmm] Start");		
		
		DeviceLog("cmd    : "+ mem.cmd);
		DeviceLog("StrArg : "+ mem.StrArg);
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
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
		
		if(cmd_data.CmdStr == null){
			mem.retVal = "UNKNOWNCMD";
			return mem.retVal;
		}		 	
		
		if(cmd_data.CmdStr.equals("Refresh"))	//<Index>
		{
			EnergyModule.Circuit circuit;
			try{
				byte Index = cmd_data.param[0];			

				// The index must be below SearchDeviceCount, not just below MAX_DEVICE_COUNT.
				if(DeviceIndexRangeCheck(Index) == false){
					Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:"+Index+")");
					
					mem.retVal = "FAIL;-300"; //인덱스 범위 초과 에러
					return mem.retVal;
				}
				
				//-----------------------------------------------------
				// Send Receive Function   [ Get Circuit Status ]
				//-----------------------------------------------------
				circuit = (EnergyModule.Circuit) Send_GetCircuitStatus(Index, (byte) 0x00, (byte)  0x00);
				// The stored circuit changes only if the reading differs from it, but
				// RefreshResult is built from the cache either way.
				if(circuit != null){
					UpdateVariables(Index, circuit); 
					//-----------------------------------------------------
				
					// result 값 추가
					mem.retVal = RefreshResult(Index);
				}
				else{
					mem.retVal = "FAIL;-111";	//No response
				}
				
			}catch (RuntimeException e){
				LogUtil.errorLogInfo("", TAG, e);
				mem.retVal = "FAIL;-100000";
				return mem.retVal;
				
			}catch (Exception e) {				
				Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
				LogUtil.errorLogInfo("", TAG, e);
				mem.retVal = "FAIL;-100000";
				return mem.retVal;
			}

			return mem.retVal;
		}
		else if(cmd_data.CmdStr.equals("AccPwReset"))	
		{
			//-----------------------------------------------------
			// Send Receive Function   [ Acc Pw Reset ]
			//-----------------------------------------------------
			for(byte j=0; j<mDriver.Polling.SearchDeviceCount; j++){
				// Non-installed slots are skipped, so they do not cause a no-response failure.
				if(!mDriver.Device[j].info.Install)
					continue;
				// Puts 0x0f in the total-clear byte of the circuit status request; the reply also
				// refreshes the cache.
				EnergyModule.Circuit circuit = (EnergyModule.Circuit) Send_GetCircuitStatus(j, (byte)  0x0f, (byte)  0x00);
				// Stops at the first board that fails to answer; boards earlier in the loop have
				// already received the clear.
				if(circuit == null){
					mem.retVal = "FAIL;-111";	//No response 
					return mem.retVal;
				}
				UpdateVariables(j, circuit);
			}
			//-----------------------------------------------------
			
			mem.retVal = "SUCCESS";	//성공 
			return mem.retVal;
		}
		
		mem.retVal = "UNKNOWNCMD";	//펑션명 매칭 않됨 
		return mem.retVal;
	}		
	
	
	public byte GetDeviceCnt(){
		return mDriver.Polling.SearchDeviceCount;
	}
	
	/**
	 * Accepts 0 up to SearchDeviceCount minus 1; for example, with a count of 3, index 3 returns
	 * false.
	 */
	private boolean DeviceIndexRangeCheck(byte Index){
		boolean ret = false;
		
		try{
			if((Index < 0) || (Index >= mDriver.Polling.SearchDeviceCount)){
				ret = false;
			}
			else{
				ret = true;
			}
		}catch (RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
			ret = false;
		}catch (Exception e) {				
			Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
			LogUtil.errorLogInfo("", TAG, e);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Builds "SUCCESS;Index;Install;" and, for an installed board, appends info fields, the
	 * circuit count and UnitError. It then adds NowPw;AccPw;AccOverFlow for each circuit. Any
	 * missing cached object yields "FAIL;-110".
	 */
	public String RefreshResult(byte Index)
	{
		String ret = "FAIL;-100000";
		
		DeviceLog(" GetRefreshResult call : ");
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			ret = "FAIL;-110";
			return ret;
		}

		
		if((Index < 0) || (Index >= mDriver.Polling.SearchDeviceCount)){				
			ret = "FAIL;-300";	//인덱스 범위 초과 에러
			return ret;
		}
		
		try{
			if(mDriver.Device == null){
				ret = "FAIL;-110";	//장치 정보 요청 불가
				return ret;
			}else if(mDriver.Device[Index].info == null){
				ret = "FAIL;-110";	//장치 정보 요청 불가
				return ret;
			}else if(mDriver.Device[Index].circuit == null){
				ret = "FAIL;-110";	//장치 정보 요청 불가
				return ret;
			}
			
			ret = "SUCCESS" + ";";
			ret += Index + ";";
			ret += mDriver.Device[Index].info.Install+ ";";
			
			if(mDriver.Device[Index].info.Install){
				ret += mDriver.Device[Index].info.CircuitCount+ ";";       // 회로수
				ret += mDriver.Device[Index].info.Vender+ ";";             // Vender
				ret += mDriver.Device[Index].info.FwVer_Year+ ";"; 
				ret += mDriver.Device[Index].info.FwVer_Month+ ";";
				ret += mDriver.Device[Index].info.FwVer_Day+ ";";
				ret += mDriver.Device[Index].info.FwVer_Number+ ";";
				ret += mDriver.Device[Index].info.ProtocolVer_Main+ ";";   // 프로토콜 버전
				ret += mDriver.Device[Index].info.ProtocolVer_Sub+ ";";
				ret += mDriver.Device[Index].info.AccPw_Unit+ ";";         // 누적 사용량 단위
				ret += mDriver.Device[Index].circuit.CircuitCount+ ";";     // 회로수
				ret += mDriver.Device[Index].circuit.UnitError+ ";";        // error
				// The loop length comes from the cached circuit, not info, so the per-circuit
				// triples match the stored readings.
				for(int i = 0; i < mDriver.Device[Index].circuit.CircuitCount; i++){
					ret += (mDriver.Device[Index].circuit.NowPw[i])+ ";";			//double
					ret += (mDriver.Device[Index].circuit.AccPw[i])+ ";";			//double
					ret += mDriver.Device[Index].circuit.AccOverFlow[i]+ ";"; //boolean 
				}
			}else{ // install false
				// A non-installed board returns "SUCCESS;<Index>;false;" early, skipping the
				// closing debug log.
				return ret;
			}
		}catch (RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
			ret = "FAIL;-100000";
			
		}catch (Exception e) {				
			Log.e(TAG, "[Exception Error] GetRefreshResult");
			LogUtil.errorLogInfo("", TAG, e);
			ret = "FAIL;-100000";
		}
		
		
		DeviceLog(" GetSuccessResult return : "+ret);
		
		return ret;
	}	
	
	/**
	 * Reports SearchDeviceCount, which is the highest found index plus one, not a tally of
	 * responding boards.
	 */
	private String RefreshResult_GetDeviceCount()
	{
		String ret = "FAIL;-100000";
		DeviceLog("RefreshResult_GetDeviceCount call : ");
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			ret = "FAIL;-110";
			return ret;
		}
		
		try{
			if(mDriver == null){
				ret = "FAIL;-110";	//장치 정보 요청 불가
				return ret;
			}
			else if(mDriver.Polling == null){
				ret = "FAIL;-110";	//장치 정보 요청 불가
				return ret;
			}			
			
			ret = "SUCCESS" + ";";
			// The status check above already dereferences mDriver.Polling, so these null checks
			// only matter if it is replaced between statements.
			ret += mDriver.Polling.SearchDeviceCount;
			ret += ";";
		
		}catch (RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
			
		}catch (Exception e) {				
			Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		DeviceLog("RefreshResult_GetDeviceCount return : "+ret);

		return ret;
	}
	
		
	//-----------------------------------------------------
	// Send Receive Function   [ Get BoardInfo ]
	//-----------------------------------------------------	
	private EnergyModule.Info Send_GetBoardInfoRead(byte DeviceIdx){
		
		DeviceLog("[Send_GetBoardInfoRead] Start");
				
		// Returns null on any bad index, missing reply, wrong length or out-of-range field.
		// Callers treat null as "no board here".
		if((DeviceIdx < 0)||(DeviceIdx >= MAX_DEVICE_COUNT))
		{
			Log.w(TAG, "[Send_GetBoardInfoRead] param [DeviceIdx] Out of Range!!! "+DeviceIdx);
			return null;
		}
		
		// A board info reply must be exactly 8 bytes: circuit byte, vendor, firmware year, month,
		// day and number, then protocol main and sub.
		int rsize = 8;
		
		byte[] Reply = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIdx), CMDList.Req.BOARD_INFO_RD, null);
		
		if(Reply == null){
			DeviceLog("[Send_GetBoardInfoRead] Reply is null");
			return null;
		}
		
		if(Reply.length != rsize){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply.length  fail ... "+Reply.length);
			return null;
		}
		
		// b7 : 집계회로 용량 단위
		boolean wq = false;
		// Bit 7 of byte 0 is a unit flag and is stripped before the range check. For example, 0x82
		// gives two circuits and AccPw_Unit true.
		if( (byte) (Reply[0] & ((byte)0x80))==((byte)0x80))
		{
			Reply[0] = (byte) (Reply[0] & ((byte)0x7f));
			wq = true;
		}
		// Byte 3 is checked as a month (1 to 12) and byte 4 as a day (1 to 31), matching the
		// fields they fill below.
		if((Reply[0] <1)||(Reply[0] > 4)){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[0]  Out of Range !!! "+String.format("0x%02X",Reply[0]));
			return null;
		}
				
		if(Reply[1] < 1){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[1]  Out of Range !!! "+String.format("0x%02X",Reply[1]));
			return null;
		}
		
		if((Reply[3] >12)||(Reply[3]<1 ))
		{
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[3]  Out of Range !!! "+String.format("0x%02X",Reply[3]));
			return null;
		}
		if((Reply[4] >31)||(Reply[4]<1 ))
		{
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[4]  Out of Range !!! "+String.format("0x%02X",Reply[4]));
			return null;
		}
				
		EnergyModule.Info info = new EnergyModule.Info();
		
		info.Install = true;
		info.CircuitCount =       Reply[0];
		info.Vender =             Reply[1];
		info.FwVer_Year =         Reply[2];
		info.FwVer_Month =        Reply[3];
		info.FwVer_Day =          Reply[4];
		info.FwVer_Number =       Reply[5];
		info.ProtocolVer_Main =   Reply[6];
		info.ProtocolVer_Sub =    Reply[7];
		// ReplyParsing later uses this flag to choose the accumulated-power scale: true gives a
		// factor of 1.0, false gives 0.1.
		info.AccPw_Unit =         wq;

		return info;
	}
	
	/**
	 * Each call updates AddDoCount with success or failure, so retries made by do_ctrEmm count the
	 * same way as polling reads.
	 */
	private EnergyModule.Circuit Send_GetCircuitStatus(byte DeviceIdx,byte TotalClear, byte PartialClear) 
	{
		DeviceLog("[Send_GetCircuitStatus] Start");
		
		if((DeviceIdx < 0)||(DeviceIdx >= MAX_DEVICE_COUNT))
		{
			Log.w(TAG, "[Send_GetCircuitStatus] param [DeviceIdx] Out of Range!!! "+DeviceIdx);
			return null;
		}
		
		// The two clear bytes are sent unchanged; polling passes zeros, and only AccPwReset passes
		// a non-zero total clear.
		byte[] SendData = new byte[2];           
		SendData[0] = TotalClear;  // 전체회로 누적사용량 Clear
		SendData[1] = PartialClear;
		
		EnergyModule.Circuit circuit = ReplyParsing(
				SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIdx), CMDList.Req.CIRCUIT_STATUS,SendData),DeviceIdx);
		
		if(circuit ==null)
		{
			DeviceLog("[Send_GetCircuitStatus] Reply is null");
			AddDoCount(DeviceIdx, false);
			return null;
		}else{
			AddDoCount(DeviceIdx, true);
		}
		
		return circuit;
	}

	/**
	 * The reply layout is a count byte, four bytes per circuit (two for now power, two for
	 * accumulated power) and one trailing status byte.
	 */
	private EnergyModule.Circuit ReplyParsing(byte[] Reply, byte DeviceIdx)
	{
		if(Reply == null)
		{
			DeviceLog("[ReplyParsing] Reply is null");
			return null;
		}

		//--------------------------------------------------------------
		if((DeviceIdx < 0)||(DeviceIdx >= MAX_DEVICE_COUNT))
		{
			Log.w(TAG, "[ReplyParsing] param [DeviceIdx] Out of Range!!! "+DeviceIdx);
			return null;
		}
		//--------------------------------------------------------------
        
		int rsize;
		byte CircuitCount = Reply[0];
        
		if((CircuitCount < 1)||(CircuitCount> 4)){
        	Log.w(TAG, "[ReplyParsing] Reply[0]  Out of Range !!! "+String.format("0x%02X",Reply[0]));
			return null;
		}
      
		// For example, two circuits need 2*4+2 = 10 bytes; any other length is rejected.
		rsize = (CircuitCount * 4) + 2;
      
		if(Reply.length != rsize){
			Log.w(TAG, "[ReplyParsing] Reply.length  fail ... (Reply.length:"+Reply.length+" , CircuitCount:"+CircuitCount+")");
			return null;
		}
	
		//---------------------------------------------------------------
		// circuit 생성
		//---------------------------------------------------------------
		
		EnergyModule.Circuit circuit = new EnergyModule.Circuit(CircuitCount);

		int idx = 1;
		int temp;
		int el_value, a_value;
		for(int i=0; i<CircuitCount; i++)
		{
			try
			{
			// Now power is a big-endian unsigned 16-bit value in tenths. For example, 0x01 0x2C
			// gives 300, which becomes 30.0.
			temp = (getInt(Reply[idx]) << 8);
			el_value = temp | getInt(Reply[idx+1]);
			
			// Formatting to one decimal rounds away floating error from multiplying by 0.1.
			// Locale.US keeps the '.' separator that parseDouble requires.
			circuit.NowPw[i] = Double.parseDouble(String.format(Locale.US, "%.1f",el_value*0.1));

			
			idx += 2;
			
			// overflow + acc hi 상위바이트
			if( (byte) (Reply[idx] & ((byte)0x80)) == ((byte)0) )  circuit.AccOverFlow[i] = false;
			else                                          circuit.AccOverFlow[i] = true;  
			                                                                              
			// Bit 7 of the high byte is the overflow flag, so only 15 bits remain. For example,
			// high 0x81 and low 0x10 give overflow true and 256+16 = 272.
			a_value = (getInt((byte)(Reply[idx] & (byte)0x7f)) << 8)&0x7f00; // 상위 바이트  
                                       
			
			// acc low 하위바이트
			a_value += getInt(Reply[idx+1]);                                       
              
			idx += 2;
			
			//누적 사용량 소수점 처리
			double mul = mDriver.Device[DeviceIdx].info.AccPw_Unit ? 1.0 : 0.1;
			
			// With AccPw_Unit false, 272 becomes 27.2; with it true, the value is 272.0. The flag
			// comes from the cached info of this device, so board info must have been read first.
			circuit.AccPw[i] = Double.parseDouble(String.format(Locale.US, "%.1f",a_value*mul));
			}catch (RuntimeException e){
				LogUtil.errorLogInfo("", TAG, e);
				return null;
				
			}catch (Exception e) {				
				Log.e(TAG, "[Exception Error] ReplyParsing (CircuitIndex:"+i+")");
				LogUtil.errorLogInfo("", TAG, e);
				return null;
			}
		}
            
		// After the loop, idx is 1+4*CircuitCount, the last byte of the reply; only the exact
		// value 0x80 marks a unit error.
		if(Reply[idx] == ((byte)0x80))	circuit.UnitError = true;   // Unit 자체에 Error 발생
		else                      	    circuit.UnitError = false;    // 정상              
		
        return circuit;
    }	
	//-----------------------------------------------------
	
	
	private boolean UpdateVariables(byte DeviceIdx, EnergyModule.Circuit circuit)
	{
		// Ignores indexes outside the searched range and slots with no stored circuit, so such
		// readings are never cached.
		if(DeviceIdx < 0)	return false;
		if(DeviceIdx >= mDriver.Polling.SearchDeviceCount)	return false;
		if(mDriver.Device[DeviceIdx].circuit == null)		return false;
		
		boolean T = false;
		
		EnergyModule.Circuit ds = mDriver.Device[DeviceIdx].circuit;
		

		// Any difference in unit error, circuit count or a per-circuit value counts as a change;
		// the per-circuit loop is skipped when the counts differ.
		if(ds.UnitError != circuit.UnitError)
			T = true;
		if(ds.CircuitCount != circuit.CircuitCount)
			T = true;
		else
		{
			for(int i=0; i<circuit.CircuitCount; i++)
			{
				if(ds.NowPw[i] != circuit.NowPw[i])	{ T = true;	break; }
				if(ds.AccPw[i] != circuit.AccPw[i])	{ T = true;	break; }
				if(ds.AccOverFlow[i] != circuit.AccOverFlow[i])	{ T = true;	break; }
			}
		}
		//값 변경시 저장 및 상태 변경 알림
		if(T){
			// The new object replaces the stored one, so StatusChanged sees the fresh values.
			// Unchanged readings leave the cache untouched and send no notification.
			mDriver.Device[DeviceIdx].circuit = circuit;
			StatusChanged(DeviceIdx);
			
			DeviceLog("UpdateVariables !!!! ***************************************");
			DeviceLog(circuit.ToDebugString(DeviceIdx));
			
			return true;
		}
		return false;
	}
}
