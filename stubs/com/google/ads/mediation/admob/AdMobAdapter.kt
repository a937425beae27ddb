// Stand-in for the AdMob mediation adapter: only its class is used, to key network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
