/*
 * Changes the behaviour of other app classes through AspectJ around-advice, so they never need to
 * be edited. The splash advice starts an asynchronous server-configuration fetch. On success, that
 * fetch writes settings into the shared preference store, the static IM client builder and the
 * file SDK, and those values later drive file transfer, the net-disk tab and other features. The
 * other advices toggle views, send file previews to a fixed screen, force the V5 file sender and
 * protocol, fill contact remarks and rebuild sticker locale maps. The two public fields are the
 * only state kept between advice calls.
 */
package com.drarezo.aop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarezo.app.fragment.WorkplaceFragmentCustom;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseActivity;
import com.drarezo.biz.McRemarksEditActivity;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.imfile.FileSDK;
import com.drarezo.log.MLog;
import com.drarezo.main.HomeFragment;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ChatFileActivity;
import com.drarezo.start.fragment.SplashFragment;
import com.drarezo.sticker.model.StickerLocaleMap;
import com.drarezo.sysconfig.ServerInfoResult;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.McPreferences;
import com.drarezo.util.PhoneUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.ConnectApplication;
import com.branoro.bean.ContactBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.model.OrganizationUser;
import com.branoro.transfer.Transfer;
import com.branoro.transfer.TransferProtocol;

import app.core.LanguageUtils;
import app.core.config.ConfigStore;
import app.core.server.ServerConfigRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.json.JSONObject;

@Aspect
public class CustomAspect {
    /**
     * Set from the url of the "article_detail_mxp" config entry. It stays null until a successful
     * fetch contains that entry.
     */
    public String mArticleDetailMxpUrl = null;
    /**
     * Holds the observer of the latest config fetch so that a new fetch can dispose of the
     * previous one first.
     */
    public McObserver<Result<List<ServerInfoResult>>> disposableServersScope = null;

    /**
     * Disposing the old observer first means that if the splash start runs twice, only the newer
     * response is applied.
     */
    private void getServersScopeStart(Context context) {
        if (disposableServersScope != null) {
            disposableServersScope.dispose();
        }
        disposableServersScope = new McObserver<Result<List<ServerInfoResult>>>(context) {
            @Override
            public void onFailed(Throwable e) {
                MLog.e("getServersScope failed:" + e.getMessage());
            }

            @Override
            public void onSuccess(Result<List<ServerInfoResult>> result) {
                // A response that arrives but reports failure is neither applied nor saved, so the
                // previously stored configuration stays in effect.
                if (result.isSuccess()) {
                    refreshServerConfig(result);
                    ServerConfigRepository.saveServersResult(result);
                }
            }
        };
        // Captured before subscribing. doFinally logs the elapsed milliseconds whether the call
        // succeeds, fails or is disposed.
        long start = System.currentTimeMillis();
        // The request runs on the io scheduler and its callbacks run on the main thread, so
        // refreshServerConfig updates the builder and preferences on the main thread.
        ServerConfigRepository.api().getServersScope("android",
                BuildConfigHelper.appKey(), getMainVersion())
                .subscribeOn(Schedulers.io())
                .doFinally(() -> {
                    MLog.i("getServersScope time:" + (System.currentTimeMillis() - start));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableServersScope);
    }

    /**
     * Sent to the server as the version parameter of the scope request. It is a constant, so it
     * does not follow the build's own version.
     */
    public static String getMainVersion() {
        return "3.1.0";
    }

    /**
     * Matches each entry by its code and copies fields from its JSON object value into the IM
     * client builder, the file SDK, the preference store or mArticleDetailMxpUrl. Unknown codes
     * and non-object values are ignored. If a matched object lacks a field, Gson's get returns
     * null and the getAs call throws a NullPointerException, which stops the loop before later
     * entries and before the final Transfer refresh.
     */
    private void refreshServerConfig(Result<List<ServerInfoResult>> result) {
        List<ServerInfoResult> servers = result.getData();
        ConfigStore.get().updateConfigs(servers);
        McPreferences mmkv = MMKVExtension.defaultMMKV();
        // Resets both switches before the loop, so a switch the server no longer sends does not
        // keep its old value. Roaming search becomes an empty string and the net-disk key stays
        // absent unless an entry rewrites them.
        mmkv.putString("roamingSearchSwitch", "");
        mmkv.remove("sys_show_netdisk_tab");
        // Records whether a "file_send" entry was seen. If none was, both protocol keys are
        // removed after the loop.
        boolean support_send_image_protocol = false;
        for (ServerInfoResult serverInfoResult : servers) {
            JsonElement element = serverInfoResult.getValue();
            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();
                if (TextUtils.equals("sourceid_to_app", serverInfoResult.getCode())) {
                } else if (TextUtils.equals("file_server_4.0", serverInfoResult.getCode())) {
                    // These port and host values replace the build-config defaults set by the
                    // getFileServers advice.
                    MIMClient.getBuilder().filePort = obj.get("port").getAsInt();
                    MIMClient.getBuilder().fileServer = obj.get("ip").getAsString();
                } else if (TextUtils.equals("file_server_5.0", serverInfoResult.getCode())) {
                    // The enable50 flag decides whether FileSDK uses the V5 sender. The V5 port
                    // and host are stored separately from the 4.0 pair.
                    FileSDK.useV5Sender(obj.get("enable50").getAsBoolean());
                    MIMClient.getBuilder().filePortV5 = obj.get("port").getAsInt();
                    MIMClient.getBuilder().fileServerV5 = obj.get("ip").getAsString();
                } else if (TextUtils.equals("file_oss", serverInfoResult.getCode())) {
                    // Stores the whole object as JSON text for later parsing.
                    mmkv.putString("oss_config", obj.toString()).apply();
                } else if (TextUtils.equals("file_send", serverInfoResult.getCode())) {
                    support_send_image_protocol = true;
                    mmkv.putString("file_send_protocol", obj.get("protocol").getAsString())
                            .putString("file_send_image_protocol", obj.get("image_protocol").getAsString())
                            .apply();
                } else if (TextUtils.equals("article_detail_mxp", serverInfoResult.getCode())) {
                    mArticleDetailMxpUrl = obj.get("url").getAsString();
                } else if (TextUtils.equals("eom_support_file_type", serverInfoResult.getCode())) {
                    mmkv.putString("support_file_type", obj.get("fileType").getAsString()).apply();
                    if (obj.has("online_edit_preview_enabled")) {
                        // Only the string "1" enables the option. A numeric 1 also reads as "1"
                        // through getAsString, while "true" or "0" disables it.
                        boolean online_edit_preview_enabled = TextUtils.equals("1", obj.get("online_edit_preview_enabled").getAsString());
                        mmkv.putBoolean("online_edit_preview_enabled", online_edit_preview_enabled).apply();
                    }
                } else if (TextUtils.equals("im_delete_session_sync", serverInfoResult.getCode())) {
                    // Uses the same rule: the string "1" turns deletion sync on, and any other
                    // value turns it off.
                    MIMClient.getBuilder().isDelSessionSync = TextUtils.equals("1", obj.get("sync").getAsString());
                } else if (TextUtils.equals("mixin", serverInfoResult.getCode())) {
                    mmkv.putString("mixin_time_limit", obj.get("mixin_time_limit").getAsString()).apply();
                } else if (TextUtils.equals("lenovo_online_disk", serverInfoResult.getCode())) {
                    // Stores the flag as a boolean. An "open" value of "1" gives true, and
                    // anything else gives false.
                    mmkv.putBoolean("sys_show_netdisk_tab",
                            TextUtils.equals(obj.get("open").getAsString(), "1")).apply();
                } else if (TextUtils.equals("maxEmailCount", serverInfoResult.getCode())) {
                    mmkv.putString("max_email_count", obj.get("maxCount").getAsString()).apply();
                } else if (TextUtils.equals("RoamingSearchSwitch", serverInfoResult.getCode())) {
                    mmkv.putString("roamingSearchSwitch", obj.get("roamingSearchSwitch_onoroff").getAsString()).apply();
                } else if (TextUtils.equals("updatePsw", serverInfoResult.getCode())) {
                    MLog.i("updatePsw: " + obj.get("updatePsw").getAsString());
                }
            } else if (element.isJsonArray()) {

            }
        }
        // Without a "file_send" entry, stale protocols are cleared, so Transfer falls back to
        // whatever it uses when the keys are absent.
        if (!support_send_image_protocol) {
            mmkv.remove("file_send_protocol").remove("file_send_image_protocol");
        }
        MLog.i("文件发送配置更新->" + mmkv.getString("file_send_protocol", null));
        // Runs last so that Transfer reads the protocol keys written above.
        Transfer.refreshConfig(ConnectApplication.getInstance());
    }

    /**
     * Shows the tab strip only when the list passed to initView has two or more items; a null,
     * empty or single-item list hides it. The original initView then runs unchanged. The
     * fragment's view must already exist, because getView() is dereferenced without a check.
     */
    @Around("execution(* com.drarezo.app.fragment.WorkplaceFragmentCustom.initView(..))")
    public void workplaceFragmentCustomInitView(ProceedingJoinPoint joinPoint) throws Throwable {
        List result = (List) joinPoint.getArgs()[0];
        WorkplaceFragmentCustom fragment = (WorkplaceFragmentCustom) joinPoint.getTarget();
        View root = fragment.getView();
        RelativeLayout tabs = root.findViewById(R.id.tab_relative);
        if (tabs != null) {
            if (result == null || result.isEmpty() || result.size() == 1) {
                tabs.setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.VISIBLE);
            }
        }
        joinPoint.proceed();
    }

    /**
     * Hides the feedback entry before the original afterViews runs. The nav_feedback view must
     * exist in the layout, or setVisibility throws.
     */
    @Around("execution(* com.drarezo.me.activity.SettingActivity.afterViews(..))")
    public void settingActivityAfterViews(ProceedingJoinPoint joinPoint) throws Throwable {
        SettingActivity activity = (SettingActivity) joinPoint.getTarget();
        View feedback = activity.findViewById(R.id.nav_feedback);
        feedback.setVisibility(View.GONE);
        joinPoint.proceed();
    }

    /**
     * Runs the original first and swallows any exception it throws, so the title bar is still
     * toggled afterwards. The position indexes the bottom navigation menu: if the item at that
     * index is tab_me, the title bar is hidden, and otherwise it is shown.
     */
    @Around("execution(* com.drarezo.main.HomeFragment.onPageSelected(..))")
    public void homeFragmentOnPageSelected(ProceedingJoinPoint joinPoint) {
        try {
            joinPoint.proceed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        int position = (int) joinPoint.getArgs()[0];
        HomeFragment fragment = (HomeFragment) joinPoint.getTarget();
        int id = fragment.binding.bottomNavigationView.getMenu().getItem(position).getItemId();
        if (id == R.id.tab_me) {
            //隐藏
            fragment.binding.titleBar.setVisibility(View.GONE);
        } else {
            //显示
            fragment.binding.titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces previewFile completely, so the original never runs. It always opens
     * ChatFileActivity with the given extras plus the message and an "unknown" flag of true. The
     * message must be Serializable at runtime, or the cast throws ClassCastException.
     */
    @Around("execution(* com.drarezo.session.utils.ChatHelper.previewFile(..))")
    public void chatHelperPreviewFile(ProceedingJoinPoint joinPoint) {
        IMMessage message = (IMMessage) joinPoint.getArgs()[0];
        BaseActivity activity = (BaseActivity) joinPoint.getArgs()[1];
        Bundle extras = (Bundle) joinPoint.getArgs()[2];
        Intent intent = new Intent(activity, ChatFileActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("message", (Serializable) message);
        intent.putExtra("unknown", true);
        activity.startActivity(intent);
    }

    /**
     * Replaces customHeader completely, since it takes a plain JoinPoint and never proceeds. It
     * puts the user in the remark TextView's tag so that onRemarkResult can find it later. It
     * hides the remarks row on the current user's own card, fills the memo from the private-extras
     * JSON, and enables editing only for friends.
     */
    @Around("execution(* com.drarezo.contacts.activity.V5VCardActivity.customHeader(..))")
    public void v5VCardActivityCustomHeader(JoinPoint joinPoint) throws Throwable {
        V5VCardActivity activity = (V5VCardActivity) joinPoint.getTarget();
        View header = (View) joinPoint.getArgs()[0];
        View remarksContainer = header.findViewById(R.id.mc_vcard_remarks_container);
        TextView altName = header.findViewById(R.id.mc_text_vcard_remarks);
        ImageView remarksIcon = header.findViewById(R.id.img_vcard_remarks);
        OrganizationUser organizationUser = (OrganizationUser) joinPoint.getArgs()[1];
        if (altName != null && remarksIcon != null && organizationUser != null) {
            altName.setTag(organizationUser);
            // Hiding the row on the user's own card does not return early; the hint and enable
            // state below are still set.
            if (organizationUser.getUid().equals(MucSdk.curUserInfo().getUid())) {
                remarksContainer.setVisibility(View.GONE);
            }
            String memo = "";
            if (!TextUtils.isEmpty(organizationUser.getPrivateExtras())) {
                // optString returns an empty string when there is no memo, so the text is cleared.
                // Invalid JSON throws JSONException out of the advice. When the extras are empty,
                // the text is left untouched and memo stays empty.
                memo = new JSONObject(organizationUser.getPrivateExtras()).optString("memo");
                if (!TextUtils.isEmpty(memo)) {
                    altName.setText(memo);
                } else {
                    altName.setText("");
                }
            }
            if (ContactBean.getInstance(activity).isFriend(organizationUser.getUid(),
                    ConnectApplication.getInstance().getBaseAppKey())) {
                //我的好友
                altName.setHint(R.string.mc_vcard_remarks_friend_hint);
                // The listener captures the memo as it was when the header was built, not any
                // later edit.
                String finalMemo = memo;
                remarksContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McActionSheet.ListAdapter adapter = new McActionSheet.ListAdapter(
                                new String[]{v.getContext().getString(R.string.p_contacts_vcard_sheet_copy)}
                        );
                        adapter.setOnItemClickListener(new McActionSheet.OnItemClickListener<String>() {
                            @Override
                            public void onItemClick(McActionSheet actionSheet, McActionSheet.ItemHolder itemHolder, String item) {
                                actionSheet.dismiss();
                                PhoneUtils.copy(activity, finalMemo);
                                ToastUtils.showShort(activity, R.string.vcard_copy_success);
                            }
                        });
                        new McActionSheet.Builder().setAdapter(adapter).build()
                                .show(((FragmentActivity) v.getContext()).getSupportFragmentManager());
                    }
                });
                // Opens the remark editor with the current memo. The edited value comes back
                // through onActivityResult, which onRemarkResult intercepts.
                remarksContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McRemarksEditActivity.start(activity, finalMemo, organizationUser);
                    }
                });
                remarksContainer.setEnabled(true);
                remarksIcon.setEnabled(true);
            } else {
                // Non-friends get a different hint, and both the row and the icon are disabled, so
                // remarks cannot be edited.
                altName.setHint(R.string.mc_vcard_remarks_hint);
                remarksContainer.setEnabled(false);
                remarksIcon.setEnabled(false);
            }
        }
    }

    /**
     * Replaces onActivityResult completely, so the original runs for no request code. It acts only
     * when the request code is 201, the result is RESULT_OK and data is present. In that case it
     * shows the "result" extra as the remark text.
     */
    @Around("execution(* com.drarezo.contacts.activity.V5VCardActivity.onActivityResult(..))")
    public void onRemarkResult(JoinPoint joinPoint) throws Throwable {
        int requestCode = (int) joinPoint.getArgs()[0];
        int resultCode = (int) joinPoint.getArgs()[1];
        Intent data = (Intent) joinPoint.getArgs()[2];
        if (requestCode == McRemarksEditActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            V5VCardActivity activity = (V5VCardActivity) joinPoint.getTarget();
            TextView remark = activity.findViewById(R.id.mc_text_vcard_remarks);
            if (remark != null) {
                OrganizationUser user = (OrganizationUser) remark.getTag();
                String result = data.getStringExtra(McRemarksEditActivity.EXTRA_RESULT);
                remark.setText(result);
                if (user != null && !TextUtils.isEmpty(user.getPrivateExtras())) {
                    new JSONObject(user.getPrivateExtras()).put("memo", result);
                }
            }
            // Passes the same result code and data on as this activity's own result, so whoever
            // opened the card also receives the edit.
            activity.setResult(resultCode, data);
        }
    }

    /**
     * When the arguments are exactly a Context and a String, the original filter is skipped. For
     * the mail module id, if openMail succeeds, the open is reported to monitor and false is
     * returned. Every other case returns true, including the mail id when openMail fails. Calls
     * with other argument shapes fall through to the original.
     */
    @Around("execution(* com.branoro.bean.ModuleUIHelper.filter(..))")
    public boolean moduleUIHelperFilter(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length == 2 && args[0] instanceof Context && args[1] instanceof String) {
            Context context = (Context) args[0];
            String appId = args[1].toString();
            if (TextUtils.equals(appId, "com.branoro.mission.mail")) {
                if (ModuleUIHelper.openMail(context)) {
                    ModuleUIHelper.monitor(context.getApplicationContext(), appId);
                    return false;
                }
            }
            return true;
        } else {
            return (boolean) joinPoint.proceed();
        }
    }

    /**
     * Messages whose sender id is "imconsole" show the localized group-admin label. That label is
     * read from the current activity, which must not be null. All other messages return the
     * original result, with null turned into an empty string.
     */
    @Around("execution(* com.drarezo.im.api.model.IMMessage.getFName(..))")
    public String imMessageGetFName(ProceedingJoinPoint joinPoint) throws Throwable {
        IMMessage message = (IMMessage) joinPoint.getTarget();
        if (TextUtils.equals(message.getFId(), "imconsole")) {
            return AppManager.getCurrentActivity().getString(R.string.p_contacts_group_admin);
        }
        Object result = joinPoint.proceed();
        return result != null ? result.toString() : "";
    }

    /**
     * Replaces getFileServers: it always enables the V5 sender and takes the port and host from
     * the build config. A later successful config fetch can overwrite these builder fields.
     */
    @Around("execution(* com.branoro.ConnectApplication.getFileServers(..))")
    public void connectApplicationGetFileServers(ProceedingJoinPoint joinPoint) {
        FileSDK.useV5Sender(true);
        MIMClient.getBuilder().filePort = BuildConfigHelper.imFilePort();
        MIMClient.getBuilder().fileServer = BuildConfigHelper.imFileHost();
    }

    /**
     * Starts the config fetch with the application context before the original start runs, so the
     * observer does not hold on to the fragment. Anything the original start throws is logged and
     * swallowed.
     */
    @Around("execution(* com.drarezo.start.fragment.SplashFragment.start(..))")
    public void splashFragmentStart(ProceedingJoinPoint joinPoint) {
        Context context = ((SplashFragment) joinPoint.getTarget()).requireContext();
        getServersScopeStart(context.getApplicationContext());
        try {
            joinPoint.proceed();
        } catch (Throwable throwable) {
            MLog.e(throwable);
        }
    }

    /**
     * Every result passes through LanguageUtils.mapToLocale. If the original throws an Exception,
     * or returns null so that toString throws, the value mapped is null.
     */
    @Around("execution(* com.drarezo.util.LocaleHelper.getLanguage(..))")
    public String localeHelperGetLanguage(ProceedingJoinPoint joinPoint) throws Throwable {
        String language = null;
        try {
            Object local = joinPoint.proceed();
            language = local.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LanguageUtils.mapToLocale(language);
    }

    /**
     * Never consults the original, so this method always returns IMFileV5 whatever protocol keys
     * refreshServerConfig stored.
     */
    @Around("execution(* com.branoro.transfer.Transfer.getFileSendProtocol(..))")
    public TransferProtocol transferGetFileSendProtocol(ProceedingJoinPoint joinPoint) {
        return TransferProtocol.IMFileV5;
    }

    /**
     * Replaces showRemarks. It sets the text and a tag only when the extras JSON has a non-empty
     * memo; otherwise the TextView keeps its previous content. The tag joins the uid and appkey,
     * so uid "u1" and appkey "k" give "u1k". Invalid JSON throws JSONException.
     */
    @Around("execution(* com.drarezo.contacts.adapter.ContactsAdapter.showRemarks(..))")
    public void contactsAdapterShowRemarks(JoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        TextView memo = (TextView) args[0];
        OrganizationUser user = (OrganizationUser) args[1];
        String private_extras = user.getPrivateExtras();
        if (!TextUtils.isEmpty(private_extras)) {
            JSONObject jsonObject = new JSONObject(private_extras);
            String text = jsonObject.optString("memo");
            if (!TextUtils.isEmpty(text)) {
                memo.setText(text);
                memo.setTag(user.getUid()+user.getAppkey());
            }
        }
    }


    /**
     * Replaces the sticker deserializer. It expects an array of objects, each with a locale and a
     * value. The locale is either a plain string or an object with "name":
     * {"locale":"en","value":"Smile"} maps "en" to "Smile", and
     * {"locale":{"name":"en"},"value":"Smile"} maps the same way.
     */
    @Around("execution(* com.drarezo.sticker.model.StickerLocaleJsonDeserializer.deserialize(..))")
    public StickerLocaleMap deserializeStickerLocaleJson(ProceedingJoinPoint joinPoint) {
        StickerLocaleMap stickerLocaleMap = new StickerLocaleMap();
        JsonElement jsonElement = (JsonElement) joinPoint.getArgs()[0];
        // Input that is not an array yields an empty map. Array items that are not objects, or
        // that have no locale, are skipped. A matched item without a value makes getAsString
        // throw.
        if(jsonElement != null && jsonElement.isJsonArray()){
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                if(element != null && element.isJsonObject()){
                    JsonElement localeElement = element.getAsJsonObject().get("locale");
                    if(localeElement != null){
                        if(localeElement.isJsonObject()){
                            String name = localeElement.getAsJsonObject().get("name").getAsString();
                            String value = element.getAsJsonObject().get("value").getAsString();
                            stickerLocaleMap.put(name,value);
                        }else{
                            String name = localeElement.getAsString();
                            String value = element.getAsJsonObject().get("value").getAsString();
                            stickerLocaleMap.put(name,value);
                        }
                    }
                }
            }
        }
        return stickerLocaleMap;
    }

}
