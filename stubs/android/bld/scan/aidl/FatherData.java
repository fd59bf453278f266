// Stand-in for the scanner SDK's android.bld.scan.aidl.FatherData (not served by any registry):
// only the type named by the compile stub android.bld.ScanManager.
package android.bld.scan.aidl;

public class FatherData {
}
