/*
 * Carries a control request's command and argument in, and its result string out.
 */
package com.braletor.wallpaddevservice.driver;

public class DeviceCtrSHMem
{
	public byte owner;
	
	public Boolean Setted = false;
	
	public String cmd;
	public String StrArg;
	public byte[] cmd_inst;
	public String retVal;
}
