/*
 * A serializable message asking for the simulation to end, with a count held in howMany.
 */
package vu.platform934.emulation;

import java.io.Serializable;

public class RequestEndSimulationMessage extends Message implements Serializable {

    private static final long serialVersionUID = -6243312760147170759L;
    int howMany;

	public RequestEndSimulationMessage(int howMany) {
		super(null, null, false);
		this.howMany = howMany;
	}
}
