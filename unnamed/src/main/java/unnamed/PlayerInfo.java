/*
 * Immutable record of a player's name and six numeric attributes, all final and set once by the
 * constructor.
 */
package unnamed;

public class PlayerInfo {
    public final String name;
    public final byte color;
    public final byte id;
    public final byte team;
    public final byte level;
    public final int rank;
    public final int rating;

    public PlayerInfo(String name, byte color, byte id, byte team, byte level,
            int rank, int rating) {
        this.name = name;
        this.color = color;
        this.id = id;
        this.team = team;
        this.level = level;
        this.rank = rank;
        this.rating = rating;
    }

    @Override
    public String toString() {
        // Rank and rating are omitted, so two players that differ only in those values print
        // identically.
        return new StringBuilder().append(this.name).append(" Color: ")
                .append(color).append(" id: ").append(id)
                .append(" team: ").append(team).append(" level: ")
                .append(level).toString();
    }
}
