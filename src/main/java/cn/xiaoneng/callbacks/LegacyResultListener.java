package cn.xiaoneng.callbacks;

/**
 * Same onResult signature as SdkService. SessionManager's instance is returned as both types.
 */
public interface LegacyResultListener {
    @Deprecated
    int onResult(String eventType, String errMessage, int errCode);
}
