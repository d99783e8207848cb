package com.meldania.www.readdocument;

/**
 * One row of the book table. The file's MD5 is kept in speed (the hash column) and the public flag
 * in pitch (the is_public column).
 */
public class DocumentRecord {
    private Long id;
    private String path;
    private String pageNumber;
    private String speed;
    private String pitch;

    public DocumentRecord() {
    }

    public DocumentRecord(String path, String pageNumber, String speed, String pitch) {
        this.path = path;
        this.pageNumber = pageNumber;
        this.speed = speed;
        this.pitch = pitch;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }
}
