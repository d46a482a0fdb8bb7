package esa.bscs.pds4.reader.model.extension;

import java.util.List;

/**
 * Representation of a binary record in a PDS4 label.
 *
 */
public class Pds4RecordBinary extends Pds4Record {

    /**
     * Returns the definition of this binary table.
     */
    public List<Pds4FieldBinary> getRecordDefinition() {
        return super.getRecordDefinition(Pds4FieldBinary.class);
    }
}
