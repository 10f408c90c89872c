/*
 * Drives an all-light switch unit that may also relay gas-valve, elevator-down and one
 * expansion-switch state, using fixed five-byte request/reply frames. Each do_ctr call does one
 * polling step. While searching, it probes three candidate addresses in turn until one has
 * answered three times, then sets the feature flags for that address. It then confirms once more,
 * registers for wall-pad broadcasts and reads the version. In Normal state each poll pushes
 * pending expansion-switch, gas and elevator state, then reads status. UpdateVariables turns
 * changes into notifications, a gas close, an elevator call or a free-status acknowledgement. The
 * broadcast receiver only adjusts timers and sync states in mDriver; do_ctr does the actual
 * sending.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/**
 * Keeps all per-device state in one Driver instance. External control calls are refused with
 * FAIL;-110 until polling reaches Normal.
 */
public class AllLight_Controller extends DeviceManager
{
    private static final String TAG = "AllLight_Controller";

    /**
     * Writes debug output only when the inherited log_sw flag is set; warnings and errors below
     * use Log directly and are always written.
     */
    @Override
    public void DeviceLog(String message) { if (!log_sw) return; Log.d(TAG, message); }

    private DriverInterOpAPI driverInterOpAPI;

    /**
     * Starts at T3 because the search advances the address before each probe, and T3 advances to
     * T1, so the first address probed is T1.
     */
    private byte DEVICE_ADDRESS             = DEVICE_TYPE.T3_AllLightExpswGas;

    /**
     * The check uses a post-increment, so with SearchTryCount starting at 0 the check sees 16 > 15
     * only on the 17th poll in First state.
     */
    private final int MAX_SEARCH_COUNT      = 15;
    
    /**
     * Counts add up per address across the rotation, so a T1 unit that always answers is probed on
     * polls 1, 4 and 7 and is accepted on the 7th.
     */
    private final int MAX_ADDRESS_FIND_COUNT= 3;


    /**
     * Period of the automatic gas-valve push in Normal state; resetting GasStatusSinkTick to 0
     * makes the next poll push at once, because now minus 0 is far above 30000.
     */
    private final long GAS_STATUS_SINK_TICK     = 30 * 1000;
    /**
     * Length of the window after a successful Gas_SetClose during which gas-change broadcasts
     * force a push only when the valve already reports Close.
     */
    private final long GAS_CONTROL_DELAY_TICK   = 1 * 1000;
    
    /**
     * Period of the elevator-call push; ElvStatusSinkTickReset forces an earlier push the same way
     * as for gas.
     */
    private final long ELV_STATUS_SINK_TICK     = 30 * 1000;
    
    /**
     * How long a switch-driven light change may stay in SwToLightControl before do_ctr writes
     * L1Value back to the switch.
     */
    private final long EXPSW_CTRL_TICK          = 3 * 1000;

    /**
     * These bit positions are used both to decode byte D4 of a status reply and to build byte D4
     * of set requests, e.g. gas plus elevator-down gives 0x60.
     */
    private final byte BIT_ALLLIGHT = 0x01;
    private final byte BIT_EXPSW    = 0x02;
    private final byte BIT_CUTOFF   = 0x10;
    private final byte BIT_GAS      = 0x20;
    private final byte BIT_ELVDN    = 0x40;
    private final byte BIT_ELVUP    = (byte)0x80;
    /**
     * Replaced with a fresh Driver when polling holds an unknown status, which restarts the
     * address search.
     */
    private Driver mDriver;
    
    /**
     * Written by the broadcast receiver and sent to the device by do_ctr on each elevator push, so
     * the device sees the latest call state within one period.
     */
    private boolean mElvDnCallStatus=false;
    



    /**
     * Handles three actions, which are registered only for the features found. It changes only
     * timers, mElvDnCallStatus and the expansion-switch sync state, so all device traffic stays in
     * do_ctr.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");
            if (action.equals("WALLPAD_NOTIFY"))
            {
                // Notifications that arrive before the search ends are dropped, since the feature
                // flags are not known yet.
                if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return;

                int notifyType = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + notifyType);
                switch (notifyType)
                {
                    // elevator call down
                    case 1003:
                        if (mDriver.Support.ElevatorDn)
                        {
                            DeviceLog("Receive Notify BR [define.NOTIFY_ELE_CALL_DOWN]");
                            mElvDnCallStatus=true;
                             // Forces the new call state out on the next Normal poll instead of
                             // waiting up to 30 s.
                             mDriver.Polling.ElvStatusSinkTickReset();
                        }
                        break;

                    // elevator arrival down
                    case 1005:
                    case 1065:
                    case 1067:
                        if (mDriver.Support.ElevatorDn)
                        {
                            DeviceLog("Receive Notify BR [define.NOTIFY_ELE_ARRIVAL_DOWN]");
                            mElvDnCallStatus=false;
                            mDriver.Polling.ElvStatusSinkTickReset();
                        }
                        break;
                }
            }
            else if (action.equals("GASCHANGEDForSVC"))
            {
                if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return;

                if (mDriver.Support.Gas)
                {
                    // Outside the post-close window every gas change forces a push. Inside it, a
                    // push is forced only once the valve reports Close, and a -1 status is
                    // skipped.
                    if( !mDriver.Polling.Check_GasControlDelay() ) {
                        mDriver.Polling.GasStatusSinkTickReset();
                    } else {
                        byte GasStatus = GasValve_Controller.GetGasStatus();
                        if( ServiceMain.gasValve_Controller != null ) {
                            if (GasStatus != -1){
                                if( GasStatus == GasValve_Controller.GASSTATUS.Close ) {
                                    mDriver.Polling.GasStatusSinkTickReset();
                                }
                            }
                        }
                    }
                }
            }
            else if (action.equals("LIGHTCHANGEDforSVC"))
            {
                if( mDriver.Support.ExpSw ) {
                    // A missing extra yields 0xF0, so both a missing STATUS and an explicit 0x00
                    // lead to a light re-check; other values are ignored.
                    byte type = intent.getByteExtra("STATUS", (byte)0xF0);
                    if( (type == 0x00) || (type == (byte)0xF0)) {
                        boolean l1Req = driverInterOpAPI.getLight(mDriver.ExpSwCtrl.L1Map);
                        // Begin forces the first sync even when the values agree. Otherwise the
                        // switch is updated only when the light state differs from the value last
                        // recorded.
                        if( mDriver.ExpSwCtrl.L1SinkStatus == EXPSW_STATUS.Begin || mDriver.ExpSwCtrl.L1Value != l1Req ) {
                            mDriver.ExpSwCtrl.L1Value = l1Req;
                            mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.LightToSwControl);
                        }
                    }
                }
            }
        }
    };

    /**
     * Command codes passed as the second argument of SendNRead_Fixed; every request carries five
     * data bytes.
     */
    public static class CMDList
    {
        public final static class Req
        {
            public final static byte GetStatus     = (byte) 0x00;
            public final static byte SetFreeStatus = (byte) 0x01;

            public final static byte SetMode       = (byte) 0x04;
            public final static byte SetGasStatus  = (byte) 0x06;
            public final static byte SetElvStatus  = (byte) 0x07;
            public final static byte SetExpSwStatus= (byte) 0x08;

            public final static byte GetVersion    = (byte) 0x21;
        }
    }

    /**
     * Candidate device addresses; do_ctr maps each one that is found to a fixed set of SUPPORT
     * flags.
     */
    public static class DEVICE_TYPE
    {
        public static byte T1_AllLightGas = 0x15;
        public static byte T2_AllLightGasElv = 0x17;
        public static byte T3_AllLightExpswGas  = 0x14;
    }

    public class Driver
    {
        /**
         * Search progress and the gas and elevator timers shared by do_ctr and the broadcast
         * receiver.
         */
        private PollingList Polling = new PollingList();
        private STATUS Status       = new STATUS();
        private VERSION Version     = new VERSION();
        private SUPPORT Support     = new SUPPORT();
        private EXPSW_CTRL ExpSwCtrl= new EXPSW_CTRL();


        /**
         * Search state machine plus the timestamps that pace automatic pushes in Normal state.
         */
        private class PollingList
        {
            /**
             * In FirstTimeOut the search keeps running in the same do_ctr branch; it only stops
             * counting attempts, after the device was removed from the init checker.
             */
            private final class STATUS
            {
                public final static int First               = 0;
                public final static int FirstTimeOut        = 1;
                public final static int Normal              = 2;
            }

            public int Status              = STATUS.First;
            /**
             * 0 means the address is still rotating; 1 means an address is fixed and one more good
             * reply is needed before Normal.
             */
            public int SubStatus           = 0;
            public int SearchTryCount      = 0;
            /**
             * Index 0, 1 and 2 hold the reply counts for T1, T2 and T3; the array is set to null
             * once an address is accepted.
             */
            public int[] TypeFindCount     = {0,0,0};

            /**
             * Time of the last automatic gas push; 0 means the next Normal poll pushes.
             */
            public long GasStatusSinkTick  = 0;
            public long ElvStatusSinkTick  = 0;

            /**
             * Set after a successful Gas_SetClose and cleared lazily by Check_GasControlDelay.
             */
            public boolean bGasControlDelay = false;
            public long GasControlDelayTick = 0;

            public void GasStatusSinkTickReset()
            {
                GasStatusSinkTick = 0;
            }

            public void Set_GasControlDelay()
            {
                bGasControlDelay = true;
                GasControlDelayTick = System.currentTimeMillis();
            }

            /**
             * Returns true only within 1 s of Set_GasControlDelay, and the first call after that
             * clears the flag. For example, set at 10,000 ms: a check at 10,800 returns true, one
             * at 11,200 returns false.
             */
            public boolean Check_GasControlDelay()
            {
                if( !bGasControlDelay ) return false;

                long curtick   = System.currentTimeMillis();

                if( Math.abs(curtick - GasControlDelayTick) > GAS_CONTROL_DELAY_TICK ) {
                    bGasControlDelay = false;
                    return false;
                }

                return true;
            }

            public void ElvStatusSinkTickReset()
            {
                ElvStatusSinkTick = 0;
            }

            /**
             * Unknown values are ignored. Entering First also resets the per-address reply counts,
             * which the search needs because they are nulled after a match.
             */
            public void SetStatus( int status )
            {
                switch( status )
                {
                    case PollingList.STATUS.First:          Status = status;
                        mDriver.Polling.TypeFindCount = new int[]{0,0,0}; break;
                    case PollingList.STATUS.FirstTimeOut:   Status = status; break;
                    case PollingList.STATUS.Normal:         Status = status; break;
                }
            }
        }
    }

    /**
     * All flags stay false until an address is accepted. They decide which D4 bits ReplyParsing
     * accepts and decodes and which Normal-state pushes and broadcasts are used.
     */
    public class SUPPORT
    {
    		public boolean AllLight = false;
    		public boolean ExpSw = false;
    		public boolean CutOff = false;
    		public boolean Gas = false;
    		public boolean ElevatorDn = false;
    		public boolean ElevatorUp = false;   
    		
    	
    		  public String ToDebugString()
    	      {
    	          String text = "==========================\r\n" +
    	                        "SUPPORT\r\n" +
    	                        "==========================\r\n" +
    	                        "AllLight   : " + AllLight + "\r\n" +
    	                        "ExpSw      : " + ExpSw + "\r\n" +
    	                        "CutOff     : " + CutOff + "\r\n" +
    	                        "Gas        : " + Gas + "\r\n" +
    	                        "ElevatorDn : " + ElevatorDn + "\r\n" +
    	                        "ElevatorUp : " + ElevatorUp + "\r\n" +
    	                        "==========================\r\n";
    	          return text;
    	      }
    	  
    }

    
    /**
     * Used both for a freshly decoded reply and, in mDriver.Status, as the last known state that
     * UpdateVariables compares against.
     */
    public static class STATUS
    {
        public boolean AllLightOnOff = false;
        public boolean ExpSw = false;
        public boolean Gas = false;
        public boolean ElevatorDn = false;
        public boolean Fault = false;
        public STATUS() {}
        
        public String ToDebugString()
        {
            String text = "==========================\r\n" +
                          "STATUS\r\n" +
                          "==========================\r\n" +
                          "AllLightOnOff : " + AllLightOnOff + "\r\n" +
                          "ExpSwb        : " + ExpSw + "\r\n" +
                          "Gas           : " + Gas + "\r\n" +
                          "ElevatorDn    : " + ElevatorDn + "\r\n" +
                          "Fault         : " + Fault + "\r\n" +
                          "==========================";
            return text;
        }
    }
    /**
     * Filled from a GetVersion reply; the year is stored without century, so FwVer_Year 23 and
     * month 5 print as 2023/5.
     */
    public class VERSION
    {
        byte FwVer_Year       = 0;
        byte FwVer_Month      = 0;
        byte ProtocolVer_Main = 0;
        byte ProtocolVer_Sub  = 0;

        public String ToDebugString()
        {
            String text = "==========================\r\n" +
                          "VERSION\r\n" +
                          "==========================\r\n" +
                          "FwVer       : " + (2000+FwVer_Year) + "/" + (int)FwVer_Month + "\r\n" +
                          "ProtocolVer : V" + (int)ProtocolVer_Main + "." + (int)ProtocolVer_Sub + "\r\n" +
                          "==========================\r\n";
            return text;
        }
    }
    


    /**
     * Keeps one expansion switch and the light at index L1Map in step. getLight takes L1Map
     * itself, while setLight is given L1Map+1.
     */
    public class EXPSW_CTRL
    {
        private byte L1Map       = 0;
        /**
         * Begin until the first sync. LightToSwControl means the light state must be written to
         * the switch. SwToLightControl means a switch change was sent to the light. Idle means
         * both agree.
         */
        private int L1SinkStatus = EXPSW_STATUS.Begin;
        private boolean L1Value  = false;
        private long L1Tick      = 0;

        /**
         * Repeated or invalid states are ignored, so L1Tick is stamped only on entering
         * SwToLightControl, and repeated requests cannot extend the 3 s timeout.
         */
        public void setLamp1SinkStatus(int status) {

            if(status == this.L1SinkStatus) {
                return;
            }

            if (!EXPSW_STATUS.Check(status)) {
                return;
            }

            DeviceLog("------------------------------------");
            DeviceLog("setLamp1SinkStatus");
            DeviceLog("------------------------------------");
            DeviceLog("OLD : " + EXPSW_STATUS.ToDebugString(this.L1SinkStatus));
            DeviceLog("NEW : " + EXPSW_STATUS.ToDebugString(status));
            DeviceLog("------------------------------------");

            if( status == EXPSW_STATUS.SwToLightControl ) {
                this.L1Tick = System.currentTimeMillis();
            }

            this.L1SinkStatus = status;
        }
    }
    public static class EXPSW_STATUS
    {
        public final static int Begin              = 0;
        public final static int Idle               = 1;
        public final static int SwToLightControl   = 2;
        public final static int LightToSwControl   = 3;

        /**
         * Accepts only the four defined sync states.
         */
        public static boolean Check(int Status) {
            if      (Status == EXPSW_STATUS.Begin)            return true;
            else if (Status == EXPSW_STATUS.Idle)             return true;
            else if (Status == EXPSW_STATUS.SwToLightControl) return true;
            else if (Status == EXPSW_STATUS.LightToSwControl) return true;
            else                                              return false;

        }

        public static String ToDebugString(int Status) {
            if      (Status == EXPSW_STATUS.Begin)            return "Begin";
            else if (Status == EXPSW_STATUS.Idle)             return "Idle";
            else if (Status == EXPSW_STATUS.SwToLightControl) return "SwToLightControl";
            else if (Status == EXPSW_STATUS.LightToSwControl) return "LightToSwControl";
            else                                              return "UnDefined";
        }
    }

    
	/**
	 * Maps entries 2 and 3 of the database batch-switch info from 1..6 to zero-based 0..5; values
	 * outside that range leave 0. For example, {a, b, 4, 0} gives {3, 0}. Returns null when
	 * reading fails, including when the array is too short.
	 */
	private byte[] GetBatchSwInfo()
    {
        try
        {
            byte[] Map = new byte[2];

            int[] ChangedSwInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;

            DeviceLog("GetBatchSwInfo " + ChangedSwInfo[0] + " : " + ChangedSwInfo[1] + " : " + ChangedSwInfo[2] + " : " + ChangedSwInfo[3]);

            if( ChangedSwInfo[2] > 0 && ChangedSwInfo[2] <= 6 ) Map[0] = (byte)(ChangedSwInfo[2] - 1);
            if( ChangedSwInfo[3] > 0 && ChangedSwInfo[3] <= 6 ) Map[1] = (byte)(ChangedSwInfo[3] - 1);

            DeviceLog("GetBatchSwInfo  L1Map : " + Map[0] + " / L2Map : " + Map[1]);

            return Map;
        }
        catch (RuntimeException e) {LogUtil.errorLogInfo("", TAG, e);}
        catch(Exception e)
        {
            Log.e(TAG, "[Exception Error] GetBatchSwInfo()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Creates the Driver in First state, so the first do_ctr call starts the address search.
     */
    public AllLight_Controller()
    {
    	 super.CommDataGeneration(1);
        mDriver = new Driver();
	 }

    public boolean Get_OnOff()
    {
        return mDriver.Status.AllLightOnOff;
    }
    
 /**
  * The interop API must exist before Normal state, since broadcast registration and every light
  * and gas call go through it.
  */
 @Override
    protected void do_boot()
    {
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);
    }

 /**
  * Builds the filter from the feature flags, so it only works after the search has set them. The
  * receiver is registered only if at least one action was added. Returns true even when nothing
  * was registered.
  */
 private boolean Device_BrRegistration(){
	IntentFilter filter; 
	
	 DeviceLog("Device_BrRegistration - Start");

	 if ( mDriver == null ) return false;
	 if ( mDriver.Polling.Status != Driver.PollingList.STATUS.Normal ) return false;

	 filter = new IntentFilter();
	 
	 boolean bTrigger = false; 
	 if( mDriver.Support.ElevatorDn ) {
		 DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
		 filter.addAction("WALLPAD_NOTIFY");
		 bTrigger = true; 
	 }	
	 
	 if( mDriver.Support.Gas ) {
		 DeviceLog("Device_BrRegistration - filter.addAction - GASCHANGEDForSVC");
		 // Passes the action name to the interop layer, and the same name is added to this
		 // receiver's filter.
		 driverInterOpAPI.GasRegBR("GASCHANGEDForSVC");
		 filter.addAction("GASCHANGEDForSVC"); 
		 bTrigger = true; 
	 }	
	 
	 if( mDriver.Support.ExpSw ) {
		 DeviceLog("Device_BrRegistration - filter.addAction - LIGHTCHANGEDforSVC");
		 driverInterOpAPI.setLightRegBR("LIGHTCHANGEDforSVC");
		 filter.addAction("LIGHTCHANGEDforSVC"); 
		 bTrigger = true; 
	 }	
	 if(bTrigger) {
		 ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);
		 DeviceLog("Device_BrRegistration - OK");
	 }	

     return true;
}



/**
 * Writes L1Value to the switch. If the reply does not show the value, the state stays
 * LightToSwControl so the next Normal poll retries. One re-read 100 ms later can still confirm it
 * and set Idle.
 */
private void ExpSwStatusChange() 
{
    STATUS status = null;

    status = Send_SetExpSwStatus( mDriver.ExpSwCtrl.L1Value );
    if (status != null) {
        if (status.ExpSw == mDriver.ExpSwCtrl.L1Value) {
            mDriver.Status.ExpSw = status.ExpSw;

            mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.Idle);
        } else {
            // Set before the re-read, so the retry stays pending unless the re-read confirms the
            // value.
            mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.LightToSwControl);

            Log.w(TAG, "-------------------------------------------------------------------");
            Log.w(TAG, "[[ Waring !!! ]]   SetExpSwStatus No Change!!! (Set:" + mDriver.Status.ExpSw + ", Get:" + status.ExpSw + ")");
            Log.w(TAG, "-------------------------------------------------------------------");

            Sleep(100);

            STATUS status1 = Send_GetStatus();
            if (status1 != null) {
                if (status1.ExpSw == mDriver.ExpSwCtrl.L1Value) {
                    mDriver.Status.ExpSw = status1.ExpSw;

                    mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.Idle);
                }
            }
        }
    } else {
        mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.LightToSwControl);
    }
}
    /**
     * One polling step. While searching, it probes or confirms an address. In Normal it handles
     * the switch sync first, then the gas and elevator pushes, then a status read.
     */
    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)) {
            if (mDriver.Polling.Status == Driver.PollingList.STATUS.First) {
                // Once FirstTimeOut is set, this block is skipped on later polls, so the timeout
                // is logged and reported only once.
                if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    // Lets service start-up stop waiting for this device while the search carries
                    // on in the background.
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            if (mDriver.Polling.SubStatus == 0) {
                // Cycle through the candidate device addresses until one answers often enough
                int TypeIndex;
                STATUS status;
                // Rotates T1 to T2 to T3 and back to T1, and TypeIndex names the address about to
                // be probed.
                if (DEVICE_ADDRESS == DEVICE_TYPE.T1_AllLightGas) {
                    DEVICE_ADDRESS = DEVICE_TYPE.T2_AllLightGasElv;
                    TypeIndex = 1;
                } else if (DEVICE_ADDRESS == DEVICE_TYPE.T2_AllLightGasElv) {
                    DEVICE_ADDRESS = DEVICE_TYPE.T3_AllLightExpswGas;
                    TypeIndex = 2;
                } else if (DEVICE_ADDRESS == DEVICE_TYPE.T3_AllLightExpswGas) {
                    DEVICE_ADDRESS = DEVICE_TYPE.T1_AllLightGas;
                    TypeIndex = 0;
                } else {
                    DEVICE_ADDRESS = DEVICE_TYPE.T1_AllLightGas;
                    TypeIndex = 0;
                }

                // Outside Normal, ReplyParsing skips the D4 mask check, and with all flags false
                // only the Fault bit is decoded, so any well-formed reply counts.
                status = Send_GetStatus();
                if (status != null) {
                    mDriver.Polling.TypeFindCount[TypeIndex]++;
                    if (mDriver.Polling.TypeFindCount[TypeIndex] >= MAX_ADDRESS_FIND_COUNT) {
                        // SubStatus 1 keeps this rotation from running again, so the nulled array
                        // is not touched until SetStatus(First) rebuilds it.
                        mDriver.Polling.TypeFindCount = null;
                        mDriver.Polling.SubStatus = 1;
                        Log.i(TAG, "Address Find Completion ... ID : " + ToByteString(DEVICE_ADDRESS));

                        if (DEVICE_ADDRESS == DEVICE_TYPE.T1_AllLightGas) {
                            mDriver.Support.AllLight = true;
                            mDriver.Support.Gas = true;
                        } else if (DEVICE_ADDRESS == DEVICE_TYPE.T2_AllLightGasElv) {
                            mDriver.Support.AllLight = true;
                            mDriver.Support.Gas = true;
                            mDriver.Support.ElevatorDn = true;
                        } else if (DEVICE_ADDRESS == DEVICE_TYPE.T3_AllLightExpswGas) {
                            mDriver.Support.AllLight = true;
                            mDriver.Support.ExpSw = true;
                            mDriver.Support.Gas = true;
                        }
                    }

                    if (mDriver.Support.ExpSw) {
                        byte[] SegInfo = GetBatchSwInfo();

                        if (SegInfo != null) {

                            // Only the first lamp mapping is used; the second entry from
                            // GetBatchSwInfo is not used here.
                            mDriver.ExpSwCtrl.L1Map = SegInfo[0];
                        }
                    }
                }
            } else {

                // A failed confirmation changes nothing, so it is retried on every poll.
                STATUS status = Send_GetStatus();
                if (status != null) {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);

                    ServiceMain.deviceInitChecker.Remove(DeviceName);

                    // bKeepSetting forces the all-light notification even when the cached value
                    // already matches, so listeners get the initial state.
                    UpdateVariables(status, true);

                    Log.i(TAG, "Address Find Completion ... ID : " + ToByteString(DEVICE_ADDRESS));

                    // Must follow SetStatus(Normal), because registration returns early in any
                    // other state.
                    Device_BrRegistration();

                    VERSION version = null;
                    Sleep(100);
                    version = Send_GetVersion();
                    if (version != null) {
                        mDriver.Version = version;
                        Log.i(TAG, mDriver.Version.ToDebugString());
                    }

                    if (mDriver.Support.ExpSw) {
                        // Treats the current light as authoritative at start-up and queues it for
                        // the switch on the next Normal poll.
                        mDriver.ExpSwCtrl.L1Value = driverInterOpAPI.getLight(mDriver.ExpSwCtrl.L1Map);
                        mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.LightToSwControl);
                    }
                }
            }
        }
        else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
        {
            if (mDriver.Support.ExpSw) {
                // LightToSwControl is retried on every poll until ExpSwStatusChange reaches Idle.
                if (mDriver.ExpSwCtrl.L1SinkStatus == EXPSW_STATUS.LightToSwControl) {
                    ExpSwStatusChange();
                    Sleep(100);
                } else if (mDriver.ExpSwCtrl.L1SinkStatus == EXPSW_STATUS.SwToLightControl) {
                    // A switch change is normally settled by the light-change broadcast moving the
                    // state on. If that does not happen within 3 s, the switch is driven to
                    // L1Value.
                    if (Math.abs(System.currentTimeMillis() - mDriver.ExpSwCtrl.L1Tick) > EXPSW_CTRL_TICK) {
                        Log.w(TAG, "====================================");
                        Log.w(TAG, "SwToLightControl - TimeOut ...");
                        Log.w(TAG, "====================================");
                        ExpSwStatusChange();
                        Sleep(100);
                    }
                }
            }

            if (mDriver.Support.Gas) {
                long CurTick = System.currentTimeMillis();

                // GasStatusSinkTick starts at 0, so the first Normal poll pushes right away, and
                // every 30 s after that.
                if (Math.abs(CurTick - mDriver.Polling.GasStatusSinkTick) > GAS_STATUS_SINK_TICK) {
                    mDriver.Polling.GasStatusSinkTick = CurTick;

                    byte GasValveStatus = GasValve_Controller.GetGasStatus();

                    if (ServiceMain.gasValve_Controller != null) {
                        if (GasValveStatus != -1) {
                            DeviceLog("Gas Auto Sink - GasValveStatus : " + GasValve_Controller.GASSTATUS.ToDebugString(GasValveStatus));
                            // Sends the gas bit only when the valve reports Close; any other valid
                            // status sends 0.
                            Send_SetGasStatus( GasValveStatus == GasValve_Controller.GASSTATUS.Close );
                            Sleep(100);
                        }
                    }
                }
            }

            if (mDriver.Support.ElevatorDn) {
                long CurTick = System.currentTimeMillis();

                if (Math.abs(CurTick - mDriver.Polling.ElvStatusSinkTick) > ELV_STATUS_SINK_TICK) {
                    mDriver.Polling.ElvStatusSinkTick = CurTick;                 
                    Send_SetElvStatus(mElvDnCallStatus);
                    Sleep(100);
                }
            }

            // Status is read last, so it reflects the pushes made earlier in the same poll.
            STATUS statusBuf = Send_GetStatus();
            if ((statusBuf != null)) {
                UpdateVariables(statusBuf, false);
            }
        }
        else
        {
            mDriver = new Driver();
        }
    }

    /**
     * Answers only Refresh, and from cached state without device traffic. It returns -110 before
     * Normal, -2 on a parse error, and -1 for anything else, including a missing command.
     */
    @Override
    public String NoSinkCtrl(String command) {
        DeviceLog("[NoSinkCtrl] Start");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
                mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
                ) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        DeviceManager.CtrDevFormat ctrDevnoFormat = GetCtrDevParamParsing(command, 5);
        if (ctrDevnoFormat.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrDevnoFormat.ret + ")");
            return "FAIL;-2";
        }

        if (ctrDevnoFormat.CmdStr == null) {
            ;
        } else if (ctrDevnoFormat.CmdStr.equals("Refresh")) {
            return RefreshResult();
        }

        return "FAIL;-1";
    }

    /**
     * Unlike NoSinkCtrl, this path reads the device. Refresh re-reads status before reporting, and
     * a missing reply gives FAIL;-111. The result is stored in cmdEmm.retVal and also returned.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem cmdEmm) {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + cmdEmm.cmd);
        DeviceLog("StrArg : " + cmdEmm.StrArg);

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
                mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
                ) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            cmdEmm.retVal = "FAIL;-110";
            return cmdEmm.retVal;
        }

        DeviceManager.CtrDevFormat ctrDevformat = GetCtrDevParamParsing(cmdEmm.StrArg, 5);
        if (ctrDevformat.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDevformat.ret + ")");
            cmdEmm.retVal = "FAIL;-2";
            return cmdEmm.retVal;
        }

        if (ctrDevformat.CmdStr == null) {
            ;
        } else if (ctrDevformat.CmdStr.equals("Refresh")) {
            STATUS status = Send_GetStatus();

            if (status != null) {
                UpdateVariables(status, false);
                cmdEmm.retVal = RefreshResult();
                return cmdEmm.retVal;
            } else
            {
                cmdEmm.retVal = "FAIL;-111";
                return cmdEmm.retVal;
            }
        } else if (ctrDevformat.CmdStr.equals("SetAllLightOnOff")) {
            // param[0] of 0 gives BatchOff false, which sends data 0x01; any other value sends
            // 0x00.
            STATUS status = Send_SetMode((ctrDevformat.param[0] == 0) ? false : true);

            if (status != null) {
                UpdateVariables(status, false);
                cmdEmm.retVal = "SUCCESS";
                return cmdEmm.retVal;
            } else
            {
                cmdEmm.retVal = "FAIL;-111";
                return cmdEmm.retVal;
            }
        }

        cmdEmm.retVal = "UNKNOWNCMD";
        return cmdEmm.retVal;
    }

/**
 * Builds SUCCESS;onoff;fault;address; from cached state, with the address as a signed decimal
 * byte. For example, a T3 unit with lights on and no fault gives SUCCESS;true;false;20;.
 */
private String RefreshResult() {
    DeviceLog("RefreshResult call : ");

    if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
            ) {
        return "FAIL;-110";
    }

    String retstr = null;

    try {
        if ( mDriver == null ) return "FAIL;-110";

        retstr = "SUCCESS;"+mDriver.Status.AllLightOnOff +";"+ mDriver.Status.Fault
        		+";"+DEVICE_ADDRESS+";"
        		;


    } catch(RuntimeException e) {LogUtil.errorLogInfo("", TAG, e); }
    catch(Exception e) {
        Log.e(TAG, "[Exception Error] RefreshResult");
        LogUtil.errorLogInfo("", TAG, e);
        retstr ="FAIL;-100000";
    }
    DeviceLog("RefreshResult return : " + retstr);
    return retstr;
}
/**
 * Every sender reports its outcome to AddDoCount and returns null when no valid reply was parsed.
 */
private STATUS Send_GetStatus() {
    DeviceLog("[Send_GetStatus] Start");

    byte[] data = new byte[]{0, 0, 0, 0, 0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetStatus, data);
    STATUS status = ReplyParsing(reply);
    if (status == null) {
        DeviceLog("[Send_GetStatus] Reply is null");
        AddDoCount(false);
        return null;
    }

    AddDoCount(true);
    return status;
}

/**
 * Sets one D4 bit per flag, e.g. gas and elevator-down together send 0x60. The reply is parsed
 * like a status reply.
 */
private STATUS Send_SetFreeStatus(boolean Gas, boolean ElvDn) {
    DeviceLog("[Send_SetFreeStatus] Start (FreeGas:" + Gas + ", FreeElvDn:" + ElvDn + ")");

    byte GasValue  = 0x00;
    byte ElvDnValue= 0x00;

    if( Gas )   GasValue   = BIT_GAS;
    if( ElvDn ) ElvDnValue = BIT_ELVDN;

    byte[] data = new byte[]{0,0,0,(byte)(GasValue|ElvDnValue),0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetFreeStatus, data);
    STATUS status = ReplyParsing(reply);
    if(status == null) {
        DeviceLog("[Send_SetFreeStatus] Reply is null");
        AddDoCount(false);
        return null;
    }

    AddDoCount(true);
    return status;
}

/**
 * The mode byte is inverted: BatchOff true sends 0x00, false sends 0x01.
 */
private STATUS Send_SetMode(boolean BatchOff) {
    DeviceLog("[Send_SetMode] Start (BatchOff:" + BatchOff + ")");

    byte[] data = new byte[]{0,0,0,(byte)((BatchOff==true)?0x00:0x01),0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetMode, data);
    STATUS status = ReplyParsing(reply);
    if(status == null) {
        DeviceLog("[Send_SetMode] Reply is null");
        AddDoCount(false);
        return null;
    }

    AddDoCount(true);
    return status;
}
private STATUS Send_SetGasStatus(boolean bClose) {
    DeviceLog("[Send_SetGasStatus] Start (Gas:" + bClose + ")");

    // BIT_GAS means closed; anything else sends 0.
    byte[] data = new byte[]{0,0,0,(byte)( (bClose) ? BIT_GAS : 0x00 ),0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetGasStatus, data);
    STATUS status = ReplyParsing(reply);
    if(status == null) {
        DeviceLog("[Send_SetGasStatus] Reply is null");
        AddDoCount(false);
        return null;
    }

    AddDoCount(true);
    return status;
}
private STATUS Send_SetElvStatus(boolean ElvDn) {
    DeviceLog("[Send_SetElvStatus] Start (ElvDn:" + ElvDn + ")");

    // Carries the call state held in mElvDnCallStatus.
    byte[] data = new byte[]{0,0,0,(byte)( (ElvDn) ? BIT_ELVDN : 0x00 ),0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetElvStatus, data);
    STATUS status = ReplyParsing(reply);
    if(status == null) {
        DeviceLog("[Send_SetElvStatus] Reply is null");
        AddDoCount(false);
        return null;
    }

    AddDoCount(true);
    return status;
}
private STATUS Send_SetExpSwStatus(boolean ExpSwOn) {
    DeviceLog("[Send_SetExpSwStatus] Start (ExpSw:" + ExpSwOn + ")");

    // Writes the requested switch state as BIT_EXPSW; the returned status is used by
    // ExpSwStatusChange to confirm it.
    byte[] data = new byte[]{0,0,0,(byte)( (ExpSwOn) ? BIT_EXPSW : 0x00 ),0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetExpSwStatus, data);
    STATUS status = ReplyParsing(reply);
    if(status == null) {
        DeviceLog("[Send_SetExpSwStatus] Reply is null");
        AddDoCount(false);
        return null;
    }

    AddDoCount(true);
    return status;
}


/**
 * A valid reply has five bytes, 0x80 in D1, a light count of at most 8 in D3, no stray D4 bits
 * once Normal, and only bit 0 possible in D5. Any violation returns null, which callers count as a
 * failed exchange.
 */
private STATUS ReplyParsing(byte[] reply) {
    if(reply == null)
    {
        DeviceLog("[ReplyParsing] Reply is null");
        return null;
    }

    if( reply.length != 5 )
    {
        Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + reply.length);
        return null;
    }

    byte D1 = reply[0];
    if (D1 != (byte)0x80)
    {
        Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:" + String.format("0x%02X",D1) + ")");
        return null;
    }

    byte D2 = reply[1];

    byte D3 = reply[2];
    if (D3 > 8) {
        Log.w(TAG, "[ReplyParsing] D3 : LightCount - Out Of Range !!! (data:" + ToByteString(D3) + ")");
        return null;
    }

    byte D4 = reply[3];

    // The mask check runs only in Normal, because during the search the feature flags are still
    // all false and would reject every set bit.
    if( mDriver.Polling.Status == Driver.PollingList.STATUS.Normal ) {
        // Mask of status bits the detected device type must never set
        byte Status = (byte)0xFF;

        if (mDriver.Support.AllLight)       Status &= ~BIT_ALLLIGHT;
        if (mDriver.Support.ExpSw)          Status &= ~BIT_EXPSW;
        if (mDriver.Support.CutOff)         Status &= ~BIT_CUTOFF;
        if (mDriver.Support.Gas)            Status &= ~BIT_GAS;
        if (mDriver.Support.ElevatorDn)     Status &= ~BIT_ELVDN;
        if (mDriver.Support.ElevatorUp)     Status &= ~BIT_ELVUP;

        if ((Status & D4) != 0) {
            Log.w(TAG, "[ReplyParsing] D4 : Status - Unused Bit Set !!! (data:" + ToByteString(D4) + ")");
            return null;
        }
    }

    byte D5 = reply[4];

    if ((D5 & (byte)0xFE) != 0x00) {
        Log.w(TAG, "[ReplyParsing] D5 : Fault - Unused Bit Set !!! (data:" + ToByteString(D5) + ")");
        return null;
    }

    STATUS status = new STATUS();
    // A cleared all-light bit means the lights are on
    if (mDriver.Support.AllLight && (D4 & BIT_ALLLIGHT) == 0x00) status.AllLightOnOff = true;
    if (mDriver.Support.ExpSw && (D4 & BIT_EXPSW) != 0x00) status.ExpSw = true;

    if (mDriver.Support.Gas && (D4 & BIT_GAS) != 0x00) status.Gas = true;
    if (mDriver.Support.ElevatorDn && (D4 & BIT_ELVDN) != 0x00) status.ElevatorDn = true;
    // Fault is decoded whatever the feature flags are.
    if ((reply[4] & 0x01) != 0x00) status.Fault = true;


    return status;
}
/**
 * The GetVersion reply is checked here rather than by ReplyParsing. D2 holds the year, D3 the
 * month and must be 1..12, and D4 and D5 hold the protocol version.
 */
private VERSION Send_GetVersion() {
    DeviceLog("[Send_GetVersion] Start");

    byte[] data = new byte[]{0, 0, 0, 0, 0};

    byte[] reply = SendNRead_Fixed(DEVICE_ADDRESS,CMDList.Req.GetVersion, data);
    if (reply == null) {
        DeviceLog("[Send_GetVersion] Reply is null");
        AddDoCount(false);
        return null;
    }

    byte D1 = reply[0];
    if (D1 != (byte) 0x80) {
        Log.w(TAG, "[Send_GetVersion] Reply D1 fail ... D1:" + String.format("0x%02X",D1));
        AddDoCount(false);
        return null;
    }

    byte D3 = reply[2];
    if (D3 < 1 || D3 > 12) {
        Log.w(TAG, "[Send_GetVersion] Reply D3 fail ... D3:" + D3);
        AddDoCount(false);
        return null;
    }

    VERSION version = new VERSION();
    version.FwVer_Year        = reply[1];
    version.FwVer_Month       = reply[2];
    version.ProtocolVer_Main  = reply[3];
    version.ProtocolVer_Sub   = reply[4];

    AddDoCount(true);
    return version;
}

/**
 * Compares a parsed reply with the cached state and acts on each difference. Returns true only
 * when the all-light state or fault changed, or when bKeepSetting forced a notification; only then
 * is StatusChanged called.
 */
private boolean UpdateVariables(STATUS status, boolean bKeepSetting) {
    if (mDriver == null)           return false;
    if (mDriver.Status == null)    return false;
    if (status == null)         return false;

    // Sync runs only in Idle, so pending syncs are not overwritten. A switch change is sent to the
    // light. Otherwise a light that disagrees with the switch queues a write to the switch.
    if (mDriver.Support.ExpSw && mDriver.ExpSwCtrl.L1SinkStatus == EXPSW_STATUS.Idle)
    {
        if (mDriver.Status.ExpSw != status.ExpSw) {
            mDriver.Status.ExpSw = status.ExpSw;

            driverInterOpAPI.setLight(2001, mDriver.ExpSwCtrl.L1Map+1, status.ExpSw);

            mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.SwToLightControl);
        } else {
            boolean drvLight1Val = driverInterOpAPI.getLight(mDriver.ExpSwCtrl.L1Map);

            if (status.ExpSw != drvLight1Val) {
                Log.w(TAG, "-------------------------------------------------------------------");
                Log.w(TAG, "[[ Waring !!! ]]  Lamp1 Status  IL & SW Not Match!!! ReSetting!!!");
                Log.w(TAG, "-------------------------------------------------------------------");

                mDriver.ExpSwCtrl.L1Value = drvLight1Val;

                mDriver.ExpSwCtrl.setLamp1SinkStatus(EXPSW_STATUS.LightToSwControl);
            }
        }
    }

    boolean bChange = false;

    if( mDriver.Support.AllLight ) {
        // Sends 1050 for on and 1051 for off, on every change and on every call with bKeepSetting.
        if ((mDriver.Status.AllLightOnOff != status.AllLightOnOff) || bKeepSetting) {
            mDriver.Status.AllLightOnOff = status.AllLightOnOff;
            int noti = 0;
            if (mDriver.Status.AllLightOnOff == true) {
                noti = 1050;
                Log.i(TAG, "SendNotifyKindBR(NOTIFY_ALL_LIGHT_ON)");
            } else {
                noti = 1051;
                Log.i(TAG, "SendNotifyKindBR(NOTIFY_ALL_LIGHT_OFF)");
            }

            SendNotifyKindBR(noti);

            bChange = true;
        }
    }

    if( mDriver.Support.Gas ) {
        if (mDriver.Status.Gas != status.Gas)
        {
            mDriver.Status.Gas = status.Gas;

            // Acts only when the device gas bit turns on. A non-negative result from Gas_SetClose
            // opens the 1 s window used by the broadcast receiver.
            if( mDriver.Status.Gas ) {
                int ret = driverInterOpAPI.Gas_SetClose(2001);
                DeviceLog("[UpdateVariables] Gas_SetClose() - " + ret );
                if( ret >= 0 ) {
                    mDriver.Polling.Set_GasControlDelay();
                }
            }
        }
    }

    if( mDriver.Support.ElevatorDn ) {
        if (mDriver.Status.ElevatorDn != status.ElevatorDn)
        {
        	mDriver.Status.ElevatorDn = status.ElevatorDn;

    
            // Calls the elevator only on the transition to set, not on every poll while it stays
            // set.
            if( mDriver.Status.ElevatorDn ) {
                Log.i(TAG, "[UpdateVariables] - ElevatorCtr - Down");
                ElevatorCall(false);
            
            }
        }
    }

    // Runs on every update while either cached flag is set, which in Normal means each poll. The
    // reply is not used.
    if ((mDriver.Status.Gas) || (mDriver.Status.ElevatorDn)) {
        Send_SetFreeStatus(mDriver.Status.Gas, mDriver.Status.ElevatorDn);
    }

    if (mDriver.Status.Fault != status.Fault) {
        mDriver.Status.Fault = status.Fault;
        bChange = true;
    }
    // Gas and elevator changes alone do not raise StatusChanged.
    if (bChange) {
        StatusChanged();
        DeviceLog("UpdateVariables !!!! *************************************** ");
        return true;
    }

    return false;

}
}
