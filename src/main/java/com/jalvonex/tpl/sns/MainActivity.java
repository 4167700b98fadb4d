/*
 * Runs the card-swiping screen for browsing other users. initContent wires a RecyclerView with
 * CardLayoutManager and an ItemTouchHelper driven by CardItemTouchHelperCallback, both working
 * over the shared users list. It then registers a broadcast receiver, optionally checks for an
 * update and starts loading. loadUsers fetches a page by offset and drops unsuitable users, and
 * filterLocalMatches checks the rest one at a time before appending them. A right swipe likes the
 * user and, on a mutual like, sends a greeting and shows the match dialog. offset, loading and
 * noMore keep paging to one request at a time.
 */
package com.jalvonex.tpl.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.news.NewsDialogConfig;
import com.jalvonex.news.user.about.AboutPage;
import com.jalvonex.news.user.feedback.FeedbackPage;
import com.jalvonex.tpl.core.CoreFacade;
import com.jalvonex.tpl.core.ListenerAdapter;
import com.jalvonex.tpl.sns.biz.SnsBiz;
import com.jalvonex.tpl.sns.biz.SnsCache;
import com.jalvonex.tpl.sns.common.ui.base.act.MBaseActivity;
import com.jalvonex.tpl.sns.common.ui.dia.MatchSuccessDialog;
import com.jalvonex.tpl.sns.common.ui.dia.TipDialog;
import com.jalvonex.tpl.sns.common.util.StringSorter;
import com.jalvonex.tpl.sns.component.GenderChangeDailog;
import com.jalvonex.tpl.sns.component.YesOrNoExitDailog;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.demo.mobim.ui.ChatActivity;
import com.mob.demo.mobim.ui.ConversationListActivity;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.sns.components.view.CardConfig;
import com.mob.sns.components.view.CardItemTouchHelperCallback;
import com.mob.sns.components.view.CardLayoutManager;
import com.mob.sns.components.view.MobRaderView;
import com.mob.sns.components.view.OnRecyclerItemClickListener;
import com.mob.sns.components.view.OnSwipeListener;
import com.mob.ums.OperationCallback;
import com.mob.ums.UMSSDK;
import com.mob.ums.User;
import com.mob.ums.datatype.Gender;

import java.util.ArrayList;

/**
 * 主界面：其他用户的卡片，右滑喜欢、左滑略过，互相喜欢时弹出匹配成功
 */
public class MainActivity extends MBaseActivity implements View.OnClickListener, OnSwipeListener<User> {
    /**
     * The number of rows asked for per query. A page shorter than this means the server has no
     * more rows.
     */
    private static final int PAGE_SIZE = 20;
    private static final String ACTION_DO_THE_PEOPLE = "com.jalvonex.tpl.sns.dothepeople";
    private static final String ACTION_LOGIN_OUT = "com.jalvonex.tpl.sns.loginout";

    private RecyclerView cardsView;
    private MobRaderView raderView;
    private TextView emptyText;
    private FriendListAdapter adapter;
    private CardItemTouchHelperCallback<User> swipeCallback;
    /**
     * The same list object is handed to the adapter and to the swipe callback, so it is cleared
     * and refilled in place, never replaced.
     */
    private final ArrayList<User> users = new ArrayList<User>();
    /**
     * Counts rows received from the server, not cards shown. For example, a page of 20 where 5 are
     * filtered out moves offset by 20 and adds 15 cards.
     */
    private int offset;
    /**
     * True from the query until filterLocalMatches finishes or the query fails, so a second
     * loadUsers call in between returns at once.
     */
    private boolean loading;
    private boolean noMore;
    /**
     * Holds the GenderChangeDailog filter value, starting at FITERALL. matchesFilter reads it for
     * each loaded user.
     */
    private int filter = GenderChangeDailog.FITERALL;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A logout broadcast closes the screen. The other registered action swipes the top
            // card through the same callback a finger swipe uses.
            if (ACTION_LOGIN_OUT.equals(intent.getAction())) {
                finish();
            } else if (intent.getIntExtra("doit", 0) == 1) {
                swipeCallback.toRight(cardsView);
            } else {
                swipeCallback.toLeft(cardsView);
            }
        }
    };

    /**
     * 启动主界面
     *
     * @param checkUpdate 是否检查应用更新
     */
    public static void startWithUpdateCheck(Context context, boolean checkUpdate) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("checkUpdate", checkUpdate);
        // NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.act_main);
        cardsView = (RecyclerView) findViewById(R.id.rvCards);
        raderView = (MobRaderView) findViewById(R.id.raderView);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        findViewById(R.id.tvMine).setOnClickListener(this);
        findViewById(R.id.tvChat).setOnClickListener(this);
        findViewById(R.id.tvFeedback).setOnClickListener(this);
        findViewById(R.id.tvAbout).setOnClickListener(this);
        findViewById(R.id.tvFilter).setOnClickListener(this);

        adapter = new FriendListAdapter(this);
        adapter.setUsers(users);
        // The callback gets the adapter, the users list and this activity as its OnSwipeListener,
        // so swipes arrive in onSwiping, onSwiped and onSwipedClear.
        swipeCallback = new CardItemTouchHelperCallback<User>(adapter, users, this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        cardsView.setLayoutManager(new CardLayoutManager(cardsView, touchHelper));
        cardsView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(cardsView);
        cardsView.addOnItemTouchListener(new OnRecyclerItemClickListener(cardsView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only the top card, at layout position 0, opens a profile, and that card is
                // users.get(0).
                if (vh.getLayoutPosition() == 0) {
                    UserInfoActivity.start(MainActivity.this, users.get(0).tabulate(), false);
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter(ACTION_DO_THE_PEOPLE);
        intentFilter.addAction(ACTION_LOGIN_OUT);
        // From API 33 the receiver is registered as not exported, so other apps cannot send it
        // these actions.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        if (getIntent().getBooleanExtra("checkUpdate", false)) {
            CoreFacade.checkUpdate(this, new ListenerAdapter() {});
        }
        loadUsers();
    }

    @Override
    protected View createNetworkView() {
        return null;
    }

    /**
     * 加载下一页用户，略过自己、已喜欢或略过的用户、没有头像昵称年龄的用户以及性别筛选之外的用户
     */
    private void loadUsers() {
        // Allows one load at a time, and none once the server has run out of rows.
        if (loading || noMore) {
            return;
        }
        loading = true;
        raderView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        SnsBiz.queryUsers(offset, PAGE_SIZE, new OperationCallback<ArrayList<User>>() {
            @Override
            public void onSuccess(ArrayList<User> page) {
                // offset grows by the raw page size before filtering, so the next query starts
                // after every row already received.
                offset += page.size();
                // A full page of 20 may still be followed by more rows, so only a shorter page,
                // such as 13, marks the end. A last page of exactly 20 costs one more, empty
                // query.
                noMore = page.size() < PAGE_SIZE;
                final ArrayList<User> candidates = new ArrayList<User>();
                for (User user : page) {
                    // Drops the user's own account, users lacking a card's avatar, nickname or
                    // age, and users outside the gender filter, before the per-user match check.
                    if (!user.id.get().equals(UMSSDK.getLoginUserId()) && hasCard(user) && matchesFilter(user)) {
                        candidates.add(user);
                    }
                }
                filterLocalMatches(candidates, 0);
            }

            @Override
            public void onFailed(Throwable t) {
                // Clearing loading lets a later call retry from the same offset, since offset and
                // noMore are unchanged.
                loading = false;
                showLoaded();
            }
        });
    }

    /** A card shows the user's avatar, nickname and age. */
    private static boolean hasCard(User user) {
        return largestAvatar(user) != null && !TextUtils.isEmpty(user.nickname.get()) && user.age.get() != null;
    }

    private boolean matchesFilter(User user) {
        if (filter == GenderChangeDailog.FITERALL) {
            return true;
        }
        // FITERBOY wants male, and any other value besides FITERALL wants female. The user's
        // gender is compared with == against the INSTANCE object.
        Gender wanted = filter == GenderChangeDailog.FITERBOY ? Gender.Male.INSTANCE : Gender.Female.INSTANCE;
        return user.gender.get() == wanted;
    }

    /**
     * Checks candidates one at a time, and each hasLocalMatch answer starts the next check. A
     * known user is removed and the same index is checked again, because the list shifted down.
     * For [A, B, C] with B known, index 1 finds B and removes it, index 1 is then C, and index 2
     * ends the walk with [A, C].
     */
    private void filterLocalMatches(final ArrayList<User> candidates, final int index) {
        if (index >= candidates.size()) {
            loading = false;
            users.addAll(candidates);
            adapter.notifyDataSetChanged();
            // If the stack is still empty and rows remain, the next page loads at once. loading
            // was cleared just before, so the guard lets that call through.
            if (users.isEmpty() && !noMore) {
                loadUsers();
            } else {
                showLoaded();
            }
            return;
        }
        SnsBiz.hasLocalMatch(candidates.get(index).id.get(), new OperationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean known) {
                if (known) {
                    candidates.remove(index);
                    filterLocalMatches(candidates, index);
                } else {
                    filterLocalMatches(candidates, index + 1);
                }
            }
        });
    }

    private void showLoaded() {
        // Shows the radar while the stack is empty and more rows may come, and the empty text once
        // it is empty with none left. Neither shows while cards remain.
        raderView.setVisibility(users.isEmpty() && !noMore ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(users.isEmpty() && noMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
        FriendListAdapter.FriendViewHolder holder = (FriendListAdapter.FriendViewHolder) viewHolder;
        // The swipe ratio becomes the opacity of the marker on the swiping side, and the other
        // marker is hidden.
        holder.likeView.setAlpha(direction == CardConfig.SWIPING_RIGHT ? ratio : 0);
        holder.dislikeView.setAlpha(direction == CardConfig.SWIPING_LEFT ? ratio : 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, final User user, int direction) {
        FriendListAdapter.FriendViewHolder holder = (FriendListAdapter.FriendViewHolder) viewHolder;
        // Both markers are reset once the card has left.
        holder.likeView.setAlpha(0f);
        holder.dislikeView.setAlpha(0f);
        if (direction == CardConfig.SWIPED_RIGHT) {
            SnsBiz.likeUser(user.id.get(), new OperationCallback<ArrayList<String>>() {
                @Override
                public void onSuccess(ArrayList<String> result) {
                    // A result containing compareok means the like was mutual, which starts the
                    // match flow.
                    if (result.contains("compareok")) {
                        onMatched(user);
                    }
                }
            });
        } else {
            // A left swipe clears match intents for that user, and the result is not used.
            SnsBiz.clearMatchIntents(user.id.get(), new OperationCallback<Void>());
        }
    }

    @Override
    public void onSwipedClear() {
        // loadUsers may return at once through its guard, so showLoaded then sets the radar and
        // the empty text from the current state either way.
        loadUsers();
        showLoaded();
    }

    /**
     * 互相喜欢：向对方发送打招呼消息，并显示匹配成功
     */
    private void onMatched(final User user) {
        // Sends the fixed >>sayhi text to the matched user. Its success and error are ignored, and
        // the match dialog shows regardless.
        MobIM.getChatManager().sendMessage(MobIM.getChatManager().createTextMessage(user.id.get(), ">>sayhi", 2),
                new MobIMCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
        // The logged-in user's cached profile supplies one avatar, and largestAvatar returns null
        // when that profile is missing.
        User me = SnsCache.loadUser();
        final MatchSuccessDialog dialog = new MatchSuccessDialog(this);
        dialog.setContent(largestAvatar(me), largestAvatar(user), user.nickname.get());
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
                // Every button closes the dialog, but only the positive one opens a chat with the
                // matched user.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ChatActivity.start(MainActivity.this, user.id.get(), user.nickname.get());
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns null for a null user or an empty avatar array. Otherwise it returns the last string
     * after StringSorter's ordering.
     */
    private static String largestAvatar(User user) {
        if (user == null || user.avatar.isNull() || user.avatar.get().length == 0) {
            return null;
        }
        String[] avatars = StringSorter.sortStrings(user.avatar.get());
        return avatars[avatars.length - 1];
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvMine) {
            UserInfoActivity.start(this, SnsCache.loadUser().tabulate(), true);
        } else if (id == R.id.tvChat) {
            startActivity(new Intent(this, ConversationListActivity.class));
        } else if (id == R.id.tvFeedback) {
            // The feedback page gets the NewsDialogConfig theme, whose table maps it to
            // FeedbackPageAdapter, along with the cached user.
            FeedbackPage page = new FeedbackPage(new NewsDialogConfig());
            page.setUser(SnsCache.loadUser());
            page.show(this, null);
        } else if (id == R.id.tvAbout) {
            new AboutPage(new NewsDialogConfig()).show(this, null);
        } else if (id == R.id.tvFilter) {
            GenderChangeDailog dialog = new GenderChangeDailog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Re-picking the current filter does nothing. A new one empties the stack,
                    // resets offset and noMore, and reloads from the first row.
                    if (which != -1 && which != filter) {
                        filter = which;
                        users.clear();
                        adapter.notifyDataSetChanged();
                        offset = 0;
                        noMore = false;
                        loadUsers();
                    }
                }
            });
            dialog.setSelect(filter);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any request shows the report-sent tip, because the request code is not
        // checked.
        if (resultCode == RESULT_OK) {
            showReportTip(this);
        }
    }

    /** Tells the user that the report (InformActivity's result) was sent. */
    public static void showReportTip(Activity activity) {
        TipDialog tip = new TipDialog(activity);
        tip.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tip.setTipBtn(activity.getString(R.string.inform_success_tip), activity.getString(R.string.inform_success), activity.getString(R.string.i_know));
        tip.show();
    }

    @Override
    public void onBackPressed() {
        new YesOrNoExitDailog(this, getString(R.string.exit_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != -1) {
                    finish();
                }
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initContent.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
