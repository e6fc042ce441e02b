package vu.platform934.emulation;

/**
 * This simple class models a network that drops a given percentage of messages.
 * 
 */
public class UnreliableNetwork extends NetworkConstraints {
	private static final long serialVersionUID = 8163257482438073919L;
	double messageLossProbability;

	public UnreliableNetwork(double percentOfMessagesToDrop) {
		messageLossProbability = percentOfMessagesToDrop / 100;
		name = "Unreliable nework " + percentOfMessagesToDrop; 
	}

	/**
	 * @return true if there is a connection between the two agents, false otherwise
	 */
	public boolean pathExists(Address from, Address to, boolean isReply) {
		return Math.random() > messageLossProbability;
	}
}
