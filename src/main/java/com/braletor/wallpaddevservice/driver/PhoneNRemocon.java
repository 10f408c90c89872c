/*
 * Drives the serial link between the wallpad and its sub-terminals (kitchen TV, bath phone,
 * wireless remote and the other DEVICE_TYPE_* devices) using 10-byte frames: STX, two address
 * bytes, a command byte, four data bytes, an XOR check byte and ETX. run() turns its thread into a
 * Looper whose DevHandler performs every port write. Requests reach that handler as message 2001
 * carrying a DeviceCtrSHMem, either from processSubCallNoti, which waits up to three seconds for
 * retVal, or from SendCommand, which only queues a frame. A CMDreceiver thread, started by the
 * first port message 2002, rebuilds incoming bytes into checked frames and hands each to ProcCMD,
 * which updates call state, broadcasts intents, starts the call activity or queues replies. Call
 * state is the shared pair mSubDeviceList and mCallControllerOwner, touched by the handler thread,
 * the receiver thread and whoever calls SendCallEndMsg; until port message 2002 has set DevStatus,
 * every request through DevHandler returns FAIL;-1.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.braletor.WallPadDataMgr.WallpadAccessData;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.DataClasses;
import com.braletor.devicectr.WallPadInterface;
import com.braletor.remotestub.RemoteInterface;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kr.co.evnoto.wallpadsupport.Version;

public class PhoneNRemocon extends DeviceManager {
    private static final String TAG = "PhoneNRemocon";
    /**
     * Used as the MESSAGE extra of the CALL_NOTIFICATION broadcast when a 0x0F version reply
     * arrives, next to CALL_CONNECTED (1), CALL_ENDED (2) and DOOR_OPEN (4), so receivers tell
     * these four apart only by this value and it must stay distinct from them.
     */
    public static final int REQUEST_VERSION_ACK = 5;

    public static final int AT_STATE_CMD_SET_CALL_END = 103;

    public static final byte SUB_DEVICE_NOTI_CALL_REJECT_BY_REMOTE = 0;
    public static final byte SUB_DEVICE_NOTI_CALL_REJECT_BY_INTERNAL = 1;

    /**
     * Menu type values put in the ITEM_MENU_TYPE extra when ProcCMD starts the call activity for a
     * sub-device; CallHistoryManager reuses the same numbers as its LOCATION_* codes, so changing
     * one changes what is stored in the history location column.
     */
    public static final int FRAG_DOOR = 10;
    public static final int FRAG_LOBBY = 20;
    public static final int FRAG_GUARD = 30;
    public static final int FRAG_NEI = 40;
    public static final int FRAG_CALL = 50;

    /**
     * MESSAGE value of the CALL_NOTIFICATION broadcast that ProcCMD sends when a sub-device other
     * than the wireless remote asks to open a door whose call is connected, ringing or monitoring.
     */
    public static final int DOOR_OPEN = 4;

    /**
     * Call type bytes as they travel in data byte 4 of call frames and as stored in
     * SubDeviceInfo.mCallType; getCallState(byte), the door-open checks and case 0x03 of ProcCMD
     * compare against exactly these five values.
     */
    public static final byte CALL_TYPE_DOOR = 0x01;
    public static final byte CALL_TYPE_LOBBY = 0x02;
    public static final byte CALL_TYPE_GUARD = 0x03;
    public static final byte CALL_TYPE_PSTN = 0x04;
    public static final byte CALL_TYPE_NEI = 0x05;

    /**
     * Direction values kept in SubDeviceInfo.mDirection: addSubDevInfo stores CALL_OUTGO for
     * outgoing or door-monitoring entries and CALL_INCOME otherwise, and updateSubDevInfo reports
     * whether a removed entry was CALL_OUTGO.
     */
    public static final byte CALL_IDLE = (byte) 0x00;
    public static final byte CALL_INCOME = (byte) 0x01;
    public static final byte CALL_OUTGO = (byte) 0x02;
    public static final byte CALL_USE = (byte) 0x03;

    // 서브 단말 통화 상태
    public static final byte STATE_CALL_IDLE = 0;
    /**
     * Door monitoring is treated as an outgoing direction by addSubDevInfo and is one of the
     * states in which a door or lobby door may be opened, both by ProcCMD case 0x08 and by the
     * DOOROPENACK and DOORMONITORACK handler branches.
     */
    public static final byte STATE_DOOR_MONOTORING = 1;
    public static final byte STATE_CALL_INCOME = 2;
    public static final byte STATE_CALL_OUTGOING = 3;
    public static final byte STATE_CALL_CONNECT = 4;

    /**
     * Value of the ITEM_CALL_FROM extra; in this class only FROM_SUB_DEVICE is sent, when a
     * sub-device places a call or starts door monitoring.
     */
    public static final int FROM_NORMAL = 1;
    public static final int FROM_SUB_DEVICE = 10;

    /**
     * Door type byte in data byte 4 of a received 0x08 frame; it decides whether the door call
     * state or the lobby call state is checked before a DOOR_OPEN broadcast.
     */
    public static final byte DOOR_TYPE_DOOR = 1;
    public static final byte DOOR_TYPE_LOBBY = 2;

    /**
     * Extra keys of the call activity intent; ITEM_CALL_DATA holds a Bundle keyed by the names
     * below, e.g. ITEM_CALL_TYPE with CALL_TYPE_OUTGOING and ITEM_GUARD_ID with the guard number
     * as text.
     */
    public static final String ITEM_CALL_FROM = "call_from";
    public static final String ITEM_MENU_TYPE = "call_menu";
    public static final String ITEM_CALL_DATA = "call_data";

    public static final String ITEM_CALL_TYPE = "call_type";
    public static final String ITEM_CALL_NUMBER = "call_number";
    public static final String ITEM_GUARD_ID = "guard_id";
    public static final String ITEM_NEI_DONG_NUMBER = "nei_dong";
    public static final String ITEM_NEI_HO_NUMBER = "nei_ho";

    private final boolean DEBUG = true;

    /**
     * Device type bytes used as addresses in frame bytes 1 and 2 and as owner values in
     * mCallControllerOwner; ProcVerInfo and GetVersionList key their fields by 2, 3, 7 and 8, and
     * DEVICE_TYPE_NONE (0) means the call has no owner.
     */
    public static final byte DEVICE_TYPE_NONE = 0x00;
    public static final byte DEVICE_TYPE_WALLPAD = 0x01;
    public static final byte DEVICE_TYPE_KITCHEN_TV = 0x02;
    public static final byte DEVICE_TYPE_BATH_PHONE = 0x03;
    public static final byte DEVICE_TYPE_900M_PHONE = 0x04;
    public static final byte DEVICE_TYPE_SET_OUTGOING_DEVICE = 0x05;
    public static final byte DEVICE_TYPE_HOME_AUTO_SUB_DEVICE = 0x06;
    public static final byte DEVICE_TYPE_WIRELESS_DEVICE = 0x07;
    public static final byte DEVICE_TYPE_BATCH_TV = 0x08;

    public static final byte DEVICE_GROUP_TYPE_VIDEO = 1;
    public static final byte DEVICE_GROUP_TYPE_NON_VIDEO = 2;

    /**
     * Int values put under ITEM_CALL_TYPE in the call data bundle; a call placed by a sub-device
     * is sent as CALL_TYPE_OUTGOING and door monitoring as CALL_TYPE_DOOR_MONITORING.
     */
    public static final int CALL_TYPE_INCOMING = 1;
    public static final int CALL_TYPE_OUTGOING = 2;
    public static final int CALL_TYPE_CONNECTED = 3;
    public static final int CALL_TYPE_END_CALL = 90;

    public static final int CALL_TYPE_DOOR_MONITORING = 10;
    public static final int CALL_TYPE_DOOR_OPEN = 11;

    /**
     * Command bytes placed at frame byte 3 by GetDefaultCMD; the wallpad sends them from the
     * DevHandler branches, and ProcCMD receives several of the same numbers (0x01, 0x03, 0x04,
     * 0x05, 0x08, 0x0A, 0x0F) from sub-devices.
     */
    public static final byte SUB_PHONE_COMMAND_INCOMING_CALL = 1;
    public static final byte SUB_PHONE_COMMAND_OUTGOING_CALL_ACK = 2;
    public static final byte SUB_PHONE_COMMAND_CONNECTED_CALL = 3;
    public static final byte SUB_PHONE_COMMAND_END_CALL = 4;
    public static final byte SUB_PHONE_COMMAND_DOOR_MONITORING = 5;
    public static final byte SUB_PHONE_COMMAND_DOOR_MONITORING_ACK = 6;
    public static final byte SUB_PHONE_COMMAND_IN_USED = 7;
    public static final byte SUB_PHONE_COMMAND_OPEN_DOOR = 8;
    public static final byte SUB_PHONE_COMMAND_OPEN_DOOR_ACK = 9;
    public static final byte SUB_PHONE_COMMAND_OUTGOING_CALL_NEI = 10;
    public static final byte SUB_PHONE_COMMAND_INCOMING_CALL_NEI = 17;

    /**
     * Sent only by the NOTIALLCALLEND branch, with address byte 1 left at zero, right before the
     * local call list is cleared.
     */
    public static final byte SUB_PHONE_COMMAND_RESET_CALL_STATUS = -81; // 0xAF

    /**
     * Port message 2002 sends REQUEST_VERSION to the kitchen TV, bath phone and wireless device;
     * their REQUEST_VERSION_ACK frames reach ProcCMD and from there ProcVerInfo.
     */
    public static final byte SUB_PHONE_COMMAND_REQUEST_VERSION     = 0x0E;
    public static final byte SUB_PHONE_COMMAND_REQUEST_VERSION_ACK = 0x0F;

    final int DRIVER_JOB_FINISH_WAIT = 500;
    private DriverInterOpAPI driverInterOpAPI = null;

    private int AddedInterval = 0;
    static final int PSTN_SET_TIMEOUT = 20;

    /**
     * Minimum gap in milliseconds between setControlstartTime and the RETREMOCON reply that
     * follows a remote control request, enforced by CheckControlTime.
     */
    public static final long WRITEWAITETIME = 100;

    /**
     * Last call type sent to a sub-device by NOTICALLINCOME or NOTIOUTGOINGACK, or set by
     * NOTIDOORMONITOR; addSubDevInfo reuses it right after, so a request that sent nothing records
     * whatever type was stored before.
     */
    public byte InCallType = (byte) 0x00;

    /**
     * Receiver thread created once, on the first port message handled while DevStatus is 0; later
     * port messages do not restart it.
     */
    CMDreceiver CMDReceiver;
    /**
     * Scratch frame shared by the DevHandler branches; each branch rebuilds it with GetDefaultCMD
     * before writing, so no branch depends on what a previous one left in it.
     */
    byte[] cmd_pk;

    /**
     * Last ventilation selector received in case 0x63 (0 power, 1 wind, 3 timer) and its requested
     * value; the RETREMOCON VENTILATION reply echoes both. Both stay -1 until the first such
     * request.
     */
    byte VentilCTR = -1;
    byte VentilKind = -1;

    /**
     * 1-based heating room last controlled through case 0x43; the RETREMOCON heating reply reports
     * this room, and while it is still -1 that reply keeps its zero data bytes.
     */
    byte TemperRoomIdx = -1;
    byte P1P2Setted = 0;

    byte AlarmSrc = 0;

    /**
     * Sub-device identity filled by ProcVerInfo from 0x0F replies; the text "null" marks a field
     * that is unknown and is what GetVersionList prints until a reply arrives.
     */
    public String KitchenTV_Maker = "null";
    public String KitchenTV_Ver = "null";
    public String KitchenTV_Name = "null";

    public String BathTV_Maker = "null";
    public String BathTV_Ver = "null";
    public String BathTV_Name = "null";

    public String BathPhone_Maker = "null";
    public String BathPhone_Ver = "null";
    public String BathPhone_Name = "null";

    public String Remocon_Maker = "null";
    public String Remocon_Ver = "null";
    public String Remocon_Name = "null";

    /**
     * Indexed by the maker code in version byte 5 minus one, so codes 1 to 4 are valid; any other
     * code raises ArrayIndexOutOfBoundsException, which ProcVerInfo catches and turns into the
     * text "null".
     */
    String[] MakerList = {"자사", "코스텔", "동영미디어", "현대통신"};

    /**
     * Read once in the constructor from Version.getModelType(); the value 11100 selects separate
     * branches for door opening, ventilation replies, registration and light handling throughout
     * the class, and -1 remains only before construction finishes.
     */
    int mModelType = -1;
    private long mControlStartTime = 0;
    /**
     * Set in the constructor when the stored remote-control setting is 1; ProcCMD drops most
     * requests from the wireless remote while it is false, and the value is never re-read
     * afterwards.
     */
    private boolean mRemoconActive = false;

    protected boolean GetRemoconActive(){
        return mRemoconActive;
    }

    /**
     * Called just before a control request is handed to another driver on behalf of the remote, so
     * CheckControlTime can hold back the matching RETREMOCON reply.
     */
    private void setControlstartTime(){
        mControlStartTime = System.currentTimeMillis();
    }

    /**
     * Blocks the calling thread until at least WRITEWAITETIME ms have passed since
     * setControlstartTime; 30 ms after the stamp it sleeps 70 ms, and at 100 ms or later it
     * returns at once. Math.abs turns the usual negative difference into the elapsed time.
     */
    private void CheckControlTime(){
        long Term = Math.abs(mControlStartTime - System.currentTimeMillis());

        if(Term < WRITEWAITETIME){
            long sleepingTime = WRITEWAITETIME - Term;
            if(sleepingTime > 0){
                Log.i(TAG, "[CheckControlTime] sleeptime : "+sleepingTime+"ms");
                Sleep(sleepingTime);
            }
        }
    }

    /**
     * Decodes a 0x0F version reply: byte 4 is the replying device type, byte 5 the maker code
     * (index into MakerList) and byte 7 a packed version whose high and low nibbles become
     * major.minor, e.g. 0x12 gives "1.2". Device types other than 2, 3, 7 and 8 leave every field
     * unchanged.
     */
    protected void ProcVerInfo(byte[] data){
        if(data[4] == DEVICE_TYPE_KITCHEN_TV){
            String[] DevName = {"HKT-3070", "AVK-210", "HKT-310A-MO"};
            try{KitchenTV_Maker = MakerList[data[5]-1];}catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); KitchenTV_Maker = "null";}catch(Exception e){LogUtil.errorLogInfo("", TAG, e); KitchenTV_Maker = "null";}
            try{KitchenTV_Ver = String.valueOf((byte)((data[7]>>4)&0xf)) +"."+ String.valueOf((byte)(data[7]&0xf));}catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); KitchenTV_Ver = "null";}catch(Exception e){LogUtil.errorLogInfo("", TAG, e); KitchenTV_Ver = "null";}

            try{
                // For maker code 3 the name comes from DevName at index byte 4, which inside this
                // branch is DEVICE_TYPE_KITCHEN_TV (2); any other maker code stores "null".
                if(data[5] == 3)
                    KitchenTV_Name = data[4] < 3 ? DevName[(int)data[4]] : "null";
                else
                    KitchenTV_Name = "null";
            }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e);}catch(Exception e){LogUtil.errorLogInfo("", TAG, e);}
        }
        else if(data[4] == DEVICE_TYPE_BATH_PHONE){
            String[] DevName = {"CPN-120"};
            // Same decoding as the kitchen TV branch, but a failure while formatting the version
            // stores Java null rather than the text "null".
            try{BathPhone_Maker = MakerList[data[5]-1];}catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); BathPhone_Maker = "null";} catch(Exception e){LogUtil.errorLogInfo("", TAG, e); BathPhone_Maker = "null";}
            try{BathPhone_Ver = String.valueOf((byte)((data[7]>>4)&0xf)) +"."+ String.valueOf((byte)(data[7]&0xf));}catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); BathPhone_Ver = null;}catch(Exception e){LogUtil.errorLogInfo("", TAG, e); BathPhone_Ver = null;}

            try{
                // Only maker code 2 yields the single DevName entry; every other code stores
                // "null".
                if(data[5] == 2)
                    BathPhone_Name = DevName[0];
                else
                    BathPhone_Name = "null";
            }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); BathPhone_Name = "null";}catch(Exception e){LogUtil.errorLogInfo("", TAG, e); BathPhone_Name = "null";}
        }
        else if(data[4] == DEVICE_TYPE_WIRELESS_DEVICE){
            // Replies from the remote and the bath TV carry no model name, so only maker and
            // version are kept and the name is always "null".
            try{Remocon_Maker = MakerList[data[5]-1];}catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); Remocon_Maker = "null";}catch(Exception e){LogUtil.errorLogInfo("", TAG, e); Remocon_Maker = "null";}
            Remocon_Ver = String.valueOf((byte)((data[7]>>4)&0xf)) +"."+ String.valueOf((byte)(data[7]&0xf));
            Remocon_Name = "null";
        }
        else if(data[4] == DEVICE_TYPE_BATCH_TV){
            try{BathTV_Maker = MakerList[data[5]-1];}catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); BathTV_Maker = "null";}catch(Exception e){LogUtil.errorLogInfo("", TAG, e); BathTV_Maker = "null";}
            BathTV_Ver = String.valueOf((byte)((data[7]>>4)&0xf)) +"."+ String.valueOf((byte)(data[7]&0xf));
            BathTV_Name = "null";
        }
    }

    /**
     * Builds the REQ_VER answer: SUCCESS, then one ";type:maker:name:version" group for device
     * types 2, 3, 7 and 8 in that order, e.g. "SUCCESS;2:null:null:null;3:null:null:null;..."
     * before any version reply has arrived.
     */
    protected String GetVersionList(){
        String VersionList = "SUCCESS;2:"+KitchenTV_Maker+":"+KitchenTV_Name+":"+KitchenTV_Ver+";3:"+BathPhone_Maker+":"+BathPhone_Name+":"+BathPhone_Ver+
                ";7:"+ Remocon_Maker +":"+ Remocon_Name +":"+ Remocon_Ver +";8:"+BathTV_Maker+":"+BathTV_Name+":"+BathTV_Ver;

        return VersionList;
    }

    /**
     * Device type that currently controls the call: the first device to add or connect a call
     * while this is DEVICE_TYPE_NONE takes it, door monitoring by the wallpad claims it as
     * DEVICE_TYPE_WALLPAD, and it returns to DEVICE_TYPE_NONE when the entry list empties or
     * clearSubDevInfo runs. Most outgoing call frames are addressed to it in byte 1.
     */
    private byte mCallControllerOwner = DEVICE_TYPE_NONE;

    public byte getCallControllerOwner(){
        return mCallControllerOwner;
    }

    /**
     * One entry per active call type; addSubDevInfo never adds a second entry for a type already
     * present, and getCallState reads it in list order, so the order of entries affects which
     * state is reported.
     */
    public List<SubDeviceInfo> mSubDeviceList = new ArrayList<SubDeviceInfo>();
    /**
     * Plain holder for one active call: owning device, call type, direction (CALL_INCOME or
     * CALL_OUTGO) and state (a STATE_* value). The no-argument form leaves -1 in the first three
     * fields and 0 as state.
     */
    public class SubDeviceInfo{
        public byte mDeviceID = -1;
        public byte mCallType = -1;
        public byte mDirection = -1;
        public byte mCallState = 0;

        public SubDeviceInfo(){

        }

        public SubDeviceInfo(byte deviceID, byte callType, byte direction, byte callState){
            mDeviceID = deviceID;
            mCallType = callType;
            mDirection = direction;
            mCallState = callState;
        }

        public void setDeviceID(byte deviceID){
            mDeviceID = deviceID;
        }

        public void setCallType(byte callType){
            mCallType = callType;
        }

        public void setCallDirection(byte direction){
            mDirection = direction;
        }

        public void setCallState(byte callState){
            mCallState = callState;
        }

        public byte getDeviceID(){
            return mDeviceID;
        }

        public byte getCallType(){
            return mCallType;
        }

        public byte getCallDirection(){
            return mDirection;
        }

        public byte getCallState(){
            return mCallState;
        }
    }

    /**
     * Records a new call of callType unless an entry of that type already exists, in which case
     * nothing changes. callDirection is a STATE_* value that is kept as the entry state and mapped
     * to CALL_OUTGO or CALL_INCOME for the direction.
     */
    public void addSubDevInfo(byte callDirection, byte deviceID, byte callType){
        boolean bExistCallType = false;
        byte CallDirection = CALL_IDLE;

        if(null != mSubDeviceList){
            for(int i = 0; i < mSubDeviceList.size(); i++){
                SubDeviceInfo aSubDeviceInfo = mSubDeviceList.get(i);
                if(aSubDeviceInfo.getCallType() == callType){
                    bExistCallType = true;
                    break;
                }
            }
        }

        if(DEBUG) Log.d(TAG, "addSubDevInfo() callState : "+callDirection
                +", deviceID : "+deviceID
                +", callType : "+callType
                +", bExistCallType : "+bExistCallType);

        if(bExistCallType == false){
            if(callDirection == STATE_CALL_OUTGOING ||
                    callDirection == STATE_DOOR_MONOTORING){
                CallDirection = CALL_OUTGO;
            } else{
                CallDirection = CALL_INCOME;
            }

            // deviceID only matters when no owner is set; the entry below is always stored under
            // mCallControllerOwner, so a second call type added while device 4 owns the call is
            // stored as device 4 too.
            if(mCallControllerOwner == DEVICE_TYPE_NONE){
                mCallControllerOwner = deviceID;
                if(DEBUG) Log.d(TAG, "addSubDevInfo() mCallControllerOwner : "+mCallControllerOwner);
            }
            SubDeviceInfo aSubDeviceInfo = new SubDeviceInfo(mCallControllerOwner, callType, CallDirection, callDirection);
            if(null != mSubDeviceList){
                mSubDeviceList.add(aSubDeviceInfo);
            }
        }
    }

    /**
     * Changes or removes entries of callType that belong to deviceID; DEVICE_TYPE_NONE as
     * deviceID, or an entry stored with device 0, matches any device. STATE_CALL_IDLE removes the
     * entry, other states overwrite it, and STATE_CALL_CONNECT also takes ownership when none is
     * set. Returns true when a removed entry had direction CALL_OUTGO.
     */
    public boolean updateSubDevInfo(byte callDirection, byte deviceID, byte callType){
        boolean isOutgoing = false;
        if(DEBUG) Log.d(TAG, "updateSubDevInfo() callState : "+callDirection
                +", deviceID : "+deviceID
                +", callType : "+callType);

        if(null != mSubDeviceList){
            for(int i = 0; i < mSubDeviceList.size(); i++){
                SubDeviceInfo aSubDeviceInfo = mSubDeviceList.get(i);
                if((aSubDeviceInfo.getDeviceID() == deviceID
                        || deviceID == DEVICE_TYPE_NONE
                        || aSubDeviceInfo.getDeviceID() == 0)
                        && aSubDeviceInfo.getCallType() == callType){
                    // The direction is read before the entry is removed, since afterwards it is
                    // gone from the list.
                    if(callDirection == STATE_CALL_IDLE){
                        if(aSubDeviceInfo.getCallDirection() == CALL_OUTGO){
                            isOutgoing = true;
                        }
                        mSubDeviceList.remove(i);
                    } else{
                        if(callDirection == STATE_CALL_CONNECT && mCallControllerOwner == DEVICE_TYPE_NONE){
                            mCallControllerOwner = deviceID;
                            if(DEBUG) Log.d(TAG, "updateSubDevInfo() mCallControllerOwner : "+mCallControllerOwner);
                        }

                        aSubDeviceInfo.setCallState(callDirection);
                        // An update from device 0, or an entry still stored as device 0, takes the
                        // current owner as its device, so later updates by that owner match it by
                        // ID.
                        if(deviceID == 0 || aSubDeviceInfo.getDeviceID() == 0){
                            aSubDeviceInfo.setDeviceID(mCallControllerOwner);
                        }
                    }
                }
            }
        }

        // Once the last entry is gone nobody owns the call, so the next add or connect can claim
        // it.
        if(mSubDeviceList == null || mSubDeviceList.size() == 0){
            mCallControllerOwner = DEVICE_TYPE_NONE;
            if(DEBUG) Log.d(TAG, "updateSubDevInfo() mCallControllerOwner : DEVICE_TYPE_NONE");
        }

        return isOutgoing;
    }

    /**
     * Drops every entry and the ownership at once and broadcasts the not-busy notice (KIND 1014);
     * used by the NOTIALLCALLEND branch after the reset frame has been written.
     */
    public void clearSubDevInfo(){
        if(DEBUG) Log.d(TAG, "clearSubDevInfo()");
        if(null != mSubDeviceList){
            mSubDeviceList.clear();
        }
        mCallControllerOwner = DEVICE_TYPE_NONE;
        SendCallBusyNotify(false);
        if(DEBUG) Log.d(TAG, "clearSubDevInfo() mCallControllerOwner : DEVICE_TYPE_NONE");
    }

    /**
     * Sums up all entries in list order: the first connected or outgoing entry ends the scan and
     * wins, while incoming and monitoring entries only replace the running result. [INCOME,
     * CONNECT] gives CONNECT, [OUTGOING, CONNECT] gives OUTGOING, [MONITORING, INCOME] gives
     * INCOME, and an empty list gives STATE_CALL_IDLE.
     */
    public byte getCallState(){
        int callState = STATE_CALL_IDLE;
        if(null != mSubDeviceList){
            for(int i=0; i < mSubDeviceList.size(); i++){
                SubDeviceInfo aSubDeviceInfo = mSubDeviceList.get(i);
                if(aSubDeviceInfo.getCallState() == STATE_CALL_CONNECT){
                    callState = aSubDeviceInfo.getCallState();
                    break;
                }

                if(aSubDeviceInfo.getCallState() == STATE_CALL_OUTGOING){
                    callState = aSubDeviceInfo.getCallState();
                    break;
                }

                if(aSubDeviceInfo.getCallState() == STATE_CALL_INCOME
                        || aSubDeviceInfo.getCallState() == STATE_DOOR_MONOTORING){
                    if(aSubDeviceInfo.getCallState() != callState){
                        callState = aSubDeviceInfo.getCallState();
                    }
                }
            }
        }
        if(DEBUG) Log.d(TAG, "getCallState() callState : "+callState);
        return (byte) callState;
    }

    /**
     * Same scan limited to one call type: a connected entry ends it, while incoming, outgoing or
     * monitoring entries replace the result, so the last of them wins. A type without an entry
     * reports STATE_CALL_IDLE, which is how the handler branches test whether a call of that type
     * exists.
     */
    public byte getCallState(byte callType){
        int callState = STATE_CALL_IDLE;
        if(null != mSubDeviceList){
            for(int i = 0; i < mSubDeviceList.size(); i++){
                SubDeviceInfo aSubDeviceInfo = mSubDeviceList.get(i);
                if(aSubDeviceInfo.getCallType() == callType){
                    if(aSubDeviceInfo.getCallState() == STATE_CALL_CONNECT){
                        callState = aSubDeviceInfo.getCallState();
                        break;
                    }

                    if(aSubDeviceInfo.getCallState() == STATE_CALL_INCOME
                            || aSubDeviceInfo.getCallState() == STATE_CALL_OUTGOING
                            || aSubDeviceInfo.getCallState() == STATE_DOOR_MONOTORING){
                        if(aSubDeviceInfo.getCallState() != callState){
                            callState = aSubDeviceInfo.getCallState();
                        }
                    }
                }
            }
        }
        if(DEBUG) Log.d(TAG, "getCallState() callType : "+callType+", callState : "+callState);
        return (byte) callState;
    }

    /**
     * Broadcasts WALLPAD_NOTIFY with KIND 1013 for busy and 1014 for free; ProcCMD sends busy when
     * a sub-device connects, starts monitoring or places a call, and only clearSubDevInfo sends
     * free.
     */
    protected void SendCallBusyNotify(boolean Busy){
        Intent intent = new Intent();

        intent.setAction("WALLPAD_NOTIFY");

        if(Busy){
            intent.putExtra("KIND", 1013);
        }
        else{
            intent.putExtra("KIND", 1014);
        }

        ServiceMain.svcContext.sendBroadcast(intent);
    }

    /**
     * Queues a frame for the DevHandler thread instead of writing it directly, so every port write
     * made by this class happens on that one thread in arrival order. It forces cmd to WRITECMD
     * and Setted to true, which the 2001 branch needs; nobody waits on this object, so that
     * branch's notify wakes no one.
     */
    protected void SendCommand(DeviceCtrSHMem NotiSHmem){
        Message msg = DevHandler.obtainMessage();
        msg.what = 2001;
        NotiSHmem.cmd = "WRITECMD";
        msg.obj = NotiSHmem;
        NotiSHmem.Setted = true;
        DevHandler.sendMessage(msg);
    }

    /**
     * Opens the door for the wireless remote according to the stored door-lock settings. A first
     * setting of 0 acks result 1 at once; setting 32 on model 11100, or setting 31, sends a
     * control string through MainHandler and leaves the answer to the RETREMOCON branch, which
     * handles results named DLOCK and IGW200D; setting 32 on other models acks 1; any other
     * setting acks 0.
     */
    protected void RemoconOpenDoor(){
        WallpadDeviceSet wdSet = new WallpadDeviceSet(ServiceMain.svcContext);
        int[] DoorInfo = wdSet.Get_DoorLock_Info();
        wdSet.closeDB();

        // A null or short settings array returns without any frame, so the remote receives no
        // answer to its open request.
        if(DoorInfo == null){
            Log.w(TAG, "[RemoconOpenDoor] Doorinfo is null !!!");
            return;
        }

        if(DoorInfo.length < 2){
            Log.w(TAG, "[RemoconOpenDoor] Doorinfo length Error (len:" + DoorInfo.length + ")");
            return;
        }

        if(DoorInfo[0] == 0){
            DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();
            NotiSHmem.Setted = true;
            NotiSHmem.cmd_inst = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
            NotiSHmem.cmd_inst[2] = 0x01;
            NotiSHmem.cmd_inst[4] = 0x01;
            NotiSHmem.cmd_inst[5] = 0x00;
            // Sleep blocks the calling thread, which for calls from ProcCMD is the CMDreceiver
            // thread, so reading from the port pauses for those 100 ms too.
            Sleep(100);
            SendCommand(NotiSHmem);
            return;
        }

        if(DoorInfo[1] == 32){
            if(mModelType == 11100){
                setControlstartTime();
                // Control strings have the form target;SINKCTRL;command:args, here
                // IGW200D;SINKCTRL;SetWddrCont:2:0:0:0:0, and go to MainHandler as message 2002;
                // the stamp set just before lets the later RETREMOCON reply wait out
                // WRITEWAITETIME.
                String strCmd = String.format("%s;%s;%s:%d:%d:%d:%d:%d", "IGW200D", "SINKCTRL", "SetWddrCont", 2, 0, 0, 0, 0);
                Message msg = MainHandler.obtainMessage();
                msg.what = 2002;
                msg.obj = strCmd;
                MainHandler.sendMessage(msg);
                return;
            }

            DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();
            NotiSHmem.Setted = true;
            NotiSHmem.cmd_inst = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
            NotiSHmem.cmd_inst[2] = 0x01;
            NotiSHmem.cmd_inst[4] = 0x01;
            NotiSHmem.cmd_inst[5] = 0x00;
            Sleep(100);
            SendCommand(NotiSHmem);
            return;
        }

        if(DoorInfo[1] == 31){
            setControlstartTime();
            // Same path for setting 31, with the string DLOCK;SINKCTRL;SetDoorOpen:0:0:0:0:0.
            String strCmd = String.format("%s;%s;%s:%d:%d:%d:%d:%d", "DLOCK", "SINKCTRL", "SetDoorOpen", 0, 0, 0, 0, 0);
            Message msg = MainHandler.obtainMessage();
            msg.what = 2002;
            msg.obj = strCmd;
            MainHandler.sendMessage(msg);
            return;
        }

        // Any setting other than the cases above is answered with result 0 in data byte 4.
        DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();
        NotiSHmem.Setted = true;
        NotiSHmem.cmd_inst = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
        NotiSHmem.cmd_inst[2] = 0x01;
        NotiSHmem.cmd_inst[4] = 0x00;
        NotiSHmem.cmd_inst[5] = 0x00;
        Sleep(100);
        SendCommand(NotiSHmem);
    }

    RemoteInterface mRemoteInterfaceService = null;

    /**
     * Holds the RemoteInterface stub while the bound service is connected and clears it on
     * disconnect; PSTN_sendMessage checks it before each call.
     */
    private ServiceConnection mSecondaryConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder service){
            mRemoteInterfaceService = RemoteInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className){
            mRemoteInterfaceService = null;
        }
    };

    /**
     * Copies the field into a local before the null check so a disconnect on another thread cannot
     * clear it between the check and the call; while unbound the message is dropped, and a
     * RemoteException is only logged.
     */
    void PSTN_sendMessage(int what, Bundle data){
        try{
            RemoteInterface service = mRemoteInterfaceService;
            if(service != null){
                service.sendMessage(what, data);
            }
        }catch(RemoteException e){LogUtil.errorLogInfo("", TAG, e);}
    }

    /**
     * Binds by action name with BIND_AUTO_CREATE; mIsBound records only a true result from
     * bindService, and PSTN_doUnbindService relies on it so unbindService is never called for a
     * connection that was not bound.
     */
    void PSTN_doBindService(){
        boolean bBind = ServiceMain.svcContext.bindService(new Intent("com.braletor.remotestub.RemoteInterface"), mSecondaryConnection, Context.BIND_AUTO_CREATE);
        Log.d("SerialPortService", "RemoteInterface-bind : " + String.valueOf(bBind));
        if(bBind){
            mIsBound = true;
        }
        Log.i("SerialPortService", ">>> Service Binding. : " + mIsBound);
    }

    /**
     * Unbinds only after a successful bind and clears the flag, so a second call does nothing.
     */
    void PSTN_doUnbindService(){
        if(mIsBound){
            ServiceMain.svcContext.unbindService(mSecondaryConnection);
            mIsBound = false;
            Log.i("SerialPortService", ">>> Service Unbinding.");
        }
    }

    /**
     * True between RegRemocon writing the registration frame and the first 0xC0 reply; ProcCMD
     * ignores 0xC0 frames while it is false.
     */
    boolean WAIT_REMOTECON_REG = false;

    /**
     * Runs the driver's message loop on this thread and never returns while the Looper runs, so
     * every DevHandler message below is handled here one at a time. Until this point has assigned
     * DevHandler, SendCommand, processSubCallNoti, SendCallEndMsg and SendRejectCallMsg have no
     * handler to post to.
     */
    @Override
    public void run() {
        // Must come before the Handler is created so DevHandler binds to this thread's Looper
        // rather than to the thread that constructed the object.
        Looper.prepare();
        DevHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int tid = android.os.Process.myTid();
                switch (msg.what) {
                    case 2002: // 포트 생성
                        // Message 2002 carries the opened SerialPort. Only the first one while
                        // DevStatus is 0 starts CMDreceiver on its input stream and creates
                        // driverInterOpAPI; later ones only replace mSerialPort, which WriteCMD
                        // reads on every write.
                        mSerialPort = (SerialPort) msg.obj;
                        if (DevStatus == 0) {
                            CMDReceiver = new CMDreceiver(mSerialPort.getInputStream(), DevHandler);
                            CMDReceiver.start();
                            driverInterOpAPI = new DriverInterOpAPI(MainHandler);
                            DevStatus = 1;
                        }

                        // Each port message asks the kitchen TV, bath phone and wireless device
                        // for their versions, 150 ms apart; the answers come back as 0x0F frames
                        // through ProcCMD.
                        byte[] reqs = {DEVICE_TYPE_KITCHEN_TV, DEVICE_TYPE_BATH_PHONE, DEVICE_TYPE_WIRELESS_DEVICE};

                        for(byte b: reqs){
                            Sleep(150);

                            byte[] CMD_REQ_VERSION = GetDefaultCMD(SUB_PHONE_COMMAND_REQUEST_VERSION);
                            CMD_REQ_VERSION[1] = b;
                            CMD_REQ_VERSION[2] = 1;
                            WriteCMD(CMD_REQ_VERSION);
                        }
                        break;

                    // Messages 2003 and 2009 are both forwarded to PortHandler.lhandler as a new
                    // message 2005.
                    case 2003:
                    case 2009:
                        Message Msg = new Message();
                        Msg.what = 2005;
                        PortHandler.lhandler.sendMessage(Msg);
                        break;

                    // Message 2012 sets virtualmode from arg1, 1 meaning on and anything else off.
                    case 2012:
                        virtualmode = (msg.arg1 == 1);
                        break;

                    // Message 2001 carries a DeviceCtrSHMem request, either from
                    // processSubCallNoti, which waits on the object, or from SendCommand and the
                    // other queueing helpers, which do not. The branch runs under the object's
                    // monitor and ends with notify, pairing with that wait; a request whose Setted
                    // is false gets no retVal and no notify.
                    case 2001:
                        SHMem = (DeviceCtrSHMem) msg.obj;

                        if (SHMem.Setted) {
                            synchronized (SHMem) {
                                // Before a port message has set DevStatus every request fails with
                                // FAIL;-1; notify is needed here because the break skips the one
                                // at the end of the branch.
                                if (DevStatus == 0) {
                                    SHMem.retVal = "FAIL;-1";
                                    SHMem.notify();
                                    break;
                                }
                                // WRITECMD writes the prepared frame as it stands; WriteCMD fills
                                // in its check byte.
                                if (SHMem.cmd.equals("WRITECMD")) {
                                    WriteCMD(SHMem.cmd_inst);
                                } else if (SHMem.cmd.equals("NOTICALLINCOME")) {
                                    // Announces an incoming call to the owning sub-device. StrArg
                                    // holds four colon-separated signed byte values for data bytes
                                    // 4 to 7, the first being the call type, e.g. "2:0:0:0" for a
                                    // lobby call. When the wallpad owns the call nothing is sent,
                                    // and with no owner byte 1 is 0x00.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTICALLINCOME mCallControllerOwner : " + mCallControllerOwner);

                                    if (mCallControllerOwner != DEVICE_TYPE_WALLPAD) {

                                        String[] Arg = SHMem.StrArg.split(":");

                                        cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_INCOMING_CALL);
                                        cmd_pk[1] = mCallControllerOwner;
                                        cmd_pk[2] = 0x01;

                                        InCallType = Byte.parseByte(Arg[0]);

                                        cmd_pk[4] = Byte.parseByte(Arg[0]);
                                        cmd_pk[5] = Byte.parseByte(Arg[1]);
                                        cmd_pk[6] = Byte.parseByte(Arg[2]);
                                        cmd_pk[7] = Byte.parseByte(Arg[3]);

                                        WriteCMD(cmd_pk);
                                        SHMem.retVal = "SUCCESS;0";
                                    } else {
                                        SHMem.retVal = "FAIL;-1";
                                    }
                                    // The call is recorded whether or not the frame went out; with
                                    // no owner it is stored as device 0 and later takes the
                                    // owner's ID through updateSubDevInfo.
                                    addSubDevInfo(STATE_CALL_INCOME, mCallControllerOwner, InCallType);
                                } else if (SHMem.cmd.equals("NOTIOUTGOINGACK")) {
                                    // Answers a sub-device's outgoing call only while a sub-device
                                    // other than the wallpad owns it and the summed state is
                                    // outgoing; StrArg has the same four-field layout as
                                    // NOTICALLINCOME and its first value updates InCallType.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTIOUTGOINGACK mCallControllerOwner : " + mCallControllerOwner);
                                    boolean CallInCome = false;

                                    if ((mCallControllerOwner != DEVICE_TYPE_NONE)
                                            && (mCallControllerOwner != DEVICE_TYPE_WALLPAD)
                                            && (getCallState() == STATE_CALL_OUTGOING)
                                            ) {
                                        String[] Arg = SHMem.StrArg.split(":");

                                        cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_OUTGOING_CALL_ACK);
                                        cmd_pk[1] = mCallControllerOwner;

                                        InCallType = Byte.parseByte(Arg[0]);

                                        cmd_pk[4] = Byte.parseByte(Arg[0]);
                                        cmd_pk[5] = Byte.parseByte(Arg[1]);
                                        cmd_pk[6] = Byte.parseByte(Arg[2]);
                                        cmd_pk[7] = Byte.parseByte(Arg[3]);

                                        WriteCMD(cmd_pk);

                                        DeviceLog(TAG + " CMD_NOTIOUTGOINGACK CALL_INCOME return " + SHMem.retVal + ToByteString(cmd_pk, cmd_pk.length));
                                        SHMem.retVal = "SUCCESS;0";
                                        CallInCome = true;
                                    }
                                    if (CallInCome != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }
                                } else if (SHMem.cmd.equals("NOTINEIDONGHO")) {
                                    // Sends the neighbour's dong and ho bytes to the owner while a
                                    // call is ringing; unlike NOTIOUTGOINGACK it only requires
                                    // that the wallpad is not the owner, so with no owner the
                                    // frame goes to address 0.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTINEIDONGHO mCallControllerOwner : " + mCallControllerOwner);
                                    boolean CallInCome = false;

                                    if ((mCallControllerOwner != DEVICE_TYPE_WALLPAD)
                                            && (getCallState() == STATE_CALL_INCOME)) {
                                        String[] Arg = SHMem.StrArg.split(":");

                                        cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_INCOMING_CALL_NEI);
                                        cmd_pk[1] = mCallControllerOwner;
                                        cmd_pk[2] = 0x01;

                                        cmd_pk[4] = Byte.parseByte(Arg[0]);
                                        cmd_pk[5] = Byte.parseByte(Arg[1]);
                                        cmd_pk[6] = Byte.parseByte(Arg[2]);
                                        cmd_pk[7] = Byte.parseByte(Arg[3]);

                                        WriteCMD(cmd_pk);

                                        DeviceLog(TAG + " CMD_NOTIOUTGOINGACK CALL_INCOME return " + SHMem.retVal + ToByteString(cmd_pk, cmd_pk.length));
                                        SHMem.retVal = "SUCCESS;0";
                                        CallInCome = true;
                                    }

                                    if (CallInCome != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }
                                } else if (SHMem.cmd.equals("REQCALLACP")) {
                                    // The wallpad accepts a call: cmd_inst[0] is the call type
                                    // parsed by processSubCallNoti. CONNECTED_CALL is sent unless
                                    // that type is already connected, and byte 1 is left at 0x00.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_REQCALLACP mCallControllerOwner : " + mCallControllerOwner);
                                    boolean CallInCome = false;
                                    int State = getCallState(SHMem.cmd_inst[0]);

                                    if (State != STATE_CALL_CONNECT) {
                                        cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_CONNECTED_CALL);
                                        cmd_pk[2] = 0x01;
                                        cmd_pk[4] = (byte) SHMem.cmd_inst[0];
                                        WriteCMD(cmd_pk);

                                        DeviceLog(TAG + " CMD_NOTIOUTGOINGACK CALL_INCOME return " + SHMem.retVal + ToByteString(cmd_pk, cmd_pk.length));
                                        SHMem.retVal = "SUCCESS;0";
                                        CallInCome = true;
                                    }

                                    if (CallInCome != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }

                                    // The wallpad is recorded as connected whether or not the
                                    // frame was sent, and becomes owner if nobody owned the call.
                                    updateSubDevInfo(STATE_CALL_CONNECT, DEVICE_TYPE_WALLPAD, SHMem.cmd_inst[0]);
                                } else if (SHMem.cmd.equals("NOTICALLEND")) {
                                    // Ends one call type: END_CALL goes out only if an entry of
                                    // that type exists, with the type in data byte 4 and address
                                    // byte 1 left at 0x00.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTICALLEND mCallControllerOwner : " + mCallControllerOwner);
                                    boolean CallEnd = false;
                                    int State = getCallState(SHMem.cmd_inst[0]);

                                    if (State != STATE_CALL_IDLE) {
                                        cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_END_CALL);
                                        cmd_pk[2] = 0x01;
                                        cmd_pk[4] = (byte) SHMem.cmd_inst[0];
                                        WriteCMD(cmd_pk);

                                        SHMem.retVal = "SUCCESS;0";
                                        CallEnd = true;
                                        DeviceLog(TAG + " CMD_NOTICALLEND " + ToByteString(cmd_pk, cmd_pk.length));
                                    }

                                    if (CallEnd != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }

                                    // DEVICE_TYPE_NONE matches every device in updateSubDevInfo,
                                    // so all entries of this type are removed whichever device
                                    // they belong to.
                                    updateSubDevInfo(STATE_CALL_IDLE, DEVICE_TYPE_NONE, SHMem.cmd_inst[0]);
                                } else if (SHMem.cmd.equals("NOTIDOORMONITOR")) {
                                    // The wallpad starts door monitoring. It claims ownership
                                    // whenever no sub-device owns the call, even if the idle check
                                    // below then fails, and the frame is sent only while no call
                                    // of any type is active.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTIDOORMONITOR mCallControllerOwner : " + mCallControllerOwner);
                                    boolean bDoorMonitorOK = false;
                                    if (mCallControllerOwner == DEVICE_TYPE_NONE || mCallControllerOwner == DEVICE_TYPE_WALLPAD) {
                                        mCallControllerOwner = DEVICE_TYPE_WALLPAD;
                                        int State = getCallState();

                                        if (State == STATE_CALL_IDLE) {
                                            InCallType = CALL_TYPE_DOOR;

                                            cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_DOOR_MONITORING);
                                            cmd_pk[1] = DEVICE_TYPE_WALLPAD;
                                            cmd_pk[2] = 0x01;
                                            cmd_pk[4] = InCallType;
                                            WriteCMD(cmd_pk);
                                            SHMem.retVal = "SUCCESS;0";
                                            bDoorMonitorOK = true;
                                            DeviceLog(TAG + " CMD_NOTIDOORMONITOR " + ToByteString(cmd_pk, cmd_pk.length));
                                        }
                                    }

                                    if (bDoorMonitorOK != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }

                                    // Recorded whether or not the frame went out; addSubDevInfo
                                    // ignores it if an entry of the same type already exists.
                                    addSubDevInfo(STATE_DOOR_MONOTORING, mCallControllerOwner, InCallType);
                                } else if (SHMem.cmd.equals("DOORMONITORACK")) {
                                    // Confirms to the owning sub-device that monitoring is
                                    // running, only when cmd_inst[0] is 1 and the door call is
                                    // monitoring or connected.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_DOORMONITORACK mCallControllerOwner : " + mCallControllerOwner);
                                    boolean DoorMonitorACK = false;

                                    if ((mCallControllerOwner != DEVICE_TYPE_NONE)
                                            && (mCallControllerOwner != DEVICE_TYPE_WALLPAD)) {
                                        if ((getCallState(CALL_TYPE_DOOR) == STATE_DOOR_MONOTORING
                                                || getCallState(CALL_TYPE_DOOR) == STATE_CALL_CONNECT)
                                                && (SHMem.cmd_inst[0] == (byte) 0x01)) {
                                            cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_DOOR_MONITORING_ACK);
                                            cmd_pk[1] = mCallControllerOwner;
                                            cmd_pk[2] = 0x01;
                                            cmd_pk[4] = 0x01;
                                            WriteCMD(cmd_pk);

                                            SHMem.retVal = "SUCCESS;0";
                                            DoorMonitorACK = true;
                                        }
                                    }

                                    if (DoorMonitorACK != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }
                                } else if (SHMem.cmd.equals("DOOROPENACK")) {
                                    // Reports a door-open result to the owner. StrArg is
                                    // "doorType:result"; only result 1 produces a frame, echoing
                                    // the door type in data byte 4, and only while the door or
                                    // lobby call is monitoring or connected.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_DOOROPENACK mCallControllerOwner : " + mCallControllerOwner);
                                    boolean OpenAck = false;

                                    if ((mCallControllerOwner != DEVICE_TYPE_NONE)
                                            && (mCallControllerOwner != DEVICE_TYPE_WALLPAD)) {

                                        int StateDoor = getCallState(CALL_TYPE_DOOR);
                                        int StateLobby = getCallState(CALL_TYPE_LOBBY);

                                        if ((StateDoor == STATE_DOOR_MONOTORING)
                                                || (StateDoor == STATE_CALL_CONNECT)
                                                || (StateLobby == STATE_DOOR_MONOTORING)
                                                || (StateLobby == STATE_CALL_CONNECT)) {
                                            String[] Arg = SHMem.StrArg.split(":");

                                            if (Byte.parseByte(Arg[1]) == (byte) 0x01) {
                                                cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
                                                cmd_pk[1] = mCallControllerOwner;
                                                cmd_pk[2] = 0x01;
                                                cmd_pk[4] = Byte.parseByte(Arg[0]);
                                                WriteCMD(cmd_pk);
                                                SHMem.retVal = "SUCCESS;0";
                                                OpenAck = true;
                                            }
                                        }
                                    }

                                    if (OpenAck != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }
                                } else if (SHMem.cmd.equals("NOTICALLREJECT")) {
                                    // Tells the owning sub-device that the line is in use; StrArg
                                    // is "callType:value", e.g. "3:1" from SendRejectCallMsg for a
                                    // guard call, copied into data bytes 4 and 5. Nothing is sent
                                    // while the wallpad owns the call or no call is active.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTICALLREJECT mCallControllerOwner : " + mCallControllerOwner);
                                    boolean CallReject = false;
                                    if ((mCallControllerOwner != DEVICE_TYPE_WALLPAD) && (getCallState() != STATE_CALL_IDLE)) {
                                        String[] Arg = SHMem.StrArg.split(":");
                                        cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_IN_USED);
                                        cmd_pk[1] = mCallControllerOwner;
                                        cmd_pk[2] = 0x01;
                                        cmd_pk[4] = Byte.parseByte(Arg[0]);
                                        cmd_pk[5] = Byte.parseByte(Arg[1]);
                                        WriteCMD(cmd_pk);
                                        SHMem.retVal = "SUCCESS;0";
                                        CallReject = true;
                                    }

                                    if (CallReject != true) {
                                        SHMem.retVal = "FAIL;-1";
                                    }

                                } else if (SHMem.cmd.equals("NOTIALLCALLEND")) {
                                    // Resets every sub-device: the RESET_CALL_STATUS frame is sent
                                    // unconditionally, then the local list and ownership are
                                    // cleared and the not-busy notice is broadcast.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_NOTIALLCALLEND");

                                    cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_RESET_CALL_STATUS);
                                    cmd_pk[2] = 0x01;
                                    WriteCMD(cmd_pk);
                                    SHMem.retVal = "SUCCESS;0";
                                    DeviceLog(TAG + " CMD_NOTIALLCALLEND " + ToByteString(cmd_pk, cmd_pk.length));

                                    clearSubDevInfo();
                                } else if (SHMem.cmd.equals("REQUESTVERSION")) {
                                    // cmd_inst[0] is the target device type; the version itself
                                    // comes back later as a 0x0F frame through ProcCMD, not in
                                    // retVal.
                                    if (DEBUG) Log.d(TAG, "define.APICMD_REQUESTVERSION");

                                    cmd_pk = GetDefaultCMD(SUB_PHONE_COMMAND_REQUEST_VERSION);
                                    cmd_pk[1] = SHMem.cmd_inst[0];
                                    cmd_pk[2] = 0x01;
                                    WriteCMD(cmd_pk);
                                    SHMem.retVal = "SUCCESS;0";
                                    DeviceLog(TAG + " CMD_REQUESTVERSION " + ToByteString(cmd_pk, cmd_pk.length));
                                }
                                else if(SHMem.cmd.equals("ALLOWCONNECT")){
                                    // ALLOWCONNECT succeeds without writing anything to the port.
                                    SHMem.retVal = "SUCCESS;0";
                                }
                                else if(SHMem.cmd.equals("REGREMOCON")){
                                    // The returned text only tells whether the registration frame
                                    // could be built and written; the remote's acceptance arrives
                                    // later as a 0xC0 frame.
                                    Log.i(TAG, "[APICMD_REGREMOCON]");
                                    SHMem.retVal = RegRemocon();
                                }
                                else if (SHMem.cmd.equals("CALLREMOCON")){
                                    // Queues a 0xF3 frame to the wireless device through
                                    // SendCommand; the handler writes it after finishing the
                                    // current message, and retVal reports SUCCESS before that.
                                    DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();
                                    NotiSHmem.Setted = true;
                                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0xF3);
                                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                    NotiSHmem.cmd_inst[2] = 0x01;
                                    NotiSHmem.cmd_inst[4] = 0x00;
                                    NotiSHmem.cmd_inst[5] = 0x00;
                                    SendCommand(NotiSHmem);
                                    SHMem.retVal = "SUCCESS;0";
                                }
                                else if(SHMem.cmd.equals("RETREMOCON")){
                                    // Carries the result of a control the remote asked for, as
                                    // "target:result" where the text SUCCESS means it worked, and
                                    // turns it into the matching reply to the wireless device. The
                                    // gas, door, ventilation and heating branches call
                                    // CheckControlTime before queuing so that at least
                                    // WRITEWAITETIME has passed since the request; an unknown
                                    // target sends nothing.
                                    DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();

                                    String[] Arg = SHMem.StrArg.split(":");

                                    // Reply 0x34 (byte 3 overwrites the type GetDefaultCMD set)
                                    // carries result 1 and the current gas status when the gas
                                    // driver's DevStatus is not -1 and the control succeeded;
                                    // otherwise both data bytes are 0.
                                    if(Arg[0].equals("GASVALVE")){
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x03);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;
                                        NotiSHmem.cmd_inst[3] = 0x34;

                                        if((ServiceMain.gasValve_Controller.DevStatus != -1)
                                                && Arg[1].equals("SUCCESS")){
                                            NotiSHmem.cmd_inst[4] = 0x01;
                                            NotiSHmem.cmd_inst[5] = GasValve_Controller.GetGasStatus();
                                        }
                                        else{
                                            NotiSHmem.cmd_inst[4] = 0x00;
                                            NotiSHmem.cmd_inst[5] = 0x00;
                                        }
                                        CheckControlTime();
                                        SendCommand(NotiSHmem);
                                    }
                                    else if(Arg[0].equals("DLOCK") || Arg[0].equals("IGW200D")){
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;
                                        NotiSHmem.cmd_inst[4] = Arg[1].equals("SUCCESS") ? (byte)0x01 : 0x00;
                                        NotiSHmem.cmd_inst[5] = 0x00;
                                        CheckControlTime();
                                        SendCommand(NotiSHmem);
                                        // A successful opening is also stored in the access
                                        // database under REMOCON, after the reply has been queued.
                                        if(Arg[1].equals("SUCCESS")){
                                        Log.i(TAG, "========================");
                                        Log.i(TAG, "Remocon Door Open");
                                        Log.i(TAG, "========================");
                                        WallpadAccessData WpadAccessData = new WallpadAccessData(ServiceMain.svcContext);
                                        int Ret = WpadAccessData.Insert("REMOCON", null);
                                        WpadAccessData.closeDB();
                                        Log.d(TAG, "WpadAccessData.Insert(REMOCON) - ret:" + Ret);
                                        }
                                    }
                                    else if(Arg[0].equals("VENTILATION")){
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x64);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;
                                        NotiSHmem.cmd_inst[3] = 0x64;
                                        if((ServiceMain.ventilation_Controller.GetPollingStatus() == true) && Arg[1].equals("SUCCESS")){
                                            NotiSHmem.cmd_inst[4] = 0x01;
                                            NotiSHmem.cmd_inst[5] = 0x00;
                                            NotiSHmem.cmd_inst[6] = VentilCTR;

                                            // Model 11100 echoes the requested value; other models
                                            // read the value back from the ventilation driver for
                                            // selectors 0, 1 and 3, and any other selector leaves
                                            // byte 7 at 0.
                                            if(mModelType == 11100){
                                                NotiSHmem.cmd_inst[7] = VentilKind;
                                            }
                                            else{
                                                if(VentilCTR == 0){
                                                    NotiSHmem.cmd_inst[7] = ServiceMain.ventilation_Controller.GetOnOff();
                                                }
                                                else if(VentilCTR == 1){
                                                    NotiSHmem.cmd_inst[7] = ServiceMain.ventilation_Controller.GetWind();
                                                }
                                                else if(VentilCTR == 3){
                                                    NotiSHmem.cmd_inst[7] = ServiceMain.ventilation_Controller.GetTimer();
                                                }
                                            }
                                        }
                                        else{
                                            NotiSHmem.cmd_inst[4] = 0x00;
                                            NotiSHmem.cmd_inst[5] = 0x00;
                                        }
                                        CheckControlTime();
                                        SendCommand(NotiSHmem);
                                    }
                                    else if(Arg[0].equals("LIGHT") || Arg[0].equals("MULTISW")){
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;
                                        NotiSHmem.cmd_inst[3] = 0x74;

                                        byte[] LightStatus = GetLightStatus();

                                        NotiSHmem.cmd_inst[4] = LightStatus[0];
                                        NotiSHmem.cmd_inst[5] = LightStatus[1];

                                        Sleep(100);
                                        SendCommand(NotiSHmem);
                                    }
                                    else if((Arg[0].equals("HEATINGV1")) || (Arg[0].equals("HEATINGV2"))){
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x44);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;

                                        if(TemperRoomIdx > 0){
                                            try{

                                                if(ServiceMain.heatingV1_Controller.Doing){
                                                    if((TemperRoomIdx < 1) || (TemperRoomIdx > ServiceMain.heatingV1_Controller.GetRoomCount())){
                                                        NotiSHmem.cmd_inst[4] = 0x00;
                                                        NotiSHmem.cmd_inst[5] = 0x00;
                                                        NotiSHmem.cmd_inst[6] = 0x00;
                                                        NotiSHmem.cmd_inst[7] = 0x00;
                                                    }
                                                    else{
                                                        NotiSHmem.cmd_inst[4] = 0x01;
                                                        NotiSHmem.cmd_inst[5] = TemperRoomIdx;
                                                        // Drivers index rooms from 0 while frames count from
                                                        // 1, so room 3 on the wire reads driver index 2.
                                                        byte Room = (byte)(TemperRoomIdx -1);
                                                        byte ModeValue = ServiceMain.heatingV1_Controller.GetRoomMode(Room);
                                                        byte Current = ServiceMain.heatingV1_Controller.GetRoomNowTemp(Room);
                                                        byte Target = ServiceMain.heatingV1_Controller.GetRoomSetTemp(Room);

                                                        // 최상위 bit는 강제 on/off bit임
                                                        NotiSHmem.cmd_inst[6] = Target;

                                                        // For the V1 driver a mode value above 1 sets bit 7;
                                                        // e.g. target 22 (0x16) with mode 2 is sent as 0x96,
                                                        // and with mode 1 as 0x16.
                                                        if(ModeValue > 1){
                                                            NotiSHmem.cmd_inst[6] |= 0x80;
                                                        }

                                                        NotiSHmem.cmd_inst[7] = Current;
                                                    }
                                                }
                                                else if(ServiceMain.heatingV2_Controller.Doing){
                                                    if((TemperRoomIdx < 1) || (TemperRoomIdx > ServiceMain.heatingV2_Controller.GetRoomCount())){
                                                        NotiSHmem.cmd_inst[4] = 0x00;
                                                        NotiSHmem.cmd_inst[5] = 0x00;
                                                        NotiSHmem.cmd_inst[6] = 0x00;
                                                        NotiSHmem.cmd_inst[7] = 0x00;
                                                    }
                                                    else{
                                                        NotiSHmem.cmd_inst[4] = 0x01;
                                                        NotiSHmem.cmd_inst[5] = TemperRoomIdx;
                                                        byte Room = (byte)(TemperRoomIdx -1);
                                                        byte ModeValue = ServiceMain.heatingV2_Controller.GetRoomMode(Room);
                                                        byte Current = ServiceMain.heatingV2_Controller.GetRoomNowTemp(Room);
                                                        byte Target = ServiceMain.heatingV2_Controller.GetRoomSetTemp(Room);

                                                        NotiSHmem.cmd_inst[6] = Target;
                                                        // The V2 driver decides bit 7 through
                                                        // DataClasses.HeatingV2.MODE.GetOnOff instead of a
                                                        // numeric comparison.
                                                        if(DataClasses.HeatingV2.MODE.GetOnOff(ModeValue)){
                                                            NotiSHmem.cmd_inst[6] |= 0x80;
                                                        }
                                                        NotiSHmem.cmd_inst[7] = Current;
                                                    }
                                                }
                                                else{
                                                    NotiSHmem.cmd_inst[4] = 0x00;
                                                    NotiSHmem.cmd_inst[5] = 0x00;
                                                    NotiSHmem.cmd_inst[6] = 0x00;
                                                    NotiSHmem.cmd_inst[7] = 0x00;
                                                }
                                            }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00; NotiSHmem.cmd_inst[6] = 0x00; NotiSHmem.cmd_inst[7] = 0x00;
                                            }catch(Exception e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00; NotiSHmem.cmd_inst[6] = 0x00; NotiSHmem.cmd_inst[7] = 0x00;}
                                        }

                                        CheckControlTime();
                                        SendCommand(NotiSHmem);
                                    }
                                }
                                else if(SHMem.cmd.equals("REQ_VER")){
                                    // REQ_VER answers from the cached version fields without
                                    // touching the port.
                                    SHMem.retVal = GetVersionList();
                                }
                                else{
                                    // Any command not listed above fails with FAIL;-1.
                                    SHMem.retVal = "FAIL;-1";
                                }
                                // Wakes the thread blocked in processSubCallNoti, if any; retVal
                                // must already be set because that thread reads it as soon as wait
                                // returns.
                                SHMem.notify();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Every message, port and forwarding messages included, is followed by a pause of
                // devSleepTime, which also delays frames queued behind it.
                Sleep(devSleepTime);
            }
        };
        Looper.loop();
    }

    /**
     * Builds and writes the 50-byte registration frame that tells the wireless remote which
     * devices the wallpad has: header 02 07 01 0C, byte 4 feature bits, bytes 5 to 7 counts, then
     * 16 energy, 8 heating, 8 light and 8 air-conditioner bytes with 0xAA in unused slots, then
     * check byte and 0x03. Any exception, such as an empty settings array, returns FAIL;-1 without
     * writing.
     */
    private String RegRemocon(){
        Log.d(TAG, "[RegRemocon] Start !!!");

        try{
            byte[] PayLoadMSG = new byte[50];
            // Table indexed by a 1-based room index minus one; its bytes fill the energy and
            // heating room slots below, so a room index of 0 or above the table length throws and
            // the whole registration fails.
            byte[] ConfigStr = new byte[] {
                    0x0b,0x22,0x25,0x26,0x27,0x28,0x29,0x2a,0x2b,0x2c,
                    0x35,0x36,0x37,0x39,0x3c,0x3f,0x43,0x5c,0x62,0x63,
                    0x64,0x65,0x66,0x67,0x68,0x69,0x6a,0x6b,0x6c,0x6d,
                    0x6e,0x6f,0x70,0x71,0x72
            };

            for(int i =0;i<50;i++){
                PayLoadMSG[i] = 0x00;
            }

            PayLoadMSG[0] = 0x02;
            PayLoadMSG[1] = 0x07;
            PayLoadMSG[2] = 0x01;
            PayLoadMSG[3] = 0x0c;

            WallpadDeviceSet WallpadDevice = new WallpadDeviceSet(ServiceMain.svcContext);
            boolean isUseEnergy = false;

            // Energy meters are considered only on model 11100; on other models isUseEnergy stays
            // false and the energy slots are all 0xAA.
            if(mModelType == 11100){
                if(WallpadDevice.Get_Energy_Devices_Info() == 0x01){
                    isUseEnergy = true;
                }
            }

            boolean isUseGas = (WallpadDevice.Get_GAS_Info() == 0x01);
            boolean isUseTemper = (WallpadDevice.Get_Temper_Info() == 0x01);
            // The door-lock, curtain and ventilation settings are arrays whose first element is
            // the in-use flag.
            boolean isUseDoorLock = (WallpadDevice.Get_DoorLock_Info()[0] == 0x01);
            boolean isUseCurtain = (WallpadDevice.Get_CURTAIN_Info()[0] == 0x01);
            boolean isUseVentilation = (WallpadDevice.Get_Ventil_Info()[0] == 0x01);
            int[] LightInfo = WallpadDevice.Get_Light_info();
            boolean isUseLight = (LightInfo[0] == 0x01);
            boolean isUseAirContional = (WallpadDevice.Get_AirCON_Info() == 0x01);
            boolean isUseEachRoom = (WallpadDevice.GetEachRoomNameInfo());

            // The settings database is closed before the status database is opened for room
            // indexes.
            WallpadDevice.closeDB();

            int[] RoomNameArray = null;
            int[] HeatingRoomArray = null;
            int[] LightRoomArray = null;

            // Room indexes are needed only for energy or heating slots; with per-room names they
            // are read per device kind (light for energy meters, heating for heating rooms),
            // otherwise one shared list serves both.
            if(isUseEnergy || isUseTemper){
                WallpadStatusData wStatusData = new WallpadStatusData(ServiceMain.svcContext);

                if(isUseEachRoom == true){
                    LightRoomArray = wStatusData.GetDevRoomIdx("light");
                    HeatingRoomArray = wStatusData.GetDevRoomIdx("heating");
                }
                else{
                    RoomNameArray = wStatusData.GetDevRoomIdx();
                }

                wStatusData.closeDB();
            }

            byte HeatingRoomCnt = 0;
            byte LightCnt = 0;
            byte EnergyMeterCnt = 0;

            // LightInfo[2] holds the light count and LightInfo[1] the light driver kind, 11 or 12,
            // the same kinds GetLightStatus distinguishes.
            if(isUseLight) LightCnt = (byte) LightInfo[2];

            if(isUseEnergy == true) EnergyMeterCnt = ServiceMain.energyMeter_Controller.GetDeviceCnt();

            if(isUseTemper){
                try{
                    if(ServiceMain.heatingV1_Controller.Doing){
                        HeatingRoomCnt = ServiceMain.heatingV1_Controller.GetRoomCount();
                    }
                    else if(ServiceMain.heatingV2_Controller.Doing){
                        HeatingRoomCnt = ServiceMain.heatingV2_Controller.GetRoomCount();
                    }
                }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e);}catch(Exception e){LogUtil.errorLogInfo("", TAG, e);}
            }

            // Byte 4 bits from high to low: energy, gas, heating, door lock, curtain, ventilation,
            // light, air conditioner; e.g. gas, heating and lights give 0x40 | 0x20 | 0x02 = 0x62.
            if(isUseEnergy == true)        PayLoadMSG[4] |= 0x80;
            if(isUseGas == true)            PayLoadMSG[4] |= 0x40;
            if(isUseTemper == true)        PayLoadMSG[4] |= 0x20;
            if(isUseDoorLock == true)      PayLoadMSG[4] |= 0x10;
            if(isUseCurtain == true)       PayLoadMSG[4] |= 0x08;
            if(isUseVentilation == true)   PayLoadMSG[4] |= 0x04;
            if(isUseLight == true)           PayLoadMSG[4] |= 0x02;
            if(isUseAirContional == true)  PayLoadMSG[4] |= 0x01;

            // Energy meter count sits in the high nibble, e.g. 3 meters give 0x30; other models
            // leave byte 5 at 0.
            if(mModelType == 11100){
                if(isUseEnergy)
                    PayLoadMSG[5] = (byte)(((byte)(EnergyMeterCnt << 0x04)) & 0xF0);
                else
                    PayLoadMSG[5] = 0x00;
            }

            // Light count: model 11100 uses the stored count, other models use it for driver kind
            // 11, ask the multi-switch driver for layer 0 for kind 12, and report 0 for any other
            // kind.
            if(isUseLight){
                if(mModelType == 11100){
                    PayLoadMSG[6] = LightCnt;
                }
                else
                {
                    try{
                        if(LightInfo[1] == 11){
                            PayLoadMSG[6] = LightCnt;
                        }
                        else if(LightInfo[1] == 12){
                            PayLoadMSG[6] = ServiceMain.multiSwitch_Controller.getLightCnt((byte) 0);
                        }
                        else{
                            PayLoadMSG[6] = 0x00;
                        }
                    }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e);}catch(Exception e){LogUtil.errorLogInfo("", TAG, e);PayLoadMSG[6] = 0x00;}
                }
            }

            if(isUseTemper) PayLoadMSG[7] = HeatingRoomCnt;

            // The variable part starts at byte 8 and each section below always writes a fixed
            // number of bytes (16, 8, 8, 8), so the counter reaches 48 for the check byte and 49
            // for ETX, the last index of the 50-byte array.
            int iPayLoadCounter = 8;

            // Eight energy slots of two bytes each: a room code from ConfigStr, then the light
            // count in the high nibble with the outlet count capped at 2 in the low nibble, e.g. 3
            // lights and 5 outlets give 0x32. Slots from EnergyMeterCnt onward are 0xAA 0xAA.
            if(isUseEnergy){
                for(byte i = 0; i < 8; i++){
                    if(i < EnergyMeterCnt){
                        if(isUseEachRoom == true){
                            // With per-room names the energy slots take their room from the light
                            // room list, not from a separate energy list.
                            PayLoadMSG[iPayLoadCounter++] = ConfigStr[LightRoomArray[i] - 1];
                        }
                        else{
                            PayLoadMSG[iPayLoadCounter++] = ConfigStr[RoomNameArray[i] - 1];
                        }

                        byte temp = (byte)(ServiceMain.energyMeter_Controller.GetLightCnt(i) << 4);
                        temp = (byte)(temp & 0xF0);

                        byte IsUseConcent = ServiceMain.energyMeter_Controller.GetConcentCnt(i);

                        if(IsUseConcent > 2){
                            IsUseConcent = 2;
                        }

                        temp |= IsUseConcent;

                        PayLoadMSG[iPayLoadCounter++] = temp;
                    }
                    else{
                        PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                        PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                    }
                }
            }
            else{
                for(int i = 0; i < 16; i++){
                    PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                }
            }

            if(isUseTemper){
                // Eight heating room codes in driver order, 0xAA from HeatingRoomCnt onward.
                for(byte i = 0; i < 8; i++){
                    if(i < HeatingRoomCnt){
                        if(isUseEachRoom == true){
                            PayLoadMSG[iPayLoadCounter++] = ConfigStr[HeatingRoomArray[i] - 1];
                        }
                        else{
                            PayLoadMSG[iPayLoadCounter++] = ConfigStr[RoomNameArray[i] - 1];
                        }
                    }
                    else{
                        PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                    }
                }
            }
            else{
                for(int i = 0; i < 8; i++){
                    PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                }
            }

            if(isUseLight){
                // Light slots number lights from 24 upwards: 3 lights give 24, 25, 26 and then
                // five 0xAA bytes.
                for(byte i = 0; i < 8; i++){
                    if(i < LightCnt){
                        PayLoadMSG[iPayLoadCounter++] = (byte)(i + 24);
                    }
                    else{
                        PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                    }
                }
            }
            else{
                for(int i = 0; i < 8; i++){
                    PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                }
            }

            // Air-conditioner slots are 0xAA in both branches, so only the feature bit in byte 4
            // reports that device.
            if(isUseAirContional){
                for(int i = 0; i < 8; i++){
                    PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                }
            }
            else{
                for(int i = 0; i < 8; i++){
                    PayLoadMSG[iPayLoadCounter++] = (byte)0xaa;
                }
            }

            // Placeholder at index 48; WriteCMD overwrites byte length-2 with the XOR of bytes 3
            // to 47.
            PayLoadMSG[iPayLoadCounter++] = 0x00; // check
            PayLoadMSG[iPayLoadCounter++] = 0x03;

            // Set before the write so a 0xC0 reply that reaches the receiver thread right after
            // the write is not ignored.
            WAIT_REMOTECON_REG = true;
            WriteCMD(PayLoadMSG);

        }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); return "FAIL;-1";}catch(Exception e){Log.e(TAG, "[RegRemocon] All Round - Exception Error");LogUtil.errorLogInfo("", TAG, e); return "FAIL;-1";}

        Log.d(TAG, "[RegRemocon] End !!!");
        return "SUCCESS;0";
    }

    /**
     * Returns {in use, on/off bits} for the remote's light replies; both stay 0 when no light
     * driver is available or anything throws. Model 11100 reads six light flags into the BIT_ARRAY
     * bits for indexes 0 to 5 and the two program flags into indexes 6 and 7; other models take
     * one bit per light from driver kind 11 or 12.
     */
    private byte[] GetLightStatus(){
        // byte_0 : 사용여부
        // byte_1 : 상태정보

        byte[] ReturnData = new byte[]{0x00, 0x00};

        try{
            if(mModelType == 11100){
                ReturnData[0] = 0x01;

                byte Values = 0x00;

                boolean[] LightStatus = IntLight_Controller.LightStatus;

                for(int i = 0; i < 6; i++){
                    if(LightStatus[i]){
                        Values |= BIT_ARRAY[i];
                    }
                }

                boolean[] ProgramLightStatus = IntLight_Controller.ProgramLightStatus;

                for(int i = 0; i < 2; i++){
                    if(ProgramLightStatus[i]){
                        Values |= BIT_ARRAY[6 + i];
                    }
                }
                ReturnData[1] = Values;
            }
            else
            {
                // The driver kind comes from the preloaded settings data rather than a fresh
                // database read.
                int[] LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;

                if(LightInfo[1] == 11){
                    if(ServiceMain.light_Controller != null){
                        ReturnData[0] = 0x01;

                        int LightCnt = ServiceMain.light_Controller.Get_LightCount();
                        boolean[] LightOnOffArray = ServiceMain.light_Controller.Get_OnOff();

                        for(int i = 0; i < LightCnt; i++){
                            if(LightOnOffArray[i]){
                                ReturnData[1] |= BIT_ARRAY[i];
                            }
                        }

                        // Bits 0x40 and 0x80 mirror lights 1 and 2, the same lights that program
                        // commands 0x21 and 0x22 act on in case 0x73 for these models.
                        if(LightOnOffArray[0]){
                            ReturnData[1] |= 0x40;
                        }

                        if(LightOnOffArray[1]){
                            ReturnData[1] |= (byte)0x80;
                        }
                    }
                }
                else if(LightInfo[1] == 12){
                    if(ServiceMain.multiSwitch_Controller != null){
                        ReturnData[0] = 0x01;
                        byte LightCount = ServiceMain.multiSwitch_Controller.getLightCnt((byte) 0);
                        for(int i = 0; i < LightCount; i++){
                            if(ServiceMain.multiSwitch_Controller.getLightPower((byte) 0, (byte) i)){
                                ReturnData[1] |= BIT_ARRAY[i];
                            }
                        }

                        if(ServiceMain.multiSwitch_Controller.getLightPower((byte) 0, (byte) 0)){
                            ReturnData[1] |= 0x40;
                        }

                        if(ServiceMain.multiSwitch_Controller.getLightPower((byte) 0, (byte) 1)){
                            ReturnData[1] |= (byte)0x80;
                        }
                    }
                }
            }
        }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); ReturnData[0] = 0x00; ReturnData[1] = 0x00;
        }catch(Exception e){Log.e(TAG, "[GetLightStatus] Exception Error !!!");LogUtil.errorLogInfo("", TAG, e); ReturnData[0] = 0x00; ReturnData[1] = 0x00;}

        return ReturnData;
    }

    /**
     * Returns {in use, light bits, outlet bits} for 0-based meter DevIdx, with outlets capped at
     * 2. Bit 7 of each status byte is set when every counted item is on, which also holds for a
     * count of zero. On any exception all three bytes are 0.
     */
    private byte[] GetEnergyMeter(int DevIdx){
        byte[] ReturnData = new byte[]{0x00, 0x00, 0x00};
        // [0] 사용여부
        // [1] 조명 상태
        // [2] 콘센트 상태
        try{
            ReturnData[0] = 0x01;

            byte CntLight = ServiceMain.energyMeter_Controller.GetLightCnt(DevIdx);

            byte buff = 0x00;
            byte ActiveCnt = 0;

            for(byte i = 0; i < CntLight; i++){
                if(ServiceMain.energyMeter_Controller.GetLightOnOff(DevIdx, i)){
                    buff |= BIT_ARRAY[i]; ActiveCnt++;
                }
            }

            ReturnData[1] = buff;

            // E.g. 2 lights, both on: ActiveCnt equals CntLight, so the byte is BIT_ARRAY[0] |
            // BIT_ARRAY[1] | 0x80; with one of them off 0x80 stays clear.
            if(CntLight == ActiveCnt){
                ReturnData[1] |= (byte)0x80;
            }

            CntLight = ServiceMain.energyMeter_Controller.GetConcentCnt(DevIdx);

            if(CntLight > 2) CntLight = 2;

            buff = 0x00;
            ActiveCnt = 0;

            for(byte i = 0; i < CntLight; i++){
                if(ServiceMain.energyMeter_Controller.GetConcentOnOff(DevIdx, i)){
                    buff |= BIT_ARRAY[i]; ActiveCnt++;
                }
            }

            ReturnData[2] = buff;

            if(CntLight == ActiveCnt){
                ReturnData[2] |= (byte)0x80;
            }
        }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); ReturnData[0] = (byte) 0x00; ReturnData[1] = (byte) 0x00; ReturnData[2] = (byte) 0x00;
        }catch(Exception e){Log.e(TAG, "[GetEnergyMeter] Exception Error !!!"); LogUtil.errorLogInfo("", TAG, e); ReturnData[0] = (byte) 0x00; ReturnData[1] = (byte) 0x00; ReturnData[2] = (byte) 0x00;}

        return ReturnData;
    }

    /**
     * Broadcasts CALL_NOTIFICATION with MESSAGE (CALL_CONNECTED, CALL_ENDED or DOOR_OPEN in this
     * class) and the device and call type widened to int, so receivers read them with getIntExtra.
     */
    private void SendBR(int BRD, byte deviceID, byte CallType)
    {
        Intent intent = new Intent();
        intent.setAction("CALL_NOTIFICATION");
        intent.putExtra("MESSAGE", BRD);
        intent.putExtra("DEVICEID", (int)deviceID);
        intent.putExtra("CALLTYPE", (int)CallType);

        ServiceMain.svcContext.sendBroadcast(intent);
    }

    /**
     * Version variant: the four data bytes of a 0x0F reply travel in a Bundle under VERSION, with
     * MESSAGE set to REQUEST_VERSION_ACK.
     */
    private void SendBRWithBundle(int BRD, byte[] MSG)
    {
        Intent intent = new Intent();
        intent.setAction("CALL_NOTIFICATION");
        intent.putExtra("MESSAGE", BRD);

        Bundle extras = new Bundle();
        extras.putByteArray("VERSION", MSG);
        intent.putExtras(extras);

        ServiceMain.svcContext.sendBroadcast(intent);
    }

    /**
     * Returns a fresh 10-byte frame: STX 0x02, byte 1 target device, byte 2 sender, byte 3
     * command, bytes 4 to 7 data, byte 8 check byte filled by WriteCMD, byte 9 ETX 0x03. Callers
     * fill the address and data bytes afterwards, and some overwrite byte 3 too.
     */
    private byte[] GetDefaultCMD(byte CMDType){
        return new byte[] {
                0x02, 0x00, 0x00, CMDType, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x03};
    }

    /**
     * MESSAGE values for SendBR; ProcCMD sends CALL_CONNECTED when a sub-device answers and
     * CALL_ENDED when one hangs up.
     */
    public static final int CALL_ENDED = 0x02;
    public static final int CALL_CONNECTED = 0x01;

    private long connectTimeMills = -1;
    private long disconnectTimeMills = -1;

// =========================================================
// call history management
// =========================================================
    public class CallHistoryManager{

        public static final String TABLE_NAME = "callhistory";
        public static final String AUTHORITY = "com.braletor.apps.ic_wallpad.callhistory";

        /**
         * Values stored in the type column of a history row.
         */
        public static final int CALL_TYPE_UNKNOWN = 9;
        public static final int CALL_TYPE_INCOMING = 1;
        public static final int CALL_TYPE_OUTGOING = 2;
        public static final int CALL_TYPE_MISSED = 3;

        public final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);

        /**
         * Column names in the order the COLUMN_DISPLAY_* indexes refer to; addCallHistory and
         * deleteCallHistory take column names from here by index, so the two must stay in step.
         */
        public final String[] CALLHISTORY_PROJECTION = {"_id", "date", "location", "number", "type", "time", "new", "callhandle"};
        public static final int COLUMN_DISPLAY_ID = 0;
        public static final int COLUMN_DISPLAY_DATE = 1;
        public static final int COLUMN_DISPLAY_LOCATION = 2;
        public static final int COLUMN_DISPLAY_NUMBER = 3;
        public static final int COLUMN_DISPLAY_TYPE = 4;
        public static final int COLUMN_DISPLAY_TIME = 5;
        public static final int COLUMN_DISPLAY_NEW = 6;
        public static final int COLUMN_DISPLAY_HANDLE = 7;

        /**
         * Stored in the location column; the named ones reuse the FRAG_* menu values, e.g.
         * LOCATION_DOOR is 10.
         */
        public static final int LOCATION_UNKNOWN = 99;
        public static final int LOCATION_DOOR = FRAG_DOOR;
        public static final int LOCATION_LOBBY = FRAG_LOBBY;
        public static final int LOCATION_GUARD = FRAG_GUARD;
        public static final int LOCATION_NEI = FRAG_NEI;
        public static final int LOCATION_CALL = FRAG_CALL;

        /**
         * addCallHistory deletes the oldest row before inserting once 200 rows exist, so inserts
         * made through it never grow the table past 200 rows.
         */
        public static final int MAX_RECORD_COUNT = 200;

        private static final String TAG = "CallHistoryManager";

        private final boolean DEBUG = true;

        /**
         * Only one cursor is held at a time; getCursor closes the previous one before querying.
         */
        private Cursor cursor;
        private Context mContext;
        private Handler mHandler;

        public CallHistoryManager(Context context, Handler handler, Object params){
            mContext = context;
            mHandler = handler;
        }

        public Context getContext(){
            return mContext;
        }

        /**
         * Queries CONTENT_URI after closing any cursor still held, so a cursor returned earlier
         * becomes invalid on the next call; ContentResolver.query may return null, which the
         * callers below check only in deleteLastRecord.
         */
        public Cursor getCursor(String[] projection, String where, String[] whereArgs, String sortOrder){
            if(cursor != null) closeCursor();

            return (cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereArgs, sortOrder));
        }

        public Cursor getCursor(){
            return getCursor(CALLHISTORY_PROJECTION, null, null, null);
        }

        public void closeCursor(){
            if(cursor != null){
                cursor.close();
                cursor = null;
            }
        }

        /**
         * Deletes the row with the earliest date. Dates are stored as zero-padded yyyy.MM.dd HH:mm
         * text, so ascending text order is chronological, and LIMIT 1 appended to the sort clause
         * fetches a single row.
         */
        public void deleteLastRecord(){

            getCursor(new String[] {"_id"}, null, null, "date COLLATE LOCALIZED ASC LIMIT 1");

            if(cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) deleteCallHistory(cursor.getInt(cursor.getColumnIndex("_id")));

            closeCursor();
        }


        /**
         * With 200 or more rows (count above 199) one oldest row is removed before the insert;
         * returns the new row's URI from the provider.
         */
        public Uri addCallHistory(ContentValues values){
            if(getCountCallHistoryRecord() > MAX_RECORD_COUNT-1) deleteLastRecord();
            return mContext.getContentResolver().insert(CONTENT_URI, values);
        }

        public int deleteCallHistory(String where){
            return mContext.getContentResolver().delete(CONTENT_URI, where, null);
        }

        /**
         * Builds the where clause "_id = 17" for id 17.
         */
        public int deleteCallHistory(int id){
            return deleteCallHistory(CALLHISTORY_PROJECTION[COLUMN_DISPLAY_ID]+" = "+id);
        }

        public Uri addCallHistory(String strDate, int location, String strNumber, int callType, String strTime){
            ContentValues values = new ContentValues();
            values.put(CALLHISTORY_PROJECTION[COLUMN_DISPLAY_DATE], strDate);
            values.put(CALLHISTORY_PROJECTION[COLUMN_DISPLAY_LOCATION], location);
            values.put(CALLHISTORY_PROJECTION[COLUMN_DISPLAY_NUMBER], strNumber);
            values.put(CALLHISTORY_PROJECTION[COLUMN_DISPLAY_TYPE], callType);
            values.put(CALLHISTORY_PROJECTION[COLUMN_DISPLAY_TIME], strTime);

            return addCallHistory(values);
        }

        /**
         * Counts rows by querying only the _id column and closes that cursor itself.
         */
        public int getCountCallHistoryRecord(){
            Cursor c = getCursor(new String[] {"_id"}, null, null, null);
            int result = c.getCount();
            c.close();
            return result;
        }

        /**
         * Formats a call for storage: the date is startTime as yyyy.MM.dd HH:mm and the duration
         * is endTime - startTime as HHmmss; e.g. 3,725,000 ms becomes 3725 s, 1 h 2 min 5 s,
         * "010205". A startTime of -1 or less means no connected call: the current time is used.
         */
        public Uri addCallHistoryUtil(int location, String strNumber, int callType, long startTime, long endTime){

            Calendar cal = Calendar.getInstance();

            String strDate, strTime;

            if(startTime>-1){
                long callTime = endTime-startTime;

                // The duration truncates to whole seconds, and hours are not capped, so 100 hours
                // prints as "1000000".
                int totalSecond = (int)(callTime/1000);

                cal.setTimeInMillis(startTime);

                // Calendar months count from 0, hence the +1.
                strDate = String.format("%04d.%02d.%02d %02d:%02d",
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH)+1,
                        cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE));

                int hours = totalSecond/3600;
                int leavedSecond = totalSecond % 3600;
                int minutes = leavedSecond / 60;
                int seconds = leavedSecond % 60;

                strTime = String.format("%02d%02d%02d", hours, minutes, seconds);

                if(DEBUG) Log.d(TAG, "callTime "+callTime+"\nhours "+hours+"\nminutes "+minutes+"\nseconds "+seconds);
            }else{
                strDate = String.format("%04d.%02d.%02d %02d:%02d",
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH)+1,
                        cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE));
                // A call that never connected is stored with zero duration.
                strTime = "000000";
            }

            if(DEBUG) Log.d(TAG, "strDate "+strDate+"\nlocation "+location+"\nstrNumber "+strNumber+"\ncallType "+callType+"\nstrTime "+strTime);

            return addCallHistory(strDate, location, strNumber, callType, strTime);
        }
    }

    /**
     * Polls the serial input stream every 10 ms, gathers bytes into a buffer and splits it into
     * 10-byte frames that start with 0x02, end with 0x03 and pass the check byte; each valid frame
     * goes to ProcCMD on this same thread. OffThread ends the loop after its current pass.
     */
    class CMDreceiver extends Thread{
        InputStream mInputStream;
        Handler WorkingHandler;
        boolean Doing = true;

        public CMDreceiver (InputStream s, Handler h){
            mInputStream = s;
            WorkingHandler = h;
        }

        public void OffThread(){
            Doing = false;
        }

        /**
         * Posts raw bytes to the working handler as message 2014.
         */
        private void SendCMD(byte[] InData){
            Message msg = WorkingHandler.obtainMessage();
            msg.obj = InData;
            msg.what = 2014;
            WorkingHandler.sendMessage(msg);
        }

        @Override
        public void run(){
            int bytes = 0;
            long Backtime = 0;
            byte[] buffer = null;

            // Without a stream the thread ends at once and no frame is ever received.
            if(mInputStream == null) return;

            while(Doing){
                try{
                    // available() is polled instead of blocking in read, which lets the loop see
                    // OffThread within about 10 ms.
                    int available = mInputStream.available();

                    if (available > 0){

                        // 이전 수신 후 500ms 이상 지나면 남은 조각 데이터는 버린다
                        if(buffer != null) { if(Math.abs(Backtime-System.currentTimeMillis()) > 500){Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");Log.d(TAG, "delete Merage Data !!!!!!!!");Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");buffer = null;}}
                        // Backtime marks the latest arrival so the next chunk can measure the gap
                        // since it.
                        Backtime =  System.currentTimeMillis();
                        byte[] InData = new byte[available];
                        bytes = mInputStream.read(InData);

                        // A fresh chunk starts the buffer and later chunks are appended, e.g. 4
                        // then 6 bytes make a 10-byte buffer ready for parsing.
                        if(buffer == null)
                        {
                            buffer = new byte[bytes];
                            System.arraycopy(InData, 0, buffer, 0, available);
                        }
                        else
                        {
                            buffer = MergeByteArr(buffer, InData);
                        }

                        // Parsing waits for at least 10 bytes. The scan looks for STX 0x02 and
                        // drops everything before it; with 0xFF 0xFF 0xFF followed by a valid
                        // frame, the three leading bytes are trimmed at i = 3 and the frame is
                        // handled.
                        if(buffer.length >= 10)
                        {
                            for(int i= 0; i < buffer.length; i++)
                            {
                                if(buffer[i] == 0x02)
                                {
                                    buffer = TrimByteArr(buffer, i);

                                    if(buffer.length < 10) break;

                                    if(10 > buffer.length) break;

                                    // Byte 8 must equal the XOR over bytes 3 to 7 and byte 9 must
                                    // be ETX 0x03.
                                    if((buffer[8] == Check_Byte(java.util.Arrays.copyOf(buffer, 10)))
                                            &&(buffer[9] == 0x03))//cmd ok
                                    {
                                        DeviceLog("Read cmd : " + ToByteString(buffer, 10));
                                        byte[] CMD = new byte[10];
                                        System.arraycopy(buffer, 0, CMD, 0, 10);
                                        ProcCMD(CMD);
                                    }
                                    else
                                    {
                                        // A frame that fails the check is still consumed as ten
                                        // bytes below, so parsing resumes ten bytes after that
                                        // 0x02.
                                        Log.d("SERVICETEST", "b Read fault Check Byte: "+ buffer[8] +" : " + buffer[9] +" : "+ Check_Byte(buffer));
                                    }

                                    // Exactly one frame left: clear the buffer so the next chunk
                                    // starts a new one.
                                    if(buffer.length == 10){
                                        buffer = null;
                                        break;
                                    }

                                    // Drops the handled ten bytes and restarts the scan at index 0
                                    // (i becomes 0 after the increment). A remainder under 10
                                    // bytes stays buffered from its 0x02 for the next chunk; bytes
                                    // without any 0x02 also stay until the 500 ms gap discards
                                    // them.
                                    buffer = TrimByteArr(buffer, 10);
                                    i = -1;
                                }
                            }
                        }
                    }
                }catch (IOException e) {LogUtil.errorLogInfo("", TAG, e); }
                // The pause also runs after an IOException, so a failing stream is retried every
                // 10 ms.
                Sleep(10);
            }
        }

        /**
         * Low nibble of the device ID, e.g. 0x27 gives 7.
         */
        private int getDeviceType(byte deviceID){
            int deviceType = 0;

            deviceType = deviceID%16;

            return deviceType;
        }

        /**
         * Broadcasts WALLPAD_NOTIFY with KIND 1037 after the remote has opened a door or lobby
         * door.
         */
        protected void SendDoorOpenBR()
        {
            Intent intent = new Intent();
            intent.setAction("WALLPAD_NOTIFY");
            intent.putExtra("KIND", 1037);

            ServiceMain.svcContext.sendBroadcast(intent);
        }

        /**
         * Handles one validated frame by its command byte 3; byte 2 is the sending device and
         * bytes 4 to 7 the data. Call commands update mSubDeviceList and start the call activity,
         * remote requests are answered through SendCommand and most are ignored while
         * mRemoconActive is false, and unknown commands are dropped. Commands above 0x7F need byte
         * casts in the cases because Java bytes are signed.
         */
        private void ProcCMD(byte[] CMD){
            DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();
            switch(CMD[3]){
                case 0x03: // 통화 연결
                {
                    // A sub-device answers: accepted only while the summed state is incoming or
                    // monitoring and the call type is one of the five known ones; the sender is
                    // marked connected and becomes owner if none was set.
                    if((getCallState() == STATE_CALL_INCOME) || (getCallState() == STATE_DOOR_MONOTORING)){
                        byte CallType = CMD[4];
                        if(CallType == CALL_TYPE_DOOR || CallType == CALL_TYPE_LOBBY || CallType == CALL_TYPE_GUARD
                                || CallType == CALL_TYPE_NEI || CallType == CALL_TYPE_PSTN){
                            SendBR(CALL_CONNECTED, CMD[2], CallType);
                            updateSubDevInfo(STATE_CALL_CONNECT, CMD[2], CallType);
                            SendCallBusyNotify(true);
                        }
                    }
                    break;
                }

                case 0x04: // 통화 종료
                {
                    // A sub-device hangs up: its entry of that type is removed and CALL_ENDED is
                    // broadcast even when no entry matched.
                    byte CallType = CMD[4];
                    updateSubDevInfo(STATE_CALL_IDLE, CMD[2], CallType);
                    SendBR(CALL_ENDED, CMD[2], CallType);
                    break;
                }

                case 0x05: // 현관 모니터링
                {
                    // Monitoring starts only while no call of any type is active, opening the call
                    // activity with FRAG_DOOR and CALL_TYPE_DOOR_MONITORING; otherwise a
                    // NOTICALLREJECT request is queued, which writes the in-use frame to the
                    // current owner.
                    if(getCallState() == STATE_CALL_IDLE){
                        SendCallBusyNotify(true);
                        addSubDevInfo(STATE_DOOR_MONOTORING, CMD[2], CALL_TYPE_DOOR);
                        Bundle callData = new Bundle();
                        callData.putInt(ITEM_CALL_TYPE, CALL_TYPE_DOOR_MONITORING);
                        Intent callIntent = new Intent("com.braletor.apps.ic_wallpad.CallInterface")
                                .putExtra(ITEM_CALL_FROM, FROM_SUB_DEVICE).putExtra(ITEM_MENU_TYPE, FRAG_DOOR).putExtra(ITEM_CALL_DATA, callData);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ServiceMain.svcContext.startActivity(callIntent);
                    }
                    else{
                        SendRejectCallMsg(CMD, CALL_TYPE_DOOR);
                    }
                    break;
                }

                case 0x01: // 경비실 호출
                {
                    // Only guard calls are handled; other call types arriving while idle are
                    // ignored without a reply.
                    if(getCallState() == STATE_CALL_IDLE){
                        byte CallType = CMD[4];
                        if(CallType == CALL_TYPE_GUARD){
                            // BCD 형식의 경비실 번호
                            byte GuardID = CMD[5];
                            // Two BCD digits become decimal text: 0x25 (37) gives tens 2 and units
                            // 37 - 32 = 5, so "25". Bytes from 0x80 up are negative in Java and do
                            // not split this way.
                            int tens = GuardID / 16;
                            String strGuardID = "" + (tens * 10 + (GuardID - tens * 16));
                            Log.d(TAG, "guardID : " + GuardID + " , strGuardID : " + strGuardID);
                            addSubDevInfo(STATE_CALL_OUTGOING, CMD[2], CallType);
                            SendCallBusyNotify(true);
                            Bundle callData = new Bundle();
                            callData.putInt(ITEM_CALL_TYPE, CALL_TYPE_OUTGOING);
                            callData.putString(ITEM_GUARD_ID, strGuardID);
                            Intent callIntent = new Intent("com.braletor.apps.ic_wallpad.CallInterface")
                                    .putExtra(ITEM_CALL_FROM, FROM_SUB_DEVICE).putExtra(ITEM_MENU_TYPE, FRAG_GUARD).putExtra(ITEM_CALL_DATA, callData);
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ServiceMain.svcContext.startActivity(callIntent);
                        }
                    }
                    else{
                        SendRejectCallMsg(CMD, CALL_TYPE_GUARD);
                    }
                    break;
                }

                case 0x08: // 문열림
                {
                    // bOpen tells whether the requested door has a connected, ringing or
                    // monitoring call; for the wireless remote the requested type is not used and
                    // a lobby call takes precedence over a door call.
                    byte DoorType = CMD[4];
                    byte StateDoor = getCallState(CALL_TYPE_DOOR);
                    byte StateLobby = getCallState(CALL_TYPE_LOBBY);
                    boolean bOpen = false;
                    byte OpenCallType = CALL_TYPE_DOOR;

                    if(DoorType == DOOR_TYPE_DOOR){
                        if(StateDoor == STATE_CALL_CONNECT || StateDoor == STATE_CALL_INCOME || StateDoor == STATE_DOOR_MONOTORING){
                            Log.i(TAG, "DOOR_TYPE_DOOR - OPEN ###1 (" + String.format("%02X", CMD[2]) + ")");
                            bOpen = true;
                        }
                    }
                    else if(DoorType == DOOR_TYPE_LOBBY
                            && (StateLobby == STATE_CALL_CONNECT || StateLobby == STATE_CALL_INCOME || StateLobby == STATE_DOOR_MONOTORING)){
                        bOpen = true;
                        OpenCallType = CALL_TYPE_LOBBY;
                    }

                    // Remote: an active lobby call acks data 0x02 and broadcasts, an active door
                    // call goes through RemoconOpenDoor, and neither acks 0x06. The remote never
                    // reaches the DOOR_OPEN broadcast below.
                    if(CMD[2] == DEVICE_TYPE_WIRELESS_DEVICE){
                        if(!GetRemoconActive())
                        {
                            break;
                        }

                        boolean LobbyActive = (StateLobby == STATE_CALL_CONNECT || StateLobby == STATE_CALL_INCOME || StateLobby == STATE_DOOR_MONOTORING);
                        boolean DoorActive = (StateDoor == STATE_CALL_CONNECT || StateDoor == STATE_CALL_INCOME || StateDoor == STATE_DOOR_MONOTORING);

                        if(LobbyActive){
                            Sleep(100);
                            NotiSHmem.Setted = true;
                            NotiSHmem.cmd_inst = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                            NotiSHmem.cmd_inst[2] = 0x01;
                            NotiSHmem.cmd_inst[4] = 0x02;
                            NotiSHmem.cmd_inst[5] = 0x00;
                            SendCommand(NotiSHmem);
                            SendDoorOpenBR();
                        }
                        else if(DoorActive){
                            RemoconOpenDoor();
                            SendDoorOpenBR();
                        }
                        else{
                            Sleep(100);
                            NotiSHmem.Setted = true;
                            NotiSHmem.cmd_inst = GetDefaultCMD(SUB_PHONE_COMMAND_OPEN_DOOR_ACK);
                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                            NotiSHmem.cmd_inst[2] = 0x01;
                            NotiSHmem.cmd_inst[4] = 0x06;
                            NotiSHmem.cmd_inst[5] = 0x00;
                            SendCommand(NotiSHmem);
                        }
                        break;
                    }

                    // Other sub-devices only trigger a DOOR_OPEN broadcast naming the door or
                    // lobby call type; nothing is written back to them here.
                    if(bOpen){
                        Log.i(TAG, "DOOR_TYPE_DOOR - OPEN ###2");
                        SendBR(DOOR_OPEN, CMD[2], OpenCallType);
                    }
                    break;
                }

                case 0x0A: // 세대간 통화 호출
                {
                    // A neighbour call is only placed while no call of any type is active;
                    // otherwise the in-use reject is queued as for door monitoring.
                    if(getCallState() == STATE_CALL_IDLE){
                        getDeviceType(CMD[2]);
                        addSubDevInfo(STATE_CALL_OUTGOING, CMD[2], CALL_TYPE_NEI);
                        SendCallBusyNotify(true);

                        // 동/호는 BCD 형식
                        byte Dong1 = CMD[4];
                        byte Dong2 = CMD[5];
                        byte Ho1 = CMD[6];
                        byte Ho2 = CMD[7];
                        // Dong and ho are four BCD digits each: 0x01 0x02 gives 0*1000 + 1*100 +
                        // 0*10 + 2 = 102, and 0x12 0x05 gives 1205.
                        int hDong1 = Dong1 / 16;
                        int hDong2 = Dong2 / 16;
                        int hHo1 = Ho1 / 16;
                        int hHo2 = Ho2 / 16;
                        String strDong = "" + (hDong1 * 1000 + (Dong1 - hDong1 * 16) * 100 + hDong2 * 10 + (Dong2 - hDong2 * 16));
                        String strHo = "" + (hHo1 * 1000 + (Ho1 - hHo1 * 16) * 100 + hHo2 * 10 + (Ho2 - hHo2 * 16));

                        Bundle callData = new Bundle();
                        callData.putInt(ITEM_CALL_TYPE, CALL_TYPE_OUTGOING);
                        callData.putString(ITEM_NEI_DONG_NUMBER, strDong);
                        callData.putString(ITEM_NEI_HO_NUMBER, strHo);
                        Intent callIntent = new Intent("com.braletor.apps.ic_wallpad.CallInterface")
                                .putExtra(ITEM_CALL_FROM, FROM_SUB_DEVICE).putExtra(ITEM_MENU_TYPE, FRAG_NEI).putExtra(ITEM_CALL_DATA, callData);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ServiceMain.svcContext.startActivity(callIntent);
                    }
                    else{
                        SendRejectCallMsg(CMD, CALL_TYPE_NEI);
                    }
                    break;
                }

                case 0x0C: // 시간 요청
                {
                    // Replies 0x0D to the device named in data byte 4 with the local hour, minute
                    // and second; 14:05:09 is sent as 14, 5, 9 in plain binary.
                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x0D);
                    NotiSHmem.cmd_inst[1] = CMD[4];
                    NotiSHmem.cmd_inst[2] = 0x01;
                    Calendar calendar = new GregorianCalendar();
                    NotiSHmem.cmd_inst[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                    NotiSHmem.cmd_inst[5] = (byte) calendar.get(Calendar.MINUTE);
                    NotiSHmem.cmd_inst[6] = (byte) calendar.get(Calendar.SECOND);
                    Sleep(100);
                    SendCommand(NotiSHmem);
                    break;
                }

                case 0x0F: // 버전 응답
                {
                    // The four data bytes are broadcast first, then maker, name and version are
                    // cached for REQ_VER.
                    byte[] VersionData = {CMD[4], CMD[5], CMD[6], CMD[7]};
                    SendBRWithBundle(REQUEST_VERSION_ACK, VersionData);
                    ProcVerInfo(CMD);
                    break;
                }

                // Commands 0x21 and 0x23 are accepted with no action beyond the active check.
                case 0x21:
                    if(!GetRemoconActive())
                    {
                        break;
                    }
                    break;

                case 0x23:
                    if(!GetRemoconActive())
                    {
                        break;
                    }
                    break;

                case (byte)0x81: // 도어락 상태 조회
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // A new DriverInterOpAPI over MainHandler is created for this query. The reply
                    // 0x82 is built inline with target 0x07 and sender 0x01: byte 4 is 1 when the
                    // door-lock status is 0 or more, byte 5 is 1 for statuses 1 and 3, and a
                    // negative status leaves both 0.
                    DriverInterOpAPI dapi = new DriverInterOpAPI(MainHandler);
                    int doorLockStatus = dapi.GetDoorLockStatus();

                    DeviceCtrSHMem SHmem = new DeviceCtrSHMem();
                    SHmem.cmd_inst = new byte[]{0x02, 0x07, 0x01, (byte) 0x82, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};

                    if(doorLockStatus > -1){
                        SHmem.cmd_inst[4] = (byte)0x01;
                        if(doorLockStatus == 1 || doorLockStatus == 3){
                            SHmem.cmd_inst[5] = (byte) (0x01);
                        }
                    }
                    Sleep(100);
                    SendCommand(SHmem);
                    break;
                case (byte)0xB1: // 알람 상태 조회
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Alarm reply 0xB2: byte 4 is always 1 and byte 5 is 1 only when the stored
                    // alarm status is 4.
                    Sleep(100);

                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0xB2);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;
                    NotiSHmem.cmd_inst[4] = 0x01;
                    WallpadStatusData WData = new WallpadStatusData(ServiceMain.svcContext);
                    if(WData.GetAlarmStatus() == 4){
                        NotiSHmem.cmd_inst[5] = 0x01;
                    }
                    else{
                        NotiSHmem.cmd_inst[5] = 0x00;
                    }
                    WData.closeDB();
                    SendCommand(NotiSHmem);
                    break;
                case (byte)0xC0: // 리모콘 등록 응답
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Registration reply: byte 4 of 1 reports status 0xC0 through StatusChanged
                    // and anything else 0xFF; the flag is cleared after the first reply, so
                    // repeats are ignored.
                    if(WAIT_REMOTECON_REG == true){
                        if(CMD[4] == 0x01){
                            StatusChanged((byte) 0xC0);
                        }
                        else{
                            StatusChanged((byte) 0xFF);
                        }

                        WAIT_REMOTECON_REG = false;
                    }
                    break;
                case (byte)0xE0: // 알람 상태 4 설정
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Stores alarm status 4, broadcasts WALLPAD_NOTIFY with KIND 1028, then acks
                    // 0xE1 with byte 4 = 1.
                    Sleep(100);
                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0xE1);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;
                    NotiSHmem.cmd_inst[4] = 0x01;

                    WallpadStatusData wStatusData = new WallpadStatusData(ServiceMain.svcContext);
                    wStatusData.SetAlarmStatus(4);
                    wStatusData.closeDB();

                    Intent intent = new Intent();
                    intent.setAction("WALLPAD_NOTIFY");
                    intent.putExtra("KIND", 1028);
                    ServiceMain.svcContext.sendBroadcast(intent);

                    SendCommand(NotiSHmem);
                    break;
                case (byte)0xF0: // 알람 상태 4 해제
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Clears the alarm only when it is 4, leaving other statuses untouched, yet
                    // always broadcasts KIND 1028 and acks 0xF1 with zero data.
                    Sleep(100);
                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0xF1);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;

                    WallpadStatusData wStatusData2 = new WallpadStatusData(ServiceMain.svcContext);
                    if(wStatusData2.GetAlarmStatus() == 4){
                        wStatusData2.SetAlarmStatus(0x00);
                    }
                    wStatusData2.closeDB();

                    Intent intent2 = new Intent();
                    intent2.setAction("WALLPAD_NOTIFY");
                    intent2.putExtra("KIND", 1028);
                    ServiceMain.svcContext.sendBroadcast(intent2);

                    SendCommand(NotiSHmem);
                    break;
                case (byte)0xA0:
                    // Handled even when the remote feature is off: broadcasts WALLPAD_ALERT with
                    // KIND 4 and acks 0xA1 to the sender with 0xA0 in byte 4.
                    Send_AlertBR(4);

                    DeviceCtrSHMem notiShMem = new DeviceCtrSHMem();
                    notiShMem.Setted = true;
                    notiShMem.cmd_inst = GetDefaultCMD((byte) 0xA1);
                    notiShMem.cmd_inst[1] = CMD[2];
                    notiShMem.cmd_inst[2] = 0x01;
                    notiShMem.cmd_inst[4] = (byte) 0xa0;

                    Sleep(100);
                    SendCommand(notiShMem);
                    break;
                case 0x33: // 가스밸브 차단명령 처리
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Asks the gas driver to close; no frame is written here. The stamp makes the
                    // later RETREMOCON GASVALVE reply wait out WRITEWAITETIME.
                    setControlstartTime();
                    driverInterOpAPI.Gas_SetClose(2002);
                    break;
                case 0x41: // 난방 상태 조회
                {
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x42);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;

                    // Byte 4 is the 1-based room; 0 or a byte above 0x7F skips the lookup and the
                    // 0x42 reply carries zero data. Otherwise byte 5 is the room, byte 6 the
                    // target with bit 7 from the mode, byte 7 the current temperature, as in the
                    // RETREMOCON heating reply.
                    if(CMD[4] > 0){
                        try{
                            if(ServiceMain.heatingV1_Controller.Doing){
                                if((CMD[4] < 1) || (CMD[4] > ServiceMain.heatingV1_Controller.GetRoomCount())){
                                    NotiSHmem.cmd_inst[4] = 0x00;
                                    NotiSHmem.cmd_inst[5] = 0x00;
                                    NotiSHmem.cmd_inst[6] = 0x00;
                                    NotiSHmem.cmd_inst[7] = 0x00;
                                }
                                else{
                                    NotiSHmem.cmd_inst[4] = 0x01;
                                    NotiSHmem.cmd_inst[5] = CMD[4];
                                    byte Room = (byte)(CMD[4] - 1);
                                    byte ModeValue = ServiceMain.heatingV1_Controller.GetRoomMode(Room);
                                    byte Current = ServiceMain.heatingV1_Controller.GetRoomNowTemp(Room);
                                    byte Target = ServiceMain.heatingV1_Controller.GetRoomSetTemp(Room);

                                    NotiSHmem.cmd_inst[6] = Target;
                                    if(ModeValue > 1){
                                        NotiSHmem.cmd_inst[6] |= 0x80;
                                    }
                                    NotiSHmem.cmd_inst[7] = Current;
                                }
                            }
                            else if(ServiceMain.heatingV2_Controller.Doing){
                                if((CMD[4] < 1) || (CMD[4] > ServiceMain.heatingV2_Controller.GetRoomCount())){
                                    NotiSHmem.cmd_inst[4] = 0x00;
                                    NotiSHmem.cmd_inst[5] = 0x00;
                                    NotiSHmem.cmd_inst[6] = 0x00;
                                    NotiSHmem.cmd_inst[7] = 0x00;
                                }
                                else{
                                    NotiSHmem.cmd_inst[4] = 0x01;
                                    NotiSHmem.cmd_inst[5] = CMD[4];
                                    byte Room = (byte)(CMD[4] - 1);
                                    byte ModeValue = ServiceMain.heatingV2_Controller.GetRoomMode(Room);
                                    byte Current = ServiceMain.heatingV2_Controller.GetRoomNowTemp(Room);
                                    byte Target = ServiceMain.heatingV2_Controller.GetRoomSetTemp(Room);

                                    NotiSHmem.cmd_inst[6] = Target;
                                    if(DataClasses.HeatingV2.MODE.GetOnOff(ModeValue)){
                                        NotiSHmem.cmd_inst[6] |= 0x80;
                                    }
                                    NotiSHmem.cmd_inst[7] = Current;
                                }
                            }
                            else{
                                NotiSHmem.cmd_inst[4] = 0x00;
                                NotiSHmem.cmd_inst[5] = 0x00;
                                NotiSHmem.cmd_inst[6] = 0x00;
                                NotiSHmem.cmd_inst[7] = 0x00;
                            }
                        }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00; NotiSHmem.cmd_inst[6] = 0x00; NotiSHmem.cmd_inst[7] = 0x00;
                        }catch(Exception e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00; NotiSHmem.cmd_inst[6] = 0x00; NotiSHmem.cmd_inst[7] = 0x00;}
                    }

                    Sleep(100);
                    SendCommand(NotiSHmem);
                    break;
                }

                case (byte)0x31: // 가스밸브 상태 조회
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x03);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;
                    NotiSHmem.cmd_inst[3] = 0x32;

                    // Status is reported only for byte 4 equal to 0 and a gas driver whose
                    // DevStatus is not -1; the reply type is overwritten to 0x32.
                    if((ServiceMain.gasValve_Controller.DevStatus != -1)
                            && (CMD[4] == 0)){
                        NotiSHmem.cmd_inst[4] = 0x01;
                        NotiSHmem.cmd_inst[5] = GasValve_Controller.GetGasStatus();
                    }
                    else{
                        NotiSHmem.cmd_inst[4] = 0x00;
                        NotiSHmem.cmd_inst[5] = 0x00;
                    }

                    Sleep(100);

                    SendCommand(NotiSHmem);
                    break;

                case (byte)0x61: // 환풍기 상태 처리
                    if(!GetRemoconActive())
                    {
                        break;
                    }
                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x62);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;
                    NotiSHmem.cmd_inst[3] = 0x62;

                    // Reply 0x62 carries power, wind and timer when the ventilation poller runs
                    // and byte 4 is 0; otherwise bytes 4 and 5 are 0.
                    if((ServiceMain.ventilation_Controller.GetPollingStatus() == true) && (CMD[4] == 0)){
                        NotiSHmem.cmd_inst[4] = 0x01;
                        NotiSHmem.cmd_inst[5] = ServiceMain.ventilation_Controller.GetOnOff();
                        NotiSHmem.cmd_inst[6] = ServiceMain.ventilation_Controller.GetWind();
                        NotiSHmem.cmd_inst[7] = ServiceMain.ventilation_Controller.GetTimer();
                    }
                    else{
                        NotiSHmem.cmd_inst[4] = 0x00;
                        NotiSHmem.cmd_inst[5] = 0x00;
                    }

                    Sleep(100);
                    SendCommand(NotiSHmem);
                    break;


                case (byte)0x63: // 환풍기 제어
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Byte 5 selects the control (3 timer, 1 wind, 0 power) and byte 6 its value,
                    // both remembered for the RETREMOCON reply. An unknown selector, a negative
                    // byte 4 or no driver API gets an immediate 0x64 reply with zero result.
                    if((CMD[4] >-1) && (GetDrvAPI() != null)){
                        setControlstartTime();

                        if(CMD[5] == 3){
                            VentilCTR = 3;
                            VentilKind = CMD[6];
                            driverInterOpAPI.Ventilation_SetTimer(2002, VentilKind);
                        }
                        else if(CMD[5] == 1){
                            VentilCTR = 1;
                            VentilKind = CMD[6];
                            driverInterOpAPI.Ventilation_SetWind(2002, VentilKind);
                        }
                        else if(CMD[5] == 0){
                            VentilCTR = 0;
                            VentilKind = CMD[6];
                            // Any nonzero value turns the fan on, and switching on is followed by
                            // a wind level 1 request.
                            boolean ONOFF = (VentilKind !=0) ? true : false;
                            driverInterOpAPI.Ventilation_SetOnOff(2002, ONOFF);

                            if(ONOFF == true)
                                driverInterOpAPI.Ventilation_SetWind(2001,(byte)1);
                        }
                        else{
                            NotiSHmem.Setted = true;
                            NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x06);
                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                            NotiSHmem.cmd_inst[2] = 0x01;
                            NotiSHmem.cmd_inst[3] = 0x64;
                            NotiSHmem.cmd_inst[4] = 0x00;
                            NotiSHmem.cmd_inst[5] = 0x00;

                            Sleep(100);
                            SendCommand(NotiSHmem);
                        }
                    }
                    else{
                        NotiSHmem.Setted = true;
                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x06);
                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                        NotiSHmem.cmd_inst[2] = 0x01;
                        NotiSHmem.cmd_inst[3] = 0x64;
                        NotiSHmem.cmd_inst[4] = 0x00;
                        NotiSHmem.cmd_inst[5] = 0x00;

                        Sleep(100);
                        SendCommand(NotiSHmem);
                    }

                    break;

                case (byte)0x71: // 조명 상태 조회
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x03);
                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                    NotiSHmem.cmd_inst[2] = 0x01;
                    NotiSHmem.cmd_inst[3] = 0x72;

                    byte[] LightStatus = GetLightStatus();

                    NotiSHmem.cmd_inst[4] = LightStatus[0];
                    NotiSHmem.cmd_inst[5] = LightStatus[1];

                    Sleep(100);
                    SendCommand(NotiSHmem);
                    break;

                case 0x73: // 원격 ON/OFF, 프로그램 ON/OFF
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Byte 4 is the layer (only 0 accepted), byte 5 the light: 1 to 8, 0xFF for
                    // all, or 0x21 and 0x22 for program commands; byte 6 must be 0 or 1. Any
                    // violation replies 0x74 with zeros.
                    byte LightLayer = CMD[4];
                    byte LightNumber = CMD[5];
                    byte LightOnOff = CMD[6];

                    boolean bError = false;
                    boolean isProgramCMD = false;

                    if(LightLayer != 0){
                        bError = true;
                        Log.w(TAG, "[ProcCMD] CMD:0x73 - Layer. Out Of Range (Layer:"+String.format("0x%02X", LightLayer)+")");
                    }

                    if(LightNumber != (byte)0xFF){
                        if((LightNumber == 0x21) || (LightNumber == 0x22)){
                            isProgramCMD = true;
                        }
                        else{
                            switch(LightNumber){
                                case 0x01:
                                case 0x02:
                                case 0x03:
                                case 0x04:
                                case 0x05:
                                case 0x06:
                                case 0x07:
                                case 0x08:
                                    break;

                                default:
                                    bError = true;
                                    Log.w(TAG, "[ProcCMD] CMD:0x73 - Number. Out Of Range (Number:"+String.format("0x%02X", LightNumber)+")");
                                    break;
                            }
                        }
                    }

                    if((LightOnOff != 0x00) && (LightOnOff != 0x01)){
                        bError = true;
                        Log.w(TAG, "[ProcCMD] CMD:0x73 - OnOff. Out Of Range (OnOff:"+String.format("0x%02X", LightOnOff)+")");
                    }

                    if(bError){
                        NotiSHmem.Setted = true;
                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                        NotiSHmem.cmd_inst[2] = 0x01;
                        NotiSHmem.cmd_inst[3] = 0x74;
                        NotiSHmem.cmd_inst[4] = 0x00;
                        NotiSHmem.cmd_inst[5] = 0x00;

                        Sleep(100);
                        SendCommand(NotiSHmem);
                    }
                    else{
                        // Model 11100 always answers. Program commands toggle program 1 or 2 from
                        // its current flag, ignoring byte 6, and report bit 0x40 or 0x80 when
                        // switched on or zero status when switched off; ordinary lights report
                        // fresh status with the requested bit forced to the commanded value.
                        if(mModelType == 11100){
                            NotiSHmem.Setted = true;
                            NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                            NotiSHmem.cmd_inst[2] = 0x01;
                            NotiSHmem.cmd_inst[3] = 0x74;

                            if(isProgramCMD){
                                try{
                                    NotiSHmem.cmd_inst[4] = 0x00;
                                    NotiSHmem.cmd_inst[5] = 0x00;

                                    boolean[] ProgramLightStatus = IntLight_Controller.ProgramLightStatus;

                                    // Toggle rule: with program 1 currently off the request is
                                    // (0x01, 0x01), with it on (0x01, 0x00); a negative driver
                                    // result leaves the zero status set above.
                                    if(LightNumber == 0x21){
                                        boolean bOnOff = !ProgramLightStatus[0];
                                        int rErr = driverInterOpAPI.setLightProgramControl((byte) 0x01, (byte) ((bOnOff) ? 0x01 : 0x00));

                                        Log.i(TAG, "[ProcCMD] CMD:0x73 - driverInterOpAPI.setLightProgramControl(0x01, "+((bOnOff)?0x01:0x00)+") = "+rErr);

                                        if(rErr >= 0){
                                            byte[] LightStatus_New = GetLightStatus();
                                            NotiSHmem.cmd_inst[4] = LightStatus_New[0];
                                            NotiSHmem.cmd_inst[5] = LightStatus_New[1];
                                            if(bOnOff){
                                                NotiSHmem.cmd_inst[5] |= 0x40;
                                            }
                                            else{
                                                NotiSHmem.cmd_inst[5] = 0x00;
                                            }
                                        }
                                    }
                                    else if(LightNumber == 0x22){
                                        boolean bOnOff = !ProgramLightStatus[1];
                                        int rErr = driverInterOpAPI.setLightProgramControl((byte) 0x02, (byte) ((bOnOff) ? 0x01 : 0x00));

                                        Log.i(TAG, "[ProcCMD] CMD:0x73 - driverInterOpAPI.setLightProgramControl(0x02, "+((bOnOff)?0x01:0x00)+") = "+rErr);

                                        if(rErr >= 0){
                                            byte[] LightStatus_New = GetLightStatus();
                                            NotiSHmem.cmd_inst[4] = LightStatus_New[0];
                                            NotiSHmem.cmd_inst[5] = LightStatus_New[1];
                                            if(bOnOff){
                                                NotiSHmem.cmd_inst[5] |= (byte)0x80;

                                            }
                                            else{
                                                NotiSHmem.cmd_inst[5] = 0x00;
                                            }
                                        }
                                    }
                                }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00;}
                                catch(Exception e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00;}
                            }
                            else{
                                // On model 11100 a failed setLight, unlike the other models, still
                                // answers, with zero status.
                                boolean bOnOff = (LightOnOff != 0x00);

                                try{
                                    int rErr = driverInterOpAPI.setLight(2001, LightNumber, bOnOff);

                                    Log.i(TAG, "[ProcCMD] CMD:0x73 - driverInterOpAPI.setLight("+LightNumber+", "+bOnOff+") = "+rErr);

                                    if(rErr >= 0){
                                        byte[] LightStatus_New = GetLightStatus();
                                        NotiSHmem.cmd_inst[4] = LightStatus_New[0];
                                        NotiSHmem.cmd_inst[5] = LightStatus_New[1];
                                        // 0xFF (all lights) takes the six light bits that GetLightStatus reports
                                        byte LightBits = (LightNumber == (byte)0xFF) ? (byte)0x3F : BIT_ARRAY[LightNumber - 1];
                                        if(bOnOff){
                                            NotiSHmem.cmd_inst[5] |= LightBits;
                                        }
                                        else{
                                            NotiSHmem.cmd_inst[5] &= (byte) ~LightBits;
                                        }
                                    }
                                    else{
                                        NotiSHmem.cmd_inst[4] = 0x00;
                                        NotiSHmem.cmd_inst[5] = 0x00;
                                    }
                                }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00;}
                                catch(Exception e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.cmd_inst[4] = 0x00; NotiSHmem.cmd_inst[5] = 0x00;}
                            }

                            Sleep(100);
                            SendCommand(NotiSHmem);
                        }
                        else
                        {
                            // Other models answer only on failure; a successful setLight writes no
                            // 0x74 frame from this case.
                            int[] LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;

                            try{
                                if(LightInfo[1] == 11){
                                    if(ServiceMain.light_Controller != null){

                                        boolean bError2 = false;
                                        boolean bOnOff = (LightOnOff != 0);

                                        if(isProgramCMD){

                                            // 프로그램 명령은 현재 상태를 확인하여 제어할 조명과 on/off를 정한다
                                            boolean[] OnOffArray = ServiceMain.light_Controller.Get_OnOff();

                                            // Program 0x21: light 1 off turns light 1 on, light 1
                                            // on turns every light off (0xFF); 0x22 does the same
                                            // with light 2.
                                            if(LightNumber == 0x21){
                                                if(!OnOffArray[0]){
                                                    bOnOff = true;
                                                    LightNumber = 0x01;
                                                }
                                                else{
                                                    bOnOff = false;
                                                    LightNumber = (byte)0xFF;
                                                }
                                            }
                                            else if(LightNumber == 0x22){
                                                if(!OnOffArray[1]){
                                                    bOnOff = true;
                                                    LightNumber = 0x02;
                                                }
                                                else{
                                                    bOnOff = false;
                                                    LightNumber = (byte)0xFF;
                                                }
                                            }
                                        }

                                        int rErr = driverInterOpAPI.setLight(2002, LightNumber, bOnOff);

                                        Log.i(TAG, "[ProcCMD] CMD:0x73 - driverInterOpAPI.setLight("+LightNumber+", "+bOnOff+") = "+rErr);

                                        if(rErr < 0){
                                            bError2 = true;
                                        }

                                        if(bError2){
                                            NotiSHmem.Setted = true;
                                            NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                            NotiSHmem.cmd_inst[2] = 0x01;
                                            NotiSHmem.cmd_inst[3] = 0x74;
                                            NotiSHmem.cmd_inst[4] = 0x00;
                                            NotiSHmem.cmd_inst[5] = 0x00;

                                            Sleep(100);
                                            SendCommand(NotiSHmem);
                                        }
                                    }
                                    else{
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;
                                        NotiSHmem.cmd_inst[3] = 0x74;
                                        NotiSHmem.cmd_inst[4] = 0x00;
                                        NotiSHmem.cmd_inst[5] = 0x00;

                                        Sleep(100);
                                        SendCommand(NotiSHmem);
                                    }
                                }
                                else if(LightInfo[1] == 12){
                                    // Same program rule, using layer 0 of the multi-switch driver.
                                    if(ServiceMain.multiSwitch_Controller != null){
                                        boolean bError2 = false;
                                        int rErr = 0;
                                        boolean bOnOff = (LightOnOff != 0);

                                        if(isProgramCMD){

                                            if(LightNumber == 0x21){
                                                if(!ServiceMain.multiSwitch_Controller.getLightPower((byte) 0, (byte) 0)){
                                                    bOnOff = true;
                                                    LightNumber = 0x01;
                                                }
                                                else{
                                                    bOnOff = false;
                                                    LightNumber = (byte)0xFF;
                                                }
                                            }
                                            else if(LightNumber == 0x22){
                                                if(!ServiceMain.multiSwitch_Controller.getLightPower((byte) 0, (byte) 1)){
                                                    bOnOff = true;
                                                    LightNumber = 0x02;
                                                }
                                                else{
                                                    bOnOff = false;
                                                    LightNumber = (byte)0xFF;
                                                }
                                            }
                                        }

                                        rErr = driverInterOpAPI.setLight(2002, LightNumber, bOnOff);
                                        Log.i(TAG, "[ProcCMD] CMD:0x73 - driverInterOpAPI.setLight("+LightNumber+", "+bOnOff+") = "+rErr);

                                        if(rErr < 0){
                                            bError2 = true;
                                        }

                                        if(bError2){
                                            NotiSHmem.Setted = true;
                                            NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                            NotiSHmem.cmd_inst[2] = 0x01;
                                            NotiSHmem.cmd_inst[3] = 0x74;
                                            NotiSHmem.cmd_inst[4] = 0x00;
                                            NotiSHmem.cmd_inst[5] = 0x00;

                                            Sleep(100);
                                            SendCommand(NotiSHmem);
                                        }
                                    }
                                    else{
                                        NotiSHmem.Setted = true;
                                        NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                        NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                        NotiSHmem.cmd_inst[2] = 0x01;
                                        NotiSHmem.cmd_inst[3] = 0x74;
                                        NotiSHmem.cmd_inst[4] = 0x00;
                                        NotiSHmem.cmd_inst[5] = 0x00;

                                        Sleep(100);
                                        SendCommand(NotiSHmem);
                                    }
                                }
                                else{
                                    NotiSHmem.Setted = true;
                                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                    NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                    NotiSHmem.cmd_inst[2] = 0x01;
                                    NotiSHmem.cmd_inst[3] = 0x74;
                                    NotiSHmem.cmd_inst[4] = 0x00;
                                    NotiSHmem.cmd_inst[5] = 0x00;

                                    Sleep(100);
                                    SendCommand(NotiSHmem);
                                }
                            }catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.Setted = true;
                                NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                NotiSHmem.cmd_inst[2] = 0x01;
                                NotiSHmem.cmd_inst[3] = 0x74;
                                NotiSHmem.cmd_inst[4] = 0x00;
                                NotiSHmem.cmd_inst[5] = 0x00;

                                Sleep(100);
                                SendCommand(NotiSHmem);}
                            catch(Exception e){LogUtil.errorLogInfo("", TAG, e); NotiSHmem.Setted = true;
                                NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x74);
                                NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                NotiSHmem.cmd_inst[2] = 0x01;
                                NotiSHmem.cmd_inst[3] = 0x74;
                                NotiSHmem.cmd_inst[4] = 0x00;
                                NotiSHmem.cmd_inst[5] = 0x00;

                                Sleep(100);
                                SendCommand(NotiSHmem);}
                        }
                    }
                    break;

                case 0x43: // 난방 제어
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Byte 4 is the 1-based room; 0 or a byte above 0x7F is ignored without any
                    // reply. The room is kept in TemperRoomIdx for the RETREMOCON heating reply,
                    // and with no heating driver running a 0x44 reply with zeros is sent at once.
                    if((CMD[4] > (byte)0x00)){
                        try
                        {
                            setControlstartTime();
                            // Byte 5 packs the target: bits 0 to 5 whole degrees and bit 6 adds
                            // 0.5, so 0xD5 gives 21 + 0.5 = 21.5 degrees.
                            double TempValue = ((double) (CMD[5] & 0x3f));
                            if((CMD[5] & 0x40) > 0){ TempValue += 0.5; }
                            TemperRoomIdx = CMD[4];

                            if(ServiceMain.heatingV1_Controller.Doing){
                                // Bit 7 set sends 0x01 to the V1 driver and clear sends 0x02; the
                                // V2 driver gets HeatingON or HeatingOFF instead.
                                byte OnOff = (byte)((CMD[5] & 0x80) ==0 ? 0x02 : 0x01);
                                driverInterOpAPI.HeatingV1_SetEachRoomStatus(2002, (byte)(TemperRoomIdx-1), OnOff, TempValue);
                            }
                            else if(ServiceMain.heatingV2_Controller.Doing){
                                byte OnOff = (byte)((CMD[5] & 0x80) ==0 ? DataClasses.HeatingV2.MODE.HeatingOFF : DataClasses.HeatingV2.MODE.HeatingON);
                                driverInterOpAPI.HeatingV2_SetEachRoomStatus(2002, (byte)(TemperRoomIdx-1), OnOff, TempValue);
                            }
                            else
                            {
                                NotiSHmem.Setted = true;
                                NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x44);
                                NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                                NotiSHmem.cmd_inst[2] = 0x01;
                                NotiSHmem.cmd_inst[4] = 0x00;
                                NotiSHmem.cmd_inst[5] = 0x00;
                                NotiSHmem.cmd_inst[6] = 0x00;
                                NotiSHmem.cmd_inst[7] = 0x00;

                                Sleep(100);

                                SendCommand(NotiSHmem);

                                break;
                            }
                        }
                        catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e);

                            NotiSHmem.Setted = true;
                            NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x44);
                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                            NotiSHmem.cmd_inst[2] = 0x01;
                            NotiSHmem.cmd_inst[4] = 0x00;
                            NotiSHmem.cmd_inst[5] = 0x00;
                            NotiSHmem.cmd_inst[6] = 0x00;
                            NotiSHmem.cmd_inst[7] = 0x00;

                            Sleep(100);

                            SendCommand(NotiSHmem);

                            break;}
                        catch(Exception e){Log.e(TAG, "CMD 0x43 [Exception] Error");LogUtil.errorLogInfo("", TAG, e);

                            NotiSHmem.Setted = true;
                            NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x44);
                            NotiSHmem.cmd_inst[1] = DEVICE_TYPE_WIRELESS_DEVICE;
                            NotiSHmem.cmd_inst[2] = 0x01;
                            NotiSHmem.cmd_inst[4] = 0x00;
                            NotiSHmem.cmd_inst[5] = 0x00;
                            NotiSHmem.cmd_inst[6] = 0x00;
                            NotiSHmem.cmd_inst[7] = 0x00;

                            Sleep(100);

                            SendCommand(NotiSHmem);

                            break;}
                    }

                    break;

                case 0x53:
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    // Replies 0x44 with zero data and both address bytes left at 0.
                    NotiSHmem.Setted = true;
                    NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0x44);
                    NotiSHmem.cmd_inst[4] = 0x00;
                    NotiSHmem.cmd_inst[5] = 0x00;
                    SendCommand(NotiSHmem);
                    break;

                case 0x7a: // 에너지미터 조명/콘센트 상태 조회, 회신은 0x7b
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    Log.i(TAG, "[ProcCMD] CMD 0x7A - Get Concent & Light");

                    DeviceCtrSHMem persmem = new DeviceCtrSHMem();
                    persmem.Setted = true;
                    persmem.cmd_inst = GetDefaultCMD((byte) 0x7b);
                    persmem.cmd_inst[1] = 0x07;
                    persmem.cmd_inst[2] = 0x01;
                    persmem.cmd_inst[3] = (byte)0x7b;

                    try{
                        // The low 7 bits of byte 4 are the 1-based meter number, e.g. 0x82 reads
                        // meter 2 (index 1).
                        byte PerDev = (byte)(CMD[4]&0x7f);
                        byte[] Status = GetEnergyMeter(PerDev-1);
                        persmem.cmd_inst[4] = Status[0];
                        persmem.cmd_inst[5] = Status[1];
                        persmem.cmd_inst[6] = Status[2];
                    }
                    catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); persmem.cmd_inst[4] = (byte) 0x00; persmem.cmd_inst[5] = (byte) 0x00; persmem.cmd_inst[6] = (byte) 0x00;}
                    catch(Exception e){LogUtil.errorLogInfo("", TAG, e); persmem.cmd_inst[4] = (byte) 0x00; persmem.cmd_inst[5] = (byte) 0x00; persmem.cmd_inst[6] = (byte) 0x00;}

                    Sleep(100);
                    SendCommand(persmem);
                    break;

                case 0x7c: // 에너지미터 조명/콘센트 제어, 회신은 0x7d
                    if(!GetRemoconActive())
                    {
                        break;
                    }

                    Log.i(TAG, "[ProcCMD] CMD 0x7A - Get Concent & Light");

                    DeviceCtrSHMem pMem2 = new DeviceCtrSHMem();
                    pMem2.Setted = true;
                    pMem2.cmd_inst = GetDefaultCMD((byte) 0x7d);
                    pMem2.cmd_inst[1] = 0x07;
                    pMem2.cmd_inst[2] = 0x01;
                    pMem2.cmd_inst[3] = (byte)0x7d;

                    try{
                        // Byte 5 is the layer (0 lights, 1 outlets), byte 6 the 1-based item or
                        // 0xFF for all, byte 7 on/off with any nonzero meaning on.
                        byte PerDev = (byte)(CMD[4]&0x7f);
                        byte Layer = CMD[5];
                        int Number2 = CMD[6];
                        boolean OnOff = (CMD[7] !=0) ? true : false;

                        // -1(0xFF)은 전체 제어
                        if((Number2 != -1)){
                            // Converted to 0-based; 0xFF arrives as -1 and stays -1 to mean all
                            // items.
                            Number2 = (byte)(Number2 - 1);
                        }

                        // A negative driver result from either call counts as failure and the
                        // reply carries zeros.
                        boolean bError3 = (Layer ==0) ? driverInterOpAPI.setEnergyMeterLightOnOff((byte)(PerDev-1), (byte)Number2, OnOff) < 0 : driverInterOpAPI.setEnergyMeterConcentOnOff((byte)(PerDev-1), (byte)Number2, OnOff) < 0;

                        if(!bError3){
                            int meterNumber = PerDev-1;
                            byte[] Status = GetEnergyMeter(meterNumber);

                            pMem2.cmd_inst[4] = Status[0];
                            pMem2.cmd_inst[5] = Status[1];

                            // The reply patches the status read above with the requested change:
                            // all-on sets one BIT_ARRAY bit per item plus 0x80, all-off clears the
                            // byte, and a single item sets or clears only its own bit.
                            if(Layer ==0){
                                if(Number2 == -1){
                                    if(OnOff){
                                        byte CntLight = ServiceMain.energyMeter_Controller.GetLightCnt((byte)meterNumber);
                                        byte temp = 0;

                                        for(byte ii = 0; ii < CntLight; ii++){
                                            temp |= (BIT_ARRAY[ii]);
                                        }

                                        pMem2.cmd_inst[5] = (byte)(temp | 0x80);
                                    }
                                    else{
                                        pMem2.cmd_inst[5] = 0x00;
                                    }
                                }
                                else{
                                    if(OnOff){
                                        pMem2.cmd_inst[5] |= BIT_ARRAY[Number2];
                                    }
                                    else{
                                        pMem2.cmd_inst[5] &= ~(BIT_ARRAY[Number2]);
                                    }
                                }
                            }

                            pMem2.cmd_inst[6] = Status[2];

                            if(Layer == 1){
                                if(Number2 == -1){
                                    if(OnOff){
                                        byte CntConcent = ServiceMain.energyMeter_Controller.GetConcentCnt((byte) meterNumber);
                                        if(CntConcent > 2) CntConcent = 2;
                                        byte temp = 0;

                                        for(byte zz = 0; zz < CntConcent; zz++){
                                            temp |= BIT_ARRAY[zz];
                                        }

                                        pMem2.cmd_inst[6] = (byte)(temp | 0x80);
                                    }
                                    else{
                                        pMem2.cmd_inst[6] = 0x00;
                                    }
                                }
                                else{
                                    if(OnOff){
                                        pMem2.cmd_inst[6] |= BIT_ARRAY[Number2];
                                    }
                                    else{
                                        pMem2.cmd_inst[6] &= ~(BIT_ARRAY[Number2]);
                                    }
                                }
                            }
                        }
                        else{
                            pMem2.cmd_inst[4] = (byte)0x00;
                            pMem2.cmd_inst[5] = (byte)0x00;
                            pMem2.cmd_inst[6] = (byte)0x00;
                        }
                    }
                    catch(RuntimeException e){LogUtil.errorLogInfo("", TAG, e); pMem2.cmd_inst[4] = (byte)0x00; pMem2.cmd_inst[5] = (byte)0x00; pMem2.cmd_inst[6] = (byte)0x00;}
                    catch(Exception e){LogUtil.errorLogInfo("", TAG, e); pMem2.cmd_inst[4] = (byte)0x00; pMem2.cmd_inst[5] = (byte)0x00; pMem2.cmd_inst[6] = (byte)0x00;}

                    Sleep(100);
                    SendCommand(pMem2);

                    break;
            }//end of switch
        }
    }

    /**
     * Created lazily once MainHandler exists; case 0x63 uses it only as a readiness check before
     * calling driverInterOpAPI.
     */
    DriverInterOpAPI DriverAPI;
    protected DriverInterOpAPI GetDrvAPI(){
        if(DriverAPI == null && MainHandler != null){
            DriverAPI = new DriverInterOpAPI(MainHandler);
        }
        return DriverAPI;
    }

    private boolean mIsBound = false;
    private SubCallEventReceiver mSubCallEventReceiver = new SubCallEventReceiver();
    private int mCallType = 9;

    /**
     * Registers both broadcast receivers on the service context and reads the model type and the
     * remote setting once; unregisterBroadCastReceiver removes only the sub-call receiver.
     * ServiceMain.svcContext must be set before construction.
     */
    public PhoneNRemocon(){
        super();

        registerBroadCastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WALLPAD_NOTIFY");
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBRReceiver, intentFilter);

        // Read once here; mModelType is not changed anywhere else in this class.
        mModelType = Version.getModelType();

        WallpadDeviceSet wdSet = new WallpadDeviceSet(ServiceMain.svcContext);
        int RemoConActiveStatus = wdSet.Get_RemoteCon_Info();
        wdSet.closeDB();

        if(RemoConActiveStatus == 1){
            mRemoconActive = true;
        }
    }

    /**
     * Created on the thread that constructs this object, so its messages run on that thread's
     * Looper. Message 2001 issues two WallPadInterface controls and ends the call through
     * SendCallEndMsg, passing msg.arg1 as the device ID and 0x01 (CALL_TYPE_DOOR) as the call
     * type.
     */
    Handler DoorOFFHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            byte TEMPCALLTYPE = 0;

            if(msg.what == 2001)
            {
                TEMPCALLTYPE = (byte)msg.arg1;

                WallPadInterface WPI = new WallPadInterface();
                WPI.DoControl(0xFE01, 0x0000);
                WPI.DoControl(0xFE0B, 0x0000);

                SendCallEndMsg(TEMPCALLTYPE, (byte) 0x01, false);
            }
        }
    };

    /**
     * KIND 1042 on WALLPAD_NOTIFY queues a 0xA2 frame with target byte 0 and 0xA0 in byte 4; every
     * other kind is ignored.
     */
    BroadcastReceiver mWallPadNotifyBRReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            int Kind = intent.getIntExtra("KIND", 0);
            if(Kind == 1042){
                Log.i("PONE", "Receive mWallPadNotifyBRReceiver " + Kind);
                DeviceCtrSHMem NotiSHmem = new DeviceCtrSHMem();
                NotiSHmem.Setted = true;
                NotiSHmem.cmd_inst = GetDefaultCMD((byte) 0xA2);
                NotiSHmem.cmd_inst[1] = 0x00;
                NotiSHmem.cmd_inst[2] = 0x01;
                NotiSHmem.cmd_inst[4] = (byte) 0xA0;
                Log.e("PONE", "Send Alarm Free BR");
                SendCommand(NotiSHmem);
            }
        }
    };

    /**
     * Entry point for other components: action SUB_CALL_NOTIFICATION with COMMAND naming a
     * DevHandler command and DATA holding its argument bytes. SET_INTERVAL is handled here instead
     * of being forwarded.
     */
    public class SubCallEventReceiver extends BroadcastReceiver{

        private final String TAG = SubCallEventReceiver.class.getSimpleName();
        private final boolean DEBUG = true;

        public static final String SUB_CALL_EVENT_ACTION = "SUB_CALL_NOTIFICATION";
        public static final String SUB_CALL_EVENT_COMMAND = "COMMAND";
        public static final String SUB_CALL_EVENT_DATA = "DATA";

        public static final String SUB_CALL_COMMAND_SET_INTERVAL = "SET_INTERVAL";

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if(DEBUG) Log.d(TAG, "--onReceive() action : "+action);
            if(SUB_CALL_EVENT_ACTION.equals(action)){
                String strCmd = intent.getStringExtra(SUB_CALL_EVENT_COMMAND);
                if(DEBUG) Log.d(TAG, "--onReceive() strCmd : "+strCmd);
                if(strCmd != null){
                    if(SUB_CALL_COMMAND_SET_INTERVAL.equals(strCmd)){
                        // A missing or negative DATA int leaves AddedInterval unchanged.
                        int addedInterval = intent.getIntExtra(SUB_CALL_EVENT_DATA, -1);

                        if(addedInterval > -1){
                            AddedInterval = addedInterval;
                            if(DEBUG) Log.d(TAG, "AddedInterval : "+AddedInterval);
                        }
                    }
                    else{
                        // Bytes are joined with ':', e.g. {2, 0, 0, 0} becomes "2:0:0:0", and
                        // missing or empty data becomes "0".
                        byte[] data = intent.getByteArrayExtra(SUB_CALL_EVENT_DATA);
                        String strArg = "0";
                        if(data != null && data.length >0){
                            for(int i = 0; i<data.length; i++){
                                if(i==0) strArg = ""+data[i];
                                else strArg += ":"+data[i];
                            }
                        }
                        // processSubCallNoti blocks onReceive for up to 3000 ms while DevHandler
                        // works; its returned text is not used here.
                        processSubCallNoti(strCmd, strArg);
                    }
                }//end of null compare
            }
            else if(DEBUG) Log.w(TAG, "Registered for but not handling action "+action);
        }
    }

    /**
     * Sends one request to the DevHandler thread and waits for its answer. Holding the monitor
     * from before sendMessage until wait starts keeps the handler's synchronized block, and its
     * notify, from running first, so the answer cannot be missed.
     */
    private String processSubCallNoti(String strCmd, String data){
        DeviceCtrSHMem SHMem = new DeviceCtrSHMem();

        synchronized (SHMem){

            SHMem.cmd = strCmd;
            SHMem.Setted = true;

            // Commands with text arguments keep data as StrArg, REQ_VER takes none, and the rest
            // expect data to be a single signed byte such as "2", stored as cmd_inst[0].
            if(strCmd.equals("NOTICALLINCOME") || strCmd.equals("ALLOWCONNECT") || strCmd.equals("NOTIOUTGOINGACK") || strCmd.equals("NOTINEIDONGHO") || strCmd.equals("DOOROPENACK") || strCmd.equals("NOTICALLREJECT") || strCmd.equals("RETREMOCON"))
            {
                SHMem.StrArg = data;
            }
            else if(strCmd.equals("REQ_VER") || strCmd.equals("ALLOWCONNECT"))
            {
                SHMem.cmd_inst = null;
            }
            else{
                SHMem.cmd_inst = new byte[]{Byte.parseByte(data)};
            }

            Message msg = DevHandler.obtainMessage();
            msg.what = 2001;
            msg.obj = SHMem;
            DevHandler.sendMessage(msg);

            try{
                // wait releases SHMem's monitor so the handler can enter its synchronized block;
                // it returns on notify or after 3000 ms.
                SHMem.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // No answer within the wait leaves retVal null, reported as FAIL;-111.
        if(SHMem.retVal == null) SHMem.retVal = "FAIL;-111";

        return SHMem.retVal;
    }

    private void unregisterBroadCastReceiver(){
        if(mSubCallEventReceiver != null){
            ServiceMain.svcContext.unregisterReceiver(mSubCallEventReceiver);
        }
    }

    /**
     * Registered with no permission and no scheduler Handler, so onReceive runs on the main
     * thread.
     */
    private void registerBroadCastReceiver(){
        if(DEBUG) Log.d(TAG, "registerBroadCastReceiver() ");
        IntentFilter subCallNotiIntentFilter = new IntentFilter();
        subCallNotiIntentFilter.addAction(SubCallEventReceiver.SUB_CALL_EVENT_ACTION);
        ServiceMain.svcContext.registerReceiver(mSubCallEventReceiver, subCallNotiIntentFilter, null, null);
    }

    /**
     * Ends a call locally: removes the entry of that type at once, queues NOTICALLEND for the
     * handler without waiting, resets the audio mode and broadcasts CALL_ENDED.
     */
    protected void SendCallEndMsg(byte DeviceID, byte Calltype, boolean isOut){
        updateSubDevInfo(STATE_CALL_IDLE, DeviceID, Calltype);
        DeviceCtrSHMem SHMem = new DeviceCtrSHMem();
        Message msg = DevHandler.obtainMessage();
        msg.what = 2001;
        SHMem.cmd = "NOTICALLEND";
        SHMem.Setted = true;
        msg.obj = SHMem;
        DevHandler.sendMessage(msg);

        // The audio mode returns to MODE_NORMAL on the calling thread, before the queued
        // NOTICALLEND has been handled.
        AudioManager audioManager = (AudioManager)ServiceMain.svcContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        Log.e("AudioMode", "setMode(AudioManager.MODE_NORMAL)");

        SendBR(CALL_ENDED, DeviceID, Calltype);
    }

    /**
     * Queues NOTICALLREJECT with StrArg "callType:1", e.g. "5:1" for a neighbour call; nobody
     * waits for its result.
     */
    protected void SendRejectCallMsg(byte[] Data, byte Calltype){
        DeviceCtrSHMem NoticeShMem = new DeviceCtrSHMem();

        Message msg = DevHandler.obtainMessage();
        msg.what = 2001;
        NoticeShMem.cmd = "NOTICALLREJECT";
        NoticeShMem.StrArg = (int) Calltype + ":1";
        NoticeShMem.Setted = true;
        msg.obj = NoticeShMem;
        DevHandler.sendMessage(msg);
    }

    /**
     * Broadcasts WALLPAD_ALERT with the given KIND; ProcCMD uses KIND 4 for command 0xA0.
     */
    private void Send_AlertBR(int MESSAGE)
    {
        Intent intent = new Intent();
        intent.setAction("WALLPAD_ALERT");

        intent.putExtra("KIND", MESSAGE);

        ServiceMain.svcContext.sendBroadcast(intent);
    }

    /**
     * Returns a new array holding byteArr1 followed by byteArr2; neither input is changed.
     */
    protected byte[] MergeByteArr(byte[] byteArr1, byte[] byteArr2)
    {
        byte[] temp1 = new byte[byteArr1.length];
        System.arraycopy(byteArr1, 0, temp1, 0, byteArr1.length);
        byte[] temp2 = new byte[temp1.length + byteArr2.length];
        System.arraycopy(temp1, 0, temp2, 0, temp1.length);
        System.arraycopy(byteArr2, 0, temp2, temp1.length, byteArr2.length);
        return temp2;
    }
    /**
     * Returns the bytes from index zeroStart on, e.g. 12 bytes trimmed at 10 leave 2; a zeroStart
     * equal to the length gives an empty array.
     */
    protected byte[] TrimByteArr(byte[] byteArr1, int zeroStart)
    {
        byte[] temp1 = new byte[byteArr1.length-zeroStart];
        System.arraycopy(byteArr1, zeroStart, temp1, 0, byteArr1.length-zeroStart);

        return temp1;
    }

    /**
     * XOR of bytes 3 through length-3, which for a 10-byte frame are the command and data bytes 3
     * to 7; e.g. 0x82 0x01 0x01 0x00 0x00 gives 0x82. The log prints the stop index, 8 for a
     * 10-byte frame.
     */
    protected byte Check_Byte(byte[] buffer)
    {
        byte check_byte = buffer[3];
        int i;

        for(i = 4; i < (buffer.length-2); i++)
        {
            check_byte = (byte)(buffer[i] ^ check_byte);
        }

        Log.d("LV1", String.format("return Check_Byte %d[%x]", (byte) i, check_byte));
        return check_byte;
    }

    /**
     * Writes one frame to the serial port; returns 0 on success and 0xFF (byte -1) on IOException.
     * mSerialPort must already be set by port message 2002.
     */
    public byte WriteCMD(byte[] CMD)
    {
        OutputStream mOutputStream = mSerialPort.getOutputStream();

        // Changes the caller's array in place; both GetDefaultCMD frames and the 50-byte
        // registration frame get their check byte at index length-2 here.
        CMD[(CMD.length-2)] = Check_Byte(CMD);
        DeviceLog("Write cmd : " + ToByteString(CMD, CMD.length));
        try
        {
            mOutputStream.write(CMD);
        }
        catch (IOException e) { return (byte)0xFF; }

        return 0x00;
    }
}
