/*
 * Runs the message thread for one complaint, where text, voice clips and images are sent as
 * entries of a complaint flow and the thread is loaded page by page from the server. Text goes
 * straight to addComplain, while images and recorded audio are first uploaded to object storage
 * under a random key, and the resulting file name is then posted as IMAGE or VOICE content. After
 * each successful post, and whenever a ChatEvent arrives on the event bus, page is reset to 1 and
 * the newest page is reloaded; pulling down fetches the next page and puts it in front. The list
 * field is shared by the adapter, the loaders and item clicks, and confirmChatType tags each item
 * with a view type before it reaches the adapter. The event bus subscription lasts from onStart to
 * onStop, and media playback is paused, resumed and released along with the activity.
 */
package com.solnerix.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.adapter.ChatListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.ChatListResponse;
import com.midalor.entity.ChatListResponse.ItemChat;
import com.midalor.entity.User;
import com.midalor.eventbean.ChatEvent;
import com.midalor.mylibrary.BaseActivity;
import com.midalor.util.ChooseImageUtil;
import com.midalor.util.ImageUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.OssUtil;
import com.midalor.util.ToastUtil;
import com.solnerix.library.voice.AudioRecordButton;
import com.solnerix.library.voice.MediaManager;
import com.midalor.view.SelectPicPopupWindow;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

public class ChatActivityNew extends BaseActivity implements View.OnClickListener, AudioRecordButton.AudioFinishRecorderListener,
        TextWatcher, AdapterView.OnItemClickListener {

    private View viewanim;
    private PullToRefreshListView lv_chat;
    /**
     * Messages in display order. A first-page load replaces it outright and a load-more grows it
     * at the front, so the adapter is handed it again after every change.
     */
    private List<ItemChat> list = new LinkedList<>();
    private ChatListViewAdapter adapter;
    /**
     * Counts taps on the switch button: an even count means keyboard input, an odd count means
     * voice recording.
     */
    private int flag = 0;
    private ImageView switchInputButton;
    private ImageView moreButton;
    private TextView sendBtn;
    private EditText inputEditText;
    private AudioRecordButton voiceButton;
    private ListView listView;
    /**
     * complainId is empty for a new complaint and is filled from the first successful post, after
     * which every message and list request targets that complaint.
     */
    private String communityId, complainId, textMessageContent, complainOrder;
    /**
     * Page 1 is the page loaded first and after each send; totalPage is taken from the server on
     * every first-page load.
     */
    private int page = 1;
    private int totalPage;
    private boolean isNewChat;
    private RelativeLayout rl_input;

    @Override
    protected int setContent() {

        return R.layout.activity_chat_new;
    }

    @Override
    protected String setTitleStr() {
        // The complaint order number from the intent doubles as the screen title, and an absent
        // one gives an empty title.
        complainOrder = getIntent().getStringExtra("complainOrder");
        return TextUtils.isEmpty(complainOrder) ? "" : complainOrder;

    }

    @Override
    protected void getContent(View view) {
        initView();
    }

    private void initData() {

        communityId = getIntent().getStringExtra("communityId");
        complainId = getIntent().getStringExtra("complainId");
        isNewChat = getIntent().getBooleanExtra("newChat", false);
        // Without a complainId there is nothing to load yet, so the thread starts empty until the
        // first message creates the complaint.
        if (!TextUtils.isEmpty(complainId)) {
            getComplainList(false, null);
        }
    }

    private void initView() {
        switchInputButton = (ImageView) findViewById(R.id.chat_switch_input_button);
        switchInputButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.chat_more_button);
        moreButton.setOnClickListener(this);

        sendBtn = (TextView) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);

        voiceButton = (AudioRecordButton) findViewById(R.id.chat_voice_button);
        voiceButton.setAudioFinishRecorderListener(this);

        rl_input = (RelativeLayout) findViewById(R.id.rl_input);
        inputEditText = (EditText) findViewById(R.id.chat_input_edit_text);
        inputEditText.addTextChangedListener(this);

        lv_chat = (PullToRefreshListView) findViewById(R.id.lv_chat);
        listView = lv_chat.getRefreshableView();
        adapter = new ChatListViewAdapter(this, list);
        lv_chat.setAdapter(adapter);
        lv_chat.setOnItemClickListener(this);
        lv_chat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the check, so the request asks for the next page; reaching
                // totalPage turns pulling off, e.g. with totalPage 3 the second pull loads page 3
                // and disables the gesture.
                page++;
                if (page <= totalPage) {
                    getComplainList(true, refreshView);
                    if (page == totalPage) {
                        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // initData runs last so the adapter and listView exist before any response can arrive.
        initData();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    /**
     * The type selects the content: TEXT reads the input box, and VOICE and IMAGE use the uploaded
     * file name, with voiceTime sent only for VOICE.
     */
    private void addComplain(final String type, final String filename, final int voiceTime) {
        String content = "";
        Map<String, String> map = new HashMap<String, String>();
        switch (type) {
            case "TEXT":
                content = inputEditText.getText().toString().trim();
                break;
            case "VOICE":
                content = filename;
                map.put("voiceTime", "" + voiceTime);
                break;
            case "IMAGE":
                content = filename;
                break;
        }
        map.put("content", content);
        //cusId 客户编码     communityId 小区编码     contentType 报事类型       content 内容
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        map.put("cusId", cusId);
        map.put("communityId", communityId);
        map.put("contentType", type);
        // complainId is left out on the first message so the server creates a complaint and
        // returns its id in the response.
        if (!TextUtils.isEmpty(complainId)) {
            map.put("complainId", complainId);
        }
        OkHttpClientManager.postAsyn(ChatActivityNew.this, "https://api.homeservice.example/interface/personal/add-complain-flow", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.show("连接服务器失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("result")) {
                        // Only the id from the first response is kept; later posts reuse it.
                        if (TextUtils.isEmpty(complainId))
                            complainId = object.getString("complainId");
                        // Reloads from page 1 so the sent message appears, then clears the input
                        // and swaps the send button back for the more button.
                        page = 1;
                        getComplainList(false, null);
                        inputEditText.setText(null);
                        moreButton.setVisibility(View.VISIBLE);
                        sendBtn.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }


    private void uploadFile(File file, final int voiceTime) {
        // A missing file is skipped without any message or upload.
        if (file.exists()) {
            // The storage key is a UUID with its hyphens removed.
            final String key = UUID.randomUUID().toString().replace("-", "");
            // The suffix is the text after the last dot of the full path, e.g. ".../rec_01.mp3"
            // gives "mp3"; a path with no dot gives the whole path.
            final String suffix = file.getAbsolutePath().split("\\.")[file.getAbsolutePath().split("\\.").length - 1];
            OssUtil.upload(key, suffix, file.getAbsolutePath(), new OssUtil.CallBack() {

                @Override
                public void onLoading(long totalSize, long currentSize) {

                }

                @Override
                public void onSuccess() {
                    String filename = key + "." + suffix;
                    String type;
                    // Only an "mp3" or "MP3" suffix is treated as voice; any other uploaded file
                    // is posted as an image.
                    if (TextUtils.equals("mp3", suffix) || TextUtils.equals("MP3", suffix))
                        type = "VOICE";
                    else
                        type = "IMAGE";
                    addComplain(type, filename, voiceTime);
                }

                @Override
                public void onError() {
                    ToastUtil.show("上传失败，请重试");
                }
            });
        }
    }

    private void getComplainList(final boolean isLoadMore, final PullToRefreshBase<ListView> refreshView) {
        Map<String, String> map = new HashMap<>();
        map.put("complainId", complainId);
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("page", "" + page);
        map.put("newChat", "" + isNewChat);
        OkHttpClientManager.postAsyn(ChatActivityNew.this, "https://api.homeservice.example/interface/personal/complain-flow-list", new OkHttpClientManager.ResultCallback<ChatListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed load-more undoes the page increment and re-enables pulling from the
                // start, so the same page can be retried.
                if (isLoadMore) {
                    page--;
                    if (refreshView != null) {
                        refreshView.onRefreshComplete();
                        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onResponse(ChatListResponse response) {

                if (response.isResult()) {
                    if (!isLoadMore) {
                        list.clear();
                        list = response.getData();
                        totalPage = response.getTotalPage();
                        // confirmChatType also reverses this page, and selecting the last index
                        // then scrolls to the end of the reversed list.
                        confirmChatType(list, isLoadMore);
                        adapter.setList(list);
                        listView.setSelection(list.size() - 1);
                        // With a single page there is nothing further to pull, so the gesture is
                        // turned off.
                        if (totalPage <= 1) {
                            lv_chat.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            lv_chat.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        if (refreshView != null)
                            refreshView.onRefreshComplete();
                    } else {
                        // A load-more page is not reversed; inserting each item at index 0
                        // reverses it instead, so items a, b, c end up as c, b, a ahead of the
                        // existing ones.
                        List<ItemChat> listCache = new LinkedList<>();
                        listCache = response.getData();
                        confirmChatType(listCache, isLoadMore);
                        for (ItemChat itemChat : listCache) {
                            list.add(0, itemChat);
                        }
                        adapter.setList(list);
                        // Assumes 20 items per page: with page 2 and 40 items loaded, the position
                        // is 40 - (20 + 1) = 19, the last item of the newly added block, which
                        // keeps the view near where the user was.
                        int position = list.size() - ((page - 1) * 20 + 1);
                        listView.setSelection(position);
                        if (refreshView != null)
                            refreshView.onRefreshComplete();
                    }
                }
            }
        }, map);
    }

    /**
     * An item counts as the user's own when its chat person name equals the user's login name; own
     * items get 0 for text, 1 for image and 2 for voice, others get 4 for image and 3 for anything
     * else. An own item with any other content type keeps its existing view type.
     */
    private void confirmChatType(List<ItemChat> list, boolean isLoadMore) {
        User user = MainApplication.getInstance().getUser_2();
        for (ItemChat itemChat : list) {
            if (itemChat.getChatPersonName().equals(user.getCusLogName())) {
                switch (itemChat.getContentType()) {
                    case "TEXT":
                        itemChat.setViewType(0);
                        break;
                    case "IMAGE":
                        itemChat.setViewType(1);
                        break;
                    case "VOICE":
                        itemChat.setViewType(2);
                        break;
                }
            } else if (itemChat.getContentType().equals("IMAGE")) {
                itemChat.setViewType(4);
            } else {
                itemChat.setViewType(3);
            }
        }

        // Only first-page loads are reversed here, because getComplainList reverses load-more
        // pages by prepending them.
        if (!isLoadMore)
            Collections.reverse(list);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle: paused here, resumed in onResume and released
        // in onDestroy.
        MediaManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_switch_input_button: {
                // The parity of flag chooses the mode, showing the keyboard in text mode and
                // hiding it when the voice button appears.
                flag++;
                switchInputButton.setImageResource((flag % 2 == 0) ? R.drawable.voice_icon : R.drawable.keyboard_icon);
                rl_input.setVisibility((flag % 2 == 0) ? View.VISIBLE : View.GONE);
                voiceButton.setVisibility((flag % 2 == 0) ? View.GONE : View.VISIBLE);
                if (flag % 2 == 0) {
                    CommonUtil.showSoftInput(this, inputEditText);
                } else {
                    CommonUtil.hideSoftInput(this, inputEditText);
                }
            }
            break;
            case R.id.btn_send: {
                // The filename is null and the voice time -1 because TEXT content is read from the
                // input box.
                addComplain("TEXT", null, -1);
            }
            break;
            case R.id.chat_more_button: {
                showLoadImgWay();
            }
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("result----", "onTextChanged");
        // The send button replaces the more button only while the input holds text, so a picture
        // can be attached only while the input is empty.
        if (s.length() != 0) {
            moreButton.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private SelectPicPopupWindow menuWindow;

    private void showLoadImgWay() {
        // A new popup is built on every tap and kept in the field so the item handler can dismiss
        // it.
        menuWindow = new SelectPicPopupWindow(ChatActivityNew.this, itemsOnClick);
        menuWindow.showAtLocation((View) ChatActivityNew.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        CommonUtil.hideSoftInput(ChatActivityNew.this, inputEditText);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // Both choices start an activity whose result comes back to onActivityResult
                    // with the matching request code.
                    ChooseImageUtil.choseHeadImageFromCameraCapture(ChatActivityNew.this);
                    menuWindow.dismiss();
                    break;
                case R.id.btn_pick_photo:
                    ChooseImageUtil.selectPicFromLocal(ChatActivityNew.this);
                    menuWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChooseImageUtil.CODE_GALLERY_REQUEST:

                    Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
                    // The gallery URI is resolved to a file path and scaled before upload, with -1
                    // as the voice time because the file is an image.
                    String path = ImageUtil.getRealPathFromURI(selectedImage,
                            this);
                    File file = ImageUtil.scal(path);
                    uploadFile(file, -1);

                    break;
                case ChooseImageUtil.CODE_CAMERA_REQUEST:
                    // The camera result is read from a fixed file in external storage rather than
                    // from the returned intent.
                    File temp = new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg");
                    uploadFile(temp, -1);
                    break;
            }
        }
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        // The recording length is rounded to whole seconds, e.g. 3.6 seconds is sent as 4.
        uploadFile(new File(filePath), Math.round(seconds));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 skips the pull-to-refresh header row at position 0.
        ItemChat itemChat = list.get(position - 1);
        if (itemChat.getContentType().equals("IMAGE")) {
            // Stored content is a path that is appended to the image host to form a full address,
            // for both images and voice clips.
            PhotoModel photoModel = new PhotoModel("http://images.homeservice.example" + itemChat.getContent());
            ArrayList<PhotoModel> list = new ArrayList<>();
            list.add(photoModel);
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", list);
            CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
        } else if (itemChat.getContentType().equals("VOICE")) {
            seeVoiceDetail(view, "http://images.homeservice.example" + itemChat.getContent());
        }
    }

    private void seeVoiceDetail(View view, String path) {
        // Any row that was animating is reset to its idle background, so only the tapped row shows
        // the playing animation.
        if (viewanim != null) {
            viewanim.setBackgroundResource(R.drawable.adj);
            viewanim = null;
        }
        viewanim = view.findViewById(R.id.id_recorder_anim);
        viewanim.setBackgroundResource(R.drawable.play);
        AnimationDrawable animationDrawable = (AnimationDrawable) viewanim.getBackground();
        animationDrawable.start();
        // On completion, the row held in viewanim at that moment goes back to its idle background.
        MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                viewanim.setBackgroundResource(R.drawable.adj);
            }
        });
    }

    // 功能描述：接收响应函数处理消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        // A chat event reloads from page 1, as a successful send does.
        page = 1;
        getComplainList(false, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is registered only while started, so events sent while it is stopped do not
        // trigger a reload.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
