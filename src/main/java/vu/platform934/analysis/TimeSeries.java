package vu.platform934.analysis;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps track of the time series for individual data items and 
 * and a representation of the global time series.
 *
 */
public class TimeSeries<E> implements Serializable{
	private static final long serialVersionUID = 7651385092673642460L;

	/**
	 * Time at which each item was last seen.
	 */	
	HashMap<E,Double> lastSeen = new HashMap<E, Double>();
	
	/**
	 * Distribution of between-interarrivals.
	 */
	HashMap<Double,Integer> intervalCount = new HashMap<Double, Integer>();
	double totalCount;
	double totalSum;
	double totalVarience;
	
	/**
	 * Map of when the iTh item was first seen to simulate the knowledge
	 * of a global node.
	 */
	HashMap<Double,Double>timesItemsFirstSeenAt = new HashMap<Double,Double>();
	double newCount;
	
	public TimeSeries(){
		totalCount=0;
		totalSum=0;
		newCount=0;
	}
	
	/**
	 * Tells this TimeSeries to track the occurance of the given item at
	 * the given time;
	 * @param item
	 * @param time
	 * @return: length of the interval for this item, or -1 if there is
	 * no interval i.e: this is the first time the item was seen.
	 */
	public double itemSeenTime(E item, double time){
		Double seen = lastSeen.get(item);
		lastSeen.put(item, time);
		if (seen==null){
			newCount++;
			timesItemsFirstSeenAt.put(newCount,time);
			return -1;
		} else {
			double interval = time - seen;
			totalCount++;
			totalSum+=interval;
			totalVarience+=Math.pow(interval,2);
			
			Integer count = intervalCount.get(interval);
			intervalCount.put(interval, count == null ? 1 : 1 + count);
			return interval;
		}		
	}
	
	/**
	 * Returns the number of distinct elements this Tracker has seen.
	 * @return
	 */
	public int numberOfIndvidualItemsSeen(){
		return (int) newCount;
	}
	
	/**
	 * Returns the average interval length for the items seen so far.
	 * @return 0 if no intervals have been seen yet.  
	 */
	public double averageIntervalLength(){
		if (totalCount == 0)
			return 0;
		else
			return totalSum / totalCount;
	}
	
	/**
	 * Returns the mean of the squared interval lengths for the items seen so far.
	 * @return 0 if no intervals have been seen yet.  
	 */
	public double varienceIntervalLength(){
		if (totalCount == 0)
			return 0;
		else
			return totalVarience / totalCount;		
	}
	
	public int numIntervalsCounted(){
		return (int)totalCount;
	}
	
	
	/**
	 * Returns one line per interval length with the number of times it was seen.
	 * @return
	 */
	public String getIntervalDistribution(){
		LinkedList<Map.Entry<Double, Integer>> entries = new LinkedList<Map.Entry<Double,Integer>>(intervalCount.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Double, Integer>>(){
			public  int compare(Map.Entry<Double,Integer> e1, Map.Entry<Double,Integer> e2){
				return (int)(e1.getKey() - e2.getKey());
			}
		});
		
		String s = "";	
		for (Map.Entry<Double, Integer> e : entries){
			s += e.getKey().toString() + " " + e.getValue() + "\n";
		}
		return s;
	}
	
	/**
	 * Graph the distribution of the interval lengths.
	 * @param name
	 * @return
	 */
	public Chart graphIntervalDistribution(String name){	
		LinkedList<Map.Entry<Double, Integer>> entries = new LinkedList<Map.Entry<Double,Integer>>(intervalCount.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Double, Integer>>(){
			public  int compare(Map.Entry<Double,Integer> e1, Map.Entry<Double,Integer> e2){
				return (int)(e1.getKey() - e2.getKey());
			}
		});		
		Chart chart = new Chart("Distribution of Interval Sizes","Interval Length","Times Seen");
		chart.startAxesAtZero();		
		chart.setLines(false);		
		chart.addDataSeries(name);		
		for (Map.Entry<Double, Integer> e : entries){
			chart.addPoint(name, e.getKey(),e.getValue());
		}		
		return chart;
	}

	/**
	 * Plot the prchart  of this node showing the fraction of the total number of items
	 * against time(item count).
	 * @param name 
	 */	
	public Chart graphDisseminationTimes(String name){
		int totalItems = numberOfIndvidualItemsSeen();
		String seriesName = name + ", " + totalItems + " items total";
		
		Chart chart = new Chart("Information Dissemination Rate","Number of Items Seen","Time");	
		chart.startAxesAtZero();
		chart.addDataSeries(seriesName);
		
		LinkedList<Map.Entry<Double, Double>> entries = new LinkedList<Map.Entry<Double, Double>>(timesItemsFirstSeenAt.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Double, Double>>(){
			public  int compare(Map.Entry<Double, Double> e1, Map.Entry<Double, Double> e2){
				return (int)(e1.getKey() - e2.getKey());
			}
		});
		
		double lastRecorded = 0;
		for (Map.Entry<Double, Double> e : entries){
			//if percentage from last recorded percentage is > 1 record.
			double percent = e.getKey() / totalItems * 100.0;
			if ((percent - lastRecorded) > 1.0){
				lastRecorded = percent;			
				chart.addPoint(seriesName, e.getKey(), e.getValue());
			}	
		}		
		return chart;
	}	
	
}
