/*
 * Declares an unchecked exception that adds nothing to RuntimeException's behaviour.
 */
package unnamed;

public class ConfigException6
extends RuntimeException {}
