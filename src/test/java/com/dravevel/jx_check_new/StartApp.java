/*
 * Runs as one Robolectric test with ShadowDexFile installed and native graphics. start launches
 * the chosen launcher activity and waits once through TestSupport.waitUntil. It types the server
 * address into the activity's own field or into a settings dialog that is showing, and waits
 * again. It then prints the visible texts and saves a PNG of the window.
 */
package com.dravevel.jx_check_new;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ticketserver.TicketServer;

/**
 * Starts the app as Android does (MyApplication, then a launcher activity of the manifest; the
 * property "launcher" picks one by its class name), with the ticket-server stand-in running and its
 * address typed in as a user would. Prints the texts on the screen and writes target/screen-*.png.
 * Run: mvn -q test -Dtest=StartApp [-Dlauncher=LoginActivityXDL]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDexFile.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TicketServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher activities that the manifest declares for this
        // package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        String wanted = System.getProperty("launcher", "LoginActivity");
        // The first launcher is the default, and an empty list throws here. A match on the
        // "launcher" property, LoginActivity unless set, replaces it, and the last match wins.
        String name = launchers.get(0).activityInfo.name;
        for (ResolveInfo info : launchers) {
            // The leading "." keeps LoginActivity from matching LoginActivityXDL or any other name
            // that merely ends in it.
            if (info.activityInfo.name.endsWith("." + wanted)) {
                name = info.activityInfo.name;
            }
        }
        System.out.println("Application: " + app.getClass().getName() + ", launcher: " + name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                new Intent(main).setClassName(app, name)).setup().get();
        TestSupport.waitUntil(() -> true);

        View address = activity.findViewById(R.id.dialog_setting_content);
        // Read before branching, so a settings dialog shown at startup is found when the activity
        // has no address field of its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (address instanceof EditText) {
            // LoginActivity stores the address as the url itself; LoginActivityXDL adds "http://".
            ((EditText) address).setText(name.endsWith(".LoginActivity") ? server.url() : server.hostPort());
        } else if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_setting_content) != null) {
            ((EditText) dialog.findViewById(R.id.dialog_setting_content)).setText(server.hostPort());
            ((EditText) dialog.findViewById(R.id.dialog_setting_device)).setText("127.0.0.1");
            // The dialog path gets host:port plus a fixed device address and confirms the dialog
            // itself.
            dialog.findViewById(R.id.dialog_setting_sure).performClick();
        }
        TestSupport.waitUntil(() -> true);

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity's simple class name, e.g. target/screen-LoginActivity.png, so
        // runs with different launchers keep separate files.
        File png = new File("target", "screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // Skips hidden and gone views along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, and with neither nothing is
            // printed; buttons and edit fields are TextViews too.
            String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
