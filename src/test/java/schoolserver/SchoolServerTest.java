package schoolserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SchoolServerTest {

    private SchoolServer server;
    private final HttpClient client = HttpClient.newHttpClient();

    @Before
    public void start() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String call(String path, String... form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/" + path));
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2)
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private JSONObject json(String path, String... form) throws Exception {
        return new JSONObject(call(path, form));
    }

    @Test
    public void loginChecksPasswordAndQrLoginChecksRegisteredDevice() throws Exception {
        JSONObject ok = json("api/login", "username", "guar1", "password", "pass2", "gcm_id", "g");
        assertEquals("success", ok.getString("status"));
        assertEquals("guardian", ok.getString("role"));
        assertEquals(2, ok.getJSONObject("data").getJSONArray("details").length());
        assertEquals("error", json("api/login", "username", "guar1", "password", "wrong", "gcm_id", "g").getString("status"));
        assertEquals("error", json("api/login", "username", "nobody", "password", "pass2", "gcm_id", "g").getString("status"));

        assertEquals("error", json("api/qr-login", "username", "stud1", "imei", "35", "gcm_id", "g").getString("status"));
        assertEquals("success", json("api/register-imei", "username", "stud1", "imei", "35").getString("status"));
        JSONObject qr = json("api/qr-login", "username", "stud1", "imei", "35", "gcm_id", "g");
        assertEquals("stud1", qr.getJSONObject("data").getJSONObject("user_details").getString("username"));
        assertEquals("error", json("api/qr-login", "username", "stud1", "imei", "36", "gcm_id", "g").getString("status"));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        assertEquals("error", json("api/change-password", "user_id", "101", "role", "student", "old_password", "bad", "new_password", "n1").getString("status"));
        assertEquals("success", json("api/change-password", "user_id", "101", "role", "student", "old_password", "pass1", "new_password", "n1").getString("status"));
        assertEquals("success", json("api/login", "username", "stud1", "password", "n1", "gcm_id", "g").getString("status"));
        assertEquals("error", json("api/login", "username", "stud1", "password", "pass1", "gcm_id", "g").getString("status"));
    }

    @Test
    public void postedAttendanceIsReadBackAndNotifiesTheGuardian() throws Exception {
        JSONObject sheet = json("api/attendance-class/1/A").getJSONObject("data");
        assertEquals(LocalDate.now().toString(), sheet.getString("date_ad"));
        assertEquals(2, sheet.getJSONArray("attendance_details").length());
        int unread = Integer.parseInt(json("api/get-unread-notifications-number/201/guardian").getString("data"));

        JSONObject row = new JSONObject().put("student_id", "101").put("attendance_status", "a").put("attendance_comment", "ill").put("name", "x");
        JSONObject data = new JSONObject().put("status", "success").put("message", "")
                .put("data", new JSONObject().put("date", "2026-12-18").put("attendance_details", new JSONArray().put(row)));
        assertEquals("success", json("api/attendance-class/1/A", "data", data.toString(), "type", "p", "date_ad", "2026-12-18").getString("status"));

        JSONArray days = json("api/attendance/101/1/A/12/17/18").getJSONObject("data").getJSONArray("attendance_details");
        assertEquals(1, days.length());
        assertEquals("a", days.getJSONArray(0).getString(1));
        assertEquals("2026-12-18", days.getJSONArray(0).getString(3));
        assertTrue(call("api/new-attendance-student-history?student_id=101&date_range=12%2F18%2F2026%20-%2012%2F18%2F2026").contains("<td>Absent</td><td>ill</td>"));
        assertEquals(String.valueOf(unread + 1), json("api/get-unread-notifications-number/201/guardian").getString("data"));
    }

    @Test
    public void updatedMarksShowInTheFormAndDecideTheResult() throws Exception {
        assertEquals("error", json("api/exam-get-marks-from-exam-id-and-student-id/2/101").getString("status"));
        JSONObject marks = new JSONObject().put("exam_id", "2").put("student_id", new JSONArray().put("101").put("101"))
                .put("subject_id", new JSONArray().put("11").put("12")).put("sub_subject_id", new JSONArray().put("0").put("0"))
                .put("marks", new JSONArray().put("90").put("20")).put("practical_marks", new JSONArray().put("0").put("20"));
        assertEquals("success", json("api/exam-marks/update-marks", "data_to_store", marks.toString()).getString("status"));

        JSONArray form = json("api/exam-marks/get-input-marks-form-data/1/1/12/2").getJSONArray("student_marks");
        assertEquals("101", form.getJSONObject(0).getString("student_id"));
        assertEquals("20", form.getJSONObject(0).getString("marks"));
        assertEquals("20", form.getJSONObject(0).getString("practical_marks"));
        JSONObject result = json("api/exam-get-marks-from-exam-id-and-student-id/2/101");
        assertEquals("130", result.getJSONArray("result").getJSONObject(0).getString("value"));
        assertEquals("Fail", result.getJSONArray("result").getJSONObject(1).getString("value")); // science theory 20 < 27
    }

    @Test
    public void sentMessageJoinsTheThreadAndReadNoticesStopCounting() throws Exception {
        JSONObject sent = json("api/send-message", "message_from_group", "guardian", "message_from_id", "201", "message_to_group", "admin",
                "message_to_id", "3", "message", "Hello teacher", "message_subject", "", "is_viewed", "no", "is_active", "yes");
        assertEquals("Hello teacher", sent.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("message"));
        JSONArray thread = json("api/guardian-to-teacher-messages/201/3/admin/guardian").getJSONObject("data").getJSONArray("data");
        assertEquals(1, thread.length());
        assertEquals("guardian", thread.getJSONObject(0).getString("message_from_group"));
        assertEquals("1", json("api/get-teacher-conversations/3/admin/guardian").getJSONArray("data").getJSONObject(0).getString("unread_messages"));

        JSONArray notices = json("message/api-get-notices/201/guardian").getJSONArray("data");
        assertEquals("yes", notices.getJSONObject(0).getString("is_active"));
        assertEquals("0", json("api/get-unread-notifications-number/201/guardian").getString("data"));
        assertEquals("no", json("message/api-get-notices/201/guardian").getJSONArray("data").getJSONObject(0).getString("is_active"));
    }

    @Test
    public void listsAreFilteredByTheirParameters() throws Exception {
        JSONArray sunday = new JSONArray(call("api/daily-routine", "session_id", "1", "class_id", "1", "section_id", "1", "day", "Sunday"));
        JSONArray monday = new JSONArray(call("api/daily-routine", "session_id", "1", "class_id", "1", "section_id", "1", "day", "Monday"));
        assertEquals(3, sunday.length());
        assertEquals(2, monday.length());
        assertEquals("Science", monday.getJSONObject(0).getString("subject"));

        assertEquals(2, json("api/get-users-related-to-class/1/1/student").getJSONArray("data").length());
        assertEquals(1, json("api/get-users-related-to-class/1/2/student").getJSONArray("data").length());
        JSONObject statement = json("api/statement-view?student_id=101&date_range=11/20/2026-11/30/2026").getJSONObject("data");
        assertEquals(3065, statement.getInt("opening_balance")); // Mangsir's bill, before the range
        assertEquals(1, statement.getJSONArray("data").length());
        assertEquals(1065, statement.getJSONArray("data").getJSONObject(0).getInt("balance_amount"));
    }
}
