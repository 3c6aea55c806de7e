/*
 * Mutable holder for one class-section choice, filled field by field through setters with no
 * checks, so unset fields stay null.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A class-section the teacher can pick.
 */
public class ClassDto {

    private String className;
    private String classId;
    private String sectionId;
    private String sectionCode;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * No getter exists for classId or sectionId, so these values can be set here but not read back
     * through this class.
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionCode() {
        return sectionCode;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }
}
