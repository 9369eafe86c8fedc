/*
 * Forwards a message to a wrapped listener only when at least one condition in an
 * insertion-ordered set accepts it. The set drops duplicates. The set-taking constructor stores
 * the caller's set itself, so later changes through either reference are seen by both. An empty
 * set, or no matching condition, returns false without calling the wrapped listener.
 */
package unnamed;

import java.util.LinkedHashSet;

public class CompositeFilter implements MessageListener {
    private final MessageListener delegate;
    private LinkedHashSet<Condition> predicates = new LinkedHashSet<>();

    public CompositeFilter(MessageListener delegate, LinkedHashSet<Condition> predicates) {
        this.delegate = delegate;
        this.predicates = predicates;
    }

    public CompositeFilter(MessageListener delegate, Condition predicate) {
        this.delegate = delegate;
        predicates.add(predicate);
    }

    public void addPredicate(Condition predicate) {
        predicates.add(predicate);
    }

    public void removePredicate(Condition predicate) {
        predicates.remove(predicate);
    }

    @Override
    public boolean onMessage(Payload message) {
        if (predicates.size() == 0) {
            return false;
        }


        boolean result = false;

        for (Condition predicate : predicates) {
            // The non-short-circuit | runs every condition, even after one has already matched.
            result = result | predicate.test(message);
        }

        // && calls the wrapped listener only when some condition matched, and its answer becomes
        // the result.
        return result && delegate.onMessage(message);
    }

    public MessageListener getDelegate() {
        return delegate;
    }

    public interface Condition {
        boolean test(Payload message);
    }
}
