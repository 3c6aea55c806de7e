/*
 * Drives the student and guardian home screens the way a user would, one job per test. Each test
 * signs in through signInByQr with a user name and starts the home. It then opens a screen by a
 * dashboard tile or a drawer entry and reads back the views, dialogs, toasts, preferences and
 * database rows the app produced. Answers arrive in the background, so tests wait on a condition
 * with waitFor before asserting and call settle after taps. The private helpers at the bottom turn
 * taps, date picks, swipes and row reads into single calls over views and adapters.
 */
package eton.school.sos_surkhet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import br.liveo.navigationliveo.NavigationLiveo;
import eton.school.sos_surkhet.DTOs.EventsDto;
import eton.school.sos_surkhet.DTOs.LibraryDto;
import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.Login;
import eton.school.sos_surkhet.activities.MainActivity;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.adapters.CalenderAdapter;
import eton.school.sos_surkhet.adapters.DownloadAdapter;
import eton.school.sos_surkhet.adapters.DueAdapter;
import eton.school.sos_surkhet.adapters.EventDetailAdapter;
import eton.school.sos_surkhet.adapters.ExamListAdapter;
import eton.school.sos_surkhet.adapters.ExamResultAdapter;
import eton.school.sos_surkhet.adapters.FeesAdapter;
import eton.school.sos_surkhet.adapters.GalleryImageAdapter;
import eton.school.sos_surkhet.adapters.GuardianClassAdapter;
import eton.school.sos_surkhet.adapters.LibraryListAdapter;
import eton.school.sos_surkhet.adapters.MessageListAdapter;
import eton.school.sos_surkhet.adapters.NotificationListAdapter;
import eton.school.sos_surkhet.adapters.TeacherListAdapter;
import eton.school.sos_surkhet.adapters.VideoListAdapter;
import eton.school.sos_surkhet.dataBase.DatabaseHandler;
import eton.school.sos_surkhet.fragments.fragments.Attendance;
import eton.school.sos_surkhet.fragments.fragments.Calender;
import eton.school.sos_surkhet.fragments.fragments.DialogAssignment;
import eton.school.sos_surkhet.fragments.fragments.DialogExam;
import eton.school.sos_surkhet.fragments.fragments.DialogLibrary;
import eton.school.sos_surkhet.fragments.fragments.DialogNotification;
import eton.school.sos_surkhet.fragments.fragments.DialogPDR;
import eton.school.sos_surkhet.fragments.fragments.DialogTeacherAtt;
import eton.school.sos_surkhet.fragments.fragments.DialogUploadMarks;
import eton.school.sos_surkhet.fragments.fragments.StatmentViewInvoceFragment;
import eton.school.sos_surkhet.fragments.fragments.chooseDateFragment;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

/** Jobs 1-7 of a student or guardian: from sign-in through the home's drawer and dashboard tiles. */
public class StudentJobsTest extends AppTest {

    @Test
    public void homeShowsProfileLatestNoticeTilesAndDrawer() throws Exception {
        // The student's profile, latest notice, tiles and drawer are checked first; then a
        // pull-to-refresh must bring the notice back.
        Student home = start(Student.class, signInByQr("stud1"));
        View dash = shown(home).getView();
        assertNotNull(((ImageView) dash.findViewById(R.id.profile_image)).getDrawable());
        assertEquals("Aarav Khadka", text(dash, R.id.profile_name));
        assertEquals("Ward 3, Example Town", text(dash, R.id.profile_address));
        assertEquals("Nine-A", text(dash, R.id.profile_class));
        assertEquals("User: stud1", text(dash, R.id.userNameTExtView));
        waitFor("the notice", () -> text(dash, R.id.textViewNoticeTitle).equals("Second terminal exam"));
        assertTrue(app.getSharedPreferences("notice", 0).getString("notice", "0").contains("Second terminal exam"));
        // The dashboard grid holds 12 tiles and the drawer 13 entries. Header rows are subtracted
        // because a ListView counts them in getCount.
        assertEquals(12, ((AdapterView<?>) dash.findViewById(R.id.gridViewGuardian)).getCount());
        ListView drawer = home.findViewById(R.id.liveo_list);
        assertEquals(13, drawer.getCount() - drawer.getHeaderViewsCount());

        ((TextView) dash.findViewById(R.id.textViewNoticeTitle)).setText("");
        // The title was blanked on the line above, so the next wait can only pass once the refresh
        // has written it again.
        refreshListener(dash.findViewById(R.id.swiperToRefresthLayout)).onRefresh();
        waitFor("the refreshed notice", () -> text(dash, R.id.textViewNoticeTitle).equals("Second terminal exam"));
    }

    @Test
    public void calendarShowsTheAcademicCalendarOnTheFirstVisitAndListsADaysEvents() {
        Student home = start(Student.class, signInByQr("stud1"));
        tile(home, 8);
        // The first visit to the calendar tile must store six events in the database before the
        // grid is read.
        waitFor("the stored calendar", () -> new DatabaseHandler(app).getAllEvents().size() == 6);
        View calendar = shown(home).getView();
        YearMonth now = YearMonth.now(), december = YearMonth.of(2026, 12);
        // Steps from the current month to December 2026 one click at a time. A positive distance
        // clicks next and counts down; a negative one clicks previous and counts up. For example,
        // 5 months ahead means five nextMonth clicks, and 2 behind means two prevMonth clicks.
        for (long i = now.until(december, ChronoUnit.MONTHS); i != 0; i -= Long.signum(i)) {
            calendar.findViewById(i > 0 ? R.id.nextMonth : R.id.prevMonth).performClick();
        }
        assertEquals("December 2026", text(calendar, R.id.currentMonth));
        GridView grid = calendar.findViewById(R.id.calendar);
        // Weeks start on Sunday, so the two cells before 1 December belong to November. Day 20
        // sits at 2 + 19 = 21, and day 21 sits at 22.
        TextView sportsDay = day(grid, 2 + 19), next = day(grid, 2 + 20); // 1 December 2026 is a Tuesday
        assertEquals("20", sportsDay.getText().toString());
        // An event day is drawn in a colour different from the ordinary day next to it.
        assertNotEquals(next.getCurrentTextColor(), sportsDay.getCurrentTextColor());
        // Tapping the day writes its date into the header and fills the list below with that day's
        // single event.
        sportsDay.performClick();
        assertEquals("December 20", text(calendar, R.id.textViewTodayCal));
        ListView events = calendar.findViewById(R.id.listViewEvents);
        assertEquals(1, events.getAdapter().getCount());
        assertTrue(texts(events.getAdapter().getView(0, null, events)).contains("Annual sports day"));
    }

    @Test
    public void calendarParserAndMonthGridRules() {
        // Feeds three answers in turn: a good one with two events, an HTML error page, and one
        // whose second date is not in yyyy-MM-dd form. The checks below expect the first answer's
        // two events to still be the stored ones.
        AppUtills parser = new AppUtills(app);
        parser.parseCalenderJson("{\"status\":\"success\",\"data\":[" + event("2026-12-27") + "," + event("2027-01-11") + "]}");
        parser.parseCalenderJson("<html>Server error</html>");
        parser.parseCalenderJson("{\"status\":\"success\",\"data\":[" + event("2027-01-20") + "," + event("20 Jan 2027") + "]}");
        List<EventsDto> stored = new DatabaseHandler(app).getAllEvents();
        assertEquals("a malformed answer keeps the stored calendar", 2, stored.size());

        // January 2027 starts on a Friday: 5 days of December before it, 6 of February after it.
        CalenderAdapter january = new CalenderAdapter(app, R.id.calendar_day_gridcell, 1, 2027, stored, null, null);
        // The adapter is set on a GridView so that day() can inflate cells with the grid as their
        // parent.
        GridView grid = new GridView(app);
        grid.setAdapter(january);
        // Six weeks of seven cells: 5 December days, 31 January days and 6 February days make 42.
        // Index 0 is 27 December, index 5 is 1 January, index 36 is 1 February and index 41 is 6
        // February.
        assertEquals(42, january.getCount());
        assertEquals("27", day(grid, 0).getText().toString());
        assertEquals("1", day(grid, 5).getText().toString());
        assertEquals("1", day(grid, 36).getText().toString());
        assertEquals("6", day(grid, 41).getText().toString());
        // Cell 6, 2 January, is an ordinary day of the month and gives the reference colour.
        int plain = day(grid, 6).getCurrentTextColor();
        // The event on 2027-01-11 is at cell 5 + 10 = 15. The event on 2026-12-27 falls on the
        // leading cell 0, so its colour must differ from cell 1 (28 December), and cell 1 in turn
        // must differ from the in-month days.
        assertNotEquals("event in the month", plain, day(grid, 5 + 10).getCurrentTextColor());
        assertNotEquals("event of the month before", day(grid, 1).getCurrentTextColor(), day(grid, 0).getCurrentTextColor());
        assertNotEquals("days of other months", plain, day(grid, 1).getCurrentTextColor());
        // February 2026 starts on a Sunday and has 28 days: exactly four weeks.
        assertEquals(28, new CalenderAdapter(app, R.id.calendar_day_gridcell, 2, 2026, stored, null, null).getCount());
    }

    @Test
    public void routineShowsTheChosenChildsDayAndAPeriodsDetails() {
        // guar1 has two children in the child lists; the waits below tell them apart by the first
        // period or subject each one shows.
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        View routine = open(home, 2).getView();
        ListView periods = routine.findViewById(R.id.listViewDailyRoutine);
        waitFor("Aarav's Sunday", () -> first(periods, "English"));
        // Choosing position 1 reloads the routine for the second child. Position 4 of the day list
        // then picks the day with a single period.
        choose(routine.findViewById(R.id.spinnerChildDaily), 1);
        waitFor("Sita's Sunday", () -> first(periods, "Mathematics"));
        choose(routine.findViewById(R.id.spinnerDayRoutine), 4);
        waitFor("Sita's Thursday", () -> periods.getAdapter().getCount() == 1);
        // A tapped period opens an alert dialog that reuses the exam dialog's views. The date
        // field holds the teacher, and the time field holds the period's start and end.
        periods.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        assertEquals("Science", text(dialog, R.id.subjectDialogExam));
        assertEquals("Ram Sharma", text(dialog, R.id.dateDialogExam));
        assertEquals("10:00:00-10:45:00", text(dialog, R.id.timeDialogExam));
    }

    @Test
    public void attendanceLoadsTheHistoryPageOfThePickedDates() throws Exception {
        // A signed-in student has no child to choose, so the child list is hidden. Dates are then
        // picked in December 2026.
        Student home = start(Student.class, signInByQr("stud1"));
        tile(home, 3);
        View attendance = shown(home).getView();
        assertEquals(View.GONE, attendance.findViewById(R.id.spinnerChildAtt).getVisibility());
        pickDate(home, attendance.findViewById(R.id.startDate), "13");
        pickDate(home, attendance.findViewById(R.id.EndDate), "16");
        // getLastLoadedUrl gives the address the WebView was told to load. It carries the student
        // id and the range as MM/dd/yyyy, and fetching it directly checks the page's totals for
        // the four days.
        Uri url = Uri.parse(shadowOf((WebView) attendance.findViewById(R.id.myattendence)).getLastLoadedUrl());
        assertEquals("101", url.getQueryParameter("student_id"));
        assertEquals("12/13/2026 - 12/16/2026", url.getQueryParameter("date_range"));
        assertTrue(fetch(url).contains("Present: 2, Absent: 1, Leave: 1"));
    }

    @Test
    public void studyMaterialDownloadsIntoTheDownloadsFolder() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        // The wait treats a set adapter as a sign that the file list has loaded.
        ListView files = open(home, 4).getView().findViewById(R.id.listViewSubjectsAss);
        waitFor("the files", () -> files.getAdapter() != null);
        assertEquals(2, files.getAdapter().getCount());
        // performItemClick with a null view still fires the item listener for row 1, the second
        // file.
        files.performItemClick(null, 1, 1);
        View dialog = dialog(home, "alert").getView();
        assertEquals("english-essay.pdf", text(dialog, R.id.bookTitleDialogAss));
        assertEquals("Uploaded by: Ram Sharma", text(dialog, R.id.authorDialogAss));
        assertEquals("Subject: English", text(dialog, R.id.subjectDialogAss));
        // The download runs in the background, and the toast text marks its end. The saved bytes
        // must then equal the file fetched straight from the server.
        dialog.findViewById(R.id.buttonDownloadDialogAss).performClick();
        waitFor("the download", () -> "File downloaded in download folder".equals(ShadowToast.getTextOfLatestToast()));
        // The name gets the content type's subtype as its extension.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "english-essay.pdf.pdf");
        assertArrayEquals(fetch(FILES + "english-essay.pdf"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void libraryListsTheBooksAndShowsABooksDays() {
        Student home = start(Student.class, signInByQr("stud1"));
        ListView books = open(home, 5).getView().findViewById(R.id.listViewLibrary);
        waitFor("the books", () -> books.getAdapter() != null);
        // Row 1 is a returned book; row 0, still held, is the one whose dialog is checked.
        assertEquals("Returned", ((LibraryDto) books.getAdapter().getItem(1)).getStatus());
        books.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        assertEquals("Book: A Brief History of Time", text(dialog, R.id.bookTitleDialogLibrary));
        assertEquals("Author: Stephen Hawking", text(dialog, R.id.authorDialogLibrary));
        assertEquals("Status: Holding", text(dialog, R.id.statusDialogLibrary));
        // Remaining days count from today, but from no earlier than the assigned date 2026-12-08,
        // up to the due date 2026-12-22. Run before 8 December this gives 14; run on 20 December
        // it gives 2.
        LocalDate from = LocalDate.now().isAfter(LocalDate.of(2026, 12, 8)) ? LocalDate.now() : LocalDate.of(2026, 12, 8);
        assertEquals("Remaining days: " + ChronoUnit.DAYS.between(from, LocalDate.of(2026, 12, 22)) + " Days",
                text(dialog, R.id.remainingDaysDialogLibrary));
        assertEquals("Maximum holding days: 14 Days", text(dialog, R.id.maxDialogLibrary));
    }

    /** A book whose due date carries a time still lists, without its remaining days. */
    @Test
    public void libraryListsABookWhoseDueDateIsNotAPlainDate() {
        Student home = start(Student.class, signInByQr("stud1"));
        // The library cache under key "0" is replaced with one book whose due date has a time
        // part. Going offline then leaves the screen to show that stored answer.
        app.getSharedPreferences("library", 0).edit().putString("0", "{\"status\":\"success\",\"data\":{\"library_details\":[{\"title\":"
                + "\"Muna Madan\",\"author\":\"Laxmi Prasad Devkota\",\"assigned_date\":\"2026-12-08\",\"due_date\":\"2026-12-22 17:00:00\","
                + "\"returned_date\":null,\"max_holding_days\":14}]}}").commit();
        offline();
        ListView books = open(home, 5).getView().findViewById(R.id.listViewLibrary);
        // N.A stands in the remaining days when the due date carries more than a plain date.
        assertEquals("N.A", ((LibraryDto) books.getAdapter().getItem(0)).getRemDays());
    }

    @Test
    public void examListsTheChosenChildsSubjectsOfTheChosenExam() {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        tile(home, 4);
        View exam = shown(home).getView();
        ListView subjects = exam.findViewById(R.id.listViewExamRoutine);
        // The exam screen starts on the first child and the first exam. Each spinner change loads
        // again, which the waits recognise by the first row's date or by the row count.
        waitFor("Aarav's first terminal", () -> first(subjects, "English") && dateOf(subjects, 0).equals("2026-09-20"));
        choose(exam.findViewById(R.id.spinnerChooseExam), 1);
        waitFor("Aarav's second terminal", () -> dateOf(subjects, 0).equals("2026-12-27"));
        choose(exam.findViewById(R.id.spinnerChildExamRoutine), 1);
        // The second child's second exam has three subjects, and row 2 is the one whose dialog is
        // checked.
        waitFor("Sita's second terminal", () -> subjects.getAdapter().getCount() == 3 && texts(row(subjects, 0)).contains("1:00 PM"));
        subjects.performItemClick(null, 2, 2);
        View dialog = dialog(home, "alert").getView();
        assertEquals("Mathematics", text(dialog, R.id.subjectDialogExam));
        assertEquals("2026-12-29", text(dialog, R.id.dateDialogExam));
        assertEquals("1:00 PM", text(dialog, R.id.timeDialogExam));
    }

    @Test
    public void offlineLibraryShowsEachChildsCachedBooks() {
        // Online first, so each child's books are loaded. After offline() the screen is opened
        // again and must show the no-internet toast and the earlier rows, switching with the child
        // choice at once without any wait.
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        View library = open(home, 5).getView();
        ListView books = library.findViewById(R.id.listViewLibrary);
        waitFor("Aarav's books", () -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        choose(library.findViewById(R.id.spinnerChildLibrary), 1);
        waitFor("Sita's book", () -> books.getAdapter().getCount() == 1);

        offline();
        library = open(home, 5).getView();
        ListView cached = library.findViewById(R.id.listViewLibrary);
        assertEquals(app.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals("A Brief History of Time", ((LibraryDto) cached.getAdapter().getItem(0)).getTitle());
        choose(library.findViewById(R.id.spinnerChildLibrary), 1);
        assertEquals("Palpasa Cafe", ((LibraryDto) cached.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void listsOfAnEmptyAnswerShowNoRows() {
        // Each adapter gets an empty list and is shown as the activity's whole content. After
        // layout the list must hold no child views, and the adapter's simple name labels any
        // failure.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ListAdapter> lists = List.of(new DownloadAdapter(screen, new ArrayList<>()), new DueAdapter(screen, new ArrayList<>()),
                new EventDetailAdapter(screen, new ArrayList<>()), new ExamListAdapter(screen, new ArrayList<>()),
                new ExamResultAdapter(screen, new ArrayList<>(), "yes", "no", "no"), new FeesAdapter(screen, new ArrayList<>()),
                new GalleryImageAdapter(screen, new ArrayList<>()), new GuardianClassAdapter(screen, new ArrayList<>()),
                new LibraryListAdapter(screen, new ArrayList<>()), new MessageListAdapter(screen, new ArrayList<>(), ""),
                new NotificationListAdapter(screen, new ArrayList<>()), new TeacherListAdapter(screen, new ArrayList<>()),
                new VideoListAdapter(screen, new ArrayList<>()));
        for (ListAdapter adapter : lists) {
            ListView list = new ListView(screen);
            list.setAdapter(adapter);
            screen.setContentView(list);
            settle();
            assertEquals(adapter.getClass().getSimpleName(), 0, list.getChildCount());
        }
    }

    @Test
    public void attendanceHistoryFollowsTheChildChosenAfterTheDates() {
        // The dates are picked first; choosing the second child afterwards must reload the history
        // with that child's id, 102.
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        View attendance = open(home, 3).getView();
        pickDate(home, attendance.findViewById(R.id.startDate), "13");
        pickDate(home, attendance.findViewById(R.id.EndDate), "16");
        WebView page = attendance.findViewById(R.id.myattendence);
        assertEquals("101", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("student_id"));
        choose(attendance.findViewById(R.id.spinnerChildAtt), 1);
        assertEquals("102", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("student_id"));
    }

    /** Back on a screen from another entry, its child list (and exam list) holds each entry once. */
    @Test
    public void listsHoldEachEntryOnceWhenTheUserComesBack() {
        // Exam tile, then drawer entry 2, then back, so the exam screen is shown again. Its exam
        // and child lists must still hold two entries each, not a second copy.
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        tile(home, 4);
        waitFor("the exams", () -> ((Spinner) home.findViewById(R.id.spinnerChooseExam)).getCount() > 0);
        open(home, 2);
        home.onBackPressed();
        View exam = shown(home).getView();
        Spinner exams = exam.findViewById(R.id.spinnerChooseExam);
        waitFor("the exams again", () -> exams.getCount() > 0);
        assertEquals(2, exams.getCount());
        assertEquals(2, ((Spinner) exam.findViewById(R.id.spinnerChildExamRoutine)).getCount());
        int[][] screens = {{2, R.id.spinnerChildDaily}, {3, R.id.spinnerChildAtt}, {4, R.id.spinnerChildAss},
                {5, R.id.spinnerChildLibrary}, {8, R.id.spinnerChildMessage}, {10, R.id.spinnerChildVeh}, {11, R.id.spinnerPDR}};
        // Each pair is a drawer entry and the child spinner of its screen. The loop opens the
        // entry, opens entry 0, goes back, and expects the spinner to still hold the guardian's
        // two children.
        for (int[] screen : screens) {
            open(home, screen[0]);
            open(home, 0);
            home.onBackPressed();
            assertEquals(2, ((Spinner) shown(home).getView().findViewById(screen[1])).getCount());
        }
    }

    /** A guardian with no child stored picks dates and a month: nothing is requested, and nothing fails. */
    @Test
    public void attendanceOfAGuardianWithoutAChildRequestsNothing() {
        // guar3 has no child stored. Picking dates must leave the WebView without any loaded URL,
        // and picking a month on a hosted Attendance must end with no dialog showing.
        Guardian home = start(Guardian.class, signInByQr("guar3"));
        View history = open(home, 3).getView();
        pickDate(home, history.findViewById(R.id.startDate), "13");
        pickDate(home, history.findViewById(R.id.EndDate), "16");
        assertNull(shadowOf((WebView) history.findViewById(R.id.myattendence)).getLastLoadedUrl());
        View attendance = host(home, new Attendance());
        settle();
        choose(attendance.findViewById(R.id.spinnerMonth), 2);
        assertFalse(spinning());
    }

    @Test
    public void attendanceLeftWhileLoadingLeavesNoSpinner() {
        Student home = start(Student.class, signInByQr("stud1"));
        // Hosting Attendance starts today's status load at once, with a dialog showing. Leaving
        // the screen before the load ends must still leave no dialog showing.
        host(home, new Attendance());
        assertTrue("today's status is loading", spinning());
        home.onBackPressed();
        settle();
        assertFalse(spinning());
    }

    @Test
    public void attendanceLeftJustAfterTypingAToDateLoadsNothing() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        View attendance = host(home, new Attendance());
        waitFor("today's status", () -> !spinning());
        // Exceptions thrown on other threads reach the default handler, so it is swapped for one
        // that records the throwable. The finally block restores the previous handler for later
        // tests.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ((EditText) attendance.findViewById(R.id.editTextFrom)).setText("1");
            ((EditText) attendance.findViewById(R.id.editTextTo)).setText("31");
            // Typing both bounds starts a delayed load, and the screen is left before that delay
            // runs out.
            home.onBackPressed();
            Thread.sleep(1500); // past the pause after typing that starts the load
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(given);
        }
        assertNull(crash[0]);
    }

    @Test
    public void attendanceRequestsThatOverlapLeaveNoSpinner() {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        View attendance = host(home, new Attendance());
        // The number of STATUS log entries counts status answers received; it is one after the
        // first child's answer.
        waitFor("the first child's status", () -> ShadowLog.getLogsForTag("STATUS").size() == 1 && !spinning());
        Spinner children = attendance.findViewById(R.id.spinnerChildAtt);
        // two picks in the child list, the second before the status of the first arrives
        children.getOnItemSelectedListener().onItemSelected(children, null, 1, 1);
        children.getOnItemSelectedListener().onItemSelected(children, null, 0, 0);
        waitFor("both statuses", () -> ShadowLog.getLogsForTag("STATUS").size() == 3);
        assertFalse(spinning());
    }

    /** Shows the screen in the home's container as the homes open theirs (Attendance has no entry or tile of its own). */
    private static View host(NavigationLiveo home, Fragment screen) {
        // addToBackStack lets onBackPressed pop the screen. executePendingTransactions runs the
        // commit right away, so getView is not null on return.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        return screen.getView();
    }

    /** Whether a progress dialog is on the screen. */
    private static boolean spinning() {
        // Any dialog the shadow has seen that is still showing counts, whatever its kind.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void calendarMonthChangesByAFlingAndFromTheLastDayOfAMonth() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        tile(home, 8);
        // Cast to Calender so that its _calendar field can be read by reflection below.
        Calender screen = (Calender) shown(home);
        View calendar = screen.getView();
        GridView grid = calendar.findViewById(R.id.calendar);
        // Cell 10 is in the second row. The swipe starts 5 px inside its right edge and ends 150
        // px left of its left edge, a leftward fling that must show the next month.
        View day = grid.getChildAt(10);
        YearMonth month = YearMonth.now().plusMonths(1);
        fling(grid, day.getRight() - 5, day.getLeft() - 150, (day.getTop() + day.getBottom()) / 2f);
        assertEquals(label(month), text(calendar, R.id.currentMonth));

        // The calendar holds today; on the 31st the next month is still the one shown, e.g. February after January.
        for (; month.lengthOfMonth() < 31 || month.plusMonths(1).lengthOfMonth() == 31; month = month.plusMonths(1)) {
            calendar.findViewById(R.id.nextMonth).performClick();
        }
        // The calendar the screen steps from is set to day 31 through reflection. The next click
        // must then show exactly the following month.
        Field today = Calender.class.getDeclaredField("_calendar");
        today.setAccessible(true);
        ((Calendar) today.get(screen)).set(Calendar.DAY_OF_MONTH, 31);
        calendar.findViewById(R.id.nextMonth).performClick();
        assertEquals(label(month.plusMonths(1)), text(calendar, R.id.currentMonth));
    }

    @Test
    public void studyMaterialSavesAStreamedTextFileAndReportsAFailedDownload() throws Exception {
        // stud2's first file is a CSV; its saved bytes must match the server's copy.
        Student home = start(Student.class, signInByQr("stud2"));
        ListView files = open(home, 4).getView().findViewById(R.id.listViewSubjectsAss);
        waitFor("the files", () -> files.getAdapter() != null);
        files.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        assertEquals("maths-practice.csv", text(dialog, R.id.bookTitleDialogAss));
        dialog.findViewById(R.id.buttonDownloadDialogAss).performClick();
        waitFor("the download", () -> "File downloaded in download folder".equals(ShadowToast.getTextOfLatestToast()));
        // Sent in chunks as "text/csv; charset=utf-8": the subtype alone is the extension.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "maths-practice.csv.csv");
        assertArrayEquals(fetch(FILES + "maths-practice.csv"), Files.readAllBytes(saved.toPath()));

        // A file the server no longer has
        ShadowToast.reset();
        // The dialog is built directly with a file URL the server lacks. After the tap, the latest
        // dialog is taken as the download's progress; once it closes, exactly one toast, the
        // error, must have appeared.
        new DialogAssignment(home, "old-notes.pdf", "Ram Sharma", "English", FILES + "old-notes.pdf", "assignments")
                .show(home.getSupportFragmentManager(), "old");
        dialog(home, "old").getView().findViewById(R.id.buttonDownloadDialogAss).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the download to end", () -> !progress.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Error downloading file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guardianHomeClosedBeforeTheNoticeComes() throws Exception {
        // The notice load started by setup is awaited and a refresh is started. The home is then
        // paused, stopped and destroyed before the answer arrives, and the swipe indicator must
        // still stop.
        ActivityController<Guardian> home = Robolectric.buildActivity(Guardian.class, signInByQr("guar1")).setup();
        SwipeRefreshLayout swipe = shown(home.get()).getView().findViewById(R.id.swiperToRefresthLayout);
        waitFor("the notice", () -> !swipe.isRefreshing());
        refreshListener(swipe).onRefresh();
        home.pause().stop().destroy();
        waitFor("the notice after the home closed", () -> !swipe.isRefreshing());
    }

    /** Rotation or a restored process recreates the screen and the dialog it shows. */
    @Test
    public void dialogsKeepWhatTheyShowWhenTheScreenIsRecreated() {
        // Each dialog and the invoice fragment is shown under its own tag on a Login screen. The
        // screen is then recreated, and each one is looked up again by that tag.
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        FragmentManager shown = screen.get().getSupportFragmentManager();
        new DialogAssignment(screen.get(), "english-essay.pdf", "Ram Sharma", "English", FILES + "english-essay.pdf", "assignments").show(shown, "assignment");
        new DialogLibrary("Palpasa Cafe", "Narayan Wagle", "Holding", "5", "14").show(shown, "library");
        new DialogExam("Science", "2026-12-28", "1:00 PM").show(shown, "exam");
        new DialogNotification("2").show(shown, "notification");
        new DialogPDR(URLS.getPDR + "8/1/1/2026-12-16").show(shown, "report");
        new DialogTeacherAtt(new ArrayList<>(), "Gita Rai", "2026-12-17", "7", 0).show(shown, "remark");
        new DialogUploadMarks(screen.get(), new ArrayList<>(), "Gita Rai", "61", "7", 0, true, "20", 75, 25).show(shown, "marks");
        new chooseDateFragment(1).show(shown, "date");
        shown.beginTransaction().add(new StatmentViewInvoceFragment("INV-7"), "invoice").commit();
        settle();

        Login again = recreated(screen);
        View dialog = dialog(again, "assignment").getView();
        assertEquals("english-essay.pdf", text(dialog, R.id.bookTitleDialogAss));
        assertEquals("Uploaded by: Ram Sharma", text(dialog, R.id.authorDialogAss));
        assertEquals("Subject: English", text(dialog, R.id.subjectDialogAss));
        assertEquals("Book: Palpasa Cafe", text(dialog(again, "library").getView(), R.id.bookTitleDialogLibrary));
        assertEquals("Remaining days: 5", text(dialog(again, "library").getView(), R.id.remainingDaysDialogLibrary));
        assertEquals("1:00 PM", text(dialog(again, "exam").getView(), R.id.timeDialogExam));
        assertEquals("Your have 2 new notifications", text(dialog(again, "notification").getView(), R.id.messageNotDialog));
        ListView report = dialog(again, "report").getView().findViewById(R.id.pdrDialogList);
        // The daily report dialog loads its answer again after recreation, and its list must reach
        // two rows.
        waitFor("the daily report", () -> report.getAdapter().getCount() == 2);
        // the remark and marks dialogs have lost the caller's list: they close
        assertNull(dialog(again, "remark"));
        assertNull(dialog(again, "marks"));
        List<Integer> picked = new ArrayList<>();
        // The listener manager is one shared instance, so it is emptied before a recorder is
        // added. OK on the rebuilt date dialog made with 1 must report position 1.
        DataListenerManager.getInstance().purgeListeners();
        DataListenerManager.getInstance().addDataGotListeners((position, date) -> picked.add(position));
        dialog(again, "date").getView().findViewById(R.id.ok).performClick();
        assertEquals(List.of(1), picked);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("invoice"));
    }

    // ---- a user's taps ----

    private static final String FILES = System.getProperty("school.server") + "files/";

    /** Taps a tile of the dashboard shown. */
    private static void tile(NavigationLiveo home, int position) {
        // The tile is tapped on the fragment shown at that moment, and settle lets the screen
        // change run before returning.
        AdapterView<?> tiles = shown(home).getView().findViewById(R.id.gridViewGuardian);
        tiles.performItemClick(null, position, position);
        settle();
    }

    /** Opens the date picker with the button and taps the day of December 2026. */
    private static void pickDate(NavigationLiveo home, View button, String day) {
        button.performClick();
        View picker = dialog(home, "alert").getView();
        // Steps the picker to December 2026 as the calendar test does, with its ">" and "<"
        // buttons. Then the day with the given text is tapped.
        long months = YearMonth.now().until(YearMonth.of(2026, 12), ChronoUnit.MONTHS);
        for (long i = months; i != 0; i -= Long.signum(i)) find(picker, i > 0 ? ">" : "<").performClick();
        find(picker, day).performClick();
        settle();
    }

    /** A quick swipe of a finger across the view, from x to x at height y. */
    private static void fling(View view, float fromX, float toX, float y) {
        // Every event shares the down time start. Five moves 10 ms apart carry x evenly from fromX
        // to toX; from 200 to 100 that gives 180, 160, 140, 120 and 100. The up comes at 60 ms.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The calendar's header for the month. */
    private static String label(YearMonth month) {
        // Full month name and four-digit year, e.g. "December 2026", in the default locale; this
        // is the form the header is compared against.
        return month.format(DateTimeFormatter.ofPattern("MMMM yyyy"));
    }

    private static TextView day(GridView grid, int position) {
        // Inflates the cell at the position afresh, with no view to reuse, and takes the day text
        // inside it.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.calendar_day_gridcell);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean first(ListView list, String text) {
        ListAdapter rows = list.getAdapter();
        // Returns false while there is no adapter or no row yet, so it can serve as a wait
        // condition before the list loads.
        return rows != null && rows.getCount() > 0 && texts(row(list, 0)).contains(text);
    }

    private static String dateOf(ListView exams, int position) {
        return text(row(exams, position), R.id.textViewCustomExamDay);
    }

    /** All texts a row shows. */
    private static String texts(View view) {
        // Each TextView's text is followed by a newline. Containers are walked child by child in
        // order, and other views add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String event(String date) {
        // One calendar entry in the answer format that parseCalenderJson reads above; only the
        // date varies.
        return "{\"title\":\"Event\",\"detail\":\"About it\",\"date\":\"" + date + "\",\"bs\":\"\",\"time\":\"10:00 AM\"}";
    }
}
