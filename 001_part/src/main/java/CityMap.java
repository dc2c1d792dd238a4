import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * This class generates and handles SkyGlow's graphical map with the potential to zoom and pan.
 */
public class CityMap extends Canvas implements MouseListener, MouseWheelListener, MouseMotionListener {

		public int mousemode;
		public boolean globalview=true, showgrid=true, showcitynames=true, showscale=true;
		boolean wait, hiresolution=false; 
		SkyGlow app;
		int cursorsize=10,sizeY=200,sizeX=400;
		/**
		 * Map coordinates are degrees, with x as longitude and y as latitude. minY is the latitude
		 * at the top edge and maxY the one at the bottom, so minY is the larger value and rangeY
		 * is negative. This is why screen y grows downward without a sign flip in moveTo.
		 */
		double cursorX=0,cursorY=0,rangeX=0,rangeY=0,minX=0,minY=0,maxX=0,maxY=0,originX=0,originY=0;
		Graphics2D g2; 
		CitiesArea ctsarea;
		CityDialog citydlg;
		SkyDialog skydlg;
		double xpos,ypos,citychangingarea,newcityarea,tmpcityarea;
		int clickcount,cityclicked,buttonpressed,wheelturned,citychanging,newcity,tmpcity,split=0,drawstep=0,vertex1,vertex3;
		double p1x,p1y,p2x,p2y,p3x,p3y;
		double pi=4*Math.atan(1); 
		boolean dragging=false;
		double xabs0,yabs0,xpos0,ypos0,minX0,maxX0,minY0,maxY0;
		
	    /**
	     * Constructor method for the CityMap class.
	     *
	     * @param app Reference to the main application instance.
	     * @param ctsarea Reference to the data model containing city information.
	     */
	    CityMap(SkyGlow app, CitiesArea ctsarea) {
	    	this.ctsarea=ctsarea;
	    	this.app=app;
	    	sizeX=ctsarea.xSize;sizeY=ctsarea.ySize;
	     	setSize(sizeX, sizeY);
	     	// The arguments are minX, maxX, maxY, minY. Here rangeX=0.5 and rangeY=-0.25, so
	     	// latitude 48.25 lands on screen row 0 and latitude 48 on row sizeY.
	     	setScale(17, 17.5, 48, 48.25);
	     	setBackground(Color.white);		
	    	addMouseListener(this);
	    	addMouseMotionListener(this);
	    	addMouseWheelListener(this);
	     	}

	//    =============================================== City rename ==========================================================	   
	    
	    /**
	     * Renames a city file.
	     *
	     * @param oldName Old filename of the city file.
	     * @param newName New filename of the city file.
	     */
	    public void city_rename(String oldName, String newName){
		    try {// Note for Linux / OS - style paths still apply on windows
		    	Path source = Paths.get(ctsarea.datapath+"/cities/"+oldName);
		    	// REPLACE_EXISTING overwrites any file that already has the new name, such as an
		    	// earlier .bak. On failure only a message is printed and the caller carries on.
		    	Files.move(source, source.resolveSibling(ctsarea.datapath+"/cities/"+newName), StandardCopyOption.REPLACE_EXISTING);
		    } catch (IOException ioe) {
		  	  System.out.println("Error at renaming " + oldName + " to " + newName); 
		    }
	    }
	
	    /**
	     * Resizes the CityMap based on the current zoom level.
	     */
	    public void resize()
		    {
		    	// The canvas keeps a 2:1 width-to-height ratio, 800 by 400 pixels at zoom 1, which
		    	// matches the 2/cos(latitude) width factor used in setZoom.
		    	sizeX=(int)(ctsarea.zoom*800);sizeY=(int)(ctsarea.zoom*400);
		    	this.setSize(sizeX, sizeY);
		     	cursorsize=(int)(10*ctsarea.zoom);
		    }

	    /**
	     * Paints or repaints the CityMap canvas.
	     *
	     * @param g Graphics object used for painting.
	     */
	    public void paint(Graphics g)
	    {
	     	g2=(Graphics2D) g;
	  		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,     RenderingHints.VALUE_ANTIALIAS_ON);
	     	plot();
	    }
	 
	    /**
	     * Updates the CityMap canvas.
	     *
	     * @param g Graphics object used for painting.
	     */
	    public void update(Graphics g) {
	    	// AWT's default update clears the background before painting. Calling paint directly
	    	// leaves the clearing to plot, which either draws the world image or clears the
	    	// canvas.
	    	paint(g);
	    }

	    /**
	     * Sets the scale of the map based on the given parameters.
	     *
	     * @param ix Minimum X coordinate.
	     * @param ax Maximum X coordinate.
	     * @param ay Maximum Y coordinate.
	     * @param iy Minimum Y coordinate.
	     */
	    public void setScale(double ix,double ax,double ay,double iy)
	    {
	        // Callers pass the top latitude as iy and the bottom one as ay. The world view is
	        // setScale(-180, 180, -90, 90), which gives minY=90 and rangeY=-180.
	        minX=ix;
	        maxX=ax;
		    minY=iy;
		    maxY=ay;
		    rangeX=maxX-minX;
		    rangeY=maxY-minY;
	        // originX and originY are the screen positions of longitude 0 and latitude 0. Example:
	        // minX=17, rangeX=0.5 and sizeX=400 give originX=-13600, far off the canvas.
	        originX=-minX*sizeX/rangeX;
	        originY=-minY*sizeY/rangeY;
	    }

	    /**
	     * Draws a city on the map.
	     *
	     * @param city City object to be drawn.
	     * @param what Mode of drawing: 0 for map, otherwise city names.
	     */
	    public void drawCity(City city,int what)
	    {
	        int v,i;
	        
	        if (what==0) //0 for map
	        {
		        // 7*rangeX/sizeX is the width in degrees of 7 pixels. In the world view, or when a
		        // city's width plus height is below that, the city is drawn as a 5-pixel dot at
		        // its bounding-box centre.
		        if (globalview || ((city.xmax-city.xmin)+(city.ymax-city.ymin)<7*rangeX/sizeX))
		        {
		        	setColor(Color.blue);
		        	if (city.islight()) setColor(Color.orange);
		        	moveTo((city.xmin+city.xmax)/2,(city.ymin+city.ymax)/2);
		        	Ellipse2D.Double c = new Ellipse2D.Double(cursorX-1, cursorY-2, 5, 5);
		        	g2.fill(c);
		        }
		        else
		        {
		        Path2D.Double polygon= new Path2D.Double();
		        setColor(Color.black);
		        polygon.moveTo((city.coordx[0]-minX)*sizeX/rangeX,(city.coordy[0]-minY)*sizeY/rangeY);
		        for (i=1;i<city.numberofpoints;i++)
		        {
		        	polygon.lineTo((city.coordx[i]-minX)*sizeX/rangeX,(city.coordy[i]-minY)*sizeY/rangeY);
		        }
		        polygon.closePath();
		        g2.draw(polygon);
		        
		        setColor(Color.blue);
		        if (city.islight()) setColor(Color.orange);
		        // The city selected for splitting is filled pale pink, overriding the lit and
		        // unlit colours.
		        if (city.ischanging) setColor(new Color(255,220,220));
		        
		        g2.fill(polygon);
		        }
	        }
	        else //city names
	        {
	        	if (showcitynames)
	        	{
			        // Names are anchored at the vertex getVertex returns for the bounding-box
			        // corner (xmax, ymax).
			        v=ctsarea.getVertex(city,city.xmax,city.ymax);
			        moveTo(city.coordx[v], city.coordy[v]);
			        setColor(Color.gray);
			        if (!city.shortcountryname.equals(""))
			        {
			        drawText(city.fullcityname+" ("+city.shortcountryname+")");
			        }
			        else drawText(city.fullcityname);
	        	}
	        }
	    }

	    /**
	     * Draws the X and Y axes on the map.
	     */
	    public void drawAxis()
	    {
	    	g2.draw(new Line2D.Double(originX, 0, originX, sizeY));
	    	g2.draw(new Line2D.Double(0, originY, sizeX, originY));
	    }
	    
	    /**
	     * Draws a scale for the map.
	     */
	    public void drawScale()
	    {
	        setColor(Color.black);
	        
	        double scale,poweroften;
	        int pot;
	        
	        // Taking 10000 km per 90 degrees of latitude, scale is the view height in km, and
	        // poweroften is the largest power of ten not above it. Example: rangeY=-0.25 gives
	        // scale=27.8 km and pot=1, so the bar is 10 km.
	        scale=Math.abs(rangeY)/90*10000;
	        pot=(int)Math.floor(Math.log10(scale));
	        poweroften= Math.pow(10,pot);
	        
	        double Y,X;
	        // The label sits 5% of the view height below the top edge and 8% of the width in from
	        // the right edge.
	        Y=minY-(0.05)*(minY-maxY);
	        X=(maxX-0.08*(maxX-minX));
	        moveTo(X,Y);
	        if (scale>=1) drawText(String.valueOf((int)poweroften)+" km");
	        else	drawText(poweroften+" km");
	        
	        // This converts the bar length to degrees of latitude, then widens it by 1/cos of the
	        // mean latitude to get degrees of longitude. Example: 10 km is 0.09 degrees, which at
	        // latitude 48.125 is about 0.1348 degrees of longitude. The bar runs leftward from
	        // just left of the label.
	        double equlenghtkm=poweroften/10000*90; 
	        double equatorlengthdeg=equlenghtkm/Math.cos(((minY+maxY)/2)/180*pi); 

	        moveTo(X-0.01*(maxX-minX), minY-(0.05)*(minY-maxY));
	        lineTo(X-0.01*(maxX-minX)-equatorlengthdeg, minY-(0.05)*(minY-maxY));
	        
	    }
	    
	    /**
	     * Draws a grid on the map.
	     */
	    public void drawGrid()
	    {
	    	int pot;
	    	double linespace=0.1,yy1,yy2,mantissa,dx,xx1,xx2,y,x;
	    	// The grid aims at about three lines across the view height, with the step rounded to
	    	// 1, 2, 5 or 10. Example: rangeY=-0.25 gives log10(0.0833)=-1.079, so pot=-2 and
	    	// mantissa=0.921, giving a step of 0.1 degrees. The world view gives 50 degrees.
	    	double logspacing=Math.log10(Math.abs(rangeY)/3);
	    	
	    	pot=(int)Math.floor(logspacing); 
	    	mantissa=logspacing-pot;
	    	
	    	if (mantissa<0.15) linespace=1;
	    	if ((mantissa>=0.15) && (mantissa<0.5)) linespace=2;
	    	if ((mantissa>=0.5) && (mantissa<0.85)) linespace=5;
	    	if (mantissa>=0.85) linespace=10;
	    	linespace=linespace*Math.pow(10,pot);
	    	dx=linespace;
	    	// Start values are floored to a multiple of 10^(pot+1), which every step choice
	    	// divides, so lines fall on round values. Latitude lines run from the bottom (maxY) up
	    	// to the top (minY), and the same step dx is used on both axes.
	    	xx1=Math.floor(minX/Math.pow(10,pot+1))*Math.pow(10,pot+1);
	    	yy1=Math.floor(maxY/Math.pow(10,pot+1))*Math.pow(10,pot+1);
	    	g2.setColor(Color.magenta);
	    	for (x=xx1;x<=maxX;x+=dx)
	    	{
	    	moveTo(x, minY);
	    	lineTo(x, maxY);
	    	}
	    	for (y=yy1;y<=minY;y+=dx)
	    	{
	    	moveTo(minX, y);
	    	lineTo(maxX, y);
	    	}
	        g2.setColor(Color.black);
	    	for (x=xx1;x<=maxX;x+=dx)
	    	{
	        xx2=x+dx/10;
	        yy2=maxY;
	    	moveTo(xx2,yy2+dx/20+dx/20);
	    	// Labels are rounded to three decimals; with steps of one degree or more they print as
	    	// integers.
	    	if (dx>=1) drawText(String.valueOf((int)(Math.round(x*1000)/1000.0)));
	    	else drawText(String.valueOf(Math.round(x*1000)/1000.0));
	    	}
        	for (y=yy1;y<=minY;y+=dx)
	    	{
	        xx1=minX;
	    	moveTo(xx1+dx/20+dx/20,y+dx/20);
	    	if (dx>=1) drawText(String.valueOf((int)(Math.round(y*1000)/1000.0)));
	    	else drawText(String.valueOf(Math.round(y*1000)/1000.0));
	    	}
	    }

	    /**
	     * Draws the observer on the map.
	     */
	    public void drawObserver()
	    {
		    setColor(Color.red);
	         moveTo(ctsarea.observer.coordx, ctsarea.observer.coordy);
	          // cursorsize is the crosshair radius in pixels and grows with zoom in resize.
	          Ellipse2D.Double c = new Ellipse2D.Double(cursorX-cursorsize, cursorY-cursorsize, 2*cursorsize, 2*cursorsize);
	          Line2D.Double x= new Line2D.Double(cursorX-cursorsize, cursorY, cursorX+cursorsize, cursorY);
	          Line2D.Double y= new Line2D.Double(cursorX, cursorY-cursorsize, cursorX, cursorY+cursorsize);
	          g2.draw(c);
	          g2.draw(x);
	          g2.draw(y);
	    }
	    
	    /**
	     * Sets the pen position to the specified coordinates on the map.
	     *
	     * @param ix X coordinate in the map's coordinate system.
	     * @param iy Y coordinate in the map's coordinate system.
	     */
	    public void moveTo(double ix,double iy)
	    {
	    	// This is the map-to-screen transform shared by all drawing: screen = (value - min) *
	    	// size / range.
	    	cursorX=(ix-minX)*sizeX/rangeX;cursorY=(iy-minY)*sizeY/rangeY;
	    }
	    
	    /**
	     * Draws a line from the current pen position to the specified coordinates on the map.
	     *
	     * @param ix End X coordinate in the map's coordinate system.
	     * @param iy End Y coordinate in the map's coordinate system.
	     */
	    public void lineTo(double ix,double iy)
	    {
	    	double x1,y1;
	    	x1=(ix-minX)*sizeX/rangeX;y1=(iy-minY)*sizeY/rangeY;
	        g2.draw(new Line2D.Double(cursorX, cursorY, x1, y1));
	        cursorX=x1;
	        cursorY=y1;
	    }

	    /**
	     * Draws a point on the map at the current pen position.
	     */
	    public void drawPoint()
	    {
	    	g2.drawRect((int)cursorX,(int)cursorY,(int)(ctsarea.zoom+1),(int)(ctsarea.zoom+1));
	    }

	    /**
	     * Sets the drawing color.
	     *
	     * @param col Color to be set.
	     */
	    public void setColor(Color col)
	    {
	         g2.setColor(col);
	    }

	   /**
	     * Draws text at the current pen position.
	     *
	     * @param st Text to be drawn.
	     */
	    public void drawText(String st)
	    { 	  
	    	g2.setFont(ctsarea.myFont);
	        g2.drawString(st, (float)cursorX, (float)cursorY);
	    }
	    

	    /**
	     * Draws the dividing line during the city division process.
	     */
	    void drawDividingLine()
    	{
    	  setColor(Color.red);
    	  // The cases fall through on purpose, so each step also draws the points and lines of the
    	  // earlier steps. Step 1 draws nothing here.
    	  switch (drawstep) //each step also draws the points of the previous steps
    	  {
    	      case 4: 
    	    	 moveTo(p3x,p3y);
      	    	 Ellipse2D.Double c3 = new Ellipse2D.Double(cursorX-2, cursorY-2, 5, 5);
      	    	 g2.fill(c3);
      	    	 lineTo(p2x,p2y);
    	      case 3: 
    	    	 moveTo(p2x,p2y);
    	    	 Ellipse2D.Double c2 = new Ellipse2D.Double(cursorX-2, cursorY-2, 5, 5);
    	    	 g2.fill(c2);
    	       	 lineTo(p1x,p1y);    	  
    	      case 2: 
    	       	 moveTo(p1x,p1y);
    	    	 Ellipse2D.Double c = new Ellipse2D.Double(cursorX-2, cursorY-2, 5, 5);
    	    	 g2.fill(c);
    	    	 break;
    	      default: break;
    	  }
    	}
	    
	   /**
	     * Renders the entire map with all its components.
	     */
	    public void plot()
	    {
	    	int i,x1=0,y1=0,dx,dy,srx=1600,sry=400; double z,offsetx=-343.5,offsety=-0.5; 
	    	BufferedImage image=null;
	    	try {
					  // The image is read from disk on every paint. If reading fails, the
					  // exception is ignored and image stays null.
					  if (hiresolution) image = ImageIO.read(new File("world/world_big.gif"));
			 	 else image = ImageIO.read(new File("world/world_medium.gif"));
	    	}
	    	catch (IOException e) {}
			
	    	if (globalview) 
	    	{
				// If drawing the world image took under 100 ms, later paints load the larger
				// image. hiresolution is only ever set to true here.
				Date starttime=new Date();
	    		g2.drawImage(image, (int) (offsetx*ctsarea.zoom),(int) (offsety*ctsarea.zoom), (int) (ctsarea.zoom*srx), (int) (ctsarea.zoom*sry), null);
				Date endtime = new Date();
				double elapsedtime=endtime.getTime()-starttime.getTime();
				if (elapsedtime<100) hiresolution=true; 
	    	}
			else
			{
				// dx and dy are the drawn width and height of the world image for the current
				// view. Dividing by the negative rangeY and then negating gives a positive height.
				dx= (int) (360/rangeX*srx);
				dy=-(int) (180/rangeY*sry);
				x1=(int) (-(minX/180+1)*dx/4+offsetx*dx/srx); 
				y1=(int) (-(-minY/90+1)*dy/2+offsety*dy/sry);
				// The image is drawn only while the view spans more than 60*zoom degrees of
				// longitude, or 20*zoom with the larger image. Narrower views get a cleared
				// background instead.
				z=60*ctsarea.zoom;
				if (hiresolution) z=z/3;
				if (rangeX>z) g2.drawImage(image,(int) (x1*ctsarea.zoom),(int) (y1*ctsarea.zoom),(int) (ctsarea.zoom*dx),(int) (ctsarea.zoom*dy),null);
				else g2.clearRect(0, 0, sizeX, sizeY);
			}
	    	
	    	// A city is drawn when its bounding box overlaps the view; because maxY is the bottom
	    	// latitude, ymax>maxY and ymin<minY test vertical overlap. Polygons are drawn in
	    	// reverse order, the city being split is redrawn on top, and names come last so no
	    	// polygon covers them.
	    	for (i=ctsarea.numberofcities-1;i>=0;i--) if ((ctsarea.mesto[i].xmax>minX)&&(ctsarea.mesto[i].xmin<maxX)&&(ctsarea.mesto[i].ymax>maxY)&&(ctsarea.mesto[i].ymin<minY)) drawCity(ctsarea.mesto[i], 0);
	    	if (drawstep>0) drawCity(ctsarea.mesto[citychanging], 0);
		    for (i=0;i<ctsarea.numberofcities;i++) if ((ctsarea.mesto[i].xmax>minX)&&(ctsarea.mesto[i].xmin<maxX)&&(ctsarea.mesto[i].ymax>maxY)&&(ctsarea.mesto[i].ymin<minY)) drawCity(ctsarea.mesto[i], 1);    
		    drawDividingLine();
	    	if (showgrid) drawGrid();
	    	if (showscale) drawScale();
	    	drawObserver();
	    }
	    
//	    =============================================== Mouse events ==========================================================	    
	   
	    /**
	     * Handles mouse click events.
	     *
	     * @param e MouseEvent object representing the mouse click event.
	     */
	  public void mouseClicked(MouseEvent e) {
	      buttonpressed=e.getButton(); 
		  double x=e.getX(),y=e.getY();
		  int v;
		  clickcount=e.getClickCount();
		  // This is the inverse of the transform in moveTo.
		  xpos=minX+x/sizeX*rangeX;
		  ypos=minY+y/sizeY*rangeY;
		  
		  if ((clickcount==1) && (buttonpressed==1)) //long enough for dbl click distinction
		  {
			  try {
				  // A single left click waits the platform's multi-click interval on the event
				  // thread before acting.
				  Thread.sleep((Integer)Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval"));
			  } catch (InterruptedException e1) {}
		  }
	      
		  if ((clickcount==2) && (buttonpressed==1)) // double click
		  {
				  if (mousemode==1) //set observer
				  {
					  ctsarea.observer.coordx=xpos;
					  ctsarea.observer.coordy=ypos;
				      System.out.println("Observer's position set to "+xpos+", "+ypos); 
					  cityclicked=ctsarea.getCity(xpos, ypos,this);
					  // The first click of this double click has already toggled this city's
					  // lights in the single-click branch below, so toggling again restores them.
					  if (cityclicked>=0) switchCity();
				      repaint();    
					  return;
				  }
				  if (mousemode==3) //on splitting cities up divide city
				  { 	    	    			
					  // Only a double click ends a split, and it uses whatever points have been
					  // collected. Its first click has already passed through the switch below,
					  // which does nothing at drawstep 4.
					  drawstep=0;
					  ctsarea.mesto[citychanging].ischanging=false;
					  splitCity();
					  mousemode=1;
					  return;
				  }
		      }
			  else
			  {
			  	if (mousemode==1) //normal
			  	  { 
					cityclicked=ctsarea.getCity(xpos, ypos,this);
					if (cityclicked>-1) //rather show city dialog
					{
						// A non-left button on a city, or a left click with a count above two,
						// opens the city dialog instead.
						if ((buttonpressed==1) && (clickcount==1))
						{
							switchCity();
							repaint();
							return;
						}
				    	processCityDialog();
				    	return;
				    }
					else
					if ((buttonpressed!=1)) //right click
			    	{ 
						// A right or middle click off any city opens the sky dialog on its first
						// tab, with cityclicked negative.
						processSkyDialog(0);
						return;
			    	}
				  }    	
					
			  	if (mousemode==3) //splitting cities
			  	  {
					if (buttonpressed==1) //left click
					{
					switch(drawstep)
					{
						case 0:		
							   cityclicked=ctsarea.getCity(xpos, ypos, this);
							   if (cityclicked>=0) { 
							   citychanging=cityclicked;
							   ctsarea.mesto[citychanging].ischanging=true;
							   drawstep=1;
					    	   System.out.println("City "+ctsarea.mesto[citychanging].fullcityname+" selected to split/enlarge");   	
							   repaint();
							   }
		      			break;
						case 1:   
							// Step 1 snaps to a vertex of the selected city; the free point of
							// step 2 does not.
							v=ctsarea.getVertex(ctsarea.mesto[citychanging], xpos, ypos);    			
							p1x=ctsarea.mesto[citychanging].coordx[v];
							p1y=ctsarea.mesto[citychanging].coordy[v];
							vertex1=v;
							drawstep=2;
							repaint();
	    					break;
						case 2:
							// A free point inside the same city means a split; a point outside
							// means the outline is enlarged.
							if (ctsarea.getCity(xpos,ypos,this)==citychanging) split=1; else split=0;	
							p2x=xpos;
							p2y=ypos;
							drawstep=3;
							repaint();
							break;
						case 3: 
							v=ctsarea.getVertex(ctsarea.mesto[citychanging], xpos, ypos);
							// The second vertex must differ from the first, so the next index is
							// taken instead.
							if (v==vertex1) v++;
							p3x=ctsarea.mesto[citychanging].coordx[v];
							p3y=ctsarea.mesto[citychanging].coordy[v];
							vertex3=v;
							drawstep=4;
							repaint();
							break;
	    				default: break;
					}
					return;
					}
					// Any other button steps back one stage, and reaching stage 0 leaves split
					// mode and clears the highlight.
					if (drawstep>0) drawstep--; // go a step back
					if (drawstep==0) 
					{
						ctsarea.mesto[citychanging].ischanging=false;
						mousemode=1;
						JOptionPane.showMessageDialog(this,"<HTML>Operation was cancelled.</HTML>");
					    System.out.println("Operation canceled"); 
					}
					repaint();
					return;  	    	    		 
			  	  }	    
			  }	  
	  	}

	  	/**
	  	 * Handles mouse press events.
	  	 *
	  	 * @param e MouseEvent object representing the mouse press event.
	  	 */
	  	public void mousePressed(MouseEvent e) {
	  	  dragging=true; 
		  xabs0=e.getX();
		  yabs0=e.getY();
		  clickcount=e.getClickCount();
		  // The anchor is converted with the view as it was at press time; mouseDragged measures
		  // every offset from this same anchor.
		  xpos0=minX+xabs0/sizeX*rangeX;
		  ypos0=minY+yabs0/sizeY*rangeY;
		  minX0=minX;
		  maxX0=maxX;
	      minY0=minY;
	      maxY0=maxY;
	  	}

	  	/**
	  	 * Handles mouse release events.
	  	 *
	  	 * @param e MouseEvent object representing the mouse release event.
	  	 */
	  	public void mouseReleased(MouseEvent e) {
		  dragging=false;
	    }

	  	/**
	  	 * Handles mouse entered events.
	  	 *
	  	 * @param e MouseEvent object representing the mouse entered event.
	  	 */
	  	public void mouseEntered(MouseEvent e) {
	  	}

	  	/**
	  	 * Handles mouse exited events.
	  	 *
	  	 * @param e MouseEvent object representing the mouse exited event.
	  	 */
	    public void mouseExited(MouseEvent e) {
	  	}

	    /**
	     * Handles mouse moved events.
	     *
	     * @param e MouseEvent object representing the mouse moved event.
	     */
	  	public void mouseMoved(MouseEvent e) {
	  	}

	  	/**
	  	 * Handles mouse dragged events.
	  	 *
	  	 * @param e MouseEvent object representing the mouse dragged event.
	  	 */
	  	public void mouseDragged(MouseEvent e) {
  	  		// Panning is disabled in the world view.
  	  		if (globalview) return;
	   		double x=e.getX(), y=e.getY();
	  		// xpos is computed against the view frozen at press time, not the live one, so the map
	  		// point grabbed at press stays under the cursor. The ranges are unchanged, so panning
	  		// never alters the scale.
	  		xpos=minX0+x/sizeX*rangeX;
	  		ypos=minY0+y/sizeY*rangeY;
	        double dx=xpos-xpos0,dy=ypos-ypos0;
  	        minX=minX0-dx;
  	        maxX=maxX0-dx;
  	        minY=minY0-dy;
  	        maxY=maxY0-dy;
	        repaint();
	    }
	  	
	    /**
	     * Handles mouse wheel rotation events.
	     *
	     * @param e MouseWheelEvent object representing the mouse wheel rotation event.
	     */
    	public void mouseWheelMoved(MouseWheelEvent e) {
  	    	wheelturned=1;
    	    int notches=e.getWheelRotation();
      	    double x=e.getX(), y=e.getY();
    	    xpos=minX+x/sizeX*rangeX;
    	    ypos=minY+y/sizeY*rangeY;
  	    	// Negative rotation, away from the user, zooms in.
  	    	if (notches<0) {
    	    	buttonpressed=1; //zoom+
    	    }
    	    else
    	    {
      	    	buttonpressed=2; //zoom-
    	    }
    	    setZoom();	
    	    // The flag only selects the finer wheel step and the cursor-anchored zoom inside
    	    // setZoom.
    	    wheelturned=0;
    	 }
  	    
  	    /**
  	     * Sets the zoom level of the map based on the current state.
  	     */
  	    void setZoom()
	  	    { 
	  	  		double rang;
	    		// rang is twice the zoom factor, because the new half-height is the old full
	    		// height divided by rang. Click steps are 10^(1/4), about 1.778, and wheel steps
	    		// are 10^(1/8), about 1.334. Leaving the world view takes the height from 180
	    		// degrees to 80.
	    		if (buttonpressed==1) //zoom in
	    		    { if (globalview) rang=4.5; //first zoom
	    		      else
	  	  			    if (wheelturned==1) rang=2*Math.sqrt(Math.sqrt(Math.sqrt(10))); else rang=2*Math.sqrt(Math.sqrt(10)); //further zoom
	    		    }
	    		else //zoom out
	      			    if (wheelturned==1) rang=2/Math.sqrt(Math.sqrt(Math.sqrt(10))); else rang=2/Math.sqrt(Math.sqrt(10));
	    		
	    		    double X_=0,Y_=0;
	  	    		
	  	    		globalview=false; //set local view as default
	  	    		
		    		if (wheelturned==1) 
		    		{
		    		// Wheel zoom moves the centre toward the cursor by the same ratio, 2/rang, by
		    		// which the view shrinks, so the point under the cursor stays nearly fixed.
		    		// The factor 0.98 pulls the centre slightly further toward it.
		    		X_=xpos+(((maxX+minX)/2)-xpos)/rang*2*0.98; 
		    		Y_=ypos+(((maxY+minY)/2)-ypos)/rang*2*0.98;
		    		// The half-width is 2/cos(latitude) times the half-height. On the 2:1 canvas a
		    		// kilometre therefore spans about the same number of pixels in both directions
		    		// at the cursor's latitude.
		    		setScale( X_-2/Math.cos(ypos/180*pi)*(minY-maxY)/rang, X_+2/Math.cos(ypos/180*pi)*(minY-maxY)/rang, Y_+(maxY-minY)/rang,  Y_-(maxY-minY)/rang);	  	    		
		    		}
		    		else {
		    		setScale(xpos-2/Math.cos(ypos/180*pi)*(minY-maxY)/rang, xpos+2/Math.cos(ypos/180*pi)*(minY-maxY)/rang, ypos+(maxY-minY)/rang,  ypos-(maxY-minY)/rang);
		    		}
	  	    		
	  	    	    // Once the view is 90 degrees tall or more, it snaps back to the whole world.
	  	    	    if (minY-maxY>=90)
	  	    		{
	  	    		//globalview
	  	    		setScale(-180, 180, -90, 90); globalview=true; 
	  	    		}
		          	repaint();
	    	    }
  	            	      
	    /**
	     * Switches the state of the current city.
	     */
	    void switchCity()
	    {	
    	    ctsarea.mesto[cityclicked].switchLights();
	    	System.out.print("City "+ctsarea.mesto[cityclicked].fullcityname+" switched "); 
	    	if (ctsarea.mesto[cityclicked].islight()) System.out.println("on"); else System.out.println("off"); 
	    }
	  
	    /**
	     * Processes city-related actions using a dialog.
	     */
	    void processCityDialog()
	    	{
		    	citydlg=new CityDialog(ctsarea,cityclicked);	
		    	citydlg.setLocationRelativeTo(this);
		    	citydlg.setVisible(true);
		    	citydlg.dispose();
	    	}

	    /**
	     * Processes sky-related actions using a dialog.
	     *
	     * @param tabbedPaneIndex Index of the tabbed pane in the sky dialog.
	     */
	    void processSkyDialog(int tabbedPaneIndex)
    	{
	    	skydlg=new SkyDialog(ctsarea,cityclicked);
	    	skydlg.setLocationRelativeTo(this);
	    	skydlg.tabbedPane.setSelectedIndex(tabbedPaneIndex);
	    	skydlg.setVisible(true);
	    	skydlg.dispose();
	    	}	
	//    =============================================== City/Map split ==========================================================	   
		  
	    /**
	     * Splits a city into two parts or enlarges an existing city based on user interaction.
	     */
	    void splitCity()
	    	{	  
            int i,rpoints;
            // This is the area before the change, used as the denominator when population and
            // emission are scaled.
            tmpcityarea=cityArea(citychanging);
            
            if (vertex3<vertex1) 
            { int tmp=vertex1; vertex1=vertex3; vertex3=tmp; } 
            //in order for the iteration to be positive. Important!
            
			city_rename(ctsarea.mesto[citychanging].filename, ctsarea.mesto[citychanging].filename+".bak");  // make a backup of the original map 
			System.out.println("City "+ctsarea.mesto[citychanging].filename+" backed-up to "+ctsarea.mesto[citychanging].filename+".bak");
			
	    	if (split==1) //division of polygon into two new polygons: A & B
	    		{
	    		
	    		// The new record is appended at the end of the list. With split==1, copyCity names
	    		// the original "-1"/"_1.xml" and the copy "-2"/"_2.xml".
	    		newcity=ctsarea.numberofcities;
	    		ctsarea.numberofcities++;
				ctsarea.mesto=Arrays.copyOf(ctsarea.mesto,ctsarea.numberofcities);
				copyCity(newcity,citychanging); //get everything from original city
	    		
			    //first generate A
				
				ctsarea.mesto[citychanging].coordx=Arrays.copyOf(ctsarea.mesto[citychanging].coordx,ctsarea.mesto[citychanging].numberofpoints+2); // +2 comes from that first & last point is equal
				ctsarea.mesto[citychanging].coordy=Arrays.copyOf(ctsarea.mesto[citychanging].coordy,ctsarea.mesto[citychanging].numberofpoints+2);

				// Piece A keeps vertices vertex1..vertex3, then the free point, then vertex1 again
				// to close it. Example: the closed outline [0,1,2,3,4,0] with vertex1=1 and
				// vertex3=3 gives A=[1,2,3,P,1], which is 5 points.
				for (i=ctsarea.mesto[citychanging].numberofpoints;i>vertex3+1;i--) //make a hole
	    		{
	    			ctsarea.mesto[citychanging].coordx[i]=ctsarea.mesto[citychanging].coordx[i-1];
	    			ctsarea.mesto[citychanging].coordy[i]=ctsarea.mesto[citychanging].coordy[i-1];
	    		}
				
	    		ctsarea.mesto[citychanging].coordx[vertex3+1]=p2x;
	    		ctsarea.mesto[citychanging].coordy[vertex3+1]=p2y;
	    		ctsarea.mesto[citychanging].numberofpoints=(vertex3-vertex1)+2;

	    		for (i=0;i<ctsarea.mesto[citychanging].numberofpoints;i++)
	    		{
	    			ctsarea.mesto[citychanging].coordx[i]=ctsarea.mesto[citychanging].coordx[i+vertex1];
	    			ctsarea.mesto[citychanging].coordy[i]=ctsarea.mesto[citychanging].coordy[i+vertex1];
	    		}
	    			ctsarea.mesto[citychanging].coordx[ctsarea.mesto[citychanging].numberofpoints]=ctsarea.mesto[citychanging].coordx[0]; //put back first point into to get closed polygon
	    			ctsarea.mesto[citychanging].coordy[ctsarea.mesto[citychanging].numberofpoints]=ctsarea.mesto[citychanging].coordy[0];
					ctsarea.mesto[citychanging].numberofpoints++; // first point on list
	    		
					//then generate B
	    		
	    		ctsarea.mesto[newcity].coordx=Arrays.copyOf(ctsarea.mesto[newcity].coordx,ctsarea.mesto[newcity].numberofpoints+2); // +2 comes from that first & last point is equal
	    		ctsarea.mesto[newcity].coordy=Arrays.copyOf(ctsarea.mesto[newcity].coordy,ctsarea.mesto[newcity].numberofpoints+2);

				// Piece B keeps vertices 0..vertex1, then the free point, then vertex3 to the end,
				// giving numberofpoints-(vertex3-vertex1-2) points. The same example gives
				// B=[0,1,P,3,4,0], 6 points, so both pieces share the cut vertex1-P-vertex3.
				for (i=ctsarea.mesto[newcity].numberofpoints;i>vertex3;i--) //make a hole
	    		{
	    			ctsarea.mesto[newcity].coordx[i]=ctsarea.mesto[newcity].coordx[i-1];
	    			ctsarea.mesto[newcity].coordy[i]=ctsarea.mesto[newcity].coordy[i-1];
	    		}

	    		ctsarea.mesto[newcity].coordx[vertex3]=p2x;
	    		ctsarea.mesto[newcity].coordy[vertex3]=p2y;
	    		for (i=0;i<ctsarea.mesto[newcity].numberofpoints-vertex3+1;i++)
	    		{
	    			ctsarea.mesto[newcity].coordx[i+vertex1+1]=ctsarea.mesto[newcity].coordx[i+vertex3];
	    			ctsarea.mesto[newcity].coordy[i+vertex1+1]=ctsarea.mesto[newcity].coordy[i+vertex3];
	    		}
	    		rpoints=ctsarea.mesto[newcity].numberofpoints-(vertex3-vertex1-2); //only the remaining points	    		
	    		ctsarea.mesto[newcity].numberofpoints=rpoints;
	    		
				ctsarea.mesto[newcity].findBorder();
				ctsarea.mesto[citychanging].findBorder();
	    		
				citychangingarea=cityArea(citychanging);
				newcityarea=cityArea(newcity);	    		
				
				if (ctsarea.mesto[citychanging].population>0) //if there is data in the field & city had data
				{
					// Population and emission are split in proportion to area, and only when they
					// are positive. Population is truncated to a whole number, while emission is
					// not.
					ctsarea.mesto[citychanging].population*=citychangingarea/tmpcityarea; //scale population by area ratio
	      			ctsarea.mesto[citychanging].population=(int) ctsarea.mesto[citychanging].population;
				}
				if (ctsarea.mesto[citychanging].cef.totalemission>0) //if there is data in the field & city had data
				{
					ctsarea.mesto[citychanging].cef.totalemission*=citychangingarea/tmpcityarea; //scale emission by area ratio
				}
				if (ctsarea.mesto[newcity].population>0) //if there is data in the field & city had data
				{
					ctsarea.mesto[newcity].population*=newcityarea/tmpcityarea; //scale population by area ratio
	      			ctsarea.mesto[newcity].population=(int) ctsarea.mesto[newcity].population;
				}
				if (ctsarea.mesto[newcity].cef.totalemission>0) //if there is data in the field & city had data
				{
					ctsarea.mesto[newcity].cef.totalemission*=newcityarea/tmpcityarea; //scale emission by area ratio
				}
				System.out.println("City ("+String.format("%.1f", tmpcityarea)+" km2) split successfully into parts "+ctsarea.mesto[citychanging].fullcityname+" ("+String.format("%.1f", citychangingarea)+" km2) and "+ctsarea.mesto[newcity].fullcityname+" ("+String.format("%.1f", newcityarea)+" km2)");

				writeCity(citychanging);
				writeCity(newcity);
					   //move the new city right behind the original one in the list (split=0 so that copying keeps the names)
	    		if (split==1) 
	    			{
	        			// split is set to 0 around the shift so that copyCity does not add the
	        			// suffixes again. Each shifted entry is rebuilt by copyCity and keeps only
	        			// the fields copyCity assigns. With N cities after the split, the new city
	        			// moves from index N-1 to citychanging+1, and the cities after it move up
	        			// by one.
	        			ctsarea.numberofcities++;
	    				ctsarea.mesto=Arrays.copyOf(ctsarea.mesto,ctsarea.numberofcities);
	    				ctsarea.mesto[ctsarea.numberofcities-1]= new City();
	    				split=0;
	    				for (i=ctsarea.numberofcities-2;i>citychanging;i--) copyCity(i+1,i);
	    				copyCity(citychanging+1, ctsarea.numberofcities-1);
	    				ctsarea.numberofcities--; 
	    				split=1;
	    			}

		    	if (split==1) //refresh the city list in the combo box
		    	{
					// The combo box is rebuilt so that its order matches the shifted city list.
					app.combobox1.removeAllItems();
					for (i=0;i<ctsarea.numberofcities;i++) 
					{
						if (!ctsarea.mesto[i].shortcountryname.equals("")) app.combobox1.addItem(ctsarea.mesto[i].fullcityname+" ("+ctsarea.mesto[i].shortcountryname+")");
			            else app.combobox1.addItem(ctsarea.mesto[i].fullcityname); 
					}
		    	}
	    		}

	    	if (split==0) //enlarge the area of the city (due to changed city borders)
	    		{		
		    	    ctsarea.mesto[citychanging].coordx=Arrays.copyOf(ctsarea.mesto[citychanging].coordx,ctsarea.mesto[citychanging].numberofpoints+2); // +2 comes from that first & last point is equal
		    		ctsarea.mesto[citychanging].coordy=Arrays.copyOf(ctsarea.mesto[citychanging].coordy,ctsarea.mesto[citychanging].numberofpoints+2);
			
		    		newcity=ctsarea.numberofcities;
		    		ctsarea.numberofcities++;
					ctsarea.mesto=Arrays.copyOf(ctsarea.mesto,ctsarea.numberofcities);
					copyCity(newcity,citychanging); //get everything from original city
					// As in the split, B is built in the temporary record and A in the original.
					// With the free point outside the city, one of the two outlines is the old one
					// plus the bulge.
					ctsarea.mesto[newcity].coordx=Arrays.copyOf(ctsarea.mesto[newcity].coordx,ctsarea.mesto[newcity].numberofpoints+1); 
		    		ctsarea.mesto[newcity].coordy=Arrays.copyOf(ctsarea.mesto[newcity].coordy,ctsarea.mesto[newcity].numberofpoints+1); 
		    	
		    		//delta area (bulge)
	
					for (i=ctsarea.mesto[newcity].numberofpoints;i>vertex3;i--) //make a hole
		    		{
		    			ctsarea.mesto[newcity].coordx[i]=ctsarea.mesto[newcity].coordx[i-1];
		    			ctsarea.mesto[newcity].coordy[i]=ctsarea.mesto[newcity].coordy[i-1];
		    		}
	
		    		ctsarea.mesto[newcity].coordx[vertex3]=p2x;
		    		ctsarea.mesto[newcity].coordy[vertex3]=p2y;
	
		    		for (i=0;i<ctsarea.mesto[newcity].numberofpoints-vertex3+1;i++)
		    		{
			    		ctsarea.mesto[newcity].coordx[i+vertex1+1]=ctsarea.mesto[newcity].coordx[i+vertex3];
			    		ctsarea.mesto[newcity].coordy[i+vertex1+1]=ctsarea.mesto[newcity].coordy[i+vertex3];
		    		}
		    		rpoints=ctsarea.mesto[newcity].numberofpoints-(vertex3-vertex1-2); //only the remaining points	    		
		    		ctsarea.mesto[newcity].numberofpoints=rpoints;
		    		
					//outer area (estate)
	
					for (i=ctsarea.mesto[citychanging].numberofpoints;i>vertex3+1;i--) //make a hole
		    		{
		    			ctsarea.mesto[citychanging].coordx[i]=ctsarea.mesto[citychanging].coordx[i-1];
		    			ctsarea.mesto[citychanging].coordy[i]=ctsarea.mesto[citychanging].coordy[i-1];
		    		}
	
		    		ctsarea.mesto[citychanging].coordx[vertex3+1]=p2x;
		    		ctsarea.mesto[citychanging].coordy[vertex3+1]=p2y;
	
		    		for (i=0;i<=ctsarea.mesto[citychanging].numberofpoints-vertex1;i++)
		    		{
			    		ctsarea.mesto[citychanging].coordx[i]=ctsarea.mesto[citychanging].coordx[i+vertex1];
			    		ctsarea.mesto[citychanging].coordy[i]=ctsarea.mesto[citychanging].coordy[i+vertex1];
		    		}
		    	    ctsarea.mesto[citychanging].numberofpoints=vertex3-vertex1+2; //needs +2
		    		
					ctsarea.mesto[citychanging].coordx[ctsarea.mesto[citychanging].numberofpoints]=ctsarea.mesto[citychanging].coordx[0]; //put back first point into to get closed polygon
					ctsarea.mesto[citychanging].coordy[ctsarea.mesto[citychanging].numberofpoints]=ctsarea.mesto[citychanging].coordy[0];
					ctsarea.mesto[citychanging].numberofpoints++;
		    		
					//check which polygon is smaller...
					ctsarea.mesto[citychanging].findBorder();
					ctsarea.mesto[newcity].findBorder();
					
					citychangingarea=cityArea(citychanging);
					newcityarea=cityArea(newcity);

					if (newcityarea>citychangingarea)
					{
						// This copies the reference, so both slots hold the same City object.
						// After the decrement below, the temporary slot lies past numberofcities
						// and the array keeps it as an unused entry.
						ctsarea.mesto[citychanging]=ctsarea.mesto[newcity]; //the bigger polygon takes over      
						citychangingarea=newcityarea;
					}
					
					ctsarea.numberofcities--; //take back the new city record
		    		
					if (ctsarea.mesto[citychanging].population>0) //if there is data in the field
					{
						ctsarea.mesto[citychanging].population*=citychangingarea/tmpcityarea; //scale population by area ratio
		      			ctsarea.mesto[citychanging].population=(int) ctsarea.mesto[citychanging].population;
					}
					if (ctsarea.mesto[newcity].cef.totalemission>0) //if there is data in the field & city had data
					{
						ctsarea.mesto[citychanging].cef.totalemission*=citychangingarea/tmpcityarea; //scale emission by area ratio
					}
					writeCity(citychanging);
					System.out.println("City "+ctsarea.mesto[citychanging].fullcityname+" ("+String.format("%.1f", tmpcityarea)+" km2) enlarged succesfully to ("+String.format("%.1f", citychangingarea)+" km2)");
		    } //enlarging the city
	    	repaint();
	    }

	    /**
	     * Writes the city information to a file.
	     *
	     * @param citychanging Index of the city to be written.
	     */
	    void writeCity(int citychanging)
	    {
	    	try {
		    	ctsarea.mesto[citychanging].filename=ctsarea.mesto[citychanging].filename.replaceAll(".xml", "_new.xml"); //to avoid over-write
		    	
		        BufferedWriter writer = new BufferedWriter(new FileWriter(ctsarea.datapath + "/cities/" + ctsarea.mesto[citychanging].filename));
		    	
		        writer.write("<city>");										writer.newLine();
				writer.write("<country> " + ctsarea.mesto[citychanging].fullcountryname + " </country>"); 		writer.newLine();
				writer.write("<shortCountry> " + ctsarea.mesto[citychanging].shortcountryname + " </shortCountry>")  ;writer.newLine();
				writer.write("<name> " + ctsarea.mesto[citychanging].fullcityname + " </name>"); 				writer.newLine();
				writer.write("<shortName> " + ctsarea.mesto[citychanging].shortcityname + " </shortName>"); 		writer.newLine();
				writer.write("<population> " + ctsarea.mesto[citychanging].population + " </population>");			writer.newLine();
				writer.write("# CEF 1  ... light_source_type: cosine[0], Garstang[1], data input [2] (see next row)");writer.newLine();
				writer.write("# CEFname nofile.cef"); 															writer.newLine();
				writer.write("<reflection> " + ctsarea.mesto[citychanging].cef.surfacereflectance + " </reflection>  #fraction of the light that is isotropically reflected from the ground [-]");writer.newLine();
				writer.write("<uplight> " + ctsarea.mesto[citychanging].cef.upwardfraction + " </uplight>   #fraction of the light radiated directly into the upward hemisphere [-]");writer.newLine();
				writer.write("<totalPower> " + ctsarea.mesto[citychanging].cef.totalemission + " </totalPower>  #radiative flux generated by the light source (given in lm or W - see fluxID item), 0 = should be based on the population");writer.newLine();
				// A negative emission unit is written as 1, lumens.
				writer.write("<radiativeCharacteristics> " + (ctsarea.mesto[citychanging].cef.emissionunit<0?1:ctsarea.mesto[citychanging].cef.emissionunit) + " </radiativeCharacteristics>  #radiative ability of the light source is given in: [0] watts, [1] lumens");writer.newLine();
	        	if (ctsarea.mesto[citychanging].cef.cefspectrumindex>=0) //this city has custom spectrum (default spectrum ids are negative here!)
	        	{
		        	writer.write("<spectrum>"); writer.newLine();
					writer.write("  <file> ..\\lights\\"+ctsarea.spectrum[ctsarea.mesto[citychanging].cef.cefspectrumindex].filename+" </file>");writer.newLine();
					writer.write("</spectrum>"); writer.newLine();
	        	}
				writer.write("<polygon>");           		writer.newLine();
		      	// Every stored point is written, including the closing copy of the first vertex.
		      	for (int p=0;p<ctsarea.mesto[citychanging].numberofpoints;p++) {
				writer.write("  <vertex> <latitude> " + ctsarea.mesto[citychanging].coordy[p] + " </latitude> <longitude> " + ctsarea.mesto[citychanging].coordx[p] + " </longitude> </vertex> ");writer.newLine();
		       	}
				writer.write("</polygon>"); 			writer.newLine();
				writer.write("</city>");				writer.newLine();

		        writer.close();
		        System.out.println("City file "+ctsarea.mesto[citychanging].filename+" written successfully");
            } catch (Exception e) { e.printStackTrace(); }	    
	    }
	    
	    /**
	     * Copies properties from one city object to another.
	     *
	     * @param newcity The index of the new city to copy properties to.
	     * @param citychanging The index of the city from which properties are copied.
	     */
	    void copyCity(int newcity, int citychanging)
		{	
			// The copy gets fresh coordinate arrays sized exactly numberofpoints, so callers
			// enlarge them with Arrays.copyOf before inserting a point. With split==1 the source
			// city is renamed as well, not only the copy.
			ctsarea.mesto[newcity]= new City();
			
			ctsarea.mesto[newcity].fullcityname=ctsarea.mesto[citychanging].fullcityname; if (split==1) ctsarea.mesto[newcity].fullcityname+="-2";
			ctsarea.mesto[newcity].shortcityname=ctsarea.mesto[citychanging].shortcityname; if (split==1) ctsarea.mesto[newcity].shortcityname+="-2";
			ctsarea.mesto[newcity].filename=ctsarea.mesto[citychanging].filename; if (split==1) ctsarea.mesto[newcity].filename=ctsarea.mesto[newcity].filename.replace(".xml", "_2.xml");
			ctsarea.mesto[newcity].fullcountryname=ctsarea.mesto[citychanging].fullcountryname;
			ctsarea.mesto[newcity].shortcountryname=ctsarea.mesto[citychanging].shortcountryname;
			ctsarea.mesto[newcity].numberofpoints=ctsarea.mesto[citychanging].numberofpoints;
			ctsarea.mesto[newcity].ischanging=ctsarea.mesto[citychanging].ischanging;
			ctsarea.mesto[newcity].xmin=ctsarea.mesto[citychanging].xmin;
			ctsarea.mesto[newcity].xmax=ctsarea.mesto[citychanging].xmax;
			ctsarea.mesto[newcity].ymin=ctsarea.mesto[citychanging].ymin;
			ctsarea.mesto[newcity].ymax=ctsarea.mesto[citychanging].ymax;
			ctsarea.mesto[newcity].light=ctsarea.mesto[citychanging].light;
			ctsarea.mesto[newcity].population=ctsarea.mesto[citychanging].population;
			ctsarea.mesto[newcity].coordx=new double[ctsarea.mesto[newcity].numberofpoints];
	    	ctsarea.mesto[newcity].coordy=new double[ctsarea.mesto[newcity].numberofpoints];

			for (int p=0;p<ctsarea.mesto[newcity].numberofpoints;p++) { //copy borders
				ctsarea.mesto[newcity].coordx[p]=ctsarea.mesto[citychanging].coordx[p];
	    	    ctsarea.mesto[newcity].coordy[p]=ctsarea.mesto[citychanging].coordy[p];
	    	}
			
			ctsarea.mesto[newcity].cef.ceftype=ctsarea.mesto[citychanging].cef.ceftype;
			ctsarea.mesto[newcity].cef.cefdataindex=ctsarea.mesto[citychanging].cef.cefdataindex;
			ctsarea.mesto[newcity].cef.cefspectrumindex=ctsarea.mesto[citychanging].cef.cefspectrumindex;
			ctsarea.mesto[newcity].cef.emissionunit=ctsarea.mesto[citychanging].cef.emissionunit;
			ctsarea.mesto[newcity].cef.totalemission=ctsarea.mesto[citychanging].cef.totalemission;
			ctsarea.mesto[newcity].cef.surfacereflectance=ctsarea.mesto[citychanging].cef.surfacereflectance;
			ctsarea.mesto[newcity].cef.upwardfraction=ctsarea.mesto[citychanging].cef.upwardfraction;
			ctsarea.mesto[newcity].cef.totemperhab=ctsarea.mesto[citychanging].cef.totemperhab;	
				
			if (split==1) ctsarea.mesto[citychanging].fullcityname+="-1"; 
			if (split==1) ctsarea.mesto[citychanging].shortcityname+="-1";
			if (split==1) ctsarea.mesto[citychanging].filename=ctsarea.mesto[citychanging].filename.replace(".xml", "_1.xml");
	}
	    
	    /**
	     * Calculates the area of a city polygon based on its coordinates.
	     *
	     * @param citychanging The index of the city to calculate the area for.
	     * @return The calculated area of the city polygon in km2.
	     */
	    double cityArea(int citychanging)
	    {
	    	double sum=0,x1,x2,y1,y2;
	    	int k;
	    	// This is the shoelace formula on a flat projection centred at the first vertex, with
	    	// longitudes shrunk by the cosine of that vertex's latitude. It walks numberofpoints-1
	    	// edges and relies on the last point repeating the first. Math.abs makes the result
	    	// independent of winding direction.
	    	for (k=0;k<ctsarea.mesto[citychanging].numberofpoints-1;k++)
	    	{
	    	x1=(ctsarea.mesto[citychanging].coordx[k]-ctsarea.mesto[citychanging].coordx[0])*Math.cos(ctsarea.mesto[citychanging].coordy[0]/180*pi);
	    	y1=(ctsarea.mesto[citychanging].coordy[k]-ctsarea.mesto[citychanging].coordy[0]);
	    	x2=(ctsarea.mesto[citychanging].coordx[k+1]-ctsarea.mesto[citychanging].coordx[0])*Math.cos(ctsarea.mesto[citychanging].coordy[0]/180*pi);
	    	y2=(ctsarea.mesto[citychanging].coordy[k+1]-ctsarea.mesto[citychanging].coordy[0]);
	    	sum+=(x1*y2-y1*x2)/2; 
	    	}
	    	// 111.3167 km per degree, squared, turns square degrees into km2. Example: a 0.1 by
	    	// 0.1 degree square at latitude 60 is 0.005 square degrees, about 62 km2.
	    	return (Math.abs(sum)*Math.pow(111.31666666666666,2));
	    }
}
