/*
 * Renders a chat transcript with five row layouts chosen by each message's view type: own text,
 * own image, own voice clip, another party's text and another party's image. getView first
 * inflates or reuses the row and holder for that type, then fills them. Own rows show the current
 * user's head image; other rows show a fixed service avatar plus the sender name. Image content is
 * loaded by BitmapTools from a fixed image host plus the message's content path. Voice bubbles are
 * sized by clip length, between bounds the constructor derives from the screen width.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.ChatListResponse;
import com.solnerix.app.R;

import java.util.List;

public class ChatListViewAdapter extends BaseAdapter
{
  /**
   * Returned by getViewTypeCount. The list view's recycler keeps one pool per type, so every
   * message's view type must fall within 0 to 4.
   */
  private final int VIEW_TYPE = 5;
  private LayoutInflater inflater;
  public MediaPlayer player;
  private List<ChatListResponse.ItemChat> list;
  private int mMaxItemWidth;
  private int mMinItemWidth;
  private BitmapTools bitmapTools;

  public ChatListViewAdapter(Activity activity, List<ChatListResponse.ItemChat> list)
  {
    this.list = list;
    this.inflater = activity.getLayoutInflater();
    this.bitmapTools = MainApplication.getInstance().getBitmapTools();
    this.player = new MediaPlayer();
    // Voice clips play on the media volume.
    this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // "window" is the string value of Context.WINDOW_SERVICE.
    WindowManager windowManager = (WindowManager)activity.getSystemService("window");
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // Voice bubbles span 15% to 70% of the screen width. On a 1080 px wide screen these bounds are
    // 162 and 756.
    this.mMaxItemWidth = ((int)(0.7F * displayMetrics.widthPixels));
    this.mMinItemWidth = ((int)(0.15F * displayMetrics.widthPixels));
  }

  public int getCount()
  {
    return this.list.size();
  }

  public int getItemViewType(int position)
  {
    // Each message carries its own type. This value picks both the layout and the recycle pool for
    // the row.
    return this.list.get(position).getViewType();
  }

  public int getViewTypeCount()
  {
    return VIEW_TYPE;
  }

  public Object getItem(int position)
  {
    return this.list.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A holder of each kind is created, but only the one matching type is filled and tagged on
    // inflate. On a recycled row, the matching holder is replaced by the one in the tag.
    ViewHolder holder = new ViewHolder();
    ViewHolder1 holder1 = new ViewHolder1();
    ViewHolder2 holder2 = new ViewHolder2();
    ViewHolder3 holder3 = new ViewHolder3();
    ViewHolder4 holder4 = new ViewHolder4();
    int type = getItemViewType(position);
    switch (type){
      case 0:
        if (convertView == null)
        {
          convertView = this.inflater.inflate(R.layout.chat_item_text, null);
          holder.iv_head_me=((ImageView)convertView.findViewById(R.id.iv_head_me));
          holder.tv_message_content=((TextView)convertView.findViewById(R.id.tv_message_content));
          convertView.setTag(holder);
        }
        // The cast relies on the list view handing back only a convertView of the same type, which
        // getItemViewType guarantees.
        holder = (ChatListViewAdapter.ViewHolder)convertView.getTag();
        break;
      case 1:
        if (convertView == null)
        {
          convertView = this.inflater.inflate(R.layout.chat_item_image, null);
          holder1.iv_head_me=((ImageView)convertView.findViewById(R.id.iv_head_me));
          holder1.iv_content=((ImageView)convertView.findViewById(R.id.iv_content));
          convertView.setTag(holder1);
        }
        holder1 = (ChatListViewAdapter.ViewHolder1)convertView.getTag();
        break;
      case 2:
        if (convertView == null)
        {
          convertView = this.inflater.inflate(R.layout.chat_item_voice, null);
          holder2.item_icon=((ImageView)convertView.findViewById(R.id.item_icon));
          holder2.recorder_time=((TextView)convertView.findViewById(R.id.recorder_time));
          holder2.recorder_length=((FrameLayout)convertView.findViewById(R.id.recorder_length));
          convertView.setTag(holder2);
        }
        holder2 = (ChatListViewAdapter.ViewHolder2)convertView.getTag();
        break;
      case 3:
        if (convertView == null)
        {
          convertView = this.inflater.inflate(R.layout.chat_item_text_other, null);
          holder3.iv_head_me=((ImageView)convertView.findViewById(R.id.iv_head_me));
          holder3.tv_other_name=((TextView)convertView.findViewById(R.id.tv_other_name));
          holder3.tv_message_content=((TextView)convertView.findViewById(R.id.tv_message_content));
          convertView.setTag(holder3);
        }
        holder3 = (ChatListViewAdapter.ViewHolder3)convertView.getTag();
        break;
      case 4:
        if (convertView == null)
        {
          convertView = this.inflater.inflate(R.layout.chat_item_other_image, null);
          holder4.iv_head=((ImageView)convertView.findViewById(R.id.iv_head_me));
          holder4.tv_other_name=((TextView)convertView.findViewById(R.id.tv_other_name));
          holder4.iv_content=((ImageView)convertView.findViewById(R.id.iv_content));
          convertView.setTag(holder4);
        }
        holder4 = (ChatListViewAdapter.ViewHolder4)convertView.getTag();
        break;
    }

    // Binding runs after the view is in place. Types outside 0 to 4 skip binding and return the
    // view as it is.
    switch (type)
    {
      default:
        return convertView;
      case 0:
        // The head image comes from the current user held by MainApplication, so getUser_2 must
        // return a user here.
        this.bitmapTools.display(holder.iv_head_me, "http://images.shop.example" + MainApplication.getInstance().getUser_2().getCusHeadImg(), R.drawable.defualt_head_img);
        holder.tv_message_content.setText(this.list.get(position).getContent());
        break;
      case 1:
        this.bitmapTools.display(holder1.iv_head_me, "http://images.shop.example" + MainApplication.getInstance().getUser_2().getCusHeadImg(), R.drawable.defualt_head_img);
        this.bitmapTools.display(holder1.iv_content, "http://images.shop.example" + this.list.get(position).getContent(), R.drawable.default_icon);
        break;
      case 2:
        this.bitmapTools.display(holder2.item_icon, "http://images.shop.example" + MainApplication.getInstance().getUser_2().getCusHeadImg(), R.drawable.defualt_head_img);
        // The voice time string is parsed as a double and rounded to whole seconds, then shown
        // with a double quote as the seconds mark. For example, "12.6" is shown as 13".
        holder2.recorder_time.setText(Math.round(Double.parseDouble(this.list.get(position).getChatVoiceTime())) + "\"");
        // The cast requires recorder_length to sit inside a RelativeLayout in chat_item_voice. The
        // width is changed on the existing params object.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder2.recorder_length.getLayoutParams();
        // Width equals the minimum width plus 1/60 of the range per second, capped at the maximum.
        // With min 162 and max 756, a 30 s clip gets 162 + 9.9 × 30 = 459 px, and a 60 s clip gets 756 px.
        layoutParams.width = Math.min(this.mMaxItemWidth, (int)(this.mMinItemWidth + ((this.mMaxItemWidth - this.mMinItemWidth) / 60.0F) * Math.round(Double.parseDouble(this.list.get(position).getChatVoiceTime()))));
        break;
      case 3:
        // Rows from another party use a fixed service avatar drawable instead of loading one.
        holder3.iv_head_me.setImageResource(R.drawable.defult_service_headimg);
        holder3.tv_other_name.setText(this.list.get(position).getChatPersonName());
        holder3.tv_message_content.setText(this.list.get(position).getContent());
        break;
      case 4:
        holder4.iv_head.setImageResource(R.drawable.defult_service_headimg);
        holder4.tv_other_name.setText(this.list.get(position).getChatPersonName());
        this.bitmapTools.display(holder4.iv_content, "http://images.shop.example" + this.list.get(position).getContent(), R.drawable.default_icon);
    }
    return convertView;
  }

  /**
   * Replaces the backing list by reference and redraws the transcript.
   */
  public void setList(List<ChatListResponse.ItemChat> list)
  {
    this.list = list;
    notifyDataSetChanged();
  }

  /**
   * Views of a type 0 row: the user's own text message.
   */
  class ViewHolder
  {
    ImageView iv_head_me;
    TextView tv_message_content;

    ViewHolder()
    {
    }
  }

  /**
   * Views of a type 1 row: the user's own image message.
   */
  class ViewHolder1
  {
    ImageView iv_content;
    ImageView iv_head_me;

    ViewHolder1()
    {
    }
  }

  /**
   * Views of a type 2 row: the user's own voice clip. recorder_length is the bubble whose width
   * follows the clip length.
   */
  class ViewHolder2
  {
    ImageView item_icon;
    FrameLayout recorder_length;
    TextView recorder_time;

    ViewHolder2()
    {
    }
  }

  /**
   * Views of a type 3 row: another party's text with the sender's name.
   */
  class ViewHolder3
  {
    ImageView iv_head_me;
    TextView tv_message_content;
    TextView tv_other_name;

    ViewHolder3()
    {
    }
  }

  /**
   * Views of a type 4 row: another party's image. iv_head is looked up by the same iv_head_me id
   * that the other layouts use.
   */
  class ViewHolder4
  {
    ImageView iv_content;
    ImageView iv_head;
    TextView tv_other_name;

    ViewHolder4()
    {
    }
  }
}
