/**
 * Mutable holder of five public numeric fields, all zeroed by the constructor.
 */
public class Viirs {

	public double total;
	public int pixels;
	public double avg;
	public double watts;
	public double lumens;

	public Viirs() {
		total = 0.0;
		pixels = 0;
		avg = 0.0;
		watts = 0.0;
		lumens = 0.0;
	}

}
