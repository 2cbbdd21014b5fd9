/*
 * Callback receiving a View, an int position and a string array of parameters.
 */
package cn.xiaoneng.callbacks;

import android.view.View;

public interface ChoiceListener {
    void onChoice(View v, int position, String[] params);
}
