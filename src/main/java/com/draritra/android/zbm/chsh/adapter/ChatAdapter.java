/*
 * Shows a chat conversation as a list of ChatMessage entries, picking one of two row layouts for
 * each message by its sign. getItemViewType maps sign 0 to type 0 and any other sign to type 1.
 * onCreateViewHolder inflates the client layout for type 0 and the Dr layout otherwise, and
 * onBindViewHolder writes the message content into whichever holder it gets. Both holder kinds are
 * marked not recyclable.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.ChatMessage;

import java.util.List;

/**
 *
 * 聊天消息列表
 *
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater mLayoutInflater;
        /**
         * Held by reference. Every count, type and bind reads it directly, so new messages appear
         * once the adapter is notified.
         */
        private List<ChatMessage> chatmessage;
        private Context mContext;

        public ChatAdapter(Context context, List<ChatMessage> chatmessage) {
                this.chatmessage = chatmessage;
                mContext = context;
                mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
                return chatmessage.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                        final int position) {
                // The holder's class, set by onCreateViewHolder from the view type, decides which
                // TextView gets the content.
                if (holder instanceof ClientViewHolder) {
                        ClientViewHolder dataholder = (ClientViewHolder) holder;
                        dataholder.tv_chat_from.setText(chatmessage.get(position)
                                        .getContent());
                } else if (holder instanceof DrViewHolder) {
                        DrViewHolder dataholder = (DrViewHolder) holder;
                        dataholder.tv_chat_to.setText(chatmessage.get(position)
                                        .getContent());
                }
        }

        @Override
        public int getItemViewType(int position) {
                // Sign 0 gives type 0, the client row. A sign of 1, or any other non-zero value,
                // gives type 1, the Dr row.
                return chatmessage.get(position).getSign() == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                        int viewType) {
                RecyclerView.ViewHolder holder = null;
                // Any view type other than 0 gets the Dr layout.
                if (viewType == 0) {
                        View view = mLayoutInflater.inflate(
                                        R.layout.listitem_chat_client, parent, false);
                        holder = new ClientViewHolder(view);
                } else {
                        View view = mLayoutInflater.inflate(
                                        R.layout.listitem_chat_dr, parent, false);
                        holder = new DrViewHolder(view);
                }
                return holder;
        }

        class ClientViewHolder extends RecyclerView.ViewHolder {
                TextView tv_chat_from;

                /**
                 * Not recyclable, so each message row keeps its own inflated view.
                 */
                public ClientViewHolder(View itemView) {
                        super(itemView);
                        setIsRecyclable(false);
                        tv_chat_from = (TextView) itemView
                                        .findViewById(R.id.tv_message_client);

                }
        }

        class DrViewHolder extends RecyclerView.ViewHolder {
                TextView tv_chat_to;

                public DrViewHolder(View itemView) {
                        super(itemView);
                        setIsRecyclable(false);
                        tv_chat_to = (TextView) itemView
                                        .findViewById(R.id.tv_message_dr);
                }
        }
}
