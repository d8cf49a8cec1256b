// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The meeting screen (no video is shown): the subclass gives its layout; the engine calls
 * onMeetingConnected when the meeting is joined and closes the screen when it is left. Back is
 * the end button: onClickEndButton may take it over, else the user leaves the meeting.
 */
public abstract class MeetingActivity extends FragmentActivity {

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        ZoomSDK.getInstance().getInMeetingService().attach(this);
    }

    protected void onMeetingConnected() {
    }

    /** true: the app handles the end button itself. */
    public boolean onClickEndButton() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onClickEndButton()) {
            ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        }
    }

    @Override
    protected void onDestroy() {
        ZoomSDK.getInstance().getInMeetingService().detach(this);
        super.onDestroy();
    }
}
