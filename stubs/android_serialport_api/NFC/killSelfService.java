// Stand-in for the device vendor's android_serialport_api.NFC.killSelfService (not served by any
// registry): a service that relaunches the given package after its process has been killed.
package android_serialport_api.NFC;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class killSelfService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent == null ? null : intent.getStringExtra("PackageName");
        if (packageName != null) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
