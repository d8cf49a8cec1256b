package app.core.mail.preview.extractor;

import android.text.Html;

import com.drarezo.mail.message.extractors.PreviewResult;
import com.melletix.k9.mail.Message;

/**
 * A message's preview: the start of its text, without markup. A message whose text was not read
 * yet needs one (the folder then reads the message).
 */
public class MessagePreviewExtractor {
    private static final int MAX_PREVIEW_LENGTH = 512;
    private static final MessagePreviewExtractor INSTANCE = new MessagePreviewExtractor();

    public static MessagePreviewExtractor getInstance() {
        return INSTANCE;
    }

    public PreviewResult extract(Message message) {
        String text = message.getServerExtra();
        if (text == null) {
            return new PreviewResult(true, null);
        }
        String plain = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim();
        return new PreviewResult(true, plain.length() > MAX_PREVIEW_LENGTH ? plain.substring(0, MAX_PREVIEW_LENGTH) : plain);
    }
}
