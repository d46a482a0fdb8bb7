package esa.bscs.pds4.validate.resolver;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

/**
 * Class that takes the definition of mission phases and offers a convenient way
 * to get a mission phase for a given date.
 *
 */
public class MissionPhaseResolver {

    private final List<MissionPhase> missionPhases;

    /**
     * Sorts the given list in place by phase start, so the caller's list is reordered and must be
     * mutable.
     */
    public MissionPhaseResolver(List<MissionPhase> missionPhases){
        this.missionPhases = missionPhases;
        this.missionPhases.sort(new MissionPhaseSorter());
    }

    /**
     * Returns the MissionPhase covering the given date with [)-logic.
     * A date after the start of the last phase belongs to the last phase.
     *
     * @param date the date to be checked
     * @return the MissionPhase valid for the given date, or null if the date is before the start of the first phase
     * @throws IllegalArgumentException if the given date is null
     */
    public MissionPhase getMissionPhaseFor(LocalDateTime date){
        if(date == null){
            throw new IllegalArgumentException();
        }
        // Phases are in start order, so phase i covers the span from its start up to the next
        // phase's start. With phases starting at T1 and T2, a date equal to T2 falls in the second
        // phase.
        for(int i=0; i < missionPhases.size(); i++) {
            //if specified date is the start date of the phase
            if(missionPhases.get(i).getPhaseStart().isEqual(date)){
                return missionPhases.get(i);
            }
            //if specified date is after the start date of the last phase
            if(i == (missionPhases.size() - 1) && missionPhases.get(i).getPhaseStart().isBefore(date)){
                // This check must stay before the next one, which reads phase i + 1 and would run
                // past the end of the list for the last phase.
                return missionPhases.get(i);
            }
            //if specified date is after the start date of the phase and before the start date of the next phase
            if(missionPhases.get(i).getPhaseStart().isBefore(date) &&
                    missionPhases.get(i + 1).getPhaseStart().isAfter(date)){
                return missionPhases.get(i);
            }
        }
        // Reached when the date is before the first start, or when the list is empty.
        return null;
    }

    /**
     * Helper class that sorts MissionPhases with regard to their start date.
     */
    private final class MissionPhaseSorter implements Comparator<MissionPhase> {

        /**
         * Orders by start only. Phases with equal starts compare equal and keep their input order,
         * since List.sort is stable.
         */
        @Override
        public int compare(MissionPhase m1, MissionPhase m2) {
            if(m1.getPhaseStart().isBefore(m2.getPhaseStart())){
                return -1;
            }
            if(m1.getPhaseStart().isEqual(m2.getPhaseStart())){
                return 0;
            }
            return 1;
        }
    }
}
