/*
 * Reports that a row was selected or cancelled, identified by its index.
 */
package cn.obrovel.android.constant.listener;

public interface OnSelectListener {
    public void onSelect(int index);

    public void onCancel(int index);
}
