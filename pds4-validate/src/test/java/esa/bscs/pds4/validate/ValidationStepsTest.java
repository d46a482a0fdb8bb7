/*
 * Builds a Spring context from PropertyConfig and ValidationConfig, turns products copied with
 * small label edits into PDS4 labels, and runs single validation steps, the two resolvers or the
 * whole Pds4Validator on them. Each test pairs an edit with the messages it must raise, and an
 * unedited copy with none. One context serves the whole class; a test that needs other properties
 * builds and closes its own.
 */
package esa.bscs.pds4.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import esa.bscs.pds4.reader.Pds4Analyser;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.config.PropertyConfig;
import esa.bscs.pds4.validate.config.ValidationConfig;
import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.resolver.DictionaryStackResolver;
import esa.bscs.pds4.validate.resolver.MissionPhaseResolver;
import esa.bscs.pds4.validate.step.DuplicateLidValidationStep;
import esa.bscs.pds4.validate.step.FieldOverlapValidationStep;
import esa.bscs.pds4.validate.step.MissionPhaseValidationStep;
import esa.bscs.pds4.validate.step.NasaValidationStep;
import esa.bscs.pds4.validate.step.SchemaValidationStep;
import esa.bscs.pds4.validate.step.SchematronValidationStep;
import esa.bscs.pds4.validate.step.ValidationStep;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The rules of validation, each through its step as ValidationConfig joins it, on the dictionary configuration.
 */
class ValidationStepsTest {

    /**
     * Created once before all tests and closed after them; the tests only read beans from it.
     */
    private static AnnotationConfigApplicationContext context;

    @TempDir
    Path dir;

    @BeforeAll
    static void startContext() {
        context = context(Map.of());
    }

    @AfterAll
    static void closeContext() {
        context.close();
    }

    /**
     * The given properties go last among the property sources, so any source already present wins
     * over them. The context is refreshed before it is returned, so its beans are ready.
     */
    private static AnnotationConfigApplicationContext context(Map<String, Object> properties) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addLast(new MapPropertySource("test", properties));
        context.register(PropertyConfig.class, ValidationConfig.class);
        context.refresh();
        return context;
    }

    /**
     * Analyses each file from its URL, in the order given, always with the shared context's
     * analyser, even when the step under test comes from another context.
     */
    private List<Pds4Label> labels(Path... files) throws Exception {
        List<Pds4Label> labels = new ArrayList<>();
        for (Path file : files) {
            labels.add(context.getBean(Pds4Analyser.class).analyse(file.toUri().toURL()));
        }
        return labels;
    }

    /**
     * Runs one step bean on the labels and keeps only the message texts.
     */
    private List<String> messages(Class<? extends ValidationStep> step, Path... files) throws Exception {
        return context.getBean(step).validate(labels(files)).stream()
                .map(ValidationMessage::getMessage).collect(Collectors.toList());
    }

    @Test
    void reportsSchemasAndSchematronsOutsideTheStack() throws Exception {
        // Swaps the PSA schema for one outside the stack and the PDS schematron for an older one.
        Path label = Products.copy(dir, "a.xml", "PDS4_PSA_1110.xsd", "PDS4_PSA_1100.xsd", "PDS4_PDS_1F00.sch", "PDS4_PDS_1E00.sch");

        assertEquals(List.of("Schemas [PDS4_PSA_1100.xsd] are not part of dictionary stack 1.15.0.0, "
                + "which holds [PDS4_PDS_1F00.xsd, PDS4_PSA_1110.xsd]"), messages(SchemaValidationStep.class, label));
        assertEquals(List.of("Schematrons [PDS4_PDS_1E00.sch] are not part of dictionary stack 1.15.0.0, "
                + "which holds [PDS4_PDS_1F00.sch, PDS4_PSA_1110.sch]"), messages(SchematronValidationStep.class, label));
        assertEquals(List.of(), messages(SchemaValidationStep.class, Products.copy(dir, "b.xml")));
    }

    @Test
    void reportsFieldsOverlappingAtTheirInclusiveEnd() throws Exception {
        // Moving the field from byte 31 to 30 passes and to 29 fails, so the field before it ends
        // at byte 29, inclusive.
        String location = "<field_location unit=\"byte\">31<";
        assertEquals(List.of("Fields 2 and 3 overlap"), messages(FieldOverlapValidationStep.class,
                Products.copy(dir, "a.xml", location, "<field_location unit=\"byte\">29<")));
        assertEquals(List.of(), messages(FieldOverlapValidationStep.class,
                Products.copy(dir, "b.xml", location, "<field_location unit=\"byte\">30<")));
    }

    @Test
    void reportsMissionPhasesThatDoNotMatchTheStartTime() throws Exception {
        // Changing both attributes to another phase's values gives one message each, the
        // identifier first.
        assertEquals(List.of("Attribute mission_phase_identifier has value NECP where CRUISE is expected",
                "Attribute mission_phase_name has value Near Earth Commissioning Phase where Cruise Phase is expected"),
                messages(MissionPhaseValidationStep.class, Products.copy(dir, "a.xml",
                        ">CRUISE<", ">NECP<", ">Cruise Phase<", ">Near Earth Commissioning Phase<")));
        // A start time before the first phase resolves to no phase, and that is reported in place
        // of attribute mismatches.
        assertEquals(List.of("No mission phase covers start time 2010-01-01T00:00"),
                messages(MissionPhaseValidationStep.class, Products.copy(dir, "b.xml",
                        "<start_date_time>2025-01-01T00:00:00.000Z", "<start_date_time>2010-01-01T00:00:00.000Z")));
        assertEquals(List.of(), messages(MissionPhaseValidationStep.class, Products.copy(dir, "c.xml")));
        // With one attribute removed only the other is compared, and the missing one raises
        // nothing itself.
        assertEquals(List.of("Attribute mission_phase_name has value Launch where Cruise Phase is expected"),
                messages(MissionPhaseValidationStep.class, Products.copy(dir, "d.xml",
                        "<psa:mission_phase_identifier>CRUISE</psa:mission_phase_identifier>", "", ">Cruise Phase<", ">Launch<")));
        assertEquals(List.of("Attribute mission_phase_identifier has value NECP where CRUISE is expected"),
                messages(MissionPhaseValidationStep.class, Products.copy(dir, "e.xml",
                        "<psa:mission_phase_name>Cruise Phase</psa:mission_phase_name>", "", ">CRUISE<", ">NECP<")));
    }

    @Test
    void resolvesMissionPhasesAtTheirBoundaries() {
        // Each phase runs from its own start, inclusive, up to the next phase's start.
        MissionPhaseResolver resolver = context.getBean(MissionPhaseResolver.class);
        LocalDateTime cruiseStart = LocalDateTime.of(2018, 12, 16, 0, 0);

        assertEquals("CRUISE", resolver.getMissionPhaseFor(cruiseStart).getPhaseId());
        // One nanosecond before CRUISE starts still falls in NECP.
        assertEquals("NECP", resolver.getMissionPhaseFor(cruiseStart.minusNanos(1)).getPhaseId());
        assertEquals("LAUNCH", resolver.getMissionPhaseFor(LocalDateTime.of(2018, 10, 20, 1, 45, 28)).getPhaseId());
        // One second before LAUNCH starts, no phase covers the time and the resolver returns null.
        assertNull(resolver.getMissionPhaseFor(LocalDateTime.of(2018, 10, 20, 1, 45, 27)));
        // The last phase has no end, so 2030 still falls in MOI.
        assertEquals("MOI", resolver.getMissionPhaseFor(LocalDateTime.of(2030, 1, 1, 0, 0)).getPhaseId());
    }

    @Test
    void reportsLogicalIdentifiersSharedByLabels() throws Exception {
        Path label = Products.copy(dir, "a.xml");
        // b.xml gets an identifier of its own, so only c.xml, an unedited copy, shares one with
        // a.xml; the message names the files, not their paths.
        Path other = Products.copy(dir, "b.xml", "mag_cal_sc_20250101</logical", "mag_cal_sc_20250102</logical");

        assertEquals(List.of(), messages(DuplicateLidValidationStep.class, label, other));
        assertEquals(List.of("Labels [a.xml, c.xml] share logical identifier "
                + "urn:esa:psa:bc_mpo_mag:data_calibrated:mag_cal_sc_20250101"),
                messages(DuplicateLidValidationStep.class, label, other, Products.copy(dir, "c.xml")));
    }

    @Test
    void resolvesTheStackOfABundleOrTheDefault() {
        DictionaryStackResolver resolver = context.getBean(DictionaryStackResolver.class);

        assertEquals("1.14.0.0", resolver.resolveApplicableStack("bc_mpo_more").getVersion());
        assertEquals("1.15.0.0", resolver.resolveApplicableStack("bc_mpo_mag").getVersion());
    }

    @Test
    void stopsAfterTheFirstGroupThatReports() throws Exception {
        Path label = Products.copy(dir, "a.xml", "PDS4_PSA_1110.xsd", "PDS4_PSA_1100.xsd");

        // The same label analysed twice gives two labels with one logical identifier, yet only the
        // two schema errors come back, so the later checks never ran once the dictionary group
        // reported.
        List<ValidationMessage> messages = context.getBean(Pds4Validator.class).validate(labels(label, label));
        assertEquals(List.of("error.dictionary.schemas", "error.dictionary.schemas"),
                messages.stream().map(ValidationMessage::getType).collect(Collectors.toList()));

        // The clean copy shares the bad label's identifier, yet only the bad label's schema error
        // is returned.
        messages = context.getBean(Pds4Validator.class).validate(labels(Products.copy(dir, "b.xml"), label));
        assertEquals(List.of("error.dictionary.schemas"),
                messages.stream().map(ValidationMessage::getType).collect(Collectors.toList()));
    }

    @Test
    void reportsMissingDataFilesUnlessTheDataCheckIsOff() throws Exception {
        Path label = Products.copy(dir, "a.xml");
        // The data file is deleted after the copy, so the label names a file that is absent.
        Files.delete(dir.resolve("mag_cal_sc_20250101.tab"));

        List<ValidationMessage> messages = context.getBean(NasaValidationStep.class).validate(labels(label));
        assertEquals(1, messages.size());
        assertEquals("File mag_cal_sc_20250101.tab not found beside the label", messages.get(0).getMessage());
        // The resource is the missing file's URL, resolved beside the label, in external form.
        assertEquals(dir.resolve("mag_cal_sc_20250101.tab").toUri().toURL().toExternalForm(), messages.get(0).getResource());

        // A second context with pds4-validate.check.data set to false turns the data-file check
        // off; try-with-resources closes it while the shared context stays open.
        try (AnnotationConfigApplicationContext noDataCheck = context(Map.of("pds4-validate.check.data", "false"))) {
            assertEquals(List.of(), noDataCheck.getBean(NasaValidationStep.class).validate(labels(label)));
        }
    }
}
