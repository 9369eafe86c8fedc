/*
 * Functional interface with one boolean query, isReady, so a lambda can implement it.
 */
package unnamed;

public interface Readiness {
    boolean isReady();
}
