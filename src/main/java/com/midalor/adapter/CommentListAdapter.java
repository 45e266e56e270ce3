/*
 * Fills comment rows from CommentItem objects. The avatar loads through the shared BitmapTools,
 * the date string is parsed and turned into a relative time, and the satisfaction code picks an
 * icon and a label. Recycled rows keep a ViewHolder in their tag, so each field is set on every
 * bind, empty values included, to wipe what the previous item left.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.CommentListResponse;
import com.solnerix.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import util.CommonUtil;

/**
 * 评价列表：头像、昵称、时间、满意度和内容，与服务详情页里的评价行一样显示。
 */
public class CommentListAdapter extends BaseAdapter {

	private List<CommentListResponse.CommentItem> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public CommentListAdapter(Context context, List<CommentListResponse.CommentItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// A single BitmapTools taken from the application object, the same one other adapters
		// fetch.
		bitmapTools = MainApplication.getInstance().getBitmapTools();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment_list, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_score = (ImageView) convertView.findViewById(R.id.iv_score);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentListResponse.CommentItem comment = list.get(position);
		// The head image value is a path appended to a fixed host, and defualt_head_img is passed
		// as the default drawable.
		bitmapTools.display(holder.iv_head, "http://images.app.example" + comment.getCusHeadImg(),
				R.drawable.defualt_head_img);
		holder.tv_name.setText(comment.getCusLogName());
		// Cleared first, so a null dateTime doesn't leave the previous row's date showing.
		holder.tv_date.setText("");
		String str = comment.getDateTime();
		if (str != null) {
			try {
				// 转成秒级时间戳后显示为“几分钟前”之类的友好时间
				long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).getTime();
				// getTime gives milliseconds and dividing by 1000 gives seconds, so 1,500,000 ms
				// is passed on as "1500".
				holder.tv_date.setText(CommonUtil.getStandardDate(String.valueOf(millis / 1000)));
			} catch (ParseException e) {
				// Text that doesn't match yyyy-MM-dd HH:mm:ss is shown as received.
				holder.tv_date.setText(str);
			}
		}
		String satisfaction = comment.getSatisfaction();
		// Comparing from the constant side lets a null satisfaction reach the last branch, which
		// clears both icon and label on the recycled row.
		if ("GOOD".equals(satisfaction)) {
			holder.iv_score.setImageResource(R.drawable.positive_checked);
			holder.tv_score.setText("满意");
		} else if ("GENERAL".equals(satisfaction)) {
			holder.iv_score.setImageResource(R.drawable.neutral_checked);
			holder.tv_score.setText("一般");
		} else if ("NEGATIVE".equals(satisfaction)) {
			holder.iv_score.setImageResource(R.drawable.negative_checked);
			holder.tv_score.setText("不满意");
		} else {
			holder.iv_score.setImageDrawable(null);
			holder.tv_score.setText("");
		}
		holder.tv_content.setText(comment.getContent());
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<CommentListResponse.CommentItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_date;
		ImageView iv_score;
		TextView tv_score;
		TextView tv_content;
	}
}
