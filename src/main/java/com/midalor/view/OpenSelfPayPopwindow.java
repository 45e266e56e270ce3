/*
 * Bottom popup that offers to open self-service payment and shows the contract titles as links.
 * The constructor inflates the layout and sends the open button to the host activity's
 * toRegisterPay. It also starts an asynchronous fetch of the contracts. On success the titles are
 * joined into one string, and each title becomes a clickable span that opens its decoded URL in
 * WebViewActivity. Touches above the content panel dismiss the popup.
 */
package com.midalor.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midalor.entity.AgreementsResponse;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.R;
import com.solnerix.app.SelfIndulgencePayActivity;
import com.solnerix.app.WebViewActivity;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 开通支付popwindow
 */

public class OpenSelfPayPopwindow extends PopupWindow {

    private View view;
    private Button btnOpenPay;

    /**
     * activity must be a SelfIndulgencePayActivity, because the open button casts it to call
     * toRegisterPay.
     */
    public OpenSelfPayPopwindow(final Activity activity) {
        super(activity);
        // 声明布局
        view = activity.getLayoutInflater().inflate(R.layout.popwindow_open_self_pay, null);
        view.findViewById(R.id.btn_open_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SelfIndulgencePayActivity) activity).toRegisterPay();

            }
        });

        TextView tv_agreement = (TextView) view.findViewById(R.id.tv_agreement_1);
        // The movement method is set before the text arrives, so the ClickableSpans added later
        // respond to taps.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        getAgreements(activity, tv_agreement);

        // 设置View
        this.setContentView(view);

        // 设置宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置popupwindow出现和消失动画
 /* 动画效果 底部弹入弹出 */
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置背景
 /* 弹窗后，背景颜色变化 */
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        // 设置监听，点击外部，弹窗自动消失
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout is the boundary: an ACTION_UP above it counts as a tap
                // outside the panel and dismisses. Returning true consumes every touch on the root
                // view.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * The result arrives in a callback after the constructor returns, so the TextView shows its
     * layout text until then. An error, a failure or an empty list leaves that text unchanged.
     */
    private void getAgreements(final Activity activity, final TextView textView) {
        final StringBuilder sb = new StringBuilder();
        OkHttpClientManager.getAsyn(activity, "https://www.app.example/interface/rxf/openContracts",new OkHttpClientManager.ResultCallback<AgreementsResponse>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(AgreementsResponse response) {
                if(response.isSuccess()){
                    if(response.getContracts().size()>0){
                        for(AgreementsResponse.Agreement agreement : response.getContracts()){
                            // Each title is followed by 、, so titles A and B give A、B、; the
                            // substring below cuts at the last 、 and leaves A、B.
                            sb.append(agreement.getContractTitle() + "、");
                        }
                        String agreements;
                        agreements = sb.substring(0,sb.lastIndexOf("、"));
                        textView.setText(addClickPart(activity,agreements,response.getContracts()), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });

    }

    /**
     * Splits the joined string back into titles and links piece i to list element i. That pairing
     * holds only while no title itself contains 、.
     */
    private SpannableStringBuilder addClickPart(final Activity activity, String agreements, final List<AgreementsResponse.Agreement> list) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        ssb.append(agreements);

        final String[] agreements_array = agreements.split("、");
        if(agreements_array.length>0){
            int offset = 0;
            for(int i=0;i<agreements_array.length;i++){
                final String agreement = agreements_array[i];

                // The search goes on from the end of the previous title, so a repeated or
                // contained title gets its own spot.
                int start = agreements.indexOf(agreement, offset); // 起始点
                // For A、B, A spans 0 to 1, and the search for B starts at 1 and finds it at 2.
                offset = start + agreement.length();
                // Copied into a final local so the anonymous span can capture the index.
                final int finalPosition = i;
                ssb.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(android.view.View widget) {
                        try {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            // The URL from the response is URL-decoded as UTF-8 before it is
                            // passed to WebViewActivity.
                            String url = URLDecoder.decode(list.get(finalPosition).getUrl(),"utf-8");
                            intent.putExtra("url", url);
                            intent.putExtra("title", agreement);

                            activity.startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // super runs first so the default link paint applies; then the colour is
                        // replaced with a fixed blue and the underline is removed.
                        ds.setColor(Color.parseColor("#35b0d9"));
                        ds.setUnderlineText(false);
                    }
                }, start, start + agreement.length(), 0);
            }
        }

        return ssb;
    }

}
