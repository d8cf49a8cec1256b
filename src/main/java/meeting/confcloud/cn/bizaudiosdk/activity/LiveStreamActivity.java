/*
 * Lets the user enter a stream URL, a stream key and a live page URL, hands them to
 * BizVideoService to start pushing the meeting to a live stream, and reports stream status changes
 * as toasts. The activity registers itself with the service in onCreate, and
 * onLiveStreamStatusChange is called back through that registration.
 */
package meeting.confcloud.cn.bizaudiosdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;
import meeting.confcloud.cn.bizaudiosdk.R;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizInMeetingLiveStreamListener;

import us.zoom.sdk.InMeetingLiveStreamController;
import us.zoom.sdk.MobileRTCSDKError;

public class LiveStreamActivity extends Activity implements BizInMeetingLiveStreamListener {
    public Button btnlivestream;
    public EditText etstreamUrl;
    public EditText etstreamKey;
    public EditText etliveUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livestream);
        // Registration happens before the views are bound, so status callbacks can arrive from
        // this point on.
        BizVideoService.getInstance(this).addBizInMeetingLiveStreamController(this);

        btnlivestream = (Button) findViewById(R.id.btnlivestream);
        etstreamUrl = (EditText) findViewById(R.id.etstreamUrl);
        etstreamKey = (EditText) findViewById(R.id.etstreamKey);
        etliveUrl = (EditText) findViewById(R.id.etliveUrl);

        btnlivestream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLiveStream();
                // The activity finishes right after the request is made, without waiting for any
                // status callback.
                finish();
            }
        });
    }

    private void getLiveStream() {
        // The three fields are passed as raw text, with no check for empty input.
        MobileRTCSDKError sdkError = BizVideoService.getInstance(this).addLiveStreamingURL(etstreamUrl.getText().toString(),
                etstreamKey.getText().toString(),
                etliveUrl.getText().toString());
        // Only SDKERR_OTHER_ERROR shows a toast; success and every other error code are silent.
        if (sdkError != MobileRTCSDKError.SDKERR_SUCCESS){
            if (sdkError == MobileRTCSDKError.SDKERR_OTHER_ERROR) {
                Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLiveStreamStatusChange(InMeetingLiveStreamController.MobileRTCLiveStreamStatus status) {
        // Only start success, start failure or end, and start timeout show a toast; other statuses
        // are ignored.
        if (status == InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed){
            Toast.makeText(this, "推流成功", Toast.LENGTH_SHORT).show();
        }else if (status == InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded){
            Toast.makeText(this, "推流失败或停止", Toast.LENGTH_SHORT).show();
        }else if (status == InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartTimeout){
            Toast.makeText(this, "推流请求超时", Toast.LENGTH_SHORT).show();
        }
    }
}
