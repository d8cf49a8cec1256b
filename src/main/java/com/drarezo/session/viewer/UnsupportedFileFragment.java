/*
 * A document page for a file no viewer can show. newInstance packs the title, extension and
 * enableForeign flag into the arguments, and onCreateView builds a centered column from them in
 * code. open only records the path and reports one loaded page to the host. The optional button
 * hands that path to another app through an intent whose type comes from the extension.
 */
package com.drarezo.session.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.session.utils.ChatHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.viewer.DocumentFragment;
import com.branoro.connect.R;

/**
 * The document screen's page for a type no viewer shows: its title and a notice; with
 * enableForeign, a button that opens the file in another app.
 */
public class UnsupportedFileFragment extends DocumentFragment {
    /**
     * These are the argument keys shared by newInstance and every later read through
     * requireArguments.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_EXT = "ext";
    private static final String ARG_ENABLE_FOREIGN = "enableForeign";

    /**
     * The path stays null until open is called, and the open-in-other-app button does nothing
     * while it is null.
     */
    private String path;

    public static DocumentFragment newInstance(String title, String ext, boolean enableForeign) {
        UnsupportedFileFragment fragment = new UnsupportedFileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_EXT, ext);
        args.putBoolean(ARG_ENABLE_FOREIGN, enableForeign);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(inflater.getContext());
        // requireArguments throws if the fragment was created without newInstance's arguments.
        title.setText(requireArguments().getString(ARG_TITLE));
        root.addView(title);
        TextView notice = new TextView(inflater.getContext());
        notice.setText(R.string.p_session_unsupported_document);
        root.addView(notice);
        if (requireArguments().getBoolean(ARG_ENABLE_FOREIGN)) {
            Button open = new Button(inflater.getContext());
            open.setText(R.string.res_attachment_open_other);
            open.setOnClickListener(v -> openForeign());
            root.addView(open);
        }
        return root;
    }

    @Override
    public void open(String path, @Nullable String password, @Nullable String type) {
        // The password and type parameters are ignored, because nothing is parsed.
        this.path = path;
        if (getDocumentLoadListener() != null) {
            // Reporting a single page lets the host treat the file as loaded even though nothing
            // is rendered.
            getDocumentLoadListener().onDocumentLoaded(1);
        }
    }

    private void openForeign() {
        if (path == null) {
            return;
        }
        // getMimeTypeFromExtension returns null for an unknown or null extension, which falls back
        // to the wildcard type in the next line.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(requireArguments().getString(ARG_EXT));
        Intent intent = ChatHelper.INSTANCE.getFileIntent(requireContext(), path, mime != null ? mime : "*/*");
        // This grants the receiving app read access to a content uri the intent carries.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Calling startActivity when no app resolves would throw ActivityNotFoundException, so
        // that case shows a toast naming the extension instead.
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils.showShort(requireContext(), getString(com.branoro.wrap.R.string.check_file_type_access_err, requireArguments().getString(ARG_EXT)));
        }
    }
}
