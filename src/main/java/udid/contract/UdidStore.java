package udid.contract;

/**
 * One place a UDID can be read from and written back to.
 */
public interface UdidStore {

	String getUdid();

	void setUdid(String udid);

}
