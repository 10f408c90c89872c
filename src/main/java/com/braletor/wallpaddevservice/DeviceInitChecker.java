/*
 * Tracks the device names that still have to finish initialising, then broadcasts a single
 * completion notice. Callers must follow an order: Add every name, then call SetAddEnd, then call
 * Remove as each device finishes. When registration is closed and the list is empty, SendBR sends
 * WALLPAD_NOTIFY with KIND 1100 and sets mSendInitBR, which stops CheckInitCompletion from sending
 * again. SetAddEnd also starts a two-minute CountDownTimer that sends the notice anyway if some
 * devices never report; SendBR cancels that timer.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.LinkedList;

public class DeviceInitChecker
{
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	// LOG
	private final boolean DEBUG_LOG_ON = true;
	private void DebugLogOutput(String msg)
	{
		if(DEBUG_LOG_ON)
		{
			Log.d(TAG, msg);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	
	private final static String TAG = "DeviceInitChecker";
	
	/**
	 * Set by SetAddEnd. After that, Add rejects every new name with -1.
	 */
	private boolean mAddEnd;
	private boolean mSendInitBR;
	/**
	 * The timeout in minutes: 2 × 60 × 1000 = 120000 ms.
	 */
	private final long TIMEOUT_MINUTE = 2;
	private CountDownTimer mTimeOut = null;
	
	/**
	 * The pending device names. Add blocks duplicates, so each name appears at most once.
	 */
	private LinkedList<String> mQueue = new LinkedList<String>();
	
	public DeviceInitChecker()
	{
		mQueue.clear();
		mSendInitBR = false;
		mAddEnd = false;
		
		DebugLogOutput("Create !!!");
	}
	
	/**
	 * If the list is already empty here, CheckInitCompletion broadcasts at once and mSendInitBR
	 * stops the timer from being created.
	 */
	public void SetAddEnd()
	{
		DebugLogOutput("[SetAddEnd]");
		mAddEnd = true;
		PrintDeviceList();
		CheckInitCompletion();
		if(mSendInitBR == false)
		{
			CreateTimeOut();
		}
	}
	
	/**
	 * Returns 0 when the name is added, -1 after SetAddEnd, and -2 for a name already in the list.
	 */
	public int Add(String deviceName)
	{
		DebugLogOutput("[Add] " + deviceName);
		if(mAddEnd)
		{
			Log.w(TAG, "[Add] mAddEnd is true !!!");
			return -1;
		}
		if(FindDeviceName(deviceName) >= 0)
		{
			Log.w(TAG, "[Add] FindDeviceName Result OK Error");
			return -2;
		}
		mQueue.add(deviceName);
		
		return 0;
	}
	
	/**
	 * Returns -1 for an empty list, -2 for an unknown name, and 0 on removal. A removal before
	 * SetAddEnd cannot trigger the broadcast; the last removal after it does.
	 */
	public int Remove(String deviceName)
	{
		DebugLogOutput("[Remove] " + deviceName);
		int ret = FindDeviceName(deviceName);
		if(ret < 0)
		{
			Log.w(TAG, "[Remove] FindDeviceName Result OK Error (ret:" + ret + ", DeviceName:" + deviceName + ")");
			return ret;
		}
		mQueue.remove(ret);

		CheckInitCompletion();
		
		return 0;
	}
	
	/**
	 * Linear search that returns the index of the name. It returns -1 when the list is empty and
	 * -2 when the name is not found, and Remove passes these codes back to its caller.
	 */
	private int FindDeviceName(String deviceName)
	{
		if(mQueue.isEmpty())
		{
			return -1;
		}
		else
		{
			for(int i = 0; i < mQueue.size(); i++)
			{
				String _deviceName = mQueue.get(i);
				if(deviceName.equals(_deviceName))
				{
					return i;
				}
			}
		}
		return -2;
	}
	
	private void CheckInitCompletion()
	{
		if(mSendInitBR == false     &&
		   mAddEnd               &&
		   mQueue.isEmpty())    // 추가가 끝났고, Queue가 비었을 경우만 허용
		{
			SendBR();
		}
	}
	
	private void SendBR()
	{
		// The flag is set before the broadcast goes out, so a later Remove or SetAddEnd will not
		// send it again.
		mSendInitBR = true;
		Intent intent = new Intent();
		intent.setAction("WALLPAD_NOTIFY");
		intent.putExtra("KIND", 1100);
		// The notice goes through the static ServiceMain.svcContext, which must be set before
		// completion occurs.
		ServiceMain.svcContext.sendBroadcast(intent);

		CancelTimeOut();
		
		Log.i(TAG, " ");
		Log.i(TAG, "++++++++++++++++++++++++++++++++++++++");
		Log.i(TAG, "++++++++++++++++++++++++++++++++++++++");
		Log.i(TAG, "NOTIFY_DEVICE_INIT_COMPLETION !!!");
		Log.i(TAG, "++++++++++++++++++++++++++++++++++++++");
		Log.i(TAG, "++++++++++++++++++++++++++++++++++++++");
		Log.i(TAG, " ");
	}
	
	private void PrintDeviceList()
	{
		Log.i(TAG, "\r\n------------------------------");
		Log.i(TAG, "Print Init Check Device List");
		Log.i(TAG, "------------------------------");
		
		if(mQueue.isEmpty())
		{
			Log.i(TAG, "isEmpty !!!");
		}
		else
		{
			for(int i = 0; i < mQueue.size(); i++)
			{
				String deviceName = mQueue.get(i);
				Log.i(TAG, (i + 1) + ". " + deviceName);
			}
		}
		Log.i(TAG, "------------------------------\r\n");
	}
	
	private void CreateTimeOut()
	{
		if(mTimeOut != null)
		{
			mTimeOut.cancel();
		}
		// Counts down 120000 ms, with a tick every 1000 ms.
		long initTime = TIMEOUT_MINUTE * 60 * 1000;
		mTimeOut = new CountDownTimer(initTime, 1000)
		{
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				long sec = millisUntilFinished / 1000;
				// To keep the log short, only the last ten seconds are logged.
				if(sec <= 10)
				{
					Log.d(TAG, "[CreateTimeOut] - onTick (" + sec + " sec)");
				}
			}
			
			@Override
			public void onFinish()
			{
				Log.d(TAG, "[CreateTimeOut] - onFinish !!!");
				// When the timer expires it sends the notice even if device names are still in the
				// list.
				SendBR();
			}
		};
		mTimeOut.cancel();
		mTimeOut.start();
	}
	
	private void CancelTimeOut()
	{
		if(mTimeOut != null)
		{
			mTimeOut.cancel();
			mTimeOut = null;
		}
	}
}
