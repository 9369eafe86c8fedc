package pelnoTo;


/**
 * Describes a pocket as a center vector and a radius, plus a mark level of NOMARK, LIGHT or
 * STRONG; the calculator passes holes to Ball.predictCollision for pocketing events.
 */
public class Hole{
    private PhysicalVector point;
	private double radius;
	
  public static final int NOMARK = 0;
	public static final int LIGHT = 1;
	public static final int STRONG = 2;
	private int marked = 0;

  public Hole(double px, double py, double r){
     double[] dvalues = new double[2];

     dvalues[0] = px;
     dvalues[1] = py;
     marked = NOMARK;
     point = new PhysicalVector(dvalues);

     radius = r;
  }

  /**
   * Keeps the given vector object itself, and the mark stays NOMARK from the field initializer.
   */
  public Hole(PhysicalVector p, double r){
     point = p;

     radius = r;
  }

  public PhysicalVector getCenter(){
        return point;
     }


    /**
     * A result below getRadius means the point lies inside the hole.
     */
    public double getDistance(double xPos, double yPos){
        double[] d = new double[2];
        d[0]=xPos;
        d[1]=yPos;
        PhysicalVector p = new PhysicalVector(d);
        return p.subIntern(point).getLength();
    }
     public void setCenter(PhysicalVector p){
        point = p;
     }


     public double getRadius(){
        return radius;
     }

     public void setMark(int markKind){
        marked=markKind;
     }

     public int getMark(){
        return marked;
     }


     public boolean isMarked(int markKind){
        return markKind==marked;
     }


    public String toDataString(){


	 	// Comma-joined center text, radius and mark number.
	 	return point.toString() + ","+radius + "," + marked;
	}


}
