/*
 * Callback receiving a View. It has the same signature as ViewClickListener but is a separate
 * type.
 */
package cn.xiaoneng.callbacks;

import android.view.View;

public interface ViewClickCallback {
    void onViewClick(View v);
}
