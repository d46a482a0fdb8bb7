/*
 * Declares the single entry point that turns a list of analysed PDS4 labels into validation
 * messages.
 */
package esa.bscs.pds4.validate;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.List;

/**
 * Interface that validates PDS4 labels.
 *
 */
public interface Pds4Validator {

    List<ValidationMessage> validate(List<Pds4Label> inputs);
}
