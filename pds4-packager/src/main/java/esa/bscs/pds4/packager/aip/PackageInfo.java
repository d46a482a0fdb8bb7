package esa.bscs.pds4.packager.aip;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Everything a delivery package is made of: its name, its delivery label, its manifests and the files it holds.
 */
public class PackageInfo {
    private String basename;

    /**
     * File name of the delivery label.
     */
    private String filename;

    private String bundleId;

    private String productId;

    /**
     * Text of the delivery label.
     */
    private String content;

    private ManifestInfo checksumInfo;

    private ManifestInfo transferInfo;

    /**
     * Each file to pack with its path inside the package, in the order they are added.
     */
    private final Map<File, String> packageEntries = new LinkedHashMap<>();

    public String getBasename() {
        return basename;
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ManifestInfo getChecksumInfo() {
        return checksumInfo;
    }

    public void setChecksumInfo(ManifestInfo checksumInfo) {
        this.checksumInfo = checksumInfo;
    }

    public ManifestInfo getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(ManifestInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

    public Map<File, String> getPackageEntries() {
        return packageEntries;
    }
}
