package com.meltavex.estate.android.people.filter;

import android.widget.RelativeLayout;

import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Handles the delete request for one saved filter and its row in the saved-filter flow.
 */
class PeopleFilterActivity$22 extends INetResponseWrapper
{
    final PeopleFilterActivity this$0;
    final RelativeLayout val$row;
    final SavedFilterInfo val$savedFilter;
    
    PeopleFilterActivity$22(final PeopleFilterActivity this$0, final SavedFilterInfo val$savedFilter, final RelativeLayout val$row) {
        this.this$0 = this$0;
        this.val$savedFilter = val$savedFilter;
        this.val$row = val$row;
    }
    
    @Override
    public void onError(final INetRequest netRequest, final JsonValue jsonValue) {
        // On error only the loading indicator is hidden, and both the list and the row stay as
        // they were.
        this.this$0.hideLoading();
    }
    
    @Override
    public void onSuccess(final INetRequest netRequest, final JsonObject jsonObject) {
        this.this$0.hideLoading();
        // Removes only the first saved filter with a matching id. The list is changed here, while
        // the row removal is posted to the UI thread.
        for (int n = 0; n < this.this$0.savedFilters.size(); n++) {
            if (((SavedFilterInfo) this.this$0.savedFilters.get(n)).id == this.val$savedFilter.id) {
                this.this$0.savedFilters.remove(n);
                break;
            }
        }
        this.this$0.runOnUiThread(new PeopleFilterActivity$22$1(this));
    }
}
