/*
 * Simulates a billiard shot as a chain of discrete events. predictNextEvent finds the earliest
 * movement change, end-point hit, cushion hit, pocketing or ball-to-ball collision across the
 * balls, lines and holes arrays, and stores its type and object indices in shared fields.
 * movePositionsUntil then advances all balls to that time, and one of the effect methods applies
 * the event. calculate and preCalculationExecuteShot repeat this until no ball moves, recording
 * each event as a double[] followed by clones of the affected balls, while calculatePreview stops
 * early to build an aim path. The recorded list can be turned into a separator-joined string of
 * events and final positions.
 */
package pelnoTo;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class BillardTableDataCalculator implements BillardConstants{

     /**
      * Live balls that the simulation moves; their array indices are the object numbers stored
      * with events, and null entries are skipped by every loop.
      */
     private Ball[] balls;
     private Line[] lines;
     private Hole[] holes;
     /**
      * After saveSituation this holds the original Ball objects; the two arrays are swapped, not
      * copied.
      */
     private Ball[] savedBalls;
     private double ballSizeDbl = 9.5;

	 private double maxQueueValue = 100d;
	 private final double bandenLaenge = 660d;
	 /**
	  * Samples for interpolate, evenly spaced over the fraction 0..1 of the queue value; 11
	  * entries give a step of 0.1.
	  */
	 private double[] powerInterpolator1 = {0, 0.07, 0.17, 0.3, 0.45, 0.65, 0.95, 1.3, 1.7, 2.2, 2.8};

	 /**
	  * Table for getPreviewPower2: 21 entries give a step of 0.05, and the first 15 samples are 0,
	  * so fractions up to 0.7 interpolate to 0.
	  */
	 private double[] powerInterpolator2 =
	 {   0,     0,     0,     0,     0,     0,     0,     0,
           0,     0,     0,     0,     0,     0,     0, 0.03, 0.06125, 0.125, 0.25, 0.5, 1};

	 /**
	  * Factor handed to every ball-to-ball collide call.
	  */
	 private double constMATERIAL = 0.7;
	 private PhysicalVector queuePoint = null;
	 private PhysicalVector queueDirection = null;
	 private double queueDistanceFromBall = 0d;
	 /**
	  * Limits checked in the loop condition of calculatePreview.
	  */
	 private int maxBanden = 50;
	 private int maxBalls = 5;

	 /**
	  * Result of the last predictNextEvent call, read by both effect methods and by callers
	  * through the getters; each prediction overwrites it.
	  */
	 private int eventType;
	 private int object1;
	 private int object2;

	 /**
	  * Scratch output of whichever predictor ran last; predictNextEvent copies it into
	  * object1/object2 right after that predictor wins, before the next one can overwrite it.
	  */
	 private int local_object1;
	 private int local_object2;

     /**
      * calculateEventEffects repaints cnt on every hole event and calls ballHolder when adding is
      * requested, so both must be set before such an event is applied on that path.
      */
     private BallHolderInterface ballHolder;
     private Repaintable cnt;
     
     private double ballRollingFriction;     
     private double ballSlidingFriction;

    public BillardTableDataCalculator(){




}

     /**
    * Ruft die Methode zum Parsen aus der Klasse Double auf. Dadurch kann mit Schnittstellen-Aenderungen zentral umgegangen werden.
    *
    * @param  value       String der zu parsende String
    * @return             double   das geparste double
    */
    public static double parseDouble(String value){
      // Like Double.valueOf, this throws NumberFormatException for non-numeric text and
      // NullPointerException for null.
      return Double.valueOf(value).doubleValue();
    }





public double getBallSizeDbl(){
return ballSizeDbl;
}


public void setBallSizeDbl(double size){
ballSizeDbl=size;
}

public Ball[] getBalls(){
return balls;
}

/**
 * Keeps the given array itself, then pushes the current rolling and sliding friction into every
 * non-null ball.
 */
public void setBalls(Ball[] b){
balls = b;

updateFrinction();
}


public Ball[] getSavedBalls(){
return savedBalls;
}




public Line[] getLines(){
return lines;
}

public void setLines(Line[] lines){
this.lines=lines;
}


public Hole[] getHoles(){
return holes;
}

public void setHoles(Hole[] holes){
this.holes = holes;
}



     /**
      * Runs a full shot for ball nr. The start position and an unscaled copy of the direction
      * become the queue data, then the ball gets speed power and starts sliding. Only after that
      * does saveSituation put clones in play, so the saved originals carry the initial speed. No
      * restore follows: balls end in the final state and savedBalls keep the start.
      */
     public void calculate(int nr, double power, PhysicalVector direction,
                         Vector v_speicher, boolean couldAddABall){



        setQueuePoint(getBalls()[nr].getPosition().getClone());
        setQueueDirection(direction.getClone());

	    // Called on the caller's own direction object, not a copy, so the caller sees whatever
	    // this call changes.
	    direction.normToLengthIntern(power);
	    getBalls()[nr].setSpeed(power, 0.0, direction.getClone());
	    getBalls()[nr].startWith(Ball.SLIDING);

	    saveSituation();

		v_speicher.removeAllElements();

		logOutput();

	    while (stillMoving()){
	        // Record layout is time, type, object1, object2. Adding 0.1 keeps a later (int) cast
	        // on the stored integer even if the double comes out slightly low, e.g. BALL2LINE
	        // stored as 2.1 casts back to 2.
	        double[] temp_next = new double[4];

	        temp_next[0] = predictNextEvent();
			temp_next[1] = getEventType() + 0.1;
			temp_next[2] = getObject1() + 0.1;
			temp_next[3] = getObject2() + 0.1;


			v_speicher.addElement(temp_next);

			movePositionsUntil(temp_next[0]);

			// Appends clones of the affected balls right after the record, so v_speicher
			// interleaves double[] records and Ball objects.
			calculateEventEffectsPrecalculation(v_speicher);

			logOutput();

	    }
		logOutput();

}


     /**
      * Builds the aim path of ball nr as double[] positions, starting at its current spot, and
      * works on the live balls without saving or restoring them. It ends when nothing moves, when
      * the limits are passed, or after the first event that is not a change to a nonzero movement
      * type. It returns true only when a movement change ended it.
      */
     public boolean calculatePreview(int nr, double power, double powerAfterBallHit,
                                     PhysicalVector direction,
                                     Vector strich_speicher, boolean couldAddABall){


         int anz_bande=0;
         int anz_balls=0;

          boolean arrow_needed = false;


		 strich_speicher.removeAllElements();
	    direction.normToLengthIntern(power);
	    getBalls()[nr].setSpeed(power, 0.0, direction.getClone());
	    getBalls()[nr].startWith(Ball.SLIDING);
		strich_speicher.addElement(getBalls()[nr].getPosition().getClone().getComponentsDbl());


     boolean finished = false;
     // Points are always read from the struck ball nr.
     int runningBall = nr;
	    while (stillMoving()  && !finished && anz_bande <= getMaxBanden()
	                 && anz_balls <= getMaxBalls()){


		   double time =     predictNextEvent();

	        movePositionsUntil(time);

	        // Position nur bei echten Ereignissen oder den Bewegungsarten 0 und 3 merken
            if (getEventType() !=BALLMOVEMENTCHANGED || getObject2() ==Ball.STILL || getObject2() ==Ball.ACCELERATING){
                strich_speicher.addElement(getBalls()[runningBall].getPosition().mul(1.0).getComponentsDbl());
            }


			    // The null save vector selects the direct switch in calculateEventEffects;
			    // couldAddABall decides whether a pocketed ball is handed to ballHolder.
			    calculateEventEffects(null, couldAddABall);

			// A movement change to any type other than 0 lets the preview continue; every other
			// event ends it.
			if (getEventType() ==BALLMOVEMENTCHANGED && getObject2() !=0){

			}
			else{
			    if (getEventType() ==BALLMOVEMENTCHANGED){
			        arrow_needed=true;
			    }
			    finished = true;
			}
	    }


	    return arrow_needed;
	}




    /**
    * Errechnet, welches Event als naechstes stattfindet, und merkt sich Typ und beteiligte Objekte. Falls keines stattfindet, wird
    * infinity zurueckgegeben.
    */
    public double predictNextEvent(){

	  // Each category test uses strict <, so on equal times the category checked first wins:
	  // movement change, then end point, cushion, hole, and ball-to-ball last.
	  double nearestEvent = Double.POSITIVE_INFINITY;
	  double  temp;
     // If no predictor finds a time, the type stays NOTHING and infinity is returned, since
     // infinity minus the offset is still infinity.
     setEventType(NOTHING);

    // Bewegungsaenderung eines Balles
    temp = predictNextMovementChangeOfBall();
     if (temp < nearestEvent){
        setEventType(BALLMOVEMENTCHANGED);
        setObject1(local_object1);
        setObject2(local_object2);
       nearestEvent = temp;
    }

	    // Kugel- Punkt- Kollision
	    temp = predictNextBallToPointCollision();
	    if (temp < nearestEvent){
		    setEventType(BALL2POINT);
			setObject1(local_object1);
		    setObject2(local_object2);
		     nearestEvent = temp;
	    }


        // Kugel- Linie- Kollision
	     temp = predictNextBallToLineCollision();
	    if (temp < nearestEvent){
		    setEventType(BALL2LINE);
			setObject1(local_object1);
		    setObject2(local_object2);
		    nearestEvent = temp;
	    }


	    // Kugel- Loch- Kollision
	     temp = predictNextBallInHole();
	    if (temp < nearestEvent){
		    setEventType(BALL2HOLE);
			setObject1(local_object1);
		    setObject2(local_object2);
		    nearestEvent = temp;
	    }


	    // Kugelkollision
    	    temp = predictNextBallToBallCollision(nearestEvent);

	    if (temp < nearestEvent){
		   setEventType(BALL2BALL);
			setObject1(local_object1);
		    setObject2(local_object2);
		    nearestEvent = temp;
	    }



	    // Moves the event slightly earlier so balls stop just short of contact. Times above 1e-8
	    // and below 1e-6 shrink by 10%, smaller ones become 0, and larger ones lose
	    // minTimeUntilNextEvent: 0.5 becomes 0.4999999, 5e-7 becomes 4.5e-7, and 1e-9 becomes 0.
	    if (nearestEvent < 1e-06){
	        if (nearestEvent > 1e-08){
                nearestEvent = nearestEvent  * 0.9;
	        }
	        else{
                nearestEvent = 0;
            }
	    }
	    else{
              nearestEvent =  nearestEvent - minTimeUntilNextEvent;
	    }
	    return nearestEvent;
     }



     /**
     * Errechnet, wann und bei welcher Kugel sich als naechstes die Bewegungsart aendert.
     *
     * @return             double  die Zeit bis zur naechsten Bewegungsaenderung
     */
     private double predictNextMovementChangeOfBall(){
	     double nearestEvent = Double.POSITIVE_INFINITY;
	     double temp;
	     // Only non-null balls moving on the table count; the ball's nextMovementType field is
	     // read right after its prediction call and becomes object2.
	     for(int i=0; i < (getBalls()).length; i++){
	          if ((getBalls()[i] != null) && getBalls()[i].isMovingOnTable()){
	               temp = (getBalls()[i]).predictNextMovementChange();
	               if (temp < nearestEvent){
	                   local_object1 = i;
	                   local_object2 = (getBalls()[i]).nextMovementType;
	                   nearestEvent = temp;
	               }
	          }
	     }
	     return nearestEvent;
     }

     /**
     * Errechnet, ob und wann und zwischen welchen zwei Kugeln
     * die naechste Kollision stattfindet.
     *
     * @param latest       double    maximale zukuenftige Zeit, bis zu der gesucht wird
     * @return             double  die Zeit bis zum naechsten Aufprall
     */
     private double predictNextBallToBallCollision(double latest){
        double nearestEvent = Double.POSITIVE_INFINITY;
        double temp;

        // Each unordered pair is tested once with j > i. Because both loops count down and the
        // test is strict, equal times keep the pair with the higher indices.
        for(int i = (getBalls()).length-1 ; i >= 0; i--){
           for(int j = (getBalls()).length-1; j > i; j--){
              if ((getBalls()[i] != null) && (getBalls()[j] != null)){
                   temp = (getBalls()[i]).predictCollision(getBalls()[j], latest);
                   if (temp < nearestEvent){
                       local_object1 = i;
                       local_object2 = j;
                       nearestEvent = temp;
                   }
              }
           }
        }
        return nearestEvent;
     }


         /**
     * Errechnet, ob und wann und zwischen welcher Kugel und welcher Linie
     * die naechste Kollision stattfindet.
     *
     * @return             double  die Zeit bis zum naechsten Aufprall
     */
     private double predictNextBallToLineCollision(){
        double nearestEvent = Double.POSITIVE_INFINITY;
        double temp;

        for(int i = (getBalls()).length-1 ; i >= 0; i--){
           // Every non-null ball is tested against every line, and object2 is the line index.
           for(int j = (getLines()).length-1; j >= 0; j--){
              if ((getBalls()[i] != null)){
                   temp = (getBalls()[i]).predictCollision(
                      getLines()[j]);
                   if (temp < nearestEvent){
                       local_object1 = i;
                       local_object2 = j;
                       nearestEvent = temp;
                   }
              }
           }
        }
        return nearestEvent;
     }

         /**
     * Errechnet, ob und wann und zwischen welcher Kugel und welchem Linienendpunkt
     * die naechste Kollision stattfindet. Der Punkt wird als Linienindex*2 (Start) bzw. Linienindex*2+1 (Ende) gemerkt.
     *
     * @return             double  die Zeit bis zum naechsten Aufprall
     */
     private double predictNextBallToPointCollision(){
        double nearestEvent = Double.POSITIVE_INFINITY;
        double temp;

        for(int i = (getBalls()).length-1 ; i >= 0; i--){
           for(int j = (getLines()).length-1; j >= 0; j--){
              if ((getBalls()[i] != null)){
                   temp = (getBalls()[i]).predictCollision(
                      getLines()[j].getStartPoint());
                   if (temp < nearestEvent){
                       local_object1 = i;
                       local_object2 = j*2;
                       nearestEvent = temp;
                   }
                   temp = (getBalls()[i]).predictCollision(
                      getLines()[j].getEndPoint());
                   if (temp < nearestEvent){
                       local_object1 = i;
                       local_object2 = j*2 + 1;
                       nearestEvent = temp;
                   }
              }
           }
        }
        return nearestEvent;
     }

     /**
     * Errechnet, ob und wann welche Kugel in welches Loch faellt.
     *
     * @return             double  die Zeit bis zum naechsten Fall in ein Loch
     */
     private double predictNextBallInHole(){
        double nearestEvent = Double.POSITIVE_INFINITY;
        double temp;

        for(int i = (getBalls()).length-1 ; i >= 0; i--){
           // object2 is the hole index.
           for(int j = (getHoles()).length-1; j >=0; j--){
              if ((getBalls()[i] != null)){
                   temp = (getBalls()[i]).predictCollision(
                      getHoles()[j]);
                   if (temp < nearestEvent){
                       local_object1 = i;
                       local_object2 = j;
                       nearestEvent = temp;
                   }
              }
           }
        }
        return nearestEvent;
     }






    /**
     * Advances every non-null ball by the same time t.
     */
    public void movePositionsUntil(double t){
        for (int i=0; i < getBalls().length; i++){
            if (getBalls()[i] != null){
	       getBalls()[i].move(t);
	    }
	}
    }

    /**
     * Wendet die Auswirkungen des aktuellen Events auf die beteiligten Kugeln an.
     * Ist save_vector ein Vector, wird die Vorberechnung verwendet.
     *
     * @return             int der angibt, wie laut das Geraeusch sein sollte
     */
     private int calculateEventEffects(Object save_vector, boolean addToBallHolder){
		int loudness = 0;

		// A Vector argument hands the whole event to the precalculation path; anything else,
		// including null, uses the switch below.
		if (save_vector instanceof Vector){
		     Vector tempvector =(Vector)save_vector;

		     calculateEventEffectsPrecalculation(tempvector);
		}
		else{

		switch (getEventType()){
		case BALL2BALL:
		    getBalls()[getObject1()].collide(getBalls()[getObject2()], getConstMATERIAL());
		break;

	    case BALL2LINE:
	        getBalls()[getObject1()].collide(getLines()[getObject2()]);
		break;

	    case BALL2POINT:
	        if ((getObject2() & 1) == 0){
		    getBalls()[getObject1()].collide(getLines()[getObject2()/2].getStartPoint());
		}
		else{
		    getBalls()[getObject1()].collide(getLines()[getObject2()/2].getEndPoint());
		}
		break;

	    case BALL2HOLE:
		getBalls()[getObject1()].drop();

        // The ball's index and object go to ballHolder only on request, while cnt.repaint runs for
        // every hole event.
        if (addToBallHolder){
          ballHolder.addBall(getObject1(), getBalls()[getObject1()]);
        }
        cnt.repaint();

		break;

		case BALLMOVEMENTCHANGED:
		    getBalls()[getObject1()].startWith(getObject2());
			break;


	}   // switch
	}    // else
	return loudness;
}


     public void saveSituation(){

       	// The savedBalls array is reused when its length matches balls, so no array is allocated
       	// per shot.
       	if ((savedBalls == null) || (savedBalls.length != balls.length)){
      	    savedBalls = new Ball[balls.length];
     	}

     	// The swap moves the original Ball objects into savedBalls untouched and refills the other
     	// array with clones. A reference taken from getBalls before this call still points at the
     	// originals.
     	Ball[] temp = savedBalls;
     	savedBalls = balls;
     	balls = temp;



     	for (int i=0; i < balls.length; i++){
     	    balls[i] =savedBalls[i] == null ? null : savedBalls[i].getClone();

     	}


     }


     public void restoreSituation(){

	     // This copies references, not clones, so both arrays share the same Ball objects until
	     // the next saveSituation. Nothing happens if nothing was saved or the lengths differ.
	     if ((savedBalls != null) && (savedBalls.length == balls.length)){
	         for (int i=0; i < balls.length; i++){
	             balls[i]=savedBalls[i];
              }
	     }
     }


    /**
    * Wendet die Auswirkungen des aktuellen Events auf die beteiligten Kugeln an und legt
    * Kopien der betroffenen Kugeln in save_vector ab.
	*
    * @param  save_vector Vector, in dem die betroffenen Kugeln gespeichert werden
    * @return             int der angibt, wie laut das Geraeusch sein sollte
    */
   public int calculateEventEffectsPrecalculation(Vector save_vector){
		int loudness = 0;
		double collision_reaction_value = 0;
		switch (getEventType()){
		case BALL2BALL:
		    collision_reaction_value = getBalls()[getObject1()].collide(getBalls()[getObject2()],
		                                               getConstMATERIAL());



		                                               save_vector.addElement(getBalls()[getObject1()].getClone());
		                                               save_vector.addElement(getBalls()[getObject2()].getClone());

		    if (collision_reaction_value >= MINPOWER_FOR_VERY_LOUD_BALL2BALL){
				loudness = sound_VERYLOUD;
			}
			else if (collision_reaction_value >= MINPOWER_FOR_LOUD_BALL2BALL){
				loudness = sound_LOUD;
			}

			break;

	    case BALL2LINE:
	        collision_reaction_value = getBalls()[getObject1()].collide(getLines()[getObject2()]);


		    if (collision_reaction_value >= MINPOWER_FOR_LOUD_BALL2LINE){
				loudness = sound_LOUD;
			}

            save_vector.addElement(getBalls()[getObject1()].getClone());


		break;

	    case BALL2POINT:
	        if ((getObject2() & 1) == 0){
		        collision_reaction_value = getBalls()[getObject1()].collide(
		                                   getLines()[getObject2()/2].getStartPoint());
		    }
		    else{
		        collision_reaction_value = getBalls()[getObject1()].collide(
		                                   getLines()[getObject2()/2].getEndPoint());
	        }

	        if (collision_reaction_value >= MINPOWER_FOR_LOUD_BALL2LINE){
				loudness = sound_LOUD;
			}

            save_vector.addElement(getBalls()[getObject1()].getClone());


		break;

	    case BALL2HOLE:

		// Unlike calculateEventEffects, this path neither adds to ballHolder nor repaints.
		getBalls()[getObject1()].drop();

		break;


		case BALLMOVEMENTCHANGED:
		    getBalls()[getObject1()].startWith(getObject2());
			break;


	}   // switch
	return loudness;
   }



    /**
     * Turns getData(2) into a fraction of maxQueueValue, reads table 1, adds ball size over
     * cushion length, and returns sqrt(2·friction·distance) with distance temp·bandenLaenge. For
     * example, 50 out of 100 gives 0.5 and the table value 0.65, so temp ≈ 0.664, distance ≈
     * 438.5, and the result is sqrt(877·friction).
     */
    public double getPreviewPower(QueuePanelInterface activeQueue){
        double temp = interpolate(getPowerInterpolator1(),activeQueue.getData(2) / getMaxQueueValue());

        temp +=  getBallSizeDbl() / getBandenLaenge();

		return Math.sqrt(2*temp * getBandenLaenge() * getBallRollingFriction());
	}

    public double getPreviewPower2(QueuePanelInterface activeQueue){
        double temp = interpolate(getPowerInterpolator2(),
                            activeQueue.getData(2) / getMaxQueueValue());

        // As in getPreviewPower, the ball size is divided by the cushion length.
        temp +=  getBallSizeDbl() / getBandenLaenge();

		// Low queue values read 0 from table 2, leaving only the ball-size distance of 9.5, so the
		// result is sqrt(19·friction).
		return Math.sqrt(2*temp * getBandenLaenge() * getBallRollingFriction());
	}




    /**
     * player is used as a ball index. The direction runs from the ball's integer position to the
     * target and is built by formatting "dx,dy" and parsing it back. The ball position and a copy
     * of the direction become the queue data, and the uncopied direction is returned.
     */
    public PhysicalVector calculateAndSetQueuePosition(int player, double absoluteX, double absoluteY){

        int[] pos = getBalls()[player].getPosition().getComponentsInt();

        PhysicalVector dir = PhysicalVector.parsePhysicalVector((absoluteX - pos[0]) + "," + (absoluteY - pos[1]));


        // A zero vector occurs when the target equals the ball's integer position.
        if (dir.isZero())
                dir.addIntern(1.0);

            // Queue anordnen
            setQueuePoint(getBalls()[player].getPosition().getClone());
            setQueueDirection(dir.getClone());

            return dir;

    }



    public double getBandenLaenge(){
        return bandenLaenge;
    }


    public void setPowerInterpolator1(double[] powerInterpolator1){
        this.powerInterpolator1=powerInterpolator1;
    }


    public double[] getPowerInterpolator1(){
        return powerInterpolator1;
    }


    public void setPowerInterpolator2(double[] powerInterpolator2){
        this.powerInterpolator2=powerInterpolator2;
    }


    public double[] getPowerInterpolator2(){
        return powerInterpolator2;
    }



     public void setMaxQueueValue(double max){
        maxQueueValue =max;
     }

     public double getMaxQueueValue(){
       return maxQueueValue;
     }


    public boolean stillMoving(){
      for (int i=0; i < getBalls().length; i++){
	// True as soon as one non-null ball is moving on the table.
	if ((getBalls()[i] != null) && getBalls()[i].isMovingOnTable()){
	    return true;
	}
      }
      return false;
     }





  /**
	* Bestimmt den Wert der Funktion, die durch die Stuetzstellen werte beschrieben wird, an der Stelle value
    *
    * @param  werte       Double[] die Werte, die die Funktionspunkte beschreiben. Es wird gleichmaessig zwischen ihnen interpoliert.
    * @param  value       double der Prozentwert, an dem die Interpolation durchgefuehrt werden soll
    * @return             double der interpolierte Wert
    */
	private double interpolate(double[] werte, double value){
		int unten=0;
	    double step = 0;

	    if (werte == null){
			 return 0;
		}

	    // Fractions at or below 0 return the first sample, and fractions at or above 1 return the
	    // last.
	    if (value <= 0){
			 return werte[0];
		}
		else if (value >= 1){
			 return werte[werte.length - 1];
		}

	    // With 11 samples the step is 0.1, and 0.25 gives unten 2 with remainder 0.05, i.e. the
	    // mean of werte[2] and werte[3], which is 0.235 for powerInterpolator1.
	    step = 1d/(werte.length - 1);
		unten = (int)(value / step);
		value -= step*unten;
		return (werte[unten]*(step-value) + werte[unten+1]*value)/step;
	}


    /**
    * Legt den Typ des Events fest
    * @param  type       int  die Konstante, die den Eventtyp beschreibt. Die Konstanten werden in BillardConstants definiert
    *
    */
    public void setEventType(int type){
		eventType = type;
     }

  /**
	* Uebermittelt den Typ des Events.
    *
    * @return             int der vorher im EventType hinterlegte Integer, der den Typ des Events codiert
    */
	public int getEventType(){
		return eventType;
     }

    /**
    * Legt das erste am Event beteiligte Objekt fest
    * @param  type       int  der Index des ersten Objekts
    *
    */
    public void setObject1(int type){
		object1 = type;
     }


    public int getObject1(){
		return object1;
     }

    /**
    * Legt das zweite am Event beteiligte Objekt fest
    * @param  type       int  der Index bzw. Code des zweiten Objekts
    *
    */
    public void setObject2(int type){
		object2 = type;
     }


    public int getObject2(){
		return object2;
     }


    public void setConstMATERIAL(double value){
       constMATERIAL = value;
    }


    public double getConstMATERIAL(){
       return constMATERIAL;
    }



 public void setQueuePoint(PhysicalVector value){
        this.queuePoint = value;
     }

     public PhysicalVector getQueuePoint(){
        return queuePoint;
     }

       public void setQueueDirection(PhysicalVector value){
        this.queueDirection = value;
     }

     public PhysicalVector getQueueDirection(){
        return queueDirection;
     }

     public void setQueueDistanceFromBall(double value){
        queueDistanceFromBall = value;
     }

     public double getQueueDistanceFromBall(){
        return queueDistanceFromBall;
     }

 public void setMaxBanden(int value){
        maxBanden = value;
     }

     public int getMaxBanden(){
        return maxBanden;
     }

 public void setMaxBalls(int value){
        maxBalls = value;
     }

     public int getMaxBalls(){
        return maxBalls;
     }
     
     public void setBallHolder(BallHolderInterface holder){
       this.ballHolder = holder;
     }
     
     public void setContent(Repaintable cnt){
       this.cnt = cnt;
     }
     
     
     public StringTokenizer generateInputStringTokenizer(Vector precalculated, String sep){
        String s = executeShotSendConstellation("", sep, precalculated);
        // StringTokenizer drops empty tokens, so the leading separator yields no empty first
        // token.
        return new StringTokenizer(s, sep);
     }
     
     
    /**
     * Appends to sendBack the event count, then type, object1 and object2 for each recorded event,
     * then x and y for every ball index. With sep ";", one collision between balls 0 and 2, and
     * ball 1 pocketed, the tail reads ";1;1;0;2;x0;y0;-1;-1;x2;y2".
     */
    public String executeShotSendConstellation(String sendBack, String sep, Vector precalculated){

        Enumeration myEnum = precalculated.elements();
        // This local counts written events and hides the field of the same name.
        int cnt = 0;
        double[] e;

        StringBuffer sbEvent = new StringBuffer(500);

        // Stops after 1000 written events; Ball clones between the records fail the double[] cast
        // and are skipped by the catch.
        while (myEnum.hasMoreElements() && cnt < 1000){
          try{
            e = (double[])myEnum.nextElement();


            // Movement-change records are neither written nor counted.
            if ( ((int)e[1]) != BillardConstants.BALLMOVEMENTCHANGED){

              sbEvent.append(sep).append((int)e[1]).append(sep).append((int)e[2]).append(sep).append((int)e[3]);

            cnt++;
          }
          }catch(Exception exc){}
        }

         sendBack += sep +  cnt+ (sbEvent != null ? sbEvent.toString() : "");




        double[] p;
        // One pair per index, -1,-1 for null or off-table balls, keeps positions aligned with ball
        // indices.
        for (int i=0; i < getBalls().length; i++){
          if ((getBalls()[i] != null) && (getBalls()[i].isOnTable())){
            p = getBalls()[i].getPosition().getComponentsDbl();
            sendBack += sep + p[0] + sep + p[1];
          }
          else{
          sendBack += sep + -1 + sep + -1;
          }
        }

       return sendBack;
     }


    /**
     * Runs the same event loop as calculate on clones, then restores the live balls to their
     * pre-shot objects, so only precalculated keeps the records and clones. Nothing here sets a
     * speed; if no ball is moving, the vector is left empty.
     */
    public void preCalculationExecuteShot( Vector precalculated){

        saveSituation();

        precalculated.removeAllElements();

        double timeSum = 0;
        int numberOfEvents = 0;
        while (stillMoving()){

          double[] e = new double[4];


          e[0] = predictNextEvent();
          e[1] = getEventType() + 0.1;
          e[2] = getObject1() + 0.1;
          e[3] = getObject2() + 0.1;

          timeSum += e[0];
          precalculated.addElement(e);

          movePositionsUntil(e[0]);

          calculateEventEffectsPrecalculation(precalculated);

          numberOfEvents++;
        } // while


        restoreSituation();
     }

    public double getBallRollingFriction(){
      return ballRollingFriction;
    }

     public void logOutput(){

     }
     
     public void setBallRollingFriction(double ballRollingFriction){
       this.ballRollingFriction = ballRollingFriction;
       updateFrinction();
     }

     /**
      * Does nothing while balls is not yet set; setBalls copies the values later.
      */
     private void updateFrinction(){   
       if (balls == null){
         return;
       }
       // Both values are written together, so either setter also re-sends the other one.
       for (int i=0; i < balls.length; i++){
         if (balls[i] != null){
           balls[i].setROLLINGFRICTION(getBallRollingFriction());
           balls[i].setSLIDINGFRICTION(getBallSlidingFriction());
         }
       }
       
     }

     
     
    public void setBallSlidingFriction(double ballSlidingFriction){
       this.ballSlidingFriction = ballSlidingFriction;
       updateFrinction();
     }

    public double getBallSlidingFriction(){
      return ballSlidingFriction;
    }
     

}   // class
