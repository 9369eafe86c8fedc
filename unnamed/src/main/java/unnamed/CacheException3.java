/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package unnamed;

public class CacheException3 extends RuntimeException  {

}
