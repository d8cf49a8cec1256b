/*
 * Shows to-do messages in a RecyclerView built in code rather than inflated. onCreate loads them
 * from MessageDao on an IO thread and hands the list to the adapter on the main thread. The load
 * is bound to the activity's lifecycle, so the subscription ends when the screen goes away.
 */
package com.drarezo.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.log.MLog;
import com.drarezo.session.adapter.MessageRowAdapter;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The messages the user keeps to handle later (to-dos still to do), opened from the session list's
 * header.
 */
public class TodoListNewActivity extends McBaseActivity {
    /**
     * This is set once in onCreate and is null before then.
     */
    public MessageRowAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TodoListNewActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageRowAdapter();
        list.setAdapter(adapter);
        setContentView(list);
        // queryTodoMsgList(0) runs off the main thread. A failure is only logged, which leaves the
        // list empty.
        Observable.fromCallable(() -> MessageDao.getInstance().queryTodoMsgList(0))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setData, e -> MLog.e(e));
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_todo;
    }
}
