/*
 * Runs the chart programs in child JVMs inside a temporary folder and checks the files they leave
 * behind. Input charts are built and serialized in-process, the main methods of Chart and
 * GossipCharts combine them, and the results are read back with those classes' own readers. The -c
 * option of Chart is checked through its printed text. RandomGossip is checked through the
 * serialized statistics it writes beside its pictures.
 */
package vu.platform934.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vu.platform934.Programs.run;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Name suffixes of the pictures a gossip chart set writes, as in both_pns.png.
	 */
	private static final String[] GOSSIP_CHARTS = { "pns", "tpns", "var", "swp", "sr", "dt" };

	@Test
	public void chartCombinesAndRenamesSeriesAndPrintsContents() throws Exception {
		File dir = tmp.getRoot();
		Chart a = new Chart("first", "x", "y");
		a.addDataSeries("up");
		a.addPoint("up", 1, 2);
		a.addPoint("up", 2, 4);
		a.saveSerializedChart(dir, "a");
		Chart b = new Chart("second", "x", "y");
		b.addDataSeries("down");
		b.addPoint("down", 1, 3);
		b.saveSerializedChart(dir, "b");

		// -n names the output and -s renames the series up to rising. The combined chart takes its
		// title from the first file, a.ser.
		run(dir, Chart.class, "-n", "both", "-s", "up", "rising", "a.ser", "b.ser");
		assertTrue(new File(dir, "both.png").exists());
		Chart both = Chart.readSerializedChart(new File(dir, "both.ser"));
		assertEquals("first", both.title);
		assertEquals(new HashSet<String>(Arrays.asList("rising", "down")), both.dataSeries.keySet());
		assertEquals("rising", both.dataSeries.get("rising").name);

		// -c prints each series as its name and point count, followed by its points.
		String printed = run(dir, Chart.class, "-c", "both.ser");
		assertTrue(printed, printed.contains("series rising 2"));
		assertTrue(printed, printed.contains("point 2.0 4.0"));
		assertTrue(printed, printed.contains("series down 1"));
	}

	@Test
	public void gossipChartsCombinesTwoRuns() throws Exception {
		File dir = tmp.getRoot();
		for (String name : new String[] { "one", "two" }) {
			GossipCharts<Integer> g = new GossipCharts<Integer>(name);
			for (int i = 0; i < 30; i++)
				g.giveNextGossipItems(Arrays.asList(i % 7, (i * 3) % 7));
			g.saveSerialized(dir, name + "_gc");
		}
		run(dir, GossipCharts.class, "-n", "both", "one_gc.ser", "two_gc.ser");
		for (String chart : GOSSIP_CHARTS)
			assertTrue(chart, new File(dir, "both_" + chart + ".png").exists());
		Chart pns = Chart.readSerializedChart(new File(dir, "both_pns.ser"));
		// Combining keeps one series per run, named after the name given to that run's
		// GossipCharts.
		assertEquals(new HashSet<String>(Arrays.asList("one", "two")), pns.dataSeries.keySet());
	}

	@Test
	public void gossipChartsStopsOnAFileItCannotRead() throws Exception {
		String printed = run(tmp.getRoot(), GossipCharts.class, "-n", "both", "missing_gc.ser");
		assertTrue(printed, printed.contains("Error reading chart file"));
		// The missing file must end the program with its own message rather than a later null
		// dereference.
		assertFalse(printed, printed.contains("NullPointerException"));
	}

	@Test
	public void randomGossipWritesItsCharts() throws Exception {
		File dir = tmp.getRoot();
		run(dir, RandomGossip.class, "-n", "20", "-s", "100", "-g", "5");
		for (String chart : GOSSIP_CHARTS)
			assertTrue(chart, new File(dir, "Random_" + chart + ".png").exists());
		assertTrue(new File(dir, "Random_id.png").exists());
		GossipCharts<?> stats = GossipCharts.readSerialized(new File(dir, "Random_gc.ser"));
		assertEquals(20, stats.getTimeSeries().numberOfIndvidualItemsSeen());
		// Each of the 20 items has a first sighting, which opens no interval, so the count is 20
		// below 500.
		assertEquals(500 - 20, stats.getTimeSeries().numIntervalsCounted());
	}
}
