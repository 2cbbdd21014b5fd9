/*
 * Callback receiving a View. It has the same signature as ViewClickCallback but is a separate
 * type.
 */
package cn.xiaoneng.callbacks;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View v);
}
