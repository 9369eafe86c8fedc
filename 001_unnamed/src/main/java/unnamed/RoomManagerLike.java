package unnamed;

public class RoomManagerLike {
}
