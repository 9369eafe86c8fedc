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

public class WhoisRequestManager
    implements PropertyChangeListener
{
    /**
     * Fires after the refresh delay for a shown request. It re-requests content only while that
     * same request is still the current one; a newer current request makes it a no-op.
     */
    private class PendingRequestTimeout extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            if(currentRequest != null && currentRequest == request2)
            {
                // The id mapping is dropped first, then the request is re-sent at once, then the
                // next refresh is scheduled. Each refresh therefore reschedules itself for as long
                // as the request stays current.
                new RequestIdExpiry(request2).expire();
                (new RequestTask(request2)).expire();
                scheduleDelayed(request2);
            }
            }
            catch (SendException ex)
            {
            }
        }

        private final InstantWhois request2;

        public PendingRequestTimeout(long l, InstantWhois f1)
        {
            // The refresh key is derived from the request tag, so each tag has its own refresh
            // entry in the queue.
            super(WhoisRequestManager.deadlineMillis(l), WhoisRequestManager.refreshKey(f1));
            request2 = f1;
        }
    }


    /**
     * Sends the collected response and view times in a single stats message. It sends at most once
     * per statsPeriod, and only when at least one sample was collected.
     */
    private class StatsSendTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
                long l;
                boolean flag;
                ConfigNode pm3;
                l = System.currentTimeMillis();
                l -= lastStatsTime;
                // Rate limit: with the default statsPeriod of 30000 ms, a second call within 30 s
                // of the last send returns without draining the sample vectors.
                if(l < statsPeriod)
                    return;
                lastStatsTime = System.currentTimeMillis();
                pm3 = frame.protocol.createMessage("INSTANT_WHOIS_STATS");
                flag = false;
                // Each vector is drained from the front, so samples go out in the order they were
                // recorded. Null entries are consumed but add no child node.
                while(requestTimes.size() > 0) 
                {
                    Short short1 = requestTimes.elementAt(0);
                    requestTimes.removeElementAt(0);
                    if(short1 != null)
                    {
                        ConfigNode pm7 = frame.protocol.createMessage("REQUEST_RESPONSE_TIME");
                        short short2 = short1;
                        pm7.setShort("SHORT_TIME_MILLIS", short2);
                        ConfigNode pm5 = pm7;
                        pm3.add("REQUEST_RESPONSE_TIME", pm5);
                        flag = true;
                    }
                }
                while(viewTimes.size() > 0) 
                {
                    Short short1 = viewTimes.elementAt(0);
                    viewTimes.removeElementAt(0);
                    if(short1 != null)
                    {
                        ConfigNode pm7 = frame.protocol.createMessage("VIEW_TIME");
                        short short2 = short1;
                        pm7.setShort("SHORT_TIME_MILLIS", short2);
                        ConfigNode pm5 = pm7;
                        pm3.add("VIEW_TIME", pm5);
                        flag = true;
                    }
                }
                // The flag prevents an empty stats message when both vectors held only nulls or
                // were already empty.
                if(flag)
                    frame.send(pm3);
            }
            catch(Exception exception)
            {
                frame.reportError("iwhoisStatsSend", exception, "");
            }
        }

        public StatsSendTask()
        {
            // 1800000 ms is 30 minutes. When this task runs through the queue it is due then, but
            // StatsGenerateTask calls expire() on it directly.
            super(WhoisRequestManager.deadlineMillis(1800000L), "ServerStats");
        }
    }


    /**
     * Takes one finished request at a time from the requests list and turns its durations into
     * stats samples. A request that is still current, pending or focused is put back at the end of
     * the list to be looked at again later.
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
                    InstantWhois request = requests.elementAt(0);
                    requests.removeElementAt(0);
                    if(request != null)
                    {
                        // Durations are clamped to Short.MAX_VALUE before the narrowing cast, so
                        // 40000 ms is stored as 32767 rather than wrapping to a negative value.
                        Short short2 = new Short((short)(int)Math.min(request.getShowDuration(), 32767L));
                        Short short3 = new Short((short)(int)Math.min(request.getHideDuration(), 32767L));
                        if(request == currentRequest || pendingRequest == request || focusedRequest == request)
                        {
                            requests.addElement(request);
                        } else
                        {
                            // Negative durations are skipped because the clamp only limits the
                            // upper end. Note that the view time comes from getHideDuration and
                            // the request time from getShowDuration.
                            if(short3.longValue() > -1L)
                                viewTimes.add(short3);
                            if(short2.longValue() > -1L)
                                requestTimes.add(short2);
                        }
                    }
                    // On average about one generate run in a hundred triggers a send attempt, and
                    // StatsSendTask still applies its own period limit.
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
            // Both stats tasks use the key "ServerStats", so a new one may replace or merge with a
            // pending one, depending on how the queue treats equal keys.
            super(WhoisRequestManager.deadlineMillis(500L), "ServerStats");
        }
    }


    /**
     * Removes a recent-request key 30 s after it was added, so the same nick in the same context
     * can be requested again after that.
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

        public final String key;
    
        private RecentKeyExpiry(String s1)
        {
            super(WhoisRequestManager.deadlineMillis(30000L), "");
            key = s1;
        }
    }


    /**
     * Drops the id-to-request mapping 30 s after sending, so a late SERVE_INSTANT_WHOIS for that
     * id no longer finds the request.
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
    
        private RequestIdExpiry(InstantWhois f1)
        {
            super(WhoisRequestManager.deadlineMillis(30000L), "");
            // The id is the identity hash, and it must match the INT_ID sent in RequestTask. Two
            // live requests could share a hash; the map keeps only the last one.
            requestId = new Integer(System.identityHashCode(f1));
        }
    }


    /**
     * Makes a request visible. If another request on the same host is already showing, its panel
     * and components are reused; otherwise the current one is hidden and new components are
     * attached.
     */
    private class ShowRequestTask extends RequestTaskBase
    {

        @Override
        public void onExpire()
        {
            Rectangle aprectangle[];
            Rectangle rectangle;
            Rectangle rectangle2;
            Dimension dimension;
            boolean flag2;
            // A nick the server reported as missing is never shown until a later serve removes it
            // from hiddenNicks.
            if(hiddenNicks.contains(request.title)) {
                return;
            }
            request.recordHideStart();
            // flag1 means the same tag is already current, and flag3 means a request is visible on
            // the same host. In the flag1 case only the model is notified.
            boolean flag1 = currentRequest != null && currentRequest.getTag().equals(request.getTag());
            boolean flag3 = visibleRequest != null && visibleRequest.getParentNode() == request.getParentNode();
            if(flag3)
                showComponents(request.getComponents(), true);
            // Takes over the visible request's grid bounds, panel and components, so the panel
            // moves to the new nick without being removed from the host.
            if(flag3 && !flag1)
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
            if(flag1)
            {
                if(request.getModel() != null)
                    request.getModel().onShow(request.title, request.getData(), null);
                return;
            }
            // A current request on a different host is hidden after 100 ms under a blank key, so
            // that hide is not cancelled through hideName(tag).
            if(currentRequest != null && !flag1 && !flag3)
            {
                InstantWhois instantwhois1 = currentRequest;
                instantwhois1.setDeadlineIn(100L);
                queue.schedule(new HideRequestTask(currentRequest, ""));
            }
            if(!flag1)
                currentRequest = request;
            // After this, current, pending and visible all refer to the same request; later tasks
            // compare against these fields by identity.
            pendingRequest = currentRequest;
            visibleRequest = pendingRequest;
            if(request.getModel() != null)
                request.getModel().onShow(request.title, request.getData(), null);
            if(pendingRequest == request)
                WhoisRequestManager.applyPanelTo(WhoisRequestManager.this, request.title, request);
            SpriteCanvas canvas = null;
            Rectangle original = request.getBounds4();
            if(request.getParentNode() instanceof SpriteCanvas)
            {
                canvas = (SpriteCanvas)request.getParentNode();
                // This exact line spacing marks a mirrored canvas, and the code below reflects
                // coordinates around the canvas centre. For example, with width 200 and a sprite
                // at x 50, x shifts by 2*50-200 = -100, so x grows by 100.
                if(canvas.getLineSpacing() == 3.1415927F)
                {
                    TextLabel2 label = request.getOwner() instanceof TextLabel2 ? (TextLabel2)request.getOwner() : null;
                    if(label != null)
                    {
                        int spriteX = 0;
                        int spriteY = 0;
                        int width = canvas.getWidth();
                        int height = canvas.getHeight();
                        Vector vector = canvas.getItems(o3 -> true);
                        // Looks for the sprite that draws the owning label. If none matches, both
                        // offsets stay 0, which shifts by the full width and height.
                        for(Object o1 : vector.subList(0, vector.size()))
                        {
                            Sprite item = (Sprite)o1;
                            if(item instanceof ZoomPanel && ((ZoomPanel)item).getView() == label)
                            {
                                spriteX = item.getPosition().x;
                                spriteY = item.getPosition().y;
                                break;
                            }
                        }
                        // The bounds are mirrored only temporarily, so that placement avoids the
                        // right areas. The original bounds are restored after placement.
                        request.setBounds(new Rectangle(original.x - (2 * spriteX - width), original.y - (2 * spriteY - height),
                                original.width, original.height));
                    }
                }
            }
            rectangle = request.getBounds4();
            rectangle2 = request.getParentNode().getBounds3();
            dimension = request.getSize();
            flag2 = request.isActive();
            aprectangle = getBoundsOf(request.getParentNode().getRoot());
            rectangle = PlacementUtil.findPlacement(rectangle, rectangle2, dimension, flag2, aprectangle, request.group);
            request.setBounds(original);
            // Mirrors the placed rectangle back into the flipped canvas's coordinates, using the
            // host size: x' = hostWidth - x - width.
            if(canvas != null && canvas.getLineSpacing() == 3.1415927F)
            {
                rectangle.x = request.parentNode.getBounds3().width - rectangle.x - rectangle.width;
                rectangle.y = request.parentNode.getBounds3().height - rectangle.y - rectangle.height;
            }
            request.setGridBounds(rectangle);
            scheduleDelayed(request);
            // A fresh panel's components are attached and shown later on the UI thread. A reused
            // panel is already attached.
            if(!flag3)
                AppletUtils.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Component components1[] = request.getComponents();
                        (request.getParentNode()).setComponents(components1);
                        showComponents(components1, true);
                        request.getPanel().setVisible(true);
                        request.getPanel().repaint();
                    }

                });
            frame.onWhoisShown(request.title);
        }

        ShowRequestTask(InstantWhois f1)
        {
            super(f1, WhoisRequestManager.showKey(f1.tag));
        }
    }


    /**
     * Base for tasks that are due at once and have no key.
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
     * Cancels the still-queued network request for a tag. It runs halfway through the request
     * delay computed for that request.
     */
    private class CancelRequestTask extends Expirable
    {

        @Override
        public void onExpire()
        {
        try
        {

            queue.cancel(WhoisRequestManager.requestKey(channel));
        }
        catch (SendException bu1)
        {
        }
        }

        public final String channel;

        public CancelRequestTask(InstantWhois f1)
        {
            // The delay is halved before it becomes a deadline. A negative delay is clamped to now
            // by deadlineFromSeconds.
            super(WhoisRequestManager.toDeadline(computeDelayFor(WhoisRequestManager.this, f1, null) / 2L), WhoisRequestManager.cancelKey(f1.getTag()));
            channel = f1.getTag();
        }
    }


    /**
     * Ends a request: it records the hide time, queues a stats pass, detaches the components
     * unless a focused request on the same host still needs them, and clears the state fields that
     * point to this request.
     */
    private class HideRequestTask extends RequestTaskBase
    {

        @Override
        public void onExpire()
        {
            request.recordHideEnd();
            queue.schedule(new StatsGenerateTask());
            ComponentHost q = request.getParentNode();
            if(q != null)
            {
                if(request.getModel() != null)
                    request.getModel().onHide(request.title, request.getData());
                // the focused request on the same host keeps the shown components
                if(!hiddenNicks.contains(request.title) && focusedRequest != null && focusedRequest.getParentNode() == request.getParentNode())
                {
                    if(!hiddenNicks.contains(focusedRequest.title))
                        return;
                }
                AppletUtils.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        (request.getPanel().changes).firePropertyChange("REMOVE_PULLDOWN", Boolean.FALSE, Boolean.TRUE);
                        Component components[] = request.getComponents();
                        showComponents(components, false);
                        q.removeComponents(components);
                        // Also clears queued request ids and recent keys for the panel's channel,
                        // so the next hover re-requests.
                        cancelChannel(request.getPanel().getChannelName());
                    }

                });
            }
            // Matching is by tag rather than identity, so hiding an older request with the same
            // tag also clears current.
            if(currentRequest != null && currentRequest.tag.equals(request.tag))
            {
                if(currentRequest == pendingRequest)
                    pendingRequest = null;
                currentRequest = null;
            }
            if(visibleRequest != null && visibleRequest.getPanel() == request.getPanel())
                visibleRequest = null;
        }

        HideRequestTask(InstantWhois f1, String s1)
        {
            super(f1, s1);
        }

        HideRequestTask(InstantWhois f1)
        {
            this(f1, WhoisRequestManager.hideKey(f1.tag));
        }
    }


    /**
     * Sends REQUEST_INSTANT_WHOIS for a request, unless the same nick was already requested in the
     * same context within the last 30 s.
     */
    private class RequestTask extends RequestTaskBase
    {

        @Override
        public void onExpire()
        {
            // The request becomes pending even when the recent-key check suppresses sending, so a
            // matching serve can still be accepted.
            pendingRequest = request;
            if(!addRecent(WhoisRequestManager.this, request))
                return;
            requestsById.put(new Integer(System.identityHashCode(request)), request);
            queue.schedule(new RequestIdExpiry(request));
            ConfigNode pm2 = frame.protocol.createMessage("REQUEST_INSTANT_WHOIS");
            Hashtable hashtable = panelsByName;
            Object obj = hashtable.get(request.title.toLowerCase());
            pm2.setString("NICK", request.title);
            pm2.setInt("INT_ID", System.identityHashCode(request));
            if(obj == null)
            {
                // INT_HASH 0 is sent when no panel is cached for the nick. Otherwise the cached
                // panel's hash is sent, so the server can compare it with its version.
                pm2.setInt("INT_HASH", 0);
            } else
            {
                int hash = ((ConfigNode) (obj)).getInt("INT_HASH");
                pm2.setInt("INT_HASH", hash);
            }
            if(request.getParentNode() != null && request.getParentNode().getRoot() != null)
            {
                pm2.setString("CHANNEL_NAME", request.getParentNode().getRoot().getLabel());
            } else
            {
                pm2.setString("CHANNEL_NAME", null);
            }
            request.recordShowStart();
            frame.send(pm2);
        }

        RequestTask(InstantWhois f1)
        {
            super(f1, WhoisRequestManager.requestKey(f1.tag));
        }
    }


    /**
     * Base for tasks that carry one request. The queue deadline comes from the request's remaining
     * time when the task is created.
     */
    private abstract class RequestTaskBase extends Expirable
    {

        public final InstantWhois request;

        public RequestTaskBase(InstantWhois f1, String s1)
        {
            super(WhoisRequestManager.toDeadline(f1.getRemainingMillis()), s1);
            request = f1;
        }
    }


    /**
     * Runs serveRequest from inside the queue. Its key is requestName(tag), so it shares a key
     * with the RequestTask for the same tag.
     */
    private class QueueServeTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            serveRequest(title, tag, obj, parentNode, target, msg);
            }
            catch (SendException e)
            {
            }
        }

        final String title;
        final String tag;
        final Object obj;
        final ComponentHost parentNode;
        final Rectangle target;
        final String msg;
    
        public QueueServeTask(String s1, String s2, Object o, ComponentHost q,
                              Rectangle rectangle, String s )
        {
            super(WhoisRequestManager.deadlineMillis(0L), WhoisRequestManager.requestKey(s2));
        title = s1;
        tag = s2;
        obj = o;
        parentNode = q;
        target = rectangle;
        msg = s;
    
        }
    }


    /**
     * Moves handling of a server message into the queue, so it runs in order with the other tasks.
     */
    private class MessageTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            handleMessage(message);
        }

        private final ConfigNode message;

        public MessageTask(ConfigNode pm)
        {
            super(WhoisRequestManager.deadlineMillis(0L), "");
            message = pm;
        }
    }


    public void cancelChannel(String s)
    {
        try
        {
        queue.schedule(new CancelChannelTask(s));
        }
        catch (SendException e)
        {
        }
    }

    /**
     * Hides the current request at once. A focused request that is also current loses its focus,
     * so it is not kept visible.
     */
    public void cancelCurrent()
    {
        if(currentRequest != null)
        {
            if(currentRequest == focusedRequest)
                focusedRequest = null;
            currentRequest.setDeadline(0L);
            queue.schedule(new HideRequestTask(currentRequest));
        }
    }


    /**
     * Starts hover handling for one target: it creates a request, queues the network request after
     * the computed delay, and queues the show after the show delay.
     */
    private void serveRequest(String s, String s1, Object o,
                              ComponentHost q, Rectangle rectangle, String s2)
    {
        // Any pending hide or cancel for this tag is dropped first, so hovering again keeps the
        // existing popup.
        queue.cancel(WhoisRequestManager.hideName(s1));
        queue.cancel(WhoisRequestManager.cancelRequestName(s1));
        // Any null argument aborts, but only after the cancels above have already run.
        if(s == null || s1 == null || o == null || q == null || rectangle == null)
            return;
        boolean flag = currentRequest != null && currentRequest.getTag().equals(s1);
        boolean flag1 = pendingRequest != null && pendingRequest.getTag().equals(s1);
        // A tag that is already current or pending is not requested twice.
        if(flag || flag1)
            return;
        InstantWhois request;
        if(o instanceof HyperList.Item)
            request = new InstantWhois(s, s1, o, frame, q, (byte)0, rectangle, true, o instanceof Model ? (Model)o : null, s2);
        else
            request = new InstantWhois(s, s1, o, frame, q, (byte)0, rectangle, false, o instanceof Model ? (Model)o : null, s2);
        long l = computeDelay(request, o);
        // A delay of zero or less disables requests for this kind of target.
        if(l <= 0L)
            return;
        requests.addElement(request);
        focusedRequest = request;
        request.setDeadlineIn(l);
        // The priority is changed around the schedule call. This assumes the queue copies the
        // request's priority when scheduling, so the request task gets 1 and the show task gets 2.
        request.setPriority((byte)1);
        queue.schedule(new RequestTask(request));
        request.setPriority((byte)2);
        long l1 = getMaxWait(o);
        // getMaxWait returns 0 for forced serves, so they show immediately. It never returns a
        // negative value, but a negative value would skip the show task.
        if(l1 < 0L)
            return;
        request.setDeadlineIn(l1);
        queue.schedule(new ShowRequestTask(request));
    }

    /**
     * Runs when the pointer leaves a tag. It drops the pending show, cancels the request, and
     * hides whatever is showing after the hide delay.
     */
    public void onChannelRemoved(String s)
    {
        queue.cancel(WhoisRequestManager.showName(s));
        if(focusedRequest != null && focusedRequest.getTag().equals(s))
        {
            queue.schedule(new CancelRequestTask(focusedRequest));
            focusedRequest = null;
            if(visibleRequest != null)
            {
                long l = getDefaultDelay();
                // A hide delay of zero or less becomes 1 ms, so the hide still goes through the
                // queue and is not skipped.
                if(l <= 0L)
                    l = 1L;
                visibleRequest.setDeadlineIn(l);
                queue.schedule(new HideRequestTask(visibleRequest));
            }
        }
        if(currentRequest != null && currentRequest.getTag().equals(s))
        {
            long l1 = getDefaultDelay();
            if(l1 <= 0L)
                l1 = 1L;
            currentRequest.setDeadlineIn(l1);
            currentRequest.setPriority((byte)3);
            queue.schedule(new HideRequestTask(currentRequest));
            queue.schedule(new CancelRequestTask(currentRequest));
        } else
        if(pendingRequest != null && pendingRequest.getTag().equals(s))
            pendingRequest = null;
        // Stats are generated only while more than one request is held.
        if(requests.size() > 1)
            queue.schedule(new StatsGenerateTask());
    }

    public void receiveMessage(ConfigNode pm)
    {
        try
        {
            queue.schedule(new MessageTask(pm));
        }
        catch(SendException bu1)
        {
            return;
        }
    }


    /**
     * Fills a request's panel from the frame-local cache first, then from the global cache. When
     * neither has content, the panel is cleared.
     */
    private void applyPanel(String s, InstantWhois request)
    {
        try
        {
            if(s == null)
                return;
            ConfigNode pm;
            if(request != null && request.getParentNode() instanceof ChatFrame)
                pm = ((ChatFrame)request.getParentNode()).getCachedWhois(s.toLowerCase());
            else
                pm = null;
            if(pm == null)
                pm = panelsByName.get(s.toLowerCase());
            if(pm != null && request != null)
            {
                applyPanelSettings(request, pm);
                return;
            }
            if(request != null)
                request.getPanel().clearContent();
            return;
        }
        catch(SendException bu1)
        {
            return;
        }
    }

    /**
     * Copies server panel settings into the panel. It expects PANEL_SETTINGS and TEXTPANELTEXT
     * with the default colour and font size to be present.
     */
    private void applyPanelSettings(InstantWhois request, ConfigNode pm)
    {
        ConfigNode pm1 = pm.getChild("PANEL_SETTINGS");
        short h = pm1.getShort("CONTENT_AREA_PIXEL_HEIGHT");
        short w = pm1.getShort("CONTENT_AREA_PIXEL_WIDTH");
        String s = pm1.getString("IMAGEBOX_ID");
        ConfigNode text = pm.getChild("TEXTPANELTEXT");
        Color color = text.getChild("DEFAULT_COLOR").toColor();
        byte fontSize = text.getChild("DEFAULT_FONTSIZE").getByte("FONTSIZE");
        String s1 = text.getString("TEXT");
        request.setGridSize(w, h);
        request.getPanel().setForeground(color);
        request.getPanel().setTextColor(color);
        Font font = AppletUtils.getDefaultFont(false, false, fontSize);
        request.getPanel().setFont(font);
        request.getPanel().resetStyle();
        request.getPanel().clearContent();
        ImagePainter pa = request.getPanel().getPainter();
        if(pa instanceof ComponentPainter)
            ((ComponentPainter)pa).loadRenderer(s, 0);
        request.getPanel().setText(s1, false, false);
        request.getPanel().updateLayout();
        Component components[] = request.getComponents();
        for(int j = 0; j < components.length; j++)
            components[j].repaint();

    }


    /**
     * Returns the cached panel when its INT_HASH equals the incoming one, so an unchanged panel is
     * reused. Otherwise the incoming node is returned.
     */
    private ConfigNode findPanel(String s, ConfigNode pm)
    {
        try
        {
        String s1 = s.toLowerCase();
        int j = pm.getInt("INT_HASH");
        ConfigNode panel = panelsByName.get(s1);
        if(panel != null && panel.getInt("INT_HASH") == j)
            return panel;
        for(Enumeration enumeration = frame.getChatFrames(); enumeration.hasMoreElements();)
        {
            ChatFrame i = (ChatFrame)enumeration.nextElement();
            ConfigNode pm1;
            if(i != null && (pm1 = i.getCachedWhois(s1)) != null && pm1.getInt("INT_HASH") == j)
                return pm1;
        }

        return pm;
        }
    catch (SendException bu1)
    {
        return null;
    }
    }

    /**
     * Dispatches the server messages: forced serve, serve, prefetch and missing user.
     */
    public void handleMessage(ConfigNode pm)
    {
        if(pm.isType("FORCED_SERVE_INSTANT_WHOIS"))
        {
            String s = pm.getString("CHANNEL_NAME");
            String s3 = pm.getString("NICK");
            // The manager itself is passed as the target, which makes getMaxWait return 0 so the
            // panel shows immediately. The tag "forced:nick:" is unique per nick.
            queueServe(s3, "forced:" + s3 + ":", this, frame.getChatFrame(s), new Rectangle(), "3210");
            // focusedRequest is only set once the queued serve has run, so the recent key is
            // recorded from the queue afterwards, and only for the forced request.
            queue.schedule(new Expirable(WhoisRequestManager.deadlineMillis(0L), "")
            {
                @Override
                public void onExpire()
                {
                    if(focusedRequest != null && focusedRequest.getTag().equals("forced:" + s3 + ":"))
                        enqueueRequest(focusedRequest);
                }
            });
        } else
        if(pm.isType("SERVE_INSTANT_WHOIS"))
        {
            int j = pm.getInt("INT_ID");
            // The id mapping is removed before the check below, so content is cached even for a
            // request that is no longer pending.
            Object obj = ((Object) (requestsById.remove(new Integer(j))));
            InstantWhois instantwhois;
            if(obj != null && (obj instanceof InstantWhois))
            {
                instantwhois = (InstantWhois)obj;
                storePanel(instantwhois.title, pm.getChild("INSTANT_WHOIS_CONTENT"), instantwhois.getParentNode());
            }
            instantwhois = pendingRequest;
            if(instantwhois == null)
                return;
            // Only the pending request's own reply places the panel, so a stale reply cannot
            // reposition the popup.
            if(j != System.identityHashCode(instantwhois))
                return;
            instantwhois.recordShowEnd();
            hiddenNicks.remove(instantwhois.title);
            storePanel(instantwhois.title, pm.getChild("INSTANT_WHOIS_CONTENT"), instantwhois.getParentNode());
            applyPanel(instantwhois.title, instantwhois);
            Rectangle rectangle2 = instantwhois.getBounds4();
            Rectangle rectangle = instantwhois.getParentNode().getBounds3();
            Dimension dimension = instantwhois.getSize();
            boolean flag = instantwhois.isActive();
            Rectangle arectangle[] = collectBounds(instantwhois, visibleRequest);
            rectangle2 = PlacementUtil.findPlacement(rectangle2, rectangle, dimension, flag, arectangle,
                                                 instantwhois.group);
            instantwhois.setGridBounds(rectangle2);
        } else
        if(pm.isType("INSTANT_WHOIS_PREFETCH"))
        {
            InstantWhois request = currentRequest;
            boolean flag = false;
            // "@:@" holds the place of no current nick, so the comparison below never matches.
            String s1 = "@:@";
            if(request != null && request.title != null)
                s1 = request.title.toLowerCase();
            Vector vector = pm.getList("INSTANT_WHOIS_PREFETCH_ITEM");
            String s2 = pm.getString("CHANNEL_NAME");
            ChatFrame q = frame.getChatFrame(s2);
            for(int k = 0; k < vector.size(); k++)
            {
                String s4 = ((ConfigNode)vector.elementAt(k)).getString("NICK");
                ConfigNode pm1 = ((ConfigNode)vector.elementAt(k)).getChild("INSTANT_WHOIS_CONTENT");
                storePanel(s4, pm1, q);
                if(s4 != null && !flag && s1.equals(s4.toLowerCase()))
                    flag = true;
            }

            if(request != null && flag)
                applyPanel(request.title, request);
        } else
        if(pm.isType("SERVE_INSTANT_WHOIS_MISSING_USER"))
        {
            int j = pm.getInt("INT_ID");
            if(pendingRequest != null && System.identityHashCode(pendingRequest) == j)
            {
                queue.cancel(showName(pendingRequest.tag));
                // Marks the nick hidden and hides it now, so later show tasks for it return at
                // once.
                hiddenNicks.put(pendingRequest.title, pendingRequest.title);
                (new HideRequestTask(pendingRequest)).expire();
            } else
            if(currentRequest != null && System.identityHashCode(currentRequest) == j)
            {
                hiddenNicks.put(currentRequest.title, currentRequest.title);
                (new HideRequestTask(currentRequest)).expire();
            }
        }
    }


    /**
     * Caches a panel by lowercased nick, keeping at most 1000 names. When a new name pushes the
     * count past that, the oldest name is dropped first in, first out.
     */
    private void storePanel(String s, ConfigNode pm, ComponentHost q)
    {
        String s1 = s.toLowerCase();
        ConfigNode panel = findPanel(s1, pm);
        // Only newly added names enter channelOrder. Updating an existing name keeps its original
        // age.
        if(panelsByName.put(s1, panel) == null)
        {
            channelOrder.addElement(s1);
            if(channelOrder.size() > 1000)
            {
                panelsByName.remove(channelOrder.elementAt(0));
                channelOrder.removeElementAt(0);
            }
        }
        if(q != null && (q instanceof ChatFrame))
            ((ChatFrame)q).cacheWhois(s1, panel);
    }

    /**
     * Records the nick plus the dialog label (or the host's identity hash) as recently requested.
     * Returns false if that key is already present.
     */
    private boolean enqueueRequest(InstantWhois request)
    {
        ComponentHost q = request.getParentNode();
        DialogHost r = q.getRoot();
        String s = request.title + ":" + (r != null ? r.getLabel() : new StringBuilder().append("").append(System.identityHashCode(request.getParentNode())).toString());
        if(recentKeys.contains(s))
        {
            return false;
        } else
        {
            recentKeys.put(s, s);
            queue.schedule(new RecentKeyExpiry(s));
            return true;
        }
    }


    /**
     * Components are hidden front to back and shown back to front, which reverses the order in
     * which they become visible.
     */
    private static void setComponentsVisible(Component components[], boolean flag)
    {
        try
        {
            if(!flag)
            {
                for(int i = 0; i < components.length; i++)
                    components[i].setVisible(flag);

                return;
            }
            for(int i = components.length - 1; i >= 0; i--)
                components[i].setVisible(flag);


            return;
        }
        catch(SendException bu1)
        {
            return;
        }
    }


    /**
     * Gathers the rectangles that placement must avoid: visible siblings, excluding the visible
     * popup's own components, canvases and full-size fill components, plus the dialog host's
     * bounds.
     */
    private Rectangle[] collectBounds(InstantWhois instantwhois, InstantWhois instantwhois1)
    {
        List arraylist = new ArrayList();
        Component aimportcomponent[] = (instantwhois1 != null && instantwhois.getParentNode() == instantwhois1.getParentNode()) ? instantwhois1.getComponents() : new Component[0];
        ComponentHost q = instantwhois.getParentNode();
        Container container = q.getContainer();
        Component aimportcomponent1[] = container.getComponents();
        Container container1 = container instanceof JFrame ? ((JFrame)container).getRootPane() : container;
        Set set = new HashSet(Arrays.asList(aimportcomponent));
        // The loop stops one short of the end, so the last child of the container is never
        // counted.
        for(int i = 0; i < aimportcomponent1.length - 1; i++)
        {
            Component component = aimportcomponent1[i];
            if(!set.contains(component) && component.isVisible() && component.getParent() != null && !(component instanceof SpriteCanvas) && !component.getBounds().equals(container1.getBounds()))
                arraylist.add(component.getBounds());
        }

        Collections.addAll(arraylist, getBoundsOf(instantwhois.getParentNode().getRoot()));
        return (Rectangle[])arraylist.toArray(new Rectangle[arraylist.size()]);
    }

    @NonnullByDefault
    public static Rectangle[] getBoundsOf(@Nullable Object obj)
    {
        if (obj instanceof ChatFrame)
        {
            return  new Rectangle[] { ((ChatFrame) obj).view.asComponent().getBounds() };
        }
        return new Rectangle[0];
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertychangeevent)
    {
        if("FRAME_CREATED".equals(propertychangeevent.getPropertyName()))
            cancelCurrent();
        else
        if("wntTBHdn".equals(propertychangeevent.getPropertyName()))
        {
            if(currentRequest != null && propertychangeevent.getSource() == currentRequest.getPanel())
                cancelCurrent();
        } else
        if("REMOVEEXTRAGUI".equals(propertychangeevent.getPropertyName()))
        {
            Object obj = propertychangeevent.getNewValue();
            if(currentRequest != null && currentRequest.getParentNode() == obj)
                cancelCurrent();
        } else
        if("CLOSE_GROUP_FRAME".equals(propertychangeevent.getPropertyName()))
        {
            Object obj1 = propertychangeevent.getOldValue();
            if(currentRequest != null && currentRequest.getParentNode() == obj1)
                cancelCurrent();
        }
    }


    public void refreshCurrent(String s)
    {
        if(currentRequest != null && currentRequest.getTag().equals(s))
        {
            if(focusedRequest == currentRequest)
                focusedRequest = null;
            queue.cancel(WhoisRequestManager.requestName(s));
            queue.cancel(showName(s));
            InstantWhois instantwhois = currentRequest;
            instantwhois.setDeadlineIn(0L);
            queue.schedule(new HideRequestTask(currentRequest));
        }
    }

    public void scheduleDelayed(InstantWhois request)
    {
        try
        {
            long l = frame.settings.gameConfig.millisToUpdateVisibleRequest;
            if(l < 100L)
                return;
            queue.schedule(new PendingRequestTimeout(l, request));
        }
        catch(SendException bu1)
        {
            return;
        }
    }

    public void queueServe(String s, String s1, Object obj, ComponentHost q, Rectangle rectangle, String s2)
    {
        String s3 = normalizeChannel(s);
        queue.schedule(new QueueServeTask(s3, s1, obj, q, rectangle, s2));
    }

    /**
     * Strips a leading two-character marker, then returns the first colon-separated part that is
     * not empty and not an "sid~" entry. If there is none, the stripped string is returned whole.
     */
    private String normalizeChannel(String s)
    {
        if(s != null && s.startsWith("\u0256\u0255"))
            s = s.substring("\u0256\u0255".length());
        if(s != null && s.contains(":"))
        {
            String as[] = TextUtils.splitString(s, ':');
            for(int i = 0; i < as.length; i++)
            {
                as[i] = as[i].trim();
                if(!as[i].isEmpty() && !as[i].startsWith("sid~"))
                    return as[i];
            }

        }
        return s;
    }

    /**
     * Picks the request delay: active requests, labels inside particular containers, other labels,
     * and every other target each use their own setting.
     */
    private long computeDelay(InstantWhois instantwhois, Object obj)
    {
        if(instantwhois != null && instantwhois.isActive())
            return frame.settings.gameConfig.millisToRequestNickList;
        if(obj instanceof TextLabel2)
        {
            if(((TextLabel2)obj).getView() instanceof ComponentHost2)
                try
                {
                    Container container = ((ComponentHost2)((TextLabel2)obj).getView()).getParent().getParent();
                    if(container.getParent().getParent() instanceof CacheUpdate || ((ComponentHost2)((TextLabel2)obj).getView()).getParent().getParent().getParent().getParent() instanceof MainWindow3)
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

    private long getDefaultDelay()
    {
        try
        {
            return frame.settings.gameConfig.millisToHide;
        }
        catch(SendException bu1)
        {
            return 0L;
        }
    }

    private long getMaxWait(Object obj)
    {
        try
        {
            if(obj instanceof WhoisRequestManager)
                return 0L;
            else
                return frame.settings.gameConfig.millisToShow;
        }
        catch(SendException bu1)
        {
            return 0L;
        }
    }

    /**
     * Converts milliseconds to an absolute nanoTime deadline. For example, 500 ms becomes now +
     * 500,000,000 ns.
     */
    private static long deadlineFromMillis(long l)
    {
        try
        {
            return AppletUtils.nanoTime() + l * 1000000L;
        }
        catch(SendException bu1)
        {
            return 0L;
        }
    }

    /**
     * Same as deadlineFromMillis, except that negative inputs are clamped to now. The value is
     * milliseconds despite the name.
     */
    private static long deadlineFromSeconds(long l)
    {
        try
        {
            return AppletUtils.nanoTime() + Math.max(l, 0L) * 1000000L;
        }
        catch(SendException bu1)
        {
            return 0L;
        }
    }

    private static String requestName(String s)
    {
        try
        {
            return (new StringBuilder("request-")).append(s).toString();
        }
        catch(SendException bu1)
        {
            return null;
        }
    }

    private static String cancelRequestName(String s)
    {
        try
        {
            return (new StringBuilder("cancelrequest-")).append(s).toString();
        }
        catch(SendException bu1)
        {
            return null;
        }
    }

    private static String hideName(String s)
    {
        try
        {
            return (new StringBuilder("hide-")).append(s).toString();
        }
        catch(SendException bu1)
        {
            return null;
        }
    }

    private static String showName(String s)
    {
        try
        {
            return (new StringBuilder("show-")).append(s).toString();
        }
        catch(SendException bu1)
        {
            return null;
        }
    }

    private static String refreshName(InstantWhois instantwhois)
    {
        try
        {
            return (new StringBuilder("refreshrequest-")).append(instantwhois.tag).toString();
        }
        catch(SendException bu1)
        {
            return null;
        }
    }

    public static void addComponents(Container container, Component components[], int i)
    {
        try
        {

        for(int j = 0; j < components.length; j++)
            container.add(components[j], i);


        }
        catch(SendException bu1)
        {
            return;
        }
    }

    public static void removeComponents(Container container, Component components[])
    {
        try
        {
        for(int i = 0; i < components.length; i++)
            container.remove(components[i]);

        }
        catch(SendException bu1)
        {
            return;
        }
    }

    /**
     * Removes the queued id mappings and recent keys that belong to one chat frame, so hovers in
     * it are requested again.
     */
    private class CancelChannelTask extends Expirable
    {

        @Override
        public void onExpire()
        {
            try
            {
            Iterator<Integer> iterator = requestsById.keySet().iterator();
            while(iterator.hasNext())
            {
                InstantWhois request = requestsById.get(iterator.next());
                if(request != null && request.getParentNode() == contextHost)
                    iterator.remove();
            }
            Iterator<String> iterator1 = recentKeys.keySet().iterator(); 
            while(iterator1.hasNext())
            {
                String s = iterator1.next();
                // Recent keys end with the dialog label or the host hash. This matches only the
                // hash form, so frames keyed by a label are unaffected.
                if(s.endsWith(contextHostId))
                    iterator1.remove();
            }
            }
            catch (SendException e)
            {
            }
        }
    
        private final String contextHostId;
    
        private final ComponentHost contextHost;
    
        public CancelChannelTask(String s1)
        {
            super(WhoisRequestManager.deadlineMillis(0L), "");
            contextHost = frame.getChatFrame(s1);
            // Resolved when the task is created, so the task keeps acting on this frame even if
            // the channel name is reused later.
            contextHostId = (new StringBuilder("")).append(System.identityHashCode(contextHost)).toString();
        }
    }


    public WhoisRequestManager(AppContext2 f1)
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
        frame = f1;
        currentRequest = pendingRequest = null;
    }

        public static void serveOn(WhoisRequestManager whoisRequestManager, String s, String s2, Object obj,
                                    ComponentHost parentNode,
                                    Rectangle gridBounds, String s7)
        {
            try
            {
                whoisRequestManager.serveRequest(s, s2, obj, parentNode, gridBounds, s7);
            }
            catch(SendException bu1)
            {
                return;
            }
        }
    
        public static long computeDelayFor(WhoisRequestManager whoisRequestManager, InstantWhois request, Object obj)
        {
            try
            {
                return whoisRequestManager.computeDelay(request, obj);
            }
            catch(SendException bu1)
            {
                return 0L;
            }
        }

        public static long toDeadline(long deadlineMillis)
        {
            return deadlineFromSeconds(deadlineMillis);
        }
    
        public static String cancelKey(String tag)
        {
            return cancelRequestName(tag);
        }
    
        public static String requestKey(String s)
        {
            return requestName(s);
        }
    
        public static AppContext2 getFrame(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.frame;
        }
    
        public static boolean addRecent(WhoisRequestManager whoisRequestManager, InstantWhois request2)
        {
            try
            {
                return whoisRequestManager.enqueueRequest(request2);
            }
            catch(SendException bu1)
            {
                return false;
            }
        }
    
        public static Hashtable getRequestsById(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.requestsById;
        }
    
        public static String showKey(String s)
        {
            return showName(s);
        }
    
        public static Hashtable getHiddenNicks(WhoisRequestManager whoisRequestManager)
        {
            return whoisRequestManager.hiddenNicks;
        }
    
        public static void showComponents(Component acomponent[], boolean flag)
        {
            try
            {
                setComponentsVisible(acomponent, flag);
            }
            catch(SendException bu1)
            {
                return;
            }
        }

        public static void applyPanelTo(WhoisRequestManager whoisRequestManager, String s, InstantWhois instantwhois)
        {
            try
            {
                whoisRequestManager.applyPanel(s, instantwhois);
            }
            catch(SendException bu1)
            {
                return;
            }
        }
    
        public static String hideKey(String s)
        {
            return hideName(s);
        }
    
        public static long deadlineMillis(long l)
        {
            return deadlineFromMillis(l);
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
    
        public static String refreshKey(InstantWhois instantwhois) {
            return refreshName(instantwhois);
        }



        public TaskQueue queue;

        public Vector<String> channelOrder;

        public Hashtable<String, ConfigNode> panelsByName;

        private final AppContext2 frame;

        private final Vector<InstantWhois> requests;

        private final Vector<Short> requestTimes;

        private final Vector<Short> viewTimes;

        private final Hashtable<String, String> hiddenNicks;

        private final Hashtable<String, String> recentKeys;

        private final Hashtable<Integer, InstantWhois> requestsById;

        public InstantWhois visibleRequest;

        public InstantWhois currentRequest;

        public InstantWhois pendingRequest;

        public InstantWhois focusedRequest;

        public static final byte STATE_LOADING = 1;

        public static final byte STATE_READY = 2;

        public static final byte STATE_DONE = 3;

        public long statsPeriod;

        public long lastStatsTime;
    
}
