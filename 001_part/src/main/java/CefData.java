/**
 * Data of one city emission function (cefs folder): emission as a function of the angle.
 */
public class CefData {

	//name of the data file
	public String filename = "";

	//name given in the file
	public String name = "";

	//keypoints: angle in degrees and value
	public int numberofpoints = 0;
	public double angle[];
	public double value[];

}
