/*
 * Callers supply the base URL and a preconfigured OkHttp client, and each call builds a new
 * Retrofit instance. The private constructor keeps the class from being instantiated.
 */
package app.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Retrofit for the cloud REST API: plain-text bodies first, then JSON, calls as RxJava 2 types. */
public final class RetrofitFactory {

    private RetrofitFactory() {
    }

    public static Retrofit createRetrofit(String baseUrl, OkHttpClient client) {
        // Retrofit asks converter factories in the order they were added. Scalars must come before
        // Gson, because Gson accepts any body type. Neither of those two supplies string
        // converters, so the Date factory still applies to query and path values. Retrofit rejects
        // a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new DateQueryConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /** Writes a Date in a query or path as epoch milliseconds. */
    static final class DateQueryConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // For example, a Date of 1500 ms after the epoch becomes the string 1500. For any
            // other type this returns null, so Retrofit falls back to its default toString
            // conversion.
            if (type == Date.class) {
                return (Converter<Date, String>) date -> String.valueOf(date.getTime());
            }
            return null;
        }
    }
}
