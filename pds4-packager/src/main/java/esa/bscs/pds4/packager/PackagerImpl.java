/*
 * Turns a list of PDS4 label files into a gzip-compressed tar archive in the system temp
 * directory. `pack` first parses every file with the injected analyser and gathers all parse
 * failures before throwing. It then hands the labels to the validator and stops on any message.
 * Only after both pass does the AipBuilder work out the layout, the manifests and the delivery
 * label. `generatePackage` then writes all of these as entries under one top-level directory named
 * after the package basename. The four collaborators are field-injected by Spring, so an instance
 * only works once the container has filled them.
 */
package esa.bscs.pds4.packager;

import esa.bscs.pds4.packager.aip.AipBuilder;
import esa.bscs.pds4.packager.aip.ManifestInfo;
import esa.bscs.pds4.packager.aip.PackageInfo;
import esa.bscs.pds4.packager.exception.PackagerException;
import esa.bscs.pds4.packager.exception.PackagerMessage;
import esa.bscs.pds4.reader.Pds4Analyser;
import esa.bscs.pds4.reader.exception.Pds4Exception;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.Pds4Validator;
import esa.bscs.pds4.validate.exception.ValidationException;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

/**
 * Default implementation of <code>Packager</code> interface.
 */
public class PackagerImpl implements Packager {
    public PackagerImpl() {
        super();
    }

    public File pack(List<File> labelFiles) {
        // A null or empty list is rejected before any parsing, so no archive is built for an empty
        // request.
        if (labelFiles == null || labelFiles.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // Parsing fails as a whole: `parseLabelFiles` throws if any single file fails, so the
        // validator only ever sees the complete set of labels.
        List<Pds4Label> pds4Labels = parseLabelFiles(labelFiles);
        List<ValidationMessage> messages = validator.validate(pds4Labels);

        // Any validation message at all aborts packaging, so an empty message list is the only way
        // to reach the builder.
        if (!messages.isEmpty()) {
            throw new ValidationException(messages);
        }

        // The builder decides where every label and referenced data file goes inside the archive,
        // and renders both manifests and the delivery label as strings.
        PackageInfo packageInfo = aipBuilder.buildArchiveInformationProduct(pds4Labels);
        return generatePackage(packageInfo);
    }

    private File generatePackage(PackageInfo packageInfo) {
        String basename = packageInfo.getBasename();
        // For example, basename "b" gives "<tmpdir>/b.tar.gz". An existing file of that name is
        // truncated and replaced, because `FileOutputStream` opens in overwrite mode.
        File result = new File(System.getProperty("java.io.tmpdir"), basename + ".tar.gz");

        // Create the GZIP compressed TAR output stream
        try (TarArchiveOutputStream tarArchiveStream =
                     new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(result)))) {
            // Closing the tar stream at the end of the try block writes the tar trailer and closes
            // the gzip and file streams beneath it, so the returned file is complete only after
            // this block exits.
            Map<File, String> entries = packageInfo.getPackageEntries();
            ManifestInfo checksumInfo = packageInfo.getChecksumInfo();
            ManifestInfo transferInfo = packageInfo.getTransferInfo();

            // POSIX long-file mode stores names over the classic 100-character tar limit in PAX
            // headers. Names here can be long, since each one joins the basename, a product path
            // and a file name.
            tarArchiveStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);

            // add entries
            for (Map.Entry<File, String> entry : entries.entrySet()) {
                // The entry is created from the `File` itself, so its header size is the length on
                // disk; the copied stream must supply exactly that many bytes.
                try (InputStream fis = entry.getKey().toURI().toURL().openStream()) {
                    // For example, basename "b" and relative path "data/a.xml" give the entry name
                    // "b/data/a.xml".
                    tarArchiveStream.putArchiveEntry(tarArchiveStream.createArchiveEntry(
                            entry.getKey(),
                            basename + "/" + entry.getValue()));
                    IOUtils.copy(fis, tarArchiveStream);
                    // Each entry must be closed before the next `putArchiveEntry`. Closing pads
                    // the data up to tar's 512-byte record boundary.
                    tarArchiveStream.closeArchiveEntry();
                    tarArchiveStream.flush();
                }
            }

            // add checksum manifest
            TarArchiveEntry checkArchiveEntry = tarArchiveStream.createArchiveEntry(
                    getFileFor(checksumInfo.getFilename()),
                    basename + "/" + checksumInfo.getFilename());
            // The manifest exists only in memory, so the `File` from `getFileFor` only supplies
            // header metadata. For a name not on disk that metadata gives size 0, so the size is
            // overwritten with the byte length that is then written.
            checkArchiveEntry.setSize(checksumInfo.getContent().getBytes().length);
            tarArchiveStream.putArchiveEntry(checkArchiveEntry);
            // `getBytes()` is called with the same default charset as on the `setSize` line, so
            // the header size and the written bytes agree.
            tarArchiveStream.write(checksumInfo.getContent().getBytes());
            tarArchiveStream.closeArchiveEntry();
            tarArchiveStream.flush();

            // add transfer manifest
            TarArchiveEntry transferArchiveEntry = tarArchiveStream.createArchiveEntry(
                    getFileFor(transferInfo.getFilename()),
                    basename + "/" + transferInfo.getFilename());
            // The transfer manifest follows the same in-memory pattern as the checksum manifest:
            // size set from the content bytes, then those same bytes written.
            transferArchiveEntry.setSize(transferInfo.getContent().getBytes().length);
            tarArchiveStream.putArchiveEntry(transferArchiveEntry);
            tarArchiveStream.write(transferInfo.getContent().getBytes());
            tarArchiveStream.closeArchiveEntry();
            tarArchiveStream.flush();

            // add delivery label
            TarArchiveEntry labelArchiveEntry = tarArchiveStream.createArchiveEntry(
                    getFileFor(packageInfo.getFilename()),
                    basename + "/" + packageInfo.getFilename());
            // The delivery label is added last, with the rendered template text as its content and
            // the builder's `.xml` filename.
            labelArchiveEntry.setSize(packageInfo.getContent().getBytes().length);
            tarArchiveStream.putArchiveEntry(labelArchiveEntry);
            tarArchiveStream.write(packageInfo.getContent().getBytes());
            tarArchiveStream.closeArchiveEntry();
            tarArchiveStream.flush();
        } catch (IOException e) {
            // I/O failures while writing the archive surface as unchecked exceptions to the caller
            // of `pack`.
            throw new UncheckedIOException(e);
        }

        return result;
    }

    /**
     * Analyses each label through its file URL and keeps going after failures. It records one
     * message per failing label and throws a single `PackagerException` with all of them at the
     * end.
     */
    private List<Pds4Label> parseLabelFiles(List<File> labelFiles) {
        List<Pds4Label> pds4Labels = new ArrayList<>();
        List<PackagerMessage> messages = new ArrayList<>();

        // parsing of PDS4 labels
        for (File labelFile : labelFiles) {
            try {
                pds4Labels.add(analyser.analyse(labelFile.toURI().toURL()));
            } catch (Pds4Exception e) {
                // Only the last path segment of the failing label's URL is reported. For example,
                // "/in/x/a.xml" becomes "a.xml"; a path with no slash is used whole.
                String labelName = e.getLabelLocation().getFile().contains("/")
                        ? e.getLabelLocation().getFile().substring(e.getLabelLocation().getFile().lastIndexOf('/') + 1)
                        : e.getLabelLocation().getFile();
                // The message text is looked up with the label name and the cause's message as
                // arguments, in the JVM default locale.
                messages.add(new PackagerMessage("error.packager.parseLabel",
                        messageSource.getMessage("error.packager.parseLabel",
                                new String[]{labelName, e.getCause().getMessage()},
                                Locale.getDefault())));
            } catch (MalformedURLException e) {
                // A `File` whose URL cannot be formed stops parsing at once, unlike analyser
                // failures, which are collected.
                throw new IllegalArgumentException(e);
            }
        }

        if (!messages.isEmpty()) {
            throw new PackagerException(messages);
        }

        return pds4Labels;
    }

    /**
     * Round-trips the name through a file URI, which yields an absolute path resolved against the
     * working directory. It is used only to give in-memory archive entries a `File` for their
     * header metadata.
     */
    private File getFileFor(String filename) {
        return Paths.get(new File(filename).toURI()).toFile();
    }

    /**
     * Turns the parsed labels into the package layout, manifests and delivery label content.
     */
    @Autowired(required = true)
    private AipBuilder aipBuilder;

    /**
     * Supplies the localized text for parse error messages.
     */
    @Autowired(required = true)
    private MessageSource messageSource;

    /**
     * The reference point to PDS4 label analyser.
     */
    @Autowired(required = true)
    private Pds4Analyser analyser;

    /**
     * The reference to PDS4 validator to fulfill label validation functionality.
     */
    @Autowired(required = true)
    private Pds4Validator validator;
}
