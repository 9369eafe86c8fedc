package pelnoTo;


/**
 * Represents a cushion segment by its start point, a direction vector from start to end, and the
 * end point computed as start plus direction. The calculator uses the line index for cushion hits
 * and codes the two ends as points 2j and 2j+1.
 */
public class Line{
    private PhysicalVector startpoint;
	private PhysicalVector endpoint;
		private PhysicalVector direction;
		private double length;


  /**
   * For example, Line(10,20,30,20) stores direction (20,0), derives the end from start plus
   * direction, and takes length from the direction vector.
   */
  public Line(double px, double py, double px2, double py2){
    double[] dvalues = new double[2];

     dvalues[0] = px;
     dvalues[1] = py;
     startpoint = new PhysicalVector(dvalues);

     dvalues = new double[2];
     dvalues[0] = px2 - px;
     dvalues[1] = py2 - py;
     direction = new PhysicalVector(dvalues);


     length = direction.getLength();

     endpoint = startpoint.add(direction);
  }

  /**
   * @param p Dieser Vektor gibt die Richtung zum Endpunkt der Linie von dem
   *           Startpunkt aus an
   */
  public Line(double px, double py, PhysicalVector p){
    double[] dvalues = new double[2];

     dvalues[0] = px;
     dvalues[1] = py;
     startpoint = new PhysicalVector(dvalues);

     direction = p;


     endpoint= startpoint.add(direction);
  }

  public PhysicalVector getStartPoint(){
        return startpoint;
     }

     public PhysicalVector getEndPoint(){
        return endpoint;
     }


     public PhysicalVector getDirection(){
        return direction;
     }




    public String toDataString(){


	 	// Comma-joined text of the start point, end point and direction.
	 	return startpoint.toString() + ","+endpoint.toString() + "," + direction.toString();
	}
}
