/*
 * Shows a meeting's comments in a pull-to-refresh list. It first asks the web API for the comment
 * count and the mode, then fetches pages of comments and appends them to mList, which backs
 * CommentAdapter. The paging state lives in fields shared by both request methods and their
 * callbacks. Webinar pages count down from the last page in mPageCurrently, and other pages count
 * up from 1 in mPageCurrentlyBugu. Each page request chains the next one from its onComplete until
 * a stop condition is met, and updateListView ends every chain by redrawing the list and clearing
 * the spinners.
 */
package meeting.confcloud.cn.bizaudiosdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.R;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanComment;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanCommentsCount;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.kot.liveBtnVisibleListener;
import meeting.confcloud.cn.bizaudiosdk.utils.BizConfDialogUtil;
import meeting.confcloud.cn.bizaudiosdk.utils.MD5Tool;
import meeting.confcloud.cn.bizaudiosdk.utils.NetworkConnectedUtils;
import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools;
import meeting.confcloud.cn.bizaudiosdk.view.SwipeRefreshView;
import meeting.confcloud.cn.bizaudiosdk.webServiceAPI.HttpAPIWebinarApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommentActivity extends Activity {
    public String TAG = "CommentActivity";

    public ListView mListView;
    public SwipeRefreshView mSwipeRefreshView;
    public CommentAdapter mAdapter;
    public List<BeanComment.DataBean> mList;
    /**
     * Next webinar page to request, counting down from mPageCount; 0 means no earlier page is left
     * and makes getCommentFormAPI show the no-more toast.
     */
    public int mPageCurrently = 0;
    /**
     * Next page to request when not a webinar, counting up from 1.
     */
    public int mPageCurrentlyBugu = 1;
    /**
     * Webinar page count derived from the comment count; both paging branches compare against it
     * to decide when a chain stops.
     */
    public int mPageCount = 0;
    /**
     * Set from the count response and chooses which page counter and which direction the paging
     * uses.
     */
    public boolean iswebinar ;
    public SimpleDateFormat format = new SimpleDateFormat("dd HH:mm");

    public TextView tv_finish;

    /**
     * Total from the count request; 0 skips all page requests and makes updateListView show the
     * no-comments toast.
     */
    public int mCommentsCount = 0;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        mListView = (ListView) findViewById(R.id.listView);

        ButterKnife.bind(this);
        tv_finish = findViewById(R.id.tv_finish);
        liveBtnVisibleListener = new liveBtnVisibleListener() {
            @Override
            public void isShowLiveBtn(boolean is) {

            }
        };
        mList = new LinkedList<>();
        mSwipeRefreshView = findViewById(R.id.srl);
        mSwipeRefreshView.setItemCount(10);
        mSwipeRefreshView.measure(0, 0);
        // The spinner starts on here and stays on until updateListView turns it off at the end of
        // the first load chain.
        mSwipeRefreshView.setRefreshing(true);
        mSwipeRefreshView.setItemCount(1);
        mSwipeRefreshView.setColorSchemeResources(R.color.zm_notification_background_green,
                android.R.color.holo_blue_bright,
                R.color.zm_text_blue,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        mAdapter = new CommentAdapter(mList);
        mListView.setAdapter(mAdapter);
        // The empty layout is shown whenever mList has no items, including while the first request
        // is in flight.
        mListView.setEmptyView(findViewById(R.id.layout_empty));
        // Listeners are set before initData so a refresh or load-more gesture during the first
        // load is already handled.
        initEvent();
        initData();
    }

    private void initData() {
        // The network check happens only here; getCommentsCountFromAPI itself sends the request
        // without checking.
        if (NetworkConnectedUtils.isNetworkConnected(this)) {
            getCommentsCountFromAPI(getBaseUrl(), getWebnarMeetingNo());
        }else{
            mSwipeRefreshView.setRefreshing(false);
            BizConfDialogUtil.showSystemAlertDialog(this, getResources().getString(R.string.commentscount_failed),getResources().getString(R.string.network_unable_connect));
        }

    }

    private String getBaseUrl() {
        // Stays null if reading the properties file throws, since the exception is only printed.
        String baseurl = null;
        try {
            PropertiesTools.getPropertiesIns(this, "config.properties");
            baseurl = PropertiesTools.getStringValue("video_api");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseurl;
    }

    @Override
    public void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }

    public liveBtnVisibleListener liveBtnVisibleListener =null;

    private void initEvent() {

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before re-fetching so pages are not appended twice; the page
                // counters are reset by the new count response, not here.
                mDisposables.clear();
                mSwipeRefreshView.setLoading(false);
                mList.clear();
                mAdapter.notifyDataSetChanged();
                initData();
            }
        });
        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
    }

    private void loadMoreData() {
        // Passes whichever counter matches the mode; the value was already advanced by the last
        // onComplete, so this is the next unread page.
        if (iswebinar) {
            getCommentFormAPI(getBaseUrl(), getWebnarMeetingNo(), mPageCurrently );
        }else{
            getCommentFormAPI(getBaseUrl(), getWebnarMeetingNo(), mPageCurrentlyBugu );
        }
    }

    /**
     * Wraps mList itself, so appending to mList and calling notifyDataSetChanged is enough to show
     * new rows.
     */
    public class CommentAdapter extends ArrayAdapter{

        public CommentAdapter(@NonNull List objects) {
            super(CommentActivity.this, R.layout.layout_item_comment, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused and only inflated when the list has none to give.
            if (null == convertView){
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.layout_item_comment, null);
            }
            BeanComment.DataBean dataBean = mList.get(position);
            // The date text is only set when the bean has a non-empty formatted date.
            if (!TextUtils.isEmpty(dataBean.getDateformart())){
                ((TextView)convertView.findViewById(R.id.textView4)).setText(dataBean.getDateformart());

            } else {
                ((TextView)convertView.findViewById(R.id.textView4)).setText("");
            }

            ((TextView)convertView.findViewById(R.id.textView6)).setText(dataBean.getUsername());
            ((TextView)convertView.findViewById(R.id.textView5)).setText(dataBean.getMessage());
            return convertView;
        }
    }

    /**
     * Ends every load chain, whether it succeeded or failed, by redrawing and stopping both the
     * refresh and the load-more indicators.
     */
    private void updateListView() {
        if(mCommentsCount==0){
            Toast.makeText(CommentActivity.this,R.string.no_comments,Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshView.isRefreshing()) {
            mSwipeRefreshView.setRefreshing(false);
        }
        mSwipeRefreshView.setLoading(false);

    }

    public void getCommentFormAPI(String baseUrl, String codeId, int page) {
        if (NetworkConnectedUtils.isNetworkConnected(this)) {
            // Page 0 is where the webinar countdown stops, so nothing is requested and only the
            // load-more indicator is cleared.
            if (page==0){
                Toast.makeText(CommentActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                mSwipeRefreshView.setLoading(false);
            }else{
                Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(baseUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .build();
                HttpAPIWebinarApi api = retrofit.create(HttpAPIWebinarApi.class);
                // The signature is the MD5 of a fixed prefix, the current time in milliseconds and
                // the meeting number joined by '|'; the same timestamp is sent alongside it as a
                // string.
                long date = new Date().getTime();
                String md5Str = "bizvideo_mudu_ch" + "|" + date + "|" + codeId;
                String md5 = MD5Tool.getMD5Digest(md5Str);
                // Work runs on the io scheduler and callbacks on the main thread, so mList and the
                // views are only touched on the UI thread.
                api.comments(codeId, date+"",md5,page +"")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BeanComment>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onNext(BeanComment beanComment) {
                                List<BeanComment.DataBean> data = beanComment.getData();

                                // Status 100 means success; any other status shows the server's
                                // message, and onComplete still runs and continues the chain.
                                if (100 == beanComment.getStatus()) {
                                    if (data != null && data.size()>0) {
                                        Log.d(TAG, data.toString());

                                        mList.addAll(beanComment.getData());
                                    }else{
                                        Toast.makeText(CommentActivity.this,getResources().getString( R.string.no_more), Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    BizConfDialogUtil.showSystemAlertDialog(CommentActivity.this,  getResources().getString(R.string.comments_failed), beanComment.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "getCommentFormAPI().onError()"+e.toString());
                                // RxJava does not call onComplete after onError, so a failed page
                                // ends the chain here and the indicators must be cleared now.
                                updateListView();
                                BizConfDialogUtil.showSystemAlertDialog(CommentActivity.this, getResources().getString( R.string.comments_failed), getResources().getString( R.string.network_request_failed) + e.getLocalizedMessage());
                            }

                            @Override
                            public void onComplete() {
                                // Example with mPageCount 3: after page 3, the counter drops to 2
                                // and 3 equals 2+1, so page 2 loads at once; after page 2 it drops
                                // to 1 and the chain stops, leaving page 1 for load-more and then
                                // 0 for no-more.
                                if (iswebinar){
                                    -- mPageCurrently;
                                    if (mPageCount==mPageCurrently+1 && mPageCurrently!= 0){
                                        getCommentFormAPI(getBaseUrl(), getWebnarMeetingNo(), mPageCurrently );
                                    }else{
                                        updateListView();
                                    }

                                }else{
                                    // Counts up and stops once the counter passes mPageCount; with
                                    // mPageCount 0, page 1 moves the counter to 2 and the chain
                                    // stops.
                                    ++ mPageCurrentlyBugu;
                                    if (mPageCurrentlyBugu>mPageCount) {
                                        updateListView();
                                    }else{
                                        getCommentFormAPI(getBaseUrl(), getWebnarMeetingNo(), mPageCurrentlyBugu );
                                    }
                                }
                            }
                        });
            }

        }else{
            BizConfDialogUtil.showSystemAlertDialog(CommentActivity.this,  getResources().getString(R.string.visitors_failed),getResources().getString(R.string.network_unable_connect));
        }
    }

    private String getWebnarMeetingNo() {
        // Null when the launching intent carries no "MeetingNo" extra.
        return getIntent().getStringExtra("MeetingNo");
    }


    public void getCommentsCountFromAPI(String baseUrl, String codeId) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            HttpAPIWebinarApi api = retrofit.create(HttpAPIWebinarApi.class);
            long date = new Date().getTime();
            String md5Str = "bizvideo_mudu_ch" + "|" + date + "|" + codeId;
            String md5 = MD5Tool.getMD5Digest(md5Str);
            api.commentsCount(codeId, date+"",md5)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanCommentsCount>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(BeanCommentsCount beanCommentsCount) {
                            // Any non-100 status shows the server's message and leaves the paging
                            // fields as they were, so onComplete acts on their earlier values.
                            if (null==beanCommentsCount || 100 != beanCommentsCount.getStatus()){
                                BizConfDialogUtil.showSystemAlertDialog(CommentActivity.this,  getResources().getString( R.string.commentscount_failed), beanCommentsCount.getMessage());
                                return;
                            }
                            Log.d(TAG, beanCommentsCount.toString());
                            mCommentsCount = beanCommentsCount.getCount();
                            iswebinar = beanCommentsCount.isIswebinar();
                            if (mCommentsCount != 0){
                                if (iswebinar) {
                                    int mysum = beanCommentsCount.getCount();
                                    int countByPageSize = 20;
                                    // Twenty comments per page plus one: 45 gives 3 pages, 40 also
                                    // gives 3, and 19 gives 1.
                                    mPageCount = mysum / countByPageSize + 1;
                                    mPageCurrently = mPageCount;
                                } else {
                                    mPageCurrentlyBugu = 1;
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "getCommentsCountFromAPI().onError()"+e.toString());
                            mSwipeRefreshView.setRefreshing(false);
                            BizConfDialogUtil.showSystemAlertDialog(CommentActivity.this, getResources().getString( R.string.commentscount_failed), getResources().getString( R.string.network_request_failed) + e.getLocalizedMessage());
                        }

                        @Override
                        public void onComplete() {
                            // onComplete runs after onNext, so the count and mode are already
                            // stored; a zero count ends the load without page requests, and
                            // otherwise the first page request starts the chain.
                            if (mCommentsCount ==0){
                                updateListView();
                            }else{
                                if (iswebinar) {
                                    getCommentFormAPI(baseUrl, codeId, mPageCurrently);
                                } else {
                                    getCommentFormAPI(baseUrl, codeId, mPageCurrentlyBugu);
                                }
                            }

                        }
                    });
    }


}
