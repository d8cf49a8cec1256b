/*
 * Holds the filter state for searching chat messages, optionally limited to one session, both in
 * the local SQLite store and through a remote roam search. It turns that state into either a SQL
 * query or a SearchRequest. The screen writes the public fields, and getNetParams, searchLocal,
 * checkEmptyFilter and shouldResetShow all read the same keyword, session, sender and date range.
 * getDefaultFilterList clears sender and dates and picks local or roam mode, and getRoamData then
 * merges whichever result lists come back.
 */
package com.drarezo.search;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.search.bean.RoamDataBean;
import com.drarezo.search.bean.RoamFilterBean;
import com.drarezo.search.rest.SearchRequest;
import com.drarezo.search.searchUtils.RoamDataUtils;
import com.drarezo.util.SqlUtils;
import com.branoro.ConnectApplication;
import com.branoro.connect.R;

import app.data.manager.MessageDao;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RoamSearchGroupViewModel extends ViewModel {

    /**
     * Set by getDefaultFilterList; getRoamData takes its own flag and does not read this field.
     */
    public boolean isFilterRoam = false;//是否是漫游消息

    /**
     * Page length sent with every SearchRequest; searchLocal instead uses the limit its caller
     * passes.
     */
    public final int pageSize = 20;

    public String filterKeyWord = "";//过滤关键字

    public String filterSessionId = "";//会话id

    public String filterSenderId = "";//发送者id

    /**
     * Milliseconds: getNetParams divides it by 1000, while searchLocal puts it straight into the
     * timestamp range. Zero means unset.
     */
    public long filterBegin = 0;//开始日期

    /**
     * Also milliseconds; a nonzero end is what turns the date filter on, both in searchLocal and
     * in the checks below, whatever filterBegin holds.
     */
    public long filterEnd = 0;//结束日期

    public String scrollId = "";

    public List<RoamFilterBean> getDefaultFilterList(int dataType) {
        // Keyword and session keep their values; only sender and dates return to defaults. The
        // local filterSenderId declared below hides this field, so later lines in this method
        // change the bean, not the field.
        filterSenderId = "";
        filterBegin = 0;
        filterEnd = 0;
        List<RoamFilterBean> filterList = new ArrayList<>();
        RoamFilterBean filterDb = new RoamFilterBean(); // 本地消息库
        RoamFilterBean filterSenderId = new RoamFilterBean(); //发件人
        RoamFilterBean filterDate = new RoamFilterBean(); //发送日期

        filterDb.setFilterType(RoamFilterBean.NORMAL_TYPE);
        filterDb.setKey("local_roam_key");
        filterDb.setName(ConnectApplication.getInstance().getResources().getString(R.string.p_search_local_message));

        // Any dataType other than 1 or 2 leaves isFilterRoam at its previous value and the store
        // filter without a value.
        switch (dataType) {
            case 1://本地
                isFilterRoam = false;
                filterDb.setValue(ConnectApplication.getInstance().getResources().getString(R.string.p_search_local_message));
                break;
            case 2://漫游
                isFilterRoam = true;
                filterDb.setValue(ConnectApplication.getInstance().getResources().getString(R.string.p_search_roam_message));
                break;
        }

        filterSenderId.setFilterType(RoamFilterBean.CHOOSE_PERSON_TYPE);
        filterSenderId.setKey("sender_key");
        filterSenderId.setName(ConnectApplication.getInstance().getResources().getString(R.string.p_search_filter_sender));

        filterDate.setFilterType(RoamFilterBean.DATE_TYPE);
        filterDate.setKey("date_key");
        filterDate.setName(ConnectApplication.getInstance().getResources().getString(R.string.p_search_filter_time));
        //有搜索权限
        if (RoamDataUtils.INSTANCE.hasRoamPermission()) {
            filterList.add(filterDb);
        }
        filterList.add(filterSenderId);
        filterList.add(filterDate);
        return filterList;
    }

    /**
     * 是否是空状态
     * 默认的选项，所有选项都为空
     */
    public boolean checkEmptyFilter() {
        boolean isEmpty = TextUtils.isEmpty(filterKeyWord);
        if (isEmpty) {
            // filterBegin and filterSessionId are not checked, so a begin date without an end date
            // still counts as empty.
            if (TextUtils.isEmpty(filterSenderId) && filterEnd == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 获取网络参数
     *
     * @return params
     */
    public SearchRequest getNetParams() {
        SearchRequest data = new SearchRequest();
        if (!TextUtils.isEmpty(scrollId)) {
            data.setScrollId(scrollId);
        }
        if (!TextUtils.isEmpty(filterKeyWord)) {
            data.setKeyword(filterKeyWord);
        }
        if (!TextUtils.isEmpty(filterSessionId)) {
            data.setSid(filterSessionId);
        }
        if (!TextUtils.isEmpty(filterSenderId)) {
            data.setfId(filterSenderId);
        }
        if (filterBegin > 0) {
            // Milliseconds become whole seconds by integer division, e.g. 1500123 becomes 1500.
            data.setStartTime(filterBegin / 1000);
        }
        if (filterEnd > 0) {
            // 结束时间截到当天零点
            Calendar calendar = Calendar.getInstance();
            // The end moves to local midnight at the start of the day holding filterEnd + 2 ms. A
            // value of 23:59:59.999 therefore lands on the next day's midnight, and any earlier
            // time lands on its own day's midnight.
            calendar.setTimeInMillis(filterEnd + 2);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            data.setEndTime(calendar.getTimeInMillis() / 1000);
        }
        data.setPageSize(pageSize);
        return data;
    }

    public boolean shouldResetShow() {
        // True once a sender or an end date is set; a keyword alone does not count.
        return !TextUtils.isEmpty(filterSenderId) || filterEnd != 0;
    }

    /**
     * 返回给界面使用的最终数据
     *
     * @param listLocal 本地消息
     * @param dataList  漫游消息
     */
    public List<IMMessage> getRoamData(List<IMMessage> listLocal, List<RoamDataBean> dataList, boolean isFilterRoam) {
        List<IMMessage> outputList = new ArrayList<>();
        // If isFilterRoam is true but dataList is null, control falls to the last branch and the
        // local list is returned instead.
        if (isFilterRoam && dataList != null) {//漫游
            for (RoamDataBean bean : dataList) {
                if (bean != null && bean.getData() != null && bean.getData().getMsg() != null) {
                    outputList.add(bean.getData().getMsg());
                }
            }
        } else if (!isFilterRoam && dataList != null) {
            List<IMMessage> roamList = new ArrayList<>();
            for (RoamDataBean bean : dataList) {
                if (bean != null && bean.getData() != null && bean.getData().getMsg() != null) {
                    roamList.add(bean.getData().getMsg());
                }
            }
            // Mixed mode puts local results first and then appends roam messages in their original
            // order; duplicates are not removed.
            if (listLocal != null) {
                outputList.addAll(listLocal);
            }
            outputList.addAll(roamList);
        } else {//本地
            if (listLocal != null) {
                // Returns the caller's list itself, not a copy, so changes to the result also show
                // in listLocal.
                outputList = listLocal;
            } else {
                outputList = new ArrayList<>();
            }
        }

        return outputList;
    }

    public Observable<List<IMMessage>> searchLocal(final int limit, final int offset) {
        // Nothing runs until subscription; each subscriber triggers its own query on a new thread
        // and receives the list on the Android main thread.
        return Observable.fromCallable(() -> {
            // Only the LIKE patterns take the escaped keyword; the field keeps what the user typed.
            String escapedKeyWord = SqlUtils.sqliteEscape(filterKeyWord);
            String priority = "";
            String contain = "";
            if (!TextUtils.isEmpty(filterKeyWord)) {
                // The priority column is 1 when the sender name matches, which lets a sender match
                // count even when no content element does.
                priority = "message.fName LIKE ? ESCAPE '/' AS priority, ";
                contain = "AND (message.subType <> 26 AND json_extract(json_each.value,'$.text','$.title') LIKE ? ESCAPE '/' OR message.subType = 26 AND json_extract(json_each.value,'$.body') LIKE ? ESCAPE '/' OR priority = 1) ";
            }
            String session = TextUtils.isEmpty(filterSessionId) ? "" : "AND message.sId = ? ";
            String sendId = TextUtils.isEmpty(filterSenderId) ? "" : "AND message.fId = ? ";
            String time = "";
            if (filterEnd != 0) {
                // The times go into the SQL as literal numbers, not bound parameters, and a
                // filterBegin of 0 makes the range start at 0.
                time = "AND message.timestamp BETWEEN " + filterBegin + " AND " + filterEnd + " ";
            }
            // The CASE turns each body into a JSON array of text objects chosen by subType, and
            // json_each expands it to one row per element. DISTINCT then keeps one row per
            // message. The first ? receives getLastUid(), so otherId is toId unless that equals
            // it, and fId otherwise.
            String query = "SELECT distinct Message.* ,IFNull(TeamInfo.name,Message.fName) AS name,IFNull(NullIF(toId,?),fId) AS otherId, " + priority + "CASE " +
                    "WHEN message.subType = 1 THEN json_array(json_object('text',message.body)) " +
                    "WHEN message.subType = 13 AND message.type = 2 THEN json_array(json_object('text',json_extract(message.body,'$.team_bulletin.content'))) " +
                    "WHEN message.subType = 7 OR message.subType = 71 THEN json_array(json_object('text',json_extract(message.body,'$.fName'))) " +
                    "WHEN message.subType = 334 THEN json_array(json_object('text',message.body)) " +
                    "WHEN message.subType = 2 THEN json_array(json_object('text',json_extract(message.body,'$.title'))) " +
                    "WHEN json_valid(message.body) = 1 AND json_array_length(message.body) > 1 THEN message.body " +
                    "WHEN json_valid(message.body) = 1 THEN json_array(message.body) ELSE json_array() END AS content FROM Message ,json_each(content) " +
                    "LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id WHERE ((Message.type = 1 AND (message.subType = 1 OR message.subType = 2 OR message.subType = 7 OR message.subType = 71 OR message.subType = 334 OR message.subType = 11 OR message.subType = 16 OR message.subType = 17 OR message.subType = 18 OR message.subType = 22 OR message.subType = 26 OR message.subType = 27 OR message.subType = 40)) OR (Message.type = 2 AND message.subType = 13)) AND Message.msgDeliveryState <> 3 " +
                    "AND Message.msgIsDeleted = 0 AND Message.visible = 1 " +
                    contain + session + sendId + time + "ORDER BY message.timestamp DESC LIMIT ? OFFSET ? ;";
            // 参数顺序与语句中的 ? 一一对应
            List<String> args = new ArrayList<>();
            args.add(ConnectApplication.getInstance().getLastUid());
            if (!TextUtils.isEmpty(filterKeyWord)) {
                // One pattern per LIKE, in order: the priority column, then the two content tests
                // in contain.
                String keywordPattern = "%" + escapedKeyWord + "%";
                args.add(keywordPattern);
                args.add(keywordPattern);
                args.add(keywordPattern);
            }
            if (!TextUtils.isEmpty(filterSessionId)) {
                args.add(filterSessionId);
            }
            if (!TextUtils.isEmpty(filterSenderId)) {
                args.add(filterSenderId);
            }
            // LIMIT and OFFSET are bound last as strings; offset counts rows, so the page after
            // one at offset 0 with limit 20 starts at 20.
            args.add(String.valueOf(limit));
            args.add(String.valueOf(offset));
            List<IMRawColumn> rawColumns = MessageDao.getInstance().query(query, args.toArray(new String[0]));
            List<IMMessage> messages = new ArrayList<>();
            for (IMRawColumn columns : rawColumns) {
                IMMessage message = new IMMessage();
                // Each row fills a fresh IMMessage, and the joined name (team name, otherwise
                // sender name) goes into tag 2 before serial() is called.
                MessageDao.getInstance().parse(columns, message);
                String name = columns.getString("name");
                message.setTag(2, name);
                message.serial();
                messages.add(message);
            }
            return messages;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
