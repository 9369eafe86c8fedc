/*
 * Asynchronous requests for access to a channel, each returning a future that completes with a
 * PushRegistration built from the channel id, roles and access key.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface RemoteChannelService {

    CompletableFuture<PushRegistration> requestChannelAccess(String channelId, List<String> roles, String accessKey);

    CompletableFuture<PushRegistration> requestChannelAccessWithRoles(String channelId, String accessKey,
            List<String> roles, String accessKey2);
}
