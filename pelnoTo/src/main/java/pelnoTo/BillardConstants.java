package pelnoTo;

/**
 *  Diese Schnittstelle definiert die Konstanten, die fuer die Vektoren- Berechnungen innerhalb der Billard- Simulation verwendet werden.
 */
public interface BillardConstants {


    /**
    * Erklaert die Konstante, die dafuer steht, dass mit dem Ball nichts passiert.
    */
    public final static int NOTHING = 0;

    /**
    * Erklaert die Konstante, die dafuer steht, dass der eine Ball  einen anderen Ball angestossen hat.
    */
    public final static int BALL2BALL = 1;

    /**
    * Erklaert die Konstante, die dafuer steht, dass ein Ball an eine Bande geprallt ist.
    */
    public final static int BALL2LINE = 2;

    /**
    * Erklaert die Konstante, die dafuer steht, dass ein Ball an den Start- oder Endpunkt einer Bande gestossen ist.
    */
    public final static int BALL2POINT = 3;

    /**
    * Erklaert die Konstante, die dafuer steht, dass ein Ball in ein Loch gefallen ist.
    */
    public final static int BALL2HOLE = 4;

    /**
    * Erklaert die Konstante, die dafuer steht, dass ein Ball seine Bewegungsart aendert.
    */
    public final static int BALLMOVEMENTCHANGED = 5;

    /**
    * Erklaert die Konstante, die eine Geschwindigkeit angibt, ab der die Queueberuehrung als laut gilt.
    */
    public final static double MINPOWER_FOR_LOUD_BALL2QUEUE = 200;

    /**
    * Erklaert die Konstante, die eine Staerke angibt, ab der das Anprallen eines Balles an eine Bande als laut gilt
    */
    public final static double MINPOWER_FOR_LOUD_BALL2LINE  = 50;

    /**
    * Erklaert die Konstante, die eine Staerke angibt, ab der das Anprallen eines Balles an einen anderen Ball als laut gilt
    */
    public final static double MINPOWER_FOR_LOUD_BALL2BALL  = 20;

    /**
    * Erklaert die Konstante, die eine Staerke angibt, ab der das Anprallen eines Balles an einen anderen Ball als sehr laut gilt
    */
    public final static double MINPOWER_FOR_VERY_LOUD_BALL2BALL  = 400;

    /**
    * Erklaert die Konstante, die fuer ein lautes Lautstaerke- Level steht
    */
    public final static int sound_LOUD = 1;

    /**
    * Erklaert die Konstante, die fuer ein sehr lautes Lautstaerke- Level steht
    */
    public final static int sound_VERYLOUD = 2;

    /**
     * Erklaert den Zeitabstand, um den ein Event bei der Berechnung vorher abgebrochen wird, um Rechenfehler zu vermeiden
     */

    public final static double minTimeUntilNextEvent = 0.0000001;



    /**
     * Minimale Zeit fuer Nachrichten in Millisekunden
     */

    public final static long MINMESSAGETIME = 5000;

    /**
    * Diese Konstante bestimmt, wie lange ein Thread schlafen gehen soll, wenn er sonst nichts zu tun hat
    */
    public final static int IDLESLEEPTIME = 30;

}
