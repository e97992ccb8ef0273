package meldevex.analysis.task;

/**
 * The licence check's source of licence data, which refuses here: this product holds no licence,
 * so there is no data to give.
 */
public class LicenseVerifier {

    /**
     * 许可证数据(十六进制文本); 没有许可证时为空串
     */
    public String getLicenseData() {
        return "";
    }
}
