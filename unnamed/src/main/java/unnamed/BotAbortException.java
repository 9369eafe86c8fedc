/*
 * Unchecked exception that adds no fields or constructors to RuntimeException.
 */
package unnamed;

public class BotAbortException extends RuntimeException{

}
