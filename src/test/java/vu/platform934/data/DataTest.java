/*
 * Checks MetOfficeDataParser on generated observation files, and PointGroup distances on points of
 * a line. The parser test writes two files into a temporary folder and runs the parser there in a
 * child JVM. It then reads back the list of weather sequences the parser serializes. The distance
 * test uses LinePoint, a one-dimensional Point defined here.
 */
package vu.platform934.data;

import static org.junit.Assert.assertEquals;
import static vu.platform934.Programs.run;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** writes an observation file: 71 lines, the date on line 25, stations on 53 to 70 */
	private void observation(int number, String aberdeenTemperature, double others) throws Exception {
		PrintWriter w = new PrintWriter(new File(tmp.getRoot(), "observation_" + number + ".txt"));
		for (int j = 0; j < 71; j++) {
			// Indexes 53 to 70 are the 18 station lines. Edinburgh Gogar at j = 56 becomes the
			// fourth sequence, and every other station except Aberdeen carries the shared value.
			if (j == 25)
				w.println("0" + number + "00 on 1 March");
			else if (j == 53)
				w.println("Aberdeen W 10 - 1015 " + aberdeenTemperature);
			else if (j == 56)
				w.println("Edinburgh Gogar SW 5 - 1010 " + others);
			else if (j > 53)
				w.println("Place" + j + " N/A 3 - 1012 " + others);
			else
				w.println("header");
		}
		w.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parserReadsObservationsFromLastToFirstRepeatingForNA() throws Exception {
		// File 2 holds 7.5 for Aberdeen and file 1 holds N/A. The parser reads the higher-numbered
		// file first, so file 2 gives time 0.
		observation(2, "7.5", 2.0);
		observation(1, "N/A", 1.0);
		run(tmp.getRoot(), MetOfficeDataParser.class);
		ObjectInputStream in = new ObjectInputStream(
				new FileInputStream(new File(tmp.getRoot(), "ScotlandTemperatures.ser")));
		ArrayList<WeatherSequence<Double>> sequences = (ArrayList<WeatherSequence<Double>>) in.readObject();
		in.close();
		assertEquals(18, sequences.size());
		for (WeatherSequence<Double> s : sequences)
			assertEquals(2, s.length());
		// The N/A of file 1 repeats the 7.5 read before it.
		assertEquals(7.5, sequences.get(0).getConditionsAt(0), 0);
		assertEquals(7.5, sequences.get(0).getConditionsAt(1), 0);
		assertEquals("Edinburgh Gogar Temperature", sequences.get(3).name);
		assertEquals(2.0, sequences.get(3).getConditionsAt(0), 0);
		assertEquals(1.0, sequences.get(3).getConditionsAt(1), 0);
		// The last of the 18 sequences comes from Place70, which holds 1.0 in file 1.
		assertEquals(1.0, sequences.get(17).getConditionsAt(1), 0);
	}

	/** a point on a line */
	static class LinePoint implements Point {
		final double x;

		LinePoint(double x) {
			this.x = x;
		}

		public double distanceTo(Point p) {
			// Casts without checking, so the other point must be a LinePoint too.
			return Math.abs(x - ((LinePoint) p).x);
		}

		public boolean sameAs(Point p) {
			return x == ((LinePoint) p).x;
		}

		public String name() {
			return "" + x;
		}
	}

	@Test
	public void groupDistanceAveragesOverAllItsPointsSkippingTheSameOne() {
		PointGroup g = new PointGroup();
		g.addPoint(new LinePoint(0));
		g.addPoint(new LinePoint(2));
		g.addPoint(new LinePoint(6));
		// The sum skips the point at 2 itself but still divides by all three points: (2 + 4) / 3.
		assertEquals((2 + 4) / 3.0, g.distanceTo(new LinePoint(2)), 1e-12);
		assertEquals((5 + 3 + 1) / 3.0, g.distanceTo(new LinePoint(5)), 1e-12);
	}
}
