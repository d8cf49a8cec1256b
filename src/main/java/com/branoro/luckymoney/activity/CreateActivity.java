/*
 * Screen where the user fills in a red packet and sends the create request. Edits to the quantity
 * and amount fields, and picks in the member dialog, all run refresh. refresh recomputes the sum
 * and the first form error and gates the submit button; selectType switches the form between the
 * three types and refreshes too. submit builds a CreateRedEnvelopeRequest from the current fields,
 * turns it into parameters through LMBean and posts it off the main thread. On success it returns
 * the server's red packet to the caller and finishes.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMCoverInfo;
import com.branoro.luckymoney.rest.request.CreateRedEnvelopeRequest;
import com.drarezo.log.MLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Makes a red packet for a chat: type 1 lucky (random shares of the total), 2 normal (the amount
 * for each), 3 directional (random shares for the members picked), the number of shares, the
 * amount, a greeting and a cover. Submitted, the server takes the money from the user's balance;
 * the new red packet goes back to the caller (RESULT_OK, extras rid, type, greeting, coverId)
 * for the chat to send.
 */
public class CreateActivity extends BaseRpActivity {
    /** The chat the red packet is for. */
    public static final String EXTRA_SID = "sid";
    /** The uids a directional red packet may go to (the chat's members). */
    public static final String EXTRA_MEMBERS = "members";
    /**
     * Result extras, filled from the server's answer in submit.
     */
    public static final String EXTRA_RID = "rid";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_GREETING = "greeting";
    public static final String EXTRA_COVER_ID = "coverId";

    /**
     * Request code of the cover picker, matched in onActivityResult.
     */
    private static final int REQUEST_COVER = 11;
    /**
     * MAX_AMOUNT caps the whole sum paid; MIN_SHARE is the least any one share may get.
     */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("200");
    private static final BigDecimal MIN_SHARE = new BigDecimal("0.01");

    View layoutRoot, quantityLayout, layoutError, changeLayout, viewIndicator, layoutQuantityEdit, layoutChoose, layoutCover;
    TextView quantityTv, quantityTipsTv, totalTv, totalTipsTv, sumTv, errorTv, type1Tv, type2Tv, type3Tv, lmCreateGeTv,
            tvChooseTip, lmCreateYuanTv, tvCoverTip;
    EditText quantityEt, totalEt, greetingEt;
    ImageView totalIv, ivChoose, ivCover;
    Button summitBtn;
    ScrollView lmCreateSv;
    String[] lmGreetingTypeArr, lmGreetingArr;

    private Unbinder unbinder;
    /**
     * 1 is lucky, 2 normal, 3 directional. It starts at 1 and changes only through selectType.
     */
    private int type = 1;
    /**
     * The uids picked for a directional packet, kept in the order of EXTRA_MEMBERS; its size is
     * the quantity for type 3.
     */
    private final List<String> receivers = new ArrayList<>();
    /**
     * The chosen cover; while it is null, no cover id is sent.
     */
    @Nullable
    private LMCoverInfo cover;

    public static Intent createIntent(Context context, String sid, String[] members) {
        return new Intent(context, CreateActivity.class).putExtra(EXTRA_SID, sid).putExtra(EXTRA_MEMBERS, members);
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.lm_redee);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_create);
        unbinder = ButterKnife.bind(this);
        // Each finished edit of quantity or amount re-checks the whole form.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        };
        quantityEt.addTextChangedListener(watcher);
        totalEt.addTextChangedListener(watcher);
        summitBtn.setOnClickListener(v -> submit());
        // the directional type's tip opens its introduction
        quantityTipsTv.setOnClickListener(v -> {
            if (type == 3) {
                startActivity(new Intent(this, IntroduceActivity.class));
            }
        });
        String[] members = getIntent().getStringArrayExtra(EXTRA_MEMBERS);
        // The directional tab shows only when the caller gave members to pick from.
        type3Tv.setVisibility(members != null && members.length > 0 ? View.VISIBLE : View.GONE);
        // Sets up the labels, indicator and button state for the default lucky type.
        selectType(1);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    void clickType1() {
        selectType(1);
    }

    void clickType2() {
        selectType(2);
    }

    void clickType3() {
        selectType(3);
    }

    void clickChooseMember() {
        final String[] members = getIntent().getStringArrayExtra(EXTRA_MEMBERS);
        if (members == null || members.length == 0) {
            return;
        }
        // checked starts from the current receivers and is copied back only on OK, so Cancel or
        // dismissing the dialog keeps the earlier choice.
        final boolean[] checked = new boolean[members.length];
        for (int i = 0; i < members.length; i++) {
            checked[i] = receivers.contains(members[i]);
        }
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(members, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Rebuilt in members order; refresh then updates the quantity, the
                    // chosen-count tip and the button.
                    receivers.clear();
                    for (int i = 0; i < members.length; i++) {
                        if (checked[i]) {
                            receivers.add(members[i]);
                        }
                    }
                    refresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void chooseCover() {
        startActivityForResult(LMCoverListActivity.CoverListIntentFactory.newIntent(this), REQUEST_COVER);
    }

    void clickChoose() {
        new AlertDialog.Builder(this)
                .setItems(lmGreetingTypeArr, (dialog, which) -> {
                    // The greeting at the same index as the picked label goes into the field, with
                    // the cursor at its end, so both arrays must share order and length.
                    greetingEt.setText(lmGreetingArr[which]);
                    greetingEt.setSelection(greetingEt.length());
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COVER && resultCode == RESULT_OK && data != null) {
            // The picked cover comes back in the lm_cover extra. Its name goes into the tip, and
            // its image loads with the red colour as placeholder.
            cover = (LMCoverInfo) data.getSerializableExtra("lm_cover");
            if (cover != null) {
                tvCoverTip.setText(cover.getName());
                Glide.with(this).load(cover.getUrl()).placeholder(R.color.lm_redee).into(ivCover);
            }
        }
    }

    private void selectType(int type) {
        this.type = type;
        type1Tv.setSelected(type == 1);
        type2Tv.setSelected(type == 2);
        type3Tv.setSelected(type == 3);
        TextView selected = type == 1 ? type1Tv : type == 2 ? type2Tv : type3Tv;
        // The indicator moves under the chosen tab by that tab's left edge.
        viewIndicator.setTranslationX(selected.getLeft());
        // Type 3 hides the quantity field, since its quantity is the number of picked receivers,
        // and shows the member chooser instead.
        layoutQuantityEdit.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        layoutChoose.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        totalIv.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        // Type 2 asks for the amount of each share; types 1 and 3 ask for the total that is split
        // among the shares.
        totalTv.setText(type == 2 ? R.string.lm_create_single_amount : R.string.lm_create_total_amount);
        totalTipsTv.setText(type == 2 ? R.string.lm_create_normal_tip : R.string.lm_create_lucky_tip);
        quantityTipsTv.setText(type == 3 ? getString(R.string.lm_directional_luckymoney_introduction) : null);
        // The first greeting is the hint, and in submit it is also the greeting sent when the
        // field is empty.
        greetingEt.setHint(lmGreetingArr[0]);
        refresh();
    }

    private int quantity() {
        if (type == 3) {
            return receivers.size();
        }
        try {
            // Empty or non-numeric text counts as 0, which keeps submit off.
            return Integer.parseInt(quantityEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Nullable
    private BigDecimal amount() {
        try {
            // Empty or malformed text gives null. BigDecimal keeps the typed scale, which the
            // cents check in refresh relies on.
            return new BigDecimal(totalEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The sum to pay and the first problem of the form (shown in the error bar; submit stays off).
     */
    private void refresh() {
        int quantity = quantity();
        BigDecimal amount = amount();
        tvChooseTip.setText(receivers.isEmpty() ? getString(R.string.lm_create_choose_tip)
                : getString(R.string.lm_create_chosen_format, receivers.size()));
        // The sum paid: for type 2 the share times the quantity, so 12.5 x 3 shows as 37.50; for
        // types 1 and 3 the amount as typed.
        BigDecimal sum = amount == null ? BigDecimal.ZERO : type == 2 ? amount.multiply(BigDecimal.valueOf(quantity)) : amount;
        sumTv.setText(getString(R.string.lm_amount_format, sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
        String error = null;
        // The checks run in this order and only the first problem is shown. A missing quantity in
        // types 1 and 2 shows no text but still disables submit.
        if (quantity <= 0) {
            error = type == 3 ? getString(R.string.lm_create_error_no_receiver) : null;
        } else if (amount != null && amount.scale() > 2) {
            // More than two decimals is refused, e.g. 1.005, which has scale 3.
            error = getString(R.string.lm_create_error_cents);
        } else if (amount != null && sum.compareTo(MAX_AMOUNT) > 0) {
            // E.g. type 2 with 50 for each of 5 shares sums to 250, above the cap of 200.
            error = getString(R.string.lm_create_error_max, MAX_AMOUNT.toPlainString());
        } else if (amount != null && (type == 2 ? amount : amount.divide(BigDecimal.valueOf(quantity), 2, BigDecimal.ROUND_DOWN)).compareTo(MIN_SHARE) < 0) {
            error = getString(R.string.lm_create_error_min);
        }
        showError(error);
        // An amount of 0 or less raises no error text but still leaves submit off.
        summitBtn.setEnabled(error == null && quantity > 0 && amount != null && amount.signum() > 0);
    }

    private void showError(@Nullable String error) {
        layoutError.setVisibility(error == null ? View.GONE : View.VISIBLE);
        errorTv.setText(error);
    }

    private void submit() {
        CreateRedEnvelopeRequest request = new CreateRedEnvelopeRequest();
        // The request carries the signed-in uid from the host app as its jid.
        request.setJid(getLastUid());
        request.setSid(getIntent().getStringExtra(EXTRA_SID));
        request.setType(String.valueOf(type));
        request.setQuantity(String.valueOf(quantity()));
        // The amount is sent as typed: the share for type 2, the total for types 1 and 3.
        request.setAmount(totalEt.getText().toString().trim());
        String greeting = greetingEt.getText().toString().trim();
        request.setGreeting(TextUtils.isEmpty(greeting) ? lmGreetingArr[0] : greeting);
        request.setCoverId(cover != null ? cover.getId() : null);
        // Receivers are sent as comma-joined uids, and only for the directional type.
        request.setReceivers(type == 3 ? TextUtils.join(",", receivers) : null);
        // Turned off until the answer comes, so a second tap can't send a second request; each
        // failure path turns it back on.
        summitBtn.setEnabled(false);
        // Building the parameters and making the call run on an io thread, and the answer is
        // handled on the main thread.
        Observable.fromCallable(() -> LMBean.getInstance(this).createTreeMap(request))
                .subscribeOn(Schedulers.io())
                .concatMap(params -> LMBean.getInstance(this).getRestClient().createRedEnvelope(params))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // A success flag without data counts as a failure and shows the server's
                    // message.
                    if (info.isSuccess() && info.getData() != null) {
                        Intent result = new Intent()
                                .putExtra(EXTRA_RID, info.getData().getRid())
                                .putExtra(EXTRA_TYPE, info.getData().getType())
                                .putExtra(EXTRA_GREETING, info.getData().getGreeting())
                                .putExtra(EXTRA_COVER_ID, info.getData().getCoverId());
                        // The caller gets the server's rid, type, greeting and cover id, not the
                        // form's own values.
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        showError(info.getMsg());
                        summitBtn.setEnabled(true);
                    }
                }, e -> {
                    // Any error in building or sending the request is logged, and the network
                    // message is shown.
                    MLog.e(e);
                    showError(getString(com.branoro.connect.R.string.lm_network_disabled));
                    summitBtn.setEnabled(true);
                });
    }
}
