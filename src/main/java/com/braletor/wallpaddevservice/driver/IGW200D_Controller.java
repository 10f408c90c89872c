package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import java.util.LinkedList;

/**
 * Gateway board of model 11100 (Dgw port, address 0x01). It speaks the IGW300 frames: in/out read
 * and indexed write, door relay and open delay, plus the energy-bus reset.
 */
public class IGW200D_Controller extends DeviceManager {

	private final byte DEVICE_ADDRESS = 0x1;
	private static final String TAG = "IGW200D";
	/**
	 * Output register index (byte*8 + bit over the four in/out bytes); bit 7 of a written entry is
	 * the state to set.
	 */
	private static final byte OUT_DOOR_POWER = 24;

	/**
	 * Last good in/out read: sensor input, sensor output, tel input, tel output. Null until the
	 * first read.
	 */
	private byte[] mInOutData = null;

	private LinkedList<Byte> mOutputQueue = new LinkedList<Byte>();

	public IGW200D_Controller() {
		super.CommDataGeneration(DEVICE_ADDRESS);
	}

	public void DeviceLog(String msg) {
		if( !log_sw ) {
			return ;
		}
		Log.d(TAG, msg);
	}

	@Override
	protected void do_ctr() {
		//OutPut Write
		if( !mOutputQueue.isEmpty() ) {
			// Everything queued since the last cycle goes out as one indexed write. The queue is
			// cleared before the result is known, so a failed write is not sent again.
			byte[] ReqData;
			synchronized( mOutputQueue ) {
				int nSize = mOutputQueue.size();
				ReqData = new byte[nSize + 1];
				ReqData[0] = (byte)nSize;
				for( int idx=0; idx<nSize; idx++) {
					ReqData[idx+1] = mOutputQueue.get(idx);
				}
				mOutputQueue.clear();
			}

			byte[] Reply = SendNRead(CMDList.Req.SEN_TEL_INOUT_IND_WR, ReqData);
			AddDoCount(Reply != null && Reply.length == ReqData.length);
		}

		//Bd Read
		byte[] Reply = SendNRead(CMDList.Req.SEN_TEL_INOUT_RD, null);
		if( Reply != null && Reply.length == 4) {
			AddDoCount(true);
			mInOutData = Reply;
		} else {
			AddDoCount(false);
		}
	}

	public String NoSinkCtrl(String param) {
		CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(param, 5);
		if( ctrDevFormat.ret != 0) {
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+ctrDevFormat.ret+")");
			return "FAIL;-2";	//Parsing Error
		}

		if( "Refresh".equals(ctrDevFormat.CmdStr) ) {
			// SUCCESS;<sensor in>;<sensor out>;<tel in>;<tel out> as unsigned bytes.
			byte[] data = mInOutData;
			if( data == null ) {
				return "FAIL;-110";
			}
			return "SUCCESS;" + getInt(data[0]) + ";" + getInt(data[1]) + ";" + getInt(data[2]) + ";" + getInt(data[3]);
		}
		else if( "ControlOutput".equals(ctrDevFormat.CmdStr) ) {
			// Only the door power output (the LED) is driven this way. The entry is queued, and
			// do_ctr writes it on its next cycle, so SUCCESS means accepted.
			if( ctrDevFormat.param[0] != OUT_DOOR_POWER ) {
				return "FAIL;-1";
			}
			synchronized( mOutputQueue ) {
				mOutputQueue.add( (byte)(ctrDevFormat.param[0] | (ctrDevFormat.param[1]==0 ? 0 : 0x80)) );
			}
			return "SUCCESS";
		}
		return "FAIL;-1";
	}

	/*=======================
	 * CMD
	 *  - Refresh					//Not supported here
	 *  - EnergyReset
	 *  - SetWddrCont				//Param1 : 2 open, 1 close
	 *  - SetWddrOpenDelayCont		//Param1 : 0, 3, 5, 10
	 *=======================
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem ctrSHMem) {
		DeviceLog( "[do_ctrEmm] cmd : "+ctrSHMem.cmd+", StrArg : "+ctrSHMem.StrArg);

		CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(ctrSHMem.StrArg, 5);
		if( ctrDevFormat.ret != 0) {
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:"+ctrDevFormat.ret+")");
			ctrSHMem.retVal = "FAIL;-2";	//Parsing Error
			return ctrSHMem.retVal;
		}

		int ret;
		if( "Refresh".equals(ctrDevFormat.CmdStr) ) {
			// Refresh is served by NoSinkCtrl.
			ret = -1010;
		} else if( "EnergyReset".equals(ctrDevFormat.CmdStr) ) {
			ret = (SendNRead(CMDList.Req.ENERGY_RESET, null) == null) ? -111 : 0;
		} else if( "SetWddrCont".equals(ctrDevFormat.CmdStr) ) {
			ret = Send_SetWddrCont( ctrDevFormat.param[0] );
		} else if( "SetWddrOpenDelayCont".equals(ctrDevFormat.CmdStr) ) {
			ret = Send_SetWddrOpenDelayCont( ctrDevFormat.param[0] );
		} else {
			ctrSHMem.retVal = "UNKNOWNCMD";
			return ctrSHMem.retVal;
		}

		ctrSHMem.retVal = (ret < 0) ? "FAIL;" + ret : "SUCCESS";
		return ctrSHMem.retVal;
	}

	private int Send_SetWddrCont(byte workStatus) {
		// workStatus must be 1 or 2, and the board must echo it back in a one-byte reply.
		if( workStatus!= 1 && workStatus !=2 ) {
			return -1;
		}

		byte[] ReplyData = SendNRead(CMDList.Req.WDDR_CONT, new byte[]{workStatus});
		if( ReplyData == null ) { return -2; }
		if( ReplyData.length != 1 ) { return  -3; }
		if( ReplyData[0] != workStatus) { return -4;	}

		return 0;
	}

	private int Send_SetWddrOpenDelayCont(int Time) {
		// Fixed pulse setting; bytes 6 and 7 carry the delay in bit 7: 3 gives 0x0A, 0x8A; 5 gives
		// 0x8A, 0x0A; 10 sets both; 0 clears both.
		byte[] ReqData = {7, (byte)0x8A, 5, (byte)0x85, 0x0A, 0x0A, 0x0A, 0x0A};
		switch( Time ) {
		case 0 :
			break;
		case 3 :
			ReqData[7] = (byte)0x8A;
			break;
		case 5 :
			ReqData[6] = (byte)0x8A;
			break;
		case 10 :
			ReqData[6] = (byte)0x8A;
			ReqData[7] = (byte)0x8A;
			break;
		default :
			return -1;
		}

		byte[] ReplyData = SendNRead(CMDList.Req.WDDR_PULSE_CONT, ReqData);
		if( ReplyData == null ) { return -2; }
		// Only the reply length is checked, not its content.
		if( ReplyData.length != 8) { return  -3; }

		return 0;
	}

	/**
	 * Variable frame to DEVICE_ADDRESS; the reply must echo the command with bit 7 set (a NACK is
	 * 0x80) and the sequence. Returns the data bytes, {0} for an empty reply, or null.
	 */
	private byte[] SendNRead(byte reqID, byte[] ReqData) {
		byte[] Packet = MakeVariablePacket(DEVICE_ADDRESS, reqID, Get_Sequence(), ReqData);
		byte[] Reply = WriteNReadPacket(Packet, DEVICE_ADDRESS, false);
		if( CheckVariablePacket(Packet, Reply, (byte)0, true, true) < 0 ) {
			return null;
		}

		int ReplySize = Reply.length-6;
		if( ReplySize == 0) {
			return new byte[]{0};
		}
		byte[] ReplyData = new byte[ReplySize];
		System.arraycopy(Reply, 5, ReplyData, 0, ReplySize);
		return ReplyData;
	}

	public static class CMDList {
		public static final class Req {
			public static final byte SEN_TEL_INOUT_RD			 = 0x11;
			public static final byte SEN_TEL_INOUT_IND_WR		 = 0x14;
			public static final byte WDDR_CONT					 = 0x21;
			public static final byte WDDR_PULSE_CONT			 = 0x22;
			public static final byte ENERGY_RESET				 = 0x31;	//energy bus power reset
		}
	}
}
