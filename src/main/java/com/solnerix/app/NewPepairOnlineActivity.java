/*
 * Builds a form screen that files either a repair report or a complaint or suggestion, chosen by
 * the "flag" intent extra: "repair" selects repair mode, and any other value selects complaint
 * mode. onCreate reads the extras, wires the views, then fetches the customer's houses in the
 * community to fill the picker list and preselect the first house. Photos live in selected, whose
 * last entry is a "default" placeholder acting as the add button. Submitting uploads each photo to
 * OSS, and the handler counts the successes; once all real photos are up it calls submit, which
 * posts the form with the joined image keys.
 */
package com.solnerix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.ChooseHouseAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CommunityHouseResponse;
import com.midalor.home.selectimg.img.NewConstants;
import com.midalor.home.selectimg.img.NewGdAdapter;
import com.midalor.home.selectimg.img.NewImageLoaderConfig;
import com.midalor.home.selectimg.img.NewUtil;
import com.midalor.util.HttpUtil;
import com.midalor.util.ImageUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.OssUtil;
import com.midalor.view.CustomProgress;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 报事报修
 */
public class NewPepairOnlineActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView gd;

	private NewGdAdapter adapter;

	private Dialog dialog_choose_img_way;

	private final int SELECT_IMAGE_CODE = 1001;

	/**
	 * Photos shown in the grid. Every path that rebuilds it re-appends a PhotoModel with path
	 * "default" as the final add-button cell, so the real photos are the first selected.size() - 1
	 * entries.
	 */
	private List<PhotoModel> selected;

	private String str_choosed_img = "";

	/**
	 * Passed to the photo selector as its limit. The camera path compares it against
	 * selected.size(), which includes the placeholder.
	 */
	private final int MAX_PHOTOS = 100;

	private TextView title;
	private TextView houseNameTv;
	private LinearLayout left_top_button_layoutse;
	private Button repairyBtn;
	private EditText repairEdit;
	private LinearLayout ll_choose_house, ll_complain_advice;
	/**
	 * An empty string means no specific house, which submit sends as a COMMONALITY repair. It
	 * stays empty if the house list comes back empty.
	 */
	private String nodeId = "";
	private String nodeFullVal, repaireTitle, commintyName;
	/**
	 * Comma-separated upload keys of the form key.suffix, built by the upload callbacks. The
	 * handler trims the trailing comma before submit.
	 */
	private String imgIds = "";
	private List<CommunityHouseResponse.CommunityHouse> communityHouses = new ArrayList<>();
	/**
	 * Rows of the picker dialog. In repair mode these are the houses' nodeFullVal in list order
	 * followed by the public-area row, so each index below the last maps to
	 * communityHouses.get(index). In complaint mode they are the two fixed types.
	 */
	private List<String> chooses = new ArrayList<>();
	private String repairType;
	private Dialog dialog_choose_house;
	private TextView tv_type;
	private String flag;
	private String communityId;
	private String repairContent;
	private CustomProgress dialog;
	/**
	 * Count of successful uploads for the current submission, reset to zero on each tap of the
	 * submit button.
	 */
	private int picCount = 0;
	private TextView water_table_tv;
    private String communicationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NewImageLoaderConfig.initImageLoader(this,
				NewConstants.BASE_IMAGE_CACHE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_pepair_online);
		// initData must run before initView, because initView branches on flag.
		initData();
		initView();
		initDataCommunityHouses();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		houseNameTv = (TextView) findViewById(R.id.repairHouseNameTVse);
		water_table_tv = (TextView) findViewById(R.id.water_table_tv);
		tv_type= (TextView) findViewById(R.id.tv_type);
		ll_choose_house = (LinearLayout) findViewById(R.id.ll_choose_house);
		ll_choose_house.setOnClickListener(this);
		left_top_button_layoutse = (LinearLayout) findViewById(R.id.left_top_button_layoutse);
		left_top_button_layoutse.setOnClickListener(this);

        ll_complain_advice= (LinearLayout) findViewById(R.id.ll_complain_advice);
		ll_complain_advice.setOnClickListener(this);
		repairEdit = (EditText) findViewById(R.id.repair_describe_edtse);
		repairyBtn = (Button) findViewById(R.id.repairy_BTNse);
		repairyBtn.setOnClickListener(this);
		// 选择图片
		gd = (GridView) findViewById(R.id.gd);
		selected = new ArrayList<PhotoModel>();
		PhotoModel photoModel = new PhotoModel();
		photoModel.setOriginalPath("default");
		selected.add(photoModel);
		adapter = new NewGdAdapter(NewPepairOnlineActivity.this, selected);
		gd.setAdapter(adapter);
		gd.setOnItemClickListener(this);

		// Repair mode hides the complaint-type row and complaint mode hides the house row, so each
		// mode only reaches the picker rows built for it.
		if (flag.equals("repair")) {
			title.setText("报事报修");
            ll_complain_advice.setVisibility(View.GONE);
			repairEdit.setHint("请填写您的报修详细情况");
		} else {
			title.setText("投诉建议");
            ll_choose_house.setVisibility(View.GONE);
			repairEdit.setHint("请填写您的投诉或建议");
		}
	}

	private void initData() {
		communityId = getIntent().getStringExtra("communityId");
		flag = getIntent().getStringExtra("flag");
	}

	/**
	 * Runs once from onCreate. On a network error it shows a toast and closes the screen.
	 */
	private void initDataCommunityHouses() {
		Map<String, String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("communityId", communityId);
		OkHttpClientManager.postAsyn(this, "https://www.property-service.example/interface/community/cus-node-list",
				new OkHttpClientManager.ResultCallback<CommunityHouseResponse>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(NewPepairOnlineActivity.this, "获取房屋信息失败，请重试", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onResponse(CommunityHouseResponse response) {
						// If data is null, chooses stays empty and nodeId keeps its empty default,
						// so a repair would be filed as COMMONALITY.
						communityHouses = response.getData();
						if (communityHouses != null) {
							// The first house is the default until the user picks another one.
							if (!communityHouses.isEmpty()) {
							nodeId = communityHouses.get(0).getNodeId();
							nodeFullVal = communityHouses.get(0).getNodeFullVal();
							repaireTitle = communityHouses.get(0).getCommunityName() + communityHouses.get(0).getNodeFullVal();
							commintyName =  communityHouses.get(0).getCommunityName();
							houseNameTv.setText(commintyName);
							water_table_tv.setText(communityHouses.get(0).getNodeFullVal());
							}

							// The public-area row is appended last, and showChooseDialog
							// recognises it by position == chooses.size() - 1.
							if (flag.equals("repair")) {
								for (CommunityHouseResponse.CommunityHouse house :
										communityHouses) {
									chooses.add(house.getNodeFullVal());
								}
								chooses.add("公共区域");
							} else {
                                // Arrays.asList returns a fixed-size list; it is only read
                                // afterwards.
                                chooses = Arrays.asList(
                                        new String[] {"建议", "投诉"});
							}
						}
					}
				}, map);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The last cell is the placeholder, so tapping it opens the source dialog. Any other cell
		// previews the real photos, which are copied without the placeholder.
		if (position == selected.size() - 1) {
			showChooseIMG_WAYDialog();
		} else {
				List<PhotoModel> lists = new ArrayList<>();
				lists.addAll(selected);
				lists.remove(lists.size() - 1);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("photos", (Serializable) lists);
				CommonUtils.launchActivity(this, PhotoPreviewActivity.class,
						bundle);
		}

	}

	/**
	 * 打开本地相册选择图片
	 */
	private void enterChoosePhoto() {
		// Hands the selector the current real photos, with the placeholder dropped, as already
		// chosen. Its result replaces the list in onActivityResult.
		ArrayList<PhotoModel> choosed = new ArrayList<PhotoModel>();
		if (selected.size() > 0) {
			choosed.addAll(selected);
			choosed.remove(choosed.size() - 1);
		}
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra("key_max", MAX_PHOTOS);
		// 设置可以选择的张数
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected", choosed); // 系列化多个已经选择的对象

		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, SELECT_IMAGE_CODE);
	}

	/**
	 * 显示选择图片的方式(本地相册还是从相机拍)
	 */
	private void showChooseIMG_WAYDialog() {
		dialog_choose_img_way = new Dialog(NewPepairOnlineActivity.this,
				R.style.MyDialogStyle);
		dialog_choose_img_way.setContentView(R.layout.new_dialog_choose_img);
		dialog_choose_img_way.setCanceledOnTouchOutside(true);
		dialog_choose_img_way.findViewById(R.id.other_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_choose_img_way.cancel();
					}
				});
		dialog_choose_img_way.findViewById(R.id.dialog_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_choose_img_way.cancel();
					}
				});
		dialog_choose_img_way.findViewById(R.id.choose_by_camera)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_choose_img_way.cancel();
						// selected.size() counts the placeholder. With 100 real photos the size is
						// 101, so the camera is refused only once that many are present.
						if (selected.size() > MAX_PHOTOS) {
							Toast.makeText(NewPepairOnlineActivity.this,
									"最多上传" + MAX_PHOTOS + "张", Toast.LENGTH_SHORT)
									.show();
						} else
							NewUtil.selectPicFromCamera(NewPepairOnlineActivity.this);
					}
				});

		dialog_choose_img_way.findViewById(R.id.choose_by_local)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_choose_img_way.cancel();
						enterChoosePhoto();
					}
				});
		dialog_choose_img_way.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// The selector returns the full chosen set, so the list is replaced rather than
				// appended to, and then the placeholder goes back at the end.
				case SELECT_IMAGE_CODE:
					List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
							.getSerializable("photos");
					selected.clear();
					adapter.notifyDataSetChanged();
					selected.addAll(photos);
					PhotoModel addModel = new PhotoModel();
					addModel.setOriginalPath("default");
					selected.add(addModel);
					adapter.notifyDataSetChanged();
					break;
				// A camera shot is inserted before the placeholder: the last entry is removed, the
				// photo appended, and a fresh placeholder appended after it.
				case NewUtil.REQUEST_CODE_CAMERA:
					// 相机拍照返回
					if (NewUtil.cameraFile != null && NewUtil.cameraFile.exists()) {
						str_choosed_img = NewUtil.cameraFile.getAbsolutePath();
						PhotoModel cameraPhotoModel = new PhotoModel();
						cameraPhotoModel.setChecked(true);
						cameraPhotoModel.setOriginalPath(str_choosed_img);
						if (selected.size() > 0)
							selected.remove(selected.size() - 1);
						selected.add(cameraPhotoModel);
						PhotoModel addModel1 = new PhotoModel();
						addModel1.setChecked(false);
						addModel1.setOriginalPath("default");
						selected.add(addModel1);
						adapter.notifyDataSetChanged();

						// Asks the media scanner to index the new file so it is added to the
						// device's media store.
						MediaScannerConnection
								.scanFile(
										this,
										new String[] { str_choosed_img },
										null,
										null);
					} else {
						NewUtil.showToast(this, "获取照片失败，请重试");
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button_layoutse:
			this.finish();
			break;
		case R.id.repairy_BTNse:
			repairContent = repairEdit.getText().toString().trim();
			if(TextUtils.isEmpty(repairContent)){
				String msg = "请描述您要报修的内容详情";
				if(flag.equals("repair")){
					msg = "请描述您要报修的内容详情";
				}else{
					msg = "请描述您要投诉或建议的内容详情";
				}
				Toast.makeText(NewPepairOnlineActivity.this,msg,Toast.LENGTH_SHORT).show();
				return;
			}
			dialog = CustomProgress.show(NewPepairOnlineActivity.this, "", true, null);
			// Both values are reset so that a retry after a failed upload starts counting from
			// zero with no keys left over from the earlier attempt.
			picCount = 0;
			imgIds = "";
			// More than one entry means at least one real photo besides the placeholder. Otherwise
			// the form goes straight to submit; with photos, submission continues in the handler
			// as uploads report back.
			if(selected.size()>1){
				for (int i = 0; i < selected.size(); i++) {
					File file = new File(selected.get(i).getOriginalPath());
					upLoadImg(ImageUtil.scal(file.getAbsolutePath()));
				}
			}else{
				submit();
			}

			break;
		case R.id.ll_choose_house:
			showChooseDialog();
			break;
        case R.id.ll_complain_advice:
            showChooseDialog();
            break;
			default:
				break;
		}
	}

	/**
	 * Called either directly from onClick or from the handler after the uploads. Every callback
	 * below dismisses the progress dialog that onClick opened.
	 */
	private void submit() {
		RequestInfo requestInfo = new RequestInfo();
		if(flag.equals("repair")){
			requestInfo.url = "https://www.property-service.example/interface/personal/insert-repair-apply";
			requestInfo.params.put("repairDiscription",repairContent);
			requestInfo.params.put("nodeId", nodeId);
			requestInfo.params.put("nodeFullVal", nodeFullVal);
			requestInfo.params.put("repaireTitle", repaireTitle);
			// nodeId is empty when no house was loaded or the public-area row was picked, and the
			// request is then sent as COMMONALITY. Any chosen house sends PERSON.
			if (TextUtils.isEmpty(nodeId)||nodeId.equals("")) {
				repairType = "COMMONALITY";
			} else {
				repairType = "PERSON";
			}
			requestInfo.params.put("repairType", repairType);
        }else {
            requestInfo.url = "https://www.property-service.example/interface/personal/add-complain";
            requestInfo.params.put("complainComment",repairContent);
            String type = tv_type.getText().toString();
            // tv_type holds the text of the last picked row. Only the exact text 建议 maps to
            // ADVICE; any other text is sent as COMPLAIN.
            if(type.equals("建议")){
                communicationType = "ADVICE";
			}else {
                communicationType = "COMPLAIN";
            }
            requestInfo.params.put("complainType", communicationType);
        }

		requestInfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		requestInfo.params.put("imgIds", imgIds);
		requestInfo.params.put("communityId", communityId);
		requestInfo.params.put("communityName", commintyName);
		HttpUtil.post(this, MainApplication.httpTools, requestInfo,
				new HttpUtil.RequestSuccess() {
					@Override
					public void onSuccess(String response, Map<String, Object> result) {
						dialog.dismiss();
						Toast.makeText(NewPepairOnlineActivity.this, result.get("msg") + "", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public boolean onFailure(String response,Map<String, Object> result) {
						Toast.makeText(NewPepairOnlineActivity.this, result.get("msg") + "", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						return super.onFailure(response, result);
					}

					@Override
					public void onError() {
						dialog.dismiss();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}
				});
	}

	private void upLoadImg(File file) {
		if(file.exists()){
			// A UUID with its hyphens removed gives a 32-character hex key for each upload.
			final String key = UUID.randomUUID().toString().replace("-","");
			// The suffix is the text after the last dot of the path. For example,
			// /sdcard/DCIM/a.b.jpg splits into /sdcard/DCIM/a, b and jpg, which yields jpg; a path
			// with no dot yields the whole path.
			final String suffix = file.getAbsolutePath().split("\\.")[file.getAbsolutePath().split("\\.").length - 1];
			OssUtil.upload(key, suffix, file.getAbsolutePath(), new OssUtil.CallBack() {

				@Override
				public void onSuccess() {
					// Records key.suffix for the form, then posts message 0 so that counting
					// happens in handleMessage.
					imgIds = imgIds + key + "." + suffix + ",";
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onLoading(long totalSize, long currentSize) {

				}

				@Override
				public void onError() {
					// Message 1 dismisses the progress dialog and shows a retry toast. It does not
					// change picCount.
					handler.sendEmptyMessage(1);
				}
			});
		}

	}

	// 所有图片上传完成后去掉末尾的逗号并提交
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created along with the activity, so messages from the upload
			// callbacks are handled one at a time on that activity's thread, which serialises the
			// picCount updates.
			switch (msg.what) {
				case 0:
					picCount = picCount + 1;
					// The target is selected.size() - 1, the real photo count. With three photos
					// the size is 4; the third success makes picCount 3, trims
					// "k1.jpg,k2.jpg,k3.jpg," to "k1.jpg,k2.jpg,k3.jpg" and submits.
					if (picCount == selected.size()-1) {
						imgIds = imgIds.substring(0, imgIds.length() - 1);
						submit();
					}
					break;
				case 1:
					if(dialog!=null){
						dialog.dismiss();
					}
					Toast.makeText(NewPepairOnlineActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Shared by the house row and the complaint-type row. The chooses list backs both, holding
	 * whichever mode's rows were loaded.
	 */
	private void showChooseDialog() {
		dialog_choose_house = new Dialog(NewPepairOnlineActivity.this, R.style.MyDialogStyle);
		dialog_choose_house.setContentView(R.layout.dialog_choose_house);
		dialog_choose_house.setCanceledOnTouchOutside(true);
		//业主选择报修地址
		ListView lv_choose_house = (ListView) dialog_choose_house.findViewById(R.id.lv_choose_house);
		lv_choose_house.setAdapter(new ChooseHouseAdapter(chooses,this));
		lv_choose_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(flag.equals("repair")){
					water_table_tv.setText(chooses.get(position));
					// The last row is the public area. Clearing nodeId, nodeFullVal and
					// repaireTitle makes submit send COMMONALITY. Other rows index communityHouses
					// directly, which relies on chooses having been built in the same order.
					if (position == chooses.size()-1) {
						nodeId = "";
						nodeFullVal = "";
						repaireTitle = "";
					} else {
						nodeId = communityHouses.get(position).getNodeId();
						nodeFullVal = communityHouses.get(position).getNodeFullVal();
						repaireTitle = communityHouses.get(position).getCommunityName()+communityHouses.get(position).getNodeFullVal();
					}
				}else{
					tv_type.setText(chooses.get(position));
				}
				dialog_choose_house.cancel();
			}
		});
		dialog_choose_house.show();
	}

}
