/*
 * Runs one serial port on its own looper thread and passes it among the device managers registered
 * on it, one turn at a time. The constructor opens either a plain SerialPort or an LH gateway
 * port, chosen by the port name. Set_DevHandler builds the device list, and run() must start
 * before lhandler exists. Messages 2005 and 2006 each pick the next device: a device queued in
 * Standby first, then the current one if 2001 is still pending, otherwise the next in round-robin
 * order. The chosen device gets the port object, with the port type in arg2. Other messages start
 * the cycle, swap or remove the current device, report counts, and fill a shared status string.
 */
package com.braletor.wallpaddevservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPort_LH;

import com.braletor.wallpaddevservice.driver.DeviceCtrSHMem;
import com.braletor.wallpaddevservice.driver.DeviceManager;
import com.util.LogUtil;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import kr.co.evnoto.wallpadsupport.Version;

public class SerialHandler extends Thread {
    private static final String TAG = "SerialHandler";

    /**
     * Created inside run(), so it stays null until the thread has started and reached that point;
     * get_Handler and send_message depend on it.
     */
    public Handler lhandler;
    String handler_id;
    int port_num;
    
    String Port_Name;
    String Baudrate;
    String Module_Name;

    /**
     * Number of registered devices and the index of the one currently served; both are boxed
     * Bytes, so an increment past 127 wraps to -128.
     */
    Byte DevCNT;
    Byte CurDev;

    /**
     * The position in this list is the device number used by CurDev, by Standby and by arg1 of
     * message 2007.
     */
    List<DeviceManager> DevHandler = new ArrayList<DeviceManager>();
    
    /**
     * Counts 2005/2006 reports since the last 2013 request, which resets it to 0.
     */
    int report_cnt;
    SerialPort mSerialPort = null;
    SerialPort_LH mSerialPort_LH = null;
    String mFilePath;

    /**
     * Selects which port object getSerialPort returns; the same value travels to devices in arg2
     * next to that object.
     */
    private int mSerialPortType = SERIAL_PORT_TYPE.Normal;

    public final static class SERIAL_PORT_TYPE
    {
        public final static int Normal = 0;
        public final static int LHGateWay = 1;
    }

    /**
     * Returns null for any type value other than the two constants.
     */
    private Object getSerialPort() {
        if (this.mSerialPortType == SERIAL_PORT_TYPE.Normal) {
            return mSerialPort;
        } else if (this.mSerialPortType == SERIAL_PORT_TYPE.LHGateWay) {
            return mSerialPort_LH;
        }
        return null;
    }

    /**
     * Set to the wall-clock time in milliseconds whenever message 2011 arrives.
     */
    long latistTic;

    /**
     * Fixed-size circular FIFO of device indices waiting for the port; front is where get reads,
     * rare is where add writes, and cnt tells full from empty when the two indices are equal.
     */
    private class standbyQueue
    {
       int[] dataq;
       int front;
       int rare;
       int cnt;
       int Capa;

        public standbyQueue(int Capability)
        {
          dataq = new int[Capability];
          front = 0;
          rare = 0;
          cnt = 0;
          Capa = Capability;
        }

        Boolean add(int qdata)
        {
            // A full queue rejects the value and stays unchanged, returning false so the caller
            // can react.
            if(cnt >= Capa)
                return false;
            cnt++;
            dataq[rare] = qdata;
            // Wraps the write index: with Capa 10, writing into slot 9 moves rare back to 0.
            if(rare+1 == Capa)
                rare = 0;
            else
                rare++;
            return true;
        }

        int get()
        {
            // -1 marks an empty queue and cannot be confused with a device index, since indices
            // start at 0.
            if(cnt == 0)
                return -1;
            cnt--;
            int retval = dataq[front];
            if(front+1 == Capa)
               front = 0;
            else
               front++;
            return retval;
        }

        int getCNT()
        {
            return cnt;
        } 
    }

    /**
     * Created with room for 10 entries only at the end of a successful constructor.
     */
    private standbyQueue Standby;

    short logcnt = 0;
    /**
     * Taken from arg1 of the latest 2005/2006 message and forwarded in arg1 of 2002 and 2003.
     */
    byte SeqNumber = 0;

    /**
     * Pause in ms before choosing the next device on Normal ports; LH ports use a fixed 10 ms
     * instead.
     */
    int waittime = 100;
    public void setWaitTime(int time)
    {
        waittime = time;
    }

    /**
     * port_name is a prefix plus one trailing digit: "com3" opens a plain port and "comLH2" opens
     * LH channel 2. A null argument or any other prefix returns early, before any port is opened
     * or field is set.
     */
    public SerialHandler(String port_name, String callbaudrate, String module_name)
    {
        Log.d(TAG, "[SerialHandler] port_name : "+port_name+", baudrate : "+callbaudrate+", module_name : "+module_name);

        String pastOfPortName;
        int baudrate;

        if (port_name == null) {
            Log.w(TAG, "[SerialHandler] Create - Param : port_name is null !!!");
            return;
        }
        if (callbaudrate == null) {
            Log.w(TAG, "[SerialHandler] Create - Param : baudrate is null !!!");
            return;
        }
        if (module_name == null) {
            Log.w(TAG, "[SerialHandler] Create - Param : module_name is null !!!");
            return;
        }

        // Drops only the last character, so a two-digit name such as "com10" yields "com1" and
        // lands in the out-of-range branch.
        pastOfPortName = port_name.substring(0, port_name.length() - 1);
        // A non-numeric baud rate throws NumberFormatException here, before any port is opened.
        baudrate = Integer.parseInt(callbaudrate, 10);

        if (pastOfPortName.equals("com")) {
            /****
             *  Serial Port Open (com)
             ****/
            int mPort = Integer.parseInt(port_name.substring(port_name.length() - 1));
            String portPath;

            // Worked path: for "com3", platform type 10000 gives /dev/ttyTCC3, while any other
            // platform gives /dev/ttyS4, the number shifted up by one.
            if (Version.getPlatformType() == 10000) {
                portPath = "/dev/ttyTCC" + mPort;
            } else {
                portPath = "/dev/ttyS" + (mPort + 1);
            }

            Log.i(TAG, "[SerialHandler] path  : " + portPath);
            // portPath always has text at this point, so only a baud rate of exactly -1 raises
            // this exception.
            if ((portPath.length() == 0) || (baudrate == -1)) {
                throw new InvalidParameterException();
            }
            // Runtime failures are logged and rethrown unchanged; checked ones are logged and
            // wrapped in RuntimeException, so a failed open always ends the constructor by
            // exception.
            try {
                mSerialPort = new SerialPort(new File(portPath), baudrate, 0);

            } catch (RuntimeException e1) {
                LogUtil.errorLogInfo("", TAG, e1);
                throw e1;
            } catch (Exception e2) {
                Log.e(TAG, "[Exception Error] SerialHandler Create - com - SerialPort new");
                LogUtil.errorLogInfo("", TAG, e2);
                throw new RuntimeException(e2);
            }
            // The type is set to Normal only after the port has opened, since a failure above
            // throws.
            mSerialPortType = SERIAL_PORT_TYPE.Normal;
        } else if (pastOfPortName.equals("comLH")) {
            try {
                int channelNo = Integer.parseInt(port_name.substring(port_name.length() - 1));
                // Uses the service's static context; the channel number is the trailing digit of
                // the name.
                mSerialPort_LH = new SerialPort_LH(ServiceMain.svcContext, channelNo, baudrate);
                // The type is set only after the LH port opens. On failure the constructor
                // throws.
                mSerialPortType = SERIAL_PORT_TYPE.LHGateWay;
            } catch (RuntimeException e1) {
                LogUtil.errorLogInfo("", TAG, e1);
                throw e1;
            } catch (Exception e2) {
                Log.e(TAG, "[Exception Error] SerialHandler Create - comLH - SerialPort new");
                LogUtil.errorLogInfo("", TAG, e2);
                throw new RuntimeException(e2);
            }
        } else {
            Log.w(TAG, "[SerialHandler] Create - Param : port_name  Out Of Range !!!");
            return;
        }

        // Reached only after a port has opened, so these fields and Standby are set only for a
        // handler with a working port.
        Port_Name = port_name;
        Baudrate = callbaudrate;
        Module_Name = module_name;
        DevCNT = 0;
        CurDev = 0;
        report_cnt = 0;
        Standby = new standbyQueue(10);

        Log.d(TAG, "[SerialHandler] port_name : "+port_name+"   Create OK !!! ");
    }

    /**
     * Appends the manager and returns DevCNT as it was before the increment: the first call
     * returns 0, the second 1.
     */
    public Byte Set_DevHandler(DeviceManager devHandler)
    {
        DevHandler.add(devHandler);
        // returns the index of the newly added device
        return (byte)(DevCNT++);
    }

    public Handler get_Handler()
    {
        return lhandler;
    }

    /**
     * Throws NullPointerException if called before run() has created lhandler.
     */
    public void send_message(Message msg)
    {
        lhandler.sendMessage(msg);
    }

    @Override
    public void run() {
        // Binds a message queue to this thread; the Handler created next posts to it, and
        // Looper.loop then processes it until the looper quits.
        Looper.prepare();
        lhandler = new Handler() {
            public void handleMessage(Message msg) {
                int tid = android.os.Process.myTid();
                // Recomputed on every message from the port name and this thread's id.
                handler_id = Port_Name + " - " + String.valueOf(tid);
                
                switch(msg.what) {
                // Both codes end a device's turn: record the sequence number, count the report,
                // pause, then give the port to the next device.
                case 2005:
                case 2006:
                {
                	try {
                        SeqNumber = (byte)(msg.arg1);  
                    } catch (RuntimeException re) {
                        LogUtil.errorLogInfo("", TAG, re);
                    } catch (Exception e) {
                        LogUtil.errorLogInfo("", TAG, e);
                    }

                	report_cnt++;
                	
                	// Sleeping here blocks the whole looper, so every other message waits as well;
                	// a type outside the two constants skips the pause.
                	if(mSerialPortType == SERIAL_PORT_TYPE.Normal) {
                        try {
                            Thread.sleep(waittime);
                        } catch (RuntimeException re) {
                            LogUtil.errorLogInfo("", TAG, re);
                        } catch (Exception e) {
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                    } else if (mSerialPortType == SERIAL_PORT_TYPE.LHGateWay){
                        try {
                            Thread.sleep(10);
                        } catch (RuntimeException re) {
                            LogUtil.errorLogInfo("", TAG, re);
                        } catch (Exception e) {
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                    }

                	// Queued devices go first, in the order they asked; the dequeued device gets
                	// 2003 with the port, SeqNumber and port type, and CurDev is not moved.
                	if(Standby.getCNT() > 0) {
                	    Message nMsg = obtainMessage();
                	    nMsg.what = 2003;
                	    nMsg.obj = (Object)getSerialPort();
                	    nMsg.arg1 = SeqNumber;
                        nMsg.arg2 = mSerialPortType;
                        DevHandler.get(Standby.get()).DevHandler.sendMessage(nMsg); 
                	} else {
                        if(hasMessages(2001)) {    // 진행중인 메시지가 있다면 같은 디바이스로 전송
                            Message nMsg = obtainMessage();
                            nMsg.what = 2009;
                            // 2009 carries no port or sequence number and leaves CurDev where it
                            // is.
                            DevHandler.get(CurDev).DevHandler.sendMessage(nMsg); 
                        } else {
                          // next device in round-robin order
                          CurDev = (byte)(CurDev + 1);
                          // Worked example: with DevCNT 3, successive turns move CurDev 0, 1, 2,
                          // 0.
                          if(CurDev == DevCNT)
                             CurDev = 0;
                            Message nMsg = obtainMessage();
                            nMsg.what = 2002;
                            nMsg.obj = (Object)getSerialPort();  
                            nMsg.arg1 = SeqNumber;
                            nMsg.arg2 = mSerialPortType;
                            DevHandler.get(CurDev).DevHandler.sendMessage(nMsg);
                        }
                	}
                }
                break;
                case 2007:
                {
                	// arg1 is the index of the device asking to wait; when all 10 slots are taken,
                	// that device is sent 2004 instead of being queued.
                	if(Standby.add(msg.arg1) == false) {
                	    Message nMsg = obtainMessage();
                	    nMsg.what = 2004;
                	    DevHandler.get(msg.arg1).DevHandler.sendMessage(nMsg); 
                	}
                }
                break;
                case 2008:
                {
	                try { 
		                // With no devices registered, the start request is dropped without a
		                // retry.
		                if(DevCNT > 0) {
		                    Handler nHandler = DevHandler.get(0).DevHandler;
		                    if(nHandler == null) {      	
		                    	/**	                	
                				 * Start Up 시 아직 Device Controller 생성되지 않아 
		                    	 * 		  Device Handler 가 없는 경우가 있을 수 있슴
		                    	 * 		  Device Handler Create 될 때까지 50ms 마다 재시도
		                    	 */
		                    	lhandler.sendEmptyMessageDelayed(2008, 50);
		                    	Log.w(TAG, "[handleMessage->DEVCTR_START] (Module_Name:" + Module_Name  + ")  handler is null  Retry !!!"); 
                		    } else {
		                    	// The cycle always starts at device 0 and leaves CurDev unchanged;
		                    	// arg1 carries no sequence number here.
		                    	Message nMsg = obtainMessage();
		                    	nMsg.what = 2002;
		                    	nMsg.obj = (Object)getSerialPort();                            
                                nMsg.arg2 = mSerialPortType;
		                    	nHandler.sendMessage(nMsg); 
		                    }	
		                }
                	} catch (RuntimeException re) {
                        LogUtil.errorLogInfo("", TAG, re);
		            } catch (Exception e) {
	                	Log.e(TAG, "[Exception Error] handleMessage->DEVCTR_START (Module_Name:" + Module_Name + ")");
                        LogUtil.errorLogInfo("", TAG, e);
	                }

                }
                break;
                case 2019: 
                {
                    // Replaces the manager in the current slot in place, chosen by the code in
                    // arg2; DevCNT and CurDev stay the same, and an unmatched code changes
                    // nothing.
                    if(msg.arg2 == 10001) {
                    	DevHandler.set(CurDev.byteValue(), ServiceMain.heatingV1_Controller);
                    }
                    else if(msg.arg2 == 10002) {
                    	DevHandler.set(CurDev.byteValue(), ServiceMain.heatingV2_Controller);
                    }

                    if(msg.arg2 == 20001) {
                    	DevHandler.set(CurDev.byteValue(), ServiceMain.gasValve_Controller);
                    }
                    else if(msg.arg2 == 20002) {
                    	DevHandler.set(CurDev.byteValue(), ServiceMain.cooktop_Controller);
                    }
                    
                    try {
                        Thread.sleep(10);
                    } catch (RuntimeException re) {
                        LogUtil.errorLogInfo("", TAG, re);
                    } catch (Exception e) {
                        LogUtil.errorLogInfo("", TAG, e);
                    }
                }
                break;
                case 2016:
                {
                    // Removes the current device, shifting later ones down one index, then
                    // restarts the cycle at device 0; when none remain, nothing is sent and the
                    // cycle stops.
                    DevHandler.remove((int)CurDev);
                    DevCNT--;
                    if(DevCNT > 0) { 
                    	CurDev = 0;
                    	Message nMsg = obtainMessage();
                    	nMsg.what = 2002;
                    	nMsg.obj = (Object)getSerialPort(); 
                        nMsg.arg1 = SeqNumber;
                        nMsg.arg2 = mSerialPortType;
                    	DevHandler.get(CurDev).DevHandler.sendMessage(nMsg); 
                    }
                }
                break;
                case 2013:
                {
                    // report the receive count and device count to the requester
                    Handler nHandler = (Handler)msg.obj;
                    // msg.obj must be the requester's Handler; it gets what 0x01 with the report
                    // count in arg1 and the device count in arg2, after which the count starts
                    // again from 0.
                    Message nMsg = nHandler.obtainMessage();
                    nMsg.what = 0x01;
                    nMsg.arg1 = report_cnt;
                    nMsg.arg2 = DevCNT;
                    nHandler.sendMessage(nMsg);
                    report_cnt = 0;
                }
                break;
                case 2011:
                {
                    Message nMsg = obtainMessage();
                    nMsg.what = 2011;
                    // Only the timestamp is kept from this message.
                    latistTic = System.currentTimeMillis();
                }
                break;
                case 2010:
                {
                    DeviceCtrSHMem shm = (DeviceCtrSHMem)msg.obj;
                    // notifyAll at the end of this block wakes any thread waiting on shm once
                    // retVal is fully built.
                    synchronized(shm) {
                        // Device 0 is always listed, as "NameN" with no '='. Later devices appear
                        // only when their status is above 0, as ";Name=N". For example, "A0;B=2".
                        // With no devices registered, the port reports its Module_Name alone.
                        shm.retVal = DevCNT == 0 ? Module_Name : DevHandler.get(0).DeviceName + String.format("%d", DevHandler.get(0).DevStatus);
                        // Worked example: devices A(1), B(0), C(3) give "A1;C=3", since B's status
                        // is not above 0.
                        for(int i = 1; i < DevCNT ; i++) {
                            if(DevHandler.get(i).DevStatus > 0)
                                shm.retVal = shm.retVal + ";" + DevHandler.get(i).DeviceName + String.format("=%d", DevHandler.get(i).DevStatus);
                        }
                        shm.notifyAll();
                    }
                }
                break;
                default:
                    break;
                }
            }
        };

        // Blocks here, handling messages for the life of the thread.
        Looper.loop();
    }

    public void setMainHandler(int i) {}
}
