/*
 * A timer entry for a port address that falls due at an absolute System.nanoTime instant, so it
 * can be ordered and waited on through the Delayed interface.
 */
package vu.platform934.emulation;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class Ping implements Delayed {
	private Address addr;
	private String note;
	private long time;

	public Ping(Address addr, long time, String note) {
		this.addr = addr;
		this.time = time;
		this.note = note;
	}

	public Address getAddress() {
		return addr;
	}

	public String getNote() {
		return note;
	}

	@Override
	public String toString() {
		return addr.toString() + " " + time + " " + note;
	}

	@Override
	public long getDelay(TimeUnit unit) {
		// The remaining delay is the stored absolute time minus now, so it reaches zero or below
		// once due; for example, time 5000 with now 3000 leaves 2000 ns.
		long remaining = time - System.nanoTime();
		return unit.convert(remaining, TimeUnit.NANOSECONDS);
	}

	@Override
	public int compareTo(Delayed other) {
		long thisTime = this.time;
		// The other entry must also be a Ping, or the cast fails; equal times fall back to address
		// order so that different addresses at the same instant do not compare as equal.
		long otherTime = ((Ping) other).time;
		if (thisTime < otherTime)
			return -1;
		else if (thisTime > otherTime)
			return 1;
		else
			return addr.compareTo(((Ping) other).addr);
	}
}
