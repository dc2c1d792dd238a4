public class City {

    //full names of the city and country
    public String fullcityname = "";
    public String fullcountryname = "";
    
    //short names of the city and country
    public String shortcityname = "";
    public String shortcountryname = "";
    
    //name of the border file
    public String filename = "";
    
    //data: border points
    public int numberofpoints = 0;
    public double coordx[];
    public double coordy[];

    public boolean ischanging = false;

    //borders of the city
    double xmin, xmax, ymin, ymax;

    //lights on/off
    public boolean light = false;

    double population=0;
    
    //city emission function model
    public Cef cef=new Cef();
    
    /**
     * Finds the border (max and min coordinates) of the city.
     */
    public void findBorder() {
        if (coordx!=null) {
            xmin = coordx[0];
            xmax = coordx[0];
            ymin = coordy[0];
            ymax = coordy[0];
            for (int i = 1; i < numberofpoints; i++) {
                if (coordx[i] < xmin) {
                    xmin = coordx[i];
                }
                if (coordx[i] > xmax) {
                    xmax = coordx[i];
                }
                if (coordy[i] < ymin) {
                    ymin = coordy[i];
                }
                if (coordy[i] > ymax) {
                    ymax = coordy[i];
                }
            }
        }
    }

    public void switchLights() {
        if (light == false) {
            light = true;
        } else {
            light = false;
        }

    }

    public boolean islight() {
        return light;
    }
    
    //calculate the area of the city based on the border polygon coordinates
    public double getCityArea(){
        //Shoelace algorithm to compute the area of a simple polygon
        double area=0;
        //compute the signed area
        for(int i=0;i<numberofpoints-1;i++){
            double acoordx = (coordx[i]-coordx[0])*Math.cos(coordy[0]/180*Math.PI);
            double acoordy = coordy[i]-coordy[0];
            double bcoordx = (coordx[i+1]-coordx[0])*Math.cos(coordy[0]/180*Math.PI);
            double bcoordy = coordy[i+1]-coordy[0];
            area=area + (acoordx*bcoordy - acoordy*bcoordx)/2.0;
        }
        //and take its absolute value and multiply it by scaling factor to get area in square kilometers
        double sqkm=Math.abs(area)*Math.pow(111.31666666666666,2);
        return sqkm;
    }

}
