// Stand-in for the Sybase jConnect extension interface (jConnect is not in Maven Central), so EgDbReport compiles;
// only a jConnect driver hands out connections of this type.
package com.sybase.jdbcx;

import java.sql.Connection;

/**
 * A Sybase connection. EgDbReport uses only plain JDBC members on it (setAutoCommit, prepareCall).
 */
public interface SybConnection extends Connection
{
}
