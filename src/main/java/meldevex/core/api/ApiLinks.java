/*
 * Renders the HTML index page of API links behind ApiDoc.render. toHtml wraps appendLinks in a
 * page with an empty head, one paragraph per name. A name is linked when its templet is present,
 * and its link text ends with that templet's first comment.
 */
package meldevex.core.api;

import meldevex.common.ListKit;
import meldevex.common.StrKit;
import meldevex.core.comment.Comment;

class ApiLinks {

    private String textPrefix;
    private String hrefPrefix;
    private String[] names;
    private Templet[] templets;

    /**
     * Both prefixes end in "/": prefix "/api" and textPath "doc" give "/api/doc/".
     */
    ApiLinks(String prefix, String textPath, String hrefPath, String[] names, Templet[] templets) {
        this.textPrefix = prefix + "/" + textPath + "/";
        this.hrefPrefix = prefix + "/" + hrefPath + "/";
        this.names = names;
        this.templets = templets;
    }

    String toHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("</head>");
        sb.append("<body>");
        appendLinks(sb);
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * templets must be at least as long as names. Link text uses textPath, href uses hrefPath, and a
     * null templet prints the bare name.
     */
    void appendLinks(StringBuilder sb) {
        for (int i = 0; i < names.length; i++) {
            sb.append("<p>");
            if (templets[i] != null) {
                sb.append("<a href=\"").append(hrefPrefix).append(names[i]).append("\">");
                // The comment suffix is escaped here after commentSuffix has already flattened its
                // line breaks.
                sb.append(textPrefix).append(names[i]).append(ApiDoc.escapeHtml(commentSuffix(templets[i])));
                sb.append("</a>");
            } else {
                sb.append(names[i]);
            }
            sb.append("</p>");
        }
    }

    /**
     * Uses only the first item of the templet's own comment entry. Line breaks become spaces so
     * the suffix stays on one line: "list\r\nusers" gives " (list  users)". A missing, empty or
     * blank comment gives "", leaving the bare path.
     */
    String commentSuffix(Templet templet) {
        if (templet.getComments() != null) {
            Comment comment = templet.getComments().findOrCreate(templet, false);
            if (comment != null && ListKit.notEmpty(comment.getItems())) {
                String content = comment.getItems().get(0).getContent();
                if (StrKit.notBlank(content)) {
                    content = content.replaceAll("\\r|\\n", " ");
                    return " (" + content + ")";
                }
            }
        }
        return "";
    }
}
