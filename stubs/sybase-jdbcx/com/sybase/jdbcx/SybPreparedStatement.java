// Stand-in for the Sybase jConnect extension interface (jConnect is not in Maven Central), so EgDbReport compiles;
// only a jConnect driver hands out statements of this type.
package com.sybase.jdbcx;

import java.sql.PreparedStatement;

/**
 * A Sybase prepared (or callable) statement. EgDbReport uses only executeQuery() and close() on it.
 */
public interface SybPreparedStatement extends PreparedStatement
{
}
