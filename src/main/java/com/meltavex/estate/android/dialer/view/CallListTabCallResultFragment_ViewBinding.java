/*
 * Fills the fields of CallListTabCallResultFragment from its layout by ID and wires twelve views
 * to its click handlers. Next lead, pause, save, finish and the hang-up row each call their own
 * handler, while the seven call-back radio buttons all call onCallBackViewClicked with the clicked
 * view. Each clickable view is also kept in a private field so unbind can detach its listener.
 * Every listener captures the fragment, so unbind clears the fragment's fields first, then removes
 * the listeners and drops the stored views.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class CallListTabCallResultFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; null here means the bindings are already
   * released.
   */
  private CallListTabCallResultFragment target;

  /**
   * These hold the twelve clickable views solely so unbind can remove their listeners; the
   * fragment's own fields are nulled before that happens.
   */
  private View nextLeadView;
  private View pauseCallView;
  private View saveView;
  private View finishView;
  private View hangUpView;
  private View callBackTodayView;
  private View callBackTomorrowView;
  private View callBack3DaysView;
  private View callBack1WeekView;
  private View callBack2WeeksView;
  private View callBack1MonthView;
  private View callBackNotView;

  @UiThread
  public CallListTabCallResultFragment_ViewBinding(final CallListTabCallResultFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is first found untyped, so the listener can be attached,
    // and then cast into the typed field.
    View view;
    target.callListTabOutcomeTalked = Utils.findRequiredViewAsType(source, R.id.call_list_tab_outcome_talked, "field 'callListTabOutcomeTalked'", RadioButton.class);
    target.callListTabOutcomeVoiceMessage = Utils.findRequiredViewAsType(source, R.id.call_list_tab_outcome_voice_message, "field 'callListTabOutcomeVoiceMessage'", RadioButton.class);
    target.callListTabOutcomeNoAnswer = Utils.findRequiredViewAsType(source, R.id.call_list_tab_outcome_no_answer, "field 'callListTabOutcomeNoAnswer'", RadioButton.class);
    target.callListTabOutcomeBadNumber = Utils.findRequiredViewAsType(source, R.id.call_list_tab_outcome_bad_number, "field 'callListTabOutcomeBadNumber'", RadioButton.class);
    target.callListTabOutcomeDncNumber = Utils.findRequiredViewAsType(source, R.id.call_list_tab_outcome_dnc_number, "field 'callListTabOutcomeDncNumber'", RadioButton.class);
    target.callListTabOutcomeDncContact = Utils.findRequiredViewAsType(source, R.id.call_list_tab_outcome_dnc_contact, "field 'callListTabOutcomeDncContact'", RadioButton.class);
    target.edtCallListTabNote = Utils.findRequiredViewAsType(source, R.id.edt_call_list_tab_note, "field 'edtCallListTabNote'", EditText.class);
    // The description names both the field and the handler, so a missing view produces an error
    // that points at both.
    view = Utils.findRequiredView(source, R.id.call_list_next_lead, "field 'callListNextLead' and method 'onNextClicked'");
    target.callListNextLead = Utils.castView(view, R.id.call_list_next_lead, "field 'callListNextLead'", TextView.class);
    nextLeadView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap on next lead runs
    // onNextClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    // The pause view follows the same pattern and calls onPauseClicked.
    view = Utils.findRequiredView(source, R.id.call_list_pause_call, "field 'callListPauseCall' and method 'onPauseClicked'");
    target.callListPauseCall = Utils.castView(view, R.id.call_list_pause_call, "field 'callListPauseCall'", TextView.class);
    pauseCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPauseClicked();
      }
    });
    // The hang-up image is only bound and gets no listener; the hang-up click is wired on
    // ll_call_list_hang_up further down.
    target.imageBtnCallListHangUp = Utils.findRequiredViewAsType(source, R.id.imageBtn_call_list_hang_up, "field 'imageBtnCallListHangUp'", ImageView.class);
    // The save view calls onSaveClicked through the same debounced listener.
    view = Utils.findRequiredView(source, R.id.tv_call_list_save, "field 'tvCallListSave' and method 'onSaveClicked'");
    target.tvCallListSave = Utils.castView(view, R.id.tv_call_list_save, "field 'tvCallListSave'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClicked();
      }
    });
    // Bound as a LinearLayout, so the layout view with this ID must be a LinearLayout or binding
    // fails.
    target.rlCallListNextPause = Utils.findRequiredViewAsType(source, R.id.rl_call_list_next_pause, "field 'rlCallListNextPause'", LinearLayout.class);
    // The finish view calls onFinishClicked.
    view = Utils.findRequiredView(source, R.id.tv_call_list_finish, "field 'tvCallListFinish' and method 'onFinishClicked'");
    target.tvCallListFinish = Utils.castView(view, R.id.tv_call_list_finish, "field 'tvCallListFinish'", TextView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFinishClicked();
      }
    });
    // The clickable hang-up target is this LinearLayout row, which calls onHangUpClicked.
    view = Utils.findRequiredView(source, R.id.ll_call_list_hang_up, "field 'llCallListHangUp' and method 'onHangUpClicked'");
    target.llCallListHangUp = Utils.castView(view, R.id.ll_call_list_hang_up, "field 'llCallListHangUp'", LinearLayout.class);
    hangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHangUpClicked();
      }
    });
    // These two text views are bound for display only and get no click handlers.
    target.tvSmartCallListAutoCallBack = Utils.findRequiredViewAsType(source, R.id.tv_smart_call_list_auto_call_back, "field 'tvSmartCallListAutoCallBack'", TextView.class);
    target.tvSelectCallBackTime = Utils.findRequiredViewAsType(source, R.id.tv_select_call_back_time, "field 'tvSelectCallBackTime'", TextView.class);
    // All seven call-back buttons share onCallBackViewClicked and pass the clicked view, so the
    // fragment must tell the choices apart by the view's ID.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_today, "field 'rdoBtnCallBackToday' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBackToday = Utils.castView(view, R.id.rdoBtn_call_back_today, "field 'rdoBtnCallBackToday'", RadioButton.class);
    callBackTodayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // Tomorrow goes to the shared handler, like today.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_tomorrow, "field 'rdoBtnCallBackTomorrow' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBackTomorrow = Utils.castView(view, R.id.rdoBtn_call_back_tomorrow, "field 'rdoBtnCallBackTomorrow'", RadioButton.class);
    callBackTomorrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // The 3-day choice also goes to the shared handler.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_3_days, "field 'rdoBtnCallBack3Days' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBack3Days = Utils.castView(view, R.id.rdoBtn_call_back_3_days, "field 'rdoBtnCallBack3Days'", RadioButton.class);
    callBack3DaysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // The 1-week choice goes to the shared handler.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_1_week, "field 'rdoBtnCallBack1Week' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBack1Week = Utils.castView(view, R.id.rdoBtn_call_back_1_week, "field 'rdoBtnCallBack1Week'", RadioButton.class);
    callBack1WeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // The 2-week choice goes to the shared handler.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_2_weeks, "field 'rdoBtnCallBack2Weeks' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBack2Weeks = Utils.castView(view, R.id.rdoBtn_call_back_2_weeks, "field 'rdoBtnCallBack2Weeks'", RadioButton.class);
    callBack2WeeksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // The 1-month choice goes to the shared handler.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_1_month, "field 'rdoBtnCallBack1Month' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBack1Month = Utils.castView(view, R.id.rdoBtn_call_back_1_month, "field 'rdoBtnCallBack1Month'", RadioButton.class);
    callBack1MonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // rdoBtn_call_back_not is routed to the same handler as the timed choices, so the handler also
    // has to cover it.
    view = Utils.findRequiredView(source, R.id.rdoBtn_call_back_not, "field 'rdoBtnCallBackNot' and method 'onCallBackViewClicked'");
    target.rdoBtnCallBackNot = Utils.castView(view, R.id.rdoBtn_call_back_not, "field 'rdoBtnCallBackNot'", RadioButton.class);
    callBackNotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCallBackViewClicked(clickedView);
      }
    });
    // The call-back container and the result scroll view are bound for display and layout work
    // only, without listeners.
    target.llCallBack = Utils.findRequiredViewAsType(source, R.id.ll_call_back, "field 'llCallBack'", LinearLayout.class);
    target.scrollCallResult = Utils.findRequiredViewAsType(source, R.id.scroll_call_result, "field 'scrollCallResult'", ScrollView.class);
  }

  @Override
  public void unbind() {
    CallListTabCallResultFragment target = this.target;
    // Guards against a second unbind; target is cleared on the next line, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's references to every bound view, including the ones wired only for
    // clicks.
    target.callListTabOutcomeTalked = null;
    target.callListTabOutcomeVoiceMessage = null;
    target.callListTabOutcomeNoAnswer = null;
    target.callListTabOutcomeBadNumber = null;
    target.callListTabOutcomeDncNumber = null;
    target.callListTabOutcomeDncContact = null;
    target.edtCallListTabNote = null;
    target.callListNextLead = null;
    target.callListPauseCall = null;
    target.imageBtnCallListHangUp = null;
    target.tvCallListSave = null;
    target.rlCallListNextPause = null;
    target.tvCallListFinish = null;
    target.llCallListHangUp = null;
    target.tvSmartCallListAutoCallBack = null;
    target.tvSelectCallBackTime = null;
    target.rdoBtnCallBackToday = null;
    target.rdoBtnCallBackTomorrow = null;
    target.rdoBtnCallBack3Days = null;
    target.rdoBtnCallBack1Week = null;
    target.rdoBtnCallBack2Weeks = null;
    target.rdoBtnCallBack1Month = null;
    target.rdoBtnCallBackNot = null;
    target.llCallBack = null;
    target.scrollCallResult = null;

    // Removing the listeners drops their captured reference to the fragment, and nulling the
    // stored views means the binding no longer holds the layout.
    nextLeadView.setOnClickListener(null);
    nextLeadView = null;
    pauseCallView.setOnClickListener(null);
    pauseCallView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    finishView.setOnClickListener(null);
    finishView = null;
    hangUpView.setOnClickListener(null);
    hangUpView = null;
    callBackTodayView.setOnClickListener(null);
    callBackTodayView = null;
    callBackTomorrowView.setOnClickListener(null);
    callBackTomorrowView = null;
    callBack3DaysView.setOnClickListener(null);
    callBack3DaysView = null;
    callBack1WeekView.setOnClickListener(null);
    callBack1WeekView = null;
    callBack2WeeksView.setOnClickListener(null);
    callBack2WeeksView = null;
    callBack1MonthView.setOnClickListener(null);
    callBack1MonthView = null;
    callBackNotView.setOnClickListener(null);
    callBackNotView = null;
  }
}
