/**
 * Data of one horizon (horizons folder): declination of the horizon as a function of the azimuth.
 */
public class HorizontData {

	//name of the data file
	public String filename = "";

	//name given in the file
	public String name = "";

	//keypoints: azimuth and declination in degrees
	public int numberofpoints = 0;
	public double azimuth[];
	public double declination[];

}
