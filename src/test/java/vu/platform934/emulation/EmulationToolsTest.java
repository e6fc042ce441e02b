/*
 * Tests the emulation layer. It covers the Node and ClusteredNetwork programs that write network
 * files, the constraint objects read back from those files, Address ordering and equality, and
 * RemotePodInterface over real local sockets. The file-making programs run in child JVMs in a
 * temporary folder. The socket tests run in-process on ports the system hands out, each bounded by
 * a one-minute timeout so that a blocked accept or read cannot hang the build.
 */
package vu.platform934.emulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vu.platform934.Programs.run;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmulationToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nodeMakesLinkedNodesFile() throws Exception {
		// The arguments give the node count, the ports per node and the file name, as the checks
		// on 5 nodes of 3 ports show.
		run(tmp.getRoot(), Node.class, "5", "3", "n");
		Node[] nodes = Node.readNodes(new File(tmp.getRoot(), "n.ser"));
		assertEquals(5, nodes.length);
		Set<Address> portAddresses = new HashSet<Address>();
		for (Node n : nodes) {
			assertEquals(3, n.ports.size());
			for (Port p : n.ports)
				portAddresses.add(p.getAddress());
		}
		// Fifteen distinct addresses means no two of the ports share one.
		assertEquals(15, portAddresses.size());
		int linked = 0;
		for (Node n : nodes)
			for (Port p : n.ports)
				if (p.myNeighbor != null) {
					assertTrue(p.myNeighbor + " is no port", portAddresses.contains(p.myNeighbor));
					linked++;
				}
		assertTrue("ports linked: " + linked, linked >= 8);
		// Maps every port to its neighbour so that the next loop can check each link points back.
		Map<Address, Address> links = new HashMap<Address, Address>();
		for (Node n : nodes)
			for (Port p : n.ports)
				links.put(p.getAddress(), p.myNeighbor);
		for (Map.Entry<Address, Address> link : links.entrySet())
			assertEquals("the link back from " + link.getValue(), link.getKey(), links.get(link.getValue()));
	}

	@Test
	public void clusteredNetworkFileAnswersAsItsOptionsSay() throws Exception {
		// 2 clusters of 1 arbiter: nodes 0 and 1 are the arbiters, even nodes in cluster 0
		run(tmp.getRoot(), ClusteredNetwork.class, "-c", "2", "-a", "1", "--allowReplies", "net");
		NetworkConstraints net = NetworkConstraints.read(new File(tmp.getRoot(), "net.ser"));
		assertEquals("net", net.name());
		// Nodes 2 and 4 are both even, so they share cluster 0; nodes 2 and 3 are in different
		// clusters.
		assertTrue(net.pathExists(new Address(0, 2), new Address(0, 4), false));
		assertFalse(net.pathExists(new Address(0, 2), new Address(0, 3), false));
		// The arbiters 0 and 1 reach each other across clusters, but arbiter 1 does not reach node
		// 2 of the other cluster.
		assertTrue(net.pathExists(new Address(0, 0), new Address(0, 1), false));
		assertFalse(net.pathExists(new Address(0, 1), new Address(0, 2), false));
		// The same cross-cluster pair passes once the last argument is true, which --allowReplies
		// permits.
		assertTrue(net.pathExists(new Address(0, 2), new Address(0, 3), true));
		// over two pods, as Mother sets it: 1:001 is node 3 in cluster 1, 0:002 is node 4 in cluster 0
		((ClusteredNetwork) net).numPods = 2;
		assertFalse(net.pathExists(new Address(1, 1), new Address(0, 2), false));
	}

	@Test
	public void unreliableNetworkReadBackDropsAboutHalf() {
		new UnreliableNetwork(50).save(tmp.getRoot(), "lossy");
		NetworkConstraints net = NetworkConstraints.read(new File(tmp.getRoot(), "lossy.ser"));
		int refused = 0;
		// The band of 1600 to 2400 is 40 to 60 percent of the 4000 tries, wide enough that a fair
		// coin almost never falls outside it.
		for (int i = 0; i < 4000; i++)
			if (!net.pathExists(new Address(0, 1), new Address(0, 2), false))
				refused++;
		assertTrue("refused " + refused, refused > 1600 && refused < 2400);
	}

	@Test
	public void addressesOrderByPodThenNodeThenPort() {
		// These are listed in the expected order: the address without a port sorts before the same
		// node's port 1, then node 7, then pod 1.
		List<Address> sorted = Arrays.asList(new Address(0, 5), new Address(0, 5, 1), new Address(0, 7, 0),
				new Address(1, 0, 0));
		List<Address> shuffled = new ArrayList<Address>(sorted);
		Collections.reverse(shuffled);
		Collections.sort(shuffled);
		assertEquals(sorted, shuffled);

		assertEquals(new Address(1, 2, 3), new Address(1, 2, 3));
		assertEquals(new Address(1, 2, 3).hashCode(), new Address(1, 2, 3).hashCode());
		// An address with a port equals neither the same address without one nor its own string
		// form.
		assertNotEquals(new Address(1, 2, 3), new Address(1, 2));
		assertNotEquals(new Address(1, 2, 3), "1:002:d");
		assertEquals("1:002:d", new Address(1, 2, 3).toString());
		// getNodeAddr drops the port and keeps the pod and node.
		assertEquals("1:002", new Address(1, 2, 3).getNodeAddr().toString());
	}

	/** a message that carries an object of a class that is not the platform's own */
	static class FileMessage extends Message {
		/**
		 * java.io.File is serializable but lies outside the platform's packages, which is what the
		 * pod's reader must reject.
		 */
		Object payload = new File("payload");

		FileMessage() {
			super(new Address(0, 0), new Address(0, 1), false);
		}
	}

	@Test(timeout = 60000)
	public void podReadsNoClassesButThePlatformsOwn() throws Exception {
		// The client end writes, and the accepted end goes to RemotePodInterface, whose message
		// thread reads from it.
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("localhost", server.getLocalPort())) {
			ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
			RemotePodInterface pod = new RemotePodInterface(server.accept(), 0, new Mother());
			out.writeObject(new FileMessage());
			out.flush();
			// The reading thread is expected to stop on the foreign class instead of waiting for
			// more messages; join gives it ten seconds.
			pod.messageThread.join(10000);
			assertFalse("a java.io.File was read", pod.messageThread.isAlive());
		}
	}

	@Test(timeout = 60000)
	public void connectionToALowerPodIsTriedAgainUntilThatPodListens() throws Exception {
		// Borrows a free port from the system and releases it, so the delayed listener can take
		// that port.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		// the lower pod opens its server socket only a second after the higher pod connects
		FutureTask<RemotePodInterface> accepted = new FutureTask<RemotePodInterface>(() -> {
			Thread.sleep(1000);
			try (ServerSocket server = new ServerSocket(port)) {
				server.setSoTimeout(20000);
				// The accepting side builds its interface from the accepted socket.
				return new RemotePodInterface(server.accept(), 1, new LocalPod());
			}
		});
		new Thread(accepted).start();
		// This constructor is expected to keep retrying while nothing listens on the port, so it
		// returns connected only after the one-second delay.
		RemotePodInterface toLowerPod = new RemotePodInterface("localhost", port, new LocalPod(), 0);
		assertNotNull("no connection", toLowerPod.out);
		// get fails the test if the accepting side has not finished within 30 seconds.
		RemotePodInterface toHigherPod = accepted.get(30, TimeUnit.SECONDS);
		assertNotNull(toHigherPod.in);
		assertNotNull(toLowerPod.in);
		toLowerPod.closeConnection();
		toHigherPod.closeConnection();
	}
}
