/*
 * Unit tests for PowerSequence arithmetic and for the planning step of AggregationNode. seq builds
 * a sequence from a start time and a list of values. The price tests compare results with sums of
 * power times the listed per-period prices. The planning test overrides sendMessage to capture
 * messages instead of sending them, then feeds the aggregator replies as if they came from its
 * ports.
 */
package vu.platform934.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;

public class PowerSequenceTest {

	private static PowerSequence seq(int start, Double... values) {
		return new PowerSequence(start, new ArrayList<Double>(Arrays.asList(values)));
	}

	@Test
	public void aggregateCoversBothSequencesFromTheEarlierStart() {
		// With starts 0 and 2, the values line up as 1, 2, 3 + 10, then 20 alone.
		PowerSequence agg = seq(2, 10.0, 20.0).aggregate(seq(0, 1.0, 2.0, 3.0));
		assertEquals(0, agg.startTime());
		assertEquals(Arrays.asList(1.0, 2.0, 13.0, 20.0), agg.getValues());
		assertEquals(20.0, agg.getValue(3), 0);
		// Past the end, the value is 0.
		assertEquals(0.0, agg.getValue(4), 0);
	}

	@Test
	public void goodnessIsAverageOverPeak() {
		// The average 36/4 = 9 over the peak 20 gives 9/20 = 36/80. An empty sequence counts as 1.
		assertEquals(36.0 / 80.0, seq(0, 1.0, 2.0, 13.0, 20.0).calculateGoodness(), 1e-12);
		assertEquals(1.0, seq(0, 5.0, 5.0).calculateGoodness(), 1e-12);
		assertEquals(1.0, new PowerSequence(0).calculateGoodness(), 0);
	}

	@Test
	public void excessPriceMovesToTheNextPriceEveryFivePeriods() {
		// Every period exceeds 2 by 8. Periods 0 to 4 use the first price and period 5 the second.
		double expected = 5 * 22.00011 * 8 + 23.88349 * 8;
		assertEquals(expected, seq(0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0).calculateExcessPrice(2), 1e-4);
	}

	@Test
	public void pastTheEndOfThePriceTableItsLastPriceHolds() {
		PowerSequence forty = new PowerSequence(0, new ArrayList<Double>(Collections.nCopies(40, 1.0)));
		// 40 periods of 1 form eight blocks of 5, and the eighth block repeats the last price from
		// the seventh.
		double expected = 5 * (22.00011 + 23.88349 + 24.00637 + 25.49737 + 25.88154 + 31.49853 + 31.6761 + 31.6761);
		assertEquals(expected, forty.calculatePrice(), 1e-3);
		// With a threshold of 0 all power counts as excess, so the result equals the full price.
		assertEquals(expected, forty.calculateExcessPrice(0), 1e-3);
	}

	@Test
	public void pricePlanningKeepsThePlanThatMakesTheCheaperAggregate() {
		final ArrayList<Message> sent = new ArrayList<Message>();
		AggregationNode aggregator = new AggregationNode(0) {
			@Override
			public boolean sendMessage(Message m) {
				sent.add(m);
				return true;
			}
		};
		aggregator.receiveAllocateEnergyNodesMessage(new Address(0, 3),
				new ArrayList<Address>(Arrays.asList(new Address(0, 1), new Address(0, 2))), null, false);
		// port 0 (peak 10) has one plan; the first plan of port 1 fills the gap that it leaves, the second is cheaper alone
		reply(aggregator, 0, 10, seq(0, 0.0, 10.0));
		reply(aggregator, 1, 5, seq(0, 10.0, 0.0), seq(0, 3.0, 0.0));
		// The last captured message is the plan sent on. 0,10 plus 10,0 gives the flat 10,10,
		// while 0,10 plus 3,0 would give 3,10.
		PlanMessage toController = (PlanMessage) sent.get(sent.size() - 1);
		assertEquals(Arrays.asList(10.0, 10.0), toController.currentPlan.getValues());
	}

	private static void reply(AggregationNode aggregator, int port, double peak, PowerSequence... plans) {
		// The first plan stands as the current plan; setAddr marks which port of the aggregator
		// the reply came through.
		PlanMessage m = new PlanMessage(new ArrayList<PowerSequence>(Arrays.asList(plans)), plans[0], peak, 1);
		m.setAddr(new Address(0, 0, port));
		aggregator.giveMessage(m);
	}

	@Test
	public void flatterPlanIsBetter() {
		PowerSequence flat = seq(0, 5.0, 5.0, 5.0);
		PowerSequence spiky = seq(0, 0.0, 10.0, 5.0);
		// 5,5,5 has goodness 1, against 5/10 for 0,10,5.
		assertTrue(flat.betterThan(spiky));
		assertFalse(spiky.betterThan(flat));
		// Both sequences are flat, yet the lower 5,5,5 must still win.
		assertTrue(flat.betterThan(seq(0, 7.0, 7.0, 7.0)));
	}
}
