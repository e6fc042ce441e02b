/*
 * Generates the starting population for a gossip experiment and wraps a single gossip port in an
 * emulated node. The constructor picks the port class by name, and getGossipPort, start and
 * logStatus all work through that port. main reads the options, creates the nodes, and fills each
 * port's cache with items that point at randomly chosen nodes. It then writes the whole array to
 * "<name>.ser".
 */
package vu.platform934.gossiping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

import vu.platform934.emulation.Node;

public class GossipNode extends Node implements Serializable{

	private static final long serialVersionUID = -4919499642346258540L;
	private static final Logger logger = Logger.getLogger(GossipNode.class);

	public GossipNode(int nodeID, int numSwaps, String portType){
		super(nodeID);
		// Each port class has a static name, and portType is matched against it. An unknown name
		// logs an error and ends the whole process with status -1.
		if(portType.equals(GossipPortCyclon.name)){
			addPort(new GossipPortCyclon(numSwaps));
		} else if(portType.equals(GossipPortRandom.name)){
			addPort(new GossipPortRandom(numSwaps));
		} else if(portType.equals(GossipPortVersion1.name)){
			addPort(new GossipPortVersion1(numSwaps));
		} else if(portType.equals(GossipPortVersion2.name)){
			addPort(new GossipPortVersion2(numSwaps));
		} else if(portType.equals(GossipPortVersion3.name)){
			addPort(new GossipPortVersion3(numSwaps));
		} else if(portType.equals(GossipPortEddy.name)){
			addPort(new GossipPortEddy(numSwaps));
		} else{
			logger.error("Gossip Port type "+portType+" doesn't exist");
			System.exit(-1);
		}
	}

	/**
	 * The constructor adds exactly one port, and this reads it back as the first entry of ports.
	 */
	public GossipPort getGossipPort(){ return (GossipPort) ports.get(0); }
	@Override
	public void start() { getGossipPort().start();	}

	@Override
	public void logStatus(){
		getGossipPort().logStatus();
	}
	
	public static void main(String[] command){
		// defaults
		int size = 100;
		int numSwaps = 1000;
		String portType = GossipPortRandom.name;
		String filename = "gossipNodes";
		// parse command line
		for(int i = 0; i < command.length; i++){
			// Each option reads the next argument through ++i. A flag with no value after it
			// throws ArrayIndexOutOfBoundsException, and a value that is not a number throws
			// NumberFormatException.
			if(command[i].equals("-s") || command[i].equals("--swaps")){
				numSwaps = new Integer(command[++i]);
			}
			else if(command[i].equals("-n") || command[i].equals("--nodes")){
				size = new Integer(command[++i]);
			}
			else if(command[i].equals("-p") || command[i].equals("--port")){
				portType = command[++i];
			}
			else if(command[i].equals("--help")){
				usage();
				return;
			}
			else if(command[i].startsWith("-")){
				System.err.println("unrecognized option: "+command[i]);
				usage();
				System.exit(1);
			}
			else{
				// The first argument that does not start with "-" becomes the base file name.
				// Parsing stops there, so any arguments after it are ignored.
				filename = command[i];
				break;
			}
		}
		// create nodes
		GossipNode [] nodes = new GossipNode[size];
		for(int i = 0; i < nodes.length; i++){
			nodes[i] = new GossipNode(i, numSwaps, portType);
		}
		// generate initial cache
		for(int i = 0; i < nodes.length; i++){
			// Each cache is filled up to that port's own cacheSize, which is 10 unless the port
			// class changes it.
			int c = nodes[i].getGossipPort().cacheSize;
			for(int j = 0; j < c; j++){
				// The index falls in [0, size). For example, with 100 nodes and a draw of 0.734
				// the index is 73. Nothing stops a node from picking itself or picking the same
				// node twice.
				int random = (int) (Math.random()*(nodes.length));
				Item nextItem = new Item(nodes[random].getGossipPort().getAddress(),
						nodes[random].myID);
				nodes[i].getGossipPort().addCacheItem(nextItem);
			}
		}
		// serialize the nodes
	    try {
	        File pointsFile = new File(filename+".ser");
	        FileOutputStream out = new FileOutputStream(pointsFile);

	        ObjectOutputStream s = new ObjectOutputStream(out);
	        // The array is written as one object graph, so nodes, ports and items must all be
	        // Serializable.
	        s.writeObject(nodes);
	        s.flush();
	        s.close();
	        out.close();
	    } catch (IOException e) {
	        // On an I/O error only the message is printed, and main still returns normally.
	        System.out.println("Error creating points file :"+e.getMessage());
	    }
	}
	
	private static void usage(){
		System.out.println("GossipNode: generates nodes file for gossip experiments\n" +
				"usage:  ClusteredNetwork [OPTIONS] <name>\n" +
				"-s,  --swaps <number of swaps>      how many swaps before printing graphs, 1000 by default\n"+
				"-n,  --nodes <number of nodes>      how many nodes, 100 by default\n"+
				"-p,  --port <port type>             gossip port type, OneTwoWay by default");
	}

}
