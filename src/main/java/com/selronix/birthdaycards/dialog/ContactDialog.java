/*
 * Builds a contact dialog from an inflated layout and binds five required child views into one
 * binding object. Each view is looked up in a fixed order, and the first one that is absent aborts
 * construction with an exception that names its resource. The constructor also assigns prefs from
 * a factory that holds the context, and it installs the root view as the dialog's content.
 * onCreate later attaches click listeners to the continue, cancel and close buttons through that
 * binding.
 */
package com.selronix.birthdaycards.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;

import checks.NullChecks;

import consent.ViewLookup;

import lazy.LazyValue;

import widgets.ContactDialogBinding;

public final class ContactDialog extends AlertDialog {
    public final LazyValue prefs;
    public final ContactDialogBinding binding;

    public ContactDialog(Context context) {
        super(context);
        this.prefs = kotlin.a_2.c(new ContactDialog$prefs$2(context));
        // Inflated with no parent and attachToRoot false, so the view is not added anywhere here;
        // setView below attaches it to the dialog.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_contact, null, false);
        // Records which lookup failed. Lookups run in the order cancel, close, continue,
        // description, title, so only the first absent view is reported, e.g. a missing close
        // button is named even if the title is also missing.
        int missingId;
        Button button = (Button) ViewLookup.findChildViewById(inflate, R.id.button_cancel_contact);
        if (button != null) {
            ImageButton imageButton = (ImageButton) ViewLookup.findChildViewById(inflate, R.id.button_close_contact);
            if (imageButton != null) {
                Button button2 = (Button) ViewLookup.findChildViewById(inflate, R.id.button_continue_contact);
                if (button2 != null) {
                    TextView textView = (TextView) ViewLookup.findChildViewById(inflate, R.id.text_view_description_contact);
                    if (textView != null) {
                        TextView textView2 = (TextView) ViewLookup.findChildViewById(inflate, R.id.text_view_title_contact);
                        if (textView2 != null) {
                            // The binding is only created once all five lookups have returned
                            // non-null views.
                            ContactDialogBinding contactDialogBinding = new ContactDialogBinding((ConstraintLayout) inflate, button, imageButton, button2, textView, textView2);
                            this.binding = contactDialogBinding;
                            setView((ConstraintLayout) inflate);
                            return;
                        } else {
                            missingId = R.id.text_view_title_contact;
                        }
                    } else {
                        missingId = R.id.text_view_description_contact;
                    }
                } else {
                    missingId = R.id.button_continue_contact;
                }
            } else {
                missingId = R.id.button_close_contact;
            }
        } else {
            missingId = R.id.button_cancel_contact;
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // full resource name for the message, so the constructor never completes with binding
        // unset.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ContactDialogBinding contactDialogBinding = this.binding;
        Button button = (Button) contactDialogBinding.buttonContinueContact;
        // Each check fails on a null button. A dialog built by the constructor already has all
        // three buttons, so these checks pass.
        NullChecks.checkExpression("buttonContinueContact", button);
        PreferenceUtils.setClickListener(button, new ContactDialog$onCreate$1(this));
        Button button2 = (Button) contactDialogBinding.buttonCancelContact;
        NullChecks.checkExpression("buttonCancelContact", button2);
        PreferenceUtils.setClickListener(button2, new ContactDialog$onCreate$2(this));
        ImageButton imageButton = (ImageButton) contactDialogBinding.buttonCloseContact;
        NullChecks.checkExpression("buttonCloseContact", imageButton);
        PreferenceUtils.setClickListener(imageButton, new ContactDialog$onCreate$3(this));
    }
}
