/*
 * A Message with no content, built by passing null, null and false to Message.
 */
package vu.platform934.emulation;

import java.io.Serializable;

public class EndSimulationMessage extends Message implements Serializable {
	
	private static final long serialVersionUID = -3344550544851712326L;

	public EndSimulationMessage(){
		super(null,null,false);
	}
}
