/**
 * Data of one asymmetry parameter of the aerosols (aerosols/ASY folder): value as a function of the wavelength.
 */
public class AsymmetryData {

	//name of the data file
	public String filename = "";

	//name given in the file
	public String name = "";

	//keypoints: wavelength in nm and value
	public int numberofpoints = 0;
	public double lambda[];
	public double value[];

}
