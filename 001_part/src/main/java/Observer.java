/**
 * The observer's position and the sky parameters written into results/MSNsR_v6.cfg.
 */
public class Observer {

	//position: longitude and latitude in degrees
	public double coordx = 17.25;
	public double coordy = 48.125;

	//aerosols: optical thickness at 500 nm, Angstrom exponent, scale height of the molecular atmosphere [km], vertical gradient of aerosol concentration [1/km]
	public double othickness = 0.2;
	public double angstrom = 1.0;
	public double scale_height = 8.0;
	public double gradient = 0.65;

	//clouds: 1 = clear sky, 0 = cloudy
	public int clouds = 1;
	public double coverage = 0;
	public int seed = 1;

	//altitude of the cloud base and top [km]
	public double altitude = 2.0;
	public double topaltitude = 3.0;

	//index of the cloud reflectance file
	public int clouddataindex = 0;

	//render images of the cloud field: 1 = yes, 0 = no
	public int render = 0;

	//output: 0 = energetic, 1 = visual
	public int outputunit = 1;

	//spectral band [nm]
	public double lambdamin = 400;
	public double lambdamax = 700;
	public double lambdastep = 10;

	//index of the SSA and ASY files
	public int albedodataindex = 0;
	public int asymmetrydataindex = 0;

	//horizon masking: 1 = on, 0 = off; index of the horizon file, -1 if off
	public int masking = 0;
	public int maskingfileindex = -1;

}
