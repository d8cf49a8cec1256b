package standin.server.org;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import standin.server.Seed;

/**
 * The organisation over the seed: the departments (a tree by parentId; those without a known
 * parent are the top ones) and their users, with the user details of the seed's "org" section
 * (by uid: nameEn, py, position, telephone, extras, contactExtras, phoneArea, publicMobile) and
 * its extension fields (extFields).
 */
final class OrgData {
    private final Seed seed;
    private final List<Seed.Department> departments = new ArrayList<>();
    private final List<Seed.User> users = new ArrayList<>();
    private final JsonObject org;

    OrgData(Seed seed) {
        this.seed = seed;
        for (JsonElement element : seed.json().getAsJsonArray("departments")) {
            departments.add(seed.department(element.getAsJsonObject().get("deptId").getAsString()));
        }
        for (JsonElement element : seed.json().getAsJsonArray("users")) {
            users.add(seed.user(element.getAsJsonObject().get("uid").getAsString()));
        }
        org = seed.json().has("org") ? seed.json().getAsJsonObject("org") : new JsonObject();
    }

    JsonArray extFields() {
        return org.has("extFields") ? org.getAsJsonArray("extFields") : new JsonArray();
    }

    JsonObject details(String uid) {
        JsonObject all = org.has("users") ? org.getAsJsonObject("users") : new JsonObject();
        return all.has(uid) ? all.getAsJsonObject(uid) : new JsonObject();
    }

    static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    Seed.User userByEmpId(String empId) {
        for (Seed.User user : users) {
            if (user.empId.equals(empId)) {
                return user;
            }
        }
        return null;
    }

    private boolean isTop(Seed.Department department) {
        return department.parentId == null || seed.department(department.parentId) == null;
    }

    List<Seed.Department> subDepartments(String deptId) {
        List<Seed.Department> subs = new ArrayList<>();
        for (Seed.Department department : departments) {
            if (deptId == null ? isTop(department) : deptId.equals(department.parentId)) {
                subs.add(department);
            }
        }
        return subs;
    }

    /**
     * The department's own users, by pinyin.
     */
    List<Seed.User> members(String deptId) {
        List<Seed.User> members = new ArrayList<>();
        for (Seed.User user : users) {
            if (deptId != null && user.deptIds.contains(deptId)) {
                members.add(user);
            }
        }
        members.sort(Comparator.comparing(this::py));
        return members;
    }

    /**
     * The users whose name, English name, pinyin or account holds keyword (lower case), by
     * pinyin.
     */
    List<Seed.User> usersNamed(String keyword) {
        List<Seed.User> found = new ArrayList<>();
        for (Seed.User user : users) {
            String names = user.name + " " + text(details(user.uid), "nameEn") + " " + py(user) + " " + user.account;
            if (names.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparing(this::py));
        return found;
    }

    /**
     * The departments whose name holds keyword (lower case).
     */
    List<Seed.Department> departmentsNamed(String keyword) {
        List<Seed.Department> found = new ArrayList<>();
        for (Seed.Department department : departments) {
            if (department.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(department);
            }
        }
        return found;
    }

    /**
     * The departments from the top down to deptId; empty for an unknown one.
     */
    List<Seed.Department> path(String deptId) {
        LinkedList<Seed.Department> path = new LinkedList<>();
        Seed.Department department = deptId == null ? null : seed.department(deptId);
        while (department != null && !path.contains(department)) {
            path.addFirst(department);
            department = isTop(department) ? null : seed.department(department.parentId);
        }
        return path;
    }

    /**
     * How many users the department and its sub-departments hold.
     */
    private int empCount(String deptId) {
        int count = 0;
        for (Seed.User user : users) {
            for (String id : user.deptIds) {
                if (path(id).stream().anyMatch(d -> d.deptId.equals(deptId))) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    JsonObject department(Seed.Department department) {
        JsonObject json = new JsonObject();
        json.addProperty("id", department.deptId);
        json.addProperty("name", department.name);
        json.addProperty("empCount", empCount(department.deptId));
        json.addProperty("hasSubs", subDepartments(department.deptId).size());
        return json;
    }

    private String py(Seed.User user) {
        String py = text(details(user.uid), "py");
        return py != null ? py : user.name.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The user as a member of department deptId.
     */
    JsonObject user(Seed.User user, String deptId, String appKey) {
        JsonObject details = details(user.uid);
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("appkey", appKey);
        json.addProperty("empId", user.empId);
        json.addProperty("departmentNumber", deptId);
        json.addProperty("cn", user.name);
        json.addProperty("nameEn", text(details, "nameEn"));
        json.addProperty("py", py(user));
        json.addProperty("positionname", text(details, "position"));
        List<String> names = new ArrayList<>();
        for (Seed.Department department : path(deptId)) {
            names.add(department.name);
        }
        json.addProperty("departmentName", names.isEmpty() ? null : names.get(names.size() - 1));
        json.addProperty("departmentPathName", names.isEmpty() ? null : String.join("/", names));
        json.addProperty("mobile", user.mobile);
        json.addProperty("telephonenumber", text(details, "telephone"));
        json.addProperty("mail", user.email);
        if (details.has("extras")) {
            json.addProperty("extras", details.get("extras").toString());
        }
        if (details.has("contactExtras")) {
            json.addProperty("contactExtras", details.get("contactExtras").toString());
        }
        return json;
    }
}
