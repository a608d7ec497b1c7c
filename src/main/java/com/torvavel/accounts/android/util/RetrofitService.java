/*
 * Retrofit interface declaring the app's HTTP endpoints; Retrofit builds the implementation at
 * runtime from these annotations. Every method returns Call<ResponseBody>, so callers receive the
 * raw body and parse the JSON themselves. POST endpoints send a Gson JsonObject as the body, and
 * several GET endpoints put an int restaurant id into the path.
 */
package com.torvavel.accounts.android.util;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface RetrofitService {

    /**
     * Sending a JsonObject body needs a converter such as Gson's registered on the Retrofit
     * instance; ResponseBody results need no converter.
     */
    @POST("v1/customer/signup")
    Call<ResponseBody> signUp(@Body JsonObject jsonObject);

    @POST("v1/customer/login")
    Call<ResponseBody> checkLoginCredentials(@Body JsonObject jsonObject);

    /**
     * A leading slash resolves against the host root and drops any path in the base URL: with a
     * base path of /api/, this goes to /v1/customer/menus/filterPopulerMenu, while login goes to
     * /api/v1/customer/login.
     */
    @POST("/v1/customer/menus/filterPopulerMenu")
    Call<ResponseBody> filterPopulerMenu(@Body JsonObject jsonObject);

    @POST("/v1/customer/restaurant/filterRestaurant")
    Call<ResponseBody> filterRestaurant(@Body JsonObject jsonObject);


    @POST("v1/customer/loginWithFB")
    Call<ResponseBody> loginWithFb(@Body JsonObject jsonObject);


    @GET("v1/customer/restaurant/getRestaurentCousine")
    Call<ResponseBody> getRestaurentCousine();

    @POST("v1/customer/menus/recommendedPopulerMenu")
    Call<ResponseBody> getrecommendedPopulerMenu(@Body JsonObject jsonObject);


    @POST("v1/customer/restaurant/getAllRestaurantList")
    Call<ResponseBody> getAllRestaurantList(@Body JsonObject jsonObject);

    @POST("v1/customer/restaurant/getRecommendedRestaurant")
    Call<ResponseBody> getRecommendedRestaurant(@Body JsonObject jsonObject);


    @POST("/v1/customer/menus/getPopulerMenu")
    Call<ResponseBody> getPopulerMenu(@Body JsonObject jsonObject);

    /**
     * The {restaurant_id} placeholder is replaced by the argument, so 12 requests
     * v1/customer/restaurant/getReview/12.
     */
    @GET("v1/customer/restaurant/getReview/{restaurant_id}")
    Call<ResponseBody> getAllReview(@Path("restaurant_id") int restaurant_id);

    @GET("v1/customer/restaurant/getRestaurantDetails/{restaurant_id}")
    Call<ResponseBody> getRestaurantDetails(@Path("restaurant_id") int restaurant_id);

    @POST("/v1/customer/menus/getMenuCategoryList")
    Call<ResponseBody> getMenuCategoryList(@Body JsonObject jsonObject);


    @GET("v1/customer/restaurant/getTopPlates/{restaurant_id}")
    Call<ResponseBody> getTopPlates(@Path("restaurant_id") int restaurant_id);

    @POST("v1/customer/menus/getMenuRestaurantProductList")
    Call<ResponseBody> getMenuList(@Body JsonObject jsonObject);

    @GET("v1/customer/profile/getUserProfile")
    Call<ResponseBody> getUserProfile();

    /**
     * Each map entry becomes one multipart part named by its key; the RequestBody values carry
     * their own content types.
     */
    @Multipart
    @POST("v1/customer/restaurant/setReview")
    Call<ResponseBody> setReview(@PartMap Map<String, RequestBody> map);

    @GET("v1/customer/order/getUpcomingOrderList")
    Call<ResponseBody> getUpcomingOrderList();

    @GET("v1/customer/order/getPreviousOrderList")
    Call<ResponseBody> getPreviousOrderList();

    /**
     * Has no v1 prefix, so it resolves directly under the base URL.
     */
    @GET("getPaymentStatusMonthlyList")
    Call<ResponseBody> getPaymentStatusMonthlyList();

    @POST("/v1/customer/payment/addPaymentCarde")
    Call<ResponseBody> addPaymentCarde(@Body JsonObject jsonObject);


}
