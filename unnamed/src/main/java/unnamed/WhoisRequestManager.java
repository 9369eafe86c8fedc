/*
 * Runs hover info panels for nicks. queueServe and serveRequest create an InstantWhois and
 * schedule timed tasks on a TaskQueue. RequestTask sends REQUEST_INSTANT_WHOIS, and
 * ShowRequestTask places the panel's components in their host and shows them. Server replies
 * arrive through receiveMessage, are handled on the queue by handleMessage, and are cached as
 * ConfigNode panels keyed by lower-cased nick. HideRequestTask removes the components on the UI
 * thread, clears the shared references and starts a stats pass, whose duration samples
 * StatsSendTask later sends. The four request references (focused, pending, current, visible) and
 * the lookup tables are shared by all tasks, so every change to them goes through queue tasks.
 */
package unnamed;

import base.HyperList;


import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.annotation.Nullable;
import javax.swing.JFrame;

/**
 * Also a PropertyChangeListener: some frame and panel events cancel the popup that is currently
 * shown.
 */
public class WhoisRequestManager
    implements PropertyChangeListener
{
    /**
     * Keeps a shown request fresh. Each expiry re-runs the request and then re-arms itself, so the
     * chain repeats until the request stops being current.
     */
    private class PendingRequestTimeout extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            // Compared by identity: once another request becomes current, or the hide task clears
            // currentRequest, the chain ends here.
            if(currentRequest != null && currentRequest == request)
            {
                // Both tasks are expired directly rather than scheduled. The id mapping is
                // dropped, then RequestTask maps it again. RequestTask still sends only if
                // addRecent accepts the title and root key, which is refused within 30 s of the
                // last accepted request.
                new RequestIdExpiry(request).expire();
                (new RequestTask(request)).expire();
                // scheduleDelayed schedules nothing when the configured delay is below 100 ms,
                // which also stops the chain.
                scheduleDelayed(request);
            }
            }
            catch (SendException ex)
            {
            }
        }

        /**
         * The request this timeout belongs to; it is compared with currentRequest by identity.
         */
        private final InstantWhois request;

        /**
         * delay is in milliseconds and comes from millisToUpdateVisibleRequest through
         * scheduleDelayed.
         */
        public PendingRequestTimeout(long delay, InstantWhois request)
        {
            // Named with refreshKey, which is "refreshrequest-" plus the request tag.
            super(WhoisRequestManager.deadlineMillis(delay), WhoisRequestManager.refreshKey(request));
            this.request = request;
        }
    }


    /**
     * Moves the buffered duration samples into a single INSTANT_WHOIS_STATS message. Sending is
     * limited to once per statsPeriod.
     */
    private class StatsSendTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
                long elapsed;
                boolean hasSamples;
                ConfigNode stats;
                // Milliseconds since the last send. lastStatsTime starts at 0, so the first check
                // passes.
                elapsed = System.currentTimeMillis();
                elapsed -= lastStatsTime;
                // Too soon: both sample buffers are left untouched and keep filling.
                if(elapsed < statsPeriod)
                    return;
                // Reset before draining, so a period with no samples still starts a new wait.
                lastStatsTime = System.currentTimeMillis();
                stats = frame.protocol.createMessage("INSTANT_WHOIS_STATS");
                hasSamples = false;
                // Drains from the head, so samples go out in the order StatsGenerateTask added
                // them. Each one becomes a REQUEST_RESPONSE_TIME child.
                while(requestTimes.size() > 0) 
                {
                    Short time = requestTimes.elementAt(0);
                    requestTimes.removeElementAt(0);
                    if(time != null)
                    {
                        ConfigNode sample = frame.protocol.createMessage("REQUEST_RESPONSE_TIME");
                        short millis = time;
                        sample.setShort("SHORT_TIME_MILLIS", millis);
                        ConfigNode entry = sample;
                        stats.add("REQUEST_RESPONSE_TIME", entry);
                        hasSamples = true;
                    }
                }
                // Same drain for view times, added as VIEW_TIME children of the same message.
                while(viewTimes.size() > 0) 
                {
                    Short time = viewTimes.elementAt(0);
                    viewTimes.removeElementAt(0);
                    if(time != null)
                    {
                        ConfigNode sample = frame.protocol.createMessage("VIEW_TIME");
                        short millis = time;
                        sample.setShort("SHORT_TIME_MILLIS", millis);
                        ConfigNode entry = sample;
                        stats.add("VIEW_TIME", entry);
                        hasSamples = true;
                    }
                }
                // Nothing is sent when both buffers held only null entries or were empty.
                if(hasSamples)
                    frame.send(stats);
            }
            catch(Exception exception)
            {
                // Any failure is reported under this key and then ignored. Samples already drained
                // in this run are not put back.
                frame.reportError("iwhoisStatsSend", exception, "");
            }
        }

        public StatsSendTask()
        {
            // A 30-minute deadline (1800000 ms). StatsGenerateTask can also run this task early by
            // calling expire directly.
            super(WhoisRequestManager.deadlineMillis(1800000L), "ServerStats");
        }
    }


    /**
     * Handles one stored request per run. A request that is still in use is moved to the tail.
     * Otherwise its two durations are turned into short samples and the request leaves the list.
     */
    private class StatsGenerateTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
                if(requests.size() > 0)
                {
                    // Takes the oldest request; a request goes into this vector each time
                    // serveRequest creates one.
                    InstantWhois request = requests.elementAt(0);
                    requests.removeElementAt(0);
                    if(request != null)
                    {
                        // Capped at 32767 so the value fits a short. For example, a show duration
                        // of 40000 ms is recorded as 32767.
                        Short requestTime = new Short((short)(int)Math.min(request.getShowDuration(), 32767L));
                        Short viewTime = new Short((short)(int)Math.min(request.getHideDuration(), 32767L));
                        // The request is still current, pending or focused, so its durations may
                        // not be final. It is re-added at the end and looked at again on a later
                        // pass.
                        if(request == currentRequest || pendingRequest == request || focusedRequest == request)
                        {
                            requests.addElement(request);
                        } else
                        {
                            // Only non-negative values are buffered; anything below zero after the
                            // cap is dropped.
                            if(viewTime.longValue() > -1L)
                                viewTimes.add(viewTime);
                            if(requestTime.longValue() > -1L)
                                requestTimes.add(requestTime);
                        }
                    }
                    // On roughly one run in a hundred the send task runs at once. It still returns
                    // early unless statsPeriod has passed.
                    if(Math.random() < 0.01D)
                        (new StatsSendTask()).expire();
                }
            }
            catch(Exception exception)
            {
                frame.reportError("iwhoisStatsGenerate", exception, "");
            }
        }

        public StatsGenerateTask()
        {
            // Due 500 ms from now. HideRequestTask and onChannelRemoved schedule it, each time
            // under the name "ServerStats".
            super(WhoisRequestManager.deadlineMillis(500L), "ServerStats");
        }
    }


    /**
     * Removes a key from recentKeys 30 s after enqueueRequest added it. Within that window,
     * another request for the same title and root is not sent.
     */
    private class RecentKeyExpiry extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            recentKeys.remove(key);
            }
            catch (SendException e)
            {
            }
        }

        /**
         * The same title-and-root key string that enqueueRequest built.
         */
        public final String key;
    
        private RecentKeyExpiry(String key)
        {
            super(WhoisRequestManager.deadlineMillis(30000L), "");
            this.key = key;
        }
    }


    /**
     * Removes a request's id mapping 30 s after it was made. A SERVE_INSTANT_WHOIS that arrives
     * later no longer finds the request by id.
     */
    private class RequestIdExpiry extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            requestsById.remove(requestId);
            }
             catch (SendException e)
            {
            }

        }

        public final Integer requestId;
    
        private RequestIdExpiry(InstantWhois request)
        {
            super(WhoisRequestManager.deadlineMillis(30000L), "");
            // Same identity-hash id that RequestTask sends as INT_ID and puts into requestsById.
            requestId = new Integer(System.identityHashCode(request));
        }
    }


    /**
     * Shows a request's panel at its deadline. It reuses or replaces what is on screen, updates
     * the shared references, works out a placement and adds the components on the UI thread.
     */
    private class ShowRequestTask extends RequestTaskBase
    {

        @Override
        public void onExpire()
        {
            Rectangle avoidBounds[];
            Rectangle bounds;
            Rectangle hostBounds;
            Dimension size;
            boolean active;
            // A title marked missing by SERVE_INSTANT_WHOIS_MISSING_USER is never shown. A later
            // SERVE_INSTANT_WHOIS reply removes the mark.
            if(hiddenNicks.contains(request.title)) {
                return;
            }
            // Started here and closed by recordHideEnd in HideRequestTask.
            request.recordHideStart();
            // sameTag means the same tag is already current, and sameHost means a request is visible
            // on the same host. In the sameTag case only the model is notified.
            boolean sameTag = currentRequest != null && currentRequest.getTag().equals(request.getTag());
            boolean sameHost = visibleRequest != null && visibleRequest.getParentNode() == request.getParentNode();
            // On the same host, the components already on screen are made visible at once, on this
            // thread, not through invokeLater.
            if(sameHost)
                showComponents(request.getComponents(), true);
            // Takes over the visible request's panel, grid bounds and components instead of adding
            // new ones. The old request's model gets onHide and the panel's pulldown is removed.
            if(sameHost && !sameTag)
            {
                request.setGridBounds(visibleRequest.getGridBounds());
                request.setPanel(visibleRequest.getPanel());
                Component components[] = visibleRequest.getComponents();
                request.setComponents(components);
                request.getPanel().setRequestTag(request.getTag());
                if(visibleRequest.getModel() != null)
                    visibleRequest.getModel().onHide(visibleRequest.title, visibleRequest.getData());
                (request.getPanel().changes).firePropertyChange("REMOVE_PULLDOWN", Boolean.FALSE, Boolean.TRUE);
            }
            if(sameTag)
            {
                if(request.getModel() != null)
                    request.getModel().onShow(request.title, request.getData(), null);
                return;
            }
            // Another popup is current on a different host. It is hidden 100 ms from now, under an
            // empty task name rather than its hideKey.
            if(currentRequest != null && !sameTag && !sameHost)
            {
                InstantWhois current = currentRequest;
                current.setDeadlineIn(100L);
                queue.schedule(new HideRequestTask(currentRequest, ""));
            }
            if(!sameTag)
                currentRequest = request;
            // From here the new request is pending, current and visible all at once.
            pendingRequest = currentRequest;
            visibleRequest = pendingRequest;
            if(request.getModel() != null)
                request.getModel().onShow(request.title, request.getData(), null);
            // Fills the panel from a cached panel, or clears its content if none is cached yet; a
            // SERVE reply applies fresh content later.
            if(pendingRequest == request)
                WhoisRequestManager.applyPanelTo(WhoisRequestManager.this, request.title, request);
            SpriteCanvas canvas = null;
            Rectangle original = request.getBounds();
            // Only a SpriteCanvas host whose line spacing is exactly this constant takes this
            // path. Bounds are shifted before placement and mirrored after it.
            if(request.getParentNode() instanceof SpriteCanvas)
            {
                canvas = (SpriteCanvas)request.getParentNode();
                if(canvas.getLineSpacing() == 3.1415927F)
                {
                    TextLabel2 label = request.getOwner() instanceof TextLabel2 ? (TextLabel2)request.getOwner() : null;
                    if(label != null)
                    {
                        int spriteX = 0;
                        int spriteY = 0;
                        int width = canvas.getWidth();
                        int height = canvas.getHeight();
                        // Looks for the first ZoomPanel sprite whose view is the owner label. If
                        // none is found, spriteX and spriteY stay 0.
                        Vector sprites = canvas.getItems(sprite -> true);
                        for(Object element : sprites.subList(0, sprites.size()))
                        {
                            Sprite item = (Sprite)element;
                            if(item instanceof ZoomPanel && ((ZoomPanel)item).getView() == label)
                            {
                                spriteX = item.getPosition().x;
                                spriteY = item.getPosition().y;
                                break;
                            }
                        }
                        // Shifts x by width minus twice spriteX. For example, width 800 and
                        // spriteX 300 give original.x - (600 - 800), which is original.x + 200. y
                        // is shifted the same way using height.
                        request.setBounds(new Rectangle(original.x - (2 * spriteX - width), original.y - (2 * spriteY - height),
                                original.width, original.height));
                    }
                }
            }
            bounds = request.getBounds();
            hostBounds = request.getParentNode().getContentBounds();
            size = request.getSize();
            active = request.isActive();
            // Areas placement should avoid: the bounds of the root ChatFrame's view, or none for
            // any other root.
            avoidBounds = getBoundsOf(request.getParentNode().getRoot());
            bounds = PlacementUtil.findPlacement(bounds, hostBounds, size, active, avoidBounds, request.group);
            // The shift was only for the placement search; the request gets its original bounds
            // back.
            request.setBounds(original);
            if(canvas != null && canvas.getLineSpacing() == 3.1415927F)
            {
                // Mirrors the placed rectangle inside the host's content area. For example,
                // content width 800, x 100 and width 200 give x = 800 - 100 - 200 = 500.
                bounds.x = request.parentNode.getContentBounds().width - bounds.x - bounds.width;
                bounds.y = request.parentNode.getContentBounds().height - bounds.y - bounds.height;
            }
            request.setGridBounds(bounds);
            // Starts the PendingRequestTimeout refresh chain for the request now shown.
            scheduleDelayed(request);
            // A new host gets its components added and shown later on the UI thread. The same-host
            // path above reused components that are already there.
            if(!sameHost)
                AppletUtils.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Component components[] = request.getComponents();
                        (request.getParentNode()).setComponents(components);
                        showComponents(components, true);
                        request.getPanel().setVisible(true);
                        request.getPanel().repaint();
                    }

                });
            // Tells the context which title was shown.
            frame.onWhoisShown(request.title);
        }

        ShowRequestTask(InstantWhois request)
        {
            super(request, WhoisRequestManager.showKey(request.tag));
        }
    }


    /**
     * Base for a task that runs run() when it expires; it is built with deadline 0 and an empty
     * name.
     */
    abstract class DelayedTask extends Expirable
    {

        public DelayedTask()
        {
            super(0L, "");
        }

        public abstract void run();

        @Override
        public void onExpire()
        {
            run();
        }
    }


    /**
     * Cancels the queued RequestTask for a tag halfway through the request delay, so a request not
     * yet sent is dropped.
     */
    private class CancelRequestTask extends Expirable
    {

        @Override
        public void onExpire()
        {
        try
        {

            // requestKey(tag) is the name RequestTask and QueueServeTask are built with.
            queue.cancel(WhoisRequestManager.requestKey(tag));
        }
        catch (SendException e)
        {
        }
        }

        public final String tag;

        public CancelRequestTask(InstantWhois request)
        {
            // computeDelay gets a null owner, so the TextLabel2 branch never applies. Active
            // requests use millisToRequestNickList; others use millisToRequestDelay. For example,
            // 1000 ms gives a deadline 500 ms from now.
            super(WhoisRequestManager.toDeadline(computeDelayFor(WhoisRequestManager.this, request, null) / 2L), WhoisRequestManager.cancelKey(request.getTag()));
            tag = request.getTag();
        }
    }


    /**
     * Ends a shown or pending request. It closes timing, queues a stats pass and notifies the
     * model. It then removes the components on the UI thread and clears the shared references that
     * point at this request.
     */
    private class HideRequestTask extends RequestTaskBase
    {

        @Override
        public void onExpire()
        {
            request.recordHideEnd();
            // Lets the finished request's durations be collected soon after it is hidden.
            queue.schedule(new StatsGenerateTask());
            ComponentHost host = request.getParentNode();
            if(host != null)
            {
                if(request.getModel() != null)
                    request.getModel().onHide(request.title, request.getData());
                // the focused request on the same host keeps the shown components
                if(!hiddenNicks.contains(request.title) && focusedRequest != null && focusedRequest.getParentNode() == request.getParentNode())
                {
                    // This return also skips clearing currentRequest, pendingRequest and
                    // visibleRequest further down.
                    if(!hiddenNicks.contains(focusedRequest.title))
                        return;
                }
                // Runs later on the UI thread. After removing the components, it schedules a
                // CancelChannelTask for the panel's channel name.
                AppletUtils.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        (request.getPanel().changes).firePropertyChange("REMOVE_PULLDOWN", Boolean.FALSE, Boolean.TRUE);
                        Component components[] = request.getComponents();
                        showComponents(components, false);
                        host.removeComponents(components);
                        cancelChannel(request.getPanel().getChannelName());
                    }

                });
            }
            // Compares tags, not identity, so hiding an older request with the same tag also
            // clears the current one.
            if(currentRequest != null && currentRequest.tag.equals(request.tag))
            {
                // pendingRequest is cleared only when it is the very same object as
                // currentRequest.
                if(currentRequest == pendingRequest)
                    pendingRequest = null;
                currentRequest = null;
            }
            // Compared by panel because a same-host show hands one panel from request to request.
            if(visibleRequest != null && visibleRequest.getPanel() == request.getPanel())
                visibleRequest = null;
        }

        HideRequestTask(InstantWhois request, String name)
        {
            super(request, name);
        }

        /**
         * The default name is hideKey(tag); serveRequest cancels by the same "hide-" string when
         * the tag is served again.
         */
        HideRequestTask(InstantWhois request)
        {
            this(request, WhoisRequestManager.hideKey(request.tag));
        }
    }


    /**
     * Sends the server request for a nick. pendingRequest is set first, so it points at this
     * request even when the send is refused as a recent repeat.
     */
    private class RequestTask extends RequestTaskBase
    {

        @Override
        public void onExpire()
        {
            pendingRequest = request;
            if(!addRecent(WhoisRequestManager.this, request))
                return;
            // Lets a SERVE_INSTANT_WHOIS reply find the request by its INT_ID for 30 s.
            requestsById.put(new Integer(System.identityHashCode(request)), request);
            queue.schedule(new RequestIdExpiry(request));
            ConfigNode message = frame.protocol.createMessage("REQUEST_INSTANT_WHOIS");
            Hashtable panels = panelsByName;
            // Looks up any panel already cached for the lower-cased nick. Its INT_HASH is sent, or
            // 0 when nothing is cached.
            Object panel = panels.get(request.title.toLowerCase());
            message.setString("NICK", request.title);
            message.setInt("INT_ID", System.identityHashCode(request));
            if(panel == null)
            {
                message.setInt("INT_HASH", 0);
            } else
            {
                int hash = ((ConfigNode) (panel)).getInt("INT_HASH");
                message.setInt("INT_HASH", hash);
            }
            // CHANNEL_NAME is the root's label, or null when there is no host or root.
            if(request.getParentNode() != null && request.getParentNode().getRoot() != null)
            {
                message.setString("CHANNEL_NAME", request.getParentNode().getRoot().getLabel());
            } else
            {
                message.setString("CHANNEL_NAME", null);
            }
            // Show timing starts at send; recordShowEnd runs when the matching SERVE_INSTANT_WHOIS
            // arrives.
            request.recordShowStart();
            frame.send(message);
        }

        RequestTask(InstantWhois request)
        {
            super(request, WhoisRequestManager.requestKey(request.tag));
        }
    }


    /**
     * Shared base for tasks tied to one request. The deadline is read from the request when the
     * task is built, so callers set the request's deadline first. serveRequest does this before
     * both RequestTask and ShowRequestTask.
     */
    private abstract class RequestTaskBase extends Expirable
    {

        public final InstantWhois request;

        public RequestTaskBase(InstantWhois request, String name)
        {
            super(WhoisRequestManager.toDeadline(request.getRemainingMillis()), name);
            this.request = request;
        }
    }


    /**
     * Delays serveRequest until the queue runs it, due now, under the same requestKey name
     * RequestTask uses.
     */
    private class QueueServeTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            serveRequest(title, tag, owner, parentNode, bounds, group);
            }
            catch (SendException e)
            {
            }
        }

        final String title;
        final String tag;
        final Object owner;
        final ComponentHost parentNode;
        final Rectangle bounds;
        final String group;
    
        public QueueServeTask(String nick, String tag, Object owner, ComponentHost host,
                              Rectangle bounds, String group )
        {
            super(WhoisRequestManager.deadlineMillis(0L), WhoisRequestManager.requestKey(tag));
        title = nick;
        this.tag = tag;
        this.owner = owner;
        parentNode = host;
        this.bounds = bounds;
        this.group = group;
    
        }
    }


    /**
     * Wraps one server message so handleMessage runs on the queue, in turn with the other tasks.
     */
    private class MessageTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            handleMessage(message);
        }

        private final ConfigNode message;

        public MessageTask(ConfigNode message)
        {
            super(WhoisRequestManager.deadlineMillis(0L), "");
            this.message = message;
        }
    }


    /**
     * Queues removal of id mappings and recent keys that belong to the chat frame for this
     * channel.
     */
    public void cancelChannel(String channel)
    {
        try
        {
        queue.schedule(new CancelChannelTask(channel));
        }
        catch (SendException e)
        {
        }
    }

    /**
     * Hides the current request at once. Clearing focus first stops HideRequestTask from keeping
     * the components for a focused request on the same host.
     */
    public void cancelCurrent()
    {
        if(currentRequest != null)
        {
            if(currentRequest == focusedRequest)
                focusedRequest = null;
            // Set before building the hide task, because RequestTaskBase reads the remaining time
            // from the request.
            currentRequest.setDeadline(0L);
            queue.schedule(new HideRequestTask(currentRequest));
        }
    }


    /**
     * Starts a hover request. Null arguments, or a tag that is already current or pending, are
     * ignored. Otherwise it schedules the server request after computeDelay and the show at
     * getMaxWait, both counted from now.
     */
    private void serveRequest(String nick, String tag, Object owner,
                              ComponentHost host, Rectangle bounds, String group)
    {
        // Runs before the null and duplicate checks, so serving the same tag again keeps its open
        // popup from being hidden or cancelled.
        queue.cancel(WhoisRequestManager.hideName(tag));
        queue.cancel(WhoisRequestManager.cancelRequestName(tag));
        if(nick == null || tag == null || owner == null || host == null || bounds == null)
            return;
        boolean isCurrent = currentRequest != null && currentRequest.getTag().equals(tag);
        boolean isPending = pendingRequest != null && pendingRequest.getTag().equals(tag);
        if(isCurrent || isPending)
            return;
        InstantWhois request;
        // The boolean passed to InstantWhois is true only for HyperList.Item owners. An owner that
        // is also a Model becomes the request's model.
        if(owner instanceof HyperList.Item)
            request = new InstantWhois(nick, tag, owner, frame, host, (byte)0, bounds, true, owner instanceof Model ? (Model)owner : null, group);
        else
            request = new InstantWhois(nick, tag, owner, frame, host, (byte)0, bounds, false, owner instanceof Model ? (Model)owner : null, group);
        long delay = computeDelay(request, owner);
        // A configured delay of zero or less turns requests off for this kind of owner.
        if(delay <= 0L)
            return;
        // Every new request joins the stats list; StatsGenerateTask takes it out later.
        requests.addElement(request);
        focusedRequest = request;
        request.setDeadlineIn(delay);
        request.setPriority((byte)1);
        // The request is set to priority 1 before RequestTask is built and priority 2 before
        // ShowRequestTask.
        queue.schedule(new RequestTask(request));
        request.setPriority((byte)2);
        long maxWait = getMaxWait(owner);
        if(maxWait < 0L)
            return;
        // The show deadline also counts from now, not from the send. For example, delay 300 and
        // millisToShow 800 send at 300 ms and show at 800 ms. For a forced serve, getMaxWait
        // returns 0, so the show is due at once.
        request.setDeadlineIn(maxWait);
        queue.schedule(new ShowRequestTask(request));
    }

    /**
     * Ends interest in a tag. It cancels the pending show and hides whichever focused or current
     * request carries the tag after millisToHide. A pending request that matches is simply
     * dropped.
     */
    public void onChannelRemoved(String tag)
    {
        queue.cancel(WhoisRequestManager.showName(tag));
        if(focusedRequest != null && focusedRequest.getTag().equals(tag))
        {
            queue.schedule(new CancelRequestTask(focusedRequest));
            focusedRequest = null;
            if(visibleRequest != null)
            {
                long hideDelay = getDefaultDelay();
                // A hide delay of zero or less is raised to 1 ms.
                if(hideDelay <= 0L)
                    hideDelay = 1L;
                visibleRequest.setDeadlineIn(hideDelay);
                queue.schedule(new HideRequestTask(visibleRequest));
            }
        }
        if(currentRequest != null && currentRequest.getTag().equals(tag))
        {
            long hideDelay = getDefaultDelay();
            if(hideDelay <= 0L)
                hideDelay = 1L;
            currentRequest.setDeadlineIn(hideDelay);
            // Priority 3 is set before this hide task and its cancel task are built.
            currentRequest.setPriority((byte)3);
            queue.schedule(new HideRequestTask(currentRequest));
            queue.schedule(new CancelRequestTask(currentRequest));
        } else
        if(pendingRequest != null && pendingRequest.getTag().equals(tag))
            pendingRequest = null;
        // Runs a stats pass only while more than one request is stored.
        if(requests.size() > 1)
            queue.schedule(new StatsGenerateTask());
    }

    /**
     * Message handling is deferred to the queue rather than run on the caller's thread.
     */
    public void receiveMessage(ConfigNode message)
    {
        try
        {
            queue.schedule(new MessageTask(message));
        }
        catch(SendException e)
        {
            return;
        }
    }


    /**
     * Fills the request's panel from the host ChatFrame's cache first, then from the shared table,
     * both by lower-cased nick. With no panel found, the content is cleared. A null nick does
     * nothing.
     */
    private void applyPanel(String nick, InstantWhois request)
    {
        try
        {
            if(nick == null)
                return;
            ConfigNode panel;
            if(request != null && request.getParentNode() instanceof ChatFrame)
                panel = ((ChatFrame)request.getParentNode()).getCachedWhois(nick.toLowerCase());
            else
                panel = null;
            if(panel == null)
                panel = panelsByName.get(nick.toLowerCase());
            if(panel != null && request != null)
            {
                applyPanelSettings(request, panel);
                return;
            }
            if(request != null)
                request.getPanel().clearContent();
            return;
        }
        catch(SendException e)
        {
            return;
        }
    }

    /**
     * Copies one cached panel into the request. It sets grid size, colours and font, resets and
     * clears the content, loads the image box renderer, sets the text and lays it out, then
     * repaints every component.
     */
    private void applyPanelSettings(InstantWhois request, ConfigNode panel)
    {
        ConfigNode settings = panel.getChild("PANEL_SETTINGS");
        short h = settings.getShort("CONTENT_AREA_PIXEL_HEIGHT");
        short w = settings.getShort("CONTENT_AREA_PIXEL_WIDTH");
        String imageBoxId = settings.getString("IMAGEBOX_ID");
        ConfigNode text = panel.getChild("TEXTPANELTEXT");
        Color color = text.getChild("DEFAULT_COLOR").toColor();
        byte fontSize = text.getChild("DEFAULT_FONTSIZE").getByte("FONTSIZE");
        String panelText = text.getString("TEXT");
        request.setGridSize(w, h);
        request.getPanel().setForeground(color);
        request.getPanel().setTextColor(color);
        Font font = AppletUtils.getDefaultFont(false, false, fontSize);
        request.getPanel().setFont(font);
        request.getPanel().resetStyle();
        request.getPanel().clearContent();
        ImagePainter painter = request.getPanel().getPainter();
        if(painter instanceof ComponentPainter)
            ((ComponentPainter)painter).loadRenderer(imageBoxId, 0);
        request.getPanel().setText(panelText, false, false);
        request.getPanel().updateLayout();
        Component components[] = request.getComponents();
        for(int j = 0; j < components.length; j++)
            components[j].repaint();

    }


    /**
     * Returns a panel already cached with the same INT_HASH, from the shared table or any chat
     * frame's cache, so equal content shares one node. Otherwise it returns the incoming node. The
     * nick is lower-cased again here.
     */
    private ConfigNode findPanel(String nick, ConfigNode incoming)
    {
        try
        {
        String key = nick.toLowerCase();
        int hash = incoming.getInt("INT_HASH");
        ConfigNode panel = panelsByName.get(key);
        if(panel != null && panel.getInt("INT_HASH") == hash)
            return panel;
        for(Enumeration enumeration = frame.getChatFrames(); enumeration.hasMoreElements();)
        {
            ChatFrame chatFrame = (ChatFrame)enumeration.nextElement();
            ConfigNode cached;
            if(chatFrame != null && (cached = chatFrame.getCachedWhois(key)) != null && cached.getInt("INT_HASH") == hash)
                return cached;
        }

        return incoming;
        }
    catch (SendException e)
    {
        return null;
    }
    }

    public void handleMessage(ConfigNode message)
    {
        // A forced serve uses this manager as owner, so getMaxWait returns 0 and the show is due
        // at once. The empty Rectangle passes serveRequest's null check.
        if(message.isType("FORCED_SERVE_INSTANT_WHOIS"))
        {
            String channel = message.getString("CHANNEL_NAME");
            String nick = message.getString("NICK");
            queueServe(nick, "forced:" + nick + ":", this, frame.getChatFrame(channel), new Rectangle(), "3210");
            // focusedRequest is only set once the queued serve has run, so the recent key is
            // recorded from the queue afterwards, and only for the forced request.
            queue.schedule(new Expirable(WhoisRequestManager.deadlineMillis(0L), "")
            {
                @Override
                public void onExpire()
                {
                    // enqueueRequest records the title-and-root key. If this runs before the
                    // forced RequestTask, that task's addRecent returns false and it sends
                    // nothing.
                    if(focusedRequest != null && focusedRequest.getTag().equals("forced:" + nick + ":"))
                        enqueueRequest(focusedRequest);
                }
            });
        } else
        if(message.isType("SERVE_INSTANT_WHOIS"))
        {
            int id = message.getInt("INT_ID");
            // The id mapping is removed whether or not the reply still matches a pending request.
            // A late reply is still cached under that request's title.
            Object removed = ((Object) (requestsById.remove(new Integer(id))));
            InstantWhois request;
            if(removed != null && (removed instanceof InstantWhois))
            {
                request = (InstantWhois)removed;
                storePanel(request.title, message.getChild("INSTANT_WHOIS_CONTENT"), request.getParentNode());
            }
            request = pendingRequest;
            if(request == null)
                return;
            // Only the reply for the request still pending goes on to show content; other replies
            // have only been cached.
            if(id != System.identityHashCode(request))
                return;
            request.recordShowEnd();
            // Content arrived, so the title is no longer marked missing and ShowRequestTask may
            // show it.
            hiddenNicks.remove(request.title);
            storePanel(request.title, message.getChild("INSTANT_WHOIS_CONTENT"), request.getParentNode());
            applyPanel(request.title, request);
            Rectangle bounds = request.getBounds();
            Rectangle hostBounds = request.getParentNode().getContentBounds();
            Dimension size = request.getSize();
            boolean active = request.isActive();
            // Besides other visible host children, this avoids the root view's bounds. The visible
            // popup's own components are skipped when it is on the same host.
            Rectangle avoidBounds[] = collectBounds(request, visibleRequest);
            bounds = PlacementUtil.findPlacement(bounds, hostBounds, size, active, avoidBounds,
                                                 request.group);
            request.setGridBounds(bounds);
        } else
        if(message.isType("INSTANT_WHOIS_PREFETCH"))
        {
            InstantWhois request = currentRequest;
            boolean found = false;
            // Placeholder used when there is no current title.
            String currentNick = "@:@";
            if(request != null && request.title != null)
                currentNick = request.title.toLowerCase();
            Vector items = message.getList("INSTANT_WHOIS_PREFETCH_ITEM");
            String channel = message.getString("CHANNEL_NAME");
            ChatFrame chatFrame = frame.getChatFrame(channel);
            // Every item is cached for the channel's chat frame. found becomes true when the
            // current title matches a nick, ignoring case.
            for(int k = 0; k < items.size(); k++)
            {
                String nick = ((ConfigNode)items.elementAt(k)).getString("NICK");
                ConfigNode content = ((ConfigNode)items.elementAt(k)).getChild("INSTANT_WHOIS_CONTENT");
                storePanel(nick, content, chatFrame);
                if(nick != null && !found && currentNick.equals(nick.toLowerCase()))
                    found = true;
            }

            // Refreshes the shown panel only when the prefetch contained its nick.
            if(request != null && found)
                applyPanel(request.title, request);
        } else
        if(message.isType("SERVE_INSTANT_WHOIS_MISSING_USER"))
        {
            int id = message.getInt("INT_ID");
            // For a pending request, its show is cancelled before the title is marked missing and
            // hidden. Otherwise only the current request is matched by id.
            if(pendingRequest != null && System.identityHashCode(pendingRequest) == id)
            {
                queue.cancel(showName(pendingRequest.tag));
                hiddenNicks.put(pendingRequest.title, pendingRequest.title);
                (new HideRequestTask(pendingRequest)).expire();
            } else
            if(currentRequest != null && System.identityHashCode(currentRequest) == id)
            {
                hiddenNicks.put(currentRequest.title, currentRequest.title);
                (new HideRequestTask(currentRequest)).expire();
            }
        }
    }


    /**
     * Caches a panel under the lower-cased nick and remembers insertion order. Once more than 1000
     * nicks are stored, the oldest is evicted. The panel is also cached in the host when that is a
     * ChatFrame.
     */
    private void storePanel(String nick, ConfigNode content, ComponentHost host)
    {
        String key = nick.toLowerCase();
        ConfigNode panel = findPanel(key, content);
        // Replacing an existing key keeps its old place in channelOrder; only new keys are
        // appended.
        if(panelsByName.put(key, panel) == null)
        {
            channelOrder.addElement(key);
            // On the 1001st new key, the first key in order is removed from both structures,
            // keeping at most 1000.
            if(channelOrder.size() > 1000)
            {
                panelsByName.remove(channelOrder.elementAt(0));
                channelOrder.removeElementAt(0);
            }
        }
        if(host != null && (host instanceof ChatFrame))
            ((ChatFrame)host).cacheWhois(key, panel);
    }

    /**
     * Refuses the same title and root for 30 s. The key is the title, a colon, and the root label,
     * or the host's identity hash when there is no root; for example "Bob:#room". Returns true
     * when the key was new and is now recorded.
     */
    private boolean enqueueRequest(InstantWhois request)
    {
        ComponentHost host = request.getParentNode();
        DialogHost root = host.getRoot();
        String key = request.title + ":" + (root != null ? root.getLabel() : new StringBuilder().append("").append(System.identityHashCode(request.getParentNode())).toString());
        if(recentKeys.contains(key))
        {
            return false;
        } else
        {
            recentKeys.put(key, key);
            queue.schedule(new RecentKeyExpiry(key));
            return true;
        }
    }


    private static void setComponentsVisible(Component components[], boolean visible)
    {
        try
        {
            // Hiding walks the array first to last; showing walks it last to first.
            if(!visible)
            {
                for(int i = 0; i < components.length; i++)
                    components[i].setVisible(visible);

                return;
            }
            for(int i = components.length - 1; i >= 0; i--)
                components[i].setVisible(visible);


            return;
        }
        catch(SendException e)
        {
            return;
        }
    }


    /**
     * Gathers rectangles for placement to avoid. It takes the bounds of visible, parented children
     * of the host container, leaving out the visible popup's components on the same host,
     * SpriteCanvas children and any child whose bounds equal the root container's. Then it adds
     * getBoundsOf(root).
     */
    private Rectangle[] collectBounds(InstantWhois request, InstantWhois visible)
    {
        List bounds = new ArrayList();
        Component popupComponents[] = (visible != null && request.getParentNode() == visible.getParentNode()) ? visible.getComponents() : new Component[0];
        ComponentHost host = request.getParentNode();
        Container container = host.getContainer();
        Component children[] = container.getComponents();
        Container rootContainer = container instanceof JFrame ? ((JFrame)container).getRootPane() : container;
        Set excluded = new HashSet(Arrays.asList(popupComponents));
        // Children are taken up to, but not including, the last one in container order.
        for(int i = 0; i < children.length - 1; i++)
        {
            Component component = children[i];
            if(!excluded.contains(component) && component.isVisible() && component.getParent() != null && !(component instanceof SpriteCanvas) && !component.getBounds().equals(rootContainer.getBounds()))
                bounds.add(component.getBounds());
        }

        Collections.addAll(bounds, getBoundsOf(request.getParentNode().getRoot()));
        return (Rectangle[])bounds.toArray(new Rectangle[bounds.size()]);
    }

    /**
     * A ChatFrame gives the bounds of its view component; any other object, including null, gives
     * an empty array.
     */
    @NonnullByDefault
    public static Rectangle[] getBoundsOf(@Nullable Object obj)
    {
        if (obj instanceof ChatFrame)
        {
            return  new Rectangle[] { ((ChatFrame) obj).view.asComponent().getBounds() };
        }
        return new Rectangle[0];
    }

    /**
     * Cancels the current popup on frame creation, or when the event concerns its panel
     * ("wntTBHdn", matched by source), its host removed (new value) or its group frame closed (old
     * value).
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if("FRAME_CREATED".equals(event.getPropertyName()))
            cancelCurrent();
        else
        if("wntTBHdn".equals(event.getPropertyName()))
        {
            if(currentRequest != null && event.getSource() == currentRequest.getPanel())
                cancelCurrent();
        } else
        if("REMOVEEXTRAGUI".equals(event.getPropertyName()))
        {
            Object newValue = event.getNewValue();
            if(currentRequest != null && currentRequest.getParentNode() == newValue)
                cancelCurrent();
        } else
        if("CLOSE_GROUP_FRAME".equals(event.getPropertyName()))
        {
            Object oldValue = event.getOldValue();
            if(currentRequest != null && currentRequest.getParentNode() == oldValue)
                cancelCurrent();
        }
    }


    /**
     * Re-serves a tag: the queued request and show are cancelled and the current popup is hidden
     * at once. Focus is cleared first so HideRequestTask removes the components.
     */
    public void refreshCurrent(String tag)
    {
        if(currentRequest != null && currentRequest.getTag().equals(tag))
        {
            if(focusedRequest == currentRequest)
                focusedRequest = null;
            queue.cancel(WhoisRequestManager.requestName(tag));
            queue.cancel(showName(tag));
            InstantWhois current = currentRequest;
            current.setDeadlineIn(0L);
            queue.schedule(new HideRequestTask(currentRequest));
        }
    }

    /**
     * Arms the refresh chain only when millisToUpdateVisibleRequest is at least 100 ms.
     */
    public void scheduleDelayed(InstantWhois request)
    {
        try
        {
            long delay = frame.settings.gameConfig.millisToUpdateVisibleRequest;
            if(delay < 100L)
                return;
            queue.schedule(new PendingRequestTimeout(delay, request));
        }
        catch(SendException e)
        {
            return;
        }
    }

    /**
     * The nick is normalized before the queued serve is built; the tag is passed through
     * unchanged.
     */
    public void queueServe(String nick, String tag, Object owner, ComponentHost host, Rectangle bounds, String group)
    {
        String normalized = normalizeChannel(nick);
        queue.schedule(new QueueServeTask(normalized, tag, owner, host, bounds, group));
    }

    /**
     * Drops a fixed two-character prefix. If the name contains ':', it returns the first trimmed,
     * non-empty part not starting with "sid~". For example "sid~12:Bob" gives "Bob". If every part
     * is skipped, the whole name is returned untrimmed.
     */
    private String normalizeChannel(String name)
    {
        if(name != null && name.startsWith("\u0256\u0255"))
            name = name.substring("\u0256\u0255".length());
        if(name != null && name.contains(":"))
        {
            String parts[] = TextUtils.splitString(name, ':');
            for(int i = 0; i < parts.length; i++)
            {
                parts[i] = parts[i].trim();
                if(!parts[i].isEmpty() && !parts[i].startsWith("sid~"))
                    return parts[i];
            }

        }
        return name;
    }

    /**
     * Picks the request delay. Active requests use millisToRequestNickList. A TextLabel2 owner
     * uses millisToRequestW2 when the fourth ancestor of its ComponentHost2 view is a CacheUpdate
     * or MainWindow3, else millisToRequest. Any other owner uses millisToRequestDelay.
     */
    private long computeDelay(InstantWhois request, Object owner)
    {
        if(request != null && request.isActive())
            return frame.settings.gameConfig.millisToRequestNickList;
        if(owner instanceof TextLabel2)
        {
            if(((TextLabel2)owner).getView() instanceof ComponentHost2)
                try
                {
                    Container container = ((ComponentHost2)((TextLabel2)owner).getView()).getParent().getParent();
                    // Both tests reach the same fourth ancestor. Any exception on the way, such as
                    // a missing parent, falls through to millisToRequest.
                    if(container.getParent().getParent() instanceof CacheUpdate || ((ComponentHost2)((TextLabel2)owner).getView()).getParent().getParent().getParent().getParent() instanceof MainWindow3)
                        return frame.settings.gameConfig.millisToRequestW2;
                }
                catch(Exception exception) { }
            return frame.settings.gameConfig.millisToRequest;
        } 
        else
        {
            return frame.settings.gameConfig.millisToRequestDelay;
        }
    }

    /**
     * Hide delay from the config; onChannelRemoved raises values of zero or less to 1 ms.
     */
    private long getDefaultDelay()
    {
        try
        {
            return frame.settings.gameConfig.millisToHide;
        }
        catch(SendException e)
        {
            return 0L;
        }
    }

    /**
     * Forced serves, whose owner is this manager, show at once. Everything else waits
     * millisToShow.
     */
    private long getMaxWait(Object owner)
    {
        try
        {
            if(owner instanceof WhoisRequestManager)
                return 0L;
            else
                return frame.settings.gameConfig.millisToShow;
        }
        catch(SendException e)
        {
            return 0L;
        }
    }

    /**
     * Deadlines are in nanoseconds from AppletUtils.nanoTime. For example, 500 ms gives now +
     * 500000000.
     */
    private static long deadlineFromMillis(long millis)
    {
        try
        {
            return AppletUtils.nanoTime() + millis * 1000000L;
        }
        catch(SendException e)
        {
            return 0L;
        }
    }

    /**
     * Negative inputs become 0, so the deadline is never earlier than now.
     */
    private static long deadlineFromSeconds(long millis)
    {
        try
        {
            return AppletUtils.nanoTime() + Math.max(millis, 0L) * 1000000L;
        }
        catch(SendException e)
        {
            return 0L;
        }
    }

    /**
     * Task names are prefix plus tag. For example, tag "t1" gives "request-t1", and later cancel
     * calls must build the same string.
     */
    private static String requestName(String tag)
    {
        try
        {
            return (new StringBuilder("request-")).append(tag).toString();
        }
        catch(SendException e)
        {
            return null;
        }
    }

    /**
     * Name for CancelRequestTask, cancelled by serveRequest when the tag is served again.
     */
    private static String cancelRequestName(String tag)
    {
        try
        {
            return (new StringBuilder("cancelrequest-")).append(tag).toString();
        }
        catch(SendException e)
        {
            return null;
        }
    }

    /**
     * Name for a HideRequestTask built without an explicit name.
     */
    private static String hideName(String tag)
    {
        try
        {
            return (new StringBuilder("hide-")).append(tag).toString();
        }
        catch(SendException e)
        {
            return null;
        }
    }

    /**
     * Name for ShowRequestTask, cancelled by onChannelRemoved, refreshCurrent and the missing-user
     * reply.
     */
    private static String showName(String tag)
    {
        try
        {
            return (new StringBuilder("show-")).append(tag).toString();
        }
        catch(SendException e)
        {
            return null;
        }
    }

    /**
     * Name for PendingRequestTimeout, built from the request's tag.
     */
    private static String refreshName(InstantWhois request)
    {
        try
        {
            return (new StringBuilder("refreshrequest-")).append(request.tag).toString();
        }
        catch(SendException e)
        {
            return null;
        }
    }

    /**
     * Every component is inserted at the same index, so each one pushes the earlier ones back and
     * the array ends up in reverse order from index on.
     */
    public static void addComponents(Container container, Component components[], int index)
    {
        try
        {

        for(int j = 0; j < components.length; j++)
            container.add(components[j], index);


        }
        catch(SendException e)
        {
            return;
        }
    }

    /**
     * Removes each listed component from the container.
     */
    public static void removeComponents(Container container, Component components[])
    {
        try
        {
        for(int i = 0; i < components.length; i++)
            container.remove(components[i]);

        }
        catch(SendException e)
        {
            return;
        }
    }

    /**
     * Clears state for one chat frame. It removes id mappings whose request host is that frame,
     * and recent keys ending in the frame's identity hash. Only keys built from the identity hash,
     * for requests with no root, can end that way.
     */
    private class CancelChannelTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            Iterator<Integer> ids = requestsById.keySet().iterator();
            while(ids.hasNext())
            {
                InstantWhois request = requestsById.get(ids.next());
                if(request != null && request.getParentNode() == contextHost)
                    ids.remove();
            }
            Iterator<String> keys = recentKeys.keySet().iterator(); 
            while(keys.hasNext())
            {
                String key = keys.next();
                if(key.endsWith(contextHostId))
                    keys.remove();
            }
            }
            catch (SendException e)
            {
            }
        }
    
        private final String contextHostId;
    
        private final ComponentHost contextHost;
    
        public CancelChannelTask(String channel)
        {
            super(WhoisRequestManager.deadlineMillis(0L), "");
            // The host is looked up when the task is built, not when it runs.
            contextHost = frame.getChatFrame(channel);
            contextHostId = (new StringBuilder("")).append(System.identityHashCode(contextHost)).toString();
        }
    }


    /**
     * Starts with empty tables, no requests and a 30 s stats period. lastStatsTime is 0, so the
     * first stats send is not held back.
     */
    public WhoisRequestManager(AppContext2 context)
    {
        channelOrder = new Vector<>();
        panelsByName = new Hashtable<>();
        queue = new TaskQueue();
        requests = new Vector<>();
        requestTimes = new Vector<>();
        viewTimes = new Vector<>();
        hiddenNicks = new Hashtable<>();
        recentKeys = new Hashtable<>();
        requestsById = new Hashtable<>();
        statsPeriod = 30000L;
        lastStatsTime = 0L;
        frame = context;
        currentRequest = pendingRequest = null;
    }

        /**
         * Static helpers that forward to private members and turn a SendException into a default
         * return.
         */
        public static void serveOn(WhoisRequestManager whoisRequestManager, String nick, String tag, Object owner,
                                    ComponentHost parentNode,
                                    Rectangle bounds, String group)
        {
            try
            {
                whoisRequestManager.serveRequest(nick, tag, owner, parentNode, bounds, group);
            }
            catch(SendException e)
            {
                return;
            }
        }
    
        /**
         * Returns 0 if computeDelay throws a SendException.
         */
        public static long computeDelayFor(WhoisRequestManager whoisRequestManager, InstantWhois request, Object owner)
        {
            try
            {
                return whoisRequestManager.computeDelay(request, owner);
            }
            catch(SendException e)
            {
                return 0L;
            }
        }

        /**
         * Millisecond delay to a nanosecond deadline, with negatives clamped to now.
         */
        public static long toDeadline(long deadlineMillis)
        {
            return deadlineFromSeconds(deadlineMillis);
        }
    
        public static String cancelKey(String tag)
        {
            return cancelRequestName(tag);
        }
    
        public static String requestKey(String tag)
        {
            return requestName(tag);
        }
    
        public static AppContext2 getFrame(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.frame;
        }
    
        /**
         * Returns false, meaning do not send, if enqueueRequest throws a SendException.
         */
        public static boolean addRecent(WhoisRequestManager whoisRequestManager, InstantWhois request)
        {
            try
            {
                return whoisRequestManager.enqueueRequest(request);
            }
            catch(SendException e)
            {
                return false;
            }
        }
    
        public static Hashtable getRequestsById(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.requestsById;
        }
    
        public static String showKey(String tag)
        {
            return showName(tag);
        }
    
        public static Hashtable getHiddenNicks(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.hiddenNicks;
        }
    
        public static void showComponents(Component components[], boolean visible)
        {
            try
            {
                setComponentsVisible(components, visible);
            }
            catch(SendException e)
            {
                return;
            }
        }

        public static void applyPanelTo(WhoisRequestManager whoisRequestManager, String nick, InstantWhois request)
        {
            try
            {
                whoisRequestManager.applyPanel(nick, request);
            }
            catch(SendException e)
            {
                return;
            }
        }
    
        public static String hideKey(String tag)
        {
            return hideName(tag);
        }
    
        public static long deadlineMillis(long millis)
        {
            return deadlineFromMillis(millis);
        }
    
        public static Vector getRequests(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.requests;
        }
    
        public static Vector getViewTimes(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.viewTimes;
        }
    
        public static Vector getRequestTimes(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.requestTimes;
        }
    
        public static Hashtable getRecentKeys(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.recentKeys;
        }
    
        public static String refreshKey(InstantWhois request) {
            return refreshName(request);
        }



        /**
         * Runs every timed task. The string names tie together the tasks that later cancel calls
         * find.
         */
        public TaskQueue queue;

        /**
         * Insertion order of the keys in panelsByName; used to evict the oldest once there are
         * more than 1000.
         */
        public Vector<String> channelOrder;

        /**
         * Cached panels by lower-cased nick, filled by storePanel and read by applyPanel and
         * RequestTask.
         */
        public Hashtable<String, ConfigNode> panelsByName;

        private final AppContext2 frame;

        /**
         * Requests waiting for StatsGenerateTask to turn their durations into samples.
         */
        private final Vector<InstantWhois> requests;

        /**
         * Buffered show-duration samples, capped at 32767, drained by StatsSendTask.
         */
        private final Vector<Short> requestTimes;

        /**
         * Buffered hide-duration samples, drained the same way.
         */
        private final Vector<Short> viewTimes;

        /**
         * Titles marked missing by the server, stored as key and value; ShowRequestTask skips
         * them.
         */
        private final Hashtable<String, String> hiddenNicks;

        /**
         * Title-and-root keys of recently sent requests, each removed after 30 s by
         * RecentKeyExpiry.
         */
        private final Hashtable<String, String> recentKeys;

        /**
         * Requests by identity hash, the INT_ID sent to the server; entries live 30 s or until the
         * matching reply.
         */
        private final Hashtable<Integer, InstantWhois> requestsById;

        /**
         * The request whose panel is on screen; a same-host show hands its panel to the next
         * request.
         */
        public InstantWhois visibleRequest;

        /**
         * The request shown most recently; cleared by HideRequestTask for the same tag.
         */
        public InstantWhois currentRequest;

        /**
         * The request waiting for its SERVE reply, matched by identity hash.
         */
        public InstantWhois pendingRequest;

        /**
         * The request of the latest serve; its components stay when another request on the same
         * host is hidden.
         */
        public InstantWhois focusedRequest;

        public static final byte STATE_LOADING = 1;

        public static final byte STATE_READY = 2;

        public static final byte STATE_DONE = 3;

        /**
         * Minimum milliseconds between two stats sends.
         */
        public long statsPeriod;

        /**
         * System time in milliseconds of the last stats send, or 0 before any.
         */
        public long lastStatsTime;
    
}
