/*
 * Holds two tag lists, one for agents and one for leads, which Gson fills from JSON. Each Tag is a
 * key and value pair that can also be passed through an Android Parcel.
 */
package com.meltavex.estate.android.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class SMSTemplateTags {
    /**
     * Has no initializer, so it stays null when the JSON lacks "agentTags".
     */
    @SerializedName("agentTags")
    private List<Tag> agentTags;
    @SerializedName("leadTags")
    private List<Tag> leadTags;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class Tag implements Parcelable {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        /**
         * Reads key and then value, matching writeToParcel; swapping the order on only one side
         * would swap the two strings.
         */
        protected Tag(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel goes through the protected Parcel constructor, and newArray returns an
         * array of nulls.
         */
        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };


    }
}
