/*
 * Declares the server endpoints the app calls, as a Retrofit service interface. The fragments get
 * an implementation from RetrofitClient.getApiClient().create(Api.class). Each method returns a
 * Call, which sends nothing until it is enqueued or executed. Its JSON body is converted into the
 * named model type or list of models. Form-encoded POST methods put their arguments in the request
 * body, while GET methods put every argument in the URL query string.
 */
package com.lanveno.eventlover.api;

import com.lanveno.eventlover.models.Advertisement;
import com.lanveno.eventlover.models.CommentResponse;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.FollowCount;
import com.lanveno.eventlover.models.FollowResponse;
import com.lanveno.eventlover.models.GetPostResponse;
import com.lanveno.eventlover.models.Location;
import com.lanveno.eventlover.models.LocationSelection;
import com.lanveno.eventlover.models.LoginResponse;
import com.lanveno.eventlover.models.SearchUsersResponse;
import com.lanveno.eventlover.models.ShowPostResponse;
import com.lanveno.eventlover.models.ViewProfileResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The endpoint paths have no leading slash, so Retrofit resolves them relative to the base URL of
 * the instance that creates this interface rather than against the host root.
 */
public interface Api {

    //-------User Account--------------
    @GET("advertisement.php")
    Call<List<Advertisement>> getAdvertisement(
    );

    @FormUrlEncoded
    @POST("get_user_info.php")
    Call<LoginResponse> getUserInfo(
            @Field("phone") String phone
    );

    @FormUrlEncoded
    @POST("update_user.php")
    Call<LoginResponse> updateUserByPhone(
            @Field("phone") String phone,
            @Field("email") String email,
            @Field("name") String name,
            @Field("location") String location,
            @Field("type") String type,
            @Field("photo") String photo,
            @Field("post_status") String post_status,
            @Field("account_status") String account_status,
            @Field("email_privacy") String email_privacy,
            @Field("phone_privacy") String phone_privacy,
            @Field("location_privacy") String location_privacy
    );

    /**
     * The Java parameter newPhone goes out under the form key "phone", so the code name and the
     * wire name differ. user_id is a primitive int and is therefore always sent.
     */
    @FormUrlEncoded
    @POST("change_phone_number.php")
    Call<DefaultResponse> changePhoneNumber(
            @Field("phone") String newPhone,
            @Field("user_id") int user_id
    );

    /**
     * The phone and the new password go in the form body of a POST, so they do not appear in the
     * URL query string.
     */
    @FormUrlEncoded
    @POST("change_password.php")
    Call<DefaultResponse> updatePassword(
            @Field("phone") String phone,
            @Field("password") String password
    );

    //----------Location----------------

    @GET("search_location.php")
    Call<List<Location>> getLocations(
            @Query("key") String key
    );

    /**
     * This hits the same path with the same key as getLocations, but the JSON array is converted
     * into LocationSelection objects instead of Location. The converter fills only the fields each
     * model declares.
     */
    @GET("search_location.php")
    Call<List<LocationSelection>> getSearchLocation(
            @Query("key") String key
    );

    //----------------REGISTRAION--------------

    @GET("user_exist.php")
    Call<DefaultResponse> userExist(
            @Query("phone") String phone
    );

    /**
     * type is an int here, while updateUserByPhone sends type as a String. Both end up as text in
     * the form body.
     */
    @FormUrlEncoded
    @POST("register.php")
    Call<DefaultResponse> userRegistration(
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("name") String name,
            @Field("location") String location,
            @Field("type") int type
    );

    //-------LoginResponse--------------------------

    @FormUrlEncoded
    @POST("login.php")
    Call<LoginResponse> userLogin(
            @Field("phone") String phone,
            @Field("password") String password
    );

    //---------Follow and Unfollow----------
    @GET("add_follow.php")
    Call<DefaultResponse> addFollow(
            @Query("user_id") int user_id,
            @Query("following_id") int following_id
    );

    /**
     * This has the same two query parameters as addFollow. Both fragments pass the logged-in
     * user's id as user_id and the listed user's id as following_id.
     */
    @GET("unfollow.php")
    Call<DefaultResponse> unfollow(
            @Query("user_id") int user_id,
            @Query("following_id") int following_id
    );

    // ------------------POST VIEW ------------------
    @GET("get_post.php")
    Call<List<GetPostResponse>> getPost(
            @Query("location") String location,
            @Query("category") String category,
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("viewer_id") int viewer_id
    );

    /**
     * user_id selects whose posts are returned, and viewer_id is sent as a separate query
     * parameter, as in getPost.
     */
    @GET("get_post_byuserid.php")
    Call<List<GetPostResponse>> getMyPost(
            @Query("user_id") int user_id,
            @Query("viewer_id") int viewer_id
    );

    /**
     * Only the user id is sent; the reply is a list of posts.
     */
    @GET("get_favourite_events.php")
    Call<List<GetPostResponse>> getMyFavourite(
            @Query("user_id") int user_id
    );

    @GET("following_post.php")
    Call<List<GetPostResponse>> getFollowingPost(
            @Query("user_id") int user_id
    );

    /**
     * Although it is keyed by one post_id, the body is converted into a List of ShowPostResponse
     * rather than a single object.
     */
    @GET("show_post_details_byid.php")
    Call<List<ShowPostResponse>> loadPostDetails(
            @Query("post_id") int post_id,
            @Query("viewer_id") int viewer_id
    );

    @GET("get_comments.php")
    Call<List<CommentResponse>> getComments(
            @Query("post_id") int post_id
    );

    /**
     * The comment text is sent as a GET query parameter. Retrofit URL-encodes it, so spaces and
     * symbols are escaped in the URL.
     */
    @GET("add_comment.php")
    Call<DefaultResponse> addComment(
            @Query("user_id") int user_id,
            @Query("post_id") int post_id,
            @Query("comment_text") String comment_text
    );

    /**
     * The free-text key is URL-encoded by Retrofit before being appended to the query string.
     */
    @GET("search_user.php")
    Call<List<SearchUsersResponse>> getSearchUser(
            @Query("key") String key,
            @Query("viewer_id") int viewer_id
    );

    /**
     * Takes the same date and viewer parameters as getPost, without location or category. The date
     * strings are passed through unchanged, so their format is set by the caller.
     */
    @GET("get_post_bydate.php")
    Call<List<GetPostResponse>> getPostByDate(
            @Query("start_date") String startDate,
            @Query("end_date") String endDate,
            @Query("viewer_id") int viewer_id
    );

    @GET("add_favourite.php")
    Call<DefaultResponse> addFavourite(
            @Query("user_id") int user_id,
            @Query("post_id") int post_id
    );

    /**
     * Takes the same parameters as addFavourite; only the path differs.
     */
    @GET("remove_favourite.php")
    Call<DefaultResponse> removeFavourite(
            @Query("user_id") int user_id,
            @Query("post_id") int post_id
    );

    /**
     * Returns a single ViewProfileResponse object, not a list.
     */
    @GET("view_profile_byid.php")
    Call<ViewProfileResponse> getUserDetails(
            @Query("user_id") int user_id,
            @Query("viewer_id") int viewer_id
    );

    /**
     * request_type is an int, and the description text rides in the URL query.
     */
    @GET("add_request.php")
    Call<DefaultResponse> addRequest(
            @Query("user_id") int user_id,
            @Query("request_type") int request_type,
            @Query("description") String description
    );

    /**
     * Sends the same user_id and request_type pair as addRequest, without a description.
     */
    @GET("check_request.php")
    Call<DefaultResponse> checkRequest(
            @Query("user_id") int user_id,
            @Query("request_type") int request_type
    );

    /**
     * Unlike addRequest, the report's type is a String here.
     */
    @GET("add_report.php")
    Call<DefaultResponse> addReport(
            @Query("user_id") int user_id,
            @Query("post_id") int post_id,
            @Query("type") String type,
            @Query("description") String description
    );

    /**
     * The reply is one FollowCount object rather than a list.
     */
    @GET("follow_count.php")
    Call<FollowCount> getFollowCount(
            @Query("user_id") int user_id
    );

    /**
     * Returns the same element type as getFollowing, which lets both fragments display rows with
     * AdapterGetFollow.
     */
    @GET("followers.php")
    Call<List<FollowResponse>> getFollowers(
            @Query("user_id") int user_id
    );

    @GET("following.php")
    Call<List<FollowResponse>> getFollowing(
            @Query("user_id") int user_id
    );

    /**
     * Only the comment id is sent; no user id goes with the request.
     */
    @GET("remove_comment.php")
    Call<DefaultResponse> removeComment(
            @Query("comment_id") int comment_id
    );

    /**
     * Only the post id is sent, as with removeComment.
     */
    @GET("remove_post.php")
    Call<DefaultResponse> removePost(
            @Query("post_id") int post_id
    );
}
