/*
 * Times a paint loop and draws its statistics as outlined text in a corner of a Graphics.
 * startFrame must be called as painting begins and endFrame when it ends; buildLines and
 * drawOverlay then read the timestamps, smoothed rates and 60-frame window those calls leave
 * behind. Three RateWindow counters are fed by startFrame, resetFprs and resetRps and read back
 * through count. Every recording and drawing method returns at once unless
 * GraphicsUtil.textAntialiasEnabled is set, so with that flag off the state never changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaintProfiler
{

    private RateWindow rpsCounter = new RateWindow();
    private RateWindow fprsCounter = new RateWindow();
    private RateWindow fpsCounter = new RateWindow();
    /**
     * Updated only inside buildLines, so how fast these averages settle depends on how often the
     * overlay is built, not on the frame rate.
     */
    private float smoothedDuration = 0;
    private float smoothedSleep = 0;
    private long frameStartNanos, prevFrameStartNanos, frameDurationNanos;
    private long maxFrameDurationNanos;
    private long windowFrameMillis;
    /**
     * Starts at 1 and is reset to 1, never 0, so the average in getAverageFrameMillis never
     * divides by zero.
     */
    private long windowFrameCount = 1;
    private static final NumberFormat numberFormat;
    private static final Font labelFont;
    private final Color color;
    private final int marginX, marginY;
    /**
     * Set by endFrame when a frame runs past 500 ms and cleared by drawOverlay once it has printed
     * the report, so each detection is reported once.
     */
    private boolean longPaintDetected;

    static
    {
        labelFont = new Font("Arial", Font.BOLD, 11);
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    public PaintProfiler(Color color, int marginX, int marginY)
    {
        this.color = color;
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public void drawOverlay(Graphics gx, List<String> additionalLines, Object longPaintInfo)
    {
        if (!GraphicsUtil.textAntialiasEnabled)
        {
            return;
        }

        gx.setFont(labelFont);
        // Text begins 5 px right of and 15 px below the margins, and each further line sits 18 px
        // lower.
        int posX = 5 + marginX;
        int posY = 15 + marginY;
        List<String> lines = buildLines(gx, additionalLines);
        for (String line : lines)
        {
            // The outline is drawn in the configured colour first, then the black text over it, so
            // the text stays readable on any background.
            gx.setColor(color);
            TextLabel2.drawTextOutline(gx, line, posX, posY, 1);
            gx.setColor(Color.BLACK);
            gx.drawString(line, posX, posY);
            posY += 18;
        }

        if (longPaintDetected)
        {
            longPaintDetected = false;
            StringBuilder longPaintMessage = new StringBuilder();
            longPaintMessage.append("Long Paint detected: ").append(longPaintInfo);
            String message = longPaintMessage.toString();
            System.out.println();
            System.out.println(message);
            for (String line : lines)
            {
                System.out.println(line);
            }
            System.out.println();
            new Exception(message).printStackTrace();
            System.out.println();
        }
    }

    public List<String> buildLines(Graphics g, List<String> additionalLines)
    {
        // After endFrame the two start times are equal, so the gap is a real frame-to-frame
        // interval only between startFrame and endFrame; gaps of 500 ms or more are skipped.
        if (frameStartNanos - prevFrameStartNanos < 500 * 1000000L)
        {
            // exponential moving averages of the current and the achievable frame rate
            long windowNanos = frameStartNanos - prevFrameStartNanos;
            // Adding 1 ns keeps a zero gap from dividing by zero.
            windowNanos += 1;
            float rate = 1E09F / windowNanos;
            // With a 20 ms gap the rate is about 50, and the average moves 15% of the way toward
            // it.
            smoothedDuration = smoothedDuration * 0.85f + rate * 0.15f;
            // The 0.25 ms padding bounds the rate: a 4 ms paint gives 1e9 / 4.25e6, about 235
            // frames per second.
            rate = 1E09F / (frameDurationNanos + 250000L);
            smoothedSleep = smoothedSleep * 0.85f + rate * 0.15f;
        }
        List<String> lines = new ArrayList<>();
        lines.add("FPS: " + fpsCounter.count() + ", FPRS: " + fprsCounter.count() + ", RPS: " + rpsCounter.count());
        // "dur" is the window average, the bracketed value is the largest frame time ever seen (it
        // is never reset), and "sleep" is the idle gap between the end of the previous frame and
        // the current start.
        lines.add("curr: " + (int) smoothedDuration + " (" + (int) smoothedSleep + ")   dur: " + TextUtils.formatSecondsPrecise((double) windowFrameMillis / windowFrameCount)
                + " (" + TextUtils.formatSecondsPrecise(maxFrameDurationNanos / 1.0E6) + ")  sleep: " + TextUtils.formatSecondsPrecise((frameStartNanos - (prevFrameStartNanos + frameDurationNanos)) / 1.0E6));
        if (AppletUtils.debugMode)
        {
            lines.add("th: " + Thread.currentThread().getName() + "  og: " + g);
        }
        if (additionalLines != null)
        {
            lines.addAll(additionalLines);
        }
        return lines;
    }

    public void startFrame()
    {
        if (!GraphicsUtil.textAntialiasEnabled)
        {
            return;
        }
        fpsCounter.record();
        frameStartNanos = System.nanoTime();
    }

    public void endFrame()
    {
        if (!GraphicsUtil.textAntialiasEnabled)
        {
            return;
        }
        prevFrameStartNanos = frameStartNanos;
        frameDurationNanos = System.nanoTime() - prevFrameStartNanos;
        // Integer division truncates, so 500.9 ms reads as 500 and is not flagged; flagging starts
        // at 501 ms.
        if ((frameDurationNanos / 1000000L) > 500)
        {
            longPaintDetected = true;
        }
        if (frameDurationNanos > maxFrameDurationNanos)
        {
            maxFrameDurationNanos = frameDurationNanos;
        }
        windowFrameCount++;
        // After 60 frames the window restarts, so the average covers at most about the last 60
        // frames.
        if (windowFrameCount > 60)
        {
            windowFrameCount = 1;
            windowFrameMillis = 0;
        }
        // Each frame adds whole milliseconds only, so a 16.7 ms frame adds 16.
        windowFrameMillis += frameDurationNanos / 1000000L;
    }

    public void resetRps()
    {
        if (!GraphicsUtil.textAntialiasEnabled)
        {
            return;
        }
        rpsCounter.record();
    }

    public void resetFprs()
    {
        if (!GraphicsUtil.textAntialiasEnabled)
        {
            return;
        }
        fprsCounter.record();
    }

    public int getRpsCurrent()
    {
        return rpsCounter.count();
    }

    /**
     * Returns the same count as getRpsCurrent.
     */
    public int getRps()
    {
        return rpsCounter.count();
    }

    public double getAverageFrameMillis()
    {
        return (double) windowFrameMillis / windowFrameCount;
    }
}
