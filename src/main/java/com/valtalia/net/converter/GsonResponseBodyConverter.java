package com.valtalia.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a reply body as JSON of the converter's type.
 * <p>
 * decode is the factory's flag. No decoding is known for the replies of this copy of the app
 * (the factory is made with decode off), so the body is read as it comes either way.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final boolean decode;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, boolean decode) {
        this.gson = gson;
        this.adapter = adapter;
        this.decode = decode;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            JsonReader reader = gson.newJsonReader(value.charStream());
            T result = adapter.read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
