/*
 * Converts between Java strings and Apollo custom GraphQL string values: encode wraps the string,
 * and decode casts the wrapped value back to String.
 */
package unnamed;

import com.apollographql.apollo.api.CustomTypeAdapter;
import com.apollographql.apollo.api.CustomTypeValue;

import javax.annotation.Nonnull;

public class StringTypeAdapter2 implements CustomTypeAdapter<String> {
    @Override
    @Nonnull
    public CustomTypeValue<?> encode(@Nonnull String value) {
        try {
            return new CustomTypeValue.GraphQLString(value);
        } catch (AssetLoadException e) {
            return null;
        }
    }

    @Override
    @Nonnull
    public String decode(@Nonnull CustomTypeValue<?> value) {
        try {
            // A wrapped value that is not a String makes this cast throw ClassCastException.
            return (String)value.value;
        } catch (AssetLoadException e) {
            return null;
        }
    }
}
