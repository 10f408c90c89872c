// Stand-in for the framework's android/os/Bundle.aidl: declares android.os.Bundle to aidl
// for RemoteInterface.aidl (aidl generates nothing from it).
package android.os;

parcelable Bundle;
