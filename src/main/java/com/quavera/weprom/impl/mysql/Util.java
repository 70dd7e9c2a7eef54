/*
 * Returns the current request cycle cast to Session, which works only when SessionFactory produced
 * that cycle. The JDBC helpers run one prepared statement on that session's connection, binding
 * the given values in order (dates as timestamps), and close the statement before returning.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.util.WepromRequestCycleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Util {

    public static Session currentSession() {
        return (Session)WepromRequestCycleUtil.currentWepromRequestCycle();
    }

    /**
     * Builds one object from the current row of a result set.
     */
    interface RowReader {
        Object read(ResultSet rs) throws SQLException;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement pstmt = currentSession().getConnection()
            .prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (param instanceof Date) {
                param = new Timestamp(((Date) param).getTime());
            }
            pstmt.setObject(i + 1, param);
        }
        return pstmt;
    }

    static List query(String sql, Object[] params, RowReader reader) throws SQLException {
        PreparedStatement pstmt = prepare(sql, params);
        try {
            ResultSet rs = pstmt.executeQuery();
            List result = new ArrayList();
            while (rs.next()) {
                result.add(reader.read(rs));
            }
            return result;
        } finally {
            pstmt.close();
        }
    }

    /**
     * Runs an INSERT, UPDATE or DELETE and returns the generated key of an INSERT, or UNSAVED_ID
     * when there is none.
     */
    static int update(String sql, Object[] params) throws SQLException {
        PreparedStatement pstmt = prepare(sql, params);
        try {
            pstmt.executeUpdate();
            ResultSet keys = pstmt.getGeneratedKeys();
            return keys.next() ? keys.getInt(1) : WEPROMSystemImpl.UNSAVED_ID;
        } finally {
            pstmt.close();
        }
    }

    static Date getDate(ResultSet rs, String column) throws SQLException {
        Timestamp ts = rs.getTimestamp(column);
        return ts == null ? null : new Date(ts.getTime());
    }
}
