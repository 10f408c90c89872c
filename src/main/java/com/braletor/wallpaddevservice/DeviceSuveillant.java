/*
 * Polls the serial ports in turn. Every three seconds, after a first delay of five seconds, it
 * sends a DEVCTR_REPORT request to the next port's lhandler, but only after the previous port has
 * answered. The reply goes to ReceiverHandler, which sets goNext again and lets the poll move to
 * the next port.
 */
package com.braletor.wallpaddevservice;

import android.os.Handler;
import android.os.Message;

//Description : DeviceHandler Thread 들을 주기적으로 체크한다.
public class DeviceSuveillant {
	/**
	 * Index 0 is never polled; the rotation covers indices 1 to length-1.
	 */
	SerialHandler ComPort[];
	int port_num;
	/**
	 * Limits the poll to one report request at a time; cleared when a request is sent and set
	 * again by an accepted reply.
	 */
	boolean goNext = true;
	boolean continueJob = true;
	int sequence;
	Handler ServeliantHandler;
	Handler ReceiverHandler;
	
    public DeviceSuveillant(SerialHandler handler[]) {
    	this.ComPort = handler;

        sequence = 1;//0번째는 NULL
    	
        ReceiverHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
   
    			if(msg.what == 1) {
	  				// A reply with what 1 is accepted when arg1 is positive or arg2 is zero. Any
	  				// other reply leaves goNext false, and the poll waits.
	  				if(msg.arg1 > 0 || msg.arg2 == 0) {
	   						goNext = true;            				
	   				}
   				}            			
    		}
    	};
    			
        ServeliantHandler = new Handler() {
        	@Override
			public void handleMessage(Message msg) {            		
				super.handleMessage(msg);

				Message new_msg;
         	
				if(goNext) {
					// When it reaches a null entry, the poll starts again from port 1.
					if(ComPort[sequence] == null) //포트가 연결되지 않았을 경우 처음부터
                		sequence = 1;
					new_msg = ComPort[sequence].lhandler.obtainMessage();
					new_msg.what = CommonDefine.DEVCTR_REPORT; //장치 report 요청
					new_msg.obj = ReceiverHandler;
					ComPort[sequence].lhandler.sendMessage(new_msg);
					goNext = false;               		
                              	
					// Example: with length 4, the order runs 1, 2, 3, then back to 1.
					sequence = ((sequence +1) == ComPort.length)?1:sequence + 1;
				}   

				// After stop_job, this handler still runs once more but schedules no further
				// polls.
				if(continueJob) 
					this.sendEmptyMessageDelayed(0, 3000);

        	}
        };
        // The first poll runs 5000 ms after construction.
        ServeliantHandler.sendEmptyMessageDelayed(0, 5000);		
		
    }
    
    public void stop_job() {
    	continueJob = false;
    }
    
    private void ServeliantLog(String title, String log) {
    }

}
