package vu.platform934.analysis;

import java.io.Serializable;

/**
 * A point on a chart with an x-value and series of y-values and averaging for
 * the y-axis range
 * 
 */
class ChartPoint implements Serializable {
	private static final long serialVersionUID = -8392936074681264552L;
	double xValue;
	CollectionOfDoubles yValue;

	public ChartPoint(double x, double y) {
		xValue = x;
		yValue = new CollectionOfDoubles();
		yValue.addValue(y);
	}

	public double getX() {
		return xValue;
	}

	public void addYValue(double y) {
		yValue.addValue(y);
	}

	public double getY() {
		return yValue.getAverageValue();
	}

	public double getMinY() {
		return yValue.getMinimumValue();
	}

	public double getMaxY() {
		return yValue.getMaximumValue();
	}
}
