package app.core.im.sdk.manager;

import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.model.DepartmentGroup;
import com.drarezo.im.rest.ImRestHelper;

import java.util.List;

import io.reactivex.Observable;

/**
 * The groups seen from the user's organisation: the department groups of the user's departments
 * (from the IM REST server, which creates one on request) and a group's members.
 */
public final class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();

    public static GroupManager get() {
        return INSTANCE;
    }

    public Observable<List<DepartmentGroup>> getDeptGroupList() {
        return ImRestHelper.getInstance().getDeptGroupList();
    }

    /**
     * Creates the department's group and keeps it with its members like the user's other teams.
     */
    public Observable<TeamInfo> createDeptGroup(String deptId) {
        return ImRestHelper.getInstance().createDeptGroup(deptId)
                .map(team -> TeamManager.getInstance().getTeam(team.getTeam_id(), DataFetchType.REMOTE));
    }

    public List<Member> getMembers(String teamId, DataFetchType type) throws ImResponseException {
        return TeamManager.getInstance().getMembers(teamId, type);
    }
}
