/*
 * Apollo GraphQL input object holding an OsType and a version string. Instances come from the
 * constructor, which accepts whatever it is given, or from Builder, whose build step rejects an
 * unset type or version. marshaller() returns a callback that writes both fields as strings when
 * the client serializes query variables. equals compares both fields, and hashCode combines the
 * same two fields and caches the result after the first call.
 */
package unnamed;

import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable GraphQL input pairing an OsType value with a version string; equality and hash use
 * both fields.
 */
public final class TypeVersionInput implements InputType {
    private final @NotNull OsType type;

    private final @NotNull String version;

    // Lazily initialized fields.
    private transient volatile int cachedHashCode;

    /**
     * This flag is written after cachedHashCode, and both are volatile, so a thread that reads
     * true here also sees the stored hash. Concurrent first calls may each compute the hash, but
     * they store the same value.
     */
    private transient volatile boolean hashCodeComputed;

    public TypeVersionInput(@NotNull OsType type, @NotNull String version) {
        this.type = type;
        this.version = version;
    }

    public @NotNull OsType getType() {
        return this.type;
    }

    public @NotNull String getVersion() {
        return this.version;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each InputType must provide an implementation of {@link InputFieldMarshaller} that knows how to  serialize the
     * input object instances.
     *
     * @return  query variables marshaller
     */
    public InputFieldMarshaller marshaller() {
        return new InputFieldMarshaller() {
            public void marshal(InputFieldWriter writer) throws IOException {
                // The enum is written through its rawValue() string under the key type.
                writer.writeString("type", type.rawValue());
                writer.writeString("version", version);
            }
        };
    }

    @Override
    public int hashCode() {
        if (!hashCodeComputed) {
            int h = 1;
            // Multiply-then-xor mixing with the prime 1000003 folds in type first and version
            // second, and int overflow simply wraps.
            h *= 1000003;
            h ^= type.hashCode();
            h *= 1000003;
            h ^= version.hashCode();
            cachedHashCode = h;
            hashCodeComputed = true;
        }
        return cachedHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TypeVersionInput) {
            TypeVersionInput that = (TypeVersionInput) o;
            return this.type.equals(that.type)
                    && this.version.equals(that.version);
        }
        return false;
    }

    public static final class Builder {
        private @NotNull OsType type;

        private @NotNull String version;

        public Builder setType(@NotNull OsType type) {
            this.type = type;
            return this;
        }

        public Builder setVersion(@NotNull String version) {
            this.version = version;
            return this;
        }

        /**
         * Fails on a missing type or version before construction, a check the public constructor
         * does not make.
         */
        public TypeVersionInput build() {
            Utils.checkNotNull(type, "type == null");
            Utils.checkNotNull(version, "version == null");
            return new TypeVersionInput(type, version);
        }
    }

    public static OsType extractType(TypeVersionInput typeVersionInput) {
        return typeVersionInput.type;
    }

    public static String extractVersion(TypeVersionInput typeVersionInput) {
        return typeVersionInput.version;
    }

}
