package com.braletor.wallpaddevservice.driver;
import android.content.Intent;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.KNX_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/**
 * Keeps the last energy meter and light switch snapshots and compares each new poll field by
 * field. StatusChanged is called only when something differs or a first baseline arrives.
 */
public class KNX_Controller extends DeviceManager {

    /**
     * Must be set before any update method runs, since every one of them reads mDriver.Device.
     */
    private Driver mDriver;

    ////////////////////////////////////////////////////////////////
    /// Energy Meter
    ////////////////////////////////////////////////////////////////
    public static byte EM_INDEX_LIVING					= -1;
    /**
     * Static, so shared by every instance. These hold references to the device's meter objects,
     * not copies, and stay null until the first change after a baseline.
     */
    private static KNX_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter	= null;
    private static KNX_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter	= null;

    private boolean UpdateVariables_LivingData( byte EmIndex, KNX_DataClasses.EnergyMeterClass.DataClass Data )
    {
        boolean changed = false;

        if ( Data == null )
            return false;

        // This check runs outside the try, so a null mDriver or Device propagates to the caller
        // instead of returning false.
        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            // The first call while the flag is set takes Data as the baseline without comparing
            // and reports it as changed.
            if ( mDriver.Device.LivingRoom_EnergyMeter_Data_First )
            {
                mDriver.Device.LivingRoom_EnergyMeter_Data_First = false;
                mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                changed = true;
            }

            if ( changed == true )
            {
                DeviceLog( "[UpdateVariables.EnergyMeter.Data]" + " First Update !!!" );

                StatusChanged( EmIndex );

                changed = true;
            } else
            {
                KNX_DataClasses.EnergyMeterClass.DataClass oData = mDriver.Device.LivingRoom_EnergyMeter.Data;

                boolean LedLightCount = false;
                boolean ConcentCount = false;

                // Count Check - LedLight
                if ( Data.LivingLight.length != oData.LivingLight.length )
                {
                    changed = true;
                    LedLightCount = true;
                }

                // Count Check - Concent
                if ( Data.Concent == null && oData.Concent != null )
                {
                    changed = true;
                    ConcentCount = true;
                } else if ( Data.Concent != null && oData.Concent == null )
                {
                    changed = true;
                    ConcentCount = true;
                }

                // A change in the number of lamps or outlets resets the driver and returns true.
                // It does not store Data or call StatusChanged, so the stored snapshot keeps the
                // old layout.
                if ( LedLightCount == true )
                {
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM(" + EmIndex + ") - LedLight Count Change... (OLD:" + oData.LivingLight.length + " / NOW:" + Data.LivingLight.length + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                } else if ( ConcentCount == true )
                {
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #1... (OLD:" + (oData.Concent==null?"null":"not null") + " / NOW:" + (Data.Concent==null?"null":"not null") + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                } else if ( Data.Concent != null && oData.Concent != null && Data.Concent.length != oData.Concent.length )
                {
                    // Count Check - Concent
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #2... (OLD:" + oData.Concent.length + " / NOW:" + Data.Concent.length + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                } else
                {
                    boolean bVal;

                    // Meter-level fault flags count as a change even when no lamp or outlet
                    // differs.
                    if ( Data.CommFault != oData.CommFault
                            || Data.AlmostSenFault != oData.AlmostSenFault
                            || Data.TempSenFault != oData.TempSenFault )
                    {
                        changed = true;
                    }

                    // 데이터 변경 여부 체크 - LedLight
                    for ( byte i = 0; i < Data.LivingLight.length; i++ )
                    {
                        bVal = false;

                        if ( Data.LivingLight[i].Data.CommFault != oData.LivingLight[i].Data.CommFault )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LivingLight[i].Data.OnOff != oData.LivingLight[i].Data.OnOff )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LivingLight[i].Data.Dimming != oData.LivingLight[i].Data.Dimming )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LivingLight[i].Data.Color != oData.LivingLight[i].Data.Color )
                        {
                            changed = true;
                            bVal = true;
                        }

                        if ( bVal == true )
                            DeviceLog( Data.LivingLight[i].Data.ToString(EmIndex, i));
                    }

                    // 데이터 변경 여부 체크 - Concent
                    if ( Data.Concent != null && oData.Concent != null )
                    {
                        for ( byte i = 0; i < Data.Concent.length; i++ )
                        {
                            bVal = false;

                            if ( Data.Concent[i].Data.CommFault != oData.Concent[i].Data.CommFault )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.Status != oData.Concent[i].Data.CutOffConcent.Status )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.Mode != oData.Concent[i].Data.CutOffConcent.Mode )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.NowPw != oData.Concent[i].Data.CutOffConcent.NowPw )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.AccPw != oData.Concent[i].Data.CutOffConcent.AccPw )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.CutOffVal != oData.Concent[i].Data.CutOffConcent.CutOffVal )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.AlwaysConcent.NowPw != oData.Concent[i].Data.AlwaysConcent.NowPw )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.AlwaysConcent.AccPw != oData.Concent[i].Data.AlwaysConcent.AccPw )
                            {
                                changed = true;
                                bVal = true;
                            }

                            if ( bVal == true )
                                DeviceLog( Data.Concent[i].Data.ToString(EmIndex, i));
                        }
                    }


                    //변경된 사항이 있을경우
                    if (changed == true) {
                        // Stores the caller's Data object itself, not a copy. The caller must pass
                        // a fresh object on each poll, or the next comparison sees no difference.
                        mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;

                        StatusChanged(EmIndex);
                    }
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    private boolean UpdateVariables_SwitchData( byte EmIndex, KNX_DataClasses.LightSwithcClass.DataClass Data )
    {
        boolean changed = false;

        if ( Data == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables_SwitchData] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            // Light_Switch_Data_First and Light_Switch_Class are indexed by EmIndex directly, so
            // it must be a valid index into both.
            if ( mDriver.Device.Light_Switch_Data_First[EmIndex] == true )
            {
                mDriver.Device.Light_Switch_Data_First[EmIndex] = false;
                mDriver.Device.Light_Switch_Class[EmIndex].Data = Data;
                changed = true;
            }

            if ( changed == true )
            {
                DeviceLog( "[UpdateVariables_SwitchData]" + " First Update !!!" );
                StatusChanged( EmIndex );

                changed = true;
            } else
            {
                KNX_DataClasses.LightSwithcClass.DataClass oData = mDriver.Device.Light_Switch_Class[EmIndex].Data;

                // Count Check - LightSwitch
                if ( Data.LightSwitch.length != oData.LightSwitch.length )
                {
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables_SwitchData]" + "Warning !!!!  EM(" + EmIndex + ") - LightSwitch Count Change... (OLD:" + oData.LightSwitch.length + " / NOW:" + Data.LightSwitch.length + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                }
                else
                {
                    // 데이터 변경 여부 체크 - LightSwitch
                    boolean bVal;

                    if ( Data.CommFault != oData.CommFault )
                    {
                        changed = true;
                    }

                    for ( byte i = 0; i < Data.LightSwitch.length; i++ )
                    {
                        bVal = false;

                        if ( Data.LightSwitch[i].Data.CommFault != oData.LightSwitch[i].Data.CommFault )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LightSwitch[i].Data.OnOff != oData.LightSwitch[i].Data.OnOff )
                        {
                            changed = true;
                            bVal = true;
                        }

                        if ( bVal == true )
                            DeviceLog( Data.LightSwitch[i].Data.ToString(EmIndex, i));
                    }

                    if (changed == true) {
                        mDriver.Device.Light_Switch_Class[EmIndex].Data = Data;

                        StatusChanged(EmIndex);
                    }
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables_SwitchData]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Accepts a lamp's Info only once it reports Install. After that, only a change in Support
     * OnOff, Dimming or Color replaces it; changes to other fields are ignored. Index is not
     * range-checked here, so a bad one ends in the catch and returns false.
     */
    private boolean UpdateVariables( byte EmIndex, byte Index, KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass Info )
    {
        boolean changed = false;

        if ( Info == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass oldInfo = mDriver.Device.LivingRoom_EnergyMeter.Data.LivingLight[Index].Info;

            // The first install only stores and logs. StatusChanged and the shared copy are
            // updated only on the later Support-change path.
            if ( oldInfo.Install == false )
            {
                if ( Info.Install == true )
                {
                    mDriver.Device.LivingRoom_EnergyMeter.Data.LivingLight[Index].Info = Info;

                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " First Update !!!" );
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                    changed = true;
                }
            }
            else
            {
                // Support Check
                if ( Info.Support.OnOff != oldInfo.Support.OnOff
                        || Info.Support.Dimming != oldInfo.Support.Dimming
                        || Info.Support.Color != oldInfo.Support.Color )
                {
                    changed = true;
                }

                if ( changed == true )
                {
                    mDriver.Device.LivingRoom_EnergyMeter.Data.LivingLight[Index].Info = Info;
                    ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;

                    StatusChanged(EmIndex);

                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Same rules as the living-room lamp overload, applied to BadRoom_EnergyMeter[EmIndex].
     */
    private boolean UpdateVariables( byte EmIndex, byte Index, KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass Info )
    {
        boolean changed = false;

        if ( Info == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass oldInfo = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.BadLight[Index].Info;

            if ( oldInfo.Install == false )
            {
                if ( Info.Install == true )
                {
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.BadLight[Index].Info = Info;

                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " First Update !!!" );
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                    changed = true;
                }
            }
            else
            {
                // Support Check
                if ( Info.Support.OnOff != oldInfo.Support.OnOff
                        || Info.Support.Dimming != oldInfo.Support.Dimming
                        || Info.Support.Color != oldInfo.Support.Color )
                {
                    changed = true;
                }

                if ( changed == true )
                {
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.BadLight[Index].Info = Info;
                    ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

                    StatusChanged(EmIndex);
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    private boolean UpdateVariables( byte EmIndex, byte Index, KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Info )
    {
        boolean changed = false;

        if ( Info == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass oldInfo;
            // An EmIndex equal to EM_INDEX_LIVING selects the living-room meter. Any other value
            // indexes BadRoom_EnergyMeter directly.
            if ( EmIndex == EM_INDEX_LIVING )
                oldInfo = mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[Index].Info;
            else
                oldInfo = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.Concent[Index].Info;

            if ( oldInfo.Install == false )
            {
                if ( Info.Install == true )
                {
                    if ( EmIndex == EM_INDEX_LIVING )
                        mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[Index].Info = Info;
                    else
                        mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.Concent[Index].Info = Info;

                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " First Update !!!" );
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                    changed = true;
                }
            }
            else
            {
                // Version Check
                if ( Info.Version.Equals( oldInfo.Version ) == false )
                {
                    Log.w("KNX_Driver", "-----------------------------------------------------" );
                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " Version Changed !!!" );
                    Log.i("KNX_Driver", "[OldInfo.Version]" );
                    Log.i("KNX_Driver", oldInfo.Version.ToString());
                    Log.i("KNX_Driver", "[NewInfo.Version]" );
                    Log.i("KNX_Driver", Info.Version.ToString());
                    Log.w("KNX_Driver", "-----------------------------------------------------" );

                    changed = true;
                }

                if ( changed == true )
                {
                    if ( EmIndex == EM_INDEX_LIVING )
                        mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[Index].Info = Info;
                    else
                        mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.Concent[Index].Info = Info;


                    // Both shared references are refreshed because either meter may have been
                    // written above.
                    ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                    ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

                    StatusChanged(EmIndex);

                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Returns dong and ho as four packed BCD bytes, dong in bytes 0-1 and ho in bytes 2-3. Returns
     * null on any length or read failure. The address is read and the DB closed before any
     * parsing.
     */
    private byte[] getDongHo_BCD()
    {
        try
        {
            wallpaddbmgr dbmgr = new wallpaddbmgr(ServiceMain.svcContext);
            wallpaddbmgr.AddressSet set = dbmgr.getAddressMGR();
            dbmgr.closeDB();

            byte[] ret = new byte[4];
            ret[0] = 0; ret[1] = 0; ret[2] = 0; ret[3] = 0;
            byte[] data = new byte[4];
            data[0] = 0x30; data[1] = 0x30; data[2] = 0x30; data[3] = 0x30;

            byte[] temp;
            temp = set.Dong.getBytes();
            if ( temp == null )
                return null;

            // Right-align the digits, padding with '0'
            int index = 0;
            // Only 1 to 4 bytes fit in two BCD bytes. An empty or longer Dong returns null rather
            // than being truncated. getBytes uses the platform default charset, so a non-ASCII
            // character counts as more than one byte here.
            switch ( temp.length )
            {
                case 4: index = 0; break;
                case 3: index = 1; break;
                case 2: index = 2; break;
                case 1: index = 3; break;
                default:
                    return null;
            }

            int ll = 0;
            for ( int i = index; i < 4; i++, ll++ )
            {
                data[i] = temp[ll];
            }

            // Packs two ASCII digits per byte, high nibble first. Dong "101" is padded to "0101"
            // and gives ret[0]=0x01, ret[1]=0x01. Characters that are not digits are not rejected;
            // they are only masked to their low four bits.
            ret[0] = (byte) ((((data[0] - 0x30) & 0xF) <<4) & 0xF0);
            ret[0] |= (byte) ((((data[1] - 0x30) & 0xF) <<0));
            ret[1] = (byte) ((((data[2] - 0x30) & 0xF) <<4) & 0xF0);
            ret[1] |= (byte) ((((data[3] - 0x30) & 0xF) <<0));

            if ( set.UseOrNotRentHouse )
            {
                // With UseOrNotRentHouse the last two characters of Ho are dropped, so "120301"
                // packs as "1203". A Ho shorter than two characters makes substring throw, which
                // ends in the catch and returns null.
                temp = set.Ho.substring(0, set.Ho.length()-2).getBytes();
            }
            else
            {
                temp = set.Ho.getBytes();
            }

            if ( temp == null )
                return null;

            index = 0;
            switch ( temp.length )
            {
                case 4: index = 0; break;
                case 3: index = 1; break;
                case 2: index = 2; break;
                case 1: index = 3; break;
                default:
                    return null;
            }

            data = new byte[4];
            data[0] = 0x30; data[1] = 0x30; data[2] = 0x30; data[3] = 0x30;

            ll = 0;
            for ( int i = index; i < 4; i++, ll++ )
            {
                data[i] = temp[ll];
            }

            // Same packing for Ho: "1203" gives ret[2]=0x12 and ret[3]=0x03.
            ret[2] = (byte) ((((data[0] - 0x30) & 0xF) <<4) & 0xF0);
            ret[2] |= (byte) ((((data[1] - 0x30) & 0xF) <<0));
            ret[3] = (byte) ((((data[2] - 0x30) & 0xF) <<4) & 0xF0);
            ret[3] |= (byte) ((((data[3] - 0x30) & 0xF) <<0));

            return ret;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", "[getDongHo_BCD]" + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }

        return null;
    }

    private int DB_GetAlarmStatus()
    {
        int nRet = 0;
        try
        {
            WallpadStatusData wps = new WallpadStatusData(ServiceMain.svcContext);
            nRet = wps.GetAlarmStatus();
            wps.closeDB();

            // Running Status Check
            switch( nRet )
            {
                case 0:
                case 3:
                case 5:
                case 6:
                    break;

                default:
                    nRet = 0;
                    break;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", "[DB_GetAlarmStatus]" + " Exception Error" );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }

        return nRet;
    }

    private double Converter2ByteToDoubleP1_Negative(byte Data1, byte Data2)
    {
        byte data1 = Data1;
        byte data2 = Data2;

        boolean bNegative = false;

        // The top bit of the first byte is a sign flag, not two's complement. 0x85,0x10 is
        // converted as 0x05,0x10 and then negated.
        if ( (data1 & 0x80) != 0 )
        {
            bNegative = true;
            data1 = (byte)(data1 & ~0x80);
        }

        double ret;
        ret = Converter2ByteToDoubleP1(data1, data2);

        if ( bNegative )
            ret = ret * -1;

        return ret;
    }

    /**
     * Returns false for null, for a StartPos past the array, or for an end beyond the array.
     * Returns true only when every byte in the range is zero.
     */
    private boolean ByteArray_ZeroCheck( byte[] Data, int StartPos, int Length )
    {
        if ( Data == null )
            return false;

        if ( Data.length <= StartPos )
            return false;

        if ( Data.length < Length )
            return false;

        boolean bRet = true;
        // Length is an exclusive end index, not a count: StartPos 2 with Length 5 checks indices
        // 2, 3 and 4. An empty range (StartPos >= Length) returns true.
        for ( ; StartPos < Length; StartPos++ )
        {
            if ( Data[StartPos] != 0 )
            {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Notifies by broadcast on the service context. Receivers match on the action string and the
     * KIND extra.
     */
    private void ServerHeartBeatSend()
    {
        Intent intent = new Intent();
        intent.setAction( "WALLPAD_NOTIFY" );
        intent.putExtra("KIND", 1021);
        ServiceMain.svcContext.sendBroadcast(intent);
    }
}
