/*
 * Hosts the chat list screen. It sets up the toolbar with an up arrow and a title. On first
 * creation it places a retained ChatListFragment into fl_MainFrame and builds a ChatListPresenter
 * for it. Back and up both go through returnToMain, which either returns to an existing
 * MainActivity or starts one before finishing. A static instance reference is set in onCreate and
 * cleared in onDestroy, so other code can ask through isActive whether this screen exists.
 */
package com.quadaren.hotmale.chat_list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.utils.FragmentTransactions;

/**
 * Hosts the chat list fragment.
 */
public class ChatListActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance; only isActive reads it, as a presence flag.
     */
    private static ChatListActivity instance = null;

    @Bind(R.id.toolbar_ChatListActivity)
    protected Toolbar mToolbar;
    @Bind(R.id.simpleToolbarTitle)
    protected TextView tv_ChatsToolbarTitle;

    /**
     * True after onCreate has stored an activity, until an onDestroy sets the reference back to
     * null.
     */
    public static boolean isActive() {
        return instance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlist);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

        instance = this;

        // Views must be bound before mToolbar is installed as the action bar, or a null toolbar
        // would be passed.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            tv_ChatsToolbarTitle.setText(getString(R.string.chats));
        }

        // A recreated screen keeps the fragment that the fragment manager restores, with the
        // presenter it retained (after a process restore, getPresenter builds one).
        if (savedInstanceState != null) {
            return;
        }

        /**
         * Add fragment to the activity
         */
        ChatListFragment chatListFragment = ChatListFragment.newInstance();
        // Retaining keeps this fragment object across configuration changes instead of recreating
        // it.
        chatListFragment.setRetainInstance(true);
        FragmentTransactions.replaceFragment(getSupportFragmentManager(), chatListFragment, R.id.fl_MainFrame);

        /**
         * Create the ChatList presenter
         */
        new ChatListPresenter(chatListFragment);
    }

    /**
     * When MainActivity already exists, the plain back action returns to it. Otherwise
     * MainActivity is started with CLEAR_TOP, SINGLE_TOP and REORDER_TO_FRONT, so a copy already
     * in the task is brought forward rather than stacked, and this screen is then finished through
     * super.onBackPressed.
     */
    public void returnToMain() {

        if (MainActivity.isInstantiated()) {

            super.onBackPressed();
            // The exit animation pair is applied right after leaving, so it plays for this
            // transition.
            overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);


        } else {

            Intent intent = new Intent(ChatListActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);

            super.onBackPressed();

        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Returning true tells the framework the up navigation was handled here.
        returnToMain();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back and up take the same route.
        returnToMain();
    }

    @Override
    protected void onResume()
    {
        // set the current activity on the application level
        MainApplication.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
