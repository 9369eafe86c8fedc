/*
 * Adds a bearer Authorization header to each outgoing Apollo request before passing it down the
 * chain. The token comes from the injected TokenStore: the device token for a
 * RefreshSessionTokenQuery and the session id for every other operation. When the store returns an
 * empty Optional, the request is forwarded unchanged. The interceptor keeps no per-request state,
 * so concurrent calls share only the token store.
 */
package unnamed;

import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.interceptor.ApolloInterceptor;
import com.apollographql.apollo.interceptor.ApolloInterceptorChain;
import com.apollographql.apollo.request.RequestHeaders;
import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class AuthInterceptor implements ApolloInterceptor {
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_PREFIX = "Bearer ";
    private final TokenStore tokenSource;

    public AuthInterceptor(TokenStore tokenStore) {
        // checkNotNull throws NullPointerException on a null store, so the later method references
        // never run against a null source.
        this.tokenSource = Preconditions.checkNotNull(tokenStore);
    }

    @Override
    public void interceptAsync(
            InterceptorRequest request,
            ApolloInterceptorChain chain,
            Executor dispatcher,
            CallBack callBack) {
        try {
            InterceptorRequest authenticatedRequest;
            if (request.operation instanceof RefreshSessionTokenQuery) {
                authenticatedRequest = applyToken(request, tokenSource::getDeviceToken);
            } else {
                authenticatedRequest = applyToken(request, tokenSource::getSessionId);
            }
            // This is the only place that forwards the request, so on an InterceptorException the
            // callback is notified of the failure.
            chain.proceedAsync(authenticatedRequest, dispatcher, callBack);
        } catch (InterceptorException e) {
            callBack.onFailure(new ApolloException("Failed to authenticate request", e));
        }
    }

    /**
     * If adding the header throws, the lambda returns null, which turns the mapped Optional empty,
     * so orElse forwards the original request without a header.
     */
    private final InterceptorRequest applyToken(InterceptorRequest request,
                                          Supplier<Optional<String>> supplier) {
        Optional<String> token = supplier.get();
        return token.map(token_ -> {
            try {
                return withAuthHeader(request, token_);
            } catch (InterceptorException e) {
                return null;
            }
        }).orElse(request);
    }

    /**
     * Builds a new request through the builders instead of changing the incoming one; for token
     * "abc" the header value is "Bearer abc".
     */
    private final InterceptorRequest withAuthHeader(InterceptorRequest request, String token) {
        RequestHeaders requestHeaders = request.requestHeaders;
        RequestHeaders updatedHeaders =
                requestHeaders.toBuilder()
                        .addHeader(AUTHORIZATION_HEADER, new StringBuilder().append(BEARER_PREFIX).append(token).toString())
                        .build();
        return request.toBuilder().requestHeaders(updatedHeaders).build();
    }

    @Override
    public void dispose() { ;

    }
}
