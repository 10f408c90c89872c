/*
 * Sends an XML command string to a server over a plain or SSL socket on a background thread. When
 * a reply is wanted, it collects text until a closing imap tag arrives or the wait time runs out.
 * The thread posts COMM_DOING, COMM_COMPLITE or COMM_ERROR to a main-looper Handler. The Handler
 * stores the code in Status, parses a wanted reply into a DOM Document and calls the ProcComplite
 * or ProcError hook. Callers then select elements with SetItem and read them with GetAttributeVal
 * and GetItemVal. iMapXML, isock, Status and Ireceive are fields shared by the thread and the
 * handler, so one send has to finish before the next one starts.
 */
package com.braletor.wallpadimap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.util.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.evnoto.sslapi.SSLClient;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WallPadiMAPClient {
    public static final int COMM_COMPLITE = 1;
    public static final int COMM_ERROR = 2;
    public static final int COMM_DOING = 3;
    public static final int COMM_NONE = 4;
    
    int Svrtarget;
    public static final int APT_SERVER = 1;
    public static final int APT_LOBBY = 2;
    /**
     * Both sizes are in kilobytes: 50 * 1024 gives 51200-byte socket buffers and read arrays.
     */
    public static final int SOCKET_READ_BUFFER = 50;
    public static final int SOCKET_BUFFER_SIZE = 50;

    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_RESPONSE = 3;

    String TAG = "WallPadiMAPClient";
    private Context mContext;

    Document doc;
	NodeList items;
	Socket isock;
	int SOCKET_WAIT_COUNT = 20;
	/**
	 * Milliseconds, used both as the connect timeout and as the reply deadline; SetSocketWaitCount
	 * changes it.
	 */
	int SOCKET_WAIT_TIME = 20000;
	long socket_time = 0;
	String ServerIP ="10.0.1.1";
	int SvrPort =10000;
	boolean log_sw = true;
	String iMapXML = "";
	

	/**
	 * Last result code: set to COMM_DOING when a send starts, then to whatever code the thread
	 * posts.
	 */
	int Status = COMM_NONE;

	public WallPadiMAPClient(){

	}

    /**
     * APT_SERVER sends at once to the default server address on the current SvrPort; APT_LOBBY and
     * any other type only create the object.
     */
    public WallPadiMAPClient(int DeviceType, String cmdStr,boolean SoRcv){
    	switch(DeviceType){
    	case APT_SERVER:
        	String ServerIP="10.0.1.1";
    		Ireceive = SoRcv;
    		SendXMLDoc(ServerIP,SvrPort,cmdStr,SoRcv);
    		break;
		case APT_LOBBY :  
			break;
    	}
    } 
    public WallPadiMAPClient(String IP,int port){
    	ServerIP = IP;
    	SvrPort = port;
    } 
    public void setContext(Context pContext){
    	mContext=pContext; 
    }
    /**
     * Parses the given XML right away, so SetItem can be used without any socket exchange.
     */
    public WallPadiMAPClient(String pXML){
		this.SetXMLDoc(pXML);
    }

    void iMAPClientLog(String pLogMsg){
    	if(LogSW==true){
    		Log.i(TAG, pLogMsg);
    	}
    }
	public void SetSocketWaitCount(int pWaitTime){ 
		this.SOCKET_WAIT_TIME = pWaitTime;
	}
	
	/**
	 * Sends to the configured ServerIP and SvrPort.
	 */
	public int	SendXMLDoc(String pXML,boolean SoRcv){
		Ireceive = SoRcv;
		int result = SendXMLDoc(ServerIP,SvrPort,pXML,SoRcv);
		return result;
	} 

	/**
	 * Returns 0 as soon as the thread starts; the outcome arrives later through Status and the
	 * Proc hooks. The thread appends CRLF to the command.
	 */
	public int	SendXMLDoc(String SvrIp,int SvrPort,String pXML,boolean SoRcv){ 
		Status = COMM_DOING;
		Ireceive= SoRcv;
		iMAPClientLog("Send XML : To ["+ SvrIp+":"+ SvrPort+"]"+"\n" + pXML);
		socketThread socket_thread = new socketThread (pXML, SvrIp, SvrPort, SoRcv, (iMAPClientHandler));
		socket_thread.start();
	    
	    return 0; 
	}	 
	/**
	 * When nonCLnE is true, the text is sent without the CRLF the other overloads append.
	 */
	public int	SendXMLDoc(String SvrIp,int SvrPort,String pXML,boolean SoRcv,boolean nonCLnE){ 
		Status = COMM_DOING;
		Ireceive= SoRcv;
		iMAPClientLog("Send XML : \n " + pXML);
		socketThread socket_thread = new socketThread (pXML, SvrIp, SvrPort, SoRcv, (iMAPClientHandler),nonCLnE);
		socket_thread.start();
	    
	    return 0; 
	}	 
	
	/**
	 * The handler reads this at completion, so it reflects whichever send set it last.
	 */
	boolean Ireceive = false;
	/**
	 * These hooks run on the main thread after the handler has updated Status; both are empty
	 * here.
	 */
	protected void ProcComplite(){ 
		
	}
	protected void ProcError(){
		
	}

	public class socketThread extends Thread {
        String cmdDoc;
        boolean receive;
        Handler mainH;
        /**
         * Read timeout in ms, applied with setSoTimeout. A blocking read that waits longer throws,
         * and the send ends with COMM_ERROR.
         */
        int TimeOut=5000;
        
        String SoIPa;
        int SoIPport;

        public socketThread(String XMLcmd,String destIP, int destPort, boolean rcv, Handler hand) {
        	this.cmdDoc = XMLcmd+"\r\n";
            this.receive = rcv;
            this.mainH = hand;
            this.SoIPa = destIP;
            this.SoIPport = destPort;
        }
        public socketThread( String XMLcmd,String destIP, int destPort, boolean rcv, Handler hand,boolean NonLineEnd) {
        	if(NonLineEnd!=true){
        		this.cmdDoc = XMLcmd+"\r\n";
        	}
        	else
        	{
        		this.cmdDoc = XMLcmd;
        	}
            this.receive = rcv;
            this.mainH = hand;
            this.SoIPa = destIP;
            this.SoIPport = destPort;
        }
        
        public socketThread(String cmd, boolean rcv, Handler hand) {
        	this.cmdDoc = cmd+"\r\n";
            this.receive = rcv;
            this.mainH = hand;
            this.SoIPa = ServerIP;
            this.SoIPport = SvrPort;
        }
        public void SetTimeout(int pTimeOut){
        	this.TimeOut=pTimeOut;
        }
        public void run() {
            sendmsg(COMM_DOING);
            int cnt = 0;

            // A GetNewDanjiServer value of 1 selects the legacy reading mode and any other value
            // the new one. With no Context, or if the lookup throws, the flag stays false.
            boolean bNewDanjiServer = false;
            int wpS = 0;
            if(mContext!=null){
				try{    
		            WallpadDeviceSet wallpadDevice = new WallpadDeviceSet(mContext);
		            wpS = wallpadDevice.GetNewDanjiServer();
		            if(wpS==1)
		            	bNewDanjiServer = false;
		            else
		            	bNewDanjiServer = true;
		            wallpadDevice.closeDB();
        		}
        		catch (RuntimeException e) {
					LogUtil.errorLogInfo("",TAG,e);
					bNewDanjiServer = false;
        		}
        		catch(Exception e){
					Log.e(TAG, "[iMapSverSocket] - GetNewDanjiServer ExceptionError !!!");
					LogUtil.errorLogInfo("",TAG,e);
					bNewDanjiServer = false;
				}
            }
			try{
				Log.i(TAG, "[socketThread.run()] bNewDanjiServer ["+ bNewDanjiServer +"]");
				// wpS picks the transport. 0 uses SSL only for the new server at the default
				// address, 2 always uses SSL, and any other value uses a plain TCP connection.
				if(wpS==0)
				{
					// the new complex server behind the default address is reached over SSL on port+1000
	            	if(bNewDanjiServer && SoIPa.equals("10.0.1.1"))
	            	{
	            		// The SSL port is the configured port plus 1000 (for example, 10000
	            		// becomes 11000), and the host is a fixed one instead of SoIPa.
	            		int SSLTPORT = SoIPport + 1000;
	            		Log.i(TAG, "[socketThread.run()] SSLClient > Target [10.0.2.1:"+ SSLTPORT +"]");
	        			SSLClient client = new SSLClient("10.0.2.1",SSLTPORT);
	                	isock = client.getSocket();
	                	if (isock ==null){
	                		
	                	}
	                	else
	                	{
		        			// On close, the socket lingers up to 3 seconds so queued data can
		        			// still be sent.
		        			isock.setSoLinger(true, 3000);
		        			isock.setReceiveBufferSize(SOCKET_READ_BUFFER*1024);
		        			isock.setSendBufferSize(SOCKET_BUFFER_SIZE*1024);
		        			isock.setSoTimeout( this.TimeOut ); 
	                	}
	            	}
	            	else
	            	{
		            	Log.i(TAG, "[socketThread.run()] Normal Client > Target ["+ SoIPa +":"+ SoIPport +"]");

	            		isock = new Socket();
	            		isock.setSoLinger(true, 3000);
	            		isock.setReceiveBufferSize(SOCKET_READ_BUFFER*1024);
	            		isock.setSendBufferSize(SOCKET_BUFFER_SIZE*1024);
	            		isock.setSoTimeout( this.TimeOut );
		
	            		InetSocketAddress sockaddr = new InetSocketAddress(SoIPa, SoIPport);
		
	            		// Plain connections wait up to SOCKET_WAIT_TIME ms; the SSL branches leave
	            		// connecting to the helper.
	            		isock.connect(sockaddr, SOCKET_WAIT_TIME);
	            		
	            	}
				}
	            else if(wpS==2)// SSL on port+1000
				{
					int SSLTPORT = SoIPport + 1000;
					Log.i(TAG, "[socketThread.run()] SSLClient > Target ["+ SoIPa +":"+ SSLTPORT +"]");
					SSLClient client = new SSLClient(SoIPa,SSLTPORT);
                	isock = client.getSocket();
                	if (isock ==null){
                		
                	}
                	else
                	{
	        			isock.setSoLinger(true, 3000);
	        			isock.setReceiveBufferSize(SOCKET_READ_BUFFER*1024);
	        			isock.setSendBufferSize(SOCKET_BUFFER_SIZE*1024);
	        			isock.setSoTimeout( this.TimeOut ); 
                	}
				}
				else
				{
	            	Log.i(TAG, "[socketThread.run()] Normal Client > Target ["+ SoIPa +":"+ SoIPport +"]");

            		isock = new Socket();
            		isock.setSoLinger(true, 3000);
            		isock.setReceiveBufferSize(SOCKET_READ_BUFFER*1024);
            		isock.setSendBufferSize(SOCKET_BUFFER_SIZE*1024);
            		isock.setSoTimeout( this.TimeOut );

            		InetSocketAddress sockaddr = new InetSocketAddress(SoIPa, SoIPport);

            		isock.connect(sockaddr, SOCKET_WAIT_TIME);
				}
	            // A null socket from the SSL helper ends the send here with COMM_ERROR.
	            if (isock ==null){
	            	Log.e("", "WallPadMapClient Socket is null error");
	            	sendmsg(COMM_ERROR);
	            	return;
	            }
	            
	            InputStream is = isock.getInputStream();
	            // Both directions use EUC-KR, so request bytes and reply characters share one
	            // encoding.
	            BufferedReader recvData= new BufferedReader(new InputStreamReader(is,"euc-kr"));
	            DataOutputStream sendData = new DataOutputStream( isock.getOutputStream() ); 
	            sendData.write(cmdDoc.getBytes("euc-kr"));
	            sendData.flush();

				// When no reply is wanted, the socket closes right after the flush and completion
				// is posted without reading.
				if (!receive) {
	                 isock.close();
	                 sendmsg(COMM_COMPLITE);
	                 return;
	            } 
	            else{

	            	iMapXML = "";
	               	// Absolute deadline: with the default 20000 ms, reading stops 20 seconds after
	               	// the request was flushed.
	               	socket_time= System.currentTimeMillis()+SOCKET_WAIT_TIME;

					boolean success = false;

					if(bNewDanjiServer) {
						char cbuf[] = new char[(SOCKET_READ_BUFFER*1024)]; 
						long size=0;
						while((socket_time) > System.currentTimeMillis()){
							// Blocking read. A read timeout throws to the outer catch, while -1 at
							// end of stream falls to the sleep branch until the deadline.
							size = recvData.read(cbuf);

							if(size>0){
								String r= "" + new String(cbuf,0,(int)size);
								iMapXML +=r;
								// The whole accumulated reply is searched, so a closing tag split
								// across two reads is still found.
								if(-1< iMapXML.indexOf("</imap>")){
									success=true;
									break;
								}
							}else{
								try {
									Thread.sleep(100);
									cnt+=1;
								}
								catch( RuntimeException e) {
									LogUtil.errorLogInfo("",TAG,e);
									isock.close(); sendmsg(COMM_ERROR); return;
								}
								catch( Exception e) {
									LogUtil.errorLogInfo("",TAG,e);
									isock.close(); sendmsg(COMM_ERROR); return;
								}
							}
						}
					} else {
						while((socket_time) > System.currentTimeMillis()){
							// This mode reads only what is ready and otherwise sleeps 100 ms, so
							// it does not block on the socket timeout.
							if( recvData.ready() )
							{
								String buff = "";
								char cbuf[] = new char[(SOCKET_READ_BUFFER*1024)];
								long size=0;
								while (recvData.ready()){
									size = recvData.read(cbuf);
									buff +=new String(cbuf,0,(int)size);
								}

								String r= ""+buff;
								if( r != null){
									iMapXML +=r;
								}

								// Only the text drained in this pass is searched for the closing
								// tag.
								if(-1< r.indexOf("</imap>")){
									// reception complete
									success=true;
									break;
								}
							}
							else{
								try {
									Thread.sleep(100);
									cnt+=1;
								}catch( RuntimeException e) {		LogUtil.errorLogInfo("",TAG,e);
									isock.close(); sendmsg(COMM_ERROR); return;
								}catch( Exception e) {				 LogUtil.errorLogInfo("",TAG,e);
									isock.close(); sendmsg(COMM_ERROR); return;
								}
							}
						}
					}
					// Reaching the deadline without the closing tag is an error. The partial text
					// stays in iMapXML, and the handler does not parse it on error.
					if(success == false) { isock.close(); sendmsg(COMM_ERROR); return;  }
	            }
			}catch( RuntimeException e) {
				LogUtil.errorLogInfo("",TAG,e);
				// closeSocketQuietly skips a null socket and only logs a failed close, so the
				// error code is still posted.
				closeSocketQuietly();
				sendmsg(COMM_ERROR); return;
			}
			catch( Exception e) {
				LogUtil.errorLogInfo("",TAG,e);
				closeSocketQuietly();
				sendmsg(COMM_ERROR); return;
			}
			try {
				// Pauses briefly after a complete reply, then closes the socket and posts
				// completion.
				Thread.sleep(30);
				isock.close();
				sendmsg(COMM_COMPLITE);
			}
			catch( IOException e) {
				LogUtil.errorLogInfo("",TAG,e);
			}
			catch( InterruptedException e) {
				LogUtil.errorLogInfo("",TAG,e);
			}
        }

        private void closeSocketQuietly() {
            if (isock == null) {
                return;
            }
            try {
                isock.close();
            } catch (IOException e) {
                LogUtil.errorLogInfo("",TAG,e);
            }
        }

        /**
         * Posts only the result code; the reply text travels through the shared iMapXML field.
         */
        private void sendmsg(int ProcResult) { 
            Message msg = mainH.obtainMessage();
            msg.what = ProcResult;
            mainH.sendMessage(msg);
        } 
    }

 
    public void SetEncType(){ 
		
	}
	public void SetServerIPConfig(String ServerIP,int SvrPort){
		this.ServerIP = ServerIP;
		this.SvrPort = SvrPort;
	}
	public String GetServerIPAddress(){
		return this.ServerIP;
	}
    /**
     * Runs on the main thread. A COMM_DOING message only sets Status to 3 and calls no hook.
     */
    Handler iMAPClientHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) { 
			iMAPClientLog("[iMAPClientHandler] Receive Message : "+iMapXML);			
			Status = msg.what; 
			switch (msg.what) {
			case COMM_COMPLITE:
				iMAPClientLog("[iMAPClientHandler] Receive COMM_COMPLITE");
				// Parses only when the last send asked for a reply; otherwise the previous
				// Document stays.
				if(Ireceive){
					SetXMLDoc(iMapXML); 
				}
				Status = COMM_COMPLITE;
				ProcComplite();
			break;
			case COMM_ERROR:
				iMAPClientLog("[iMAPClientHandler] Receive COMM_ERROR");
				Status = COMM_ERROR;
				ProcError();
			break;
			}
		} 
	};
	 
    boolean LogSW = true;

    
	/**
	 * Stores the text in iMapXML before parsing, and turns it into bytes with the platform default
	 * charset. If parsing fails, the error is logged and doc keeps its earlier value.
	 */
	private void SetXMLDoc(String XMLdata){
		  
		try{
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			// keep external entities out of received documents where the parser allows it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch( ParserConfigurationException e) {
				// the parser does not offer these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			iMapXML = XMLdata;
			InputStream is = new ByteArrayInputStream(iMapXML.getBytes());
			doc = db.parse(is);
		}
		catch( RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		}
		catch(Exception e){
			Log.e(TAG, "[Exception] SetXMLDoc(String XMLDoc)");
			LogUtil.errorLogInfo("",TAG,e);
		}
	}
	

	/**
	 * Saves all elements with this tag name, in document order, into items for the getters;
	 * returns 0 when there is no Document.
	 */
	public int SetItem(String pTagName){
		int ItemCnt=0;
		if(doc==null){
			return ItemCnt;
		}
		items = doc.getElementsByTagName(pTagName);
		ItemCnt = items.getLength();	
		return ItemCnt;
	}
	
	/**
	 * NodePos goes straight to item(), so it is a zero-based index. Attribute names match ignoring
	 * case, and null comes back when items is unset or no attribute matches.
	 */
	public String GetAttributeVal(int NodePos,String AttName){
		
		String retValue = null;
		if(items==null)
			return retValue;
		
		int cntVal = items.getLength();
		if((cntVal<1) || ((NodePos-1)>cntVal)){}
		else
		{
			NamedNodeMap Att = items.item(NodePos).getAttributes();
			
		    for (int i = 0; i < Att.getLength(); i++) {
				Node node = Att.item(i);
				if(node.getNodeName().equalsIgnoreCase(AttName)){
					retValue = node.getNodeValue(); 
					break;
				}
		    }
		}
		
		return retValue;
	}
	
	/**
	 * Returns the node's text with every double quote removed and outer whitespace trimmed, so `
	 * "12" ` gives 12. items must be set by SetItem first.
	 */
	public String GetItemVal(int NodePos){

		int cntVal = items.getLength();  
		String retValue = null;
		
		if((cntVal<1) || ((NodePos-1)>cntVal)){}
		else{
			Node node = items.item(NodePos);   
    		retValue = trimquotation(node.getTextContent());
		}
		
		return retValue;
	}
	

	/**
	 * replaceAll takes a regex, but a lone double quote matches only itself.
	 */
	protected String trimquotation(String instr){
		return instr.replaceAll( "\"", "").trim();
	}
}
