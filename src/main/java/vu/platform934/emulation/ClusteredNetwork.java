/*
 * Decides which messages a clustered topology lets through. Each Address is turned into a flat
 * node id. The lowest ids are free agents, and the remaining ids are dealt round-robin into
 * clusters, where the members dealt in the first arbitersPerCluster rounds are arbiters.
 * pathExists combines these roles with two firewall flags. main builds an instance from
 * command-line options and passes it to the inherited save.
 */
package vu.platform934.emulation;

import java.io.File;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A network which is divided into clusters.
 * Nodes in the same cluster can always communicate; across clusters, only
 * arbiters and free agents can communicate with each other, unless the
 * firewalls allow outgoing messages or incoming replies.
 */
public class ClusteredNetwork extends NetworkConstraints implements Serializable{

	private static final long serialVersionUID = -1195399761129495304L;
    private static final Logger logger = Logger.getLogger(ClusteredNetwork.class);
    int numClusters;
    int arbitersPerCluster;
    int numFreeAgents;
    
    boolean firewallsAllowOutgoingMessages;
    boolean firewallsAllowIncomingReplyMessages;
    // the pods that the nodes are divided over; Mother sets it when the experiment starts
    int numPods = 1;
    
    
    public ClusteredNetwork() {
    	numClusters = 5;
    	arbitersPerCluster = 10;
    	numFreeAgents = 0;
    	
    	firewallsAllowOutgoingMessages = false;
    	firewallsAllowIncomingReplyMessages = false;
    	
    	name = "Star " + numClusters + " clusters " + arbitersPerCluster + " arbiters";
	}

	public ClusteredNetwork(String name, int numClusters, int arbitersPerCluster, int numFreeAgents, boolean outgoing, boolean incoming) {
    	this.numClusters = numClusters;
    	this.arbitersPerCluster = arbitersPerCluster;
    	this.numFreeAgents = numFreeAgents;
    	
    	this.firewallsAllowOutgoingMessages = outgoing;
    	this.firewallsAllowIncomingReplyMessages = incoming;
    	
    	this.name = name;
    	
    	logger.info("creating network with " + numClusters + " cluster " + arbitersPerCluster+ " arbiters " +
				numFreeAgents + " free agents " + outgoing + " outgoing " + incoming +
				" incoming " + name);
    }
    
	/**
	 * The checks run in order and the first match wins. With the replies flag set, any reply
	 * passes. With the outgoing flag set, any message to a free agent or an arbiter passes. Free
	 * agents report cluster 0, so the same-cluster test also links them to every node in cluster
	 * 0.
	 */
	public boolean pathExists(Address a1, Address a2, boolean isReply) {
		
		if(isReply && firewallsAllowIncomingReplyMessages)
			return true;
		
		if(firewallsAllowOutgoingMessages && (isFreeAgent(a2) || isArbiter(a2)))
			return true;
		
		if(clusterID(a1) == clusterID(a2))//in the same cluster, all connections exist
			return true;
		
		if(isArbiter(a1) && isArbiter(a2))//arbiters can always communicate as normal
			return true;
		
		if((isFreeAgent(a1) && isFreeAgent(a2)) ||
		   (isFreeAgent(a1) && isArbiter(a2)) ||
		   (isArbiter(a1) && isFreeAgent(a2)))
			return true;
		
		return false;
	}

	/**
	 * Example with numPods 2: node 3 on pod 1 gets id 7.
	 */
	private int getNodeID(Address a){
		return a.getNode()*numPods + a.getPod();//the node's number before Mother divided the nodes over the pods
	}
	
	private boolean isFreeAgent(Address a){
		return getNodeID(a) < numFreeAgents;
	}
	
	/**
	 * Example with 2 free agents and 5 clusters: id 2 gives i 0 and cluster 0, and id 8 gives i 6
	 * and cluster 1. numClusters must be nonzero, or the modulo throws ArithmeticException.
	 */
	private int clusterID(Address a){
		if(isFreeAgent(a)) return 0;
		int i = getNodeID(a) - numFreeAgents;
		return (i % numClusters);
	}
	
	/**
	 * i / numClusters counts the full rounds dealt before this id. Example with 2 free agents, 5
	 * clusters and 1 arbiter per cluster: ids 2 to 6 are arbiters, while id 7 is at position 1 and
	 * is not.
	 */
	private boolean isArbiter(Address a){
		if(isFreeAgent(a)) return false;
		int i = getNodeID(a) - numFreeAgents;
		int clusterPosition = i / numClusters;
		return clusterPosition < arbitersPerCluster;
	}

	public static void main(String[] command){
		String name = "clusterd_network";
		boolean incomingReplies = false;
		boolean outgoingMessages = false;
		int numClusters=1;
		int arbitersPerCluster=0;
		int numFreeAgents=0;
		
		// An option that takes a value moves i onto its argument. A missing argument throws
		// ArrayIndexOutOfBoundsException, and a non-integer one throws NumberFormatException. The
		// first bare argument becomes the name and ends parsing, so any arguments after it are
		// ignored.
		for(int i=0;i<command.length;i++){
			if(command[i].equals("-c") || command[i].equals("--clusters")){
				i++;
				numClusters = new Integer(command[i]);
			}
			else if(command[i].equals("-a") || command[i].equals("--arbiters")){
				i++;
				arbitersPerCluster = new Integer(command[i]);
			}
			else if(command[i].equals("-f") || command[i].equals("--freeAgents")){
				i++;
				numFreeAgents = new Integer(command[i]);
			}
			else if(command[i].equals("--allowReplies"))
				incomingReplies = true;
			else if(command[i].equals("--allowOutgoing"))
				outgoingMessages = true;
			else if(command[i].equals("--help")){
				usage();
				return;
			}
			else{
				if(command[i].startsWith("-")){
					System.err.println("unrecognized option: " + command[i]);
					usage();
					System.exit(1);
				}
				
				name = command[i];
				break;
			}
		}
		
		ClusteredNetwork c = new ClusteredNetwork(name,numClusters,arbitersPerCluster,
												  numFreeAgents,
												  outgoingMessages,incomingReplies);
		// Passes the current directory and the chosen name to the inherited save.
		c.save(new File("."),name);
	}
	
	private static void usage(){
		System.out.println("ClusteredNetwork: generates clustered network constaints file\n"+
				"usage:  ClusteredNetwork [OPTIONS] <name>\n"+
				"-c,  --clusters <number of clusters>          how many clusters to create, 1 by default\n"+
				"-a,  --arbiters <number of arbiters>          number of arbiters per cluster, 0 by default\n" +
				"-f,  --freeAgents <number of free agents>     number of free agents, 0 by default\n" +
				"--allowOutgoing                               allow messeges to be sent out of clusters\n" +
				"--allowReplies                                allow reply messeges to be sent into clusters");
	}

}
