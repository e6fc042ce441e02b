package vu.platform934.emulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A class for starting an experiment, which may be run in any number of
 * pods. Mother waits for each pod to connect, creating a RemotePodInterface
 * for it, and gives each the data necessary to run the simulation: the nodes
 * to run and the network constraints. Each pod is also given the list of all
 * RemotePodInterfaces, so that the pods can communicate.
 */

public class Mother implements Pod {
	private static final Logger logger = Logger.getLogger(Mother.class);
	RemotePodInterface[] pods;

	/**
	 * Options are read until the first argument not starting with "-", which is taken as the nodes
	 * file. Any arguments after it are ignored. An option given as the last argument has no value
	 * and throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] command) {
		String nodesFileName = null;
		String networkFileName = null;
		int numPods = 1;

		for (int i = 0; i < command.length; i++) {
			if (command[i].equals("-n")
					|| command[i].equals("--network_file")) {
				i++;
				networkFileName = command[i];
			} else if (command[i].equals("-p") || command[i].equals("--pods")) {
				i++;
				numPods = new Integer(command[i]);
			} else if (command[i].equals("--help")) {
				usage();
				return;
			} else if (command[i].startsWith("-")) {
				System.err.println("unrecognized option: " + command[i]);
				usage();
				System.exit(1);
			} else {
				nodesFileName = command[i];
				break;
			}
		}

		if (nodesFileName == null) {
			System.err.println("no nodes file specified");
			usage();
			System.exit(1);
		}

		Mother m = new Mother();
		Node[] nodes = Node.readNodes(new File(nodesFileName));
		NetworkConstraints network;
		if (networkFileName != null)
			network = NetworkConstraints.read(new File(networkFileName));
		else
			network = new NetworkConstraints();

		if (nodes == null || network == null) {
			logger.error("unable to read input file");
			System.exit(1);
		}

		m.startExperiment(nodes, network, numPods);

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			System.out.println("Hit return key to stop experiment");
			br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		m.stop();
	}

	private static void usage() {
		System.out
				.println("Mother: runs an experiment, given a set of nodes\n"
						+ "usage:  Mother [OPTIONS] <nodes data file>\n"
						+ "-n,  --network_file <network data file>  network constraints, none by default\n"
						+ "-p,  --pods <number of pods>             number of pods to run in, 1 by default");
	}

	public void startExperiment(Node[] nodes, NetworkConstraints network,
			int numPods) {
		try {
			InetAddress myAddr = InetAddress.getLocalHost();
			logger.info("starting new experiment server " + myAddr.toString()
					+ " waiting for " + numPods + " pods");
		} catch (Exception e) {
		}

		// The constructor binds the listening port, so it must run before the local pod thread
		// below tries to connect.
		WaitForRepliesThread waitForRepliesThread = new WaitForRepliesThread(
				numPods, this);
		waitForRepliesThread.start();

		// This local pod connects like any other and fills one of the numPods slots, so with one
		// pod no outside pod is needed.
		Runnable localPodRunnable = new Runnable() {
			public void run() {
				LocalPod lp = new LocalPod();
				lp.start("localhost");
			}
		};
		new Thread(localPodRunnable).start();

		try {
			waitForRepliesThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} // don't continue with the setup until all pods are in place

		// A slot whose connection failed stays null, and the sends below then throw
		// NullPointerException.
		pods = waitForRepliesThread.getInterfaces();

		logger.info("All pods found, returning pod locations");

		for (int i = 0; i < numPods; i++) {
			// Every pod gets the full list and its own index in it, which is the order its
			// connection was accepted.
			pods[i].sendMessage(new PodDetailsMessage(pods, i));
			logger.debug("sent pod details message to pod " + i);
		}

		// divide the nodes over the pods, and send the data
		Node[][] nodeSets = divideData(nodes, numPods);
		// Set before the constraints are serialized into the messages below, so each pod receives
		// the pod count.
		if (network instanceof ClusteredNetwork)
			((ClusteredNetwork) network).numPods = numPods;
		for (int i = numPods - 1; i >= 0; i--) {
			pods[i].sendMessage(new NodeDetailsMessage(nodeSets[i], network));
		}

	}

	int endCount = 0;

	/**
	 * Counts calls from all pods. Every call from the howMany-th on calls stop() again.
	 */
	public void requestSimulationEnd(int howMany) {
		endCount++;
		if (endCount >= howMany) {
			stop();
		}

	}

	public void stop() {
		// tell the pods to stop, and destroy the pod interface objects
		for (int i = pods.length - 1; i >= 0; i--) {
			pods[i].sendMessage(new EndSimulationMessage()); // pods will
																// stop when
																// they receive
																// this message
			pods[i].stop();
		}
	}

	/**
	 * The first length % numPods sets get one extra node. For example, 10 nodes over 3 pods gives
	 * sizes 4, 3, 3. Node numbers must be exactly 0 to length-1, or the store below goes out of
	 * bounds or overwrites a node.
	 */
	private Node[][] divideData(Node[] agents, int numPods) {
		logger.info("Dividing " + agents.length + " over " + numPods + " pods.");
		Node[][] sets = new Node[numPods][];
		for (int i = 0; i < agents.length % numPods; i++) {
			sets[i] = new Node[agents.length / numPods + 1];
		}
		for (int i = agents.length % numPods; i < numPods; i++) {
			sets[i] = new Node[agents.length / numPods];
		}
		for (int i = 0; i < agents.length; i++) {
			Node node = agents[i];
			LinkedList<Address> addresses = node.getAddresses();
			// Every address the node reports is remapped, so its ports move with it to the new
			// pod.
			for (Address addr : addresses)
				changeAddress(addr, numPods);
			sets[node.myAddress.getPod()][node.myAddress.getNode()] = node;
		}
		return sets;
	}

	/**
	 * Node number n goes to pod n % numPods, slot n / numPods. For example, node 7 with 3 pods
	 * becomes pod 1, slot 2. The pod must be set first, because it reads the node number before
	 * setNode replaces it.
	 */
	private void changeAddress(Address addr, int numPods) {
		if (addr == null)
			return;
		addr.setPod(addr.getNode() % numPods);
		addr.setNode(addr.getNode() / numPods);
	}

	public boolean sendMessage(Message m) {
		return false; // does not do anything with messages
	}

	/**
	 * Accepts exactly numPods connections and stores them in accept order. A failed accept is not
	 * retried.
	 */
	class WaitForRepliesThread extends Thread {
		RemotePodInterface[] pods;
		int numPods;
		Mother myPod;

		ServerSocket serverSocket = null;

		public WaitForRepliesThread(int numPods, Mother myPod) {
			pods = new RemotePodInterface[numPods];
			this.numPods = numPods;
			this.myPod = myPod;
			// bound here, so that the port listens before any pod is started
			int portNumber = 1111;
			try {
				serverSocket = new ServerSocket();
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(portNumber));
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("Could not listen on port: " + portNumber + ".");
				System.exit(1);
			} // if the port can't be got, exit
		}

		public RemotePodInterface[] getInterfaces() {
			return pods;
		}

		public void run() {
			for (int i = 0; i < numPods; i++) {
				try {
					Socket clientSocket = serverSocket.accept();
					pods[i] = new RemotePodInterface(clientSocket, i, myPod);
				} catch (Exception e) {
					logger.error("Error with new connection");
				}
			}

			// Closed once all pods are in, so later connection attempts are refused.
			try {
				serverSocket.close();
			} catch (Exception e) {
				logger.error("Error closing connection");
			}
		}
	}
}
