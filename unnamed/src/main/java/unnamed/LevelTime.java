/*
 * Implements a draining level used to limit how often actions may happen. The level, in
 * milliseconds, falls by one for every elapsed millisecond. Actions raise it by a scaled amount
 * plus the fixed addTime, and callers compare it against maxLevel to decide whether to allow the
 * action. Most public methods first call updateLevel() so the drain since the last call is applied
 * before reading or changing the level. clampLevel() then keeps the level between 0 and, when set,
 * maxMillisThreshold.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 *
 * Level time (associated addTime is the amount of time which is added
 * when an action is performed). Used for flood control.
 *
 **/

public class LevelTime implements Serializable {

    private static final long serialVersionUID = 6317770092019936749L;
    private final long addTime;
    /**
     * Current fill in milliseconds, kept within 0 and maxMillisThreshold by clampLevel().
     */
    private long level;
    private long maxLevel;
    /**
     * Zero means no upper cap; otherwise the level is clamped to this value.
     */
    private long maxMillisThreshold;
    private long lastTimeMillis;
    private float rate = 1f;

    /**
     * With int arguments, this overload treats values as seconds, e.g. new LevelTime(10, 2) gives
     * maxLevel 10000 ms and addTime 2000 ms.
     */
    public LevelTime(int maxLevelSeconds, int addTimeSeconds) {
        maxLevel = TimeUnit.SECONDS.toMillis(maxLevelSeconds);
        addTime = TimeUnit.SECONDS.toMillis(addTimeSeconds);
        lastTimeMillis = System.currentTimeMillis();
    }

    /**
     * With long arguments the values are taken as raw milliseconds.
     */
    public LevelTime(long maxLevel, long addTime) {
        this.maxLevel = maxLevel;
        this.addTime = addTime;
        lastTimeMillis = System.currentTimeMillis();
    }

    private final void updateLevel() {
        // Without rate, in raw millis:
        long currentTimeMillis = System.currentTimeMillis();
        // E.g. level 3000 and 1200 ms elapsed gives 1800; 5000 ms elapsed gives -2000, which the
        // clamp raises to 0.
        level -= (currentTimeMillis - lastTimeMillis);
        clampLevel();
        // The timestamp moves only after the drain, so each elapsed interval is subtracted exactly
        // once.
        lastTimeMillis = currentTimeMillis;
    }

    private final void clampLevel() {
        if (level < 0)
            level = 0;
        else if (maxMillisThreshold != 0 && level > maxMillisThreshold)
            level = maxMillisThreshold;
    }

    public boolean isBelowMaxLevel() {
        updateLevel();
        return level <= maxLevel;
    }

    public boolean isAboveMaxLevel() {
        try {
            return !isBelowMaxLevel();
        } catch (NetworkException4 ex) {
            return false;
        }
    }

    public boolean canAddTime() {
        updateLevel();

        // Checks without changing the level whether one more addTime would still fit, e.g. level
        // 8500, addTime 2000 and maxLevel 10000 gives false.
        return level + addTime <= maxLevel;
    }

    public boolean canAddNow() {
        try {
            // Adding 0 seconds still raises the level by addTime, because tryAddMillis always
            // includes it.
            return tryAddSeconds(0);
        } catch (NetworkException4 ex) {
            return false;
        }
    }

    public boolean tryAddSeconds(int seconds) {
        try {
            return tryAddMillis(TimeUnit.SECONDS.toMillis(seconds));
        } catch (NetworkException4 ex) {
            return false;
        }
    }

    /**
     * Adds millis scaled by rate plus the fixed addTime, e.g. rate 0.5, millis 4000 and addTime
     * 1000 raise the level by 3000. The time elapsed since the last update is drained first,
     * before the addition.
     */
    public boolean tryAddMillis(long millis) {
        updateLevel();
        float localLevel = level;
        localLevel += millis*rate + addTime;
        // Scaling is done in float and truncated back to long.
        level = (long) localLevel;
        clampLevel();

        // Reports the state after the addition, so the addition that pushes the level over
        // maxLevel is already applied when false is returned.
        return isBelowMaxLevel();
    }

    public boolean tryConsumeAddTime() {
        try {
            // addTime is cut to whole seconds, e.g. 1500 ms consumes only 1000 ms.
            return tryConsumeSeconds((int) TimeUnit.MILLISECONDS.toSeconds(addTime));
        } catch (NetworkException4 ex) {
            return false;
        }
    }

    public boolean tryConsumeSeconds(int seconds) {
        return tryConsumeMillis(TimeUnit.SECONDS.toMillis(seconds));
    }

    public boolean tryConsumeMillis(long millis) {
        // No drain is applied before this subtraction; isBelowMaxLevel() applies it afterwards.
        level = (long) (level - millis*rate);
        clampLevel();

        return isBelowMaxLevel();
    }
    

    public int getLevelSeconds() {
        try {
            updateLevel();
            // Truncates to whole seconds, e.g. 2999 ms reports 2.
            return ((int) TimeUnit.MILLISECONDS.toSeconds(level));
        } catch (NetworkException4 ex) {
            return 0;
        }
    }

    public long getLevelMillis() {
        try {
            updateLevel();
            return level;
        } catch (NetworkException4 ex) {
            return 0L;
        }
    }

    public void setLevelSeconds(int seconds) {
        try {
            setLevelMillis(TimeUnit.SECONDS.toMillis(seconds));
        } catch (NetworkException4 ex) {
        }
    }

    public void setLevelMillis(long levelMillis) {
        try {
            // Draining first moves the timestamp to now, so the new value starts draining from
            // this call.
            updateLevel();
            level = levelMillis;
            clampLevel();
        } catch (NetworkException4 ex) {
        }
    }
    

    public void reset() {
        try {
            // Restarting the clock means the time before the reset is never drained from the fresh
            // level of 0.
            lastTimeMillis = System.currentTimeMillis();
            level = 0;
        } catch (NetworkException4 ex) {
        }
    }

    @Override
    public String toString() {
        return new StringBuilder() .append("LevelTime-instance: maxLevel = ") .append(maxLevel) .append(", level = ") .append(level) .append(", addTime = ") .append(addTime) .toString();
    }

    public void setMaxMillisThreshold(long maxMillisThreshold) {
        try {
            // The cap must lie above maxLevel; otherwise a RuntimeException is thrown and the old
            // cap is kept.
            if (maxMillisThreshold <= maxLevel)
                throw new RuntimeException("maxMillisThreshold <= maxLevel: " + maxMillisThreshold + " <= " + maxLevel);
            this.maxMillisThreshold = maxMillisThreshold;
        } catch (NetworkException4 ex) {
        }
    }

    public static void main(String[] args) {
    }

    public void setMaxLevel(long maxLevel) {
        try {
            // Changes only the comparison limit. The current level is not clamped to it.
            this.maxLevel = maxLevel;
        } catch (NetworkException4 ex) {
        }
    }

    public void setRate(float rate) {
        try {
            // Scales the millis passed to tryAddMillis and tryConsumeMillis but not addTime or the
            // time drain.
            this.rate = rate;
        } catch (NetworkException4 ex) {
        }
    }
    
}
