/*
 * Holds the follower and following counts, exposed only through read getters.
 */
package com.lanveno.eventlover.models;

public class FollowCount {
    int followers;
    int following;

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }
}
