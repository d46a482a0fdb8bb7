package esa.bscs.pds4.reader.model.extension;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Block;
import esa.bscs.pds4.reader.model.Pds4Class;
import esa.bscs.pds4.reader.model.Pds4Label;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * {@link Pds4Class} that represents a file in a PDS4 label. This class provides a method to resolve the URL of that
 * file.
 *
 */
public class Pds4File extends Pds4Class {

    /**
     * Returns the location of the file described by this class. It resolves the file location based on the location of
     * the label and the {@code file_name} attribute.<p>
     * For example, if the {@code file_name} element is {@code MP.fits} and it is part of the document
     * {@code file://pds4/mss-master/00110/0100/R_RANG/MP.xml}, the method will return
     * {@code file://pds4/mss-master/00110/0100/R_RANG/MP.fits}.
     * @return The {@code URL} of the {@link Pds4File}.
     * @throws IllegalArgumentException if the file URL cannot be created.
     */
    public URL resolveLocation() {
    	try {
        	URL labelLocation = getPds4Label().getLabelLocation();
            String fileName = searchValue(Dictionary.PDS.uri(), "file_name", String.class);
            if (fileName == null || leavesLabelDirectory(fileName)) {
                throw new IllegalArgumentException("Invalid file_name: " + fileName);
            }
            String urlLabelFile = labelLocation.getFile();
            String urlDataFile = (urlLabelFile.contains("/") ?
                    urlLabelFile.substring(0, urlLabelFile.lastIndexOf('/') + 1) : "").concat(fileName);
            return new URL(labelLocation.toExternalForm().replace(urlLabelFile, urlDataFile));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean leavesLabelDirectory(String fileName) {
        String decoded = fileName;
        try {
            decoded = URLDecoder.decode(fileName, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            decoded = fileName;
        }
        for (String candidate : new String[] {fileName, decoded}) {
            for (String segment : candidate.split("[/\\\\]")) {
                if ("..".equals(segment.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Pds4Label getPds4Label() {
        Pds4Block block = getParent();
        while (block.getParent() != null) {
            block = block.getParent();
        }
        return (Pds4Label) block;
    }

}
