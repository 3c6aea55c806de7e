/*
 * Drives the launcher under Robolectric, clicks each of its buttons and checks that the right
 * screen starts, then starts that screen and asserts on what it shows. The helper open builds a
 * new launcher, clicks the given button, takes the intent the click queued on the application and
 * starts the target activity from that intent. Further tests check the school's text, map marker
 * and contact choosers, the latest notice online and then offline from what the first pass left
 * behind, a cached notice lacking a time, and the events list whose rows open a dialog.
 */
package eton.school.sos_surkhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import eton.school.sos_surkhet.activities.AboutUs;
import eton.school.sos_surkhet.activities.GeneralNotice;
import eton.school.sos_surkhet.activities.Login;
import eton.school.sos_surkhet.activities.MainActivity;
import eton.school.sos_surkhet.activities.UpComingEvents;

/** The launcher and the public screens it opens. */
public class PublicScreensTest extends AppTest {

    /** Starts the screen the launcher's button opens. */
    private <T extends android.app.Activity> T open(int button, Class<T> type) {
        // Each call sets up a new launcher, so several calls in one test do not depend on screens
        // opened earlier.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Takes the queued intent off the application, so the next call sees only what its own
        // click starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertOpens(type, intent);
        return start(type, intent);
    }

    @Test
    public void launcherOpensThePublicScreensAndLogin() {
        open(R.id.buttonAboutUs, AboutUs.class);
        open(R.id.buttonGeneralNotice, GeneralNotice.class);
        open(R.id.buttonUpComingEvents, UpComingEvents.class);
        open(R.id.buttonLogin, Login.class);
    }

    @Test
    public void aboutUsShowsTheSchoolAndOpensEachContactOnce() {
        AboutUs about = open(R.id.buttonAboutUs, AboutUs.class);
        // The about text only appears after the screen starts, so the test waits for it to be
        // non-empty before comparing.
        waitFor("about us", () -> !text(about.getWindow().getDecorView(), R.id.textViewAboutUs).isEmpty());
        View root = about.getWindow().getDecorView();
        assertEquals("A co-educational secondary school teaching classes one to ten.", text(root, R.id.textViewAboutUs));
        assertEquals("Ward 4, Example Town", text(root, R.id.textViewAddress));
        // In this test setup the map fragment's view is a TextView, and its text begins with the
        // marker's coordinates printed to six decimals.
        String map = ((TextView) about.getSupportFragmentManager().findFragmentById(R.id.mapViewAboutUs).getView()).getText().toString();
        assertTrue(map, map.startsWith("Marker (27.717200, 85.324000)"));

        // The two arrays run in parallel. Index 0 is the email button, whose target is checked
        // through the first EXTRA_EMAIL entry. The other buttons are checked through the data
        // string of the wrapped intent.
        int[] buttons = {R.id.imageButtonEmail, R.id.imageButtonFb, R.id.imageButtonTw};
        String[] targets = {"info@school.example", "https://facebook.example/school", "https://twitter.example/school"};
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(targets[i], i == 0 ? target.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] : target.getDataString());
            // With the chooser already taken, an empty queue shows that one click started exactly
            // one activity.
            assertNull("one screen per button", shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void generalNoticeShowsTheLatestNoticeAndOfflineTheCachedOne() {
        // Pass 1 expects the same four values with no connection, so it relies on what pass 0
        // stored.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                offline();
            }
            GeneralNotice notice = open(R.id.buttonGeneralNotice, GeneralNotice.class);
            View root = notice.getWindow().getDecorView();
            waitFor("the notice", () -> !text(root, R.id.textViewTitle).isEmpty());
            assertEquals("Second terminal exam", text(root, R.id.textViewTitle));
            assertEquals("The second terminal exam starts on 2026-12-27. See the exam routine.", text(root, R.id.textViewDesc));
            assertEquals("2026-12-16", text(root, R.id.textViewDate));
            assertEquals("09:00:00", text(root, R.id.textViewTime));
        }
    }

    /** A notice whose created_at is a date alone, or null, shows "N.A" for what it lacks. */
    @Test
    public void generalNoticeWithoutItsTimeShowsNA() {
        offline();
        // Each case pairs the raw JSON value for created_at with the date expected on screen. A
        // quoted date-only value shows that date, while a JSON null shows "N.A". The time is "N.A"
        // in both cases.
        String[][] cases = {{"\"2026-12-16\"", "2026-12-16"}, {"null", "N.A"}};
        for (String[] c : cases) {
            // The notice is written under the key the screen reads while offline. commit() writes
            // it synchronously, before the screen opens.
            app.getSharedPreferences("genNotice", 0).edit().putString("genNotice", "{\"status\":\"success\",\"data\":"
                    + "{\"title\":\"Holiday\",\"body\":\"School stays closed.\",\"created_at\":" + c[0] + "}}").commit();
            View root = open(R.id.buttonGeneralNotice, GeneralNotice.class).getWindow().getDecorView();
            assertEquals(c[1], text(root, R.id.textViewDate));
            assertEquals("N.A", text(root, R.id.textViewTime));
        }
    }

    @Test
    public void upcomingEventsOpenInTheEventsDialog() {
        UpComingEvents events = open(R.id.buttonUpComingEvents, UpComingEvents.class);
        ListView list = events.findViewById(R.id.listViewEvents);
        // The adapter is only set once the events have loaded.
        waitFor("the events", () -> list.getAdapter() != null);
        // Robolectric does not lay out list rows by itself; without this call getChildAt(0) would
        // be null.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        // The dialog fragment is added under the tag "alert", so the lookup stays null until the
        // click has been handled.
        waitFor("the event", () -> events.getSupportFragmentManager().findFragmentByTag("alert") != null);
        View dialog = ((DialogFragment) events.getSupportFragmentManager().findFragmentByTag("alert")).getView();
        // The dialog's fields carry the row's title and date. The third field must contain a venue
        // line, and the download button must be hidden.
        assertEquals(text(row, R.id.textViewFileCustom), text(dialog, R.id.bookTitleDialogAss));
        assertEquals(text(row, R.id.textViewDateCustom), text(dialog, R.id.subjectDialogAss));
        assertTrue(text(dialog, R.id.authorDialogAss).contains("\nVenue: "));
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonDownloadDialogAss).getVisibility());
    }
}
