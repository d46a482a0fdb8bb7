package esa.bscs.pds4.reader.model.extension;

import java.util.List;

/**
 * Representation of a delimited record in a PDS4 label.
 *
 */
public class Pds4RecordDelimited extends Pds4Record {

    /**
     * Returns the definition of this delimited table.
     */
    public List<Pds4FieldDelimited> getRecordDefinition() {
        return super.getRecordDefinition(Pds4FieldDelimited.class);
    }
}
