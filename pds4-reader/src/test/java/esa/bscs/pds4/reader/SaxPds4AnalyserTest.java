/*
 * Analyses the sample label from the test resources and checks searches by dictionary namespace
 * and element name, with the typed values they return. It also reads both of the label's tables,
 * either into maps keyed by an enum or into objects filled through named setters. The setter's
 * parameter type decides the conversion: the SAMPLE column comes back as Long in a map but as
 * Integer or int through a setter, and an empty field becomes null. The last test checks, where
 * the system lists open descriptors, that analysing leaves no handle on the label.
 */
package esa.bscs.pds4.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Attribute;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.model.extension.Pds4TableCharacter;
import esa.bscs.pds4.reader.model.extension.Pds4TableDelimited;
import esa.bscs.pds4.reader.sax.SaxPds4Analyser;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The reader's job: analyse a label, search it, and read its tables.
 */
class SaxPds4AnalyserTest {

    static final URL SAMPLE = SaxPds4AnalyserTest.class.getResource("/sample/mag_raw_sc_20250101.xml");

    /**
     * Named after the character table's fields; readData with this enum returns each row as a map
     * keyed by these constants.
     */
    enum Field { TIME, SAMPLE, BX }

    public static class Sample {
        LocalDateTime time;
        Integer sample;
        Double bx;

        public void setTime(LocalDateTime time) {
            this.time = time;
        }

        public void setSample(Integer sample) {
            this.sample = sample;
        }

        public void setBx(Double bx) {
            this.bx = bx;
        }
    }

    public static class Event {
        String event;
        Long count;
        Double level;

        public void setEvent(String event) {
            this.event = event;
        }

        public void setCount(Long count) {
            this.count = count;
        }

        public void setLevel(Double level) {
            this.level = level;
        }
    }

    /**
     * A record of either table, read through setters that take primitives.
     */
    public static class Reading {
        int sample;
        double bx;
        long count;
        double level;

        /**
         * Empty bodies: the mapping needs these setters to exist, but the tests do not check their
         * values.
         */
        public void setTime(LocalDateTime time) {
        }

        public void setSample(int sample) {
            this.sample = sample;
        }

        public void setBx(double bx) {
            this.bx = bx;
        }

        public void setEvent(String event) {
        }

        public void setCount(long count) {
            this.count = count;
        }

        public void setLevel(double level) {
            this.level = level;
        }
    }

    @Test
    void analysesALabelAndReadsItsTables() throws Exception {
        Pds4Label label = new SaxPds4Analyser().analyse(SAMPLE);

        assertEquals(List.of("https://pds.nasa.gov/pds4/pds/v1/PDS4_PDS_1F00.xsd"), label.getSchemas());
        assertEquals(List.of("https://pds.nasa.gov/pds4/pds/v1/PDS4_PDS_1F00.sch"), label.getSchematrons());
        assertEquals("urn:esa:psa:bc_mpo_mag:data_raw:mag_raw_sc_20250101",
                label.getRootClass().searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class));
        assertEquals(LocalDateTime.of(2025, 1, 1, 0, 0, 2),
                label.getRootClass().searchValue(Dictionary.PDS.uri(), "stop_date_time", LocalDateTime.class));
        // Values come in document order: the character table's three records, then the delimited
        // table's two.
        assertEquals(List.of(3, 2), label.getRootClass().searchValues(Dictionary.PDS.uri(), "records", Integer.class));
        // searchEntry returns the entry, so the cast reaches the raw string value and the XML
        // attributes kept as modifiers.
        Pds4Attribute recordLength = (Pds4Attribute) label.getRootClass().searchEntry(Dictionary.PDS.uri(), "record_length");
        assertEquals("39", recordLength.getValue());
        assertEquals(Map.of("unit", "byte"), recordLength.getModifiers());

        Pds4TableCharacter table = label.getRootClass().searchEntry(Pds4TableCharacter.class);
        List<Map<Field, Object>> rows = table.readData(Field.class);
        assertEquals(3, rows.size());
        assertEquals(LocalDateTime.of(2025, 1, 1, 0, 0, 1), rows.get(1).get(Field.TIME));
        // Without setters, SAMPLE comes back as a Long.
        assertEquals(2L, rows.get(1).get(Field.SAMPLE));
        assertEquals(3.25, rows.get(1).get(Field.BX));
        // The third row's BX field is empty and is read as null.
        assertNull(rows.get(2).get(Field.BX));

        // Each map entry pairs a field name with the setter that receives its converted value.
        List<Sample> samples = table.readData(Sample.class, Map.of("TIME", "setTime", "SAMPLE", "setSample", "BX", "setBx"));
        assertEquals(LocalDateTime.of(2025, 1, 1, 0, 0, 0), samples.get(0).time);
        // Here SAMPLE arrives as an Integer, the parameter type of setSample.
        assertEquals(1, samples.get(0).sample);
        assertEquals(-12.5, samples.get(0).bx);
        assertEquals(3, samples.get(2).sample);
        assertNull(samples.get(2).bx);

        List<Event> events = label.getRootClass().searchEntry(Pds4TableDelimited.class)
                .readData(Event.class, Map.of("EVENT", "setEvent", "COUNT", "setCount", "LEVEL", "setLevel"));
        assertEquals(2, events.size());
        assertEquals("HEATER_ON", events.get(1).event);
        assertEquals(1L, events.get(1).count);
        assertEquals(12.75, events.get(1).level);
    }

    @Test
    void readsTablesThroughSettersThatTakePrimitives() throws Exception {
        Pds4Label label = new SaxPds4Analyser().analyse(SAMPLE);

        List<Reading> samples = label.getRootClass().searchEntry(Pds4TableCharacter.class)
                .readData(Reading.class, Map.of("TIME", "setTime", "SAMPLE", "setSample", "BX", "setBx"));
        // The primitive setters receive the same values as the boxed ones.
        assertEquals(2, samples.get(1).sample);
        assertEquals(3.25, samples.get(1).bx);
        List<Reading> events = label.getRootClass().searchEntry(Pds4TableDelimited.class)
                .readData(Reading.class, Map.of("EVENT", "setEvent", "COUNT", "setCount", "LEVEL", "setLevel"));
        assertEquals(1L, events.get(1).count);
        assertEquals(12.75, events.get(1).level);
    }

    @Test
    void leavesNoHandleOnTheLabelOpen() throws Exception {
        // Skipped where /proc/self/fd, the per-process directory of open descriptors, does not
        // exist.
        assumeTrue(new File("/proc/self/fd").isDirectory());
        new SaxPds4Analyser().analyse(SAMPLE);

        // toRealPath resolves symlinks, which matches the form in which the descriptor links name
        // their targets.
        Path label = Path.of(SAMPLE.toURI()).toRealPath();
        for (File handle : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor that was listed but closed before its link is read, such as the
                // listing's own, throws NoSuchFileException and is skipped.
                assertNotEquals(label, Files.readSymbolicLink(handle.toPath()));
            } catch (NoSuchFileException closedSinceListed) {
                // the listing's own handle
            }
        }
    }
}
