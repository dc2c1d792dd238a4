/*
 * Runs the relative Hammer converter's main in the working directory on MSNsR_v6.dat and
 * MSNsR_v6_reference.dat, checking the grid it writes to results_hammer_relative.dat. The run
 * helper captures standard output and restores it even when main throws, so the messages for
 * missing input can be checked. All three files are deleted after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The converter run in its working directory on MSNsR_v6.dat and its reference, each of constant value.
 */
class Results2gnuplotTrianglesHammerRelativeTest {

	static final File results = new File("MSNsR_v6.dat");
	static final File reference = new File("MSNsR_v6_reference.dat");
	static final File grid = new File("results_hammer_relative.dat");

	@AfterEach
	void clean() {
		results.delete();
		reference.delete();
		grid.delete();
	}

	//rings of zenith angle 0 to 90 degrees, azimuth rising by 30 degrees
	static void write(File f, double value) throws IOException {
		// Ten rings of twelve azimuths, 120 lines each holding the same value.
		StringBuilder s = new StringBuilder();
		for (int zenith = 0; zenith <= 90; zenith += 10)
			for (int azimuth = 0; azimuth < 360; azimuth += 30)
				s.append(zenith + " " + azimuth + " " + value + "\n");
		Files.write(f.toPath(), s.toString().getBytes());
	}

	static String run() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for a buffer during the run; the finally block puts the old stream
		// back whatever main does.
		System.setOut(new PrintStream(printed));
		try {
			Results2gnuplotTrianglesHammerRelative.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void hammerGridOfTheRatio() throws IOException {
		write(results, 100);
		write(reference, 50);
		// Results of 100 against a reference of 50 give 2 at every point.
		run();
		List<String> lines = Files.readAllLines(grid.toPath());
		// 101 × 26 - 1 = 2625 lines, and as each must split into 4 columns, none may be blank.
		assertEquals(101 * 26 - 1, lines.size());
		for (String line : lines) {
			String[] column = line.trim().split("\\s+");
			assertEquals(4, column.length);
			// Column 2 carries the ratio itself: 100 / 50 = 2.
			assertEquals(2.0, Double.parseDouble(column[2]), 1e-9);
			assertEquals(0.0, Double.parseDouble(column[3]));
		}
	}

	@Test
	void withoutResultsOrReference() throws IOException {
		// The result file is looked for before the reference: with neither present, only the
		// result is named.
		assertTrue(run().contains("MSNsR_v6.dat not found, exiting..."));
		write(results, 100);
		// With the results present, the missing reference stops the run in turn.
		assertTrue(run().contains("MSNsR_v6_reference.dat not found, exiting..."));
		assertFalse(grid.exists());
	}

}
