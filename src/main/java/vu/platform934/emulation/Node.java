package vu.platform934.emulation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Super class for agents needing to do more sophisticated processing.
 * Override "receiveMessage" to implement messaging.
 * 
 */
public class Node implements Serializable {
	private static final long serialVersionUID = 8935556421491170471L;
	// used to give versions of the object numbers, so that an object stored
	// long ago can still be read by running new classes
	public int myID;
	protected Object myData;
	protected ArrayList<Port> ports;
	/**
	 * Each port copies the pod and node number when it is added. A later setAddress does not
	 * update the ports.
	 */
	protected Address myAddress; // Address is part pod number, part node number
	protected transient LocalPod home;

	/**
	 * The node starts in pod 0, with its ID as node number and port -1 for its own address.
	 */
	public Node(int agentID) {
		myID = agentID;
		myAddress = new Address(0, myID, -1);
		ports = new ArrayList<Port>();
	}

	public Node(Object data, int numPorts, int agentID) {
		this(agentID);
		myData = data;
		for (int i = 0; i < numPorts; i++)
			addPort(new Port());
	}

	/** lets the pod know when the simulation has ended */
	public void requestSimulationEnd(int howMany) {
		// home is transient, so it is null after deserialization until setHome is called. Calls
		// that go through home fail before then.
		home.requestSimulationEnd(howMany);
	}

	/** add port to node.
	 * @param p port to add
	 * @return id of port added */
	public int addPort(Port p) {
		// A port's ID is its index in ports, and giveMessage relies on that. After removeAllPorts,
		// IDs start again from 0.
		int id = ports.size();
		ports.add(p);
		p.setNode(this);
		p.setAddress(new Address(myAddress.getPod(), myAddress.getNode(), id));
		return id;
	}

	/** Get rid of all the ports to the node */
	public void removeAllPorts() {
		ports = new ArrayList<Port>();
	}

	/** Use this to ping the node, generally at an agreed time */
	public void ping(String note) {
	}

	/** Use this to ping a port, generally at an agreed time */
	public void pingPort(int portID, String note) {
		ports.get(portID).ping(note);
	}

	/**
	 * Use this to schedule a ping to the node.
	 * @param note note passed along with the ping
	 * @param timeFromNow delay, from now, till ping
	 * @param unit time unit of the delay
	 */
	public void setPing(String note, long timeFromNow, TimeUnit unit) {
		// Absolute deadline on the System.nanoTime clock. For example, 5 SECONDS gives now +
		// 5,000,000,000.
		long time = System.nanoTime() + TimeUnit.NANOSECONDS.convert(timeFromNow, unit);
		home.setPing(myAddress, time, note);
	}

	public boolean sendMessageFromMeTo(Message m, Address to) {
		m.setAddr(to);
		m.setFrom(myAddress);
		return sendMessage(m);
	}

	/** @return true if message was sent, false otherwise */
	public boolean sendMessage(Message m) {
		return home.sendMessage(m);
	}

	public void giveMessage(Message m) {
		if (m.to().isNodeAddr()) { // the message is for me
			receiveMessage(m);
		} else { // it's for one of my ports
			ports.get(m.to().getPort()).receiveMessage(m);
		}
	}

	/** Override this to implement messaging */
	public void receiveMessage(Message m) {
	}

	/** Get a pointer to the pod running this node */
	public LocalPod getHome() {
		return home;
	}

	/** Set the pod that runs this node */
	public void setHome(LocalPod p) {
		home = p;
	}

	public void setAddress(Address a) {
		myAddress = a;
	}

	public Address getAddress() {
		return myAddress;
	}

	public LinkedList<Address> getAddresses() {
		// The node's own address comes first, followed by all port addresses.
		LinkedList<Address> addresses = new LinkedList<Address>();
		addresses.add(getAddress());
		for (int i = 0; i < ports.size(); i++)
			addresses.addAll(ports.get(i).getAddresses());
		return addresses;
	}

	/**
	 * Override this to start things going, i.e. to enable local algorithms
	 * running on the nodes.
	 */
	public void start() {
	}

	@Override
	public String toString() {
		String linkaddrs = "";
		for (Port p : ports) {
			if (p.myNeighbor != null)
				linkaddrs = linkaddrs + p.myNeighbor.toString() + ",";
			else
				linkaddrs = linkaddrs + "null" + ",";
		}
		return "agent " + myID + " addr: " + myAddress.toString() + " links to: " + linkaddrs;
	}

	/** Get the value of a statistic associated with the node */
	public double getStat() {
		return 0;
	}

	public void logStatus() {
	}

	/**
	 * Read a serialized collection of nodes from file
	 * @param file input file
	 * @return array of nodes
	 */
	public static Node[] readNodes(File file) {
		// Returns null on any error, including a file that does not hold a Node array.
		Node[] points = null;
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream s = new ObjectInputStream(in)) {

			points = (Node[]) s.readObject();

		} catch (Exception e) {
			System.out.println("Error reading nodes file:" + e.getMessage());
		}
		return points;
	}

	/**
	 * Create a collection of nodes, and store them in a serialized
	 * file.
	 * @param args {number of nodes, number of ports per node, output file}
	 */
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: AgentGenerator <num agents>"
					+ " <ports per agent> <filename>");
		} else {
			int size = new Integer(args[0]);
			int numPorts = new Integer(args[1]);
			String filename = args[2];

			createNodes(size, numPorts, filename);
		}
	}

	private static void createNodes(int size, int numPorts, String filename) {

		Node[] nodes = new Node[size];

		// randomly link the ports of the nodes in pairs
		LinkedList<Port> ports = new LinkedList<Port>();
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node(null, numPorts, i);
			ports.addAll(nodes[i].ports);
		}

		// After shuffling, ports are paired from both ends. Two ports of the same node can be
		// linked to each other.
		Collections.shuffle(ports);

		while (ports.size() >= 2) {
			Port p1 = ports.removeFirst();
			Port p2 = ports.removeLast();
			p1.setNeighbor(p2.myAddress);
			p2.setNeighbor(p1.myAddress);
		}

		// With an odd total of ports, the leftover port is linked to itself.
		if (ports.size() == 1) {
			Port p = ports.removeFirst();
			p.setNeighbor(p.myAddress);
		}

		saveNodes(filename, nodes);
	}

	private static void saveNodes(String filename, Node[] nodes) {
		// ".ser" is appended here, so readNodes must be given the full name.
		File pointsFile = new File(filename + ".ser");
		try (FileOutputStream out = new FileOutputStream(pointsFile);
				ObjectOutputStream s = new ObjectOutputStream(out)) {

			s.writeObject(nodes);

			s.flush();
		} catch (IOException e) {
			System.out.println("Error creating points file :" + e.getMessage());
		}
	}
}
