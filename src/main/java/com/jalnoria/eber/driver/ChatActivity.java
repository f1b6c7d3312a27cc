/*
 * Shows a live chat thread for the current trip, kept in Firebase Realtime Database under a child
 * named by the session's trip id. onCreate must call initFirebase before setupRecyclerView,
 * because the recycler query is built from the chatReference and chatId that initFirebase sets.
 * sendMessage pushes typed messages under that same child, and the FirebaseUI-backed ChatAdapter
 * displays them while it is listening: onResume starts the listening and onPause stops it. The
 * send button is enabled only while the trimmed input is non-empty.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalnoria.eber.driver.adapter.ChatAdapter;
import com.jalnoria.eber.driver.models.datamodels.Message;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zaincar.partner.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private RecyclerView recyclerView;
    private DatabaseReference chatReference;
    /**
     * initFirebase replaces this with the session's trip id before setupRecyclerView or
     * sendMessage reads it, so both the query and the writes use the trip's node.
     */
    private String chatId = "Demo";
    private ChatAdapter adapter;
    private Button sendButton;
    private EditText messageInput;
    /**
     * Built in initFirebase and used by sendMessage to stamp each outgoing message with the
     * current time.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
    }

    @Override
    public void onGpsStateChanged(boolean isEnable) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppUtils.showToast("Google Connection Failed", ChatActivity.this);
    }

    /**
     * Handle Activity Animation on Back pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend:
                sendMessage();
                break;
        }
    }

    private void setupRecyclerView() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom of the screen when the
        // list is shorter than the view.
        layoutManager.setStackFromEnd(true);

        // Each child snapshot under the trip's node is turned into a Message through Firebase's
        // bean mapping.
        SnapshotParser<Message> parser = new SnapshotParser<Message>() {
            @Override
            public Message parseSnapshot(DataSnapshot snapshot) {
                return snapshot.getValue(Message.class);
            }
        };

        DatabaseReference messagesRef = chatReference.child(chatId);

        FirebaseRecyclerOptions.Builder<Message> options = new FirebaseRecyclerOptions.Builder<Message>();
        options.setQuery(messagesRef, parser);
        FirebaseRecyclerOptions<Message> message = options.build();

        adapter = new ChatAdapter(ChatActivity.this, message);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int itemsCount = adapter.getItemCount();
                // itemsCount now holds the index of the last item; for example, 6 items give index
                // 5.
                itemsCount--;
                int lastPosition = layoutManager
                        .findLastCompletelyVisibleItemPosition();
                // Follow new messages only when the list was already showing its end
                if (lastPosition == RecyclerView.NO_POSITION || (positionStart >= itemsCount
                        && lastPosition == positionStart - 1)) {
                    // Example: 5 items were shown with index 4 fully visible, and one arrives at
                    // position 5, so itemsCount is 5 and lastPosition is 4, which equals
                    // positionStart - 1. The list scrolls to 5.
                    recyclerView.scrollToPosition(positionStart);
                } else {
                    // Example: 10 items with index 3 as the last fully visible one scrolls to
                    // index 9, the last item.
                    recyclerView.scrollToPosition(itemsCount);
                }
            }
        });
        // The layout manager is attached before the adapter so the first data load is laid out
        // with stack-from-end.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initFirebase() {
        // The 'Z' is a literal character rather than a zone pattern, so the formatter's time zone
        // must be UTC for the suffix to be correct.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        chatReference = FirebaseDatabase.getInstance().getReference();
        chatId = session.getTripId();
    }

    private void sendMessage() {

        // If there is no reference or no message id, nothing is written and the typed text stays in
        // the box.
        if (chatReference != null) {
            // push() generates a unique, time-ordered key on the client, so the id is available
            // before anything is written and becomes both the node key and the message's own id.
            String messageId = chatReference.child(
                    chatId).push()
                    .getKey();

            if (!TextUtils.isEmpty(messageId)) {

                Message message = new Message(messageId,
                        messageInput.getText().toString()
                                .trim(), dateFormat
                        .format(new Date()), 11, false);
                AppLogger.log(ChatActivity.class.getSimpleName(), message + "");
                // Writing at chatId/messageId adds a child under the queried node, which makes the
                // adapter insert a row and the observer above scroll the list.
                chatReference.child(chatId).child(messageId).setValue(message);
                // Clearing the box fires onTextChanged with empty text, which disables and dims
                // the send button again.
                messageInput.setText("");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initToolbar();
        setToolbarTitle(
                getResources().getString(R.string.text_chat_to_user) + " " + CurrentTrip.getInstance()
                        .getUserFirstName() + " " + CurrentTrip.getInstance().getUserLastName());
        initFirebase();
        recyclerView = (RecyclerView) findViewById(R.id.rcvChat);
        sendButton = (Button) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // The input starts empty, so sending is blocked until onTextChanged sees non-blank text.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5f);
        messageInput = (EditText) findViewById(R.id.messageEditText);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Trimming makes whitespace-only input count as empty, so spaces alone cannot
                // enable sending.
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1.0f);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This call needs recyclerView to be found and initFirebase to have run, both of which
        // happen above.
        setupRecyclerView();
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // Stops the database listener so the adapter gets no updates while the screen is
            // paused.
            adapter.stopListening();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // onResume also runs right after onCreate, so this is where listening starts the first
            // time.
            adapter.startListening();
        }
    }

    @Override
    public void onProviderApproved() {

    }

    @Override
    public void onProviderDeclined() {

    }

    public void markAsRead(String userId) {
        // setValue creates the path if it is absent, so is_read is written under whatever key is
        // passed, inside the trip's node.
        chatReference.child(chatId).child(userId).child("is_read").setValue(true);
    }
}
