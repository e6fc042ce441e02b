/*
 * Runs a gossip swap on a 200 ms timer: each round doSwap sends a random sample of cache entries
 * plus an entry for this node to one sampled peer. The peer answers with an equal-sized sample
 * that also includes its own entry. On receipt, random entries are evicted first to make room, so
 * received entries are not competing with the eviction.
 */
package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class GossipPortEddy extends GossipPort implements Serializable {

	private static final long serialVersionUID = 8257343946746701098L;
	static String name = "Eddy";
	long timePeriod;
	
	public GossipPortEddy(int numSwaps) {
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
			// An empty cache has no partner to pick, so the round is skipped but the timer is
			// still rearmed to retry.
			setPing("", timePeriod, TimeUnit.MILLISECONDS);
			return;
		}
		LinkedList<Item> swapItems = getRandomCacheItems(gossipSize);
		// The first sampled entry becomes the partner and is not sent to itself; with gossipSize 3
		// the message holds the two other entries plus this node's entry.
		Item swapPartner = swapItems.removeFirst();

		Item me = new Item(myAddress, myNode.myID);
		swapItems.add(me);
		// If the sample held only the partner, the list is just this node's entry and nothing is
		// sent.
		if(swapItems.size() > 1) {
			myNode.sendMessage(new SwapMessage(swapPartner.gossipAddr, myAddress, swapItems, false));
		} else{
			System.out.println("No items to swap");
		}

		setPing("", timePeriod, TimeUnit.MILLISECONDS);
	}

	@Override
	protected synchronized void handleSwapMessage(SwapMessage m){
		if(!m.isReply) {
			// reply with copies of random cache items plus an item for this node
			LinkedList<Item> swapItems = getRandomCacheItems(m.items.size()-1);
			Item me = new Item(myAddress, myNode.myID);
			swapItems.add(me);
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems, true));
		}
		
		// make room for the received items by removing random ones
		int diff = cache.size() - cacheSize + m.items.size();
		if(diff > 0) removeRandomCacheItems(diff);
		cache.addAll(m.items);
	}	

	public String getName(){return name;}
}
