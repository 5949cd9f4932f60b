/*
 * Callback that turns the current row of a ResultSet into one object of type T, given that row's
 * number.
 */
package com.mirozo.console.cbb.common.utils;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {

    T mapRow(final ResultSet rs, final int rowNum) throws SQLException;
}
