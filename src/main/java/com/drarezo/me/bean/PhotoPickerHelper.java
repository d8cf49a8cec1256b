package com.drarezo.me.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.log.MLog;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.connect.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Picks a photo for a head image (crop is not offered): a sheet offers the gallery's pictures and, when the caller
 * gives one, a save action; the picked picture comes back as a local file path.
 */
public final class PhotoPickerHelper {
    private static final int REQUEST_PICK = 0x5101;
    private final Context context;

    private PhotoPickerHelper(Context context, boolean crop) {
        this.context = context.getApplicationContext();
    }

    public static PhotoPickerHelper newInstance(Context context, boolean crop) {
        return new PhotoPickerHelper(context, crop);
    }

    /**
     * Shows the sheet; tag is unused by the sheet, save runs for the save option (none without it).
     */
    public void showPicker(Activity activity, Object tag, Runnable save) {
        String[] options = save == null
                ? new String[]{activity.getString(R.string.p_me_photo_pick)}
                : new String[]{activity.getString(R.string.p_me_photo_pick), activity.getString(R.string.p_me_photo_save)};
        McActionSheet.ListAdapter<String> adapter = new McActionSheet.ListAdapter<>(options);
        adapter.setOnItemClickListener((sheet, holder, option) -> {
            if (option.equals(options[0])) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                activity.startActivityForResult(pick, REQUEST_PICK);
            } else {
                save.run();
            }
        });
        new McActionSheet.Builder().setAdapter(adapter).build().show(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /** Hands the picked picture (copied into the cache) to picked. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Consumer<String> picked) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            picked.accept(copy.getAbsolutePath());
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
