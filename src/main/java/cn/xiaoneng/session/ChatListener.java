/*
 * Session-level listener type that inherits every ErrorListener callback and adds no members of
 * its own.
 */
package cn.xiaoneng.session;

import cn.xiaoneng.chat.ErrorListener;

public interface ChatListener extends ErrorListener {
}
