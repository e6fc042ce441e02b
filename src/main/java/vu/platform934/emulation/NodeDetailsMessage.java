/*
 * Bundles an array of nodes and their network constraints into one serializable message; other
 * code reads the two package-visible fields directly.
 */
package vu.platform934.emulation;

import java.io.Serializable;

public class NodeDetailsMessage extends Message implements Serializable {

    private static final long serialVersionUID = -4832396079126740038L;

    Node[] nodes;
    NetworkConstraints network;

    public NodeDetailsMessage(Node[] nodes, NetworkConstraints network) {
        super(null, null, false);
        this.nodes = nodes;
        this.network = network;
    }
}
