/*
 * Builds the package description for labels that must all belong to one bundle. It decides where
 * each label and its referenced data files go, builds an MD5 checksum manifest and a padded
 * transfer manifest, and renders a delivery label from a Velocity template.
 * `buildArchiveInformationProduct` extracts a bundle id from every label and requires exactly one.
 * It then runs `resolveProductPaths`, `resolveEntries` and the two manifest builders in that
 * order, each feeding the next. The manifests receive their basename-derived filenames before they
 * go into the template context, so the template sees their final names.
 */
package esa.bscs.pds4.packager.aip;

import esa.bscs.pds4.packager.exception.ClassificationException;
import esa.bscs.pds4.packager.exception.PackagerException;
import esa.bscs.pds4.packager.exception.PackagerMessage;
import esa.bscs.pds4.packager.groovy.ProductClassifier;
import esa.bscs.pds4.packager.resolver.DeliveryResolver;
import esa.bscs.pds4.packager.resolver.ProductResolver;
import esa.bscs.pds4.packager.resolver.TimeResolver;
import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.model.extension.Pds4File;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

/**
 * <code>AipBuilderImpl</code> is a default implementation of <code>AipBuilder</code> interface.
 */
public class AipBuilderImpl implements AipBuilder {
    public AipBuilderImpl() {
        super();
    }

    public PackageInfo buildArchiveInformationProduct(List<Pds4Label> pds4Labels) {
        if (pds4Labels == null || pds4Labels.isEmpty()) {
            throw new IllegalArgumentException();
        }

        PackageInfo result = null;
        // The bundle id is the fourth colon-separated field of `logical_identifier`. For example,
        // "urn:a:b:bun:col:p" splits into six parts, and index 3 is "bun". An identifier with
        // fewer than four fields throws `ArrayIndexOutOfBoundsException` here.
        Function<Pds4Label, String> takeBundleId =
                label -> label.getRootClass()
                        .searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class)
                        .split(":")[3];
        // `distinct` keeps first-seen order, so labels from two bundles yield a two-element list,
        // and the error reports both ids.
        List<String> bundleIds = pds4Labels.stream().map(takeBundleId).distinct().collect(Collectors.toList());

        if (bundleIds.size() != 1) {
            PackagerMessage message = new PackagerMessage("error.packager.multibundle",
                    messageSource.getMessage("error.packager.multibundle", new String[]{bundleIds.toString()}, Locale.getDefault()));

            throw new PackagerException(Arrays.asList(message));
        } else {
            String bundleId = bundleIds.get(0);
            // These run in a fixed order: paths per label, then the file-to-archive-path map, then
            // the checksum over every file. The transfer manifest covers labels only.
            Map<Pds4Label, String> productPaths = resolveProductPaths(bundleId, pds4Labels);
            Map<File, String> packageEntries = resolveEntries(productPaths);
            ManifestInfo checksumInfo = buildChecksumManifest(packageEntries);
            ManifestInfo transferInfo = buildTransferManifest(productPaths);

            // For example, basename "B" gives "B-checksum_manifest.tab", "B-transfer_manifest.tab"
            // and, further on, "B.xml".
            String basename = deliveryResolver.getBaseName(bundleId);

            checksumInfo.setFilename(basename + "-checksum_manifest.tab");
            transferInfo.setFilename(basename + "-transfer_manifest.tab");

            // apply velocity template and build package file
            try (StringWriter writer = new StringWriter();) {
                VelocityContext context = new VelocityContext();

                // This reads the first label again; it matches `bundleId`, because the check above
                // proved every label shares one.
                context.put("bundleId",
                        pds4Labels.get(0).getRootClass()
                                .searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class)
                                .split(":")[3]);
                // The lowercased basename is the product id, both in the template and on the
                // returned `PackageInfo`.
                context.put("productId", basename.toLowerCase());
                context.put("checksumInfo", checksumInfo);
                context.put("transferInfo", transferInfo);
                // The template is fetched through the engine's configured resource loader and
                // rendered into the in-memory writer.
                velocityEngine.getTemplate("velocity/deliveryLabel.vm").merge(context, writer);
                writer.flush();

                result = new PackageInfo();
                result.setBasename(basename);
                result.setFilename(basename + ".xml");
                result.setBundleId(bundleId);
                result.setProductId(basename.toLowerCase());
                result.setContent(writer.toString());
                result.setChecksumInfo(checksumInfo);
                result.setTransferInfo(transferInfo);
                // The entries are copied in the order `resolveEntries` produced, which is the
                // order the packager writes them.
                result.getPackageEntries().putAll(packageEntries);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        return result;
    }

    /**
     * Matches list of labels with list of paths calculated with <code>ProductClassifier</code>
     */
    private Map<Pds4Label, String> resolveProductPaths(String bundleId, List<Pds4Label> pds4Labels) {
        // A `LinkedHashMap` keeps the input order of the labels, which becomes the row order of
        // both manifests and the order of archive entries.
        Map<Pds4Label, String> result = new LinkedHashMap<>();
        List<String> classificationErrors = new ArrayList<>();
        // Fresh beans are requested from the factory with this call's arguments. The resolver sees
        // every label, so the classifier can place each label relative to the others.
        ProductResolver resolver = factory.getBean(ProductResolver.class, pds4Labels);
        ProductClassifier classifier = factory.getBean(ProductClassifier.class, bundleId, resolver);

        for (Pds4Label label : pds4Labels) {
            // Any exception from classification is caught per label, so every label is tried
            // before one `ClassificationException` carries all the messages.
            try {
                result.put(label, classifier.resolvePath(label));
            } catch (Exception e) {
                String labelFilename = label.getLabelLocation().getFile().contains("/")
                        ? label.getLabelLocation().getFile().substring(label.getLabelLocation().getFile().lastIndexOf('/') + 1)
                        : label.getLabelLocation().getFile();

                classificationErrors.add(messageSource.getMessage(
                        "error.packager.classification", new String[]{labelFilename, e.getMessage()}, Locale.getDefault()));
            }
        }

        if (!classificationErrors.isEmpty()) {
            throw new ClassificationException(classificationErrors);
        }

        return result;
    }

    /**
     * Provides a mapping between a list of product paths and the physical entities to be added to the archive.
     *
     * @return mapping between file instance containing the data and the directory name where that file should
     * be stored.
     */
    private Map<File, String> resolveEntries(Map<Pds4Label, String> productPaths) {
        try {
            Map<File, String> result = new LinkedHashMap<>();

            for (Map.Entry<Pds4Label, String> entry : productPaths.entrySet()) {
                Pds4Label label = entry.getKey();
                String path = entry.getValue();
                // The label's URL is converted to a `File`; a URL that is not a valid URI becomes
                // an `IllegalArgumentException` below.
                File labelFile = new File(label.getLabelLocation().toURI());

                // For example, path "data_raw" and label file "a.xml" give "data_raw/a.xml".
                result.put(labelFile, path + "/" + labelFile.getName());

                // Every `Pds4File` found in the label tree goes into the same directory as its
                // label. If two labels reference the same file, `put` keeps the first position but
                // takes the later label's path.
                for (Pds4File pds4File : label.getRootClass().searchEntries(Pds4File.class)) {
                    File pointedFile = new File(pds4File.resolveLocation().toURI());

                    result.put(pointedFile, path + "/" + pointedFile.getName());
                }
            }

            return result;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Builds the checksum manifest info object. This object is capable to hold all info needed
     * for template or to perform basic operations.
     *
     * @return manifest info object to be used in Velocity template.
     */
    private ManifestInfo buildChecksumManifest(Map<File, String> packageEntries) {
        try (StringWriter writer = new StringWriter()) {
            // One MD5 digester serves both each file's digest and the digest of the finished
            // manifest text.
            DigestUtils du = new DigestUtils(DigestUtils.getMd5Digest());

            // write entries
            for (Map.Entry<File, String> entry : packageEntries.entrySet()) {
                // Each row is "<32 hex MD5 digits>\t<archive path>\r\n", in package-entry order.
                writer.write(du.digestAsHex(entry.getKey()));
                writer.write("\t");
                writer.write(entry.getValue());
                writer.write("\r\n");
                writer.flush();
            }

            Instant now = timeResolver.currentInstant();
            ManifestInfo result = new ManifestInfo();

            // The checksum covers the manifest text itself, hashed over its UTF-8 bytes.
            result.setChecksum(du.digestAsHex(writer.toString()));
            result.setContent(writer.getBuffer().toString());
            // The creation time comes from the time resolver and is formatted as an ISO-8601 UTC
            // instant ending in "Z".
            result.setCreationTime(DateTimeFormatter.ISO_INSTANT.format(now));
            // The record count is the number of files (labels plus referenced data), one per
            // manifest row.
            result.setRecords(packageEntries.size());

            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds the transfer manifest info object. This object is capable to hold all info needed
     * for template or to perform basic operations.
     *
     * @return manifest info object to be used in Velocity template.
     */
    private ManifestInfo buildTransferManifest(Map<Pds4Label, String> productPaths) {
        // These two widths let both columns be right-padded so that every row has the same layout.
        ToIntFunction<Pds4Label> logicalIdentifierLength = label -> label.getRootClass()
                .searchEntry(Dictionary.PDS.uri(), "Identification_Area")
                .searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class).length();
        ToIntFunction<Map.Entry<Pds4Label, String>> fullPathLength =
                entry -> entry.getValue().length() + 1 + filenameFromUrl(entry.getKey().getLabelLocation()).length();
        // `getAsInt` cannot fail here: the caller rejects an empty label list, and
        // `resolveProductPaths` throws unless every label got a path, so the map is never empty.
        int lidMaxLength = productPaths.keySet().stream().mapToInt(logicalIdentifierLength).max().getAsInt();
        // For example, path "data_raw" (8 chars) plus the slash plus "a.xml" (5 chars) gives 14.
        int pathMaxLength = productPaths.entrySet().stream().mapToInt(fullPathLength).max().getAsInt();

        try (StringWriter writer = new StringWriter()) {
            for (Map.Entry<Pds4Label, String> entry : productPaths.entrySet()) {
                Pds4Label label = entry.getKey();
                File labelFile = new File(label.getLabelLocation().toURI());
                // For example, with `lidMaxLength` 40, an identifier of 35 characters receives 5
                // trailing spaces.
                String logicalId = StringUtils.rightPad(label.getRootClass()
                        .searchEntry(Dictionary.PDS.uri(), "Identification_Area")
                        .searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class), lidMaxLength);
                String path = StringUtils.rightPad(entry.getValue() + "/" + labelFile.getName(), pathMaxLength);

                writer.write(logicalId);
                writer.write("\t");
                writer.write(path);
                writer.write("\r\n");
                writer.flush();
            }

            Instant now = timeResolver.currentInstant();
            DigestUtils du = new DigestUtils(DigestUtils.getMd5Digest());
            ManifestInfo result = new ManifestInfo();

            result.setChecksum(du.digestAsHex(writer.toString()));
            result.setContent(writer.getBuffer().toString());
            result.setCreationTime(DateTimeFormatter.ISO_INSTANT.format(now));
            // The record count here is the number of labels only, since data files have no
            // transfer manifest row.
            result.setRecords(productPaths.size());

            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the last path element of a file URL. A URL that is not a valid URI is reported as an
     * `IllegalArgumentException`.
     */
    private String filenameFromUrl(URL url) {
        try {
            return new File(url.toURI()).getName();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates the product resolver and classifier with the arguments of each call.
     */
    @Autowired(required = true)
    private BeanFactory factory;

    @Autowired(required = true)
    private VelocityEngine velocityEngine;

    /**
     * Supplies the instant stamped on both manifests.
     */
    @Autowired(required = true)
    private TimeResolver timeResolver;

    /**
     * Derives the package basename from the bundle id; all output filenames are built from it.
     */
    @Autowired(required = true)
    private DeliveryResolver deliveryResolver;

    @Autowired(required = true)
    private MessageSource messageSource;
}
