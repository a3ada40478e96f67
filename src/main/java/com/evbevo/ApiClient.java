package com.evbevo;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit for the company's backend. Replies are read as plain strings; the entity
 * bodies are written by Gson.
 */
public class ApiClient {

    /**
     * The backend's base URL. It is a setting: the start and the tests point it at a server on
     * this machine.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public static Retrofit provideRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
