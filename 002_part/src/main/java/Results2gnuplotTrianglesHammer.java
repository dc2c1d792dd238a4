/*
 * Reads whitespace-separated zenith, azimuth and value rows from MSNsR_v6.dat (and, in relative
 * mode, from MSNsR_v6_reference.dat) and writes a regular grid of smoothed values for gnuplot.
 * Each point is projected either onto a Hammer map or onto a flat polar plane. main picks the mode
 * from two static flags and clears the shared static vectors. It then calls results2tmpdata once
 * per input file to fill them, and evaluates GetSmoothVal at every grid node. The grid goes to a
 * .tmp file first, which is renamed onto the .dat result after it is closed.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class Results2gnuplotTrianglesHammer {
	/**
	 * Parallel lists: index i of valu, xvec and yvec is one point's value and projected
	 * coordinates, and the _ref trio does the same for the reference file. GetSmoothVal walks xvec
	 * by index, so yvec and valu must be at least as long.
	 */
	static Vector<Double> valu = new Vector<Double>();
    static Vector<Double> xvec = new Vector<Double>();
    static Vector<Double> yvec = new Vector<Double>();
    
    static Vector<Double> valu_ref = new Vector<Double>();
    static Vector<Double> xvec_ref = new Vector<Double>();
    static Vector<Double> yvec_ref = new Vector<Double>();
    
    /**
     * Neither flag is read from args. hammer chooses the Hammer grid over the polar one, and
     * relative writes value/reference ratios instead of log10 values.
     */
    static boolean hammer = true;
    static boolean relative = false;
    
    public static void main(final String[] args) {
        // dc_ settings drive the Hammer grid and dd_ settings the polar grid. The bandwidth
        // becomes the weight exponent 1/bw in GetSmoothVal, so 0.2 gives distance^-5 and 0.3 gives
        // about distance^-3.33.
        final double dc_dx = 0.04;
        final double dc_bw = 0.2;
        final double dd_dx = 4.0;
        final double dd_bw = 0.3;
        // constant fourth column of the hammer output
        final double fourthColumn = 0.0;
        if (!relative) {
        	if (hammer) {
        		System.out.println("Converting MSNsR_v6.dat to results_hammer.dat");
        	}
        	else {
        		System.out.println("Converting MSNsR_v6.dat to results_polar.dat");
        	}
        }
        else {
        	if (hammer) {
        		System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_hammer_relative.dat");
        	}
	    	else {
	    		System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_polar_relative.dat");
	    	}
        }
        // The vectors are static and only ever appended to, so they are emptied before loading.
        valu.clear();
        xvec.clear();
        yvec.clear();
        valu_ref.clear();
        xvec_ref.clear();
        yvec_ref.clear();
        // Loading runs before the existence checks below; if a file is missing, results2tmpdata
        // just prints a message and adds nothing.
        if (!relative) {
	        if (hammer) {
	        	results2tmpdata(true, false);
	        }
	    	else {
	    		results2tmpdata(false, false);
	    	}
        }
        else {
        	if (hammer) {
        		results2tmpdata(true, false);
        		results2tmpdata(true, true);
        	}
        	else {
        		results2tmpdata(false, false);
        		results2tmpdata(false, true);
        	}
        }
        try {
            final File f = new File("MSNsR_v6.dat");
            final File freference = new File("MSNsR_v6_reference.dat");
            if (f.exists()) {
            	// The reference file is required only in relative mode.
            	if ((freference.exists()) || (!relative)) { 
	                File tmpfile;
	                if (!relative) {
		                if (hammer) {
		                	tmpfile = new File("results_hammer.tmp");
		                }
		                else {
		                	tmpfile = new File("results_polar.tmp");
		                }
	                }
	                else {
	                	if (hammer) {
	                		tmpfile = new File("results_hammer_relative.tmp");
	                	}
	                	else {
	                		tmpfile = new File("results_polar_relative.tmp");
	                	}
	                }
		            // Writing to a temporary file means an existing .dat result is replaced only
		            // after the whole grid has been written.
		            final FileWriter fw = new FileWriter(tmpfile);
		            final BufferedWriter out = new BufferedWriter(fw);
		            if (!hammer) {
			            // Polar nodes run from -90 to 90 in steps of 4, giving 46 per axis (-90,
			            // -86, …, -2, 2, …, 90). No node lands on the origin, so the origin test
			            // never skips one here.
			            for (double lat1 = -90.0; lat1 <= 90.00001; lat1+=dd_dx) {
			            	for (double lon1 = -90.0; lon1 <= 90.00001; lon1+=dd_dx) {
			            		if ((Math.abs(lat1) >= 0.00001) || (Math.abs(lon1) >= 0.00001)) {
			            			if (!relative) {
			            				double value = GetSmoothVal(lat1, lon1, dd_bw, xvec, yvec, valu);				
			            				// Columns are the two grid coordinates and log10 of the
			            				// smoothed value. A zero value writes -Infinity and a
			            				// negative one writes NaN.
			            				out.write(lat1 + "   " + lon1 + "   " + Math.log10(value));
			            				out.newLine();
			            			}
			            			else {
			            				double value = GetSmoothVal(lat1, lon1, dd_bw, xvec, yvec, valu);
			            				double valuerefer = GetSmoothVal(lat1, lon1, dd_bw, xvec_ref, yvec_ref, valu_ref);
			            				// Relative output is the plain ratio, not a logarithm.
			            				out.write(lat1 + "   " + lon1 + "   " + (value/valuerefer));
			            				out.newLine();
			            			}
			            		}
			            	}
			            }
		            }
		            else {
		            	// The x range from -2 to 2 matches hammer_x, which reaches ±2 at the
		            	// equator's edges. y from 0 to 1 covers only the half with latitude at or
		            	// above zero. Accumulating 0.04 leaves lat within 0.00001 of zero near the
		            	// middle row, so the node at (0, 0) is skipped.
		            	for (double lat = -2.0; lat <= 2.00001; lat+=dc_dx) {
				            for (double lon = 0; lon <= 1.00001; lon+=dc_dx) {
				            	if ((Math.abs(lat) >= 0.00001) || (Math.abs(lon) >= 0.00001)) {
				            		if (!relative) {
				            			double value = GetSmoothVal(lat, lon, dc_bw, xvec, yvec, valu);		
					            		out.write(lat + "   " + lon + "   " + Math.log10(value) + "   " + fourthColumn);
						                out.newLine();
					            	}
				            		else {
				            			double value = GetSmoothVal(lat, lon, dc_bw, xvec, yvec, valu);
				            			double valuerefer = GetSmoothVal(lat, lon, dc_bw, xvec_ref, yvec_ref, valu_ref);
				            			out.write(lat + "   " + lon + "   " + (value/valuerefer) + "   " + fourthColumn);
						                out.newLine();
				            		}
				            	}
				            }
			            }
		            }
		            // Closing flushes the buffered writer before the rename.
		            out.close();
			        File resultfile;
			        if (!relative) {
			        	if (hammer) {
			        		resultfile = new File("results_hammer.dat");
			        	}
			        	else {
			        		resultfile = new File("results_polar.dat");
			        	}
			            // The old result is deleted first because File.renameTo may fail when the
			            // target exists on some platforms.
			            if (resultfile.exists()) {
			            	resultfile.delete();
			            }
			        }
			        else {
			        	if (hammer) {
			        		resultfile = new File("results_hammer_relative.dat");
			        	}
			        	else {
			        		resultfile = new File("results_polar_relative.dat");
			        	}
			            if (resultfile.exists()) {
			            	resultfile.delete();
			            }
			        }
			        // If the rename fails, the finished grid stays in the .tmp file.
			        if (tmpfile.renameTo(resultfile))
			        	System.out.println("Results converted successfully");
			        else
			        	System.out.println("Results could not be written to " + resultfile + ", they stay in " + tmpfile);
            	}
            	else {
            		System.out.println("MSNsR_v6_reference.dat not found, exiting...");
            		
            	}
            }
            else {
            	System.out.println("MSNsR_v6.dat not found, exiting...");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses one input file and appends its points to the main vectors, or to the _ref vectors
     * when reference is true. anyhammer selects Hammer coordinates instead of polar ones.
     */
    static void results2tmpdata(boolean anyhammer, boolean reference) {
    	File file;
    	if (!reference) {
    		file = new File("MSNsR_v6.dat");
    	}
    	else {
    		file = new File("MSNsR_v6_reference.dat");
    	}
    	if (file.exists()) {
    		double xlam0 = 0.0;
	    	Vector<Double> arr_x = new Vector<Double>();
	        Vector<Double> arr_val = new Vector<Double>();
	        double x = 0.0;
	        double y = 0.0;
	        double transx = 0.0;
	        double transy = 0.0;
	        double oldazimuth = 0.0;
	        String strLine = "";
	        try {
	            final FileReader fstream = new FileReader(file);
	            final BufferedReader in = new BufferedReader(fstream);
	            // A line with fewer than three tokens, or with a non-numeric one, throws before
	            // anything is added and is silently skipped by the inner catch.
	            while ((strLine = in.readLine()) != null) {
	                final StringTokenizer st = new StringTokenizer(strLine);
	                if (st.hasMoreTokens()) {
	                    double zenith = 0.0;
	                    double azimuth = 0.0;
	                    double value = 0.0;
	                    try {
	                        zenith = Double.parseDouble(st.nextToken());
	                        azimuth = Double.parseDouble(st.nextToken());
	                        value = Double.parseDouble(st.nextToken());
	                        // a drop in the angle starts a new ring; keep only the latest one
	                        if (azimuth < oldazimuth) {
	                            arr_x.clear();
	                            arr_val.clear();
	                        }
	                        // arr_x and arr_val end up holding only the last ring read. For
	                        // example, azimuths 0, 10, …, 350 followed by 0 clear them and start
	                        // over.
	                        arr_x.add(azimuth);
	                        arr_val.add(value);
	                        oldazimuth = azimuth;
	                        if (!reference) {
		                        valu.add(value);
	                        }
	                        else {
	                        	valu_ref.add(value);
	                        }
	                        if (!anyhammer) {
		                        // Zenith is the radius and azimuth the angle in degrees, and the
		                        // two components are stored swapped. Zenith 30 at azimuth 90 gives
		                        // transx≈0 and transy=30, stored as x=30 and y≈0.
		                        transx = zenith * Math.cos(2.0 * Math.PI * azimuth / 360.0);
		                        transy = zenith * Math.sin(2.0 * Math.PI * azimuth / 360.0);
		                        if (!reference) {
		                        	xvec.add(transy);
		                        	yvec.add(transx);
		                        }
		                        else {
		                        	xvec_ref.add(transy);
		                        	yvec_ref.add(transx);
		                        }
	                        }
	                        else {
		                        // xlam0 is 0, so delta_lambda is azimuth+180, wrapped once into
		                        // 0..360, and then shifted back by 180 into radians. Azimuth 90
		                        // becomes 270, then 90°, so π/2. Latitude is 90-zenith, so zenith
		                        // 0 maps to π/2 and hammer_y gives 1.
		                        double delta_lambda = azimuth - (xlam0 - 180.0);
		                        if (delta_lambda < 0.0) {
		                            delta_lambda += 360.0;
		                        }
		                        if (delta_lambda > 360.0) {
		                            delta_lambda -= 360.0;
		                        }
		                        transx = hammer_x((90.0 - zenith) / 180.0 * Math.PI, (delta_lambda - 180.0) * Math.PI / 180.0);
		                        transy = hammer_y((90.0 - zenith) / 180.0 * Math.PI, (delta_lambda - 180.0) * Math.PI / 180.0);
		                        if (!reference) {
		                        	xvec.add(transx);
			                        yvec.add(transy);
		                        }
		                        else {
		                        	xvec_ref.add(transx);
			                        yvec_ref.add(transy);
		                        }
	                        }
	                    }
	                    catch (Exception e2) {}
	                }
	            }
	            in.close();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        // r takes 90, 95, …, 125, which is 8 rings below 90·√2 ≈ 127.3. Only points inside the
	        // ±90 square are kept, so the grid corners get the last ring's values instead of an
	        // extrapolation.
	        if (!anyhammer) {
	        	// repeat the last ring outward to fill the corners of the square grid
		        for (double r = 90.0; r < 90.0 * Math.sqrt(2.0); r+=5) {
		        	for (int j = 0; j < arr_x.size(); ++j) {
		        		x = arr_x.get(j);
		        		y = arr_val.get(j);
		        		// x is the ring's azimuth in degrees, stored with the same swap as the
		        		// main polar points.
		        		transx = r * Math.cos(x / 180.0 * Math.PI);
		        		transy = r * Math.sin(x / 180.0 * Math.PI);
		        		if ((transy >= -90) && (transy <= 90) && (transx >= -90) && (transx <= 90)) {
		        			if (!reference) {
		        				xvec.add(transy);
		                        yvec.add(transx);
		                        valu.add(y);
		        			}
		        			else {
		        				xvec_ref.add(transy);
		                        yvec_ref.add(transx);
		                        valu_ref.add(y);
		        			}
		        		}
		        	}
		        }
		        // The ring buffers are local and are cleared once they have been copied.
		        arr_x.clear();
		        arr_val.clear();
	        }
	        else {
	        	// repeat the last ring along the equator of the projection
	        	for (int j = 0; j < arr_x.size(); ++j) {
	        		x = arr_x.get(j);
	        		y = arr_val.get(j);
	        		double alpha = 0.0;
			        double delta_lambda = x - (xlam0 - 180.0);
			        if (delta_lambda < 0.0) {
			            delta_lambda += 360.0;
			        }
			        if (delta_lambda > 360.0) {
			            delta_lambda -= 360.0;
			        }
			        // alpha 0 puts these points at hammer_y=0, the bottom row of the Hammer grid,
			        // so that edge has data at every longitude.
			        transx = hammer_x(alpha, (delta_lambda - 180.0) * Math.PI / 180.0);
			        transy = hammer_y(alpha, (delta_lambda - 180.0) * Math.PI / 180.0);
			        if (!reference) {
			        	xvec.add(transx);
		                yvec.add(transy);
		                valu.add(y);
			        }
			        else {
			        	xvec_ref.add(transx);
		                yvec_ref.add(transy);
		                valu_ref.add(y);
			        }
	        	}
	        	arr_x.clear();
	            arr_val.clear();
	        }
    	}
    	else {
    		if (!reference) {
    			// The method only returns here; the vectors stay as they were.
    			System.out.println("MSNsR_v6.dat not found, exiting...");
    		}
    		else {
    			System.out.println("MSNsR_v6_reference.dat not found, exiting...");
    		}
    	}
    }
    
    // Hammer projection, x coordinate
    static double hammer_x(final double alpha, final double delta) {
        // alpha is latitude and delta is longitude, both in radians. At alpha=0 and delta=π this
        // gives 2·1·1/√1=2, the grid's x limit; at the pole (alpha=π/2) it gives 0.
        return 2.0 * Math.cos(alpha) * Math.sin(delta / 2.0) / Math.sqrt(1.0 + Math.cos(alpha) * Math.cos(delta / 2.0));
    }
    
    // Hammer projection, y coordinate
    static double hammer_y(final double alpha, final double delta) {
        // At alpha=π/2 this gives 1/√1=1, and at alpha=0 it gives 0, so y spans -1..1.
        return Math.sin(alpha) / Math.sqrt(1.0 + Math.cos(alpha) * Math.cos(delta / 2.0));
    }
    
    // Inverse-distance weighted average of yarr at (x, y), weight = dist^(-1/bw)
    static double GetSmoothVal(final double x, final double y, final double bw, final Vector<Double> xvec, final Vector<Double> yvec, final Vector<Double> yarr) {
        // Each point is weighted by dist^(-1/bw). With bw 0.2, distances 0.1 and 0.2 give weights
        // 100000 and 3125, so the nearer point counts 32 times more. A node exactly on a point
        // gives an infinite weight and a NaN result, and empty vectors give 0/0, also NaN.
        double sum_coeff = 0.0;
        double sum_val = 0.0;
        for (int i = 0; i < xvec.size(); ++i) {
        	
            final double dist = Math.sqrt((x - xvec.get(i)) * (x - xvec.get(i)) + (y - yvec.get(i)) * (y - yvec.get(i)));
            final double wr = 1.0 / Math.pow(dist, 1.0 / bw);
            sum_coeff += wr;
            sum_val += wr * yarr.get(i);
        }
        return sum_val / sum_coeff;
    }
}
