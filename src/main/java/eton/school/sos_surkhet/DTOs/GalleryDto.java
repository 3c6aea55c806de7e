/*
 * Mutable holder for one gallery photo: a title and an image URL string, both null until their
 * setters run.
 */
package eton.school.sos_surkhet.DTOs;

/**
 * A photo of the gallery.
 */
public class GalleryDto {

    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
