/*
 * Keeps the items and one row view per item, and pages through a query. initData resets the state
 * and calls loadPage, loadPage sends page n through JsonDataAsyncTask, and its callback advances
 * the page and lets the OnDataHandlerListener fill the shared items list. The scroll listener
 * calls loadPage again only when hasMore is set and no request is pending. generation counts
 * resets, so a late answer from before a reset can't append to the new list.
 */
package cn.obrovel.android.constant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;

/**
 * A list that loads its items page by page. Each page is a GET of the url with the params and
 * pageParamName=n (n from 1); its body goes to the OnDataHandlerListener, which appends the
 * page's items. While the handler returns true, the next page loads when the end of the list
 * shows. Each item's row is the view OnCreateViewListener makes for it (none when it makes null).
 */
public class ListDataView extends ListView {
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Keyed by identity, so two equal items still get separate rows and lookups never depend on
     * the items' equals or hashCode. It is cleared together with items.
     */
    private final Map<Object, View> rows = new IdentityHashMap<Object, View>();
    private OnCreateViewListener onCreateViewListener;
    private OnDataHandlerListener onDataHandlerListener;
    private String url;
    private Map<String, String> params;
    private String pageParamName;
    /**
     * The next page to request: 1 after a reset, and moved up only when an answer arrives.
     */
    private int page;
    /**
     * Stays false until a page's answer sets it, so no scroll load can start before the first page
     * is in.
     */
    private boolean hasMore;
    /**
     * True from sending a request until its answer arrives, so scrolling can't request the same
     * page twice.
     */
    private boolean loading;
    // Answers to requests made before the last initData are dropped.
    private int generation;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each item keeps its own row, so rows are never recycled for other items.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            View row = rows.get(item);
            if (row == null) {
                if (onCreateViewListener != null) {
                    row = onCreateViewListener.onCreate(item);
                }
                if (row == null) {
                    // No row for the item: an empty view of no height.
                    row = new View(getContext());
                }
                // The row is stored even when it is the empty view, so onCreate runs at most once
                // per item until the next reset.
                rows.put(item, row);
            }
            return row;
        }
    };

    public ListDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is on screen. totalItemCount > 0 keeps an empty list
                // from loading here, because initData starts page 1.
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
    }

    public void setOnCreateViewListener(OnCreateViewListener onCreateViewListener) {
        this.onCreateViewListener = onCreateViewListener;
    }

    /**
     * Sets the query and the handler of its pages, and loads from page 1.
     */
    public void setOnDataHandlerListener(String url, Map<String, String> params, String pageParamName,
            OnDataHandlerListener onDataHandlerListener) {
        this.url = url;
        this.params = params;
        this.pageParamName = pageParamName;
        this.onDataHandlerListener = onDataHandlerListener;
        initData();
    }

    /**
     * Empties the list and loads it again from page 1.
     */
    public void initData() {
        // Incremented first, so any answer still in flight sees a different generation and is
        // dropped.
        generation++;
        items.clear();
        rows.clear();
        page = 1;
        // Both flags start false. Without a handler, loadPage returns at once and the list stays
        // empty and idle.
        hasMore = false;
        loading = false;
        adapter.notifyDataSetChanged();
        loadPage();
    }

    private void loadPage() {
        if (onDataHandlerListener == null) {
            return;
        }
        // Set before the request, so the scroll listener can't start another one in the meantime.
        loading = true;
        final int requestGeneration = generation;
        Map<String, String> query = new HashMap<String, String>();
        if (params != null) {
            // The caller's params are copied, not changed. The page param is added on top and
            // replaces any entry of the same name: with {fid: 2} and pageParamName "page", the
            // first request carries fid=2 and page=1, and the next carries page=2.
            query.putAll(params);
        }
        query.put(pageParamName, String.valueOf(page));
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
                // A stale answer returns here without touching loading or page, which belong to
                // the newer request.
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                // page moves on after every answer, the last page included.
                page++;
                // The handler appends to items itself and returns whether more pages follow. A
                // false stops scroll loading until the next initData.
                hasMore = onDataHandlerListener.onDataHandler(items, content);
                adapter.notifyDataSetChanged();
            }
        }, url, query, String.valueOf(page));
    }
}
