/*
 * Shows a paged list of audience entries for the meeting number passed in the launching intent,
 * with pull-to-refresh and load-more. initData resets pageNo to 1 and requests from a new thread,
 * while loadMoreData requests the current page directly. Both go through getVisitorsFormAPI, whose
 * Retrofit and RxJava call runs on the io scheduler and delivers results on the main thread.
 * onNext fills mList, the same list the adapter renders, and onComplete refreshes the view and
 * advances pageNo, so the next load-more asks for the following page. Subscriptions are collected
 * and disposed in onDestroy.
 */
package meeting.confcloud.cn.bizaudiosdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.R;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanAudience;
import meeting.confcloud.cn.bizaudiosdk.bean.DataBean2;
import meeting.confcloud.cn.bizaudiosdk.utils.BizConfDialogUtil;
import meeting.confcloud.cn.bizaudiosdk.utils.MD5Tool;
import meeting.confcloud.cn.bizaudiosdk.utils.NetworkConnectedUtils;
import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools;
import meeting.confcloud.cn.bizaudiosdk.view.SwipeRefreshView;
import meeting.confcloud.cn.bizaudiosdk.webServiceAPI.HttpAPIWebinarApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AudienceActivity extends Activity {

    public TextView tv_finish;
    /**
     * Backing list shared by the adapter and the callbacks; it is cleared when page 1 arrives and
     * appended to for later pages.
     */
    public List<DataBean2> mList;
    public SwipeRefreshView mSwipeRefreshView;
    public ListView mListView;
    public AudienceAdapter mAdapter;
    /**
     * Page to request next; it starts at 1, is reset by initData and is incremented only in
     * onComplete.
     */
    public int pageNo = 1;
    public final String TAG = "AudienceActivity";
    /**
     * Holds every request subscription so onDestroy can cancel them together.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Returns null when the intent carries no MeetingNo extra; the value goes to the request
     * unchanged.
     */
    private String getWebnarMeetingNo() {
        Intent intent = getIntent();
        return intent.getStringExtra("MeetingNo");
    }

    /**
     * Reads video_api from config.properties; any failure is printed and null is returned.
     */
    private String getBaseUrl() {
        String baseUrl=null;
        try {
            PropertiesTools.getPropertiesIns(this, "config.properties");
            baseUrl = PropertiesTools.getStringValue("video_api");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audience);
        ButterKnife.bind(this);
        mList = new ArrayList<>();

        tv_finish = findViewById(R.id.tv_finish);

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.srl);
        mSwipeRefreshView.setItemCount(20);
        mSwipeRefreshView.measure(0, 0);
        // The indicator is shown straight away because initData starts a request at the end of
        // onCreate.
        mSwipeRefreshView.setRefreshing(true);
        mSwipeRefreshView.setColorSchemeResources(R.color.zm_notification_background_green
                , android.R.color.holo_blue_bright, R.color.zm_text_blue
                , android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        // The adapter and getView share mList, so adding to it and calling notifyDataSetChanged is
        // enough to show new rows.
        mAdapter = new AudienceAdapter(mList);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        View empty_View = findViewById(R.id.layout_empty);
        // layout_empty is shown by the ListView whenever the adapter holds no rows.
        mListView.setEmptyView(empty_View);

        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops pending callbacks from updating views or showing
        // dialogs after the activity is gone.
        mDisposables.dispose();
        super.onDestroy();
    }

    private void stopRefreshing() {
        if (mSwipeRefreshView.isRefreshing()) {
            mSwipeRefreshView.setRefreshing(false);
        }
    }

    /**
     * Unlike initData, this keeps pageNo and calls getVisitorsFormAPI on the calling thread; the
     * request itself still runs on the io scheduler.
     */
    private void loadMoreData() {
        if (NetworkConnectedUtils.isNetworkConnected(this))
            getVisitorsFormAPI(getBaseUrl(), getWebnarMeetingNo());
        else {
            // Without a connection the spinner is stopped and an alert explains the failure;
            // pageNo is left unchanged.
            stopRefreshing();
            BizConfDialogUtil.showSystemAlertDialog(AudienceActivity.this, getResources().getString(R.string.visitors_failed), getResources().getString(R.string.network_unable_connect));
        }
    }

    //初始化SwipeRefreshLayout的监听器
    private void initEvent() {
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudienceActivity.this.finish();
            }
        });
    }

    /**
     * Full reload: pageNo is reset first so that onNext clears mList before adding the first page.
     */
    private void initData() {
        pageNo = 1;
        //判断网络状态
        if (NetworkConnectedUtils.isNetworkConnected(this)) {
            //开启一个子线程请求网络数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getVisitorsFormAPI(getBaseUrl(), getWebnarMeetingNo());
                }
            }).start();
        } else {
            stopRefreshing();
            BizConfDialogUtil.showSystemAlertDialog(AudienceActivity.this, getResources().getString(R.string.visitors_failed), getResources().getString(R.string.network_unable_connect));
        }
    }

    private void updateListView() {
        mAdapter.notifyDataSetChanged();
        stopRefreshing();
        mSwipeRefreshView.setLoading(false);
    }

    /**
     * Builds a new Retrofit client on each call and requests one page of 100 visitors for the
     * given meeting.
     */
    public void getVisitorsFormAPI(String baseUrl, String meetingNo) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        HttpAPIWebinarApi httpAPIWebinarApi = retrofit.create(HttpAPIWebinarApi.class);
        long timestamp = new Date().getTime();
        // The token is the MD5 digest of the fixed prefix, the millisecond timestamp and the
        // meeting number joined by |; timestamp 1000 and meeting 42 digest
        // bizvideo_mudu_ch|1000|42. The same timestamp value is also sent as a parameter.
        String token = MD5Tool.getMD5Digest("bizvideo_mudu_ch|" + timestamp + "|" + meetingNo);
        Observable<BeanAudience> beanAudience = httpAPIWebinarApi.visitors(meetingNo, "" + timestamp, token, "" + pageNo, "" + 100);
        beanAudience.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BeanAudience>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "onSubscribe");
                mDisposables.add(d);
            }

            @Override
            public void onNext(BeanAudience beanAudience) {
                Log.d(TAG, "onNext()mPageNo=" + pageNo);
                // Page 1 replaces the list rather than extending it, which is what makes
                // pull-to-refresh drop old rows.
                if (pageNo == 1) {
                    mList.clear();
                }
                Long status = beanAudience.getStatus();
                // Status 100 is treated as success; any other status shows the server message in
                // an alert and adds nothing to mList.
                if (100 == status) {
                    // Null or empty-string data means no more rows; the early return still lets
                    // onComplete run, so pageNo advances anyway.
                    if (beanAudience.getData() == null || "".equals(beanAudience.getData())) {
                        Toast.makeText(AudienceActivity.this, getResources().getString(R.string.no_more), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Data arrives untyped, so it is serialized back to JSON and parsed again as
                    // List<DataBean2> to get typed items.
                    List dataList = (List) beanAudience.getData();
                    Gson gson = new Gson();
                    String json = gson.toJson(dataList);
                    List<DataBean2> list = gson.fromJson(json, new TypeToken<List<DataBean2>>() {
                    }.getType());
                    if (list.size() > 0) {
                        mList.addAll(list);
                    } else {
                        Toast.makeText(AudienceActivity.this, getResources().getString(R.string.no_more), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    BizConfDialogUtil.showSystemAlertDialog(AudienceActivity.this, getResources().getString(R.string.visitors_failed), beanAudience.getMessage());
                }
            }

            // Refreshes the view and stops the indicators but does not advance pageNo, so the next
            // load-more retries the same page.
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError()" + e.toString() + e.getLocalizedMessage() + e.getMessage());
                updateListView();
                BizConfDialogUtil.showSystemAlertDialog(AudienceActivity.this, getResources().getString(R.string.visitors_failed), getResources().getString(R.string.network_request_failed) + e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {
                // pageNo advances only after a completed request, so a load-more fired while a
                // request is still in flight asks for the same page again.
                updateListView();
                pageNo++;
            }
        });
    }

    //ListView的Adapter设置
    public class AudienceAdapter extends ArrayAdapter {

        /**
         * Passes the activity's mList to ArrayAdapter, so the row count follows the same list
         * getView reads from.
         */
        public AudienceAdapter(@NonNull List objects) {
            super(AudienceActivity.this, R.layout.layout_item_audience, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses convertView when one is given and inflates the row layout only otherwise.
            View view = convertView;
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.layout_item_audience, null);
            //绑定数据
            DataBean2 dataBean = mList.get(position);
            TextView tv_name = view.findViewById(R.id.textView2);//用户姓名
            // Concatenating with the empty string turns a null name or login time into the text
            // null instead of failing.
            tv_name.setText("" + dataBean.getName());

            TextView tv_location = view.findViewById(R.id.textView3);//用户登录日期
            tv_location.setText("" + dataBean.getFirst_login_time());
            return view;
        }
    }
}
