/*
 * Serializable message giving its receiver a list of energy node addresses, plus the current time,
 * a chart name and a planOnFlatness flag.
 */
package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;

public class AllocateEnergyNodesMessage extends Message implements Serializable {
	private static final long serialVersionUID = -8005559665090563800L;

	ArrayList<Address> energyNodes;
	int currentTime;
	/**
	 * The null initializer never survives construction, because the constructor always overwrites
	 * it with the argument, which may itself be null.
	 */
	String chartName = null;
	boolean planOnFlatness;

	public AllocateEnergyNodesMessage(ArrayList<Address> energyNodes, int time, String chartName, boolean planOnFlatness){
		super(null,null,false);//This message is from and to no one
		this.energyNodes =energyNodes;
		this.currentTime=time;
		this.chartName=chartName;
		this.planOnFlatness = planOnFlatness;
	}

}
