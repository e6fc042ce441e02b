/*
 * Runs one pod of a distributed emulation. It links to a coordinating process on port 1111, pairs
 * up with the other pods over sockets, and hosts a set of nodes. An outgoing message must pass
 * pathExists. It then goes into the local queue or to the remote pod numbered by its destination.
 * Two worker threads drain the message queue and a DelayQueue of pings, handing each item to the
 * addressed node. stop shuts the workers down before it closes the links.
 */
package vu.platform934.emulation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class LocalPod implements Pod {

	private static final Logger logger = Logger.getLogger(LocalPod.class);
	private Node[] theNodes;

	/**
	 * Stays -1 until connectToOtherPods assigns it; it picks both the listening port and this
	 * pod's slot in pods.
	 */
	int myID = -1;
	private Pod[] pods;
	private LinkedBlockingQueue<Message> messageQueue;
	public ProcessMessagesThread messageThread;
	NetworkConstraints network;
	private DelayQueue<Ping> pingQueue;
	public ProcessPingsThread pingThread;

	RemotePodInterface mum;

	private int basePort = 1135;
	
	private static boolean logging;
	private static long turn = 0;

	public static void main(String[] command) throws Exception{

		String serverName = "localhost";

		// only the first argument is examined
		int i = 0;
		if(i<command.length){
			if(command[i].equals("--help")){
				usage();
				return;
			}
			else{
				if(command[i].startsWith("-")){
					System.err.println("unrecognized option: " + command[i]);
					usage();
					System.exit(1);
				}
				serverName = command[i];
			}
		}
		LocalPod l = new LocalPod();
		l.start(serverName);
	}

	private static void usage(){
		System.out.println("LocalPod: location on which to run an experiment\n"+
				"usage:  LocalPod [OPTIONS] <mother server name>"
		);
	}

	public LocalPod() {
		network = new NetworkConstraints();
		messageQueue = new LinkedBlockingQueue<Message>();
		pingQueue = new DelayQueue<Ping>();
	}

	public void start(String serverName) {
		try{
			logger.info("Local pod started on " + InetAddress.getLocalHost().toString());
		}catch(Exception e){}

		//create remote mother interface
		mum = new RemotePodInterface(serverName, 1111,this,-1);
	}

	ServerSocket serverSocket = null;

	/**
	 * Each pair of pods gets one server and one client. This pod first accepts one connection for
	 * each higher-numbered pod, blocking until all of them arrive, and then dials each
	 * lower-numbered pod on that pod's port, basePort plus its number. The highest pod accepts
	 * nothing, and pod 0 dials nothing.
	 */
	public void connectToOtherPods(RemotePodInterface[] podInfo, int id){
		myID = id;

		int portNumber = basePort+myID;

		//Create server socket
		try {
			serverSocket = new ServerSocket(portNumber);
		} catch (IOException e) {
			logger.error("Could not listen on port: " + portNumber, e);
			System.exit(1);
		}


		logger.debug("listening on port "+portNumber);
		//connect pods - lower server, higher client
		pods = new Pod[podInfo.length];
		// Pointing this slot back at this pod lets sendMessage index pods by any pod number.
		pods[myID] = this;

		for(int i=myID+1;i<pods.length;i++){
			try {
				Socket s = serverSocket.accept();
				pods[i] = new RemotePodInterface(s, i, this);
			}
			catch(IOException e){
				logger.error("Error receiving pod connection",e);
			}	
		}
		for(int i=0;i<myID;i++){
			logger.debug(" pod "+myID+" creating remote interface with "+podInfo[i].toString());
			pods[i] = new RemotePodInterface(podInfo[i].machineName,i+basePort,this,i);
		}
		
		//all pods are connected, so the listening serverSocket can be closed.
		try{
			serverSocket.close();
		}catch(IOException e){
			logger.error("Error closing socket",e);
		}

	}

	public void setNetwork(NetworkConstraints nc){
		network = nc;
		logger.info("using network: "+network.name());
	}
	
	/**
	 * Each node gets its home before any node thread starts, so a running node can already route
	 * through this pod. The workers start last because they index into theNodes.
	 */
	public void setNodes(Node[] nodes){
		theNodes = nodes;
		for(int i=0;i<theNodes.length;i++){
			theNodes[i].setHome(this);
		}
		logger.info("got "+nodes.length+" agents");
		//start all the agents threads
		for(int i=0;i<theNodes.length;i++){
			theNodes[i].start();
		}


		startExperiment();
	}


	public void startExperiment(){
		startProcessingMessages();
		startProcessingPings();
	}


	public void requestSimulationEnd(int i){
		mum.sendMessage(new RequestEndSimulationMessage(i));
	}

	/**
	 * A true result only means the path was allowed and the message was handed to the local queue
	 * or to a remote pod.
	 */
	public boolean sendMessage(Message m) {

		if(!network.pathExists(m.from(), m.to(), m.isReply))
			return false;

		if(m.to().getPod() == myID){
			if(!messageQueue.offer(m)){
				logger.error("message queue full");
			}
		}
		else pods[m.to().getPod()].sendMessage(m);

		
		return true;
	}

	/**
	 * The DelayQueue keeps the ping from take until the Ping reports its delay as expired; this is
	 * what schedules it.
	 */
	public void setPing(Address addr, long time, String note){
		Ping p = new Ping(addr,time,note);
		pingQueue.add(p);
	}



	public void startProcessingMessages() {
		messageThread = new ProcessMessagesThread();
		messageThread.start();
	}

	public void startProcessingPings(){
		pingThread = new ProcessPingsThread();
		pingThread.start();
	}

	class ProcessMessagesThread extends Thread {

		private volatile boolean keepgoing = true;
		public void stopProcessing(){
			keepgoing = false;
		}
		public ProcessMessagesThread(){
		}
		public void run(){
			//wrap in a try/catch that reports errors rather than just silently dying
			try{
				runWithExceptions();
			}catch (Throwable e){
				e.printStackTrace();
				setLogging(true);
			}
		}

		public void runWithExceptions(){
			logger.debug("starting message thread");
			long messageCount = 0;
			// Clearing the flag cannot wake a thread blocked in take. stop also interrupts it, the
			// exception is swallowed here, and the loop then rechecks keepgoing.
			while(keepgoing == true){
				Message m;
				try{
					m = messageQueue.take();
					if(m != null){
						assert m.to().getNode() < theNodes.length;

						getNode(m.to().getNode()).giveMessage(m);
						messageCount++;

					}
				}catch (InterruptedException e){
					logger.debug("message queue interrupted");
				}

			}
			logger.debug("Message thread finished");
		}
	}

	class ProcessPingsThread extends Thread {
		private volatile boolean keepgoing = true;
		public void stopProcessing(){
			keepgoing = false;
		}
		public ProcessPingsThread(){
		}

		public void run(){
			//wrap in a try/catch that reports errors rather than just silently dying
			try{
				runWithExceptions();
			}catch (Throwable e){
				e.printStackTrace();
				setLogging(true);
			}
		}

		public void runWithExceptions() {
			logger.debug("starting pings thread, queue size: " + pingQueue.size());
			long pingCount = 0;
			while(keepgoing == true){

				Ping p;
				try{
					p = pingQueue.take();

					if(p != null){
						Address a = p.getAddress();
						assert a.getPod() == getID();
						assert a.getNode() < theNodes.length;

						// Port -1 marks a node-level address, as built by the two-argument Address
						// constructor.
						if(a.getPort() == -1)
							getNode(a.getNode()).ping(p.getNote());
						else
							getNode(a.getNode()).pingPort(a.getPort(), p.getNote());
						pingCount++;
					}
				}
				catch(InterruptedException e){
					logger.debug("ping queue interrupted");
				}
			}

			logger.debug("Ping thread finished");
		}
	}

	private Node getNode(int nodeID) {
		return theNodes[nodeID];
	}

	public int getID() {
		return myID;
	}

	public String getNetworkName() {
		return network.name();
	}

	public void stop(){
		logger.info("closing down");
		messageThread.stopProcessing();
		pingThread.stopProcessing();
		setLogging(true);
		for(int i=0;i<theNodes.length ;i++){
			theNodes[i].logStatus();
		}

		logger.info("waiting for message and ping thread to finish");
		try{
			// The flags are already cleared, so an interrupted thread leaves its loop instead of
			// blocking on take again. The joins make sure no delivery is still running while the
			// links close.
			messageThread.interrupt();
			messageThread.join();
			pingThread.interrupt();
			pingThread.join();
		}catch(InterruptedException e){
			e.printStackTrace();
		}

		mum.stop();


		for(int i=0;i<pods.length ;i++){
			// The exact class comparison skips this pod's own slot.
			if(pods[i].getClass()  == RemotePodInterface.class)
				pods[i].stop();
		}
		System.out.println("pod exit");
		System.exit(0);
	}

	/**
	 * Static, so every LocalPod in the JVM shares it; a worker thread that fails sets it to true.
	 */
	public static boolean getLogging() {
		return logging;
	}

	public static void setLogging(boolean l){
		logging = l;
	}
	
	public static long getTurn(){
		return turn;
	}

}
