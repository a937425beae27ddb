/*
 * A Retrofit interface. getApps puts its argument in place of the whole relative path, resolved
 * against the base URL, and returns a Call that yields a list of AppInfo.
 */
package com.selronix.birthdaycards.ui.moreapps;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The web service's list of the developer's apps; the request names the list.
 */
public interface MoreAppsService {

    @GET("{request}")
    Call<List<AppInfo>> getApps(@Path("request") String request);
}
