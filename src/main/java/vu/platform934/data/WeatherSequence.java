/*
 * Wraps an ordered list of conditions indexed by time step, with a name that defaults to
 * "weather"; convert stretches the sequence by repeating each step.
 */
package vu.platform934.data;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherSequence <E> implements Serializable{
	
	private static final long serialVersionUID = 4232532533179887102L;
	ArrayList<E> conditions;
	String name = "weather";
	
	
	
	public WeatherSequence(ArrayList<E> conditions){
		// The given list is stored as is, so later changes to it show in this sequence.
		this.conditions = conditions;
	}
	public WeatherSequence(String name, ArrayList<E> conditions){
		this.name = name;
		this.conditions = conditions;
	}
	
	public WeatherSequence(String name){
		this.name = name;
		conditions = new ArrayList<E>();
	}
	
	public WeatherSequence<E> convert(int times){
		System.out.println("converting");
		WeatherSequence<E> newSequence = new WeatherSequence<E>(name); 
		// Each entry is repeated times times, in order: [A, B] with 2 gives [A, A, B, B], and 0
		// gives an empty sequence.
		for(int i=0;i<conditions.size();i++){
			for(int j=0;j<times;j++){
				newSequence.add(conditions.get(i));
			}
		}
		return newSequence;	
	}
	
	public int length(){
		return conditions.size();
	}
	
	public void add(E cond){
		if(cond != null)
			conditions.add(cond);
		// if null, repeat last
		else {
			E last = conditions.get(conditions.size()-1);
			conditions.add(last);
		}
	}
	
	public E getConditionsAt(int time){
		if(time >=0 && time < conditions.size()){
			return conditions.get(time);
		}
		return null;
	}
	
}
