package unnamed;

public interface RoomCallback {
}
