/*
 * Shows the activity_transparency layout and nothing else; it keeps no state and handles no input.
 */
package meeting.confcloud.cn.bizaudiosdk.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import meeting.confcloud.cn.bizaudiosdk.R;

public class NoAteendeeTransParencyActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparency);
    }

}
