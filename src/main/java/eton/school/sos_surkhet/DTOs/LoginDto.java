/*
 * Immutable row of a logged-in account: the constructor fixes a name, an id, class, section and
 * session ids and a section code, and the getters only read them.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * One row of LoginDataBaseHandler: a child (guardian/student) or a class taught (staff).
 */
public class LoginDto {

    private String name;
    /**
     * Four ids are ints while sectionCode is text; nothing here checks that the ids agree with
     * each other.
     */
    private int id;
    private int classId;
    private int sectionId;
    private int sessionId;
    private String sectionCode;

    public LoginDto(String name, int id, int classId, int sectionId, int sessionId, String sectionCode) {
        this.name = name;
        this.id = id;
        this.classId = classId;
        this.sectionId = sectionId;
        this.sessionId = sessionId;
        this.sectionCode = sectionCode;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getSectionCode() {
        return sectionCode;
    }
}
