/*
 * Pairs a schema version with the set of models whose tables changed at it; addModel returns the
 * record so calls can chain inside array initializers.
 */
package com.meltavex.estate.deprecate.contentprovider;

import com.meltavex.estate.deprecate.model.BaseModel;

import java.util.HashSet;

public class ModifiedDBRecord {
	public int version;
    public HashSet<BaseModel> models = new HashSet<BaseModel>();

    public ModifiedDBRecord(int version) {
        this.version = version;
    }

    public ModifiedDBRecord addModel(BaseModel model) {
        this.models.add(model);
        return this;
    }
}
