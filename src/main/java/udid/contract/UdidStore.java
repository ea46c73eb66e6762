/*
 * Each UDID source implements this contract: getUdid reads and may throw IOException, and setUdid
 * writes.
 */
package udid.contract;

import java.io.IOException;

public interface UdidStore {

	String getUdid() throws IOException;

	void setUdid(String udid);

}
