package vu.platform934.analysis;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 *          <p>
 *          A basic class to store a collection of doubles and find the average
 *          along with other statistics.
 *
 */
public class CollectionOfDoubles implements Serializable {
    private static final long serialVersionUID = -6693702459367435445L;

    ArrayList<Double> values;

    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;

    public CollectionOfDoubles() {
        values = new ArrayList<Double>();
    }

    public void addValue(double d) {
        values.add(d);
        max = Math.max(d, max);
        min = Math.min(d, min);
    }

    public double getMaximumValue() {
        return max;
    }

    public double getMinimumValue() {
        return min;
    }

    public double getAverageValue() {
        double sum = 0;
        for (double d : values) {
            sum += d;
        }
        return sum / values.size();
    }

    public int size() {
        return values.size();
    }

    /**
     * Find the number of points within an interval of a given length.
     *
     * @param intervalLength
     */
    private HashMap<Integer, Integer> calculateDistribution(
            double intervalLength) {
        HashMap<Integer, Integer> intervalCount = new HashMap<Integer, Integer>();
        for (Double d : values) {
            // which interval does x go in
            int intervalNum = (int) (d / intervalLength);
            // increment number of values in interval
            Integer count = intervalCount.get(intervalNum);
            intervalCount.put(intervalNum, (count == null) ? 1 : count + 1);
        }
        return intervalCount;
    }

    /**
     * Get the distribution of data points within equal intervals.
     *
     * @param intervalLength The length of the intervals over the range
     * @return
     */
    public String getDistribution(double intervalLength) {
        HashMap<Integer, Integer> intervalCount = calculateDistribution(intervalLength);
        LinkedList<Map.Entry<Integer, Integer>> entries = new LinkedList<Map.Entry<Integer, Integer>>(
                intervalCount.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
            public int compare(Map.Entry<Integer, Integer> e1,
                               Map.Entry<Integer, Integer> e2) {
                return e1.getKey() - e2.getKey();
            }
        });
        String s = "";
        for (Map.Entry<Integer, Integer> e : entries) {
            s += (e.getKey() * intervalLength) + " " + e.getValue() + "\n";
        }
        return s;
    }

    /**
     * Graph the distribution of data points within equal intervals
     *
     * @param intervalLength The length of the intervals over the range
     * @param name           the filename of the output file
     */
    public void graphDistribution(double intervalLength, String name) {
        HashMap<Integer, Integer> intervalCount = calculateDistribution(intervalLength);
        LinkedList<Map.Entry<Integer, Integer>> entries = new LinkedList<Map.Entry<Integer, Integer>>(
                intervalCount.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
            public int compare(Map.Entry<Integer, Integer> e1,
                               Map.Entry<Integer, Integer> e2) {
                return e1.getKey() - e2.getKey();
            }
        });

        Chart chart = new Chart("Distribution of Sizes",
                "Interval Starting With", "Times Seen");
        chart.setLines(false);
        chart.addDataSeries("name");
        for (Map.Entry<Integer, Integer> e : entries) {
            chart.addPoint("name", e.getKey() * intervalLength, e.getValue());
        }
        chart.saveImage(new File("."), name);
    }
}
