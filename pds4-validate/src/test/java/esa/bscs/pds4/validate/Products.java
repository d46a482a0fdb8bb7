package esa.bscs.pds4.validate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Copies the test product, label and data file, into a directory, with changes to its label.
 */
final class Products {

    private Products() {
    }

    /**
     * Writes the label under the given name, each "from" replaced by the "to" that follows it, and its data file.
     * @return the label file.
     */
    static Path copy(Path dir, String labelName, String... replacements) throws IOException {
        String label = new String(read("mag_cal_sc_20250101.xml"));
        for (int i = 0; i < replacements.length; i += 2) {
            label = label.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(dir.resolve("mag_cal_sc_20250101.tab"), read("mag_cal_sc_20250101.tab"));
        return Files.writeString(dir.resolve(labelName), label);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream inputStream = Products.class.getResourceAsStream("/products/" + name)) {
            return inputStream.readAllBytes();
        }
    }
}
