/*
 * Drives the personal-center screen. It loads the current customer's profile from the server on
 * every resume, shows the name, head image, points and the owner-only renter entry, and sends row
 * taps to other activities. A new head image starts in a bottom popup and goes through a camera or
 * gallery activity result. The chosen file is then scaled, uploaded through OssUtil under a random
 * key, and the resulting name is posted to the profile service. The fetched user field is shared
 * by the click handler and the display code. The progress dialog field is shared by the upload
 * callbacks and the profile-update callbacks.
 */
package com.midalor.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.User;
import com.midalor.entity.UserResponse;
import com.midalor.util.HttpUtil;
import com.midalor.util.ImageUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.OssUtil;
import com.midalor.view.CircleImageView;
import com.midalor.view.CustomProgress;
import com.midalor.view.NormalDialog;
import com.midalor.view.SelectPicPopupWindow;
import com.midalor.view.UpadteNickNameDialog;
import com.solnerix.app.AboutUSActivity;
import com.solnerix.app.MainActivity;
import com.solnerix.app.MyCouponActivity;
import com.solnerix.app.MyOrderListActivity;
import com.solnerix.app.MyPlaceManagerActivity;
import com.solnerix.app.PersonalMessageActivity;
import com.solnerix.app.R;
import com.solnerix.app.RegisterToSinaActivity;
import com.solnerix.app.RenterManagerActivity;
import com.solnerix.app.SafeCenteActivity;
import com.solnerix.app.SelfIndulgencePayActivity;
import com.solnerix.business.util.GsonUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterMianFragment extends Fragment implements View.OnClickListener{
	private CircleImageView personalCenterPic;
	private TextView peraonalNameTV,tv_intrgration;
	private RelativeLayout editPersonalDateRL,orderManagerRL,messageCenterRL,myAddressRL,myBagRL,myCollectRL,
	rl_renter_manage,rl_my_coupon,rl_rxf,safeCenter,aboutUsRL;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (CODE_GALLERY_REQUEST) from
	 * a camera capture (CODE_CAMERA_REQUEST).
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_COPY_REQUEST = 0xa2;
	/**
	 * Fixed name of the camera output file in the external storage root. The capture intent writes
	 * to it and the camera result branch reads it back, so both must use this one name, and each
	 * capture overwrites the last.
	 */
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	private static final int TO_ABOUT_US_REQUESTCODE=1000;
	private SelectPicPopupWindow menuWindow; // 自定义的弹出框类
	/**
	 * Set when an upload succeeds and read later in the profile-update callback to redisplay and
	 * cache the image. For example, key abc and suffix jpg give /static/uploadImg/abc.jpg.
	 */
	private String headImgUrl;  //上传后头像的相对路径
	private BitmapTools bitmapTools;
	private CustomProgress dialog;
	/**
	 * Last profile fetched by getUserInfo. It stays null until the first successful response,
	 * which is why the rl_rxf branch checks it.
	 */
	private User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center_main,
				container, false);
		personalCenterPic = (CircleImageView) view.findViewById(R.id.personalCenterPic);
		personalCenterPic.setOnClickListener(this);
		peraonalNameTV = (TextView) view.findViewById(R.id.peraonalNameTV);
		peraonalNameTV.setOnClickListener(this);
		editPersonalDateRL = (RelativeLayout) view.findViewById(R.id.edit_personal_data_layout);
		orderManagerRL = (RelativeLayout) view.findViewById(R.id.orderManagerRL);
		rl_renter_manage=(RelativeLayout) view.findViewById(R.id.rl_renter_manage);
		rl_my_coupon=(RelativeLayout) view.findViewById(R.id.rl_my_coupon);
		rl_rxf=(RelativeLayout) view.findViewById(R.id.rl_rxf);
		messageCenterRL = (RelativeLayout) view.findViewById(R.id.messageCenterRL);
		myAddressRL = (RelativeLayout) view.findViewById(R.id.myAddressRL);
		aboutUsRL = (RelativeLayout) view.findViewById(R.id.aboutUsRL);
		safeCenter = (RelativeLayout) view.findViewById(R.id.safe_center);
		tv_intrgration = (TextView) view.findViewById(R.id.tv_intrgration);
		// Listeners are registered only after every view field above has been looked up, since
		// initListener dereferences them.
		initListener();
		return view;
	}
	private void initListener() {
		editPersonalDateRL.setOnClickListener(this);
		myAddressRL.setOnClickListener(this);
		messageCenterRL.setOnClickListener(this);
		rl_renter_manage.setOnClickListener(this);
		rl_my_coupon.setOnClickListener(this);
		rl_rxf.setOnClickListener(this);
		safeCenter.setOnClickListener(this);
		aboutUsRL.setOnClickListener(this);
		orderManagerRL.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.personalCenterPic:
			showLoadHeadImgWay();
			break;
		case R.id.peraonalNameTV:
			showNickNameDialog();
			break;
		case R.id.myAddressRL :
			Intent intent=new Intent(getActivity(),MyPlaceManagerActivity.class);
			startActivityForResult(intent,0);
			break;
		case R.id.rl_renter_manage :
			//跳转到租客管理
			Intent intent1=new Intent(getActivity(),RenterManagerActivity.class);
			startActivity(intent1);
			break;
		case R.id.messageCenterRL :
			Intent intent2=new Intent(getActivity(),PersonalMessageActivity.class);
			getActivity().startActivity(intent2);
			break;
		case R.id.orderManagerRL :
			Intent intent3=new Intent(getActivity(),MyOrderListActivity.class);
			getActivity().startActivity(intent3);
			break;
		case R.id.rl_my_coupon ://我的优惠券
			Intent intent_5=new Intent(getActivity(),MyCouponActivity.class);
			startActivity(intent_5);
			break;
		case R.id.rl_rxf ://我的睿性付
			// A tap that arrives before the first profile response does nothing.
			if (user == null) {
				break;
			}
			// A customer in state NOT_REAL_NAME is asked to verify their identity first. Any other
			// state opens SelfIndulgencePayActivity directly.
			if (user.getCusState().equals("NOT_REAL_NAME")) {
				showDialog("开通睿性付需要实名认证，是否立即认证？");
			}else{
				Intent intent_6=new Intent(getActivity(),SelfIndulgencePayActivity.class);
				startActivity(intent_6);
			}
			
			break;
		case R.id.safe_center ://安全中心
			Intent intent_safe=new Intent(getActivity(),SafeCenteActivity.class);
			getActivity().startActivity(intent_safe);
			break;
			
		case R.id.aboutUsRL :
			Intent intent4=new Intent(getActivity(),AboutUSActivity.class);
			// Started from the host activity rather than the fragment, so the result for
			// MainActivity.LOGINOUT_REQUESTCODE is delivered to the activity's onActivityResult,
			// not this fragment's.
			getActivity().startActivityForResult(intent4,MainActivity.LOGINOUT_REQUESTCODE);
			break;
		default:
			break;
		}
	}
	/**
	 * Confirm dismisses the dialog and opens RegisterToSinaActivity. Cancel only dismisses it.
	 */
	private void showDialog(String message) {
		NormalDialog.Builder builder = new NormalDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setSUREBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent_5=new Intent(getActivity(),RegisterToSinaActivity.class);
				startActivity(intent_5);
			}
		});
		builder.setCHACELBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so profile changes made in screens opened from here show when
		// the user returns.
		getUserInfo();
	}
	private void showUserMessage(){
		// Must run only after user is set. It is called from the getUserInfo success callback.
		peraonalNameTV.setText(user.getCusLogName());
		rl_renter_manage.setVisibility(user.isProprietorState()?View.VISIBLE:View.GONE);
		peraonalNameTV.setText(user.getCusLogName());
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		// The stored head image is a relative path appended to the image host. default_icon is
		// passed as the placeholder.
		bitmapTools.display(personalCenterPic,"http://images.app.example"+user.getCusHeadImg(), R.drawable.default_icon);
		// Shows usable points with a fixed label; for example, 120 renders as 积分：120.
		tv_intrgration.setText("积分："+user.getCusCreditsUsable());
	}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 109 refreshes the profile on an OK result. The switch below has no case for
		// it, so this is its only effect.
		if(requestCode==109){
			if(resultCode==getActivity().RESULT_OK){
				getUserInfo();
			}
		}
		// A cancelled pick or capture has no OK result, so nothing is uploaded.
		if(resultCode==getActivity().RESULT_OK){
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				// The gallery returns a content URI. It is resolved to a file path and scaled
				// before upload.
				Uri selectedImage = data.getData();
				String path =ImageUtil.getRealPathFromURI(selectedImage, getActivity());
				File file=ImageUtil.scal(path);
				modifyHead(file);
				break;
			case CODE_CAMERA_REQUEST:
				// The photo is read from the file that EXTRA_OUTPUT named when capture started.
				File temp = new File(Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);
				modifyHead(ImageUtil.scal(temp.getAbsolutePath()));
				break;
			default:
				break;
			}
		}
		
	}

	

	private void modifyHead(File file) {
		// If the file is missing the flow ends here, before any progress dialog is shown.
		if (!file.exists()) { 
			return;
		}else{
			dialog=CustomProgress.show(getActivity(), "",true,null);
			// A fresh random key for each upload gives each head image its own stored name, with
			// the dashes removed.
			final String key = UUID.randomUUID().toString().replace("-", "");
			// Takes the text after the last dot in the full path; for example,
			// /sdcard/temp_head_image.jpg gives jpg.
			final String suffix = file.getAbsolutePath().split("\\.")[file.getAbsolutePath().split("\\.").length-1];
			OssUtil.upload(key, suffix, file.getAbsolutePath(), new OssUtil.CallBack() {

				@Override
				public void onSuccess() {
					if(dialog!=null){
						dialog.dismiss();
					}
					// The server is sent only key.suffix, while the display and cached user use
					// this prefixed path. The field holds it until the profile-update response
					// arrives.
					headImgUrl="/static/uploadImg/"+key+"."+suffix;
					getModifyState(key+"."+suffix);
				}

				@Override
				public void onError() {
					if(dialog!=null){
						dialog.dismiss();
					}
				}

				@Override
				public void onLoading(long totalSize, long currentSize) {
					
				}
			});
		}
	}

	
	// 修改个人资料的方法

	private void getModifyState(String HeadImgUrl) {
		// Posts the cusId and the new image name. If the response's result flag is true, the shown
		// image and the cached user's head path are updated; otherwise the server's msg is
		// toasted.
		Map<String, String> map = new HashMap<String, String>();
		String userId=MainApplication.getInstance().getUser_2().getCusId();
		map.put("cusId", userId);
		map.put("cusHeadImg", HeadImgUrl);
		OkHttpClientManager.postAsyn(getActivity(), "https://www.app.example/interface/auth/edit-current-cus", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				 Log.i("我的头像-------", response);
		        try {
					JSONObject obj = new JSONObject(response);
					if (obj.getBoolean("result")) {
						MainApplication.getInstance().getBitmapTools().display(personalCenterPic, "http://images.app.example"+headImgUrl);
						// Updating the application-wide user lets code that reads getUser_2 see
						// the new head path without a refetch.
						MainApplication.getInstance().getUser_2().setCusHeadImg(headImgUrl);
						Toast.makeText(getActivity(), "修改头像成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only printed; no toast is shown and the image stays
					// unchanged.
					e.printStackTrace();
				}

			}
		}, map);
		

	}
	
	/**
	 * Fetches the current customer by the stored cusId. On success it replaces both the user field
	 * and the application user, then redraws. Without a cusId no request is sent and the screen
	 * keeps its last values. The error and finish callbacks do nothing.
	 */
	private void getUserInfo() {
		
		RequestInfo info = new RequestInfo();
		info.url = "https://www.app.example/interface/auth/current-cus";
		String cusId = MainApplication.getInstance().getUser_2().getCusId();
		if(TextUtils.isEmpty(cusId)){
			return;
		}
		info.params.put("cusId",cusId);
		HttpUtil.post(getActivity(), MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {

			@Override
			public void onSuccess(String response, Map<String, Object> result) {
				UserResponse userResponse = GsonUtil.getInstance().fromJson(response, UserResponse.class);
				user = userResponse.getCus();
				// The login flag is set on the parsed user before it replaces the shared
				// application user.
				user.setLogin(true);
				MainApplication.getInstance().setUser(user);
				showUserMessage();
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onError() {

			}
		});

	}

		//修改个人昵称
		private void showNickNameDialog() {
			UpadteNickNameDialog.Builder builder = new UpadteNickNameDialog.Builder(getActivity(),peraonalNameTV);
			builder.create().show();
		}
		

		// 加载图片（头像）的方式
		 private void showLoadHeadImgWay() {
			 menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
			 // Anchored to the host activity's R.id.main view, so this works only inside an
			 // activity whose layout has that id.
			 menuWindow.showAtLocation((View) getActivity().findViewById(R.id.main),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
			// 为弹出窗口实现监听类
			 private View.OnClickListener itemsOnClick = new View.OnClickListener() {

				 public void onClick(View v) {
					 switch (v.getId()) {
					 case R.id.btn_take_photo:

						 /* 选择从相机获取相片 */
						 choseHeadImageFromCameraCapture();
						 // The popup is closed only after the capture intent has been started.
						 menuWindow.dismiss();
						 break;
					 case R.id.btn_pick_photo:

						 /* 选择从图库获取相片 */
						 selectPicFromLocal();
						 menuWindow.dismiss();
						 break;
					 default:
						 break;
					 }
				 }
		 };
				 //用于从相机获取图片
				 private void choseHeadImageFromCameraCapture() {
					 // Only checks the CAMERA permission for package "com.solnerix.app". When it is
					 // not granted, a toast is shown and nothing is launched.
					 int permission_flag=getActivity().getPackageManager().checkPermission(Manifest.permission.CAMERA,
							 "com.solnerix.app");
					 if (permission_flag== PackageManager.PERMISSION_GRANTED) {
						 Intent intentFromCapture = new Intent(
								 android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						 // 存储照片文件
						 intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								 Uri.fromFile(new File(Environment
										 .getExternalStorageDirectory(),
										 IMAGE_FILE_NAME)));

						 // Started through the fragment, so the result comes back to this
						 // fragment's onActivityResult under CODE_CAMERA_REQUEST.
						 startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
					 }else {
						 Toast.makeText(getActivity(), "相机不可用", Toast.LENGTH_SHORT).show();
					 }

				 }
				 /**
				  * 从本地相册选取图片作为头像
				  */
				 public void selectPicFromLocal() {
					 Intent intent;
					 // Below KitKat, a generic GET_CONTENT for images is used. From KitKat on,
					 // ACTION_PICK on external media is used. Either result comes back under
					 // CODE_GALLERY_REQUEST.
					 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						 intent = new Intent(Intent.ACTION_GET_CONTENT);
						 intent.setType("image/*");
					 } else {
						 intent = new Intent(Intent.ACTION_PICK,
								 MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					 }
					 startActivityForResult(intent, CODE_GALLERY_REQUEST);
				 } 
}
