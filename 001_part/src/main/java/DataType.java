/**
 * Kinds of 2D data files read by CitiesArea.read2Ddata, one folder each.
 */
public enum DataType {
	LIGHT, SSA, ASY, HORIZON, CEF, CLOUD, PERCEPTION
}
