package com.meltavex.estate.android.people.model;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;

/**
 * 60-100：绿；40-60：黄；0-40：灰
 */
public enum LeadScoreAnalysisEnum {

    /**
     * The S 81 to 100.
     */
    S_81_TO_100(0, 81, 100, "81-100"),
    /**
     * The S 61 to 80.
     */
    S_61_TO_80(1, 61, 80, "61-80"),
    /**
     * The S 41 to 60.
     */
    S_41_TO_60(2, 41, 60, "41-60"),
    /**
     * The S 0 to 40.
     */
    S_0_TO_40(3, 0, 40, "0-40");


    /**
     * The Type.
     */
    private int type;
    /**
     * The From.
     */
    private int from;
    /**
     * The To.
     */
    private int to;
    /**
     * The Name.
     */
    private String name;

    /**
     * 构造方法
     *
     * @param type the type
     * @param from the from
     * @param to   the to
     * @param name the name
     */
    LeadScoreAnalysisEnum(int type, int from, int to, String name) {
        // type runs 0-3 from the highest band to the lowest, so it is not the same as the band's
        // from or to.
        this.type = type;
        this.from = from;
        this.to = to;
        this.name = name;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets from.
     *
     * @return the from
     */
    public int getFrom() {
        return from;
    }

    /**
     * Gets to.
     *
     * @return the to
     */
    public int getTo() {
        return to;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * 60-100：绿；40-60：黄；0-40：灰
     *
     * @param leadScore the lead score
     * @return 文字的颜色 text color by lead score
     */
    public static int getTextColorByLeadScore(int leadScore) {

        // Bands are inclusive of both ends: 0-40, 41-60, 61-80 and 81-100, the same as the
        // constants' from/to. A score of 40 gets the first color and 41 the second.
        if (leadScore >= 0 && leadScore < 41) {
            return VarComponent.getAppActivity().getResources().getColor(R.color.common_color_C6C8D1);
        } else if (leadScore >= 41 && leadScore < 61) {
            return VarComponent.getAppActivity().getResources().getColor(R.color.common_color_FFA600);
        } else if (leadScore >= 61 && leadScore < 81) {
            return VarComponent.getAppActivity().getResources().getColor(R.color.common_color_8EDF5D);
        } else if (leadScore >= 81 && leadScore < 101) {
            return VarComponent.getAppActivity().getResources().getColor(R.color.common_color_2CD781);
        }
        // Negative scores and scores above 100 get the same color as the 0-40 band.
        return VarComponent.getAppActivity().getResources().getColor(R.color.common_color_C6C8D1);
    }


    /**
     * Gets type by lead score.
     *
     * @param leadScore the lead score
     * @return the type by lead score
     */
    public static LeadScoreAnalysisEnum getTypeByLeadScore(int leadScore) {

        // These are the same band edges as in getTextColorByLeadScore. When a band changes, update
        // both methods.
        if (leadScore >= 0 && leadScore < 41) {
            return S_0_TO_40;
        } else if (leadScore >= 41 && leadScore < 61) {
            return S_41_TO_60;
        } else if (leadScore >= 61 && leadScore < 81) {
            return S_61_TO_80;
        } else if (leadScore >= 81 && leadScore < 101) {
            return S_81_TO_100;
        }
        // Scores below 0 or above 100 return null here, while the color lookup still returns a
        // color, so callers must check for null.
        return null;
    }

    /**
     * The band with the given type, or null.
     */
    public static LeadScoreAnalysisEnum getByType(int type) {
        for (LeadScoreAnalysisEnum score : values()) {
            if (score.type == type) {
                return score;
            }
        }
        return null;
    }
}
