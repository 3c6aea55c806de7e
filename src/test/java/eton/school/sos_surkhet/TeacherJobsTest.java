/*
 * Drives the teacher home for teacher and superadmin sign-ins, and the Staff home for a passcode
 * sign-in, through each screen a user reaches from the drawer, the dashboard tiles and the menu.
 * The helpers at the top find a tile by its label, read adapter rows by building them, choose
 * spinner items by text, read the title of the "alert" answer dialog, and wait until a list's
 * adapter is replaced after an action. whileTheServerIsDown sets the "school.server.down" system
 * property only for the action it runs, which lets the kept-sheet tests submit while the server
 * refuses, check what was kept in shared preferences, then toggle connectivity so the kept sheets
 * are sent. Several tests open a screen with a periodic refresh and leave it before they end.
 */
package eton.school.sos_surkhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import eton.school.sos_surkhet.activities.Login;
import eton.school.sos_surkhet.activities.NotRequestService;
import eton.school.sos_surkhet.activities.Staff;
import eton.school.sos_surkhet.activities.Teacher;
import eton.school.sos_surkhet.dataBase.DatabaseHandler;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.fragments.fragments.Calender;
import eton.school.sos_surkhet.fragments.fragments.DashBoardTeacher;
import eton.school.sos_surkhet.fragments.fragments.Messages;
import eton.school.sos_surkhet.fragments.fragments.MyNotifications;
import eton.school.sos_surkhet.fragments.fragments.TeacherAttendance;
import eton.school.sos_surkhet.services.AlarmReceiver;

/** The jobs of a teacher (admin), a superadmin and Staff, each from sign-in through the home's drawer, tiles and menu. */
public class TeacherJobsTest extends AppTest {

    // ---- driving the screens as a user would ----

    /** Signs in by QR code and opens the home the app chose. */
    private Teacher home(String qr) {
        // The QR code chooses the home; these tests expect it to be Teacher, and settle lets its
        // first loads run.
        Teacher home = start(Teacher.class, signInByQr(qr));
        settle();
        return home;
    }

    /** Taps the dashboard tile that shows this name. */
    private static void tile(Activity home, String name) {
        // The teacher's dashboard grid reuses the id gridViewGuardian.
        AdapterView<?> grid = home.findViewById(R.id.gridViewGuardian);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (row(grid, i, R.id.textViewGrid).equals(name)) {
                grid.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // No tile shows the name.
        throw new AssertionError("no tile " + name);
    }

    private static String row(AdapterView<?> list, int position, int id) {
        // Builds the row with no recycled view, so any position can be read, not only visible
        // ones.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static int rows(Activity a, int listId) {
        AdapterView<?> list = a.findViewById(listId);
        // -1 tells a list without an adapter from one with an empty adapter; the receiver-list
        // tests check for -1.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void choose(Activity a, int spinnerId, String item) {
        // Settling first lets the spinner's items arrive before they are searched.
        settle();
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i, false); // as a tap in its list: the spinner reports it once, after layout
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    private static Fragment shown(FragmentActivity a, int containerId) {
        return a.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The title of the answer dialog (DialogAttendance), or "" while none is shown. */
    private static String answer(FragmentActivity a) {
        // Settles first so a dialog the last tap shows is attached; with no dialog, or one without
        // a view or title, the answer is "".
        settle();
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("alert");
        View title = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.titleDialogAtt);
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    /** Does what the user does, then waits until the list shows the rows the screen loaded for it. */
    private static void reloads(Activity a, int listId, Runnable action) {
        ListView list = a.findViewById(listId);
        // The adapter before the action, so only a new adapter object counts as a reload;
        // refilling the old one would not end the wait.
        ListAdapter before = list.getAdapter();
        action.run();
        waitFor("the list to reload", () -> list.getAdapter() != before && list.getVisibility() == View.VISIBLE);
    }

    /** A pull on the screen's SwipeRefreshLayout. */
    private static void pull(Activity a, int listId) throws Exception {
        // The listener is looked up when the method reference is made, before reloads records the
        // old adapter, and its onRefresh is then called as a pull would.
        reloads(a, listId, refreshListener(a.findViewById(R.id.swiperToRefresthLayout))::onRefresh);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Does what the user does while every call to the school server fails, as when it is down. */
    private static void whileTheServerIsDown(Runnable action) {
        // Read as a system property, so it holds for every server call the action makes.
        System.setProperty("school.server.down", "true");
        try {
            action.run();
        } finally {
            // Cleared even if the action throws, so later tests find the server up.
            System.clearProperty("school.server.down");
        }
    }

    // ---- 1. home ----

    @Test
    public void homeShowsProfileNoticeTilesAndDrawer() {
        Teacher home = home("teac1-qr");
        // The notice is loaded after the dashboard appears, so its title is awaited.
        waitFor("the notice", () -> text(home.findViewById(R.id.container), R.id.textViewNoticeTitle).equals("Second terminal exam"));
        assertTrue(shown(home, R.id.container) instanceof DashBoardTeacher);
        View dash = home.findViewById(R.id.container);
        assertEquals("Ram Sharma", text(dash, R.id.profile_name));
        assertEquals("User: teac1", text(dash, R.id.userNameTExtView));
        // teac1's dashboard has seven tiles, the seventh being "Exam marks".
        assertEquals(7, rows(home, R.id.gridViewGuardian));
        assertEquals("Exam marks", row(home.findViewById(R.id.gridViewGuardian), 6, R.id.textViewGrid));
        // The drawer list holds one row beyond its entries, so 9 rows mean 8 entries.
        assertEquals(8, rows(home, R.id.liveo_list) - 1);
    }

    // ---- 2. calendar, notifications, exam routine and vehicle on the teacher's paths ----

    @Test
    public void sharedScreensTakeTheTeachersPaths() {
        Teacher home = home("teac1-qr");
        open(home, 0);
        assertTrue(shown(home, R.id.container) instanceof Calender);
        // The calendar stores its events in the phone's database, where the wait reads them.
        waitFor("the calendar events", () -> !new DatabaseHandler(app).getAllEvents().isEmpty());

        // the unread poller the home started fills the toolbar badge
        Robolectric.buildService(NotRequestService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TextView badge = home.findViewById(R.id.badge_textView);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        open(home, 2);
        assertTrue(shown(home, R.id.container) instanceof MyNotifications);
        // Opening notifications from drawer entry 2 lists two.
        waitFor("the notifications", () -> rows(home, R.id.listViewNotification) == 2);
        assertEquals("Marks entry", row(home.findViewById(R.id.listViewNotification), 0, R.id.textViewCustomNotTitle));

        open(home, 5);
        // Entry 5 is the exam routine, listing three rows for the first class in the class
        // spinner.
        waitFor("the exam routine", () -> rows(home, R.id.listViewExamRoutine) == 3);
        Spinner classes = home.findViewById(R.id.spinnerChildExamRoutine);
        assertEquals("Nine - A", classes.getItemAtPosition(0));
        assertEquals("Ten - A", classes.getItemAtPosition(1));
        assertEquals("English", row(home.findViewById(R.id.listViewExamRoutine), 0, R.id.textViewCustomExamSubject));

        open(home, 6);
        // Entry 6 is the vehicle screen.
        waitFor("the bus", () -> text(home.findViewById(R.id.container), R.id.textViewVehicleNumberLocateBus).equals("Bus No: Ba 2 Kha 1234"));
        open(home, 0); // leaving the screen stops its 15 s refresh
    }

    // ---- 3. attendance ----

    @Test
    public void oneClassTeacherTakesAttendanceAndAReloadShowsIt() throws Exception {
        Teacher home = home("teac3-qr");
        tile(home, "Attendance");
        assertTrue(shown(home, R.id.container) instanceof TeacherAttendance);
        // teac3 teaches one class, so the class spinner stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.spinnerClassTeaAtt).getVisibility());
        waitFor("the class sheet", () -> rows(home, R.id.listViewStudentList) == 2);
        ListView sheet = home.findViewById(R.id.listViewStudentList);
        assertEquals("Gita Rai", row(sheet, 0, R.id.studentNameTeacher));

        // Row 0 is built once and both taps go to that same view, so the mark and the remark apply
        // to Gita Rai.
        View gita = sheet.getAdapter().getView(0, null, sheet);
        gita.findViewById(R.id.rbLate).performClick();
        gita.findViewById(R.id.buttonRemarks).performClick();
        // Remarks are typed in a dialog tagged "alert" and added with its button.
        View remark = dialog(home, "alert").getView();
        type(remark, R.id.editTextDialogAtt, "Bus was late");
        remark.findViewById(R.id.buttonAddDialogAtt).performClick();

        // The last row, here index 1, holds the submit buttons.
        sheet.getAdapter().getView(1, null, sheet).findViewById(R.id.buttonSubmitANDNOTIFy).performClick();
        waitFor("the answer", () -> answer(home).equals("Success"));
        // Submit-and-notify is answered with a dialog whose body names the notification.
        assertEquals("Attendance updated successfully and will be notified to users", text(dialog(home, "alert").getView(), R.id.contentDialogAtt));

        // A pull reloads the sheet from the server, and the late mark comes back.
        pull(home, R.id.listViewStudentList);
        assertTrue(((RadioButton) sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.rbLate)).isChecked());
    }

    @Test
    public void twoClassTeacherChoosesTheClass() {
        Teacher home = home("teac1-qr");
        open(home, 4);
        // teac1 has two classes; the first class's three rows load before another is chosen.
        waitFor("the classes", () -> ((Spinner) home.findViewById(R.id.spinnerClassTeaAtt)).getCount() == 2);
        waitFor("the first class", () -> rows(home, R.id.listViewStudentList) == 3);
        assertEquals("Aarav Khadka", row(home.findViewById(R.id.listViewStudentList), 0, R.id.studentNameTeacher));
        choose(home, R.id.spinnerClassTeaAtt, "Ten-A");
        waitFor("the second class", () -> row(home.findViewById(R.id.listViewStudentList), 0, R.id.studentNameTeacher).equals("Sita Khadka"));
    }

    @Test
    public void offlineAttendanceIsSentWhenTheConnectionReturns() throws Exception {
        Teacher home = home("teac3-qr");
        open(home, 4);
        waitFor("the class sheet", () -> rows(home, R.id.listViewStudentList) == 2);
        ListView sheet = home.findViewById(R.id.listViewStudentList);
        sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.rbAbsent).performClick();

        // offline returns the network it took down, for online to restore.
        NetworkInfo network = offline();
        sheet.getAdapter().getView(1, null, sheet).findViewById(R.id.buttonSubmitTeaAtt).performClick();
        // Offline the submit answers at once without waiting, and keeps the sheet as one entry in
        // the "attendanceList" preferences.
        assertEquals("Data Saved", answer(home));
        SharedPreferences kept = app.getSharedPreferences("attendanceList", 0);
        assertEquals(1, kept.getAll().size());

        online(network);
        // Restoring the network sends the kept sheet and empties the preferences.
        waitFor("the kept sheet sent", () -> kept.getAll().isEmpty());
        pull(home, R.id.listViewStudentList);
        // The absent mark sent after reconnecting is on the server.
        assertTrue(((RadioButton) sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.rbAbsent)).isChecked());
    }

    @Test
    public void attendanceTheServerFailsToTakeIsKeptAndSentLater() {
        Teacher home = home("teac1-qr");
        open(home, 4);
        waitFor("the class sheet", () -> rows(home, R.id.listViewStudentList) == 3);
        ListView sheet = home.findViewById(R.id.listViewStudentList);
        // a second class's sheet kept before the connection returns keeps the first
        keptWhileTheServerIsDownAndSentLater(home, sheet, "attendanceList", () -> {
            choose(home, R.id.spinnerClassTeaAtt, "Ten-A");
            waitFor("the second class", () -> row(sheet, 0, R.id.studentNameTeacher).equals("Sita Khadka"));
        });
    }

    /** Submits a sheet (its last row holds the buttons) while the server is down, then another after nextSheet: both
     *  are kept under keptIn, and both are sent once the connection returns. */
    private void keptWhileTheServerIsDownAndSentLater(Teacher home, ListView sheet, String keptIn, Runnable nextSheet) {
        // Kept sheets are entries in the shared preferences named keptIn; the counts below read
        // it.
        SharedPreferences kept = app.getSharedPreferences(keptIn, 0);
        // Submits through the last row, wherever the sheet's rows end.
        Runnable submit = () -> sheet.getAdapter().getView(sheet.getAdapter().getCount() - 1, null, sheet).findViewById(R.id.buttonSubmitTeaAtt).performClick();
        whileTheServerIsDown(() -> {
            submit.run();
            // Waited on inside whileTheServerIsDown so the failed call finishes before the server
            // is back.
            waitFor("the sheet kept", () -> kept.getAll().size() == 1);
        });
        assertEquals("Data Saved", answer(home));
        nextSheet.run();
        whileTheServerIsDown(() -> {
            submit.run();
            // Two entries show the second sheet was kept beside the first rather than over it.
            waitFor("both sheets kept", () -> kept.getAll().size() == 2);
        });
        // Taking the network down and restoring it triggers sending the kept sheets.
        online(offline());
        waitFor("the kept sheets sent", () -> kept.getAll().isEmpty());
    }

    @Test
    public void theClassSheetScrollsBetweenStudentsAndItsButtons() {
        Teacher home = home("teac1-qr");
        open(home, 4);
        waitFor("the first class", () -> rows(home, R.id.listViewStudentList) == 3);
        ListView sheet = home.findViewById(R.id.listViewStudentList);
        waitFor("the sheet laid out", () -> sheet.getChildCount() > 0);
        // a screen with room for one row: scrolling down reuses a student's row for the buttons, and back up the buttons' row for a student
        int row = sheet.getChildAt(0).getHeight();
        // Measuring and laying the list out at one row's height leaves room for one row only.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(sheet.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        sheet.layout(sheet.getLeft(), sheet.getTop(), sheet.getRight(), sheet.getTop() + row);
        // Four steps go past the end of the three rows, stopping at position 2, the buttons' row.
        for (int i = 0; i < 4; i++) sheet.scrollListBy(row);
        assertEquals(2, sheet.getLastVisiblePosition());
        // Scrolling back up makes the first child Aarav Khadka's row again, rebuilt as a student
        // row.
        for (int i = 0; i < 4; i++) sheet.scrollListBy(-row);
        assertEquals("Aarav Khadka", text(sheet.getChildAt(0), R.id.studentNameTeacher));
    }

    // ---- 4. exam marks ----

    /** Opens the marks of Nine-B's Science (teac2's subject, with a practical part) in the given exam. */
    private Teacher marksOfNineBScience(String exam) {
        Teacher home = home("teac2-qr");
        open(home, 7);
        // Entry 7 opens the marks of the first class, Nine-A, with three rows.
        waitFor("Nine-A's marks", () -> rows(home, R.id.listViewMarks) == 3);
        // Only "Second Terminal" needs a choice; the other exam is shown first.
        if (exam.equals("Second Terminal")) reloads(home, R.id.listViewMarks, () -> choose(home, R.id.spinnerExam, exam));
        reloads(home, R.id.listViewMarks, () -> choose(home, R.id.spinnerClass, "Nine-B"));
        // Nine-B lists one student and the buttons' row.
        assertEquals(2, rows(home, R.id.listViewMarks));
        return home;
    }

    @Test
    public void marksAreEnteredWithinFullMarksSubmittedAndReloaded() throws Exception {
        Teacher home = marksOfNineBScience("Second Terminal");
        ListView marks = home.findViewById(R.id.listViewMarks);
        assertEquals("Gita Rai", row(marks, 0, R.id.subjectStudent));

        // Tapping a student opens the marks dialog tagged "alert", with theory and practical
        // fields.
        marks.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        type(dialog, R.id.editTextDialogAtt, "80");
        type(dialog, R.id.editTextDialogAtt2, "20");
        dialog.findViewById(R.id.confrimBoth).performClick();
        // 80 with a practical of 20 is refused; 61 with the same 20 is accepted below.
        assertEquals("Please check the full marks, Invalid marks entry!!", ShadowToast.getTextOfLatestToast());
        // Resetting makes the next assertion see a toast from the next tap, not the one just read.
        ShadowToast.reset();
        // A lone "." is refused as well.
        type(dialog, R.id.editTextDialogAtt, ".");
        dialog.findViewById(R.id.confrimBoth).performClick();
        assertEquals("Please check the full marks, Invalid marks entry!!", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.editTextDialogAtt, "61");
        dialog.findViewById(R.id.confrimBoth).performClick();
        settle();
        // The row shows theory and practical on two lines.
        assertEquals("61\n20", row(marks, 0, R.id.subjectMarks));

        marks.getAdapter().getView(1, null, marks).findViewById(R.id.buttonSubmitTeaAtt).performClick();
        waitFor("the answer", () -> answer(home).equals("Success"));
        // After a pull, the submitted marks come back from the server.
        pull(home, R.id.listViewMarks);
        assertEquals("61\n20", row(marks, 0, R.id.subjectMarks));
    }

    @Test
    public void offlineMarksAreSentWhenTheConnectionReturns() throws Exception {
        Teacher home = marksOfNineBScience("First Terminal");
        ListView marks = home.findViewById(R.id.listViewMarks);
        marks.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        type(dialog, R.id.editTextDialogAtt, "70");
        type(dialog, R.id.editTextDialogAtt2, "24");
        dialog.findViewById(R.id.confrimBoth).performClick();
        settle();

        NetworkInfo network = offline();
        marks.getAdapter().getView(1, null, marks).findViewById(R.id.buttonSubmitTeaAtt).performClick();
        // Offline, submitting keeps the marks under "marksList" and answers at once.
        assertEquals("Data Saved", answer(home));
        SharedPreferences kept = app.getSharedPreferences("marksList", 0);
        online(network);
        waitFor("the kept marks sent", () -> kept.getAll().isEmpty());
        pull(home, R.id.listViewMarks);
        assertEquals("70\n24", row(marks, 0, R.id.subjectMarks));
    }

    @Test
    public void marksTheServerFailsToTakeAreKeptAndSentLater() {
        Teacher home = marksOfNineBScience("First Terminal");
        // a second exam's marks kept before the connection returns keep the first
        keptWhileTheServerIsDownAndSentLater(home, home.findViewById(R.id.listViewMarks), "marksList",
                () -> reloads(home, R.id.listViewMarks, () -> choose(home, R.id.spinnerExam, "Second Terminal")));
    }

    @Test
    public void marksOfAnOptionalSubjectAreListedPerSubSubject() {
        Teacher home = home("teac1-qr");
        open(home, 7);
        // teac1's first subject, English, lists three rows.
        waitFor("English marks", () -> rows(home, R.id.listViewMarks) == 3);
        // Choosing "Optional" lists the marks per sub-subject, starting with the first.
        reloads(home, R.id.listViewMarks, () -> choose(home, R.id.spinnerSubject, "Optional"));
        ListView marks = home.findViewById(R.id.listViewMarks);
        assertEquals(2, rows(home, R.id.listViewMarks));
        assertEquals("Aarav Khadka", row(marks, 0, R.id.subjectStudent));
        assertEquals("88", row(marks, 0, R.id.subjectMarks));
        // Changing the sub-subject reloads the list for Economics.
        reloads(home, R.id.listViewMarks, () -> choose(home, R.id.spinnerSubSubject, "Economics"));
        assertEquals("Hari Bista", row(marks, 0, R.id.subjectStudent));
    }

    /** A pull while the classes or subjects could not be listed, as with the server down, loads nothing. */
    @Test
    public void pullsBeforeAClassOrSubjectIsListedLoadNothing() {
        Teacher home = home("teac1-qr");
        whileTheServerIsDown(() -> {
            // Entries 4 and 7 are attendance and exam marks; with the server down neither has a
            // class or subject.
            for (int entry : new int[]{4, 7}) { // Attendance, Exam marks
                SwipeRefreshLayout swipe = open(home, entry).getView().findViewById(R.id.swiperToRefresthLayout);
                swipe.setRefreshing(true); // a pull shows its indicator, then tells the screen
                try {
                    // onRefresh is declared to throw, which a Runnable cannot, so any exception is
                    // wrapped.
                    refreshListener(swipe).onRefresh();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // The screen stops the indicator even though nothing is loaded.
                assertFalse(swipe.isRefreshing());
            }
        });
    }

    // ---- 5. messages ----

    @Test
    public void teacherStartsAConversationAndSendsAMessage() {
        Teacher home = home("teac1-qr");
        // Entry 3 lists the teacher's conversations.
        open(home, 3);
        waitFor("the conversations", () -> rows(home, R.id.listViewTeacherList) > 0);
        assertEquals("Krishna Khadka", row(home.findViewById(R.id.listViewTeacherList), 0, R.id.nameCustomTeacherList));

        // The fab opens the receiver chooser, first listing the class's guardians.
        home.findViewById(R.id.myFab).performClick();
        waitFor("the class's guardians", () -> rows(home, R.id.listViewGuardian) > 0);
        // Switching the role to Student lists two students, the second being Hari Bista.
        choose(home, R.id.spinnerRoleSelector, "Student");
        waitFor("the students", () -> rows(home, R.id.listViewGuardian) == 2
                && row(home.findViewById(R.id.listViewGuardian), 1, R.id.textViewGuardianName).startsWith("Hari Bista"));
        ListView students = home.findViewById(R.id.listViewGuardian);
        // Tapping a receiver opens a conversation with them.
        students.performItemClick(null, 1, 1);
        settle();

        type(home.findViewById(R.id.linearBottom), R.id.editTextNewMessage, "Please bring your lab report.");
        home.findViewById(R.id.imageButtonAdd).performClick();
        ListView thread = home.findViewById(R.id.listViewMessages);
        // The sent message appears as the teacher's row at the end of the thread.
        waitFor("the sent message", () -> thread.getAdapter() != null && thread.getAdapter().getCount() > 1
                && row(thread, thread.getAdapter().getCount() - 1, R.id.textViewTeacher).equals("Please bring your lab report."));
    }

    @Test
    public void aMessageTheServerFailsToTakeGoesBackIntoTheInputBox() {
        Teacher home = home("teac1-qr");
        open(home, 3);
        waitFor("the conversations", () -> rows(home, R.id.listViewTeacherList) > 0);
        ((ListView) home.findViewById(R.id.listViewTeacherList)).performItemClick(null, 0, 0);
        settle();
        ListView thread = home.findViewById(R.id.listViewMessages);
        waitFor("the thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() > 1);
        // The row count before sending, which the failed send must leave unchanged.
        int shown = thread.getAdapter().getCount();
        whileTheServerIsDown(() -> {
            type(home.findViewById(R.id.linearBottom), R.id.editTextNewMessage, "See you at the meeting.");
            home.findViewById(R.id.imageButtonAdd).performClick();
            // A refused send shows this toast.
            waitFor("the failure shown", () -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(shown, thread.getAdapter().getCount());
        // The unsent text goes back into the input box.
        assertEquals("See you at the meeting.", text(home.findViewById(R.id.linearBottom), R.id.editTextNewMessage));
    }

    @Test
    public void anEmptyAnswerForTheOtherRoleEmptiesTheReceiverList() {
        Teacher home = home("teac3-qr");
        open(home, 3);
        home.findViewById(R.id.myFab).performClick();
        // the screen's first request and then the role spinner's first choice, Guardian, both answer no one
        waitFor("no guardians in Nine-B", () -> ShadowLog.getLogsForTag("URL").stream().anyMatch(l -> l.msg.endsWith("/guardian"))
                && ShadowLog.getLogsForTag("response").size() == 2);
        choose(home, R.id.spinnerRoleSelector, "Student");
        waitFor("its student", () -> rows(home, R.id.listViewGuardian) == 1);
        choose(home, R.id.spinnerRoleSelector, "Guardian");
        // Switching back to Guardian answers no one and takes the adapter away, so -1.
        waitFor("the student taken off", () -> rows(home, R.id.listViewGuardian) == -1);
    }

    @Test
    public void receiverChooserWithoutAStoredClassAsksForNothing() {
        Teacher home = home("teac1-qr");
        // Emptying the stored classes leaves the chooser with no class to ask about.
        new LoginDataBaseHandler(app).deleteAll();
        open(home, 3);
        home.findViewById(R.id.myFab).performClick();
        shown(home);
        assertEquals(-1, rows(home, R.id.listViewGuardian));
        // No request was logged under "URL".
        assertTrue(ShadowLog.getLogsForTag("URL").isEmpty());
    }

    // ---- 6. message history ----

    @Test
    public void messageHistoryBackFromAnotherScreenListsEachClassOnce() {
        Teacher home = home("supr1-qr");
        // Opening message history, another screen, then back rebuilds its view.
        open(home, 8);
        open(home, 0);
        home.onBackPressed();
        shown(home);
        // The store holds the school's four classes, and the spinner lists each once.
        assertEquals(4, new LoginDataBaseHandler(app).getAllUserDetails().size()); // the school's four classes
        assertEquals(4, ((Spinner) home.findViewById(R.id.spinnerClassMessageHistroy)).getCount());
    }

    @Test
    public void superadminReadsATeachersConversation() {
        Teacher home = home("supr1-qr");
        // A superadmin's drawer holds nine entries.
        assertEquals(9, rows(home, R.id.liveo_list) - 1);
        open(home, 8);
        waitFor("the class's teachers", () -> rows(home, R.id.listViewTeacherMessageHistory) > 0);
        ListView teachers = home.findViewById(R.id.listViewTeacherMessageHistory);
        assertEquals("Ram Sharma", row(teachers, 0, R.id.textViewClassTeacherName));
        teachers.performItemClick(null, 0, 0);
        waitFor("the teacher's conversations", () -> rows(home, R.id.listViewTeacherList) > 0);
        ListView conversations = home.findViewById(R.id.listViewTeacherList);
        assertEquals("Krishna Khadka", row(conversations, 0, R.id.nameCustomTeacherList));
        conversations.performItemClick(null, 0, 0);
        settle();

        Fragment thread = home.getSupportFragmentManager().findFragmentById(R.id.relativeMain);
        assertTrue(thread instanceof Messages);
        // The conversation is read only: its input bar is hidden.
        assertEquals(View.GONE, thread.getView().findViewById(R.id.linearBottom).getVisibility());
        List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("FINAL URL");
        // The last logged request ends with the teacher's id, a page number and both groups.
        assertTrue(urls.get(urls.size() - 1).msg.endsWith("/201/1/superadmin/guardian"));
        ListView messages = thread.getView().findViewById(R.id.listViewMessages);
        waitFor("the thread", () -> messages.getAdapter() != null && messages.getAdapter().getCount() >= 4);
        // Row 0 of the thread is not a message, so the guardian's first message is row 1.
        assertEquals("How is Aarav doing in English?", row(messages, 1, R.id.textViewGuardian));
    }

    // ---- 7. class reminders ----

    @Test
    public void homeSetsAWeeklyReminderBeforeEachPeriod() {
        home("teac1-qr");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One weekly reminder for each of teac1's six periods.
        waitFor("the reminders", () -> shadowOf(alarms).getScheduledAlarms().size() == 6);
        long now = System.currentTimeMillis();
        Calendar at = Calendar.getInstance();
        ShadowAlarmManager.ScheduledAlarm thursday = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Each first trigger falls within the next seven days.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 7 * AlarmManager.INTERVAL_DAY);
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Keeps the Thursday alarm, the last one found if several fall on that day.
            if (at.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) thursday = alarm;
        }
        // Ten-A's Science on Thursday at 10:00
        at.setTimeInMillis(thursday.getTriggerAtMs());
        // The reminder fires five minutes before the period's 10:00 start.
        assertEquals("09:55", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // The alarm's saved intent is delivered to AlarmReceiver directly, which posts the
        // notification.
        new AlarmReceiver().onReceive(app, shadowOf(thursday.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Science in Ten at 10:00:00", shadowOf(shown).getContentText().toString());
    }

    // ---- 8. Staff ----

    @Test
    public void staffHomeOpensItsScreensInsideAndLogsOut() {
        // Staff signs in by passcode rather than QR, and the app starts the Staff home.
        enterPasscode("supr1", "pass4");
        Intent started = startedHome();
        assertOpens(Staff.class, started);

        Staff staff = start(Staff.class, started);
        settle();
        // The Staff home opens on the calendar in its own frame container.
        assertTrue(shown(staff, R.id.frame_container_staff) instanceof Calender);
        ListView drawer = staff.findViewById(R.id.listViewStaff);
        // Drawer row 1 shows the teacher's dashboard inside the Staff home.
        drawer.performItemClick(null, 1, 1);
        settle();
        assertTrue(shown(staff, R.id.frame_container_staff) instanceof DashBoardTeacher);
        for (String name : new String[]{"Notifications", "Messages", "Attendance", "Exam", "Vehicle", "Calendar", "Exam marks", "Message History"}) {
            tile(staff, name);
            // Each tile shows its screen in the dashboard's container, and back removes it again.
            assertTrue(name, shown(staff, R.id.container).getView().isShown());
            staff.onBackPressed();
            settle();
            assertEquals(null, shown(staff, R.id.container));
        }
        drawer.performItemClick(null, 2, 2);
        // Drawer row 2 is the vehicle, answered with a toast for a member without transport.
        waitFor("the vehicle answer", () -> "Not assigned for transportation".equals(ShadowToast.getTextOfLatestToast()));
        // leaving the screen stops its 15 s refresh, whose answer would show in later tests
        drawer.performItemClick(null, 0, 0);
        settle();

        // Logging out starts Login and finishes the Staff home.
        shadowOf(staff).clickMenuItem(R.id.action_logout);
        assertOpens(Login.class, shadowOf(app).getNextStartedActivity());
        assertTrue(staff.isFinishing());
    }

    // ---- 9. register device, logout ----

    @Test
    public void teacherRegistersTheDeviceAndLogsOut() {
        Teacher home = home("teac1-qr");
        shadowOf(home).clickMenuItem(R.id.action_registerDevice);
        // The toast text is compared with the app's deviceRegistered string.
        waitFor("the answer", () -> app.getString(R.string.deviceRegistered).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertOpens(Login.class, shadowOf(app).getNextStartedActivity());
        assertTrue(home.isFinishing());
        // Logging out also removes the stored user id.
        assertFalse(app.getSharedPreferences("login", 0).contains("userId"));
    }
}
