import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * Area shared by two city polygons.
 */
public class PolygonIntersect {

	/**
	 * Area in km2 that the polygons of two cities share, on the local scale of City.getCityArea
	 * (longitude scaled by the cosine of the latitude of the first vertex of city a).
	 */
	public static double cityIntersection(City a, City b) {
		Area area = new Area(polygon(a, a));
		area.intersect(new Area(polygon(b, a)));

		//Shoelace algorithm over every closed part of the intersection; holes run the other way round
		double sum = 0, x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		double[] p = new double[6];
		for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(p);
			if (type == PathIterator.SEG_MOVETO) {
				x0 = x1 = p[0];
				y0 = y1 = p[1];
			} else {
				double x2 = type == PathIterator.SEG_CLOSE ? x0 : p[0];
				double y2 = type == PathIterator.SEG_CLOSE ? y0 : p[1];
				sum += (x1 * y2 - y1 * x2) / 2.0;
				x1 = x2;
				y1 = y2;
			}
		}
		return Math.abs(sum) * Math.pow(111.31666666666666, 2);
	}

	//polygon of the city in degrees, relative to the first vertex of the reference city
	static Path2D.Double polygon(City city, City reference) {
		double cos = Math.cos(reference.coordy[0] / 180 * Math.PI);
		Path2D.Double polygon = new Path2D.Double();
		polygon.moveTo((city.coordx[0] - reference.coordx[0]) * cos, city.coordy[0] - reference.coordy[0]);
		for (int i = 1; i < city.numberofpoints; i++)
			polygon.lineTo((city.coordx[i] - reference.coordx[0]) * cos, city.coordy[i] - reference.coordy[0]);
		polygon.closePath();
		return polygon;
	}

}
