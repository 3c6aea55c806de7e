package eton.school.sos_surkhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import eton.school.sos_surkhet.activities.ChangePassword;
import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.Login;
import eton.school.sos_surkhet.activities.Scanner;
import eton.school.sos_surkhet.activities.Staff;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.activities.Teacher;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.Permissions;

/** Sign-in by passcode and by QR code, change of password and sign-out. */
public class SignInTest extends AppTest {

    private Intent signIn(String username, String passcode) {
        enterPasscode(username, passcode);
        return startedHome();
    }

    private SharedPreferences login() {
        return app.getSharedPreferences("login", 0);
    }

    @Test
    public void passcodeSignsInAndStoresTheSession() {
        assertOpens(Staff.class, signIn("supr1", "pass4"));
        assertEquals("superadmin", login().getString("role", null));
        assertEquals("2", login().getString("userId", null));
        assertEquals("supr1", login().getString("username", null));
        assertEquals(2, new LoginDataBaseHandler(app).getAllUserDetails().get(0).getId());
    }

    @Test
    public void missingOrWrongPasscodeKeepsTheUserOut() {
        View dialog = enterPasscode("stud1", "");
        assertEquals("Passcode missing", ((EditText) dialog.findViewById(R.id.editTextDialogScanner)).getError().toString());
        enterPasscode("stud1", "pass2");
        waitFor("the refusal", () -> "Incorrect username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void qrCodeSignsInThroughScanner() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.buttonScanner).performClick();
        assertOpens(Scanner.class, shadowOf(app).getNextStartedActivity());
        assertOpens(Student.class, signInByQr("stud1-qr-code"));
        assertEquals("101", login().getString("userId", null));

        // On a phone its user has not registered, the code is refused.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("353918050000001");
        Robolectric.buildActivity(Scanner.class).setup().get().onQRCodeRead("stud1-qr-code", null);
        waitFor("the refusal", () -> app.getString(R.string.registerDevice).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The phone permission as the device keeps it: without it, reading the device id throws. */
    private void phonePermission(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(granted);
    }

    /** On the first start the phone permission is asked for; the scan after its grant signs in. */
    @Test
    public void scanAfterThePhonePermissionIsGrantedSignsIn() {
        registerDevice("stud1");
        phonePermission(false);
        Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        // The system's permission screen is started; the user grants the permission there.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).peekNextStartedActivity().getAction());
        shadowOf(app).clearNextStartedActivities();
        phonePermission(true);
        scanner.onQRCodeRead("stud1-qr-code", null);
        assertOpens(Student.class, startedHome());
    }

    /** The camera preview, as the scanner starts and stops it. */
    private static class Preview extends QRCodeReaderView.CameraManager {
        boolean running;

        @Override
        public void startPreview() {
            running = true;
        }

        @Override
        public void stopPreview() {
            running = false;
        }
    }

    /** A scan that does not sign in (the request fails, no connection, a short code the server refuses) starts the preview again. */
    @Test
    public void scanThatDoesNotSignInStartsThePreviewAgain() throws Exception {
        Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        Preview preview = new Preview();
        Field camera = QRCodeReaderView.class.getDeclaredField("cameraManager");
        camera.setAccessible(true);
        camera.set(scanner.findViewById(R.id.qrdecoderview), preview);

        // Without the phone permission no device id goes with the code, and the request fails.
        phonePermission(false);
        scanner.onQRCodeRead("stud1-qr-code", null);
        waitFor("the preview", () -> preview.running);
        phonePermission(true);

        NetworkInfo network = offline();
        scanner.onQRCodeRead("stud1-qr-code", null);
        assertTrue(preview.running);
        online(network);

        // A code shorter than a username: the server knows no such user.
        scanner.onQRCodeRead("stu", null);
        waitFor("the refusal", () -> app.getString(R.string.registerDevice).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(preview.running);
    }

    /** The camera and location checks answer whether the permissions are granted. */
    @Test
    public void permissionChecksAnswerWhetherGranted() {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(Permissions.verifyCameraPermission(screen));
        assertTrue(Permissions.verifyMapPermissions(screen));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(Permissions.verifyCameraPermission(screen));
        assertFalse(Permissions.verifyMapPermissions(screen));
    }

    /** The passcode dialog, recreated with its screen (rotation, a restored process), still signs its user in. */
    @Test
    public void passcodeDialogOfARecreatedScreenSignsIn() {
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        ((EditText) screen.get().findViewById(R.id.editTextUsername)).setText("stud1");
        screen.get().findViewById(R.id.buttonLogin).performClick();
        settle();
        View dialog = dialog(recreated(screen), "login").getView();
        ((EditText) dialog.findViewById(R.id.editTextDialogScanner)).setText("pass1");
        dialog.findViewById(R.id.buttonAddDialogScanner).performClick();
        assertOpens(Student.class, startedHome());
    }

    /** Changes guar2's password from Guardian's menu, signs in with the new one, and puts the old one back. */
    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        Guardian home = start(Guardian.class, signIn("guar2", "pass7"));
        shadowOf(home).clickMenuItem(R.id.action_changePassword);
        Intent change = shadowOf(app).getNextStartedActivity();
        assertOpens(ChangePassword.class, change);
        assertFalse(changePassword(change, "wrong7", "newpass7", "Old password is wrong").isFinishing());
        changePassword(change, "pass7", "newpass7", "Password changed");
        try {
            enterPasscode("guar2", "pass7");
            waitFor("the refusal", () -> "Incorrect username or password".equals(ShadowToast.getTextOfLatestToast()));
            assertOpens(Guardian.class, signIn("guar2", "newpass7"));
        } finally {
            changePassword(change, "newpass7", "pass7", "Password changed");
        }
    }

    private ChangePassword changePassword(Intent intent, String oldPassword, String newPassword, String answer) {
        ChangePassword screen = start(ChangePassword.class, intent);
        ((EditText) screen.findViewById(R.id.editTextOldPassword)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.editTextNewPassword)).setText(newPassword);
        screen.findViewById(R.id.buttonChangePassword).performClick();
        waitFor("the answer", () -> answer.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return screen;
    }

    /** Each home's logout opens Login and ends the session: a push after it posts nothing. */
    @Test
    public void logoutReturnsToLogin() throws Exception {
        String[][] accounts = {{"teac1", "pass3"}, {"stud1", "pass1"}, {"guar1", "pass2"}, {"supr1", "pass4"}};
        for (String[] account : accounts) {
            Intent intent = signIn(account[0], account[1]);
            Activity home = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            shadowOf(app).clearNextStartedActivities();
            shadowOf(home).clickMenuItem(R.id.action_logout);
            assertOpens(Login.class, shadowOf(app).getNextStartedActivity());
            assertEquals(account[0], "0", login().getString("role", "0"));
            assertEquals(account[0], "0", login().getString("userId", "0"));
            push("Holiday tomorrow");
            assertTrue(account[0], shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        }
    }
}
