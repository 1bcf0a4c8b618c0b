/*
 * LoadOptions plus the position of one image within a multi-image request, built either from
 * existing options or from the no-argument LoadOptions constructor.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import com.meltavex.estate.android.widget.img.recycling.LoadOptions;

public class MultiLoadOptions extends LoadOptions {
    public int position;

    public MultiLoadOptions(LoadOptions options, int position) {
        super(options);
        this.position = position;
    }


    public MultiLoadOptions(int position) {
        super();
        this.position = position;
    }
}
