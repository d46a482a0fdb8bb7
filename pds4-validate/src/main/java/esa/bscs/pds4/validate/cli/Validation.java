/*
 * Supplies the CLI's option set and a version line. getOptions builds a fresh Options on each
 * call, and that set is used both for parsing and for help text. version reads the Maven
 * pom.properties of this tool, the dictionary bundle and NASA validate through the system class
 * loader, and joins their versions into one line.
 */
package esa.bscs.pds4.validate.cli;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

class Validation {

    private Validation() {
    }

    /**
     * Input is declared optional so -h and -v can run without it; ValidationCli.main checks for it
     * itself after those two options are handled.
     */
    protected static final Options getOptions() {
        Option input = Option.builder("i").longOpt("input")
                .argName("directory path")
                .desc("Directory that contains the PDS4 products to validate")
                .hasArg(true)
                .required(false)
                .build();

        Option dataCheck = Option.builder("D").longOpt("disable-data-check")
                .argName("disable data check")
                .desc("Do not check if product data is consistent with product definition")
                .hasArg(false)
                .required(false)
                .build();

        Option definition = Option.builder("d").longOpt("dictionary-stack-id")
                .argName("dictionary stack id")
                .desc("Validate products using this dictionary stack id")
                .hasArg(true)
                .required(false)
                .build();

        // The last four options carry no argName or description, so help shows only their flags.
        Option recursive = Option.builder("r").longOpt("recursive")
                .hasArg(false)
                .build();

        Option verbose = Option.builder("V").longOpt("verbose")
                .hasArg(false)
                .build();

        Option help = Option.builder("h").longOpt("help")
                .hasArg(false)
                .build();

        Option version = Option.builder("v").longOpt("version")
                .hasArg(false)
                .build();

        Options options = new Options();
        options.addOption(input);
        options.addOption(dataCheck);
        options.addOption(definition);
        options.addOption(recursive);
        options.addOption(verbose);
        options.addOption(help);
        options.addOption(version);
        return options;
    }
    
    /**
     * Throws IOException when a resource that was found cannot be read; ValidationCli.main calls
     * this before parsing arguments.
     */
    protected static String version() throws IOException {
        Properties packagerValidateProperties = new Properties();
        Properties validateProperties = new Properties();
        Properties validateDataProperties = new Properties();
    
        // A resource that is not on the classpath yields a null stream, which the
        // try-with-resources below accepts and skips when closing.
        InputStream packagerValidatePropertiesInputStream = ClassLoader.getSystemClassLoader()
            .getResourceAsStream("META-INF/maven/esa.bscs.pds4/pds4-validate/pom.properties");
    
        InputStream validatePropertiesInputStream = ClassLoader.getSystemResourceAsStream(
            "META-INF/maven/gov.nasa.pds/validate/pom.properties");
    
        InputStream validateDataPropertiesInputStream = ClassLoader.getSystemClassLoader()
            .getResourceAsStream("META-INF/maven/esa.bscs.pds4-tools.packager/pds4-validate-data/pom.properties");
    
        // The streams are closed once loaded, or when one of them fails to load.
        try (packagerValidatePropertiesInputStream; validatePropertiesInputStream; validateDataPropertiesInputStream) {
            // Each load is guarded, so a missing jar leaves its Properties empty and its version
            // falls back to N/A.
            if (packagerValidatePropertiesInputStream != null) {
                packagerValidateProperties.load(packagerValidatePropertiesInputStream);
            }
    
            if (validatePropertiesInputStream != null) {
                validateProperties.load(validatePropertiesInputStream);
            }
    
            if (validateDataPropertiesInputStream != null) {
                validateDataProperties.load(validateDataPropertiesInputStream);
            }
        }
        // If app.name is unset, string concatenation prints null, e.g. with no data bundle present
        // the line reads null modules: PDS4 validate: ... - PDS4 dictionary bundle: N/A - NASA
        // validate: ...
        return System.getProperty("app.name")
            + " modules: PDS4 validate: "
            + packagerValidateProperties.getOrDefault("version", "N/A")
            + " - PDS4 dictionary bundle: "
            + validateDataProperties.getOrDefault("version", "N/A")
            + " - NASA validate: "
            + validateProperties.getOrDefault("version", "N/A");
    }
}
