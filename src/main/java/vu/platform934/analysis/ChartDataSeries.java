package vu.platform934.analysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A set of Points in a chart with their own series name
 *
 */
class ChartDataSeries implements Serializable {
    private static final long serialVersionUID = 7322050492440914568L;
    String name;
    private HashMap<Double, ChartPoint> values;
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    public ChartDataSeries(String name) {
        this.name = name;
        values = new HashMap<Double, ChartPoint>();
    }

    /**
     * Add a data point to the series. If the series already contains a point
     * with the given x value, them the y value will be averaged with the
     * existing point.
     * <p>
     *
     * @param x The x value
     * @param y The y value
     */
    public void addPoint(double x, double y) {
        ChartPoint p = values.get(x);
        if (p == null) {
            p = new ChartPoint(x, y);
            values.put(x, p);
        } else {
            p.addYValue(y);
        }
        minX = Math.min(x, minX);
        minY = Math.min(y, minY);
        maxX = Math.max(x, maxX);
        maxY = Math.max(y, maxY);
    }

    /**
     * Get the points from this series as an arraylist
     *
     * @return
     */
    public ArrayList<ChartPoint> getPoints() {
        ArrayList<ChartPoint> a = new ArrayList<ChartPoint>(values.values());
        Collections.sort(a, new Comparator<ChartPoint>() {
                    public int compare(ChartPoint e1, ChartPoint e2) {
                        return Double.compare(e1.getX(), e2.getX());
                    }
                }
        );
        return a;
    }

    /**
     * Set the name of this data series
     *
     * @param s
     */
    public void setName(String s) {
        name = s;
    }

    /**
     * Get the number of points in the data series
     *
     * @return the number of points
     */
    public int size() {
        return values.size();
    }
}
