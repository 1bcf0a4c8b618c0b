/*
 * Lists the report date ranges, each with a position index, a numeric type code and a display
 * label, and maps labels or type codes back to constants, falling back to Total.
 */
package com.meltavex.estate.android.chime;

public enum  ReportDateType {
    /**
     * index follows declaration order from 0 to 10, and type is index plus 1 except for Total,
     * whose type is 0, so no constant has type 1.
     */
    Total(0, 0, "Total"),
    Today(1, 2, "Today"),
    Yesterday(2, 3, "Yesterday"),
    ThisWeek(3, 4, "This Week"),
    LastWeek(4, 5, "Last Week"),
    ThisMonth(5, 6, "This Month"),
    LastMonth(6, 7, "Last Month"),
    ThisQuarter(7, 8, "This Quarter"),
    LastQuarter(8, 9, "Last quarter"),
    ThisYear(9, 10, "This Year"),
    LastYear(10, 11, "Last Year");

    /**
     * Neither lookup uses index; one matches on value and the other on type.
     */
    public int index;
    public int type;
    public String value;

    ReportDateType(int index, int type, String value){
        this.index = index;
        this.type = type;
        this.value = value;
    }

    /**
     * Matches the label ignoring case, so "last week" gives LastWeek; "Total" and any unknown
     * label give Total, and a null value throws NullPointerException.
     */
    public static ReportDateType getTypeByValue(String value){
        ReportDateType type = Total;
        if(value.equalsIgnoreCase(Today.value)){
            type = Today;
        } else if(value.equalsIgnoreCase(Yesterday.value)){
            type = Yesterday;
        } else if(value.equalsIgnoreCase(ThisWeek.value)){
            type = ThisWeek;
        } else if(value.equalsIgnoreCase(LastWeek.value)){
            type = LastWeek;
        } else if(value.equalsIgnoreCase(ThisMonth.value)){
            type = ThisMonth;
        } else if(value.equalsIgnoreCase(LastMonth.value)){
            type = LastMonth;
        } else if(value.equalsIgnoreCase(ThisQuarter.value)){
            type = ThisQuarter;
        } else if(value.equalsIgnoreCase(LastQuarter.value)){
            type = LastQuarter;
        } else if(value.equalsIgnoreCase(ThisYear.value)){
            type = ThisYear;
        } else if(value.equalsIgnoreCase(LastYear.value)){
            type = LastYear;
        }
        return type;
    }

    /**
     * Type codes 2 to 11 map to Today through LastYear, for example 5 to LastWeek; 0, 1 and any
     * other code give Total.
     */
    public static ReportDateType getTypeByType(int type){
        ReportDateType reportDateType = Total;
        switch (type){
            case 2:
                reportDateType = Today;
                break;
            case 3:
                reportDateType = Yesterday;
                break;
            case 4:
                reportDateType = ThisWeek;
                break;
            case 5:
                reportDateType = LastWeek;
                break;
            case 6:
                reportDateType = ThisMonth;
                break;
            case 7:
                reportDateType = LastMonth;
                break;
            case 8:
                reportDateType = ThisQuarter;
                break;
            case 9:
                reportDateType = LastQuarter;
                break;
            case 10:
                reportDateType = ThisYear;
                break;
            case 11:
                reportDateType = LastYear;
                break;
        }
        return reportDateType;
    }
}
