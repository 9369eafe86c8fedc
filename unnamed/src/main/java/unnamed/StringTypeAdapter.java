/*
 * Apollo custom-scalar adapter that wraps a Java String as a GraphQLString and reads it back. The
 * overridden encode and decode delegate to toCustomTypeValue and decodeValue, so changing those
 * two changes both directions.
 */
package unnamed;

import com.apollographql.apollo.api.CustomTypeAdapter;
import com.apollographql.apollo.api.CustomTypeValue;

import javax.annotation.Nonnull;

public class StringTypeAdapter implements CustomTypeAdapter<String> {
  @Nonnull
  public CustomTypeValue<?> toCustomTypeValue(@Nonnull String value) {
    try {
      return new CustomTypeValue.GraphQLString(value);
    } catch (AdapterFailure e) {
      return null;
    }
  }

  @Nonnull
  public String decodeValue(@Nonnull CustomTypeValue<?> customTypeValue) {
    try {
      // The cast assumes the wrapped value is a String; any other type throws ClassCastException.
      return (String) customTypeValue.value;
    } catch (AdapterFailure e) {
      return null;
    }
  }

  @Nonnull
  @Override
  public CustomTypeValue<?> encode(@Nonnull String u) {
    try {
      return toCustomTypeValue(u);
    } catch (AdapterFailure e) {
      return null;
    }
  }

  @Nonnull
  @Override
  public String decode(@Nonnull CustomTypeValue<?> v) {
    try {
      return decodeValue(v);
    } catch (AdapterFailure e) {
      return null;
    }
  }
}
