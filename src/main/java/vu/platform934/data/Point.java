package vu.platform934.data;

public interface Point{
	
	/** Return the distance from a point to this point */
	public double distanceTo(Point p);
	
	/** return true if the points are equal */
	public boolean sameAs(Point p);
	
	/** A string description of the object */
	public String toString();
	
	/** A name for this point */
	public String name();
}
