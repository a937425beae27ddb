/*
 * Shows the app's settings screen: the activity places a PreferenceFragmentCompat, built from the
 * settings XML, into its container and handles the Up button. The fragment adjusts preferences
 * when it is created. It shows the premium category only for the full version, shows the
 * image-quality entry only for image format "0", and sets the consent switch from the app's
 * current ad setting. Two change listeners keep things in step while the screen is open: one hides
 * or shows image quality, and the other writes the consent status and turns analytics collection
 * on or off.
 */
package com.selronix.birthdaycards.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.selronix.birthdaycards.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SettingsActivity extends AppCompatActivity {

    SettingsFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_settings );
        fragment = new SettingsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so only one settings fragment
        // is shown.
        transaction.replace( R.id.settings_container,fragment );
        transaction.commit();
        getFragmentManager().executePendingTransactions();

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setElevation( 0f );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    public static class SettingsFragment extends PreferenceFragmentCompat{

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource( R.xml.settings, rootKey );
            PreferenceCategory premiumCategory = (PreferenceCategory)findPreference(getString(R.string.sPremiumCategory));

            // The premium category is visible only when the app reports the full version, and
            // hidden otherwise.
            if (MyApp.getInstance(requireContext()).isFullVersion()){
                premiumCategory.setVisible(true);
            }else{
                premiumCategory.setVisible(false);
            }

            findPreference(getString(R.string.sImageFormat)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // List preference values arrive as strings, so format "0" is matched as text.
                    // This runs on a change; the stored format sets it when the screen opens.
                    if (newValue.equals("0")){
                        findPreference(getString(R.string.sImageQuality)).setVisible(true);
                    }else{
                        findPreference(getString(R.string.sImageQuality)).setVisible(false);
                    }
                    return true;
                }
            });
            // Sets the starting visibility from the saved format, because the change listener
            // above only runs when the user picks a new value.
            String imageFormat = ((ListPreference) findPreference(getString(R.string.sImageFormat))).getValue();
            findPreference(getString(R.string.sImageQuality)).setVisible("0".equals(imageFormat));

            Preference personalizedAds = findPreference(getString(R.string.sConsent));
            // The switch starts from the app's current consent state instead of its own saved
            // value, so the two cannot disagree when the screen opens.
            if(MyApp.getInstance(requireContext()).allowsPersonalizedAds()){
                ((TwoStatePreference) personalizedAds).setChecked(true);
            }else{
                ((TwoStatePreference) personalizedAds).setChecked(false);
            }
            personalizedAds.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A TwoStatePreference delivers a Boolean, so equals(false) matches the
                    // unchecked state. Turning it off sets non-personalized ads and stops
                    // analytics collection, and turning it on does the opposite.
                    if (newValue.equals(false)){
                        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        MyApp.analytics.setAnalyticsCollectionEnabled(false);
                    }else{
                        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                        MyApp.analytics.setAnalyticsCollectionEnabled(true);
                    }
                    // Returning true lets the preference save its new value.
                    return true;
                }
            });

            Preference version = findPreference(getString(R.string.sVersion));
            // The summary is a literal string set in code, so it must be updated by hand to match
            // the release.
            version.setSummary("6.5.1.0");
        }
    }

}
