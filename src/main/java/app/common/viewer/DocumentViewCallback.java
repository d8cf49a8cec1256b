package app.common.viewer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * What a document viewer fragment (com.drarezo.viewer.DocumentFragment) tells its screen.
 */
public interface DocumentViewCallback {
    /** The fragment's view exists: the document can be opened now. */
    void onDocumentViewCreated(@NonNull View view);

    void onDocumentLoaded(int totalPages);

    void onError(@Nullable File path, @Nullable String password, Throwable e);

    /** page from 1. */
    void onPageChange(int page, int total);

    void onProgressChanged(int progress);

    /** The document needs a password and the one given (if any) is not it. */
    void onWrongPassword();
}
