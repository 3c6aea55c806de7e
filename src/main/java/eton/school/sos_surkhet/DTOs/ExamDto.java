/*
 * Mutable pair of exam id and exam name, both strings set after construction and null until set;
 * nothing here ties the two together.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * An exam: id and name.
 */
public class ExamDto {

    private String examId;
    private String examName;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }
}
