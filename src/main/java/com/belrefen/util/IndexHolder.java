/*
 * Static fields keep a selected SystemItem and ZixunItem for shared access.
 */
package com.belrefen.util;

import com.belrefen.index.model.SystemItem;
import com.belrefen.index.model.ZixunItem;

public final class IndexHolder {

    public static SystemItem selectedSystemItem;

    public static ZixunItem selectedTopic;
}
