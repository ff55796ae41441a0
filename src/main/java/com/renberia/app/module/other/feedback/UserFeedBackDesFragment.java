/*
 * Shows one stored feedback. onSupportCreate fills the four views from the Feedback that
 * onInitParam takes from the arguments, so that field must be set first. The creation time comes
 * as a millisecond string formatted through TimeUtils. Contact lines are built only for non-empty
 * values and joined with newlines.
 */
package com.renberia.app.module.other.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dravavio.storyapi.feedback.Feedback;
import com.dravavio.tool.utils.TimeUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

/**
 * One feedback in full: its type, time, text and the contact details given, taken from the
 * KEY_FEEDBACK argument.
 */
public class UserFeedBackDesFragment extends BaseFragment {

    /** Argument: the Feedback to show. */
    public static final String KEY_FEEDBACK = "Feedback";

    @AutoFindViewId(id = R.id.typeView)
    private TextView typeView;
    @AutoFindViewId(id = R.id.timeView)
    private TextView timeView;
    @AutoFindViewId(id = R.id.contentView)
    private TextView contentView;
    @AutoFindViewId(id = R.id.contactView)
    private TextView contactView;

    private Feedback feedback;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback_des;
    }

    @Override
    public void onInitParam(Bundle argument) {
        super.onInitParam(argument);
        // The caller must put a Feedback under KEY_FEEDBACK, since it is cast from the
        // Serializable stored there.
        feedback = (Feedback) argument.getSerializable(KEY_FEEDBACK);
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        typeView.setText(feedback.getType());
        // gmtCreate holds epoch milliseconds as text; e.g. "1700000000000" is parsed to a long and
        // formatted, while non-numeric text makes parseLong throw NumberFormatException.
        timeView.setText(TimeUtils.millis2String(Long.parseLong(feedback.getGmtCreate())));
        contentView.setText(feedback.getContent());
        // Contacts go in the order email, WeChat, QQ; with only email and QQ given, the text is
        // two lines.
        StringBuilder contact = new StringBuilder();
        appendContact(contact, R.string.feedback_contact_email, feedback.getEmail());
        appendContact(contact, R.string.feedback_contact_wechat, feedback.getWechat());
        appendContact(contact, R.string.feedback_contact_qq, feedback.getQq());
        // If all three values are empty, the builder stays empty and the view shows no text.
        contactView.setText(contact);
    }

    /** Adds one "label: value" line, unless the value is empty. */
    private void appendContact(StringBuilder contact, int labelRes, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The newline goes before every line but the first, so there is no leading or trailing
            // break; getString fills the value into the label's format.
            contact.append(contact.length() == 0 ? "" : "\n").append(getString(labelRes, value));
        }
    }
}
