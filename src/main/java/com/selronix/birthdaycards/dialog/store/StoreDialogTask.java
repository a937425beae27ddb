/*
 * A Runnable with two behaviours for a store dialog, chosen by action, that share the dialog and a
 * product list. Action 0 hands the product list to a new task with action 1, run on the activity's
 * UI thread, and then marks the dialog loaded. The other behaviour first clears a set
 * pending-purchase preference and shows an error for it. It then labels and enables the purchase
 * button and gives it a click listener that captures the products.
 */
package com.selronix.birthdaycards.dialog.store;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Button;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;

import checks.NullChecks;

import java.util.List;

public final class StoreDialogTask implements Runnable {
    /**
     * Action 0 selects the scheduling path, and any other value selects the button-update path.
     */
    public final int action;
    public final StoreDialog dialog;
    public final List products;

    public StoreDialogTask(StoreDialog storeDialog, List list, int i) {
        this.action = i;
        this.dialog = storeDialog;
        this.products = list;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                List list = this.products;
                StoreDialog storeDialog3 = this.dialog;
                int i2 = StoreDialog.$stable;
                NullChecks.checkParameter("this$0", storeDialog3);
                NullChecks.checkParameter("$products", list);
                Activity activity = storeDialog3.l();
                // If l() yields no activity, the button update never runs, but the dialog is still
                // marked loaded.
                if (activity != null) {
                    activity.runOnUiThread(new StoreDialogTask(storeDialog3, list, 1));
                }
                // runOnUiThread runs the task at once when called on the UI thread and otherwise
                // queues it, so setLoaded may come after or before the button update.
                storeDialog3.setLoaded(true);
                return;
            default:
                StoreDialog storeDialog4 = this.dialog;
                int i3 = StoreDialog.$stable;
                NullChecks.checkParameter("this$0", storeDialog4);
                NullChecks.checkParameter("$products", this.products);
                // The flag defaults to false. When it is set, it is reset to false before the
                // error is shown, so one stored flag yields one error.
                if (storeDialog4.getPreferences().getBoolean(storeDialog4.s(R.string.preference_pendingPurchase), false)) {
                    SharedPreferences preferences = storeDialog4.getPreferences();
                    String s = storeDialog4.s(R.string.preference_pendingPurchase);
                    NullChecks.checkExpression("getString(...)", s);
                    PreferenceUtils.putValue(preferences, s, Boolean.FALSE);
                    String s2 = storeDialog4.s(R.string.store_dialog_toast_purchase_error);
                    NullChecks.checkExpression("getString(...)", s2);
                    String s3 = storeDialog4.s(R.string.store_dialog_description_try_again);
                    NullChecks.checkExpression("getString(...)", s3);
                    storeDialog4.showError(s2, s3);
                }
                // The same button is relabelled, enabled and given a listener, and this happens
                // whether or not the error above was shown.
                android.support.v4.media.c_2 storeBinding = storeDialog4.binding;
                NullChecks.checkNotNull(storeBinding);
                ((Button) storeBinding.d).setText(storeDialog4.s(R.string.store_dialog_button_purchase));
                android.support.v4.media.c_2 storeBinding2 = storeDialog4.binding;
                NullChecks.checkNotNull(storeBinding2);
                ((Button) storeBinding2.d).setEnabled(true);
                android.support.v4.media.c_2 storeBinding3 = storeDialog4.binding;
                NullChecks.checkNotNull(storeBinding3);
                Button button = (Button) storeBinding3.d;
                NullChecks.checkExpression("buttonBuyStore", button);
                // The listener is built with this task's product list, so a click acts on the
                // products passed when the task was created.
                PreferenceUtils.setClickListener(button, new StoreDialog$setPurchaseButton$1$1(storeDialog4, this.products));
                return;
        }
    }
}
