/*
 * Drives up to eight multi-switch units on a polled bus, each reached at DEVICE_ADDRESS plus its
 * slot index. The units report lights, outlets, a batch-off state, optional dimming and optional
 * air-conditioner control. Each do_ctr call advances a state machine kept in mDriver.Polling.
 * First runs whole-bus scans, FirstTimeOut probes one address per call, and Normal polls one
 * discovered unit per call or applies a pending batch-off. Control strings arriving through
 * do_ctrEmm and NoSinkCtrl are validated, encoded by CtrlCmd and sent with the v1 or v2 command
 * set. Replies are parsed into a MultiSwitch.Device and merged by UpdateVariables, which calls
 * StatusChanged when something differs. A broadcast receiver is registered once Normal is reached;
 * it sets the batch-off request flag and refreshes cached air-conditioner data.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.DataClasses.MultiSwitch;
import com.braletor.commons.DataClasses.SystemAircon;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.evnoto.v40ioctl.V40IF;
import kr.co.evnoto.wallpadsupport.Version;

/**
 * 멀티 스위치 컨트롤
 *
 */
public class MultiSwitch_Controller extends DeviceManager
{
    private static final String TAG = "MultiSwitch_Controller";
    /**
     * Created in do_boot and used by registerDeviceBR and by every ctrlAircon forwarding call, so
     * do_boot has to run before polling reaches Normal.
     */
    private DriverInterOpAPI driverInterOpAPI;

    // Device and Slave
    private final byte DEVICE_ADDRESS  = 0x51;
    /**
     * Sizes the Device and TimeSyncTick arrays and bounds every scan and send-index check. Slots 0
     * to 7 map to bus addresses 0x51 to 0x58.
     */
    private final byte MAX_DEVICE_COUNT = 8;

    /**
     * Upper bound for a light index in control commands. do_ctrEmm_SetConcent also uses it as the
     * first bound for an outlet index, before checking the unit's own hOutletCnt.
     */
    private final byte MAX_LIGHT_COUNT = 8;
    private final byte MAX_OUTLET_COUNT    = 8;

    /**
     * Number of complete First-state scans that do_ctr runs before it decides between Normal and
     * FirstTimeOut.
     */
    private final int MAX_SEARCH_COUNT = 3;

    /**
     * 10*60*1000 = 600000 ms. A unit that supports time sync is sent the clock at most once per
     * ten minutes; its other Normal polls read status instead.
     */
    private final long STATUS_SYNC_TICK = 10*60*1000;

    /**
     * Holds all per-unit state and the polling state machine. Every method in this class reads it
     * without synchronisation, including the broadcast receiver.
     */
    private Driver mDriver = null;

    /**
     * The Driver is built here rather than in do_boot, so its arrays exist before any polling or
     * control call arrives.
     */
    public MultiSwitch_Controller()
    {
        super();
        mDriver = new Driver();
    }

    /**
     * Groups the cached unit records, the polling state and the time-sync bookkeeping that do_ctr
     * and the control paths share.
     */
    public class Driver
    {
        /**
         * The polling state machine: current status, next address to poll, discovered range and
         * any pending batch-off request.
         */
        private PollingList Polling      		= new PollingList();
        /**
         * One record per slot. Its info comes from GetDeviceInfo (plus the V2 info reply), and its
         * device holds the last accepted status that UpdateVariables stored.
         */
        private MultiSwitch[] Device    		= new MultiSwitch[MAX_DEVICE_COUNT];
        /**
         * Becomes true after the first successful status or time reply from slot 0. That reply is
         * pushed through StatusChanged even if nothing differs from the cached record.
         */
        private boolean bDeviceFirstNotify 		= false;
        /**
         * Wall-clock milliseconds of the last time send per slot. Starting at 0 means the first
         * Normal visit to a time-sync unit sends the clock at once, because now minus 0 exceeds
         * 600000.
         */
        private long[] TimeSyncTick = new long[MAX_DEVICE_COUNT];

        /**
         * Fills every slot with an empty MultiSwitch so later code can index Device[i].info and
         * Device[i].device without a null slot. The status starts at 0, which is STATUS.First.
         */
        public Driver()
        {
            for (int i=0;i<MAX_DEVICE_COUNT;i++)
            {
                Device[i] = new MultiSwitch();
            }

            bDeviceFirstNotify = false;
            for (int i=0;i<MAX_DEVICE_COUNT;i++)
            {
                TimeSyncTick[i] = 0;
            }
        }

        /**
         * Holds the discovery and polling cursor. Its fields are written by do_ctr and read by the
         * control paths to refuse work until the search has finished.
         */
        private class PollingList
        {
            /**
             * First scans the whole bus up to MAX_SEARCH_COUNT times. FirstTimeOut keeps probing
             * one address per call after those scans found nothing. Normal is regular round-robin
             * polling.
             */
            private final class STATUS
            {
                public static final byte First		 	= 0;
                public static final byte FirstTimeOut	= 1;
                public static final byte Normal		 	= 2;
            }

            /**
             * A pending batch-off request that the broadcast receiver sets and do_ctr consumes on
             * its next Normal call.
             */
            private final class ALLCTRL
            {
                public static final byte Idle			= 0x00;
                public static final byte BatchOff_Set	= 0x01;
                public static final byte BatchOff_Clr	= 0x02;
            }

            /**
             * In FirstTimeOut it is the address being probed, from 0 to 7. In Normal it is the
             * next slot to poll, wrapping at SearchDeviceCount.
             */
            public byte CurrentAddress 	= 0;
            public byte Status			= 0;
            /**
             * One past the highest slot that answered GetDeviceInfo, not the number of units that
             * answered. If slots 0 and 2 answer, it becomes 3 and slot 1 still gets visited by
             * Normal polling and index checks.
             */
            public byte SearchDeviceCount = 0;

            public int SearchTryCount = 0;
            /**
             * Set when a search finishes. The next Normal do_ctr call clears it after making sure
             * the base class's communication data covers SearchDeviceCount units.
             */
            public boolean SearchEnd  = false;

            /**
             * Written from the broadcast receiver only when the status is Normal. Batch-off
             * requests that arrive during the search are dropped rather than queued.
             */
            public byte AllCtrl			= ALLCTRL.Idle;

            /**
             * Moving to First also resets the cursor, the discovered count, the try counter and
             * SearchEnd, so a new search starts from address 0. The other two states change only
             * Status, and unknown values are ignored.
             */
            public void SetStatus(byte value)
            {
                switch (value)
                {
                    case STATUS.First:
                        this.Status = value;
                        this.CurrentAddress = 0;
                        this.SearchDeviceCount = 0;
                        this.SearchTryCount = 0;
                        SearchEnd = false;
                        break;
                    case STATUS.FirstTimeOut:
                        this.Status = value;
                        break;
                    case STATUS.Normal:
                        this.Status = value;
                        break;
                }
            }
        }

    }

    @Override
    public void DeviceLog(String logstr)
    {
        // log_sw is inherited from DeviceManager; when it is off, DeviceLog output is suppressed
        // while Log.i, Log.w and Log.e calls elsewhere still print.
        if(! log_sw)
            return;

        Log.d(TAG, logstr);
    }

    /**
     * Registered by registerDeviceBR for WALLPAD_NOTIFY and AIRCONCHANGEDforSVC once polling is
     * Normal. It only flips the AllCtrl flag or refreshes air-conditioner data, and leaves bus
     * traffic to do_ctr.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR ["+action+"]");
            if(action.equals("WALLPAD_NOTIFY")) {
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);

                // KIND 1051 asks for batch-off set and 1050 for batch-off clear, each only once
                // the search is over. KIND 1100 refreshes air-conditioner data the same way an
                // AIRCONCHANGEDforSVC broadcast does.
                switch (kind) {
                    case 1051:
                        if (mDriver.Polling.Status != Driver.PollingList.STATUS.First
                                && mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut) {
                            mDriver.Polling.AllCtrl = Driver.PollingList.ALLCTRL.BatchOff_Set;
                        }
                        break;

                    case 1050:
                        if (mDriver.Polling.Status != Driver.PollingList.STATUS.First
                                && mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut) {
                            mDriver.Polling.AllCtrl = Driver.PollingList.ALLCTRL.BatchOff_Clr;
                        }
                        break;

                    case 1100:
                        getEntireAIrconData();
                        break;

                    default:
                        break;
                }
            }else if (action.equals("AIRCONCHANGEDforSVC")){
                // This action name is the one handed to driverInterOpAPI.setAirconRegBR in
                // registerDeviceBR.
                getEntireAIrconData(); //출처 : DriverInterOpAPI
            }
        }
    };

    /**
     * Returns a cached light state and sends nothing on the bus. False covers an invalid slot, an
     * invalid light index, a missing status record and any exception, so a caller cannot tell
     * "off" from "unavailable".
     */
    public boolean getLightPower(byte Index, byte hLightIndex)
    {
        if(! DeviceIndexRangeCheck(Index) )
        {
            return false;
        }

        try
        {
            if (mDriver.Device[Index].device == null) { return false; }

            // The bound comes from the cached status record (device.hLightCnt), not from
            // info.Support, because getLightPower reads that same record.
            if ((hLightIndex < 0) || (hLightIndex >= mDriver.Device[Index].device.hLightCnt)) { return false; }

            return mDriver.Device[Index].device.getLightPower(hLightIndex);
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
            return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] getLightPower");
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
            return false;
        }
    }

    /**
     * Reports the light count advertised in GetDeviceInfo (info.Support), which can differ from
     * the count in the last status reply. It returns 0 for an invalid slot, a missing status
     * record or an exception.
     */
    public byte getLightCnt(byte Index)
    {
        if(! DeviceIndexRangeCheck(Index) )
        {
            return 0;
        }

        try
        {
            if (mDriver.Device[Index].device == null) { return 0; }


            return mDriver.Device[Index].info.Support.hLightCnt;
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
            return 0;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] getLightCnt");
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
            return 0;
        }
    }



    /**
     * Refuses unless the status is Normal, which do_ctr sets just before calling it in both search
     * paths. It registers the receiver on ServiceMain.svcContext and returns true.
     */
    private boolean registerDeviceBR()
    {
        DeviceLog("registerDeviceBR - Start");
        if (mDriver == null)
        {
            return false;
        }

        if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal)
            return false;

        IntentFilter filter = new IntentFilter();
        filter.addAction("WALLPAD_NOTIFY");

        // The aircon change action name is handed to driverInterOpAPI before the filter is
        // registered, so the same string is used on both sides.
        driverInterOpAPI.setAirconRegBR("AIRCONCHANGEDforSVC");
        filter.addAction("AIRCONCHANGEDforSVC");

        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

        DeviceLog("registerDeviceBR - OK");
        return true;
    }

    /**
     * Rebuilds each slot's AirconData from the system air-conditioner controller. For every ID in
     * info.Support.hAirconCtrlID it copies a matching unit's hInsideID, and only the first ID's
     * unit status is converted. With IDs {3,5}, the result has hInsideID {3,5} and the status of
     * unit 3. It returns 0, -1 without a controller and -99 on exception.
     */
    private int getEntireAIrconData()
    {
        try
        {
            Log.i(TAG,"[getEntireAIrconData]");

            if(ServiceMain.systemAircon_controller == null)
            {
                return -1;
            }

            SystemAircon.AirconUnitData[] airconData = ServiceMain.systemAircon_controller.getEntireAirconStatus();
            // All eight slots are walked, not just SearchDeviceCount. The assignment sits inside
            // the ID loop, so a slot with hAirconCtrlCnt 0 keeps its previous airconData.
            for (int i = 0; i < mDriver.Device.length; i++)
            {
                MultiSwitch.Device.AirconData mAirconData = new MultiSwitch.Device.AirconData(mDriver.Device[i].info.Support.hAirconCtrlCnt);
                for (int j = 0; j < mDriver.Device[i].info.Support.hAirconCtrlCnt; j++)
                {
                    for (int k = 0; k < airconData.length; k++)
                    {
                        if (mDriver.Device[i].info.Support.hAirconCtrlID[j] == airconData[k].hInsideID)
                        {
                            mAirconData.hInsideID[j] = airconData[k].hInsideID;
                            if (j == 0) mAirconData.conversionAirconStatus(airconData[k]);
                        }
                    }

                    mDriver.Device[i].device.airconData = mAirconData;
                }
            }

            return 0;
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception] getEntireAIrconData()");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }

        return -99;
    }

    @Override
    protected void do_boot()
    {
        // MainHandler is inherited from DeviceManager. This object has to exist before
        // registerDeviceBR or any ctrlAircon call runs.
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);
    }

    /**
     * Advances one step of the polling state machine per call, sending one or more bus requests
     * depending on the state. Control requests depend on the state it leaves behind:
     * SearchDeviceCount, Status and the Device records.
     */
    @Override
    protected void do_ctr()
    {
        DeviceLog("Polling ");

        MultiSwitch.Info nResult = null;
        MultiSwitch.Device nDevice = null;

        // A First call scans all eight addresses in sequence. Both the per-slot info records and
        // the search bookkeeping are filled here.
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
        {
            byte nDeviceCnt = 0;
            for(int i = 0;  i < MAX_DEVICE_COUNT; i++)
            {
                nResult = this.Send_GetDeviceInfo((byte)i);
                if(nResult != null)
                {
                    // Holds one past the last responding slot. If slots 0 and 5 answer, it ends at
                    // 6.
                    nDeviceCnt = (byte)(i + 1);

                    // sendGetDeviceInfoV2 writes dim and air-conditioner fields into nResult in
                    // place, so it must run before the record is stored and before setAirconInfo
                    // reads hAirconCtrlCnt. If the V2 reply fails, nResult keeps its v1-only
                    // fields.
                    if(nResult.Support.bV2CMDUsage)
                    {
                        this.sendGetDeviceInfoV2((byte)i, nResult);
                    }
                    mDriver.Device[i].info = nResult;
                    mDriver.Device[i].setBasicInfo(nResult.Support.hLightCnt, nResult.Support.hOutletCnt);

                    if(nResult.Support.bAirconCtrl)
                    {
                        mDriver.Device[i].setAirconInfo(nResult.Support.hAirconCtrlCnt, nResult.Support.hAirconCtrlID);
                    }


                    Log.i(TAG, "SearchDevice     DeviceNum = " + nDeviceCnt + "      OK!!!");
                    Log.i(TAG, mDriver.Device[i].info.ToDebugString((byte)i));
                    Log.i(TAG, mDriver.Device[i].info.Support.ToDebugString((byte)i));
                }
                else
                {
                    Log.i(TAG, "SearchDevice     DeviceNum = " + (i + 1) + "      Fail...");
                }
            }
            // Keeps the largest range seen across the three scans, so a unit that answers in only
            // one scan still counts.
            if(nDeviceCnt > mDriver.Polling.SearchDeviceCount)
            {
                mDriver.Polling.SearchDeviceCount = nDeviceCnt;
            }

            mDriver.Polling.SearchTryCount ++;
            // After the third scan the search ends. Normal is chosen if anything answered,
            // otherwise FirstTimeOut. Either way deviceInitChecker is released, so start-up does
            // not wait on an empty bus.
            if(mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT)
            {
                if(mDriver.Polling.SearchDeviceCount != 0)
                {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    registerDeviceBR();
                    Log.i(TAG, "First - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                    // The base class's communication data is generated here for the found range.
                    // The FirstTimeOut path skips this step, and Normal's SearchEnd handling
                    // catches it up through getCommCNTGeneration.
                    super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
                else
                {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG,"--------------------------------------------------");
                    Log.i(TAG,"SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG,"--------------------------------------------------");

                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            // FirstTimeOut probes a single address per call. Finding a unit sets SearchDeviceCount
            // to that address plus one, so after a full pass it reflects the highest responder.
            nResult = this.Send_GetDeviceInfo(mDriver.Polling.CurrentAddress);
            if(nResult != null)
            {
                if(nResult.Support.bV2CMDUsage)
                {
                    this.sendGetDeviceInfoV2(mDriver.Polling.CurrentAddress, nResult);
                }
                mDriver.Device[mDriver.Polling.CurrentAddress].info = nResult;
                mDriver.Device[mDriver.Polling.CurrentAddress].setBasicInfo(nResult.Support.hLightCnt, nResult.Support.hOutletCnt);

                if(nResult.Support.bAirconCtrl)
                {
                    mDriver.Device[mDriver.Polling.CurrentAddress].setAirconInfo(nResult.Support.hAirconCtrlCnt, nResult.Support.hAirconCtrlID);
                }
                mDriver.Polling.SearchDeviceCount = (byte)(mDriver.Polling.CurrentAddress+1);
            }
            mDriver.Polling.CurrentAddress++;
            // After address 7 the cursor wraps to 0. If no unit answered during the pass, the
            // state stays FirstTimeOut and probing repeats indefinitely.
            if(mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT)
            {
                mDriver.Polling.CurrentAddress = 0;
                if(mDriver.Polling.SearchDeviceCount != 0)
                {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    registerDeviceBR();
                    Log.i(TAG,"FirstTimeOut - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                }
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
        {
            // Runs once after each finished search. CommDataGeneration is called only if the base
            // class has not generated data yet, which covers the FirstTimeOut route.
            if(mDriver.Polling.SearchEnd)
            {
                mDriver.Polling.SearchEnd = false;
                byte nSearchDeviceCount = mDriver.Polling.SearchDeviceCount;

                if(super.getCommCNTGeneration() == false)
                {
                    super.CommDataGeneration(nSearchDeviceCount);
                }
                for(int i = 0; i < nSearchDeviceCount; i++)
                {
                    DeviceLog(mDriver.Device[i].info.ToDebugString((byte)i));
                }
            }
            // A pending batch-off request replaces the normal poll for this call. It is sent to
            // every slot below SearchDeviceCount, with no Install check, using each slot's v1 or
            // v2 command.
            if(mDriver.Polling.AllCtrl != Driver.PollingList.ALLCTRL.Idle)
            {
                CtrlCmd ctrCmd = new CtrlCmd();
                if(mDriver.Polling.AllCtrl == Driver.PollingList.ALLCTRL.BatchOff_Set)
                {
                    ctrCmd.light.setBatchOff(MultiSwitch.BATCHOFF_STATUS.Set);
                }
                else if(mDriver.Polling.AllCtrl == Driver.PollingList.ALLCTRL.BatchOff_Clr)
                {
                    ctrCmd.light.setBatchOff(MultiSwitch.BATCHOFF_STATUS.Clr);
                }
                else
                {
                    Log.w(TAG, "[do_ctr] AllCtrl Out Of Range !!! (AllCtrl:" + mDriver.Polling.AllCtrl + ")");
                    mDriver.Polling.AllCtrl = Driver.PollingList.ALLCTRL.Idle;
                    return;
                }

                // The request is snapshotted so that one arriving from the receiver during the
                // loop is not cleared. If AllCtrl differs afterwards, the new value is handled on
                // the next call.
                byte nPrevAllCtrl = mDriver.Polling.AllCtrl;
                MultiSwitch.Device devCtrl = null;
                for(int i = 0; i < mDriver.Polling.SearchDeviceCount; i++)
                {
                    if(mDriver.Device[i].info.Support.bV2CMDUsage)
                    {
                        devCtrl = this.sendSetLightConcentStatusV2((byte)i, ctrCmd);
                    }
                    else
                    {
                        devCtrl = this.Send_SetLightConcentStatus((byte)i, ctrCmd);
                    }
                    if(devCtrl != null)
                    {
                        this.UpdateVariables((byte)i, devCtrl, false);
                    }
                    else
                    {
                        Log.w(TAG, "[do_ctr] AllCtrl:" + mDriver.Polling.AllCtrl + ", DeviceIdx:" + i + "   Ctrl Fail ... !!!");
                    }
                }
                if(nPrevAllCtrl == mDriver.Polling.AllCtrl)
                {
                    //Status Update 이 없을 때만 Clear
                    mDriver.Polling.AllCtrl = Driver.PollingList.ALLCTRL.Idle;
                }
            }
            else
            {
                // Normal polling visits one slot per call, so a full cycle over three units takes
                // three calls.
                byte nDeviceIndex = mDriver.Polling.CurrentAddress;
                if(mDriver.Device[nDeviceIndex].info.Install)
                {
                    // For time-sync units, a due time send replaces the status read for that call.
                    // The time reply is parsed as a status reply and merged like one.
                    if(mDriver.Device[nDeviceIndex].info.Support.bTimeSync)
                    {
                        long nowTick = System.currentTimeMillis();

                        // Math.abs lets the wall clock move backwards as well. A last send at
                        // 1000000 and a now of 1700000 gives 700000, which is over 600000, so the
                        // time is sent.
                        if(Math.abs(nowTick - mDriver.TimeSyncTick[nDeviceIndex]) > STATUS_SYNC_TICK)
                        {
                            // The tick is stamped before sending, so a failed send is not retried
                            // until another ten minutes pass; the status polls carry on in
                            // between.
                            mDriver.TimeSyncTick[nDeviceIndex] = nowTick;
                            MultiSwitch.Device tmpDevice = this.Send_Time(nDeviceIndex);
                            if(tmpDevice != null)
                            {
                                boolean bForceNotify = false;
                                // This block recurs in each polling branch. Only slot 0's first
                                // merged reply forces StatusChanged, and every later update
                                // depends on an actual difference.
                                if(! mDriver.bDeviceFirstNotify)
                                {
                                    if(nDeviceIndex == 0)
                                    {
                                        mDriver.bDeviceFirstNotify = true;
                                        bForceNotify = true;
                                    }
                                }
                                this.UpdateVariables(nDeviceIndex, tmpDevice, bForceNotify);
                            }
                        }
                        else
                        {
                            if(mDriver.Device[nDeviceIndex].info.Support.bV2CMDUsage)
                            {
                                nDevice = this.sendGetDeviceStatusV2(nDeviceIndex);

                            }
                            else
                            {
                                nDevice = this.Send_GetLightConcentStatus(nDeviceIndex);
                            }
                            if(nDevice != null) {
                                // A V2 status reply can carry an air-conditioner request from the
                                // wall unit. The request is acknowledged with control type 0x01
                                // and then forwarded to every configured aircon ID, with the
                                // option, status and set temperature from the reply.
                                if (nDevice.ctrlReq.bAircon)
                                {
                                    if (mDriver.Device[nDeviceIndex].info.Support.bV2CMDUsage)
                                    {
                                        this.sendCtrlReqACKV2(nDeviceIndex, (byte)0x01);
                                        int nCtrlResult = 0;
                                        for (int i = 0; i < mDriver.Device[nDeviceIndex].info.Support.hAirconCtrlID.length; i++)
                                        {
                                            Log.e(TAG,nDevice.ctrlReq.ToDebugString(nDeviceIndex));
                                            nCtrlResult = driverInterOpAPI.ctrlAircon(2001, mDriver.Device[nDeviceIndex].info.Support.hAirconCtrlID[i], nDevice.ctrlReq.hAirconCtrlOption, nDevice.ctrlReq.hAirconStatus, nDevice.ctrlReq.hSetTemper);
                                            Log.e(TAG,"Aircon Ctrl -> nResult ["+nCtrlResult+"]");
                                        }
                                    }
                                }
                                if(nDevice != null)
                                {
                                    boolean bForceNotify = false;
                                    if(! mDriver.bDeviceFirstNotify)
                                    {
                                        if(nDeviceIndex == 0)
                                        {
                                            mDriver.bDeviceFirstNotify = true;
                                            bForceNotify = true;
                                        }
                                    }
                                    this.UpdateVariables(nDeviceIndex, nDevice, bForceNotify);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Same handling as the time-sync branch above without the clock step. A v2
                        // unit's request is acknowledged and forwarded before the reply is merged.
                        if(mDriver.Device[nDeviceIndex].info.Support.bV2CMDUsage)
                        {
                            nDevice = this.sendGetDeviceStatusV2(nDeviceIndex);
                            if(nDevice != null) {
                                if (nDevice.ctrlReq.bAircon) {
                                    if(mDriver.Device[nDeviceIndex].info.Support.bV2CMDUsage) {
                                        this.sendCtrlReqACKV2(nDeviceIndex, (byte)0x01);
                                        for (int i = 0; i < mDriver.Device[nDeviceIndex].info.Support.hAirconCtrlID.length; i++) {
                                            driverInterOpAPI.ctrlAircon(2001, mDriver.Device[nDeviceIndex].info.Support.hAirconCtrlID[i], nDevice.ctrlReq.hAirconCtrlOption, nDevice.ctrlReq.hAirconStatus, nDevice.ctrlReq.hSetTemper);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            nDevice = this.Send_GetLightConcentStatus(nDeviceIndex);
                        }
                        if(nDevice != null)
                        {
                            boolean bForceNotify = false;
                            if(! mDriver.bDeviceFirstNotify)
                            {
                                if(nDeviceIndex == 0)
                                {
                                    mDriver.bDeviceFirstNotify = true;
                                    bForceNotify = true;
                                }
                            }
                            this.UpdateVariables(nDeviceIndex, nDevice, bForceNotify);
                        }
                    }
                }
                else
                {
                    // A slot whose info says not installed is re-probed with GetDeviceInfo instead
                    // of being polled. UpdateVariables clears Install when a unit's light or
                    // outlet count changes, so this also re-reads a swapped unit. AddDoCount is
                    // called here because Send_GetDeviceInfo does not report the outcome itself.
                    nResult = this.Send_GetDeviceInfo(nDeviceIndex);
                    if(nResult != null)
                    {
                        if(nResult.Support.bV2CMDUsage)
                        {
                            this.sendGetDeviceInfoV2(nDeviceIndex, nResult);
                        }
                        mDriver.Device[nDeviceIndex].info = nResult;
                        mDriver.Device[nDeviceIndex].setBasicInfo(nResult.Support.hLightCnt, nResult.Support.hOutletCnt);

                        if(nResult.Support.bAirconCtrl)
                        {
                            mDriver.Device[nDeviceIndex].setAirconInfo(nResult.Support.hAirconCtrlCnt, nResult.Support.hAirconCtrlID);

                        }
                        this.AddDoCount(nDeviceIndex, true);
                    }
                    else
                    {
                        this.AddDoCount(nDeviceIndex, false);
                    }

                }
                // The cursor wraps at SearchDeviceCount, not MAX_DEVICE_COUNT, so slots beyond the
                // discovered range are never polled in Normal.
                mDriver.Polling.CurrentAddress++;
                if(mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount)
                {
                    mDriver.Polling.CurrentAddress = 0;
                }
            }
        }
        else
        {
            mDriver = new Driver();
        }
    }
	
	/**
	 * Answers read-only queries from the cached state without bus traffic. Refresh returns
	 * RefreshResult for a slot and GetDeviceCount returns "SUCCESS;n;". Errors are FAIL;-110
	 * before Normal, FAIL;-2 on a parse error and FAIL;-1 for anything else.
	 */
	@Override
	public String NoSinkCtrl(String strCMD)
	{
	    DeviceLog("[NoSinkCtrl] Start");

	    if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
	    {
	        Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
	        return "FAIL;-110";
	    }

	    CtrDevFormat FormatStr = this.GetCtrDevParamParsing(strCMD, 5);
	    if(FormatStr.ret != 0)
	    {
	        Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + FormatStr.ret + ")");
	        return "FAIL;-2";
	    }

	    if(FormatStr.CmdStr != null)
	    {
	        if(FormatStr.CmdStr.equals("Refresh"))
	        {
	            // The slot is not range-checked here; RefreshResult rejects it with FAIL;-300 when
	            // it lies outside SearchDeviceCount.
	            byte Index = FormatStr.param[0];
	            DeviceLog("[Refresh] Index : " + String.format("0x%02X", Index));
	            return RefreshResult(Index);
	        }

	        else if(FormatStr.CmdStr.equals("GetDeviceCount"))
	        {
	            DeviceLog("[GetDeviceCount]");
	            return RefreshResult_GetDeviceCount();
	        }
	    }

	    return "FAIL;-1";
	}

	/**
	 * Handles control and live-refresh commands from shared memory. Every path writes its result
	 * into SHMem.retVal and also returns it. Success is "SUCCESS", or the RefreshResult text for
	 * Refresh. Failures are FAIL;-110 (not ready or not installed), -300 (bad parameter), -111 (no
	 * valid reply), -1010 (needs V2) and -100000 (exception), and an unknown command gives
	 * UNKNOWNCMD.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem SHMem)
	{
	    DeviceLog("[do_ctrEmm] Start");
	    DeviceLog("cmd    : " + SHMem.cmd);
	    DeviceLog("StrArg : " + SHMem.StrArg);

	    if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
	    {
	        Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
	        SHMem.retVal = "FAIL;-110";
	        return "FAIL;-110";
	    }

	    CtrDevFormat FormatStr = this.GetCtrDevParamParsing(SHMem.StrArg, 5);
	    if(FormatStr.ret != 0)
	    {
	        Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + FormatStr.ret + ")");
	        SHMem.retVal = "FAIL;-2";
	        return "FAIL;-2";
	    }

	    if(FormatStr.CmdStr != null)
	    {
	        if(FormatStr.CmdStr.equals("Refresh"))
	        {
	            // Unlike NoSinkCtrl's Refresh, this polls the unit on the bus first. It forwards
	            // any air-conditioner request, merges the reply, then formats the cached state;
	            // FAIL;-111 means the unit gave no valid reply.
	            try
	            {
	                byte Index = FormatStr.param[0];
	                if(! DeviceIndexRangeCheck(Index))
	                {
	                    Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + Index + ")");
	                    SHMem.retVal = "FAIL;-300";
	                    return "FAIL;-300";
	                }

	                MultiSwitch.Device nDevice = null;
	                if(mDriver.Device[Index].info.Support.bV2CMDUsage)
	                {
	                    nDevice = this.sendGetDeviceStatusV2(Index);
	                }
	                else
	                {
	                    nDevice = this.Send_GetLightConcentStatus(Index);
	                }
	                if(nDevice != null)
	                {
	                    if(nDevice.ctrlReq.bAircon)
	                    {
	                        if(mDriver.Device[Index].info.Support.bV2CMDUsage)
	                        {
	                            this.sendCtrlReqACKV2(Index, (byte)0x01);
	                            for(int i = 0; i < mDriver.Device[Index].info.Support.hAirconCtrlID.length; i++)
	                            {
	                                driverInterOpAPI.ctrlAircon(2001, mDriver.Device[Index].info.Support.hAirconCtrlID[i], nDevice.ctrlReq.hAirconCtrlOption, nDevice.ctrlReq.hAirconStatus, nDevice.ctrlReq.hSetTemper);
	                            }
	                        }
	                    }
	                }

	                if(nDevice != null)
	                {
	                    this.UpdateVariables(Index, nDevice, false);

	                    SHMem.retVal = RefreshResult(Index);
	                    return SHMem.retVal;
	                }
	                else
	                {
	                    SHMem.retVal = "FAIL;-111";
	                    return SHMem.retVal;
	                }
	            }
	            catch(RuntimeException e)
	            {
	                LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
	                SHMem.retVal = "FAIL;-100000";
	                return "FAIL;-100000";
	            }
	            catch (Exception e)
	            {
	                Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
	                LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
	                SHMem.retVal = "FAIL;-100000";
	                return "FAIL;-100000";
	            }
	        }
	        else if(FormatStr.CmdStr.equals("SetLightOnOff"))
	        {
	            try
	            {
	                byte Index          = FormatStr.param[0];
	                byte hLightOutletIdx  = FormatStr.param[1];
	                byte OnOff          = FormatStr.param[2];

	                if(! DeviceIndexRangeCheck(Index))
	                {
	                    Log.w(TAG, "[do_ctrEmm -> SetLightOnOff] Param : Index - Out Of Range !!! (Index:" + Index + ")");
	                    SHMem.retVal = "FAIL;-300";
	                    return "FAIL;-300";
	                }
	                if(! mDriver.Device[Index].info.Install)
	                {
	                    Log.w(TAG, "[do_ctrEmm -> SetLightOnOff] Device [" + Index + "]  No Install !!!");
	                    SHMem.retVal = "FAIL;-110";
	                    return "FAIL;-110";
	                }

	                // A light index of -1 means all lights. Any other index must be below both
	                // MAX_LIGHT_COUNT and the unit's advertised hLightCnt.
	                if(hLightOutletIdx != -1)
	                {
	                    if(hLightOutletIdx < 0 || hLightOutletIdx >= MAX_LIGHT_COUNT)
	                    {
	                        Log.w(TAG, "[do_ctrEmm -> SetLightOnOff] Param : LightIdx - Out Of Range #1 !!! (LightIdx:" + hLightOutletIdx + ")");
	                        SHMem.retVal = "FAIL;-300";
	                        return "FAIL;-300";
	                    }
	                    if(hLightOutletIdx >= mDriver.Device[Index].info.Support.hLightCnt)
	                    {
	                        Log.w(TAG, "[do_ctrEmm -> SetLightOnOff] Param : LightIdx - Out Of Range #2 !!! (LightIdx:" + hLightOutletIdx + ")");
	                        SHMem.retVal = "FAIL;-300";
	                        return "FAIL;-300";
	                    }
	                }

	                // Only 0 (off) and 1 (on) are accepted. The v1 and v2 encodings both carry the
	                // value as bit 0 of the light flag byte.
	                if((OnOff != 0x00) && (OnOff != 0x01))
	                {
	                    Log.w(TAG, "[do_ctrEmm -> SetLightOnOff] Param : OnOff - Out Of Range !!! (OnOff:" + OnOff + ")");
	                    SHMem.retVal = "FAIL;-300";
	                    return "FAIL;-300";
	                }


	                CtrlCmd ctrCmd = new CtrlCmd();
	                if(hLightOutletIdx == -1)
	                {
	                    ctrCmd.light.Pattern = (byte)0xFF;
	                }
	                else
	                {
	                    // A single light is addressed by one pattern entry from BIT_ARRAY, and all
	                    // lights by the 0xFF pattern above.
	                    ctrCmd.light.Pattern = BIT_ARRAY[hLightOutletIdx];
	                }
	                if(OnOff == 0x00)
	                {
	                    ctrCmd.light.OnOff = false;
	                }
	                else
	                {
	                    ctrCmd.light.OnOff = true;
	                }

	                MultiSwitch.Device devCtrl = null;
	                // The same CtrlCmd goes to either command set. Only the request code and the
	                // reply parser differ between the two calls.
	                if(mDriver.Device[Index].info.Support.bV2CMDUsage)
	                {
	                    devCtrl = this.sendSetLightConcentStatusV2(Index, ctrCmd);
	                }
	                else
	                {
	                    devCtrl = this.Send_SetLightConcentStatus(Index, ctrCmd);
	                }

	                if(devCtrl != null)
	                {
	                    this.UpdateVariables(Index, devCtrl, false);

	                    SHMem.retVal = "SUCCESS";
	                    return SHMem.retVal;
	                }
	                else
	                {
	                    SHMem.retVal = "FAIL;-111";
	                    return SHMem.retVal;
	                }
	            }
	            catch(RuntimeException e)
	            {
	                LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
	                SHMem.retVal = "FAIL;-100000";
	                return "FAIL;-100000";
	            }
	            catch (Exception e)
	            {
	                Log.e(TAG, "[Exception Error] do_ctrEmm -> SetLightOnOff");
	                LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
	                SHMem.retVal = "FAIL;-100000";
	                return "FAIL;-100000";
	            }
	        }
	        else if(FormatStr.CmdStr.equals("SetLightDimV2"))
	        {
	            try
	            {
	                byte Index          = FormatStr.param[0];
	                byte hLightOutletIdx  = FormatStr.param[1];
	                byte bDimLevel      = FormatStr.param[2];

	                if(! DeviceIndexRangeCheck(Index))
	                {
	                    Log.w(TAG, "[do_ctrEmm -> SetLightDimV2] Param : Index - Out Of Range !!! (Index:" + Index + ")");
	                    SHMem.retVal = "FAIL;-300";
	                    return "FAIL;-300";
	                }
	                if(! mDriver.Device[Index].info.Install)
	                {
	                    Log.w(TAG, "[do_ctrEmm -> SetLightDimV2] Device [" + Index + "]  No Install !!!");
	                    SHMem.retVal = "FAIL;-110";
	                    return "FAIL;-110";
	                }

	                // Dimming has no v1 encoding, so a unit without bV2CMDUsage is refused with
	                // FAIL;-1010 before the other checks.
	                if(! mDriver.Device[Index].info.Support.bV2CMDUsage)
	                {
	                    SHMem.retVal = "FAIL;-1010";
	                    return "FAIL;-1010";
	                }

	                if(hLightOutletIdx != -1)
	                {
	                    if(hLightOutletIdx < 0 || hLightOutletIdx >= MAX_LIGHT_COUNT)
	                    {
	                        Log.w(TAG, "[do_ctrEmm -> SetLightDimV2] Param : LightIdx - Out Of Range #1 !!! (LightIdx:" + hLightOutletIdx + ")");
	                        SHMem.retVal = "FAIL;-300";
	                        return "FAIL;-300";
	                    }
	                    if(hLightOutletIdx >= mDriver.Device[Index].info.Support.hLightCnt)
	                    {
	                        Log.w(TAG, "[do_ctrEmm -> SetLightDimV2] Param : LightIdx - Out Of Range #2 !!! (LightIdx:" + hLightOutletIdx + ")");
	                        SHMem.retVal = "FAIL;-300";
	                        return "FAIL;-300";
	                    }
	                }

	                // The level must lie from 1 up to the unit's advertised hDimLevel. With
	                // hDimLevel 10, a level of 0 or 11 gives FAIL;-300 and a level of 10 is sent.
	                if(bDimLevel < 1 || mDriver.Device[Index].info.Support.hDimLevel < bDimLevel)
	                {
	                    Log.w(TAG, "[do_ctrEmm -> SetLightDimV2] Param : DimLevel - Out Of Range !!! (DimLevel:" + bDimLevel + ")");
	                    SHMem.retVal = "FAIL;-300";
	                    return "FAIL;-300";
	                }

	                CtrlCmd ctrCmd = new CtrlCmd();
	                if(hLightOutletIdx == -1)
	                {
	                    ctrCmd.light.Pattern = (byte)0xFF;
	                }
	                else
	                {
	                    ctrCmd.light.Pattern = BIT_ARRAY[hLightOutletIdx];
	                }

	                // For one light the cached power state is resent so that dimming does not
	                // switch it on or off. For all lights (-1), power is forced on.
	                ctrCmd.light.OnOff      = (hLightOutletIdx == -1) ? true : mDriver.Device[Index].device.light[hLightOutletIdx].bPower;
	                ctrCmd.light.Dim    = true;
	                ctrCmd.light.DimLevel   = bDimLevel;


	                MultiSwitch.Device devCtrl = this.sendSetLightConcentStatusV2(Index, ctrCmd);
	                if(devCtrl != null)
	                {
	                    this.UpdateVariables(Index, devCtrl, false);

	                    SHMem.retVal = "SUCCESS";
	                    return SHMem.retVal;
	                }
	                else
	                {
	                    SHMem.retVal = "FAIL;-111";
	                    return SHMem.retVal;
	                }
	            }
	            catch(RuntimeException e)
	            {
	                LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
	                SHMem.retVal = "FAIL;-100000";
	                return "FAIL;-100000";
	            }
	            catch (Exception e)
	            {
	                Log.e(TAG, "[Exception Error] do_ctrEmm -> SetLightDimV2");
	                LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
	                SHMem.retVal = "FAIL;-100000";
	                return "FAIL;-100000";
	            }
	        }
	        else if(FormatStr.CmdStr.equals("SetConcentOnOff"))
	        {
	            SHMem.retVal = this.do_ctrEmm_SetConcent(FormatStr.CmdStr, FormatStr.param[0], FormatStr.param[1], FormatStr.param[2]);
	            return SHMem.retVal;
	        }
	        else if(FormatStr.CmdStr.equals("SetConcentMode"))
	        {
	            SHMem.retVal = this.do_ctrEmm_SetConcent(FormatStr.CmdStr, FormatStr.param[0], FormatStr.param[1], FormatStr.param[2]);
	            return SHMem.retVal;
	        }

	        else if(FormatStr.CmdStr.equals("SetConcentCutOff"))
	        {
	            // CutOff has no value argument, so 0 is passed to satisfy the 0-or-1 check in
	            // do_ctrEmm_SetConcent. MakeConcentCtrlCmd sets the cut-off flag regardless of the
	            // value.
	            SHMem.retVal = this.do_ctrEmm_SetConcent(FormatStr.CmdStr, FormatStr.param[0], FormatStr.param[1], (byte)0x00);
	            return SHMem.retVal;
	        }
	    }

	    SHMem.retVal = "UNKNOWNCMD";
	    return "UNKNOWNCMD";
	}

    /**
     * Shared handler for the three outlet commands. Index -1 targets every discovered unit that
     * has outlets and requires the outlet index to be -1 too. Otherwise the slot must be installed
     * and the outlet index must be -1 or valid for it. InternalValue must be 0 or 1.
     */
    private String do_ctrEmm_SetConcent(String CmdStr, byte Index, byte hLightOutletIdx, byte InternalValue)
    {
        if(CmdStr == null)
        {
            Log.w(TAG, "[do_ctrEmm_SetConcent] Param : CmdStr is null !!!");
            return "FAIL;-300";
        }

        try
        {
            if(CmdStr.equals("SetConcentOnOff") || CmdStr.equals("SetConcentMode") || CmdStr.equals("SetConcentCutOff"))
            {
                //OK
            }
            else
            {
                Log.w(TAG, "[do_ctrEmm_SetConcent] Param : CmdStr - Out Of Range (CmdStr:" + CmdStr + ")");
                return "FAIL;-300";
            }

            //**********************************************************
            // Index -1 = 전체 장치 On、Off → ConcentIndex가 다 -1이여야 함
            if(Index != -1)
            {
                if(! DeviceIndexRangeCheck(Index))
                {
                    Log.w(TAG, "[do_ctrEmm -> SetConcentOnOff] Param : Index - Out Of Range !!! (Index:" + Index + ")");
                    return "FAIL;-300";
                }
                if(! mDriver.Device[Index].info.Install)
                {
                    Log.w(TAG, "[do_ctrEmm -> SetConcentOnOff] Device [" + Index + "]  No Install !!!");
                    return "FAIL;-110";
                }
            }
            if(Index == -1)
            {
                if(hLightOutletIdx != -1)
                {
                    Log.w(TAG, "[do_ctrEmm -> SetConcentOnOff] Param : If the entire DeviceIndex ConcentIndex must be a whole.");
                    return "FAIL;-300";
                }
            }
            else
            {
                if(hLightOutletIdx != -1)
                {
                    if((hLightOutletIdx < 0) || (hLightOutletIdx >= MAX_LIGHT_COUNT))
                    {
                        Log.w(TAG, "[do_ctrEmm -> SetConcentOnOff] Param : ConcentIdx - Out Of Range #1 !!! (ConcentIdx:" + hLightOutletIdx + ")");
                        return "FAIL;-300";
                    }
                    if((hLightOutletIdx >= mDriver.Device[Index].info.Support.hOutletCnt))
                    {
                        Log.w(TAG, "[do_ctrEmm -> SetConcentOnOff] Param : ConcentIdx - Out Of Range #1 !!! (ConcentIdx:" + hLightOutletIdx + ")");
                        SHMem.retVal = "FAIL;-300";
                        return "FAIL;-300";
                    }
                }
            }
            //----------------------------------------------------------

            if(InternalValue != 0x00 && InternalValue != 0x01)
            {
                Log.w(TAG, "[do_ctrEmm -> SetConcentOnOff] Param : OnOff - Out Of Range !!! (OnOff:" + InternalValue + ")");
                SHMem.retVal = "FAIL;-300";
                return "FAIL;-300";
            }

            // The all-units path keeps going after a failed send and counts failures. If any unit
            // fails the result is FAIL;-111, even though the others were updated.
            if(Index == -1)
            {
                int nErrCount = 0;
                CtrlCmd ctrCmd = null;
                MultiSwitch.Device devCtrl = null;
                for(byte i = 0; i < mDriver.Polling.SearchDeviceCount; i++)
                {
                    // Units advertising no outlets are skipped, so with no outlet units at all the
                    // loop sends nothing and returns SUCCESS.
                    if(mDriver.Device[i].info.Support.hOutletCnt > 0)
                    {
                        ctrCmd = MakeConcentCtrlCmd(CmdStr, i, hLightOutletIdx, InternalValue);
                        if(mDriver.Device[i].info.Support.bV2CMDUsage)
                        {
                            devCtrl = this.sendSetLightConcentStatusV2(i, ctrCmd);
                        }
                        else
                        {
                            devCtrl = this.Send_SetLightConcentStatus(i, ctrCmd);
                        }
                        if(devCtrl != null)
                        {
                            this.UpdateVariables(i, devCtrl, false);
                        }
                        else
                        {
                            nErrCount++;
                        }
                    }
                }

                if(nErrCount == 0)
                {
                    return "SUCCESS";
                }
                else
                {
                    return "FAIL;-111";
                }
            }
            else
            {
                CtrlCmd ctrCmd = MakeConcentCtrlCmd(CmdStr, Index, hLightOutletIdx, InternalValue);
                MultiSwitch.Device devCtrl = null;
                if(mDriver.Device[Index].info.Support.bV2CMDUsage)
                {
                    devCtrl = this.sendSetLightConcentStatusV2(Index, ctrCmd);
                }
                else
                {
                    devCtrl = this.Send_SetLightConcentStatus(Index, ctrCmd);
                }
                if(devCtrl != null)
                {
                    this.UpdateVariables(Index, devCtrl, false);
                    return "SUCCESS";
                }
                else
                {
                    return "FAIL;-111";
                }
            }
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
            return "FAIL;-100000";
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] do_ctrEmm_SetConcent - [" + CmdStr + "]");
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
            return "FAIL;-100000";
        }
    }

    /**
     * Builds a CtrlCmd whose outlet array is sized to this unit's hOutletCnt. Untouched outlets
     * stay at encoded byte 0 and are left out by Outlet.getBytes, so only the targeted outlets are
     * sent. It returns null for an unrecognised command, and the send functions reject a null
     * command.
     */
    private CtrlCmd MakeConcentCtrlCmd(String CmdStr, byte Index, byte hLightOutletIdx, byte val)
    {
        byte nConcentCount = mDriver.Device[Index].info.Support.hOutletCnt;
        CtrlCmd ctrCmd = new CtrlCmd();
        ctrCmd.outlet.setCount(nConcentCount);

        if(CmdStr.equals("SetConcentOnOff"))
        {
            if(hLightOutletIdx == -1)
            {
                // For SetConcentOnOff, a nonzero value selects OUTLET_STATUS.On and zero selects
                // Off, applied to every outlet when the outlet index is -1.
                for(int i = 0; i < nConcentCount; i++)
                {
                    if(val != 0)
                    {
                        ctrCmd.outlet.unitOutlet[i].setOnOff(MultiSwitch.OUTLET_STATUS.On);
                    }
                    else
                    {
                        ctrCmd.outlet.unitOutlet[i].setOnOff(MultiSwitch.OUTLET_STATUS.Off);
                    }
                }
            }
            else
            {
                if(val != 0)
                {
                    ctrCmd.outlet.unitOutlet[hLightOutletIdx].setOnOff(MultiSwitch.OUTLET_STATUS.On);
                }
                else
                {
                    ctrCmd.outlet.unitOutlet[hLightOutletIdx].setOnOff(MultiSwitch.OUTLET_STATUS.Off);
                }

            }
        }
        else if(CmdStr.equals("SetConcentMode"))
        {
            // For SetConcentMode, a nonzero value selects OUTLET_MODE.Auto and zero selects
            // Always.
            if(hLightOutletIdx == -1)
            {
                for(int i = 0; i < nConcentCount; i++)
                {
                    if(val != 0)
                    {
                        ctrCmd.outlet.unitOutlet[i].setMode(MultiSwitch.OUTLET_MODE.Auto);
                    }
                    else
                    {
                        ctrCmd.outlet.unitOutlet[i].setMode(MultiSwitch.OUTLET_MODE.Always);
                    }
                }
            }
            else
            {
                if(val != 0)
                {
                    ctrCmd.outlet.unitOutlet[hLightOutletIdx].setMode(MultiSwitch.OUTLET_MODE.Auto);
                }
                else
                {
                    ctrCmd.outlet.unitOutlet[hLightOutletIdx].setMode(MultiSwitch.OUTLET_MODE.Always);
                }
            }
        }
        else if(CmdStr.equals("SetConcentCutOff"))
        {
            // For SetConcentCutOff, the value is ignored and the cut-off flag, bit 0x40 of the
            // outlet byte, is set on the chosen outlets.
            if(hLightOutletIdx == -1)
            {
                for(int i = 0; i < nConcentCount; i++)
                {
                    ctrCmd.outlet.unitOutlet[i].CutOff = true;
                }
            }
            else
            {
                ctrCmd.outlet.unitOutlet[hLightOutletIdx].CutOff = true;
            }
        }
        else
        {
            return null;
        }

        return ctrCmd;
    }

    /**
     * Valid slots run from 0 to SearchDeviceCount minus 1. Before a search finishes
     * SearchDeviceCount is 0, so every index is rejected, and false is also returned on exception.
     */
    private boolean DeviceIndexRangeCheck(byte DeviceIndex)
    {
        try
        {
            if(DeviceIndex < 0 || DeviceIndex >= mDriver.Polling.SearchDeviceCount)
            {
                return false;
            }
            return true;
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }

        return false;
    }

    /**
     * Serialises one slot's cached state as semicolon-terminated fields after
     * "SUCCESS;index;install;". An uninstalled slot stops there, e.g. "SUCCESS;0;false;". Next
     * come the identity and capability fields, then the light count with power;dimUsage;dimLevel
     * per light, the batch-off status, and the outlet count with status;mode;nowPw;cutOff per
     * outlet. On an exception the text built so far is returned.
     */
    private String	RefreshResult(byte Index)
    {
        String RefreshReturnStr       = "FAIL;-100000";

        DeviceLog("RefreshResult call : ");
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            return "FAIL;-110";
        }
        // The range check uses SearchDeviceCount, so slots that were never discovered are refused
        // with FAIL;-300 before any record is touched.
        if(Index < 0 || Index >= mDriver.Polling.SearchDeviceCount)
        {
            return "FAIL;-300";
        }

        try
        {
            if(mDriver == null)
            {
                return "FAIL;-110";
            }
            if(mDriver.Device == null)
            {
                return "FAIL;-110";
            }
            if(mDriver.Device[Index].info == null)
            {
                return "FAIL;-110";
            }
            if(mDriver.Device[Index].device == null)
            {
                return "FAIL;-110";
            }


            // Info //
            MultiSwitch mGroup = mDriver.Device[Index];
            //------------------------
            // SUCCESS - 성공 or 실패
            // Index - Index
            // Install - 미설치면 이후 정보 없이 반환
            //------------------------
            RefreshReturnStr = "SUCCESS;" + Index + ";";

            //------------------------
            // Info
            //------------------------
            RefreshReturnStr += mGroup.info.Install + ";";
            if(! mGroup.info.Install) { return RefreshReturnStr; }

            // Seven fields follow from GetDeviceInfo: Vender, then firmware year, month, day and
            // number, then protocol major and minor.
            RefreshReturnStr += mGroup.info.Vender + ";";
            RefreshReturnStr += mGroup.info.FwVer_Year + ";";
            RefreshReturnStr += mGroup.info.FwVer_Month + ";";
            RefreshReturnStr += mGroup.info.FwVer_Day + ";";
            RefreshReturnStr += mGroup.info.FwVer_Number + ";";
            RefreshReturnStr += mGroup.info.ProtocolVer_Main + ";";
            RefreshReturnStr += mGroup.info.ProtocolVer_Sub + ";";


            // These capability counts come from info.Support. The status section further on
            // repeats the counts from the last merged status record.
            RefreshReturnStr += mGroup.info.Support.hLightCnt + ";";
            RefreshReturnStr += mGroup.info.Support.hOutletCnt + ";";

            RefreshReturnStr += mGroup.info.Support.bV2CMDUsage + ";";
            RefreshReturnStr += mGroup.info.Support.bDim + ";";
            RefreshReturnStr += mGroup.info.Support.hDimLevel + ";";
            RefreshReturnStr += mGroup.info.Support.hDimEnabledCircuit + ";";

            RefreshReturnStr += mGroup.info.Support.bAirconCtrl + ";";
            // Air-conditioner IDs are written only for units that advertise bAirconCtrl, so the
            // field count after this point varies by unit.
            if(mGroup.info.Support.bAirconCtrl)
            {
                RefreshReturnStr += mGroup.info.Support.hAirconCtrlCnt + ";";
                for(byte i = 0; i < mGroup.info.Support.hAirconCtrlCnt; i++)
                {
                    RefreshReturnStr += mGroup.info.Support.hAirconCtrlID[i] + ";";
                }
            }



            // Device //
            //------------------------
            // Light Info
            //------------------------
            RefreshReturnStr += mGroup.device.hLightCnt + ";";

            for(int i = 0; i < mGroup.device.hLightCnt; i++)
            {
                RefreshReturnStr += mGroup.device.getLightPower((byte)i) + ";";
                RefreshReturnStr += mGroup.device.getLightDimUsage((byte)i) + ";";
                RefreshReturnStr += mGroup.device.getLightDimLevel((byte)i) + ";";
            }

            //------------------------
            // BatchOff Info
            //------------------------
            RefreshReturnStr += mGroup.device.hBatchOffStatus + ";";

            //------------------------
            // Outlet Info
            //------------------------
            RefreshReturnStr += mGroup.device.hOutletCnt + ";";

            // A null outlet record turns the whole answer into FAIL;-110 rather than returning a
            // partial list.
            if(mGroup.device.hOutletCnt > 0)
            {
                MultiSwitch.Device.Outlet mOutlet;

                for(int i = 0; i < mGroup.device.hOutletCnt; i++)
                {
                    mOutlet = mGroup.device.getOutletStatus((byte)i);
                    if(mOutlet == null)
                    {
                        Log.e(TAG, "[RefreshResult] getOutletStatus is null !!!");
                        return "FAIL;-110";
                    }

                    RefreshReturnStr += mOutlet.Status + ";";
                    RefreshReturnStr += mOutlet.Mode + ";";
                    RefreshReturnStr += mOutlet.NowPw + ";";
                    RefreshReturnStr += mOutlet.CutOffVal + ";";
                }
            }
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }

        DeviceLog("RefreshResult return : " + RefreshReturnStr);
        return RefreshReturnStr;
    }

    /**
     * Returns "SUCCESS;n;" with n set to SearchDeviceCount, which is one past the highest
     * responding slot rather than a count of responders. It returns FAIL;-110 while the search is
     * still running.
     */
    private String RefreshResult_GetDeviceCount()
    {
        String RefreshReturnStr 	= "FAIL;-100000";

        DeviceLog("RefreshResult_GetDeviceCount call : ");

        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            return "FAIL;-110";
        }

        try
        {
            if(mDriver == null)
            {
                return "FAIL;-110";
            }
            if(mDriver.Polling == null)
            {
                return "FAIL;-110";
            }

            RefreshReturnStr = "SUCCESS;" + mDriver.Polling.SearchDeviceCount + ";";
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }

        DeviceLog("RefreshResult_GetDeviceCount return : " + RefreshReturnStr);
        return RefreshReturnStr;
    }

    //--------------------------------------------------------------
    //	Control Command
    //--------------------------------------------------------------
    public class CtrlCmd
    {
        /**
         * The light part of a control frame. The flag byte carries power in bit 0 and the dim
         * request in bit 1, followed by the light pattern and the batch-off value.
         */
        public class Light
        {
            public boolean OnOff = false;
            public boolean Dim = false;
            public byte DimLevel = 0;
            public byte Pattern = 0;
            /**
             * Kept private so only the three values accepted by setBatchOff can be encoded. 0
             * leaves the unit's batch-off state as it is.
             */
            private byte BatchOff = 0;

            public Light()
            {

            }

            /**
             * Accepts 0, BATCHOFF_STATUS.Set or BATCHOFF_STATUS.Clr. Any other value is logged,
             * left unstored and reported as false.
             */
            public boolean setBatchOff(byte value)
            {
                if((value == 0x00) || (value == MultiSwitch.BATCHOFF_STATUS.Set) || (value == MultiSwitch.BATCHOFF_STATUS.Clr))
                {
                    this.BatchOff = value;
                    return true;
                }
                else
                {
                    Log.w(TAG, "[ControlCommand->Light->setBatchOff] Param Out Of Range " + String.format("%02X", value));
                    return false;
                }
            }

            /**
             * Always three bytes: flag, pattern, batch-off. OnOff and Dim both true give flag
             * 0x03, and OnOff alone gives 0x01.
             */
            public byte[] getBytes()
            {
                byte[] ret_bytes = new byte[3];
                byte flag = 0;

                if(this.OnOff) { flag += 0x01; }
                if(this.Dim) { flag += 0x02; }
                Log.e(TAG, "[ControlCommand->Light] ctrlOption: " + String.format("%02X", flag));
                ret_bytes[0] = flag;
                ret_bytes[1] = this.Pattern;
                ret_bytes[2] = this.BatchOff;
                return ret_bytes;
            }
        }

        /**
         * The outlet part of a control frame. It lists only the outlets that carry a nonzero
         * command byte, each with its outlet number.
         */
        public class Outlet
        {
            public byte Count = 0;
            public unitOutlet[] unitOutlet = null;

            /**
             * A negative count is refused and the array is left unchanged. Zero produces an empty
             * array, and getBytes then emits the single byte 0x00.
             */
            public boolean setCount(byte value)
            {
                if(value >= 0)
                {
                    this.Count = value;
                }
                else
                {
                    return false;
                }

                this.unitOutlet = new unitOutlet[value];
                for (byte i = 0; i < value; i++)
                {
                    this.unitOutlet[i] = new unitOutlet();
                }

                return true;
            }
            /**
             * Sets both fields of one outlet, failing if there is no array, the index is beyond
             * it, or either value is outside the accepted set. If the mode is rejected, the on/off
             * value is already stored.
             */
            public boolean setCon(int index, byte OnOff, byte Mode, boolean CutOffValChange)
            {
                if(this.unitOutlet == null) { return false; }
                if(this.unitOutlet.length <= index) { return false; }

                if(! this.unitOutlet[index].setOnOff(OnOff)) { return false; }
                if(! this.unitOutlet[index].setMode(Mode)) { return false; }
                this.unitOutlet[index].CutOff = CutOffValChange;

                return true;
            }
            /**
             * Encodes a count byte followed by a pair (1-based outlet number, command byte) per
             * outlet whose byte is nonzero. With Count 3 and only index 1 set, the result is {1,
             * 2, byte}, which is 2*1+1 = 3 bytes. With nothing set, or on an exception, it is
             * {0x00}.
             */
            public byte[] getBytes()
            {
                if(this.Count <= 0)
                {
                    byte[] res_bytes0 = { 0x00 };
                    return res_bytes0;
                }

                try
                {
                    byte SaveOutletCnt = 0;
                    for (byte i = 0; i < this.Count; i++)
                    {
                        if (this.unitOutlet[i].getByte() != 0x00)
                        {
                            SaveOutletCnt++;
                        }
                    }

                    if (SaveOutletCnt == 0)
                    {
                        byte[] res_bytes0 = { 0x00 };
                        return res_bytes0;
                    }


                    byte[] ret_bytes = new byte[(SaveOutletCnt * 2) + 1];

                    int pos = 0;
                    ret_bytes[pos] = SaveOutletCnt;
                    pos++;
                    for (byte i = 0; i < this.Count; i++)
                    {
                        if (this.unitOutlet[i].getByte() != 0x00)
                        {
                            ret_bytes[pos] = (byte)(i + 1);
                            pos++;

                            ret_bytes[pos] = this.unitOutlet[i].getByte();
                            pos++;
                        }
                    }

                    return ret_bytes;
                }
                catch(RuntimeException e)
                {
                    LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
                    byte[] res_bytes0 = { 0x00 };
                    return res_bytes0;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "[Exception Error] CtrlCmd -> Concent -> getBytes");
                    LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
                    byte[] res_bytes0 = { 0x00 };
                    return res_bytes0;
                }
            }

            /**
             * One outlet's pending command, packed into a single byte by getByte. All-zero means
             * "no change", and such outlets are left out of the frame.
             */
            public class unitOutlet
            {
                // D1
                private byte OnOff = 0;
                private byte Mode = 0;
                public boolean CutOff = false;

                public unitOutlet()
                {

                }

                /**
                 * Accepts 0 (no change), OUTLET_STATUS.On or OUTLET_STATUS.Off; anything else is
                 * logged and rejected.
                 */
                public boolean setOnOff(byte value)
                {
                    if ((value == 0x00) || (value == MultiSwitch.OUTLET_STATUS.On) || (value == MultiSwitch.OUTLET_STATUS.Off))
                    {
                        OnOff = value;
                        return true;
                    }
                    else
                    {
                        Log.w(TAG, "[ControlCommand->Concent->Con->setOnOff] Param Out Of Range " + String.format("%02X", value));
                        return false;
                    }
                }

                /**
                 * Accepts 0 (no change), OUTLET_MODE.Auto or OUTLET_MODE.Always.
                 */
                public boolean setMode(byte value)
                {
                    if((value == 0x00) || (value == MultiSwitch.OUTLET_MODE.Auto) || (value == MultiSwitch.OUTLET_MODE.Always))
                    {
                        Mode = value;
                        return true;
                    }
                    else
                    {
                        Log.w(TAG, "[ControlCommand->Concent->Con->setMode] Param Out Of Range " + String.format("%02X", value));
                        return false;
                    }
                }

                /**
                 * Packs on/off into bits 0-1, mode into bits 4-5 and cut-off into bit 6. OnOff
                 * 0x01 with Mode 0x02 and CutOff set gives 0x01 | 0x20 | 0x40 = 0x61.
                 */
                public byte getByte()
                {
                    byte tmp = 0;
                    byte value = 0;

                    value |= (OnOff & 0x03);
                    tmp = (byte)((byte)Mode << 4);
                    tmp &= 0x30;
                    value |= tmp;

                    if(CutOff) { value |= 0x40; }

                    return value;
                }
            }
        }

        public Light light 		= new Light();
        public Outlet outlet 	= new Outlet();

        /**
         * The frame is the light bytes, then the outlet bytes, then DimLevel when Dim is set. With
         * no outlets that is 3 + 1 = 4 bytes, or 5 with dimming. v1 and V2 sends use this same
         * layout.
         */
        public byte[] getBytes()
        {
            byte[] bytes1 = light.getBytes();
            byte[] bytes2 = outlet.getBytes();
            if((bytes1 != null) && (bytes2 != null))
            {
                int nLightLen = (light.Dim) ? 1 : 0;
                byte[] retBytes = new byte[bytes1.length + bytes2.length + nLightLen];

                Log.w(TAG, "[ControlCommand] getBytes - retBytes.length: " + retBytes.length);

                int pos = 0;
                for(int i = 0; i < bytes1.length; i++)
                {
                    retBytes[pos++] = bytes1[i];
                }
                for(int i = 0; i < bytes2.length; i++)
                {
                    retBytes[pos++] = bytes2[i];
                }

                if(light.Dim)   { retBytes[pos++] = light.DimLevel; }

                return retBytes;
            }
            else
            {
                Log.w(TAG, "[ControlCommand] getBytes - lightBytes or concentBytes  is null !!!");
                return null;
            }
        }
    }



    //--------------------------------------------------------------
    //	CMD Set
    //--------------------------------------------------------------
    public static class CMDList
    {
        //--------------------------------------------------------------
        //	Request, Reply
        //--------------------------------------------------------------
        public final static class Req
        {
            /**
             * Request codes passed to SendNRead_Variable. The v1 codes cover info, status, control
             * and time, and the V2 codes cover extended info, status, control and the
             * control-request acknowledgement.
             */
            public static final byte ACK_StatusV2                  		= (byte)0x33;   // 51
            public static final byte GetDeviceInfo  			        = (byte)0x01; 	// 01
            public static final byte GetDeviceInfoV2                    = (byte)0x31; 	// 49
            public static final byte GetDeviceStatusV2                  = (byte)0x32; 	// 50
            public static final byte SetDeviceStatusV2                  = (byte)0x34;   // 52
            public static final byte SetTimeInfo  			            = (byte)0x21; 	// 33
            public static final byte GetLightConcentStatus  			= (byte)0x11; 	// 17
            public static final byte SetLightConcentStatus  		    = (byte)0x12; 	// 18

        }
    }


    //--------------------------------------------------------------
    //	Request function
    //--------------------------------------------------------------

    private MultiSwitch.Info Send_GetDeviceInfo(byte Index)
    {
        // Reads a unit's identity with no payload. The reply must be exactly 9 bytes and pass
        // range checks on the light count, outlet count, vendor, month and day; otherwise it
        // returns null. On success it sets Install to true. It does not call AddDoCount; do_ctr's
        // Normal re-probe records the outcome itself.
        DeviceLog("[Send_GetDeviceInfo] Start");

        if((Index < 0) || (Index >= MAX_DEVICE_COUNT))
        {
            Log.w(TAG, "[Send_GetDeviceInfo] param [DeviceIdx] Out of Range!!! " + Index);
            return null;
        }

        ///DEVICE_ADDRESS  CMDList.Req.GetDeviceInfo 데이터 패킷을 생성..DEVICE_ADDRESS는 상수값.
        byte    ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+Index), CMDList.Req.GetDeviceInfo, null);

        if(ahReply == null)
        {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            return null;
        }

        if(ahReply.length != 9)
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... " + ahReply.length);
            return null;
        }

        //만약 장치의 공급 디밍/전환 및 콘센트의 수가 8개를 초과하면 문제가 발생함.
        if((ahReply[0] < 0) || (ahReply[0] > 8))	// 1Byte : LightCount
        {
            Log.w(TAG, "[Send_GetDeviceInfo] LightCount -  Out of Range !!! " + ToByteString(ahReply[0]));
            return null;
        }
        if((ahReply[1] < 0) || (ahReply[1] > 8))	// 2Byte : ConcentCount
        {
            Log.w(TAG, "[Send_GetDeviceInfo] ConcentCount -  Out of Range !!! " + ToByteString(ahReply[1]));
            return null;
        }

        //1 <= VenderID <= 127
        byte nVender = ahReply[2]; 								// 3Byte : VenderID
        // The vendor check ignores the top bit, which carries the time-sync flag rather than part
        // of the vendor number.
        if((nVender & (byte)0x80) != 0) { nVender = (byte)(nVender & (byte)0x7F); }
        if(nVender < 1) 											// 3Byte : VenderID	< 1
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Vender - Out of Range !!! " + ToByteString(nVender));
            return null;
        }

        // Only month 1 to 12 and day 1 to 31 are checked; the year and build number are taken as
        // they come.
        if((ahReply[4] < 1) || (ahReply[4] > 12))	// 5Byte : FwVer_Month
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Month) - Out of Range !!! " + ToByteString(ahReply[4]));
            return null;
        }
        if((ahReply[5] < 1) || (ahReply[5] > 31))	// 6Byte : FwVer_Day
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Day) - Out of Range !!! " + ToByteString(ahReply[5]));
            return null;
        }

        MultiSwitch.Info mInfo = new MultiSwitch.Info();

        mInfo.Install = true;

        mInfo.Support.hLightCnt = ahReply[0];						// 1Byte : LightCount
        mInfo.Support.hOutletCnt = ahReply[1];						// 2Byte : ConcentCount

        byte nCapa = ahReply[2];									// 3Byte : Vender

        // Byte 3 packs capability flags with the vendor: 0x80 time sync and 0x40 V2 support,
        // leaving the rest as the vendor. 0xC5 gives both flags and Vender 5.
        if((nCapa & (byte)0x80) != 0x00) 	// 0x80 - TimeSync 지원
        {
            DeviceLog("[Send_GetDeviceInfo] bTimeSync is Enable!!!");
            mInfo.Support.bTimeSync = true;
            nCapa = (byte)(nCapa & (byte)0x7F);
        }
        else {
            mInfo.Support.bTimeSync = false;
        }

        if((nCapa & (byte)0x40) != 0x00) 	// 0x40 - V2Compatible Device
        {
            DeviceLog("[Send_GetDeviceInfo] bV2CMDUsage is Enable!!!");
            mInfo.Support.bV2CMDUsage = true;
            nCapa = (byte)(nCapa & ~(byte)0x40);
        }
        else {
            mInfo.Support.bV2CMDUsage = false;
        }

        mInfo.Vender 			= nCapa;							// 3Byte : Vender

        mInfo.FwVer_Year		= ahReply[3];						// 4Byte : FwVer_Year
        mInfo.FwVer_Month		= ahReply[4];						// 5Byte : FwVer_Month
        mInfo.FwVer_Day			= ahReply[5];						// 6Byte : FwVer_Day
        mInfo.FwVer_Number		= ahReply[6];						// 7Byte : FwVer_Number

        mInfo.ProtocolVer_Main	= ahReply[7];						// 8Byte : ProtocolVer_Main
        mInfo.ProtocolVer_Sub	= ahReply[8];						// 9Byte : ProtocolVer_Sub

        try{

            // On a standalone set or one of the listed model types, an outlet-bearing unit
            // triggers a one-time step once the system IP and the Dong/Ho address are set. If the
            // stored multi-switch outlet-use flag is false, it is set to true and a reboot is
            // requested through V40IF. This runs on every successful info read, but the flag stops
            // it repeating.
            if(! Version.getGatewayUsage() || Version.getModelType() == 31120 || Version.getModelType() == 31520 || Version.getModelType() == 31640 || Version.getModelType() == 31660) {

                WallpadStatusData mWallpadStatusData = new WallpadStatusData(ServiceMain.svcContext);
                wallpaddbmgr.AddressSet mAddress = mWallpadStatusData.getAddressMGR();
                if (!isSystemIPSet()) {
                    Log.d(TAG, "[Send_GetDeviceInfo] The IP Address of OS is not set!");
                } else if (mAddress.Dong.equals("NONE") || mAddress.Ho.equals("NONE")) {
                    Log.d(TAG, "[Send_GetDeviceInfo] The info. of resi. is not set! [primary db]");
                } else {
                    if (mInfo.Support.hOutletCnt > 0) {
                        boolean bUse = mWallpadStatusData.Get_MultiSwitch_Concent_Use();
                        Log.i(TAG, "[Send_GetDeviceInfo] concentUse [" + bUse + "]");

                        if (!bUse) {
                            mWallpadStatusData.Set_MultiSwitch_Concent_Use(true);
                            Log.w(TAG, "[Send_GetDeviceInfo] ####### MultiSwitch Concent Use ---> Reboot #######");
                            V40IF mV40 = new V40IF();
                            mV40.setV40Reboot(5);
                        }
                    }
                }

                // Failures in this block are caught without affecting the result, so the parsed
                // info is returned even if the database or the reboot request throws.
                mWallpadStatusData.closeDB();
            }
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }
        catch (Exception e) {
            LogUtil.errorLogInfo("", "MultiSwitch_Controller", e);
        }

        return mInfo;
    }

    //Etc Get Function
    ///SystemIP가 설정되었는지 확인하는 함수
    //IP 주소 문자열이 부합한 주소 형식인지 패턴을 확인하여 boolean 값으로 return
    public boolean isSystemIPSet()
    {
        // Reports whether a dotted IPv4 address is configured. Above SDK 23 it asks getIPAddress;
        // otherwise it takes the text after the last ']' in eth0's description and then the part
        // after '/'. The address must be four dot-separated numbers, each 0 to 255. An empty
        // string or any exception gives false.
        try
        {
            Log.i(TAG, "[isSystemIPSet] START!");
            String strIP = "";
            if (Build.VERSION.SDK_INT > 23){
                strIP = getIPAddress();
            }else{
                if (NetworkInterface.getByName("eth0") != null) {
                    String strNetInfo = NetworkInterface.getByName("eth0").toString();
                    Log.i(TAG, "[isSystemIPSet] strNetInfo : " + strNetInfo + "]");
                    strNetInfo.trim();
                    String[] strArrayNetInfo = strNetInfo.split("\\]");
                    String[] strArrayIP = strArrayNetInfo[strArrayNetInfo.length - 1].split("\\/");


                    strIP = strArrayIP[1];
                }else{
                    strIP = "";
                }
            }

            Log.i(TAG, "[isSystemIPSet] DONE! [IP Address : " + strIP + "]");
            boolean result_boolean = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$").matcher(strIP).matches();
            return result_boolean;
        }
        catch(RuntimeException e) { LogUtil.errorLogInfo("","MultiSwitch_Controller",e); }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception] isSystemIPSet()");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }

        return false;
    }

    ///루프백이 아닌 첫 번째 IPv4 주소를 반환
    public static String getIPAddress() {
        // Returns the first non-loopback address whose text has no ':' (so IPv4), in the order the
        // interfaces and their addresses are listed. It returns "" when none exists or an
        // exception occurs.
        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {

                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        boolean isIPv4 = (sAddr.indexOf(':')<0);
                        if (isIPv4)
                        {
                            return sAddr;
                        }


                    }

                }

            }
        } catch(RuntimeException e) { LogUtil.errorLogInfo("","MultiSwitch_Controller",e); }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception] isSystemIPSet()");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }
        return "";
    }

    /**
     * Polls v1 status with no payload and parses it with ReplyParsing. It reports the outcome to
     * AddDoCount for this slot and returns null when there is no reply or the reply is invalid.
     */
    private MultiSwitch.Device Send_GetLightConcentStatus(byte Index)
    {
        DeviceLog("[Send_GetLightConcentStatus] Start");

        if((Index < 0) || (Index >= MAX_DEVICE_COUNT))
        {
            Log.w(TAG, "[Send_GetLightConcentStatus] param [DeviceIdx] Out of Range!!! " + Index);
            return null;
        }

        byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+Index), CMDList.Req.GetLightConcentStatus, null);

        MultiSwitch.Device nDevice = this.ReplyParsing(ahReply);
        if(nDevice == null)
        {
            DeviceLog("[Send_GetLightConcentStatus] Reply is null");
            AddDoCount(Index, false);
            return null;
        }

        AddDoCount(Index, true);
        return nDevice;

    }


    /**
     * Sends a v1 control frame built by CtrlCmd.getBytes. The unit answers with a status frame in
     * the same layout as a status poll, which is parsed and returned for merging.
     */
    private MultiSwitch.Device Send_SetLightConcentStatus(byte DeviceIndex, CtrlCmd ctrCmd)
    {
        DeviceLog("[Send_SetLightConcentStatus] Start");

        if((DeviceIndex < 0) || (DeviceIndex >= MAX_DEVICE_COUNT))
        {
            Log.w(TAG, "[Send_SetLightConcentStatus] param [DeviceIdx] Out of Range!!! " + DeviceIndex);
            return null;
        }
        if(ctrCmd == null)
        {
            Log.w(TAG, "[Send_SetLightConcentStatus] param [ctrlCmd] is null !!!");
            return null;
        }
        byte[] ctrCmdByte = ctrCmd.getBytes();
        if(ctrCmdByte == null)
        {
            Log.w(TAG, "[Send_SetLightConcentStatus] param [ctrlCmd.getBytes] is null !!!");
            return null;
        }

        byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIndex), CMDList.Req.SetLightConcentStatus, ctrCmdByte);

        MultiSwitch.Device nDevice = this.ReplyParsing(ahReply);
        if(nDevice == null)
        {
            DeviceLog("[Send_SetLightConcentStatus] Reply is null");
            AddDoCount(DeviceIndex, false);
            return null;
        }

        AddDoCount(DeviceIndex, true);

        return nDevice;
    }

    /**
     * Parses a v1 status or control reply: light count, light pattern, batch-off, outlet count,
     * then 5 bytes per outlet. The length must equal 4 + 5*count, so 2 outlets need 14 bytes. All
     * values are checked in a first pass and the record is built in a second, so any bad field
     * yields null with nothing partly applied.
     */
    private MultiSwitch.Device ReplyParsing(byte ahReply[])
    {
        if(ahReply == null)
        {
            DeviceLog("[ReplyParsing] Reply is null");
            return null;
        }

        if(ahReply.length < 4)
        {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail #1 ... " + ahReply.length);
            return null;
        }

        byte nLightCount 		= ahReply[0];
        if((nLightCount > 8) || (nLightCount < 0))
        {
            Log.w(TAG, "[ReplyParsing] D1 (LightCount) : Out Of Range " + ToByteString(nLightCount));
            return null;
        }
        byte nLightPattern 		= ahReply[1];
        byte hBatchOffStatus	= ahReply[2];
        if(! MultiSwitch.BATCHOFF_STATUS.checkRange(hBatchOffStatus))
        {
            Log.w(TAG, "[ReplyParsing] D3 (BatchOffStatus) : Out Of Range " + ToByteString(hBatchOffStatus));
            return null;
        }
        byte nConcentCount	= ahReply[3];
        if((nConcentCount > 8) || (nConcentCount < 0))
        {
            Log.w(TAG, "[ReplyParsing] D4 (ConcentCount) : Out Of Range " + ToByteString(nConcentCount));
            return null;
        }


        int nReplyLen = 0;
        nReplyLen = (nConcentCount * (byte)5) + 4;
        if(nReplyLen != ahReply.length)
        {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail #2... (CalcLength:" + nReplyLen + ", Reply.length:" + ahReply.length + ")");
            return null;
        }

        int nIndex  = 4;
        for(byte i = 0; i < nConcentCount; i++)
        {
            byte OnOffMode = ahReply[nIndex++];
            // Each outlet byte holds status in bits 0-2 and mode in bits 4-5. The shifted byte is
            // masked with 0x03, so sign extension from a set bit 7 does not reach the mode.
            byte nStatus   = (byte)(OnOffMode & 0x07);
            byte nMode     = (byte)(OnOffMode >> 4);
            nMode = (byte)(nMode & 0x03);

            if(! MultiSwitch.OUTLET_STATUS.checkRange(nStatus))
            {
                Log.w(TAG, "[ReplyParsing] CONCENT_STATUS.CheckRange fail... " + ToByteString(OnOffMode) + " , i:" + i);
                return null;
            }
            if(! MultiSwitch.OUTLET_MODE.checkRange(nMode))
            {
                Log.w(TAG, "[ReplyParsing] CONCENT_MODE.CheckRange fail... " + ToByteString(OnOffMode) + " , i:" + i);
                return null;
            }

            nIndex += 4;
        }

        MultiSwitch.Device mDevice = new MultiSwitch.Device(nLightCount, nConcentCount);
        for(byte i = 0; i < nLightCount; i++)
        {
            // Light i is on when its BIT_ARRAY entry overlaps the pattern byte. Lights with a
            // clear bit keep the constructor default.
            if((BIT_ARRAY[i] & nLightPattern) != 0)
            {
                mDevice.setLightPower(i, true);
            }
        }
        mDevice.hBatchOffStatus = ahReply[2];

        double nOutlet 		   		= 0;
        double nOutlet_CutOffVal 	= 0;

        nIndex  = 4;
        for(byte i = 0; i < nConcentCount; i++)
        {
            byte OnOffMode = ahReply[nIndex++];
            byte nStatus   = (byte)(OnOffMode & 0x07);
            byte nMode     = (byte)(OnOffMode >> 4);
            nMode = (byte)(nMode & 0x03);

            // Each outlet's 4 value bytes are two 2-byte quantities, current power and cut-off
            // value, converted by Converter2ByteToDoubleP1. The index advances past all four.
            nOutlet        = Converter2ByteToDoubleP1(ahReply[nIndex++],ahReply[nIndex++]);
            nOutlet_CutOffVal = Converter2ByteToDoubleP1(ahReply[nIndex++],ahReply[nIndex++]);

            mDevice.setOutlet(i, nStatus, nMode, nOutlet, nOutlet_CutOffVal);
        }

        return mDevice;
    }

    /**
     * Sends the local clock as six bytes: year minus 2000, month 1-12, day, hour, minute and
     * second. The unit replies with a v1 status frame, so a time send also refreshes status.
     */
    private MultiSwitch.Device Send_Time(byte Index)
    {
        DeviceLog("[Send_Time] Start");

        if((Index < 0) || (Index >= MAX_DEVICE_COUNT))
        {
            Log.w(TAG, "[Send_Time] param [DeviceIdx] Out of Range!!! " + Index);
            return null;
        }

        byte[] TimeArgArr = new byte[6];

        Calendar calendar = new GregorianCalendar();
        TimeArgArr[0] = (byte)((calendar.get(Calendar.YEAR) - 2000)); 	//년(2자리)
        // Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12.
        TimeArgArr[1] = (byte)((calendar.get(Calendar.MONTH) + 1));			//월1~12
        TimeArgArr[2] = (byte)(calendar.get(Calendar.DAY_OF_MONTH)); 	//일 1~31
        TimeArgArr[3] = (byte)(calendar.get(Calendar.HOUR_OF_DAY)); 	//시 0~23
        TimeArgArr[4] = (byte)(calendar.get(Calendar.MINUTE)); 		//분 0~59
        TimeArgArr[5] = (byte)(calendar.get(Calendar.SECOND)); 		//초 0~59

        byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+Index), CMDList.Req.SetTimeInfo, TimeArgArr);

        MultiSwitch.Device nDevice = this.ReplyParsing(ahReply);
        if(nDevice == null)
        {
            DeviceLog("[Send_Time] Reply is null");
            AddDoCount(Index, false);
            return null;
        }

        AddDoCount(Index, true);
        return nDevice;
    }


    /**
     * Fetches the V2 capability reply and, on success, writes its dim and air-conditioner fields
     * into the passed Info, which is also the return value. It reports to AddDoCount without a
     * slot and returns null on a bad reply or exception, in which case Info keeps its earlier
     * values.
     */
    private MultiSwitch.Info sendGetDeviceInfoV2(byte DeviceIdx, MultiSwitch.Info Info)
    {
        try
        {
            DeviceLog("[Send_GetDeviceInfoV2] Start");

            if((DeviceIdx < 0) || (DeviceIdx >= MAX_DEVICE_COUNT))
            {
                Log.w(TAG, "[Send_GetDeviceInfoV2] param [DeviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }
            byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIdx), CMDList.Req.GetDeviceInfoV2, null);

            MultiSwitch.Info tmp = this.parsingReply_GetDeviceInfoV2(ahReply, Info);
            if(tmp == null)
            {
                DeviceLog("[sendGetDeviceInfoV2] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            if(ahReply == null)
            {
                DeviceLog("[Send_GetDeviceInfoV2] Reply is null");
                return null;
            }
            return tmp;
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception] sendGetDeviceInfoV2()");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }

        return null;
    }
    /**
     * Validates and applies the V2 info reply. Byte 0 may set only bit 0 (dim) and bit 1 (aircon),
     * and byte 1 must be 0. Dim adds level and circuit bytes, and aircon adds a count byte plus
     * one ID per unit. With both flags and 2 IDs the reply is 4 + 1 + 2 = 7 bytes. Info is
     * overwritten only after every check passes.
     */
    private MultiSwitch.Info parsingReply_GetDeviceInfoV2(byte[] ahReply, MultiSwitch.Info Info)
    {
        try
        {
            if(ahReply == null)
            {
                DeviceLog("[parsingReply_GetDeviceInfoV2] ahReply is null");
                return null;
            }

            //시작 검사 → ahReply.length < 2
            MultiSwitch.Info tInfo = new MultiSwitch.Info();
            if(ahReply.length < 2)
            {
                Log.w(TAG, "[parsingReply_GetDeviceInfoV2] Minimum Reply.length  fail!! (must be longer than 2bytes!! ahReply.length:" + ahReply.length + ")");
                return null;
            }

            if((ahReply[0] & (byte)0xFC) != 0x00)
            {
                Log.w(TAG, "[parsingReply_GetDeviceInfoV2] D1 (DefultFuncInfo) : Unused Bit Set !!! " + String.format("0x%02X", ahReply[0]));
                return null;
            }

            if((ahReply[0] & (byte)0x01) != 0)
            {
                tInfo.Support.bDim 		= true;
            }
            else
            {
                tInfo.Support.bDim 		= false;
            }

            if((ahReply[0] & (byte)0x02) != 0)
            {
                tInfo.Support.bAirconCtrl	= true;
            }
            else
            {
                tInfo.Support.bAirconCtrl	= false;
            }


            if((ahReply[1] & (byte)0xFF) != 0x00)
            {
                Log.w(TAG, "[parsingReply_GetDeviceInfoV2] D2 (DefultFuncInfo) : Unused Bit Set !!! " + String.format("0x%02X", ahReply[1]));
                return null;
            }


            // 길이 점검 부분
            int nExpectLength = 0;
            if(tInfo.Support.bDim == true)
            {
                nExpectLength = 4;
            }
            else
            {
                nExpectLength = 2;
            }

            // 에어컨 제어 지원 시 : 에어컨 개수 1Byte + 에어컨 ID 개수만큼 추가
            if(tInfo.Support.bAirconCtrl == true)
            {
                // The aircon count is read at the offset where it must sit, before the length
                // check. If the reply is too short for that byte, the index exception is caught
                // and the method returns null.
                nExpectLength += ahReply[nExpectLength] + 1;
            }
            if(ahReply.length != nExpectLength)
            {
                Log.w(TAG, "[parsingReply_GetDeviceInfoV2] Reply.length  fail!! (nExpectLength:" + nExpectLength + ", ahReply.length:" + ahReply.length + ")");
                return null;
            }



            int nByteSeek = 0;
            if(tInfo.Support.bDim == true)
            {
                //  bDim == 1.
                if((0 > ahReply[2]) || (100 < ahReply[2]))
                {
                    Log.w(TAG, "[parsingReply_GetDeviceInfoV2] D2 (DimLevel) - Out of range!! -> " + String.format("0x%02X", ahReply[2]));
                    return null;
                }
                tInfo.Support.hDimLevel = ahReply[2];
                tInfo.Support.hDimEnabledCircuit	= ahReply[3];
                nByteSeek = 4;
            }
            else
            {
                nByteSeek = 2;
            }

            if(tInfo.Support.bAirconCtrl == true)
            {
                //  bAirconCtrl == 1
                if((1 > ahReply[nByteSeek]) || (15 < ahReply[nByteSeek]))
                {
                    Log.w(TAG, "[parsingReply_GetDeviceInfoV2] D" + nByteSeek + " (AirconCnt) - Out of range!! -> " + String.format("0x%02X", ahReply[nByteSeek]));
                    return null;
                }

                //AirconCnt Byte
                tInfo.Support.hAirconCtrlCnt	= ahReply[nByteSeek];
                nByteSeek++;

                tInfo.Support.hAirconCtrlID = new byte[tInfo.Support.hAirconCtrlCnt];

                for(int i = 0; i < tInfo.Support.hAirconCtrlCnt; i++,nByteSeek++)
                {
                    tInfo.Support.hAirconCtrlID[i] = ahReply[nByteSeek];
                }

            }

            //tInfo의 값을 Info로 넘겨 덮어씌움.
            Info.Support.bDim = tInfo.Support.bDim; // Dim Usage
            Info.Support.hDimLevel = tInfo.Support.hDimLevel;
            Info.Support.hDimEnabledCircuit = tInfo.Support.hDimEnabledCircuit;

            Info.Support.bAirconCtrl = tInfo.Support.bAirconCtrl; // Aircon Ctrl Usage
            Info.Support.hAirconCtrlCnt = tInfo.Support.hAirconCtrlCnt;
            Info.Support.hAirconCtrlID = tInfo.Support.hAirconCtrlID;

            return Info;
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] parsingReply_GetDeviceInfoV2(byte[] ahReply, MultiSwitch.Info mInfo)");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }

        return null;
    }


    /**
     * Polls V2 status. Aircon units send a payload of 0x01 followed by the cached
     * power/volume/mode/swing byte and the set and current temperatures, or {0x00} when no aircon
     * data is cached. Other units send no payload. The reply goes through
     * parsingReply_GetDeviceStatusV2 and the outcome is reported to AddDoCount.
     */
    private MultiSwitch.Device sendGetDeviceStatusV2(byte DeviceIdx)
    {
        try
        {
            if((DeviceIdx < 0) || (DeviceIdx >= MAX_DEVICE_COUNT))
            {
                Log.w(TAG, "[sendGetDeviceStatusV2] param [DeviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }

            //Send
            byte ahHomeNetReqByte[] = null;
            if(mDriver.Device[DeviceIdx].info.Support.bAirconCtrl)
            {
                byte nCtrlCreq = 0x01;

                if(mDriver.Device[DeviceIdx] == null) { Log.e(TAG, "[sendGetDeviceStatusV2] mDriver.Device["+ToByteString(DeviceIdx)+"] is null!!"); }
                if(mDriver.Device[DeviceIdx].device.airconData == null) { Log.e(TAG, "[sendGetDeviceStatusV2] mDriver.Device["+ToByteString(DeviceIdx)+"].device.airconData is null!!"); ahHomeNetReqByte = new byte[] { 0x00 }; }
                else
                {
                    MultiSwitch.Device.AirconData mAircon = mDriver.Device[DeviceIdx].device.airconData;
                    if(mAircon == null) { Log.e(TAG, "[sendGetDeviceStatusV2] airconData is null!!"); }

                    byte hAirSwing = (byte)(mAircon.bAirSwing ? 0x01 : 0x00);
                    // Packs power into bits 0-1, air volume into bits 2-3, mode from bit 4 and
                    // swing into bit 7. Power 1, volume 2, mode 3 and swing on give 1 + 8 + 48 +
                    // 128 = 185, i.e. 0xB9.
                    byte hAircon1	= (byte)((byte)(mAircon.hPower) + ((byte)(mAircon.hAirVol) << 1 << 1) + ((byte)(mAircon.hMode) << 1 << 1 << 1 << 1) + (byte)(hAirSwing << 1 << 1 << 1 << 1 << 1 << 1 << 1));
                    byte hAircon2	= mAircon.hSetTemper;
                    byte hAircon3	= mAircon.hCurrentTemper;

                    ahHomeNetReqByte = new byte[] { nCtrlCreq, hAircon1, hAircon2, hAircon3 };
                }
            }
            byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIdx), CMDList.Req.GetDeviceStatusV2, ahHomeNetReqByte);
            // Send 끝

            //Reply Parsing
            MultiSwitch.Device nDevice = this.parsingReply_GetDeviceStatusV2(DeviceIdx, ahReply);
            if(nDevice == null)
            {
                DeviceLog("[sendGetDeviceStatusV2] Reply is null");
                AddDoCount(DeviceIdx, false);
                return null;
            }

            AddDoCount(DeviceIdx, true);
            return nDevice;

        }

        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception] sendGetDeviceStatusV2(byte DeviceIdx)");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }
        return null;
    }
    /**
     * Parses the V2 status layout: a 4-byte header and 5 bytes per outlet. Dim units then add a
     * mask byte and level bytes, and aircon units add a control-type byte with an optional
     * request. Optional sections are expected according to the stored info.Support of this slot,
     * not the reply itself. Only a length of at least 4 is checked up front, and a shorter body
     * ends in a caught exception and null.
     */
    private MultiSwitch.Device parsingReply_GetDeviceStatusV2(byte DeviceIndex, byte ahReply[])
    {
        try
        {
            if(ahReply == null)
            {
                DeviceLog("[parsingReply_GetDeviceStatusV2] Reply is null");
                return null;
            }

            if(ahReply.length < 4)
            {
                Log.w(TAG, "[parsingReply_GetDeviceStatusV2] Reply.length fail #1, Must be longer than 4bytes -> Received length: " + ahReply.length);
                return null;
            }

            byte nLightCount 			= ahReply[0];
            if((nLightCount > 8) || (nLightCount < 0))
            {
                Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D1 (LightCount) : Out Of Range " + ToByteString(nLightCount));
                return null;
            }
            byte hLightPattern 			= ahReply[1];
            byte hBatchOffStatus			= ahReply[2];
            if(! MultiSwitch.BATCHOFF_STATUS.checkRange(hBatchOffStatus))
            {
                Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D3 (BatchOffStatus) : Out Of Range " + ToByteString(hBatchOffStatus));
                return null;
            }
            byte nOutletCount			= ahReply[3];
            if((nOutletCount > 8) || (nOutletCount < 0))
            {
                Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D4 (OutletCount) : Out Of Range " + ToByteString(nOutletCount));
                return null;
            }

            int iNowLen = 0;
            int iNowIdx = 4;

            // Oultlet On,Off,Mode
            if(nOutletCount > 0)
            {
                // 콘센트 1Byte : bit0~2 On/Off 상태, bit4~5 Mode 상태
                for(byte i = 0; i < nOutletCount; i++)
                {
                    byte nOnOffMode	= ahReply[iNowIdx++];
                    byte nStatus 	= (byte)(nOnOffMode & (byte)0x07);
                    byte nMode 	    = (byte)(nOnOffMode >> 1 >> 1 >> 1 >> 1);
                    nMode = (byte)(nMode & (byte)0x03);

                    if(! MultiSwitch.OUTLET_STATUS.checkRange(nStatus))
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] CONCENT_STATUS.CheckRange fail... " + ToByteString(nOnOffMode) + " , i:" + i);
                        return null;
                    }
                    if(! MultiSwitch.OUTLET_MODE.checkRange(nMode))
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] CONCENT_MODE.CheckRange fail... " + ToByteString(nOnOffMode) + " , i:" + i);
                        return null;

                    }

                    // The status byte was consumed by iNowIdx++, so adding 4 skips the power and
                    // cut-off words, 5 bytes per outlet in total.
                    iNowIdx += 4; // NowPw 2Byte + CutOffVal 2Byte 는 아래에서 따로 읽으므로 skip
                }
            }

            // 디밍이 설정된 비트의 LightIdx 에 대한 디밍 값
            if(mDriver.Device[DeviceIndex].info.Support.bDim)
            {
                byte nByteCnt = ahReply[iNowIdx++];
                if(nByteCnt == 0x00)
                {
                    Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D4 (nDimCnt) : Out Of Range " + ToByteString(nByteCnt));
                    return null;
                }

                // One level byte follows per set bit in the dim mask, so a mask of 0x05 announces
                // two level bytes.
                iNowLen = (int)Integer.bitCount(nByteCnt & 0xFF);
                for(int i = 0; i < iNowLen; i++)
                {
                    byte nDimLevel = ahReply[iNowIdx++];
                    if((nDimLevel < 0) && (mDriver.Device[DeviceIndex].info.Support.hDimLevel < nDimLevel))
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D4 (hDimLevel[" + i + "]) : Out Of Range: " + ToByteString(nDimLevel) + ", Enabled dim level: " + mDriver.Device[DeviceIndex].info.Support.hDimLevel);
                        return null;
                    }
                }
            }

            // MultiSwitchV2 Capa Check
            if(mDriver.Device[DeviceIndex].info.Support.bAirconCtrl)
            {
                // Only bit 0 (an air-conditioner request) may be set in the control-type byte; any
                // other bit makes the whole reply invalid.
                byte ctrlType = ahReply[iNowIdx++]; // Ctrl Type Status
                if((ctrlType & (byte)0xFE) != 0x00)
                {
                    Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D" + (iNowIdx - 1) + " (Ctrl Type) : Unused Bit Set !!! " + String.format("0x%02X", ctrlType));
                    return null;
                }

                if((ctrlType & (byte)0x01) != 0) // Aircon
                {
                    // 2Byte 건너뛴 뒤 제어 옵션, 상태, 설정 온도 순
                    int nSeek = iNowIdx + 2;

                    byte hCtrlOption = ahReply[nSeek++];
                    if((hCtrlOption & (byte)0xE0) != 0x00)
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] D" + (nSeek - 1) + " (Ctrl Type) : Unused Bit Set !!! " + String.format("0x%02X", hCtrlOption));
                        return null;
                    }

                    byte hStatus = ahReply[nSeek++];
                    // The status byte mirrors the packing in sendGetDeviceStatusV2: power in bits
                    // 0-1, volume in bits 2-3, mode in bits 4-6 and swing in bit 7. Swing is
                    // refused unless the cached aircon data says it is supported.
                    byte hPower = (byte)(hStatus & 0x03);
                    if(! SystemAircon.POWER.checkPowerRange(hPower))
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] (hPower) : Out of Range !!! -> " + String.format("0x%02X", hPower));
                        return null;
                    }
                    byte hAirVol = (byte)((hStatus >> 2) & 0x03);
                    if(! SystemAircon.AIRVOLUME.checkAirVolRange(hAirVol))
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] (hAirVol) : Out of Range !!! -> " + String.format("0x%02X", hAirVol));
                        return null;
                    }
                    byte hMode = (byte)((hStatus >> 4) & 0x07);
                    if(! SystemAircon.MODE.checkModeRange(hMode))
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] (hMode) : Out of Range !!! -> " + String.format("0x%02X", hMode));
                        return null;
                    }
                    if(((hStatus & (byte)0x80) != 0) && ! mDriver.Device[DeviceIndex].device.airconData.bSupportAirSwing)
                    {
                        Log.w(TAG, "[parsingReply_GetDeviceStatusV2] (bAirSwing) : Out of Range !!! -> " + false);
                        return null;
                    }

                    byte hSetTemper = ahReply[nSeek];
                    // A set temperature of 0 skips the range check. Cooling and heating are
                    // checked against the cached min/max for that mode, and other modes are not
                    // checked.
                    if(hSetTemper != 0)
                    {
                        if(hMode == SystemAircon.MODE.Cooling)
                        {
                            if((hSetTemper < mDriver.Device[DeviceIndex].device.airconData.hMinCoolSetTemper) || (mDriver.Device[DeviceIndex].device.airconData.hMaxCoolSetTemper < hSetTemper))
                            {
                                Log.w(TAG, "[parsingReply_GetDeviceStatusV2] MODE.Cold -> hMinCoolSetTemper [" + mDriver.Device[DeviceIndex].device.airconData.hMinCoolSetTemper + "], hMaxCoolSetTemper [" + mDriver.Device[DeviceIndex].device.airconData.hMaxCoolSetTemper + "], hSetTemper Out Of Range !!! - (" + String.format("0x%02X", hSetTemper) + ")");
                                return null;
                            }
                        }
                        else if(hMode == SystemAircon.MODE.Heating)
                        {
                            if((hSetTemper < mDriver.Device[DeviceIndex].device.airconData.hMinHeatSetTemper) || (mDriver.Device[DeviceIndex].device.airconData.hMaxHeatSetTemper < hSetTemper))
                            {
                                Log.w(TAG, "[parsingReply_GetDeviceStatusV2] MODE.Cold -> hMinHeatSetTemper [" + mDriver.Device[DeviceIndex].device.airconData.hMinHeatSetTemper + "], hMaxHeatSetTemper [" + mDriver.Device[DeviceIndex].device.airconData.hMaxHeatSetTemper + "], hSetTemper Out Of Range !!! - (" + String.format("0x%02X", hSetTemper) + ")");
                                return null;
                            }
                        }
                    }
                }
            }

            ////Parsing
            MultiSwitch.Device nDevice = new MultiSwitch.Device(nLightCount, nOutletCount);

            //Light OnOff
            for(byte i = 0; i < nLightCount; i++)
            {
                if((BIT_ARRAY[i] & hLightPattern) != 0)
                {
                    nDevice.setLightPower(i, true);
                }
            }

            nDevice.hBatchOffStatus = ahReply[2];
            double nOutlet = 0;
            double nOutlet_CutOffVal = 0;

            //Outlet OnOffMmode & OutletValue
            iNowIdx = 4;
            if(nOutletCount > 0)
            {
                // The second pass re-reads each outlet. The status byte advances iNowIdx by one,
                // the four value bytes are read by offset, and the loop step adds 4, keeping the
                // 5-byte stride of the first pass.
                for(byte i = 0; i < nOutletCount; i++, iNowIdx += 4)
                {
                    byte nOnOffMode = ahReply[iNowIdx++];
                    byte nStatus 	= (byte)(nOnOffMode & (byte)0x07);
                    byte nMode 		= (byte)(nOnOffMode >> 1 >> 1 >> 1 >> 1);
                    nMode = (byte)(nMode & (byte)0x03);
                    nOutlet = Converter2ByteToDoubleP1(ahReply[iNowIdx] , ahReply[iNowIdx+1]);
                    nOutlet_CutOffVal = Converter2ByteToDoubleP1(ahReply[iNowIdx+2] , ahReply[iNowIdx+3]);

                    nDevice.setOutlet(i, nStatus, nMode, nOutlet, nOutlet_CutOffVal);
                }
            }

            //Light Dim 데이터
            if(mDriver.Device[DeviceIndex].info.Support.bDim)
            {
                // Lights whose mask bit is set are marked as dim users. Then one level byte is
                // read for each marked light in light order.
                byte nByteCnt = ahReply[iNowIdx++];

                for(byte i = 0; i < nLightCount; i++)
                {
                    if((BIT_ARRAY[i] & nByteCnt) != 0)
                    {
                        nDevice.setLightDimUsage(i, true);
                    }
                }
                for(int i = 0; i < nDevice.hLightCnt; i++)
                {
                    if(nDevice.getLightDimUsage((byte)i) == true)
                    {
                        byte nByteCntTemp = ahReply[iNowIdx++];
                        nDevice.setLightDimLevel((byte)i, nByteCntTemp);
                    }
                }
            }

            // Aircon
            if(mDriver.Device[DeviceIndex].info.Support.bAirconCtrl)
            {
                // Every parsed V2 record gets a CtrlReq, built with 0x10 for aircon units and 0x00
                // otherwise, so callers can read ctrlReq.bAircon without a null check.
                nDevice.ctrlReq = new MultiSwitch.Device.CtrlReq((byte)0x10);
            }

            if(mDriver.Device[DeviceIndex].info.Support.bAirconCtrl)
            {
                nDevice.airconData = new MultiSwitch.Device.AirconData(mDriver.Device[DeviceIndex].info.Support.hAirconCtrlCnt);

                byte ctrlType = ahReply[iNowIdx++];
                // When the request bit is set, the option, status and set temperature are copied
                // into ctrlReq; do_ctr and do_ctrEmm forward them to ctrlAircon after the
                // acknowledgement.
                if((ctrlType & (byte)0x01) != (byte)0x00) // Aircon Ctrl Request
                {
                    nDevice.ctrlReq.bAircon = true;

                    iNowIdx += 2;
                    nDevice.ctrlReq.hAirconCtrlOption = ahReply[iNowIdx++];
                    nDevice.ctrlReq.hAirconStatus = ahReply[iNowIdx++];
                    nDevice.ctrlReq.hSetTemper = ahReply[iNowIdx++];
                }
                else
                {
                    nDevice.ctrlReq.bAircon = false;
                }
            }

            if(mDriver.Device[DeviceIndex].info.Support.bAirconCtrl)
            {
                // The new record's aircon status is taken from the cached record rather than the
                // reply, so a status reply does not replace the aircon data that
                // getEntireAIrconData maintains.
                nDevice.airconData.setAirconStatus(mDriver.Device[DeviceIndex].device.airconData);
            }
            else
            {
                nDevice.ctrlReq = new MultiSwitch.Device.CtrlReq((byte)0x00);
            }

            return nDevice;

        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception] parsingReply_GetDeviceStatusV2(byte[] Reply)");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }

        return null;
    }
    /**
     * Auto is always accepted. Cooling, dehumidify, fan and heating are accepted only when the
     * cached aircon data advertises them, and any other mode or an exception returns false.
     */
    private boolean checkSupportedMode(byte mode, byte Index)
    {
        try
        {
            if(mode == SystemAircon.MODE.Cooling && mDriver.Device[Index].device.airconData.bSupportModeCooling)			{ return true; }
            if(mode == SystemAircon.MODE.Dehumidify && mDriver.Device[Index].device.airconData.bSupportModeDehumidify)	{ return true; }
            if(mode == SystemAircon.MODE.Fan && mDriver.Device[Index].device.airconData.bSupportModeFan)				{ return true; }
            if(mode == SystemAircon.MODE.Heating && mDriver.Device[Index].device.airconData.bSupportModeHeating)		{ return true; }
            if(mode == SystemAircon.MODE.Auto)																			{ return true; }
        }

        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }

        catch(Exception e) { Log.e(TAG, "[Exception] checkSupportedMode(byte hMode, byte DeviceIdx)"); LogUtil.errorLogInfo("", "MultiSwitch_Controller", e);
        }

        return false;
    }


    /**
     * Acknowledges a V2 control request. The payload is the number of set bits in hCtrlType
     * followed by hCtrlType itself, so type 0x01 sends {1, 1}. The reply is parsed as a V2 status
     * frame and counted through AddDoCount.
     */
    private MultiSwitch.Device sendCtrlReqACKV2(byte DeviceIndex, byte hCtrlType)
    {
        try
        {
            DeviceLog("[sendCtrlReqACKV2] Start");

            if((DeviceIndex < 0) || (DeviceIndex >= MAX_DEVICE_COUNT))
            {
                Log.w(TAG, "[sendCtrlReqACKV2] param [DeviceIdx] Out of Range!!! " + DeviceIndex);
                return null;
            }

            int nLen = (int)Integer.bitCount(hCtrlType);
            byte ashHomeNetByte[] = new byte[] { (byte)nLen, hCtrlType };

            byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIndex), CMDList.Req.ACK_StatusV2, ashHomeNetByte);
            MultiSwitch.Device nDevice = parsingReply_GetDeviceStatusV2(DeviceIndex, ahReply);
            if(nDevice == null)
            {
                DeviceLog("[sendGetDeviceStatusV2] Reply is null");
                AddDoCount(DeviceIndex, false);
                return null;
            }

            AddDoCount(DeviceIndex, true);

            return nDevice;
        }
        catch(RuntimeException e)
        {
            LogUtil.errorLogInfo("","MultiSwitch_Controller",e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] sendCtrlReqACKV2(byte DeviceIdx, byte hCtrlType)");
            LogUtil.errorLogInfo("", "MultiSwitch_Controller" ,e);
        }

        return null;
    }
    /**
     * Sends the same CtrlCmd frame as the v1 path but with the SetDeviceStatusV2 code, which also
     * carries DimLevel when Dim is set. The reply is parsed by the V2 status parser.
     */
    private MultiSwitch.Device sendSetLightConcentStatusV2(byte DeviceIndex, CtrlCmd ctrCmd)
    {
        DeviceLog("[sendSetLightConcentStatusV2] Start");

        if((DeviceIndex < 0) || (DeviceIndex >= MAX_DEVICE_COUNT))
        {
            Log.w(TAG, "[sendSetLightConcentStatusV2] param [DeviceIdx] Out of Range!!! " + DeviceIndex);
            return null;
        }
        if(ctrCmd == null)
        {
            Log.w(TAG, "[sendSetLightConcentStatusV2] param [ctrlCmd] is null !!!");
            return null;
        }
        byte[] ctrlcmdByte = ctrCmd.getBytes();
        if(ctrlcmdByte == null)
        {
            Log.w(TAG, "[sendSetLightConcentStatusV2] param [ctrlCmd.getBytes] is null !!!");
            return null;
        }

        byte ahReply[] = SendNRead_Variable((byte)(DEVICE_ADDRESS+DeviceIndex), CMDList.Req.SetDeviceStatusV2, ctrlcmdByte);
        MultiSwitch.Device nDevice = this.parsingReply_GetDeviceStatusV2(DeviceIndex, ahReply);
        if(nDevice == null)
        {
            DeviceLog("[sendSetLightConcentStatusV2] Reply is null");
            AddDoCount(DeviceIndex, false);
            return null;
        }

        AddDoCount(DeviceIndex, true);

        return nDevice;
    }

    /**
     * Merges a parsed status into the slot's cached record. A change in light or outlet count
     * clears Install, which makes the next Normal visit re-probe with GetDeviceInfo. Otherwise
     * lights (power, dim level, dim usage), batch-off and outlets (status, mode, power, cut-off)
     * are compared. The record is replaced and StatusChanged called only on a difference or a
     * forced notify. Aircon data and ctrlReq do not take part in the comparison.
     */
    private boolean UpdateVariables(byte DeviceIndex, MultiSwitch.Device nDevice, boolean bForceNotify)
    {
        if(DeviceIndex < 0) 									 		{ return false; }
        // Slots beyond the discovered range are ignored even if a reply was parsed for them,
        // keeping the cache aligned with SearchDeviceCount.
        if(DeviceIndex >= mDriver.Polling.SearchDeviceCount) 			{ return false; }
        if(mDriver.Device[DeviceIndex].device == null) { return false; }

        boolean bChange = false;
        MultiSwitch.Device nPrevDevice = mDriver.Device[DeviceIndex].device;

        if(nPrevDevice.hLightCnt != nDevice.hLightCnt)
        {
            Log.w(TAG, "[UpdateVariables] Device Change !!! LightCount Difference !!!");
            bChange = true;
            mDriver.Device[DeviceIndex].info.Install = false;
        }
        else if(nPrevDevice.hOutletCnt != nDevice.hOutletCnt)
        {
            Log.w(TAG, "[UpdateVariables] Device Change !!! ConcentCount Difference !!!");
            bChange = true;
            mDriver.Device[DeviceIndex].info.Install = false;
        }
        else
        {
            for(byte i = 0; i < nPrevDevice.hLightCnt; i++)
            {
                if( (nPrevDevice.getLightPower(i) != nDevice.getLightPower(i)) ||
                        (nPrevDevice.getLightDimLevel(i) != nDevice.getLightDimLevel(i)) ||
                        (nPrevDevice.getLightDimUsage(i) != nDevice.getLightDimUsage(i))   )
                {
                    bChange = true;
                    break;
                }
            }

            if(! bChange)
            {
                if(nPrevDevice.hBatchOffStatus != nDevice.hBatchOffStatus)
                {
                    bChange = true;
                }
            }
            if(! bChange)
            {
                MultiSwitch.Device.Outlet nPrevOutlet;
                MultiSwitch.Device.Outlet nOutlet;
                for(byte i = 0; i < nPrevDevice.hOutletCnt; i++)
                {
                    nPrevOutlet = nPrevDevice.getOutletStatus(i);
                    nOutlet = nDevice.getOutletStatus(i);

                    // An outlet is compared only when both records return it; a null on either
                    // side is passed over instead of counted as a change.
                    if(nPrevOutlet != null && nOutlet != null)
                    {
                        if(
                                (nPrevOutlet.Status != nOutlet.Status) ||
                                        (nPrevOutlet.Mode != nOutlet.Mode) ||
                                        (nPrevOutlet.NowPw != nOutlet.NowPw) ||
                                        (nPrevOutlet.CutOffVal != nOutlet.CutOffVal)
                                )
                        {
                            bChange = true;
                            break;
                        }
                    }
                }
            }
        }

        if(bChange || bForceNotify)
        {
            // The new record replaces the old one before StatusChanged runs, so the notification
            // sees the fresh state.
            mDriver.Device[DeviceIndex].device = nDevice;
            StatusChanged(DeviceIndex);

            DeviceLog("UpdateVariables !!!! ***************************************");
            DeviceLog(nDevice.ToDebugString(DeviceIndex));
            return true;
        }

        return false;
    }

}
