/*
 * Lists the products of one order, each with an action button whose role depends on the title
 * passed in. In after-sales mode the button shows the after-sales state and opens the after-sales
 * detail screen. In review mode it opens either the comment form or the existing comments. Each
 * row also shows the product image, name, price and quantity. The click handler reads payRecordId
 * and appraisalType from the hosting activity, so the adapter works only inside an
 * ApplicationAfterSalesActivity. Screens started for a result report back to that activity with
 * request code 1000.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.ShopCarProductResponse;
import com.midalor.view.RoundImageView;
import com.solnerix.app.ApplicationAfterSalesActivity;
import com.solnerix.app.ApplicationAfterSalesDetailActivity;
import com.solnerix.app.CommentActivity;
import com.solnerix.app.CommentListActivity;
import com.solnerix.app.R;

import java.util.List;

public class AfterSalesLvAdapter extends BaseAdapter
{
  private Activity activity;
  private BitmapTools bitmapTools;
  private LayoutInflater inflater;
  private List<ShopCarProductResponse.ShopCarProduct> list;
  /**
   * Mode switch compared by exact text: "申请售后" selects after-sales mode and "商品评价" selects review
   * mode.
   */
  private String title;

  /**
   * The image loader comes from the application singleton, so MainApplication must be set up
   * before this adapter is built.
   */
  public AfterSalesLvAdapter(Activity activity, List<ShopCarProductResponse.ShopCarProduct> list, String title)
  {
    this.inflater = activity.getLayoutInflater();
    this.bitmapTools = MainApplication.getInstance().getBitmapTools();
    this.activity = activity;
    this.list = list;
    this.title = title;
  }

  public int getCount()
  {
    return this.list.size();
  }

  public Object getItem(int position)
  {
    return this.list.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  /**
   * Inflates a row and its holder only when no recycled view is given. Otherwise the holder comes
   * from the tag, so every value a mode sets must be set again on each call.
   */
  public View getView(int position, View view, ViewGroup parent)
  {
    AfterSalesLvAdapter.ViewHolder holder;
    if (view == null)
    {
      view = this.inflater.inflate(R.layout.item_order_detail_lsv, null);
      holder = new AfterSalesLvAdapter.ViewHolder();
      holder.riv_goods_pic = ((RoundImageView)view.findViewById(R.id.riv_goods_pic));
      holder.tv_name = ((TextView)view.findViewById(R.id.tv_name));
      holder.tv_good_count = ((TextView)view.findViewById(R.id.tv_good_count));
      holder.tv_price = ((TextView)view.findViewById(R.id.tv_price));
      holder.btn_application_after_sale = ((TextView)view.findViewById(R.id.btn_application_after_sale));
      // The row layout is shared with other lists, so the button is made visible here, once, when
      // the row is inflated.
      holder.btn_application_after_sale.setVisibility(View.VISIBLE);
      view.setTag(holder);
    }
    else
    {
      holder = (AfterSalesLvAdapter.ViewHolder)view.getTag();
    }
    final ShopCarProductResponse.ShopCarProduct product = this.list.get(position);
    if (this.title.equals("申请售后"))
    {
      // A pending request disables the button and strips its background, so it reads as a plain
      // status label.
      if (product.getAfterSaleState().equals("PENDING"))
      {
        holder.btn_application_after_sale.setText("待处理");
        holder.btn_application_after_sale.setEnabled(false);
        holder.btn_application_after_sale.setBackground(null);
      }
      else
      {
        // Both finished and not-yet-requested products keep the button enabled, so a finished row
        // still opens the detail screen on click.
        if (product.getAfterSaleState().equals("FINISH"))
          holder.btn_application_after_sale.setText("完成");
        else
          holder.btn_application_after_sale.setText("申请售后");
        holder.btn_application_after_sale.setEnabled(true);
        // The background is restored here because a recycled row may still carry the pending
        // style, with no background and disabled.
        holder.btn_application_after_sale.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
        // Padding is set after the background because a new background drawable can replace the
        // view's padding.
        holder.btn_application_after_sale.setPadding(10, 10, 10, 10);
      }
    }
    else if (this.title.equals("商品评价"))
    {
      // Both known appraisal states enable the button. The text tells the user whether it leads to
      // the comment form or to the comment list.
      if (product.getAppraisalState().equals("NONE"))
      {
        holder.btn_application_after_sale.setText("去评价");
        holder.btn_application_after_sale.setEnabled(true);
      }
      else if (product.getAppraisalState().equals("FINISH"))
      {
        holder.btn_application_after_sale.setText("查看评价");
        holder.btn_application_after_sale.setEnabled(true);
      }
      holder.btn_application_after_sale.setBackgroundResource(R.drawable.business_bg_bottom_right_btn);
      holder.btn_application_after_sale.setPadding(10, 10, 10, 10);
    }
    // A new listener is attached on every bind, so it captures this row's product rather than one
    // from a recycled row.
    holder.btn_application_after_sale.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        Intent intent = new Intent();
        // payRecordId comes from the hosting activity and is sent to every target screen.
        intent.putExtra("payRecordId", ((ApplicationAfterSalesActivity)AfterSalesLvAdapter.this.activity).payRecordId);
        if (AfterSalesLvAdapter.this.title.equals("申请售后"))
        {
          intent.setClass(AfterSalesLvAdapter.this.activity, ApplicationAfterSalesDetailActivity.class);
          Bundle bundle = new Bundle();
          // The whole product travels to the detail screen as a Serializable in the bundle.
          bundle.putSerializable("product", product);
          intent.putExtras(bundle);
          AfterSalesLvAdapter.this.activity.startActivityForResult(intent, 1000);
        }
        else if (AfterSalesLvAdapter.this.title.equals("商品评价"))
        {
          intent.putExtra("appraisalType", ((ApplicationAfterSalesActivity)AfterSalesLvAdapter.this.activity).appraisalType);
          // A finished appraisal opens the comment list with a plain startActivity. An unreviewed
          // product opens the comment form and waits for its result.
          if (product.getAppraisalState().equals("FINISH"))
          {
            intent.setClass(AfterSalesLvAdapter.this.activity, CommentListActivity.class);
            intent.putExtra("changeId", product.getProductId());
            AfterSalesLvAdapter.this.activity.startActivity(intent);
          }
          else if (product.getAppraisalState().equals("NONE"))
          {
            intent.setClass(AfterSalesLvAdapter.this.activity, CommentActivity.class);
            intent.putExtra("changeId", product.getProductId());
            intent.putExtra("headImageUrl", product.getProductImg());
            intent.putExtra("name", product.getProductName());
            intent.putExtra("payRecordId", ((ApplicationAfterSalesActivity)AfterSalesLvAdapter.this.activity).payRecordId);
            AfterSalesLvAdapter.this.activity.startActivityForResult(intent, 1000);
          }
        }
      }
    });
    // The product's image path is appended to a fixed image host, with default_icon as the
    // fallback resource.
    this.bitmapTools.display(holder.riv_goods_pic, "http://images.shop.example" + product.getProductImg(), R.drawable.default_icon);
    holder.tv_name.setText(product.getProductName());
    // The price gets a yuan sign prefix and the quantity gets a Chinese quantity label.
    holder.tv_price.setText("¥" + product.getProductPrice());
    holder.tv_good_count.setText("数量：" + product.getBuyNum());
    return view;
  }

  /**
   * Replaces the backing list by reference and redraws the list view.
   */
  public void setList(List<ShopCarProductResponse.ShopCarProduct> list)
  {
    this.list = list;
    notifyDataSetChanged();
  }

  /**
   * Caches the row's views in the view tag so recycled rows skip findViewById.
   */
  class ViewHolder
  {
    TextView btn_application_after_sale;
    RoundImageView riv_goods_pic;
    TextView tv_good_count;
    TextView tv_name;
    TextView tv_price;

    ViewHolder()
    {
    }
  }
}
