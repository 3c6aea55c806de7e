/*
 * Drives the student and guardian homes under Robolectric as a user would: each test signs in by
 * QR code, starts the home activity, opens drawer entries, tiles or menu items, and checks what
 * the screens load from the school server whose base URL is the "school.server" system property.
 * PlaceNames is installed for the whole class through @Config, so every geocoder lookup answers
 * one address built from the position and records the thread that asked. Most checks read the URL
 * a WebView was last told to load, then fetch that URL directly to check the page names the
 * expected child. The private helpers at the end wrap recurring taps: starting the activity a
 * drawer entry launches, reading the toolbar's badge item, reading the notification list's seen
 * column, and opening and reading a conversation.
 */
package eton.school.sos_surkhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import br.liveo.navigationliveo.NavigationLiveo;
import dmax.dialog.SpotsDialog;
import eton.school.sos_surkhet.DTOs.MessageDto;
import eton.school.sos_surkhet.DTOs.PDRDto;
import eton.school.sos_surkhet.DTOs.ReceiverListDto;
import eton.school.sos_surkhet.activities.BillingActivity;
import eton.school.sos_surkhet.activities.GenerateReportActivity;
import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.StatmentActivity;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.dataBase.MessageDatabaseHandler;
import eton.school.sos_surkhet.fragments.fragments.DialogNotification;
import eton.school.sos_surkhet.fragments.fragments.DialogPDR;
import eton.school.sos_surkhet.fragments.fragments.LocateMyBus;
import eton.school.sos_surkhet.fragments.fragments.MessageReceivers;
import eton.school.sos_surkhet.fragments.fragments.Messages;
import eton.school.sos_surkhet.fragments.fragments.MyNotifications;
import eton.school.sos_surkhet.fragments.fragments.PDRFragment;
import eton.school.sos_surkhet.fragments.fragments.StatementBillFragment;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;

/** Jobs 8-15 of a student or guardian: from sign-in through the home's drawer, tiles and menu. */
@Config(shadows = StudentServicesTest.PlaceNames.class)
public class StudentServicesTest extends AppTest {

    /** The device's geocoder: names every place by its position (a lookup on the network; it keeps the thread it ran on). */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Written by each getFromLocation call and read by the vehicle test afterwards; being
         * static, it holds the thread of the most recent lookup in any test.
         */
        static Thread lookedUpOn;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Recorded before answering, so a test can compare it with the main looper's thread
            // once the map shows the stop.
            lookedUpOn = Thread.currentThread();
            Address address = new Address(Locale.US);
            // The line embeds the raw coordinates, so a bus at 27.71, 85.32 gives "Stop at 27.71,
            // 85.32", the prefix the vehicle tests wait for on the map's text.
            address.setAddressLine(0, "Stop at " + lat + ", " + lng);
            // One address is returned whatever max asks for.
            return Collections.singletonList(address);
        }
    }

    // ---- the progress report, fees and statement pages ----

    @Test
    public void progressReportLoadsTheChosenChildsReportAndTheFinalOne() throws Exception {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        // Drawer entry 6 launches GenerateReportActivity as an activity of its own, which
        // startNext starts and settles.
        GenerateReportActivity report = startNext(home, 6, GenerateReportActivity.class);
        Spinner exams = report.findViewById(R.id.spinnerExam);
        // The exam spinner fills asynchronously; choosing before its three items arrive would pick
        // from an empty list.
        waitFor("the exams", () -> exams.getCount() == 3);
        // Position 1 is guar1's second child, whose id 102 the report URL must carry.
        choose(report.findViewById(R.id.spinnerChildProgress), 1);
        choose(exams, 1);
        WebView page = report.findViewById(R.id.resultWebView);
        // The WebView does not render here; its shadow only remembers the last URL it was given,
        // so the test parses that URL's query instead.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("102", url.getQueryParameter("student_id"));
        assertEquals("no", url.getQueryParameter("is_final"));
        // Fetching the same URL directly shows the server answers it with the chosen child's
        // report.
        assertTrue(fetch(url).contains("Sita Khadka"));

        // Ticking the final box alone reloads the page with is_final switched to "yes", keeping
        // child and exam as chosen.
        report.findViewById(R.id.checkFinalBox).performClick();
        url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("yes", url.getQueryParameter("is_final"));
        assertTrue(fetch(url).contains("All exams of the session"));
    }

    /** With no exams in the session (or none loaded yet), choosing another child loads nothing. */
    @Test
    public void progressReportWithoutExamsLetsAnotherChildBeChosen() {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        // commit rather than apply writes the session id before the report screen starts and reads
        // it for its exam request.
        app.getSharedPreferences("login", 0).edit().putString("sessionId", "2").commit(); // a session without exams yet
        GenerateReportActivity report = startNext(home, 6, GenerateReportActivity.class);
        // The toast is the only sign that the exam request came back empty.
        waitFor("the answer", () -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        choose(report.findViewById(R.id.spinnerChildProgress), 1);
        // No URL was ever loaded: with no exam chosen, picking a child does not load a report.
        assertNull(shadowOf((WebView) report.findViewById(R.id.resultWebView)).getLastLoadedUrl());
    }

    @Test
    public void feesOfAStudentLoadTodaysBillOnOpening() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        // Drawer entry 9 launches BillingActivity; for a student it loads the bill at once, with
        // no child or date chosen.
        BillingActivity fees = startNext(home, 9, BillingActivity.class);
        Uri url = Uri.parse(shadowOf((WebView) fees.findViewById(R.id.billWeb)).getLastLoadedUrl());
        assertEquals("101", url.getQueryParameter("student_id"));
        // nepDate is today in yyyy-MM-dd from the device calendar, the same source the expected
        // value is formatted from here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), url.getQueryParameter("nepDate"));
        assertTrue(fetch(url).contains("Aarav Khadka"));
    }

    @Test
    public void feesLoadTheBillOfTheChosenChildAndPickedDate() throws Exception {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        BillingActivity fees = startNext(home, 9, BillingActivity.class);
        // The guardian's second child, id 102, is chosen before the date, so the reload after the
        // pick carries both.
        choose(fees.findViewById(R.id.spinnerInvoice), 1);
        fees.findViewById(R.id.fab_get_calender).performClick();
        DialogFragment picker = dialog(fees, "alert");
        // The fab shows a date picker under the tag "alert"; tapping the label "1" picks day 1 of
        // the month it shows.
        click(picker.getView(), "1");

        // The expected date is today with the day of month set to 1, so a run on the 16th expects
        // the 1st of the same month and year.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Uri url = Uri.parse(shadowOf((WebView) fees.findViewById(R.id.billWeb)).getLastLoadedUrl());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(first.getTime()), url.getQueryParameter("nepDate"));
        assertEquals("102", url.getQueryParameter("student_id"));
        // apiToken is Base64 of the signed-in user's id and group; trim drops any whitespace
        // around the decoded text before comparing with "201:guardian".
        assertEquals("201:guardian", new String(Base64.decode(url.getQueryParameter("apiToken"), Base64.DEFAULT)).trim());
        // The label shows the same picked date in long form, weekday and month name spelled out.
        assertEquals(new SimpleDateFormat("EEEE dd MMMM, yyyy").format(first.getTime()), text(fees.getWindow().getDecorView(), R.id.chosen_date));
        assertTrue(fetch(url).contains("Sita Khadka"));
    }

    @Test
    public void statementTileLoadsTheStudentsStatement() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        AdapterView<?> tiles = home.findViewById(R.id.gridViewGuardian);
        // Position 11 is the twelfth tile; performItemClick calls the grid's listener without a
        // row view.
        tiles.performItemClick(null, 11, 11);
        // The tile starts StatmentActivity through an intent, which the shadow application keeps
        // and the test starts itself.
        StatmentActivity statement = start(StatmentActivity.class, shadowOf(app).getNextStartedActivity());
        Uri url = Uri.parse(shadowOf((WebView) statement.findViewById(R.id.statmentView)).getLastLoadedUrl());
        assertEquals("101", url.getQueryParameter("student_id"));
        assertTrue(fetch(url).contains("Statement: Aarav Khadka"));
    }

    // ---- notifications and the toolbar badge ----

    @Test
    public void bellOpensNotificationsWhichListSeenAndUnseenAndResetTheCount() {
        Student home = start(Student.class, signInByQr("stud1"));
        // The unread count the sign-in stored; the "?" default makes parseInt throw if none was
        // stored.
        int unread = Integer.parseInt(app.getSharedPreferences("login", 0).getString("unread_notifications", "?"));
        settle();
        // The bell and its badge live in the action view of a toolbar menu item, found through
        // toolbarItem.
        View bell = toolbarItem(home, R.id.action_notification_parent);
        TextView badge = bell.findViewById(R.id.badge_textView);
        assertEquals(View.GONE, badge.getVisibility());
        // Counts arrive as strings through the listener manager; a nonzero count shows the badge
        // with that number, "0" hides it again.
        NotificationDataListenerManager.getInstance().callOnlineDataListeners("3");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        NotificationDataListenerManager.getInstance().callOnlineDataListeners("0");
        assertEquals(View.GONE, badge.getVisibility());

        // Tapping the bell opens the notifications in the home's container, marking them read and
        // resetting the stored count.
        bell.findViewById(R.id.hotlist_bell).performClick();
        settle();
        List<String> seen = notificationStates(home);
        // The list shows as many "unseen" rows as the stored count said, and the count becomes "0"
        // once shown.
        assertEquals(unread, Collections.frequency(seen, "unseen"));
        assertEquals("0", app.getSharedPreferences("login", 0).getString("unread_notifications", "?"));

        // Reopening through drawer entry 8 shows every row as seen.
        open(home, 8);
        assertEquals(seen.size(), Collections.frequency(notificationStates(home), "seen"));
    }

    // ---- vehicle, messages, daily report ----

    @Test
    public void vehicleShowsTheBusAndItsPositionAndRefreshes() {
        Student home = start(Student.class, signInByQr("stud1"));
        // Drawer entry 10 for a student is LocateMyBus.
        LocateMyBus bus = (LocateMyBus) open(home, 10);
        TextView number = bus.getView().findViewById(R.id.textViewVehicleNumberLocateBus);
        waitFor("the bus", () -> number.getText().toString().equals("Bus No: Ba 2 Kha 1234"));
        assertEquals("Driver's No: +977-9800000001", text(bus.getView(), R.id.textViewDriverNumberLocateBus));
        // The map is a child fragment whose view here is a TextView, so its text reports the stop
        // the screen placed.
        Fragment map = bus.getChildFragmentManager().findFragmentById(R.id.map);
        waitFor("the bus on the map", () -> ((TextView) map.getView()).getText().toString().startsWith("Stop at 27.71, 85.32 (27.710000, 85.320000)"));
        // The geocoder lookup ran off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), PlaceNames.lookedUpOn);

        // Emptying the number first means only a fresh answer from the refresh can fill it again.
        number.setText("");
        bus.getView().findViewById(R.id.buttonRefresh).performClick();
        waitFor("the bus again", () -> number.getText().length() > 0);
        open(home, 1); // leaving the screen stops its 15 s refresh
    }

    @Test
    public void vehicleShowsTheBusWithoutLocationPermission() {
        // With location permissions denied the screen still places the bus on the map.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Student home = start(Student.class, signInByQr("stud1"));
        TextView map = (TextView) ((LocateMyBus) open(home, 10)).getChildFragmentManager().findFragmentById(R.id.map).getView();
        waitFor("the bus on the map", () -> map.getText().toString().startsWith("Stop at 27.71, 85.32 (27.710000, 85.320000)"));
        open(home, 1);
    }

    /** StatementBillFragment has no drawer entry; it is shown in the home's container as its host would. */
    @Test
    public void statementListsEachChildOnceAndARangeWithoutTransactionsClosesAtTheOpeningBalance() {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        StatementBillFragment statement = new StatementBillFragment();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, statement).addToBackStack(null).commit();
        // Settles until the statement is shown in the container.
        shown(home);
        // Opening entry 0 and pressing back pops the statement back, which rebuilds its view; the
        // child spinner must then still hold two children, not four.
        open(home, 0);
        home.onBackPressed();
        View view = shown(home).getView();
        assertEquals(2, ((Spinner) view.findViewById(R.id.spinnerInvoice)).getCount());

        // Index 0 sets the range's start and index 1 its end, given as month/day/year text.
        statement.onDataGot(0, "10/01/2026");
        statement.onDataGot(1, "10/20/2026");
        view.findViewById(R.id.sumbitStatement).performClick();
        ListView rows = view.findViewById(R.id.statementList);
        // The first range holds one invoice, after which a closing balance is shown.
        waitFor("the month's invoice", () -> rows.getCount() == 1 && !text(view, R.id.closeBalance).isEmpty());
        statement.onDataGot(0, "01/01/2026");
        statement.onDataGot(1, "01/31/2026");
        view.findViewById(R.id.sumbitStatement).performClick();
        // The list is emptied as soon as the second range is submitted, before its answer arrives.
        assertEquals(0, rows.getCount());
        // A range without transactions closes at the opening balance, here 0.
        waitFor("the empty range", () -> text(view, R.id.closeBalance).equals("Closing Balance: 0"));
    }

    @Test
    public void loadMoreShowsTheOlderPageAboveTheShownMessages() throws Exception {
        // guar2's thread with Sunita Thapa: one message, and ten more from another phone make two pages
        for (int i = 1; i <= 10; i++) {
            // Each message is posted straight to the server as a form body, from guardian 202 to
            // admin 3, building a thread longer than one page of ten.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("school.server") + "api/send-message").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("message_from_group=guardian&message_from_id=202&message_to_group=admin&message_to_id=3&message="
                        + URLEncoder.encode("Question " + i, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            // Every post must be accepted, or the page counts below would not hold.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
        Guardian home = start(Guardian.class, signInByQr("guar2"));
        ListView teachers = open(home, 8).getView().findViewById(R.id.listViewTeacherList);
        waitFor("the teachers", () -> teachers.getAdapter() != null);
        // openChat taps the second teacher in the list.
        Messages chat = openChat(home, teachers);
        // The first page holds the ten newest messages.
        waitFor("the newest page", () -> texts(chat).size() == 10);
        List<String> newest = texts(chat);
        ListView list = chat.getView().findViewById(R.id.listViewMessages);
        // Row 0 of the adapter is the list's header holding the load-more button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonLoadMore).performClick();
        waitFor("the older page", () -> texts(chat).size() == 11);
        // The older page holds the one remaining message and is placed above the ten shown,
        // keeping their order.
        assertEquals("Hari was ill on Tuesday.", texts(chat).get(0));
        assertEquals(newest, texts(chat).subList(1, 11));
        // The phone's message store keeps ten messages under "3".
        assertEquals(10, new MessageDatabaseHandler(app).getSelectedMessageDetails("3").size());
    }

    @Test
    public void messagesListTeachersKeepTheConversationOfflineAndLeaveTheHomesBadge() {
        Student home = start(Student.class, signInByQr("stud1"));
        // For a student, drawer entry 11 is the message receivers list.
        MessageReceivers receivers = (MessageReceivers) open(home, 11);
        ListView teachers = receivers.getView().findViewById(R.id.listViewTeacherList);
        waitFor("the teachers", () -> teachers.getAdapter() != null);
        assertEquals("Ram Sharma", ((ReceiverListDto) teachers.getAdapter().getItem(0)).getName());
        // The second teacher's row is built directly from the adapter to read its name, subject
        // and new-message mark.
        View sunita = teachers.getAdapter().getView(1, null, teachers);
        assertEquals("Sunita Thapa", text(sunita, R.id.nameCustomTeacherList));
        assertEquals("Science", text(sunita, R.id.subjectCustomTeacherList));
        // No new message is marked for this teacher.
        assertEquals(View.GONE, sunita.findViewById(R.id.newMessageCustomTeacherList).getVisibility());

        Messages chat = openChat(home, teachers);
        waitFor("the conversation", () -> texts(chat).contains("Miss, when is the lab report due?"));
        ((EditText) chat.getView().findViewById(R.id.editTextNewMessage)).setText("I will bring it on Friday.");
        chat.getView().findViewById(R.id.imageButtonAdd).performClick();
        // The sent message counts once it is last in the list with a time ending in "M.", as
        // "A.M." or "P.M.".
        waitFor("the sent message", () -> last(chat).getTime().endsWith("M.") && last(chat).getMessage().equals("I will bring it on Friday."));
        List<String> thread = texts(chat);
        ListView list = chat.getView().findViewById(R.id.listViewMessages);
        // Dropping the adapter means only the refresh can repopulate the list, so the comparison
        // below proves it reloaded the same thread.
        list.setAdapter(null);
        chat.getView().findViewById(R.id.fabmessaging_refresh).performClick();
        waitFor("the refreshed conversation", () -> texts(chat).equals(thread));
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonLoadMore).performClick(); // the list's header
        // The whole thread already fits on one page, so loading more finds nothing.
        waitFor("no older messages", () -> "No msg found".equals(ShadowToast.getTextOfLatestToast()));

        // Offline the conversation comes from the phone's store.
        offline();
        // Back leaves the conversation for the home while offline.
        home.onBackPressed();
        settle();
        // The conversation left, the home's badge still follows the count.
        NotificationDataListenerManager.getInstance().callOnlineDataListeners("2");
        TextView badge = toolbarItem(home, R.id.action_notification_parent).findViewById(R.id.badge_textView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Reopened offline, the conversation is read from the phone's store and matches the thread
        // shown online.
        assertEquals(thread, texts(openChat(home, teachers)));
    }

    @Test
    public void dailyReportIsTheLastDrawerEntryAndListsTheChosenChildsDay() {
        Student student = start(Student.class, signInByQr("stud1"));
        // Drawer entry 12, the last for a student, is the daily report, and the title follows it.
        assertTrue(open(student, 12) instanceof PDRFragment);
        assertEquals("Daily Report", student.getTitle().toString());

        Guardian home = start(Guardian.class, signInByQr("guar1"));
        // For a guardian the daily report is entry 11.
        View report = open(home, 11).getView();
        choose(report.findViewById(R.id.spinnerPDR), 1);
        ((DatePicker) report.findViewById(R.id.datePicker)).updateDate(2026, Calendar.DECEMBER, 16);
        // Submitting opens the report as a dialog tagged "alert".
        report.findViewById(R.id.sumbitPDR).performClick();
        DialogFragment dialog = dialog(home, "alert");
        ListView days = dialog.getView().findViewById(R.id.pdrDialogList);
        waitFor("the daily report", () -> days.getAdapter().getCount() == 1);
        PDRDto maths = (PDRDto) days.getAdapter().getItem(0);
        // The spacing inside the chapter and homework labels is part of the text the dialog's
        // items hold.
        assertEquals("Chapter:       Quadratic equations", maths.getChapter());
        assertEquals("Homework:    Exercise 7.2", maths.getHomework());
    }

    /** A report answer that is no report (here a text file) still closes the loading dialog. */
    @Test
    public void dailyReportAnswerThatIsNoReportClosesTheLoading() {
        Student home = start(Student.class, signInByQr("stud1"));
        // DialogPDR is pointed at a CSV file rather than a report answer.
        new DialogPDR(System.getProperty("school.server") + "files/maths-practice.csv").show(home.getSupportFragmentManager(), "alert");
        settle();
        Dialog loading = null;
        // Takes the last SpotsDialog among all dialogs shown so far; that is the loading dialog of
        // this DialogPDR.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof SpotsDialog) loading = shown;
        }
        // A final copy so the lambda below can capture it.
        Dialog spots = loading;
        waitFor("the loading to close", () -> !spots.isShowing());
    }

    /** The new-notifications dialog's confirm opens the notifications. */
    @Test
    public void newNotificationsDialogOpensTheNotifications() {
        Student home = start(Student.class, signInByQr("stud1"));
        // The count given to the dialog appears in its message.
        new DialogNotification("2").show(home.getSupportFragmentManager(), "alert");
        View dialog = dialog(home, "alert").getView();
        assertEquals("Your have 2 new notifications", text(dialog, R.id.messageNotDialog));
        dialog.findViewById(R.id.buttonYesDialogNot).performClick();
        // Confirming shows MyNotifications in the home and removes the dialog's fragment.
        assertTrue(shown(home) instanceof MyNotifications);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("alert"));
    }

    // ---- device ----

    @Test
    public void registerDevicePostsTheUsernameAndDeviceId() throws Exception {
        Intent signedIn = signInByQr("guar2");
        // The device id the home will report; the QR login for guar2 is checked against it before
        // and after registering.
        String phone = "490154203237518";
        Uri qrLogin = Uri.parse(System.getProperty("school.server") + "api/qr-login?username=guar2&imei=" + phone);
        // Set after the sign-in intent is built and before the home starts, so the home reads this
        // id.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(phone); // the home runs on a second phone
        Guardian home = start(Guardian.class, signedIn);
        // Before registering, a QR login from this device is refused with an error.
        assertTrue(fetch(qrLogin).contains("\"error\""));
        shadowOf(home).clickMenuItem(R.id.action_registerDevice);
        waitFor("the answer", () -> "Device registered".equals(ShadowToast.getTextOfLatestToast()));
        // After registering, the same login succeeds.
        assertTrue(fetch(qrLogin).contains("\"success\""));
    }

    // ---- helpers: a user's taps ----

    /** Taps a drawer entry that opens a screen of its own and starts that screen. */
    private <T extends FragmentActivity> T startNext(NavigationLiveo home, int entry, Class<T> type) {
        // The drawer entry starts an activity rather than a fragment; its intent is checked
        // against the expected type and then started and settled.
        open(home, entry);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertOpens(type, next);
        T screen = start(type, next);
        settle();
        return screen;
    }

    /** Clicks the first clickable view showing the text. */
    private static void click(View root, String label) {
        // find, from the test base, searches below root for a view showing the label.
        View view = find(root, label);
        assertTrue("no " + label, view != null);
        view.performClick();
        settle();
    }

    /**
     * The id is of a toolbar menu item; its action view holds the item's own views, such as the
     * badge.
     */
    private static View toolbarItem(NavigationLiveo home, int id) {
        Toolbar toolbar = home.findViewById(R.id.liveo_toolbar);
        return toolbar.getMenu().findItem(id).getActionView();
    }

    /** The seen/unseen column of the notification list the home shows. */
    private static List<String> notificationStates(NavigationLiveo home) {
        // Only meaningful while MyNotifications is in the container; the assertion stops anything
        // else.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof MyNotifications);
        ListView list = shown.getView().findViewById(R.id.listViewNotification);
        waitFor("the notifications", () -> list.getAdapter() != null);
        List<String> states = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so every item is read
            // whether or not it is on screen.
            states.add(text(list.getAdapter().getView(i, null, list), R.id.textViewCustomNotSeen));
        }
        return states;
    }

    /** Taps the second teacher of the list and returns the conversation it opens. */
    private static Messages openChat(NavigationLiveo home, ListView teachers) {
        // Position 1 is the second teacher; the conversation replaces the layout at relativeMain.
        teachers.performItemClick(null, 1, 1);
        settle();
        return (Messages) home.getSupportFragmentManager().findFragmentById(R.id.relativeMain);
    }

    /** The messages a conversation shows, oldest first. */
    private static List<MessageDto> messages(Messages chat) {
        ListAdapter adapter = ((ListView) chat.getView().findViewById(R.id.listViewMessages)).getAdapter();
        List<MessageDto> shown = new ArrayList<>();
        // A null adapter gives an empty list; items that are not MessageDto, such as the header,
        // are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MessageDto) shown.add((MessageDto) adapter.getItem(i));
        }
        return shown;
    }

    private static List<String> texts(Messages chat) {
        List<String> texts = new ArrayList<>();
        for (MessageDto message : messages(chat)) texts.add(message.getMessage());
        return texts;
    }

    private static MessageDto last(Messages chat) {
        List<MessageDto> shown = messages(chat);
        // Throws on an empty conversation, since index -1 is out of range.
        return shown.get(shown.size() - 1);
    }
}
