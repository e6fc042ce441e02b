package vu.platform934.emulation;

public interface Pod {

	/** @return true if message was sent successfully, false if not */
	public boolean sendMessage(Message m);

	/** stops the pod */
	public void stop();

	//counts how many pods call this function before ending the simulation
	public void requestSimulationEnd(int howMany);
}
