/*
 * Models a cool room as an energy node whose power cycles on for coolTime steps and off for
 * heatTime steps. The constructor builds alternative plans by shifting that cycle in time. Each
 * shifted plan keeps the same total energy as the unshifted plan by rescaling its on-level, and
 * the constructor picks one plan at random as the current plan. A command-line entry point
 * generates rooms with random cycle lengths and power. It can append them to rooms read from an
 * earlier file, and it serializes the whole list.
 */
package vu.platform934.energy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CoolRoom extends EnergyNode<Double> implements Serializable{
	private static final long serialVersionUID = -3543765147030150955L;
	private static final Logger logger = Logger.getLogger(CoolRoom.class);

	int coolTime;
	int heatTime;
	/**
	 * Power drawn in each on step of the base plan; also reported as the room's maximum output.
	 */
	double powerUsage;

	int cycleLength;
	public CoolRoom(int nodeID, int coolTime, int heatTime, double powerUsage, int planLength, int numPlans) {
		super(nodeID);
		this.coolTime=coolTime;
		this.heatTime=heatTime;
		this.powerUsage = powerUsage;
		// One full on/off period; every plan step's phase is taken modulo this length.
		this.cycleLength = coolTime + heatTime;
		this.possiblePlans = generatePossiblePlansIncreaseAmplitude(planLength,numPlans);
		// Random index in [0, size), so the starting plan is chosen uniformly.
		int rand = (int) (Math.random() * possiblePlans.size());
		this.setCurrentPlan(possiblePlans.get(rand));
	}

	@Override
	public double getMaximumOutput() {
		return powerUsage;
	}

	/**
	 * Produces cycleLength plans before pruning: the base plan plus cycleLength-1 versions, each
	 * shifted one step further, all rescaled to the base plan's total energy. Example: coolTime 2,
	 * heatTime 3, planLength 6 and power 4 give the base plan [4,4,0,0,0,4] with total 12. The
	 * second shift is [0,0,0,4,4,0], which has two on steps, so it becomes [0,0,0,6,6,0].
	 */
	public ArrayList<PowerSequence> generatePossiblePlansIncreaseAmplitude(int planLength, int numPlans) {
		ArrayList<PowerSequence> sequences = new ArrayList<PowerSequence>();
		double firstPlanTotalConsumption = 0;
		ArrayList<Double> powerValues = new ArrayList<Double>();
		//make the first plan
		for (int i = 0; i < planLength; i++) {
			int cycleOffset = i % cycleLength;
			if (cycleOffset < coolTime) {
				powerValues.add(powerUsage);
				firstPlanTotalConsumption = firstPlanTotalConsumption+powerUsage;
			}
			else {
				powerValues.add(0d);
			}
		}
		sequences.add(new PowerSequence(0,powerValues));
		double nextPlanTotalConsumption = 0;
		//make the next plan
		for ( int position = 0; position < cycleLength-1; position++) {
			// Phase of the step just past the current window's end; appending it and dropping the
			// head slides the window one step later in the cycle.
			int cycleOffset = (planLength + position) % cycleLength;
			if (cycleOffset < coolTime) {
				powerValues.add(powerUsage);
			}
			else {
				powerValues.add(0d);
			}
			powerValues.remove(0);
			nextPlanTotalConsumption=0;
			for (double v : powerValues) {
				nextPlanTotalConsumption+=v;
			}
			// Number of on steps in this window; dividing the base total by it spreads the same
			// energy over those steps.
			double timeOn = nextPlanTotalConsumption/powerUsage;
			double newPowerUseage = firstPlanTotalConsumption/timeOn;
			ArrayList<Double> adjustedPowerValues = new ArrayList<Double>();
			for (double v : powerValues) {
				// A window with no on step becomes all zeros, because every entry takes this
				// branch.
				if (v==0)
					adjustedPowerValues.add(0d);
				else
					adjustedPowerValues.add(newPowerUseage);
			}
			sequences.add(new PowerSequence(0,adjustedPowerValues));
		}
		//if there are more than the number of requested plans, prune the extras
		while (numPlans < sequences.size()) {
			int rand = (int) (Math.random()*sequences.size());
			sequences.remove(rand);
		}
		return sequences;
	}
	/**
	 * Alternative shifting scheme with no pruning, so all cycleLength plans are returned. Instead
	 * of rescaling, it corrects a single entry when a window's total differs from the base total
	 * by more than 0.01. In the example above, the window [0,0,0,4,4,0] totals 8 against 12, so
	 * its first zero entry becomes 4, giving [4,0,0,4,4,0].
	 */
	public ArrayList<PowerSequence> generatePossiblePlansAddToStart(int planLength) {
		ArrayList<PowerSequence> sequences = new ArrayList<PowerSequence>();
		double firstPlanTotalConsumption = 0;
		ArrayList<Double> powerValues = new ArrayList<Double>();
		for (int i = 0; i < planLength; i++) {
			int cycleOffset = i % cycleLength;
			if (cycleOffset < coolTime) {
				powerValues.add(powerUsage);
				firstPlanTotalConsumption = firstPlanTotalConsumption+powerUsage;
			}
			else {
				powerValues.add(0d);
			}
		}
		sequences.add(new PowerSequence(0,powerValues));
		double nextPlanTotalConsumption = 0;
		for ( int position = 0; position < cycleLength-1; position++) {
			int cycleOffset = (planLength + position) % cycleLength;
			if (cycleOffset < coolTime) {
				powerValues.add(powerUsage);
			}
			else {
				powerValues.add(0d);
			}
			powerValues.remove(0);
			nextPlanTotalConsumption=0;
			for (double v : powerValues) {
				nextPlanTotalConsumption+=v;
			}
			//calculate the difference between this and the first plan
			double differenceBetweenPlans = nextPlanTotalConsumption-firstPlanTotalConsumption;
			if (differenceBetweenPlans < 0)
				differenceBetweenPlans = firstPlanTotalConsumption-nextPlanTotalConsumption;
			if (differenceBetweenPlans > 0.01) {
				int index = 0;
				//if the first plan consumes more, put the difference into the first zero entry.
				//if this plan consumes more, subtract it from the first non-zero entry
				if (firstPlanTotalConsumption > nextPlanTotalConsumption) {
					while (powerValues.get(index) != 0d && index < powerValues.size()) {
						index++;
					}
					powerValues.set(index, differenceBetweenPlans);
				}
				else {
					while (powerValues.get(index) == 0d && index < powerValues.size()) {
						index++;
					}
					powerValues.set(index,powerValues.get(index)-differenceBetweenPlans);
				}
			}
			sequences.add(new PowerSequence(0,powerValues));
		}
		return sequences;
	}

	public static void main(String[] command) 
	{
		int numCoolRooms=10;
		int planLength=30;
		int maxCoolLength = 10;
		int maxHeatLength = 10;
		int minCoolLength = 1;
		int minHeatLength = 1;
		int maxPower = 10;
		String filename="coolrooms";
		// -1 means unset; after parsing it is replaced by planLength.
		int numPlans =-1;
		String otherCoolrooms=null;

		// Each value option consumes the following argument. Any argument not starting with a dash
		// becomes the output file name, and the last such argument wins.
		for (int i = 0; i < command.length; i++) {
			if (command[i].equals("-n") || command[i].equals("--num_coolrooms")) {
				i++;
				numCoolRooms = new Integer(command[i]);
			}
			else if (command[i].equals("-l") || command[i].equals("--plan_length")) {
				i++;
				planLength = new Integer(command[i]);
			}
			else if (command[i].equals("--max_cool")) {
				i++;
				maxCoolLength = new Integer(command[i]);
			}
			else if (command[i].equals("--max_heat")) {
				i++;
				maxHeatLength = new Integer(command[i]);
			}
			else if (command[i].equals("--min_cool")) {
				i++;
				minCoolLength = new Integer(command[i]);
			}			
			else if (command[i].equals("--min_heat")) {
				i++;
				minHeatLength = new Integer(command[i]);
			}
			else if (command[i].equals("-p") || command[i].equals("--max_power")) {
				i++;
				maxPower= new Integer(command[i]);
			}
			else if (command[i].equals("-f") || command[i].equals("--num_plans")) {
				i++;
				numPlans = new Integer(command[i]);
			}
			else if (command[i].equals("-a") || command[i].equals("--add")) {
				i++;
				otherCoolrooms = command[i];
			}
			else if (command[i].equals("--help")) {
				usage();
				return;
			}
			else if (command[i].startsWith("-")) {
				System.err.println("unrecognized option: " + command[i]);
				usage();
				System.exit(1);
			}
			else {
				filename=command[i];
				
			}
		}

		if (numPlans == -1) {
			numPlans=planLength;
		}

		ArrayList<CoolRoom> rooms = new ArrayList<CoolRoom>();
		if (otherCoolrooms != null) {
			// Loaded rooms come first in the list; a failed read exits with status 1, since read
			// has already logged the cause.
			ArrayList<CoolRoom>others=read(new File(otherCoolrooms));
			if (others == null)
				System.exit(1);
			rooms.addAll(others);
		}

		for (int i = 0; i < numCoolRooms; i++) {
			// Power is uniform in [0, maxPower). Cool and heat lengths are integers in [min, max]
			// inclusive; for example, min 1 and max 10 give 0..9, plus 1.
			double power = Math.random()*maxPower;
			int cool = (int)(Math.random()*(maxCoolLength-minCoolLength+1))+minCoolLength;
			int heat = (int)(Math.random()*(maxHeatLength-minHeatLength+1))+minHeatLength;
			// IDs continue from the current list size, so new rooms are numbered after any loaded
			// ones.
			CoolRoom c = new CoolRoom(rooms.size(),cool,heat,power,planLength,numPlans);
			rooms.add(c);
		}

		// Output goes to the given name with .ser appended; write errors are only logged.
		File pointsFile = new File(filename + ".ser");
		try (FileOutputStream out = new FileOutputStream(pointsFile);
				ObjectOutputStream s = new ObjectOutputStream(out)) {
			s.writeObject(rooms);
			s.flush();
		} catch (IOException e) {
			logger.error("Error creating coolrooms file", e);
		}

	}

	private static void usage() {
		System.out.println("CoolRoom: create coolroom node files, input to ExperimentController\n" + 
				"usage:  CoolRoom [OPTIONS] < file name>\n" +
				"-n,  --num_coolrooms <number>    how many coolrooms, default 10\n" +
				"-l,  --plan_length <length>      length of plans, default 30\n" +
				"     --max_cool <length>         maximum time on during plan, default 10\n" +
				"     --max_heat <length>         maximum time off during plan, default 10\n" +
				"     --min_cool <length>         maximum time on during plan, default 1\n" +
				"     --min_heat <length>         maximum time off during plan, default 1\n" +
				"-p,  --maxPower <power>          maximum power use when on, default 10\n" +
				"-f,  --num_plans <number>        flexibility of coolroom plans, default maximal\n" +
				"-a,  --add < file name>           previous set of coolrooms to include");
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<CoolRoom> read(File file) {
		ArrayList a=null;
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream s = new ObjectInputStream(in))
		{
			a = (ArrayList)s.readObject();
		}

		catch(Exception e)
		{
			logger.error("Error reading chart file", e);
			return null;
		}
		return copyToNewList(a);
	}

	private static ArrayList<CoolRoom> copyToNewList(ArrayList<?> oldList){
		ArrayList<CoolRoom> newList = new ArrayList<CoolRoom>();
		for (Object each:oldList) newList.add((CoolRoom)each);
		return newList;
	}

}
