package eton.school.sos_surkhet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.List;

import br.liveo.navigationliveo.NavigationLiveo;
import eton.school.sos_surkhet.DTOs.EventsDto;
import eton.school.sos_surkhet.DTOs.LibraryDto;
import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.adapters.CalenderAdapter;
import eton.school.sos_surkhet.dataBase.DatabaseHandler;
import eton.school.sos_surkhet.utils.AppUtills;

/** Jobs 1-7 of a student or guardian: from sign-in through the home's drawer and dashboard tiles. */
public class StudentJobsTest extends AppTest {

    @Test
    public void homeShowsProfileLatestNoticeTilesAndDrawer() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        View dash = shown(home).getView();
        assertNotNull(((ImageView) dash.findViewById(R.id.profile_image)).getDrawable());
        assertEquals("Aarav Khadka", text(dash, R.id.profile_name));
        assertEquals("Ward 3, Example Town", text(dash, R.id.profile_address));
        assertEquals("Nine-A", text(dash, R.id.profile_class));
        assertEquals("User: stud1", text(dash, R.id.userNameTExtView));
        waitFor("the notice", () -> text(dash, R.id.textViewNoticeTitle).equals("Second terminal exam"));
        assertTrue(app.getSharedPreferences("notice", 0).getString("notice", "0").contains("Second terminal exam"));
        assertEquals(12, ((AdapterView<?>) dash.findViewById(R.id.gridViewGuardian)).getCount());
        ListView drawer = home.findViewById(R.id.liveo_list);
        assertEquals(13, drawer.getCount() - drawer.getHeaderViewsCount());

        ((TextView) dash.findViewById(R.id.textViewNoticeTitle)).setText("");
        refreshListener(dash.findViewById(R.id.swiperToRefresthLayout)).onRefresh();
        waitFor("the refreshed notice", () -> text(dash, R.id.textViewNoticeTitle).equals("Second terminal exam"));
    }

    @Test
    public void calendarShowsTheAcademicCalendarOnTheFirstVisitAndListsADaysEvents() {
        Student home = start(Student.class, signInByQr("stud1"));
        tile(home, 8);
        waitFor("the stored calendar", () -> new DatabaseHandler(app).getAllEvents().size() == 6);
        View calendar = shown(home).getView();
        YearMonth now = YearMonth.now(), december = YearMonth.of(2026, 12);
        for (long i = now.until(december, ChronoUnit.MONTHS); i != 0; i -= Long.signum(i)) {
            calendar.findViewById(i > 0 ? R.id.nextMonth : R.id.prevMonth).performClick();
        }
        assertEquals("December 2026", text(calendar, R.id.currentMonth));
        GridView grid = calendar.findViewById(R.id.calendar);
        TextView sportsDay = day(grid, 2 + 19), next = day(grid, 2 + 20); // 1 December 2026 is a Tuesday
        assertEquals("20", sportsDay.getText().toString());
        assertNotEquals(next.getCurrentTextColor(), sportsDay.getCurrentTextColor());
        sportsDay.performClick();
        assertEquals("December 20", text(calendar, R.id.textViewTodayCal));
        ListView events = calendar.findViewById(R.id.listViewEvents);
        assertEquals(1, events.getAdapter().getCount());
        assertTrue(texts(events.getAdapter().getView(0, null, events)).contains("Annual sports day"));
    }

    @Test
    public void calendarParserAndMonthGridRules() {
        AppUtills parser = new AppUtills(app);
        parser.parseCalenderJson("{\"status\":\"success\",\"data\":[" + event("2026-12-27") + "," + event("2027-01-11") + "]}");
        parser.parseCalenderJson("<html>Server error</html>");
        parser.parseCalenderJson("{\"status\":\"success\",\"data\":[" + event("2027-01-20") + "," + event("20 Jan 2027") + "]}");
        List<EventsDto> stored = new DatabaseHandler(app).getAllEvents();
        assertEquals("a malformed answer keeps the stored calendar", 2, stored.size());

        // January 2027 starts on a Friday: 5 days of December before it, 6 of February after it.
        CalenderAdapter january = new CalenderAdapter(app, R.id.calendar_day_gridcell, 1, 2027, stored, null, null);
        GridView grid = new GridView(app);
        grid.setAdapter(january);
        assertEquals(42, january.getCount());
        assertEquals("27", day(grid, 0).getText().toString());
        assertEquals("1", day(grid, 5).getText().toString());
        assertEquals("1", day(grid, 36).getText().toString());
        assertEquals("6", day(grid, 41).getText().toString());
        int plain = day(grid, 6).getCurrentTextColor();
        assertNotEquals("event in the month", plain, day(grid, 5 + 10).getCurrentTextColor());
        assertNotEquals("event of the month before", day(grid, 1).getCurrentTextColor(), day(grid, 0).getCurrentTextColor());
        assertNotEquals("days of other months", plain, day(grid, 1).getCurrentTextColor());
        // February 2026 starts on a Sunday and has 28 days: exactly four weeks.
        assertEquals(28, new CalenderAdapter(app, R.id.calendar_day_gridcell, 2, 2026, stored, null, null).getCount());
    }

    @Test
    public void routineShowsTheChosenChildsDayAndAPeriodsDetails() {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        View routine = open(home, 2).getView();
        ListView periods = routine.findViewById(R.id.listViewDailyRoutine);
        waitFor("Aarav's Sunday", () -> first(periods, "English"));
        choose(routine.findViewById(R.id.spinnerChildDaily), 1);
        waitFor("Sita's Sunday", () -> first(periods, "Mathematics"));
        choose(routine.findViewById(R.id.spinnerDayRoutine), 4);
        waitFor("Sita's Thursday", () -> periods.getAdapter().getCount() == 1);
        periods.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        assertEquals("Science", text(dialog, R.id.subjectDialogExam));
        assertEquals("Ram Sharma", text(dialog, R.id.dateDialogExam));
        assertEquals("10:00:00-10:45:00", text(dialog, R.id.timeDialogExam));
    }

    @Test
    public void attendanceLoadsTheHistoryPageOfThePickedDates() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        tile(home, 3);
        View attendance = shown(home).getView();
        assertEquals(View.GONE, attendance.findViewById(R.id.spinnerChildAtt).getVisibility());
        pickDate(home, attendance.findViewById(R.id.startDate), "13");
        pickDate(home, attendance.findViewById(R.id.EndDate), "16");
        Uri url = Uri.parse(shadowOf((WebView) attendance.findViewById(R.id.myattendence)).getLastLoadedUrl());
        assertEquals("101", url.getQueryParameter("student_id"));
        assertEquals("12/13/2026 - 12/16/2026", url.getQueryParameter("date_range"));
        assertTrue(fetch(url).contains("Present: 2, Absent: 1, Leave: 1"));
    }

    @Test
    public void studyMaterialDownloadsIntoTheDownloadsFolder() throws Exception {
        Student home = start(Student.class, signInByQr("stud1"));
        ListView files = open(home, 4).getView().findViewById(R.id.listViewSubjectsAss);
        waitFor("the files", () -> files.getAdapter() != null);
        assertEquals(2, files.getAdapter().getCount());
        files.performItemClick(null, 1, 1);
        View dialog = dialog(home, "alert").getView();
        assertEquals("english-essay.pdf", text(dialog, R.id.bookTitleDialogAss));
        assertEquals("Uploaded by: Ram Sharma", text(dialog, R.id.authorDialogAss));
        assertEquals("Subject: English", text(dialog, R.id.subjectDialogAss));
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
        assertEquals("Returned", ((LibraryDto) books.getAdapter().getItem(1)).getStatus());
        books.performItemClick(null, 0, 0);
        View dialog = dialog(home, "alert").getView();
        assertEquals("Book: A Brief History of Time", text(dialog, R.id.bookTitleDialogLibrary));
        assertEquals("Author: Stephen Hawking", text(dialog, R.id.authorDialogLibrary));
        assertEquals("Status: Holding", text(dialog, R.id.statusDialogLibrary));
        LocalDate from = LocalDate.now().isAfter(LocalDate.of(2026, 12, 8)) ? LocalDate.now() : LocalDate.of(2026, 12, 8);
        assertEquals("Remaining days: " + ChronoUnit.DAYS.between(from, LocalDate.of(2026, 12, 22)) + " Days",
                text(dialog, R.id.remainingDaysDialogLibrary));
        assertEquals("Maximum holding days: 14 Days", text(dialog, R.id.maxDialogLibrary));
    }

    @Test
    public void examListsTheChosenChildsSubjectsOfTheChosenExam() {
        Guardian home = start(Guardian.class, signInByQr("guar1"));
        tile(home, 4);
        View exam = shown(home).getView();
        ListView subjects = exam.findViewById(R.id.listViewExamRoutine);
        waitFor("Aarav's first terminal", () -> first(subjects, "English") && dateOf(subjects, 0).equals("2026-09-20"));
        choose(exam.findViewById(R.id.spinnerChooseExam), 1);
        waitFor("Aarav's second terminal", () -> dateOf(subjects, 0).equals("2026-12-27"));
        choose(exam.findViewById(R.id.spinnerChildExamRoutine), 1);
        waitFor("Sita's second terminal", () -> subjects.getAdapter().getCount() == 3 && texts(row(subjects, 0)).contains("1:00 PM"));
        subjects.performItemClick(null, 2, 2);
        View dialog = dialog(home, "alert").getView();
        assertEquals("Mathematics", text(dialog, R.id.subjectDialogExam));
        assertEquals("2026-12-29", text(dialog, R.id.dateDialogExam));
        assertEquals("1:00 PM", text(dialog, R.id.timeDialogExam));
    }

    @Test
    public void offlineLibraryShowsEachChildsCachedBooks() {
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

    // ---- a user's taps ----

    private static final String FILES = System.getProperty("school.server") + "files/";

    /** Taps a tile of the dashboard shown. */
    private static void tile(NavigationLiveo home, int position) {
        AdapterView<?> tiles = shown(home).getView().findViewById(R.id.gridViewGuardian);
        tiles.performItemClick(null, position, position);
        settle();
    }

    /** Opens the date picker with the button and taps the day of December 2026. */
    private static void pickDate(NavigationLiveo home, View button, String day) {
        button.performClick();
        View picker = dialog(home, "alert").getView();
        long months = YearMonth.now().until(YearMonth.of(2026, 12), ChronoUnit.MONTHS);
        for (long i = months; i != 0; i -= Long.signum(i)) find(picker, i > 0 ? ">" : "<").performClick();
        find(picker, day).performClick();
        settle();
    }

    private static TextView day(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.calendar_day_gridcell);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean first(ListView list, String text) {
        ListAdapter rows = list.getAdapter();
        return rows != null && rows.getCount() > 0 && texts(row(list, 0)).contains(text);
    }

    private static String dateOf(ListView exams, int position) {
        return text(row(exams, position), R.id.textViewCustomExamDay);
    }

    /** All texts a row shows. */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String event(String date) {
        return "{\"title\":\"Event\",\"detail\":\"About it\",\"date\":\"" + date + "\",\"bs\":\"\",\"time\":\"10:00 AM\"}";
    }
}
