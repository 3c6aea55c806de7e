package eton.school.sos_surkhet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import eton.school.sos_surkhet.activities.Scanner;
import schoolserver.SchoolServer;

/** Base of the app's tests: the school server stand-in on this machine, the app pointed at it, and waits for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DEVICE_ID = "356938035643809";

    static {
        // URLS reads this when it is loaded: every call goes to the stand-in, none to the given hosts.
        if (System.getProperty("school.server") == null) {
            System.setProperty("school.server", "http://127.0.0.1:" + SchoolServer.start(0).port() + "/");
        }
    }

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // SpotsDialog animates for ever; frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Runs the main looper and its clock until the condition holds (server answers arrive on Volley's threads;
     *  with the Choreographer paused, a layout waiting for its frame holds them back until the clock moves). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs in as the QR code reader would and returns the intent of the home the app opens. */
    protected Intent signInByQr(String code) {
        registerDevice(code.substring(0, 5));
        ActivityController<Scanner> scanner = Robolectric.buildActivity(Scanner.class).setup();
        scanner.get().onQRCodeRead(code, null);
        waitFor("the home after sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The server lets a QR code sign in only on a device that its user registered (the home's "Register device"). */
    protected static void registerDevice(String username) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("school.server") + "api/register-imei").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("username=" + username + "&imei=" + DEVICE_ID).getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) fail("register-imei answered " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity of the intent (e.g. a home returned by signInByQr). */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
