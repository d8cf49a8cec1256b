package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.UserTagInfo;

import java.util.List;

/**
 * The tags of a workplace page: the user's own (in the user's order) or all that the page offers.
 */
public class UserTagResult {
    private List<UserTagInfo> tags;

    public List<UserTagInfo> getTags() {
        return tags;
    }
}
