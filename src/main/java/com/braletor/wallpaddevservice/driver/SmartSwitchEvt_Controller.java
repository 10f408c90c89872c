/*
 * Drives a smart switch over a serial port using fixed 20-byte frames. The wallpad polls the
 * switch with status-sink requests, pushes status-changed frames for lights, gas, weather and
 * elevator, and answers the switch's control, elevator-call and init requests. The looper in run()
 * receives the serial port, starts the CMDreceiver thread, and on each later 2002 message calls
 * do_ctr, which polls and sends whatever the shared Driver flags ask for. CMDreceiver rebuilds
 * frames, replies on its own thread and sets the same flags. So does the broadcast receiver, which
 * is registered once the first status-sink reply moves polling to Normal.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Extends DeviceManager, which supplies the serial port, handlers, DevStatus, Sleep, Check_Byte,
 * Get_Sequence and AddDoCount used throughout this class.
 */
public class SmartSwitchEvt_Controller extends DeviceManager
{
	private static final String TAG = "SmartSwitchEvt";

	/**
	 * Every frame in both directions starts with STX and then DEVICE_ADDRESS; the receiver skips
	 * bytes until it sees this pair.
	 */
	private final byte STX = 0x02;
	private final byte DEVICE_ADDRESS = (byte)0xC1;
	/**
	 * do_ctr lets SearchTryCount run past this value before it gives up the first search.
	 */
	private final int MAX_SEARCH_COUNT = 3;
	/**
	 * Periods in milliseconds, compared against the PollingList ticks in do_ctr. A status-sink
	 * poll goes out every 5 s, and control, weather and elevator status are resent every 30 s even
	 * when no change notice has arrived.
	 */
	private final long COMM_CHECK_TICK = (5 * 1000);
	private final long CONTROL_SYNC_TICK = (30 * 1000);
	private final long WEATHER_SYNC_TICK = (30 * 1000);
	private final long ELEVATOR_SYNC_TICK = (30 * 1000);
	/**
	 * Payload size is the 20-byte frame minus STX, address, command, sequence and check byte (20 -
	 * 5 = 15).
	 */
	private final byte DATA_LEN = 15;

	private final byte ELE_CALL_DOWN = 0x01;
	private final byte ELE_CALL_UP = 0x02;

	/**
	 * Per-item values used in ContDeviceStatus and Status. STATUS_NOINFO is 0xFF on the wire and
	 * means leave that item unchanged.
	 */
	private final byte STATUS_OFF = 0;
	private final byte STATUS_ON = 1;
	private final byte STATUS_FAIL = 2;
	private final byte STATUS_NOINFO = -1;

	private DriverInterOpAPI driverInterOpAPI;

	/**
	 * Created only once, on the first 2002 message.
	 */
	private CMDreceiver CMDReceiver;

	/**
	 * All polling and sync state. It is read and written by the handler thread, the CMDreceiver
	 * thread and mWallPadNotifyBR.
	 */
	private Driver mDriver = null;
	private CommCheck commCheck;

	/**
	 * Order matters: GetBatchSwInfo writes L1Map and L2Map into mDriver, so the Driver must exist
	 * before that call.
	 */
	public SmartSwitchEvt_Controller()
	{
		super.CommDataGeneration(1);
		mDriver = new Driver();

		GetBatchSwInfo();

		commCheck = new CommCheck();
		Log.i(TAG, "=========================================");
		Log.i(TAG, "SmartSwitchEvt_Controller - create");
		Log.i(TAG, "=========================================");
	}

	/**
	 * Reads the batch-switch settings and turns entries 2 and 3 into the zero-based L1Map and
	 * L2Map. Each entry is 1-based from 1 to 6, so 4 becomes 3. Values outside 1..6 keep the
	 * Driver defaults of 0 and 1. Returns 0, or -1 when the lookup throws, which includes an array
	 * shorter than four.
	 */
	private int GetBatchSwInfo()
	{
		try
		{
			int ret = 0;

			int[] tmpInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
			DeviceLog("GetBatchSwInfo " + tmpInfo[0] + " : "  + tmpInfo[1] + " : "  + tmpInfo[2] + " : "  + tmpInfo[3]);

			if(tmpInfo[2] > 0 && tmpInfo[2] <= 6)
				mDriver.L1Map = (byte)(tmpInfo[2] - 1);

			if(tmpInfo[3] > 0 && tmpInfo[3] <= 6)
				mDriver.L2Map = (byte)(tmpInfo[3] - 1);

			DeviceLog("GetBatchSwInfo " + " L1Map : " + mDriver.L1Map + " / L2Map : "  + mDriver.L2Map);

			return ret;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			return -1;
		}
		catch(Exception e)
		{
			Log.e(TAG,"[Exception Error] GetBatchSwInfo()");
			LogUtil.errorLogInfo("", TAG, e);
			return -1;
		}
	}

	/**
	 * Registers mWallPadNotifyBR for wallpad notices, gas changes and light changes. It first asks
	 * driverInterOpAPI to announce gas and light changes under those action names, and
	 * driverInterOpAPI is created by the first 2002 message. Returns false unless polling is
	 * already Normal, so it is only called from ProcCMD_RSP_STATUS_SINK after the first reply.
	 */
	private boolean Device_BrRegistration()
	{
		DeviceLog("Device_BrRegistration - Start");
		if (mDriver == null)
			return false;

		if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal)
			return false;

		IntentFilter filter = new IntentFilter();
		DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
		filter.addAction("WALLPAD_NOTIFY");

		DeviceLog("Device_BrRegistration - filter.addAction - GASCHANGEDForSVC");
		driverInterOpAPI.GasRegBR("GASCHANGEDForSVC");
		filter.addAction("GASCHANGEDForSVC");
		DeviceLog("Device_BrRegistration - OK");

		DeviceLog("Device_BrRegistration - filter.addAction - LIGHTCHANGEDforSVC");
		driverInterOpAPI.setLightRegBR("LIGHTCHANGEDforSVC");
		filter.addAction("LIGHTCHANGEDforSVC");

		ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);
		DeviceLog("Device_BrRegistration - OK");

		return true;
	}

	@Override
	public void DeviceLog(String log)
	{
		if(!log_sw) return;
		Log.d(TAG, log);
	}

	/**
	 * Writes one raw frame to the serial port. Returns 0 on success and -2 for null data, which is
	 * also what a rejected MakeFixed20Packet produces. Returns -3 before run() has stored the
	 * port, and -1 if the write throws.
	 */
	public byte WriteCMD(byte[] data)
	{
		if (data == null)
		{
			Log.w(TAG, "[WriteCMD] input param (cmd) is null !!!!");
			return -2;
		}

		if (mSerialPort == null)
		{
			Log.w(TAG, "[WriteCMD] mSerialPort is null !!!!");
			return -3;
		}

		OutputStream outputStream = mSerialPort.getOutputStream();
		DeviceLog("Write cmd : " + ToByteString(data, data.length));
		try
		{
			outputStream.write(data);
		}
		catch (IOException e)
		{
			Log.e(TAG, "[IOException Error] WriteCMD");
			LogUtil.errorLogInfo("", TAG, e);
			return -1;
		}
		DeviceLog("return WriteCMD");

		return 0;
	}

	/**
	 * While searching (First or FirstTimeOut), every call sends a status-sink request.
	 * SearchTryCount is post-incremented, so First becomes FirstTimeOut on the fifth call (4 > 3),
	 * yet polling goes on. In Normal state it polls every COMM_CHECK_TICK. It then sends at most
	 * one status-changed frame per flag group: control and weather together, elevator status, and
	 * elevator layer.
	 */
	protected void do_ctr()
	{
		DeviceLog("Polling ");
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) && (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT))
			{
				mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
				Log.i(TAG, "--------------------------------------------------");
				Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
				Log.i(TAG, "--------------------------------------------------");
			}
			Send_ReqStatusSink();
		}
		else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
		{
			long tick = System.currentTimeMillis();
			// Math.abs keeps the check firing if the clock moves backwards. The first Normal pass
			// fires at once because the ticks start at 0.
			if (Math.abs(tick - mDriver.Polling.CommCheckTick) > COMM_CHECK_TICK)
			{
				Send_ReqStatusSink();
				mDriver.Polling.CommCheckTick = tick;

				// Gives the switch time to answer before more frames go out. tick is read again so
				// the sync checks below use the time after the pause.
				Sleep(100);

				tick = System.currentTimeMillis();
			}

			// Either 30 s timer sets both the control and the weather flag, so those two are
			// always resent together.
			if (Math.abs(tick - mDriver.Polling.ControlSinkTick) > CONTROL_SYNC_TICK)
			{
				DeviceLog("ControlSinkTick  Over !!!");
				mDriver.ControlSink = true;
				mDriver.WeatherSink = true;
			}
			if (Math.abs(tick - mDriver.Polling.WeatherSinkTick) > WEATHER_SYNC_TICK)
			{
				DeviceLog("WeatherSinkTick  Over !!!");
				mDriver.ControlSink = true;
				mDriver.WeatherSink = true;
			}
			if (Math.abs(tick - mDriver.Polling.ElevatorSinkTick) > ELEVATOR_SYNC_TICK)
			{
				DeviceLog("ElevatorSinkTick  Over !!!");
				mDriver.ElevatorStatusSink = true;
				mDriver.ElevatorLayerSink = true;
			}

			if (mDriver.ControlSink || mDriver.WeatherSink)
			{
				// One frame can carry both groups. StatusType gains CONTROL and/or WEATHER so the
				// switch knows which fields are filled.
				Status sts = new Status();
				if (mDriver.ControlSink)
				{
					sts.RefreshControl();
					mDriver.ControlSink = false;
					mDriver.Polling.ControlSinkTick = System.currentTimeMillis();
				}
				if (mDriver.WeatherSink)
				{
					sts.RefreshWeather();
					mDriver.WeatherSink = false;
					mDriver.Polling.WeatherSinkTick = System.currentTimeMillis();
				}

				int ret = Send_ReqStatusChanged(sts);
				DeviceLog("[do_ctr] Status Sink - Send_ReqStatusChanged : ret " + ret);
				Sleep(100);
			}
			if (mDriver.ElevatorStatusSink)
			{
				Status sts = new Status();
				// Locked on the elevator so that a 1004/1005 arrival notice from the broadcast
				// receiver cannot change the bits or Arrived between reading and clearing them
				// here.
				synchronized (mDriver.Elevator)
				{
				sts.RefreshElevatorStatus();

				// On an arrival, the home floor goes in ElvLayer, flagged with ELV_LAYER, in the
				// same frame as the arrival bits. Both arrival bits are then cleared, so the next
				// report shows no arrival. UpdateStatus(1004/1005) had already turned the matching
				// call bit into the arrival bit.
				if (mDriver.Elevator.Arrived)
				{
					if((mDriver.Elevator.Status & mDriver.Elevator.STATUS_ARR_DOWN) == mDriver.Elevator.STATUS_ARR_DOWN
							|| (mDriver.Elevator.Status & mDriver.Elevator.STATUS_ARR_UP) == mDriver.Elevator.STATUS_ARR_UP)
					{
						Log.i(TAG, "Send Floor Info as My Home Floor Number!");

						mDriver.Elevator.Arrived = false;
						sts.StatusType |= Status.TYPE.ELV_LAYER;
						sts.ElvLayer = mDriver.Elevator.HomeFloorNumber;
					}
				}
				mDriver.Elevator.UpdateStatus(mDriver.Elevator.CLR_STATUS_ARR_DOWN);
				mDriver.Elevator.UpdateStatus(mDriver.Elevator.CLR_STATUS_ARR_UP);

				mDriver.ElevatorStatusSink = false;
				}
				int ret = Send_ReqStatusChanged(sts);
				mDriver.Polling.ElevatorSinkTick = System.currentTimeMillis();
				DeviceLog("[do_ctr] Status ElevatorStatusSink - Send_ReqStatusChanged : ret " + ret);
				Sleep(100);

				// Once no call or arrival bit remains, the layer is reset to -1 for the next layer
				// report.
				if (mDriver.Elevator.Status == 0)
					mDriver.Elevator.Layer = -1;
			}
			if (mDriver.ElevatorLayerSink)
			{
				Status sts = new Status();
				// ElvLayer comes from UpdateLayer: -1 for none, the floor number itself, or the
				// number with 0x80 ORed in for a basement floor.
				sts.RefreshElevatorLayer();
				mDriver.ElevatorLayerSink = false;
				int ret = Send_ReqStatusChanged(sts);
				mDriver.Polling.ElevatorSinkTick = System.currentTimeMillis();
				DeviceLog("[do_ctr] Status ElevatorLayerSink - Send_ReqStatusChanged : ret " + ret);
			}
		}
		else
			mDriver = new Driver();
	}

	/**
	 * Runs the device thread's looper. A 2002 message delivers the SerialPort the first time and
	 * triggers a poll afterwards. 2003 and 2009 are only acknowledged, 2012 switches virtual mode,
	 * and 2001 answers a DeviceCtrSHMem request. Each 2002, 2003 and 2009 ends by sending 2005 to
	 * PortHandler.lhandler, and every message is followed by Sleep(devSleepTime).
	 */
	public void run()
	{
		DeviceLog("Handler Run !");
		Looper.prepare();
		DevHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int msgid = android.os.Process.myTid();
				DeviceLog("Enter Handler" + String.valueOf(msgid));
				switch (msg.what)
				{
					case 2002:
					{
						DeviceLog("req CommonDefine.SETCTR");
						mSerialPort = (SerialPort) msg.obj;
						// On the first 2002, the CMDreceiver starts on the port's input stream and
						// driverInterOpAPI is created. DevStatus 1 marks setup as done, so later
						// 2002 messages poll instead.
						if (DevStatus == 0)
						{
							CMDReceiver = new CMDreceiver(mSerialPort.getInputStream(), DevHandler);
							CMDReceiver.start();
							DevStatus = 1;
							PortHandler.setWaitTime(1000);

							driverInterOpAPI = new DriverInterOpAPI(MainHandler);
						}
						else
							do_ctr();

						// When a 2001 request is queued behind this message, PortHandler is told
						// with 2007 before the usual 2005.
						if (DevHandler.hasMessages(2001))
						{
							Message nmsg = DevHandler.obtainMessage();
							nmsg.what = 2007;
							PortHandler.lhandler.sendMessage(nmsg);
						}

						Message nmsg = new Message();
						nmsg.what = 2005;

						DeviceLog("req CommonDefine.DEVCTR_ENDTR");
						PortHandler.lhandler.sendMessage(nmsg);
					}
					break;
					case 2003:
					{
						DeviceLog("req CommonDefine.SETCTREMM");
						Message nmsg = new Message();
						nmsg.what = 2005;

						DeviceLog("req CommonDefine.DEVCTR_ENDTR");
						PortHandler.lhandler.sendMessage(nmsg);
					}
					break;
					case 2009:
					{
						DeviceLog("req CommonDefine.DEVCTR_REQRETENDTR");
						Message nmsg = new Message();
						nmsg.what = 2005;

						DeviceLog("send CommonDefine.DEVCTR_ENDTR");
						PortHandler.lhandler.sendMessage(nmsg);
					}
					break;
					case 2012:
					{
						DeviceLog("req CommonDefine.DEVCTR_SETVIRTUAL");
						DeviceManager.virtualmode = (msg.arg1 == 1) ? true : false;
					}
					break;
					case 2001:
						// The requester waits on SHMem. When Setted is true, each path sets retVal
						// and then calls notify while holding the lock. While DevStatus is still 0
						// the answer is FAIL;-1.
						SHMem = (DeviceCtrSHMem) msg.obj;
						if (SHMem.Setted)
							synchronized (SHMem)
							{
								if ((DevStatus == 0))
								{
									SHMem.retVal = "FAIL;-1";
									SHMem.notify();
								}
								else
								{
									if (SHMem.cmd.equals("SINKCTRL"))
									{
										try
										{
											// SINKCTRL arguments are parsed into five fields. A
											// parse error or a LightControl command gives FAIL;-2,
											// and any other command gives FAIL;-1. If parsing
											// throws, retVal keeps whatever value it held before.
											CtrDevFormat cmdpar = GetCtrDevParamParsing(SHMem.StrArg, 5);
											if (cmdpar.ret != 0)
											{
												SHMem.retVal = "FAIL;-2";
												Log.w(TAG, "do_ctrEmm -> APICMD_SINKCTRL -> GetCtrDevParamParsing Error (ret:" + cmdpar.ret + ")");
											}
											else if (cmdpar.CmdStr.equals("LightControl"))
											{
												SHMem.retVal = "FAIL;-2";
											}
											else
											{
												SHMem.retVal = "FAIL;-1";
											}
										}
										catch (RuntimeException e)
										{
											LogUtil.errorLogInfo("",TAG,e);
										}
										catch (Exception e)
										{
											Log.e(TAG, "DevHandler -> APICMD_SINKCTRL Passing Exception Error !!!");
											LogUtil.errorLogInfo("",TAG,e);
										}
									}
									else
										SHMem.retVal = "FAIL;-1";
									DeviceLog("IntLight " + SHMem.cmd + " return " + SHMem.retVal);
									SHMem.notify();
								}
							}
						break;
					default:
						break;
				}
				Sleep(devSleepTime);
			}
		};

		Looper.loop();
	}

	/**
	 * Echoes the switch's control request back as RSP_CONTROL_DEVICE with the same sequence byte.
	 * Returns -1 for a null status, -2 if the payload cannot be filled, the negative WriteCMD code
	 * on a write failure, and otherwise 0.
	 */
	private int Send_RspControlDevice(ContDeviceStatus status, byte seq)
	{
		DeviceLog("[Send_RspControlDevice] Start");
		if (status == null)
		{
			return -1;
		}

		byte[] data = MakeData();
		boolean ret = status.OutputData(data);
		if (ret == false)
			return -2;

		byte cmd = CMDList.FromWallPad.RSP_CONTROL_DEVICE;
		byte sts = WriteCMD(MakeFixed20Packet(cmd, data, new byte[]{seq}));
		if (sts < 0)
			return sts;

		return 0;
	}

	/**
	 * Answers an elevator call. ElvMove must be 0x01, 0x02 or one of the two FromSmartSW control
	 * commands, and ElvLayer must be 0..2; otherwise it returns -3 and sends nothing. The two
	 * bytes go in payload[0] and payload[1].
	 */
	private int Send_RspContelevator(byte ElvMove, byte ElvLayer, byte seq)
	{
		DeviceLog("[Send_RspContelevator] Start");
		if ((ElvMove != CMDList.FromSmartSW.REQ_CONT_ELEVATOR) &&
				(ElvMove != CMDList.FromSmartSW.REQ_CONT_DEVICE) &&
				(ElvMove != ELE_CALL_DOWN) &&
				(ElvMove != ELE_CALL_UP))
		{
			Log.w(TAG, "[Send_RspContelevator] Param : ElvMove  Out of Range !!! (ElvMove:" + String.format("0x%02X", ElvMove) + ")");
			return -3;
		}
		if ((ElvLayer != 0x00) && (ElvLayer != 0x01) && (ElvLayer != 0x02))
		{
			Log.w(TAG, "[Send_RspContelevator] Param : ElvLayer  Out of Range !!! (ElvLayer:" + String.format("0x%02X", ElvLayer) + ")");
			return -3;
		}

		byte[] data = MakeData();
		data[0] = ElvMove;
		data[1] = ElvLayer;

		byte cmd = CMDList.FromWallPad.RSP_CONT_ELEVATOR;
		byte sts = WriteCMD(MakeFixed20Packet(cmd, data, new byte[]{seq}));
		if (sts < 0)
			return sts;

		return 0;
	}

	/**
	 * Replies to REQ_INIT_NOTI by echoing the parsed Info fields with the request's sequence byte.
	 */
	private int Send_RspInitNoti(Info info, byte seq)
	{
		DeviceLog("[Send_RspInitNoti] Start");
		byte[] data = MakeData();
		info.OutputData(data);
		byte cmd = CMDList.FromWallPad.RSP_INIT_NOTI;
		byte sts = WriteCMD(MakeFixed20Packet(cmd, data, new byte[]{seq}));
		if (sts < 0)
			return sts;

		return 0;
	}

	/**
	 * Sends a poll with an all-zero payload and a sequence number from Get_Sequence. Only after
	 * the write succeeds does CommCheck record whether the previous poll was answered.
	 */
	private int Send_ReqStatusSink()
	{
		DeviceLog("[Send_ReqStatusSink] Start");
		byte[] data = MakeData();
		byte cmd = CMDList.FromWallPad.REQ_STATUS_SINK;
		byte sts = WriteCMD(MakeFixed20Packet(cmd, data, null));
		if (sts < 0)
			return sts;
		commCheck.Checker();
		return 0;
	}

	/**
	 * Pushes a status-changed frame built from status. Unlike the replies, it takes a fresh
	 * sequence number.
	 */
	private int Send_ReqStatusChanged(Status status)
	{
		DeviceLog("[Send_ReqStatusChanged] Start");
		if (status == null)
			return -1;

		byte[] data = MakeData();
		status.OutputData(data);

		byte cmd = CMDList.FromWallPad.REQ_STATUS_CHANGED;
		byte sts = WriteCMD(MakeFixed20Packet(cmd, data, null));
		if (sts < 0)
			return sts;

		return 0;
	}

	/**
	 * Returns a fresh zeroed 15-byte payload, so any byte a message does not set is sent as 0.
	 */
	private byte[] MakeData()
	{
		byte[] data = new byte[DATA_LEN];
		for (int i = 0; i < DATA_LEN; i++)
			data[i] = 0;
		return data;
	}

	/**
	 * Lays out STX, address, cmd and sequence, then the 15 payload bytes at indexes 4..18, then a
	 * check byte at 19 computed by Check_Byte over bytes 0..18. A null seqset takes the next
	 * Get_Sequence value, as requests do; replies pass the received sequence. Returns null unless
	 * data is exactly 15 bytes.
	 */
	private byte[] MakeFixed20Packet(byte cmd, byte[] data, byte[] seqset)
	{
		if (data == null)
			return null;
		if (data.length != DATA_LEN)
			return null;

		byte[] cmdstr = new byte[20];
		cmdstr[0] = STX;
		cmdstr[1] = DEVICE_ADDRESS;
		cmdstr[2] = cmd;
		if (seqset == null)
			cmdstr[3] = Get_Sequence();
		else
			cmdstr[3] = seqset[0];
		int j = 4;
		for (int i = 0; i < data.length; i++)
			cmdstr[j++] = data[i];
		j = cmdstr.length - 1;
		cmdstr[j] = Check_Byte(cmdstr, cmdstr.length - 1);
		return cmdstr;
	}

	/**
	 * Reads the serial input on its own thread, rebuilds 20-byte frames byte by byte and
	 * dispatches them through ProcCMD. Replies and light or gas commands therefore run on this
	 * thread, not the handler thread.
	 */
	class CMDreceiver extends Thread
	{
		Handler WorkingHandler;

		/**
		 * Loop flag. OffThread clears it, and the loop ends after the current pass.
		 */
		boolean Doing = true;
		InputStream mInputStream;
		public CMDreceiver(InputStream inputStream, Handler handler)
		{
			super();
			mInputStream = inputStream;
			WorkingHandler = handler;
		}

		public void OffThread()
		{
			Doing = false;
		}

		/**
		 * DecIndex is the next free slot in DecBuffer; 0 means no frame is in progress.
		 */
		private byte[] DecBuffer = new byte[20];
		private byte DecIndex = 0;
		private byte Data = 0;

		private int ReadSize = 0;
		/**
		 * A read of 50 bytes or more is drained and discarded rather than parsed.
		 */
		private byte[] ReadBuffer = new byte[50];

		/**
		 * Counts loop passes, each about 10 ms plus read time, while a frame is half built.
		 */
		private int TimeOutCount = 0;

		/**
		 * Posts a raw frame to the handler as message 2014.
		 */
		private void SendCMD(byte[] cmdstr)
		{
			Message pkt = WorkingHandler.obtainMessage();
			pkt.obj = cmdstr;
			pkt.what = 2014;
			WorkingHandler.sendMessage(pkt);
		}

		@Override
		public void run()
		{
			if(mInputStream == null)
			{
				Log.e(TAG, "Read mInputStream null return !!!");
				return;
			}
			Log.i(TAG, "run START !!!!!!!!!!!!!!!!!");
			while (Doing)
			{
				try
				{
					// A partial frame still incomplete after 31 passes is dropped, so a lost byte
					// cannot shift every later frame. TimeOutCount is reset whenever a byte is
					// examined with no frame in progress.
					if (DecIndex > 0) {
						if (++TimeOutCount > 30) {
							DecIndex = 0;
							Log.w(TAG, "TimeOut!!!  TimeOutCount(" + TimeOutCount + ")");
						}
					}

					ReadSize = mInputStream.available();
					if (ReadSize > 0)
					{
						// A burst at or above the buffer size is read into a throwaway array and
						// discarded whole, along with any frame inside it.
						if(ReadSize < ReadBuffer.length)
						{
							mInputStream.read(ReadBuffer, 0, ReadSize);
							DeviceLog("Read cmd : " + ToByteString(ReadBuffer, ReadSize));
							for (int i = 0; i < ReadSize; i++)
							{
								Data = ReadBuffer[i];

								// STX
								if (DecIndex == 0)
								{
									// Bytes before STX are skipped one at a time. A wrong address
									// restarts the search at the next byte, not at the rejected
									// byte.
									if (Data == STX)
									{
										DecBuffer[DecIndex++] = Data;
									}
									else
									{
										DecIndex = 0;
									}
									TimeOutCount = 0;
								}
								// Address
								else if (DecIndex == 1)
								{
									if (Data == DEVICE_ADDRESS)
									{
										DecBuffer[DecIndex++] = Data;
									}
									else
									{
										DecIndex = 0;
									}
								}
								// CMD Byte
								else if (DecIndex == 2)
								{
									// Slot 2 holds the command, and slots 3..18 hold the sequence
									// and payload, all stored unchecked; only the check byte at
									// slot 19 validates them.
									DecBuffer[DecIndex++] = Data;
								}
								else if ((DecIndex > 2) && (DecIndex < 19))
								{
									DecBuffer[DecIndex++] = Data;
								}
								else if (DecIndex == 19)
								{
									// The check byte is computed over the 19 stored bytes, and a
									// mismatch discards the whole frame. DecIndex is reset before
									// ProcCMD, so parsing restarts cleanly after dispatch.
									byte check = Check_Byte(DecBuffer, DecBuffer.length - 1);
									if (Data == check)
									{
										DecBuffer[DecIndex++] = Data;
										DeviceLog("DecBuffer Read cmd : " + ToByteString(DecBuffer, DecIndex));
										DecIndex = 0;
										ProcCMD(DecBuffer);
									}
									else
									{
										DecIndex = 0;
									}
								}
								else
								{
									DecIndex = 0;
								}
							}
						}
						else
						{
							Log.d(TAG,"[run] Dummy Data Clear !!!(ReadSize:"+ReadSize+")");
							byte[] dummy = new byte[ReadSize];
							mInputStream.read(dummy, 0, ReadSize);
						}
					}
				}
				catch (RuntimeException e)
				{
					LogUtil.errorLogInfo("", TAG, e);
				}
				catch (Exception e)
				{
					Log.e(TAG, "[CMDreceiver] run - Exception Error");
					LogUtil.errorLogInfo("", TAG, e);
				}
				Sleep(10);
			}
		}

		/**
		 * Splits a verified frame into command, sequence and a copied 15-byte payload, then
		 * dispatches on the command. Unknown commands are ignored. RSP_STATUS_SINK also resets
		 * CommCheck, so the next poll counts as answered.
		 */
		private void ProcCMD(byte[] data)
		{
			if (data == null)
				return;
			if (data.length != 20)
				return;

			byte cmd = data[2];
			byte seq = data[3];
			byte[] payload = new byte[DATA_LEN];
			for (int i = 0; i < DATA_LEN; i++)
				payload[i] = data[i + 4];

			switch (cmd)
			{
				case CMDList.FromSmartSW.REQ_CONT_DEVICE:
				{
					DeviceLog("CMDList.FromSmartSW.REQ_CONT_DEVICE");
					ProcCMD_REQ_CONT_DEVICE(payload, seq);
				}
				break;
				case CMDList.FromSmartSW.REQ_CONT_ELEVATOR:
				{
					DeviceLog("CMDList.FromSmartSW.REQ_CONT_ELEVATOR");
					ProcCMD_REQ_CONT_ELEVATOR(payload, seq);
				}
				break;
				case CMDList.FromSmartSW.REQ_INIT_NOTI:
				{
					DeviceLog("CMDList.FromSmartSW.REQ_INIT_NOTI");
					ProcCMD_REQ_INIT_NOTI(payload, seq);
				}
				break;
				case CMDList.FromSmartSW.RSP_STATUS_SINK:
				{
					DeviceLog("CMDList.FromSmartSW.RSP_STATUS_SINK");
					commCheck.Reset();

					ProcCMD_RSP_STATUS_SINK(payload);
				}
				break;
				case CMDList.FromSmartSW.RSP_STATUS_CHANGED:
				{
					DeviceLog("CMDList.FromSmartSW.RSP_STATUS_CHANGED");
					ProcCMD_RSP_STATUS_CHANGED(payload);
				}
				break;
			}
		}

		/**
		 * Replies first, then acts on each item separately. BatchOff ON switches every light off
		 * and OFF switches them on. Gas ON closes the valve, and other gas values do nothing. L1
		 * and L2 switch their mapped circuit, passing Map+1 to get back to 1-based numbering.
		 * STATUS_NOINFO or any other value leaves the item alone.
		 */
		private void ProcCMD_REQ_CONT_DEVICE(byte[] payload, byte seq)
		{
			if (payload == null)
				return;
			if (payload.length != DATA_LEN)
				return;

			ContDeviceStatus sts = new ContDeviceStatus(payload);
			Send_RspControlDevice(sts, seq);

			if(sts.BatchOff != STATUS_NOINFO)
			{
				// BatchOff ON turns all lights off
				if(sts.BatchOff == STATUS_ON)
				{
					int ret = driverInterOpAPI.setAllLight(false);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] setAllLight(false) - " + ret);
				}
				else if(sts.BatchOff == STATUS_OFF)
				{
					int ret = driverInterOpAPI.setAllLight(true);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] setAllLight(true) - " + ret);
				}

			}

			if(sts.Gas != STATUS_NOINFO)
			{
				if(sts.Gas == STATUS_ON)
				{
					int ret = driverInterOpAPI.Gas_SetClose(2001);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] Gas_SetClose() - " + ret);
				}
			}

			if(sts.L1 != STATUS_NOINFO)
			{
				if(sts.L1 == STATUS_ON)
				{
					int ret = driverInterOpAPI.setLight(2001, (mDriver.L1Map + 1), true);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] setLight() - " + ret);
				}
				else if(sts.L1 == STATUS_OFF)
				{
					int ret = driverInterOpAPI.setLight(2001, (mDriver.L1Map + 1), false);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] setLight() - " + ret);
				}
			}

			if(sts.L2 != STATUS_NOINFO)
			{
				if(sts.L2 == STATUS_ON)
				{
					int ret = driverInterOpAPI.setLight(2001, (mDriver.L2Map + 1), true);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] setLight() - " + ret);
				}
				else if(sts.L2 == STATUS_OFF)
				{
					int ret = driverInterOpAPI.setLight(2001, (mDriver.L2Map + 1), false);
					DeviceLog("[ProcCMD_REQ_CONT_DEVICE] setLight() - " + ret);
				}
			}
		}

		/**
		 * D1 0x01 is a down call and 0x02 an up call; any other value is logged and gets no reply.
		 * The reply echoes D1 with layer 0, and ElevatorCall then receives true for an up call.
		 */
		private void ProcCMD_REQ_CONT_ELEVATOR(byte[] payload, byte seq)
		{
			if (payload == null)
				return;
			if (payload.length != DATA_LEN)
				return;

			byte d1 = payload[0];
			boolean IsCallDown = false;

			if (d1 == 0x02)
			{
				IsCallDown = false;
			}
			else if (d1 == 0x01)
			{
				IsCallDown = true;
			}
			else
			{
				Log.w(TAG, "[ProcCMD_REQ_CONT_ELEVATOR] D1 Out Of Range !!! (D1:" + String.format("0x%02X", d1) + ")");
				return;
			}

			Send_RspContelevator(d1, (byte) 0x00, seq);
			ElevatorCall(!IsCallDown);
		}

		/**
		 * After replying, sets all four sync flags, so the next Normal do_ctr pushes full control,
		 * weather and elevator status to the newly initialised switch.
		 */
		private void ProcCMD_REQ_INIT_NOTI(byte[] payload, byte seq)
		{
			if (payload == null)
				return;
			if (payload.length != DATA_LEN)
				return;

			Info info = new Info(payload);
			Log.i(TAG, "[ProcCMD_REQ_INIT_NOTI]");
			Log.i(TAG, info.ToDebugString());
			Send_RspInitNoti(info, seq);
			mDriver.ControlSink = true;
			mDriver.WeatherSink = true;
			mDriver.ElevatorStatusSink = true;
			mDriver.ElevatorLayerSink = true;
		}

		/**
		 * The first reply while searching switches polling to Normal, registers the broadcast
		 * receiver and forces a full status push. Later replies matter only for the CommCheck
		 * reset done in ProcCMD.
		 */
		private void ProcCMD_RSP_STATUS_SINK(byte[] payload)
		{
			if (payload == null)
				return;
			if (payload.length != DATA_LEN)
				return;

			if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
			{
				mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
				Device_BrRegistration();
				mDriver.ControlSink = true;
				mDriver.WeatherSink = true;
				mDriver.ElevatorStatusSink = true;
				mDriver.ElevatorLayerSink = true;
				Log.i(TAG, "-------------------------------");
				Log.i(TAG, "First Packet Reception OK!!!");
				Log.i(TAG, "-------------------------------");
			}
		}

		private void ProcCMD_RSP_STATUS_CHANGED(byte[] payload)
		{
			if (payload == null)
				return;
			if (payload.length != DATA_LEN)
				return;
		}
	}

	/**
	 * Holds polling state, elevator state, the pending-send flags and the light mapping. A flag
	 * set anywhere is consumed by the next Normal do_ctr, which clears it and records the send
	 * time.
	 */
	public class Driver
	{
		private PollingList Polling = new PollingList();
		private ElevatorList Elevator = new ElevatorList();
		private boolean WeatherSink = false;
		private boolean ControlSink = false;
		private boolean ElevatorStatusSink = false;
		private boolean ElevatorLayerSink = false;
		/**
		 * Zero-based light indexes for the switch's L1 and L2 keys. They default to 0 and 1 unless
		 * GetBatchSwInfo finds values in 1..6.
		 */
		private byte L1Map = 0;
		private byte L2Map = 1;

		/**
		 * Status starts at First (0). The ticks hold the epoch milliseconds of the last send, and
		 * their initial 0 makes the first Normal pass send everything at once.
		 */
		private class PollingList
		{
			private final class STATUS
			{
				public static final byte First = 0;
				public static final byte FirstTimeOut = 1;
				public static final byte Normal = 2;
			}

			public byte Status = 0;
			public int SearchTryCount = 0;
			public long CommCheckTick = 0;
			public long ControlSinkTick = 0;
			public long WeatherSinkTick = 0;
			public long ElevatorSinkTick = 0;
		}

		/**
		 * Status is a bit set: 0x01 arrived going down, 0x02 arrived going up, 0x04 down call
		 * pending, 0x08 up call pending. Each CLR_* kind clears one bit, and UpdateStatus also
		 * accepts the notify kinds 1002..1005 as they arrive.
		 */
		private class ElevatorList
		{
			private final byte STATUS_CALL_DOWN = 0x04;
			private final byte STATUS_CALL_UP = 0x08;
			private final byte STATUS_ARR_DOWN = 0x01;
			private final byte STATUS_ARR_UP = 0x02;

			//UpdateStatus(int kind)
			private final byte CLR_STATUS_ARR_DOWN = 0;
			private final byte CLR_STATUS_ARR_UP = 1;
			private final byte CLR_STATUS_CALL_DOWN = 10;
			private final byte CLR_STATUS_CALL_UP = 11;

			private byte Layer = -1;
			private byte Status = 0;
			private byte HomeFloorNumber;
			private boolean Arrived;

			/**
			 * Takes the home floor from the stored address. A rental unit uses Ho_Integer;
			 * otherwise the unit number is divided by 100, so 1203 gives 12. Any failure leaves
			 * floor 0, and the result is narrowed to a byte.
			 */
			private ElevatorList()
			{
				String my_ho = null;
				int floor = 0;
				try
				{
					WallpadStatusData wsd = new WallpadStatusData(ServiceMain.svcContext);
					wallpaddbmgr.AddressSet addc = wsd.getAddressMGR();

					my_ho = addc.Ho;
					wsd.closeDB();

					floor = addc.UseOrNotRentHouse ? addc.Ho_Integer : Integer.parseInt(my_ho) / 100;
				}
				catch(RuntimeException e)
				{
					LogUtil.errorLogInfo("",TAG,e);
				}
				catch(Exception e)
				{
					Log.e(TAG,"[Exception Error] Get addc.Ho");
				}

				HomeFloorNumber = (byte)floor;
				Log.i(TAG, "My Ho :" + my_ho + ", HomeFloorNumber :+" + HomeFloorNumber);

				Arrived = false;
			}

			/**
			 * Returns false and leaves Status unchanged for an unknown kind. 1005 and 1004 replace
			 * a pending down or up call with the matching arrival bit; for example, 0x04 becomes
			 * 0x01 on 1005. 1003 and 1002 set the down and up call bits.
			 */
			public boolean UpdateStatus(int kind)
			{
				boolean ret = true;
				switch (kind)
				{
					case CLR_STATUS_ARR_DOWN:
						Status = (byte) ((Status) & (~STATUS_ARR_DOWN));
						break;
					case CLR_STATUS_ARR_UP:
						Status = (byte) ((Status) & (~STATUS_ARR_UP));
						break;
					case CLR_STATUS_CALL_DOWN:
						Status = (byte) ((Status) & (~STATUS_CALL_DOWN));
						break;
					case CLR_STATUS_CALL_UP:
						Status = (byte) ((Status) & (~STATUS_CALL_UP));
						break;
					case 1005:
						Status = (byte) ((Status & (~STATUS_CALL_DOWN)) | (STATUS_ARR_DOWN));
						break;
					case 1004:
						Status = (byte) ((Status & (~STATUS_CALL_UP)) | (STATUS_ARR_UP));
						break;
					case 1003:
						Status |= STATUS_CALL_DOWN;
						break;
					case 1002:
						Status |= STATUS_CALL_UP;
						break;
					default:
						ret = false;
						break;
				}
				return ret;
			}

			/**
			 * Encodes a floor label into Layer. NONE gives -1 and a plain number is used as is. A
			 * B prefix adds bit 0x80, so B2 becomes 0x82. An unparseable label leaves -1. Returns
			 * false only for null.
			 */
			public boolean UpdateLayer(String layer_txt)
			{
				if (layer_txt == null)
					return false;
				byte value = -1;
				try
				{
					if (!layer_txt.equals("NONE"))
					{
						// basement floors are flagged with 0x80
						if (layer_txt.startsWith("B"))
							value = (byte) ((0x80) | Byte.parseByte(layer_txt.replace("B", "")));
						else
							value = Byte.parseByte(layer_txt);
					}
				}
				catch (RuntimeException e)
				{
					LogUtil.errorLogInfo("",TAG,e);
				}
				catch (Exception e)
				{
					Log.e(TAG, "[ElevatorStatus.SetLayer] Exception Error !!!");
					LogUtil.errorLogInfo("",TAG,e);
				}

				Layer = value;

				return true;
			}
		}
	}

	/**
	 * One status-changed payload. StatusType is a bit mask of TYPE telling the switch which field
	 * groups are filled, and each Refresh method fills one group and sets its bit.
	 */
	private class Status
	{
		public byte StatusType;
		public byte ElvStatus;
		public byte Control;
		public byte Weather;
		public byte ElvLayer;
		public byte BatchOff;
		public byte Gas;
		public byte L1;
		public byte L2;
		public byte WeatherInfo;
		public byte LowTemp;
		public byte HiTemp;
		public byte ProtocolVer;
		public byte FwVer;

		public class TYPE
		{
			public static final byte WEATHER = 0x01;
			public static final byte CONTROL = 0x02;
			public static final byte ELV_STATUS = 0x04;
			public static final byte ELV_LAYER = 0x08;
		}

		public Status()
		{
			StatusType = 0;
			ElvStatus = 0;
			Control = 0;
			Weather = 0;
			ElvLayer = 0;
			BatchOff = 0;
			Gas = 0;
			L1 = 0;
			L2 = 0;
			WeatherInfo = 0;
			LowTemp = 0;
			HiTemp = 0;
			ProtocolVer = 0;
			FwVer = 0;
		}

		/**
		 * Reads the batch, gas and L1/L2 states through driverInterOpAPI and GasValve_Controller.
		 * BatchOff reports OFF while getAllLight is true. Gas is ON only when a gas controller
		 * exists and GetGasStatus returns 0. Control gains one bit per item read (0x08 batch, 0x04
		 * gas, 0x02 L1, 0x01 L2). An exception partway therefore leaves only the bits already set,
		 * and the method returns false.
		 */
		public boolean RefreshControl()
		{
			StatusType |= TYPE.CONTROL;
			try
			{
				Control = 0;

				if(driverInterOpAPI.getAllLight() == true)
					BatchOff = STATUS_OFF;
				else
					BatchOff = STATUS_ON;

				Control |= 0x08;

				byte status = GasValve_Controller.GetGasStatus();

				if(ServiceMain.gasValve_Controller != null)
				{
					Gas = (status != -1) && (status == 0) ? STATUS_ON : STATUS_OFF;
				}
				else
 					Gas = STATUS_OFF;
				Control |= 0x04;


				if(driverInterOpAPI.getLight(mDriver.L1Map) == true)
					L1 = STATUS_ON;
				else
					L1 = STATUS_OFF;

				Control |= 0x02;

				if(driverInterOpAPI.getLight(mDriver.L2Map) == true)
					L2 = STATUS_ON;
				else
					L2 = STATUS_OFF;

				Control |= 0x01;
			}
			catch (RuntimeException e)
			{
				LogUtil.errorLogInfo("", TAG, e);
				return false;
			}
			catch(Exception e)
			{
				Log.e(TAG,"[Status.RefreshControl] Exception Error !!!");
				LogUtil.errorLogInfo("", TAG, e);
				return false;
			}
			return true;
		}

		/**
		 * GetTodayWeatherData never returns null, so the three weather bytes are always filled and
		 * this returns true.
		 */
		public boolean RefreshWeather()
		{
			StatusType |= TYPE.WEATHER;
			Weather = 0x07;

			byte[] weather_data = GetTodayWeatherData();

			if(weather_data != null)
			{
				WeatherInfo = weather_data[0];
				LowTemp = weather_data[1];
				HiTemp = weather_data[2];
				return true;
			}
			return false;
		}

		public boolean RefreshElevatorStatus()
		{
			StatusType |= TYPE.ELV_STATUS;
			ElvStatus = mDriver.Elevator.Status;
			return true;
		}

		public boolean RefreshElevatorLayer()
		{
			StatusType |= TYPE.ELV_LAYER;
			ElvLayer = mDriver.Elevator.Layer;
			return true;
		}

		/**
		 * Returns {code, low, high}. If the stored weather version's month and day (dot-separated
		 * date fields 1 and 2) match today, it uses the first list entry's code and version fields
		 * 6 and 7 as temperatures. Otherwise it looks for the list entry dated today as MMdd, e.g.
		 * 0307 for 7 March. No match, an unmapped code, a short version string or any exception
		 * gives the default {1, 15, 20}.
		 */
		private byte[] GetTodayWeatherData()
		{
			DeviceLog("GetWeatherData");

			// default weather sent when no data for today is available
			byte[] byte_data = {(byte)0x01, (byte)15, (byte)20};

			byte[] return_data = new byte[3];
			for (int i = 0; i < 3; i++)
				return_data[i] = (byte) 0xFF;

			try
			{
				WallpadStatusData wsd = new WallpadStatusData(ServiceMain.svcContext);
				String[] weatherver = wsd.GetWeatherVer().split(":");

				WallpadStatusData.WeatherTable weatherTableController = wsd.GetWeatherTableController();
				weatherTableController.GetWeatherList();

				wsd.closeDB();


				String[] verdate = weatherver[0].split("[.]");
				if ((verdate.length < 4) || (weatherver.length < 3))
					return byte_data;

				Calendar now = new GregorianCalendar();
				int nmonth = now.get(Calendar.MONTH) + 1;
				int nday = now.get(Calendar.DAY_OF_MONTH);

				if ((Integer.parseInt(verdate[1]) == nmonth) && (Integer.parseInt(verdate[2]) == nday)) {

					return_data[0] = GetWeatherCode(((WallpadStatusData.WeatherItem) weatherTableController.GetWeatherList().get(0)).code);
					return_data[1] = GetTemp(weatherver[6]);
					return_data[2] = GetTemp(weatherver[7]);
				} else {


					if (weatherTableController.GetWeatherList().size() > 0) {
						String date = String.format("%02d%02d", nmonth, nday); //current date

						for (int i = 0; i < weatherTableController.GetWeatherList().size(); i++) {
							if (((WallpadStatusData.WeatherItem) weatherTableController.GetWeatherList().get(i)).date.equals(date)) {
								return_data[0] = GetWeatherCode(((WallpadStatusData.WeatherItem) weatherTableController.GetWeatherList().get(i)).code);
								return_data[1] = GetTemp(((WallpadStatusData.WeatherItem) weatherTableController.GetWeatherList().get(i)).low);
								return_data[2] = GetTemp(((WallpadStatusData.WeatherItem) weatherTableController.GetWeatherList().get(i)).high);

								break;
							}
						}
					}

				}
			}
			catch(RuntimeException e)
			{
				LogUtil.errorLogInfo("", TAG, e);
				return byte_data;
			}
			catch (Exception e)
			{
				Log.e(TAG, "[Exception Error] WeatherUpdate");
				LogUtil.errorLogInfo("",TAG,e);
				return byte_data;
			}
			// 0xFF left in the code slot means no entry matched or the code was unmapped, so
			// temperatures are never sent on their own.
			if (return_data[0] == -1)
				return byte_data;

			return return_data;
		}

		private byte GetWeatherCode(String data)
		{
			return GetWeatherCode_iSS101(data);
		}

		/**
		 * Maps the numeric weather code by range to the switch's codes 0x01..0x08. Unlisted or
		 * non-numeric input returns -1, which makes GetTodayWeatherData fall back to its default.
		 */
		private byte GetWeatherCode_iSS101(String data)
		{
			byte code = -1;
			try
			{
				switch (Integer.parseInt(data))
				{
					case 1:
						code = 0x01;
						break;
					case 2:
					case 3:
					case 5:
					case 6:
						code = 0x02;
						break;
					case 4:
						code = 0x03;
						break;
					case 40:
					case 41:
						code = 0x04;
						break;
					case 7:
					case 8:
					case 9:
					case 15:
					case 16:
					case 17:
					case 39:
						code = 0x05;
						break;
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
						code = 0x06;
						break;
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
						code = 0x07;
						break;
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
						code = 0x08;
						break;
					default:
						break;
				}
			}
			catch (RuntimeException e)
			{
				LogUtil.errorLogInfo("", TAG, e);
			}
			catch (Exception e)
			{
				Log.e(TAG,"[Exception Error] GetWeatherCode_iSS101");
				LogUtil.errorLogInfo("", TAG, e);
			}
			return code;
		}

		/**
		 * Parses whole degrees: -5 gives 0x85 and 12 stays 12. Null gives -1, and a parse failure
		 * gives 0.
		 */
		private byte GetTemp(String data)
		{
			if (data == null)
				return -1;

			int value;
			try
			{
				value = Integer.parseInt(data);

				// negative temperatures are sent as magnitude with the 0x80 sign bit
				if (value < 0)
					value = (byte)((0x80) | (value * -1));
			}
			catch (RuntimeException e)
			{
				LogUtil.errorLogInfo("", TAG, e);
				return 0;
			}
			catch (Exception e)
			{
				LogUtil.errorLogInfo("", TAG, e);
				return 0;
			}
			return (byte)value;
		}

		/**
		 * Copies the fields to payload bytes 0..13 in wire order; byte 14 keeps the caller's
		 * value, which is 0 from MakeData. Returns false for null or any length other than 15.
		 */
		public boolean OutputData(byte[] data)
		{
			if (data == null)
				return false;
			if (data.length != DATA_LEN)
				return false;

			data[0] = StatusType;
			data[1] = ElvStatus;
			data[2] = Control;
			data[3] = Weather;
			data[4] = ElvLayer;
			data[5] = BatchOff;
			data[6] = Gas;
			data[7] = L1;
			data[8] = L2;
			data[9] = WeatherInfo;
			data[10] = LowTemp;
			data[11] = HiTemp;
			data[12] = ProtocolVer;
			data[13] = FwVer;

			return true;
		}
	}

	/**
	 * The four control bytes of a REQ_CONT_DEVICE payload (bytes 0..3), echoed unchanged in the
	 * reply. ProcCMD_REQ_CONT_DEVICE acts on STATUS_OFF or STATUS_ON and ignores anything else.
	 */
	private class ContDeviceStatus
	{
		public byte BatchOff;
		public byte Gas;
		public byte L1;
		public byte L2;

		public ContDeviceStatus()
		{
			Init();
		}

		public ContDeviceStatus(byte[] data)
		{
			Init();
			InputData(data);
		}

		private void Init()
		{
			BatchOff = 0;
			Gas = 0;
			L1 = 0;
			L2 = 0;
		}

		/**
		 * A null or wrong-length array leaves the fields at 0 (STATUS_OFF) and returns false.
		 */
		public boolean InputData(byte[] data)
		{
			if (data == null)
				return false;
			if (data.length != DATA_LEN)
				return false;

			BatchOff = data[0];
			Gas = data[1];
			L1 = data[2];
			L2 = data[3];
			return true;
		}

		public boolean OutputData(byte[] data)
		{
			if (data == null)
				return false;
			if (data.length != DATA_LEN)
				return false;

			data[0] = BatchOff;
			data[1] = Gas;
			data[2] = L1;
			data[3] = L2;
			return true;
		}

		public String ToDebugString()
		{
			StringBuilder buff = new StringBuilder();
			buff.append("==========================").append("\r\n");
			buff.append(" ContDeviceStatus").append("\r\n");
			buff.append("==========================").append("\r\n");
			buff.append("BatchOff - ").append(STATUS_ToDebugString(BatchOff)).append("\r\n");
			buff.append("Gas      - ").append(STATUS_ToDebugString(Gas)).append("\r\n");
			buff.append("L1       - ").append(STATUS_ToDebugString(L1)).append("\r\n");
			buff.append("L2       - ").append(STATUS_ToDebugString(L2)).append("\r\n");
			buff.append("==========================").append("\r\n");

			return buff.toString();
		}
	}

	/**
	 * Init-notification fields from payload bytes 0..3, logged and echoed back unchanged in
	 * RSP_INIT_NOTI.
	 */
	private class Info
	{
		public byte ProtocolVer;
		public byte FwVer;
		public byte InitType;
		public byte InitCount;

		private Info()
		{
			Init();
		}

		private Info(byte[] data)
		{
			Init();
			InputData(data);
		}

		private void Init()
		{
			ProtocolVer = 0;
			FwVer = 0;
			InitType = 0;
			InitCount = 0;
		}

		public boolean InputData(byte[] data)
		{
			if (data == null)
				return false;
			if (data.length != DATA_LEN)
				return false;

			ProtocolVer = data[0];
			FwVer = data[1];
			InitType = data[2];
			InitCount = data[3];
			return true;
		}

		public boolean OutputData(byte[] data)
		{
			if (data == null)
				return false;
			if (data.length != DATA_LEN)
				return false;

			data[0] = ProtocolVer;
			data[1] = FwVer;
			data[2] = InitType;
			data[3] = InitCount;
			return true;
		}

		public String ToDebugString()
		{
			StringBuilder buff = new StringBuilder();
			buff.append("==========================").append("\r\n");
			buff.append("   Info").append("\r\n");
			buff.append("==========================").append("\r\n");
			buff.append("ProtocolVer - ").append(getInt(ProtocolVer)).append("\r\n");
			buff.append("FwVer       - ").append(getInt(FwVer)).append("\r\n");
			buff.append("InitType    - ").append(String.format("0x%02X", InitType)).append("\r\n");
			buff.append("InitCount   - ").append(getInt(InitCount)).append("\r\n");
			buff.append("==========================").append("\r\n");
			return buff.toString();
		}
	}

	/**
	 * STATUS_FAIL has no case here and prints as Undefined.
	 */
	private String STATUS_ToDebugString(byte status)
	{
		switch (status)
		{
			case STATUS_OFF:
				return "OFF";
			case STATUS_ON:
				return "ON";
			case STATUS_NOINFO:
				return "NoInfo";
		}
		return "Undefined";
	}

	/**
	 * Each code the switch sends is the matching wallpad code with bit 0x80 set; for example, 0x11
	 * pairs with 0x91 and 0x01 with 0x81.
	 */
	public static class CMDList
	{
		public static final class FromWallPad
		{
			public static final byte RSP_CONTROL_DEVICE = 0x01;       //Control Device(가스밸브 잠그기, 전등 꼬기 ...etc)
			public static final byte RSP_CONT_ELEVATOR = 0x02;       //Control Elevator(엘리베이터 호출)
			public static final byte RSP_INIT_NOTI = 0x03;       //Initialize Notification(명령 수신 준비여부 알림)
			public static final byte REQ_STATUS_SINK = 0x11;       //Get Status Sink(상태 정보 주기적 전송)
			public static final byte REQ_STATUS_CHANGED = 0x12;       //Get Status Changed(상태 정보 변경 시 전송)
		}

		public static final class FromSmartSW
		{
			public static final byte REQ_CONT_DEVICE = (byte)0x81;      //Control Device(가스밸브 잠그기, 전등 꼬기 ...etc)
			public static final byte REQ_CONT_ELEVATOR = (byte)0x82;      //Control Elevator(엘리베이터 호출)
			public static final byte REQ_INIT_NOTI = (byte)0x83;      //Initialize Notification(명령 수신 준비여부 알림)
			public static final byte RSP_STATUS_SINK = (byte)0x91;      //Status Sink Response(상태 정보 주기적 전송 응답)
			public static final byte RSP_STATUS_CHANGED = (byte)0x92;      //Status Chang Response(상태 정보 변경 시 전송 응답)
		}
	}

	/**
	 * Tracks whether each status-sink poll got an answer: 0 before any poll, 1 after a poll is
	 * sent, 2 after a reply arrives. Checker runs at the next successful send. It reports
	 * AddDoCount(true) if a reply came in between, AddDoCount(false) if none did, and nothing for
	 * the first poll.
	 */
	private class CommCheck
	{
		int SendReadCheck = 0;

		public void Reset()
		{
			SendReadCheck = 2;
		}

		public void Checker()
		{
			switch (SendReadCheck)
			{
				case 0:
					break;
				case 1:
					AddDoCount(false);
					break;
				case 2:
					AddDoCount(true);
					break;
			}
			SendReadCheck = 1;
		}
	}

	/**
	 * Registered without a Handler, so it runs on the app's main thread. It only updates mDriver
	 * state and flags; the frames go out later from do_ctr on the device thread.
	 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			DeviceLog("Receive Notify BR [" + action + "]");
			// For WALLPAD_NOTIFY, KIND selects the action. 1050 and 1051 request a control resend
			// and 1015 a weather resend. 1001 stores the floor from FLOOR, and 1002..1005 record
			// call and arrival changes. 1064..1067 clear a pending call and reset the floor to
			// none.
			if (action.equals("WALLPAD_NOTIFY"))
			{
				int kind = intent.getIntExtra("KIND", 0);
				DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
				switch (kind)
				{
					case 1050:
					case 1051:
					{
						mDriver.ControlSink = true;
					}
					break;
					case 1015:
					{
						mDriver.WeatherSink = true;
					}
					break;
					case 1001:
					{
						DeviceLog("Receive Notify BR [define.NOTIFY_ELE_MOVE]");
						String floor = intent.getStringExtra("FLOOR");
						mDriver.Elevator.UpdateLayer(floor);
						mDriver.ElevatorLayerSink = true;
					}
					break;
					case 1002:
						mDriver.Elevator.UpdateStatus(1002);
						mDriver.ElevatorStatusSink = true;
						break;
					case 1003:
						mDriver.Elevator.UpdateStatus(1003);
						mDriver.ElevatorStatusSink = true;
						break;
					case 1004:
						// Arrival updates hold the same lock that do_ctr uses when it reads and
						// clears Arrived and the arrival bits.
						synchronized (mDriver.Elevator)
						{
							mDriver.Elevator.UpdateStatus(1004);
							mDriver.ElevatorStatusSink = true;
							mDriver.Elevator.Arrived = true;
						}
						break;
					case 1005:
						synchronized (mDriver.Elevator)
						{
							mDriver.Elevator.UpdateStatus(1005);
							mDriver.ElevatorStatusSink = true;
							mDriver.Elevator.Arrived = true;
						}
						break;
					case 1064:
						mDriver.Elevator.UpdateStatus(mDriver.Elevator.CLR_STATUS_CALL_UP);
						mDriver.ElevatorStatusSink = true;
						mDriver.Elevator.UpdateLayer("NONE");
						mDriver.ElevatorLayerSink = true;
						break;
					case 1065:
						mDriver.Elevator.UpdateStatus(mDriver.Elevator.CLR_STATUS_CALL_DOWN);
						mDriver.ElevatorStatusSink = true;
						mDriver.Elevator.UpdateLayer("NONE");
						mDriver.ElevatorLayerSink = true;
						break;
					case 1066:
						mDriver.Elevator.UpdateStatus(mDriver.Elevator.CLR_STATUS_CALL_UP);
						mDriver.ElevatorStatusSink = true;
						mDriver.Elevator.UpdateLayer("NONE");
						mDriver.ElevatorLayerSink = true;
						break;
					case 1067:
						mDriver.Elevator.UpdateStatus(mDriver.Elevator.CLR_STATUS_CALL_DOWN);
						mDriver.ElevatorStatusSink = true;
						mDriver.Elevator.UpdateLayer("NONE");
						mDriver.ElevatorLayerSink = true;
						break;
				}
			}
			else if(action.equals("GASCHANGEDForSVC"))
			{
				mDriver.ControlSink = true;
			}
			else if(action.equals("LIGHTCHANGEDforSVC"))
			{
				// A missing STATUS extra defaults to 0xF0, so both an absent extra and status 0
				// trigger a control resend; other status values are ignored.
				byte status = intent.getByteExtra("STATUS", (byte)0xF0);
				if(status == 0 || status == (byte)0xF0)
					mDriver.ControlSink = true;
			}
		}
	};
}
