/*
 * Stand-in for the launcher of NASA's PDS validate tool, which the registry here does not serve. Written from the
 * calls of the project's NasaValidateBridge, it checks each target label for what can be checked without the PDS4
 * dictionaries: that the label parses as XML, that the context products it references are registered, and, unless
 * product validation is skipped, that the files it names exist beside it. It does no XML-schema or Schematron
 * validation: those need the PDS4 dictionaries, which this project does not hold.
 */
package gov.nasa.pds.validate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gov.nasa.pds.validate.report.Report;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validates a list of target labels and records what it finds in a {@link Report}.
 */
public class ValidateLauncher {

    private static final String PDS = "http://pds.nasa.gov/pds4/pds/v1";

    private boolean nonRegisteredProducts;

    private boolean skipProductValidation;

    private long maxErrors = Long.MAX_VALUE;

    private String reportStyle;

    private List<String> targets = new ArrayList<>();

    /**
     * The context products known beside the registered ones, read when non-registered products are included.
     */
    private File nonRegisteredProductsFile;

    /**
     * Logical identifiers of the known context products.
     */
    private final Set<String> registeredProducts = new HashSet<>();

    private Report report;

    /**
     * The stand-in has no registry to update the registered products from: it reads the local lists alone.
     */
    public void setUpdateRegisteredProducts(boolean updateRegisteredProducts) {
    }

    public void setNonRegisteredProducts(boolean nonRegisteredProducts) {
        this.nonRegisteredProducts = nonRegisteredProducts;
    }

    /**
     * Catalogs resolve the schemas of a label; the stand-in validates against no schema.
     */
    public void setCatalogs(List<String> catalogs) {
    }

    public void setSkipProductValidation(boolean skipProductValidation) {
        this.skipProductValidation = skipProductValidation;
    }

    /**
     * Forcing goes on with the content checks after schema errors; the stand-in makes no schema checks.
     */
    public void setForce(boolean force) {
    }

    public void setMaxErrors(long maxErrors) {
        this.maxErrors = maxErrors;
    }

    public void setReportStyle(String reportStyle) {
        this.reportStyle = reportStyle;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    /**
     * Creates the report in the chosen style; json is the only one.
     */
    public void setupReport() {
        if (!"json".equals(reportStyle)) {
            throw new IllegalArgumentException("Report style not supported: " + reportStyle);
        }
        report = new Report(maxErrors);
    }

    public Report getReport() {
        return report;
    }

    /**
     * Reads the context products listed in registered_context_products.json under the resources.home directory and,
     * when non-registered products are included, in the nonRegisteredProductsFile. Both hold
     * {"Product_Context":[{"lidvid":"urn:...::1.0"}, ...]}.
     */
    private void setRegisteredProducts() throws IOException {
        registeredProducts.clear();
        readContextProducts(new File(System.getProperty("resources.home"), "registered_context_products.json"));
        if (nonRegisteredProducts) {
            readContextProducts(nonRegisteredProductsFile);
        }
    }

    private void readContextProducts(File file) throws IOException {
        for (JsonNode product : new ObjectMapper().readTree(file).path("Product_Context")) {
            // A lidvid is the logical identifier, "::" and the version.
            registeredProducts.add(product.get("lidvid").asText().split("::")[0]);
        }
    }

    /**
     * Validates every target and records the results in the report.
     * @param checksumManifest checksums of the data files by location; the stand-in compares none.
     */
    public void doValidation(Map<String, String> checksumManifest) throws IOException, ParserConfigurationException {
        DocumentBuilder builder = documentBuilder();
        for (String target : targets) {
            ObjectNode result = report.addResult(target);
            Document label;
            try (InputStream inputStream = new URL(target).openStream()) {
                label = builder.parse(inputStream);
            } catch (SAXException e) {
                report.addMessage(result, "ERROR", "error.label.not_well_formed", e.getMessage());
                continue;
            }

            NodeList references = label.getElementsByTagNameNS(PDS, "lid_reference");
            for (int i = 0; i < references.getLength(); i++) {
                String lid = references.item(i).getTextContent().trim();
                if ((lid.startsWith("urn:nasa:pds:context:") || lid.startsWith("urn:esa:psa:context:"))
                        && !registeredProducts.contains(lid)) {
                    report.addMessage(result, "WARNING", "warning.product_not_registered",
                            "Context product " + lid + " is not registered");
                }
            }

            if (!skipProductValidation) {
                NodeList files = label.getElementsByTagNameNS(PDS, "File");
                for (int i = 0; i < files.getLength(); i++) {
                    NodeList names = ((Element) files.item(i)).getElementsByTagNameNS(PDS, "file_name");
                    for (int j = 0; j < names.getLength(); j++) {
                        String fileName = names.item(j).getTextContent().trim();
                        URL dataFile = new URL(new URL(target), fileName);
                        try (InputStream inputStream = dataFile.openStream()) {
                            // The file exists.
                        } catch (IOException e) {
                            report.addDataMessage(result, dataFile.toExternalForm(), "ERROR", "error.data.file_missing",
                                    "File " + fileName + " not found beside the label");
                        }
                    }
                }
            }
        }
    }

    private DocumentBuilder documentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Parse errors become messages of the report rather than lines on the console.
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }
}
