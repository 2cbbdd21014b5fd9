package cn.xiaoneng.callbacks;

import cn.xiaoneng.session.SessionManager;

public class ServiceLocator {

    @Deprecated
    public static LegacyResultListener getLegacyService(){
        // Lazily caches SessionManager.getInstance(). There is no synchronization, so concurrent first
        // calls may each assign it.
        if(legacyService==null){
            legacyService = SessionManager.getInstance();
        }

        return legacyService;
    }

    public static SdkService getService(){
        if(service==null){
            service = SessionManager.getInstance();
        }

        return service;
    }

    private static LegacyResultListener legacyService = null;
    private static SdkService service = null;
    private static Marker marker = null;
    private static Placeholder placeholder = null;


}
