/*
 * Mutable holder for one period of a day's routine; subject, teacher and times are strings stored
 * as given, with no parsing of the times.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One period of a day's routine.
 */
public class DailyRoutineDto {

    private String subject;
    private String teacher;
    /**
     * Start and end times are kept as raw strings, so any ordering or format check is left to the
     * caller.
     */
    private String startTime;
    private String endTime;
    /**
     * periodNo has a setter but no getter, so it is written and not read back through this class;
     * it stays 0 if unset.
     */
    private int periodNo;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPeriodNo(int periodNo) {
        this.periodNo = periodNo;
    }
}
