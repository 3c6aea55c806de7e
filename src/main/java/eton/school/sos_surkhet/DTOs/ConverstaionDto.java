package eton.school.sos_surkhet.DTOs;

/**
 * A teacher of a class in the superadmin's message history.
 */
public class ConverstaionDto {

    private String employeeName;
    private String teacherId;

    public ConverstaionDto(String employeeName, String teacherId) {
        this.employeeName = employeeName;
        this.teacherId = teacherId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getTeacherId() {
        return teacherId;
    }
}
