/*
 * Holds an ordered list of points and acts as a single Point itself, so groups can nest.
 * distanceTo averages the distance from a given point to the members, while sameAs and
 * containsPoint compare groups member by member through each point's own sameAs.
 */
package vu.platform934.data;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.LinkedList;

public class PointGroup implements Serializable,Point{
	
	private static final long serialVersionUID = 1898805180823974475L;
	
	LinkedList<Point> points;
	
	public PointGroup(AbstractCollection<Point> points) {
		this.points = new LinkedList<Point>(points);
	}
	public PointGroup(){
		points = new LinkedList<Point>();
	}

	/**                                                                                               
	 * Calculate the average distance between us and the set of points.
	 */
	public double distanceTo(Point pt){
		double sum = 0;
		// Members that are sameAs pt are left out of the sum but still count in the divisor:
		// distances 2 and 4 plus one match among three points give 6/3 = 2, and an empty group
		// gives 0/0, which is NaN.
		for(int i=0; i<points.size();i++){
			Point next = points.get(i);
			if(!pt.sameAs(next))
				sum += pt.distanceTo(next);
		}
		return sum / points.size();
	}

	public void addPoint(Point p){
		points.add(p);
	}
	
	public Point getPoint(int pos){
		return points.get(pos);
	}

	public boolean sameAs(Point pt){
		try{
			PointGroup other = (PointGroup)pt;
			if(size() != other.size())
				return false;
			
			for(int i=0; i<points.size();i++){
				Point next = points.get(i);
				if(!other.containsPoint(next))
					return false;
			}
			return true;
		}
		catch(ClassCastException e){
			//not same type.
			return false;
		}
	}
	
	public int size(){
		return points.size();
	}

	public boolean containsPoint(Point p){
		for(int i=0; i<points.size();i++)
			if(points.get(i).sameAs(p))
				return true;
		return false;
	}
	
	public String name(){
		return "Bob";
	}

	public String toString(){
		String s = "point set, size "+size()+"\n";
		for(int j=0;j<size();j++){
			Point p = getPoint(j);
			s+= p.toString()+"\n";
		}
		return s;
	}
}
