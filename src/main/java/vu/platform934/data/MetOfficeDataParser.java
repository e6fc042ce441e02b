package vu.platform934.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MetOfficeDataParser {
	static String check="";
	
	public static void main(String[] args){
		ArrayList<WeatherSequence<Double>> weatherSequences = 
			new ArrayList<WeatherSequence<Double>>();
		
		weatherSequences.add(new WeatherSequence<Double>("Aberdeen Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Aboyne Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Aviemore Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Edinburgh Gogar Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Eskdalemuir Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Glasgow Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Kinloss Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Kirkwall Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Lerwick Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Leuchars Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Loc Glascarnoc Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Lossiemouth Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Machrihanish Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Skye Lusa Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Stornoway Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Tiree Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Tulloch Temperature"));
		weatherSequences.add(new WeatherSequence<Double>("Wick Temperature"));

		// Files are visited from 712 down to 1, so each sequence stores its values in descending
		// file order. A missing file throws from FileReader and is rolled back like any other
		// failure.
		for(int i=712;i>=1;i--){
			// Only the first sequence is measured; the rollback keeps all eighteen equal in
			// length, so this one length is the restore point for all of them.
			int read = weatherSequences.get(0).length();
			try(FileReader fileInput = new FileReader("observation_"+i+".txt");
			    BufferedReader in = new BufferedReader(fileInput)){
			    
			    // Every line is consumed in turn, so j always equals the line's offset in the
			    // file. A short file makes readLine return null, and the trim that follows throws
			    // into the catch.
			    for(int j=0;j<71;j++){
					switch(j){
					case 25: check = i+" "+in.readLine().trim();break;//date
					case 53: weatherSequences.get(0).add(getTemperature(in.readLine()));break;//"Aberdeen Temperature"
					case 54: weatherSequences.get(1).add(getTemperature(in.readLine()));break;//"Aboyne Temperature"
					case 55: weatherSequences.get(2).add(getTemperature(in.readLine()));break;//"Aviemore Temperature"
					case 56: weatherSequences.get(3).add(getTemperature(in.readLine()));break;//"Edinburgh Gogar Temperature"
					case 57: weatherSequences.get(4).add(getTemperature(in.readLine()));break;//"Eskdalemuir Temperature"
					case 58: weatherSequences.get(5).add(getTemperature(in.readLine()));break;//"Glasgow Temperature"
					case 59: weatherSequences.get(6).add(getTemperature(in.readLine()));break;//"Kinloss Temperature"
					case 60: weatherSequences.get(7).add(getTemperature(in.readLine()));break;//"Kirkwall Temperature"
					case 61: weatherSequences.get(8).add(getTemperature(in.readLine()));break;//"Lerwick Temperature"
					case 62: weatherSequences.get(9).add(getTemperature(in.readLine()));break;//"Leuchars Temperature"
					case 63: weatherSequences.get(10).add(getTemperature(in.readLine()));break;//"Loc Glascarnoc Temperature"
					case 64: weatherSequences.get(11).add(getTemperature(in.readLine()));break;//"Lossiemouth Temperature"
					case 65: weatherSequences.get(12).add(getTemperature(in.readLine()));break;//"Machrihanish Temperature"
					case 66: weatherSequences.get(13).add(getTemperature(in.readLine()));break;//"Skye Lusa Temperature"
					case 67: weatherSequences.get(14).add(getTemperature(in.readLine()));break;//"Stornoway Temperature"
					case 68: weatherSequences.get(15).add(getTemperature(in.readLine()));break;//"Tiree Temperature"
					case 69: weatherSequences.get(16).add(getTemperature(in.readLine()));break;//"Tulloch Temperature"
					case 70: weatherSequences.get(17).add(getTemperature(in.readLine()));break;//"Wick Temperature"
					default: in.readLine();
					}
				}
			}catch(Exception e){
				System.out.println(i+" Error file:"+e.toString());
				// drops what the file gave to the stations before the error, so that all stay in step
				for(WeatherSequence<Double> w : weatherSequences)
					while(w.length() > read) w.conditions.remove(read);
			}
		}

		// Saves temperature data
		try {
			File pointsFile = new File("ScotlandTemperatures.ser");
			FileOutputStream out = new FileOutputStream(pointsFile);
			ObjectOutputStream s = new ObjectOutputStream(out);
			s.writeObject(weatherSequences);
			s.flush();
			
			s.close();
			out.close();
		} catch (IOException e) {
			System.out.println("Error creating data file :" + e.getMessage());
		}
	}
	/**
	 * The line is trimmed and split on single spaces. If token 1 is a compass point, a dash or
	 * N/A, the name is one token and the temperature is token 5. Otherwise, as with Edinburgh
	 * Gogar, the name takes two tokens and the temperature is token 6. N/A gives null, and a
	 * non-numeric token throws NumberFormatException back to main.
	 */
	static Double getTemperature(String line){
		Double temp=null;
		String place = "none";
		String[] s = line.trim().split(" ");
		if(s[1].equals("S")||s[1].equals("N")||s[1].equals("W")||s[1].equals("E")||s[1].equals("SW")||s[1].equals("SE")||s[1].equals("NW")||s[1].equals("NE")||s[1].equals("-")||s[1].equals("N/A")){
			if(!s[5].equals("N/A"))temp = new Double(s[5]);
			place=s[0];
		}
		else{
			if(!s[6].equals("N/A"))temp = new Double(s[6]);
			place=s[0]+s[1];
		}
		check=check+" "+place+" "+temp;
		return temp;
			
	}

}
