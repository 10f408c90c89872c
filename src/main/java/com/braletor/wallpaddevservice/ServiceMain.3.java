package com.braletor.wallpaddevservice;

import android.app.Service;
import android.os.Build;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;

/**
 * Builds the default lookup-table XML configuration for the wallpad, choosing the variant
 * by model type and by site or device settings.
 */
public class ServiceMain extends Service
{

    /* Variable Define */
    private int mModelType = 0;
    public static DataBaseLoader dataBaseLoader = null;

    private byte[] DefaultLoadConfigFile()
    {

        String default_cfg;

        Log.i("ServiceMain","-----------------------------------");
        Log.i("ServiceMain","[DefaultLoadConfigFile] ModelType = " + Build.MODEL);
        Log.i("ServiceMain","-----------------------------------");

        if(mModelType == 11100)
        {
            if (GetHDCSmartSwitch485Connection() == false)
            {
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com6\"    baudrate = \"9600\"    module =\"SmartRfCam_Module\"         type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com7\"    baudrate = \"38400\"   module =\"IntLight_Module\"           type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Ctrl_Module //
                                + "<driver name = \"AllLightHDC_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x11\"    endaddr = \"0x11\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Dgw_Module //
                                + "<driver name = \"IGW200D_Controller\"            module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                                // SmartSwitch_Module //
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchEvt_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // Energy_Module //
                                + "<driver name = \"EnergyModule_Driver\"           module =\"Energy_Module\"             startaddr = \"0x21\"    endaddr = \"0x24\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Energy_Module\"             startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"EnergyMeter_Driver\"            module =\"Energy_Module\"             startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CutOffConcent_Driver\"          module =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"

                                // SmartRfCam_Module //
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"SmartRfCam_Module\"         startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"SmartRfCam_Module\"         startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                                // IntLight_Module //
                                + "<driver name = \"IntLight_Driver\"               module =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else
            {
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com6\"    baudrate = \"9600\"    module =\"SmartRfCam_Module\"         type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com7\"    baudrate = \"38400\"   module =\"IntLight_Module\"           type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Ctrl_Module //
                                + "<driver name = \"AllLightHDC_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x11\"    endaddr = \"0x11\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Dgw_Module //
                                + "<driver name = \"IGW200D_Controller\"            module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                                // Energy_Module //
                                + "<driver name = \"EnergyModule_Driver\"           module =\"Energy_Module\"             startaddr = \"0x21\"    endaddr = \"0x24\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Energy_Module\"             startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"EnergyMeter_Driver\"            module =\"Energy_Module\"             startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CutOffConcent_Driver\"          module =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"

                                // SmartRfCam_Module //
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartRfCam_Module\"           startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // IntLight_Module //
                                + "<driver name = \"IntLight_Driver\"               module =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
        }
        else if(mModelType == 21100  || mModelType == 21120  || mModelType == 11110)
        {
            if (GetZeroEnergyHouseInfo() == true)
            {
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "

                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"EnergyModule_Driver\"           module =\"Ctrl_Module1\"             startaddr = \"0x21\"    endaddr = \"0x24\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"             startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"EnergyMeter_Driver\"            module =\"Ctrl_Module1\"             startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // Port4 //
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module2\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else
            {
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "

                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"38400\"    module =\"Ctrl_Module1\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"LivingEM_Driver\"                 module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"SmartSwitchPol_Controller\"       module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // Port4 //
                                + "<driver name = \"EnergyController_Driver\"         module =\"Ctrl_Module2\"              startaddr = \"0x51\"    endaddr = \"0x51\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"                 module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"                 module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"                 module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
        }
        else if (mModelType == 11120)
        {
            default_cfg =
                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com1\"    baudrate = \"1200\"    module =\"PhoneNRemotecon_Module\"    type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                            + "<comport name = \"comLH1\"  baudrate = \"9600\"    module =\"LH_Module1\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"comLH2\"  baudrate = \"9600\"    module =\"LH_Module2\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Com1 PhoneNRemotecon_Module //
                            + "<driver name = \"PhoneNRemotecon_Driver\"        module =\"PhoneNRemotecon_Module\"    startaddr = \"0x00\"    endaddr = \"0xFF\"    option = \"null\"  />"

                            // comLH1 LH_Module1 //
                            + "<driver name = \"BatchLight_Driver\"             module =\"LH_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                            + "<driver name = \"MultiSwitch_Driver\"            module =\"LH_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"            module =\"LH_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"CookTopFinder_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"          module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"              module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"              module =\"LH_Module1\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                            // comLH2 LH_Module2 //
                            + "<driver name = \"RealTimeMeter_Driver\"          module =\"LH_Module2\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";

        }
        else if(mModelType == 11130)
        {
            default_cfg =
                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";
        }
        else if (mModelType == 31100 || mModelType == 31500 || mModelType == 31170 || mModelType == 31570 || mModelType == 31630)
        {
            WallpadDeviceSet wallpadDevSet = new WallpadDeviceSet(getApplicationContext());
            int Get_DistributionPanelType_Info = wallpadDevSet.Get_DistributionPannelType_Info();
            wallpadDevSet.closeDB();

            default_cfg =

                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"38400\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com5\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com6\"    baudrate = \"38400\"   module =\"Ctrl_Module2\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module1\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                            + "<driver name = \"FP_DLock_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                            + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                            + "<driver name = \"SensorAP_Controller\"    \t\t  module =\"Ctrl_Module1\"         \t\t startaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                            + "<driver name = \"InRoomDetectSensor_Controller\"  module =\"Ctrl_Module1\"         \t startaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"

                            + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SmartSwitchEvt_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SystemAircon_Controller\"      module =\"SmartSwitch_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"

                            + "<driver name = \"Sdb_Driver\"      module =\"Energy_Module\"             startaddr = \"0x51\"    endaddr = \"0x51\"    option = \"null\"  />"

                            + "<driver name = \"IGW300_Controller\"             module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                            + "<driver name = \"SmartRfCam_Driver\"             module =\"SmartSwitch_Module\"         startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                            + "<driver name = \"RfDoorCam_Driver\"              module =\"SmartSwitch_Module\"         startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                            + "<driver name = \"Sdb_LivingRoomLight_Driver\"      module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";

            if (Get_DistributionPanelType_Info == 2)
            {
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"57600\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com6\"    baudrate = \"38400\"   module =\"Ctrl_Module2\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Ctrl_Module1 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"ElectricRange_Controller\"      module =\"Ctrl_Module1\"               startaddr = \"0xE1\"    endaddr = \"0xE2\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module1\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"FP_DLock_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                                + "<driver name = \"Knx_Ventilation_Driver\"            module =\"Ctrl_Module1\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"SensorAP_Controller\"    \t\t  module =\"Ctrl_Module1\"         \t\t startaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                                + "<driver name = \"InRoomDetectSensor_Controller\"  module =\"Ctrl_Module1\"         \t startaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"
                                + "<driver name = \"Louver_Controller\"  \t\t\t\tmodule =\"Ctrl_Module1\"         \t startaddr = \"0x91\"    endaddr = \"0x91\"    option = \"null\"  />"

                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchEvt_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                + "<driver name = \"KNX_Driver\"      module =\"Energy_Module\"             startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Energy_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"

                                + "<driver name = \"IGW300_Controller\"             module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                                + "<driver name = \"SmartRfCam_Driver\"             module =\"SmartSwitch_Module\"         startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"SmartSwitch_Module\"         startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"BioRecognition_Driver\"         module =\"SmartSwitch_Module\"         startaddr = \"0xA5\"    endaddr = \"0xA5\"    option = \"null\"  />"
                                + "<driver name = \"Purity_Controller\"       \t  module =\"SmartSwitch_Module\"         startaddr = \"0x65\"    endaddr = \"0x65\"    option = \"null\"  />"
                                + "<driver name = \"KNX_LivingRoomLight_Driver\"      module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
        }
        else if (mModelType == 31120 || mModelType == 31520 || mModelType == 31660)
        {
            default_cfg =

                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com2\"    baudrate = \"9600\"\t\t\tmodule =\"Ctrl_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com3\"    baudrate = \"9600\"\t\t\tmodule =\"SmartSwitch_Module\"\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"9600\"\t\t\tmodule =\"Energy_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com5\"    baudrate = \"38400\"\t\tmodule =\"Dgw_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com6\"    baudrate = \"38400\"\t\tmodule =\"IntLight_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Ctrl_Module //
                            + "<driver name = \"CookTopFinder_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"DLock_Driver\"\t\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                            + "<driver name = \"FP_DLock_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                            + "<driver name = \"SensorAP_Controller\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t\tstartaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                            + "<driver name = \"InRoomDetectSensor_Controller\"\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"
                            + "<driver name = \"Louver_Controller\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x91\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_LivingRoom_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x81\"    endaddr = \"0x8F\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_Room_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x9F\"    option = \"null\"  />"

                            // SmartSwitch_Module //
                            + "<driver name = \"SmartSwitchPol_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SmartSwitchEvt_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SystemAircon_Controller\"      \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                            + "<driver name = \"SmartRfCam_Driver\"             \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                            + "<driver name = \"RfDoorCam_Driver\"              \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Energy_Module //
                            + "<driver name = \"CutOffConcent_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"
                            + "<driver name = \"MultiSwitch_Driver\"            \t\t\tmodule =\"Energy_Module\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                            + "<driver name = \"RealTimeMeter_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\" />"

                            // Dgw_Module //
                            + "<driver name = \"IGW300_Controller\"             \t\t\tmodule =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                            // IntLight_Module //
                            + "<driver name = \"IntLight_Driver\"               \t\t\t\tmodule =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";
        }
        else if (mModelType == 31640)
        {
            default_cfg =

                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com2\"    baudrate = \"9600\"\t\t\tmodule =\"Ctrl_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com3\"    baudrate = \"9600\"\t\t\tmodule =\"SmartSwitch_Module\"\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"9600\"\t\t\tmodule =\"Energy_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com5\"    baudrate = \"38400\"\t\tmodule =\"Dgw_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com6\"    baudrate = \"38400\"\t\tmodule =\"IntLight_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Ctrl_Module //
                            + "<driver name = \"AllLightHDC_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x11\"    endaddr = \"0x11\"    option = \"null\"  />"
                            + "<driver name = \"CookTopFinder_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"DLock_Driver\"\t\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                            + "<driver name = \"FP_DLock_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                            + "<driver name = \"SensorAP_Controller\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t\tstartaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                            + "<driver name = \"InRoomDetectSensor_Controller\"\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"
                            + "<driver name = \"Louver_Controller\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x91\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_LivingRoom_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x81\"    endaddr = \"0x8F\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_Room_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x9F\"    option = \"null\"  />"

                            // SmartSwitch_Module //
                            + "<driver name = \"SmartSwitchPol_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SmartSwitchEvt_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SystemAircon_Controller\"      \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                            + "<driver name = \"SmartRfCam_Driver\"             \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                            + "<driver name = \"RfDoorCam_Driver\"              \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Energy_Module //
                            + "<driver name = \"CutOffConcent_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"
                            + "<driver name = \"MultiSwitch_Driver\"            \t\t\tmodule =\"Energy_Module\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                            + "<driver name = \"RealTimeMeter_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\" />"

                            // Dgw_Module //
                            + "<driver name = \"IGW300_Controller\"             \t\t\tmodule =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                            // IntLight_Module //
                            + "<driver name = \"IntLight_Driver\"               \t\t\t\tmodule =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";
        }
        else if (mModelType == 31590)
        {
            if (Get_HeatOneDevice_Use() == 81)
            {
                String strSiteCode = dataBaseLoader.data.wallpadDeviceSet.Get_Site_Code;
                Log.i("ServiceMain", "[DefaultLoadConfigFile] strSiteCode [" + strSiteCode + "]");

                if (!strSiteCode.equals("31400001") && !strSiteCode.equals("02180010") && !strSiteCode.equals("02140005"))
                {
                    default_cfg =
                            // Head //
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                    + "<lookup_tables> "
                                    // Port Region //
                                    + "<portmap>"
                                    + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "</portmap>   "

                                    // Driver Region //
                                    + "<drivermap> "

                                    // Port2 //
                                    + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                    + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                    + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                    + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                    + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                    + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                    // Port3 //
                                    + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                    + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"

                                    // Port5 //
                                    + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                    + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                    + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                    + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"
                                    + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                    // Tail //
                                    + "</drivermap> "
                                    + "</lookup_tables>";
                    Log.i("ServiceMain", "Heating + Venti Control#2 : default_cfg = " + default_cfg);
                }
                else
                {
                    Log.w("ServiceMain", "[DefaultLoadConfigFile] Heating, Ventil and GasValve are connected same Ctrl channel!!!");
                    default_cfg =
                            // Head //
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                    + "<lookup_tables> "
                                    // Port Region //
                                    + "<portmap>"
                                    + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "</portmap>   "

                                    // Driver Region //
                                    + "<drivermap> "

                                    // Port2 //
                                    + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                    + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                    + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                    + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                    + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                    // Port3 //
                                    + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                    + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"

                                    // Port5 //
                                    + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                    + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                    + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                    + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"
                                    + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                    // Tail //
                                    + "</drivermap> "
                                    + "</lookup_tables>";
                    Log.i("ServiceMain", "Heating + Venti Control#1 : default_cfg = " + default_cfg);
                }
            }
            else if (getLHGatewayUsage())
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com1\"    baudrate = \"1200\"    module =\"PhoneNRemotecon_Module\"    type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                                + "<comport name = \"comLH1\"  baudrate = \"9600\"    module =\"LH_Module1\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"comLH2\"  baudrate = \"9600\"    module =\"LH_Module2\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // comLH1 LH_Module1 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"LH_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"LH_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"LH_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"LH_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"LH_Module1\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // comLH2 LH_Module2 //
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"LH_Module2\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
                Log.i("ServiceMain", "default Control : default_cfg = " + default_cfg);
            }
            else
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
                Log.i("ServiceMain", "default Control : default_cfg = " + default_cfg);
            }
        }
        else
        {
            // Driver placement on the control ports depends on the heating device usage
            int HeatOneDevice_Use = Get_HeatOneDevice_Use();

            if (HeatOneDevice_Use == 81)
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else if (HeatOneDevice_Use == 82)
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module2\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module2\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else if (HeatOneDevice_Use == 83)
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module2\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module2\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"Curtain_LivingRoom_Driver\"  \t   module =\"Ctrl_Module1\"         \tstartaddr = \"0x81\"    endaddr = \"0x8F\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            Log.i("ServiceMain", "default Control : default_cfg = " + default_cfg);
        }

        return default_cfg.getBytes();
    }
}
