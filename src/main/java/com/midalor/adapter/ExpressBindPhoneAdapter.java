/*
 * Lists the pickup phone numbers that are bound, with their descriptions, one recycled row per
 * ExpressPhone. The backing list may be null, which counts as zero rows.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.ExpressPhoneResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 已绑定的取件手机号列表：号码和说明。
 */
public class ExpressBindPhoneAdapter extends BaseAdapter {

	/**
	 * Null means no rows; only getCount checks for it.
	 */
	private List<ExpressPhoneResponse.ExpressPhone> list;
	private LayoutInflater inflater;

	public ExpressBindPhoneAdapter(Context context, List<ExpressPhoneResponse.ExpressPhone> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 服务器没给 phones 时列表为 null，按空列表处理
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list getCount is 0, so the list view asks for no item or view.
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
			convertView = inflater.inflate(R.layout.item_express_bind_phone, parent, false);
			holder = new ViewHolder();
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpressPhoneResponse.ExpressPhone phone = list.get(position);
		holder.tv_phone.setText(phone.getRecipientsMobile());
		// Both texts are set on every bind, so a recycled row drops the previous number's
		// description.
		holder.tv_describe.setText(phone.getDescribe());
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<ExpressPhoneResponse.ExpressPhone> list) {
		// May be null, since getCount handles that. The list is kept, not copied.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_phone;
		TextView tv_describe;
	}
}
