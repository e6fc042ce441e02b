/*
 * Holds one gossip cache entry: a node's address, its ID and an age counter.
 */
package vu.platform934.gossiping;

import java.io.Serializable;

import vu.platform934.emulation.Address;

public class Item implements Serializable{

	private static final long serialVersionUID = -2109167843462197280L;
	Address gossipAddr; // address of the node with port 0
	public int nodeID; // id of node gossip is about
	public int age;
	
	public Item(Address nodeAddr, int nodeID){
		// The port is forced to 0, so entries built from any port of the same pod and node carry
		// the same address.
		this.gossipAddr = new Address(nodeAddr.getPod(), nodeAddr.getNode(), 0);
		this.nodeID = nodeID;
		age = 0;
	}
	
	public Address getAddress(){ return gossipAddr; }
	
	@Override
	public String toString(){ return "Node "+gossipAddr.getPod()+":"+gossipAddr.getNode(); }
	
	public int getAge(){
		return age;
	}
	
	public void increaseAge(){
		age++;
	}
}
