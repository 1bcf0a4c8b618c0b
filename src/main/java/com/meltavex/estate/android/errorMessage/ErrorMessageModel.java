/*
 * Describes a lazily created, single table model for error messages, with a row id key, an error
 * code column and a message text column.
 */
package com.meltavex.estate.android.errorMessage;

import android.provider.BaseColumns;

import com.meltavex.estate.deprecate.model.BaseModel;

public class ErrorMessageModel extends BaseModel {
    private static ErrorMessageModel instance;
    private ErrorMessageModel(String tableName){
        this.tableName = tableName;
    }

    @Override
    public String getCreateSql() {
        // IF NOT EXISTS lets this run on every open without failing when the table is already
        // there.
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY,errorcode INTEGER ,errormessage TEXT );";
    }

    @Override
    public Class<ErrorMessages> getColumnClass() {
        return ErrorMessages.class;
    }


    public final static class ErrorMessages implements  BaseColumns {
    }

    public static ErrorMessageModel getInstance(){
        if(instance == null) {
             instance = new ErrorMessageModel("errorMessage");
        }
        return instance;
    }

}
