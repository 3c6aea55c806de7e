package eton.school.sos_surkhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import br.liveo.navigationliveo.NavigationLiveo;
import eton.school.sos_surkhet.activities.Login;
import eton.school.sos_surkhet.activities.MyFirebaseMessagingService;
import eton.school.sos_surkhet.activities.Scanner;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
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
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // SpotsDialog animates for ever; frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        // Homes of earlier tests stay registered for the count; a new manager starts without them.
        Field counts = NotificationDataListenerManager.class.getDeclaredField("instance");
        counts.setAccessible(true);
        counts.set(null, null);
        // Screens of earlier tests stay registered for picked dates too; a new manager starts without them.
        Field dates = DataListenerManager.class.getDeclaredField("instance");
        dates.setAccessible(true);
        dates.set(null, null);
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
        // A permission the test denied opens the system's permission screen, which is not the home.
        shadowOf(app).clearNextStartedActivities();
        scanner.get().onQRCodeRead(code, null);
        return startedHome();
    }

    /** Waits for the home a sign-in opens and returns its intent. */
    protected static Intent startedHome() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the home after sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Types the username in Login, then the passcode in its dialog, and presses the dialog's login button; returns the dialog. */
    protected static View enterPasscode(String username, String passcode) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(username);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the passcode dialog", () -> login.getSupportFragmentManager().findFragmentByTag("login") != null);
        View dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("login")).getView();
        ((EditText) dialog.findViewById(R.id.editTextDialogScanner)).setText(passcode);
        dialog.findViewById(R.id.buttonAddDialogScanner).performClick();
        return dialog;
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

    /** Delivers a data message to the app's messaging service, as the host does. */
    protected static void push(String body) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("body", body)));
    }

    /** Starts the activity of the intent (e.g. a home returned by signInByQr). */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen as the system makes it again after a rotation or a restored process: a new activity given the saved
     *  state. (ActivityController.recreate() waits for a window focus that the paused Choreographer never gives.) */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreated(ActivityController<T> screen) {
        Bundle state = new Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        return Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.get().getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void assertOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Runs the main looper with the clock moving, so layouts, spinner selections and menus happen. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a drawer entry of the home and returns the fragment it shows. */
    protected static Fragment open(NavigationLiveo home, int entry) {
        ListView drawer = home.findViewById(R.id.liveo_list);
        drawer.performItemClick(null, entry + drawer.getHeaderViewsCount(), entry);
        return shown(home);
    }

    /** The fragment the home shows, once its transaction and then the layout it asks for have run. */
    protected static Fragment shown(NavigationLiveo home) {
        settle();
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialog shown under the tag, once it has been laid out. */
    protected static DialogFragment dialog(FragmentActivity screen, String tag) {
        settle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    /** The first clickable view showing the label. */
    protected static View find(View view, String label) {
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(label)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** The refresh listener of a SwipeRefreshLayout: a pull runs it (the pull's own spinner animation needs frames drawn, which Robolectric doesn't). */
    protected static SwipeRefreshLayout.OnRefreshListener refreshListener(View swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
    }

    /** What the server answers at the URL, e.g. a file or the page a WebView was given. */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static String fetch(Uri url) throws Exception {
        return new String(fetch(url.toString()), StandardCharsets.UTF_8);
    }

    /** The connection drops; returns the network that was active. */
    protected static NetworkInfo offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return online;
    }

    /** The connection returns and the system tells the app's receivers. */
    protected static void online(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }
}
