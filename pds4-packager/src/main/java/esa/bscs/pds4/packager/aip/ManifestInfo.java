package esa.bscs.pds4.packager.aip;

/**
 * A manifest of the package, checksum or transfer manifest: its file name, its text and what the delivery label
 * tells of it.
 */
public class ManifestInfo {
    private String filename;

    private String content;

    /**
     * MD5 of the content, in hexadecimal.
     */
    private String checksum;

    private String creationTime;

    private int records;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }
}
