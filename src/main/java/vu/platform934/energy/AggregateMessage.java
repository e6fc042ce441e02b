/*
 * Serializable message carrying an aggregate power plan, a suggested plan and a time value;
 * package-private fields let same-package code read them directly.
 */
package vu.platform934.energy;

import java.io.Serializable;

import vu.platform934.emulation.Message;

public class AggregateMessage extends Message implements Serializable {
	private static final long serialVersionUID = -3344550544851712326L;
	PowerSequence aggregatePlan;
	PowerSequence suggestedPlan;

	int currentTime;

	public AggregateMessage(PowerSequence aggregate, PowerSequence suggested, int time) {
		super(null,null,false);
		this.aggregatePlan=aggregate;
		this.suggestedPlan=suggested;
		this.currentTime = time;
	}
}
