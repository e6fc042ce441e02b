package vu.platform934.analysis;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Time series tracker for Versioned Items.  Does not keep track
 * of cases where old information is seen, nor does it explicitly record times of
 * single Items, only interarrivals.
 *
 */
public class VersionedItemTracker {
	/**
	 * Number of distinct items.  It is best to pass in the actual number
	 * here and not calculate it yourself in the code.  If it is incorrect, 
	 * the data you get will be, well, junk.
	 */
	int numItems;
	
	/**
	 * Count of how many indivivual items have been seen.
	 */
	int newItemCount;
	
	/**
	 * Count of how many new identifaction pairs, <version, item> have been seen.
	 */
	int newVersionCount;	
	
	/**
	 * How many items have been seen period.
	 */
	int totalCount;
	
	/**
	 * Newest version seen for each item.
	 */
	HashMap<Integer, Integer> latestVersion;
	
	/**
	 * Count of how many times an item has been seen.
	 */
	HashMap<Integer, Integer> itemCounts;
	
	/**
	 * Save the percentage of items that were new at a given totalCount.
	 * Saved every 100 items seen.
	 */
	HashMap<Integer, Double> percentageNewItems;
	
	/**
	 * Percentage of information seen that was new.
	 */
	HashMap<Integer, Double> percentageNewVersions;

	/**
	 * Metric storage for metric 3.
	 */
	HashMap<Integer, Double> metric3;
	
	public VersionedItemTracker(int numItems){
		this.numItems = numItems;
		newItemCount = 0;
		newVersionCount = 0;
		totalCount = 0;
		latestVersion = new HashMap<Integer, Integer>();
		itemCounts = new HashMap<Integer, Integer>();
		percentageNewItems = new HashMap<Integer, Double>();
		percentageNewVersions = new HashMap<Integer, Double>();
		metric3 = new HashMap<Integer, Double>();
	}
	

	public void itemSeen(int itemID, int version){
		totalCount++;
		
		Integer count = itemCounts.get(itemID);
		if (count == null){
			newItemCount++;
			newVersionCount++;
			itemCounts.put(itemID, 1);
			latestVersion.put(itemID, version);
		} else{
			itemCounts.put(itemID, count+1);
			
			Integer currentVersion = latestVersion.get(itemID);
			assert(currentVersion != null);
			if (version > currentVersion){
				newVersionCount++;
				latestVersion.put(itemID, version);
			}
		}
		

		if (totalCount % 100 == 0){
			double percentage = 100.0 * newItemCount / totalCount;
			percentageNewItems.put(totalCount, percentage);
			
			percentage = 100.0 * newVersionCount / totalCount;
			percentageNewVersions.put(totalCount, percentage);
		}

		
		if (totalCount % numItems == 0){
			metric3.put(totalCount, calculateMetric3());
		}
	}
	/**
	 * Calculate metric3, the average relative deviation of each item's count
	 * from the count expected from a uniform random stream.
	 * @return
	 */
	public double calculateMetric3(){
		double sum = 0.0;
		double expected = totalCount * 1.0 / numItems;
		for (int i = 0; i < numItems; i++){
			Integer count = itemCounts.get(i);
			if (count == null)
				count = 0;
			double diff = Math.abs(count - expected) / expected;
			sum += diff;
		}
		return sum / numItems;
	}
	
	/**
	 * Plot the distribution of times each item was seen.
	 */	
	public void graphItemCountDistribution(String name){
		LinkedList<Map.Entry<Integer, Integer>> entries = new LinkedList<Map.Entry<Integer,Integer>>(itemCounts.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Integer, Integer>>(){
			public  int compare(Map.Entry<Integer,Integer> e1, Map.Entry<Integer,Integer> e2){
				return e1.getKey() - e2.getKey();
			}
		});
		Chart chart = new Chart("Distribution of Number of Time and Item was Seen","Item ID","Times Seen");
		chart.startAxesAtZero();		
		chart.setLines(false);		
		chart.addDataSeries(name);		
		for (Map.Entry<Integer, Integer> e : entries){
			chart.addPoint(name, e.getKey(),e.getValue());
		}
		chart.saveImage(name + "CountDistribution");	
	}
		
	/**
	 * Plot the percentage of items seen that were new against time (item count).
	 * @param name 
	 */	
	public void graphPercentageNewItems(String name){	
		Chart chart = new Chart("Percentage of items seen that were new","Time","Percentage New Items");	
		chart.startAxesAtZero();
		chart.addDataSeries(name);

		LinkedList<Map.Entry<Integer, Double>> entries = new LinkedList<Map.Entry<Integer,Double>>(percentageNewItems.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Integer, Double>>(){
			public  int compare(Map.Entry<Integer,Double> e1, Map.Entry<Integer,Double> e2){
				return e1.getKey() - e2.getKey();
			}
		});
		
		for (Map.Entry<Integer, Double> e : entries){
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "NewItems");	
	}	
	
	/**
	 * Plot the percentage of received information that was new against time (item count).
	 * @param name 
	 */	
	public void graphPercentageNewInformation(String name){	
		Chart chart = new Chart("Percentage of received information that was new","Time","Percentage New Information");	
		chart.startAxesAtZero();
		chart.addDataSeries(name);

		LinkedList<Map.Entry<Integer, Double>> entries = new LinkedList<Map.Entry<Integer,Double>>(percentageNewVersions.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Integer, Double>>(){
			public  int compare(Map.Entry<Integer,Double> e1, Map.Entry<Integer,Double> e2){
				return e1.getKey() - e2.getKey();
			}
		});
		
		for (Map.Entry<Integer, Double> e : entries){
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "NewInformation");	
	}	
	
	/**
	 * Plot metric3 against time (item count).
	 * @param name 
	 */	
	public void graphMetric3(String name){	
		Chart chart = new Chart("Similarity to expected stream from uniform random process","Time","Metric3");		
		chart.addDataSeries(name);

		LinkedList<Map.Entry<Integer, Double>> entries = new LinkedList<Map.Entry<Integer,Double>>(metric3.entrySet());
		Collections.sort(entries,new Comparator<Map.Entry<Integer, Double>>(){
			public  int compare(Map.Entry<Integer,Double> e1, Map.Entry<Integer,Double> e2){
				return e1.getKey() - e2.getKey();
			}
		});
		
		for (Map.Entry<Integer, Double> e : entries){
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "Metric3");	
	}	
	
}
