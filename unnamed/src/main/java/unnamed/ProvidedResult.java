/*
 * Payload that carries a chat frame and three strings, but whose body is always the constant
 * StateToken.STATE_ONE, whatever those fields hold.
 */
package unnamed;

public class ProvidedResult implements Payload {

    public final ChatFrame context;
    public final String name;
    public final String detail;
    public final String path;

    public ProvidedResult(ChatFrame context, String name, String detail, String path) {
        this.context = context;
        this.name = name;
        this.detail = detail;
        this.path = path;
    }

    @Override
    public Object getBody() {
        return StateToken.STATE_ONE;
    }

}
