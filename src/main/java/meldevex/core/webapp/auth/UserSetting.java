/*
 * Empty serializable type for a user's personal settings.
 */
package meldevex.core.webapp.auth;

import java.io.Serializable;

/**
 * 客户个人设置实现Serializable接口
 */
public class UserSetting implements Serializable{
	private static final long serialVersionUID = 8538438737657356421L;
}
