/*
 * Mutable holder for one video of the list: a title and a thumbnail string, both null until their
 * setters run.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A video of the video list.
 */
public class VideoDto {

    private String title;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
