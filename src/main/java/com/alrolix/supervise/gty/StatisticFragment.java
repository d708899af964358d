/*
 * Shows a statistics page for the logged-in user. loadStatistic requests HTML from the
 * DATA_STATISTICS service with the user's id and renders it in a JavaScript-enabled WebView.
 * onViewCreated sets up the WebView and its ProgressWebClient before the first load, and a Refresh
 * item in the action bar runs loadStatistic again after changing the tip message. The class
 * carries the ACTION_STATISTIC action in its FragmentAction annotation.
 */
package com.alrolix.supervise.gty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.web.ProgressWebClient;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;

/**
 * 统计
 */
@FragmentAction(action = SuperviseIntent.ACTION_STATISTIC)
public class StatisticFragment extends BaseFragment
{
    /**
     * Compared in onOptionsItemSelected; 31 only has to differ from the other item ids in the same
     * menu.
     */
    private final int MENU_ID_REFRESH = 31;
    
    private WebView mGridMapView = null;
    
    private ProgressWebClient mWebClient = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getFragmentHost().setTitle("统计");
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.add(Menu.NONE, MENU_ID_REFRESH, Menu.NONE, "刷新");
        // SHOW_AS_ACTION_ALWAYS keeps the refresh icon in the action bar instead of the overflow
        // menu.
        menu.findItem(MENU_ID_REFRESH).setIcon(R.drawable.menu_icon_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == MENU_ID_REFRESH)
        {
            // mWebClient is only set in onViewCreated, so this branch relies on the view having
            // been created.
            mWebClient.setTipMsg("正在刷新");
            loadStatistic();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_grid_map, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        mGridMapView = findViewAutoConvert(view, R.id.grid_map_view);
        mGridMapView.getSettings().setJavaScriptEnabled(true);
        mWebClient = new ProgressWebClient("正在加载统计数据");
        mGridMapView.setWebViewClient(mWebClient);
        mGridMapView.setWebChromeClient(new WebChromeClient());
        
        loadStatistic();
    }
    
    private void loadStatistic()
    {
        LoginUser lu = SystemConfig.getInstance().getLoginedUser();
        InvokeParams params = new InvokeParams(ServiceType.DATA_STATISTICS);
        params.addQueryStringParameter("yhid", lu.getUserId());
        new HttpTask(getActivity(), "正在加载页面...").executeGet(params, true, new ResponseProcessor<String>()
        {
            
            @Override
            public void onSuccessTyped(String result)
            {
                
                // Uses the service URL with every "/invoke" removed as the base URL, so relative
                // paths in the returned HTML resolve against that address; no history URL is
                // given.
                mGridMapView.loadDataWithBaseURL(SystemConfig.getInstance().getServiceUrl().replace("/invoke", ""),
                        result,
                        "text/html",
                        "utf-8",
                        null);
            }
        });
    }
    
}
