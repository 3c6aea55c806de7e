/*
 * Mutable holder for one person the user can message; strings are stored as given, and subject
 * holds the org.json array reference itself rather than a copy.
 */
package eton.school.sos_surkhet.DTOs;

import org.json.JSONArray;

/**
 * A person the user can message: id, name, photo url, check mark, unread count and, for teachers,
 * the subjects they teach.
 */
public class ReceiverListDto {

    private String id;
    private String name;
    private String imageUrl;
    /**
     * check is a string flag and newMessageCount is a string, not an int, so any arithmetic on the
     * count needs parsing first.
     */
    private String check;
    private String newMessageCount;
    /**
     * subject keeps the JSONArray reference passed in, so later changes to that array show through
     * this object; it stays null unless a setter call supplies one.
     */
    private JSONArray subject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(String newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public JSONArray getSubject() {
        return subject;
    }

    public void setSubject(JSONArray subject) {
        this.subject = subject;
    }
}
