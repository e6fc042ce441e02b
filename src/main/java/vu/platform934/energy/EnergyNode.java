/*
 * Base energy node that answers aggregation rounds. On each AggregateMessage it adopts any
 * suggested plan, replies to the sender with its possible plans, current plan and peak output, and
 * then advances its clock. It also holds a weather sequence indexed by that clock, plus an on/off
 * flag. Subclasses fill possiblePlans and currentPlan and may override the output and
 * aggregate-plan hooks.
 */
package vu.platform934.energy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.data.WeatherSequence;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Node;

public class EnergyNode<E> extends Node implements Serializable{

	private static final long serialVersionUID = -9123969604195383010L;
	private WeatherSequence<E> location;
	/**
	 * Step counter; it advances once per aggregation round and also indexes the weather data.
	 */
	private int currentTime;
	private boolean on = true;
	PowerSequence currentPlan;
	ArrayList<PowerSequence>possiblePlans;

	public EnergyNode(int nodeID, WeatherSequence<E> areaData){
		super(null,0,nodeID);
		location = areaData;
		this.currentTime = 0;
	}
	public EnergyNode(int nodeID){
		super(null,0,nodeID);
		location = new WeatherSequence<E>("nowhere");
		this.currentTime = 0;
	}
	
	@Override
	public void start() {
	}
	public int increaseTime(){
		// Returns the time from before the increment.
		return currentTime++;
	}
	
	/**
	 * Returns null when there is no data. Past the end it resets the clock itself to 0, so with 24
	 * entries step 24 reads entry 0, and later rounds count up from there.
	 */
	public E getCurrentCondtions(){
		if(location.length() == 0)
			return null;
		if(currentTime >= location.length())//Automatically restart data source array
			currentTime =0;
		return location.getConditionsAt(currentTime);
	}

	public double getCurrentOutput(){
		return 0;
	}

	public double getMaximumOutput() {
		// Zero when no plan has been set.
		if (currentPlan != null)
			return currentPlan.getMaximumValue();
		else
			return 0;
	}
	public PowerSequence getCurrentPlan() {
		return currentPlan;
	}

	public void setCurrentPlan(PowerSequence plan) {
		this.currentPlan = plan;
	}
	
	public ArrayList<PowerSequence> getPossiblePlans() {
		return possiblePlans;
	}
	
	/**
	 * Empty hook; subclasses may react to the aggregate sent by the aggregator.
	 */
	public void tellAggregatePlan(PowerSequence input) {

	}
	public void suggsetPlan(PowerSequence input) {
		this.setCurrentPlan(input);
	}
	
	public void turnOn(){
		on = true;
	}
	public void turnOff(){
		on = false;
	}
	public boolean isOn(){
		return on;
	}
	@Override
	public void receiveMessage(Message m) {
		Class c = m.getClass();
		// Replies first and advances afterwards, so the reply carries the pre-increment time.
		if (c == AggregateMessage.class) {
			replyToAggregateMessage((AggregateMessage)m);
			increaseTime();
		}
		else 
			super.receiveMessage(m);
	}
	private void replyToAggregateMessage(AggregateMessage m) {
		assert (this.currentTime == m.currentTime+1);
		this.tellAggregatePlan(m.aggregatePlan);
		// A null suggestion leaves the current plan unchanged.
		if (m.suggestedPlan!=null)
			this.suggsetPlan(m.suggestedPlan);
		PlanMessage pm = new PlanMessage(this.getPossiblePlans(), this.getCurrentPlan(), this.getMaximumOutput(),this.currentTime);		
		this.sendMessageFromMeTo(pm, m.from());
	}

	public static void main(String[] args){
		if(args.length != 2) 
		{
			System.out.println("usage: EnergyNode <num agents> <filename>");
		}
		else 
		{
			int size = new Integer(args[0]);
			String filename = args[1];
			EnergyNode[] nodes = new EnergyNode[size];

			for(int i = 0; i < nodes.length; i++){
				nodes[i] = new EnergyNode<>(i,new WeatherSequence(new ArrayList()));
			}

			// Written to the given name with .ser appended; errors are printed, not thrown.
			File pointsFile = new File(filename + ".ser");
			try (FileOutputStream out = new FileOutputStream(pointsFile);
					ObjectOutputStream s = new ObjectOutputStream(out)) {
				s.writeObject(nodes);
				s.flush();
			} catch (IOException e) {
				System.out.println("Error creating points file :" + e.getMessage());
			}
		}
	}
}
