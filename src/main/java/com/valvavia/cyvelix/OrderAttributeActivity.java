/*
 * Shows the fields of one ticket in a list. onCreate finds the layout by name and reads the
 * "ticket_id" extra. initWidget then binds the views, attaches an empty list to a UserFieldAdapter
 * and, only if every view ID resolves, sends the request. The success callback appends the parsed
 * "ticket_field" entries to that same list and refreshes it. The title bar is then styled from an
 * optional UI config, onDestroy stops the Volley queue, and the back image closes the screen.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.UserFieldAdapter;
import com.cyvelix.config.CYVELIXActivityUIConfig;
import com.cyvelix.config.OrderAttributeActivityUIConfig;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.UserField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提交工单的属性
 */
public class OrderAttributeActivity extends BaseActivity implements View.OnClickListener {
    private static final String LAYOUT_NAME = "kf5_activity_order_attribute";
    private ImageView backImg;//返回上一层
    private ListView listview;
    private TextView tvTitle;
    private RelativeLayout topLayout;
    private UserFieldAdapter adapter;
    /**
     * Shared with the adapter: the callback adds to this same instance, so notifyDataSetChanged
     * shows the new rows.
     */
    private List<UserField> list;
    private HttpRequest httpRequest;
    private String ticket_id;
    /**
     * Created in sendRequest and stopped in onDestroy; it stays null when initWidget returns
     * before sending.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The finder must be initialised before any lookup by name; a layout is treated as found
        // only when its ID is above zero.
        ResourceIDFinder.init(activity);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        if (layoutID > 0) {
            setContentView(layoutID);
            // Read before initWidget, because initWidget ends by sending the request that uses
            // this ID.
            ticket_id = getIntent().getStringExtra("ticket_id");
            httpRequest = HttpRequest.getInstance();
            initWidget();
            // Runs after initWidget, so it styles views that initWidget has already bound.
            setViewInitialData();
        } else {
            Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    private void setViewInitialData() {
        try {
            OrderAttributeActivityUIConfig uiConfig = CYVELIXActivityUIConfig.getOrderAttributeActivityUIConfig();
            // Without a config, the layout's own title and bar styling stay as they are.
            if (uiConfig == null) return;
            if (uiConfig.isTvTitleVisible()) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setTextSize(uiConfig.getTvTitleTextSize());
                tvTitle.setTextColor(uiConfig.getTvTitleTextColor());
                if (!TextUtils.isEmpty(uiConfig.getTvTitleContent())) {
                    tvTitle.setText(uiConfig.getTvTitleContent());
                }
            } else {
                // INVISIBLE rather than GONE keeps the title's space in the bar.
                tvTitle.setVisibility(View.INVISIBLE);
            }
            topLayout.setBackgroundColor(uiConfig.getTitleBarBackground());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWidget() {
        int backImgID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_return_img");
        // Each zero ID shows a toast and returns at once, leaving the later views unbound and the
        // request unsent.
        if (backImgID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_return_img", "ImageView");
            return;
        }
        backImg = (ImageView) findViewById(backImgID);
        if (backImg != null) {
            backImg.setOnClickListener(this);
        }

        int listViewID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_list_view");
        if (listViewID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_list_view", "ListView");
            return;
        }
        listview = (ListView) findViewById(listViewID);
        // The adapter is attached before the request, so the results can be appended to it later.
        list = new ArrayList<>();
        adapter = new UserFieldAdapter(list, activity);
        listview.setAdapter(adapter);

        int tvTitleID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_title");
        if (tvTitleID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_title", "TextView");
            return;
        }
        tvTitle = (TextView) findViewById(tvTitleID);

        int topLayoutID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_top_layout");
        if (topLayoutID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_top_layout", "RelativeLayout");
            return;
        }
        topLayout = (RelativeLayout) findViewById(topLayoutID);

        // Reached only when all four IDs resolve.
        sendRequest();
    }

    /**
     * Builds a new request queue (stopped in onDestroy) and asks for the fields of the ticket
     * passed in the "ticket_id" extra, which may be null if the caller left it out.
     */
    private void sendRequest() {
        mRequestQueue = Volley.newRequestQueue(activity);
        httpRequest.sendGetTicketAttributeRequest(activity, ticket_id, mRequestQueue, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A parse error skips addAll, so the list keeps its current contents.
                    list.addAll(KFSDKEntityBuilder.buildUserFields(EntityBuilder.safeArray(jsonObject, "ticket_field")));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard covers the case where no request was sent and the queue was never created.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public void onClick(View view) {
        // Only backImg registers this listener, so a click on any other view does nothing.
        if (view == backImg) {
            finish();
        }
    }
}
