/*
 * Shows the user's rescue services. The list cached in App appears at once, then a network request
 * for the services replaces it if the request returns a non-empty list. updateServiceCont switches
 * between the list and a "none" message, so the views must be bound in onActivityCreated before it
 * first runs.
 */
package com.lanvofen.android.ym.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.ResuceServiceAdapter;
import com.lanvofen.android.ym.entity.ResuceServiceBean;
import com.lanvofen.android.ym.network.OnNetDataCallback;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseFragment;

import java.util.List;

public class EnjoyedServiceFragment extends BaseFragment{
    
    private TextView cont;
    
    private ListView mListView;
    
    View mView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_service_enjoyed, null);
        return mView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views must be found before the first updateServiceCont call below, because that
        // method uses them directly.
        cont = (TextView)mView.findViewById(R.id.enjoyed_server_cont);
        mListView = (ListView)mView.findViewById(R.id.list_enjoyed_server); 
        
        updateServiceCont(App.self().getCacheResuceServiceList());
        //刷新救援服务
        App.self().getResuceService(new OnNetDataCallback() {
            
            @Override
            public void onResult(Object obj) {
                List<ResuceServiceBean> list = (List<ResuceServiceBean>) obj;
                // A null or empty response leaves the cached list on screen, so a refresh that
                // brings nothing back does not blank a list that is already shown.
                if(list != null && list.size() > 0){
                    updateServiceCont(list);
                }
            }
        });
    }
    
    /**
     * For a non-empty list, hides the message and sets a new adapter over that list. For null or
     * empty, hides the list and shows the no-services text. Any exception is printed and otherwise
     * ignored.
     */
    private void updateServiceCont(List<ResuceServiceBean> list){
        try {
            if(list != null && list.size() > 0){
                cont.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                ResuceServiceAdapter mAdapter = new ResuceServiceAdapter(getActivity(), list, R.layout.layout_service_item);
                mListView.setAdapter(mAdapter);
            }else{
                cont.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                cont.setText(R.string.no_enjoyed_server);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
