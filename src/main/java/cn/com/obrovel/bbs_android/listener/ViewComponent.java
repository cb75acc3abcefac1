/*
 * Exposes the View that an implementing component renders.
 */
package cn.com.obrovel.bbs_android.listener;

import android.view.View;

public interface ViewComponent
{
	public View getView();
}
