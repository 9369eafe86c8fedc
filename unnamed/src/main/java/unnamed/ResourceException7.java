/*
 * Unchecked exception that carries no message or cause and takes no constructor arguments.
 */
package unnamed;

public class ResourceException7 extends RuntimeException{
	public ResourceException7() {
		
	}
}
