package vu.platform934.emulation;

import java.io.Serializable;

/**
 * The Message class contains information about a message sent between nodes.
 */

public class Message implements Serializable {
	private static final long serialVersionUID = -2183005330922150105L; // gives
		// versions of the message a version number
	private Address addr; // destination address
	private Address from; // source address
	public boolean isReply;

	/** Creates a new instance of Message */
	public Message(Address to, Address from, boolean isReply) {
		addr = to;
		this.from = from;
		this.isReply = isReply;
	}

	/** @return destination address */
	public Address to() {
		return addr;
	}

	/** @return source address */
	public Address from() {
		return from;
	}

	public void setAddr(Address to) {
		addr = to;
	}

	public void setFrom(Address from) {
		this.from = from;
	}

	public boolean isReply() {
		return isReply;
	}

	public String toString() {
		if (from == null)
			return "MSG FROM NULL";
		if (addr == null)
			return "MSG TO NULL";
		return from.toString() + " to " + addr.toString();
	}

}
