/*
 * Adapts the bridge to the step contract: the bridge validates each label in turn, and all
 * returned messages are flattened into one list in label order.
 */
package esa.bscs.pds4.validate.step;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class NasaValidationStep implements ValidationStep {

    @Autowired(required=true)
    private NasaValidateBridge nasaValidateBridge;

    @Override
    public List<ValidationMessage> validate(List<Pds4Label> labels) {
        return labels.stream()
                .flatMap(nasaValidateBridge)
                .collect(Collectors.toList());
    }
}
