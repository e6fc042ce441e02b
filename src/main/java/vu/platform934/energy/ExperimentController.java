package vu.platform934.energy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;

import vu.platform934.analysis.Chart;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Node;
import vu.platform934.emulation.Port;

/**
 * Experiments on data aggregation.
 *
 * Gives the aggregators a bunch of node addresses, and has the nodes
 * perform a set of aggregation boss node queries and report on the different
 * costs
 */
public class ExperimentController extends Node implements Serializable {
    /**
     * Runs every ordered cluster size first, then numberRandomTrials random splits for each size.
     * Each step starts only after every port has replied to the previous one.
     */
    static final long serialVersionUID = -7541684128734386014L;
    private static final Logger logger = Logger.getLogger(ExperimentController.class);

    // what experiment we are currently running
    private int currentTime;
    // how many replies we have received back so far
    private int replyCount;
    // running total of aggregation
    private PowerSequence currentAggregatePlan;

    // list of all the cooling rooms we have in the system
    private ArrayList<Address> energyNodeAddresses;
    // all the aggregator nodes we have in the system
    private ArrayList<Address> aggregatorAddresses;

    String experimentName = "experiment";
    int experimentNumber;
    boolean printAggregatorGraphs = true;
    boolean sortedOnFrequency = true;
    Chart thePowerChart;
    Chart theCostChart;
    private double cap = 0;
    private boolean planOnFlatness = true;
    boolean doingOrderedClusterTrials = true;
    int trialNumber = 0;
    int numAggregators = 0;
    int numberRandomTrials = 0;

    public ExperimentController(int nodeID, ArrayList<Address> energyNodes,
                                ArrayList<Address> aggregators, double cap, boolean planOnFlatness) {
        super(nodeID);
        currentTime = 0;
        energyNodeAddresses = energyNodes;
        aggregatorAddresses = aggregators;
        this.cap = cap;
        this.planOnFlatness = planOnFlatness;
    }

    public void setSortOnFrequency(boolean b) {
        sortedOnFrequency = b;
    }
    @Override
    public void start() {
        // Resets the run and adds one ControllerPort per aggregator. Calling this again would add
        // a second set of ports, and reply counting compares against ports.size().
        System.out.println("starting experiment controller " +
                getAddress().getNode() + " " + energyNodeAddresses.size() +
                " " + aggregatorAddresses.size());

        currentTime = 0;
        currentAggregatePlan = new PowerSequence(0);
        printAggregatorGraphs = true;

        // create the ports
        for(Address a: aggregatorAddresses) {
            ControllerPort p = new ControllerPort();
            p.setNeighbor(a);
            addPort(p);
        }

        experimentNumber = -1;
        doingOrderedClusterTrials = true;
        // Ten random trials per cluster size. doNextExperiment moves to the next size only after
        // trialNumber reaches this.
        numberRandomTrials = 10;
        String s = "sorted on frequency";
        if (!sortedOnFrequency)  s = "sorted on max power";

        thePowerChart = new Chart("Random vs ordered clusters of " +
                energyNodeAddresses.size() + " simple cool rooms, " + s,
                "number of clusters", "peak power");
        thePowerChart.addDataSeries("random");
        thePowerChart.addDataSeries("ordered");

        theCostChart = new Chart("Random vs ordered clusters of " +
                energyNodeAddresses.size() + " simple cool rooms, " + s,
                "number of clusters", "cost");
        theCostChart.addDataSeries("random");
        theCostChart.addDataSeries("ordered");

        // This count is only logged. The ordered pass covers 2^0 up to 2^floor(log2(aggregators)):
        // 8 aggregators give 1, 2, 4, 8, which is four runs.
        int numExperiments = (int)(Math.log(aggregatorAddresses.size())/
                Math.log(2)) + 1;
        logger.info("Running " + numExperiments + " trials");

        // kick off the first experiment...
        doNextExperiment();

    }

    public void doNextExperiment() {
        // This is the largest exponent tried. With 12 aggregators the last size is 8, so ports 8
        // to 11 always get empty lists.
        int numExperiments = (int)(Math.log(aggregatorAddresses.size())/
                Math.log(2));

        if (doingOrderedClusterTrials) experimentNumber++;

        // After the last ordered size, sizes restart at 2^0 for random trials. trialNumber is set
        // to -1 so the increment below makes the first random trial 0.
        if ((doingOrderedClusterTrials) && (experimentNumber > numExperiments)) {
            // switch to random trials
            experimentNumber = 0;
            trialNumber = -1;
            doingOrderedClusterTrials = false;
        }
        if (!doingOrderedClusterTrials) {
            trialNumber++;
            // Each size gets trials 0 to numberRandomTrials-1 before experimentNumber advances.
            if (trialNumber >= numberRandomTrials) {
                experimentNumber++;
                trialNumber = 0;
            }
        }


        // Both passes are done. The charts are written to the working directory and the simulation
        // is asked to end; no message is sent, so this chain of calls stops here.
        if ((!doingOrderedClusterTrials) && (experimentNumber > numExperiments)) {
            thePowerChart.saveImageAndSerializedChart(new File("."),
                    "num_aggregators_power");
            theCostChart.saveImageAndSerializedChart(new File("."),
                    "num_aggregators_cost");
            requestSimulationEnd(1);
            return;
        }

        numAggregators = (int)Math.pow(2, experimentNumber);
        if (doingOrderedClusterTrials) {
            experimentName = "ordered_clusters_";
        } else {
            experimentName = "random_clusters_trial_" + trialNumber + "_";
        }
        experimentName += numAggregators + "_aggregators";

        if (doingOrderedClusterTrials) {
            divvyUpEnergyNodesInOrderlyFashion(numAggregators);
            // Per-aggregator graphs are requested only for the 128-cluster run.
            broadcastEnergyNodeLocations(numAggregators == 128, "ordered",
                    planOnFlatness);
        }
        else {
            // This reorders energyNodeAddresses in place. The ordered split relies on the sorted
            // order, and all ordered runs finish before this is first reached.
            divvyUpEnergyNodesRandomly(numAggregators);
            broadcastEnergyNodeLocations(numAggregators == 128, "random",
                    planOnFlatness);
        }

    }

    /**
     * Divvy up how many energy nodes to an aggregator for our bookkeeping
     */
    private void divvyUpEnergyNodesRandomly(int num) {
        // Cluster counts above the number of ports are clamped. Ports past num get empty lists but
        // are still sent a message.
        if (num > ports.size())
            num = ports.size();

        // create an array of lists to store the allotted nodes for each port
        ArrayList<Address>[] addresses = new ArrayList[ports.size()];
        for(int i = 0; i < addresses.length; i++) {
            addresses[i] = new ArrayList<Address>();
        }

        // allocate nodes
        Collections.shuffle(energyNodeAddresses);
        // Round-robin over the shuffled list: 10 rooms in 4 clusters gives sizes 3, 3, 2, 2.
        for(int i=0; i < energyNodeAddresses.size(); i++) {
            addresses[i%num].add(energyNodeAddresses.get(i));
        }

        // assign addresses to ports for bookkeeping
        for(int i=0; i < ports.size(); i++) {
            ((ControllerPort)ports.get(i)).allocateNodes(addresses[i]);
        }
    }

    /**
     * Divvy up how many energy nodes to an aggregator for our bookkeeping
     */
    private void divvyUpEnergyNodesInOrderlyFashion(int num) {
        if (num > ports.size())
            num = ports.size();

        // create an array of lists to store the allotted nodes for each port
        ArrayList<Address>[] addresses = new ArrayList[ports.size()];
        for(int i = 0; i < addresses.length; i++) {
            addresses[i] = new ArrayList<Address>();
        }

        // allocate nodes
        // assume that the energyNodeAddresses is already sorted
        int coolroomsPerAggregator = energyNodeAddresses.size()/num;
        // Contiguous blocks of the sorted list. For 10 rooms in 4 clusters, 10/4 = 2 each and 10%4
        // = 2 clusters take one extra, so the sizes are 3, 3, 2, 2.
        int aggregatorsWithExtraCoolRoom =
                energyNodeAddresses.size()%num;

        int coolroomCounter = 0;
        for (int i=0; i < num; i++ ) {
            int numCoolRooms;
            if (i < aggregatorsWithExtraCoolRoom) {
                numCoolRooms = coolroomsPerAggregator+1;
            }
            else
                numCoolRooms = coolroomsPerAggregator;

            for(int j=0; j < numCoolRooms; j++) {
                addresses[i].add(energyNodeAddresses.get(coolroomCounter));
                coolroomCounter++;
                // The block sizes already sum to the list size, so this only stops reading past
                // the end.
                if (coolroomCounter == energyNodeAddresses.size()) break;
            }
        }

        // assign addresses to ports for bookkeeping
        for(int i=0; i < ports.size(); i++) {
            ((ControllerPort)ports.get(i)).allocateNodes(addresses[i]);
        }

    }

    /**
     * Sends out the addresses of the energy nodes to each aggregator node
     * capable of being added to its aggregation set.
     */
    public void broadcastEnergyNodeLocations(boolean print, String name,
                                             boolean planOnFlatness) {
        currentAggregatePlan = new PowerSequence(0);
        // Reset per round. receiveAggregatedPlanMessage moves on at exactly ports.size() replies,
        // so every reply from the previous round must already be in.
        replyCount = 0;

        // A chart name is passed only on the first trial of a size, and only when both printing
        // flags are set.
        if ((trialNumber !=0) ||(!printAggregatorGraphs) || (!print))
            name = null;
        // send out the messages
        for(Port p: ports) {
            // Every port is sent a message, even one with an empty allocation, because completion
            // waits for a reply from each port. Only the first port gets the chart name.
            p.sendMessageToNeighbor(new AllocateEnergyNodesMessage(
                    ((ControllerPort)p).getAllocatedNodes(),
                    currentTime, name, planOnFlatness));
            // only bother building the chart for the first cluster as that
            // is all we are going to use...
            name = null;
        }

        // Advances after sending, so the messages carry the time value from before the increment.
        currentTime++;
    }

    public void receiveAggregatedPlanMessage(PowerSequence givenPlan, int time)
    {
        assert(time == currentTime);

        // consolidate the returned plans
        replyCount++;
        // aggregate returns a new sequence spanning both inputs. Starting from the empty plan at
        // time 0 pads any later-starting reply with leading zeros.
        currentAggregatePlan = currentAggregatePlan.aggregate(givenPlan);

        // if we have received everyone's replies, we have completed the
        // experiment.  get the totals
        if (replyCount == ports.size()) {
            if (doingOrderedClusterTrials) {
                thePowerChart.addPoint("ordered",  numAggregators,
                        currentAggregatePlan.getMaximumValue());

                theCostChart.addPoint("ordered",  numAggregators,
                        currentAggregatePlan.calculateExcessPrice(cap));
            }
            else {
                thePowerChart.addPoint("random",  numAggregators,
                        currentAggregatePlan.getMaximumValue());
                theCostChart.addPoint("random",  numAggregators,
                        currentAggregatePlan.calculateExcessPrice(cap));
            }

            doNextExperiment();
        }
    }

    private static void usage() {
        System.out.println(
"ExperimentController: creates a set of nodes for a der aggregation experiment\n" +
"usage:  ExperimentController [OPTIONS] <coolroom file name>\n" +
"-n,  --num_aggregators <number>    how many aggregators, default 1\n" +
"-f,  --output_file <name>          name of output file, default based on coolroom file name\n" +
"-sf,  --frequency_sort             sort cool rooms on frequency (default)\n" +
"-sp,  --power_sort                 sort cool rooms on power use\n" +
"        --use_cap               \tplan based on cost\n" +
"-c,   --cap               \t\tcap for calculating costs, default 0");
    }
    public static void main(String[] command) {
        int numAggregators = 1;
        String outputFileName = null;
        String coolroomFileName = null;
        boolean frequencySort = true; //how to sort the cool rooms.  false = by power consumption of room
        boolean planOnFlatness = true; // how to plan for cluster power expected usage
        double cap = 0;

        // -n, -f and -c consume the next argument. A missing value throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        for (int i =0; i < command.length; i++)
        {
            if ((command[i].equals("-n") || command[i].equals("--num_aggregators")))
            {
                i++;
                numAggregators = new Integer(command[i]);
            }
            else if ((command[i].equals("-f") || command[i].equals("--output_file")))
            {
                i++;
                outputFileName = command[i];
            }
            else if ((command[i].equals("-sf") || command[i].equals("--frequency_sort")))
            {
                frequencySort = true;
            }
            else if ((command[i].equals("-sp") || command[i].equals("--power_sort")))
            {
                frequencySort = false;
            }
            else if ((command[i].equals("--use_cap")))
            {
                planOnFlatness = false;
            }
            else if ((command[i].equals("-c") || command[i].equals("--cap")))
            {
                i++;
                cap = new Double(command[i]);
            }
            else if ((command[i].equals("--help")))
            {
                usage();
                return;
            }
            else {
                if (command[i].startsWith("-")) {
                    System.err.println("unrecognized option: " + command[i]);
                    usage();
                    System.exit(1);
                }
                // Any other argument names the cool room file; if several are given, the last one
                // wins.
                coolroomFileName = command[i];
            }
        }

        if (coolroomFileName == null) {
            System.err.println("no coolroom file specified");
            usage();
            System.exit(1);
        }

        // create a default name for the aggregator file based on the coolroom file name
        if (outputFileName == null) {
            // Removes the first ".ser" anywhere in the name: rooms.ser with 4 aggregators becomes
            // rooms4ags, written as rooms4ags.ser.
            outputFileName = coolroomFileName.replaceFirst("\\.ser", "");
            outputFileName += numAggregators + "ags";
        }

        // read in the point from the given file
        ArrayList<CoolRoom> rooms = CoolRoom.read(new File(coolroomFileName));
        if (rooms == null)
            System.exit(1);

        // sort the coolrooms
        Comparator<CoolRoom> c;
        // Both orders are ascending. The ordered split takes contiguous runs of this order, so
        // rooms with similar values share a cluster.
        if (frequencySort) {
            c = new Comparator<CoolRoom>() {
                public int compare(CoolRoom e1, CoolRoom e2) {
                    double diff = e1.cycleLength -
                            e2.cycleLength;
                    if (diff == 0) {
                        return 0;
                    } else if (diff < 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            };
        } else {
            c = new Comparator<CoolRoom>() {
                public int compare(CoolRoom e1, CoolRoom e2) {
                    double diff = e1.getMaximumOutput() -
                            e2.getMaximumOutput();
                    if (diff == 0) {
                        return 0;
                    } else if (diff < 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            };
        }
        Collections.sort(rooms, c);

        // put all the energy node addresses into an array to pass into the aggregator
        ArrayList<Address> energyNodeAddresses = new ArrayList<Address>();

        // keep track of how many nodes we have created
        int nodeIndex = 0;

        // create a new set of the nodes array for the static file
        Node[] nodes = new Node[rooms.size()+numAggregators+1];
        // Cool rooms fill slots 0 to rooms.size()-1, aggregators take the next numAggregators
        // slots, and the controller takes the last slot, hence the extra array entry.
        for(CoolRoom r: rooms) {
            energyNodeAddresses.add(r.getAddress());
            nodes[nodeIndex++] = r;
        }

        // create the aggregators
        ArrayList<Address> aggregatorAddresses = new ArrayList<Address>();
        for(int i=0; i < numAggregators; i++) {
            // Aggregator IDs continue from the room count, so 50 rooms give aggregators 50 and up.
            AggregationNode n = new AggregationNode(nodeIndex);
            aggregatorAddresses.add(n.getAddress());
            nodes[nodeIndex] = n;
            nodeIndex++;
        }

        // now that we have all the nodes, we can create the controller and
        // tell it all of their addresses
        ExperimentController controller = new ExperimentController(nodeIndex,
                energyNodeAddresses, aggregatorAddresses, cap, planOnFlatness);
        controller.setSortOnFrequency(frequencySort);
        nodes[nodeIndex] = controller;

        // write out the nodes to the file
        File pointsFile = new File(outputFileName + ".ser");
        try (FileOutputStream out = new FileOutputStream(pointsFile);
             ObjectOutputStream s = new ObjectOutputStream(out)) {
            s.writeObject(nodes);
            s.flush();
        }
        catch (IOException e) {
            // The error is only printed; main still returns normally.
            System.out.println("Error creating aggregators file :" + e.getMessage());
        }
    }

    /**
     * This experiment is implemented as a simple class that overrides the
     * Port class to handle the experiment messages.
     */
    class ControllerPort extends Port implements Serializable {
        /**
         * Inner class; receiveMessage casts myNode, so this port must belong to an
         * ExperimentController.
         */
        private static final long serialVersionUID = -4639773905909206312L;

        ArrayList<Address> allocatedNodes;
        PowerSequence suggestedPlan;

        public ArrayList<Address> getAllocatedNodes()
        {
            return allocatedNodes;
        }

        public void allocateNodes(ArrayList<Address> nodes) {
            allocatedNodes = nodes;
        }

        public PowerSequence getSuggestedPlan() {
            return suggestedPlan;
        }
        /**
         * Receives messages sent over the port from other nodes.
         *
         * @param m message
         */
        @Override
        public void receiveMessage(Message m) {
            Class c = m.getClass();
            // Exact class match, so subclasses of PlanMessage fall through to Port's handling.
            if (c == PlanMessage.class) {
                PlanMessage p = (PlanMessage)m;
                // Keeps the most recent plan from this aggregator.
                suggestedPlan = p.currentPlan;
                ((ExperimentController)myNode).receiveAggregatedPlanMessage(
                        p.currentPlan, p.currentTime);
            }
            else {
                super.receiveMessage(m);
            }
        }

    }

}
