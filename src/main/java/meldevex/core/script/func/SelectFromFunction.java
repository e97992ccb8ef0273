/*
 * selectFrom(cols, data) builds a new list with one entry per input row, taken from a plain list
 * or from a DataSet's rows. With '*' the rows pass through whole, and a group entry is replaced by
 * its first row. With named columns each row becomes an ordered map of just those columns, read
 * from a DataRow's record or from a map.
 */
package meldevex.core.script.func;

import meldevex.common.StrKit;
import meldevex.core.query.DataRow;
import meldevex.core.query.DataSet;
import meldevex.core.query.GroupDataSet;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择数据列表中的若干列
 */
@QueryDoc(
        category = "common",
        desc = "从数据列表(或查询结果)中选择若干列的数据，并返回一个新的数据列表",
        syntax = "selectFrom(colNames, datas)",
        params = {"colNames", "datas"},
        paramDescs = {"选择的列名，可以是英文逗号隔开的字符串(*代表所有列)，也可以是json数组",
            "数据列表",
            "过滤条件表达式"},
        examples = {"selectFrom('id,name', query)", "selectFrom('id,name', query.list())", "selectFrom('type_id,type_name', query.group(type_id))"}       
)
public class SelectFromFunction extends Function {
    @Override
    public Object call(Object... args) {
        if (args.length < 2) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        // 取展示列
        String[] names = null;
        Object cols = args[0];
        if (cols instanceof String) {
            if (!"*".equals(((String) cols).trim())) {
                names = StrKit.splitAndTrim((String) cols, ",");
            }
        } else if (cols instanceof List) {
            List<Object> colList = (List<Object>) cols;
            names = new String[colList.size()];
            for (int i = 0; i < names.length; i++) {
                Object obj = colList.get(i);
                // For a list such as ['id', ' name'], each element is stringified and trimmed,
                // giving ["id", "name"].
                names[i] = StrKit.toStr(obj, true).trim();
            }
        }

        // 取数据行
        Object dataList = args[1];
        if (dataList instanceof DataSet) {
            // A DataSet is swapped for its rows, so query objects and plain lists take the same
            // path below.
            dataList = ((DataSet) dataList).getRows();
        }

        if (!(dataList instanceof List<?>)) {
            throw new QueryException(getName() + "()", "的第二个参数应为数据列表");
        }

        List<Object> rows = (List<Object>) dataList;
        List<Object> selects = new ArrayList<>();
        for (Object obj : rows) {
            if (names == null) {
                // A group stands for its first row, and an empty group contributes an empty map,
                // so the output size always matches the input.
                if (obj instanceof GroupDataSet) {
                    List<?> groupRows = ((GroupDataSet) obj).getRows();
                    if (groupRows.size() > 0) {
                        selects.add(groupRows.get(0));
                    } else {
                        selects.add(new HashMap<>());
                    }
                } else {
                    selects.add(obj);
                }
            } else {
                // The LinkedHashMap keeps the columns in the order they were requested.
                Map<String, Object> subRow = new LinkedHashMap<>();
                if (obj instanceof GroupDataSet) {
                    List<?> groupRows = ((GroupDataSet) obj).getRows();
                    if (groupRows.size() > 0) {
                        obj = groupRows.get(0);
                    } else {
                        obj = new HashMap<>();
                    }
                }

                // A row that is neither a DataRow nor a Map still adds an empty map.
                if (obj instanceof DataRow) {
                    for (String name : names) {
                        subRow.put(name, ((DataRow) obj).getRecord().getData(name));
                    }
                } else if (obj instanceof Map<?, ?>) {
                    for (String name : names) {
                        // A key missing from the map is stored as null, so every requested column
                        // appears in the result.
                        subRow.put(name, ((Map<?, ?>) obj).get(name));
                    }
                }

                selects.add(subRow);
            }
        }

        return selects;
    }

    @Override
    public String getName() {
        return "selectFrom";
    }
}
