/*
 * Supplies converters for HTTP bodies. For any type it asks Gson for a TypeAdapter and pairs it
 * with the Gson instance. The result is a GsonRequestBodyConverter for request bodies and a
 * separate converter for responses, and the adapter is looked up again on every call.
 */
package gson.converter;

import retrofit.Converter;
import retrofit.ConverterFactory;

import com.google.android.gms.internal.ads.tl1;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Creates converters that use Gson for JSON.
 */
public final class GsonConverterFactory extends ConverterFactory {

    /**
     * This instance is shared by every converter made here, so its settings apply in both
     * directions.
     */
    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override public final Converter requestBodyConverter(Type type) {
        TypeToken typeToken = new TypeToken(type);
        Gson gson = this.gson;
        TypeAdapter adapter = gson.getAdapter(typeToken);
        return new GsonRequestBodyConverter(gson, adapter);
    }

    @Override public final Converter responseBodyConverter(Type type, Annotation[] annotations, tl1 retrofit) {
        TypeToken typeToken = new TypeToken(type);
        Gson gson = this.gson;
        TypeAdapter adapter = gson.getAdapter(typeToken);
        return new com.google.gson.internal.b_2(gson, adapter);
    }
}
