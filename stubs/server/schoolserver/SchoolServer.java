// Stand-in for the school's server: answers every call the app makes from the data in school-data.json (JDK HttpServer, org.json).
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {

    public static final String DATA_FILE = "stubs/server/school-data.json";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] BS_MONTHS = {"Baisakh", "Jestha", "Asadh", "Shrawan", "Bhadra", "Ashwin", "Kartik",
            "Mangsir", "Poush", "Magh", "Falgun", "Chaitra"};
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final HttpServer http;
    private final JSONObject d; // the school's data; writes change it for the server's life

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private SchoolServer(int port, String dataFile) throws Exception {
        d = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle); // default executor: one thread, so the data needs no locks
        http.start();
    }

    /** Args: port (default 8080), data file (default stubs/server/school-data.json). */
    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DATA_FILE);
    }

    public static SchoolServer start(int port) {
        return start(port, DATA_FILE);
    }

    /** Port 0 = a free port. */
    public static SchoolServer start(int port, String dataFile) {
        SchoolServer s;
        try {
            s = new SchoolServer(port, dataFile);
        } catch (Exception e) {
            throw new IllegalStateException("School server did not start", e);
        }
        System.out.println("School server listening on http://127.0.0.1:" + s.port() + "/ (data " + dataFile + ")");
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // While the system property school.server.down is "true", every call fails as on a server that is down.
            r = Boolean.getBoolean("school.server.down") ? new Reply(503, JSON, "{}".getBytes(UTF_8)) : route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(e instanceof RuntimeException ? 400 : 500, JSON,
                    ("{\"status\":\"error\",\"message\":" + JSONObject.quote(e.toString()) + "}").getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        // Text (files and pages) goes out in chunks, without a length, as a server streaming it sends it.
        ex.sendResponseHeaders(r.code, r.type.startsWith("text/") ? 0 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body);
        }
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if (post) p.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.startsWith("/message/api-get-notices/")) {
            String[] s = path.substring(25).split("/", -1);
            return notifications(num(seg(s, 0)), seg(s, 1));
        }
        if (!path.startsWith("/api/")) return notFound();
        String[] s = path.substring(5).split("/", -1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        switch (s[0]) {
            case "login": return login(p, false);
            case "qr-login": return login(p, true);
            case "register-imei": return registerImei(p);
            case "change-password": return changePassword(p);
            case "get-unread-notifications-number":
                return json(ok(String.valueOf(unreadNotifications(num(seg(s, 1)), seg(s, 2)))));
            case "get-notice": return notice();
            case "frontend":
                if (seg(s, 1).equals("about-us")) return json(ok(d.getJSONObject("about_us")));
                if (seg(s, 1).equals("recent-upcoming-events")) return events(false);
                return notFound();
            case "academic-calendar": return events(true);
            case "attendance-today": return attendanceToday(num(seg(s, 1)));
            case "attendance": return attendanceMonth(num(seg(s, 1)), num(seg(s, 4)), num(seg(s, 5)), num(seg(s, 6)));
            case "new-attendance-student-history": return attendanceHistory(p);
            case "teacher-related-class-section": return teacherSections(num(p.get("teacher_id")));
            case "attendance-class":
                return post ? saveAttendance(num(seg(s, 1)), seg(s, 2), p) : classAttendance(num(seg(s, 1)), seg(s, 2));
            case "exam-details":
                return json(ok(exams(num(p.containsKey("cur_ses_id") ? p.get("cur_ses_id") : p.get("_cur_ses_id")))));
            case "get-exam-ids": return json(ok(exams(num(seg(s, 1)))));
            case "exam-routine-by-class-id-and-section-id-and-exam-id": return examRoutine(num(seg(s, 1)), num(seg(s, 3)));
            case "exam-get-marks-from-exam-id-and-student-id": return examMarks(num(seg(s, 1)), num(seg(s, 2)));
            case "progress-report-exam": return progressReport(p);
            case "exam-marks":
                if (seg(s, 1).equals("get-related-subjects")) return relatedSubjects(num(seg(s, 2)));
                if (seg(s, 1).equals("get-input-marks-form-data"))
                    return marksForm(num(seg(s, 2)), num(seg(s, 3)), num(seg(s, 4)), num(seg(s, 5)), num(p.get("sub_subject_id")));
                if (seg(s, 1).equals("update-marks") && post) return updateMarks(new JSONObject(p.get("data_to_store")));
                return notFound();
            case "get-optional-subjects": return optionalSubjects(num(p.get("subject_id")));
            case "get-assignments": return assignments(num(seg(s, 2)), base);
            case "daily-routine": return dailyRoutine(num(p.get("section_id")), p.get("day"));
            case "daily-routine-from-teacher": return teacherRoutine(num(p.get("teacher_id")));
            case "library": return library(num(seg(s, 1)));
            case "vehicle-student": return vehicle("student_ids", num(seg(s, 1)));
            case "vehicle-staff": return vehicle("staff_ids", num(seg(s, 1)));
            case "fee": return fee(student(num(seg(s, 2))), num(seg(s, 3)));
            case "fee-print-student-view": return feePrint(student(num(p.get("student_id"))), num(p.get("nepDate").split("-")[1]));
            case "billing":
                if (seg(s, 1).equals("view-fee-of-student")) return billPage(p);
                if (seg(s, 1).equals("view-statement-of-student")) return statementPage(p);
                return notFound();
            case "statement-view": return statement(num(p.get("student_id")), p.get("date_range"));
            case "invoice-statement-view": return invoiceView(p.get("transaction_number"));
            case "get-pdr": return pdr(num(seg(s, 3)), LocalDate.parse(seg(s, 4), DateTimeFormatter.ofPattern("y-M-d")));
            case "guardian-to-teachers-message-list": return teachersOfSection(num(seg(s, 1)), num(seg(s, 2)), num(seg(s, 3)));
            case "get-teacher-conversations":
                return conversations(num(seg(s, 1)), s.length == 2 ? "guardian" : seg(s, 3));
            case "get-teacher-list": return teacherList(num(seg(s, 2)));
            case "get-users-related-to-class": return usersOfSection(num(seg(s, 2)), seg(s, 3));
            case "guardian-to-teacher-messages":
                return thread(num(seg(s, 1)), num(seg(s, 2)), Math.max(1, num(p.getOrDefault("page", "1"))));
            case "send-message": return sendMessage(p);
            default: return notFound();
        }
    }

    // ---- accounts ----

    private Reply login(Map<String, String> p, boolean qr) throws Exception {
        String username = p.getOrDefault("username", "");
        JSONObject u = one("users", x -> !username.isEmpty() && x.optString("username").equals(username));
        boolean good = u != null && (qr ? has(u.optJSONArray("imeis"), p.get("imei"))
                : u.optString("password").equals(p.get("password")));
        if (!good) return json(obj("status", "error", "message", qr ? "Device not registered" : "Incorrect username or password"));
        if (p.containsKey("gcm_id")) u.put("gcm_id", p.get("gcm_id"));
        String role = u.getString("role");
        int id = u.getInt("id");
        boolean staff = isStaff(role);
        JSONObject data = obj("photo", u.optString("photo"), "user_details", obj(staff ? "user_details_id" : "id", id,
                "name", name(u), "email", u.optString("email"), "current_address", u.optString("address"), "username", username));
        JSONArray rows = new JSONArray();
        if (staff) {
            data.put("exam_details", exams(session()));
            for (JSONObject sc : sectionsOf(u))
                rows.put(obj("class_name", classOf(sc).getString("name"), "class_id", sc.getInt("class_id"), "session_id", session(),
                        "section_id", sc.getInt("id"), "section_code", sc.getString("code")));
            data.put("classes", rows);
        } else {
            for (JSONObject st : role.equals("student") ? List.of(u) : where("users", x -> x.optInt("guardian_id") == id)) {
                JSONObject sc = sec(st.optInt("section_id"));
                rows.put(obj("current_class_id", sc.getInt("class_id"), "current_session_id", session(),
                        "current_section_id", sc.getInt("id"), "current_section_code", sc.getString("code"),
                        "student_id", st.getInt("id"), "current_class_name", classOf(sc).getString("name"), "student_name", name(st)));
            }
            data.put("details", rows);
        }
        return json(obj("status", "success", "role", role, "unread_notifications", unreadNotifications(id, role), "data", data));
    }

    private Reply registerImei(Map<String, String> p) throws Exception {
        String username = p.getOrDefault("username", ""), imei = p.getOrDefault("imei", "");
        JSONObject u = one("users", x -> !username.isEmpty() && x.optString("username").equals(username));
        if (u == null || imei.isEmpty()) return json(obj("status", "error", "message", "Unknown user or device"));
        if (!u.has("imeis")) u.put("imeis", new JSONArray());
        if (!has(u.getJSONArray("imeis"), imei)) u.getJSONArray("imeis").put(imei);
        return json(obj("status", "success", "message", "Device registered"));
    }

    private Reply changePassword(Map<String, String> p) throws Exception {
        JSONObject u = user(num(p.get("user_id")));
        String nw = p.getOrDefault("new_password", "");
        if (u == null || !u.optString("role").equals(p.get("role")) || !u.has("password"))
            return json(obj("status", "error", "message", "Unknown user"));
        if (!u.optString("password").equals(p.get("old_password")))
            return json(obj("status", "error", "message", "Old password is wrong"));
        if (nw.isEmpty()) return json(obj("status", "error", "message", "New password is empty"));
        u.put("password", nw);
        return json(obj("status", "success", "message", "Password changed"));
    }

    // ---- notifications, notices, events ----

    private List<JSONObject> notificationsOf(int id, String role) {
        List<JSONObject> l = where("notifications", n -> (n.optString("to_role").equals("all") || n.optString("to_role").equals(role))
                && (n.optInt("to_id") == 0 || n.optInt("to_id") == id));
        l.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("id")).reversed());
        return l;
    }

    private int unreadNotifications(int id, String role) {
        return (int) notificationsOf(id, role).stream().filter(n -> !has(n.optJSONArray("seen_by"), role + ":" + id)).count();
    }

    /** Lists the user's notifications ("yes" = not seen before) and marks them all seen. */
    private Reply notifications(int id, String role) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject n : notificationsOf(id, role)) {
            boolean seen = has(n.optJSONArray("seen_by"), role + ":" + id);
            rows.put(obj("id", n.getInt("id"), "message_subject", n.optString("subject"), "message", n.optString("message"),
                    "is_active", seen ? "no" : "yes", "date", n.optString("date"), "time", n.optString("time")));
            if (!seen) {
                if (!n.has("seen_by")) n.put("seen_by", new JSONArray());
                n.getJSONArray("seen_by").put(role + ":" + id);
            }
        }
        return json(ok(rows));
    }

    private void addNotification(String role, int id, String subject, String message) throws JSONException {
        JSONArray n = d.getJSONArray("notifications");
        LocalDateTime now = LocalDateTime.now();
        n.put(obj("id", n.length() + 1, "to_role", role, "to_id", id, "subject", subject, "message", message,
                "date", now.toLocalDate().toString(), "time", now.format(DateTimeFormatter.ofPattern("hh:mm a")), "seen_by", new JSONArray()));
    }

    private Reply notice() throws Exception {
        List<JSONObject> l = all("notices");
        if (l.isEmpty()) return json(obj("status", "error", "message", "No notice"));
        JSONObject n = Collections.max(l, Comparator.comparing((JSONObject x) -> x.optString("created_at")));
        return json(ok(obj("title", n.optString("title"), "body", n.optString("body"), "created_at", n.optString("created_at"))));
    }

    /** The academic calendar (all events) or the recent and upcoming ones (from 30 days ago on). */
    private Reply events(boolean calendar) throws Exception {
        List<JSONObject> l = where("events", e -> calendar || !LocalDate.parse(e.optString("date")).isBefore(today().minusDays(30)));
        l.sort(Comparator.comparing((JSONObject e) -> e.optString("date")));
        JSONArray rows = new JSONArray();
        for (JSONObject e : l) {
            String bs = bs(LocalDate.parse(e.getString("date")));
            rows.put(calendar ? obj("title", e.optString("title"), "detail", e.optString("description"), "date", e.getString("date"),
                    "bs", bs, "time", e.optString("time"))
                    : obj("title", e.optString("title"), "description", e.optString("description"), "from_bs", bs, "venue", e.optString("venue")));
        }
        return json(ok(rows));
    }

    // ---- attendance ----

    private JSONObject attendance(int studentId, String date) {
        return one("attendance", a -> a.optInt("student_id") == studentId && a.optString("date").equals(date));
    }

    private static JSONArray attendanceRow(JSONObject a) {
        return new JSONArray(Arrays.asList(a.optString("student_id"), a.optString("status"), a.optString("comment"), a.optString("date")));
    }

    private Reply attendanceToday(int studentId) throws Exception {
        JSONObject a = attendance(studentId, today().toString());
        if (a == null) return json(obj("status", "error", "message", "Attendance not done"));
        return json(ok(obj("attendance_details", attendanceRow(a))));
    }

    /** A student's days in month mm (1-12, any year) from day `from` to day `to`. */
    private Reply attendanceMonth(int studentId, int mm, int from, int to) throws Exception {
        List<JSONObject> l = where("attendance", a -> {
            LocalDate day = LocalDate.parse(a.optString("date"));
            return a.optInt("student_id") == studentId && day.getMonthValue() == mm && day.getDayOfMonth() >= from && day.getDayOfMonth() <= to;
        });
        l.sort(Comparator.comparing((JSONObject a) -> a.optString("date")));
        JSONArray rows = new JSONArray();
        for (JSONObject a : l) rows.put(attendanceRow(a));
        return json(obj("status", "success", "message", l.isEmpty() ? "Attendance not found" : "Attendance found",
                "data", obj("attendance_details", rows)));
    }

    private Reply attendanceHistory(Map<String, String> p) throws Exception {
        JSONObject st = student(num(p.get("student_id")));
        String[] range = p.getOrDefault("date_range", "").split("-");
        LocalDate from = LocalDate.parse(range[0].trim(), US_DATE), to = LocalDate.parse(range[1].trim(), US_DATE);
        if (st == null) return page("Attendance", "<p>Student not found.</p>");
        List<JSONObject> l = where("attendance", a -> a.optInt("student_id") == st.optInt("id")
                && !LocalDate.parse(a.optString("date")).isBefore(from) && !LocalDate.parse(a.optString("date")).isAfter(to));
        l.sort(Comparator.comparing((JSONObject a) -> a.optString("date")));
        List<Object[]> rows = new ArrayList<>();
        Map<String, Integer> count = new HashMap<>();
        for (JSONObject a : l) {
            String status = Map.of("p", "Present", "a", "Absent", "l", "Leave").getOrDefault(a.optString("status"), a.optString("status"));
            count.merge(status, 1, Integer::sum);
            LocalDate day = LocalDate.parse(a.optString("date"));
            rows.add(new Object[]{day, day.getDayOfWeek().toString().charAt(0) + day.getDayOfWeek().toString().substring(1).toLowerCase(),
                    status, a.optString("comment")});
        }
        return page("Attendance of " + name(st), "<p>" + esc(className(sec(st.optInt("section_id")))) + " &middot; " + from + " to " + to
                + "</p><p>Present: " + count.getOrDefault("Present", 0) + ", Absent: " + count.getOrDefault("Absent", 0)
                + ", Leave: " + count.getOrDefault("Leave", 0) + "</p>" + table(new String[]{"Date", "Day", "Status", "Comment"}, rows));
    }

    private Reply teacherSections(int teacherId) throws Exception {
        JSONObject u = user(teacherId);
        JSONArray rows = new JSONArray();
        for (JSONObject sc : u == null ? List.<JSONObject>of() : sectionsOf(u))
            rows.put(obj("class_name", classOf(sc).getString("name"), "class_id", sc.getInt("class_id"), "section_code", sc.getString("code"), "section_id", sc.getInt("id")));
        return json(ok(rows));
    }

    /** Today's roll call of a section: stored marks, else present. */
    private Reply classAttendance(int classId, String code) throws Exception {
        JSONObject sc = one("sections", x -> x.optInt("class_id") == classId && x.optString("code").equals(code));
        if (sc == null) return json(obj("status", "error", "message", "No such class"));
        String day = today().toString();
        JSONArray rows = new JSONArray();
        for (JSONObject st : studentsOf(sc.getInt("id"))) {
            JSONObject a = attendance(st.getInt("id"), day);
            rows.put(obj("name", name(st), "student_id", st.getInt("id"), "attendance_status", a == null ? "p" : a.optString("status"),
                    "attendance_comment", a == null ? "" : a.optString("comment")));
        }
        return json(ok(obj("date", day, "date_ad", day, "attendance_details", rows)));
    }

    /** Stores the posted roll call; type "p" also notifies the guardian and student of each absence or leave. */
    private Reply saveAttendance(int classId, String code, Map<String, String> p) throws Exception {
        JSONObject sc = one("sections", x -> x.optInt("class_id") == classId && x.optString("code").equals(code));
        if (sc == null || p.get("data") == null) return json(obj("status", "error", "message", "No such class"));
        JSONObject data = new JSONObject(p.get("data")).getJSONObject("data");
        String day = LocalDate.parse(data.getString("date")).toString();
        for (JSONObject row : objs(data.getJSONArray("attendance_details"))) {
            JSONObject st = student(row.optInt("student_id"));
            if (st == null || st.optInt("section_id") != sc.getInt("id")) continue;
            JSONObject a = attendance(st.getInt("id"), day);
            if (a == null) d.getJSONArray("attendance").put(a = obj("student_id", st.getInt("id"), "date", day));
            String status = row.getString("attendance_status");
            a.put("status", status).put("comment", row.optString("attendance_comment"));
            if ("p".equals(p.get("type")) && !status.equals("p")) {
                String text = name(st) + (status.equals("a") ? " was absent on " : " was on leave on ") + day + ".";
                addNotification("student", st.getInt("id"), "Attendance", text);
                if (st.optInt("guardian_id") > 0) addNotification("guardian", st.getInt("guardian_id"), "Attendance", text);
            }
        }
        return json(obj("status", "success", "message", "Attendance saved"));
    }

    // ---- exams and marks ----

    private JSONArray exams(int sessionId) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject e : where("exams", e -> e.optInt("session_id") == sessionId))
            rows.put(obj("id", e.getInt("id"), "exam_name", e.getString("name")));
        return rows;
    }

    private Reply examRoutine(int classId, int examId) throws Exception {
        List<JSONObject> l = where("exam_routines", r -> r.optInt("class_id") == classId && r.optInt("exam_id") == examId);
        l.sort(Comparator.comparing((JSONObject r) -> r.optString("date")));
        JSONArray rows = new JSONArray();
        for (JSONObject r : l)
            rows.put(obj("subject_name", subject(r.getInt("subject_id")).getString("name"), "start_date_in_ad", r.getString("date") + "*" + r.getString("time")));
        return json(ok(rows));
    }

    private JSONObject mark(int examId, int studentId, int subjectId, int subSubjectId) {
        return one("marks", m -> m.optInt("exam_id") == examId && m.optInt("student_id") == studentId
                && m.optInt("subject_id") == subjectId && m.optInt("sub_subject_id") == subSubjectId);
    }

    /** A student's result in one exam (one row per subject of the class), or null when nothing is marked. */
    private JSONObject result(int examId, JSONObject st) throws Exception {
        int classId = sec(st.optInt("section_id")).getInt("class_id");
        JSONArray rows = new JSONArray();
        double total = 0, full = 0, points = 0;
        boolean passed = true, any = false;
        for (JSONObject sub : where("subjects", x -> x.optInt("class_id") == classId)) {
            int opt = sub.has("sub_subjects") ? st.optInt("optional_subject") : 0;
            JSONObject m = mark(examId, st.getInt("id"), sub.getInt("id"), opt);
            any |= m != null;
            double th = m == null ? 0 : dbl(m.optString("marks")), pr = m == null ? 0 : dbl(m.optString("practical_marks"));
            int fm = sub.getInt("full_marks") + sub.optInt("practical_full_marks");
            passed &= th >= sub.getInt("pass_marks") && pr >= sub.optInt("practical_pass_marks");
            total += th + pr;
            full += fm;
            String[] g = grade((th + pr) * 100 / fm);
            points += Double.parseDouble(g[1]);
            String name = sub.getString("name");
            for (JSONObject ss : objs(sub.optJSONArray("sub_subjects")))
                if (ss.getInt("id") == opt) name += " (" + ss.getString("name") + ")";
            rows.put(obj("subject_name", name, "full_marks", fm, "pass_marks", sub.getInt("pass_marks") + sub.optInt("practical_pass_marks"),
                    "theory", fmt(th), "practical", fmt(pr), "marks", fmt(th + pr), "grade", g[0], "grade_point", g[1]));
        }
        if (!any) return null;
        double pct = total * 100 / full;
        return obj("data", rows, "total", total, "full", full, "percentage", String.format("%.2f", pct), "status", passed ? "Pass" : "Fail",
                "grade", grade(pct)[0], "gpa", String.format("%.2f", points / rows.length()));
    }

    /** 1 + the classmates (same section) with a higher total in the exam. */
    private int rank(int examId, JSONObject st, double total) throws Exception {
        int rank = 1;
        for (JSONObject other : studentsOf(st.optInt("section_id"))) {
            JSONObject r = result(examId, other);
            if (r != null && r.getDouble("total") > total) rank++;
        }
        return rank;
    }

    private static String[] grade(double pct) {
        String[] g = {"A+", "A", "B+", "B", "C+", "C", "D"};
        double[] min = {90, 80, 70, 60, 50, 40, 35};
        for (int i = 0; i < g.length; i++)
            if (pct >= min[i]) return new String[]{g[i], String.format("%.1f", 4.0 - 0.4 * i)};
        return new String[]{"NG", "0.0"};
    }

    private Reply examMarks(int examId, int studentId) throws Exception {
        JSONObject st = student(studentId), r = st == null ? null : result(examId, st);
        if (r == null) return json(obj("status", "error", "msg", "Result not published"));
        JSONArray res = new JSONArray();
        for (Object v : new Object[]{fmt(r.getDouble("total")), r.get("status"), rank(examId, st, r.getDouble("total")),
                r.get("percentage"), r.get("grade"), r.get("gpa")})
            res.put(obj("value", v));
        return json(obj("status", "success", "show_fields", obj("show_percentage", "yes", "show_grade", "yes", "show_grade_point", "yes"),
                "result", res, "data", r.get("data")));
    }

    private Reply progressReport(Map<String, String> p) throws Exception {
        JSONObject st = student(num(p.get("student_id"))), exam = one("exams", e -> e.optInt("id") == num(p.get("exam_id")));
        if (st == null || exam == null) return page("Progress report", "<p>Student or exam not found.</p>");
        String head = "<p>" + esc(name(st)) + " &middot; Class " + esc(className(sec(st.optInt("section_id")))) + " &middot; Roll " + st.optInt("roll") + "</p>";
        JSONObject r = result(exam.getInt("id"), st);
        if (r == null) return page("Progress report: " + exam.getString("name"), head + "<p>Result not published.</p>");
        List<Object[]> rows = new ArrayList<>();
        for (JSONObject x : objs(r.getJSONArray("data")))
            rows.add(new Object[]{x.get("subject_name"), x.get("full_marks"), x.get("pass_marks"), x.get("theory"), x.get("practical"),
                    x.get("marks"), x.get("grade"), x.get("grade_point")});
        String body = head + table(new String[]{"Subject", "Full marks", "Pass marks", "Theory", "Practical", "Total", "Grade", "Grade point"}, rows)
                + "<p>Total: " + fmt(r.getDouble("total")) + " / " + fmt(r.getDouble("full")) + " &middot; Percentage: " + r.get("percentage")
                + " &middot; Grade: " + r.get("grade") + " &middot; GPA: " + r.get("gpa") + " &middot; Result: " + r.get("status")
                + " &middot; Rank: " + rank(exam.getInt("id"), st, r.getDouble("total")) + "</p>";
        if ("yes".equals(p.get("is_final"))) {
            List<Object[]> all = new ArrayList<>();
            for (JSONObject e : where("exams", e -> e.optInt("session_id") == exam.optInt("session_id"))) {
                JSONObject re = result(e.getInt("id"), st);
                if (re != null) all.add(new Object[]{e.get("name"), fmt(re.getDouble("total")), re.get("percentage"), re.get("grade"), re.get("status")});
            }
            body += "<h4>All exams of the session</h4>" + table(new String[]{"Exam", "Total", "Percentage", "Grade", "Result"}, all);
        }
        return page("Progress report: " + exam.getString("name"), body);
    }

    /** One row per exam x section x subject the user may mark (a superadmin: every subject of every section). */
    private Reply relatedSubjects(int userId) throws Exception {
        JSONObject u = user(userId);
        JSONArray rows = new JSONArray();
        if (u == null || !isStaff(u.optString("role"))) return json(rows);
        boolean all = u.optString("role").equals("superadmin");
        for (JSONObject e : where("exams", e -> e.optInt("session_id") == session()))
            for (JSONObject sc : sectionsOf(u))
                for (JSONObject sub : where("subjects", x -> x.optInt("class_id") == sc.optInt("class_id") && (all || x.optInt("teacher_id") == userId)))
                    rows.put(obj("exam_id", e.getInt("id"), "exam_name", e.getString("name"), "class_id", sc.getInt("class_id"),
                            "section_id", sc.getInt("id"), "class_name", classOf(sc).getString("name"), "section_code", sc.getString("code"),
                            "subject_name", sub.getString("name"), "subject_id", sub.getInt("id")));
        return json(rows);
    }

    private Reply optionalSubjects(int subjectId) throws Exception {
        JSONObject sub = subject(subjectId);
        JSONArray rows = new JSONArray();
        for (JSONObject ss : objs(sub == null ? null : sub.optJSONArray("sub_subjects")))
            rows.put(obj("sub_subject", ss.getString("name"), "sub_subject_id", ss.getInt("id")));
        return json(rows);
    }

    /** The marks sheet of a section for one subject (and sub-subject: only the students who take it). */
    private Reply marksForm(int classId, int sectionId, int subjectId, int examId, int subSubjectId) throws Exception {
        JSONObject sub = subject(subjectId), sc = sec(sectionId);
        if (sub == null || sc == null || sub.getInt("class_id") != classId || sc.getInt("class_id") != classId) return json(new JSONObject());
        int opt = Math.max(subSubjectId, 0);
        JSONArray rows = new JSONArray();
        for (JSONObject st : studentsOf(sectionId)) {
            if (opt > 0 && st.optInt("optional_subject") != opt) continue;
            JSONObject m = mark(examId, st.getInt("id"), subjectId, opt);
            rows.put(obj("marks", m == null ? "" : m.optString("marks"), "practical_marks", m == null ? "" : m.optString("practical_marks"),
                    "student_name", st.getString("name"), "last_name", st.optString("last_name"), "student_id", st.getInt("id"),
                    "current_roll_number", st.optInt("roll"), "subject_id", subjectId));
        }
        return json(obj("full_marks_pass_marks", obj("full_marks", sub.getInt("full_marks"), "pass_marks", sub.getInt("pass_marks"),
                "practical_full_marks", sub.optInt("practical_full_marks"), "practical_pass_marks", sub.optInt("practical_pass_marks")),
                "student_marks", rows));
    }

    private Reply updateMarks(JSONObject m) throws Exception {
        int examId = m.getInt("exam_id");
        if (one("exams", e -> e.optInt("id") == examId) == null) return json(obj("status", "error", "message", "Unknown exam"));
        JSONArray ids = m.getJSONArray("student_id"), subs = m.getJSONArray("subject_id"), marks = m.getJSONArray("marks");
        JSONArray prs = m.optJSONArray("practical_marks"), opts = m.optJSONArray("sub_subject_id");
        for (int i = 0; i < ids.length(); i++) {
            int studentId = ids.getInt(i), subjectId = subs.getInt(i), opt = opts == null ? 0 : opts.optInt(i);
            JSONObject e = mark(examId, studentId, subjectId, opt);
            if (e == null) d.getJSONArray("marks").put(e = obj("exam_id", examId, "student_id", studentId, "subject_id", subjectId, "sub_subject_id", opt));
            e.put("marks", marks.optString(i)).put("practical_marks", prs == null ? "" : prs.optString(i));
        }
        return json(obj("status", "success", "message", "Marks updated"));
    }

    // ---- assignments, routines, library, vehicles, PDR ----

    private Reply assignments(int sectionId, String base) throws Exception {
        List<JSONObject> l = where("assignments", a -> a.optInt("section_id") == sectionId);
        l.sort(Comparator.comparing((JSONObject a) -> a.optString("created_at")).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject a : l)
            rows.put(obj("filename", a.getString("filename"), "subject_name", subject(a.getInt("subject_id")).getString("name"),
                    "download_link", base + "files/" + a.getString("filename"), "created_at", a.getString("created_at"),
                    "created_by", name(user(a.getInt("created_by")))));
        return json(ok(rows));
    }

    /** An assignment's file: its text as a one-page PDF, or as is with the extension as the content subtype. */
    private Reply file(String filename) {
        JSONObject a = one("assignments", x -> x.optString("filename").equals(filename));
        if (a == null) return notFound();
        String ext = filename.substring(filename.lastIndexOf('.') + 1);
        return new Reply(200, ext.equals("csv") || ext.equals("html") ? "text/" + ext + "; charset=utf-8" : "application/" + ext,
                ext.equals("pdf") ? pdf(a.optString("content")) : a.optString("content").getBytes(UTF_8));
    }

    private static byte[] pdf(String text) {
        StringBuilder s = new StringBuilder("BT /F1 12 Tf 16 TL 50 800 Td");
        for (String line : text.split("\n"))
            s.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        s.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return out.toString().getBytes(ISO_8859_1);
    }

    private Reply dailyRoutine(int sectionId, String day) throws Exception {
        List<JSONObject> l = where("routines", r -> r.optInt("section_id") == sectionId && r.optString("day").equalsIgnoreCase(day));
        l.sort(Comparator.comparing((JSONObject r) -> r.optString("start_time")));
        JSONArray rows = new JSONArray();
        for (JSONObject r : l) {
            JSONObject sub = subject(r.getInt("subject_id"));
            rows.put(obj("subject", sub.getString("name"), "teacher", name(user(sub.getInt("teacher_id"))),
                    "start_time", r.getString("start_time"), "end_time", r.getString("end_time")));
        }
        return json(rows);
    }

    private Reply teacherRoutine(int teacherId) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject r : all("routines")) {
            JSONObject sub = subject(r.getInt("subject_id")), sc = sec(r.getInt("section_id"));
            if (sub.getInt("teacher_id") == teacherId)
                rows.put(obj("subject", sub.getString("name"), "teacher", name(user(teacherId)), "start_time", r.getString("start_time"),
                        "day", r.getString("day"), "class_name", classOf(sc).getString("name"), "section_name", sc.getString("code")));
        }
        return json(ok(rows));
    }

    private Reply library(int studentId) throws Exception {
        List<JSONObject> l = where("library", b -> b.optInt("student_id") == studentId);
        if (l.isEmpty()) return json(obj("status", "error", "message", "No books issued"));
        l.sort(Comparator.comparing((JSONObject b) -> b.optString("assigned_date")).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject b : l)
            rows.put(obj("title", b.getString("title"), "author", b.getString("author"), "assigned_date", b.getString("assigned_date"),
                    "due_date", b.getString("due_date"), "returned_date", b.get("returned_date"), "max_holding_days", b.getInt("max_holding_days")));
        return json(ok(obj("library_details", rows)));
    }

    private Reply vehicle(String riders, int id) throws Exception {
        JSONObject v = one("vehicles", x -> x.has(riders) && has(x.optJSONArray(riders), String.valueOf(id)));
        if (v == null) return json(obj("status", "error", "message", "Not assigned for transportation"));
        return json(ok(obj("lat", v.get("lat"), "lng", v.get("lng"), "number_plate", v.getString("number_plate"),
                "driver_number", v.getString("driver_number"), "average_speed", v.getString("average_speed"))));
    }

    private Reply pdr(int sectionId, LocalDate day) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject x : where("pdr", x -> x.optInt("section_id") == sectionId && x.optString("date").equals(day.toString())))
            rows.put(obj("subject_name", subject(x.getInt("subject_id")).getString("name"), "chapter", x.optString("chapter"),
                    "class_activity", x.optString("class_activity"), "learning_achievement", x.optString("learning_achievement"),
                    "homework", x.optString("homework"), "comment", x.optString("comment")));
        return json(ok(rows));
    }

    // ---- fees, bills and statements (months are Nepali months 1-12 of the session) ----

    private List<JSONObject> feeItems(JSONObject st) {
        int classId = sec(st.optInt("section_id")).optInt("class_id");
        return where("fee_items", f -> f.optInt("class_id") == classId);
    }

    /** A month's bill of the student's class: {taxable, untaxable, tax, total}. */
    private int[] bill(JSONObject st) {
        int taxable = 0, untaxable = 0;
        for (JSONObject f : feeItems(st))
            if (f.optBoolean("taxable")) taxable += f.optInt("amount");
            else untaxable += f.optInt("amount");
        int tax = Math.round(taxable * d.optInt("tax_percent") / 100f);
        return new int[]{taxable, untaxable, tax, taxable + untaxable + tax};
    }

    private int paid(int studentId, int month) {
        return where("payments", x -> x.optInt("student_id") == studentId && x.optInt("month") == month).stream().mapToInt(x -> x.optInt("amount")).sum();
    }

    private List<JSONObject> invoices(int studentId) {
        List<JSONObject> l = where("invoices", x -> x.optInt("student_id") == studentId);
        l.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("month")));
        return l;
    }

    private JSONArray feeLines(JSONObject st, String title, String amount) throws JSONException {
        JSONArray lines = new JSONArray();
        for (JSONObject f : feeItems(st)) lines.put(obj(title, f.optString("title"), amount, f.optInt("amount")));
        int tax = bill(st)[2];
        if (tax > 0) lines.put(obj(title, "Tax (" + d.optInt("tax_percent") + "%)", amount, tax));
        return lines;
    }

    private Reply fee(JSONObject st, int month) throws Exception {
        if (st == null || invoices(st.getInt("id")).stream().noneMatch(x -> x.optInt("month") == month))
            return json(obj("status", "error", "message", "Fee detail not found for this month"));
        int id = st.getInt("id"), total = bill(st)[3], dues = 0;
        JSONArray other = new JSONArray();
        for (JSONObject inv : invoices(id)) {
            int m = inv.getInt("month"), got = paid(id, m), balance = Math.max(0, total - got);
            if (m > month) continue;
            dues += balance;
            if (m != month && balance > 0)
                other.put(obj("month", m, "fee_amount", total, "received_amount", got, "status", got == 0 ? "Unpaid" : "Partly paid"));
        }
        int got = paid(id, month);
        return json(obj("status", "success", "payment", obj("fee_amount", total, "is_paid", got >= total ? "yes" : "no", "received_amount", got),
                "fee_details", feeLines(st, "title", "amount"), "total_dues", dues, "other_dues", other));
    }

    private Reply feePrint(JSONObject st, int month) throws Exception {
        if (st == null) return json(obj("status", "error", "message", "Student not found"));
        int id = st.getInt("id");
        int[] b = bill(st);
        JSONArray current = new JSONArray(), previous = new JSONArray();
        for (JSONObject inv : invoices(id)) {
            int m = inv.getInt("month"), got = paid(id, m);
            if (m == month)
                current.put(obj("invoice_details", obj("summary", obj("taxable_amount", b[0], "untaxable_amount", b[1], "tax", b[2]),
                        "fees", feeLines(st, "fee_title", "fee_amount")), "invoice_balance", b[3] - got, "received_amount", got));
            else if (m < month) previous.put(obj("invoice_balance", b[3] - got, "received_amount", got));
        }
        return json(obj("status", current.length() > 0 ? "success" : "error", "message", current.length() > 0 ? "" : "No bill for this month",
                "data", new JSONArray().put(obj("current_month", current, "previous_month", previous))));
    }

    /** The student's invoices (debit) and payments (credit) by date: {transaction_date, type, no, amount}. */
    private List<JSONObject> transactions(JSONObject st) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        int id = st.getInt("id");
        for (JSONObject inv : invoices(id))
            l.add(obj("transaction_date", inv.getString("date"), "transaction_type", "Invoice", "transaction_no", inv.getString("no"), "transaction_amount", bill(st)[3]));
        for (JSONObject pay : where("payments", x -> x.optInt("student_id") == id))
            l.add(obj("transaction_date", pay.getString("date"), "transaction_type", "Receipt", "transaction_no", pay.getString("no"), "transaction_amount", pay.getInt("amount")));
        l.sort(Comparator.comparing((JSONObject x) -> x.optString("transaction_date")));
        return l;
    }

    private Reply statement(int studentId, String dateRange) throws Exception {
        JSONObject st = student(studentId);
        String[] range = dateRange.split("-");
        LocalDate from = LocalDate.parse(range[0].trim(), US_DATE), to = LocalDate.parse(range[1].trim(), US_DATE);
        int balance = 0, opening = 0;
        JSONArray rows = new JSONArray();
        for (JSONObject t : st == null ? List.<JSONObject>of() : transactions(st)) {
            LocalDate day = LocalDate.parse(t.getString("transaction_date"));
            balance += (t.getString("transaction_type").equals("Invoice") ? 1 : -1) * t.getInt("transaction_amount");
            if (day.isBefore(from)) opening = balance;
            else if (!day.isAfter(to)) rows.put(t.put("balance_amount", balance));
        }
        return json(obj("status", "success", "data", obj("condition", obj("credit", new JSONArray().put("Receipt"), "debit", new JSONArray().put("Invoice")),
                "opening_balance", opening, "data", rows)));
    }

    /** The invoice with this number, or the invoice a receipt with this number paid. */
    private Reply invoiceView(String no) throws Exception {
        JSONObject inv = one("invoices", x -> x.optString("no").equals(no)), pay = one("payments", x -> x.optString("no").equals(no));
        if (inv == null && pay != null)
            inv = one("invoices", x -> x.optInt("student_id") == pay.optInt("student_id") && x.optInt("month") == pay.optInt("month"));
        if (inv == null) return json(obj("status", "error", "message", "Transaction not found"));
        JSONObject st = student(inv.getInt("student_id"));
        int[] b = bill(st);
        return json(obj("status", "success", "data", obj("data", obj("invoice_group_id", inv.getString("no"),
                "note", "Fee for " + BS_MONTHS[inv.getInt("month") - 1], "received_amount", paid(st.getInt("id"), inv.getInt("month")),
                "invoice_details", obj("personal_details", obj("name", name(st), "roll_number", st.optInt("roll")),
                        "summary", obj("taxable_amount", b[0], "untaxable_amount", b[1], "sum_without_tax", b[0] + b[1], "tax", b[2], "total", b[3]),
                        "fees", feeLines(st, "fee_title", "fee_amount"))))));
    }

    /** apiToken = base64("userId:role") of the signed-in user: staff, the student or the student's guardian. */
    private boolean allowed(String token, JSONObject st) {
        String[] t = new String(Base64.getMimeDecoder().decode(token == null ? "" : token), UTF_8).trim().split(":");
        JSONObject u = t.length == 2 ? user(num(t[0])) : null;
        return u != null && st != null && u.optString("role").equals(t[1])
                && (isStaff(t[1]) || u.optInt("id") == st.optInt("id") || u.optInt("id") == st.optInt("guardian_id"));
    }

    /** The fee bill of the Nepali month holding nepDate (an AD yyyy-MM-dd date). */
    private Reply billPage(Map<String, String> p) throws Exception {
        JSONObject st = student(num(p.get("student_id")));
        if (!allowed(p.get("apiToken"), st)) return page("Fee bill", "<p>Not allowed.</p>");
        String[] bs = bs(LocalDate.parse(p.get("nepDate"))).split("-");
        int month = num(bs[1]), id = st.getInt("id"), got = paid(id, month);
        int[] b = bill(st);
        String title = "Fee bill: " + BS_MONTHS[month - 1] + " " + bs[0];
        String head = "<p>" + esc(name(st)) + " &middot; Class " + esc(className(sec(st.optInt("section_id")))) + " &middot; Roll " + st.optInt("roll") + "</p>";
        if (invoices(id).stream().noneMatch(x -> x.optInt("month") == month)) return page(title, head + "<p>No bill for this month.</p>");
        List<Object[]> rows = new ArrayList<>();
        for (JSONObject f : objs(feeLines(st, "t", "a"))) rows.add(new Object[]{f.get("t"), f.get("a")});
        rows.add(new Object[]{"Total", b[3]});
        rows.add(new Object[]{"Received", got});
        rows.add(new Object[]{"Balance", b[3] - got});
        int earlier = 0;
        for (JSONObject inv : invoices(id)) if (inv.getInt("month") < month) earlier += b[3] - paid(id, inv.getInt("month"));
        return page(title, head + table(new String[]{"Fee", "Amount (Rs.)"}, rows) + "<p>Dues of earlier months: Rs. " + earlier + "</p>");
    }

    private Reply statementPage(Map<String, String> p) throws Exception {
        JSONObject st = student(num(p.get("student_id")));
        if (!allowed(p.get("apiToken"), st)) return page("Statement", "<p>Not allowed.</p>");
        List<Object[]> rows = new ArrayList<>();
        int balance = 0;
        for (JSONObject t : transactions(st)) {
            boolean debit = t.getString("transaction_type").equals("Invoice");
            int amount = t.getInt("transaction_amount");
            balance += debit ? amount : -amount;
            rows.add(new Object[]{t.get("transaction_date"), t.get("transaction_type"), t.get("transaction_no"), debit ? amount : "", debit ? "" : amount, balance});
        }
        return page("Statement: " + name(st), table(new String[]{"Date", "Type", "No.", "Debit", "Credit", "Balance"}, rows));
    }

    // ---- messages ----

    private static boolean between(JSONObject m, int a, int b) {
        return (m.optInt("from_id") == a && m.optInt("to_id") == b) || (m.optInt("from_id") == b && m.optInt("to_id") == a);
    }

    private int unreadMessages(int from, int to) {
        return (int) all("messages").stream().filter(m -> m.optInt("from_id") == from && m.optInt("to_id") == to
                && m.optString("is_viewed").equals("no")).count();
    }

    /** The messages between a guardian or student and a staff member, newest first, 10 a page. */
    private Reply thread(int partyId, int staffId, int page) throws Exception {
        List<JSONObject> l = where("messages", m -> between(m, partyId, staffId));
        Collections.reverse(l);
        l.sort(Comparator.comparing((JSONObject m) -> m.optString("created_at")).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject m : l.subList(Math.min(l.size(), (page - 1) * 10), Math.min(l.size(), page * 10)))
            rows.put(obj("message", m.getString("message"), "message_from_group", m.getString("from_group"), "created_at", m.getString("created_at")));
        return json(ok(obj("data", rows, "current_page", page, "last_page", Math.max(1, (l.size() + 9) / 10))));
    }

    private Reply sendMessage(Map<String, String> p) throws Exception {
        String fromGroup = p.getOrDefault("message_from_group", ""), text = p.getOrDefault("message", "").trim();
        int from = num(p.get("message_from_id")), to = num(p.get("message_to_id"));
        JSONObject sender = user(from);
        if (sender == null || !sender.optString("role").equals(fromGroup) || user(to) == null || text.isEmpty())
            return json(obj("status", "error", "message", "Message not sent"));
        d.getJSONArray("messages").put(obj("from_group", fromGroup, "from_id", from, "to_group", p.getOrDefault("message_to_group", ""),
                "to_id", to, "message", text, "subject", p.getOrDefault("message_subject", ""),
                "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "is_viewed", "no"));
        return isStaff(fromGroup) ? thread(to, from, 1) : thread(from, to, 1);
    }

    private List<JSONObject> teachersOf(int sectionId) {
        return where("users", u -> u.optString("role").equals("admin") && has(u.optJSONArray("sections"), String.valueOf(sectionId)));
    }

    private Reply teachersOfSection(int classId, int sectionId, int userId) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject t : teachersOf(sectionId)) {
            JSONArray subjects = new JSONArray();
            for (JSONObject sub : where("subjects", x -> x.optInt("class_id") == classId && x.optInt("teacher_id") == t.optInt("id")))
                subjects.put(sub.getString("name"));
            rows.put(obj("teacher_id", t.getInt("id"), "teacher_name", name(t), "unread_messages", unreadMessages(t.getInt("id"), userId),
                    "photo", t.optString("photo"), "subjects", subjects));
        }
        return json(ok(rows));
    }

    /** The guardians (or students) who have written with this staff member. */
    private Reply conversations(int staffId, String role) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject u : where("users", u -> u.optString("role").equals(role)
                && all("messages").stream().anyMatch(m -> between(m, u.optInt("id"), staffId))))
            rows.put(obj("id", u.getInt("id"), role + "_name", name(u), "photo", u.optString("photo"),
                    "unread_messages", unreadMessages(u.getInt("id"), staffId)));
        return json(ok(rows));
    }

    private Reply teacherList(int sectionId) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject t : teachersOf(sectionId)) rows.put(obj("teacher_id", t.getInt("id"), "employee_name", name(t)));
        return json(rows);
    }

    /** The students of a section, or (any other role, also none yet) their guardians. */
    private Reply usersOfSection(int sectionId, String role) throws Exception {
        JSONArray rows = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        for (JSONObject st : studentsOf(sectionId)) {
            JSONObject u = role.equals("student") ? st : user(st.optInt("guardian_id"));
            if (u == null || seen.contains(u.getInt("id"))) continue;
            seen.add(u.getInt("id"));
            rows.put(obj("id", u.getInt("id"), role.equals("student") ? "student_name" : "guardian_name", name(u)));
        }
        return json(ok(rows));
    }

    // ---- data helpers ----

    private static LocalDate today() {
        return LocalDate.now();
    }

    private int session() {
        return d.optJSONObject("session").optInt("id");
    }

    /** AD date -> Nepali (BS) date yyyy-MM-dd, from the session's first day and month lengths; "" before it. */
    private String bs(LocalDate ad) {
        JSONObject s = d.optJSONObject("session");
        long days = ChronoUnit.DAYS.between(LocalDate.parse(s.optString("bs_start")), ad);
        JSONArray lengths = s.optJSONArray("bs_month_lengths");
        if (days < 0) return "";
        for (int m = 0; ; m++) {
            int length = lengths.optInt(m % 12);
            if (days < length) return String.format("%d-%02d-%02d", s.optInt("bs_year") + m / 12, m % 12 + 1, days + 1);
            days -= length;
        }
    }

    private List<JSONObject> all(String key) {
        return objs(d.optJSONArray(key));
    }

    private static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private List<JSONObject> where(String key, Predicate<JSONObject> p) {
        List<JSONObject> l = all(key);
        l.removeIf(p.negate());
        return l;
    }

    private JSONObject one(String key, Predicate<JSONObject> p) {
        List<JSONObject> l = where(key, p);
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject user(int id) {
        return one("users", u -> u.optInt("id") == id);
    }

    private JSONObject student(int id) {
        JSONObject u = user(id);
        return u != null && u.optString("role").equals("student") ? u : null;
    }

    private JSONObject subject(int id) {
        return one("subjects", x -> x.optInt("id") == id);
    }

    private JSONObject sec(int id) {
        return one("sections", x -> x.optInt("id") == id);
    }

    private JSONObject classOf(JSONObject section) {
        return one("classes", c -> c.optInt("id") == section.optInt("class_id"));
    }

    private String className(JSONObject section) {
        return classOf(section).optString("name") + "-" + section.optString("code");
    }

    private List<JSONObject> sectionsOf(JSONObject staff) {
        return where("sections", sc -> staff.optString("role").equals("superadmin") || has(staff.optJSONArray("sections"), sc.optString("id")));
    }

    private List<JSONObject> studentsOf(int sectionId) {
        List<JSONObject> l = where("users", u -> u.optString("role").equals("student") && u.optInt("section_id") == sectionId);
        l.sort(Comparator.comparingInt((JSONObject u) -> u.optInt("roll")));
        return l;
    }

    private static boolean isStaff(String role) {
        return role.equals("admin") || role.equals("superadmin");
    }

    private static String name(JSONObject u) {
        return (u.optString("name") + " " + u.optString("last_name")).trim();
    }

    private static boolean has(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    private static String seg(String[] s, int i) {
        return i < s.length ? s[i] : "";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
            }
        return m;
    }

    // ---- replies ----

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return obj("status", "success", "data", data);
    }

    private static Reply json(Object o) {
        return new Reply(200, JSON, o.toString().getBytes(UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, JSON, "{\"status\":\"error\",\"message\":\"Not found\"}".getBytes(UTF_8));
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String table(String[] head, List<Object[]> rows) {
        StringBuilder b = new StringBuilder("<table><tr>");
        for (String h : head) b.append("<th>").append(esc(h)).append("</th>");
        b.append("</tr>");
        for (Object[] row : rows) {
            b.append("<tr>");
            for (Object c : row) b.append("<td>").append(esc(c)).append("</td>");
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif}table{border-collapse:collapse}th,td{border:1px solid #888;padding:4px}"
                + "th{background:#dde}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }
}
