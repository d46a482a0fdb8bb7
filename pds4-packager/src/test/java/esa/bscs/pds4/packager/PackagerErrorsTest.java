/*
 * Each test starts from a fresh copy of the sample bundle, breaks it one way, and runs the
 * packager through packagerFails. That helper demands exit status 1, an empty output directory and
 * no Technical error text, so every failure must surface as its own logged message.
 */
package esa.bscs.pds4.packager;

import static esa.bscs.pds4.packager.PackagerCliTest.BUNDLE;
import static esa.bscs.pds4.packager.PackagerCliTest.packager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each way packaging fails gives its message and no package.
 */
class PackagerErrorsTest {

    @TempDir
    Path dir;

    private Path input;

    private Path output;

    @BeforeEach
    void copyBundle() throws Exception {
        input = Files.createDirectory(dir.resolve("input"));
        output = Files.createDirectory(dir.resolve("output"));
        FileUtils.copyDirectory(BUNDLE.toFile(), input.toFile());
    }

    /**
     * Clones the first product label under a new file name with only its logical identifier
     * changed; the clone still refers to the same data file.
     */
    private void addProduct(String name, String logicalIdentifier) throws Exception {
        Files.writeString(input.resolve(name), Files.readString(input.resolve("mag_raw_sc_20250101.xml"))
                .replace("urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250101", logicalIdentifier));
    }

    private String packagerFails(String... options) throws Exception {
        String[] args = new String[options.length + 4];
        // The input and output options fill the first four slots, and any extra options follow
        // them.
        System.arraycopy(new String[] {"-i", input.toString(), "-o", output.toString()}, 0, args, 0, 4);
        System.arraycopy(options, 0, args, 4, options.length);
        String log = packager(1, args);
        assertEquals(0, output.toFile().listFiles().length);
        assertFalse(log.contains("Technical error"), log);
        return log;
    }

    @Test
    void refusesLabelsOfTwoBundles() throws Exception {
        addProduct("phebus_raw_20250101.xml", "urn:esa:psa:bc_mpo_phebus:data_raw:phebus_raw_20250101");

        String log = packagerFails();
        assertTrue(log.contains("ERROR Products from more than one bundle: ["), log);
        assertTrue(log.contains("bc_mpo_phebus") && log.contains("bc_mpo_mag"), log);
    }

    @Test
    void refusesALabelThatDoesNotParse() throws Exception {
        // An unclosed root element; the text after the colon is the XML parser's own message.
        Files.writeString(input.resolve("broken.xml"), "<Product_Observational xmlns=\"http://pds.nasa.gov/pds4/pds/v1\">");

        assertTrue(packagerFails().contains("ERROR Could not parse label broken.xml: "
                + "XML document structures must start and end within the same entity."));
    }

    @Test
    void refusesALabelTheClassifierCannotPlace() throws Exception {
        // After urn:esa:psa this identifier has four parts, bc_mpo_mag, data_raw,
        // mag_raw_sc_20250103 and extra, one more than the classifier accepts.
        addProduct("mag_raw_sc_20250103.xml", "urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250103:extra");

        String log = packagerFails();
        assertTrue(log.contains("ERROR Could not classify label mag_raw_sc_20250103.xml: Product_Observational "
                + "urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250103:extra has 4 identifiers after "
                + "urn:<agency>:<authority> where 3 are expected"), log);
    }

    @Test
    void refusesLabelsThatFailValidation() throws Exception {
        // The copy keeps the original identifier, so two labels share it and validation fails.
        addProduct("mag_raw_sc_20250101_copy.xml", "urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250101");

        String log = packagerFails();
        assertTrue(log.contains("share logical identifier urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250101"), log);
        assertTrue(log.contains("ERROR Could not generate delivery because of validation issues."), log);
    }

    @Test
    void refusesAnUnknownDictionaryStack() throws Exception {
        String log = packagerFails("-d", "0.9.0.0");
        // endsWith makes this the last line printed, so nothing else runs after the dictionary
        // lookup fails.
        assertTrue(log.endsWith("ERROR Found no dictionary stack with version 0.9.0.0\n"), log);
    }
}
