/*
 * Shows one product as two swipeable tabs, a web detail page and a comments list, with a bottom
 * bar that adds the product to the customer's cart and shows how many items the cart holds. The
 * launching intent's extras must carry a serialized "product" and "shop". getContent reads them
 * first, and then initView builds the tabs and the bar. Adding posts to the server and, on
 * success, plays a fly-to-cart animation. When it ends, the count is refreshed through
 * getTotalCount and the cart icon pulses. The count is also fetched on load and whenever a started
 * activity returns, and changeBottomState turns it into the badge and cart-button state.
 */
package com.solnerix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.BaseFragmentAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ProductResponse;
import com.midalor.entity.ShopResponse;
import com.midalor.fragment.GoodsDetailCommentsFragment;
import com.midalor.fragment.WebViewFragment;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CircleImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends MyBaseActivity implements View.OnClickListener {
    private TabLayout tableLayout;
    private ViewPager viewPager;
    /**
     * Pages in tab order; each entry pairs with the label at the same index in titles.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Tab labels, one per fragment in fragmentList and in the same order.
     */
    private String[] titles = {"详情", "评论"};
    private BaseFragmentAdapter adapter;
    private DecimalFormat df;
    private FrameLayout fl_shop_car;
    private Button btn_add_to_shopcar;
    private TextView tv_total_count;
    private TextView tv_goods_money;
    private RelativeLayout rl_total_count;
    /**
     * Extras of the launching intent, kept for the whole screen because onClick and getTotalCount
     * read the "shop" entry from it long after creation.
     */
    private Bundle bundle;
    private ProductResponse.Product product;
    private RelativeLayout rl_add_to_shopcar;
    private RelativeLayout rl_main;
    private ImageView iv_fly;
    private BitmapTools bitmapTools;
    /**
     * Request code used to open the cart screen for a result, so that its return triggers
     * onActivityResult and a count refresh.
     */
    private static final int TO_SHOP_CAR_REQUESTCODE = 1000;

    @Override
    protected int setContent() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected String setTitleStr() {
        return "商品介绍";
    }

    @Override
    protected void getContent(View view) {
        // These fields must be set before initView, because it formats the price with df and
        // starts the count request that reads bundle; with no intent extras, bundle is null and
        // the next line throws.
        df = MainApplication.getInstance().getDf();
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        bundle = getIntent().getExtras();
        product = (ProductResponse.Product) bundle.getSerializable("product");
        initView();
    }

    private void initView() {
        tableLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 初始化碎片集合数据
        fragmentList.clear();
        // Both fragments get the same extras bundle, so they show the same product and shop.
        fragmentList.add(WebViewFragment.newInstance(bundle));
        fragmentList.add(GoodsDetailCommentsFragment.newInstance(bundle));
        // 创建ViewPager适配器
        if (adapter == null) {
            adapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragmentList, titles);
        }
        // 给ViewPager设置适配器
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both alive, so switching tabs does not rebuild
        // the web page or reload the comments.
        viewPager.setOffscreenPageLimit(2);
        tableLayout.setSelectedTabIndicatorColor(Color.parseColor("#ff4d64"));
        tableLayout.setTabTextColors(Color.parseColor("#cccccc"), Color.parseColor("#ff4d64"));
        tableLayout.setBackgroundColor(Color.WHITE);
        // Links the tabs to the pager, so tapping a tab switches page and swiping moves the
        // indicator.
        tableLayout.setupWithViewPager(viewPager);
        // 加入购物车
        fl_shop_car = (FrameLayout) findViewById(R.id.fl_shop_car);
        fl_shop_car.setOnClickListener(this);
        rl_total_count = (RelativeLayout) findViewById(R.id.rl_total_count);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);
        tv_goods_money = (TextView) findViewById(R.id.tv_goods_money);
        btn_add_to_shopcar = (Button) findViewById(R.id.btn_add_to_shopcar);
        btn_add_to_shopcar.setOnClickListener(this);
        rl_add_to_shopcar = (RelativeLayout) findViewById(R.id.rl_add_to_shopcar);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        // The price goes through the shared DecimalFormat and is wrapped in HTML so that only the
        // number takes the highlight colour.
        tv_goods_money.setText(Html.fromHtml("单价<font color='#ff4d64'>" + df.format(((ProductResponse.Product) bundle.getSerializable("product")).getProductPrice()) + "</font>元"));
        // 获取购物车总数
        getTotalCount();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the count for every request and result code, so the badge matches any change
        // made on the cart screen.
        super.onActivityResult(requestCode, resultCode, data);
        getTotalCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_shop_car:
                // Passes on only the shop extra, not the product.
                Intent intent = new Intent(this, ShopCarActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("shop", bundle.getSerializable("shop"));
                intent.putExtras(bundle1);
                startActivityForResult(intent, TO_SHOP_CAR_REQUESTCODE);
                break;
            case R.id.btn_add_to_shopcar:
                addGoods2ShopCar(product);
                break;
        }
    }

    // 动态改变底部栏的状态
    private void changeBottomState(int totalCount) {
        // Zero hides the badge, shows the grey cart icon and disables clicks, so an empty cart
        // cannot be opened; any other value, negative included, shows the badge and enables the
        // cart.
        tv_total_count.setText(totalCount + "");
        if (totalCount == 0) {
            rl_total_count.setVisibility(View.GONE);
            fl_shop_car.setBackgroundResource(R.drawable.shop_car_gray);
            fl_shop_car.setClickable(false);
        } else {
            rl_total_count.setVisibility(View.VISIBLE);
            fl_shop_car.setBackgroundResource(R.drawable.shop_car);
            fl_shop_car.setClickable(true);
        }
    }

    // 加入购物车
    public void addGoods2ShopCar(ProductResponse.Product p) {
        // Sends the shop, product and customer ids with state "YES". The server replies with JSON
        // holding a boolean "result" and, when that is false, a "msg" that is shown as a toast.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", p.getShopId() + "");
        params.put("productId", p.getProductId());
        params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        params.put("state", "YES");
        OkHttpClientManager.postAsyn(this, "https://www.homeshop.example/interface/shop/change-trolley",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(GoodsDetailActivity.this, "网络异常，加入购物车失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("result-----", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");
                            // The flight animation runs only when the server reports success.
                            // A network error shows a toast; unparsable replies give no feedback.
                            // Either leaves the count as it was.
                            if (result) {
                                firstAnimation();
                            } else {
                                Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
    }

    // 获取购物车总数
    private void getTotalCount() {
        // Asks the server for this customer's item count in this shop and passes "data.num" to
        // changeBottomState; a network error, a false result or bad JSON leaves the bar as it was.
        Map<String, String> params = new HashMap<>();
        params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // The "shop" extra must be a ShopResponse.ShopAndLabel.Shop; if it is missing this throws
        // a NullPointerException, and if it has another type a ClassCastException.
        params.put("shopId", ((ShopResponse.ShopAndLabel.Shop) bundle.getSerializable("shop")).getShopId() + "");
        OkHttpClientManager.postAsyn(GoodsDetailActivity.this, "https://www.homeshop.example/interface/shop/cus-home-money",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("total_money----", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");
                            if (result) {
                                int data = jsonObject.getJSONObject("data").getInt("num");
                                changeBottomState(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
    }

    // 飞入动画
    private void firstAnimation() {
        // A temporary round copy of the product image is added to rl_main, flown toward the cart
        // while shrinking, and then removed.
        final CircleImageView imageView = new CircleImageView(GoodsDetailActivity.this);
        String imageUrl = "http://images.homeshop.example" + product.getProductImg();
        bitmapTools.display(imageView, imageUrl, R.drawable.default_icon);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Starts near the bottom-right corner, 100 px from the right edge and 80 px from the
        // bottom.
        layoutParams.setMargins(0, 0, 100, 80);
        rl_main.addView(imageView, layoutParams);
        int left = fl_shop_car.getLeft();
        int right = fl_shop_car.getRight();
        int center = (left + right) / 2;
        int left1 = rl_add_to_shopcar.getLeft();
        int right1 = rl_add_to_shopcar.getRight();
        int center1 = (left1 + right1) / 2;
        // Horizontal target from the two view centres, e.g. a cart spanning 0–100 (centre 50) and
        // an add area spanning 200–400 (centre 300) give 1.5×50−300 = −225, moving the image 225
        // px left.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", (float) (1.5 * center - center1)).setDuration(1000);
        // Together with translationY_2, which waits 500 ms, the image rises 400 px in the first
        // half-second and falls back to its start height in the second, tracing an arc.
        ObjectAnimator translationY_1 = ObjectAnimator.ofFloat(imageView, "translationY", -400f).setDuration(500);
        ObjectAnimator translationY_2 = ObjectAnimator.ofFloat(imageView, "translationY", 0f).setDuration(500);
        translationY_2.setStartDelay(500);
        // Shrinks from 0.75 to 0.2 of full size over the whole flight.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.75f, 0.2f).setDuration(1000);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.75f, 0.2f).setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        // All five run at once, so the flight lasts 1000 ms.
        animatorSet.playTogether(translationX, translationY_1, translationY_2, scaleY, scaleX);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The temporary view is removed before the count refresh and the cart pulse, so it
                // never stays on screen.
                rl_main.removeView(imageView);
                // 获取购物车总数
                getTotalCount();
                // 播放第二个动画
                secondAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    // 第二个动画
    private void secondAnimation() {
        // Enlarges the cart icon to 1.4× about its own centre over one second; since fillAfter is
        // false, the icon returns to normal size afterwards.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(false);
        fl_shop_car.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }
}
