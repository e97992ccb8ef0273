/*
 * Holds a user's session data as a map of named attributes. Typed accessors for the user id,
 * names, client IP and the sso and debug flags sit on top of getAttribute and setAttribute.
 * RedisSession overrides the attribute calls, so the same accessors read and write whatever
 * storage the subclass uses.
 */
package meldevex.core.webapp.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession implements Serializable {

	private static final long serialVersionUID = 869610130074908799L;
	
	public static final String USER_ID = "ui";
	public static final String USER_NAME = "un";
	public static final String NICK_NAME = "nn";
	public static final String CLIENT_IP = "ip";
	public static final String SSO_USER = "sso";
	public static final String DEBUG = "debug";
	
	//session id
	protected String sessionId;
	//会话存放的数据
	protected Map<Object,Object> attributes = new HashMap<Object,Object>();
	
	protected String getSessionId() {
		return sessionId;
	}

	protected void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Object getAttribute(String name){
		return attributes.get(name);
	}
	
	/**
	 * Storing null removes the key, so hasAttribute sees a missing entry and a null value the same
	 * way.
	 */
	public void setAttribute(String name,Object value){
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name,value);
	}
	
	public boolean hasAttribute(String name){
		return attributes.get(name) != null;
	}
	
	protected Map<Object, Object> getAttributes() {
		return attributes;
	}

	protected void setAttributes(Map<Object, Object> attributes) {
		this.attributes = attributes;
	}

	public Object getUserId(){
		return getAttribute(USER_ID);
	}
	
	public void setUserId(Object userId){
		setAttribute(USER_ID,userId);
	}
	
	public String getUserName(){
		return (String)getAttribute(USER_NAME);
	}
	
	public void setUserName(String userName){
		setAttribute(USER_NAME,userName);
	}

	public String getNickName(){
		return (String)getAttribute(NICK_NAME);
	}

	public void setNickName(String nickName){
		setAttribute(NICK_NAME,nickName);
	}

	public String getIp(){
		return (String)getAttribute(CLIENT_IP);
	}
	
	public void setIp(String ip){
		setAttribute(CLIENT_IP,ip);
	}
	
	public boolean isSso(){
		return this.hasAttribute(SSO_USER);
	}
	
	/**
	 * 是否加入sso标识
	 */
	public void setSso(boolean sso){
		// The flag is stored as "1" when set and removed when cleared, so isSso only tests
		// presence; setDebug follows the same rule.
		this.setAttribute(SSO_USER, sso?"1":null);
	}
	
	public boolean isDebug() {
		return hasAttribute(DEBUG);
	}
	
	public void setDebug(boolean debug) {
		setAttribute(DEBUG, debug?"1":null);
	}
	
	/**
	 * 取角色组code，默认为空
	 */
	public List<String>  getRoleGroupCode(){
		// Returns a new empty list on each call; a subclass can override it to supply real codes,
		// and getRoleCode works the same way.
		return new ArrayList<String>();
	}

	/**
	 * 取角色code，默认为空
	 */
	public List<String>  getRoleCode(){
		return new ArrayList<String>();
	}
}
