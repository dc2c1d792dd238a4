/**
 * Data of one light spectrum (lights folder): value as a function of the wavelength.
 */
public class SpectrumData {

	//name of the data file
	public String filename = "";

	//name given in the file
	public String name = "";

	//keypoints: wavelength in nm and value
	public int numberofpoints = 0;
	public double lambda[];
	public double value[];

}
