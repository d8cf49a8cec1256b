package com.drarezo.im.api.model;

import java.util.List;

/**
 * The data of a user/refreshOnlineStatus answer: one entry per user asked for.
 */
public class OnlineStatusUser {

    public List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public static class User {
        public String user_id;
        public String app;
        public int mobile_online_status;
        public int pc_online_status;
    }
}
