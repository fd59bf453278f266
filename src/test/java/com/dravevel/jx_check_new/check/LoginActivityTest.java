/*
 * Tests LoginActivity: what the start screen shows, registration against the server from
 * ServerTest, refusals, the camera scan result, the settings dialog and the 国密 box. A successful
 * registration writes login, id, token, url and device_number to SpFile and opens JMGMainActivity.
 * SpFile keeps those values across activities within one test, and the second start in the
 * registration test depends on that: with login stored, the screen finishes at once and forwards.
 */
package com.dravevel.jx_check_new.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.jmg.JMGMainActivity;
import com.dravevel.jx_check_new.util.Code;
import com.dravevel.jx_check_new.util.SpFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Address and terminal are typed into fields on the login screen itself, not into a dialog,
     * and tv_login sends the registration.
     */
    private void register(Activity activity, String address, String device) {
        ((EditText) activity.findViewById(R.id.dialog_setting_content)).setText(address);
        ((EditText) activity.findViewById(R.id.dialog_setting_device)).setText(device);
        activity.findViewById(R.id.tv_login).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Assumes iv_code holds a BitmapDrawable; any other drawable makes the cast throw
     * ClassCastException.
     */
    private static Bitmap captcha(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
    }

    /** Start screen shows version, captcha and saved address; captcha and password toggles. */
    @Test
    public void startShowsVersionCaptchaAndSavedAddress() {
        // The address is saved before start, so the screen shows it when it is created.
        ShareCookie.saveIp("192.168.1.10:8080");
        LoginActivity activity = start();
        assertEquals("版本号:1.0", ((TextView) activity.findViewById(R.id.tv_vesioncode)).getText().toString());
        assertEquals("192.168.1.10:8080", ((EditText) activity.findViewById(R.id.dialog_setting_content)).getText().toString());
        Bitmap first = captcha(activity);
        // The Code singleton holds the code currently drawn in the captcha, which the test
        // compares after a refresh.
        String firstCode = Code.getInstance().getCode();
        assertEquals(4, firstCode.length());
        assertEquals(100, first.getWidth());

        // Clicking the captcha must change both the image and the current code.
        activity.findViewById(R.id.iv_code).performClick();
        assertNotEquals(first, captcha(activity));
        assertNotEquals(firstCode, Code.getInstance().getCode());

        EditText pwd = activity.findViewById(R.id.et_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on iv_pwd switches between a hidden and a visible password, and two clicks
        // return to the hidden state.
        activity.findViewById(R.id.iv_pwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.iv_pwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Registration: stores login, id, token and the CHttp url, opens JMGMainActivity, and later starts skip the screen. */
    @Test
    public void registerOpensMainAndNextStartSkipsLogin() throws Exception {
        LoginActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.cb_check)).setChecked(true);
        register(activity, server.url(), "T001");
        // Registration is asynchronous, so the test waits until the activity finishes before it
        // reads SpFile.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(JMGMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.url() + "/CHttpServer", SpFile.getString("url"));
        assertTrue(SpFile.getBoolean("login"));
        assertEquals("1001", SpFile.getString("id"));
        assertFalse(SpFile.getString("token").isEmpty());
        assertEquals("T001", SpFile.getString("device_number"));

        // A second LoginActivity in the same test finds login stored, finishes during setup and
        // starts JMGMainActivity without the form being used.
        LoginActivity again = start();
        assertTrue(again.isFinishing());
        assertEquals(JMGMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Registration refusals: empty address sends nothing, an unknown terminal gets the server's message. */
    @Test
    public void registerRefusals() throws Exception {
        LoginActivity activity = start();
        // An address of only a space counts as empty: the hint toast appears, no dialog is created
        // and no url is stored.
        register(activity, " ", "T001");
        assertEquals("请输入检票地址", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", SpFile.getString("url"));

        LoginActivity other = start();
        // T999 is not an authorised terminal, so the server's refusal text is toasted, login stays
        // false and the screen stays open.
        register(other, server.url(), "T999");
        waitForToast("终端未授权");
        assertFalse(SpFile.getBoolean("login"));
        assertFalse(other.isFinishing());
    }

    /** Camera scan: the scanned text comes back into the address field; the framework can create the own scanner screen. */
    @Test
    public void cameraScanFillsAddress() throws Exception {
        LoginActivity activity = start();
        // The scan button starts an activity for result; receiveResult hands back a SCAN_RESULT
        // extra as the scanner would.
        activity.findViewById(R.id.iv_login_san).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://10.0.0.5:9000").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("http://10.0.0.5:9000", ((EditText) activity.findViewById(R.id.dialog_setting_content)).getText().toString());
        // Creating CusCamreAcivity through AppComponentFactory with the scan intent shows that the
        // framework can build that activity class by name.
        assertTrue(new AppComponentFactory().instantiateActivity(getClass().getClassLoader(), CusCamreAcivity.class.getName(), scan)
                instanceof CusCamreAcivity);
    }

    /** Settings dialog: address with the CHttp box stores the CHttpServer url. */
    @Test
    public void settingsDialogStoresChttpUrl() {
        LoginActivity activity = start();
        // tv_setting opens the settings dialog, whose fields have the same ids as those on the
        // login screen.
        activity.findViewById(R.id.tv_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_setting_content)).setText("192.168.1.20:8080");
        ((EditText) dialog.findViewById(R.id.dialog_setting_device)).setText("T001");
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(true);
        dialog.findViewById(R.id.dialog_setting_sure).performClick();
        assertEquals("http://192.168.1.20:8080/CHttpServer", SpFile.getString("url"));
        assertTrue(SpFile.getBoolean("check"));
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** 国密: the box is stored and the SM4 registration can't be read by the server, so login stays off. */
    @Test
    public void guomiRegistrationIsRefused() throws Exception {
        LoginActivity activity = start();
        // The click toggles cb_jiami from unchecked to checked, and the new state is stored at
        // once as guomi.
        activity.findViewById(R.id.cb_jiami).performClick();
        assertTrue(SpFile.getBoolean("guomi"));
        register(activity, server.url(), "T001");
        // With guomi on, the registration is encrypted in a form the server cannot read, so the
        // server's error becomes the toast and login is never stored.
        waitForToast("请求无法解密：国密密钥经SM2封装，服务端无法读取");
        assertFalse(SpFile.getBoolean("login"));
    }
}
