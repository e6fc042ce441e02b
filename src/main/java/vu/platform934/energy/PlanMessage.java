/*
 * Bundles candidate power sequences, a current sequence, a maximum energy-use value and a time
 * into one serializable message.
 */
package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.emulation.Message;

/**
 *Suggests a plan to implement a given load profile.
 */
public class PlanMessage extends Message implements Serializable {
   public PlanMessage(ArrayList<PowerSequence> possiblePlans, PowerSequence currentPlan,
                      double maxEnergyUse, int time) {

        super(null, null, false);

        // The caller's list is stored by reference, so later changes to it show through this
        // message.
        this.possiblePlans = possiblePlans;
        this.currentPlan = currentPlan;
        this.maxEnergyUse = maxEnergyUse;
        this.currentTime = time;
    }
    private static final long serialVersionUID = 1727089654619301567L;

    /**
     * Fields are package-private, so code in this package reads them directly.
     */
    ArrayList<PowerSequence> possiblePlans;
    PowerSequence currentPlan;
    double maxEnergyUse;
    int currentTime;
}
