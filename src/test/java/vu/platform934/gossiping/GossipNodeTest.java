/*
 * Runs the GossipNode program in a child JVM to write 12 Cyclon nodes, then reads them back. It
 * expects every node's gossip port to be a GossipPortCyclon whose cache is full at the start. Each
 * cache item must address port 0 of the node whose ID it carries.
 */
package vu.platform934.gossiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vu.platform934.Programs.run;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vu.platform934.emulation.Node;

public class GossipNodeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void makesNodesWithTheAskedPortAndFullCaches() throws Exception {
		run(tmp.getRoot(), GossipNode.class, "-n", "12", "-s", "40", "-p", "Cyclon", "g");
		Node[] nodes = Node.readNodes(new File(tmp.getRoot(), "g.ser"));
		assertEquals(12, nodes.length);
		for (Node n : nodes) {
			GossipPort port = ((GossipNode) n).getGossipPort();
			assertTrue(port instanceof GossipPortCyclon);
			assertEquals(port.cacheSize, port.getCacheItems().size());
			for (Item i : port.getCacheItems()) {
				assertEquals(0, i.getAddress().getPort());
				assertEquals(i.nodeID, i.getAddress().getNode());
			}
		}
	}
}
