/*
 * Renders one API endpoint's documentation as a standalone HTML page from a Templet. The page
 * holds the access URL, the templet's own comments, tables for the target Group's parameters,
 * outputs and operations, and a sample request. toHtml wraps appendStyle and appendBody, and
 * appendBody emits these sections in a fixed order. Every table cell goes through appendCell,
 * which escapes plain text with escapeHtml and adds bb0/br0 so the last row and column don't
 * double the table's outer border. Comment tables are built as HTML strings by appendComments and
 * embedded unescaped. The static render hands off to ApiLinks, which reuses escapeHtml.
 */
package meldevex.core.api;

import meldevex.common.JsonKit;
import meldevex.common.StrKit;
import meldevex.common.date.DateKit;
import meldevex.core.comment.Comment;
import meldevex.core.comment.CommentItem;
import meldevex.core.comment.CommentOwner;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.api.rule.FormatRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * HTML 格式的 API 文档
 */
public class ApiDoc {

    /**
     * Already-joined endpoint path; it is escaped only when written into the page.
     */
    private String url;
    private Templet templet;

    /**
     * Joins the three parts with "/": prefix "/api", name "user" and target "list" give
     * "/api/user/list". The templet and its target must be non-null by the time toHtml runs, since
     * appendBody reads templet.getTarget() without a check.
     */
    public ApiDoc(String prefix, String name, String target, Templet templet) {
        this.url = prefix + "/" + name + "/" + target;
        this.templet = templet;
    }

    public ApiDoc(String url, Templet templet) {
        this.url = url;
        this.templet = templet;
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");
        appendStyle(sb);
        sb.append("</head>");
        sb.append("<body>");
        appendBody(sb);
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * The classes defined here are the ones the body uses. header1 marks header rows and cells,
     * comment marks field comment rows, pd0 marks a cell holding a nested table, bb0 and br0 mark
     * last rows and columns, code marks example values, and sep marks the closing rule.
     */
    private void appendStyle(StringBuilder sb) {
        sb.append("<style>");
        sb.append("body{margin:20px}");
        sb.append("p{font-size: 15px;font-weight: bold;margin-bottom:5px}");
        sb.append(".header1{background-color: #f2f2f2}");
        sb.append(".comment{color: #5fb878}");
        sb.append("table{border: 1px solid #e6e6e6;}");
        sb.append("td{font-size: 15px;padding: 10px; border-right: 1px solid #e6e6e6;border-bottom: 1px solid #e6e6e6;}");
        sb.append(".pd0{padding: 0}");
        sb.append(".br0{border-right: 0}");
        sb.append(".bb0{border-bottom: 0}");
        sb.append(".sep{border-bottom: 1px solid #c2c2c2;width:100%}");
        sb.append(".code{color: #7667cd}");
        sb.append("</style>");
    }

    private void appendBody(StringBuilder sb) {
        sb.append("<p>访问接口: ").append(escapeHtml(url)).append("</p>");
        // The templet itself is a CommentOwner; when it has no comment items, appendComments
        // returns null and the whole 接口注释 section is left out.
        Comment comment = commentsOf(templet);
        String html = appendComments(comment, false);
        if (html != null) {
            sb.append("<p>接口注释:</p>");
            sb.append(html);
        }
        // Only the parameter table gets the 类型 and 校验 header columns; the matching row cells are
        // added per element when it is a ParameterComponent.
        appendFieldTable(sb, "参数", templet.getTarget().getParams(), true);
        appendFieldTable(sb, "输出项", templet.getTarget().getOutputs(), false);
        appendFieldTable(sb, "提交操作", templet.getTarget().getOperations(), false);
        appendExample(sb, url);
        appendBreak(sb);
    }

    private void appendFieldTable(final StringBuilder sb, final String groupName, List<? extends BaseComponent> fields,
            boolean isParameter) {
        // A null or empty list prints a single 无 line and no table.
        if (fields == null || fields.size() <= 0) {
            sb.append("<p>").append(groupName).append(": 无</p>");
            return;
        }
        sb.append("<p>").append(groupName).append(": </p>");
        // Table
        sb.append("<table cellspacing=\"0\">");
        // Header
        sb.append("<tr class=\"header1\"><td>名称</td>");
        if (isParameter) {
            sb.append("<td>类型</td><td>校验</td>");
        }
        sb.append("<td>描述</td><td class=\"br0\">注释</td></tr>");
        // Body
        int idx = 0;
        for (BaseComponent f : fields) {
            boolean isLastRow = idx == fields.size() - 1;
            sb.append("<tr>");
            appendCell(sb, f.getName(), null, isLastRow, false);
            if (f instanceof ParameterComponent) {
                // A null type name is shown as 无 by appendCell.
                appendCell(sb, ParameterComponent.typeNames.get(((ParameterComponent) f).getType()), null, isLastRow, false);
                String validation = formatValidation((ParameterComponent) f);
                appendCell(sb, validation, null, isLastRow, false);
            }
            appendCell(sb, f.resolveAs(BaseComponent.class).getDescription(), null, isLastRow, false);
            String fieldComments = appendComments(commentsOf(f), true);
            // Comment HTML is embedded raw because appendComments already escaped its cells. pd0
            // drops the padding so the nested table fills the cell, and a field without comments
            // gets a plain 无 cell.
            appendCell(sb, fieldComments, true, fieldComments != null ? "pd0" : null, isLastRow, true);
            sb.append("</tr>");
            idx++;
        }
        sb.append("</table>");
    }

    /**
     * Builds the 校验 cell text. No validator gives null, shown as 无; a validator with neither rule
     * gives an empty string, shown as an empty cell. Any non-null required value counts. Example:
     * required plus the MOBILE rule gives "不能为空; 格式校验: 手机号".
     */
    private String formatValidation(ParameterComponent p) {
        if (p.getValidator() == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (p.getValidator().getRequired() != null) {
            sb.append("不能为空");
        }
        if (p.getValidator().getFormatRule() != null) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            String pattern = p.getValidator().getFormatRule().getPattern();
            String stdRegex = null;
            // Known FormatRule patterns get a readable label; any other pattern is printed
            // verbatim as a regular expression.
            if (FormatRule.PHONE.toString().equals(pattern)) {
                stdRegex = "电话号码";
            } else if (FormatRule.MOBILE.toString().equals(pattern)) {
                stdRegex = "手机号";
            } else if (FormatRule.EMAIL.toString().equals(pattern)) {
                stdRegex = "邮件地址";
            } else if (FormatRule.ID_CARD.toString().equals(pattern)) {
                stdRegex = "身份证号";
            } else if (FormatRule.NUMBER.toString().equals(pattern)) {
                stdRegex = "数字";
            } else if (FormatRule.CHINESE_NAME.toString().equals(pattern)) {
                stdRegex = "中文姓名";
            }
            if (stdRegex != null) {
                sb.append("格式校验: ").append(stdRegex);
            } else {
                sb.append("正则校验: ").append(pattern);
            }
        }
        return sb.toString();
    }

    private void appendExample(final StringBuilder sb, String url) {
        sb.append("<p>调用示例:</p>");
        sb.append("<table cellspacing=\"0\" class=\"bb0\">");
        sb.append("<tr><td class=\"header1\">接口url</td>");
        sb.append("<td class=\"br0 code\">").append(escapeHtml(url));
        sb.append("</td></tr>");
        // namesOf returns null for an empty list, so the rows below are skipped rather than
        // reading index 0 of nothing.
        List<String> outputs = namesOf(templet.getTarget().getOutputs());
        List<String> operations = namesOf(templet.getTarget().getOperations());
        if (outputs != null) {
            sb.append("<tr><td class=\"header1\">请求参数</td>");
            sb.append("<td class=\"br0 code\">").append(escapeHtml(buildExampleJson(outputs.get(0))));
            sb.append("</td></tr>");
            // With several outputs, a second example names all of them in target, comma-separated;
            // only the first operation is ever shown.
            if (outputs.size() > 1) {
                sb.append("<tr><td class=\"header1\">请求参数(返回多项输出)</td>");
                sb.append("<td class=\"br0 code\">").append(escapeHtml(buildExampleJson(outputs.toArray(new String[outputs.size()]))));
                sb.append("</td></tr>");
            }
        }
        if (operations != null) {
            sb.append("<tr><td class=\"header1\">请求参数(调用数据提交)</td>");
            sb.append("<td class=\"br0 code\">").append(escapeHtml(buildExampleJson(operations.get(0))));
            sb.append("</td></tr>");
        }
        sb.append("</table>");
    }

    /**
     * Returns a JSON object with a sample value for each parameter, kept in declaration order by
     * the LinkedHashMap, followed by target set to the given names joined by commas, so ("a", "b")
     * gives "a,b". A parameter named target is overwritten by that value and keeps its earlier
     * position.
     */
    private String buildExampleJson(String... results) {
        LinkedHashMap<String, Object> json = new LinkedHashMap<>();
        String str = "";
        // 按参数类型生成示例值
        // A null parameter list, which appendFieldTable shows as "无", gives no entries.
        for (ParameterComponent param : templet.getTarget().getParams() != null ? templet.getTarget().getParams()
                : new ArrayList<ParameterComponent>()) {
            // Types not matched below keep a null sample value.
            Object value = null;
            if (param.getType() == ParameterComponent.TYPE_STRING) {
                value = "abc";
            } else if (param.getType() == ParameterComponent.TYPE_DATE
                    || param.getType() == ParameterComponent.TYPE_DATETIME
                    || param.getType() == ParameterComponent.TYPE_TIME) {
                // Date-like samples use the current time in the parameter's own format, so the
                // example differs on each render.
                value = DateKit.format(new java.util.Date(), param.getFormat());
            } else if (param.getType() == ParameterComponent.TYPE_BOOLEAN) {
                value = true;
            } else if (param.getType() == ParameterComponent.TYPE_NUMBER) {
                value = 123;
            } else if (param.getType() == ParameterComponent.TYPE_STRING_LIST) {
                value = "a,b,c";
            } else if (param.getType() == ParameterComponent.TYPE_NUMBER_LIST) {
                value = "1,2,3";
            } else if (param.getType() == ParameterComponent.TYPE_JSON_OBJECT) {
                value = new HashMap<String, Object>();
            } else if (param.getType() == ParameterComponent.TYPE_JSON_ARRAY) {
                value = new ArrayList<Object>();
            }
            json.put(param.getName(), value);
        }
        for (int i = 0; i < results.length; i++) {
            if (i > 0) {
                str += ",";
            }
            str += results[i];
        }
        json.put("target", str);
        return JsonKit.mapToJson(json, null);
    }

    /**
     * Returns null instead of an empty list when there is nothing to name; appendExample relies on
     * that to skip rows.
     */
    private List<String> namesOf(List<? extends BaseComponent> nodes) {
        if (nodes != null && nodes.size() > 0) {
            ArrayList<String> names = new ArrayList<>();
            for (BaseComponent node : nodes) {
                names.add(node.getName());
            }
            return names;
        }
        return null;
    }

    /**
     * Looks up the owner's entry in the templet's shared Comments; with no Comments at all it
     * returns null, which appendComments treats as no comment.
     */
    private Comment commentsOf(CommentOwner co) {
        if (templet.getComments() != null) {
            return templet.getComments().findOrCreate(co, false);
        }
        return null;
    }

    /**
     * Returns a content/author/date table as an HTML string, or null when there is nothing to
     * show, so callers can omit the section or print 无. A field-level table sits inside a cell, so
     * it drops its border and colours rows with the comment class; the top-level table gets a
     * header1 heading row.
     */
    private String appendComments(Comment comment, boolean isFieldLine) {
        if (comment == null || comment.getItems().size() == 0) {
            return null;
        }

        StringBuilder line = new StringBuilder();
        line.append("<table cellspacing=\"0\"");
        if (isFieldLine) {
            line.append(" style=\"border:0\"");
        }
        line.append(">");
        line.append("<tr");
        if (!isFieldLine) {
            line.append(" class=\"header1\"");
        }
        line.append("><td>内容</td><td>作者</td><td class=\"br0\">日期</td></tr>");
        for (int i = 0; i < comment.getItems().size(); i++) {
            line.append("<tr");
            if (isFieldLine) {
                line.append(" class=\"comment\"");
            }
            line.append(">");
            CommentItem commentItem = comment.getItems().get(i);
            boolean isLastRow = i == comment.getItems().size() - 1;
            appendCell(line, commentItem.getContent(), null, isLastRow, false);
            appendCell(line, commentItem.getAuthor(), null, isLastRow, false);
            appendCell(line, commentItem.getUpdateTime(), null, isLastRow, true);
            line.append("</tr>");
        }
        line.append("</table>");

        return line.toString();
    }

    /**
     * The class list is className plus bb0/br0 as needed: "pd0" on the last row and column gives
     * class="pd0 bb0 br0". A null className starts as "", so with no flags nothing is written. A
     * null value prints 无; HTML values go in raw and all others are escaped.
     */
    private void appendCell(StringBuilder sb, String value, boolean isHtml, String className, boolean lastRow,
            boolean lastColumn) {
        sb.append("<td");
        className = className == null ? "" : className;
        if (lastRow) {
            className += " bb0";
        }
        if (lastColumn) {
            className += " br0";
        }
        if (StrKit.notBlank(className)) {
            sb.append(" class=\"").append(className).append("\"");
        }
        sb.append(">").append(value == null ? "无" : isHtml ? value : escapeHtml(value)).append("</td>");
    }

    /**
     * Plain-text variant, so the value is always escaped.
     */
    private void appendCell(StringBuilder sb, String value, String className, boolean lastRow, boolean lastColumn) {
        appendCell(sb, value, false, className, lastRow, lastColumn);
    }

    private void appendBreak(StringBuilder sb) {
        sb.append("<br>");
        sb.append("<div class=\"sep\"></div>");
    }

    /**
     * Characters are escaped before tags are inserted, so the <br> tags stay intact. Line breaks
     * are replaced before \s; otherwise they would become &nbsp;. "a\r\nb" gives "a<br><br>b".
     */
    static String escapeHtml(String str) {
        // A tab becomes four &nbsp; and each other whitespace character becomes one, so
        // indentation and runs of spaces survive in the browser.
        return StrKit.transHtmlChar(str)
                .replaceAll("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
                .replaceAll("\\r|\\n", "<br>")
                .replaceAll("\\s", "&nbsp;");
    }

    /**
     * 生成 Html 格式的API链接
     *
     * @param prefix    URL 前缀
     * @param textPath  链接文字中使用的路径
     * @param hrefPath  链接地址中使用的路径
     * @param names     接口名
     * @param templets  接口对应的模版, 为 null 时只输出接口名
     * @return Html
     */
    public static String render(String prefix, String textPath, String hrefPath, String[] names, Templet[] templets) {
        return new ApiLinks(prefix, textPath, hrefPath, names, templets).toHtml();
    }
}
