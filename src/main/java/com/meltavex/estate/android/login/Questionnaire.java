/*
 * Holds a questionnaire's answers as public strings that can be stored with Java serialization.
 * The fields descri, businessYear, marketCity and productionVolume share their names with the keys
 * that NonMandatoryQuestionnaireFragment sends.
 */
package com.meltavex.estate.android.login;

import java.io.Serializable;

/**
 * 问卷
 *
 */
public class Questionnaire implements Serializable {
    private static final long serialVersionUID = 4957938099029229091L;
    public String marketCity;// 主要销售城市
    public String productionVolume;
    public String businessYear;// 从业年份
    public String affiliateBrokerage;// 所属中介
    public String hasCrm;// 是否使用其它客源管理工具
    public String zipCode;// 邮编
    public String marketState;//州
    public String userNum;
    public String descri;
}
