package esa.bscs.pds4.validate.resolver;

import java.time.LocalDateTime;

/**
 * A mission phase, one record of the mission phases table. It starts at phaseStart and lasts until the next phase
 * starts.
 *
 */
public class MissionPhase {

    private LocalDateTime phaseStart;

    private String phaseId;

    private String phaseName;

    /**
     * Folder of the products of this phase.
     */
    private String classificationPath;

    public LocalDateTime getPhaseStart() {
        return phaseStart;
    }

    public void setPhaseStart(LocalDateTime phaseStart) {
        this.phaseStart = phaseStart;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(String phaseId) {
        this.phaseId = phaseId;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public void setClassificationPath(String classificationPath) {
        this.classificationPath = classificationPath;
    }
}
