/*
 * Parses command-line options for node count, swap count, gossip size and tracked-node count, then
 * runs a baseline trial that feeds batches of random node indices, one batch per swap, to a
 * GossipCharts collector and prints its charts to the working directory.
 */
package vu.platform934.analysis;

import java.io.File;
import java.util.ArrayList;

public class RandomGossip {

	private static void usage(){
		System.out.println("RandomGossip: baseline random gossiping\n" +
				"usage:  RandomSeries [OPTIONS]\n" +
				"-s,  --swaps <number of swaps>      how many swaps before printing graphs, 1000 by default\n" +
				"-n,  --nodes <number of nodes>      how many nodes, 100 by default\n" +
				"-g,  --gossip <gossip size>         how many items per gossip, 10 by default\n" +
				"-t,  --track <number of nodes>      how many nodes to track for the charts, all by default");
	}
	public static void main(String[] command){
		int numNodes = 100;
		int maxSwaps = 1000;
		int gossipSize = 10;
		int nodesToTrack = -1;
		for (int i = 0; i < command.length; i++){
			if (command[i].equals ("-n") || command[i].equals("--nodes")){
				// Each value option advances i past its value; a trailing option with no value
				// throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
				// NumberFormatException.
				numNodes = new Integer(command[++i]);
			} else if (command[i].equals ("-s") || command[i].equals("--swaps")){
				maxSwaps = new Integer(command[++i]);				
			} else if (command[i].equals ("-g") || command[i].equals("--gossip")){
				gossipSize = new Integer(command[++i]);				
			} else if (command[i].equals ("-t") || command[i].equals("--track")){
				nodesToTrack = new Integer(command[++i]);				
			} else if (command[i].startsWith("-")){
				System.err.println ("unrecognized option: " + command[i]);
				usage();
				System.exit(1);
			}
		}
		// The value -1 marks that no -t was given, so every node is tracked; with -n 50 and no -t,
		// 50 nodes are tracked.
		if (nodesToTrack == -1)
			nodesToTrack=numNodes;
		
		runTrial(numNodes,maxSwaps,gossipSize,nodesToTrack);
	}
	
	public static void runTrial(int numNodes, int maxSwaps, int gossipSize, int nodesToTrack){		
		
		GossipCharts<Integer> stats = new GossipCharts<Integer>("Random");
		for (int i = 0; i < maxSwaps; i++){
			ArrayList<Integer> gossipItems = new ArrayList<Integer>();
			for (int j = 0; j < gossipSize; j++){
				// Scaling Math.random() from [0,1) and truncating gives an index from 0 to
				// numNodes-1; 0.537 with 100 nodes gives 53. Indices may repeat within one batch.
				gossipItems.add((int) (Math.random() * numNodes));
			}	
			// A fresh list is built for each swap.
			stats.giveNextGossipItems(gossipItems);
		}	
		stats.printCharts(new File("."));		
	}
}
