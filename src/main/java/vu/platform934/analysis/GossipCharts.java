/*
 * Collects gossip statistics for one run and turns them into charts. giveNextGossipItems stamps
 * each received item with a running item count in a TimeSeries and, every 25 swaps, samples its
 * interval statistics into charts indexed by swap count and by seconds. reportSuccess and
 * reportFailure add to counters that addTimeBasedData turns into one success-rate point per call
 * before clearing them. printCharts writes every chart and the object itself as a .ser file; main
 * reads several such files back and printCombinedCharts merges each chart type across runs.
 */
package vu.platform934.analysis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This class keeps track of the true count and time series of all 
 * information.  It also tracks the data that goes into the charts and
 * is responsible for producing the charts.
 * 
 */
@SuppressWarnings("unchecked")
public class GossipCharts<E> implements Serializable{
	/**
	 * Kept fixed so that .ser files written by saveSerialized can still be read by readSerialized
	 * after the class is recompiled.
	 */
	private static final long serialVersionUID = -8499522265986690108L;

	private static final Logger logger = Logger.getLogger(GossipCharts.class);
	
	/**
	 * Timestamps in this series are item counts, not seconds, so every interval it reports is
	 * measured in items received.
	 */
	TimeSeries<E> countsSeen;

	Chart percievedNetworkSizeChart;
	Chart percievedNetworkSizeTimeChart;
	Chart varienceChart;
	Chart swapCountChart;
	Chart successRateChart;
	
	/**
	 * Wall-clock seconds, with millisecond fractions, at construction; every time-based point is
	 * plotted relative to it.
	 */
	double startTime;
	String name;
	/**
	 * itemCount and swapCount are never reset, so both charts' x values keep growing over the run;
	 * only successes and failures are cleared.
	 */
	long itemCount = 0;
	long swapCount = 0;	
	long successes;
	long failures;
	
	/**
	 * Each chart gets a single data series keyed by this name, which every later addPoint call
	 * must use.
	 */
	public GossipCharts(String name){
		this.name=name;
		startTime = System.currentTimeMillis() / 1000.0;
		successes = 0;
		failures = 0;
		
		countsSeen = new TimeSeries<E>();
		
		percievedNetworkSizeChart = new Chart("Perceived Network Size","Time (swap count)","Perceived Network Size");
		percievedNetworkSizeChart.startAxesAtZero();
		percievedNetworkSizeChart.addDataSeries(name);
		
		percievedNetworkSizeTimeChart = new Chart("Perceived Network Size","Time (seconds)","Perceived Network Size");
		percievedNetworkSizeTimeChart.startAxesAtZero();
		percievedNetworkSizeTimeChart.addDataSeries(name);
		
		varienceChart = new Chart("Varience of Interval Length","Time (swap count)","Varience");
		varienceChart.startAxesAtZero();
		varienceChart.addDataSeries(name);
		
		swapCountChart = new Chart ("Total Number of Gossips","Time(seconds)","Number of Gossips");
		swapCountChart.startAxesAtZero();
		swapCountChart.addDataSeries(name);;	

		successRateChart = new Chart ("Gossip success rate","Time(seconds)","Success rate");	
		successRateChart.startAxesAtZero();
		successRateChart.addDataSeries(name);;
	}
	
	/**
	 * Give the information in the next gossip to this node.
	 * @param items
	 */
	public void giveNextGossipItems(Collection<E> items){
		// itemCount is the timestamp, so an item seen at counts 10 and 40 yields an interval of 30
		// in the TimeSeries.
		for (E i : items){
			countsSeen.itemSeenTime(i,itemCount++);
		}
		
		// Tested before swapCount is incremented, so the first call (swap 0) also records a point;
		// after that, calls 26, 51 and so on record points for swaps 25, 50 and so on.
		if (swapCount % 25 == 0){
			percievedNetworkSizeChart.addPoint(name, swapCount, countsSeen.averageIntervalLength());
			
			double seconds = (System.currentTimeMillis() / 1000.0) - startTime;
			percievedNetworkSizeTimeChart.addPoint(name, seconds, countsSeen.averageIntervalLength());
			
			// varienceIntervalLength returns the mean of the squared intervals, so this chart
			// plots that value rather than a spread around the mean.
			varienceChart.addPoint(name, swapCount, countsSeen.varienceIntervalLength());
		}		
		
		swapCount++;
	}
	
	/**
	 * Tell the chart to add the the last successful gossip attempt to the
	 * list.
	 */
	public void reportSuccess(){
		successes++;
	}

	/**
	 * Tell the chart to add the the last unsuccessful gossip attempt for the
	 * list.
	 */
	public void reportFailure(){
		failures++;
	}
	
	/**
	 * Record the total number of swaps and the success rate of
	 * swaps since the last call.
	 */
	public void addTimeBasedData(){
		// Counters only cover calls since the previous addTimeBasedData, so each success-rate
		// point describes one reporting period.
		double currentTime = (System.currentTimeMillis() / 1000.0) - startTime;
		swapCountChart.addPoint(name,currentTime,swapCount);
		
		long totalTries = successes + failures;
		logger.info("determining stats at " + currentTime + ", totalTries = " + totalTries + ", swaps done = " + successes + ", failures = " + failures);
		// With no attempts in the period, no point is added, which avoids dividing zero by zero;
		// the swap-count point above is still recorded.
		if (totalTries > 0){
			// Expressed as a percentage, for example 3 successes and 1 failure give 3 / 4 * 100 =
			// 75.0.
			double successRate = ((double) successes / (double) totalTries) * 100.0;
			logger.debug("success rate = " + successRate);
			successRateChart.addPoint(name, currentTime, successRate);
		}
		successes = 0;
		failures = 0;
	}
	
	/**
	 * Graph all the applicable data together from different runs.
	 * 
	 * @param directory
	 * @param name
	 * @param data
	 */
	public static void printCombinedCharts(File directory, String name, Collection<GossipCharts> data){
		ArrayList<Chart> pnsCharts = new ArrayList<Chart>();	
		ArrayList<Chart> pnstCharts = new ArrayList<Chart>();
		ArrayList<Chart> vCharts = new ArrayList<Chart>();
		ArrayList<Chart> dtCharts = new ArrayList<Chart>();
		ArrayList<Chart> swapCharts = new ArrayList<Chart>();
		ArrayList<Chart> successCharts = new ArrayList<Chart>();
		// Reads the chart fields of each run directly, so the runs need not share a type
		// parameter; each run contributes one chart of every kind.
		for (GossipCharts g : data){
			pnsCharts.add(g.percievedNetworkSizeChart);			
			pnstCharts.add(g.percievedNetworkSizeTimeChart);
			vCharts.add(g.varienceChart);
			// The dissemination chart is not stored as a field, so it is rebuilt here from each
			// run's TimeSeries.
			dtCharts.add(g.countsSeen.graphDisseminationTimes(g.name));
			swapCharts.add(g.swapCountChart);
			successCharts.add(g.successRateChart);
		}
		
		// Only the three interval-based charts are forced to start their axes at zero; the
		// combined dissemination, swap and success-rate charts are saved without that call.
		Chart percievedNetworkSizeChart = Chart.combine("Perceived Network Size", "Time (swap count)", "Perceived Network Size", pnsCharts);
		percievedNetworkSizeChart.startAxesAtZero();
		percievedNetworkSizeChart.saveImageAndSerializedChart(directory,name +"_pns");
		
		Chart percievedNetworkSizeTimeChart = Chart.combine("Perceived Network Size", "Time (seconds)", "Perceived Network Size", pnstCharts);
		percievedNetworkSizeTimeChart.startAxesAtZero();
		percievedNetworkSizeTimeChart.saveImageAndSerializedChart(directory,name +"_tpns");
		
		Chart varienceChart = Chart.combine("Varience of Interval Length", "Time (swap count)","Varience", vCharts);
		varienceChart.startAxesAtZero();
		varienceChart.saveImageAndSerializedChart(directory,name +"_var");
		
		Chart disseminationTimesChart = Chart.combine("Information Dissemination Rate", "Number of Items Seen", "Time (item count)", dtCharts);
		disseminationTimesChart.saveImageAndSerializedChart(directory,name +"_dt");
		
		Chart swapCountChart = Chart.combine ("Total Number of Gossips", "Time(seconds)", "Number of Gossips", swapCharts);
		swapCountChart.saveImageAndSerializedChart(directory,name +"_swp");	
		
		Chart successRateChart = Chart.combine ("Gossip success rate", "Time(seconds)", "Success rate", successCharts);
		successRateChart.saveImageAndSerializedChart(directory,name +"_sr");			
	}
	
	/**
	 * Print the charts to the specified directory.
	 * @param directory
	 */
	public void printCharts(File directory){
		percievedNetworkSizeChart.saveImageAndSerializedChart(directory,name +"_pns");
		percievedNetworkSizeTimeChart.saveImageAndSerializedChart(directory,name +"_tpns");
		varienceChart.saveImageAndSerializedChart(directory,name +"_var");		
		swapCountChart.saveImageAndSerializedChart(directory,name +"_swp");
		successRateChart.saveImageAndSerializedChart(directory,name +"_sr");
		
		// Built fresh from the TimeSeries on each call; the y-axis title is replaced so that it
		// states time is counted in items.
		Chart intervalDistributionsChart = countsSeen.graphIntervalDistribution(name);
		intervalDistributionsChart.setYAxisTitle("Time (item count)");
		intervalDistributionsChart.saveImageAndSerializedChart(directory,name +"_id");
		
		Chart disseminationTimesChart = countsSeen.graphDisseminationTimes(name);
		disseminationTimesChart.setYAxisTitle("Time (item count)");
		disseminationTimesChart.saveImageAndSerializedChart(directory,name +"_dt");		
		
		// Saving the whole object keeps the TimeSeries and all five charts, which lets main
		// combine this run with others later.
		saveSerialized(directory,name +"_gc");	
	}
	
	
	/**
	 * Accessor method for the TimeSeries used by this GossipCharts
	 * @return
	 */
	public TimeSeries<E> getTimeSeries(){
		return countsSeen;
	}	

	/**
	 * Reads a serialized GossipCharts object from the file.
	 * @param file
	 * @return the GossipCharts read, or null if it could not be read
	 */
	public static GossipCharts readSerialized(File file){
		// Any failure to open, deserialize or cast is logged, and the method returns null instead
		// of throwing.
		GossipCharts c = null;
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream s = new ObjectInputStream(in)) {
			c = (GossipCharts) s.readObject();
		} catch (Exception e) {
			logger.error("Error reading chart file",e);
		}		 	
		return c;	
	}	
	
	/**
	 * Save the associated data as a java serialized chart.
	 * @param directory
	 * @param filename
	 */
	public void saveSerialized(File directory,String filename){
		File pointsFile = new File(directory,filename + ".ser");
		try (FileOutputStream out = new FileOutputStream(pointsFile);
				ObjectOutputStream s = new ObjectOutputStream(out)) {
			// Writes the object graph, including TimeSeries and every Chart field, so each of
			// those must be serializable; the static logger is not written.
			s.writeObject(this);	
			s.flush();
		} catch (IOException e) {
			logger.error("Error creating serialized chart file",e);
		}

	}
	
	public static void main(String[] command){
		String newName="combination";
		ArrayList<GossipCharts> charts = new ArrayList<GossipCharts>();
		
		// Options and chart file paths may be mixed in any order; every argument that does not
		// start with a dash is read as a serialized GossipCharts file.
		for (int i = 0; i < command.length; i++){
			if (command[i].equals ("-n") || command[i].equals("--new_name")){
				// Consumes the following argument as the output name, so the loop skips over it.
				newName = command[++i];
			} else if (command[i].equals("--help")){
				usage();
				return;
			} else if (command[i].startsWith("-")){
				System.err.println ("unrecognized option: " + command[i]);
				usage();
				System.exit(1);
			} else {
				GossipCharts c = GossipCharts.readSerialized(new File (command[i]));
				// One unreadable file stops the whole program with status 1 instead of combining
				// the remaining runs.
				if (c == null)
					System.exit(1);
				charts.add(c);
			}
		}
		
		// With no chart files given, nothing is written; otherwise the combined files go to the
		// current directory.
		if (charts.size()==0){
			return;
		} else {
			GossipCharts.printCombinedCharts(new File ("."),newName,charts);
		}
	}	
	
	private static void usage(){
		System.out.println("GossipCharts: to combine serialized GossipCharts \n" +
				"usage:  Chart [OPTIONS] <chart1> <chart2> ... <chartN>\n" +
				"-n,  --new_name <name>                           create new charts with the given name, default cobination"
				);
	}
	
}
