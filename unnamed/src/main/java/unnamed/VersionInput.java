package unnamed;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL input object holding a version: major, minor and patch numbers plus optional
 * pre-release version and build information.
 */
public final class VersionInput implements InputType {

    private final int major;
    private final int minor;
    private final int patch;
    private final Input<String> preReleaseVersion;
    private final Input<String> buildInfo;

    /**
     * Caches the hash, which is safe to reuse because every field is final; transient keeps it out
     * of serialized form.
     */
    private transient volatile int cachedHashCode;
    /**
     * Separate flag so a computed hash of 0 is not mistaken for "not yet computed"; a race only
     * recomputes the same value.
     */
    private transient volatile boolean hashCodeComputed;

    public VersionInput(int major, int minor, int patch, Input<String> preReleaseVersion, Input<String> buildInfo) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preReleaseVersion = preReleaseVersion;
        this.buildInfo = buildInfo;
    }

    /**
     * Major version, such as 1 in 1.2.4.
     *
     * @return The current value
     */
    public int getMajor() {
        return major;
    }

    /**
     * Minor version, such as 2 in 1.2.4.
     *
     * @return The current value
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Patch version, such as 4 in 1.2.4.
     *
     * @return The current value
     */
    public int getPatch() {
        return patch;
    }

    /**
     * Pre-release version.
     *
     * @return The current value
     */
    public @Nullable String getPreReleaseVersion() {
        // Returns null both when the value was never set and when it was set to null; use the
        // Input field to tell them apart.
        return this.preReleaseVersion.value;
    }

    /**
     * Additional build information.
     *
     * @return The current value
     */
    public @Nullable String getBuildInfo() {
        return this.buildInfo.value;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link VersionInput} input object.
     */
    public static final class Builder {
        /**
         * Unset numbers stay 0, so build() never fails and yields 0.0.0 by default.
         */
        private int major;
        private int minor;
        private int patch;
        /**
         * Defaults to absent so an unset field is left out of the marshalled input rather than
         * sent as null.
         */
        private Input<String> preReleaseVersion = Input.<String>absent();
        private Input<String> buildInfo = Input.<String>absent();

        public Builder() {
        }

        /**
         * Major version, such as 1 in 1.2.4.
         *
         * @param major Major version
         */
        public @NotNull Builder setMajor(int major) {
            this.major = major;
            return this;
        }

        /**
         * Minor version, such as 2 in 1.2.4.
         *
         * @param minor Minor version
         */
        public @NotNull Builder setMinor(int minor) {
            this.minor = minor;
            return this;
        }

        /**
         * Patch version, such as 4 in 1.2.4.
         *
         * @param patch Patch version
         */
        public @NotNull Builder setPatch(int patch) {
            this.patch = patch;
            return this;
        }

        /**
         * Pre-release version.
         *
         * @param preReleaseVersion Pre-release version
         */
        public @NotNull Builder setPreReleaseVersion(@Nullable String preReleaseVersion) {
            // A null argument gives a defined Input holding null, which is still written, unlike
            // never calling this setter.
            this.preReleaseVersion = Input.<String>fromNullable(preReleaseVersion);
            return this;
        }

        /**
         * Additional build information.
         *
         * @param buildInfo Additional build information
         */
        public @NotNull Builder setBuildInfo(@Nullable String buildInfo) {
            this.buildInfo = Input.<String>fromNullable(buildInfo);
            return this;
        }

        /**
         * Pre-release version, as an {@link Input}.
         */
        public @NotNull Builder setPreReleaseVersionInput(@NotNull Input<String> preReleaseVersion) {
            // Rejects a null Input itself; pass Input.absent() to leave the field out.
            this.preReleaseVersion = Utils.checkNotNull(preReleaseVersion, "preReleaseVersion == null");
            return this;
        }

        /**
         * Additional build information, as an {@link Input}.
         */
        public @NotNull Builder setBuildInfoInput(@NotNull Input<String> buildInfo) {
            this.buildInfo = Utils.checkNotNull(buildInfo, "buildInfo == null");
            return this;
        }

        public @NotNull VersionInput build() {
            return new VersionInput(major, minor, patch, preReleaseVersion, buildInfo);
        }
    }

    /**
     * Writes major, minor and patch always, then each optional field only when its Input is
     * defined.
     */
    @Override public @NotNull InputFieldMarshaller marshaller() {
        return new InputFieldMarshaller() {
            @Override public void marshal(@NotNull InputFieldWriter writer) throws IOException {

            writer.writeInt("major", major);
            writer.writeInt("minor", minor);
            writer.writeInt("patch", patch);
            // An absent value writes no field at all, while a defined null writes an explicit
            // null, so the server can tell "leave unchanged" from "clear".
            if (preReleaseVersion.defined) {
              writer.writeString("preReleaseVersion", preReleaseVersion.value);
            }
            if (buildInfo.defined) {
              writer.writeString("buildInfo", buildInfo.value);
            }
            }
        };
    }

    @Override public int hashCode() {
        if (!hashCodeComputed) {
            int h = 1;
            // Multiply-then-xor per field with the prime 1000003, in declaration order; equals
            // compares the same five fields.
            h *= 1000003;
            h ^= major;
            h *= 1000003;
            h ^= minor;
            h *= 1000003;
            h ^= patch;
            h *= 1000003;
            h ^= preReleaseVersion.hashCode();
            h *= 1000003;
            h ^= buildInfo.hashCode();
            cachedHashCode = h;
            hashCodeComputed = true;
        }
        return cachedHashCode;
        }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof VersionInput) {
            VersionInput that = (VersionInput) o;
            // Input equality distinguishes absent from defined-null, so two such objects are
            // unequal.
            return ((this.major == that.major) && (this.minor == that.minor)) && (this.patch == that.patch) && this.preReleaseVersion.equals(that.preReleaseVersion) && this.buildInfo.equals(that.buildInfo);
        }
        return false;
    }
}
