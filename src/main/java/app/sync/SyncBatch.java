package app.sync;

import com.drarezo.im.api.model.BaseInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The acknowledgement of one batch of pushed messages: the batch's sq and the delivery ids (tids)
 * it carried. The server drops acknowledged deliveries from the user's offline queue.
 */
public class SyncBatch extends BaseInfo<SyncBatch.Data> {

    public static final String SID = "sync";
    public static final String CID = "ack";

    public SyncBatch(int sq) {
        setSid(SID);
        setCid(CID);
        setSq(sq);
        setData(new Data());
    }

    public void setTids(List<String> tids) {
        getData().tids = tids;
    }

    public static class Data {
        @SerializedName("tids")
        public List<String> tids;
    }
}
