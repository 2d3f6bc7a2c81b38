/*
 * Shows a chat screen: a vertical list of ChatMessage items, a text box with a send button, and a
 * swipe-down that loads older messages. onCreateView inflates the layout and sends touches on the
 * root to a GestureDetector; onViewCreated seeds two sample messages, binds the widgets, sends the
 * list's touches to the same detector and builds the adapter over the list. Sending appends the
 * typed text to the end of chatMessage. Pulling down starts a ChatJob whose result arrives on
 * chatHandler and is inserted at the head. Both paths change the list given to the adapter in
 * initrecycler and then call notifyDataSetChanged.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.ChatAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.ChatJob;
import com.draritra.android.zbm.chsh.refresh.ChatMessage;
import com.draritra.android.zbm.chsh.refresh.GestureBack;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 与用户聊天
 */
public class ChatFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button btn_send;
    private ImageView img_back_btn,img_getpic_btn,img_voice_btn;
    private EditText et_message;
    private ChatAdapter chatAdapter;
    private ChatMessage message;
    /**
     * Created in onViewCreated and handed to the adapter in initrecycler. Sent text goes to the
     * end and history entries go to index 0.
     */
    private List<ChatMessage> chatMessage;
    private GestureDetector gDetector;//添加手势返回
    /**
     * Holds a job only between onRefresh starting it and resetChatJob closing it. Each pull-down
     * assigns a new job here.
     */
    ChatJob chatjob = null;//历史消息接口
//主界面
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        fitHeader(rootView);

        /**
         * 添加手势返回
         */
        gDetector = new GestureDetector(getActivity(), new GestureBack(getActivity(),getContext()));
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The root consumes a touch only when the detector reports that it handled it.
                return gDetector.onTouchEvent(event);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must exist before initrecycler builds the adapter over it, a few lines below.
        chatMessage = new ArrayList<>();
        //模拟聊天数据
        chatMessage.add(new ChatMessage(0,"你好，医生1"));
        chatMessage.add(new ChatMessage(1,"你好，用户2"));

        /**
         * 初始化各种控件
         */
        mSwipeRefreshLayout =  view.findViewById(R.id.swipe_refresh_widget);
        mRecyclerView =  view.findViewById(R.id.relist);
        btn_send= view.findViewById(R.id.btn_send);
        img_back_btn= view.findViewById(R.id.backBtn);
        img_getpic_btn=view.findViewById(R.id.imgbtn_getpic);
        img_voice_btn=view.findViewById(R.id.imgbtn_voice);
        et_message=view.findViewById(R.id.et_message);

        /**
         * 给列表添加手势返回
         */
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return gDetector.onTouchEvent(event);
            }

        });

        /**
         * 下拉加载历史消息
         */
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Runs after the views are found and the list is created, because it uses both
        // mRecyclerView and chatMessage.
        initrecycler();
        /**
         * 返回按钮监听
         */
        img_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        /**
         * 图片按钮监听（暂无操作）
         */
        img_getpic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        /**
         * 语音按钮监听（暂无操作）
         */
        img_voice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        /**
         * 发送文字按钮监听
         */
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any history job still held is closed and dropped before the new message is
                // added.
                resetChatJob();
                // The text is not checked, so an empty box adds an empty message.
                String input_message=et_message.getText().toString();
                chatMessage.add(new ChatMessage(1,input_message));
                et_message.setText("");
                //刷新列表，位置在底部
                chatAdapter.notifyDataSetChanged();
                // The target is the list size taken after the add, which is the list's end.
                mRecyclerView.smoothScrollToPosition(chatMessage.size());
            }
        });
    }

    /**
     * 关闭查历史消息的Job
     */
    public void resetChatJob() {
        // Does nothing when no job is held. Nulling the field makes a second call do nothing too.
        if (chatjob != null) {
            chatjob.closeJob();
            chatjob = null;
        }
    }

    /**
     * 初始化聊天页
     */
    private void initrecycler() {
        chatAdapter = new ChatAdapter(getContext(), chatMessage);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(chatAdapter);
        // Vertical and not reversed, so index 0 is at the top; this is why history inserted at 0
        // appears above older content.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //刷新列表，位置在底部
        mRecyclerView.smoothScrollToPosition(chatMessage.size());
    }

    /**
     * 下拉刷新消息
     */
    @Override
    public void onRefresh() {
        //Job发起查询历史消息
        chatjob = new ChatJob(getActivity(), chatHandler);
        chatjob.startJob();
        // The spinner is hidden as soon as the job starts, not when its result arrives.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /*
      异步处理历史消息接口的返回
       */
    private Handler chatHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();

            // Codes other than the five checked here are ignored without any feedback.
            if (msg.what == Constants.NET_REQUEST_CODE_OK) {
                // The response text under DATA is parsed into a map, and the message list is read
                // from its XXLIST key.
                Map<String, Object> jsonMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                /*
                * 获取xxLIST里面的所有消息，显示在界面上
                * */
                List<Map<String, Object>> xxLIST = (List<Map<String, Object>>) jsonMap.get("XXLIST");
                for (int i = 0; i < xxLIST.size(); i++) {
                    Map<String, Object> xxMap = xxLIST.get(i);
                    String FIELD1="这是历史消息"+xxMap.get("FIELD1");
                    /*
                    * 历史消息添加到chatMessage头部
                    * */
                    chatMessage.add(0,new ChatMessage(i,FIELD1));
                    chatAdapter.notifyDataSetChanged();
                    // A toast with the raw entry map is shown once for each history entry.
                    QHToast.show(getActivity(), xxMap.toString(), 2, 2000);


                }
            } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
                // The server's ERRORMSG text is handed to the shared error display.
                QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
            } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
}
