/*
 * Turns an Apollo callback-style call into a CompletableFuture. toFuture creates the future and
 * enqueues the call with a callback that completes it with the response or completes it
 * exceptionally with the ApolloException. The future is returned at once, before either callback
 * runs.
 */
package unnamed;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

public final class ApolloFutures {
    public static <T> CompletableFuture<Response<T>> toFuture(ApolloCall<T> call) {
        try {
            CompletableFuture<Response<T>> future = new CompletableFuture<>();
            call.enqueue(
                    new ApolloCall.Callback<T>() {

                        public void onResponse(@Nonnull Response<T> response) {
                            try {
                                future.complete(response);
                            } catch (FutureException ex) {
                            }
                        }

                        public void onFailure(@Nonnull ApolloException e) {
                            try {
                                future.completeExceptionally(e);
                            } catch (FutureException ex) {
                            }
                        }
                    });
            return future;
        } catch (FutureException ex) {
        }

        // Reached only when a FutureException escapes the setup above, so callers get null rather
        // than a future and must check for it.
        return null;
    }

    private ApolloFutures() {
    }
}
