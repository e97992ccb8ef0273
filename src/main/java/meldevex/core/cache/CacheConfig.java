/*
 * Holds the settings for one cache: its type, size and lifetime limits, ehcache cluster entries,
 * redis connection values, a free-form pool map and an optional list of nested configs. Several
 * fields are set in Java to the same value as their @Prop defaultValue, so a config made with new
 * already holds those values. hostAndPort has no such initialiser and stays null until it is set.
 * getHost and getPort split that single string each time they are called.
 */
package meldevex.core.cache;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Model(type = "cache_config")
public class CacheConfig {

    @Prop(name = "name")
    private String name;

    @Prop(name = "type")
    private String type;

    @Prop(name = "life_time", defaultValue = "0")
    private int lifeTime;

    @Prop(name = "timeout", defaultValue = "0")
    private int timeout;

    @Prop(name = "max_elements", defaultValue = "2000")
    private int maxElements = 2000;

    @Prop(name = "cluster")
    private String[] cluster;

    @Prop(name = "listener_port", defaultValue = "40001")
    private int listenerPort = 40001;

    @Prop(name = "pool_config")
    private HashMap<String, Object> poolConfig = new HashMap<>();

    @Prop(name = "host_and_port", defaultValue = "127.0.0.1:6379")
    private String hostAndPort;

    @Prop(name = "password")
    private String password;

    @Prop(name = "connection_timeout", defaultValue = "2")
    private int connectionTimeout = 2;

    @Prop(name = "so_timeout", defaultValue = "2")
    private int soTimeout = 2;

    @Prop(name = "max_attempts", defaultValue = "5")
    private int maxAttempts = 5;

    /**
     * CacheManager.fillDefaults compares this against RedisManager.DEFAULT_DB_INDEX to decide
     * whether to take the default config's index instead.
     */
    @Prop(name = "db_index", defaultValue = "-1")
    private int databaseIndex = -1;

    @Prop(name = "group")
    private List<CacheConfig> group;

    public CacheConfig() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CacheConfig> getGroup() {
        return group;
    }

    /**
     * The list is created on the first call, so getGroup can return null before any config is
     * added and callers must check.
     */
    public void addGroup(CacheConfig config) {
        if (group == null) {
            group = new ArrayList<>();
        }
        group.add(config);
    }

    public int getMaxElements() {
        return maxElements;
    }

    public void setMaxElements(int maxElements) {
        this.maxElements = maxElements;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String[] getCluster() {
        return cluster;
    }

    public void setCluster(String[] cluster) {
        this.cluster = cluster;
    }

    public int getListenerPort() {
        return listenerPort;
    }

    public void setListenerPort(int listenerPort) {
        this.listenerPort = listenerPort;
    }

    public String getHostAndPort() {
        return hostAndPort;
    }

    public void setHostAndPort(String hostAndPort) {
        this.hostAndPort = hostAndPort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public HashMap<String, Object> getPoolConfig() {
        return poolConfig;
    }

    public void setPoolProp(String key, Object value) {
        poolConfig.put(key, value);
    }

    public Object getPoolProp(String key) {
        return poolConfig.get(key);
    }

    public int getPoolPropInt(String key) {
        // Unboxes the stored value, so a missing key throws NullPointerException and a value
        // stored as another type, such as the String "5", throws ClassCastException.
        return (Integer) poolConfig.get(key);
    }

    /**
     * Returns null for a missing key; a value stored as another type throws ClassCastException, as
     * in getPoolPropBol.
     */
    public String getPoolPropStr(String key) {
        return (String) poolConfig.get(key);
    }

    public Boolean getPoolPropBol(String key) {
        return (Boolean) poolConfig.get(key);
    }

    /**
     * A key stored with a null value counts as absent, the same as a key never set.
     */
    public boolean hasPoolProp(String key) {
        return getPoolProp(key) != null;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getDatabaseIndex() {
        return databaseIndex;
    }

    public void setDatabaseIndex(int databaseIndex) {
        this.databaseIndex = databaseIndex;
    }

    /**
     * Needs hostAndPort to be non-null. The host is the text before the first colon, so
     * "redis:6380" gives "redis". A string with no colon is returned whole, and so is one starting
     * with a colon, because indexOf is then 0.
     */
    public String getHost() {
        String address = this.hostAndPort.trim();
        int indexOf = address.indexOf(":");
        if (indexOf > 0) {
            return address.substring(0, indexOf);
        }
        return address;
    }

    /**
     * "redis:6380" gives 6380, while no colon or a leading colon falls back to 6379. Text after
     * the first colon that is not a whole number, as in "a:b:c", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getPort() {
        String address = this.hostAndPort.trim();
        int indexOf = address.indexOf(":");
        if (indexOf > 0) {
            return Integer.parseInt(address.substring(indexOf + 1));
        }
        return 6379;
    }

}
