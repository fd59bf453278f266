// Stand-in for the device firmware's android.device.ScanManager scanner service (not served by
// any registry): only the members com.dravevel.ubx_i6310.ScanMannager calls. No scanner hardware
// is present, so nothing is ever decoded.
package android.device;

public class ScanManager {

    private boolean open;

    public ScanManager() {
    }

    public boolean openScanner() {
        open = true;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        return open;
    }

    /**
     * No parameter is configured on this stand-in, so every entry is null and the caller falls
     * back to its default broadcast action.
     */
    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }

    public boolean startDecode() {
        return open;
    }

    public boolean stopDecode() {
        return open;
    }

    public boolean closeScanner() {
        open = false;
        return true;
    }
}
