/*
 * Turns the rows of a JDBC ResultSet into Records. buildMetaData reads the labels and SQL types
 * once for each result. buildList and build then pass every row to fillRecord, which reads CLOB
 * and NCLOB columns as String, BLOB columns as byte[], and all other columns as getObject returns
 * them. Query rows are QueryRecords that share one metadata object and are filled by array
 * position. Other rows come from db.newRecord() and are filled through setData by column name.
 */
package meldevex.core.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RecordBuilder {

    /**
     * Query rows share one RecordMetaData and are filled by position. Other rows come from
     * db.newRecord() and are filled by name.
     */
    public static final List<? extends Record> buildList(DbImpl db, ResultSet rs, boolean isQuery) throws SQLException {
        List<Record> result = new ArrayList<Record>();
        RecordMetaData meta = buildMetaData(db, rs);
        // A null name array is how fillRecord knows to write by position into a QueryRecord.
        String[] colNames = isQuery ? null : meta.getColNames();
        int[] metaTypes = meta.getColTypes();
        Record record;
        while (rs.next()) {
            // A QueryRecord sizes its value array from meta when it is created, which is why meta
            // must be complete before this loop runs.
            record = isQuery ? new QueryRecord(meta) : db.newRecord();
            fillRecord(record, rs, meta.getColCount(), colNames, metaTypes);
            result.add(record);
        }

        return result;
    }

    /**
     * Reads only the first row and returns null when the result is empty. The cast to T is
     * unchecked, so a wrong target type fails at the caller.
     */
    public static final <T extends Record> T build(DbImpl db, ResultSet rs, boolean isQuery) throws SQLException {
        RecordMetaData meta = buildMetaData(db, rs);

        if (rs.next()) {
            Record record = isQuery ? new QueryRecord(meta) : db.newRecord();
            fillRecord(record, rs, meta.getColCount(), isQuery ? null : meta.getColNames(), meta.getColTypes());
            return (T)record;
        } else {
            return null;
        }
    }

    private static void fillRecord(Record record, ResultSet rs, int colCount, String[] colNames, int[] metaTypes) throws SQLException {
        Object columnData;
        for (int i = 0; i < colCount; ++i) {
            // java.sql.Types codes below BLOB (2004) go straight to getObject. For example,
            // VARCHAR (12) and INTEGER (4) take this branch, CLOB (2005) and NCLOB (2011) are read
            // as text, and codes above 2004 that match neither take the last branch.
            if (metaTypes[i] < Types.BLOB) {
                columnData = rs.getObject(i + 1);
            } else if (metaTypes[i] == Types.CLOB) {
                columnData = toText(rs.getClob(i + 1));
            } else if (metaTypes[i] == Types.NCLOB) {
                columnData = toText(rs.getNClob(i + 1));
            } else if (metaTypes[i] == Types.BLOB) {
                columnData = toBytes(rs.getBlob(i + 1));
            } else {
                columnData = rs.getObject(i + 1);
            }
            // The cast works only because buildList and build pass null names just for
            // QueryRecords, whose arrays already hold colCount slots.
            if(colNames == null){
                ((QueryRecord)record).datas()[i] = columnData;
            }
            else {
                // By-name writes go through the record's own setData, so a case-insensitive
                // record's map lowercases the key.
                record.setData(colNames[i], columnData);
            }
        }
    }

    private static RecordMetaData buildMetaData(DbImpl db, ResultSet rs) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        int count = metaData.getColumnCount();
        String[] colNames = new String[count];
        int[] colTypes = new int[count];
        // When the config is case-insensitive, labels are lowercased, so the stored names match
        // the keys that the case-insensitive maps hold.
        boolean caseInsensitive = db.getDataSource().getConfig().isCaseInsensitive();
        for (int i = 0; i < count; ++i) {
            // getColumnLabel returns the SQL alias when there is one, so "select user_name as
            // name" gives the column name "name".
            colNames[i] = metaData.getColumnLabel(i + 1);

            if(caseInsensitive){
                colNames[i] = colNames[i].toLowerCase();
            }
            colTypes[i] = metaData.getColumnType(i + 1);
        }
        // setColNames runs before any QueryRecord is built, because the QueryRecord constructor
        // reads getColCount, which needs colNames.
        RecordMetaData meta = db.newRecordMetaData();
        meta.setColNames(colNames);
        meta.setColTypes(colTypes);
        return meta;
    }

    private static byte[] toBytes(Blob blob) throws SQLException {
        if (blob == null)
            return null;

        InputStream is = null;
        try {
            if ((is = blob.getBinaryStream()) == null)
                return null;

            // The length is cast to int, and an empty BLOB returns null rather than an empty
            // array.
            byte[] data = new byte[(int) blob.length()];
            if (data.length == 0)
                return null;

            // One read may return only part of the data, so reading goes on until the array is
            // full.
            int off = 0, n;
            while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            // IOException is wrapped as a RuntimeException, so callers only need to handle
            // SQLException.
            throw new RuntimeException(e);
        } finally {
            // The stream is closed in finally so that it is released whether reading succeeds or
            // fails.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static String toText(Clob clob) throws SQLException {
        if (clob == null) {
            return null;
        }
        Reader reader = null;
        try {
            if ((reader = clob.getCharacterStream()) == null) {
                return null;
            }

            // Clob.length counts characters, so the buffer holds the whole value, and an empty
            // CLOB returns null.
            char[] buffer = new char[(int) clob.length()];
            if (buffer.length == 0) {
                return null;
            }
            // As with a BLOB, reading goes on until the buffer is full.
            int off = 0, n;
            while (off < buffer.length && (n = reader.read(buffer, off, buffer.length - off)) > 0) {
                off += n;
            }
            return new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
