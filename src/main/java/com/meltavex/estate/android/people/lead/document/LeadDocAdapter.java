/*
 * Binds a list of lead documents to rows that show a type icon, the name, the uploader and the
 * upload date, and opens the preview screen when a row is tapped. The owning fragment pushes data
 * in through setDocuments and setHasLender. Each bind reads the current list. Each click passes
 * the tapped document and the lender flag as it stands at the moment of the click.
 */
package com.meltavex.estate.android.people.lead.document;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class LeadDocAdapter extends RecyclerView.Adapter<LeadDocAdapter.ViewHolder> {
    /**
     * Owned copy of the rows. setDocuments replaces its contents rather than the reference, so the
     * field is never null.
     */
    private List<DocumentModel> documents = new ArrayList<>();
    /**
     * Shared by every icon loaded from a URL, so a missing or failing image falls back to the
     * generic document icon.
     */
    private LoadOptions loadOptions = new LoadOptions();
    private boolean hasLender;

    public LeadDocAdapter() {
        loadOptions.stubImage = R.drawable.icon_doc_other;
        loadOptions.imageOnFail = R.drawable.icon_doc_other;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DocumentModel document = documents.get(position);
        // The icon is chosen in this order: a built-in drawable for the document name when
        // getDocRes returns a non-zero id, otherwise the document's own URL, otherwise the generic
        // icon. Zero means there is no built-in icon.
        int typeRes = document.getDocRes(document.docName);
        if (typeRes != 0) {
            holder.image.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(typeRes)));
        } else {
            if (!TextUtils.isEmpty(document.url)) {
                holder.image.loadImage(document.url, loadOptions, null);
            } else {
                holder.image.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_doc_other)));
            }
        }
        holder.name.setText(document.docName);
        // When both name parts are empty the uploader line is hidden. The other branch sets it
        // back to visible because a recycled holder may still be GONE from an earlier row.
        if (TextUtils.isEmpty(document.uploadUserFirstName) && TextUtils.isEmpty(document.uploadUserLastName)) {
            holder.creator.setVisibility(View.GONE);
        } else {
            // Joins only the non-empty parts. First "Ann" and last "Lee" give "Ann Lee", only
            // "Ann" gives "Ann " with a trailing space, and only "Lee" gives "Lee".
            String creator = (!TextUtils.isEmpty(document.uploadUserFirstName) ? document.uploadUserFirstName + " " : "");
            creator += !TextUtils.isEmpty(document.uploadUserLastName) ? document.uploadUserLastName : "";
            holder.creator.setText(creator);
            holder.creator.setVisibility(View.VISIBLE);
        }
        holder.uploadTime.setText(DateFormat.formatMonthDayYear(document.uploadTime));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasLender is read at tap time, so a later setHasLender call also reaches rows
                // that were bound earlier.
                LeadDocPreviewFragment.start(VarComponent.getAppActivity(),document,hasLender);
                GaProvider.trackEvent("Lead Details_Documents","Click Documents");
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lead_doc_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null list clears every row. The full notify then rebinds all visible rows.
     */
    public void setDocuments(List<DocumentModel> docs) {
        documents.clear();
        if (docs != null) {
            documents.addAll(docs);
        }
        notifyDataSetChanged();
    }

    public void setHasLender(boolean hasLender) {
        this.hasLender = hasLender;
    }

    /**
     * Looks up the row's four views once per inflated layout, so each bind can skip findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public TextView name;
        public TextView creator;
        public TextView uploadTime;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.doc_type_iv);
            name = (TextView) itemView.findViewById(R.id.doc_name_tv);
            creator = (TextView) itemView.findViewById(R.id.doc_creator_tv);
            uploadTime = (TextView) itemView.findViewById(R.id.doc_upload_time_tv);
        }
    }
}
