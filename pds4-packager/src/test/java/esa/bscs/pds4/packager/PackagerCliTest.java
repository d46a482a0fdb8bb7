/*
 * Runs the packager in a child JVM over a flat bundle directory, then opens the single tar.gz it
 * writes and compares every entry with the input files and with checksums computed here. The
 * helpers are shared with PackagerErrorsTest: packager starts the program and checks its exit
 * status, delivery insists on one output file, and entries reads the archive into a map from entry
 * name to bytes. The other tests cover the -l naming option, and the -s option that lets a package
 * through after a broken label blocked it.
 */
package esa.bscs.pds4.packager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esa.bscs.pds4.packager.cli.PackagerCli;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The packager's job, run as the program runs, with both configuration artifacts on the class path.
 */
class PackagerCliTest {

    /**
     * Absolute, so the path handed to the child program names the same directory whatever working
     * directory it resolves paths against.
     */
    static final Path BUNDLE = Path.of("src/test/resources/bundle").toAbsolutePath();

    @TempDir
    Path dir;

    static String packager(int expectedStatus, String... args) throws Exception {
        // The child gets the app.name property and this JVM's class path, which carries the
        // configuration artifacts; Programs.run fails the test when the exit status differs from
        // expectedStatus.
        return Programs.run(expectedStatus, List.of("-Dapp.name=packager", "-cp", Programs.CLASS_PATH), PackagerCli.class, args);
    }

    /**
     * The one file in the directory.
     */
    static File delivery(Path output) {
        File[] files = output.toFile().listFiles();
        // The message shows a failed run's leftovers; exactly one file means only the package was
        // written.
        assertEquals(1, files.length, Arrays.toString(files));
        return files[0];
    }

    private static Map<String, byte[]> entries(File archive) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The archive is gzip around tar, so the tar stream reads decompressed bytes; readAllBytes
        // on it stops at the end of the current entry.
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(archive.toPath())))) {
            for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
                entries.put(entry.getName(), tar.readAllBytes());
            }
        }
        return entries;
    }

    @Test
    void packsTheProductsOfABundleIntoADeliveryPackage() throws Exception {
        Path output = Files.createDirectory(dir.resolve("output"));
        String log = packager(0, "-i", BUNDLE.toString(), "-o", output.toString());

        String archive = delivery(output).getName();
        assertTrue(archive.matches("magbc-pds4-PI-01-bc_mpo_mag-\\d{8}T\\d{6}\\.tar\\.gz"), archive);
        assertTrue(log.contains("Delivery package " + archive + " built in"), log);
        // Strips the seven characters of .tar.gz, leaving the base name that also names the top
        // directory in the archive and the generated files.
        String basename = archive.substring(0, archive.length() - ".tar.gz".length());
        Map<String, byte[]> entries = entries(delivery(output));

        // The input bundle is flat: each key is read from its top level, and the value is the
        // directory the packager must place it in, the bundle label at the bundle root and
        // collection members under their collection.
        Map<String, String> products = Map.of(
                "bundle_bc_mpo_mag.xml", "bc_mpo_mag/",
                "collection_data_raw.xml", "bc_mpo_mag/data_raw/",
                "collection_data_raw.csv", "bc_mpo_mag/data_raw/",
                "mag_raw_sc_20250101.xml", "bc_mpo_mag/data_raw/",
                "mag_raw_sc_20250101.tab", "bc_mpo_mag/data_raw/",
                "mag_raw_sc_20250102.xml", "bc_mpo_mag/data_raw/",
                "mag_raw_sc_20250102.tab", "bc_mpo_mag/data_raw/");
        Set<String> names = new HashSet<>(List.of(basename + "/" + basename + "-checksum_manifest.tab",
                basename + "/" + basename + "-transfer_manifest.tab", basename + "/" + basename + ".xml"));
        Set<String> checksums = new HashSet<>();
        for (Map.Entry<String, String> product : products.entrySet()) {
            String path = product.getValue() + product.getKey();
            names.add(basename + "/" + path);
            assertArrayEquals(Files.readAllBytes(BUNDLE.resolve(product.getKey())), entries.get(basename + "/" + path), path);
            // Each checksum manifest record is the MD5 in hex, a tab, then the path below the
            // package directory, without the base name.
            checksums.add(DigestUtils.md5Hex(entries.get(basename + "/" + path)) + "\t" + path);
        }
        assertEquals(names, entries.keySet());

        String checksumManifest = new String(entries.get(basename + "/" + basename + "-checksum_manifest.tab"));
        assertTrue(checksumManifest.endsWith("\r\n"));
        // split drops the empty string after the final CRLF, and comparing sets ignores record
        // order.
        assertEquals(checksums, Set.of(checksumManifest.split("\r\n")));

        String transferManifest = new String(entries.get(basename + "/" + basename + "-transfer_manifest.tab"));
        List<String> records = List.of(transferManifest.split("\r\n"));
        // Every transfer manifest record has the length of the first one, that is, records are
        // fixed length.
        assertEquals(Set.of(records.get(0).length()), records.stream().map(String::length).collect(Collectors.toSet()));
        // Padding is removed before the tab and at the end of each record; only label files are
        // listed, each after its logical identifier.
        assertEquals(Set.of(
                "urn:esa:psa:bc_mpo_mag\tbc_mpo_mag/bundle_bc_mpo_mag.xml",
                "urn:esa:psa:bc_mpo_mag:data_raw\tbc_mpo_mag/data_raw/collection_data_raw.xml",
                "urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250101\tbc_mpo_mag/data_raw/mag_raw_sc_20250101.xml",
                "urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250102\tbc_mpo_mag/data_raw/mag_raw_sc_20250102.xml"),
                records.stream().map(record -> record.replaceAll(" +\t", "\t").trim()).collect(Collectors.toSet()));

        String deliveryLabel = new String(entries.get(basename + "/" + basename + ".xml"));
        // The delivery label's identifier is the bundle identifier plus the base name in lower
        // case.
        assertTrue(deliveryLabel.contains("<logical_identifier>urn:esa:psa:bc_mpo_mag:" + basename.toLowerCase() + "<"), deliveryLabel);
        assertTrue(deliveryLabel.contains("<checksum_manifest_checksum>" + DigestUtils.md5Hex(checksumManifest) + "<"), deliveryLabel);
        assertTrue(deliveryLabel.contains("<transfer_manifest_checksum>" + DigestUtils.md5Hex(transferManifest) + "<"), deliveryLabel);
        assertTrue(deliveryLabel.contains("<file_name>" + basename + "-checksum_manifest.tab</file_name>"), deliveryLabel);
        // Seven records match the seven product files of the checksum manifest and four match the
        // four labels of the transfer manifest; the check does not tie either count to its
        // element.
        assertTrue(deliveryLabel.contains("<records>7</records>") && deliveryLabel.contains("<records>4</records>"), deliveryLabel);
    }

    @Test
    void namesThePackageAfterThePsaPatternWhenLocal() throws Exception {
        Path output = Files.createDirectory(dir.resolve("output"));
        // -l switches to the naming of PsaDeliveryResolver, the bcpsa prefix, instead of magbc.
        packager(0, "-i", BUNDLE.toString(), "-o", output.toString(), "-l");

        String archive = delivery(output).getName();
        assertTrue(archive.matches("bcpsa-pds4-PI-01-bc_mpo_mag-\\d{8}T\\d{6}\\.tar\\.gz"), archive);
    }

    @Test
    void packsWithoutValidatingWhenValidationIsSkipped() throws Exception {
        // The bundle is copied so that the label edit below leaves the shared test resources
        // untouched.
        Path input = Files.createDirectory(dir.resolve("input"));
        Path output = Files.createDirectory(dir.resolve("output"));
        FileUtils.copyDirectory(BUNDLE.toFile(), input.toFile());
        Path label = input.resolve("mag_raw_sc_20250101.xml");
        Files.writeString(label, Files.readString(label).replace(">CRUISE<", ">NECP<"));

        String log = packager(1, "-i", input.toString(), "-o", output.toString());
        assertTrue(log.contains("ERROR mag_raw_sc_20250101.xml - Attribute mission_phase_identifier has value NECP where CRUISE is expected"), log);
        assertTrue(log.contains("ERROR Could not generate delivery because of validation issues."), log);
        // A failed validation writes nothing, which also lets delivery find a single file after
        // the next run.
        assertEquals(0, output.toFile().listFiles().length);

        // The same broken input packs with -s, which logs a warning instead of validating.
        log = packager(0, "-i", input.toString(), "-o", output.toString(), "-s");
        assertTrue(log.contains("WARN  PDS4 product validation disabled."), log);
        assertTrue(delivery(output).getName().startsWith("magbc-pds4-PI-01-bc_mpo_mag-"));
    }
}
