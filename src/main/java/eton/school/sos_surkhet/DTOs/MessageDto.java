package eton.school.sos_surkhet.DTOs;

/**
 * One chat message; id is the other party's id, sender the sender's group.
 */
public class MessageDto {

    private String id;
    private String message;
    private String sender;
    private String time;

    public MessageDto(String id, String message, String sender, String time) {
        this.id = id;
        this.message = message;
        this.sender = sender;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }
}
