package app.retrofit;

import android.text.TextUtils;

import annotation.NonNull;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 一个工厂类，负责创建Retrofit实例
 */

public class RetrofitFactory {

    public static Retrofit createRetrofit(@NonNull final String baseUrl, @NonNull OkHttpClient okHttpClient) {
        // TextUtils.isEmpty also rejects null. Retrofit additionally requires the base URL to end
        // in "/".
        if (TextUtils.isEmpty(baseUrl)) throw new IllegalArgumentException("baseUrl cannot be empty");
        // Retrofit uses the first converter that accepts a type, so scalars must precede Gson for
        // String and primitive bodies to stay plain text.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(serialization.GsonProvider.getGson()))
                .baseUrl(baseUrl);
        builder.client(okHttpClient);
        return builder.build();
    }

}
