package pelnoTo;

/**
* Erklaert die Definition eines Ball-Speichers, in den Baelle abgelegt werden koennen.
*/
public interface BallHolderInterface{
  /**
  * Fuegt einen weiteren Ball zu einer bestehenden Datenstruktur
  *  hinzu.
  *
  * @param  ballID       Int Id des neuen Balles
  * @param  newBall      Ball     der neue Ball
  */
  public void addBall(int ballID, Ball newBall);
}
