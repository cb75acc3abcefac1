/*
 * Lets ListDataView hand each loaded page to code that parses it into the shared item list and
 * says whether more pages should be requested.
 */
package cn.obrovel.android.constant.listener;

import java.util.List;

public interface OnDataHandlerListener {
    /**
     * Handles one page loaded by ListDataView.
     * @param list the list's items; the handler appends the page's items to it
     * @param txt the page's response body ("" when the request failed)
     * @return true when another page may follow
     */
    public boolean onDataHandler(List<Object> list, String txt);
}
