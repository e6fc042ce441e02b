package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class GossipPortCyclon extends GossipPort implements Serializable {

	private static final long serialVersionUID = 3440675272233461159L;
	static String name = "Cyclon";
	long timePeriod;
	LinkedList<Item> lastItemsSentInSwap;
	boolean replyReceived = true;
	int turn = 0;
	
	public GossipPortCyclon(int numSwaps) {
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
		turn++;
		
		if(!replyReceived) {
			// remove the oldest item (swap partner)
			if(!lastItemsSentInSwap.isEmpty()) lastItemsSentInSwap.removeLast();
			
			cache.addAll(lastItemsSentInSwap);
		}
		
		if(cacheEmpty()) {
			setPing("", timePeriod, TimeUnit.MILLISECONDS);
			return;
		}
		increaseItemAges();
		Item swapPartner = removeOldestCacheItem();
		assert(swapPartner != null);

		LinkedList<Item> swapItems = new LinkedList<Item>();
		Item me = new Item(myAddress, myNode.myID);
		swapItems.add(me);

		lastItemsSentInSwap = removeRandomCacheItems(gossipSize-1);
		swapItems.addAll(lastItemsSentInSwap);

		// add partner to the end so if reply not received it will be removed first
		lastItemsSentInSwap.add(swapPartner);
		if(swapItems.size() > 0) {
			replyReceived = false;
			myNode.sendMessage(new SwapMessage(swapPartner.gossipAddr, myAddress, swapItems, false));
		} else{
			System.out.println("No items to swap");
		}

		setPing("", timePeriod, TimeUnit.MILLISECONDS);
	}

	@Override
	protected synchronized void handleSwapMessage(SwapMessage m){
		if(m.isReply) {
			replyReceived = true;
			// remove items that already exist in the cache
			LinkedList<Item> receivedItems = m.items;
			Iterator<Item> i  = receivedItems.iterator();
			while(i.hasNext()){
				Item next = i.next();
				if(next.nodeID == myNode.myID) i.remove(); // remove your own items
				else if(cacheContains(next)) i.remove(); // remove items that already exist
			}

			// add the received items
			cache.addAll(receivedItems);

			// if cache not full, place back some of the sent items
			while(cache.size() < cacheSize && !lastItemsSentInSwap.isEmpty()){
				Item next = lastItemsSentInSwap.removeFirst();
				// only place them back if they don't already exist & they're not from me 
				if(!cacheContains(next) && next.nodeID != myNode.myID){
					cache.add(next);
				}
			}
			
			// if the cache is over full remove the extras
			int diff = cache.size() - cacheSize;
			if(diff > 0) removeRandomCacheItems(diff);
			
		} else {
			LinkedList<Item> receivedItems = m.items;
			LinkedList<Item> swapItems = removeRandomCacheItems(m.items.size());
			// make a copy for later
			LinkedList<Item> copyOfSent = new LinkedList<Item>(swapItems);
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems, true));
			
			// remove items that already exist in the cache
			Iterator<Item> i  = receivedItems.iterator();
			while(i.hasNext()){
				Item next = i.next();
				if(next.nodeID == myNode.myID) i.remove(); // remove your own items
				else if(cacheContains(next)) i.remove(); // remove items that are duplicates
			}
			cache.addAll(receivedItems);
			// if cache not full, place back some of the sent items
			int diff = copyOfSent.size() - receivedItems.size();
			while(diff > 0 && !copyOfSent.isEmpty()){ 
				Item next = copyOfSent.removeFirst();
				// only place them back if they don't already exist & they're not from me
				if(!cacheContains(next) && next.nodeID != myNode.myID) {
					cache.add(next);
					diff--;
				}
			}
		}
	}

	void debug(String s){
		if(myNode.myID == 0){
			System.out.println(s);
		}
	}
	
	public String getName(){return name;}
}
