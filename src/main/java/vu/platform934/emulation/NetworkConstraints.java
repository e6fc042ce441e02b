/*
 * Models which messages the network lets through: this base version delivers every message, and
 * subclasses override pathExists to drop or block some. Instances are stored in and loaded from
 * files with Java serialization. read returns null on any failure, and Mother treats that as an
 * unreadable input and exits.
 */
package vu.platform934.emulation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NetworkConstraints implements Serializable {
	private static final long serialVersionUID = -8561601709303988222L;

	String name = "FullyConnected";

	/**
	 * @return true if there is a connection between the two agents, false otherwise
	 */
	public boolean pathExists(Address from, Address to, boolean isReply) {
		// Fully connected: every pair of addresses is reachable, replies included.
		return true;
	}

	public String name() { return name; }

	public static NetworkConstraints read(File file) {
		NetworkConstraints c = null;
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream s = new ObjectInputStream(in)) {

			// A file holding some other type fails the cast, which the catch below turns into a
			// null result.
			c = (NetworkConstraints) s.readObject();

		} catch (Exception e) {
			System.out.println("Error reading nework constrains file:"
					+ e.getMessage());
		}

		return c;
	}

	public void save(File directory, String name) {
		// The file is the given name plus ".ser" inside the given directory; an existing file of
		// that name is overwritten.
		File file = new File(directory, name + ".ser");
		try (FileOutputStream out = new FileOutputStream(file);
				ObjectOutputStream s = new ObjectOutputStream(out)) {

			s.writeObject(this);

			s.flush();
		} catch (IOException e) {
			System.out.println("Error creating serialized nework constrains file :"
					+ e.getMessage());
		}
	}
}
