/*
 * Loads a city-light model from XML files on disk, lets the user choose which cities emit light,
 * and writes the chosen set plus atmosphere, cloud and observer settings into one calculation
 * configuration file that readConfiguration can read back. Reading follows a fixed order: the
 * spectra, cloud, SSA, ASY, horizon, CEF and perception lists and the cities must be loaded before
 * readConfiguration or pripravVypocet, because both of these resolve file references by position
 * in those arrays. The three SAX handlers are inner classes with no parse state of their own
 * beyond flags. They write straight into the outer arrays, using the shared fileindex, dataType
 * and tmpx/tmpy scratch buffers that the read loops set. Other methods use the loaded cities:
 * point-in-city lookup by winding angle, overlap checks, copying city files found near the
 * observer, VIIRS-based lumen calibration, and automatic selection of the most important cities by
 * emission and distance.
 */
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CitiesArea {

	/**
	 * Bounding box of the whole territory in degrees. readCities sets it to the union of the
	 * bounding boxes of every parsed city, so it stays at its default zeros until at least one
	 * city has been read.
	 */
	public double xmin,xmax,ymin,ymax;
	public int xSize=0;
	public int ySize=0;
	/**
	 * City objects indexed by the order of the files in the cities folder. The array length is the
	 * number of files found, while numberofcities counts only the files that parsed without an
	 * exception.
	 */
	public City[] mesto;
	/**
	 * Each 2D data array is reallocated by read2Ddata when its dataType is loaded. Other code
	 * refers to entries by index (observer.clouddataindex, cef.cefspectrumindex and similar), so
	 * reloading a list can leave such indices pointing at different files.
	 */
	public CefData[] cefdata;
	public SpectrumData[] spectrum;
    public HorizontData[] horizont;
    public AsymmetryData[] asymmetry;
    public AlbedoData[] albedo;
    public CloudData[] cloud;
    public PerceptionData[] perception;
    
	public int numberoffiles=0;	//# of data files read so far
	/**
	 * Number of city files parsed without an exception. Every loop over mesto in this class is
	 * bounded by this value rather than by mesto.length.
	 */
	public int numberofcities=0;
    public int numberofspectra=0;
    public int numberofclouds=0;
    public int numberofasymmetries=0;
    public int numberofalbedos=0;
    public int numberofhorizonts=0;
    public int numberofcefdatas=0;
    public int numberofperceptions=0;
    /**
     * Holds the atmosphere, cloud, output and observer-position settings. pripravVypocet writes
     * them to the configuration file and UserHandlerConfiguration fills them back in.
     */
    public Observer observer = new Observer();

	//limits for allowable spectral interval selection
	public double minlambdamax=1000;
	/**
	 * The starting values 1000 and 0 are chosen so that the first data set read by
	 * findLambdaInterval narrows the allowed band. After that, each later data set can only narrow
	 * it further.
	 */
	public double maxlambdamin=0;
	
	//calculation + config parameters
	public double supersampling=0.1;	// how much elementary sources per spatial element of the geometry
	public int samples=3500;	//number of sampling points over the sphere
	/**
	 * Vertex or point count shared with the city handler, which stores the reduced polygon size
	 * here. UserHandler2D declares its own count field, which hides this one inside that handler.
	 */
	int count;
	/**
	 * Scratch buffers for one file's x (longitude or key) and y (latitude or value) coordinates.
	 * The handlers fill them during parsing and copy them into the right-sized arrays at the end
	 * of the file, so a single file can hold at most 4096 points.
	 */
	double[] tmpx=new double[4096];
	double[] tmpy=new double[4096];
	/**
	 * Index of the file currently being parsed. The read loops set it and the handlers read it to
	 * choose which array element receives the parsed data, so only one parse may run at a time.
	 */
	int fileindex;
	int errorfiles=0;
    /**
     * testNearCity compares this value with the distance to the city vertex nearest the observer.
     * That distance is computed at 10018.5 km per 90 degrees, which is about 111.3 km per degree
     * of latitude.
     */
    public double maxdistance=500; // km, maximum distance from the observer for copying city files
    
	//drawing
	public Font myFont;
	public double zoom=1.0;
	public File programpath;
	public File datapath;
	/**
	 * Text file of VIIRS pixels that CallibrateAllCities reads. It must be set before that method
	 * is called.
	 */
	public File viirsfullfilename;
	/**
	 * Selects which folder, counter and array read2Ddata and UserHandler2D work on. The readX
	 * wrappers set it just before each load.
	 */
	public DataType dataType;
	
	//config screen
	public String projectName = "Default project name";
	public String calculationName = "Default calculation description";
	
	//temporaries for city selection screen
	public boolean tmpsetlumenspopul=false;
	public double tmplumenspopul;
    public boolean tmpsetsurfacereflectance=false;
    public double tmpsurfacereflectance;
    public boolean tmpsetupwardfraction=false;
    public double tmpupwardfraction;
    public boolean tmpsetspectrum=false;
    public int tmpspectrumindex;
    /**
     * Upper limit on how many cities SelectMostImportantCities switches on. The method may switch
     * on fewer if fewer cities have a usable emission.
     */
    public int numberofimportantcities=100;	//number of cities to consider for automatic selection
    /**
     * Distance exponent in the importance weight emission/distance^powerlawexponent. With 2.5,
     * doubling the distance divides the weight by about 5.66.
     */
    public double powerlawexponent=2.5;
    
	//flags
	public boolean city_spectrum_problem=false; //flag for older format of spectra names in the city file
	
	//set the view size and the program and data folders
	public CitiesArea(int usize, int vsize)
	{
		xSize=usize;
		ySize=vsize;
		// Both folders start as the parent directory of the class path entry, which is the folder
		// holding the program when it runs from a single jar or directory. The cities folder used
		// by readCities (under datapath) and the one used by testNearCity and deleteCities (under
		// programpath) are therefore the same folder unless datapath is changed later.
		programpath=new File(System.getProperty("java.class.path")).getAbsoluteFile().getParentFile();
		datapath=new File(System.getProperty("java.class.path")).getAbsoluteFile().getParentFile();
	}

	//try to identify the city under the point
	public int getCity(double x, double y, CityMap cm)
	{
		// Returns the index of the first city, in array order, whose polygon contains the point
		// (x, y), given as longitude and latitude in degrees, or -1 if no city contains it.
		int index=-1;	//-1 means no city - "ve vode"
		
		// A cheap bounding-box rejection comes first, so the trigonometric winding test runs only
		// for cities whose box contains the point.
		for(int i=0;i<numberofcities;i++)
		{
			if(x<mesto[i].xmin) continue;
			if(x>mesto[i].xmax) continue;
			if(y<mesto[i].ymin) continue;
			if(y>mesto[i].ymax) continue;

			// Only cities whose bounding box passes this comparison with the CityMap extents
			// cm.minX, cm.maxX, cm.minY and cm.maxY get the winding test. Any other city is
			// skipped even when its box contains the point.
			if((mesto[i].xmax>cm.minX) && (mesto[i].xmin<cm.maxX)&&
		    	(mesto[i].ymax>cm.maxY) && (mesto[i].ymin<cm.minY))
			{
				double delta=0;
				// Sums the signed angle that each edge p to p+1 subtends at the point. The loop
				// adds no edge from the last vertex back to the first, so the sum covers the full
				// ring only when the polygon repeats its first vertex at the end.
				for(int p=0;p<mesto[i].numberofpoints-1;p++) 
				{			
					double dx1=mesto[i].coordx[p]-x;
					double dy1=mesto[i].coordy[p]-y;
					double dx2=mesto[i].coordx[p+1]-x;
					double dy2=mesto[i].coordy[p+1]-y;

					//count winding around point
					double len1=Math.sqrt(dx1*dx1+dy1*dy1);
					double len2=Math.sqrt(dx2*dx2+dy2*dy2);
					double sin=(dx1*dy2-dy1*dx2)/(len1*len2);
					double cos=(dx1*dx2+dy1*dy2)/(len1*len2);
		 			double angle=Math.acos(cos);
		 			if(sin<0) angle=-angle;
		 			delta+=angle;				 				
				} // for p
				
				// For a point inside a closed ring the sum is about plus or minus 2*pi (6.28); for
				// a point outside it is about 0. The threshold of 1.0 separates the two cases
				// while tolerating rounding.
				if(Math.abs(delta)>1.0) index=i;
			} //if 
			if(index>-1) 
			{
				return index;
			}
		} //for i	
		
		return index;
	}
	
	/**
	 * Returns the index of the vertex of c nearest to (x0, y0), or -1 when c has fewer than two
	 * points. Like getCity, it does not look at the last stored vertex.
	 */
	public int getVertex(City c, double x0, double y0)
	{
		int index=-1; 
		double distance=1.0e99;
		
		//longitude difference is scaled by the cosine of the latitude
		for(int i=0;i<c.numberofpoints-1;i++)
		{	
			// At y0 = 60 degrees the cosine is 0.5, so one degree of longitude counts as half a
			// degree of latitude. This roughly matches real ground distance near the query point.
			double dx=(c.coordx[i]-x0)*Math.cos(y0/180.0*Math.PI);
			double dy=c.coordy[i]-y0;
			double tmp=Math.sqrt(dx*dx+dy*dy);
			
			if(tmp<distance)
			{
				distance=tmp;
				index=i;
			}
		}
		return index;
	}
	
	//Prepare calculation file and if success, return true
	public boolean pripravVypocet()
	{		
		try {
			// Overwrites the configuration in the results folder on every call. The file name is
			// the same one that readConfiguration reads, so a write followed by a read gives back
			// the same project.
			BufferedWriter xmlOutputFile = new BufferedWriter(new FileWriter(datapath+"/results/MSNsR_v6.cfg"));

			//create a config file
			xmlOutputFile.write("<configuration>"); xmlOutputFile.newLine();

			//general
			//project
			xmlOutputFile.newLine();	
			xmlOutputFile.write("<project_name>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  "+projectName); xmlOutputFile.newLine();
			xmlOutputFile.write("</project_name>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();	
			xmlOutputFile.write("<calculation_name>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  "+calculationName); xmlOutputFile.newLine();
			xmlOutputFile.write("</calculation_name>"); xmlOutputFile.newLine();

			//vlastnosti atmosferickych aerosolu
			xmlOutputFile.newLine();
			xmlOutputFile.write("<taua500>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Aerosol optical thickness at reference wavelength=500nm [-] </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   "+ observer.othickness +"  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</taua500>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<Angstrom>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Angstrom exponent [-] </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   " + observer.angstrom + "  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</Angstrom>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<scale_height>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Scale_height of molecular atmosphere [km] </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   " + observer.scale_height + "  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</scale_height>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<gamma>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Vertical gradient of aerosol concentration [1/km] </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   " + observer.gradient + "  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</gamma>"); xmlOutputFile.newLine();
			//mraky
			xmlOutputFile.newLine();
			xmlOutputFile.write("<cloud_fraction>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Real value between 0 and 1 describing ratio of covered and clear sky area </description>"); xmlOutputFile.newLine();
			// The observer's clouds flag is stored inverted in the file. clouds == 0 writes the
			// real coverage, and any other value writes 0. readConfiguration turns a fraction of 0
			// back into clouds = 1, so the flag survives the round trip.
			if(observer.clouds==0) xmlOutputFile.write("  <value>   "+ observer.coverage + "  </value>");
			else xmlOutputFile.write("  <value>   "+0+"  </value>");
			xmlOutputFile.newLine();
			xmlOutputFile.write("</cloud_fraction>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<cloud_random_seed>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Integral value used to repetitively generate the same cloud distribution; use negative value for unique value each run </description>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   "+ observer.seed + "  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</cloud_random_seed>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<cloud_base_altitude>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Altitude of the base of cloud layer [km] </description>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   "+ observer.altitude + "  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</cloud_base_altitude>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<cloud_top_altitude>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Altitude of the top of cloud layer [km] </description>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <value>   "+ observer.topaltitude + "  </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</cloud_top_altitude>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<cloud_reflectance>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Spectral reflectance of clouds </description>"); xmlOutputFile.newLine();
			// File references are written relative to the results folder, with backslash
			// separators. readConfiguration matches them only by the file-name ending, so the
			// separator style does not matter when the file is read back.
			xmlOutputFile.write("  <file>   ..\\clouds\\"+ cloud[observer.clouddataindex].filename +"  </file>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</cloud_reflectance>"); xmlOutputFile.newLine();
			xmlOutputFile.newLine();
			xmlOutputFile.write("<visualize_cloud_field>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Render images of used cloud cover </description>"); xmlOutputFile.newLine();
			if(observer.render==1) xmlOutputFile.write("  <value> true </value>");
			else xmlOutputFile.write("  <value> false </value>");
			xmlOutputFile.newLine();
			xmlOutputFile.write("</visualize_cloud_field>"); xmlOutputFile.newLine();
			
			//Output radiance
			xmlOutputFile.newLine(); 
			xmlOutputFile.write("<radiative_characteristics>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>  Output characteristics: [0] = energetic  (W, W/m2, W/m2/sr), [1] = visual (lumen, lux, cd/m2) </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value> "+observer.outputunit+" </value>");xmlOutputFile.newLine();
			xmlOutputFile.write("</radiative_characteristics>"); xmlOutputFile.newLine();

			xmlOutputFile.newLine();
			xmlOutputFile.write("<wavelength_min>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Minimum wavelength of the selected spectral band [nm]) </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value> "+ observer.lambdamin + " </value>");xmlOutputFile.newLine();
			xmlOutputFile.write("</wavelength_min>"); xmlOutputFile.newLine();

			xmlOutputFile.newLine();
			xmlOutputFile.write("<wavelength_max>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Maximum wavelength of the selected spectral band [nm]) </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value> "+observer.lambdamax+" </value>");xmlOutputFile.newLine();
			xmlOutputFile.write("</wavelength_max>"); xmlOutputFile.newLine();

			xmlOutputFile.newLine();
			xmlOutputFile.write("<wavelength_step>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Wavelength step [nm]) </description>");xmlOutputFile.newLine();
			xmlOutputFile.write("  <value> "+observer.lambdastep+" </value>");xmlOutputFile.newLine();
			xmlOutputFile.write("</wavelength_step>"); xmlOutputFile.newLine();

			xmlOutputFile.newLine();
			xmlOutputFile.write("<radiativePattern>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> cosine [0], Garstang [1], data input [2]  </description>");xmlOutputFile.newLine();
			// The radiative pattern is always written as 1. readConfiguration reads this tag but
			// keeps nothing from it.
			xmlOutputFile.write("  <value> 1 </value>");xmlOutputFile.newLine();
			xmlOutputFile.write("</radiativePattern>"); xmlOutputFile.newLine();

			//Observer			
			xmlOutputFile.newLine();
			xmlOutputFile.write("<observer>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Observer position (degrees)  </description>"); xmlOutputFile.newLine();
			// The latitude comes from coordy and the longitude from coordx, the same x =
			// longitude, y = latitude convention used for the city polygons. The altitude is
			// always written as 0.0.
			xmlOutputFile.write("  <latitude> "+observer.coordy+" </latitude>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <longitude> "+observer.coordx+" </longitude>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <altitude> 0.0 </altitude>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</observer>"); xmlOutputFile.newLine();
			
			//Sphere sampling
			xmlOutputFile.newLine();
			xmlOutputFile.write("<sphere_samples>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Approximate number of sampling points over the zenith-azimuth domain; Exact number will be as close to this value as is possible within the used model.  </description>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <value> "+samples+" </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</sphere_samples>"); xmlOutputFile.newLine();
			
			//City supersampling
			xmlOutputFile.newLine();
			xmlOutputFile.write("<city_supersampling>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Controls the number of elementary light sources generated over the area of the city (1.0 = original high-precision version; 2 = two times more points = 1.41 per dimension).  </description>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <value> "+supersampling+" </value>"); xmlOutputFile.newLine();
			xmlOutputFile.write("</city_supersampling>");xmlOutputFile.newLine();

			//perception functions
			xmlOutputFile.newLine();
			xmlOutputFile.write("<photopic_perception_function>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <file> ..\\perception\\photopicPerceptionFunction.xml </file>");xmlOutputFile.newLine();
			xmlOutputFile.write("</photopic_perception_function>"); xmlOutputFile.newLine();

			xmlOutputFile.newLine();
			xmlOutputFile.write("<scotopic_perception_function>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <file> ..\\perception\\scotopicPerceptionFunction.xml </file>");xmlOutputFile.newLine();
			xmlOutputFile.write("</scotopic_perception_function>"); xmlOutputFile.newLine();
          
			//SSA
			xmlOutputFile.newLine();
			xmlOutputFile.write("<single_scattering_albedo>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Single scattering albedo (SSA) of the aerosol particles  </description>"); xmlOutputFile.newLine();
			// albedodataindex and asymmetrydataindex must be valid indices into the currently
			// loaded SSA and ASY arrays; otherwise this line throws an
			// ArrayIndexOutOfBoundsException, which IOException does not catch.
			xmlOutputFile.write("  <file> ..\\aerosols\\SSA\\" + albedo[observer.albedodataindex].filename +" </file>");xmlOutputFile.newLine();
			xmlOutputFile.write("</single_scattering_albedo>"); xmlOutputFile.newLine();

			//ASY
			xmlOutputFile.newLine();
			xmlOutputFile.write("<asym_parameter>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description>Asymmetry parameter (ASY) of the aerosol particles  </description>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <file> ..\\aerosols\\ASY\\" + asymmetry[observer.asymmetrydataindex].filename +" </file>");xmlOutputFile.newLine();
			xmlOutputFile.write("</asym_parameter>"); xmlOutputFile.newLine();
			
			//obstacles
			xmlOutputFile.newLine();
			xmlOutputFile.write("<masking>"); xmlOutputFile.newLine();
			xmlOutputFile.write("  <description> Obstacles blocking light near horizon </description>");xmlOutputFile.newLine();
			// When masking is off, a fixed default horizon file name is written. readConfiguration
			// recognises that exact name and turns masking off again.
			if(observer.masking==1) xmlOutputFile.write("  <file> ..\\horizons\\"+horizont[observer.maskingfileindex].filename+" </file>");
			else xmlOutputFile.write("  <file> ..\\horizons\\default_no_masking.msk.xml </file>");
			xmlOutputFile.newLine();
			xmlOutputFile.write("</masking>"); xmlOutputFile.newLine();

			//city sources
			xmlOutputFile.newLine();
			
			boolean at_least_one=false; //indicates whether at least one city has been included
			
			for(int i=0;i<numberofcities;i++)
			{
				// Only cities that are switched on are written. readConfiguration switches on
				// exactly the cities listed here, so the light state is what the file preserves.
				if(mesto[i].light==false) continue;

				at_least_one=true;
				
				//city filename
				String s=mesto[i].filename;

				xmlOutputFile.write("<city>"); xmlOutputFile.newLine();
				xmlOutputFile.write("  <description> Shape and parameters of the city </description>"); xmlOutputFile.newLine();
				xmlOutputFile.write("  <file>..\\cities\\"+s+" </file>"); xmlOutputFile.newLine();
				xmlOutputFile.write("  <population> "+mesto[i].population+" </population>"); xmlOutputFile.newLine();
				//surface reflectance and upward fraction
				xmlOutputFile.write("  <reflection> "+mesto[i].cef.surfacereflectance+" </reflection> # Fraction of the light that is isotropically reflected from the ground [-]"); xmlOutputFile.newLine();
				xmlOutputFile.write("  <uplight> "+mesto[i].cef.upwardfraction+" </uplight> # Fraction of the light radiated directly into the upward hemisphere [-]"); xmlOutputFile.newLine();
				//total emission
				if(mesto[i].cef.emissionunit==-1)
				{
					// emissionunit == -1 marks a city whose file gave no positive total emission.
					// Its power is then estimated as totemperhab * population and written in
					// lumens; for example, 1000 per inhabitant times 50000 inhabitants gives
					// 5.0E7.
					xmlOutputFile.write("  <radiativeCharacteristics> 1 </radiativeCharacteristics> # Flux unit: [0] W, [1] lumen"); xmlOutputFile.newLine();
					xmlOutputFile.write("  <totalPower> " + mesto[i].cef.totemperhab*mesto[i].population + " </totalPower> # Radiative flux generated by the light source (given in lm or W - see radiativeCharacteristics-tag)");
				}
				else
				{
					xmlOutputFile.write("  <radiativeCharacteristics> "+ mesto[i].cef.emissionunit +" </radiativeCharacteristics> # Flux unit: [0] W, [1] lumen"); xmlOutputFile.newLine();
					xmlOutputFile.write("  <totalPower> " + mesto[i].cef.totalemission + " </totalPower> #Radiative flux generated by the light source (given in lm or W - see radiativeCharacteristics-tag)"); 
				}
				xmlOutputFile.newLine();
				
				//spectrum
				if(mesto[i].cef.cefspectrumindex==-1) 
				{
					// A lit city without a selected spectrum stops the write. The file is closed
					// but left incomplete, and false tells the caller not to start the
					// calculation.
					System.out.println("Problem: Spectrum file was not selected, check 'Set city parameters/Spectral dependence' of the city "+mesto[i].fullcityname); 
					JOptionPane.showMessageDialog(new JFrame(),
							"Problem: Spectrum file was not selected, check 'Set city parameters/Spectral dependence' of the city "+mesto[i].fullcityname,"Task cannot be calculated", JOptionPane.ERROR_MESSAGE);
					xmlOutputFile.close();
					return false;
				}
				
				xmlOutputFile.write("  <spectrum>"); xmlOutputFile.newLine();
				xmlOutputFile.write("    <file> ..\\lights\\"+spectrum[mesto[i].cef.cefspectrumindex].filename+" </file>"); xmlOutputFile.newLine();
				xmlOutputFile.write("  </spectrum>"); xmlOutputFile.newLine();
				
				xmlOutputFile.write("</city>"); xmlOutputFile.newLine();
				xmlOutputFile.newLine();
			}
			
			xmlOutputFile.write("</configuration>"); xmlOutputFile.newLine();
			
			xmlOutputFile.close();

			System.out.println("Configuration file written successfully");
			// This check runs after the file has been written and closed, so an empty
			// configuration with no cities still exists on disk even though the method returns
			// false.
			if(at_least_one==false)
			{
				System.out.println("Problem: Nothing to calculate. No city has lights on or no city is closer than 100 km to the observer");
				JOptionPane.showMessageDialog(new JFrame(), "Problem: Nothing to calculate. No city has lights on or no city is closer than 100 km to the observer.\nLight on a city or set the observer's position", "Task cannot be calculated", JOptionPane.ERROR_MESSAGE);
				xmlOutputFile.close();
				return false;
			}			
			return true;			
		}
		catch (IOException e) {
			// Failure to open or write the file is reported only on the console. The caller sees
			// it only through the false return value.
			System.out.println("In folder '"+datapath+"/results' is problem to open file for write");
			return false;
			}
	}

	/**
	 * Each readX wrapper sets dataType first, because read2Ddata and UserHandler2D both switch on
	 * it to choose the folder and target array.
	 */
	public void readCefs() 
	{
		dataType=DataType.CEF;
		read2Ddata();
	}

	public void readHorizonts() 
	{
		dataType=DataType.HORIZON;
		read2Ddata();
	}

    public void readSpectra() 
	{
		dataType=DataType.LIGHT;
		read2Ddata();
	}

    public void readAsymmetries() 
	{
		dataType=DataType.ASY;
		read2Ddata();
	}

    public void readAlbedos() 
	{
		dataType=DataType.SSA;
		read2Ddata();
	}
    
    public void readClouds() 
	{
		dataType=DataType.CLOUD;
		read2Ddata();
	}

    public void readPerceptions() 
	{
		dataType=DataType.PERCEPTION;
		read2Ddata();
	}

	public void readCities(CityMap cm) //read all cities
	{
		// The view bounds and the city array are rebuilt from scratch; any light state or edits on
		// the previous City objects are lost.
		File dir=new File(datapath+"/cities");
        FilenameFilter anyfile = new FilenameFilter() {
                  public boolean accept(File dir, String name) {
                      String lowerName = name.toLowerCase ();
                      if (lowerName.endsWith (".xml") )
                      {
                          return true;
                      } else {
                          return false;
                      }
                  }
              };

    	numberofcities=0;
    	count=0;
    	city_spectrum_problem=false;

	    // listFiles returns null when the folder does not exist or cannot be read, so the cities
	    // folder must be present before this call.
	    File[] ff = dir.listFiles(anyfile);

	    System.out.println("Reading "+ff.length+" cities...");
	    
	    // Every slot gets a City object before parsing, because UserHandlerCity writes fields
	    // straight into mesto[fileindex].
	    mesto=new City[ff.length];
	    
	    //initialize all city objects
	    for(int i=0;i<ff.length;i++) mesto[i]=new City();

	    for(fileindex=0; fileindex<ff.length;fileindex++)
	    {	
	    	try
	    	{
	    		File inputFile = ff[fileindex];
	    		mesto[fileindex].filename=ff[fileindex].getName();
	    		// A new factory and parser are made for each file. Loading of external general and
	    		// parameter entities is switched off, so entity references in a city file do not
	    		// cause other files or URLs to be read.
	    		SAXParserFactory factory = SAXParserFactory.newInstance();
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		SAXParser saxParser = factory.newSAXParser();
	    		UserHandlerCity userhandler = new UserHandlerCity();
	    		// The file content is wrapped between <dummy> and </dummy> so that it has a single
	    		// root element. This lets a file with several top-level elements, or with none,
	    		// still parse as one document.
	    		saxParser.parse(new SequenceInputStream(Collections
	    		.enumeration(Arrays.asList(new InputStream[] {
	    				new     ByteArrayInputStream("<dummy>".getBytes()),
	    				new          FileInputStream(inputFile),
	    				new     ByteArrayInputStream("</dummy>".getBytes()) }))),userhandler);

	    		// Counted only after a parse completes. An exception in the parse or in a handler
	    		// callback skips the increment and the loop moves on to the next file.
	    		numberofcities++;
	    	}
	    	catch(Exception e) 
	    	{ 
	    		System.out.println("Syntax error in file:");
	    		e.printStackTrace();
	    	}
		    
	    }	
	  System.out.println(numberofcities+" cities read.");
      
      //simple check for city overlap
      if(numberofcities>0)
      {
    	  // With onlyLighted false, the overlap check compares every pair of cities and only
    	  // prints the first problem found. Its return value is ignored here, so loading
    	  // continues.
    	  OverlapProblem(false);
    	  
	      //set the initial setup for the view
	      xmin=mesto[0].xmin;
	      xmax=mesto[0].xmax;
	      ymin=mesto[0].ymin;
	      ymax=mesto[0].ymax;

	      // Widens the box taken from the first city to cover every parsed city. Example: boxes x
	      // 14..15 and x 16..17 give xmin = 14 and xmax = 17.
	      for(int j = 0; j<numberofcities; j++)
	      {
		  	if(mesto[j].xmin<xmin) xmin=mesto[j].xmin;
		  	if(mesto[j].xmax>xmax) xmax=mesto[j].xmax;
		  	if(mesto[j].ymin<ymin) ymin=mesto[j].ymin;
		  	if(mesto[j].ymax>ymax) ymax=mesto[j].ymax;
	      }
      }
	}
	
	//locate and read available files that contain 2D data: spectra, SSA, ASY, horizons, CEF, clouds and perception functions
	public void read2Ddata()
	{
        File dir;
        // Any dataType not listed falls back to the current working directory. The later switches
        // do nothing for such a type, so no array is filled.
        switch(dataType)
        {
        	case LIGHT: dir=new File(datapath+"/lights"); break;
        	case SSA: dir=new File(datapath+"/aerosols/SSA"); break;
        	case ASY: dir=new File(datapath+"/aerosols/ASY"); break;
        	case HORIZON: dir=new File(datapath+"/horizons"); break;
        	case CEF: dir=new File(datapath+"/cefs"); break;
        	case CLOUD: dir=new File(datapath+"/clouds"); break;
        	case PERCEPTION: dir=new File(datapath+"/perception"); break;
        	default:  dir=new File("."); break;
        }
        FilenameFilter anyfile = new FilenameFilter() {
                  public boolean accept(File dir, String name) {
                      String lowerName = name.toLowerCase ();
                      if (lowerName.endsWith (".xml") )
                      {
                          return true;
                      } else {
                          return false;
                      }
                  }
              };

    	// numberoffiles counts successful parses of this load only, and count is reset so that
    	// leftover values from an earlier parse are not used.
    	numberoffiles=0;
    	count=0;

    	// Like readCities, this needs the folder to exist, because listFiles returns null
    	// otherwise.
    	File[] ff = dir.listFiles(anyfile);

    	switch(dataType)
    	{
        	case LIGHT: 
        		// The per-type count is set to the number of files found, not the number parsed.
        		// An element whose file fails to parse keeps its name and its other default field
        		// values.
        		numberofspectra=ff.length;
        		System.out.println("Reading "+ff.length+" light spectra...");
        		break; 
        	case SSA: 
        		numberofalbedos=ff.length;        		
        		System.out.println("Reading "+ff.length+" single scatering albedos...");
        		break;
        	case ASY: 
          		numberofasymmetries=ff.length;
        		System.out.println("Reading "+ff.length+" asymmetries...");
        		break;
        	case HORIZON: 
        		numberofhorizonts=ff.length;
        		System.out.println("Reading "+ff.length+" horizons...");
        		break;
        	case CEF: 
        		numberofcefdatas=ff.length;
        		System.out.println("Reading "+ff.length+" cefs...");
        		break;
        	case CLOUD: 
        		numberofclouds=ff.length;
        		System.out.println("Reading "+ff.length+" cloud albedos...");
        		break;
        	case PERCEPTION: 
        		numberofperceptions=ff.length;
        		System.out.println("Reading "+ff.length+" perception functions...");
        		break;
        	default:  break;	    		
    	}
    	
    	//allocate space
    	switch(dataType)
    	{
        	case LIGHT: spectrum=new SpectrumData[ff.length]; break;
        	case SSA: albedo=new AlbedoData[ff.length]; break;
        	case ASY: asymmetry=new AsymmetryData[ff.length]; break;
        	case HORIZON: horizont=new HorizontData[ff.length]; break;
        	case CEF: cefdata=new CefData[ff.length]; break;
        	case CLOUD: cloud=new CloudData[ff.length]; break;
        	case PERCEPTION: perception=new PerceptionData[ff.length]; break;
        	default:  break;	    		
    	}
    	
    	//initialize all objects
    	for(int i=0;i<ff.length;i++)
    	{
        	// Each element is created before parsing so that UserHandler2D can assign its name and
        	// arrays by index.
        	switch(dataType)
        	{
	        	case LIGHT: spectrum[i]=new SpectrumData();  break;
	        	case SSA: albedo[i]=new AlbedoData(); break;
	        	case ASY: asymmetry[i]=new AsymmetryData();  break;
	        	case HORIZON: horizont[i]=new HorizontData();  break;
	        	case CEF: cefdata[i]=new CefData();  break;
	        	case CLOUD: cloud[i]=new CloudData();  break;
	        	case PERCEPTION: perception[i]=new PerceptionData();  break;
	        	default:  break;	    		
        	}
    	}
	    
		// fileindex is the shared field, not a local variable, because UserHandler2D reads it to
		// know which element it is filling.
		for(fileindex=0; fileindex<ff.length;fileindex++) 
		{	
			try
			{
				File inputFile = ff[fileindex];

				switch(dataType)
				{
		        	case LIGHT: spectrum[fileindex].filename=ff[fileindex].getName(); break; 
		        	case SSA: albedo[fileindex].filename=ff[fileindex].getName(); break;
		        	case ASY: asymmetry[fileindex].filename=ff[fileindex].getName(); break;
		        	case HORIZON: horizont[fileindex].filename=ff[fileindex].getName(); break;
		        	case CEF: cefdata[fileindex].filename=ff[fileindex].getName(); break;
		        	case CLOUD: cloud[fileindex].filename=ff[fileindex].getName(); break;
		        	case PERCEPTION: perception[fileindex].filename=ff[fileindex].getName(); break;
		        	default:  break;	    		
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = factory.newSAXParser();
				UserHandler2D userhandler = new UserHandler2D();
				// The dummy wrapper gives the handler a closing </dummy> event at the end of the
				// file. That event is where UserHandler2D copies the collected points into their
				// final arrays.
				saxParser.parse(new SequenceInputStream(Collections
				.enumeration(Arrays.asList(new InputStream[] {
						new     ByteArrayInputStream("<dummy>".getBytes()),
						new          FileInputStream(inputFile),
						new     ByteArrayInputStream("</dummy>".getBytes()) }))),userhandler);

				// Incremented only when the whole file parsed without an exception.
				numberoffiles++;
			}
			catch(Exception e) 
			{
				System.out.println("Syntax error in file "+ff[fileindex].getName());
				e.printStackTrace();
			}
		}	  
		System.out.println(numberoffiles+" files read.");
    }

	public void readConfiguration() //read parameters and cities whose lights must be turned on
	{
		// Reads the file that pripravVypocet writes. Cities and every 2D data list must already be
		// loaded, because references are resolved by matching file names against those arrays.
		File inputFile=new File(datapath+"/results/MSNsR_v6.cfg");
	  	System.out.println("Reading configuration from "+inputFile.getAbsolutePath());
	  	
		//switch-off all cities
		SwitchAllCities(false);
		
		// All cities were switched off just before this, so after the parse exactly the cities
		// listed in the file are lit. No dummy wrapper is needed here, because the configuration
		// already has the single <configuration> root.
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			UserHandlerConfiguration userhandler = new UserHandlerConfiguration();
			// A parse error stops reading at that point. Settings read before the error stay
			// applied, and the others keep their previous values.
			saxParser.parse(new SequenceInputStream(Collections
			.enumeration(Arrays.asList(new InputStream[] {
					new          FileInputStream(inputFile)
					}))),userhandler);
		}
		catch(Exception e) 
		{
			System.out.println("Syntax error in file "+inputFile.getAbsolutePath());
			e.printStackTrace();
		}

		System.out.println("Configuration read");
	}
	
    //update the min and max wavelengths supported by the set of spectra, clouds, asymmetries and single scattering albedos
	public void findLambdaInterval()
	{
		// Computes the intersection of the wavelength ranges of all spectra, clouds, ASY and SSA
		// data, taking the first and last lambda of each as its range. This assumes each lambda
		// array is in ascending order. Perception functions are not included.
		boolean error=false;
		// Example: a spectrum covering 380 to 780 nm and a cloud covering 300 to 1000 nm leave
		// maxlambdamin = 380 and minlambdamax = 780.
		for(int j = 0; j<numberofspectra; j++)
		{
			if(spectrum[j].numberofpoints<2)
			{
				System.out.println("Error: spectrum '"+spectrum[j].filename+"' has too few points...");
				error=true;
			}
			else
			{
				// maxlambdamin grows to the largest starting wavelength and minlambdamax shrinks
				// to the smallest ending wavelength, so any band between them is covered by every
				// data set.
				if(spectrum[j].lambda[0]>maxlambdamin) maxlambdamin=spectrum[j].lambda[0];
				if(spectrum[j].lambda[spectrum[j].numberofpoints-1]<minlambdamax) minlambdamax=spectrum[j].lambda[spectrum[j].numberofpoints-1];
			}
		}
		
		// consider clouds
		for(int j = 0; j<numberofclouds; j++)
		{
			if(cloud[j].numberofpoints<2)
			{
				System.out.println("Error: cloud '"+cloud[j].filename+"' has too few points...");
				error=true;
			}
			else
			{
				if(cloud[j].lambda[0]>maxlambdamin) maxlambdamin=cloud[j].lambda[0];
				if(cloud[j].lambda[cloud[j].numberofpoints-1]<minlambdamax) minlambdamax=cloud[j].lambda[cloud[j].numberofpoints-1];
			}
		}
		
		for(int j = 0; j<numberofasymmetries; j++)
		{
			if(asymmetry[j].numberofpoints<2)
			{
				System.out.println("Error: asymmetry '"+asymmetry[j].filename+"' has too few points...");
				error=true;
			}
			else
			{
				if(asymmetry[j].lambda[0]>maxlambdamin) maxlambdamin=asymmetry[j].lambda[0];
				if(asymmetry[j].lambda[asymmetry[j].numberofpoints-1]<minlambdamax) minlambdamax=asymmetry[j].lambda[asymmetry[j].numberofpoints-1];
			}
		}

		for(int j = 0; j<numberofalbedos; j++)
		{
			if(albedo[j].numberofpoints<2)
			{
				System.out.println("Error: albedo '"+albedo[j].filename+"' has too few points...");
				error=true;
			}
			else
			{
				if(albedo[j].lambda[0]>maxlambdamin) maxlambdamin=albedo[j].lambda[0];
				if(albedo[j].lambda[albedo[j].numberofpoints-1]<minlambdamax) minlambdamax=albedo[j].lambda[albedo[j].numberofpoints-1];
			}			
		}

		//signal problem
		if(error==true)
		{
			// Any data set with fewer than two points sets both limits to 0. This gives an empty
			// band that callers can detect.
			maxlambdamin=0;
			minlambdamax=0;
		}
	}
	
	//check overlap between cities and print message if necessary; return true when the overlap exceeds 5% of the sum of both city areas
	public boolean OverlapProblem(boolean onlyLighted)
	{
		// Checks each unordered pair once (b > a) and stops at the first pair that overlaps too
		// much.
		for(int a=0;a<numberofcities-1;a++)
		{
			for(int b=a+1;b<numberofcities;b++)
			{
				if(onlyLighted)
				{
					if((mesto[a].islight()==false) || (mesto[b].islight()==false)) continue;
				}
      
				// Intersecting a city with itself gives its own area in km2, which serves as the
				// area of each polygon.
				double pa=PolygonIntersect.cityIntersection(mesto[a], mesto[a]);
    		    double pb=PolygonIntersect.cityIntersection(mesto[b], mesto[b]);
    		    double area=PolygonIntersect.cityIntersection(mesto[a], mesto[b]);
    		    // Example: areas of 100 and 50 km2 with a shared 10 km2 give 10/150 = 0.067, which
    		    // is above the 0.05 limit, so the pair is reported.
    		    double overlap=area/(pa+pb);
    		    
    		    if(overlap>0.05)
    		    {
    		    	System.out.println("Problem: city "+mesto[a].fullcityname+" ("+mesto[a].filename+
    		    			", "+String.format("%.1f",pa)+ " km2) and city "+
    		    			mesto[b].fullcityname+" ("+mesto[b].filename+", "+
    		    			String.format("%.1f",pb)+ " km2) are overlapped by "+String.format("%.3f",area)+" km2"); 
    		    	// The dialog appears only when the check is run for lit cities before a
    		    	// calculation. The check at load time only prints.
    		    	if(onlyLighted==true)
    		    	{
	    				JOptionPane.showMessageDialog(new JFrame(),
							"Problem: city "+mesto[a].fullcityname+" and city "+mesto[b].fullcityname+" are overlapped. Switch one of them off.","Task cannot be calculated", JOptionPane.ERROR_MESSAGE);
    		    	}
    		    	// Returns on the first offending pair, so at most one problem is reported per
    		    	// call.
    		    	return true;
    		   } 
			}
		}
		return false;
	}
	
	//read the city and copy it to the program's cities folder if it is within maxdistance from the observer
	public void testNearCity(File inputFile)
	{
		// Parses a .cty text file into a temporary City. If the vertex nearest the observer lies
		// within maxdistance km, the file is copied into programpath/cities, replacing any
		// existing file of the same name. Files with other extensions are ignored.
		double x0 = observer.coordx;
		double y0 = observer.coordy;
		
	    String inputline=""; 
	    double[] x=new double[1024];
	    double[] y=new double[1024];
	    City next=new City();
	    	
	    try
	    {
	    	// The extension test is case-sensitive, unlike the .xml and .cty filters used
	    	// elsewhere.
	    	if(inputFile.getName().endsWith(".cty"))
		    {
		        FileReader f=new FileReader(inputFile);
		        BufferedReader r=new BufferedReader(f);
		        
		        // skip comment
		        inputline=r.readLine();
		        // Only the leading # lines are skipped here. Later # lines are skipped inside the
		        // loop.
		        while((inputline.startsWith("#")))
		        	{ inputline=r.readLine();}
		        
		        int vertexcounter=0;
		        //read the vertices line by line
		        while(inputline!=null)
		        {		        	
		        	//if line begins with #, it is comment
		        	if(inputline.startsWith("#"))
		        	{ 
		        		inputline=r.readLine();
		        		continue; 
		        	}
		        	
		        	// Each data line holds latitude first and then longitude. Only the first two
		        	// tokens are read, up to 1024 vertices.
		        	StringTokenizer st=new StringTokenizer(inputline);
		        	
		        	if(st.hasMoreTokens())
		        	{
		        		try
		        		{
		        			// read polygon
		        			y[vertexcounter]=Double.parseDouble(st.nextToken());
			        		// If a line has only one number, x[vertexcounter] keeps its earlier
			        		// value (0 for a fresh slot), and the vertex is still counted.
			        		if(st.hasMoreTokens())
		        			{
		        				x[vertexcounter]=Double.parseDouble(st.nextToken());
		        			}
			        		// increase the number of vertices
		        			vertexcounter++; //vertex of city polygon
		        		}		        		
		        		catch(NumberFormatException e) { }
		        	}
		        	inputline=r.readLine();		        	
		        }
		        
		        //allocate coordinates of the vertices 
		        next.numberofpoints=vertexcounter;
		        // Copies into arrays of exactly vertexcounter entries, because getVertex and the
		        // City code use numberofpoints together with these arrays.
		        next.coordx=new double[vertexcounter];
		        next.coordy=new double[vertexcounter];
		        for(int i=0;i<vertexcounter;i++)
		        {
		        	next.coordx[i]=x[i];
		        	next.coordy[i]=y[i];
		        }
		        
		        // The reader is closed only on this normal path; an IOException thrown earlier
		        // jumps to the catch below.
		        next.findBorder();
		        r.close();
		    
		        //test distance between observer and city
		    	int v=getVertex(next,x0,y0);
		    	
		    	// Converts the degree offsets to km at 10018.5 km per 90 degrees, with the
		    	// longitude offset scaled by the cosine of the vertex latitude. For example, a
		    	// vertex 1 degree north of the observer is about 111.3 km away.
		    	double dy=(next.coordy[v]-y0)/90.0*10018.5; //km
		    	double dx=(next.coordx[v]-x0)/90.0*10018.5*Math.cos(next.coordy[v]/180.0*Math.PI);	//km
		    	double distance=Math.sqrt(dx*dx+dy*dy);	    	
		    	// Only the nearest vertex is tested, so a large city counts as near if any of its
		    	// vertices is within range.
		    	if(distance<maxdistance) 
		    	{
		    		Files.copy(inputFile.toPath(),
		    			    (new File(programpath+"/cities/"+inputFile.getName())).toPath(),
		    			    StandardCopyOption.REPLACE_EXISTING);
		    	}
		    } //if endswith    	
	    }
	    catch(IOException e) { System.out.println("  File for reading is not accessible...");}
	}
	
	void findNearCities(File folder, LoadCitiesDialog lcd)
	{
        // Walks the folder tree depth first. Files are tested one by one, and each subfolder is
        // searched recursively after its name is shown in the dialog.
        for(final File fileEntry : folder.listFiles()) 
        {
            if(fileEntry.isFile()) 
            {
            	testNearCity(fileEntry);
            }
            else 
            {
            	lcd.label1.setText("<HTML>Searching for cities: " + fileEntry.getName() + "</HTML>");
            	// The content pane is painted directly because the search runs on the calling
            	// thread, so the label would otherwise show nothing until the whole walk ends.
            	lcd.getContentPane().paint(lcd.label1.getGraphics());
            	System.out.println("Searching for cities: " + fileEntry.getName());
                findNearCities(fileEntry,lcd);
            }            
        }
	}

    // Delete all .cty cities from program\cities subdirectory
    public void deleteCities()
    {
        // Removes only .cty files, compared without regard to case, from programpath/cities. These
        // are the files that testNearCity copies there. The .xml city files read by readCities are
        // kept.
        File dir=new File(programpath+"/cities");
        FilenameFilter anyCTYfile = new FilenameFilter() 
        {
                  public boolean accept(File dir, String name) 
                  {
                      String lowerName = name.toLowerCase ();
                      if (lowerName.endsWith (".cty") )
                      {
                          return true;
                      } else 
                      {
                          return false;
                      }
                  }
        };

        // listFiles returns null when the folder is missing, so the folder must exist before this
        // call.
        for (File f: dir.listFiles(anyCTYfile)) 
            {if(f != null) {f.delete();}}
    }   
    
	//handles XML parse events for configuration file
	class UserHandlerConfiguration extends DefaultHandler
	{
		/**
		 * Each flag marks that the start tag of its element was seen and its text has not yet been
		 * consumed. characters clears a flag once it uses that element's text, and endElement
		 * clears only bCity.
		 */
		boolean bFile=false;
		boolean bValue=false;
		boolean bProjectName=false;
		boolean bCalculationName=false;
		boolean bTauA500=false;
		boolean bAngstrom=false;
		boolean bScaleHeight=false;
		boolean bGamma=false;
		boolean bCloudFraction=false;
		boolean bCloudBaseAltitude=false;
		boolean bCloudTopAltitude=false;
		boolean bCloudReflectance=false;
		boolean bCloudRandomSeed=false;
		boolean bVisualizeCloudField=false;
		boolean bRadiativeCharacteristics=false;
		boolean bWavelengthMin=false;
		boolean bWavelengthMax=false;
		boolean bWavelengthStep=false;
		boolean bRadiativePattern=false;
		boolean bObserver=false;
		boolean bLatitude=false;
		boolean bLongitude=false;
		boolean bAltitude=false;
		boolean bSphereSamples=false;
		boolean bCitySupersampling=false;
		boolean bPhotopicPerceptionFunction=false;
		boolean bScotopicPerceptionFunction=false;
		boolean bSingleScatteringAlbedo=false;
		boolean bAsymParameter=false;
		boolean bMasking=false;
		boolean bCity=false;
		boolean bReflection=false;
		boolean bUplight=false;
		boolean bCityRadiativeCharacteristics=false;
		boolean bTotalPower=false;
		boolean bPopulation=false;
		boolean bSpectrum=false;
		int cityindex=-1;
		
		public UserHandlerConfiguration()
		{
			super();
		}

		public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException 
		{
			// Names are compared without regard to case. radiative_characteristics (the output
			// unit) and radiativeCharacteristics (a city's flux unit) still differ because of the
			// underscore.
			if (qName.equalsIgnoreCase("file")){ bFile=true; }
			else if(qName.equalsIgnoreCase("value")) bValue=true;
			else if(qName.equalsIgnoreCase("project_name")) bProjectName=true;
			else if(qName.equalsIgnoreCase("calculation_name")) bCalculationName=true;
			else if(qName.equalsIgnoreCase("taua500")) bTauA500=true;
			else if(qName.equalsIgnoreCase("Angstrom")) bAngstrom=true;
			else if(qName.equalsIgnoreCase("scale_height")) bScaleHeight=true;
			else if(qName.equalsIgnoreCase("gamma")) bGamma=true;
			else if(qName.equalsIgnoreCase("cloud_fraction")) bCloudFraction=true;
			else if(qName.equalsIgnoreCase("cloud_random_seed")) bCloudRandomSeed=true;
			else if(qName.equalsIgnoreCase("cloud_base_altitude")) bCloudBaseAltitude=true;
			else if(qName.equalsIgnoreCase("cloud_top_altitude")) bCloudTopAltitude=true;
			else if(qName.equalsIgnoreCase("cloud_reflectance")) bCloudReflectance=true;
			else if(qName.equalsIgnoreCase("visualize_cloud_field")) bVisualizeCloudField=true;
			else if(qName.equalsIgnoreCase("radiative_characteristics")) bRadiativeCharacteristics=true;
			else if(qName.equalsIgnoreCase("wavelength_min")) bWavelengthMin=true;
			else if(qName.equalsIgnoreCase("wavelength_max")) bWavelengthMax=true;
			else if(qName.equalsIgnoreCase("wavelength_step")) bWavelengthStep=true;
			else if(qName.equalsIgnoreCase("radiativePattern")) bRadiativePattern=true;
			else if(qName.equalsIgnoreCase("observer")) bObserver=true;
			else if(qName.equalsIgnoreCase("latitude")) bLatitude=true;
			else if(qName.equalsIgnoreCase("longitude")) bLongitude=true;
			else if(qName.equalsIgnoreCase("altitude")) bAltitude=true;
			else if(qName.equalsIgnoreCase("sphere_samples")) bSphereSamples=true;
			else if(qName.equalsIgnoreCase("city_supersampling")) bCitySupersampling=true;
			else if(qName.equalsIgnoreCase("photopic_perception_function")) bPhotopicPerceptionFunction=true;
			else if(qName.equalsIgnoreCase("scotopic_perception_function")) bScotopicPerceptionFunction=true;
			else if(qName.equalsIgnoreCase("single_scattering_albedo")) bSingleScatteringAlbedo=true;
			else if(qName.equalsIgnoreCase("asym_parameter")) bAsymParameter=true;
			else if(qName.equalsIgnoreCase("masking")) bMasking=true;
			else if(qName.equalsIgnoreCase("city")) bCity=true;
			else if(qName.equalsIgnoreCase("reflection")) bReflection=true;
			else if(qName.equalsIgnoreCase("uplight")) bUplight=true;
			else if(qName.equalsIgnoreCase("radiativeCharacteristics")) bCityRadiativeCharacteristics=true;
			else if(qName.equalsIgnoreCase("totalPower")) { bTotalPower=true; }
			else if(qName.equalsIgnoreCase("population")) bPopulation=true;
			else if(qName.equalsIgnoreCase("spectrum")) bSpectrum=true;
		}

		public void endElement(String namespaceURI, String localName,String qName) throws SAXException 
		{
			if (qName.equalsIgnoreCase("city")) bCity=false;
		}

		public void characters(char ch[], int start, int length)throws SAXException 
		{
			// Text between tags, such as newlines, descriptions and the trailing "#" notes that
			// pripravVypocet writes, arrives with no flag still set. It falls through every branch
			// and is ignored.
			String chars=new String(ch, start, length).trim();
			// A section such as <taua500> sets its flag first, and its nested <value> sets bValue.
			// The branch taken therefore depends on which section is open. Example:
			// <taua500><value>0.2</value> gives observer.othickness = 0.2.
			if(bValue)	//standard <value> required
			{
				if(bTauA500) { observer.othickness =Double.parseDouble(chars); bValue=false; bTauA500=false; }
				else if(bAngstrom) { observer.angstrom =Double.parseDouble(chars); bValue=false; bAngstrom=false; }
				else if(bScaleHeight) { observer.scale_height =Double.parseDouble(chars); bValue=false; bScaleHeight=false; }
				else if(bGamma) { observer.gradient =Double.parseDouble(chars); bValue=false; bGamma=false; }
				else if(bCloudFraction)
				{
					// This inverts the encoding used by pripravVypocet: a fraction of 0 gives
					// clouds = 1, and any other fraction gives clouds = 0 with that coverage.
					double value=Double.parseDouble(chars);
					if(value==0)
						observer.clouds=1;
					else
						observer.clouds=0;
					
					observer.coverage=value;
					bValue=false; bCloudFraction=false; 
				}
				else if(bCloudRandomSeed) { observer.seed =Integer.parseInt(chars); bValue=false; bCloudRandomSeed=false; }
				else if(bCloudBaseAltitude) { observer.altitude =Double.parseDouble(chars); bValue=false; bCloudBaseAltitude=false; }
				else if(bCloudTopAltitude) { observer.topaltitude =Double.parseDouble(chars); bValue=false; bCloudTopAltitude=false; }
				else if(bVisualizeCloudField)
				{
					if(chars.equalsIgnoreCase("true")) { observer.render=1; }
					else  { observer.render=0; }
					bValue=false; bVisualizeCloudField=false;
				}
				else if(bRadiativeCharacteristics) { observer.outputunit =Integer.parseInt(chars); bValue=false; bRadiativeCharacteristics=false; }
				else if(bWavelengthMin) { observer.lambdamin =Double.parseDouble(chars); bValue=false; bWavelengthMin=false; }
				else if(bWavelengthMax) { observer.lambdamax =Double.parseDouble(chars); bValue=false; bWavelengthMax=false; }
				else if(bWavelengthStep) { observer.lambdastep =Double.parseDouble(chars); bValue=false; bWavelengthStep=false; }
				else if(bRadiativePattern) {bValue=false; bRadiativePattern=false; }
				else if(bSphereSamples)
				{
					samples=Integer.parseInt(chars);
					bValue=false;  bSphereSamples=false;
				}
				else if(bCitySupersampling)
				{
					supersampling=Double.parseDouble(chars);
					bValue=false;  bCitySupersampling=false;
				}
				else if(bTotalPower) {bTotalPower=false;}
				else if(bCityRadiativeCharacteristics) {bRadiativeCharacteristics=false;}
			}			
			else if(bFile)		//file tag
			{			
				// Each referenced file is looked up by the end of its path. For example,
				// "..\clouds\x.xml" matches the loaded entry whose filename is "x.xml". When
				// nothing matches, only a console message is printed and the previous index stays.
				if(bCloudReflectance)
				{
					int j;
					boolean found=false;					
					for(j = 0; j<numberofclouds; j++)
					{
						// The first entry whose name ends the reference wins. If one file name is
						// a suffix of another, array order decides which entry is chosen.
						if(chars.endsWith(cloud[j].filename))
						{
							found=true;
							observer.clouddataindex=j;
							break;
						}
					}
					if(found==false) {System.out.println("Invalid cloud reference to " + chars); }
					bCloudReflectance=false;
				}				
				else if(bSingleScatteringAlbedo)
				{
					int j;
					boolean found=false;					
					for(j = 0; j<numberofalbedos; j++)
					{
						if(chars.endsWith(albedo[j].filename))
						{
							found=true;
							observer.albedodataindex=j;
							break;
						}
					}
					if(found==false) {System.out.println("Invalid SSA reference to " + chars); }
					bSingleScatteringAlbedo=false;
				}
				else if(bAsymParameter)
				{
					int j;
					boolean found=false;					
					for(j = 0; j<numberofasymmetries; j++)
					{
						if(chars.endsWith(asymmetry[j].filename))
						{
							found=true;
							observer.asymmetrydataindex=j;
							break;
						}
					}
					if(found==false) {System.out.println("Invalid ASY reference to " + chars); }
					bAsymParameter=false;
				}
				else if(bMasking)
				{
					boolean found=false;					
					for(int j = 0; j<numberofhorizonts; j++)
					{
						if(chars.endsWith(horizont[j].filename))
						{
							found=true;
							observer.maskingfileindex=j;
							observer.masking=1;
							// The default no-masking file resets the observer to masking = 0 and
							// index -1, the same state from which pripravVypocet writes that file
							// name.
							if(horizont[j].filename.equals("default_no_masking.msk.xml"))
							{
								observer.masking=0;
								observer.maskingfileindex=-1;
							}
							break;
						}
					}
					if(found==false) {System.out.println("Invalid horizon reference to " + chars); }
					bMasking=false;
				}
				else if(bCity && (!bSpectrum))
				{
					int j;
					boolean found=false;
					System.out.println("Processing city "+chars);
					for(j = 0; j<numberofcities; j++)
					{
						// Matching a city switches it on. This is how the configuration restores
						// the set of lit cities after readConfiguration switched them all off.
						if(chars.endsWith(mesto[j].filename))
						{
							found=true;
							// If a city reference does not match, cityindex keeps its previous
							// value, so the tags that follow update the previously matched city.
							// If no city has matched yet, they throw on index -1 and the parse
							// stops.
							cityindex=j;
							
							//switch on the city
							mesto[cityindex].light=true;
							
							break;
						}
					}
					if(found==false) {System.out.println("Invalid city reference to " + chars); }
				}
				else if(bSpectrum)
				{
					int j;
					boolean found=false;					
					for(j = 0; j<numberofspectra; j++)
					{
						if(chars.endsWith(spectrum[j].filename))
						{
							found=true;
							mesto[cityindex].cef.cefspectrumindex=j;
							break;
						}
					}
					if(found==false) {System.out.println("Invalid spectrum reference to " + chars); }
					bSpectrum=false;
				}
				
				bFile=false; 
			}
			//observer
			else if(bLatitude&&bObserver)
			{
				// Latitude and longitude are read only inside <observer>, so the same tag names
				// elsewhere do not move the observer.
				observer.coordy=Double.parseDouble(chars);
				bLatitude=false;
			}
			else if(bLongitude&&bObserver)
			{
				observer.coordx=Double.parseDouble(chars);
				bLongitude=false;
			}
			//project
			else if(bProjectName)
			{
				// Text values are trimmed, so the indentation that pripravVypocet writes before
				// the project and calculation names is removed on reading.
				projectName=chars;
				bProjectName=false;
			}
			else if(bCalculationName)
			{
				calculationName=chars;
				bCalculationName=false;
			}
			else if(bReflection)
			{
				// These city values come after the city's own file values in loading order, so the
				// configuration overrides what the city file set.
				mesto[cityindex].cef.surfacereflectance=Double.parseDouble(chars);
				bReflection=false;
			}
			else if(bUplight)
			{
				mesto[cityindex].cef.upwardfraction=Double.parseDouble(chars);
				bUplight=false;
			}
			else if(bCityRadiativeCharacteristics)
			{
				mesto[cityindex].cef.emissionunit=Integer.parseInt(chars);
				bCityRadiativeCharacteristics=false;
			}
			else if(bTotalPower)
			{
				mesto[cityindex].cef.totalemission=Double.parseDouble(chars);
				bTotalPower=false;
			}
			else if(bPopulation)
			{
				// Population from the configuration also overrides the city file, and it feeds the
				// totemperhab * population estimate used for cities without a total emission.
				mesto[cityindex].population=Double.parseDouble(chars);
				bPopulation=false;
			}
		}
	};

	//handles XML parse events for city file
	class UserHandlerCity extends DefaultHandler
	{
		/**
		 * Fills mesto[fileindex] from one city file: its names, population, emission parameters,
		 * spectrum reference and polygon. The polygon vertices are collected in the shared
		 * tmpx/tmpy buffers.
		 */
		boolean bCountry=false;
		boolean bShortCountry=false;
		boolean bName=false;
		boolean bShortName=false;
		boolean bPopulation=false;
		boolean bReflection=false;
		boolean bUplight=false;
		boolean bTotalPower=false;
		boolean bRadiativeCharacteristics=false;
		boolean bFile=false;
		boolean bPolygon=false;
		boolean bVertex=false;
		boolean bLatitude=false;
		boolean bLongitude=false;
		
		public UserHandlerCity()
		{
			super();
		}

		/**
		 * Index of the vertex now being read. It is -1 until the first <vertex>, and its final
		 * value plus one is the vertex count.
		 */
		int vertexcount=-1;
		public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException 
		{
			// Start tags only raise flags; each value is consumed by the next text event that
			// characters receives.
			if (qName.equalsIgnoreCase("country")){bCountry=true; }
			else if(qName.equalsIgnoreCase("shortCountry")) bShortCountry=true;
			else if(qName.equalsIgnoreCase("name")) bName=true;
			else if(qName.equalsIgnoreCase("shortName")) bShortName=true;
			else if(qName.equalsIgnoreCase("population")) bPopulation=true;
			else if(qName.equalsIgnoreCase("reflection")) bReflection=true;
			else if(qName.equalsIgnoreCase("uplight")) bUplight=true;
			else if(qName.equalsIgnoreCase("totalPower")) bTotalPower=true;
			else if(qName.equalsIgnoreCase("radiativeCharacteristics")) bRadiativeCharacteristics=true;
			else if(qName.equalsIgnoreCase("file")) bFile=true;
			else if(qName.equalsIgnoreCase("polygon")) bPolygon=true;
			else if(qName.equalsIgnoreCase("vertex")) bVertex=true;
			else if(qName.equalsIgnoreCase("latitude")) bLatitude=true;
			else if(qName.equalsIgnoreCase("longitude")) bLongitude=true;
		}

		public void endElement(String namespaceURI, String localName,String qName) throws SAXException 
		{
			if (qName.equalsIgnoreCase("polygon")) 
			{
				// Example: 450 vertices give ratio = 450/200 + 1 = 3 and count = 150, keeping
				// tmpx[0], tmpx[3], up to tmpx[447]. Exactly 200 vertices give ratio 2 and 100
				// points.
				count=vertexcount+1;
				System.out.println("Number of vortices:"+vertexcount);
				if(count<4) {System.out.println("Error: to few vortices!");} 
				
				int ratio=1;
				
				if(count>=200) //keep every ratio-th vertex so that fewer than 200 remain
				{
					// Integer division: with count between 200 and 399 the ratio is 2, so 200 to
					// 399 vertices shrink to 100 to 199 points.
					ratio=(count/200)+1;
					count/=ratio;
				}
				
				if(ratio>1)
				{
					System.out.println("Reduction of vertices to "+(100.0/ratio)+"% applied");
				}
				
				// The polygon is stored only when </polygon> is seen. A file without a polygon
				// element keeps the City defaults for its coordinates.
				mesto[fileindex].numberofpoints=count;
				mesto[fileindex].coordx=new double[count];
				mesto[fileindex].coordy=new double[count];
				for(int i=0;i<count;i++)
				{ mesto[fileindex].coordx[i]=tmpx[i*ratio]; mesto[fileindex].coordy[i]=tmpy[i*ratio];}
				
				// findBorder runs after the coordinates are replaced. The area printed next is in
				// km2.
				mesto[fileindex].findBorder();
				System.out.println("Area of the city:"+String.format("%.1f",mesto[fileindex].getCityArea())+" km2");
			}
		}

		public void characters(char ch[], int start, int length)throws SAXException 
		{
			String chars=new String(ch, start, length).trim();
			// Each flag is cleared after its first text event, so only the first text chunk of an
			// element is stored.
			if(bCountry)
			{
				mesto[fileindex].fullcountryname=chars;
				bCountry=false;
			}
			else if(bShortCountry)
			{
				mesto[fileindex].shortcountryname=chars;
				bShortCountry=false;
			}
			else if(bName)
			{
				System.out.println("City name: " + chars);
				mesto[fileindex].fullcityname=chars;
				bName=false;
			}
			else if(bShortName)
			{
				mesto[fileindex].shortcityname=chars;
				bShortName=false;
			}
			else if(bPopulation)
			{
				// A non-numeric population throws NumberFormatException. That exception ends the
				// parse of this file, and readCities then reports a syntax error and does not
				// count the file.
				mesto[fileindex].population=Double.parseDouble(chars);
				bPopulation=false;
			}
			else if(bReflection)
			{
				mesto[fileindex].cef.surfacereflectance=Double.parseDouble(chars);
				bReflection=false;
			}
			else if(bUplight)
			{
				mesto[fileindex].cef.upwardfraction=Double.parseDouble(chars);
				bUplight=false;
			}
			else if(bTotalPower)
			{
				// Whether totalPower or radiativeCharacteristics comes first, a total that is not
				// positive leaves emissionunit = -1, because both branches check totalemission
				// after they assign their value.
				mesto[fileindex].cef.totalemission=Double.parseDouble(chars);
				
				if(mesto[fileindex].cef.totalemission<=0)
				{
					mesto[fileindex].cef.emissionunit=-1; //short description that the emission can't be calculated
				}
				
				bTotalPower=false;
			}
			else if(bRadiativeCharacteristics)
			{
				// If totalPower has not been read yet, totalemission still holds its default here,
				// so this check depends on that default. A later positive totalPower does not
				// reset emissionunit.
				mesto[fileindex].cef.emissionunit=Integer.parseInt(chars);
				
				if(mesto[fileindex].cef.totalemission<=0) 
				{
					mesto[fileindex].cef.emissionunit=-1; //short description that the emission can't be calculated
				}
	
				bRadiativeCharacteristics=false;
			}
			else if(bFile)
			{
				int j;
				boolean found=false;					
				for(j = 0; j<numberofspectra; j++)
				{
					// Accepts a full relative path that ends with the spectrum file name, and also
					// any text contained in the file name, such as a bare name or part of one.
					if(chars.endsWith(spectrum[j].filename)  || spectrum[j].filename.contains(chars))
					{
						found=true;
						mesto[fileindex].cef.cefspectrumindex=j;
						System.out.println("Spectrum "+spectrum[j].filename+" found and used");
						
						// Only "../lights/<name>" and "..\lights\<name>" count as the current
						// format. Anything else that matched, for example a bare "led.xml", sets
						// city_spectrum_problem so that the user is asked to update the city
						// files.
						if(chars.equals("../lights/"+spectrum[j].filename)==false &&
								chars.equals("..\\lights\\"+spectrum[j].filename)==false )
						{
							System.out.println("Old format of spectrum-name found in '"+mesto[fileindex].filename+
								"'. Update city-files using 'Tools/Update city files...' menu item before you start solving the project.");
							city_spectrum_problem=true;
						}
						break;
					}
				}
				// With no match, cefspectrumindex keeps its default, and pripravVypocet will
				// refuse a lit city whose spectrum index is -1.
				if(found==false) 
				{
					System.out.println("invalid reference to " + chars); 
					System.out.println("Correct or remove section <spectrum> in "+mesto[fileindex].filename);
					city_spectrum_problem=true;
				}
				bFile=false;
			}
			else if(bPolygon)
			{			
				// The first text event after <polygon> (normally whitespace) resets the counter,
				// so vertex numbering starts again for each polygon.
				vertexcount=-1;
				bPolygon=false;
			}
			else if(bVertex)
			{
				// The first text event after each <vertex> start tag (normally the whitespace
				// before <latitude>) advances the index. Latitude and longitude then go into the
				// same slot.
				vertexcount++;
				bVertex=false;
			}
			else if(bLatitude)
			{
				// The latitude is stored as y and the longitude as x, matching the City coordx =
				// longitude, coordy = latitude convention.
				tmpy[vertexcount]=Double.parseDouble(chars);
				bLatitude=false;
			}
			else if(bLongitude)
			{
				tmpx[vertexcount]=Double.parseDouble(chars);
				bLongitude=false;
			}
		}
	};
		
	//data subsets from datapath subdirectory - lights, aerosols, horizons, cefs, clouds, perception 
	//for 2D data: retrieve name, number of points, x and y coordinates 
	class UserHandler2D extends DefaultHandler
	{
		/**
		 * Reads one 2D data file: its name, then keypoints each holding a <key> (x) and a <value>
		 * (y). Collected points go into tmpx/tmpy and are copied into the element chosen by
		 * dataType and fileindex when </dummy> closes.
		 */
		boolean bName=false;
		boolean bKeypoint=false;
		boolean bKey=false;
		boolean bValue=false;
		boolean bInterpolation=false;
		int count=-1;
		
		public UserHandler2D()
		{
			super();
		}

		public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException 
		{
			if (qName.equalsIgnoreCase("name")) bName=true;
			else if(qName.equalsIgnoreCase("keypoint")) bKeypoint=true;
			else if(qName.equalsIgnoreCase("key")) bKey=true;
			else if(qName.equalsIgnoreCase("value")) bValue=true;
			else if(qName.equalsIgnoreCase("interpolation")) bInterpolation=true;
		}

		public void endElement(String namespaceURI, String localName,String qName) throws SAXException 
		{
			// </dummy> is the end of the wrapper that read2Ddata adds around the file, so this
			// block runs exactly once per file.
			if(qName.equalsIgnoreCase("dummy"))
			{
				// count was the index of the last keypoint. Adding one turns it into the number of
				// points; for example, 3 keypoints leave count = 2, which becomes 3.
				count++;
				System.out.println("Number of points:"+count);
				switch(dataType)
				{
					case LIGHT: 
						// Every type copies into its own fields. Horizons store azimuth and
						// declination, CEF data store angle and value, and the others store lambda
						// and value.
						spectrum[fileindex].numberofpoints=count;
						spectrum[fileindex].lambda=new double[count];
						spectrum[fileindex].value=new double[count];
						for(int i=0;i<count;i++)
						{
							spectrum[fileindex].lambda[i]=tmpx[i];
							spectrum[fileindex].value[i]=tmpy[i];
						}
						break; 

					case SSA: 
						albedo[fileindex].numberofpoints=count;
						albedo[fileindex].lambda=new double[count];
						albedo[fileindex].value=new double[count];
						for(int i=0;i<count;i++)
						{
							albedo[fileindex].lambda[i]=tmpx[i];
							albedo[fileindex].value[i]=tmpy[i];
						}
						break;

					case ASY: 
						asymmetry[fileindex].numberofpoints=count;
						asymmetry[fileindex].lambda=new double[count];
						asymmetry[fileindex].value=new double[count];
						for(int i=0;i<count;i++)
						{
							asymmetry[fileindex].lambda[i]=tmpx[i];
							asymmetry[fileindex].value[i]=tmpy[i];
						}
						break;

					case HORIZON: 
						horizont[fileindex].numberofpoints=count;
						horizont[fileindex].azimuth=new double[count];
						horizont[fileindex].declination=new double[count];
						for(int i=0;i<count;i++)
						{
							horizont[fileindex].azimuth[i]=tmpx[i];
							horizont[fileindex].declination[i]=tmpy[i];
						}
						break;

					case CEF: 
					cefdata[fileindex].numberofpoints=count;
					cefdata[fileindex].angle=new double[count];
					cefdata[fileindex].value=new double[count];
					for(int i=0;i<count;i++)
					{
						cefdata[fileindex].angle[i]=tmpx[i];
						cefdata[fileindex].value[i]=tmpy[i];
					}
					break;

				case CLOUD: 
					cloud[fileindex].numberofpoints=count;
					cloud[fileindex].lambda=new double[count];
					cloud[fileindex].value=new double[count];
					for(int i=0;i<count;i++)
					{
						cloud[fileindex].lambda[i]=tmpx[i];
						cloud[fileindex].value[i]=tmpy[i];
					}
					break;

				case PERCEPTION: 
					perception[fileindex].numberofpoints=count;
					perception[fileindex].lambda=new double[count];
					perception[fileindex].value=new double[count];
					for(int i=0;i<count;i++)
					{
						perception[fileindex].lambda[i]=tmpx[i];
						perception[fileindex].value[i]=tmpy[i];
					}
					break;

				default:  break;	    		
				}
			}
		}

		public void characters(char ch[], int start, int length)throws SAXException 
		{
			String chars=new String(ch, start, length).trim();
			
			// The name is stored in the element of whichever list is being loaded.
			// CallibrateAllCities later searches perception names for "Photopic" and "VIIRS".
			if(bName)
			{
				switch(dataType)
				{
					case LIGHT: spectrum[fileindex].name=chars; break;
					case SSA: albedo[fileindex].name=chars; break;
					case ASY: asymmetry[fileindex].name=chars; break;
					case HORIZON: horizont[fileindex].name=chars; break;
					case CEF: cefdata[fileindex].name=chars; break;
					case CLOUD: cloud[fileindex].name=chars; break;
					case PERCEPTION: perception[fileindex].name=chars; break;
					default:  break;	    		
				}					
				System.out.println(chars+": ");
				bName=false;
			}
			else if(bKeypoint)
			{
				// The first text event after each <keypoint> start tag advances the slot index, so
				// the next key and value are stored together in tmpx[count] and tmpy[count].
				count++;
				bKeypoint=false;
			}
			else if(bKey)
			{
				// If a <key> appeared before any <keypoint>, count would still be -1 here and the
				// store would throw, ending this file's parse.
				tmpx[count]=Double.parseDouble(chars);
				bKey=false;
			}
			else if(bValue)
			{
				tmpy[count]=Double.parseDouble(chars);
				bValue=false;
			}
			else if(bInterpolation)
			{
				bInterpolation=false;
			}
		}

	};
	
	//switch all cities in the territory
	void SwitchAllCities(boolean b)
	{
		// switchLights is called only when a city's state differs from b, so every city ends up
		// lit exactly when b is true.
		for(int i=0;i<numberofcities;i++)
		{
			if(mesto[i].islight()&&!b) mesto[i].switchLights();
			if(!mesto[i].islight()&&b) mesto[i].switchLights();
		}
	}
	
	//rewrite every city file, keeping a backup of the original
	void UpdateAllCityFiles(CityMap cm)
	{
		// Once "Yes to all" is chosen, no more dialogs are shown and every remaining city is
		// rewritten.
		boolean allyes=false;
		for(int i=0;i<numberofcities;i++)
		{
			//ask for all files
			if(allyes==false)
			{		
				Object[] options = {"Yes", "No", "Yes to all"};
				Object defaultOption = options[0];
				// The buttons are 0 Yes, 1 No and 2 Yes to all. JOptionPane returns -1 when the
				// dialog is closed; since only 1 skips a city, closing the dialog updates that
				// city.
				int reply= JOptionPane.showOptionDialog(cm,
				"Update the city-file '"+mesto[i].filename+"'?", 
				"Update city-file",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				defaultOption);
			
				if(reply==JOptionPane.NO_OPTION)
				{
					continue;
				}
				if(reply==2)
				{
					allyes=true;
				}
			}

			//rename original city files with .bak extension
			cm.city_rename(mesto[i].filename, mesto[i].filename+".bak");
			// The backup is made by cm.city_rename before cm.writeCity(i) writes the file, so the
			// earlier contents are kept under the .bak name.
			System.out.println("City "+mesto[i].filename+" backed-up to "+mesto[i].filename+".bak");
			
			//write the new files with current parameters
			cm.writeCity(i);
		}
	}

	//update city lumens from viirs data
	void CallibrateAllCities(CityMap cm)
	{
		// Each pixel line holds longitude, latitude and radiance. These variables keep their last
		// values between lines.
		double long0=0;
		double lat0=0;
		double radiance=0;
		String inputline="";
		
		//reset all internal Cef variables
		for(int i=0;i<numberofcities;i++)
		{
			// The VIIRS sums of every city are reset first, so a second calibration does not add
			// onto the results of the first.
			mesto[i].cef.viirs_pixels_no=0;
			mesto[i].cef.viirs_pixel_values_total=0;
			mesto[i].cef.viirs_pixel_values_average=0;
			mesto[i].cef.viirs_total_emission=0;
			mesto[i].cef.viirs_total_lumens=0;
		}
		
		//sum all pixels that are found within the city polygons
		try {
	    	// charcounter approximates the number of bytes read, as the sum of line lengths plus
	    	// one per processed data line, and is used only for the progress title.
	    	int charcounter=0;
	    	int specialcounter=0;
	    	
	        FileReader f=new FileReader(viirsfullfilename);
	        BufferedReader r=new BufferedReader(f);
	        // File.length is the size in bytes, so the progress ratio is only approximate for
	        // multi-byte text.
	        long lenghtoffile=viirsfullfilename.length();

        	JDialog progress=new JDialog();
        	progress.setLocationRelativeTo(cm);
        	progress.setLayout(new FlowLayout());
        	progress.setTitle("Progress: 0%");
        	progress.setSize(300, 30);
        	progress.setModal(false);
        	progress.setVisible(true);
      	
	        // skip comment
	        inputline=r.readLine();
	        // The first readLine returns null on an empty file, so the file must hold at least one
	        // line.
	        charcounter+=inputline.length();
	        while((inputline.startsWith("#")))
	        	{ inputline=r.readLine(); charcounter+=inputline.length();}
	        
	        //read the file pixel by pixel
	        while(inputline!=null)
	        {		        	
	        	//if the line begins with #, it is comment
	        	if(inputline.startsWith("#"))
	        	{ 
	        		inputline=r.readLine(); 
        	        charcounter+=inputline.length();
	        		continue; 
	        	}
	        	
	        	// Splits on whitespace. A line with fewer than three tokens, or coordinates
	        	// outside the -180..180 and -90..90 ranges, is skipped without any city lookup.
	        	StringTokenizer st=new StringTokenizer(inputline);
		        	
	        	if(st.hasMoreTokens())
	        	{
	        		try
	        		{
	        			// read position and radiance of the pixel
	        			long0=Double.parseDouble(st.nextToken());
		        		// With one token the line is skipped and the next line is read before
		        		// continue, because continue would otherwise loop on the same line.
		        		if(!st.hasMoreTokens())
		        		{
		        			//skip the incomplete line
		        			inputline=r.readLine();
		        			if(inputline!=null) charcounter+=inputline.length();
		        			continue;
		        		}
	        			lat0=Double.parseDouble(st.nextToken());
			        	if((long0<-180.0)||(long0>180.0)||(lat0<-90.0)||(lat0>90.0)||!st.hasMoreTokens())
			        	{
			        		//skip the invalid or incomplete line
			        		inputline=r.readLine();
			        		if(inputline!=null) charcounter+=inputline.length();
			        		continue;
			        	}
						radiance=Double.parseDouble(st.nextToken());
	        		}		        		
	        		catch(NumberFormatException e) { }
	        	}

	      	//find if the point belongs to any of the cities
	      	int index=getCity(long0,lat0,cm);
	      	// Each pixel counts for at most one city: getCity returns the first city in array
	      	// order that contains the point.
	      	if(index>-1)
	      	{
    	  		mesto[index].cef.viirs_pixel_values_total+=radiance;
    	  		mesto[index].cef.viirs_pixels_no++;	      		
	      	}
	      	// The title is updated only when charcounter is an exact multiple of 1000, so how
	      	// often the progress text changes depends on the line lengths.
	      	charcounter++;
	      	if(charcounter%1000 ==0) progress.setTitle("Progress: "+String.format("%.1f", 100.0*charcounter/lenghtoffile)+"%"); 
	      	
	      	inputline=r.readLine();
     	    if(inputline!=null) charcounter+=inputline.length();
	        } //while inputline!=null		
	        
	        //finished reading
	        progress.dispose();
	        r.close();
		}
		catch(IOException e) { System.out.println("  File '"+viirsfullfilename+"' is not accessible for reading..."); }
   
		//update all cities that have at least one pixel found
		boolean allyes=false;
		for(int i=0;i<numberofcities;i++)
		{
			// A city with no pixels inside it keeps all its emission values and gets no dialog.
			if(mesto[i].cef.viirs_pixels_no==0) continue;
			
			// Example: 40 pixels with a summed radiance of 200 give an average of 5.0.
			mesto[i].cef.viirs_pixel_values_average=mesto[i].cef.viirs_pixel_values_total/mesto[i].cef.viirs_pixels_no;
			
			//calculate total surface irradiance
			double rad=0.46381944444444445*(0.46381944444444445*Math.cos(mesto[i].coordy[0]/180.0*Math.PI))*mesto[i].cef.viirs_pixels_no;
			// The pixel-count factor is scaled by the cosine of the latitude of the city's first
			// vertex, so a city at 60 degrees gets half the value it would get at the equator for
			// the same pixel count.
			mesto[i].cef.viirs_total_emission=mesto[i].cef.viirs_pixel_values_average*rad*10.0; 

			//calculate upward flux 
			double upwardfraction=mesto[i].cef.upwardfraction;
			double surfacereflectance=mesto[i].cef.surfacereflectance; 
			// The divisor mixes reflected and direct upward light. With reflectance 0.15 and
			// upward fraction 0.1, the bracket is 2*0.15*0.9*0.78 + 0.1*0.162 = 0.2106 + 0.0162 =
			// 0.2268.
			mesto[i].cef.viirs_total_emission/=0.15915494309189535*(2.0*surfacereflectance*(1-upwardfraction)*0.78 + upwardfraction*0.162); 
			
			int zindex=0;
			int vindex=0;
			// The last perception whose name contains "Photopic", and the last whose name contains
			// "VIIRS", are used. If none matches, entry 0 is used.
			for(int j=0;j<numberofperceptions;j++)
			{
				//find calibration coefficient
				if(perception[j].name.contains("Photopic")) zindex=j;
				if(perception[j].name.contains("VIIRS")) vindex=j;
			}
			
			// The city's spectrum index must be valid here; a value of -1 would throw when the
			// spectrum array is indexed.
			double zcoefficient=PerceptionCoefficient(perception[zindex],spectrum[mesto[i].cef.cefspectrumindex]);
			
			double vcoefficient=PerceptionCoefficient(perception[vindex],spectrum[mesto[i].cef.cefspectrumindex]);
			
			// Converts the emission with the factor 683.0 and the ratio of the photopic to the
			// VIIRS weighting of the city's spectrum. A city whose spectrum gets twice the
			// photopic weight relative to VIIRS gets twice the lumens.
			mesto[i].cef.viirs_total_lumens=mesto[i].cef.viirs_total_emission*683.0*zcoefficient/vcoefficient;
			
			//ask for all files
			if(allyes==false)
			{		
				Object[] options = {"Yes", "No", "Yes to all"};
				Object defaultOption = options[0];
				// The lumens per inhabitant are shown only when the population is positive, which
				// avoids dividing by zero in the message.
				int reply= JOptionPane.showOptionDialog(cm,
				"Update the total lumen output of the city '"+mesto[i].fullcityname+"'?\n"+
				"Total lumens = "+String.format("%.3e",mesto[i].cef.viirs_total_lumens)+"\nLumens per habitant= "+
				(mesto[i].population>0 ? String.format("%.1f",mesto[i].cef.viirs_total_lumens/mesto[i].population)+"\n" : "Not available\n")+
				"Number of VIIRS pixels found within the city= "+
				mesto[i].cef.viirs_pixels_no+"\n",
				"Update total lumens", 
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				defaultOption);
			
				if(reply==JOptionPane.NO_OPTION)
				{
					continue;
				}
				if(reply==2)
				{
					allyes=true;
				}
			}
			//replace old value
			mesto[i].cef.emissionunit=1;
			// Accepting replaces the city's emission with the VIIRS lumens and sets the unit to 1.
			// The change stays in memory until the city files are written.
			mesto[i].cef.totalemission=mesto[i].cef.viirs_total_lumens;
			
			System.out.print("Total lumens of the city "+mesto[i].fullcityname+" updated using VIIRS to "+String.format("%.3e",mesto[i].cef.totalemission));
			if(mesto[i].population>0) System.out.println(" ("+String.format("%.1f",mesto[i].cef.viirs_total_lumens/mesto[i].population)+" lumens per habitant)");
			else System.out.println(" (number of habitants not specified)"); 
		}
	}

	//spectrum-weighted mean of the perception function over 300-1000 nm
	double PerceptionCoefficient(PerceptionData perception, SpectrumData spectrum)
	{
		// Returns the spectrum-weighted average of the perception function, using 700 samples at 1
		// nm steps from 300 to 999 nm.
		double nominator=0;
		
		double step=1.0;
		
		double denominator=0;
		// A wavelength outside a curve's range gives 0 for that curve, so only the part of the
		// range both curves cover adds to the numerator.
		for(double lambda=300; lambda<1000;lambda+=step) // wavelength
		{
			double sl=getSpectrumValue(spectrum,lambda);
			denominator+=sl;
			double z=getPerceptionValue(perception,lambda);
			nominator+=sl*z;		
		}	
	
		// The step cancels, so the result is sum(S*P)/sum(S). If the perception is a constant 0.5
		// wherever the spectrum is nonzero, the result is 0.5. A spectrum that is zero everywhere
		// gives 0/0, which is NaN.
		return (nominator*step) / (denominator*step);
	}

	double getSpectrumValue(SpectrumData sp, double lambda)
	{
		int i0=0;
		double value=0;
		
		// Outside the tabulated range the spectrum counts as 0. The lambda values must be in
		// ascending order for this range test and the search below to work.
		if(lambda<sp.lambda[0] || lambda>sp.lambda[sp.numberofpoints-1]) 
		{
			return 0;
		}
	
		//perform linear interpolation
		//find index of the lower interval bound
		//search linearly
		for(int i=0;i<sp.numberofpoints;i++)
		{
			// Finds the first tabulated wavelength greater than lambda; the segment used is then
			// i0-1 to i0.
			if(sp.lambda[i]>lambda) {i0=i; break;}
		}
		
		//be sure that i0 is non-zero
		if(i0<1) i0=1;
		
		//be sure that at least one subinterval to the right remains
		if(i0>=sp.numberofpoints) i0=sp.numberofpoints-1;
		
		// Example: lambdas 400, 500, 600 with values 1, 3, 2 and lambda = 450 give i0 = 1 and
		// value = 1 + (3-1)/(500-400)*(450-400) = 2.
		double l0=sp.lambda[i0-1];
		double l1=sp.lambda[i0];
		double x=lambda;
		double y0=sp.value[i0-1];
		double y1=sp.value[i0];
		// Two equal neighbouring lambdas would make l1 - l0 zero. The first-greater search never
		// selects such a pair, because l1 is always strictly greater than lambda.
		value=y0+(y1-y0)/(l1-l0)*(x-l0);				

		return value;
	}
	
	double getPerceptionValue(PerceptionData pc, double lambda)
	{
		int i0=0;
		double value=0;
		
		// Same linear interpolation as getSpectrumValue, applied to a perception curve. It gives
		// 0.0 outside the curve's range.
		if(lambda<pc.lambda[0] || lambda>pc.lambda[pc.numberofpoints-1]) 
		{
			return 0.0;
		}
	
		//perform linear interpolation
		//find index of the lower interval bound
		//search linearly
		for(int i=0;i<pc.numberofpoints;i++)
		{
			// The first tabulated wavelength greater than lambda marks the upper end of the
			// segment used.
			if(pc.lambda[i]>lambda) {i0=i; break;}
		}
		
		//be sure that i0 is non-zero
		if(i0<1) i0=1;
		
		//be sure that at least one subinterval to the right remains
		if(i0>=pc.numberofpoints) i0=pc.numberofpoints-1;
		
		double l0=pc.lambda[i0-1];
		double l1=pc.lambda[i0];
		double x=lambda;
		double y0=pc.value[i0-1];
		double y1=pc.value[i0];
		value=y0+(y1-y0)/(l1-l0)*(x-l0);				

		return value;
	}
	
    //switch on the cities with the highest emission weighted by distance from the observer
    public void SelectMostImportantCities()
    {
    	// Scores every city by emission/distance^powerlawexponent and lights the highest scores.
    	// Cities already lit stay lit, since this method only switches cities on.
    	List<Pair> myList = new ArrayList<>();
    	
        double x0  = observer.coordx;
        double y0  = observer.coordy;
        
	    for(int i=0;i<numberofcities;i++)
		{			
	    	//find the closest vertex of the city to the observer
	    	mesto[i].findBorder();
	    	// The distance uses the vertex nearest the observer, so an observer inside or next to
	    	// a city gets a very small distance and a very large weight.
	    	int v=getVertex(mesto[i],x0,y0);	
	    	
	    	//get distance in kilometers
	    	double dy=(mesto[i].coordy[v]-y0)/90.0*10018.5;
	    	// Uses the same 10018.5 km per 90 degrees conversion as testNearCity, with the
	    	// longitude scaled by the cosine of the vertex latitude.
	    	double dx=(mesto[i].coordx[v]-x0)/90.0*10018.5*Math.cos(mesto[i].coordy[v]/180.0*Math.PI);
	    	double distance=Math.sqrt(dx*dx+dy*dy);
	    	
	    	//calculate weight
	    	double weight=0;
	    	
	    	double emission=0;	    	
	    	// Only a positive total given in lumens (emissionunit == 1) is used directly. A
	    	// positive total in watts leaves emission at 0, and the city is skipped.
	    	if(mesto[i].cef.totalemission>0 && mesto[i].cef.emissionunit==1) //use total emission given in [lumen]
	    	{
		    	emission=mesto[i].cef.totalemission;	
	    	}

	    	// A city with no total emission but a positive population falls back to population *
	    	// totemperhab; for example, 20000 inhabitants at 1000 lm each give 2.0E7.
	    	if(mesto[i].cef.totalemission<=0 && mesto[i].population>0) //calculate flux from population
	    	{
	    		emission=mesto[i].population*mesto[i].cef.totemperhab;	    	
	    	}
	    	
	    	// Cities with zero emission are reported and left out of the list, so they are never
	    	// switched on here.
	    	if(emission==0)
	    	{
				System.out.println("    Total lumens of the city "+mesto[i].filename+" can't be calculated. Check 'Total emission' of the city.");
	    	}
	    	else
	    	{
	    		// Example: 1.0E8 lm at 20 km with exponent 2.5 gives 1.0E8 / 1788.9, about 55900.
	    		// A distance of 0 gives an infinite weight, which sorts first.
	    		weight = emission /Math.pow(distance, powerlawexponent);

	    		//put information about the city and its important weight to the myList array
	    		Pair item = new Pair(i,weight);
	    		// Each Pair keeps the city index (first) and its weight (second). The sort below
	    		// orders them by weight, largest first.
	    		myList.add(item);
	    	}
		}
	    
	    // sort indexes according to their importance
	    myList.sort((a, b) -> Double.compare(b.second, a.second));
	    
	    //set first numberofimportantcities as lighted
	    int number=numberofcities;
	    // The number switched on is the smallest of numberofimportantcities, numberofcities and
	    // the number of cities with a usable emission.
	    if(numberofimportantcities<numberofcities)
	    {
	    	number=numberofimportantcities;
	    }
	    if(number>myList.size())
	    {
	    	number=myList.size();
	    }
	    
	    for(int i=0;i<number;i++)
	    {
	    	Pair item=myList.get(i);
	    	int index=item.first;
	    	// Sets light directly, unlike SwitchAllCities, which goes through switchLights.
	    	mesto[index].light=true;
	    	System.out.println("    Important city "+mesto[index].filename+" included into calculation");
	    }
    }
}
