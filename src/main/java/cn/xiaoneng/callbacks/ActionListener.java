/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package cn.xiaoneng.callbacks;

public interface ActionListener {
    void onAction();
}
