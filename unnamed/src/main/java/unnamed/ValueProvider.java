/*
 * Functional interface for a supplier whose provide result is annotated as never null.
 */
package unnamed;

import javax.annotation.Nonnull;

@FunctionalInterface
public interface ValueProvider<T> {
  @Nonnull
  T provide();
}
