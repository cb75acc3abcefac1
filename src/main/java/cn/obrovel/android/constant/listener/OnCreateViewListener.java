/*
 * Callback contract that takes an arbitrary Object and returns the View created from it.
 */
package cn.obrovel.android.constant.listener;

import android.view.View;

public interface OnCreateViewListener {
    /**
     * view 创建后执行的方法 可以做事件处理.
     * @param object the Object
     * @return view
     * */
    public View onCreate(Object object);
}
