/*
 * Each test writes a copy of the sample label, changed by one text replacement, as label.xml in a
 * temporary directory, analyses it, and checks the exact failure message when a file is located or
 * a table is read. Data files are looked up beside the label, so the tests put the ones they need
 * into that same directory.
 */
package esa.bscs.pds4.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.model.extension.Pds4File;
import esa.bscs.pds4.reader.model.extension.Pds4TableCharacter;
import esa.bscs.pds4.reader.model.extension.Pds4TableDelimited;
import esa.bscs.pds4.reader.sax.SaxPds4Analyser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks the reading of a label's files rests on.
 */
class Pds4TableAndFileTest {

    @TempDir
    Path dir;

    private Pds4Label copyOfSample(String from, String to) throws Exception {
        // Called with two empty strings, the replacement leaves the label unchanged.
        String label = Files.readString(Path.of(SaxPds4AnalyserTest.SAMPLE.toURI())).replace(from, to);
        Path file = Files.writeString(dir.resolve("label.xml"), label);
        return new SaxPds4Analyser().analyse(file.toUri().toURL());
    }

    @Test
    void refusesAFileNameThatLeavesTheLabelDirectory() throws Exception {
        Pds4Label label = copyOfSample("<file_name>mag_raw_sc_20250101.tab", "<file_name>../secret.tab");

        // Entry 0 is the character table's file, now pointing outside the directory; entry 1, the
        // events file, must still resolve beside the label.
        Pds4File file = label.getRootClass().searchEntries(Pds4File.class).get(0);
        assertEquals("Invalid file_name: ../secret.tab",
                assertThrows(IllegalArgumentException.class, file::resolveLocation).getMessage());
        file = label.getRootClass().searchEntries(Pds4File.class).get(1);
        assertEquals(dir.resolve("mag_raw_sc_20250101_events.csv").toUri().toURL(), file.resolveLocation());
    }

    @Test
    void refusesDelimitedRecordsWithMissingFieldsOrMappings() throws Exception {
        // The second record ends with an empty field: three components, with the last one read as
        // null.
        Files.writeString(dir.resolve("mag_raw_sc_20250101_events.csv"), "SAFE_MODE,2,0.5\r\nHEATER_ON,1,\r\n");
        Pds4TableDelimited table = copyOfSample("", "").getRootClass().searchEntry(Pds4TableDelimited.class);
        Map<String, String> setters = Map.of("EVENT", "setEvent", "COUNT", "setCount", "LEVEL", "setLevel");

        SaxPds4AnalyserTest.Event event = table.readData(SaxPds4AnalyserTest.Event.class, setters).get(1);
        assertEquals(1L, event.count);
        assertNull(event.level);
        // Dropping the trailing comma leaves two components against three declared fields.
        Files.writeString(dir.resolve("mag_raw_sc_20250101_events.csv"), "SAFE_MODE,2,0.5\r\nHEATER_ON,1\r\n");
        assertEquals("Declared fields 3 but record components 2", assertThrows(IOException.class,
                () -> table.readData(SaxPds4AnalyserTest.Event.class, setters)).getMessage());
        // Every field needs a setter name, and LEVEL is left out here.
        assertEquals("Mapping not found: LEVEL", assertThrows(IOException.class,
                () -> table.readData(SaxPds4AnalyserTest.Event.class,
                        Map.of("EVENT", "setEvent", "COUNT", "setCount"))).getMessage());
    }

    @Test
    void refusesACharacterTableShorterThanItsRecords() throws Exception {
        Files.copy(Path.of(SaxPds4AnalyserTest.class.getResource("/sample/mag_raw_sc_20250101.tab").toURI()),
                dir.resolve("mag_raw_sc_20250101.tab"));
        // The copied data holds three records, so declaring four makes reading run out at record
        // 3.
        Pds4TableCharacter table = copyOfSample("<records>3<", "<records>4<").getRootClass().searchEntry(Pds4TableCharacter.class);

        assertEquals("End of data reached while reading record 3 but 4 declared",
                assertThrows(IOException.class, () -> table.readData(SaxPds4AnalyserTest.Field.class)).getMessage());
    }
}
