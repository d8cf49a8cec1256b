/*
 * Checks the factory's choice by extension (an upper-case "PDF" gets the PDF fragment, "docx" gets
 * none) and by file. It then attaches the text file's fragment to a bare FragmentActivity and
 * expects one loaded page and the file's text on screen. The callback order matters: open is
 * called from onDocumentViewCreated, so the file is opened only once the fragment's view exists.
 */
package app.core.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.branoro.ConnectApplication;
import com.drarezo.viewer.DocumentFragment;
import com.drarezo.viewer.PdfFragment;
import com.drarezo.viewer.TbsFileReaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.viewer.DocumentViewCallback;

/**
 * The viewer for a document: a PDF gets the PDF fragment, a text file the reader fragment, which
 * shows its text and reports it loaded; office files the reader can't open get none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DocumentFragmentFactoryTest {

    @Test
    public void textFileIsShownByTheReader() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Written into the activity's cache directory so the reader gets a real path on the
        // Robolectric file system.
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));

        // The second argument is null in both calls, so the extension alone decides the result
        // here.
        assertTrue(DocumentFragmentFactory.createFragmentForExtension(activity, null, "PDF") instanceof PdfFragment);
        assertNull(DocumentFragmentFactory.createFragmentForExtension(activity, null, "docx"));
        DocumentFragment fragment = DocumentFragmentFactory.createFragmentForFile(activity, text);
        assertTrue(fragment instanceof TbsFileReaderFragment);

        // An AtomicInteger lets the anonymous callback store the page count. It stays 0 if
        // onDocumentLoaded never runs, which fails the check below.
        AtomicInteger pages = new AtomicInteger();
        fragment.setDocumentLoadListener(new DocumentViewCallback() {
            @Override
            public void onDocumentViewCreated(@NonNull View view) {
                // open needs the fragment's view, so it is called here rather than before the
                // transaction, with both extra arguments null.
                fragment.open(text.getPath(), null, null);
            }

            @Override
            public void onDocumentLoaded(int totalPages) {
                pages.set(totalPages);
            }

            @Override
            public void onError(@Nullable File path, @Nullable String password, Throwable e) {
            }

            @Override
            public void onPageChange(int page, int total) {
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onWrongPassword() {
            }
        });
        // commitNow runs the fragment's lifecycle synchronously, and the assertions that follow
        // expect the view callback, open and onDocumentLoaded to have finished by then.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The plain text file is expected to count as exactly one page.
        assertEquals(1, pages.get());
        assertTrue(findText(fragment.getView(), "minutes of the meeting"));
    }

    /**
     * A depth-first search of the view tree. A TextView matches only when its whole text equals
     * the string, a ViewGroup matches when any descendant does, and any other view, or a null
     * root, gives false.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
