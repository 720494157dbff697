/*
 * Declares the server endpoints as Retrofit calls relative to the api_url base. Each one sends the
 * caller's token in a Token header and returns the raw ResponseBody, leaving JSON parsing to the
 * caller. The two contribution calls post form-encoded fields, while the version and updated-items
 * calls are GETs.
 */
package com.lanlano.aviationdictionary.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @FormUrlEncoded
    @POST("contribute/word")
    Call<ResponseBody> contributeWord(@Header("Token") String token,
                                      @Field("contribution_type") String contributionType,
                                      @Field("id") String id,
                                      @Field("word") String word,
                                      @Field("definition") String definition);

    @FormUrlEncoded
    @POST("contribute/abbrev")
    Call<ResponseBody> contributeAbbrev(@Header("Token") String token,
                                        @Field("contribution_type") String contributionType,
                                        @Field("id") String id,
                                        @Field("abbrev") String abbrev,
                                        @Field("full_form") String fullForm);

    @GET("db_version")
    Call<ResponseBody> getDatabaseVersion(@Header("Token") String token);

    /**
     * The datetime string is inserted as a path segment. Retrofit URL-encodes it, so characters
     * such as spaces or slashes are escaped rather than splitting the path.
     */
    @GET("all/updated_after/{datetime}")
    Call<ResponseBody> getAllDictionaryUpdatedItems(@Header("Token") String token,
                                                    @Path("datetime") String datetime);
}
