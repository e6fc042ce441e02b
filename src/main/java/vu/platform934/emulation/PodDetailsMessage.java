/*
 * A serializable message that carries a list of remote pod references and the integer id of the
 * pod meant to receive it.
 */
package vu.platform934.emulation;

import java.io.Serializable;

public class PodDetailsMessage extends Message implements Serializable {
	private static final long serialVersionUID = -2200282936760687106L;
	RemotePodInterface[] podsList;
	int receiversID;

	public PodDetailsMessage(RemotePodInterface[] podsList, int receiversID) {
		super(null, null, false);
		this.podsList = podsList;
		this.receiversID = receiversID;
	}
}
