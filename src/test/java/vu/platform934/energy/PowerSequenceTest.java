package vu.platform934.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PowerSequenceTest {

	private static PowerSequence seq(int start, Double... values) {
		return new PowerSequence(start, new ArrayList<Double>(Arrays.asList(values)));
	}

	@Test
	public void aggregateCoversBothSequencesFromTheEarlierStart() {
		PowerSequence agg = seq(2, 10.0, 20.0).aggregate(seq(0, 1.0, 2.0, 3.0));
		assertEquals(0, agg.startTime());
		assertEquals(Arrays.asList(1.0, 2.0, 13.0, 20.0), agg.getValues());
		assertEquals(20.0, agg.getValue(3), 0);
		assertEquals(0.0, agg.getValue(4), 0);
	}

	@Test
	public void goodnessIsAverageOverPeak() {
		assertEquals(36.0 / 80.0, seq(0, 1.0, 2.0, 13.0, 20.0).calculateGoodness(), 1e-12);
		assertEquals(1.0, seq(0, 5.0, 5.0).calculateGoodness(), 1e-12);
		assertEquals(1.0, new PowerSequence(0).calculateGoodness(), 0);
	}

	@Test
	public void excessPriceMovesToTheNextPriceEveryFivePeriods() {
		double expected = 5 * 22.00011 * 8 + 23.88349 * 8;
		assertEquals(expected, seq(0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0).calculateExcessPrice(2), 1e-4);
	}

	@Test
	public void flatterPlanIsBetter() {
		PowerSequence flat = seq(0, 5.0, 5.0, 5.0);
		PowerSequence spiky = seq(0, 0.0, 10.0, 5.0);
		assertTrue(flat.betterThan(spiky));
		assertFalse(spiky.betterThan(flat));
		assertTrue(flat.betterThan(seq(0, 7.0, 7.0, 7.0)));
	}
}
