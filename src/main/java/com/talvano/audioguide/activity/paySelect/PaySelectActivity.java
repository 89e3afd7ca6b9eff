/*
 * Runs the payment screen for one guide entry. On start it asks the server to create an order for
 * the guide passed in the intent. It shows the resulting order in a swipe-to-delete list whose
 * footer holds the points balance, the total and the payment choices, and it pays by points
 * through a separate request. The network callbacks share orderList, isCreateOrderSucc, payCount
 * and user. initView must run before the first order arrives, because calculatePayment writes into
 * the footer views it creates.
 */
package com.talvano.audioguide.activity.paySelect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.makeCount.MakeCountActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.myGuide.MyGuideActivity;
import com.talvano.audioguide.activity.paySelect.mode.OrderInfo;
import com.talvano.audioguide.activity.paySelect.request.PayRequest;
import com.talvano.audioguide.activity.paySelect.response.OrderListResponse;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.RegisterResponse;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectActivity extends BaseActivity {

    /**
     * Handles of in-flight requests, cancelled in onDestroy so their callbacks do not run against
     * a destroyed screen.
     */
    private Call createOrderCall, orderListCall, deleteOrderCall;

    private GuideInfo guideInfo;

    private List<OrderInfo> orderList = new ArrayList<OrderInfo>();
    private PaySelectAdapter adapter;
    private SwipeMenuListView lv;
    private View empty, footer;
    private TextView tvLeftCount, tvTotal;
    private ImageView cbUseCount, cbAlipay, cbWx;

    private MyUserInfo user;
    /**
     * Both are sums of the orders' total_fee, recomputed by calculatePayment; payCount is later
     * subtracted from the cached point balance after a successful payment.
     */
    private float payPrice = 0f, payCount = 0f;
    /**
     * Becomes true once the server has created an order and is never set back to false here; it
     * decides whether reload fetches the unpaid list and whether clickPay pays or retries
     * creation.
     */
    private boolean isCreateOrderSucc = false;

    @Override
    protected void onDestroy() {
        if (createOrderCall != null && !createOrderCall.isCanceled()) {
            createOrderCall.cancel();
        }

        if (orderListCall != null && !orderListCall.isCanceled()) {
            orderListCall.cancel();
        }

        if (deleteOrderCall != null && !deleteOrderCall.isCanceled()) {
            deleteOrderCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class already sees this layout when
        // its onCreate runs.
        setContentView(R.layout.activity_pay_select);
        super.onCreate(savedInstanceState);

        setHeaderTitle("支付");

        // The intent must carry a "guide_info" extra, because guideInfo is dereferenced a few
        // lines below.
        guideInfo = (GuideInfo) getIntent().getSerializableExtra("guide_info");

        // The stored login user supplies the auth token for every request and the balance shown in
        // the footer.
        user = SaveDataToXML.getLoginUser(this);

        initView();

        createOrder(guideInfo.getId());
    }

    private void initView() {
        empty = findViewById(R.id.rl_empty);

        lv = (SwipeMenuListView) findViewById(R.id.lv_pay);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // set item width
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.open_width));
                deleteItem.setHeight((int) getResources().getDimension(R.dimen.open_height));
                deleteItem.setTitle("删除");

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv.setMenuCreator(creator);

        // step 2. listener item click event
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Footer rows come after all order rows, so a swipe position maps directly into
                // orderList; the position is kept so the success callback removes the same row.
                deleteOrder(orderList.get(position).getOut_trade_no(), position);
            }
        });

        // open the player on item click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no order behind it
                if (position >= orderList.size()) {
                    return;
                }
                Intent it = new Intent(PaySelectActivity.this, PlayerActivity.class);
                // The player is opened with the order's rel_id, the same id the order was created
                // for.
                it.putExtra("id", orderList.get(position).getRel_id());
                startActivitySingleTop(it);
            }
        });

        // Inflated without a parent; it holds the balance, the total and the selectable marks for
        // points, Alipay and WeChat.
        footer = LayoutInflater.from(this).inflate(R.layout.pay_footer, null);
        tvLeftCount = (TextView) footer.findViewById(R.id.tv_left_count);
        tvLeftCount.setText("积分余额:" + user.getScoreNum() + "积分");
        tvTotal = (TextView) footer.findViewById(R.id.tv_total);
        cbUseCount = (ImageView) footer.findViewById(R.id.cb_use_count);
        // Points are the default choice, and at this point orderList is still empty, so the total
        // first reads "实付:0.0积分" until an order arrives.
        cbUseCount.setSelected(true);
        calculatePayment();
        cbAlipay = (ImageView) footer.findViewById(R.id.cb_alipay);
        cbWx = (ImageView) footer.findViewById(R.id.cb_wx);

        // The footer is added here, before loadList sets the adapter, which older ListView
        // versions require.
        lv.addFooterView(footer);
    }

    /**
     * Posts {"auth_token", "order":{"out_trade_no"}} to the destroy endpoint. On status 0 it
     * removes the row, closes the screen if no order remains, and otherwise resets to points and
     * recomputes the total.
     */
    private void deleteOrder(String no, final int position) {
        progressView.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_token", user.getToken());
            JSONObject order = new JSONObject();
            order.put("out_trade_no", no);
            obj.put("order", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);

                ResponseData response = new ResponseData(json);
                if (response.status == 0) {
                    // Assumes the list has not changed since the swipe, because the captured
                    // position is used as is.
                    orderList.remove(position);
                    adapter.notifyDataSetChanged();

                    if (orderList.size() < 1) {
                        finish();
                    } else {
                        cbUseCount.setSelected(true);
                        calculatePayment();
                    }
                    showSimilarToast("订单删除成功。");
                } else {
                    showSimilarToast("删除订单失败，一会再试吧！\n\n" + response.getErrorMsg());
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                showSimilarToast("删除订单失败，一会再试吧！");
            }
        });
        deleteOrderCall = httpUtil.connectByPost("http://www.audio-guide.example:2000/api/orders/destroy.json", obj.toString());
    }

    /**
     * Resets the choice to points, recomputes the total and switches between the list and the
     * empty view. The adapter is created once and later given the current list.
     */
    private void loadList() {
        cbUseCount.setSelected(true);
        calculatePayment();
        progressView.setVisibility(View.GONE);
        if (orderList.size() > 0) {
            empty.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new PaySelectAdapter(this, orderList);
                lv.setAdapter(adapter);
            } else {
                // setData is needed because requestUnpaidOrderList replaces orderList with a new
                // list object instead of filling the old one.
                adapter.setData(orderList);
                adapter.notifyDataSetChanged();
            }
        } else {
            empty.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for one order for this attraction (rel_type "attraction", count 1). On
     * status 0 the returned order replaces the list; if it is already "paid", the paid state is
     * recorded and a dialog closes the screen.
     */
    private void createOrder(String id) {
        progressView.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("auth_token", user.getToken());
            JSONObject orderObj = new JSONObject();
            orderObj.put("rel_id", id);
            orderObj.put("rel_type", "attraction");
            orderObj.put("count", 1);

            requestObj.put("order", orderObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                ResponseData response = new ResponseData(json);
                if (response.status == 0) {
                    isCreateOrderSucc = true;
                    showSimilarToast("订单创建成功。");
                    // The response must contain an "order" object, and the guide's image URL is
                    // copied onto the parsed order for display.
                    OrderInfo order = new Gson().fromJson(json.optJSONObject("order").toString(), OrderInfo.class);
                    order.setImgUrl(guideInfo.getImgUrl());
                    orderList.clear();
                    orderList.add(order);
                    loadList();
                    if (order.getState().equals("paid")) {
                        setResult(MyGuideActivity.REQUEST_OK);
                        // rel_id is turned into a string by concatenation with an empty string.
                        updatePayState("" + orderList.get(0).getRel_id(), 1);
                        showBaseDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, "提示", "恭喜您已获取该景点", "", "确定");
                    }
                } else {
                    showSimilarToast("订单创建失败，请稍后再试。");
                    Log.e("创建订单失败", response.getErrorMsg());
                    // On a server error or network failure a local placeholder order is shown
                    // instead, so the price is still visible.
                    loadFakeOrderInfo();
                }
            }

            @Override
            public void onFailure() {
                showSimilarToast("订单创建失败，请稍后再试。");
                loadFakeOrderInfo();
            }
        });
        createOrderCall = httpUtil.connectByPost("http://www.audio-guide.example:2000/api/orders/create.json", requestObj.toString());
    }

    /**
     * Builds an order from guide data alone, using the guide's count as both fee and score; it has
     * no trade number, and since isCreateOrderSucc stays false, clickPay retries createOrder
     * rather than paying it.
     */
    private void loadFakeOrderInfo() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setSubject(guideInfo.getName());
        orderInfo.setImgUrl(guideInfo.getImgUrl());
        orderInfo.setTotal_fee(guideInfo.getCount());
        orderInfo.setTotal_score(guideInfo.getCount());
        orderList.clear();
        orderList.add(orderInfo);
        loadList();
    }

    /**
     * Requests unpaid orders with begin 1 and end 100. On success the whole list is replaced and
     * shown; on a non-zero status or failure only the empty view with a message is shown, and the
     * list stays hidden.
     */
    private void requestUnpaidOrderList() {
        progressView.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);

        JSONObject object = new JSONObject();
        try {
            object.put("auth_token", user.getToken());
            JSONObject order = new JSONObject();
            order.put("begin", 1);
            order.put("end", 100);
            order.put("state", "unpaid");

            object.put("order", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                progressView.setVisibility(View.GONE);

                OrderListResponse response = new OrderListResponse(json);
                if (response.status == 0) {
                    orderList = response.getOrderList();

                    loadList();
                } else {
                    empty.setVisibility(View.VISIBLE);
                    ((TextView) empty.findViewById(R.id.tv)).setText("没有符合条件的订单哦！");
                }
            }

            @Override
            public void onFailure() {
                progressView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                ((TextView) empty.findViewById(R.id.tv)).setText("订单列表请求失败，请检查网络后重试");
            }
        });
        orderListCall = httpUtil.connectByPost("http://www.audio-guide.example:2000/api/orders/list.json", object.toString());
    }

    /**
     * After a successful creation, reload fetches unpaid orders; before one, it retries creating
     * the order.
     */
    public void clickReloadInEmptyList(View view) {
        if (isCreateOrderSucc) {
            requestUnpaidOrderList();
        } else {
            createOrder(guideInfo.getId());
        }
    }

    /**
     * WeChat and Alipay exclude each other, while the points mark toggles on its own and is the
     * only choice that changes the total.
     */
    public void clickFooter(View view) {
        switch (view.getId()) {
            case R.id.rl_wx:
                cbWx.setSelected(true);
                cbAlipay.setSelected(false);
                break;
            case R.id.rl_alipay:
                cbAlipay.setSelected(true);
                cbWx.setSelected(false);
                break;
            case R.id.rl_count:
                cbUseCount.setSelected(!cbUseCount.isSelected());
                calculatePayment();
                break;
        }
    }

    /**
     * Both totals come from each order's total_fee; payCount is the fee times 1.0, so one point
     * per yuan. Example: fees 12 and 8.5 give 20.5 either way, shown as "实付:20.5积分" with points
     * selected or "实付:¥20.5" without.
     */
    private void calculatePayment() {
        payPrice = 0f;
        payCount = 0f;
        for (OrderInfo temp : orderList) {
            float one = Float.valueOf(temp.getTotal_fee());
            float oneCount = Float.valueOf(temp.getTotal_fee()) * 1.0f;

            payPrice += one;
            payCount += oneCount;
        }
        if (cbUseCount.isSelected()) {
            tvTotal.setText("实付:" + payCount + "积分");
        } else {
            tvTotal.setText("实付:¥" + payPrice);
        }
    }

    /**
     * Only the points path sends a payment. Without a stored token it opens login; with a created
     * order it pays the first order's trade number; otherwise it retries createOrder. Any later
     * orders in the list are not sent.
     */
    public void clickPay(View v) {
        progressView.setVisibility(View.VISIBLE);
        if (cbUseCount.isSelected()) {
            String token = SaveDataToXML.getLoginToken(this);
            if (CommonUtil.isEmptyOrNull(token)) {
                Intent it = new Intent(PaySelectActivity.this, LoginOrRegisterActivity.class);
                startActivity(it);
            } else if (isCreateOrderSucc) {
                // Any earlier payment request is cancelled first, so at most one response reaches
                // payCallback.
                if (initCall != null && !initCall.isCanceled()) {
                    initCall.cancel();
                }
                OkHttpUtil httpUtil = new OkHttpUtil();
                httpUtil.setListener(payCallback);
                initCall = httpUtil.connectByPost("http://www.audio-guide.example:2000/api/payments/pay_by_score.json", new PayRequest(orderList.get(0).getOut_trade_no(), token).getMyJSON());
            } else
                createOrder(guideInfo.getId());
        } else {
            progressView.setVisibility(View.GONE);
            showSimilarToast("该功能未完成");
        }
    }

    /**
     * Status 0 marks the order paid, lowers the cached balance, saves it, and shows a dialog that
     * returns REQUEST_OK and closes the screen. Status 8 means too few points and offers a button
     * to earn more. Any other status shows the server's message.
     */
    protected OkHttpUtil.OnOkHttpListener payCallback = new OkHttpUtil.OnOkHttpListener() {

        @Override
        public void onSuccess(JSONObject json) {
            progressView.setVisibility(View.GONE);

            ResponseData res = new ResponseData(json);
            if (res.getStatus() == 0) {
                updatePayState("" + orderList.get(0).getRel_id(), 1);
                //更新本地缓存SaveData
                user = SaveDataToXML.getLoginUser(PaySelectActivity.this);
                // Subtracts locally so the footer updates at once, e.g. a balance of "50" with
                // payCount 20.5 becomes "29.5"; reloadUserScore then asks the server for the real
                // value.
                user.setScoreNum("" + (Float.valueOf(user.getScoreNum()) - payCount));
                SaveDataToXML.saveLoginData(PaySelectActivity.this, user);
                tvLeftCount.setText("积分余额:" + user.getScoreNum() + "积分");
                reloadUserScore();

                showBaseDialog(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setResult(MyGuideActivity.REQUEST_OK);
                        finish();
                    }
                }, "信息", "订单支付成功！", "", "知道了");
            } else if (res.getStatus() == 8) {
                showActionToast("积分不足！", 2400, "赚积分", new OnToastBtnClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        Intent it = new Intent(PaySelectActivity.this, MakeCountActivity.class);
                        startActivity(it);
                    }
                });
            } else {
                showSimilarToast(res.getErrorMsg());
            }
        }

        @Override
        public void onFailure() {
            progressView.setVisibility(View.GONE);
            showSimilarToast("支付失败，请稍后再试");
        }
    };

    /**
     * Posts the token to the user endpoint. On status 0 the user object is saved, read back from
     * storage and its balance redrawn; failures are only logged, so the locally lowered balance
     * stays shown.
     */
    private void reloadUserScore() {
        JSONObject object = new JSONObject();
        try {
            object.put("auth_token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                RegisterResponse response = new RegisterResponse(user, json);
                if (response.status == 0) {
                    SaveDataToXML.saveLoginData(PaySelectActivity.this, user);
                    user = SaveDataToXML.getLoginUser(PaySelectActivity.this);
                    tvLeftCount.setText("积分余额:" + user.getScoreNum() + "积分");
                } else {
                    Log.e("PaySelectActivity", "更新用户积分失败----" + response.getErrorMsg());
                }
            }

            @Override
            public void onFailure() {
                Log.e("PaySelectActivity", "更新用户积分失败");
            }
        });
        httpUtil.connectByPost("http://www.audio-guide.example:2000/api/users/show.json", object.toString());
    }

}
