/*
 * Drives up to three ventilation units, addressed by index, and turns wall-pad requests into
 * five-byte commands for them. do_ctr first searches every slot with version queries, then keeps
 * reading status and applies the hourly reservation schedule. NoSinkCtrl answers read requests
 * from cached state, and do_ctrEmm runs control requests; both refuse work until the search has
 * found a unit. Every command goes through SendNRead_Fixed, and status replies pass through
 * ReplyParsing and UpdateVariables into the shared Driver state. The schedule and the reservation
 * flag are kept in the wall-pad databases and reloaded whenever the Driver is rebuilt.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.GregorianCalendar;

import kr.co.evnoto.wallpadsupport.Version;

/**
 * Builds on DeviceManager, whose SendNRead_Fixed, AddDoCount, Sleep and StatusChanged are called
 * for every exchange; this class supplies the frames, the parsing rules and the cached unit state.
 */
public class Knx_Ventilation_Controller extends DeviceManager 
{
	private static final String TAG = "Ventilation_Controller";
	
	//***********************************************************
	// DEFINE
	//***********************************************************
	private byte		DEVICE_ADDRESS		= (byte)0x61;
	
	/**
	 * Units are indexed 0 to 2, and each index is added to DEVICE_ADDRESS to form the bus address,
	 * so the default base 0x61 gives addresses 0x61, 0x62 and 0x63.
	 */
	private final byte	MAX_DEVICE_COUNT	= (byte)3;	
	/**
	 * Number of search passes do_ctr counts up through before it judges whether the search found
	 * anything.
	 */
	private final int	MAX_SEARCH_COUNT	= 3;
	
	/**
	 * Database key under which the 24-entry schedule is stored as colon-separated decimal bytes.
	 */
	private final String DB_ID_RESERVE		= "VEN_RESERVE";
	/**
	 * Filled from Version.getModelType() in the constructor; model types 11100, 31100, 31120 and
	 * 31170 get special handling in the send, update and reservation paths.
	 */
	private int mModelType = -1;	
	/**
	 * Static, so every instance and the static TIMER check share it; the initial 34 equals 0x22,
	 * the same default GetVentilInfo returns, and the constructor overwrites it from the
	 * device-set database.
	 */
	private static int mVentilInfo = 34;
	
	//***********************************************************
	// CMD
	//***********************************************************
    public static class CMDList
    {
    	/**
    	 * Command codes placed in the command byte of each request; every request here carries
    	 * five parameter bytes next to one of these codes.
    	 */
    	public static final class Req	// Sink -> Device (Send)
    	{
        	public static final byte GetStatus 					= (byte)0x00;
            public static final byte SetOnOff 					= (byte)0x01;
            public static final byte SetWind 					= (byte)0x03;
            public static final byte SetTimer 					= (byte)0x04;
            public static final byte GetVersion 				= (byte)0x05;
            public static final byte SetStatusClr 				= (byte)0x21;
            public static final byte SetByPass 					= (byte)0x07;
            public static final byte SetHeater 					= (byte)0x08;
            public static final byte SetFilterReset 			= (byte)0x09;
            public static final byte SetAutoDriving 			= (byte)0x0A;
            public static final byte Set_InnerCycle_OutClean_AirAuto = (byte)0x0B;    
            public static final byte SetSleepMode 				= (byte)0x0C;
            public static final byte GetVersion2 				= (byte)0x15;
    	}
    }
    
    //***********************************************************
    // VALUE STATE
    //***********************************************************
    public static class TIMER
    {       
        /**
         * Accepts a timer byte, read as unsigned 0 to 255, when it is at most 90 if mVentilInfo is
         * 0x20, or at most 240 (0xF0) otherwise; for example 0xB4 reads as 180, which fails under
         * 0x20 and passes for any other value.
         */
        public static boolean CheckRange(byte data)
        {   
        	// 로직 대기
        	int value = (mVentilInfo == 0x20) ? 90 : 0xF0;
        	return (getInt(data) <= getInt((byte)value));
        }
        
        /**
         * Turns a signed byte into its unsigned value, so (byte)0xF0, which Java holds as -16,
         * becomes 240.
         */
        private static int getInt(byte source)
        {
            int retval = (int)source;

            if (retval < 0)
            {
            	retval += 256;
            }

            return retval;
        }
    }

    //***********************************************************
    // STRUCT
    //***********************************************************
    public class Driver
    {
    	/**
    	 * Search-phase bookkeeping for do_ctr: the current phase, how far up the unit slots
    	 * answered, and how many search passes have run.
    	 */
    	private class PollingList
    	{
        	/**
        	 * First is the start phase, FirstTimeOut is entered when the pass limit is passed with
        	 * no unit found, and Normal once at least one unit answered; request handlers only
        	 * serve requests in Normal.
        	 */
        	private final class STATUS
        	{
        		public static final byte	First 			= 0;
        		public static final byte	FirstTimeOut 	= 1;
        		public static final byte	Normal 			= 2;

        	}
        	
        	/**
        	 * Starts in First, so a fresh Driver, including one built by a reset, always restarts
        	 * the search.
        	 */
        	public byte Status				= STATUS.First;
        	/**
        	 * Set to the highest answering index plus one, so units at 0 and 2 give 3 even if 1 is
        	 * silent; in Normal the reservation and status pass runs over every index below it.
        	 */
        	public byte SearchDeviceCount	= 0;
        	
        	/**
        	 * Only ever incremented; a new Driver is the only thing that starts it again at zero.
        	 */
        	public int SearchTryCount	= 0;	
        	/**
        	 * Stores only the three known phase values and ignores any other byte, leaving the
        	 * phase unchanged.
        	 */
        	public void SetStatus(byte value)
        	{
        		switch (value)
        		{
        		case STATUS.First:
        			this.Status = value;
            		break;
        			
        		case STATUS.FirstTimeOut:
        			this.Status = value;
            		break;
        			
        		case STATUS.Normal:
        			this.Status = value;
            		break;			
        		
        		default:
        			break;

        		}
        	}
    	}

	   	/**
	   	 * The Driver bundles all per-unit state so a reset can replace it with one assignment,
	   	 * which also sends the controller back to the search phase.
	   	 */
	   	private PollingList			Polling				= new PollingList();

    	/**
    	 * One status record per unit index, created in the constructor so parsing and updates
    	 * never meet a null slot; each record also holds the unit's Support and Support2 feature
    	 * flags learned from the version replies.
    	 */
    	private DataClasses.Venti[]	Device				= new DataClasses.Venti[MAX_DEVICE_COUNT];
    		
    	/**
    	 * Most recent version replies, overwritten by whichever slot answered last; the per-unit
    	 * feature flags live in Device[i] instead.
    	 */
    	private VERSION			    Version;
    	private VERSION2			    Version2;

        /**
         * One schedule byte per hour of day, indexed by HOUR_OF_DAY in ReservationAction; 0 means
         * off for that hour, WIND.AUTO and WIND.BYPASS select those modes, and any other value is
         * used as a wind level.
         */
        private byte[]				ReservationSchedule;
        
    	/**
    	 * Everything starts from zero here; the constructor and the reset paths call
    	 * GetReservationData right after so the schedule comes back from the database.
    	 */
    	public Driver()
    	{
    		for (int i=0; i<Device.length; i++)
    		{
    			Device[i] = new DataClasses.Venti();
    		}

    		Version 	= new VERSION();
    		Version2 	= new VERSION2();
    		
    		ReservationSchedule = new byte[24];
    		
    		for (int i=0; i<ReservationSchedule.length; i++)
    		{
    			ReservationSchedule[i] = (byte)0x00;
    		}
    	}
    }
    
    /**
     * Fields decoded from a GetVersion reply by ReplyVersionParsing; Support holds the whole
     * fourth reply byte, whose bit 0 is also copied into bRoomController.
     */
    public static class VERSION
    {
    	public byte			Year 				= 0;
    	public byte			Month 				= 0;
    	public boolean		bRoomController		= false;
    	public int			Vender 				= 0;
    	public byte			Support;
    	
		/**
		 * Builds a multi-line CRLF text for the log, with Support and Vender printed as hex.
		 */
		public String ToDebugString()
		{
			String ret = "==========================";
			ret += "\r\nVERSION";
			ret += "\r\n==========================";
			ret += "\r\nF/W Ver         : " + Year + "-" + Month;
			ret += "\r\nbRoomController : " + bRoomController;
			ret += "\r\nVender          : " + String.format("0x%02x", Vender);
			ret += "\r\nSupport         : " + String.format("0x%02x", Support);
			ret += "\r\n==========================";

			return ret;
		}
    }
    
    /**
     * Holds the Support2 byte from a GetVersion2 reply, where ReplyVersionParsing2 allows only
     * bits 0 to 2 to be set.
     */
    public static class VERSION2
    {
    	public byte Support2 = 0;

		public String ToDebugString()
		{
			String ret = "==========================";
			ret += "\r\nVERSION2";
			ret += "\r\n==========================";
			ret += "\r\nSupport2         : " + String.format("0x%02x", Support2);

			ret += "\r\n==========================";

			return ret;
		}
    }

    //***********************************************************
    // VARIABLE
    //***********************************************************
	private Driver mDriver       = null;
	
	private boolean mReservationSupport = false;
	
	//***********************************************************
	// Constructor -- Destructor
	//***********************************************************
	public Knx_Ventilation_Controller()
	{
		super.CommDataGeneration(1);
		
		// Uses the wall-pad support library's Version class, not the nested VERSION type, to pick
		// the model that the send and update paths test against.
		this.mModelType = Version.getModelType();
		// The Driver must exist before GetReservationData runs, because that method writes into
		// its ReservationSchedule.
		this.mDriver = new Driver();
		
		GetReservationData();
									
		// Because the field is static, this also changes the timer limit TIMER.CheckRange applies
		// for every instance.
		mVentilInfo = GetVentilInfo();		
		
		// Ventilation info 0x21 moves the base address to 0x68, so units 0 to 2 become 0x68, 0x69
		// and 0x6A; any other value keeps 0x61.
		if (mVentilInfo == 0x21)
		{
			DEVICE_ADDRESS = (byte)0x68;
		}		

		Log.i(TAG, "Create !!!");
	
		return;
	}
	
	//***********************************************************
	// DEVICE OVERRIDE 
	//***********************************************************
	@Override
	protected void do_boot() 
	{
		// Registers this name in the base class's ChangedBRList at boot.
		ChangedBRList.add("VENTILCHANGEDforSVC");
	}
	
	/**
	 * One polling pass. In the First and FirstTimeOut phases every slot is probed with
	 * GetVersion2, GetVersion and GetStatus in that order; in Normal the version and status are
	 * read again and the reservation schedule is then applied to each found slot.
	 */
	@Override
	protected void do_ctr() 
	{
		DeviceLog("Polling ");

        byte SearchCount = 0;
        
    	if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)		
    	{
    		for (byte i=0; i<MAX_DEVICE_COUNT; i++)
        	{
    		    // During the search a slot counts as found only when it answers GetVersion2; a
    		    // GetVersion answer alone does not raise SearchCount.
    		    VERSION2 aVersion2 = Send_GetVersion2(i);
    		    
    		    if (aVersion2 != null)
    		    {
    		    	// 응답한 마지막 Device 순번 + 1
    		    	SearchCount = (byte)(i + 1);
    		    	
    		    	this.mDriver.Device[i].Support2 = new DataClasses.Venti.SUPPORT2(aVersion2.Support2);
    		    				    		    	
    		    	mDriver.Version2 = aVersion2;    		    	    		    	
    	    	    Log.i(TAG, mDriver.Version2.ToDebugString());      
    		    }
    		    
    		    else
    		    {
    		    	// A silent slot gets a Support2 built from a zero byte, and the shared
    		    	// Version2 is reset to a blank one.
    		    	this.mDriver.Device[i].Support2 = new DataClasses.Venti.SUPPORT2((byte)0x00);					
    		    	
    		    	mDriver.Version2 = new VERSION2();
    		    }
    		            		    	    		    		    
        		Sleep(100);

        		VERSION aVersion = Send_GetVersion(i);

        		if (aVersion != null)
        		{
        			this.mDriver.Device[i].Support = new DataClasses.Venti.SUPPORT(aVersion.Support);

        			mDriver.Version = aVersion;
        			Log.i(TAG, mDriver.Version.ToDebugString());
                
                	// Only units without a room controller take the reservation flag from the wall
                	// pad's database; for room-controller units ReplyParsing reads it from the
                	// status reply instead.
                	if (this.mDriver.Device[i].Support.RoomController == false)
                	{
                		this.mDriver.Device[i].Reservation = DB_GetVentiReserveOnOff();
                	}
                	
                	Sleep(150);

        			// Status is read only for slots that answered GetVersion, since ReplyParsing
        			// depends on the Support flags set just above.
        			DataClasses.Venti aStatus = Send_GetStatus(i);

        			if (aStatus != null)
        			{
        				UpdateVariables(i, aStatus);
        			}
        		}
        	}
    		
            // SearchCount is 0 when no slot answered GetVersion2 on this pass.
            this.mDriver.Polling.SearchDeviceCount = SearchCount;

            // .0 검색 Count++ 후, 검색 Count가 지정된 값 초과일 경우 처리
            if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
            {
            	// .x SearchCount가 0이 아닌 경우는 로직 처리 (정상)
            	if (this.mDriver.Polling.SearchDeviceCount != 0)
            	{            		
            		// At least one slot answered, so requests are accepted from now on and later
            		// passes take the Normal branch.
            		this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
            	}  
            	
            	else
            	{
            		// Nothing answered; FirstTimeOut still takes the search branch, so searching
            		// continues each pass and the counter test stays true until a unit answers.
            		mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
            		
            		Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");            		
            	}       		            		
            }
    	}
    	else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
    	{
    		// In Normal, SearchCount is rebuilt from GetVersion answers instead, so a unit that
    		// stops answering version requests lowers the count on this same pass.
    		for (byte i=0; i<MAX_DEVICE_COUNT; i++)
        	{
        		VERSION aVersion = Send_GetVersion(i);

        		if (aVersion != null)
        		{
        			SearchCount = (byte)(i + 1);

        			this.mDriver.Device[i].Support = new DataClasses.Venti.SUPPORT(aVersion.Support);

        			mDriver.Version = aVersion;
                
                	if (this.mDriver.Device[i].Support.RoomController == false)
                	{
                		this.mDriver.Device[i].Reservation = DB_GetVentiReserveOnOff();
                	}
                	
                	Sleep(150);

        			DataClasses.Venti aStatus = Send_GetStatus(i);

        			if (aStatus != null)
        			{
        				UpdateVariables(i, aStatus);
        			}
        		}
        	}

            this.mDriver.Polling.SearchDeviceCount = SearchCount;

    		// ReservationAction runs before the status read so the read reflects any command it
    		// sent; unforced, it does nothing for units whose reservation is off.
    		for (byte i=0; i<mDriver.Polling.SearchDeviceCount; i++)
        	{
        		ReservationAction(i, false);

    			DataClasses.Venti aStatus = Send_GetStatus(i);

				if (aStatus != null)
				{
					UpdateVariables(i, aStatus);
				}
    		}
    	}
    	else
        {
			// 정의되지 않은 조건
			Log.w(TAG, "[do_ctr] mDriver.Polling.Status  Out of Range !!! (mDriver.Polling.Status:" + mDriver.Polling.Status + ")");

			// A phase outside the three known values discards all unit state and restarts the
			// search with the stored schedule reloaded.
			this.mDriver = new Driver();
			GetReservationData();
		}
	}
	
	/**
	 * Serves read-only requests: Refresh returns one unit's cached status, GetReservationSchedule
	 * the 24 stored hours, and GetDeviceCount the search result. Nothing is sent to the units
	 * here; the answers come from the state do_ctr keeps.
	 */
	@Override
	public String NoSinkCtrl(String reqStr)
	{ 
		DeviceLog("[NoSinkCtrl] Start");

		if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || 
			this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
		{
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			// -110 tells the caller the search phase is still running.
			return "FAIL;-110";
		}

		// Command
		CtrDevFormat parseRet = GetCtrDevParamParsing(reqStr, 5);

		if (parseRet.ret != 0)
		{
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + parseRet.ret + ")");
			return "FAIL;-2";
		}

		if (parseRet.CmdStr != null)
		{
			if (parseRet.CmdStr.equals("Refresh"))
			{ 						
				return RefreshResultIndividual(parseRet.param[0]);
			}
			else if (parseRet.CmdStr.equals("GetReservationSchedule")) 
			{
				return RefreshResultReservationSchedule();
			}
			else if (parseRet.CmdStr.equals("GetDeviceCount"))
			{ 
				DeviceLog("[GetDeviceCount]");
				return RefreshResult_GetDeviceCount();
			}
		}
					
		// Unknown or missing command names fall through to FAIL;-1.
		return "FAIL;-1";
	}

	/**
	 * Runs one control request and returns its result string, also storing it in data.retVal.
	 * Codes: SUCCESS, FAIL;-2 for a parse or parameter-count error, -300 for an out-of-range
	 * value, -1010 for a feature the unit's flags deny, -111 when the unit gives no valid reply,
	 * -108 when the schedule cannot be saved, -110 while searching, and UNKNOWNCMD.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem data) 
	{
		DeviceLog("[do_ctrEmm] Start"); 
		DeviceLog("cmd    : " + data.cmd);
		DeviceLog("StrArg : " + data.StrArg);           

		if (this.mDriver.Polling.Status != Driver.PollingList.STATUS.First && 
		    this.mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut)
		{	
			// Command
			CtrDevFormat parseRet = GetCtrDevParamParsing(data.StrArg);

			if (parseRet.ret != 0)
			{
				Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + parseRet.ret + ")");
				data.retVal = "FAIL;-2";
				return data.retVal; 
			}

			// Every command carries five parameter bytes except SetReservationSchedule, which
			// carries one byte per hour; a mismatch is rejected before any bus traffic.
			int paramlength = 5;

			if (parseRet.CmdStr.equals("SetReservationSchedule"))
			{
				paramlength = 24;
			}

			if (parseRet.param.length != paramlength)
			{
				Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Paramlength Not Match (param.length:" + parseRet.param.length + ", Paramlength:" + paramlength + ")");
				data.retVal = "FAIL;-2";
				return data.retVal; 
			}

			if (parseRet.CmdStr.equals("Refresh"))
			{
				// Unlike Refresh in NoSinkCtrl, this one reads the unit first and answers with the
				// fresh values.
				byte SelectedDevice = parseRet.param[0];
				DataClasses.Venti aStatus = Send_GetStatus(SelectedDevice);

				// ACK 함수 결과에 따른 에러 처리
				if (aStatus != null)
				{
					UpdateVariables(SelectedDevice, aStatus);

					data.retVal = RefreshResultIndividual(SelectedDevice);
					return data.retVal; 
				} 
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetOnOff"))
			{
				// param[0] nonzero means on; param[1] is the unit index.
				boolean ChangeOnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				// Any nonzero timer is cleared with SetTimer 0 before switching; the result of
				// that send is not checked.
				if (this.mDriver.Device[SelectedDevice].Timer != (byte)0x00)
				{
					Send_SetTimer(SelectedDevice, (byte)0x00);
					Sleep(100);
				}

				// Keeps the unit's current wind level and sends the request as a plain on/off, not
				// as a reservation change.
				boolean aResult = Send_SetOnOff(SelectedDevice, ChangeOnOff, false, this.mDriver.Device[SelectedDevice].Wind);

				if (aResult == true)
				{
					// A manual switch ends the reservation for units without a room controller:
					// the flag is cleared in memory and in the database, and StatusChanged is
					// called.
					if (this.mDriver.Device[SelectedDevice].Support.RoomController == false)
					{
						if (this.mDriver.Device[SelectedDevice].Reservation == true)
						{
							this.mDriver.Device[SelectedDevice].Reservation = false;
							DB_SetVentiReserveOnOff(this.mDriver.Device[SelectedDevice].Reservation);
							StatusChanged();
						}
					} 

					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetWind"))
			{
				byte ChangeWind	= parseRet.param[0];
				byte SelectedDevice = parseRet.param[1];

				// The level is range-checked here before any send, so the window-unit substitution
				// of level 0 inside Send_SetWind is never reached from this path.
				if (DataClasses.Venti.WIND.CheckRange(ChangeWind) != true)
				{
					Log.w(TAG, "[do_ctrEmm -> SetWind][ChangeWind] Out Of Range (ChangeWind:" + ChangeWind + ")");
					data.retVal = "FAIL;-300";	// 파라미터 오류 - 제어값 범위이탈
					return data.retVal; 
				}

				boolean aResult = false;

				/* Reservation Case */
				if (this.mDriver.Device[SelectedDevice].Reservation == true)
				{					
					// With a reservation active, the wind goes out inside an on/off frame that
					// keeps the current on/off state; for units without a room controller the
					// reservation is then dropped and a separate SetWind follows, whose result is
					// ignored. Success depends only on the on/off frame.
					if (Send_SetOnOff(SelectedDevice, this.mDriver.Device[SelectedDevice].OnOff, false, ChangeWind) == true)
					{
						if (this.mDriver.Device[SelectedDevice].Support.RoomController == false)
						{
							if (this.mDriver.Device[SelectedDevice].Reservation == true)
							{
								this.mDriver.Device[SelectedDevice].Reservation = false;
								DB_SetVentiReserveOnOff(this.mDriver.Device[SelectedDevice].Reservation);
								StatusChanged();
							}   	
	
							Sleep(100);
	
							// Set Level	
							Send_SetWind(SelectedDevice, ChangeWind);
						}
						aResult = true;
					}
				}
				else
				{
					aResult = Send_SetWind(SelectedDevice, ChangeWind);
				}

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetTimer"))
			{
				byte ChangeTimer = parseRet.param[0];
				byte SelectedDevice = parseRet.param[1];

				if (TIMER.CheckRange(ChangeTimer) != true)
				{
					Log.w(TAG, "[do_ctrEmm -> SetTimer][ChangeTimer] Out Of Range (ChangeTimer:" + ToByteString(ChangeTimer) + ")");
					data.retVal = "FAIL;-300";	// 파라미터 오류 - 제어값 범위이탈
					return data.retVal; 
				}

				boolean aResult = Send_SetTimer(SelectedDevice, ChangeTimer);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetReservationOnOff"))
			{
				// param[0] nonzero turns the reservation on; param[1] is the unit index.
				int intResOnOff = parseRet.param[0];
				boolean ResOnOff = (intResOnOff != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];
				
				if (this.mDriver.Device[SelectedDevice].Timer != (byte)0x00)
				{
					Send_SetTimer(SelectedDevice, (byte)0x00);
					Sleep(100);
				}
				
				byte aWindSend = DataClasses.Venti.WIND.LOW;
				boolean aResult = false;

				/* Device OFF Case */
				if (ResOnOff == false)
				{
					// Turning the reservation off switches the unit off at low wind with the
					// reservation bit clear.
					aResult = Send_SetOnOff(SelectedDevice, false, ResOnOff, aWindSend);		 
					
					if (aResult == true)
					{
						if (this.mDriver.Device[SelectedDevice].Support.RoomController == false)
						{
							this.mDriver.Device[SelectedDevice].Reservation = false;
							DB_SetVentiReserveOnOff(this.mDriver.Device[SelectedDevice].Reservation);
							StatusChanged();
						}

						data.retVal = "SUCCESS";
						return data.retVal; 
					}
					else
					{
						data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
						return data.retVal; 
					}  		
				} 

				/* Device ON Case & Reservation Off -> On */
				aResult = ReservationAction(SelectedDevice, true);

				// ReservationAction was forced, so it sent the current hour's on/off and wind even
				// if nothing differed; only after that succeeds is the reservation flag set true
				// for units without a room controller.
				if (aResult == true)
				{
					if (this.mDriver.Device[SelectedDevice].Support.RoomController == false)
					{
						this.mDriver.Device[SelectedDevice].Reservation = ResOnOff;
						DB_SetVentiReserveOnOff(this.mDriver.Device[SelectedDevice].Reservation);
						StatusChanged();
					}

					data.retVal = "SUCCESS";
					return data.retVal; 
				} 
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetReservationSchedule"))
			{
				// Validation, the database write and the in-memory copy all happen in
				// SaveReservationData; the schedule is not sent to any unit here.
				if (SaveReservationData(parseRet.param) == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-108"; // 예약스케쥴 실패
					return data.retVal; 
				}
			}					
			else if (parseRet.CmdStr.equals("SetHeater"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];
				
				// Feature commands check the unit's Support flags from its version reply and
				// answer -1010 without sending when the flag is false.
				if (this.mDriver.Device[SelectedDevice].Support.Heater == false)
				{
					Log.w(TAG, "[do_ctrEmm -> SetHeater]Heater - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}

				boolean aResult = Send_SetHeater(SelectedDevice, OnOff);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetByPass"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				if (this.mDriver.Device[SelectedDevice].Support.ByPass == false)
				{
					Log.w(TAG, "[do_ctrEmm -> SetByPass]ByPass - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}

				boolean aResult = Send_SetByPass(SelectedDevice, OnOff);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetFilterReset"))
			{
				byte SelectedDevice = parseRet.param[0];

				if (this.mDriver.Device[SelectedDevice].Support.FilterReset == false)
				{
					Log.w(TAG, "[do_ctrEmm -> SetFilterReset]FilterReset - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}

				boolean aResult = Send_SetFilterReset(SelectedDevice);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetAutoDriving"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				if (this.mDriver.Device[SelectedDevice].Support.AutoDriving == false)
				{
					Log.w(TAG, "[do_ctrEmm -> SetAutoDriving]AutoDriving - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}

				boolean aResult = Send_SetAutoDriving(SelectedDevice, OnOff);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetInnerCycle"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				if (this.mDriver.Device[SelectedDevice].Support.InnerCycle == false)
				{
					Log.w(TAG, "[do_ctrEmm -> InnerCycle]InnerCycle - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}

				// One command carries the inner-cycle, outdoor-clean and auto bits; each request
				// sets only its own bit, so the other two are sent as 0.
				boolean aResult = Send_Set_InnerCycle_OutClean_AirAuto(SelectedDevice, OnOff, false, false);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetOutAirClean"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				if (this.mDriver.Device[SelectedDevice].Support.OutAirClean == false)
				{
					Log.w(TAG, "[do_ctrEmm -> OutAirClean]OutAirClean - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}
				
				boolean aResult = Send_Set_InnerCycle_OutClean_AirAuto(SelectedDevice, false, OnOff, false);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetAirCleanAuto"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				// Auto air cleaning is allowed when the unit supports either inner cycle or
				// outdoor clean, since it has no support flag of its own.
				if ((this.mDriver.Device[SelectedDevice].Support.InnerCycle == true) || (this.mDriver.Device[SelectedDevice].Support.OutAirClean == true))
				{
					// 지원 모델
				}
				else
				{
					Log.w(TAG, "[do_ctrEmm -> AirCleanAuto]AirCleanAuto - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}
								
				boolean aResult = Send_Set_InnerCycle_OutClean_AirAuto(SelectedDevice, false, false, OnOff);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else if (parseRet.CmdStr.equals("SetSleepMode"))
			{
				boolean OnOff = (parseRet.param[0] != 0) ? true : false;
				byte SelectedDevice = parseRet.param[1];

				// Sleep-mode support is read from Support2, the GetVersion2 flags, not from
				// Support.
				if (this.mDriver.Device[SelectedDevice].Support2.SleepMode == false)
				{
					Log.w(TAG, "[do_ctrEmm -> SetSleepMode]SleepMode - Not Support !!!");
					data.retVal = "FAIL;-1010"; // 기능 미지원 명령처리 실패
					return data.retVal; 
				}

				boolean aResult = Send_SetSleepMode(SelectedDevice, OnOff);

				if (aResult == true)
				{
					data.retVal = "SUCCESS";
					return data.retVal; 
				}
				else
				{
					data.retVal = "FAIL;-111";	// 명령처리 실패 - 통신오류
					return data.retVal; 
				}
			}
			else
			{
				data.retVal = "UNKNOWNCMD";
				return data.retVal;
			}		
		}

		Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
		data.retVal = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중		

		return data.retVal;
	}

	//***********************************************************
	// LOG
	//***********************************************************
	@Override
	public void DeviceLog(String logmsg)
	{
		// Debug output is written only when the base class's log_sw is set.
		if (!log_sw) return;
		Log.d(TAG, logmsg);
	}
	
	//***********************************************************
	// DEFINE STATE VALUE
	//***********************************************************
	public byte GetOnOff(byte DeviceIdx)
	{
		// Returns 0 until a Driver exists; callers pass a unit index from 0 to 2.
		if (mDriver == null) return 0x00;
		if (mDriver.Device[DeviceIdx] == null) return 0x00;

		return (mDriver.Device[DeviceIdx].OnOff == true) ? (byte)0x01 : (byte)0x00;
	}

	public byte GetWind(byte DeviceIdx)
	{
		if (mDriver == null) return 0x00;
		if (mDriver.Device[DeviceIdx] == null) return 0x00;

		return mDriver.Device[DeviceIdx].Wind;
	}

	public byte GetTimer(byte DeviceIdx)
	{
		if (mDriver == null) return 0x00;
		if (mDriver.Device[DeviceIdx] == null) return 0x00;

		return (byte)mDriver.Device[DeviceIdx].Timer;
	}

	/**
	 * True only in the Normal phase, that is once a search pass found at least one unit.
	 */
	public boolean GetPollingStatus()
	{
		if (mDriver == null) return false;
		if (mDriver.Polling == null) return false;

		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First) 			return false;
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) 	return false;		

		return true;
	}	

	/**
	 * Builds the status text for unit 0: SUCCESS followed by 16 semicolon-terminated fields in a
	 * fixed order, booleans as true or false and numbers in decimal, so a reply starts like
	 * SUCCESS;true;false;2;0; and ends with a semicolon.
	 */
	private String RefreshResult()
	{		
		String ret = "FAIL;-100000";

		DeviceLog("RefreshResult call : ");

		// 01. 첫시도	
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
		{
			ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
			return ret;
		}
		
		try
		{		
			if (mDriver == null)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}		

			ret = "SUCCESS;";
			ret += this.mDriver.Device[0].OnOff 								+ ";";
			ret += this.mDriver.Device[0].Reservation 							+ ";";
			ret += this.mDriver.Device[0].Wind 									+ ";";
			ret += this.mDriver.Device[0].Timer 								+ ";";								
			ret += this.mDriver.Device[0].Fault.FaultByte						+ ";";
			ret += this.mDriver.Device[0].Support.SupportByte					+ ";";	// Support
			ret += this.mDriver.Device[0].Support2.SupportByte2					+ ";";	// Support2

			ret += this.mDriver.Device[0].HeaterStatus 							+ ";";	// Heater Status
			ret += this.mDriver.Device[0].HeaterTimeRemaining					+ ";";	// Heater Remaining Time 

			ret += this.mDriver.Device[0].ByPass 								+ ";";	// ByPass
			ret += this.mDriver.Device[0].AutoDriving							+ ";";	// AutoDriving
			ret += this.mDriver.Device[0].BathRoom								+ ";";	// BathRoom
			ret += this.mDriver.Device[0].InnerCycle							+ ";";	// InnerCycle
			ret += this.mDriver.Device[0].OutAirClean							+ ";";	// OutAirClean
			ret += this.mDriver.Device[0].AirCleanAuto							+ ";";	// AirCleanAuto
			ret += this.mDriver.Device[0].Sleep									+ ";";	// Sleep
		}
		catch (RuntimeException e)
		{	
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog(" RefreshResult return : " + ret); 
		return ret;
	}
	
	/**
	 * Same layout as RefreshResult for the unit at DeviceIdx; changing the field order changes the
	 * reply format for every caller.
	 */
	private String RefreshResultIndividual(int DeviceIdx)
	{
		String ret = "FAIL;-100000";

		DeviceLog("RefreshResult call : ");

		// 01. 첫시도	
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
		{
			ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
			return ret;
		}
		
		try
		{		
			if (mDriver == null)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}		

			ret = "SUCCESS;";
			ret += this.mDriver.Device[DeviceIdx].OnOff 								+ ";";
			ret += this.mDriver.Device[DeviceIdx].Reservation 							+ ";";
			ret += this.mDriver.Device[DeviceIdx].Wind 									+ ";";
			ret += this.mDriver.Device[DeviceIdx].Timer 								+ ";";								
			ret += this.mDriver.Device[DeviceIdx].Fault.FaultByte						+ ";";
			ret += this.mDriver.Device[DeviceIdx].Support.SupportByte					+ ";";	// Support
			ret += this.mDriver.Device[DeviceIdx].Support2.SupportByte2					+ ";";	// Support2

			ret += this.mDriver.Device[DeviceIdx].HeaterStatus 							+ ";";	// Heater Status
			ret += this.mDriver.Device[DeviceIdx].HeaterTimeRemaining					+ ";";	// Heater Remaining Time 

			ret += this.mDriver.Device[DeviceIdx].ByPass 								+ ";";	// ByPass
			ret += this.mDriver.Device[DeviceIdx].AutoDriving							+ ";";	// AutoDriving
			ret += this.mDriver.Device[DeviceIdx].BathRoom								+ ";";	// BathRoom
			ret += this.mDriver.Device[DeviceIdx].InnerCycle							+ ";";	// InnerCycle
			ret += this.mDriver.Device[DeviceIdx].OutAirClean							+ ";";	// OutAirClean
			ret += this.mDriver.Device[DeviceIdx].AirCleanAuto							+ ";";	// AirCleanAuto
			ret += this.mDriver.Device[DeviceIdx].Sleep									+ ";";	// Sleep
		}
		catch (RuntimeException e)
		{	
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog(" RefreshResult return : " + ret); 
		return ret;
	}

	/**
	 * Answers SUCCESS followed by the 24 hourly bytes, each in decimal with a trailing semicolon;
	 * it needs no completed search because the schedule comes from the database.
	 */
	private String RefreshResultReservationSchedule()
	{
		String ret = "FAIL;-100000";

		DeviceLog("RefreshResultReservationSchedule call : ");

		try
		{		
			if (mDriver == null)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}

			if (mDriver.ReservationSchedule == null)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}

			if (mDriver.ReservationSchedule.length != 24)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}

			ret = "SUCCESS;"; 

			for (int i=0; i<mDriver.ReservationSchedule.length; i++)
			{
				byte aData = mDriver.ReservationSchedule[i];

				ret += aData + ";";						
			}
		}
		catch (RuntimeException e)
		{	
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResultReservationSchedule");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog(" RefreshResult return : " + ret); 
		return ret;
	}
	
	/**
	 * Reports SearchDeviceCount, which is the highest answering index plus one, not the number of
	 * units that answered.
	 */
	private String RefreshResult_GetDeviceCount()
	{	
		String ret = "FAIL;-100000";

		DeviceLog("RefreshResult_GetDeviceCount call : ");  

		// 01. 첫시도	
		if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
		{
			ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
			return ret;
		}
				
		try
		{		
			// 02. Driver 변수 null 조건 확인
			if (mDriver == null)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}

			// 03. Polling 변수 null 조건 확인
			if (mDriver.Polling == null)
			{
				ret = "FAIL;-110";	// 명령처리 실패 - Device Polling 수행중
				return ret;
			}

			ret = "SUCCESS;";
			ret += this.mDriver.Polling.SearchDeviceCount + ";";	
		}
		catch (RuntimeException e)
		{	
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog("RefreshResult_GetDeviceCount return : " + ret);
		return ret;
	}
	
	//***********************************************************
	// DEFINE SEND DATA - VENTI CMD 탑재
	//***********************************************************
	private DataClasses.Venti Send_GetStatus(byte DeviceIdx)
	{
		DeviceLog("[Send_GetStatus] Start");

		// Sends GetStatus with five zero parameter bytes and parses the reply with full decoding
		// for every model; a missing or invalid reply also marks the unit off in memory, without
		// calling StatusChanged.
		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.GetStatus;
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};
		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, true);

		if (aStatus == null)
		{
			DeviceLog("[Send_GetStatus] Reply is null");	
			AddDoCount(false);

			// 응답 오류시 OnOff off 처리
			this.mDriver.Device[DeviceIdx].OnOff = false;			

			return null;
		}   

		AddDoCount(true);

		return aStatus;
	}

	/**
	 * Sends a clear request whose first parameter bit is set when the parsed reply reported
	 * CTR_EXIST; the reply must be five bytes with only bit 0 of its first byte allowed, so 0x01
	 * or 0x00 pass and 0x81 fails.
	 */
	private boolean Send_SetStatusClr(byte DeviceIdx, DataClasses.Venti ClearStatus)
	{
		DeviceLog("[Send_SetStatusClr] Start");

		boolean aResult = true;

		if (ClearStatus == null)
    	{ 
    		Log.w(TAG, "[Send_SetStatusClr] Param - ClearStatus is null !!!");
    		return false;		
    	}

    	byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetStatusClr;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};     		

		/* DATA 변수 세팅 */
		if (ClearStatus.EtcCtr == DataClasses.Venti.ETC_CTR.CTR_EXIST)
		{
			Param[0] |= (byte)0x01;    		
		} 

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		if (retValue == null) 
		{	
			DeviceLog("[Send_SetStatusClr] Reply is null");
			aResult = false;
		}

		else if (retValue.length != 5)
		{
			Log.w(TAG, "[Send_SetStatusClr] Reply.length  fail ... " + retValue.length);
			aResult = false;
		}

		else 
		{
			byte D1 = retValue[0];

			byte UnUsedBit = (byte)0xFE; 

			if ((D1 & UnUsedBit) == (byte)0x00)
			{
			}
			else
			{
				Log.w(TAG, "[Send_SetStatusClr] D1 (Ack) : Unused Bit Set !!! " + String.format("0x%02X", D1));
				aResult = false;
			} 

			// Ack 정보 받을시 로직 처리 필요
		}

    	if (aResult == false)
    	{
    		AddDoCount(false);    		
    		DeviceLog("[Send_SetStatusClr] FAIL");
    		return false;
    	}     
    	else
    	{
    		AddDoCount(true);
    		DeviceLog("[Send_SetStatusClr] END");
    		return true;
    	}
	}

	/**
	 * Builds a SetOnOff frame: parameter byte 1 holds the state and byte 2 the wind level.
	 * Room-controller units given a reservation change get 0x02 for on or 0x03 for off, other
	 * cases 0x00 or 0x01; the bathroom bit 0x40 may be added, so on with bathroom gives 0x41.
	 */
	private boolean Send_SetOnOff(byte DeviceIdx, boolean ChangeOnOff, boolean ChangeReservationOnOff, byte ChangeWind)
	{
		DeviceLog("[Send_SetOnOff] Start (OnOff:" + ChangeOnOff + ", Reservation:" + ChangeReservationOnOff + ", Wind:" + DataClasses.Venti.WIND.ToDebugString(ChangeWind) + ")");

		// An out-of-range wind is replaced by LOW on window units or units that use wind 0,
		// otherwise the request fails before sending; this also covers frames built with the
		// unit's current wind.
		if (DataClasses.Venti.WIND.CheckRange(ChangeWind) != true)
    	{ 		
			if (this.mDriver.Device[DeviceIdx].Support2.WindowVenti == true || this.mDriver.Device[DeviceIdx].Support2.Wind0Use == true)
			{
				// Window Venti
				ChangeWind = DataClasses.Venti.WIND.LOW;
			} 
			else
			{
				Log.w(TAG, "[Send_SetOnOff] Wind : Out Of Range !!! " + ToByteString(ChangeWind));
				return false;		
			}			
    	}

		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetOnOff;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data1 (OnOff)
		if (this.mDriver.Device[DeviceIdx].Support.RoomController == false)
		{
			Param[1] = (ChangeOnOff == false) ? (byte)0x00 : (byte)0x01;
		}
		else
		{
			if (ChangeReservationOnOff == true)
			{
    			Param[1] = (ChangeOnOff == true) ? (byte)0x02 : (byte)0x03;
	    	}
    		else
	    	{
				Param[1] = (ChangeOnOff == false) ? (byte)0x00 : (byte)0x01;
	    	}
		}  

		// Param - Data1 (BathRoom)
		if (this.mDriver.Device[DeviceIdx].Support.BathRoom == true)
		{				
			// The bathroom choice lives in the status database under VENTI_BATHROOM; when the key
			// is missing it is created as true, but the bit is only added from the next call on.
			WallpadStatusData StatusDBMgr = new WallpadStatusData(ServiceMain.svcContext);
			String StrBRVenti = StatusDBMgr.GetWallPADData("VENTI_BATHROOM");
			if (StrBRVenti==null)
			{
				StatusDBMgr.insertWallPADDB("VENTI_BATHROOM", "true");
			}
			else
			{
				if ( StrBRVenti.equalsIgnoreCase("true"))
				{
    				byte aBathRoom = (byte)0x40;
        			Param[1] |= aBathRoom;
				}	
			}
			StatusDBMgr.closeDB();
		}

		// Param - Data2 (Wind Speed)
		Param[2] = ChangeWind;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);   	

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType;
		// For the four room-controller models the reply is only length-checked and the cached
		// state is left for the next GetStatus poll, which parses fully.
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31120) || (ModelType == 31170));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_SetOnOff] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);
		return true;
	}
	
	private boolean Send_SetWind(byte DeviceIdx, byte ChangeWind)
	{
		DeviceLog("[Send_SetWind] Start (Wind:" + DataClasses.Venti.WIND.ToDebugString(ChangeWind) + ")");

		// Unlike Send_SetOnOff, only an exact 0 on a window unit is turned into LOW; the Wind0Use
		// flag is not considered here.
		if (DataClasses.Venti.WIND.CheckRange(ChangeWind) != true)
    	{ 
			if (this.mDriver.Device[DeviceIdx].Support2.WindowVenti == true && ChangeWind == (byte)0x00)
			{
				// Window Venti
				ChangeWind = DataClasses.Venti.WIND.LOW;
			} 
			else
			{
				Log.w(TAG, "[Send_SetWind] Wind : Out Of Range !!! " + ToByteString(ChangeWind));
				return false;		
			}			
    	}

		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetWind;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data2 (Wind Speed)
		Param[2] = ChangeWind;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType;
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_SetWind] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);
		return true;
	}

	private boolean Send_SetTimer(byte DeviceIdx, byte ChangeTimer)
	{
		DeviceLog("[Send_SetTimer] Start (Timer:" + ChangeTimer + ")");

		// The same TIMER limit as the reply parser applies, so 0 always passes and clears the
		// timer.
		if (TIMER.CheckRange(ChangeTimer) != true)
    	{ 
			Log.w(TAG, "[Send_SetTimer] Timer : Out Of Range !!! " + ToByteString(ChangeTimer));
			return false;		    		
    	}

		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetTimer;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data1 (Timer)
		Param[1] = ChangeTimer;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);   		

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType;
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_SetTimer] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);
		return true;
	}

	private boolean Send_SetByPass(byte DeviceIdx, boolean OnOff)
	{
		// ^^ VENTI CMD 세팅

		DeviceLog("[Send_SetByPass] Start (OnOff:" + OnOff + ")");

		// ByPass is bit 0x10 of the second parameter byte, the same bit ReplyParsing reads from
		// the second reply byte.
		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetByPass;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data1 (ByPass)
		Param[1] = (OnOff != true) ? (byte)0x00 : (byte)0x10;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType; 
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_SetByPass] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);
		return true;
	}

	private boolean Send_SetHeater(byte DeviceIdx, boolean OnOff)
	{
		// ^^ VENTI CMD 세팅

		DeviceLog("[Send_SetHeater] Start (OnOff:" + OnOff + ")");

		// The heater bit 0x40 sits in parameter byte 0, unlike the on/off and feature bits, which
		// go in byte 1.
		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetHeater;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data0 (Heater)
		Param[0] = (OnOff != true) ? (byte)0x00 : (byte)0x40;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType; 
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_SetHeater] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);
		return true;
	}

	private boolean Send_SetFilterReset(byte DeviceIdx)
	{
		// ^^ VENTI CMD 세팅

		DeviceLog("[Send_SetFilterReset] Start"); 

		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetFilterReset;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);
		
		// The reply is checked for every model but not stored; the next GetStatus brings the
		// change into the cache.
		if (ReplyParsing(DeviceIdx, retValue, true) == null)
		{
			DeviceLog("[Send_SetFilterReset] Reply is null");
			AddDoCount(false);
			return false;
		}
		
		AddDoCount(true);
		return true;
	}

	private boolean Send_SetSleepMode(byte DeviceIdx, boolean OnOff)
	{
		DeviceLog("[Send_SetSleepMode] Start"); 

		// Sleep uses bit 0x20 of parameter byte 1, the same bit value as AutoDriving but under its
		// own command code; like filter reset, the reply is validated and not stored.
		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetSleepMode;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data1 (Sleep)
		Param[1] = (OnOff != true) ? (byte)0x00 : (byte)0x20;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);
		
		if (ReplyParsing(DeviceIdx, retValue, true) == null)
		{
			DeviceLog("[Send_SetSleepMode] Reply is null");
			AddDoCount(false);
			return false;
		}
		
		AddDoCount(true);
		return true;
	}

	private boolean Send_SetAutoDriving(byte DeviceIdx, boolean OnOff)
	{
		DeviceLog("[Send_SetAutoDriving] Start (OnOff:" + OnOff + ")");

		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.SetAutoDriving;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data1 (AutoDriving)
		Param[1] = (OnOff != true) ? (byte)0x00 : (byte)0x20;

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType; 
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_SetAutoDriving] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);
		return true;	
	}

	/**
	 * Bits of parameter byte 1: 0x04 inner cycle, 0x08 outdoor clean, 0x80 auto; ReplyParsing
	 * reads the same bits from the second reply byte.
	 */
	private boolean Send_Set_InnerCycle_OutClean_AirAuto(byte DeviceIdx, boolean InnerCycleUse, boolean OutCleanUse, boolean AirAutoUse)
	{
		// ^^ VENTI CMD 세팅

		DeviceLog("[Send_Set_InnerCycle_OutClean_AirAuto] Start (InnerCycleUse:" + InnerCycleUse + ") /(OutCleanUse : " + OutCleanUse + ") / (AirAutoUse : " + AirAutoUse + ")");

		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.Set_InnerCycle_OutClean_AirAuto;   		
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};

		// Param - Data1 (DATA)		
		if (InnerCycleUse == true)	Param[1] |= (byte)0x04;
		if (OutCleanUse == true)	Param[1] |= (byte)0x08;

		if (AirAutoUse == true)
		{
			byte SetAuto = (byte)0x80;

			Param[1] |= (byte)SetAuto;		
		}

		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		// Roomcontroller 100% 대응 모델은 응답 길이만 확인
		int ModelType = mModelType; 
		boolean bUpdateAbleModel = !((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120));

		DataClasses.Venti aStatus = ReplyParsing(DeviceIdx, retValue, bUpdateAbleModel);

		if (aStatus == null)
		{
			DeviceLog("[Send_Set_InnerCycle_OutClean_AirAuto] Reply is null");
			AddDoCount(false);
			return false;
		}

		if (bUpdateAbleModel == true)
		{
			UpdateVariables(DeviceIdx, aStatus);
		}

		AddDoCount(true);

		return true;	
	}

	/**
	 * Decodes a five-byte status reply into a new Venti without writing the cached record, though
	 * it reads that record's Support flags, Wind and Reservation. Any byte that breaks its rule
	 * makes it return null, which callers count as a failed exchange. With bUpdateAbleModel false
	 * only null and length are checked and an empty Venti is returned.
	 */
	private DataClasses.Venti ReplyParsing(byte DeviceIdx, byte[] Reply, boolean bUpdateAbleModel)
	{
    	if (Reply == null) 
    	{ 
    		DeviceLog("[ReplyParsing] Reply is null");
    		return null;
    	}

    	if (Reply.length != 5)
    	{
    		Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Reply.length);
    		return null;
    	}

    	DataClasses.Venti StatusData = new DataClasses.Venti();

		if (bUpdateAbleModel != true)
		{
			return StatusData;
		}

    	byte D1 = Reply[0];

    	// D1 Heater Status - Heater Support에 따른 정보값 변경    	
    	if (this.mDriver.Device[DeviceIdx].Support.Heater == true)
    	{    		
    		// D1 Heater Status Data Mask
    		StatusData.HeaterStatus = (byte)((D1 >> 6) & 0x03);

    		// The masks make sign extension harmless: for D1 = 0x8A the status is (0x8A >> 6) & 3
    		// = 2 and the remaining time is 0x8A & 0x3F = 10, which passes the 60 limit.
    		if (DataClasses.Venti.HEATER.CheckRange(StatusData.HeaterStatus) != true)
    		{
    			Log.w(TAG, "[ReplyParsing] D1 : HeaterStatus fail ... (D1:" + String.format("0x%02X", D1) + ")");
    			return null;
    		}   

    		// D1 Heater Remaining Time Data Mask
    		StatusData.HeaterTimeRemaining = (byte)(D1 & 0x3F);

    		if (StatusData.HeaterTimeRemaining > 60)
    		{
    			Log.w(TAG, "[ReplyParsing] D1 : HeaterTimeRemaining fail ... (D1:" + String.format("0x%02X", D1) + ")");
    			return null;
    		} 
    	}    	

    	else
    	{   
    		// Without heater support the first byte must be exactly 0x80.
    		if (D1 != (byte)0x80)
    		{
    			Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");

    			return null;
    		}         
    	}

    	byte D2 = Reply[1];

    	// Each supported feature bit is read and then cleared from D2 so that what remains is the
    	// on/off code; a bit for an unsupported feature stays set and makes the range check below
    	// fail, as 0x11 does on a unit without bypass.
    	if (this.mDriver.Device[DeviceIdx].Support.ByPass == true)
    	{   
    		if ((byte)(D2 & 0x10) != (byte)0x00)
    		{
    			StatusData.ByPass = true;

    			D2 &= ~(0x10);
    		}
    	}

    	if (this.mDriver.Device[DeviceIdx].Support.AutoDriving == true)
    	{   
    		if ((byte)(D2 & 0x20) != (byte)0x00)
    		{
    			StatusData.AutoDriving = true;

    			D2 &= ~(0x20);
    		}
    	}
    	
    	if (this.mDriver.Device[DeviceIdx].Support.BathRoom == true)
    	{   
    		if ((byte)(D2 & 0x40) != (byte)0x00)
    		{
    			StatusData.BathRoom = true;

    			D2 &= ~(0x40);
    		}
    	}
    	
    	if (this.mDriver.Device[DeviceIdx].Support.InnerCycle == true)
    	{   
    		if ((byte)(D2 & 0x04) != (byte)0x00)
    		{
    			StatusData.InnerCycle = true;

    			D2 &= ~(0x04);
    		}
    	}

    	if (this.mDriver.Device[DeviceIdx].Support.OutAirClean == true)
    	{   
    		if ((byte)(D2 & 0x08) != (byte)0x00)
    		{
    			StatusData.OutAirClean = true;

    			D2 &= ~(0x08);
    		}
    	} 

    	// The auto bit 0x80 is read and cleared for every unit, which also leaves D2 non-negative
    	// for the range checks.
    	if ((byte)(D2 & 0x80) != (byte)0x00)
    	{
			StatusData.AirCleanAuto = true;

			D2 &= (~(0x80));
    	}

    	// Without a room controller D2 must end as 0 or 1 and the reservation flag is kept from
    	// memory; with one, 1 is on, 2 is on with reservation, 3 is off with reservation. Example:
    	// D2 0x31 on a unit supporting bypass and auto driving loses 0x10 and 0x20, leaves 0x01,
    	// and reads as on.
    	if (this.mDriver.Device[DeviceIdx].Support.RoomController != true)
    	{
        	if ((D2 < 0) || (D2 > 1))
        	{
        		Log.w(TAG, "[ReplyParsing] D2 : ONOFF - Out Of Range 1 !!! (data:" + ToByteString(D2) + ")");
        		return null;
        	}

        	if (D2 == (byte)0x01) StatusData.OnOff = true;

        	StatusData.Reservation = this.mDriver.Device[DeviceIdx].Reservation;
    	}
    	else
    	{
			if ((D2 < 0) || (D2 > 3))
        	{
        		Log.w(TAG, "[ReplyParsing] D2 : ONOFF - Out Of Range 2 !!! (data:" + ToByteString(D2) + ")");
        		return null;
        	}

        	if ((D2 == (byte)0x01) || (D2 == (byte)0x02))  StatusData.OnOff       = true;
        	if ((D2 == (byte)0x02) || (D2 == (byte)0x03))  StatusData.Reservation = true;
    	}
    	
    	byte D3 = Reply[2];

    	// D3 Wind Data Mask
    	byte Wind = (byte)(D3 & 0x0F);

    	// Wind is the low nibble of the third byte; an out-of-range nonzero level fails, and a 0
    	// is kept only for window units or units using wind 0, otherwise the cached level is
    	// reused.
    	if (DataClasses.Venti.WIND.CheckRange(Wind) != true)
    	{
    		if (Wind != 0)		// 0 이외의 범위이탈 값은 오류처리
    		{
    			Log.w(TAG, "[ReplyParsing] D3 : Wind - Out Of Range !!! (Wind:" + ToByteString(Wind) + ")");
    			return null;
    		}

    		else
    		{
    			// Wind 0 미사용 모델에서 Wind 0으로 수신시 : 기존값유지  
    			if (this.mDriver.Device[DeviceIdx].Support2.WindowVenti != true && this.mDriver.Device[DeviceIdx].Support2.Wind0Use != true)
    			{
    				Wind = this.mDriver.Device[DeviceIdx].Wind;
    			}
    		}    		
    	}

    	StatusData.Wind = Wind;

    	// D3 Sleep Data Mask
    	byte Sleep = (byte)((D3 >> 4) & 0x01);

    	// Bit 4 of the third byte is sleep and bit 5 the EtcCtr flag; bits 6 and 7 are not read.
    	if (DataClasses.Venti.SLEEP.CheckRange(Sleep) != true)
    	{
    		Log.w(TAG, "[ReplyParsing] D3 : Sleep - Out Of Range !!! (SleepMode:" + ToByteString(Wind) + ")");
    		return null;
    	}

		StatusData.Sleep = Sleep;
		 
    	byte EtcCtr = (byte)((D3 >> 5) & 0x01);

    	if (DataClasses.Venti.ETC_CTR.CheckRange(EtcCtr) != true)
    	{
    		Log.w(TAG, "[ReplyParsing] D3 : EtcCtr - Out Of Range !!! (EtcCtr:" + ToByteString(EtcCtr) + ")");
    		return null;
    	}

    	// RoomCtr 관련 처리
    	if (this.mDriver.Device[DeviceIdx].Support.RoomController != true)
    	{
        	// Window Venti
    		if (this.mDriver.Device[DeviceIdx].Support2.WindowVenti == true)
        	{
    			// EtcCtr is recorded only for window units without a room controller;
    			// UpdateVariables reacts to CTR_EXIST by sending a status clear.
    			StatusData.EtcCtr = EtcCtr;        		
        	}
    	}
    	
    	byte D4 = Reply[3];
    	// The fourth byte is the timer, checked with TIMER.CheckRange and stored as unsigned, so
    	// 0xB4 becomes 180.
    	if (TIMER.CheckRange(D4) != true)
    	{
    	    	Log.w(TAG, "[ReplyParsing] D4 : Timer - Out Of Range !!! (data:" + ToByteString(D4) + ")");
    		return null;
    	}
    	
		StatusData.Timer = super.getInt(D4); 

    	byte D5 = Reply[4];

    	// The fifth byte is the fault byte; bit 7 must be clear and the remaining bits go into
    	// FAULT.
    	byte UnUsedBit = (byte)0x80; 

    	// Unused 7 D5 Bit Mask
    	if ((D5 & UnUsedBit) != (byte)0x00)
    	{
    		Log.w(TAG, "[ReplyParsing] D5 (Fault) : Unused Bit Set !!! (data:" + ToByteString(D5) + ")");
    		return null;
		} 

    	StatusData.Fault = new DataClasses.Venti.FAULT(D5);
	  	
    	return StatusData;
    }

	private VERSION Send_GetVersion(byte DeviceIdx)
	{
		DeviceLog("[Send_GetVersion] Start");

		// ReplyVersionParsing needs a five-byte reply with a 0x80 first byte, so silence and
		// malformed replies both count as a failed exchange.
		byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
		byte CMD = CMDList.Req.GetVersion;
		byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};  		
		byte[] retValue = SendNRead_Fixed(Address, CMD, Param);

		VERSION aVersion = ReplyVersionParsing(retValue);

		if (aVersion == null)
		{
			DeviceLog("[Send_GetVersion] Reply is null");	
			AddDoCount(false);
			return null;
		}  

		AddDoCount(true);
		
		return aVersion;
	}

	private VERSION2 Send_GetVersion2(byte DeviceIdx)
	{
		DeviceLog("[Send_GetVersion2] Start");

		// Only indexes 0 to 2 are queried; any other index returns null without sending or calling
		// AddDoCount.
		if ((DeviceIdx >= 0) && (DeviceIdx < MAX_DEVICE_COUNT))
		{
			byte Address = (byte)(this.DEVICE_ADDRESS + DeviceIdx);
			byte CMD = CMDList.Req.GetVersion2;
			byte[] Param = {0x00, 0x00, 0x00, 0x00, 0x00};  		
			byte[] retValue = SendNRead_Fixed(Address, CMD, Param);                                             

			VERSION2 aVersion2 = ReplyVersionParsing2(retValue);

			if (aVersion2 == null)
			{
				DeviceLog("[Send_GetVersion2] Reply is null");	
				AddDoCount(false);
				return null;
			}  

			AddDoCount(true);
				 
			return aVersion2;
		} else { 
			Log.w(TAG, "[Send_GetVersion2] param [DeviceIdx] Out of Range!!! " + DeviceIdx);                         	                              			
		}

		return null;
	}

	/**
	 * Decodes a GetVersion reply: byte 1 is the year, byte 2 the month, byte 3 the support bits
	 * with bit 0 also giving bRoomController, and byte 4 the vendor, widened as a signed value.
	 */
	private VERSION ReplyVersionParsing(byte[] Reply)
	{
    	if (Reply == null) 
    	{ 
    		DeviceLog("[ReplyVersionParsing] Reply is null");
    		return null;
    	}

    	if (Reply.length != 5)
    	{
    		Log.w(TAG, "[ReplyVersionParsing] Reply.length  fail ... " + Reply.length);
    		return null;
    	}

    	byte D1 = Reply[0];

    	if (D1 != (byte)0x80)
    	{
    		Log.w(TAG, "[ReplyVersionParsing] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");	    		
    		return null;
    	}

    	VERSION aVersion = new VERSION();

    	aVersion.Year  = Reply[1];
    	aVersion.Month = Reply[2];

    	byte D4 = Reply[3];

    	if ((byte)(D4 & 0x01) != (byte)0x00)
    	{
    		aVersion.bRoomController = true;
    	}

    	aVersion.Support = D4;

    	aVersion.Vender = Reply[4];
		 
    	return aVersion;
    }

	/**
	 * Takes the Support2 byte from the second reply byte after a 0x80 first byte; bits 3 to 7 must
	 * be clear, so 0x05 passes and 0x09 fails, and the last three bytes are not read.
	 */
	private VERSION2 ReplyVersionParsing2(byte[] Reply)
	 {
	     if (Reply == null) 
	     { 
	     	DeviceLog("[ReplyVersionParsing2] Reply is null");
	     	return null;
	     }

	     if (Reply.length != 5)
	     {
	     	Log.w(TAG, "[ReplyVersionParsing2] Reply.length  fail ... " + Reply.length);
	     	return null;
	     }

	     byte D1 = Reply[0];

	     if (D1 != (byte)0x80)
	     {
	     	Log.w(TAG, "[ReplyVersionParsing2] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");	    		
	     	return null;
	     }

	     VERSION2 aVersion2 = new VERSION2();

	     byte D4 = Reply[1];

	     byte UnUsedBit = (byte)0xF8;

	     // Unused 7~3 Data Bit Mask
	     if ((D4 & UnUsedBit) != (byte)0x00)
	     {
	     	Log.w(TAG, "[ReplyVersionParsing2] D4 (DeviceInfo) : Unused Bit Set !!! (data:" + ToByteString(D4) + ")");	    		
	     	return null;
	     } 

	     aVersion2.Support2 = D4;
		  	      
	     return aVersion2;
	 }
	
	/**
	 * Copies each changed field from a parsed reply into the cached record and calls StatusChanged
	 * once if anything changed; feature fields are copied only when the unit supports them. Either
	 * heater check can instead rebuild the whole Driver and return, which drops every unit's state
	 * and restarts the search.
	 */
	private void UpdateVariables(byte DeviceIdx, DataClasses.Venti StatusData)
	{
    	if (this.mDriver == null) return;
    	if (this.mDriver.Device[DeviceIdx] == null) return;
    	if (StatusData == null) return;

    	boolean FlagChanged = false;  

    	if (this.mDriver.Device[DeviceIdx].OnOff != StatusData.OnOff)
    	{
    		this.mDriver.Device[DeviceIdx].OnOff = StatusData.OnOff;
    		FlagChanged = true;
    	}
    	
    	// Reservation
    	if (this.mDriver.Device[DeviceIdx].Reservation != StatusData.Reservation)
		{
			// For units without a room controller the parsed flag was copied from this record, so
			// this only changes for room-controller units.
			this.mDriver.Device[DeviceIdx].Reservation = StatusData.Reservation;
			FlagChanged = true;
		} 
 
    	if (this.mDriver.Device[DeviceIdx].Wind != StatusData.Wind)
    	{
    		this.mDriver.Device[DeviceIdx].Wind = StatusData.Wind;
    		FlagChanged = true;
    	}
    	
        if (this.mDriver.Device[DeviceIdx].Timer != StatusData.Timer)
        {
            this.mDriver.Device[DeviceIdx].Timer = StatusData.Timer;
            FlagChanged = true;
        }
    	
    	// * Warring - Fault Check 는 로직처리 대기
    	if (this.mDriver.Device[DeviceIdx].Fault.FaultByte != StatusData.Fault.FaultByte)
    	{
    		this.mDriver.Device[DeviceIdx].Fault = StatusData.Fault;
    		FlagChanged = true;
    	}
    	
    	// Heater 정보	
    	if (this.mDriver.Device[DeviceIdx].Support.Heater == true)
    	{    		
    		if (this.mDriver.Device[DeviceIdx].HeaterStatus != StatusData.HeaterStatus)
        	{
    			// 엉뚱한 데이터 확인하는 로직
        		if (StatusData.HeaterStatus == DataClasses.Venti.HEATER.NOT_SUPPORT)
        		{
        			// A heater-capable unit reporting NOT_SUPPORT rebuilds the Driver and reloads
        			// the schedule, so the next do_ctr pass searches again.
        			Log.w(TAG, "[UpdateVariables] HeaterStatus Not Support - Driver RESET !!! #1"); 
        			this.mDriver = new Driver();
        			GetReservationData();
        			return;	
        		}
        		else
        		{
        			// Valid Check를 통한 값 변경 처리       			
        			this.mDriver.Device[DeviceIdx].HeaterStatus = StatusData.HeaterStatus;
            		FlagChanged = true;  		
        		}        		
        	}
    		
        	if (this.mDriver.Device[DeviceIdx].HeaterTimeRemaining != StatusData.HeaterTimeRemaining)
        	{
        		this.mDriver.Device[DeviceIdx].HeaterTimeRemaining = StatusData.HeaterTimeRemaining;
        		FlagChanged = true;
        	}
    	} 
    	else
    	{
    		int ModelType = mModelType;
    		// The four room-controller models without heater support must report NOT_SUPPORT; any
    		// other heater status rebuilds the Driver as well.
    		if ((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120))
			{						
				if (StatusData.HeaterStatus != DataClasses.Venti.HEATER.NOT_SUPPORT)
				{
					Log.w(TAG, "[UpdateVariables] HeaterStatus :" + DataClasses.Venti.HEATER.ToDebugString(StatusData.HeaterStatus) + " - Driver RESET !!! #2"); 
    				this.mDriver = new Driver();
    				GetReservationData();
    				return;	
				}	
			}
    	}
    	
    	// ByPass
    	if (this.mDriver.Device[DeviceIdx].Support.ByPass == true)
    	{    		
    		if (this.mDriver.Device[DeviceIdx].ByPass != StatusData.ByPass)
    		{
    			this.mDriver.Device[DeviceIdx].ByPass = StatusData.ByPass;
    			FlagChanged = true;
    		}
    	}  	
    	
    	// AutoDriving
    	if (this.mDriver.Device[DeviceIdx].Support.AutoDriving == true)
    	{    		
    		if (this.mDriver.Device[DeviceIdx].AutoDriving != StatusData.AutoDriving)
    		{
    			this.mDriver.Device[DeviceIdx].AutoDriving = StatusData.AutoDriving;
    			FlagChanged = true;
    		}
    	}
    	
    	// InnerCycle
    	if (this.mDriver.Device[DeviceIdx].Support.InnerCycle == true)
    	{    		
    		if (this.mDriver.Device[DeviceIdx].InnerCycle != StatusData.InnerCycle)
    		{
    			this.mDriver.Device[DeviceIdx].InnerCycle = StatusData.InnerCycle;
    			FlagChanged = true;
    		}
    	}
    	
    	// OutAirClean
    	if (this.mDriver.Device[DeviceIdx].Support.OutAirClean == true)
    	{    		
    		if (this.mDriver.Device[DeviceIdx].OutAirClean != StatusData.OutAirClean)
    		{
    			this.mDriver.Device[DeviceIdx].OutAirClean = StatusData.OutAirClean;
    			FlagChanged = true;
    		}
    	}
    	
    	// AirCleanAuto
    	if (this.mDriver.Device[DeviceIdx].AirCleanAuto != StatusData.AirCleanAuto)
		{
			this.mDriver.Device[DeviceIdx].AirCleanAuto = StatusData.AirCleanAuto;
			FlagChanged = true;
		}
    	
    	// SleepMode
    	if (this.mDriver.Device[DeviceIdx].Support2.SleepMode == true)
    	{    		
    		if (this.mDriver.Device[DeviceIdx].Sleep != StatusData.Sleep)
    		{
    			this.mDriver.Device[DeviceIdx].Sleep = StatusData.Sleep;
    			FlagChanged = true;
    		}
    	} 

    	// Window Ventilator EEUROM DATA Socket 대응 로직
    	if (this.mDriver.Device[DeviceIdx].Support2.WindowVenti == true)
    	{
			// For window units EtcCtr is tracked, and while it reads CTR_EXIST each update sends a
			// status-clear frame and, when that succeeds, drops the reservation in memory and in
			// the database.
			if (this.mDriver.Device[DeviceIdx].EtcCtr != StatusData.EtcCtr)
			{
				this.mDriver.Device[DeviceIdx].EtcCtr = StatusData.EtcCtr;
				FlagChanged = true;
		    } 

			if (this.mDriver.Device[DeviceIdx].EtcCtr == DataClasses.Venti.ETC_CTR.CTR_EXIST)
			{ 
				Log.i(TAG, "[UpdateVariables] Window Venti CTR_EXIST !!!");

				Sleep(20);	// 시험에서 사용 ~~ 적정 값 확인 대기

				// Clear Fault & Reservation
    			if (Send_SetStatusClr(DeviceIdx, StatusData) == true)
    			{ 
    				this.mDriver.Device[DeviceIdx].Reservation = false;
	    			DB_SetVentiReserveOnOff(this.mDriver.Device[DeviceIdx].Reservation);
        		}  
			}
    	}     
    	
    	// One StatusChanged per update, however many fields differ.
    	if (FlagChanged == true)
    	{   
    		StatusChanged();
    		DeviceLog("UpdateVariables !!!! *************************************** "); 
    	}

	}

	/**
	 * Applies the schedule entry for the current hour to one unit. Unforced, it returns false at
	 * once when the unit's reservation is off and sends only what differs from the cache; forced,
	 * it always sends on/off and wind. The result is that of the last command sent, or false when
	 * nothing was sent.
	 */
	private boolean ReservationAction(byte DeviceIdx, boolean FlagForce)
	{
		/* Reservation 시 Reservation, Fault 체크 */
		if ((FlagForce != true) && (this.mDriver.Device[DeviceIdx].Reservation != true))
    	{
    		return false;
    	}  
    	
    	/* RoomCtr 전용 모델번호 */
    	int ModelType = mModelType; 
		// For the four room-controller models the SafeMode fault check is skipped; for every other
		// model an active SafeMode blocks the schedule.
		if ((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120))
		{

		}

    	else
    	{	
    		 // Fault 발생 시 처리하지 않음
        	if (this.mDriver.Device[DeviceIdx].Fault.SafeMode == true)
        	{
       		 	return false;
        	}
    	}

    	/* Get Current Time Info */
    	GregorianCalendar aTime = new GregorianCalendar();

    	// HOUR_OF_DAY runs 0 to 23 in the device's default time zone and indexes
    	// ReservationSchedule directly.
    	int CurrentHourIdx = aTime.get(GregorianCalendar.HOUR_OF_DAY);

    	if ((CurrentHourIdx < 0) || (CurrentHourIdx > 23))
    	{
    		Log.w(TAG, "[ReservationAction] CurrentHour Out Of Range!!! (CurrentHourIdx:" + CurrentHourIdx + ")");
    		return false;
    	}

    	byte ChangeWind 	= DataClasses.Venti.WIND.LOW;	// Off 상태시 Wind Level
    	byte ResSchedule	= this.mDriver.ReservationSchedule[CurrentHourIdx];

    	boolean ChangeOnOff;
    	boolean ChangeAutoDriving;
    	boolean ChangeByPass;

    	/* Reservation State Value Setting */
    	if (ResSchedule == (byte)0x00)  /* Hour : Do Not Reservation */
    	{    		 
    		// Schedule byte 0 means off at low wind; AUTO and BYPASS turn the unit on at its
    		// current wind with that mode; any other byte, say 2, turns it on with wind level 2.
    		ChangeWind			= DataClasses.Venti.WIND.LOW;
    		ChangeOnOff			= false;
    		ChangeAutoDriving	= false;
    		ChangeByPass		= false;
    	} 
    	else if (ResSchedule == DataClasses.Venti.WIND.AUTO) /* Auto Wind */
    	{
    		ChangeWind			= this.mDriver.Device[DeviceIdx].Wind;
    		ChangeOnOff			= true;
    		ChangeAutoDriving	= true;
    		ChangeByPass		= false;
    	}
    	else if (ResSchedule == DataClasses.Venti.WIND.BYPASS)	/* ByPass Wind */
    	{
    		ChangeWind			= this.mDriver.Device[DeviceIdx].Wind;
    		ChangeOnOff			= true;
    		ChangeAutoDriving	= false;
    		ChangeByPass		= true;
    	}
    	else
    	{   
    		ChangeWind			= ResSchedule;
    		ChangeOnOff			= true;
    		ChangeAutoDriving	= false;
    		ChangeByPass		= false;
    	}

    	boolean SendOnOff;
    	boolean SendWind;
    	boolean SendAutoDriving;
    	boolean SendByPass;

    	// Forced calls send on/off and wind but never the auto or bypass mode.
    	if (FlagForce == true)
    	{
    		SendOnOff		= true;
    		SendWind		= true;
    		SendAutoDriving	= false;
    		SendByPass		= false;
    	}
    	else
    	{
    		SendOnOff		= (this.mDriver.Device[DeviceIdx].OnOff != ChangeOnOff);
    		SendWind		= (this.mDriver.Device[DeviceIdx].Wind != ChangeWind);
    		SendAutoDriving	= (this.mDriver.Device[DeviceIdx].AutoDriving != ChangeAutoDriving) && (ResSchedule == DataClasses.Venti.WIND.AUTO);

    		// Bypass is sent only when the hour's entry is BYPASS and the cached bypass flag
    		// differs.
    		if ((this.mDriver.Device[DeviceIdx].ByPass != ChangeByPass) && (ResSchedule == DataClasses.Venti.WIND.BYPASS))
    		{
    			SendByPass		= true;
    			SendAutoDriving	= false;
    		}
    		else
    		{
    			SendByPass		= false;
    		}

    		// 변경 사항 없음
    		if (SendOnOff == false && SendWind == false && SendAutoDriving == false && SendByPass == false)
    		{
    			// No difference, so nothing is sent and false is returned; false here does not
    			// mean a failed exchange.
    			return false;
    		}
    	}
    		     			     	
    	/* Control Send */
   	
    	boolean aResult = false;
    	
    	// On/Off
    	if (SendOnOff == true)
    	{    		
    		// The reservation flag is passed true here, which changes the frame only for
    		// room-controller units in Send_SetOnOff.
    		aResult = Send_SetOnOff(DeviceIdx, ChangeOnOff, true, ChangeWind);			    		
    		Sleep(100);
    	} 
    	
    	// Wind
    	if ((SendWind == true) && ((ModelType == 11100) || (ModelType == 31100) || (ModelType == 31170) || (ModelType == 31120)) && 
    		(this.mDriver.Device[DeviceIdx].Support.RoomController != true) && (ChangeOnOff == true))
    	{
    		// For the four room-controller models with a unit lacking a room controller, a
    		// separate SetWind follows when switching on; other models rely on the wind inside the
    		// on/off frame. Example: hour entry 2, unit off at wind 1, ordinary model: one
    		// SetOnOff with wind 2; on model 31100 with a plain unit: SetOnOff, then SetWind 2.
    		aResult = Send_SetWind(DeviceIdx, ChangeWind);
    		Sleep(100);
    	}
    	else if ((SendOnOff != true) && (SendWind == true))
    	{    		
    		// A wind change without an on/off change goes out on its own.
    		aResult = Send_SetWind(DeviceIdx, ChangeWind);
    		Sleep(100);
    	}
    	
    	if (SendAutoDriving == true)	// AutoDriving
    	{
    		aResult = Send_SetAutoDriving(DeviceIdx, true);
    		Sleep(100);
    	}
    	else if (SendByPass == true)	// ByPass
    	{
    		aResult = Send_SetByPass(DeviceIdx, true);
    		Sleep(100); 
    	}
		
		return aResult; 
	}

	private boolean SaveReservationData(byte[] SaveData)
	{
    	DeviceLog("[SaveReservationData] START !!!");

    	if (SaveData == null) return false;

    	try
    	{
        	if (SaveData.length != 24) return false;

        	// Every entry must be at most WIND.HI, or at most WIND.BYPASS when unit 0 is a window
        	// unit; unit 0 decides the limit for the whole schedule.
        	byte CheckWind = DataClasses.Venti.WIND.HI;
        	
        	// Window Venti
    		if (mDriver.Device[0x00].Support2.WindowVenti == true) 
        	{
        		CheckWind = DataClasses.Venti.WIND.BYPASS;
        	}

        	for (int i=0; i<24; i++)
        	{
        		if (SaveData[i] > CheckWind)
        		{
        			Log.w(TAG, "[SaveReservationData] Param : SaveData Out Of Range !!! (i:" + i + ", data:" + ToByteString(SaveData[i]) + ")");
        			return false;
        		}
        	}

        	/* 저장 */
        	String SaveParam = "";

        	// Stored as 24 decimal values each followed by a colon, e.g. 0:0:2:...:0:, and
        	// String.split drops the trailing empty piece, so GetReservationData gets exactly 24
        	// parts back.
        	for (int i=0; i<24; i++)
        	{
        		SaveParam += SaveData[i] + ":";
        	}

        	wallpaddbmgr DBMGR = new wallpaddbmgr(ServiceMain.svcContext);

    		boolean aResult = DBMGR.UpdateWallPADData(DB_ID_RESERVE, SaveParam);

    		DBMGR.closeDB();

    		// Memory is updated only after the database write succeeds, so the two stay equal.
    		if (aResult == false)
    		{
    			Log.w(TAG, "[SaveReservationData] DBMGR.UpdateWallPADData Error");
    			return false;
    		}

    		/* 저장 - Driver.ReservationSchedule[] */
    		for(int i=0; i<24; i++)
    		{
    			this.mDriver.ReservationSchedule[i] = SaveData[i];
    		}

    		return true;
    	}
    	catch (RuntimeException e)
    	{	
    		LogUtil.errorLogInfo("", TAG, e);
    		return false;
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "[Exception Error] SaveReservationData !!!");
    		LogUtil.errorLogInfo("", TAG, e);
    		return false;
    	}
	}

	private boolean GetReservationData()
	{
		try
		{
    		// get DB Data	
    		WallpadStatusData StatusDBMgr = new WallpadStatusData(ServiceMain.svcContext);
    		String GetFromDB = StatusDBMgr.GetWallPADData(DB_ID_RESERVE);
    		StatusDBMgr.closeDB();
    		
    		// When the key is missing or does not split into 24 parts the in-memory schedule is
    		// left as it was, which is all zeros for a new Driver.
    		if (GetFromDB == null)
    		{
    			Log.w(TAG, "[GetReservationData] DBMGR.GetWallPADData is null !!!");
    			return false;
    		}   		   		

        	String DataSplit[] = GetFromDB.split(":");
        	
        	if (DataSplit == null)
        	{
        		Log.w(TAG, "[GetReservationData] DataSplit is null !!!");
        		return false;
        	}   		
    		
        	if (DataSplit.length != 24)
    		{
    			Log.w(TAG, "[GetReservationData] DataSplit Length Not Match !!! (len:" + DataSplit.length + ")");
    			return false;
    		}   		
    		
    		for (int i=0; i<24; i++)
    		{
    			// Byte.parseByte throws NumberFormatException on text outside -128 to 127, caught
    			// below as a RuntimeException; entries before it are already written.
    			this.mDriver.ReservationSchedule[i] = Byte.parseByte(DataSplit[i]);	    			
    		}

    		Log.i(TAG, "[GetReservationData] OK");
    		
    		String log = "[GetReservationData] DB - ";
    		
    		for (int i=0; i<24; i++)
    		{
    			log += this.mDriver.ReservationSchedule[i] + " ";
    		}
    		
    		Log.i(TAG, log);
		}
		catch (RuntimeException e)
		{	
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] GetReservationData !!!");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}

		return true;
	}
	
	private int GetVentilInfo()
	{
		int retValue = 0x22;

		try
		{
			WallpadDeviceSet PadDB = new WallpadDeviceSet(ServiceMain.svcContext);
			int[] aGetData = PadDB.Get_Ventil_Info();		
			PadDB.closeDB();

			// The stored value is used only when the first element is 1 and a second exists;
			// otherwise, and on any exception, 0x22 is returned.
			if (aGetData != null)
			{
				if (aGetData.length >= 2)
				{
					if (aGetData[0] == 1)
					{
						retValue = aGetData[1];
					}
				}
			}			
		}
		catch (RuntimeException e)
		{	
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] GetVentilInfo");
			LogUtil.errorLogInfo("", TAG, e);
		}

		return retValue;
	}

	/**
	 * Returns 0 on success and -10 when the database call throws.
	 */
	private int DB_SetVentiReserveOnOff(boolean OnOff) 
    {
		try
    	{
    		WallpadStatusData PadDB = new WallpadStatusData(ServiceMain.svcContext);
    		PadDB.SetVentiReserveOnOff(OnOff);
    		PadDB.closeDB();
		}
		catch (RuntimeException e)
    	{	
    		LogUtil.errorLogInfo("", TAG, e);
    		return -10;
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "[Exception Error] DB_SetVentiReserveOnOff");
    		LogUtil.errorLogInfo("", TAG, e);
    		return -10;
    	}

    	return 0;
    }     
	
	/**
	 * Reads the persisted reservation flag, falling back to false on any exception.
	 */
	private boolean DB_GetVentiReserveOnOff() 
    {
		boolean retValue = false;
    	
    	try
    	{
    		WallpadStatusData PadDB = new WallpadStatusData(ServiceMain.svcContext);
		  	retValue = PadDB.GetVentiReserveOnOff();		
		  	PadDB.closeDB();
        }
		catch (RuntimeException e)
    	{	
    		LogUtil.errorLogInfo("", TAG, e);
    		return false;
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "[Exception Error] DB_GetVentiReserveOnOff");
    		LogUtil.errorLogInfo("", TAG, e);
    		return false;
    	}
 
	    return retValue;
    }
}
