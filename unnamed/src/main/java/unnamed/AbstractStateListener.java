package unnamed;

/**
 * Base type for Effect.Evaluator implementations.
 */
public abstract class AbstractStateListener implements Effect.Evaluator {
}
