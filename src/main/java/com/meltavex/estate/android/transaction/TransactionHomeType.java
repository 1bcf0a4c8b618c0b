/*
 * Maps the numeric home type codes 1 to 9 to a display label and the resources used to draw each
 * type: a session icon, a transaction icon, a color and a large icon. getHomeType turns a stored
 * code back into a constant. Codes 5 through 9 reuse the single family session icon, transaction
 * icon and color, and differ only in label and large icon.
 */
package com.meltavex.estate.android.transaction;

import com.meltavex.estate.android.R;

public enum TransactionHomeType {
    SingleFamily(1, "Single Family Home", R.drawable.session_icon_single_family_home, R.drawable.transaction_icon_single_family_home, R.color.color_single_family_home, R.drawable.def_icon_single_family_home), MultiFamily(2, "Multi-Family Home", R.drawable.session_icon_muti_family_home, R.drawable.transaction_icon_muti_family_home, R.color.color_multi_family_home, R.drawable.def_icon_muti_family_home), Apartment(3, "Apartment", R.drawable.session_icon_apartment, R.drawable.transaction_icon_apartment, R.color.color_apartment, R.drawable.def_icon_apartment), Condominium(4, "Condominium", R.drawable.session_icon_condominium, R.drawable.transaction_icon_condominium, R.color.color_condominium, R.drawable.def_icon_condominium), MobileHome(5, "Mobile Home", R.drawable.session_icon_single_family_home, R.drawable.transaction_icon_single_family_home, R.color.color_single_family_home, R.drawable.def_icon_mobile_home), VacationHome(6, "Vacation Home", R.drawable.session_icon_single_family_home, R.drawable.transaction_icon_single_family_home, R.color.color_single_family_home, R.drawable.def_icon_vacation_home), VacantLand(7, "Vacant Land", R.drawable.session_icon_single_family_home, R.drawable.transaction_icon_single_family_home, R.color.color_single_family_home, R.drawable.def_icon_vacant_land), Commercial(8, "Commercial", R.drawable.session_icon_single_family_home, R.drawable.transaction_icon_single_family_home, R.color.color_single_family_home, R.drawable.def_icon_commericial), Other(9, "Other", R.drawable.session_icon_single_family_home, R.drawable.transaction_icon_single_family_home, R.color.color_single_family_home, R.drawable.def_icon_other);
    /**
     * Numeric code read by getHomeType; each constant's value equals its case label there.
     */
    public int value;
    public String content;
    public int session_resId;
    public int trans_resId;
    public int colorId;
    public int largeResId;

    /**
     * The third argument lands in session_resId and the fourth in trans_resId, so in each constant
     * the session icon comes before the transaction icon.
     */
    private TransactionHomeType(int value, String content, int resId, int transResId, int color, int largeResId) {
        this.value = value;
        this.content = content;
        session_resId = resId;
        trans_resId = transResId;
        colorId = color;
        this.largeResId = largeResId;
    }

    /**
     * Any code outside 1 to 9, such as 0, 10 or a negative, falls to Other, so the result is never
     * null, and code 9 cannot be told apart from an unknown code afterwards.
     */
    public static TransactionHomeType getHomeType(int type) {
        switch (type) {
            case 1:
                return SingleFamily;
            case 2:
                return MultiFamily;
            case 3:
                return Apartment;
            case 4:
                return Condominium;
            case 5:
                return MobileHome;
            case 6:
                return VacationHome;
            case 7:
                return VacantLand;
            case 8:
                return Commercial;
            case 9:
                return Other;
            default:
                return Other;
        }
    }
}
