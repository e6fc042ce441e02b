/*
 * Unit tests that pin down the arithmetic of the analysis classes by feeding each a few
 * hand-picked values and checking exact results. TimeSeries, Chart axis scaling and tick rounding,
 * CollectionOfDoubles, ChartDataSeries merging and the VersionedItemTracker metric are each
 * checked on objects of their own. The tests therefore share no state and can run in any order.
 */
package vu.platform934.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class AnalysisRulesTest {

	@Test
	public void timeSeriesMeasuresIntervalsAndFirstSightings() {
		TimeSeries<String> t = new TimeSeries<String>();
		assertEquals(0, t.averageIntervalLength(), 0);
		// A first sighting returns -1 and opens no interval. Later ones return the time since the
		// item was last seen: a at 0 then 3 gives 3, then 4 gives 1; b at 1 then 7 gives 6.
		assertEquals(-1, t.itemSeenTime("a", 0), 0);
		assertEquals(-1, t.itemSeenTime("b", 1), 0);
		assertEquals(3, t.itemSeenTime("a", 3), 0);
		assertEquals(1, t.itemSeenTime("a", 4), 0);
		assertEquals(6, t.itemSeenTime("b", 7), 0);
		// The intervals 3, 1 and 6 average 10/3. The expected 46/3 is the mean of their squares,
		// (9 + 1 + 36) / 3.
		assertEquals(10.0 / 3, t.averageIntervalLength(), 1e-12);
		assertEquals(46.0 / 3, t.varienceIntervalLength(), 1e-12);
		assertEquals(2, t.numberOfIndvidualItemsSeen());

		// The series is named after the argument plus the item count. Each point is one item in
		// order of first sighting, with x counting from 1 and y its first time: a at 0, b at 1.
		ArrayList<ChartPoint> firstSeen = t.graphDisseminationTimes("n").dataSeries.get("n, 2 items total").getPoints();
		assertEquals(2, firstSeen.size());
		assertEquals(1, firstSeen.get(0).getX(), 0);
		assertEquals(0, firstSeen.get(0).getY(), 0);
		assertEquals(2, firstSeen.get(1).getX(), 0);
		assertEquals(1, firstSeen.get(1).getY(), 0);
	}

	@Test
	public void axesOfASingleNegativeOrZeroValueKeepARange() {
		Chart c = new Chart("one point", "x", "y");
		c.addDataSeries("s");
		// A single point at x = -4, y = 0 spans no range on either axis; createImage is expected
		// to widen both axes around it and keep both scales positive and finite.
		c.addPoint("s", -4, 0);
		c.createImage();
		assertTrue(c.coord.minX + " to " + c.coord.maxX, c.coord.minX < -4 && c.coord.maxX > -4);
		assertTrue(c.coord.minY + " to " + c.coord.maxY, c.coord.minY <= 0 && c.coord.maxY > 0);
		assertTrue(c.coord.xScale > 0 && c.coord.yScale > 0 && c.coord.yScale < Double.MAX_VALUE);
	}

	@Test
	public void tickValuesBelowOneKeepTheirDigits() {
		Chart c = new Chart("t", "x", "y");
		// Values below one are expected back unchanged, not cut to 0.0 by the digit count of 2.
		assertEquals(0.0005, c.round(0.0005, 2), 1e-12);
		assertEquals(0.05, c.round(0.05, 2), 1e-12);
	}

	@Test
	public void collectionOfDoublesAveragesAndCountsPerInterval() {
		CollectionOfDoubles c = new CollectionOfDoubles();
		c.addValue(4);
		c.addValue(1);
		c.addValue(7);
		assertEquals(4, c.getAverageValue(), 1e-12);
		assertEquals(1, c.getMinimumValue(), 0);
		assertEquals(7, c.getMaximumValue(), 0);
		// The buckets have width 5 and start at 0: 4 and 1 fall in the first, 7 in the second.
		// Each line holds the bucket start, a space and the count.
		assertEquals("0.0 2\n5.0 1\n", c.getDistribution(5));
	}

	@Test
	public void dataSeriesAveragesPointsWithEqualX() {
		ChartDataSeries s = new ChartDataSeries("s");
		s.addPoint(1, 2);
		// This point is added after x = 1 yet is expected first, so points come back ordered by x.
		s.addPoint(0, 5);
		s.addPoint(1, 4);
		ArrayList<ChartPoint> points = s.getPoints();
		assertEquals(2, points.size());
		assertEquals(0, points.get(0).getX(), 0);
		ChartPoint p = points.get(1);
		assertEquals(3, p.getY(), 1e-12);
		assertEquals(2, p.getMinY(), 0);
		assertEquals(4, p.getMaxY(), 0);
		// The series bounds follow the raw values 2 and 5, while the merged point keeps its own
		// spread of 2 to 4.
		assertEquals(2, s.minY, 0);
		assertEquals(5, s.maxY, 0);
	}

	@Test
	public void metric3IsMeanRelativeDeviationFromUniformCounts() {
		VersionedItemTracker t = new VersionedItemTracker(3);
		t.itemSeen(0, 1);
		t.itemSeen(0, 2);
		t.itemSeen(1, 1);
		// expected count 1 each: deviations 1, 0 and (unseen item 2) 1
		assertEquals(2.0 / 3, t.calculateMetric3(), 1e-12);
		assertEquals(2.0 / 3, t.metric3.get(3), 1e-12);
	}
}
