/*
 * Implements a gossip variant driven by a timer that fires every 100 ms. At start, the initial
 * cache is copied once into a fixed neighbor list, so swap partners never change after that. On
 * each tick, gossipSize random items are taken out of the cache and sent to a random neighbor. The
 * neighbor replies with the same number of items, and the initiator adds the reply items to its
 * cache.
 */
package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class GossipPortVersion1 extends GossipPort implements Serializable {

	private static final long serialVersionUID = 8130042950551385871L;
	static String name = "GossipV1";
	LinkedList<Item> neighbors;
	long timePeriod;
	
	public GossipPortVersion1(int numSwaps) {
		super(numSwaps);
	}
	
	@Override
	public void start() {
		neighbors = new LinkedList<Item>(cache);
		timePeriod = 100;
		startTracking();
		doSwap();
	}

	@Override
	public void ping(String note){
		doSwap();
	}

	@Override
	protected synchronized void doSwap(){
		// Outgoing items leave the cache when they are sent. A cache below cacheSize therefore
		// means the last reply has not arrived, so this tick is skipped and the timer is
		// rescheduled.
		if(cache.size() < cacheSize) {
			System.out.println(myAddress.toString()+" got next ping before reply received");
			setPing("", timePeriod, TimeUnit.MILLISECONDS);
			return;
		}
		Item swapNeighbor = getRandomNeighbor();
		LinkedList<Item> swapItems = removeRandomCacheItems(gossipSize);
		// If no items could be removed, nothing is sent. The timer is rescheduled in every case.
		if(swapItems.size() > 0) myNode.sendMessage(new SwapMessage(swapNeighbor.gossipAddr, myAddress, swapItems, false));
		setPing("", timePeriod, TimeUnit.MILLISECONDS);
	}
	
	@Override
	protected synchronized void handleSwapMessage(SwapMessage m){
		if(m.isReply) {		
			cache.addAll(m.items);
		} else {
			// The responder gives back as many items as it received. If its cache is short, it
			// pads the reply with items taken from the end of the received list. For example, it
			// receives 3 items and holds 1, so it sends that 1 plus the last 2 received, and keeps
			// only the first received item.
			LinkedList<Item> swapItems = removeRandomCacheItems(m.items.size());
			int numRecieved = m.items.size();
			while(swapItems.size() < numRecieved) swapItems.add(m.items.removeLast());
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems, true));
			cache.addAll(m.items);
		}
	}
	
	public Item getRandomNeighbor(){
		if(neighbors.size() == 0) return null;
		int i = (int) (Math.random()*neighbors.size());
		return neighbors.get(i);
	}

	public String getName(){return name;}
}
