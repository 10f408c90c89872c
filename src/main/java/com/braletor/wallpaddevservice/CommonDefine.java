/*
 * Shared constants for the wallpad device service: serial port and queue limits, the location of
 * the port configuration file, a polling interval, the message codes for device listener commands
 * and the codes for alert kinds.
 */
package com.braletor.wallpaddevservice;

public class CommonDefine {
	/**
	 * Unlike the final limits below, Max_Port, ConfigPath and thread_interval are mutable statics,
	 * so any class can reassign them at run time and every reader sees the change.
	 */
	public static int Max_Port = 10; //MAX 시리얼 포트 개수
	public static final int MAX_STANBYQ = 10; //대기큐 사이즈
	public static final int MAX_DEVICE = 10; //지원 장치 수
	public static String ConfigPath = "/sdcard/wallpaddata/PortConfig.xml"; //COM Port 정의파일 위치
	/**
	 * The value is in milliseconds: 10000 ms = 10 s.
	 */
	public static int thread_interval = 10000; //10초
	public static final int MetaCNT = 6;
	
	//	DEVICE LISTENER COMMAND 정의(2001 ~ )
	public static final int DEVCTR_REQDEVCTR= 2001;
	/**
	 * The command codes run one after another from 2001 up to 2021 at DEVCTR_REQ_UNREGBR with no
	 * gaps, so a new command needs a value above 2021 or it will collide with an existing code.
	 */
	public static final int DEVCTR_SETCTR= 2002;
	public static final int DEVCTR_SETCTREMM= 2003;
	public static final int DEVCTR_CMDQFULL= 2004;
	public static final int DEVCTR_ENDTR= 2005;
	public static final int DEVCTR_BOOTUP= 2006;
	public static final int DEVCTR_CTRREQ= 2007;
	public static final int DEVCTR_START= 2008;
	public static final int DEVCTR_REQRETENDTR= 2009;
	public static final int DEVCTR_CHKBOOTUP= 2010;
	public static final int DEVCTR_CHKLIVE= 2011;
	public static final int DEVCTR_SETVIRTUAL= 2012;
	/**
	 * DeviceSuveillant sends this code as Message.what to each port's lhandler to ask that port
	 * for a device report.
	 */
	public static final int DEVCTR_REPORT= 2013;
	public static final int DEVCTR_RECEIVECMD= 2014;
	public static final int DEVCTR_LOGONOFF= 2015;
	public static final int DEVCTR_DRIVER_FINISH= 2016;
	public static final int DEVCTR_NEW_DRIVER_START= 2017;
	public static final int DEVCTR_KILL_COMMAND= 2018;
	public static final int DEVCTR_REQ_CHANGEDEV= 2019;
	public static final int DEVCTR_REQ_REG_BR = 2020;
	public static final int DEVCTR_REQ_UNREGBR = 2021;
	
	/**
	 * The alert kinds run 1 to 4, then jump to 20 and 30 for app activation and deactivation.
	 */
	public static final int W_ALERT_GAS = 1;
	public static final int W_ALERT_FIRE = 2;
	public static final int W_ALERT_INVADE = 3;
	public static final int W_ALERT_EMERGENCY = 4;
	public static final int W_ALERT_APP_ACTIVE = 20;
	public static final int W_ALERT_APP_DEACTIVE = 30;
}
