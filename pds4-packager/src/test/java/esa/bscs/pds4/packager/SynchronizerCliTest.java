/*
 * Serves the two configuration jars found on the test class path from an HTTP server on the
 * loopback address, writes a settings directory that points the synchronizer at it, and runs
 * SynchronizerCli in a child JVM with app.home set. Afterwards the application's etc directory
 * must hold exactly the two downloaded jars, byte for byte, and the older jar placed there
 * beforehand must be gone. Without app.home the program exits with status 1.
 */
package esa.bscs.pds4.packager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import esa.bscs.pds4.packager.cli.SynchronizerCli;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConfigSynchronizer, run as the program runs, against a configuration server on this machine that serves the
 * configuration jars this project builds.
 */
class SynchronizerCliTest {

    @TempDir
    Path dir;

    /**
     * The built configuration jar on the test class path.
     */
    private static Path builtJar(String artifactId) {
        // Takes the first class path entry whose path contains the artifact id and ends in .jar;
        // orElseThrow fails the test when no such jar was built.
        return Arrays.stream(Programs.CLASS_PATH.split(File.pathSeparator))
                .filter(entry -> entry.contains(artifactId) && entry.endsWith(".jar"))
                .map(Path::of).findFirst().orElseThrow();
    }

    @Test
    void replacesTheConfigurationInTheApplicationDirectory() throws Exception {
        Map<String, Path> jars = Map.of(
                "/config/pds4-packager-classifiers.jar", builtJar("pds4-packager-classifiers"),
                "/config/pds4-validate-data.jar", builtJar("pds4-validate-data"));
        // Port 0 lets the system pick a free port, which getAddress reads back to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", exchange -> {
            // The request path is the key of the jars map, so the server answers the two
            // configured URLs.
            byte[] body = Files.readAllBytes(jars.get(exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream outputStream = exchange.getResponseBody()) {
                outputStream.write(body);
            }
        });
        server.start();
        try {
            // The settings the program reads, pointed at the server, and the coordinates the packager's jar carries.
            Path settings = Files.createDirectories(dir.resolve("settings/META-INF/maven/esa.bscs.pds4/pds4-packager"));
            Files.writeString(settings.resolve("pom.properties"), "version=1.0.0\n");
            String url = "http://localhost:" + server.getAddress().getPort() + "/config/";
            Files.writeString(dir.resolve("settings/synchronizer.properties"),
                    "packager.config.classifiers.url=" + url + "pds4-packager-classifiers.jar\n"
                    + "validate.config.dictionaries.url=" + url + "pds4-validate-data.jar\n");
            Path etc = Files.createDirectories(dir.resolve("app/etc"));
            // A jar with an older version in its name, which the run must replace.
            Files.writeString(etc.resolve("pds4-validate-data-0.9.jar"), "earlier configuration");

            // The settings directory comes first on the child's class path, ahead of the test
            // class path.
            String log = Programs.run(0, List.of("-Dapp.home=" + dir.resolve("app"),
                    "-cp", dir.resolve("settings") + File.pathSeparator + Programs.CLASS_PATH), SynchronizerCli.class);

            assertTrue(log.contains("Configuration update complete"), log);
            assertEquals(Set.of("pds4-packager-classifiers.jar", "pds4-validate-data.jar"), Set.of(etc.toFile().list()));
            for (Map.Entry<String, Path> jar : jars.entrySet()) {
                // Stripping the /config/ prefix turns each served path into the file name expected
                // in etc.
                assertArrayEquals(Files.readAllBytes(jar.getValue()),
                        Files.readAllBytes(etc.resolve(jar.getKey().substring("/config/".length()))));
            }
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void needsTheApplicationDirectory() throws Exception {
        String log = Programs.run(1, List.of("-cp", Programs.CLASS_PATH), SynchronizerCli.class);
        assertTrue(log.contains("ERROR Could not detect application directory"), log);
    }
}
