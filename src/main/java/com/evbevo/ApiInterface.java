/*
 * Declares the three Retrofit PUT endpoints that GoogleService calls: one user position, a route
 * position tied to a ticket, and a bulk upload of buffered patroller points. Each call's response
 * body is read as a String, and the caller supplies the Authorization header value.
 */
package com.evbevo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface ApiInterface {


    @PUT("/fefacade/api/ext/updateuserlatlong")
    Call<String> getLogin(
            @Header("Accept") String accept,
            @Header("Content-Type") String cont_type,
            @Header("Authorization") String auth,
            @Body LoginEntity loginEntity
    );

    @PUT("/fefacade/api/user/updateLatLong")
    Call<String> getRoutelatlng(
            @Header("Content-Type") String cont_type,
            @Header("Authorization") String auth,
            @Body RouteEntity routeEntity
    );

    @PUT("/fefacade/api/petroller/bulkupdate")
    Call<String> getAllRoute(
            @Header("Accept") String accept,
            @Header("Content-Type") String cont_type,
            @Header("Authorization") String auth,
            @Body PatrollerRouteEntity patrollerRouteEntity
    );

}
