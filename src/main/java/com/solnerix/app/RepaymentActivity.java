/*
 * Lists the customer's unpaid repayment batches for the scope given by the intent extra "type"
 * (SEVEN_DAY, MONTH or ALL). The user checks rows, and the base money of the checked rows is
 * totalled and submitted. Submitting first fetches an optional notify URL, then posts the selected
 * batch ids and total, then opens the returned payment URL in WebViewActivity. A RESULT_OK from
 * that screen reloads page 1. Only ALL supports pull-to-refresh paging. list, batchs,
 * wantTotalMoney and isPunished are shared state, and calculateWantReturnMoney rebuilds them after
 * every check change or reload.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midalor.adapter.RepaymentLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.AllBatchsResponse;
import com.midalor.entity.BatchsResponse;
import com.midalor.util.NoDoubleClickListener;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还款
 */
public class RepaymentActivity extends MyBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private static final String TAG = "RepaymentActivity";
    /**
     * onActivityResult matches this code to reload the list after the payment web page returns.
     */
    private static final int REPAYMENT_REQUESTCODE = 1000;//来自还款界面的请求码
    private PullToRefreshListView lv_repayment;
    private ListView listView;
    private Gson gson;
    private RepaymentLvAdapter adapter;
    private Button btn_repayment;

    /**
     * The list is replaced, not edited in place, on a refresh, and each change is pushed to the
     * adapter through setList.
     */
    private List<BatchsResponse.Batch> list = new ArrayList<BatchsResponse.Batch>();
    private TextView tv_total, tv_message;//总共带还总额
    private TextView tv_want_return_money;//实际还款金额
    private TextView tv_want_return_money_des;//实际还款金额
    private DecimalFormat decimalFormat;
    private ImageView iv_all_choose;//全选

    /**
     * Comma-joined ids of the checked rows, built by calculateWantReturnMoney; for example, ids 11
     * and 12 give "11,12".
     */
    private String batchs = "";//订单集合
    private String type;//待还的种类
    private double wantTotalMoney = 0;//应还总额
    /**
     * One-based page number, advanced only by pull-up loading in the ALL scope.
     */
    private int page = 1;
    private int totalPage;//总页数
    /**
     * REFRESH and LOADMORE are the pullType values passed to getData and checked in its callbacks.
     */
    private static final int REFRESH = 0x01;
    private static final int LOADMORE = 0x02;
    /**
     * This is true when any checked row has a penalty. calculateWantReturnMoney recomputes it.
     */
    private boolean isPunished = false;//是否罚息
    private TextView tv_type;//还款的类型
    /**
     * After refreshAllCheckedState, this is false for an empty list even though every row
     * vacuously counts as checked.
     */
    private boolean isAllChecked = false;

    @Override
    protected int setContent() {
        return R.layout.activity_repayment;
    }

    @Override
    protected String setTitleStr() {
        return "还款";
    }

    @Override
    protected void getContent(View view) {

        // The type extra must be present, because initView and getData call equals and switch on
        // it.
        type = getIntent().getStringExtra("type");
        initView();
        getData(REFRESH, page, null);

    }

    private void initView() {
        gson = MainApplication.getInstance().getGson();
        decimalFormat = MainApplication.getInstance().getDf();
        // Halves round up both in the displayed amounts and in the total sent to the server.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        lv_repayment = (PullToRefreshListView) findViewById(R.id.lv_repayment);
        listView = lv_repayment.getRefreshableView();
        adapter = new RepaymentLvAdapter(this, list);
        lv_repayment.setAdapter(adapter);
        lv_repayment.setOnItemClickListener(this);
        // Only the ALL scope registers the refresh listener; the other two scopes load once and
        // are not paged.
        if (type.equals("ALL")) {
            lv_repayment.setOnRefreshListener(this);
        }
        btn_repayment = (Button) findViewById(R.id.btn_repayment);
        btn_repayment.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Starts the two-step submission: notify URL first, then returnMoney.
                getNotifyUrl();
            }
        });
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_message = (TextView) findViewById(R.id.tv_message);

        iv_all_choose = (ImageView) findViewById(R.id.iv_all_choose);
        iv_all_choose.setOnClickListener(this);

        tv_want_return_money = (TextView) findViewById(R.id.tv_want_return_money);
        tv_want_return_money_des = (TextView) findViewById(R.id.tv_want_return_money_des);
    }

    /**
     * Sends cusId and page number "p" to the endpoint for the current type and sets the header
     * label to match. An unrecognised type leaves url empty. refreshView is null for the first
     * load and for the reload after payment; only pull gestures pass one.
     */
    private void getData(final int pullType, final int page, final PullToRefreshBase refreshView) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("p", page + "");
        String url = "";
        switch (type) {
            case "SEVEN_DAY":
                tv_type.setText("近7日待还(元)");
                url = "https://www.service-two.example/interface/rxf/queryBatchSevenDay";
                break;
            case "MONTH":
                tv_type.setText("本月待还(元)");
                url = "https://www.service-two.example/interface/rxf/queryBatchMonth";
                break;
            case "ALL":
                tv_type.setText("全部待还(元)");
                url = "https://www.service-two.example/interface/rxf/queryBatchAll";
                break;
            default:
                break;
        }
        OkHttpClientManager.postAsyn(this, url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the increment made in onPullUpToRefresh, so the same page is asked for
                // again next time.
                if (pullType == LOADMORE) {
                    RepaymentActivity.this.page--;
                }
                if (null != refreshView) {
                    refreshView.onRefreshComplete();
                    if (pullType == LOADMORE) {
                        // Restores pull-up, because onPullUpToRefresh may have removed it when it
                        // reached the last page.
                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                Toast.makeText(RepaymentActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, response.toString());

                // These two scopes return every batch in one response, so the list is replaced
                // with no paging.
                if (type.equals("SEVEN_DAY") || type.equals("MONTH")) {
                    BatchsResponse batchsResponse = gson.fromJson(response, BatchsResponse.class);
                    if (batchsResponse.isSuccess()) {
                        tv_total.setText(decimalFormat.format(batchsResponse.getTotal()));
                        tv_message.setText("共" + batchsResponse.getCount() + "笔账单，" + decimalFormat.format(batchsResponse.getTotal()) + "元");
                        list = batchsResponse.getBatchs();
                        adapter.setList(list);
                        // The select-all icon and the totals are recomputed from the new rows,
                        // keeping whatever checked state they arrive with.
                        refreshAllCheckedState();
                        calculateWantReturnMoney();
                    }
                } else if (type.equals("ALL")) {
                    AllBatchsResponse allBatchsResponse = gson.fromJson(response, AllBatchsResponse.class);
                    if (allBatchsResponse.isSuccess()) {
                        tv_total.setText(decimalFormat.format(allBatchsResponse.getTotal()));
                        tv_message.setText("共" + allBatchsResponse.getPage().getTotalSize() + "笔账单，" + decimalFormat.format(allBatchsResponse.getTotal()) + "元");
                        switch (pullType) {
                            case REFRESH: {
                                // The previous rows are cleared, and then the field points at the
                                // new first page's data.
                                list.clear();
                                list = allBatchsResponse.getPage().getData();
                                adapter.setList(list);
                                refreshAllCheckedState();
                                calculateWantReturnMoney();
                                totalPage = allBatchsResponse.getPage().getTotalPage();
                                // With one page or fewer only pull-down is offered; otherwise
                                // pull-up can load more.
                                if (totalPage <= 1) {
                                    lv_repayment.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                } else {
                                    lv_repayment.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                if (null != refreshView) {
                                    refreshView.onRefreshComplete();
                                    if (totalPage <= 1) {
                                        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                    } else {
                                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                }
                                break;
                            }
                            case LOADMORE: {
                                // Appends the next page to the rows already shown.
                                list.addAll(allBatchsResponse.getPage().getData());
                                adapter.setList(list);
                                refreshAllCheckedState();
                                if (null != refreshView) {
                                    refreshView.onRefreshComplete();
                                    // Scrolls to the first row of the new page, assuming 20 rows
                                    // per page; for example, page 3 gives position 40.
                                    listView.setSelection((page - 1) * 20);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }, map);
    }

    /**
     * 获取返回的地址
     */
    private void getNotifyUrl() {
        // Posts no parameters. A true result passes notifyUrl on; a false result or unparseable
        // JSON calls returnMoney(null), so the payment still goes ahead without a notify URL. A
        // network error stops the submission here.
        OkHttpClientManager.postAsyn(this,
                "https://www.service-one.example/interface/event/rxf-notify-url", new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("result")) {
                                String notifyUrl = jsonObject.getString("notifyUrl");
                                returnMoney(notifyUrl);
                            } else {
                                returnMoney(null);
                            }
                        } catch (JSONException e) {
                            returnMoney(null);
                        }
                    }
                }, new HashMap<String, String>());
    }

    /**
     * 还款
     */
    private void returnMoney(String notifyUrl) {
        // Sends the customer id, the comma-joined batch ids, the optional notify URL and the
        // formatted total.
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("batchs", batchs);
        // notifyUrl is left out of the request when it is null or empty.
        if (!TextUtils.isEmpty(notifyUrl)) {
            map.put("notifyUrl", notifyUrl);
        }
        // The same formatter as the on-screen total is used, so the submitted string matches the
        // "共计" amount shown.
        map.put("total", decimalFormat.format(wantTotalMoney));
        OkHttpClientManager.postAsyn(RepaymentActivity.this, "https://www.service-two.example/interface/rxf/returnMoney",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                String returnUrl = jsonObject.getString("url");
                                // The payment URL arrives URL-encoded and is decoded as UTF-8
                                // before it is handed to the web view.
                                String decodeUrl = URLDecoder.decode(returnUrl, "UTF-8");
                                Intent intent = new Intent(RepaymentActivity.this, WebViewActivity.class);
                                intent.putExtra("url", decodeUrl);
                                intent.putExtra("title", "还款");
                                // Started for a result, so that a RESULT_OK return reloads the
                                // list from page 1.
                                startActivityForResult(intent, REPAYMENT_REQUESTCODE);
                            } else {
                                Toast.makeText(RepaymentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, map);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_choose: {
                changeCheckState();
                break;
            }
        }
    }

    /**
     * Sets every row to the opposite of the current select-all flag, then flips the flag. For
     * example, with three rows of which two are checked, the flag is false, so all three become
     * checked and the flag becomes true.
     */
    private void changeCheckState() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(!isAllChecked);
        }
        isAllChecked = isAllChecked ? false : true;
        iv_all_choose.setImageResource(isAllChecked ? R.drawable.blue_checked : R.drawable.blue_uncheck);
        adapter.setList(list);
        calculateWantReturnMoney();
    }

    /**
     * Returns true for an empty list because the loop never runs; refreshAllCheckedState guards
     * against that with its isEmpty check.
     */
    private boolean getIsAllChecked() {
        boolean isAllChecked = true;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isChecked()) {
                isAllChecked = false;
                break;
            }
        }
        return isAllChecked;
    }

    private void refreshAllCheckedState() {
        isAllChecked = !list.isEmpty() && getIsAllChecked();
        iv_all_choose.setImageResource(isAllChecked ? R.drawable.blue_checked : R.drawable.blue_uncheck);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REPAYMENT_REQUESTCODE: {
                    page = 1;
                    getData(REFRESH, page, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions here are offset by one from the data list, so position 1 maps to list
        // index 0.
        list.get(position - 1).setChecked(!list.get(position - 1).isChecked());
        adapter.setList(list);
        //设置全选
        isAllChecked = getIsAllChecked();
        iv_all_choose.setImageResource(isAllChecked ? R.drawable.blue_checked : R.drawable.blue_uncheck);
        //计算数量
        calculateWantReturnMoney();
    }

    /**
     * 根据选中的订单号计算金额
     */
    private void calculateWantReturnMoney() {
        // Only baseMoney is summed; punished money only decides whether the description line is
        // shown. For example, checked rows with 100.5 and 50 give a total of 150.5 and batchs
        // "A,B".
        batchs = "";
        wantTotalMoney = 0;
        isPunished = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                wantTotalMoney += list.get(i).getBaseMoney();
                batchs += list.get(i).getBatchId() + ",";
                if (list.get(i).getPunishedMoney() > 0) {
                    isPunished = true;
                }
            }
        }
        // Trims the trailing comma; with no checked rows, batchs stays empty.
        if (batchs.length() > 1) {
            batchs = batchs.substring(0, batchs.length() - 1);
        }
        tv_want_return_money.setText("共计：" + decimalFormat.format(wantTotalMoney) + "元");
        tv_want_return_money_des.setVisibility(isPunished ? View.VISIBLE : View.GONE);
        // The repay button is enabled only when the selected total is above zero.
        btn_repayment.setEnabled(wantTotalMoney > 0 ? true : false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //如果有很多页的时候，就需要分页，否则不需要分页
        if (type.equals("ALL")) {
            // A pull-down always restarts from the first page.
            page = 1;
            getData(REFRESH, page, refreshView);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (type.equals("ALL")) {
            // page is raised before the request; the error path in getData lowers it again.
            page++;
            Log.i("page------", page + "");
            if (page <= totalPage) {
                getData(LOADMORE, page, refreshView);
                if (page == totalPage) {
                    // Removes pull-up once the last page has been requested.
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                }
            }
        }
    }

    @Override
    protected void leftButtonclick(View view) {
        back();//返回
    }

    @Override
    public void onBackPressed() {
        back();//返回
    }

    /**
     * Both the title bar's left button and the system back key end here, returning RESULT_CANCELED
     * with isFinish set to "NO".
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("isFinish", "NO");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

}
