/*
 * Holds one image document's fields as MainActivity reads them. id, title, desc and url are fixed
 * at construction, while the three counts and the liked flag have setters and can change
 * afterwards.
 */
package com.zaltetec.foryourinterest.model;

/**
 * One fact image of the "all images" collection, with its counts and whether this device liked it.
 */
public class Image {
    private String id, title, desc, url;
    /**
     * These are boxed, so a null passed to the constructor or a setter stays null and comes back
     * from the getter.
     */
    private Integer likes, share, download;
    /**
     * Unlike the other fields, this comes from the local liked table, not from the document.
     */
    private boolean liked;

    public Image(String id, String title, String desc, String url, Integer likes, Integer share, Integer download, boolean liked) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.likes = likes;
        this.share = share;
        this.download = download;
        this.liked = liked;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getShare() {
        return share;
    }

    public void setShare(Integer share) {
        this.share = share;
    }

    public Integer getDownload() {
        return download;
    }

    public void setDownload(Integer download) {
        this.download = download;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
