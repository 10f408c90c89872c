package com.braletor.wallpaddevservice;

interface DevCtrCMD {
    void set_interval(int interval);
    String getDevInfo(String devid);
    String Control_Device(String request);
    String Check_BootupStatus();
    String Get_Devise_Info();
}
