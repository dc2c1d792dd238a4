/*
 * Builds closed test polygons from longitude and latitude corners and checks two things: the area
 * that PolygonIntersect.cityIntersection reports for a polygon with itself, for two
 * half-overlapping squares and for two apart, and when CitiesArea.OverlapProblem reports a
 * problem. The second test sets CitiesArea's mesto and numberofcities by hand, with no data
 * folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The area two city polygons share, and the overlap check that rests on it.
 */
class PolygonIntersectTest {

	//closed polygon of the given corners (longitude, latitude, ...)
	static City city(String name, double... lonlat) {
		City c = new City();
		c.fullcityname = name;
		// One point more than there are corners, so the outline closes on its first corner.
		c.numberofpoints = lonlat.length / 2 + 1;
		c.coordx = new double[c.numberofpoints];
		c.coordy = new double[c.numberofpoints];
		for (int i = 0; i < c.numberofpoints; i++) {
			// The modulo wraps the last index back to the start: four corners give 8 values and 5
			// points, and i = 4 reads index 8 % 8 = 0, the first corner again.
			c.coordx[i] = lonlat[(2 * i) % lonlat.length];
			c.coordy[i] = lonlat[(2 * i + 1) % lonlat.length];
		}
		c.findBorder();
		return c;
	}

	static City square(String name, double lon, double lat, double size) {
		// Corners run lower left, lower right, upper right, upper left.
		return city(name, lon, lat, lon + size, lat, lon + size, lat + size, lon, lat + size);
	}

	@Test
	void intersectionAreas() {
		City hexagon = city("hexagon", 17.02, 48.20, 17.10, 48.22, 17.18, 48.19, 17.20, 48.12, 17.13, 48.07, 17.04, 48.09);
		// A polygon intersected with itself must give back its whole area.
		assertEquals(hexagon.getCityArea(), PolygonIntersect.cityIntersection(hexagon, hexagon), 1e-9);

		City a = square("a", 17.0, 48.0, 0.1);
		City b = square("b", 17.05, 48.0, 0.1);
		// b starts half a side to the east, so the shared part is 0.05 by 0.1, half of a.
		assertEquals(a.getCityArea() / 2, PolygonIntersect.cityIntersection(a, b), 1e-9);
		// c starts at 17.2 while a ends at 17.1, so they share nothing.
		assertEquals(0, PolygonIntersect.cityIntersection(a, square("c", 17.2, 48.0, 0.1)), 1e-12);
	}

	@Test
	void overlapProblemAboveFivePercentOfBothAreas() {
		CitiesArea c = new CitiesArea(800, 400);
		c.mesto = new City[] { square("a", 17.0, 48.0, 0.1), square("b", 17.05, 48.0, 0.1) };
		c.numberofcities = 2;
		// With false every pair is checked, none lit here, and the half overlap is reported.
		assertTrue(c.OverlapProblem(false));
		//only lit cities count
		c.mesto[0].light = true;
		assertFalse(c.OverlapProblem(true));

		//a sliver of 4 % is tolerated
		c.mesto[1] = square("b", 17.092, 48.0, 0.1);
		// A narrow strip of overlap gives no problem even with every pair checked.
		assertFalse(c.OverlapProblem(false));
	}

}
