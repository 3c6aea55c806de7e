/*
 * Mutable holder for one subject line of a marksheet; every mark and grade is a string, filled by
 * setters and returned unchanged.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One subject line of a marksheet.
 */
public class ExamResultDto {

    private String subject;
    /**
     * Pass, full and gained marks are strings, so any comparison such as gained against pass mark
     * needs parsing by the caller; none is done here.
     */
    private String passMark;
    private String fullMark;
    private String gainedMark;
    private String grade;
    /**
     * gradeMarks is kept apart from grade, and nothing here derives either one from the marks.
     */
    private String gradeMarks;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPassMark() {
        return passMark;
    }

    public void setPassMark(String passMark) {
        this.passMark = passMark;
    }

    public String getFullMark() {
        return fullMark;
    }

    public void setFullMark(String fullMark) {
        this.fullMark = fullMark;
    }

    public String getGainedMark() {
        return gainedMark;
    }

    public void setGainedMark(String gainedMark) {
        this.gainedMark = gainedMark;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeMarks() {
        return gradeMarks;
    }

    public void setGradeMarks(String gradeMarks) {
        this.gradeMarks = gradeMarks;
    }
}
