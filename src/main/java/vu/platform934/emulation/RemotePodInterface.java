/*
 * Carries Message objects over a socket between two pods, or between a pod and Mother, using Java
 * object streams. sendMessage writes outgoing messages. A background thread reads incoming ones
 * and routes the pod list, node set, end and end-request messages to dedicated calls on the home
 * pod, passing all others to home.sendMessage. The socket, streams, thread and home are transient,
 * so a serialized copy keeps only the machine name and id and has no live connection.
 */
package vu.platform934.emulation;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class RemotePodInterface implements Serializable, Pod {
	private static final long serialVersionUID = -826434740001220742L;
	private static final Logger logger = Logger.getLogger(RemotePodInterface.class);
	transient Pod home;
	String machineName;
	int id = -1;
	transient Socket theSocket;
	transient ObjectOutputStream out;
	transient ObjectInputStream in;
	transient ReceiveMessagesThread messageThread;

	public RemotePodInterface(Socket theSocket, int id, Pod home) {
		this.id = id;
		this.theSocket = theSocket;
		this.home = home;
		machineName = theSocket.getInetAddress().getHostName();
		try {
			// The output stream is created before the input stream because the ObjectInputStream
			// constructor blocks until it reads the header written by the peer's
			// ObjectOutputStream; both ends doing input first would wait on each other.
			out = new ObjectOutputStream(theSocket.getOutputStream());
			in = new ObjectInputStream(theSocket.getInputStream());
			logger.debug("Received Pod Connection " + machineName + " " + id);
			startReceivingMessages();
		} catch (Exception e) {
			logger.error("Error reading connection",e);
		}
	}

	public RemotePodInterface(String machineName, int port, LocalPod home, int id) {
		this.home = home;
		this.machineName = machineName;
		this.id = id;
		logger.debug("creating remote pod connection to " + machineName + " " + port);

		try {
			while (theSocket == null) {
				try {
					theSocket = new Socket(machineName, port);
				} catch (ConnectException e) {
					// another pod (id 0 or more) may not listen yet: try again; mother (id -1) is not waited for
					if (id < 0)
						throw e;
					// There is no retry limit, so this constructor keeps looping until the other
					// pod listens.
					Thread.sleep(100);
				}
			}
			out = new ObjectOutputStream(theSocket.getOutputStream());
			in = new ObjectInputStream(theSocket.getInputStream());
			startReceivingMessages();
		} catch (UnknownHostException e) {
			logger.error("Don't know about host: " + machineName);
			// On any of these failures no receive thread has been started.
			return;
		} catch (IOException e) {
			logger.error("Couldn't get I/O for the connection to: " + machineName, e);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	public void startReceivingMessages() {
		messageThread = new ReceiveMessagesThread();
		messageThread.start();
	}

	public void requestSimulationEnd(int howMany) {
	}

	public void stop() {
		// stops receiving messages and closes the network connection
		closeConnection();
	}

	public void closeConnection() {
		// Clearing the flag ends the loop after its current read, and the join waits for the
		// thread before the streams and socket are closed beneath it.
		messageThread.stopRecievingMessages();
		logger.info("waiting for message receive thread to finish");
		try {
			// ends the input, so that a receive thread blocked in readObject returns
			theSocket.shutdownInput();
			messageThread.interrupt();
			messageThread.join();
		} catch (InterruptedException e) {
			logger.debug("remote pod interface thread interrupted");
		} catch (IOException e) {
			logger.error("Error ending socket input", e);
		}
		try {
			out.close();
			in.close();
		} catch (IOException e) {
			logger.error("Error closing socket", e);
		}
		try {
			theSocket.close();
		} catch (IOException e) {
			logger.error("Error closing socket", e);
		}
	}

	/**
	 * Synchronized so concurrent callers cannot interleave objects on the shared output stream.
	 */
	public synchronized boolean sendMessage(Message m) {
		try {
			out.writeObject(m);
			return true;
		} catch (IOException e) {
			logger.error("Error sending message", e);
			// A failed write is logged and not retried.
			return false;
		}
	}

	class ReceiveMessagesThread extends Thread {
		boolean keepGoing = true;

		public ReceiveMessagesThread() {
		}

		public void stopRecievingMessages() {
			keepGoing = false;
		}

		public void run() {
			keepGoing = true;
			try {
				// reads only the platform's own classes and the java.lang and java.util ones that they hold
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("vu.platform934.**;java.lang.*;java.util.*;!*"));
				while (keepGoing) {
					// An object that is not a Message throws ClassCastException, which is not
					// caught here and ends the thread.
					Message m = (Message) in.readObject();
					if (m != null) {
						Class c = m.getClass();
						// Classes are matched exactly, so subclasses of these types take the final
						// branch. The first two branches cast home to LocalPod, so they work only
						// on interfaces owned by a LocalPod.
						if (c == PodDetailsMessage.class) {
							((LocalPod) home).connectToOtherPods(((PodDetailsMessage) m).podsList,
									((PodDetailsMessage) m).receiversID);
						} else if (c == NodeDetailsMessage.class) {
							((LocalPod) home).setNetwork(((NodeDetailsMessage) m).network);
							((LocalPod) home).setNodes(((NodeDetailsMessage) m).nodes);
						} else if (c == EndSimulationMessage.class) {
							// The loop goes on after this and ends once the input closes.
							home.stop();
						} else if (c == RequestEndSimulationMessage.class) {
							home.requestSimulationEnd(((RequestEndSimulationMessage) m).howMany);
						} else
							home.sendMessage(m);
					}
				}
			} catch (EOFException e) {
				// Reached on a normal shutdown, when the input is shut or the peer closes, so it
				// is logged only at debug level.
				logger.debug(id+" input stream ended ");
			} catch (IOException e) {
				logger.error(id+" Error reading from socket ", e);
			} catch (ClassNotFoundException e) {
				logger.error("Error reading class from socket ", e);
			}
			logger.debug("remote pod to " + id + " read message thread ended");
		}
	}

	@Override
	public String toString() {
		return "pod " + id + " on " + machineName;
	}
}
