package com.braletor.wallpaddevservice;

import android.app.Service;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.wallpaddevservice.driver.AirQualitySensor_Controller;
import com.braletor.wallpaddevservice.driver.AllLightHDC_Controller;
import com.braletor.wallpaddevservice.driver.AllLight_Controller;
import com.braletor.wallpaddevservice.driver.BioRecognition_Controller;
import com.braletor.wallpaddevservice.driver.CookTopFinder_Controller;
import com.braletor.wallpaddevservice.driver.Cooktop_Controller;
import com.braletor.wallpaddevservice.driver.CurtainV1_Controller;
import com.braletor.wallpaddevservice.driver.CutOffConcent_Controller;
import com.braletor.wallpaddevservice.driver.DLock_Controller;
import com.braletor.wallpaddevservice.driver.DeviceManager;
import com.braletor.wallpaddevservice.driver.DoorCam_UKS_Controller;
import com.braletor.wallpaddevservice.driver.ElectricRange_Controller;
import com.braletor.wallpaddevservice.driver.EnergyMeter_Controller;
import com.braletor.wallpaddevservice.driver.EnergyModule_Controller;
import com.braletor.wallpaddevservice.driver.FP_DLock_Controller;
import com.braletor.wallpaddevservice.driver.GasValve_Controller;
import com.braletor.wallpaddevservice.driver.HeatingFinder_Controller;
import com.braletor.wallpaddevservice.driver.HeatingV1_Controller;
import com.braletor.wallpaddevservice.driver.HeatingV2_Controller;
import com.braletor.wallpaddevservice.driver.IGW200D_Controller;
import com.braletor.wallpaddevservice.driver.IGW300_Controller;
import com.braletor.wallpaddevservice.driver.InRoomDetectSensor_Controller;
import com.braletor.wallpaddevservice.driver.IntLight_Controller;
import com.braletor.wallpaddevservice.driver.InterlayerNoise_Controller;
import com.braletor.wallpaddevservice.driver.KNX_Controller;
import com.braletor.wallpaddevservice.driver.KNX_LivingRoomLight_Controller;
import com.braletor.wallpaddevservice.driver.Knx_Ventilation_Controller;
import com.braletor.wallpaddevservice.driver.LedDimming_Controller_KCC;
import com.braletor.wallpaddevservice.driver.Light_Controller;
import com.braletor.wallpaddevservice.driver.Louver_Controller;
import com.braletor.wallpaddevservice.driver.MultiSwitch_Controller;
import com.braletor.wallpaddevservice.driver.PhoneNRemocon;
import com.braletor.wallpaddevservice.driver.Purity_Controller;
import com.braletor.wallpaddevservice.driver.RealTimeMeter_Controller;
import com.braletor.wallpaddevservice.driver.RfDoorCam_Controller;
import com.braletor.wallpaddevservice.driver.Sdb_Controller;
import com.braletor.wallpaddevservice.driver.Sdb_LivingRoomLight_Controller;
import com.braletor.wallpaddevservice.driver.SmartKeyRfDoor_Controller;
import com.braletor.wallpaddevservice.driver.SmartSwitchEvt_Controller;
import com.braletor.wallpaddevservice.driver.SmartSwitchPol_Controller;
import com.braletor.wallpaddevservice.driver.SystemAircon_Controller;
import com.braletor.wallpaddevservice.driver.Ventilation_Controller;
import com.util.LogUtil;
import java.util.LinkedList;
import kr.co.evnoto.wallpadsupport.Version;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Android service that owns the serial ports and the device drivers. The ports and drivers are
 * built from an XML port map parsed by SaxHandler.
 */
public class ServiceMain extends Service
{

    /**
     * Static, so other classes can reach it. Must hold loaded data before parsing, because several
     * driver branches read dataBaseLoader.data.wallpadDeviceSet directly.
     */
    public static DataBaseLoader dataBaseLoader;
	/**
	 * Starts null, so it must be assigned before the port map is parsed. Many driver branches call
	 * Add on it with no null check.
	 */
	public static DeviceInitChecker deviceInitChecker = null;

    /**
     * Next free slot in ComPort. The portmap element resets it to 1, so slot 0 is never filled by
     * a comport element.
     */
    byte Handlercnt;
	SerialHandler[] ComPort;
	private LinkedList<String> mLoadDeviceQueue;	// 사용여부를 결정한 드라이버만을 담을 큐

	/**
	 * These controllers are static so other classes can reach them. Each stays null unless its
	 * driver element passes the checks in SaxHandler.
	 */
	public static DLock_Controller dLock_Controller = null;
	public static FP_DLock_Controller fp_dLock_controller = null;
	public static BioRecognition_Controller bioRecognition_controller = null;
    public static InRoomDetectSensor_Controller inRoomDetectSensor_controller = null;
	public static Louver_Controller louver_controller = null;
	public static PhoneNRemocon phonenremocon = null;
	public static AllLight_Controller allLight_Controller = null;
	public static Light_Controller light_Controller = null;
	public static IntLight_Controller intLight_Controller = null;
	public static AllLightHDC_Controller allLightHDC_Controller = null;
	public static IGW200D_Controller iGW200D_Controller = null;
	public static IGW300_Controller iGW300_Controller = null;
	public static Cooktop_Controller cooktop_Controller = null;
	public static CookTopFinder_Controller cooktopfinder_Controller = null;
	public static SystemAircon_Controller systemAircon_controller = null;
	public static GasValve_Controller gasValve_Controller = null;
	public static InterlayerNoise_Controller interlayerNoise_controller = null;
	public static ElectricRange_Controller electricRange_controller = null;
	public static MultiSwitch_Controller multiSwitch_Controller = null;
	public static HeatingFinder_Controller heatingFinder_Controller = null;
	public static HeatingV1_Controller heatingV1_Controller = null;
	public static HeatingV2_Controller heatingV2_Controller = null;
	public static Knx_Ventilation_Controller knxVentilation_Controller = null;
	public static Ventilation_Controller ventilation_Controller = null;
	public static Sdb_Controller sdb_Controller = null;
	public static Sdb_LivingRoomLight_Controller sdb_LivingRoomLight_Controller = null;
	public static KNX_Controller knx_Controller = null;
	public static KNX_LivingRoomLight_Controller knx_livingRoomLight_controller = null;
	public static LedDimming_Controller_KCC ledDimming_Controller_KCC = null;
	public static DoorCam_UKS_Controller doorCamUKS_Controller = null;
    public static Purity_Controller purity_controller = null;
    public static SmartKeyRfDoor_Controller smartKeyRfDoor_Controller;
	public static CurtainV1_Controller CurtainV1_LivingRoom_controller = null;
	public static CurtainV1_Controller CurtainV1_Room_controller = null;
	RfDoorCam_Controller rfDoorCam_Controller;

	/// 에너지 모듈
    EnergyModule_Controller energyModule_Controller;
    public static EnergyMeter_Controller energyMeter_Controller = null;
	CutOffConcent_Controller cutOffConcent_Controller;
	public static RealTimeMeter_Controller realTimeMeter_Controller = null;

	/// 세큐리티
	public static AirQualitySensor_Controller airQualitySensor_Controller = null;

    /// 스마트 스위치
    SmartSwitchPol_Controller smartSwitchPol_Controller;
	SmartSwitchEvt_Controller smartSwitchEvt_Controller;

    private int mModelType;

	/**
	 * Builds the serial ports and registers drivers as elements arrive. A comport element must
	 * come before any driver element that refers to its module, or get_porthandler cannot map that
	 * driver to a port.
	 */
	class SaxHandler extends DefaultHandler
	{
	    @Override
	    public void startElement ( String uri, String localName, String qName, Attributes attrs )
	    {	
	    	// Elements are matched by localName, which SAX fills in only when namespace processing
	    	// is on.
	    	if ( localName.equals ( "portmap" ) )
	    	{
	    		// Port numbering starts at 1, not 0.
	    		Handlercnt = 1;
	    	}
	    	else if ( localName.equals( "comport" ) )
	    	{
	    		SerialHandler	  port_h = null;

				 // If the port cannot be created, this returns before Handlercnt is incremented.
				 // The next comport element then reuses this slot.
				 try {
				 	port_h = new SerialHandler(attrs.getValue("name"), attrs.getValue("baudrate"), attrs.getValue("module"));
                 }catch ( RuntimeException re ) {
					LogUtil.errorLogInfo("", "ServiceMain", re);
				 	return;
				 } catch ( Exception e ){
					Log.e("ServiceMain", "[Exception Error] SaxHandler->startElement-> new SerialHandler");
					Log.e("ServiceMain", "[Exception Error] port : " + attrs.getValue("name"));
					LogUtil.errorLogInfo("", "ServiceMain", e);
					return;
				}

				ComPort[Handlercnt] = port_h;
				int wait;
				String timeoutstr = attrs.getValue("timeout");
				
				// When the timeout attribute is absent or is the literal text "null", the wait
				// time defaults to 100.
				if(timeoutstr == null || timeoutstr.equals("null"))
				{
					wait = 100;
				}
				else
				{
					// A timeout that is present but not numeric throws NumberFormatException.
					// Nothing in startElement catches it.
					wait = Integer.parseInt(timeoutstr);
				}
				
				ComPort[Handlercnt].setWaitTime(wait);

				// The port thread starts as soon as its element is parsed, before any driver is
				// attached to it.
				ComPort[Handlercnt].start();
				Handlercnt++;
	    	}

	    	else if (localName.equals("driver")) 
	    	{
				DeviceManager device = null;
		    	ServiceLog("Enter driver Element : " + attrs.getValue("module"));
				String	module_name = attrs.getValue("module");
				// A negative index means no port was built for this module, so the driver is
				// skipped.
				int		port_index = get_porthandler(module_name);
				
				if ( port_index < 0 ) return;

				String		  driver_name = attrs.getValue("name");
				ServiceLog("Start [" + driver_name + "]");
				// Passed to SetRegistrationDevice. Only the GasValve, CookTop, HeatingV1 and
				// HeatingV2 branches set it to false.
				boolean haveClient = true;
				if ( driver_name.equals("PhoneNRemotecon_Driver"))
				{
					phonenremocon = new PhoneNRemocon();
					device = phonenremocon;
					haveClient = true;
				}
				else if (driver_name.equals("BatchLight_Driver"))
				{
					// The first entry must be non-zero. The second entry selects the variant: 21
					// here, 22 or 26 for SmartSwitchPol, 25 for SmartSwitchEvt. So at most one of
					// these drivers loads.
					int[] SwitchDev = dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
                    if (SwitchDev[0] == 0)
                    {
                        return;
                    }
			    	
					if(SwitchDev[1] == 21)
					{
						allLight_Controller = new AllLight_Controller();
						device = allLight_Controller;
						deviceInitChecker.Add(driver_name);
					}
	                else
	                {
			    		return;
	                }
			    			
				}
				else if(driver_name.equals("Light_Driver"))
				{
					
					// The same setting drives MultiSwitch_Driver, which needs 12 or 19.
					// Light_Driver loads only on 11, so the two never load together.
					int Lightdevset[] = dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
					if(Lightdevset[0] == 0 )
					{
						return; 
					}
					if(Lightdevset[1] == 11)
					{
						light_Controller = new Light_Controller();
						device = light_Controller;
						deviceInitChecker.Add(driver_name);
					}
					else
					{
						return; 
					}
				}
				else if ( driver_name.equals("CookTopFinder_Driver"))
				{
					cooktopfinder_Controller = new CookTopFinder_Controller();
					device = cooktopfinder_Controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("GasValve_Driver"))
				{

					// A fresh settings instance is opened here and closed on both paths below.
					// Every branch that opens one closes it before leaving.
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int Gasvalve_use = wallpadDeviceSet.Get_GAS_Info();
					boolean cookTopConcent = wallpadDeviceSet.Get_CookTopConcent_Use();
					
                    // The valve driver loads if either the gas setting or the cooktop outlet
                    // setting is on.
                    if (Gasvalve_use == 0 && !cookTopConcent)
                    {
                    	wallpadDeviceSet.closeDB();
                    	return;
                    }
                    else
                    {
                    	wallpadDeviceSet.closeDB();
                    	gasValve_Controller = new GasValve_Controller();
                        device = gasValve_Controller;
                        deviceInitChecker.Add(driver_name);
                    }					
					haveClient = false;
				}
				else if ( driver_name.equals("CookTop_Driver"))
				{						
					cooktop_Controller = new Cooktop_Controller();
					device = cooktop_Controller;
					deviceInitChecker.Add(driver_name);
					haveClient = false;
				}
				else if(driver_name.equals("MultiSwitch_Driver"))
				{
					Log.i("ServiceMain","[ServiceMain] - MultiSwitch ENTER Loading");
					int Lightdevset[] = dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
					Log.i("ServiceMain","[ServiceMain] - MultiSwitch light info : " + Lightdevset[0] + " / " + Lightdevset[1]);

					if (Lightdevset[0] == 0) {
						return;
					}

					if(Lightdevset[1] == 12 || Lightdevset[1] == 19)
					{
						Log.i("ServiceMain","[ServiceMain] - MultiSwitch return pass 1");
						multiSwitch_Controller = new MultiSwitch_Controller();
						device = multiSwitch_Controller;
						deviceInitChecker.Add(driver_name);
					}
					else
					{
						return;
					}
				}
				else if ( driver_name.equals("DLock_Driver")) 
				{

					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					int DoorLockSet[] = wallpadDeviceSet.Get_DoorLock_Info();

					wallpadDeviceSet.closeDB();

                    // Type 31 selects this driver and 33 selects FP_DLock_Driver. Unlike the FP
                    // branch, this one is not added to deviceInitChecker.
                    if (DoorLockSet[0] == 0 || DoorLockSet[1] != 31)
                    {
                        return;
                    }

                    dLock_Controller = new DLock_Controller();
                    device =dLock_Controller;
				}
				else if ( driver_name.equals("FP_DLock_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					int DoorLockSet[] = wallpadDeviceSet.Get_DoorLock_Info();

					wallpadDeviceSet.closeDB();

					if (DoorLockSet[0] == 0 || DoorLockSet[1] != 33)
					{
						return;
					}

					fp_dLock_controller = new FP_DLock_Controller();
					device =fp_dLock_controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("Knx_Ventilation_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int[] ventilation = wallpadDeviceSet.Get_Ventil_Info();

                    wallpadDeviceSet.closeDB();

                    // Only the use flag is checked here. Knx_Ventilation_Driver and
                    // Ventilation_Driver both load if both appear in the map.
                    if (ventilation[0] == 0)
                    {
                        return;
                    }
                    else
                    {
                        knxVentilation_Controller = new Knx_Ventilation_Controller();
                        device = knxVentilation_Controller;
                    }
				}
				else if (driver_name.equals("Ventilation_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					int[] ventilation = wallpadDeviceSet.Get_Ventil_Info();

					wallpadDeviceSet.closeDB();

					if (ventilation[0] == 0)
					{
						return;
					}
					else
					{
						ventilation_Controller = new Ventilation_Controller();
						device = ventilation_Controller;
					}
				}
				else if ( driver_name.equals("Purity_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int purity = wallpadDeviceSet.Get_Purity_Info();

                    wallpadDeviceSet.closeDB();

                    if (purity == 0)
                    {
                        return;
                    }
                    else
                    {
                        purity_controller = new Purity_Controller();
                        device = purity_controller;
                    }
				}
				else if ( driver_name.equals("Louver_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

                    int louver = wallpadDeviceSet.Get_Louver_Info();
                    wallpadDeviceSet.closeDB();

                    if (louver == 0)
                    {
                        return;
                    }
                    else
                    {
                        louver_controller = new Louver_Controller();
                        device = louver_controller;
                    }
				}
				else if ( driver_name.equals("SystemAircon_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int aircon_use = wallpadDeviceSet.Get_AirCON_Info();

                    wallpadDeviceSet.closeDB();

                    // The check is inverted compared with the other branches. Only the value 131
                    // skips the driver, and any other value, including 0, loads it.
                    if (aircon_use == 131)
                    {
                        return;
                    }
                    else
                    {								
                        systemAircon_controller = new SystemAircon_Controller();			
                        device = systemAircon_controller;
                    }
				}

				else if ( driver_name.equals("HeatingFinder_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					// HeatingFinder, HeatingV1 and HeatingV2 all depend on this same non-zero
					// value. Each one loads if its element is present.
					int HeatingFinder_use = wallpadDeviceSet.Get_Temper_Info();

                    wallpadDeviceSet.closeDB();

                    if (HeatingFinder_use == 0)
                    {
                        return;
                    }
                    else
                    {							
                        heatingFinder_Controller = new HeatingFinder_Controller();
                        device = heatingFinder_Controller;
                        deviceInitChecker.Add(driver_name);						
                    }
				}

				else if ( driver_name.equals("RfDoorCam_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();
					
					wallpadDeviceSet.closeDB();
					
					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						// Any other type leaves device null. The driver is then neither registered
						// nor queued, even though the branch does not return.
						if (DoorCam_use[1] == 52 )
						{
						    rfDoorCam_Controller = new RfDoorCam_Controller();
							device = rfDoorCam_Controller ;
						}
					}
					haveClient = true;
				}
				else if ( driver_name.equals("RealTimeMeter_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					// With the gateway enabled, the energy devices setting must also be non-zero.
					// The settings instance is closed before this early return.
					if(Version.getGatewayUsage()){
						int energy_aps = wallpadDeviceSet.Get_Energy_Devices_Info();
						if (energy_aps == 0) {
							wallpadDeviceSet.closeDB();
							return;
						}
					}

					int[] rtMeter = wallpadDeviceSet.Get_RealTimeMetor_Info();
					
					wallpadDeviceSet.closeDB();
					
					if (rtMeter[0] == 0)
					{
						return;
					}
					else
					{
						realTimeMeter_Controller = new RealTimeMeter_Controller();
						device = realTimeMeter_Controller;
						deviceInitChecker.Add(driver_name);
					}

				}
				else if ( driver_name.equals("IGW200D_Controller"))
				{
					// Only model type 11100 uses this driver.
					if(mModelType != 11100){
						return;
					}
					iGW200D_Controller = new IGW200D_Controller();
					device = iGW200D_Controller;
				}
				else if ( driver_name.equals("IGW300_Controller"))
				{
					// Loaded only for the model types listed.
					if (mModelType != 31100 && mModelType != 31500 && mModelType != 31170
						&& mModelType != 31570 && mModelType != 31120 && mModelType != 31520
						&&mModelType != 31640 && mModelType != 31660 && mModelType != 31630)
					{
						return;
					}
					iGW300_Controller = new IGW300_Controller();
					device = iGW300_Controller;
				}
				else if ( driver_name.equals("IntLight_Driver"))
				{
					if (!Version.getGatewayUsage()) {
						return;
					}
					intLight_Controller = new IntLight_Controller();
					device = intLight_Controller;
				}
				else if ( driver_name.equals("AllLightHDC_Driver"))
				{
					Log.d("ServiceMain", "-----------------ModelType : " + mModelType);
					// Skipped when Get_HDCIntLightType() returns true.
					if(Get_HDCIntLightType()){
						return;
					}

					allLightHDC_Controller = new AllLightHDC_Controller();
					device = allLightHDC_Controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("EnergyModule_Driver"))
				{
					// Loads for a zero-energy-house setup or model 11100, and then only if both
					// energy settings below are non-zero.
					if (!GetZeroEnergyHouseInfo() && mModelType != 11100) {
						return;
					}
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int energy_aps = wallpadDeviceSet.Get_Energy_Devices_Info();
					int isUsed = wallpadDeviceSet.Get_Energy_Module_Info();

					wallpadDeviceSet.closeDB();
					if (energy_aps == 0) {
						return;
					}

					if (isUsed == 0) {
						return;
					}

					energyModule_Controller = new EnergyModule_Controller();
					device = energyModule_Controller;
					deviceInitChecker.Add(driver_name);
				}

				else if ( driver_name.equals("EnergyMeter_Driver"))
				{
					if (!GetZeroEnergyHouseInfo() && mModelType != 11100) {
						return;
					}
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int isUsed = wallpadDeviceSet.Get_Energy_Devices_Info();
					wallpadDeviceSet.closeDB();

					if (isUsed == 0) {
						return;
					}

					energyMeter_Controller = new EnergyMeter_Controller();
					device = energyMeter_Controller;
					deviceInitChecker.Add(driver_name);
				}

				else if ( driver_name.equals("CutOffConcent_Driver"))
				{
					// Limited to these model types. Both energy settings below must also be
					// non-zero.
					if ( mModelType!= 11100 && mModelType != 31120 && mModelType != 31520
					&& mModelType != 31640 && mModelType != 31660) {
						return;
					}
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int energy_aps = wallpadDeviceSet.Get_Energy_Devices_Info();
					int outlet_using = wallpadDeviceSet.Get_Idle_Power_Saving_Switch_Info();

					wallpadDeviceSet.closeDB();
					if (energy_aps == 0) {
						return;
					}

					if (outlet_using == 0) {
						return;
					}

					cutOffConcent_Controller = new CutOffConcent_Controller();
					device = cutOffConcent_Controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("SmartSwitchPol_Controller"))
				{
					int SwitchDev[] = dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
					// This is the only BatchSW branch that guards against a null or short array.
					// The other branches index [0] and [1] directly.
					if(SwitchDev == null)
						return;

					if(SwitchDev.length < 2)
						return;

					if(SwitchDev[0] == 0)
						return;

					// With the gateway enabled the required variant is 26, otherwise it is 22.
					if(Version.getGatewayUsage()){
						if(SwitchDev[1] != 26){
							return;
						}
					}else{
						if(SwitchDev[1] != 22){
							return;
						}
					}

					smartSwitchPol_Controller = new SmartSwitchPol_Controller();
					device = smartSwitchPol_Controller;
					deviceInitChecker.Add(driver_name);
				}
                else if ( driver_name.equals("SmartSwitchEvt_Controller"))
                {
                    int SwitchDev[] = dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
                    if (SwitchDev[0] == 0)
                    {
                        return;
                    }

                    // Variant 25 is not shared with any other driver.
                    if (SwitchDev[1] != 25)
                    {
                        return;
                    }

                    smartSwitchEvt_Controller = new SmartSwitchEvt_Controller();
                    device = smartSwitchEvt_Controller;
                }
				else if ( driver_name.equals("HeatingV1_Driver")) 
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int heating = wallpadDeviceSet.Get_Temper_Info();

					wallpadDeviceSet.closeDB();

					if (heating == 0)
					{
						return; 
					}
					else
					{
						heatingV1_Controller = new HeatingV1_Controller();
						device = heatingV1_Controller;
						deviceInitChecker.Add(driver_name);

					}
					haveClient = false;
				}
				else if ( driver_name.equals("HeatingV2_Driver"))
				{						
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int heating = wallpadDeviceSet.Get_Temper_Info();

					wallpadDeviceSet.closeDB();

					if(heating == 0)
					{
						return; 
					}
					else
					{
						heatingV2_Controller = new HeatingV2_Controller();
						device = heatingV2_Controller;
						deviceInitChecker.Add(driver_name);
					}
					haveClient = false;
				}
				else if (driver_name.equals("SmartRfCam_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();

					wallpadDeviceSet.closeDB();

					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						// Types 53, 56, 57, 58 and 59 select this driver. Type 52 goes to
						// RfDoorCam_Driver and 54 to DoorCam_UKS_Controller.
						if (DoorCam_use[1] == 53 || DoorCam_use[1] == 59 || DoorCam_use[1] == 56 || DoorCam_use[1] == 57 || DoorCam_use[1] == 58)
						{
							smartKeyRfDoor_Controller = new SmartKeyRfDoor_Controller();
							device = smartKeyRfDoor_Controller;
							deviceInitChecker.Add(driver_name);
						}
					}				

					
				}
				else if(driver_name.equals("FacialRecog_Driver")) // 설정만 확인하고 드라이버는 등록하지 않음
				{
					// device is never set in this branch, so even a matching type registers
					// nothing.
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();

					wallpadDeviceSet.closeDB();

					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						if (DoorCam_use[1] == 53 || DoorCam_use[1] == 59 || DoorCam_use[1] == 56 || DoorCam_use[1] == 57 || DoorCam_use[1] == 58)
						{

						}
					}				


				}
				else if (driver_name.equals("BioRecognition_Driver") ) // Biometrics
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int BioRecog_use = wallpadDeviceSet.Get_Biometics_Info();

					wallpadDeviceSet.closeDB();

					if (BioRecog_use == 0)
					{
						return;
					}
					else
					{
						bioRecognition_controller = new BioRecognition_Controller();
						device = bioRecognition_controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("Sdb_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					// Type 1 loads the two Sdb drivers and type 2 loads the two KNX drivers. Any
					// other value loads neither pair.
					if(Mcu_use != 1)// 배분반을 사용중이 아니다
					{
						return;
					}else
					{
						sdb_Controller = new Sdb_Controller();
						device = sdb_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("Sdb_LivingRoomLight_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 1)// 배분반을 사용중이 아니다
					{
						return;
					}else
					{
						sdb_LivingRoomLight_Controller = new Sdb_LivingRoomLight_Controller();
						device = sdb_LivingRoomLight_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("KNX_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 2)// KNX를 사용중이 아니다
					{
						return;
					}else
					{
						knx_Controller = new KNX_Controller();
						device = knx_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("KNX_LivingRoomLight_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 2)// KNX를 사용중이 아니다
					{
						return;
					}else
					{
						knx_livingRoomLight_controller = new KNX_LivingRoomLight_Controller();
						device = knx_livingRoomLight_controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("DoorCam_UKS_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();

					wallpadDeviceSet.closeDB();

					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						if (DoorCam_use[1] == 54 )
						{
							doorCamUKS_Controller = new DoorCam_UKS_Controller();
							device = doorCamUKS_Controller;
							deviceInitChecker.Add(driver_name);
						}
					}
				}

				// KCC 전용, 디밍제어기
				else if(driver_name.equals("LedDimmingKCC_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					// GetDeviceSetted must return exactly 2 for the named device. Any other value
					// skips it.
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("KCC디밍제어기");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						// 월패드에 사용 설정을 하지 않았다면...
						return;
					}else
					{
						ledDimming_Controller_KCC = new LedDimming_Controller_KCC();
						device = ledDimming_Controller_KCC;
						deviceInitChecker.Add(driver_name);
					}
				}


				else if(driver_name.equals("Curtain_LivingRoom_Driver"))
				{
					// Both curtain drivers use one class and differ only in the constructor flag:
					// false here, true for the room driver.
					CurtainV1_LivingRoom_controller = new CurtainV1_Controller(false);
					device = CurtainV1_LivingRoom_controller;
					deviceInitChecker.Add(driver_name);
				}

				else if(driver_name.equals("Curtain_Room_Driver"))
				{
					CurtainV1_Room_controller = new CurtainV1_Controller(true);
					device = CurtainV1_Room_controller;
					deviceInitChecker.Add(driver_name);
				}

				else if(driver_name.equals("InterlayerNoise_controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("층간소음센서");
					wallpadDeviceSet.closeDB();


					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{

						interlayerNoise_controller = new InterlayerNoise_Controller();
						device = interlayerNoise_controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				else if(driver_name.equals("SensorAP_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("센서AP");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{

						airQualitySensor_Controller = new AirQualitySensor_Controller();
						device = airQualitySensor_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				else if(driver_name.equals("InRoomDetectSensor_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("재실센서");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{
						inRoomDetectSensor_controller = new InRoomDetectSensor_Controller();
						device = inRoomDetectSensor_controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				else if(driver_name.equals("ElectricRange_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("전기레인지");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{
						electricRange_controller = new ElectricRange_Controller();
						device = electricRange_controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				// device is still null for unknown driver names, for branches that fall through,
				// and for FacialRecog_Driver. None of these are registered.
				if (device != null)
				{
					SetRegistrationDevice(device, attrs.getValue("startaddr"), attrs.getValue("endaddr"), port_index, driver_name, module_name, haveClient);
					// The queue keeps registered drivers in the same order as their elements
					// appear in the XML.
					mLoadDeviceQueue.add(driver_name);
				}
	    	}
	    }
	}
}
