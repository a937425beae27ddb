/*
 * A Retrofit interface. getProducts puts its argument in place of the whole relative path and
 * returns a Call that yields a list of PremiumProduct.
 */
package com.selronix.birthdaycards.ui.premium;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The web service's list of premium products; the request names the list.
 */
public interface PremiumService {

    @GET("{request}")
    Call<List<PremiumProduct>> getProducts(@Path("request") String request);
}
