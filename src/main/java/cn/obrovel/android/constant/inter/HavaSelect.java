/*
 * A list row that can show or hide a selection control and reports through its OnSelectListener,
 * passing the index set by setViewIndex.
 */
package cn.obrovel.android.constant.inter;

import cn.obrovel.android.constant.listener.OnSelectListener;

/**
 * A list row that can be selected in an edit mode.
 */
public interface HavaSelect {
    public void setOnSelectListener(OnSelectListener onSelectListener);

    /** Sets the index handed to the OnSelectListener. */
    public void setViewIndex(int index);

    public void showSelect();

    public void hideSelect();
}
