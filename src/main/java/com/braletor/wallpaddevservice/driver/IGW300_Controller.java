/*
 * Drives a sensor and telephone I/O board over the superclass's packet link, turning command
 * strings into board requests and board state changes into Android broadcasts. Each call to do_ctr
 * is one poll: while the status is First it checks the board's input settings, and once Normal it
 * flushes queued output writes, reads the four state bytes, diffs them against the cached copy in
 * mData and keeps the EM lock matched to the last requested state. do_ctrEmm and NoSinkCtrl parse
 * command strings, and every request goes through SendNRead, which puts polling back to First when
 * the board reports a boot.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.LinkedList;

public class IGW300_Controller extends DeviceManager {
	
	public static final String BR_NAME_BASE = "kr.co.evnoto.wallpaddevservice.BR_IGW300_";
	/**
	 * Action of the broadcast that InputDataAction sends, with no extras, once per poll in which
	 * any sensor input flipped.
	 */
	public static final String SENSOR_BR_NAME = "kr.co.evnoto.wallpaddevservice.BR_IGW300_SENSOR_ALARM";
    /**
     * Address used to build every request packet and to read the matching reply in SendNRead.
     */
    private final byte DEVICE_ADDRESS = 0x1;
	private static final String TAG = "IGW300";
	/**
	 * Holds the cached board state, the polling status and the EM lock sync state that both the
	 * poll and the command paths read and update.
	 */
	private Data mData=null;
	/**
	 * Created without an explicit Looper, so its messages run on the looper of the thread that
	 * builds this controller.
	 */
	private Handler mDoorCallDelayHandler = null;
	/**
	 * True for about two seconds after the voice door line drops; while set, a door call input
	 * does not raise event 224.
	 */
	private boolean mDoorCallDelayed = false;
	
	/**
	 * Output index bytes queued by setControlOutput, each with bit 7 set for on; the Normal poll
	 * drains the whole queue into one indexed write.
	 */
	private LinkedList<Byte> mOutputQueue;
	
	public IGW300_Controller() {
		// Hands the device address to the superclass before any packet is built.
		super.CommDataGeneration(DEVICE_ADDRESS);
		
		mData = new Data();
		
		mOutputQueue = new LinkedList<Byte>();
		mOutputQueue.clear();
		
		mDoorCallDelayHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 0 starts the window and schedules message 1 two seconds later to end it;
				// a second message 0 inside the window schedules another clear but leaves the
				// first one pending, so the flag drops when the earliest clear arrives.
				if( msg.what == 0) {
					mDoorCallDelayed = true;
					mDoorCallDelayHandler.sendEmptyMessageDelayed(1, 2000);
				} else if( msg.what == 1) {
					mDoorCallDelayed = false;
				}
			};
		};
		
		// DoorCallSkip is set only here, so when the stored door camera settings meet the
		// DB_GetUseSmartKey condition, door call events stay suppressed for the controller's whole
		// life.
		if( DB_GetUseSmartKey()) {
			mData.DoorCallSkip = true;
		}
	}
	
	public void DeviceLog(String msg) {
		// log_sw comes from the superclass and gates only these debug lines; warnings and errors
		// go straight to Log.
		if( !log_sw ) {
			return ;
		}
		Log.d(TAG, msg);
	}
	
	@Override
	protected void do_boot() {
		
	}
	
	@Override
	protected void do_ctr() {
		// First state: read the board's input settings and compare them with the reference; a null
		// read or a failed rewrite leaves the status at First, so the next poll tries again.
		if( mData.Polling.Status == PollingList.STATUS.First) {
			InOutDataSetData dataSetData = Send_GetInOutSetting();
			if( dataSetData != null) {
				// Comp checks only the fields this reference holds nonzero; a reading differs only
				// if one of those fields has another value.
				InOutDataSetData Reference = new InOutDataSetData();
				if( !Reference.Comp(dataSetData)) {
					Log.i(TAG, "Setting Data Not Equa!!  ReSetting");
					if( Send_SetInOutSetting(Reference)==true) {
						Log.i(TAG, "ReSetting InOutSetData OK!!!!");
						mData.Polling.Status = PollingList.STATUS.Normal;
					}
				} else {
					Log.i(TAG, "Setting Data Equa!!  Finish Mode");
					mData.Polling.Status = PollingList.STATUS.Normal;
				}
			}
		} else if( mData.Polling.Status == PollingList.STATUS.Normal) {
			//OutPut Write
			if( !mOutputQueue.isEmpty() ) {
				int nSize = mOutputQueue.size();
				byte[] nArray = new byte[nSize];
				for( int idx=0; idx<nSize; idx++) {
					nArray[idx] = mOutputQueue.get(idx);
				}
				mOutputQueue.clear();
				
				// Send_SetInOutIndWrite adds the count byte and updates the cache from the board's
				// echoed reply.
				int nResult = Send_SetInOutIndWrite( nArray );
				if( nResult >= 0) {
					AddDoCount(true);
				} else {
					AddDoCount(false);
				}
			}
			
			//Bd Read
			InOutData inOutData = Send_GetInOutRead();
			if( inOutData != null) {
				AddDoCount(true);
				UpdateVariables_InOutData(inOutData);
			} else {
				AddDoCount(false);
				//Error
			}
			
			// getSync is false until SetEmLockCont has succeeded once and during the skip window
			// after a timed on; otherwise a cached EM_LOCK bit (bit 7 of the sensor output byte)
			// that differs from the requested state is rewritten with Time 0.
			if( mData.emLock_Sync.getSync()) {
				boolean api_OnOffStatus = mData.emLock_Sync.getAPI_OnOffStatus();
				boolean bd_EmLockOnOffStatus = mData.inOutData.sensorOutput.EM_LOCK;
				
				if( api_OnOffStatus != bd_EmLockOnOffStatus ) {
					EmLockData emLockData = new EmLockData();
					emLockData.OnOff = api_OnOffStatus;
					
					int nResult = Send_SetEmLock(emLockData);
					if( nResult >= 0) {
						AddDoCount(true);
					} else {
						AddDoCount(false);
					}
					Log.i(TAG, "[Polling] EM LOCK Sync !!! (API:"+api_OnOffStatus+",  BD:"+bd_EmLockOnOffStatus+")  ret : "+nResult);
				}
			}
		}
	}

	/**
	 * Handles the two commands that need no board exchange in this call: Refresh returns the
	 * cached state from RefreshResult, and ControlOutput queues an output for the next poll, so
	 * its SUCCESS means queued rather than written. A parse error gives FAIL;-2, and a null or
	 * unknown command gives FAIL;-1.
	 */
	public String NoSinkCtrl(String param) {
		DeviceLog( "[NoSinkCtrl] Start");
		
		String retStr = "FAIL;-1";
		CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(param, 5);
		
		if( ctrDevFormat.ret != 0) {
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+ctrDevFormat.ret+")");
			return "FAIL;-2";	//Parsing Error
		}
		
		if( ctrDevFormat.CmdStr != null  ) {
			if( ctrDevFormat.CmdStr.equals("Refresh") ) {
				retStr = RefreshResult();
			}
			else if( ctrDevFormat.CmdStr.equals("ControlOutput") ) {
				// param[0] is the output index and any nonzero param[1] means on; setControlOutput
				// returns -1 for indices other than door power, bell and video select.
				int ret = setControlOutput( (byte)ctrDevFormat.param[0], ctrDevFormat.param[1]==0 ? false : true);
				//fail code set. ret < 0
				if( ret < 0 ) {
					retStr = "FAIL;" + String.valueOf(ret);
				} else {
					retStr = "SUCCESS";
				}
			}
			else {
				retStr = "FAIL;-1";
			}
		}
		return retStr;
	}
	
	
	/*=======================
	 *  do_ctrEmm()
	 * 
	 *  return
	 *   - Fail        :  "FAIL;<error code>"
	 *   - Success     :  "SUCCESS" or "SUCCESS;<data>"
	 *   
	 * CMD
	 *  - Refresh					//Not supported here
	 *  - ControlTelPath			//Param1
	 *  - GetVer
	 *  - SetWddrCont				//Param1
	 *  - SetWddrOpenDelayCont		//Param1
	 *  - GetEmLockStatus
	 *  - SetEmLockCont				//Param1, Param2
	 *=======================
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem ctrSHMem) {
		// Every branch stores its result in ctrSHMem.retVal before returning, so the shared object
		// always carries the same string that is returned.
		DeviceLog( "[do_ctrEmm] Start");
		
		DeviceLog( "cmd    : "+ctrSHMem.cmd);
		DeviceLog( "StrArg : "+ctrSHMem.StrArg);
		
		//Parsing Principle : CmdStr, Param1, Param2, Param3, Param4
		String retStr = null;
		CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(ctrSHMem.StrArg, 5);
		
		if( ctrDevFormat.ret != 0) {
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:"+ctrDevFormat.ret+")");
			retStr = "FAIL;-2";	//Parsing Error
			ctrSHMem.retVal = retStr;
			return retStr;
		}

		if( ctrDevFormat.CmdStr != null  ) {

			if( ctrDevFormat.CmdStr.equals("Refresh") ) {
				// Refresh is served by NoSinkCtrl; on this path it always fails with -1010.
				retStr = "FAIL;-1010";
				ctrSHMem.retVal = retStr;
				return retStr;
			}
			else if( ctrDevFormat.CmdStr.equals("ControlTelPath") ) {
				// param[0] is a TEL_PATH code from 0 to 6; setTelPath returns -1 outside that
				// range, the write error minus 10, or -100 when the path read back differs.
				final byte TelPath = (byte)ctrDevFormat.param[0];
				
				int ret = setTelPath( TelPath );
				if( ret < 0 ) {
					retStr = "FAIL;" + String.valueOf(ret);
					ctrSHMem.retVal = retStr;
					return retStr;
				} else {
					retStr = "SUCCESS";
					ctrSHMem.retVal = retStr;
					return retStr;
				}
			} else if( ctrDevFormat.CmdStr.equals("GetVer") ) {
				// Each reply byte is printed as a signed integer and joined by '/', so bytes 1, 2
				// and 0x81 give "SUCCESS;1/2/-127" (a real reply has ten bytes); a missing or
				// wrong-length reply gives FAIL;-111.
				byte[] RepData = Send_GetBoardInfoRead();
				if( RepData != null ) {
					 retStr = new String();
					 for( int idx =0; idx<RepData.length; idx++ ) {
						 retStr += (int)RepData[idx];
						 if( idx != (RepData.length-1)) {
							 retStr += "/";
						 }
					 }
					retStr = "SUCCESS;" + retStr;
				} else {
					retStr = String.format("FAIL;%d", -111);
				}
				
				ctrSHMem.retVal = retStr;
				return retStr;
			} else if( ctrDevFormat.CmdStr.equals("SetWddrCont") ) {
				//Parsing Principle : CmdStr, Param1, Param2(Not Used), Param3(Not Used), Param4(Not Used)
				final byte workStatus = (byte)ctrDevFormat.param[0];
				
				// Only 1 and 2 are accepted (-1 otherwise), and the board must echo the same
				// single byte.
				int ret = Send_SetWddrCont( workStatus );
				if( ret < 0 ) {
					retStr = "FAIL;" + String.valueOf(ret);
					ctrSHMem.retVal = retStr;
					return retStr;
				}

				retStr = "SUCCESS";
				ctrSHMem.retVal = retStr;
				return retStr;
			} else if( ctrDevFormat.CmdStr.equals("SetWddrOpenDelayCont") ) {
				// The narrowing cast keeps the low eight bits as a signed byte, so 300 becomes 44
				// and then fails the 0/3/5/10 check with -1.
				final int Time = (byte)ctrDevFormat.param[0];
				
				int ret = Send_SetWddrOpenDelayCont( Time );
				if( ret < 0 ) {
					retStr = "FAIL;" + String.valueOf(ret);
					ctrSHMem.retVal = retStr;
					return retStr;
				}

				retStr = "SUCCESS";
				ctrSHMem.retVal = retStr;
				return retStr;
			} else if( ctrDevFormat.CmdStr.equals("GetEmLockStatus") ) {
				// On success the result reads "SUCCESS;<true|false>;<seconds>", for example
				// "SUCCESS;true;5"; an invalid reply gives FAIL;-10000.
				EmLockData ret = Send_GetEmLock();
				if( ret == null  ) {
					retStr = "FAIL;" + String.valueOf(-10000);
					ctrSHMem.retVal = retStr;
					return retStr;
				} else {
					//OnOff, Time
					retStr = "SUCCESS;" + ret.OnOff + ";" + ret.Time;
					
				}
				
				ctrSHMem.retVal = retStr;
				return retStr;
			} else if( ctrDevFormat.CmdStr.equals("SetEmLockCont") ) {
				//Parsing Principle : CmdStr, Param1, Param2, Param3(Not Used), Param4(Not Used)
				EmLockData emLockData = new EmLockData();
				
				// Only exactly 1 turns the lock on; 0, 2 or any other value turns it off.
				if( ctrDevFormat.param[0] == 1 ) {
					emLockData.OnOff = true;
				} else {
					emLockData.OnOff = false;
				}
				// Send_SetEmLock rejects times above 100 with -2.
				emLockData.Time = ctrDevFormat.param[1];
				
				int ret = Send_SetEmLock( emLockData );
				if( ret < 0 ) {
					retStr = "FAIL;" + String.valueOf(ret);
					ctrSHMem.retVal = retStr;
					return retStr;
				} else {
					// Only a confirmed write updates the sync state, and from then on the poll
					// loop enforces that state.
					mData.emLock_Sync.setSync(emLockData.OnOff, emLockData.Time);
					
					retStr = "SUCCESS";
					ctrSHMem.retVal = retStr;
					return retStr;
				}
			}
		}

		
		// Reached for a null command and for any command string not matched above.
		retStr = "UNKNOWNCMD";
		ctrSHMem.retVal = retStr;
		return retStr;
	}
	
	/*======================
	 * 주기적인 정보 Update
	 *======================
	 */
	public String RefreshResult() {
		// Stays as the result only if building the string throws.
		String RetStr = "FAIL;-100000";
		DeviceLog( " GetRefreshResult call : ");
		try {
			
			// Builds SUCCESS followed by 33 semicolon-separated values from the cached state, not
			// from a fresh read: nine sensor input slots, seven sensor output slots, eight tel
			// input slots, eight tel output slots and the tel path code. Fixed "false" entries
			// fill unused slots, so readers parse by position and inserting or removing a value
			// shifts every later one.
			RetStr = "SUCCESS;" + 
			mData.inOutData.sensorInput.Out_Motion + ";" +
			mData.inOutData.sensorInput.Magnetic + ";" + 	//8-1
			"false" + ";" + 									//8-2
			mData.inOutData.sensorInput.APU + ";"+ 			//8-3
			mData.inOutData.sensorInput.EVACHome + ";" + 	//8-4
			mData.inOutData.sensorInput.EVACUP + ";" + 		//8-5
			mData.inOutData.sensorInput.In_Motion + ";" + 	//8-6
			"false" + ";" +  							//8-7
			"false" + ";" +								//8-8
			
			mData.inOutData.sensorOutput.EVACDN_AR + ";" +	//9-1
			"false" + ";" +			//9-2
			"false" + ";" +			//9-3
			"false" + ";" +			//9-4
			"false" + ";" +	//9-5
			"false" + ";" +	//9-6
			"false" + ";" +//9-7
			
			mData.inOutData.telInput.TelCall + ";" +//13-1
			"false" + ";" +//13-2
			mData.inOutData.telInput.DoorCall + ";" +	//13-3
			"false" + ";" +//13-4
			"false" + ";"+//13-5
			"false" + ";"+//13-6
			"false" + ";"+//13-7
			"false" + ";"+//13-8
			
			mData.inOutData.telOutput.DoorPower + ";" +//14-1
			mData.inOutData.telOutput.BellControl + ";" +//14-2
			"false" + ";" +//14-3
			mData.inOutData.telOutput.VideoSelect + ";" +//14-4
			"false" + ";" +//14-5
			"false" + ";" +//14-6
			"false" + ";"+//14-7
			"false" + ";"+//14-8
			getTelPath();
				
			;
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo( "", TAG, re);
		} catch(Exception e) {
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo( "", TAG, e);
		}
		
		DeviceLog( " RefreshResult return : " + RetStr);
		return RetStr;
	}
	
    /**
     * Decodes the current path from the upper nibble of the cached tel output byte, whose bits 4
     * to 7 are TelHook, VoiceDoor, VoiceMain and VoiceSub, which inverts the mapping setTelPath
     * writes. -1 and -2 mean no cache, and -3 means an on/off combination that matches no path.
     */
    private byte getTelPath() {
        if( mData == null ) {
            return -1;
        }
        
        if( mData.inOutData == null ) {
            return -2;
        }

        // Example: TelHook and VoiceSub on give 0x10 | 0x80 = 0x90, which maps to WPAD_TEL; the
        // low nibble (door power, bell, video select) is masked away.
        byte retPath = (byte)(mData.inOutData.telOutput.getByte() & 0xF0);
        switch( retPath ) {
            // The byte casts are required for labels above 0x7F to compile against a byte switch.
            case (byte)0x90 : {
                return TEL_PATH.WPAD_TEL;
            }
            case (byte)0xA0 : {
                return TEL_PATH.SUB_DOOR;
            }
            case (byte)0xC0 : {
                return TEL_PATH.MOIP_SUB;
            }
            case (byte)0xF0 : {
                return TEL_PATH.WPAD_DOOR__TEL_HOLD;
            }
            case (byte)0x00 : {
                return TEL_PATH.OFF;
            }
            case (byte)0x50 : {
            	return TEL_PATH.SUB_TEL;
            }
            case (byte)0x60 : {
            	return TEL_PATH.WPAD_DOOR;
            }
        }
        return -3;
    }
    
    /**
     * Sets all four voice-path lines in one indexed write: each output the path uses gets bit 7
     * set and the rest are sent with bit 7 clear, so lines the new path does not use are switched
     * off in the same request.
     */
    private int setTelPath(byte ChangePath) {
        Log.d(TAG, "[setTelPath] - ChangePath : "+ChangePath);
        //0(OFF),1(WPAD _TEL),2(WPAD_DOOR),3(SUB DOOR),4(MOIP_SUB),5(SUB TEL),6(WPAD DOOR, TEL Hold)
        switch( ChangePath ) {
            case TEL_PATH.OFF :
            case TEL_PATH.WPAD_TEL :
            case TEL_PATH.WPAD_DOOR :
            case TEL_PATH.SUB_DOOR :
            case TEL_PATH.MOIP_SUB :
            case TEL_PATH.SUB_TEL :
            case TEL_PATH.WPAD_DOOR__TEL_HOLD :{
            	// Example for WPAD_TEL: 28|0x80 = 0x9C, 29 = 0x1D, 30 = 0x1E, 31|0x80 = 0x9F.
            	byte[] SendData = {(byte)Index.Out.TEL_HOOK,
            					   (byte)Index.Out.VOICE_DOOR,
            					   (byte)Index.Out.VOICE_MAIN,
								   (byte)Index.Out.VOICE_SUB
								   };
            	
            	
            	switch( ChangePath ) {
            		case TEL_PATH.OFF :
            			break;
            		case TEL_PATH.WPAD_TEL : {
            			SendData[0] |= 0x80;	//TelHook
            			SendData[3] |= 0x80;	//Voice Sub
            			break;
            		}
            		case TEL_PATH.WPAD_DOOR : {
            			SendData[1] |= 0x80;	//Voice Door
            			SendData[2] |= 0x80;	//Voice Main
            			break;
            		}
            		case TEL_PATH.SUB_DOOR : {
            			SendData[1] |= 0x80;	//Voice Door
            			SendData[3] |= 0x80;	//Voice Sub
            			break;
            		}
            		case TEL_PATH.MOIP_SUB : {
            			SendData[2] |= 0x80;	//Voice Main
            			SendData[3] |= 0x80;	//Voice Sub
            			break;
            		}
            		case TEL_PATH.SUB_TEL : {
            			SendData[0] |= 0x80;	//TelHook
            			SendData[2] |= 0x80;	//Voice Main
            			break;
            		}
            		case TEL_PATH.WPAD_DOOR__TEL_HOLD : {
            			SendData[0] |= 0x80;	//TelHook
            			SendData[1] |= 0x80;	//Voice Door
            			SendData[2] |= 0x80;	//Voice Main
            			SendData[3] |= 0x80;	//Voice Sub
            			break;
            		}
            		default :{ return -3; }
            	}
            	// A write failure is shifted down by 10, so Send_SetInOutIndWrite's -1 or -2
            	// become -11 or -12 and stay apart from this method's own codes.
            	int ret = Send_SetInOutIndWrite( SendData );
            	if( ret < 0 ) { return ret-10; }
            	// setIndData has just updated the cache from the board's echoed reply, so this
            	// compares the path the board reports with the one requested.
            	if( getTelPath() != ChangePath) {
                    // Invalid Result
                	return -100;		
            	}
                
            	return 0;
            }
        }
        // Codes outside 0 to 6.
        return -1;
    }
	
	/**
	 * Accepts only door power (24), bell (25) and video select (27) and queues them for the next
	 * Normal poll; a return of 0 says nothing about the board.
	 */
	public int setControlOutput (byte index, boolean OnOff) {
    	switch(index)
    	{
	    	case Index.Out.DOOR_POWER:
	    	case Index.Out.BELL_CONT:
	    	case Index.Out.VIDEO_SEL:
	    		break;
	    	default :
	    		return -1;
		}
		
    	if( OnOff ) {
    		// Bit 7 carries the on state, for example BELL_CONT on is 25 | 0x80 = 0x99; off sends
    		// the bare index.
    		index |= 0b10000000;
    	}
    	
    	mOutputQueue.add(index);

		return 0;
	}
	
	/**
	 * Diffs a fresh four-byte read against the cache, records each flipped input as an action,
	 * stores the new bytes, echoes active inputs back to the board and then raises events. The
	 * cache is updated before InputDataAction runs, so its TelHook check sees the state just read.
	 */
	private void UpdateVariables_InOutData(InOutData newData) {
		InOutData oldData = mData.inOutData;
		if( oldData == null) {
			return ;
		}
		
		if(newData == null) {
			return ;
		}
		
		boolean DataAction = false;
		boolean InSensorChange = false;
		boolean TelChange = false;
		byte[] actionData = null;
		
		// A voice door line that was on and is now off starts the two-second door call delay;
		// setIndData does the same when the change arrives through an indexed write reply.
		if( oldData.telOutput.VoiceDoor == true && newData.telOutput.VoiceDoor==false) {
			mDoorCallDelayHandler.sendEmptyMessage(0);
		}
		
		// Comparing the packed bytes is a quick test before each flag is checked; getByte covers
		// exactly the decoded bits.
		if( oldData.sensorInput.getByte() != newData.sensorInput.getByte() ) {
			InSensorChange = true;
		}
		
		if( oldData.telInput.getByte() != newData.telInput.getByte() ) {
			TelChange = true;
		}
		
		if( InSensorChange==true || TelChange==true) {
			DeviceLog("UpdateVariables_InOutData - sensorInput or telInput Different Data !!!");
			DeviceLog(String.format("OldData-sensorInput  [%02X]", oldData.sensorInput.getByte()));
			DeviceLog(String.format("OldData-sensorOutput [%02X]", oldData.sensorOutput.getByte()));
			DeviceLog(String.format("OldData-telInput     [%02X]", oldData.telInput.getByte()));
			DeviceLog(String.format("OldData-telOutput    [%02X]", oldData.telOutput.getByte()));
			DeviceLog(String.format("NewData-sensorInput  [%02X]", newData.sensorInput.getByte()));
			DeviceLog(String.format("NewData-sensorOutput [%02X]", newData.sensorOutput.getByte()));
			DeviceLog(String.format("NewData-telInput     [%02X]", newData.telInput.getByte()));
			DeviceLog(String.format("NewData-telOutput    [%02X]", newData.telOutput.getByte()));
			
			// One slot per input: 0 for no change, 1 for turned on, 2 for turned off. Slots 0, 1,
			// 3, 4, 5 and 9 are sensors, 6 is tel call and 8 is door call; slots 2 and 7 stay 0.
			actionData = new byte[]{0,0,0,0,0,0,0,0,0,0};
			
			if( InSensorChange ) {
				if( oldData.sensorInput.Out_Motion != newData.sensorInput.Out_Motion ) {
					if( newData.sensorInput.Out_Motion ) {
						DeviceLog("InOutCheck - sensorInput.Out_Motion [ON]");
						actionData[0] = 1;
					} else {
						DeviceLog("InOutCheck - sensorInput.Out_Motion [OFF]");
						actionData[0] = 2;
					}
					DataAction = true;
				}
				
				if( oldData.sensorInput.Magnetic != newData.sensorInput.Magnetic ) {
					if( newData.sensorInput.Magnetic ) {
						DeviceLog("InOutCheck - sensorInput.Magnetic [ON]");
						actionData[1] = 1;
					} else {
						DeviceLog("InOutCheck - sensorInput.Magnetic [OFF]");
						actionData[1] = 2;
					}
					DataAction = true;
				}
				
				if( oldData.sensorInput.APU != newData.sensorInput.APU ) {
					if( newData.sensorInput.APU ) {
						DeviceLog("InOutCheck - sensorInput.APU [ON]");
						actionData[3] = 1;
					} else {
						DeviceLog("InOutCheck - sensorInput.APU [OFF]");
						actionData[3] = 2;
					}
					DataAction = true;
				}
				
				if( oldData.sensorInput.EVACHome != newData.sensorInput.EVACHome ) {
					if( newData.sensorInput.EVACHome ) {
						DeviceLog("InOutCheck - sensorInput.EVACHome [ON]");
						actionData[4] = 1;
					} else {
						DeviceLog("InOutCheck - sensorInput.EVACHome [OFF]");
						actionData[4] = 2;
					}
					DataAction = true;
				}
				
				if( oldData.sensorInput.EVACUP != newData.sensorInput.EVACUP ) {
					if( newData.sensorInput.EVACUP ) {
						DeviceLog("InOutCheck - sensorInput.EVACUP [ON]");
						actionData[5] = 1;
					} else {
						DeviceLog("InOutCheck - sensorInput.EVACUP [OFF]");
						actionData[5] = 2;
					}
					DataAction = true;
				}
				
				if( oldData.sensorInput.In_Motion != newData.sensorInput.In_Motion ) {
					if( newData.sensorInput.In_Motion ) {
						DeviceLog("InOutCheck - sensorInput.In_Motion [ON]");
						actionData[9] = 1;
					} else {
						DeviceLog("InOutCheck - sensorInput.In_Motion [OFF]");
						actionData[9] = 2;
					}
					DataAction = true;
				}
			}
			
			if( TelChange ) {
				if( oldData.telInput.TelCall != newData.telInput.TelCall ) {
					if( newData.telInput.TelCall ) {
						DeviceLog("InOutCheck - telInput.TelCall [ON]");
						actionData[6] = 1;
					} else {
						DeviceLog("InOutCheck - telInput.TelCall [OFF]");
						actionData[6] = 2;
					}
					DataAction = true;
				}
				
				if( oldData.telInput.DoorCall != newData.telInput.DoorCall ) {
					if( newData.telInput.DoorCall ) {
						DeviceLog("InOutCheck - telInput.DoorCall [ON]");
						actionData[8] = 1;
					} else {
						DeviceLog("InOutCheck - telInput.DoorCall [OFF]");
						actionData[8] = 2;
					}
					DataAction = true;
				}
			}
			
			// Copies all four bytes into the existing cache objects, so every holder of
			// mData.inOutData sees the update.
			mData.inOutData.setData(newData.sensorInput.getByte(),
										   newData.sensorOutput.getByte(),
										   newData.telInput.getByte(),
										   newData.telOutput.getByte());
		} else {
			// The inputs are unchanged, so only the output bytes need refreshing.
			mData.inOutData.sensorOutput.setByte(newData.sensorOutput.getByte());
			mData.inOutData.telOutput.setByte(newData.telOutput.getByte());
		}


		// setData holds only the input flags that are on and starts with all outputs at zero.
		InOutData setData = new InOutData();
		
		//Input Read Data
		if( newData.sensorInput.Out_Motion ) {
			setData.sensorInput.Out_Motion = true;
		}
		if( newData.sensorInput.Magnetic ) {
			setData.sensorInput.Magnetic = true;
		}
		
		if( newData.sensorInput.APU ) {
			setData.sensorInput.APU = true;
		}
		
		if( newData.sensorInput.EVACHome ) {
			setData.sensorInput.EVACHome = true;
		}
		
		if( newData.sensorInput.EVACUP ) {
			setData.sensorInput.EVACUP = true;
		}
		
		if( newData.sensorInput.In_Motion ) {
			setData.sensorInput.In_Motion = true;
		}
		
		if( newData.telInput.TelCall ) {
			setData.telInput.TelCall = true;
		}
		
		if( newData.telInput.DoorCall ) {
			setData.telInput.DoorCall = true;
		}
		
		// Echo the active inputs back to the board
		if( setData.sensorInput.getByte()!=0 || setData.telInput.getByte()!=0) {
			// When any input is on, the current outputs are copied so the write leaves them as
			// they are; this write repeats on every poll while an input stays on, and its parsed
			// reply is discarded.
			setData.sensorOutput.setByte(newData.sensorOutput.getByte());
			setData.telOutput.setByte(newData.telOutput.getByte());
			
			Send_SetInOutWrite(setData);
		}
		

		// Events go out only after the cache update and the echo write.
		if( DataAction == true ) {
			InputDataAction(actionData);
		}
	}
	
	/**
	 * Turns the action slots into notifications. Any sensor slot change leads to a single
	 * SENSOR_BR_NAME broadcast at the end, while the tel call and door call slots send key events
	 * through setSendEventBR and do not trigger that broadcast. Arrays other than ten long are
	 * ignored.
	 */
	private void InputDataAction(byte[] actionData) {
		if( actionData == null) {
			return ;
		}
		
		if( actionData.length != 10) {
			return ;
		}
		
		boolean ChangeInputData = false;
		
		if( actionData[0] != 0) {
			if(actionData[0] == 1) {
				DeviceLog("ActionData[0] = 1");
			} else {
				DeviceLog("ActionData[0] = 2");
			}
			ChangeInputData = true;
		}
		
		if( actionData[1] != 0) {
			if(actionData[1] == 1) {
				DeviceLog("ActionData[1] = 1");
			} else {
				DeviceLog("ActionData[1] = 2");
			}
			ChangeInputData = true;
		}
		
		if( actionData[3] != 0) {
			if(actionData[3] == 1) {
				DeviceLog("ActionData[3] = 1");
			} else {
				DeviceLog("ActionData[3] = 2");
			}
			ChangeInputData = true;
		}
		
		if( actionData[4] != 0) {
			if(actionData[4] == 1) {
				DeviceLog("ActionData[4] = 1");
			} else {
				DeviceLog("ActionData[4] = 2");
			}
			ChangeInputData = true;
		}

		if( actionData[5] != 0) {
			if(actionData[5] == 1) {
				DeviceLog("ActionData[5] = 1");
			} else {
				DeviceLog("ActionData[5] = 2");
			}
			ChangeInputData = true;
		}
		
		if( actionData[6] != 0) {
			if(actionData[6] == 1) {
				DeviceLog("ActionData[6] = 1");
				Log.i(TAG, "============================================");
				Log.i(TAG, "                 TEL CALL");
				Log.i(TAG, "============================================");
				setSendEventBR(220);
			} else {
				DeviceLog("ActionData[6] = 2");
				// The end of a tel call clears the stored caller number, and event 231 goes out
				// only when the cached TelHook output is off.
				mData.CID_Number = null;
				Log.i(TAG, "TEL CALL END----------");
				
				if( mData.inOutData.telOutput.TelHook==false ) {
					Log.i(TAG, "============================================");
					Log.i(TAG, "                 TEL CALL END");
					Log.i(TAG, "============================================");
					setSendEventBR(231);
				}
			}
		}
		
		if( actionData[8] != 0) {
			if(actionData[8] == 1) {
				DeviceLog("ActionData[8] = 1");
				// The start of a door call sends nothing while the post-release delay runs or when
				// DoorCallSkip was set at construction; the end of a door call never sends
				// anything.
				if( mDoorCallDelayed==false && mData.DoorCallSkip==false) {
					Log.i(TAG, "============================================");
					Log.i(TAG, "                 DOOR CALL");
					Log.i(TAG, "============================================");
					setSendEventBR(224);
				}
			} else {
				DeviceLog("ActionData[8] = 2");
			}
		}

				
		if( actionData[9] != 0) {
			if(actionData[9] == 1) {
				DeviceLog("ActionData[9] = 1");
			} else {
				DeviceLog("ActionData[9] = 2");
			}
			ChangeInputData = true;
		}
		
		if( ChangeInputData ) {
			// Carries no extras, so it signals only that some sensor input changed.
			Intent Input_intent = new Intent();
			Input_intent.setAction(SENSOR_BR_NAME);
			ServiceMain.svcContext.sendBroadcast(Input_intent);
		}
	}
	
	//Event codes : 220 (Tel Call), 231 (Tel Call End), 224 (Door Call)
	private int setSendEventBR(int evt_num) {
		try {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, evt_num);
			Intent i = new Intent("EVENT_DEVICE_CONTROL", null);
			i.putExtra(Intent.EXTRA_KEY_EVENT, event);
			i.putExtra("keycode", evt_num);
			ServiceMain.svcContext.sendBroadcast(i);
		} catch (RuntimeException re) {
			LogUtil.errorLogInfo( "", TAG, re);
			return -100;
		} catch (Exception e) {
			Log.e(TAG, "[setSendEventBR] - [Exception Error] code:"+evt_num);
			LogUtil.errorLogInfo( "", TAG, e);
			return -100;
		}
		return 0;
	}	
	
	
	//===================================
	//CMD 
	//===================================
	private byte[] Send_GetBoardInfoRead () {
		DeviceLog( "[Send_GetBoardInfoRead] Start");
		
		byte reqID = CMDList.Req.BOARD_INFO_RD;
		//Version 읽기
		
		
		byte[] Reply = SendNRead(reqID, null);
		if( Reply == null ) {
			DeviceLog( "[Send_GetBoardInfoRead] Reply is null");
			return null;
		}
		
		// The board information reply must be exactly ten bytes; any other length is treated like
		// no reply.
		if( Reply.length != 10 ) {
			DeviceLog( "[Send_GetBoardInfoRead] Reply.length  fail ... " + Reply.length);
			return null;
		}

		return Reply;
	}
	
	/**
	 * Requests the four state bytes with no payload and validates them through InOut_RepParsing.
	 */
	private InOutData Send_GetInOutRead() {
		byte reqID = CMDList.Req.SEN_TEL_INOUT_RD;
		byte[] ReqData = null;
		byte[] Reply = SendNRead(reqID, ReqData);
		
		return InOut_RepParsing(Reply);
	}
	
	/**
	 * Writes all four bytes at once, in the same order as the read reply, and returns the parsed
	 * reply or null.
	 */
	private InOutData Send_SetInOutWrite(InOutData reqData) {
		if(reqData==null) {
			return null;
		}

		byte reqID = CMDList.Req.SEN_TEL_INOUT_WR;
		byte[] ReqData = new byte[]{
				reqData.sensorInput.getByte(), 
				reqData.sensorOutput.getByte(),
				reqData.telInput.getByte(), 
				reqData.telOutput.getByte()};
		
		byte[] Reply = SendNRead(reqID, ReqData);
		//Data Check
		return InOut_RepParsing(Reply);
	}
	
	/**
	 * Rejects the frame when any bit that no field class decodes is set: bits 2 and 7 of the
	 * sensor input byte, every bit except 1 and 7 of the sensor output byte, every bit except 0
	 * and 2 of the tel input byte, and bit 2 of the tel output byte. One stray bit makes the whole
	 * read count as failed.
	 */
	private InOutData InOut_RepParsing(byte[] Reply) {
		//Data Check
		if( Reply == null ) {
			DeviceLog( "[InOut_RepParsing] Reply is null");
			return null;
		}
		
		if( Reply.length != 4) {
			Log.e(TAG, "[InOut_RepParsing] length of not match !!! Length = " + Reply.length);
			return null;
		}
		
		
		//Data has Mandatory value is 0. Not Used bit
		//Byte1
		if( (byte) (Reply[0] & 0x04) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D1 - BIT2 SET!!!");
			return null;
		}
		
		if( (byte) (Reply[0] & 0x80) != 0x0  ) {
			Log.e(TAG, "[InOut_RepParsing] D1 - BIT7 SET!!!");
			return null;
		}
		
		//Byte2
		if( (byte) (Reply[1] & 0x01) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D2 - BIT0 SET!!!");
			return null;
		}
		if( (byte) (Reply[1] & 0x04) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D2 - BIT2 SET!!!");
			return null;
		}
		if( (byte) (Reply[1] & 0x08) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D2 - BIT3 SET!!!");
			return null;
		}
		if( (byte) (Reply[1] & 0x10) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D2 - BIT4 SET!!!");
			return null;
		}
		if( (byte) (Reply[1] & 0x20) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D2 - BIT5 SET!!!");
			return null;
		}
		if( (byte) (Reply[1] & 0x40) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D2 - BIT6 SET!!!");
			return null;
		}
		
		//Byte3
		if( (byte) (Reply[2] & 0x02) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D3 - BIT1 SET!!!");
			return null;
		}
		if( (byte) (Reply[2] & 0x08) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D3 - BIT3 SET!!!");
			return null;
		}
		if( (byte) (Reply[2] & 0x10) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D3 - BIT4 SET!!!");
			return null;
		}
		if( (byte) (Reply[2] & 0x20) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D3 - BIT5 SET!!!");
			return null;
		}
		if( (byte) (Reply[2] & 0x40) != 0x0  ) {
			Log.e(TAG, "[InOut_RepParsing] D3 - BIT6 SET!!!");
			return null;
		}
		
		if( (byte) (Reply[2] & 0x80) != 0x0  ) {
			Log.e(TAG, "[InOut_RepParsing] D3 - BIT7 SET!!!");
			return null;
		}
		
		//Byte4
		if( (byte) (Reply[3] & 0x04) != 0x0 ) {
			Log.e(TAG, "[InOut_RepParsing] D4 - BIT2 SET!!!");
			return null;
		}
		
		// Each byte goes to its own field class through setByte.
		return new InOutData(Reply[0], Reply[1], Reply[2], Reply[3]);
	}
	
	/**
	 * Sends a count byte followed by the index bytes, so {0x9C, 0x1D} becomes {2, 0x9C, 0x1D}.
	 * Returns -1 for null input and -2 when the reply is missing or does not echo the same
	 * indices; on success the cache takes its on/off bits from the reply.
	 */
	private int Send_SetInOutIndWrite(byte[] SetIndex) {
		DeviceLog( "[Send_SetInOutIndWrite] Start");
		if( SetIndex==null) {
			return -1;
		}
		
		byte[] ReqData = new byte[SetIndex.length + 1];
		byte SendIdx = 0;
		byte ByteIdx = 0;
		
		ReqData[ByteIdx++] =  (byte)SetIndex.length;
		while( SetIndex.length > SendIdx ) {
			ReqData[ByteIdx++] = SetIndex[SendIdx++];
		}
		
		byte reqID = CMDList.Req.SEN_TEL_INOUT_IND_WR;
		byte[] Reply = SendNRead(reqID, ReqData); //Register Writing, Data Length - N(Register Count)
		
		int ret = InOutInd_RepParsing(ReqData, Reply);
		if( ret < 0) {
			return -2;
		}
		
		// The reply, not the request, updates the cache, so the cache reflects the state the board
		// reports.
		mData.inOutData.setIndData(Reply);
		return 0;
	}
	
	/**
	 * Both arrays must be the same length; index 0 is the count and is not compared.
	 */
	private int InOutInd_RepParsing(byte[] ReqData, byte[] ReplyData) {
		//Data Check
		if( ReqData == null ) {
			DeviceLog( "[InOutInd_RepParsing] ReqData is null");
			return -1;
		}
		
		if( ReplyData == null ) {
			DeviceLog( "[InOutInd_RepParsing] ReplyData is null");
			return -2;
		}
		
		if( ReqData.length != ReplyData.length) {
			Log.e(TAG, "[InOutInd_RepParsing] ReqData.length ("+ReqData.length+" / ReplyData.length ("+ReplyData.length+")  Not Match !!!");
			return -3;
		}
		
		for( int i=1; i<ReqData.length; i++) {	//First Data is Register Count
			// Bit 7 is masked off on both sides, so only the index must match; the on/off state
			// may differ and is taken from the reply afterwards.
			if( (byte)( ReqData[i] & 0x7f) != (byte)(ReplyData[i] & 0x7f) ) {
				Log.e(TAG, "[InOutInd_RepParsing] ReqData ReplyData Not Match  ( i:"+i+
						", "+String.format("%02X",ReqData[i])+" ,"+String.format("%02X", ReplyData[i]));
				return -4;
			}
 		}
		
		return 0;
	}
	
	/**
	 * Returns null unless the reply is exactly 33 bytes, the length Input requires.
	 */
	private InOutDataSetData Send_GetInOutSetting() {
		 DeviceLog( "[Send_GetInOutSetting] Start");
		 
        byte reqID = CMDList.Req.SEN_TEL_INOUT_SET_RD;
        byte[] ReqData = null;
        byte[] ReplyData = SendNRead(reqID, ReqData);
        
        InOutDataSetData inSetData = new InOutDataSetData();
        
        if( inSetData.Input(ReplyData) == false ) {
        	return null;
        }
        //Data Check
		return inSetData;
	}
	
	/**
	 * Validates and encodes the settings with Output, writes them and expects the board to echo a
	 * 33-byte settings block. Success means each nonzero field of the request equals the echoed
	 * value.
	 */
	private boolean Send_SetInOutSetting(InOutDataSetData reqSetting) {
		DeviceLog( "[Send_SetInOutSet] Start");
		if( reqSetting == null ) {
			return false;
		}
		byte reqID = CMDList.Req.SEN_TEL_INOUT_SET_WR;
        byte[] ReqData = reqSetting.Output();
        if( ReqData == null ) {
        	return false;
		}
        
        byte[] ReplyData = SendNRead(reqID, ReqData);
        
        InOutDataSetData inSetData = new InOutDataSetData();
        if( inSetData.Input(ReplyData) == false ) {
        	return false;
        }
        
        //Data Check
		return reqSetting.Comp(inSetData);
	}
	
	/**
	 * Returns -1 for a status other than 1 or 2, -2 for no reply, -3 for a reply that is not one
	 * byte and -4 when the echoed byte differs. An empty payload comes back from SendNRead as {0},
	 * which fails the -4 check.
	 */
	private int Send_SetWddrCont(byte workStatus) {
		DeviceLog( "[Send_SetWddrCont] Start");
		
		if( workStatus!= 1 && workStatus !=2 ) {
			return -1;
		}
		
		byte reqID = CMDList.Req.WDDR_CONT;
		byte[] ReqData = new byte[1];
		ReqData[0] = workStatus;
        
        byte[] ReplyData = SendNRead(reqID, ReqData);
        if( ReplyData == null ) { return -2; }
        
        if( ReplyData.length != 1 ) { return  -3; }
        if( ReplyData[0] != workStatus) { return -4;	}
        
        return 0;
	}	
	
	/**
	 * Accepts only delays of 0, 3, 5 and 10 and returns -1 for any other value. The reply is
	 * checked only for being eight bytes long, not for its content.
	 */
	private int Send_SetWddrOpenDelayCont(int Time) {
		DeviceLog( "[Send_SetWddrOpenDelayCont] Start");
		
		if( Time != 0 && Time != 3 && Time != 5 && Time != 10) {
			return -1;
		}
		
		byte reqID = CMDList.Req.WDDR_PULSE_CONT;
		byte[] ReqData = new byte[8];
		// Fixed pulse setting; the last two bytes depend on the delay
		ReqData[0] = 7;
		ReqData[1] = (byte)0x8A;
		ReqData[2] = 5;
		ReqData[3] = (byte)0x85;
		ReqData[4] = 0x0A;
		ReqData[5] = 0x0A;
		
		// Only bytes 6 and 7 vary: 3 gives 0x0A/0x8A, 5 gives 0x8A/0x0A, 10 gives 0x8A/0x8A, and 0
		// falls to the default 0x0A/0x0A.
		switch( Time ) {
		case 3 :
			ReqData[6] = 0x0A;
			ReqData[7] = (byte)0x8A;
			break;
		case 5 :
			ReqData[6] = (byte)0x8A;
			ReqData[7] = 0x0A;
			break;
		case 10 :
			ReqData[6] = (byte)0x8A;
			ReqData[7] = (byte)0x8A;
			break;
		default :
			ReqData[6] = 0x0A;
			ReqData[7] = 0x0A;
			break;
		}
        
        byte[] ReplyData = SendNRead(reqID, ReqData);
        if( ReplyData == null ) { return -2; }
        
        if( ReplyData.length != 8) { return  -3; }
        
        return 0;
	}	
	
	/**
	 * Reads the lock state with no payload and returns null when the reply fails
	 * EmLock_RepParsing.
	 */
	private EmLockData Send_GetEmLock() {
		DeviceLog( "[Send_GetEmLock] Start");
		
		byte reqID = CMDList.Req.EMLOCK_GET;
        byte[] ReqData = null;
        byte[] ReplyData = SendNRead(reqID, ReqData);
        
        return EmLock_RepParsing(ReplyData);
	}
	
	/**
	 * Returns -1 for null, -2 for a time above 100 and -3 when the echoed reply is invalid; the
	 * reply content is not compared with the request.
	 */
	private int Send_SetEmLock(EmLockData value) {
		DeviceLog( "[Send_SetEmLock] Start");
		if( value == null ) {
			return -1;
		}
		
		if( value.Time > 100) {
			return -2;
		}
		
		
		byte reqID = CMDList.Req.EMLOCK_CONT;
		byte[] ReqData = new byte[2];
		if( value.OnOff ) {
			ReqData[0] = 1;
		} else {
			ReqData[0] = 0;
		}
		ReqData[1] = (byte)value.Time;

        byte[] ReplyData = SendNRead(reqID, ReqData);
        
        if( EmLock_RepParsing(ReplyData) == null ) {
        	return -3;
        }
        
        return 0;
	}	
	
	/**
	 * Expects two bytes: on/off as 0 or 1, and a time compared as a signed byte against 100. Any
	 * failed check returns null, which callers report as an error.
	 */
	private EmLockData EmLock_RepParsing(byte[] ReplyData) {
        if( ReplyData == null) {
        	DeviceLog( "[EmLock_RepParsing] ReplyData is null");
            return null;
        }
        
        if( ReplyData.length != 2) {
        	Log.e(TAG, "[EmLock_RepParsing] length of not match !!! Length = "+ReplyData.length);
            return null;
        }
		
		/**
		 * Reply Check
		 */
		byte D1 = ReplyData[0];
		byte D2 = ReplyData[1];
		
		if( D1!=0 && D1!=1) {
			Log.e(TAG, "[EmLock_RepParsing] D1 : OnOff  out of range !!! (D1:"+String.format("%02X", D1)+")");
		    return null;
		}
		
		if( D2>100 ) {
			Log.e(TAG, "[EmLock_RepParsing] D2 : Time  out of range !!! (D2:"+D2+")");
		    return null;
		}
		
		EmLockData retData = new EmLockData(); 
		
		
		if( D1 == 1 ) {
			retData.OnOff = true;
		} else {
			retData.OnOff = false;
		}
		retData.Time = D2;
		
		return retData;
	}
	
	/**
	 * Sends one request with the next sequence number, reads the reply for this address and
	 * returns only the payload. Any failure returns null. A NACK is logged, and a six-byte frame
	 * whose header byte 3 is 0x8F sets polling back to First, so the next do_ctr repeats the
	 * settings check.
	 */
	private byte[] SendNRead(byte reqID, byte[] ReqData) {

        byte[] Packet = super.MakeVariablePacket(DEVICE_ADDRESS, reqID, Get_Sequence(),ReqData);
        if( Packet == null ) {
        	return null;
        }
        int ret = super.WritePacket(Packet, true);
        if( ret < 0 ) {
			return null;
		}
		byte[] Reply = super.ReadPacket(DEVICE_ADDRESS, false);
		byte ServerSequence = 0x0;
		// Server sequence 0 is passed to the check; a result of -22 marks a NACK reply.
		ret = super.CheckVariablePacket(Packet, Reply, ServerSequence, true, true );
		if( ret < 0 ) {
			if( ret == -22) {	//NACK
				/**
				 * Header D1 Check
				 */
				if( ( (byte)(Reply[3]) == (byte)0x80)) {
					if( Reply.length >= 7 ) {
						Log.e(TAG, "NACK Reply - Error Code "+super.ToByteString((byte)Reply[5]));
						//Debugging Purpose
						byte[] temp = new byte[Reply.length-6];
						for( int i=0; i<temp.length; i++) {
							temp[i] = (byte)Reply[i+6];
						}
						try {
							Log.e(TAG, "NACK Reply - Error Message ["+new String(temp)+"]");
						} catch(RuntimeException re) {
							LogUtil.errorLogInfo( "", TAG, re);
							return null;
						}catch(Exception e) {
							Log.e(TAG, "[Exception Error] SendNRead - NACK Output");
							LogUtil.errorLogInfo( "", TAG, e);
							return null;
						}
					}
					
				} else if( ((byte)(Reply[3]) == (byte)0x8F)) {
					if( Reply.length == 6 ) {
						Log.i(TAG, "BOARD_BOOTUP Detection !!!");
						mData.Polling.Status = PollingList.STATUS.First;
					}
				}
				
			}
			return null;
		}
		
		//Do not Send NACK
		int ReplySize = Reply.length-6;
		byte[] ReplyData;
		if( ReplySize == 0) {
			ReplyData = new byte[]{0};
		}
		else {
			ReplyData = new byte[ReplySize];
		
			for( int i=0; i<ReplySize; i++) {
				ReplyData[i] = Reply[5+i];
			}
		}
		
		return ReplyData;
	}
	
	/**
	 * Reads the door camera info from the database and closes it before returning; true when entry
	 * 0 is nonzero and entry 1 is one of the three listed values.
	 */
	private boolean DB_GetUseSmartKey() {
		WallpadDeviceSet deviceSet = new WallpadDeviceSet(ServiceMain.svcContext);
		int[] rfDoorCamInfo = deviceSet.Get_RFDoorCAM_Info();
		deviceSet.closeDB();
		
		return rfDoorCamInfo[0] != 0 && (rfDoorCamInfo[1] == 53 || rfDoorCamInfo[1] == 59 || rfDoorCamInfo[1] == 56);
	}
	
	/**
	 * Request IDs passed to SendNRead, and the response header values that SendNRead checks at
	 * Reply[3].
	 */
	public static class CMDList {
    	public static final class Req {
        	public static final byte BOARD_INFO_RD				 = 0x1;
        	public static final byte BOARD_INFO_WR				 = 0x2;
        	public static final byte SEN_TEL_INOUT_RD			 = 0x11;
        	public static final byte SEN_TEL_INOUT_WR			 = 0x12;
        	public static final byte SEN_TEL_INOUT_IND_RD		 = 0x13;
        	public static final byte SEN_TEL_INOUT_IND_WR		 = 0x14;
        	public static final byte SEN_TEL_INOUT_SET_RD		 = 0x15;
        	public static final byte SEN_TEL_INOUT_SET_WR		 = 0x16;
        	
        	public static final byte WDDR_CONT					 = 0x21;
        	public static final byte WDDR_PULSE_CONT			 = 0x22;
        	
        	public static final byte EMLOCK_GET					 = 0x51;	//EM LOCK 상태 확인
        	public static final byte EMLOCK_CONT				 = 0x52;	//EM LOCK 제어
        	
        }
    	public static final class Rsp {
    		public static final byte NACK = (byte)0x80;
    		public static final byte BOARD_BOOTUP = (byte)0x8F;
    	}
    }

	/**
	 * Board register indices. Each equals eight times the position of its byte in the four-byte
	 * state frame plus its bit, for example VOICE_SUB 31 = 3*8 + 7 and EVAC_DNAR 9 = 1*8 + 1;
	 * indexed writes and setIndData carry these numbers in the low seven bits.
	 */
	public static final class Index {
   	
	   	/**
	   	 * For the sensor input byte the index is also the bit position that setByte and getByte
	   	 * use.
	   	 */
	   	public static final class In {
	   		public static final byte OUT_MOTION = 0;
	   		public static final byte MAGNETIC   = 1;
	   		public static final byte APU        = 3;
	   		public static final byte EVAC_UP    = 4;
	   		public static final byte EVAC_HOME  = 5;
	   		public static final byte IN_MOTION  = 6;
	   		public static final byte TEL_CALL   = 16;
	   		public static final byte DOOR_CALL  = 18;
	   	}
   	
	   	public static final class Out {
	   		public static final byte EVAC_DNAR  = 9;
	   		public static final byte DOOR_POWER = 24;
	   		public static final byte BELL_CONT  = 25;
	   		public static final byte VIDEO_SEL  = 27;
	   		public static final byte TEL_HOOK   = 28;
	   		public static final byte VOICE_DOOR = 29;
	   		public static final byte VOICE_MAIN = 30;
	   		public static final byte VOICE_SUB  = 31;
	   	}
	}
	
	/**
	 * Path codes accepted by setTelPath, returned by getTelPath and appended last in the Refresh
	 * result.
	 */
	public static final class TEL_PATH {
		public static final byte OFF       = 0;
		public static final byte WPAD_TEL  = 1;
		public static final byte WPAD_DOOR = 2;
		public static final byte SUB_DOOR  = 3;
		public static final byte MOIP_SUB  = 4;
		public static final byte SUB_TEL   = 5;
		public static final byte WPAD_DOOR__TEL_HOLD = 6;
	}

	/********************************
	 * Emergency Lock제어 -> 일정시간 뒤에 off 됨.
	 * 
	 * D1 : 1 : ON,  0: OFF
	 * D2 : After Time(Second)
	 *******************************/
	
	/********************************
	 * Emergency Lock상태확인
	 * 
	 * D1 : 1 : ON,  0: OFF
	 * D2 : After Time(Second)
	 *******************************/

	
	//===================================
	//				Data Field 
	//===================================	
	
	//***********************************
	// Wallpad Device Control Parameter
	//***********************************
	public class Data {
		/**
		 * Set only in the constructor; when true, door call start events are not sent.
		 */
		boolean DoorCallSkip = false;
		/**
		 * Cleared when a tel call ends.
		 */
		String CID_Number = null;
		/**
		 * Updated in place by UpdateVariables_InOutData and setIndData; RefreshResult, getTelPath
		 * and the EM lock check read it.
		 */
		InOutData inOutData = new InOutData();		//Last Reading BD_Data
		/**
		 * Starts at First, so the first poll runs the settings check.
		 */
		PollingList Polling = new PollingList();
		InOutDataSetData ReSettingInOutDataSetData = new InOutDataSetData();
		EmLock_Sync emLock_Sync = new EmLock_Sync();
	};
	
	private class PollingList {
		public int Status = STATUS.First;
		
		private final class STATUS {
			public static final int First	= 0;
			public static final int Normal	= 1;
		}
	}
	
	/**
	 * Remembers the EM lock state last requested through SetEmLockCont and whether the poll may
	 * enforce it yet. A timed on is stored as off, and enforcement pauses until the board's timer
	 * should have run out.
	 */
	private class EmLock_Sync {
		private Handler SyncSkipHandler = null;
		/**
		 * False until the first setSync, so nothing is enforced before any request.
		 */
		private boolean Use = false;	//künftige Synchronisierungsanzeige
		private boolean API_OnOffStatus = false;
		/**
		 * True while the skip window runs; the handler clears it.
		 */
		private boolean SyncSkipOnOff = false;
		private int SyncSkipTime = 0;
		
		private EmLock_Sync() {
			// Runs on the looper of the constructing thread; message 0 ends the skip window.
			SyncSkipHandler = new Handler() {
				public void handleMessage(Message msg) {
					if( msg.what == 0) {
						Log.i(TAG, "[EmLock_SyncData] SyncSkipHandler ON !!!");
						SyncSkipOnOff = false;
					}
				};
			};
		}

		public boolean getAPI_OnOffStatus() {
			return API_OnOffStatus;
		}
		
		public boolean getSync() {
			if( Use && !SyncSkipOnOff) {
				return true;
			}
			return false;
		}
		
		/**
		 * Example: on with time 5 stores off, sets the skip flag and clears it after (5 + 3) *
		 * 1000 = 8000 ms, after which the poll turns the board lock off if it still reads on. Off,
		 * or on with time 0, is stored as given and ends any running window.
		 */
		public void setSync( boolean nOnOff, int time) {
			if( Use == false ) {
				Use = true;
				Log.i(TAG, "[EmLock_Sync - setSync] First Use (OnOff:"+nOnOff+" , Time:"+time+")");
			}
			
			if( nOnOff==false || (nOnOff==true&&time==0)) {	//Interlock for the automatic synchronization data of the board.
				API_OnOffStatus = nOnOff;							//Switch timer immediately
				if( SyncSkipOnOff) {								//Original Skiptimer cancels (o-> o case) 
					SyncSkipHandler.removeMessages(0);
					SyncSkipOnOff = false;
				}
			} else {
				API_OnOffStatus = false;
				SyncSkipTime = time + 3;							//After turning on ..., the value additionally suspends for 3 seconds
				if(SyncSkipOnOff) {
					// Replaces a pending end-of-window message, so only the newest timer ends the
					// window.
					SyncSkipHandler.removeMessages(0);
				}
				
				SyncSkipOnOff = true;
				SyncSkipHandler.sendEmptyMessageDelayed(0, (SyncSkipTime*1000) );
			}
		}
	}
	
	/**
	 * OnOff and Time travel as the two payload bytes of the EM lock requests and replies.
	 */
	private class EmLockData {
		public boolean OnOff = false;
		public int Time = 0;
	}
	
	
	/**
	 * Class
	 *
	 */
	public class InOutData {
		/**
		 * The four fields map, in order, to the four bytes of the state frame: sensor input,
		 * sensor output, tel input and tel output.
		 */
		SensorInput		sensorInput;
		SensorOutput	sensorOutput;
		TelInput		telInput;
		TelOutput		telOutput;
		
		public InOutData() {
			sensorInput	 = new SensorInput((byte) 0);
			sensorOutput = new SensorOutput((byte) 0);
			telInput 	 = new TelInput((byte) 0);
			telOutput 	 = new TelOutput((byte) 0);
		}
		public InOutData(  byte D1, byte D2, byte D3, byte D4 ) {
			sensorInput  = new SensorInput( D1 );
			sensorOutput = new SensorOutput( D2 );
			telInput 	 = new TelInput( D3 );
			telOutput 	 = new TelOutput( D4 );
		}
		
		/**
		 * Updates the existing field objects rather than replacing them.
		 */
		public void setData(byte D1, byte D2, byte D3, byte D4) {
			this.sensorInput.setByte(D1);
			this.sensorOutput.setByte(D2);
			this.telInput.setByte(D3);
			this.telOutput.setByte(D4);
		}
		
		/**
		 * Applies an indexed reply: byte 0 is the count and is skipped, and each later byte
		 * carries a register index in its low seven bits and the new state in bit 7. Indices not
		 * listed in Index are ignored; for example 0x9F sets VoiceSub on and 0x1E sets VoiceMain
		 * off.
		 */
		public void setIndData (byte[] IndData) {
			DeviceLog( "[setIndData]");
			//Fail Protection
			if( IndData == null ) {
				return ;
			}
			
			// A reply that holds only the count has nothing to apply.
			if( IndData.length <=1 ) {
				return ;
			}
			
			boolean CtrlSetting;
			byte Idx ;
			for( int i=1; i<IndData.length; i++) {
				Idx = (byte)( (byte)(IndData[i] & 0x7F) );
				// The shift sign-extends a negative byte, so the & 0x01 is needed to read bit 7 as
				// 1.
				if( (byte)( (byte)(IndData[i] >> 7) & 0x01)==1 ) {
					CtrlSetting = true;
				} else {
					CtrlSetting = false;
				}
				
				 
				switch( Idx ) {
					//Input
					case Index.In.OUT_MOTION : {
						this.sensorInput.Out_Motion = CtrlSetting;
						break;
					}
					case Index.In.MAGNETIC : {
						this.sensorInput.Magnetic = CtrlSetting;
						break;
					}
					case Index.In.APU : {
						this.sensorInput.APU = CtrlSetting;
						break;
					}
					case Index.In.EVAC_UP : {
						this.sensorInput.EVACUP = CtrlSetting;
						break;
					}
					case Index.In.EVAC_HOME : {
						this.sensorInput.EVACHome = CtrlSetting;
						break;
					}
					case Index.In.IN_MOTION : {
						this.sensorInput.In_Motion = CtrlSetting;
						break;
					}
					case Index.In.TEL_CALL : {
						this.telInput.TelCall = CtrlSetting;
						break;
					}
					case Index.In.DOOR_CALL : {
						this.telInput.DoorCall = CtrlSetting;
						break;
					}
					
					
					//Output 
					case Index.Out.EVAC_DNAR : {
						this.sensorOutput.EVACDN_AR = CtrlSetting;
						break;
					}
					case Index.Out.DOOR_POWER : {
						this.telOutput.DoorPower = CtrlSetting;
						break;
					}
					case Index.Out.BELL_CONT : {
						this.telOutput.BellControl = CtrlSetting;
						break;
					}
					case Index.Out.VIDEO_SEL : {
						this.telOutput.VideoSelect = CtrlSetting;
						break;
					}
					case Index.Out.TEL_HOOK : {
						this.telOutput.TelHook = CtrlSetting;
						break;
					}
					case Index.Out.VOICE_DOOR : {
						// Voice door path released : start the door call delay
						if( this.telOutput.VoiceDoor != CtrlSetting && this.telOutput.VoiceDoor && !CtrlSetting ) {
							mDoorCallDelayHandler.sendEmptyMessage(0);
						}
						
						this.telOutput.VoiceDoor = CtrlSetting;
						break;
					}
					case Index.Out.VOICE_MAIN : {
						this.telOutput.VoiceMain = CtrlSetting;
						break;
					}
					case Index.Out.VOICE_SUB : {
						this.telOutput.VoiceSub = CtrlSetting;
						break;
					}
				}
			}
		}
		
		/**
		 * Decodes bits 0, 1, 3, 4, 5 and 6 of the sensor input byte using the Index.In numbers;
		 * getByte never sets bits 2 and 7.
		 */
		public class SensorInput {
			public boolean Out_Motion;	//Infrared Data
			public boolean Magnetic;
			public boolean APU;
			public boolean EVACUP;	//evac
			public boolean EVACHome;
			public boolean In_Motion;	//Infrared Data
			
			public SensorInput() {
				setByte((byte) 0);
			}
			public SensorInput( byte value ) {
				setByte(value);
			}
			
			public void setByte( byte value) {
				// Shift binds tighter than &, so this reads (value >> n) & 1.
				if( (value >> Index.In.OUT_MOTION & 0x01)==1 ) {
					this.Out_Motion = true;
				} else {
					this.Out_Motion = false;
				}
				
				if( (value >> Index.In.MAGNETIC & 0x01)==1 ) {
					this.Magnetic = true;
				} else {
					this.Magnetic = false;
				}
				
				if( (value >> Index.In.APU & 0x01)==1 ) {
					this.APU = true;
				} else {
					this.APU = false;
				}
				
				if( (value >> Index.In.EVAC_UP & 0x01)==1 ) {
					this.EVACUP = true;
				} else {
					this.EVACUP = false;
				}
				
				if( (value >> Index.In.EVAC_HOME & 0x01)==1 ) {
					this.EVACHome = true;
				} else {
					this.EVACHome = false;
				}
				
				if( (value >> Index.In.IN_MOTION & 0x01)==1 ) {
					this.In_Motion = true;
				} else {
					this.In_Motion = false;
				}
			}
			
			/**
			 * Example: Magnetic and APU on give (1 << 1) | (1 << 3) = 0x0A.
			 */
			public byte getByte() {
				byte tmp = 0;
				if( this.Out_Motion ) {
					tmp |= 0x01 << Index.In.OUT_MOTION;
				}
				
				if( this.Magnetic ) {
					tmp |= 0x01 << Index.In.MAGNETIC;
				}
				
				if( this.APU ) {
					tmp |= 0x01 << Index.In.APU;
				}
				
				if( this.EVACUP ) {
					tmp |= 0x01 << Index.In.EVAC_UP;
				}
				
				if( this.EVACHome ) {
					tmp |= 0x01 << Index.In.EVAC_HOME;
				}
				
				if( this.In_Motion ) {
					tmp |= 0x01 << Index.In.IN_MOTION;
				}
				
				return tmp;
			}
		};
		
		/**
		 * Bit 1 maps to EVACDN_AR and bit 7 to EM_LOCK, which do_ctr compares with the requested
		 * lock state.
		 */
		public class SensorOutput {
			boolean EVACDN_AR;
			boolean EM_LOCK;
			
			public SensorOutput() {
				setByte((byte) 0);
			}
			
			public SensorOutput( byte value ) {
				setByte(value);
			}
			
			public void setByte( byte value ) {
				if( (value >> 1 & 0x01)==1 ) {
					this.EVACDN_AR = true;
				} else {
					this.EVACDN_AR = false;
				}
				
				if( (value >> 7 & 0x01)==1 ) {
					this.EM_LOCK = true;
				} else {
					this.EM_LOCK = false;
				}
			}
			
			public byte getByte() {
				byte tmp = 0;
				
				if( this.EVACDN_AR ) {
					tmp |= 0x01 << 1;
				}
				
				if( this.EM_LOCK ) {
					// The compound assignment narrows 0x80 to the byte -128, so EM_LOCK alone
					// packs to -128.
					tmp |= 0x01 << 7;
				}
				
				return tmp;
			}
			
		}	;
		
		/**
		 * Bit 0 is TelCall and bit 2 is DoorCall, matching indices 16 and 18 in the third byte.
		 */
		public class TelInput {
			boolean TelCall;
			boolean DoorCall;
			
			public TelInput() {
				setByte((byte) 0);
			}
			
			public TelInput( byte value ) {
				setByte(value);
			}
			
			public void setByte( byte value ) {
				if( (value >> 0 & 0x01)==1 ) {
					this.TelCall = true;
				} else {
					this.TelCall = false;
				}
				
				if( (value >> 2 & 0x01)==1 ) {
					this.DoorCall = true;
				} else {
					this.DoorCall = false;
				}
			}
			
			public byte getByte() {
				byte tmp = 0;
				
				if( this.TelCall ) {
					tmp |= 0x01 << 0;
				}
				
				if( this.DoorCall ) {
					tmp |= 0x01 << 2;
				}
				return tmp;
			}
		};
		

		/**
		 * Uses bits 0, 1 and 3 to 7 in Index.Out order starting at 24, leaving bit 2 unused; bits
		 * 4 to 7 form the nibble getTelPath decodes.
		 */
		public class TelOutput {
			boolean DoorPower;
			boolean BellControl;
			boolean VideoSelect;
			boolean TelHook;
			boolean VoiceDoor;
			boolean VoiceMain;
			boolean VoiceSub;
			
			public TelOutput() {
				setByte((byte)0);
			}
			
			public TelOutput(  byte value ) {
				setByte(value);
			}
			
			public void setByte( byte value ) {
				if( (value >> 0 & 0x01)==1 ) {
					this.DoorPower = true;
				} else {
					this.DoorPower = false;
				}
				
				if( (value >> 1 & 0x01)==1 ) {
					this.BellControl = true;
				} else {
					this.BellControl = false;
				}
				
				if( (value >> 3 & 0x01)==1 ) {
					this.VideoSelect = true;
				} else {
					this.VideoSelect = false;
				}
				
				if( (value >> 4 & 0x01)==1 ) {
					this.TelHook = true;
				} else {
					this.TelHook = false;
				}
				
				if( (value >> 5 & 0x01)==1 ) {
					this.VoiceDoor = true;
				} else {
					this.VoiceDoor = false;
				}
				
				if( (value >> 6 & 0x01)==1 ) {
					this.VoiceMain = true;
				} else {
					this.VoiceMain = false;
				}
				
				if( (value >> 7 & 0x01)==1 ) {
					this.VoiceSub = true;
				} else {
					this.VoiceSub = false;
				}
			}
			
			public byte getByte() {
				byte tmp = 0;
				
				if( this.DoorPower ) {
					tmp |= 0x01<<0;
				}
				
				if( this.BellControl ) {
					tmp |= 0x01<<1;
				}
				
				if( this.VideoSelect ) {
					tmp |= 0x01<<3;
				}
				
				if( this.TelHook ) {
					tmp |= 0x01<<4;
				}
				
				if( this.VoiceDoor ) {
					tmp |= 0x01<<5;
				}
				
				if( this.VoiceMain ) {
					tmp |= 0x01<<6;
				}
				
				if( this.VoiceSub ) {
					tmp |= 0x01<<7;
				}
				
				return tmp;
			}
		};
	};

	/**
	 * Holds the board's 33-byte input settings block: fourteen two-byte values from
	 * Out_Motion_Enable to Ring_Disable, then five single bytes. Input parses a reply, Output
	 * validates and encodes a request, and Comp checks a reading against this object as the
	 * reference.
	 */
	public class InOutDataSetData {
		/**
		 * Value sets 0 to 2, the same range Output accepts for the two Use_ fields.
		 */
		private final class AUTO_EVAC_KIND {
			public static final byte NoSet=0;
			public static final byte Manual=1;
			public static final byte Auto=2;
		}
		
		private final class AUTO_OUTPUT_OFF_KIND {
			public static final byte NoSet=0;
			public static final byte Unused=1;
			public static final byte Used=2;
		}
		
		
		public int Out_Motion_Enable;
		public int Out_Motion_Disable;
		public int Magnetic_Enable;
		public int Magnetic_Disable;
		public int In_Motion_Enable;
		public int In_Motion_Disable;
		public int EvacHome_Enable;
		public int EvacHome_Disable;
		public int EvacUp_Enable;
		public int EvacUp_Disable;
		public int FrDoorCall_Enable;
		public int FrDoorCall_Disable;
		public int Ring_Enable;
		public int Ring_Disable;
		public byte Apu_UpRef;
		public byte Apu_DnRef;
		public byte Use_AutoEvacDnAlram;
		public byte Use_AutoAllOutputOff;
		public byte Time_AutoAllOutputOff;

		/**
		 * Starts from all zeros; NewSetting adds nothing, so a default object has every field at
		 * zero.
		 */
		public InOutDataSetData() {
			ValueInit();
			NewSetting();
		}
		
		/**
		 * The result of Input is ignored, so a value of the wrong length leaves every field at
		 * zero.
		 */
		public InOutDataSetData(byte[] value) {
			ValueInit();
			Input(value);
		}
		
		private void ValueInit() {
			Out_Motion_Enable      = 0;
			Out_Motion_Disable     = 0;
			Magnetic_Enable        = 0;
			Magnetic_Disable       = 0;
			In_Motion_Enable       = 0;
			In_Motion_Disable      = 0;
			EvacHome_Enable        = 0;
			EvacHome_Disable       = 0;
			EvacUp_Enable          = 0;
			EvacUp_Disable         = 0;
			FrDoorCall_Enable      = 0;
			FrDoorCall_Disable     = 0;
			Ring_Enable            = 0;
			Ring_Disable           = 0;
			Apu_UpRef              = 0;
			Apu_DnRef              = 0;
			Use_AutoEvacDnAlram    = 0;
			Use_AutoAllOutputOff   = 0;
			Time_AutoAllOutputOff  = 0;
		}
		
		/**
		 * Requires exactly 33 bytes and returns false without changing any field otherwise.
		 */
		public boolean Input( byte[] value ) {
			int i = 0;
			//Fail Protection
			if( value == null ) {
				return false;
			}
			
			if(value.length!=33)
				return false;

			// Each two-byte value advances i twice, once inside the call and once after it, so the
			// fourteen values cover bytes 0 to 27 and the single bytes follow at 28 to 32.
			Out_Motion_Enable      = ConverByteArrayTOInt( value, i++ ); 		i++;
			Out_Motion_Disable     = ConverByteArrayTOInt( value, i++ );     i++;
			Magnetic_Enable        = ConverByteArrayTOInt( value, i++ );     i++;
			Magnetic_Disable       = ConverByteArrayTOInt( value, i++ );     i++;
			In_Motion_Enable       = ConverByteArrayTOInt( value, i++ );     i++;
			In_Motion_Disable      = ConverByteArrayTOInt( value, i++ );     i++;
			EvacHome_Enable        = ConverByteArrayTOInt( value, i++ );     i++;
			EvacHome_Disable       = ConverByteArrayTOInt( value, i++ );     i++;
			EvacUp_Enable          = ConverByteArrayTOInt( value, i++ );     i++;
			EvacUp_Disable         = ConverByteArrayTOInt( value, i++ );     i++;
			FrDoorCall_Enable      = ConverByteArrayTOInt( value, i++ );     i++;
			FrDoorCall_Disable     = ConverByteArrayTOInt( value, i++ );     i++;
			Ring_Enable            = ConverByteArrayTOInt( value, i++ );     i++;
			Ring_Disable           = ConverByteArrayTOInt( value, i++ );     i++;
			Apu_UpRef              = value[i++];
			Apu_DnRef              = value[i++];
			Use_AutoEvacDnAlram    = value[i++];
			Use_AutoAllOutputOff   = value[i++];
			Time_AutoAllOutputOff  = value[i];
			
			return true;
		}
		
		/**
		 * Returns null if any value is out of range; otherwise returns a 33-byte array in the
		 * order Input reads.
		 */
		public byte[] Output() {
			//Security Range Check
			if(Out_Motion_Enable > 1000 ) {
				return null;
			}
			
			if(Out_Motion_Disable > 1000 ) {
				return null;
			}
			
			if(Magnetic_Enable > 1000 ) {
				return null;
			}
			
			if(Magnetic_Disable > 1000 ) {
				return null;
			}
			
			if(In_Motion_Enable > 1000 ) {
				return null;
			}
			
			if(In_Motion_Disable > 1000 ) {
				return null;
			}
			
			if(EvacHome_Enable > 1000 ) {
				return null;
			}
			
			if(EvacHome_Disable > 1000 ) {
				return null;
			}
			
			if(EvacUp_Enable > 1000 ) {
				return null;
			}
			
			if(EvacUp_Disable > 1000 ) {
				return null;
			}
			
			if(FrDoorCall_Enable > 1000 ) {
				return null;
			}
			
			if(FrDoorCall_Disable > 1000 ) {
				return null;
			}
			
			if(Ring_Enable > 1000 ) {
				return null;
			}
			
			if(Ring_Disable > 1000 ) {
				return null;
			}
			
			//10~200(Only No Setting(0))
			if( (Apu_UpRef == 0) == false && (Apu_DnRef == 0)  == false ) {
				if( Apu_UpRef < 10 || Apu_UpRef > 200 ||
					Apu_DnRef < 10 || Apu_DnRef > 200 ||
					(Apu_UpRef < Apu_DnRef) ) {
					return null;
				}
			}
			
			if( Use_AutoEvacDnAlram != 0 &&  
				Use_AutoEvacDnAlram != 1 &&  
				Use_AutoEvacDnAlram != 2) {
				return null;
			}
			
			
			if( Use_AutoAllOutputOff != 0 &&  
				Use_AutoAllOutputOff != 1 &&  
				Use_AutoAllOutputOff != 2) {
				return null;
			}
			
			// The array starts zeroed, and nIdx ends at 32 for the last byte.
			byte[] retVaule = new byte[33];
			byte nIdx=0;
			for(int i=0; i<33; i++) {
				retVaule[i] = 0;
			}
			
			byte[] tempValue;
			tempValue = new byte[2];
			// Each value is written high byte first, for example 1000 gives 0x03 then 0xE8.
			tempValue = ConvnterIntTOByteArray(Out_Motion_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(Out_Motion_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(Magnetic_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(Magnetic_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(In_Motion_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(In_Motion_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(EvacHome_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(EvacHome_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(EvacUp_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(EvacUp_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(FrDoorCall_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(FrDoorCall_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(Ring_Enable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			tempValue = ConvnterIntTOByteArray(Ring_Disable);
			retVaule[nIdx++] = tempValue[0];
			retVaule[nIdx++] = tempValue[1];
			
			retVaule[nIdx++] = Apu_UpRef;
			retVaule[nIdx++] = Apu_DnRef;
			
			retVaule[nIdx++] = Use_AutoEvacDnAlram;
			retVaule[nIdx++] = Use_AutoAllOutputOff;
			retVaule[nIdx] = Time_AutoAllOutputOff;
			
			return retVaule;
		}
		
		/**
		 * This object is the reference: a zero field here accepts any value in SET_DATA, and a
		 * nonzero field must be equal. For example a reference Ring_Enable of 0 matches any
		 * reading, while 50 requires 50.
		 */
		public boolean Comp( InOutDataSetData SET_DATA ) {
			//Enable Value Check
			if( Out_Motion_Enable!=0 &&
				Out_Motion_Enable!=SET_DATA.Out_Motion_Enable) {
				return false;
			}
			
			if( Out_Motion_Disable!=0 &&
				Out_Motion_Disable!=SET_DATA.Out_Motion_Disable) {
				return false;
			}
			
			if( Magnetic_Enable!=0 &&
				Magnetic_Enable!=SET_DATA.Magnetic_Enable) {
				return false;
			}
			
			if( Magnetic_Disable!=0 &&
				Magnetic_Disable!=SET_DATA.Magnetic_Disable) {
				return false;
			}
			
			if( In_Motion_Enable!=0 &&
				In_Motion_Enable!=SET_DATA.In_Motion_Enable) {
				return false;
			}
			
			if( In_Motion_Disable!=0 &&
				In_Motion_Disable!=SET_DATA.In_Motion_Disable) {
				return false;
			}
			
			if( EvacHome_Enable!=0 &&
				EvacHome_Enable!=SET_DATA.EvacHome_Enable) {
				return false;
			}
			
			if( EvacHome_Disable!=0 &&
				EvacHome_Disable!=SET_DATA.EvacHome_Disable) {
				return false;
			}
			
			if( EvacUp_Enable!=0 &&
				EvacUp_Enable!=SET_DATA.EvacUp_Enable) {
				return false;
			}
			
			if( EvacUp_Disable!=0 &&
				EvacUp_Disable!=SET_DATA.EvacUp_Disable) {
				return false;
			}
			
			if( FrDoorCall_Enable!=0 &&
				FrDoorCall_Enable!=SET_DATA.FrDoorCall_Enable) {
				return false;
			}
			
			if( FrDoorCall_Disable!=0 &&
				FrDoorCall_Disable!=SET_DATA.FrDoorCall_Disable) {
				return false;
			}
			
			if( Ring_Enable!=0 &&
				Ring_Enable!=SET_DATA.Ring_Enable) {
				return false;
			}
			
			if( Ring_Disable!=0 &&
				Ring_Disable!=SET_DATA.Ring_Disable) {
				return false;
			}
			
			//10~200(Only No Setting(0))
			if( Apu_UpRef!=0 &&
				Apu_UpRef!=SET_DATA.Apu_UpRef ) {
				return false;
			}
			
			if( Apu_DnRef!=0 &&														
				Apu_DnRef!=SET_DATA.Apu_DnRef ) {
				return false;
			}
			
			if( Use_AutoEvacDnAlram!=0 &&		
				Use_AutoEvacDnAlram!=SET_DATA.Use_AutoEvacDnAlram) {
				return false;
			}
			
			if( Use_AutoAllOutputOff!=0 &&   
				Use_AutoAllOutputOff!=SET_DATA.Use_AutoAllOutputOff) {
				return false;
			}
			
			if( Time_AutoAllOutputOff!=0 &&   
				Time_AutoAllOutputOff!=SET_DATA.Time_AutoAllOutputOff) {
				return false;
			}
			
			return true;
		}
		
		//Default Init 
		public void NewSetting() {
		}
		
		/**
		 * Keeps only the low 16 bits, high byte first; Output has already capped the values at
		 * 1000.
		 */
		private byte[] ConvnterIntTOByteArray( int nValue ) {
			byte[] retVale = new byte[2];
			retVale[0] = (byte)((nValue >> 8) & 0xFF);
			retVale[1] = (byte)((nValue) & 0xFF);
			return retVale;
		}
		
		/**
		 * Returns 0 when fewer than two bytes remain from nStartIndex; the byte order is set by
		 * the superclass Converter2ByteToInt.
		 */
		private int ConverByteArrayTOInt( byte[] value, int nStartIndex ) {
			if( value == null) {
				return 0;
			}
			
			if( value.length < (nStartIndex+2)) {
				return 0;
			}
			return Converter2ByteToInt(value[nStartIndex], value[nStartIndex+1]);
		}
		
		/**
		 * Multi-line text dump of every field under a heading the caller supplies, with CRLF line
		 * ends.
		 */
		public String ToDebugString(String Message) {
			String ret =  "=========================================\r\n"+
					Message+"\r\n"+
					"=========================================\r\n"+
					"Out_Motion_Enable  : "		+Out_Motion_Enable		+"\r\n"+
					"Out_Motion_Disable : "		+Out_Motion_Disable	  	+"\r\n"+
					"Magnetic_Enable    : "		+Magnetic_Enable	  	+"\r\n"+
					"Magnetic_Disable   : "		+Magnetic_Disable	  	+"\r\n"+
					"In_Motion_Enable   : "		+In_Motion_Enable	  	+"\r\n"+
					"In_Motion_Disable  : "		+In_Motion_Disable	  	+"\r\n"+
					"EvacHome_Enable    : "		+EvacHome_Enable	  	+"\r\n"+
					"EvacHome_Disable   : "		+EvacHome_Disable	  	+"\r\n"+
					"EvacUp_Enable      : "		+EvacUp_Enable		  	+"\r\n"+
					"EvacUp_Disable     : "		+EvacUp_Disable		  	+"\r\n"+
					"FrDoorCall_Enable  : "		+FrDoorCall_Enable	  	+"\r\n"+
					"FrDoorCall_Disable : "		+FrDoorCall_Disable	  	+"\r\n"+
					"Ring_Enable        : "		+Ring_Enable		  	+"\r\n"+
					"Ring_Disable       : "		+Ring_Disable		 	+"\r\n"+
					"Apu_UpRef          : "		+Apu_UpRef			  	+"\r\n"+
					"Apu_DnRef          : "		+Apu_DnRef			  	+"\r\n"+
					"Use_AutoEvacDnAlram   : "	+Use_AutoEvacDnAlram	+"\r\n"+
					"Use_AutoAllOutputOff  : "	+Use_AutoAllOutputOff   +"\r\n"+
					"Time_AutoAllOutputOff : "	+Time_AutoAllOutputOff	+"\r\n"+	
					"=========================================";

			return ret;
		}
	}
}
