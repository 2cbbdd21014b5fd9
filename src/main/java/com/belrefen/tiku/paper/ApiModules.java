/*
 * Derives module endpoint URLs once, at class load, from getApiHost().
 */
package com.belrefen.tiku.paper;

import com.belrefen.common.config.ApiUrls;

public final class ApiModules extends ApiUrls {
    public static final String TIKU_MODULE = getApiHost() + "Tiku";
    public static final String NOTE_MODULE = getApiHost() + "Note";
}
