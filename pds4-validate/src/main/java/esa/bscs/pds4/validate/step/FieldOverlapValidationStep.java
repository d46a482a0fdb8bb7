/*
 * Finds fields whose byte ranges overlap inside one record. For each label, every character record
 * and every binary record under the root class has its matching field children collected, sorted
 * by field_location and compared with the next field. Each overlapping neighbour pair yields one
 * ERROR message carrying the two field_number values. Character and binary records are handled in
 * separate loops, so fields are only compared with fields of the same record.
 */
package esa.bscs.pds4.validate.step;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Entry;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.model.extension.Pds4FieldBinary;
import esa.bscs.pds4.reader.model.extension.Pds4FieldCharacter;
import esa.bscs.pds4.reader.model.extension.Pds4RecordBinary;
import esa.bscs.pds4.reader.model.extension.Pds4RecordCharacter;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class FieldOverlapValidationStep implements ValidationStep {

    @Autowired(required=true)
    private MessageSource messageSource;

    @Override
    public List<ValidationMessage> validate(List<Pds4Label> labels) {

        List<ValidationMessage> messages = new ArrayList<>();

        for(Pds4Label label : labels){
            for(Pds4RecordCharacter recordCharacter : label.getRootClass().searchEntries(Pds4RecordCharacter.class)) {
                // check sorts its list in place, so each record's fields are put in a new list of
                // their own first.
                List<Pds4Entry> fields = new ArrayList<>(recordCharacter.searchChildren(Pds4FieldCharacter.class));
                messages.addAll(check(label, fields));
            }
            for(Pds4RecordBinary recordBinary : label.getRootClass().searchEntries(Pds4RecordBinary.class)){
                List<Pds4Entry> fields = new ArrayList<>(recordBinary.searchChildren(Pds4FieldBinary.class));
                messages.addAll(check(label, fields));
            }
        }
        return messages;
    }

    private List<ValidationMessage> check(Pds4Label label, List<Pds4Entry> entries){
        List<ValidationMessage> messages = new ArrayList<>();

        // Orders fields by ascending start position, so only neighbours need comparing afterwards.
        Comparator<Pds4Entry> byFieldLocation = (f1, f2) ->
                f1.searchValue(Dictionary.PDS.uri(), "field_location", Integer.class) -
                        f2.searchValue(Dictionary.PDS.uri(), "field_location", Integer.class);
        entries.sort(byFieldLocation);
        // Stops at size minus one so that i + 1 stays in range; a record with zero or one field
        // yields no message.
        for(int i=0; i < entries.size() - 1; i++){
            // Last occupied position, inclusive: location 1 with length 4 ends at 4, so a next
            // field starting at 4 overlaps and one starting at 5 does not.
            int currentEnd = entries.get(i).searchValue(Dictionary.PDS.uri(), "field_location", Integer.class) +
                    entries.get(i).searchValue(Dictionary.PDS.uri(), "field_length", Integer.class) - 1;
            int nextStart = entries.get(i + 1).searchValue(Dictionary.PDS.uri(), "field_location", Integer.class);
            if(currentEnd >= nextStart){
                Integer field1 = entries.get(i).searchValue(Dictionary.PDS.uri(), "field_number", Integer.class);
                Integer field2 = entries.get(i + 1).searchValue(Dictionary.PDS.uri(), "field_number", Integer.class);
                ValidationMessage message = new ValidationMessage();

                // The full path of the label file is used here, not just the name after the last
                // '/'.
                message.setLabel(label.getLabelLocation().getFile());
                message.setResource(label.getLabelLocation().getFile());
                message.setSeverity("ERROR");
                message.setType("error.label.fieldOverlap");
                message.setMessage(messageSource.getMessage(message.getType(), new Object[]{field1, field2}, Locale.getDefault()));

                messages.add(message);
            }
        }
        return messages;
    }
}
