/*
 * Shows the user's order history in a list loaded ten orders per page, and appends the next page
 * when the list is scrolled to the bottom. The scroll listener records how far the list is
 * scrolled. When scrolling stops at the end, no load is running and the stored page info shows
 * more pages, it requests the next page. Each reply either creates the adapter, for the first page
 * or after a reset, or appends to it. The reply then updates the page info and clears the loading
 * flag.
 */
package com.lanvofen.android.ym.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.HostoryOrderAdapter;
import com.lanvofen.android.ym.entity.OrderListBean;
import com.lanvofen.android.ym.entity.PageBean;
import com.lanvofen.android.ym.network.OnNetDataCallback;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseFragment;

public class ServiceRecorderFragment extends BaseFragment {

    View mView;

    ListView mOrderListView;
    HostoryOrderAdapter mOrderAdapter;

    // 分页
    int lastVisibleItem;
    int totalItemCount;
    boolean isLoading;
    PageBean page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_service_recorder, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOrderListView = (ListView) mView.findViewById(R.id.in);

        mOrderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The end is reached when the number of rows up to the last visible one equals the
                // total. For example, with first row 5, 5 rows visible and 10 in total, 5 + 5 ==
                // 10.
                if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        if (page == null) return;
                        if (page.curPage < page.totalPage) {
                            frushUI(page.curPage + 1);
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                ServiceRecorderFragment.this.totalItemCount = totalItemCount;
            }
        });

        frushUI(1);
    }

    /**
     * MyServerActivity calls this on every tab switch: once the list exists, it is reloaded from
     * the first page.
     */
    @Override
    public void frushUI() {
        if (mOrderListView != null) {
            // Dropping the adapter makes the page-1 reply build a fresh adapter instead of
            // appending to the old rows.
            mOrderAdapter = null;
            frushUI(1);
        }
    }

    public void frushUI(int requestPage) {
        App.self().getOrderList(requestPage, 10, new OnNetDataCallback() {
            @Override
            public void onResult(Object obj) {
                // The callback result is cast directly, so it must be an OrderListBean or null.
                OrderListBean listBean = (OrderListBean) obj;
                if (listBean != null && listBean.getOrderBean() != null) {

                    if (mOrderAdapter == null) {
                        mOrderAdapter = new HostoryOrderAdapter(mActivity, listBean.getOrderBean(), R.layout.layout_hitoryorder_item);
                        mOrderListView.setAdapter(mOrderAdapter);
                    } else {
                        mOrderAdapter.addData(listBean.getOrderBean());
                    }
                }

                // The page info is kept only when the reply carries one; otherwise the previous
                // page numbers stay in place.
                if (listBean != null && listBean.getPageBean() != null)
                    page = listBean.getPageBean();

                // The flag is cleared on every reply, even an empty one, so a later scroll to the
                // bottom can request again.
                isLoading = false;
            }
        });
    }
}
