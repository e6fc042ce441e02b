/*
 * An endpoint bound to one node and one neighbor address, with subclasses overriding
 * receiveMessage and ping to act on traffic. Sends and timers go through the owning node, so
 * setNode, setAddress and setNeighbor must be called before sendMessageToNeighbor or setPing.
 */
package vu.platform934.emulation;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class Port implements Serializable {
	private static final long serialVersionUID = -4423265337424273674L;
	public Address myAddress;
	public Node myNode;
	public Address myNeighbor;

	public Port() {
	}

	public void setNode(Node node) {
		myNode = node;
	}

	public void setAddress(Address address) {
		myAddress = address;
	}

	public void setNeighbor(Address neighbor) {
		myNeighbor = neighbor;
	}

	public Address getAddress() {
		return myAddress;
	}

	public LinkedList<Address> getAddresses() {
		LinkedList<Address> addresses = new LinkedList<Address>();
		addresses.add(getAddress());
		return addresses;
	}

	public void start() {}

	/** Override this to implement messaging */
	public void receiveMessage(Message m) {}

	public boolean sendMessageToNeighbor(Message m) {
		// Writes the destination and sender onto the passed message itself, replacing any earlier
		// values, before the node sends it.
		m.setAddr(myNeighbor);
		m.setFrom(myAddress);
		return myNode.sendMessage(m);
	}

	public void setPing(String note, long timeFromNow, TimeUnit unit) {
		long now = System.nanoTime();
		// Turns the relative delay into an absolute nanoTime instant; for example, 2 ms from now =
		// 1000 gives 2001000.
		long time = now + TimeUnit.NANOSECONDS.convert(timeFromNow, unit);
		myNode.home.setPing(myAddress, time, note);
	}

	public void ping(String note) {}

}
