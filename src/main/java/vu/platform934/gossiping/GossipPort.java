/*
 * Forms the base gossip port, which keeps a list of Items pointing at other nodes. Subclasses
 * supply the actual protocol by overriding doSwap and handleSwapMessage. start turns on tracking
 * for node 0 and then runs the first swap. Each incoming SwapMessage is counted, recorded in stats
 * when tracking is on, and passed to handleSwapMessage. The cache helpers below sample, remove and
 * age items for those subclasses.
 */
package vu.platform934.gossiping;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

import vu.platform934.analysis.GossipCharts;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Port;

public class GossipPort extends Port implements Serializable {

	private static final long serialVersionUID = -3661939300857435558L;
	private static final Logger logger = Logger.getLogger(GossipPort.class);
	static String name =  "Gossip";
	LinkedList<Item> cache;
	/**
	 * This is a soft limit that cacheFull checks. addCacheItem does not enforce it.
	 */
	public int cacheSize = 10;
	int gossipSize = 3;
	/**
	 * This counts every SwapMessage received, including replies.
	 */
	long swapCount = 0;
	int numSwaps = 500;
	boolean trackingOn = false;
	int numTrackers = 0;
	
	GossipCharts<Integer> stats;

	public GossipPort(int numSwaps){
		this.numSwaps = numSwaps;
		cache = new LinkedList<Item>();
	}

	protected void doSwap(){ } // override this

	protected void handleSwapMessage(SwapMessage m){} // override this
	
	@Override
	public void start() {
		startTracking();
		doSwap();
	}
	
	public void startTracking(){
		// Only node 0 tracks. numTrackers = 1 is the count passed when asking the simulation to
		// end.
		if(myNode.myID == 0){
			setTracking(true);
			numTrackers = 1;
		}
	}

	@Override
	public LinkedList<Address> getAddresses(){
		// Cache items' addresses are appended to the superclass list without removing duplicates.
		LinkedList<Address> l = super.getAddresses();
		Iterator<Item> i = cache.iterator();
		while(i.hasNext()){
			l.add(i.next().getAddress());
		}
		return l;
	}

	public void setTracking(boolean b){
		trackingOn = b;
	}

	@Override
	public void receiveMessage(Message m){
		Class c = m.getClass();
		// This is an exact class match, so any subclass of SwapMessage falls through to
		// super.receiveMessage.
		if(c == SwapMessage.class) {
			swapCount++;
			if(trackingOn){
				trackItemTimes((SwapMessage) m);
			}
			handleSwapMessage((SwapMessage) m);
		} else {
			super.receiveMessage(m);
		}
	}

	private void trackItemTimes(SwapMessage m){
		// The chart object is created lazily on the first tracked swap. It is named from the port
		// name, the node ID and the network name.
		if(stats == null){
			stats = new GossipCharts<Integer>(getName()+""+myNode.myID+
					myNode.getHome().getNetworkName());
			logger.debug("starting stats "+myNode.myID);
		}
		LinkedList<Integer> nodeIDs = new LinkedList<Integer>();
		for(Item i : m.items){
			nodeIDs.add(i.nodeID);
		}
		stats.giveNextGossipItems(nodeIDs);

		if(swapCount%100 == 0){
			logger.debug(myNode.myID+" Turn "+swapCount+" "+
					stats.getTimeSeries().averageIntervalLength());
		}

		// This is an equality check made after swapCount was incremented. With numSwaps = 1000,
		// the end is requested once, on the 1000th swap message.
		if(swapCount == numSwaps){
			myNode.requestSimulationEnd(numTrackers);
		}
	}

	public void logStatus() {
		// A port that never tracked has stats == null, so it prints nothing.
		if(stats != null){
			stats.printCharts(new File("."));
		}
	}

	public Item removeRandomCacheItem(){
		if(cache.size() < 1) return null;
		int i = (int) (Math.random()*cache.size());
		return cache.remove(i);
	}

	public LinkedList<Item> getRandomCacheItems(int num){
		LinkedList<Item> items = new LinkedList<Item>();
		// Items are sampled from a copy without replacement, so the cache itself stays unchanged.
		// If the cache holds fewer than num items, fewer are returned.
		LinkedList<Item> cacheCopy = new LinkedList<Item>(cache);
		while(items.size() < num && !cacheCopy.isEmpty()){
			int i = (int) (Math.random()*cacheCopy.size());
			items.add(cacheCopy.remove(i));
		}
		return items;
	}

	public LinkedList<Item> removeRandomCacheItems(int num){
		LinkedList<Item> swapItems = new LinkedList<Item>();
		while(swapItems.size() < num){
			Item i = removeRandomCacheItem();
			// When the cache runs out, the items collected so far are returned, which may be fewer
			// than num.
			if(i == null) return swapItems;
			swapItems.add(i);
		}
		return swapItems;
	}

	public Item removeOldestCacheItem(){
		if(cache.size() < 1) return null;
		Item oldest = cache.getFirst();
		for(Item i : cache){
			// Because the comparison is a strict ">", a tie keeps the item nearest the front of
			// the list.
			if(i.getAge() > oldest.getAge()) oldest = i;
		}
		cache.remove(oldest);
		return oldest;
	}

	/**
	 * The test uses ">=", so a cache that holds more items than cacheSize still counts as full.
	 */
	public boolean cacheFull(){ return cache.size() >= cacheSize; }

	public boolean cacheEmpty(){ return cache.size() == 0; }

	public boolean cacheContains(Item it){
		for(Item i : cache){
			// Items are matched by nodeID only, not by address or age.
			if(i.nodeID == it.nodeID) return true;
		}
		return false;
	}

	public void increaseItemAges(){
		for(Item i : cache){
			i.increaseAge();
		}
	}

	public void addCacheItem(Item i){ cache.add(i); }

	public LinkedList<Item> getCacheItems(){
		// This is a new list, but it holds the same Item objects as the cache.
		LinkedList<Item> l = new LinkedList<Item>();
		l.addAll(cache);
		return l;
	}
	
	public String getName(){return name;}
}
