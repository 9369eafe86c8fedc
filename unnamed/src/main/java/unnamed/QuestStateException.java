/*
 * Unchecked runtime exception carrying no message or extra state of its own.
 */
package unnamed;

public class QuestStateException extends RuntimeException {

}
