package vu.platform934.emulation;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Address implements Serializable, Comparable{

	private static final long serialVersionUID = 1282639770956808852L;

	private int myPod;
	private int myNode;
	/* -1 = nothing, just the node. */
	private int myPort;

	public static final DecimalFormat df = new DecimalFormat("000");

	public Address(int pod, int agent, int port){
		myPod = pod;
		myNode = agent;
		myPort = port;
	}

	public Address(int pod, int agent) {
		myPod = pod;
		myNode = agent;
		myPort = -1;
	}

	public int getPod() {
		return myPod;
	}
	public void setPod(int p){
		myPod = p;
	}
	
	public int getNode() {
		return myNode;
	}
	public void setNode(int n){
		myNode = n;
	}

	public int getPort() {
		return myPort;
	}

	public boolean sameNode(Address t){
		return myNode == t.getNode()
		&& myPod == t.getPod();
	}

	public boolean samePort(Address t){
		return myNode == t.getNode()
		&& myPod == t.getPod()
		&& myPort == t.getPort();
	}

	public boolean isNodeAddr() {
		return myPort == -1;
	}

	public Address getNodeAddr() {
		return new Address(myPod, myNode);
	}

	/** If the addresses are considered to be siblings,
	 *  then do I have higher priority than t, so
	 *  that I should wait for it to timeout, rather than me timeout me?
	 */
	public boolean hasPriority(Address t){
		//this definition is pretty arbitrary, it chooses based on num order, but
		//it should at least be consistent to break a draw.
		if(myNode < t.getNode())
			return true;
		else if ( myNode == t.getNode()){
			if(myPod < t.getPod())
				return true;
			else if ( myPod == t.getPod()){
				return myPort < t.getPort();
			}
		}
		return false;
	}

	public int compareTo(Object o2){
		Address a1 = this;
		Address a2 = (Address) o2;
		if(a1.getPod() != a2.getPod()){
			if(a1.getPod() < a2.getPod())
				return -1;
			else
				return 1;
		}
		else if(a1.getNode() != a2.getNode()){
			if(a1.getNode() < a2.getNode())
				return -1;
			else
				return 1;
		}
		else if(a1.getPort() != a2.getPort()){
			if(a1.getPort() < a2.getPort())
				return -1;
			else
				return 1;
		}
		else return 0;
	}
	
	public boolean equals(Object o){
		if(!(o instanceof Address)) return false;
		return compareTo(o)==0;
	}
	
	public int hashCode(){
		return myPod + myNode + myPort;
	}

	public String toString(){
		if(myPort != -1){
			char portChar = (char)('a'+myPort);
			return myPod+":"+df.format(myNode)+":"+portChar;
		} else
			return myPod+":"+df.format(myNode);
	}
	
	public char getPortChar(){
		return (char)('a'+myPort);
	}

}
