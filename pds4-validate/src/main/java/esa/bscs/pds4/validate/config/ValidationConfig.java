/*
 * Builds the validation beans from environment properties and the resources they point to. The
 * dictionary stack resolver pairs each applicability key with a stack definition, both read from
 * JSON resources, and an optional property can force one stack for every key. The mission phase
 * resolver reads its phases from a table in a PDS4 label, parsed by the analyser bean. The
 * validator gets two groups of steps, each step a bean of this class. Because the class is a
 * Spring @Configuration, calls between its @Bean methods return the context's singleton instances
 * rather than new objects.
 */
package esa.bscs.pds4.validate.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import esa.bscs.pds4.reader.Pds4Analyser;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.model.extension.Pds4TableCharacter;
import esa.bscs.pds4.reader.sax.SaxPds4Analyser;
import esa.bscs.pds4.validate.Pds4Validator;
import esa.bscs.pds4.validate.Pds4ValidatorImpl;
import esa.bscs.pds4.validate.exception.UnknownDictionaryStackException;
import esa.bscs.pds4.validate.resolver.DictionaryStackDefinition;
import esa.bscs.pds4.validate.resolver.DictionaryStackResolver;
import esa.bscs.pds4.validate.resolver.MissionPhase;
import esa.bscs.pds4.validate.resolver.MissionPhaseResolver;
import esa.bscs.pds4.validate.step.DuplicateLidValidationStep;
import esa.bscs.pds4.validate.step.FieldOverlapValidationStep;
import esa.bscs.pds4.validate.step.MissionPhaseValidationStep;
import esa.bscs.pds4.validate.step.NasaValidateBridge;
import esa.bscs.pds4.validate.step.NasaValidationStep;
import esa.bscs.pds4.validate.step.SchemaValidationStep;
import esa.bscs.pds4.validate.step.SchematronValidationStep;
import esa.bscs.pds4.validate.step.ValidationGroup;
import esa.bscs.pds4.validate.step.ValidationStep;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;

/**
 * Configures the dependent beans of validate.
 *
 */
@Configuration
public class ValidationConfig {
    /**
     * Environment.
     */
    @Autowired(required=true)
    protected Environment env;
    /**
     * Resource loader.
     */
    @Autowired(required=true)
    private ResourceLoader resourceLoader;

    /**
     * @return The instance of {@link Pds4Analyser}
     */
    @Bean
    public Pds4Analyser analyser() {
        return new SaxPds4Analyser();
    }

    /**
     * @return The instance of {@link DictionaryStackResolver}
     * @throws IOException Can not read required resources.
     * @throws UnknownDictionaryStackException A dictionary stack is forced but unknown.
     */
    @Bean
    public DictionaryStackResolver dictionaryStackResolver() throws IOException, UnknownDictionaryStackException {
        ObjectMapper objectMapper = new ObjectMapper();
        // Each resource location comes from a required property, so a missing property fails
        // startup with an IllegalStateException; the ResourceLoader resolves prefixes such as
        // classpath: or a URL scheme.
        Map<String, String> applicability = objectMapper.readerFor(new TypeReference<Map<String,String>>(){})
                .readValue(resourceLoader.getResource(env.getRequiredProperty("pds4-validate.stack.applicability.url"))
                        .getInputStream());
        List<DictionaryStackDefinition> definitions = objectMapper.readerFor(new TypeReference<List<DictionaryStackDefinition>>(){})
                .readValue(resourceLoader.getResource(env.getRequiredProperty("pds4-validate.stack.definition.url"))
                        .getInputStream());
        // Indexes the definitions by version; Collectors.toMap throws an IllegalStateException if
        // two definitions share a version.
        Map<String, DictionaryStackDefinition> indexedDefinitions = definitions.stream()
                .collect(Collectors.toMap(DictionaryStackDefinition::getVersion, Function.identity()));
        Map<String, DictionaryStackDefinition> configuration;
        // Optional; when set it must name a defined version, otherwise bean creation fails with
        // UnknownDictionaryStackException.
        String forcedDictionaryStackId = env.getProperty("packager.config.dictionary.stack");
        if(forcedDictionaryStackId != null) {
            List<String> definedStackIds = definitions.stream().map(DictionaryStackDefinition::getVersion).collect(Collectors.toList());
            if(!definedStackIds.contains(forcedDictionaryStackId)) {
                throw new UnknownDictionaryStackException("Found no dictionary stack with version " + forcedDictionaryStackId);
            }
        	// Every applicability key gets the same forced definition, e.g. applicability {a:1.0,
        	// b:1.1} with forced 1.1 gives a and b both mapped to definition 1.1.
        	configuration = applicability.entrySet().stream()
        			.collect(Collectors.toMap(Map.Entry::getKey, e -> indexedDefinitions.get(forcedDictionaryStackId)));
        } else {
        	// Each key gets the definition of the version it lists; a version absent from the
        	// definitions yields a null value, which Collectors.toMap rejects with a
        	// NullPointerException.
        	configuration = applicability.entrySet().stream()
        			.collect(Collectors.toMap(Map.Entry::getKey, e -> indexedDefinitions.get(e.getValue())));
        }
        return new DictionaryStackResolver(configuration);
    }

    /**
     * @return The instance of {@link MissionPhaseResolver}
     * @throws IOException Can not read required resources.
     */
    @Bean
    public MissionPhaseResolver missionPhaseResolver() throws IOException {
        // Pairs each column name of the phase table with a MissionPhase setter name; readData is
        // given this map together with the class to fill.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("START_TIME_UTC", "setPhaseStart");
        mapping.put("MISSION_PHASE_ACRONYM", "setPhaseId");
        mapping.put("MISSION_PHASE_NAME", "setPhaseName");
        mapping.put("PATH_TO_FOLDER", "setClassificationPath");
        // analyser() returns the singleton analyser bean, not a new instance, because of the
        // configuration proxy.
        Pds4Label label = analyser().analyse(resourceLoader.getResource(env.getRequiredProperty("pds4-validate.mission.phases.url")).getURL());
        // Reads the rows of the character table found under the label's root class into
        // MissionPhase objects.
        List<MissionPhase> missionPhases = label.getRootClass().searchEntry(Pds4TableCharacter.class).<MissionPhase>readData(MissionPhase.class, mapping);
        return new MissionPhaseResolver(missionPhases);
    }

    /**
     * @return The configuration of the validators.
     */
    protected List<ValidationGroup> validatorConfig() {
        // The dictionary group (schema, then schematron) is placed before the product group in the
        // returned list.
        ValidationGroup dictionaryChecks = new ValidationGroup(Arrays.<ValidationStep>asList(schemaValidationStep(), schematronValidationStep()));
        ValidationGroup productChecks = new ValidationGroup(Arrays.<ValidationStep>asList(nasaValidationStep(), fieldOverlapValidationStep(), missionPhaseValidationStep(), duplicateLidValidationStep()));
        return Arrays.asList(dictionaryChecks, productChecks);
    }

    /**
     * @return The instance of {@link Pds4Validator}
     */
    @Bean
    public Pds4Validator validator() {
        // validatorConfig is not a bean itself, but its step calls go through the configuration
        // proxy, so the groups hold the same step instances as the context.
        return new Pds4ValidatorImpl(validatorConfig());
    }

    /**
     * @return The instance of {@link DuplicateLidValidationStep}
     */
    @Bean
    public DuplicateLidValidationStep duplicateLidValidationStep() {
        // Each step is a no-argument singleton; validatorConfig refers to these beans rather than
        // creating its own copies.
        return new DuplicateLidValidationStep();
    }

    /**
     * @return The instance of {@link FieldOverlapValidationStep}
     */
    @Bean
    public FieldOverlapValidationStep fieldOverlapValidationStep() {
        return new FieldOverlapValidationStep();
    }

    /**
     * @return The instance of {@link MissionPhaseValidationStep}
     */
    @Bean
    public MissionPhaseValidationStep missionPhaseValidationStep() {
        return new MissionPhaseValidationStep();
    }

    /**
     * @return The instance of {@link NasaValidationStep}
     */
    @Bean
    public NasaValidationStep nasaValidationStep() {
        return new NasaValidationStep();
    }

    /**
     * @return The instance of {@link SchemaValidationStep}
     */
    @Bean
    public SchemaValidationStep schemaValidationStep() {
        return new SchemaValidationStep();
    }

    /**
     * @return The instance of {@link SchematronValidationStep}
     */
    @Bean
    public SchematronValidationStep schematronValidationStep() {
        return new SchematronValidationStep();
    }

    /**
     * @return The instance of {@link NasaValidateBridge}
     * @throws IOException Can not read required resources.
     */
    @Bean
    public NasaValidateBridge nasaValidateBridge() throws IOException {
        // Three required properties locate the catalog, the context products and the local
        // identifiers; getURL fails with an IOException if a resource cannot be expressed as a
        // URL.
        URL catalog = resourceLoader.getResource(env.getRequiredProperty("pds4-validate.catalog.url")).getURL();
        URL contextProducts = resourceLoader.getResource(env.getRequiredProperty("pds4-validate.context.products.url")).getURL();
        URL localIdentifiers = resourceLoader.getResource(env.getRequiredProperty("pds4-validate.local.products.url")).getURL();
        // Data checking is on unless the property exists and equals "false" ignoring case: absent
        // gives true, "FALSE" gives false, "no" gives true.
        Boolean checkData = !env.containsProperty("pds4-validate.check.data") || !"false".equalsIgnoreCase(env.getProperty("pds4-validate.check.data"));
        return new NasaValidateBridge(catalog, contextProducts, localIdentifiers, checkData);
    }
}
