/*
 * Shows a community's notices in a pull-to-refresh list under a banner with the community's image
 * and name, taken from the parcelable in the arguments. onCreateView builds the views and the
 * list, then loads page 1. Pull-down reloads page 1 and pull-up asks for the next page; both go
 * through initData, which posts to the news-list endpoint. The listener and the response callback
 * share the fields page and totalPage: the reply's total decides whether pull-up stays enabled,
 * and onLoadFailed steps page back after a failed load-more. Tapping a row opens its detail page
 * in a web view activity.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.ViallageNoticeAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.ViallageNoticeReaponse;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.R;
import com.solnerix.app.WebViewActivity;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

public class ViallageNoticeFragment extends Fragment implements AdapterView.OnItemClickListener{
	// 刷新
	private static final int REFRESH = 0X001;
	// 加载更多
	private static final int LOADMORE = 0X002;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private ViallageNoticeAdapter adapter;
	private List<ViallageNoticeReaponse.ViallageNotice> list;
	private int page = 1; // 前端数据当前加载第几页
	private int totalPage; // 总页数

	private RelativeLayout rl_top;
	private RelativeLayout.LayoutParams params;
	private BitmapTools bitmapTools;
	private ImageView iv_community;
	private CusCommunityResponse.CusCommunity cusCommunity;
	private TextView locTitle;
	
	/**
	 * The arguments must carry the community parcelable under "data", which initView reads.
	 */
	public static ViallageNoticeFragment newInstance(Bundle bundle){
		ViallageNoticeFragment fragment = new ViallageNoticeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		View view = inflater.inflate(R.layout.fragment_item_viallage_notice, null);
		initView(view);
		initListView();
		// The first load has no refresh view, so only refreshListView's mode is adjusted
		// afterwards. A view made again (the pager rebuilt on NoticeEvent) starts from page 1.
		page = 1;
		initData(REFRESH, page, null);
		return view;
	}

	private void initView(View view){
		// The banner is as wide as the screen and a quarter as tall, so a width of 1080 px gives a
		// height of 270 px.
		params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(getActivity()), CommonUtil.getWidth(getActivity()) / 4);
		cusCommunity = getArguments().getParcelable("data");
		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		iv_community = (ImageView)view.findViewById(R.id.iv_community);

		rl_top.setLayoutParams(params);

		// The community's small image path is appended to a fixed host, and the drawable is given
		// as the placeholder.
		bitmapTools.display(iv_community, "http://images.community-app.example"+cusCommunity.getCommunitySmallUrl(), R.drawable.communituy_bg_1);
		locTitle = (TextView)view.findViewById(R.id.locTitle);
		locTitle.setText(cusCommunity.getCommunityName());
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lisView);
		refreshListView.setOnItemClickListener(this);
		listView = refreshListView.getRefreshableView();
	}

	private void initListView(){
		list = new ArrayList<>();
		adapter = new ViallageNoticeAdapter(getActivity(), list);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				initData(REFRESH, page, refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the check, and a page past the last one is never
				// requested, so the pull just ends. Reaching the last page turns pull-up off
				// before the reply arrives: with totalPage 3, pulling from page 2 asks for page 3
				// and leaves only pull-down.
				page++;
				if(page <= totalPage){
					initData(LOADMORE, page, refreshView);
					if(page == totalPage){
						refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
				}else{
					refreshView.onRefreshComplete();
				}
			}

		});
	}

	/**
	 * The page parameter hides the field, so the request and the scroll position use the value
	 * passed in. Only the listener and onLoadFailed change the field.
	 */
	private void initData(final int type,final int page, final PullToRefreshBase refreshView){
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("communityId",cusCommunity.getCommunityId());
		map.put("page",String.valueOf(page));
		map.put("newsType","NOTICE");
		OkHttpClientManager.postAsyn(ViallageNoticeFragment.this.getActivity(),"https://www.community-app.example/interface/community/community-news-list", new OkHttpClientManager.ResultCallback<ViallageNoticeReaponse>() {
			@Override
			public void onError(Request request, Exception e) {
				onLoadFailed(type, refreshView);
			}
			@Override
			public void onResponse(ViallageNoticeReaponse response) {
				if(response.isResult()){
					switch (type) {
						case REFRESH:
							list.clear();
							// The field is pointed at the reply's list and handed to the adapter,
							// so onItemClick reads the same rows the adapter shows.
							list = response.getData();
							adapter.setList(list);
							totalPage = response.getTotalPage();
							// This runs even without a refresh view, so when the first load finds
							// a single page, pull-up stays disabled.
							if(totalPage <= 1){
								refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							}
							if(refreshView != null){
								refreshView.onRefreshComplete();
								if(totalPage <= 1){
									refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								}else{
									refreshView.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
							break;
						case LOADMORE:
							list.addAll(response.getData());
							adapter.setList(list);
							if(refreshView != null){
								refreshView.onRefreshComplete();
								// This assumes 20 rows per page: after page 3 loads, the list
								// jumps to row 40, the first new row.
								listView.setSelection((page - 1) * 20);
							}
							break;
						default:
							break;
					}
				}else{
					onLoadFailed(type, refreshView);
				}
			}
		}, map);
	}

	/**
	 * A failed load-more steps page back and turns pull-up on again, which the listener may have
	 * turned off, so the same page can be asked for again. A failed refresh only ends the spinner.
	 */
	private void onLoadFailed(int type, PullToRefreshBase refreshView){
		if(type == LOADMORE){
			page--;
			if(refreshView != null){
				refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		if(refreshView != null){
			refreshView.onRefreshComplete();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),WebViewActivity.class);
		// position is one more than the list index because the pull-to-refresh list puts a header
		// row first.
		intent.putExtra("url", "https://www.community-app.example/interface/community/community-news-details?newsId="
				+list.get(position-1).getNewsId()
				+"&cusId="
				+MainApplication.getInstance().getUser_2().getCusId());
		intent.putExtra("title", "公告详情");
		startActivity(intent);
	}

}
