package com.meltavex.estate.android.people.model;

/**
 * One social profile of a person, as PeopleSocialAdapter shows it.
 */
public class PeopleSocialInfo {
    public int type;
    public String name;
    public String url;
    public String avatarUrl;
    public String company;
    public String title;
    public String background;

    /**
     * The networks, numbered as the lead's "socialInfoList" types.
     */
    public enum SocailInfoType {
        FACEBOOK(1), TWITTER(2), LINKEDIN(3);

        public final int VALUE;

        SocailInfoType(int value) {
            VALUE = value;
        }
    }
}
