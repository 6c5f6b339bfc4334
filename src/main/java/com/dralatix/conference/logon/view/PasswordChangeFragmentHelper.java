/*
 * Builds the password-change form as a list of widget sections and checks a new password against
 * per-rule counts when Save is pressed. getWidgetSections assembles an instruction text, the old,
 * new and repeat password fields, a Save button and a rule list whose criterion widgets start
 * hidden, and keeps references to the fields and rule widgets in member fields.
 * setPasswordRulesList swaps in a rule map and refreshes each rule's text and visibility. The Save
 * click sends the rules, both new entries and the username to the logon component's
 * validatePassword, then either marks the failed rules and shows a failure dialog or hands the old
 * and new password to the fragment. addPasswordRules must run before either update method, because
 * both iterate the widget map it creates.
 */
package com.dralatix.conference.logon.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.logon.model.PasswordRule;
import com.dralatix.conference.logon.model.PasswordRule.P4SSW0RD_RULES;
import com.dralatix.core.database.QMObject;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMButtonWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.datamapper.QMEditTextDataMapper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmactivity.detailwidget.widget.QMButtonWidget;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmactivity.detailwidget.widget.input.QMEditTextWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMPasswordCriterionWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTextBlockWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PasswordChangeFragmentHelper extends QMDetailViewFragmentHelper<PasswordChangeFragment> {

	private QMLogonComponent mLogonComponent;

	private ArrayList<QMWidgetSectionInterface> mSections;

	private QMEditTextWidget mPasswordRepeatWidget;
	private QMEditTextWidget mPasswordWidget;
	private QMEditTextWidget mOldPasswordWidget;

	/**
	 * Passed as is to validatePassword; it stays null until setUsername is called.
	 */
	private String mUsername;

	private QMWidgetSection mRulesSection;

	/**
	 * Rule-to-widget map created by addPasswordRules; both update methods iterate it, so they need
	 * that method to have run first.
	 */
	private HashMap<P4SSW0RD_RULES, QMPasswordCriterionWidget> mPasswordCriteriaWidgetList;
	/**
	 * Count for each rule, where 0 hides the rule's widget. It is null until setPasswordRulesList
	 * runs or addPasswordRules falls back to the component's default rules.
	 */
	private Map<P4SSW0RD_RULES, Integer> mPasswordRules;
	private LinkedHashMap<P4SSW0RD_RULES, PasswordRule> mPasswordCriteriaList;

	public PasswordChangeFragmentHelper(QMQuickEvent quickEvent, QMLogonComponent logonComponent) {
		mQuickEvent = quickEvent;
		mQMContext = quickEvent.getQMContext();
		mLocaler = quickEvent.getLocaler();
		mLogonComponent = logonComponent;
		// LinkedHashMap keeps the seven rules in the order they are put below.
		mPasswordCriteriaList = new LinkedHashMap<P4SSW0RD_RULES, PasswordRule>();
		mPasswordCriteriaList.put(P4SSW0RD_RULES.minLength, new PasswordRule(L.LABEL_PASSWORD_RULE_MIN_LENGTH, R.string.PASSWORD_CHANGE_PASSWORD_RULE_ONE));
		mPasswordCriteriaList.put(P4SSW0RD_RULES.oneDigit, new PasswordRule(L.LABEL_PASSWORD_RULE_MIN_NUMBERS, R.string.PASSWORD_CHANGE_PASSWORD_RULE_TWO));
		mPasswordCriteriaList.put(P4SSW0RD_RULES.oneUpperCase, new PasswordRule(L.LABEL_PASSWORD_RULE_MIN_UPPER_CHARS, R.string.PASSWORD_CHANGE_PASSWORD_RULE_THREE));
		mPasswordCriteriaList.put(P4SSW0RD_RULES.oneLowerCase, new PasswordRule(L.LABEL_PASSWORD_RULE_MIN_LOWER_CHARS, R.string.PASSWORD_CHANGE_PASSWORD_RULE_FOUR));
		mPasswordCriteriaList.put(P4SSW0RD_RULES.oneSpecialCharacter, new PasswordRule(L.LABEL_PASSWORD_RULE_MIN_SPECIAL_CHARS, R.string.PASSWORD_CHANGE_PASSWORD_RULE_FIVE));
		mPasswordCriteriaList.put(P4SSW0RD_RULES.cannotContainUserName, new PasswordRule(L.LABEL_PASSWORD_RULE_USERNAME, R.string.PASSWORD_CHANGE_PASSWORD_RULE_SIX));
		mPasswordCriteriaList.put(P4SSW0RD_RULES.matches, new PasswordRule(L.LABEL_PASSWORD_RULE_MATCH, R.string.PASSWORD_CHANGE_PASSWORD_RULE_SEVEN));
	}

	@Override
	public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fragmentManager) {
		// The order of the adds is the order of the sections on screen, with the rules list last,
		// below the Save button.
		mSections = new ArrayList<QMWidgetSectionInterface>();

		mSections.add(addInstruction());
		mSections.add(addPasswordField());
		mSections.add(addSubmitButton());
		mSections.add(addPasswordRules());

		return mSections;
	}

	/**
	 * Relies on the inherited mContext and mStyleSheet, which must already be set when sections
	 * are built.
	 */
	protected QMWidgetSectionInterface addInstruction() {
		QMWidgetSection section = new QMWidgetSection(mContext);
		QMWidgetStyle widgetStyle = new QMWidgetStyle().setTextSize(mContext.getResources().getInteger(R.integer.normal_text_size)).setTextAlignment(
				Gravity.START).setTextColor(mStyleSheet.getTitleColor());
		QMTextBlockWidget fieldWidget = new QMTextBlockWidget(mContext, mQuickEvent.getQMContext(), mStyleSheet, mLocaler.getString(L.LABEL_NEW_PASSWORD_MESSAGE),
				mQuickEvent.getQPicContext(), widgetStyle);
		section.addWidget(fieldWidget);
		return section;
	}

	protected QMWidgetSectionInterface addPasswordField() {
		QMWidgetSection section = new QMWidgetSection(mContext);
		// Without fragment arguments the change is not forced. With arguments but no flag,
		// getBoolean's default of true makes it forced.
		boolean forcedUpdate = false;
		Bundle bundle = mFragment.getArguments();
		if (bundle != null) {
			forcedUpdate = bundle.getBoolean("p4ssw0rdResetForced", true);
		}
		mOldPasswordWidget = new QMEditTextWidget(mContext, mQMContext, mStyleSheet, 0);
		QMEditTextDataMapper oldPasswordMapper = new QMEditTextDataMapper(mContext.getString(R.string.PASSWORD_CHANGE_OLD_PASSWORD_TEXT_BOX), "",
				mLocaler.getString(L.LABEL_OLD_PASSWORD_WATERMARK), true);
		// Focus goes to the old-password field in a normal change and to the new-password field in
		// a forced one, because the old field is gone then.
		oldPasswordMapper.setTextShouldRequestFocus(!forcedUpdate);
		oldPasswordMapper.setPasswordMasked(true);
		oldPasswordMapper.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		oldPasswordMapper.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mOldPasswordWidget.setDataMapper(oldPasswordMapper);
		section.addWidget(mOldPasswordWidget);
		// A forced change hides the old-password field; getOldPassword then expects the old
		// password in the fragment arguments.
		if (!forcedUpdate) {
			mOldPasswordWidget.setVisible(View.VISIBLE);
		} else {
			mOldPasswordWidget.setVisible(View.GONE);
		}

		mPasswordWidget = new QMEditTextWidget(mContext, mQMContext, mStyleSheet, 0);
		QMEditTextDataMapper passwordMapper = new QMEditTextDataMapper(mContext.getString(R.string.PASSWORD_CHANGE_PASSWORD_TEXT_BOX), "", mLocaler
				.getString(L.LABEL_NEW_PASSWORD_WATERMARK), true);
		passwordMapper.setTextShouldRequestFocus(forcedUpdate);
		passwordMapper.setPasswordMasked(true);
		passwordMapper.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordMapper.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPasswordWidget.setDataMapper(passwordMapper);
		section.addWidget(mPasswordWidget);

		mPasswordRepeatWidget = new QMEditTextWidget(mContext, mQMContext, mStyleSheet, 0);
		QMEditTextDataMapper passwordRepeatMapper = new QMEditTextDataMapper(mContext.getString(R.string.PASSWORD_CHANGE_PASSWORD_CONFIRM_TEXT_BOX), "", mLocaler
				.getString(L.LABEL_REENTER_PASSWORD_WATERMARK), true);
		passwordRepeatMapper.setPasswordMasked(true);
		passwordRepeatMapper.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordMapper.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPasswordRepeatWidget.setDataMapper(passwordRepeatMapper);
		section.addWidget(mPasswordRepeatWidget);

		return section;
	}

	protected QMWidgetSectionInterface addSubmitButton() {
		QMWidgetSection section = new QMWidgetSection(mContext);

		// Calculate button width based on percentage
		int percentage = mContext.getResources().getInteger(R.integer.percentage_width_of_screen);
		// Multiplying before dividing keeps integer precision: a 1080-pixel window at 80 percent
		// gives 86400 / 100 = 864 pixels.
		int width = (ActivityUtility.getWindowWidth(mContext) * percentage) / 100;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		QMWidgetStyle widgetStyle = new QMWidgetStyle().setIsNarrowWidget(true).setLayoutParams(layoutParams);
		QMButtonWidgetDataMapper acceptButtonData = new QMButtonWidgetDataMapper(mLocaler.getString(L.BUTTON_SAVE));
		acceptButtonData.setWidgetStyle(widgetStyle);

		QMButtonWidget submitButtonWidget = new QMButtonWidget(mContext, mQMContext, mStyleSheet);
		submitButtonWidget.setDataMapper(acceptButtonData);
		submitButtonWidget.setItemClick(getSubmitButtonWidgetAction(submitButtonWidget));
		section.addWidget(submitButtonWidget);

		return section;
	}

	/**
	 * @return QMWidgetSectionInterface for the fields
	 */
	public QMWidgetSectionInterface addPasswordRules() {
		mRulesSection = new QMWidgetSection(mContext);
		mRulesSection.setDividerVisible(false);

		QMWidgetStyle widgetStyle = new QMWidgetStyle().setTextSize(mContext.getResources().getInteger(R.integer.normal_text_size)).setTextAlignment(
				Gravity.START).setTextColor(mStyleSheet.getTitleColor());
		QMTextBlockWidget passwordMessageWidget = new QMTextBlockWidget(mContext, mQuickEvent.getQMContext(), mStyleSheet, mLocaler
				.getString(L.LABEL_PASSWORD_RULE_MESSAGE), mQuickEvent.getQPicContext(), widgetStyle);
		mRulesSection.addWidget(passwordMessageWidget);

		mPasswordCriteriaWidgetList = new HashMap<P4SSW0RD_RULES, QMPasswordCriterionWidget>();

		// The defaults are taken only when no rule map exists yet, so a map set earlier through
		// setPasswordRulesList survives a rebuild of the sections.
		if (mPasswordRules == null) {
			mPasswordRules = mLogonComponent.getDefaultDefinedRules();
		}
		// Widget order follows the iteration order of whatever map holds the rules.
		for (Entry<P4SSW0RD_RULES, Integer> entry : mPasswordRules.entrySet()) {
			// Each text formats the rule's string key with its count, for example oneDigit with 2
			// puts "2" into that label.
			QMPasswordCriterionWidget widget = addPasswordCriterion(mLocaler.getString(entry.getKey().getStringKey(), entry.getValue().toString()), "");
			mPasswordCriteriaWidgetList.put(entry.getKey(), widget);
			// Each criterion starts hidden; updatePasswordRulesList or updateViolatedRules shows
			// the ones whose count is not 0.
			widget.setVisible(View.GONE);
			mRulesSection.addWidget(widget);
		}

		return mRulesSection;
	}

	private QMPasswordCriterionWidget addPasswordCriterion(String text, String description) {
		QMWidgetStyle widgetStyle = new QMWidgetStyle().setTextSize(mContext.getResources().getInteger(R.integer.timestamp_text_size)).setTextAlignment(
				Gravity.START).setTextColor(mStyleSheet.getBodyTextColor());
		return new QMPasswordCriterionWidget(mContext, mQuickEvent.getQMContext(), mStyleSheet, text, mQuickEvent
				.getQPicContext(), widgetStyle);
	}

	/**
	 * A null list is ignored, leaving the current rules and widgets as they are.
	 */
	public void setPasswordRulesList(Map<P4SSW0RD_RULES, Integer> rulesList) {
		if (rulesList != null) {
			mPasswordRules = rulesList;
			updatePasswordRulesList();
		}
	}

	/**
	 * Rewrites every criterion text from the current counts, then shows only the rules with a
	 * nonzero count.
	 */
	public void updatePasswordRulesList() {
		for (Entry<P4SSW0RD_RULES, QMPasswordCriterionWidget> entry : mPasswordCriteriaWidgetList.entrySet()) {
			P4SSW0RD_RULES ruleKey = entry.getKey();
			QMPasswordCriterionWidget widget = entry.getValue();
			updateWidgetText(ruleKey, widget, true);
			if (mPasswordRules.get(ruleKey) == 0) {
				widget.setVisible(View.GONE);
			} else {
				widget.setVisible(View.VISIBLE);
			}
		}
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	/**
	 * Builds the Save handler; it reads the three edit fields when clicked, so those widgets must
	 * already exist.
	 */
	protected QMWidgetAction<QMWidget> getSubmitButtonWidgetAction(QMWidget qmWidget) {
		return new QMWidgetAction<QMWidget>(mContext, qmWidget) {
			@Override
			public void click(View v, QMWidget obj) throws Exception {
				String oldPass = getOldPassword();
				// An empty old password ends the click with no message and no validation.
				if (!TextUtility.isEmpty(oldPass)) {
					List<P4SSW0RD_RULES> violatedCriteria = mLogonComponent.validatePassword(mPasswordRules, mPasswordWidget.getText(), mPasswordRepeatWidget
							.getText(), mUsername);
					// Any violation clears the repeat field. The new-password field is also
					// cleared unless the only violation is matches.
					if (violatedCriteria.size() > 0) {
						mPasswordRepeatWidget.setText("");
						mPasswordRepeatWidget.requestFocus();
						// Example: [matches] alone keeps the new password and leaves focus on the
						// repeat field. [minLength, matches] clears both fields, and the second
						// requestFocus moves focus to the new-password field.
						if (!((violatedCriteria.size() == 1) && (violatedCriteria.get(0).equals(P4SSW0RD_RULES.matches)))) {
							mPasswordWidget.setText("");
							mPasswordWidget.requestFocus();
						}
						// Marks each rule as passed or failed before the dialog appears.
						updateViolatedRules(violatedCriteria);
						mFragment.hideKeyboard();
						String message = mLocaler.getString(L.ALERT_PASSWORD_RULE_FAILURE_MESSAGE);
						mFragment.showPasswordUpdateFailureDialog(message);
					} else {
						// submit new password
						mFragment.onSubmitNewPassword(oldPass, mPasswordWidget.getText());
					}
				}
			}
		};
	}

	/**
	 * A value stored in the arguments under "oldp4ssw0rd" wins over the field, even when the field
	 * is visible. If that value is absent it becomes "".
	 */
	private String getOldPassword() {
		Bundle bundle = mFragment.getArguments();
		String oldPass;
		if ((bundle != null) && bundle.containsKey("oldp4ssw0rd")) {
			oldPass = bundle.getString("oldp4ssw0rd", "");
		} else {
			oldPass = mOldPasswordWidget.getText();
		}
		return oldPass;
	}

	/**
	 * Every criterion is marked passed unless it appears in violatedRules.
	 */
	protected void updateViolatedRules(List<P4SSW0RD_RULES> violatedRules) {
		for (Entry<P4SSW0RD_RULES, QMPasswordCriterionWidget> entry : mPasswordCriteriaWidgetList.entrySet()) {
			P4SSW0RD_RULES ruleKey = entry.getKey();
			QMPasswordCriterionWidget widget = entry.getValue();
			updateWidgetText(ruleKey, widget, false);
			widget.hasPassed(!violatedRules.contains(ruleKey));
			// Rules with a count of 0 are not shown here and keep whatever visibility they already
			// had.
			if (mPasswordRules.get(ruleKey) != 0) {
				widget.setVisible(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a rule's label from its count. minLength with 0 switches to an alternate label that
	 * has no number, while minLength 8 formats the key with "8". Other rules always format with
	 * their count, 0 included.
	 */
	protected void updateWidgetText(P4SSW0RD_RULES ruleKey, QMPasswordCriterionWidget widget, boolean isInitialUpdate) {
		int length = mPasswordRules.get(ruleKey);
		String text;
		if (ruleKey == P4SSW0RD_RULES.minLength) {
			if (length > 0) {
				text = mLocaler.getString(P4SSW0RD_RULES.minLength.getStringKey(), String.valueOf(length));
			} else {
				text = mLocaler.getString(L.LABEL_PASSWORD_RULE_MIN_LENGTH_ALTERNATE);
			}
		} else {
			text = mLocaler.getString(ruleKey.getStringKey(), String.valueOf(length));
		}
		// isInitialUpdate is true when called from updatePasswordRulesList and false after
		// validation.
		widget.updateText(text, isInitialUpdate);
	}
}
