/*
 * One class backs three callbacks, and each one casts the shared target to a different type.
 * onResult expects RemindersFragment, onPreferenceClick expects MainActivity and onInitialized
 * expects SelectDesignFragment. An instance must therefore be given the target that matches the
 * callback it is registered for, or the cast throws ClassCastException. onResult opens a
 * new-reminder dialog on true and otherwise shows a rationale snackbar. onPreferenceClick shows
 * the consent privacy-options form or reports why it cannot, and may start a retry of the consent
 * request. onInitialized only sets a flag.
 */
package com.selronix.birthdaycards.fragment;

import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.ui.MainActivity;
import com.selronix.birthdaycards.utils.PreferenceUtils;
import com.google.android.gms.internal.ads.ra_2;
import com.google.android.ump.ConsentInformation;

import adinit.InitializationListener;

import ads.AdsConsentManager;

import bindings.ViewBindingHolder;

import checks.NullChecks;

import consent.CachedProvider;
import consent.ConsentComponent;
import consent.ConsentState;
import consent.FormErrorNotifier;
import consent.FormManager;
import consent.MainThread;
import consent.PrivacyForm;
import consent.RequestHandler;
import consent.RetryListener;

import listeners.FormDismissListener;

import params.RequestParameters;

import preferences.PreferenceClickListener;

import requests.ConsentRequestRunnable;

import results.ResultCallback;

import tasks.DispatchRunnable;

public final class FragmentCallback implements ResultCallback, InitializationListener, PreferenceClickListener {
    /**
     * Typed as Object because its runtime type depends on which callback is invoked.
     */
    public final Object target;

    public FragmentCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public void onResult(Object obj) {
        RemindersFragment remindersFragment = (RemindersFragment) this.target;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        int i = RemindersFragment.$stable;
        NullChecks.checkParameter("this$0", remindersFragment);
        if (booleanValue) {
            remindersFragment.showNewReminderDialog();
            return;
        }
        ViewBindingHolder bindingHolder = remindersFragment.binding;
        NullChecks.checkNotNull(bindingHolder);
        ConstraintLayout constraintLayout;
        // Both branches read root, so the kind value does not change which view is used.
        switch (bindingHolder.kind) {
            case 7:
                constraintLayout = (ConstraintLayout) bindingHolder.root;
                break;
            default:
                constraintLayout = (ConstraintLayout) bindingHolder.root;
                break;
        }
        NullChecks.checkExpression("getRoot(...)", constraintLayout);
        ViewBindingHolder bindingHolder2 = remindersFragment.binding;
        NullChecks.checkNotNull(bindingHolder2);
        ConstraintLayout constraintLayout2;
        switch (bindingHolder2.kind) {
            case 7:
                constraintLayout2 = (ConstraintLayout) bindingHolder2.root;
                break;
            default:
                constraintLayout2 = (ConstraintLayout) bindingHolder2.root;
                break;
        }
        NullChecks.checkExpression("getRoot(...)", constraintLayout2);
        String s = remindersFragment.s(R.string.permission_rationale_notification);
        NullChecks.checkExpression("getString(...)", s);
        // The root layout is passed as both of the first two arguments, with the text from the
        // notification rationale string.
        PreferenceUtils.showSnackbar(constraintLayout, constraintLayout2, s, RemindersFragment$onViewCreated$2$1.INSTANCE);
    }

    @Override
    public void onPreferenceClick(Preference preference) {
        MainActivity mainActivity = (MainActivity) this.target;
        int i = SettingsFragment.$stable;
        NullChecks.checkParameter("$mainActivity", mainActivity);
        AdsConsentManager adsConsentManager = mainActivity.getAdsConsentManager();
        // This listener receives the outcome in each of the branches below, either through a
        // posted notifier or through the form's show call.
        FormDismissListener listener = new FormDismissListener();
        adsConsentManager.getClass();
        FormManager formManager = (FormManager) ((CachedProvider) ConsentComponent.get(mainActivity).formManagerProvider).get();
        formManager.getClass();
        MainThread.checkMainThread();
        ConsentState consentState = (ConsentState) ((CachedProvider) ConsentComponent.get(mainActivity).consentStateProvider).get();
        // Each failure posts a notifier with a distinct number. 0 means no consent state, 2 means
        // options are not required, 3 means required but no form loaded, and 1 means required with
        // no form in the state.
        if (consentState == null) {
            MainThread.handler.post(new FormErrorNotifier(listener, 0));
        } else if (consentState.formHolder.form.get() != null || consentState.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
            if (consentState.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
                MainThread.handler.post(new FormErrorNotifier(listener, 2));
            } else {
                // The form is read from formManager, not from the consent state checked above, so
                // either one can be empty while the other is not.
                PrivacyForm form = (PrivacyForm) formManager.loadedForm.get();
                if (form == null) {
                    MainThread.handler.post(new FormErrorNotifier(listener, 3));
                } else {
                    form.show(mainActivity, listener);
                    // After show is called, a dispatch task is queued on the form manager's
                    // executor.
                    formManager.executor.execute(new DispatchRunnable(23, formManager));
                }
            }
        } else {
            MainThread.handler.post(new FormErrorNotifier(listener, 1));
            // A retry starts only when a consent info update has already been called and no retry
            // is marked in progress. The flag is read under the state's lock.
            if (consentState.isConsentInfoUpdateCalled()) {
                boolean z;
                synchronized (consentState.lock) {
                    z = consentState.retryRequestInProgress;
                }
                if (!z) {
                    // Set before the request is submitted, so a second click arriving meanwhile
                    // sees a retry in progress and only logs.
                    consentState.setRetryRequestInProgress(true);
                    RequestParameters requestParameters = consentState.requestParameters;
                    // Two listeners on the same state are passed to the request runnable.
                    RetryListener retryListener = new RetryListener(consentState);
                    RetryListener retryListener2 = new RetryListener(consentState);
                    RequestHandler requestHandler = consentState.requestHandler;
                    requestHandler.getClass();
                    requestHandler.executor.execute(new ConsentRequestRunnable(requestHandler, mainActivity, requestParameters, retryListener, retryListener2, 3, 0));
                    return;
                }
            }
            // Reached when either condition blocks the retry. Both values are read again here, so
            // the log shows the state at logging time.
            Log.w("UserMessagingPlatform", "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + consentState.isConsentInfoUpdateCalled() + ", retryRequestIsInProgress=" + consentState.isRetryRequestInProgress());
        }
    }

    @Override
    public void onInitialized(ra_2 status) {
        SelectDesignFragment selectDesignFragment = (SelectDesignFragment) this.target;
        int i = SelectDesignFragment.$stable;
        NullChecks.checkParameter("this$0", selectDesignFragment);
        // The status argument is not read, and the only effect is that the fragment is marked as
        // having ads initialized.
        selectDesignFragment.adsInitialized = true;
    }
}
