/*
 * Supplies Retrofit with Gson-backed converters for request and response bodies. A decode flag
 * fixed at creation is passed to every response converter it builds; the static create methods are
 * the only way to build an instance.
 */
package com.valtalia.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
  private final Gson gson;
  /**
   * Defaults to false through the no-argument create; request converters never receive it.
   */
  private boolean decode = false;

  /**
   * Create an instance using a default {@link Gson} instance for conversion.
   */
  public static GsonConverterFactory create() {
    return create(new Gson(),false);
  }


  public static GsonConverterFactory create(boolean isDeCode) {
    return create(new Gson(),isDeCode);
  }

  public static GsonConverterFactory create(Gson gson, boolean isDecode) {
    // Rejecting null here means every converter built later holds a non-null Gson.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson,isDecode);
  }

  private GsonConverterFactory(Gson gson, boolean isDecode) {
    this.gson = gson;
    this.decode = isDecode;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // TypeToken keeps the full generic type, so a return type such as BaseInfo<String> gets an
    // adapter for that exact parameterization.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter,decode);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
