/*
 * Carries one album's details and many per-photo value lists as a Parcelable. The scalar album
 * fields are written first, then each list in a fixed order, and CREATOR reads them back in that
 * same order into a freshly built holder. Each list is written and read independently, so nothing
 * here ties list lengths to each other or to total. The no-argument constructor sets defaults that
 * apply only to holders built directly, because CREATOR overwrites every field.
 */
package com.meltavex.estate.android.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PicsDataHolder implements Parcelable {
        public List<Long> shareCounts;
        public List<Long> viewCounts;
        public List<Long> likeCounts;
        public List<Integer> ratings;
        public List<Long> commentCounts;
        public List<String> captions;
        public List<String> owners;
        public List<String> tags;
        public List<Integer> ownerIds;
        public List<Integer> statusList;
        public List<String> names;
        public List<Integer> orders;
        public List<Integer> rotations;
        public List<Integer> flagsList;
        public List<Integer> levels;
        public List<Integer> visibleFlags;
        public List<Long> photoIds;
        public List<String> photoUrls;
        public List<String> thumbUrls;
        public List<String> largeUrls;
        public List<Integer> widths;
        public List<Integer> heights;
        public List<Integer> sizes;

        public String albumId;
        public String albumName;
        public String coverUrl;
        public String description;
        public int type;
        public int startIndex;
        public int pageSize;
        public int total;
        public int status;
        public int privacy;
        public int selectedIndex;

        public int sortType;
        public long createTime;
        public long updateTime;
        public long modifyTime;

        /**
         * Defaults for a holder built in code: an empty description, startIndex -100, pageSize 99
         * and selectedIndex -1; the lists stay null.
         */
        public PicsDataHolder() {
            description = "";
            type = 0;
            startIndex = -100;
            pageSize = 99;
            selectedIndex = -1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Every field is written, the 15 scalars first and then the 23 lists, and CREATOR must
         * read them in this exact sequence or later values shift into the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(albumId);
            dest.writeString(albumName);
            dest.writeString(coverUrl);
            dest.writeString(description);
            dest.writeInt(type);
            dest.writeInt(startIndex);
            dest.writeInt(pageSize);
            dest.writeInt(total);
            dest.writeInt(selectedIndex);
            dest.writeInt(sortType);
            dest.writeLong(createTime);
            dest.writeLong(updateTime);
            dest.writeLong(modifyTime);
            dest.writeInt(status);
            dest.writeInt(privacy);
            // writeList records each element's type along with the list, so Long, Integer and
            // String elements come back as the same boxed types, and a null list comes back null.
            dest.writeList(photoIds);
            dest.writeList(photoUrls);
            dest.writeList(thumbUrls);
            dest.writeList(largeUrls);
            dest.writeList(widths);
            dest.writeList(heights);
            dest.writeList(sizes);
            dest.writeList(captions);
            dest.writeList(tags);
            dest.writeList(ownerIds);
            dest.writeList(statusList);
            dest.writeList(commentCounts);
            dest.writeList(owners);
            dest.writeList(viewCounts);
            dest.writeList(likeCounts);
            dest.writeList(shareCounts);
            dest.writeList(ratings);
            dest.writeList(names);
            dest.writeList(orders);
            dest.writeList(rotations);
            dest.writeList(flagsList);
            dest.writeList(levels);
            dest.writeList(visibleFlags);
        }

        /**
         * Builds holders from a Parcel by mirroring writeToParcel step for step.
         */
        public static final Creator<PicsDataHolder> CREATOR = new Creator<PicsDataHolder>() {
            @Override
            public PicsDataHolder[] newArray(int size) {
                return new PicsDataHolder[size];
            }

            @Override
            public PicsDataHolder createFromParcel(Parcel in) {
                // The default constructor runs first, but every value it sets is then replaced by
                // what the Parcel holds.
                PicsDataHolder holder = new PicsDataHolder();
                holder.albumId = in.readString();
                holder.albumName = in.readString();
                holder.coverUrl = in.readString();
                holder.description = in.readString();
                holder.type = in.readInt();
                holder.startIndex = in.readInt();
                holder.pageSize = in.readInt();
                holder.total = in.readInt();
                holder.selectedIndex = in.readInt();
                holder.sortType = in.readInt();
                holder.createTime = in.readLong();
                holder.updateTime = in.readLong();
                holder.modifyTime = in.readLong();
                holder.status = in.readInt();
                holder.privacy = in.readInt();

                // The class loader is passed so element classes can be resolved; the result is an
                // untyped ArrayList assigned to each typed field.
                holder.photoIds = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.photoUrls = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.thumbUrls = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.largeUrls = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.widths = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.heights = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.sizes = in.readArrayList(PicsDataHolder.class.getClassLoader());

                holder.captions = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.tags = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.ownerIds = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.statusList = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.commentCounts = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.owners = in.readArrayList(PicsDataHolder.class.getClassLoader());

                // From here on the lists are read in the same order as the last block of writeList
                // calls, ending with visibleFlags.
                holder.viewCounts = in.readArrayList(PicsDataHolder.class.getClassLoader());

                holder.likeCounts = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.shareCounts = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.ratings = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.names = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.orders = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.rotations = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.flagsList = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.levels = in.readArrayList(PicsDataHolder.class.getClassLoader());
                holder.visibleFlags = in.readArrayList(PicsDataHolder.class.getClassLoader());
                return holder;
            }
        };

    }
