/*
 * Contract for a single check that receives all labels at once and returns the messages it finds.
 */
package esa.bscs.pds4.validate.step;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.List;

public interface ValidationStep {
    List<ValidationMessage> validate(List<Pds4Label> pds4Labels);
}
