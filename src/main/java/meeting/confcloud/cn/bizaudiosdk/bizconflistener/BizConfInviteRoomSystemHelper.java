/*
 * Declares the calls for inviting room systems: adding and removing an InviteRoomSystemListener,
 * calling out to a RoomSystemDevice or cancelling that call, reading H.323 addresses and a
 * password, listing room devices, and sending a pairing code for a meeting number. Two nested
 * enums list pairing results and call-out states.
 */
package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import java.util.List;

import us.zoom.sdk.InviteRoomSystemListener;
import us.zoom.sdk.RoomSystemDevice;

public interface BizConfInviteRoomSystemHelper {

    void 	addEventListener(InviteRoomSystemListener listener);

    boolean 	callOutRoomSystem(RoomSystemDevice device);

    boolean 	cancelCallOutRoomSystem();

    String[]  	getH323Address();

    String 	getH323Password();

    List<RoomSystemDevice>	getRoomDevices();

    void 	removeEventListener(InviteRoomSystemListener listener);

    boolean 	sendMeetingPairingCode(long meetingNumber, String pairingCode);

    public enum PairingRoomSystemResult
    {
        PairingRoomSystem_Unknown,
        PairingRoomSystem_Success,
        PairingRoomSystem_Meeting_Not_Exist,
        PairingRoomSystem_Paringcode_Not_Exist,
        PairingRoomSystem_No_Privilege,
        PairingRoomSystem_Other_Error;

        /**
         * Enum constructors are always private, so this explicit one changes nothing.
         */
        private PairingRoomSystemResult() {
        }
    }
    public enum CallOutRoomSystemStatus
    {
        CallOutRoomSystem_Unknown,
        CallOutRoomSystem_Success,
        CallOutRoomSystem_Ring,
        CallOutRoomSystem_Timeout,
        CallOutRoomSystem_Failed,
        CallOutRoomSystem_Busy,
        CallOutRoomSystem_Decline;

        private CallOutRoomSystemStatus() {
        }
    }
}
