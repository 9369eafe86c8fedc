/*
 * Holds public, mutable tuning values for a level progression, stored mostly as parallel per-level
 * arrays.
 */
package unnamed;

public class ProgressionTable {
    public int startLevel = 5;
    public int maxLevel = 6;
    public int rewardTier = 5;
    public int[] xpThresholds = { 400, 1200, 2750, 5250, 9000, 14500 };
    public int[] coinCosts = { 30, 50, 80, 110, 150, 200 };
    public int[] spawnCounts = { 1, 3, 7, 11, 16, 23 };
    public int[] spawnLevels = { 1, 5, 9, 13, 19, 26 };
    public int[] scoreThresholds = { 250, 1000, 2500, 5000, 8000, 12000 };
    public int[] timeLimits = { 10, 15, 20, 25, 30, 40 };
    public int[] pointValues = { 1, 5, 10, 16, 22, 28 };
    /**
     * Has five entries, one fewer than most arrays above.
     */
    public int[] bonusThresholds = { 400, 700, 1100, 1800, 3000 };
    public byte[] starCutoffs = { 2, 4, 10, 17, 24 };
    /**
     * Empty by default.
     */
    public NamedCount[] zones = new NamedCount[0];
}
