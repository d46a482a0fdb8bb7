/*
 * Runs the NASA PDS validate tool on one label at a time and turns its JSON report into
 * ValidationMessage objects. Each apply call copies the two context product files into the system
 * temp directory and sets resources.home to that directory. It then configures a fresh
 * ValidateLauncher, writes the report into an in-memory writer, parses the JSON through
 * ValidationReportDeserializer and drops two kinds of messages. Checked and reflective failures
 * are rethrown as unchecked exceptions, so a stream pipeline that uses this function sees them as
 * runtime exceptions.
 */
package esa.bscs.pds4.validate.step;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.json.ValidationReportDeserializer;
import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.model.ValidationReport;

import gov.nasa.pds.validate.ValidateLauncher;
import gov.nasa.pds.validate.report.Report;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

/**
 * Because it is a Function that returns a Stream, an instance can be passed straight to
 * Stream.flatMap.
 */
public class NasaValidateBridge implements Function<Pds4Label, Stream<ValidationMessage>> {

    private final URL catalogUrl;
    private final URL localContextProductsUrl;
    private final URL registeredContextProductsUrl;
    /**
     * Passed to the launcher inverted: false means product validation is skipped.
     */
    private final Boolean checkData;
    /**
     * Built once in the constructor and reused for every report parsed.
     */
    private final ObjectMapper mapper;

    public NasaValidateBridge(URL catalogUrl,
                              URL localContextProductsUrl,
                              URL registeredContextProductsUrl,
                              Boolean checkData){
        this.catalogUrl = catalogUrl;
        this.localContextProductsUrl = localContextProductsUrl;
        this.registeredContextProductsUrl = registeredContextProductsUrl;
        this.checkData = checkData;
        this.mapper = objectMapper();
    }

    @Override
    public Stream<ValidationMessage> apply(Pds4Label label) {

        try {
            // set up workspace resources
            File registeredContextProductsFile = new File(
                    System.getProperty("java.io.tmpdir") + File.separator + "registered_context_products.json");
            File localContextProductsFile = new File(
                    System.getProperty("java.io.tmpdir") + File.separator + "local_context_products.json");
            FileUtils.copyURLToFile(registeredContextProductsUrl, registeredContextProductsFile);
            FileUtils.copyURLToFile(localContextProductsUrl, localContextProductsFile);
            // A JVM-wide system property; it points resources.home at the directory holding the
            // two copies just made.
            System.setProperty("resources.home", System.getProperty("java.io.tmpdir"));


            // start validate

            ValidateLauncher launcher = new ValidateLauncher();
            launcher.setUpdateRegisteredProducts(true);           // updateRegisteredProducts
            launcher.setNonRegisteredProducts(true);              // includeNonRegisteredProducts
            launcher.setCatalogs(Arrays.asList(catalogUrl.toExternalForm())); // catalogs
            launcher.setSkipProductValidation(!checkData);        // skipProductValidation
            launcher.setForce(true);                              // Force
            launcher.setMaxErrors(Long.MAX_VALUE);                // maxErrors - do not stop validation at an error limit
            launcher.setReportStyle("json");                      // ReportStyle
            // Exactly one target, the label's own URL, so each call validates a single label.
            launcher.setTargets(Arrays.asList(label.getLabelLocation().toExternalForm())); // target
            launcher.setupReport();                               // setupReport

            // The report is fetched after setupReport, and its output is redirected to the
            // StringWriter before the header is printed, so header, messages and footer all land
            // in one buffer.
            Report report = launcher.getReport();
            StringWriter writer = new StringWriter();
            report.setOutput(writer);
            report.printHeader();

            // point the launcher at the local context products file via reflection
            Field nonRegisteredProductsFileField = ValidateLauncher.class.getDeclaredField("nonRegisteredProductsFile");
            nonRegisteredProductsFileField.setAccessible(true);
            nonRegisteredProductsFileField.set(launcher, localContextProductsFile); // replace nonRegisteredProductsFile

            // The private field is replaced first, then the private no-argument method runs. If
            // either name is missing on the ValidateLauncher class in use, the reflective
            // exception is rethrown as IllegalStateException.
            Method setRegisteredProducts = ValidateLauncher.class.getDeclaredMethod("setRegisteredProducts");
            setRegisteredProducts.setAccessible(true);
            setRegisteredProducts.invoke(launcher);                // setRegisteredProducts with reflection

            launcher.doValidation(new HashMap<>());                // doValidation

            report.printFooter();
            // Closing a StringWriter does not clear its buffer, which is read just below.
            writer.close();

            // stop validation

            ValidationReport validationReport = buildValidationReport(writer);

            // Removes not-registered-product warnings and group_length size messages before
            // handing the rest to the caller.
            return validationReport.getMessages()
                    .stream()
                    .filter(this::filterNonRegisteredProductWarning)
                    .filter(this::filterInvalidGroupLengthErrors);

        } catch (IOException e) {
            // The specific catches come before the general one: IOException becomes
            // UncheckedIOException, reflective failures become IllegalStateException, and anything
            // else is wrapped in RuntimeException.
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e){
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ObjectMapper objectMapper(){
        ObjectMapper objectMapper = new ObjectMapper();

        SimpleModule module = new SimpleModule();
        // Registers the custom deserializer, so reading a ValidationReport goes through it rather
        // than default bean mapping.
        module.addDeserializer(ValidationReport.class, new ValidationReportDeserializer());
        objectMapper.registerModule(module);

        return objectMapper;
    }

    private ValidationReport buildValidationReport(StringWriter writer) throws IOException {
        // Parses the whole buffered report text, and the parser is closed by try-with-resources.
        try(JsonParser jp = mapper.getFactory().createParser(writer.getBuffer().toString())){
            return mapper.reader().readValue(jp, ValidationReport.class);
        }
    }

    private boolean filterNonRegisteredProductWarning(ValidationMessage message){
        return !"warning.product_not_registered".equals(message.getType());
    }

    private boolean filterInvalidGroupLengthErrors(ValidationMessage message){
        // A substring match on the message text, so any message containing this sentence is
        // dropped, whatever its severity or type.
        return !message
                .getMessage()
                .contains("GroupFieldCharacter attribute group_length is larger than size of contained fields");
    }
}
