/*
 * Converts LocalDateTime values to and from GraphQL custom scalar values holding epoch
 * milliseconds, reading every local time as UTC. encode and decode only delegate to encodeDateTime
 * and decodeDateTime.
 */
package unnamed;

import com.apollographql.apollo.api.CustomTypeAdapter;
import com.apollographql.apollo.api.CustomTypeValue;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import javax.annotation.Nonnull;

public class LocalDateTimeAdapter implements CustomTypeAdapter<LocalDateTime> {

	@Nonnull
	public CustomTypeValue<?> encodeDateTime( @Nonnull final LocalDateTime iso8601Date ) {
		try {
			// The local time is placed on the UTC time line, not the default zone, so
			// 1970-01-01T00:00:01 becomes 1000.
			final long timeInMilliseconds = iso8601Date.toInstant( ZoneOffset.UTC ).toEpochMilli();
			return new CustomTypeValue.GraphQLNumber( timeInMilliseconds );
		} catch( ImageError2 e ) {
		}
		return null;
	}

	@Nonnull
	public LocalDateTime decodeDateTime( @Nonnull final CustomTypeValue<?> value ) {
		// Decoding accepts a number or a decimal string and throws NumberFormatException
		// otherwise.
		final long epochMilli = value.value instanceof Number ? ( (Number) value.value ).longValue() : Long.parseLong( String.valueOf( value.value ) );

		// The reverse of encoding: 1000 milliseconds decodes to 1970-01-01T00:00:01, so a value
		// survives a round trip unchanged.
		return LocalDateTime.ofInstant( Instant.ofEpochMilli( epochMilli ), ZoneOffset.UTC );
	}

	@Override
	@Nonnull
	public CustomTypeValue encode( @Nonnull final LocalDateTime val ) {
		try {
			return encodeDateTime( val );
		} catch( ImageError2 e ) {
		}
		return null;
	}

	@Override
	@Nonnull
	public LocalDateTime decode( @Nonnull final CustomTypeValue val ) {
		try {
			return decodeDateTime( val );
		} catch( ImageError2 e ) {
		}
		return null;
	}
}
