/*
 * Command-line entry point that turns parsed options into a Spring context and packages the PDS4
 * label files found in an input directory. Help, version and a check for synchronized
 * configuration are handled first, and each ends the process. Option values become Spring
 * properties, and the chosen configuration classes are registered before the context is refreshed.
 * The input and output directories are then checked, XML files are collected, and the Packager
 * bean builds a delivery that is moved into the output directory. Every path ends in System.exit,
 * and exceptions not caught here go to PackagerErrorHandler.
 */
package esa.bscs.pds4.packager.cli;

import esa.bscs.pds4.packager.config.BaseConfig;
import esa.bscs.pds4.packager.config.DummyValidationConfig;
import esa.bscs.pds4.packager.config.ProfilerConfig;
import esa.bscs.pds4.packager.config.PropertyConfig;
import esa.bscs.pds4.validate.config.ValidationConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Command line interface to the packager.
 * 
 */
public class PackagerCli {

    // Slf4j logger for this class
    private final static Logger LOGGER = LoggerFactory.getLogger(PackagerCli.class);

    /**
     * Checks for the classifier and dictionary pom.properties on the system class path. These are
     * the same resource paths that SynchronizerCli reads from the remote jars, and both must be
     * present.
     */
    private static boolean remoteJarsDownloaded() {
        boolean classifiersAvailable = ClassLoader.getSystemClassLoader()
                .getResource("META-INF/maven/esa.bscs.pds4/pds4-packager-classifiers/pom.properties") != null;
        boolean dictionariesAvailable = ClassLoader.getSystemClassLoader()
                .getResource("META-INF/maven/esa.bscs.pds4-tools.packager/pds4-validate-data/pom.properties") != null;
        return classifiersAvailable && dictionariesAvailable;
    }

    private static void help(String header) {
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.setNewLine("\n");
        helpFormatter.printHelp(
                System.getProperty("app.name") + " -i <input dir> -o <output dir> [-d] [-h] [-l] [-r] [-s] [-v] [-V]", header,
                Packager.getOptions(), null);
    }

    public static void main(String[] args) {

        Thread.setDefaultUncaughtExceptionHandler(new PackagerErrorHandler());

        StopWatch clock = StopWatch.createStarted();
        Options cliOptions = Packager.getOptions();

        try {
            try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
                String version = Packager.version();
                CommandLine commandLine = new DefaultParser().parse(cliOptions, args);

                // Running with no arguments at all also prints help and exits with 0, before the
                // configuration check, so help works even on an unsynchronized install.
                if (commandLine.hasOption("help") || commandLine.getOptions().length == 0) {
                    help(null);
                    System.exit(0);
                }
                if (commandLine.hasOption("version")) {
                    LOGGER.info(version);
                    System.exit(0);
                }
                if (!remoteJarsDownloaded()) {
                    LOGGER.error("Could not load packager configuration files. Please run ConfigSynchronizer first.");
                    System.exit(1);
                }
                // Input and output are checked by hand because neither option is required when
                // parsing. The ParseException is caught below, which prints help with this message
                // and exits with 1.
                if (!commandLine.hasOption("input") || !commandLine.hasOption("output")) {
                    throw new ParseException("Missing required options: i, o");
                }

                // With -s, DummyValidationConfig is registered in place of ValidationConfig.
                Class<?> validationConfig = commandLine.hasOption("skip-validation") ? DummyValidationConfig.class
                        : ValidationConfig.class;
                if (commandLine.hasOption("skip-validation")) {
                    LOGGER.warn("PDS4 product validation disabled.");
                }

                Map<String, Object> cliProperties = new HashMap<>();
                if (commandLine.hasOption("local")) {
                    cliProperties.put("packager.config.naming.style", "psa");
                } else {
                    cliProperties.put("packager.config.naming.style", "bscs");
                }

                if (commandLine.hasOption("dictionary-stack-id")) {
                    String dictionaryStackId = commandLine.getOptionValue("dictionary-stack-id");
                    LOGGER.warn("Product validation configuration overridden to use dictionary stack {}", dictionaryStackId);
                    cliProperties.put("packager.config.dictionary.stack", dictionaryStackId);
                }

                // addLast gives these values the lowest precedence, so a system property or
                // environment variable with the same name overrides them. They must be added
                // before refresh so that the configuration classes see them.
                context.getEnvironment().getPropertySources().addLast(new MapPropertySource("cliProperties", cliProperties));
                context.register(BaseConfig.class, PropertyConfig.class, validationConfig);

                if (commandLine.hasOption("verbose")) {
                    context.register(ProfilerConfig.class);
                }

                // Beans are created here, before the directories are checked. An unknown
                // dictionary stack id therefore fails at this point and reaches the default error
                // handler.
                context.refresh();

                File input = new File(commandLine.getOptionValue("input")).getCanonicalFile();
                File output = new File(commandLine.getOptionValue("output")).getCanonicalFile();

                if (!input.isDirectory()) {
                    LOGGER.error("Input directory {} is not a directory.", input.getAbsolutePath());
                    System.exit(1);
                }

                if (!output.isDirectory()) {
                    LOGGER.error("Output directory {} is not a directory.", output.getAbsolutePath());
                    System.exit(1);
                }

                // Extension matching is case-sensitive, so only files ending in ".xml" or ".XML"
                // are collected. Without -r only the top level of the input directory is searched.
                List<File> labelFiles = new ArrayList<>(FileUtils.listFiles(input, new String[] { "xml", "XML" },
                        commandLine.hasOption("recursive")));

                if (labelFiles.isEmpty()) {
                    LOGGER.error("Input directory {} contains no PDS4 products.", input.getAbsolutePath());
                    System.exit(1);
                }

                esa.bscs.pds4.packager.Packager packager = context.getBean(esa.bscs.pds4.packager.Packager.class);

                LOGGER.info(version);
                LOGGER.info("Packaging {} PDS4 products found in {}", labelFiles.size(), input.getAbsolutePath());

                File delivery = packager.pack(labelFiles);

                // The delivery is moved under its own name into the output directory. Commons IO
                // moveFile throws an IOException if that file already exists, which leads to exit
                // code 1.
                FileUtils.moveFile(delivery, new File(output, delivery.getName()));

                // The clock has run since the start of main, so the time includes context start-up
                // as well as packaging.
                LOGGER.info("Delivery package {} built in {}", delivery.getName(), clock);

                System.exit(0);
            }
        } catch (ParseException e) {
            // The exception message is shown as the help header, above the usage line.
            help(e.getMessage());
            System.exit(1);
        } catch (IOException e) {
            LOGGER.error("Could not package products: {}", e.getMessage());
            System.exit(1);
        }
    }
}
