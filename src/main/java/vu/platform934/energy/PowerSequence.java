package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.analysis.Chart;

/**
 * Represents how much power will be used over time.
 * sequence must consist of strictly increasing time period numbers
 * and are assumed to be consecutive.
 */
public class PowerSequence implements Serializable {
    // the numbers in the sequence are assumed to map to time periods
    // with the first in the sequence mapping to the startTime
    // and then each subsequent following consequtively
    private ArrayList<Double> power;
    /**
     * startTime is the period of the first value; endTime() is exclusive.
     */
    private int startTime;
    private static final long serialVersionUID = 1677436660617426653L;

    public PowerSequence(int startTime) {
        power = new ArrayList<Double>();
        this.startTime = startTime;
    }

    public PowerSequence(int startTime, ArrayList<Double> values) {
        // Copies the list, whereas setValues keeps the caller's list, so later changes to that
        // list show here.
        power = new ArrayList<Double>(values);
        this.startTime = startTime;
    }

    public void addValue(double value) {
        power.add(value);
    }

    public void addValue(int index, double value) {
        // Inserting shifts every later value one period later, because startTime stays fixed.
        power.add(index, value);
    }

    public void removeValue(int index) {
        power.remove(index);
    }

    /**
     * Times outside [startTime, endTime()) read as 0, which aggregate uses to fill gaps.
     */
    public double getValue(int time) {
        int myTime = time - startTime;
        if ((myTime < power.size()) && (myTime >= 0))
            return power.get(myTime);
        return 0;
    }

    public int startTime()
    {
        return startTime;
    }

    public int endTime()
    {
        return startTime + power.size();
    }

    public ArrayList<Double> getValues()
    {
        // Returns the live list, not a copy.
        return power;
    }


    public void setValues(ArrayList<Double> values)
    {
        power = values;
    }

    /**
     * Aggregates this power sequence with the given one. The values must have
     * the same value space (ie, the same index must refer to the same time unit
     *
     * It may be that one power sequence goes from 0-20 and the other from 5-15
     *
     *
     * @param p   PowerSequence to add
     */
    public PowerSequence aggregate(PowerSequence p) {

        // 0-19 plus 5-14 gives 20 values starting at 0; periods covered by neither input are 0.
        int start = Math.min(startTime, p.startTime());
        int end = Math.max(endTime(), p.endTime());

        PowerSequence agg = new PowerSequence(start);

        for(int i=start; i < end; i++) {
            agg.addValue(p.getValue(i) + getValue(i));
        }
        return agg;
    }

    /**
     * Measure of how flat a power sequence is.  1 is perfectly flat,
     * 0 is completely spikey.
     */
    public double calculateGoodness() {
        double max = -Double.MAX_VALUE;
        double sum = 0;

        // get maximum and average
        for(Double e: power) {
            max = Math.max(max, e);
            sum += e;
        }

        // check for divide by 0 problems
        if ((power.size() == 0) || (max == 0)) return 1;

        // Average over maximum: [2, 4] gives 6 / (4 * 2) = 0.75.
        return sum/(max * power.size());
    }

    /**
     * Tool for comparing and choosing the best, most cost effective plans
     */
    public double calculatePrice() {
        double[] price = {22.00011, 23.88349, 24.00637, 25.49737, 25.88154, 31.49853, 31.6761};

        double totalPrice = 0.0;
        int counterOfPrice = 0;
        int counterOf5minuteBin = 0;

        // loop over each point and add in the correct cost
        for(Double e: power) {
            // past the end of the price table, its last price holds
            totalPrice += price[Math.min(counterOfPrice, price.length - 1)] * e;
            counterOf5minuteBin++;
            // The price index advances every 5 values; from value 30 on, the last table entry
            // applies.
            if ((counterOf5minuteBin >= 5)) {
                counterOfPrice++;
                counterOf5minuteBin = 0;
            }
        }

        return round(totalPrice, 4);
    }

    /**
     * Calculates how much the price has exceeded a certain cap.
      * @param cap  cap in MW
     * @return   price in $
     */
    public double calculateExcessPrice(double cap) {
        double[] price = {22.00011, 23.88349, 24.00637, 25.49737, 25.88154, 31.49853, 31.6761};
        return calculateExcessPrice(cap, price);

    }
    public double calculateExcessPrice(double cap, double[] price) {


        double totalPrice = 0.0;
        int counterOfPrice = 0;
        int counterOf5minuteBin = 0;

        // loop over each point and add in the correct cost
        for(Double e: power) {
            // Values below cap subtract from the total; nothing is clamped at zero.
            totalPrice += price[Math.min(counterOfPrice, price.length - 1)] * (e - cap);
            counterOf5minuteBin++;
            if ((counterOf5minuteBin >= 5)) {
                counterOfPrice++;
                counterOf5minuteBin = 0;
            }
        }

        return round(totalPrice, 4);

    }

    /**
     * Calculates whether this proposed plan is better than the given one.
     * @param p     PowerSequence to compare to
     * @return  true if and only if this proposed power sequence is better
     */
    public boolean betterThan(PowerSequence p) {
        // Each plan is priced above its own minimum, and a tie counts as better.
        double myCost = calculateExcessPrice(getMinimumValue());
        double hisCost = p.calculateExcessPrice(p.getMinimumValue());
        return myCost <= hisCost;
    }
    private double round(double val, int places) {
        if (val == 0) return val;
        // Keeps places plus the truncated |log10 val| decimals: 1234.5 gives factor 10^7, and
        // 0.001234 gives 10^6. A negative val makes log10 NaN, which casts to 0, so the factor is
        // 10^4.
        long factor = (long) Math.pow(10,places+(int)Math.abs(Math.log10(val)));
        val = val * factor;
        long tmp = Math.round(val);
        return  (double) tmp / factor;
    }

    public double getMaximumValue() {
        // An empty sequence gives 0, not -Double.MAX_VALUE.
        if (power.size() == 0) return 0;
        double max = -Double.MAX_VALUE;
        for(Double e: power) {
            max = Math.max(max, e.doubleValue());
        }
        return max;
    }

    public double getMinimumValue() {
        if (power.size() == 0) return 0;
        double min = Double.MAX_VALUE;
        for(Double e: power) {
            min = Math.min(min, e.doubleValue());
        }
        return min;
    }


    /**
     * Get how wide this plan is compared to average demand.
     */
    public double getNormalizedRange() {
        if (power.size() == 0) return 0;
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        double avg = 0;
        for(Double e: power) {
            max = Math.max(max, e.doubleValue());
            min = Math.min(min, e.doubleValue());
            avg += e.doubleValue();
        }
        avg = avg / power.size();
        if (avg == 0) return 0;
        // [2, 4, 6] gives (6 - 2) / 4 = 1.
        return (max-min)/avg;
    }


    public int size() {
        return power.size();
    }

    public Chart graphIt(String title, String  seriesName)
    {
        Chart chart = new Chart(title, "time period", "power");
        chart.addDataSeries(seriesName);
        // The x axis counts from 0, not from startTime.
        int time = 0;
        for(Double e: power) {
            chart.addPoint(seriesName, time++, e);
        }
        return chart;
    }


    public static Chart chartSequences(ArrayList<PowerSequence> sequences,
                                       String name)
    {
        Chart chart = new Chart("Power Sequences, " + name,
                "time step", "power");

        int i = 0;
        for(PowerSequence e: sequences) {
            String s = "sequence" + i++;
            chart.addDataSeries(s);
            int time = 0;
            for(Double e2: e.getValues()) {
                chart.addPoint(s, time++, e2);
             }
        }
        return chart;
    }
}
