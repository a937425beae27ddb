/*
 * Fills an information dialog with the terms of use carried in a response. The base class's
 * bindResponse runs first. The terms are decoded from Base64 as UTF-8 and rendered as HTML into
 * the content view. The title is taken from a string resource and the subtitle from the response.
 */
package com.selronix.birthdaycards.dialog.information;

import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.widget.TextView;

import com.selronix.birthdaycards.viewmodel.informationdata.InformationResponse;

import checks.NullChecks;

import java.nio.charset.Charset;

import layouts.InformationBinding;

import text.TextCharsets;

public final class TermsOfUseDialog extends InformationDialog {
    @Override
    public final void bindResponse(InformationResponse informationResponse) {
        NullChecks.checkParameter("response", informationResponse);
        super.bindResponse(informationResponse);
        // Flag 0 is Base64.DEFAULT. If the input is not valid Base64, decode throws
        // IllegalArgumentException and none of the views are updated.
        byte[] decode = Base64.decode(informationResponse.getTermsOfUse(), 0);
        NullChecks.checkNotNull(decode);
        Charset charset = TextCharsets.UTF_8;
        String str = new String(decode, charset);
        InformationBinding informationBinding = binding;
        // binding comes from the superclass and is checked on each access, so this method must not
        // run before it is assigned.
        NullChecks.checkNotNull(informationBinding);
        ((TextView) informationBinding.title).setText(s(com.selronix.birthdaycards.R.string.terms_of_use_dialog_title));
        InformationBinding informationBinding2 = binding;
        NullChecks.checkNotNull(informationBinding2);
        ((TextView) informationBinding2.subtitle).setText(informationResponse.getTermsOfUseSubtitle());
        // On API 24 and above the decoded HTML is rendered through a helper, and below that
        // through the single-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InformationBinding informationBinding3 = binding;
            NullChecks.checkNotNull(informationBinding3);
            ((TextView) informationBinding3.content).setText(com.google.android.material.timepicker.a_2.j(str));
            return;
        }
        InformationBinding informationBinding4 = binding;
        NullChecks.checkNotNull(informationBinding4);
        ((TextView) informationBinding4.content).setText(Html.fromHtml(str));
    }
}
