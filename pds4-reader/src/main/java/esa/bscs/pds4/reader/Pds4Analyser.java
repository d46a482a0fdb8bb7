package esa.bscs.pds4.reader;

import esa.bscs.pds4.reader.model.Pds4Label;

import java.net.URL;

/**
 * Interface to be implemented by PDS4 label analysers. Such classes shall implement the necessary logic to map PDS4
 * labels to a Java model, based on the {@link Pds4Block} classes.
 */
public interface Pds4Analyser {

    /**
     * Analyses the label in the given location and returns the corresponding Java model.
     * @param labelLocation URL with the label location
     * @return Java model of the label
     */
    Pds4Label analyse(URL labelLocation);

}
