package com.selronix.birthdaycards.ui

import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.preference.PreferenceManager
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.utils.AdHelper
import com.selronix.birthdaycards.utils.putValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.setCustomKeys
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import consent.ConsentManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : AppCompatActivity() {

	private lateinit var binding: com.selronix.birthdaycards.databinding.ActivityMainBinding
    private lateinit var navController: androidx.navigation.NavController

    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

	private val adsConsentManager: ConsentManager by lazy {
		ConsentManager.getInstance(this)
	}

    private val mobileAdsStarted = AtomicBoolean(false)

	private lateinit var firebaseAnalytics: FirebaseAnalytics

	private lateinit var remoteConfig: FirebaseRemoteConfig

	override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
		super.onCreate(savedInstanceState)

        binding = com.selronix.birthdaycards.databinding.ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

		// Set default Remote Config parameter values. An app uses the in-app default values, and
		// when you need to adjust those defaults, you set an updated value for only the values you
		// want to change in the Firebase console.
        remoteConfig = Firebase.remoteConfig
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // The fetch runs asynchronously and is not awaited, so reads return the defaults set above
        // until it activates.
        remoteConfig.fetchAndActivate()

        //// Setup FireBaseAnalitics //////////////////////////////////////////////////////////
        firebaseAnalytics = Firebase.analytics

        // Full-version users skip consent gathering and ads entirely.
        if (!prefs.getBoolean(getString(R.string.preference_fullVersion), false)) {

			// This callback may arrive after the check below has already started ads;
			// initializeMobileAds runs its body only once either way.
			adsConsentManager.gatherConsent(this) { error ->
				if (adsConsentManager.canRequestAds) {
					initializeMobileAds()
				}
			}

            // This sample attempts to load ads using consent obtained in the previous session.
            if (adsConsentManager.canRequestAds) {
                initializeMobileAds()
            }
        }

        ///// Copy Files From Assets ///////////////////
        // Check to see if it's the first run of the app. If it is, then copy files into app internal storage

        // Check Shared Preferences to see if this is the first run.
        val firstRun: Boolean = prefs.getBoolean(getString(R.string.preference_firstRun), true)

        // The flag is stored before the copies; a copy that throws sets it back, so a later
        // launch tries again.
        if (firstRun) {

            // First run so set the flag to false so this won't run again.
            prefs.putValue(getString(R.string.preference_firstRun), false)

            // Run code to copy files from assets to app internal storage

            try {
                val premiumDetailsInputStream =
                    assets.open("files/" + getString(R.string.premium_details_filename))

                val interalFileName = File(
                    this.filesDir.absoluteFile,
                    getString(R.string.premium_details_filename)
                )

                if (!interalFileName.exists())
                    interalFileName.createNewFile()
                // FileOutputStream truncates an existing file, so the asset replaces any earlier
                // content.
                val fileout = FileOutputStream(interalFileName)
                premiumDetailsInputStream.use { input -> fileout.use { input.copyTo(it, bufferSize = 8 * 1024) } }
            } catch (e: IOException) {
                e.printStackTrace()
                prefs.putValue(getString(R.string.preference_firstRun), true)
            }

            try {

                val infoTextInputStream = assets.open("files/" + getString(R.string.information_filename))

                val interalFileName = File(
                    this.filesDir.absoluteFile,
                    getString(R.string.information_filename)
                )

                if (!interalFileName.exists())
                    interalFileName.createNewFile()
                val fileout = FileOutputStream(interalFileName)
                infoTextInputStream.use { input -> fileout.use { input.copyTo(it, bufferSize = 8 * 1024) } }
            } catch (e: IOException) {
                e.printStackTrace()
                prefs.putValue(getString(R.string.preference_firstRun), true)
            }

            // Add any code that needs to run on the first run of the app here and then set the flag.
            // First run tasks can go here, such as copying any new asset file that has been added,
            // or editing an existing asset file that needs to be replaced.


        }


        ////   Add Firebase Crashlytics ID to the app     ////
        var sCrashId: String? = prefs.getString(getString(R.string.sCrashId), "")

        // An empty default means no id is stored yet; the random UUID is saved so later launches
        // report the same Crashlytics user id.
        if (sCrashId.equals("")) {
            val id = UUID.randomUUID()
            val id_string = id.toString()
            prefs.putValue(getString(R.string.sCrashId), id_string)
            sCrashId = id_string
        }

        // getString is declared nullable, so this check lets sCrashId be used as a non-null
        // String.
        if (sCrashId != null) {
            Firebase.crashlytics.setUserId(sCrashId)
        }


        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

        // This throws if nav_host_fragment is absent or is not a NavHostFragment.
        navController = (navHostFragment as NavHostFragment).navController

        // Record whether the app was installed without any update since.
		Firebase.crashlytics.setCustomKeys {
			val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
			// The two times are equal only until the first update is installed.
			val fresh_install = packageInfo.firstInstallTime == packageInfo.lastUpdateTime
			key("fresh_install", fresh_install)
		}

        setSupportActionBar(binding.toolbar)

        // Only the graph's start destination counts as top level, so every other destination shows
        // an Up button.
        val appBarConfiguration = AppBarConfiguration(navController.graph)
        setupActionBarWithNavController(navController, appBarConfiguration)

    }

    override fun onRestart() {
        super.onRestart()
        // Cards saved or deleted in the activities of the gallery's routes show on return: the
        // gallery starts afresh and reads its folder again, once the fragments have started.
        binding.root.post {
            if (navController.currentDestination?.id == R.id.galleryFragment) {
                navController.navigate(R.id.galleryFragment, null, navOptions { popUpTo(R.id.galleryFragment) { inclusive = true } })
            }
        }
    }



    private fun initializeMobileAds() {
		// Initialize the Google Mobile Ads SDK if this is the first run.
        if (mobileAdsStarted.getAndSet(true)) {
            return
        }

		// Set your test devices. Check your logcat output for the hashed device ID to
		// get test ads on a physical device. e.g.
		// "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("ABCDEF012345"))
		// to get test ads on this device.".
        val adHelper = AdHelper(this)

        MobileAds.initialize(adHelper.activity)
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(adHelper.testDeviceIds).build()
        )
    }

    companion object {
        const val ZERO = 0

    }
}
