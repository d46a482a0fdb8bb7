package esa.bscs.pds4.reader.model.extension;

import java.util.List;

/**
 * Representation of a character record in a PDS4 label.
 *
 */
public class Pds4RecordCharacter extends Pds4Record {

    /**
     * Returns the definition of this character table.
     */
    public List<Pds4FieldCharacter> getRecordDefinition() {
        return super.getRecordDefinition(Pds4FieldCharacter.class);
    }

}
