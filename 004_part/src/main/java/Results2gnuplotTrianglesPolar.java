import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This code will convert MSNsR_v6.dat to a continuous-value polar projection
 * or Hammer projection grid, to be displayed by gnuplot
 */

public class Results2gnuplotTrianglesPolar {

	// results from full analysis
	static Vector<Double> valu = new Vector<Double>();
	static Vector<Double> xvec = new Vector<Double>();
	static Vector<Double> yvec = new Vector<Double>();
				
	// reference results
	static Vector<Double> valu_ref = new Vector<Double>();
	static Vector<Double> xvec_ref = new Vector<Double>();
	static Vector<Double> yvec_ref = new Vector<Double>();

	// change this to switch projection:
	// false for polar hemisphere projection, true for Hammer projection
	static boolean hammer = false;
	
	// change this to set relative or absolute mode
	// set to false for full analysis results from MSNsR_v6.dat
	// set to true for results relative to MSNsR_v6_reference.dat
	static boolean relative = false;
	
	public Results2gnuplotTrianglesPolar() {	
	}
	
	public static void main(String[] args ) {
		double centre = 0; // centre longitude, written as the fourth column of the Hammer output

		// gap between grid points in Hammer projection coordinates
		double triangle_midpoint_dist = 0.04;
		
		// smoothing kernel, larger gives more smooth results, very small
		// values will give not much smoothing
		double dshcut = 0.2;
		
		/* Set the grid size and smoothing level for the polar projection. 
		 * You can try different values, but larger ones give quick and less detailed results
		 * Less gap between grid points gives finer results at the cost of processing time
		 */		
		double pol_delta = 4;
		double pol_shcut = 0.3;

		if ( relative == false ) { 
			if ( hammer == true ) System.out.println("Converting MSNsR_v6.dat to results_hammer.dat");
			else System.out.println("Converting MSNsR_v6.dat to results_polar.dat");
		} else {
			if ( hammer == true ) System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_hammer_relative.dat");			
			else System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_polar_relative.dat");			
		}

		// The vectors are static, so they are cleared so that a repeated call to main does not add
		// to old data.
		valu.clear(); xvec.clear(); yvec.clear();
		valu_ref.clear(); xvec_ref.clear(); yvec_ref.clear();
		
		if ( relative == false ) { // full analysis
			if ( hammer == true ) results2tmpdata(true,false); // full analysis
			else results2tmpdata(false,false); // full analysis		
		} else { // relative results
			if ( hammer == true ) { 
				results2tmpdata(true,false); // full analysis
				results2tmpdata(true,true); // reference results
			} else {
				results2tmpdata(false,false); // full analysis
				results2tmpdata(false,true); // reference results					
			}
		}
		
		try {
			File fres = new File("MSNsR_v6.dat");
			File fres_ref = new File("MSNsR_v6_reference.dat");
			if ( fres.exists() == false ) {
				System.out.println("MSNsR_v6.dat not found, exiting...");
				return;
			}
			if ( ( fres_ref.exists() == false ) && ( relative == true ) ) {
				System.out.println("MSNsR_v6_reference.dat not found, exiting...");
				return;
			}
			File fres_tmp;
			if ( relative == false ) {
				if ( hammer == true ) fres_tmp = new File("results_hammer.tmp");
				else fres_tmp = new File("results_polar.tmp");
			} else {
				if ( hammer == true ) fres_tmp = new File("results_hammer_relative.tmp");
				else fres_tmp = new File("results_polar_relative.tmp");
			}
	    	FileWriter fw = new FileWriter(fres_tmp);
	    	BufferedWriter out = new BufferedWriter(fw);
	    	
	    	
	    	if ( hammer == false ) {
	    		// The small tolerance keeps the end value 90 despite rounding in the repeated
	    		// additions; with pol_delta 4 this gives 46 steps from -90 to 90.
	    		for ( double v1 = -90; v1 <= 90.00001; v1 = v1 + pol_delta ) { // in degrees
	    			for ( double v2 = -90; v2 <= 90.00001; v2 = v2 + pol_delta ) { // in degrees
	    				// The origin is skipped because points with rlat 0 map onto it, where the
	    				// distance would be 0 and the weight infinite.
	    				if ( !(Math.abs(v1)<0.00001) || !(Math.abs(v2)<0.00001) ) {
	    					if ( relative == false ) {
	    						double ts = GetSmoothVal(v1,v2,pol_shcut,xvec,yvec,valu);
	    						// A non-positive smoothed value gives -Infinity or NaN here.
	    						out.write(v1+"   "+v2+"   "+Math.log10(ts));
	    						out.newLine();
	    					} else {
	    						double ts = GetSmoothVal(v1,v2,pol_shcut,xvec,yvec,valu);
	    						double ts_ref = GetSmoothVal(v1,v2,pol_shcut,xvec_ref,yvec_ref,valu_ref);
	    						out.write(v1+"   "+v2+"   "+(ts/ts_ref));
	    						out.newLine();    						
	    					}
	    				}
	    			}
	    		}    		
	    	} else {
	    		// The small tolerance keeps the end value 2 despite rounding; with a step of 0.04
	    		// this gives 101 columns.
	    		for ( double v1 = -2; v1 <= 2.00001; v1 = v1 + triangle_midpoint_dist ) { 
	    			for ( double v2 = 0; v2 <= 1.00001; v2 = v2 + triangle_midpoint_dist ) {
	    				// The origin is skipped because ring points whose longitude equals centre
	    				// map onto (0,0), where the weight would be infinite.
	    				if ( !(Math.abs(v1)<0.00001) || !(Math.abs(v2)<0.00001) ) { 
	    					if ( relative == false ) {
	    						double ts = GetSmoothVal(v1,v2,dshcut,xvec,yvec,valu);
	    						out.write(v1+"   "+v2+"   "+Math.log10(ts)+"   "+centre);
	    						out.newLine();
	    					} else {
	    						double ts = GetSmoothVal(v1,v2,dshcut,xvec,yvec,valu);
	    						double ts_ref = GetSmoothVal(v1,v2,dshcut,xvec_ref,yvec_ref,valu_ref);
	    						out.write(v1+"   "+v2+"   "+(ts/ts_ref)+"   "+centre);
	    						out.newLine();
	    					}
	    				}
	    			}
	    		}
	    	}
	    	out.close();

	    	File fresfin;
			if ( relative == false ) {
				if ( hammer == true ) fresfin = new File("results_hammer.dat");
				else fresfin = new File("results_polar.dat");
				// The old result is removed first because renameTo may fail when the target
				// exists.
				if ( fresfin.exists() == true ) fresfin.delete();
			} else {
				if ( hammer == true ) fresfin = new File("results_hammer_relative.dat");
				else fresfin = new File("results_polar_relative.dat");
				if ( fresfin.exists() == true ) fresfin.delete();				
			}
			if ( fres_tmp.renameTo(fresfin) == true ) System.out.println("Results converted successfully");
			else System.out.println("Results could not be written to " + fresfin + ", they stay in " + fres_tmp);
		} catch (Exception e ) {
			e.printStackTrace();
		}							
	}
	
	static void results2tmpdata(boolean ham, boolean ref) {
		File msfile;
		if ( ref == false ) msfile = new File("MSNsR_v6.dat");
		else msfile = new File("MSNsR_v6_reference.dat");
		if ( msfile.exists() == false ) {
			if ( ref == false ) System.out.println("MSNsR_v6.dat not found, exiting...");
			else System.out.println("MSNsR_v6_reference.dat not found, exiting...");
			return;
		}
		// This is separate from centre in main, so changing one does not change the other.
		double centre = 0;
		// read the anisotropy results for all the triangles
		Vector<Double> al = new Vector<Double>();
		Vector<Double> av = new Vector<Double>(); 
		try {
			FileReader fr = new FileReader(msfile.getPath());
			BufferedReader br = new BufferedReader(fr);
			String s0 = "";
			double rlat = 0, rlon = 0, val = 0, oldrlon = 0;
			while( ( s0 = br.readLine() ) != null ) {
				StringTokenizer st1 = new StringTokenizer(s0);
				if ( st1.hasMoreTokens() == true ) {
					try {
						// A line with fewer than three numbers throws and is skipped by the empty
						// catch below.
						rlat = Double.parseDouble(st1.nextToken());
						rlon = Double.parseDouble(st1.nextToken());
						val = Double.parseDouble(st1.nextToken());
						
						// keep only the last ring of points, restarting when the longitude wraps
						if ( rlon < oldrlon ) {
							al.clear();
							av.clear();
						}
						oldrlon = rlon;
						al.add(rlon);
						av.add(val);
						if ( ref == false ) valu.add(val);
						else valu_ref.add(val);
						if ( ham == false ) { 
								double xt = rlat*Math.cos(2*Math.PI*rlon/360.0); 
								double yt = rlat*Math.sin(2*Math.PI*rlon/360.0);
								if ( ref == false ) {
									// The axes are swapped on purpose, so longitude 0 points along
									// +y. The corner fill below swaps the same way.
									xvec.add(yt);
									yvec.add(xt);
								} else {
									xvec_ref.add(yt);
									yvec_ref.add(xt);									
								}
						} else {
							// This wraps the longitude into 0..360 relative to centre-180; with
							// centre 0, rlon -90 gives i2 90 and theta -90 degrees.
							double i2 = (rlon-(centre-180));
							if ( i2<0 ) { i2 += 360; }
							if ( i2>360 ) { i2 -= 360; }
							double varphi = (90-rlat)/180.0*Math.PI;
							double theta = (i2-180)*Math.PI/180.0;
							double x1 = hammer_x(varphi,theta);
							double y1 = hammer_y(varphi,theta);
							if ( ref == false ) {
								xvec.add(x1);
								yvec.add(y1);
							} else {
								xvec_ref.add(x1);
								yvec_ref.add(y1);									
							}					
						}
					} catch (Exception e ) {
					}
				}
			}
			br.close();
		} catch (Exception e ) {
			e.printStackTrace();
		}
		
		if ( ham == false ) {

			// fill the corners of the square grid outside the hemisphere with the values of the last ring
	        for ( double ndr = 90; ndr < 90.0*Math.sqrt(2); ndr = ndr + 5 ) {
	        	for ( int idd = 0; idd < al.size(); idd ++ ) {
	    			double xx1 = ndr*Math.cos(al.get(idd)/180.0*Math.PI);
	    			double yy1 = ndr*Math.sin(al.get(idd)/180.0*Math.PI);
	    			
	    			// Only points inside the -90..90 square are added, since the grid never
	    			// reaches beyond it.
	    			if ( !( yy1 >= -90.0 && yy1 <= 90.0 && xx1 >= -90.0 && xx1 <= 90.0 ) ) continue;
	    			
	    			if ( ref == false ) {
		    				xvec.add(yy1);
		    				yvec.add(xx1);
	    				valu.add(av.get(idd));
	    			} else {
	        				xvec_ref.add(yy1);
	        				yvec_ref.add(xx1);
	        			valu_ref.add(av.get(idd));    		        
	    			}
	        	}
	        }
	        al.clear();
	        av.clear();			
			
		} else {
			// add the values of the last ring along the equator of the Hammer projection
			for ( int idd = 0; idd < al.size(); idd ++ ) {
				double i2 = (al.get(idd)-(centre-180));
				if ( i2<0 ) { i2 += 360; }
				if ( i2>360 ) { i2 -= 360; }
			    	// varphi 0 is where rlat is 90, so these points lie on y 0, with x up to plus
			    	// or minus 2.
			    	double x1 = hammer_x(0, (i2-180)*Math.PI/180.0);
			    	double y1 = hammer_y(0, (i2-180)*Math.PI/180.0);
		    	
			    	if ( ref == false ) {
			    		xvec.add(x1);
			    		yvec.add(y1);
			    		valu.add(av.get(idd));
			    	} else {
			    		xvec_ref.add(x1);
			    		yvec_ref.add(y1);
			    		valu_ref.add(av.get(idd));    		        
			    	}
			}
			al.clear();
			av.clear();
		}			
	}
	
	static double hammer_x(double varphi, double theta)
	{
		return 2*Math.cos(varphi)*Math.sin(theta/2.0)/Math.sqrt(1+Math.cos(varphi)*Math.cos(theta/2.0));
	}
	
	static double hammer_y(double varphi, double theta)
	{
		return Math.sin(varphi)/Math.sqrt(1+Math.cos(varphi)*Math.cos(theta/2.0));
	}
		
	// inverse distance weighted average of the values around (xc, yc)
	static double GetSmoothVal(double xc, double yc, double shcut, Vector<Double> x, Vector<Double> y, Vector<Double> v)
    {
        double sum = 0;
        double sump = 0;
        for ( int i = 0; i < x.size(); i++ ) {
            double d = Math.sqrt((xc - x.get(i))*(xc - x.get(i)) +
                (yc - y.get(i))*(yc - y.get(i)));
            // The weight is d to the power 1/shcut, so shcut 0.2 gives 1/d^5 and a point at
            // distance 2 counts 1/32 as much as one at distance 1. Smaller shcut makes nearby
            // points dominate.
            double q = 1.0/Math.pow(d,(1.0/shcut));
            sum += q;
            sump += q*v.get(i);
        }
        // With no data points this is 0/0, giving NaN. A data point at exactly the grid position
        // gives an infinite weight, and the result is then NaN too.
        return sump/sum;
    }

}
