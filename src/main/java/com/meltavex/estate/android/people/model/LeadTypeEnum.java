package com.meltavex.estate.android.people.model;

/**
 * The enum Lead type enum.
 */
public enum LeadTypeEnum {

    /**
     * Buyer lead type enum.
     */
    BUYER(2, "Buyer"),
    /**
     * Seller lead type enum.
     */
    SELLER(1, "Seller"),
    /**
     * Buyer and seller lead type enum.
     */
    BUYER_AND_SELLER(3, "B&S", "Buyer&Seller"),
    /**
     * Renter lead type enum.
     */
    RENTER(5, "Renter"),
    /**
     * Other lead type enum.
     */
    OTHER(-1, "Other");

    /**
     * The Id.
     */
    private int id;
    /**
     * The Type.
     */
    private String type;
    /**
     * The Des.
     */
    private String des;

    /**
     * Instantiates a new Lead type enum.
     *
     * @param id   the id
     * @param type the type
     */
    LeadTypeEnum(int id, String type) {
        // With this constructor des equals type. Only BUYER_AND_SELLER differs, with "B&S" as type
        // and "Buyer&Seller" as des.
        this.id = id;
        this.type = type;
        this.des = type;
    }


    /**
     * Instantiates a new Lead type enum.
     *
     * @param id   the id
     * @param type the type
     * @param des  the des
     */
    LeadTypeEnum(int id, String type, String des) {
        this.id = id;
        this.type = type;
        this.des = des;
    }

    /**
     * Get lead descriptions string [ ].
     *
     * @return the string [ ]
     */
    public static String[] getLeadDess() {
        // The array order is the display order: BUYER comes before SELLER even though their ids
        // are 2 and 1.
        return new String[]{BUYER.des, SELLER.des, BUYER_AND_SELLER.des, RENTER.des, OTHER.des};
    }

    /**
     * Gets convert lead dess.
     *
     * @return the convert lead dess
     */
    public static String[] getConvertLeadDess() {
        // Only SELLER and BUYER_AND_SELLER are offered here.
        return new String[]{SELLER.des, BUYER_AND_SELLER.des};
    }

    /**
     * Get lead type by des lead type enum.
     *
     * @param des the des
     * @return the lead type enum
     */
    public static LeadTypeEnum getLeadTypeByDes(String des) {
        // The match on des ignores case, and unknown text returns OTHER, never null. A null des
        // throws NullPointerException.
        if (des.equalsIgnoreCase(SELLER.des)) {
            return SELLER;
        } else if (des.equalsIgnoreCase(BUYER.des)) {
            return BUYER;
        } else if (des.equalsIgnoreCase(BUYER_AND_SELLER.des)) {
            return BUYER_AND_SELLER;
        } else if (des.equalsIgnoreCase(RENTER.des)) {
            return RENTER;
        } else {
            return OTHER;
        }
    }

    /**
     * Get lead type by id lead type enum.
     *
     * @param id the id
     * @return the lead type enum
     */
    public static LeadTypeEnum getLeadTypeById(int id) {
        // Unknown ids map to OTHER, the same as id -1.
        if (id == SELLER.id) {
            return SELLER;
        } else if (id == BUYER.id) {
            return BUYER;
        } else if (id == BUYER_AND_SELLER.id) {
            return BUYER_AND_SELLER;
        } else if (id == RENTER.id) {
            return RENTER;
        } else {
            return OTHER;
        }
    }

    /**
     * Get type by id string.
     *
     * @param id the id
     * @return the string
     */
    public static String getTypeById(int id) {
        // This returns the short type, so id 3 gives "B&S" while getDesById gives "Buyer&Seller".
        // Unknown ids give "Other".
        switch (id) {
            case 1:
                return SELLER.type;
            case 2:
                return BUYER.type;
            case 3:
                return BUYER_AND_SELLER.type;
            case 5:
                return RENTER.type;
            default:
                return OTHER.type;
        }
    }

    /**
     * Get des by id string.
     *
     * @param id the id
     * @return the string
     */
    public static String getDesById(int id) {
        switch (id) {
            case 1:
                return SELLER.des;
            case 2:
                return BUYER.des;
            case 3:
                return BUYER_AND_SELLER.des;
            case 5:
                return RENTER.des;
            default:
                return OTHER.des;
        }
    }

    /**
     * Is lead type boolean.
     *
     * @param id the id
     * @return the boolean
     */
    public static boolean isLeadType(int id) {
        // -1 (OTHER) counts as a lead type here, so only ids outside 1, 2, 3, 5 and -1 return
        // false.
        return id == OTHER.id ||
                id == SELLER.id ||
                id == BUYER.id ||
                id == BUYER_AND_SELLER.id ||
                id == RENTER.id;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Gets des.
     *
     * @return the des
     */
    public String getDes() {
        return des;
    }

}
