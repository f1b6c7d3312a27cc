/*
 * Shows a chat thread as a list driven by a Firebase query, with FirebaseRecyclerAdapter supplying
 * the Message for each position. Each row inflates one layout that holds both a sent block and a
 * received block. onBindViewHolder shows one block and hides the other, based on whether the
 * message type is 11. Timestamps are parsed from ISO text and shown again as day-month-year with
 * hours and minutes. Binding a received message that is still unread calls back into ChatActivity
 * to mark it read.
 */
package com.jalnoria.eber.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.ChatActivity;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.models.datamodels.Message;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.zaincar.partner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.MessageViewHolder> {

    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat displayDateFormat;
    private ChatActivity chatActivity;
    private DataManager dateFormatHelper;


    public ChatAdapter(ChatActivity chatActivity, FirebaseRecyclerOptions<Message> options) {
        super(options);
        // The 'Z' in the pattern is matched as literal text, not as a zone. Setting the UTC zone
        // on the next line is therefore what makes the parsed instant UTC.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // No zone is set here, so formatting uses the device's default time zone. A stamp stored
        // in UTC is shown in local time.
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);
        dateFormatHelper = DataManager.getInstance();
        this.chatActivity = chatActivity;
    }

    @Override
    protected void onBindViewHolder(@NonNull final MessageViewHolder holder, int position, @NonNull Message model) {
        // type 11: message sent by this user
        if (model.getType() == 11) {


            // Rows are recycled, so both blocks' visibility is set on every bind. Otherwise a
            // block left visible by an earlier message could stay on screen.
            holder.sentLayout.setVisibility(View.VISIBLE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.sentMessage.setText(model.getMessage());
            try {

                Date date = isoDateFormat.parse(model.getTime());
                holder.sentTime.setText(displayDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                // If the time text cannot be parsed, it is cleared so the row does not keep the
                // time from a recycled message.
                holder.sentTime.setText("");
            }

            // The read label appears only on sent messages. It is cleared when a message is unread
            // so a reused row does not keep it.
            if (model.isIs_read()) {
                holder.readStatus.setText(R.string.text_read);
            } else {
                holder.readStatus.setText("");
            }
        } else {

            // Any type other than 11 is drawn as a received message.
            holder.sentLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.VISIBLE);
            holder.receiveMessage.setText(model.getMessage());
            try {
                // Received times are parsed with the shared DataManager format instead of
                // isoDateFormat, then shown with the same display pattern.
                Date date = dateFormatHelper.utcDateTimeFormat.parse(model.getTime());
                holder.receiveTime.setText(displayDateFormat.format(date));

            } catch (ParseException e) {

                e.printStackTrace();
                holder.receiveTime.setText("");
            }


            // This runs while binding, so it fires each time an unread received row is bound,
            // including rebinds after scrolling. It stops once the model's is_read is true.
            if (!model.isIs_read()) {
                chatActivity.markAsRead(model.getId());
            }
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message, viewGroup, false));
    }

    protected class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout sentLayout, receiveLayout;
        TextView receiveMessage, sentMessage, receiveTime, sentTime, readStatus;

        public MessageViewHolder(@NonNull View view) {
            super(view);
            receiveMessage = view.findViewById(R.id.tvReceiveMessage);
            sentMessage = view.findViewById(R.id.tvSentMessage);
            readStatus = view.findViewById(R.id.tvRead);
            receiveTime = view.findViewById(R.id.tvReceiveTime);
            sentTime = view.findViewById(R.id.tvSentTime);
            receiveLayout = view.findViewById(R.id.llReceive);
            sentLayout = view.findViewById(R.id.llSent);
        }
    }

}
