package com.melletix.k9.mail.store.exchange;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessageRetrievalListener;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.filter.EOLConvertingOutputStream;
import com.melletix.k9.mail.internet.MessageExtractor;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.internet.MimeUtility;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExMessage;
import com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest;
import com.melletix.k9.mail.store.exchange.request.SearchMessageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.drarezo.log.MLog;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.message.extractors.PreviewResult;
import com.drarezo.util.TimeUtil;

import app.core.mail.AccountManager;
import app.core.mail.event.MailDeletedEvent;
import app.core.mail.event.MailReadEvent;
import app.core.mail.event.FoldersRefreshEvent;
import app.core.mail.model.SenderAwareMessage;
import app.core.mail.model.FileBackedBody;
import app.core.mail.preview.extractor.MessagePreviewExtractor;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ExchangeFolder extends Folder<ExchangeMessage> {

    public static final String MIN_DATE = "1946-04-12 00:00:00";
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";

    public ExchangeStore store;
    public boolean mIsOpen = false;
    public String mName;
    public int mMessageCount = 0;
    public int mUnreadMessageCount = 0;
    public String mFolderId;
    public String mFolderUrl;
    public String mParent;

    public final Map<String, String> timeMap = new HashMap<>();

    public ExchangeFolder(ExchangeStore store, String name) {
        this.store = store;
        mName = name;
        mFolderId = getFolderId(this.mName);
    }

    private String addressArrayToString(Address[] addresses) {
        if ((addresses != null) && (addresses.length != 0)) {
            StringBuilder builder = new StringBuilder();
            int i = addresses.length;
            for (int j = 0; j < i; j++) {
                builder.append(addresses[j].getAddress());
                builder.append(";");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }
        return null;
    }

    private static String formatNow() {
        synchronized (FORMAT) {
            return FORMAT.format(new Date());
        }
    }

    private void deleteMessages(String[] uids) throws MessagingException {
        RequestBody body = store.getDeleteMessageBody(uids);
        String url = this.mFolderUrl + "API/Email/deleteMessages";
        store.sendRequest(url, HTTP_METHOD_POST, body, null, true);
    }

    private List<ExchangeMessage> doSearch(SearchMessageRequest request,
                                           List<ExchangeMessage> paramList,
                                           MessageRetrievalListener<ExchangeMessage> listener/* 监听获取邮件列表 */)
            throws MessagingException{

        RequestBody body = store.getSearchMessagesBody(request);
        final long startTime = System.currentTimeMillis();
        String url = mFolderUrl + "API/Email/searchMessage";
        String jsonStr = store.sendRequest(url, HTTP_METHOD_POST, body, null, true, (code, resp) -> {
            /* 一键收集错误日志逻辑 Start */
            if (!MailSDK.collectLogsEnabled.get()) {
                return;
            }
            try {
                String logFolder = MailSDK.getLogPrefix(mName);
                String fileName = logFolder + "_" + TimeUtil.formatDateToYMDHMS(startTime) + ".json";

                final long endTime = System.currentTimeMillis();
                final String costStr = (endTime - startTime) + "毫秒";
                MLog.i("Mail onRefresh result success " + logFolder + " time: " + costStr);

                File logFile = new File(MailSDK.getContext().getExternalFilesDir("mail"), fileName);
                // 访问令牌不写入日志
                final String logContent = "邮箱：" + MailSDK.getMailAddress()
                    + " uid=" + MailSDK.getAppDelegate().getUserKey()
                    + " accessToken=" + "***" + "\r\n"
                    + "URL：" + url + "\r\n"
                    + "Body：" + new GsonBuilder().setPrettyPrinting().create().toJson(request) + "\r\n"
                    + "开始：" + TimeUtil.formatDateToYMDHMS(startTime) + " (" + startTime + ")" + "\r\n"
                    + "结束：" + TimeUtil.formatDateToYMDHMS(endTime) + " (" + endTime + ")" + "\r\n"
                    + "耗时：" + costStr + "\r\n"
                    + "返回JSON如下：" + "\r\n"
                    + new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(resp));

                try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile.getPath()))) {
                    writer.write(logContent);
                }
                MailSDK.getAppDelegate().sendToChat(logFile);
            }catch (Exception e) {
                MLog.e(e);
            }
            /* 一键收集错误日志逻辑 End */
        });
        Type type = new TypeToken<List<ExMessage>>() {
        }.getType();

        List<ExMessage> messages = new Gson().fromJson(jsonStr, type);
        List<String> uidList = new ArrayList<>();
        for (ExMessage message: messages) {
            uidList.add(message.getItemId());
        }
        String[] uids = uidList.toArray(new String[0]);
        int length = uids.length;

        // 第一页时，清空本地该文件夹的邮件
        if (request.getPageNo() == 0) {
            AccountManager.getInstance(MailSDK.getContext()).getDefaultAccount().getLocalStore().getFolder(mName).storeMessages(new ArrayList<>());
            MLog.i("MailSdk Clear Message successfully!");
        }

        for (int i = 0; i < length; i++) {
            // 通知本地准备写入数据库
            if (listener != null) {
                listener.messageStarted(uids[i], i, length);
            }

            String uid = uids[i];
            ExchangeMessage message = new ExchangeMessage(uid, this);

            try {
                message.setFlagInternal(Flag.SEEN,messages.get(i).getIsRead() == 1);

                message.setFlagInternal(Flag.FLAGGED, messages.get(i).getFlag() == 1);

                message.parse(messages.get(i));
            } catch (NullPointerException e) {
                Log.v("k9",
                        "Under some weird circumstances, setting the read status "
                                + "when syncing from webdav threw an NPE. Skipping.");
            }

            paramList.add(message);
            if (listener != null) {
                listener.messageFinished(message, i, length);
            }
        }

        return paramList;
    }

    public static String getFolderId(String name) {
        String str = null;
        int index = 0;
        if (!TextUtils.isEmpty(name)) {
            if (name.contains("\u0005@")) {
                str = "\u0005@";
                index = 1;
            }
            if (str != null) {
                return name.split(str)[index];
            }
        }
        return null;
    }

    private void markServerMessagesReadOrFlagged(String[] uids, Flag flag, boolean isRead)
            throws MessagingException{

        String url;
        RequestBody body;
        if (flag == Flag.SEEN) {
            url = this.mFolderUrl + "API/Email/setReadMarks";
            body = store.getMarkMessagesReadBody(uids, isRead);
        }else {
            url = this.mFolderUrl + "API/Email/setFlags";
            body = store.getMarkMessagesFlaggedBody(uids, isRead);
        }

        store.sendRequest(url, HTTP_METHOD_POST, body, null, true);
    }

    private void moveOrCopyMessages(List<? extends Message> list,
                                    String folderName,
                                    boolean isMove)
            throws MessagingException {

        int size = list.size();
        String[] uids = new String[size];

        int i = 0;
        int messageSize = list.size();
        while (i < messageSize) {
            uids[i] = list.get(i).getUid();
            i += 1;
        }

        String folderId = store.getFolder(folderName).getFolderId();
        if (TextUtils.isEmpty(folderId)) {
            String trashFolderName = AccountManager.getInstance(MailSDK.getContext()).getDefaultAccount().getTrashFolderName();
            folderId = getFolderId(trashFolderName);
        }

        RequestBody body = store.getMoveOrCopyMessagesBody(uids, folderId);

        StringBuilder sb = new StringBuilder();
        sb.append(mFolderUrl);
        if (isMove) {
            sb.append("API/Email/moveMessages");
        }else {
            sb.append("API/Email/copyMessages");
        }

        store.sendRequest(sb.toString(), HTTP_METHOD_POST, body, null, true);

        if (isMove && size == 1) {
            EventBus.getDefault().post(new MailDeletedEvent(uids[0]));
        }
    }

    public List<? extends Message> appendExchangeMessages(List<? extends Message> list)
            throws MessagingException {

        final List<Message> resultList = new ArrayList<>(list.size());
        for (Message message : list) {
            try {
                open(0);
                String[] inReplyTo = message.getHeader("In-Reply-To");

                Address[] toAddresses = message
                        .getRecipients(Message.RecipientType.TO);
                Address[] ccAddresses = message
                        .getRecipients(Message.RecipientType.CC);
                Address[] bccAddresses = message
                        .getRecipients(Message.RecipientType.BCC);

                List<Part> attachments = new ArrayList<>();
                MessageExtractor.findViewablesAndAttachments(message, null,
                        attachments);

                List<ExAttachment> exAttachments = null;
                if (inReplyTo != null && inReplyTo.length > 0) {
                    exAttachments = LocalFolder.getExAttachments(inReplyTo[0]);
                }
                List<ExAttachment> sendAttachments = null;
                if (attachments.size() > 0) {
                    sendAttachments = new ArrayList<>(attachments.size());
                    for (int i = 0; i < attachments.size(); i++) {
                        Part part = attachments.get(i);
                        ExAttachment exAttachment = null;
                        if (!TextUtils.isEmpty(part.getServerExtra())
                                && exAttachments != null
                                && !exAttachments.isEmpty()) {
                            for (ExAttachment attach : exAttachments) {
                                if (attach != null
                                        && TextUtils.equals(
                                        part.getServerExtra(),
                                        attach.getLink())) {
                                    exAttachment = attach;
                                }
                            }
                        }
                        if (exAttachment != null) {
                            sendAttachments.add(exAttachment);
                        } else {
                            // 构造服务端附件结构
                            ExAttachment attach = new ExAttachment();
                            String contentType = MimeUtility.unfoldAndDecode(part
                                    .getContentType());
                            String filename = MimeUtility.getHeaderParameter(
                                    MimeUtility.unfoldAndDecode(part
                                            .getDisposition()), "filename");
                            if (filename == null) {
                                filename = MimeUtility.getHeaderParameter(
                                        contentType, "name");
                            }
                            if (filename == null) {
                                filename = "unknownFileName";
                            }
                            if (part.getServerExtra() != null) {
                                attach.setLink(part.getServerExtra());
                            }
                            attach.setName(filename);

                            if (part.getBody() != null
                                    && part.getBody() instanceof FileBackedBody) {
                                attach.setFile(((FileBackedBody) part
                                        .getBody()).getFile());
                            } else {
                                String s;
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                EOLConvertingOutputStream eolOut = new EOLConvertingOutputStream(
                                        out);
                                part.getBody().writeTo(eolOut);
                                eolOut.flush();
                                s = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                                attach.setContent(s);
                            }

                            sendAttachments.add(attach);
                        }
                    }
                }

                String url;
                String replyUid = null;

                // 发送, 如果有回复标志头回复或者转发
                String[] replyType = message.getHeader("Reply_Type");
                if (inReplyTo.length <= 0) {
                    // 添加发送邮件
                    int isSaveToSentFolder = MailSDK.composeInfo != null ? MailSDK.composeInfo.getSaveToSentFlag() : 0;
                    RequestBody body = ExchangeRequestHelper.buildSendMailRequestBody(message.getSubject(),
                            message.getServerExtra(),
                            sendAttachments,
                            addressArrayToString(toAddresses),
                            addressArrayToString(ccAddresses),
                            addressArrayToString(bccAddresses),
                            isSaveToSentFolder,
                            null);
                    boolean isDraftFolder = message.getFolder().getName().startsWith("Drafts");
                    url = this.mFolderUrl + (isDraftFolder ? "API/Email/saveMail/v2" : "API/Email/sendMail/v2");
                    store.sendRequest(url, HTTP_METHOD_POST, body, null, true);

                    resultList.add(new ExchangeMessage(message.getUid(),this));

                    // 保存草稿需要删除之前的id
                    if (MailSDK.shouldDeleteDraft() && MailSDK.composeInfo != null) {
                        deleteMessages(new String[]{MailSDK.composeInfo.getDraftUid()});
                    }

                    EventBus.getDefault().post(new FoldersRefreshEvent(isDraftFolder, true));
                } else if (TextUtils.equals(replyType[0], MimeHeader.ReplyType.DRAFT.toString())) {
                    String flags = null;
                    int isSaveToSentFolder = 0;
                    if (MailSDK.composeInfo != null) {
                        isSaveToSentFolder = MailSDK.composeInfo.getSaveToSentFlag();
                        if (TextUtils.equals(MailSDK.composeInfo.getDraftUid(), MailSDK.composeInfo.getOriginalUid())) {
                            flags = MailSDK.composeInfo.getDraftUid();
                        } else {
                            flags = MailSDK.composeInfo.getOriginalUid();
                        }
                    }

                    RequestBody body = ExchangeRequestHelper.buildSendMailRequestBody(message.getSubject(),
                            message.getServerExtra(),
                            sendAttachments,
                            addressArrayToString(toAddresses),
                            addressArrayToString(ccAddresses),
                            addressArrayToString(bccAddresses),
                            isSaveToSentFolder,
                            flags);
                    boolean isDraftFolder = message.getFolder().getName().startsWith("Drafts");
                    url = this.mFolderUrl + (isDraftFolder ? "API/Email/saveMail/v2" : "API/Email/sendMail/v2");
                    store.sendRequest(url, HTTP_METHOD_POST, body, null, true);

                    resultList.add(new ExchangeMessage(message.getUid(),this));

                    EventBus.getDefault().post(new FoldersRefreshEvent(isDraftFolder, true));

                    // 保存草稿需要删除之前的id
                    if (MailSDK.shouldDeleteDraft() && isDraftFolder && MailSDK.composeInfo != null && !TextUtils.equals(MailSDK.composeInfo.getDraftUid(), MailSDK.composeInfo.getOriginalUid())) {
                        deleteMessages(new String[]{MailSDK.composeInfo.getDraftUid()});
                    }
                } else if (TextUtils.equals(replyType[0], MimeHeader.ReplyType.FORWARD.toString())) {
                    String senderName = null;
                    try {
                        senderName = (message instanceof SenderAwareMessage)?((SenderAwareMessage) message).getSenderInfo().getEmail():null;
                    } catch (Exception e){
                        MLog.e(e);
                    }
                    replyUid = inReplyTo[0];

                    if (MailSDK.composeInfo != null && MailSDK.composeInfo.getOriginalUid()!=null) {
                        replyUid = MailSDK.composeInfo.getOriginalUid();
                    }
                    RequestBody body = ExchangeRequestHelper.buildForwardMailBody(replyUid,
                            message.getServerExtra(),
                            addressArrayToString(toAddresses),
                            addressArrayToString(ccAddresses),
                            addressArrayToString(bccAddresses),
                            sendAttachments, senderName,message.getSubject());
                    store.sendRequest(this.mFolderUrl + "API/Email/forwardMail/v2", HTTP_METHOD_POST, body, null, true);


                    EventBus.getDefault().post(new FoldersRefreshEvent(false, true));

                    // 删除顺手发送的那封原件
                    if (MailSDK.shouldDeleteDraft() && MailSDK.composeInfo != null && TextUtils.equals(MailSDK.composeInfo.getDraftUid(), inReplyTo[0])) {
                        deleteMessages(new String[]{MailSDK.composeInfo.getDraftUid()});
                    }
                } else if (TextUtils.equals(replyType[0], MimeHeader.ReplyType.REPLY.toString())
                        || TextUtils.equals(replyType[0],
                        MimeHeader.ReplyType.REPLY_ALL.toString())) {
                    boolean replyToAll = TextUtils.equals(replyType[0],
                            MimeHeader.ReplyType.REPLY_ALL.toString());
                    replyUid = inReplyTo[0];

                    if (MailSDK.composeInfo != null && MailSDK.composeInfo.getOriginalUid()!=null) {
                        replyUid = MailSDK.composeInfo.getOriginalUid();
                    }

                    RequestBody body = ExchangeRequestHelper.buildReplyMailBody(replyUid,
                            message.getServerExtra(), replyToAll,
                            addressArrayToString(toAddresses),
                            addressArrayToString(ccAddresses),
                            addressArrayToString(bccAddresses),
                            sendAttachments,message.getSubject());
                    url = this.mFolderUrl + "API/Email/replyMail/v2";
                    store.sendRequest(url, HTTP_METHOD_POST, body, null, true);

                    EventBus.getDefault().post(new FoldersRefreshEvent(false, true));

                    // 删除顺手发送的那封原件
                    if (MailSDK.shouldDeleteDraft() && MailSDK.composeInfo != null && TextUtils.equals(MailSDK.composeInfo.getDraftUid(), inReplyTo[0])) {
                        deleteMessages(new String[]{MailSDK.composeInfo.getDraftUid()});
                    }
                }
            }catch (AuthenticationFailedException e) {
                throw e;
            } catch (Exception e) {
                boolean isDraftFolder = message.getFolder().getName().startsWith("Drafts");
                EventBus.getDefault().post(new FoldersRefreshEvent(isDraftFolder, false));
                throw new MessagingException("Unable to append", true, e);
            }

        }

        return resultList;
    }

    @Override
    public Map<String, String> appendMessages(List<? extends Message> messages)
            throws MessagingException {

        appendExchangeMessages(messages);
        return null;
    }

    @Override
    public void close() {
        this.mMessageCount = 0;
        this.mUnreadMessageCount = 0;
        this.mIsOpen = false;
    }

    @Override
    public Map<String, String> copyMessages(List<? extends Message> msgs, Folder folder)
            throws MessagingException {

        moveOrCopyMessages(msgs, folder.getName(), false);
        return super.copyMessages(msgs, folder);
    }

    @Override
    public void delete(List<? extends Message> msgs, String trashFolderName) throws MessagingException {
        try {
            moveOrCopyMessages(msgs, trashFolderName, true);
        } catch (MessagingException me) {
            me.setPermanentFailure(true);
            throw me;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExchangeFolder) {
            return ((ExchangeFolder) o).mName.equals(this.mName);
        }
        return super.equals(o);
    }

    @Override
    public void fetch(List<ExchangeMessage> msgs,
                      FetchProfile fetchProfile,
                      MessageRetrievalListener<ExchangeMessage> listener)
            throws MessagingException {
        if (msgs != null) {
            int size = msgs.size();
            int nowCount;

            for (int count = 0; count < size; count++) {
                ExchangeMessage exMessage = msgs.get(count);
                boolean isRetrieve = false;

                PreviewResult pvResult = MessagePreviewExtractor.getInstance().extract(exMessage);
                if (pvResult.isPreviewNeeded() && (TextUtils.isEmpty(pvResult.getPreviewText()))) {
                    isRetrieve = true;
                }

                if (isRetrieve || (fetchProfile.contains(FetchProfile.Item.BODY_SANE) ||
                        fetchProfile.contains(FetchProfile.Item.BODY)) &&
                        fetchProfile.contains(FetchProfile.Item.EXCHANGE)) {

                    // 获取邮件详情，IS_READ 时同时标记为已读
                    Gson tmGson = new Gson();

                    if (listener != null) {
                        listener.messageStarted(exMessage.getUid(), count, size);
                    }

                    nowCount = fetchProfile.contains(FetchProfile.Item.IS_READ) ? 1 : 0;

                    RequestBody body2 = store.getFetchMessageBody(exMessage.getUid(), nowCount);
                    String responseStr = store.sendRequest(mFolderUrl + "API/Email/getMessage", HTTP_METHOD_POST, body2, null, true);

                    ExMessage message = tmGson.fromJson(responseStr, ExMessage.class);
                    exMessage.parse(message);

                    MailSDK.messageCache.put(message.getItemId(), message);

                    // 通知更新已读
                    EventBus.getDefault().post(new MailReadEvent(exMessage.getUid()));
                }

                if(listener != null) {
                    listener.messageFinished(exMessage, count, size);
                }
            }
        }
    }

    @Override
    public void fetchPart(Message message, Part part,
                          MessageRetrievalListener<Message> listener) throws MessagingException {
        MimeUtility.mimeTypeMatches(part.getMimeType(), "text/*");
    }

    @Override
    public int getFolderUnread() throws MessagingException {

        // 1. 实际的文件夹: 向服务端请求未读数
        // 2. 星标虚拟文件夹: 使用本地的虚拟文件夹统计
        if (TextUtils.equals(mName,"K9Mail-FLAGGED") || mName.contains("K9Mail-FLAGGED") || "K9Mail-FLAGGED".contains(mName)){
            return AccountManager.getInstance(MailSDK.getContext()).getDefaultAccount().getLocalStore().getFolder(mName).getFlaggedFolderUnread();
        }
        String url = this.mFolderUrl + "API/Email/Messages/unread";
        FolderUnreadRequest folderUnreadReq = new FolderUnreadRequest();
        folderUnreadReq.folderId = mFolderId;

        RequestBody searchFolderUnreadBody = store.getSearchFolderUnreadBody(folderUnreadReq);
        String responseStr = store.sendRequest(url,
                HTTP_METHOD_POST,
                searchFolderUnreadBody,
                null,
                true);

        int count = 0;
        if (TextUtils.isDigitsOnly(responseStr)) {
            count = Integer.parseInt(responseStr);
        }

        return count;
    }

    @Override
    public int getFlaggedMessageCount() throws MessagingException {
        return -1;
    }

    @Override
    public ExchangeMessage getMessage(String uid)
            throws MessagingException {

        return new ExchangeMessage(uid, this);
    }

    @Override
    public int getMessageCount() throws MessagingException {
        open(0);
        try {
            RequestBody body2 = this.store.getFolderBody(mFolderId);

            String responseStr = this.store.sendRequest(this.mFolderUrl
                            + "API/Email/getFolder", HTTP_METHOD_POST,
                    body2, null, true);

            JSONObject jsonObject = new JSONObject(responseStr);

            mMessageCount = jsonObject.getInt("totalCount");
            mUnreadMessageCount = jsonObject.getInt("unreadCount");

            return this.mMessageCount;
        } catch (AuthenticationFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new MessagingException("getMessageCount error", e);
        }
    }

    @Override
    public List<ExchangeMessage> getMessages(int pageNo, int pageSize, Date earliestDate,
                                             MessageRetrievalListener<ExchangeMessage> listener)
            throws MessagingException {
        List<ExchangeMessage> list = new ArrayList<>();
        // 同一文件夹翻页时沿用第一页的截止时间
        String endTime = timeMap.get(mFolderId);
        if (pageNo == 0 || TextUtils.isEmpty(endTime)) {
            endTime = formatNow();
            timeMap.put(mFolderId, endTime);
        }
        return doSearch(SearchMessageRequest.newBuilder().setFolderId(mFolderId).setPageSize(pageSize).setPageNo(pageNo)
                .setStart(MIN_DATE).setEnd(endTime).build(), list, listener);
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    @Nullable
    public String getParent() {
        return mParent;
    }

    public ExchangeStore getStore() {
        return this.store;
    }

    @Override
    public String getUidFromMessageId(Message message) throws MessagingException {
        Log.e("k9", "Unimplemented method getUidFromMessageId "
                + "in ExchangeStore.ExchangeFolder could lead to duplicate messages "
                + " being uploaded to the Sent folder");
        return null;
    }

    @Override
    public int getUnreadFlaggedMessageCount() throws MessagingException {
        return -1;
    }

    @Override
    public int getUnreadMessageCount() throws MessagingException {
        getMessageCount();
        return mUnreadMessageCount;
    }

    @Override
    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public Map<String, String> moveMessages(List<? extends Message> list, Folder folder)
            throws MessagingException {

        moveOrCopyMessages(list, folder.getName(), true);
        return super.moveMessages(list, folder);
    }

    @Override
    public void open(int mode) throws MessagingException {
        this.store.getHttpClient();
        this.mIsOpen = true;
    }

    @Override
    public boolean areMoreMessagesAvailable(int pageNo, Date earliestDate) throws IOException, MessagingException {

        return (pageNo > 1);
    }

    @Override
    public List<ExchangeMessage> search(String decodedQueryString, Folder.SearchCondition condition, Set<Flag> inFlags, Set<Flag> outFlags)
            throws MessagingException {
        List<ExchangeMessage> list = new ArrayList<>();

        SearchMessageRequest.Builder builder = SearchMessageRequest.newBuilder().setFolderId(mFolderId)
                .setPageSize(20).setStart(MIN_DATE).setEnd(formatNow());

        if (inFlags != null) {
            for (Flag flag : inFlags) {
                switch (flag) {
                    case SEEN:
                        builder.setIsRead(1);
                        break;
                    case FLAGGED:
                        builder.setFlag(1);
                        break;
                    default:

                }
            }
        }

        if (!TextUtils.isEmpty(decodedQueryString)) {
            switch (condition) {
                case TEXT:
                    builder.setBody(decodedQueryString);
                    break;
                case SUBJECT:
                    builder.setSubject(decodedQueryString);
                    break;
                case FROM:
                    builder.setSender(decodedQueryString);
                    break;
                case TO:
                    builder.setToRecipients(decodedQueryString);
                    break;
                default:
                    builder.setBody(decodedQueryString);
            }
        }

        SearchMessageRequest req = builder.build();

        return doSearch(req,list,null);
    }

    @Override
    public void setFlags(List<? extends Message> msgs, Set<Flag> flags, boolean newState) throws MessagingException {
        String[] messageIds = new String[msgs.size()];
        int size = msgs.size();

        for (int i = 0; i < size; i++) {
            messageIds[i] = msgs.get(i).getUid();
        }
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN:
                case FLAGGED:
                    // 标星或已读操作
                    markServerMessagesReadOrFlagged(messageIds, flag, newState);
                    break;
                case DELETED:
                    deleteMessages(messageIds);
                    break;
                default:

            }
        }
    }

    @Override
    public void setFlags(Set<Flag> set, boolean newState)
            throws MessagingException {
        Log.e("k9", "Unimplemented method setFlags(Set<Flag>, boolean) breaks " +
                "markAllMessagesAsRead and EmptyTrash");
    }

    public void setFolderId(String folderId) {
        this.mFolderId = folderId;
    }

    public void setFolderUrl(String folderUrl) {
        this.mFolderUrl = folderUrl;
    }

    public void setParent(String parentName) {
        this.mParent = parentName;
    }

    public String getFolderId() {
        return this.mFolderId;
    }

    @Override
    public void delete(boolean recurse) throws MessagingException {
        throw new Error("ExchangeFolder.delete() not implemeneted");
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        return true;
    }

    @Override
    public boolean exists() throws MessagingException {
        return true;
    }
}
