/*
 * Turns a value into a JSON request body. The type adapter writes the value through a UTF-8 writer
 * into an in-memory buffer, and the resulting bytes are wrapped with the application/json media
 * type.
 */
package gson.converter;

import streams.BufferOutputStream;

import retrofit.Converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import gsonstream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp.ByteStringRequestBody;
import okhttp.MediaType;

import okio.Buffer;
import okio.ByteString;

public final class GsonRequestBodyConverter implements Converter {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Gson gson;
    public final TypeAdapter typeAdapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter typeAdapter) {
        this.gson = gson;
        this.typeAdapter = typeAdapter;
    }

    @Override public final Object convert(Object value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(new BufferOutputStream(buffer), UTF_8);
        // Creating the writer through gson.newJsonWriter applies this Gson instance's writer
        // settings to the output.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        typeAdapter.write(jsonWriter, value);
        // Closing before reading pushes any characters still held by the UTF-8 writer into the
        // buffer; reading first could lose the end of the JSON.
        jsonWriter.close();
        byte[] bytes;
        try {
            // The read asks for exactly the buffer's size, so running out of bytes cannot happen,
            // and an EOFException is turned into an AssertionError.
            bytes = buffer.readByteArray(buffer.size());
        } catch (EOFException e) {
            throw new AssertionError(e);
        }
        return new ByteStringRequestBody(JSON_MEDIA_TYPE, new ByteString(bytes));
    }
}
