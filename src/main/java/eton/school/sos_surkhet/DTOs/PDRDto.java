/*
 * Mutable holder for one subject of a child's daily report: subject, chapter, class activity,
 * learning achievement, homework and comment, each a string set and read back unchanged.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One subject of a child's daily report.
 */
public class PDRDto {

    private String subject;
    private String chapter;
    private String classActivity;
    private String learningAchievement;
    private String homework;
    /**
     * Every field starts null and stays so until its setter runs, so display code must handle a
     * missing homework or comment.
     */
    private String comment;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getClassActivity() {
        return classActivity;
    }

    public void setClassActivity(String classActivity) {
        this.classActivity = classActivity;
    }

    public String getLearningAchievement() {
        return learningAchievement;
    }

    public void setLearningAchievement(String learningAchievement) {
        this.learningAchievement = learningAchievement;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
