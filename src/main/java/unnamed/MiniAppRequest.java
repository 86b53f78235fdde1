package unnamed;

/**
 * Which mini app to load (its type) and with what.
 */
public class MiniAppRequest {

    public final int type;
    public final MiniAppConfig config;

    public MiniAppRequest(int type, MiniAppConfig config) {
        this.type = type;
        this.config = config;
    }
}
