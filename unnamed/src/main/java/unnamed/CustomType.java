/*
 * Maps each custom GraphQL scalar's schema name to the Java class its values are read into,
 * through Apollo's ScalarType interface.
 */
package unnamed;

import com.apollographql.apollo.api.ScalarType;

/** The custom GraphQL scalars the queries read and write. */
public enum CustomType implements ScalarType {
  DEVICETOKEN("DeviceToken", "java.lang.String"),
  SESSIONTOKEN("SessionToken", "java.lang.String"),
  /**
   * Only UTCTimestamp maps to a class other than String, namely LocalDateTime.
   */
  UTCTIMESTAMP("UTCTimestamp", "java.time.LocalDateTime");

  private final String typeName;
  private final String className;

  CustomType(String typeName, String className) {
    this.typeName = typeName;
    this.className = className;
  }

  @Override
  public String typeName() {
    return typeName;
  }

  @Override
  public String className() {
    return className;
  }
}
