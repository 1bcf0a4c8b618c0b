package com.meltavex.estate.android.people.filter;

class PeopleFilterActivity$22$1 implements Runnable
{
    final PeopleFilterActivity$22 this$1;

    PeopleFilterActivity$22$1(final PeopleFilterActivity$22 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // Runs on the UI thread after the delete succeeded. If the removed filter was the one in
        // use, it is applied again with false.
        this.this$1.this$0.savedFilterFlow.removeView(this.this$1.val$row);
        if (this.this$1.this$0.currentFilter.id == this.this$1.val$savedFilter.id) {
            this.this$1.this$0.applyFilter(this.this$1.val$savedFilter, false);
        }
    }
}
