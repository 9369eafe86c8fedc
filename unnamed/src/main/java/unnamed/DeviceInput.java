/*
 * Holds five final device fields for a GraphQL request input and writes them out through the
 * Apollo input marshaller. Instances come from the constructor or from Builder, whose build step
 * checks every field before calling the constructor. The marshaller reads the fields back through
 * the static read accessors. It writes them under fixed names in declaration order: type and
 * platform as their rawValue() strings, the two nested inputs through their own marshallers, and
 * the identifiers as a list of strings. equals and hashCode cover the same five fields, and the
 * hash is computed once and then cached.
 */
package unnamed;

import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DeviceInput implements InputType {
  private final @NotNull ClientType type;

  private final @NotNull Platform2 platform;

  private final @NotNull VersionInput clientVersion;

  private final @NotNull TypeVersionInput osInfo;

  private final @NotNull List<String> deviceIdentifiers;

  /**
   * Cached result of hashCode; it only counts once hashed is true.
   */
  private volatile transient int hash;

  /**
   * Set after hash is written, and both are volatile, so a thread that reads true here also sees
   * the stored hash.
   */
  private volatile transient boolean hashed;

  /**
   * The constructor does no null checks; only Builder.build does. The identifier list is kept as
   * the reference the caller passed in.
   */
  public DeviceInput(@NotNull ClientType type, @NotNull Platform2 platform,
      @NotNull VersionInput clientVersion, @NotNull TypeVersionInput osInfo,
      @NotNull List<String> deviceIdentifiers) {
    this.type = type;
    this.platform = platform;
    this.clientVersion = clientVersion;
    this.osInfo = osInfo;
    this.deviceIdentifiers = deviceIdentifiers;
  }

  public @NotNull ClientType getType() {
    return type;
  }

  public @NotNull Platform2 getPlatform() {
    return platform;
  }

  public @NotNull VersionInput getClientVersion() {
    return clientVersion;
  }

  public @NotNull TypeVersionInput getOsInfo() {
    return osInfo;
  }

  public @NotNull List<String> getDeviceIdentifiers() {
    return deviceIdentifiers;
  }

  /**
   * Returns a fresh Builder whose fields all start as null.
   */
  public static Builder builder() {
    try {
      return new Builder();
    } catch (TextRuntimeException2 e) {
      return null;
    }
  }

  /**
   * The returned marshaller is bound to this instance, and each marshal call writes all five
   * fields again in the same order.
   */
  public InputFieldMarshaller marshaller() {
    try {
      return new InputFieldMarshaller() {
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("type", DeviceInput.readType(DeviceInput.this).rawValue());
          writer.writeString("platform", DeviceInput.readPlatform(DeviceInput.this).rawValue());
          writer.writeObject("clientVersion", DeviceInput.readClientVersion(DeviceInput.this).marshaller());
          writer.writeObject("osInfo", DeviceInput.readOsInfo(DeviceInput.this).marshaller());
          // Each identifier becomes one string item in list order, so an empty list is written as
          // an empty list.
          writer.writeList("deviceIdentifiers", new InputFieldWriter.ListWriter() {
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (String $item : (List<String>) DeviceInput.readDeviceIdentifiers(DeviceInput.this)) {
                listItemWriter.writeString($item);
              }
            }
          }
             );
        }
      };
    } catch (TextRuntimeException2 e) {
      return null;
    }
  }

  @Override
  public int hashCode() {
    // Two threads may both compute the hash before either sets hashed, but they store the same
    // value, so the result does not change.
    if (!hashed) {
      // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash, so field order
      // matters: h starts at 1, becomes 1000003, then 1000003 ^ type.hashCode(), and so on for
      // each later field.
      int h = 1;
      h *= 1000003;
      h ^= this.type.hashCode();
      h *= 1000003;
      h ^= this.platform.hashCode();
      h *= 1000003;
      h ^= this.clientVersion.hashCode();
      h *= 1000003;
      h ^= this.osInfo.hashCode();
      h *= 1000003;
      h ^= this.deviceIdentifiers.hashCode();
      this.hash = h;
      this.hashed = true;
    }
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof is false for null, so null falls through to false.
    if (o instanceof DeviceInput) {
      DeviceInput that = (DeviceInput) o;
      // Compares exactly the fields hashCode mixes, so equal objects always get equal hashes.
      return this.type.equals(that.type)  && this.platform.equals(that.platform)  && this.clientVersion.equals(that.clientVersion)  && this.osInfo.equals(that.osInfo)  && this.deviceIdentifiers.equals(that.deviceIdentifiers) ;
    }
    return false;
  }

  /**
   * These static accessors let the anonymous marshaller classes read the enclosing instance's
   * private fields.
   */
  public static ClientType readType( final DeviceInput instance) {
    DeviceInput __copyOf1 = instance;
    return __copyOf1.type;
  }

  public static Platform2 readPlatform( final DeviceInput instance) {
    DeviceInput __copyOf1 = instance;
    return __copyOf1.platform;
  }

  public static VersionInput readClientVersion( final DeviceInput instance) {
    DeviceInput __copyOf1 = instance;
    return __copyOf1.clientVersion;
  }

  public static TypeVersionInput readOsInfo( final DeviceInput instance) {
    DeviceInput __copyOf1 = instance;
    return __copyOf1.osInfo;
  }

  public static List readDeviceIdentifiers( final DeviceInput instance) {
    DeviceInput __copyOf1 = instance;
    return __copyOf1.deviceIdentifiers;
  }

  /**
   * A mutable builder whose setters return this for chaining; any field not set stays null until
   * build checks it.
   */
  public static final class Builder {
    private @NotNull ClientType type;

    private @NotNull Platform2 platform;

    private @NotNull VersionInput clientVersion;

    private @NotNull TypeVersionInput osInfo;

    private @NotNull List<String> deviceIdentifiers;

    public Builder setType(@NotNull ClientType type) {
      try {
        this.type = type;
        return this;
      } catch (TextRuntimeException2 e) {
        return null;
      }
    }

    public Builder setPlatform(@NotNull Platform2 platform) {
      try {
        this.platform = platform;
        return this;
      } catch (TextRuntimeException2 e) {
        return null;
      }
    }

    public Builder setClientVersion(@NotNull VersionInput clientVersion) {
      try {
        this.clientVersion = clientVersion;
        return this;
      } catch (TextRuntimeException2 e) {
        return null;
      }
    }

    public Builder setOsInfo(@NotNull TypeVersionInput osInfo) {
      try {
        this.osInfo = osInfo;
        return this;
      } catch (TextRuntimeException2 e) {
        return null;
      }
    }

    public Builder setDeviceIdentifiers(@NotNull List<String> deviceIdentifiers) {
      try {
        this.deviceIdentifiers = deviceIdentifiers;
        return this;
      } catch (TextRuntimeException2 e) {
        return null;
      }
    }

    /**
     * Fields are checked in declaration order, so with several unset the first failure names type
     * before the others; the builder keeps its values and can build again.
     */
    public DeviceInput build() {
      Utils.checkNotNull(type, "type == null");
      Utils.checkNotNull(platform, "platform == null");
      Utils.checkNotNull(clientVersion, "clientVersion == null");
      Utils.checkNotNull(osInfo, "osInfo == null");
      Utils.checkNotNull(deviceIdentifiers, "deviceIdentifiers == null");
      return new DeviceInput(type, platform, clientVersion, osInfo, deviceIdentifiers);
    }
  }
}
