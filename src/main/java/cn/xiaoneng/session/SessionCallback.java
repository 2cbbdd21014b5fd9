/*
 * Single no-argument callback that signals an event has occurred.
 */
package cn.xiaoneng.session;

public interface SessionCallback {

    void onEvent();

}
