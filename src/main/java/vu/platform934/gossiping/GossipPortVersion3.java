/*
 * Runs the same removal-based swap as the V2 port but with no timer: each reply triggers the next
 * doSwap. Rounds therefore advance as fast as replies come back, one swap in flight per chain.
 */
package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.LinkedList;

public class GossipPortVersion3 extends GossipPort implements Serializable {

	private static final long serialVersionUID = 1944383551518361420L;
	static String name = "GossipV3";
	
	public GossipPortVersion3(int numSwaps) {
		super(numSwaps);
	}
	
	@Override
	protected void doSwap(){
		// The partner and gossipSize-1 entries leave the cache here and are restored only by
		// entries in the reply.
		Item swapNeighbor = removeRandomCacheItem();
		LinkedList<Item> swapItems = new LinkedList<Item>();
		Item me = new Item(myAddress, myNode.myID);
		swapItems.add(me);
		
		swapItems.addAll(removeRandomCacheItems(gossipSize-1));
		myNode.sendMessage(new SwapMessage(swapNeighbor.gossipAddr, myAddress, swapItems, false));
	}

	@Override
	protected void handleSwapMessage(SwapMessage m){
		if(m.isReply) {		
			cache.addAll(m.items);
			// Chaining the next swap here takes the place of the periodic ping used by the other
			// ports.
			doSwap();
		} else {
			LinkedList<Item> swapItems = new LinkedList<Item>();
			swapItems.addAll(removeRandomCacheItems(m.items.size()));
			int numRecieved = m.items.size();
			while(swapItems.size() < numRecieved) swapItems.add(m.items.removeLast());
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems, true));
			cache.addAll(m.items);
		}
	}
	
	public String getName(){return name;}
}
