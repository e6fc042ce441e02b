/*
 * Runs complete gossip and energy experiments. Setup programs write node files, then Mother runs
 * them, either alone or with a second LocalPod process, and the tests wait for every process to
 * end on its own. Success is judged from the processes' printed output files and from the chart
 * pictures written to the shared temporary folder. runOverTwoPods keeps the start order: Mother
 * first, and LocalPod only after Mother's own pod reports that it started.
 */
package vu.platform934.emulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vu.platform934.Programs.awaitPrinted;
import static vu.platform934.Programs.ended;
import static vu.platform934.Programs.printed;
import static vu.platform934.Programs.run;
import static vu.platform934.Programs.start;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vu.platform934.energy.CoolRoom;
import vu.platform934.energy.ExperimentController;
import vu.platform934.gossiping.GossipNode;

/**
 * Whole experiments through Mother, in child JVMs (LocalPod.stop ends its JVM).
 * They use the fixed ports 1111 and 1135+, so they run one after another.
 */
public class ExperimentsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gossipExperimentEndsByItselfWithTheChartsOfNodeZero() throws Exception {
		File dir = tmp.getRoot();
		// Writes g.ser, holding 20 Random gossip nodes, which Mother then runs on its own.
		run(dir, GossipNode.class, "-n", "20", "-s", "40", "-p", "Random", "g");
		Process mother = start(dir, Mother.class, "g.ser");
		assertTrue("Mother did not end by itself", ended(mother, 90));
		// An exit value of 0 shows that Mother ended normally rather than through destroyForcibly
		// after the 90 seconds.
		assertEquals(0, mother.exitValue());
		assertTrue(printed(dir, Mother.class).contains("pod exit"));
		// The chart name joins the protocol, node 0 and the network's name. The name is
		// FullyConnected here, where Mother gets no network file.
		assertGossipCharts(dir, "Random0FullyConnected");
	}

	@Test
	public void energyExperimentEndsByItselfWithItsCharts() throws Exception {
		File dir = makeEnergyNodes();
		Process mother = start(dir, Mother.class, "rooms4ags.ser");
		assertTrue("Mother did not end by itself", ended(mother, 90));
		assertTrue(printed(dir, Mother.class).contains("pod exit"));
		assertEnergyCharts(dir);
	}

	@Test
	public void energyExperimentOverTwoPodsEndsInBothProcesses() throws Exception {
		File dir = makeEnergyNodes();
		runOverTwoPods(dir, "-p", "2", "rooms4ags.ser");
		assertTrue(printed(dir, LocalPod.class).contains("pod exit"));
		assertEnergyCharts(dir);
	}

	@Test
	public void clusteredGossipOverTwoPodsKeepsTheStreamBetweenThePodsWhole() throws Exception {
		File dir = tmp.getRoot();
		// enough nodes that the message and ping threads of a pod send to the other pod at once
		run(dir, GossipNode.class, "-n", "2000", "-s", "40", "-p", "Cyclon", "cyc");
		run(dir, ClusteredNetwork.class, "-c", "2", "-a", "2", "net");
		// -p 2 spreads the run over two pods, and -n gives Mother the network file written above.
		runOverTwoPods(dir, "-p", "2", "-n", "net.ser", "cyc.ser");
		for (Class<?> program : new Class<?>[] { Mother.class, LocalPod.class })
			for (String error : new String[] { "Error reading from socket", "StreamCorruptedException", "curContext" })
				assertFalse(program.getSimpleName() + ": " + error, printed(dir, program).contains(error));
		assertGossipCharts(dir, "Cyclon0net");
	}

	/** runs Mother -p 2, then LocalPod once Mother's own pod has started; both must end by themselves */
	private void runOverTwoPods(File dir, String... motherArgs) throws Exception {
		Process mother = start(dir, Mother.class, motherArgs);
		// Mother's own pod connects first, as when a user starts LocalPod after Mother
		awaitPrinted(dir, Mother.class, "Local pod started", 30);
		// Gives Mother's pod a moment beyond its message before the second pod connects.
		Thread.sleep(500);
		Process pod = start(dir, LocalPod.class, "localhost");
		// Both waits finish before either assert runs. A failure therefore leaves neither process
		// running, because ended destroys any process that outlives its wait.
		boolean podEnded = ended(pod, 90);
		boolean motherEnded = ended(mother, 30);
		assertTrue("LocalPod did not end by itself", podEnded);
		assertTrue("Mother did not end by itself", motherEnded);
	}

	private void assertGossipCharts(File dir, String name) {
		for (String chart : new String[] { "pns", "tpns", "var", "swp", "sr", "id", "dt" })
			assertTrue(chart, new File(dir, name + "_" + chart + ".png").exists());
	}

	private File makeEnergyNodes() throws Exception {
		File dir = tmp.getRoot();
		// Makes 12 rooms, then a file with 4 aggregators added, named rooms4ags.ser as Mother's
		// argument expects.
		run(dir, CoolRoom.class, "-n", "12", "-l", "20", "rooms");
		run(dir, ExperimentController.class, "-n", "4", "rooms.ser");
		return dir;
	}

	private void assertEnergyCharts(File dir) {
		assertTrue(new File(dir, "num_aggregators_power.png").exists());
		assertTrue(new File(dir, "num_aggregators_cost.png").exists());
	}
}
