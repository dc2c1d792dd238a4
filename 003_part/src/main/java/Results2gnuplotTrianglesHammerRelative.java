/*
 * Turns one or two three-column data files (zenith, azimuth, value) into a gridded file for
 * plotting, on either a Hammer equal-area projection or a flat polar disk. results2tmpdata fills
 * shared static vectors of projected coordinates and values, adding extra edge points built from
 * the last ring of samples. main then evaluates an inverse-distance interpolation at every grid
 * node and writes the result to a temporary file. It renames that file to the final .dat name.
 * With relative set, a reference file fills the *_ref vectors and the ratio of the two
 * interpolations is written instead of log10 of the value.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class Results2gnuplotTrianglesHammerRelative {
	/**
	 * valu, xvec and yvec are index-aligned: entry i of each describes the same sample, which
	 * GetSmoothVal relies on.
	 */
	static Vector<Double> valu = new Vector<Double>();
	static Vector<Double> xvec = new Vector<Double>();
	static Vector<Double> yvec = new Vector<Double>();
	
	static Vector<Double> valu_ref = new Vector<Double>();
	static Vector<Double> xvec_ref = new Vector<Double>();
	static Vector<Double> yvec_ref = new Vector<Double>();
	
	/**
	 * These flags, not args, choose the projection and whether the reference data set is loaded
	 * and divided out.
	 */
	static boolean hammer = true;
	static boolean relative = true;
		
    public static void main (String[] args){
    	double clon = 0.00d;
    	// Grid steps and interpolation powers per projection; GetSmoothVal uses 1/power as the
    	// distance exponent, so 0.20 gives exponent 5 and 0.3 gives about 3.33.
    	double dl_hammer = 0.04;
    	double spl_pow_hammer = 0.20;
    	double dl_polar = 4.0d;
    	double spl_pow_polar = 0.3;
    	
    	if(!relative)
	        if(hammer)
	            System.out.println("Converting MSNsR_v6.dat to results_hammer.dat");
	        else
	            System.out.println("Converting MSNsR_v6.dat to results_polar.dat");
	    else
	        if(hammer)
	            System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_hammer_relative.dat");
	        else
	            System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_polar_relative.dat");
    	
    	// The vectors are static, so they are emptied before loading so that earlier contents are
    	// not mixed into the interpolation.
    	valu.clear();
    	xvec.clear();
    	yvec.clear();
    	valu_ref.clear();
    	xvec_ref.clear();
    	yvec_ref.clear();
    	    	
	    if(!relative){
	        if(hammer)
	            results2tmpdata(true, false);
	        else
	            results2tmpdata(false, false);
	    }
	    else{
	        if(hammer){
	            results2tmpdata(true, false);
	            results2tmpdata(true, true);
	        }
	        else{
	            results2tmpdata(false, false);
	            results2tmpdata(false, true);
	        }
	    }
    	
    	// results2tmpdata only prints and returns when a file is missing, so main checks existence
    	// again here to stop before writing output.
    	try {
            File res = new File("MSNsR_v6.dat");
            File res_r = new File("MSNsR_v6_reference.dat");
			if (!res.exists()) {
				System.out.println("MSNsR_v6.dat not found, exiting...");
				return;
			}
			if (!res_r.exists() && relative) {
				System.out.println("MSNsR_v6_reference.dat not found, exiting...");
				return;
			}
        	
			
			File resf;
			if(!relative){
				if (hammer)
					resf = new File("results_hammer.tmp");
				else
					resf = new File("results_polar.tmp");
			}
			else{
				if (hammer)
					resf = new File("results_hammer_relative.tmp");
				else
					resf = new File("results_polar_relative.tmp");
			}
            FileWriter fstream = new FileWriter(resf);
			BufferedWriter out = new BufferedWriter(fstream);
			if (!hammer) {
				// The 90.00001 bound keeps the endpoint despite accumulated rounding, giving 46
				// nodes per axis (-90, -86, ... 90).
				for (double i = -90.0d; i <= 90.00001; i += dl_polar) {
					for (double j = -90.0d; j <= 90.00001; j += dl_polar) {
						// A node exactly on a sample gives zero distance, an infinite weight and a
						// NaN value; the origin node is skipped.
						if (Math.abs(i) < 1e-5 && Math.abs(j) < 1e-5)
							continue;
						if(!relative){
							double value = GetSmoothVal(i, j,
									spl_pow_polar, xvec, yvec, valu);
							out.write(i + "   " +
									j + "   " + 
									(Math.log10(value)));
						}
						else{
							double value = GetSmoothVal(i, j,
									spl_pow_polar, xvec, yvec, valu);
							double value_ref = GetSmoothVal(i, j,
									spl_pow_polar, xvec_ref, yvec_ref, valu_ref);
							out.write(i + "   " +
									j + "   " + 
									(value/value_ref));
						}
						out.newLine();
					}
				}
			} else {
				// Hammer x spans [-2, 2] (101 nodes) and y only [0, 1] (26 nodes), the half
				// reached when zenith is at most 90.
				for (double i = -2.0; i <= 2.00001; i += dl_hammer) {
					for (double j = 0.0; j <= 1.00001; j += dl_hammer) {
						if (Math.abs(i) < 1e-5 && Math.abs(j) < 1e-5)
							continue;
						if(!relative){
							double value = GetSmoothVal(i, j,
									spl_pow_hammer, xvec, yvec, valu);
							out.write(i + "   " +
								j + "   " + 
								(Math.log10(value))  + "   " +
								clon);
						}
						else{
							double value = GetSmoothVal(i, j,
									spl_pow_hammer, xvec, yvec, valu);
							double value_ref = GetSmoothVal(i, j,
									spl_pow_hammer, xvec_ref, yvec_ref, valu_ref);
							out.write(i + "   " +
								j + "   " + 
								(value/value_ref)  + "   " +
								clon);
						}
						out.newLine();
					}
				}
			}
			
	    	out.close();
	    	
	    	File f;
	    	if(!relative){
				if( hammer )
					f = new File("results_hammer.dat");
				else
					f = new File("results_polar.dat");
				if(f.exists())
					f.delete();
			} else {
				if( hammer )
					f = new File("results_hammer_relative.dat");
				else
					f = new File("results_polar_relative.dat");
				if(f.exists())
					f.delete();
			}
			// The existing target is deleted first because renameTo may fail when the destination
			// exists.
			if (resf.renameTo(f))
				System.out.println("Results converted successfully");
			else
				System.out.println("Results could not be written to " + f + ", they stay in " + resf);
        } catch (Exception e) {
        	e.printStackTrace();
    	}
    }
    
    /**
     * The reference flag selects which vector triple receives data. hammer is passed in and
     * shadows the static field.
     */
    static void results2tmpdata(boolean hammer, boolean reference){
    	File res;
		if(!reference) res = new  File("MSNsR_v6.dat");
        else res = new  File("MSNsR_v6_reference.dat");
		if (!res.exists()) {
			if(!reference) System.out.println("MSNsR_v6.dat not found, exiting...");
    		else System.out.println("MSNsR_v6_reference.dat not found, exiting...");
			return;
        }
    	
    	double cclon = 0.00d;
    	double azimuth,value,oldazimuth;
    	value = oldazimuth = 0.0d;
    	
    	// xx and yy hold the current ring's azimuths and values; since they are cleared whenever
    	// azimuth decreases, after the loop they hold only the last ring.
    	Vector<Double> xx = new Vector<Double>(), yy = new Vector<Double>();
    	
    	try {
        	FileReader fstream = new FileReader(res);
			BufferedReader in = new BufferedReader(fstream);
	     	String temp;
	     	double zenith = 0.0;
	     	while ((temp = in.readLine ()) != null) {
	      		StringTokenizer st = new StringTokenizer (temp);
                if(!st.hasMoreTokens ())
                	continue;
	      		// Lines with fewer than three tokens or non-numeric fields throw and are skipped.
	      		try{
		      		zenith = Double.parseDouble(st.nextToken());
		      		azimuth = Double.parseDouble(st.nextToken ());
		      		value = Double.parseDouble(st.nextToken ());
		      			      		
		      		// a decreasing second column starts a new ring
		      		if(azimuth < oldazimuth){
		      			xx.clear();
		      			yy.clear();
		      		}
		      		xx.add(azimuth);
		      		yy.add(value);
		      		oldazimuth=azimuth;		      		
		      		if(!reference) valu.add(value);
		      		else valu_ref.add(value);
		      		if (!hammer)
		            {
				        // Azimuth is in degrees. With the x/y swap, zenith 45 and azimuth 90 gives
				        // x = 45, y = 0.
				        double xp = (zenith * Math.cos(2.0 * Math.PI * azimuth / 360.0));
				        double yp = (zenith * Math.sin(2.0 * Math.PI * azimuth / 360.0));
				        if(!reference){
				        	xvec.add(yp);//exchange x & y with each other
		            		yvec.add(xp);
		            	}
				        else{
				        	xvec_ref.add(yp);//exchange x & y with each other
		            		yvec_ref.add(xp);
				        }
		            }
		            else
		            {
		                // With cclon 0, ll = azimuth + 180, wrapped into [0, 360], and theta = ll
		                // - 180 lies in [-180°, 180°]. For example, azimuth 200 gives ll = 20 and
		                // theta = -160°.
		                double ll = azimuth - (cclon - 180.0);
		                if(ll < 0) ll += 360.0;
		                if(ll > 360.0) ll -= 360.0;
				        // Zenith 30 and azimuth 90 give bb = 60° and theta = 90°, projecting to
				        // about (0.608, 0.744).
				        double bb = 90.0 - zenith;
				        double theta = (ll - 180.0) * Math.PI / 180.0;
				        double hx = hammer_x(bb/180.0*Math.PI, theta);
		                double hy = hammer_y(bb/180.0*Math.PI, theta);
		                if(!reference){
		            		xvec.add(hx);
		                	yvec.add(hy);
		            	}
				        else{
					        xvec_ref.add(hx);
		                	yvec_ref.add(hy);
				        }
		            }
	      		} catch (Exception e) {
		    		continue;
		    	}
			} 
			in.close();
    	    } catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	if (!hammer)
        {
            double r = 90.0;
            // The last ring is repeated outward at radii 90, 95, ... 125, all below 90·√2 ≈ 127.3.
            // Points outside the ±90 square are dropped, so the square's corners get edge values.
            while (r < 90.0 * Math.sqrt(2.0))
            {
                for (int i = 0; i < xx.size(); i++)
                {
                    double xx0 = r * Math.cos(xx.get(i) / 180.0 * Math.PI);
                    double yy0 = r * Math.sin(xx.get(i) / 180.0 * Math.PI);
                    if(xx0 < -90 || xx0 > 90 || yy0 < -90 || yy0 > 90) continue;
                    if(!reference){
                        xvec.add(yy0);//exchange x & y with each other
                        yvec.add(xx0);
                        valu.add(yy.get(i));
                    }
                    else{
                    	xvec_ref.add(yy0);//exchange x & y with each other
                    	yvec_ref.add(xx0);
                    	valu_ref.add(yy.get(i));
                    }
                }
                r += 5.0;
            }
            xx.clear();
            yy.clear();
        }
        else
        {
        	for (int i = 0; i < xx.size(); i++)
            {
	            double ll = xx.get(i) - (cclon - 180.0);
	            if (ll < 0) ll += 360.0;
	            if (ll > 360.0) ll -= 360.0;
	            // bb = 0 places the last ring's values along the projection's y = 0 edge.
	            double bb = 0.0;
				double theta = (ll - 180.0) * Math.PI / 180.0;
				double hx = hammer_x(bb/180.0*Math.PI, theta);
	            double hy = hammer_y(bb/180.0*Math.PI, theta);
	            if(!reference){
	            	xvec.add(hx);
	            	yvec.add(hy);
	            	valu.add(yy.get(i));
	            }
	            else{
	            	xvec_ref.add(hx);
	            	yvec_ref.add(hy);
	            	valu_ref.add(yy.get(i));
	            }
            }
        	xx.clear();
            yy.clear();
        }
    
    }
    
    /**
     * Hammer x for latitude b and longitude l in radians; b = 0, l = π gives 2, the largest value.
     */
    static double hammer_x(double b, double l) {
    	return 2.0 * Math.cos(b) * Math.sin(l / 2.0) / Math.sqrt(1.0 + Math.cos(b) * Math.cos(l / 2.0));
    }

    /**
     * Hammer y; b = π/2 gives 1, the top of the grid.
     */
    static double hammer_y(double b, double l) {
    	return Math.sin(b) / Math.sqrt(1.0 + Math.cos(b) * Math.cos(l / 2.0));
    }
    
    // inverse distance weighted interpolation with exponent 1/sp
    static double GetSmoothVal(double lo, double la, double sp, Vector<Double> x, Vector<Double> y, Vector<Double> z) {
        double valueTop = 0.0;
        double valueBot = 0.0;
        for(int i = 0 ; i < x.size() ; i++) {
            // Samples at distances 1 and 2 with exponent 5 get weights 1 and 1/32. Values 10 and
            // 20 then give (10 + 0.625) / 1.03125 ≈ 10.30.
            double weight = 1.0 / (Math.pow(Math.sqrt((lo-x.get(i))*(lo-x.get(i)) + (la-y.get(i))*(la-y.get(i))), 1/sp));
            valueTop += weight * z.get(i);
            valueBot += weight;
        }
        // With empty vectors this is 0/0, which is NaN.
        return valueTop / valueBot;
    }
}
