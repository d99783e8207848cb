/*
 * Mutable holder for one saved book that carries rows to and from DatabaseHelper. The tests also
 * pass a record with null fields as a query: they match by hash alone, or list all rows with an
 * empty record.
 */
package com.meldania.www.readdocument;

/**
 * One row of the book table: the file's MD5 is the hash column, the public flag is_public.
 */
public class DocumentRecord {
    /**
     * Null for a new record; the tests expect saveBook to fill it with the row's id.
     */
    private Long id;
    private String path;
    /**
     * Text and one-based: MainActivity parses it and subtracts one before jumping.
     */
    private String pageNumber;
    private String hash;
    private String publicFlag;

    public DocumentRecord() {
    }

    public DocumentRecord(String path, String pageNumber, String hash, String publicFlag) {
        this.path = path;
        this.pageNumber = pageNumber;
        this.hash = hash;
        this.publicFlag = publicFlag;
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

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(String publicFlag) {
        this.publicFlag = publicFlag;
    }
}
