/*
 * Builds the Apache Commons CLI option set that PackagerCli parses, and the version line it
 * prints. No option is marked required at parse time, so PackagerCli itself checks for input and
 * output after handling help and version. The version line is made from the Maven pom.properties
 * of five modules found on the system class path. Any module that is absent shows as "N/A" rather
 * than failing.
 */
package esa.bscs.pds4.packager.cli;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Packager CLI options, helper methods, ...
 * 
 */
class Packager {

    // Never instantiated
    private Packager() {
    }

    /**
     * Builds a fresh Options object on every call, and PackagerCli calls it both to parse
     * arguments and to print help. The short names are case-sensitive, so "-v" is version and "-V"
     * is verbose. Only input, output and dictionary-stack-id take a value.
     */
    protected static Options getOptions() {

        Option input = Option.builder("i").longOpt("input").argName("directory path")
                .desc("Directory that contains the PDS4 products to package").hasArg(true).required(false).build();

        Option output = Option.builder("o").longOpt("output").argName("directory path")
                .desc("Directory where the delivery package will be generated").hasArg(true).required(false).build();

        Option definition = Option.builder("d").longOpt("dictionary-stack-id").argName("dictionary stack id")
                .desc("Validate products using this dictionary stack id").hasArg(true).required(false).build();

        // The flag options carry no description, so the help listing shows only their short and
        // long names.
        Option local = Option.builder("l").longOpt("local").hasArg(false).build();

        Option recursive = Option.builder("r").longOpt("recursive").hasArg(false).build();

        Option skipValidation = Option.builder("s").longOpt("skip-validation").hasArg(false).build();

        Option verbose = Option.builder("V").longOpt("verbose").hasArg(false).build();

        Option help = Option.builder("h").longOpt("help").hasArg(false).build();

        Option version = Option.builder("v").longOpt("version").hasArg(false).build();

        Options options = new Options();

        options.addOption(input);
        options.addOption(output);
        options.addOption(definition);
        options.addOption(local);
        options.addOption(recursive);
        options.addOption(skipValidation);
        options.addOption(verbose);
        options.addOption(help);
        options.addOption(version);

        return options;
    }

    /**
     * Returns one line naming the version of each module. Loading can fail with an IOException,
     * but a missing resource cannot.
     */
    protected static String version() throws IOException {
        Properties packagerProperties = new Properties();
        Properties packagerClassifierProperties = new Properties();
        Properties packagerValidateProperties = new Properties();
        Properties validateProperties = new Properties();
        Properties validateDataProperties = new Properties();

        // getResourceAsStream returns null for a module that is not on the class path. The null
        // checks below skip loading it, and try-with-resources skips closing a null resource.
        InputStream packagerPropertiesInputStream = ClassLoader.getSystemClassLoader()
                .getResourceAsStream("META-INF/maven/esa.bscs.pds4/pds4-packager/pom.properties");
        InputStream packagerClassifierPropertiesInputStream = ClassLoader.getSystemClassLoader()
                .getResourceAsStream("META-INF/maven/esa.bscs.pds4/pds4-packager-classifiers/pom.properties");
        InputStream packagerValidatePropertiesInputStream = ClassLoader.getSystemClassLoader()
                .getResourceAsStream("META-INF/maven/esa.bscs.pds4/pds4-validate/pom.properties");
        InputStream validatePropertiesInputStream = ClassLoader
                .getSystemResourceAsStream("META-INF/maven/gov.nasa.pds/validate/pom.properties");
        InputStream validateDataPropertiesInputStream = ClassLoader.getSystemClassLoader().getResourceAsStream(
                "META-INF/maven/esa.bscs.pds4-tools.packager/pds4-validate-data/pom.properties");

        // The streams are closed once loaded, or when one of them fails to load.
        try (packagerPropertiesInputStream; packagerClassifierPropertiesInputStream; packagerValidatePropertiesInputStream;
                validatePropertiesInputStream; validateDataPropertiesInputStream) {
            if (packagerPropertiesInputStream != null) {
                packagerProperties.load(packagerPropertiesInputStream);
            }
            if (packagerClassifierPropertiesInputStream != null) {
                packagerClassifierProperties.load(packagerClassifierPropertiesInputStream);
            }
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

        // getOrDefault falls back to "N/A" when a module's properties were never loaded. If the
        // app.name system property is unset, string concatenation puts the word "null" at the
        // start of the line.
        return (System.getProperty("app.name") + " modules: PDS4 packager: " + packagerProperties.getOrDefault("version", "N/A")
                + " - PDS4 classifiers: " + packagerClassifierProperties.getOrDefault("version", "N/A") + " - PDS4 validate: "
                + packagerValidateProperties.getOrDefault("version", "N/A") + " - PDS4 dictionary bundle: "
                + validateDataProperties.getOrDefault("version", "N/A") + " - NASA validate: "
                + validateProperties.getOrDefault("version", "N/A"));
    }
}
