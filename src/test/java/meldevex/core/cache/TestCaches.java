package meldevex.core.cache;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * Test fixture: the one Ehcache cluster setting of every test in a JVM (Ehcache's manager is
 * built once, from the first config): this machine's own address and a peer on 127.0.0.1.
 */
public class TestCaches {

	public static final String LOCAL_IP = localIp();
	public static final int LISTENER_PORT = freePort();

	public static String[] cluster() {
		return new String[] {LOCAL_IP, "127.0.0.1"};
	}

	private static String localIp() {
		try {
			for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getHostAddress().indexOf(':') == -1) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		throw new IllegalStateException("no local IPv4 address");
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
