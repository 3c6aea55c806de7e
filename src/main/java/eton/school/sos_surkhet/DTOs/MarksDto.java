/*
 * Holds one student's marks in one subject: the identity fields (name, id, roll, subject id) are
 * fixed by the constructor, while theory and practical marks can change later through setters.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A student's theory and practical marks in one subject.
 */
public class MarksDto {

    /**
     * marks and practicalmarks are the only mutable fields, so they can be updated in place while
     * the student and subject stay fixed.
     */
    private String marks;
    private String studentName;
    /**
     * The student id, roll and subject id are strings, kept exactly as given.
     */
    private String studentId;
    private String roll;
    private String subjectId;
    private String practicalmarks;

    public MarksDto(String marks, String studentName, String studentId, String roll, String subjectId, String practicalmarks) {
        this.marks = marks;
        this.studentName = studentName;
        this.studentId = studentId;
        this.roll = roll;
        this.subjectId = subjectId;
        this.practicalmarks = practicalmarks;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getRoll() {
        return roll;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getPracticalmarks() {
        return practicalmarks;
    }

    public void setPracticalmarks(String practicalmarks) {
        this.practicalmarks = practicalmarks;
    }
}
