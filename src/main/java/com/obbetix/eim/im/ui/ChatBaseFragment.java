/*
 * Shows one instant-messaging conversation in a scrolling list and sends text, image, video and
 * voice messages into it, leaving gift handling, row decoration, click handling and extra message
 * elements to subclasses. Arguments read in onCreate pick the conversation, then onCreateView
 * builds the views and the adapter before it wires listeners, because those listeners use the
 * refresh layout, input menu, list and adapter. The shared messages list is the adapter's data:
 * history pages are put at its front, while sent and incoming messages go at its end. Async SDK
 * callbacks update the list and refresh rows by finding the message's position in that list.
 */
package com.obbetix.eim.im.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.obbetix.eim.R;
import com.obbetix.eim.im.media.AudioPlayer;
import com.obbetix.eim.im.ui.view.ChatRowView;
import com.obbetix.eim.im.ui.view.CustomMessageBubble;
import com.obbetix.eim.im.ui.view.FileMessageBubble;
import com.obbetix.eim.im.ui.view.ImageMessageBubble;
import com.obbetix.eim.im.ui.view.MZChatInputMenu;
import com.obbetix.eim.im.ui.view.MZVoiceRecorderView;
import com.obbetix.eim.im.ui.view.TextMessageRow;
import com.obbetix.eim.im.ui.view.VideoMessageRow;
import com.obbetix.eim.im.ui.view.VoiceMessageRow;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.photopicker.util.GridSpacingDecoration;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.DeviceUtil;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.mzlibs.util.ImageUtils;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.MyRecyclerView;
import com.obbetix.mzlibs.view.ListDialogBuilder;
import com.obbetix.photopicker.PhotoPickerActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMSnapshot;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.log.Logger;

/**
 * 聊天窗口基础类
 */
public abstract class ChatBaseFragment extends BaseFragment implements TIMMessageListener {
    protected static final String TAG = ChatBaseFragment.class.getSimpleName();

    /**
     * Conversation kind read from the arguments: 2 opens a group conversation, any other value
     * opens a one-to-one conversation, and 1 also hides the gift menu.
     */
    protected int chatType = 2;
    protected String conversationId = null;

    protected BaseRecyclerAdapter<TIMMessage> adapter;
    protected RecyclerView recyclerView;

    protected MZChatInputMenu inputMenu;
    protected MZVoiceRecorderView voiceRecorder;

    /**
     * Obtained once in initViews; when it is null, loadMessages only ends the refresh and
     * onNewMessages matches against an empty peer.
     */
    protected TIMConversation conversation;
    /**
     * Same list object the adapter displays, so every change here needs a notify call on the
     * adapter before it shows; index 0 is the oldest loaded message.
     */
    protected List<TIMMessage> messages = new ArrayList<TIMMessage>();
    private LinearLayoutManager layoutManager;

    private int messageOffset = 0;
    /**
     * 每次请求拉取消息的数量
     */
    private int pageSize = 20;

    private PtrClassicFrameLayout refreshLayout;

    /**
     * 不文明用语过滤正则表达式
     */
    protected String dirtyWordPattern;

    /**
     * Permissions checked by requestRecordPermission and requested together under request code 1.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated before initViews and initListeners because both look up child
        // views from rootView.
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so these values are set before initViews uses them to
        // get the conversation.
        conversationId = getArguments().getString("im_conversation_Id");
        chatType = getArguments().getInt("im_chatType", 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data sends nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Code 2 matches the photo picker started from the input menu; each selected path
            // becomes its own image message, sent in selection order.
            case 2:
                ArrayList<String> photos = data.getStringArrayListExtra("extra_selected_photo_paths");
                for (String photo : photos) {
                    sendImageMessage(photo);
                }
                break;
            // Code 3 matches the video recorder, whose result extras carry the file paths, sizes
            // and duration.
            case 3:
                sendVideoMessage(data);
                break;
            default:
        }
    }

    private void initViews() {
        refreshLayout = findView(R.id.chat_rl_root);
        voiceRecorder = findView(R.id.chat_vrv_recorder);
        inputMenu = findView(R.id.chat_chat_input_menu);

        if (chatType == 1) {
            Logger.d("initViews# p2p chat disable gift");
            inputMenu.setGiftMenuEnable(false);
        }

        // A chatType of 2 asks for a group conversation and every other value asks for a
        // one-to-one conversation with the same id.
        conversation = TIMManager.getInstance().getConversation(chatType == 2 ? TIMConversationType.Group : TIMConversationType.C2C, conversationId);
        Logger.d("initViews# obtain conversion :%s", conversation);

        initRecyclerView();
    }

    /**
     * 聊天消息界面
     */
    public void initRecyclerView() {
        recyclerView = findView(R.id.chat_rv_content);
        //设置LayoutManager
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        //初始话数据
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(getContext(), 5.0F)));

        recyclerView.setScrollContainer(true);

        // Starts the first async page fetch into the shared list before the adapter below is
        // created, so the fetched rows appear once the callback notifies that adapter.
        loadMessages(true);

        /**
         * 初始化适配器
         */
        adapter = new BaseRecyclerAdapter<TIMMessage>(getContext(), messages, 0) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, TIMMessage item, int position) {
                // A message without elements leaves the recycled row as it was, since neither the
                // row nor bindChatRow can read it.
                if (item.getElementCount() <= 0) {
                    return;
                }
                ChatRowView row = (ChatRowView) holder.getRootView();
                row.bind(item, position);
                // The subclass hook runs after the row's own binding, so it can add to or override
                // what row.bind set.
                bindChatRow(row, item);

                row.setChatRowItemClickListener(rowItemClickListener);

            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                RecyclerItemViewHolder viewHolder;
                // Each row class serves a sent type and its received type seven higher, such as 2
                // and 9 for images. Types 4 and 11 have no case of their own and get the text row
                // from the default branch.
                switch (viewType) {
                    case 1:
                    case 8:
                        viewHolder = new RecyclerItemViewHolder(new TextMessageRow(getContext(), viewType, adapter));
                        break;
                    case 2:
                    case 9:
                        viewHolder = new RecyclerItemViewHolder(new ImageMessageBubble(getActivity(), viewType, adapter));
                        break;
                    case 3:
                    case 10:
                        viewHolder = new RecyclerItemViewHolder(new VideoMessageRow(getContext(), viewType, adapter));
                        break;
                    case 5:
                    case 12:
                        viewHolder = new RecyclerItemViewHolder(new VoiceMessageRow(getContext(), viewType, adapter));
                        break;
                    case 6:
                    case 13:
                        viewHolder = new RecyclerItemViewHolder(new FileMessageBubble(getContext(), viewType, adapter));
                        break;
                    case 7:
                    case 14:
                        viewHolder = new RecyclerItemViewHolder(new CustomMessageBubble(getContext(), viewType, adapter));
                        break;
                    default:
                        viewHolder = new RecyclerItemViewHolder(new TextMessageRow(getContext(), viewType, adapter));
                        break;
                }
                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                TIMMessage message = items.get(position);
                // Only the first element decides the row type; any further elements, such as those
                // added by addAttrElement, don't change it.
                TIMElemType elemType = message.getElement(0).getType();
                int viewType = 1;
                switch (elemType) {
                    case Text:
                        viewType = 1;
                        break;
                    case Image:
                        viewType = 2;
                        break;
                    case Location:
                        viewType = 4;
                        break;
                    case Video:
                        viewType = 3;
                        break;
                    case Sound:
                        viewType = 5;
                        break;
                    case Custom:
                        viewType = 7;
                        break;
                    case File:
                        viewType = 6;
                        break;
                    default:
                        break;
                }
                // Received messages are shifted by seven into the 8 to 14 range; a received video,
                // for example, goes from 3 to 10 and gets a VideoMessageRow in createHolder.
                if (!message.isSelf()) {
                    viewType += 7;
                }
                return viewType;
            }
        };

        //设置Adapter
        recyclerView.setAdapter(adapter);

        recyclerView.setScrollContainer(true);
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * 初始化相关的操作监听
     */
    private void initListeners() {
        // Registered here and removed in onDestroy, so onNewMessages is called for incoming
        // messages while the fragment exists.
        TIMManager.getInstance().addMessageListener(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                Log.d(TAG, "加载更多");
                // A pull-down with loaded messages fetches the page older than the first one; with
                // an empty list it does a full reload instead.
                if (messages != null && messages.size() > 0) {
                    loadMessages(false);
                } else {
                    loadMessages(true);
                }
            }
        });

        inputMenuListener = new MZChatInputMenu.InputMenuListener() {
            @Override
            public void onSend(String text) {
                sendTextMessage(text);
            }

            @Override
            public boolean onPressToSpeakTouch(View v, MotionEvent event) {
                // The recorder handles the press-and-hold gesture itself and calls back once
                // recording ends, so its result decides whether a voice message goes out.
                return voiceRecorder.handleTouch(v, event, new MZVoiceRecorderView.VoiceRecordListener() {
                    @Override
                    public void onRecordFinished(String path, long duration) {
                        Log.d(TAG, "onVoiceRecordComplete");
                        sendVoiceMessage(path, duration);
                    }

                    @Override
                    public void onRecordCancelled() {
                        // A cancelled recording only logs and sends nothing.
                        Log.e(TAG, "onVoiceRecordError");
                    }
                });
            }

            @Override
            public void onClick(View view, int index) {
                switch (index) {
                    // Index 1 opens the photo picker and index 2 the video recorder; their request
                    // codes 2 and 3 are the ones onActivityResult handles.
                    case 1:
                        Intent pickerIntent = PhotoPickerActivity.createIntent(getContext(), true, null);
                        startActivityForResult(pickerIntent, 2);
                        break;
                    case 2:
                        Intent videoRecordIntent = new Intent(getContext(), VideoRecordActivity.class);
                        startActivityForResult(videoRecordIntent, 3);
                        break;
                    default:
                }
            }

            @Override
            public void onGiftClick() {
                Logger.d("onGiftClicked# TODO");
                ChatBaseFragment.this.onGiftClick();
            }

            @Override
            public void onMoreClick() {
                // From Android M the permission is asked for at run time; on older versions it can
                // only be checked, and if it is missing the voice menu is turned off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestRecordPermission();
                } else {
                    if (!DeviceUtil.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        ToastUtil.show(getContext(), "没有权限使用录音，请开启录音权限");
                        inputMenu.setVoiceMenuEnable(false);
                    }
                }
            }
        };

        inputMenu.setChatInputMenuListener(inputMenuListener);

        //如果recyclerView高度变小,滚动到最后一项
        ((MyRecyclerView) recyclerView).setOnSizeChanged(new MyRecyclerView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Only a shrink scrolls, for example a height change from 800 to 500, so the
                // newest message stays in view while the list is smaller.
                if (oldh > h) {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount());
                }
            }
        });

        inputMenu.setOnToggleExtendClickListener(new MZChatInputMenu.ToggleExtendClickListener() {
            @Override
            public void onClick() {
                new ListDialogBuilder(getContext())
                        .setItems(new String[]{"图片", "视频"})
                        .setCancelable(true)
                        .setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                // Dialog position 0 (image) and position 1 (video) are passed on
                                // as menu indexes 1 and 2, reusing the same paths as the input
                                // menu.
                                switch (position) {
                                    case 0:
                                        inputMenuListener.onClick(view, 1);
                                        break;
                                    case 1:
                                        inputMenuListener.onClick(view, 2);
                                        break;
                                    default:
                                }
                            }
                        }).build().show();

            }
        });
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops message callbacks into a destroyed fragment, and the shared
        // audio player is stopped so a voice clip doesn't keep playing.
        TIMManager.getInstance().removeMessageListener(this);
        if (AudioPlayer.getInstance(getContext()).isPlaying()) {
            AudioPlayer.getInstance(getContext()).stop();
        }
        super.onDestroy();
    }


    /**
     * 加载更多数据
     */
    protected List<TIMMessage> loadMessages(final boolean reload) {
        // Returns the shared list at once, before the async fetch has filled it, or null when
        // there is no conversation. The anchor for the next page is the first, oldest, entry.
        Logger.d("getMessages# ");
        if (conversation == null) {
            Logger.w("getMessages# conversation null");
            refreshLayout.refreshComplete();
            return null;
        }
        if (reload) {
            // A reload clears the list here so the fetch starts from the newest messages with no
            // anchor.
            messages.clear();
        }
        TIMMessage oldestMessage = null;
        if (messages.size() > 0) {
            oldestMessage = messages.get(0);
        }
        // Asks for up to pageSize messages older than the anchor; a null anchor starts from the
        // newest messages.
        conversation.getMessage(pageSize, oldestMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> messageList) {
                Logger.d("getMessages# onSuccess size: %d", messageList.size());
                refreshLayout.refreshComplete();
                if (messageList.size() > 0) {
                    // The conversation is marked read only when a page with messages arrives.
                    conversation.setReadMessage();
                    if (reload) {
                        messages.clear();
                    }
                    //validate messages
                    for (TIMMessage message : messageList) {
                        // Messages with fewer than two elements are skipped, the same rule
                        // onNewMessages applies to incoming messages.
                        if (message.getElementCount() < 2) {
                            Logger.w("getMessages# ele count < 2");
                            continue;
                        }
                        // Each kept message is inserted at index 0, so the page ends up reversed
                        // in front of the older entries; a page [m1, m2, m3] makes the list start
                        // m3, m2, m1.
                        messages.add(0, message);
                    }
                    adapter.notifyDataSetChanged();
                    // Only a reload jumps to the end; a pull-down keeps the current scroll
                    // position while older rows are added above it.
                    if (reload) {
                        recyclerView.setScrollContainer(true);
                        recyclerView.smoothScrollToPosition(adapter.getItemCount());
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                refreshLayout.refreshComplete();
            }
        });
        return messages;
    }


    /**
     * Assigned in initListeners and used both by the input menu and by the extend dialog, which
     * calls its onClick directly.
     */
    private MZChatInputMenu.InputMenuListener inputMenuListener;

    /**
     * 发送文本消息
     *
     * @param text
     */
    protected void sendTextMessage(String text) {
        // Null or empty text sends nothing; filtering runs before the element is built, so only
        // the filtered text is sent.
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(dirtyWordPattern)) {
                Logger.d("sendTextMessage# filter dirty word: %s", text);
                text = text.replaceAll(dirtyWordPattern, "**");
                Logger.d("sendTextMessage# filter dirty over: %s", text);
            }

            TIMMessage message = new TIMMessage();
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(text);
            //添加文本，可以添加多个对象
            if (message.addElement(textElem) != 0) {
                Log.d(TAG, "addElement failed");
            } else {
                sendMessage(message, false);
            }
        }
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMessage(String path, long duration) {
        Logger.d("sendVoiceMessage#");
        // A missing or empty recording file has length 0 and sends nothing; the whole file is read
        // into memory as the sound element's data.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.length() != 0) {
                byte[] data = new byte[(int) file.length()];
                try {
                    DataInputStream dis = new DataInputStream(new FileInputStream(file));
                    dis.readFully(data);
                    dis.close();
                } catch (IOException e) {
                    // A read error drops the voice message with no notice to the user.
                    return;
                }

                TIMMessage msg = new TIMMessage();
                TIMSoundElem elem = new TIMSoundElem();
                elem.setData(data);
                elem.setDuration(duration);
                if (msg.addElement(elem) != 0) {
                    return;
                }
                sendMessage(msg, false);
            }
        }
    }

    /**
     * 发送视频消息
     */
    private void sendVideoMessage(Intent intent) {
        // The message is built from the recorder's result extras: video duration and type,
        // snapshot type, size and path, and the video file path.
        TIMMessage msg = new TIMMessage();
        //构造一条消息
        try {
            //添加一个文件元素
            TIMVideoElem elem = new TIMVideoElem();

            TIMVideo video = new TIMVideo();
            video.setDuaration(intent.getLongExtra("extra_video_output_dur", 0));
            video.setType(intent.getStringExtra("extra_video_type"));

            TIMSnapshot thumb = new TIMSnapshot();
            thumb.setType(intent.getStringExtra("extra_thumb_type"));
            thumb.setHeight(intent.getIntExtra("extra_thumb_height", 0));
            thumb.setWidth(intent.getIntExtra("extra_thumb_width", 0));
            String thumbPath = intent.getStringExtra("extra_thumb_path");
            String videoOutput = intent.getStringExtra("extra_video_output_path");
            elem.setVideoPath(videoOutput);
            elem.setSnapshot(thumb);
            elem.setVideo(video);
            elem.setSnapshotPath(thumbPath);
            //将元素添加到消息
            int addResult = msg.addElement(elem);
            if (addResult != 0) {
                Log.e(TAG, "add file element error:" + addResult);
                return;
            }

            renameLocalVideo(thumb, video, thumbPath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sendMessage(msg, false);
    }


    /**
     * Only logs the snapshot and video uuids with the given path; it renames no file.
     */
    private void renameLocalVideo(TIMSnapshot info, TIMVideo video, String videoPath) {
        Log.d(TAG, String.format("renameLocalVideoWithRemoteName# %s %s %s", info.getUuid(), video.getUuid(), videoPath));
    }

    /**
     * 发送图片消息
     *
     * @param imagePath
     */
    protected void sendImageMessage(String imagePath) {
        TIMMessage message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        String fileName = FileUtils.getFileName(imagePath);
        // The compressed copy goes into the "photo" cache directory under the source file's name.
        File cacheFile = CacheDirUtils.getCacheDir(getContext().getApplicationContext(), "photo");
        String cacheFilePath = new File(cacheFile.getAbsolutePath(), fileName).getAbsolutePath();
        Logger.d("sendImageMessage# cache file: %s", cacheFilePath);
        if (imagePath.startsWith("file://")) {
            imagePath = imagePath.replace("file://", "");
            cacheFilePath = imagePath;
        } else {
            ImageUtils.compressImage(imagePath, cacheFilePath, 70);
        }
        elem.setPath(cacheFilePath);

        //将元素添加到消息
        if (message.addElement(elem) != 0) {
            Log.d(TAG, "sendImageMessage# addElement failed");
            return;
        }
        sendMessage(message, false);
    }

    /**
     * 发送消息
     *
     * @param message
     */
    protected void sendMessage(final TIMMessage message, boolean resend) {
        Logger.d("sendImMessage# ");
        if (message != null) {
            // The subclass hook runs before the message is appended and sent, so it can still
            // change the message. A resent message has its attributes and its row already.
            if (!resend) {
                addAttrElement(message);
                messages.add(message);
            }
            //发送消息
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    Log.d(TAG, "send message failed. code: " + code + " error Message: " + desc);
                    // On failure the row is redrawn from the message object, so it can show the
                    // new send state; a message no longer in the list is ignored.
                    int position = messages.indexOf(message);
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onSuccess(TIMMessage sentMessage) {//发送消息成功
                    updateSentRow(sentMessage);
                }

                // Looks up the original message object rather than the returned one, since the
                // list holds the object that was added before sending.
                public void updateSentRow(TIMMessage sentMessage) {
                    int position = messages.indexOf(message);
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    }
                }
            });
            // Runs right after the send call, so the new row shows and scrolls into view before
            // the SDK reports success or failure.
            adapter.notifyDataSetChanged();
            recyclerView.setScrollContainer(true);
            recyclerView.smoothScrollToPosition(messages.size());
        }
    }


    /**
     * Called when the gift button is pressed; group chats show it, and chatType 1 hides it.
     */
    protected abstract void onGiftClick();

    /**
     * 绑定数据
     *
     * @param row     消息框的View
     * @param message 数据
     */
    protected abstract void bindChatRow(ChatRowView row, TIMMessage message);


    /**
     * Called when a message bubble is tapped.
     */
    protected abstract void onMessageClick(TIMMessage item);

    /**
     * Shared by every row and set on each bind. A bubble long-click does nothing, and an avatar
     * tap goes to onMessageLongClick.
     */
    private ChatRowView.ChatRowItemClickListener rowItemClickListener = new ChatRowView.ChatRowItemClickListener() {
        @Override
        public void onStatusClick(TIMMessage message) {
            // A status-icon tap passes the same message object back through sendMessage with
            // resend set, which sends it again in its own row.
            sendMessage(message, true);
        }

        @Override
        public void onBubbleClick(TIMMessage message) {
            onMessageClick(message);
        }

        @Override
        public void onBubbleLongClick(TIMMessage message) {
        }

        @Override
        public void onAvatarClick(final TIMMessage message) {
            onMessageLongClick(message);
        }
    };

    /**
     * Called when a row's avatar is tapped.
     */
    protected abstract void onMessageLongClick(TIMMessage message);

    /**
     * Called once for each new outgoing message, before it joins the list and is sent; a resent
     * message skips it.
     */
    protected abstract void addAttrElement(TIMMessage message);


    private void requestRecordPermission() {
        // Starts at PERMISSION_GRANTED, which is 0, and becomes -1 if any listed permission is
        // missing, which triggers one request for all of them.
        int result = 0;
        for (String permission : PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(getContext(), permission) != PermissionChecker.PERMISSION_GRANTED) {
                result = -1;
            }
        }
        if (result != PermissionChecker.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only a denied RECORD_AUDIO turns off the voice menu and shows the notice; other
                // results in the arrays are ignored.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        ToastUtil.show(getContext(), "没有权限使用录音，请开启录音权限");
                        inputMenu.setVoiceMenuEnable(false);
                    }
                }
                break;
            }
        }

    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        // Only the first message of the batch is used, and it is dropped when it has fewer than
        // two elements.
        if (list.get(0).getElementCount() < 2) {
            return false;
        }
        TIMMessage newMessage = list.get(0);

        String peer = "";
        if (conversation != null) {
            peer = conversation.getPeer();
        }
        // The message is added only when its conversation's peer matches this fragment's peer.
        if (newMessage.getConversation().getPeer().equals(peer)) {
            messages.add(newMessage);
            adapter.notifyDataSetChanged();
        }

        // Auto-scroll happens only when the user is near the end. With 30 messages and the last
        // visible position at 25, 30 - 10 = 20 is below 25, so it scrolls; at position 15 it
        // stays. This check also runs when the message belonged to another conversation.
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (messages.size() - 10 < lastVisiblePosition) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            Logger.d("findLastVisibleItemPosition# %d", firstVisibleItem);
            recyclerView.smoothScrollToPosition(messages.size());
        }
        return false;
    }

}
