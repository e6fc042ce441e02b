/*
 * Checks the energy programs that write node files. EnergyNode, CoolRoom and ExperimentController
 * run in child JVMs in a temporary folder, and their files are read back. The tests check node
 * counts, types and order, and the node numbers in the nodes' addresses. ids(Node[]) collects
 * those numbers as a set, so their order does not matter. A further test checks that every plan of
 * a room uses the same total energy.
 */
package vu.platform934.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vu.platform934.Programs.run;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vu.platform934.emulation.Node;

public class EnergyToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void energyNodeMakesNodesFile() throws Exception {
		run(tmp.getRoot(), EnergyNode.class, "4", "e");
		Node[] nodes = Node.readNodes(new File(tmp.getRoot(), "e.ser"));
		assertEquals(4, nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			assertTrue(nodes[i] instanceof EnergyNode);
			// The nodes come back in order, each at the index of its own ID.
			assertEquals(i, nodes[i].myID);
		}
	}

	@Test
	public void everyPlanOfACoolRoomUsesTheEnergyOfItsFirstPlan() throws Exception {
		run(tmp.getRoot(), CoolRoom.class, "-n", "5", "-l", "20", "rooms");
		ArrayList<CoolRoom> rooms = CoolRoom.read(new File(tmp.getRoot(), "rooms.ser"));
		assertEquals(5, rooms.size());
		for (CoolRoom r : rooms) {
			// There is one plan per step of the cycle, and each is expected to total the same as
			// the first.
			assertEquals(r.cycleLength, r.getPossiblePlans().size());
			double first = total(r.getPossiblePlans().get(0));
			for (PowerSequence p : r.getPossiblePlans())
				assertEquals(first, total(p), 1e-9);
		}
	}

	@Test
	public void addedRoomsGetNodeNumbersAfterTheRoomsAlreadyThere() throws Exception {
		run(tmp.getRoot(), CoolRoom.class, "-n", "3", "-l", "10", "a");
		// -a adds rooms to those in a.ser: 3 old plus 3 new give node numbers 0 to 5, with none
		// repeated.
		run(tmp.getRoot(), CoolRoom.class, "-n", "3", "-l", "10", "-a", "a.ser", "b");
		assertEquals(ids(6), ids(CoolRoom.read(new File(tmp.getRoot(), "b.ser")).toArray(new Node[0])));
	}

	@Test
	public void experimentControllerFileHoldsRoomsThenAggregatorsThenController() throws Exception {
		run(tmp.getRoot(), CoolRoom.class, "-n", "6", "-l", "20", "rooms");
		run(tmp.getRoot(), ExperimentController.class, "-n", "3", "rooms.ser");
		// The output name joins the input name, the aggregator count and ags: rooms, 3, ags.
		Node[] nodes = Node.readNodes(new File(tmp.getRoot(), "rooms3ags.ser"));
		// 6 rooms, 3 aggregators and 1 controller.
		assertEquals(10, nodes.length);
		for (int i = 0; i < 6; i++) {
			assertTrue(nodes[i] instanceof CoolRoom);
			if (i > 0)
				assertTrue(((CoolRoom) nodes[i - 1]).cycleLength <= ((CoolRoom) nodes[i]).cycleLength);
		}
		for (int i = 6; i < 9; i++)
			assertTrue(nodes[i] instanceof AggregationNode);
		assertTrue(nodes[9] instanceof ExperimentController);
		assertEquals(ids(10), ids(nodes));
	}

	private static double total(PowerSequence p) {
		double sum = 0;
		for (double v : p.getValues())
			sum += v;
		return sum;
	}

	private static Set<Integer> ids(int n) {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < n; i++)
			ids.add(i);
		return ids;
	}

	private static Set<Integer> ids(Node[] nodes) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Node n : nodes)
			ids.add(n.getAddress().getNode());
		return ids;
	}
}
