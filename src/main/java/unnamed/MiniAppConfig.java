package unnamed;

/**
 * What a mini app is started with: the session's bearer token among its settings.
 */
public class MiniAppConfig {

    public final String appId;
    public final long retailerId;
    public final String retailerCode;
    public final String bearerToken;
    public final String extra;

    public MiniAppConfig(String appId, long retailerId, String retailerCode, String bearerToken, String extra) {
        this.appId = appId;
        this.retailerId = retailerId;
        this.retailerCode = retailerCode;
        this.bearerToken = bearerToken;
        this.extra = extra;
    }
}
