/*
 * Command-line entry point that parses options and builds a Spring context from property and
 * validation configs plus CLI overrides. It then collects XML files from the input directory,
 * analyses each into a Pds4Label and passes them all to the Pds4Validator bean. Outcomes are only
 * logged. The handled paths end through System.exit: 1 for bad arguments, a missing data bundle, a
 * non-directory or no XML files, and 0 after help, version or a completed run.
 */
package esa.bscs.pds4.validate.cli;

import esa.bscs.pds4.reader.Pds4Analyser;
import esa.bscs.pds4.validate.Pds4Validator;
import esa.bscs.pds4.validate.config.ProfilerConfig;
import esa.bscs.pds4.validate.config.PropertyConfig;
import esa.bscs.pds4.validate.config.ValidationConfig;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

public class ValidationCli {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidationCli.class);

    private static void help(String header) {
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.setNewLine("\n");
        helpFormatter.printHelp(
                System.getProperty("app.name") + " -i <input dir> [-d <dictionary-stack-id>] [-D] [-h] [-r] [-v] [-V]",
                header,
                Validation.getOptions(),
                null
        );
    }

    public static void main(String[] args) throws IOException, ParseException {
        StopWatch clock = StopWatch.createStarted();

        Options cliOptions = Validation.getOptions();

        // Installed before the context is built so exceptions escaping main, such as bean creation
        // failures during refresh or an IOException, reach ValidationErrorHandler instead of the
        // default stack trace printout.
        Thread.setDefaultUncaughtExceptionHandler(new ValidationErrorHandler());

        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Read before parsing, so an unreadable version resource stops even --help.
            String version = Validation.version();

            CommandLine commandLine = new DefaultParser().parse(cliOptions, args);

            // Help is checked before version, so -h -v prints only help.
            if (commandLine.hasOption("help")) {
                help(null);
                System.exit(0);
            }

            if (commandLine.hasOption("version")) {
                LOGGER.info(version);
                System.exit(0);
            }
            
            // The dictionary bundle's pom.properties serves as a marker that the data module is on
            // the classpath; without it the run stops with status 1.
            if (ClassLoader.getSystemClassLoader().getResource("META-INF/maven/esa.bscs.pds4-tools.packager/pds4-validate-data/pom.properties") == null) {
                LOGGER.error("Could not load configuration files. Please run ConfigSynchronizer first.");
                System.exit(1);
            }

            if (!commandLine.hasOption("input")) {
                // Thrown rather than exiting so the catch below prints usage with this message as
                // its header and exits with 1.
                throw new ParseException("Missing required options: i");
            }

            Map<String, Object> cliProperties = new HashMap<>();

            // Both overrides are plain strings keyed by config property names, e.g. -d X sets
            // packager.config.dictionary.stack to X.
            if (commandLine.hasOption("dictionary-stack-id")) {
                String dictionaryStackId = commandLine.getOptionValue("dictionary-stack-id");
                LOGGER.warn("Product validation configuration overridden to use dictionary stack {}", dictionaryStackId);
                cliProperties.put("packager.config.dictionary.stack", dictionaryStackId);
            }

            if (commandLine.hasOption("disable-data-check")) {
                cliProperties.put("pds4-validate.check.data", "false");
            }

            List<Class<?>> configurationClasses = new ArrayList<>();
            configurationClasses.add(PropertyConfig.class);
            configurationClasses.add(ValidationConfig.class);

            if (commandLine.hasOption("verbose")) {
                configurationClasses.add(ProfilerConfig.class);
            }

            // Added before refresh so configuration beans can resolve these keys; addLast ranks
            // the map below sources already present, such as JVM system properties.
            context.getEnvironment().getPropertySources().addLast(
                    new MapPropertySource("cliProperties", cliProperties)
            );

            context.register(configurationClasses.toArray(new Class<?>[0]));
            // Beans are created here; creation failures propagate out of main to the uncaught
            // exception handler.
            context.refresh();

            File input = new File(commandLine.getOptionValue("input")).getCanonicalFile();
            if (!input.isDirectory()) {
                LOGGER.error("Input directory {} is not a directory.", input.getAbsolutePath());
                System.exit(1);
            }


            List<URL> labels = new ArrayList<>();
            // Extension matching is exact, so a.xml and b.XML are kept but c.Xml is not; -r
            // decides whether subdirectories are searched.
            for (File file : FileUtils.listFiles(input, new String[] {"xml", "XML"}, commandLine.hasOption("recursive"))) {
                labels.add(file.toURI().toURL());
            }

            if (labels.isEmpty()) {
                LOGGER.error("Input directory {} contains no PDS4 products.", input.getAbsolutePath());
                System.exit(1);
            }

            Pds4Analyser analyser = context.getBean(Pds4Analyser.class);
            Pds4Validator validator = context.getBean(Pds4Validator.class);

            LOGGER.info(version);
            LOGGER.info("Validating {} PDS4 products found in {}", labels.size(), input.getAbsolutePath());
            // Every label is analysed before validation starts, so the whole list goes to the
            // validator in one call.
            List<ValidationMessage> messages = validator.validate(labels.stream()
                    .map(analyser::analyse)
                    .collect(Collectors.toList())
            );
            if (messages.isEmpty()) {
                LOGGER.info("PDS4 products in {} passed validation", input.getAbsolutePath());
            } else {
                LOGGER.error("PDS4 products in {} raised {} validation issues.", input.getAbsolutePath(), messages.size());
            }

            LOGGER.info("Validation took {}", clock);

            // Reached after both the passed and the issues branch, so the exit status does not
            // reflect validation issues.
            System.exit(0);
        } catch (ParseException e) {
            help(e.getMessage());
            System.exit(1);
        }
    }
}
