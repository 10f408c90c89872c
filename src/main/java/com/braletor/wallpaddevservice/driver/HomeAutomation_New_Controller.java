/*
 * Drives a home-automation board over a request/reply link. do_ctr is called repeatedly and runs a
 * state machine: it first identifies the board, sends the household's DongHoBCD address and sensor
 * options, and then alternates a once-per-second sensor poll with message exchange.
 * mWallPadNotifyBR only records request data in the shared Driver and sets flags in its
 * PollingList; do_ctr later turns each flag into a packet from a Make* method and sends it with
 * Send_Set_HA_Message. Messages fetched from the board go through ProcCMD_GtoW, which forwards
 * calls, notices, meter readings and remote-control requests to broadcasts, the wallpad databases
 * or other controllers, and sends replies back. A single 0x84 reply in the board-info, message or
 * channel-set exchanges drops the state back to First, so initialisation runs again.
 */
package com.braletor.wallpaddevservice.driver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.DataClasses;
import com.braletor.devicectr.WallPadInterface;
import com.braletor.wallpaddevservice.ServiceMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.evnoto.homeautomation.HomeAutomation_Call;
import kr.co.evnoto.homeautomation.HomeAutomation_Call_Status;
import kr.co.evnoto.homeautomation.HomeAutomation_Emergency;
import kr.co.evnoto.homeautomation.HomeAutomation_Etc;

/**
 * Overrides the DeviceManager hooks do_boot, do_ctr, do_ctrEmm, DeviceLog and getInt. All state
 * for one board lives in mDriver, which do_ctr replaces with a fresh Driver whenever the polling
 * status is not First, FirstTimeOut or Normal.
 */
public class HomeAutomation_New_Controller extends DeviceManager {

    /**
     * Created in do_boot and used by ProcessRemoteControl for the gas, light and heating commands,
     * so it stays null until do_boot has run.
     */
    DriverInterOpAPI driverInterOpAPI;

    /**
     * Debounces notice alerts: what 0 is posted after each stored notice, and what 1 broadcasts
     * WALLPAD_NOTIFY with KIND 1016. The no-argument Handler constructor binds this handler to the
     * Looper of the thread that constructs the controller.
     */
    protected Handler mNoticeEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( msg.what == 0 ){
				// restart the delay so that only one notify is sent for a burst of notices
				mNoticeEventHandler.removeMessages(1);
				mNoticeEventHandler.sendEmptyMessageDelayed(1, 3000);
			}
			else if( msg.what == 1 ){
				// Runs 3000 ms after the most recent notice. For example, notices stored at 0 ms
				// and 2000 ms produce a single broadcast at 5000 ms.
				Intent intent = new Intent();
				intent.setAction("WALLPAD_NOTIFY");
				intent.putExtra("KIND", 1016);
				ServiceMain.svcContext.sendBroadcast(intent);
			}
		}
	};

	private static final byte STX = 0x02;
	private static final byte ID = 0x01;
	/**
	 * Origin of a pending channel set. NONE means there is nothing to do, BR means a call started
	 * by a local HOME_AUTOMATION_CALL broadcast, and HomeAuto means a call event that arrived from
	 * the board in ProcCMD_GtoW.
	 */
	private static final int RequestType_From_NONE = 0;
	private static final int RequestType_From_BR = 1;
	private static final int RequestType_From_HomeAuto = 2;
	/**
	 * Address passed to every SendNRead_Variable exchange in this class.
	 */
	private final byte DEVICE_ADDRESS = 0x01;
	/**
	 * do_ctr moves from First to FirstTimeOut once SearchTryCount exceeds this value. Because the
	 * compare uses a post-increment, that happens on the eighth First pass, when the value before
	 * the increment is 7.
	 */
	private final int MAX_SEARCH_COUNT = 6;
	/**
	 * Minimum gap in milliseconds between two sensor polls in the Normal state.
	 */
	private final long STATUS_SYNC_TICK = 1000;
	private static final String TAG = "HomeAutomation";
	
	/**
	 * Per-board state shared by the receiver, the polling loop and the packet builders. Every
	 * Make* method reads its DongHoBCD as the home's own address.
	 */
	private Driver mDriver = null;
	/**
	 * Guards registerReceiver so that a second pass through initialisation, for example after a
	 * reboot, does not register mWallPadNotifyBR twice.
	 */
	private boolean mBrRegistered = false;

	/**
	 * Broadcast helpers for calls, emergencies, miscellaneous requests and call status. Each one
	 * parses incoming intents, and CallAPI and EtcAPI also send broadcasts back to the apps.
	 */
	HomeAutomation_Call CallAPI;
	HomeAutomation_Emergency EmergencyAPI;
	HomeAutomation_Etc EtcAPI;
	HomeAutomation_Call_Status CallStatusAPI;
	/**
	 * Two enable flags read once at construction: index 0 for the inner motion sensor and index 1
	 * for the outer one. MakeQueryPacket and OutModeCheckSensor consult them before reading the
	 * native sensor values.
	 */
	int[] SensorInfoDB;
	
	/**
	 * Builds the Driver, which loads the address from the status database, and the broadcast
	 * helpers. The board exchanges themselves start in do_ctr.
	 */
	public HomeAutomation_New_Controller() {
		
        // With log_sw true, DeviceLog writes nothing, so only the direct Log calls reach the log.
        log_sw = true;
		CommDataGeneration(0x01);
    	mDriver = new Driver();		
        CallAPI = new HomeAutomation_Call(ServiceMain.svcContext);
		EmergencyAPI = new HomeAutomation_Emergency(ServiceMain.svcContext);
		EtcAPI = new HomeAutomation_Etc(ServiceMain.svcContext);
		CallStatusAPI = new HomeAutomation_Call_Status(ServiceMain.svcContext);
		
		// Loaded only here, so a change to the motion-sensor setting takes effect only after the
		// controller is created again.
		SensorInfoDB = GetInSensorUseOfNotFromDB(ServiceMain.svcContext);
		setReadTimeOut(400);

        Log.i(TAG, "=========================================");
		Log.i(TAG, "HomeAutomation_New_Controller - create");
		Log.i(TAG, "=========================================");
		
	}

    @Override
    protected  void do_boot(){
        // Must run before ProcessRemoteControl handles gas, light or heating requests, because
        // those paths call driverInterOpAPI.
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);

    }

    /**
     * Called from do_ctr each time initialisation reaches Normal. The filter lists every action
     * handled in mWallPadNotifyBR, and mBrRegistered keeps the receiver registered only once
     * across re-initialisations.
     */
    private boolean Device_BrRegistration(){
    	DeviceLog("Device_BrRegistration - Start");

    	if( mDriver == null )
            return false;

		// 1. Action Name
        IntentFilter filter = new IntentFilter();
        filter.addAction("HOME_AUTOMATION_CALL");
		filter.addAction("HOME_AUTOMATION_CALL_OPTION");
        filter.addAction("HOME_AUTOMATION_EMERGENCY");
		filter.addAction("HOME_AUTOMATION_ETC");
		filter.addAction("HOME_AUTOMATION_CALL_STATUS");
        // This controller also broadcasts WALLPAD_NOTIFY itself, with KIND 1016, 1403 and 1027.
        // The receiver gets those too, and they fall into its default case.
        filter.addAction("WALLPAD_NOTIFY");
		filter.addAction( BR_MAIN_NOTI.ACNAME_MAIN_NOTI );

		// 2. BR Reg
        if( !mBrRegistered ){
            ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);
            mBrRegistered = true;
        }

		// 3. Log
		DeviceLog("Device_BrRegistration - OK");

		// 4. return true
    	return true;
    }
    
    @Override
    public void DeviceLog( String LogData ){
    	// Writes only when log_sw is false.
    	if( log_sw ) return;
    	Log.d(TAG,LogData);

    }
    

    /**
     * Runs for each registered broadcast. It only records requests in mDriver and sets PollingList
     * flags; all board traffic is left to the next do_ctr pass.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DeviceLog("Receive Notify BR [" + action +"]");
			
			// Broadcasts are dropped while the board is not initialised, including after a reboot
			// reply has set the status back to First. Requests made in that window are lost rather
			// than queued.
			if(mDriver.Polling.Status != PollingList.STATUS.Normal ){
				return;
			}

            if (action.equals("WALLPAD_NOTIFY")) {
                int kind = intent.getIntExtra("KIND", 0);
                // Each of the four security kinds is stored as the pending value itself. A second
                // kind that arrives before do_ctr sends the first one replaces it, and
                // MakeSecurityPacket later maps the kind to its own sub-code.
                switch (kind) {
                    case 1401:
						DeviceLog("NOTIFY_OUTGOING_RETURN");
						mDriver.Polling.setSecurityUpdate(1401);
                        break;

                    case 1034:
                        DeviceLog("NOTIFY_OUTGOINGSETTED");
                        mDriver.Polling.setSecurityUpdate(1034);
                    	break;

                    case 1402:
                        DeviceLog("NOTIFY_INGOING_RETURN");
                        mDriver.Polling.setSecurityUpdate(1402);
                    	break;

                    case 1400:
                        DeviceLog("NOTIFY_INGOINGSETTED");
                        mDriver.Polling.setSecurityUpdate(1400);
                    	break;

                    default:
                    	break;
                }
            }
			else if (action.equals(BR_MAIN_NOTI.ACNAME_MAIN_NOTI)) {
				int kind = intent.getIntExtra(BR_MAIN_NOTI.KIND, 0);

				// Only the down call schedules an elevator request; any other kind, including
				// CALL_ELEVATOR_UP, is ignored.
				switch( kind ){
					case BR_MAIN_NOTI.CALL_ELEVATOR_DOWN:
						DeviceLog("CALL_ELEVATOR_DOWN");
						mDriver.Polling.setElevatorUpdate(true);
						break;
				}
			}
			else if (action.equals("HOME_AUTOMATION_CALL")) {
				HomeAutomation_Call.Call_Info tempinfo = CallAPI.BR_Parsing( intent,"WallPadDevService" );
                if( tempinfo == null ){
					return;
				}
				// The device and call type are kept so that the channel-set step, which runs after
				// the call packet is sent, can pick its relay pattern. The packet itself is built
				// now, using the CallChannel and DongHoBCD values current at this moment.
				mDriver.JustBeforeSendRequest_Device = tempinfo.Type_Device;
				mDriver.JustBeforeSendRequest_TypeCall = tempinfo.Type_Call;
				mDriver.RequestType = RequestType_From_BR;
				mDriver.TempSendCallPacket = MakeCallPacket(tempinfo);
				mDriver.Polling.setCallBrUpdate(true);
				Log.d(TAG, "[CallAPI.BR_Parsing] mDriver.CallChannel : " + String.format("%02X ", mDriver.CallChannel));
			}
			else if (action.equals("HOME_AUTOMATION_CALL_OPTION")) {
				// Blocks new incoming-call announcements for the given number of seconds. For
				// example, 30 schedules RELEASE_BLOCK_NEWCALL on MainHandler after 30000 ms, while
				// 0 releases the block on the next main-loop pass.
				bBlockNewCall = intent.getBooleanExtra("BLOCK_NEWCALL", false);
				nBlockNewCallDuration = intent.getIntExtra("BLOCK_NEWCALL_RELEASESEC", 0);

				Log.d(TAG, "[CallAPI.BR_Parsing] BR [HOME_AUTOMATION_CALL_OPTION]"
												 + ", bBlockNewCall [" + bBlockNewCall + "]"
												 + ", nBlockNewCallDuration [" + nBlockNewCallDuration + "]");

				setBlockNewCall(bBlockNewCall);
				// The long factor keeps the millisecond value from overflowing int for large
				// durations.
				sendHandlerMsgDelayed(HANDLERMSG.RELEASE_BLOCK_NEWCALL, 0, 0, nBlockNewCallDuration * 1000L);
			}
			else if (action.equals("HOME_AUTOMATION_EMERGENCY")) {
				HomeAutomation_Emergency.Alarm_Info tempinfo = EmergencyAPI.BR_Parsing( intent );
				if( tempinfo == null ){
					return;
				}
				mDriver.SendAlarmInfo_Kind = tempinfo.Alarm_Kind;
				mDriver.SendAlarmInfo_Type = tempinfo.Alarm_Type;

				// An alarm is scheduled only when both kind and type are positive.
				// MakeEmergencyPacket then accepts only kinds 1 to 3 and types 1 to 5.
				if( mDriver.SendAlarmInfo_Kind > 0 && mDriver.SendAlarmInfo_Type > 0 ) {
					mDriver.Polling.setEmergencyUpdate(true);
				}
			}
			else if (action.equals("HOME_AUTOMATION_ETC")) {
				Log.i(TAG, "--------------------------------------------------");
				Log.i(TAG, "HomeAutomation_Etc.BR_ACTION_NAME");
				Log.i(TAG, "--------------------------------------------------");

				// TYPE 0 carries a lobby password and TYPE 1 a meter-reading request. A missing
				// TYPE gives -1, and that or any other value is ignored.
				int Type = intent.getIntExtra("TYPE", -1 );

				if( Type == 0 ){
					String pass = EtcAPI.BR_Parsing_Password( intent );
					if( pass == null ){
						return;
					}
					// Only the text is stored here. It is converted to BCD when
					// MakeLobbyPasswordPacket runs, and an empty password or one longer than four
					// characters drops the request at that point.
					mDriver.LobbyPassword = pass;
					mDriver.Polling.setPasswordUpdate(true);
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "BR_Parsing_Password Success");
					Log.i(TAG, "--------------------------------------------------");
				}
				else if( Type == 1 ){
					byte[] time = EtcAPI.BR_Parsing_RealMeter_request( intent );
					if( time == null ){
						return;
					}
					// MakeRealMeterRequestPacket reads indices 0 to 3 of this array and adds 0x30
					// to each.
					mDriver.RealMeterRequestTime = time;
					mDriver.Polling.setRealMeterUpdate(true);
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "BR_Parsing_RealMeter_request Success ");
					Log.i(TAG, "--------------------------------------------------");
				}
			}
			else if (action.equals("HOME_AUTOMATION_CALL_STATUS")) {
				Log.i(TAG, "--------------------------------------------------");
				Log.i(TAG, "HomeAutomation_Call_Status.BR_ACTION_NAME");
				Log.i(TAG, "--------------------------------------------------");

				// The field is overwritten even when parsing returns null. A null CallStatus
				// counts as idle in the busy checks of ProcCMD_GtoW.
				mDriver.CallStatus = CallStatusAPI.BR_Parsing( intent );
				if( mDriver.CallStatus == null ){
					return;
				}
				Log.i(TAG, "Call Status is changed");
				Log.i(TAG, "Type_Device :" + mDriver.CallStatus.Type_Device );
				Log.i(TAG, "Call Type_Call :" + mDriver.CallStatus.Type_Call );
				// Only a nonzero Type_Call is forwarded to CallAPI.
				if( mDriver.CallStatus.Type_Call != 0 )
					CallAPI.setCallStaus(mDriver.CallStatus.Type_Call);
			}
		}
	};

	/**
	 * Lets other code set the call status held by CallAPI directly, the same way the call-status
	 * broadcast does.
	 */
	public void setCallStaus(int ctr){
		CallAPI.setCallStaus(ctr);
	}

	/**
	 * Runs one pass of the polling state machine and always ends with a 100 ms sleep. In First and
	 * FirstTimeOut it retries initialisation on every pass. In Normal it either polls the sensors,
	 * when more than STATUS_SYNC_TICK ms have passed, or fetches one board message and then sends
	 * pending requests in a fixed order: call packet, channel set, elevator, security, emergency,
	 * lobby password and meter request.
	 */
	@Override
	protected void do_ctr(){
		DeviceLog("Polling Status " + mDriver.Polling.Status);

		if( mDriver.Polling.Status == PollingList.STATUS.First || mDriver.Polling.Status == PollingList.STATUS.FirstTimeOut ){
			if( mDriver.Polling.Status == PollingList.STATUS.First ){
				if( mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT ){
					mDriver.Polling.Status = PollingList.STATUS.FirstTimeOut;
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");

					// The init checker is released on timeout as well as on success.
					// Initialisation is still retried on later passes, but the try counter no
					// longer matters once the status is FirstTimeOut.
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}
			// A null result also covers the reboot reply, which resets the status to First. The
			// rest of initialisation then waits for the next pass.
			Info tempinfo = Send_GetBoardInfoRead();
			if( tempinfo != null ){
				mDriver.info = tempinfo;
				Log.i(TAG, tempinfo.ToDebugString());
				Sleep(100);
				//==============================
				if( Send_DongHo( mDriver.DongHoBCD ) ){
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "Send_DongHo OK");
					Log.i(TAG, "--------------------------------------------------");
				}
				Sleep(100);
				//==============================
				InOutDataSetData temp = Send_SensorOptionSet( true );
				if( temp != null ){
					if( mDriver.inOutDataSetData.Comp(temp) ){
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "Send_SensorOptionSet OK");
						Log.i(TAG, "--------------------------------------------------");
						mDriver.Polling.Status = PollingList.STATUS.Normal;

						ServiceMain.deviceInitChecker.Remove(DeviceName);
						// Registration happens after the status becomes Normal, so the receiver's
						// status check passes from the first broadcast onward.
						Device_BrRegistration();
					}
				}
			}
		}
		else if( mDriver.Polling.Status == PollingList.STATUS.Normal ){
			//==============================
        	//1. Check Normal Time Tick
        	//==============================
			long SinkTick = System.currentTimeMillis();
			// Math.abs also triggers a poll if the clock has moved backwards. StatusSinkTickReset
			// sets the tick to 0, which makes the next Normal pass poll at once.
			if( Math.abs(SinkTick-mDriver.Polling.StatusSinkTick) > STATUS_SYNC_TICK ){
				Sleep(100);
				
				// The tick is updated before the exchange, so a failed poll still waits a full
				// interval before the next one.
				mDriver.Polling.StatusSinkTick = SinkTick;
				Status_Sensor temp_sensor = Send_GetSensorStatus();
				if( temp_sensor == null ){
					Log.e(TAG, "Send_GetSensorStatus is null");
				}
				else{
					mDriver.status_sensor = temp_sensor;
					if(mDriver.status_sensor.Fire ) {
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "Fire Detect!!!");
						Log.i(TAG, "--------------------------------------------------");
					}
					
					if(mDriver.status_sensor.Gas){
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "GAS Detect!!!");
						Log.i(TAG, "--------------------------------------------------");
						try {
                            // Any exception while reading the status database skips the alert for
                            // this poll only.
                            WallpadStatusData BaseDB = new WallpadStatusData(ServiceMain.svcContext);
                            int alarm = BaseDB.GetAlarmStatus();
							int alarm_type = BaseDB.GetAlarmType();
							BaseDB.closeDB();

                            // The alert is suppressed only when the stored alarm status is 1 or 2
                            // and the alarm type is 2. For example, status 1 with type 1 still
                            // alerts. The alert repeats on every poll for as long as the Gas flag
                            // stays set.
                            if( (alarm!=1&&alarm!=2) || ((alarm==1||alarm==2)&&(alarm_type!=2)) )
							{
								Log.i(TAG, "[UpdateVariables] GasDetected - Send_AlertBR");
								Send_AlertBR(1);
							}
                        }catch( Exception e ){
                            Log.e( TAG, "[Exception Error] UpdateVariables - bFaultGasDetected" );
                            e.printStackTrace();
                        }
					}
					
					if(mDriver.status_sensor.Emergency){
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "Emergency Detect!!!");
						Log.i(TAG, "--------------------------------------------------");
						
						// Called on every poll while the Emergency flag is set. CallEmergencyApp
						// itself returns early when the manager-setting app is in front or the
						// alarm status is 1 or 2.
						CallEmergencyApp( true );
					}
				
				
					if(mDriver.status_sensor.Etc1){
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "Etc1 Detect!!!");
						Log.i(TAG, "--------------------------------------------------");
					}
					
					if(mDriver.status_sensor.Etc2){
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "Etc2 Detect!!!");
						Log.i(TAG, "--------------------------------------------------");
					}
				}
			}
			//==============================
        	//2. Message exchange
        	//==============================
			else{


				// Each message pass first pulls at most one board message, so incoming traffic is
				// handled before any pending request is sent in the same pass.
				byte[] temp_msg = Send_Get_HA_Message();
				if( temp_msg != null ){
					ProcCMD_GtoW(temp_msg);
				}
				//==============================
				byte[] temp_tx;
				//==============================
				//1. 호출 패킷 전송
				//==============================
				if( mDriver.Polling.getCallBrUpdate() ){
					Log.d(TAG, "[getCallBrUpdate] mDriver.CallChannel : " + String.format("%02X ", mDriver.CallChannel));
					temp_tx = mDriver.TempSendCallPacket;
					// A failed send keeps the flag set for a retry. ControlRetryCount is shared
					// with the channel-set step, and once it goes above 2 (the third failure
					// counted from either step) the call request is dropped.
					if( !Send_Set_HA_Message( temp_tx ) ){
				    	DeviceLog("[Send_Set_HA_Message] Send error");
				    	mDriver.Polling.ControlRetryCount++;
				    	if (mDriver.Polling.ControlRetryCount > 2){
				    		mDriver.Polling.ResetControlRetryCount();
				    		mDriver.Polling.setCallBrUpdate(false);
						}
					}
					else{
						// Success hands over to the channel-set step, which runs later in this
						// same pass.
						mDriver.Polling.setCallBrUpdate(false);
						mDriver.Polling.setChannelSetUpdate(true);
					}
					
					Sleep(100);
				}
				//==============================
				//2. 채널셋팅
				//==============================
				if( mDriver.Polling.getChannelSetUpdate() == true ){
					// Picks the relay pattern. Board-originated requests use the stored HA device
					// and type, and local ones map the remembered device/type pair. A local pair
					// with no case below leaves IsSendOK true, so the flag clears without any
					// relay command being sent.
					boolean IsSendOK = true;
					if( mDriver.RequestType == RequestType_From_HomeAuto ) {
						IsSendOK = SetCallChannel(mDriver.ReqeustFromHA_Device, mDriver.ReqeustFromHA_CallType, mDriver.CallChannel);
					} else if( mDriver.RequestType == RequestType_From_BR ) {
						switch( mDriver.JustBeforeSendRequest_Device ){
							case 1:
								switch( mDriver.JustBeforeSendRequest_TypeCall ){
									case 4:
										IsSendOK = SetCallChannel( 1, 4, mDriver.CallChannel );
										break;
									case 6:
										IsSendOK = SetCallChannel( 1, 6, mDriver.CallChannel );
										break;
								}
								break;
							case 2:
								switch( mDriver.JustBeforeSendRequest_TypeCall ){
									case 2:
										// Device 2 passes channel 1, but SetCallChannel neither
										// checks nor uses the channel for device 2.
										IsSendOK = SetCallChannel( 2, 2, (byte)0x01 );
										break;
									case 4:
										IsSendOK = SetCallChannel( 2, 4, (byte)0x01 );
										break;
									case 6:
										IsSendOK = SetCallChannel( 2, 6, (byte)0x01 );
										break;
								}
								break;
							case 3:
								switch( mDriver.JustBeforeSendRequest_TypeCall ){
									case 4:
										IsSendOK = SetCallChannel( 3, 4, mDriver.CallChannel );
										break;
									case 6:
										IsSendOK = SetCallChannel( 3, 6, mDriver.CallChannel );
										break;
								}
								break;
						}
					} else {
						// RequestType NONE counts as a failure, so a flag with no request behind
						// it is cleared through the retry counter after three passes.
						IsSendOK = false;
					}
					
					
					if( IsSendOK == true ){
						// On success the request origin is cleared, so a later channel-set flag
						// does not reuse it.
						mDriver.Polling.setChannelSetUpdate(false);
						if( mDriver.RequestType == RequestType_From_HomeAuto ){
							mDriver.ReqeustFromHA_Device = 0;
							mDriver.ReqeustFromHA_CallType = 0;
						}
						mDriver.RequestType = RequestType_From_NONE;
					}
					else{
						DeviceLog("[SetCallChannel] mDriver.RequestType : " + mDriver.RequestType);
						DeviceLog("[SetCallChannel] mDriver.ReqeustFromHA_Device : " + mDriver.ReqeustFromHA_Device);
						DeviceLog("[SetCallChannel] mDriver.ReqeustFromHA_CallType : " + mDriver.ReqeustFromHA_CallType);
						DeviceLog("[SetCallChannel] Error");
						mDriver.Polling.ControlRetryCount++;
				    	if (mDriver.Polling.ControlRetryCount > 2){
				    		mDriver.Polling.ResetControlRetryCount();
				    		mDriver.Polling.setChannelSetUpdate(false);
						}
					}

					Sleep(100);
				}
				//==============================
				//3. 엘리베이터 셋팅
				//==============================
				if( mDriver.Polling.getElevatorUpdate() == true ){
					// The flag is cleared before sending, so a failed elevator request is not
					// retried.
					mDriver.Polling.setElevatorUpdate(false);
					if( !Send_SetElevator() ){
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "Send_SetElevator is false!!!");
						Log.i(TAG, "--------------------------------------------------");
					}
					Sleep(100);
				}

				//==============================
				//4. 방범 상태 전송
				//==============================
				if( mDriver.Polling.getSecurityUpdate() != 0 ){
					// getSecurityUpdate holds the broadcast kind, for example 1034. The flag is
					// cleared only when a packet could be built, and then whether or not the send
					// succeeds.
					temp_tx = MakeSecurityPacket( mDriver.Polling.getSecurityUpdate() );
					if( temp_tx != null ) {
						mDriver.Polling.setSecurityUpdate(0);
						if (!Send_Set_HA_Message(temp_tx)) {
							DeviceLog("[Send_Set_HA_Message] Send error");
						}
						Sleep(100);
					}
				}

				//==============================
				//5. 비상 전송
				//==============================
				if( mDriver.Polling.getEmergencyUpdate() ){
					// The flag is cleared only when MakeEmergencyPacket returns a packet;
					// otherwise the packet is built again on later passes.
					temp_tx = MakeEmergencyPacket();
					if( temp_tx != null ) {
						mDriver.Polling.setEmergencyUpdate(false);
						if (!Send_Set_HA_Message(temp_tx)) {
							DeviceLog("[Send_Set_HA_Message] Send error");
						}
						Sleep(100);
					}
				}

				//==============================
				//6. 로비 비밀번호 전송
				//==============================
				if( mDriver.Polling.getPasswordUpdate() ){
					DeviceLog("[getPasswordUpdate] is true");
					// Cleared first, so a missing or unusable password drops the request instead
					// of retrying it.
					mDriver.Polling.setPasswordUpdate(false);
					if( mDriver.LobbyPassword != null ) {
						temp_tx = MakeLobbyPasswordPacket();
						if( temp_tx != null ) {
							if (!Send_Set_HA_Message(temp_tx)) {
								DeviceLog("[Send_Set_HA_Message] Send error");
							}
							Sleep(100);
						}
					}
				}

				//==============================
				//7. 실시간 검침 요청
				//==============================
				if( mDriver.Polling.getRealMeterUpdate() ){
					DeviceLog("[getRealMeterUpdate] is true");
					// Cleared first, so a missing request time or a failed send drops the meter
					// request.
					mDriver.Polling.setRealMeterUpdate(false);
					if( mDriver.RealMeterRequestTime != null ) {
						temp_tx = MakeRealMeterRequestPacket();
						if( temp_tx != null ) {
							if (!Send_Set_HA_Message(temp_tx)) {
								DeviceLog("[Send_Set_HA_Message] Send error");
							}
							Sleep(100);
						}
					}
				}
			}
		}
		else{
			// Any other status, such as Control, discards all state and rebuilds the Driver. The
			// new Driver reloads DongHoBCD and restarts at First.
			mDriver = new Driver();
		}
		// Paces the loop; most individual exchanges above are also followed by their own 100 ms
		// sleep.
		Sleep(100);
	}

	/**
	 * Answers manager queries. GetVer reads the board live and returns SUCCESS followed by
	 * main.sub/year.month.day/protocol, with the year offset by 2000. GetSensor returns the cached
	 * now-values from the last poll. A parse failure gives FAIL;-2, no data gives FAIL;-111 and
	 * any other command UNKNOWNCMD; the result is both stored in ctrData.retVal and returned.
	 */
	@Override
	protected String do_ctrEmm( DeviceCtrSHMem ctrData ){
        //----------------------------------------------------
        // 1. Log
        //----------------------------------------------------
		DeviceLog("[do_ctrEmm] Start");
		DeviceLog("cmd    : "+ctrData.cmd);
		DeviceLog("StrArg : "+ctrData.StrArg);

        //----------------------------------------------------
        // 2. Check parameter
        //----------------------------------------------------
		CtrDevFormat fmt = GetCtrDevParamParsing(ctrData.StrArg, 5);
		// Any nonzero ret from GetCtrDevParamParsing is treated as a bad argument, and no board
		// traffic follows.
		if( fmt.ret != 0 ){
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + fmt.ret + ")");
			ctrData.retVal = "FAIL;-2";
			return "FAIL;-2";
		}

		if( fmt.CmdStr.equals("GetVer") ) {
			Info temp = Send_GetBoardInfoRead();
			if( temp != null ) {
				String str = new String();
				ctrData.retVal = "SUCCESS;" + temp.ToDebugStringForManageSetting();
			}
			else{
				ctrData.retVal = String.format("FAIL;%d",-111);
			}
			return ctrData.retVal;
		}
        else if(fmt.CmdStr.equals("GetSensor")){
			// status_sensor is created with the Driver, so before the first poll this reports all
			// now-values as false.
			if( mDriver.status_sensor != null ) {
				String str = new String();
				ctrData.retVal = "SUCCESS;" + mDriver.status_sensor.ToDebugStringForManageSetting();
			}
			else{
				ctrData.retVal = String.format("FAIL;%d",-111);
			}
			return ctrData.retVal;
		}
		else{
			ctrData.retVal = "UNKNOWNCMD";
			return ctrData.retVal;
		}
	}

	//====================================================================================
	//====================================================================================

	private Info Send_GetBoardInfoRead(){
		//====================================================================================
		//1. tx
		//====================================================================================
		DeviceLog("[Send_GetBoardInfoRead] Start");
		//====================================================================================
		//2. tx and rx
		//====================================================================================
		byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.DEVICE_INFO, null );
		//====================================================================================
		//3. Rx Data Check
		//====================================================================================
		boolean parsing_error = false;

		// Asks the board for its identity with no payload and expects an 8-byte reply: firmware
		// main, sub, year, month and day, then protocol main and sub, then vendor. Bytes 3, 4 and
		// 7 must fall in 1..12, 1..31 and 1..3. Any other shape or range returns null and reports
		// false to AddDoCount.
		if( temp == null ){
			DeviceLog("[Send_GetBoardInfoRead] Reply is null");
			parsing_error = true;
		}
		// a single 0x84 byte means the board has rebooted
		else if( temp.length == 1 && temp[0] == (byte)0x84 ){
            Log.i(TAG, "[Send_GetBoardInfoRead] Device ReBoot Detect!!!");
            // Unlike the message parsers, this path does not set ReBootDetect. It reports true to
            // AddDoCount and returns null, so do_ctr restarts initialisation on its next pass.
            mDriver.Polling.Status = PollingList.STATUS.First;
            mDriver.Polling.StatusSinkTickReset();
            AddDoCount(true);
            return null;
        }
		else if( temp.length != 8 ){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply.length  fail ... " + temp.length  );
			parsing_error = true;
		}
		else if( temp[3] < 1 || temp[3] > 12 ){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[3]  Out of Range !!! " + String.format("0x%02X", temp[3])  );
			parsing_error = true;
		}
		else if( temp[4] < 1 || temp[4] > 31 ){
			Log.w(TAG, "[Send_GetBoardInfoRead] Reply[4]  Out of Range !!! " + String.format("0x%02X", temp[4])  );
			parsing_error = true;
		}
        else if( temp[7] < 1 || temp[7] > 3 ){
            Log.w(TAG, "[Send_GetBoardInfoRead] Reply[7]  Out of Range !!! " + String.format("0x%02X", temp[7])  );
            parsing_error = true;
        }
		//====================================================================================
		//4. error check
		//====================================================================================		
		if( parsing_error == true ){
			AddDoCount(false);
			return null;
		}
		//====================================================================================
		//5. Rx Data Parsing
		//====================================================================================	
		AddDoCount(true);

		Info temp_info = new Info();

		temp_info.FwVer_Main = temp[0];
		temp_info.FwVer_Sub = temp[1];
		temp_info.FwVer_Year = temp[2];
		temp_info.FwVer_Month = temp[3];
		temp_info.FwVer_Day = temp[4];
		temp_info.ProtocolVer_Main = temp[5];
		temp_info.ProtocolVer_Sub = temp[6];
        temp_info.Vender = temp[7];

		return temp_info;
	}

	/**
	 * Sends the 5-byte address update: a flag of 1 followed by the four DongHoBCD bytes. For
	 * example, dong 101 and ho 1203 give 01 01 01 12 03. It returns true for any non-null reply,
	 * but only a 5-byte reply is reported to AddDoCount as a success.
	 */
	private boolean Send_DongHo( byte[] DongHoBCD ){
		//====================================================================================
		//1. tx
		//====================================================================================
		DeviceLog("[Send_DongHo] Start");
		//====================================================================================
		//2. tx and rx
		//====================================================================================
		byte[] temp_tx = new byte[5];
		temp_tx[0] = (byte)0x00;
		temp_tx[1] = (byte)0xFF;
		temp_tx[2] = (byte)0xFF;
		temp_tx[3] = (byte)0xFF;
		temp_tx[4] = (byte)0xFF;
		//====================================================================================
		//1. Data Check
		//====================================================================================
		if( DongHoBCD == null ) return false;

		temp_tx[0] = 1; //동호 변경 표시 TRUE
		temp_tx[1] = DongHoBCD[0];
		temp_tx[2] = DongHoBCD[1];
		temp_tx[3] = DongHoBCD[2];
		temp_tx[4] = DongHoBCD[3];
		//====================================================================================
		//2. tx
		//====================================================================================
		byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.SET_DONGHO_INFO, temp_tx );
		//====================================================================================
		//3. Rx Data Check
		//====================================================================================
		if( temp == null ){
			DeviceLog("[Send_DongHo] Reply is null");
			// A ReBootDetect flag left set by an earlier Parsing_* call turns this null reply into
			// a success report, and the flag is cleared.
			if( mDriver.Polling.ReBootDetect ) {
		        mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);
	                
			}
			else{
				AddDoCount(false);
			}
			return false;
		}
		if( temp.length == 5 )
		{
			AddDoCount(true);
		}

		return true;
	}

	/**
	 * Sends one wallpad-to-board packet built by a Make* method. It returns true for any reply
	 * other than null or the single 0x84 byte, and does not check the reply content. On a reboot
	 * reply Parsing_Set_Message sets ReBootDetect; this method then clears it and reports true to
	 * AddDoCount instead of false.
	 */
	private boolean Send_Set_HA_Message( byte[] tx ){
		//====================================================================================
		//1. tx
		//====================================================================================
		DeviceLog("[Send_Set_HA_Message] Start");
		//====================================================================================
		//2. tx and rx
		//====================================================================================
		byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.WALL_CMD__SET__HOMEAUTO_WtoG_MESSAGE, tx );
		//====================================================================================
		//3. Rx Data Check
		//====================================================================================
		byte[] temp_info = Parsing_Set_Message( temp );
		//====================================================================================
		//4. return value -> null == error
		//====================================================================================
		if( temp_info == null ){
			DeviceLog("[Send_Set_HA_Message] Reply is null");
			if( mDriver.Polling.ReBootDetect ) {
		        mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);
	                
			}
			else{
				AddDoCount(false);
			}
			return false;
		}
		AddDoCount(true);
		return true;
	}

	/**
	 * Polls the board for one board-to-wallpad message, with no payload. It returns the raw reply,
	 * including a 1-byte reply, which ProcCMD_GtoW treats as no message. Reboot handling is the
	 * same as in Send_Set_HA_Message.
	 */
	private byte[] Send_Get_HA_Message(){
    	//====================================================================================
    	//1. tx
    	//====================================================================================      	
    	DeviceLog("[Send_Get_HA_Message] Start");
    	//====================================================================================
    	//2. tx and rx    	      	 
        byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.WALL_CMD__SET__HOMEAUTO_GtoW_MESSAGE, null );
    	//====================================================================================
    	//3. Rx Data Check
    	//==============================================================   
        byte[] temp_info = Parsing_Get_Message(temp);
    	//====================================================================================    
    	//4. return value -> null == error 
    	//====================================================================================
        if( temp_info == null ){
           	DeviceLog("[Send_Get_HA_Message] Reply is null");
            if( mDriver.Polling.ReBootDetect ) {
   	            mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);
	                
            }
            else{
            	AddDoCount(false);
            }
            return null;
        }
    	AddDoCount(true);
    	return temp_info;
	}
	
	/**
	 * Sends a 4-byte relay pattern from SetCallChannel and returns the parsed channel state. It
	 * returns null when there is no reply, on a reboot reply, or when the echo is out of range.
	 */
	private Status_Channel Send_ChannelSet( byte[] tx_temp ){
		//====================================================================================
		//1. tx
		//====================================================================================
		DeviceLog("[Send_ChannelSet] Start");
		//====================================================================================
		//2. tx and rx
		//====================================================================================
		byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.WALL_CMD__SET__RELAY, tx_temp );
		//====================================================================================
		//3. Rx Data Check
		//====================================================================================
		Status_Channel temp_channelset = Parsing_ChannelSet( temp );
		//====================================================================================
		//4. return value -> null == error
		//====================================================================================
		if( temp_channelset == null ){
			DeviceLog("[Send_ChannelSet] Reply is null");
			if( mDriver.Polling.ReBootDetect ) {
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);
			}
			else{
				AddDoCount(false);
			}
			return null;
		}
		AddDoCount(true);
		return temp_channelset;
	}

	/**
	 * Sends the 21-byte option block from inOutDataSetData.Output and returns the board's echo,
	 * parsed into a new InOutDataSetData; IsFirst sets byte 0 to 1. A reply of any length other
	 * than 21 returns null without a report to AddDoCount.
	 */
	private InOutDataSetData Send_SensorOptionSet( boolean IsFirst ){
    	//====================================================================================
    	//1. tx
    	//====================================================================================      	
    	DeviceLog("[Send_SensorOptionSet] Start");

		//====================================================================================
		//1. Data Check
		//====================================================================================
		byte[] temp_tx = mDriver.inOutDataSetData.Output(IsFirst);
		if( temp_tx == null ) return null;

    	//====================================================================================
    	//2. tx and rx    	      	 
        byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.WALL_CMD__SET__SENSOR_OPTION, temp_tx );
    	//====================================================================================
    	//3. Rx Data Check
    	//==============================================================   
        if( temp == null ){
           	DeviceLog("[Send_DongHo] Reply is null");
            if( mDriver.Polling.ReBootDetect ){
		        mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);	                
            }
            else{
            	AddDoCount(false);
            }
            return null;
        }
        if( temp.length == 21 ){
        	AddDoCount(true);
        	InOutDataSetData info = new InOutDataSetData();
			if( info.Input( temp ) ) {
				return info;
			}
			else{
				Log.e(TAG, "TempInOutDataSetData Input is Error!!!!");
			}
        }
    	return null;
	}


	/**
	 * Sends the previously latched flags from getByte as a 1-byte payload and expects a 4-byte
	 * reply. Byte 0 is the new latched flag set, bit 0 of byte 1 the elevator flag and byte 3 the
	 * now-value flags; byte 2 is not read. Other reply lengths return null without a report to
	 * AddDoCount.
	 */
	private Status_Sensor Send_GetSensorStatus(){
		//====================================================================================
		//1. tx
		//====================================================================================
		DeviceLog("[Send_GetSensorStatus] Start");
		//====================================================================================
		//2. tx and rx
		//====================================================================================
		byte[] temp_tx = new byte[1];
		// The Status_Sensor constructor clears every flag, so the first poll after a new Driver
		// sends 0x00.
		temp_tx[0] = mDriver.status_sensor.getByte();
		byte[] temp = SendNRead_Variable( DEVICE_ADDRESS, CMDList.Req.WALL_CMD__GET__SENSOR, temp_tx );
		Status_Sensor temp_sensor = null;
		//====================================================================================
		//3. Rx Data Check
		//====================================================================================
		if( temp == null ){
			DeviceLog("[Send_GetSensorStatus] Reply is null");
			if( mDriver.Polling.ReBootDetect ) {
				mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);
	                
			}
			else{
				AddDoCount(false);
			}
			return null;
		}
		if( temp.length == 4 ){
			AddDoCount(true);
			temp_sensor = new Status_Sensor();
			temp_sensor.setByte(temp[0]);
			if( (temp[1] >> 0 & 0x01) == 0x01 ){
				temp_sensor.Elevator = true;
			}
			else{
				temp_sensor.Elevator = false;
			}
			temp_sensor.setByte_NowValue(temp[3]);
		}
		return temp_sensor;
	}

	/**
	 * Sends the fixed 2-byte payload 01 8A and succeeds only when the reply is 2 bytes long.
	 */
	private boolean Send_SetElevator(){
		//====================================================================================
		//1. tx
		//====================================================================================
		DeviceLog("[Send_SetElevator] Start");
		//====================================================================================
		//2. tx and rx
		//====================================================================================
		byte[] ret = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.WALL_CMD__SET__ELEVATOR_SEND, new byte[]{0x01,(byte)0x8A});
		//====================================================================================
		//3. Rx Data Check
		//====================================================================================
		if( ret == null )
		{
			DeviceLog("[Send_SetElevator] Reply is null");
			if( mDriver.Polling.ReBootDetect ) {
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);
			}
			else{
				AddDoCount(false);
			}
			return false;
		}

		if( ret.length == 2 )
		{
			AddDoCount(true);
			return true;
		}
		return false;
	}

	//=======================================
	//=======================================
	private byte[] Parsing_Set_Message( byte[] temp ){
        //====================================================================================
		//1. error check
		//====================================================================================
		if( temp == null ){
			// Returns the reply unchanged unless it is null or the single byte 0x84. The reboot
			// byte resets polling to First, zeroes the sync tick so the next Normal pass polls
			// sensors at once, and sets ReBootDetect for the calling Send_* method.
			DeviceLog("[Parsing_Set_Message] Reply is null");
			return null;
		}
		else if( temp.length == 1 && temp[0] == (byte)0x84 ){
            Log.i(TAG, "[Parsing_Set_Message] Device ReBoot Detect!!!");
            mDriver.Polling.Status = PollingList.STATUS.First;
            mDriver.Polling.StatusSinkTickReset();
            mDriver.Polling.ReBootDetect = true;
            return null;
        }
		//====================================================================================
		//5. Rx Data Parsing
		//====================================================================================			
        return temp;
	}

    /**
     * Applies the same checks as Parsing_Set_Message to the replies of the message poll.
     */
    private byte[] Parsing_Get_Message( byte[] temp ){	
        //====================================================================================
		//1. error check
		//====================================================================================
		if( temp == null ){
			DeviceLog("[Parsing_Get_Message] Reply is null");
			return null;
		}
		else if( temp.length == 1 && temp[0] == (byte)0x84 ){
            Log.i(TAG, "[Send_Get_HA_Message] Device ReBoot Detect!!!");
            mDriver.Polling.Status = PollingList.STATUS.First;
            mDriver.Polling.StatusSinkTickReset();
            mDriver.Polling.ReBootDetect = true;
            return null;
        }
		//====================================================================================
		//5. Rx Data Parsing
		//====================================================================================			
        return temp;
	}

	/**
	 * Checks the 4-byte relay echo. D0 must be 0..4, D1 and D2 0..1, and D3 0..200, each also
	 * allowing 0xFF. The explicit 0xFF test is needed because a signed 0xFF reads as -1, or as 255
	 * after getInt, and would fail the range. A single byte other than 0x84 and any other length
	 * return null.
	 */
	private Status_Channel Parsing_ChannelSet( byte[] temp ){
        //====================================================================================
		//1. error check
		//====================================================================================
        Status_Channel temp_channelset = null;
	
		if( temp == null ){
			DeviceLog("[Parsing_ChannelSet] Reply is null");
			return null;
		}
		else if( temp.length == 1 ){
            if( temp[0] == (byte)0x84 ){
                Log.i(TAG, "[Send_Get_HA_Message] Device ReBoot Detect!!!");
                mDriver.Polling.Status = PollingList.STATUS.First;
                mDriver.Polling.StatusSinkTickReset();
                mDriver.Polling.ReBootDetect = true;
                return null;
            }
        }
        else if( temp.length == 4 ){
			if( !( temp[0] >= 0x00 && temp[0] <= 0x04 ) && temp[0] != (byte)0xFF ){
				Log.w(TAG, "[Parsing_ChannelSet] D0:voice  Out of Range !!! " + String.format("0x%02X", temp[0])  );
				return null;
			}
			if( !( temp[1] >= 0x00 && temp[1] <= 0x01 ) && temp[1] != (byte)0xFF ){
				Log.w(TAG, "[Parsing_ChannelSet] D1:video  Out of Range !!! " + String.format("0x%02X", temp[1])  );
				return null;
			}
			if( !( temp[2] >= 0x00 && temp[2] <= 0x01 ) && temp[2] != (byte)0xFF ){
				Log.w(TAG, "[Parsing_ChannelSet] D2:auto disconnect Out of Range !!! " + String.format("0x%02X", temp[2])  );
				return null;
			}

			int num = getInt(temp[3]);
			if( !( num >= 0x00 && num <=200) && temp[3] != (byte)0xFF ){
				Log.w(TAG, "[Parsing_ChannelSet] D3:auto disconnect time Out of Range !!! " + String.format("0x%02X", temp[3])  );
				return null;
			}
			//=========================
			temp_channelset = new Status_Channel();
			//=========================
			switch( temp[0] ){
				case 0:
					temp_channelset.voice_1 = false;
					temp_channelset.voice_2 = false;
					temp_channelset.voice_3 = false;
					temp_channelset.lobby_voice = false;
					break;
					
				case 1:
					temp_channelset.voice_1 = true;
					temp_channelset.voice_2 = false;
					temp_channelset.voice_3 = false;
					temp_channelset.lobby_voice = false;
					break;
					
				case 2:
					temp_channelset.voice_1 = false;
					temp_channelset.voice_2 = true;
					temp_channelset.voice_3 = false;
					temp_channelset.lobby_voice = false;
					break;
					
				case 3:
					temp_channelset.voice_1 = false;
					temp_channelset.voice_2 = false;
					temp_channelset.voice_3 = true;
					temp_channelset.lobby_voice = false;
					break;
					
				case 4:
					temp_channelset.voice_1 = false;
					temp_channelset.voice_2 = false;
					temp_channelset.voice_3 = false;
					temp_channelset.lobby_voice = true;
					break;
			}

			// A value of 0xFF in D1 leaves lobby_video false.
			switch( temp[1] ){
				case 0:
					temp_channelset.lobby_video = false;
					break;
				
				case 1:
					temp_channelset.lobby_video = true;
					break;	
			}

		}
		//====================================================================================
		//5. Rx Data Parsing
		//====================================================================================			
        return temp_channelset;
	}

	/**
	 * Replaces mDriver.status_channel with the new state only when one of the five flags differs,
	 * logs the old and new states, and returns whether anything changed.
	 */
	private boolean UpdateVariables_channel( Status_Channel temp ){
		// structure 일치 유무 확인
		boolean IsChaned = false;
		
		if( mDriver.status_channel.voice_1 != temp.voice_1 ) 			IsChaned = true;
		if( mDriver.status_channel.voice_2 != temp.voice_2 ) 			IsChaned = true;
		if( mDriver.status_channel.voice_3 != temp.voice_3 ) 			IsChaned = true;
		if( mDriver.status_channel.lobby_voice != temp.lobby_voice ) 	IsChaned = true;
		if( mDriver.status_channel.lobby_video != temp.lobby_video ) 	IsChaned = true;
		
		if( IsChaned == true ){
			DeviceLog("UpdateVariables Status Changed!!!");
			DeviceLog( mDriver.status_channel.ToDebugString("OLD") );
			DeviceLog( temp.ToDebugString("NEW") );
			mDriver.status_channel = temp;
		}
		
		return IsChaned;
	}

	
	//====================================================================================
	//====================================================================================
	//====================================================================================
	//====================================================================================
	
	private byte[] getPassword_BCD( String pass ){
		// Packs a string of 1 to 4 characters into two packed-BCD bytes, right-aligned with
		// leading zeros. For example, "12" becomes ASCII 30 30 31 32 and then 00 12. Each
		// character contributes (c - 0x30) & 0x0F. Any other length returns null.
		if( pass == null ) return null;
		try {
			byte[] temp = {0, 0};
			byte[] temp_ascii = {0x30, 0x30, 0x30, 0x30};
			byte[] temp_pass = pass.getBytes();

			int temp_i = 0;
			int count = 0;
			switch( temp_pass.length ){
				case 1:
					temp_i = 3;
					break;
				case 2:
					temp_i = 2;
					break;
				case 3:
					temp_i = 1;
					break;
				case 4:
					temp_i = 0;
					break;
				default:
					return null;
			}
			{ // right-align the digits, leading '0' padding
				int ii = temp_i;
				for (; ii < 4; ii++, count++) {

					temp_ascii[ii] = temp_pass[count];
				}
			}
			// BCD 변환
			temp[0]  = (byte)( ((temp_ascii[0]-0x30 & 0x0F) << 4) & 0xF0 );
			temp[0] |= (byte)( ((temp_ascii[1]-0x30 & 0x0F) << 0) & 0x0F );

			temp[1]  = (byte)( ((temp_ascii[2]-0x30 & 0x0F) << 4) & 0xF0 );
			temp[1] |= (byte)( ((temp_ascii[3]-0x30 & 0x0F) << 0) & 0x0F );

			return temp;
		}
		catch( Exception e ){
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * Encodes dong and ho as two packed-BCD bytes each, every part right-aligned to four digits.
	 * For example, dong "101" and ho "1203" give 01 01 12 03. A null string, an empty one or one
	 * longer than four characters returns null, as does any exception.
	 */
	private byte[] getDongHo_BCD( String Dong, String Ho ){
		if( Dong == null || Ho == null ) return null;
		try {
			byte[] temp = {0, 0, 0, 0};
			byte[] temp_ascii = {0x30, 0x30, 0x30, 0x30};
			byte[] temp_pass = Dong.getBytes();

			int temp_i = 0;
			int count = 0;
			if (temp_pass == null) {
				return null;
			}

			switch (temp_pass.length) // Dong length check
			{
				case 1:
					temp_i = 3;
					break;
				case 2:
					temp_i = 2;
					break;
				case 3:
					temp_i = 1;
					break;
				case 4:
					temp_i = 0;
					break;
				default:
					return null;
			}

			for (int ii = temp_i; ii < 4; ii++, count++) { // right-align the digits
				temp_ascii[ii] = temp_pass[count];
			}
			// BCD 변환
			temp[0]  = (byte)( ((temp_ascii[0]-0x30 & 0x0F) << 4) & 0xF0 );
			temp[0] |= (byte)( ((temp_ascii[1]-0x30 & 0x0F) << 0) & 0x0F );

			temp[1]  = (byte)( ((temp_ascii[2]-0x30 & 0x0F) << 4) & 0xF0 );
			temp[1] |= (byte)( ((temp_ascii[3]-0x30 & 0x0F) << 0) & 0x0F );

			//=======================================
			//2. Ho Change
			//=======================================
			// Ascii 변환
			temp_ascii[0] = 0x30;
			temp_ascii[1] = 0x30;
			temp_ascii[2] = 0x30;
			temp_ascii[3] = 0x30;
			temp_pass = Ho.getBytes();

			if (temp_pass == null) {
				return null;
			}

			switch (temp_pass.length) // Ho length check
			{
				case 1:
					temp_i = 3;
					break;
				case 2:
					temp_i = 2;
					break;
				case 3:
					temp_i = 1;
					break;
				case 4:
					temp_i = 0;
					break;
				default:
					return null;
			}
			// count restarts for the second string, and the switch above has already set temp_i
			// again for its length.
			count = 0;
			for (int ii = temp_i; ii < 4; ii++, count++) { // right-align the digits
				temp_ascii[ii] = temp_pass[count];
			}
			temp[2] = (byte) (((temp_ascii[0] - 0x30 & 0x0F) << 4) & 0xF0);
			temp[2] |= (byte) (((temp_ascii[1] - 0x30 & 0x0F) << 0) & 0x0F);

			temp[3] = (byte) (((temp_ascii[2] - 0x30 & 0x0F) << 4) & 0xF0);
			temp[3] |= (byte) (((temp_ascii[3] - 0x30 & 0x0F) << 0) & 0x0F);

			return temp;
		} catch( Exception e ){
			Log.e( TAG, "[getDongHo_BCD] - [Exception Error] ");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Places a two-digit number as one packed-BCD byte at index 2 of a 4-byte identifier. For
	 * example, 23 splits into tens 2 and units 3, giving 00 00 23 00.
	 */
	private byte[] getGuardID( int id ){
		byte[] temp = {0,0,0,0};
		if( id > 99 && id < 0 ){
			Log.e( TAG, "getGuardID is Wrong: "+id  );
			return null;
		}
		try {
			byte temp1 = (byte) (id / 10);
			Log.i( TAG, "1 "+String.format("0x%02X", temp1)  );
			byte temp2 = (byte) (id - (temp1 * 10));
			Log.i( TAG, "2 "+String.format("0x%02X", temp2)  );

			temp1 = (byte) (temp1 << 4);
			Log.i( TAG, "3 "+String.format("0x%02X", temp1)  );
			temp[2] = (byte) (temp1 | temp2);
			Log.i( TAG, "4 "+String.format("0x%02X", temp[2])  );

			return temp;

		} catch( Exception e ){
			return null;
		}
	}

	/**
	 * Builds the 18-byte security notice. The layout is header 3, 16, 0xA5, 0x02, then command
	 * 'C', then a sub-code mapped from the broadcast kind (1034 to 1, 1401 to 2, 1400 to 3, 1402
	 * to 4). Four zero bytes, the own DongHoBCD, two zero bytes, the checksum and a trailing 3
	 * follow. Type 0 and any other kind return null.
	 */
	public byte[] MakeSecurityPacket( int type ) {
		if( type == 0 ) return null;

		int count = 0;
		byte[] temp_tx = new byte[18];
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = 'C';
        switch( type ) {
            case 1401:
				DeviceLog("[MakeSecurityPacket] NOTIFY_OUTGOING_RETURN");
                temp_tx[count++] = 2;
                break;
            case 1034:
                DeviceLog("[MakeSecurityPacket] NOTIFY_OUTGOINGSETTED");
                temp_tx[count++] = 1;
                break;
            case 1402:
                DeviceLog("[MakeSecurityPacket] NOTIFY_INGOING_RETURN");
                temp_tx[count++] = 4;
                break;
            case 1400:
                DeviceLog("[MakeSecurityPacket] NOTIFY_INGOINGSETTED");
                temp_tx[count++] = 3;
                break;

            default:
                return null;
        }

		try{
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
		}catch( Exception e ){
			e.printStackTrace();
		}
		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Builds the 18-byte alarm message with command 'A'. Byte 5 is SendAlarmInfo_Kind (1 to 3),
	 * bytes 10..13 are the own DongHoBCD and byte 14 is SendAlarmInfo_Type (1 to 5). Any other
	 * kind or type returns null.
	 */
	public byte[] MakeEmergencyPacket(  ) {
		int count = 0;
		byte[] temp_tx = new byte[18];
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = 'A';
        switch( mDriver.SendAlarmInfo_Kind ) {
            case 1:
                DeviceLog("[MakeEmergencyPacket] ALARM_KIND_FIRE");
                temp_tx[count++] = 1;
                break;
            case 2:
                DeviceLog("[MakeEmergencyPacket] ALARM_KIND_STOP");
                temp_tx[count++] = 2;
                break;

            case 3:
                DeviceLog("[MakeEmergencyPacket] ALARM_KIND_RETURN");
                temp_tx[count++] = 3;
                break;

            default:
                return null;
        }

		try{
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];

            switch( mDriver.SendAlarmInfo_Type ) {
                case 1:
					DeviceLog("[MakeEmergencyPacket] ALARM_TYPE_FIRE");
                    temp_tx[count++] = 1;
                    break;

                case 2:
					DeviceLog("[MakeEmergencyPacket] ALARM_TYPE_GAS");
                    temp_tx[count++] = 2;
                    break;

                case 3:
					DeviceLog("[MakeEmergencyPacket] ALARM_TYPE_EMERGENCY_BT");
                    temp_tx[count++] = 3;
                    break;

                case 4:
					DeviceLog("[MakeEmergencyPacket] ALARM_TYPE_INVATION1");
                    temp_tx[count++] = 4;
                    break;

                case 5:
					DeviceLog("[MakeEmergencyPacket] ALARM_TYPE_INVATION2");
                    temp_tx[count++] = 5;
                    break;

                default:
                    return null;
            }

			temp_tx[count++] = 0;
			temp_tx[count++] = 0;	//dummy
		}catch( Exception e ){
			e.printStackTrace();
		}
		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Builds the 24-byte answer to a status query, with command '6'. The query's sub-code 1, 2 or
	 * 3 becomes 1, 3 or 5; the asker's identifier and the own DongHoBCD follow, then 0x08 and the
	 * status bytes. PersonalID must be exactly four bytes long.
	 */
	public byte[] MakeQueryPacket( byte[] PersonalID, byte DeviceType ) {
		if( PersonalID == null ) return null;
        if( PersonalID.length != 4 ) return null;
		

		int count = 0;
		byte[] temp_tx = new byte[24];
		temp_tx[count++] = 3;
		temp_tx[count++] = 22;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = '6';
		switch( DeviceType ){
			case 0x01:
				temp_tx[count++] = 1;
				break;

			case 0x02:
				temp_tx[count++] = 3;
				break;

			case 0x03:
				temp_tx[count++] = 5;
				break;

			default:
				return null;
		}

		try{
			temp_tx[count++] = PersonalID[0];
			temp_tx[count++] = PersonalID[1];
			temp_tx[count++] = PersonalID[2];
			temp_tx[count++] = PersonalID[3];
			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];
			temp_tx[count++] = 0x08;

			WallpadStatusData NoticeDB = new WallpadStatusData(ServiceMain.svcContext);
			int alarm_status = NoticeDB.GetAlarmStatus();
			NoticeDB.closeDB();

			// Maps the stored alarm status to two bytes: 3 gives 1,1; 4 gives 2,16; 1 gives 3,16;
			// 2 gives 4,16; anything else gives 0,16.
			switch( alarm_status )
			{
				case 3:
					temp_tx[count++] = 1;
					temp_tx[count++] = 1;
					break;
				case 4:
					temp_tx[count++] = 2;
					temp_tx[count++] = 16;
					break;
				case 1:
					temp_tx[count++] = 3;
					temp_tx[count++] = 16;
					break;
				case 2:
					temp_tx[count++] = 4;
					temp_tx[count++] = 16;
					break;

				default:
					temp_tx[count++] = 0x00;
					temp_tx[count++] = 16;
					break;
			}

			// Sensor bytes use 0x01 for set and 0x10 for clear. They come from the now-values of
			// the last sensor poll, not from the latched flags.
			if( mDriver.status_sensor.Fire_Now )
			{
				temp_tx[count++] = 0x01;
			}
			else
			{
				temp_tx[count++] = 0x10;
			}

			if( mDriver.status_sensor.Gas_Now )
			{
				temp_tx[count++] = 0x01;
			}
			else
			{
				temp_tx[count++] = 0x10;
			}

			if( mDriver.status_sensor.Emergency_Now )
			{
				temp_tx[count++] = 0x01;
			}
			else
			{
				temp_tx[count++] = 0x10;
			}

			// 동체 감지 센서 상태 전송
			// 01h 감지, 10h 비감지
			boolean IsInMoveFind, IsOutMoveFind = false;
			IsInMoveFind = IsOutMoveFind = false;

			WallPadInterface nativeIF = new WallPadInterface();
			// A motion sensor counts only if it is enabled in SensorInfoDB and its native reading
			// is above 0. Either sensor being active sets the single motion byte.
			if (SensorInfoDB[0] == 1 && nativeIF.DoControl(63492, 0) > 0) {
				IsInMoveFind = true;
			}
			if( SensorInfoDB[1] == 1 && nativeIF.DoControl(63493, 0) > 0) {
				IsOutMoveFind = true;
			}

			if (IsInMoveFind || IsOutMoveFind) {
				temp_tx[count++] = 0x01;
			} else {
				temp_tx[count++] = 0x10;
			}


			if( nativeIF.DoControl(63489, 0) > 0 ) 	//BT 조작버튼
			{
				temp_tx[count++] = 0x01;
			}
			else
			{
				temp_tx[count++] = 0x10;
			}
		}catch( Exception e ){
			e.printStackTrace();
		}
		// Byte 1 is 22 here, so the checksum covers bytes 4 to 21 and is written at index 22.
		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 22 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Builds the 21-byte meter request, command 'f' with sub-code 3, carrying the own DongHoBCD,
	 * 0x05 and four bytes from RealMeterRequestTime, each shifted into ASCII. For example, the
	 * values 1, 4, 3, 0 become '1', '4', '3', '0'.
	 */
	public byte[] MakeRealMeterRequestPacket( ) {
		int count = 0;
		byte[] temp_tx = new byte[21];
		temp_tx[count++] = 3;
		temp_tx[count++] = 19;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = 'f';
		temp_tx[count++] = 3;

		try{
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];
			temp_tx[count++] = (byte)0x05;

			temp_tx[count++] = (byte)(mDriver.RealMeterRequestTime[0] + 0x30);
			temp_tx[count++] = (byte)(mDriver.RealMeterRequestTime[1] + 0x30);
			temp_tx[count++] = (byte)(mDriver.RealMeterRequestTime[2] + 0x30);
			temp_tx[count++] = (byte)(mDriver.RealMeterRequestTime[3] + 0x30);
			Log.d(TAG, "[MakeRealMeterRequestPacket] RealMeterRequestTime[0] :"+String.format("%02X ", mDriver.RealMeterRequestTime[0]) );
			Log.d(TAG, "[MakeRealMeterRequestPacket] RealMeterRequestTime[1] :"+String.format("%02X ", mDriver.RealMeterRequestTime[1]) );
			Log.d(TAG, "[MakeRealMeterRequestPacket] RealMeterRequestTime[2] :"+String.format("%02X ", mDriver.RealMeterRequestTime[2]) );
			Log.d(TAG, "[MakeRealMeterRequestPacket] RealMeterRequestTime[3] :"+String.format("%02X ", mDriver.RealMeterRequestTime[3]) );
		}catch( Exception e ){
			e.printStackTrace();
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 19 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Builds the 18-byte password packet, command 0x11 with sub-code 1. Bytes 6..7 are the first
	 * two DongHoBCD bytes and 8..9 are zero, bytes 10..13 are the full DongHoBCD, and bytes 14..15
	 * hold the password from getPassword_BCD. An unusable password returns null, so nothing is
	 * sent.
	 */
	public byte[] MakeLobbyPasswordPacket( ) {
		int count = 0;
		byte[] temp_tx = new byte[18];
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = 0x11;
		temp_tx[count++] = 0x01;

		try{
			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = 0;
			temp_tx[count++] = 0;

			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];

			byte[] pass = getPassword_BCD( mDriver.LobbyPassword );
			if( pass == null || pass.length != 2 ){
				return null;
			}

			temp_tx[count++] = pass[0];
			temp_tx[count++] = pass[1];
		}catch( Exception e ){
			e.printStackTrace();
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Builds the answer used when the alarm status is 3 or 6. It is command '"' with sub-code 3,
	 * addressed to the caller's four-byte identifier and followed by the own DongHoBCD and two
	 * zero bytes.
	 */
	public byte[] MakeCallPacket_ImOut( byte[] PersonalID ) {
		if( PersonalID == null ) return null;
		if( PersonalID.length != 4 ) return null;


		int count = 0;
		byte[] temp_tx = new byte[18];
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = "\"".getBytes()[0];
		temp_tx[count++] = 3;

		try{
			temp_tx[count++] = PersonalID[0];
			temp_tx[count++] = PersonalID[1];
			temp_tx[count++] = PersonalID[2];
			temp_tx[count++] = PersonalID[3];

			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];


			temp_tx[count++] = 0;
			temp_tx[count++] = 0;
		}catch( Exception e ){
			e.printStackTrace();
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Acknowledges a stored notice: command 'j' with sub-code 1, the sender's identifier, the own
	 * DongHoBCD, then 2 and the notice number.
	 */
	public byte[] MakeNoticePacket( byte[] PersonalID , byte NoticeIndex) {
		if( PersonalID == null ) return null;
		if( PersonalID.length != 4 ) return null;


		int count = 0;
		byte[] temp_tx = new byte[18];
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = "j".getBytes()[0];
		temp_tx[count++] = 1;

		try{
			temp_tx[count++] = PersonalID[0];
			temp_tx[count++] = PersonalID[1];
			temp_tx[count++] = PersonalID[2];
			temp_tx[count++] = PersonalID[3];

			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];


			temp_tx[count++] = 2;
			temp_tx[count++] = NoticeIndex;
		}catch( Exception e ){
			e.printStackTrace();
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}


	/**
	 * Wraps the 4-byte result of ProcessRemoteControl in a 21-byte answer with command 0x66,
	 * sub-code 1 and data marker 5. Unlike the other builders, its first byte is 1, not 3.
	 */
	public byte[] MakeRemoteControlPacket( byte[] PersonalID, byte[] Data ) {
		if( PersonalID == null ) return null;
		if( PersonalID.length != 4 ) return null;
		if( Data == null ) return null;
		if( Data.length != 4 ) return null;


		int count = 0;
		byte[] temp_tx = new byte[21];
		temp_tx[count++] = 1;
		temp_tx[count++] = 19;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;
		temp_tx[count++] = 0x66;
		temp_tx[count++] = 1;

		try{
			temp_tx[count++] = PersonalID[0];
			temp_tx[count++] = PersonalID[1];
			temp_tx[count++] = PersonalID[2];
			temp_tx[count++] = PersonalID[3];

			temp_tx[count++] = mDriver.DongHoBCD[0];
			temp_tx[count++] = mDriver.DongHoBCD[1];
			temp_tx[count++] = mDriver.DongHoBCD[2];
			temp_tx[count++] = mDriver.DongHoBCD[3];

			temp_tx[count++] = 5;

			temp_tx[count++] = Data[0];
			temp_tx[count++] = Data[1];
			temp_tx[count++] = Data[2];
			temp_tx[count++] = Data[3];
		}catch( Exception e ){
			e.printStackTrace();
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 19 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Builds the 18-byte outgoing call packet for the device/type pair of a call broadcast. Device
	 * 1 targets getGuardID(ID_Ho) and sends the current CallChannel. Device 2 targets the BCD of
	 * ID_Dong and ID_Ho*100, keeping three bytes and sending channel 0. Device 3 targets the full
	 * BCD address and sends CallChannel.
	 */
	public byte[] MakeCallPacket( HomeAutomation_Call.Call_Info info ) {
		if( info == null ) return null;

		int count = 0;
		byte[] temp_tx = new byte[18];
		byte[] temp;
		byte[] temp_zero = {0, 0, 0, 0};
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;

		switch( info.Type_Device ) {
			case 1:
				switch( info.Type_Call ){
					case 2:
						temp_tx[count++] = '$';
						temp_tx[count++] = 0x01;
						try{
							temp = getGuardID( info.ID_Ho );
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 3:
						temp_tx[count++] = '$';
						temp_tx[count++] = 0x02;
						try{
							temp = getGuardID( info.ID_Ho );
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 4:
						temp_tx[count++] = '#';
						temp_tx[count++] = 0x04;
						try{
							temp = getGuardID( info.ID_Ho );
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 6:
						temp_tx[count++] = '#';
						temp_tx[count++] = 0x05;
						try{
							temp = getGuardID( info.ID_Ho );
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 7:
						temp_tx[count++] = '#';
						temp_tx[count++] = 0x02;
						temp_tx[count++] = 0;
						temp_tx[count++] = 0;
						temp_tx[count++] = 0;
						temp_tx[count++] = 0;
						temp_tx[count++] = mDriver.DongHoBCD[0];
						temp_tx[count++] = mDriver.DongHoBCD[1];
						temp_tx[count++] = mDriver.DongHoBCD[2];
						temp_tx[count++] = mDriver.DongHoBCD[3];
						// Type 7 on device 1 clears CallChannel before writing it, so later steps
						// also see channel 0.
						mDriver.CallChannel = 0;
						temp_tx[count++] = mDriver.CallChannel;
						temp_tx[count++] = 0;	//dummy
						break;

					default:
						break;
				}
				break;

			case 2:
				switch( info.Type_Call ){
					case 2:
						temp_tx[count++] = '"';
						temp_tx[count++] = 0x01;

						try{

							// Example: ID_Dong 5 and ID_Ho 3 give dong "5", encoded as 00 05, and
							// ho "300", encoded as 03 00. The target bytes are therefore 00 05 03
							// followed by a 0.
							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho*100));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = 0;
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = 0;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 3:
						temp_tx[count++] = '"';
						temp_tx[count++] = 0x02;

						try{

							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho*100));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = 0;
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = 0;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 4:
						temp_tx[count++] = '!';
						temp_tx[count++] = 0x02;

						try{
							Log.d( TAG, " "+(int)temp_zero[0]+" "+(int)temp_zero[1]);
							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho*100));
							Log.d( TAG, " "+(int)temp[0]+" "+(int)temp[1]);
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = 0;
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = 0;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 6:
						temp_tx[count++] = '!';
						temp_tx[count++] = 0x03;

						try{

							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho*100));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = 0;
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = 0;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 11:
						temp_tx[count++] = 'S';
						temp_tx[count++] = 0x01;

						try{

							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho*100));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = 0;
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = 0;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;
				}
				break;

			case 3:
				switch( info.Type_Call ) {
					case 2:
						temp_tx[count++] = '&';
						temp_tx[count++] = 0x01;
						try{
							// Device 3 encodes ID_Ho as it stands; for example dong 101 and ho
							// 1203 give 01 01 12 03.
							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 4:
						temp_tx[count++] = '%';
						temp_tx[count++] = 0x02;
						try{
							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 6:
						temp_tx[count++] = '%';
						temp_tx[count++] = 0x03;
						try{
							temp = getDongHo_BCD(String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho));
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							temp_tx[count++] = mDriver.CallChannel;
							temp_tx[count++] = 0;	//dummy
						}catch( Exception e ){
							e.printStackTrace();
						}
						break;

					case 7:
						temp_tx[count++] = '%';
						temp_tx[count++] = 0x01;
						try {
							temp = getDongHo_BCD( String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho) );
							temp_tx[count++] = temp[0];
							temp_tx[count++] = temp[1];
							temp_tx[count++] = temp[2];
							temp_tx[count++] = temp[3];
							temp_tx[count++] = mDriver.DongHoBCD[0];
							temp_tx[count++] = mDriver.DongHoBCD[1];
							temp_tx[count++] = mDriver.DongHoBCD[2];
							temp_tx[count++] = mDriver.DongHoBCD[3];
							// Type 7 on device 3 sends channel 0 without changing CallChannel.
							temp_tx[count++] = 0;
							temp_tx[count++] = 0;	//dummy
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
				break;
			default:
				break;
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * XORs the bytes from index 4 up to length-1. For example, with bytes 4..6 equal to 0x43, 0x01
	 * and 0x02 and every other byte in range zero, the result is 0x40. Callers pass byte 1 of the
	 * packet as length, so the checksum covers the command through the data and is written right
	 * after them. A null or too-short array yields 0.
	 */
	protected byte MakeIKEP_CSByte( byte[] msg, int length ){
		if( msg == null ) return 0;
		if( msg.length < length ) return 0;
		byte temp = 0;

		for( int ii = 4; ii < length; ii++ ){
			temp ^= msg[ii];
		}

		DeviceLog("MakeIkepCSByte: "+ String.format("%02X ", temp));

		return temp;
	}


	/**
	 * Decodes one message from Send_Get_HA_Message. indata[0] is dropped. In the rest, byte 2 is
	 * the command (its high nibble is the class), byte 3 the sub-command, bytes 4..7 the
	 * destination, 8..11 the sender, 12 a channel or length byte, and 13 onward the data. A
	 * mismatched destination is only logged here; each branch decides whether to act on it.
	 */
	private void ProcCMD_GtoW(byte[] indata ){
		if( indata == null ) return;
		// A single-byte reply carries no message.
		if( indata.length == 1 ) return;
		DeviceLog("indata : "+ToByteString(indata,indata.length));
		Log.d(TAG, "[ProcCMD_GtoW] Process Start");

		byte[] msg = new byte[indata.length - 1];
		for( int ii = 0; ii < indata.length-1; ii++ ){
			msg[ii] = indata[ii+1];
		}

		byte[] temp = new byte[4];
		temp[0] = msg[4];
		temp[1] = msg[5];
		temp[2] = msg[6];
		temp[3] = msg[7];

		// The destination must equal DongHoBCD byte for byte.
		boolean DestinationID_isMyID = Arrays.equals(temp,mDriver.DongHoBCD);
		if( DestinationID_isMyID == false ){
			Log.d(TAG, "DestinationID : "+ToByteString(temp,4));
			Log.d(TAG, "[ProcCMD] DestinationID_isMyID is false");
		}

		// For example, command 0x23 gives class 0x20.
		int ProtocalClass = msg[2] & 0xF0;
		Log.d(TAG, "[ProcCMD] ProtocalClass : " + String.format("%02X ", (byte)ProtocalClass));

		switch( ProtocalClass ){
			case 0x10:
				if( msg[2] == 0x12 && msg[3] == (byte)0x01 ){
					if( DestinationID_isMyID == false ) return;
					Toast.makeText(ServiceMain.svcContext, "로비 출입 비밀번호 설정 완료", Toast.LENGTH_SHORT).show();
				}
				break;

			case 0x20:	// 호출
				Log.d(TAG, "[ProcCMD] Protocol Class is Call");
				// Every call message addressed to another home is ignored.
				if( DestinationID_isMyID == false ) return;

				// Incoming call from device 1. The sender's BCD byte 10 becomes the number passed
				// on; for example 0x07 gives 7.
				if( msg[2] == 0x23 && msg[3] == 0x01 ){

                    // already calling or talking: reply with a busy answer instead of ringing
                    if( mDriver.CallStatus != null &&
                        (  mDriver.CallStatus.Type_Call == 1 ||
                           mDriver.CallStatus.Type_Call == 2 ||
                           mDriver.CallStatus.Type_Call == 3 ) &&
                        ( mDriver.CallStatus.Type_Device == 1 || mDriver.CallStatus.Type_Device == 3 ) ){

                        Intent intent = new Intent();
                        intent.setAction("HOME_AUTOMATION_CALL");
                        intent.putExtra("DEVICE", 1 );
                        intent.putExtra("TYPE_CALL", 3 );
                        intent.putExtra("ID_DONG", 0 );
                        intent.putExtra("ID_HO", BCDToInt(msg[10]) );
                        // The synthetic intent reuses the broadcast parser to get a Call_Info for
                        // a type-3 answer. That answer is sent immediately, not through the
                        // pending flags.
                        HomeAutomation_Call.Call_Info tempinfo = CallAPI.BR_Parsing( intent,"WallPadDevService" );

                        mDriver.TempSendCallPacket = MakeCallPacket(tempinfo, msg[12]);
                        if( mDriver.TempSendCallPacket != null ) {
                            if( Send_Set_HA_Message( mDriver.TempSendCallPacket ) ){
                                Log.i(TAG, "경비 또는 이웃이 호출중&통화중 이기 때문에 실패로 응답 성공" );
                            }
                        }

                    }
                    else{
						// The channel is kept so that a later answer can use it. With
						// bBlockNewCall set, the ring broadcast is skipped but the channel is
						// still stored.
						mDriver.CallChannel = msg[12];

						if( !bBlockNewCall )
							CallAPI.BR_Send(1, 1, 0, BCDToInt(msg[10]));

	                    Log.d(TAG, "[ProcCMD] mDriver.CallChannel : " + String.format("%02X ", mDriver.CallChannel));
                    }
				}
				else if( msg[2] == 0x23 && msg[3] == 0x07 ){
					// Schedules a channel set on the next pass with HA device 1 and type 5, which
					// SetCallChannel turns into the pattern 00 FF FF FF, and tells the app with
					// BR_Send type 5.
					mDriver.CallChannel = msg[12];
					mDriver.Polling.setChannelSetUpdate(true);
					mDriver.RequestType = RequestType_From_HomeAuto;
					mDriver.ReqeustFromHA_Device = 1;
                    mDriver.ReqeustFromHA_CallType = 5;

					CallAPI.BR_Send( 1, 5, 0, BCDToInt(msg[10]) );
				}
				else if( msg[2] == 0x24 && msg[3] == 0x03 ){
					// Type 8 and type 9 events only update the channel and inform the app; no
					// relay command follows.
					mDriver.CallChannel = msg[12];

					CallAPI.BR_Send( 1, 8, 0, BCDToInt(msg[10]) );
				}
				else if( msg[2] == 0x24 && msg[3] == 0x04 ){
					mDriver.CallChannel = msg[12];
					CallAPI.BR_Send( 1, 9, 0, BCDToInt(msg[10]) );
				}
				else if( msg[2] == 0x23 && msg[3] == 0x06 ){
					// Type 10 maps to the pattern Channel, FF, 01, B9 in SetCallChannel, so
					// msg[12] must be 1..4 for the command to be accepted.
					mDriver.CallChannel = msg[12];
					mDriver.Polling.setChannelSetUpdate(true);
					mDriver.RequestType = RequestType_From_HomeAuto;
					mDriver.ReqeustFromHA_Device = 1;
					mDriver.ReqeustFromHA_CallType = 0x0A;
					CallAPI.BR_Send( 1, 10, 0, BCDToInt(msg[10]) );
				}
				else if( msg[2] == 0x25 && msg[3] == 0x01 ){
                    // A zero channel byte ignores the call. Dong and ho are each decoded from two
                    // BCD bytes; for example 01 01 and 12 03 give 101 and 1203.
                    if( msg[12] != 0x00 ) {
                        // already calling or talking: reply with a busy answer instead of ringing
                        if( mDriver.CallStatus != null &&
                                (  mDriver.CallStatus.Type_Call == 1 ||
                                        mDriver.CallStatus.Type_Call == 2 ||
                                        mDriver.CallStatus.Type_Call == 3 ) &&
                                ( mDriver.CallStatus.Type_Device == 1 || mDriver.CallStatus.Type_Device == 3 ) ){

                            Intent intent = new Intent();
                            intent.setAction("HOME_AUTOMATION_CALL");
                            intent.putExtra("DEVICE", 3 );
                            intent.putExtra("TYPE_CALL", 3 );
                            intent.putExtra("ID_DONG", BCDToInt(msg[8])*100 + BCDToInt(msg[9]) );
                            intent.putExtra("ID_HO", BCDToInt(msg[10])*100 + BCDToInt(msg[11]) );
                            HomeAutomation_Call.Call_Info tempinfo = CallAPI.BR_Parsing( intent,"WallPadDevService" );

                            mDriver.TempSendCallPacket = MakeCallPacket(tempinfo, msg[12]);
                            if( mDriver.TempSendCallPacket != null ) {
                                if( Send_Set_HA_Message( mDriver.TempSendCallPacket ) ){
                                    Log.i(TAG, "경비 또는 이웃이 호출중&통화중 이기 때문에 실패로 응답 성공" );
                                }
                            }

                        }
                        else{
                            mDriver.CallChannel = msg[12];

                            if( !bBlockNewCall )
								CallAPI.BR_Send( 3, 1, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10])*100 + BCDToInt(msg[11]) );
                        }
                    }
				}
				else if( msg[2] == 0x25 && msg[3] == 0x03 ){
					// Follows the same pattern as the device 1 events, with device 3 and the full
					// four-digit address.
					mDriver.CallChannel = msg[12];
					mDriver.Polling.setChannelSetUpdate(true);
					mDriver.RequestType = RequestType_From_HomeAuto;
					mDriver.ReqeustFromHA_Device = 3;
					mDriver.ReqeustFromHA_CallType = 0x05;
					CallAPI.BR_Send( 3, 5, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10])*100 + BCDToInt(msg[11]) );
				}
				else if( msg[2] == 0x26 && msg[3] == 0x01 ){
					mDriver.CallChannel = msg[12];
					CallAPI.BR_Send( 3, 8, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10])*100 + BCDToInt(msg[11]) );
				}
				else if( msg[2] == 0x26 && msg[3] == 0x02 ){
					mDriver.CallChannel = msg[12];
					CallAPI.BR_Send( 3, 9, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10])*100 + BCDToInt(msg[11]) );
				}
				else if( msg[2] == 0x25 && msg[3] == 0x02 ){
					mDriver.CallChannel = msg[12];
					mDriver.Polling.setChannelSetUpdate(true);
					mDriver.RequestType = RequestType_From_HomeAuto;
					mDriver.ReqeustFromHA_Device = 3;
					mDriver.ReqeustFromHA_CallType = 0x0A;
					CallAPI.BR_Send( 3, 10, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10])*100 + BCDToInt(msg[11]) );
				}
				else if( msg[2] == 0x21 && msg[3] == 0x01 ){
					// Device 2 call. Dong is taken from two BCD bytes and ho from a single one;
					// for example 01 02 and 03 give dong 102 and ho 3.
					int curStatus = DB_GetAlarmStatus();	// 현재 방범설정

					// in these alarm states the call is answered with a detour-call reply
					if( curStatus == 3 || curStatus == 6 ){
						byte[] PersonalID = new byte[4];
						PersonalID[0] = msg[8];
						PersonalID[1] = msg[9];
						PersonalID[2] = msg[10];
						PersonalID[3] = msg[11];

						mDriver.TempSendCallPacket = MakeCallPacket_ImOut( PersonalID );
						if( mDriver.TempSendCallPacket != null && Send_Set_HA_Message( mDriver.TempSendCallPacket ) ){
							Log.i(TAG, "외출상태이기 때문에 우회통화로 응답함");
						}
					}
					else{
						if( !bBlockNewCall )
							CallAPI.BR_Send( 2, 1, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10]) );
					}
				}
				else if( msg[2] == 0x21 && msg[3] == 0x04 ){
					// No channel byte is stored here; device 2 relay patterns do not use one.
					mDriver.Polling.setChannelSetUpdate(true);
					mDriver.RequestType = RequestType_From_HomeAuto;
					mDriver.ReqeustFromHA_Device = 2;
					mDriver.ReqeustFromHA_CallType = 0x05;
					CallAPI.BR_Send( 2, 5, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10]) );
				}

				break;

			case 0x30:	// 조회
				// Query sub-codes 1 to 3 are answered at once with MakeQueryPacket, addressed to
				// the sender.
				if( msg[2] == 0x35 && ( msg[3] == 0x01 || msg[3] == 0x02 || msg[3] == 0x03 ) ){
					if( DestinationID_isMyID == false ) return;
					if( Send_Set_HA_Message( MakeQueryPacket( new byte[]{msg[8], msg[9], msg[10], msg[11]}, msg[3] ) ) ){
						Log.i(TAG, "조회 응답 완료");
					}
				}
				break;

			case 0x50:
				if( msg[2] == 0x54 && msg[3] == 0x01 ){
					if( DestinationID_isMyID == false ) return;
					// Forwarded to the app as device 2 type 12; no answer goes back to the board.
					CallAPI.BR_Send( 2, 12, BCDToInt(msg[8])*100 + BCDToInt(msg[9]), BCDToInt(msg[10]) );
				}
				break;

			case 0x60:
				if( msg[2] == 0x63 && msg[3] == 0x01 ){	//엘리베이터 신호 수신
				    if( DestinationID_isMyID == false ) return;
					// Sends Send_CarArrival_BR, a WALLPAD_NOTIFY broadcast with KIND 1403.
					Send_CarArrival_BR();
				}
				if( msg[2] == 0x65 && msg[3] == 0x03 ){	//실시간 검침자료 요청 응답
					if( DestinationID_isMyID == false ) return;
					try {
						String DataStringArray[] = new String[5];
						double DataDoubleArray[] = new double[5];
						// Byte 12 is the data length plus one. The data must hold five 8-character
						// ASCII values; for example "00012.50" parses to 12.5, and a value that
						// does not parse becomes 0. A payload that is too short throws, which is
						// caught and ends processing of this message.
						byte TotalMessageByteArray[] = new byte[msg[12]-1];
						System.arraycopy(msg, 13, TotalMessageByteArray, 0, msg[12]-1);
						// five values of 8 ASCII characters each
						ArrayList<char[]> list = new ArrayList<>();
						for(int ii=0;ii<5;ii++){
							char[] TotalMessageArray = new char[8];
							for(int jj=0;jj<TotalMessageArray.length;jj++) {
								TotalMessageArray[jj] = (char) TotalMessageByteArray[jj+(ii*8)];
							}
							list.add(TotalMessageArray);
						}

						for(int ii=0;ii<5;ii++){
							DataStringArray[ii] = String.valueOf(list.get(ii));
							// 숫자로 변환시 예외처리
							try {
								DataDoubleArray[ii] = Double.parseDouble( DataStringArray[ii] );
								Log.d( TAG, "[ProcCMD_GtoW] DataStringArray["+ii+"] :"+DataStringArray[ii] );
								Log.d( TAG, "[ProcCMD_GtoW] DataDoubleArray["+ii+"] :"+String.format("%.2f",DataDoubleArray[ii]) );
							}
							catch ( Exception e ){
								DataDoubleArray[ii] = 0;
								e.printStackTrace();
							}
						}
						EtcAPI.BR_Send_RealMeterReply( DataDoubleArray );

					}catch( Exception e ){
						e.printStackTrace();
						return;
					}
				}
				if( msg[2] == 0x69 && msg[3] == 0x01 ){	//공지사항
					int IsReply;
					// Notices addressed to this home are acknowledged; broadcast notices are
					// stored without an answer.
					if( DestinationID_isMyID ){
						IsReply = 1;
					}
					else{
						// broadcast notices are accepted only for this household's dong
						if( msg[6] != (byte)0xFF && msg[7] != (byte)0xFF ){
							Log.e(TAG, "본인의 세대가 아닌 경우는 리턴");
							return;
						}
						// A dong that is not 0xFF must match the first two DongHoBCD bytes.
						if( msg[4] != (byte)0xFF && ( msg[4] != mDriver.DongHoBCD[0] || msg[5] != mDriver.DongHoBCD[1] ) ){
							Log.e(TAG, "본인의 동이 아닌 경우는 리턴");
							return;
						}
						IsReply = 0;
					}

					try {
						byte[] PersonalID = new byte[]{msg[8], msg[9], msg[10], msg[11]};
						// Byte 12, read unsigned, minus one is the payload length. Payload byte 0
						// is the notice number and the rest is text.
						int DataLength = getInt(msg[12]) - 1;
						byte[] DataByteArray = new byte[DataLength];
						System.arraycopy(msg, 13, DataByteArray, 0, getInt(msg[12]) - 1);
						byte NoticeNumber = DataByteArray[0];

						DeviceLog("[ProcCMD_GtoW] DataByte :");
						for( int ii = 0; ii < DataLength; ii++ ){
							DeviceLog(" " + String.format("%02X ", DataByteArray[ii]));
						}

						// text after the notice number, with the two bytes of each character swapped
						int TextLength = DataLength - 1;
						byte[] TextByteArray = new byte[TextLength];
						for( int ii = 0; ii < TextLength; ii += 2 ){
							TextByteArray[ii] = DataByteArray[ii+2];
							TextByteArray[ii+1] = DataByteArray[ii+1];
						}

						DeviceLog("[ProcCMD_GtoW] TextByte :");
						for( int ii = 0; ii < TextLength; ii++ ){
							DeviceLog(" " + String.format("%02X ", TextByteArray[ii]));
						}

						// 2byte 를 1Character 로 형변환
						int CharCount = TextLength / 2;
						short[] TextShortArray = new short[CharCount];
						char[] TextCharArray = new char[TextLength / 2];
						for( int ii = 0; ii < CharCount; ii++ ){
							int pos = ii * 2;
							// Each character is built from payload byte pos+2 as the high byte and
							// pos+1 as the low byte, so the text is UTF-16 little-endian. For
							// example, payload 07 41 00 gives notice 7 with text "A".
							TextShortArray[ii] = (short)( ((TextByteArray[pos] << 8) & 0xFF00) | (TextByteArray[pos+1] & 0xFF) );
							char TextChar = (char)TextShortArray[ii];
							DeviceLog("TextShort["+ii+"] "+ TextChar);
							TextCharArray[ii] = TextChar;
						}

						String NoticeText = String.valueOf( TextCharArray );
						Log.d(TAG, "[ProcCMD_GtoW] Notice Number :" + (int)NoticeNumber);
						Log.d(TAG, "[ProcCMD_GtoW] Notice Text   :"+ NoticeText );

						// 받은 데이타 DB 저장
						wallpaddbmgr noticeDB = new WallpadDeviceSet(ServiceMain.svcContext);
						// Once 100 or more notices are stored, Delete_Notice_Data("10") runs
						// first. An existing notice with the same number is then removed, so the
						// insert replaces it.
						if( noticeDB.RowCount_Notice_Data() >= 100 ){
							Log.d(TAG, "[ProcCMD_GtoW] Delete_Notice_Data");
							noticeDB.Delete_Notice_Data( "10" );
						}

						if( noticeDB.Select_Notice_ByNumber( String.valueOf(NoticeNumber) ) ){
							Log.d(TAG, "[ProcCMD_GtoW] Select_Notice_ByNumber");
							noticeDB.Delete_Notice_Data_ByNumber(String.valueOf(NoticeNumber));
						}

						Log.d(TAG, "[ProcCMD_GtoW] Insert_Notice_Data");
						noticeDB.Insert_Notice_Data(NoticeNumber, NoticeText );
						noticeDB.closeDB();

						WallpadStatusData wsData = new WallpadStatusData( ServiceMain.svcContext );
						// SetNoticeCNT(1) runs for every stored notice, before the delayed
						// WALLPAD_NOTIFY is posted.
						wsData.SetNoticeCNT( 1 );
						wsData.closeDB();

						if( IsReply == 1 && Send_Set_HA_Message( MakeNoticePacket( PersonalID, DataByteArray[0] ) ) ){
							Log.i(TAG, "공지사항 응답 완료" );
						}

						// 데이타가 씌여졌다고 알람을 울린다.
						mNoticeEventHandler.sendEmptyMessage(0);

					}catch( Exception e ){
						e.printStackTrace();
						return;
					}

				}

				if( msg[2] == 0x65 && msg[3] == 0x01 ){	//원격제어
					if( DestinationID_isMyID == false ) return;
					byte[] PersonalBytes = new byte[]{msg[8], msg[9], msg[10], msg[11]	};
					byte[] DataBytes = new byte[4];
					// Byte 12 minus one is the payload length. ProcessRemoteControl accepts only
					// four bytes, so any other length returns null and no answer is sent.
					byte[] temp_tx = new byte[msg[12] - 1];
					System.arraycopy(msg, 13, temp_tx, 0, msg[12] - 1);
					WallpadStatusData wpsData = new WallpadStatusData( ServiceMain.svcContext );

					// 원격제어 사용여부 DB 에서 확인
					boolean UseRemotControl = wpsData.GetRemoteControl();
					wpsData.closeDB();
					if( !UseRemotControl ){
						// With remote control disabled in the status database the answer is EE 01
						// 00 00. Unknown commands in ProcessRemoteControl answer EE 02 00 00
						// instead.
						DataBytes = new byte[]{(byte) 0xEE,0x01,0x00,0x00};
					}
					else {
						DataBytes = ProcessRemoteControl(temp_tx);
					}

					if( DataBytes != null && Send_Set_HA_Message( MakeRemoteControlPacket( PersonalBytes, DataBytes) ) ){
						Log.i(TAG, "원격제어 응답 완료" );
					}
				}

				break;
		}
    }

    /**
     * Builds the type-3 answer sent when a device 1 or device 3 call arrives while another call is
     * active. It is '$' with sub-code 2 to the guard identifier, or '&' with sub-code 2 to the
     * caller's full BCD address. The channel comes from the incoming message rather than from
     * CallChannel.
     */
    public byte[] MakeCallPacket( HomeAutomation_Call.Call_Info info , byte temp_Ch ) {
		if( info == null ) return null;

		int count = 0;
		byte[] temp_tx = new byte[18];
		byte[] temp;
		temp_tx[count++] = 3;
		temp_tx[count++] = 16;
		temp_tx[count++] = (byte)0xA5;
		temp_tx[count++] = 0x02;

		switch( info.Type_Device ) {
			case 1:
				if( info.Type_Call == 3 ){
					temp_tx[count++] = '$';
					temp_tx[count++] = 0x02;
					try{
						temp = getGuardID( info.ID_Ho );
						temp_tx[count++] = temp[0];
						temp_tx[count++] = temp[1];
						temp_tx[count++] = temp[2];
						temp_tx[count++] = temp[3];
						temp_tx[count++] = mDriver.DongHoBCD[0];
						temp_tx[count++] = mDriver.DongHoBCD[1];
						temp_tx[count++] = mDriver.DongHoBCD[2];
						temp_tx[count++] = mDriver.DongHoBCD[3];
						temp_tx[count++] = temp_Ch;
						temp_tx[count++] = 0;	//dummy
					}catch( Exception e ){
						e.printStackTrace();
					}
				}
				break;

			case 3:
				if( info.Type_Call == 3 ){
					temp_tx[count++] = '&';
					temp_tx[count++] = 0x02;
					try {
						temp = getDongHo_BCD( String.valueOf(info.ID_Dong), String.valueOf(info.ID_Ho) );
						temp_tx[count++] = temp[0];
						temp_tx[count++] = temp[1];
						temp_tx[count++] = temp[2];
						temp_tx[count++] = temp[3];
						temp_tx[count++] = mDriver.DongHoBCD[0];
						temp_tx[count++] = mDriver.DongHoBCD[1];
						temp_tx[count++] = mDriver.DongHoBCD[2];
						temp_tx[count++] = mDriver.DongHoBCD[3];
						temp_tx[count++] = temp_Ch;
						temp_tx[count++] = 0;	//dummy
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}

		temp_tx[count++] = MakeIKEP_CSByte( temp_tx, 16 );
		temp_tx[count++] = 3;

		return temp_tx;
	}

	/**
	 * Validates device 0..3, call type 0..12 and, except for device 2, channel 1..4, then sends a
	 * 4-byte relay pattern and stores the echoed state. For devices 1 and 3, types 4 and 10 send
	 * Channel, FF, 01, B9, and types 5 and 6 send 00 FF FF FF. For device 2, type 2 sends FF 01 01
	 * 23, type 4 sends 04 01 01 41, and types 5 and 6 send 00 00 FF FF. Any other valid
	 * combination sends 00 00 00 00.
	 */
	private boolean SetCallChannel( int device, int CallType, byte Channel ) {
		byte[] TempChannelSetData = new byte[]{ 0x00, 0x00, 0x00, 0x00 };

		if( device < 0 || device > 3 ){
			Log.e(TAG, "SetCallChannel - Device is error : "+ device );
			return false;
		}

		if( CallType < 0 || CallType > 12 ){
			Log.e(TAG, "SetCallChannel - CallType is error : "+ CallType );
			return false;
		}

		// Channel is signed, so 0x80 to 0xFF also fail this check.
		if( device != 2 && ( Channel < 0x01 || Channel > 0x04 )  ){
			Log.e(TAG, "SetCallChannel - Channel is error : "+ Channel );
			return false;
		}

		switch( device ){
			case 1:
			case 3:

				switch( CallType ) {
					case 4:
					case 10:
						TempChannelSetData = new byte[]{ Channel, (byte)0xFF, 0x01, (byte)0xB9 };
						break;
					case 5:
					case 6:
						TempChannelSetData = new byte[]{ 0x00, (byte)0xFF, (byte)0xFF, (byte)0xFF };
						break;
					default: break;
				}

				break;

			case 2:

				switch( CallType ) {
					case 2:
						TempChannelSetData = new byte[]{ (byte)0xFF, 0x01, 0x01, 0x23 };
						break;
					case 4:
						TempChannelSetData = new byte[]{ 0x04, 0x01, 0x01, 0x41 };
						break;
					case 5:
					case 6:
						TempChannelSetData = new byte[]{ 0x00, 0x00, (byte)0xFF, (byte)0xFF };
						break;
					default: break;
				}

				break;
		}

		Status_Channel temp_channelset = Send_ChannelSet( TempChannelSetData );
		if( temp_channelset != null ) {
			UpdateVariables_channel( temp_channelset );
			return true;
		}
		else{
			DeviceLog("[CALLTYPE_SEND_CALL_REQUEST] Send error");
		}

		return false;
	}

	/**
	 * Opens the emergency screen unless the manager-setting app is in front or the stored alarm
	 * status is 1 or 2. It acts only when the device setting read from WallpadDeviceSet is 0 or 2.
	 * It first broadcasts an app-finish request and then starts the emergency activity in a new
	 * task; IsBT picks the first menu id with detail emergency_BT, otherwise the second id.
	 */
	public void CallEmergencyApp( boolean IsBT ){
		String nowApp = GetForegroundAPP();
		// GetForegroundAPP returns two spaces when the lookup fails, which never matches, so the
		// check passes.
		boolean MgrAppRun = (nowApp.equals("com.braletor.managersetting"))?true:false;
		Log.d("imap","MgrAppRun : "+MgrAppRun);
		if( MgrAppRun ) return;

		WallpadStatusData BaseDB = new WallpadStatusData(ServiceMain.svcContext);
		int AlarmStatus = 0;
		AlarmStatus = BaseDB.GetAlarmStatus();
		BaseDB.closeDB();
		Log.d("imap","AlarmStatus : "+AlarmStatus);
		if( AlarmStatus == 1 || AlarmStatus == 2 ) return;

		WallpadDeviceSet setDB  = new WallpadDeviceSet(ServiceMain.svcContext);
		int StatusVal = setDB.GetDeviceSetted("알람발생");
		setDB.closeDB();
		Log.d("imap","StatusVal : "+StatusVal);
		if( StatusVal == 0 || StatusVal == 2 ) {
			SendAppFinishReqBR(ServiceMain.svcContext);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			int[] MENU_ID_LIST = {7011, 7021, 7031, 7041};
			intent.putExtra("MENU_ID_LIST", MENU_ID_LIST);

			if (IsBT) {
				intent.putExtra("MENU_START_ID", MENU_ID_LIST[0]);
				intent.putExtra("MENU_DETAIL_INFO", "emergency_BT");
			}
			else{
				intent.putExtra("MENU_START_ID", MENU_ID_LIST[1]);
				intent.putExtra("MENU_DETAIL_INFO", "모름");
			}

			intent.putExtra("MENU_START_OPTION", 1);
			intent.setComponent(new ComponentName("kr.co.evnoto.wallpademergency", "kr.co.evnoto.wallpademergency.MainActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ServiceMain.svcContext.startActivity(intent);

		}
	}

	/**
	 * Broadcasts the app-finish action so that open apps can close before the emergency screen
	 * starts.
	 */
	public static void SendAppFinishReqBR( Context context ){
		Log.d("Common", "SendAppFinishReqBR =========> ");
		Intent intent = new Intent();
		intent.setAction("kr.co.evnoto.wallpad.BR_APP_FINISH");
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the package name of the top activity of the most recent task, or two spaces if the
	 * lookup throws.
	 */
	protected String GetForegroundAPP() {
		String strPackage = "  " ;
		try {
			ActivityManager mActivityManager = (ActivityManager) ServiceMain.svcContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> t = mActivityManager.getRunningTasks(1);
			strPackage = t.get(0).topActivity.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strPackage;
	}

	/**
	 * Broadcasts WALLPAD_ALERT with the given KIND; the gas path passes 1.
	 */
	private void Send_AlertBR( int kind ){
		Intent intent = new Intent();
		intent.setAction("WALLPAD_ALERT");
		intent.putExtra("KIND", kind );
		ServiceMain.svcContext.sendBroadcast(intent);
	}

	/**
	 * Broadcasts WALLPAD_NOTIFY with KIND 1403 when the board reports the elevator message
	 * 0x63/0x01.
	 */
	private void Send_CarArrival_BR(){
		Intent intent = new Intent();
		intent.setAction("WALLPAD_NOTIFY");
		intent.putExtra("KIND", 1403 );
		ServiceMain.svcContext.sendBroadcast(intent);
	}

	/**
	 * Reads the stored alarm status and returns 0 if the database throws.
	 */
	private int DB_GetAlarmStatus(){
		int AlarmStatus = 0;
		try {
			WallpadStatusData BaseDB = new WallpadStatusData( ServiceMain.svcContext );
			AlarmStatus = BaseDB.GetAlarmStatus();
			BaseDB.closeDB();
		}catch( Exception e){
			Log.e( TAG, "[DB_GetAlarmStatus] Exception Error" );
			e.printStackTrace();
		}
		return AlarmStatus;
	}

	/**
	 * Returns the motion-sensor enable flags as {inner, outer}, defaulting to {1, 1}. Field 1 of
	 * the stored setting has '(', ':' and ')' replaced by '_' and is split on '_'. Field 3 can
	 * switch both flags off; otherwise field 7 decides the inner flag and field 5 the outer one.
	 * Flags assigned before an exception keep their values.
	 */
	public static int[] GetInSensorUseOfNotFromDB( Context context ){
		int[] temp = new int[2];
		temp[0] = 1;
		temp[1] = 1;

		try{
            WallpadDeviceSet setDB = new WallpadDeviceSet(context);
            String[] buf = setDB.GetSettingData("동체설정");
			setDB.closeDB();
            if (buf == null) {
                Log.e("Common", "GetSettingData(동체설정) is null");
                return temp;
            }

            String[] buf_result = buf[1].replace('(', '_').replace(':', '_').replace(')', '_').split("_");

            if (buf_result[3].equals("사용안함")) {
                temp[0] = 0;
                temp[1] = 0;
                Log.d("Common", "move sensor is not use");
                return temp;
            } else {
                if (buf_result[7].equals("사용함")) {
                    temp[0] = 1;
                    Log.d("Common", "IN Move sensor is use");
                } else {
                    temp[0] = 0;
                    Log.d("Common", "IN Move sensor is not use");
                }
                if (buf_result[5].equals("사용함")) {
                    temp[1] = 1;
                    Log.d("Common", "OUT Move sensor is use");
                } else {
                    temp[1] = 0;
                    Log.d("Common", "OUT Move sensor is not use");
                }
            }
        }catch( Exception e ){
			e.printStackTrace();
		}

		return temp;
	}

	/**
	 * Executes a 4-byte remote request and builds the 4-byte answer. result[0] is the request code
	 * plus 9; for example 0xB1 gives 0xBA, '1' gives ':' and 'A' gives 'J'. Each case sets bit
	 * 0x80 of result[1] and the state bits in result[2..3] under its own conditions. A null or
	 * non-4-byte request returns null.
	 */
	private byte[] ProcessRemoteControl(byte[] Data) {
		if( Data == null ) return null;
		if( Data.length != 4 ) return null;
		byte[] result = new byte[4];

		// reply command code is the request code + 9
		switch (Data[0])
		{
			case (byte)0xB1:
				Log.d(TAG, "[ProcessRemoteControl] WallPad Out Query");
				result[0] = (byte)(Data[0] + (byte)0x09);
				WallpadStatusData BaseDB2 = new WallpadStatusData(ServiceMain.svcContext);
				int AlarmStatus2 = 0;
				AlarmStatus2 = BaseDB2.GetAlarmStatus();
				BaseDB2.closeDB();
				// 0xB1 always sets 0x80, and puts 1 in result[2] when the stored alarm status is
				// 3.
				result[1] = SetBit(result[1], (byte)0x80);

				if( AlarmStatus2 == 3 )
					result[2] = 0x01;

				break;

			case (byte)0xB2:
				Log.d(TAG, "[ProcessRemoteControl] WallPad Out Control");
				result[0] = (byte)(Data[0] + (byte)0x09);

				WallpadStatusData BaseDB1 = new WallpadStatusData(ServiceMain.svcContext);
				int AlarmStatus1 = 0;
				AlarmStatus1 = BaseDB1.GetAlarmStatus();
				BaseDB1.closeDB();

				// 0xB2 acts only when Data[2] is 1 and OutModeCheckSensor finds every checked
				// reading at 0. It then broadcasts WALLPAD_NOTIFY KIND 1027 ITEM 3 if the alarm
				// status is 0. For a door lock configured as 1/31, it also requires the lock
				// controller to exist and report status 0.
				if( Data[2] == (byte)0x01 )
				{
					if( OutModeCheckSensor() )
					{
						WallpadDeviceSet setDB = new WallpadDeviceSet(ServiceMain.svcContext);
						int[] doorinfo = setDB.Get_DoorLock_Info();
						setDB.closeDB();
						if( doorinfo[0] == 1 && doorinfo[1]== 31){
							if( ServiceMain.dLock_Controller != null )
							{
								if( DLock_Controller.GetDoorStatus() == 0 && AlarmStatus1 == 0 )
								{
									Intent intent = new Intent();
									intent.setAction("WALLPAD_NOTIFY");
									intent.putExtra("KIND", 1027);
									intent.putExtra("ITEM", 3);
									ServiceMain.svcContext.sendBroadcast(intent);
									result[1] = SetBit(result[1], (byte)0x80);
								}
							}
						}
						else{
							if( AlarmStatus1 == 0 )
							{
								Intent intent = new Intent();
								intent.setAction("WALLPAD_NOTIFY");
								intent.putExtra("KIND", 1027);
								intent.putExtra("ITEM", 3);
								ServiceMain.svcContext.sendBroadcast(intent);

								result[1] = SetBit(result[1], (byte)0x80);
							}
						}

					}
				}
				break;

			case (byte)0xC1:
				Log.d(TAG, "[ProcessRemoteControl] Control Devices Install Infomation");
				result[0] = (byte)(Data[0] + (byte)0x09);

				// 0xC1 reports configuration: bits 0x01, 0x02, 0x04 and 0x08 of result[2] follow
				// the light, heating, gas and door-lock settings.
				result[1] = SetBit(result[1], (byte)0x80);

				// Data 2
				WallpadDeviceSet AddressDB = new WallpadDeviceSet(ServiceMain.svcContext);
				if( ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info[0] == 1 )		//조명 설정여부
				{
					result[2] = SetBit(result[2], (byte)0x01);
				}

				if( AddressDB.Get_Temper_Info() == 1 )			//난방 설정여부
				{
					result[2] = SetBit(result[2], (byte)0x02);
				}
				if( AddressDB.Get_GAS_Info() == 1 )				//가스 설정여부
				{
					result[2] = SetBit(result[2], (byte)0x04);
				}

				int[] doorinfo = AddressDB.Get_DoorLock_Info();	// 도어락
				if( doorinfo[0] == 1 && doorinfo[1]== 31){

					result[2] = SetBit(result[2], (byte)0x08);
				}

				AddressDB.closeDB();
				break;

			case 0x01:
				Log.d(TAG, "[ProcessRemoteControl] WallPad All Status Query");
				result[0] = (byte)(Data[0] + (byte)0x09);

				// 0x01 reports live state. result[1] gets 0x01 for alarm status 3, or 0x20, 0x10
				// or 0x08 for alarm status 1 with alarm type 1, 2 or 3. result[2] gets 0x01 if
				// either light is on, 0x02 if heating is not paused, 0x04 for gas status 0 and
				// 0x08 for door status 0 or a missing lock controller.
				result[1] = SetBit(result[1], (byte)0x80);

				WallpadStatusData BaseDB3 = new WallpadStatusData(ServiceMain.svcContext);
				int AlarmStatus3 = 0;
				AlarmStatus3 = BaseDB3.GetAlarmStatus();

				if( AlarmStatus3 == 3 )
				{
					result[1] = SetBit(result[1], (byte)0x01);
				}
				if( AlarmStatus3 == 1 )
				{
					int alarm_type = BaseDB3.GetAlarmType();
					switch (alarm_type){
						case 1:
							result[1] = SetBit(result[1], (byte)0x20);
							break;
						case 2:
							result[1] = SetBit(result[1], (byte)0x10);
							break;
						case 3:
							result[1] = SetBit(result[1], (byte)0x08);
							break;
					}
				}
				BaseDB3.closeDB();

				if( ServiceMain.light_Controller != null )
				{
					if( ServiceMain.light_Controller.Get_OnOff()[0] || ServiceMain.light_Controller.Get_OnOff()[1])
					{
						result[2] = SetBit(result[2], (byte)0x01);
					}
				}

				if( ServiceMain.heatingV1_Controller != null )
				{
					if( !ServiceMain.heatingV1_Controller.getHeatingPauseStatus() )
					{
						result[2] = SetBit(result[2], (byte)0x02);
					}
				}

				if( ServiceMain.gasValve_Controller != null )
				{
					if( GasValve_Controller.GetGasStatus() == 0 )
					{
						result[2] = SetBit(result[2], (byte)0x04);
					}
				}
				if( ServiceMain.dLock_Controller == null )
				{
					result[2] = SetBit(result[2], (byte)0x08);
				}
				else
				{
					if( DLock_Controller.GetDoorStatus() == 0 )
					{
						result[2] = SetBit(result[2], (byte)0x08);
					}
				}
				break;

			case 'a':
				Log.d(TAG, "[ProcessRemoteControl] Doorlock Query");
				result[0] = (byte)(Data[0] + (byte)0x09);
				// 'a' and 'Q' leave result[1] at 0 when their controller is missing. Otherwise
				// 0x80 is set, bit 0x01 reports status 0 and bit 0x02 a nonzero fault.
				if( ServiceMain.dLock_Controller == null )
				{
					Log.e( TAG, "[ProcessRemoteControl] dLock_Controller == null" );
				}
				else
				{
					result[1] = SetBit(result[1], (byte)0x80);

					if( DLock_Controller.GetDoorStatus() == 0 )
					{
						result[2] = SetBit(result[2], (byte)0x01);
					}

					if( ServiceMain.dLock_Controller.GetDoorlockFault() != 0 )
					{
						result[2] = SetBit(result[2], (byte)0x02);
					}
				}

				break;

			case 'Q':
				Log.d(TAG, "[ProcessRemoteControl] Gas Query");
				result[0] = (byte)(Data[0] + (byte)0x09);
				if( ServiceMain.gasValve_Controller == null )
				{
					Log.e( TAG, "[ProcessRemoteControl] gasValve_Controller == null" );
				}
				else
				{
					result[1] = SetBit(result[1], (byte)0x80);

					if( GasValve_Controller.GetGasStatus() == 0 )
					{
						result[2] = SetBit(result[2], (byte)0x01);
					}

					if( ServiceMain.gasValve_Controller.GetGasFault() != 0 )
					{
						result[2] = SetBit(result[2], (byte)0x02);
					}
				}
				break;

			case 'R':
				Log.d(TAG, "[ProcessRemoteControl] Gas Control");
				result[0] = (byte)(Data[0] + (byte)0x09);

				if( ServiceMain.gasValve_Controller == null )
				{
					Log.e( TAG, "[ProcessRemoteControl] gasValve_Controller == null" );
				}
				else
				{
					// A gas close request with bit 0x02 set in Data[1] is refused. A negative
					// Gas_SetClose result leaves the answer without 0x80.
					if(  CheckBit(Data[1], (byte)0x02)   )
					{
						Log.e( TAG, "[ProcessRemoteControl] second floor query : " + Data[1] );
					}
					else {
						int ret = driverInterOpAPI.Gas_SetClose(2001);
						boolean IsControlOK = true;
						if (ret < 0) {
							IsControlOK = false;
						}

						if (IsControlOK) {
							result[1] = SetBit(result[1], (byte) 0x80);

							result[2] = SetBit(result[2], (byte) 0x01);

							if (ServiceMain.gasValve_Controller.GetGasFault() != 0) {
								result[2] = SetBit(result[2], (byte) 0x02);
							}
						}
					}
				}

				break;

			// Light query: 0x01 and 0x02 mirror the two light states, 0x04 marks either one on and
			// 0x08 the all-light state. Without an all-light controller, result[1] is cleared even
			// though the light controller set 0x80.
			case '1':
				result[0] = (byte)(Data[0] + (byte)0x09);
				if( ServiceMain.light_Controller != null )
				{
					result[1] = SetBit(result[1], (byte)0x80);
					if( ServiceMain.light_Controller.Get_OnOff()[0] )
					{
						result[2] = SetBit(result[2], (byte)0x01);
					}
					if( ServiceMain.light_Controller.Get_OnOff()[1] )
					{
						result[2] = SetBit(result[2], (byte)0x02);
					}
					if( result[2] != 0 )
					{
						result[2] = SetBit(result[2], (byte)0x04);
					}
				}
				if( ServiceMain.allLight_Controller != null )
				{
					if( ServiceMain.allLight_Controller.Get_OnOff() )
					{
						result[2] = SetBit(result[2], (byte)0x08);
					}
				}
				else
				{
					result[1] = 0x00;
				}
				break;

			case '2':
			case '3':
				Log.d(TAG, "[ProcessRemoteControl] Light Control");
				result[0] = (byte)(Data[0] + (byte)0x09);
				boolean LightON = false;
				int ret = 0;

				// '2' switches lights on and '3' off. Request bits 0x01 and 0x08 both target light
				// 1, 0x02 targets light 2 and 0x04 all lights.
				if( Data[0] == (byte)'2' )
					LightON = true;

                boolean IsControlOK = true;

                // 1번등
				if( CheckBit( Data[2], (byte)0x01 ) &&
					driverInterOpAPI.setLight( 2001, 1, LightON ) < 0 )
					IsControlOK = false;

				// 2번등
				if( CheckBit( Data[2], (byte)0x02 ) &&
					driverInterOpAPI.setLight( 2001, 2, LightON ) < 0 )
					IsControlOK = false;

				// 전체등
				if( CheckBit( Data[2], (byte)0x04 ) &&
					driverInterOpAPI.setAllLight( LightON ) < 0 )
					IsControlOK = false;

				if( CheckBit( Data[2], (byte)0x08 ) &&
					driverInterOpAPI.setLight( 2001, 1, LightON ) < 0 )
					IsControlOK = false;

				// Setting 0x80 needs both light controllers present and every requested call to
				// return a non-negative result.
				if( ServiceMain.light_Controller != null && ServiceMain.allLight_Controller != null )
				{
					if( IsControlOK )
					{
						// Data1 조명 커멘드가 오면 0x80 으로 올린다.
						result[1] = SetBit( result[1], (byte)0x80 );
					}
				}

				// Requested lights report the commanded state and the others their read-back
				// state. For example, Data[2] = 0x01 with '2', while light 2 and the all-light are
				// off, gives result[2] = 0x05 once the 0x04 summary bit is added.
				if( CheckBit( Data[2], (byte)0x01 ) ||           // 1번 비트가 있을 경우
					CheckBit( Data[2], (byte)0x08 ) )
				{
					if( LightON )
					{
						result[2] = SetBit( result[2], (byte)0x01 );
					}
				}
				else if( ServiceMain.light_Controller != null )
				{
					if(  ServiceMain.light_Controller.Get_OnOff()[0] )
					{
						result[2] = SetBit( result[2], (byte)0x01 );
					}
				}

				if( CheckBit( Data[2], (byte)0x02 ) )            // 2번 비트가 있을 경우
				{
					if( LightON )
					{
						result[2] = SetBit( result[2], (byte)0x02 );
					}
				}
				else if( ServiceMain.light_Controller != null )
				{
					if(  ServiceMain.light_Controller.Get_OnOff()[1] )
					{
						result[2] = SetBit( result[2], (byte)0x02 );
					}
				}

				// Switching all lights off clears every bit set so far, so that answer reports no
				// light on.
				if( CheckBit( Data[2], (byte)0x04 ) )            // 전체 비트가 있을 경우
				{
					if( LightON )
					{
						result[2] = SetBit( result[2], (byte)0x08 );
					}
					else
					{
						result[2] = 0x00;
					}
				}
				else if( ServiceMain.allLight_Controller != null )
				{
					if(  ServiceMain.allLight_Controller.Get_OnOff() )
					{
						result[2] = SetBit( result[2], (byte)0x08 );
					}
				}

				// 하나라도 켜져있다면
				if( CheckBit( result[2], (byte)0x01 ) || CheckBit( result[2], (byte)0x02 ) )
				{
					result[2] = SetBit( result[2], (byte)0x04 );
				}

				break;

			case 'A':
			case 'B':
				Log.d(TAG, Data[0] == 'A' ? "[ProcessRemoteControl] Heating Query" : "[ProcessRemoteControl] Heating Control");
				result[0] = (byte)(Data[0] + (byte)0x09);
				if( ServiceMain.heatingV1_Controller == null )
				{
					Log.e( TAG, "[ProcessRemoteControl] heatingV1_Controller == null" );
					break;
				}

				DataClasses.HeatingV1.RoomData[] roomData = (DataClasses.HeatingV1.RoomData[])ServiceMain.heatingV1_Controller.getHeatingStatus();
				if( roomData == null )
				{
					Log.e( TAG, "[ProcessRemoteControl] roomData == null" );
					break;
				}

				boolean SuccessFlag = false;
				// The room number is the low nibble of Data[1] and must be 1..8 and within
				// roomData; requests with bit 0x20 of Data[1] set are refused.
				byte RoomNumber = (byte)(Data[1] & 0x0f);

				if( RoomNumber < 1 || RoomNumber > 8 )
				{
					Log.e( TAG, "[ProcessRemoteControl] RoomNumber is wrong : " + RoomNumber );
					break;
				}
				else if( RoomNumber > roomData.length )
				{
					Log.e( TAG, "[ProcessRemoteControl] roomData.length is wrong : " + roomData.length );
					break;
				}

				if( CheckBit( Data[1], (byte)0x20 ) )		//부정확한 쿼리 예외처리
				{
					Log.e( TAG, "[ProcessRemoteControl] second floor query : " + Data[1] );
					break;
				}

				switch (Data[0])
				{
					case 'A':
						// Query answer: result[1] is the room number plus 0x80, plus 0x10 when the
						// room is on. result[2] and result[3] hold the set and current
						// temperatures truncated to whole degrees.
						result[1] = RoomNumber;
						result[1] = SetBit( result[1], (byte)0x80 );

						if( roomData[RoomNumber - 1].bOnOff )
							result[1] = SetBit( result[1], (byte)0x10 );

						int SetTemp = (int)roomData[RoomNumber-1].SetTemp;
						result[2] = (byte)SetTemp;
						Log.d( TAG, "[ProcessRemoteControl] roomData[RoomNumber].SetTemp : " + SetTemp );

						int NowTemp = (int)roomData[RoomNumber-1].NowTemp;
						result[3] = (byte)NowTemp;
						Log.d( TAG, "[ProcessRemoteControl] roomData[RoomNumber].NowTemp : " + NowTemp );
						break;

					case 'B':
						// 1: on, 2: off
						byte Onoff = (CheckBit( Data[1], (byte)0x10 )) ? (byte)1 : (byte)2;
						int ret1 = driverInterOpAPI.HeatingV1_SetEachRoomStatus( 2001, (byte)(RoomNumber-1), Onoff, Data[2] );

						if( ret1 < 0 )
						{
							Log.e( TAG, "[ProcessRemoteControl] control is wrong. ret : " + ret1 );
						}
						else
						{
							SuccessFlag = true;
						}

						if( SuccessFlag )
						{
							result[1] = RoomNumber;
							result[1] = SetBit( result[1], (byte)0x80 );

							if( Onoff == 1 )
								result[1] = SetBit( result[1], (byte)0x10 );

							result[2] = Data[2];
							Log.d( TAG, "[ProcessRemoteControl] roomData[RoomNumber].SetTemp : " + result[2] );

							NowTemp = (int)roomData[RoomNumber-1].NowTemp;
							result[3] = (byte)NowTemp;
							Log.d( TAG, "[ProcessRemoteControl] roomData[RoomNumber].NowTemp : " + NowTemp );
						}
						break;

					default:
						break;
				}

				break;

			case 'C':
				Log.d(TAG, "[ProcessRemoteControl] Heating All Control");
				// 'C' switches every room on (bit 0x10 of Data[1]) or off. On success result[1]
				// gets 0x80, plus 0x10 when switched on.
				result[0] = (byte)(Data[0] + (byte)0x09);

				// 1: on, 2: off
				int OnOff = (CheckBit( Data[1], (byte)0x10 )) ? 1:2;

				if( CheckBit( Data[1], (byte)0x20 ) )		//부정확한 쿼리 예외처리
				{
					Log.e( TAG, "[ProcessRemoteControl] second floor query : " + Data[1] );
				}
				else
				{
					ret = driverInterOpAPI.HeatingV1_SetAllRoomStatus( 2001, (byte) OnOff );
					if( ret < 0 )
					{
						Log.e( TAG, "[ProcessRemoteControl] All control is wrong. ret : " + ret );
					}
					else
					{
						// Data1 난방 커멘드가 오면 0x80 으로 올린다.
						result[1] = SetBit( result[1], (byte)0x80 );

						if( OnOff == 1 )
						{
							result[1] = SetBit( result[1], (byte)0x10 );
						}
					}
				}
				break;

			default:
				// Unknown codes answer EE 02 00 00 instead of the request code plus 9.
				result[0] = (byte)0xEE;
				result[1] = 0x02;
				result[2] = 0x00;
				result[3] = 0x00;
				break;
		}

		Log.i(TAG, "[ProcessRemoteControl] Reply : "+ ToByteString(result,4));

		return result;
	}


	/**
	 * Returns true only when the reading for control code 63489 and each enabled motion reading
	 * are all 0. A motion reading counts only if it is enabled both in SensorInfoDB and in the
	 * Get_Sensor_Set bits (0x01 inner, 0x02 outer). Any exception returns false.
	 */
	private boolean OutModeCheckSensor(){
    	int Data1 = 0;
    	int Data2 = 0;
    	int Data3 = 0;

    	try {
            WallPadInterface nativeIF = new WallPadInterface();
            Data1 = nativeIF.DoControl(63489, 0);

			if (SensorInfoDB[0] == 1)
				Data2 = nativeIF.DoControl(63492, 0);

			if( SensorInfoDB[1] == 1 )
				Data3 = nativeIF.DoControl(63493, 0);

            WallpadDeviceSet wdevSet = new WallpadDeviceSet(ServiceMain.svcContext);
            int Sensorinfo = wdevSet.Get_Sensor_Set();
            wdevSet.closeDB();

            if ((Sensorinfo & 0x01) != 0) {
                Data2 &= Data2;
            } else {
                Data2 = 0;
            }

            if ((Sensorinfo & 0x02) != 0) {
                Data3 &= Data3;
            } else {
                Data3 = 0;
            }


		}catch( Exception e ){
			e.printStackTrace();
			return false;
		}

		int result = Data1 | Data2 | Data3;

		if( result == 0 )
			return true;
		else
			return false;
	}

	/**
	 * True when any bit of the mask is set in Data.
	 */
	public boolean CheckBit(byte Data, byte bit)
	{
		if((Data & bit) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns Data with the mask bits added. The byte argument is passed by value, so callers must
	 * assign the result.
	 */
	public byte SetBit(byte Data, byte Bit)
	{
		Data = (byte)(Data | Bit);
		return Data;
	}

	/**
	 * Reads a byte as unsigned; for example (byte)0xC8 gives 200.
	 */
	@Override
	public int getInt(byte data) {
		int temp = data;
		if( temp < (byte)0x00 ){
			temp = temp + 256;
		}
		return temp;
	}

	/**
	 * Decodes one packed-BCD byte; for example 0x45 gives 45.
	 */
	private int BCDToInt( byte value ){
		int tempMSB = (value & 0xF0) >> 4;
		int tempLSB = value & 0x0F;

		return tempMSB * 10 + tempLSB;
	}
	/**
	 * Request codes for SendNRead_Variable. Each _ACK constant is the request with 0x80 added; for
	 * example 0x21 gives 0xA1.
	 */
	public static class CMDList{
		public static final class Req{
			public static final byte DEVICE_INFO 						= 0x01;
			public static final byte DEVICE_INFO_ACK  					= (byte)(0x80 + DEVICE_INFO);
			public static final byte SET_DONGHO_INFO 					= 0x03;
			public static final byte SET_DONGHO_INFO_ACK  				= (byte)(0x80 + SET_DONGHO_INFO);
			public static final byte WALL_CMD__GET__SENSOR  			= 0x21;
			public static final byte WALL_CMD__GET__SENSOR_ACK  		= (byte)(0x80 + WALL_CMD__GET__SENSOR);
			public static final byte WALL_CMD__SET__SENSOR_OPTION  		= 0x22;
			public static final byte WALL_CMD__SET__SENSOR_OPTION_ACK  	= (byte)(0x80 + WALL_CMD__SET__SENSOR_OPTION);
			public static final byte WALL_CMD__SET__RELAY  				= 0x31;
			public static final byte WALL_CMD__SET__RELAY_ACK  			= (byte)(0x80 + WALL_CMD__SET__RELAY);
			public static final byte WALL_CMD__SET__ELEVATOR_SEND  		= 0x23;
			public static final byte WALL_CMD__SET__ELEVATOR_SEND_ACK  	= (byte)(0x80 + WALL_CMD__SET__ELEVATOR_SEND);
			public static final byte WALL_CMD__SET__HOMEAUTO_WtoG_MESSAGE		= 0x11;
			public static final byte WALL_CMD__SET__HOMEAUTO_WtoG_MESSAGE_ACK	= (byte)(0x80 + WALL_CMD__SET__HOMEAUTO_WtoG_MESSAGE);
			public static final byte WALL_CMD__SET__HOMEAUTO_GtoW_MESSAGE		= 0x12;
			public static final byte WALL_CMD__SET__HOMEAUTO_GtoW_MESSAGE_ACK	= (byte)(0x80 + WALL_CMD__SET__HOMEAUTO_GtoW_MESSAGE);
		}
	}

	/**
	 * Holds the per-board state: the own address, the last replies, pending request data and the
	 * PollingList. The constructor loads dong and ho from the status database and keeps the
	 * default address when getAddressMGR returns null or throws.
	 */
	public class Driver {
		private byte[] DongHoBCD = {0,0,0,0};

		private Info info = new Info();
		private Status_Channel status_channel = new Status_Channel();
		private Status_Sensor status_sensor = new Status_Sensor();
		private InOutDataSetData inOutDataSetData = new InOutDataSetData();
		private PollingList Polling = new PollingList();

		private byte[] TempSendCallPacket;
		/**
		 * Channel from the last call message or broadcast, used by MakeCallPacket and the
		 * channel-set step.
		 */
		private byte CallChannel = 0x00;
		/**
		 * Holds one of the RequestType_From_* values.
		 */
		private int RequestType = 0x00;
		private int JustBeforeSendRequest_Device = 0;
		private int JustBeforeSendRequest_TypeCall = 0;
		private int ReqeustFromHA_Device = 0x00;
		private int ReqeustFromHA_CallType = 0x00;
		private HomeAutomation_Call_Status.Call_Status CallStatus;

		private int SendAlarmInfo_Type = 0;
		private int SendAlarmInfo_Kind = 0;
		private String LobbyPassword = null;
		private byte[] RealMeterRequestTime = null;

		public Driver(){			

			try{				

				WallpadStatusData BaseDB = new WallpadStatusData( ServiceMain.svcContext );
				wallpaddbmgr.AddressSet addc = BaseDB.getAddressMGR();
				BaseDB.closeDB();
				
				if( addc != null ){
					DongHoBCD = getDongHo_BCD( addc.Dong, addc.Ho );
					Log.i(TAG, "DongHoBCD   : "+ToByteString(DongHoBCD));
				}
				
			}catch (Exception e) {
	        	Log.e(TAG, "[Exception Error] Get addc.Ho");
	        }			
		}		
	}	

	/**
	 * Board identity decoded by Send_GetBoardInfoRead, stored in reply byte order.
	 */
	public class Info{
		public byte FwVer_Main;
		public byte FwVer_Sub;
		public byte FwVer_Year;
		public byte FwVer_Month;
		public byte FwVer_Day;
		public byte ProtocolVer_Main;
		public byte ProtocolVer_Sub;
		private byte Vender;

		public String ToDebugString(){
			String str = "";
			str  = "==========================\r\n";
			str += " Info\r\n";
			str += "==========================\r\n";
			str += "FwVer           : V" + FwVer_Main + "." + FwVer_Sub + "\r\n";
			// The year byte is stored as an offset from 2000.
			str += "FwVer_BuildDate :" + ((int)FwVer_Year+2000) + "." + FwVer_Month + "." + FwVer_Day + "\r\n";
			str += "ProtocolVer     : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n";
			str += "==========================";
			return str;
		}

		public String ToDebugStringForManageSetting(){
			String str = "";
			str	 = FwVer_Main + "." + FwVer_Sub + "/";
			str	+= (FwVer_Year+2000) + "." + FwVer_Month + "." + FwVer_Day + "/";
			str += ProtocolVer_Main + "." + ProtocolVer_Sub;
			return str;
		}
	}

	/**
	 * State decoded from the relay echo; at most one of the four voice flags is true.
	 */
	private class Status_Channel{
		public boolean voice_1 = false;
		public boolean voice_2 = false;
		public boolean voice_3 = false;
		public boolean lobby_voice = false;
		public boolean lobby_video = false;
		
		public String ToDebugString( String msg ){
			String str = "";
			str  = "==========================\r\n";
			str += msg+" - Status\r\n";
			str += "==========================\r\n";
			str += "voice_1 - "+voice_1+"\r\n";
			str += "voice_2 - "+voice_2+"\r\n";
			str += "voice_3 - "+voice_3+"\r\n";
			str += "lobby_voice - "+lobby_voice+"\r\n";
			str += "lobby_video - "+lobby_video+"\r\n";
			return str;
		}
	}

	/**
	 * Latched flags Fire to Etc2 come from bits 0..4 of reply byte 0, and the now-values from bits
	 * 0..4 of reply byte 3; Elevator comes from its own reply byte. getByte packs the latched
	 * flags back in the same bit order for the next poll request.
	 */
	private class Status_Sensor{
		public boolean Fire;
		public boolean Gas;
		public boolean Emergency;
		public boolean Etc1;
		public boolean Etc2;
		public boolean Elevator;
		
		public boolean Fire_Now;
		public boolean Gas_Now;
		public boolean Emergency_Now;
		public boolean Etc1_Now;
		public boolean Etc2_Now;
		
		public Status_Sensor(){
			setByte((byte)0x00);
			setByte_NowValue( (byte)0x00 );
		}
		
		public String ToDebugString( String msg ){
			String str = "";
			str  = "==========================\r\n";
			str += msg+" - Status\r\n";
			str += "==========================\r\n";
			str += "Fire      - "+Fire+"\r\n";
			str += "Gas       - "+Gas+"\r\n";
			str += "Emergency - "+Emergency+"\r\n";
			str += "Etc1      - "+Etc1+"\r\n";
			str += "Etc2      - "+Etc2+"\r\n";
			str += "Elevator  - "+Elevator+"\r\n";
			return str;
		}
		
		/**
		 * Used by the GetSensor command of do_ctrEmm; for example gas set and emergency clear give
		 * "true/false/".
		 */
		public String ToDebugStringForManageSetting( ){
			String str = "";
			str	 = Gas_Now + "/";
			str	+= Emergency_Now + "/";
			return str;
		}
		
		public void setByte( byte data ){
			if( ((data >> 0) & 0x01) == 1 ) 	Fire = true;
			else 								Fire = false;
			
			if( ((data >> 1) & 0x01) == 1 ) 	Gas = true;
			else 								Gas = false;
			
			if( ((data >> 2) & 0x01) == 1 ) 	Emergency = true;
			else 								Emergency = false;
			
			if( ((data >> 3) & 0x01) == 1 ) 	Etc1 = true;
			else 								Etc1 = false;
			
			if( ((data >> 4) & 0x01) == 1 ) 	Etc2 = true;
			else 								Etc2 = false;
		}

		public void setByte_NowValue( byte data ){
			if( ((data >> 0) & 0x01) == 1 ) 	Fire_Now = true;
			else 								Fire_Now = false;

			if( ((data >> 1) & 0x01) == 1 ) 	Gas_Now = true;
			else 								Gas_Now = false;

			if( ((data >> 2) & 0x01) == 1 ) 	Emergency_Now = true;
			else 								Emergency_Now = false;

			if( ((data >> 3) & 0x01) == 1 ) 	Etc1_Now = true;
			else 								Etc1_Now = false;

			if( ((data >> 4) & 0x01) == 1 ) 	Etc2_Now = true;
			else 								Etc2_Now = false;
		}

		public byte getByte(){
			byte result = 0x00;
			if( Fire ) 			result |= 0x01;
			if( Gas ) 			result |= 0x02;
			if( Emergency ) 	result |= 0x04;
			if( Etc1 ) 			result |= 0x08;
			if( Etc2 ) 			result |= 0x10;
			return result;
		}

		public byte getByte_NowValue(){
			byte result = 0x00;
			if( Fire_Now ) 			result |= 0x01;
			if( Gas_Now ) 			result |= 0x02;
			if( Emergency_Now ) 	result |= 0x04;
			if( Etc1_Now ) 			result |= 0x08;
			if( Etc2_Now ) 			result |= 0x10;
			return result;
		}
	}

	/**
	 * Ten 16-bit sensor option values, sent at initialisation and compared with the board's echo.
	 */
	public class InOutDataSetData{
		public int Fire_Enable = 0;
		public int Fire_Disable = 0;
		public int Gas_Enable = 0;
		public int Gas_Disable = 0;
		public int Emer_Enable = 0;
		public int Emer_Disable = 0;
		public int Etc1_Enable = 0;
		public int Etc1_Disable = 0;
		public int Etc2_Enable = 0;
		public int Etc2_Disable = 0;


		/**
		 * Defaults sent to the board: Gas and Emer 200/3, all others 0.
		 */
		public InOutDataSetData(){
			Fire_Enable = 0;
			Fire_Disable = 0;
			Gas_Enable = 200;
			Gas_Disable = 3;
			Emer_Enable = 200;
			Emer_Disable = 3;
			Etc1_Enable = 0;
			Etc1_Disable = 0;
			Etc2_Enable = 0;
			Etc2_Disable = 0;
		}

		public InOutDataSetData( byte[] data ){
			Input(data);
		}

		/**
		 * Reads the values from offsets 1, 3, ..., 19 of a 21-byte reply; byte 0 is skipped.
		 */
		public boolean Input( byte[] data ){
			if( data == null ) return false;
			if( data.length != 21 ) return false;

			Fire_Enable = ConverByteArrayTOInt(data,1);
			Fire_Disable = ConverByteArrayTOInt(data,3);
			Gas_Enable = ConverByteArrayTOInt(data,5);
			Gas_Disable = ConverByteArrayTOInt(data,7);
			Emer_Enable = ConverByteArrayTOInt(data,9);
			Emer_Disable = ConverByteArrayTOInt(data,11);
			Etc1_Enable = ConverByteArrayTOInt(data,13);
			Etc1_Disable = ConverByteArrayTOInt(data,15);
			Etc2_Enable = ConverByteArrayTOInt(data,17);
			Etc2_Disable = ConverByteArrayTOInt(data,19);
			return true;
		}

		/**
		 * Returns null if any value exceeds 10000. Otherwise byte 0 is 1 when IsFirst, and each
		 * value follows as high byte then low byte; for example Gas_Enable 200 becomes 00 C8 at
		 * bytes 5 and 6.
		 */
		public byte[] Output( boolean IsFirst ){
			if( Fire_Enable > 10000 ) return null;
			if( Fire_Disable > 10000 ) return null;
			if( Gas_Enable > 10000 ) return null;
			if( Gas_Disable > 10000 ) return null;
			if( Emer_Enable > 10000 ) return null;
			if( Emer_Disable > 10000 ) return null;
			if( Etc1_Enable > 10000 ) return null;
			if( Etc1_Disable > 10000 ) return null;
			if( Etc2_Enable > 10000 ) return null;
			if( Etc2_Disable > 10000 ) return null;

			byte[] result = new byte[21];
			for( int ii = 0; ii < result.length; ii++ ){
				result[ii] = 0x00;
			}

			//============================
			if( IsFirst ){
				result[0] = 0x01;
			}
			//============================
			byte count = 1;
			byte[] temp;

			temp = ConvnterIntTOByteArray(Fire_Enable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Fire_Disable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Gas_Enable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Gas_Disable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Emer_Enable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Emer_Disable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Etc1_Enable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Etc1_Disable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Etc2_Enable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];
			count++;

			temp = ConvnterIntTOByteArray(Etc2_Disable);
			result[count] = temp[0];
			count++;
			result[count] = temp[1];

			//============================
			return result;
		}

		/**
		 * Equal only if all ten values match.
		 */
		public boolean Comp( InOutDataSetData data ){
			if( Fire_Enable != data.Fire_Enable ) return false;
			if( Fire_Disable != data.Fire_Disable ) return false;
			if( Gas_Enable != data.Gas_Enable ) return false;
			if( Gas_Disable != data.Gas_Disable ) return false;
			if( Emer_Enable != data.Emer_Enable ) return false;
			if( Emer_Disable != data.Emer_Disable ) return false;
			if( Etc1_Enable != data.Etc1_Enable ) return false;
			if( Etc1_Disable != data.Etc1_Disable ) return false;
			if( Etc2_Enable != data.Etc2_Enable ) return false;
			if( Etc2_Disable != data.Etc2_Disable ) return false;
			return true;
		}

		private int ConverByteArrayTOInt( byte[] data, int OFFSET ){
			if( data == null ) return 0;
			if( data.length < OFFSET+2 ) return 0;

			return Converter2ByteToInt( data[OFFSET], data[OFFSET+1] );
		}

		public String ToDebugString( String msg ){
			String str = "";
			str  = "=========================================\r\n";
			str += msg+"\r\n";
			str += "=========================================\r\n";
			str += "Fire_Enable      : "+Fire_Enable+"\r\n";
			str += "Fire_Disable     : "+Fire_Disable+"\r\n";
			str += "Gas_Enable       : "+Gas_Enable+"\r\n";
			str += "Gas_Disable      : "+Gas_Disable+"\r\n";
			str += "Emer_Enable      : "+Emer_Enable+"\r\n";
			str += "Emer_Disable     : "+Emer_Disable+"\r\n";
			str += "Etc1_Enable      : "+Etc1_Enable+"\r\n";
			str += "Etc1_Disable     : "+Etc1_Disable+"\r\n";
			str += "Etc2_Enable      : "+Etc2_Enable+"\r\n";
			str += "Etc2_Enable      : "+Etc2_Disable+"\r\n";
			str += "=========================================";

			return str;
		}

		/**
		 * Keeps only the low 16 bits, high byte first; for example 10000 gives 27 10.
		 */
		private byte[] ConvnterIntTOByteArray( int value ){
			byte[] result = new byte[2];
			int block1_mask = 0xFF00;
			int block2_mask = 0xFF;


			result[0] = (byte)( (value & block1_mask) >>8 );
			result[1] = (byte)((value & block2_mask));
			return result;
		}
	}

	/**
	 * Holds the status of the init/normal state machine plus one pending flag per outgoing
	 * request. The receiver sets the flags and do_ctr clears them after acting. Only CallBrUpdate
	 * is declared volatile.
	 */
	private class PollingList {
		/**
		 * Starts in First, so every new Driver runs initialisation again.
		 */
		public int Status = STATUS.First;
		public int SearchTryCount = 0;
		public long StatusSinkTick = 0;

		private final class STATUS {
			public static final int First = 0;
			public static final int FirstTimeOut = 0x01;
			public static final int Normal = 0x02;
			public static final int Control = 0x03;
		}

		/**
		 * Set by the Parsing_* methods on a reboot reply, and cleared by the next Send_* method
		 * that gets a null result.
		 */
		public boolean ReBootDetect = false;

		private volatile boolean CallBrUpdate = false;
		private boolean ChannelSetUpdate = false;
		private boolean ElevatorSetUpdate = false;
		/**
		 * Holds the pending broadcast kind, or 0 when there is none.
		 */
		private int SecuritySetUpdate = 0;
		private boolean EmergencyUpdate = false;
		private boolean PasswordUpdate = false;
		private boolean RealMeterUpdate = false;

		/**
		 * Counts consecutive failures of the call-packet and channel-set steps; it is reset only
		 * when one of them gives up.
		 */
		private int ControlRetryCount = 0;

		public void StatusSinkTickReset() {
			StatusSinkTick = 0;
		}

		public void ResetControlRetryCount(){
			ControlRetryCount = 0;
		}

		public void setCallBrUpdate( boolean value ){
			CallBrUpdate = value;
		}
		public boolean getCallBrUpdate( ){
			return CallBrUpdate;
		}


		public void setChannelSetUpdate( boolean value ){
			ChannelSetUpdate = value;
		}
		public boolean getChannelSetUpdate( ){
			return ChannelSetUpdate;
		}

		public void setElevatorUpdate( boolean value ){
			ElevatorSetUpdate = value;
		}
		public boolean getElevatorUpdate( ){
			return ElevatorSetUpdate;
		}

		public void setSecurityUpdate( int value ){
			SecuritySetUpdate = value;
		}
		public int getSecurityUpdate( ){
			return SecuritySetUpdate;
		}

		public void setEmergencyUpdate( boolean value ){
			EmergencyUpdate = value;
		}
		public boolean getEmergencyUpdate( ){
			return EmergencyUpdate;
		}

		public void setPasswordUpdate( boolean value ){
			PasswordUpdate = value;
		}
		public boolean getPasswordUpdate( ){
			return PasswordUpdate;
		}

		public void setRealMeterUpdate( boolean value ){
			RealMeterUpdate = value;
		}
		public boolean getRealMeterUpdate( ){
			return RealMeterUpdate;
		}
	}


	/**
	 * Action and extra names for main notifications; only CALL_ELEVATOR_DOWN is acted on.
	 */
	public static final class BR_MAIN_NOTI
	{
		public static final String ACNAME_MAIN_NOTI			= "kr.co.evnoto.wallpad.BR_MAIN_NOTI";
		public static final String KIND						= "KIND";

		public static final int CALL_ELEVATOR_DOWN			= 1004;
		public static final int CALL_ELEVATOR_UP			= 1005;
	}


	/**
	 * Block duration in seconds from the last HOME_AUTOMATION_CALL_OPTION broadcast.
	 */
	public int nBlockNewCallDuration	= 0;	// 추가 타이머 유지 시간
	/**
	 * While true, new calls from devices 1, 2 and 3 are not announced with BR_Send. Busy answers
	 * and detour answers still go out.
	 */
	public boolean bBlockNewCall		= false;

	/**
	 * Runs on the main looper and handles RELEASE_BLOCK_NEWCALL by clearing bBlockNewCall. It is
	 * also handed to DriverInterOpAPI in do_boot.
	 */
	public Handler MainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "[MainHandler] MainHandler : what [" + msg.what + "], arg1 [" + msg.arg1 + "], arg2 [" + msg.arg2 + "]");
			switch( msg.what ){
				case HANDLERMSG.RELEASE_BLOCK_NEWCALL:
					Log.i(TAG, "[MainHandler] RELEASE_BLOCK_NEWCALL 1 : bBlockNewCall = " + bBlockNewCall);
					setBlockNewCall(false);
					Log.i(TAG, "[MainHandler] RELEASE_BLOCK_NEWCALL 2 : bBlockNewCall = " + bBlockNewCall);
					break;

				default:
					Log.w(TAG, "MainHandler : " + msg.what);
					break;
			}
		}
	};

	/**
	 * Posts what, arg1 and arg2 to MainHandler without delay, logging any exception.
	 */
	public void sendHandlerMsg( int what, int arg1, int arg2 )
	{
		try {
			Log.i(TAG, "[sendHandlerMsg] what ["+what+"], arg1 ["+ arg1 +"], arg2 ["+ arg2 +"]");
			Message msg = MainHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			MainHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] sendHandlerMsg(msg)");
			e.printStackTrace();
		}
	}



	/**
	 * Works like sendHandlerMsg with a delay in milliseconds; the call-option broadcast uses it to
	 * schedule the block release.
	 */
	public void sendHandlerMsgDelayed(int what, int arg1, int arg2, long delayMillis) {
		try {
			Log.i(TAG, "[sendHandlerMsgDelayed] what [" + what + "], arg1 [" + arg1 + "], arg2 ["+ arg2 +"], delay [" + delayMillis + "]");
			Message msg = MainHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			MainHandler.sendMessageDelayed(msg, delayMillis);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] sendHandlerMsgDelayed(msg)");
			e.printStackTrace();
		}
	}

	public final class HANDLERMSG
	{
		public static final int RELEASE_BLOCK_NEWCALL			= 100;
	}


    /**
     * Sets the flag that ProcCMD_GtoW reads before announcing a new call.
     */
    private void setBlockNewCall(boolean bBlock) {
		try {
			bBlockNewCall = bBlock;
		} catch (Exception e) {
			Log.e( TAG, "[Exception] setBlockNewCall(boolean bBlock)" );
			e.printStackTrace();
		}
    }
}
