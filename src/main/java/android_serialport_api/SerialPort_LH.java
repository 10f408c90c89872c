/*
 * Sends a raw byte packet to a gateway over TCP, wrapped in an XML request, and returns the reply
 * packet decoded from hex. The constructor reads the wallpad IP, dong and ho from the wallpad
 * database and derives the gateway address from them. It picks a TCP port from the port number,
 * builds the shared XML header and then probes the gateway. Each writeNread call starts a fresh
 * IGatePacketThread, which connects, writes the request, reads EUC-KR text until the closing imap
 * tag and parses it with XmlParser. The caller polls the thread's status every millisecond until
 * it changes or the budget runs out. mSendXMLMsg and mReadXMLMsg are shared across calls for debug
 * output.
 */
package android_serialport_api;

import android.content.Context;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.util.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SerialPort_LH 
{
	private static final String TAG = "SerialPort_LH";
	/**
	 * Log tag suffixed with the port number; mPortNumber stays 0 until the constructor has
	 * validated the port, which is why the constructor logs with nPortNumber directly.
	 */
	private String getTAG()
	{
		return TAG + mPortNumber;
	}
	/**
	 * While this is false, DefaultFormatCheck logs its warnings; the checks only log when it is
	 * false.
	 */
	private final boolean DEBUG_XML_MSG_VIEW = false;// 디버깅 용도 - xml 수신 메시지 송수신 메시지 출력
	/**
	 * Connect timeout in milliseconds, shared by the request worker and the connectivity probe.
	 */
	private final int SOCKET_CONNECT_TIMEOUT = 500;// 소켓 Connect 시 TimeOut 시간
	/**
	 * Extra milliseconds added to the caller's read timeout in the writeNread poll loop, in the
	 * worker's elapsed-time check and in the linger value.
	 */
	private final int READ_TIMEOUT_MARGIN = 500;
	private int		mPortNumber = 0;
	/**
	 * Last request XML written by a worker thread; reset at the start of every writeNread and
	 * printed by Debug_XmlMsgOutput(true).
	 */
	private String	mSendXMLMsg = null;
	/**
	 * Last complete reply XML, set by the worker once the closing tag arrives; printed by
	 * Debug_XmlMsgOutput(false).
	 */
	private String	mReadXMLMsg = null;
	
	/**
	 * Set only when the IP conversion and the port check both pass; stays null if the constructor
	 * returned early.
	 */
	private InetSocketAddress		mInetSocketAddress;
	private String	mXMLHeader;
	
	/**
	 * nBaudRate is only logged. The database is closed right after the address set is read, so
	 * only the copied field values are used afterwards.
	 */
	public SerialPort_LH(Context context, int nPortNumber, int nBaudRate)
	{
		Log.i(TAG + nPortNumber, "[SerialPort_LH] Create Start (nPortNumber:" + nPortNumber + ", nBaudRate:" + nBaudRate + ")");

		WallpadStatusData wpsdb = new WallpadStatusData(context);
		wallpaddbmgr.AddressSet addrSet = wpsdb.getAddressMGR();
		wpsdb.closeDB();
		
		String IP = addrSet.IPAddress;
		String Dong = addrSet.Dong;
		String Ho = addrSet.Ho;
		
		String GateWayIP = GateWayIPConverting(IP);
		if (GateWayIP == null) {
			Log.w(TAG + nPortNumber, "[iGATE_Packet] GateWayIPConverting ret is null !!!");
			return;
		}
		
		int nPort;
		// Port number 1 maps to TCP port 10000 and 2 to 10001; any other value is rejected before
		// mPortNumber is assigned.
		if (nPortNumber == 1) {
			nPort = 10000;
		} else if (nPortNumber == 2) {
			nPort = 10001;
		} else {
			Log.w(TAG + nPortNumber, "[iGATE_Packet] Param : nPortNumber Out Of Range !!!(nPortNumber:" + nPortNumber + ")");
			return;
		}
		mPortNumber = nPortNumber;
		
		mInetSocketAddress = new InetSocketAddress(GateWayIP, nPort);
		
		// Holds the XML declaration and the opening imap element with the wallpad IP and a dong/ho
		// sender string; MakeRequestPacket appends the service element and the closing tag.
		mXMLHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";
		mXMLHeader += "<imap ver = \"1.0\" address = \"" + IP + "\" sender = \"" + Dong + "동 " + Ho + "호\">\r\n";
		
		// Blocks the constructor for at most about 6050 poll iterations while the probe runs; the
		// outcome is only logged and does not fail construction.
		GateWayConnectCheck(5000 + 1000);
		Log.i(getTAG(), "[SerialPort_LH] Create OK (nPortNumber:" + nPortNumber + ", nBaudRate:" + nBaudRate + ")");		
	}
	
	/**
	 * Returns the decoded reply bytes, or null on any connect, write, parse or timeout failure.
	 * The worker is not interrupted when the poll loop gives up; it ends on its own timeouts.
	 */
	public byte[] writeNread(byte[] in_sendpacket, int in_readtimeout) {
		byte[] ret;
		long time;
		
		time = System.currentTimeMillis();
		// Cleared so the debug output reflects only this exchange.
		mSendXMLMsg = null;
		mReadXMLMsg = null;
		
		IGatePacketThread igate_thread = new IGatePacketThread(in_sendpacket, in_readtimeout);
		igate_thread.start();
		
		int thread_time = 0;
		int parsing_status = 0;
		// thread_time counts 1 ms sleeps, not real milliseconds, so wall time can exceed the
		// budget; with in_readtimeout 1000 the loop allows at most 1500 iterations.
		while (in_readtimeout + READ_TIMEOUT_MARGIN > thread_time)	{
			Sleep(1);
			parsing_status = igate_thread.getParsingStatus();
			if (parsing_status == 0)	{
				thread_time++;
			} else {
				break;
			}
		}
		
		// Only status 1 (Success) yields a buffer; every negative code and a still-running worker
		// collapse to null.
		if (parsing_status == 1) {
			ret = igate_thread.getReplyBuffer();
			// Warns when the exchange took within 100 ms of the budget, e.g. 1000 ms timeout warns
			// at 1400 ms or more; the reply is still returned.
			if ((time = Math.abs(System.currentTimeMillis() - time)) >= in_readtimeout + READ_TIMEOUT_MARGIN - 100) {
				Log.w(getTAG(), "writeNread - read - Time Check !!! (time:" + time + ")\r\n");
			}
		} else {
			ret = null;
		}
		
		return ret;
	}
	/**
	 * One-shot worker per request that owns its socket. ReplyBuffer is assigned before the
	 * volatile status is written, so a caller that reads status 1 also sees the buffer.
	 */
	private class IGatePacketThread extends Thread
	{
		private Socket			mSocket;

		private byte[]			SendBuffer		= null;
		private int             ReadTimeOut     = 0;
		private byte[]			ReplyBuffer		= null;
		/**
		 * Volatile so the polling caller in writeNread sees updates made by this thread; 0 means
		 * still running.
		 */
		private volatile int	mParsingStatus	= PARSING_STATUS.Init;
		
		public byte[] getReplyBuffer() {
			return ReplyBuffer;
		}
		
		public int getParsingStatus() {
			return mParsingStatus;
		}
		private void setParsingStatus(int status) {
			mParsingStatus = status;
		}
		/**
		 * Status codes read by writeNread, which compares against the literal 1 for Success and 0
		 * for Init.
		 */
		private final class PARSING_STATUS
	    {
	    	public static final int Init = 0;
	    	public static final byte Success = 1;
	    	public static final int ExceptionError = -1;
	    	public static final int WriteError = -2;
	    	public static final int TimeOut = -3;
	    	public static final int ConnectError = -4;
	    	public static final int ParsingError = -5;
	    }
		
		/**
		 * ReadTimeOut serves as the socket read timeout, as the read-loop budget and as the
		 * readtimeout attribute of the request.
		 */
		private IGatePacketThread(byte[] in_sendpacket, int in_readtimeout)
		{
			setParsingStatus(PARSING_STATUS.Init);
			
			SendBuffer = in_sendpacket;
			ReadTimeOut = in_readtimeout;
			
			ReplyBuffer = null;
		}
		public void run()
		{
			long time;
			BufferedReader bufferedReader = null;
			time = System.currentTimeMillis();

			try	{

				mSocket = new Socket();
				// Linger seconds rounded up, e.g. ReadTimeOut 1000 gives (1000+500+100+999)/1000 =
				// 2.
				mSocket.setSoLinger(true, (ReadTimeOut + READ_TIMEOUT_MARGIN + 100 + 999) / 1000);
				mSocket.setReceiveBufferSize(51200);
				mSocket.setSendBufferSize(51200);
				// This applies to blocking reads; the loop below instead polls ready() and bounds
				// itself by elapsed time.
				mSocket.setSoTimeout(ReadTimeOut);
				try	{
					// Checked connect failures end the thread with ConnectError; runtime
					// exceptions are rethrown to the outer handler, which closes the socket and
					// reports ExceptionError.
					mSocket.connect(mInetSocketAddress, SOCKET_CONNECT_TIMEOUT);
				} catch(RuntimeException rte) {
					LogUtil.errorLogInfo("", "SerialPort_LH", rte);
					throw rte;
				} catch (Exception e) {
					setParsingStatus(PARSING_STATUS.ConnectError);
					return;
				}
			
				
				InputStream inputStream = mSocket.getInputStream();			
				// Replies are decoded as EUC-KR, the same charset write uses for the request.
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "euc-kr"));
			} catch(RuntimeException rte) {
				if (mSocket != null && mSocket.isClosed() == false) {
					try {
						mSocket.close();
					} catch(RuntimeException rte2) {
						LogUtil.errorLogInfo("", "SerialPort_LH", rte2);
					} catch (Exception e2) {
					}
				}
				Log.e(getTAG(), "[Exception Error] IGatePacketThread - run - Connect Part");
				LogUtil.errorLogInfo("", "SerialPort_LH", rte);
				setParsingStatus(PARSING_STATUS.ExceptionError);
				return;
			} catch (SocketException e) {
				LogUtil.errorLogInfo("", "SerialPort_LH", e);
			} catch (UnsupportedEncodingException el) {
				LogUtil.errorLogInfo("", "SerialPort_LH", el);
			} catch (IOException e2) {
				LogUtil.errorLogInfo("", "SerialPort_LH", e2);
			}

			// in_isclose is false so the socket stays open for the reply; a negative result closes
			// it and reports WriteError.
			int write_ret = write(SendBuffer, false, ReadTimeOut);
			if (write_ret < 0) {
				if (mSocket.isClosed() == false) {
					try {
						mSocket.close();
					} catch(RuntimeException rte2) {
						LogUtil.errorLogInfo("", "SerialPort_LH", rte2);
					} catch (Exception e2) {
					}
				}
				Log.w(getTAG(), "[writeread] write Error (ret:" + write_ret + ")");
				setParsingStatus(PARSING_STATUS.WriteError);
				return;
			}
			

			int timeoutCount = 0;			
			String receivePacket = "";
			// The first timeout needs both elapsed time past ReadTimeOut+450 ms and at least
			// ReadTimeOut/2 iterations, e.g. 1000 gives more than 1450 ms and 500 or more
			// iterations. The second caps iterations at 2×ReadTimeOut.
			int minTimoutCount = ReadTimeOut / 2;
			try {
				do {
					try {
						// Measured from thread start, so connect and write time count against the
						// read budget.
						long readTime = Math.abs(time - System.currentTimeMillis());
						timeoutCount++;
						if (readTime > ReadTimeOut + READ_TIMEOUT_MARGIN - 50 && timeoutCount >= minTimoutCount)
						{
							// 예외처리
							Log.w(getTAG(), "ReadCMD - TimeOut#1 (ReadTimeOut:" + ReadTimeOut + "ms)");
							break;
						}
						else if (timeoutCount > ReadTimeOut * 2)
						{
							// 예외처리
							Log.w(getTAG(), "[] ReadCMD - TimeOut#2 (TimeOut:" + timeoutCount + ", ReadTimeOut:" + ReadTimeOut + ")");
							break;
						}			
						
						if (bufferedReader.ready()) {
							char[] buffer = new char[51200];
							String strBuf;
							long readCount;
							// Drains every char currently buffered in 51200-char chunks; a reply
							// arriving in pieces accumulates across outer iterations in
							// receivePacket.
							for (strBuf = ""; bufferedReader.ready(); strBuf += new String(buffer, 0, (int)readCount)) {
								readCount = bufferedReader.read(buffer);
							}

							if (strBuf != null) {
								receivePacket += strBuf; 
							}
							
							// Completion is detected only by the closing imap tag; everything
							// received up to then is parsed as one message.
							if (-1 < receivePacket.indexOf("</imap>")) {
								mSocket.close();
								mReadXMLMsg = receivePacket;
								
								// ReplyBuffer is written before the status so the caller sees it
								// once status becomes Success.
								ReplyBuffer = ReplyParsing(receivePacket);
								if (ReplyBuffer != null) {
									setParsingStatus(PARSING_STATUS.Success);
								} else {
									setParsingStatus(PARSING_STATUS.ParsingError);
								}
								return;
							}
						}
					} catch(RuntimeException rte) {
						LogUtil.errorLogInfo("", "SerialPort_LH", rte);
						mSocket.close();
						break;
					} catch (Exception e) {
						Log.e(getTAG(), "Exception Error writeNread");
						mSocket.close();
						LogUtil.errorLogInfo("", "SerialPort_LH", e);
						break;
					}
					Sleep(1);
					
				} while(true);
			} catch(RuntimeException rte) {
				LogUtil.errorLogInfo("", "SerialPort_LH", rte);
				setParsingStatus(PARSING_STATUS.ExceptionError);
			} catch (Exception e) {
				Log.e(getTAG(), "[Exception Error] writeread");
				LogUtil.errorLogInfo("", "SerialPort_LH", e);
				setParsingStatus(PARSING_STATUS.ExceptionError);
			}
			
		    // Closes the socket after timeout breaks, where it is still open.
		    if (mSocket.isClosed() == false) {
				try {
					mSocket.close();
				} catch(RuntimeException rte2) {
					LogUtil.errorLogInfo("", "SerialPort_LH", rte2);
				} catch (Exception e2) {
					LogUtil.errorLogInfo("", "SerialPort_LH", e2);	
				}
		    }
		    // Any exit that left Init (timeouts, read errors) is reported as TimeOut; an
		    // ExceptionError already set is kept.
		    if (getParsingStatus() == PARSING_STATUS.Init) {
		    	setParsingStatus(PARSING_STATUS.TimeOut);
		    }
		}
		
		/**
		 * Returns -1 without a socket, -2 for a null packet, -3 above 1024 bytes, -101 on a
		 * checked I/O exception, else 0. The request is always built with isread true.
		 */
		private int write(byte[] in_sendpacket, boolean in_isclose, int in_nTimeout)
    	{
    		if (mSocket == null) return -1;
    		if (in_sendpacket == null) return -2;
    		if (in_sendpacket.length > 1024) return -3;
    		
    		// If the timeout is outside 1..10000 ms, RequestParam stays unset, MakeRequestPacket
    		// returns null, nothing is written and 0 is still returned.
    		String msgData = MakeRequestPacket(new RequestParam(in_sendpacket, true, in_nTimeout));

    		try
    		{
    			DataOutputStream dataOutputStream = new DataOutputStream(mSocket.getOutputStream());
    			if(msgData != null){
    				// Encoded as EUC-KR to match the reader in run.
    				byte[] buffData = msgData.getBytes("euc-kr");
    				dataOutputStream.write(buffData);
    				dataOutputStream.flush();
    			}
    			mSendXMLMsg = msgData;
    			if (in_isclose == true) {
					mSocket.close();
				}
    		}  catch(RuntimeException rte) {
    			LogUtil.errorLogInfo("", "SerialPort_LH", rte);
			} catch (Exception e)
			{
				if (in_isclose == true && mSocket.isClosed() == false) {
					try {
						mSocket.close();
					} catch(RuntimeException rte2) {
						LogUtil.errorLogInfo("", "SerialPort_LH", rte2);
					} catch (Exception e2) {
						LogUtil.errorLogInfo("", "SerialPort_LH", e);
					}
				}
				Log.e(getTAG(), "[Exception Error] write");
				LogUtil.errorLogInfo("", "SerialPort_LH", e);
				return -101;
			}
    		return 0;
    	}
		/**
		 * Validates the reply envelope, then reads packetlen and receivepacket from the first
		 * params element and turns each hex pair into a byte. For example, packetlen "3" with
		 * "02A1FF" gives {0x02, (byte)0xA1, (byte)0xFF}. A missing attribute or non-numeric value
		 * throws, which the catches turn into null.
		 */
		private byte[] ReplyParsing(String in_xmlMsg) {
			byte[] ret = null;
			if (in_xmlMsg == null) {
				Log.w(getTAG(), "[ReplyParsing] Param : XmlMsg is null");
				return ret;
			}

	    	int nCount;
		    try	{
		    	XmlParser parser = new XmlParser(in_xmlMsg);
		    	// DefaultFormatCheck leaves items on service or params, so SetItem("params") must
		    	// run before the attribute reads.
		    	if (parser.DefaultFormatCheck() == false) return ret;
		    	nCount = parser.SetItem("params");
				if (nCount <= 0) {
					return ret;
				}
				
				String strVal;
				strVal = parser.GetAttributeVal(0, "packetlen");
				int packetlenVal = Integer.parseInt(strVal);
				// Same 1..1024 limit that write applies to outgoing packets.
				if (packetlenVal <= 0 || packetlenVal > 1024) {
					Log.w(TAG, "[ReplyParsing] packetlen  Out Of Range !!!(packetlen:" + packetlenVal + ")");
					Debug_XmlMsgOutput(false);
					return ret;
				}
				
				String receivepacketVal = parser.GetAttributeVal(0, "receivepacket");
				int receivepacketLength = receivepacketVal.length();
				// Two hex characters per byte, so the string length must be even and exactly twice
				// packetlen.
				if (receivepacketLength % 2 != 0){
					Log.w(TAG, "[ReplyParsing] receivepacket length  Out Of Range !!!(receivepacketLength:" + receivepacketLength + ")");
					Debug_XmlMsgOutput(false);
					return ret;
				} else if (receivepacketLength / 2 != packetlenVal){
					Log.w(TAG, "[ReplyParsing] receivepacket & packetlen Not Match !!!(receivepacketLength:" + receivepacketLength + ", packetlen:" + packetlenVal + ")");
					Debug_XmlMsgOutput(false);
					return ret;
				}

				ret = new byte[packetlenVal];
				for (int i = 0; i < packetlenVal; i++) {
					String val = receivepacketVal.substring(i * 2, (i * 2) + 2);
					// Radix-16 parse then narrowing, so "FF" gives 255, which becomes byte -1.
					ret[i] = (byte)Integer.parseInt(val, 16);
				}
			}  catch(RuntimeException rte) {
				LogUtil.errorLogInfo("", "SerialPort_LH", rte);
				ret = null;
	    	} catch (Exception e) {
	    		Log.e(getTAG(), "[Exception Error] ReplyParsing");
	    		LogUtil.errorLogInfo("", "SerialPort_LH", e);
	    		ret = null;
			}
			return ret;
		}
		/**
		 * Builds the request from mXMLHeader, one service/params element and the closing imap tag;
		 * returns null when requestParam is null or failed validation. For {0x02,0x10} with
		 * timeout 1000 the params carry packetlen="2" sendpacket="0210" isread="true"
		 * readtimeout="1000" readminlen="6" readmaxlen="64" readstxdata="02" readbtbterm="70".
		 */
		private String MakeRequestPacket(RequestParam requestParam)
    	{
    		if (requestParam == null) {
    			Log.w(getTAG(), "[MakeRequestPacket] Param : requestParam is null !!!");
    			return null;
    		}
    		if (requestParam.getExists() == false) {
    			Log.w(getTAG(), "[MakeRequestPacket] Param : requestParam.getExists() is false !!!");
    			return null;
    		}
    		
    		int packetlen = requestParam.sendpacket.length;
    		
    		String xmlmsg = "";
    		
    		xmlmsg = mXMLHeader;
    		xmlmsg += "\t<service type = \"request\" name = \"igate_packet\">\r\n";
    		xmlmsg += "\t\t<params packetlen = \"" + packetlen + "\" sendpacket = \"";
    		for (int i = 0; i < packetlen; i++) {
    			// %02X formats a Byte as unsigned hex, so byte -1 is written as "FF".
    			xmlmsg += String.format("%02X", requestParam.sendpacket[i]);	
    		}
    		xmlmsg += "\" ";
    		// With isread false every read attribute is written as "none".
    		if (requestParam.isread == true) {
        		xmlmsg += "isread = \"" + requestParam.isread + "\" ";
        		xmlmsg += "readtimeout = \"" + requestParam.readtimeout + "\" ";
        		xmlmsg += "readminlen = \"" + requestParam.readminlen + "\" ";
        		xmlmsg += "readmaxlen = \"" + requestParam.readmaxlen + "\" ";
        		xmlmsg += "readstxdata = \"" + String.format("%02X", requestParam.readstxdata) + "\" ";
        		xmlmsg += "readbtbterm = \"" + requestParam.readbtbterm + "\"/>\r\n";	
    		} else {
        		xmlmsg += "isread = \"" + requestParam.isread + "\" ";
        		xmlmsg += "readtimeout = \"none\" ";
        		xmlmsg += "readminlen = \"none\" ";
        		xmlmsg += "readmaxlen = \"none\" ";
        		xmlmsg += "readstxdata = \"none\" ";
        		xmlmsg += "readbtbterm = \"none\"/>\r\n";
    		}
    		xmlmsg += "\t</service>\r\n";
    		xmlmsg += "</imap>";
    		xmlmsg += "\r\n";
    		
    		return xmlmsg;
    	}

		/**
		 * Request settings; mExists becomes true only after every range check passes, otherwise
		 * the fields keep their defaults and MakeRequestPacket refuses to build.
		 */
		private class RequestParam
	    {
			public	byte[] sendpacket;
			public	boolean isread;
			public	int readtimeout;
			public	int readminlen;
			public	int readmaxlen;
			public	byte readstxdata;
			public	int readbtbterm;
	    	private boolean mExists = false;
	    	
			/**
			 * Read timeout must be 1..10000 ms when reading; read replies get fixed defaults of
			 * min 6, max 64, STX 0x02 and term 70.
			 */
			private RequestParam(byte[] in_sendpacket, boolean in_isread, int in_readtimeout)
			{
				if (in_sendpacket == null) {
					Log.w(getTAG(), "[RequestParam Create] Param : in_sendpacket  is null");
	    			return;
		    	}
	    		if (in_isread == true) {
		    		if (in_readtimeout <= 0 || in_readtimeout > 10000) {
						Log.w(getTAG(), "[RequestParam Create] Param : in_readtimeout Out Of Range !!!(in_readtimeoutL:" + in_readtimeout + ")");
		    			return;
		    		}
	    		}
				
				sendpacket = in_sendpacket;
				isread = in_isread;
				readtimeout = in_readtimeout;
				
				if (in_isread == true) {
					readminlen	= 6;
					readmaxlen	= 64;
					readstxdata	= 0x02;
					readbtbterm	= 70;
				} else {
					readminlen	= 0;
					readmaxlen	= 0;
					readstxdata	= 0;
					readbtbterm	= 0;
				}
				
				mExists = true;
			}
			/**
			 * Takes the read settings explicitly. When reading, min and max length must be 1..1024
			 * and readbtbterm 100..100000, in addition to the timeout range.
			 */
			private RequestParam(byte[] in_sendpacket, boolean in_isread, int in_readtimeout, int in_readminlen, int in_readmaxlen, byte in_readstxdata, int in_readbtbterm)
			{
				if (in_sendpacket == null) {
					Log.w(getTAG(), "[RequestParam Create] Param : in_sendpacket  is null");
	    			return;
		    	}
	    		if (in_isread == true) {
		    		if (in_readtimeout <= 0 || in_readtimeout > 10000) {
						Log.w(getTAG(), "[RequestParam Create] Param : in_readtimeout Out Of Range !!!(in_readtimeoutL:" + in_readtimeout + ")");
		    			return;
		    		}
		    		if (in_readminlen <= 0 || in_readminlen > 1024) {
						Log.w(getTAG(), "[RequestParam Create] Param : in_readminlen Out Of Range !!!(in_readminlen:" + in_readminlen + ")");
		    			return;
		    		}
		    		if (in_readmaxlen <= 0 || in_readmaxlen > 1024) {
						Log.w(getTAG(), "[RequestParam Create] Param : in_readmaxlen Out Of Range !!!(in_readmaxlen:" + in_readmaxlen + ")");
		    			return;
		    		}
		    		if (in_readbtbterm < 100 || in_readbtbterm > 100000) {
						Log.w(getTAG(), "[RequestParam Create] Param : in_readbtbterm Out Of Range !!!(in_readbtbterm:" + in_readbtbterm + ")");
		    			return;
		    		}
	    		}
				
				sendpacket = in_sendpacket;
				isread = in_isread;
				readtimeout = in_readtimeout;

				readminlen	= in_readminlen;
				readmaxlen	= in_readmaxlen;
				readstxdata	= in_readstxdata;
				readbtbterm	= in_readbtbterm;
				
				mExists = true;
			}
	    	public boolean getExists()
			{
				return mExists;
			}
	    }
	    /**
	     * Parses the whole message into a DOM at construction. SetItem selects the current element
	     * list by tag name, and GetAttributeVal reads from that list, so SetItem must be called
	     * first.
	     */
	    private class XmlParser
	    {
	    	String XmlMsg;
			Document doc;
	    	
	    	NodeList items;
	    	public XmlParser(String inXmlMsg) {
	    		if (inXmlMsg == null) {
	    			Log.w(getTAG(), "[Create] Param : inXmlMsg is null");
	    			return;
	    		}
	    		
	    		try {
	    			XmlMsg = inXmlMsg;
	    			
	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			// Reject DOCTYPE declarations where the parser supports it
	    			try {
	    				// Asks the parser to reject DOCTYPE declarations; if the feature is
	    				// unsupported, the exception is ignored and parsing proceeds.
	    				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    			} catch (ParserConfigurationException pce) {
	    			}
					DocumentBuilder db = factory.newDocumentBuilder();
					ByteArrayInputStream input = new ByteArrayInputStream(XmlMsg.getBytes());
					// Any parse failure is logged and leaves doc null, so SetItem then returns 0.
					doc = db.parse(input);
				} catch(RuntimeException rte) {
					LogUtil.errorLogInfo("", "SerialPort_LH", rte);
		    	} catch (Exception e) {
		    		Log.e(getTAG(), "[Exception Error] XmlParser");
		    		LogUtil.errorLogInfo("", "SerialPort_LH", e);
				}
	    	}
	    	
	    	/**
	    	 * Replaces the current list and returns its element count, 0 when nothing was parsed.
	    	 */
	    	public int SetItem(String item_name) {
	    		if (doc == null) return 0;
	    		items = null;
	    		items = doc.getElementsByTagName(item_name);
	    		return items.getLength();
	    	}
	    	/**
	    	 * Matches attribute names ignoring case; returns null when no list is selected, the
	    	 * list is empty or the attribute is absent.
	    	 */
	    	public String GetAttributeVal(int index, String Attributename) {
	    		if (items == null) return null;
	    		int itemCount = items.getLength();

	    		if (itemCount < 1 || (index - 1) > itemCount) {
	    			return null;
	    		}
	    		
	    		Node node = items.item(index);
	    		NamedNodeMap map = node.getAttributes();
	    		for (int i = 0; i < map.getLength(); i++){
		    		Node attr = map.item(i);
		    		if (attr.getNodeName().equalsIgnoreCase(Attributename)) {
		    			return attr.getNodeValue();
		    		}
	    		}
	    		return null;
	    	}
			/**
			 * Accepts only a service element with type "reply", name "igate_packet" and result
			 * "ok", compared ignoring case. On result "fail", err_name and err_msg from params are
			 * logged. A missing attribute yields null, and the resulting exception propagates to
			 * ReplyParsing's catch.
			 */
			public boolean DefaultFormatCheck(){
				boolean ret = false;
				if (doc == null) return ret;
				int nCount = SetItem("service");
				if (nCount <= 0) {
					if (DEBUG_XML_MSG_VIEW == false) {
						Log.w(getTAG(), "[DefaultFormatCheck] service - SetItem ret Error (ret:" + nCount + ")");
					}
					return ret;
				}
				String strVal = GetAttributeVal(0, "type");
				if (strVal.equalsIgnoreCase("reply") != true) {
					if (DEBUG_XML_MSG_VIEW == false) {
						Log.w(getTAG(), "[DefaultFormatCheck] type Check Error (type:" + strVal + ")");
					}
					return ret;
				}
		    	strVal = GetAttributeVal(0, "name");
		    	if (strVal.equalsIgnoreCase("igate_packet") != true) {
					if (DEBUG_XML_MSG_VIEW == false) {
						Log.w(getTAG(), "[DefaultFormatCheck] name Check Error (name:" + strVal + ")");
					}
		    		return ret;
		    	}
		    	strVal = GetAttributeVal(0, "result");
		    	if (strVal.equalsIgnoreCase("ok") != true) {
		    		if (strVal.equalsIgnoreCase("fail") == true) {
		    			nCount = SetItem("params");
						if (nCount < 0) {
							if (DEBUG_XML_MSG_VIEW == false) {
								Log.w(getTAG(), "[DefaultFormatCheck] params - SetItem ret Error (ret:" + nCount + ")");
							}
						} else {
							if (DEBUG_XML_MSG_VIEW == false) {
								Log.d(getTAG(), "[DefaultFormatCheck] result=fail - err_name=" + GetAttributeVal(0, "err_name") + ", err_msg=" + GetAttributeVal(0, "err_msg"));
							}
						}
		    		}else {
						if (DEBUG_XML_MSG_VIEW == false) {
							Log.w(getTAG(), "[DefaultFormatCheck] result Check Error (result:" + strVal + ")");
						}
		    		}
		    		return ret;
		    	}

		    	return ret = true;
			}
		}
	}
	
	/**
	 * Connectivity probe: opens a test connection roughly every 100 ms until one succeeds or the
	 * time budget passes, and reports Success, TimeOut or ExceptionError.
	 */
	private class ConnectCheckThread extends Thread
	{
		private Socket			mSocket;
		private long			TimeOut = 0;
		private int				mParsingStatus	= PARSING_STATUS.Init;
		
		public int getParsingStatus()
		{
			return mParsingStatus;
		}
		private void setParsingStatus(int status)
		{
			mParsingStatus = status;
		}
		private final class PARSING_STATUS
	    {
	    	public static final int Init = 0;
	    	public static final byte Success = 1;
	    	public static final int ExceptionError = -1;
	    	public static final int TimeOut = -3;
	    }

		private ConnectCheckThread(long in_timeout) { 
			TimeOut = in_timeout;
			setParsingStatus(PARSING_STATUS.Init);
		}
		public void run()
		{
			try {
				int timeoutCount = 0;			

				long time = System.currentTimeMillis();
				do {
					long readTime = Math.abs(time - System.currentTimeMillis());
					timeoutCount++;
					// Stops when elapsed time exceeds TimeOut or iterations exceed TimeOut*2/100;
					// with 6000 that is 120 attempts.
					if (readTime > TimeOut && timeoutCount >= 0)	{
						// 예외처리
						Log.w(getTAG(), "[ConnectCheckThread-run] - TimeOut#1 (TimeOut:" + TimeOut + "ms)");
						break;
					} else if (timeoutCount > (TimeOut * 2) / 100)	{
						// 예외처리
						Log.w(getTAG(), "[ConnectCheckThread-run] - TimeOut#2 (TimeOutCount:" + timeoutCount + ", TimeOut:" + TimeOut + ")");
						break;
					}			

					try {
						// A new socket per attempt; connect failures are logged and retried after
						// the sleep below.
						mSocket = new Socket();
						mSocket.setSoLinger(true, 1000);
						mSocket.connect(mInetSocketAddress, SOCKET_CONNECT_TIMEOUT);
						if (mSocket.isConnected()) {
							mSocket.close();
							setParsingStatus(PARSING_STATUS.Success);
							return;
						}
					} catch(RuntimeException rte) {
						LogUtil.errorLogInfo("", "SerialPort_LH", rte);
					} catch (Exception e2) {
						LogUtil.errorLogInfo("", "SerialPort_LH", e2);
					}
					Sleep(100);
				} while(true);
			} catch(RuntimeException rte) {
				LogUtil.errorLogInfo("", "SerialPort_LH", rte);
	    	} catch (Exception e) {
	    		Log.e(getTAG(), "[Exception Error] ConnectCheckThread");
	    		LogUtil.errorLogInfo("", "SerialPort_LH", e);
				setParsingStatus(PARSING_STATUS.ExceptionError);
				return;
			}
		    // Reached only after a timeout break, since success and exceptions return earlier.
		    setParsingStatus(PARSING_STATUS.TimeOut);
		}
	}
	/**
	 * true prints the last request, false the last reply; ReplyParsing uses false when a reply
	 * fails validation.
	 */
	private void Debug_XmlMsgOutput(boolean mode) {
		if (mode == true) {
			Log.d(getTAG(), "-------------------------");
			Log.d(getTAG(), "igate_packet - SEND");
			Log.d(getTAG(), "-------------------------");
			Log.d(getTAG(), mSendXMLMsg);
			Log.d(getTAG(), "-------------------------\r\n");
		} else {
			Log.d(getTAG(), "-------------------------");
			Log.d(getTAG(), "igate_packet - READ");
			Log.d(getTAG(), "-------------------------");
			Log.d(getTAG(), mReadXMLMsg);
			Log.d(getTAG(), "-------------------------\r\n");
		}
	}
	
	/**
	 * Polls the probe every 1 ms for up to timeout+50 iterations and only logs the outcome; the
	 * probe thread keeps running if the wait ends first.
	 */
	private void GateWayConnectCheck(long timeout) {
		long time = System.currentTimeMillis();
		ConnectCheckThread thread = new ConnectCheckThread(timeout);
		thread.start();

		int thread_time = 0;
		int parsing_status = 0;
		while (timeout + 50 > thread_time)	{
			Sleep(1);
			parsing_status = thread.getParsingStatus();
			if (parsing_status == 0) {			
				thread_time++;
			} else {
				break;
			}
		}
		time = Math.abs(System.currentTimeMillis() - time);
		Log.d(getTAG(), "[ConnectCheck] Checking Time : " + time + "ms");
		if (parsing_status == 1) {			
			Log.d(getTAG(), "[ConnectCheck] Success !!!");
		} else {
			Log.w(getTAG(), "[ConnectCheck] Error - (Status:" + parsing_status + ")");
		}
	}
	
	private String GateWayIPConverting(String in_strIP) {
		String ret = null;
		
		if (in_strIP == null) return ret;
		char[] IPCharArray = in_strIP.toCharArray();
		if (IPCharArray == null) return ret;
		
		for (int i = 0; i < IPCharArray.length; i++) {
			if (IPCharArray[i] == '.') {
				IPCharArray[i] = ';';
			}
		}
		String filterIP = new String(IPCharArray);
		// Prints the separator-replaced IP to standard output.
		System.out.println(filterIP);
		String[] ipNumArray = filterIP.split(";");
		if (ipNumArray == null) return ret;		
		if (ipNumArray.length != 4) return ret;
		
		int fourthNum = Integer.parseInt(ipNumArray[3]);
		String strIP = String.format("%s.%s.%s.%d", ipNumArray[0], ipNumArray[1], ipNumArray[2], fourthNum + 100);
		
		return strIP;
	}
	
	/**
	 * Interruption is caught and logged, not rethrown, so the polling loops keep running after an
	 * interrupt.
	 */
	private void Sleep(long millis)	{
		try {
			Thread.sleep(millis);
		} catch(RuntimeException rte) {
			LogUtil.errorLogInfo("", "SerialPort_LH", rte);
		} catch (Exception e) {
			Log.e(getTAG(), "[Exception Error] Sleep");
			LogUtil.errorLogInfo("", "SerialPort_LH", e);
		}
	}
	
}
