/*
 * Shows a dialog-style screen offering to open a payment service, with a line of agreement titles
 * that each link to their text. The open button starts RegisterPayOfVerificationCodeActivity for a
 * result, and whatever it returns makes this screen finish, forwarding RESULT_OK or the cancel
 * data. Back press cancels with an isFinish extra so the caller can tell it apart from a plain
 * cancel. getAgreements fetches the contract list, and addClickPart turns the joined titles into
 * clickable spans.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.midalor.entity.AgreementsResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class OpenRXFDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_open_self_pay);
        findViewById(R.id.btn_open_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegisterPay();
            }
        });

        TextView tv_agreement_1 = (TextView) findViewById(R.id.tv_agreement_1);
        // LinkMovementMethod lets the ClickableSpans added later receive taps.
        tv_agreement_1.setMovementMethod(LinkMovementMethod.getInstance());
        getAgreements(this, tv_agreement_1);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // isFinish "YES" marks a dialog the user dismissed; onActivityResult passes the same
        // marker on when the child screen sends it.
        intent.putExtra("isFinish", "YES");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result ends this screen: OK is forwarded as OK, a cancel keeps the child's
        // data only when it carries isFinish, and other codes finish without setting a new result.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else if (resultCode == RESULT_CANCELED) {
            String isFinish = data != null ? data.getStringExtra("isFinish") : null;
            if (!TextUtils.isEmpty(isFinish)) {
                setResult(RESULT_CANCELED, data);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    public void toRegisterPay() {
        Intent intent = new Intent(this, RegisterPayOfVerificationCodeActivity.class);
        intent.putExtra("title", "开通睿信付");
        // onActivityResult does not check request code 1000; any returning child is handled the
        // same way.
        startActivityForResult(intent, 1000);
    }


    private void getAgreements(final Activity activity, final TextView textView) {

        // Created once per call and filled in the callback; the trailing separator is cut off
        // before display.
        final StringBuilder sb = new StringBuilder();
        OkHttpClientManager.getAsyn(activity, "https://www.service-b.example/interface/rxf/openContracts",
                new OkHttpClientManager.ResultCallback<AgreementsResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(AgreementsResponse response) {
                        // On a failed response, an empty list or a network error, the text view
                        // keeps its layout text.
                        if (response.isSuccess() && response.getContracts().size() > 0) {
                            for (AgreementsResponse.Agreement item : response.getContracts()) {
                                sb.append(item.getContractTitle() + "、");
                            }
                            // Example: titles A and B build "A、B、", and cutting at the last
                            // separator gives "A、B".
                            String agreements = sb.substring(0, sb.lastIndexOf("、"));
                            textView.setText(addClickPart(activity, agreements, response.getContracts()), TextView.BufferType.SPANNABLE);
                        }
                    }
                });
    }

    /**
     * 设置部分文字的单击事件
     *
     * @param activity
     * @param agreements
     * @param list
     */
    private SpannableStringBuilder addClickPart(final Activity activity, final String agreements, final List<AgreementsResponse.Agreement> list) {
        //初始化一个SpannableStringBuilder对象，并将整个字符串赋值给该对象
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        ssb.append(agreements);

        // Pieces are matched to contracts by index, so the i-th title opens the i-th contract's
        // url.
        String[] agreements_array = agreements.split("、");

        if (agreements_array.length > 0) {
            int offset = 0;
            for (int i = 0; i < agreements_array.length; i++) {
                //获取到每个字符串
                final String agreement = agreements_array[i];
                //获取每个字符串在开放合同协议“xxx”、“xxx”中开始位置
                int start = agreements.indexOf(agreement, offset);
                offset = start + agreement.length();
                final int finalPostion = i;
                //对每个字符串设置点击事件
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            // The contract url is URL-decoded as UTF-8 before it is handed to
                            // WebViewActivity together with the title.
                            String url = URLDecoder.decode(list.get(finalPostion).getUrl(), "utf-8");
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
                        ds.setColor(Color.parseColor("#35b0d9"));
                        // The link colour replaces the default, and the underline is turned off.
                        ds.setUnderlineText(false);
                    }
                }, start, agreement.length() + start, 0);
            }
        }
        return ssb;
    }

}
