/**
 * Index of a city and its weight, sorted by SelectMostImportantCities.
 */
public class Pair {

	public final int first;
	public final double second;

	public Pair(int first, double second) {
		this.first = first;
		this.second = second;
	}

}
