/*
 * Carries a list of gossip entries between ports, marked as a swap request or the reply to one.
 */
package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.LinkedList;

import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;

public class SwapMessage extends Message implements Serializable {

	private static final long serialVersionUID = -9129314780933756097L;
	/**
	 * Handlers use this list in place, calling removeLast on it and adding its entries to their
	 * cache.
	 */
	public LinkedList<Item> items;

	public SwapMessage(Address to, Address from, LinkedList<Item> items, boolean isReply) {
		super(to, from, isReply);
		this.items = items;
		this.isReply = isReply;
	}

}
