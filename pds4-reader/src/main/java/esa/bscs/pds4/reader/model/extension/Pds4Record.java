package esa.bscs.pds4.reader.model.extension;

import esa.bscs.pds4.reader.model.Pds4Class;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a record in a PDS4 label.
 *
 */
public abstract class Pds4Record extends Pds4Class {

    /**
     * Returns the definition of this record.
     * @param type class of the fields in this record.
     * @throws IllegalArgumentException if elements of different types are in this record.
     */
    public <T> List<T> getRecordDefinition(Class<T> type) {
        List<T> definition = new ArrayList<>();
    	
        for (Pds4Class element : searchChildren(Pds4Class.class)) {
            if (type.isAssignableFrom(element.getClass())) {
                definition.add((T) element);
            } else {
                throw new IllegalArgumentException();
            }
        }

        return definition;
    }

}
