/*
 * Counts finished measurements by name in three buckets (success, too slow, unexpected result) and
 * sends them as a report tree once per timeout window. onStart registers a pending TimedValue when
 * the client config value activateLatencyMeasurements equals "true", and schedules one DelayedTask
 * if none is pending. onError checks each pending value against a client, dropping expired ones
 * and counting resolved ones through countResult. onFinish, run by that task, swaps out the count
 * maps, prints them when AppletUtils.ready is set, and sends a PERFORMANCE_REPORT unless every map
 * is empty. The listeners lock guards both the pending set and sendTask.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LatencyTracker implements GameListener {
    private final AppContext2 context;
    /**
     * Default of 300000 ms (5 minutes); the constructor replaces it with
     * latencyMeasurementsSendTimeout when the config supplies that key.
     */
    private long latencyTimeout = 5 * 60 * 1000;
    /**
     * Insertion order is kept, so onError visits pending values in the order they were registered.
     */
    private final Set<TimedValue> listeners = new LinkedHashSet<TimedValue>();
    /**
     * Maps a measurement name to the number of results counted since the last onFinish.
     */
    private Map<String, Integer> successCounts = new HashMap<String, Integer>();
    private Map<String, Integer> slowCounts = new HashMap<String, Integer>();
    private Map<String, Integer> unexpectedCounts = new HashMap<String, Integer>();

    public LatencyTracker(AppContext2 appContext) {
        context = appContext;
        latencyTimeout = context.getClientConfig().getLong("latencyMeasurementsSendTimeout", latencyTimeout);
    }

    /**
     * Non-null while a send is scheduled; it is read and cleared under the listeners lock, so
     * repeated onStart calls in one window schedule a single task.
     */
    private DelayedTask sendTask = null;

    @Override
    public void onStart(final TimedValue listener) {
        // A missing key does not equal "true", so measurements stay off unless the config sets the
        // flag.
        if ("true".equals(context.getClientConfig().getString("activateLatencyMeasurements"))) {
            synchronized (listeners) {
                listeners.add(listener);

                if (sendTask == null) {
                    // Send the collected counts once the timeout has elapsed
                    sendTask = new DelayedTask(latencyTimeout, new Runnable() {
                        @Override
                        public void run() {
                            // sendTask is cleared only after the report is built, so an onStart
                            // during onFinish does not schedule a second task.
                            onFinish();

                            synchronized (listeners) {
                                sendTask = null;
                            }
                        }
                    });
                    context.schedule(sendTask); 
                }
            }
        }
    }

    @Override
    public void onFinish() {
        // Each map is replaced by a fresh one before reporting, so counts added from now on go
        // into the next window.
        Map<String, Integer> successCounts = this.successCounts;
        this.successCounts = new HashMap<String, Integer>();

        Map<String, Integer> unexpectedCounts = this.unexpectedCounts;
        this.unexpectedCounts = new HashMap<String, Integer>();

        Map<String, Integer> slowCounts = this.slowCounts;
        this.slowCounts = new HashMap<String, Integer>();

        if (AppletUtils.ready) {
            System.out.println("PerformanceLog last 5 Minutes:");
            System.out.println("----------------SuccesFull-------------------");
            for (Map.Entry<String, Integer> item : successCounts.entrySet()) {
                System.out.println(new StringBuilder().append(item.getKey()).append(":").append(item.getValue()).toString());
            }
            System.out.println("----------------ToSlow-------------------");
            for (Map.Entry<String, Integer> item : slowCounts.entrySet()) {
                System.out.println(new StringBuilder().append(item.getKey()).append(":").append(item.getValue()).toString());
            }
            System.out.println("----------------Unexpected Result-------------------");
            for (Map.Entry<String, Integer> item : unexpectedCounts.entrySet()) {
                System.out.println(new StringBuilder().append(item.getKey()).append(":").append(item.getValue()).toString());
            }
        }

        // An empty window sends nothing, although the headers above may already have been printed.
        if (successCounts.size() == 0 && unexpectedCounts.size() == 0 && slowCounts.size() == 0) {
            return;
        }

        ConfigNode perfReport = context.getRootNode().createNode("PERFORMANCE_REPORT");

        ConfigNode successReport = perfReport.createNode("SUCCESSFUL_REPORT");

        fillReport(successReport, successCounts);

        // Each sub-report is created from perfReport and then attached under the same tag name.
        perfReport.setChild("SUCCESSFUL_REPORT", successReport);

        ConfigNode slowReport = perfReport.createNode("TO_SLOW_REPORT");

        fillReport(slowReport, slowCounts);

        perfReport.setChild("TO_SLOW_REPORT", slowReport);

        ConfigNode unexpectedReport = perfReport.createNode("UNEXPECTED_RESULT_REPORT");

        fillReport(unexpectedReport, unexpectedCounts);

        perfReport.setChild("UNEXPECTED_RESULT_REPORT", unexpectedReport);

        context.sendReport(perfReport);
    }

    /**
     * Adds one KEY_VALUE child per entry, with KEY set to the name and VALUE to the count as a
     * decimal string; for example "login" -> 3 gives KEY="login", VALUE="3". An empty map leaves
     * the node without children.
     */
    private final void fillReport(ConfigNode report, Map<String, Integer> counts) {
        ConfigNode keyValue;
        for (Map.Entry<String, Integer> value : counts.entrySet()) {
            keyValue = report.createNode("KEY_VALUE");
            keyValue.setAttribute("KEY", value.getKey());
            keyValue.setAttribute("VALUE", value.getValue() + "");

            report.add("KEY_VALUE", keyValue);
        }
    }

    @Override
    public void onUpdate(TimedValue listener) {
        // A removed value is no longer checked by onError and is never counted.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * shuffle true selects success; otherwise enabled true selects unexpected and false selects
     * slow. An absent name starts at 1 and each later call adds 1, so three calls for one name
     * give 3.
     */
    private final synchronized void countResult(OptionSet measurement) {
        Map<String, Integer> destination = null;
        if (measurement.shuffle) {
            destination = successCounts;
        } else {
            if (measurement.enabled) {
                destination = unexpectedCounts;
            } else {
                destination = slowCounts;
            }
        }

        Integer current = destination.get(measurement.name);
        if (current == null) {
            destination.put(measurement.name, 1);
        } else {
            destination.put(measurement.name, current + 1);
        }
    }

    @Override
    public void onError(Marker2 client) {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (Iterator<TimedValue> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    TimedValue listener = iterator.next();

                    // Expired values are removed without being counted.
                    if (listener.isExpired()) {
                        iterator.remove();
                        continue;
                    }

                    try {
                        OptionSet measurement = listener.resolve(client);
                        // A value is counted and removed once its result has loop set; a null
                        // result or loop false keeps it pending for the next onError.
                        if (measurement != null && measurement.loop) {
                            iterator.remove();

                            countResult(measurement);
                        }
                    } catch (Exception e) {
                        // The failure is printed and the value stays in the set, so the loop goes
                        // on with the remaining values.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
