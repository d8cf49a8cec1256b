/*
 * Shows a team's head image and name and lets the current user either enter its chat or apply to
 * join it. onCreate first asks the remote member list whether the user already belongs to team
 * sid, which picks the visible button. It then loads the team itself, fills the header and only
 * then wires the click listeners. clickApply acts on the team's join mode, and a lifecycle-bound
 * p2pJoined listener opens the chat and closes this screen when a join for the same sid arrives.
 * Load failures either toast the error or show a non-cancelable dialog whose OK button finishes
 * the activity.
 */
package com.drarezo.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ErrorTipBean;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AppUtil;
import com.branoro.utils.OrgUtils;

import app.core.im.sdk.manager.TeamManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GroupJoinActivity extends McBaseActivity implements View.OnClickListener {

    @BindView(com.branoro.connect.R.id.img_group_head)
    public ImageView groupHeadIv;
    @BindView(com.branoro.connect.R.id.tv_group_name)
    public TextView groupNameTv;
    @BindView(com.branoro.connect.R.id.start_to_groupchat)
    public TextView startToGroupchatBtn;
    @BindView(com.branoro.connect.R.id.quit_or_apply)
    public TextView quitOrApplyBtn;
    @BindView(com.branoro.connect.R.id.tv_depart_group_tip)
    public TextView departGroupTip;

    /**
     * Team id read from the sid extra that start writes; the member check, the team load, the
     * apply call and the p2pJoined filter all use it.
     */
    public String sid;
    public String name;
    /**
     * Set only by a successful team load and null until then, which is why clickApply returns
     * early and the buttons get no listeners before it is filled.
     */
    public TeamInfo teamInfo;

    /**
     * Writes sid and name under the same extra keys that onCreate reads back.
     */
    public static void start(Context context,String sid,String name){
        Intent intent = new Intent(context, GroupJoinActivity.class);
        intent.putExtra("sid",sid);
        intent.putExtra("name",name);
        context.startActivity(intent);
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_apply_to_add_group;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_group_join);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra("sid");
        name = getIntent().getStringExtra("name");

        MIMClient.registerListener(getLifecycle(), new TeamListener() {
            @Override
            public void p2pJoined(TeamInfo team, IMMessage imMessage) {
                // Join events for other teams, or with a null team, are ignored. Only a join of
                // the team shown here toasts, opens its chat with the team id as both sid and uid,
                // and finishes this screen.
                if (team == null || !TextUtils.equals(sid, team.getTeam_id())) {
                    return;
                }
                ToastUtils.showShort(getContext(),com.branoro.connect.R.string.mc_join_group_success);
                V5ChatActivity.intent(GroupJoinActivity.this)
                        .sid(team.getTeam_id())
                        .name(team.getName())
                        .uid(team.getTeam_id())
                        .appkey(team.getApp_key()).start();
                finish();
            }
        });
        //检测是否已经是当前群成员
        Observable.fromCallable(() -> {
            // Runs on the io scheduler. The member is fetched remotely, and the result is true
            // only when a member comes back whose account equals the current uid; a null member or
            // another account gives false.
            Member member = TeamManager.getInstance().getMember(sid, MucSdk.uid(),MucSdk.appKey(), DataFetchType.REMOTE);
            return member != null && TextUtils.equals(member.getAccount(), MucSdk.uid());
        }).onErrorResumeNext(new Observable<Boolean>() {
            @Override
            protected void subscribeActual(Observer<? super Boolean> observer) {
                observer.onNext(false);
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(isMember -> {
                    //已经是群成员,则显示进入按钮
                    if (isMember) {
                        // Exactly one of the two buttons becomes visible here, before the team
                        // load starts, so the depart check below can read the apply button's
                        // visibility to know the user is not a member.
                        startToGroupchatBtn.setVisibility(View.VISIBLE);
                    } else {
                        //申请进群按钮
                        quitOrApplyBtn.setVisibility(View.VISIBLE);
                    }
                })
                .observeOn(Schedulers.io())
                .map((o) -> TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL_REMOTE,false))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(teamInfo -> {
                    // The boolean from the membership step is dropped by the map, which loads the
                    // team with LOCAL_REMOTE. This line hides the loading shown when onCreate
                    // subscribed; the error consumer hides it too.
                    hideTipsDialog();
                    this.teamInfo = teamInfo;
                    GlideUtil.loadGroupHead(groupHeadIv, teamInfo);
                    groupNameTv.setText(teamInfo.getName());
                    // For a depart group the apply button is always disabled, but the tip appears
                    // only when the apply button is visible, i.e. for a non-member; a member sees
                    // the enter button and no tip.
                    if (teamInfo.isDepartGroup()) {
                        quitOrApplyBtn.setEnabled(false);
                        if (quitOrApplyBtn.getVisibility() == View.VISIBLE) {
                            departGroupTip.setVisibility(View.VISIBLE);
                        }
                    }
                    GroupMarkHelper.mark(getContext(),teamInfo.getTeam_id(),groupNameTv,null);
                    // Listeners are attached only now, so taps made before the team has loaded do
                    // nothing.
                    startToGroupchatBtn.setOnClickListener(this);
                    quitOrApplyBtn.setOnClickListener(this);
                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        hideTipsDialog();
                        // Error code 19005 gets a blocking dialog that finishes the activity on
                        // OK. Any other code is turned into a toast by ErrorTipBean, and the
                        // screen stays open.
                        if (TextUtils.equals(errorCode,"19005")) {
                            new AlertDialog.Builder(getContext()).setMessage(com.branoro.connect.R.string.p_session_group_dismissed_tip).setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                        finish();
                                    }).show();
                        }else {
                            ToastUtils.showShort(getContext(), ErrorTipBean.getErrorMsg(getContext(),errorCode,errorMessage));
                        }
                    }
                    @Override
                    public void onOtherError(Throwable t) {
                        // Errors that reach onOtherError get the same non-cancelable dialog and
                        // close the screen on OK.
                        super.onOtherError(t);
                        hideTipsDialog();
                        new AlertDialog.Builder(getContext()).setMessage(com.branoro.connect.R.string.p_session_group_dismissed_tip).setCancelable(false)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    finish();
                                }).show();
                    }
                });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.branoro.connect.R.id.start_to_groupchat:
                //群聊天
                jumpToChatActivity();
                break;
            case com.branoro.connect.R.id.quit_or_apply:
                //申请加群
                clickApply();
                break;
        }
    }

    /**
     * Acts on the loaded team's join mode. noVerify and needVerify both send an apply request,
     * rejectAll shows a dialog that finishes the screen, and any other value does nothing.
     */
    public void clickApply() {
        if (this.teamInfo == null) {
            return;
        }
        switch (teamInfo.getJoin_mode()) {
            case "noVerify":
            case "needVerify":
                showLoading(false);
                // Runs on AppUtil.chatPool() and sends the current uid, a display name built by
                // OrgUtils.getShowName from getName and getNameEn, and an empty last argument.
                // doFinally hides the loading on success, on error and on disposal.
                Observable.fromCallable(() -> TeamManager.getInstance().apply(sid, OrgUtils.getShowName(MucSdk.curUserInfo().getName(),MucSdk.curUserInfo().getNameEn()),MucSdk.uid(), ""))
                        .subscribeOn(AppUtil.chatPool())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .doFinally(this::hideTipsDialog)
                        .subscribe((joinCode) -> {
                            //申请加群
                            if (teamInfo == null) {
                                return;
                            }
                            // The waiting-for-approval dialog appears only for needVerify when the
                            // returned code equals the team id. For noVerify nothing is shown
                            // here; the p2pJoined listener from onCreate opens the chat when a
                            // matching join event arrives.
                            if (TextUtils.equals(teamInfo.getJoin_mode(), "needVerify") && TextUtils.equals(teamInfo.getTeam_id(), joinCode)) {
                                new AlertDialog.Builder(getContext()).setMessage(com.branoro.connect.R.string.mc_join_group_wait_checking).setPositiveButton(com.branoro.connect.R.string.tips_i_known, (dialog, which) -> {
                                    finish();
                                }).setCancelable(false).show();
                            }
                        },new ImExceptionConsumer() {
                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                // An apply failure only shows a toast, and the screen stays open.
                                ToastUtils.showShort(getContext(),ErrorTipBean.getErrorMsg(getContext(),errorCode,errorMessage));
                            }
                        });
                break;
            case "rejectAll":
                new AlertDialog.Builder(getContext()).setMessage(com.branoro.connect.R.string.mc_join_group_reject_all).setPositiveButton(com.branoro.connect.R.string.tips_i_known, (dialog, which) -> {
                    finish();
                }).setCancelable(false).show();
                break;
        }
    }

    /**
     * Reached only through the enter button, whose listener is set after teamInfo has loaded. Like
     * the other chat launches here, it passes the team id as both sid and uid.
     */
    public void jumpToChatActivity() {
        V5ChatActivity.intent(GroupJoinActivity.this)
                .sid(teamInfo.getTeam_id())
                .name(teamInfo.getName())
                .uid(teamInfo.getTeam_id())
                .appkey(teamInfo.getApp_key())
                .start();
    }
}
