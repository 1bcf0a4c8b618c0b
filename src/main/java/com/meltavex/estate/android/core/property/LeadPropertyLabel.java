package com.meltavex.estate.android.core.property;

import android.text.TextUtils;

import com.meltavex.estate.android.network.entity.PropertyInfos.PropertyInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 客户物业的状态标签（Lead Property Label model）
 */
public final class LeadPropertyLabel {

    /**
     * Seller-side labels. Any label not in buyingStages, including these and unknown ones, counts
     * as not buying in isMailingLabel.
     */
    private static final String[] sellingStages = {"Home", "Investment", "Lease", "Listed", "Sold"};
    private static final String[] buyingStages = {"High Interest", "Saved Listing", "Left Message",
            "Requested Showing", "Finished Showing", "Under Contract", "Purchased"};
    /**
     * LinkedHashMap keeps insertion order, so iteration yields "Selling" before "Buying".
     */
    private static final Map<String, String[]> stagesByRole = new LinkedHashMap<>(2);
    private static final Map<String, String[]> sellingStagesByRole = new LinkedHashMap<>(1);

    static {
        // buyer and seller
        stagesByRole.put("Selling", sellingStages);
        stagesByRole.put("Buying", buyingStages);

        // seller only
        sellingStagesByRole.put("Selling", sellingStages);
    }

    /**
     * Returns the shared static map itself, not a copy, so a change made by one caller is seen by
     * all.
     */
    public static Map<String, String[]> getStagesByRole() {
        return stagesByRole;
    }

    /**
     * timestamp is epoch milliseconds, read in the device's default time zone. Returns null for a
     * null or empty username or for a source that is null or not matched below (a property the
     * agent added has no source).
     */
    public static String getNoteLabel(PropertyInfo propertyInfo, String username, long timestamp) {
        if (TextUtils.isEmpty(username) || propertyInfo.getPropertySource() == null) {
            return null;
        }
        String dateString = DateTimeFormatter.ofPattern("MMM dd, yyyy h:mm a")
                .format(LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault()));

        switch (propertyInfo.getPropertySource()) {
            case "Saved":
                return String.format("%s saved this listing at %s", username, dateString);
            case "register_from_site":
                return String.format("%s registered on this listing at %s", username, dateString);
            case "Leaved Message":
                return String.format("%s left a message on this listing at %s", username, dateString);
            case "Requested Showing":
                return String.format("%s requested a showing on this listing at %s", username, dateString);
            case "Evaluation":
                return String.format("%s evaluated this listing at %s", username, dateString);
            case "Sell":
                return String.format("%s requested to sell this listing at %s", username, dateString);
        }
        return null;
    }

    public static Map<String, String[]> getSellingStagesByRole() {
        return sellingStagesByRole;
    }

    /**
     * Exact, case-sensitive match; null returns false.
     */
    public static boolean isMailingLabel(String stage) {
        return Arrays.asList(buyingStages).contains(stage);
    }
}
