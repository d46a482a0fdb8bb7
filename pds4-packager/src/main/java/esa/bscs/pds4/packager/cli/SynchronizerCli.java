/*
 * Refreshes the local configuration by downloading the classifier and dictionary jars named in
 * synchronizer.properties into the etc directory under app.home. It first reads the installed
 * packager version and the version inside each remote jar for logging. Only after both remote
 * reads succeed does it empty etc and copy the two jars into it. Every path ends in System.exit,
 * with 0 only after both copies finish.
 */
package esa.bscs.pds4.packager.cli;

import esa.bscs.pds4.validate.exception.TechnicalErrorHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizerCli {

    // Slf4j logger for this class
    private final static Logger LOGGER = LoggerFactory.getLogger(SynchronizerCli.class);

    public static void main(String[] args) {
        Thread.setDefaultUncaughtExceptionHandler(new TechnicalErrorHandler());
        try {
            String appHome = System.getProperty("app.home");
            // Without app.home there is no place to store the jars, so the program stops before
            // any network access.
            if (appHome == null || appHome.length() == 0) {
                LOGGER.error("Could not detect application directory");
                System.exit(1);
            }
            File etc = new File(appHome, "etc");
            Properties packagerProperties = new Properties();
            try (InputStream packagerPropertiesInputStream = ClassLoader.getSystemClassLoader()
                    .getResourceAsStream("META-INF/maven/esa.bscs.pds4/pds4-packager/pom.properties")) {
                packagerProperties.load(packagerPropertiesInputStream);
            }
            LOGGER.info("Packager {} installed at {}", packagerProperties.getProperty("version"),
                    System.getProperty("app.home"));
            Properties synchronizerProperties = new Properties();
            try (InputStream synchronizerPropertiesInputStream = ClassLoader.getSystemClassLoader()
                    .getResourceAsStream("synchronizer.properties")) {
                synchronizerProperties.load(synchronizerPropertiesInputStream);
            }
            URL packagerConfigUrl = new URL(
                    synchronizerProperties.get("packager.config.classifiers.url").toString());
            URL validateConfigUrl = new URL(
                    synchronizerProperties.get("validate.config.dictionaries.url").toString());
            Properties remoteClassifierProperties = new Properties();
            Properties remoteDictionaryProperties = new Properties();
            // The "jar:" URL form with "!/" opens an entry inside the remote archive, here its
            // pom.properties, so the version can be read. These reads happen before etc is
            // cleaned, so a failure here leaves the existing configuration untouched.
            remoteClassifierProperties
                    .load(new URL("jar:" + packagerConfigUrl.toExternalForm()
                            + "!/META-INF/maven/esa.bscs.pds4/pds4-packager-classifiers/pom.properties").openStream());
            remoteDictionaryProperties
                    .load(new URL("jar:" + validateConfigUrl.toExternalForm()
                            + "!/META-INF/maven/esa.bscs.pds4-tools.packager/pds4-validate-data/pom.properties")
                                    .openStream());
            // cleanDirectory deletes everything in etc, not only earlier jars. mkdir then creates
            // etc if it did not exist and does nothing if it already does.
            if (etc.isDirectory()) {
                FileUtils.cleanDirectory(etc);
            }
            etc.mkdir();
            // The local file name is the last path segment of each URL. For example, a path of
            // "/repo/a/classifiers-1.2.jar" splits into "", "repo", "a", "classifiers-1.2.jar",
            // and the last element is the name used.
            String[] packagerConfigFileElements = packagerConfigUrl.getFile().split("/");
            String[] validateConfigFileElements = validateConfigUrl.getFile().split("/");
            LOGGER.info("Retrieving packager classifiers {} from {}", remoteClassifierProperties.getProperty("version"),
                    packagerConfigUrl);
            FileUtils.copyURLToFile(packagerConfigUrl,
                    new File(etc, packagerConfigFileElements[packagerConfigFileElements.length - 1]));
            LOGGER.info("Retrieving validate configuration {} from {}",
                    remoteDictionaryProperties.getProperty("version"), validateConfigUrl);
            FileUtils.copyURLToFile(validateConfigUrl,
                    new File(etc, validateConfigFileElements[validateConfigFileElements.length - 1]));
            LOGGER.info("Configuration update complete");
            System.exit(0);
        } catch (MalformedURLException e) {
            LOGGER.error("Could not retrieve configuration from remote server");
            System.exit(1);
        } catch (IOException e) {
            LOGGER.error("A problem arose while reading configuration", e);
            System.exit(1);
        }
    }
}
