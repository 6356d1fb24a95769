/*
 * Comment data kept as received. picture is passed to Glide as the image source, and message and
 * name are shown as plain text.
 */
package com.valtatec.duterte.models;

public class Comment {
    private String id;
    private String message;
    private String name;
    private String picture;

    public Comment(String id, String message, String name, String picture) {
        this.id = id;
        this.message = message;
        this.name = name;
        this.picture = picture;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
