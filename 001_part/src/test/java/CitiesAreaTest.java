/*
 * Tests CitiesArea reading against files written into a temporary folder that stands in for both
 * the data and program folders. Each spectrum file is built by keypoints, whose values are the
 * wavelengths divided by 1000, so the parsed arrays can be checked exactly. One test checks the
 * common wavelength interval of the spectra, including the one-point case. The other reads a city
 * with a population-based emission and checks its polygon, emission unit, spectrum index and the
 * old-format spectrum flag.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading the data files and the city files.
 */
class CitiesAreaTest {

	@TempDir
	File folder;

	/**
	 * Creates the subfolder first, since the data readers look in folders such as lights and
	 * cities.
	 */
	void write(String name, String text) throws IOException {
		File f = new File(folder, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static String keypoints(int... keys) {
		String s = "<name> test </name>\n";
		// Each key k gets the value k/1000, e.g. 380 gives 0.38.
		for (int k : keys) s += "<keypoint> <key> " + k + " </key> <value> " + k / 1000.0 + " </value> </keypoint>\n";
		return s + "<interpolation> linear </interpolation>\n";
	}

	CitiesArea area() {
		CitiesArea c = new CitiesArea(800, 400);
		// Points both folders at the temporary folder, so every read goes there.
		c.datapath = c.programpath = folder;
		return c;
	}

	@Test
	void spectraAndTheirCommonWavelengthInterval() throws IOException {
		write("lights/a.xml", keypoints(380, 500, 780));
		write("lights/b.xml", keypoints(400, 800));
		CitiesArea c = area();
		c.readSpectra();
		c.findLambdaInterval();
		// Picks a.xml by name, since the order of the spectra is not fixed by the test.
		SpectrumData a = c.spectrum[c.spectrum[0].filename.equals("a.xml") ? 0 : 1];
		assertEquals(3, a.numberofpoints);
		assertArrayEquals(new double[] { 380, 500, 780 }, a.lambda);
		assertArrayEquals(new double[] { 0.38, 0.5, 0.78 }, a.value);
		// 400 is the larger of the two lowest wavelengths (380, 400) and 780 the smaller of the
		// two highest (780, 800).
		assertEquals(400, c.maxlambdamin);
		assertEquals(780, c.minlambdamax);

		//a spectrum of one point leaves no interval
		write("lights/b.xml", keypoints(400));
		// A new CitiesArea, so nothing read before carries over into the second check.
		c = area();
		c.readSpectra();
		c.findLambdaInterval();
		assertEquals(0, c.maxlambdamin);
		assertEquals(0, c.minlambdamax);
	}

	@Test
	void cityFileWithPopulationBasedEmission() throws IOException {
		write("lights/HPS.xml", keypoints(380, 780));
		write("cities/a.xml", "<city>\n<name> A </name>\n<population> 1000 </population>\n<totalPower> 0 </totalPower>\n"
				+ "<radiativeCharacteristics> 1 </radiativeCharacteristics>\n<spectrum>\n <file> HPS.xml </file>\n</spectrum>\n<polygon>\n"
				+ " <vertex> <latitude> 48 </latitude> <longitude> 17 </longitude> </vertex>\n"
				+ " <vertex> <latitude> 48 </latitude> <longitude> 17.1 </longitude> </vertex>\n"
				+ " <vertex> <latitude> 48.1 </latitude> <longitude> 17.1 </longitude> </vertex>\n"
				+ " <vertex> <latitude> 48 </latitude> <longitude> 17 </longitude> </vertex>\n</polygon>\n</city>\n");
		CitiesArea c = area();
		c.readSpectra();
		c.readCities(null);
		City a = c.mesto[0];
		// Four vertices: the closing vertex repeats the first and is counted.
		assertEquals(4, a.numberofpoints);
		assertEquals(17.1, a.xmax);
		assertEquals(48.1, a.ymax);
		assertEquals(-1, a.cef.emissionunit);
		// Index 0, because HPS.xml is the only spectrum read.
		assertEquals(0, a.cef.cefspectrumindex);
		//the spectrum is named without ..\lights\ : old format
		assertTrue(c.city_spectrum_problem);
	}

}
