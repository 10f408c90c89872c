/*
 * Drives devices on a serial port from its own looper thread: run builds a handler that a
 * port-side SerialHandler drives with numbered messages, calling do_boot once and do_ctr on later
 * polls, and draining queued DeviceCtrSHMem control requests through do_ctrEmm; all three are
 * empty in this class. Requests and replies travel as framed packets, fixed ten-byte or
 * variable-length. Each starts with STX and the device ID, carries a command and sequence byte,
 * and ends with an XOR-and-increment check byte. WriteNReadPacket exchanges them over a stream
 * SerialPort or a SerialPort_LH, chosen by the port type in the boot and control messages.
 * Per-device success/failure counters, a list of broadcast actions, byte converters and a
 * countdown timer wrapper share the instance state.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPort_LH;

import com.braletor.wallpaddevservice.SerialHandler;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DevHandler is only assigned inside run, so the thread must be started before any message can be
 * sent to it.
 */
public class DeviceManager extends Thread {
    private final String TAG = "DeviceManager";
    /**
     * Single-bit masks; BIT7 marks a reply command, since both packet checks expect the response
     * command to equal the request command with this bit set.
     */
    public final byte BIT0 = (byte) 0x01;// 00000001
    public final byte BIT1 = (byte) 0x02;// 00000010
    public final byte BIT2 = (byte) 0x04;// 00000100
    public final byte BIT3 = (byte) 0x08;// 00001000
    public final byte BIT4 = (byte) 0x10;// 00010000
    public final byte BIT5 = (byte) 0x20;// 00100000
    public final byte BIT6 = (byte) 0x40;// 01000000
    public final byte BIT7 = (byte) 0x80;// 10000000

    /**
     * Index i holds the mask for bit i, so BIT_ARRAY[3] is 0x08.
     */
    public final byte[] BIT_ARRAY = {BIT0, BIT1, BIT2, BIT3, BIT4, BIT5, BIT6, BIT7};

    /**
     * First byte of every packet; ReadPacket ignores input until it sees it, and Check_Byte seeds
     * its sum with it instead of reading byte 0.
     */
    public final byte STX = 0x02;

    public final long TIME_SEC = 1000;// milliseconds
    public final long TIME_MINUTE = 1000 * 60;

    //기기 트랜잭션 관련 내용
    private boolean bCommCNTGeneration = false;
    /**
     * When a device's total successes plus failures reach this, AddDoCount zeroes both totals.
     */
    private final int MAX_TOTAL_COUNT = 100000000;
    /**
     * Size of each device's ring of recent results, and the number of entries GetTransactionReport
     * appends.
     */
    private final int MAX_RECENT_COUNT = 100;

    /**
     * Indexed by device and allocated by CommDataGeneration; the Recent counts track only what the
     * ring in recentdata currently holds.
     */
    int[] TotalCommSuccCNT;
    int[] TotalCommFailCNT;
    int[] RecentCommSuccCNT;
    int[] RecentCommFailCNT;
    /**
     * Next ring slot per device; a byte suffices because it always stays within 0 to 99.
     */
    byte[] WriteLocation;
    /**
     * Ring of recent outcomes per device: 0 is an empty slot, 1 a success, 2 a failure.
     */
    byte[][] recentdata;

    boolean LogByteBuffOutput = true;

    public int DevID;
    public String DeviceName = null;
    public String ModuleName = null;
    public int DevStatus;
    public int startAddr;
    public int endAddr;

    /**
     * Chosen in Set_ModuleName; values 1 and 3 turn off the reply command check in
     * SendNRead_Variable and pick special results for empty replies.
     */
    int ReadFormatType = 0;

    /**
     * Set true by each boot/poll message; nothing in this class clears it.
     */
    public boolean Doing = false;

    public boolean SerialLog = false;

    SerialPort mSerialPort = null;
    SerialPort_LH mSerialPort_LH = null;
    /**
     * 0 selects the mSerialPort streams and 1 selects mSerialPort_LH.writeNread; taken from arg2
     * of messages 2002 and 2003.
     */
    private int mSerialPortType = 0;

    /**
     * Sequence byte written into outgoing packets; seeded from arg1 of messages 2002 and 2003 and
     * reported back in arg1 of message 2005.
     */
    byte sequencenum = 0;

    public boolean log_sw;
    Handler MainHandler;
    /**
     * Created in run on this thread's looper, so it stays null until the thread is running.
     */
    public Handler DevHandler;
    SerialHandler PortHandler;

    int LogDriverID;
    String LogAuther;

    /**
     * Pause after every handled message, which spaces successive transactions on the port.
     */
    int devSleepTime = 150; //ms
    /**
     * Scratch for one available() chunk; a chunk larger than this is read and dropped.
     */
    private byte[] ReadBuffer = new byte[512];
    /**
     * Holds the frame being assembled; a length byte is at most 255, so any declared frame fits.
     */
    private byte[] DecBuffer = new byte[256];
    DeviceCtrSHMem SHMem;
    List<DeviceCtrSHMem> DevSHMem = new ArrayList<DeviceCtrSHMem>();
    /**
     * Static, so toggling it through VIRTUAL or setting it with message 2012 affects every
     * instance.
     */
    static boolean virtualmode = true;
    /**
     * Action names StatusChanged broadcasts to; the list itself is the lock for AddBR, RemoveBR
     * and StatusChanged.
     */
    List<String> ChangedBRList = new ArrayList<String>();

    private String getTAG() {
        return TAG + ":" + DeviceName;
    }

    public boolean getCommCNTGeneration() {
        return this.bCommCNTGeneration;
    }

    // *########################################################################################
//* 동신 결과 생성 모듈
//*########################################################################################
    public boolean CommDataGeneration(int DeviceCount) {
        // Allocates zeroed counters and rings for DeviceCount devices; it must run before
        // AddDoCount or GetTransactionReport, which otherwise only warn or return FAIL;-110.
        // Calling it again discards every earlier count.
        if (DeviceCount <= 0) {
            Log.w(getTAG(), "[CommDataGeneration] Param : DeviceCount  Out Of Range !!!(DeviceCount:" + DeviceCount + ")");
            return false;
        }

        this.TotalCommSuccCNT = new int[DeviceCount];
        this.TotalCommFailCNT = new int[DeviceCount];
        this.RecentCommSuccCNT = new int[DeviceCount];
        this.RecentCommFailCNT = new int[DeviceCount];

        this.recentdata = new byte[DeviceCount][MAX_RECENT_COUNT];
        this.WriteLocation = new byte[DeviceCount];

        this.bCommCNTGeneration = true;

        return true;
    }

    /**
     * Records one outcome in the totals and the 100-slot ring. The slot about to be overwritten
     * first has its old outcome subtracted from the recent counts, so the two recent counts
     * together never exceed 100. Example: after 100 successes the ring is full; a failure
     * overwrites slot 0, successes drop to 99 and failures become 1.
     */
    protected void AddDoCount(int nDeviceIdx, boolean SuccOrFail) {
        if (!this.bCommCNTGeneration) {
            Log.w(getTAG(), "[AddDoCount]bCommCNTGeneration flase !!!");
            return;
        }

        try {
            if (nDeviceIdx >= TotalCommSuccCNT.length) {
                Log.w(getTAG(), "[AddDoCount]Param : devIndex  Out Of Range !!!(devIndex:" + nDeviceIdx + ", length:" + this.TotalCommSuccCNT.length + ")");
                return;
            }

            // Ring encoding uses 1 for success and 2 for failure, leaving 0 to mean an unused
            // slot.
            int nDataType = (SuccOrFail == true) ? 1 : 2;

            // 기존의 값을 삭제 한다.
            if (recentdata[nDeviceIdx][WriteLocation[nDeviceIdx]] != 0) {
                if (recentdata[nDeviceIdx][WriteLocation[nDeviceIdx]] == 1)
                    RecentCommSuccCNT[nDeviceIdx]--;
                else
                    RecentCommFailCNT[nDeviceIdx]--;
            }

            recentdata[nDeviceIdx][WriteLocation[nDeviceIdx]] = (byte) nDataType;

            // Advance and wrap the write position so the ring always overwrites its oldest entry.
            WriteLocation[nDeviceIdx]++;
            if (WriteLocation[nDeviceIdx] >= MAX_RECENT_COUNT)
                WriteLocation[nDeviceIdx] = 0;

            if (SuccOrFail) {
                TotalCommSuccCNT[nDeviceIdx]++;
                RecentCommSuccCNT[nDeviceIdx]++;
            } else {
                TotalCommFailCNT[nDeviceIdx]++;
                RecentCommFailCNT[nDeviceIdx]++;
            }

            // 전체 카운트가 최대값에 도달하면 리셋
            if ((TotalCommSuccCNT[nDeviceIdx] + TotalCommFailCNT[nDeviceIdx]) >= MAX_TOTAL_COUNT)
            {
                // Both totals are cleared together, so the report never shows one counter
                // restarted without the other.
                TotalCommSuccCNT[nDeviceIdx] = 0;
                TotalCommFailCNT[nDeviceIdx] = 0;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(getTAG(), "[AddDoCount]Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }
    }

    /**
     * Shortcut for single-device drivers, recording at index 0.
     */
    protected void AddDoCount(boolean SuccOrFaile) {
        AddDoCount(0, SuccOrFaile);
    }

    /**
     * Builds SUCCESS;totalSucc;totalFail;recentSucc;recentFail;100 followed by 100 ring entries,
     * newest first, each 0, 1 or 2. It returns FAIL;-110 when counters were never allocated,
     * FAIL;-300 for an index past the end, and FAIL;-100000 on an exception.
     */
    public String GetTransactionReport(int nDeviceIdx) {
        if (!bCommCNTGeneration) {
            Log.w(getTAG(), "[GetTransactionReport] bCommCNTGeneration false !!!");
            return GetFailResult(-110);
        }

        String strReturn = "";

        try {
            if (nDeviceIdx >= TotalCommSuccCNT.length)
                return GetFailResult(-300);

            strReturn = "SUCCESS;" + TotalCommSuccCNT[nDeviceIdx] + ";" + TotalCommFailCNT[nDeviceIdx] + ";" + RecentCommSuccCNT[nDeviceIdx] + ";" + RecentCommFailCNT[nDeviceIdx] + ";" + this.MAX_RECENT_COUNT;

            // WriteLocation points at the next free slot, so the newest entry is one before it;
            // with WriteLocation 0 the newest sits at index 99.
            int devicesearchCNT = WriteLocation[nDeviceIdx] - 1;
            if (devicesearchCNT < 0)
                devicesearchCNT = MAX_RECENT_COUNT - 1;

            // Walks backward through all 100 slots with wrap-around, so the output runs from
            // newest to oldest.
            for (int i = 0; i < this.MAX_RECENT_COUNT; ++i) {
                strReturn += ";";
                strReturn += recentdata[nDeviceIdx][devicesearchCNT];
                devicesearchCNT--;
                if (devicesearchCNT < 0)
                    devicesearchCNT = MAX_RECENT_COUNT - 1;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return GetFailResult(-100000);
        } catch (Exception e) {
            Log.e(getTAG(), "[Exception Error] GetTransactionReport");
            LogUtil.errorLogInfo("", TAG, e);
            return GetFailResult(-100000);
        }

        return strReturn;
    }

    /**
     * Sends one broadcast per registered action, holding the list lock so AddBR and RemoveBR
     * cannot change the list mid-loop.
     */
    protected void StatusChanged() {
        synchronized (ChangedBRList) {
            if (!ChangedBRList.isEmpty()) {
                for (int i = 0; i < ChangedBRList.size(); ++i) {
                    Intent intent = new Intent();
                    intent.setAction(ChangedBRList.get(i));
                    DeviceLog("StatusChanged BR Send " + ChangedBRList.get(i));

                    ServiceMain.svcContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Same as the no-argument form, but attaches the status byte as the STATUS extra.
     */
    protected void StatusChanged(byte status) {
        synchronized (ChangedBRList) {
            if (!ChangedBRList.isEmpty()) {
                for (int i = 0; i < ChangedBRList.size(); ++i) {
                    Intent intent = new Intent();
                    intent.setAction(ChangedBRList.get(i));
                    intent.putExtra("STATUS", status);
                    DeviceLog("StatusChanged BR Send " + ChangedBRList.get(i) + ":" + String.format("0x%02X", status));

                    ServiceMain.svcContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Adds an action only if no entry matches it ignoring case, so AIR and air register once; null
     * is ignored.
     */
    public void AddBR(String str) {
        if (str != null) {
            synchronized (ChangedBRList) {
                int size = ChangedBRList.size();
                if (size > 0) {
                    int iter=0;
                    for (iter = 0; iter < size; iter++) {
                        if (str.equalsIgnoreCase(ChangedBRList.get(iter)))
                            break;
                    }

                    if (iter == size)
                        ChangedBRList.add(str);
                } else
                    ChangedBRList.add(str);
            }
        }
    }

    /**
     * The literal string null clears every action. Otherwise only an exact, case-sensitive match
     * is removed, unlike the case-insensitive duplicate check in AddBR.
     */
    public void RemoveBR(String str) {
        if (str == null) {
            Log.w(getTAG(), "[RemoveBR] Param:ACname is null !!!");
            return;
        }
        if (ChangedBRList == null) {
            Log.w(getTAG(), "[RemoveBR] ChangedBRList is null !!!");
            return;
        }

        synchronized (ChangedBRList) {
            if (str.equals("null"))
                ChangedBRList.clear();
            else {
                DeviceLog("Remove BR " + str);
                ChangedBRList.remove(str);
            }
        }
    }

    /**
     * Broadcasts WALLPAD_NOTIFY with the given code as the KIND extra.
     */
    protected void SendNotifyKindBR(int code) {
        Intent intent = new Intent();
        intent.setAction("WALLPAD_NOTIFY");
        intent.putExtra("KIND", code);
        ServiceMain.svcContext.sendBroadcast(intent);
    }

    protected void ElevatorCall(boolean on_off) {
        SendNotifyKindBR(on_off ? 1068 : 1069);
    }

    public void Set_DevID(int _DevID) {
        DevID = _DevID;
    }

    public void Set_DevName(String _DevName) {
        DeviceName = _DevName;
    }

    /**
     * A device named SmartSwitchPol_Controller gets format 3 whatever its module. Otherwise
     * Dgw_Module gives 1, Energy_Module 2 and SmartSwitch_Module 3. Special_Module keeps the
     * previous value, and any other module resets it to 0.
     */
    public void Set_ModuleName(String _ModuleName) {
        ModuleName = _ModuleName;
        // DeviceName must already be set, and a null module name throws.
        if (DeviceName.equals("SmartSwitchPol_Controller"))
            ReadFormatType = 3;
        else if (ModuleName.equals("Dgw_Module"))
            ReadFormatType = 1;
        else if (ModuleName.equals("Energy_Module"))
            ReadFormatType = 2;
        else if (ModuleName.equals("SmartSwitch_Module"))
            ReadFormatType = 3;
        else if (ModuleName.equals("Special_Module")) {
        } else
            ReadFormatType = 0;
    }

    public void setMainHandler(Handler _MainHandler) {
        MainHandler = _MainHandler;
    }

    public void set_handler(SerialHandler _PortHandler) {
        PortHandler = _PortHandler;
    }

    /**
     * Advances the shared sequence byte before each packet. 0x7F is followed by 0x80, and from
     * there values rise through 0xFF and 0x00 back to 0x7F, so all 256 values are used in turn.
     */
    public Byte Get_Sequence() {
        if (sequencenum != 0x7F) {
            sequencenum += 0x01;
        } else sequencenum = (byte) 0x80;

        return sequencenum;
    }

    /**
     * Error strings share the FAIL;code form, e.g. FAIL;-300.
     */
    public static String GetFailResult(int ErrorCode) { return "FAIL;" + ErrorCode; }

    /**
     * Reads a byte as unsigned: 0xF0 is -16 as a Java byte and becomes 240.
     */
    public int getInt(byte error) {
        int value = error;
        if (value < 0) {
            value += 256;
        }
        return value;
    }

    public void DeviceLog(String strMsg) {
        if (log_sw) {
        }
    }

    //-------------------------------------------------------
// WritePacket
//parm : write data
//return : fail=-1(param), -100(InputStream), -101(OutputStream), succ=0
//-------------------------------------------------------
    public int WritePacket(byte[] databuff, boolean bClearInput) {
        // Uses the mSerialPort streams only, so it serves port type 0; WriteNReadPacket calls it
        // just for that type.
        if (databuff == null)
            return -1; // Param Error

        // Draining pending input first keeps a late reply to an earlier request from being decoded
        // as the answer to this write.
        if (bClearInput) {
            try {
                InputStream mInputStream = mSerialPort.getInputStream();
                if (mInputStream != null) {
                    int readsize = mInputStream.available();
                    if (readsize > 0) {
                        Log.d(getTAG(), "[WritePacket] Dummy Data Clear !!!(ReadSize:" + readsize + ")");
                        byte[] dummybuff = new byte[readsize];
                        mInputStream.read(dummybuff, 0, readsize);
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
                return -100; //InputStream 관련 Exception Error
            } catch (Exception e) {
                Log.e(getTAG(), "[WriteCMD] IOException Error #1");
                return -100; //InputStream 관련 Exception Error
            }
        }

        try {
            mSerialPort.getOutputStream().write(databuff);
            if (SerialLog) Log.d(DeviceName, "Write - " + ToByteString(databuff, databuff.length));
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return -101;
        } catch (Exception e) {
            Log.e(getTAG(), "[WriteCMD] IOException Error #2");
            return -101; //OutputStream 관련 IOException Error
        }

        return 0;
    }

    /**
     * Reply timeout in milliseconds, used by ReadPacket and passed to SerialPort_LH.writeNread.
     */
    private long ReadTimeOut = 200; //기본 200ms

    /**
     * Values under 10 ms, including zero and negatives, are refused with a warning, and the
     * previous timeout stays in force.
     */
    public void setReadTimeOut(long setTime) {
        if (setTime > 0 && setTime >= 10) // 안전하게 최소 10ms 이상은 설정
            this.ReadTimeOut = setTime;
        else
            Log.w(getTAG(), "[" + DeviceName + ":setReadTimeOut]Param : setTime Out Of Range !!! (setTime:" + setTime + ")");
    }

    //-------------------------------------------------------
// ReadPacket
//-------------------------------------------------------
    public byte[] ReadPacket(byte DeviceID, boolean bCheckCMD) {
        // Polls the stream about once a millisecond and feeds each byte to a frame decoder. It
        // returns the first complete frame for DeviceID whose check byte verifies, or null on
        // timeout or error. With bCheckCMD the frame is taken as the fixed ten bytes; otherwise
        // its third byte gives the total length.
        InputStream mInputStream = mSerialPort.getInputStream();
        if (mInputStream == null) {
            Log.w(getTAG(), "[" + DeviceName + "] ReadCMD - mInputStream is null !!!");
            return null; // InputStream is null
        }

        int len = 1;
        int BuffIndex = 0;
        long startTime = System.currentTimeMillis();
        int TimeOutCount = 0;

        // Decoder state: 0 waits for STX, 1 expects the device ID, 2 takes the command or length
        // byte, and 3 onward collects the rest up to the check byte.
        int nDecType = 0;
        int nRealLength = 0;

        byte readdata;

        // The first timeout needs both more than ReadTimeOut elapsed and at least half that many
        // loop passes; with the default 200 ms that means over 200 ms and 100 passes.
        int nTimeOutMax = (int) (this.ReadTimeOut / 2);

        try {
            while (true) {
                // abs keeps the elapsed time non-negative if the wall clock is set backwards.
                long timemilli = Math.abs(startTime - System.currentTimeMillis());

                TimeOutCount++;

                if (timemilli > this.ReadTimeOut && TimeOutCount >= nTimeOutMax) {
                    DeviceLog("ReadCMD - TimeOut#1 (ReadTimeOut:" + this.ReadTimeOut + "ms)");
                    if (SerialLog) {
                        Log.i(TAG, "[" + DeviceName + "] TimeOut - (StartTime:" + startTime + ", ReadTimeOut:" + this.ReadTimeOut + ", Term:" + timemilli + ", TimeOutCount:" + TimeOutCount);
                    }

                    return null;
                }
                
                // Pass-count cap that does not depend on the clock: 400 passes at the default
                // timeout.
                if (TimeOutCount > (this.ReadTimeOut * 2)) {
                    Log.w(getTAG(), "[" + DeviceName + "] ReadCMD - TimeOut#2 (TimeOut:" + TimeOutCount + ", ReadTimeOut:" + this.ReadTimeOut + ")");
                    return null;
                }

                len = mInputStream.available();
                if (len > 0) {
                    // A backlog bigger than ReadBuffer is read and thrown away whole, and decoding
                    // continues with later input.
                    if (len > this.ReadBuffer.length) {
                        Log.d(getTAG(), "[ReadPacket] Dummy Data Clear !!!(ReadSize:" + len + ")");
                        byte[] dummybuff = new byte[len];
                        mInputStream.read(dummybuff, 0, len);
                    } else {
                        // Bytes in this chunk that follow a completed frame are not kept, because
                        // the method returns from inside the loop.
                        mInputStream.read(this.ReadBuffer, 0, len);
                        for (int i = 0; i < len; i++) {
                            readdata = this.ReadBuffer[i];
                            if (nDecType == 0) {
                                if (readdata == STX) {
                                    this.DecBuffer[BuffIndex] = readdata;
                                    BuffIndex++;
                                    nDecType = 1;
                                }
                            } else if (nDecType == 1) {
                                // Any other byte after STX restarts the search, and that byte is
                                // not rechecked as a new STX.
                                if (readdata == DeviceID) {
                                    this.DecBuffer[BuffIndex] = readdata;
                                    BuffIndex++;
                                    nDecType = 2;
                                } else {
                                    nDecType = 0;
                                    BuffIndex = 0;
                                }
                            } else if (nDecType == 2) {
                                if (bCheckCMD) {
                                    // Fixed frames are always ten bytes, so this third byte is
                                    // stored as the command rather than read as a length.
                                    nRealLength = 10;
                                    this.DecBuffer[BuffIndex] = readdata;
                                    BuffIndex++;
                                    nDecType++;
                                } else {
                                    // Variable frames declare their total length here, counting
                                    // STX through the check byte. A length under 4 can never reach
                                    // the check-byte branch and resets the decoder.
                                    nRealLength = getInt(readdata);
                                    if (nRealLength <= this.DecBuffer.length) {
                                        this.DecBuffer[BuffIndex] = readdata;
                                        BuffIndex++;
                                        nDecType++;
                                    } else {
                                        nDecType = 0;
                                        BuffIndex = 0;
                                    }
                                }
                            } else {
                                // For a ten-byte fixed frame, indices 3 to 8 are stored here, and
                                // index 9 must equal Check_Byte seeded with STX over indices 1 to
                                // 8.
                                if (BuffIndex < (nRealLength - 1)) {
                                    this.DecBuffer[BuffIndex] = readdata;
                                    BuffIndex++;
                                } else if (BuffIndex == (nRealLength - 1)) {
                                    if (readdata == Check_Byte(this.DecBuffer, BuffIndex)) {
                                        this.DecBuffer[BuffIndex] = readdata;
                                        BuffIndex++;

                                        // Copy out so the returned frame is not overwritten when
                                        // the shared DecBuffer is reused on the next read.
                                        byte[] retBuff = new byte[BuffIndex];
                                        for (int j = 0; j < BuffIndex; j++)
                                            retBuff[j] = this.DecBuffer[j];

                                        if (SerialLog) {
                                            Log.d(DeviceName, "Read - " + ToByteString(retBuff, BuffIndex));
                                        }

                                        return retBuff;
                                    } else {
                                        nDecType = 0;
                                        BuffIndex = 0;
                                    }
                                } else {
                                    nDecType = 0;
                                    BuffIndex = 0;
                                }
                            }
                        }//for_end
                    }
                } // if(len) -  read-end

                // About a millisecond between polls. Sleep swallows interrupts, so an interrupted
                // thread keeps polling until a timeout.
                Sleep(1);
            } //while(true)-end
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return null; // RuntimeException
        } catch (Exception e) {
            Log.e(getTAG(), "[" + DeviceName + "] ReadCMD - Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
            return null;
        }
    }

    //-------------------------------------------------------
// WriteNReadPacket
//-------------------------------------------------------
    public byte[] WriteNReadPacket(byte[] databuff, byte DeviceID, boolean bCheckCMD) {
        // Type 0 flushes pending input, writes, then decodes the reply from the stream. Type 1
        // hands the whole exchange to SerialPort_LH.writeNread and validates the reply afterwards.
        // Any other type returns null.
        if (mSerialPortType == 0) {
            int nSend = WritePacket(databuff, true);
            if (nSend < 0) {
                Log.w(getTAG(), "[WriteNReadPacket] WritePacket Error - " + nSend);

                return null;
            }

            return ReadPacket(DeviceID, bCheckCMD);
        } else if (mSerialPortType == 1) {
            byte[] data = null;
            data = mSerialPort_LH.writeNread(databuff, (int) this.ReadTimeOut);
            if (data == null) {
                return null;
            }

            // Applies ReadPacket's rules to an already complete buffer: a fixed reply must be
            // exactly ten bytes with STX, the device ID and a matching check byte.
            if (bCheckCMD) {
                if (data.length != 10) {
                    return null;
                }
                if (data[0] != STX) {
                    return null;
                }
                if (data[1] != DeviceID) {
                    return null;
                }
                if (data[data.length - 1] != Check_Byte(data, data.length - 1)) {
                    return null;
                }
            } else {
                // A variable reply needs at least six bytes and a length byte equal to its actual
                // length; a seven-byte reply must carry 0x07 in byte 2.
                if (data.length < 6) {
                    return null;
                }
                if (data[0] != STX) {
                    return null;
                }
                if (data[1] != DeviceID) {
                    return null;
                }
                if (data.length != getInt(data[2])) {
                    return null;
                }
                if (data[data.length - 1] != Check_Byte(data, data.length - 1)) {
                    return null;
                }
            }

            return data;
        }

        return null;
    }

    @Override
    public void run() {
        // The looper is prepared before the handler is built so DevHandler binds to this thread;
        // Looper.loop then blocks, dispatching messages for the thread's lifetime.
        Looper.prepare();

        // Message_Handler Define
        DevHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every case is followed by a fixed devSleepTime pause, so this thread handles at
                // most about 6.7 messages per second.
                switch (msg.what) {
                    case 2002:// Start BootTime
                    {
                        // Boot/poll message: arg2 selects the port type, obj is the matching port
                        // object and arg1 seeds the sequence byte.
                        DeviceManager.this.mSerialPortType = msg.arg2;
                        if (DeviceManager.this.mSerialPortType == 0)
                            DeviceManager.this.mSerialPort = (SerialPort) msg.obj;
                        else if (DeviceManager.this.mSerialPortType == 1)
                            DeviceManager.this.mSerialPort_LH = (SerialPort_LH) msg.obj;

                        sequencenum = (byte) msg.arg1;
                        Doing = true;

                        // The first poll runs do_boot once. DevStatus becomes 1 even if do_boot
                        // threw, so every later poll runs do_ctr.
                        if (DeviceManager.this.DevStatus == 0) {
                            try {
                                do_boot();// Drive Start
                            } catch (RuntimeException e) {
                                LogUtil.errorLogInfo("", TAG, e);
                            } catch (Exception e) {
                                Log.e(getTAG(), "[do_boot] [ExceptionError]");
                                LogUtil.errorLogInfo("", TAG, e);
                            }

                            DevStatus = 1;
                        } else {
                            try {
                                DeviceManager.this.do_ctr();
                            } catch (RuntimeException e) {
                                LogUtil.errorLogInfo("", TAG, e);
                            } catch (Exception e) {
                                Log.e(getTAG(), "[do_ctr] [ExceptionError]");
                                LogUtil.errorLogInfo("", TAG, e);
                            }
                        }

                        // When a 2001 request is still waiting in this handler's queue, a 2007
                        // carrying DevID goes to the port handler, as 2001 itself sends once it
                        // queues a request.
                        if (hasMessages(2001)) {
                            Message logMsg = obtainMessage();
                            logMsg.what = 2007;
                            logMsg.arg1 = DevID;
                            PortHandler.lhandler.sendMessage(logMsg);
                        }

                        // Each boot/poll ends by reporting the sequence byte, advanced by any
                        // packets sent, to the port handler in a 2005 message.
                        Message busynout = new Message();
                        busynout.what = 2005;
                        busynout.arg1 = sequencenum;
                        PortHandler.lhandler.sendMessage(busynout);

                        break;
                    }

                    case 2003:// Control Time
                    {
                        // Control message: takes the oldest queued request, removes it and serves
                        // it while holding its monitor, then wakes any thread waiting on it.
                        DeviceManager.this.mSerialPortType = msg.arg2;
                        if (DeviceManager.this.mSerialPortType == 0)
                            DeviceManager.this.mSerialPort = (SerialPort) msg.obj;
                        else if (DeviceManager.this.mSerialPortType == 1)
                            DeviceManager.this.mSerialPort_LH = (SerialPort_LH) msg.obj;

                        if (DeviceManager.this.DevSHMem.size() > 0) {
                            DeviceManager.this.SHMem = DeviceManager.this.DevSHMem.get(0);

                            sequencenum = (byte) msg.arg1;

                            synchronized (SHMem) {
                                DevSHMem.remove(0);
                                SHMem.retVal = "test by heatvalve" + SHMem.cmd;

                                if (SHMem.Setted) {
                                    SHMem.retVal = "SUCCESS";

                                    // REGBRAC adds StrArg with the same case-insensitive duplicate
                                    // check as AddBR.
                                    if (SHMem.cmd.equals("REGBRAC")) {// Register BroadcastAction
                                        if (SHMem.StrArg != null) {
                                            int size = ChangedBRList.size();
                                            if (size > 0) {
                                                int iter = 0;
                                                for (iter = 0; iter < size; iter++) {
                                                    if (SHMem.StrArg.equalsIgnoreCase(ChangedBRList.get(iter)))
                                                        break;
                                                }

                                                if (iter == size)
                                                    ChangedBRList.add(SHMem.StrArg);
                                            } else
                                                ChangedBRList.add(SHMem.StrArg);
                                        }

                                        SHMem.retVal = "SUCCESS";
                                    } else if (SHMem.cmd.equals("UNREGBRAC")) {// Remove BroadcastAction
                                        // UNREGBRAC follows RemoveBR's rule: the string null
                                        // clears all actions; otherwise it removes an exact match.
                                        if ("null".equals(SHMem.StrArg))
                                            ChangedBRList.clear();
                                        else
                                            ChangedBRList.remove(SHMem.StrArg);
                                    } else if (SHMem.cmd.equals("LOGONOFF")) {
                                        // LOGONOFF takes no argument and simply flips log_sw.
                                        log_sw = !log_sw ? true : false;
                                    } else if (SHMem.cmd.equals("VIRTUAL"))
                                    {
                                        virtualmode = !virtualmode ? true : false;
                                    } else {
                                        try {
                                            do_ctrEmm(SHMem);
                                        } catch (RuntimeException e) {
                                            LogUtil.errorLogInfo("", TAG, e);
                                        } catch (Exception e) {
                                            Log.e(getTAG(), "[do_ctrEmm] [ExceptionError]");
                                            LogUtil.errorLogInfo("", TAG, e);
                                        }
                                    }

                                    // Only a request whose Setted flag is still true is notified
                                    // here.
                                    SHMem.notify();
                                }
                            }
                        }

                        // Sent even when the queue was empty, so the port handler receives a 2005
                        // after every 2003.
                        Message busynout1 = new Message();
                        busynout1.what = 2005;
                        busynout1.arg1 = sequencenum;
                        PortHandler.lhandler.sendMessage(busynout1);

                        break;
                    }

                    case 2001:// SHMem_Add
                    {
                        // The incoming request is also kept in SHMem, which 2004 later uses; only
                        // a request with Setted true is queued and announced with 2007.
                        SHMem = (DeviceCtrSHMem) msg.obj;
                        if (SHMem.Setted) {
                            DevSHMem.add(SHMem);

                            Message QAdd = obtainMessage();
                            QAdd.what = 2007;
                            QAdd.arg1 = DevID;

                            PortHandler.lhandler.sendMessage(QAdd);
                        }

                        break;
                    }

                    case 2004:// Queue full
                    {
                        // Rejects the request held in SHMem, the one most recently stored by 2001
                        // or 2003. It is marked unset with QUEUE FULL and its waiter is woken.
                        synchronized (SHMem) {
                            SHMem.Setted = false;
                            SHMem.retVal = "QUEUE FULL";
                            SHMem.notify();
                        }

                        break;
                    }

                    case 2009:// Busy out only
                    {
                        // Reports the current sequence byte without touching the device.
                        Message busynout2 = new Message();
                        busynout2.arg1 = sequencenum;
                        busynout2.what = 2005;
                        PortHandler.lhandler.sendMessage(busynout2);

                        break;
                    }

                    case 2012:
                    {
                        // arg1 of 1 turns virtual mode on and any other value turns it off, for
                        // all instances.
                        virtualmode = msg.arg1 == 1 ? true : false;

                        break;
                    }
                }

                Sleep(devSleepTime);
            }
        };

        Looper.loop();

    } //************run-end

    /**
     * Sends a fixed ten-byte command carrying five data bytes. It returns the five reply data
     * bytes at indices 4 to 8, or null if building, sending or checking fails.
     */
    public byte[] SendNRead_Fixed(byte deviceID, byte cmd, byte[] data) {
        byte[] PacketData = MakeFixedPacket(deviceID, cmd, data);
        if (PacketData == null) {
            Log.w(getTAG(), "[" + DeviceName + ":SendNRead_Fixed] MakeFixedPacket return null !!!");
            return null;
        }

        byte[] RspFixedData = WriteNReadPacket(PacketData, deviceID, true);

        // The reply must echo the ID and sequence and carry the request command with bit 7 set. A
        // null or wrongly sized reply also fails here, so RspFixedData is ten bytes past this
        // point.
        int nChkRslt = CheckFixedPacket(PacketData, RspFixedData, (byte) 0, true, true);
        if (nChkRslt < 0)
            return null;

        // Ten bytes minus four header bytes and the check byte leaves 5.
        int nRetLen = RspFixedData.length - 5;
        if (nRetLen <= 0)
            return null;

        byte[] RetData = new byte[nRetLen];
        for (int i = 0; i < nRetLen; i++)
            RetData[i] = RspFixedData[i + 4];

        return RetData;
    }

    /**
     * Same exchange and checks as SendNRead_Fixed, but returns the whole ten-byte reply.
     */
    public byte[] SendNRead_Fixed_ReturnAllPacket(byte deviceID, byte cmd, byte[] data) {
        byte[] PacketData = MakeFixedPacket(deviceID, cmd, data);
        if (PacketData == null) {
            Log.w(getTAG(), "[" + DeviceName + ":SendNRead_Fixed] MakeFixedPacket return null !!!");
            return null;
        }

        byte[] RspFixedData = WriteNReadPacket(PacketData, deviceID, true);

        int  nChkRslt = CheckFixedPacket(PacketData, RspFixedData, (byte)0, true, true);
        if(nChkRslt < 0)
            return null;

        return RspFixedData;
    }

    /**
     * Layout is STX, ID, command, sequence, five data bytes and the check byte. Each call that
     * gets past the length check consumes a sequence number, even if the packet is never sent.
     */
    public byte[] MakeFixedPacket(byte DeviceID, byte Cmd, byte[] data) {
        if (data == null)
            return null;

        if (data.length != 5) {
            Log.w(TAG, "[MakeFixedPacket] Data length Error - (len:" + data.length + ")");
            return null;
        }

        byte[] rspData = new byte[10];
        int index = 0;

        rspData[index] = STX;
        index++;

        rspData[index] = DeviceID;
        index++;

        rspData[index] = Cmd;
        index++;

        rspData[index] = Get_Sequence();
        index++;

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                rspData[index] = data[i];
                index++;
            }
        }

        // The check byte covers indices 1 to 8, seeded with STX, and is written at index 9.
        rspData[index] = Check_Byte(rspData, (rspData.length - 1));
        index++;

        return rspData;
    }

    /**
     * Codes, checked in this order: -1 or -2 for a bad request, -10 or -11 for a missing or
     * wrongly sized reply, then -20 for an ID, -22 for a command and -23 for a sequence mismatch;
     * 0 means the reply matches.
     */
    public int CheckFixedPacket(byte[] ReqPacket, byte[] RspPacket, byte CheckCmd, boolean bCheckCmd, boolean bLogOutput) {
        if (ReqPacket == null)
            return -1; // 요청패킷이 없습니다.

        if (ReqPacket.length != 10)
            return -2; // 요청패킷 길이가 다릅니다.

        if (RspPacket == null)
            return -10; // 응답패킷이 없습니다.

        if (RspPacket.length != 10)
            return -11; // 응답패킷 길이가 다릅니다.

        if (ReqPacket[1] != RspPacket[1]) {
            if (bLogOutput)
                Log.e(getTAG(), "[" + DeviceName + ":CheckFixedPacket] - ID Not Match !!! - ReqPaket ID " + String.format("[0x%02X]", ReqPacket[1]) + " / RspPacket ID " + String.format("[0x%02X]", RspPacket[1]));

            return -20;
        }

        if (bCheckCmd) {
            // The reply command is the request command with bit 7 set; request 0x11 expects 0x91.
            byte CheckCmdValue = (byte) (ReqPacket[2] | BIT7);
            if (CheckCmdValue != RspPacket[2]) {
                if (bLogOutput)
                    Log.e(getTAG(), "[" + DeviceName + ":CheckFixedPacket] - CMD Not Match !!! - CheckCmd " + String.format("[0x%02X]", CheckCmdValue) + " / RspPacket CMD " + String.format("[0x%02X]", RspPacket[2]));

                return -22;
            }
        }

        if (ReqPacket[3] != RspPacket[3]) {
            if (bLogOutput)
                Log.e(getTAG(), "[" + DeviceName + ":CheckFixedPacket] - SEQ Not Match !!! - ReqPaket SEQ " + String.format("[0x%02X]", ReqPacket[3]) + " / RspPacket SEQ " + String.format("[0x%02X]", RspPacket[3]));

            return -23;
        }

        return 0;
    }

    // *########################################################################################
//* 가변길이 패킷 발송 및 수신
//*########################################################################################
    public byte[] SendNRead_Variable(byte deviceID, byte cmd, byte[] data) {
        // The sequence number is taken before building, so it advances even if the packet cannot
        // be built.
        byte[] packetData = MakeVariablePacket(deviceID, cmd, Get_Sequence(), data);
        if (packetData == null) {
            Log.w(getTAG(), "[" + DeviceName + ":SendNRead_Variable] MakeVariablePacket return null !!!");
            return null;
        }

        byte[] buff = WriteNReadPacket(packetData, deviceID, false);

        // The reply command is checked only when ReadFormatType is neither 1 nor 3.
        int nChkRslt = CheckVariablePacket(packetData, buff, (byte) 0, ((ReadFormatType != 1) && (ReadFormatType != 3)) ? true : false, true);
        if (nChkRslt < 0)
            return null;

        // The payload sits between the five-byte header and the check byte; CheckVariablePacket
        // already required at least six bytes.
        int nRetLen = buff.length - 6;
        if (nRetLen < 0) {
            Log.w(getTAG(), "[" + DeviceName + ":SendNRead_Variable] dataLen < 0 : (dataLen:" + nRetLen + ")");
            return null;
        }

        byte[] RetData = null;
        // Empty payload: format 1 with reply command 0x8F returns {0x8F}. Format 3 returns {0x82}
        // only for reply command 0x82 and null otherwise. Every other case returns {0x00}.
        if (nRetLen == 0) {
            if((ReadFormatType == 1) && (buff[3] == (byte)0x8f))// Dgw 4 gang
                RetData = new byte[]{(byte) 0x8f};
            else if (ReadFormatType == 3) {
                if(buff[3] == (byte)0x82)// SmartSwitch 2 gang
                    RetData = new byte[]{(byte) 0x82};
            }
            else
            RetData = new byte[]{0x00};// no ack
        } else {
            // Copies bytes 5 up to length minus 2; an eight-byte reply yields indices 5 and 6.
            RetData = new byte[nRetLen];
            for (int i = 0; i < nRetLen; i++)
                RetData[i] = buff[i+5];
        }

        return RetData;
    }

    /**
     * Layout is STX, ID, total length, command, sequence, data and the check byte. Total length is
     * data length plus six, so three data bytes give a nine-byte packet with 0x09 in byte 2. The
     * length is a signed byte, so data must stay at or below 121 bytes.
     */
    public byte[] MakeVariablePacket(byte DeviceID, byte Cmd, byte SeqNum, byte[] data) {
        byte length = 6;
        if (data != null)
            length += (byte) (data.length);

        byte[] rspData = new byte[length];
        int index = 0;

        rspData[index] = STX;
        index++;

        rspData[index] = DeviceID;
        index++;

        rspData[index] = length;
        index++;

        rspData[index] = Cmd;
        index++;

        rspData[index] = SeqNum;
        index++;

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                rspData[index] = data[i];
                index++;
            }
        }

        // The check byte covers indices 1 through length minus 2, seeded with STX.
        rspData[index] = Check_Byte(rspData, (rspData.length - 1));
        index++;

        return rspData;
    }

    /**
     * Same codes as CheckFixedPacket, plus -21 when ExpectRspLen is non-zero and differs from the
     * reply length byte. The command sits at index 3 and the sequence at index 4 because the
     * length byte occupies index 2.
     */
    public int CheckVariablePacket(byte[] ReqPacket, byte[] RspPacket, byte ExpectRspLen, boolean bCheckCmd, boolean bLogOutput) {
        if (ReqPacket == null)
            return -1; // 요청패킷이 없습니다.

        if (ReqPacket.length < 6)
            return -2; // 요청패킷 길이가 다릅니다.

        if (RspPacket == null)
            return -10; // 응답패킷이 없습니다.

        if (RspPacket.length < 6)
            return -11; // 응답패킷 길이가 다릅니다.

        if (ReqPacket[1] != RspPacket[1]) {
            if (bLogOutput)
                Log.e(getTAG(), "[" + DeviceName + ":CheckVariablePacket] - ID Not Match !!! - ReqPaket ID " + String.format("[0x%02X]", ReqPacket[1]) + " / RspPacket ID " + String.format("[0x%02X]", RspPacket[1]));

            return -20;
        }

        if (ExpectRspLen != 0) {
            if (ExpectRspLen != RspPacket[2]) {
                if (bLogOutput)
                    Log.e(getTAG(), "[" + DeviceName + ":CheckVariablePacket] - LEN Not Match !!! - ExpectRspLen " + String.format("[0x%02X]", ExpectRspLen) + " / RspPacket LEN " + String.format("[0x%02X]", RspPacket[2]));

                return -21;
            }
        }

        if (bCheckCmd) {
            byte CheckCmdValue = (byte) (ReqPacket[3] | BIT7);
            if (CheckCmdValue != RspPacket[3]) {
                if (bLogOutput)
                    Log.e(getTAG(), "[" + DeviceName + ":CheckVariablePacket] - CMD Not Match !!! - CheckCmd " + String.format("[0x%02X]", CheckCmdValue) + " / RspPacket CMD " + String.format("[0x%02X]", RspPacket[3]));

                return -22;
            }
        }

        if (ReqPacket[4] != RspPacket[4]) {
            if (bLogOutput)
                Log.e(getTAG(), "[" + DeviceName + ":CheckVariablePacket] - SEQ Not Match !!! - ReqPaket SEQ " + String.format("[0x%02X]", ReqPacket[4]) + " / RspPacket SEQ " + String.format("[0x%02X]", RspPacket[4]));

            return -23;
        }

        return 0;
    }

//-----------------------------------------------------
// Check_Byte
// function : SUM CheckByte
// parm : data,len
// return : sum
//-----------------------------------------------------
    protected byte Check_Byte(byte[] data, int Len) {
        // A null buffer, or Len beyond the buffer size, yields 0.
        if (data == null)
            return 0;
        if (data.length < Len)
            return 0;

        // data[0] is skipped and STX is used as the seed; each later byte is XORed in and the sum
        // then incremented with byte wrap-around. For 02 01 03 with Len 3: 02^01=03, +1=04;
        // 04^03=07, +1=08, so the check byte is 0x08.
        byte sum = STX;
        for (int i = 1; i < Len; i++) {
            byte tmp1 = sum ^= data[i];
            sum = (byte) (tmp1 + 1); // 0x01 증가 시킴
        }
        return sum;
    }

    /**
     * Result of GetCtrDevParamParsing. ret starts at -10000, and both parsers overwrite it with 0
     * or a negative code on every path.
     */
    class CtrDevFormat {
        public byte[] param = null;
        public String CmdStr = null;
        public int ret = -10000;

        public CtrDevFormat() {
        }
    }

    /**
     * Parses colon-separated text such as ON:1:2 into CmdStr ON and param {1, 2}, requiring
     * exactly nParam numbers. It returns -1 for nParam at or below zero and -3 for a different
     * count. It returns -100 when parsing throws, e.g. for a null string or a value outside -128
     * to 127 such as 200.
     */
    public CtrDevFormat GetCtrDevParamParsing(String strPacket, int nParam) {
        CtrDevFormat ctrDevFormat = new CtrDevFormat();

        if (nParam <= 0) {
            ctrDevFormat.ret = -1; // nParam <= 0
            return ctrDevFormat;
        }

        try {
            String[] SplitPacket1 = strPacket.split(":");
            if (SplitPacket1 == null) {
                ctrDevFormat.ret = -2; // SplitPacket1 is null
                return ctrDevFormat;
            }

            // split drops trailing empty fields, so ON:1: counts as one parameter.
            if (SplitPacket1.length != nParam + 1) {
                ctrDevFormat.ret = -3; // PacketLen 확인
                return ctrDevFormat;
            }

            ctrDevFormat.CmdStr = SplitPacket1[0];

            ctrDevFormat.param = new byte[nParam];
            for (int i = 0; i < nParam; i++) {
                ctrDevFormat.param[i] = Byte.parseByte(SplitPacket1[i + 1]);
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            ctrDevFormat.ret = -100;
            return ctrDevFormat; // RuntimeException
        } catch (Exception e) {
            Log.e(getTAG(), "[Exception Error] GetCtrDevParamParsing#1");
            LogUtil.errorLogInfo("", TAG, e);
            ctrDevFormat.ret = -100;
            return ctrDevFormat;
        }

        ctrDevFormat.ret = 0;
        return ctrDevFormat;
    }

    /**
     * Like the checked form, but takes however many numbers follow; ON alone gives an empty param
     * array.
     */
    public CtrDevFormat GetCtrDevParamParsing(String strPacket) {
        CtrDevFormat CtrDevFormat = new CtrDevFormat();

        try {
            String[] SplitPacket1 = strPacket.split(":");
            if (SplitPacket1 == null) {
                CtrDevFormat.ret = -2; // SplitPacket1 is null
                return CtrDevFormat;
            }

            int nParam = SplitPacket1.length - 1;

            CtrDevFormat.param = new byte[nParam];
            CtrDevFormat.CmdStr = SplitPacket1[0];

            for (int i = 0; i < nParam; i++) {
                CtrDevFormat.param[i] = Byte.parseByte(SplitPacket1[i + 1]);
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            CtrDevFormat.ret = -100;
            return CtrDevFormat; // RuntimeException
        } catch (Exception e) {
            Log.e(getTAG(), "[Exception Error] GetCtrDevParamParsing#2");
            LogUtil.errorLogInfo("", TAG, e);
            CtrDevFormat.ret = -100;
            return CtrDevFormat;
        }

        CtrDevFormat.ret = 0;
        return CtrDevFormat;
    }

    /**
     * Big-endian 16-bit value scaled by 0.1 and rounded to one decimal through a US-locale string,
     * whose dot separator Double.parseDouble accepts. 0x01 0x2C is 300 and gives 30.0.
     */
    public double Converter2ByteToDoubleP1(byte data1, byte data2) {
        double value = 0.0;
        int tmpValue1 = Converter2ByteToInt(data1, data2);
        value = tmpValue1 * 0.1;
        String sValue = String.format(Locale.US, "%.1f", value);
        return Double.parseDouble(sValue);
    }

    /**
     * Scaled by 0.01 and rounded to two decimals; 0x01 0x2C gives 3.0.
     */
    public double Converter2ByteToDoubleP2(byte data1, byte data2) {
        double value = 0.0;
        int tmpValue1 = Converter2ByteToInt(data1, data2);
        value = tmpValue1 * 0.01;
        String sValue = String.format(Locale.US, "%.2f", value);
        return Double.parseDouble(sValue);
    }

    /**
     * Unscaled value returned as a double; 0x01 0x2C gives 300.0.
     */
    public double Converter2ByteToDouble_Wh(byte data1, byte data2) {
        double value = 0.0;
        int tmpValue1 = Converter2ByteToInt(data1, data2);
        value = tmpValue1 * 1.0;
        String sValue = String.format(Locale.US, "%.1f", value);
        return Double.parseDouble(sValue);
    }

    /**
     * Combines two bytes as unsigned big-endian, range 0 to 65535; 0x01 0x2C gives 300.
     */
    public int Converter2ByteToInt(byte data1, byte data2) {
        int value = (getInt(data1) << 8) | getInt(data2);
        return value;
    }

    /**
     * Three unsigned bytes, big-endian; 0x01 0x00 0x00 gives 65536.
     */
    public int Converter3ByteToInt(byte data1, byte data2, byte data3) {
        int value = (getInt(data1) << 16) | (getInt(data2) << 8) | getInt(data3);
        return value;
    }

    /**
     * Formats as Len:n followed by spaced hex bytes, e.g. Len:2 [0A FF ].
     */
    public String ToByteString(byte[] rawbyte) {
        if (rawbyte == null)
            return "null";

        String strFinal = "Len:" + rawbyte.length + " [";

        for (int i = 0; i < rawbyte.length; i++)
            strFinal += String.format("%02X ", rawbyte[i]);

        strFinal += "]";

        return strFinal;
    }

    /**
     * Shows only the first len bytes; a len larger than the array gives the text null.
     */
    public String ToByteString(byte[] rawbyte, int len) {
        if (rawbyte == null)
            return "null";

        if (rawbyte.length < len)
            return "null";

        String strFinal = "Len:" + len + " [";

        for (int i = 0; i < len; i++)
            strFinal += String.format("%02X ", rawbyte[i]);

        strFinal += "]";

        return strFinal;
    }

    public String ToByteString(byte rawbyte) {
        return String.format("0x%02X", rawbyte);
    }

    protected String do_ctrEmm(DeviceCtrSHMem SHMem) { return null; }
    protected void do_ctr() {}
    protected void do_boot() {}

    public String NoSinkCtrl(String cmd) {
        String status = null;
        return status;
    }

    //-------------------------------------------------------
// Sleep
//-------------------------------------------------------
    public void Sleep(long sleepMilisecond) {
        // Any exception, including an interrupt, is logged and swallowed. Callers resume early
        // without knowing the sleep was cut short, and the interrupt flag is left cleared.
        try {
            Thread.sleep(sleepMilisecond);
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(getTAG(), "[Exception Error] Sleep - DeviceName:" + DeviceName);
            LogUtil.errorLogInfo("", TAG, e);
        }
    }

    /**
     * Wraps an Android CountDownTimer with whole-second ticks that call tick and finish, both
     * empty here.
     */
    public class CountDownTimerClass {
        /**
         * Built when the object is created, so a later change of DeviceName does not reach these
         * log prefixes.
         */
        String CLASS_NAME = "[" + DeviceName + " :CountDownTimer]";

        private CountDownTimer mCountDownTimer = null;
        private boolean mCountDownTimerEnable = false;

        /**
         * Starts a countdown of nEndTime seconds with one tick per second, cancelling any earlier
         * timer first; zero or a negative value is refused.
         */
        public boolean Create(int nEndTime) {
            if (nEndTime <= 0) {
                Log.e(TAG, CLASS_NAME + "Create - param : nEndTime - Out of range !!! (" + nEndTime + ")");
                return false;
            }

            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            mCountDownTimer = new CountDownTimer(nEndTime * 1000, 1000) {
                @Override
                public void onFinish() {
                    finish();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished is truncated to whole seconds, so a tick at 4,999 ms
                    // reports 4.
                    long second = millisUntilFinished / 1000;
                    tick((int) second);
                }
            };

            mCountDownTimer.cancel();
            mCountDownTimer.start(); // 타이머 시작
            mCountDownTimerEnable = true;

            return true;
        }

        /**
         * Restarts the full countdown from the beginning; it returns false when no timer has been
         * enabled by Create or after Destroy.
         */
        public boolean Reset() {
            if (mCountDownTimerEnable) {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer.start();
                }
            } else {
                return false;
            }

            return true;

        }

        /**
         * Stops and drops the timer and returns false if none existed; the enabled flag is cleared
         * either way.
         */
        public boolean Destroy() {
            mCountDownTimerEnable = false;

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            } else
                return false;

            return true;
        }

        protected void finish() {
            //타이머 종료로직 입력
        }

        protected void tick(int second) {
            //1초마다 로직 입력
        }
    }
}
