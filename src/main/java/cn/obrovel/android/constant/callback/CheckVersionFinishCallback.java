/*
 * Lets a version check report that it has ended and, separately, that no update is needed.
 */
package cn.obrovel.android.constant.callback;

public interface CheckVersionFinishCallback {
    /** Called when the version check has ended. */
    public void finish();

    /** Called when the installed version is already the newest. */
    public void notUpdate();
}
