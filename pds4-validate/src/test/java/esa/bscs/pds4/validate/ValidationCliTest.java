/*
 * Runs the validate program in a child JVM on a temporary directory of products and checks its
 * exit status and console output. A clean product passes, an edited copy raises four issues yet
 * the run still exits 0, and an unknown dictionary stack version exits 1.
 */
package esa.bscs.pds4.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esa.bscs.pds4.validate.cli.ValidationCli;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The validate program's job, run as the program runs: in a JVM of its own, with the dictionary configuration on the
 * class path.
 */
class ValidationCliTest {

    @TempDir
    Path dir;

    /**
     * Starts the java of the running JVM with this test's class path, so the child sees the same
     * classes and dictionary configuration. Stderr is merged into stdout, and all output is read
     * before waitFor so the child cannot stall on a full pipe. The output then serves as the
     * assertion message.
     */
    static String validate(int expectedStatus, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dapp.name=validate", "-cp", System.getProperty("java.class.path"), ValidationCli.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(expectedStatus, process.waitFor(), output);
        return output;
    }

    @Test
    void validatesADirectoryOfProducts() throws Exception {
        Products.copy(dir, "mag_cal_sc_20250101.xml");
        String output = validate(0, "-i", dir.toString());
        // The program prints the directory's resolved real path, so the check compares against
        // toRealPath rather than the path given.
        assertTrue(output.contains("Validating 1 PDS4 products found in " + dir.toRealPath()), output);
        assertTrue(output.contains("passed validation"), output);

        // The copy keeps the original logical identifier and, through its three edits, shortens
        // the mission phase name, moves a field onto the one before it and names a data file that
        // is absent.
        Products.copy(dir, "mag_cal_sc_20250101_copy.xml",
                "<psa:mission_phase_name>Cruise Phase", "<psa:mission_phase_name>Cruise",
                "<field_location unit=\"byte\">31<", "<field_location unit=\"byte\">29<",
                "<file_name>mag_cal_sc_20250101.tab", "<file_name>mag_cal_sc_20250102.tab");
        output = validate(0, "-i", dir.toString());
        assertTrue(output.contains("mag_cal_sc_20250102.tab - File mag_cal_sc_20250102.tab not found beside the label"), output);
        assertTrue(output.contains("mag_cal_sc_20250101_copy.xml - Fields 2 and 3 overlap"), output);
        assertTrue(output.contains("mag_cal_sc_20250101_copy.xml - Attribute mission_phase_name has value Cruise where Cruise Phase is expected"), output);
        assertTrue(output.contains("share logical identifier urn:esa:psa:bc_mpo_mag:data_calibrated:mag_cal_sc_20250101"), output);
        assertTrue(output.contains("raised 4 validation issues"), output);
        assertFalse(output.contains("passed validation"), output);

        // An unknown stack version gives exit status 1 and an ERROR line, not a technical error.
        output = validate(1, "-i", dir.toString(), "-d", "0.9.0.0");
        assertTrue(output.contains("ERROR Found no dictionary stack with version 0.9.0.0"), output);
        assertFalse(output.contains("Technical error"), output);
    }
}
