package esa.bscs.pds4.validate.step;

import java.util.List;

/**
 * Class that wraps a list of ValidationSteps.
 * Multiple ValidationSteps can be wrapped to logically belong together and give
 * access to the encapsulated steps.
 *
 */
public class ValidationGroup {
    /**
     * The list is held as given, so changes made by the caller or through getSteps are shared.
     */
    private List<ValidationStep> steps;

    public ValidationGroup(List<ValidationStep> steps){
        this.steps = steps;
    }

    public List<ValidationStep> getSteps(){
        return steps;
    }
}
