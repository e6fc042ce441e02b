/*
 * Coordinates a group of energy nodes in rounds. An allocation message from a controller sets up
 * one port per energy node, and each round then sends every node the previous aggregate together
 * with that node's suggested plan. Replies are summed into a running aggregate. Once every port
 * has answered, the node greedily reassigns one plan per child, either by flatness (the goodness
 * score) or by price (betterThan), and reports the resulting aggregate to the controller. The
 * ports cache each child's latest possible plans, peak use and suggested plan, which the node
 * reads when broadcasting, graphing and planning.
 */
package vu.platform934.energy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vu.platform934.analysis.Chart;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Node;
import vu.platform934.emulation.Port;

public class AggregationNode extends Node implements Serializable{
	private static final long serialVersionUID = 274731698837717950L;

	/**
	 * Round counter, stamped on outgoing messages and advanced once per broadcast.
	 */
	private int currentTime;
	/**
	 * Replies received in the current round; broadcastAggregate resets it to zero.
	 */
	private int replyCount;

	/**
	 * Sum of the child plans collected this round; after planning it holds the replanned aggregate
	 * instead.
	 */
	private PowerSequence currentAggregatePlan;

	/**
	 * Graphing is turned on only when the allocation message carries a chart name, and that name
	 * then prefixes every saved file.
	 */
	boolean printGraphs=false;
	boolean planOnFlatness = true;
	String experimentName="aggregator";
	/**
	 * Controller that sent the allocation; it receives each round's final aggregate.
	 */
	Address experimentController=null;

	public AggregationNode(int nodeID) {
		super(nodeID);
		this.currentTime = 0;
	}

	//Receive message for setting up the interface with other nodes.
	//Extend Node's existing receiveMessage method
	@Override
	public void receiveMessage(Message m){
		// Dispatch compares the exact runtime class, so a subclass of AllocateEnergyNodesMessage
		// falls through to Node's handling.
		Class c = m.getClass();
		if (c == AllocateEnergyNodesMessage.class) {
			AllocateEnergyNodesMessage a = (AllocateEnergyNodesMessage)m;
			receiveAllocateEnergyNodesMessage(a.from(), a.energyNodes, a.chartName,a.planOnFlatness);
		}
		else
			super.receiveMessage(m);
	}

	public void receiveAllocateEnergyNodesMessage(Address controller, ArrayList<Address> energyNodes, String name, boolean planOnFlatness) {
		this.planOnFlatness = planOnFlatness;
		this.experimentController = controller;
		// Ports from any earlier allocation are dropped, so replies are counted against the new
		// set of children only.
		removeAllPorts();
		// With no children no round can ever complete, so the controller gets an empty aggregate
		// at once; setup still carries on below.
		if (energyNodes.size() == 0) {
			PowerSequence blankSequence = new PowerSequence(0);
			PlanMessage pm = new PlanMessage(null, blankSequence, blankSequence.getMaximumValue(), currentTime);
			sendMessageFromMeTo(pm, experimentController);
		}
		addChildren(energyNodes);
		// Starting from an empty aggregate means the first broadcast tells each child an empty
		// total.
		this.currentAggregatePlan = new PowerSequence(0);
		if (name!=null){
			this.printGraphs = true;
			this.experimentName = name;
		}
		else
			this.printGraphs = false;
		broadcastAggregate();
	}

	public void addChildren(ArrayList<Address> group){
		for (Address a : group) {
			// A new port has no suggested plan, so the first round sends null and each child keeps
			// its own plan.
			AggregationPort p =  new AggregationPort();
			p.setNeighbor(a);
			addPort(p);
		}
	}

	//start using all the ports to broadcast the aggregate.
	public void broadcastAggregate() {
		// Last round's total is captured before the reset, so this round's replies are summed from
		// empty.
		PowerSequence plan = currentAggregatePlan;
		this.currentAggregatePlan = new PowerSequence(0);
		replyCount = 0;
		for (Port p : ports ) {
			p.sendMessageToNeighbor(new AggregateMessage(plan,((AggregationPort)p).getSuggestedPlan(),currentTime));
		}
		// The counter advances after sending, so outgoing messages carry the old time and replies
		// are checked against the new one.
		currentTime++;
	}
	public void receivePlanMessage(PowerSequence givenPlan, int time) {
		assert (time == currentTime);
		replyCount++;
		// Replies are counted, not identified, so a second reply from the same port also counts
		// toward completion.
		this.currentAggregatePlan = currentAggregatePlan.aggregate(givenPlan);

		//check whether done
		if (replyCount == ports.size()) {
			PowerSequence betterAggregate;

			if (printGraphs){
				// The charts drawn before planning show the children's own plans. The pair drawn
				// after planning shows the reassigned plans, because planning overwrites the
				// suggested plans and currentAggregatePlan.
				Chart c = currentAggregatePlan.graphIt("Aggregate Power, " + experimentName + " clusters", "individual");
				c.saveImageAndSerializedChart(new File("."), experimentName+"_individual_aggregate");
				graphIndividualPlans(experimentName+"_individual");
			}

			if (this.planOnFlatness)
				betterAggregate = calculateNewSuggestedPlansBasedOnFlatness();
			else
				betterAggregate = calculateNewSuggestedPlansBasedOnPrice();

			if (printGraphs){
				Chart c = currentAggregatePlan.graphIt("Aggregate Power, " + experimentName + " clusters", "planned");
				c.saveImageAndSerializedChart(new File("."), experimentName+"_planned_aggregate");
				graphIndividualPlans(experimentName+"_planned");
			}

			// Possible plans are null because the controller is sent only the aggregate and its
			// peak.
			PlanMessage pm = new PlanMessage(null, betterAggregate, betterAggregate.getMaximumValue(),currentTime);
			sendMessageFromMeTo(pm, experimentController);
		}
	}

	public void graphIndividualPlans(String name){
		ArrayList<PowerSequence> plans = new ArrayList<PowerSequence>();

		for (Port p : this.ports) 
			plans.add(((AggregationPort)p).getSuggestedPlan());
		Chart c = PowerSequence.chartSequences(plans,name);
		c.saveImageAndSerializedChart(new File("."), name);
	}

	/**
	 * Greedy pass over the ports, sorted by peak use with the largest first. The first port keeps
	 * its current suggested plan as the seed. Each later port gets the possible plan whose sum
	 * with the running aggregate has the highest calculateGoodness. Only a score above zero can
	 * win, and on a tie the earlier plan is kept.
	 */
	private PowerSequence calculateNewSuggestedPlansBasedOnFlatness() {
		ArrayList<AggregationPort> thePorts = new ArrayList<AggregationPort>();
		for ( Port p : ports)
			thePorts.add((AggregationPort)p);
		Collections.sort(thePorts, new Comparator<AggregationPort>() {
			public int compare(AggregationPort e1, AggregationPort e2) 
				{
				// The comparator inverts the sign to give descending order; for example, peaks 5,
				// 8, 3 sort to 8, 5, 3.
				double diff = e1.maximumPowerUsage - e2.maximumPowerUsage;
					if (diff==0)
						return 0;
					else if (diff < 0)
						return 1;
					else
						return -1;
				}		
		});


		PowerSequence theAggregate= thePorts.remove(0).getSuggestedPlan();
		while (thePorts.size() > 0) {
			
			// iterate through possible plans to find the best one
			
			AggregationPort nextPort = thePorts.remove(0);
			PowerSequence bestChoice = null;
			PowerSequence bestAgg = null;
			double bestMetric = 0;
			for (PowerSequence p : nextPort.possiblePlans) {
				PowerSequence candidate = theAggregate.aggregate(p);
				double metric = candidate.calculateGoodness();
				if (metric > bestMetric) {
					bestAgg = candidate;
					bestChoice = p;
					bestMetric = metric;
				}
			}
			theAggregate=bestAgg;
			nextPort.setSuggestedPlan(bestChoice);
			currentAggregatePlan = theAggregate;
			
		}
		return theAggregate;
	}

	/**
	 * Uses the same descending order as the flatness pass, but the aggregate starts empty, so even
	 * the largest port is reassigned. The first candidate is taken unconditionally, and a later
	 * one replaces it only if betterThan says it wins.
	 */
	private PowerSequence calculateNewSuggestedPlansBasedOnPrice() {
		ArrayList<AggregationPort> thePorts = new ArrayList<AggregationPort>();
		for ( Port p : ports)
			thePorts.add((AggregationPort)p);
		Collections.sort(thePorts, new Comparator<AggregationPort>() {
			public int compare(AggregationPort e1, AggregationPort e2) 
				{
				double diff = e1.maximumPowerUsage - e2.maximumPowerUsage;
					if (diff==0)
						return 0;
					else if (diff < 0)
						return 1;
					else
						return -1;
				}		
		});

		PowerSequence theAggregate=new PowerSequence(0);
		while (thePorts.size() > 0) {
			AggregationPort nextPort = thePorts.remove(0);
			PowerSequence bestChoice = null;
			PowerSequence bestAgg = null;
			for (PowerSequence p : nextPort.possiblePlans) {
				PowerSequence candidate = theAggregate.aggregate(p);
				if (bestChoice == null) {
					bestAgg = candidate;
					bestChoice = p;
				}
				else if (candidate.betterThan(bestAgg)) {
						bestAgg = candidate;
						bestChoice = p;
					}
			}
				theAggregate=bestAgg;
				nextPort.setSuggestedPlan(bestChoice);
				currentAggregatePlan = theAggregate;
		}
		return theAggregate;
	}

	/**
	 * This is an inner class, so each port holds a reference to its enclosing node, and
	 * serializing a port also serializes that node.
	 */
	class AggregationPort extends Port implements Serializable{
		private static final long serialVersionUID = 6971622689613383368L;
		PowerSequence suggestedPlan;
		double maximumPowerUsage;
		ArrayList<PowerSequence> possiblePlans;

		public AggregationPort(){
			this.suggestedPlan = null;
			this.maximumPowerUsage = 0;
			this.possiblePlans = null;
		}

		public PowerSequence getSuggestedPlan() {
			return this.suggestedPlan;
		}

		public ArrayList<PowerSequence> getPossiblePlans() {
			return this.possiblePlans;
		}

		public double getMaximumPowerUsage() {
			return this.maximumPowerUsage;
		}

		public void setSuggestedPlan(PowerSequence p){
			this.suggestedPlan=p;
		}
		@Override
		public void receiveMessage(Message m) {
			Class c = m.getClass();
			if (c == PlanMessage.class) {
				PlanMessage p = (PlanMessage)m;
				// The child's latest reply is cached so that planning, graphing and the next
				// broadcast can read it; the cast of myNode assumes the port belongs to an
				// AggregationNode.
				this.maximumPowerUsage = p.maxEnergyUse;
				this.possiblePlans = p.possiblePlans;
				this.suggestedPlan = p.currentPlan;
				((AggregationNode)myNode).receivePlanMessage(p.currentPlan,p.currentTime);
			}
			else
				super.receiveMessage(m);

		}

	}
}
