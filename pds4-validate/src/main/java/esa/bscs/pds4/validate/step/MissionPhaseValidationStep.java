/*
 * Checks a label's PSA mission phase identifier and name against the phase that the injected
 * resolver gives for the label's start_date_time. Labels that carry neither value are skipped. For
 * the others, the start time is read from the PDS Time_Coordinates entry and looked up. A label
 * then yields either one undefined-phase error or up to two unexpected-value errors, and all text
 * comes from the MessageSource.
 */
package esa.bscs.pds4.validate.step;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.resolver.MissionPhase;
import esa.bscs.pds4.validate.resolver.MissionPhaseResolver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class MissionPhaseValidationStep implements ValidationStep {

    @Autowired(required=true)
    private MessageSource messageSource;

    @Autowired(required=true)
    private MissionPhaseResolver missionPhaseResolver;

    @Override
    public List<ValidationMessage> validate(List<Pds4Label> labels) {

        List<ValidationMessage> messages = new ArrayList<>();

        //retrieve mission-phase-id and mission-phase-name, get mission-phase by start-time
        for(Pds4Label label : labels) {
            String missionPhaseId = label.getRootClass().searchValue(Dictionary.PSA.uri(), "mission_phase_identifier", String.class);
            String missionPhaseName = label.getRootClass().searchValue(Dictionary.PSA.uri(), "mission_phase_name", String.class);

            // Only labels that declare at least one of the two values are checked, so a label with
            // no phase information produces no message.
            if(missionPhaseId == null && missionPhaseName == null){
                continue;
            }

            // Time_Coordinates is looked up under the root class and its start_date_time is read
            // as a LocalDateTime.
            LocalDateTime startTime = label
                    .getRootClass()
                    .searchEntry(Dictionary.PDS.uri(), "Time_Coordinates")
                    .searchValue(Dictionary.PDS.uri(), "start_date_time", LocalDateTime.class);

            // Phases count from their own start (inclusive) up to the next phase's start
            // (exclusive). With phases starting at T1 and T2, a time between them resolves to the
            // first phase, T2 or later to the second, and a time before T1 to null.
            MissionPhase missionPhase = missionPhaseResolver.getMissionPhaseFor(startTime);

            // With no matching phase, the only message argument is the start time's text from
            // toString.
            if(missionPhase == null){
                ValidationMessage message = new ValidationMessage();
                message.setLabel(label.getLabelLocation().getFile());
                message.setResource(label.getLabelLocation().getFile());
                message.setSeverity("ERROR");
                message.setType("error.label.undefinedMissionPhase");
                message.setMessage(messageSource.getMessage(message.getType(), new Object[]{startTime.toString()}, Locale.getDefault()));
                messages.add(message);
            }
            // The identifier and name are compared separately, so one label can produce two
            // messages. A value the label does not carry is not compared.
            if(missionPhase != null && missionPhaseId != null && !missionPhaseId.equals(missionPhase.getPhaseId())){
                ValidationMessage message = new ValidationMessage();
                message.setLabel(label.getLabelLocation().getFile());
                message.setResource(label.getLabelLocation().getFile());
                message.setSeverity("ERROR");
                message.setType("error.label.unexpectedValue");
                // Arguments are the attribute name, the value found in the label and the value the
                // resolved phase defines.
                message.setMessage(messageSource.getMessage(message.getType(), new Object[]{
                        "mission_phase_identifier", missionPhaseId, missionPhase.getPhaseId()
                }, Locale.getDefault()));
                messages.add(message);
            }
            // Same comparison for the name; equals is case-sensitive, so a name that differs only
            // in letter case is still reported.
            if(missionPhase != null && missionPhaseName != null && !missionPhaseName.equals(missionPhase.getPhaseName())){
                ValidationMessage message = new ValidationMessage();
                message.setLabel(label.getLabelLocation().getFile());
                message.setResource(label.getLabelLocation().getFile());
                message.setSeverity("ERROR");
                message.setType("error.label.unexpectedValue");
                message.setMessage(messageSource.getMessage(message.getType(), new Object[]{
                        "mission_phase_name", missionPhaseName, missionPhase.getPhaseName()
                }, Locale.getDefault()));
                messages.add(message);
            }
        }

        // One list for all labels, in label order.
        return  messages;
    }
}
