public class Cef {
    
    //CEF type: 0 = source data, 1 = simple model
    public int ceftype=1;
    
    //index of the datafile from the list of CEFs
    //if -1, custom CEF is used
    public int cefdataindex=-1;
    
    //index of the spectrum of the CEF
    public int cefspectrumindex=-1;
    
    //emission unit of the CEF
    //-1 = none
    public int emissionunit=-1;
    
    //total emission
    public double totalemission=0;
    
    //diffuse surface reflectance of light
    public double surfacereflectance=0.15;
    
    //fraction of light radiated upwards
    public double upwardfraction=0.15;
    
    //if we want to set total lumen output based on city population,
    //this value holds the number of lumens per 1 habitant
    //default = 750 lumens, typically around 500-1000
    public double totemperhab = 750;
    
    //VIIRS specific:
    
    //number of pixels of the VIIRS image that belong to the city
    public int viirs_pixels_no = 0;
    
    //total and average of pixel values in VIIRS
    public double viirs_pixel_values_total = 0.0;
    public double viirs_pixel_values_average = 0.0;

    //total emission from the city based on VIIRS data
    public double viirs_total_emission = 0.0;
    
    //total lumen output of the city based on VIIRS data
    public double viirs_total_lumens = 0.0;
    
}
