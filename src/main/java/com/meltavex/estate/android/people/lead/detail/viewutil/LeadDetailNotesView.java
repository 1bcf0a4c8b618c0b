/*
 * Shows a preview of up to five of a lead's notes within a shared budget of five text lines, and
 * opens the full notes screen when tapped. bindInfo copies the notes and then fills the note views
 * in order through showNote. showNote measures each text against a precomputed content width and
 * subtracts the lines it used from remainingLines, and a later note is shown only while lines
 * remain. Each text view also stores its line budget in its tag. onLayoutChange reads that tag to
 * cut overflowing text at the last allowed line and end it with an ellipsis.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.note.LeadNoteLogInfo;
import com.meltavex.estate.android.people.lead.note.LeadNotesFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.TextViewWithClickLink;
import com.meltavex.estate.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LeadDetailNotesView implements View.OnClickListener, View.OnLayoutChangeListener {

	private RelativeLayout noteLayout;
	private LinearLayout noteRow1;
	private LinearLayout noteRow2;
	private LinearLayout noteRow3;
	private LinearLayout noteRow4;
	private LinearLayout noteRow5;
	
	private TextViewWithClickLink noteText1;
	private TextViewWithClickLink noteText2;
	private TextViewWithClickLink noteText3;
	private TextViewWithClickLink noteText4;
	private TextViewWithClickLink noteText5;
	
	private BaseActivity activity;
	
	private LeadDetailInfo detailInfo;
	
	private View rootView;
	
	/**
	 * Lines still free in the five-line preview. It is reset to 5 on every bindInfo and reduced by
	 * each note that is shown.
	 */
	private int remainingLines = 5;
	
	/**
	 * Copied from the lead info; when true, the fifth note ends with an ellipsis even if it fits.
	 */
	private boolean hasMoreNotes;
	
	private List<LeadNoteLogInfo> notes = new ArrayList<>();
	
	private long leadId;
	
	/**
	 * Screen width minus 37dp, in pixels; each note is measured against this width before it is
	 * laid out.
	 */
	private int contentWidth;
	
	/**
	 * Because this is static, every instance shares one value, set through setReadOnly. It is
	 * passed along when the notes screen opens.
	 */
	public static boolean readOnly = false;
	
	/**
	 * findViews must run before bindClickListeners, because the listeners are attached to the
	 * views that findViews resolves.
	 */
	public LeadDetailNotesView(BaseActivity activity, View view, long leadId) {
		this.activity = activity;
		this.rootView = view;
		this.leadId = leadId;
		findViews();
		bindClickListeners();
		computeContentWidth();
	}

	private void bindClickListeners() {
		noteLayout.setOnClickListener(this);
		noteText1.setOnClickListener(this);
		noteText2.setOnClickListener(this);
		noteText3.setOnClickListener(this);
		noteText4.setOnClickListener(this);
		noteText5.setOnClickListener(this);
	}
	
	private void computeContentWidth() {
		contentWidth = (int) Methods.getScreenWidth(activity) - Methods.dpToPx(activity, 37);
	}
	
	private void findViews() {
		noteLayout = (RelativeLayout) rootView.findViewById(R.id.detail_note_ly);
		noteRow1 = (LinearLayout) rootView.findViewById(R.id.note_ll_1);
		noteRow2 = (LinearLayout) rootView.findViewById(R.id.note_ll_2);
		noteRow3 = (LinearLayout) rootView.findViewById(R.id.note_ll_3);
		noteRow4 = (LinearLayout) rootView.findViewById(R.id.note_ll_4);
		noteRow5 = (LinearLayout) rootView.findViewById(R.id.note_ll_5);
		
		noteText1 = (TextViewWithClickLink) rootView.findViewById(R.id.note_tv_1);
		noteText2 = (TextViewWithClickLink) rootView.findViewById(R.id.note_tv_2);
		noteText3 = (TextViewWithClickLink) rootView.findViewById(R.id.note_tv_3);
		noteText4 = (TextViewWithClickLink) rootView.findViewById(R.id.note_tv_4);
		noteText5 = (TextViewWithClickLink) rootView.findViewById(R.id.note_tv_5);
		
		noteText1.addOnLayoutChangeListener(this);
		noteText2.addOnLayoutChangeListener(this);
		noteText3.addOnLayoutChangeListener(this);
		noteText4.addOnLayoutChangeListener(this);
		noteText5.addOnLayoutChangeListener(this);
	}
	
	public static void setReadOnly(boolean readOnly){
		LeadDetailNotesView.readOnly=readOnly;
	}
	
	/**
	 * Indexes out of range are ignored. Measuring with an AT_MOST width and an unspecified height
	 * lets the code read a line count from the layout before the view is drawn. Example: a first
	 * note of 3 lines leaves 2, so the second note gets maxLines 2 and tag 2.
	 */
	private void showNote(TextView notesText, int index) {
		if(index < 0 || index >=notes.size() ){
			return;
		}
		SpannableString spannableString = StringUtil.toSpannable(activity, notes.get(index).content);
		SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
		notesText.setText(builder);
		notesText.setMaxLines(remainingLines);
		notesText.setTag(remainingLines);
		notesText.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if(notesText.getLayout() != null) {
			int lineCount = notesText.getLayout().getLineCount();
			// The ellipsis marks that more follows. That happens when this note used up the line
			// budget while later notes exist, or when it is the fifth note and the lead has
			// further notes.
			if ((lineCount >= remainingLines
					&& notes.size() > (index + 1)) || (index == 4&&hasMoreNotes)) {
				builder.append("…");
				notesText.setText(builder);
			}

			// The budget can reach zero or drop below it, and then bindInfo shows no later notes.
			remainingLines = remainingLines - lineCount;
		}
	}

	/**
	 * Only rows 2 to 5 are toggled here. Whether the first row shows depends on the container,
	 * which is hidden when there are no notes.
	 */
	public void bindInfo(@NonNull LeadDetailInfo info) {
		detailInfo = info;
		notes.clear();
		if (info.noteLogs != null&&info.noteLogs.size()>0) {
			notes.addAll(info.noteLogs);
		}
		
		remainingLines = 5;
		
		hasMoreNotes = info.hasMoreLogTimeline;
		
		// A later note is shown only if it exists and the earlier notes left at least one line, so
		// showNote must run in index order.
		if (notes.size() > 0) {
			showNote(noteText1, 0);
			noteLayout.setVisibility(View.VISIBLE);

			if (notes.size() > 1 && remainingLines > 0) {
				showNote(noteText2, 1);
				noteRow2.setVisibility(View.VISIBLE);
			} else {
				noteRow2.setVisibility(View.GONE);
			}
			
			if (notes.size() > 2 && remainingLines > 0) {
				showNote(noteText3, 2);
				noteRow3.setVisibility(View.VISIBLE);
			} else {
				noteRow3.setVisibility(View.GONE);
			}

			if (notes.size() > 3 && remainingLines > 0) {
				showNote(noteText4, 3);
				noteRow4.setVisibility(View.VISIBLE);
			} else {
				noteRow4.setVisibility(View.GONE);
			}
			if (notes.size() > 4 && remainingLines > 0) {
				showNote(noteText5, 4);
				noteRow5.setVisibility(View.VISIBLE);
			} else {
				noteRow5.setVisibility(View.GONE);
			}
		} else {
			noteLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_note_ly:
		case R.id.note_tv_1:
		case R.id.note_tv_2:
		case R.id.note_tv_3:
		case R.id.note_tv_4:
		case R.id.note_tv_5:
			// Taps do nothing when no notes have been bound.
			if (notes.size()>0) {
				LeadNotesFragment.openLeadNotes(activity, leadId, detailInfo,readOnly);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Runs after every layout of a note text view. The tag holds the budget set by showNote.
		// Without a tag, the view's own line count is used as the budget, so nothing is cut.
		if(v != null && v instanceof TextView){
			TextView view = (TextView) v;
			int maxLines = view.getLineCount();
			if(view.getTag() != null) {
				maxLines = Integer.parseInt(view.getTag().toString());
			}
			// Text within the budget is left alone. The setText below starts a new layout pass,
			// and this check is what lets that pass return without cutting again.
			if (view.getLineCount() <= maxLines) {
				return;
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(
					view.getText());
			int lastVisibleLineEndIndex = view.getLayout().getLineEnd(
					maxLines - 1);
			lastVisibleLineEndIndex = Math.min(lastVisibleLineEndIndex,
					builder.length());
			int lastVisibleLineStartIndex = view.getLayout().getLineStart(
					maxLines - 1);
			Paint paint = view.getPaint();
			String lastLineString = builder.subSequence(
					lastVisibleLineStartIndex, lastVisibleLineEndIndex)
					.toString();
			lastLineString = lastLineString + "…";
			float lastLineWidth = paint.measureText(lastLineString);
			// margin is the view's laid-out width. If the last allowed line plus an ellipsis is
			// wider than that, three characters are dropped to make room, and the result is
			// clamped at 0.
			int margin = right - left;
			String text = "";
			SpannableStringBuilder textBuilder;
			if (lastLineWidth > margin) {
				lastVisibleLineEndIndex -= 3;
				lastVisibleLineEndIndex = lastVisibleLineEndIndex <= 0 ? 0
						: lastVisibleLineEndIndex;
				textBuilder = (SpannableStringBuilder) builder.subSequence(0,
						lastVisibleLineEndIndex);
			} else {
				textBuilder = (SpannableStringBuilder) builder.subSequence(0,
						lastVisibleLineEndIndex);
			}
			text = textBuilder.toString();
			// A cut that ends in a line break would put the ellipsis on a new line, so that
			// trailing break is removed first.
			if (text.endsWith("\n")) {
				int lastLn = textBuilder.toString().lastIndexOf("\n");
				if (lastLn >= 0) {
					textBuilder = textBuilder.delete(lastLn,
							textBuilder.length());
				}
			}
			view.setText(textBuilder.append("…"));
		}
	}
}
