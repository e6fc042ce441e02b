/*
 * Runs the same 200 ms swap loop as the Eddy port, but the reply carries only random cache
 * entries, without an entry for the responder. Received entries are added first and the cache is
 * then trimmed at random, so new entries can be evicted straight away.
 */
package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class GossipPortRandom extends GossipPort implements Serializable {

	private static final long serialVersionUID = -867503181081250367L;
	static String name = "Random";
	long timePeriod;
	
	public GossipPortRandom(int numSwaps) {
		super(numSwaps);
	}
	
	@Override
	public void start() {
		timePeriod = 200;
		startTracking();
		doSwap();
	}

	@Override
	public void ping(String note){
		doSwap();
	}
	
	@Override
	protected synchronized void doSwap(){
		if(cacheEmpty()) {
			System.out.println(myAddress.toString()+" got next ping when cache is empty"+cache.size());
			setPing("", timePeriod, TimeUnit.MILLISECONDS);
			return;
		}
		LinkedList<Item> swapItems = getRandomCacheItems(gossipSize);
		Item swapPartner = swapItems.removeFirst();

		Item me = new Item(myAddress, myNode.myID);
		swapItems.add(me);
		if(swapItems.size() > 1) {
			myNode.sendMessage(new SwapMessage(swapPartner.gossipAddr, myAddress, swapItems, false));
		} else{
			System.out.println("No items to swap");
		}

		// Rearming here makes each ping start the next round, so doSwap repeats every timePeriod.
		setPing("", timePeriod, TimeUnit.MILLISECONDS);
	}

	@Override
	protected synchronized void handleSwapMessage(SwapMessage m){
		if(!m.isReply) {
			// The reply matches the request's size, so 3 received entries get 3 random local
			// entries back.
			LinkedList<Item> swapItems = getRandomCacheItems(m.items.size());
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems, true));
		}
		cache.addAll(m.items);
		// if cache is over full, then remove some random items
		int diff = cache.size() - cacheSize;
		if(diff > 0) removeRandomCacheItems(diff);
	}	

	public String getName(){return name;}
}
