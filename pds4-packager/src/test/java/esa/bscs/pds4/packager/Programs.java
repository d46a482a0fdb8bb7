package esa.bscs.pds4.packager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the command-line programs as they are run: each in a JVM of its own, so that System.exit ends that JVM alone.
 */
final class Programs {

    static final String CLASS_PATH = System.getProperty("java.class.path");

    private Programs() {
    }

    /**
     * Runs the main class with the given JVM options and arguments, checks its exit status and returns what it printed.
     */
    static String run(int expectedStatus, List<String> jvmOptions, Class<?> mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(jvmOptions);
        command.add(mainClass.getName());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(expectedStatus, process.waitFor(), output);
        return output;
    }
}
