/*
 * Talks to a system air conditioner controller at device address 120. It turns parsed command
 * strings and a periodic poll into request frames sent through the inherited SendNRead_Variable,
 * and turns the replies back into cached DataClasses.SystemAircon data. do_ctr is a small state
 * machine: in First or FirstTimeOut it retries the start-up reads of device info, settings and
 * group settings until all three succeed; in Normal it refreshes info and settings once a minute
 * and, once the device reports its link as complete, reads every indoor unit on each tick.
 * do_ctrEmm sends control and setting requests, while NoSinkCtrl answers refresh queries from the
 * cache as semicolon-separated text. Each send method builds a payload, sends it, checks the reply
 * in a matching parsingReply method and reports the outcome with AddDoCount. All state lives in
 * mDriver, and several update methods replace it with a fresh Driver when the device reports
 * different data, which also puts polling back into First.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.commons.DataClasses;
import com.braletor.commons.DataClasses.SystemAircon;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

/**
 * Driver for the system air conditioner that plugs into DeviceManager by overriding do_boot,
 * do_ctr, do_ctrEmm, NoSinkCtrl and DeviceLog. Update methods may assign a new Driver to mDriver,
 * so any read of mDriver after such a call in the same method sees the new instance and its reset
 * polling state.
 */
public class SystemAircon_Controller extends DeviceManager {
    private final static String TAG = "SystemAircon_Controller";

    /**
     * Every request in this class goes to this one address, passed as the first argument of each
     * SendNRead_Variable call.
     */
    private final byte DEVICE_ADDRESS = 120;

	private boolean MODE_RESERVATION_SET_WALLPAD_SAVE = false;

    /**
     * Limit on First-state retries before FirstTimeOut. do_ctr tests the counter with a
     * post-increment (SearchTryCount++ > 3), so the test passes on counts 0, 1, 2 and 3 and trips
     * on the fifth tick, when the old value 4 exceeds 3.
     */
    private final int MAX_SEARCH_COUNT = 3;

    /**
     * Bounds for the indoor unit count byte of the device info reply (byte index 1);
     * parsingReply_GetDeviceInfo rejects a reply whose count lies outside 0..15. The bulk status
     * parsers apply the same fifteen-unit ceiling with their own 0x0F check.
     */
    private final byte ROOM_COUNT_LOW = 0;
    private final byte ROOM_COUNT_HI = 15;

    /**
     * Minimum gap in milliseconds between the periodic info and setting reads in do_ctr, 1 × 60 ×
     * 1000 = 60000. The gap is taken as an absolute value, so a wall clock moved backwards by more
     * than a minute also triggers a read instead of stalling it.
     */
    private final long INFO_CHECK_TIME_TICK = (1 * 60 * 1000); // 60sec..

    private byte VENDOR = SystemAircon_Controller.VENDOR_TYPE.SAMSUNG;
    /**
     * Vendor codes that checkVendorType accepts in the first byte of a device info reply; any
     * other value makes parsingReply_GetDeviceInfo reject the whole reply. The three entries are
     * the VENDOR_TYPE values 0x01, 0x02 and 0x03.
     */
    private byte[] ahVendorType = new byte[]
    {
        SystemAircon_Controller.VENDOR_TYPE.SAMSUNG
        , SystemAircon_Controller.VENDOR_TYPE.LG
        , SystemAircon_Controller.VENDOR_TYPE.FCU
    };

    private int mModelType = -1;
    /**
     * Holds the polling state and the device cache together. It is created in the constructor and
     * replaced, not cleared, by do_ctr's fallback branch and by the update methods when the device
     * reports different data, so each new instance starts with Polling.Status First and a new
     * DataClasses.SystemAircon.
     */
    private Driver mDriver = null;

    /**
     * Reacts to WALLPAD_NOTIFY broadcasts once Device_BrRegistration has registered it. It ignores
     * everything until polling is Normal, and its one effect is to clear
     * Polling.bOutsideTempDateNotSet in the current mDriver, so a Driver replacement brings that
     * flag back to its initial false.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            DeviceLog("Receive Notify BR [" + action + "]");

            // 미초기화 시에는 스킵..
            if( mDriver.Polling.Status != Driver.PollingList.STATUS.Normal ) return;

            if( action.equals("WALLPAD_NOTIFY") ){
                int kind = intent.getIntExtra("KIND", 0);

                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);

                // KIND defaults to 0 when the intent carries no such extra, so an intent without
                // it never matches. The flag is cleared only while it is true; a matching
                // notification with the flag already false changes nothing.
                if( kind == 0x0401 && mDriver.Polling.bOutsideTempDateNotSet == true){
                    mDriver.Polling.bOutsideTempDateNotSet = false;
                }
            }
        }
    };

    private boolean firstZeroRoomSended = false;

	/**
	 * Reads the model type, then calls the inherited CommDataGeneration with 1 before any request
	 * is sent. Creating the Driver here makes mDriver non-null from construction, which the
	 * polling and command methods depend on when they read mDriver.Polling without a null check.
	 */
	public SystemAircon_Controller( ) {
        mModelType = Version.getModelType();
        super.CommDataGeneration(1);

        // Driver.이 각각 사용하는 변수 초기값 설정..
        mDriver = new Driver();
	}

    /**
     * Registers mWallPadNotifyBR for the WALLPAD_NOTIFY action on ServiceMain.svcContext. It
     * returns false without registering when there is no Driver or polling has not yet reached
     * Normal, so registration can only happen after start-up has finished.
     */
    private boolean Device_BrRegistration() {
        DeviceLog("Device_BrRegistration - Start");

        if( mDriver == null )                                   return false;
        if( mDriver.Polling.Status != Driver.PollingList.STATUS.Normal )                   return false;

        IntentFilter filter = new IntentFilter();

        DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
        filter.addAction("WALLPAD_NOTIFY");
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

        return true;
    }
	
	@Override
	public void DeviceLog (String strLog) {
		if(!log_sw)	return;
		Log.d(TAG, strLog);
	}

    @Override
    protected void do_boot(){
        DeviceLog("do_boot ");
        getAirconSetting();
    }

	@Override
	protected void do_ctr(){
		DeviceLog("Polling " );

        // Both start-up states retry initialization on every tick. FirstTimeOut differs from First
        // only in that the retry counter is no longer tested, so a controller that answers late
        // still reaches Normal.
        if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {

            if( mDriver.Polling.Status == Driver.PollingList.STATUS.First ) {
                // Post-increment, so the value tested is the count before this tick. With
                // MAX_SEARCH_COUNT 3 the tested values run 0, 1, 2, 3, 4, the switch to
                // FirstTimeOut happens on the fifth First tick, and that tick still attempts
                // initialization below.
                if( mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT ){
                    mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;

                    Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut " );
					Log.i(TAG, "--------------------------------------------------");

                    // The entry in ServiceMain.deviceInitChecker is dropped here on timeout with
                    // the same call made after a successful start-up, so the checker stops
                    // tracking this device whichever way the first phase ends.
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            // Each result is stored before the combined test, so all three steps run on every tick
            // even when an earlier one fails. checkDeviceSetting reads mDriver.Device.info to
            // choose between V1 and V2 requests, so when initSystemAircon has not stored an info
            // reply it works from the Driver's initial info object.
            boolean initResult_1 = initSystemAircon();

            boolean checkDeviceSetting = checkDeviceSetting();

            boolean checkGroupSetting = checkGroupSetting();

            // Only a tick on which info, device settings and group settings all succeed leaves
            // start-up. A failure in any one keeps the device in First or FirstTimeOut for another
            // full retry on the next tick.
            if( initResult_1 && checkDeviceSetting && checkGroupSetting ) {
                mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }
        }
        else if( mDriver.Polling.Status == Driver.PollingList.STATUS.Normal || mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom ) {

            //=======================================================
            // Device Info Check
            //=======================================================
            long timetickCount = System.currentTimeMillis();

            // InfoCheckTimeTickCount starts at 0, so on the first Normal tick the gap equals the
            // current epoch time in milliseconds and the check runs at once; after that it runs
            // when more than 60000 ms have passed since the stored tick.
            long checkTimeTickGap = Math.abs(timetickCount - mDriver.Polling.InfoCheckTimeTickCount);

            if( checkTimeTickGap > INFO_CHECK_TIME_TICK ) {

                // updateVariables_Info returns true only when some field differs from the cache,
                // and in that case it has already replaced mDriver, so the tick is written into
                // the new Driver. When nothing differs, the tick is still recorded further down,
                // after the setting check.
                DataClasses.SystemAircon.Info mInfo = sendGetDeviceInfo();
                if( mInfo != null ) {
                    boolean result = updateVariables_Info(mInfo);
                    if( result == true ) {
                        mDriver.Polling.InfoCheckTimeTickCount = timetickCount;
                    }
                }

                // The request form follows the V2 flag of the info cached now, which is the
                // freshly read info when updateVariables_Info has just replaced the Driver.
                DataClasses.SystemAircon.Setting mSetting = null;

                if( mDriver.Device.info.Support.bV2CMDUsage ) {
                    mSetting = sendGetDeviceSettingV2();
                } else {
                    mSetting = sendGetDeviceSetting();
                }

                if( mSetting != null ) {
                    // The setting parsers never fill groupinfo, so the cached group data is copied
                    // onto the new reply before the reply replaces the cached Setting; without
                    // this copy the group settings read during start-up would be replaced by an
                    // empty group object on every periodic check.
                    mSetting.groupinfo = mDriver.Device.setting.groupinfo;
                    mDriver.Device.setting = mSetting;

                    if( mDriver.Device.info.Support.bV2CMDUsage ) {
                        // A configured manufacturer code of 3 skips the V2 write entirely.
                        // Otherwise a V2 write is sent only when the function or manufacturer byte
                        // differs from what the device just reported.
                        if( hDB_ManufactureCode != 3 ){
                            // After the write, mSetting holds the device's reply to it (null if it
                            // failed), while mDriver.Device.setting keeps the values read just
                            // before; the cache takes the new values at the next periodic read.
                            if (hDB_FunctionCode != mDriver.Device.setting.hAirconSetting || hDB_ManufactureCode != mDriver.Device.setting.hManufactureSetting) {
                                mSetting = sendSetDeviceSettingV2(hDB_FunctionCode, hDB_ManufactureCode);
                            }

                            if( mSetting != null ){
                                Log.i(TAG, "[sendGetDeviceSetting] (V2CMD) hAirconSetting [" + mSetting.hAirconSetting + "], hManufactureSetting [" + mSetting.hManufactureSetting + "]");
                            }
                        }
                    } else {
                        // The V1 form has no manufacturer byte, so only the function code is
                        // compared and written.
                        if( hDB_FunctionCode != mDriver.Device.setting.hAirconSetting ) {
                            mSetting = sendSetDeviceSetting(hDB_FunctionCode);
                        }

                        if( mSetting != null ){
                            Log.i(TAG, "[sendGetDeviceSetting] (V1CMD) hAirconSetting [" + mSetting.hAirconSetting + "]");
                        }
                    }

                    Log.i(TAG, mDriver.Device.setting.ToDebugString());

                    // A successful setting read sets Normal unconditionally. This also ends
                    // FixRoom mode, and it brings a Driver that updateVariables_Info has just
                    // replaced (status First) straight back to Normal without running the
                    // First-branch start-up.
                    mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
                // The tick is recorded whether or not the reads succeeded, so a device that fails
                // is asked again only after another full minute rather than on every tick.
                mDriver.Polling.InfoCheckTimeTickCount = timetickCount;

                Sleep(100);
            }

            // FixRoom skips the bulk unit read. When the info reply's two-bit link status is
            // anything but LinkCompleted, the tick re-runs initSystemAircon instead, which
            // re-reads info and settings until the device reports the link as complete.
            if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {
                if (mDriver.Device.info.hAirconStatus == AIRCONSTATUS.LinkCompleted) {
                    DataClasses.SystemAircon.AirconUnitData[] mEntireAircon = sendGetEntireAirconStatus();
                    if( mEntireAircon != null ) {
                        updateVariables_EntireAircon(mEntireAircon);
                    }
                } else {
                    initSystemAircon();
                }
            }
		} else {
            // Reached only for a Status outside the four STATUS values; the fresh Driver starts at
            // First with an empty cache, so the next tick begins start-up again.
            mDriver = new Driver();
        }
	}
    /**
     * Start-up handshake. It reads device info (with the V2 info merged in when the device reports
     * V2 support), stores it and passes the indoor count to the cache, then reads the device
     * settings in the matching form and writes the configured codes when they differ. In the V2
     * path a successful read is enough for true; the V1 path also needs the optional write to
     * return a reply. Null replies and exceptions give false.
     */
    private boolean initSystemAircon(){
        try{
            DataClasses.SystemAircon.Info mInfo = sendGetDeviceInfo();

            if( mInfo != null ){
                mDriver.Device.info = mInfo;
                // The indoor count from the info reply is handed to the cache through
                // setInsideAirConditionerCnt right after the info is stored; the refresh and
                // update methods index mDriver.Device.Aircon by unit number up to this count.
                mDriver.Device.setInsideAirConditionerCnt(mDriver.Device.info.hInsideAirconCnt);

                if( mDriver.Device.info.Support.bV2CMDUsage ){
                    DataClasses.SystemAircon.Setting mSetting = sendGetDeviceSettingV2();
                    if( mSetting != null ){
                        mDriver.Device.setting = mSetting;

                        // Same manufacturer code 3 rule as in do_ctr: no V2 write is attempted,
                        // and the method still returns true because the read succeeded.
                        if( hDB_ManufactureCode != 3 ){
                            if( mDriver.Device.setting.hAirconSetting != hDB_FunctionCode || mDriver.Device.setting.hManufactureSetting != hDB_ManufactureCode ){
                                mSetting = sendSetDeviceSettingV2(hDB_FunctionCode, hDB_ManufactureCode);
                            }

                            if( mSetting != null ){
                                Log.i(TAG, mDriver.Device.setting.ToDebugString());
                            }
                        }

                        return true;
                    }
                }else{
                    // On a device without V2 support, the configured manufacturer gives way to the
                    // device: hDB_ManufactureCode takes the vendor byte from the info reply. For
                    // example, a configuration of 0x01 on a device reporting vendor 0x03 makes
                    // later checkDeviceSetting and checkGroupSetting calls return true at once,
                    // since both skip their requests for code 3.
                    if( mDriver.Device.info.hVendor != hDB_ManufactureCode ){
                        hDB_ManufactureCode = mDriver.Device.info.hVendor;
                    }

                    DataClasses.SystemAircon.Setting mSetting = sendGetDeviceSetting();
                    if( mSetting != null ){
                        mDriver.Device.setting = mSetting;

                        // Only the function code is written in V1; if that write brings no reply,
                        // mSetting becomes null and the method falls through to return false, so
                        // the start-up tick fails and is retried.
                        if( mDriver.Device.setting.hAirconSetting != hDB_FunctionCode ){
                            mSetting = sendSetDeviceSetting(hDB_FunctionCode);
                        }

                        if( mSetting != null ){
                            Log.i(TAG, mDriver.Device.setting.ToDebugString());

                            return true;
                        }
                    }
                }
            }else{
                Log.w(TAG, "[initSystemAircon] info is null!!");
                return false;
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] initSystemAircon()");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }

        return false;
    }

    /**
     * Reads the device settings again, in V2 or V1 form according to the cached info, stores them
     * in the cache, and writes the configured function code (plus the manufacturer code for V2)
     * when the device differs. Manufacturer code 3 returns true without any request. Otherwise the
     * result is true when the read succeeded and the rest completes without an exception; a failed
     * read or an exception gives false.
     */
    private boolean checkDeviceSetting(){
        try{
            if( hDB_ManufactureCode == 3 ){
                Log.i(TAG, "[checkDeviceSetting] hDB_ManufactureCode [" + hDB_ManufactureCode + "]");

                return true;
            }

            DataClasses.SystemAircon.Setting mSetting = null;

            if( mDriver.Device.info.Support.bV2CMDUsage ){
                mSetting = sendGetDeviceSettingV2();
            }else{
                mSetting = sendGetDeviceSetting();
            }

            if( mSetting != null ){
                mDriver.Device.setting = mSetting;

                if( mDriver.Device.info.Support.bV2CMDUsage ){
                    if( hDB_FunctionCode != mDriver.Device.setting.hAirconSetting || hDB_ManufactureCode != mDriver.Device.setting.hManufactureSetting ) {
                        mSetting = sendSetDeviceSettingV2(hDB_FunctionCode, hDB_ManufactureCode);
                    }

                    Log.i(TAG, "[sendGetDeviceSetting] (V2CMD) hAirconSetting [" + mSetting.hAirconSetting + "], hManufactureSetting [" + mSetting.hManufactureSetting + "]");
                }else{
                    if( hDB_FunctionCode != mDriver.Device.setting.hAirconSetting ){
                        mSetting = sendSetDeviceSetting(hDB_FunctionCode);
                    }

                    Log.i(TAG, "[sendGetDeviceSetting] (V1CMD) hAirconSetting [" + mSetting.hAirconSetting + "]");
                }

                Log.i(TAG, mDriver.Device.setting.ToDebugString());

                return true;
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] checkDeviceSetting()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * Reads the group configuration with GetGroupSetting and adopts it into the cached Setting.
     * Manufacturer code 3 skips the request and returns true. A reply that parses gives true; a
     * null reply or an exception gives false.
     */
    private boolean checkGroupSetting(){
        try{
            if( hDB_ManufactureCode == 3 ){
                Log.i(TAG, "[checkGroupSetting] hDB_ManufactureCode [" + hDB_ManufactureCode + "]");

                return true;
            }

            DataClasses.SystemAircon.Setting.GroupInfo mGroupInfo = sendGetGroupSettingStatus();
            if( mGroupInfo != null ){
                // A change is detected from the status byte and the group count alone; when both
                // match, the cached groupinfo object and its entries are kept and the reply is
                // discarded.
                if( mDriver.Device.setting.groupinfo.hSettingStatus != mGroupInfo.hSettingStatus || mDriver.Device.setting.groupinfo.hGroupCnt != mGroupInfo.hGroupCnt ){
                    mDriver.Device.setting.groupinfo = mGroupInfo;

                    Log.i(TAG, "[checkGroupSetting] hSettingStatus [" + mDriver.Device.setting.groupinfo.hSettingStatus + "], hManufactureSetting [" + mDriver.Device.setting.groupinfo.hGroupCnt + "]");
                }else{
                    Log.i(TAG, "[checkGroupSetting] not changed!!!");
                }

                Log.i(TAG, mDriver.Device.setting.groupinfo.ToDebugString());

                // Logs each cached group entry, with the loop bound taken from the cached
                // hGroupCnt.
                for( int i =0; i < mDriver.Device.setting.groupinfo.hGroupCnt; i++ ){
                    Log.i(TAG, mDriver.Device.setting.groupinfo.group[i].ToDebugString());
                }

                return true;
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] checkGroupSetting()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Cached indoor unit count from the last accepted info reply. Returns 0 when there is no
     * Driver and -100 when reading the cache throws, so a negative value means an error rather
     * than a count.
     */
    public byte getInsideAirconCnt(){
        try{
            if( mDriver == null ) return 0;

            return mDriver.Device.info.hInsideAirconCnt;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getInsideAirconCnt()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return -100;
    }

    /**
     * Returns the cached current temperature of one unit, with nIndex 0-based and checked against
     * the cached indoor count. An out-of-range index, a missing Driver and an exception all yield
     * 0, which cannot be told apart from a reported 0.
     */
    public byte getDeviceCurrentTemper(int nIndex) {
        byte result = 0;

        if( mDriver == null ) return 0;

        try{
            if( nIndex < 0 ||  nIndex >= mDriver.Device.info.hInsideAirconCnt ){
            } else {

                byte mCurrentTemper = mDriver.Device.Aircon[nIndex].hCurrentTemper;

                // converterTemp widens the byte to double before its half-step test in
                // checkPointExist.
                result = converterTemp(mCurrentTemper);

            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getDeviceCurrentTemper(int nIndex)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return result;

    }
    /**
     * Same lookup and fallbacks as getDeviceCurrentTemper, applied to the unit's set temperature.
     */
    public byte getDeviceSetTemper(int nIndex) {
        byte result = 0;

        if( mDriver == null ) return 0;

        try{
            if( nIndex < 0  ||  nIndex >= mDriver.Device.info.hInsideAirconCnt ){
            } else {

                byte mSetTemper = mDriver.Device.Aircon[nIndex].hSetTemper;

                result = converterTemp(mSetTemper);

            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getDeviceSetTemper(int nIndex)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return result;
    }

    /**
     * Answers Refresh queries from the cache without sending anything to the device. Results take
     * the form SUCCESS;...; or FAIL;code: -110 before start-up completes, -2 when the argument
     * fails to parse, -1 for a missing command or any command other than Refresh, -300 for an
     * unknown index, and -100000 when an exception escapes.
     */
    @Override
    public String NoSinkCtrl ( String strArg ) {
        try{
            String strResult = "FAIL;-1";

            DeviceLog("[NoSinkCtrl] Start");

            if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {
                Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");

                return "FAIL;-110";
            }

            // The argument is split by the inherited GetCtrDevParamParsing with 5 as its second
            // argument; ret must be 0 and CmdStr non-null before any field is used.
            DeviceManager.CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(strArg, 5);

            if( ctrDevFormat.ret != 0 ){
                Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrDevFormat.ret + ")");

                return "FAIL;-2";
            }

            if( ctrDevFormat.CmdStr == null ) return "FAIL;-1";

            if( ctrDevFormat.CmdStr.equals("Refresh") ){
                byte nIndex = ctrDevFormat.param[0] ;
                DeviceLog("[Refresh] Index : " + String.format("",nIndex));

                // The index byte is signed: units use 0x00 to 0x0E, ALL is (byte)0xFF, which is -1
                // and so falls outside the unit range, INFO is 0x64 and SETTING is 0x6E. For
                // example, index 2 returns the third unit's cached fields.
                if( nIndex >= REFRESH_IDX.AIRCON_01 && nIndex <= REFRESH_IDX.AIRCON_15 ){
                    strResult = getRefreshResult_EachAircon(nIndex);
                } else if( nIndex == REFRESH_IDX.ALL ){
                    strResult = getRefreshResult_EntireAircon();
                } else if( nIndex == REFRESH_IDX.INFO ){
                    strResult = getRefreshResult_Info();
                } else if( nIndex == REFRESH_IDX.SETTING ){
                    strResult = getRefreshResult_Setting();
                } else {
                    strResult = "FAIL;-300";
                }

            }

            return strResult;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] NoSinkCtrl(String StrArg)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return "FAIL;-100000";
    }
	
	@Override
	protected String do_ctrEmm ( DeviceCtrSHMem mem ) {
		DeviceLog("[do_ctrEmm] Start" );
		DeviceLog("cmd    : " + mem.cmd );
		DeviceLog("StrArg : " + mem.StrArg );

		if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			mem.retVal = "FAIL;-110";
			return mem.retVal;
		}

        // SetGroupSettingStatus carries a variable-length payload of 2 + 3 × group count values,
        // so it is parsed with the overload that takes no fixed parameter count; every other
        // command uses the fixed count of 5. The null test comes first so startsWith is never
        // called on null, and a null argument goes to the fixed-count parser.
        DeviceManager.CtrDevFormat ctrDevFormat = ( mem.StrArg != null && mem.StrArg.startsWith("SetGroupSettingStatus:") ) ? GetCtrDevParamParsing(mem.StrArg) : GetCtrDevParamParsing(mem.StrArg, 5);
        if( ctrDevFormat.ret != 0 ){
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDevFormat.ret + ")");
			mem.retVal = "FAIL;-2";
			return mem.retVal;
		}

		if( ctrDevFormat.CmdStr == null ) {
			mem.retVal = "";
			return mem.retVal;
		}
		
		// Unlike NoSinkCtrl, this Refresh queries the device. mem.retVal is preset to FAIL;-111 so
		// that a unit read which brings no reply ends with that value without another assignment.
		if( ctrDevFormat.CmdStr.equals("Refresh") ){
			byte nIndex = ctrDevFormat.param[0] ;
			mem.retVal = "FAIL;-111";
			
			// A bulk reply is accepted only when its unit count equals the cached indoor count; a
			// different count returns FAIL;-102 and leaves the cache as it is, so
			// updateVariables_EntireAircon is not reached from here with a mismatched length.
			if( nIndex == REFRESH_IDX.ALL ){
				
				DataClasses.SystemAircon.AirconUnitData[] mEntireAircon = sendGetEntireAirconStatus();
				if( mEntireAircon != null && mEntireAircon.length == mDriver.Device.info.hInsideAirconCnt ){
					updateVariables_EntireAircon(mEntireAircon);
					mem.retVal = "SUCCESS;";
				}else{
					mem.retVal = "FAIL;-102";
				}
				
			}else if( nIndex >= REFRESH_IDX.AIRCON_01 && nIndex <= REFRESH_IDX.AIRCON_15 ){
				
				// sendGetUnitAirconStatus turns the 0-based index into the 1-based room number for
				// the request.
				DataClasses.SystemAircon.AirconUnitData mAircon = sendGetUnitAirconStatus((byte)nIndex);
				if( mAircon != null ) {
					// The reply is stored straight into the cache slot, without the comparison in
					// updateVariables_UnitAircon, so no StatusChanged call follows; the response
					// text is then built from that stored entry.
					mDriver.Device.Aircon[nIndex] = mAircon;
					mem.retVal = getRefreshResult_EachAircon(nIndex);
				}
				
			}else{
				mem.retVal = "FAIL;-300"; 
			}
			
			return mem.retVal;
		} else if( ctrDevFormat.CmdStr.equals("SetPollingMode") ) {
			byte change = (byte)ctrDevFormat.param[0];
			byte roomIndex = (byte)ctrDevFormat.param[1];

			if( ( change != Driver.PollingList.STATUS.Normal ) && ( change != Driver.PollingList.STATUS.FixRoom ) ) {
				Log.w(TAG, "[do_ctrEmm -> SetPollingMode][ChangePollingMode] Out Of Range (" + change + ")");
				mem.retVal = "FAIL;-300";
				return mem.retVal;
			}

			if( ( change == Driver.PollingList.STATUS.FixRoom ) && ( ( roomIndex < 0 ) || ( roomIndex >= mDriver.Device.info.hInsideAirconCnt ) ) ) {
				Log.w(TAG, "[do_ctrEmm -> SetPollingMode][RoomIndex] Out Of Range (" + roomIndex + ")");
				mem.retVal = "FAIL;-300";
				return mem.retVal;
			}

			// The status is written directly, so the next do_ctr tick runs the Normal/FixRoom
			// branch. In FixRoom that branch keeps the once-a-minute info check but skips the bulk
			// unit read, and a successful periodic setting read there sets Normal again.
			mDriver.Polling.Status = change;
			if( change == Driver.PollingList.STATUS.FixRoom ) {
				mDriver.Polling.RoomIndex = roomIndex;
			} else {
				mDriver.Polling.RoomIndex =  0;
			}

			mem.retVal = "SUCCESS;";

			return mem.retVal;
        } else if( ctrDevFormat.CmdStr.equals("SetUnitDeviceStatus") ) {

            byte nIndex = ctrDevFormat.param[0];
            byte nStatus = ctrDevFormat.param[1];
            byte nSetTemper = ctrDevFormat.param[2];
            byte unused = ctrDevFormat.param[3];

            if(nIndex < 0 || nIndex >= mDriver.Device.info.hInsideAirconCnt){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] (hIndex) : Out Of Range!!! -> " + String.format("", nIndex));
                mem.retVal = "FAIL;-300";

                return mem.retVal;
            }

            // Bit layout of the status byte: bits 0–1 power, bits 2–3 air volume, bits 4–6 mode,
            // bit 7 swing. For 0x92 (1001 0010) this gives power 2, air volume 0, mode 1 and swing
            // on. The mask after each shift also drops the sign extension a negative byte gets
            // when widened to int.
            byte hPower = (byte)(nStatus & 0x03);
            if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] (hPower) : Out of Range !!! -> " + String.format("", hPower));
                mem.retVal = "FAIL;-300";
                return mem.retVal;

            }

            byte hAirVol = (byte)((nStatus >> 2) & 0x03);
            if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVol) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] (hAirVol) : Out of Range !!! -> " + String.format("", hAirVol));
                mem.retVal = "FAIL;-300";
                return mem.retVal;

            }

            byte hMode = (byte)((nStatus >> 4) & 0x07);
            if( !SystemAircon.MODE.checkModeRange(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] (hMode) : Out of Range !!! -> " + String.format("", hMode));
                mem.retVal = "FAIL;-300";

                return mem.retVal;
            }

            // Passing the range check is not enough: checkSupportedMode also consults the support
            // flags from the device info, and a known but unsupported mode answers FAIL;-1010
            // rather than FAIL;-300.
            if( !checkSupportedMode(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] (hMode) Not support !!! -> " + SystemAircon.MODE.ToDebugString(hMode));
                mem.retVal = "FAIL;-1010";

                return mem.retVal;
            }

            boolean bAirSwing = false;
            // A set swing bit on a device without swing support is refused with FAIL;-1010 before
            // the temperature is looked at.
            if( ( nStatus & 0x80 ) != 0 ){
                if( !mDriver.Device.info.Support.bAirSwing ){
                    Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] (bAirSwing) : Out of Range !!! -> " + bAirSwing );
                    mem.retVal = "FAIL;-1010";

                    return mem.retVal;
                }

                bAirSwing = true;
            }

            // A set temperature of 0x00 skips the limit check. Otherwise the value must lie within
            // the cooling limits in Cooling mode and within the heating limits in Heating mode,
            // while other modes accept any value. The limits come from the V2 info reply, or from
            // the Info starting values when that reply carried zero.
            if( nSetTemper != 0x00 ){

                if( hMode == SystemAircon.MODE.Cooling ) {

                    if( nSetTemper < mDriver.Device.info.Support.hMinCoolSetTemper || nSetTemper > mDriver.Device.info.Support.hMaxCoolSetTemper ) {
                        Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] MODE.Cold -> " +
                                       "hMinCoolSetTemper [" + mDriver.Device.info.Support.hMinCoolSetTemper + "], " +
                                       "hMaxCoolSetTemper [" + mDriver.Device.info.Support.hMaxCoolSetTemper + "], " +
                                       "hSetTemper Out Of Range !!! - (" + String.format("",nSetTemper) + ")");

                        mem.retVal = "FAIL;-300";
                        return mem.retVal;
                    }
                } else if( hMode == SystemAircon.MODE.Heating ) {

                    if( nSetTemper < mDriver.Device.info.Support.hMinHeatSetTemper || nSetTemper > mDriver.Device.info.Support.hMaxHeatSetTemper ) {
                        Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatus] MODE.Cold -> " +
                                       "hMinHeatSetTemper [" + mDriver.Device.info.Support.hMinHeatSetTemper + "], " +
                                       "hMaxHeatSetTemper [" + mDriver.Device.info.Support.hMaxHeatSetTemper + "], " +
                                       "hSetTemper Out Of Range !!! - (" + String.format("",nSetTemper) + ")");
                        mem.retVal = "FAIL;-300";
                        return mem.retVal;
                    }
                }

            }

            // A fresh AirconUnitData carries only the requested fields; sendSetUnitAirconStatus
            // repeats the range and temperature checks before building the frame.
            SystemAircon.AirconUnitData mAirconUnitData = new SystemAircon.AirconUnitData();

            mAirconUnitData.hPower = hPower;
            mAirconUnitData.hAirVol = hAirVol;
            mAirconUnitData.hMode = hMode;
            mAirconUnitData.bAirSwing = bAirSwing;

            mAirconUnitData.hSetTemper = nSetTemper;

            // The device answers a set with the unit's new status, parsed like a single-unit read;
            // updateVariables_UnitAircon stores it and raises StatusChanged only if some field
            // differs from the cache.
            SystemAircon.AirconUnitData mResult = sendSetUnitAirconStatus(nIndex, mAirconUnitData);
            if( mResult == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_UnitAircon(nIndex, mResult);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("SetUnitDeviceStatusV2") ) {

            byte nIndex = ctrDevFormat.param[0];
            byte nCtrlOption = ctrDevFormat.param[1];
            byte nStatus = ctrDevFormat.param[2];
            byte nSetTemper = ctrDevFormat.param[3];

            Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] hSetTemper [" + String.format("",nSetTemper) + "]");

            if(nIndex < 0 || nIndex >= mDriver.Device.info.hInsideAirconCnt){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] (hIndex) : Out Of Range!!! -> " + String.format("", nIndex));
                mem.retVal = "FAIL;-300";

                return mem.retVal;
            }

            // Only the low five bits of the option byte may be set: 0x14 passes because 0x14 &
            // 0xE0 is 0, while 0x20 is refused with FAIL;-300.
            if( ( nCtrlOption & 0xE0 ) != 0x00 ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] D1 (Ctrl option) : " +
                        "Unused Bit Set !!! "+String.format("", nCtrlOption));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hPower = (byte)(nStatus & 0x03);
            if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] (hPower) : Out of Range !!! -> " + String.format("", hPower));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hAirVol = (byte)((nStatus >> 2) & 0x03);
            if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVol) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] (hAirVol) : Out of Range !!! -> " + String.format("", hAirVol));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hMode = (byte)((nStatus >> 4) & 0x07);
            if( !SystemAircon.MODE.checkModeRange(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] (hMode) : Out of Range !!! -> " + String.format("", hMode));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            if( !checkSupportedMode(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] (hMode) Not support !!! -> " + SystemAircon.MODE.ToDebugString(hMode));
                mem.retVal = "FAIL;-1010";

                return mem.retVal;
            }

            // Swing handling matches the V1 command: the bit is honoured only when the device
            // reports swing support, and a set bit without support answers FAIL;-1010.
            boolean bAirSwing = false;
            if( mDriver.Device.info.Support.bAirSwing ) {
                if( ( nStatus & 0x80 ) != 0 ){
                    bAirSwing = true;
                }
            }else{
                if( ( nStatus & 0x80 ) != 0 ){
                    Log.w(TAG, "[do_ctrEmm -> SetUnitDeviceStatusV2] (bAirSwing) : Out of Range !!! -> " + bAirSwing );
                    mem.retVal = "FAIL;-1010";

                    return mem.retVal;
                }
            }

            SystemAircon.AirconUnitData mAirconUnitData = new SystemAircon.AirconUnitData();

            mAirconUnitData.hPower = hPower;
            mAirconUnitData.hAirVol = hAirVol;
            mAirconUnitData.hMode = hMode;
            mAirconUnitData.bAirSwing = bAirSwing;

            mAirconUnitData.hSetTemper = nSetTemper;

            // The option byte is forwarded unchanged as the first payload byte of the request.
            SystemAircon.AirconUnitData mResult = sendSetUnitAirconStatusV2(nIndex, nCtrlOption, mAirconUnitData);
            if( mResult == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_UnitAircon(nIndex, mResult);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("SetEntireDeviceStatus") ) {

            byte nStatus = ctrDevFormat.param[0];

            byte hPower = (byte)(nStatus & 0x03);
            if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatus] (hPower) : Out of Range !!! -> " + String.format("", hPower));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hAirVol = (byte)((nStatus >> 2) & 0x03);
            if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVol) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatus] (hAirVol) : Out of Range !!! -> " + String.format("", hAirVol));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hMode = (byte)((nStatus >> 4) & 0x07);
            if( !SystemAircon.MODE.checkModeRange(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatus] (hMode) : Out of Range !!! -> " + String.format("", hMode));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            if( !checkSupportedMode(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] (hMode) Not support !!! -> " + SystemAircon.MODE.ToDebugString(hMode));
                mem.retVal = "FAIL;-1010";

                return mem.retVal;
            }

            boolean bAirSwing = false;
            if( mDriver.Device.info.Support.bAirSwing ) {
                if( ( nStatus & 0x80 ) != 0 ){
                    bAirSwing = true;
                }
            }else{
                if( ( nStatus & 0x80 ) != 0 ){
                    Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatus] (bAirSwing) : Out of Range !!! -> " + bAirSwing );
                    mem.retVal = "FAIL;-1010";

                    return mem.retVal;
                }
            }

            SystemAircon.AirconUnitData mAirconCtrlData = new SystemAircon.AirconUnitData();
            mAirconCtrlData.hPower = hPower;
            mAirconCtrlData.hAirVol = hAirVol;
            mAirconCtrlData.hMode = hMode;
            mAirconCtrlData.bAirSwing = bAirSwing;

            SystemAircon.AirconUnitData[] mResult = sendSetEntireAirconCtrl(mAirconCtrlData);
            if( mResult == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_EntireAircon(mResult);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("SetEntireDeviceStatusV2") ) {

            byte nCtrlOption = ctrDevFormat.param[0];
            byte nStatus = ctrDevFormat.param[1];

            if( ( nCtrlOption & 0xF0 ) != 0x00 ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] D1 (Ctrl option) : " +
                        "Unused Bit Set !!! "+String.format("", nCtrlOption));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hPower = (byte)(nStatus & 0x03);
            if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] (hPower) : Out of Range !!! -> " + String.format("", hPower));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hAirVol = (byte)((nStatus >> 2) & 0x03);
            if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVol) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] (hAirVol) : Out of Range !!! -> " + String.format("", hAirVol));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            byte hMode = (byte)((nStatus >> 4) & 0x07);
            if( !SystemAircon.MODE.checkModeRange(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] (hMode) : Out of Range !!! -> " + String.format("", hMode));
                mem.retVal = "FAIL;-300";
                return mem.retVal;
            }

            if( !checkSupportedMode(hMode) ){
                Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] (hMode) Not support !!! -> " + SystemAircon.MODE.ToDebugString(hMode));
                mem.retVal = "FAIL;-1010";

                return mem.retVal;
            }

            boolean bAirSwing = false;
            if( mDriver.Device.info.Support.bAirSwing ) {
                if( ( nStatus & 0x80 ) != 0 ){
                    bAirSwing = true;
                }
            }else{
                if( ( nStatus & 0x80 ) != 0 ){
                    Log.w(TAG, "[do_ctrEmm -> SetEntireDeviceStatusV2] (bAirSwing) : Out of Range !!! -> " + bAirSwing );
                    mem.retVal = "FAIL;-1010";

                    return mem.retVal;
                }
            }

            SystemAircon.AirconUnitData mAirconCtrlData = new SystemAircon.AirconUnitData();
            mAirconCtrlData.hPower = hPower;
            mAirconCtrlData.hAirVol = hAirVol;
            mAirconCtrlData.hMode = hMode;
            mAirconCtrlData.bAirSwing = bAirSwing;

            SystemAircon.AirconUnitData[] mResult = sendSetEntireAirconCtrlV2(nCtrlOption, mAirconCtrlData);
            if( mResult == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_EntireAircon(mResult);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("GetDeviceSetting") ) {

            DataClasses.SystemAircon.Setting mSetting = sendGetDeviceSetting();
            if( mSetting == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_Setting(mSetting);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

		} else if( ctrDevFormat.CmdStr.equals("SetDeviceSetting") ) {
			
			byte mAirconSetting = ctrDevFormat.param[0];
			
			DataClasses.SystemAircon.Setting mSetting = sendSetDeviceSetting(mAirconSetting);
			if( mSetting == null ){
				mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_Setting(mSetting);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }
			
		} else if( ctrDevFormat.CmdStr.equals("GetDeviceSettingV2") ) {

            DataClasses.SystemAircon.Setting mSetting = sendGetDeviceSettingV2();
            if( mSetting == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_SettingV2(mSetting);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("SetDeviceSettingV2") ) {

            byte hSetType = ctrDevFormat.param[0];
            byte hManufacture = ctrDevFormat.param[1];

            DataClasses.SystemAircon.Setting mSetting = sendSetDeviceSettingV2(hSetType,hManufacture);
            if( mSetting == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_SettingV2(mSetting);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("SetDeviceReboot") ) {

            boolean bResult = sendSetDeviceReset();
            if( bResult == false ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("GetGroupSettingStatus") ) {

            DataClasses.SystemAircon.Setting.GroupInfo mGroupInfo = sendGetGroupSettingStatus();
            if( mGroupInfo == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_Group(mGroupInfo);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        } else if( ctrDevFormat.CmdStr.equals("SetGroupSettingStatus") ) {

            DataClasses.SystemAircon.Setting.GroupInfo mGroupInfo = new DataClasses.SystemAircon.Setting.GroupInfo();

            mGroupInfo.hSettingStatus = ctrDevFormat.param[0];
            mGroupInfo.hGroupCnt = ctrDevFormat.param[1];

            if( ctrDevFormat.param.length != ( mGroupInfo.hGroupCnt * 3 + 2 ) ){
                Log.w(TAG, "[sendSetGroupSettingStatus] " +
                                "Data lengths are different!! : " +
                                "ctrDevFormat.param.length [" + ctrDevFormat.param.length + "], " +
                                "Required data [" + ( mGroupInfo.hGroupCnt * 3 + 2 ) + "]");
                mem.retVal = "FAIL;-102";
                return mem.retVal;
            }

            int nIndex = 2;

            // setGroupCnt sizes the group array from the count before the loop writes group[i].
            mGroupInfo.setGroupCnt( mGroupInfo.hGroupCnt );

            for(int i=0; i < mGroupInfo.hGroupCnt; i++){
                mGroupInfo.group[i].hNo = ctrDevFormat.param[nIndex++];
                mGroupInfo.group[i].hGroupValue01 = ctrDevFormat.param[nIndex++];
                mGroupInfo.group[i].hGroupValue02 = ctrDevFormat.param[nIndex++];
            }

            DataClasses.SystemAircon.Setting.GroupInfo mGroupResult = sendSetGroupSettingStatus(mGroupInfo);
            if( mGroupResult == null ){
                mem.retVal = "FAIL;-111";
                return mem.retVal;
            }else{
                updateVariables_Group(mGroupResult);
                mem.retVal = "SUCCESS";
                return mem.retVal;
            }

        }

		// Commands not matched above get an empty result rather than a FAIL code.
		mem.retVal = "";
		return mem.retVal;
	}
	
	/**
	 * Auto is accepted without consulting any flag; Cooling, Dehumidify, Fan and Heating need
	 * their matching support flag. Those flags are set by parsingReply_GetDeviceInfoV2, so on a
	 * device that does not report V2 support they keep whatever SystemAircon.Info starts them
	 * with. Any other mode value, or an exception, returns false.
	 */
	private boolean checkSupportedMode(byte hMode){
        try{
            if( hMode == DataClasses.SystemAircon.MODE.Cooling && mDriver.Device.info.Support.bModeCooling ) return true;
            if( hMode == DataClasses.SystemAircon.MODE.Dehumidify && mDriver.Device.info.Support.bModeDehumidify ) return true;
            if( hMode == DataClasses.SystemAircon.MODE.Fan && mDriver.Device.info.Support.bModeFan ) return true;
            if( hMode == DataClasses.SystemAircon.MODE.Heating && mDriver.Device.info.Support.bModeHeating ) return true;
            if( hMode == DataClasses.SystemAircon.MODE.Auto ) return true;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] checkSupportedMode(byte hMode)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * Serializes the cached setting and group data without device traffic. The layout is
     * SUCCESS;status;function;manufacturer;groupStatus;groupCount; followed by
     * number;value1;value2; per group, each field as a signed decimal. For instance, one group
     * could give SUCCESS;1;2;1;0;1;3;4;5;.
     */
    private String getRefreshResult_Setting(){

        String strResult = "FAIL;-100000";

        try{
            DeviceLog("[getRefreshResult_Setting] start");

            if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {
                return "FAIL;-110";
            }

            if( mDriver.Device == null ) return "FAIL;-110";
            if( mDriver.Device.info == null ) return "FAIL;-110";
            if( mDriver.Device.setting == null ) return "FAIL;-110";

            SystemAircon.Setting mSetting = mDriver.Device.setting;
            strResult = "SUCCESS;" + mSetting.hSettingStatus + ";" + mSetting.hAirconSetting + ";" + mSetting.hManufactureSetting + ";";
            strResult += mSetting.groupinfo.hSettingStatus + ";" + mSetting.groupinfo.hGroupCnt + ";";

            for(int j=0; j < mSetting.groupinfo.hGroupCnt; j++){
                strResult += mSetting.groupinfo.group[j].hNo + ";" + mSetting.groupinfo.group[j].hGroupValue01 + ";" + mSetting.groupinfo.group[j].hGroupValue02 + ";";
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getRefreshResult_Setting()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("[getRefreshResult_Setting] strResult [" + strResult + "]");

        return strResult;
    }
    /**
     * Serializes the cached info as SUCCESS; followed by 27 fields, each ending in a semicolon:
     * eleven count, status and version bytes as signed decimals, the four temperature limits, then
     * twelve support flags written as true or false. Reordering or inserting a field shifts the
     * position of every field after it.
     */
    private String getRefreshResult_Info(){

        String strResult = "FAIL;-100000";

        try{
            DeviceLog("[getRefreshResult_Info] start");

            if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {
                return "FAIL;-110";
            }

            if( mDriver.Device == null ) return "FAIL;-110";
            if( mDriver.Device.info == null ) return "FAIL;-110";

            SystemAircon.Info mInfo = mDriver.Device.info;
            strResult = "SUCCESS;" + mInfo.hInsideAirconCnt + ";" +
                    mInfo.hVendor + ";" +
                    mInfo.hAirconStatus + ";" +
                    mInfo.hFwVer_Year + ";" +
                    mInfo.hFwVer_Month + ";" +
                    mInfo.hFwVer_Day + ";" +
                    mInfo.hFwVer_No + ";" +
                    mInfo.hProtocolVer_Main + ";" +
                    mInfo.hProtocolVer_Sub + ";" +
                    mInfo.hOutsideAirconCnt + ";" +
                    mInfo.hFirtstOutAirconCnt + ";" +
                    mInfo.Support.hMinCoolSetTemper + ";" +
                    mInfo.Support.hMaxCoolSetTemper + ";" +
                    mInfo.Support.hMinHeatSetTemper + ";" +
                    mInfo.Support.hMaxHeatSetTemper + ";" +
                    mInfo.Support.bV2CMDUsage + ";" +
                    mInfo.Support.bModeCtrl + ";" +
                    mInfo.Support.bAirVolCtrl + ";" +
                    mInfo.Support.bCtrlOnResidualHeatRemoval + ";" +
                    mInfo.Support.bChangeTemperRange + ";" +
                    mInfo.Support.bFCUInterlock + ";" +
                    mInfo.Support.bModeCooling + ";" +
                    mInfo.Support.bModeFan + ";" +
                    mInfo.Support.bModeHeating + ";" +
                    mInfo.Support.bModeDehumidify + ";" +
                    mInfo.Support.bModeAuto + ";" +
                    mInfo.Support.bAirSwing + ";";
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getRefreshResult_Info()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("[getRefreshResult_Info] strResult [" + strResult + "]");

        return strResult;
    }
    /**
     * Serializes one cached unit as SUCCESS;index; plus eleven fields: ID, power, mode, air
     * volume, swing, set and current temperature, the two error flags and the two error codes. A
     * negative index or one above the cached count gives FAIL;-300; an index that passes that test
     * but has no cache slot gives FAIL;-110.
     */
    private String getRefreshResult_EachAircon(byte hIndex){

        String strResult = "FAIL;-100000";
		
		DeviceLog("[getRefreshResult_EachAircon] hIndex [" + hIndex + "]");

		if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {
			return "FAIL;-110";
		}

		if( hIndex < 0 || hIndex > mDriver.Device.info.hInsideAirconCnt ) return "FAIL;-300";

        try{
			if( mDriver.Device == null ) return "FAIL;-110";
			if( mDriver.Device.Aircon == null ) return "FAIL;-110";
			if( mDriver.Device.Aircon.length <= hIndex ) return "FAIL;-110";
			if( mDriver.Device.Aircon[hIndex] == null ) return "FAIL;-110";

			SystemAircon.AirconUnitData mUnitData = mDriver.Device.Aircon[hIndex];
			strResult = "SUCCESS;" + hIndex + ";";
			strResult += mUnitData.hInsideID + ";" +
					mUnitData.hPower + ";" +
					mUnitData.hMode + ";" +
					mUnitData.hAirVol + ";" +
					mUnitData.bAirSwing + ";" +
					mUnitData.hSetTemper + ";" +
					mUnitData.hCurrentTemper + ";" +
					mUnitData.bOutAirconError + ";" +
					mUnitData.bInsideAirconError + ";" +
					mUnitData.hErrorCode1 + ";" +
					mUnitData.hErrorCode2 + ";";
		} catch (RuntimeException rge) {
			LogUtil.errorLogInfo("", TAG, rge);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] getRefreshResult_EachAircon(byte hIndex)");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog("[getRefreshResult_EachAircon] strResult [" + strResult + "]");

		return strResult;
	}
	/**
	 * Serializes all cached units as SUCCESS;n; followed by the same eleven fields per unit that
	 * getRefreshResult_EachAircon writes, with n the cache array length, so two units give
	 * SUCCESS;2; and then 22 fields. A zero cached count gives FAIL;-300, and any empty cache slot
	 * gives FAIL;-110 before any unit is written.
	 */
	private String getRefreshResult_EntireAircon(){

		String strResult = "FAIL;-100000";

		try {
			DeviceLog("[getRefreshResult_EntireAircon] start");
			
			if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
				return "FAIL;-110";
			}

            if( mDriver.Device.info.hInsideAirconCnt <= 0  ) return "FAIL;-300";
            
            if( mDriver.Device == null ) return "FAIL;-110";
			if( mDriver.Device.Aircon == null ) return "FAIL;-110";
			if( mDriver.Device.Aircon.length <= 0 ) return "FAIL;-110";
            
            if( mDriver.Device.Aircon.length > 0 ) {
				for( int i = 0; i < mDriver.Device.Aircon.length; i++ ){
					if( mDriver.Device.Aircon[i] == null ) {
						return "FAIL;-110";
					}
				}
			}

			SystemAircon.AirconUnitData[] mUnitData = mDriver.Device.Aircon;
			strResult = "SUCCESS;" + mUnitData.length + ";";
			for( int i = 0; i < mUnitData.length; i++ ){
				strResult += mUnitData[i].hInsideID + ";" +
						mUnitData[i].hPower + ";" +
						mUnitData[i].hMode + ";" +
						mUnitData[i].hAirVol + ";" +
						mUnitData[i].bAirSwing + ";" +
						mUnitData[i].hSetTemper + ";" +
						mUnitData[i].hCurrentTemper + ";" +
						mUnitData[i].bOutAirconError + ";" +
						mUnitData[i].bInsideAirconError + ";" +
						mUnitData[i].hErrorCode1 + ";" +
						mUnitData[i].hErrorCode2 + ";";
			}
		} catch (RuntimeException rge) {
			LogUtil.errorLogInfo("", TAG, rge);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] getRefreshResult_EntireAircon()");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog("[getRefreshResult_EntireAircon] strResult [" + strResult + "]");

		return strResult;
	}
	
    /**
     * Sends GetDeviceInfo (0x01) with no payload and parses the reply; when the device reports V2
     * support, a second GetDeviceInfoV2 request merges the extended support fields into the same
     * Info. If that V2 step fails, the method ends up returning null, so callers see the whole
     * info read as failed. Each request records its outcome through the inherited AddDoCount.
     */
    private DataClasses.SystemAircon.Info sendGetDeviceInfo(){
        try{
            DataClasses.SystemAircon.Info mInfo = null;

            DeviceLog("[sendGetDeviceInfo] start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetDeviceInfo, null);

            mInfo = parsingReply_GetDeviceInfo(ahReply);
            if( mInfo == null ){
                DeviceLog("[sendGetDeviceInfo] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            if( mInfo.Support.bV2CMDUsage ) {
                mInfo = sendGetDeviceInfoV2(mInfo);
            }

            DeviceLog("[sendGetDeviceInfo] ========== 1 ==========");
            DeviceLog(mInfo.ToDebugString());
            DeviceLog(mInfo.Support.ToDebugString());
            DeviceLog("[sendGetDeviceInfo] ========== 2 ==========");

            return mInfo;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetDeviceInfo()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    private DataClasses.SystemAircon.Info sendGetDeviceInfoV2(DataClasses.SystemAircon.Info mInfo){
        try{
            DeviceLog("[sendGetDeviceInfoV2] Start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetDeviceInfoV2, null);

            DataClasses.SystemAircon.Info mInfoV2 = parsingReply_GetDeviceInfoV2(ahReply,mInfo);
            if( mInfoV2 == null ){
                DeviceLog("[sendGetDeviceInfoV2] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mInfoV2;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetDeviceInfoV2()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * A read uses request code 0x31 (named SetDeviceSetting) with an empty payload;
     * sendSetDeviceSetting sends the same code with a two-byte payload, and both replies go
     * through parsingReply_GetDeviceSetting.
     */
    private DataClasses.SystemAircon.Setting sendGetDeviceSetting(){
        try{
            DeviceLog("[sendGetDeviceSetting] Start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetDeviceSetting, new byte[] {});

            DataClasses.SystemAircon.Setting mSetting = parsingReply_GetDeviceSetting(ahReply);
            if( mSetting == null ){
                DeviceLog("[sendGetDeviceSetting] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mSetting;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetDeviceSetting()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Payload is {0x01, set}; the reply carries the setting the device now holds, so the returned
     * hAirconSetting shows whether the write took effect.
     */
    private DataClasses.SystemAircon.Setting sendSetDeviceSetting(byte set){
        try{
            DeviceLog("[sendSetDeviceSetting] Start");

            byte[] ahData = new byte[] {0x01, set};
            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetDeviceSetting, ahData);

            DataClasses.SystemAircon.Setting mSetting = parsingReply_GetDeviceSetting(ahReply);
            if( mSetting == null ){
                DeviceLog("[sendSetDeviceSetting] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mSetting;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetDeviceSetting(byte set)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * V2 read: code 0x33 with an empty payload; the three-byte payload in sendSetDeviceSettingV2
     * is the write form.
     */
    private DataClasses.SystemAircon.Setting sendGetDeviceSettingV2(){
        try{
            DeviceLog("[sendGetDeviceSettingV2] Start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetDeviceSettingV2, new byte[] {});

            DataClasses.SystemAircon.Setting mSetting = parsingReply_GetDeviceSettingV2(ahReply);
            if( mSetting == null ){
                DeviceLog("[sendGetDeviceSettingV2] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mSetting;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetDeviceSettingV2()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Payload is {0x01, function byte, manufacturer byte}. do_ctr and the start-up methods pass
     * hDB_FunctionCode and hDB_ManufactureCode; do_ctrEmm passes caller values without range
     * checks.
     */
    private DataClasses.SystemAircon.Setting sendSetDeviceSettingV2(byte hSetType, byte hManufacture){
        try{
            DeviceLog("[sendSetDeviceSettingV2] hSetType [" + String.format("",hSetType) + "], hManufacture [" + String.format("",hManufacture) + "]");

            byte[] ahData = new byte[] {0x01, hSetType,hManufacture};
            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetDeviceSettingV2, ahData);

            DataClasses.SystemAircon.Setting mSetting = parsingReply_GetDeviceSettingV2(ahReply);
            if( mSetting == null ){
                DeviceLog("[sendSetDeviceSettingV2] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mSetting;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetDeviceSettingV2(byte hSetType, byte hManufacture)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Sends SetDeviceReset (0x32) with no payload; success means the exchange returned no reply
     * data, which parsingReply_SetDeviceReset maps to 0.
     */
    private boolean sendSetDeviceReset(){
        try{
            DeviceLog("[sendSetDeviceReset] Start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetDeviceReset, null);

            int mResult = parsingReply_SetDeviceReset(ahReply);
            if( mResult < 0 ){
                DeviceLog("[sendSetDeviceReset] Reply is null");
                AddDoCount(false);
                return false;
            }

            AddDoCount(true);

            return true;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetDeviceReset()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Sends GetGroupSetting (0x41) with no payload; the reply layout is checked in
     * parsingReply_GetGroupSettingStatus.
     */
    private DataClasses.SystemAircon.Setting.GroupInfo sendGetGroupSettingStatus(){
        try{
            DeviceLog("[sendGetGroupSettingStatus] Start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetGroupSetting, null);

            DataClasses.SystemAircon.Setting.GroupInfo mInfo = parsingReply_GetGroupSettingStatus(ahReply);
            if( mInfo == null ){
                DeviceLog("[sendGetGroupSettingStatus] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mInfo;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetGroupSettingStatus()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Rejects any setting status other than 0x00 before sending, then packs status, count and
     * three bytes per group. For two groups the payload is [status, 2, no1, a1, b1, no2, a2, b2],
     * 2 + 2 × 3 = 8 bytes, sent as SetGroupSetting (0x42); the reply is parsed like a group read.
     */
    private DataClasses.SystemAircon.Setting.GroupInfo sendSetGroupSettingStatus(DataClasses.SystemAircon.Setting.GroupInfo mGroupInfo){
        try{
            DeviceLog("[sendSetGroupSettingStatus] Start");

            if( mGroupInfo.hSettingStatus != 0x00 ) {
                Log.w(TAG, "[sendSetGroupSettingStatus] " +
                        "D1 (mGroupInfo.hSettingStatus) : Out of Range !!! " +
                        String.format("", mGroupInfo.hSettingStatus));
                return null;
            }

            byte[] ahData = new byte[2 + (mGroupInfo.hGroupCnt*3)];

            ahData[0] = mGroupInfo.hSettingStatus;
            ahData[1] = mGroupInfo.hGroupCnt;

            int nIndex = 2;

            for( int i =0; i < mGroupInfo.hGroupCnt; i++ ){
                ahData[nIndex++] = mGroupInfo.group[i].hNo;
                ahData[nIndex++] = mGroupInfo.group[i].hGroupValue01;
                ahData[nIndex++] = mGroupInfo.group[i].hGroupValue02;
            }

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetGroupSetting, ahData);

            DataClasses.SystemAircon.Setting.GroupInfo mInfo = parsingReply_GetGroupSettingStatus(ahReply);
            if( mInfo == null ){
                DeviceLog("[sendSetGroupSettingStatus] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mInfo;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetGroupSettingStatus(GroupInfo mGroupInfo)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Expected layout: byte 0 vendor, byte 1 indoor count 0..15, byte 2 feature bits, byte 3 link
     * status in its top two bits, bytes 4–7 firmware year, month 1..12, day 1..31 and number,
     * bytes 8–9 protocol version, byte 10 outdoor count, and byte 14 when that count is non-zero.
     * A shorter reply raises an index exception that is caught, so the method returns null.
     */
    private DataClasses.SystemAircon.Info parsingReply_GetDeviceInfo(byte[] ahReply){
        try{
            if( ahReply == null ){
                DeviceLog("[parsingReply_GetDeviceInfo] ahReply is null");
                return null;
            }

            // checkVendorType also stores an accepted vendor in VENDOR.
            byte hVendor = ahReply[0]; // D1
            if( !checkVendorType(hVendor) ){
                Log.w(TAG, "[parsingReply_GetDeviceInfo] " +
                        "D1 (MANUFACTURER) : Out of Range !!! " +
                        String.format("", hVendor));
                return null;
            }

            byte hInsideAirconCnt = ahReply[1]; // D2
            if( hInsideAirconCnt < ROOM_COUNT_LOW || hInsideAirconCnt > ROOM_COUNT_HI ){
                Log.w(TAG, "[parsingReply_GetDeviceInfo] " +
                        "D1 (AIRCON_INSIDE_COUNT) : Out of Range !!! " +
                        String.format("", hInsideAirconCnt));
                return null;
            }

            // Feature bits: 0x01 air volume control, 0x02 mode control, 0x80 V2 command support,
            // and bits 0x7C must be clear. For example 0x83 passes with all three features on,
            // while 0x04 is rejected.
            byte btDefultFuncInfo = ahReply[2]; // D3
            if( ( btDefultFuncInfo & 0x7C ) != 0 ){
                Log.w(TAG, "[parsingReply_GetDeviceInfo] " +
                        "D2 (DefultFuncInfo) : Unused Bit Set !!! " +
                        String.format("", btDefultFuncInfo));
                return null;
            }

            byte btStatus = ahReply[3]; // D4
            // The byte is widened with its sign, so 0xC0 becomes -64; shifting right by 6 gives -1
            // and masking with 0x03 gives 3, AIRCONSTATUS.LinkCompleted. The mask keeps only the
            // two status bits.
            byte hAirconStatus = (byte)((btStatus >> 6) & 0x03);
            if( !SystemAircon.Status.checkRange(hAirconStatus) ){
                Log.w(TAG, "[parsingReply_GetDeviceInfo] D4 : airStatus fail ... (D4:" + String.format("", btStatus) + ")");
                return null;
            }

            // Month and day are the only firmware bytes that are range checked; year and build
            // number are stored as received.
            byte hfwDataMonth = ahReply[5];
            if( hfwDataMonth < 1 || hfwDataMonth > 12) {
                Log.w(TAG, "[parsingReply_GetDeviceInfo] D8 (FW Build Data - Month) :  Out of Range !!! " +
                        String.format("", hfwDataMonth));
                return null;
            }

            byte hfwDataDay = ahReply[6];
            if( hfwDataDay < 1 || hfwDataDay > 31) {
                Log.w(TAG, "[parsingReply_GetDeviceInfo] D9 (FW Build Data - Day) : Out of Range !!! " +
                        String.format("", hfwDataDay));
                return null;
            }

            SystemAircon.Info mInfo = new SystemAircon.Info();

            mInfo.hVendor = hVendor;
            mInfo.hInsideAirconCnt = hInsideAirconCnt;

            if( ( btDefultFuncInfo & 0x01 ) != 0 ) mInfo.Support.bAirVolCtrl = true;
            else mInfo.Support.bAirVolCtrl = false;

            if( ( btDefultFuncInfo & 0x02 ) != 0 ) mInfo.Support.bModeCtrl = true;
            else mInfo.Support.bModeCtrl = false;

            if( ( btDefultFuncInfo & 0x80 ) != 0 ) mInfo.Support.bV2CMDUsage = true;
            else mInfo.Support.bV2CMDUsage = false;

            mInfo.hAirconStatus = hAirconStatus;

            mInfo.hFwVer_Year = ahReply[4];
            mInfo.hFwVer_Month = hfwDataMonth;
            mInfo.hFwVer_Day = hfwDataDay;
            mInfo.hFwVer_No = ahReply[7];

            mInfo.hProtocolVer_Main = ahReply[8];
            mInfo.hProtocolVer_Sub = ahReply[9];

            mInfo.hOutsideAirconCnt = ahReply[10];
            // Byte 14 is read only when an outdoor count is reported, so a reply with outdoor
            // count 0 needs only eleven bytes.
            if( mInfo.hOutsideAirconCnt != 0x00 ) mInfo.hFirtstOutAirconCnt = ahReply[14];

            return mInfo;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_GetDeviceInfo(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Parses the GetDeviceInfoV2 reply into a scratch Info and then copies the extended fields
     * into mInfo, the object from the first info reply, which is modified and returned. Byte 0
     * holds eight support bits, byte 1 the swing bit with the other seven bits required clear, and
     * bytes 2–5 the cooling and heating set-temperature limits.
     */
    private DataClasses.SystemAircon.Info parsingReply_GetDeviceInfoV2(byte[] ahReply, DataClasses.SystemAircon.Info mInfo){
        try{
            if( ahReply == null ){
                DeviceLog("[parsingReply_GetDeviceInfoV2] ahReply is null");
                return null;
            }

            SystemAircon.Info mInfoV2 = new SystemAircon.Info();

            // Byte 0 bits from 0x01 up: FCU interlock, temperature range change, control on
            // residual heat removal, Cooling, Fan, Heating, Dehumidify and Auto.
            if( ( ahReply[0] & 0x01 ) != 0 ) mInfoV2.Support.bFCUInterlock = true;
            else mInfoV2.Support.bFCUInterlock = false;

            if( ( ahReply[0] & 0x02 ) != 0 ) mInfoV2.Support.bChangeTemperRange = true;
            else mInfoV2.Support.bChangeTemperRange = false;

            if( ( ahReply[0] & 0x04 ) != 0 ) mInfoV2.Support.bCtrlOnResidualHeatRemoval = true;
            else mInfoV2.Support.bCtrlOnResidualHeatRemoval = false;

            if( ( ahReply[0] & 0x08 ) != 0 ) mInfoV2.Support.bModeCooling = true;
            else mInfoV2.Support.bModeCooling = false;

            if( ( ahReply[0] & 0x10 ) != 0 ) mInfoV2.Support.bModeFan = true;
            else mInfoV2.Support.bModeFan = false;

            if( ( ahReply[0] & 0x20 ) != 0 ) mInfoV2.Support.bModeHeating = true;
            else mInfoV2.Support.bModeHeating = false;

            if( ( ahReply[0] & 0x40 ) != 0 ) mInfoV2.Support.bModeDehumidify = true;
            else mInfoV2.Support.bModeDehumidify = false;

            if( ( ahReply[0] & 0x80 ) != 0 ) mInfoV2.Support.bModeAuto = true;
            else mInfoV2.Support.bModeAuto = false;

            // Only bit 0x01 may be set in byte 1; a value such as 0x03 rejects the whole V2 reply,
            // which also makes sendGetDeviceInfo return null.
            if( ( ahReply[1] & 0xFE ) != 0 ) {
                Log.w(TAG, "[parsingReply_GetDeviceInfoV2] D2 (DefultFuncInfo) : " +
                        "Unused Bit Set !!! " +
                        String.format("", ahReply[1]));

                return null;
            }

            if( ( ahReply[1] & 0x01 ) != 0 ) mInfoV2.Support.bAirSwing = true;
            else mInfoV2.Support.bAirSwing = false;

            // A zero limit byte leaves the value a new SystemAircon.Info starts with, not the
            // previously cached limit, because mInfoV2 is a fresh object and all four limits are
            // copied into mInfo below.
            if( ahReply[2] != 0x00 ) mInfoV2.Support.hMinCoolSetTemper = ahReply[2];
            if( ahReply[3] != 0x00 ) mInfoV2.Support.hMaxCoolSetTemper = ahReply[3];
            if( ahReply[4] != 0x00 ) mInfoV2.Support.hMinHeatSetTemper = ahReply[4];
            if( ahReply[5] != 0x00 ) mInfoV2.Support.hMaxHeatSetTemper = ahReply[5];

            // 새로 갱신된 모드 값 전달...
            mInfo.Support.bFCUInterlock = mInfoV2.Support.bFCUInterlock;
            mInfo.Support.bChangeTemperRange = mInfoV2.Support.bChangeTemperRange;
            mInfo.Support.bCtrlOnResidualHeatRemoval = mInfoV2.Support.bCtrlOnResidualHeatRemoval;

            mInfo.Support.bModeCooling = mInfoV2.Support.bModeCooling;
            mInfo.Support.bModeFan = mInfoV2.Support.bModeFan;
            mInfo.Support.bModeHeating = mInfoV2.Support.bModeHeating;
            mInfo.Support.bModeDehumidify = mInfoV2.Support.bModeDehumidify;
            mInfo.Support.bModeAuto = mInfoV2.Support.bModeAuto;

            mInfo.Support.bAirSwing = mInfoV2.Support.bAirSwing;
            mInfo.Support.hMinCoolSetTemper = mInfoV2.Support.hMinCoolSetTemper;
            mInfo.Support.hMaxCoolSetTemper = mInfoV2.Support.hMaxCoolSetTemper;
            mInfo.Support.hMinHeatSetTemper = mInfoV2.Support.hMinHeatSetTemper;
            mInfo.Support.hMaxHeatSetTemper = mInfoV2.Support.hMaxHeatSetTemper;

            // Returning mInfo means the caller's first-reply Info now also carries the V2 fields.
            return mInfo;

        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_GetDeviceInfoV2(byte[] ahReply, Info mInfo)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Linear search of ahVendorType; on a match VENDOR is updated before returning true.
     */
    private boolean checkVendorType(byte hVendor){
        try{
            for( int i = 0; i < ahVendorType.length; i++ ){
                if( hVendor == ahVendorType[i] ) {
                    VENDOR = hVendor;
                    return true;
                }
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] checkVendorType(byte hVendor)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * V1 settings reply: byte 0 setting status 0 or 1, byte 1 function byte 0..2; the manufacturer
     * byte is not part of this reply and keeps the Setting starting value.
     */
    private DataClasses.SystemAircon.Setting parsingReply_GetDeviceSetting(byte[] ahReply){
        try{
            if( ahReply == null ){
                DeviceLog("[parsingReply_GetDeviceSetting] ahReply is null");
                return null;
            }

            byte hSettingStatus = ahReply[0];
            if( hSettingStatus != 0x00 && hSettingStatus != 0x01 ) {
                Log.w(TAG, "[parsingReply_GetDeviceSetting] " +
                        "D1 (설정여부) : Out of Range !!! " +
                        String.format("", hSettingStatus));
                return null;
            }

            byte hAirconSetting = ahReply[1];
            if( hAirconSetting < 0x00 || hAirconSetting > 0x02 ) {
                Log.w(TAG, "[parsingReply_GetDeviceSetting] " +
                        "D2 (에어컨 연동 설정) : Out of Range !!! " +
                        String.format("", hAirconSetting));
                return null;
            }

            SystemAircon.Setting mSetting = new SystemAircon.Setting();

            mSetting.hSettingStatus = hSettingStatus;
            mSetting.hAirconSetting = hAirconSetting;

            return mSetting;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_GetDeviceSetting(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * The V2 settings reply adds byte 2, the manufacturer byte, allowed 0..3.
     */
    private DataClasses.SystemAircon.Setting parsingReply_GetDeviceSettingV2(byte[] ahReply){
        try{
            if( ahReply == null ){
                DeviceLog("[parsingReply_GetDeviceSettingV2] ahReply is null");
                return null;
            }

            byte hSettingStatus = ahReply[0];
            if( 0x00 > hSettingStatus || 0x01 < hSettingStatus ) {
                Log.w(TAG, "[parsingReply_GetDeviceSettingV2] " +
                        "D1 (설정여부) : Out of Range !!! " +
                        String.format("", hSettingStatus));
                return null;
            }

            byte hAirconSetting = ahReply[1];
            if( 0x00 > hAirconSetting || 0x02 < hAirconSetting ) {
                Log.w(TAG, "[parsingReply_GetDeviceSettingV2] " +
                        "D2 (에어컨 연동 설정) : Out of Range !!! " +
                        String.format("", hAirconSetting));
                return null;
            }

            byte hManufactureSetting = ahReply[2];
            if( 0x00 > hManufactureSetting || 0x03 < hManufactureSetting ) {
                Log.w(TAG, "[parsingReply_GetDeviceSettingV2] " +
                        "D3 (에어컨 제조사 설정) : Out of Range !!! " +
                        String.format("", hAirconSetting));
                return null;
            }

            SystemAircon.Setting mSetting = new SystemAircon.Setting();

            mSetting.hSettingStatus = hSettingStatus;
            mSetting.hAirconSetting = hAirconSetting;
            mSetting.hManufactureSetting = hManufactureSetting;

            return mSetting;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_GetDeviceSettingV2(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Returns 0 when the reset produced no reply data and -1 when it produced any; the -100
     * results come only from an exception.
     */
    private int parsingReply_SetDeviceReset(byte[] ahReply){
        try{
            if( ahReply != null ) {
                Log.w(TAG, "[parsingReply_SetDeviceReset] ahReply is not null -> FAIL!! (must be null)");
                return -1;
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_SetDeviceReset(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
            return -100;
        }

        return 0;
    }

    /**
     * Reply layout: byte 0 setting status (0x00, 0x01, 0x10 or 0x11), byte 1 group count up to
     * 0x0F, then three bytes per group. For [0x01, 0x02, 0x01, 0x05, 0x10, 0x02, 0x06, 0x20] the
     * result is status 1 with groups 1 and 2. A reply shorter than the count requires raises an
     * index exception that is caught, giving null; extra trailing bytes are ignored.
     */
    private DataClasses.SystemAircon.Setting.GroupInfo parsingReply_GetGroupSettingStatus(byte[] ahReply){
        try{
            if( ahReply == null ){
                DeviceLog("[parsingReply_GetGroupSettingStatus] ahReply is null");
                return null;
            }

            if( ahReply.length < 2 ){
                Log.w(TAG, "[parsingReply_GetGroupSettingStatus] ahReply.length  fail #1... " + ahReply.length);
                return null;
            }

            int nIndex = 0;
            boolean bResult = false;

            DataClasses.SystemAircon.Setting.GroupInfo mInfo = new DataClasses.SystemAircon.Setting.GroupInfo();

            byte hSettingStatus = ahReply[nIndex++];
            bResult = checkRangeGroupSettingStatus(hSettingStatus);
            if( bResult == true ) {
                mInfo.hSettingStatus = hSettingStatus;
            }else{
                Log.w(TAG, String.format("",ahReply[0]));
                return null;
            }

            byte hGroupCnt = ahReply[nIndex++];
            // The count is tested as a signed byte, so the loop below runs over at most fifteen
            // groups of three bytes.
            if( hGroupCnt > 0x0F ) {
                Log.w(TAG, "[parsingReply_GetGroupSettingStatus] " +
                        "D2 (그룹설정총개수) : Out of Range !!! " +
                        String.format("", ahReply[1]));
                return null;
            }else{
                mInfo.hGroupCnt = hGroupCnt;
            }

            mInfo.setGroupCnt(hGroupCnt);

            for(byte i = 0; i < mInfo.hGroupCnt; i++ ){
                byte hNo = ahReply[nIndex++];

                // The group number must fit the low nibble, 0..15; the first value byte is taken
                // as is, and the second must have bit 7 clear.
                if( ( hNo & ( 0x80 | 0x40 | 0x20 | 0x10 ) ) != 0  ) {
                    Log.w(TAG, "[parsingReply_GetGroupSettingStatus] " +
                            "N (Group No) : Out of Range !!!" + String.format("",hNo));
                    return null;
                }else{
                    mInfo.group[i].hNo = hNo;
                }

                byte hGroupInfo1 = ahReply[nIndex++];
                mInfo.group[i].hGroupValue01 = hGroupInfo1;

                byte hGroupInfo2 = ahReply[nIndex++];
                if( (hGroupInfo2 & 0x80 ) != 0 ){

                    Log.w(TAG, "[parsingReply_GetGroupSettingStatus] " +
                            "N+2 (Group Info 2) : Out of Range !!!" + String.format("",hGroupInfo2));
                    return null;
                }else{
                    mInfo.group[i].hGroupValue02 = hGroupInfo2;
                }
            }

            Log.w(TAG, "[parsingReply_GetGroupSettingStatus] ========== TOBY1 ==========");

            Log.w(TAG, mInfo.ToDebugString());

            for(int i = 0; i < mInfo.hGroupCnt; i++ ){
                Log.w(TAG, mInfo.group[i].ToDebugString());
            }

            Log.w(TAG, "[parsingReply_GetGroupSettingStatus] ========== TOBY1 ==========");

            return mInfo;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_GetGroupSettingStatus(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * The 0-based index is sent as a 1-based room number, nIndex + 1, so index 2 asks for room 3.
     * The accepted range -1..14 gives room numbers 0..15.
     */
    private DataClasses.SystemAircon.AirconUnitData sendGetUnitAirconStatus(byte nIndex){
        try{
            DeviceLog("[sendGetUnitAirconStatus] Start");

            if( nIndex < -1 || nIndex > 14 ){
                Log.w(TAG, "[sendGetUnitAirconStatus] (nIndex) Request Param Out Of Range !!! "+nIndex);
                return null;
            }

            byte[] ahData = new byte[] {(byte)(nIndex+1)};
            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetEachDeviceStatus, ahData);

            DataClasses.SystemAircon.AirconUnitData mUnitData = parsingReply_GetUnitAirconStatus(nIndex,ahReply);
            if( mUnitData == null ){
                DeviceLog("[sendGetUnitAirconStatus] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mUnitData;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetUnitAirconStatus(byte nIndex)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * Single-unit reply of exactly four bytes. Byte 0 holds the room number in its low nibble,
     * which must equal nIndex + 1, swing in 0x10 and outdoor error in 0x80, with bits 0x60 clear.
     * Byte 1 packs power, air volume and mode as in the request status byte, with indoor error in
     * 0x80. Bytes 2 and 3 hold the error codes when either error bit is set, otherwise set and
     * current temperature. For nIndex 2, {0x13, 0x12, 24, 26} reads as room 3, swing on, power 2,
     * volume 0, mode 1, set 24, current 26, if those pass the range checks.
     */
    private DataClasses.SystemAircon.AirconUnitData parsingReply_GetUnitAirconStatus(byte nIndex, byte[] ahReply){
        try{
            if( ahReply == null ){
                DeviceLog("[parsingReply_GetUnitAirconStatus] ahReply is null");
                return null;
            }
            if( ahReply.length != 4 ){
                Log.w(TAG, "[parsingReply_GetUnitAirconStatus] ahReply.length  fail ... "+ ahReply.length);
                return null;
            }

            byte hReplyRoomNumber = ahReply[0];
            if( ( hReplyRoomNumber & 0x60 ) != 0 ) {
                Log.w(TAG, "[parsingReply_GetUnitAirconStatus] D1 (ReplyRoomNumber) : " +
                                "Unused Bit Set !!! " + String.format("",hReplyRoomNumber));
                return null;
            }

            // The expected room number is rebuilt from the requested index, so a reply for another
            // room, for example room 4 to a request for index 2, is rejected.
            byte rsp = (byte)(nIndex+1);

            byte hInsideID = (byte)(hReplyRoomNumber & 0x0F);
            if( rsp != hInsideID ) {
                Log.w(TAG, "[parsingReply_GetUnitAirconStatus] D1 (ReplyRoomNumber) : " +
                                " Rsp Rep Data Different !!! " +
                                "(Rsp:" + rsp + "" + hReplyRoomNumber + ")");
                return null;
            }

            byte hStatus2 = ahReply[1];

            byte hPower = (byte)(hStatus2 & 0x03);
            if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                Log.w(TAG, "[parsingReply_GetUnitAirconStatus] D2 (hPower) : Out of Range !!!" + String.format("",hPower));
                return null;
            }

            byte hAirVolume = (byte)((hStatus2 >> 2) & 0x03);
            if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVolume) ){
                Log.w(TAG, "[parsingReply_GetUnitAirconStatus] D2 (hAirVol) : Out of Range !!!" + String.format("",hAirVolume));
                return null;
            }

            byte hMode = (byte)((hStatus2 >> 4) & 0x07);
            if( !SystemAircon.MODE.checkModeRange(hMode) ){
                Log.w(TAG, "[parsingReply_GetUnitAirconStatus] D2 (hMode) : Out of Range !!!" + String.format("",hMode));
                return null;
            }

            DataClasses.SystemAircon.AirconUnitData mUnitData = new DataClasses.SystemAircon.AirconUnitData();

            // Make D1 Data
            mUnitData.hInsideID = hInsideID;

            if( (hReplyRoomNumber & 0x10) != 0 ) mUnitData.bAirSwing = true;
            else mUnitData.bAirSwing = false;

            if( (hReplyRoomNumber & 0x80) != 0 ) mUnitData.bOutAirconError = true;
            else mUnitData.bOutAirconError = false;

            // Make D2 Data
            mUnitData.hPower = hPower;
            mUnitData.hAirVol = hAirVolume;
            mUnitData.hMode = hMode;

            if( (hStatus2 & 0x80) != 0 ) mUnitData.bInsideAirconError = true;
            else mUnitData.bInsideAirconError = false;

            // Only one pair of fields is filled from the reply; the other pair keeps the
            // AirconUnitData starting values, and updateVariables_UnitAircon compares all four.
            if( mUnitData.bOutAirconError || mUnitData.bInsideAirconError ){
                mUnitData.hErrorCode1 = ahReply[2];
                mUnitData.hErrorCode2 = ahReply[3];
            } else {
                mUnitData.hSetTemper = ahReply[2];
                mUnitData.hCurrentTemper = ahReply[3];
            }

            return mUnitData;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_GetUnitAirconStatus(byte nIndex, byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * V1 single-unit set. Payload: room number (index + 1), the status byte power | volume << 2 |
     * mode << 4, and a third byte combining the swing flag 0x80 with the set temperature. For
     * index 0, power 1, volume 2, mode 1, swing on and 24 the payload is {0x01, 0x19, 0x98}. The
     * reply is parsed as that unit's status.
     */
    private DataClasses.SystemAircon.AirconUnitData sendSetUnitAirconStatus(byte nIndex, DataClasses.SystemAircon.AirconUnitData mAirconUnitData){
        try{
            DeviceLog("[sendSetUnitAirconStatus] Start");

            if( nIndex < -1 || nIndex > 14 ){
                Log.w(TAG, "[sendSetUnitAirconStatus] (nIndex) Request Param Out Of Range !!!" + String.format("",nIndex));
                return null;
            }

            if( !SystemAircon.POWER.checkPowerRange((byte)mAirconUnitData.hPower)){
                Log.w(TAG, "[sendSetUnitAirconStatus] hPower Out Of Range !!! ("+String.format("",mAirconUnitData.hPower)+")");
                return null;
            }

            if( !SystemAircon.AIRVOLUME.checkAirVolRange((byte)mAirconUnitData.hAirVol)){
                Log.w(TAG, "[sendSetUnitAirconStatus] hAirVol Out Of Range !!! ("+String.format("",mAirconUnitData.hAirVol)+")");
                return null;
            }

            if( !SystemAircon.MODE.checkModeRange((byte)mAirconUnitData.hMode)){
                Log.w(TAG, "[sendSetUnitAirconStatus] hMode Out Of Range !!! ("+String.format("",mAirconUnitData.hMode)+")");
                return null;
            }

            // In this V1 frame swing travels in bit 7 of the temperature byte, not in the status
            // byte as in the V2 and bulk frames.
            byte hChangeTemper = 0x00;
            if( mAirconUnitData.bAirSwing ) hChangeTemper = (byte)(hChangeTemper | 0x80);

            if( mAirconUnitData.hSetTemper != 0x00 ){

                if( mAirconUnitData.hMode == SystemAircon.MODE.Cooling ) {

                    if( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinCoolSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxCoolSetTemper ) {
                        Log.w(TAG, "[sendSetUnitAirconStatus] MODE.Cold -> " +
                                        "hMinCoolSetTemper [" + mDriver.Device.info.Support.hMinCoolSetTemper + "], " +
                                        "hMaxCoolSetTemper [" + mDriver.Device.info.Support.hMaxCoolSetTemper + "], " +
                                        "hSetTemper Out Of Range !!! - (" + String.format("", mAirconUnitData.hSetTemper) + ")");
                        return null;
                    }
                } else if( mAirconUnitData.hMode == SystemAircon.MODE.Heating ) {

                    if( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinHeatSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxHeatSetTemper ) {
                        Log.w(TAG, "[sendSetUnitAirconStatus] MODE.Heat -> " +
                                        "hMinHeatSetTemper [" + mDriver.Device.info.Support.hMinHeatSetTemper + "], " +
                                        "hMaxHeatSetTemper [" + mDriver.Device.info.Support.hMaxHeatSetTemper + "], " +
                                        "hSetTemper Out Of Range !!! - (" + String.format("", mAirconUnitData.hSetTemper) + ")");
                        return null;
                    }
                }
            }

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetEachDeviceStatus, new byte[] {(byte)(nIndex+1), (byte)(mAirconUnitData.hPower | (mAirconUnitData.hAirVol << 2) | (mAirconUnitData.hMode << 4)), (byte)(hChangeTemper | mAirconUnitData.hSetTemper)});

            DataClasses.SystemAircon.AirconUnitData mUnitData = parsingReply_GetUnitAirconStatus(nIndex,ahReply);
            if( mUnitData == null ){
                DeviceLog("[sendSetUnitAirconStatus] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mUnitData;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetUnitAirconStatus(byte nIndex, SystemAircon.AirconUnitData mAirconUnitData)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * V2 single-unit set; payload {option, room number, status byte with swing in bit 7, set
     * temperature}. Limits are checked only when option bit 0x10 is set: with bit 0x04 also set
     * they follow the requested mode, otherwise the unit's cached mode. For option 0x14 and mode
     * Cooling the value must lie within the cooling limits; with option 0x00 the temperature byte
     * is sent unchecked.
     */
    private DataClasses.SystemAircon.AirconUnitData sendSetUnitAirconStatusV2(byte hIndex, byte hCtrlOption, DataClasses.SystemAircon.AirconUnitData mAirconUnitData){
        try{
            DeviceLog("[sendSetUnitAirconStatusV2] Start");

            if( ( hCtrlOption & 0xE0 ) != 0x00 ){
                Log.w(TAG, "[sendSetUnitAirconStatusV2] D1 (Ctrl option) : " +
                        "Unused Bit Set !!! "+String.format("", hCtrlOption));
                return null;
            }

            if( !SystemAircon.POWER.checkPowerRange((byte)mAirconUnitData.hPower)){
                Log.w(TAG, "[sendSetUnitAirconStatusV2] hPower Out Of Range !!! ("+String.format("",mAirconUnitData.hPower)+")");
                return null;
            }

            if( !SystemAircon.AIRVOLUME.checkAirVolRange((byte)mAirconUnitData.hAirVol)){
                Log.w(TAG, "[sendSetUnitAirconStatusV2] hAirVol Out Of Range !!! ("+String.format("",mAirconUnitData.hAirVol)+")");
                return null;
            }

            if( !SystemAircon.MODE.checkModeRange((byte)mAirconUnitData.hMode)){
                Log.w(TAG, "[sendSetUnitAirconStatusV2] hMode Out Of Range !!! ("+String.format("",mAirconUnitData.hMode)+")");
                return null;
            }

            byte hAirSwing = 0x00;
            if( mAirconUnitData.bAirSwing ) hAirSwing = (byte)(hAirSwing | 0x80);

            if( ( hCtrlOption & 0x10 ) != 0 ) {
                if( ( hCtrlOption & 0x04 ) != 0 ) {

                    if( mAirconUnitData.hMode == SystemAircon.MODE.Cooling ) {

                        if( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinCoolSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxCoolSetTemper ) {
                            Log.w(TAG, "[sendSetUnitAirconStatus] To MODE.Cold -> " +
                                            "hMinCoolSetTemper [" + mDriver.Device.info.Support.hMinCoolSetTemper + "], " +
                                            "hMaxCoolSetTemper [" + mDriver.Device.info.Support.hMaxCoolSetTemper + "], " +
                                            "hSetTemper Out Of Range !!! - (" + String.format("", mAirconUnitData.hSetTemper) + ")");
                            return null;
                        }
                    } else if (mAirconUnitData.hMode == SystemAircon.MODE.Heating) {

                        if( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinHeatSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxHeatSetTemper ) {
                            Log.w(TAG, "[sendSetUnitAirconStatus] To MODE.Heat -> " +
                                            "hMinHeatSetTemper [" + mDriver.Device.info.Support.hMinHeatSetTemper + "], " +
                                            "hMaxHeatSetTemper [" + mDriver.Device.info.Support.hMaxHeatSetTemper + "], " +
                                            "hSetTemper Out Of Range !!! - (" + String.format("", mAirconUnitData.hSetTemper) + ")");
                            return null;
                        }
                    }

                } else {

                    // Reads the cached entry for hIndex; the do_ctrEmm caller has already checked
                    // the index against the cached indoor count.
                    if( mDriver.Device.Aircon[hIndex].hMode == SystemAircon.MODE.Cooling ) {

                        if( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinCoolSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxCoolSetTemper ) {
                            Log.w(TAG, "[sendSetUnitAirconStatus] Current MODE.Cold -> " +
                                            "hMinCoolSetTemper [" + mDriver.Device.info.Support.hMinCoolSetTemper + "], " +
                                            "hMaxCoolSetTemper [" + mDriver.Device.info.Support.hMaxCoolSetTemper + "], " +
                                            "hSetTemper Out Of Range !!! - (" + String.format("", mAirconUnitData.hSetTemper) + ")");
                            return null;
                        }
                    } else if( mDriver.Device.Aircon[hIndex].hMode == SystemAircon.MODE.Heating ) {

                        if( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinHeatSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxHeatSetTemper ) {
                            Log.w(TAG, "[sendSetUnitAirconStatus] Current MODE.Heat -> " +
                                            "hMinHeatSetTemper [" + mDriver.Device.info.Support.hMinHeatSetTemper + "], " +
                                            "hMaxHeatSetTemper [" + mDriver.Device.info.Support.hMaxHeatSetTemper + "], " +
                                            "hSetTemper Out Of Range !!! - (" + String.format("", mAirconUnitData.hSetTemper) + ")");
                            return null;
                        }
                    }
                }
            }

            // The reply is parsed with the same index, so it must report room hIndex + 1 to be
            // accepted.
            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetEachDeviceStatusV2, new byte[] {hCtrlOption, (byte)(hIndex+1), (byte)(mAirconUnitData.hPower | (mAirconUnitData.hAirVol << 2) | (mAirconUnitData.hMode << 4) | hAirSwing), mAirconUnitData.hSetTemper});

            DataClasses.SystemAircon.AirconUnitData mUnitData = parsingReply_GetUnitAirconStatus(hIndex,ahReply);
            if( mUnitData == null ){
                DeviceLog("[sendSetUnitAirconStatusV2] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mUnitData;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetUnitAirconStatusV2(byte hCtrlOption, byte hDeviceCnt)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
	
	/**
	 * Sends GetEntireDeviceStatus (0x21) with no payload; the reply is one count byte followed by
	 * four bytes per unit.
	 */
	private DataClasses.SystemAircon.AirconUnitData[] sendGetEntireAirconStatus(){
		try{
            DeviceLog("[sendGetEntireAirconStatus] Start");

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetEntireDeviceStatus, null);

            DataClasses.SystemAircon.AirconUnitData[] mEntireAirconUnit = parsingReply_GetEntireAirconStatus(ahReply);
            if( mEntireAirconUnit == null ){
                DeviceLog("[sendGetEntireAirconStatus] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mEntireAirconUnit;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetEntireAirconStatus()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
	}

    /**
     * Parses a bulk-set reply, which has the same layout as a bulk read: byte 0 unit count 0..15,
     * then four bytes per unit packed as in the single-unit reply. The length must equal 1 + 4 ×
     * count and be at least 5, so a three-unit reply is exactly 13 bytes. This body matches
     * parsingReply_GetEntireAirconStatus, so a layout change has to be made in both.
     */
    private DataClasses.SystemAircon.AirconUnitData[] parsingReply_SetEntireAirconCtrlStatus(byte[] ahReply){
        try{
            if(ahReply == null){
                DeviceLog("[parsingReply_SetEntireAirconCtrlStatus] ahReply is null");
                return null;
            }
            if( ahReply.length < 5 ){
                Log.w(TAG, "[parsingReply_SetEntireAirconCtrlStatus] ahReply.length  fail #1... "+ahReply.length);
                return null;
            }

            byte hDeviceCnt = ahReply[0];
            if( hDeviceCnt < 0 || hDeviceCnt > 0x0F ){
                Log.w(TAG, "[parsingReply_SetEntireAirconCtrlStatus] hDeviceCnt  Out Of Range !!! " + hDeviceCnt);
                return null;
            }

            if( ahReply.length != 1+(hDeviceCnt*4)){
                Log.w(TAG, "[parsingReply_SetEntireAirconCtrlStatus] ahReply.length  fail #2... (length:"+ahReply.length+" / hDeviceCnt:"+hDeviceCnt+")");
                return null;
            }

            int nIndex = 1;

            DataClasses.SystemAircon.AirconUnitData[] mEntireAirconUnit = new DataClasses.SystemAircon.AirconUnitData[hDeviceCnt];

            for( byte i = 0; i < hDeviceCnt; i++ ){

                mEntireAirconUnit[i] = new DataClasses.SystemAircon.AirconUnitData();

                byte D1 = ahReply[nIndex++];

                byte hInsideID = (byte)(D1 & 0x0F);
                boolean bAirSwing = ( D1 & 0x10 ) != 0;
                boolean bOutAirConError = ( D1 & 0x80 ) != 0;

                byte D2 = ahReply[nIndex++];

                byte hPower = (byte)(D2 & 0x03);
                if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                    Log.w(TAG, "[parsingReply_SetEntireAirconCtrlStatus] D2 (hPower) : Out of Range !!!" + String.format("",hPower));
                    return null;
                }

                byte hAirVolume = (byte)((D2 >> 2) & 0x03);
                if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVolume) ){
                    Log.w(TAG, "[parsingReply_SetEntireAirconCtrlStatus] D2 (hAirVolume) : Out of Range !!!" + String.format("",hAirVolume));
                    return null;
                }

                byte hMode = (byte)((D2 >> 4) & 0x07);
                if( !SystemAircon.MODE.checkModeRange(hMode) ){
                    Log.w(TAG, "[parsingReply_SetEntireAirconCtrlStatus] D2 (hMode) : Out of Range !!!" + String.format("",hMode));
                    return null;
                }

                boolean bInsideAirConError = (D2 & 0x80) != 0;

                mEntireAirconUnit[i].hInsideID = hInsideID;
                mEntireAirconUnit[i].bAirSwing = bAirSwing;
                mEntireAirconUnit[i].bOutAirconError = bOutAirConError;

                mEntireAirconUnit[i].hPower = hPower;
                mEntireAirconUnit[i].hAirVol = hAirVolume;
                mEntireAirconUnit[i].hMode = hMode;

                mEntireAirconUnit[i].bInsideAirconError = bInsideAirConError;

                // The error flags decide what the last two bytes mean: error codes when either
                // flag is set, otherwise set and current temperature; the other pair keeps the
                // AirconUnitData starting values.
                if( mEntireAirconUnit[i].bOutAirconError || mEntireAirconUnit[i].bInsideAirconError ) {

                    mEntireAirconUnit[i].hErrorCode1 = ahReply[nIndex++];
                    mEntireAirconUnit[i].hErrorCode2 = ahReply[nIndex++];

                } else {

                    mEntireAirconUnit[i].hSetTemper = ahReply[nIndex++];
                    mEntireAirconUnit[i].hCurrentTemper = ahReply[nIndex++];
                }
            }

            return mEntireAirconUnit;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_SetEntireAirconCtrlStatus(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Parses the bulk status reply with the same count and length rules as
     * parsingReply_SetEntireAirconCtrlStatus. Unlike the single-unit parser, the room number is
     * not matched against the unit's position and bits 0x60 of each unit's first byte are not
     * checked.
     */
    private DataClasses.SystemAircon.AirconUnitData[] parsingReply_GetEntireAirconStatus(byte[] ahReply){
		try{
			if(ahReply == null){
				DeviceLog("[parsingReply_GetEntireAirconStatus] ahReply is null");
				return null;
			}
			if( ahReply.length < 5 ){
                Log.w(TAG, "[parsingReply_GetEntireAirconStatus] ahReply.length  fail #1... "+ahReply.length);
				return null;
			}

            byte hDeviceCnt = ahReply[0];
            if( hDeviceCnt < 0 || hDeviceCnt > 0x0F ){
                Log.w(TAG, "[parsingReply_GetEntireAirconStatus] hDeviceCnt  Out Of Range !!! " + hDeviceCnt);
                return null;
            }

            // Exact length: for four units the reply must be 1 + 4 × 4 = 17 bytes.
            if( ahReply.length != 1+(hDeviceCnt*4)){
                Log.w(TAG, "[parsingReply_GetEntireAirconStatus] ahReply.length  fail #2... (length:"+ahReply.length+" / hDeviceCnt:"+hDeviceCnt+")");
                return null;
            }

            int nIndex = 1;

			DataClasses.SystemAircon.AirconUnitData[] mEntireAirconUnit = new DataClasses.SystemAircon.AirconUnitData[hDeviceCnt];

            for( byte i = 0; i < hDeviceCnt; i++ ){

                mEntireAirconUnit[i] = new DataClasses.SystemAircon.AirconUnitData();

                byte D1 = ahReply[nIndex++];

                byte hInsideID = (byte)(D1 & 0x0F);
                boolean bAirSwing = ( D1 & 0x10 ) != 0;
                boolean bOutAirConError = ( D1 & 0x80 ) != 0;

                byte D2 = ahReply[nIndex++];

                byte hPower = (byte)(D2 & 0x03);
                if( !SystemAircon.POWER.checkPowerRange(hPower) ){
                    Log.w(TAG, "[parsingReply_GetEntireAirconStatus] D2 (hPower) : Out of Range !!!" + String.format("",hPower));
                    return null;
                }

                byte hAirVolume = (byte)((D2 >> 2) & 0x03);
                if( !SystemAircon.AIRVOLUME.checkAirVolRange(hAirVolume) ){
                    Log.w(TAG, "[parsingReply_GetEntireAirconStatus] D2 (hAirVol) : Out of Range !!!" + String.format("",hAirVolume));
                    return null;
                }

                byte hMode = (byte)((D2 >> 4) & 0x07);
                if( !SystemAircon.MODE.checkModeRange(hMode) ){
                    Log.w(TAG, "[parsingReply_GetEntireAirconStatus] D2 (hMode) : Out of Range !!!" + String.format("",hMode));
                    return null;
                }

                boolean bInsideAirConError = (D2 & 0x80) != 0;

                mEntireAirconUnit[i].hInsideID = hInsideID;
                mEntireAirconUnit[i].bAirSwing = bAirSwing;
                mEntireAirconUnit[i].bOutAirconError = bOutAirConError;

                mEntireAirconUnit[i].hPower = hPower;
                mEntireAirconUnit[i].hAirVol = hAirVolume;
                mEntireAirconUnit[i].hMode = hMode;

                mEntireAirconUnit[i].bInsideAirconError = bInsideAirConError;

                if( mEntireAirconUnit[i].bOutAirconError || mEntireAirconUnit[i].bInsideAirconError ) {

                    mEntireAirconUnit[i].hErrorCode1 = ahReply[nIndex++];
                    mEntireAirconUnit[i].hErrorCode2 = ahReply[nIndex++];

                } else {

                    mEntireAirconUnit[i].hSetTemper = ahReply[nIndex++];
                    mEntireAirconUnit[i].hCurrentTemper = ahReply[nIndex++];
                }
            }

			return mEntireAirconUnit;
		} catch (RuntimeException rge) {
			LogUtil.errorLogInfo("", TAG, rge);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] parsingReply_GetEntireAirconStatus(byte[] ahReply)");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return null;
	}

	private DataClasses.SystemAircon.AirconUnitData[] sendSetEntireAirconCtrl(byte hCtrlData ,byte hDeviceCnt){
		try{
			DeviceLog("[sendSetEntireAirconCtrl] Start (" + hCtrlData + ")");
			
			int result = checkSetMode(hCtrlData);
			if( result != 0 ) {
                Log.w(TAG, "[sendSetEntireAirconCtrl] (ChangeMode) Request Param Out Of Range !!!" + String.format("",hCtrlData));
                return null;
            }

            if( ( hDeviceCnt <= 0 ) || ( hDeviceCnt > mDriver.Device.info.hInsideAirconCnt ) ) {
                Log.w(TAG, "[sendSetEntireAirconCtrl] (hDeviceCnt) Request Param Out Of Range !!!" + String.format("",hDeviceCnt));
                return null;
            }

            byte[] ahData = new byte[] {hCtrlData};
            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetEntireDeviceStatus, ahData);

            DataClasses.SystemAircon.AirconUnitData[] mEntireAirconUnit = parsingReply_SetEntireAirconCtrlStatus(ahReply);
            if( mEntireAirconUnit == null ){
                DeviceLog("[sendSetEntireAirconCtrl] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mEntireAirconUnit;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetEntireAirconCtrl(byte hCtrlData, byte hDeviceCnt)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * One-byte bulk set built from an AirconUnitData: power | volume << 2 | mode << 4, with swing
     * in bit 7. For power 1, volume 0, mode 2 and no swing the byte is 0x21. The reply lists every
     * unit and is parsed by parsingReply_SetEntireAirconCtrlStatus.
     */
    private DataClasses.SystemAircon.AirconUnitData[] sendSetEntireAirconCtrl(DataClasses.SystemAircon.AirconUnitData mAirconCtrlData){
        try{
            DeviceLog("[sendSetUnitAirconStatus] Start");

            if( !SystemAircon.POWER.checkPowerRange((byte)mAirconCtrlData.hPower)){
                Log.w(TAG, "[SetEachDeviceStatus] hPower Out Of Range !!! ("+String.format("",mAirconCtrlData.hPower)+")");
                return null;
            }

            if( !SystemAircon.AIRVOLUME.checkAirVolRange((byte)mAirconCtrlData.hAirVol)){
                Log.w(TAG, "[SetEachDeviceStatus] hAirVol Out Of Range !!! ("+String.format("",mAirconCtrlData.hAirVol)+")");
                return null;
            }

            if( !SystemAircon.MODE.checkModeRange((byte)mAirconCtrlData.hMode)){
                Log.w(TAG, "[SetEachDeviceStatus] hMode Out Of Range !!! ("+String.format("",mAirconCtrlData.hMode)+")");
                return null;
            }

            byte hAirSwing = 0x00;
            if( mAirconCtrlData.bAirSwing ) hAirSwing = (byte)(hAirSwing | 0x80);

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetEntireDeviceStatus, new byte[] {(byte)(mAirconCtrlData.hPower | (mAirconCtrlData.hAirVol << 2) | (mAirconCtrlData.hMode << 4) | hAirSwing)});

            DataClasses.SystemAircon.AirconUnitData[] mEntireAirconUnit = parsingReply_SetEntireAirconCtrlStatus(ahReply);
            if( mEntireAirconUnit == null ){
                DeviceLog("[sendSetEntireAirconCtrl] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mEntireAirconUnit;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetEntireAirconCtrl(AirconUnitData AirconCtrlData)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }
    /**
     * V2 bulk set: payload {option, status byte}, with only the low four option bits allowed and
     * the status byte packed as in the V1 bulk form.
     */
    private DataClasses.SystemAircon.AirconUnitData[] sendSetEntireAirconCtrlV2(byte hCtrlOption ,DataClasses.SystemAircon.AirconUnitData mAirconCtrlData){
        try{
            DeviceLog("[sendSetEntireAirconCtrlV2] Start");

            if( ( hCtrlOption & 0xF0 ) != 0x00 ){
                Log.w(TAG, "[sendSetEntireAirconCtrlV2] D1 (Ctrl option) : " +
                        "Unused Bit Set !!! "+String.format("", hCtrlOption));
                return null;
            }

            if( !SystemAircon.POWER.checkPowerRange((byte)mAirconCtrlData.hPower)){
                Log.w(TAG, "[sendSetEntireAirconCtrlV2] hPower Out Of Range !!! ("+String.format("",mAirconCtrlData.hPower)+")");
                return null;
            }

            if( !SystemAircon.AIRVOLUME.checkAirVolRange((byte)mAirconCtrlData.hAirVol)){
                Log.w(TAG, "[sendSetEntireAirconCtrlV2] hAirVol Out Of Range !!! ("+String.format("",mAirconCtrlData.hAirVol)+")");
                return null;
            }

            if( !SystemAircon.MODE.checkModeRange((byte)mAirconCtrlData.hMode)){
                Log.w(TAG, "[sendSetEntireAirconCtrlV2] hMode Out Of Range !!! ("+String.format("",mAirconCtrlData.hMode)+")");
                return null;
            }

            byte hAirSwing = 0x00;
            if( mAirconCtrlData.bAirSwing ) hAirSwing = (byte)(hAirSwing | 0x80);

            byte[] ahReply = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetEntireDeviceStatusV2, new byte[] {hCtrlOption, (byte)(mAirconCtrlData.hPower | (mAirconCtrlData.hAirVol << 2) | (mAirconCtrlData.hMode << 4) | hAirSwing)});

            DataClasses.SystemAircon.AirconUnitData[] mEntireAirconUnit = parsingReply_SetEntireAirconCtrlStatus(ahReply);
            if( mEntireAirconUnit == null ){
                DeviceLog("[sendSetEntireAirconCtrlV2] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);

            return mEntireAirconUnit;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetEntireAirconCtrlV2(byte hCtrlOption, byte hDeviceCnt)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    private byte[] converterCtrlAirconData(byte nIndex, DataClasses.SystemAircon.AirconUnitData mAirconUnitData){
        try{
            if( nIndex < 0 || nIndex >= mDriver.Device.info.hInsideAirconCnt ){
                Log.w(TAG, "[converterCtrlAirconData] nIndex - Out Of Range !!! "+nIndex);
                return null;
            }
            if( mAirconUnitData == null ){
                Log.w(TAG, "[converterCtrlAirconData] mAirconUnitData is null !!!");
                return null;
            }

            byte hMode = (byte)(mAirconUnitData.hMode + mAirconUnitData.hAirVol + mAirconUnitData.hPower);

            if( !SystemAircon.MODE.checkModeRange(hMode) ){
                Log.w(TAG, "[converterCtrlAirconData] Mode - Out Of Range !!! ("+String.format("", hMode)+")");
                return null;
            }

            if( mAirconUnitData.hSetTemper != 0x00 ){
                int chekValue = mAirconUnitData.hSetTemper * 10 % 10;
                if( chekValue != 0 && chekValue != 5 ){
                    Log.w(TAG, "[converterCtrlAirconData] SetTemp - Out Of Range !!! ("+String.format("", chekValue)+")");
                    return null;
                }

                if( ( mAirconUnitData.hSetTemper < mDriver.Device.info.Support.hMinCoolSetTemper || mAirconUnitData.hSetTemper > mDriver.Device.info.Support.hMaxCoolSetTemper ) ){
                    Log.w(TAG, "[converterCtrlAirconData] SetTemp - Out Of Range !!!  ("+mAirconUnitData.hSetTemper+")");
                    return null;
                }
            }

            byte[] ahData = new byte[8];
            for(int i=0; i<8; i++){ ahData[i] = 0x00; }

            ahData[0] = (byte)(nIndex+1);
            ahData[1] = hMode;

            if( mAirconUnitData.hSetTemper != 0x00 ) {
                if( mAirconUnitData.hSetTemper * 10 % 10 != 0 ){
                    ahData[2] = (byte)(mAirconUnitData.hSetTemper | 0x40);
                }else {
                    ahData[2] = mAirconUnitData.hSetTemper;
                }
            }

            return ahData;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] converterCtrlAirconData(byte nIndex, SystemAircon.AirconUnitData mAirconUnitData)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Compares a fresh info reply with the cache field by field. Any difference replaces mDriver
     * with a new Driver, installs the new info and passes its indoor count to
     * setInsideAirConditionerCnt, so the cached settings and unit data start over and polling
     * returns to First. Returns true exactly when that replacement happened; differentFlag only
     * feeds the log message.
     */
    private boolean updateVariables_Info(DataClasses.SystemAircon.Info mInfo){
        if( mInfo == null ) return false;

        try{
            boolean bChanged = false;
            long differentFlag = 0;

            if( mDriver.Device.info == null ) return false;

            if( mDriver.Device.info.hInsideAirconCnt != mInfo.hInsideAirconCnt ){
                bChanged = true;
                differentFlag = differentFlag | 0x01;
            }
            if( mDriver.Device.info.hOutsideAirconCnt != mInfo.hOutsideAirconCnt ){
                bChanged = true;
                differentFlag = differentFlag | 0x02;
            }
            if( mDriver.Device.info.hFirtstOutAirconCnt != mInfo.hFirtstOutAirconCnt ){
                bChanged = true;
                differentFlag = differentFlag | 0x03;
            }
            if( mDriver.Device.info.hAirconStatus != mInfo.hAirconStatus ){
                bChanged = true;
                differentFlag = differentFlag | 0x04;
            }
            if( mDriver.Device.info.hVendor != mInfo.hVendor ){
                bChanged = true;
                differentFlag = differentFlag | 0x05;
            }
            if( mDriver.Device.info.hFwVer_Year != mInfo.hFwVer_Year ){
                bChanged = true;
                differentFlag = differentFlag | 0x06;
            }
            if( mDriver.Device.info.hFwVer_Month != mInfo.hFwVer_Month ){
                bChanged = true;
                differentFlag = differentFlag | 0x07;
            }
            if( mDriver.Device.info.hFwVer_Day != mInfo.hFwVer_Day ){
                bChanged = true;
                differentFlag = differentFlag | 0x08;
            }
            if( mDriver.Device.info.hFwVer_No != mInfo.hFwVer_No ){
                bChanged = true;
                differentFlag = differentFlag | 0x09;
            }
            if( mDriver.Device.info.hProtocolVer_Main != mInfo.hProtocolVer_Main ){
                bChanged = true;
                differentFlag = differentFlag | 0x0A;
            }
            if( mDriver.Device.info.hProtocolVer_Sub != mInfo.hProtocolVer_Sub ){
                bChanged = true;
                differentFlag = differentFlag | 0x0B;
            }
            if( mDriver.Device.info.Support.hMinCoolSetTemper != mInfo.Support.hMinCoolSetTemper ){
                bChanged = true;
                differentFlag = differentFlag | 0x80;
            }
            if( mDriver.Device.info.Support.hMaxCoolSetTemper != mInfo.Support.hMaxCoolSetTemper ){
                bChanged = true;
                differentFlag = differentFlag | 0x81;
            }
            if( mDriver.Device.info.Support.hMinHeatSetTemper != mInfo.Support.hMinHeatSetTemper ){
                bChanged = true;
                differentFlag = differentFlag | 0x82;
            }
            if( mDriver.Device.info.Support.hMaxHeatSetTemper != mInfo.Support.hMaxHeatSetTemper ){
                bChanged = true;
                differentFlag = differentFlag | 0x83;
            }
            if( mDriver.Device.info.Support.bV2CMDUsage != mInfo.Support.bV2CMDUsage ) {
                bChanged = true;
                differentFlag = differentFlag | 0x84;
            }
            if( mDriver.Device.info.Support.bModeCtrl != mInfo.Support.bModeCtrl ) {
                bChanged = true;
                differentFlag = differentFlag | 0x85;
            }
            if( mDriver.Device.info.Support.bAirVolCtrl != mInfo.Support.bAirVolCtrl ) {
                bChanged = true;
                differentFlag = differentFlag | 0x86;
            }
            if( mDriver.Device.info.Support.bCtrlOnResidualHeatRemoval != mInfo.Support.bCtrlOnResidualHeatRemoval ) {
                bChanged = true;
                differentFlag = differentFlag | 0x87;
            }
            if( mDriver.Device.info.Support.bChangeTemperRange != mInfo.Support.bChangeTemperRange ) {
                bChanged = true;
                differentFlag = differentFlag | 0x88;
            }
            if( mDriver.Device.info.Support.bFCUInterlock != mInfo.Support.bFCUInterlock ) {
                bChanged = true;
                differentFlag = differentFlag | 0x89;
            }
            if( mDriver.Device.info.Support.bModeCooling != mInfo.Support.bModeCooling ) {
                bChanged = true;
                differentFlag = differentFlag | 0x8A;
            }
            if( mDriver.Device.info.Support.bModeFan != mInfo.Support.bModeFan ) {
                bChanged = true;
                differentFlag = differentFlag | 0x8B;
            }
            if( mDriver.Device.info.Support.bModeHeating != mInfo.Support.bModeHeating ) {
                bChanged = true;
                differentFlag = differentFlag | 0x8C;
            }
            if( mDriver.Device.info.Support.bModeDehumidify != mInfo.Support.bModeDehumidify) {
                bChanged = true;
                differentFlag = differentFlag | 0x8D;
            }
            if( mDriver.Device.info.Support.bModeAuto != mInfo.Support.bModeAuto) {
                bChanged = true;
                differentFlag = differentFlag | 0x8E;
            }

            if( mDriver.Device.info.Support.bAirSwing != mInfo.Support.bAirSwing) {
                bChanged = true;
                differentFlag = differentFlag | 0x8F;
            }

            if( bChanged ){
                Log.i(TAG, "*****************************************************");
                Log.i(TAG, "Warning !!!!  Device Change - Info Change... " + String.format("",differentFlag));
                Log.i(TAG, "*****************************************************");

                // Replacing the Driver rather than patching it means every later read of mDriver
                // sees the new instance; do_ctr writes its tick into whichever Driver is current
                // after this call.
                mDriver = new Driver();

                mDriver.Device.info = mInfo;
                mDriver.Device.setInsideAirConditionerCnt( mDriver.Device.info.hInsideAirconCnt );
            }
            return bChanged;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] updateVariables_Info(Info info)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * V1 setting comparison over setting status and function byte only. A difference replaces the
     * whole Driver with one whose cache holds just the new setting, putting polling back in First,
     * and returns true. A missing cached setting gives false without replacing anything.
     */
    private boolean updateVariables_Setting(DataClasses.SystemAircon.Setting mSetting){
        if( mSetting == null ) return false;

        try{
            boolean bChanged = false;
            long differentFlag = 0;

            if( mDriver.Device.setting == null ) return false;

            if( mDriver.Device.setting.hSettingStatus != mSetting.hSettingStatus) {
                bChanged = true;
                differentFlag = differentFlag | 0x01;
            }

            if( mDriver.Device.setting.hAirconSetting != mSetting.hAirconSetting) {
                bChanged = true;
                differentFlag = differentFlag | 0x02;
            }

            if( bChanged ){
                Log.i(TAG, "*****************************************************");
                Log.i(TAG, "Warning !!!!  Device Change - Setting Change... " + String.format("",differentFlag));
                Log.i(TAG, "*****************************************************");

                mDriver = new Driver();

                mDriver.Device.setting = mSetting;
            }
            return bChanged;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] updateVariables_Setting(Setting setting)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * Same as updateVariables_Setting, with the manufacturer byte added to the comparison.
     */
    private boolean updateVariables_SettingV2(DataClasses.SystemAircon.Setting mSetting){
        if( mSetting == null ) return false;

        try{
            boolean bChanged = false;
            long differentFlag = 0;

            if( mDriver.Device.setting == null ) return false;

            if( mDriver.Device.setting.hSettingStatus != mSetting.hSettingStatus) {
                bChanged = true;
                differentFlag = differentFlag | 0x01;
            }

            if( mDriver.Device.setting.hAirconSetting != mSetting.hAirconSetting) {
                bChanged = true;
                differentFlag = differentFlag | 0x02;
            }

            if( mDriver.Device.setting.hManufactureSetting != mSetting.hManufactureSetting) {
                bChanged = true;
                differentFlag = differentFlag | 0x03;
            }

            if( bChanged ){
                Log.i(TAG, "*****************************************************");
                Log.i(TAG, "Warning !!!!  Device Change - Setting Change... " + String.format("",differentFlag));
                Log.i(TAG, "*****************************************************");

                mDriver = new Driver();

                mDriver.Device.setting = mSetting;
            }
            return bChanged;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] updateVariables_Setting(Setting setting)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * Compares group status, count and each entry with the cache. When the count differs, the
     * cached group array is first resized with setGroupCnt so the entry loop can index it up to
     * the new count. Any difference replaces the Driver, installs the new groupinfo and sends
     * polling back to First.
     */
    private boolean updateVariables_Group(DataClasses.SystemAircon.Setting.GroupInfo mGroupInfo){
        if( mGroupInfo == null ) return false;

        try{
            boolean bChanged = false;

            long differentFlag = 0;

            if( mDriver.Device.setting.groupinfo == null ) return false;

            if( mDriver.Device.setting.groupinfo.hSettingStatus != mGroupInfo.hSettingStatus) {
                bChanged = true;
                differentFlag = differentFlag | 0x01;
            }

            if( mDriver.Device.setting.groupinfo.hGroupCnt != mGroupInfo.hGroupCnt) {
                bChanged = true;
                differentFlag = differentFlag | 0x02;

                mDriver.Device.setting.groupinfo.setGroupCnt( mGroupInfo.hGroupCnt );
            }

            for( int i = 0; i < mGroupInfo.hGroupCnt; i++ ){
                if( mDriver.Device.setting.groupinfo.group[i].hNo != mGroupInfo.group[i].hNo) {
                    bChanged = true;
                    differentFlag = differentFlag | 0x03;
                }

                if( mDriver.Device.setting.groupinfo.group[i].hGroupValue01 != mGroupInfo.group[i].hGroupValue01) {
                    bChanged = true;
                    differentFlag = differentFlag | 0x04;
                }

                if( mDriver.Device.setting.groupinfo.group[i].hGroupValue02 != mGroupInfo.group[i].hGroupValue02) {
                    bChanged = true;
                    differentFlag = differentFlag | 0x05;
                }
            }

            if( bChanged ){
                Log.i(TAG, "*****************************************************");
                Log.i(TAG, "Warning !!!!  Device Change - GroupInfo Change... " + String.format("",differentFlag));
                Log.i(TAG, "*****************************************************");

                mDriver = new Driver();

                mDriver.Device.setting.groupinfo = mGroupInfo;
            }
            return bChanged;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] updateVariables_Group(GroupInfo groupinfo)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Compares all eleven fields of one unit with its cache slot. On a difference the slot takes
     * the new object and StatusChanged is called with the unit index; unlike the info and setting
     * updates, the Driver is kept. Guards return false for a missing cache array, an index at or
     * past its length, or a null reply.
     */
    private boolean updateVariables_UnitAircon(byte hIndex, DataClasses.SystemAircon.AirconUnitData mUnitData){
        if( mDriver.Device.Aircon == null ) return false;
        if( mDriver.Device.Aircon.length <= hIndex ) return false;
        if( mUnitData == null ) return false;

        boolean bChanged = false;
        try{
            SystemAircon.AirconUnitData mUnit = mDriver.Device.Aircon[hIndex];

            if( mUnit.hInsideID != mUnitData.hInsideID ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hInsideID");
            }
            if( mUnit.bAirSwing != mUnitData.bAirSwing ){
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> bAirSwing");
            }
            if( mUnit.hPower != mUnitData.hPower ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hPower");
            }
            if( mUnit.hMode != mUnitData.hMode ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hMode");
            }
            if( mUnit.hAirVol != mUnitData.hAirVol ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hAirVolume");
            }
            if( mUnit.hSetTemper != mUnitData.hSetTemper ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hSetTemper");
            }
            if( mUnit.hCurrentTemper != mUnitData.hCurrentTemper ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hCurrentTemper");
            }
            if( mUnit.bOutAirconError != mUnitData.bOutAirconError ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> bOutAirconError");
            }
            if( mUnit.bInsideAirconError != mUnitData.bInsideAirconError ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> bInsideAirconError");
            }
            if( mUnit.hErrorCode1 != mUnitData.hErrorCode1 ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hErrorCode1");
            }
            if( mUnit.hErrorCode2 != mUnitData.hErrorCode2 ) {
                bChanged = true;
                Log.i(TAG, "[updateVariables_UnitAircon] - change true -> hErrorCode2");
            }

            if( bChanged == true ){
                DeviceLog("[updateVariables_UnitAircon] OLD");
                DeviceLog(mUnit.ToDebugString());

                DeviceLog("[updateVariables_UnitAircon] NEW");
                DeviceLog(mUnitData.ToDebugString());

                mDriver.Device.Aircon[hIndex] = mUnitData;

                StatusChanged(hIndex);
                DeviceLog("[updateVariables_UnitAircon] !!!! ************************************** UnitData [" + hIndex + "]");
            }
            return bChanged;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] updateVariables_UnitAircon(byte hIndex, SystemAircon.AirconUnitData UnitData)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * Merges a bulk unit reply. A unit count different from the cached indoor count replaces the
     * Driver, sizes the new unit cache to the reply length and returns true without storing the
     * reply, so polling restarts from First. With equal counts each unit is compared, and on any
     * difference the whole array is replaced and StatusChanged is called with -1 instead of a unit
     * index.
     */
    private boolean updateVariables_EntireAircon(DataClasses.SystemAircon.AirconUnitData[] mEntireAircon){
        if( mEntireAircon == null ) return false;

        boolean bChanged = false;

        try{
            if( mDriver.Device.info.hInsideAirconCnt != mEntireAircon.length ){

                Log.w(TAG, "*****************************************************");
                Log.w(TAG, "Warning !!!!  Device Change - RoomCount Change... " + "(OLD:" + mDriver.Device.info.hInsideAirconCnt + " / NOW:" + mEntireAircon.length + ")");
                Log.w(TAG, "*****************************************************");

                mDriver = new Driver();

                mDriver.Device.setInsideAirConditionerCnt((byte)mEntireAircon.length);

                return true;
            }
            int count = mDriver.Device.info.hInsideAirconCnt;
            for( int i = 0; i < count; i++ ){

                if( mDriver.Device.Aircon[i].hInsideID != mEntireAircon[i].hInsideID ) bChanged = true;

                if( mDriver.Device.Aircon[i].bAirSwing != mEntireAircon[i].bAirSwing ) bChanged = true;
                if( mDriver.Device.Aircon[i].hPower != mEntireAircon[i].hPower ) bChanged = true;
                if( mDriver.Device.Aircon[i].hAirVol != mEntireAircon[i].hAirVol ) bChanged = true;
                if( mDriver.Device.Aircon[i].hMode != mEntireAircon[i].hMode ) bChanged = true;

                if( mDriver.Device.Aircon[i].bOutAirconError != mEntireAircon[i].bOutAirconError ) bChanged = true;
                if( mDriver.Device.Aircon[i].bInsideAirconError != mEntireAircon[i].bInsideAirconError ) bChanged = true;

                // Temperatures are compared only for units without an error, and error codes only
                // for units with one, matching the pair the parser filled.
                if( mEntireAircon[i].bOutAirconError || mEntireAircon[i].bInsideAirconError ){

                    if( mDriver.Device.Aircon[i].hErrorCode1 != mEntireAircon[i].hErrorCode1 ) bChanged = true;
                    if( mDriver.Device.Aircon[i].hErrorCode2 != mEntireAircon[i].hErrorCode2 ) bChanged = true;

                }else{

                    if( mDriver.Device.Aircon[i].hSetTemper != mEntireAircon[i].hSetTemper ) bChanged = true;
                    if( mDriver.Device.Aircon[i].hCurrentTemper != mEntireAircon[i].hCurrentTemper ) bChanged = true;

                }
            }

            if( bChanged == true ){

                DeviceLog("========== OLD ==========");

                for( int i = 0; i < mDriver.Device.Aircon.length; i++ ){
                    DeviceLog(mDriver.Device.Aircon[i].ToDebugString());
                }

                // The reply array itself becomes the cache, so later single-unit updates write
                // into this array.
                mDriver.Device.Aircon = mEntireAircon;

                DeviceLog("========== NEW ==========");

                for( int i = 0; i < mDriver.Device.Aircon.length; i++ ){
                    DeviceLog(mDriver.Device.Aircon[i].ToDebugString());
                }

                StatusChanged((byte)(-1));

                DeviceLog("[updateVariables_EntireAircon] EntireAirconData changed!!");
            }
            return bChanged;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] updateVariables_EntireAircon(SystemAircon.AirconUnitData[] EntireAirconData)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Returns 0 for a mode value that passes SystemAircon.MODE.checkModeRange, -1 when it fails
     * and -100 on an exception.
     */
    private int checkSetMode(byte hMode){
        try{
            if( !SystemAircon.MODE.checkModeRange((byte)hMode)){
                DeviceLog("[checkSetMode][hMode] Out Of Range ("+String.format("",hMode)+")");
                return -1;
            }
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] checkSetMode(byte hMode)");
            LogUtil.errorLogInfo("", TAG, e);
            return -100;
        }

        return 0;
    }
    /**
     * Round-trips the value through String.format and Double.parseDouble and reports whether the
     * fractional part of the result is at least 0.5; any exception in that round trip returns
     * false.
     */
    private boolean checkPointExist(double dValue){
        double compareValue = 0;

        try{
            compareValue = Double.parseDouble(String.format("", dValue));
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Exception] checkPointExist(double dValue)");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }

        return (compareValue - (int)compareValue) >= 0.5 ? true : false;
    }
    /**
     * Truncates the value to a byte and sets bit 0x40 when checkPointExist reports a half step;
     * otherwise the truncated byte is returned as is.
     */
    private byte converterTemp(double dValue){
        byte hTemperature = (byte)dValue;

        try{
            if( checkPointExist(dValue) ) {
                hTemperature = (byte) (hTemperature | 0x40);
            }

            return hTemperature;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] converterTemp(double dValue)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return hTemperature;
    }

    /**
     * Expected function code, compared with the device's function byte at start-up and in the
     * periodic check and written to the device when they differ. It holds FUNCTION_TYPE.COOLING
     * until getAirconSetting runs.
     */
    byte hDB_FunctionCode = FUNCTION_TYPE.COOLING;
    /**
     * Expected manufacturer code, starting as VENDOR_TYPE 0x01. The value 3 turns off the V2
     * setting write, checkDeviceSetting and checkGroupSetting; on a device without V2 support
     * initSystemAircon overwrites it with the vendor byte from the info reply.
     */
    byte hDB_ManufactureCode = VENDOR_TYPE.SAMSUNG;
    /**
     * Reads a configuration code from WallpadDeviceSet.Get_AirCON_Info and maps it to the expected
     * codes: 132 and 133 pick vendor 0x01 with COOLING and COOLING_HEATING, 134 and 135 pick
     * vendor 0x02 with the same two functions, and 136 picks FCU for both. For example 133 gives
     * manufacturer 0x01 and function 0x02. Any other code, or an exception, leaves both fields as
     * they were.
     */
    private void getAirconSetting(){
        try{
            WallpadDeviceSet set = new WallpadDeviceSet(ServiceMain.svcContext);
            int gubun = set.Get_AirCON_Info();
            set.closeDB();

            if( gubun == 132 ){

                hDB_ManufactureCode = VENDOR_TYPE.SAMSUNG;
                hDB_FunctionCode = FUNCTION_TYPE.COOLING;

                Log.i(TAG, "[getAirconSetting] ====================");
                Log.i(TAG, "[getAirconSetting] SAMSUNG (COOLING)");
                Log.i(TAG, "[getAirconSetting] ====================");
            }else if( gubun == 133 ){

                hDB_ManufactureCode = VENDOR_TYPE.SAMSUNG;
                hDB_FunctionCode = FUNCTION_TYPE.COOLING_HEATING;

                Log.i(TAG, "[getAirconSetting] ====================");
                Log.i(TAG, "[getAirconSetting] SAMSUNG (COOLING, HEATING)");
                Log.i(TAG, "[getAirconSetting] ====================");
            }else if( gubun == 134 ){

                hDB_ManufactureCode = VENDOR_TYPE.LG;
                hDB_FunctionCode = FUNCTION_TYPE.COOLING;

                Log.i(TAG, "[getAirconSetting] ====================");
                Log.i(TAG, "[getAirconSetting] LG (COOLING)");
                Log.i(TAG, "[getAirconSetting] ====================");
            }else if( gubun == 135 ){

                hDB_ManufactureCode = VENDOR_TYPE.LG;
                hDB_FunctionCode = FUNCTION_TYPE.COOLING_HEATING;

                Log.i(TAG, "[getAirconSetting] ====================");
                Log.i(TAG, "[getAirconSetting] LG (COOLING, HEATING)");
                Log.i(TAG, "[getAirconSetting] ====================");
            }else if( gubun == 136 ){

                hDB_ManufactureCode = VENDOR_TYPE.FCU;
                hDB_FunctionCode = FUNCTION_TYPE.FCU;

                Log.i(TAG, "[getAirconSetting] ====================");
                Log.i(TAG, "[getAirconSetting] ETC (FCU...)");
                Log.i(TAG, "[getAirconSetting] ====================");
            }

            Log.i(TAG, "[getAirconSetting] hDB_ManufactureCode [" + hDB_ManufactureCode + "], hDB_FunctionCode [" + hDB_FunctionCode + "]");

        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getAirconSetting()");
            LogUtil.errorLogInfo("", TAG, e);
        }
    }

    /**
     * Returns the cached object for a 0-based unit index, not a copy; an index outside the cache
     * throws inside the try and gives null.
     */
    public SystemAircon.AirconUnitData getUnitAirconStatus(byte hIndex){
        try{
            Log.i(TAG, "[getUnitAirconStatus] hIndex [" + String.format("",hIndex) + "]");

            return mDriver.Device.Aircon[hIndex];
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getUnitAirconStatus(byte hIndex)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Builds an array the length of the cached indoor count and fills it with references to the
     * cached unit objects, since the fresh AirconUnitData made first in each slot is overwritten
     * at once. A cache shorter than the count throws and gives null.
     */
    public SystemAircon.AirconUnitData[] getEntireAirconStatus(){
        try{
            Log.i(TAG, "[getEntireAirconStatus]");

            int count = mDriver.Device.info.hInsideAirconCnt;
            DataClasses.SystemAircon.AirconUnitData[] mUnitData = new DataClasses.SystemAircon.AirconUnitData[count];

            for( int i = 0; i < count; i++ ){
                mUnitData[i] = new DataClasses.SystemAircon.AirconUnitData();
                mUnitData[i] = mDriver.Device.Aircon[i];
            }

            return mUnitData;
        } catch (RuntimeException rge) {
            LogUtil.errorLogInfo("", TAG, rge);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] getEntireAirconStatus()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Setting status values accepted in a group reply; anything else makes
     * parsingReply_GetGroupSettingStatus return null.
     */
    private boolean checkRangeGroupSettingStatus(byte hSettingStatus) {

        if( hSettingStatus == 0x00 ) return true;
        else if( hSettingStatus == 0x01 ) return true;
        else if( hSettingStatus == 0x10 ) return true;
        else if( hSettingStatus == 0x11 ) return true;

        return false;
    }

    //====================================================================
    // Constant
    //====================================================================
    public static class CMDList{
        /**
         * Request codes passed as the command argument of SendNRead_Variable. The high nibble
         * groups them: 0x0_ device info, 0x1_ one unit, 0x2_ all units, 0x3_ settings and reset,
         * 0x4_ groups; each V2 code sits one or two above its V1 code.
         */
        public static  final class Req{
            public static final byte GetDeviceInfo                      = 0x01;
            public static final byte GetDeviceInfoV2                    = 0x02;

            public static final byte GetEachDeviceStatus                = 0x11;
            public static final byte SetEachDeviceStatus                = 0x12;
            public static final byte SetEachDeviceStatusV2              = 0x13;

            public static final byte GetEntireDeviceStatus              = 0x21;
            public static final byte SetEntireDeviceStatus              = 0x22;
            public static final byte SetEntireDeviceStatusV2            = 0x23;

            public static final byte SetDeviceSetting             = 0x31;
            public static final byte SetDeviceSettingV2           = 0x33;

            public static final byte SetDeviceReset                     = 0x32;
            public static final byte GetGroupSetting                    = 0x41;
            public static final byte SetGroupSetting                    = 0x42;

        }
    }

    /**
     * Function codes stored in hDB_FunctionCode and written as the device's function byte.
     */
    public static final class FUNCTION_TYPE{
        public static final byte COOLING         = 0x01;
        public static final byte COOLING_HEATING = 0x02;
        public static final byte FCU             = 0x03;
    }

    /**
     * Vendor codes accepted in byte 0 of the info reply and used for hDB_ManufactureCode; 0x03 is
     * the code for which the setting and group checks skip their requests.
     */
    public static final class VENDOR_TYPE{
        public static final byte SAMSUNG = 0x01;
        public static final byte LG      = 0x02;
        public static final byte FCU     = 0x03;
    }

    /**
     * Index values for the Refresh command's param[0]. Unit entries are 0-based and become room
     * numbers 1..15 when sent; INFO and SETTING are served only by NoSinkCtrl, since do_ctrEmm
     * answers them with FAIL;-300.
     */
    public static final class REFRESH_IDX{

        /**
         * (byte)0xFF is -1, so ALL sorts below AIRCON_01 and never falls inside the unit range
         * tests.
         */
        public static final byte ALL            = (byte)0xFF;

        public static final byte AIRCON_01      = 0x00;
        public static final byte AIRCON_02      = 0x01;
        public static final byte AIRCON_03      = 0x02;
        public static final byte AIRCON_04      = 0x03;
        public static final byte AIRCON_05      = 0x04;
        public static final byte AIRCON_06      = 0x05;
        public static final byte AIRCON_07      = 0x06;
        public static final byte AIRCON_08      = 0x07;
        public static final byte AIRCON_09      = 0x08;
        public static final byte AIRCON_10   = 0x09;
        public static final byte AIRCON_11   = 0x0A;
        public static final byte AIRCON_12   = 0x0B;
        public static final byte AIRCON_13   = 0x0C;
        public static final byte AIRCON_14   = 0x0D;
        public static final byte AIRCON_15   = 0x0E;

        public static final byte INFO = 0x64;
        public static final byte SETTING = 0x6E;
    }

    /**
     * Bundles polling state with the device cache so that one assignment of mDriver resets both
     * together.
     */
    private class Driver {

        private class PollingList {
            /**
             * Polling states: First and FirstTimeOut run start-up, Normal and FixRoom run the
             * periodic checks, and only Normal reads all units on each tick.
             */
            private final class STATUS{
                public static final byte First              = 0x00;
                public static final byte FirstTimeOut       = 0x01;
                public static final byte Normal             = 0x02;
                public static final byte FixRoom            = 0x03;
            }

            /**
             * Each new Driver starts in First, so a Driver replacement sends the next do_ctr tick
             * into start-up unless the same tick sets Normal again.
             */
            public byte Status = STATUS.First;

            /**
             * Counts First-state ticks for the timeout test in do_ctr; it is not reset when the
             * state changes.
             */
            public int SearchTryCount = 0;
            /**
             * Room index selected by SetPollingMode for FixRoom; set to 0 when switching back to
             * Normal.
             */
            public byte RoomIndex = 0x01;
            /**
             * Wall-clock time of the last periodic check; the starting value 0 makes the first
             * Normal tick run the check at once.
             */
            public long InfoCheckTimeTickCount = 0;
            /**
             * Cleared by mWallPadNotifyBR on a matching notification.
             */
            public boolean bOutsideTempDateNotSet = false;
        }

        private PollingList Polling = null;
        private DataClasses.SystemAircon Device = null;

        /**
         * Creates fresh polling state and an empty device cache.
         */
        public Driver(){
            Polling = new PollingList();

            Device = new DataClasses.SystemAircon();
        }
    }

    /**
     * Values of the two-bit link status in byte 3 of the info reply; do_ctr reads all units only
     * at LinkCompleted and re-runs initSystemAircon otherwise.
     */
    public static final class AIRCONSTATUS{
        public static final byte checkOutsideDeviceCnt = 0x00;
        public static final byte checkInsideDeviceCnt = 0x01;
        public static final byte checkInsideDeviceStarus = 0x02;
        public static final byte LinkCompleted = 0x03;
    }
}
