/*
 * Checks how push messages, the unread-count poller and the toolbar badge behave for signed-in
 * users. Setup adds a listener that collects every count into a shared list. It also makes the
 * package manager resolve a receiver for the launcher-badge action, so badge broadcasts can go
 * out. A foreground push must post a notification whose tap opens the role's home. A background
 * push must instead start MyJobService, which the test drives by hand. Expected counts are fetched
 * straight from the server for the signed-in user and compared with what reaches the listener, the
 * badge broadcast and the toolbar.
 */
package eton.school.sos_surkhet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.MainActivity;
import eton.school.sos_surkhet.activities.NotRequestService;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.activities.Teacher;
import eton.school.sos_surkhet.services.MyJobService;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.URLS;

/** Push messages, the unread-count poller and the homes' toolbar badge. */
public class PushTest extends AppTest {

    /**
     * Action of the broadcast that carries the app-icon count; launcherBadge keeps only intents
     * with this action.
     */
    private static final String BADGE_ACTION = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";
    /**
     * The listener may add counts from threads other than the test thread while waitFor polls the
     * list, hence the synchronized list.
     */
    private final List<String> counts = Collections.synchronizedList(new ArrayList<>());
    private ShadowNotificationManager notifications;

    @Before
    public void setUpListenersAndLauncher() {
        // Counts reach the listener as strings and are compared with serverCount's string as is.
        NotificationDataListenerManager.getInstance().addDataGotListeners(counts::add);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A home-screen app that takes badge counts, as ShortcutBadger looks for one.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.resolvePackageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // Without a resolvable receiver for this action, no badge broadcast would be sent and
        // launcherBadge would stay null.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_ACTION), launcher);
    }

    @Test
    public void pushInForegroundPostsNotificationOpeningHomeAndRefreshesCount() throws Exception {
        signInByQr("stud1-push");
        push("Exam on Sunday");
        Notification n = notifications.getAllNotifications().get(0);
        // The text is "hi, " followed by the user's full name and the message.
        assertEquals("hi, Aarav Khadka Exam on Sunday", n.extras.getString(Notification.EXTRA_TEXT));
        assertOpens(Student.class, shadowOf(n.contentIntent).getSavedIntent());
        assertCountArrived();
    }

    @Test
    public void pushInBackgroundRunsThroughJobService() throws Exception {
        signInByQr("guar1-push");
        // The only running process listed belongs to another package, so the app counts as not in
        // the foreground. The push must then post nothing itself and start MyJobService instead.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.launcher";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(other));
        push("Fee due");
        assertTrue(notifications.getAllNotifications().isEmpty());
        Intent job = shadowOf(app).getNextStartedService();
        assertOpens(MyJobService.class, job);
        // Robolectric does not run started services, so the captured intent is used to create the
        // job service and call its onStartCommand directly.
        Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("hi, Krishna Khadka Fee due", n.extras.getString(Notification.EXTRA_TEXT));
        assertOpens(Guardian.class, shadowOf(n.contentIntent).getSavedIntent());
        assertCountArrived();
    }

    @Test
    public void pollerDeliversCountAtOnceAndStopsAtLogout() throws Exception {
        Teacher home = start(Teacher.class, signInByQr("teac1-poll"));
        waitFor("the toolbar's bell", () -> home.findViewById(R.id.badge_textView) != null);
        // A snapshot of the Timer threads taken before the poller starts, so the thread the poller
        // adds can be found by difference.
        Set<Thread> before = timerThreads();
        ServiceController<NotRequestService> poller = startPoller();
        assertCountArrived();
        assertFalse(shadowOf(poller.get()).isStoppedBySelf());
        Set<Thread> mine = timerThreads();
        mine.removeAll(before);
        // java.util.Timer names its thread "Timer-" plus a number; exactly one new thread means
        // the poller made one timer.
        assertEquals(1, mine.size());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertOpens(NotRequestService.class, stopped);
        // The logout only queues a stop request; destroying the service is what must end the timer
        // thread within five seconds.
        poller.destroy();
        Thread timer = mine.iterator().next();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void notificationOpensTeacherForSuperadminElseMainActivityAndNothingSignedOut() {
        signInByQr("supr1-push");
        push("Staff meeting");
        // A superadmin's tap opens Teacher, any other role opens MainActivity, and with the login
        // cleared nothing is posted.
        assertEquals(Teacher.class.getName(), tapIntentOfLast());
        SharedPreferences login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
        login.edit().putString("role", "accountant").commit();
        push("Staff meeting");
        assertEquals(MainActivity.class.getName(), tapIntentOfLast());
        login.edit().clear().commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("Staff meeting");
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void eachHomesBadgeShowsTheCountFromPushAndHidesAtZero() throws Exception {
        badgeShowsPushCountAndHidesAtZero(start(Student.class, signInByQr("stud2-badge")));
        badgeShowsPushCountAndHidesAtZero(start(Guardian.class, signInByQr("guar2-badge")));
        badgeShowsPushCountAndHidesAtZero(start(Teacher.class, signInByQr("teac2-badge")));
    }

    private void badgeShowsPushCountAndHidesAtZero(Activity home) throws Exception {
        waitFor("the toolbar's bell", () -> home.findViewById(R.id.badge_textView) != null);
        TextView badge = home.findViewById(R.id.badge_textView);
        // Read before the push so the badge can be compared with the server's count.
        String expected = serverCount();
        push("New notice");
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(expected, badge.getText().toString());

        // Read elsewhere (the server marks them seen); the home's poller then brings "0".
        get(URLS.notification_url);
        ServiceController<NotRequestService> poller = startPoller();
        waitFor("the badge to hide", () -> badge.getVisibility() == View.GONE);
        poller.destroy();
    }

    /** Runs the poller the home started, as the host would. */
    private ServiceController<NotRequestService> startPoller() {
        // Skips queued intents for other services until the poller's intent turns up.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(NotRequestService.class.getName()));
        return Robolectric.buildService(NotRequestService.class, intent).create().startCommand(0, 1);
    }

    private void assertCountArrived() throws Exception {
        String expected = serverCount();
        // Waits until both the listener and the badge broadcast have received the count, because
        // the two can arrive at different times.
        waitFor("the unread count", () -> counts.contains(expected) && launcherBadge() != null);
        assertEquals(Integer.valueOf(expected), launcherBadge());
    }

    /** The count last sent to the home-screen app. */
    private Integer launcherBadge() {
        Integer last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The last matching broadcast wins; -1 if it carries no badge_count.
            if (BADGE_ACTION.equals(i.getAction())) last = i.getIntExtra("badge_count", -1);
        }
        return last;
    }

    private String tapIntentOfLast() {
        Notification n = notifications.getAllNotifications().get(0);
        assertNotNull(n.contentIntent);
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** The signed-in user's unread count as the server gives it now. */
    private String serverCount() throws Exception {
        // The count response keeps the number as the string under "data".
        return new JSONObject(get(URLS.notificationCount_url)).getString("data");
    }

    /** GETs the URL for the signed-in user ({base}{userId}/{role}) from the server. */
    private String get(String base) throws Exception {
        SharedPreferences login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
        // For userId "2" and role "superadmin" this gives base + "2/superadmin". With no session
        // both parts default to "0".
        String url = base + login.getString("userId", "0") + "/" + login.getString("role", "0");
        return new String(fetch(url), UTF_8);
    }

    private static Set<Thread> timerThreads() {
        // Matches threads by the default java.util.Timer name prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }
}
